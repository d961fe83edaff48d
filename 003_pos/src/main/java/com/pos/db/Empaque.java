/*
 * Maps one row of the empaque table (id, unit-of-measure id, equivalence, name, code, status) onto
 * fields, and reads or writes it through JSON request descriptions that list the table, fields and
 * conditions. consultarEmpaque looks a row up by id, either in a local DataBase built from the
 * license credentials or through the PosWSSinc web service. buscarEmpaque looks a row up by nombre
 * through the web service only. grabarEmpaque writes the row to the local database only. Each
 * lookup copies the string values from the reply's salidaConsulta into the fields, so the key
 * field must be set before calling: id for consultar, nombre for buscar, all fields for grabar.
 */
package com.pos.db;

import com.pos.Pos.PosWSServiceLocatorSinc;
import com.pos.Pos.PosWSSinc;
import com.pos.util.LicenciaHostSinc;
import com.pos.util.LogSincronizacion;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Empaque {
	
	/**
	 * Key used in the condition of consultarEmpaque and written by grabarEmpaque; buscarEmpaque
	 * fills it from the reply.
	 */
	private int id;
	private int  idUnidadMedida;
	private String codigo, nombre, estado;
	private double equivalencia;
	/**
	 * licenciaHost and dataBase are created again on every local call, so nothing carries over
	 * from one call to the next.
	 */
	LicenciaHostSinc licenciaHost;
	DataBase dataBase;
	
	/**
	 * Only the local-database paths write errors here, under "importacionPos"; web service errors
	 * go to standard output.
	 */
	LogSincronizacion logImportacion = new LogSincronizacion();
	
	/**
	 * Defaults keep the getters from returning null before any lookup, so grabarEmpaque can send
	 * empty strings and zeros.
	 */
	public Empaque(){
		id =0;
		idUnidadMedida = 0;
		equivalencia = 0.0;
		nombre = "";
		codigo = "";
		estado = "";
	}
	/**
	 * Any strAmbito other than "local" takes the web service path, and a null strAmbito throws at
	 * equals. The result always carries a boolean resultado, and on failure it also carries
	 * mensaje and codigoDB.
	 */
	public  JSONObject  consultarEmpaque(String strAmbito){
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joEmpaque;
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		// The web service gets this whole wrapper with its action, while the local path passes
		// only joParametros to DataBase.consultar.
		joEmpaque = new JSONObject();
		//definiendo los campos del select
		jaCampos.add("id_unidad_medida");
		jaCampos.add("equivalencia");
		jaCampos.add("nombre");
		jaCampos.add("codigo");
		jaCampos.add("estado");
		
		//definiendo las condiciones del select del empaque
		joCondicion.put("campo","id");
		// Values travel as strings with a separate type tag, so id 7 becomes "7" with tipo "int".
		joCondicion.put("valor",Integer.toString(getId()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);				
		
		//definiendo los parametros del select empaque
		joParametros.put("tabla","empaque");
		joParametros.put("campos",jaCampos);
		joParametros.put("condiciones",jaCondiciones);
		
		//definiendo el objeto JSON select empaque
		joEmpaque.put("accion","consultar");
		joEmpaque.put("jsonParametros",joParametros);
		
		if(strAmbito.equals("local")){
			try{
				licenciaHost = new LicenciaHostSinc();             
				JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
				// Any exception here is caught below and reported as codigoDB "5", including a bad
				// cast of puertoBD to Integer.
				dataBase = new DataBase((String) joLH.get("tipoBD"), (String) joLH.get("nombreBD"),
	    				  (String) joLH.get("usuarioBD"), (String) joLH.get("passwordBD"),
	    				  (String) joLH.get("hostBD"), (Integer) joLH.get("puertoBD"));
				joResultado = dataBase.consultar(joParametros, true);  
				System.out.println("lpq - joResultado update: "+joResultado.toString());
			} catch (Exception e) {
				logImportacion.escribirLog("importacionPos","Error en la conexion a Base de Datos",e);					
				joRespuesta.put("resultado", false);  
	        	joRespuesta.put("mensaje", "Error en la conexion a Base de Datos consultado empaque");
	        	joRespuesta.put("codigoDB", "5");
	         	return joRespuesta;
	        }						 
		}else{
			PosWSServiceLocatorSinc slWSPos = null;
			PosWSSinc posWS = null;
			JSONParser jsonParser =new JSONParser();
	
			//consultando el empaque en el servicio web
			try{
				slWSPos=new PosWSServiceLocatorSinc();
				posWS= slWSPos.getPosWSPort();
				// The reply is a JSON string, and a reply that is not valid JSON throws a
				// ParseException, which is caught below.
				joResultado = (JSONObject) jsonParser.parse(posWS.WSPos("general", joEmpaque.toString()));		
			}catch(Exception e){
				System.out.println("Error en conexion a WebService articulo");
				e.printStackTrace();
				joRespuesta.put("resultado", false);
	        	joRespuesta.put("mensaje", "Error en la conexion a Base de Datos grabando empaque");
	        	joRespuesta.put("codigoDB", "5");
	        	return joRespuesta;
	        }
		}
		// This cast and the parsing below sit outside any try, so a reply without resultado, or
		// with non-numeric numbers, throws to the caller.
		if((Boolean) joResultado.get("resultado")){
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			setNombre((String) joSalidaConsulta.get("nombre"));
			// Numbers come back as strings and are parsed here, so "12" becomes 12 and "0.5"
			// becomes 0.5.
			setIdUnidadMedida(Integer.parseInt((String) joSalidaConsulta.get("id_unidad_medida")));
			setEquivalencia(Double.parseDouble((String) joSalidaConsulta.get("equivalencia")));
			setNombre((String) joSalidaConsulta.get("nombre"));
			setCodigo((String) joSalidaConsulta.get("codigo"));
			setEstado((String) joSalidaConsulta.get("estado"));
			joRespuesta.put("resultado", true);
		}else{
        	// The underlying message and code are passed through unchanged to the caller.
        	joRespuesta.put("resultado", false);
        	joRespuesta.put("mensaje", joResultado.get("mensaje"));
        	joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		return joRespuesta;
	}
	/**
	 * Nothing is returned; on an exception or a false resultado the fields keep their earlier
	 * values, so callers can only tell a miss by checking the fields.
	 */
	public void buscarEmpaque(){
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joEmpaque;
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		PosWSServiceLocatorSinc slWSPos = null;
		PosWSSinc posWS = null;
		JSONParser jsonParser =new JSONParser();
		
		joEmpaque = new JSONObject();
		//definiendo los campos del select		
		jaCampos.add("id");
		jaCampos.add("id_unidad_medida");
		jaCampos.add("equivalencia");
		jaCampos.add("codigo");
		jaCampos.add("estado");
		
		//definiendo las condiciones del select del empaque
		joCondicion.put("campo","nombre");
		// This is an exact string match on the current nombre.
		joCondicion.put("valor",getNombre());
		joCondicion.put("tipo","string");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);				
		
		//definiendo los parametros del select empaque
		joParametros.put("tabla","empaque");
		joParametros.put("campos",jaCampos);
		joParametros.put("condiciones",jaCondiciones);
		
		//definiendo el objeto JSON select empaque
		joEmpaque.put("accion","consultar");
		joEmpaque.put("jsonParametros",joParametros);
		
		//consultando el empaque en el servicio web
		try{
			slWSPos=new PosWSServiceLocatorSinc();
			posWS= slWSPos.getPosWSPort();
			joResultado = (JSONObject) jsonParser.parse(posWS.WSPos("general", joEmpaque.toString()));		
		}catch(Exception e){
			System.out.println("Error en conexion a WebService articulo");
			e.printStackTrace();
			return;
		}		
		if((Boolean) joResultado.get("resultado")){
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			// Filling id here lets a later consultarEmpaque or grabarEmpaque on the same object
			// use the found key.
			setId(Integer.parseInt((String) joSalidaConsulta.get("id")));
			setIdUnidadMedida(Integer.parseInt((String) joSalidaConsulta.get("id_unidad_medida")));
			setEquivalencia(Double.parseDouble((String) joSalidaConsulta.get("equivalencia")));
			setNombre((String) joSalidaConsulta.get("nombre"));
			setCodigo((String) joSalidaConsulta.get("codigo"));
			setEstado((String) joSalidaConsulta.get("estado"));
		 }else{
		  	System.out.println("sin registros");
		 }
	}
	/**
	 * Sends two lists to DataBase.grabarGeneral: jsonPrincipal with the single insert of all six
	 * fields, and jsonConsulta with two lookups, one by nombre and one by id_unidad_medida
	 * together with equivalencia. On success the generated key is returned under "id".
	 */
	public JSONObject grabarEmpaque(){
		JSONObject joEmpaque = new JSONObject();
		JSONObject joConsulta  = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joPres = new JSONObject();
		JSONObject joParametros = new JSONObject(); 
	    JSONObject joCondicion = new JSONObject();
	    JSONObject joRespuesta = new JSONObject();
	    JSONObject joResultado = new JSONObject();
	    JSONArray jaConsulta = new JSONArray();
	    JSONArray jaCamposAccion = new JSONArray();
	    JSONArray jaAcciones = new JSONArray();
	    JSONArray jaCondiciones = new JSONArray();
	    
	  //definiendo los campos a grabar del empaque
		joCampo.put("campo","id");
		joCampo.put("valor", Integer.toString(getId()));
		joCampo.put("tipo","int");
		jaCamposAccion.add(joCampo);
		
		// A fresh object is needed for each field because the array keeps a reference to the one
		// already added, and reusing it would overwrite that entry.
		joCampo = new JSONObject();
		joCampo.put("campo","id_unidad_medida");
		joCampo.put("valor", Integer.toString(getIdUnidadMedida()));
		joCampo.put("tipo","int");
		jaCamposAccion.add(joCampo);
	    
		joCampo = new JSONObject();
		joCampo.put("campo","nombre");
		joCampo.put("valor", getNombre());
		joCampo.put("tipo","string");
		jaCamposAccion.add(joCampo);
	    
		joCampo = new JSONObject();
		joCampo.put("campo","equivalencia");
		// Double.toString gives "1.5" for 1.5 and "12.0" for 12.
		joCampo.put("valor",Double.toString(getEquivalencia()));
		joCampo.put("tipo","double");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo","codigo");
		joCampo.put("valor", getCodigo());
		joCampo.put("tipo","string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo","estado");
		joCampo.put("valor", getEstado());
		joCampo.put("tipo","string");
		jaCamposAccion.add(joCampo);
		
		joPres.put("tabla","empaque");
		joPres.put("camposAccion",jaCamposAccion);
		// This flag goes with the read of claveGenerada in the success branch below.
		joPres.put("retornaId",true);
		
		//Consulta parametros empaque
		joCondicion.put("campo","nombre");
		joCondicion.put("valor",getNombre());
		joCondicion.put("tipo","string");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);
		joConsulta.put("tabla","empaque");
	    joConsulta.put("condiciones",jaCondiciones);
	    jaConsulta.add(joConsulta);
	    
	    // These are reset so the second lookup does not share or add to the first lookup's
	    // condition list.
	    joCondicion = new JSONObject();
	    jaCondiciones = new JSONArray();
	    joConsulta = new JSONObject();
		joCondicion.put("campo","id_unidad_medida");
		joCondicion.put("valor",Integer.toString(getIdUnidadMedida()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);
		
		//agregando la condicion de equivalencia a la consulta de empaque
	    joCondicion = new JSONObject();
		joCondicion.put("campo","equivalencia");
		joCondicion.put("valor",Double.toString(getEquivalencia()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);
		
		//definiendo la consulta a realizar en la tabla empaque
		joConsulta.put("tabla","empaque");
		joConsulta.put("condiciones",jaCondiciones);
		
		//agregando la consulta a realizar en la tabla empaque
		jaConsulta.add(joConsulta);
		// jaAcciones holds only the insert description built above.
		jaAcciones.add(joPres);
	    
	    //definiendo los parametros de consulta y de grabacion
	    joParametros.put("jsonConsulta",jaConsulta);
	    joParametros.put("jsonPrincipal",jaAcciones);	
	    
	    //definiendo el objeto JSON principal 
	    joEmpaque.put("accion","grabar");
	    joEmpaque.put("jsonParametros",joParametros);
		try{
			licenciaHost = new LicenciaHostSinc();             
			JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
			dataBase = new DataBase((String) joLH.get("tipoBD"), (String) joLH.get("nombreBD"),
    				  (String) joLH.get("usuarioBD"), (String) joLH.get("passwordBD"),
    				  (String) joLH.get("hostBD"), (Integer) joLH.get("puertoBD"));
			// There is no web service branch here, so saving always needs the local database
			// credentials.
			joResultado = dataBase.grabarGeneral(joParametros, true);  
			System.out.println("lpq - joResultado insert empaque: "+joResultado.toString());
		} catch (Exception e) {
			logImportacion.escribirLog("importacionPos","Error en la conexion a Base de Datos grabando empaque",e);					
			joRespuesta.put("resultado", false);  
        	joRespuesta.put("mensaje", "Error en la conexion a Base de Datos grabando unidad_medida");
        	joRespuesta.put("codigoDB", "5");
         	return joRespuesta;
        }						 
		
		if((Boolean) joResultado.get("resultado")){
			joRespuesta.put("resultado", true);
	    	// Going through toString lets the key arrive as a number or as a string, so a Long 42
	    	// becomes "42" and then 42. A reply without claveGenerada throws here.
	    	joRespuesta.put("id", Integer.parseInt(joResultado.get("claveGenerada").toString()));
		}else{
			joRespuesta.put("resultado", false);
			// Only codigoDB comes from the database result; the message is fixed.
			joRespuesta.put("mensaje", "Error grabando empaque");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
				
	    return joRespuesta;
	}
	
	
	/**
	 * The accessors read and write the fields directly, with no checks.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIdUnidadMedida() {
		return idUnidadMedida;
	}
	public void setIdUnidadMedida(int idUnidadMedida) {
		this.idUnidadMedida = idUnidadMedida;
	}
	public double getEquivalencia() {
		return equivalencia;
	}
	public void setEquivalencia(double equivalencia) {
		this.equivalencia = equivalencia;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getCodigo() {
		return codigo;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	public String getEstado() {
		return estado;
	}
	public void setEstado(String estado) {
		this.estado = estado;
	}

}
