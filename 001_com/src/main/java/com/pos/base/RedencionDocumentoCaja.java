/*
 * Reads and writes rows of the redencion_documento_caja table for one redemption record at a time,
 * using the object's fields both as the search key and as the place where a found row is stored.
 * Each operation builds a JSON request from the current field values: a table name, a list of
 * columns and a list of conditions. It then reads the cash-register license through LicenciaCaja
 * to choose the route. When conexionCaja is "BD", the request goes straight to a new DataBase
 * connection. Otherwise it is wrapped with an accion name, sent as text to the PosWS "general"
 * service, and the reply is parsed. Callers must set the key fields before calling a method,
 * because nothing here checks them.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Holds one redemption row in memory. The two consultar methods overwrite the fields from the
 * stored row. The write methods send the current field values.
 */
public class RedencionDocumentoCaja {

	/**
	 * Cash-register id of the redemption. It is a condition in every query and write, except in
	 * listarRedencionDocumentoCaja, where it filters only when it is positive.
	 */
	private int idCajaRedencion = 0;
	/**
	 * Redemption number within a cash register. Together with idCajaRedencion it is the lookup key
	 * of consultarRedencionDocumentoCaja. consultarXItemRedencionDocumentoCaja reloads it from the
	 * row.
	 */
	private long numeroRedencion = 0;
	private int idAlmacen = 0;
	private String origenDocumentoCaja = "";
	private int numeroDocumentoCaja = 0;
	/**
	 * Neither consultar method loads this from a row. It is only inserted and used as a delete
	 * condition, so callers set it through the setter.
	 */
	private int idPuntoDocumentoRedencion = 0;
	private long numeroDocumentoRedencion = 0;
	/**
	 * Item number of the invoice payment line. It identifies a single row together with
	 * idCajaRedencion and numeroDocumentoRedencion.
	 */
	private int itemMedioPagoFactura = 0;
	/**
	 * A stored id_cajero that is empty or not numeric is loaded as 0 by the consultar methods.
	 */
	private int idCajero = 0;
	private String fecha = "";
	/**
	 * Sent as Double.toString text with type "double", and parsed back with Double.parseDouble.
	 */
	private double valor = 0;
	/**
	 * The only column that actualizarEstadoRedencionDocumentoCaja writes.
	 */
	private String estado = "";
	/**
	 * Read back by queries but not among the columns that adicionarRedencionDocumentoCaja inserts.
	 */
	private String fechaExportacion = "";
	
	/**
	 * Replaced by a new LicenciaCaja on every call. Its obtenerLicenciaCaja result supplies
	 * conexionCaja plus the tipoBD, nombreBD, usuarioBD, passwordBD, hostBD and puertoBD
	 * connection settings.
	 */
	LicenciaCaja licenciaCaja;
	/**
	 * Loads the row matching idCajaRedencion and numeroRedencion into this object's fields. It
	 * returns a new object whose Boolean resultado is true only when a row came back. On a
	 * connection failure or an empty result, resultado is false and the fields keep their previous
	 * values.
	 */
	public JSONObject consultarRedencionDocumentoCaja (){
		
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joRedencionDocumentoCaja = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		// Each column name listed here is read back from salidaConsulta under the same key. Adding
		// a column needs a matching setter call below, and removing one makes its get return null.
		// The two key columns are left out because the caller already holds them.
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		//Campos
		jaCampos.add("id_almacen");
		jaCampos.add("origen_documento_caja");
		jaCampos.add("numero_documento_caja");
		jaCampos.add("numero_documento_redencion");
		jaCampos.add("item_medio_pago_factura");
		jaCampos.add("id_cajero");
		jaCampos.add("fecha");
		jaCampos.add("valor");
		jaCampos.add("estado");
		jaCampos.add("fecha_exportacion");
	
		// Condition values travel as text, with a declared tipo and operador. Both conditions go
		// into the same array and must all match.
		joCondicion.put("campo", "id_caja_redencion");
		joCondicion.put("valor", Integer.toString(this.getIdCajaRedencion()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero_redencion");
		joCondicion.put("valor", Long.toString(this.getNumeroRedencion()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
	
		// DataBase.consultar receives this object as it is. Only the web service path wraps it in
		// joRedencionDocumentoCaja with an accion name.
		joParametros.put("tabla", "redencion_documento_caja");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
	
		// The accion key tells the "general" web service operation which kind of request the
		// wrapped parameters describe.
		joRedencionDocumentoCaja.put("accion", "consultar");
		joRedencionDocumentoCaja.put("jsonParametros", joParametros);
	
		//Determinar si consulta base de datos o Web Services
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
	
		// The license must contain conexionCaja, since this call sits outside both try blocks. Any
		// value other than "BD" takes the web service route.
		if(joLC.get("conexionCaja").equals("BD")) {
	
			DataBase dataBase;
			try {
				// A connection is opened per call from the license values. The (int) cast unboxes
				// puertoBD, so the license must hold it as an Integer. Any other type throws
				// ClassCastException, which the catch below turns into a false result.
				dataBase = new DataBase(((String)joLC.get("tipoBD")), ((String)joLC.get("nombreBD")), ((String)joLC.get("usuarioBD")), ((String)joLC.get("passwordBD")), ((String)joLC.get("hostBD")), ((int)joLC.get("puertoBD")));
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("lpq - joRespuesta consultarRedencionDocumentoCaja: "+joResultado.toString());
			} catch (Exception e) {
				e.printStackTrace();
				
				//Retornar resultado false
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la conexion a Base de Datos");
				
				return joRespuesta;
			}

		}else {//WebServices
	
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				// The request is serialized with toString, and the reply text is parsed back into
				// a JSONObject. A reply that is not a JSON object fails the cast, which lands in
				// the catch.
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joRedencionDocumentoCaja.toString()));
				System.out.println("lpq - joResultado medio_pago"+joResultado.toString());
			}catch(Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();
	
				//Retornar resultado false
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la conexion a WebService");
				
				return joRespuesta;
			}
		}
		
		// String.valueOf makes a Boolean true and the string "true" compare the same way. A
		// missing resultado becomes "null" and is handled as no records.
		String resultado = String.valueOf(joResultado.get("resultado"));

		if(resultado.equals("true")) {//Hay registros
			
			// salidaConsulta is a single object whose values are strings. The numeric ones are
			// parsed here. A null or non-numeric value throws NumberFormatException out of the
			// method, and any setters that already ran keep their new values.
			joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");
			
			this.setIdAlmacen(Integer.parseInt((String) joSalidaConsulta.get("id_almacen")));
			this.setOrigenDocumentoCaja((String) joSalidaConsulta.get("origen_documento_caja"));
			this.setNumeroDocumentoCaja(Integer.parseInt((String) joSalidaConsulta.get("numero_documento_caja")));
			this.setNumeroDocumentoRedencion(Long.parseLong((String) joSalidaConsulta.get("numero_documento_redencion")));
			this.setItemMedioPagoFactura(Integer.parseInt((String) joSalidaConsulta.get("item_medio_pago_factura")));
			// id_cajero is the only column guarded against a missing or non-numeric value. Either
			// case falls back to 0 instead of aborting the load.
			try {
				this.setIdCajero(Integer.parseInt((String) joSalidaConsulta.get("id_cajero")));	
			}catch(Exception e) {
				this.setIdCajero(0);;
			}
			this.setFecha((String) joSalidaConsulta.get("fecha"));
			this.setValor(Double.parseDouble((String) joSalidaConsulta.get("valor")));
			this.setEstado((String) joSalidaConsulta.get("estado"));
			this.setFechaExportacion((String) joSalidaConsulta.get("fecha_exportacion"));
			
			joRespuesta.put("resultado", true);
			joRespuesta.put("mensaje", "Error en la conexion a WebService");
			
		}else {//Sin Registros
			// An empty lookup leaves every field as it was before the call.
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Sin registros");
		}
		
		return joRespuesta;
	}

	/**
	 * Loads the single row matching idCajaRedencion, numeroDocumentoRedencion and
	 * itemMedioPagoFactura. It also recovers numeroRedencion, so a caller that knows only the
	 * document and payment item can find the redemption number. The return shape matches
	 * consultarRedencionDocumentoCaja.
	 */
	public JSONObject consultarXItemRedencionDocumentoCaja (){
		
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joRedencionDocumentoCaja = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		//Campos
		jaCampos.add("id_caja_redencion");
		jaCampos.add("numero_redencion");
		jaCampos.add("id_almacen");
		jaCampos.add("origen_documento_caja");
		jaCampos.add("numero_documento_caja");
		jaCampos.add("numero_documento_redencion");
		jaCampos.add("item_medio_pago_factura");
		jaCampos.add("id_cajero");
		jaCampos.add("fecha");
		jaCampos.add("valor");
		jaCampos.add("estado");
		jaCampos.add("fecha_exportacion");
	
		joCondicion.put("campo", "id_caja_redencion");
		joCondicion.put("valor", Integer.toString(this.getIdCajaRedencion()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		// The document number is a long, so its condition is typed "long" and formatted with
		// Long.toString.
		joCondicion.put("campo", "numero_documento_redencion");
		joCondicion.put("valor", Long.toString(this.getNumeroDocumentoRedencion()));
		joCondicion.put("tipo", "long");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		// The payment item narrows the match to one line of the redemption document.
		joCondicion = new JSONObject();
		joCondicion.put("campo", "item_medio_pago_factura");
		joCondicion.put("valor", Integer.toString(this.getItemMedioPagoFactura()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "redencion_documento_caja");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
	
		joRedencionDocumentoCaja.put("accion", "consultar");
		joRedencionDocumentoCaja.put("jsonParametros", joParametros);
	
		//Determinar si consulta base de datos o Web Services
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
	
		if(joLC.get("conexionCaja").equals("BD")) {
	
			DataBase dataBase;
			try {
				// Same per-call connection as the other methods. A port that is not stored as an
				// Integer fails here and returns the database error response.
				dataBase = new DataBase(((String)joLC.get("tipoBD")), ((String)joLC.get("nombreBD")), ((String)joLC.get("usuarioBD")), ((String)joLC.get("passwordBD")), ((String)joLC.get("hostBD")), ((int)joLC.get("puertoBD")));
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("lpq - joRespuesta consultarXItemRedencionDocumentoCaja: "+joResultado.toString());
			} catch (Exception e) {
				e.printStackTrace();
				
				//Retornar resultado false
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la conexion a Base de Datos");
				
				return joRespuesta;
			}

		}else {//WebServices
	
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				// The web service gets the wrapped request with accion "consultar". The DataBase
				// route above receives only joParametros.
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joRedencionDocumentoCaja.toString()));
				System.out.println("lpq - joResultado medio_pago"+joResultado.toString());
			}catch(Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();
	
				//Retornar resultado false
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la conexion a WebService");
				
				return joRespuesta;
			}
		}
		
		// Accepts either a Boolean or a string "true" from the two routes.
		String resultado = String.valueOf(joResultado.get("resultado"));

		if(resultado.equals("true")) {//Hay registros
			
			joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");
			
			this.setOrigenDocumentoCaja((String) joSalidaConsulta.get("origen_documento_caja"));
			// numeroRedencion is stored as a long from here, and all numeric parses below throw on
			// null or non-numeric text.
			this.setNumeroRedencion(Long.parseLong((String) joSalidaConsulta.get("numero_redencion")));
			this.setIdAlmacen(Integer.parseInt((String) joSalidaConsulta.get("id_almacen")));
			this.setNumeroDocumentoCaja(Integer.parseInt((String) joSalidaConsulta.get("numero_documento_caja")));
			this.setNumeroDocumentoRedencion(Long.parseLong((String) joSalidaConsulta.get("numero_documento_redencion")));
			this.setItemMedioPagoFactura(Integer.parseInt((String) joSalidaConsulta.get("item_medio_pago_factura")));
			
			// As in the other lookup, a bad id_cajero value becomes 0 rather than failing the
			// whole load.
			try {
				this.setIdCajero(Integer.parseInt((String) joSalidaConsulta.get("id_cajero")));	
			}catch(Exception e) {
				this.setIdCajero(0);;
			}
			
			this.setFecha((String) joSalidaConsulta.get("fecha"));
			this.setValor(Double.parseDouble((String) joSalidaConsulta.get("valor")));
			this.setEstado((String) joSalidaConsulta.get("estado"));
			this.setFechaExportacion((String) joSalidaConsulta.get("fecha_exportacion"));
			
			joRespuesta.put("resultado", true);
			joRespuesta.put("mensaje", "Error en la conexion a WebService");
			
		}else {//Sin Registros
			// With no match, none of this object's fields are changed.
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Sin registros");
		}
		
		return joRespuesta;
	}
	
	/**
	 * Lists rows filtered by whichever of idCajaRedencion, numeroRedencion, idAlmacen and
	 * numeroDocumentoCaja are positive. It returns resultado as the string "true" with a
	 * jaResultado array of camelCase row objects, or the string "false" with a mensaje. This
	 * differs from the Boolean resultado the other methods return.
	 */
	public JSONObject listarRedencionDocumentoCaja(){
		JSONObject joParametros = new JSONObject();	
		JSONObject joCondicion = new JSONObject();
		JSONObject joRDC = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joCampo = new JSONObject();
		// One empty fuente object is shared by every column descriptor. The same instance is added
		// to each entry.
		JSONObject joFuente = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaRDC = new JSONArray();
		
		// listarTabla takes column descriptors with campo, tipo and fuente, unlike the plain
		// column names that consultar takes.
		joCampo = new JSONObject();
		joCampo.put("campo", "id_caja_redencion");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "numero_redencion");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_almacen");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "origen_documento_caja");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "numero_documento_caja");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_punto_documento_redencion");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "numero_documento_redencion");
		joCampo.put("tipo", "long");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "item_medio_pago_factura");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_cajero");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "fecha");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "valor");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "fecha_exportacion");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		// Each filter is added only for a value above zero, so 0 means no filter on that column.
		// For example, idCajaRedencion 3, numeroRedencion 0, idAlmacen 5 and numeroDocumentoCaja 0
		// produce two conditions. With all four at zero, the conditions array is empty.
		if(this.getIdCajaRedencion() > 0) {
			joCondicion = new JSONObject();
			joCondicion.put("campo", "id_caja_redencion");
			joCondicion.put("valor", Integer.toString(this.getIdCajaRedencion()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		
		if(this.getNumeroRedencion() > 0) {
			joCondicion = new JSONObject();
			joCondicion.put("campo", "numero_redencion");
			joCondicion.put("valor", Long.toString(this.getNumeroRedencion()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		
		if(this.getIdAlmacen() > 0) {
			joCondicion = new JSONObject();
			joCondicion.put("campo", "id_almacen");
			joCondicion.put("valor", Integer.toString(this.getIdAlmacen()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		
		if(this.getNumeroDocumentoCaja() > 0) {
			joCondicion = new JSONObject();
			joCondicion.put("campo", "numero_documento_caja");
			joCondicion.put("valor", Integer.toString(this.getNumeroDocumentoCaja()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		
		joParametros.put("tabla", "redencion_documento_caja");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		// Rows come back ordered by cash register and then by redemption number.
		joParametros.put("orderBy", "id_caja_redencion, numero_redencion");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", "0");
		joParametros.put("limiteFin", "0");
		
		// Web service requests for listings use accion "listarTabla" instead of "consultar".
		joRDC.put("accion", "listarTabla");
		joRDC.put("jsonParametros", joParametros);
		
		System.out.println("lpq - joRDC: "+joRDC.toString());
		
		//Determinar si consulta base de datos o Web Services
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
				
		if(joLC.get("conexionCaja").equals("BD")) {
					
			DataBase dataBase;
			try {
				dataBase = new DataBase(((String)joLC.get("tipoBD")), ((String)joLC.get("nombreBD")), ((String)joLC.get("usuarioBD")), ((String)joLC.get("passwordBD")), ((String)joLC.get("hostBD")), ((int)joLC.get("puertoBD")));
				// The DataBase route calls listarTabla directly with joParametros rather than
				// consultar.
				joResultado = dataBase.listarTabla(joParametros);
				System.out.println("lpq - joRespuesta listarRedencionDocumentoCaja: "+joResultado.toString());
			} catch (Exception e) {
				e.printStackTrace();
				// Failures here return the string "false", matching this method's string "true" on
				// success.
				joResultado.put("resultado", "false");
				joResultado.put("mensaje", "Error en la conexion a Base de Datos");
				return joResultado;
			}
		}else {//WebServices
			
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joRDC.toString()));
				System.out.println("lpq - jsonResultado: "+joResultado.toString());
			}catch(Exception ex) {
				System.out.println("Error en conexion a WebService articulo");
				ex.printStackTrace();
				joResultado.put("resultado", "false");
				joResultado.put("mensaje", "Error en la consulta");
				return joResultado;
			}
		}
			
		
		// A true reply is expected to carry jsonResultado as an array of row objects whose values
		// are all strings.
		if(joResultado.get("resultado").toString().equals("true")) {
			JSONArray jaResultado = new JSONArray();
			JSONObject joFila = new JSONObject();
			jaResultado = (JSONArray)joResultado.get("jsonResultado");
			
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			while (joIterator.hasNext()) {
				// Every numeric column is parsed without a fallback. A row with a missing or
				// non-numeric value, id_cajero included, throws and aborts the whole listing.
				joFila = joIterator.next();
				
				// joRDC is reused for each output row. The request object it held earlier is no
				// longer needed once the reply has arrived.
				joRDC = new JSONObject();
				
				joRDC.put("idCajaRedencion", Integer.parseInt((String)joFila.get("id_caja_redencion")));
				joRDC.put("numeroRedencion", Integer.parseInt((String)joFila.get("numero_redencion")));
				joRDC.put("idAlmacen", Integer.parseInt((String)joFila.get("id_almacen")));
				joRDC.put("origenDocumentoCaja", (String)joFila.get("origen_documento_caja"));
				joRDC.put("numeroDocumentoCaja", Integer.parseInt((String)joFila.get("numero_documento_caja")));
				joRDC.put("idPuntoDocumentoRedencion", Integer.parseInt((String)joFila.get("id_punto_documento_redencion")));
				joRDC.put("numeroDocumentoRedencion", Long.parseLong((String)joFila.get("numero_documento_redencion")));
				// The item_medio_pago_factura column is published under the key
				// idMedioPagoFactura.
				joRDC.put("idMedioPagoFactura", Integer.parseInt((String)joFila.get("item_medio_pago_factura")));
				joRDC.put("idCajero", Integer.parseInt((String)joFila.get("id_cajero")));
				joRDC.put("fecha", (String)joFila.get("fecha"));
				joRDC.put("valor", Double.parseDouble((String)joFila.get("valor")) );
				joRDC.put("estado", (String)joFila.get("estado"));
				joRDC.put("fechaExportacion", (String)joFila.get("fecha_exportacion"));
				jaRDC.add(joRDC);
			}
			// A fresh object is built so that the raw database rows are not returned alongside
			// jaResultado.
			joResultado = new JSONObject();
			joResultado.put("resultado", "true");
			joResultado.put("jaResultado", jaRDC);
			
			return joResultado;
		}else {
			System.out.println("sin registros");
			// The reply object is reused, so any other keys it carried stay in the returned
			// object.
			joResultado.put("resultado", "false");
			joResultado.put("mensaje", "Sin registros");
			return joResultado;
		}
	}

	
	/**
	 * Computes the next redemption number for idCajaRedencion as the stored maximum plus one, or 1
	 * when there is none. It returns the reply with resultado forced to true and the value under
	 * numero_redencion. resultado is false only on a connection failure. It does not set any
	 * field.
	 */
	public JSONObject calcularNumeroSiguienteRedencionDocumentoCaja() {
		JSONObject joParametros = new JSONObject();	
		JSONObject joCondicion = new JSONObject();
		JSONObject joRDC = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		long numeroSiguiente = 0;
		
		// An aggregate expression is passed as the column, and its alias ultimo_numero is the key
		// read back below.
		jaCampos.add("max(numero_redencion) as ultimo_numero");
		
		joCondicion.put("campo", "id_caja_redencion");
		joCondicion.put("valor", Integer.toString(this.getIdCajaRedencion()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "redencion_documento_caja");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joRDC.put("accion", "consultar");
		joRDC.put("jsonParametros", joParametros);
		
		
		//Determinar si consulta base de datos o Web Services
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
				
		if(joLC.get("conexionCaja").equals("BD")) {
					
			DataBase dataBase;
			try {
				dataBase = new DataBase(((String)joLC.get("tipoBD")), ((String)joLC.get("nombreBD")), ((String)joLC.get("usuarioBD")), ((String)joLC.get("passwordBD")), ((String)joLC.get("hostBD")), ((int)joLC.get("puertoBD")));
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("lpq - joRespuesta SiguienteNumeroRedencion: "+joResultado.toString());
			} catch (Exception e) {
				e.printStackTrace();
				joResultado.put("resultado", false);
				joResultado.put("mensaje", "Error en la conexion a Base de Datos");
				return joResultado;
			}
		}else {//WebServices
			
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
						
			try {
				slWSPos = new PosWSServiceLocator();
		        posWS = slWSPos.getPosWSPort();
		        joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joRDC.toString()));
				System.out.println("lpq - joResultado medio_pago"+joResultado.toString());
			}catch(Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();

				//Retornar resultado false
				joResultado.put("resultado", false);
				joResultado.put("mensaje", "Error insertando");
						
				return joResultado;
			}
			
		}
		
		// Example: a stored maximum of "41" gives 42. When no rows exist, SQL MAX yields null.
		// Integer.parseInt then throws NumberFormatException and the number becomes 1. A reply
		// that is not true also gives 1.
		if(joResultado.get("resultado").toString().equals("true")) {//Hay registros
			joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");

			// resultado is overwritten with a Boolean so callers see one type whatever the route
			// returned.
			joResultado.put("resultado", true);
			
			try {
				numeroSiguiente = Integer.parseInt((String) joSalidaConsulta.get("ultimo_numero"));
				numeroSiguiente = numeroSiguiente + 1;
			}catch(NumberFormatException e) {
				numeroSiguiente = 1;
			}
		}else {
			joResultado.put("resultado", true);
			numeroSiguiente = 1;
		}
		
		// numeroSiguiente is stored as a long. Callers read it from the returned object under
		// numero_redencion.
		joResultado.put("numero_redencion", numeroSiguiente);
		
		return joResultado;	
	}
	
	/**
	 * Inserts one row built from the current field values through the grabar action. It returns
	 * the route's reply with resultado normalized to a Boolean. All other reply keys are left in
	 * place.
	 */
	public JSONObject adicionarRedencionDocumentoCaja() {
		JSONObject joRedencionDocumentoCaja = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joRDC = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joResultado = new JSONObject();
		
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();
		
		
		// Insert entries carry campo, valor and tipo but no operador, since they are values to
		// write, not conditions.
		joCampo.put("campo", "id_caja_redencion");
		joCampo.put("valor", Integer.toString(this.getIdCajaRedencion()));
		joCampo.put("tipo", "int");	
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "numero_redencion");
		joCampo.put("valor", Long.toString(this.getNumeroRedencion()));
		joCampo.put("tipo", "int");	
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_almacen");
		joCampo.put("valor", Integer.toString(this.getIdAlmacen()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "origen_documento_caja");
		joCampo.put("valor", this.getOrigenDocumentoCaja());
		joCampo.put("tipo", "string");	
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "numero_documento_caja");
		joCampo.put("valor", Long.toString(this.getNumeroDocumentoCaja()));
		joCampo.put("tipo", "int");	
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_punto_documento_redencion");
		joCampo.put("valor", Integer.toString(this.getIdPuntoDocumentoRedencion()));
		joCampo.put("tipo", "int");	
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "numero_documento_redencion");
		joCampo.put("valor", Long.toString(this.getNumeroDocumentoRedencion()));
		joCampo.put("tipo", "long");	
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "item_medio_pago_factura");
		joCampo.put("valor", Integer.toString(this.getItemMedioPagoFactura()));
		joCampo.put("tipo", "int");	
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_cajero");
		joCampo.put("valor", Integer.toString(this.getIdCajero()));
		joCampo.put("tipo", "int");	
		jaCamposAccion.add(joCampo);

		// fecha is sent as the text the caller set, declared as a timestamp. Its format must be
		// one the storage side accepts.
		joCampo = new JSONObject();
		joCampo.put("campo", "fecha");
		joCampo.put("valor", this.getFecha());
		joCampo.put("tipo", "timestamp");	
		jaCamposAccion.add(joCampo);
		
		// Double.toString gives forms such as "1500.0" for 1500.
		joCampo = new JSONObject();
		joCampo.put("campo", "valor");
		joCampo.put("valor", Double.toString(this.getValor()));
		joCampo.put("tipo", "double");	
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("valor", this.getEstado());
		joCampo.put("tipo", "string");	
		jaCamposAccion.add(joCampo);
		
		// fechaExportacion is not among the inserted columns.
		joRDC.put("tabla", "redencion_documento_caja");
		joRDC.put("camposAccion", jaCamposAccion);
		joRDC.put("retornaId", true);	

		//AQUI VAN LOS INSERTS				
		jaConsulta.add(joConsulta);
		jaAcciones.add(joRDC);
		
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);
		
		joRedencionDocumentoCaja.put("accion", "grabar");		
		joRedencionDocumentoCaja.put("jsonParametros", joParametros);	
		
		//Determinar si consulta base de datos o Web Services
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
				
		if(joLC.get("conexionCaja").equals("BD")) {
					
			DataBase dataBase;
			try {
				dataBase = new DataBase(((String)joLC.get("tipoBD")), ((String)joLC.get("nombreBD")), ((String)joLC.get("usuarioBD")), ((String)joLC.get("passwordBD")), ((String)joLC.get("hostBD")), ((int)joLC.get("puertoBD")));
				// grabarGeneral receives joParametros without the accion wrapper, which only the
				// web service route uses.
				joResultado = dataBase.grabarGeneral(joParametros, true);
				System.out.println("lpq - joRespuesta adicionarRedencionDocumentoCaja: "+joResultado.toString());
			} catch (Exception e) {
				e.printStackTrace();
				joResultado.put("resultado", false);
				joResultado.put("mensaje", "Error en la conexion a Base de Datos");
				return joResultado;
			}
		}else {
			
			try {
				PosWSServiceLocator slWSPos = null;
				PosWS posWS = null;

				slWSPos = new PosWSServiceLocator();
                posWS = slWSPos.getPosWSPort();
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joRedencionDocumentoCaja.toString()));
				System.out.println("lpq - joResultado medio_pago"+joResultado.toString());
				
			}catch(Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();

				//Retornar resultado false
				joResultado.put("resultado", false);
				// Web service failures return the message "Error insertando". Database failures
				// return the connection message.
				joResultado.put("mensaje", "Error insertando");
						
				return joResultado;
			}
		}
		
		// Normalizes resultado: a Boolean true or the string "true" becomes true, and anything
		// else, including a missing key, becomes false.
		joResultado.put("resultado", String.valueOf(joResultado.get("resultado")).equals("true"));

		return joResultado;
	}
	
	/**
	 * Deletes rows matching idCajaRedencion, idPuntoDocumentoRedencion, numeroDocumentoRedencion
	 * and itemMedioPagoFactura. It returns a new object holding only a Boolean resultado, plus a
	 * mensaje on connection failure.
	 */
	public JSONObject eliminarRedencionDocumentoCaja (){
		
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joRedencionDocumentoCaja = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCondiciones = new JSONArray();
		
		//Consultar
		joResultado = consultarXItemRedencionDocumentoCaja();

		joCondicion.put("campo", "id_caja_redencion");
		joCondicion.put("valor", Integer.toString(this.getIdCajaRedencion()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
	
		joCondicion = new JSONObject();
		// Callers must set idPuntoDocumentoRedencion themselves, since neither consultar method
		// loads it. A value that does not match the stored row deletes nothing.
		joCondicion.put("campo", "id_punto_documento_redencion");
		joCondicion.put("valor", Integer.toString(this.getIdPuntoDocumentoRedencion()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
	
		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero_documento_redencion");
		joCondicion.put("valor", Long.toString(this.getNumeroDocumentoRedencion()));
		joCondicion.put("tipo", "long");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "item_medio_pago_factura");
		joCondicion.put("valor", Integer.toString(this.getItemMedioPagoFactura()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		// Delete requests list only the table and conditions, with no columns.
		joParametros.put("tabla", "redencion_documento_caja");
		joParametros.put("condiciones", jaCondiciones);
	
		joRedencionDocumentoCaja.put("accion", "eliminar");
		joRedencionDocumentoCaja.put("jsonParametros", joParametros);
	
		//Determinar si consulta base de datos o Web Services
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
	
		if(joLC.get("conexionCaja").equals("BD")) {
	
			DataBase dataBase;
			try {
				dataBase = new DataBase(((String)joLC.get("tipoBD")), ((String)joLC.get("nombreBD")), ((String)joLC.get("usuarioBD")), ((String)joLC.get("passwordBD")), ((String)joLC.get("hostBD")), ((int)joLC.get("puertoBD")));
				// eliminarRegistro receives joParametros directly. The web service route sends it
				// wrapped with accion "eliminar".
				joResultado = dataBase.eliminarRegistro(joParametros, true);
				System.out.println("lpq - joRespuesta eliminarRedencionDocumentoCaja: "+joResultado.toString());
			} catch (Exception e) {
				e.printStackTrace();
				
				//Retornar resultado false
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la conexion a Base de Datos");
				
				return joRespuesta;
			}

		}else {//WebServices
	
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			
			try {
			   	slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joRedencionDocumentoCaja.toString()));
				System.out.println("lpq - joResultado medio_pago"+joResultado.toString());
			}catch(Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();
	
				//Retornar resultado false
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la conexion a WebService");
				
				return joRespuesta;
			}
		}
		// Only the normalized resultado is returned. Any other keys in the delete reply are
		// dropped.
		joRespuesta.put("resultado", String.valueOf(joResultado.get("resultado")).equals("true"));
		return joRespuesta;
	}

	
	/**
	 * Writes this object's estado to the rows matching idCajaRedencion and
	 * numeroDocumentoRedencion. itemMedioPagoFactura is not a condition, so every payment item of
	 * that document is updated. It returns a Boolean resultado and a mensaje.
	 */
	public JSONObject actualizarEstadoRedencionDocumentoCaja() {
 
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joRedencionDocumentoCaja = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joRDC = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaConsulta = new JSONArray();
		
		//Campos
		joCampo.put("campo", "estado");
		joCampo.put("valor", this.getEstado());
		joCampo.put("tipo", "string");	
		jaCamposAccion.add(joCampo);
		
		// These two conditions select which rows the update touches.
		joCondicion.put("campo", "id_caja_redencion");
		joCondicion.put("valor", Integer.toString(this.getIdCajaRedencion()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero_documento_redencion");
		joCondicion.put("valor", Long.toString(this.getNumeroDocumentoRedencion()));
		joCondicion.put("tipo", "long");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joRDC.put("tabla", "redencion_documento_caja");
		joRDC.put("camposAccion", jaCamposAccion);
		joRDC.put("condiciones", jaCondiciones);
		
		// As in the insert, jsonConsulta carries one empty object.
		jaConsulta.add(joConsulta);
		
		joParametros.put("jsonConsulta", jaConsulta);
		// Unlike the insert, jsonPrincipal here holds a single action object, not an array of
		// actions.
		joParametros.put("jsonPrincipal", joRDC);
		
		joRedencionDocumentoCaja.put("accion", "actualizar");		
		joRedencionDocumentoCaja.put("jsonParametros", joParametros);	
		
		//Determinar si almacena en base de datos o en API
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		
		if(joLC.get("conexionCaja").equals("BD")) {//Ejecuta modelo datos
			DataBase dataBase;
			try {
				dataBase = new DataBase(((String)joLC.get("tipoBD")), ((String)joLC.get("nombreBD")), ((String)joLC.get("usuarioBD")), ((String)joLC.get("passwordBD")), ((String)joLC.get("hostBD")), ((int)joLC.get("puertoBD")));
				// actualizarGeneral receives joParametros directly, and the web service route
				// wraps it with accion "actualizar".
				joResultado = dataBase.actualizarGeneral(joParametros, true);
				System.out.println("lpq - joRespuesta actualizarEstadoRedencionDocumentoCaja: "+joResultado.toString());
			} catch (Exception e) {
				e.printStackTrace();
				
				//Retornar resultado false
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la conexion a Base de Datos");
				
				return joRespuesta;
			}

		}else {//WebServices
	
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			
			try {
			   	slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joRedencionDocumentoCaja.toString()));
				System.out.println("lpq - joResultado medio_pago"+joResultado.toString());
			}catch(Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();
	
				//Retornar resultado false
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la conexion a WebService");
				
				return joRespuesta;
			}
		}

		// resultado is normalized to a Boolean from either route's reply.
		joRespuesta.put("resultado", String.valueOf(joResultado.get("resultado")).equals("true"));
		joRespuesta.put("mensaje", "Error en la conexion a WebService");
		
		return joRespuesta;
	}
	
	/**
	 * The accessors below are plain, with no validation. Setters accept zero or negative ids,
	 * which listarRedencionDocumentoCaja treats as no filter.
	 */
	public int getIdAlmacen() {
		return idAlmacen;
	}

	public double getValor() {
		return valor;
	}

	public void setIdAlmacen(int idAlmacen) {
		this.idAlmacen = idAlmacen;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public int getIdCajaRedencion() {
		return idCajaRedencion;
	}

	public void setIdCajaRedencion(int idCajaRedencion) {
		this.idCajaRedencion = idCajaRedencion;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getFechaExportacion() {
		return fechaExportacion;
	}

	public void setFechaExportacion(String fechaExportacion) {
		this.fechaExportacion = fechaExportacion;
	}

	public int getIdCajero() {
		return idCajero;
	}

	public void setIdCajero(int idCajero) {
		this.idCajero = idCajero;
	}

	/**
	 * numeroRedencion is a long, but it is written to insert and lookup conditions with tipo
	 * "int".
	 */
	public long getNumeroRedencion() {
		return numeroRedencion;
	}

	public void setNumeroRedencion(long numeroRedencion) {
		this.numeroRedencion = numeroRedencion;
	}

	public int getNumeroDocumentoCaja() {
		return numeroDocumentoCaja;
	}

	public void setNumeroDocumentoCaja(int numeroDocumentoCaja) {
		this.numeroDocumentoCaja = numeroDocumentoCaja;
	}

	public long getNumeroDocumentoRedencion() {
		return numeroDocumentoRedencion;
	}

	/**
	 * The document number is a long throughout, formatted with Long.toString in every condition
	 * that uses it.
	 */
	public void setNumeroDocumentoRedencion(long numeroDocumentoRedencion) {
		this.numeroDocumentoRedencion = numeroDocumentoRedencion;
	}

	public int getItemMedioPagoFactura() {
		return itemMedioPagoFactura;
	}

	public void setItemMedioPagoFactura(int itemMedioPagoFactura) {
		this.itemMedioPagoFactura = itemMedioPagoFactura;
	}

	public String getOrigenDocumentoCaja() {
		return origenDocumentoCaja;
	}

	public void setOrigenDocumentoCaja(String origenDocumentoCaja) {
		this.origenDocumentoCaja = origenDocumentoCaja;
	}

	public String getEstado() {
		return estado;
	}

	/**
	 * actualizarEstadoRedencionDocumentoCaja reads the value set here.
	 */
	public void setEstado(String estado) {
		this.estado = estado;
	}

	public int getIdPuntoDocumentoRedencion() {
		return idPuntoDocumentoRedencion;
	}

	/**
	 * This setter is the only way this value gets set, since no query loads it.
	 */
	public void setIdPuntoDocumentoRedencion(int idPuntoDocumentoRedencion) {
		this.idPuntoDocumentoRedencion = idPuntoDocumentoRedencion;
	}

}
