package com.pos.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pos.BaseDatosPrueba;

import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Field;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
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
}
