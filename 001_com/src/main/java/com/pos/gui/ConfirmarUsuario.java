/*
 * Sets up an authorization dialog with absolute positioning and a user label; public fields let
 * the caller read the entered user id and whether access was granted.
 */
package com.pos.gui;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class ConfirmarUsuario extends JDialog {
    
	public String idUsuario = "";
	private String password = "";
	/**
	 * Starts false, so a caller that reads it before any change sees no authorization.
	 */
	public boolean autorizado = false;
    
	JLabel jlblIdUsuario;
	JLabel jlblPassword;
	public JTextField jtfIdUsuario;
	private JPasswordField jpfPassword;
	JButton jbAceptar;
    JButton jbCancelar;
   
	public ConfirmarUsuario() {
    	
        getContentPane().setLayout(null);
        
        setTitle("Autorización");
        
        jlblIdUsuario = new JLabel("Usuario: ");
        add(jlblIdUsuario);
        
    }
    
    
}
