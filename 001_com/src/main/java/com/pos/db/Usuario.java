/*
 * Models a user row of the usuario table and exchanges it with DataBase as JSON request objects.
 * consultarUsuario and validarUsuario build a field list plus conditions on id, call
 * DataBase.consultar, and read the single returned row. validarUsuario also decrypts the stored
 * password with a DecryptCadena keyed on the uppercased id and compares it with the password held
 * here. actualizarPasswordUsuario sends an update of the password column through
 * DataBase.actualizarGeneral. All three read getId(), so id must be set first, either through the
 * two-argument constructor or through setId.
 */
package com.pos.db;

import com.pos.util.CryptCadena;
import com.pos.util.DecryptCadena;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Usuario {
	
	private String id;
	private String idTipoDocumento;
	private long documento;
	private String password;
	private String fechaIngreso;
	private String estado;
	private String imagen;
	
	CryptCadena cryptCadena;
	/**
	 * Created anew in each validarUsuario call, keyed on the uppercased id, and left assigned
	 * afterwards.
	 */
	DecryptCadena decryptCadena;
	

 // Crea una instancia de la clase

    public Usuario() {
        // Constructor por defecto
        this.id = "";
        // Strings start empty rather than null, so the getters return text before any query.
        // imagen is not set here and stays null.
        this.idTipoDocumento = "";
        this.documento = 0;
        this.password = "";
        this.fechaIngreso = "";
        this.estado = "";
    }

    /**
     * Queries the row whose id equals getId(), with convertirMayuscula set, and copies tipo de
     * documento, documento, fecha de ingreso and estado into this object. Without a successful
     * result it prints a message and leaves the fields unchanged.
     */
    public void consultarUsuario() {
    	JSONObject joParametros = new JSONObject();
        JSONObject joCondicion  = new JSONObject();
        JSONObject joUsuario = new JSONObject();
        JSONObject joDatosCentralizacion = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joRespuesta =  new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
        
        JSONArray jaCampos           = new JSONArray();
        JSONArray jaCondiciones      = new JSONArray();
        
	    jaCampos.add("id_tipo_documento");
	    jaCampos.add("documento");
	    jaCampos.add("id_cargo");
	    jaCampos.add("id_almacen");
	    jaCampos.add("fecha_ingreso");
	    jaCampos.add("estado");
         
	    joCondicion.put("campo",    "id");
	    joCondicion.put("valor",    this.getId());
	    joCondicion.put("tipo",     "string");
	    joCondicion.put("operador", "=");
	    joCondicion.put("convertirMayuscula", "true");
	    
	    jaCondiciones.add(joCondicion);
	    
	    joParametros.put("tabla",        "usuario");
	    joParametros.put("campos",       jaCampos);
	    joParametros.put("condiciones",  jaCondiciones);
	    
	    // joUsuario wraps the action and parameters only for the log line; DataBase.consultar
	    // receives joParametros itself.
	    joUsuario.put("accion",   "consultar");
	    joUsuario.put("jsonParametros", joParametros);
	    
	    System.out.println("jsonUsuario: "+joUsuario.toString());
	    
	    try{
	    	DataBase dataBase = new DataBase();
	    	joResultado = dataBase.consultar(joParametros, true);
	    	System.out.println("lpq - joRespuesta consultarUsuario: "+joResultado.toString());			
	    } catch (Exception  e){
	    	e.printStackTrace();
	    	// If DataBase throws, joResultado is still the empty object created above, and this
	    	// key is what lets the check below read resultado.
	    	joResultado.put("resultado", false);
	    }
	    
	    // Comparing the string form accepts resultado stored either as Boolean true or as the text
	    // true.
	    if (joResultado.get("resultado").toString().equals("true")) {

			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
	    	this.setIdTipoDocumento((String)joSalidaConsulta.get("id_tipo_documento"));
			// documento arrives as text and is parsed, e.g. "900123" becomes 900123L; non-numeric
			// text throws NumberFormatException out of this method.
			this.setDocumento(Long.parseLong((String)joSalidaConsulta.get("documento")));
			this.setFechaIngreso((String)joSalidaConsulta.get("fecha_ingreso"));
			this.setEstado((String)joSalidaConsulta.get("estado"));
			
		 	 
	    }else{
	    	System.out.println("sin registros");
	    }
      
	    
    }

	
	/**
	 * Leaves idTipoDocumento, fechaIngreso, estado and imagen null and documento at 0, unlike the
	 * no-argument constructor.
	 */
	public Usuario(String id, String password) {
        // Constructor con datos de usuario y contraseña
        this.id = id;
        this.password = password;
    }

    /**
     * Returns a JSONObject with resultado true on a match, or resultado false plus a mensaje. The
     * query also carries the condition estado = activo. The match is an exact, case-sensitive
     * String.equals between this.password and the decrypted stored password.
     */
    public JSONObject validarUsuario() {

    	JSONObject joParametros = new JSONObject();
    	JSONObject joCondicion = new JSONObject();
    	JSONObject joCondicion2 = new JSONObject();
        JSONObject joUsuario = new JSONObject();
        JSONObject joDatosCentralizacion = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        
        JSONArray jaCampos           = new JSONArray();
        JSONArray jaCondiciones      = new JSONArray();
        
	    jaCampos.add("id");
	    jaCampos.add("password");
         
	    joCondicion.put("campo",    "id");
	    joCondicion.put("valor",    this.getId());
	    joCondicion.put("tipo",     "string");
	    joCondicion.put("operador", "=");
	    joCondicion.put("convertirMayuscula", "true");
	    
	   
	    joCondicion2.put("campo",    "estado");
	    joCondicion2.put("valor",    "activo");
	    joCondicion2.put("tipo",     "string");
	    joCondicion2.put("operador", "=");

        
	    jaCondiciones.add(joCondicion);
	    jaCondiciones.add(joCondicion2);
    
	    
	    joParametros.put("tabla",        "usuario");
	    joParametros.put("campos",       jaCampos);
	    joParametros.put("condiciones",  jaCondiciones);
	    
	    joUsuario.put("accion",   "consultar");
	    joUsuario.put("jsonParametros", joParametros);
	    
	    System.out.println("jsonUsuario: "+joUsuario.toString());
	    
	    try{
	    	DataBase dataBase = new DataBase();
	    	joResultado = dataBase.consultar(joParametros, true);
	    	System.out.println("lpq - joRespuesta Validacion: "+joResultado.get("resultado"));			
	    } catch (Exception  e){
	    	e.printStackTrace();
	    	joResultado.put("resultado", false);
	    }
	    
	    if (joResultado.get("resultado").toString().equals("true")) {

			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
	    	// id is overwritten with the stored value before it becomes the decryption key.
	    	this.setId((String)joSalidaConsulta.get("id"));
		
	    	try{
	    		System.out.println("lpq - Usuario: "+this.getId());
		    	// The stored password must have been encrypted with this same uppercased-id key
		    	// for the comparison to succeed, e.g. an id held as abc decrypts with ABC.
		    	decryptCadena = new DecryptCadena(this.getId().toUpperCase());
		        
		    	String strPasswordClaro = decryptCadena.decrypt((String)joSalidaConsulta.get("password"));
		    	
				if (this.password.equals(strPasswordClaro)){
					System.out.println("El usuario corresponde");
					joRespuesta.put("resultado",true);
					return joRespuesta;
					
				}else{
					System.out.println("Password Invalido....");
					joRespuesta.put("resultado",false);
		    		joRespuesta.put("mensaje","Error validando usuario");
					return joRespuesta;
				}
				
			} catch (Exception  e){
				System.out.println("Error en validacion de password");
				e.printStackTrace();
				joRespuesta.put("resultado",false);
	    		joRespuesta.put("mensaje","Error conectando a la base de datos");
				return joRespuesta;
			}
			
		}else{
			// Reached both when no row matched and when the query failed, so mensaje does not tell
			// the two apart.
			System.out.println("Password Invalido");
			joRespuesta.put("resultado",false);
    		joRespuesta.put("mensaje","Error validando usuario..");
			return joRespuesta;
		}
         
    }
   
	/**
	 * Writes getPassword(), as held at call time, into the row whose id equals getId(). The id
	 * condition carries no convertirMayuscula flag. If DataBase throws, the returned object is
	 * empty and has no resultado key.
	 */
	public JSONObject actualizarPasswordUsuario(){
		
    	JSONObject joUsuario = new JSONObject();
    	JSONObject joConsulta = new JSONObject();
    	JSONObject joCampo = new JSONObject();
    	JSONObject joUsu = new JSONObject();
    	JSONObject joParametros = new JSONObject();
    	JSONObject joCondicion = new JSONObject();
    	JSONObject joResultado = new JSONObject();
    	
    	JSONArray jaConsulta = new JSONArray();
    	JSONArray jaCamposAccion = new JSONArray();
    	JSONArray jaCamposOrdenar = new JSONArray();
    	JSONArray jaCondiciones = new JSONArray();
    	
    	// de modulo usuario
    	joCampo.put("campo","password");
    	joCampo.put("valor", this.getPassword());
    	joCampo.put("tipo","string");
    	   	
    	jaCamposAccion.add(joCampo);
    	
     	//Condiciones de modulo usuario
    	joCondicion.put("campo",    "id");
	    joCondicion.put("valor",    this.getId());
	    joCondicion.put("tipo",    "string");
	    joCondicion.put("operador", "=");
	    jaCondiciones.add(joCondicion);

	    joUsu.put("tabla", "usuario");
    	joUsu.put("camposAccion",   jaCamposAccion);
	    joUsu.put("condiciones",    jaCondiciones);
	    
	    //Agrega la informacion de cada uno de los modulos en jsonConsulta
	    jaConsulta.add(joConsulta);
	    // jsonConsulta holds a one-element array with an empty object; the row change itself is
	    // described by jsonPrincipal.
	    joParametros.put("jsonConsulta",		jaConsulta);
	    
	    joParametros.put("jsonPrincipal", joUsu); //Agrega informacion de usuario en jsonPrincipal
	    
	    joUsuario.put("accion",   "actualizar");
	    joUsuario.put("jsonParametros", joParametros);
	    
	    try{
	    	DataBase dataBase = new DataBase();
	    	joResultado = dataBase.actualizarGeneral(joParametros, true);
	    } catch (Exception  e){
	    	e.printStackTrace();
	    }
	    
	    return joResultado;
	}

    public String getId() {
		return id;
	}

    public String getIdTipoDocumento() {
		return idTipoDocumento;
	}

	public long getDocumento() {
		return documento;
	}

	public String getPassword() {
		return password;
	}

	public String getFechaIngreso() {
		return fechaIngreso;
	}

	public String getEstado() {
		return estado;
	}

	public String getImagen() {
		return imagen;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIdTipoDocumento(String idTipoDocumento) {
		this.idTipoDocumento = idTipoDocumento;
	}

	public void setDocumento(long documento) {
		this.documento = documento;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setFechaIngreso(String fechaIngreso) {
		this.fechaIngreso = fechaIngreso;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}
	
	public void setImagen(String imagen) {
		this.imagen = imagen;
	}
	
	


}
