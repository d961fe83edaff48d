/*
 * Starts a stub card terminal on a serial port, then runs TransaccionCredibanco as its own JVM for
 * each transaction, with the request JSON in args[0], and parses the JSON reply it prints. The
 * stub starts with a limit of 50000, so one amount under it and one over it give an approved and a
 * rejected payment. Two more tests point the payment at a port that never answers and at one that
 * does not exist. The stub must be ready before any test runs, and every child process is killed
 * once all tests are done.
 */
package com.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Pago con tarjeta contra el datafono de stubs/ (cupo 50000) en /dev/ttyACM9. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class TransaccionCredibancoTest {

	static final String PUERTO = "/dev/ttyACM9";
	static Process datafono;

	@BeforeAll
	static void iniciarDatafono() throws Exception {
		datafono = new ProcessBuilder("python3", "stubs/datafono_credibanco.py", "--puerto", PUERTO, "--cupo", "50000")
				.redirectErrorStream(true).start();
		// Blocks until the stub prints its first line, so no test opens the port before the stub
		// has set it up.
		new BufferedReader(new InputStreamReader(datafono.getInputStream())).readLine();
	}

	@AfterAll
	static void detenerDatafono() {
		// Kills every descendant of the test JVM, not only the stub, so transaction JVMs or pseudo
		// terminals left behind by a failed test are gone too.
		ProcessHandle.current().descendants().forEach(ProcessHandle::destroyForcibly);
	}

	/** Como la invoca la caja: un proceso por transaccion, con el JSON en args[0]; su respuesta es la ultima linea. */
	static JSONObject transaccion(String json) throws Exception {
		// Uses the same java binary and classpath as the test run, so the child process runs the
		// classes under test.
		Process proceso = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				System.getProperty("java.class.path"), TransaccionCredibanco.class.getName(), json).redirectErrorStream(true).start();
		String strRespuesta = "";
		// stderr is merged into this stream, so every output line is read, and only the last line
		// carrying the prefix is kept as the reply.
		try (BufferedReader brSalida = new BufferedReader(new InputStreamReader(proceso.getInputStream(), StandardCharsets.ISO_8859_1))) {
			for (String strLinea = brSalida.readLine(); strLinea != null; strLinea = brSalida.readLine()) {
				if (strLinea.startsWith("TipoTransaccion obtenida: ")) {
					strRespuesta = strLinea.substring("TipoTransaccion obtenida: ".length());
				}
			}
		}
		// Waits for the child to exit after its output ends, then parses whatever reply line was
		// found.
		proceso.waitFor();
		return (JSONObject) new JSONParser().parse(strRespuesta);
	}

	/**
	 * Fixed till, transaction number, cashier, zero tip and zero IAC on the stub's port; only the
	 * payment and VAT amounts vary.
	 */
	static JSONObject pagar(String valorPago, String valorIva) throws Exception {
		return transaccion("{\"tipoTransaccion\":\"pagoTarjeta\",\"valorPago\":\"" + valorPago + "\",\"valorIva\":\""
				+ valorIva + "\",\"idCaja\":\"1\",\"numeroTransaccion\":\"01C677220\",\"valorPropina\":\"0\","
				+ "\"idCajero\":\"CAJERO01\",\"valorIAC\":\"0\",\"puertoDatafono\":\"" + PUERTO + "\"}");
	}

	@Test
	void escanearPuertosListaElDatafono() throws Exception {
		JSONObject respuesta = transaccion("{\"tipoTransaccion\":\"escanearPuertos\"}");
		assertTrue((Boolean) respuesta.get("resultado"));
		assertTrue(((JSONArray) respuesta.get("jaPuertos")).contains(PUERTO));
	}

	@Test
	void pagoAprobadoDevuelveLosValoresQueRespondeElDatafono() throws Exception {
		// 49999 is just under the stub's 50000 limit, so it is approved; the amounts come back as
		// JSON numbers, hence the Double comparisons.
		JSONObject respuesta = pagar("49999", "7983");
		assertTrue((Boolean) respuesta.get("resultado"), respuesta.toString());
		assertEquals("00", respuesta.get("codigoRespuesta"));
		assertEquals(49999.0, respuesta.get("valorPago"));
		assertEquals(7983.0, respuesta.get("valorIva"));
	}

	@Test
	void compraRechazadaPorElDatafonoDaResultadoFalso() throws Exception {
		// 90000 is over the 50000 limit, so the stub refuses it and answers with code "51".
		JSONObject respuesta = pagar("90000", "14370");
		assertFalse((Boolean) respuesta.get("resultado"));
		assertEquals("51", respuesta.get("codigoRespuesta"));
	}

	@Test
	@Timeout(value = 150, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void datafonoQueNoRespondeDaResultadoFalsoSinColgarLaCaja() throws Exception {
		String strMudo = "/dev/ttyACM8";
		// Opens a raw pseudo terminal, links it at /dev/ttyACM8 (replacing any old entry), prints
		// "mudo" and sleeps without ever writing, so no acknowledgement ever arrives.
		Process mudo = new ProcessBuilder("python3", "-c", "import os, time, tty; m, s = os.openpty(); tty.setraw(s)\n"
				+ "if os.path.lexists('" + strMudo + "'): os.remove('" + strMudo + "')\n"
				+ "os.symlink(os.ttyname(s), '" + strMudo + "'); print('mudo', flush=True); time.sleep(600)").start();
		// Waiting for "mudo" makes sure the link exists before the transaction tries to open it.
		new BufferedReader(new InputStreamReader(mudo.getInputStream())).readLine();
		JSONObject respuesta = transaccion("{\"tipoTransaccion\":\"pagoTarjeta\",\"valorPago\":\"1000\",\"valorIva\":\"0\",\"idCaja\":\"1\","
				+ "\"numeroTransaccion\":\"1\",\"valorPropina\":\"0\",\"idCajero\":\"1\",\"valorIAC\":\"0\",\"puertoDatafono\":\"" + strMudo + "\"}");
		mudo.destroyForcibly();
		assertFalse((Boolean) respuesta.get("resultado"));
		assertEquals("Error recibiendo ACK inicio de transaccion", respuesta.get("mensaje"));
	}

	@Test
	void puertoQueNoExisteSeRechazaSinAbrirlo() throws Exception {
		// /dev/ttyACM77 is not a port the stub created, so the transaction has to refuse it with
		// its port message.
		JSONObject respuesta = transaccion("{\"tipoTransaccion\":\"pagoTarjeta\",\"valorPago\":\"1000\",\"valorIva\":\"0\",\"idCaja\":\"1\","
				+ "\"numeroTransaccion\":\"1\",\"valorPropina\":\"0\",\"idCajero\":\"1\",\"valorIAC\":\"0\",\"puertoDatafono\":\"/dev/ttyACM77\"}");
		assertFalse((Boolean) respuesta.get("resultado"));
		assertEquals("El puerto no corresponde", respuesta.get("mensaje"));
	}
}
