/*
 * Represents one row of the host table and loads or lists rows through two separate channels.
 * consultarHost builds a JSON "consultar" request keyed on id and sends it to the PosWS web
 * service. It then copies the returned columns into the fields. listarHijosHost builds a
 * "listarTabla" request and runs it directly on a DataBase whose connection settings come from
 * LicenciaHost. It returns a JSON object with resultado plus either jaResultado or mensaje and
 * codigoDB. Call setId before consultarHost, and set idPadre (or consult first) before
 * listarHijosHost, since each query reads those fields.
 */
package com.pos.db;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaHost;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Host {
	
	/**
	 * Key used by consultarHost's only condition, so it must be set before that call.
	 */
	private int id;
	private String nombre;
	private String ip;
	private String mac;
	private int puerto;
	/**
	 * Used as the id_padre filter value in listarHijosHost.
	 */
	private int idPadre;
	private String estado;
	/**
	 * Package-private and replaced with a new instance on every listarHijosHost call.
	 */
	LicenciaHost licenciaHost;
	
	// Constructor
	public Host() {
		// With these defaults, a consultarHost call made before setId sends the condition id =
		// "0".
		id = 0;
		nombre = "";
		ip = "";
		mac = "";
		puerto = 0;
		idPadre = 0;
		estado = "";
	}
	
	public void consultarHost(){
		
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joHost = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
		
		jaCampos.add("nombre");
		jaCampos.add("ip");
		jaCampos.add("mac");
		jaCampos.add("puerto");
		jaCampos.add("id_padre");
		jaCampos.add("estado");
		
		// The id is sent as text with tipo "int", so id 7 becomes campo "id", valor "7", tipo
		// "int", operador "=".
		joCondicion.put("campo", "id");
		joCondicion.put("valor", Integer.toString(getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "host");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joHost.put("accion", "consultar");
		joHost.put("jsonParametros", joParametros);

		System.out.println("jsonHost: "+joHost.toString());
		// consulta por id

		try {
			// A failure in locating the port, calling the service or parsing the reply is logged
			// and returns early, leaving every field unchanged.
			slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joHost.toString()));
			System.out.println("joResultado: "+joResultado.toString());
		} catch (Exception e) {
			System.out.println("Error en la conexion a WebService");
			e.printStackTrace();
			return;
		}
		// resultado is compared as text, so both a Boolean true and the string "true" pass; any
		// other value leaves the fields as they were.
		if (joResultado.get("resultado").toString().equals("true")){
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			
			setNombre(((String) joSalidaConsulta.get("nombre")));
			setIp(((String) joSalidaConsulta.get("ip")));
			setMac(((String) joSalidaConsulta.get("mac")));
			// puerto and id_padre arrive as strings and are parsed here. A non-numeric value
			// throws NumberFormatException out of the method after nombre, ip and mac have already
			// been set.
			setPuerto(Integer.parseInt( ((String) joSalidaConsulta.get("puerto")) ));
			setIdPadre(Integer.parseInt( ((String) joSalidaConsulta.get("id_padre")) ));
			setEstado(((String) joSalidaConsulta.get("estado")));
		}		
	}
	
	public JSONObject listarHijosHost(){
		
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joHost = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joHst = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaHost = new JSONArray();
		
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
		
		// Each column entry gives a name, a type and a fuente; all five entries share the same
		// empty fuente object.
		joCampo.put("campo", "id");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "nombre");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "ip");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "mac");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "puerto");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
				
		// Both conditions must hold: rows whose id_padre equals this host's idPadre and whose
		// estado is "activo".
		joCondicion.put("campo", "id_padre");
		joCondicion.put("valor", Integer.toString(getIdPadre()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "estado");
		joCondicion.put("valor", "activo");
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "host");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		// Results are ordered by id; the grouping, direction and limit options are sent as
		// strings.
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "id");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", "0");
		joParametros.put("limiteFin", "0");
		
		joHost.put("accion", "listarTabla");
		joHost.put("jsonParametros", joParametros);

		try {
			// The license JSON supplies the connection settings. puertoBD must be an Integer
			// there, or the cast throws and the catch below builds the failure response.
			licenciaHost = new LicenciaHost();
			JSONObject joLH = licenciaHost.obtenerLicencia();
			
			// conexion a la base de datos indicada por la licencia
			DataBase dataBase = new DataBase(
			(String) joLH.get("tipoBD"),
			(String) joLH.get("nombreBD"),
			(String) joLH.get("usuarioBD"),
			(String) joLH.get("passwordBD"),
			(String) joLH.get("hostBD"),
			(Integer) joLH.get("puertoBD"));
			
			joResultado = dataBase.listarTabla(joParametros);
			System.out.println("lpq - joHost listar: "+joResultado.toString());
		} catch (Exception e) {
			System.out.println("lpq - Error en conexion a web service listarHijosHost");
			e.printStackTrace();

			// Connection or query exceptions produce resultado false with the fixed codigoDB "5".
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en conexion a Web Service listando Hijos Host");
			joRespuesta.put("codigoDB", "5");

			return joRespuesta;
		}
		if (joResultado.get("resultado").toString().equals("true")){
			JSONObject joFila;
			JSONArray jaResultado = (JSONArray)joResultado.get("jsonResultado");
			
			// Each row's values are strings; id and puerto are parsed to int, so a row with id "3"
			// and puerto "8080" yields numbers 3 and 8080 in the output.
			Iterator<JSONObject> iterator = jaResultado.iterator();
			
			while(iterator.hasNext()){
				joFila = iterator.next();

				// Cargamos todos los campos devueltos a un objeto que sera cargado.
				joHst = new JSONObject();
				joHst.put("id", Integer.parseInt(( (String)joFila.get("id") )) );
				joHst.put("nombre", ((String) joFila.get("nombre")));
				joHst.put("ip", ((String) joFila.get("ip")));
				joHst.put("mac", ((String) joFila.get("mac")));
				joHst.put("puerto", Integer.parseInt(( (String)joFila.get("puerto") )) );

				// Cargamos objeto en un arreglo.
				jaHost.add(joHst);

			}
			
			// Cargamos al resultado toda la informacion encontrada en el arreglo.
			joRespuesta.put("resultado", true);
			// On success the array holds one object per row; it is empty when no row matches.
			joRespuesta.put("jaResultado", jaHost);
			
			return joRespuesta;
		}else{

			joRespuesta.put("resultado", false);
			// The DataBase message gets " en host" appended, and its codigoDB is passed through
			// as-is.
			joRespuesta.put("mensaje", joResultado.get("mensaje")+" en host");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));

			return joRespuesta;

		}		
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
