/*
 * Checks a cash-register login in three steps and stops at the first failure: the register
 * licence, then whether this user may use that register, then the user's credentials. Each failure
 * shows a Swing message dialog and returns false.
 */
package com.pos.util;

import com.pos.base.Cajero;
import com.pos.base.Usuario;

import javax.swing.JOptionPane;

import org.json.simple.JSONObject;

public class SesionCaja
{
    private String idUsuario=null;
    private String password=null;
    
    public SesionCaja(String idUsuario, String password)
    {
        this.idUsuario=idUsuario;
        this.password=password;
    }
    
    /**
     * The register check and the credential check both show "Usuario incorrecto", so the dialog
     * does not tell the two failures apart.
     */
    public boolean validarSesionCaja()
    {
        JSONObject joRespuesta = new JSONObject();
        LicenciaCaja licenciaCaja = new LicenciaCaja();
        joRespuesta=licenciaCaja.obtenerLicenciaCaja();
        // resultado is unboxed here, so a response without that key throws NullPointerException
        // instead of returning false.
        if((boolean)joRespuesta.get("resultado")==true)
        {
            System.out.println("Punto autorizado");   
            // The register id is read from the same LicenciaCaja instance after
            // obtenerLicenciaCaja has run on it.
            Cajero cajero = new Cajero(licenciaCaja.
                                        getIdCaja(),
                                        this.idUsuario);
            if(cajero.validarCaja()==true)
            {
                Usuario usuario = new Usuario(
                                        this.idUsuario,
                                        this.password);
                if(usuario.validarUsuario()==true)
                {                    
                    return true;
                }
                else
                {
                    JOptionPane.showMessageDialog(null, "Usuario incorrecto");
                    return false;
                }
            }
            else
            {
                JOptionPane.showMessageDialog(null, "Usuario incorrecto");
                return false;
            }
        }
        else
        {
            JOptionPane.showMessageDialog(null, "Punto no autorizado");
            return false;
        }
    }
}
