/*
 * Records the payment methods for one point-of-sale invoice and shows its printout. Each call to
 * adicionarMedioPagoFactura checks the amount entered against the pending balance, inserts a
 * payment row and then splits the invoice VAT and INC across that payment in proportion. When the
 * method is a cash-desk document or a sales return, it also writes a redemption and lowers that
 * document's balance. The methods read fields that must already hold the cash desk, invoice
 * number, totals, pending balance and chosen method. When nothing is left to pay, the invoice may
 * be liquidated at once, depending on a stored parameter.
 */
package com.pos.gui;

import com.pos.base.Almacen;
import com.pos.base.DevolucionVenta;
import com.pos.base.ItemFactura;
import com.pos.base.IvaMedioPagoFactura;
import com.pos.base.MedioPagoFactura;
import com.pos.base.Parametro;
import com.pos.base.ReciboCaja;
import com.pos.base.RedencionDocumentoCaja;
import com.pos.main.ImpresionFactura;
import com.pos.util.FuncionesFecha;
import com.pos.util.UtilNumero;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Iterator;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionListener;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

@SuppressWarnings({ "unused", "unchecked" })
public class PanelFactura extends JPanel implements ItemListener, ActionListener, ListSelectionListener {

	// Static, so one cash-desk id is shared by every PanelFactura instance.
	private static int idCaja;
	JTextField jtfValorMedioPago;
	JTextField jtfTarjeta;
	JTextField jtfAutorizacion;
	JTextField jtfEfectivoRecibido;
	JTextField jtfEfectivoCambio;
	JTextField jtfNumeroDC;
	JTextField jtfValorDC;
	JLabel jlblDetalleDocumentoCaja;
	JComboBox jcbMedioPago;
	JTextArea jtaTextoImpresion;
	JButton jbCancelar;
	JDialog jdVentanaImpresion;
	int idCajero;
	int idMedioPago;
	int idEntidadBancaria;
	int autorizacionTarjeta;
	int numeroRecibo;
	int numeroTarjeta;
	int idBaseIva;
	int idArticuloINC;
	// Invoice that payments, VAT splits and redemptions are written against; the VAT, INC and
	// redemption steps run only when it is above zero.
	long numeroFactura;
	double valorItem;
	double valorTotalFactura;
	double valorIvaFactura;
	double comisionMedioPago;
	double valorComisionMedioPago;
	double valorMedioPago;
	// Amount still to be paid on the invoice; it drops by each accepted payment and is used to
	// prefill the next one.
	double valorPendienteMedioPago;
	double efectivoRecibido;
	// Per-unit INC amount, multiplied by the summed quantity of the idArticuloINC item rows.
	double valorINC;
	
	ItemFactura itemFactura;
	Parametro parametro;
	MedioPagoFactura medioPagoFactura;
	IvaMedioPagoFactura ivaMedioPagoFactura;
	Almacen almacen;
	ReciboCaja reciboCaja;
	DevolucionVenta devolucionVenta;
	RedencionDocumentoCaja redencionDocumentoCaja;

	
	// Builds the printout for the current cash desk and invoice; the dialog opens only when the
	// text is longer than 10 characters, and a failed build shows an error message instead.
	private void imprimirFactura() {
		// IMPRIMIR FACTURA
		ImpresionFactura impresionFactura = new ImpresionFactura(idCaja,numeroFactura);
		if (!impresionFactura.estado) {
			JOptionPane.showMessageDialog(null,"Error imprimiendo");
		} else {
			if (impresionFactura.textoImpresion.length()>10) {				
				jtaTextoImpresion.setText(impresionFactura.textoImpresion);
				jdVentanaImpresion.setVisible(true);
			}
		}
	}
	
	// Returns true only when the payment row and all of its VAT, INC and redemption rows were
	// stored; each validation or insert failure shows a message and returns false at that point.
	private boolean adicionarMedioPagoFactura() {
		JSONObject joResultado = new JSONObject(); 
		int itemMedioPagoFactura = 0;
		int ordenIvaMedioPagoFactura = 0;
		// Built once per call, so every redemption written in this call carries the same date and
		// time.
		String strFechaRedencion = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
		
		// Stops before any reads or writes once the invoice is fully paid.
		if (valorPendienteMedioPago==0) {
			JOptionPane.showMessageDialog(null, "No queda pago por procesar");
			return false;
		}
	
		medioPagoFactura = new MedioPagoFactura();
		medioPagoFactura.setIdCaja(idCaja);
		medioPagoFactura.setNumero(numeroFactura);
		medioPagoFactura.setIdMedioPago(idMedioPago);
		// Needs idCaja, numero and idMedioPago set first; when the lookup gives no result, the
		// payment is numbered as item 1.
		JSONObject joConsultaMedioPagoFactura  = medioPagoFactura.calcularItemSiguienteMedioPagoFactura();
		if ((boolean) joConsultaMedioPagoFactura.get("resultado")) {
			itemMedioPagoFactura = (int) joConsultaMedioPagoFactura.get("itemSiguiente");
		} else {
			itemMedioPagoFactura = 1;
		}
		medioPagoFactura.setItem(itemMedioPagoFactura);
		medioPagoFactura.setIdEntidadBancaria(idEntidadBancaria);

		try {
			// Methods 4 and 6 take their amount from the document value field, all others from the
			// general value field; commas are stripped so "1,250,000" parses as 1250000.
			if (idMedioPago==4 || idMedioPago==6) {
				valorMedioPago = Double.parseDouble(jtfValorDC.getText().replace(",", ""));
			} else {
				valorMedioPago = Double.parseDouble(jtfValorMedioPago.getText().replace(",", ""));
			}
		}
		catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Debe ingresar el valor del medio de pago");
			jtfValorMedioPago.requestFocus();
			return false;
		}
		// Only paying more than is pending is refused; paying exactly the pending amount is
		// allowed.
		if (valorMedioPago>valorPendienteMedioPago) {
			JOptionPane.showMessageDialog(null, "Valor de pago mayor al pendiente");
			return false;
		}
		
		// Reset on every call so that values from an earlier payment are not stored with this one.
		autorizacionTarjeta = 0;
		numeroRecibo = 0;
		if (idMedioPago==2 || idMedioPago==3) { // tarjetas	
			try {
				numeroTarjeta = Integer.parseInt(jtfTarjeta.getText());
				String strAutorizacion = jtfAutorizacion.getText().trim();
				// A blank authorization is accepted and stays 0; only non-blank text must parse.
				if (!strAutorizacion.isEmpty()) {
					autorizacionTarjeta = Integer.parseInt(strAutorizacion);
				}
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(null, "Número de tarjeta o autorización incorrecto");
				jtfTarjeta.requestFocus();
				return false;
			}
			// Commission rounded to whole units, e.g. 2.5 percent of 40,000 gives 1,000;
			// limpiarMedioPagoFactura sets it back to 0 after each stored payment.
			valorComisionMedioPago = UtilNumero.redondearDecimal((comisionMedioPago*valorMedioPago)/100,0);

		}
		// Cash is detected by combo index 0, not by idMedioPago, and it is the only case that
		// requires the amount received.
		if (jcbMedioPago.getSelectedIndex()==0) { // efectivo
			autorizacionTarjeta = 0;
			numeroRecibo = 0;
			numeroTarjeta = 0;
			try {
				efectivoRecibido = Double.parseDouble(jtfEfectivoRecibido.getText().replace(",", ""));
			}
			catch (Exception e) {
				JOptionPane.showMessageDialog(null, "Debe ingresar el efectivo recibido");
				jtfEfectivoRecibido.requestFocus();
				return false;
			}
		} else {
			efectivoRecibido = 0.0;			
		}
		
		// Share of the invoice this payment covers, as a percentage: 30,000 paid on a 120,000
		// invoice gives 25, and with 19,000 of VAT the payment carries 4,750.
		double dblPorcentajePago = (valorMedioPago*100/valorTotalFactura);

		double dblValorIvaMedioPago = 0.0;
		if (valorIvaFactura>0) {
			dblValorIvaMedioPago = ((valorIvaFactura*dblPorcentajePago)/100);			
		}

		medioPagoFactura.setAutorizacion(autorizacionTarjeta);
		medioPagoFactura.setTarjeta(numeroTarjeta);
		medioPagoFactura.setNumeroRecibo(numeroRecibo);
		medioPagoFactura.setPorcentajeComision(comisionMedioPago);
		medioPagoFactura.setValorComision(valorComisionMedioPago);
		medioPagoFactura.setValorIva(dblValorIvaMedioPago);
		medioPagoFactura.setValorPago(valorMedioPago);
		medioPagoFactura.setEfectivoRecibido(efectivoRecibido);
		// If the insert fails, the pending balance is left as it was.
		joResultado = medioPagoFactura.adicionarMedioPagoFactura();
		if (joResultado.get("resultado").toString().equals("false")){
			JOptionPane.showMessageDialog(null,(String) joResultado.get("mensaje"));
			return false;			
		}
		// Lowered only after the payment row is stored; the later steps can still return false
		// after this point, and the reduction stays in place when they do.
		valorPendienteMedioPago = valorPendienteMedioPago - valorMedioPago;

		// Adicionar iva MedioPago Factura
		if (numeroFactura>0) {

			itemFactura = new ItemFactura();
			itemFactura.setIdCaja(idCaja);
			itemFactura.setNumero(numeroFactura);
			
			// One entry per VAT base on the invoice; each is split by the same payment percentage,
			// e.g. at 25 percent a base with valorItem 59,500 and valorIva 9,500 gets 14,875 paid
			// and 2,375 of VAT.
			JSONArray jaBI = itemFactura.armarJABasesIvaItemFactura();
			Iterator<JSONObject> joIterator = jaBI.iterator(); 
			while (joIterator.hasNext()) {
				JSONObject joBI = joIterator.next();
				System.out.println("lpq - joBI: " + joBI.toString());
				
				double dblPorcentajeIva = (Double) joBI.get("iva");
				int idBaseIva = (int) joBI.get("idBaseIva");
				double valorIva = (double) joBI.get("valorIva");
				double valorItem = (double)joBI.get("valorItem");
				double valorBase = valorItem - valorIva;
				double dblProporcionValorIva = 0;
				double dblProporcionValorPago = 0;

				dblProporcionValorPago = (valorItem*dblPorcentajePago)/100;
				dblProporcionValorIva = (valorIva*dblPorcentajePago)/100;

				ivaMedioPagoFactura = new IvaMedioPagoFactura();
				ivaMedioPagoFactura.setIdCaja(idCaja);
				ivaMedioPagoFactura.setNumero(numeroFactura);
				ivaMedioPagoFactura.setIdMedioPago(idMedioPago);
				ivaMedioPagoFactura.setItem(itemMedioPagoFactura);
				ivaMedioPagoFactura.setIdBaseIva(idBaseIva);
				ivaMedioPagoFactura.setValorPago(dblProporcionValorPago);
				ivaMedioPagoFactura.setValorIva(dblProporcionValorIva);
				// The next order number is looked up per row after the row's keys are set; it
				// falls back to 1 when no result comes back.
				JSONObject joConsultaIvaMedioPagoFactura = ivaMedioPagoFactura.obtenerOrdenIvaMedioPagoFactura();
				if ((boolean) joConsultaIvaMedioPagoFactura.get("resultado")) {
					ordenIvaMedioPagoFactura = (int) joConsultaIvaMedioPagoFactura.get("itemSiguiente");
				} else {
					ordenIvaMedioPagoFactura = 1;
				}
				ivaMedioPagoFactura.setOrden(ordenIvaMedioPagoFactura);
				joResultado = ivaMedioPagoFactura.adicionarIvaMedioPagoFactura();
				if (!joResultado.get("resultado").toString().equals("true")){
					JOptionPane.showMessageDialog(null,(String) joResultado.get("mensaje"));
					return false;			
				}
			} // while (joIterator.hasNext()) 
			
			// Items del articulo INC de la factura
			itemFactura.setIdArticulo(idArticuloINC);
			// Lists only the invoice rows for the INC article, because idArticuloINC is set on the
			// same itemFactura before the call.
			JSONObject joIFINC = itemFactura.listarItemFactura();
			if ((boolean)joIFINC.get("resultado")) {
				double dblCantidadINC = 0.0;
				double dblValorINC = 0.0;
				double dblValorPago = 0.0;
				double dblProporcionValorIva = 0.0;
				double dblProporcionValorPago = 0.0;
				JSONArray jaIFINC = (JSONArray) joIFINC.get("jaResultado");
				Iterator<JSONObject> iteratorINC = jaIFINC.iterator();
				while (iteratorINC.hasNext()) {
					JSONObject joFilaINC = iteratorINC.next();
					// Quantities and values are summed across all INC rows, so several lines of
					// the article become a single INC record.
					dblCantidadINC = dblCantidadINC + (double)joFilaINC.get("cantidadUnidadMedida"); 
					dblValorPago = dblValorPago + (double)joFilaINC.get("valorItem");
				}

				// Tarifa IVA INC: 4
				dblValorINC = (dblCantidadINC*valorINC);
				// For example, 3 units at a valorINC of 150 give 450 of INC, and a 25 percent
				// payment carries 112.5 of it.
				dblProporcionValorIva = (dblValorINC*dblPorcentajePago)/100;
				dblProporcionValorPago = (dblValorPago*dblPorcentajePago)/100;
				ivaMedioPagoFactura = new IvaMedioPagoFactura();
				ivaMedioPagoFactura.setIdCaja(idCaja);
				ivaMedioPagoFactura.setNumero(numeroFactura);
				ivaMedioPagoFactura.setIdMedioPago(idMedioPago);
				ivaMedioPagoFactura.setItem(itemMedioPagoFactura);
				ivaMedioPagoFactura.setIdBaseIva(4);
				ivaMedioPagoFactura.setValorPago(0.0); // no va sumar
				ivaMedioPagoFactura.setValorIva(dblProporcionValorIva);
				JSONObject joConsultaIvaMedioPagoFactura = ivaMedioPagoFactura.obtenerOrdenIvaMedioPagoFactura();
				if ((boolean) joConsultaIvaMedioPagoFactura.get("resultado")) {
					ordenIvaMedioPagoFactura = (int) joConsultaIvaMedioPagoFactura.get("itemSiguiente");
				} else {
					ordenIvaMedioPagoFactura = 1;
				}
				ivaMedioPagoFactura.setOrden(ordenIvaMedioPagoFactura);
				joResultado = ivaMedioPagoFactura.adicionarIvaMedioPagoFactura();
				if (!joResultado.get("resultado").toString().equals("true")){
					JOptionPane.showMessageDialog(null,(String) joResultado.get("mensaje"));
					return false;			
				}
			} // if ((boolean)joIFINC.get("resultado")) 

			// Adicionar redencion_documento_caja
			
			// Medio de pago: DC
			if (idMedioPago==4) {
				redencionDocumentoCaja = new RedencionDocumentoCaja();
				redencionDocumentoCaja.setIdCajaRedencion(idCaja);
				// When no next redemption number comes back, the whole redemption block is skipped
				// and the method still goes on to succeed.
				joResultado = redencionDocumentoCaja.calcularNumeroSiguienteRedencionDocumentoCaja();
				if ((boolean) joResultado.get("resultado")) {
					redencionDocumentoCaja.setNumeroRedencion((long) joResultado.get("numero_redencion"));
	
					// The number is entered as prefix and number joined by a dash, e.g. "X-125"
					// gives prefix "X" and number 125; text with no dash, or a non-numeric part
					// after it, is rejected.
					String[] strNumeroDC = jtfNumeroDC.getText().split("-");
					String strPrefijo = "";
					int intNumeroDC = 0;
					try {
						strPrefijo = strNumeroDC[0];
						intNumeroDC = Integer.parseInt(strNumeroDC[1]);
					} catch (Exception e) {
						JOptionPane.showMessageDialog(null, "Número incorrecto");
						jtfNumeroDC.requestFocus();
						return false;			
					}
					almacen = new Almacen();
					almacen.setPrefijo(strPrefijo);
					// The prefix must match a stored warehouse, and that warehouse's id keys the
					// redemption.
					joResultado = almacen.consultarAlmacenXPrefijo();
					if (!(boolean)joResultado.get("resultado")) {
						JOptionPane.showMessageDialog(null, "Almacén no encontrado");
						jtfNumeroDC.requestFocus();
						return false;
					}
					redencionDocumentoCaja.setIdAlmacen(almacen.getId());
					redencionDocumentoCaja.setOrigenDocumentoCaja("recibo_caja");
					redencionDocumentoCaja.setNumeroDocumentoCaja(intNumeroDC);
					redencionDocumentoCaja.setIdPuntoDocumentoRedencion(idCaja);
					redencionDocumentoCaja.setNumeroDocumentoRedencion(numeroFactura);
					redencionDocumentoCaja.setItemMedioPagoFactura(itemMedioPagoFactura);
					redencionDocumentoCaja.setIdCajero(idCajero);
					redencionDocumentoCaja.setFecha(strFechaRedencion);
					redencionDocumentoCaja.setValor(valorMedioPago);
					// Every redemption is stored with the state "proceso".
					redencionDocumentoCaja.setEstado("proceso");
					joResultado = redencionDocumentoCaja.adicionarRedencionDocumentoCaja();
					if ((boolean) joResultado.get("resultado")) {
						reciboCaja = new ReciboCaja();
						reciboCaja.setIdAlmacen(redencionDocumentoCaja.getIdAlmacen());
						reciboCaja.setNumero(redencionDocumentoCaja.getNumeroDocumentoCaja());
						reciboCaja.consultarReciboCaja();
						// The receipt is reloaded before its balance is lowered by the redeemed
						// value, e.g. 50,000 minus 30,000 leaves 20,000; its export date is then
						// updated as well.
						reciboCaja.setSaldoPendiente(reciboCaja.getSaldoPendiente() - redencionDocumentoCaja.getValor());
						reciboCaja.actualizarSaldoReciboCaja();
						reciboCaja.actualizarFechaExportacion();
					} else {
						JOptionPane.showMessageDialog(null,(String) joResultado.get("mensaje"));
						return false;
					}
				} // RC
			}
			// Medio de pago: devolucion_venta
			if (idMedioPago==6) {
				// Same steps as method 4, but against a sales return, and with origin
				// "devolucion_venta".
				redencionDocumentoCaja = new RedencionDocumentoCaja();
				redencionDocumentoCaja.setIdCajaRedencion(idCaja);
				joResultado = redencionDocumentoCaja.calcularNumeroSiguienteRedencionDocumentoCaja();
				if ((boolean) joResultado.get("resultado")) {
					redencionDocumentoCaja.setNumeroRedencion((long) joResultado.get("numero_redencion"));
	
					String[] strNumeroDC = jtfNumeroDC.getText().split("-");
					String strPrefijo = "";
					int intNumeroDC = 0;
					try {
						strPrefijo = strNumeroDC[0];
						intNumeroDC = Integer.parseInt(strNumeroDC[1]);
					} catch (Exception e) {
						JOptionPane.showMessageDialog(null, "Número incorrecto");
						jtfNumeroDC.requestFocus();
						return false;			
					}
					almacen = new Almacen();
					almacen.setPrefijo(strPrefijo);
					joResultado = almacen.consultarAlmacenXPrefijo();
					if (!(boolean)joResultado.get("resultado")) {
						JOptionPane.showMessageDialog(null, "Almacén no encontrado");
						jtfNumeroDC.requestFocus();
						return false;
					}
					redencionDocumentoCaja.setIdAlmacen(almacen.getId());
					redencionDocumentoCaja.setOrigenDocumentoCaja("devolucion_venta");
					redencionDocumentoCaja.setNumeroDocumentoCaja(intNumeroDC);
					redencionDocumentoCaja.setIdPuntoDocumentoRedencion(idCaja);
					redencionDocumentoCaja.setNumeroDocumentoRedencion(numeroFactura);
					redencionDocumentoCaja.setItemMedioPagoFactura(itemMedioPagoFactura);
					redencionDocumentoCaja.setIdCajero(idCajero);
					redencionDocumentoCaja.setFecha(strFechaRedencion);
					redencionDocumentoCaja.setValor(valorMedioPago);
					redencionDocumentoCaja.setEstado("proceso");
					joResultado = redencionDocumentoCaja.adicionarRedencionDocumentoCaja();
					// When this insert fails, no message is shown and the method continues as if
					// it had succeeded.
					if ((boolean) joResultado.get("resultado")) {
						devolucionVenta = new DevolucionVenta();
						devolucionVenta.setIdAlmacen(redencionDocumentoCaja.getIdAlmacen());
						devolucionVenta.setNumero(redencionDocumentoCaja.getNumeroDocumentoCaja());
						devolucionVenta.consultarDevolucionVenta();
						// The sales return's balance is lowered by the redeemed value after it is
						// reloaded, just as with the receipt above.
						devolucionVenta.setSaldoPendiente(devolucionVenta.getSaldoPendiente() - redencionDocumentoCaja.getValor());
						devolucionVenta.actualizarSaldoDevolucionVenta();
						devolucionVenta.actualizarFechaExportacion();
					}
				} // if ((boolean) joResultado.get("resultado")) 
			}

		} // if (numeroFactura>0)
		
		// Resets the form and prefills the remaining balance, so the next payment defaults to what
		// is still owed.
		limpiarMedioPagoFactura();
		
		parametro = new Parametro();
		parametro.setParametro("confirmaLiquidacionFactura");
		parametro.consultarParametro();
		// The parameter is read on every call; only the value "false" lets a fully paid invoice be
		// liquidated here without confirmation, and any other value leaves liquidation out of this
		// method.
		if (parametro.getValor().equals("false")) {
			if (valorPendienteMedioPago == 0) {
				liquidarFactura();
			}
		}
		// Once any payment is stored, cancelling through this button is no longer possible.
		jbCancelar.setEnabled(false);
		return true;
	}

	// Selects combo index 0 (cash) and sets both the value field and valorMedioPago to the pending
	// balance; commission, bank entity and every card, cash and document field are cleared.
	private void limpiarMedioPagoFactura() {
		System.err.println("lpq - en limpiarMedioPagoFactura: " + valorPendienteMedioPago);
		jcbMedioPago.setSelectedIndex(0);
		jtfValorMedioPago.setText(UtilNumero.formatearNumero(valorPendienteMedioPago));
		valorMedioPago = valorPendienteMedioPago;
		valorComisionMedioPago = 0.0;
		comisionMedioPago = 0.0;
		idEntidadBancaria = 0;
		jtfEfectivoRecibido.setText("");
		jtfEfectivoCambio.setText("");
		jtfTarjeta.setText("");
		jtfAutorizacion.setText("");

		jtfNumeroDC.setText("");
		jtfValorDC.setText("");
		jlblDetalleDocumentoCaja.setText("");

		jcbMedioPago.requestFocus();
	}
}
