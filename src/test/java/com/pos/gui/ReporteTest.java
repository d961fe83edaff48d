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
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Los reportes X y Z de la pestana Reportes sobre una venta de la caja 1 pagada en efectivo en la caja. */
@Timeout(120)
public class ReporteTest {

	public static final Path IMPRESORA = Paths.get("/var/tmp/impresoras/caja");

	/** El supervisor (o quien sea) se identifica para generar el reporte seleccionado. */
	static void generar(JPanelReporte panelReporte, String usuario) throws Exception {
		// Delete the old file first, so impreso waits for this report and not for an earlier
		// print.
		Files.deleteIfExists(IMPRESORA);
		// Use invokeLater so the test thread stays free to fill in the authentication dialog that
		// the click opens.
		SwingUtilities.invokeLater(((AbstractButton) campo(panelReporte, "jbGenerarReporte"))::doClick);
		CajaTest.identificar(panelReporte, usuario);
		SwingUtilities.invokeLater(((AbstractButton) campo(panelReporte, "jbAceptarAutenticacion"))::doClick);
	}

	public static String impreso() throws Exception {
		// Wait up to 100 × 100 ms = 10 s for the file to appear; if it never does, readAllBytes
		// throws.
		for (int i = 0; i < 100 && !Files.exists(IMPRESORA); i++) {
			Thread.sleep(100);
		}
		// The file may exist before writing ends, so an extra second lets the whole job arrive.
		Thread.sleep(1000);
		return new String(Files.readAllBytes(IMPRESORA), StandardCharsets.UTF_8);
	}

	@Test
	void reportesXyZConSupervisor() throws Exception {
		BaseDatosPrueba.cargar("pos", "datos_host.sql");
		BaseDatosPrueba.cargar("pos", "datos_impresion.sql");
		// sin las facturas de datos_impresion: la caja 1 reporta solo su venta
		BaseDatosPrueba.cargar("pos", "datos_caja.sql");
		ingresar("CAJERO1", "clave");
		Principal principal = principalAbierta();
		// dos arroces y la bolsa, que cobra el impuesto al consumo (INC), pagados en efectivo
		PanelFactura panelFactura = CajaTest.venderArroz(principal, "2");
		String strNumero = ((JTextComponent) campo(panelFactura, "jtfNumeroFactura")).getText();
		CajaTest.adicionarItem(panelFactura, "B003", "1");
		SwingUtilities.invokeAndWait(((AbstractButton) campo(panelFactura, "jbPagarFactura"))::doClick);
		CajaTest.pagarEfectivo(panelFactura, "4910", "5000");
		// sin confirmacion, Liquidar graba el efectivo pendiente y liquida una sola vez
		BaseDatosPrueba.ejecutar("pos", "update parametro set valor = 'false' where parametro = 'confirmaLiquidacionFactura'");
		Files.deleteIfExists(IMPRESORA);
		SwingUtilities.invokeAndWait(((AbstractButton) campo(panelFactura, "jbLiquidarFactura"))::doClick);
		// Turn confirmation back on right away, so later tests see it on.
		BaseDatosPrueba.ejecutar("pos", "update parametro set valor = 'true' where parametro = 'confirmaLiquidacionFactura'");
		assertEquals("liquidada", valor("select estado from factura where id_caja = 1 and numero = " + strNumero));
		// Count headers as pieces minus one. Without a limit, split drops trailing empty pieces,
		// so a header at the very end would not count.
		assertEquals(1, impreso().split("FACTURA DE VENTA").length - 1);
		JPanelReporte panelReporte = (JPanelReporte) ((JTabbedPane) principal.getContentPane()).getComponentAt(2);

		// sin la actividad de sistema 2 no hay reporte
		generar(panelReporte, "CAJERO1");
		assertEquals("Usuario incorrecto", mensajeMostrado());
		// The rejected login leaves the authorization dialog open; hide it so the next generar
		// starts fresh.
		SwingUtilities.invokeAndWait(() -> ((java.awt.Window) CajaTest.campoSinError(panelReporte, "jdAutorizacionAdministrador")).setVisible(false));

		generar(panelReporte, "SUPER");
		String strReporteX = impreso();
		assertTrue(strReporteX.contains("COMPROBANTE X") && strReporteX.contains("FACTURAS DEL: C1-" + strNumero + " - C1-" + strNumero), strReporteX);
		// totales por base de IVA (el INC aparte), medio de pago y cajero
		assertTrue(strReporteX.contains("IVA 19       4,134.03       775.97") && strReporteX.matches("(?s).*\\n +INC +\\S+ +50\\n.*")
				&& strReporteX.contains("Efectivo       1          4,910") && strReporteX.contains("CARLA RIOS         4,910"), strReporteX);
		// The X report only prints; it stores no daily voucher row.
		assertEquals("0", valor("select count(*) from comprobante_diario_caja where id_caja = 1"));

		// el Z se numera, se imprime dos veces y se graba
		SwingUtilities.invokeAndWait(((AbstractButton) campo(panelReporte, "jrbReporteZ"))::doClick);
		generar(panelReporte, "SUPER");
		String strReporteZ = impreso();
		// The -1 limit keeps a trailing empty piece, so both copies count even when the text ends
		// in the marker.
		assertEquals(2, strReporteZ.split("NUMERO 1\n", -1).length - 1, strReporteZ);
		// despues del Z no queda nada que reportar
		assertEquals("No hay facturas para generar el reporte", mensajeMostrado());
		// Take today's date in the America/Bogota zone, since that is the date the voucher row
		// must carry.
		assertEquals("SUPER 1", valor("select id_usuario || ' ' || numero from comprobante_diario_caja where id_caja = 1"
				+ " and fecha = (now() at time zone 'America/Bogota')::date"));
		SwingUtilities.invokeAndWait(principal::dispose);
	}
}
