/*
 * Looks up an article for an invoice line, by code or by id, first in the local article tables and
 * then in the Sap-suffixed ones, and prices it into the entry fields and presentation combo.
 * buscarArticulo finds the article and its tax base, then builds price entries. These come either
 * from per-presentation prices or from a price list plus a promotion lookup done by
 * buscarPromocion or buscarPromocionSap. The first entry sets valorUnitario and idPresentacion,
 * and every entry adds a presentation name to the combo. calcularValorItem later reads the
 * quantity and unit-price fields and fills the item total, so it relies on a lookup having filled
 * them first.
 */
package com.pos.gui;
import com.pos.base.Articulo;
import com.pos.base.ArticuloSap;
import com.pos.base.AtributoArticulo;
import com.pos.base.BaseIva;
import com.pos.base.Caja;
import com.pos.base.Categoria;
import com.pos.base.CodigoArticulo;
import com.pos.base.CodigoArticuloSap;
import com.pos.base.ItemPromocion;
import com.pos.base.ListaPrecioAlmacen;
import com.pos.base.ListaPrecioArticulo;
import com.pos.base.ListaPrecioArticuloSap;
import com.pos.base.PrecioPresentacionArticulo;
import com.pos.base.PrecioPresentacionArticuloSap;
import com.pos.base.Presentacion;
import com.pos.base.Promocion;
import com.pos.util.UtilNumero;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Iterator;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionListener;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class PanelFactura extends JPanel implements
        ItemListener, ActionListener, ListSelectionListener {

    // DEFINICION DE LOS COMPONENTES DEL FORMULARIO
    JTextField jtfCodigoArticulo;
    JTextField jtfNombreArticulo;
    JTextField jtfValorUnitario;
    JTextField jtfCantidad;
    JTextField jtfValorItem;

    JComboBox jcbPresentacion;

    // Fin definicion componentes

    
    // DEFINICION VARIABLES GLOBALES
    JSONArray jaPPA = new JSONArray();
    int idArticulo;
    int idPresentacion;
    int idBaseIva;
    /**
     * Article id that gets the extra valorINC amount. When the looked-up article's id equals this,
     * valorINC is added to the unit price after VAT and discount.
     */
    int idArticuloINC;

    double cantidad;
    double valorUnitario;
    double valorItem;
    /**
     * Amount taken off the unit price by the promotion percentage. It is set only when a
     * percentage applies and no promotion quantity is set.
     */
    double valorDescuentoItem;
    double porcentajeDescuentoItem;
	double porcentajeIva; 					
    /**
     * Quantity attached to the matched promotion. When it is nonzero, buscarArticulo does not
     * apply porcentajeDescuentoItem to the unit price.
     */
    double cantidadPromocion;
    double valorINC;

    String codigoArtAlt;
    /**
     * When true, the list price is shown as is. When false, porcentajeIva percent of it is added
     * before discount and INC.
     */
    private boolean ivaIncluidoPrecioArticulo;
    /**
     * Chooses the price source in buscarArticulo. True uses the per-presentation price builders,
     * which may give several combo entries. False uses a price list and a promotion lookup, which
     * give a single entry.
     */
    private boolean precioPresentacion;

    /**
     * Read on the local path without presentation prices, where its almacen id selects the active
     * price list, so it must be set before that lookup.
     */
    Caja caja;
    Articulo articulo;
    CodigoArticulo codigoArticulo;
    Categoria categoria;
    BaseIva baseIva;

    PrecioPresentacionArticulo ppaArticulo;
    Presentacion presentacion;
    ListaPrecioAlmacen listaPrecioAlmacen;
    ListaPrecioArticulo listaPrecioArticulo;
    ListaPrecioArticuloSap listaPrecioArticuloSap;
    Promocion promocion;
    ItemPromocion itemPromocion;
    AtributoArticulo atributoArticulo;
    ArticuloSap articuloSap;
    CodigoArticuloSap codigoArticuloSap;
    PrecioPresentacionArticuloSap ppaArticuloSap;

    

    /**
     * Returns true only when both fields hold text, both parse, the quantity is at most 1E09 and
     * the unit price is positive. Only then is jtfValorItem filled.
     */
    protected boolean calcularValorItem() {
        if (jtfCantidad.getText().length() > 0
                && jtfValorUnitario.getText().length() > 0) {
            try {
                // Commas are stripped from the unit price only, so "1,250" becomes 1250. With
                // quantity 3 the item value is 3750.
                valorUnitario = Double.parseDouble(jtfValorUnitario.getText().replace(",", ""));
                // The quantity text is parsed without stripping commas, so "1,5" throws and ends
                // in the catch block.
                cantidad = Double.parseDouble(jtfCantidad.getText());
                if (cantidad > 1E09) {
                    JOptionPane.showMessageDialog(null, "Cantidad incorrecta");
                    jtfCantidad.requestFocus();
                    return false;
                }
                // A zero or negative unit price leaves the item value field untouched and returns
                // false, without a dialog.
                if (valorUnitario > 0) {
                    valorItem = valorUnitario * cantidad;
                    jtfValorItem.setText(UtilNumero.formatearNumero(valorItem));
                    return true;
                } else {
                    System.out.println("lpq - sin valor unitario");
                    return false;
                }
            } catch (Exception e) {
                cantidad = 0;
                JOptionPane.showMessageDialog(null, "Cantidad incorrecta");
                jtfCantidad.requestFocus();
                return false;
            }
        }
        return false;
    }

    /**
     * Either codigo (when non-empty) or idArticulo picks the article. The code is tried against
     * the local code table first and then the Sap code table, and the id against local articles
     * and then Sap articles. buscaSap records which source matched and so which objects supply
     * category, name, presentation and price. Each not-found case shows a dialog and returns
     * before any field beyond the code lookup state changes.
     */
    public void buscarArticulo(String codigo, int idArticulo) {
        articulo = new Articulo();
        boolean buscaSap = false;
        if (codigo.length() > 0) {
            System.out.println("lpq - va por codigo");
            codigoArticulo = new CodigoArticulo();
            codigoArticulo.setCodigo(codigo);
            // A value of 0 or less means the code is not in the local table, and the Sap table is
            // searched next.
            this.idArticulo = codigoArticulo.buscarIdArticulo();
            if (this.idArticulo > 0) {
                articulo.setId(this.idArticulo);
                articulo.consultarArticulo();
                idBaseIva = articulo.getIdBaseIva();
                System.err.println("lpq - articulo encontrado en PSL");
            } else {
                // Busca el articulo en sapiens
                articuloSap = new ArticuloSap();
                codigoArticuloSap = new CodigoArticuloSap();
                codigoArticuloSap.setCodigo(codigo);
                this.idArticulo = codigoArticuloSap.buscarIdArticulo();
                // Only a Sap miss ends the lookup here, with focus and selection on the code field
                // so it can be retyped.
                if (this.idArticulo <= 0) {
                    JOptionPane.showMessageDialog(null, "Artículo no encontrado");
                    jtfCodigoArticulo.requestFocus();
                    jtfCodigoArticulo.selectAll();
                    return;
                }
                System.err.println("lpq - articulo encontrado en SAPIENS");
                buscaSap = true;
                articuloSap.setId(this.idArticulo);
                articuloSap.consultarArticulo();
                idBaseIva = articuloSap.getIdBaseIva();
            }
            // The typed code is kept both in codigoArtAlt and in the code field.
            codigoArtAlt = codigo;
            jtfCodigoArticulo.setText(codigo);
        } else {
            if (idArticulo > 0) {
                System.out.println("lpq - va por idArticulo");
                articulo.setId(idArticulo);
                JSONObject joResultado = articulo.consultarArticulo();
                // The consult result must carry a Boolean "resultado", since it is unboxed
                // directly. False sends the search to the Sap article with the same id.
                if ((Boolean) joResultado.get("resultado")) {
                    codigoArtAlt = articulo.getCodigo();
                    idBaseIva = articulo.getIdBaseIva();
                    jtfCodigoArticulo.setText(articulo.getCodigo());
                    this.idArticulo = idArticulo;
                } else {
                    //Busca en sapiens
                    articuloSap = new ArticuloSap();
                    articuloSap.setId(idArticulo);
                    joResultado = articuloSap.consultarArticulo();
                    if (!(Boolean) joResultado.get("resultado")) {
                        JOptionPane.showMessageDialog(null, "Artículo no encontrado");
                        return;
                    }
                    buscaSap = true;
                    codigoArtAlt = articuloSap.getCodigo();
                    idBaseIva = articuloSap.getIdBaseIva();
                    jtfCodigoArticulo.setText(articuloSap.getCodigo());
                    this.idArticulo = idArticulo;
                }
            }
        }

        categoria = new Categoria();
        // This local array shadows the field jaPPA and holds only this lookup's price entries. The
        // field receives the same entries later, once each has its presentation name.
        JSONArray jaPPA = new JSONArray();
        JSONObject joPA = new JSONObject();

        if (buscaSap) {
            // buscaSap
            ppaArticuloSap = new PrecioPresentacionArticuloSap();
            categoria.setId(articuloSap.getIdCategoria());
            jtfNombreArticulo.setText(articuloSap.getNombre());
       
            // With presentation prices, the builder returns the entries for this article and its
            // base presentation, and no promotion lookup is made on this path.
            if (precioPresentacion) {
                jaPPA = ppaArticuloSap.armarJsonArrayPPAXIdArticulo(this.idArticulo, articuloSap.getIdPresentacion());
            } else {
                // Se busca el precio del articulo en sapiens
                listaPrecioArticuloSap = new ListaPrecioArticuloSap();
                listaPrecioArticuloSap.setIdArticulo(articuloSap.getId());
                listaPrecioArticuloSap.setCantidad(1.0);
                JSONObject joResultadoLPA = listaPrecioArticuloSap.buscarPrecioListaPrecioArticulo();
                // A Sap article without a price for quantity 1 stops the lookup, leaving the name
                // field filled but the combo and price unchanged.
                if (!(Boolean) joResultadoLPA.get("resultado")) {
                    JOptionPane.showMessageDialog(null, "Artículo sin precio");
                    jtfCantidad.requestFocus();
                    return;
                }

                // Busca si el articulo hace parte de una promocion
                JSONObject joResultadoPrm = buscarPromocionSap(articuloSap.getId());
                if ((Boolean) joResultadoPrm.get("resultado")) {
                    cantidadPromocion = (Double) joResultadoPrm.get("cantidad");
                    porcentajeDescuentoItem = (Double) joResultadoPrm.get("porcentaje");
                } else {
                    cantidadPromocion = 0;
                    porcentajeDescuentoItem = 0.0D;
                }

                // A single entry is built with all values as strings, matching the format the loop
                // below parses.
                joPA.put("idPresentacion", Integer.toString(articuloSap.getIdPresentacion()));
                joPA.put("idArticulo", Integer.toString(articuloSap.getId()));
                joPA.put("precio", Double.toString(listaPrecioArticuloSap.getPrecio()));
                jaPPA.add(joPA);
            }
        } else {
            // buscaPsl
            ppaArticulo = new PrecioPresentacionArticulo();
            categoria.setId(articulo.getIdCategoria());
            jtfNombreArticulo.setText(articulo.getNombre());

            if (precioPresentacion) {
                jaPPA = ppaArticulo.armarJsonArrayPPAXIdArticulo(this.idArticulo, articulo.getIdPresentacion());
            } else {
                // Se asigna la lista de precios asignada al almacen
                // de la caja
                listaPrecioAlmacen = new ListaPrecioAlmacen();
                // The active price list of the register's store is looked up. An id of 0 or less
                // means the store has none.
                listaPrecioAlmacen.setEstado("activo");
                listaPrecioAlmacen.setIdAlmacen(caja.getIdAlmacen());
                listaPrecioAlmacen.buscarListaPrecioXAlmacen();

                listaPrecioArticulo = new ListaPrecioArticulo();
                if (listaPrecioAlmacen.getIdListaPrecio() > 0) {
                    listaPrecioArticulo.setIdListaPrecio(listaPrecioAlmacen.getIdListaPrecio());
                } else {
                    listaPrecioAlmacen.setIdListaPrecio(1);
                }
                listaPrecioArticulo.setIdArticulo(articulo.getId());
                listaPrecioArticulo.setCantidad(1.0);
                JSONObject joResultadoLPA = listaPrecioArticulo.buscarPrecioListaPrecioArticulo();
                // If the price is missing and the list in use is 1, the article has no price.
                // Otherwise the lookup is retried once against list 1 at quantity 1, and a second
                // miss also stops here.
                if (!(Boolean) joResultadoLPA.get("resultado")) {
                    // Si no se encuentra inicia con la lista de precio general
                    if (listaPrecioArticulo.getIdListaPrecio() == 1) {
                        JOptionPane.showMessageDialog(null, "Artículo sin precio");
                        jtfCantidad.requestFocus();
                        return;
                    } else {
                        listaPrecioArticulo.setIdListaPrecio(1);
                        listaPrecioArticulo.setCantidad(1.0);
                        joResultadoLPA = listaPrecioArticulo.buscarPrecioListaPrecioArticulo();
                        if (!(Boolean) joResultadoLPA.get("resultado")) {
                            JOptionPane.showMessageDialog(null, "Artículo sin precio");
                            jtfCantidad.requestFocus();
                            return;
                        }
                    }
                }

                // Busca si el articulo hace parte de una promocion
                JSONObject joResultadoPrm = buscarPromocion(articulo.getId());
                if ((Boolean) joResultadoPrm.get("resultado")) {
                    cantidadPromocion = (Double) joResultadoPrm.get("cantidad");
                    porcentajeDescuentoItem = (Double) joResultadoPrm.get("porcentaje");
                } else {
                    cantidadPromocion = 0;
                    porcentajeDescuentoItem = 0.0D;
                }

                joPA.put("idPresentacion", Integer.toString(articulo.getIdPresentacion()));
                joPA.put("idArticulo", Integer.toString(articulo.getId()));
                joPA.put("precio", Double.toString(listaPrecioArticulo.getPrecio()));
                jaPPA.add(joPA);
            }
        }
        // Runs for both sources, using the category id set on the chosen branch.
        categoria.consultarCategoria();

        baseIva = new BaseIva();
        baseIva.setId(idBaseIva);
        // getBase is used as a percentage, for example 19 for a 19 percent rate, in the price
        // formula below.
        baseIva.consultarBaseIva();

	porcentajeIva = baseIva.getBase();

        System.out.println("lpq - ...idArticulo: " + this.idArticulo + " baseIva: " + porcentajeIva + " idBaseIva" + idBaseIva);

        // The listener is removed while the combo is refilled, because addItem selects the first
        // added item and would otherwise reach this panel's item handler.
        jcbPresentacion.removeAllItems();
        jcbPresentacion.removeItemListener(this);

        System.out.println("lpq - jaPPA...: " + jaPPA.toString());

        Iterator<JSONObject> joIterator = jaPPA.iterator();
        // Reset to 0 so an empty entry array leaves the price at 0, which makes the field editable
        // below.
        valorUnitario = 0;
        int i = 0;
        while (joIterator.hasNext()) {
            JSONObject joPPA = joIterator.next();

            // Cuando el iva esta incluido en el precio, no se hace calculo
            // Cuando no esta incluido, se suma el iva al precio
            if (i == 0) {
                if (ivaIncluidoPrecioArticulo) {
                    valorUnitario = Double.parseDouble((String) joPPA.get("precio"));
                    System.err.println("lpq -- ivaIncluido");
                } else {
                    double valorIvaTmp = Double.parseDouble((String) joPPA.get("precio"))
                            * porcentajeIva / 100;
                    valorUnitario = Double.parseDouble((String) joPPA.get("precio"))
                            + valorIvaTmp;
                    System.out.println("lpq - valorUntiario: " + valorUnitario + " valorIvaTmp: " + valorIvaTmp);
                }
                // Se calcula el valor descuento
                if (porcentajeDescuentoItem > 0 && cantidadPromocion == 0) {
                    valorDescuentoItem = (valorUnitario * porcentajeDescuentoItem) / 100;
                    valorUnitario = valorUnitario - valorDescuentoItem;
                }

                // Se suma el INC si es el articulo configurado para INC
                if (this.idArticulo == idArticuloINC) {
                    valorUnitario += valorINC;
                }

                this.idPresentacion = Integer.parseInt((String) joPPA.get("idPresentacion"));
                // The shown price is rounded to 0 decimals, but valorUnitario keeps the unrounded
                // value until calcularValorItem re-parses the field.
                jtfValorUnitario.setText(Double.toString(UtilNumero.redondearDecimal(valorUnitario, 0)));
            }

            // Each entry's presentation is consulted for its name, which is shown in the combo and
            // stored back into the entry under "nombrePresentacion".
            int idPresentacion = Integer.parseInt((String) joPPA.get("idPresentacion"));
            presentacion = new Presentacion();
            presentacion.setId(idPresentacion);
            presentacion.consultarPresentacion();

            jcbPresentacion.addItem(presentacion.getNombre());
            joPPA.put("nombrePresentacion", presentacion.getNombre());
            // Entries are appended to the field array, not the local one, so they are kept for use
            // after this method returns.
            this.jaPPA.add(joPPA);
            i++;
        }
        // A zero price, from an empty entry array or a zero list price, opens the price field for
        // manual entry. Any other price locks it.
        if (valorUnitario == 0) {
            jtfValorUnitario.setEditable(true);
            jtfValorUnitario.setFocusable(true);
            jtfValorUnitario.setText("");
            jtfCantidad.requestFocus();
        } else {
            jtfValorUnitario.setEditable(false);
            jtfValorUnitario.setFocusable(false);
            jtfCantidad.requestFocus();
        }

        jcbPresentacion.addItemListener(this);
        // The quantity defaults to 1, and the item value is cleared until calcularValorItem runs.
        jtfCantidad.setText("1");
        jtfCantidad.selectAll();
        jtfValorItem.setText("");
    }

    /********* DEFINICIONES PROMOCIONES ********/
    private JSONObject buscarPromocion(int idArticulo) {
        JSONObject joRespuesta = new JSONObject();
        promocion = new Promocion();
        Articulo articulo = new Articulo();
        // One ItemPromocion is reused for every promotion, so values set in an earlier iteration,
        // such as the article id or the attribute 1 value, are still set when a later promotion is
        // searched.
        itemPromocion = new ItemPromocion();
        // Realiza la búsqueda de promociones
        JSONObject joResultadoPrm = promocion.buscarXFechaPromocion();
        if ((Boolean) joResultadoPrm.get("resultado")) {
            JSONArray jaPromocion = (JSONArray) joResultadoPrm.get("jaResultado");
            Iterator<JSONObject> iteratorPrm = jaPromocion.iterator();
            while (iteratorPrm.hasNext()) {
                JSONObject joPrm = iteratorPrm.next();
                // Promotion rows must carry Integer "id" and "idTipoPromocion" values, since they
                // are unboxed directly.
                int intIdPromocion = ((Integer) joPrm.get("id"));
                int intIdTipoPromocion = ((Integer) joPrm.get("idTipoPromocion"));
                itemPromocion.setIdPromocion(intIdPromocion);
                itemPromocion.setEstado("activo");
                JSONObject joResultadoIP = new JSONObject();
                JSONObject joResultadoAA = new JSONObject();
                // Types other than 1, 2 and 3 fall through the switch and the loop moves to the
                // next promotion.
                switch (intIdTipoPromocion) {
                    case 1: // Promocion por artículo
                        itemPromocion.setIdArticulo(idArticulo);
                        joResultadoIP = itemPromocion.buscarXArticuloItemPromocion();
                        if ((Boolean) joResultadoIP.get("resultado")) {
                            joRespuesta.put("resultado", true);
                            joRespuesta.put("cantidad", itemPromocion.getCantidad());
                            joRespuesta.put("porcentaje", itemPromocion.getPorcentaje());
                            return joRespuesta;
                        }
                        break;
                    case 2: // Promoción por categoría
                        articulo.setId(idArticulo);
                        // A local Articulo, separate from the field, is consulted only to get the
                        // category for this search.
                        articulo.consultarArticulo();
                        itemPromocion.setIdCategoria(articulo.getIdCategoria());

                        atributoArticulo = new AtributoArticulo();
                        atributoArticulo.setIdArticulo(idArticulo);
                        // The attribute 1 value is set only when that attribute exists for the
                        // article. Otherwise the item keeps whatever was set before.
                        atributoArticulo.setIdAtributo(1);
                        joResultadoAA = atributoArticulo.buscarAtributoArticulo();
                        if ((Boolean) joResultadoAA.get("resultado")) {
                            itemPromocion.setConsignacion(atributoArticulo.getValor());
                        }

                        joResultadoIP = itemPromocion.buscarXCategoriaItemPromocion();
                        if ((Boolean) joResultadoIP.get("resultado")) {
                            joRespuesta.put("resultado", true);
                            joRespuesta.put("cantidad", itemPromocion.getCantidad());
                            joRespuesta.put("porcentaje", itemPromocion.getPorcentaje());
                            return joRespuesta;
                        }
                        break;
                    case 3: // Promoción por codigo proveedor
                        atributoArticulo = new AtributoArticulo();
                        atributoArticulo.setIdArticulo(idArticulo);
                        // The attribute 14 value is the code passed to setCodigoProveedor for the
                        // supplier search.
                        atributoArticulo.setIdAtributo(14);
                        joResultadoAA = atributoArticulo.buscarAtributoArticulo();
                        if ((Boolean) joResultadoAA.get("resultado")) {
                            itemPromocion.setCodigoProveedor(atributoArticulo.getValor());
                        }

                        atributoArticulo = new AtributoArticulo();
                        atributoArticulo.setIdArticulo(idArticulo);
                        atributoArticulo.setIdAtributo(1);
                        joResultadoAA = atributoArticulo.buscarAtributoArticulo();
                        if ((Boolean) joResultadoAA.get("resultado")) {
                            itemPromocion.setConsignacion(atributoArticulo.getValor());
                        }

                        joResultadoIP = itemPromocion.buscarXProveedorItemPromocion();
                        if ((Boolean) joResultadoIP.get("resultado")) {
                            joRespuesta.put("resultado", true);
                            joRespuesta.put("cantidad", itemPromocion.getCantidad());
                            joRespuesta.put("porcentaje", itemPromocion.getPorcentaje());
                            return joRespuesta;
                        }
                        break;
                }
            }
        }
        // Reached when no promotion is found for the date or none matches, so callers can reset
        // the discount fields.
        joRespuesta.put("resultado", false);
        return joRespuesta;
    }

    /**
     * Same walk as buscarPromocion, but only type 3 promotions are checked, using the supplier
     * code read from the Sap article. Other types are skipped.
     */
    private JSONObject buscarPromocionSap(int idArticulo) {
        System.out.println("lpq - \nBusca promocion sap\n");
        JSONObject joRespuesta = new JSONObject();
        ArticuloSap articuloSap = new ArticuloSap();
        promocion = new Promocion();
        itemPromocion = new ItemPromocion();
        //Realiza la búsqueda de promociones
        JSONObject joResultadoPrm = promocion.buscarXFechaPromocion();
        if ((Boolean) joResultadoPrm.get("resultado")) {
            JSONArray jaPromocion = (JSONArray) joResultadoPrm.get("jaResultado");
            Iterator<JSONObject> iteratorPrm = jaPromocion.iterator();
            while (iteratorPrm.hasNext()) {
                JSONObject joPrm = iteratorPrm.next();
                int intIdPromocion = ((Integer) joPrm.get("id"));
                int intIdTipoPromocion = ((Integer) joPrm.get("idTipoPromocion"));
                itemPromocion.setIdPromocion(intIdPromocion);
                itemPromocion.setEstado("activo");
                JSONObject joResultadoIP = new JSONObject();
                switch (intIdTipoPromocion) {
                    case 3: // Promoción por codigo proveedor
                        System.out.println("lpq - \nEncuentra promocion 3 sap\n");
                        articuloSap.setId(idArticulo);
                        // The Sap article is consulted again for each type 3 promotion, to read
                        // its supplier code before the search.
                        articuloSap.consultarArticulo();
                        itemPromocion.setCodigoProveedor(articuloSap.getCodigoProveedor());
                        joResultadoIP = itemPromocion.buscarXProveedorItemPromocion();
                        if ((Boolean) joResultadoIP.get("resultado")) {
                            System.out.println("lpq - \nArticulo con promocion  sap: " + articuloSap.getCodigoProveedor() + "\n");
                            joRespuesta.put("resultado", true);
                            joRespuesta.put("cantidad", itemPromocion.getCantidad());
                            joRespuesta.put("porcentaje", itemPromocion.getPorcentaje());
                            return joRespuesta;
                        }
                        break;
                }
            }
        }
        // No matching type 3 promotion leaves "resultado" false, so the caller sets the promotion
        // quantity and percentage to zero.
        joRespuesta.put("resultado", false);
        return joRespuesta;
    }
}
