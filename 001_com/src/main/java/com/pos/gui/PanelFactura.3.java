/*
 * Swing panel for point-of-sale invoicing. It reopens an invoice by number, lists the register's
 * invoices still in progress, searches articles by name into a pick list, checks voucher or
 * sales-return documents used as payment, and works out the next invoice number. The methods share
 * mutable fields: domain objects such as factura, cajero and tercero are replaced by each query,
 * and the list model and htArticulos are filled in step. verificarFecha sets strFechaSistema,
 * which consultarFactura later compares with the invoice date, so the date check has to run before
 * an invoice is reopened.
 */
package com.pos.gui;
import com.pos.base.Almacen;
import com.pos.base.Articulo;
import com.pos.base.Cajero;
import com.pos.base.DevolucionVenta;
import com.pos.base.Factura;
import com.pos.base.NumeracionAutorizada;
import com.pos.base.ReciboCaja;
import com.pos.base.Tercero;
import com.pos.base.Usuario;
import com.pos.base.Vendedor;
import com.pos.util.FuncionesFecha;
import com.pos.util.LogCaja;
import com.pos.util.UtilNumero;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Iterator;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PanelFactura extends JPanel implements ItemListener, ActionListener, ListSelectionListener {
    /**
     * Static, so every PanelFactura instance in the process shares one register id, and all
     * invoice queries here filter on it.
     */
    private static int idCaja;
    JTextField jtfNumeroFactura;
    JTextField jtfDocumento;
    JTextField jtfNombreCliente;
    JTextField jtfCodigoVendedor;
    JTextField jtfNombreVendedor;
    JTextField jtfCantidad;
    JTextField jtfNombreArticuloBusqueda;
    JTextField jtfNumeroDC;
    JTextField jtfValorDC;
    JLabel jlblCajero;
    JLabel jlblFechaFactura;
    JLabel jlblFacturaPendiente;
    JLabel jlblDetalleDocumentoCaja;
    JScrollPane jspArticulos;
    JPanel jpEncabezado;
    JPanel jpArticulo;
    JPanel jpItem;
    JPanel jpPie;
    JPanel jpBusquedaArticulo;
    JComboBox jcbIdTipoDocumento;
    JComboBox jcbFacturaPendiente;
    JButton jbPagarFactura;
    JButton jbBuscarArticulo;
    JButton jbLimpiarFactura;
    DefaultTableModel dtmMedioPagoFactura;
    int idCajero;
    int idMedioPago;
    /**
     * Counts calls to consultarFactura; it is only incremented and printed.
     */
    int intEntraConsulta = 0;
    long numeroFactura;
    double valorTotalFactura;
    /**
     * consultarFactura sets these to "editar" and "grabar" when an in-progress invoice is
     * reopened.
     */
    String accionFactura;
    String accionItemFactura;
    String strFechaSistema;
    String strHoraSistema;
    String strFechaFacturaAnterior;
    String strHoraFacturaAnterior;
    private boolean consultarMultipleVendedor;
    private boolean blArticuloSeleccionado = false;
    /**
     * Read by buscarArticuloNombre between result pages to stop paging, and reset to false after
     * each page.
     */
    private boolean blIngresoTecla = false;
    private boolean blContinuarBusqueda;
    private JList jlArticulos;
    private DefaultListModel dlmArticulos;
    /**
     * Maps a row index of dlmArticulos to that article's code, so the selected row can be turned
     * into a code.
     */
    Hashtable<Integer, String> htArticulos;
    Cajero cajero;
    Articulo articulo;
    Factura factura;
    Tercero tercero;
    Vendedor vendedor;
    Usuario usuario;
    NumeracionAutorizada numeracionAutorizada;
    Almacen almacen;
    ReciboCaja reciboCaja;
    DevolucionVenta devolucionVenta;
    LogCaja logCaja = new LogCaja();

    /**
     * Returns false and warns when the previous invoice's date and time string sorts after the
     * current system timestamp. Because the date is yyyy-MM-dd, string order follows calendar
     * order; a previous invoice dated a later day than the clock gives compareTo > 0. It also
     * stores strFechaSistema for later use.
     */
    private boolean verificarFecha() {
        strFechaSistema = FuncionesFecha.fechaSistema("yyyy-MM-dd");
        strHoraSistema = FuncionesFecha.horaSistema();
        System.err.println("lpq - \n\n Fecha Sistema: " + strFechaSistema + " " + strHoraSistema + "\n" + "Fecha Factura anterior: " + strFechaFacturaAnterior + " " + strHoraFacturaAnterior + "\n");
        String strTSFechaSistema = strFechaSistema + " " + strHoraSistema;
        String strTSFechaFacturaAnterior =  strFechaFacturaAnterior + " " + strHoraFacturaAnterior;
        if(strTSFechaFacturaAnterior.compareTo(strTSFechaSistema)>0) {
            JOptionPane.showMessageDialog(null, "Error en la fecha de sistema. Por favor verificar");          
            return false;
        } else {
            System.err.println("lpq - Fecha sistema mayor a fecha factura anterior");
            return true;
        }
    }
    
    protected void buscarDocumentoCaja() {
		// Expects "PREFIX-NUMBER": "AB-15" gives prefix "AB" and number 15. Extra parts after a
		// second hyphen are ignored.
		String[] strNumeroDC = jtfNumeroDC.getText().split("-");
		String strPrefijo = "";
		int intNumeroDC = 0;
		// Input with no hyphen fails on index 1 and a non-numeric part fails parseInt; both land
		// in the catch and clear the value field.
		try {
			strPrefijo = strNumeroDC[0];
			intNumeroDC = Integer.parseInt(strNumeroDC[1]);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "Número incorrecto");
			jtfValorDC.setText("");
			jtfNumeroDC.requestFocus();
			return;
		}
		// Aqui vamos a revisar que sea bono, consultar el documento y desplegar los datos en el label
		almacen = new Almacen();
		almacen.setPrefijo(strPrefijo);
		// The store is resolved from the prefix first, because both document lookups are keyed by
		// store id plus number.
		JSONObject joResultado = almacen.consultarAlmacenXPrefijo();
		if (!(boolean) joResultado.get("resultado")) {
			JOptionPane.showMessageDialog(null, "Almacén no encontrado");			
			jtfValorDC.setText("");
			jtfNumeroDC.requestFocus();
			return;
		} 
		// Payment method 4 is a voucher: it must exist, be "activo" and still have a pending
		// balance. Only then is the balance copied into the value field, and the method returns
		// early.
		if (idMedioPago == 4) { //Bono
			reciboCaja = new ReciboCaja();
			reciboCaja.setIdAlmacen(almacen.getId());
			reciboCaja.setNumero(intNumeroDC);
			joResultado = reciboCaja.consultarReciboCaja();
			if ((boolean) joResultado.get("resultado")) {
				if (reciboCaja.getEstado().equals("activo")) {
					if (reciboCaja.getSaldoPendiente() > 0) {
						jtfValorDC.setText(UtilNumero.formatearNumero(reciboCaja.getSaldoPendiente()));
						// Aqui, en el label despliegue los datos
						jlblDetalleDocumentoCaja.setText(
								"No:" + almacen.getPrefijo() + "-" + reciboCaja.getNumero() + " Cliente: " + reciboCaja.getNombreCliente() + " Valor: " + UtilNumero.formatearNumero(reciboCaja.getValorPago()));
						return;
					} else {
						JOptionPane.showMessageDialog(null, "El bono ya fue redimido");
					}
				} else {// no esta activo
					JOptionPane.showMessageDialog(null, "Recibo no encontrado");
				}
			} else {
				JOptionPane.showMessageDialog(null, "Recibo no encontrado");
			}
			// Reached on every voucher failure path; clears the value and sends focus back to the
			// number field.
			jtfValorDC.setText("");
			jtfNumeroDC.requestFocus();
		}
		// Aqui vamos a revisar que sea devolucion consultar el documento y desplegar los datos en el label
		if (idMedioPago == 6) { // Devolucion venta
			devolucionVenta = new DevolucionVenta();
			devolucionVenta.setIdAlmacen(almacen.getId());
			devolucionVenta.setNumero(intNumeroDC);
			joResultado = devolucionVenta.consultarDevolucionVenta();
			if ((boolean) joResultado.get("resultado")) {
				if (devolucionVenta.getEstado().equals("liquidado")) {
					if (devolucionVenta.getSaldoPendiente() > 0) {
						jtfValorDC.setText(UtilNumero.formatearNumero(devolucionVenta.getSaldoPendiente()));
						jlblDetalleDocumentoCaja.setText("No:" + almacen.getPrefijo() + "-" + devolucionVenta.getNumero() + " Cliente: " + devolucionVenta.getNombreCliente() + " Valor: " + UtilNumero.formatearNumero(devolucionVenta.getValor()));
						return;
					} else {
						JOptionPane.showMessageDialog(null, "La devolución ya fue redimida");
					}
				} else {
					JOptionPane.showMessageDialog(null, "Devolución no encontrada");
				}
			} else {
				JOptionPane.showMessageDialog(null, "Devolución no encontrada");
			}
			jtfValorDC.setText("");
			jtfNumeroDC.requestFocus();
		}
	}

	private void buscarFacturasProceso() {
		JSONObject joCondicion = new JSONObject();
		JSONObject joResultado = new JSONObject();
		// Conditions are sent as a JSON array of {campo, valor, tipo, operador} objects, combined
		// to mean: this register's invoices whose state is "proceso".
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaResultado;
		Iterator<JSONObject> iteratorFac;
		JSONObject joFac;
		factura = new Factura();
		// Solo se listan las facturas en proceso
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(idCaja));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		// A fresh object is needed here, because the first condition is already in the array and
		// reusing it would overwrite it.
		joCondicion = new JSONObject();
		joCondicion.put("campo", "estado");
		joCondicion.put("valor", "proceso");
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		// The combo is cleared before the query, so stale entries never stay when the query
		// returns nothing.
		jcbFacturaPendiente.removeAllItems();
		joResultado = factura.buscarFacturaCondicion(jaCondiciones);
		if ((boolean) joResultado.get("resultado")) {
			// Index 0 is a placeholder, so invoice entries start at index 1 and selecting index 0
			// below picks no invoice.
			jcbFacturaPendiente.addItem("Seleccione factura");
			jaResultado = (JSONArray) joResultado.get("jaResultado");
			iteratorFac = jaResultado.iterator();
			while (iteratorFac.hasNext()) {
				joFac = iteratorFac.next();
				// Each row costs one extra cashier lookup so the entry can show "number - user
				// id".
				cajero = new Cajero();
				cajero.setId((int) joFac.get("idCajero"));
				cajero.consultarCajero();
				jcbFacturaPendiente.addItem(
						(int) joFac.get("numero") + " - " + cajero.getIdUsuario());
			}
			jcbFacturaPendiente.setSelectedIndex(0);
			jlblFacturaPendiente.setVisible(true);
			jcbFacturaPendiente.setVisible(true);
		} else {
			jlblFacturaPendiente.setVisible(false);
			jcbFacturaPendiente.setVisible(false);
		}

	}

	/**
	 * Asks Factura for the register's next number. If that fails, it falls back to the active
	 * authorized numbering: a current number of 100 yields 101.
	 */
	private long consultarNumeroFacturaSiguiente() {
		long lngNumeroFactura = 0;

		factura = new Factura();
		factura.setIdCaja(idCaja);
		JSONObject joNumeroFactura = factura.calcularNumeroSiguienteFactura();
		if ((boolean) joNumeroFactura.get("resultado")) {
			// The cast to primitive long requires the stored value to be a Long object.
			lngNumeroFactura = (long) joNumeroFactura.get("numeroSiguiente");
		} else { // Leer en numeracion
			numeracionAutorizada = new NumeracionAutorizada();
			numeracionAutorizada.setIdCaja(idCaja);
			numeracionAutorizada.buscarNumeracionActivaNumeracionAutorizada();
			lngNumeroFactura = numeracionAutorizada.getNumeroActual() + 1;
		}
		return lngNumeroFactura;
	}

	protected void buscarArticuloNombre() {
		   JSONObject joArt = new JSONObject();
	        JSONArray jaArt;
	        Iterator<JSONObject> joIterator;
	        JSONObject joFila;
	        int intRegistroInicio = 0;
	        // Page size for the block-by-block load; intRegistroInicio moves forward by this
	        // amount after each page.
	        int intCantidadRegistros = 2000;
	        blContinuarBusqueda = true;
	        dlmArticulos.removeAllElements();
	        htArticulos.clear();
	        articulo = new Articulo();
	        // Spaces become % wildcards, so "camisa azul" becomes "%CAMISA%AZUL%" and matches
	        // names containing both words in that order. Empty text leaves the name filter unset,
	        // so only the "activo" state filters.
	        String nombreArticulo = jtfNombreArticuloBusqueda.getText().replace(" ", "%");
	        if (nombreArticulo.length() > 0) {
	            articulo.setNombreLargo("%" + nombreArticulo.toUpperCase() + "%");
	        }
	        articulo.setEstado("activo");
	        // i runs across all pages, so list row i and htArticulos key i always refer to the
	        // same article.
	        int i = 0;
	        // Se carga por bloques; se detiene si el usuario vuelve a teclear
	        while (blContinuarBusqueda) {
	            System.out.println("lpq - buscar articulo en rango: " + intRegistroInicio);
	            // The first page always loads; later pages stop if a key was typed since the
	            // previous page.
	            if (intRegistroInicio > 0 && blIngresoTecla) {
	                blContinuarBusqueda = false;
	                break;
	            }
	            joArt = articulo.listarJOArticuloSap(intRegistroInicio, intCantidadRegistros);
	            // A failed query ends paging, including the first page, which leaves the list
	            // empty.
	            if (!(boolean) joArt.get("resultado")) {
	                break;
	            }
	            jaArt = (JSONArray) joArt.get("jaResultado");
	            joIterator = jaArt.iterator();
	            while (joIterator.hasNext()) {
	                joFila = joIterator.next();
	                dlmArticulos.addElement(joFila.get("nombreLargo"));
	                htArticulos.put(i, (String) joFila.get("codigo"));
	                // A failure to scroll is only logged, so one display error does not stop
	                // filling the list.
	                try {
	                    jlArticulos.ensureIndexIsVisible(i);
	                } catch (Exception e) {
	                    logCaja.escribirLog("logCaja","Error en busqueda de articulo",e);
	                }
	                i++;
	            }
	            intRegistroInicio += intCantidadRegistros;
	            blIngresoTecla = false;
	        }
	    }
	 
	 protected void buscarArticuloFiltro() {
		 	System.out.println("lpq - llega a buscar articulo");
	        JSONObject joArt = new JSONObject();
	        JSONArray jaArt;
	        Iterator<JSONObject> joIterator;
	        JSONObject joFila;
	        dlmArticulos.removeAllElements();
	        htArticulos.clear();
	        articulo = new Articulo();
	        String nombreArticulo = jtfNombreArticuloBusqueda.getText().replace(" ", "%");
	        if (nombreArticulo.length() > 0) {
	            articulo.setNombreLargo("%" + nombreArticulo.toUpperCase() + "%");
	        }
	        articulo.setEstado("activo");
	        // Single query with start and count both 0, with no paging and no key-press check.
	        joArt = articulo.listarJOArticuloSap(0,0);
	        if ((boolean) joArt.get("resultado")) {
	            jaArt = (JSONArray) joArt.get("jaResultado");
	            joIterator = jaArt.iterator();
	            int i = 0;
	            while (joIterator.hasNext()) {
	                joFila = joIterator.next();
	                dlmArticulos.addElement(joFila.get("nombreLargo"));
	                htArticulos.put(i, (String) joFila.get("codigo"));
	                jlArticulos.ensureIndexIsVisible(i);
	                i++;
	            }
	            // Preselects the first row and scrolls to the top, so the user can confirm at
	            // once.
	            jlArticulos.setSelectedIndex(0);
	            jspArticulos.getVerticalScrollBar().setValue(jspArticulos.getVerticalScrollBar().getMinimum());
	        }
	    }

	 private void seleccionarArticulo() {
	        System.out.println("lpq - jlArticulos: index: " + jlArticulos.getSelectedIndex());
	        int idArticulo = 0;
	        String strCodigoArticulo = "";
	        if (jlArticulos.getSelectedIndex() >= 0) {
	            System.out.println("index mayor igual a 0" + jlArticulos.getSelectedIndex());
	            // The row index is turned into an article code through htArticulos; with no row
	            // selected the code stays empty.
	            strCodigoArticulo = htArticulos.get(jlArticulos.getSelectedIndex());
	            System.out.println("lpq - codigoArticulo en gui: " + strCodigoArticulo);
	            blArticuloSeleccionado = false;
	            jtfNombreArticuloBusqueda.requestFocus();
	        } else {
	            System.out.println("index menor a 0");
	        }
	        System.out.println("lpq - codigoArticulo: " + strCodigoArticulo);
	        if (strCodigoArticulo.length() > 0) {
	            // idArticulo is always 0 here, so only the code identifies the article.
	            buscarArticulo(strCodigoArticulo, idArticulo);
	        }
	        // Runs whether or not an article was chosen: the search panel is hidden, the invoice
	        // panels come back, and focus moves to quantity.
	        jpBusquedaArticulo.setVisible(false);
	        jpEncabezado.setVisible(true);
	        jpArticulo.setVisible(true);
	        jpItem.setVisible(true);
	        jpPie.setVisible(true);
	        jtfCantidad.requestFocus();
	    }
    
    /**
     * Keyboard shortcuts: F7 and F3 call doClick, which fires the buttons' action listeners as a
     * real click would; F5 moves focus to the seller code.
     */
    protected void buscarFuncion(KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.VK_F7) {
            jbPagarFactura.doClick();
        }
        if (ke.getKeyCode() == KeyEvent.VK_F3) {
            jbBuscarArticulo.doClick();
        }
        if (ke.getKeyCode() == KeyEvent.VK_F5) {
            jtfCodigoVendedor.requestFocus();
        }
    }
    
    /**
     * Reopens an invoice by this register and number and fills the form read-only. It re-enables
     * editing only for an in-progress invoice dated today.
     */
    protected void consultarFactura() {
    	System.err.println("lpq - entra a consultar: " + intEntraConsulta);
    	intEntraConsulta++;
        JSONObject joFact = new JSONObject();
        JSONObject joResultado = new JSONObject();
        // parseLong is outside any try, so the field must hold a numeric string; a value of 0 or
        // less skips the whole lookup.
        numeroFactura = Long.parseLong(jtfNumeroFactura.getText());
        if (numeroFactura > 0) {
            factura = new Factura();
            factura.setIdCaja(idCaja);
            factura.setNumero(numeroFactura);
            joResultado = factura.consultarFactura();
            if ((boolean) joResultado.get("resultado")) {
            	// The form is disabled first; only the in-progress, same-day branch below enables
            	// it again.
            	deshabilitarFactura();
                // Cashier name is resolved in a chain: cashier → user → third party holding the
                // name.
                cajero = new Cajero();
                cajero.setId(factura.getIdCajero());
                cajero.consultarCajero();
                usuario = new Usuario();
                usuario.setId(cajero.getIdUsuario());
                usuario.consultarUsuario();
                tercero = new Tercero();
                tercero.setIdTipoDocumento(usuario.getIdTipoDocumento());
                tercero.setDocumento(usuario.getDocumento());
                tercero.consultarTercero();
                jlblCajero.setText(tercero.getNombre());
                jbLimpiarFactura.setVisible(true);
                valorTotalFactura = factura.getValorFactura();                
                jcbIdTipoDocumento.setSelectedItem(factura.getIdTipoDocumento());
                jtfDocumento.setText(String.valueOf(factura.getDocumento()));
                // The same tercero object is reused to look up the customer by the invoice's
                // document type and number, replacing the cashier data.
                tercero.setIdTipoDocumento(factura.getIdTipoDocumento());
                tercero.setDocumento(factura.getDocumento());
                tercero.consultarTercero();
                jtfNombreCliente.setText(tercero.getNombre());
                jlblFechaFactura.setText(FuncionesFecha.formatearFecha(factura.getFecha(),
                        "yyyy-MM-dd", "dd/MM/yyyy"));
                // A seller id above 0 means a single seller, resolved through seller → user →
                // third party. The vendedor field is not created here, so it must already be set.
                if (factura.getIdVendedor() > 0) {
                    consultarMultipleVendedor = false;
                    System.out.println("lpq - sencillo");
                    vendedor.setId(factura.getIdVendedor());
                    vendedor.consultarVendedor();
                    usuario.setId(vendedor.getIdUsuario());
                    usuario.consultarUsuario();
                    tercero.setIdTipoDocumento(usuario.getIdTipoDocumento());
                    tercero.setDocumento(usuario.getDocumento());
                    tercero.consultarTercero();
                    jtfCodigoVendedor.setText(String.valueOf(vendedor.getCodigo()));
                    jtfNombreVendedor.setText(tercero.getNombre());
                } else {
                	// An id of 0 or less flags the invoice for a multiple-seller query.
                	consultarMultipleVendedor = true;
                    System.out.println("lpq - sencillo");
                }
                // Items are loaded before the state checks, since the branch below reads the
                // payment-method rows in dtmMedioPagoFactura.
                consultarItemsFactura();
                jpArticulo.setVisible(false);
                jbLimpiarFactura.requestFocusInWindow();
                if (factura.getEstado().equals("proceso")) {
                    // Only warns; an in-progress invoice from another cashier is still opened.
                    if (factura.getIdCajero() != idCajero) {
                        JOptionPane.showMessageDialog(null, "Esta consultando una factura que está elaborando otro usuario");
                    }
                    System.err.println("lpq - En proceso");
                    accionFactura = "editar";
                    accionItemFactura = "grabar";
                    // strFechaSistema comes from verificarFecha; an invoice from another day stays
                    // disabled.
                    if (factura.getFecha().equals(strFechaSistema)) {
                        accionFactura = "editar";
                        accionItemFactura = "grabar";
                        // If payment rows already exist, the pay step is enabled; otherwise the
                        // item-entry step is enabled.
                        if (dtmMedioPagoFactura.getRowCount() > 0) {
                            System.err.println("lpq - con medio de pago");
                            habilitarPagoFactura();
                        } else {
                            System.err.println("lpq - sin medio de pago");
                            habilitarFactura();
                        }
                    } else {
                        JOptionPane.showMessageDialog(null, "La factura no corresponde a la fecha. Contacte al administrador del sistema");
                    }
                } else {
                    System.err.println("lpq - Procesada");
                }
            } else {
                JOptionPane.showMessageDialog(null, joResultado.get("mensaje"));
            }
            joFact.put("idCaja", idCaja);
            joFact.put("numero", numeroFactura);
        }
    }
}
