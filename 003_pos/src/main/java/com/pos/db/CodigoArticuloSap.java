/*
 * Loads, lists, deletes and saves rows of the codigo_articulo_sap table, one row per instance, by
 * building JSON request descriptors with a table name, fields and conditions. The caller must set
 * the key fields with the setters first. consultarCodigoArticulo and buscarIdArticulo look up by
 * codigo and write what they find back into the fields. listarCodigoArticulo and
 * eliminarCodigoArticulo work on every row with the current idArticulo, and grabarCodigoArticulo
 * sends all five fields. Lookups by id and listing go through the PosWSSinc web service under
 * "general", while the other operations call DataBase directly; every method except
 * buscarIdArticulo answers with a JSONObject holding "resultado" and, on failure, "mensaje" and
 * often "codigoDB".
 */
package com.pos.db;

import com.pos.Pos.PosWSServiceLocatorSinc;
import com.pos.Pos.PosWSSinc;
import com.pos.util.LicenciaHostSinc;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class CodigoArticuloSap {
	/**
	 * Row values, sent as they stand in each request and overwritten by the lookup methods.
	 */
	private String codigo;
	private int idArticulo;
	private int posicion;
	private String descripcion;
	private String estado;
	
	/**
	 * Replaced on each call to eliminarCodigoArticulo and grabarCodigoArticulo;
	 * consultarCodigoArticulo uses its own local DataBase and leaves this field alone.
	 */
	DataBase dataBase;
	LicenciaHostSinc licenciaHost;
	
	/**
	 * Strings start empty and ints at zero, so a query run before setCodigo sends codigo "" rather
	 * than null, and the id-keyed methods send "0".
	 */
	public CodigoArticuloSap(){
		codigo = "";
		idArticulo = 0;
		posicion = 0;
		descripcion = "";
		estado = "";
	}
	
	/**
	 * Builds one equality condition on the current codigo and asks for the other four columns.
	 * Only joParametros reaches DataBase.consultar; the wrapper with accion "consultar" is just
	 * printed. On success the four fields are filled from "salidaConsulta" and the answer is
	 * {resultado: true}; otherwise it carries resultado false and a not-found message.
	 */
	public JSONObject consultarCodigoArticulo() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joCodigoArticulo = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();

		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		// Se especifica la lista de campos
		jaCampos.add("id_articulo");
		jaCampos.add("posicion");
		jaCampos.add("descripcion");
		jaCampos.add("estado");

		// Se especifica la condición
		joCondicion.put("campo", "codigo");
		joCondicion.put("valor", codigo);
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		// consulta los datos de un código de artículo específico
		joParametros.put("tabla", "codigo_articulo_sap");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
				
		joCodigoArticulo.put("accion", "consultar");
		joCodigoArticulo.put("jsonParametros", joParametros);
		
		System.out.println("jsonCodigoArticulo: " + joCodigoArticulo.toString());

		// Se envía la consulta
		try {
			// A local variable, separate from the dataBase field, built with the no-argument
			// constructor rather than from license data.
			DataBase dataBase = new DataBase();
			joResultado = dataBase.consultar(joParametros, true);
			System.out.println("lpq - joRespuesta consultarCodigoArticulo: " + joResultado.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// se asignan los valores al código de artículo
		String resultado = String.valueOf(joResultado.get("resultado"));
		if (resultado.equals("true")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			// The result must hold id_articulo and posicion as strings, because they are cast to
			// String before Integer.parseInt.
			setIdArticulo(Integer.parseInt((String)joSalidaConsulta.get("id_articulo")));
			setPosicion(Integer.parseInt((String)joSalidaConsulta.get("posicion")));
			setDescripcion((String) joSalidaConsulta.get("descripcion"));
			setEstado((String) joSalidaConsulta.get("estado"));			
			joRespuesta.put("resultado", true);
		} else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Código artículo inexistente");
		}

		return joRespuesta;

	}
	
	/**
	 * Resolves the article id for the current codigo through the web service, adding a second
	 * condition estado = "activo". It returns 0 on a connection or parse failure and also when the
	 * reply's resultado is false, so 0 means both "not found" and "error". On success the id is
	 * also stored in idArticulo.
	 */
	public int buscarIdArticulo(){
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joCodigoArticulo = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		PosWSServiceLocatorSinc slWSPos = null;
		PosWSSinc posWS = null;
		
		jaCampos.add("id_articulo");
		
		joCondicion.put("campo", "codigo");
		joCondicion.put("valor", codigo);
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "estado");
		joCondicion.put("valor", "activo");
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "codigo_articulo_sap");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joCodigoArticulo.put("accion", "consultar");
		joCodigoArticulo.put("jsonParametros",joParametros);
		
		System.out.println("jsonCodigoArticulo: " + joCodigoArticulo.toString());

		try {
			slWSPos = new PosWSServiceLocatorSinc();
			posWS = slWSPos.getPosWSPort();
			// The service answers with a JSON string; a malformed reply makes parse throw, which
			// lands in the catch below and returns 0.
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joCodigoArticulo.toString()));
			System.out.println("joResultado: " + joResultado.toString());
		}catch(Exception e){
			System.out.println("Error en la conexion a WebService");
			e.printStackTrace();
			return 0;
		}
		
		// The reply's resultado must be a JSON boolean here, unlike the string check in
		// consultarCodigoArticulo.
		if((Boolean)joResultado.get("resultado")){
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			setIdArticulo(Integer.parseInt((String)joSalidaConsulta.get("id_articulo")));
			return getIdArticulo();
		}
		
		return 0;
	}
	
	/**
	 * Lists every code row whose id_articulo equals the current idArticulo, ordered by posicion,
	 * through the web service action "listarTabla". Each returned row is renamed to camelCase keys
	 * with numeric columns parsed, and the rows are collected into "jaResultado". A connection
	 * failure answers with codigoDB "5"; a false reply copies the service's mensaje and codigoDB.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject listarCodigoArticulo(){
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joCA = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joFila = null;
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCA = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
				
		
		PosWSServiceLocatorSinc slWSPos = null;
		PosWSSinc posWS = null;
		
		joCampo.put("campo", "codigo");
		joCampo.put("tipo", "string");
		// All five field descriptors share the same empty joFuente instance.
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_articulo");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "posicion");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "descripcion");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		//campos,condiciones,groupBy,orderBy,orden,limiteInicio,cantidadRegistros
		
		joCondicion.put("campo", "id_articulo");
		// The id travels as its decimal string, for example 42 becomes "42", while "tipo" marks it
		// as int.
		joCondicion.put("valor", Integer.toString(getIdArticulo()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "codigo_articulo_sap");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "posicion");
		joParametros.put("orden", "");
		// Both limits go as Long zero, alongside empty groupBy and orden.
		joParametros.put("limiteInicio", Long.valueOf(0));
		joParametros.put("cantidadRegistros", Long.valueOf(0));
		
		joCA.put("accion", "listarTabla");
		joCA.put("jsonParametros",joParametros);
		
		System.out.println("lpq - joCodigoArticulo: " + joCA.toString());
		
		//conexion a WS
		try {
			slWSPos = new PosWSServiceLocatorSinc();
			posWS = slWSPos.getPosWSPort();
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joCA.toString()));
			System.out.println("lpq - jsonResultado: " + joResultado.toString());
		}catch(Exception e){
			System.out.println("Error en conexion a WebService articulo");
			e.printStackTrace();
			joRespuesta.put("resultado",Boolean.valueOf(false));
			joRespuesta.put("mensaje", "Error en conexion a WebService en listar codigo_articulo_sap");
			joRespuesta.put("codigoDB","5");
			return joRespuesta;
		}
		
		if((Boolean)joResultado.get("resultado")){
			JSONArray jaResultado = new JSONArray();
			// Rows come back as objects whose values are strings, so the numeric ones are parsed
			// below.
			jaResultado = (JSONArray)joResultado.get("jsonResultado");
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			
			while (joIterator.hasNext()) {
				joFila = joIterator.next();
				joCA = new JSONObject();
				
				//codigo,idArticulo,posicion,descripcion,estado
				joCA.put("codigo", (String)joFila.get("codigo") );
				// The key changes from id_articulo to idArticulo, and posicion becomes an Integer;
				// a non-numeric value here throws NumberFormatException out of the method.
				joCA.put("idArticulo",  Integer.parseInt((String)joFila.get("id_articulo")) );
				joCA.put("posicion", Integer.parseInt((String)joFila.get("posicion")) );
				joCA.put("descripcion", (String)joFila.get("descripcion") );
				joCA.put("estado", (String)joFila.get("estado") );
				
				jaCA.add(joCA);
			}
			
			joRespuesta.put("resultado",Boolean.valueOf(true));
			joRespuesta.put("jaResultado", jaCA);
		}else{
			System.out.println("sin registros");
			joRespuesta.put("resultado",Boolean.valueOf(false));
			// The service message gets the table name appended, so a reply mensaje X becomes "X
			// codigo_articulo_sap".
			joRespuesta.put("mensaje", joResultado.get("mensaje")+" codigo_articulo_sap");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		
		return joRespuesta;
	}
	
	/**
	 * Deletes every row whose id_articulo equals the current idArticulo, that is all SAP codes of
	 * one article rather than a single codigo. Only joParametros goes to
	 * DataBase.eliminarRegistro; joCodArt is just printed.
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	public JSONObject eliminarCodigoArticulo(){
		JSONObject joCondicion = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joCodArt = new JSONObject();
		
		JSONArray jaCondiciones = new JSONArray();
		
		PosWSServiceLocatorSinc slWSPos = null;
		PosWSSinc posWS = null;
		
		joCondicion.put("campo", "id_articulo");
		joCondicion.put("valor", Integer.toString(getIdArticulo()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "codigo_articulo_sap");
		joParametros.put("condiciones", jaCondiciones);
		
		joCodArt.put("accion", "eliminar");
		joCodArt.put("jsonParametros", joParametros);
		
		System.out.println("lpq - JsonEliminar CodigoArticulo: " + joCodArt.toString());
		
		//se procede a conectar a BD y eliminar los CodigoArticuloSap del articulo
		try {
			// Connection settings come from the license on each call. Any exception, including a
			// failed cast such as puertoBD not being an Integer, yields resultado false with
			// codigoDB "5".
			licenciaHost = new LicenciaHostSinc();
			JSONObject joLH = this.licenciaHost.obtenerLicenciaSinc();
			dataBase = new DataBase((String)joLH.get("tipoBD"), (String)joLH.get("nombreBD"), (String)joLH.get("usuarioBD"), (String)joLH.get("passwordBD"), (String)joLH.get("hostBD"), (Integer)joLH.get("puertoBD"));
			joResultado = dataBase.eliminarRegistro(joParametros, true);
		}catch(Exception e){
			joRespuesta.put("resultado",Boolean.valueOf(false));
			joRespuesta.put("mensaje", "Error en conexion a Base de datos eliminando codigo_articulo_sap");
			joRespuesta.put("codigoDB","5");
			return joRespuesta;
		}
		
		// On failure the DataBase message is suffixed with the table name, and its codigoDB is
		// passed through unchanged.
		if((Boolean)joResultado.get("resultado")){
			joRespuesta.put("resultado",Boolean.valueOf(true));
		}else{
			joRespuesta.put("resultado",Boolean.valueOf(false));
			joRespuesta.put("mensaje",joResultado.get("mensaje")+ " codigo_articulo_sap");
			joRespuesta.put("codigoDB",joResultado.get("codigoDB"));
		}
		
		return joRespuesta;
	}
	
	/**
	 * Saves the current row through DataBase.grabarGeneral. jsonPrincipal holds one action with
	 * all five fields and retornaId false, and jsonConsulta holds a matching entry that identifies
	 * the row by codigo. How the two lists are applied is left to grabarGeneral.
	 */
	@SuppressWarnings({ "unchecked", "unused" })
	public JSONObject grabarCodigoArticulo(){
		JSONObject joCodArt = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joCA = new JSONObject();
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
				
		joCampo.put("campo", "codigo");
		joCampo.put("valor", getCodigo());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_articulo");
		// Numeric fields are sent as decimal strings tagged "int", as in the other requests.
		joCampo.put("valor", Integer.toString(getIdArticulo()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "posicion");
		joCampo.put("valor", Integer.toString(getPosicion()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "descripcion");
		joCampo.put("valor", getDescripcion());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("valor", getEstado());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCA.put("tabla", "codigo_articulo_sap");
		joCA.put("camposAccion",jaCamposAccion);
		joCA.put("retornaId", Boolean.valueOf(false));
		
		joCondicion.put("campo", "codigo");
		joCondicion.put("valor", getCodigo());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joConsulta.put("tabla", "codigo_articulo_sap");
		joConsulta.put("condiciones",jaCondiciones);
		jaConsulta.add(joConsulta);
		
		jaAcciones.add(joCA);
		
		// Both entries are wrapped in arrays even though this method sends just one of each.
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);
		
		joCodArt.put("accion", "grabar");
		joCodArt.put("jsonParametros", joParametros);
		
		//se procede a conectar a BD y grabar el CodigoArticuloSap
		try {
			// Same connection setup and error answer as eliminarCodigoArticulo: any exception
			// returns resultado false with codigoDB "5".
			licenciaHost = new LicenciaHostSinc();
			JSONObject joLH = this.licenciaHost.obtenerLicenciaSinc();
			dataBase = new DataBase((String)joLH.get("tipoBD"), (String)joLH.get("nombreBD"), (String)joLH.get("usuarioBD"), (String)joLH.get("passwordBD"), (String)joLH.get("hostBD"), (Integer)joLH.get("puertoBD"));
			joResultado = dataBase.grabarGeneral(joParametros, true);
		}catch(Exception e){
			joRespuesta.put("resultado",Boolean.valueOf(false));
			joRespuesta.put("mensaje", "Error conectando a Base de datos en grabar codigo_articulo_sap");
			joRespuesta.put("codigoDB","5");
			return joRespuesta;
		}
		
		if((Boolean)joResultado.get("resultado")){
			joRespuesta.put("resultado",Boolean.valueOf(true));
		}else{
			joRespuesta.put("resultado",Boolean.valueOf(false));
			joRespuesta.put("mensaje", joResultado.get("mensaje")+"  codigo_articulo_sap");
			joRespuesta.put("codigoDB",joResultado.get("codigoDB"));
		}
		
		return joRespuesta;
	}
	
	// Metodos Set
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	/**
	 * Also written by consultarCodigoArticulo and buscarIdArticulo. listarCodigoArticulo and
	 * eliminarCodigoArticulo read it, so set it or run a lookup before calling them.
	 */
	public void setIdArticulo(int idArticulo) {
		this.idArticulo = idArticulo;
	}
	public void setPosicion(int posicion) {
		this.posicion = posicion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public void setEstado(String estado) {
		this.estado = estado;
	}
	
	//Metodos Get
	public String getCodigo() {
		return codigo;
	}
	public int getIdArticulo() {
		return idArticulo;
	}
	public int getPosicion() {
		return posicion;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public String getEstado() {
		return estado;
	}
	
}
