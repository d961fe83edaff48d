package com.pos.gui;

import static com.pos.gui.CajaTest.campo;
import static com.pos.gui.CajaTest.diligenciar;
import static com.pos.gui.CajaTest.ingresar;
import static com.pos.gui.CajaTest.principalAbierta;
import static com.pos.gui.CajaTest.valor;
import static com.pos.gui.ReporteTest.IMPRESORA;
import static com.pos.gui.ReporteTest.impreso;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pos.BaseDatosPrueba;

import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** La pestana Documentos de caja: recibo, bono y devolucion autorizada, impresos; una devolucion pendiente impresa despues. */
@Timeout(120)
class DocumentoCajaTest {

	static void clic(Object panel, String boton) throws Exception {
		SwingUtilities.invokeAndWait(((AbstractButton) campo(panel, boton))::doClick);
	}

	static void seleccionar(Object panel, String combo, int indice) throws Exception {
		JComboBox jcbCombo = (JComboBox) campo(panel, combo);
		SwingUtilities.invokeAndWait(() -> jcbCombo.setSelectedIndex(indice));
	}

	/** Cierra el documento abierto y crea otro del tipo de la lista con los datos del cliente. */
	static void crear(PanelDocumentoCaja panel, int tipo, String valorPago) throws Exception {
		clic(panel, "jbCancelarReciboCaja");
		seleccionar(panel, "jcbTipoDocumentoCaja", tipo);
		clic(panel, "jbCrearDocumentoCaja");
		diligenciar(panel, "jtfNombreCliente", "Ana Diaz");
		diligenciar(panel, "jtfDocumentoCliente", "52123456");
		diligenciar(panel, "jtfTelefonoCliente", "3001234567");
		if (tipo == 0) {
			diligenciar(panel, "jtaDetalle", "abono pedido");
		}
		diligenciar(panel, "jtfValorPago", valorPago);
	}

	@Test
	void reciboBonoYDevolucionSeGrabanEImprimen() throws Exception {
		BaseDatosPrueba.cargar("pos", "datos_host.sql");
		BaseDatosPrueba.cargar("pos", "datos_caja.sql");
		BaseDatosPrueba.cargar("pos", "datos_impresion.sql");
		BaseDatosPrueba.cargar("pos", "datos_documentos.sql");
		ingresar("CAJERO1", "clave");
		Principal principal = principalAbierta();
		JTabbedPane jtpPaneles = (JTabbedPane) principal.getContentPane();
		SwingUtilities.invokeAndWait(() -> jtpPaneles.setSelectedIndex(1));
		PanelDocumentoCaja panel = (PanelDocumentoCaja) jtpPaneles.getComponentAt(1);

		// recibo de caja en efectivo: cajon, recibo y copia
		crear(panel, 0, "30000");
		diligenciar(panel, "jtfEfectivoRecibido", "50000");
		assertEquals("20,000", ((JTextComponent) campo(panel, "jtfValorCambio")).getText());
		Files.deleteIfExists(IMPRESORA);
		clic(panel, "jbAceptarReciboCaja");
		String strRecibo = impreso();
		assertEquals("30000.0000 30000.0000 1 ABONO PEDIDO", valor("select valor_pago || ' ' || saldo_pendiente || ' ' || id_tipo_recibo_caja"
				+ " || ' ' || detalle from recibo_caja where id_almacen = 1 and numero = 41"));
		assertTrue(strRecibo.startsWith("\u001bp\u0000") && strRecibo.split("RECIBIDO DE: ANA DIAZ", -1).length == 3, strRecibo);

		// bono regalo
		crear(panel, 1, "20000");
		diligenciar(panel, "jtfEfectivoRecibido", "20000");
		clic(panel, "jbAceptarReciboCaja");
		assertEquals("2 BONO REGALO", valor("select id_tipo_recibo_caja || ' ' || detalle from recibo_caja where id_almacen = 1 and numero = 42"));

		// devolucion del recibo 40: sin autorizacion no se graba; el supervisor la autoriza
		crear(panel, 2, "");
		seleccionar(panel, "jcbTipoDocumentoDevolucion", 2);
		diligenciar(panel, "jtfNumeroDocumento", "PR-40");
		assertEquals("30000.0", ((JTextComponent) campo(panel, "jtfValorPago")).getText());
		diligenciar(panel, "jtaDetalle", "devuelve abono");
		assertTrue(!((AbstractButton) campo(panel, "jbAceptarReciboCaja")).isEnabled());
		SwingUtilities.invokeLater(((AbstractButton) campo(panel, "jbAutorizarDevolucion"))::doClick);
		CajaTest.identificar(panel, "SUPER");
		clic(panel, "jbAceptarAutenticarUsuario");
		Files.deleteIfExists(IMPRESORA);
		clic(panel, "jbAceptarReciboCaja");
		String strDevolucion = impreso();
		assertEquals("reciboCaja 40 30000.0000 activo", valor("select origen || ' ' || numero_factura || ' ' || valor || ' ' || estado"
				+ " from devolucion_caja where id_almacen = 1 and numero = 44"));
		assertEquals("0.0000", valor("select saldo_pendiente from recibo_caja where id_almacen = 1 and numero = 40"));
		assertTrue(strDevolucion.contains("DEVOLUCION EFECTIVO No.: 44"), strDevolucion);

		// la devolucion 43 pendiente se imprime y redime el saldo de la devolucion de venta 42
		JComboBox jcbPendiente = (JComboBox) campo(panel, "jcbDCPendienteImpresion");
		assertEquals("DC - 43 - ANA DIAZ", jcbPendiente.getItemAt(1));
		seleccionar(panel, "jcbDCPendienteImpresion", 1);
		Files.deleteIfExists(IMPRESORA);
		clic(panel, "jbImprimirDocumentoCaja");
		assertTrue(impreso().contains("DEVOLUCION EFECTIVO No.: 43"));
		assertEquals("activo", valor("select estado from devolucion_caja where id_almacen = 1 and numero = 43"));
		assertEquals("0.0000", valor("select saldo_pendiente from devolucion_venta where id_almacen = 1 and numero = 42"));
		assertEquals("2380.0000", valor("select valor from redencion_documento_caja where id_almacen = 1 and numero_documento_caja = 42"));
		SwingUtilities.invokeAndWait(principal::dispose);
	}
}
