package com.pos.gui;
import com.pos.base.Almacen;
import com.pos.base.Articulo;
import com.pos.base.ArticuloSap;
import com.pos.base.AtributoArticulo;
import com.pos.base.AutorizacionDescuento;
import com.pos.base.BaseIva;
import com.pos.base.Caja;
import com.pos.base.Cajero;
import com.pos.base.Categoria;
import com.pos.base.Cliente;
import com.pos.base.CodigoArticulo;
import com.pos.base.CodigoArticuloSap;
import com.pos.base.DevolucionVenta;
import com.pos.base.EntidadBancaria;
import com.pos.base.Factura;
import com.pos.base.ItemFactura;
import com.pos.base.ItemPromocion;
import com.pos.base.IvaMedioPagoFactura;
import com.pos.base.ListaPrecioAlmacen;
import com.pos.base.ListaPrecioArticulo;
import com.pos.base.ListaPrecioArticuloSap;
import com.pos.base.MedioPago;
import com.pos.base.MedioPagoFactura;
import com.pos.base.NumeracionAutorizada;
import com.pos.base.Parametro;
import com.pos.base.PrecioPresentacionArticulo;
import com.pos.base.PrecioPresentacionArticuloSap;
import com.pos.base.Presentacion;
import com.pos.base.Promocion;
import com.pos.base.ReciboCaja;
import com.pos.base.RedencionDocumentoCaja;
import com.pos.base.Tercero;
import com.pos.base.TipoDocumento;
import com.pos.base.TipoPromocion;
import com.pos.base.Usuario;
import com.pos.base.Vendedor;
import com.pos.main.ControladorFactura;
import com.pos.util.CryptCadena;
import com.pos.util.LicenciaCaja;
import com.pos.util.LogCaja;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.util.Hashtable;
import java.util.Vector;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.json.simple.JSONArray;

public class PanelFactura extends JPanel implements ItemListener, ActionListener, ListSelectionListener       {
    
    private static String idUsuario;
    private static int idCaja;    
    
    ControladorFactura cfFactura;
    
    //JTextArea
    JTextArea jtaJustificacionDescuento;
    JTextArea jtaJustificacionDocumentoCaja;
    JTextArea jtaTextoImpresion;
    
    //JTextField
    JTextField jtfNumeroFactura, jtfIdTipoDocumento, jtfDocumento, jtfNombreCliente, jtfCodigoArticulo, jtfNombreArticulo, jtfCodigoVendedor, jtfNombreVendedor, jtfValorUnitario,
             jtfCantidad, jtfDescuento, jtfValorItem, jtfFecha, jtfValorParcialFactura, jtfValorTotalFactura, jtfValorIvaFactura, jtfValorDescuentoFactura, 
             jtfValorMedioPago, jtfTarjeta, jtfAutorizacion, jtfEfectivoRecibido, jtfEfectivoCambio, jtfNombreArticuloBusqueda,
             jtfIdUsuarioAutorizado, jtfDescuentoAutorizado, jtfNumeroDC,jtfValorDC, jtfValorRedimidoDC, jtfValorAutDC;
    
    JPasswordField jpfPassword;
    
    //JLabel
    JLabel  jlblNumero, jlblCliente, jlblNombreArticulo, jlblVendedor, jlblPresentacion, jlblArticulo, jlblCantidad, jlblValorUnitario, jlblValorTotal, jlblCaja, jlblCajero,
            jlblValorParcialFactura, jlblValorTotalFactura, jlblValorIvaFactura, jlblValorDescuentoFactura, jlblMedioPago, jlblValorMedioPago, jlblTarjeta, jlblAutorizacion,
            jlblEntidadBancaria, jlblEfectivoRecibido, jlblEfectivoCambio, jlblNombreArticuloBusqueda, jlblIdUsuarioAutorizado, jlblPassword, jlblTipoDescuento,
            jlblJustificacionDescuento, jlblCodigoArticuloDescuento, jlblNombreArticuloDescuento, jlblDescripcionDescuento,  jlblIdAlmacenDC, jlblNumeroDC,jlblValorDC, 
            jlblValorRedimidoDC, jlblFechaFactura, jlblFacturaPendiente, jlblDetalleDocumentoCaja, jlblJustificacionDocumentoCaja, jlblValorAutDC;
    
    //JScrollPane
    JScrollPane jspItemFactura, jspIva, jspMedioPagoFactura, jspArticulos, jspTextoImpresion;
    
    //JTable
    JTable jtItemFactura, jtIva, jtMedioPagoFactura;
    
    //JPanel
    JPanel jpEncabezado, jpArticulo, jpItem, jpPie, jpPago, jpMedioPagoFactura, jpLiquidaFactura, jpBusquedaArticulo, jpAutorizacionDescuento, jpAutorizacionDocumentoCaja;
    
    //JComboBox
    JComboBox jcbIdTipoDocumento, jcbPresentacion, jcbMedioPago, jcbEntidadBancaria, jcbIdAlmacenDC, jcbFacturaPendiente;
    
    //JsonArray
    JSONArray       jaPPA = new JSONArray(), jaTD = new JSONArray(), jaMP = new JSONArray(), jaEB = new JSONArray();
    
    //JButton
    JButton jbGuardarItem, jbPagarFactura, jbLiquidarFactura, jbAdicionarMedioPago, jbCancelar, jbBuscarArticulo, jbBorrarItem, jbLimpiarFactura, 
    jbCancelarBusqueda, jbAutorizarDescuento, jbAceptarAutenticarUsuario, jbCancelarAutenticarUsuario, jbBorrarFP, jbIniciarDescuento, jbFinalizarDescuento, 
    jbGuardarDescuento, jbAutorizarDocumentoCaja, jbGuardarAutorizacionDC, jbCancelarAutorizacionDC, jbCerrarVentanaImpresion;
    
    //DefaultTableModel
    DefaultTableModel dtmItemFactura, dtmIva, dtmMedioPagoFactura;
    
    //JRadioButton
    JRadioButton jrbDescuento, jrbCorreccion;
    
    //ButtonGroup
    ButtonGroup bgTipoDescuento;
    
    //JDialog
    JDialog jdConfirmarUsuario, jdVentanaImpresion;         
            
    Vector  vctTituloIF = new Vector(), vctTituloIva = new Vector(), vctTituloMedioPagoFactura = new Vector();
    
    int     idArticulo, idPresentacion, idUnidadMedida, idVendedor, codigoVendedor, idCajero, idMedioPago, 
            idMedioPagoEfectivo, idEntidadBancaria, autorizacionTarjeta, numeroRecibo, numeroTarjeta, indexDefectoMedioPago, idBaseIva, intItemFactura = 0, 
            intEntraConsulta = 0, idArticuloINC;
    long    numeroFactura, documento;
    double  cantidad, valorUnitario, valorItem, valorDescuentoItem, porcentajeDescuentoItem, valorParcialFactura, valorTotalFactura, ivaItem, valorIvaFactura, 
            porcentajeIva, valorDescuentoFactura, comisionMedioPago, valorComisionMedioPago, valorMedioPago, valorPendienteMedioPago,
            efectivoRecibido, valorPagoParcial, cantidadPromocion, porcentajePromocion, valorINC;    
    String  accionFactura, accionItemFactura, idTipoDocumento, codigoArtAlt , strTipoDescuento, strIdUsuarioAutorizado, strFechaSistema, strHoraSistema, 
            strFechaFacturaAnterior, strHoraFacturaAnterior;
    
    private boolean multipleVendedor, consultarMultipleVendedor, ivaIncluidoPrecioArticulo, precioPresentacion, blArticuloSeleccionado = false, blIngresoTecla = false,
            blContinuarBusqueda, blAutorizacion = false, blDescuento = false, blCorreccion = false;
    
    int arrayIntFila[], arrayIdMedioPago[];
    
    private JList       jlArticulos;
    
    private DefaultListModel dlmArticulos;
    
    Hashtable<Integer, String>     htArticulos;
    
    Caja caja;
    Cajero cajero;
    Articulo articulo;    
    CodigoArticulo codigoArticulo;
    Categoria categoria;        
    BaseIva baseIva;
    PrecioPresentacionArticulo ppaArticulo;
    Presentacion presentacion;
    Factura factura;
    ItemFactura itemFactura;
    Parametro parametro;
    Cliente cliente;
    TipoDocumento tipoDocumento;
    Tercero tercero;
    Vendedor vendedor;
    Usuario usuario;    
    MedioPago medioPago;
    EntidadBancaria entidadBancaria;    
    MedioPagoFactura medioPagoFactura; 
    IvaMedioPagoFactura ivaMedioPagoFactura;
    GuiBusquedaArticulo guiBusquedaArticulo;    
    ListaPrecioAlmacen listaPrecioAlmacen;
    ListaPrecioArticulo listaPrecioArticulo;    
    ListaPrecioArticuloSap listaPrecioArticuloSap;
    ConfirmarUsuario confirmarUsuario;
    Principal principal;    
    CryptCadena cryptCadena;    
    LicenciaCaja licenciaCaja;    
    AutorizacionDescuento autorizacionDescuento;
    NumeracionAutorizada numeracionAutorizada;
    Almacen almacen;
    ReciboCaja reciboCaja;
    DevolucionVenta devolucionVenta;
    RedencionDocumentoCaja redencionDocumentoCaja;
    TipoPromocion tipoPromocion;
    Promocion promocion;
    ItemPromocion itemPromocion;
    AtributoArticulo atributoArticulo;
    ArticuloSap articuloSap;
    CodigoArticuloSap codigoArticuloSap;
    PrecioPresentacionArticuloSap ppaArticuloSap;
    LogCaja logCaja = new LogCaja();

    public PanelFactura() {
        
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }
    
}
