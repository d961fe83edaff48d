/*
 * Gives the register's document classes one entry point for reads and writes. ejecutar sends an
 * action either straight to DataBase, built from the license's connection values, or to the host's
 * WSPos operation under program "general", wrapped as accion plus jsonParametros. The helpers
 * build the JSON shapes these actions take (fields, equality conditions, insert and update
 * payloads) and read the "resultado" flag of replies. Failures inside ejecutar come back inside
 * the returned object rather than as exceptions.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Ejecuta una accion general sobre la base de la caja: por la base local cuando conexionCaja es "BD"
 * en /var/LicCaja.bin, si no por el servicio web del host, como lo hacen las demas clases de la caja
 */
class ConexionCaja {

	static JSONObject ejecutar(String accion, JSONObject joParametros) {
		JSONObject joResultado = new JSONObject();
		JSONObject joLC = new LicenciaCaja().obtenerLicenciaCaja();
		try {
			// When the license says BD but the action is none of the five below, the switch falls
			// through and the request still goes to the web service.
			if (joLC.get("conexionCaja").equals("BD")) {
				DataBase dataBase = new DataBase((String) joLC.get("tipoBD"), (String) joLC.get("nombreBD"),
						(String) joLC.get("usuarioBD"), (String) joLC.get("passwordBD"), (String) joLC.get("hostBD"),
						(int) joLC.get("puertoBD"));
				switch (accion) {
				case "consultar":
					return dataBase.consultar(joParametros, true);
				case "listarTabla":
					return dataBase.listarTabla(joParametros);
				case "grabar":
					return dataBase.grabarGeneral(joParametros, true);
				case "actualizar":
					return dataBase.actualizarGeneral(joParametros, true);
				case "actualizarFechaExportacion":
					return dataBase.actualizarFechaExportacion(joParametros, true);
				}
			}
			JSONObject joAccion = new JSONObject();
			joAccion.put("accion", accion);
			joAccion.put("jsonParametros", joParametros);
			PosWS posWS = new PosWSServiceLocator().getPosWSPort();
			// The reply text is parsed back into a JSONObject, and a parse failure or a non-object
			// reply lands in the catch below.
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joAccion.toString()));
		} catch (Exception e) {
			// Any exception yields resultado false, codigoDB "5" and a message naming the action,
			// so callers test esVerdadero instead of catching.
			e.printStackTrace();
			joResultado.put("resultado", false);
			joResultado.put("mensaje", "Error en la conexion " + accion);
			joResultado.put("codigoDB", "5");
		}
		return joResultado;
	}

	/**
	 * Compares text forms, so both Boolean true and the string "true" count, while null or a
	 * missing key gives false.
	 */
	static boolean esVerdadero(JSONObject joResultado) {
		return String.valueOf(joResultado.get("resultado")).equals("true");
	}

	static JSONObject campo(String campo, String valor, String tipo) {
		JSONObject joCampo = new JSONObject();
		joCampo.put("campo", campo);
		joCampo.put("valor", valor);
		joCampo.put("tipo", tipo);
		return joCampo;
	}

	static JSONObject condicion(String campo, String valor, String tipo) {
		JSONObject joCondicion = campo(campo, valor, tipo);
		joCondicion.put("operador", "=");
		return joCondicion;
	}

	/**
	 * Null becomes 0, and any other value must print as a whole number: "12" gives 12, while
	 * "12.5" throws NumberFormatException.
	 */
	static int entero(Object valor) {
		return valor == null ? 0 : Integer.parseInt(valor.toString());
	}

	static double decimal(Object valor) {
		return valor == null ? 0 : Double.parseDouble(valor.toString());
	}

	/**
	 * Asks for max(numero) among rows of the store and adds one. A highest number of 41 gives 42,
	 * and a null maximum gives 0 + 1 = 1. A failed query with codigoDB "4" also gives 1, while any
	 * other failure returns resultado false with the query's message.
	 */
	static JSONObject calcularNumeroSiguiente(String tabla, int idAlmacen) {
		JSONObject joParametros = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		jaCampos.add("max(numero) as ultimo_numero");
		jaCondiciones.add(condicion("id_almacen", Integer.toString(idAlmacen), "int"));
		joParametros.put("tabla", tabla);
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		JSONObject joResultado = ConexionCaja.ejecutar("consultar", joParametros);
		JSONObject joRespuesta = new JSONObject();
		if (ConexionCaja.esVerdadero(joResultado)) {
			joRespuesta.put("numeroSiguiente", entero(((JSONObject) joResultado.get("salidaConsulta")).get("ultimo_numero")) + 1);
		} else if (joResultado.get("codigoDB") != null && joResultado.get("codigoDB").equals("4")) {
			joRespuesta.put("numeroSiguiente", 1);
		} else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", joResultado.get("mensaje"));
			return joRespuesta;
		}
		joRespuesta.put("resultado", true);
		return joRespuesta;
	}

	/**
	 * Insert payload: jsonPrincipal is an array holding one table entry, and jsonConsulta carries
	 * a single empty object.
	 */
	static JSONObject grabar(String tabla, JSONArray jaCamposAccion) {
		JSONObject joPrincipal = new JSONObject();
		JSONArray jaPrincipal = new JSONArray();
		JSONArray jaConsulta = new JSONArray();
		JSONObject joParametros = new JSONObject();
		joPrincipal.put("tabla", tabla);
		joPrincipal.put("camposAccion", jaCamposAccion);
		jaPrincipal.add(joPrincipal);
		jaConsulta.add(new JSONObject());
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaPrincipal);
		return ConexionCaja.ejecutar("grabar", joParametros);
	}

	/**
	 * Unlike grabar, jsonPrincipal here is a single object that also carries the conditions, and
	 * accion selects between a plain update and the export-date update.
	 */
	static JSONObject actualizar(String accion, String tabla, JSONArray jaCamposAccion, JSONArray jaCondiciones) {
		JSONObject joPrincipal = new JSONObject();
		JSONArray jaConsulta = new JSONArray();
		JSONObject joParametros = new JSONObject();
		joPrincipal.put("tabla", tabla);
		joPrincipal.put("camposAccion", jaCamposAccion);
		joPrincipal.put("condiciones", jaCondiciones);
		jaConsulta.add(new JSONObject());
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", joPrincipal);
		return ConexionCaja.ejecutar(accion, joParametros);
	}
}
