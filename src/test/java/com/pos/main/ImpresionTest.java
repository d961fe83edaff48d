package com.pos.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pos.BaseDatosPrueba;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Los programas de impresion imprimen el documento que nombran sus argumentos en la cola CUPS "caja" de la caja 1. */
class ImpresionTest {

	static final Path IMPRESORA = Paths.get("/var/tmp/impresoras/caja");

	@BeforeAll
	static void cargar() throws Exception {
		BaseDatosPrueba.cargar("pos", "datos_host.sql");
		BaseDatosPrueba.cargar("pos", "datos_caja.sql");
		BaseDatosPrueba.cargar("pos", "datos_impresion.sql");
	}

	/** Ejecuta el programa y devuelve lo que recibio la impresora. */
	static String imprimir(Runnable programa) throws Exception {
		Files.deleteIfExists(IMPRESORA);
		programa.run();
		for (int i = 0; i < 100 && !Files.exists(IMPRESORA); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(300);
		return new String(Files.readAllBytes(IMPRESORA), StandardCharsets.UTF_8);
	}

	@Test
	void cadaProgramaImprimeElDocumentoDeSusArgumentos() throws Exception {
		String strFactura = imprimir(() -> ImpresionFactura.main(new String[] { "1", "900" }));
		assertTrue(strFactura.contains("FACTURA DE VENTA No.: C1900"), strFactura);
		assertTrue(strFactura.contains("TOTAL.......4,760.00") && strFactura.contains("CAMBIO:.........240.00"), strFactura);

		String strRecibo = imprimir(() -> ImpresionReciboCaja.main(new String[] { "1", "40" }));
		assertTrue(strRecibo.contains("RECIBIDO DE: ANA DIAZ") && strRecibo.contains("POR VALOR DE: 30,000.00"), strRecibo);
		// valido 90 dias desde su fecha
		assertTrue(strRecibo.contains("VALIDO HASTA: 10/03/2027"), strRecibo);

		String strDevolucionCaja = imprimir(() -> ImpresionDevolucionCaja.main(new String[] { "1", "41" }));
		assertTrue(strDevolucionCaja.contains("DEVOLUCION EFECTIVO No.: 41") && strDevolucionCaja.contains("FACTURA ANTERIOR #: C1900"), strDevolucionCaja);

		String strDevolucionVenta = imprimir(() -> ImpresionDevolucionVenta.main(new String[] { "1", "42" }));
		assertTrue(strDevolucionVenta.contains("DEVOLUCION No.: 42") && strDevolucionVenta.contains("2,380.00"), strDevolucionVenta);
	}
}
