/*
 * Represents one unit-of-measure record and moves it between this object's fields and the
 * unidad_medida table, using JSON request objects. Each operation builds a request with "accion"
 * and "jsonParametros" (table, fields, conditions). It sends the request either to a local
 * DataBase, configured from LicenciaHost data, or to the PosWS web service, then copies values
 * from "salidaConsulta" back into the fields. Callers must set id or codigo before a lookup, since
 * that field becomes the condition. Results carry "resultado" and, on failure, "mensaje" and
 * usually "codigoDB"; buscarUnidadMedida returns nothing and only updates fields.
 */
package com.pos.db;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaHost;
import com.pos.util.LogSincronizacion;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class UnidadMedida {
	private int id; 
	private String codigo; 
	private String nombre;
	/**
	 * licenciaHost and dataBase are replaced with new instances on every local call, so they only
	 * hold the objects from the latest call.
	 */
	LicenciaHost licenciaHost;
	DataBase dataBase;
	/**
	 * Only database failures go to this log, under "importacionPos"; web service failures are
	 * printed to standard output instead.
	 */
	LogSincronizacion logImportacion = new LogSincronizacion();
	private String estado;
	
	
	
	/**
	 * @return the nombre
	 */
	public String getNombre() {
		return nombre;
	}

	/**
	 * @param nombre the nombre to set
	 */
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	/**
	 * nombre is left null until it is set or loaded, while id starts at 0 and codigo and estado
	 * start empty.
	 */
	public UnidadMedida() {
		super();
		id = 0;
		codigo = "";
		estado = "";
	}

	/**
	 * Looks up codigo and nombre by the current id. An ambito of "local" queries the database; any
	 * other value uses the web service. ambito must not be null, because equals is called on it.
	 */
	public JSONObject consultarUnidadMedida(String ambito) {

		JSONObject joParametros = new JSONObject(); 
		JSONObject joCondicion = new JSONObject();
		JSONObject joUnidadMedida = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		// Parametros de Consulta
		jaCampos.add("codigo");

		// Parametros de Consulta
		jaCampos.add("nombre");

		// Condicion
		joCondicion.put("campo", "id");
		// The id travels as text tagged "int": for example, id 7 is sent as "7".
		joCondicion.put("valor", Integer.toString(this.getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "unidad_medida");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		joUnidadMedida.put("accion", "consultar");
		joUnidadMedida.put("jsonParametros", joParametros);

		System.out.println("jsonUnidadMedida: " + joUnidadMedida.toString());
		
		if (ambito.equals("local")) {
			try {
				licenciaHost = new LicenciaHost();
				JSONObject joLH = licenciaHost.obtenerLicencia();
				// puertoBD is cast to Integer, so a port stored as another type throws here and is
				// reported as a connection error with codigoDB "5".
				dataBase = new DataBase ((String) joLH.get("tipoBD"), (String)joLH.get("nombreBD"), (String)joLH.get("usuarioBD"), (String) joLH.get("passwordBD"), (String)joLH.get("hostBD"), (Integer) joLH.get("puertoBD") );
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("lpq - joResultado update: " + joResultado.toString());
				
			} catch (Exception e) {
				logImportacion.escribirLog("importacionPos", "Error en la conexion a Base de Datos", e);
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la conexion a Base de Datos consultando unidad_medida");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}
		}else {
			// Conexion WebService

			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;

			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();

				// The request goes to service "general" as a JSON string. A reply that is not a
				// JSON object fails the cast and ends up in the catch below.
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joUnidadMedida.toString()));
				System.out.println("joResultado: " + joResultado.toString());
				
			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error conectando a WebService consultando unidad_medida");
				return joRespuesta;
			}

			
		}

		// Si hay registro
		String resultado = String.valueOf(joResultado.get("resultado"));

		if (resultado.equals("true")) {

			// Only codigo and nombre are copied; id keeps the value that was used in the query.
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");

			this.setCodigo((String) joSalidaConsulta.get("codigo"));
			this.setNombre((String) joSalidaConsulta.get("nombre"));

			joRespuesta.put("resultado", true);
		} else {
			// The backend's mensaje and codigoDB are passed through unchanged, so the caller sees
			// the server-side reason.
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", joResultado.get("mensaje"));
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));		
			
		}

		return joRespuesta;
	}

	
	/**
	 * Looks up id and nombre by the current codigo, always through the web service. On a
	 * connection error or a negative result, the fields are left as they were and the caller is
	 * not told.
	 */
	public void buscarUnidadMedida() {

		// Varibles para construir json consulta
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joUnidadMedida = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		// Variables WebService
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
		

		// Parametros de Consulta
		jaCampos.add("id");

		jaCampos.add("nombre");
	
		// Condicion

		joCondicion.put("campo", "codigo");
		joCondicion.put("valor", this.getCodigo());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "unidad_medida");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		joUnidadMedida.put("accion", "consultar");
		joUnidadMedida.put("jsonParametros", joParametros);

		System.out.println("jsonUnidadMedida: " + joUnidadMedida.toString());

		// Conexion WebService

		try {
			slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();

			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joUnidadMedida.toString()));
			System.out.println("joResultado: " + joResultado.toString());
			
		} catch (Exception e) {
			System.out.println("Error en la conexion a WebService");
			e.printStackTrace();			
			return;
		}

		// Fin conexion WebService

		// Si hay registro
		String resultado = String.valueOf(joResultado.get("resultado"));

		if (resultado.equals("true")){
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			// The service must return id as a numeric string; "12" becomes 12. Any other form
			// throws here, and nothing catches it.
			this.setId(Integer.parseInt((String)joSalidaConsulta.get("id")));
			this.setNombre((String) joSalidaConsulta.get("nombre"));

		}

		
	}
	
	/**
	 * Inserts the current id, codigo and nombre into unidad_medida through the local database,
	 * whatever the origin of the data. retornaId asks the backend for the generated key.
	 */
	public JSONObject grabarUnidadMedida() {
		
		JSONObject joUnidadMedida = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joUM = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();

		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		// Campos de la unidad de medida
		joCampo.put("campo", "id");
		joCampo.put("valor", Integer.toString(this.getId()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		// Each field needs its own JSONObject; reusing one would add the same object three times,
		// and all entries would show the last field.
		joCampo = new JSONObject();
		
		joCampo.put("campo", "codigo");
		joCampo.put("valor", this.getCodigo());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		 
		joCampo = new JSONObject();
		
		joCampo.put("campo", "nombre");
		joCampo.put("valor", this.getNombre());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
				
		joUM.put("tabla", "unidad_medida");
		joUM.put("camposAccion", jaCamposAccion);
		joUM.put("retornaId", true);
		
		// Condicion

		// Consulta si nombre ya existe
		
		joCondicion.put("campo", "nombre");
		joCondicion.put("valor", this.getNombre());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joConsulta.put("tabla", "unidad_medida");
		joConsulta.put("condiciones", jaCondiciones);
		jaConsulta.add(joConsulta);

		// Consulta si codigo ya existe
		joConsulta = new JSONObject();
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();

		joCondicion.put("campo", "codigo");
		joCondicion.put("valor", this.getCodigo());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joConsulta.put("tabla", "unidad_medida");
		joConsulta.put("condiciones", jaCondiciones);
		jaConsulta.add(joConsulta);

		jaAcciones.add(joUM);

		// jsonConsulta holds two lookups (by nombre, then by codigo) and jsonPrincipal the single
		// insert. grabarGeneral receives both.
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);

		joUnidadMedida.put("accion", "grabar");
		joUnidadMedida.put("jsonParametros", joParametros);

		try {
			licenciaHost = new LicenciaHost();
			JSONObject joLH = licenciaHost.obtenerLicencia();
			
			dataBase = new DataBase ((String) joLH.get("tipoBD"), (String)joLH.get("nombreBD"), (String)joLH.get("usuarioBD"), (String) joLH.get("passwordBD"), (String)joLH.get("hostBD"), (Integer) joLH.get("puertoBD") );
			joResultado = dataBase.grabarGeneral(joParametros, true);
			System.out.println("lpq - joResultado insert unidad_medida: " + joResultado.toString());
			
		} catch (Exception e) {
			logImportacion.escribirLog("importacionPos", "Error en la conexion a Base de Datos grabando unidad_medida", e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en la conexion a Base de Datos grabando unidad_medida");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		
		// Validacion del grabado
		if(joResultado.get("resultado").toString().equals("true")) {
			joRespuesta.put("resultado", true);
			// claveGenerada is parsed into an int; "15" becomes 15. The object's own id field is
			// not updated, so callers must read the "id" returned here.
			joRespuesta.put("id", Integer.parseInt((joResultado.get("claveGenerada").toString())));
		}else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error grabando unidad_medida");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));		
		}
		return joRespuesta;
	}
	
	public int getId() {
		return id;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getEstado() {
		return estado;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}
}
