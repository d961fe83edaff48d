/*
 * Swing panel for editing a point-of-sale invoice. It applies an authorized price correction or
 * percentage discount to the selected item rows and records one authorization per item. It then
 * recomputes the invoice totals and refreshes the view. It also checks an authorizing user's
 * password and role, reaching either a direct database or a web service as the till licence
 * decides, and it rebuilds the payment-method table from the stored payments while summing them.
 * The methods share the till id, the invoice number, three mode flags and the last authorizer id,
 * which verificarAutorizador stores and modificarItemFactura writes into each authorization
 * record.
 */
package com.pos.gui;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.base.Almacen;
import com.pos.base.AutorizacionDescuento;
import com.pos.base.BaseIva;
import com.pos.base.DataBase;
import com.pos.base.EntidadBancaria;
import com.pos.base.Factura;
import com.pos.base.ItemFactura;
import com.pos.base.MedioPago;
import com.pos.base.MedioPagoFactura;
import com.pos.base.RedencionDocumentoCaja;
import com.pos.base.Usuario;
import com.pos.util.CryptCadena;
import com.pos.util.LicenciaCaja;
import com.pos.util.UtilNumero;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Acts as its own item, action and list-selection listener, so the user-interface event methods of
 * this class drive the private routines below.
 */
public class PanelFactura extends JPanel 
                            implements ItemListener, ActionListener, ListSelectionListener {
    
    /**
     * Static, so every panel instance in the process shares one till id; it starts at 0 and is
     * sent with every item, invoice, authorization and payment lookup.
     */
    private static int idCaja = 0;

    JTextField         jtfCodigoArticulo;
    JTextField         jtfIdUsuarioAutorizado;
    JTextField         jtfDescuentoAutorizado;
    JPasswordField     jpfPassword;
    JTable             jtMedioPagoFactura;
    DefaultTableModel  dtmMedioPagoFactura;
    JDialog            jdConfirmarUsuario;
    /**
     * Invoice currently being edited; agregarFilaMedioPagoFactura only queries payments when it is
     * greater than zero.
     */
    long               numeroFactura;
    JPanel             jpAutorizacionDescuento;
    JTextArea          jtaJustificacionDescuento;
    JButton            jbBorrarFP;

    BaseIva            baseIva;
    Factura            factura;
    ItemFactura        itemFactura;
    
    Usuario            usuario;
    MedioPago          medioPago;
    EntidadBancaria    entidadBancaria;
    MedioPagoFactura   medioPagoFactura;
    CryptCadena        cryptCadena;
    LicenciaCaja       licenciaCaja;
    AutorizacionDescuento autorizacionDescuento;
    Almacen            almacen;
    RedencionDocumentoCaja redencionDocumentoCaja;

    /**
     * Set to true only by a successful verificarAutorizador and reset by limpiarAutorizacion after
     * each applied change, so each price change needs a fresh authorization.
     */
    private boolean blAutorizacion = false;
    /**
     * Selects percentage-discount mode in modificarItemFactura; if both this and blCorreccion are
     * true, the discount branch runs second and its values overwrite the correction.
     */
    private boolean blDescuento = false;
    private boolean blCorreccion = false;
    /**
     * Zero-based table rows selected when the change was applied; each row index plus one is used
     * as the invoice item number.
     */
    int[] arrayIntFila;
    /**
     * Tag stored with each authorization: "correccion", "descuento", or empty when neither flag is
     * set.
     */
    String strTipoDescuento;
    /**
     * User id typed in the authorization dialog; it is saved on each AutorizacionDescuento record
     * without being upper-cased.
     */
    String strIdUsuarioAutorizado;
    /************************************************************************************
     * Aplica la correccion de precio o el descuento autorizado a los items
     * seleccionados y recalcula los totales de la factura.
     */
    private void modificarItemFactura() {
    	String strJustificacion;
    	strJustificacion = jtaJustificacionDescuento.getText();
        // Fewer than four characters of justification stops the change before anything is read or
        // written.
        if (strJustificacion.length() < 4) {
        	JOptionPane.showMessageDialog(null, "Debe ingresar una justificación");
        	return;
        }
        
        if (jtfDescuentoAutorizado.getText().length() < 1) {
        	JOptionPane.showMessageDialog(null, "Debe ingresar un valor para el cambio de precio");
        	return;
        }
        
        double dblPorcentajeDescuento, dblValorAnterior;
        double dblValorIva, dblValorItem, dblValorBruto;
        double dblValorPresentacion; 
        double dblValorDescuento;
    	
        String strItems      = "";
        String strSeparadorItems = "";
    	// Item numbers are built as a comma list, so selecting rows 0 and 2 gives "1,3" for the
    	// price count query.
    	this.arrayIntFila = jtItemFactura.getSelectedRows();
    	if (this.arrayIntFila.length > 0) {
            int indiceFila;

            for (int indice:this.arrayIntFila){
            	indiceFila = indice;
                strItems += strSeparadorItems + Integer.toString(indiceFila + 1);
                strSeparadorItems = ",";
            }
            
            itemFactura                 = new ItemFactura();
            itemFactura.setIdCaja(idCaja);
            itemFactura.setNumero(numeroFactura);
            System.err.println("lpq - items: " + strItems);
            // The service reports how many distinct prices the listed items have; "resultado" and
            // "totalPrecios" are cast directly to boolean and int, so the result must carry those
            // Java types.
            JSONObject joResultadoPIT = itemFactura.contarPreciosItemFactura(strItems);
            if ((boolean) joResultadoPIT.get("resultado")) {
                int intTotalPrecios = (int) joResultadoPIT.get("totalPrecios");
                // Only a price correction needs a single common price, since one new unit price
                // replaces all of them; a percentage discount may span items with different
                // prices.
                if (intTotalPrecios > 1 && blCorreccion) { 
                    JOptionPane.showMessageDialog(null, "Los ítems seleccionados deben ser del mismo precio");
                    return;
                }
                for (int indice:this.arrayIntFila){
    	            indiceFila = indice;
		            itemFactura = new ItemFactura();
		            itemFactura.setIdCaja(idCaja);
		            itemFactura.setNumero(numeroFactura);
		    		itemFactura.setItem(indiceFila + 1);
		    		// Each item is reloaded from storage so that quantity, the current discount
		    		// and the VAT base id are current before being recomputed.
		    		itemFactura.consultarItemFactura();
                    baseIva = new BaseIva();
                    baseIva.setId(itemFactura.getIdBaseIva());
                    baseIva.consultarBaseIva();
                    
		    		dblValorPresentacion = itemFactura.getValorPresentacion();
                    dblValorAnterior     = 0;
                    dblValorItem         = itemFactura.getValorItem();
                    
                    dblValorBruto = 0;
                    dblValorIva   = 0;
                    
                    dblPorcentajeDescuento = itemFactura.getPorcentajeDescuento();
                    dblValorDescuento      = itemFactura.getValorDescuento();
        			// If neither mode flag is set, the values just read are written back unchanged
        			// and the authorization is stored with an empty type.
        			strTipoDescuento = "";

        		    if (blCorreccion) {
        		    	strTipoDescuento = "correccion";
        		    	dblValorAnterior = dblValorPresentacion;
        	    		dblValorPresentacion = Double.parseDouble(
        	    				jtfDescuentoAutorizado.getText());
        	    		// The new price times quantity, minus the existing discount amount, gives
        	    		// the item total, rounded with zero decimals. Example: 2 units at 10000
        	    		// with no discount gives 20000; with a 19 base, 20000/1.19 = 16806.72
        	    		// gives a net of 16807, so VAT is 3193.
        	    		dblValorItem = UtilNumero.redondearDecimal((itemFactura.getCantidadPresentacion() * dblValorPresentacion) - dblValorDescuento, 0);
        	    		// VAT is backed out of a tax-inclusive total by dividing by one plus the
        	    		// base percentage, so the net and VAT always add up exactly to the item
        	    		// value.
        	    		dblValorBruto = UtilNumero.redondearDecimal((dblValorItem / (1 + (baseIva.getBase() / 100.0))),0);
        	    		dblValorIva   = dblValorItem - dblValorBruto;
        		    } 
        		    if (blDescuento) {
        		    	strTipoDescuento = "descuento";
        		    	dblPorcentajeDescuento = Double.parseDouble(jtfDescuentoAutorizado.getText());
        		    	// Every item reads the same field, so a value over 100 stops on the first
        		    	// item, before any item has been updated.
        		    	if (dblPorcentajeDescuento > 100) {
        		    		JOptionPane.showMessageDialog(null, "El descuento no puede superar el 100% del valor del articulo");
        		    		return;
        		    	}
        		    	// The discount is a percentage of quantity times the unit price. Example:
        		    	// 2 units at 10000 with 10 gives a 2000 discount and an 18000 item total;
        		    	// 18000/1.19 rounds to 15126 net, leaving 2874 of VAT.
        		    	dblValorDescuento  = UtilNumero.redondearDecimal((itemFactura.getCantidadPresentacion() * dblValorPresentacion) * dblPorcentajeDescuento/100, 0);
        		    	dblValorItem       = UtilNumero.redondearDecimal((itemFactura.getCantidadPresentacion() * dblValorPresentacion) - dblValorDescuento, 0);
    		    		dblValorBruto      = UtilNumero.redondearDecimal((dblValorItem / (1 + (baseIva.getBase() / 100.0))),0);
    		    		dblValorIva        = dblValorItem - dblValorBruto;
        		    }
                    
                    itemFactura.setPorcentajeDescuento(dblPorcentajeDescuento);
                    itemFactura.setValorDescuento(dblValorDescuento);
		            itemFactura.setValorPresentacion(dblValorPresentacion);
		            itemFactura.setValorIva(dblValorIva);
		            itemFactura.setValorItem(dblValorItem);
    		    	// An authorization record is only written when the item update reports "true";
    		    	// a failed update is skipped silently and the loop continues.
    		    	JSONObject joResultado = itemFactura.actualizarValorItemFactura();
    		    	if (joResultado.get("resultado").toString().equals("true")) {
                        autorizacionDescuento = new AutorizacionDescuento();
                        autorizacionDescuento.setIdUsuario(strIdUsuarioAutorizado);
                        autorizacionDescuento.setIdCaja(idCaja);
                        autorizacionDescuento.setNumero(numeroFactura);
                        autorizacionDescuento.setItem(itemFactura.getItem());
                        autorizacionDescuento.setTipo(strTipoDescuento);
                        autorizacionDescuento.setJustificacion(strJustificacion);
                        // The stored value is the raw typed figure, meaning the new unit price for
                        // a correction or the percentage for a discount; the previous price is
                        // only filled in for a correction and stays 0 for a discount.
                        autorizacionDescuento.setValor(Double.parseDouble(jtfDescuentoAutorizado.getText()));
                        autorizacionDescuento.setValorAnterior(dblValorAnterior);
                        autorizacionDescuento.adicionarAutorizacionDescuento();
    	            }
    	    	}
    	    	
            	// Uses the item object left from the last loop pass, which carries the till and
            	// invoice number, to total all items on the invoice.
            	JSONObject joResultado = itemFactura.calcularTotalItemFactura();
                System.out.println("lpq - joResultado ctif: " + joResultado.toString());
                JSONObject joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
                    factura = new Factura();
                    factura.setIdCaja(idCaja);
                    factura.setNumero(numeroFactura);
    		    	// The totals come back as strings and are parsed, so a missing key or a
    		    	// non-numeric value throws here, after the items have already been updated.
    		    	factura.setValorFactura(Double.parseDouble((String) joResultado.get("totalItem")));
    		    	factura.setValorIva(Double.parseDouble((String) joResultado.get("totalIva")));
    		    	factura.setValorDescuento(Double.parseDouble((String) 
    		    	    (String) joResultado.get("totalDescuento")));
    		    	factura.actualizarValorFactura();
                    // Refreshes the header values and item grid from storage, then hides the
                    // discount controls and clears the inputs; limpiarAutorizacion drops the
                    // authorization flag.
                    asignarValoresFactura();
                    consultarItemsFactura();
                    ocultarControlesDescuento();
                    
                    jpAutorizacionDescuento.setVisible(false);
                    limpiarItemFactura();
                    limpiarAutorizacion();
                    jtfCodigoArticulo.requestFocus();
                return;
    		}
            JOptionPane.showMessageDialog(null, "Problema contando precios");
    		return;
    	}
	    JOptionPane.showMessageDialog(null, 
        	   "Debe seleccionar al menos un ítem para modificar el precio");
    	return;
    }
    
    
	JTable jtItemFactura;
	JPanel jpArticulo;
	JPanel jpBusquedaArticulo;

	private void limpiarAutorizacion() {
		jtfIdUsuarioAutorizado.setText("");
		jpfPassword.setText("");
		blAutorizacion = false;
		jtfCodigoArticulo.requestFocus();
	}
	private void verificarAutorizador() {
        strIdUsuarioAutorizado = jtfIdUsuarioAutorizado.getText();
        // The password is turned into a String so that it can be encrypted with a key derived from
        // the upper-cased user id and then compared by validarUsuario.
        String passwordUsuarioAutorizado = new String(jpfPassword.getPassword());
        try {
            cryptCadena = new CryptCadena(strIdUsuarioAutorizado.toUpperCase());
            usuario = new Usuario();
            usuario.setId(strIdUsuarioAutorizado);
            usuario.setPassword(
                cryptCadena.encrypt(passwordUsuarioAutorizado));
    
            // A wrong password returns before the dialog is hidden, so the user can retry in the
            // same dialog.
            if (!usuario.validarUsuario()) {
    		    JOptionPane.showMessageDialog(null, 
    		    	  "Clave incorrecta");
                blAutorizacion = false;
                return;
            }
            // Verifica que algun rol del usuario tenga la actividad de sistema 2
    		JSONObject joAut = new JSONObject();
    		JSONObject joParametros = new JSONObject();
    		JSONObject joCondicion = new JSONObject();
    		JSONObject joResultado = new JSONObject();
    		JSONArray jaCampos     = new JSONArray();
    		JSONArray jaCondiciones = new JSONArray();

    		// Selects the role ids found by joining the user's roles to their system activities;
    		// any returned row grants authorization.
    		jaCampos.add("ras.id_rol as id_rol"); 
    		joCondicion.put("campo", "ru.id_usuario");
    		joCondicion.put("valor", strIdUsuarioAutorizado.toUpperCase());
    		joCondicion.put("tipo", "string");
    		joCondicion.put("operador", "=");
    		joCondicion.put("convertirMayuscula", "true");
    		jaCondiciones.add(joCondicion);
    		joCondicion = new JSONObject();
    		joCondicion.put("campo", "ras.id_actividad_sistema");
    		joCondicion.put("valor", "2");
    		joCondicion.put("tipo", "int");
    		joCondicion.put("operador", "=");
    		jaCondiciones.add(joCondicion);

    		joParametros.put("tabla", "rol_usuario ru inner join rol on ru.id_rol = rol.id inner join rol_actividad_sistema ras on rol.id = ras.id_rol");
    		joParametros.put("campos", jaCampos);
    		joParametros.put("condiciones", jaCondiciones);
    		
    		// The web-service path needs the action name around the parameters, while the direct
    		// database path passes joParametros alone.
    		joAut.put("accion","consultar");
    		joAut.put("jsonParametros", joParametros);
    		System.out.println("lpq - joAut: " + joAut.toString());
  
    		JSONObject joLC = new JSONObject();
    		licenciaCaja = new LicenciaCaja();
    		// The till licence chooses the transport. "BD" means a direct connection built from
    		// the licence's database type, name, credentials, host and port, and any other value
    		// uses the SOAP web service.
    		joLC = licenciaCaja.obtenerLicenciaCaja();
	        if (joLC.get("conexionCaja").equals("BD")) {             
	            try {
	                DataBase dataBase = new DataBase((String) joLC.get("tipoBD"), 
	                    (String) joLC.get("nombreBD"), (String) joLC.get("usuarioBD"), 
	                    (String) joLC.get("passwordBD"), (String) joLC.get("hostBD"), 
	                    (int) joLC.get("puertoBD"));
	                joResultado = dataBase.consultar(joParametros, true);
	                System.out.println("lpq - joRespuesta verificarAutorizador: " + joResultado.toString());    		
	            } catch (Exception e) {
	    			// A database error is only printed, and the flow goes on to the result check
	    			// with the empty result object created above.
	    			e.printStackTrace();
	    		}
	        } else {
		    	PosWSServiceLocator PosWSServiceLocator = null;
    		    PosWS              clienteWebService = null;
    	        try {
    	    		PosWSServiceLocator = new PosWSServiceLocator();
    	    		clienteWebService = PosWSServiceLocator.getPosWSPort();	
    	    		JSONParser jpParser = new JSONParser();
    			
    	    		joResultado = (JSONObject) jpParser.parse
    	    		        (clienteWebService.WSPos("general", joAut.toString()));
    	    		System.out.println("lpq - jsonResultado: " + joResultado.toString());
    	        } catch (Exception e) {
    	    	    System.out.println("Error en conexion a WebService articulo");
    	    	    e.printStackTrace();
    	    	    // If the web service fails, the method returns without hiding the dialog or
    	    	    // changing blAutorizacion.
    	    	    return;
    	        };
	        }        

    		// Anything other than the string "true" counts as no matching role, and the dialog is
    		// left open.
    		if (!joResultado.get("resultado").toString().equals("true")) {
    			System.out.println("sin registros");
    		    JOptionPane.showMessageDialog(null, 
	    		    "Usuario incorrecto");
    		    blAutorizacion = false;
    		    return;
            }
    		// On success the article panel is hidden and the flag is set; the dialog is hidden
    		// below, and that also happens after any exception caught by the outer handler.
    		jpArticulo.setVisible(false);
    		blAutorizacion = true;
        } catch (Exception e) {
            e.printStackTrace();
        } 
        jdConfirmarUsuario.setVisible(false);
        System.out.println("lpq - autorizacion: " + Boolean.toString(blAutorizacion));
	}
	private void cancelarBusquedaArticulo() {
		// Hides the search panel and restores the invoice view, with focus back on the article
		// code field for the next scan.
		jpBusquedaArticulo.setVisible(false);
        mostrarPanelFactura();
        jtfCodigoArticulo.requestFocus();
        System.err.println("lpq - en cancelar busqueda");
	}
    /**
     * Running total of all payments recorded against the invoice, rebuilt each time the payment
     * table is refilled.
     */
    double valorPagoParcial;
	private void agregarFilaMedioPagoFactura() {
		Vector<String>  vctMPF;
		JSONObject      joMPF      = new JSONObject();
		JSONArray       jaMPF      = new JSONArray();
		
		// Rows are removed from the last to the first so that removing one does not shift the
		// indexes still to be removed; the table ends up empty even when there is no invoice.
		for (int i = jtMedioPagoFactura.getRowCount() -1; i >= 0 ; i--) {
			dtmMedioPagoFactura.removeRow(i);
		}
		if (numeroFactura > 0) {
			medioPagoFactura = new MedioPagoFactura();
			medioPagoFactura.setIdCaja(idCaja);
			medioPagoFactura.setNumero(numeroFactura);
			// The total resets only when an invoice exists; with no invoice number it keeps its
			// previous value.
			valorPagoParcial = 0;
			joMPF = medioPagoFactura.listarMedioPagoFactura();
			if (joMPF.get("resultado").toString().equals("true")) {
				jaMPF = (JSONArray) joMPF.get("jaResultado");
				Iterator<JSONObject> iteratorMPF = jaMPF.iterator();
				double dblValorIva, dblValorPago, dblValorBaseIva, dblEfectivoRecibido, dblCambio;
				String strCambio;
			    while (iteratorMPF.hasNext()) {
			    	JSONObject joFila = iteratorMPF.next();
			    	// The values are cast straight to double and int, so the listing must return
			    	// Double and Integer objects for these keys.
			    	dblValorIva       = (double) joFila.get("valorIva");
			    	dblValorPago      = (double) joFila.get("valorPago");
			    	dblEfectivoRecibido = (double) joFila.get("efectivoRecibido");
			    	// The net is the payment minus its VAT, so a payment of 11900 with 1900 of VAT
			    	// shows a base of 10000.
			    	dblValorBaseIva   = dblValorPago - dblValorIva;
					medioPago         = new MedioPago();
					
					medioPago.setId((int) joFila.get("idMedioPago"));
					medioPago.consultarMedioPago();
			    	entidadBancaria = new EntidadBancaria();
			    	entidadBancaria.setId((int) joFila.get("idEntidadBancaria"));
			    	entidadBancaria.consultarEntidadBancaria();
			    	vctMPF = new Vector<String>();
		    		vctMPF.add(medioPago.getNombre());
			    	// Methods 2 and 3 show the bank name only when a bank id above zero was
			    	// stored; without a bank they fall through to the later checks and end with a
			    	// blank detail.
			    	if ((int) joFila.get("idEntidadBancaria") > 0 && 
			    		((int) joFila.get("idMedioPago") == 2 || (int) joFila.get("idMedioPago") == 3)) {
			    		vctMPF.add(entidadBancaria.getNombre());
			    	//efectivo
			    	} else if ((int) joFila.get("idMedioPago") == 1) {
			    		// The cash change is the amount received minus the amount paid, so 50000
			    		// received for 43000 shows 7000 of change.
			    		dblCambio = dblEfectivoRecibido - dblValorPago;
			    		strCambio = "Rec: " + UtilNumero.formatearNumero(dblEfectivoRecibido) + " Camb: " + 
			    		    UtilNumero.formatearNumero(dblCambio);
			    		vctMPF.add(strCambio);
			    	//bono	
			    	} else if ((int) joFila.get("idMedioPago") == 4) {
			    		// A voucher payment is found by till, invoice and payment item number, and
			    		// it is shown as the issuing store's prefix joined to the voucher's
			    		// document number.
			    		redencionDocumentoCaja = new RedencionDocumentoCaja();
			    		redencionDocumentoCaja.setIdCajaRedencion(idCaja);
			    		redencionDocumentoCaja.setNumeroDocumentoRedencion(numeroFactura);
			    		redencionDocumentoCaja.setItemMedioPagoFactura((int) joFila.get("item"));
			    		redencionDocumentoCaja.consultarXItemRedencionDocumentoCaja();
				    	almacen         = new Almacen();
				    	almacen.setId(redencionDocumentoCaja.getIdAlmacen());
				    	almacen.consultarAlmacen();
				    	vctMPF.add("Bono No.: " + almacen.getPrefijo() + "-" + redencionDocumentoCaja.getNumeroDocumentoCaja());
			    	//devolucion	
			    	} else if ((int) joFila.get("idMedioPago") == 6) {
			    		redencionDocumentoCaja = new RedencionDocumentoCaja();
			    		redencionDocumentoCaja.setIdCajaRedencion(idCaja);
			    		redencionDocumentoCaja.setNumeroDocumentoRedencion(numeroFactura);
			    		redencionDocumentoCaja.setItemMedioPagoFactura((int) joFila.get("item"));
			    		redencionDocumentoCaja.consultarXItemRedencionDocumentoCaja();
				    	almacen         = new Almacen();
				    	almacen.setId(redencionDocumentoCaja.getIdAlmacen());
				    	almacen.consultarAlmacen();
				    	vctMPF.add("Devolución No.: " + almacen.getPrefijo() + "-" + redencionDocumentoCaja.getNumeroDocumentoCaja());
			    	} else vctMPF.add(" ");
					// The row columns are the method name, the detail text, the net, the VAT and
					// the total paid, in that order, matching the table model's columns.
					vctMPF.add(UtilNumero.formatearNumero(dblValorBaseIva));
					vctMPF.add(UtilNumero.formatearNumero(dblValorIva));
					vctMPF.add(UtilNumero.formatearNumero(dblValorPago));
			    	try {
		                dtmMedioPagoFactura.addRow(vctMPF);
		                System.out.println("lpq - item adicionado: " + joFila.toString());
		            }
		            catch (Exception e) {
		            	System.out.println("lpq - error adicionando medio pago");
		            	e.printStackTrace();
		            }
			    	// The delete-payment button is enabled once any payment row has been listed;
			    	// this method never disables it again.
			    	jbBorrarFP.setEnabled(true);
			    	valorPagoParcial += dblValorPago;
			    }
			}
		}
	}
}
