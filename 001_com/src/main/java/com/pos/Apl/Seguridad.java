package com.pos.Apl;

import com.pos.db.LogUsuario;
import com.pos.db.RolUsuario;
import com.pos.db.Usuario;
import com.pos.util.Cadena;
import com.pos.util.FuncionesFecha;
import com.pos.util.LicenciaHost;

import java.security.SecureRandom;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 *  Esta clase permite validar la seguridad del usuario<br>
 *	Utiliza el manejo de token <br>
 *  El log ingreso usuario tambien es consultada durante la validacion<br>
 */

public class Seguridad {
	/**
	 * Shared, cryptographically strong source, so tokens handed to clients cannot be predicted
	 * from earlier ones.
	 */
	private static final SecureRandom GENERADOR_TOKEN = new SecureRandom();
	private String idSession ="";
	private long token = 0;
	private String idUsuario ="";
	private String ip ="";
	Usuario usuario;
	LogUsuario logUsuario;
	LicenciaHost licenciaHost;
	RolUsuario rolUsuario;

	/**
	 * 
	 * Constructor de la clase
	 */
	public Seguridad() {

	}

	/**
	 * Metodo
	 * solicitarToken
	 * Metodo para obtener el token
	 * se registra el log del usuario
	 * JSONObject joParametro debe tener
	 * 										String ip Ip del cliente
	 * 										String origen Browser,
	 * 										lugar de invocacion
	 * retorna {Boolean resultado, token }
	 */
	@SuppressWarnings("unchecked")
	public JSONObject solicitarToken(JSONObject joParametros){
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		System.out.println("dev - solicitarToken en seguridad");
		licenciaHost = new LicenciaHost();
		// obtener id host
		licenciaHost.obtenerLicencia();
		logUsuario = new LogUsuario();
		try{
			// Any exception while filling or registering the log row is answered with codigoDB
			// "2", and no token is generated.
			logUsuario.setIp((String)joParametros.get("ip"));
			logUsuario.setOrigen((String)joParametros.get("origen"));
			logUsuario.setFechaIngreso(FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema());
			logUsuario.setEstado("solicitado");
			// registrar el log usuario
			joResultado = logUsuario.registrarLogUsuario();
		}catch(Exception e){
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error obteniendo token");
			joRespuesta.put("codigoDB", "2");
			return joRespuesta;
		}
		// A token is generated only after the log row is registered. The result must carry a
		// Boolean "resultado", since a missing key fails when unboxed.
		if ((Boolean)joResultado.get("resultado") == true){
			// generar el token y actualizar el log
			logUsuario.setToken(Long.toString(generarToken()));
			// actualizar el token
			logUsuario.actualizarTokenLogUsuario();
			// respuesta de proceso
			joRespuesta.put("resultado", true);
			// The token is returned as the decimal string stored on the log, not as a number.
			joRespuesta.put("token", logUsuario.getToken());
		}else{
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Token no generado");
			joRespuesta.put("codigoDB", "2");
		}
		System.out.println("dev - joRespuesta token: " + joRespuesta.toString());
		return joRespuesta;
	}

	/**
	 * Genera un token numerico positivo aleatorio
	 */
	private static long generarToken() {
		long lngToken;
		do {
			// Clearing the sign bit keeps the value in 0..Long.MAX_VALUE; for example -5 becomes
			// 9223372036854775803. Zero is drawn again, so a returned token is always at least 1.
			lngToken = GENERADOR_TOKEN.nextLong() & Long.MAX_VALUE;
		} while (lngToken == 0);
		return lngToken;
	}
        
        
        
        /**
	 * Metodo
	 * Validar Usuario
	 * Valida credencial usuario
	 * y actualiza log usuario
	 * JSONObject joParametros debe tener
	 * 										token 
	 * 										String idUsuario, 
	 * 										String password, 
	 * 										String idSession, 
	 *                                                                          Boolean verificaRol 
	 *                                                                          String rol 1,28,30 donde se verifica que el array tenga el rol
	 *                                                                                                  
	 * retorna Boolean resultado
	 */
	@SuppressWarnings("unchecked")
	public JSONObject validarUsuario(JSONObject joParametros){
		JSONObject joResultado = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
                String strRUA = "";
		System.out.println("dev - validarUsuario en seguridad");
		logUsuario = new LogUsuario();
		try{
			// A missing "token" makes toString throw. The catch turns that into "Token no valido"
			// before any lookup is made.
			logUsuario.setToken(joParametros.get("token").toString());
			logUsuario.setOrigen((String)joParametros.get("origen"));
			logUsuario.setIp((String)joParametros.get("ip"));
			logUsuario.setFechaIngreso(FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema());
			logUsuario.setEstado("solicitado");
		}catch(Exception e){
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Token no valido");
			joRespuesta.put("codigoDB", "2");
			return joRespuesta;
		}

		// buscar el token si es ok continuar
		// si no hay token entonces existe error
                 joResultado = logUsuario.buscarTokenLogUsuario();
		// Credentials are checked only after the token is found in the log.
		if((Boolean)joResultado.get("resultado")){
			// continuar se tiene token valido por que solo es un registro

			// instanciar Usuario
			usuario = new Usuario();
			usuario.setId((String)joParametros.get("idUsuario"));
			usuario.setPassword((String)joParametros.get("password"));
			// verificar que el usuario si existe con esos parametros
			JSONObject joResultadoVLU = usuario.validarUsuario();
			if ((Boolean)joResultadoVLU.get("resultado")){
                             
                            /*
                            ==============================================================================================
                            Verificar el rol
                            ==============================================================================================
                            
                            */
                                if ((Boolean)joParametros.get("verificaRol") == true){
                                    // The role check runs only when "verificaRol" is true. The
                                    // parameter must be present, because a null Boolean fails when
                                    // unboxed.
                                    rolUsuario = new RolUsuario();
                                    // obtener el id de rol     
                                    String[] arrayStrIdRol = joParametros.get("rol").toString().split(",");
                                    // A single match between a requested role and any of the
                                    // user's roles is enough to allow access.
                                    boolean blnRolPermitido = false;
                                    // Roles are looked up with the user id upper-cased, while the
                                    // credential check and the log use it as received.
                                    rolUsuario.setIdUsuario(joParametros.get("idUsuario").toString().toUpperCase());
                                    JSONObject joResultadoRU = rolUsuario.listarRolUsuario();
                                    if ((Boolean)joResultadoRU.get("resultado") == true){
                                        JSONArray jaRU = (JSONArray) joResultadoRU.get("jaResultado");
                                        Iterator<JSONObject> iteratorRU = jaRU.iterator();
                                        String strSeparadorRua = "";
                                        while (iteratorRU.hasNext()) {
                                            // extract obj busqueda a resultado
                                            JSONObject joFila = iteratorRU.next();                                        
                                            // idRol must be stored as an Integer, because any
                                            // other numeric type makes this cast throw.
                                            int intIdRol = (int)joFila.get("idRol");
                                            // recorrrer roles para verificar        
                                                for (int i=0; i< arrayStrIdRol.length; i++){
                                                
                                                    // Each entry of "rol" must be a plain integer. For
                                                    // example, "1, 28" fails to parse because of the
                                                    // space.
                                                    if(Integer.parseInt(arrayStrIdRol[i]) == intIdRol){
                                                        System.err.println("dev - rol encontrado: " + intIdRol);
                                                        // Matches are appended in the order of the user's
                                                        // roles. Requested "1,28,30" with user roles 28 then
                                                        // 1 gives "28,1", and a role requested twice is
                                                        // appended twice.
                                                        strRUA = strRUA + strSeparadorRua + arrayStrIdRol[i];
                                                        blnRolPermitido = true;
                                                        strSeparadorRua = ",";
                                                    }else{
                                                        System.err.println("dev - rol NO encontrado: " + intIdRol);
                                                    }
                                                
                                                
                                                } // for recorriendo los roles
                                        } // while de roles del usuario
                                        
                                        
                                        if (blnRolPermitido)
                                            joRespuesta.put("rol", strRUA);
                                        else{
                                            // Unmatched roles and a failed role listing give the
                                            // same answer, both without codigoDB.
                                            joRespuesta.put("resultado", false);
                                            joRespuesta.put("mensaje", " Rol de usuario no permitido");
                                            return joRespuesta;
                                        }    

                                    }else{
                                        joRespuesta.put("resultado", false);
                                        joRespuesta.put("mensaje", " Rol de usuario no permitido");
                                        return joRespuesta;
                                    }
                                } //($verificaRol == true)
                            
                            
				// continuar - registrar al usuaro en el log
				logUsuario.setIdUsuario((String)joParametros.get("idUsuario"));
				// The log turns "activo" with user and session only after the credentials pass
				// and, when asked, the roles pass too.
				logUsuario.setIdSession((String)joParametros.get("idSession"));
                                logUsuario.setEstado("activo");
				// proceder
				JSONObject joResultadoALU = logUsuario.actualizarUsuarioLogUsuario();
				if((Boolean)joResultadoALU.get("resultado")){
					// todo ok
					joRespuesta.put("resultado", true);
				}else{
					// respuesta de proceso error
					joRespuesta.put("resultado", false);
					// The database message is kept in front of the local text.
					joRespuesta.put("mensaje", joResultadoALU.get("mensaje") + " Error en validacion usuario");
				}
			} else{
				// respuesta de proceso error
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error validando usuario");
			}
		}else{
			// respuesta de proceso error
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en token");
		}
		return joRespuesta;
	}
}
