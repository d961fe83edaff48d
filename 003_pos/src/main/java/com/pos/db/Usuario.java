/*
 * Represents one row of table usuario and runs its read, credential check and password update by
 * building JSON descriptors (tabla, campos or camposAccion, condiciones) and handing them to
 * DataBase. Most operations open a DataBase from the settings returned by
 * LicenciaHostSinc.obtenerLicenciaSinc. The boolean password update can instead send the request
 * to the PosWSSinc web service, and its no-argument overload uses DataBase's default constructor.
 * consultarUsuario and validarUsuario write fetched columns back into the instance, so its state
 * changes after a call. Every operation filters on the id field, which must be set first, and most
 * answer with a JSONObject whose boolean resultado, plus mensaje and codigoDB on failure, reports
 * the outcome.
 */
package com.pos.db;

import com.pos.Pos.PosWSServiceLocatorSinc;
import com.pos.Pos.PosWSSinc;
import com.pos.util.CryptCadena;
import com.pos.util.DecryptCadena;
import com.pos.util.LicenciaHostSinc;
import com.pos.util.LogSincronizacion;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Holds one user row in memory; each operation reads id (and password) from the instance, and the
 * read and validation methods store fetched values back into it.
 */
public class Usuario{
    
    /**
     * Key of the user row; every query and update filters on it, so it must be set before any
     * operation runs.
     */
    private String id;
    private String idTipoDocumento;
    /**
     * Kept as a long, though the database returns it as text that consultarUsuario parses.
     */
    private long documento;
    private String nombre;
    private String apellido;
    /**
     * Holds whatever was last set or loaded: plain text given by the caller, or after
     * consultarUsuario the stored column value, which validarUsuario treats as ciphertext.
     */
    private String password;
    private String fechaNacimiento;
    private String direccion;
    private int idCiudad;
    private String telefono;
    private String email;
    private String fechaIngreso;
    private String estado;
    private String imagen;
        
    /**
     * These helper references are recreated inside each method call rather than at construction,
     * so they only hold the last call's instances.
     */
    CryptCadena cryptCadena;
    DecryptCadena decryptCadena;
    LicenciaHostSinc licenciaHost;
    DataBase dataBase;
    LogSincronizacion logExportacion;
    
    /**
     * Sets every field except imagen to an empty string or zero, so imagen stays null.
     */
    public Usuario(){
        this.id             = "";
        this.idTipoDocumento = "";
        this.documento      = 0;
        this.nombre         = "";
        this.apellido       = "";
        this.password       = "";
        this.fechaNacimiento= "";
        this.direccion      = "";
        this.idCiudad       = 0;
        this.telefono       = "";
        this.email          = "";
        this.fechaIngreso   = "";
        this.estado         = "";
    }

    /**
     * Loads the profile columns of the row whose id matches this.id into the fields of this object
     * and returns resultado true. On failure it returns resultado false with a not-found mensaje
     * and the codigoDB from DataBase, or "5" if the lookup threw.
     */
    public JSONObject consultarUsuario(){
        JSONObject joParametros         = new JSONObject();
        JSONObject joCondicion          = new JSONObject();
        JSONObject joCondicion2         = new JSONObject();
        JSONObject joResultado          = new JSONObject();
        JSONObject joUsuario            = new JSONObject();
        JSONObject joSalidaConsulta     = new JSONObject();
        JSONObject joRespuesta          = new JSONObject();
        JSONArray jaCampos         = new JSONArray();
        JSONArray jaCondiciones         = new JSONArray();

        // The id column is not requested because the condition below already fixes it.
        jaCampos.add("id_tipo_documento");
        jaCampos.add("documento");
        jaCampos.add("nombre");
        jaCampos.add("apellido");
        jaCampos.add("password");
        jaCampos.add("fecha_nacimiento");
        jaCampos.add("fecha_ingreso");
        jaCampos.add("direccion");
        jaCampos.add("id_ciudad");
        jaCampos.add("telefono");
        jaCampos.add("email");
        jaCampos.add("estado");
        
        // Matches on the in-memory id; the convertirMayuscula flag is handed to DataBase, which
        // decides how case is compared.
        joCondicion.put("campo","id");
        joCondicion.put("valor",getId());
        joCondicion.put("tipo","string");
        joCondicion.put("operador","=");
        joCondicion.put("convertirMayuscula",true);
        jaCondiciones.add(joCondicion);
        
        joParametros.put("tabla","usuario");
        joParametros.put("campos",jaCampos);
        joParametros.put("condiciones",jaCondiciones);
        
        // joUsuario wraps the descriptor with an accion, but here it is only printed;
        // DataBase.consultar receives joParametros alone.
        joUsuario.put("accion", "consultar");
        joUsuario.put("jsonParametros", joParametros);
        
        System.out.println("jsonUsuario: "+joUsuario.toString());
        
        try{
            licenciaHost = new LicenciaHostSinc();
            JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
            // Connection settings are fetched on every call; a puertoBD that is not an Integer
            // raises ClassCastException here and lands in the catch below.
            dataBase = new DataBase((String) joLH.get("tipoBD"), (String) joLH.get("nombreBD"), (String) joLH.get("usuarioBD"), (String) joLH.get("passwordBD"), (String) joLH.get("hostBD"), (Integer) joLH.get("puertoBD"));
            
            joResultado                 = dataBase.consultar(joParametros,true);
            System.out.println("lpq - joRespuesta consultarUsuario: "+joResultado.get("resultado"));
        }catch(Exception ex){
            ex.printStackTrace();
            joResultado = new JSONObject();
            joResultado.put("resultado", false);
            joResultado.put("codigoDB", "5");
        }
        
        if((boolean) joResultado.get("resultado")){
            // salidaConsulta is read as one object, a single row keyed by column name.
            joSalidaConsulta            = (JSONObject) joResultado.get("salidaConsulta");
            setIdTipoDocumento((String) joSalidaConsulta.get("id_tipo_documento"));
            // Numeric columns arrive as strings and are parsed; a null or non-numeric value throws
            // NumberFormatException out of the method, since this block is outside the try.
            setDocumento(Long.parseLong((String) joSalidaConsulta.get("documento")));
            setNombre((String) joSalidaConsulta.get("nombre"));
            setApellido((String) joSalidaConsulta.get("apellido"));
            // Replaces the in-memory password with the stored column value.
            setPassword((String) joSalidaConsulta.get("password"));
            setFechaNacimiento((String) joSalidaConsulta.get("fecha_nacimiento"));
            setDireccion((String) joSalidaConsulta.get("direccion"));
            setIdCiudad(Integer.parseInt((String) joSalidaConsulta.get("id_ciudad")));
            setTelefono((String) joSalidaConsulta.get("telefono"));
            setEmail((String) joSalidaConsulta.get("email"));
            setFechaIngreso((String) joSalidaConsulta.get("fecha_ingreso"));
            setEstado((String) joSalidaConsulta.get("estado"));
            joRespuesta.put("resultado", true);
        }else{
            System.out.println("sin registros");
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "No existe registro del usuario");
            // Passes through DataBase's own codigoDB, or "5" set by the catch above.
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        }
        
        
        return joRespuesta;
    }

    /**
     * Sets only id and password; the other String fields stay null and the numeric ones zero,
     * unlike the no-argument constructor.
     */
    public Usuario(String id, String password){
        this.id                     = id;
        this.password               = password;
    }
    
    /**
     * Checks the id/password pair held in this object. It fetches id and password of the row whose
     * id matches and whose estado is "activo", decrypts the stored password and compares it with
     * this.password. A match gives resultado true. A mismatch gives false with codigoDB "4", a
     * decrypt or comparison error gives "5", and a failed query passes on DataBase's code.
     */
    public JSONObject validarUsuario(){
        JSONObject joParametros         = new JSONObject();
        JSONObject joCondicion          = new JSONObject();
        JSONObject joCondicion2         = new JSONObject();
        JSONObject joDatos              = new JSONObject();
        JSONObject joResultado          = new JSONObject();
        JSONObject joUsuario            = new JSONObject();
        JSONObject joSalidaConsulta     = new JSONObject();
        JSONObject joRespuesta          = new JSONObject();
        JSONArray jaCampos         = new JSONArray();
        JSONArray jaCondiciones         = new JSONArray();

        jaCampos.add("id");
        jaCampos.add("password");
        
        joCondicion.put("campo","id");
        joCondicion.put("valor",getId());
        joCondicion.put("tipo","string");
        joCondicion.put("operador","=");
        joCondicion.put("convertirMayuscula",true);

        // Second condition: only rows whose estado equals "activo" can match.
        joCondicion2.put("campo","estado");
        joCondicion2.put("valor","activo");
        joCondicion2.put("tipo","string");
        joCondicion2.put("operador","=");
        
        jaCondiciones.add(joCondicion);
        jaCondiciones.add(joCondicion2);
        
        joParametros.put("tabla","usuario");
        joParametros.put("campos",jaCampos);
        joParametros.put("condiciones",jaCondiciones);
        
        joUsuario.put("accion", "consultar");
        joUsuario.put("jsonParametros", joParametros);
        
        System.out.println("jsonUsuario: "+joUsuario.toString());
        
        try{
            licenciaHost = new LicenciaHostSinc();
            JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
            dataBase = new DataBase((String) joLH.get("tipoBD"), (String) joLH.get("nombreBD"), (String) joLH.get("usuarioBD"), (String) joLH.get("passwordBD"), (String) joLH.get("hostBD"), (Integer) joLH.get("puertoBD"));
            
            // As in consultarUsuario, only joParametros reaches DataBase; the accion wrapper is
            // just printed.
            joResultado                 = dataBase.consultar(joParametros,true);
            System.out.println("lpq - joRespuesta Validacion: "+joResultado.toString());
        }catch(Exception ex){
            ex.printStackTrace();
            joResultado = new JSONObject();
            joResultado.put("resultado", false);
            joResultado.put("codigoDB", "5");
        }
        
        if((boolean) joResultado.get("resultado")){  //Consulta Exitosa
            joSalidaConsulta            = (JSONObject) joResultado.get("salidaConsulta");
            // Replaces the in-memory id with the stored value, so the key below and any later call
            // use the id as stored rather than as typed.
            setId((String) joSalidaConsulta.get("id"));
            
            try{    //Validacion de password
                System.out.println("lpq - Usuario: "+getId());
                // The decryption key is the upper-cased id; for a stored id "ana" the key is
                // "ANA".
                decryptCadena = new DecryptCadena(getId().toUpperCase());
                String strPasswordClaro = decryptCadena.decrypt((String) joSalidaConsulta.get("password"));
                
                // Exact, case-sensitive comparison; this.password must be non-null, else the
                // NullPointerException is caught below and reported with code "5".
                if(this.password.equals(strPasswordClaro)){   //Contrasenas Iguales
                    System.out.println("El usuario corresponde");
                    joRespuesta.put("resultado",true);
                    return joRespuesta;
                }else{  //Contrasenas distintas
                    System.out.println("Password Invalido....");
                    joRespuesta.put("resultado", false);
                    joRespuesta.put("mensaje", "Error validando usuario");
                    joRespuesta.put("codigoDB","4");
                    return joRespuesta;
                }
            }catch(Exception ex){
                System.out.println("Error en validacion de password");
                ex.printStackTrace();
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error conectando a la base de datos");
                joRespuesta.put("codigoDB", "5");
                return joRespuesta;
            }
        }else{  //Error en la consulta
            // Reached when the query reports failure, including the "5" from the catch above,
            // whose codigoDB is passed through.
            System.out.println("Password Invalido");
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error validando usuario..");
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));

        }
        
        return joRespuesta;
    }
      
    /**
     * Encrypts this.password with a key built from id and writes it to the password column of the
     * row with that id. When blnRemoto is true the request goes through the web service, otherwise
     * through a local DataBase. Returns resultado true, or false with the mensaje and codigoDB
     * from whichever backend answered; local connection and encryption failures give "5".
     */
    public JSONObject actualizarPasswordUsuario(boolean blnRemoto){
        JSONObject joUsuario                    = new JSONObject();
        JSONObject joConsulta                   = new JSONObject();
        JSONObject joCampo                      = new JSONObject();
        JSONObject joRespuesta                  = new JSONObject();
        JSONObject joUsu                        = new JSONObject();
        JSONObject joParametros                 = new JSONObject();
        JSONObject joCondicion                  = new JSONObject();
        JSONObject joResultado                  = new JSONObject();
        JSONArray jaConsulta                    = new JSONArray();
        JSONArray jaCamposAccion                = new JSONArray();
        JSONArray jaCamposWhere                 = new JSONArray();
        JSONArray jaCondiciones                 = new JSONArray();
        PosWSServiceLocatorSinc slWSPos             = null;
        PosWSSinc posWS                         = null;

        
        try{
            // The key is getId() as held; encryption runs before anything is built, so a failure
            // here goes straight to the outer catch.
            cryptCadena = new CryptCadena(getId());
            String strPassword = cryptCadena.encrypt(getPassword());
            // camposAccion lists the columns to set; condiciones chooses the rows, here a single
            // id match.
            joCampo.put("campo", "password");
            joCampo.put("valor", strPassword);
            joCampo.put("tipo", "string");
            jaCamposAccion.add(joCampo);

            joCondicion.put("campo", "id");
            joCondicion.put("valor", getId());
            joCondicion.put("tipo", "string");
            joCondicion.put("operador", "=");
            jaCondiciones.add(joCondicion);
            
            joUsu.put("tabla", "usuario");
            joUsu.put("camposAccion",jaCamposAccion);
            joUsu.put("condiciones",jaCondiciones);
            
            // jaConsulta carries one empty object, while jsonPrincipal holds the actual update.
            jaConsulta.add(joConsulta);

            joParametros.put("jsonConsulta",jaConsulta);
            joParametros.put("jsonPrincipal",joUsu);

            joUsuario.put("accion", "actualizar");
            joUsuario.put("jsonParametros", joParametros);
            
            // The remote branch sends the full joUsuario, accion included, serialized as text to
            // the WSPos operation "general", and parses the JSON string reply into joResultado.
            if(blnRemoto){
                try{
                    try{
                        slWSPos = new PosWSServiceLocatorSinc();
                        posWS   = slWSPos.getPosWSPort();
                        JSONParser parse        = new JSONParser();
                        joResultado             = (JSONObject) parse.parse(posWS.WSPos("general",joUsuario.toString()));
                    }catch(Exception ex){
                        logExportacion.escribirLog("exportacionPos", "Error en la conexion a Web Service",ex);
                        joRespuesta.put("resultado", false);
                        joRespuesta.put("mensaje", "Error en la conexion a Web Service - actualizarUsuario: "+joConsulta.toString());
                        joRespuesta.put("codigoDB", "5");
                        return joRespuesta;
                    }
                }catch(Exception ex){

                }
            }else{
                try{
                    licenciaHost = new LicenciaHostSinc();
                    JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
                    dataBase = new DataBase((String) joLH.get("tipoBD"), (String) joLH.get("nombreBD"), (String) joLH.get("usuarioBD"), (String) joLH.get("passwordBD"), (String) joLH.get("hostBD"), (Integer) joLH.get("puertoBD"));

                    // The local branch hands only joParametros to actualizarGeneral; the accion
                    // wrapper is not used here.
                    joResultado                 = dataBase.actualizarGeneral(joParametros,true);
                }catch(Exception ex){
                    ex.printStackTrace();
                    joRespuesta.put("resultado", false);
                    joRespuesta.put("mensaje", "Error conectando a WebService actualizarPasswordUsuario");
                    joRespuesta.put("codigoDB", "5");
                    return joRespuesta;
                }
            }
            
            // Both branches meet here with joResultado from their backend; a reply without a
            // boolean resultado throws and falls into the outer catch.
            if((boolean) joResultado.get("resultado")){ //Consulta Exitosa
                joRespuesta.put("resultado", true);
                return joRespuesta;
            }else{  //Error en la consulta
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", joResultado.get("mensaje"));
                joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
                return joRespuesta;
            }
        }catch(Exception ex){
            ex.printStackTrace();
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error encriptando la clave");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        }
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

    /**
     * validarUsuario calls this to replace the id with the stored one.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setIdTipoDocumento(String idTipoDocumento) {
        this.idTipoDocumento = idTipoDocumento;
    }

    public void setDocumento(long documento) {
        this.documento = documento;
    }

    /**
     * Whatever is set here is what validarUsuario compares and what both update methods write.
     */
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

    public String getNombre() {
        return nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public String getDireccion() {
        return direccion;
    }

    public int getIdCiudad() {
        return idCiudad;
    }

    public String getTelefono() {
        return telefono;
    }

    public String getEmail() {
        return email;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public void setIdCiudad(int idCiudad) {
        this.idCiudad = idCiudad;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFechaNacimiento() {
        return fechaNacimiento;
    }

    public void setFechaNacimiento(String fechaNacimiento) {
        this.fechaNacimiento = fechaNacimiento;
    }

	/**
	 * Writes this.password to the password column exactly as held, without encrypting it, and uses
	 * a DataBase built with its no-argument constructor instead of the licensing settings. Returns
	 * DataBase's result unchanged, or an empty JSONObject with no resultado key if an exception is
	 * thrown.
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
    	// The value goes in as held; no CryptCadena step runs in this overload.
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
	    // Same shape as the boolean overload: one empty object in jsonConsulta, the update itself
	    // in jsonPrincipal.
	    joParametros.put("jsonConsulta",		jaConsulta);
	    
	    joParametros.put("jsonPrincipal", joUsu); //Agrega informacion de usuario en jsonPrincipal
	    
	    joUsuario.put("accion",   "actualizar");
	    joUsuario.put("jsonParametros", joParametros);
	    
	    try{
	    	DataBase dataBase = new DataBase();
	    	joResultado = dataBase.actualizarGeneral(joParametros, true);
	    } catch (Exception  e){
	    	// The exception is only printed, so joResultado stays the empty object created above.
	    	e.printStackTrace();
	    }
	    
	    return joResultado;
	}
}
