/*
 * Exercises the cash receipt and the till return through their own methods on the till's local
 * base. Each test uses a fresh warehouse id, so numbering starts at 1 and rows left by earlier
 * runs do not leak into the counts or lists.
 */
package com.pos.base;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.jupiter.api.Test;

/** Documentos de caja sobre la base local de la caja (/var/LicCaja.bin, conexionCaja "BD"). */
class DocumentosCajaTest {

	/**
	 * For a non-negative nanoTime this gives 1000 to 100999; two runs can still land on the same
	 * id, though rarely.
	 */
	static int almacenNuevo() {
		return 1000 + (int) (System.nanoTime() % 100000);
	}

	@Test
	void reciboDeCajaSeNumeraGrabaConsultaYRedimeSuSaldo() {
		int idAlmacen = almacenNuevo();
		ReciboCaja reciboCaja = new ReciboCaja();
		reciboCaja.setIdAlmacen(idAlmacen);
		// On an unused warehouse the next number is 1.
		JSONObject joNumero = reciboCaja.calcularNumeroSiguienteReciboCaja();
		assertEquals(1, joNumero.get("numeroSiguiente"));
		reciboCaja.setNumero(1);
		reciboCaja.setFecha("2026-12-10 10:30:00");
		reciboCaja.setNombreCliente("ANA DIAZ");
		reciboCaja.setDocumentoCliente(52123456L);
		reciboCaja.setValorPago(50000);
		reciboCaja.setSaldoPendiente(50000);
		reciboCaja.setFechaCaducidad("2027-01-09");
		reciboCaja.setEstado("activo");
		assertEquals("true", reciboCaja.adicionarReciboCaja().get("resultado").toString());
		// Saving receipt 1 moves the next number to 2.
		assertEquals(2, reciboCaja.calcularNumeroSiguienteReciboCaja().get("numeroSiguiente"));

		ReciboCaja consultado = new ReciboCaja();
		consultado.setIdAlmacen(idAlmacen);
		consultado.setNumero(1);
		// Querying by warehouse and number fills the object's getters from the row.
		assertEquals(true, consultado.consultarReciboCaja().get("resultado"));
		assertEquals("ANA DIAZ", consultado.getNombreCliente());
		assertEquals(52123456L, consultado.getDocumentoCliente());
		assertEquals(50000.0, consultado.getSaldoPendiente());
		// Only up to the minute is compared, so any seconds or fraction format the base returns
		// passes.
		assertTrue(consultado.getFecha().startsWith("2026-12-10 10:30"));

		consultado.setSaldoPendiente(12000);
		// Only the balance is written; the query after it proves it was stored.
		consultado.actualizarSaldoReciboCaja();
		consultado.consultarReciboCaja();
		assertEquals(12000.0, consultado.getSaldoPendiente());

		ReciboCaja inexistente = new ReciboCaja();
		inexistente.setIdAlmacen(idAlmacen);
		inexistente.setNumero(9);
		// A missing receipt gives resultado false and leaves estado as an empty string.
		assertEquals(false, inexistente.consultarReciboCaja().get("resultado"));
		assertEquals("", inexistente.getEstado());
	}

	@Test
	void devolucionDeCajaPendienteSeListaHastaQueSePaga() {
		int idAlmacen = almacenNuevo();
		DevolucionCaja devolucionCaja = new DevolucionCaja();
		devolucionCaja.setIdAlmacen(idAlmacen);
		// The next number is taken straight from the calculator, cast to int.
		devolucionCaja.setNumero((int) devolucionCaja.calcularNumeroSiguienteDevolucionCaja().get("numeroSiguiente"));
		devolucionCaja.setIdCajaEmision(7);
		devolucionCaja.setNombreCliente("IVAN PAZ");
		devolucionCaja.setFecha("2026-12-10 11:00:00");
		devolucionCaja.setValor(8000);
		devolucionCaja.setOrigen("factura");
		devolucionCaja.setEstado("pendiente");
		assertEquals("true", devolucionCaja.adicionarDevolucionCaja().get("resultado").toString());

		DevolucionCaja pendientes = new DevolucionCaja();
		pendientes.setIdAlmacen(idAlmacen);
		pendientes.setEstado("pendiente");
		pendientes.setIdCajaEmision(7);
		// Filters by warehouse, state and issuing till; the rows come back under jaResultado.
		JSONArray jaPendientes = (JSONArray) pendientes.listarDevolucionCaja().get("jaResultado");
		assertEquals(1, jaPendientes.size());
		assertEquals("IVAN PAZ", ((JSONObject) jaPendientes.get(0)).get("nombreCliente"));
		assertEquals(1, ((JSONObject) jaPendientes.get(0)).get("numero"));

		devolucionCaja.setEstado("activo");
		devolucionCaja.setIdCajero(3);
		devolucionCaja.actualizarEstadoDevolucionCaja();
		// Once the return is active, the list of pending ones gives resultado false rather than an
		// empty array.
		assertEquals(false, pendientes.listarDevolucionCaja().get("resultado"));
		devolucionCaja.consultarDevolucionCaja();
		// The state update also stored the cashier id.
		assertEquals(3, devolucionCaja.getIdCajero());
	}
}
