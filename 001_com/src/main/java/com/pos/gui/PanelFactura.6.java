/*
 * Point-of-sale invoice panel that reacts to combo-box changes in itemStateChanged and button
 * clicks in actionPerformed, routing each event by comparing its source with the stored
 * components. Selections are resolved by display name against three JSON arrays (presentations,
 * payment methods, bank entities) and copied into the numeric id and price fields.
 * alistarMedioPago shows or hides the payment-detail controls for the chosen method id. Before
 * payment or discount authorization starts, a fresh Factura is loaded with idCaja and
 * numeroFactura, and the code refuses to go on unless its state is "proceso". The blAutorizacion,
 * blDescuento and blCorreccion flags carry the authorization and discount mode between clicks.
 */
package com.pos.gui;

import com.pos.base.EntidadBancaria;
import com.pos.base.Factura;
import com.pos.base.Parametro;
import com.pos.util.UtilNumero;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionListener;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PanelFactura extends JPanel implements ItemListener, ActionListener, ListSelectionListener {

    /**
     * Static, so every PanelFactura instance shares the same cash-register id; it is set on each
     * Factura before consultarFactura so the invoice lookup is scoped to this register.
     */
    private static int idCaja;

    JTextField jtfNumeroFactura;
    JTextField jtfDocumento;
    JTextField jtfNombreCliente;

    JTextField jtfCodigoArticulo;
    JTextField jtfValorUnitario;
    JTextField jtfValorMedioPago;
    JTextField jtfTarjeta;
    JTextField jtfAutorizacion;
    JTextField jtfEfectivoRecibido;
    JTextField jtfEfectivoCambio;
    JTextField jtfIdUsuarioAutorizado;
    JTextField jtfNumeroDC;
    JTextField jtfValorDC;
    JTextField jtfValorRedimidoDC;

    JLabel jlblValorMedioPago;
    JLabel jlblTarjeta;
    JLabel jlblAutorizacion;
    JLabel jlblEntidadBancaria;
    JLabel jlblEfectivoRecibido;
    JLabel jlblEfectivoCambio;
    JLabel jlblDescripcionDescuento;
    JLabel jlblNumeroDC;
    JLabel jlblValorDC;
    JLabel jlblValorRedimidoDC;
    JLabel jlblDetalleDocumentoCaja;

    JPanel jpArticulo;
    JPanel jpPago;
    JPanel jpMedioPagoFactura;
    JPanel jpLiquidaFactura;
    JPanel jpAutorizacionDescuento;
    JPanel jpAutorizacionDocumentoCaja;

    JComboBox jcbIdTipoDocumento;
    JComboBox jcbPresentacion;
    JComboBox jcbMedioPago;
    JComboBox jcbEntidadBancaria;
    JComboBox jcbFacturaPendiente;

    /**
     * Entries must hold nombrePresentacion, idPresentacion and precio, with the last two as
     * numeric strings, because itemStateChanged casts them to String and parses them.
     */
    JSONArray jaPPA = new JSONArray();
    /**
     * Entries are matched by "nombre", and "id" is cast straight to int, so an entry whose id is
     * stored as another numeric type throws ClassCastException.
     */
    JSONArray jaMP = new JSONArray();
    /**
     * Replaced whole each time a card method (id 2 or 3) is chosen; entries need "nombre", an int
     * "id" and a double "comision" in percent.
     */
    JSONArray jaEB = new JSONArray();

    JButton jbGuardarItem;
    JButton jbPagarFactura;
    JButton jbLiquidarFactura;
    JButton jbAdicionarMedioPago;
    JButton jbCancelar;
    JButton jbBuscarArticulo;
    JButton jbBorrarItem;
    JButton jbLimpiarFactura;
    JButton jbCancelarBusqueda;
    JButton jbAutorizarDescuento;
    JButton jbAceptarAutenticarUsuario;
    JButton jbCancelarAutenticarUsuario;
    JButton jbBorrarFP;
    JButton jbFinalizarDescuento;
    JButton jbGuardarDescuento;
    JButton jbAutorizarDocumentoCaja;

    JRadioButton jrbDescuento;
    JRadioButton jrbCorreccion;

    JDialog jdConfirmarUsuario;

    int idPresentacion;
    int idMedioPago;
    int idEntidadBancaria;
    /**
     * One-shot switch: while nonzero, the next pending-invoice selection only resets it to 0
     * instead of loading that invoice.
     */
    int intEntraConsulta = 0;

    long numeroFactura;
    long documento;

    double cantidad;
    double valorUnitario;
    double valorTotalFactura;
    double valorIvaFactura;
    double comisionMedioPago;
    double valorComisionMedioPago;
    double valorMedioPago;
    /**
     * Set in habilitarPagoFactura as the invoice value minus valorPagoParcial, and used as the
     * default amount for the next payment method.
     */
    double valorPendienteMedioPago;
    double valorPagoParcial;

    String idTipoDocumento;

    /**
     * Variable que sirve para darle permiso de autorizacion a un usuario
     */
    private boolean blAutorizacion = false;
    /**
     * Set by the radio buttons as an exclusive pair, so at most one of them is true; both are
     * cleared when the discount session is finished.
     */
    private boolean blDescuento = false;
    private boolean blCorreccion = false;

    Factura factura;
    Parametro parametro;
    EntidadBancaria entidadBancaria;

    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getSource() == jcbPresentacion) {
            System.out.println("lpq - Seleccionado: " + jcbPresentacion.getSelectedItem());
            // Only the first presentation whose name equals the selected item is used, because of
            // the break; with no match, idPresentacion and valorUnitario keep their earlier
            // values.
            for (JSONObject joPPA : (Iterable<JSONObject>) jaPPA) {
                if (joPPA.get("nombrePresentacion").equals(jcbPresentacion.getSelectedItem())) {
                    System.out.println("lpq - iguales");
                    idPresentacion = Integer.parseInt((String) joPPA.get("idPresentacion"));
                    valorUnitario = Double.parseDouble((String) joPPA.get("precio"));
                    jtfValorUnitario.setText("" + joPPA.get("precio"));
                    // The item total is recalculated only once a positive quantity exists, so
                    // changing the presentation before a quantity is entered only updates the unit
                    // price.
                    if (cantidad > 0) {
                        calcularValorItem();
                    }
                    break;
                }
            }
        }

        if (e.getSource() == jcbIdTipoDocumento) {
            System.out.println("lpq - tipo documento seleccionado: " + jcbIdTipoDocumento.getSelectedItem());
            idTipoDocumento = (String) jcbIdTipoDocumento.getSelectedItem();
            // Clearing the document number and client name stops a number typed for one document
            // type from being reused under another.
            jtfDocumento.setText("");
            jtfNombreCliente.setText("");
            documento = 0;
        }

        // Al seleccionar un medio de pago
        if (e.getSource() == jcbMedioPago) {
            alistarMedioPago();
        } // Fin seleccion medio de pago

        if (e.getSource() == jcbEntidadBancaria) {
            System.out.println("lpq - cambio entidad bancaria");

            // The combo is emptied by removeAllItems when the payment method changes, so an event
            // with no items falls to the else branch and resets the commission to zero.
            if (jcbEntidadBancaria.getItemCount() > 0) {
                String nombreEntidadBancaria = (String) jcbEntidadBancaria.getSelectedItem();

                System.out.println("lpq - jaEB en cambio entidadBancaria: " + jaEB.toString());

                // The loop has no break, so if two entities share a name, the last one sets the id
                // and commission.
                for (JSONObject joEB : (Iterable<JSONObject>) jaEB) {
                    System.out.println("lpq - joEB: " + joEB.toString());

                    String nombreEB = (String) joEB.get("nombre");
                    System.out.println("lpq - nombreEntidadBancaria: " + nombreEntidadBancaria + " nombreEB: " + nombreEB);

                    if (nombreEntidadBancaria.equals(nombreEB)) {
                        System.out.println("lpq - entidad bancaria iguales");
                        idEntidadBancaria = (int) joEB.get("id");
                        comisionMedioPago = (double) joEB.get("comision");
                        // Commas are stripped as thousands separators before parsing, and a blank
                        // field throws NumberFormatException. Example: "150,000" with a 2.5
                        // commission gives 2.5 * 150000 / 100 = 3750 before rounding with 0 as the
                        // second argument.
                        valorMedioPago = Double.parseDouble(jtfValorMedioPago.getText().replace(",", ""));
                        valorComisionMedioPago = UtilNumero.redondearDecimal(comisionMedioPago * valorMedioPago / 100.0d, 0);
                    }
                }
            } else {
                comisionMedioPago = 0d;
                valorComisionMedioPago = 0d;
            }
        }

        if (e.getSource() == jcbFacturaPendiente) {
            System.err.println("lpq - factura_pendiente...");
            // Index 0 is skipped, so only entries after the first trigger a lookup.
            if (jcbFacturaPendiente.getSelectedIndex() > 0) {
                String strFacPendiente = (String) jcbFacturaPendiente.getSelectedItem();
                // The entry text is split on " - ", and its first part is taken as the invoice
                // number. For example, "1024 - ..." puts 1024 in the invoice field.
                String[] arrayFacPendiente = strFacPendiente.split(" - ");
                jtfNumeroFactura.setText("" + arrayFacPendiente[0]);
                // The switch consumes itself, so only one selection is skipped while
                // intEntraConsulta is nonzero; after that, selections load the invoice again.
                if (intEntraConsulta == 0) {
                    consultarFactura();
                } else {
                    intEntraConsulta = 0;
                }
            }
        }
    }

    /**
     * The method id is resolved from the selected name with no break, so the last match wins, and
     * with no match idMedioPago keeps its previous value. Each id block from 1 to 6 sets the
     * visibility of each payment-detail control it handles, and any other id changes nothing.
     */
    private void alistarMedioPago() {
        String nombreMedioPago = (String) jcbMedioPago.getSelectedItem();
        for (JSONObject joMP : (Iterable<JSONObject>) jaMP) {
            if (nombreMedioPago.equals(joMP.get("nombre"))) {
                System.out.println("lpq - medio pago iguales");
                idMedioPago = (int) joMP.get("id");
            }
        }
        // Si selecciona el medio de pago es efectivo
        if (idMedioPago == 1) {
            jlblValorMedioPago.setVisible(true);
            jlblEntidadBancaria.setVisible(false);
            jlblTarjeta.setVisible(false);
            jlblAutorizacion.setVisible(false);
            jlblNumeroDC.setVisible(false);
            jlblValorDC.setVisible(false);
            jlblValorRedimidoDC.setVisible(false);
            jbAutorizarDocumentoCaja.setVisible(false);
            jlblDetalleDocumentoCaja.setVisible(false);
            jlblEfectivoRecibido.setVisible(true);
            jlblEfectivoCambio.setVisible(true);

            jtfValorMedioPago.setVisible(true);
            jtfTarjeta.setVisible(false);
            jtfAutorizacion.setVisible(false);
            jcbEntidadBancaria.setVisible(false);
            jtfEfectivoRecibido.setVisible(true);
            jtfEfectivoCambio.setVisible(true);

            jtfNumeroDC.setVisible(false);
            jtfValorDC.setVisible(false);
            jtfValorRedimidoDC.setVisible(false);
        }

        // Si el medio de pago es tarjeta debito o tarjeta credito
        if (idMedioPago == 2 || idMedioPago == 3) {
            System.out.println("lpq - jaEB esta vacia");
            jcbEntidadBancaria.removeAllItems();

            entidadBancaria = new EntidadBancaria();
            entidadBancaria.setIdMedioPago(idMedioPago);
            jaEB = entidadBancaria.armarJsonArrayEBXIdMedioPago();

            jlblValorMedioPago.setVisible(true);
            jlblEntidadBancaria.setVisible(true);
            jlblTarjeta.setVisible(true);
            jlblNumeroDC.setVisible(false);
            jlblValorDC.setVisible(false);
            jlblValorRedimidoDC.setVisible(false);
            jbAutorizarDocumentoCaja.setVisible(false);
            jlblDetalleDocumentoCaja.setVisible(false);
            jlblEfectivoRecibido.setVisible(false);
            jlblEfectivoCambio.setVisible(false);

            jtfValorMedioPago.setVisible(true);
            jtfTarjeta.setVisible(true);
            jtfEfectivoRecibido.setVisible(false);
            jtfEfectivoCambio.setVisible(false);

            jcbEntidadBancaria.setVisible(true);

            jtfNumeroDC.setVisible(false);
            jtfValorDC.setVisible(false);
            jtfValorRedimidoDC.setVisible(false);

            // llenando el combo de entidad bancaria
            for (JSONObject joEB : (Iterable<JSONObject>) jaEB) {
                jcbEntidadBancaria.addItem(joEB.get("nombre"));
            }
        }

        // Method 4 hides the amount field and instead shows a document number and value pair
        // labelled as a voucher value; the redeemed-value label and field are left as they were.
        if (idMedioPago == 4) {
            jlblValorMedioPago.setVisible(false);
            jlblEntidadBancaria.setVisible(false);
            jlblTarjeta.setVisible(false);
            jlblAutorizacion.setVisible(false);
            jlblEfectivoRecibido.setVisible(false);
            jlblEfectivoCambio.setVisible(false);
            jlblNumeroDC.setVisible(true);
            jlblValorDC.setVisible(true);
            jlblValorDC.setText("Valor Bono");
            jbAutorizarDocumentoCaja.setVisible(false);
            jlblDetalleDocumentoCaja.setVisible(true);

            jtfValorMedioPago.setVisible(false);
            jtfTarjeta.setVisible(false);
            jtfAutorizacion.setVisible(false);
            jcbEntidadBancaria.setVisible(false);
            jtfEfectivoRecibido.setVisible(false);
            jtfEfectivoCambio.setVisible(false);

            jtfNumeroDC.setVisible(true);
            jtfValorDC.setVisible(true);
        }

        // Method 5 shows only the amount field, with no bank, card, cash or document inputs.
        if (idMedioPago == 5) {
            jlblValorMedioPago.setVisible(true);
            jlblEntidadBancaria.setVisible(false);
            jlblTarjeta.setVisible(false);
            jlblAutorizacion.setVisible(false);
            jlblNumeroDC.setVisible(false);
            jlblValorDC.setVisible(false);
            jlblValorRedimidoDC.setVisible(false);
            jbAutorizarDocumentoCaja.setVisible(false);
            jlblDetalleDocumentoCaja.setVisible(false);
            jlblEfectivoRecibido.setVisible(false);
            jlblEfectivoCambio.setVisible(false);

            jtfValorMedioPago.setVisible(true);
            jtfTarjeta.setVisible(false);
            jtfAutorizacion.setVisible(false);
            jcbEntidadBancaria.setVisible(false);
            jtfEfectivoRecibido.setVisible(false);
            jtfEfectivoCambio.setVisible(false);

            jtfNumeroDC.setVisible(false);
            jtfValorDC.setVisible(false);
            jtfValorRedimidoDC.setVisible(false);
        }

        // Method 6 reuses the method 4 document number and value layout, changing only the value
        // label to a return amount.
        if (idMedioPago == 6) {
            jlblValorMedioPago.setVisible(false);
            jlblEntidadBancaria.setVisible(false);
            jlblTarjeta.setVisible(false);
            jlblAutorizacion.setVisible(false);
            jlblEfectivoRecibido.setVisible(false);
            jlblEfectivoCambio.setVisible(false);
            jlblNumeroDC.setVisible(true);
            jlblValorDC.setVisible(true);
            jlblValorDC.setText("Valor Devoluci\u00f3n");
            jbAutorizarDocumentoCaja.setVisible(false);
            jlblDetalleDocumentoCaja.setVisible(true);

            jtfValorMedioPago.setVisible(false);
            jtfTarjeta.setVisible(false);
            jtfAutorizacion.setVisible(false);
            jcbEntidadBancaria.setVisible(false);
            jtfEfectivoRecibido.setVisible(false);
            jtfEfectivoCambio.setVisible(false);

            jtfNumeroDC.setVisible(true);
            jtfValorDC.setVisible(true);
        }

    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        // Metodo para guardar items de factura
        if (ae.getSource().equals(jbGuardarItem)) {
            guardarItem();
        }

        // Because of short-circuit evaluation, validarCamposFactura runs only for the pay button;
        // a zero invoice total then stops payment and sends focus back to the article code.
        if (ae.getSource().equals(jbPagarFactura) && validarCamposFactura()) {
            if (valorTotalFactura == 0) {
                JOptionPane.showMessageDialog(null, "No ha diligenciado Items");
                jtfCodigoArticulo.requestFocus();
                return;
            }

            habilitarPagoFactura();
        }

        // A payment row is appended only when adicionarMedioPagoFactura reports success.
        if (ae.getSource().equals(jbAdicionarMedioPago) && adicionarMedioPagoFactura()) {
            agregarFilaMedioPagoFactura();
        }

        if (ae.getSource().equals(jbLiquidarFactura)) {
            System.out.println("lpq - Liquidar");
            liquidarFactura();
        }

        if (ae.getSource().equals(jbCancelar)) {
            habilitarFactura();
        }

        if (ae.getSource().equals(jbBuscarArticulo)) {
            filtrarArticulo();
        }

        if (ae.getSource().equals(jbBorrarItem)) {
            eliminarItemFactura();
        }

        if (ae.getSource().equals(jbLimpiarFactura)) {
            limpiarFactura();
        }

        if (ae.getSource().equals(jbCancelarBusqueda)) {
            System.err.println("lpq - click en cancelar busqueda");
            cancelarBusquedaArticulo();
        }

        if (ae.getSource().equals(jbAutorizarDescuento)) {
            // The invoice is reloaded so a discount can only be authorized while its stored state
            // is "proceso".
            factura = new Factura();
            factura.setIdCaja(idCaja);
            factura.setNumero(numeroFactura);
            factura.consultarFactura();
            if (!factura.getEstado().equals("proceso")) {
                JOptionPane.showMessageDialog(null, "La factura no se encuentra en proceso");
                return;
            }

            jdConfirmarUsuario.setVisible(true);

            jtfIdUsuarioAutorizado.requestFocus();

            // The panel's visibility follows blAutorizacion as it stands when setVisible on the
            // dialog returns.
            if (blAutorizacion) {
                jpAutorizacionDescuento.setVisible(true);
            } else {
                jpAutorizacionDescuento.setVisible(false);
            }
        }

        if (ae.getSource().equals(jbAceptarAutenticarUsuario)) {
            verificarAutorizador();
        }

        if (ae.getSource().equals(jbAutorizarDocumentoCaja)) {
            jdConfirmarUsuario.setVisible(true);

            jtfIdUsuarioAutorizado.requestFocus();

            if (blAutorizacion) {
                jpAutorizacionDocumentoCaja.setVisible(true);
            } else {
                jpAutorizacionDocumentoCaja.setVisible(false);
            }
        }

        if (ae.getSource().equals(jbCancelarAutenticarUsuario)) {
            // Cancelling the credential dialog withdraws any authorization already granted in this
            // session.
            blAutorizacion = false;
            System.out.println("lpq - autorizacion: " + Boolean.toString(blAutorizacion));
            jdConfirmarUsuario.setVisible(false);
        }

        if (ae.getSource().equals(jbBorrarFP)) {
            // ==========================================
            // Verificando si requiere o no autorizar
            // ==========================================
            parametro = new Parametro();
            // Only the exact value "false" allows direct removal; any other stored value sends the
            // removal through user confirmation.
            parametro.setParametro("autorizaRetiroMedioPago");
            parametro.consultarParametro();

            // Sin autorizacion requerida el medio de pago se elimina directamente;
            // de lo contrario se pide confirmar el usuario autorizador
            if (parametro.getValor().equals("false"))
                eliminarMedioPago();
            else {
                // The flag is reset before the dialog opens, so an earlier authorization cannot be
                // reused for this removal.
                blAutorizacion = false;
                jtfIdUsuarioAutorizado.requestFocus();
                jdConfirmarUsuario.setVisible(true);

                if (blAutorizacion) {
                    limpiarAutorizacion();
                    eliminarMedioPago();
                    System.out.println("lpq - Puede borrar");
                } else {
                    System.out.println("lpq - no puede borrar");
                }
            }
        }

        // Botones de los radios de la seccion de autorizacion
        // radio seleccionado
        if (ae.getSource().equals(jrbDescuento)) {
            System.out.println("lpq - aplica descuento");
            blDescuento = true;
            blCorreccion = false;
            // Hiding and then showing the discount controls resets them whenever the mode switches
            // between discount and correction.
            ocultarControlesDescuento();
            mostrarControlesDescuento();
            jlblDescripcionDescuento.setText("% " + "descuento");
            jbGuardarDescuento.setText("Guardar Dscto.");
        }

        // radio seleccionado
        if (ae.getSource().equals(jrbCorreccion)) {
            System.out.println("lpq - correccion seleccionado");

            blCorreccion = true;
            blDescuento = false;
            ocultarControlesDescuento();
            mostrarControlesDescuento();
            jlblDescripcionDescuento.setText("Vlr. Correcc.");
            jbGuardarDescuento.setText("Guardar Correc.");
        }

        // Finishing the discount session clears all three flags and the authorization, so the next
        // discount needs a new authorization.
        if (ae.getSource().equals(jbFinalizarDescuento)) {
            blAutorizacion = false;
            blDescuento = false;
            blCorreccion = false;
            // Limpiando la autorizacion
            limpiarAutorizacion();
            ocultarControlesDescuento();
            jpAutorizacionDescuento.setVisible(false);
            jtfCodigoArticulo.requestFocusInWindow();
        }

        if (ae.getSource().equals(jbGuardarDescuento)) {
            // The same save button serves both modes; its caption is set by the selected radio
            // button.
            modificarItemFactura();
        }
    }

    /**
     * Habilita los controles para el pago de la factura
     */

    private void habilitarPagoFactura() {

        // volviendo a consultar la factura para verificar que este en estado "proceso"
        factura = new Factura();
        // The invoice is reloaded rather than trusting earlier state, so payment can only start
        // while the stored state is still "proceso".
        factura.setIdCaja(idCaja);
        factura.setNumero(numeroFactura);
        factura.consultarFactura();
        if (!factura.getEstado().equals("proceso")) {
            JOptionPane.showMessageDialog(null, "La factura no se encuentra en proceso");
            return;
        }

        // The article panel is swapped for the payment, settlement and payment-method panels,
        // moving the screen from item entry to payment.
        jpPago.setVisible(true);
        jpArticulo.setVisible(false);
        jpLiquidaFactura.setVisible(true);
        jpMedioPagoFactura.setVisible(true);
        jcbMedioPago.requestFocus();
        // The remaining balance comes from the stored invoice value. Example: an invoice of 100000
        // with 30000 already paid leaves 70000, which is prefilled, formatted, as the next payment
        // amount.
        valorPendienteMedioPago = factura.getValorFactura() - valorPagoParcial;
        valorIvaFactura = factura.getValorIva();
        // Once any partial payment exists, cancel is disabled so the screen cannot go back to item
        // editing.
        if (valorPagoParcial > 0) {
            jbCancelar.setEnabled(false);
        }
        jtfValorMedioPago.setText(UtilNumero.formatearNumero(valorPendienteMedioPago));
        deshabilitarFactura();
    }

}
