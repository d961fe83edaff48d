/*
 * Represents one row of the articulo_sap table and moves it between its fields and the data layer.
 * Each query or write method builds a JSON request map (table name, column list, conditions) from
 * the field values or from conditions supplied by the caller. It sends that map either to a
 * DataBase or to the PosWSSinc web service. It then copies the returned columns back into the
 * fields or into a list of maps. Callers set the key field (id or codigo) before a lookup and read
 * the fields after resultado comes back true. Failures return a map with resultado false, a
 * mensaje and, on most paths, a codigoDB: "5" for connection errors and "4" for no rows in the
 * single-row lookups.
 */
package com.pos.db;

import com.pos.Pos.PosWSServiceLocatorSinc;
import com.pos.Pos.PosWSSinc;
import com.pos.util.LicenciaHostSinc;
import com.pos.util.LogSincronizacion;
import com.pos.util.Validacion;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Mutable holder for one articulo_sap row; the same instance carries the query keys in and the
 * loaded values out, so lookups overwrite its fields in place.
 */
public class ArticuloSap {
	/**
	 * Primary key; zero, as set by the constructor, is treated by listarJOArticulo as no id
	 * filter.
	 */
	private int id;	
	private String nombre;
	private String nombreLargo;
	private int idCategoria;
	private int idPresentacion;
	private int idBaseIva;
	private String codigo;
	/**
	 * The one string field whose setter stores the value without passing it through Validacion.
	 */
	private String codigoProveedor;
	/**
	 * Filled by the lookups and used as an equality filter in listarJOArticulo; the write methods
	 * do not read it.
	 */
	private String estado;
	
	/**
	 * Recreated at the start of each database-backed call to read the current connection settings;
	 * nothing reads it between calls.
	 */
	LicenciaHostSinc licenciaHost;
	/**
	 * Used only by grabarArticulo and actualizarArticulo, which log connection failures under
	 * importacionPos instead of printing them.
	 */
	LogSincronizacion logImportacion = new LogSincronizacion();
	
	/**
	 * Overwritten by each call that opens the database from license-host settings;
	 * listarJOArticulo declares its own local instance instead.
	 */
	DataBase dataBase;
	
	/**
	 * Strings start empty rather than null so listarJOArticulo can call length() on them, and ints
	 * start at zero, which that method reads as no filter.
	 */
	public ArticuloSap() {
		id = 0;
		nombre = "";
		nombreLargo = ""; 
		idCategoria = 0;
		idPresentacion = 0;
		idBaseIva = 0;
		codigo = "";
		codigoProveedor = "";
		estado = "";
	}
	
	/**
	 * Loads the row whose id equals the current id into the other fields, using the local
	 * database. Numbers go in conditions as strings tagged tipo int, as in every request here. On
	 * success the reply holds only resultado true; the data lives in the fields.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject consultarArticulo() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joArticulo = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		PosWSServiceLocatorSinc slWSPos = null;
		PosWSSinc posWS = null;

		jaCampos.add("nombre");
		jaCampos.add("nombre_largo");
		jaCampos.add("id_categoria");
		jaCampos.add("id_presentacion");
		jaCampos.add("id_base_iva");
		jaCampos.add("codigo");
		jaCampos.add("codigo_proveedor");
		jaCampos.add("estado");
		
		joCondicion.put("campo", "id");
		joCondicion.put("valor", Integer.toString(getId()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "articulo_sap");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		// The accion wrapper is only printed; DataBase.consultar receives joParametros directly,
		// unlike the web-service methods that send the whole wrapper.
		joArticulo.put("accion", "consultar");
		joArticulo.put("jsonParametros", joParametros);
		System.out.println("lpq - joArticulo: " + joArticulo.toString());

		try {
			// Connection settings are read from the license host on every call, so any exception
			// while reading them, opening the database or querying becomes codigoDB 5.
			licenciaHost = new LicenciaHostSinc();
			JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
			dataBase = new DataBase((String) joLH.get("tipoBD"), (String) joLH.get("nombreBD"), (String) joLH.get("usuarioBD"),
					(String) joLH.get("passwordBD"), (String) joLH.get("hostBD"), (Integer) joLH.get("puertoBD"));
			
			joResultado = dataBase.consultar(joParametros, true);
			
			
			System.out.println("lpq - jsonResultado: " + joResultado.toString());
		} catch (Exception e) {
			System.out.println("Error en conexion a Base de datos");
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error conectando a Base de Datos");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}

		// The cast unboxes resultado, so a reply without that key throws NullPointerException
		// here, outside the try; salidaConsulta is read as a single map holding one row.
		if ((Boolean) joResultado.get("resultado")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			setNombre((String) joSalidaConsulta.get("nombre"));
			setNombreLargo((String) joSalidaConsulta.get("nombre_largo"));
			// Numeric columns arrive as strings; a missing or non-numeric value throws
			// NumberFormatException to the caller after the earlier setters have already changed
			// nombre and nombreLargo.
			setIdCategoria(Integer.parseInt((String)joSalidaConsulta.get("id_categoria")));	
			setIdPresentacion(Integer.parseInt((String)joSalidaConsulta.get("id_presentacion")));
			setIdBaseIva(Integer.parseInt((String)joSalidaConsulta.get("id_base_iva")));
			setCodigo((String)joSalidaConsulta.get("codigo"));
			setCodigoProveedor((String)joSalidaConsulta.get("codigo_proveedor"));
			setEstado((String) joSalidaConsulta.get("estado"));
			joRespuesta.put("resultado", true);

		} else {
			// With no match the fields keep their previous values and the reply carries codigoDB
			// 4.
			System.out.println("sin registros");
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Sin registros");
			joRespuesta.put("codigoDB", "4");
		}

		return joRespuesta;
	}
	
	/**
	 * Asks the local database only for the id of the row whose id equals the current id, so it
	 * works as an existence check: on success id is set back to the value it already had. Reply
	 * codes match consultarArticulo.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject consultarIdArticulo() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joArticulo = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		PosWSServiceLocatorSinc slWSPos = null;
		PosWSSinc posWS = null;

		jaCampos.add("id");
		
		joCondicion.put("campo", "id");
		joCondicion.put("valor", Integer.toString(getId()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "articulo_sap");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		joArticulo.put("accion", "consultar");
		joArticulo.put("jsonParametros", joParametros);
		System.out.println("lpq - joArticulo: " + joArticulo.toString());

		try {
			licenciaHost = new LicenciaHostSinc();
			JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
			dataBase = new DataBase((String) joLH.get("tipoBD"), (String) joLH.get("nombreBD"), (String) joLH.get("usuarioBD"),
					(String) joLH.get("passwordBD"), (String) joLH.get("hostBD"), (Integer) joLH.get("puertoBD"));
			
			joResultado = dataBase.consultar(joParametros, true);
			
			System.out.println("lpq - jsonResultado: " + joResultado.toString());
		} catch (Exception e) {
			System.out.println("Error en conexion a Base de datos");
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error conectando a Base de Datos");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}

		if ((Boolean) joResultado.get("resultado")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			// For example, with id 12 found, "12" is parsed and 12 is written back; no other field
			// changes.
			setId(Integer.parseInt((String)joSalidaConsulta.get("id")));
			
			joRespuesta.put("resultado", true);

		} else {
			System.out.println("sin registros");
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Sin registros");
			joRespuesta.put("codigoDB", "4");
		}

		return joRespuesta;
	}

	/**
	 * Looks up a row by codigo through the POS web service instead of the local database and, on
	 * success, fills id and every other field except codigo, which is the search key.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject consultarArticuloXCodigo() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joArticulo = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		PosWSServiceLocatorSinc slWSPos = null;
		PosWSSinc posWS = null;
		
		jaCampos.add("id");
		jaCampos.add("nombre");
		jaCampos.add("nombre_largo");
		jaCampos.add("id_categoria");
		jaCampos.add("id_presentacion");
		jaCampos.add("id_base_iva");
		jaCampos.add("codigo");
		jaCampos.add("codigo_proveedor");
		jaCampos.add("estado");
		
		// Exact string equality on codigo; an empty codigo from the constructor is still sent as a
		// condition.
		joCondicion.put("campo", "codigo");
		joCondicion.put("valor", getCodigo());
        joCondicion.put("tipo", "string");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "articulo_sap");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		joArticulo.put("accion", "consultar");
		joArticulo.put("jsonParametros", joParametros);
		System.out.println("lpq - joArticulo: " + joArticulo.toString());

		try {
			slWSPos = new PosWSServiceLocatorSinc();
			posWS = slWSPos.getPosWSPort();
			// The whole request, accion included, is serialized and sent to the general operation;
			// the JSON text reply is parsed back into a map, and a parse error is handled like a
			// connection error with codigoDB 5.
			joResultado=(JSONObject) new JSONParser().parse(posWS.WSPos("general", joArticulo.toString()));
			
			System.out.println("lpq - jsonResultado: " + joResultado.toString());
		} catch (Exception e) {
			System.out.println("Error en conexion a WebService articulo_sap");
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error conectando a Web Service");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}

		if ((Boolean) joResultado.get("resultado")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			// id is replaced by the found row's key, which is the value actualizarArticulo uses as
			// its update condition.
			setId(Integer.parseInt((String)joSalidaConsulta.get("id")));
			setNombre((String) joSalidaConsulta.get("nombre"));
			setNombreLargo((String) joSalidaConsulta.get("nombre_largo"));
			setIdCategoria(Integer.parseInt((String)joSalidaConsulta.get("id_categoria")));	
			setIdPresentacion(Integer.parseInt((String)joSalidaConsulta.get("id_presentacion")));
			setIdBaseIva(Integer.parseInt((String)joSalidaConsulta.get("id_base_iva")));
			setCodigoProveedor((String)joSalidaConsulta.get("codigo_proveedor"));
			setEstado((String) joSalidaConsulta.get("estado"));
			joRespuesta.put("resultado", true);

		} else {
			System.out.println("sin registros");
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Sin registros");
			joRespuesta.put("codigoDB", "4");
		}

		return joRespuesta;
	}
	
	/**
	 * Lists articulo_sap rows matching conditions built by the caller, through the web service.
	 * Each condition map uses the campo, valor, tipo and operador keys seen elsewhere in this
	 * class. This instance's fields are neither read nor changed.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject listarArticuloCondicion(JSONArray jaCondiciones) {
		JSONObject joParametros = new JSONObject();
		JSONObject joLH = new JSONObject();
		JSONObject joArt = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joFila = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaArt = new JSONArray();
		PosWSServiceLocatorSinc slWSPos = null;
		PosWSSinc posWS = null;

		// Each column entry gives its name, a tipo and a fuente; the same empty fuente map object
		// is shared by every entry.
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
		joCampo.put("campo", "nombre_largo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "id_categoria");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "id_presentacion");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "id_base_iva");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "codigo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "codigo_proveedor");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joParametros.put("tabla", "articulo_sap");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		// Rows come back ordered by nombre with no grouping; the limits are sent as Long zeros.
		joParametros.put("orderBy", "nombre");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", 0L);
		joParametros.put("cantidadRegistros", 0L);

		joArt.put("accion", "listarTabla");
		joArt.put("jsonParametros", joParametros);
		System.out.println("lpq - joArticulo: " + joArt.toString());

		try {
			slWSPos = new PosWSServiceLocatorSinc();
			posWS = slWSPos.getPosWSPort();
				
			// The reply is printed to System.err here; any failure gets a mensaje specific to this
			// listing and codigoDB 5.
			joResultado=(JSONObject) new JSONParser().parse(posWS.WSPos("general", joArt.toString()));
			System.err.println("lpq - jsonResultado: " + joResultado.toString());
		} catch (Exception e) {
			System.out.println("Error en conexion a WebService articulo_sap");
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en WebService listando articulo_sap condicion");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		
		// jsonResultado holds one map per row; an empty array still yields resultado true with an
		// empty jaResultado.
		if ((Boolean)joResultado.get("resultado")) {
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray) joResultado.get("jsonResultado");
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			while (joIterator.hasNext()) {
				joFila = joIterator.next();
				joArt = new JSONObject();
				
				// Each row is rebuilt with camelCase keys and numeric columns parsed to Integer; a
				// single non-numeric value aborts the whole listing with NumberFormatException.
				joArt.put("id", Integer.parseInt((String)joFila.get("id")));
				joArt.put("nombre", (String)joFila.get("nombre"));
				joArt.put("nombreLargo", (String)joFila.get("nombre_largo"));
				joArt.put("idCategoria", Integer.parseInt((String)joFila.get("id_categoria")));
				joArt.put("idPresentacion", Integer.parseInt((String)joFila.get("id_presentacion")));
				joArt.put("idBaseIva", Integer.parseInt((String)joFila.get("id_base_iva")));
				joArt.put("codigo", (String)joFila.get("codigo"));
				joArt.put("codigoProveedor", (String)joFila.get("codigo_proveedor"));
				joArt.put("estado", (String) joFila.get("estado"));
				
				jaArt.add(joArt);
			}
			joRespuesta.put("resultado", true);
			joRespuesta.put("jaResultado", jaArt);
			return joRespuesta;
		} else {
			System.out.println("sin registros");
			joRespuesta.put("resultado", false);
			// The service's own mensaje and codigoDB are passed through; for example a mensaje of
			// Sin registros becomes Sin registros en listar articulo_sap.
			joRespuesta.put("mensaje", joResultado.get("mensaje") + " en listar articulo_sap");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));

			return joRespuesta;			
		}		
	}	
	
	/**
	 * Inserts the current fields as a new articulo_sap row through DataBase.grabarGeneral, id
	 * included as the caller set it. The request also carries a lookup on codigo_articulo_sap by
	 * codigo; how that lookup affects the insert is decided inside grabarGeneral.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject grabarArticulo() {
		JSONObject joArticulo = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joArt = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		PosWSServiceLocatorSinc slWSPos = null;
		PosWSSinc posWS = null;	
		
		// Every value is sent as a string with a tipo tag; an unset id is therefore written as
		// "0".
		joCampo.put("campo", "id");
		joCampo.put("valor", Integer.toString(getId()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();		
		joCampo.put("campo", "nombre");
		joCampo.put("valor", getNombre());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();		
		joCampo.put("campo", "nombre_largo");
		joCampo.put("valor", getNombreLargo());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "id_categoria");
		joCampo.put("valor", Integer.toString(getIdCategoria()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "id_presentacion");
		joCampo.put("valor", Integer.toString(getIdPresentacion()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "id_base_iva");
		joCampo.put("valor", Integer.toString(getIdBaseIva()));		
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "codigo");
		joCampo.put("valor", getCodigo());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo = new JSONObject();

		joCampo.put("campo", "codigo_proveedor");
		joCampo.put("valor", getCodigoProveedor());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		// El estado siempre se graba como activo
		joCampo.put("campo", "estado");		
		joCampo.put("valor", "activo");
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);

		joArt.put("tabla", "articulo_sap");
		joArt.put("camposAccion", jaCamposAccion);
		// Only resultado, mensaje and codigoDB are read from the reply, so the instance id stays
		// as the caller set it.
		joArt.put("retornaId", false);
		
		joConsulta = new JSONObject();
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
		
		joCondicion.put("campo", "codigo");
        joCondicion.put("valor", getCodigo());
        joCondicion.put("tipo", "string");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
		
		// This lookup targets the codigo_articulo_sap table, not articulo_sap, with one equality
		// condition on codigo.
		joConsulta.put("tabla", "codigo_articulo_sap");
		joConsulta.put("condiciones", jaCondiciones);
		jaConsulta.add(joConsulta);
		
		jaAcciones.add(joArt);
		
		// Here jsonConsulta and jsonPrincipal are both one-entry arrays; actualizarArticulo sends
		// jsonPrincipal as a plain map instead, so each shape goes with its own DataBase method.
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);
		
		// The accion wrapper is built but never sent; grabarGeneral receives joParametros only.
		joArticulo.put("accion", "grabar");
		joArticulo.put("jsonParametros", joParametros);
		
		try {
			licenciaHost = new LicenciaHostSinc();
			JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
			dataBase = new DataBase((String) joLH.get("tipoBD"), (String) joLH.get("nombreBD"), (String) joLH.get("usuarioBD"),
					(String) joLH.get("passwordBD"), (String) joLH.get("hostBD"), (Integer) joLH.get("puertoBD"));
			
			joResultado = dataBase.grabarGeneral(joParametros,true);
			System.out.println("lpq - joResultado update: " +joResultado.toString());
		} catch(Exception e) {
			// The failure goes to the sync log with its exception, and the caller receives
			// codigoDB 5.
			logImportacion.escribirLog("importacionPos","Error en la conexion a Base de Datos",e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error conectando a Base datos en grabar articulo_sap");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		
		if ((Boolean)joResultado.get("resultado")){
			joRespuesta.put("resultado", true);
		}else{
			joRespuesta.put("resultado", false);
			// On a database-reported failure the table name is appended to its mensaje and its
			// codigoDB is passed through.
			joRespuesta.put("mensaje", joResultado.get("mensaje") + " articulo_sap");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		return joRespuesta;
	}
	
	/**
	 * Updates the row whose id equals the current id with all other fields, so id must be set
	 * first, for example by consultarArticuloXCodigo. Unlike grabarArticulo, id is not among the
	 * written columns.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject actualizarArticulo() {
		JSONObject joArticulo = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joArt = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		joCampo.put("campo", "nombre");
		joCampo.put("valor", getNombre());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "nombre_largo");
		joCampo.put("valor", getNombreLargo());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "id_categoria");
		joCampo.put("valor", Integer.toString(getIdCategoria()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "id_presentacion");
		joCampo.put("valor", Integer.toString(getIdPresentacion()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "id_base_iva");
		joCampo.put("valor", Integer.toString(getIdBaseIva()));		
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "codigo");
		joCampo.put("valor", getCodigo());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "codigo_proveedor");
		joCampo.put("valor", getCodigoProveedor());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		// El estado siempre se graba como activo
		joCampo.put("campo", "estado");		
		joCampo.put("valor", "activo");
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);

		// This condition alone selects the row; with id left at zero the update targets id 0.
		joCondicion.put("campo", "id");
		joCondicion.put("valor", Integer.toString(getId()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        
		joArt.put("tabla", "articulo_sap");
		joArt.put("camposAccion", jaCamposAccion);
		joArt.put("condiciones", jaCondiciones);
		
		// jsonConsulta holds one empty map here rather than the codigo lookup built by
		// grabarArticulo.
		jaConsulta.add(joConsulta);
		
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", joArt);
				
		joArticulo.put("accion", "actualizar");
		joArticulo.put("jsonParametros", joParametros);
	    
		// Unlike the other database-backed methods, this logs the full wrapper, although
		// actualizarGeneral receives only joParametros.
		System.out.println("lpq - joArticulo actualizar: " + joArticulo.toString());

		
		try {
			licenciaHost = new LicenciaHostSinc();
			JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
			dataBase = new DataBase((String) joLH.get("tipoBD"), (String) joLH.get("nombreBD"), (String) joLH.get("usuarioBD"),
					(String) joLH.get("passwordBD"), (String) joLH.get("hostBD"), (Integer) joLH.get("puertoBD"));
			
			joResultado = dataBase.actualizarGeneral(joParametros,true);
			System.out.println("lpq - joResultado update: " +joResultado.toString());
		} catch(Exception e) {
			logImportacion.escribirLog("importacionPos","Error en la conexion a Base de Datos",e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error conectando a WebService en actualizar articulo_sap");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		
		if ((Boolean)joResultado.get("resultado")){
			joRespuesta.put("resultado", true);
		}else{
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", joResultado.get("mensaje") + "  articulo_sap");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		return joRespuesta;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * The validated string setters pass values through Validacion.validarString before storing;
	 * estado uses the flag true, nombre, nombreLargo and codigo use false.
	 */
	public void setNombre(String nombre) {
		this.nombre = Validacion.validarString(nombre,false);
	}

	public void setNombreLargo(String nombreLargo) {
		this.nombreLargo = Validacion.validarString(nombreLargo,false);
	}

	public void setIdCategoria(int idCategoria) {
		this.idCategoria = idCategoria;
	}

	public void setIdPresentacion(int idPresentacion) {
		this.idPresentacion = idPresentacion;
	}

	public void setCodigo(String codigo) {
		this.codigo = Validacion.validarString(codigo,false);
	}

	public void setEstado(String estado) {
		this.estado = Validacion.validarString(estado,true);
	}	
		
	public int getId() {
		return id;
	}

	public String getNombre() {
		return nombre;
	}

	public String getNombreLargo() {
		return nombreLargo;
	}

	public int getIdCategoria() {
		return idCategoria;
	}

	public int getIdPresentacion() {
		return idPresentacion;
	}

	public int getIdBaseIva() {
		return idBaseIva;
	}

	public void setIdBaseIva(int idBaseIva) {
		this.idBaseIva = idBaseIva;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getEstado() {
		return estado;
	}

	public String getCodigoProveedor() {
		return codigoProveedor;
	}

	/**
	 * Stores the value as given, without the Validacion call the other string setters use.
	 */
	public void setCodigoProveedor(String codigoProveedor) {
		this.codigoProveedor = codigoProveedor;
	}

	/**
	 * Lists rows from the local database, using this instance as a filter: an id or category above
	 * zero and each non-empty string field adds one condition, all sent together. In its reply
	 * resultado is the string "true" or "false", not a Boolean.
	 */
	public JSONObject listarJOArticulo(){
		JSONObject joParametros= new JSONObject();
		JSONObject joCondicion= new JSONObject();
		JSONObject joArt= new JSONObject();
		JSONObject joResultado= new JSONObject();
		JSONObject joCampo= new JSONObject();
		JSONObject joFuente= new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaArt = new JSONArray();

		// The column list names the same columns as listarArticuloCondicion, again sharing one
		// empty fuente map.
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
		joCampo.put("campo", "nombre_largo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo); 
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_categoria");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo); 
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_presentacion");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo); 
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_base_iva");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo); 
		
		joCampo = new JSONObject();
		joCampo.put("campo", "codigo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo); 
		
		joCampo = new JSONObject();
		joCampo.put("campo", "codigo_proveedor");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo); 
		
		//condiciones
		if(this.getId()>0){
		// Zero means no id filter, so a fresh instance with every field at its default lists all
		// rows.
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id");
		joCondicion.put("valor", Integer.toString(this.getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		}
		
		// Category filters only when above zero; idPresentacion and idBaseIva never become
		// conditions.
		if(this.getIdCategoria()>0){
		joCondicion= new JSONObject();
		joCondicion.put("campo", "id_categoria");
		joCondicion.put("valor", Integer.toString(this.getIdCategoria()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);	
		}
		
		// nombre and nombre_largo use like, the other strings use equality. Example: idCategoria 3
		// and nombre pan, the rest default, gives two conditions: id_categoria = "3" and nombre
		// like "pan", with no wildcards added here.
		if(this.getNombre().length()>0){
		joCondicion= new JSONObject();
		joCondicion.put("campo", "nombre");
		joCondicion.put("valor", this.getNombre());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "like");
		jaCondiciones.add(joCondicion);	
		}
		
		if(this.getNombreLargo().length()>0){
		joCondicion= new JSONObject();
		joCondicion.put("campo", "nombre_largo");
		joCondicion.put("valor", this.getNombreLargo());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "like");
		jaCondiciones.add(joCondicion);	
		}
		
		if(this.getCodigo().length()>0){
		joCondicion= new JSONObject();
		joCondicion.put("campo", "codigo");
		joCondicion.put("valor", this.getCodigo());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);	
		}
		
		if(this.getCodigoProveedor().length()>0){
			joCondicion= new JSONObject();
			joCondicion.put("campo", "codigo_proveedor");
			joCondicion.put("valor", this.getCodigoProveedor());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);	
			}
		
		if(this.getEstado().length()>0){
		joCondicion= new JSONObject();
		joCondicion.put("campo", "estado");
		joCondicion.put("valor", this.getEstado());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);	
		}
		
		joParametros.put("tabla", "articulo_sap");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "nombre");
		joParametros.put("orden", "");
		// Limits go as the strings "0" under limiteInicio and limiteFin, whereas
		// listarArticuloCondicion sends Long zeros under limiteInicio and cantidadRegistros.
		joParametros.put("limiteInicio", "0");
		joParametros.put("limiteFin", "0");
	
		joArt.put("accion", "listarTabla");
		joArt.put("jsonParametros", joParametros);
		System.out.println("lpq - joArticulo: "+joArt.toString());
		
		try {
			// Uses a local DataBase from the no-argument constructor, not the license-host
			// settings or the dataBase field, and passes joParametros to listarTabla rather than
			// the accion wrapper.
			DataBase dataBase = new DataBase();
			joResultado = dataBase.listarTabla(joParametros);
			System.out.println("lpq - joRespuesta listarJOArticulo: "+joResultado.toString());
		} catch (Exception e) {
	    	e.printStackTrace();
			// Errors set resultado to the string "false" along with codigoDB 5.
			joRespuesta.put("resultado", "false");
			joRespuesta.put("mensaje", "Error conectando a Base de Datos en listar articulo_sap");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}		
		// Comparing through toString accepts resultado as either a Boolean or a String; a reply
		// without the key throws NullPointerException here.
		if (joResultado.get("resultado").toString().equals("true")) {
			//si retornó	
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray) joResultado.get("jsonResultado");
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			while (joIterator.hasNext()) {
				JSONObject joFila = joIterator.next();
				
				joArt = new JSONObject();
				joArt.put("id", Integer.parseInt((String) joFila.get("id")));
				joArt.put("nombre", (String) joFila.get("nombre"));
				// The long name is stored under nombre_largo here, whereas listarArticuloCondicion
				// uses nombreLargo; the other keys are the same camelCase ones.
				joArt.put("nombre_largo", (String) joFila.get("nombre_largo"));
				joArt.put("idCategoria", Integer.parseInt((String) joFila.get("id_categoria")));
				joArt.put("idPresentacion", Integer.parseInt((String) joFila.get("id_presentacion")));
				joArt.put("idBaseIva", Integer.parseInt((String) joFila.get("id_base_iva")));
				joArt.put("codigo", (String) joFila.get("codigo"));
				joArt.put("codigoProveedor", (String) joFila.get("codigo_proveedor"));
				joArt.put("estado", (String) joFila.get("estado"));
				jaArt.add(joArt);
			}
			// The reply map is replaced before filling, so on success it holds only resultado and
			// jaResultado.
			joRespuesta= new JSONObject();
			joRespuesta.put("resultado", "true");
			joRespuesta.put("jaResultado", jaArt);
		} else {
			//no encontró registro
			System.out.println("sin registros");
			//armar la respuesta con el fracaso de la operacion
			joRespuesta.put("resultado", "false");
			// No codigoDB is set on this path, unlike the single-row lookups.
			joRespuesta.put("mensaje", "Sin registros");
		}
		return joRespuesta;
	}
}
