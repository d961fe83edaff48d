/*
 * Builds and runs a Swing point-of-sale screen for one till. It has a header with customer, seller
 * and pending invoices, an item-entry row, the item table and totals, a payment section, discount
 * and voucher authorisation panels, a name search panel and a print preview dialog. Focus, key and
 * item listeners on the fields look up customers, sellers and articles and price them.
 * ControladorFactura stores each item and returns refreshed invoice totals. Paying switches to
 * payment mode, where each payment is stored with its VAT split across the invoice's VAT bases;
 * liquidation marks the invoice 'liquidada', prints it and reloads it. The handlers share many
 * mutable fields (numeroFactura, valorTotalFactura, valorPendienteMedioPago, idMedioPago,
 * blAutorizacion), so an invoice number exists only after the first saved item or a loaded
 * invoice.
 */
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
import java.math.BigDecimal;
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
import com.pos.util.Cadena;
import com.util.EntradaTeclado;
import com.pos.util.FuncionesFecha;
import com.pos.util.UtilNumero;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import org.json.simple.JSONObject;
import java.util.Iterator;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.base.DataBase;
import org.json.simple.parser.JSONParser;
import com.pos.util.FuncionesImpresora;
import com.pos.main.ImpresionFactura;
import java.awt.Component;
import javax.swing.event.ListSelectionEvent;

public class PanelFactura extends JPanel implements ItemListener, ActionListener, ListSelectionListener       {
    
    /**
     * Static, so every instance shares them; the two-argument constructor sets them and every
     * query that scopes data to the logged-in user or till reads them, together with idCaja below.
     */
    private static String idUsuario;
    private static int idCaja;    
    
    /**
     * Controller that stores and deletes items, looks up customers and sellers and reads
     * parameters. The constructor gives it the INC article id and the INC value before anything
     * else uses it.
     */
    ControladorFactura cfFactura;
    
    //JTextArea
    JTextArea jtaJustificacionDescuento;
    /**
     * Justification typed for a voucher authorisation; it sits in jpAutorizacionDocumentoCaja next
     * to the value field.
     */
    JTextArea jtaJustificacionDocumentoCaja;
    /**
     * Holds the printable invoice text that imprimirFactura places in the modal preview dialog
     * after a successful liquidation.
     */
    JTextArea jtaTextoImpresion;
    
    //JTextField
    JTextField jtfNumeroFactura, jtfIdTipoDocumento, jtfDocumento, jtfNombreCliente, jtfCodigoArticulo, jtfNombreArticulo, jtfCodigoVendedor, jtfNombreVendedor, jtfValorUnitario,
             jtfCantidad, jtfDescuento, jtfValorItem, jtfFecha, jtfValorParcialFactura, jtfValorTotalFactura, jtfValorIvaFactura, jtfValorDescuentoFactura, 
             jtfValorMedioPago, jtfTarjeta, jtfAutorizacion, jtfEfectivoRecibido, jtfEfectivoCambio, jtfNombreArticuloBusqueda,
             jtfIdUsuarioAutorizado, jtfDescuentoAutorizado, jtfNumeroDC,jtfValorDC, jtfValorRedimidoDC, jtfValorAutDC;
    
    /**
     * Password of the user who authorises a discount, correction or payment removal.
     * verificarAutorizador reads it and encrypts it with a key built from the upper-cased user id;
     * limpiarAutorizacion clears it.
     */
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
            
    /**
     * Column titles for the item, VAT and payment tables. vctTituloIF gets a leading 'Vendedor'
     * title only when consultarMultipleVendedor is true at the moment the table is built.
     */
    Vector  vctTituloIF = new Vector(), vctTituloIva = new Vector(), vctTituloMedioPagoFactura = new Vector();
    
    /**
     * State of the item being entered and of the payment being built. idMedioPago is the payment
     * method currently selected in the combo. idMedioPagoEfectivo and indexDefectoMedioPago record
     * the default method from the 'medioPagoEfectivo' parameter. intItemFactura is a one-based
     * item number. consultarFactura increments intEntraConsulta, and the pending-invoice listener
     * checks it to decide whether to look the invoice up again.
     */
    int     idArticulo, idPresentacion, idUnidadMedida, idVendedor, codigoVendedor, idCajero, idMedioPago, 
            idMedioPagoEfectivo, idEntidadBancaria, autorizacionTarjeta, numeroRecibo, numeroTarjeta, indexDefectoMedioPago, idBaseIva, intItemFactura = 0, 
            intEntraConsulta = 0, idArticuloINC;
    /**
     * numeroFactura is the invoice being edited: the expected next number before the first save,
     * then the number the controller returns. documento is the customer's document number, which
     * starts at the default 222222222.
     */
    long    numeroFactura, documento;
    /**
     * Money and quantity state. valorPendienteMedioPago is what is still unpaid and each stored
     * payment lowers it. valorPagoParcial is the sum of payments already stored, rebuilt by
     * agregarFilaMedioPagoFactura. buscarArticulo fills cantidadPromocion and
     * porcentajeDescuentoItem from the promotion lookup, and guardarItem sends both to the
     * controller.
     */
    double  cantidad, valorUnitario, valorItem, valorDescuentoItem, porcentajeDescuentoItem, valorParcialFactura, valorTotalFactura, ivaItem, valorIvaFactura, 
            porcentajeIva, valorDescuentoFactura, comisionMedioPago, valorComisionMedioPago, valorMedioPago, valorPendienteMedioPago,
            efectivoRecibido, valorPagoParcial, cantidadPromocion, porcentajePromocion, valorINC;    
    /**
     * accionFactura is 'grabar' while no invoice exists and 'editar' afterwards; guardarItem sends
     * it with each item. strFechaFacturaAnterior and strHoraFacturaAnterior hold the previous
     * invoice's timestamp, which verificarFecha compares against the system clock.
     */
    String  accionFactura, accionItemFactura, idTipoDocumento, codigoArtAlt , strTipoDescuento, strIdUsuarioAutorizado, strFechaSistema, strHoraSistema, 
            strFechaFacturaAnterior, strHoraFacturaAnterior;
    
    /**
     * multipleVendedor is the parameter read at start. consultarMultipleVendedor decides whether
     * reloaded item rows carry a seller code. blIngresoTecla and blContinuarBusqueda steer the
     * paged name search. blAutorizacion, blDescuento and blCorreccion record whether a user was
     * authorised and which change type was chosen.
     */
    private boolean multipleVendedor, consultarMultipleVendedor, ivaIncluidoPrecioArticulo, precioPresentacion, blArticuloSeleccionado = false, blIngresoTecla = false,
            blContinuarBusqueda, blAutorizacion = false, blDescuento = false, blCorreccion = false;
    
    /**
     * Rows selected in the item table, kept for modificarItemFactura; row index i maps to stored
     * item i + 1.
     */
    int arrayIntFila[], arrayIdMedioPago[];
    
    private JList       jlArticulos;
    
    private DefaultListModel dlmArticulos;
    
    /**
     * Maps each position in dlmArticulos to its article code, so a name picked in the search list
     * can be turned back into a code for buscarArticulo.
     */
    Hashtable<Integer, String>     htArticulos;
    
    /**
     * The constructor loads caja once. Later it supplies the store id for price lists and the
     * fallback printer name at liquidation; the other domain objects below are scratch instances
     * that methods replace before each query.
     */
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
    /**
     * Receives errors from the name-search thread and the drawer and paper-cut helpers under the
     * 'logCaja' log.
     */
    LogCaja logCaja = new LogCaja();

    /**
     * Only sets the vertical layout; it creates no components, listeners or state, so an instance
     * built this way shows an empty panel.
     */
    public PanelFactura() {
        
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    }

	//Usuario y Caja

	//Modelo

	//Listas

	//Cuadro de Textos

	///Password

	//Etiquetas

	//Scrolls

	//Registros de la Tabla

	//Paneles, para construir la funcionalidad
	
	//Botones
	

	//Radiobuttons


	//Mensajes
	
	
	//Constructor
	public PanelFactura(String parUsuario, int parCaja)
	{
		// Builds the whole screen in a fixed order: read the previous invoice's timestamp, check
		// the clock, load parameters, load the till, cashier and user, then lay out each panel
		// from top to bottom. A failed check or a missing parameter returns early and leaves the
		// panel only partly built. Principal owns both modal dialogs created at the end.
		principal = new Principal();
		JSONObject joGeneral = new JSONObject();

		// Written into static fields, so creating another panel later changes these values for
		// every instance.
		idUsuario = parUsuario;
		idCaja    = parCaja;

		// The next number minus one is taken as the previous invoice, and its date and hour feed
		// verificarFecha. When calcularNumeroSiguienteFactura reports no result, both fields stay
		// null and the clock check passes.
		Factura facturaAnterior = new Factura();
		facturaAnterior.setIdCaja(idCaja);
		JSONObject joFA = facturaAnterior.calcularNumeroSiguienteFactura();
		if ((boolean) joFA.get("resultado"))
		{
			// For example, if the next number is 1501, invoice 1500 is read for its timestamp.
			long lngNumeroFacturaAnterior = (long) joFA.get("numeroSiguiente")-1;
			//Consulta factura anterior para validar las fechas
			facturaAnterior.setNumero(lngNumeroFacturaAnterior);
			facturaAnterior.consultarFactura();
			
			strFechaFacturaAnterior = facturaAnterior.getFecha();
			strHoraFacturaAnterior = facturaAnterior.getHora();
		}
		
		// Stops building when the system timestamp sorts before the previous invoice's, so no new
		// invoice can be stamped earlier than the last one.
		if (verificarFecha() == false) return;

		// A fresh screen has no invoice yet: the first saved item creates it and switches
		// accionFactura to 'editar'.
		accionFactura = "grabar";
		accionItemFactura = "grabar";
		numeroFactura = 0;
		valorDescuentoItem = 0;
		porcentajeDescuentoItem = 0;

		//Consultar Parametro de Item Impuesto Consumo
		parametro = new Parametro();
		// Both the INC article id and its per-unit value are required. If either parameter is
		// missing, a message is shown and the constructor returns before any component is added.
		parametro.setParametro("articuloINC");
		parametro.consultarParametro();
		if (parametro.getId()==0){
			JOptionPane.showMessageDialog(null, "No ha definido el parametro articuloINC");
			return;
		}
		else{
			// Integer.parseInt throws NumberFormatException when the stored value is not a whole
			// number, which also aborts construction.
			idArticuloINC = Integer.parseInt(parametro.getValor());
		}

		//Consulta Parametro de Valor INC
		parametro = new Parametro();
		parametro.setParametro("valorINC");
		parametro.consultarParametro();
		if (parametro.getId()==0){
			JOptionPane.showMessageDialog(null, "No ha definido el parametro valorINC");
			return;
		}
		else{
			// valorINC is added to that article's unit price in buscarArticulo, and
			// adicionarMedioPagoFactura multiplies it by the units sold when it splits tax per
			// payment.
			valorINC = Double.parseDouble(parametro.getValor());
		}

		//Inicializa el Modelo
		cfFactura = new ControladorFactura();
		// Passes the INC settings to the controller before any item is saved through it.
		cfFactura.setIdArticuloINC(idArticuloINC);
		cfFactura.setValorINC(valorINC);
		
		//Seteo el Layot
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		//Consulta parametro de Multiple vendedor
		joGeneral = cfFactura.consultarParametros();
		// multipleVendedor decides where the seller is entered: once in the header when false, or
		// per item in the article row when true. The cast expects a Boolean under that key.
		multipleVendedor = (boolean) joGeneral.get("multipleVendedor");
		consultarMultipleVendedor = multipleVendedor;

		//Consulta si el iva esta incluido en el precio del articulo
		parametro = new Parametro();
		parametro.setParametro("ivaIncluidoPrecioArticulo");
		parametro.consultarParametro();
		// Boolean.parseBoolean returns false for anything other than 'true' (in any letter case),
		// including null. A missing parameter therefore means prices exclude VAT, and
		// buscarArticulo adds it.
		ivaIncluidoPrecioArticulo = Boolean.parseBoolean(parametro.getValor());

		//Consulta si desea ingresar el precio por la presentacion del articulo
		precioPresentacion = false;
		parametro = new 	Parametro();
		parametro.setParametro("precioPresentacion");
		parametro.consultarParametro();
		// This comparison is case-sensitive and calls equals on the stored value directly. When it
		// is true, prices come per presentation instead of from a price list.
		if (parametro.getValor().equals("true")) precioPresentacion = true;

		//Modal de Busqueda de Articulos por Nombre
		guiBusquedaArticulo = new GuiBusquedaArticulo();
		guiBusquedaArticulo.setBounds(150,150,470,400);
        guiBusquedaArticulo.setModal(true);

// Consultar Codigo de Usuario, Cajero y Caja
        System.out.println("lpq - MultipleVendedor: " +multipleVendedor+" idCaja: " +idCaja+" idUsuario: " +idUsuario);
		// The till row supplies the header description, the store id used to choose price lists,
		// and a printer name used when the licence has none.
		caja = new Caja();
		caja.setId(idCaja);
		caja.consultarCaja();
		
		// The cashier id is written on every saved invoice. consultarFactura also compares it with
		// a reloaded invoice's cashier and warns when another cashier is building that invoice.
		cajero = new Cajero();
		cajero.setIdUsuario(idUsuario);
		cajero.buscarCajero();
		idCajero = cajero.getId();
		
		// The user's document type and number locate the third party whose name the header shows
		// next to 'Cajero'.
		usuario = new Usuario();
		usuario.setId(idUsuario);
		usuario.consultarUsuario();
		
		tercero = new Tercero();
		tercero.setIdTipoDocumento(usuario.getIdTipoDocumento());
		tercero.setDocumento(usuario.getDocumento());
		tercero.consultarTercero();
		

		// Empty seller object that consultarFactura reuses to load an invoice's single seller.
		vendedor = new Vendedor();
		
// Panel Encabezado
		//Define el Panel
		jpEncabezado = new JPanel(new GridBagLayout());
		// Every panel below shares this one GridBagConstraints. Each add therefore sets gridx,
		// gridy, width, height and fill again, and weightx is set back to 0 after most adds so the
		// next component starts from a known value.
		GridBagConstraints constraints = new GridBagConstraints();
		add(jpEncabezado);
		
// Define Variables de Columna y Fila		
		int posX = 0;
		// Grid cursor: posX moves along a row and posY moves down; both are reset whenever a new
		// panel starts.
		int posY = 0;
		
// Fila 001		
		//Espacio inicial del encabezado
		jcbFacturaPendiente = new JComboBox();
		// The combo is created before the first row because buscarFacturasProceso, called in row
		// two, fills it. The label beside it is created before that call as well.
		JLabel jlblEspEnc01 = new JLabel("  ");
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 6;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.CENTER;
	    jpEncabezado.add(jlblEspEnc01, constraints);
	    constraints.weightx = 0.0;
	    
		//Etiqueta Factura Pendiente
	    posX += 6;
		// Hidden together with the combo when the till has no pending invoices.
		jlblFacturaPendiente = new JLabel("Fac. Pendiente ");
		jlblFacturaPendiente.setForeground(Color.red);
		jlblFacturaPendiente.setHorizontalAlignment(SwingConstants.RIGHT);
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
	    jpEncabezado.add(jlblFacturaPendiente, constraints);
	    constraints.weightx = 0.0;

	    
		//Combo de Facturas Pendientes
	    posX++;	    
	    jcbFacturaPendiente.setFont(new Font("Courier New", Font.BOLD, 10));
		jcbFacturaPendiente.setForeground(Color.red);
		// Choosing a pending invoice writes its number into jtfNumeroFactura and loads it through
		// itemStateChanged.
		jcbFacturaPendiente.addItemListener(this);
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
	    jpEncabezado.add(jcbFacturaPendiente, constraints);
	    constraints.weightx = 0.0;
	    

//Fila 002	    
	    //Consultar las facturas Pendientes a la Caja
	    posY++;
	    posX = 0;
		// Lists this till's invoices still in state 'proceso'; the label and combo are hidden when
		// none exist.
		buscarFacturasProceso();		

		//Etiqueta de la caja
		jlblCaja = new JLabel();
	    jlblCajero = new JLabel();
		jlblCaja.setText("Caja: " +caja.getDescripcion());
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
	    jpEncabezado.add(jlblCaja, constraints);
	    constraints.weightx = 0.0;

	    //Etiqueta del Cajero
	    posX += 2;
		jlblCajero.setText("Cajero: " +tercero.getNombre());
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 3;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
	    jpEncabezado.add(jlblCajero, constraints);
	    constraints.weightx = 0.0;

	    //Espacio para alinear
	    posX += 1;
	    JLabel jlblEspacioEnc01 = new JLabel("   ");
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
	    jpEncabezado.add(jlblEspacioEnc01, constraints);
	    constraints.weightx = 0.0;

	    //Etiqueta Numero de la Factura
	    posX+=3;
		jlblNumero = new JLabel("Numero  ");
		jlblNumero.setHorizontalAlignment(SwingConstants.RIGHT);
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		jlblNumero.setBounds(63, 19, 50, 20);
	    jpEncabezado.add(jlblNumero, constraints);
	    constraints.weightx = 0.0;
	    
		//Cuadro de Texto Numero Factura
	    posX++;
		jtfNumeroFactura = new JTextField();
		jtfNumeroFactura.setBackground(new Color(255,255, 255));
		jtfNumeroFactura.setForeground(new Color(35,151,56));
		// Pressing Enter moves focus on as Tab would, which triggers the focusLost lookup defined
		// just below.
		jtfNumeroFactura.addActionListener(transferirFoco);
		jtfNumeroFactura.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
				// Each typed key passes through EntradaTeclado.validarNumero before reaching the
				// field.
				EntradaTeclado.validarNumero(e);						
			}
	        @Override
	        public void keyReleased(KeyEvent evento) {
	        }
	        @Override
	        public void keyPressed(KeyEvent evento) {
	        }
		});
		jtfNumeroFactura.addFocusListener(new FocusListener()
		{
			@Override
			public void focusLost(FocusEvent e) {
				// Leaving the field loads the typed invoice. consultarFactura parses the text with
				// Long.parseLong and skips the lookup for a value of 0 or less.
				consultarFactura();
			}
			@Override
			public void focusGained(FocusEvent arg0) { }
		});
		jtfNumeroFactura.setColumns(10);
		jtfNumeroFactura.setBounds(166, 19, 86, 20);
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
	    jpEncabezado.add(jtfNumeroFactura, constraints);
	    constraints.weightx = 0.0;
	    
	    //Setea el numero de factura
	    numeroFactura = consultarNumeroFacturaSiguiente();
	    // Shows the number the next invoice is expected to get; when the first item is saved, the
	    // controller's returned number replaces it.
	    jtfNumeroFactura.setText(Long.toString(numeroFactura));

	    //Fecha de la Factura
	    posX++;
	    
		// strFechaSistema was set by verificarFecha earlier in the constructor; the header shows
		// it converted from yyyy-MM-dd to dd/MM/yyyy.
		jlblFechaFactura = new JLabel(FuncionesFecha.formatearFecha(strFechaSistema, "yyyy-MM-dd", "dd/MM/yyyy"));
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
	    jpEncabezado.add(jlblFechaFactura, constraints);
	    constraints.weightx = 0.0;
		
// Fin Fila 002

		//Reset Cursores
		posX = 0;
		posY = posY + 1;

// Fila 003
		//Etiqueta Cliente
		jlblCliente = new JLabel("Cliente");
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		jpEncabezado.add(jlblCliente, constraints);
		constraints.weightx = 0.0;
	    
		//Combo Tipo Documento
	    posX++;
		// The type combo lists document type ids; selecting one stores it in idTipoDocumento and
		// clears the customer fields.
		jcbIdTipoDocumento = new JComboBox();	
		llenarComoboTipoDocumento();
		jcbIdTipoDocumento.addItemListener(this);
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		jpEncabezado.add(jcbIdTipoDocumento, constraints);
		constraints.weightx = 0.0;
	    
		//Cuadro de Texto Nit
	    posX++;
		// The customer document field; its focusLost handler below looks up the customer's name.
		jtfDocumento = new JTextField(8);
		jtfDocumento.addActionListener(transferirFoco);
		jtfDocumento.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
				EntradaTeclado.validarNumero(e);			
			}
	        @Override
	        public void keyReleased(KeyEvent e) {
	        }
	        @Override
	        public void keyPressed(KeyEvent e) {
	        }
		});
		// Every new invoice starts with the default customer document 222222222 of type 'CC';
		// limpiarFactura writes the same pair back.
		documento = 222222222;
		idTipoDocumento = "CC";
		jcbIdTipoDocumento.setSelectedItem(idTipoDocumento);
		jtfDocumento.setText(Long.toString(documento));
		jtfDocumento.addFocusListener(new FocusAdapter(){
			// A positive number is looked up together with the current idTipoDocumento. A found
			// customer's name fills jtfNombreCliente; otherwise the controller's message is shown
			// and focus returns here. Zero or negative text clears the customer. Text that cannot
			// be parsed, including an empty field, lands in the catch, which blanks both fields
			// and sets documento to 0, so validarCamposFactura later refuses the invoice.
			public void focusLost(FocusEvent fe) {
				try {
					if (Long.parseLong(jtfDocumento.getText()) > 0) {
						documento = Long.parseLong(jtfDocumento.getText());
						JSONObject joCliente = new JSONObject();
						joCliente = cfFactura.buscarCliente(idTipoDocumento, documento);
						if ((boolean) joCliente.get("resultado")){
							jtfNombreCliente.setText((String) joCliente.get("nombre"));
						}
						else{
							jtfNombreCliente.setText("");
							JOptionPane.showMessageDialog(null, (String) joCliente.get("mensaje"));
							jtfDocumento.requestFocus(); 
						}
					} 
					else {
						documento = 0;
						jtfNombreCliente.setText("");
					}
				} 
				catch(Exception e) {
					documento = 0;
					jtfDocumento.setText("");
					jtfNombreCliente.setText("");
					e.printStackTrace();
				}
			}
		});

		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
	    jpEncabezado.add(jtfDocumento, constraints);
	    constraints.weightx = 0.0;
	    
	    //Cuadro de Texto Nombre del Cliente
	    posX++;
		// Display only: not editable and skipped by focus traversal, like the other name and total
		// fields on this screen.
		jtfNombreCliente = new JTextField(25);
		jtfNombreCliente.setEditable(false);
		jtfNombreCliente.setFocusable(false);
		jtfNombreCliente.setBackground(new Color(255,255,255));
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL; //Lo toma todo horizontalmente
	    jpEncabezado.add(jtfNombreCliente, constraints);
	    constraints.weightx = 0.0;	   
	    
		//Etiqueta Vendedor
		posX++;
		// The seller label, code field and name field are created once. They are placed in the
		// header for a single seller or in the article row for multiple sellers, together with the
		// price authorisation button.
		jlblVendedor = new JLabel("Vendedor");
	    
	    //Cuadro de Texto Codigo del Vendedor
		jtfCodigoVendedor = new JTextField(6);
		// Enter moves on, triggering the seller lookup in focusLost.
		jtfCodigoVendedor.addActionListener(transferirFoco);
		jtfCodigoVendedor.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent ke) {
				EntradaTeclado.validarNumero(ke);						
			}
	        @Override
	        public void keyReleased(KeyEvent ke) { }
	        @Override
	        public void keyPressed(KeyEvent ke) { }
		});
		jtfCodigoVendedor.addFocusListener(new FocusListener(){
			@Override
			public void focusLost(FocusEvent evento) {
				if (jtfCodigoVendedor.getText().length() > 0) {
					try { 
						codigoVendedor = Integer.parseInt(jtfCodigoVendedor.getText());
						if(codigoVendedor <=0){ 
							jtfNombreVendedor.setText(" ");
						}
					} 
					catch(Exception e) {
						codigoVendedor = 0;
						e.printStackTrace();
					}
					JSONObject joVendedor = new JSONObject();
					joVendedor = cfFactura.buscarVendedor(codigoVendedor, cajero.getIdUsuario());
					if ((boolean) joVendedor.get("resultado")){
						idVendedor = (int) joVendedor.get("idVendedor");
						jtfNombreVendedor.setText((String) joVendedor.get("nombre"));
					}
					else{
						JOptionPane.showMessageDialog(null, (String) joVendedor.get("mensaje"));
						jtfCodigoVendedor.requestFocus();	
					}
				}
			}
			@Override
			public void focusGained(FocusEvent evento) {
				// Selecting the whole text lets a new code overwrite the old one in one go.
				jtfCodigoVendedor.selectAll();
			}
		});

		//Cuadro de Texto Nombre del Vendedor
		jtfNombreVendedor = new JTextField(25);
		jtfNombreVendedor.setEditable(false);
		jtfNombreVendedor.setFocusable(false);
		jtfNombreVendedor.setBackground(new Color(255,255,255));
		
		//Boton Autorizacion de Descuento
		jbAutorizarDescuento = new JButton("Aut. Precio");
		// Starts disabled. guardarItem enables it after a saved item, eliminarItemFactura disables
		// it when the table empties, and habilitarFactura enables it.
		jbAutorizarDescuento.setFont(new Font("Courier New", Font.BOLD, 10));
		jbAutorizarDescuento.addActionListener(this);
		jbAutorizarDescuento.setEnabled(false);
		jbAutorizarDescuento.setFocusable(false);
		
		// Single seller: the seller fields go on header row three, and the price authorisation
		// button gets its own row underneath.
		if (multipleVendedor == false)
		{
		    //Etiqueta Vendedor
			constraints.gridx = posX;
			constraints.gridy = posY;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			constraints.weightx = 1.0;
			constraints.fill = GridBagConstraints.HORIZONTAL; //Lo toma todo horizontalmente
		    jpEncabezado.add(jlblVendedor, constraints);
		    constraints.weightx = 0.0;	   
		    
		    //Cuadro de Texto Codigo del Vendedor
		    posX+=1;
			constraints.gridx = posX;
			constraints.gridy = posY;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
		    jpEncabezado.add(jtfCodigoVendedor, constraints);
		    
		    //Cuadro de Texto Nombre del Vendedor
			posX+=1;
			constraints.gridx = posX;
			constraints.gridy = posY;
			constraints.gridwidth = 5;
			constraints.gridheight = 1;
			constraints.weightx = 1.0;
			constraints.fill = GridBagConstraints.HORIZONTAL; //Lo toma todo horizontalmente
		    jpEncabezado.add(jtfNombreVendedor, constraints);
		    constraints.weightx = 0.0;	   
		    
		    //Espacio
		    posY++;
		    posX=0;
			constraints.gridx = posX;
			constraints.gridy = posY;
			constraints.gridwidth = 7;
			constraints.gridheight = 1;
			constraints.weightx = 1.0;
			constraints.fill = GridBagConstraints.CENTER;
			JLabel jlblEspacioEnc02 = new JLabel("            ");
		    jpEncabezado.add(jlblEspacioEnc02, constraints);
		    constraints.weightx = 0.0;
		    
		    //Boton Autorizacion de Descuento
			posX+=7;
			constraints.gridx = posX;
			constraints.gridy = posY;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			constraints.weightx = 1.0;
			constraints.fill = GridBagConstraints.HORIZONTAL; //Lo toma todo horizontalmente
		    jpEncabezado.add(jbAutorizarDescuento, constraints);
		    constraints.weightx = 0.0;

		    //Fin Fila 003
			posY++;
			posX = 0;
		}

        //*** Panel Articulos ***//
		//Define el Panel
		jpArticulo = new JPanel(new GridBagLayout());
		// The article panel sits below the header; with multiple sellers its first row carries the
		// seller fields.
		add(jpArticulo);

 		//Fila 004
		posY=0;
		posX=0;
		
		//Habilitar Cuadro de Texto de Vendedor
		if (multipleVendedor)
		{
			//Etiqueta Codigo de Vendedor
			constraints.gridx = posX;
			// Multiple sellers: the seller code is entered on the first row of the article panel
			// so each item can have its own seller, and the authorisation button moves to the end
			// of that row.
			constraints.gridy = posY;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			constraints.weightx = 1.0;
			constraints.fill = GridBagConstraints.HORIZONTAL; //Lo toma todo horizontalmente
		    jpArticulo.add(jlblVendedor, constraints);
		    constraints.weightx = 0.0;
			
			//Cuadro de Texto Codigo vendedor
			posX++;
			constraints.gridx = posX;
			constraints.gridy = posY;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			jpArticulo.add(jtfCodigoVendedor, constraints);

			//Cuadro de texto Nombre Vendedor
			posX++;
			constraints.gridx = posX;
			constraints.gridy = posY;
			constraints.gridwidth = 4;
			constraints.gridheight = 1;
			constraints.weightx = 1.0;
			constraints.fill = GridBagConstraints.HORIZONTAL; //Lo toma todo horizontalmente
		    jpArticulo.add(jtfNombreVendedor, constraints);
		    constraints.weightx = 0.0;

		    //Espacio
		    posX+=4;
			constraints.gridx = posX;
			constraints.gridy = posY;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			constraints.weightx = 1.0;
			constraints.fill = GridBagConstraints.CENTER;
			JLabel jlblEspacioArt01 = new JLabel("            ");
		    jpArticulo.add(jlblEspacioArt01, constraints);
		    constraints.weightx = 0.0;
	    
			//Boton Autorizacion de Descuento
			posX++;
			constraints.gridx = posX;
			constraints.gridy = posY;
			constraints.gridwidth = 1;
			constraints.gridheight = 1;
			constraints.weightx = 1.0;
			constraints.fill = GridBagConstraints.HORIZONTAL; //Lo toma todo horizontalmente
		    jpArticulo.add(jbAutorizarDescuento, constraints);
		    constraints.weightx = 0.0;

			//Reset Posicion Horizontal
			posY++;
			posX=0;

		}//Fin multiplevendedor
		
		//Etiqueta Codigo del Articulo
		jlblArticulo = new JLabel("Art\u00edculo");
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 4;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.CENTER;
		jpArticulo.add(jlblArticulo, constraints);
	
	    //Etiqueta Presentacion
	    posX+=4;
		jlblPresentacion = new JLabel("Presentaci\u00f3n");
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		jpArticulo.add(jlblPresentacion, constraints);
		
		//Etiqueta Cantidad
		posX+=1;
		jlblCantidad = new JLabel("Cantidad");
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		jpArticulo.add(jlblCantidad, constraints);
		
		//Etiqueta Valor Unitario
		posX+=1;
		jlblValorUnitario = new JLabel("Vlr Unitario");
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		jpArticulo.add(jlblValorUnitario, constraints);
				
		//Etiqueta Valor Total
		posX+=1;
		jlblValorTotal = new JLabel("Vlr Total");
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		jpArticulo.add(jlblValorTotal, constraints);
		
		
		//Cuadro de Texto Codigo del Articulo
		jtfCodigoArticulo = new JTextField(10);
		// Enter moves on, which runs the article lookup in focusLost.
		jtfCodigoArticulo.addActionListener(transferirFoco);
		jtfCodigoArticulo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent fe) {
				// A non-empty code is upper-cased, passed through Cadena.eliminarEspacios, written
				// back and looked up. An empty field clears the name, presentations, unit value
				// and total so no details of the previous article remain.
				if (jtfCodigoArticulo.getText().length()>0)
				{
					codigoArtAlt = Cadena.eliminarEspacios(jtfCodigoArticulo.getText().toUpperCase());
					jtfCodigoArticulo.setText(codigoArtAlt);
					buscarArticulo(codigoArtAlt, 0);
				}
				else{
					jtfNombreArticulo.setText("");
					jcbPresentacion.removeAllItems();
					jtfValorUnitario.setText("");
					jtfValorItem.setText("");
				}
			}
			@Override
			public void focusGained(FocusEvent fe) {
				jtfCodigoArticulo.selectAll();
			}
		});
		jtfCodigoArticulo.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent ke) {	}
		    @Override
		    public void keyReleased(KeyEvent ke) {
		    	System.out.println("lpq - keyCode: " +ke.getKeyCode());
				// Function keys act as shortcuts from this field: F7 pays, F3 opens the name
				// search and F5 jumps to the seller code.
				buscarFuncion(ke);						
			}
		    @Override
		    public void keyPressed(KeyEvent ke) {}
		});
		//Posicion
		posY++;
		posX=0;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL; //Lo toma todo horizontalmente
		jpArticulo.add(jtfCodigoArticulo, constraints);
		
		//Cuadro de Texto Nombre del Articulo
		posX+=1;
		jtfNombreArticulo = new JTextField(25);
		jtfNombreArticulo.setEditable(false);
		jtfNombreArticulo.setFocusable(false);
		jtfNombreArticulo.setBackground(new Color(255, 255, 255));
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL; //Lo toma todo horizontalmente
		jpArticulo.add(jtfNombreArticulo, constraints);
		constraints.weightx = 0.0;
		
		//Boton para llamar a la busqueda de articulos por nombre
		posX+=2;
		jbBuscarArticulo = new JButton("...");
		jbBuscarArticulo.addActionListener(this);
		jbBuscarArticulo.setFocusable(false);
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL; //Lo toma todo horizontalmente		
		jpArticulo.add(jbBuscarArticulo, constraints);
		constraints.weightx = 0.0;

		//Caja Combo Presentacion
		posX+=1;
		// Selecting a presentation swaps in its price from jaPPA. buscarArticulo detaches this
		// listener while it refills the combo.
		jcbPresentacion = new JComboBox();
		jcbPresentacion.addItemListener(this);
		jcbPresentacion.addItem("");
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL; //Lo toma todo horizontalmente
		jpArticulo.add(jcbPresentacion, constraints);
		constraints.weightx = 0.0;
		
		// Reads the same 'precioPresentacion' parameter again. With 'false' the combo is disabled,
		// because buscarArticulo then builds a single presentation and price from a price list.
		parametro = new Parametro();
		parametro.setParametro("precioPresentacion");
		parametro.consultarParametro();
		if (parametro.getValor().equals("false"))
		{
			jcbPresentacion.setEnabled(false);
		}
		
		//Cuadro de Texto Cantidad
		posX+=1;
		jtfCantidad = new JTextField();
		jtfCantidad.addActionListener(transferirFoco);
		jtfCantidad.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent fe) {
				// Recalculates the item total whenever the field is left with text;
				// calcularValorItem also rejects bad or oversized quantities.
				if (jtfCantidad.getText().length()>0) 
				{
					if (calcularValorItem())
					{
						System.out.println("lpq - cantidad: " +cantidad);
					}
				}
			}
			@Override
			public void focusGained(FocusEvent fe) {
				jtfCantidad.selectAll();
				// A quantity cannot be entered before an article: focus goes back to the code
				// field and the quantity is cleared.
				if (jtfCodigoArticulo.getText().length()==0)
				{
					jtfCodigoArticulo.requestFocus();
					jtfCantidad.setText("");
				}
			}
		});
		jtfCantidad.addKeyListener(new KeyListener(){
			@Override
			public void keyTyped(KeyEvent e) {
				EntradaTeclado.validarDecimal(e, jtfCantidad.getText());						
			}
		    @Override
		    public void keyReleased(KeyEvent ke) {
		    	// Escape clears the whole item row and its stored values.
		    	if (ke.getKeyCode() == KeyEvent.VK_ESCAPE)	limpiarItemFactura();
		    }
			@Override
			public void keyPressed(KeyEvent e) { }
		});
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL; //Lo toma todo horizontalmente
		jpArticulo.add(jtfCantidad, constraints);
		constraints.weightx = 0.0;

		//Cuadro de Texto Valor Unitario
		posX+=1;
		jtfValorUnitario = new JTextField();
		// Read-only by default. buscarArticulo makes it editable and focusable only when the
		// article's price came out as 0, so the cashier can type one.
		jtfValorUnitario.setEditable(false);
		jtfValorUnitario.addActionListener(transferirFoco);
		jtfValorUnitario.setBackground(new Color(255,255,255));
		jtfValorUnitario.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent fe) {
				if (jtfValorUnitario.getText().length()>0)
				{
					if (calcularValorItem())
					{
						System.out.println("lpq - valorItem");
					}
				}
			}
			@Override
			public void focusGained(FocusEvent e) {
				jtfValorUnitario.selectAll();
			}
		});
		jtfValorUnitario.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
				EntradaTeclado.validarDecimal(e, jtfValorUnitario.getText());
			}
	        @Override
	        public void keyReleased(KeyEvent e) {
	            //Dar formato a la cantidad
	            if (jtfValorUnitario.getText().length()>0)
	            {
	            	// Reformats the text after each key: commas are removed before parsing, so
	            	// '1,500' is read as 1500.0 and written back through
	            	// UtilNumero.formatearNumero.
	            	double dblEnt = Double.parseDouble(jtfValorUnitario.getText().replace(",", ""));
	            	jtfValorUnitario.setText(UtilNumero.formatearNumero(dblEnt));
	            }
	        }
	        @Override
	        public void keyPressed(KeyEvent e) { }
		});
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL; //Lo toma todo horizontalmente
	    jpArticulo.add(jtfValorUnitario, constraints);
		constraints.weightx = 0.0;
		
		//Cuadro de Texto Valor Item
		posX+=1;
		jtfValorItem = new JTextField(10);
		jtfValorItem.setEditable(false);
		jtfValorItem.setFocusable(false);
		jtfValorItem.setBackground(new Color(255, 255, 255));
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL; //Lo toma todo horizontalmente
		jpArticulo.add(jtfValorItem, constraints);
		constraints.weightx = 0.0;
		
		
		//Boton agregar Item
		posX+=1;
		// guardarItem stores the item; Enter on the focused button clicks it as well.
		jbGuardarItem = new JButton();
		jbGuardarItem.setText("Guardar Item");
		jbGuardarItem.addActionListener(this);
		jbGuardarItem.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {	
			}
		    @Override
		    public void keyReleased(KeyEvent ke) {
		    	if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
		    		jbGuardarItem.doClick();
		    	}						
			}
		    @Override
		    public void keyPressed(KeyEvent e) { }
		});
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL; //Lo toma todo horizontalmente
	    jpArticulo.add(jbGuardarItem, constraints);
		constraints.weightx = 0.0;

        //*** Panel Autorizacion Descuento ***//
		//Define el Panel
		jpAutorizacionDescuento = new JPanel(new GridBagLayout());
		// Hidden until an authorised user opens it through the price authorisation button; it
		// offers a discount or a price correction on selected rows.
		add(jpAutorizacionDescuento);
		jpAutorizacionDescuento.setVisible(false);
		jpAutorizacionDescuento.setBorder(BorderFactory.createLineBorder(Color.gray));
		jpAutorizacionDescuento.setToolTipText("Autoriza el descuento o la correcci\u00f3n de precios");
		
 		//Fila
		posX=0;
		posY=0;
		
		//Etiqueta tipo de descuento
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
		jlblTipoDescuento = new JLabel("Tipo Descuento");
	    jpAutorizacionDescuento.add(jlblTipoDescuento);
	    constraints.weightx = 0.0;

		//Radio Descuento
		posX+=1;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
		jrbDescuento = new JRadioButton("Descuento");
		jrbDescuento.addActionListener(this);
		jpAutorizacionDescuento.add(jrbDescuento, constraints);
		constraints.weightx = 0.0;
		
		//Radio Correccion
		posX+=1;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
		jrbCorreccion = new JRadioButton("Correcci\u00f3n");
		jrbCorreccion.addActionListener(this);
		jpAutorizacionDescuento.add(jrbCorreccion, constraints);
		constraints.weightx = 0.0;
		
		// The group makes Descuento and Correccion mutually exclusive; their action events set
		// blDescuento or blCorreccion in actionPerformed.
		bgTipoDescuento = new ButtonGroup();
		bgTipoDescuento.add(jrbDescuento);
		bgTipoDescuento.add(jrbCorreccion);
		
		posX++;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
		JLabel jlblEspacioAD01 = new JLabel("   ");
	    jpAutorizacionDescuento.add(jlblEspacioAD01, constraints);
	    constraints.weightx = 0.0;

		posX++;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
		JLabel jlblEspacioAD02 = new JLabel("   ");
	    jpAutorizacionDescuento.add(jlblEspacioAD02, constraints);
	    constraints.weightx = 0.0;

		posX++;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
		JLabel jlblEspacioAD03 = new JLabel("    ");
	    jpAutorizacionDescuento.add(jlblEspacioAD03, constraints);
	    constraints.weightx = 0.0;
	    
		//FilaX
	    posX=0;
	    posY+=1;
	    
		//Etiqueta observacion
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
		jlblJustificacionDescuento = new JLabel("Justificacion");
	    jpAutorizacionDescuento.add(jlblJustificacionDescuento, constraints);
	    constraints.weightx = 0.0;

		//Area de Texto
	    posX+=1;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 4;
		constraints.gridheight = 2;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		// modificarItemFactura requires at least four characters here before it changes any price.
		jtaJustificacionDescuento = new JTextArea(3, 30);
		jtaJustificacionDescuento.setBorder(BorderFactory.createLineBorder(Color.gray));
	    jpAutorizacionDescuento.add(jtaJustificacionDescuento, constraints);    
	    constraints.weightx = 0.0;
		
	    //Etiqueta observacion
	    posX+=1;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		JLabel jlblEspacioAD04 = new JLabel(" Debe seleccionar el Item que va a modificar ");
	    jpAutorizacionDescuento.add(jlblEspacioAD04, constraints);
	    constraints.weightx = 0.0;

	    //Espacio
	    posX+=2;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
		JLabel jlblEspacioAD04_1 = new JLabel("  eps4_1 ");
	    jpAutorizacionDescuento.add(jlblEspacioAD04_1, constraints);
	    constraints.weightx = 0.0;

	    //Espacio
	    posX+=1;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
		JLabel jlblEspacioAD05 = new JLabel("  ");
	    jpAutorizacionDescuento.add(jlblEspacioAD05, constraints);
	    constraints.weightx = 0.0;

	    //Altura
	    posY+=1;
	    posX=5;

		//Espacio
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
		JLabel jlblEspacioAD06 = new JLabel("    ");
	    jpAutorizacionDescuento.add(jlblEspacioAD06, constraints);
	    constraints.weightx = 0.0;

		//Espacio
	    posX+=1;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
		JLabel jlblEspacioAD06_1 = new JLabel(" ");
	    jpAutorizacionDescuento.add(jlblEspacioAD06_1, constraints);
	    constraints.weightx = 0.0;

		//Boton Cancelar Descuento
		posX+=1;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		jbFinalizarDescuento = new JButton("Cancelar Dscto.");
		jbFinalizarDescuento.addActionListener(this);
		jbFinalizarDescuento.setFont(new Font("Courier New", Font.BOLD, 10));
	    jpAutorizacionDescuento.add(jbFinalizarDescuento, constraints);
	    constraints.weightx = 0.0;
	    
	    //Espacio
		posX+=1;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
		JLabel jlblEspacioAD07 = new JLabel("  ");
	    jpAutorizacionDescuento.add(jlblEspacioAD07, constraints);
	    constraints.weightx = 0.0;

	    //Fila
		posX=0;
		posY+=1;
	    
		//Etiqueta Codigo del Articulo
		jlblCodigoArticuloDescuento = new JLabel();
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
	    jpAutorizacionDescuento.add(jlblCodigoArticuloDescuento, constraints);
	    constraints.weightx = 0.0;

	    //Nombre del Articulo
		posX+=1;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		jlblNombreArticuloDescuento = new JLabel();
	    jpAutorizacionDescuento.add(jlblNombreArticuloDescuento, constraints);
	    constraints.weightx = 0.0;

		//Descripcion del Articulo
		posX+=2;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		jlblDescripcionDescuento = new JLabel();
	    jpAutorizacionDescuento.add(jlblDescripcionDescuento, constraints);
	    constraints.weightx = 0.0;

	    //Cuadro de Texto Autorizacion				
		posX+=1;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 2;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		// Holds a percentage for a discount or a new unit price for a correction, depending on the
		// chosen radio; it stays hidden until a type is chosen.
		jtfDescuentoAutorizado = new JTextField(10);
		jtfDescuentoAutorizado.setVisible(false);
		jtfDescuentoAutorizado.addKeyListener(new KeyListener() {		
			@Override
			public void keyTyped(KeyEvent e) {
				EntradaTeclado.validarDecimal(e, jtfDescuentoAutorizado.getText());						
			}
	        @Override
	        public void keyReleased(KeyEvent e) { }
			@Override
			public void keyPressed(KeyEvent e) { }
		});
		jpAutorizacionDescuento.add(jtfDescuentoAutorizado, constraints);
	    constraints.weightx = 0.0;

	    //Boton Guardar Descuento
		posX+=2;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
		// Its label is set when a type is chosen; clicking it calls modificarItemFactura.
		jbGuardarDescuento = new JButton();
		jbGuardarDescuento.addActionListener(this);
		jbGuardarDescuento.setVisible(false);
		jbGuardarDescuento.setFont(new Font("Courier New", Font.BOLD, 10));
	    jpAutorizacionDescuento.add(jbGuardarDescuento, constraints);
	    constraints.weightx = 0.0;
	    


   //*** Panel Items ***//
		//Construir la tabla principal
		construirJTItemFactura();
		// 350 pixels high while items are entered; deshabilitarFactura shrinks it to 150 in
		// payment mode and habilitarFactura restores it.
		jtItemFactura.setPreferredScrollableViewportSize(new Dimension(800, 350));
		jspItemFactura = new JScrollPane(jtItemFactura);

		//Define el Panel
		jpItem = new JPanel();		
		jpItem.setLayout(new FlowLayout());
		add(jpItem);

		//Reset Cursores
		posY = 0;
		
//Fila 00x		
		//Agregar Tabla al Panel
		constraints.gridx = 0;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
		jpItem.add(jspItemFactura);
	    constraints.weightx = 0.0;
  			
   //*** Panel Pie ***//
		//Define el Panel
		jpPie = new JPanel(new FlowLayout());
		add(jpPie);

		//Boton Borrar Item
		jbBorrarItem = new JButton();
		jbBorrarItem.setText("Borrar Item");
		jbBorrarItem.addActionListener(this);
		// The delete button goes into jpItem beside the table, not into the footer created just
		// above.
		jpItem.add(jbBorrarItem);
	
		//Reset Cursores
		posY = 0;
		posX = 0;
		
// Fila 00x
		//Etiqueta Valor Parcial Factura
		jlblValorParcialFactura = new JLabel("SubTotal");
		// The footer totals are display only and are filled by asignarValoresFactura or
		// consultarItemsFactura; the SubTotal is total minus VAT plus discount.
		jlblValorParcialFactura.setHorizontalAlignment(SwingConstants.RIGHT);
	    jpPie.add(jlblValorParcialFactura);
		posX+=1;

		//Cuadro de Texto Valor Parcial Factura
		jtfValorParcialFactura = new JTextField(8);
		jtfValorParcialFactura.setHorizontalAlignment(SwingConstants.RIGHT);
		jtfValorParcialFactura.setEditable(false);
		jtfValorParcialFactura.setFocusable(false);
		jtfValorParcialFactura.setBackground(new Color(255,255,255));
	    jpPie.add(jtfValorParcialFactura);
		posX+=1;
	    
		//Etiqueta Iva Factura
		jlblValorIvaFactura = new JLabel("Iva");
		jlblValorIvaFactura.setHorizontalAlignment(SwingConstants.RIGHT);
	    jpPie.add(jlblValorIvaFactura);
		posX+=1;

		//Cuadro de Texto Valor Iva Factura
		jtfValorIvaFactura = new JTextField(8);
		jtfValorIvaFactura.setHorizontalAlignment(SwingConstants.RIGHT);
		jtfValorIvaFactura.setEditable(false);
		jtfValorIvaFactura.setFocusable(false);
		jtfValorIvaFactura.setBackground(new Color(255,255,255));
	    jpPie.add(jtfValorIvaFactura);
		posX+=1;
		
		//Etiqueta Descuento Factura
		jlblValorDescuentoFactura = new JLabel("Descuento");
		jlblValorDescuentoFactura.setHorizontalAlignment(SwingConstants.RIGHT);
	    jpPie.add(jlblValorDescuentoFactura);
		posX+=1;

		//Cuadro de Texto Valor Descuento Factura
		jtfValorDescuentoFactura = new JTextField(8);
		jtfValorDescuentoFactura.setHorizontalAlignment(SwingConstants.RIGHT);
		jtfValorDescuentoFactura.setEditable(false);
		jtfValorDescuentoFactura.setFocusable(false);
		jtfValorDescuentoFactura.setBackground(new Color(255,255,255));
	    jpPie.add(jtfValorDescuentoFactura);
		posX+=1;
	    
		//Etiqueta Valor Total Factura
		jlblValorTotalFactura = new JLabel("Total Factura");
		jlblValorTotalFactura.setHorizontalAlignment(SwingConstants.RIGHT);
		jlblValorTotalFactura.setFont(new Font("Arial", Font.BOLD, 17));
	    jpPie.add(jlblValorTotalFactura);
		posX+=1;

		//Cuadro de Texto Valor Total Factura
		jtfValorTotalFactura = new JTextField(8);
		jtfValorTotalFactura.setHorizontalAlignment(SwingConstants.RIGHT);
		jtfValorTotalFactura.setEditable(false);
		jtfValorTotalFactura.setFocusable(false);
		jtfValorTotalFactura.setFont(new Font("Arial", Font.BOLD, 20));
		jtfValorTotalFactura.setBackground(new Color(255,255,255));
	    jpPie.add(jtfValorTotalFactura);
		posY+=1;
		posX=0;
		
		//Boton Pagar Factura	
		jbPagarFactura = new JButton();
		// Starts payment mode through validarCamposFactura and habilitarPagoFactura; F7 on the
		// article code clicks it.
		jbPagarFactura.setText("Pagar Factura");
		jbPagarFactura.addActionListener(this);
		jpPie.add(jbPagarFactura);
		
	    //*** Panel Pago ***//
		//Define el Panel
		jpPago = new JPanel(new GridBagLayout());
		// Payment panel, hidden until habilitarPagoFactura. Labels and fields for different
		// payment methods share the same grid cells, and alistarMedioPago toggles visibility so
		// only one method's set shows in each cell.
		add(jpPago);
		jpPago.setVisible(false);

		//Reset Cursores
		posY = 0;
		posX = 0;
		
// Fila 00x
		//Etiqueta Medio Pago
		jlblMedioPago = new JLabel("Forma de Pago");
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BASELINE;
		jpPago.add(jlblMedioPago, constraints);					
		constraints.weightx = 0.0;
	    
		//Etiqueta Numero DC
		jlblNumeroDC = new JLabel("N\u00famero");
		jlblNumeroDC.setHorizontalAlignment(SwingConstants.RIGHT);
		jlblNumeroDC.setVisible(false);
		posX+=1;
	    
		//Etiqueta Valor Medio Pago
		jlblValorMedioPago = new JLabel("Valor");
		jlblValorMedioPago.setHorizontalAlignment(SwingConstants.RIGHT);
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BASELINE;
		jpPago.add(jlblValorMedioPago, constraints);
		// Same constraints as the amount label: the document number label takes this cell when the
		// method is a voucher or a return.
		jpPago.add(jlblNumeroDC, constraints);
	    		
		//Etiqueta Efectivo Recibido
		jlblEfectivoRecibido = new JLabel("Recibido");
		jlblEfectivoRecibido.setHorizontalAlignment(SwingConstants.RIGHT);
		
		//Etiqueta Valor DC
		jlblValorDC = new JLabel("Valor Bono");
		jlblValorDC.setHorizontalAlignment(SwingConstants.RIGHT);
		jlblValorDC.setVisible(false);
		posX+=1;
		
		//Etiqueta Entidad Bancaria
		jlblEntidadBancaria = new JLabel("Entidad");
		jlblEntidadBancaria.setHorizontalAlignment(SwingConstants.RIGHT);
		jlblEntidadBancaria.setVisible(false);
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BASELINE;
		jpPago.add(jlblEntidadBancaria, constraints);					
		
		// The received-cash label and the document value label overlap the bank label in one cell;
		// alistarMedioPago decides which one is visible.
		jpPago.add(jlblEfectivoRecibido, constraints);
		jpPago.add(jlblValorDC, constraints);
		
		//Etiqueta Efectivo Cambio
		jlblEfectivoCambio = new JLabel("Cambio");
		jlblEfectivoCambio.setHorizontalAlignment(SwingConstants.RIGHT);
		
		//Etiqueta Valor Redimido DC
		jlblValorRedimidoDC = new JLabel("Vlr.Redimido");
		jlblValorRedimidoDC.setHorizontalAlignment(SwingConstants.RIGHT);
		jlblValorRedimidoDC.setVisible(false);

		//Autorizar Documentos Caja
		jbAutorizarDocumentoCaja = new JButton();
		jbAutorizarDocumentoCaja.setText("Autorizar Bono");
		jbAutorizarDocumentoCaja.setFont(new Font("Courier", Font.BOLD,10));
		jbAutorizarDocumentoCaja.addActionListener(this);
		jbAutorizarDocumentoCaja.setEnabled(false);
		jbAutorizarDocumentoCaja.setFocusable(false);
		posX+=1;
		
		//Etiqueta tarjeta
		jlblTarjeta= new JLabel("No. Tarjeta");
		jlblTarjeta.setHorizontalAlignment(SwingConstants.RIGHT);
		jlblTarjeta.setVisible(false);
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BASELINE;
		jpPago.add(jlblTarjeta, constraints);				
		posX+=1;	    		

		// Change, redeemed value and the voucher authorisation button share the card number
		// label's constraints.
		jpPago.add(jlblEfectivoCambio, constraints);		
		jpPago.add(jlblValorRedimidoDC, constraints);
		jpPago.add(jbAutorizarDocumentoCaja, constraints);

		//Etiqueta Autorizacion
		jlblAutorizacion = new JLabel("Autorizaci\u00f3n");
		jlblAutorizacion.setHorizontalAlignment(SwingConstants.RIGHT);
		jlblAutorizacion.setVisible(false);
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BASELINE;
		jpPago.add(jlblAutorizacion, constraints);
		posX+=1;
	    
	    //Caja Combo Medio Pago
	    posY+=1;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BASELINE;
		// Choosing a method fires itemStateChanged, which calls alistarMedioPago to switch the
		// visible inputs.
		jcbMedioPago = new JComboBox();
		jcbMedioPago.addItemListener(this);
		jcbMedioPago.addKeyListener(new KeyListener() {	
			@Override
			public void keyTyped(KeyEvent e) { }
	        @Override
	        public void keyReleased(KeyEvent ke) {
	        	// From the payment fields, F10 liquidates and Escape cancels; Enter on the combo
	        	// moves to the amount.
	        	if (ke.getKeyCode() == KeyEvent.VK_F10) jbLiquidarFactura.doClick();
				if (ke.getKeyCode() == KeyEvent.VK_ESCAPE)	jbCancelar.doClick();
	        }
	        @Override
	        public void keyPressed(KeyEvent ke) {
	        	if (ke.getKeyCode() == KeyEvent.VK_ENTER) {                  
	        		jtfValorMedioPago.requestFocus();
	        	}
	        }	
		});
		posX=0;
		
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BASELINE;
		jpPago.add(jcbMedioPago, constraints);
		constraints.weightx = 0.0;

		//Cuadro de Texto Valor Medio Pago
		jtfValorMedioPago = new JTextField(8);
		jtfValorMedioPago.setFont(new Font("Arial", Font.BOLD, 18));
		jtfValorMedioPago.setForeground(new Color(35,151,56));
		jtfValorMedioPago.addActionListener(transferirFoco);
		jtfValorMedioPago.setHorizontalAlignment(SwingConstants.RIGHT);
		jtfValorMedioPago.addFocusListener(new FocusListener() {									
			@Override
			public void focusLost(FocusEvent e) {
			}
			@Override
			public void focusGained(FocusEvent e) {
				jtfValorMedioPago.selectAll();
			}
		});
		jtfValorMedioPago.addKeyListener(new KeyListener() {		
			@Override
			public void keyTyped(KeyEvent ke) {
				EntradaTeclado.validarDecimal(ke, jtfValorMedioPago.getText().replace(",", ""));
			}
	        @Override
	        public void keyReleased(KeyEvent ke) {
	        	if (ke.getKeyCode() == KeyEvent.VK_F10) jbLiquidarFactura.doClick();
				if (ke.getKeyCode() == KeyEvent.VK_ESCAPE)	jbCancelar.doClick();
	            //Dar formato a la cantidad
	            if (jtfValorMedioPago.getText().length()>0 && ke.getKeyCode() != KeyEvent.VK_ENTER)
	            {
	            	// Same thousands reformatting as the unit value field, except after Enter, so
	            	// the amount is not rewritten as focus moves on.
	            	double dblEnt = Double.parseDouble(jtfValorMedioPago.getText().replace(",", ""));
	            	jtfValorMedioPago.setText(UtilNumero.formatearNumero(dblEnt));
	            }
	        }
	        @Override
	        public void keyPressed(KeyEvent e) { }
		});

	    //Cuadro de Texto Numero Documento
	    jtfNumeroDC = new JTextField(8);
	    jtfNumeroDC.setFont(new Font("Arial", Font.BOLD, 16));
		jtfNumeroDC.addActionListener(transferirFoco);
		jtfNumeroDC.setHorizontalAlignment(SwingConstants.RIGHT);
		jtfNumeroDC.setVisible(false);
		jtfNumeroDC.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent ke) {}
			@Override
			public void keyReleased(KeyEvent ke) {
				if (ke.getKeyCode() == KeyEvent.VK_F10) jbLiquidarFactura.doClick();  
	            if (ke.getKeyCode() == KeyEvent.VK_ESCAPE)	jbCancelar.doClick();
			}
			@Override
			public void keyPressed(KeyEvent e) { }
		});
		jtfNumeroDC.addFocusListener(new FocusListener() {									
			@Override
			public void focusLost(FocusEvent e) { 
				// A typed number such as 'A-15' is resolved by buscarDocumentoCaja. The voucher
				// authorisation button is enabled once the lookup has run.
				if (jtfNumeroDC.getText().length() > 0) {
					buscarDocumentoCaja();
					jbAutorizarDocumentoCaja.setEnabled(true);
				}
			}
			@Override
			public void focusGained(FocusEvent e) { }
		});
	    
		posX+=1;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BASELINE;
		// The amount field and the document number field share this cell; only one is visible for
		// a given method.
		jpPago.add(jtfValorMedioPago, constraints);
	    
	    //Cuadro de Texto Documento
		jpPago.add(jtfNumeroDC, constraints);
	    
	    //Cuadro de Texto Valor Documento
	    jtfValorDC = new JTextField(8);
	    jtfValorDC.setFont(new Font("Arial", Font.BOLD, 18));
	    jtfValorDC.setBackground(new Color(255, 255, 255));
	    jtfValorDC.addActionListener(transferirFoco);
	    jtfValorDC.setHorizontalAlignment(SwingConstants.RIGHT);
	    jtfValorDC.setEditable(false);
	    jtfValorDC.setVisible(false);

	    //Cuadro de Texto Efectivo Recibido
	    jtfEfectivoRecibido = new JTextField(8);
	    jtfEfectivoRecibido.setFont(new Font("Arial", Font.BOLD, 20));
	    jtfEfectivoRecibido.setForeground(new Color(35, 151, 56));
		jtfEfectivoRecibido.addActionListener(transferirFoco);
		jtfEfectivoRecibido.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				if (jtfEfectivoRecibido.getText().length() > 0) {
					jtfEfectivoCambio.setText(UtilNumero.formatearNumero(calcularCambio()));
				}
			}
			@Override
			public void focusGained(FocusEvent e) {jtfEfectivoRecibido.selectAll();}
			// Change is received minus amount, with commas removed from both: 50,000 received
			// against 42,300 gives 7,700. A negative result shows a message, sends focus back to
			// the received field and returns 0.
			private double calcularCambio() {
				double dblCambio = Double.parseDouble(jtfEfectivoRecibido.getText().replace(",", ""))
						- Double.parseDouble(jtfValorMedioPago.getText().replace(",", ""));
				if (dblCambio < 0) {
					JOptionPane.showMessageDialog(null,"Efectivo menor al valor a pagar");
					jtfEfectivoRecibido.requestFocus();
					jtfEfectivoRecibido.selectAll();
					dblCambio = 0;
				}
				return dblCambio;
	        }
		});
		jtfEfectivoRecibido.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
				EntradaTeclado.validarDecimal(e, jtfEfectivoRecibido.getText());
			}
	        @Override
	        public void keyReleased(KeyEvent ke) {
				if (ke.getKeyCode() == KeyEvent.VK_ESCAPE)	jbCancelar.doClick();
	            //Dar formato a la cantidad
	            if (jtfEfectivoRecibido.getText().length()>0)
	            {
	            	double dblEnt = Double.parseDouble(jtfEfectivoRecibido.getText().replace(",", ""));
	            	jtfEfectivoRecibido.setText(UtilNumero.formatearNumero(dblEnt));
	            }
	        }
	        @Override
	        public void keyPressed(KeyEvent e) {}
		});
	    
	    //Caja Combo Entidad Bancaria
		jcbEntidadBancaria = new JComboBox();
		// Selecting a bank fires itemStateChanged, which stores the bank id and computes its
		// commission on the current amount.
		jcbEntidadBancaria.addItemListener(this);
		jcbEntidadBancaria.setVisible(false);
		jcbEntidadBancaria.addKeyListener(new KeyListener() {	
			@Override
			public void keyTyped(KeyEvent e) { }
	        @Override
	        public void keyReleased(KeyEvent ke) { }
	        @Override
	        public void keyPressed(KeyEvent ke) {
	        	if (ke.getKeyCode() == KeyEvent.VK_ENTER) jtfTarjeta.requestFocus();
	        }	
		});
		posX+=1;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BASELINE;
		jpPago.add(jcbEntidadBancaria, constraints);

		
	    //Cuadro de Texto Efectivo Recibido y Valor Documento
		jpPago.add(jtfEfectivoRecibido, constraints);
		jpPago.add(jtfValorDC, constraints);
		constraints.weightx = 0.0;
	    
	    //Cuadro de Texto Efectivo Cambio
	    jtfEfectivoCambio = new JTextField(8);
	    // Not focusable, so tabbing skips the computed change.
	    jtfEfectivoCambio.setFont(new Font("Arial", Font.BOLD, 22));
	    jtfEfectivoCambio.setForeground(Color.blue);
	    jtfEfectivoCambio.setFocusable(false);
	    
	    //Cuadro de texto Tarjeta
		jtfTarjeta = new JTextField(8);
		jtfTarjeta.setHorizontalAlignment(SwingConstants.RIGHT);
		jtfTarjeta.setVisible(true);
		jtfTarjeta.addActionListener(transferirFoco);
		jtfTarjeta.addKeyListener(new KeyListener() {		
			@Override
			public void keyTyped(KeyEvent e) {
				EntradaTeclado.validarNumero(e);						
			}
	        @Override
	        public void keyReleased(KeyEvent e) {
	        }
	        @Override
	        public void keyPressed(KeyEvent e) {
	        }
		});
		
		//Cuadro de Texto Valor Redimido
	    jtfValorRedimidoDC = new JTextField(8);
	    jtfValorRedimidoDC.setFont(new Font("Arial", Font.BOLD,18));
	    jtfValorRedimidoDC.setHorizontalAlignment(SwingConstants.RIGHT);
	    jtfValorRedimidoDC.setVisible(false);
	    jtfValorRedimidoDC.addActionListener(transferirFoco);
		jtfValorRedimidoDC.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
			}
			@Override
			public void focusGained(FocusEvent e) {jtfValorRedimidoDC.selectAll();}
		});
		jtfValorRedimidoDC.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
				EntradaTeclado.validarDecimal(e, jtfValorRedimidoDC.getText());
			}
	        @Override
	        public void keyReleased(KeyEvent ke) {
				if (ke.getKeyCode() == KeyEvent.VK_ESCAPE)	jbCancelar.doClick();
	            //Dar formato a la cantidad
	            if (jtfValorRedimidoDC.getText().length()>0)
	            {
	            	double dblEnt = Double.parseDouble(jtfValorRedimidoDC.getText().replace(",", ""));
	                jtfValorRedimidoDC.setText(UtilNumero.formatearNumero(dblEnt));
	            }			}
	        @Override
	        public void keyPressed(KeyEvent e) {
	        }
		});
	      		
		posX+=1;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BASELINE;
		// Card number, redeemed value and change share one cell; which one shows depends on the
		// method.
		jpPago.add(jtfTarjeta, constraints);
		jpPago.add(jtfValorRedimidoDC, constraints);
	    jpPago.add(jtfEfectivoCambio, constraints);

	    //Cuadro de Texto Autorizacion
		jtfAutorizacion = new JTextField(8);
		jtfAutorizacion.setHorizontalAlignment(SwingConstants.RIGHT);
		jtfAutorizacion.setVisible(false);
		jtfAutorizacion.addActionListener(transferirFoco);
		jtfAutorizacion.addKeyListener(new KeyListener() {		
			@Override
			public void keyTyped(KeyEvent e) {
				EntradaTeclado.validarNumero(e);						
			}
	        @Override
	        public void keyReleased(KeyEvent e) {
	        }
	        @Override
	        public void keyPressed(KeyEvent e) {
	        }
		});

		posX+=1;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BASELINE;
		jpPago.add(jtfAutorizacion, constraints);
	    
		//Boton Adicionar Medio Pago
	    posX+=1;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BASELINE;
		jbAdicionarMedioPago = new JButton();
		jbAdicionarMedioPago.setText("Adicionar F.P.");
		jbAdicionarMedioPago.addActionListener(this);
		jbAdicionarMedioPago.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
			}
		    @Override
		    public void keyReleased(KeyEvent ke) {
		    	if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
		    		jbAdicionarMedioPago.doClick();	
		    	}
		    }
		    @Override
		    public void keyPressed(KeyEvent ke) { }
		});
		posX+=1;
		constraints.gridx = posX;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BASELINE;
		jpPago.add(jbAdicionarMedioPago, constraints);

//*** Panel Autorizacion Documentos Caja ***//
		//Define el Panel
		jpAutorizacionDocumentoCaja = new JPanel(new GridBagLayout());
		// Voucher authorisation panel, hidden until jbAutorizarDocumentoCaja is clicked and the
		// dialog accepts the user.
		add(jpAutorizacionDocumentoCaja);
		jpAutorizacionDocumentoCaja.setVisible(false);
		jpAutorizacionDocumentoCaja.setBorder(BorderFactory.createLineBorder(Color.gray));
		jpAutorizacionDocumentoCaja.setToolTipText("Autoriza el pago con documentos de caja parcial o con documentos de SAPIENS");
		
		//FilaX
		jlblDetalleDocumentoCaja = new JLabel();
		jlblDetalleDocumentoCaja.setVisible(false);

	    //Altura
	    posY+=1;
	    posX=0;

		//Etiqueta detalle del documento de caja
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 5;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BASELINE;
		// The document detail label spans five columns of the payment panel, under the inputs, and
		// shows the found voucher or return.
		jpPago.add(jlblDetalleDocumentoCaja, constraints);
		constraints.weightx = 0.0;

		// Filled only now because selecting the default method can fire alistarMedioPago, which
		// touches labels and fields such as jlblDetalleDocumentoCaja that all exist by this point.
		llenarMedioPago();
		
		//FilaY
	    posX=0;
	    posY=0;
		
		//Espacio
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
		JLabel jlblEspacioADC01 = new JLabel("   ");
	    jpAutorizacionDocumentoCaja.add(jlblEspacioADC01, constraints);
	    constraints.weightx = 0.0;

		posX++;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
		JLabel jlblEspacioADC02 = new JLabel("   ");
	    jpAutorizacionDocumentoCaja.add(jlblEspacioADC02, constraints);
	    constraints.weightx = 0.0;

		posX++;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
		JLabel jlblEspacioADC03 = new JLabel("    ");
	    jpAutorizacionDocumentoCaja.add(jlblEspacioADC03, constraints);
	    constraints.weightx = 0.0;

		posX++;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
		JLabel jlblEspacioADC04 = new JLabel("    ");
	    jpAutorizacionDocumentoCaja.add(jlblEspacioADC04, constraints);
	    constraints.weightx = 0.0;

		posX++;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
		JLabel jlblEspacioADC05 = new JLabel("    ");
	    jpAutorizacionDocumentoCaja.add(jlblEspacioADC05, constraints);
	    constraints.weightx = 0.0;

		posX++;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
		JLabel jlblEspacioADC06 = new JLabel("  ");
	    jpAutorizacionDocumentoCaja.add(jlblEspacioADC06, constraints);
	    constraints.weightx = 0.0;

		posX++;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
		JLabel jlblEspacioADC07 = new JLabel("  ");
	    jpAutorizacionDocumentoCaja.add(jlblEspacioADC07, constraints);
	    constraints.weightx = 0.0;

		posX++;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
		JLabel jlblEspacioADC08 = new JLabel(" ");
	    jpAutorizacionDocumentoCaja.add(jlblEspacioADC08, constraints);
	    constraints.weightx = 0.0;

	    posY+=1;
		posX=0;
	    
		//Etiqueta observacion
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
		jlblJustificacionDocumentoCaja = new JLabel("Justificaci\u00f3n");
	    jpAutorizacionDocumentoCaja.add(jlblJustificacionDocumentoCaja, constraints);
	    constraints.weightx = 0.0;

		//Area de Texto
	    posX+=1;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 4;
		constraints.gridheight = 2;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		jtaJustificacionDocumentoCaja = new JTextArea(3, 30);
		jtaJustificacionDocumentoCaja.setBorder(BorderFactory.createLineBorder(Color.gray));
	    jpAutorizacionDocumentoCaja.add(jtaJustificacionDocumentoCaja, constraints);    
	    constraints.weightx = 0.0;
	    //Etiqueta de valor
	    posX+=4;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
		jlblValorAutDC = new JLabel("Valor: ");
	    jpAutorizacionDocumentoCaja.add(jlblValorAutDC, constraints);
	    constraints.weightx = 0.0;

	    //Valor del documento caja
	    posX+=1;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
	    jtfValorAutDC = new JTextField(8);
	    jtfValorAutDC.addKeyListener(new KeyListener() {	
			@Override
			public void keyTyped(KeyEvent ke) {
				EntradaTeclado.validarNumero(ke);} 
			@Override
			public void keyReleased(KeyEvent ke) {
	            if (jtfValorAutDC.getText().length()>0)
	            {
	        	double dblEnt = Double.parseDouble(jtfValorAutDC.getText().replace(",", ""));
	        	jtfValorAutDC.setText(UtilNumero.formatearNumero(dblEnt));
	            }
	        }
			@Override
			public void keyPressed(KeyEvent e) { }
		});
	    jpAutorizacionDocumentoCaja.add(jtfValorAutDC, constraints);
	    constraints.weightx = 0.0;

	    //Altura
	    posY+=1;
	    posX=5;

		//Boton Guardar Autorizacion
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
	    jbGuardarAutorizacionDC = new JButton("Guardar");
		jpAutorizacionDocumentoCaja.add(jbGuardarAutorizacionDC, constraints);
	    constraints.weightx = 0.0;

		//Boton Cancelar Autorizacion
	    posX+=1;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
	    jbCancelarAutorizacionDC = new JButton("Cancelar");
		jpAutorizacionDocumentoCaja.add(jbCancelarAutorizacionDC, constraints);
	    constraints.weightx = 0.0;

// Panel Medio Pago Factura
		
		//Define el Panel
		jpMedioPagoFactura = new JPanel(new FlowLayout());
		add(jpMedioPagoFactura);
		jpMedioPagoFactura.setVisible(false);
	
		//Reset Cursores
		posY = 0;
		
// Fila 00x

		//Construir la tabla principal
		construirJTMedioPagoFactura();
		// The payment table scrolls inside a 650 by 100 area that deshabilitarFactura enlarges to
		// 200.
		jspMedioPagoFactura = new JScrollPane(jtMedioPagoFactura);
		jspMedioPagoFactura.setPreferredSize(new Dimension(650, 100));

		constraints.gridx = 0;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 4;
		constraints.fill = GridBagConstraints.HORIZONTAL; //Lo toma todo horizontalmente
		constraints.weightx = 1.0;
		jpMedioPagoFactura.add(jspMedioPagoFactura);
		constraints.weightx = 0.0;
		
	    //*** Panel Botones ***//
		//Define el Panel
		jpLiquidaFactura = new JPanel(new GridBagLayout());
		// The liquidation buttons sit inside the payment table's panel, so they appear and
		// disappear with it.
		jpMedioPagoFactura.add(jpLiquidaFactura);
		jpLiquidaFactura.setVisible(false);
		jpArticulo.setVisible(true);
		
		//Reset Cursos
		posY = 0;		
		
// Fila 00x
		//Borrar Medio pago
		constraints.gridx = 0;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		jbBorrarFP = new JButton("BORRAR F.P.");
		jbBorrarFP.addActionListener(this);
		jbBorrarFP.setEnabled(false);
	    jpLiquidaFactura.add(jbBorrarFP, constraints);

// Fila 00x
		posY++;
		JLabel jlblEspacioMPF1 = new JLabel(" ");
		constraints.gridx = 0;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
	    jpLiquidaFactura.add(jlblEspacioMPF1, constraints);

// Fila 00x
		posY++;
		JLabel jlblEspacioMPF2 = new JLabel(" ");
		constraints.gridx = 0;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
	    jpLiquidaFactura.add(jlblEspacioMPF2, constraints);

		//Boton Liquidar Factura
		jbLiquidarFactura = new JButton();
		jbLiquidarFactura.setText("Liquidar Factura");
		jbLiquidarFactura.setFocusable(false);
		jbLiquidarFactura.addActionListener(this);
		constraints.gridx = 0;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.CENTER;
		jpLiquidaFactura.add(jbLiquidarFactura, constraints);

		//Boton Cancelar
		jbCancelar = new JButton();
		jbCancelar.setText("Cancelar");
		jbCancelar.addActionListener(this);
		constraints.gridx = 2;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.CENTER;
		jpLiquidaFactura.add(jbCancelar, constraints);
		
// Fila 00x
		posY++;
		// Shown only after an invoice is loaded by number or liquidated; Enter or Escape on it
		// starts a new invoice.
		jbLimpiarFactura = new JButton();
		jbLimpiarFactura.setText("Nueva Factura");
		jbLimpiarFactura.addActionListener(this);
		jbLimpiarFactura.setVisible(false);
		jbLimpiarFactura.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent ke) {
			}
		    @Override
		    public void keyReleased(KeyEvent ke) {
		    	if (ke.getKeyCode() == KeyEvent.VK_ESCAPE)	jbLimpiarFactura.doClick();
		    }
		    @Override
		    public void keyPressed(KeyEvent ke) {
		    	if (ke.getKeyCode() == KeyEvent.VK_ENTER) {	  
		    		jbLimpiarFactura.doClick();
		    	}
		    }
		});
		add(jbLimpiarFactura);
		
  //*** Panel Busqueda de Articulos por Nombre ***//
		//Define el Panel
		jpBusquedaArticulo = new JPanel();
		// Uses a null layout, so every component below is placed with absolute bounds.
		jpBusquedaArticulo.setLayout(null);
		add(jpBusquedaArticulo);
		
//Row 00x
		//Etiqueta Nombre
		jlblNombreArticuloBusqueda = new JLabel("Nombre");
		jlblNombreArticuloBusqueda.setBounds(10, 41, 91, 14);
		jpBusquedaArticulo.add(jlblNombreArticuloBusqueda);

		//Cuadro de Texto Nombre de Articulo 
		jtfNombreArticuloBusqueda = new JTextField();
		jtfNombreArticuloBusqueda.setBounds(111, 41, 208, 20);
		jtfNombreArticuloBusqueda.setColumns(20);
		jtfNombreArticuloBusqueda.addActionListener(transferirFoco);
		jtfNombreArticuloBusqueda.addFocusListener(new FocusListener()
		{
			public void focusLost(FocusEvent evento)
			{
				jtfNombreArticuloBusqueda.getText().length();
			}
			public void focusGained(FocusEvent evento) {  }
		});
 		jtfNombreArticuloBusqueda.addKeyListener(new KeyListener() {
 			@Override
 			public void keyTyped(KeyEvent evento) {}
 		    @Override
 		    public void keyReleased(KeyEvent ke) {
 				if (ke.getSource().equals(jtfNombreArticuloBusqueda)) {
 					if (ke.getKeyCode() == KeyEvent.VK_ESCAPE)	jbCancelarBusqueda.doClick();
 				}
 		    }
 		   
 		    @Override
 		    public void keyPressed(KeyEvent ke) {  
 				// Enter with at least seven characters starts the search on a new thread so that
 				// loading blocks does not block key handling. Fewer characters clear the results
 				// and set blContinuarBusqueda to false, which stops a running search at its next
 				// loop check.
 				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
 					if (jtfNombreArticuloBusqueda.getText().length() >= 7) {
 						Runnable rnnBuscarArticulo = new Runnable() {	
 							public void run() { //Se ejecuta al iniciar el hilo
 					           try { 
 					        	  // Setting blIngresoTecla tells a search already running in
 					        	  // another thread to stop after its current block.
 					        	  blIngresoTecla = true;
 					              buscarArticuloNombre();
 					           }
 					           catch (Exception e) {
 					        	  logCaja.escribirLog("logCaja", "Error en hilo de busqueda", e);
 					              e.printStackTrace();
 					           }
 					        }
 				        };
 						
 						Thread thBusquedaArticulo = new Thread(rnnBuscarArticulo);
 						thBusquedaArticulo.start();
 					}
 					else{
 						dlmArticulos.removeAllElements();
 						htArticulos.clear();
 						blContinuarBusqueda = false;
 					}
 				}
 			}
 		});
		jpBusquedaArticulo.add(jtfNombreArticuloBusqueda);
		
		//Registros Articulos
		htArticulos = new Hashtable();
		// The model holds the article names and htArticulos the matching codes under the same
		// index.
		dlmArticulos = new DefaultListModel<>();
		jlArticulos = new JList<>(dlmArticulos);
		jlArticulos.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jlArticulos.setVisibleRowCount(10);
		// valueChanged picks an article as soon as a mouse selection is adjusting.
		jlArticulos.addListSelectionListener(this);
		jlArticulos.addKeyListener(new KeyListener(){
 			@Override
 			public void keyTyped(KeyEvent e) {}
 		    @Override
 		    public void keyReleased(KeyEvent ke) {
 				if (ke.getKeyCode() == KeyEvent.VK_ESCAPE)	jbCancelarBusqueda.doClick();
 			}
 		    @Override
 		    public void keyPressed(KeyEvent ke) {  
 				if (ke.getSource().equals(jlArticulos)) {
 					if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
 						// Enter on the list loads the highlighted article into the item row.
 						seleccionarArticulo();
 					}
 					else System.out.println("lpq - keyCode: " +ke.getKeyCode());
 				}
 			}
 			
  		});
		jpBusquedaArticulo.add(jlArticulos);
		
		//Listado Scroll Articulos
		jspArticulos = new JScrollPane(jlArticulos);
		jspArticulos.setBounds(111, 66, 580, 280);
		jspArticulos.getVerticalScrollBar().setPreferredSize(new Dimension(42,48));
		jspArticulos.getHorizontalScrollBar().setPreferredSize(new Dimension(22,48));
		jpBusquedaArticulo.add(jspArticulos);
		
		//Boton Cancelar Busqueda
		jbCancelarBusqueda = new JButton();
		jbCancelarBusqueda.setBounds(150, 360, 180, 30);
		jbCancelarBusqueda.setText("Cancelar B\u00fasqueda");
		jbCancelarBusqueda.addActionListener(this);
		jbCancelarBusqueda.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent ke) {}
		    @Override
		    public void keyReleased(KeyEvent ke) {
		    	if (ke.getKeyCode() == KeyEvent.VK_ESCAPE)	jbCancelarBusqueda.doClick();
		    }
		    @Override
		    public void keyPressed(KeyEvent e) {
		    }
 		});
		jpBusquedaArticulo.add(jbCancelarBusqueda);
				
	//*** Panel Mensaje Usuario ***//
		//Define el Panel
		jdConfirmarUsuario = new JDialog(principal, true);
		// Modal dialog: setVisible(true) blocks the calling handler until verificarAutorizador or
		// Cancel hides it, so the code after each setVisible(true) reads blAutorizacion as the
		// dialog left it.
		jdConfirmarUsuario.setTitle("Confirmaci\u00f3n");
		jdConfirmarUsuario.setLayout(null);
		jdConfirmarUsuario.setBounds(100, 100, 600, 400);

		//Etiqueta Usuario
		jlblIdUsuarioAutorizado = new JLabel("Usuario:");
		jlblIdUsuarioAutorizado.setBounds(30, 10, 150, 20);
		jdConfirmarUsuario.getContentPane().add(jlblIdUsuarioAutorizado);
		
		//Cuadro de Texto Usuario
		jtfIdUsuarioAutorizado = new JTextField(30);
		jtfIdUsuarioAutorizado.setBounds(170, 10, 180, 20);
		jtfIdUsuarioAutorizado.addActionListener(transferirFoco);
		jdConfirmarUsuario.add(jtfIdUsuarioAutorizado);

		//Etiqueta Password
		jlblPassword = new JLabel("Clave");
		jlblPassword.setBounds(30, 30, 150, 20);
		jdConfirmarUsuario.add(jlblPassword);
		
		//Cuadro de Texto Clave
		jpfPassword = new JPasswordField(30);
		jpfPassword.setBounds(170, 30, 180, 20);
		jpfPassword.addActionListener(transferirFoco);
		jdConfirmarUsuario.add(jpfPassword);

		//Boton Aceptar Password
		jbAceptarAutenticarUsuario = new JButton("Aceptar");
		jbAceptarAutenticarUsuario.addActionListener(this);
		jbAceptarAutenticarUsuario.setBounds(60, 80, 120, 20);
		jbAceptarAutenticarUsuario.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) { }
	        @Override
	        public void keyReleased(KeyEvent ke) {
	            if (ke.getKeyCode()==KeyEvent.VK_ENTER) jbAceptarAutenticarUsuario.doClick();
	        }
	        @Override
	        public void keyPressed(KeyEvent ke) { }
		});
		jdConfirmarUsuario.add(jbAceptarAutenticarUsuario);
		
		//Boton Cancelar Password
		jbCancelarAutenticarUsuario = new JButton("Cancelar");
		jbCancelarAutenticarUsuario.addActionListener(this);
		jbCancelarAutenticarUsuario.setBounds(220, 80, 120, 20);
		jbCancelarAutenticarUsuario.addKeyListener(new KeyListener()  {
			@Override
			public void keyTyped(KeyEvent ke) { }
	        @Override
	        public void keyReleased(KeyEvent ke) { }
	        @Override
	        public void keyPressed(KeyEvent ke) {
	        	if (ke.getKeyCode()==KeyEvent.VK_ENTER) {
	            	jbCancelarAutenticarUsuario.doClick();
	            }
	        }
		});
		jdConfirmarUsuario.add(jbCancelarAutenticarUsuario);
	
		//Panel Principal para impresion
		jdVentanaImpresion = new JDialog(principal, true);
		// Also modal, so imprimirFactura waits until the preview is closed before liquidarFactura
		// continues with the paper cut.
		jdVentanaImpresion.setTitle("Impresi\u00f3n");
		jdVentanaImpresion.setLayout(new BorderLayout());
        jdVentanaImpresion.setBounds(20,20,400,600);

		//Area de Texto
		jtaTextoImpresion = new JTextArea();
		jtaTextoImpresion .setAutoscrolls(true);
		jtaTextoImpresion .setFont(new Font("Courier New", Font.PLAIN, 11));

		//Area con scroll
		jspTextoImpresion = new JScrollPane();
		jspTextoImpresion.setViewportView(jtaTextoImpresion);
		jdVentanaImpresion.add(jspTextoImpresion);
				
		//Cierra la aplicacion al cerrar la ventana principal
		principal.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}


    /**
     * Refreshes strFechaSistema and strHoraSistema and returns false when the previous invoice's
     * 'date hour' string sorts after the current one. With no previous invoice it returns true.
     * The comparison is on text, which follows time order only while both parts have fixed-width,
     * zero-padded fields: '10:05:00' sorts after '09:59:00' because '1' is greater than '0'.
     */
    private boolean verificarFecha() {
        strFechaSistema = FuncionesFecha.fechaSistema("yyyy-MM-dd");
        strHoraSistema = FuncionesFecha.horaSistema();
        System.err.println("lpq - \n\n Fecha Sistema: " + strFechaSistema + " " + strHoraSistema + "\n" + "Fecha Factura anterior: " + strFechaFacturaAnterior + " " + strHoraFacturaAnterior + "\n");
        if (strFechaFacturaAnterior == null) return true;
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
    
    /**
     * Splits the typed number on '-': 'A-15' gives the store prefix 'A' and number 15, and a
     * missing part or a non-numeric number shows 'Número incorrecto'. The prefix finds the store.
     * A voucher (method 4) must be an active ReciboCaja with a positive balance, and a return
     * (method 6) a 'liquidado' DevolucionVenta with a positive balance. The balance goes to
     * jtfValorDC and the details to the label. Every failure clears jtfValorDC and refocuses the
     * number field.
     */
    protected void buscarDocumentoCaja() {
		String[] strNumeroDC = jtfNumeroDC.getText().split("-");
		String strPrefijo = "";
		int intNumeroDC = 0;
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
		JSONObject joResultado = almacen.consultarAlmacenXPrefijo();
		if (!(boolean) joResultado.get("resultado")) {
			JOptionPane.showMessageDialog(null, "Almacén no encontrado");			
			jtfValorDC.setText("");
			jtfNumeroDC.requestFocus();
			return;
		} 
		// The method comment calls 4 a voucher: its pending balance, not the typed amount, becomes
		// the payment value later.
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
			jtfValorDC.setText("");
			jtfNumeroDC.requestFocus();
		}
		// Aqui vamos a revisar que sea devolucion consultar el documento y desplegar los datos en el label
		if (idMedioPago == 6) { // Devolucion venta
			// Returns use the same flow as vouchers, with 'liquidado' as the accepted state and
			// the return's own value shown in the label.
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

	/**
	 * Looks up invoices whose id_caja is this till and whose estado is 'proceso'. Each entry reads
	 * 'number - cashier user id', with the cashier looked up per row, and the listener splits on '
	 * - ' to recover the number. The 'Seleccione factura' prompt at index 0 is ignored by the
	 * listener. Each row replaces the shared cajero field with that invoice's cashier.
	 */
	private void buscarFacturasProceso() {
		JSONObject joCondicion = new JSONObject();
		JSONObject joResultado = new JSONObject();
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
		joCondicion = new JSONObject();
		joCondicion.put("campo", "estado");
		joCondicion.put("valor", "proceso");
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		jcbFacturaPendiente.removeAllItems();
		joResultado = factura.buscarFacturaCondicion(jaCondiciones);
		if ((boolean) joResultado.get("resultado")) {
			jcbFacturaPendiente.addItem("Seleccione factura");
			jaResultado = (JSONArray) joResultado.get("jaResultado");
			iteratorFac = jaResultado.iterator();
			while (iteratorFac.hasNext()) {
				joFac = iteratorFac.next();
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
	 * Asks Factura for this till's next number. When that reports no result, it takes the active
	 * authorised numbering's current number plus one; a current number of 999 gives 1000.
	 */
	private long consultarNumeroFacturaSiguiente() {
		long lngNumeroFactura = 0;

		factura = new Factura();
		factura.setIdCaja(idCaja);
		JSONObject joNumeroFactura = factura.calcularNumeroSiguienteFactura();
		if ((boolean) joNumeroFactura.get("resultado")) {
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
	        int intCantidadRegistros = 2000;
	        blContinuarBusqueda = true;
	        dlmArticulos.removeAllElements();
	        htArticulos.clear();
	        articulo = new Articulo();
	        // Spaces become '%', the text is upper-cased and wrapped in '%'. 'leche ent' becomes
	        // '%LECHE%ENT%', matched against the long names of active articles.
	        String nombreArticulo = jtfNombreArticuloBusqueda.getText().replace(" ", "%");
	        if (nombreArticulo.length() > 0) {
	            articulo.setNombreLargo("%" + nombreArticulo.toUpperCase() + "%");
	        }
	        articulo.setEstado("activo");
	        int i = 0;
	        // Se carga por bloques; se detiene si el usuario vuelve a teclear
	        while (blContinuarBusqueda) {
	            System.out.println("lpq - buscar articulo en rango: " + intRegistroInicio);
	            // Blocks of 2000 are read from offset 0. After the first block, a new Enter
	            // (blIngresoTecla) ends this search so the newer one takes over.
	            if (intRegistroInicio > 0 && blIngresoTecla) {
	                blContinuarBusqueda = false;
	                break;
	            }
	            // A query that reports no result ends the loop, which is how the last block ends
	            // the search.
	            joArt = articulo.listarJOArticuloSap(intRegistroInicio, intCantidadRegistros);
	            if (!(boolean) joArt.get("resultado")) {
	                break;
	            }
	            jaArt = (JSONArray) joArt.get("jaResultado");
	            joIterator = jaArt.iterator();
	            while (joIterator.hasNext()) {
	                joFila = joIterator.next();
	                dlmArticulos.addElement(joFila.get("nombreLargo"));
	                // The running index i is shared by the model and htArticulos across blocks, so
	                // list position 2005 maps to the sixth article of the second block.
	                htArticulos.put(i, (String) joFila.get("codigo"));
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
	 
	 /**
	  * Same filter as buscarArticuloNombre but with a single listarJOArticuloSap(0, 0) call;
	  * afterwards it selects the first row and scrolls to the top.
	  */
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
	            jlArticulos.setSelectedIndex(0);
	            jspArticulos.getVerticalScrollBar().setValue(jspArticulos.getVerticalScrollBar().getMinimum());
	        }
	    }

	 private void seleccionarArticulo() {
	        // Turns the selected index into a code through htArticulos and loads it with
	        // buscarArticulo; the 0 id means lookup by code. With no selection the code stays
	        // empty and nothing is loaded, but the search panel still closes and the invoice
	        // panels return with focus on quantity.
	        System.out.println("lpq - jlArticulos: index: " + jlArticulos.getSelectedIndex());
	        int idArticulo = 0;
	        String strCodigoArticulo = "";
	        if (jlArticulos.getSelectedIndex() >= 0) {
	            System.out.println("index mayor igual a 0" + jlArticulos.getSelectedIndex());
	            strCodigoArticulo = htArticulos.get(jlArticulos.getSelectedIndex());
	            System.out.println("lpq - codigoArticulo en gui: " + strCodigoArticulo);
	            blArticuloSeleccionado = false;
	            jtfNombreArticuloBusqueda.requestFocus();
	        } else {
	            System.out.println("index menor a 0");
	        }
	        System.out.println("lpq - codigoArticulo: " + strCodigoArticulo);
	        if (strCodigoArticulo.length() > 0) {
	            buscarArticulo(strCodigoArticulo, idArticulo);
	        }
	        jpBusquedaArticulo.setVisible(false);
	        jpEncabezado.setVisible(true);
	        jpArticulo.setVisible(true);
	        jpItem.setVisible(true);
	        jpPie.setVisible(true);
	        jtfCantidad.requestFocus();
	    }
    
    /**
     * Each shortcut calls a button's doClick, so it runs the same actionPerformed branch as a
     * mouse click; F5 only moves focus.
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
     * Loads an invoice of this till by the typed number, disables editing, and shows its cashier,
     * customer, date, seller, items and payments. An invoice still in 'proceso' and dated today
     * can be resumed: with stored payments it reopens in payment mode, without them in item entry.
     * Any other invoice stays read-only with 'Nueva Factura' focused.
     */
    protected void consultarFactura() {
    	System.err.println("lpq - entra a consultar: " + intEntraConsulta);
    	intEntraConsulta++;
        JSONObject joFact = new JSONObject();
        JSONObject joResultado = new JSONObject();
        // The typed number becomes numeroFactura before the lookup, whether or not an invoice is
        // found.
        numeroFactura = Long.parseLong(jtfNumeroFactura.getText());
        if (numeroFactura > 0) {
            factura = new Factura();
            factura.setIdCaja(idCaja);
            factura.setNumero(numeroFactura);
            joResultado = factura.consultarFactura();
            if ((boolean) joResultado.get("resultado")) {
            	// Disabled first; the 'proceso' branch below turns editing back on through
            	// habilitarFactura or habilitarPagoFactura.
            	deshabilitarFactura();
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
                // Set here because the payment split in adicionarMedioPagoFactura divides by
                // valorTotalFactura.
                valorTotalFactura = factura.getValorFactura();                
                jcbIdTipoDocumento.setSelectedItem(factura.getIdTipoDocumento());
                jtfDocumento.setText(String.valueOf(factura.getDocumento()));
                tercero.setIdTipoDocumento(factura.getIdTipoDocumento());
                tercero.setDocumento(factura.getDocumento());
                tercero.consultarTercero();
                jtfNombreCliente.setText(tercero.getNombre());
                jlblFechaFactura.setText(FuncionesFecha.formatearFecha(factura.getFecha(),
                        "yyyy-MM-dd", "dd/MM/yyyy"));
                // A seller stored on the invoice means a single seller, so
                // consultarMultipleVendedor is set to false and the item rows are loaded without
                // seller codes. Otherwise each row gets its own seller code.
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
                	consultarMultipleVendedor = true;
                    System.out.println("lpq - sencillo");
                }
                // Also refreshes the payment table, whose row count decides the branch below.
                consultarItemsFactura();
                jpArticulo.setVisible(false);
                jbLimpiarFactura.requestFocusInWindow();
                if (factura.getEstado().equals("proceso")) {
                    // Warns, without blocking, when the pending invoice was started by another
                    // cashier.
                    if (factura.getIdCajero() != idCajero) {
                        JOptionPane.showMessageDialog(null, "Esta consultando una factura que está elaborando otro usuario");
                    }
                    System.err.println("lpq - En proceso");
                    accionFactura = "editar";
                    accionItemFactura = "grabar";
                    // Only an invoice whose stored date equals today's strFechaSistema text can be
                    // resumed; older pending invoices show a message and stay locked.
                    if (factura.getFecha().equals(strFechaSistema)) {
                        accionFactura = "editar";
                        accionItemFactura = "grabar";
                        // dtmMedioPagoFactura was filled by consultarItemsFactura just above, so
                        // any row means payments already exist.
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


    /**
     * Rebuilds the item table from the stored items of factura. Each row holds an optional seller
     * code, then code, name, presentation, quantity, unit value with four decimals, discount and
     * total. The footer totals come from the invoice row, not from summing the items. If listing
     * fails, the table stays empty and nothing else changes.
     */
    private void consultarItemsFactura()
    {
        new JSONObject();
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
                        // The code resolving through CodigoArticulo means a local article, named
                        // from Articulo; otherwise the stored idArticulo is read as an
                        // ArticuloSap.
                        codigoArtAlt = (String) joIF.get("codigoArticulo");
                        codigoArticulo = new CodigoArticulo();
                        codigoArticulo.setCodigo(codigoArtAlt);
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
                        if(consultarMultipleVendedor){
                            vctItemFactura.add(codigoVendedor);

                            System.out.println("dev - inserta codigo vendedor: "+codigoVendedor);
                        } else {
                            System.err.println("dev - No inserta codigo vendedor: "+codigoVendedor);
                        }
                        vctItemFactura.add(codigoArtAlt);
                        vctItemFactura.add(strNombreArticulo);

                        vctItemFactura.add(presentacion.getNombre());
                        // When UtilNumero.esEntero accepts the quantity it is formatted with the
                        // default call; otherwise a one-decimal format is used.
                        if(UtilNumero.esEntero((double) joIF.get("cantidadPresentacion")))
                                vctItemFactura.add(UtilNumero.formatearNumero((double)joIF.get("cantidadPresentacion")));
                        else
                                vctItemFactura.add(UtilNumero.formatearNumero((double)joIF.get("cantidadPresentacion"),1));
                        vctItemFactura.add(UtilNumero.formatearNumero(UtilNumero.redondearDecimal((double)joIF.get("valorPresentacion"),4),4));
                        vctItemFactura.add(UtilNumero.formatearNumero((double)joIF.get("valorDescuento")));
                        vctItemFactura.add(UtilNumero.formatearNumero((double)joIF.get("valorItem")));
                        dtmItemFactura.addRow(vctItemFactura);
            }
            // Subtotal is total minus VAT plus discount: total 119,000 with 19,000 VAT and a 5,000
            // discount shows 105,000.
            jtfValorParcialFactura.setText(UtilNumero.formatearNumero(factura.getValorFactura()- factura.getValorIva() + factura.getValorDescuento()));
            jtfValorIvaFactura.setText(UtilNumero.formatearNumero(factura.getValorIva()));
            jtfValorDescuentoFactura.setText(UtilNumero.formatearNumero(factura.getValorDescuento()));
            jtfValorTotalFactura.setText(UtilNumero.formatearNumero(factura.getValorFactura()));

            // Payments are shown with the items, and agregarFilaMedioPagoFactura recomputes
            // valorPagoParcial from them.
            jpMedioPagoFactura.setVisible(true);
            agregarFilaMedioPagoFactura();
        }
    }

    /**
     * Fills the method combo in the order returned, then selects the method named by the
     * 'medioPagoEfectivo' parameter as the default and remembers its index for limpiarFactura.
     * verificarControlresEntidadBancaria then sets the bank, card and cash controls for that
     * method.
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
        // Both the default and the current method start from this parameter; parseInt throws when
        // it is not a number.
        idMedioPagoEfectivo = idMedioPago = Integer.parseInt(parametro.getValor());
        medioPago = new MedioPago();
        medioPago.setId(idMedioPago);
        medioPago.consultarMedioPago();
        jcbMedioPago.setSelectedItem(medioPago.getNombre());
        indexDefectoMedioPago = jcbMedioPago.getSelectedIndex();
        verificarControlresEntidadBancaria(idMedioPago);
    }

    /**
     * Reloads the bank combo for a method. If the method has banks, the bank, card label and card
     * field show, received cash and change hide, and the combo lists the bank names. If it has
     * none, cash received and change show and every bank and card control hides. Exceptions are
     * printed and leave the controls as far as they got.
     */
    private void verificarControlresEntidadBancaria(int idMedioPago)
    {
        System.out.println("dev - idMedioPago: "+idMedioPago);
        jcbEntidadBancaria.removeAllItems();
        entidadBancaria = new EntidadBancaria();
        entidadBancaria.setIdMedioPago(idMedioPago);
        try {
            jaEB = entidadBancaria.armarJsonArrayEBXIdMedioPago();
            System.out.println("dev - jaEB panel factura: "+jaEB);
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

    private void construirJTItemFactura()
    {
        // intColumna starts at 2 (after code and name) and moves one right when a seller column
        // leads, so the five right-aligned renderers always land on presentation, quantity, unit
        // value, discount and total.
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
        dtmItemFactura = new DefaultTableModel(new Vector(), vctTituloIF)
        {
            public boolean isCellEditable(int fila, int col)
            {
                return false;
            }
        };
        jtItemFactura = new JTable(dtmItemFactura);
        jtItemFactura.getTableHeader().setReorderingAllowed(false);
        // Multiple selection lets modificarItemFactura change several rows at once; cells are
        // never editable, so changes go through the database.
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

        TableColumn columnaCodigo = jtItemFactura.getColumn("Código");
        columnaCodigo.setPreferredWidth(110);

        TableColumn columnaArticulo = jtItemFactura.getColumn("Artículo");
        columnaArticulo.setPreferredWidth(250);

        TableColumn columnaPrecio = jtItemFactura.getColumn("Vlr. Unit.");
        columnaPrecio.setPreferredWidth(120);
    }

    private void mostrarControlesDescuento()
    {
        // Hides the item row while the discount entry is visible, so items cannot be added during
        // a price change.
        jpArticulo.setVisible(false);
        jlblCodigoArticuloDescuento.setVisible(true);
        jlblNombreArticuloDescuento.setVisible(true);
        jlblDescripcionDescuento.setVisible(true);
        jtfDescuentoAutorizado.setVisible(true);
        jbGuardarDescuento.setVisible(true);
    }

    private void ocultarControlesDescuento()
    {
        // Brings the item row back and clears the authorised value so it does not carry over to
        // the next change.
        jpArticulo.setVisible(true);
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
        // Row index is zero-based and item numbers one-based: row 0 is item 1. While
        // blAutorizacion is true, the stored item is loaded, its code and long name are shown from
        // Articulo or ArticuloSap, and the entry is labelled as a percentage or a corrected value
        // according to blDescuento.
        int intFila = jtItemFactura.getSelectedRow();
        intItemFactura = intFila + 1;
        System.out.println("dev - me: "+me.getY()+" posy: "+intItemFactura);
        if(intItemFactura >= 0 && blAutorizacion){
            itemFactura = new ItemFactura();
            itemFactura.setIdCaja(idCaja);
            itemFactura.setNumero(numeroFactura);
            itemFactura.setItem(intItemFactura);
            itemFactura.consultarItemFactura();
            codigoArticulo = new CodigoArticulo();
            codigoArticulo.setCodigo(itemFactura.getCodigoArticulo());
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
    private void construirJTIva()
    {
        System.out.println("dev - llega a construirJTIva");
        // Four right-aligned columns: rate, base, VAT and total; agregarFilaIva fills dtmIva in
        // that order.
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

    private void construirJTMedioPagoFactura()
    {
        System.out.println("dev - llega a construir medio pago factura");
        vctTituloMedioPagoFactura.add("Medio Pago");
        vctTituloMedioPagoFactura.add("Descripcion MP");
        vctTituloMedioPagoFactura.add("Vlr. Base");
        vctTituloMedioPagoFactura.add("Vlr. Iva");
        vctTituloMedioPagoFactura.add("Vlr. Total");

        // Read-only, single-selection table whose five columns match the vectors
        // agregarFilaMedioPagoFactura builds; columns 2 to 4 are right-aligned amounts.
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
    public void agregarFilaIva()
    {
        JSONArray jaBI = new JSONArray();
        // Clears and refills the VAT table from the invoice's VAT bases. The base is item total
        // minus VAT, so 119,000 with 19,000 VAT shows a 100,000 base. With numeroFactura 0 the
        // table is left empty.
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
                double valorBase = valorItem - valorIva;
                vctBI.add(UtilNumero.formatearNumero(iva));
                vctBI.add(UtilNumero.formatearNumero(valorBase));
                vctBI.add(UtilNumero.formatearNumero(valorIva));
                vctBI.add(UtilNumero.formatearNumero(valorItem));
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

    private void llenarComoboTipoDocumento()
    {
        tipoDocumento = new TipoDocumento();
        jaTD = tipoDocumento.armarJsonArrayTipoDocumento();
        System.out.println("dev - jaTD: "+jaTD.toString());
        Iterator<JSONObject> joIterator = jaTD.iterator();
        while(joIterator.hasNext())
        {
            JSONObject joTD = joIterator.next();
            // The visible item is the type's 'id', which itemStateChanged stores directly in
            // idTipoDocumento.
            jcbIdTipoDocumento.addItem((String) joTD.get("id"));
        }
    }

    // DEFINICION DE LOS COMPONENTES DEL FORMULARIO


    // Fin definicion componentes

    
    // DEFINICION VARIABLES GLOBALES





    

    protected boolean calcularValorItem() {
        // Needs both quantity and unit value text; commas are removed from the unit value only. A
        // quantity above 1E9 is refused. A positive unit value gives valorItem = unit value ×
        // quantity, so 2,500 × 3 = 7,500 is shown formatted; zero or a negative unit value returns
        // false without a message. A parse error resets cantidad to 0, shows 'Cantidad incorrecta'
        // and focuses quantity.
        if (jtfCantidad.getText().length() > 0
                && jtfValorUnitario.getText().length() > 0) {
            try {
                valorUnitario = Double.parseDouble(jtfValorUnitario.getText().replace(",", ""));
                cantidad = Double.parseDouble(jtfCantidad.getText());
                if (cantidad > 1E09) {
                    JOptionPane.showMessageDialog(null, "Cantidad incorrecta");
                    jtfCantidad.requestFocus();
                    return false;
                }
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

    public void buscarArticulo(String codigo, int idArticulo) {
        // Resolves an article by code when codigo is not empty, otherwise by id. The local
        // catalogue (Articulo, CodigoArticulo) is tried first, then the Sap catalogue
        // (ArticuloSap, CodigoArticuloSap). It then builds presentation and price pairs and prices
        // the first one: VAT added when not included, a percentage promotion taken off, INC added
        // for the INC article. The combo lists all presentations and quantity defaults to 1.
        articulo = new Articulo();
        boolean buscaSap = false;
        if (codigo.length() > 0) {
            System.out.println("lpq - va por codigo");
            codigoArticulo = new CodigoArticulo();
            codigoArticulo.setCodigo(codigo);
            // A code not found locally gives 0 or less and falls through to the Sap lookup. If the
            // Sap lookup also fails, 'Artículo no encontrado' is shown and the code is selected
            // for retyping.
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
            codigoArtAlt = codigo;
            jtfCodigoArticulo.setText(codigo);
        } else {
            // By id, a local Articulo is tried first; if its query reports no result, the same id
            // is tried as an ArticuloSap.
            if (idArticulo > 0) {
                System.out.println("lpq - va por idArticulo");
                articulo.setId(idArticulo);
                JSONObject joResultado = articulo.consultarArticulo();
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
        JSONArray jaPPA = new JSONArray();
        JSONObject joPA = new JSONObject();

        // buscaSap selects the Sap price sources for the rest of the method.
        if (buscaSap) {
            // buscaSap
            ppaArticuloSap = new PrecioPresentacionArticuloSap();
            categoria.setId(articuloSap.getIdCategoria());
            jtfNombreArticulo.setText(articuloSap.getNombre());
       
            // With per-presentation pricing, every presentation of a Sap article comes with its
            // own price; otherwise the Sap price list for quantity 1 is used together with a Sap
            // promotion lookup.
            if (precioPresentacion) {
                jaPPA = ppaArticuloSap.armarJsonArrayPPAXIdArticulo(this.idArticulo, articuloSap.getIdPresentacion());
            } else {
                // Se busca el precio del articulo en sapiens
                listaPrecioArticuloSap = new ListaPrecioArticuloSap();
                listaPrecioArticuloSap.setIdArticulo(articuloSap.getId());
                listaPrecioArticuloSap.setCantidad(1.0);
                JSONObject joResultadoLPA = listaPrecioArticuloSap.buscarPrecioListaPrecioArticulo();
                // Without a Sap price nothing is priced: the method stops with focus on quantity.
                if (!(Boolean) joResultadoLPA.get("resultado")) {
                    JOptionPane.showMessageDialog(null, "Artículo sin precio");
                    jtfCantidad.requestFocus();
                    return;
                }

                // Busca si el articulo hace parte de una promocion
                JSONObject joResultadoPrm = buscarPromocionSap(articuloSap.getId());
                if ((Boolean) joResultadoPrm.get("resultado")) {
                    // A promotion supplies a quantity and a percentage, and the percentage becomes
                    // porcentajeDescuentoItem. With no promotion both are zeroed so the previous
                    // article's promotion does not carry over.
                    cantidadPromocion = (Double) joResultadoPrm.get("cantidad");
                    porcentajeDescuentoItem = (Double) joResultadoPrm.get("porcentaje");
                } else {
                    cantidadPromocion = 0;
                    porcentajeDescuentoItem = 0.0D;
                }

                // The single pair stores strings, like the per-presentation arrays, because the
                // loop below parses every field with Integer.parseInt and Double.parseDouble.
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
                // The till's store picks its active price list, and the price is searched for
                // quantity 1. If it is not found there and that list is not list 1 (the general
                // list, per the comments below), the search is repeated in list 1 before the
                // method gives up with 'Artículo sin precio'.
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
                // In both failure paths focus goes to quantity and the method returns before any
                // price or presentation is set.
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
        // The category is read after either branch has set its id.
        categoria.consultarCategoria();

        baseIva = new BaseIva();
        baseIva.setId(idBaseIva);
        baseIva.consultarBaseIva();

	// The VAT rate of the article's base drives both the price below and the VAT sent with the
	// item.
	porcentajeIva = baseIva.getBase();

        System.out.println("lpq - ...idArticulo: " + this.idArticulo + " baseIva: " + porcentajeIva + " idBaseIva" + idBaseIva);

        // The listener is removed while the combo is rebuilt so that addItem does not run
        // itemStateChanged and overwrite the price being computed; it is added back after the
        // loop.
        jcbPresentacion.removeAllItems();
        jcbPresentacion.removeItemListener(this);

        System.out.println("lpq - jaPPA...: " + jaPPA.toString());

        // The field jaPPA is refilled with the same objects plus 'nombrePresentacion', which
        // itemStateChanged matches against the combo text.
        this.jaPPA.clear();
        Iterator<JSONObject> joIterator = jaPPA.iterator();
        valorUnitario = 0;
        int i = 0;
        while (joIterator.hasNext()) {
            JSONObject joPPA = joIterator.next();

            // Cuando el iva esta incluido en el precio, no se hace calculo
            // Cuando no esta incluido, se suma el iva al precio
            if (i == 0) {
                // Only the first pair sets the price. With VAT excluded, 10,000 at 19% adds 1,900,
                // giving 11,900.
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
                    // A 10% promotion with no quantity threshold takes 1,190 off 11,900, leaving
                    // 10,710. Promotions with cantidadPromocion above 0 are not applied here;
                    // guardarItem sends them with the item.
                    valorDescuentoItem = (valorUnitario * porcentajeDescuentoItem) / 100;
                    valorUnitario = valorUnitario - valorDescuentoItem;
                }

                // Se suma el INC si es el articulo configurado para INC
                if (this.idArticulo == idArticuloINC) {
                    // The INC article also carries the fixed per-unit valorINC on top of its
                    // price.
                    valorUnitario += valorINC;
                }

                this.idPresentacion = Integer.parseInt((String) joPPA.get("idPresentacion"));
                // The field shows the price rounded to whole units, and calcularValorItem later
                // reads that rounded text back, so totals use the rounded value.
                jtfValorUnitario.setText(Double.toString(UtilNumero.redondearDecimal(valorUnitario, 0)));
            }

            int idPresentacion = Integer.parseInt((String) joPPA.get("idPresentacion"));
            presentacion = new Presentacion();
            presentacion.setId(idPresentacion);
            presentacion.consultarPresentacion();

            jcbPresentacion.addItem(presentacion.getNombre());
            joPPA.put("nombrePresentacion", presentacion.getNombre());
            this.jaPPA.add(joPPA);
            i++;
        }
        // A zero price opens the unit value field for manual entry; otherwise it stays locked to
        // the computed price.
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
        // Quantity defaults to 1 and is selected so that typing replaces it.
        jtfCantidad.setText("1");
        jtfCantidad.selectAll();
        jtfValorItem.setText("");
    }

    /********* DEFINICIONES PROMOCIONES ********/
    private JSONObject buscarPromocion(int idArticulo) {
        // Walks the promotions from buscarXFechaPromocion in order and returns the first match
        // with its quantity and percentage. Type 1 matches the article id. Type 2 matches the
        // article's category plus the consignment value of attribute 1. Type 3 matches the
        // supplier code from attribute 14 plus attribute 1. Other types are skipped, and no match
        // returns resultado false.
        JSONObject joRespuesta = new JSONObject();
        promocion = new Promocion();
        Articulo articulo = new Articulo();
        itemPromocion = new ItemPromocion();
        // Realiza la búsqueda de promociones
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
                JSONObject joResultadoAA = new JSONObject();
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
                        articulo.consultarArticulo();
                        itemPromocion.setIdCategoria(articulo.getIdCategoria());

                        // Attribute 1 is set as the consignment criterion only when the article
                        // has that attribute.
                        atributoArticulo = new AtributoArticulo();
                        atributoArticulo.setIdArticulo(idArticulo);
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
        joRespuesta.put("resultado", false);
        return joRespuesta;
    }

    private JSONObject buscarPromocionSap(int idArticulo) {
        // Only supplier-code promotions (type 3) apply to Sap articles. The supplier code comes
        // from ArticuloSap itself, not from an attribute row; no match returns resultado false.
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
        joRespuesta.put("resultado", false);
        return joRespuesta;
    }















    /**
     * Variable que sirve para darle permiso de autorizacion a un usuario
     */


    @Override
    public void itemStateChanged(ItemEvent e) {
        // Finds the pair whose nombrePresentacion equals the selected text and takes its id and
        // price. The raw stored price is shown without the VAT, promotion or INC adjustments
        // buscarArticulo applies to the first pair. The total is recalculated only when a quantity
        // was already parsed.
        if (e.getSource() == jcbPresentacion) {
            System.out.println("lpq - Seleccionado: " + jcbPresentacion.getSelectedItem());
            for (JSONObject joPPA : (Iterable<JSONObject>) jaPPA) {
                if (joPPA.get("nombrePresentacion").equals(jcbPresentacion.getSelectedItem())) {
                    System.out.println("lpq - iguales");
                    idPresentacion = Integer.parseInt((String) joPPA.get("idPresentacion"));
                    valorUnitario = Double.parseDouble((String) joPPA.get("precio"));
                    jtfValorUnitario.setText("" + joPPA.get("precio"));
                    if (cantidad > 0) {
                        calcularValorItem();
                    }
                    break;
                }
            }
        }

        // Changing the document type clears the customer, so a document from the previous type
        // cannot be saved under the new one.
        if (e.getSource() == jcbIdTipoDocumento) {
            System.out.println("lpq - tipo documento seleccionado: " + jcbIdTipoDocumento.getSelectedItem());
            idTipoDocumento = (String) jcbIdTipoDocumento.getSelectedItem();
            jtfDocumento.setText("");
            jtfNombreCliente.setText("");
            documento = 0;
        }

        // Al seleccionar un medio de pago
        if (e.getSource() == jcbMedioPago) {
            // Switches the visible payment inputs to the selected method.
            alistarMedioPago();
        } // Fin seleccion medio de pago

        if (e.getSource() == jcbEntidadBancaria) {
            System.out.println("lpq - cambio entidad bancaria");

            // Takes the chosen bank's id and commission rate and prices the commission on the
            // current amount, rounded to whole units: 2.5% of 100,000 is 2,500. An empty combo
            // zeroes the commission.
            if (jcbEntidadBancaria.getItemCount() > 0) {
                String nombreEntidadBancaria = (String) jcbEntidadBancaria.getSelectedItem();

                System.out.println("lpq - jaEB en cambio entidadBancaria: " + jaEB.toString());

                for (JSONObject joEB : (Iterable<JSONObject>) jaEB) {
                    System.out.println("lpq - joEB: " + joEB.toString());

                    String nombreEB = (String) joEB.get("nombre");
                    System.out.println("lpq - nombreEntidadBancaria: " + nombreEntidadBancaria + " nombreEB: " + nombreEB);

                    if (nombreEntidadBancaria.equals(nombreEB)) {
                        System.out.println("lpq - entidad bancaria iguales");
                        idEntidadBancaria = (int) joEB.get("id");
                        comisionMedioPago = (double) joEB.get("comision");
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
            // Index 0 is the 'Seleccione factura' prompt. The text before ' - ' is the invoice
            // number. The lookup runs only when intEntraConsulta is 0; otherwise the counter is
            // reset so the next selection looks the invoice up.
            if (jcbFacturaPendiente.getSelectedIndex() > 0) {
                String strFacPendiente = (String) jcbFacturaPendiente.getSelectedItem();
                String[] arrayFacPendiente = strFacPendiente.split(" - ");
                jtfNumeroFactura.setText("" + arrayFacPendiente[0]);
                if (intEntraConsulta == 0) {
                    consultarFactura();
                } else {
                    intEntraConsulta = 0;
                }
            }
        }
    }

    private void alistarMedioPago() {
        // Maps the selected name back to idMedioPago through jaMP; a name not in jaMP keeps the
        // previous id. Then only the controls for that method are shown. Per the comments, 1 is
        // cash and 2 and 3 are cards; 4 and 6 are a voucher and a return, with a document number
        // and value; 5 shows the amount only. Any other id leaves visibility as it was.
        String nombreMedioPago = (String) jcbMedioPago.getSelectedItem();
        for (JSONObject joMP : (Iterable<JSONObject>) jaMP) {
            if (nombreMedioPago.equals(joMP.get("nombre"))) {
                System.out.println("lpq - medio pago iguales");
                idMedioPago = (int) joMP.get("id");
            }
        }
        // Si selecciona el medio de pago es efectivo
        if (idMedioPago == 1) {
            // Cash: amount, received and change are shown, and the change is computed when the
            // received field loses focus.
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
            // Cards: the bank combo is reloaded for this method. Clearing and refilling it fires
            // itemStateChanged, which prices the commission for the first bank.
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

        // Voucher: the typed amount hides because the voucher's pending balance, shown in
        // jtfValorDC, becomes the payment value.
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

        // Method 5 shows only the amount, with no bank, card, cash or document inputs.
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

        // Return: same inputs as a voucher, with the value label renamed for returns.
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

    /**
     * Dispatches every button and radio by source. The branches are independent if statements, and
     * each checks its own source.
     */
    @Override
    public void actionPerformed(ActionEvent ae) {
        // Metodo para guardar items de factura
        if (ae.getSource().equals(jbGuardarItem)) {
            guardarItem();
        }

        // Paying needs valid header data and a non-zero total; valorTotalFactura comes from the
        // last item save or invoice load.
        if (ae.getSource().equals(jbPagarFactura) && validarCamposFactura()) {
            if (valorTotalFactura == 0) {
                JOptionPane.showMessageDialog(null, "No ha diligenciado Items");
                jtfCodigoArticulo.requestFocus();
                return;
            }

            habilitarPagoFactura();
        }

        // The payment table is refreshed only when the payment was actually stored.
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

        // Price authorisation is allowed only while the stored invoice is in 'proceso'. The modal
        // dialog blocks until it is closed, so the panel opens only if verificarAutorizador
        // accepted the user.
        if (ae.getSource().equals(jbAutorizarDescuento)) {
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

            if (blAutorizacion) {
                jpAutorizacionDescuento.setVisible(true);
            } else {
                jpAutorizacionDescuento.setVisible(false);
            }
        }

        if (ae.getSource().equals(jbAceptarAutenticarUsuario)) {
            verificarAutorizador();
        }

        // Same modal authorisation, opening the voucher panel when the user is accepted.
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
            blAutorizacion = false;
            System.out.println("lpq - autorizacion: " + Boolean.toString(blAutorizacion));
            jdConfirmarUsuario.setVisible(false);
        }

        // When 'autorizaRetiroMedioPago' is 'false', the last payment is removed at once. Any
        // other value clears blAutorizacion, the modal dialog blocks until it is closed, and the
        // removal happens only if the user was accepted.
        if (ae.getSource().equals(jbBorrarFP)) {
            // ==========================================
            // Verificando si requiere o no autorizar
            // ==========================================
            parametro = new Parametro();
            parametro.setParametro("autorizaRetiroMedioPago");
            parametro.consultarParametro();

            // Sin autorizacion requerida el medio de pago se elimina directamente;
            // de lo contrario se pide confirmar el usuario autorizador
            if (parametro.getValor().equals("false"))
                eliminarMedioPago();
            else {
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
            // Hiding and then showing the controls clears the entry field and brings the discount
            // entry back with the item row hidden.
            System.out.println("lpq - aplica descuento");
            blDescuento = true;
            blCorreccion = false;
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

        // Ends the discount session: flags and credentials are cleared, the discount panel hides
        // and item entry resumes.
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
            modificarItemFactura();
        }
    }

    /**
     * Habilita los controles para el pago de la factura
     */

    private void habilitarPagoFactura() {

        // volviendo a consultar la factura para verificar que este en estado "proceso"
        factura = new Factura();
        // Reads the invoice again so that an invoice which has left 'proceso' cannot be paid from
        // an outdated screen.
        factura.setIdCaja(idCaja);
        factura.setNumero(numeroFactura);
        factura.consultarFactura();
        if (!factura.getEstado().equals("proceso")) {
            JOptionPane.showMessageDialog(null, "La factura no se encuentra en proceso");
            return;
        }

        jpPago.setVisible(true);
        jpArticulo.setVisible(false);
        jpLiquidaFactura.setVisible(true);
        jpMedioPagoFactura.setVisible(true);
        jcbMedioPago.requestFocus();
        // Pending is the invoice total minus payments already stored: 50,000 with 20,000 paid
        // leaves 30,000, which prefills the amount field. Once any payment exists, Cancel is
        // disabled.
        valorPendienteMedioPago = factura.getValorFactura() - valorPagoParcial;
        valorIvaFactura = factura.getValorIva();
        if (valorPagoParcial > 0) {
            jbCancelar.setEnabled(false);
        }
        jtfValorMedioPago.setText(UtilNumero.formatearNumero(valorPendienteMedioPago));
        // Item entry is disabled last; this also resizes the tables for the payment view.
        deshabilitarFactura();
    }

    


    

    /************************************************************************************
     * Aplica la correccion de precio o el descuento autorizado a los items
     * seleccionados y recalcula los totales de la factura.
     */
    private void modificarItemFactura() {
    	// Applies an authorised change to every selected row and needs a justification of at least
    	// four characters and a value. Selected rows become a comma list of item numbers: rows 0
    	// and 2 give '1,3'. A correction is refused when those items carry more than one distinct
    	// price. Each item is read again, recalculated, updated and recorded in
    	// AutorizacionDescuento, then invoice totals are recomputed from the items and reloaded.
    	String strJustificacion;
    	strJustificacion = jtaJustificacionDescuento.getText();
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
            JSONObject joResultadoPIT = itemFactura.contarPreciosItemFactura(strItems);
            if ((boolean) joResultadoPIT.get("resultado")) {
                int intTotalPrecios = (int) joResultadoPIT.get("totalPrecios");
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
        			strTipoDescuento = "";

        		    // Correction: the typed value replaces the unit price and the existing
        		    // discount is kept. Quantity 2 at 5,950 with no discount gives 11,900; at 19%
        		    // VAT the base is round(11,900 / 1.19) = 10,000 and the VAT 1,900.
        		    if (blCorreccion) {
        		    	strTipoDescuento = "correccion";
        		    	dblValorAnterior = dblValorPresentacion;
        	    		dblValorPresentacion = Double.parseDouble(
        	    				jtfDescuentoAutorizado.getText());
        	    		dblValorItem = UtilNumero.redondearDecimal((itemFactura.getCantidadPresentacion() * dblValorPresentacion) - dblValorDescuento, 0);
        	    		dblValorBruto = UtilNumero.redondearDecimal((dblValorItem / (1 + (baseIva.getBase() / 100.0))),0);
        	    		dblValorIva   = dblValorItem - dblValorBruto;
        		    } 
        		    // Discount: the typed value is a percentage of quantity × current price.
        		    // Quantity 2 at 5,950 with 10% gives a 1,190 discount and an item value of
        		    // 10,710, a base of round(10,710 / 1.19) = 9,000 and VAT of 1,710.
        		    if (blDescuento) {
        		    	strTipoDescuento = "descuento";
        		    	dblPorcentajeDescuento = Double.parseDouble(jtfDescuentoAutorizado.getText());
        		    	// A value over 100 stops the loop; rows earlier in the selection have
        		    	// already been updated and recorded by then.
        		    	if (dblPorcentajeDescuento > 100) {
        		    		JOptionPane.showMessageDialog(null, "El descuento no puede superar el 100% del valor del articulo");
        		    		return;
        		    	}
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
    		    	JSONObject joResultado = itemFactura.actualizarValorItemFactura();
    		    	// The record is written only when the item update reports 'true'. Its valor is
    		    	// the raw typed number, and valorAnterior is 0 for discounts.
    		    	if (joResultado.get("resultado").toString().equals("true")) {
                        autorizacionDescuento = new AutorizacionDescuento();
                        autorizacionDescuento.setIdUsuario(strIdUsuarioAutorizado);
                        autorizacionDescuento.setIdCaja(idCaja);
                        autorizacionDescuento.setNumero(numeroFactura);
                        autorizacionDescuento.setItem(itemFactura.getItem());
                        autorizacionDescuento.setTipo(strTipoDescuento);
                        autorizacionDescuento.setJustificacion(strJustificacion);
                        autorizacionDescuento.setValor(Double.parseDouble(jtfDescuentoAutorizado.getText()));
                        autorizacionDescuento.setValorAnterior(dblValorAnterior);
                        autorizacionDescuento.adicionarAutorizacionDescuento();
    	            }
    	    	}
    	    	
            	// calcularTotalItemFactura runs on the last item object, which still carries this
            	// till and invoice number. Its totals come back as strings and are parsed into the
            	// invoice row.
            	JSONObject joResultado = itemFactura.calcularTotalItemFactura();
                System.out.println("lpq - joResultado ctif: " + joResultado.toString());
                JSONObject joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
                    factura = new Factura();
                    factura.setIdCaja(idCaja);
                    factura.setNumero(numeroFactura);
    		    	factura.setValorFactura(Double.parseDouble((String) joResultado.get("totalItem")));
    		    	factura.setValorIva(Double.parseDouble((String) joResultado.get("totalIva")));
    		    	factura.setValorDescuento(Double.parseDouble((String) 
    		    	    (String) joResultado.get("totalDescuento")));
    		    	factura.actualizarValorFactura();
                    // The no-argument asignarValoresFactura reads the factura just filled and
                    // zeroes valorPendienteMedioPago.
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
    
    

	/**
	 * Clears the credentials and the flag, so every later change needs a new authorisation.
	 */
	private void limpiarAutorizacion() {
		jtfIdUsuarioAutorizado.setText("");
		jpfPassword.setText("");
		blAutorizacion = false;
		jtfCodigoArticulo.requestFocus();
	}
	/**
	 * Two checks. First, the password, encrypted with a CryptCadena built from the upper-cased
	 * user id, must pass Usuario.validarUsuario. Second, some role of that user must include
	 * system activity 2, queried either directly or through the web service. Only when both pass
	 * is blAutorizacion set and the item row hidden. The dialog closes in every path except the
	 * early returns, which leave it open for another attempt.
	 */
	private void verificarAutorizador() {
        strIdUsuarioAutorizado = jtfIdUsuarioAutorizado.getText();
        String passwordUsuarioAutorizado = new String(jpfPassword.getPassword());
        try {
            cryptCadena = new CryptCadena(strIdUsuarioAutorizado.toUpperCase());
            usuario = new Usuario();
            usuario.setId(strIdUsuarioAutorizado);
            usuario.setPassword(
                cryptCadena.encrypt(passwordUsuarioAutorizado));
    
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

    		// Joins user roles, roles and role activities, returning role ids for rows that match
    		// both conditions.
    		joParametros.put("tabla", "rol_usuario ru inner join rol on ru.id_rol = rol.id inner join rol_actividad_sistema ras on rol.id = ras.id_rol");
    		joParametros.put("campos", jaCampos);
    		joParametros.put("condiciones", jaCondiciones);
    		
    		joAut.put("accion","consultar");
    		joAut.put("jsonParametros", joParametros);
    		System.out.println("lpq - joAut: " + joAut.toString());
  
    		JSONObject joLC = new JSONObject();
    		licenciaCaja = new LicenciaCaja();
    		joLC = licenciaCaja.obtenerLicenciaCaja();
	        // 'BD' means a direct DataBase connection built from the licence settings. Any other
	        // value sends the same query through the PosWS web service as action 'consultar' under
	        // 'general'.
	        if (joLC.get("conexionCaja").equals("BD")) {             
	            try {
	                DataBase dataBase = new DataBase((String) joLC.get("tipoBD"), 
	                    (String) joLC.get("nombreBD"), (String) joLC.get("usuarioBD"), 
	                    (String) joLC.get("passwordBD"), (String) joLC.get("hostBD"), 
	                    (int) joLC.get("puertoBD"));
	                joResultado = dataBase.consultar(joParametros, true);
	                System.out.println("lpq - joRespuesta verificarAutorizador: " + joResultado.toString());    		
	            } catch (Exception e) {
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
    	    	    return;
    	        };
	        }        

    		// Any 'resultado' other than the text 'true' is reported as an incorrect user.
    		if (!joResultado.get("resultado").toString().equals("true")) {
    			System.out.println("sin registros");
    		    JOptionPane.showMessageDialog(null, 
	    		    "Usuario incorrecto");
    		    blAutorizacion = false;
    		    return;
            }
    		jpArticulo.setVisible(false);
    		blAutorizacion = true;
        } catch (Exception e) {
            e.printStackTrace();
        } 
        jdConfirmarUsuario.setVisible(false);
        System.out.println("lpq - autorizacion: " + Boolean.toString(blAutorizacion));
	}
	/**
	 * Returns from the name search to the invoice view with focus on the article code.
	 */
	private void cancelarBusquedaArticulo() {
		jpBusquedaArticulo.setVisible(false);
        mostrarPanelFactura();
        jtfCodigoArticulo.requestFocus();
        System.err.println("lpq - en cancelar busqueda");
	}
	/**
	 * Rebuilds the payment table from the payments stored for this invoice and recomputes
	 * valorPagoParcial as their sum. The description depends on the method: the bank name for
	 * cards with a bank; 'Rec: … Camb: …' for cash, so 50,000 received on 42,300 shows 7,700
	 * change; the store prefix and document number for vouchers and returns; a blank otherwise.
	 * The base is payment minus its VAT share.
	 */
	private void agregarFilaMedioPagoFactura() {
		Vector<String>  vctMPF;
		JSONObject      joMPF      = new JSONObject();
		JSONArray       jaMPF      = new JSONArray();
		
		for (int i = jtMedioPagoFactura.getRowCount() -1; i >= 0 ; i--) {
			dtmMedioPagoFactura.removeRow(i);
		}
		if (numeroFactura > 0) {
			medioPagoFactura = new MedioPagoFactura();
			medioPagoFactura.setIdCaja(idCaja);
			medioPagoFactura.setNumero(numeroFactura);
			valorPagoParcial = 0;
			joMPF = medioPagoFactura.listarMedioPagoFactura();
			if (joMPF.get("resultado").toString().equals("true")) {
				jaMPF = (JSONArray) joMPF.get("jaResultado");
				Iterator<JSONObject> iteratorMPF = jaMPF.iterator();
				double dblValorIva, dblValorPago, dblValorBaseIva, dblEfectivoRecibido, dblCambio;
				String strCambio;
			    while (iteratorMPF.hasNext()) {
			    	JSONObject joFila = iteratorMPF.next();
			    	dblValorIva       = (double) joFila.get("valorIva");
			    	dblValorPago      = (double) joFila.get("valorPago");
			    	dblEfectivoRecibido = (double) joFila.get("efectivoRecibido");
			    	dblValorBaseIva   = dblValorPago - dblValorIva;
					medioPago         = new MedioPago();
					
					medioPago.setId((int) joFila.get("idMedioPago"));
					medioPago.consultarMedioPago();
			    	entidadBancaria = new EntidadBancaria();
			    	entidadBancaria.setId((int) joFila.get("idEntidadBancaria"));
			    	entidadBancaria.consultarEntidadBancaria();
			    	vctMPF = new Vector<String>();
		    		vctMPF.add(medioPago.getNombre());
			    	if ((int) joFila.get("idEntidadBancaria") > 0 && 
			    		((int) joFila.get("idMedioPago") == 2 || (int) joFila.get("idMedioPago") == 3)) {
			    		vctMPF.add(entidadBancaria.getNombre());
			    	//efectivo
			    	} else if ((int) joFila.get("idMedioPago") == 1) {
			    		dblCambio = dblEfectivoRecibido - dblValorPago;
			    		strCambio = "Rec: " + UtilNumero.formatearNumero(dblEfectivoRecibido) + " Camb: " + 
			    		    UtilNumero.formatearNumero(dblCambio);
			    		vctMPF.add(strCambio);
			    	//bono	
			    	} else if ((int) joFila.get("idMedioPago") == 4) {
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
			    	// Any stored payment makes removal possible; eliminarMedioPago always removes
			    	// the newest one.
			    	jbBorrarFP.setEnabled(true);
			    	valorPagoParcial += dblValorPago;
			    }
			}
		}
	}

	
	
	
	
	
	
	

	
	/**
	 * Lists the per-VAT-base payment records instead. Each record's share is its payment × 100 /
	 * valorTotalFactura, and the matching base's item total is scaled by that share: 30,000 of
	 * 120,000 is 25%, so a base worth 80,000 contributes 20,000. It uses itemFactura as the last
	 * operation left it to list the bases.
	 */
	private void agregarFilaMedioPagoFacturaAnt() {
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
			if ( joIMPF.get("resultado").toString().equals("true") ) {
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
					if ( entidadBancaria.getId() > 0 ) {
						vctMPF.add(entidadBancaria.getNombre());
					} else {
						if ( idMedioPago == 1 ) {
							double dblCambio = medioPagoFactura.getEfectivoRecibido() - medioPagoFactura.getValorPago();
							String strCambio = "Rec: " + UtilNumero.formatearNumero(medioPagoFactura.getEfectivoRecibido())  + " Camb: " + UtilNumero.formatearNumero(dblCambio);
							vctMPF.add(strCambio);
						}
					}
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
			} // Fin del resultado true
		}// Fin de numeroFactura > 0
	}


	/**
	 * Same per-VAT-base listing as agregarFilaMedioPagoFacturaAnt, but it does not check
	 * 'resultado' and always uses the bank name as the description.
	 */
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
	
	
	/**
	 * Deletes the one selected row through the controller; row n is item n + 1. The customer and
	 * seller context is passed along, then the row is removed and the returned totals are shown.
	 * With several rows selected, getSelectedRow gives the first one only.
	 */
	private void eliminarItemFactura() {
		JSONObject joIF = new JSONObject();
		JSONObject joResultado = new JSONObject();
		int fila = this.jtItemFactura.getSelectedRow();
		System.out.println("lpq - item: " + fila);
		
		if ( fila >= 0 ) {
			joIF.put("idCaja", idCaja);
			joIF.put("numero", this.numeroFactura);
			joIF.put("item", (fila + 1));
			joIF.put("idTipoDocumento", idTipoDocumento);
			joIF.put("documento", documento);
			joIF.put("idVendedor", idVendedor);
			joIF.put("multipleVendedor", multipleVendedor);
			
			joResultado  = cfFactura.eliminarItemFactura(joIF);
			
			if ( ((Boolean)joResultado.get("resultado")).booleanValue() == true ) {
				System.out.println("lpq - joResultado" + joResultado);
				this.dtmItemFactura.removeRow(fila);
				asignarValoresFactura(joResultado);
				this.jtfCodigoArticulo.requestFocus();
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
	
	/**
	 * Removes only the newest payment, whose item is the next item number minus one. Its per-VAT
	 * rows and its payment row are deleted, and its amount goes back into valorPendienteMedioPago.
	 * For vouchers (4) and returns (6) the redemption is deleted and, on success, the document's
	 * balance is raised by the redeemed amount. The table is then rebuilt; if no payments remain,
	 * item entry is re-enabled.
	 */
	private void eliminarMedioPago() {
		JSONObject joResultado = new JSONObject();
		JSONArray jaResultado = new JSONArray();
		int intUltimoItem = 0;
		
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
				intUltimoItem = ((Integer)joResultado.get("itemSiguiente")).intValue() - 1;
				ivaMedioPagoFactura = new IvaMedioPagoFactura();
				ivaMedioPagoFactura.setIdCaja(idCaja);
				ivaMedioPagoFactura.setNumero(this.numeroFactura);
				ivaMedioPagoFactura.setItem(intUltimoItem);
				ivaMedioPagoFactura.eliminarIvaMedioPagoFactura();
				
				medioPagoFactura.setItem(intUltimoItem);
				medioPagoFactura.consultarMedioPagoFacturaXItem();
				double dblValorMedioPagoEliminado = medioPagoFactura.getValorPago();
				System.err.println("lpq - valorPago: " + medioPagoFactura.getValorPago());
				medioPagoFactura.eliminarMedioPago();
				this.valorPendienteMedioPago = this.valorPendienteMedioPago + dblValorMedioPagoEliminado;
				System.err.println("lpq - valorPendienteMedioPago: " + valorPendienteMedioPago + " valorEliminado: " + dblValorMedioPagoEliminado);
				
				if ( medioPagoFactura.getIdMedioPago() == 4 || medioPagoFactura.getIdMedioPago() == 6 ) {
					System.out.println("lpq - Elimina redencion");
					redencionDocumentoCaja = new RedencionDocumentoCaja();
					redencionDocumentoCaja.setIdCajaRedencion(idCaja);
					redencionDocumentoCaja.setNumeroDocumentoRedencion(this.numeroFactura);
					redencionDocumentoCaja.setItemMedioPagoFactura(intUltimoItem);
					redencionDocumentoCaja.consultarXItemRedencionDocumentoCaja();
					joResultado = redencionDocumentoCaja.eliminarRedencionDocumentoCaja();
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
				
				limpiarMedioPagoFactura();
				jcbMedioPago.requestFocus();
				agregarFilaMedioPagoFactura();
				if ( this.jtMedioPagoFactura.getRowCount() == 0 ) {
					this.jbBorrarFP.setEnabled(false);
					this.habilitarFactura();
					
				} else {
					this.jcbMedioPago.requestFocus();
				}
			}
		}
	}
	
	
	/**
	 * Closes an invoice still in 'proceso'. Stored payments must add up exactly to the invoice
	 * value. The invoice then becomes 'liquidada' with this cashier and the current hour, and its
	 * redemptions become 'activo'. The drawer opens, the invoice prints, the paper is cut, and the
	 * same invoice is reloaded read-only.
	 */
	private void liquidarFactura(){
		JSONObject joResultado = new JSONObject();
		System.out.println("lpq - liquida factura");
		factura = new Factura();
		factura.setIdCaja(idCaja);
		factura.setNumero(this.numeroFactura);
		factura.consultarFactura();
		
		if ( ! factura.getEstado().equals("proceso") ) {
			JOptionPane.showMessageDialog(null , "La factura ya fue liquidada");
		} else {
			
			// While something is pending, the amount on screen is first stored as a payment, and a
			// remaining balance stops liquidation.
			if ( valorPendienteMedioPago > 0 ) {
				//Se asumen que se ingresa el saldo pendiente de la factura
				if ( adicionarMedioPagoFactura() ) {
					if ( valorPendienteMedioPago > 0 ) {
						JOptionPane.showMessageDialog(null , "Aún queda saldo pendiente por pagar");
						return;
					}
					// adicionarMedioPagoFactura may already have liquidated when
					// 'confirmaLiquidacionFactura' is 'false', so the state is read again and this
					// call stops if that happened.
					Factura facturaEstado = new Factura();
					facturaEstado.setIdCaja(idCaja);
					facturaEstado.setNumero(this.numeroFactura);
					facturaEstado.consultarFactura();
					if ( ! facturaEstado.getEstado().equals("proceso") ) {
						return;
					}
				}
			}
			
			MedioPagoFactura medioPagoFacturaV = new MedioPagoFactura();
			medioPagoFacturaV.setIdCaja(idCaja);
			medioPagoFacturaV.setNumero(this.numeroFactura);
			JSONObject joMPFV = medioPagoFacturaV.listarMedioPagoFactura();
			if ( joMPFV.get("resultado").toString().equals("false") ) {
				JOptionPane.showMessageDialog(null , "No hay medios de pago asociados a la factura");
				return;
			}
			
			BigDecimal bdTotalValorMPFV = BigDecimal.ZERO;
			JSONArray jaMPFV =(JSONArray) joMPFV.get("jaResultado");
			Iterator<JSONObject> iteratorMPFV = jaMPFV.iterator();
			while ( iteratorMPFV.hasNext() ) {
				
				JSONObject joFilaMPFV = iteratorMPFV.next();
				// BigDecimal.valueOf uses each double's shortest decimal form and compareTo
				// ignores scale. 30,000 + 12,300 therefore equals an invoice value of 42,300
				// exactly.
				bdTotalValorMPFV = bdTotalValorMPFV.add(BigDecimal.valueOf((Double)joFilaMPFV.get("valorPago")));
			}
			System.out.println("lpq - valorFactura: " + factura.getValorFactura() +" valor medidios pago: " + bdTotalValorMPFV);
			if ( BigDecimal.valueOf(factura.getValorFactura()).compareTo(bdTotalValorMPFV) != 0 ) {
				JOptionPane.showMessageDialog(null , "Los medios de pago no concuerdan con el valor de la factura");
				return;
			}
			
			// Reached only when nothing is pending; the check needs exactly 0.0.
			if ( this.valorPendienteMedioPago == 0.0 ) {
				factura = new Factura();
				factura.setIdCaja(idCaja);
				factura.setNumero(this.numeroFactura);
				factura.setEstado("liquidada");
				factura.setIdCajero(this.idCajero);
				factura.setHora(FuncionesFecha.horaSistema());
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
					// The licence printer wins when its name is longer than one character;
					// otherwise, or if reading it throws, the till's printer is used.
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
				
				// Runs between opening the drawer and cutting the paper, and waits for the modal
				// preview to close.
				this.imprimirFactura();
				
				//Corta el papel
				FuncionesImpresora.cortarPapel(licenciaCaja.isImpresoraDefecto(), nombreImpresora, logCaja);
				
				// The number is kept because limpiarFactura moves numeroFactura to the next
				// number. Loading the liquidated invoice again shows it read-only with 'Nueva
				// Factura'.
				long lngNumeroFactura = this.numeroFactura;
				limpiarFactura();
				jtfNumeroFactura.setText(Long.toString(lngNumeroFactura));
				consultarFactura();
				
				buscarFacturasProceso();
				strFechaFacturaAnterior = FuncionesFecha.fechaSistema("yyyy-MM-dd");
				strHoraFacturaAnterior = FuncionesFecha.horaSistema();
			}
		}
	}

	

	
	/**
	 * Builds ImpresionFactura for this till and invoice. A failed state shows an error; a text
	 * longer than ten characters opens in the modal preview.
	 */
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
	
	/**
	 * Stores one payment of the current method and then splits it across the invoice's VAT bases.
	 * The steps run in this order: the payment row, its per-base VAT rows, an INC row, then a
	 * redemption that lowers a voucher's or return's balance. Each failure shows a message and
	 * returns false.
	 */
	private boolean adicionarMedioPagoFactura() {
		JSONObject joResultado = new JSONObject(); 
		int itemMedioPagoFactura = 0;
		int ordenIvaMedioPagoFactura = 0;
		String strFechaRedencion = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
		
		// Refuses when nothing is pending, for example a second click after the invoice is fully
		// covered.
		if (valorPendienteMedioPago==0) {
			JOptionPane.showMessageDialog(null, "No queda pago por procesar");
			return false;
		}
	
		medioPagoFactura = new MedioPagoFactura();
		medioPagoFactura.setIdCaja(idCaja);
		medioPagoFactura.setNumero(numeroFactura);
		medioPagoFactura.setIdMedioPago(idMedioPago);
		// Payment item numbers continue after the last one for this invoice; the first payment
		// gets 1.
		JSONObject joConsultaMedioPagoFactura  = medioPagoFactura.calcularItemSiguienteMedioPagoFactura();
		if ((boolean) joConsultaMedioPagoFactura.get("resultado")) {
			itemMedioPagoFactura = (int) joConsultaMedioPagoFactura.get("itemSiguiente");
		} else {
			itemMedioPagoFactura = 1;
		}
		medioPagoFactura.setItem(itemMedioPagoFactura);
		medioPagoFactura.setIdEntidadBancaria(idEntidadBancaria);

		try {
			// Vouchers and returns take the document balance from jtfValorDC, other methods the
			// typed amount. An amount above the pending value is refused, so cash change comes
			// from the received field, not from the amount.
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
		if (valorMedioPago>valorPendienteMedioPago) {
			JOptionPane.showMessageDialog(null, "Valor de pago mayor al pendiente");
			return false;
		}
		
		autorizacionTarjeta = 0;
		numeroRecibo = 0;
		// Cards: the card number must parse as an int, and the authorisation is optional and 0
		// when blank. The commission is recomputed on the final amount: 3% of 50,000 is 1,500.
		if (idMedioPago==2 || idMedioPago==3) { // tarjetas	
			try {
				numeroTarjeta = Integer.parseInt(jtfTarjeta.getText());
				String strAutorizacion = jtfAutorizacion.getText().trim();
				if (!strAutorizacion.isEmpty()) {
					autorizacionTarjeta = Integer.parseInt(strAutorizacion);
				}
			} catch (NumberFormatException e) {
				JOptionPane.showMessageDialog(null, "N\u00famero de tarjeta o autorizaci\u00f3n incorrecto");
				jtfTarjeta.requestFocus();
				return false;
			}
			valorComisionMedioPago = UtilNumero.redondearDecimal((comisionMedioPago*valorMedioPago)/100,0);

		}
		// The received-cash branch checks the combo's first position, not idMedioPago; every other
		// position records 0 received.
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
		
		// The payment's share of the invoice as a percentage: 30,000 of 120,000 is 25, and 25% of
		// 18,000 invoice VAT puts 4,500 of VAT on this payment.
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
		joResultado = medioPagoFactura.adicionarMedioPagoFactura();
		if (joResultado.get("resultado").toString().equals("false")){
			JOptionPane.showMessageDialog(null,(String) joResultado.get("mensaje"));
			return false;			
		}
		// The pending amount drops only after the payment row is stored.
		valorPendienteMedioPago = valorPendienteMedioPago - valorMedioPago;

		// Adicionar iva MedioPago Factura
		if (numeroFactura>0) {

			// Each VAT base gets its slice of this payment. At 25%, a base with items worth 80,000
			// and VAT of 12,773 records 20,000 paid and 3,193.25 VAT. The row order comes from
			// obtenerOrdenIvaMedioPagoFactura and defaults to 1.
			itemFactura = new ItemFactura();
			itemFactura.setIdCaja(idCaja);
			itemFactura.setNumero(numeroFactura);
			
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
					dblCantidadINC = dblCantidadINC + (double)joFilaINC.get("cantidadUnidadMedida"); 
					dblValorPago = dblValorPago + (double)joFilaINC.get("valorItem");
				}

				// Tarifa IVA INC: 4
				dblValorINC = (dblCantidadINC*valorINC);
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
				// Voucher redemption: it gets the next redemption number of this till and the
				// store found from the typed prefix. It also records origin 'recibo_caja', this
				// invoice and payment item, and state 'proceso', which liquidarFactura later turns
				// to 'activo'. On success the voucher's balance drops by the amount: 50,000 minus
				// 30,000 leaves 20,000.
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
					redencionDocumentoCaja.setOrigenDocumentoCaja("recibo_caja");
					redencionDocumentoCaja.setNumeroDocumentoCaja(intNumeroDC);
					redencionDocumentoCaja.setIdPuntoDocumentoRedencion(idCaja);
					redencionDocumentoCaja.setNumeroDocumentoRedencion(numeroFactura);
					redencionDocumentoCaja.setItemMedioPagoFactura(itemMedioPagoFactura);
					redencionDocumentoCaja.setIdCajero(idCajero);
					redencionDocumentoCaja.setFecha(strFechaRedencion);
					redencionDocumentoCaja.setValor(valorMedioPago);
					redencionDocumentoCaja.setEstado("proceso");
					joResultado = redencionDocumentoCaja.adicionarRedencionDocumentoCaja();
					if ((boolean) joResultado.get("resultado")) {
						reciboCaja = new ReciboCaja();
						reciboCaja.setIdAlmacen(redencionDocumentoCaja.getIdAlmacen());
						reciboCaja.setNumero(redencionDocumentoCaja.getNumeroDocumentoCaja());
						reciboCaja.consultarReciboCaja();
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
				// Return redemption follows the voucher flow with origin 'devolucion_venta',
				// lowering the return's pending balance by the amount.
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
					if ((boolean) joResultado.get("resultado")) {
						devolucionVenta = new DevolucionVenta();
						devolucionVenta.setIdAlmacen(redencionDocumentoCaja.getIdAlmacen());
						devolucionVenta.setNumero(redencionDocumentoCaja.getNumeroDocumentoCaja());
						devolucionVenta.consultarDevolucionVenta();
						devolucionVenta.setSaldoPendiente(devolucionVenta.getSaldoPendiente() - redencionDocumentoCaja.getValor());
						devolucionVenta.actualizarSaldoDevolucionVenta();
						devolucionVenta.actualizarFechaExportacion();
					}
				} // if ((boolean) joResultado.get("resultado")) 
			}

		} // if (numeroFactura>0)
		
		// Resets the inputs and prefills the amount with what is still pending.
		limpiarMedioPagoFactura();
		
		// With 'confirmaLiquidacionFactura' equal to 'false', covering the last of the balance
		// liquidates straight away.
		parametro = new Parametro();
		parametro.setParametro("confirmaLiquidacionFactura");
		parametro.consultarParametro();
		if (parametro.getValor().equals("false")) {
			if (valorPendienteMedioPago == 0) {
				liquidarFactura();
			}
		}
		// Once any payment is stored, Cancel stays disabled, so the cashier cannot return to item
		// entry.
		jbCancelar.setEnabled(false);
		return true;
	}

	/**
	 * Prepares the next payment. The combo goes back to its first entry, which runs
	 * alistarMedioPago when that changes the selection. The amount is prefilled with the pending
	 * value, and bank, commission, card and document inputs are cleared.
	 */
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

	
/**
 * Método: limpiarFactura
 * Descripción: Este método sirve para limpiar la factura.
 * */
private void limpiarFactura() {
	
	// Restores the starting state: clears item, header and payment inputs and shows the logged-in
	// cashier's name again. It also restores the default customer and payment method, zeroes every
	// total and sets accionFactura back to 'grabar'. The next number is fetched last, after
	// numeroFactura was zeroed.
	limpiarItemFactura();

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
	jcbMedioPago.setSelectedIndex(indexDefectoMedioPago);
	jtfValorMedioPago.setText("");
	
	limpiarTablaItemFactura();
	for (int i = jtMedioPagoFactura.getRowCount()-1; i>=0; i--){
		dtmMedioPagoFactura.removeRow(i);
	}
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
	accionFactura="grabar";
	jpPago.setVisible(false);
	jpLiquidaFactura.setVisible(false);
	jpAutorizacionDescuento.setVisible(false);
	jpAutorizacionDocumentoCaja.setVisible(false);
	jbAutorizarDescuento.setEnabled(false);
	jpMedioPagoFactura.setVisible(false);
	jpArticulo.setVisible(true);
	jbLimpiarFactura.setVisible(false);
	habilitarFactura();
	jtfCodigoVendedor.requestFocus();
	
	numeroFactura = consultarNumeroFacturaSiguiente();
	jtfNumeroFactura.setText(Long.toString(numeroFactura));
}

/**
 * Método: limpiarTablaItemFactura
 * Descripción: Este método sirve para limpiar la tabla de ItemFactura.
 * */
private void limpiarTablaItemFactura() {
	// Removes rows from last to first, so the positions of rows still to be removed do not shift.
	for (int i = jtItemFactura.getRowCount()-1; i>=0; i--){
		dtmItemFactura.removeRow(i);
	}
}

/**
 * Método: deshabilitarFactura
 * Descripción: Este método sirve para deshabilitar algunos controles de la factura.
 * */
private void deshabilitarFactura() {
	// Locks the customer, seller and item inputs and resizes the tables for the payment view:
	// items 150 pixels high, payments 200.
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
	// Also hides the payment panels and enables price authorisation and Cancel. Focus goes to the
	// article code when a seller code is present, otherwise to the seller code.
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
	// Checks the header, then the item, then the clock again. It then sends joFactura (till,
	// number, cashier, action, customer, seller when single) and joItemFactura (article,
	// presentation, quantity, price, discounts, promotion, VAT, seller when multiple) in one
	// request.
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
		joFactura.put("idCaja", idCaja);  
		joFactura.put("numeroFactura", numeroFactura);
		joFactura.put("idCajero", idCajero);
		joFactura.put("accion", accionFactura);
		joFactura.put("idTipoDocumento", idTipoDocumento);
		joFactura.put("documento", documento);
		joFactura.put("multipleVendedor", multipleVendedor);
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
		
		
		joResultado=cfFactura.grabarItemFactura(joParametros);
		
		if(((Boolean)joResultado.get("resultado"))) {
						
			// From now on the controller edits this invoice instead of creating one, and the
			// number field is locked.
			accionFactura="editar";
			//asignar al transferobject numeroFactura la que viene en joResultado
			numeroFactura= ((Long)joResultado.get("numeroFactura")).longValue();
			jtfNumeroFactura.setText(Long.toString(numeroFactura));
			jtfNumeroFactura.setEditable(false);
			asignarValoresFactura(joResultado);
			JSONObject joItemFacturaActualizado = (JSONObject) joResultado.get("joItemFacturaActualizado");
			// The returned unit value, total and discount are written back before
			// agregarItemFactura reads the fields, so the new row shows what was stored.
			jtfValorUnitario.setText(joItemFacturaActualizado.get("valorUnitario")+"");
			jtfValorItem.setText(joItemFacturaActualizado.get("valorItem")+"");
			valorDescuentoItem=((Double)joItemFacturaActualizado.get("valorDescuentoItem")).doubleValue();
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
	// Totals come from the controller reply. The subtotal is total − VAT + discount: 100,000 −
	// 15,966 + 5,000 = 89,034. The payment amount is prefilled with the full total and the pending
	// value reset; habilitarPagoFactura recomputes it from stored payments.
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
	// Same as the JSON version, but it reads the shared factura object, which must already hold
	// the totals to show.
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
	// Builds a row from the current inputs in table column order, with the seller code first only
	// when multipleVendedor is set. The unit value keeps four decimals and the discount none.
	Vector vctItemFactura = new Vector ();
	if(multipleVendedor) {
	vctItemFactura.add(jtfCodigoVendedor.getText()); 
	}
	vctItemFactura.add(jtfCodigoArticulo.getText());
	vctItemFactura.add(jtfNombreArticulo.getText());
	vctItemFactura.add(jcbPresentacion.getSelectedItem());
	vctItemFactura.add(jtfCantidad.getText());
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
	// calcularValorItem runs first so that valorItem and cantidad are refreshed from the fields
	// before the remaining session, article, quantity and value checks.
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
	// Requires a till, a user, a customer document above 0 and a seller; the seller check applies
	// only while valorTotalFactura is 0.
	if(idCaja==0 ) {
		JOptionPane.showMessageDialog(null, "Problema con la sesión 1");
		return false;
	}
	if(idUsuario.isEmpty()) {
		JOptionPane.showMessageDialog(null, "Problema con la sesión 2");
		return false;
	}
	if( (idTipoDocumento=="") || (documento<=0)) {
		JOptionPane.showMessageDialog(null, "Debe llenar datos del cliente");
		jtfDocumento.requestFocus();
		return false;
	}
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
	// Clears the item row and its stored values, including the promotion discount, so the next
	// article starts from zero.
	jtfCodigoArticulo.setText("");
	jtfNombreArticulo.setText("");
	jcbPresentacion.removeAllItems();
	jtfValorUnitario.setText("");
	jtfCantidad.setText("");
	jtfValorItem.setText("");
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
 * Shared by the text fields: Enter fires the field's action event, and transferFocus moves to the
 * next focusable component, which runs that field's focusLost lookup.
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
	
	// Hides the invoice panels and shows the name search with focus on the name field; the search
	// itself starts from the Enter handler.
	JSONObject joResultadoFiltro = new JSONObject();
	JSONArray jaArticulos = new JSONArray();
	ocultarPanelFactura();
	jpBusquedaArticulo.setVisible(true);
	jtfNombreArticuloBusqueda.requestFocus();
}

/**
 * Método: ocultarPanelFactura
 * Descripción: Este método sirve para ocultar panel de la factura.
 * */
public void ocultarPanelFactura() {
	// Also hides the search panel; filtrarArticulo shows it again right after calling this.
	jpEncabezado.setVisible(false);
	jpArticulo.setVisible(false);
	jpItem.setVisible(false);
	jpPie.setVisible(false);
	jpBusquedaArticulo.setVisible(false);
}

/**
 * Método: mostrarPanelFactura
 * Descripción: Este método sirve para mostrar panel de la factura.
 * */
public void mostrarPanelFactura() {
	// Leaves jpBusquedaArticulo alone; callers hide it themselves.
	jpEncabezado.setVisible(true);
	jpArticulo.setVisible(true);
	jpItem.setVisible(true);
	jpPie.setVisible(true);
}

/**
 * Acts while the selection is still adjusting, which happens during a mouse press. A click
 * therefore picks the article at once, while arrow keys only move the highlight until Enter.
 */
@Override
public void valueChanged(ListSelectionEvent e) {
	if(e.getValueIsAdjusting() && !blArticuloSeleccionado) {
		System.err.println("lpq - seleccionar");
		seleccionarArticulo();
	}
}	
}
