package com.gui;

import java.awt.EventQueue;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class VentanaSticker extends JFrame {

	private JPanel contentPane;
	private JTextField jtfCodigoArticulo;
	private JTextField jtfCantidad;
	private JLabel jlblTipoEtiqueta;
	private JComboBox jcbTipoEtiqueta;
	private JLabel jlblArticulo;
	private JLabel jlblCantidad;
	private JButton btnGenerar;
	private JLabel jlblImpresora;
	private JComboBox jcbImpresora;
	private String strIdUsuario;
	private String strPassword;
	private String strToken;
	private int intIdRol;

	/**
	 * @wbp.parser.entryPoint
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					VentanaSticker frame = new VentanaSticker();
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
	public VentanaSticker() {
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 450, 300);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(null);
		setContentPane(contentPane);
		
		jlblTipoEtiqueta = new JLabel("Tipo Etiqueta:");
		jlblTipoEtiqueta.setBounds(34, 62, 104, 22);
		contentPane.add(jlblTipoEtiqueta);
		
		jcbTipoEtiqueta = new JComboBox();
		jcbTipoEtiqueta.setBounds(152, 63, 125, 22);
		jcbTipoEtiqueta.addItem("Modelo pequeño");
		jcbTipoEtiqueta.addItem("Modelo grande");
		contentPane.add(jcbTipoEtiqueta);
		
		jlblArticulo = new JLabel("Artículo");
		jlblArticulo.setBounds(34, 103, 89, 22);
		contentPane.add(jlblArticulo);
		
		jtfCodigoArticulo = new JTextField();
		jtfCodigoArticulo.setBounds(152, 104, 104, 21);
		contentPane.add(jtfCodigoArticulo);
		jtfCodigoArticulo.setColumns(10);
		
		jlblCantidad = new JLabel("Cantidad");
		jlblCantidad.setBounds(34, 131, 95, 29);
		contentPane.add(jlblCantidad);
		
		jtfCantidad = new JTextField();
		jtfCantidad.setBounds(152, 135, 104, 29);
		contentPane.add(jtfCantidad);
		jtfCantidad.setColumns(10);
		
		btnGenerar = new JButton("Generar");
		btnGenerar.setBounds(134, 187, 89, 23);
		contentPane.add(btnGenerar);
		
		jlblImpresora = new JLabel("Impresora");
		jlblImpresora.setBounds(34, 28, 95, 22);
		contentPane.add(jlblImpresora);
		
		jcbImpresora = new JComboBox();
		jcbImpresora.setBounds(152, 29, 206, 22);
		contentPane.add(jcbImpresora);
		buscarImpresoras();
		
	}

	// Keeps the data of the logged-in user's session
	public void establecerSesion(String strIdUsuario, String strPassword, String strToken, int intIdRol) {
		this.strIdUsuario = strIdUsuario;
		this.strPassword = strPassword;
		this.strToken = strToken;
		this.intIdRol = intIdRol;
	}
	
	private void buscarImpresoras(){
		PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
		jcbImpresora.addItem(" - - Seleccione una impresora - -");
		for (PrintService printService : services) {
			System.out.println("impresora: " + printService.getName());
			jcbImpresora.addItem(printService.getName());
		}
        
	}
}
