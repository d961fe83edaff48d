/*
 * Swing panel for a point-of-sale till that manages one invoice at a time, keyed by the static
 * idCaja and the numeroFactura field. Payment rows are rebuilt from the stored IVA-per-payment
 * records: each row's share of the invoice total is applied to the item tax bases from
 * itemFactura. Removing a payment deletes only the most recent one, adds its value back to
 * valorPendienteMedioPago and reverses any receipt or return redemption it used. Settling checks
 * that the stored payments add up to the invoice value, marks it liquidada, prints, then clears
 * and reloads the same invoice number.
 */
package com.pos.gui;
import com.pos.base.BaseIva;
import com.pos.base.Caja;
import com.pos.base.DevolucionVenta;
import com.pos.base.EntidadBancaria;
import com.pos.base.Factura;
import com.pos.base.ItemFactura;
import com.pos.base.IvaMedioPagoFactura;
import com.pos.base.MedioPago;
import com.pos.base.MedioPagoFactura;
import com.pos.base.ReciboCaja;
import com.pos.base.RedencionDocumentoCaja;
import com.pos.main.ControladorFactura;
import com.pos.util.FuncionesFecha;
import com.pos.util.FuncionesImpresora;
import com.pos.util.LicenciaCaja;
import com.pos.util.LogCaja;
import com.pos.util.UtilNumero;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PanelFactura extends JPanel implements ItemListener , ActionListener , ListSelectionListener  {
	
	/**
	 * Static, so every PanelFactura instance shares the same till id.
	 */
	private static int idCaja;
	ControladorFactura cfFactura;
	
	JTextField jtfNumeroFactura;
	JTextField jtfCodigoArticulo;
	JTable jtItemFactura;
	JTable jtMedioPagoFactura;
	JComboBox jcbMedioPago;
	JButton jbAutorizarDescuento;
	JButton jbBorrarFP;
	DefaultTableModel dtmItemFactura;
	DefaultTableModel dtmMedioPagoFactura;
	
	int idVendedor;
	int idCajero;
	int idMedioPago;
	int idBaseIva;
	long numeroFactura;
	long documento;
	double valorTotalFactura;
	/**
	 * Amount still to be covered by payments; eliminarMedioPago raises it and liquidarFactura
	 * settles only when it is exactly 0.0.
	 */
	double valorPendienteMedioPago;
	
	String idTipoDocumento;
	String strFechaFacturaAnterior;
	String strHoraFacturaAnterior;
	
	/**
	 * Passed unchanged to the controller when an item is deleted.
	 */
	private boolean multipleVendedor;
	
	Caja caja;
	BaseIva baseIva;
	Factura factura;
	ItemFactura itemFactura;
	MedioPago medioPago;
	EntidadBancaria entidadBancaria;
	MedioPagoFactura medioPagoFactura;
	IvaMedioPagoFactura ivaMedioPagoFactura;
	LicenciaCaja licenciaCaja;
	ReciboCaja reciboCaja;
	DevolucionVenta devolucionVenta;
	RedencionDocumentoCaja redencionDocumentoCaja;
	
	LogCaja logCaja = new LogCaja();

	
	private void agregarFilaMedioPagoFacturaAnt() {
		JSONObject joIMPF = new JSONObject();
		JSONArray jaIMPF = new JSONArray();
		JSONArray jaBI = new JSONArray();
		// Rows are removed from the last index down so the remaining indices stay valid while the
		// model shrinks.
		for ( int i = jtMedioPagoFactura.getRowCount()-1 ; i >= 0 ;  i-- ) {
			dtmMedioPagoFactura.removeRow(i);// Elimina los items en la tabla
		}
		
		String strMedioPagoAnt = "";
		String strEntidadBancariaAnt = "";
		double dblValorBaseAnt = 0.0;
		double dblValorIvaAnt = 0.0;
		double dblValorPagoAnt = 0.0;
		
		// With no invoice loaded (number 0 or below) the table is left empty.
		if ( numeroFactura > 0) {
			ivaMedioPagoFactura = new IvaMedioPagoFactura();
			ivaMedioPagoFactura.setIdCaja(idCaja);
			ivaMedioPagoFactura.setNumero(numeroFactura);
			joIMPF = ivaMedioPagoFactura.listarIvaMedioPagoFactura();
			// The flag is compared through toString, so it works whether the service stores it as
			// a Boolean or a String.
			if ( joIMPF.get("resultado").toString().equals("true") ) {
				jaIMPF = (JSONArray)joIMPF.get("jaResultado");
				
				Iterator<JSONObject> joIterator = jaIMPF.iterator();
				while (joIterator.hasNext()) {
					JSONObject joFila = joIterator.next();
					
					Vector vctMPF = new Vector();
					
					// Each record names a payment, its item number within the invoice and the tax
					// base it belongs to; the payment, its invoice row, the bank entity and the
					// base are each loaded from these keys.
					int idMedioPago = (Integer)joFila.get("idMedioPago");
					int itemMPF = (Integer)joFila.get("item");
					int idBaseIva = ((Integer)joFila.get("idBaseIva")).intValue();
					double valorIva = (Double)joFila.get("valorIva");
					
					
					medioPago = new MedioPago();
					medioPago.setId(idMedioPago);
					medioPago.consultarMedioPago();
					
					medioPagoFactura = new MedioPagoFactura();
					medioPagoFactura.setIdCaja(idCaja);
					medioPagoFactura.setNumero(numeroFactura);
					medioPagoFactura.setIdMedioPago(idMedioPago);
					medioPagoFactura.setItem(itemMPF);
					medioPagoFactura.consultarMedioPagoFactura();
					
					entidadBancaria = new EntidadBancaria();
					entidadBancaria.setId(medioPagoFactura.getIdEntidadBancaria());
					entidadBancaria.consultarEntidadBancaria();
					
					baseIva = new BaseIva();
					baseIva.setId(idBaseIva);
					baseIva.consultarBaseIva();
					
					// Share of the invoice covered by this payment, as a percentage; for example a
					// 50,000 payment on a 200,000 invoice gives 25.
					double dblPorcentajePago =  ( (medioPagoFactura.getValorPago() * 100) / valorTotalFactura );
					
					double dblProporcionPago = 0.0;
					double dblProporcionBase = 0.0;
					double dblProporcionIva = 0.0;
					
					// The item tax bases are rebuilt for every payment record, and the entry whose
					// idBaseIva matches this record's base supplies the amounts to prorate; if
					// several entries match the last one wins, and if none match the proportions
					// stay 0.
					jaBI = itemFactura.armarJABasesIvaItemFactura();
					Iterator<JSONObject> joIteratorBI = jaBI.iterator();
					while (joIteratorBI.hasNext()) {
						JSONObject joBI = joIteratorBI.next();
						
						if ( ((Integer)joBI.get("idBaseIva")).intValue() == idBaseIva) {
							dblProporcionIva = (((Double)joBI.get("valorIva") * dblPorcentajePago ) / 100);
							// Continuing the example, a base whose items total 119,000 gives
							// 119,000 * 25 / 100 = 29,750 as this payment's portion, and the base
							// value is that portion minus the IVA stored on the record.
							dblProporcionPago = (((Double)joBI.get("valorItem") * dblPorcentajePago ) / 100);
							dblProporcionBase = dblProporcionPago - valorIva;
							
							System.err.println("lpq - %: " + dblPorcentajePago + " propBase: " + dblProporcionBase + " propPago: " + dblProporcionPago);
						}
					}
					
					vctMPF.add(medioPago.getNombre());
					// The second column shows the bank entity name when one is linked; otherwise,
					// for payment means id 1, it shows the amount received and the change, e.g.
					// received 50,000 on a 43,500 payment shows change 6,500.
					if ( entidadBancaria.getId() > 0 ) {
						vctMPF.add(entidadBancaria.getNombre());
					} else {
						if ( idMedioPago == 1 ) {
							double dblCambio = medioPagoFactura.getEfectivoRecibido() - medioPagoFactura.getValorPago();
							String strCambio = "Rec: " + UtilNumero.formatearNumero(medioPagoFactura.getEfectivoRecibido())  + " Camb: " + UtilNumero.formatearNumero(dblCambio);
							vctMPF.add(strCambio);
						}
					}
					// Remaining columns in order: base rate value, prorated base, stored IVA,
					// prorated payment.
					vctMPF.add(UtilNumero.formatearNumero(baseIva.getBase()));
					vctMPF.add(UtilNumero.formatearNumero(dblProporcionBase));
					vctMPF.add(UtilNumero.formatearNumero(valorIva));
					vctMPF.add(UtilNumero.formatearNumero(dblProporcionPago));
					
					// A failing row is logged and skipped so the other payments are still listed.
					try {
						dtmMedioPagoFactura.addRow(vctMPF);
						System.out.println("lpq - item adicionado: " + joFila.toString());
					} catch (Exception e) {
						System.out.println("lpq - error adicionando medio pago");
						e.printStackTrace();
					}
					// At least one payment row exists, so deleting a payment becomes possible.
					jbBorrarFP.setEnabled(true);
				}
			} // Fin del resultado true
		}// Fin de numeroFactura > 0
	}


	private void agregarMedioPagoFacturaOK() {
		JSONObject joIMPF = new JSONObject();
		JSONArray jaIMPF = new JSONArray();
		JSONArray jaBI = new JSONArray();
		for ( int i = jtMedioPagoFactura.getRowCount()-1 ; i >= 0 ;  i-- ) {
			dtmMedioPagoFactura.removeRow(i);// Elimina los items en la tabla
		}
		
		String strMedioPagoAnt = "";
		String strEntidadBancariaAnt = "";
		double dblValorBaseAnt = 0.0;
		double dblValorIvaAnt = 0.0;
		double dblValorPagoAnt = 0.0;
		
		if ( numeroFactura > 0) {
			
			ivaMedioPagoFactura = new IvaMedioPagoFactura();
			ivaMedioPagoFactura.setIdCaja(idCaja);
			ivaMedioPagoFactura.setNumero(numeroFactura);
			joIMPF = ivaMedioPagoFactura.listarIvaMedioPagoFactura();
			// Same row building as agregarFilaMedioPagoFacturaAnt, except the result flag is not
			// checked before reading jaResultado and the bank entity name is always placed in the
			// second column.
			jaIMPF = (JSONArray)joIMPF.get("jaResultado");
			Iterator<JSONObject> joIterator = jaIMPF.iterator();
			while (joIterator.hasNext()) {
				JSONObject joFila = joIterator.next();
				
				Vector vctMPF = new Vector();
				
				int idMedioPago = (Integer)joFila.get("idMedioPago");
				int itemMPF = (Integer)joFila.get("item");
				int idBaseIva = ((Integer)joFila.get("idBaseIva")).intValue();
				double valorIva = (Double)joFila.get("valorIva");
				
				medioPago = new MedioPago();
				medioPago.setId(idMedioPago);
				medioPago.consultarMedioPago();
				
				medioPagoFactura = new MedioPagoFactura();
				medioPagoFactura.setIdCaja(idCaja);
				medioPagoFactura.setNumero(numeroFactura);
				medioPagoFactura.setIdMedioPago(idMedioPago);
				medioPagoFactura.setItem(itemMPF);
				medioPagoFactura.consultarMedioPagoFactura();
				
				entidadBancaria = new EntidadBancaria();
				entidadBancaria.setId(medioPagoFactura.getIdEntidadBancaria());
				entidadBancaria.consultarEntidadBancaria();
				
				baseIva = new BaseIva();
				baseIva.setId(idBaseIva);
				baseIva.consultarBaseIva();
				
				double dblPorcentajePago =  ( (medioPagoFactura.getValorPago() * 100) / valorTotalFactura );
				
				double dblProporcionPago = 0.0;
				double dblProporcionBase = 0.0;
				double dblProporcionIva = 0.0;
				
				jaBI = itemFactura.armarJABasesIvaItemFactura();
				Iterator<JSONObject> joIteratorBI = jaBI.iterator();
				while (joIteratorBI.hasNext()) {
					JSONObject joBI = joIteratorBI.next();
					
					if ( ((Integer)joBI.get("idBaseIva")).intValue() == idBaseIva) {
						dblProporcionIva = (((Double)joBI.get("valorIva") * dblPorcentajePago ) / 100);
						dblProporcionPago = (((Double)joBI.get("valorItem") * dblPorcentajePago ) / 100);
						dblProporcionBase = dblProporcionPago - valorIva;
						
						System.err.println("lpq - %: " + dblPorcentajePago + " propBase: " + dblProporcionBase + " propPago: " + dblProporcionPago);
					}
					
					
				}
				
				vctMPF.add(medioPago.getNombre());
				// The bank entity name is added even when no entity is linked to the payment.
				vctMPF.add(entidadBancaria.getNombre());
				vctMPF.add(UtilNumero.formatearNumero(baseIva.getBase()));
				vctMPF.add(UtilNumero.formatearNumero(dblProporcionBase));
				vctMPF.add(UtilNumero.formatearNumero(valorIva));
				vctMPF.add(UtilNumero.formatearNumero(dblProporcionPago));
				
				try {
					dtmMedioPagoFactura.addRow(vctMPF);
					System.out.println("lpq - item adicionado: " + joFila.toString());
				} catch (Exception e) {
					System.out.println("lpq - error adicionando medio pago");
					e.printStackTrace();
				}
				jbBorrarFP.setEnabled(true);
			}
			
		}// Fin de numeroFactura > 0
		
	}
	
	
	private void eliminarItemFactura() {
		JSONObject joIF = new JSONObject();
		JSONObject joResultado = new JSONObject();
		// Selected table row, or -1 when nothing is selected.
		int fila = this.jtItemFactura.getSelectedRow();
		System.out.println("lpq - item: " + fila);
		
		if ( fila >= 0 ) {
			joIF.put("idCaja", idCaja);
			joIF.put("numero", this.numeroFactura);
			// The item number sent is the row position plus one, so table row 0 maps to item 1;
			// this relies on the table listing items in item order.
			joIF.put("item", (fila + 1));
			joIF.put("idTipoDocumento", idTipoDocumento);
			joIF.put("documento", documento);
			joIF.put("idVendedor", idVendedor);
			joIF.put("multipleVendedor", multipleVendedor);
			
			// The controller does the deletion and returns the new invoice totals, which
			// asignarValoresFactura then applies to the panel.
			joResultado  = cfFactura.eliminarItemFactura(joIF);
			
			if ( ((Boolean)joResultado.get("resultado")).booleanValue() == true ) {
				System.out.println("lpq - joResultado" + joResultado);
				// The row is removed from the table only after the controller reports success,
				// keeping the table in step with the stored items.
				this.dtmItemFactura.removeRow(fila);
				asignarValoresFactura(joResultado);
				this.jtfCodigoArticulo.requestFocus();
				// With no items left a discount cannot be authorized.
				if ( this.jtItemFactura.getRowCount() == 0 ) {
				  this.jbAutorizarDescuento.setEnabled(false);
				}
			} else {
				JOptionPane.showMessageDialog(null, joResultado.get("mensaje"));
			}
		} else {
			JOptionPane.showMessageDialog(null, "No ha seleccionado un Ítem");
		}
	}
	
	private void eliminarMedioPago() {
		JSONObject joResultado = new JSONObject();
		JSONArray jaResultado = new JSONArray();
		int intUltimoItem = 0;
		
		// The state is read from the stored invoice rather than the panel, so payments can only be
		// removed while it is still in proceso.
		factura = new Factura();
		factura.setIdCaja(idCaja);
		factura.setNumero(this.numeroFactura);
		factura.consultarFactura();
		
		if ( ! factura.getEstado().equals("proceso") ) {
			JOptionPane.showMessageDialog(null , "La factura no se encuentra en proceso");
		} else {
			medioPagoFactura = new MedioPagoFactura();
			medioPagoFactura.setIdCaja(idCaja);
			medioPagoFactura.setNumero(this.numeroFactura);
			joResultado = medioPagoFactura.calcularItemSiguienteMedioPagoFactura();
			
			if ( ((Boolean)joResultado.get("resultado")).booleanValue() ) {
				// Only the most recent payment is removed: if the next free item is 4, item 3 is
				// deleted.
				intUltimoItem = ((Integer)joResultado.get("itemSiguiente")).intValue() - 1;
				ivaMedioPagoFactura = new IvaMedioPagoFactura();
				ivaMedioPagoFactura.setIdCaja(idCaja);
				ivaMedioPagoFactura.setNumero(this.numeroFactura);
				ivaMedioPagoFactura.setItem(intUltimoItem);
				// The IVA rows for that payment item are deleted first, then the payment itself.
				ivaMedioPagoFactura.eliminarIvaMedioPagoFactura();
				
				medioPagoFactura.setItem(intUltimoItem);
				medioPagoFactura.consultarMedioPagoFacturaXItem();
				// The payment value is read before the row is deleted so it can be added back to
				// the pending balance.
				double dblValorMedioPagoEliminado = medioPagoFactura.getValorPago();
				System.err.println("lpq - valorPago: " + medioPagoFactura.getValorPago());
				medioPagoFactura.eliminarMedioPago();
				this.valorPendienteMedioPago = this.valorPendienteMedioPago + dblValorMedioPagoEliminado;
				System.err.println("lpq - valorPendienteMedioPago: " + valorPendienteMedioPago + " valorEliminado: " + dblValorMedioPagoEliminado);
				
				// Payment means 4 and 6 redeem a stored document; the redemption linked to this
				// payment item is looked up and deleted.
				if ( medioPagoFactura.getIdMedioPago() == 4 || medioPagoFactura.getIdMedioPago() == 6 ) {
					System.out.println("lpq - Elimina redencion");
					redencionDocumentoCaja = new RedencionDocumentoCaja();
					redencionDocumentoCaja.setIdCajaRedencion(idCaja);
					redencionDocumentoCaja.setNumeroDocumentoRedencion(this.numeroFactura);
					redencionDocumentoCaja.setItemMedioPagoFactura(intUltimoItem);
					redencionDocumentoCaja.consultarXItemRedencionDocumentoCaja();
					joResultado = redencionDocumentoCaja.eliminarRedencionDocumentoCaja();
					// Only when the redemption was deleted is the redeemed value returned to the
					// document's pending balance and its export date updated: a ReciboCaja for
					// means 4, a DevolucionVenta for means 6.
					if ( ((Boolean)joResultado.get("resultado")).booleanValue() ) {
						if ( medioPagoFactura.getIdMedioPago() == 4 ) {
							reciboCaja = new ReciboCaja();
							reciboCaja.setIdAlmacen(redencionDocumentoCaja.getIdAlmacen());
							reciboCaja.setNumero(redencionDocumentoCaja.getNumeroDocumentoCaja());
							reciboCaja.consultarReciboCaja();
							reciboCaja.setSaldoPendiente(reciboCaja.getSaldoPendiente() + redencionDocumentoCaja.getValor());
							reciboCaja.actualizarSaldoReciboCaja();
							reciboCaja.actualizarFechaExportacion();
						} else if ( medioPagoFactura.getIdMedioPago() == 6 ) {
							devolucionVenta = new DevolucionVenta();
							devolucionVenta.setIdAlmacen(redencionDocumentoCaja.getIdAlmacen());
							devolucionVenta.setNumero(redencionDocumentoCaja.getNumeroDocumentoCaja());
							devolucionVenta.consultarDevolucionVenta();
							devolucionVenta.setSaldoPendiente(devolucionVenta.getSaldoPendiente() + redencionDocumentoCaja.getValor());
							devolucionVenta.actualizarSaldoDevolucionVenta();
							devolucionVenta.actualizarFechaExportacion();
						}
					}
				} else {
					System.err.println("lpq - No Elimina redencion");
				}
				
				// After the deletion the payment inputs are cleared and
				// agregarFilaMedioPagoFactura is called to refresh the table.
				limpiarMedioPagoFactura();
				jcbMedioPago.requestFocus();
				agregarFilaMedioPagoFactura();
				// When no payment rows remain, the delete button is disabled and habilitarFactura
				// is called; otherwise focus returns to the payment selector.
				if ( this.jtMedioPagoFactura.getRowCount() == 0 ) {
					this.jbBorrarFP.setEnabled(false);
					this.habilitarFactura();
					
				} else {
					this.jcbMedioPago.requestFocus();
				}
			}
		}
	}
	
	
	private void liquidarFactura(){
		JSONObject joResultado = new JSONObject();
		System.out.println("lpq - liquida factura");
		factura = new Factura();
		factura.setIdCaja(idCaja);
		factura.setNumero(this.numeroFactura);
		factura.consultarFactura();
		
		// Settlement is refused unless the stored invoice is still in proceso.
		if ( ! factura.getEstado().equals("proceso") ) {
			JOptionPane.showMessageDialog(null , "La factura ya fue liquidada");
		} else {
			
			// With a balance still open, the pending amount is first offered as a new payment; if
			// that payment is added and a balance still remains, the method stops with a message.
			// If it is not added, the checks below still run.
			if ( valorPendienteMedioPago > 0 ) {
				//Se asumen que se ingresa el saldo pendiente de la factura
				if ( adicionarMedioPagoFactura() ) {
					if ( valorPendienteMedioPago > 0 ) {
						JOptionPane.showMessageDialog(null , "Aún queda saldo pendiente por pagar");
						return;
					}
				}
			}
			
			MedioPagoFactura medioPagoFacturaV = new MedioPagoFactura();
			medioPagoFacturaV.setIdCaja(idCaja);
			medioPagoFacturaV.setNumero(this.numeroFactura);
			// At least one stored payment is required before the totals are compared.
			JSONObject joMPFV = medioPagoFacturaV.listarMedioPagoFactura();
			if ( joMPFV.get("resultado").toString().equals("false") ) {
				JOptionPane.showMessageDialog(null , "No hay medios de pago asociados a la factura");
				return;
			}
			
			double dblTotalValorMPFV = 0.0;
			BigDecimal bdTotalValorMPFV = BigDecimal.ZERO;
			JSONArray jaMPFV =(JSONArray) joMPFV.get("jaResultado");
			Iterator<JSONObject> iteratorMPFV = jaMPFV.iterator();
			while ( iteratorMPFV.hasNext() ) {
				
				JSONObject joFilaMPFV = iteratorMPFV.next();
				dblTotalValorMPFV = (dblTotalValorMPFV + (Double)joFilaMPFV.get("valorPago"));
				// The payments are summed as BigDecimal built from each double's decimal text, so
				// 0.1 and 0.2 add to exactly 0.3 instead of the double sum 0.30000000000000004.
				bdTotalValorMPFV = bdTotalValorMPFV.add(BigDecimal.valueOf((Double)joFilaMPFV.get("valorPago")));
			}
			System.out.println("lpq - valorFactura: " + factura.getValorFactura() +" valor medidios pago: " + dblTotalValorMPFV);
			// compareTo ignores scale, so 100.0 and 100.00 count as equal; any other difference
			// stops the settlement.
			if ( BigDecimal.valueOf(factura.getValorFactura()).compareTo(bdTotalValorMPFV) != 0 ) {
				JOptionPane.showMessageDialog(null , "Los medios de pago no concuerdan con el valor de la factura");
				return;
			}
			
			// If the pending balance is not exactly zero the method ends here with no message.
			if ( this.valorPendienteMedioPago == 0.0 ) {
				factura = new Factura();
				factura.setIdCaja(idCaja);
				factura.setNumero(this.numeroFactura);
				factura.setEstado("liquidada");
				factura.setIdCajero(this.idCajero);
				factura.setHora(FuncionesFecha.horaSistema());
				// The invoice is marked liquidada with the cashier and current time, and its
				// redemptions are set to activo so the redeemed documents stay consumed.
				joResultado = factura.actualizarEstadoFactura();
				
				redencionDocumentoCaja = new RedencionDocumentoCaja();
				redencionDocumentoCaja.setIdCajaRedencion(idCaja);
				redencionDocumentoCaja.setNumeroDocumentoRedencion(this.numeroFactura);
				redencionDocumentoCaja.setEstado("activo");
				redencionDocumentoCaja.actualizarEstadoRedencionDocumentoCaja();
				
				//imprimir recibo
				String nombreImpresora = "";
				licenciaCaja = new LicenciaCaja();
				licenciaCaja.obtenerLicenciaCaja();
				try {
					// The printer named in the till license is used when its name is longer than
					// one character; otherwise, or if reading it throws, the printer configured on
					// the caja is used.
					if ( licenciaCaja.getImpresora().length() > 1 ) {
						nombreImpresora = licenciaCaja.getImpresora();
					} else {
						nombreImpresora = caja.getImpresora();
					}
				} catch (Exception e) {
					nombreImpresora = caja.getImpresora();
				}
				
				//Abre cajón
				FuncionesImpresora.abrirCajon(licenciaCaja.isImpresoraDefecto(), nombreImpresora, logCaja);
				
				this.imprimirFactura();
				
				//Corta el papel
				FuncionesImpresora.cortarPapel(licenciaCaja.isImpresoraDefecto(), nombreImpresora, logCaja);
				
				// The number is saved before limpiarFactura runs so it can be put back in the
				// number field and the settled invoice reloaded by consultarFactura.
				long lngNumeroFactura = this.numeroFactura;
				limpiarFactura();
				jtfNumeroFactura.setText(Long.toString(lngNumeroFactura));
				consultarFactura();
				
				// The list of invoices still in proceso is refreshed, and the current date and
				// time are kept as those of the previous invoice.
				buscarFacturasProceso();
				strFechaFacturaAnterior = FuncionesFecha.fechaSistema("yyyy-MM-dd");
				strHoraFacturaAnterior = FuncionesFecha.horaSistema();
			}
		}
	}
}
