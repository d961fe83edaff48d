/*
 * Runs the sales invoice screen of a point of sale. limpiarFactura resets the form and its state,
 * and guardarItem checks the header and item fields before sending both as JSON to
 * ControladorFactura.grabarItemFactura. The reply supplies the totals, the invoice number and the
 * corrected item values, which fill the fields and add a row to the item table. The fields of the
 * class carry the current invoice (number, accionFactura, totals) from one call to the next. After
 * the first successful item, accionFactura becomes "editar" and the returned number is locked in,
 * so later items go to the same invoice.
 */
package com.pos.gui;

import com.pos.base.Factura;
import com.pos.base.Tercero;
import com.pos.base.Usuario;
import com.pos.main.ControladorFactura;
import com.pos.util.UtilNumero;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Panel de la factura de venta.
 */
public class PanelFactura extends JPanel implements ItemListener,ActionListener,ListSelectionListener {
	/**
	 * Static, so every PanelFactura instance shares them; both validation methods treat an idCaja
	 * of 0 or an empty idUsuario as a broken session.
	 */
	private static String idUsuario;
	private static int idCaja;
	/**
	 * guardarItem sends each item through this controller, and its JSON reply drives the totals
	 * and the item row.
	 */
	ControladorFactura cfFactura;
	JTextField jtfNumeroFactura,jtfDocumento,jtfNombreCliente;
	JTextField jtfCodigoArticulo,jtfNombreArticulo;
	JTextField jtfCodigoVendedor,jtfNombreVendedor;
	JTextField jtfValorUnitario;
	JTextField jtfCantidad;
	JTextField jtfValorItem;
	JTextField jtfValorParcialFactura,jtfValorTotalFactura,jtfValorIvaFactura,jtfValorDescuentoFactura;
	JTextField jtfValorMedioPago,jtfTarjeta,jtfAutorizacion,jtfEfectivoRecibido,jtfEfectivoCambio;
	JTextField jtfNombreArticuloBusqueda;
	JLabel	   jlblCajero;
	JScrollPane jspMedioPagoFactura;
	JTable jtItemFactura,jtMedioPagoFactura;
	JPanel jpEncabezado,jpArticulo,jpItem,jpPie,jpPago,jpMedioPagoFactura,jpLiquidaFactura,jpBusquedaArticulo;
	JPanel jpAutorizacionDescuento;
	JPanel jpAutorizacionDocumentoCaja;
	JComboBox jcbIdTipoDocumento;
	JComboBox jcbPresentacion;
	JComboBox jcbMedioPago;
	JButton jbGuardarItem,jbPagarFactura,jbCancelar,jbBorrarItem,jbLimpiarFactura,jbAutorizarDescuento,jbBorrarFP;
	DefaultTableModel dtmItemFactura,dtmMedioPagoFactura;
	int idArticulo,idPresentacion,idVendedor,codigoVendedor,idCajero,idEntidadBancaria,indexDefectoMedioPago,idBaseIva;
	long numeroFactura,documento;
	/**
	 * valorParcialFactura is always derived as total minus IVA plus discount, never read from a
	 * reply.
	 */
	double cantidad,valorUnitario,valorItem,valorDescuentoItem,porcentajeDescuentoItem,valorParcialFactura,valorTotalFactura,valorIvaFactura,porcentajeIva,valorDescuentoFactura,
	comisionMedioPago,valorComisionMedioPago,valorMedioPago,valorPendienteMedioPago,valorPagoParcial,cantidadPromocion;
	/**
	 * accionFactura is sent as "accion" in the invoice header; it is "grabar" after limpiarFactura
	 * and "editar" after a successful item save.
	 */
	String accionFactura,accionItemFactura,idTipoDocumento,codigoArtAlt;
	/**
	 * Decides where idVendedor travels: in the header when false, on each item when true, with 0
	 * on the other side; when true, item rows also start with the seller code.
	 */
	private boolean multipleVendedor;
	/**
	 * While true, valueChanged does not call seleccionarArticulo.
	 */
	private boolean blArticuloSeleccionado=false;
	Factura factura;
	Tercero tercero;
	Usuario usuario;
	
/**
 * Método: limpiarFactura
 * Descripción: Este método sirve para limpiar la factura.
 * */
private void limpiarFactura() {
	
	// Item fields and item state are cleared first, so the invoice reset below starts from an
	// empty item.
	limpiarItemFactura();

	// The cashier's user record is loaded by idUsuario, and its document type and number find the
	// tercero whose name goes into jlblCajero.
	usuario = new Usuario ();
	usuario.setId(idUsuario);
	usuario.consultarUsuario();
	
	tercero = new Tercero();
	tercero.setIdTipoDocumento(usuario.getIdTipoDocumento());
	tercero.setDocumento(usuario.getDocumento());
	tercero.consultarTercero();
	
	jlblCajero.setText(tercero.getNombre());
	jtfNumeroFactura.setText("");
	jtfNumeroFactura.setEditable(true);
	jtfNumeroFactura.setEnabled(true);
	jtfDocumento.setEnabled(true);
	jtfDocumento.setText("222222222");
	jcbIdTipoDocumento.setSelectedItem("CC");
	jtfNombreCliente.setText("");
	jtfCodigoVendedor.setEnabled(true);
	jtfCodigoVendedor.setText("");
	jtfNombreVendedor.setText("");
	jtfCodigoArticulo.setEnabled(true);
	jtfValorUnitario.setEnabled(true);
	jtfCantidad.setEnabled(true);
	jtfValorParcialFactura.setText("");
	jtfValorIvaFactura.setText("");
	jtfValorDescuentoFactura.setText("");
	jtfValorTotalFactura.setText("");
	jtfAutorizacion.setText("");
	jtfEfectivoRecibido.setText("");
	jtfEfectivoCambio.setText("");
	jtfTarjeta.setText("");
	jbGuardarItem.setEnabled(true);
	jbPagarFactura.setEnabled(true);
	jbBorrarItem.setEnabled(true);
	jbCancelar.setEnabled(true);
	jbBorrarFP.setEnabled(false);
	// Puts the payment method back to its default index.
	jcbMedioPago.setSelectedIndex(indexDefectoMedioPago);
	jtfValorMedioPago.setText("");
	
	limpiarTablaItemFactura();
	// Rows are removed from the last one down, so each index is still valid when its turn comes.
	for (int i = jtMedioPagoFactura.getRowCount()-1; i>=0; i--){
		dtmMedioPagoFactura.removeRow(i);
	}
	// Running values go back to zero; numeroFactura is set again at the end of this method.
	codigoVendedor=0;
	valorTotalFactura=0;
	valorMedioPago=0;
	valorPendienteMedioPago=0;
	valorIvaFactura=0;
	comisionMedioPago=0;
	idEntidadBancaria=0;
	valorComisionMedioPago=0;
	numeroFactura=0;
	valorPagoParcial=0;
	// The next item saved is sent with accion "grabar" again.
	accionFactura="grabar";
	jpPago.setVisible(false);
	jpLiquidaFactura.setVisible(false);
	jpAutorizacionDescuento.setVisible(false);
	jpAutorizacionDocumentoCaja.setVisible(false);
	jbAutorizarDescuento.setEnabled(false);
	jpMedioPagoFactura.setVisible(false);
	jpArticulo.setVisible(true);
	jbLimpiarFactura.setVisible(false);
	// Seller code was just emptied, so habilitarFactura sends focus to the seller field.
	habilitarFactura();
	jtfCodigoVendedor.requestFocus();
	
	// The next number is fetched only after all state is reset, and it is shown in the invoice
	// number field, which is still editable.
	numeroFactura = consultarNumeroFacturaSiguiente();
	jtfNumeroFactura.setText(Long.toString(numeroFactura));
}

/**
 * Método: limpiarTablaItemFactura
 * Descripción: Este método sirve para limpiar la tabla de ItemFactura.
 * */
private void limpiarTablaItemFactura() {
	// Goes from the last row down, so removal does not shift rows that are still to be removed.
	for (int i = jtItemFactura.getRowCount()-1; i>=0; i--){
		dtmItemFactura.removeRow(i);
	}
}

/**
 * Método: deshabilitarFactura
 * Descripción: Este método sirve para deshabilitar algunos controles de la factura.
 * */
private void deshabilitarFactura() {
	// Locks header and item entry and resizes the views: item table 800x150 and payment pane
	// 650x200, the reverse of habilitarFactura's 800x350 and 650x100.
	jcbIdTipoDocumento.setEnabled(false);
	jtfDocumento.setEnabled(false);
	jtfCodigoVendedor.setEnabled(false);
	jtfCodigoArticulo.setEnabled(false);
	jtfValorUnitario.setEnabled(false);
	jtfCantidad.setEnabled(false);
	jbGuardarItem.setEnabled(false);
	jbBorrarItem.setEnabled(false);
	jbPagarFactura.setEnabled(false);
	jtItemFactura.setPreferredScrollableViewportSize(new Dimension(800,150));
	jspMedioPagoFactura.setPreferredSize(new Dimension(650,200));
}

/**
 * Método: habilitarFactura
 * Descripción: Este método sirve para habilitar algunos controles de la factura.
 * */
private void habilitarFactura() {
	jcbIdTipoDocumento.setEnabled(true);
	jtfDocumento.setEnabled(true);
	jtfCodigoVendedor.setEnabled(true);
	jtfCodigoArticulo.setEnabled(true);
	jtfValorUnitario.setEnabled(true);
	jtfCantidad.setEnabled(true);
	jbGuardarItem.setEnabled(true);
	jbBorrarItem.setEnabled(true);
	jbPagarFactura.setEnabled(true);
	jpArticulo.setVisible(true);
	jbAutorizarDescuento.setEnabled(true);
	jpMedioPagoFactura.setVisible(false);
	jpPago.setVisible(false);
	jtItemFactura.setPreferredScrollableViewportSize(new Dimension(800,350));
	jspMedioPagoFactura.setPreferredSize(new Dimension(650,100));
	jbCancelar.setEnabled(true);
	// With a seller code already typed, focus goes straight to the article code; otherwise it goes
	// to the seller.
	if(jtfCodigoVendedor.getText().length()>0) {
		jtfCodigoArticulo.requestFocusInWindow();
	}else {
		jtfCodigoVendedor.requestFocusInWindow();
	}
}

/**
 * Método: guardarItem
 * Descripción: Este método guardar un ítem registrado en la factura.
 * */
private void guardarItem() {
	// Order of checks: header, then item (which also runs calcularValorItem), then verificarFecha;
	// any failure returns before the controller is called.
	if(!validarCamposFactura()) {
		System.out.println("lpq - no puede guardar. Debe llenar datos de factura");
		return;
	}
	if(validarCamposItemFactura()) {
		System.out.println("lpq - puede guardar");
		if(!verificarFecha()) {
			return;
		}
	}else {
		System.out.println("lpq - No puede guardar");
		return;
	}
		
		JSONObject	joParametros = new JSONObject();
		JSONObject	joFactura = new JSONObject();
		JSONObject	joItemFactura = new JSONObject();
		JSONObject	joResultado = new JSONObject();
		// Header part of the request, sent under the key "joFactura".
		joFactura.put("idCaja", idCaja);  
		joFactura.put("numeroFactura", numeroFactura);
		joFactura.put("idCajero", idCajero);
		joFactura.put("accion", accionFactura);
		joFactura.put("idTipoDocumento", idTipoDocumento);
		joFactura.put("documento", documento);
		joFactura.put("multipleVendedor", multipleVendedor);
		// With a single seller the id goes on the header and items get 0; with several sellers it
		// is the other way round.
		if(!multipleVendedor) {
			joFactura.put("idVendedor", idVendedor);
		}else {
			joFactura.put("idVendedor", 0);
		}
		
		joParametros.put("joFactura", joFactura);
		
		joItemFactura.put("idArticulo", idArticulo);
		joItemFactura.put("codigoArticulo", codigoArtAlt);
		joItemFactura.put("idPresentacion", idPresentacion);
		joItemFactura.put("cantidad", cantidad);
		joItemFactura.put("valorUnitario", valorUnitario);
		joItemFactura.put("valorDescuentoItem", valorDescuentoItem);
		joItemFactura.put("porcentajeDescuentoItem",porcentajeDescuentoItem);
		joItemFactura.put("cantidadPromocion",cantidadPromocion);
		joItemFactura.put("porcentajeIva",porcentajeIva);
		joItemFactura.put("idBaseIva",idBaseIva);
		if(multipleVendedor) {
			joItemFactura.put("idVendedor", idVendedor);
		}else {
			joItemFactura.put("idVendedor", 0);
		}
		
		joParametros.put("joItemFactura", joItemFactura);
		
		
		// The request holds exactly two keys, "joFactura" and "joItemFactura".
		joResultado=cfFactura.grabarItemFactura(joParametros);
		
		// The reply carries a Boolean "resultado"; on success it also has "numeroFactura" (Long),
		// the totals (Double) and "joItemFacturaActualizado", and on failure "mensaje" is shown.
		if(((Boolean)joResultado.get("resultado"))) {
						
			// From now on items are sent with "editar" and the returned number, and the number
			// field can no longer be edited.
			accionFactura="editar";
			//asignar al transferobject numeroFactura la que viene en joResultado
			numeroFactura= ((Long)joResultado.get("numeroFactura")).longValue();
			jtfNumeroFactura.setText(Long.toString(numeroFactura));
			jtfNumeroFactura.setEditable(false);
			asignarValoresFactura(joResultado);
			// The controller's unit price, item value and discount are written back first, so the
			// table row shows them rather than what was typed.
			JSONObject joItemFacturaActualizado = (JSONObject) joResultado.get("joItemFacturaActualizado");
			jtfValorUnitario.setText(joItemFacturaActualizado.get("valorUnitario")+"");
			jtfValorItem.setText(joItemFacturaActualizado.get("valorItem")+"");
			valorDescuentoItem=((Double)joItemFacturaActualizado.get("valorDescuentoItem")).doubleValue();
			// The row is added before limpiarItemFactura, because agregarItemFactura reads its
			// values from the item fields.
			agregarItemFactura();
			limpiarItemFactura();
			jbAutorizarDescuento.setEnabled(true);
			jtfNumeroFactura.setEnabled(false);
		}else {
			JOptionPane.showMessageDialog(null, joResultado.get("mensaje"));
		}
		
	}

/**
 * Método: asignarValoresFactura
 * Descripción: Este método asignar valores a la factura.
 * */
private void asignarValoresFactura(JSONObject joResultado) {
	// Example: total 119,000, IVA 19,000 and discount 5,000 give a partial value of
	// 119000-19000+5000 = 105,000. The payment amount starts at the full total with nothing
	// pending.
	valorTotalFactura=((Double)joResultado.get("totalFactura")).doubleValue();
	valorIvaFactura=((Double)joResultado.get("totalIva")).doubleValue();
	valorDescuentoFactura=((Double)joResultado.get("totalDescuento")).doubleValue();
	valorParcialFactura=valorTotalFactura-valorIvaFactura+valorDescuentoFactura;
	valorMedioPago=valorTotalFactura;
	valorPendienteMedioPago=0;
	jtfValorParcialFactura.setText(UtilNumero.formatearNumero(valorParcialFactura));
	jtfValorIvaFactura.setText(UtilNumero.formatearNumero(valorIvaFactura));
	jtfValorDescuentoFactura.setText(UtilNumero.formatearNumero(valorDescuentoFactura));
	jtfValorTotalFactura.setText(UtilNumero.formatearNumero(valorTotalFactura));
	jtfValorMedioPago.setText(UtilNumero.formatearNumero(valorMedioPago));
	
}

/**
 * Método: asignarValoresFactura
 * Descripción: Este método asignar valores a la factura.
 * */
private void asignarValoresFactura() {
	// Same derivation as the JSON version, but it reads the totals from factura, which must
	// already be loaded.
	valorTotalFactura=factura.getValorFactura();
	valorIvaFactura=factura.getValorIva();
	valorDescuentoFactura=factura.getValorDescuento();
	valorParcialFactura=valorTotalFactura-valorIvaFactura+valorDescuentoFactura;
	valorMedioPago=valorTotalFactura;
	valorPendienteMedioPago=0;
		
	jtfValorParcialFactura.setText(UtilNumero.formatearNumero(valorParcialFactura));
	jtfValorIvaFactura.setText(UtilNumero.formatearNumero(valorIvaFactura));
	jtfValorDescuentoFactura.setText(UtilNumero.formatearNumero(valorDescuentoFactura));
	jtfValorTotalFactura.setText(UtilNumero.formatearNumero(valorTotalFactura));
	jtfValorMedioPago.setText(UtilNumero.formatearNumero(valorMedioPago));
}

/**
 * Método: agregarItemFactura
 * Descripción: Este método agregar ítem a la factura.
 * */
private void agregarItemFactura() {
	// Column order: seller code (only with multipleVendedor), article code, name, presentation,
	// quantity, unit price rounded to 4 decimals, discount rounded to 0 decimals, then item value.
	// It must match dtmItemFactura's columns.
	Vector vctItemFactura = new Vector ();
	if(multipleVendedor) {
	vctItemFactura.add(jtfCodigoVendedor.getText()); 
	}
	vctItemFactura.add(jtfCodigoArticulo.getText());
	vctItemFactura.add(jtfNombreArticulo.getText());
	vctItemFactura.add(jcbPresentacion.getSelectedItem());
	vctItemFactura.add(jtfCantidad.getText());
	// Commas are stripped before parsing, so formatted text such as "1,250.5" parses as 1250.5.
	vctItemFactura.add(UtilNumero.formatearNumero(UtilNumero.redondearDecimal(Double.parseDouble((jtfValorUnitario.getText().replaceAll(",", ""))),4),4));
	vctItemFactura.add(UtilNumero.formatearNumero(UtilNumero.redondearDecimal(valorDescuentoItem,0),0));
	vctItemFactura.add(UtilNumero.formatearNumero(Double.parseDouble(jtfValorItem.getText().replaceAll(",", ""))));
	dtmItemFactura.addRow(vctItemFactura);
	
	
}


/**
 * Método: validarCamposItemFactura
 * Descripción: Este método sirve para validar campos de un ítem de la factura.
 * */
private boolean validarCamposItemFactura() {
	// calcularValorItem runs before every other item check; if it returns false, validation stops
	// with an article message.
	if(!calcularValorItem()) {
		JOptionPane.showMessageDialog(null,"Problema con el artículo seleccionado.");
		jtfCodigoArticulo.requestFocus();
		return false;
	}
	if(idCaja==0 ) {
		JOptionPane.showMessageDialog(null, "Problema con la sesión");
		return false;
	}
	if(idUsuario.isEmpty()) {
		JOptionPane.showMessageDialog(null, "Problema con la sesión");
		return false;
	}
	// An article counts as missing only when the code field is empty and idArticulo is 0 as well.
	if( (jtfCodigoArticulo.getText().length()==0)&&(idArticulo==0)) {
		JOptionPane.showMessageDialog(null, "Debe ingresar un artículo");
		jtfCodigoArticulo.requestFocus();
		return false;
	}
	if(jtfCantidad.getText().length()==0 && cantidad <=0) {
		JOptionPane.showMessageDialog(null, "Debe ingresar una cantidad");
		jtfCantidad.requestFocus();
		return false;
	}
	// Fails when valorItem is 0 or negative, whatever the fields contain.
	if((jtfValorItem.getText().length()==0 && valorUnitario <=0) || valorItem<=0) {
		JOptionPane.showMessageDialog(null, "Problema con el artículo seleccionado");
		jtfCodigoArticulo.requestFocus();
		return false;
	}
	return true;
}

/**
 * Método: validarCamposFactura
 * Descripción: Este método sirve para validar campos de la factura.
 * */
private boolean validarCamposFactura() {
	if(idCaja==0 ) {
		JOptionPane.showMessageDialog(null, "Problema con la sesión 1");
		return false;
	}
	if(idUsuario.isEmpty()) {
		JOptionPane.showMessageDialog(null, "Problema con la sesión 2");
		return false;
	}
	// Both customer document type and a positive document number are required.
	if( (idTipoDocumento=="") || (documento<=0)) {
		JOptionPane.showMessageDialog(null, "Debe llenar datos del cliente");
		jtfDocumento.requestFocus();
		return false;
	}
	// A seller is required only while the invoice total is 0; once an item has added to the total,
	// this check passes even with an empty seller field.
	if(jtfCodigoVendedor.getText().length()==0 && codigoVendedor ==0 && valorTotalFactura==0) {
		JOptionPane.showMessageDialog(null, "Debe ingresar datos del vendedor");
		jtfCodigoVendedor.requestFocus();
		return false;
	}
	return true;
}

/**
 * Método: limpiarItemFactura
 * Descripción: Este método sirve para limpiar ítem de la factura.
 * */
public void limpiarItemFactura() {
	jtfCodigoArticulo.setText("");
	jtfNombreArticulo.setText("");
	jcbPresentacion.removeAllItems();
	jtfValorUnitario.setText("");
	jtfCantidad.setText("");
	jtfValorItem.setText("");
	// Only some item state is reset; idPresentacion, porcentajeIva, idBaseIva and
	// cantidadPromocion keep their previous values.
	accionItemFactura = "grabar";
	jtfCodigoArticulo.requestFocus();
	idArticulo = 0;
	valorUnitario =0;
	cantidad =0;
	porcentajeDescuentoItem=0;
	valorDescuentoItem=0;
	valorItem=0;
	jtfCodigoArticulo.requestFocusInWindow();
}

/**
 * Added as the action listener of a text field, it makes Enter move focus to the next component.
 */
private ActionListener transferirFoco = new ActionListener() {	
	

	@Override
	public void actionPerformed(ActionEvent ae) {
		((Component) ae.getSource()).transferFocus();
	}
};

/**
 * Método: filtrarArticulo
 * Descripción: Este método sirve para mostrar la tabla de búsqueda de artículo.
 * */
private void filtrarArticulo() {
	
	JSONObject joResultadoFiltro = new JSONObject();
	JSONArray jaArticulos = new JSONArray();
	// Every invoice panel, the search panel included, is hidden first; then only the search panel
	// is shown, with focus on its name field.
	ocultarPanelFactura();
	jpBusquedaArticulo.setVisible(true);
	jtfNombreArticuloBusqueda.requestFocus();
}

/**
 * Método: ocultarPanelFactura
 * Descripción: Este método sirve para ocultar panel de la factura.
 * */
public void ocultarPanelFactura() {
	jpEncabezado.setVisible(false);
	jpArticulo.setVisible(false);
	jpItem.setVisible(false);
	jpPie.setVisible(false);
	// mostrarPanelFactura does not touch the search panel, so it keeps whatever visibility it had.
	jpBusquedaArticulo.setVisible(false);
}

/**
 * Método: mostrarPanelFactura
 * Descripción: Este método sirve para mostrar panel de la factura.
 * */
public void mostrarPanelFactura() {
	jpEncabezado.setVisible(true);
	jpArticulo.setVisible(true);
	jpItem.setVisible(true);
	jpPie.setVisible(true);
}

@Override
public void valueChanged(ListSelectionEvent e) {
	// Reacts only while the selection is still adjusting, and only when no article has been marked
	// as selected.
	if(e.getValueIsAdjusting() && !blArticuloSeleccionado) {
		System.err.println("lpq - seleccionar");
		seleccionarArticulo();
	}
}	


}
