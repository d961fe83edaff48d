/*
 * A Swing login window that checks the machine's licence, asks a JAX-RPC web service for a token,
 * then validates the user's credentials before opening VentanaSticker. The constructor places the
 * fields at fixed positions; Enter moves focus on, and leaving the password field triggers
 * INGRESAR. actionPerformed sends INGRESAR to ingresarAplicacion, which runs the licence lookup,
 * the token request and the user validation in that order, since each step needs the previous
 * one's result. The token and the chosen role id are handed to VentanaSticker through
 * establecerSesion.
 */
package com.gui;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.util.FuncionesFecha;
import com.util.LicenciaHost;
import com.util.Red;
import com.util.Version;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.xml.rpc.ServiceException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class VentanaLogin extends JFrame implements ActionListener {
	JTextField jtfIdUsuario;
	JTextField jtfPassword;
	JPasswordField jpfPassword;
	JButton btnIngresar;
	JButton btnCancelar;
	JPanel panel;
	JLabel lblUsuario;
	JLabel lblPassword;
	LicenciaHost licenciaHost;
	VentanaSticker ventanaSticker;
	PosWSServiceLocator posWSServiceLocator;
	PosWS posWS;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					VentanaLogin frame = new VentanaLogin();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public VentanaLogin() {
		setTitle("INGRESO " + Version.strVersion);
		setBounds(100, 100, 600, 300);
		panel = new JPanel();
		getContentPane().add(panel, BorderLayout.CENTER);
		// With a null layout each component appears only where its setBounds puts it, so every
		// added component needs explicit bounds.
		panel.setLayout(null);

		lblUsuario = new JLabel("Usuario:");
		lblUsuario.setBounds(73, 50, 68, 14);
		panel.add(lblUsuario);

		jtfIdUsuario = new JTextField("");
		jtfIdUsuario.setBounds(161, 47, 86, 20);
		// transferirFoco is declared further down, but field initializers run before the
		// constructor body, so it is already set here.
		jtfIdUsuario.addActionListener(transferirFoco);
		panel.add(jtfIdUsuario);
		jtfIdUsuario.setColumns(10);

		lblPassword = new JLabel("Password:");
		lblPassword.setBounds(73, 89, 78, 14);
		panel.add(lblPassword);

		jpfPassword = new JPasswordField();
		jpfPassword.setBounds(161, 86, 86, 20);
		jpfPassword.setColumns(15);
		jpfPassword.addActionListener(transferirFoco);
		jpfPassword.addFocusListener(new FocusListener() {

			// Leaving the password field, for example by Enter through transferirFoco, submits the
			// login. It is skipped when focus moves to CANCELAR, so cancelling never logs in. It
			// is also skipped while INGRESAR is pressed, so that button's own action event does
			// not run the login a second time.
			@Override
			public void focusLost(FocusEvent e) {
				// Un clic en INGRESAR o en CANCELAR hace su propia accion
				if (e.getOppositeComponent() != btnCancelar && !btnIngresar.getModel().isPressed())
					btnIngresar.doClick();

			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});
		panel.add(jpfPassword);

		btnIngresar = new JButton("INGRESAR");
		btnIngresar.setBounds(73, 130, 113, 23);
		panel.add(btnIngresar);

		btnCancelar = new JButton("CANCELAR");
		btnCancelar.setBounds(206, 130, 113, 23);
		panel.add(btnCancelar);

		btnIngresar.addActionListener(this);
		btnCancelar.addActionListener(this);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Exceptions from the login are printed and swallowed; the cancel check sits outside the
		// try and still runs.
		try {
			if (e.getSource().equals(btnIngresar)) {

				ingresarAplicacion();

			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (e.getSource().equals(btnCancelar)) {
			System.out.println("Cancelar:");
			dispose();
		}
	}

	/**
	 * Returns a JSON error object on licence or connection failure and null otherwise;
	 * actionPerformed ignores the value, so the user sees only the dialogs shown here.
	 */
	private JSONObject ingresarAplicacion() {
		JSONObject joResultado = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		if (validarCampos()) {
			try {
				licenciaHost = new LicenciaHost();
				posWSServiceLocator = new PosWSServiceLocator();
				posWS = posWSServiceLocator.getPosWSPort();

				// Must run before getMacAutorizada below, which reads the MAC this call loads.
				licenciaHost.obtenerLicencia();
				String strIP = "";
				boolean blnIpEncontrada = false;
				System.out.println("campos completos");
				String strPassword = new String(jpfPassword.getPassword());
				// obtener ips
				JSONObject joRed = Red.getInformacionRed();

				JSONArray jaRed = (JSONArray) joRed.get("red");
				Iterator<JSONObject> iteratorRed = jaRed.iterator();
				// Finds the interface whose MAC equals the licensed one and keeps its IP for both
				// requests. For example, with entries {mac:A, ip:x} and {mac:B, ip:y} and licensed
				// MAC B, strIP becomes y. If nothing matches, the licence is rejected.
				loop: while (iteratorRed.hasNext()) {
					JSONObject joFila = iteratorRed.next();
					if (licenciaHost.getMacAutorizada().equals(joFila.get("mac"))) {
						strIP = (String) joFila.get("ip");
						blnIpEncontrada = true;
						break loop;
					}
				}
				if (!blnIpEncontrada) {
					JOptionPane.showMessageDialog(null, "Licencia invalida");
					joRespuesta.put("resultado", false);
					joRespuesta.put("mensaje", "Error en licencia");
					joRespuesta.put("codigoDB", "5");
					return joRespuesta;
				}

				// Builds
				// {"accion":"solicitarToken","jsonParametros":{"ip":...,"origen":"generadorSticker"}}
				// for the "seguridad" service.
				JSONObject joParametros = new JSONObject();
				JSONObject joSolicitudToken = new JSONObject();
				joParametros.put("ip", strIP);
				joParametros.put("origen", "generadorSticker");
				joSolicitudToken.put("accion", "solicitarToken");
				joSolicitudToken.put("jsonParametros", joParametros);
				try {
					joResultado = (JSONObject) new JSONParser()
							.parse(posWS.WSPos("seguridad", joSolicitudToken.toString()));
				} catch (Exception e2) {
					System.err.println("lpq - Error 1: " + licenciaHost.getHostPadreWS() + " puerto: "
							+ licenciaHost.getPuertoPadreWS());
					e2.printStackTrace();
					joRespuesta.put("resultado", false);
					joRespuesta.put("mensaje", "Error conectando a Web Service solicitarToken");
					joRespuesta.put("codigoDB", "5");
					return joRespuesta;
				}
				// A false result here shows no dialog and falls through to return null, leaving
				// the window open.
				if ((Boolean) joResultado.get("resultado")) {
					// Obtener token
					String strToken = (String) joResultado.get("token");
					// Validar usuario
					JSONObject joValidacionUsuario = new JSONObject();

					joParametros = new JSONObject();
					JSONArray jaRU = new JSONArray();
					jaRU.add(2);
					jaRU.add(3);
					jaRU.add(9);
					jaRU.add(10);

					joParametros.put("idUsuario", jtfIdUsuario.getText());
					joParametros.put("password", strPassword);
					// The session id joins a fixed prefix with the current system date and time.
					joParametros.put("idSession", "generarSticker" + FuncionesFecha.fechaSistema()+FuncionesFecha.horaSistema());
					joParametros.put("token", strToken);
					joParametros.put("ip", strIP);
					joParametros.put("origen", "generadorSticker");
					joParametros.put("verificaRol", true);
					joParametros.put("rol", "1,2,3,9,10,11");
					joValidacionUsuario.put("accion", "validarUsuario");
					joValidacionUsuario.put("jsonParametros", joParametros);
					try {

						joResultado = (JSONObject) new JSONParser()
								.parse(posWS.WSPos("seguridad", joValidacionUsuario.toString()));
					} catch (Exception e2) {
						System.err.println("lpq - Error 2: " + licenciaHost.getIP() + " puerto: "
								+ licenciaHost.getPuerto());
						e2.printStackTrace();
						joRespuesta.put("resultado", false);
						joRespuesta.put("mensaje", "Error conectando a Web Service validarUsuario");
						joRespuesta.put("codigoDB", "5");
						return joRespuesta;
					}
					if ((Boolean) joResultado.get("resultado")) {
						System.out.println("lpq - resultadoValidacion: " + (joResultado.toString()));
						String strRol = (String) joResultado.get("rol");
						// Picks the first role id of 9 or more, or else the last one listed. For
						// example, "2,10,3" stops at 10, while "2,3" ends at 3. A non-numeric
						// entry throws NumberFormatException, which actionPerformed catches.
						String[] strArrayRol = strRol.split(",");
						int intIdRol = 0;
						for (int i = 0; i < strArrayRol.length; i++) {
							intIdRol = Integer.parseInt(strArrayRol[i]);
							if (intIdRol >= 9) {
								break;
							}
						}
						System.out.println("lpq - intIdRol...: " + intIdRol);
						// The session data is handed over before this login window is disposed.
						ventanaSticker = new VentanaSticker();
						ventanaSticker.establecerSesion(jtfIdUsuario.getText(), strPassword, strToken, intIdRol);
						VentanaSticker.main(null);
						dispose();
					} else {
						// resultado false
						JOptionPane.showMessageDialog(null, "Usuario incorrecto");
					}
				}

				System.out.println("lpq - IPS: " + joRed.toString());
				return null;
			} catch (HeadlessException e) {
				e.printStackTrace();
			} catch (ServiceException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private boolean validarCampos() {

		return true;
	}

	// Moves focus to the next field when Enter is pressed
	private ActionListener transferirFoco = new ActionListener() {
		// The cast holds because this listener is registered only on the user and password fields.
		@Override
		public void actionPerformed(ActionEvent ae) {
			((Component) ae.getSource()).transferFocus();
		}
	};

}
