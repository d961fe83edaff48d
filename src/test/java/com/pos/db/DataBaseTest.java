/*
 * Runs DataBase's JSON-driven operations against the CI PostgreSQL: insert with generated key,
 * query by id and by an in-list, update, listing, count, delete, a package of operations and a
 * query on a missing table. Every request is written with single quotes, which json() turns into
 * double quotes before parsing. Each test keys its caja rows by a fresh prefijo, so counts and
 * listings only see rows made by that test, even on a database shared across runs.
 */
package com.pos.db;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.Test;

/** El DataBase construido, con la configuracion de /var/LicHost.bin, contra el PostgreSQL de la CI. */
class DataBaseTest {

	/**
	 * Swapping quotes lets the JSON sit in Java strings without escapes, so no value passed
	 * through here may contain an apostrophe; the unchecked cast yields whatever type the caller
	 * assigns, JSONObject or JSONArray.
	 */
	static <T> T json(String texto) throws Exception {
		return (T) new JSONParser().parse(texto.replace('\'', '"'));
	}

	/**
	 * "T" plus System.nanoTime() in base 36; for example 1295 gives "Tzz", since 1295 = 35*36 +
	 * 35.
	 */
	static String prefijo() {
		return "T" + Long.toString(System.nanoTime(), 36);
	}

	/**
	 * retornaId asks for the new row's key, which comes back as claveGenerada; the row belongs to
	 * almacen 1 and starts out activo.
	 */
	static JSONObject grabarCaja(String prefijo, String descripcion) throws Exception {
		return new DataBase().grabarGeneral(json("{'jsonConsulta':[{}],'jsonPrincipal':[{'tabla':'caja','retornaId':true,'camposAccion':["
				+ "{'campo':'prefijo','valor':'" + prefijo + "','tipo':'string'},{'campo':'descripcion','valor':'" + descripcion + "','tipo':'string'},"
				+ "{'campo':'id_almacen','valor':'1','tipo':'int'},{'campo':'estado','valor':'activo','tipo':'string'}]}]}"), true);
	}

	/**
	 * A condition on prefijo alone, reused for counting and as the base that the listing request
	 * extends.
	 */
	static JSONObject porPrefijo(String prefijo) throws Exception {
		return json("{'tabla':'caja','condiciones':[{'campo':'prefijo','valor':'" + prefijo + "','tipo':'string','operador':'='}]}");
	}

	@Test
	void grabaConsultaListaActualizaCuentaYEliminaFilasReales() throws Exception {
		String prefijo = prefijo();
		JSONObject joGrabar = grabarCaja(prefijo, "Caja de prueba");
		assertEquals(true, joGrabar.get("resultado"));
		// The generated key comes back as an Integer, not a Long.
		int id = (Integer) joGrabar.get("claveGenerada");

		JSONObject joConsulta = new DataBase().consultar(json("{'tabla':'caja','campos':['descripcion','estado'],"
				+ "'condiciones':[{'campo':'id','valor':'" + id + "','tipo':'int','operador':'='}]}"), true);
		assertEquals(true, joConsulta.get("resultado"));
		assertEquals("Caja de prueba", ((JSONObject) joConsulta.get("salidaConsulta")).get("descripcion"));
		// una lista in de textos: cada valor en su ?
		joConsulta = new DataBase().consultar(json("{'tabla':'caja','campos':['descripcion'],"
				+ "'condiciones':[{'campo':'prefijo','valor':'" + prefijo + ",OTRO','tipo':'string','operador':' in '}]}"), true);
		// The value "prefix,OTRO" holds two candidates; only the first matches a row, so that
		// row's descripcion must come back.
		assertEquals("Caja de prueba", ((JSONObject) joConsulta.get("salidaConsulta")).get("descripcion"), joConsulta.toString());

		// Here jsonPrincipal is a single object with conditions, whereas the insert request wraps
		// it in an array.
		JSONObject joActualizar = new DataBase().actualizarGeneral(json("{'jsonConsulta':[{}],'jsonPrincipal':{'tabla':'caja',"
				+ "'camposAccion':[{'campo':'estado','valor':'inactivo','tipo':'string'}],"
				+ "'condiciones':[{'campo':'id','valor':'" + id + "','tipo':'int','operador':'='}]}}"), true);
		assertEquals(true, joActualizar.get("resultado"));

		JSONObject joListar = porPrefijo(prefijo);
		// Each listed field carries an empty fuente; dg_accion is read back to show the row's last
		// action.
		joListar.put("campos", (JSONArray) json("[{'campo':'id','tipo':'int','fuente':{}},{'campo':'estado','tipo':'string','fuente':{}},"
				+ "{'campo':'dg_accion','tipo':'string','fuente':{}}]"));
		joListar.put("orderBy", "id");
		joListar.put("orden", "asc");
		joListar.put("groupBy", "");
		// The rows come back as an array under jsonResultado, ordered by id ascending with no
		// grouping.
		JSONArray jaFilas = (JSONArray) new DataBase().listarTabla(joListar).get("jsonResultado");
		assertEquals(1, jaFilas.size());
		assertEquals("inactivo", ((JSONObject) jaFilas.get(0)).get("estado"));
		// After the update the row reports "update" as its last action.
		assertEquals("update", ((JSONObject) jaFilas.get(0)).get("dg_accion"));
		assertEquals(1, new DataBase().contarRegistros(porPrefijo(prefijo), true));

		JSONObject joEliminar = new DataBase().eliminarRegistro(json("{'tabla':'caja','condiciones':"
				+ "[{'campo':'id','valor':'" + id + "','tipo':'int','operador':'='}]}"), true);
		assertEquals(true, joEliminar.get("resultado"));
		// A count of 0 after the delete shows the row is really gone, not just marked.
		assertEquals(0, new DataBase().contarRegistros(porPrefijo(prefijo), true));
	}

	@Test
	void paqueteGrabaTodoOSeDeshaceCompleto() throws Exception {
		String prefijo = prefijo();
		// One insert action; the package below holds it twice, so two rows with the same prefix
		// are expected.
		String grabar = "{'accion':'grabar','jsonParametros':{'jsonConsulta':[{}],'jsonPrincipal':[{'tabla':'caja','camposAccion':"
				+ "[{'campo':'prefijo','valor':'" + prefijo + "','tipo':'string'},{'campo':'descripcion','valor':'paquete','tipo':'string'}]}]}}";
		JSONObject joPaquete = json("{'jsonPaquete':[" + grabar + "," + grabar + "]}");
		assertEquals(true, new DataBase().ejecutarPaquete(joPaquete).get("resultado"));
		assertEquals(2, new DataBase().contarRegistros(porPrefijo(prefijo), true));

		String otro = prefijo();
		String fallido = "{'accion':'grabar','jsonParametros':{'jsonConsulta':[{}],'jsonPrincipal':[{'tabla':'caja','camposAccion':"
				+ "[{'campo':'no_existe','valor':'x','tipo':'string'}]}]}}";
		// A valid insert under a new prefix followed by an insert into column no_existe; the false
		// result plus a count of 0 for the new prefix show that the first insert was undone along
		// with the failed one.
		joPaquete = json("{'jsonPaquete':[" + grabar.replace(prefijo, otro) + "," + fallido + "]}");
		assertEquals(false, new DataBase().ejecutarPaquete(joPaquete).get("resultado"));
		assertEquals(0, new DataBase().contarRegistros(porPrefijo(otro), true));
	}

	@Test
	void tablaQueNoExisteDaResultadoFalsoConSuMensaje() throws Exception {
		JSONObject joConsulta = new DataBase().consultar(json("{'tabla':'tabla_inexistente','campos':['id'],"
				+ "'condiciones':[{'campo':'id','valor':'1','tipo':'int','operador':'='}]}"), true);
		assertEquals(false, joConsulta.get("resultado"));
		// The error message has to name the missing table.
		assertTrue(joConsulta.get("mensaje").toString().contains("tabla_inexistente"), joConsulta.toString());
	}
}
