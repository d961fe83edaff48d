/*
 * Lays out an internal frame with labelled text fields for a number and a client, placed by fixed
 * coordinates; main opens it on its own for viewing.
 */
package com.pos.gui;

import java.awt.EventQueue;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class JIFFactura extends JInternalFrame {

	private JTextField textField;
	private JTextField textField_1;

	/**	 * Launch the application.	 */
	public static void main(String[] args) {
		// Creation is queued onto the event dispatch thread, because Swing components must be
		// built and shown there.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					JIFFactura frame = new JIFFactura();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** Create the frame.	 */
	public JIFFactura() {
		// Places the frame at 100,100 with a 450 by 300 size, which the fixed coordinates below
		// must fit inside.
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(null);
		
		JLabel lblNmero = new JLabel("Número:");
		lblNmero.setBounds(75, 68, 46, 14);
		getContentPane().add(lblNmero);
		
		textField = new JTextField();
		textField.setBounds(150, 65, 86, 20);
		getContentPane().add(textField);
		textField.setColumns(10);
		
		JLabel lblCliente = new JLabel("Cliente");
		lblCliente.setBounds(75, 127, 46, 14);
		getContentPane().add(lblCliente);
		
		textField_1 = new JTextField();
		textField_1.setBounds(150, 124, 86, 20);
		getContentPane().add(textField_1);
		textField_1.setColumns(10);

	}
}
