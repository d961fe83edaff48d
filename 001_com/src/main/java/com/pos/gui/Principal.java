package com.pos.gui;

import com.pos.util.VersionATPos;

import java.awt.EventQueue;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;

/**
 * Ventana principal de la caja: guarda la sesion del cajero y muestra la factura, los documentos de caja y los reportes
 */
public class Principal extends JFrame {

	private static final long serialVersionUID = 1L;
	private static String idUsuario;
	private static String password;
	private static int idCaja;

	public Principal() {
		setTitle("AT POS " + VersionATPos.strVersion);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(0, 0, 1024, 740);
	}

	public void establecerSesion(String idUsuario, String password, int idCaja) {
		Principal.idUsuario = idUsuario;
		Principal.password = password;
		Principal.idCaja = idCaja;
	}

	/**
	 * Los paneles de la sesion, cada uno en su pestana
	 */
	void mostrarPaneles() {
		JTabbedPane jtpPaneles = new JTabbedPane();
		jtpPaneles.addTab("Factura", new PanelFactura(idUsuario, idCaja));
		jtpPaneles.addTab("Documentos de caja", new PanelDocumentoCaja(idCaja, idUsuario));
		jtpPaneles.addTab("Reportes", new JPanelReporte());
		setContentPane(jtpPaneles);
	}

	public static void main(String[] args) {
		// Sin sesion establecida la caja empieza por el ingreso del cajero
		if (idUsuario == null) {
			MainPos.main(args);
			return;
		}
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				Principal principal = new Principal();
				principal.mostrarPaneles();
				principal.setVisible(true);
			}
		});
	}

	public static String getIdUsuario() {
		return idUsuario;
	}

	public static String getPassword() {
		return password;
	}

	public static int getIdCaja() {
		return idCaja;
	}
}
