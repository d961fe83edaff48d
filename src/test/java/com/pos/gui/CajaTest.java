package com.pos.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pos.BaseDatosPrueba;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.FocusListener;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** La caja bajo Xvfb (DISPLAY de .ci/setup) sobre la base local (/var/LicCaja.bin, conexionCaja "BD"). */
@Timeout(120)
class CajaTest {

	@BeforeAll
	static void cargar() throws Exception {
		BaseDatosPrueba.cargar("pos", "datos_host.sql");
		BaseDatosPrueba.cargar("pos", "datos_caja.sql");
	}

	static Object campo(Object objeto, String nombre) throws Exception {
		Field field = objeto.getClass().getDeclaredField(nombre);
		field.setAccessible(true);
		return field.get(objeto);
	}

	static String mensajeMostrado() throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()
						&& ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
					JOptionPane optionPane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
					SwingUtilities.invokeLater(window::dispose);
					return String.valueOf(optionPane.getMessage());
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	static Principal principalAbierta() throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Frame frame : Frame.getFrames()) {
				if (frame instanceof Principal && frame.isShowing()) {
					return (Principal) frame;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	static void ingresar(String usuario, String password) throws Exception {
		GuiLogin[] login = new GuiLogin[1];
		SwingUtilities.invokeAndWait(() -> {
			login[0] = new GuiLogin();
			login[0].setVisible(true);
		});
		((JTextComponent) campo(login[0], "tfIdUsuario")).setText(usuario);
		((JTextComponent) campo(login[0], "jpfPassword")).setText(password);
		AbstractButton btnIngresar = (AbstractButton) campo(login[0], "btnIngresar");
		SwingUtilities.invokeLater(btnIngresar::doClick);
	}

	@Test
	void ingresoDelCajero() throws Exception {
		ingresar("CAJERO1", "otra");
		assertEquals("Usuario incorrecto", mensajeMostrado());
		ingresar("CAJERO2", "clave");
		assertEquals("Usuario incorrecto", mensajeMostrado());

		ingresar("cajero1", "clave");
		Principal principal = principalAbierta();
		assertTrue(principal != null, "no abrio la ventana principal");
		JTabbedPane jtpPaneles = (JTabbedPane) principal.getContentPane();
		assertEquals(3, jtpPaneles.getTabCount());
		assertEquals("CAJERO1", Principal.getIdUsuario().toUpperCase());
		assertEquals(1, Principal.getIdCaja());
		SwingUtilities.invokeAndWait(principal::dispose);
	}

	static String valor(String consulta) throws Exception {
		return BaseDatosPrueba.valor("pos", consulta);
	}

	/**
	 * Entra al campo, escribe el texto tecla por tecla (cada tecla pasa por los KeyListener del campo, que la validan
	 * y formatean) en lugar de lo que tenia, y lo deja, como el cajero al pasar al siguiente.
	 */
	static void diligenciar(Object panel, String campo, String texto) throws Exception {
		JTextComponent jtfCampo = (JTextComponent) campo(panel, campo);
		SwingUtilities.invokeLater(() -> {
			for (FocusListener listener : jtfCampo.getFocusListeners()) {
				listener.focusGained(new FocusEvent(jtfCampo, FocusEvent.FOCUS_GAINED));
			}
			jtfCampo.selectAll();
			for (char tecla : texto.toCharArray()) {
				int codigo = KeyEvent.getExtendedKeyCodeForChar(tecla);
				jtfCampo.dispatchEvent(new KeyEvent(jtfCampo, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, codigo, tecla));
				jtfCampo.dispatchEvent(new KeyEvent(jtfCampo, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, tecla));
				jtfCampo.dispatchEvent(new KeyEvent(jtfCampo, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, codigo, tecla));
			}
			for (FocusListener listener : jtfCampo.getFocusListeners()) {
				listener.focusLost(new FocusEvent(jtfCampo, FocusEvent.FOCUS_LOST));
			}
		});
		SwingUtilities.invokeAndWait(() -> { });
		for (Window window : Window.getWindows()) {
			if (window instanceof JDialog && window.isShowing()
					&& ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
				throw new AssertionError(campo + ": " + mensajeMostrado());
			}
		}
	}

	/** Factura al cliente 52123456 la cantidad de arroz; deja grabada la factura en proceso. */
	static PanelFactura venderArroz(Principal principal, String cantidad) throws Exception {
		PanelFactura panelFactura = (PanelFactura) ((JTabbedPane) principal.getContentPane()).getComponentAt(0);
		diligenciar(panelFactura, "jtfDocumento", "52123456");
		diligenciar(panelFactura, "jtfCodigoVendedor", "1");
		adicionarItem(panelFactura, "7701234567890", cantidad);
		return panelFactura;
	}

	/** Busca el articulo por su codigo, escribe la cantidad y guarda el item. */
	static void adicionarItem(PanelFactura panelFactura, String codigo, String cantidad) throws Exception {
		SwingUtilities.invokeAndWait(() -> panelFactura.buscarArticulo(codigo, 0));
		diligenciar(panelFactura, "jtfCantidad", cantidad);
		SwingUtilities.invokeAndWait(((AbstractButton) campo(panelFactura, "jbGuardarItem"))::doClick);
	}

	/** El usuario se identifica con la clave 'clave' en el dialogo de autorizacion que el panel tiene abierto. */
	static void identificar(Object panel, String usuario) throws Exception {
		Thread.sleep(500);
		SwingUtilities.invokeAndWait(() -> {
			((JTextComponent) campoSinError(panel, "jtfIdUsuarioAutorizado")).setText(usuario);
			((JTextComponent) campoSinError(panel, "jpfPassword")).setText("clave");
		});
	}

	@Test
	void ventaGrabaLaFacturaEnProcesoConSusItems() throws Exception {
		ingresar("CAJERO1", "clave");
		Principal principal = principalAbierta();
		PanelFactura panelFactura = (PanelFactura) ((JTabbedPane) principal.getContentPane()).getComponentAt(0);
		diligenciar(panelFactura, "jtfDocumento", "52123456");
		assertEquals("ANA DIAZ", ((JTextComponent) campo(panelFactura, "jtfNombreCliente")).getText());
		diligenciar(panelFactura, "jtfCodigoVendedor", "1");
		SwingUtilities.invokeAndWait(() -> panelFactura.buscarArticulo("7701234567890", 0));
		assertEquals("Arroz", ((JTextComponent) campo(panelFactura, "jtfNombreArticulo")).getText().trim());
		diligenciar(panelFactura, "jtfCantidad", "2");
		AbstractButton jbGuardarItem = (AbstractButton) campo(panelFactura, "jbGuardarItem");
		SwingUtilities.invokeAndWait(jbGuardarItem::doClick);

		String strNumero = ((JTextComponent) campo(panelFactura, "jtfNumeroFactura")).getText();
		String strFactura = " where id_caja = 1 and numero = " + strNumero;
		assertEquals("proceso", valor("select estado from factura" + strFactura));
		assertEquals(2.0, Double.parseDouble(valor("select cantidad_presentacion from item_factura" + strFactura + " and item = 1")));
		assertEquals(4760.0, Double.parseDouble(valor("select valor_item from item_factura" + strFactura + " and item = 1")));
		// IVA incluido en el precio: 19% de la base
		assertEquals(760.0, Double.parseDouble(valor("select valor_iva from item_factura" + strFactura + " and item = 1")));

		// un segundo item, buscado por su nombre con F3, y se borra
		JList jlArticulos = (JList) campo(panelFactura, "jlArticulos");
		SwingUtilities.invokeAndWait(() -> {
			try {
				panelFactura.buscarFuncion(new KeyEvent(panelFactura, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F3, KeyEvent.CHAR_UNDEFINED));
				((JTextComponent) campo(panelFactura, "jtfNombreArticuloBusqueda")).setText("azucar");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			panelFactura.buscarArticuloNombre();
			jlArticulos.setSelectedIndex(0);
			for (KeyListener listener : jlArticulos.getKeyListeners()) {
				listener.keyPressed(new KeyEvent(jlArticulos, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
			}
		});
		assertEquals("Azucar", ((JTextComponent) campo(panelFactura, "jtfNombreArticulo")).getText().trim());
		diligenciar(panelFactura, "jtfCantidad", "1");
		SwingUtilities.invokeAndWait(jbGuardarItem::doClick);
		assertEquals("2", valor("select count(*) from item_factura" + strFactura));
		JTable jtItemFactura = (JTable) campo(panelFactura, "jtItemFactura");
		SwingUtilities.invokeAndWait(() -> jtItemFactura.setRowSelectionInterval(1, 1));
		AbstractButton jbBorrarItem = (AbstractButton) campo(panelFactura, "jbBorrarItem");
		SwingUtilities.invokeAndWait(jbBorrarItem::doClick);
		assertEquals(1, jtItemFactura.getRowCount());
		assertEquals("1", valor("select count(*) from item_factura" + strFactura));
		SwingUtilities.invokeAndWait(principal::dispose);

		// la factura en proceso se retoma en la siguiente sesion
		ingresar("CAJERO1", "clave");
		Principal siguiente = principalAbierta();
		PanelFactura panelSiguiente = (PanelFactura) ((JTabbedPane) siguiente.getContentPane()).getComponentAt(0);
		JComboBox jcbFacturaPendiente = (JComboBox) campo(panelSiguiente, "jcbFacturaPendiente");
		int intPendiente = -1;
		for (int i = 1; i < jcbFacturaPendiente.getItemCount(); i++) {
			if (jcbFacturaPendiente.getItemAt(i).toString().startsWith(strNumero + " - ")) {
				intPendiente = i;
			}
		}
		assertTrue(intPendiente > 0, "la factura en proceso no se lista");
		int intSeleccion = intPendiente;
		SwingUtilities.invokeAndWait(() -> jcbFacturaPendiente.setSelectedIndex(intSeleccion));
		assertEquals(1, ((JTable) campo(panelSiguiente, "jtItemFactura")).getRowCount());
		SwingUtilities.invokeAndWait(siguiente::dispose);
	}

	@Test
	void autorizacionDePrecioPorSupervisor() throws Exception {
		ingresar("CAJERO1", "clave");
		Principal principal = principalAbierta();
		PanelFactura panelFactura = venderArroz(principal, "1");
		String strNumero = ((JTextComponent) campo(panelFactura, "jtfNumeroFactura")).getText();

		// el supervisor se identifica en el dialogo de autorizacion
		SwingUtilities.invokeLater(((AbstractButton) campo(panelFactura, "jbAutorizarDescuento"))::doClick);
		identificar(panelFactura, "SUPER");
		SwingUtilities.invokeLater(((AbstractButton) campo(panelFactura, "jbAceptarAutenticarUsuario"))::doClick);
		Thread.sleep(500);
		SwingUtilities.invokeAndWait(() -> {
			try {
				((AbstractButton) campo(panelFactura, "jrbDescuento")).doClick();
				((JTable) campo(panelFactura, "jtItemFactura")).setRowSelectionInterval(0, 0);
				((JTextComponent) campo(panelFactura, "jtfDescuentoAutorizado")).setText("10");
				((JTextComponent) campo(panelFactura, "jtaJustificacionDescuento")).setText("cliente frecuente");
				((AbstractButton) campo(panelFactura, "jbGuardarDescuento")).doClick();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});

		String strItem = "from item_factura where id_caja = 1 and numero = " + strNumero + " and item = 1";
		assertEquals(238.0, Double.parseDouble(valor("select valor_descuento " + strItem)));
		assertEquals(2142.0, Double.parseDouble(valor("select valor_item " + strItem)));
		assertEquals("SUPER", valor("select upper(id_usuario) from autorizacion_descuento where id_caja = 1 and numero = " + strNumero
				+ " and tipo = 'descuento' and justificacion = 'cliente frecuente'"));
		SwingUtilities.invokeAndWait(principal::dispose);
	}

	@Test
	void ventaPorElServicioWebDelHost() throws Exception {
		Path licencia = Paths.get("/var/LicCaja.bin");
		Path respaldo = Paths.get("/var/LicCaja.bin.prueba");
		BaseDatosPrueba.publicarServicioWeb();
		Files.copy(licencia, respaldo, StandardCopyOption.REPLACE_EXISTING);
		Files.copy(CajaTest.class.getResourceAsStream("/LicCaja_ws.bin"), licencia, StandardCopyOption.REPLACE_EXISTING);
		try {
			ingresar("CAJERO1", "clave");
			Principal principal = principalAbierta();
			assertTrue(principal != null, "no abrio la ventana principal");
			PanelFactura panelFactura = venderArroz(principal, "3");
			String strNumero = ((JTextComponent) campo(panelFactura, "jtfNumeroFactura")).getText();
			assertEquals(3.0, Double.parseDouble(valor("select cantidad_presentacion from item_factura where id_caja = 1 and numero = "
					+ strNumero + " and item = 1")));
			SwingUtilities.invokeAndWait(principal::dispose);
		} finally {
			Files.move(respaldo, licencia, StandardCopyOption.REPLACE_EXISTING);
		}
	}

	@Test
	void promocionEImpuestoAlConsumoEnElPrecio() throws Exception {
		ingresar("CAJERO1", "clave");
		Principal principal = principalAbierta();
		PanelFactura panelFactura = (PanelFactura) ((JTabbedPane) principal.getContentPane()).getComponentAt(0);
		JTextComponent jtfValorUnitario = (JTextComponent) campo(panelFactura, "jtfValorUnitario");
		// el 10% de la promocion vigente sale del precio con IVA
		SwingUtilities.invokeAndWait(() -> panelFactura.buscarArticulo("7709876543210", 0));
		assertEquals("4284.0", jtfValorUnitario.getText());
		// el articulo del parametro articuloINC lleva el valorINC
		SwingUtilities.invokeAndWait(() -> panelFactura.buscarArticulo("B003", 0));
		assertEquals("150.0", jtfValorUnitario.getText());
		SwingUtilities.invokeAndWait(principal::dispose);
	}

	static void medioPago(PanelFactura panelFactura, String nombre) throws Exception {
		SwingUtilities.invokeAndWait(() -> ((JComboBox) campoSinError(panelFactura, "jcbMedioPago")).setSelectedItem(nombre));
	}

	/** El cajero escoge efectivo y escribe el valor a pagar y el efectivo recibido. */
	static void pagarEfectivo(PanelFactura panelFactura, String valor, String recibido) throws Exception {
		medioPago(panelFactura, "Efectivo");
		diligenciar(panelFactura, "jtfValorMedioPago", valor);
		diligenciar(panelFactura, "jtfEfectivoRecibido", recibido);
	}

	@Test
	void pagosLiquidacionImprimeAbreCajonYCorta() throws Exception {
		BaseDatosPrueba.cargar("pos", "datos_caja.sql");
		BaseDatosPrueba.cargar("pos", "datos_impresion.sql");
		ingresar("CAJERO1", "clave");
		Principal principal = principalAbierta();
		PanelFactura panelFactura = venderArroz(principal, "20");
		String strNumero = ((JTextComponent) campo(panelFactura, "jtfNumeroFactura")).getText();
		String strFactura = " where id_caja = 1 and numero = " + strNumero;
		assertEquals("45220.0000", valor("select valor_factura from factura" + strFactura));
		AbstractButton jbAdicionarMedioPago = (AbstractButton) campo(panelFactura, "jbAdicionarMedioPago");
		AbstractButton jbPagarFactura = (AbstractButton) campo(panelFactura, "jbPagarFactura");
		SwingUtilities.invokeAndWait(jbPagarFactura::doClick);

		// tarjeta debito con su entidad bancaria y comision; el supervisor autoriza retirarla
		medioPago(panelFactura, "Tarjeta debito");
		diligenciar(panelFactura, "jtfValorMedioPago", "1000");
		diligenciar(panelFactura, "jtfTarjeta", "1234");
		SwingUtilities.invokeAndWait(jbAdicionarMedioPago::doClick);
		assertEquals("2 1 1000.0000 20.0000", valor("select id_medio_pago || ' ' || id_entidad_bancaria || ' ' || valor_pago || ' ' || valor_comision"
				+ " from medio_pago_factura" + strFactura));
		SwingUtilities.invokeLater(((AbstractButton) campo(panelFactura, "jbBorrarFP"))::doClick);
		identificar(panelFactura, "SUPER");
		SwingUtilities.invokeAndWait(((AbstractButton) campo(panelFactura, "jbAceptarAutenticarUsuario"))::doClick);
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals("0", valor("select count(*) from medio_pago_factura" + strFactura));
		// sin pagos la factura vuelve a los items: se pasa de nuevo a pagar
		SwingUtilities.invokeAndWait(jbPagarFactura::doClick);

		// un bono (recibo de caja PR-40) y la devolucion de venta PR-43 se rediman por su saldo
		medioPago(panelFactura, "Bono");
		diligenciar(panelFactura, "jtfNumeroDC", "PR-40");
		assertEquals("30,000", ((JTextComponent) campo(panelFactura, "jtfValorDC")).getText());
		// mal escrito despues, el numero no conserva el saldo del bono buscado: no se puede pagar con el
		AssertionError aeNumero = assertThrows(AssertionError.class, () -> diligenciar(panelFactura, "jtfNumeroDC", "PR40"));
		assertTrue(aeNumero.getMessage().contains("mero incorrecto"), aeNumero.getMessage());
		JTextComponent jtfValorDC = (JTextComponent) campo(panelFactura, "jtfValorDC");
		for (int i = 0; i < 50 && !jtfValorDC.getText().isEmpty(); i++) {
			Thread.sleep(100);
		}
		assertEquals("", jtfValorDC.getText());
		diligenciar(panelFactura, "jtfNumeroDC", "PR-40");
		SwingUtilities.invokeAndWait(jbAdicionarMedioPago::doClick);
		assertEquals("0.0000", valor("select saldo_pendiente from recibo_caja where id_almacen = 1 and numero = 40"));
		medioPago(panelFactura, "Devolucion venta");
		diligenciar(panelFactura, "jtfNumeroDC", "PR-43");
		SwingUtilities.invokeAndWait(jbAdicionarMedioPago::doClick);
		assertEquals("0.0000", valor("select saldo_pendiente from devolucion_venta where id_almacen = 1 and numero = 43"));

		// el resto en efectivo, con cambio
		pagarEfectivo(panelFactura, "12840", "20000");
		assertEquals("12,840", ((JTextComponent) campo(panelFactura, "jtfValorMedioPago")).getText());
		assertEquals("20,000", ((JTextComponent) campo(panelFactura, "jtfEfectivoRecibido")).getText());
		assertEquals("7,160", ((JTextComponent) campo(panelFactura, "jtfEfectivoCambio")).getText());
		Files.deleteIfExists(ReporteTest.IMPRESORA);
		SwingUtilities.invokeAndWait(jbAdicionarMedioPago::doClick);
		assertEquals("12840.0000 20000.0000", valor("select valor_pago || ' ' || efectivo_recibido from medio_pago_factura" + strFactura + " and id_medio_pago = 1"));
		SwingUtilities.invokeAndWait(((AbstractButton) campo(panelFactura, "jbLiquidarFactura"))::doClick);

		assertEquals("liquidada", valor("select estado from factura" + strFactura));
		assertEquals("activo 30000.0000 recibo_caja, activo 2380.0000 devolucion_venta", valor("select string_agg(estado || ' ' || valor || ' ' || origen_documento_caja,"
				+ " ', ' order by item_medio_pago_factura) from redencion_documento_caja where id_caja_redencion = 1 and numero_documento_redencion = " + strNumero));
		// cada pago se reparte por base de IVA
		assertEquals(7220.0, Double.parseDouble(valor("select sum(valor_iva) from iva_medio_pago_factura" + strFactura)), 0.01);
		String strImpreso = ReporteTest.impreso();
		assertTrue(strImpreso.contains("\u001bp\u0000"), "sin apertura de cajon");
		assertTrue(strImpreso.contains("FACTURA DE VENTA No.: C1" + strNumero), strImpreso);
		assertTrue(strImpreso.contains("CAMBIO:..........7,160"), strImpreso);
		assertTrue(strImpreso.contains("\u001dV\u0001"), "sin corte de papel");
		SwingUtilities.invokeAndWait(principal::dispose);
	}

	static Object campoSinError(Object objeto, String nombre) {
		try {
			return campo(objeto, nombre);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
