/*
 * Checks the host web service over the wire. The fixture data in datos_host.sql is loaded into the
 * pos database, the service is published, and a single Axis port is shared by all tests. pedir
 * builds the {"accion", "jsonParametros"} envelope that WSPos receives. Each test drives one
 * program (general, seguridad, operaciones or articulo) and asserts on the parsed reply. Expected
 * values, such as two active stores or the rice article, come from the fixture data.
 */
package com.pos.Apl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.pos.BaseDatosPrueba;
import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;


import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Cliente Axis -> servicio web publicado como en su arranque (/var/LicHost.bin) -> PostgreSQL, un viaje por programa. */
class ServicioPosTest {

	static PosWS posWS;

	@BeforeAll
	static void publicar() throws Exception {
		BaseDatosPrueba.cargar("pos", "datos_host.sql");
		BaseDatosPrueba.publicarServicioWeb();
		posWS = new PosWSServiceLocator().getPosWSPort();
	}

	static JSONObject pedir(String programa, String accion, String jsonParametros) throws Exception {
		// Tests write their JSON with single quotes to avoid escaping. Every ' becomes ", so no
		// parameter value here may contain an apostrophe.
		String strRespuesta = posWS.WSPos(programa, "{\"accion\":\"" + accion + "\",\"jsonParametros\":" + jsonParametros.replace('\'', '"') + "}");
		return (JSONObject) new JSONParser().parse(strRespuesta);
	}

	@Test
	void generalGrabaYConsultaFilasReales() throws Exception {
		// A unique prefix per run (nanoTime in base 36) lets the count below find exactly the row
		// just written, even if earlier runs left rows in caja.
		String prefijo = "W" + Long.toString(System.nanoTime(), 36);
		JSONObject joGrabar = pedir("general", "grabar", "{'jsonConsulta':[{}],'jsonPrincipal':[{'tabla':'caja','retornaId':true,"
				+ "'camposAccion':[{'campo':'prefijo','valor':'" + prefijo + "','tipo':'string'},{'campo':'descripcion','valor':'Caja web','tipo':'string'}]}]}");
		assertEquals(true, joGrabar.get("resultado"));
		JSONObject joConsulta = pedir("general", "consultar", "{'tabla':'caja','campos':['prefijo','descripcion'],"
				+ "'condiciones':[{'campo':'id','valor':'" + joGrabar.get("claveGenerada") + "','tipo':'int','operador':'='}]}");
		assertEquals("Caja web", ((JSONObject) joConsulta.get("salidaConsulta")).get("descripcion"));
		JSONObject joContar = pedir("general", "contar", "{'tabla':'caja','condiciones':[{'campo':'prefijo','valor':'" + prefijo + "','tipo':'string','operador':'='}]}");
		// json-simple parses whole numbers as Long, hence 1L rather than 1.
		assertEquals(1L, joContar.get("totalRegistros"));
	}

	@Test
	void seguridadTokenYValidacionDeUsuario() throws Exception {
		String strToken = pedir("seguridad", "solicitarToken", "{'ip':'127.0.0.1','origen':'prueba'}").get("token").toString();
		String strValidar = "{'token':'" + strToken + "','ip':'127.0.0.1','origen':'prueba','idSession':'s1','verificaRol':false,";
		// The wrong password and the inactive user both fail without using up the token; only the
		// successful validation consumes it, as the final assertion shows.
		JSONObject joMalo = pedir("seguridad", "validarUsuario", strValidar + "'idUsuario':'ADMIN','password':'otra'}");
		assertEquals(false, joMalo.get("resultado"));
		assertEquals("Error validando usuario", joMalo.get("mensaje"));
		assertEquals(false, pedir("seguridad", "validarUsuario", strValidar + "'idUsuario':'INACTIVO','password':'secreto'}").get("resultado"));
		assertEquals(true, pedir("seguridad", "validarUsuario", strValidar + "'idUsuario':'ADMIN','password':'secreto'}").get("resultado"));
		// el token ya quedo activo: no sirve otra vez
		assertEquals("Error en token", pedir("seguridad", "validarUsuario", strValidar + "'idUsuario':'ADMIN','password':'secreto'}").get("mensaje"));
	}

	@Test
	void seguridadRolNoPermitido() throws Exception {
		String strToken = pedir("seguridad", "solicitarToken", "{'ip':'127.0.0.1','origen':'prueba'}").get("token").toString();
		JSONObject joRespuesta = pedir("seguridad", "validarUsuario", "{'token':'" + strToken + "','ip':'127.0.0.1','origen':'prueba',"
				+ "'idSession':'s2','verificaRol':true,'rol':'9,10','idUsuario':'ADMIN','password':'secreto'}");
		// With verificaRol true and roles '9,10', ADMIN's correct password still gets resultado
		// false.
		assertEquals(false, joRespuesta.get("resultado"));
	}

	@Test
	void operacionesDeAlmacen() throws Exception {
		JSONArray jaActivos = (JSONArray) pedir("operaciones", "listarAlmacen", "{'estado':'activo'}").get("jaResultado");
		assertEquals(2, jaActivos.size());
		assertEquals("Norte", pedir("operaciones", "consultarAlmacen", "{'id':'2'}").get("nombre"));
		// Ids in this reply come back as text, "1" rather than a number.
		assertEquals("1", pedir("operaciones", "consultarXNombreAlmacen", "{'nombre':'Principal'}").get("id"));
	}

	@Test
	void articuloConCodigosIvaYPrecios() throws Exception {
		JSONObject joArticulo = pedir("articulo", "consultarArticulo", "{'codigoArticulo':'7701234567890','idAlmacen':'1'}");
		assertEquals("Arroz blanco x 500 g", joArticulo.get("nombreLargo"));
		assertEquals(19.0, joArticulo.get("baseIva"));
		assertEquals(2, ((JSONArray) joArticulo.get("codigoAlterno")).size());
		JSONObject joLista = (JSONObject) ((JSONArray) joArticulo.get("listaPrecioArticulo")).get(0);
		JSONObject joPrecio = (JSONObject) ((JSONArray) joLista.get("listaPrecio")).get(0);
		// precio con IVA incluido (parametro ivaIncluidoPrecioArticulo): base sin IVA redondeada
		assertEquals(2380.0, joPrecio.get("precioFinal"));
		// A base of 2000 plus 19% VAT gives the 2380 checked as precioFinal.
		assertEquals(2000.0, joPrecio.get("precioBase"));
		JSONObject joDesconocido = pedir("articulo", "consultarArticulo", "{'codigoArticulo':'000','idAlmacen':'1'}");
		// An unknown code gives resultado false plus the same message the sticker window shows.
		assertEquals(false, joDesconocido.get("resultado"));
		assertEquals("Artículo no encontrado", joDesconocido.get("mensaje"));
	}
}
