package com.pos.gui;

import static com.pos.gui.CajaTest.campo;
import static com.pos.gui.CajaTest.ingresar;
import static com.pos.gui.CajaTest.mensajeMostrado;
import static com.pos.gui.CajaTest.principalAbierta;
import static com.pos.gui.CajaTest.valor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pos.BaseDatosPrueba;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.AbstractButton;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Los reportes X y Z de la pestana Reportes sobre la factura 900 liquidada hoy en la caja 1. */
@Timeout(120)
class ReporteTest {

	static final Path IMPRESORA = Paths.get("/var/tmp/impresoras/caja");

	/** El supervisor (o quien sea) se identifica para generar el reporte seleccionado. */
	static void generar(JPanelReporte panelReporte, String usuario) throws Exception {
		Files.deleteIfExists(IMPRESORA);
		SwingUtilities.invokeLater(((AbstractButton) campo(panelReporte, "jbGenerarReporte"))::doClick);
		CajaTest.identificar(panelReporte, usuario);
		SwingUtilities.invokeLater(((AbstractButton) campo(panelReporte, "jbAceptarAutenticacion"))::doClick);
	}

	static String impreso() throws Exception {
		for (int i = 0; i < 100 && !Files.exists(IMPRESORA); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(1000);
		return new String(Files.readAllBytes(IMPRESORA), StandardCharsets.UTF_8);
	}

	@Test
	void reportesXyZConSupervisor() throws Exception {
		BaseDatosPrueba.cargar("pos", "datos_host.sql");
		BaseDatosPrueba.cargar("pos", "datos_caja.sql");
		BaseDatosPrueba.cargar("pos", "datos_impresion.sql");
		BaseDatosPrueba.ejecutar("pos", "update factura set fecha = (now() at time zone 'America/Bogota')::date where id_caja = 1 and numero = 900");
		ingresar("CAJERO1", "clave");
		Principal principal = principalAbierta();
		JPanelReporte panelReporte = (JPanelReporte) ((JTabbedPane) principal.getContentPane()).getComponentAt(2);

		// sin la actividad de sistema 2 no hay reporte
		generar(panelReporte, "CAJERO1");
		assertEquals("Usuario incorrecto", mensajeMostrado());
		SwingUtilities.invokeAndWait(() -> ((java.awt.Window) CajaTest.campoSinError(panelReporte, "jdAutorizacionAdministrador")).setVisible(false));

		generar(panelReporte, "SUPER");
		String strReporteX = impreso();
		assertTrue(strReporteX.contains("COMPROBANTE X") && strReporteX.contains("FACTURAS DEL: C1-900 - C1-900"), strReporteX);
		// totales por base de IVA, medio de pago y cajero
		assertTrue(strReporteX.contains("IVA 19       4,000.00       760.00") && strReporteX.contains("Efectivo    1.00       4,760.00")
				&& strReporteX.contains("CARLA RIOS      4,760.00"), strReporteX);
		assertEquals("0", valor("select count(*) from comprobante_diario_caja where id_caja = 1"));

		// el Z se numera, se imprime dos veces y se graba
		SwingUtilities.invokeAndWait(((AbstractButton) campo(panelReporte, "jrbReporteZ"))::doClick);
		generar(panelReporte, "SUPER");
		String strReporteZ = impreso();
		assertEquals(2, strReporteZ.split("NUMERO 1\n", -1).length - 1, strReporteZ);
		// despues del Z no queda nada que reportar
		assertEquals("No hay facturas para generar el reporte", mensajeMostrado());
		assertEquals("SUPER 1", valor("select id_usuario || ' ' || numero from comprobante_diario_caja where id_caja = 1"
				+ " and fecha = (now() at time zone 'America/Bogota')::date"));
		SwingUtilities.invokeAndWait(principal::dispose);
	}
}
