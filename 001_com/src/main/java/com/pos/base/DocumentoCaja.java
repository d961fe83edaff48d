/*
 * Reads cash-register document types from the documento_caja table, either one row by its id or a
 * list filtered by caller conditions and the current estado. Both queries build a JSON request,
 * then use the cash-register license to send it either straight to DataBase (conexionCaja equal to
 * BD) or as text to the web service's general operation, parsing the reply. consultarDocumentoCaja
 * fills nombre and estado in place. listarDocumentoCaja returns id and nombre rows and also
 * overwrites the id, nombre and estado fields while reading them, so a later list call filters by
 * the estado left behind.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class DocumentoCaja {

	private int id = 0;
	private String nombre = "";
	private String estado = "";

	/**
	 * Reassigned to a new LicenciaCaja inside each query; the field only keeps the last instance.
	 */
	LicenciaCaja licenciaCaja;

	/*
	 * ---------------------------------------------------------------------------
	 * ----------------- --- Formato JSON Para la consulta --- --- to String del
	 * jsonDocumentoCaja --- ---
	 * {"accion":"consultar","jsonParametros":{"tabla":"documento_caja",
	 * "campos":["nombre","estado"],
	 * "condiciones":[{"campo":"id","operador":"=","valor":"1","tipo":"int"}]}} ---
	 * --- Formato JSON Para la respuesta --- --- to String del jsonResultado ---
	 * --- --- "nombre":"nombreEnBD", --- "estado":"activo/inactivo" ---
	 * ---------------------------------------------------------------------------
	 * -------------------------------------------------------------
	 */

	public void consultarDocumentoCaja() {

		// Looks up nombre and estado for the row whose id equals the current id field. Call setId
		// first, since id starts at 0.
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joDocumentoCaja = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();

		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		jaCampos.add("nombre");
		jaCampos.add("estado");

		joCondicion.put("campo", "id");
		joCondicion.put("valor", Integer.toString(getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");

		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "documento_caja");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		joDocumentoCaja.put("accion", "consultar");
		joDocumentoCaja.put("jsonParametros", joParametros);

		// Obtengo los datos de licencia caja
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();

		// Si la lectura del archivo de licencia caja es por BD
		if (joLC.get("conexionCaja").equals("BD")) {

			try {

				// puertoBD is cast to int, so the license must store it as an Integer or a
				// ClassCastException is thrown and only printed.
				DataBase dataBase = new DataBase(
						((String) joLC.get("tipoBD")),
						((String) joLC.get("nombreBD")),
						((String) joLC.get("usuarioBD")),
						((String) joLC.get("passwordBD")),
						((String) joLC.get("hostBD")),
						((int) joLC.get("puertoBD")));

				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("lpq - joRespuesta consultarDocumentoCaja: "
						+ joResultado.toString());

			} catch (Exception e) {
				// A database failure leaves joResultado empty, so resultado reads as null and the
				// fields keep their previous values; no error reaches the caller.
				e.printStackTrace();
			}
		} else { // consulto en el WS

			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			JSONParser jpParser = null;

			/* Me conecto con el WS */
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();

				/* Obtengo datos desde WS */
				jpParser = new JSONParser();
				joResultado = (JSONObject) jpParser.parse(posWS.WSPos(
						"general", joDocumentoCaja.toString()));

			} catch (Exception e) {
				System.out
						.println("Error en la conexion a WebService");
				e.printStackTrace();
				// A web service failure also leaves the fields unchanged. The method returns
				// nothing, so callers can only inspect the fields to see whether the lookup
				// succeeded.
				return;
			}
		}

		/* Obtengo el valor del campo resultado, true/false */
		String resultado = String.valueOf(joResultado.get("resultado"));

		/*
		 * Si el resultado es true asigno variables con la respuesta, sino dejo
		 * los valores iniciales
		 */
		if (resultado.equals("true")) {

			// Row values are cast to String, so a non-string value throws ClassCastException here.
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");

			setNombre((String) joSalidaConsulta.get("nombre"));
			setEstado((String) joSalidaConsulta.get("estado"));

		}

	}

	/**
	 * Lists id and nombre for documento_caja rows that match the caller's conditions, plus estado
	 * = current estado when that field is non-empty. The given array is changed in place, so an
	 * array reused across calls gains one more estado condition each time. Returns null when the
	 * database or web service call fails and an empty array when resultado is not true.
	 */
	public JSONArray listarDocumentoCaja(JSONArray jaCondiciones) {

		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joDC = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joPC = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();

		JSONArray jaCampos = new JSONArray();
		JSONArray jaDC = new JSONArray();

		/* -----------------------------------------------------------------------------
		 * Campos Recepción --- id --- nombre
		 * -----------------------------------------------------------------------------
		 * -- NO Fuente --- fuente JSON vacío
		 * -----------------------------------------------------------------------------
		 * ----- Condiciones de Recepción --- estado
		 * -----------------------------------------------------------------------------
		 * -----
		 */

		/*
		 * ***** ----------------------------- Instancio el fuente en vacio -----
		 * -----------------------------
		 */
		joCampo.put("campo", "id");
		joCampo.put("tipo", "int");
		// The same empty joFuente object is shared by all three field entries, so filling it would
		// change every entry at once.
		joCampo.put("fuente", joFuente);

		jaCampos = new JSONArray();
		jaCampos.add(joCampo);

		/*
		 * ***** ----------------------------- Instancio el fuente en vacio -----
		 * -----------------------------
		 */
		joCampo = new JSONObject();
		joCampo.put("campo", "nombre");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		/*
		 * ***** ----------------------------- Instancio el fuente en vacio -----
		 * -----------------------------
		 */
		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		/*
		 * ***** ----------------------------- Condicion de estado -----------
		 * -----------------------------
		 */
		if (getEstado().length() > 0) { // Si el parametro estado tiene datos
			// With estado empty, as on a new object, no filter is added and rows of every state
			// are listed. With estado activo, the condition estado = activo is appended.
			joCondicion = new JSONObject();
			joCondicion.put("campo", "estado");
			joCondicion.put("valor", getEstado());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}

		joParametros.put("tabla", "documento_caja");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "");
		// This second put replaces the empty orderBy above, so the request orders rows by id.
		joParametros.put("orderBy", "id");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", "0");
		joParametros.put("limiteFin", "0");

		// The list uses the listarTabla action, and the database route calls listarTabla with
		// joParametros instead of consultar.
		joDC.put("accion", "listarTabla");
		joDC.put("jsonParametros", joParametros);

		System.out.println("lpq - joDC: " + joDC.toString());

		/* Obtengo los datos de licencia caja */
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();

		/* Si la lectura del archivo de licencia caja es por BD */
		if (joLC.get("conexionCaja").equals("BD")) {

			try {

				DataBase dataBase = new DataBase(
						((String) joLC.get("tipoBD")),
						((String) joLC.get("nombreBD")),
						((String) joLC.get("usuarioBD")),
						((String) joLC.get("passwordBD")),
						((String) joLC.get("hostBD")),
						((int) joLC.get("puertoBD")));

				joResultado = dataBase.listarTabla(joParametros);
				System.out
						.println("lpq - joRespuesta listarDocumentoCaja: "
								+ joResultado.toString());

			} catch (Exception e) {
				e.printStackTrace();
				// Unlike the single lookup, a database failure here returns null, so callers must
				// check for null before using the list.
				return null;
			}
		} else {

			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			JSONParser jpParser = null;

			/* Me conecto con el WS */
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();

				/* Obtengo datos desde WS */
				jpParser = new JSONParser();
				joResultado = (JSONObject) jpParser.parse(posWS.WSPos(
						"general", joDC.toString()));

			} catch (Exception e) {
				System.out
						.println("Error en la conexion a WebService MedioPago listado");
				e.printStackTrace();
				return null;
			}
		}

		/* Obtengo el valor del campo resultado, true/false */
		if (joResultado.get("resultado").toString().equals("true")) {

			JSONArray jaResultado = new JSONArray();
			// jsonResultado holds the rows as maps of string values. id is parsed to int, so a
			// missing or non-numeric id throws NumberFormatException.
			jaResultado = (JSONArray) joResultado.get("jsonResultado");

			Iterator<JSONObject> joIterator = jaResultado.iterator();
			while (joIterator.hasNext()) {
				JSONObject joFila = joIterator.next();

				setId(Integer.parseInt((String) joFila.get("id")));
				setNombre((String) joFila.get("nombre"));
				// estado is set to activo for every row whatever the returned column holds. After
				// the loop, id, nombre and estado hold the last row's values; with no rows they
				// stay as they were.
				setEstado("activo");

				// A new object is needed for each row because the array keeps references. id goes
				// in as an Integer, nombre as a String.
				joDC = new JSONObject();

				joDC.put("id", getId());
				joDC.put("nombre", getNombre());

				jaDC.add(joDC);
			}

			return jaDC;

		} else {
			// This is the same empty array as when no rows match, so a false resultado and an
			// empty table look alike to the caller.
			return jaDC;
		}

	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public int getId() {
		return id;
	}

	public String getNombre() {
		return nombre;
	}

	public String getEstado() {
		return estado;
	}

}
