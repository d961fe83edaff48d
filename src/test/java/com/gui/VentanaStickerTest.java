package com.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pos.BaseDatosPrueba;

import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Supplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * El generador de etiquetas bajo Xvfb (DISPLAY de .ci/setup) contra el servicio web del host y la cola CUPS "sticker",
 * cuyos bytes escribe stubs/cups-backend-archivo en /var/tmp/impresoras/sticker.
 */
@Timeout(120)
class VentanaStickerTest {

	static final Path IMPRESORA = Paths.get("/var/tmp/impresoras/sticker");

	@BeforeAll
	static void iniciar() throws Exception {
		BaseDatosPrueba.cargar("pos", "datos_host.sql");
		BaseDatosPrueba.publicarServicioWeb();
	}

	static Object campo(Object objeto, String nombre) throws Exception {
		Field field = objeto.getClass().getDeclaredField(nombre);
		field.setAccessible(true);
		return field.get(objeto);
	}

	static void enEdt(Runnable accion) throws Exception {
		SwingUtilities.invokeAndWait(accion);
	}

	/** Espera el mensaje que la ventana muestra con JOptionPane, lo cierra y lo devuelve. */
	static String mensajeMostrado() throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					JOptionPane optionPane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
					String strMensaje = String.valueOf(optionPane.getMessage());
					SwingUtilities.invokeLater(window::dispose);
					return strMensaje;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	static String esperar(Supplier<String> valor) throws Exception {
		for (int i = 0; i < 300 && valor.get().isEmpty(); i++) {
			Thread.sleep(100);
		}
		return valor.get();
	}

	static VentanaSticker abrirVentana() throws Exception {
		VentanaSticker[] ventana = new VentanaSticker[1];
		enEdt(() -> {
			// la sesion como la deja VentanaLogin despues de validar al usuario
			new VentanaSticker().establecerSesion("ADMIN", "secreto", "1", 9);
			ventana[0] = new VentanaSticker();
			ventana[0].setVisible(true);
		});
		enEdt(() -> {
			try {
				((JComboBox) campo(ventana[0], "jcbAlmacen")).setSelectedItem("Principal");
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		return ventana[0];
	}

	static VentanaLogin abrirLogin() throws Exception {
		VentanaLogin[] login = new VentanaLogin[1];
		enEdt(() -> {
			login[0] = new VentanaLogin();
			login[0].setVisible(true);
		});
		return login[0];
	}

	static void buscarCodigo(VentanaSticker ventana, int item, String codigo) throws Exception {
		JTextComponent jtfCodigo = (JTextComponent) campo(ventana, "jtfCodigoArticulo" + item);
		SwingUtilities.invokeLater(() -> {
			jtfCodigo.setEnabled(true);
			jtfCodigo.setText(codigo);
			for (FocusListener listener : jtfCodigo.getFocusListeners()) {
				listener.focusLost(new FocusEvent(jtfCodigo, FocusEvent.FOCUS_LOST));
			}
		});
	}

	@Test
	void ingresoRechazadoPorLicenciaEnEstaMaquina() throws Exception {
		VentanaLogin login = abrirLogin();
		((JTextComponent) campo(login, "jtfIdUsuario")).setText("ADMIN");
		((JTextComponent) campo(login, "jpfPassword")).setText("secreto");
		AbstractButton btnIngresar = (AbstractButton) campo(login, "btnIngresar");
		SwingUtilities.invokeLater(btnIngresar::doClick);
		assertEquals("Licencia invalida", mensajeMostrado());
		enEdt(login::dispose);
	}

	@Test
	void cancelarConElPasswordEscritoCierraSinIntentarElIngreso() throws Exception {
		VentanaLogin login = abrirLogin();
		JTextComponent jpfPassword = (JTextComponent) campo(login, "jpfPassword");
		AbstractButton btnCancelar = (AbstractButton) campo(login, "btnCancelar");
		// el clic en CANCELAR le quita el foco al password y luego pulsa el boton
		SwingUtilities.invokeLater(() -> {
			for (FocusListener listener : jpfPassword.getFocusListeners()) {
				listener.focusLost(new FocusEvent(jpfPassword, FocusEvent.FOCUS_LOST, false, btnCancelar));
			}
			btnCancelar.doClick();
		});
		enEdt(() -> { });
		boolean blnCerrada = !login.isDisplayable();
		if (!blnCerrada) {
			mensajeMostrado();
		}
		assertTrue(blnCerrada);
	}

	@Test
	void consultaDeArticuloMuestraNombrePrecioConIvaYCodigos() throws Exception {
		VentanaSticker ventana = abrirVentana();
		buscarCodigo(ventana, 0, "7701234567890");
		JTextComponent jtaItem = (JTextComponent) campo(ventana, "jtaItem0");
		String strVista = esperar(jtaItem::getText);
		assertTrue(strVista.contains("Arroz blanco x 500 g"), "[" + strVista.replace("\n", "|") + "]");
		// el area que se llena es la que se ve en ese lugar
		assertEquals(jtaItem, SwingUtilities.getDeepestComponentAt(jtaItem.getParent(), jtaItem.getX() + 5, jtaItem.getY() + 5));
		assertTrue(strVista.contains("7701234567890"), strVista);
		assertTrue(strVista.contains("$2,380"), strVista);
		// precio por unidad comprando 3: el total de las 3 con IVA
		assertTrue(strVista.contains("$6,783"), strVista);

		buscarCodigo(ventana, 0, "000");
		assertEquals("Artículo no encontrado", mensajeMostrado());
		enEdt(ventana::dispose);
	}

	@Test
	void generarEnviaEtiquetasDplALaImpresoraElegida() throws Exception {
		Files.deleteIfExists(IMPRESORA);
		VentanaSticker ventana = abrirVentana();
		buscarCodigo(ventana, 0, "7701234567890");
		esperar(((JTextComponent) campo(ventana, "jtaItem0"))::getText);
		buscarCodigo(ventana, 1, "7709876543210");
		esperar(((JTextComponent) campo(ventana, "jtaItem1"))::getText);
		enEdt(() -> {
			try {
				((JComboBox) campo(ventana, "jcbImpresora")).setSelectedItem("sticker");
				((JComboBox) campo(ventana, "jcbTipoEtiqueta")).setSelectedIndex(2);
				((JTextComponent) campo(ventana, "jtfCantidad0")).setText("2");
				((JTextComponent) campo(ventana, "jtfCantidad1")).setText("1");
				((AbstractButton) campo(ventana, "jchbPrecio0")).setSelected(true);
				((AbstractButton) campo(ventana, "jchbPrecio1")).setSelected(true);
				((AbstractButton) campo(ventana, "jbGenerar")).doClick();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		String strImpreso = esperar(() -> leer(IMPRESORA));
		assertTrue(strImpreso.startsWith("\u0002L"), strImpreso);
		assertTrue(strImpreso.contains("Arroz blanco x 500 g") && strImpreso.contains("AZUCAR REFINADA"), strImpreso);
		assertTrue(strImpreso.contains("$2,380") && strImpreso.contains("$4,760"), strImpreso);
		assertTrue(strImpreso.contains("RF REF-AZ1"), strImpreso);

		// etiqueta de gondola: los campos y posiciones de /var/parametrosStickerGondola.txt
		Files.delete(IMPRESORA);
		enEdt(() -> {
			try {
				((JComboBox) campo(ventana, "jcbTipoEtiqueta")).setSelectedIndex(3);
				((AbstractButton) campo(ventana, "jbGenerar")).doClick();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
		strImpreso = esperar(() -> leer(IMPRESORA));
		assertTrue(strImpreso.startsWith("\u0002L") && strImpreso.contains("Arroz blanco x 500 g"), strImpreso);
		assertTrue(strImpreso.contains("1e21040003002007701234567890"), strImpreso);
		enEdt(ventana::dispose);
	}

	static String leer(Path archivo) {
		try {
			return Files.exists(archivo) ? new String(Files.readAllBytes(archivo), StandardCharsets.ISO_8859_1) : "";
		} catch (Exception e) {
			return "";
		}
	}
}
