/*
 * Host holds one host row's fields and fills or lists them through JSON-described queries.
 * consultarHost sends a "consultar" request for the row whose id equals getId() to a web service
 * and copies the reply's fields into this object. listarHijosHost builds a "listarTabla" request
 * for active rows whose id_padre equals this object's idPadre and runs it against a local database
 * whose connection settings come from the license object. setId must come before consultarHost,
 * and idPadre must be set, by consultarHost or setIdPadre, before listarHijosHost.
 */
package com.pos.db;

import com.pos.Pos.PosWSServiceLocatorSinc;
import com.pos.Pos.PosWSSinc;
import com.pos.util.LicenciaHostSinc;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Host {
	private int id;
	private int puerto;
	private int idPadre;
	private String nombre;
	private String ip;
	private String mac;
	private String estado;
	/**
	 * Package-private; listarHijosHost replaces it with a new instance on every call and reads the
	 * database settings from it.
	 */
	LicenciaHostSinc licenciaHost;
	
	/**
	 * Numbers start at zero and strings at empty until a query or setter replaces them.
	 */
	public Host(){
		id = 0;
		puerto = 0;
		idPadre = 0;
		nombre = "";
		ip = "";
		mac = "";
		estado = "";
	}
	
	public void consultarHost() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joHost = new JSONObject(); 
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		PosWSServiceLocatorSinc slWSPos = null;
		PosWSSinc posWS = null;
		JSONParser jsonParser =new JSONParser();
		
		//definiendo los campos del select
		jaCampos.add("nombre");
		jaCampos.add("ip");
		jaCampos.add("mac");
		jaCampos.add("puerto");
		jaCampos.add("id_padre");
		jaCampos.add("estado");
		
		//definiendo las condiciones del select
		joCondicion.put("campo","id");
		// The id goes out as text with tipo "int", so id 7 is sent as "7".
		joCondicion.put("valor",Integer.toString(getId()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);				
		
		//definiendo los parametros del select host
		joParametros.put("tabla","host");
		joParametros.put("campos",jaCampos);
		joParametros.put("condiciones",jaCondiciones);
		
		//definiendo el objeto JSON select host
		joHost.put("accion","consultar");
		joHost.put("jsonParametros",joParametros);
		System.out.println("jsonHost: "+joHost.toString());
		
		//consultando el host en el servicio web
		try{
			slWSPos=new PosWSServiceLocatorSinc();
			posWS= slWSPos.getPosWSPort();
			// The reply string is parsed and cast to JSONObject. A connection error, parse error
			// or non-object reply lands in the catch, which returns early and leaves every field
			// unchanged.
			joResultado = (JSONObject) jsonParser.parse(posWS.WSPos("general", joHost.toString()));		
			System.out.println("joResultado: "+joResultado.toString());
		}catch(Exception e){
			System.out.println("Error en la conexion a WebService");
			e.printStackTrace();
			return;
		}
		
		// The reply must carry a Boolean "resultado". When it is false, the fields keep their
		// previous values.
		if((Boolean) joResultado.get("resultado")){
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			setNombre((String) joSalidaConsulta.get("nombre"));
			setIp((String) joSalidaConsulta.get("ip"));
			setMac((String) joSalidaConsulta.get("mac"));
			// puerto and id_padre arrive as strings and are parsed here, so non-numeric text
			// throws NumberFormatException to the caller.
			setPuerto(Integer.parseInt((String) joSalidaConsulta.get("puerto")));
			setIdPadre(Integer.parseInt((String) joSalidaConsulta.get("id_padre")));
			setEstado((String) joSalidaConsulta.get("estado"));
		}
	}
	
	public JSONObject listarHijosHost() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joHost = new JSONObject(); 
		JSONObject joResultado = new JSONObject();
		JSONObject joHst = null;
		// Each field entry is rebuilt with a fresh JSONObject before being added. All entries
		// share the same empty joFuente.
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaResultado = null;
		JSONArray jaHost = new JSONArray();
		PosWSServiceLocatorSinc slWSPos = null;
		PosWSSinc posWS = null;
	
		//definiendo los campos del select
		joCampo.put("campo","id");
		joCampo.put("tipo","int");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);
	
		joCampo = new JSONObject();
		joCampo.put("campo","nombre");
		joCampo.put("tipo","string");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo","ip");
		joCampo.put("tipo","string");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);
	      
		joCampo = new JSONObject();
		joCampo.put("campo","mac");
		joCampo.put("tipo","string");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);
	        
		joCampo = new JSONObject();
		joCampo.put("campo","puerto");
		joCampo.put("tipo","int");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);
	    
		//definiendo las condiciones de los hijos del host
		joCondicion.put("campo","id_padre");
		// The filter uses this host's idPadre, not its id. With idPadre 3, the query returns
		// active rows whose id_padre is 3.
		joCondicion.put("valor",Integer.toString(this.getIdPadre()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);
		
		//definiendo condicion de estado de los hijos del host
		joCondicion = new JSONObject();
		joCondicion.put("campo","estado");
		joCondicion.put("valor","activo");
		joCondicion.put("tipo","string");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);
	
		//Definiendo los parametros de la consulta de host en la tabla
		joParametros.put("tabla","host");
		joParametros.put("campos",jaCampos);
		joParametros.put("condiciones",jaCondiciones);
		joParametros.put("groupBy","");
		// Results are ordered by id; groupBy and orden are sent as empty strings, and both
		// row-limit values are sent as 0L.
		joParametros.put("orderBy","id");
		joParametros.put("orden","");
		joParametros.put("limiteInicio",0L);
		joParametros.put("cantidadRegistros",0L);

		//definiendo el objeto JSON de host
		joHost.put("accion","listarTabla");
		joHost.put("jsonParametros",joParametros);

		//listando los hijos del host en la base de datos local
		try{
			licenciaHost = new LicenciaHostSinc();             
			JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
			// The license JSON must hold puertoBD as an Integer and the other settings as Strings,
			// or the casts throw and the catch below handles it.
			DataBase dataBase = new DataBase((String) joLH.get("tipoBD"), (String) joLH.get("nombreBD"),
    				  (String) joLH.get("usuarioBD"), (String) joLH.get("passwordBD"),
    				  (String) joLH.get("hostBD"), (Integer) joLH.get("puertoBD"));
			joResultado = dataBase.listarTabla(joParametros);
			System.out.println("lpq - joHost listar: "+joResultado.toString());
		}catch(Exception e){
			System.out.println("lpq - Error en conexion a web service listarHijosHost");
			e.printStackTrace();
			// Any failure while reading the license, connecting or listing returns resultado false
			// with codigoDB "5".
			joRespuesta.put("resultado", false);
        	joRespuesta.put("mensaje", "Error en conexion a Web Service listando Hijos Host");
        	joRespuesta.put("codigoDB", "5");
        	return joRespuesta;
		}
		
		if((Boolean) joResultado.get("resultado")){
			jaResultado = (JSONArray) joResultado.get("jsonResultado");
			Iterator<?> iterator = jaResultado.iterator();
			while (iterator.hasNext()) {
				// Each row's values are read as strings. id and puerto are parsed to int, and only
				// five columns are copied into the output entry.
				JSONObject joFila = (JSONObject) iterator.next();
				joHst = new JSONObject();
				joHst.put("id",Integer.parseInt( (String) joFila.get("id")));
				joHst.put("nombre", (String) joFila.get("nombre"));
				joHst.put("ip", (String) joFila.get("ip"));
				joHst.put("mac", (String) joFila.get("mac"));
				joHst.put("puerto", Integer.parseInt( (String) joFila.get("puerto")));
				jaHost.add(joHst);
			}
			// An empty result still returns resultado true with an empty jaResultado array.
			joRespuesta.put("resultado", true);
			joRespuesta.put("jaResultado", jaHost);
			return joRespuesta;
		}else{
			joRespuesta.put("resultado", false);
        	// On a database-reported failure, its mensaje gets " en host" appended and its
        	// codigoDB is passed through unchanged.
        	joRespuesta.put("mensaje", joResultado.get("mensaje")+" en host");
        	joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		return joRespuesta;
	}

	public int getId() {
		return id;
	}

	public String getIp() {
		return ip;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getPuerto() {
		return puerto;
	}

	public void setPuerto(int puerto) {
		this.puerto = puerto;
	}

	public int getIdPadre() {
		return idPadre;
	}

	public void setIdPadre(int idPadre) {
		this.idPadre = idPadre;
	}

	public String getEstado() {
		return estado;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}
}
