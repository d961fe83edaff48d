/*
 * Builds request JSON for the host's database actions and sends each one through the web service's
 * "general" program, then turns the reply text back into a JSONObject. The record classes of this
 * package first describe their filters with condicion. They then call acumular to read per-day
 * totals, or actualizar and actualizarContabilizacion to write. All three end in ejecutar, the
 * only method here that calls the service. Failures come back as a reply with resultado false
 * rather than as exceptions, so callers check that key.
 */
package com.pos.db;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Acciones generales sobre la base del host por su servicio web, como las hace Factura
 */
class ConexionHost {

	/**
	 * The action name and its parameters travel as one JSON string shaped {"accion",
	 * "jsonParametros"}, and a new port is obtained from the locator on every call.
	 */
	static JSONObject ejecutar(String accion, JSONObject joParametros) {
		JSONObject joResultado = new JSONObject();
		JSONObject joAccion = new JSONObject();
		joAccion.put("accion", accion);
		joAccion.put("jsonParametros", joParametros);
		try {
			PosWS posWS = new PosWSServiceLocator().getPosWSPort();
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joAccion.toString()));
		} catch (Exception e) {
			e.printStackTrace();
			joResultado.put("resultado", false);
			joResultado.put("mensaje", "Error en la conexion a WebService " + accion);
			joResultado.put("codigoDB", "5");
		}
		return joResultado;
	}

	/**
	 * The four values are passed through as given; the null filters in this package use valor
	 * "null" with operador " is ".
	 */
	static JSONObject condicion(String campo, String valor, String tipo, String operador) {
		JSONObject joCondicion = new JSONObject();
		joCondicion.put("campo", campo);
		joCondicion.put("valor", valor);
		joCondicion.put("tipo", tipo);
		joCondicion.put("operador", operador);
		return joCondicion;
	}

	/**
	 * Suma los campos del dia por los campos de agrupacion: jaResultado con la clave de cada campo y su total
	 */
	static JSONObject acumular(String tabla, JSONArray jaCondiciones, String[][] arrayCampos, String groupBy) {
		// Each entry of arrayCampos is {SQL expression, alias, type}. The expression is sent as
		// "expr as alias", and the alias is later the key read from each returned row, so the two
		// must match.
		JSONArray jaCampos = new JSONArray();
		for (String[] arrayCampo : arrayCampos) {
			JSONObject joCampo = new JSONObject();
			joCampo.put("campo", arrayCampo[0] + " as " + arrayCampo[1]);
			joCampo.put("tipo", arrayCampo[2]);
			joCampo.put("fuente", new JSONObject());
			jaCampos.add(joCampo);
		}
		JSONObject joParametros = new JSONObject();
		joParametros.put("tabla", tabla);
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		// The grouping columns are also the sort order; an empty groupBy is sent as empty text for
		// both.
		joParametros.put("groupBy", groupBy);
		joParametros.put("orderBy", groupBy);
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", "0");
		joParametros.put("limiteFin", "0");
		JSONObject joResultado = ejecutar("listarTabla", joParametros);
		JSONArray jaResultado = new JSONArray();
		if (String.valueOf(joResultado.get("resultado")).equals("true")) {
			for (Object objFila : (JSONArray) joResultado.get("jsonResultado")) {
				JSONObject joFila = (JSONObject) objFila;
				JSONObject joAcumulado = new JSONObject();
				for (String[] arrayCampo : arrayCampos) {
					// A SQL-null total comes back as null, String.valueOf turns it into "null" and
					// it becomes "0"; e.g. a row {"valor": null} yields valor 0.0. Type "int"
					// gives an Integer and any other type a Double, so the values of an "int"
					// field must be whole-number text.
					String strValor = String.valueOf(joFila.get(arrayCampo[1])).replace("null", "0");
					joAcumulado.put(arrayCampo[1], arrayCampo[2].equals("int") ? (Object) Integer.valueOf(strValor) : (Object) Double.valueOf(strValor));
				}
				jaResultado.add(joAcumulado);
			}
		}
		JSONObject joRespuesta = new JSONObject();
		// resultado only says whether any row came back, so a successful query with no rows also
		// gives false. In that case there is no mensaje or codigoDB, because those are copied only
		// when the host itself answered false.
		joRespuesta.put("resultado", !jaResultado.isEmpty());
		joRespuesta.put("jaResultado", jaResultado);
		if (!String.valueOf(joResultado.get("resultado")).equals("true")) {
			joRespuesta.put("mensaje", joResultado.get("mensaje"));
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		return joRespuesta;
	}

	/**
	 * Marca con el comprobante contable los documentos del almacen en la fecha que aun no lo tienen
	 */
	static JSONObject actualizarContabilizacion(String tabla, int idAlmacen, String fecha, String idTipoComprobanteContable, int numeroComprobanteContable) {
		// Two fields are written: the voucher type as text and the voucher number as int text.
		JSONArray jaCamposAccion = new JSONArray();
		JSONObject joCampo = new JSONObject();
		joCampo.put("campo", "id_tipo_comprobante_contable");
		joCampo.put("valor", idTipoComprobanteContable);
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "numero_comprobante_contable");
		joCampo.put("valor", Integer.toString(numeroComprobanteContable));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		JSONArray jaCondiciones = new JSONArray();
		jaCondiciones.add(condicion("id_almacen", Integer.toString(idAlmacen), "int", "="));
		jaCondiciones.add(condicion("cast(fecha as date)", fecha, "date", "="));
		// Only rows whose numero_comprobante_contable is still null are updated, so rows already
		// marked keep their first voucher when the same day is processed again.
		jaCondiciones.add(condicion("numero_comprobante_contable", "null", "null", " is "));
		return actualizar(tabla, jaCamposAccion, jaCondiciones);
	}

	/**
	 * jsonPrincipal holds the table, the fields to set and the filters, and jsonConsulta carries a
	 * single empty object beside it.
	 */
	static JSONObject actualizar(String tabla, JSONArray jaCamposAccion, JSONArray jaCondiciones) {
		JSONObject joPrincipal = new JSONObject();
		JSONArray jaConsulta = new JSONArray();
		JSONObject joParametros = new JSONObject();
		joPrincipal.put("tabla", tabla);
		joPrincipal.put("camposAccion", jaCamposAccion);
		joPrincipal.put("condiciones", jaCondiciones);
		jaConsulta.add(new JSONObject());
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", joPrincipal);
		return ejecutar("actualizar", joParametros);
	}
}
