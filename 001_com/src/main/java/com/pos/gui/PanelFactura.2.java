/*
 * Builds the invoice capture screen of a point-of-sale system and loads the data that screen
 * needs. The constructor first checks the date of this register's previous invoice and reads
 * several parameters: the INC article, the INC value, multiple vendors, VAT included in price, and
 * price by presentation. It then looks up the register, cashier, user and third party, and lays
 * out a vertical stack of sub-panels. If the date check or either INC parameter fails, it returns
 * before any component is added. Several sub-panels start hidden: discount authorization, payment,
 * cash-document authorization and payment methods. Focus, key and action listeners pass typed
 * values to this class's own methods and to ControladorFactura. That shared state (client
 * document, vendor code, invoice number, article search lists) is what later steps read.
 */
package com.pos.gui;
import com.pos.base.Caja;
import com.pos.base.Cajero;
import com.pos.base.Factura;
import com.pos.base.Parametro;
import com.pos.base.Tercero;
import com.pos.base.Usuario;
import com.pos.base.Vendedor;
import com.pos.main.ControladorFactura;
import com.pos.util.Cadena;
import com.pos.util.EntradaTeclado;
import com.pos.util.FuncionesFecha;
import com.pos.util.UtilNumero;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionListener;
import org.json.simple.JSONObject;

/**
 * Panel Principal de Captura de Factura
 */
public class PanelFactura extends JPanel implements ItemListener, ActionListener, ListSelectionListener{

	//Usuario y Caja
	private static String idUsuario;
	/**
	 * Together with idUsuario above, this field is static, so every PanelFactura instance shares
	 * one user and register pair. Each constructor call overwrites the pair that earlier instances
	 * were using.
	 */
	private static int    idCaja;

	//Modelo
	ControladorFactura cfFactura; 

	//Listas
	JComboBox jcbIdTipoDocumento;
	JComboBox jcbPresentacion;
	JComboBox jcbMedioPago;
	JComboBox jcbEntidadBancaria;
	/**
	 * Filled with the invoices still in process for this register; selecting one raises this
	 * panel's itemStateChanged.
	 */
	JComboBox jcbFacturaPendiente;

	//Cuadro de Textos
	JTextField jtfNumeroFactura;
	JTextField jtfDocumento;
	JTextField jtfNombreCliente;
	JTextField jtfCodigoArticulo;
	JTextField jtfNombreArticulo;
	JTextField jtfCodigoVendedor;
	JTextField jtfNombreVendedor;
	JTextField jtfValorUnitario;
	JTextField jtfCantidad;
	JTextField jtfValorItem;
	JTextField jtfValorParcialFactura;
	JTextField jtfValorTotalFactura;
	JTextField jtfValorIvaFactura;
	JTextField jtfValorDescuentoFactura;
	JTextField jtfValorMedioPago;
	JTextField jtfTarjeta;
	JTextField jtfAutorizacion;
	JTextField jtfEfectivoRecibido;
	JTextField jtfEfectivoCambio;
	JTextField jtfNombreArticuloBusqueda;
	/**
	 * These two fields, with jpfPassword below, belong to the jdConfirmarUsuario modal dialog, not
	 * to any of the stacked panels.
	 */
	JTextField jtfIdUsuarioAutorizado;
	JTextField jtfDescuentoAutorizado;
	/**
	 * The four cash-document fields start hidden and share grid cells in the payment panel with
	 * the ordinary payment fields. GridBagLayout skips invisible components, so visibility decides
	 * which field occupies each cell.
	 */
	JTextField jtfNumeroDC;
	JTextField jtfValorDC;
	JTextField jtfValorRedimidoDC;
	/**
	 * Lives in the cash-document authorization panel; keys go through EntradaTeclado.validarNumero
	 * and the text is re-formatted after each key release.
	 */
	JTextField jtfValorAutDC;

	///Password
	JPasswordField jpfPassword;

	//Etiquetas
	JLabel jlblNumero;
	JLabel jlblCliente;
	JLabel jlblVendedor;
	JLabel jlblPresentacion;
	JLabel jlblArticulo;
	JLabel jlblCantidad;
	JLabel jlblValorUnitario;
	JLabel jlblValorTotal;
	JLabel jlblCaja;
	JLabel jlblCajero;
	JLabel jlblValorParcialFactura;
	JLabel jlblValorTotalFactura;
	JLabel jlblValorIvaFactura;
	JLabel jlblValorDescuentoFactura;
	JLabel jlblMedioPago;
	JLabel jlblValorMedioPago;
	JLabel jlblTarjeta;
	JLabel jlblAutorizacion;
	JLabel jlblEntidadBancaria;
	JLabel jlblEfectivoRecibido;
	JLabel jlblEfectivoCambio;
	JLabel jlblNombreArticuloBusqueda;
	JLabel jlblIdUsuarioAutorizado;
	JLabel jlblPassword;
	JLabel jlblTipoDescuento;
	JLabel jlblJustificacionDescuento;
	JLabel jlblCodigoArticuloDescuento;
	JLabel jlblNombreArticuloDescuento;
	JLabel jlblDescripcionDescuento;
	JLabel jlblNumeroDC;
	JLabel jlblValorDC;
	JLabel jlblValorRedimidoDC;	
	JLabel jlblFechaFactura;
	JLabel jlblFacturaPendiente;
	JLabel jlblDetalleDocumentoCaja;
	JLabel jlblJustificacionDocumentoCaja;
	JLabel jlblValorAutDC;

	//Scrolls
	JScrollPane jspItemFactura;
	JScrollPane jspMedioPagoFactura;
	JScrollPane jspArticulos;
	JScrollPane jspTextoImpresion;

	//Registros de la Tabla
	JTable jtItemFactura;
	JTable jtMedioPagoFactura;

	//Paneles, para construir la funcionalidad
	JPanel jpEncabezado;
	JPanel jpArticulo;
	JPanel jpItem;
	JPanel jpPie;
	JPanel jpPago;
	JPanel jpMedioPagoFactura;
	JPanel jpLiquidaFactura;
	JPanel jpBusquedaArticulo;
	JPanel jpAutorizacionDescuento;
	/**
	 * Both authorization panels are added to the main column during construction but start hidden.
	 */
	JPanel jpAutorizacionDocumentoCaja;
	
	//Botones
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
	JButton jbGuardarAutorizacionDC;
	JButton jbCancelarAutorizacionDC;
	

	//Radiobuttons
	JRadioButton jrbDescuento;
	/**
	 * Both radio buttons are placed in bgTipoDescuento, so selecting one clears the other; both
	 * report to this panel's actionPerformed.
	 */
	JRadioButton jrbCorreccion;

	ButtonGroup bgTipoDescuento;

	//Mensajes
	JDialog jdConfirmarUsuario;
	/**
	 * Both dialogs are modal and owned by principal, so showing one blocks input to the owner
	 * window until it closes.
	 */
	JDialog jdVentanaImpresion;
	
	/**
	 * idVendedor is set from the "idVendedor" entry of a successful vendor lookup. codigoVendedor
	 * holds the typed code, or 0 when the code cannot be parsed.
	 */
	int idVendedor;
	int codigoVendedor;
	/**
	 * Copied from the cashier lookup during construction.
	 */
	int idCajero;
	/**
	 * Read from the articuloINC parameter and handed to cfFactura together with valorINC.
	 */
	int idArticuloINC;
	/**
	 * Starts at 0 and is replaced by the next invoice number once the number field has been built.
	 */
	long numeroFactura;
	/**
	 * Client document number; it is set to 0 whenever the field is empty, non-positive or not a
	 * number.
	 */
	long documento;
	double cantidad;
	
	//Constructor
	public PanelFactura(String parUsuario, int parCaja)
	{
		// Built before anything can return, so the window exists even when construction stops
		// early. It later owns both modal dialogs, and its close action ends the application.
		principal = new Principal();
		// This empty object is replaced by the result of consultarParametros further down.
		JSONObject joGeneral = new JSONObject();

		idUsuario = parUsuario;
		idCaja    = parCaja;

		Factura facturaAnterior = new Factura();
		facturaAnterior.setIdCaja(idCaja);
		// Asks for the next number of this register. The previous invoice is that number minus
		// one: for example, a next number of 1051 makes the code query invoice 1050.
		JSONObject joFA = facturaAnterior.calcularNumeroSiguienteFactura();
		// The cast unboxes a Boolean, so a missing "resultado" key throws NullPointerException.
		// When the result is false, the previous date and time fields are not assigned.
		if ((boolean) joFA.get("resultado"))
		{
			// The (long) cast requires the stored value to be a Long object; any other Number type
			// fails with ClassCastException.
			long lngNumeroFacturaAnterior = (long) joFA.get("numeroSiguiente")-1;
			//Consulta factura anterior para validar las fechas
			facturaAnterior.setNumero(lngNumeroFacturaAnterior);
			// The date and time of that invoice are stored before verificarFecha runs, so they are
			// available to it.
			facturaAnterior.consultarFactura();
			
			strFechaFacturaAnterior = facturaAnterior.getFecha();
			strHoraFacturaAnterior = facturaAnterior.getHora();
		}
		
		// A false result returns from the constructor before any parameter is read or any
		// component is added, which leaves this panel empty.
		if (verificarFecha() == false) return;

		// Both the invoice and the item start in the "grabar" mode, with no invoice number and no
		// per-item discount amount or percentage.
		accionFactura = "grabar";
		accionItemFactura = "grabar";
		numeroFactura = 0;
		valorDescuentoItem = 0;
		porcentajeDescuentoItem = 0;

		//Consultar Parametro de Item Impuesto Consumo
		parametro = new Parametro();
		parametro.setParametro("articuloINC");
		parametro.consultarParametro();
		if (parametro.getId()==0){
			// A missing articuloINC shows a message and stops construction with no components
			// built.
			JOptionPane.showMessageDialog(null, "No ha definido el parametro articuloINC");
			return;
		}
		else{
			// Integer.parseInt throws NumberFormatException if the stored value is not a whole
			// number.
			idArticuloINC = Integer.parseInt(parametro.getValor());
		}

		//Consulta Parametro de Valor INC
		parametro = new Parametro();
		parametro.setParametro("valorINC");
		parametro.consultarParametro();
		// A missing valorINC also stops construction before any layout work.
		if (parametro.getId()==0){
			JOptionPane.showMessageDialog(null, "No ha definido el parametro valorINC");
			return;
		}
		else{
			// Parsed with Double.parseDouble, so both whole and decimal text such as "8.5" are
			// accepted.
			valorINC = Double.parseDouble(parametro.getValor());
		}

		//Inicializa el Modelo
		cfFactura = new ControladorFactura();
		// The controller receives both INC values before consultarParametros is its first call.
		cfFactura.setIdArticuloINC(idArticuloINC);
		cfFactura.setValorINC(valorINC);
		
		//Seteo el Layot
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		//Consulta parametro de Multiple vendedor
		joGeneral = cfFactura.consultarParametros();
		// Decides whether the vendor fields go in the header (false) or in the article panel
		// (true). The unboxing cast throws NullPointerException if the key is missing.
		// consultarMultipleVendedor starts as a copy of the same value.
		multipleVendedor = (boolean) joGeneral.get("multipleVendedor");
		consultarMultipleVendedor = multipleVendedor;

		//Consulta si el iva esta incluido en el precio del articulo
		parametro = new Parametro();
		parametro.setParametro("ivaIncluidoPrecioArticulo");
		parametro.consultarParametro();
		// Boolean.parseBoolean returns true only for "true" in any letter case; every other value,
		// including null, gives false.
		ivaIncluidoPrecioArticulo = Boolean.parseBoolean(parametro.getValor());

		//Consulta si desea ingresar el precio por la presentacion del articulo
		precioPresentacion = false;
		parametro = new 	Parametro();
		parametro.setParametro("precioPresentacion");
		parametro.consultarParametro();
		// Unlike the previous parameter, this equals("true") test is case-sensitive, and it needs
		// getValor() to be non-null.
		if (parametro.getValor().equals("true")) precioPresentacion = true;

		//Modal de Busqueda de Articulos por Nombre
		guiBusquedaArticulo = new GuiBusquedaArticulo();
		// The article search dialog is modal, placed at 150,150 and sized 470 by 400, so showing
		// it blocks until it closes.
		guiBusquedaArticulo.setBounds(150,150,470,400);
        guiBusquedaArticulo.setModal(true);

// Consultar Codigo de Usuario, Cajero y Caja
        System.out.println("lpq - MultipleVendedor: " +multipleVendedor+" idCaja: " +idCaja+" idUsuario: " +idUsuario);
		// The register is loaded by idCaja; its description feeds the "Caja:" label in the header.
		caja = new Caja();
		caja.setId(idCaja);
		caja.consultarCaja();
		
		cajero = new Cajero();
		cajero.setIdUsuario(idUsuario);
		// The cashier is found by user id. Its id is kept in idCajero, and cajero.getIdUsuario()
		// is sent with every later vendor lookup.
		cajero.buscarCajero();
		idCajero = cajero.getId();
		
		usuario = new Usuario();
		usuario.setId(idUsuario);
		// The user record must be loaded first, because the Tercero below is found by this user's
		// document type and number; the Tercero's name is shown as the cashier.
		usuario.consultarUsuario();
		
		tercero = new Tercero();
		tercero.setIdTipoDocumento(usuario.getIdTipoDocumento());
		tercero.setDocumento(usuario.getDocumento());
		tercero.consultarTercero();
		

		// Created empty here; nothing in the constructor fills it.
		vendedor = new Vendedor();
		
// Panel Encabezado
		//Define el Panel
		jpEncabezado = new JPanel(new GridBagLayout());
		// One GridBagConstraints object is reused for every GridBagLayout panel. GridBagLayout
		// copies the constraints when a component is added, so each field is set before an add,
		// and weightx is reset afterwards so it does not carry into the next component.
		GridBagConstraints constraints = new GridBagConstraints();
		add(jpEncabezado);
		
// Define Variables de Columna y Fila		
		int posX = 0;
		// Grid cursors; they are reset at the start of each row and each panel.
		int posY = 0;
		
// Fila 001		
		//Espacio inicial del encabezado
		jcbFacturaPendiente = new JComboBox();
		JLabel jlblEspEnc01 = new JLabel("  ");
		constraints.gridx = posX;
		constraints.gridy = posY;
		// The spacer spans columns 0 to 5, which puts the pending-invoice label in column 6 and
		// its combo in column 7.
		constraints.gridwidth = 6;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.CENTER;
	    jpEncabezado.add(jlblEspEnc01, constraints);
	    constraints.weightx = 0.0;
	    
		//Etiqueta Factura Pendiente
	    posX += 6;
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
		// Choosing a pending invoice in this combo raises itemStateChanged on this panel.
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
		// Called only after jcbFacturaPendiente has its font and listener and has been placed in
		// the header row above.
		buscarFacturasProceso();		

		//Etiqueta de la caja
		jlblCaja = new JLabel();
	    jlblCajero = new JLabel();
		// The register description and cashier name come from the lookups made earlier. The
		// register label spans columns 0 and 1, and the cashier label starts at column 2 and spans
		// 3 columns.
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
		// Enter in this field fires the shared transferirFoco action listener, which most text
		// fields below also use.
		jtfNumeroFactura.addActionListener(transferirFoco);
		jtfNumeroFactura.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
				// Each typed key is passed through EntradaTeclado.validarNumero before it reaches
				// the field.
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
				// Any loss of focus runs consultarFactura, including tabbing out with the number
				// unchanged.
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
	    jtfNumeroFactura.setText(Long.toString(numeroFactura));

	    //Fecha de la Factura
	    posX++;
	    
		// strFechaSistema is converted from the first pattern to the second for display. The label
		// is set once during construction and is not refreshed by this code.
		jlblFechaFactura = new JLabel(FuncionesFecha.formatearFecha(strFechaSistema, "YYYY-mm-dd", "dd/mm/YYYY"));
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
		constraints.weightx = 0.0;
	    
		//Combo Tipo Documento
	    posX++;
		jcbIdTipoDocumento = new JComboBox();	
		// The combo is filled before this panel registers as its item listener, so filling it does
		// not reach itemStateChanged; only later changes do.
		llenarComoboTipoDocumento();
		jcbIdTipoDocumento.addItemListener(this);
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 0.0;
	    
		//Cuadro de Texto Nit
	    posX++;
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
		// Preloads the document type and number. On a non-editable combo, setSelectedItem changes
		// the selection only if an equal item is already in the list, and a change now reaches
		// itemStateChanged because the listener was added on the line above.
		documento = 222222222;
		idTipoDocumento = "CC";
		jcbIdTipoDocumento.setSelectedItem(idTipoDocumento);
		jtfDocumento.setText(Long.toString(documento));
		jtfDocumento.addFocusListener(new FocusAdapter(){
			public void focusLost(FocusEvent fe) {
				try {
					// Worked cases: "0" sets documento to 0 and clears the name. A positive number
					// such as "900" runs buscarCliente. Empty or non-numeric text throws
					// NumberFormatException, which the catch turns into documento 0 with both
					// fields cleared.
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
							// After a failed lookup the name is cleared, the controller's message
							// is shown and focus returns to the field; documento still holds the
							// number that was typed.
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
	    constraints.weightx = 0.0;
	    
	    //Cuadro de Texto Nombre del Cliente
	    posX++;
		// Not editable and not focusable: only the client lookup fills it, and tabbing skips it.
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
	    constraints.weightx = 0.0;	   
	    
		//Etiqueta Vendedor
		posX++;
		// The vendor label, code field, name field and Aut. Precio button are built once. Exactly
		// one of the two multipleVendedor branches below places them, either in the header or in
		// the article panel.
		jlblVendedor = new JLabel("Vendedor");
	    
	    //Cuadro de Texto Codigo del Vendedor
		jtfCodigoVendedor = new JTextField(6);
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
				// An empty code skips the lookup entirely, so idVendedor keeps whatever value it
				// had before.
				if (jtfCodigoVendedor.getText().length() > 0) {
					try { 
						codigoVendedor = Integer.parseInt(jtfCodigoVendedor.getText());
						// A code of 0 or less blanks the name but still runs the lookup with that
						// code. A parse failure sets the code to 0 and also still runs the lookup.
						if(codigoVendedor <=0){ 
							jtfNombreVendedor.setText(" ");
						}
					} 
					catch(Exception e) {
						codigoVendedor = 0;
						e.printStackTrace();
					}
					JSONObject joVendedor = new JSONObject();
					// The lookup sends the cashier's user id along with the code. On success,
					// idVendedor requires an Integer in the result and the name is shown. On
					// failure, the message is shown, focus returns to the code field, and
					// idVendedor keeps its previous value.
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
				// Gaining focus selects the whole code, so typing replaces it instead of appending
				// to it.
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
		jbAutorizarDescuento.setFont(new Font("Courier New", Font.BOLD, 10));
		jbAutorizarDescuento.addActionListener(this);
		jbAutorizarDescuento.setEnabled(false);
		// Starts disabled and outside focus traversal; this constructor never enables it.
		jbAutorizarDescuento.setFocusable(false);
		
		// Single-vendor layout: the vendor label goes in header column 4, the code in 5 and the
		// name from 6 spanning 5 columns. The next row holds a spacer over columns 0 to 6 and the
		// Aut. Precio button in column 7.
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
		add(jpArticulo);

 		//Fila 004
		posY=0;
		posX=0;
		
		//Habilitar Cuadro de Texto de Vendedor
		if (multipleVendedor)
		{
			//Etiqueta Codigo de Vendedor
			constraints.gridx = posX;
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
		// The caption row: "Artículo" spans columns 0 to 3, above the code field, the name field
		// and the search button. Presentation is column 4, quantity 5, unit value 6 and total 7.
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
		jtfCodigoArticulo.addActionListener(transferirFoco);
		jtfCodigoArticulo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent fe) {
				if (jtfCodigoArticulo.getText().length()>0)
				{
					// The code is upper-cased, for example "ab12" becomes "AB12", and passed
					// through Cadena.eliminarEspacios. It is written back to the field before
					// buscarArticulo is called with it and 0.
					codigoArtAlt = Cadena.eliminarEspacios(jtfCodigoArticulo.getText().toUpperCase());
					jtfCodigoArticulo.setText(codigoArtAlt);
					buscarArticulo(codigoArtAlt, 0);
				}
				else{
					// An empty code clears everything that depends on it. removeAllItems on the
					// presentation combo can raise item events to this panel.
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
				// Every key release in the code field is printed and handed to buscarFuncion
				// together with the event.
				buscarFuncion(ke);						
			}
		    @Override
		    public void keyPressed(KeyEvent ke) {}
		});
		//Posicion
		posY++;
		// The input row: code 0, name 1 and 2, "..." 3, presentation 4, quantity 5, unit value 6,
		// item value 7 and Guardar Item 8.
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
		// The search button is kept out of focus traversal, so it is used with the mouse; its
		// click is handled by actionPerformed.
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
		jcbPresentacion = new JComboBox();
		jcbPresentacion.addItemListener(this);
		// The listener is registered before this first item is added. Adding an item to an empty
		// combo selects it, so itemStateChanged sees the empty entry.
		jcbPresentacion.addItem("");
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.HORIZONTAL; //Lo toma todo horizontalmente
		jpArticulo.add(jcbPresentacion, constraints);
		constraints.weightx = 0.0;
		
		parametro = new Parametro();
		parametro.setParametro("precioPresentacion");
		parametro.consultarParametro();
		// The parameter is read again here. The combo is disabled only when the value is exactly
		// "false", so any other text leaves it enabled.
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
				if (jtfCantidad.getText().length()>0) 
				{
					// The quantity is recalculated through calcularValorItem; its boolean result
					// only controls a console print.
					if (calcularValorItem())
					{
						System.out.println("lpq - cantidad: " +cantidad);
					}
				}
			}
			@Override
			public void focusGained(FocusEvent fe) {
				jtfCantidad.selectAll();
				// Entering the quantity field with no article code sends focus back to the code
				// and clears the quantity, so a quantity is only accepted after an article.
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
				// validarDecimal receives the text as it was before the key, so the key can be
				// judged against what is already typed.
				EntradaTeclado.validarDecimal(e, jtfCantidad.getText());						
			}
		    @Override
		    public void keyReleased(KeyEvent ke) {
		    	// Escape, on key release, clears the whole item line through limpiarItemFactura.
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
		// The unit value starts read-only. When it loses focus with text in it, the item value is
		// recalculated.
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
	            	// Commas left by the previous formatting are removed before parsing. For
	            	// example, "1,2345" parses as 12345.0, and the field is rewritten through
	            	// UtilNumero.formatearNumero on every key release, including arrow keys.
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
		// A read-only result that the tab order skips.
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
		jbGuardarItem = new JButton();
		jbGuardarItem.setText("Guardar Item");
		jbGuardarItem.addActionListener(this);
		jbGuardarItem.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {	
			}
		    @Override
		    public void keyReleased(KeyEvent ke) {
		    	// Enter on the focused button triggers the same actionPerformed as a mouse click.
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
		add(jpAutorizacionDescuento);
		// The discount authorization panel stays hidden until other code shows it.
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
	    // This label is added without the constraints object, so GridBagLayout places it using
	    // default constraints rather than the cell set just above.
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
		
		// The group lets at most one discount type be selected at a time.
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
		// The justification area is 3 rows by 30 columns and spans 4 grid columns over 2 rows.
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
	    // The button row starts at column 5: spacers in 5 and 6, Cancelar Dscto. in 7 and a spacer
	    // in 8.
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
		jtfDescuentoAutorizado = new JTextField(10);
		// Hidden at start; its keys go through validarDecimal with the current text.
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
		jbGuardarDescuento = new JButton();
		jbGuardarDescuento.addActionListener(this);
		// Created hidden and without text.
		jbGuardarDescuento.setVisible(false);
		jbGuardarDescuento.setFont(new Font("Courier New", Font.BOLD, 10));
	    jpAutorizacionDescuento.add(jbGuardarDescuento, constraints);
	    constraints.weightx = 0.0;
	    


   //*** Panel Items ***//
		//Construir la tabla principal
		construirJTItemFactura();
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
		// The table's scroll pane is the first thing in the item panel's flow.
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
		// Borrar Item is placed in the item panel, after the table, not in the footer created just
		// above.
		jpItem.add(jbBorrarItem);
	
		//Reset Cursores
		posY = 0;
		posX = 0;
		
// Fila 00x
		//Etiqueta Valor Parcial Factura
		jlblValorParcialFactura = new JLabel("SubTotal");
		jlblValorParcialFactura.setHorizontalAlignment(SwingConstants.RIGHT);
	    jpPie.add(jlblValorParcialFactura);
		posX+=1;

		//Cuadro de Texto Valor Parcial Factura
		jtfValorParcialFactura = new JTextField(8);
		jtfValorParcialFactura.setHorizontalAlignment(SwingConstants.RIGHT);
		// The four totals fields are right-aligned, read-only and not focusable, so only code
		// writes them and tabbing passes over them.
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
		// The invoice total is shown in the largest font of the footer, bold at 20 points.
		jtfValorTotalFactura.setFont(new Font("Arial", Font.BOLD, 20));
		jtfValorTotalFactura.setBackground(new Color(255,255,255));
	    jpPie.add(jtfValorTotalFactura);
		posY+=1;
		posX=0;
		
		//Boton Pagar Factura	
		jbPagarFactura = new JButton();
		jbPagarFactura.setText("Pagar Factura");
		jbPagarFactura.addActionListener(this);
		// Pagar Factura is the last component in the footer's flow.
		jpPie.add(jbPagarFactura);
		
	    //*** Panel Pago ***//
		//Define el Panel
		jpPago = new JPanel(new GridBagLayout());
		add(jpPago);
		// The payment panel is created hidden.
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
		// Payment panel row 0 holds captions. Several captions share a cell, and GridBagLayout
		// lays out only visible components, so column 1 shows "Valor" while the hidden "Número"
		// waits.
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
		// Column 2 holds "Entidad" (hidden), "Recibido" (visible) and "Valor Bono" (hidden).
		jpPago.add(jlblEntidadBancaria, constraints);					
		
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
		// The card-number caption goes in column 3 and starts hidden.
		jpPago.add(jlblTarjeta, constraints);				
		posX+=1;	    		

		// The constraints still hold column 3, so "Cambio", "Vlr.Redimido" and the Autorizar Bono
		// button are added to the same cell as the card caption.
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
		// The "Autorización" caption goes in column 4, hidden.
		jpPago.add(jlblAutorizacion, constraints);
		posX+=1;
	    
	    //Caja Combo Medio Pago
	    posY+=1;
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BASELINE;
		// In the method combo, Enter (on key press) moves focus to the value field; F10 and Escape
		// (on key release) click Liquidar Factura and Cancelar.
		jcbMedioPago = new JComboBox();
		jcbMedioPago.addItemListener(this);
		jcbMedioPago.addKeyListener(new KeyListener() {	
			@Override
			public void keyTyped(KeyEvent e) { }
	        @Override
	        public void keyReleased(KeyEvent ke) {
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
		// Row 1 holds the inputs: method combo 0, value or document number 1, bank, cash received
		// or voucher value 2, card, redeemed amount or change 3, authorization 4, and Adicionar
		// F.P. 6.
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
				// Validation sees the text with the display commas removed.
				EntradaTeclado.validarDecimal(ke, jtfValorMedioPago.getText().replace(",", ""));
			}
	        @Override
	        public void keyReleased(KeyEvent ke) {
	        	if (ke.getKeyCode() == KeyEvent.VK_F10) jbLiquidarFactura.doClick();
				if (ke.getKeyCode() == KeyEvent.VK_ESCAPE)	jbCancelar.doClick();
	            //Dar formato a la cantidad
	            if (jtfValorMedioPago.getText().length()>0 && ke.getKeyCode() != KeyEvent.VK_ENTER)
	            {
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
				if (jtfNumeroDC.getText().length() > 0) {
					// A non-empty document number runs buscarDocumentoCaja and enables Autorizar
					// Bono, whatever the search found.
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
		// The payment value and the cash-document number share column 1 of row 1.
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
	    // The voucher value is read-only and starts hidden.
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
					// Leaving the cash-received field with text computes the change and shows it
					// formatted.
					jtfEfectivoCambio.setText(UtilNumero.formatearNumero(calcularCambio()));
				}
			}
			@Override
			public void focusGained(FocusEvent e) {jtfEfectivoRecibido.selectAll();}
			private double calcularCambio() {
				// Change is cash received minus the payment value, commas removed. For example,
				// 50,000 received against 42,500 gives 7,500. Receiving 40,000 gives a negative
				// result, so the code shows a message, selects the field again and returns 0.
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
				// Escape clicks Cancelar, and every key release re-formats the amount.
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
		jcbEntidadBancaria.addItemListener(this);
		jcbEntidadBancaria.setVisible(false);
		jcbEntidadBancaria.addKeyListener(new KeyListener() {	
			@Override
			public void keyTyped(KeyEvent e) { }
	        @Override
	        public void keyReleased(KeyEvent ke) { }
	        @Override
	        public void keyPressed(KeyEvent ke) {
	        	// Enter on the bank combo moves focus to the card-number field.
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
	    jtfEfectivoCambio.setFont(new Font("Arial", Font.BOLD, 22));
	    jtfEfectivoCambio.setForeground(Color.blue);
	    // The change field is outside the tab order; only calcularCambio fills it.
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
		jpPago.add(jtfTarjeta, constraints);
		// Card number, redeemed amount and change share column 3 of row 1.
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
		// The authorization code field goes in column 4, hidden, and accepts keys through
		// validarNumero.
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
		    		// Enter on the focused button clicks it.
		    		jbAdicionarMedioPago.doClick();	
		    	}
		    }
		    @Override
		    public void keyPressed(KeyEvent ke) { }
		});
		posX+=1;
		constraints.gridx = posX;
		// The cursor was advanced twice from 4, so the button sits in column 6. Its row is set to
		// 1 directly, the same value posY holds here.
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.BASELINE;
		jpPago.add(jbAdicionarMedioPago, constraints);

//*** Panel Autorizacion Documentos Caja ***//
		//Define el Panel
		jpAutorizacionDocumentoCaja = new JPanel(new GridBagLayout());
		add(jpAutorizacionDocumentoCaja);
		// Created hidden.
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
		jpPago.add(jlblDetalleDocumentoCaja, constraints);
		constraints.weightx = 0.0;

		// Called after every payment field exists and after this panel became the combo's item
		// listener. Any item event raised while the combo is filled therefore finds all the fields
		// already built.
		llenarMedioPago();
		
		//FilaY
	    posX=0;
	    // The cash-document authorization panel has its own grid. Its row 0 is eight spacer labels
	    // across columns 0 to 7, which give those columns a width.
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
		// Row 1: justification label 0, text area over columns 1 to 4 and two rows, "Valor:"
		// caption 5 and the value field 6.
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
	        	// Only digits pass validation, yet the re-formatted text can contain commas, so
	        	// commas are stripped before each parse.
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
	    // Row 2: Guardar in column 5 and Cancelar in column 6.
	    posX=5;

		//Boton Guardar Autorizacion
		constraints.gridx = posX;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.weightx = 1.0;
		constraints.fill = GridBagConstraints.CENTER;
	    jbGuardarAutorizacionDC = new JButton("Guardar");
	    jbGuardarAutorizacionDC.addActionListener(this);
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
	    jbCancelarAutorizacionDC.addActionListener(this);
		jpAutorizacionDocumentoCaja.add(jbCancelarAutorizacionDC, constraints);
	    constraints.weightx = 0.0;

// Panel Medio Pago Factura
		
		//Define el Panel
		jpMedioPagoFactura = new JPanel(new FlowLayout());
		add(jpMedioPagoFactura);
		// The payment methods panel holds the method table and, nested inside it, the button
		// panel; both start hidden.
		jpMedioPagoFactura.setVisible(false);
	
		//Reset Cursores
		posY = 0;
		
// Fila 00x

		//Construir la tabla principal
		construirJTMedioPagoFactura();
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
		jpMedioPagoFactura.add(jpLiquidaFactura);
		// Nested inside jpMedioPagoFactura and hidden on its own, so showing the outer panel alone
		// does not reveal these buttons.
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
		// Borrar F.P. starts disabled.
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
		// Liquidar Factura is outside the tab order; it is reached by mouse or by F10 from the
		// payment fields.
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
		// Cancelar sits in column 2 of the same row; Escape in several payment fields clicks it.
		constraints.gridx = 2;
		constraints.gridy = posY;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.fill = GridBagConstraints.CENTER;
		jpLiquidaFactura.add(jbCancelar, constraints);
		
// Fila 00x
		posY++;
		jbLimpiarFactura = new JButton();
		jbLimpiarFactura.setText("Nueva Factura");
		jbLimpiarFactura.addActionListener(this);
		// Added directly to the main column and hidden. Escape on release and Enter on press both
		// click it.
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
		// With a null layout, every child here is positioned by its own setBounds call.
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
 				// Escape in the name field clicks Cancelar Búsqueda.
 				if (ke.getSource().equals(jtfNombreArticuloBusqueda)) {
 					if (ke.getKeyCode() == KeyEvent.VK_ESCAPE)	jbCancelarBusqueda.doClick();
 				}
 		    }
 		   
 		    @Override
 		    public void keyPressed(KeyEvent ke) {  
 				if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
 					// Enter starts a search only when at least 7 characters are typed. "ARROZ" (5)
 					// empties the results, while "ARROZ D" (7) starts a new thread.
 					if (jtfNombreArticuloBusqueda.getText().length() >= 7) {
 						Runnable rnnBuscarArticulo = new Runnable() {	
 							public void run() { //Se ejecuta al iniciar el hilo
 					           try { 
 					        	  // The flag is set inside the new thread, just before
 					        	  // buscarArticuloNombre runs there rather than on the event
 					        	  // thread.
 					        	  blIngresoTecla = true;
 					              buscarArticuloNombre();
 					           }
 					           catch (Exception e) {
 					        	  // An exception in the search thread is written through logCaja
 					        	  // and printed; it does not reach the screen.
 					        	  logCaja.escribirLog("logCaja", "Error en hilo de busqueda", e);
 					              e.printStackTrace();
 					           }
 					        }
 				        };
 						
 						Thread thBusquedaArticulo = new Thread(rnnBuscarArticulo);
 						thBusquedaArticulo.start();
 					}
 					else{
 						// Short text empties the visible list and the article map and sets
 						// blContinuarBusqueda to false.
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
		dlmArticulos = new DefaultListModel<>();
		jlArticulos = new JList<>(dlmArticulos);
		// Single selection with 10 visible rows. Selections reach this panel's valueChanged, Enter
		// in the list calls seleccionarArticulo, and other keys are only printed.
		jlArticulos.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jlArticulos.setVisibleRowCount(10);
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
 						seleccionarArticulo();
 					}
 					else System.out.println("lpq - keyCode: " +ke.getKeyCode());
 				}
 			}
 			
  		});
		jpBusquedaArticulo.add(jlArticulos);
		
		//Listado Scroll Articulos
		jspArticulos = new JScrollPane(jlArticulos);
		// The result list is 580 by 280, with scroll bars enlarged to 42 pixels wide and 48 pixels
		// tall.
		jspArticulos.setBounds(111, 66, 580, 280);
		jspArticulos.getVerticalScrollBar().setPreferredSize(new Dimension(42,48));
		jspArticulos.getHorizontalScrollBar().setPreferredSize(new Dimension(22,48));
		jpBusquedaArticulo.add(jspArticulos);
		
		//Boton Cancelar Busqueda
		jbCancelarBusqueda = new JButton();
		// Escape while this button has focus clicks it.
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
		jdConfirmarUsuario.setTitle("Confirmaci\u00f3n");
		jdConfirmarUsuario.setLayout(null);
		jdConfirmarUsuario.setBounds(100, 100, 600, 400);

		//Etiqueta Usuario
		jlblIdUsuarioAutorizado = new JLabel("Usuario:");
		jlblIdUsuarioAutorizado.setBounds(30, 10, 150, 20);
		// JDialog.add forwards to the content pane, so this explicit getContentPane().add and the
		// plain add calls below put all four controls in the same container.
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
	            // Aceptar reacts to Enter on release, while Cancelar below reacts on press.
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
		jdVentanaImpresion.setTitle("Impresi\u00f3n");
		jdVentanaImpresion.setLayout(new BorderLayout());
        jdVentanaImpresion.setBounds(20,20,400,600);

		//Area de Texto
		jtaTextoImpresion = new JTextArea();
		jtaTextoImpresion .setAutoscrolls(true);
		// A fixed-width font keeps each line of the printed text aligned in columns.
		jtaTextoImpresion .setFont(new Font("Courier New", Font.PLAIN, 11));

		//Area con scroll
		jspTextoImpresion = new JScrollPane();
		jspTextoImpresion.setViewportView(jtaTextoImpresion);
		// Added without a constraint, so the scroll pane takes the BorderLayout center and fills
		// the dialog.
		jdVentanaImpresion.add(jspTextoImpresion);
				
		//Cierra la aplicacion al cerrar la ventana principal
		principal.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
	}

}
