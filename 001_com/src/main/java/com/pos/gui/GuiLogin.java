/*
 * Login window that reads a user id and password and encrypts the password with a CryptCadena
 * keyed on the uppercased id. SesionCaja then validates the id and encrypted password.
 * LicenciaCaja is loaded before validation. On success its idCaja, the id and the encrypted
 * password go to Principal, its main window starts, and this frame is disposed. CANCELAR only
 * disposes the frame.
 */
package com.pos.gui;

import com.pos.util.CryptCadena;
import com.pos.util.DecryptCadena;
import com.pos.util.LicenciaCaja;
import com.pos.util.SesionCaja;
import com.pos.util.VersionATPos;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class GuiLogin extends JFrame implements ActionListener{
	
	JTextField tfIdUsuario;
	JTextField tfPassword;
	JPasswordField jpfPassword;
	
	JButton btnIngresar;
	JButton btnCancelar;
	
	JPanel panel;
	JLabel lblUsuario;
	JLabel lblPassword;
	
	CryptCadena cryptCadena;
	DecryptCadena decryptCadena;
	
 
	public GuiLogin(){
		
		super();
		
		setTitle("INGRESO "+VersionATPos.strVersion);
		
		panel = new JPanel();
	    getContentPane().add(panel, BorderLayout.CENTER);
	    panel.setLayout(null);
	   
	    lblUsuario = new JLabel("Usuario:");
	    lblUsuario.setBounds(73, 50, 68, 14);
	    panel.add(lblUsuario);
		tfIdUsuario = new JTextField("");
		tfIdUsuario.setBounds(161, 47, 86, 20);
		tfIdUsuario.addActionListener(transferirFoco); //El evento de transferir foco		
		panel.add(tfIdUsuario);
		tfIdUsuario.setColumns(10);
	   
	    lblPassword = new JLabel("Password:");
	    lblPassword.setBounds(73, 89, 78, 14);
	    panel.add(lblPassword);
		jpfPassword = new JPasswordField(); 
		jpfPassword.setBounds(161, 86, 86, 20);
		jpfPassword.setColumns(15);
		jpfPassword.addActionListener(transferirFoco); //El evento de transferir foco
		jpfPassword.addFocusListener(new FocusListener(){

			@Override
			public void focusGained(FocusEvent e) {
				
			}

			@Override
			public void focusLost(FocusEvent e) {
				
			}
			
		});
		// Together with transferirFoco registered above, Enter in the password field both moves
		// focus and submits by clicking INGRESAR.
		jpfPassword.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent ae) {
				btnIngresar.doClick();
			}
		});
		panel.add(jpfPassword);
	    
	    btnIngresar = 	new JButton("INGRESAR");
	    btnIngresar.setBounds(73, 130, 113, 23);
	    panel.add(btnIngresar);
	    btnCancelar = 	new JButton("CANCELAR");
	    btnCancelar.setBounds(206, 130, 113, 23);
	    panel.add(btnCancelar);
		
	    btnIngresar.addActionListener(this);
		btnCancelar.addActionListener(this);
		
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		try{
			if (e.getSource().equals(btnIngresar)){
				if (validarCampos()){
					String strPassword = new String(jpfPassword.getPassword());
					// The encryption key and the session user are the uppercased id, e.g. caja1
					// becomes CAJA1.
					cryptCadena = new CryptCadena(tfIdUsuario.getText().toUpperCase());
					String strPasswordEnc = cryptCadena.encrypt(strPassword);
					
					SesionCaja sesion = new SesionCaja(tfIdUsuario.getText().toUpperCase(),strPasswordEnc);
					LicenciaCaja licenciaCaja = new LicenciaCaja();
					licenciaCaja.obtenerLicenciaCaja();
					
					// On a failed validation nothing is shown or cleared here, and the frame stays
					// open for another attempt.
					if (sesion.validarSesionCaja()){

						Principal principal = new Principal();
						principal.establecerSesion(tfIdUsuario.getText(), strPasswordEnc, licenciaCaja.getIdCaja());
						
						Principal.main(null);
						dispose();
					}
					
				}

			}			
			
		} catch(Exception e1){
			// Exceptions from encryption, licensing or session start are printed, and the frame
			// stays open.
			e1.printStackTrace();
		}
		
		if (e.getSource().equals(btnCancelar)){
			System.out.println("Cancelar:");
			dispose();
		}
		
	}
	
	private boolean validarCampos() {
		return true;
	}


	
	/**
	 * Transferencia al siguiente campo con Enter
	 */
	private ActionListener transferirFoco = new ActionListener(){
        // This field initializer runs before the constructor body, so the registrations in the
        // constructor receive a non-null listener.
        @Override
		public void actionPerformed(ActionEvent ae)
        {
            ((Component)ae.getSource()).transferFocus();
        }
    };
    
    


}
