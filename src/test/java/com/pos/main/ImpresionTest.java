package com.pos.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pos.BaseDatosPrueba;
import com.pos.gui.ReporteTest;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Los programas de impresion imprimen el documento que nombran sus argumentos en la cola CUPS "caja" de la caja 1. */
class ImpresionTest {

	/**
	 * Load the data once for the whole class; the single test only reads it.
	 */
	@BeforeAll
	static void cargar() throws Exception {
		BaseDatosPrueba.cargar("pos", "datos_host.sql");
		BaseDatosPrueba.cargar("pos", "datos_caja.sql");
		BaseDatosPrueba.cargar("pos", "datos_impresion.sql");
		// la factura 900 en dos items, con los mismos totales: un arroz y medio azucar
		BaseDatosPrueba.ejecutar("pos", "update item_factura set cantidad_presentacion = 1, cantidad_unidad_medida = 1, valor_item = 2380, valor_iva = 380"
				+ " where id_caja = 1 and numero = 900; insert into item_factura (id_caja, numero, item, id_articulo, codigo_articulo, id_presentacion,"
				+ " cantidad_presentacion, cantidad_unidad_medida, valor_unidad, valor_presentacion, valor_item, valor_iva, valor_descuento,"
				+ " porcentaje_descuento, id_base_iva, id_vendedor, item_promocion) values (1, 900, 2, 2, 'A002', 1, 0.5, 0.5, 4760, 4760, 2380, 380, 0, 0, 1, 1, 0)");
	}

	/** Ejecuta el programa y devuelve lo que recibio la impresora. */
	static String imprimir(Runnable programa) throws Exception {
		// Delete the file first, so impreso returns only what this program prints.
		Files.deleteIfExists(ReporteTest.IMPRESORA);
		// The program runs on the test thread; impreso then waits for its output file.
		programa.run();
		return ReporteTest.impreso();
	}

	@Test
	void cadaProgramaImprimeElDocumentoDeSusArgumentos() throws Exception {
		String strFactura = imprimir(() -> ImpresionFactura.main(new String[] { "1", "900" }));
		assertTrue(strFactura.contains("FACTURA DE VENTA No.: C1900"), strFactura);
		// Two items of 2,380 each make the 4,760 total.
		assertTrue(strFactura.contains("TOTAL..........4,760") && strFactura.contains("CAMBIO:............240"), strFactura);
		// el nombre de cada item empieza su linea y la de sus valores se imprime una vez
		String strValores = " 19    1               2,380      2,380";
		assertTrue(strFactura.contains("-\nA001 Arroz") && strFactura.contains(strValores + "\nA002 Azucar")
				&& strFactura.indexOf(strValores) == strFactura.lastIndexOf(strValores), strFactura);

		String strRecibo = imprimir(() -> ImpresionReciboCaja.main(new String[] { "1", "40" }));
		assertTrue(strRecibo.contains("RECIBIDO DE: ANA DIAZ") && strRecibo.contains("POR VALOR DE: 30,000"), strRecibo);
		// valido 90 dias desde su fecha
		assertTrue(strRecibo.contains("VALIDO HASTA: 10/03/2027"), strRecibo);

		String strDevolucionCaja = imprimir(() -> ImpresionDevolucionCaja.main(new String[] { "1", "41" }));
		// Return 41 refers to the invoice printed above as C1900.
		assertTrue(strDevolucionCaja.contains("DEVOLUCION EFECTIVO No.: 41") && strDevolucionCaja.contains("FACTURA ANTERIOR #: C1900"), strDevolucionCaja);

		String strDevolucionVenta = imprimir(() -> ImpresionDevolucionVenta.main(new String[] { "1", "42" }));
		assertTrue(strDevolucionVenta.contains("DEVOLUCION No.: 42") && strDevolucionVenta.contains("2,380"), strDevolucionVenta);
	}
}
