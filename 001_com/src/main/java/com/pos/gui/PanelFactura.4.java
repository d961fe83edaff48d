/*
 * Shows a stored invoice in a Swing panel: its item lines, a VAT breakdown, and the payment
 * methods used, plus the controls for entering a payment. Entity objects such as ItemFactura,
 * Articulo, ArticuloSap, Presentacion, Vendedor, MedioPago and EntidadBancaria return JSON
 * results. The code turns those results into Vector rows and adds them to DefaultTableModels, or
 * adds them as items in combo boxes. The construir methods create the table models, so they must
 * run before any method that fills those tables. The consultarMultipleVendedor flag decides
 * whether the item table has a leading seller column, and both the header builder and the row
 * filler check it. The invoice key is the static idCaja together with numeroFactura or the factura
 * object, and it drives every item and VAT query.
 */
package com.pos.gui;
import com.pos.base.Articulo;
import com.pos.base.ArticuloSap;
import com.pos.base.CodigoArticulo;
import com.pos.base.EntidadBancaria;
import com.pos.base.Factura;
import com.pos.base.ItemFactura;
import com.pos.base.MedioPago;
import com.pos.base.Parametro;
import com.pos.base.Presentacion;
import com.pos.base.TipoDocumento;
import com.pos.base.Vendedor;
import com.pos.util.UtilNumero;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Iterator;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Widgets are package-private fields. The entity fields (articulo, itemFactura, presentacion and
 * others) work as scratch objects that each lookup replaces, so after a method runs they hold
 * whatever was loaded last.
 */
public class PanelFactura
extends JPanel
implements ItemListener, ActionListener, ListSelectionListener {
    /**
     * Static, so every instance of this panel shares it. agregarFilaIva and
     * seleccionarFilaDescuentoAnt pair it with numeroFactura to find invoice items.
     */
    private static int idCaja;
    JTextField jtfValorParcialFactura;
    JTextField jtfValorTotalFactura;
    JTextField jtfValorIvaFactura;
    JTextField jtfValorDescuentoFactura;
    JTextField jtfTarjeta;
    JTextField jtfAutorizacion;
    JTextField jtfEfectivoRecibido;
    JTextField jtfEfectivoCambio;
    JTextField jtfDescuentoAutorizado;
    JLabel jlblTarjeta;
    JLabel jlblAutorizacion;
    JLabel jlblEntidadBancaria;
    JLabel jlblEfectivoRecibido;
    JLabel jlblEfectivoCambio;
    JLabel jlblCodigoArticuloDescuento;
    JLabel jlblNombreArticuloDescuento;
    JLabel jlblDescripcionDescuento;
    JTable jtItemFactura;
    JTable jtIva;
    JTable jtMedioPagoFactura;
    JPanel jpArticulo;
    JPanel jpMedioPagoFactura;
    JComboBox jcbIdTipoDocumento;
    JComboBox jcbMedioPago;
    JComboBox jcbEntidadBancaria;
    /**
     * jaTD, jaMP and jaEB keep the last JSON arrays used to fill the document-type, payment-method
     * and bank combos. jaEB is replaced every time the bank controls are refreshed.
     */
    JSONArray jaTD = new JSONArray();
    JSONArray jaMP = new JSONArray();
    JSONArray jaEB = new JSONArray();
    JButton jbGuardarDescuento;
    DefaultTableModel dtmItemFactura;
    DefaultTableModel dtmIva;
    DefaultTableModel dtmMedioPagoFactura;
    /**
     * The construir methods append to these header vectors instead of creating new ones, so each
     * builder must run only once per panel.
     */
    Vector vctTituloIF = new Vector();
    Vector vctTituloIva = new Vector();
    Vector vctTituloMedioPagoFactura = new Vector();
    int codigoVendedor;
    int idMedioPago;
    /**
     * Holds the cash payment method id, read from the "medioPagoEfectivo" parameter in
     * llenarMedioPago.
     */
    int idMedioPagoEfectivo;
    /**
     * Combo index of the cash method once llenarMedioPago has selected it by name.
     */
    int indexDefectoMedioPago;
    /**
     * One-based item number taken from the selected table row: row 0 maps to item 1.
     */
    int intItemFactura = 0;
    long numeroFactura;
    double valorItem;
    double valorTotalFactura;
    String codigoArtAlt;
    /**
     * When true, the item table gets an extra first "Vendedor" column, and every item row must
     * start with a seller code to match.
     */
    private boolean consultarMultipleVendedor;
    /**
     * blAutorizacion must be true before the discount controls are filled. blDescuento picks the
     * wording: percentage discount when true, correction value when false.
     */
    private boolean blAutorizacion = false;
    private boolean blDescuento = false;
    Articulo articulo;
    CodigoArticulo codigoArticulo;
    Presentacion presentacion;
    Factura factura;
    ItemFactura itemFactura;
    Parametro parametro;
    TipoDocumento tipoDocumento;
    Vendedor vendedor;
    MedioPago medioPago;
    EntidadBancaria entidadBancaria;
    ArticuloSap articuloSap;

    /**
     * Rebuilds the item table and the totals fields from the current factura. Both factura and
     * dtmItemFactura must already be set. If the listing reports resultado false, the table stays
     * empty and the totals fields and payment panel are not touched.
     */
    private void consultarItemsFactura()
    {
        new JSONObject();
        // Clears first so that reloading an invoice does not add its rows a second time.
        limpiarTablaItemFactura();
        itemFactura = new ItemFactura();
        itemFactura.setIdCaja(factura.getIdCaja());
        itemFactura.setNumero(factura.getNumero());
        JSONObject joItemFactura = new JSONObject();
        JSONArray jaItemFactura = new JSONArray();
        joItemFactura = itemFactura.listarItemFactura();
        if((boolean)joItemFactura.get("resultado") == true)
        {
            jaItemFactura = (JSONArray) joItemFactura.get("jaResultado");
            Iterator<JSONObject> joIterator = jaItemFactura.iterator();
            while(joIterator.hasNext())
            {
                JSONObject joIF = joIterator.next();
                int intIdArticulo;
                JSONObject joArt = new JSONObject();
                Vector vctItemFactura = new Vector();
                        // This local shadows the field of the same name. It stays 0 when the flag
                        // is off or the row has no seller id, so the seller cell then shows 0.
                        int codigoVendedor = 0;
                        if(consultarMultipleVendedor)
                        {
                            if((int)joIF.get("idVendedor") > 0)
                            {
                                vendedor = new Vendedor();
                                vendedor.setId((int)joIF.get("idVendedor"));
                                vendedor.consultarVendedor();
                                codigoVendedor = vendedor.getCodigo();
                            }
                        }
                        String strNombreArticulo = "";
                        // The codigoArtAlt field is overwritten for every row and ends up holding
                        // the last item's code.
                        codigoArtAlt = (String) joIF.get("codigoArticulo");
                        codigoArticulo = new CodigoArticulo();
                        codigoArticulo.setCodigo(codigoArtAlt);
                        // A positive id means the code is found in the local article catalogue, so
                        // the name comes from Articulo; otherwise it comes from ArticuloSap. Both
                        // branches load the article by the row's idArticulo, not by intIdArticulo.
                        intIdArticulo = codigoArticulo.buscarIdArticulo();
                        if(intIdArticulo > 0){
                            articulo = new Articulo();
                            articulo.setId((int)joIF.get("idArticulo"));
                            articulo.consultarArticulo();
                            strNombreArticulo = articulo.getNombre();

                        } else {
                            articuloSap = new ArticuloSap();
                            articuloSap.setId((int)joIF.get("idArticulo"));
                            articuloSap.consultarArticulo();
                            strNombreArticulo = articuloSap.getNombre();

                        }

                        presentacion = new Presentacion();
                        presentacion.setId((int)joIF.get("idPresentacion"));
                        presentacion.consultarPresentacion();
                        // The seller cell is added only when the header has the Vendedor column;
                        // otherwise every later cell would land one column off.
                        if(consultarMultipleVendedor){
                            vctItemFactura.add(codigoVendedor);

                            System.out.println("dev - inserta codigo vendedor: "+codigoVendedor);
                        } else {
                            System.err.println("dev - No inserta codigo vendedor: "+codigoVendedor);
                        }
                        vctItemFactura.add(codigoArtAlt);
                        vctItemFactura.add(strNombreArticulo);

                        vctItemFactura.add(presentacion.getNombre());
                        // Whole quantities use the default formatting. Fractional ones, such as
                        // 1.5, use the overload with a precision argument of 1.
                        if(UtilNumero.esEntero((double) joIF.get("cantidadPresentacion")))
                                vctItemFactura.add(UtilNumero.formatearNumero((double)joIF.get("cantidadPresentacion")));
                        else
                                vctItemFactura.add(UtilNumero.formatearNumero((double)joIF.get("cantidadPresentacion"),1));
                        // The unit price is rounded to 4 decimals and then formatted with 4
                        // decimals, so small unit prices keep their precision.
                        vctItemFactura.add(UtilNumero.formatearNumero(UtilNumero.redondearDecimal((double)joIF.get("valorPresentacion"),4),4));
                        vctItemFactura.add(UtilNumero.formatearNumero((double)joIF.get("valorDescuento")));
                        vctItemFactura.add(UtilNumero.formatearNumero((double)joIF.get("valorItem")));
                        dtmItemFactura.addRow(vctItemFactura);
            }
            // The subtotal is derived as total minus VAT plus discount. For example, total 119000,
            // VAT 19000 and discount 5000 give 105000.
            jtfValorParcialFactura.setText(UtilNumero.formatearNumero(factura.getValorFactura()- factura.getValorIva() + factura.getValorDescuento()));
            jtfValorIvaFactura.setText(UtilNumero.formatearNumero(factura.getValorIva()));
            jtfValorDescuentoFactura.setText(UtilNumero.formatearNumero(factura.getValorDescuento()));
            jtfValorTotalFactura.setText(UtilNumero.formatearNumero(factura.getValorFactura()));

            // The payment panel is shown, and a payment row added, only after the items were
            // listed successfully.
            jpMedioPagoFactura.setVisible(true);
            agregarFilaMedioPagoFactura();
        }
    }

    /**
     * Fills the payment-method combo with names, then selects the cash method named by a parameter
     * and sets the card or cash controls to match it.
     */
    private void llenarMedioPago()
    {
        medioPago = new MedioPago();
        jaMP = medioPago.armarJsonArrayMedioPago();
        System.out.println("dev - jaMP: "+jaMP.toString());
        Iterator<JSONObject> joIterator = jaMP.iterator();
        while(joIterator.hasNext())
        {
            JSONObject joMP = joIterator.next();
            jcbMedioPago.addItem((String) joMP.get("nombre"));
        }
        parametro = new Parametro();
        parametro.setParametro("medioPagoEfectivo");
        parametro.consultarParametro();
        // Integer.parseInt throws NumberFormatException if the parameter value is not a whole
        // number. At this point both fields hold the cash method id.
        idMedioPagoEfectivo = idMedioPago = Integer.parseInt(parametro.getValor());
        medioPago = new MedioPago();
        medioPago.setId(idMedioPago);
        medioPago.consultarMedioPago();
        // Selection is by name, so the name loaded here must match one of the names added above
        // for the cash method to be selected.
        jcbMedioPago.setSelectedItem(medioPago.getNombre());
        indexDefectoMedioPago = jcbMedioPago.getSelectedIndex();
        verificarControlresEntidadBancaria(idMedioPago);
    }

    /**
     * Loads the banks linked to a payment method. A non-empty list shows card-style controls (bank
     * combo and card field) and hides the cash fields. An empty list shows the cash received and
     * change fields instead. Any exception is printed, which can leave the controls half updated.
     */
    private void verificarControlresEntidadBancaria(int idMedioPago)
    {
        System.out.println("dev - idMedioPago: "+idMedioPago);
        // Removes the previous method's banks so that lists from different methods do not pile up.
        jcbEntidadBancaria.removeAllItems();
        entidadBancaria = new EntidadBancaria();
        entidadBancaria.setIdMedioPago(idMedioPago);
        try {
            jaEB = entidadBancaria.armarJsonArrayEBXIdMedioPago();
            System.out.println("dev - jaEB panel factura: "+jaEB);
            // This branch does not change the authorization label and field, so they keep whatever
            // visibility they had before.
            if(!jaEB.isEmpty()){
                System.out.println("dev - jaEB esta vacia");
                jlblEntidadBancaria.setVisible(true);
                jlblTarjeta.setVisible(true);
                jlblEfectivoRecibido.setVisible(false);
                jlblEfectivoCambio.setVisible(false);
                jtfTarjeta.setVisible(true);
                jtfEfectivoRecibido.setVisible(false);
                jtfEfectivoCambio.setVisible(false);
                jcbEntidadBancaria.setVisible(true);
                Iterator<JSONObject> joIterator = jaEB.iterator();
                while(joIterator.hasNext())
                {
                    JSONObject joEB = joIterator.next();
                    jcbEntidadBancaria.addItem(joEB.get("nombre"));
                }
            } else {
                // The cash branch also hides the authorization label and field.
                System.out.println("dev - jaEB No esta vacia");
                jlblEntidadBancaria.setVisible(false);
                jlblTarjeta.setVisible(false);
                jlblAutorizacion.setVisible(false);
                jlblEfectivoRecibido.setVisible(true);
                jlblEfectivoCambio.setVisible(true);
                jtfTarjeta.setVisible(false);
                jtfAutorizacion.setVisible(false);
                jcbEntidadBancaria.setVisible(false);
                jtfEfectivoRecibido.setVisible(true);
                jtfEfectivoCambio.setVisible(true);

            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * intColumna points at the "Pres." column: index 2 without the seller column, 3 with it.
     * Adding 0 to 4 to it right-aligns Pres., Cantidad, Vlr. Unit., Dscto. and Vlr. Total in both
     * layouts.
     */
    private void construirJTItemFactura()
    {
        int intColumna = 2;
        if(consultarMultipleVendedor){
            vctTituloIF.addElement("Vendedor");
            intColumna++;
        }
        vctTituloIF.add("Código");
        vctTituloIF.add("Artículo");
        vctTituloIF.add("Pres.");
        vctTituloIF.add("Cantidad");
        vctTituloIF.add("Vlr. Unit.");
        vctTituloIF.add("Dscto.");
        vctTituloIF.add("Vlr. Total");
        // Overriding isCellEditable makes every cell read-only.
        dtmItemFactura = new DefaultTableModel(new Vector(), vctTituloIF)
        {
            public boolean isCellEditable(int fila, int col)
            {
                return false;
            }
        };
        jtItemFactura = new JTable(dtmItemFactura);
        jtItemFactura.getTableHeader().setReorderingAllowed(false);
        // Several rows can be selected, but seleccionarFilaDescuentoAnt reads only getSelectedRow,
        // which is the first selected row.
        jtItemFactura.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        jtItemFactura.addMouseListener(new MouseListener (){
            @Override
            public void mouseReleased(MouseEvent e) {
            }
            @Override
            public void mousePressed(MouseEvent e) {
            }
            @Override
            public void mouseExited(MouseEvent e) {
            }
            @Override
            public void mouseEntered(MouseEvent e) {
            }
            @Override
            public void mouseClicked(MouseEvent me) {

            }
        });

        DefaultTableCellRenderer tcrAlineacionDerecha = new DefaultTableCellRenderer();
        tcrAlineacionDerecha.setHorizontalAlignment(SwingConstants.RIGHT);
        jtItemFactura.getColumnModel().getColumn(intColumna+0).setCellRenderer(tcrAlineacionDerecha);
        jtItemFactura.getColumnModel().getColumn(intColumna+1).setCellRenderer(tcrAlineacionDerecha);
        jtItemFactura.getColumnModel().getColumn(intColumna+2).setCellRenderer(tcrAlineacionDerecha);
        jtItemFactura.getColumnModel().getColumn(intColumna+3).setCellRenderer(tcrAlineacionDerecha);
        jtItemFactura.getColumnModel().getColumn(intColumna+4).setCellRenderer(tcrAlineacionDerecha);

        // getColumn looks columns up by their header text, so these strings must stay equal to the
        // titles added above.
        TableColumn columnaCodigo = jtItemFactura.getColumn("Código");
        columnaCodigo.setPreferredWidth(110);

        TableColumn columnaArticulo = jtItemFactura.getColumn("Artículo");
        columnaArticulo.setPreferredWidth(250);

        TableColumn columnaPrecio = jtItemFactura.getColumn("Vlr. Unit.");
        columnaPrecio.setPreferredWidth(120);
    }

    /**
     * Hides the article entry panel while the discount controls are shown.
     * ocultarControlesDescuento reverses this.
     */
    private void mostrarControlesDescuento()
    {
        jpArticulo.setVisible(false);
        jlblCodigoArticuloDescuento.setVisible(true);
        jlblNombreArticuloDescuento.setVisible(true);
        jlblDescripcionDescuento.setVisible(true);
        jtfDescuentoAutorizado.setVisible(true);
        jbGuardarDescuento.setVisible(true);
    }

    private void ocultarControlesDescuento()
    {
        jpArticulo.setVisible(true);
        // Clears the typed discount so that a stale value does not appear the next time the
        // controls open.
        jtfDescuentoAutorizado.setText("");
        jlblCodigoArticuloDescuento.setVisible(false);
        jlblNombreArticuloDescuento.setVisible(false);
        jlblDescripcionDescuento.setVisible(false);
        jtfDescuentoAutorizado.setVisible(false);
        jbGuardarDescuento.setVisible(false);
    }

    /**  Muestra los controles de descuento para la fila seleccionada en la tabla jtItemFactura
     */
    protected void seleccionarFilaDescuentoAnt(MouseEvent me)
    {
        // getSelectedRow returns -1 when no row is selected, which gives item number 0. The item
        // number assumes the table rows are in the same order as the stored item numbers.
        int intFila = jtItemFactura.getSelectedRow();
        intItemFactura = intFila + 1;
        System.out.println("dev - me: "+me.getY()+" posy: "+intItemFactura);
        // The item is looked up by the static idCaja, numeroFactura and the derived item number,
        // so numeroFactura must already be set.
        if(intItemFactura >= 0 && blAutorizacion){
            itemFactura = new ItemFactura();
            itemFactura.setIdCaja(idCaja);
            itemFactura.setNumero(numeroFactura);
            itemFactura.setItem(intItemFactura);
            itemFactura.consultarItemFactura();
            codigoArticulo = new CodigoArticulo();
            codigoArticulo.setCodigo(itemFactura.getCodigoArticulo());
            // Uses the same catalogue check as consultarItemsFactura, but shows the long article
            // name.
            if(codigoArticulo.buscarIdArticulo() > 0){
                articulo = new Articulo();
                articulo.setId(itemFactura.getIdArticulo());
                articulo.consultarArticulo();
                jlblNombreArticuloDescuento.setText(articulo.getNombreLargo());
            } else {
                articuloSap = new ArticuloSap();
                articuloSap.setId(itemFactura.getIdArticulo());
                articuloSap.consultarArticulo();
                jlblNombreArticuloDescuento.setText(articuloSap.getNombreLargo());
            }
            jlblCodigoArticuloDescuento.setText(itemFactura.getCodigoArticulo());
            jbGuardarDescuento.setVisible(true);
            // The button and label wording follows blDescuento. The typed value is read elsewhere,
            // by whatever handles jbGuardarDescuento.
            if(blDescuento){
                jlblDescripcionDescuento.setText("% descuento");
                jbGuardarDescuento.setText("Guardar Dscto.");
            }else {
                jlblDescripcionDescuento.setText("Vlr. Correcc.");
                jbGuardarDescuento.setText("Guardar Correc.");
            }
            jtfDescuentoAutorizado.setVisible(true);
            jbGuardarDescuento.setVisible(true);
        }

    }
    /**
     * Builds a read-only VAT summary table with four right-aligned columns: rate, base, VAT and
     * total.
     */
    private void construirJTIva()
    {
        System.out.println("dev - llega a construirJTIva");
        vctTituloIva.add("Iva %");
        vctTituloIva.add("Base");
        vctTituloIva.add("Vlr. Iva");
        vctTituloIva.add("Vlr. Total");

        dtmIva = new DefaultTableModel(new Vector(), vctTituloIva)
        {
            public boolean isCellEditable(int fila, int col)
            {
                return false;
            }
        };
        jtIva = new JTable(dtmIva);
        jtIva.getTableHeader().setReorderingAllowed(false);

        DefaultTableCellRenderer tcrAlineacionDerecha = new DefaultTableCellRenderer();
        tcrAlineacionDerecha.setHorizontalAlignment(SwingConstants.RIGHT);
        jtIva.getColumnModel().getColumn(0).setCellRenderer(tcrAlineacionDerecha);
        jtIva.getColumnModel().getColumn(1).setCellRenderer(tcrAlineacionDerecha);
        jtIva.getColumnModel().getColumn(2).setCellRenderer(tcrAlineacionDerecha);
        jtIva.getColumnModel().getColumn(3).setCellRenderer(tcrAlineacionDerecha);
    }

    /**
     * Builds the read-only payment table. It allows a single selected row and right-aligns the
     * three amount columns, indices 2 to 4.
     */
    private void construirJTMedioPagoFactura()
    {
        System.out.println("dev - llega a construir medio pago factura");
        vctTituloMedioPagoFactura.add("Medio Pago");
        vctTituloMedioPagoFactura.add("Descripcion MP");
        vctTituloMedioPagoFactura.add("Vlr. Base");
        vctTituloMedioPagoFactura.add("Vlr. Iva");
        vctTituloMedioPagoFactura.add("Vlr. Total");

        dtmMedioPagoFactura = new DefaultTableModel(new Vector(), vctTituloMedioPagoFactura)
        {
            public boolean isCellEditable(int fila, int col)
            {
                return false;
            }
        };
        jtMedioPagoFactura = new JTable(dtmMedioPagoFactura);
        jtMedioPagoFactura.getTableHeader().setReorderingAllowed(false);
        jtMedioPagoFactura.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        DefaultTableCellRenderer tcrAlineacionDerecha = new DefaultTableCellRenderer();
        tcrAlineacionDerecha.setHorizontalAlignment(SwingConstants.RIGHT);
        jtMedioPagoFactura.getColumnModel().getColumn(2).setCellRenderer(tcrAlineacionDerecha);
        jtMedioPagoFactura.getColumnModel().getColumn(3).setCellRenderer(tcrAlineacionDerecha);
        jtMedioPagoFactura.getColumnModel().getColumn(4).setCellRenderer(tcrAlineacionDerecha);

        TableColumn columnMP = jtMedioPagoFactura.getColumn("Medio Pago");
        columnMP.setPreferredWidth(160);

        TableColumn columnEB = jtMedioPagoFactura.getColumn("Descripcion MP");
        columnEB.setPreferredWidth(230);

        TableColumn columnVB = jtMedioPagoFactura.getColumn("Vlr. Base");
        columnVB.setPreferredWidth(110);

        TableColumn columnVT = jtMedioPagoFactura.getColumn("Vlr. Total");
        columnVT.setPreferredWidth(120);

    }
    /**
     * Rebuilds the VAT table from the per-rate totals of the current invoice's items. If
     * numeroFactura is 0 or less, the table is left empty.
     */
    public void agregarFilaIva()
    {
        JSONArray jaBI = new JSONArray();
        // Removes rows from last to first so that the indices still to be removed stay valid.
        for(int i = jtIva.getRowCount() - 1; i >= 0; i--)
            dtmIva.removeRow(i);
        if(numeroFactura > 0) {
            itemFactura = new ItemFactura();
            itemFactura.setIdCaja(idCaja);
            itemFactura.setNumero(numeroFactura);
            jaBI = itemFactura.armarJABasesIvaItemFactura();
            Iterator<JSONObject> joIterator = jaBI.iterator();
            while (joIterator.hasNext()) {
                JSONObject joBI = joIterator.next();
                Vector vctBI = new Vector();
                double iva =  (double) joBI.get("iva");
                double valorIva =  (double) joBI.get("valorIva");
                double valorItem =  (double) joBI.get("valorItem");
                // The base is the VAT-inclusive item value minus its VAT. For example, valorItem
                // 119000 and valorIva 19000 give a base of 100000.
                double valorBase = valorItem - valorIva;
                vctBI.add(UtilNumero.formatearNumero(iva));
                vctBI.add(UtilNumero.formatearNumero(valorBase));
                vctBI.add(UtilNumero.formatearNumero(valorIva));
                vctBI.add(UtilNumero.formatearNumero(valorItem));
                // A failed addRow is logged, and the loop goes on with the next rate.
                try {
                    dtmIva.addRow(vctBI);
                    System.out.println("dev - item adicionado: " + joBI.toString());
                } catch (Exception e) {
                    System.out.println("dev - error adicionando iva");
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Adds each document type's "id" value as a combo item rather than its name. The value is cast
     * to String, so it must be stored as text in the JSON.
     */
    private void llenarComoboTipoDocumento()
    {
        tipoDocumento = new TipoDocumento();
        jaTD = tipoDocumento.armarJsonArrayTipoDocumento();
        System.out.println("dev - jaTD: "+jaTD.toString());
        Iterator<JSONObject> joIterator = jaTD.iterator();
        while(joIterator.hasNext())
        {
            JSONObject joTD = joIterator.next();
            jcbIdTipoDocumento.addItem((String) joTD.get("id"));
        }
    }

}
