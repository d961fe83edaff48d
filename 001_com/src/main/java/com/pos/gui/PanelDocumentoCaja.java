/*
 * A Swing panel for a point-of-sale till that issues cash documents: receipts (type 1), gift bonds
 * (type 2) and cash refunds (type 4). It also prints refunds that are still pending. The
 * constructor loads the till and cashier and builds a title strip with a document-type combo and a
 * Crear button. It then builds a form panel that stays hidden until llamarReciboCaja shows it and
 * sets it up for the chosen type. Guardar runs validarCampos and then either guardarReciboCaja or
 * guardarDevolucionCaja. A refund first needs a source document found by buscarDocumentoDevolucion
 * and a supervisor check in a modal dialog (verificarAutorizador). The payment and refund state
 * these steps share lives in instance fields that limpiarReciboCaja resets after each save.
 */
package com.pos.gui;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.base.Almacen;
import com.pos.base.Caja;
import com.pos.base.Cajero;
import com.pos.base.DataBase;
import com.pos.base.DevolucionCaja;
import com.pos.base.DevolucionVenta;
import com.pos.base.DocumentoCaja;
import com.pos.base.EntidadBancaria;
import com.pos.base.Factura;
import com.pos.base.MedioPago;
import com.pos.base.MedioPagoFactura;
import com.pos.base.Parametro;
import com.pos.base.ReciboCaja;
import com.pos.base.RedencionDocumentoCaja;
import com.pos.base.TipoReciboCaja;
import com.pos.base.Usuario;
import com.pos.main.ImpresionDevolucionCaja;
import com.pos.main.ImpresionReciboCaja;
import com.pos.util.Cadena;
import com.pos.util.CryptCadena;
import com.util.EntradaTeclado;
import com.pos.util.FuncionesFecha;
import com.pos.util.FuncionesImpresora;
import com.pos.util.LicenciaCaja;
import com.pos.util.LogCaja;
import com.pos.util.UtilNumero;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The class is its own ActionListener for the buttons and its own ItemListener for the
 * payment-method and bank-entity combos. Its three KeyListener methods are empty, so every
 * keyboard shortcut lives in the anonymous listeners attached to single components.
 */
public class PanelDocumentoCaja
extends JPanel
implements ActionListener, KeyListener, ItemListener
{
	
	/**
	 * idMedioPago starts as the id read from parameter medioPagoEfectivo and then follows the name
	 * chosen in jcbIdMedioPago. idTipoReciboCaja is 1, 2 or 4 as passed to llamarReciboCaja, and
	 * the value 4 alone sends Guardar to the refund path.
	 */
	private int idMedioPago, idCaja, idAlmacen, idEntidadBancaria, idCajero, idTipoReciboCaja;
	/**
	 * intNumeroDocumentoDC holds the number of the refund source document found by
	 * buscarDocumentoDevolucion and is set back to 0 when that lookup rejects the document.
	 * guardarDevolucionCaja treats a value of 0 or less as no source. intIdCajaFactura holds the
	 * till resolved from an invoice prefix, and intIdAlmacenRC holds the store resolved from a
	 * bond prefix.
	 */
	private int intNumeroDocumentoDC = 0, intIdCajaFactura = 0, intIdAlmacenRC = 0;
	private String idUsuario,strNumeroDocumentoDC,strIdUsuarioAutorizado;
	/**
	 * comisionMedioPago is a percentage taken from the selected bank entity.
	 * valorComisionMedioPago is that percentage of valorPago, rounded to zero decimals.
	 * efectivoRecibido is refreshed only by calcularCambio. dblValorDocumento is the source
	 * document's value, and a refund may not exceed it.
	 */
	private double comisionMedioPago = 0.0, valorComisionMedioPago = 0.0, valorPago = 0.0, efectivoRecibido = 0.0, dblValorDocumento = 0.0;
	/**
	 * caja starts as this panel's own till, but an invoice lookup in buscarDocumentoDevolucion
	 * replaces it with the till that owns the prefix. The printer fallback caja.getImpresora() in
	 * the print paths reads whichever till was loaded last.
	 */
	Caja caja;
	Almacen almacen;
	Usuario usuario;
	DocumentoCaja documentoCaja;
	/**
	 * Set by the bond lookup in buscarDocumentoDevolucion and read again by guardarDevolucionCaja
	 * to zero that receipt's balance. guardarReciboCaja replaces it with the new receipt it saves.
	 */
	ReciboCaja reciboCaja;
	DevolucionVenta devolucionVenta;
	DevolucionCaja devolucionCaja;
	RedencionDocumentoCaja redencionDocumentoCaja;
	MedioPago medioPago;	
	Parametro parametro;
	EntidadBancaria entidadBancaria;
	FuncionesFecha funcionesFecha;
	LogCaja logCaja;
	Cajero cajero;
	TipoReciboCaja tipoReciboCaja;
	Factura factura;
	MedioPagoFactura medioPagoFactura;
	Principal principal;
	CryptCadena cryptCadena;
	LicenciaCaja licenciaCaja;
	DataBase dataBase;
	
	JTextField jtfNombreCliente, jtfDocumentoCliente, jtfTelefonoCliente, jtfEmailCliente,
							jtfValorPago, jtfEfectivoRecibido, jtfValorCambio, jtfNumeroDocumento,
							jtfIdUsuarioAutorizado;
	JTextArea jtaDetalle;
	JLabel jlblTitulo, jlblNombreCliente, jlblDocumentoCliente, jlblTelefonoCliente, jlblEmailCliente, jlblValorPago, jlblValorRecibido,
					jlblValorCambio, jlblDetalle, jlblMedioPago, jlblTipoDocumentoCaja, jlblEntidadBancaria, jlblDCPendiente, jlblDocumentoDevolucion,
					jlblIdUsuarioAutorizado, jlblPassword,jlblEspacioAutDC;
	JButton jbCrearDocumentoCaja, jbAceptarReciboCaja, jbCancelarReciboCaja, jbImprimirDocumentoCaja,
								jbAutorizarDevolucion, jbAceptarAutenticarUsuario, jbCancelarAutenticarUsuario;
	JComboBox jcbIdMedioPago, jcbTipoDocumentoCaja, jcbIdEntidadBancaria, jcbDCPendienteImpresion, jcbTipoDocumentoDevolucion;
	/**
	 * The constructor replaces jpTitulo, jpDocumentoCaja and jpReciboCaja with new panels. The
	 * instances created here are the ones the no-argument constructor is left with.
	 */
	JPanel jpDocumentoCaja = new JPanel(), jpTitulo = new JPanel(), jpReciboCaja = new JPanel(), jpEntregaParcial = new JPanel(),
			jpAutorizacionDocumentoCaja = new JPanel();
	JPasswordField jpfPassword;
	JDialog jdConfirmarUsuario;
	GridBagConstraints gbcReciboCaja;
  /**
   * A grid cursor shared by the whole constructor. Each cell reads it into a fresh
   * GridBagConstraints, and it goes back to 0,0 before the second panel is laid out.
   */
  int intPosX, intPosY;
  /**
   * Records the combo index of the payment method that llenarMedioPago selects by default.
   */
  private int indexDefectoMedioPago;
  /**
   * blnPagoEntidadBancaria is true when the current payment method has bank entities.
   * blAutorizacion becomes true only after verificarAutorizador succeeds, and
   * guardarDevolucionCaja refuses to save without it.
   */
  private boolean blnPagoEntidadBancaria = false, blAutorizacion = false;
  /**
   * jaMP is the payment-method list loaded for the combo and is used to map a displayed name back
   * to its id. jaEB is the same kind of list for the bank entities of the current payment method.
   */
  private JSONArray jaMP = new JSONArray(), jaEB = new JSONArray();
  private JSONObject joResultado = new JSONObject();
  /**
   * Pending refunds for printing, one object per entry with item, tipoDocumento, numero and
   * descripcion. Items are numbered from 1 so that they match combo indexes, because index 0 of
   * the combo is the prompt.
   */
  JSONArray jaPendienteImprimir;
	
	/**
	 * Builds no components. Every other method works on controls that only the two-argument
	 * constructor creates.
	 */
	public PanelDocumentoCaja() 
	{
		setLayout(new BorderLayout(5,5));
	}
	
	/**
	 * The order of steps matters here. idAlmacen and idCaja must be set before
	 * consultarDevolucionesCajaPendientes runs, and every form control must exist before
	 * limpiarReciboCaja, which touches nearly all of them, is called.
	 */
	public PanelDocumentoCaja(int idCaja, String idUsuario) 
	{
		System.out.println("en gui...: "+idCaja+" idUsuario: "+idUsuario);
		// The Principal instance is the owner of the modal authorisation dialog built at the end
		// of the constructor.
		this.principal = new Principal();
		this.idCaja = idCaja;
		this.idUsuario = idUsuario;
		caja = new Caja();
		caja.setId(idCaja);
		caja.consultarCaja();
		// The store id comes from the till record and is used in every query and document this
		// panel creates.
		idAlmacen = caja.getIdAlmacen();
		
		cajero = new Cajero();
		cajero.setIdUsuario(idUsuario);
		cajero.buscarCajero();
		// The cashier is found by user id, and its id is stamped on every receipt, refund and
		// redemption saved here.
		idCajero = cajero.getId();
		logCaja = new LogCaja();
		
		setLayout(new BorderLayout(5,5));
		/**
		 * jpTitulo
		 */
		jpTitulo = new JPanel(new GridBagLayout());
		// Title grid: the heading spans 7 columns and rows 0 and 1, a spacer takes row 2, and the
		// controls sit on row 3.
		intPosX = 0; intPosY = 0;
		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 7;
		gbcReciboCaja.gridheight = 2;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jlblTitulo = new JLabel("DOCUMENTOS DE CAJA");
		jlblTitulo.setHorizontalAlignment(SwingConstants.CENTER);
		jpTitulo.add(jlblTitulo,gbcReciboCaja);	
		intPosX = 0; intPosY+=2;
		
		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		JLabel jlblEspacioB1TDC = new JLabel("   ");
		jpTitulo.add(jlblEspacioB1TDC,gbcReciboCaja);			
		intPosX = 0; intPosY++;

		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jlblTipoDocumentoCaja = new JLabel("   Tipo Documento");
		jlblTipoDocumentoCaja.setFont(new Font("Courier New",Font.BOLD, 10));
		jpTitulo.add(jlblTipoDocumentoCaja,gbcReciboCaja);
		
		intPosX++;
		
		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jcbTipoDocumentoCaja = new JComboBox();
		jcbTipoDocumentoCaja.setFont(new Font("Courier New",Font.BOLD, 10));
		// Active document types are listed in the order the query returns them. actionPerformed
		// maps combo indexes 0, 1 and 2 to type ids 1, 2 and 4, so the list order must match that
		// mapping.
		JSONArray jaCondiciones = new JSONArray();
		JSONObject joCondicion = new JSONObject();
		JSONArray jaTRC = new JSONArray();
		JSONObject joTRC;
		tipoReciboCaja = new TipoReciboCaja();
		tipoReciboCaja.setEstado("activo");
		jaTRC = tipoReciboCaja.listarTipoReciboCaja(jaCondiciones);
		Iterator<JSONObject> iteratorTRC = jaTRC.iterator();
		while(iteratorTRC.hasNext())
		{
			joTRC = iteratorTRC.next();
			jcbTipoDocumentoCaja.addItem((String)joTRC.get("nombre"));
		}
		jcbTipoDocumentoCaja.addKeyListener(new KeyListener() {
			
			public void keyTyped(KeyEvent e) {
			}
			
			public void keyReleased(KeyEvent ke) {
				// Enter on the type combo moves focus to Crear instead of changing the selection.
				if(ke.getKeyCode()==KeyEvent.VK_ENTER)
				{
					jbCrearDocumentoCaja.requestFocus();
				}				
			}
			
			public void keyPressed(KeyEvent e) {
			}
		});
		
		jpTitulo.add(jcbTipoDocumentoCaja,gbcReciboCaja);
		
		intPosX++;
		
		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.VERTICAL;
		jbCrearDocumentoCaja = new JButton("Crear");
		jbCrearDocumentoCaja.setFont(new Font("Courier New",Font.BOLD, 10));
		jbCrearDocumentoCaja.addActionListener(this);
		jbCrearDocumentoCaja.addKeyListener(new KeyListener() {
			
			public void keyTyped(KeyEvent e) {
			}
			
			public void keyReleased(KeyEvent ke) {
				// Enter on the focused Crear button calls doClick, which runs the Crear branch of
				// actionPerformed.
				if(ke.getKeyCode()==KeyEvent.VK_ENTER)
				{
					jbCrearDocumentoCaja.doClick();
				}				
			}
			
			public void keyPressed(KeyEvent e) {
			}
		});
		
		jpTitulo.add(jbCrearDocumentoCaja,gbcReciboCaja);		

		jaPendienteImprimir = new JSONArray();
		// Loads the pending refunds, so the size check below decides whether the print controls
		// are placed in the grid at all.
		consultarDevolucionesCajaPendientes();
		
		intPosX++;
		
		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		JLabel jlblEspacioC1TDC = new JLabel("          ");
		jpTitulo.add(jlblEspacioC1TDC,gbcReciboCaja);
				
		// The label, combo and button are created even when nothing is pending.
		// llenarComboPendienteImpresion and limpiarReciboCaja toggle their visibility later and
		// would otherwise find them null.
		jlblDCPendiente = new JLabel("Devolución por Impresión");
		jcbDCPendienteImpresion = new JComboBox();
		jbImprimirDocumentoCaja = new JButton("Imprimir");
		
		// With no pending refunds, two spacer labels take the place of the combo and the button so
		// the row keeps the same number of columns.
		if(jaPendienteImprimir.size() > 0)
		{		
			intPosX++;
			
			gbcReciboCaja = new GridBagConstraints();
			gbcReciboCaja.gridx = intPosX;
			gbcReciboCaja.gridy = intPosY;
			gbcReciboCaja.gridwidth = 1;
			gbcReciboCaja.gridheight = 1;
			gbcReciboCaja.weightx = 1;
			gbcReciboCaja.fill = GridBagConstraints.BOTH;
			jlblDCPendiente.setFont(new Font("Courier New",Font.BOLD, 10));
			jpTitulo.add(jlblDCPendiente,gbcReciboCaja);
			
			intPosX++;
			
			gbcReciboCaja = new GridBagConstraints();
			gbcReciboCaja.gridx = intPosX;
			gbcReciboCaja.gridy = intPosY;
			gbcReciboCaja.gridwidth = 1;
			gbcReciboCaja.gridheight = 1;
			gbcReciboCaja.weightx = 1;
			gbcReciboCaja.fill = GridBagConstraints.BOTH;

			jcbDCPendienteImpresion.setFont(new Font("Courier New",Font.BOLD, 10));
			// Fills the combo with a prompt followed by one line per pending refund, so the combo
			// index equals the entry's item number.
			llenarComboPendienteImpresion();
			jpTitulo.add(jcbDCPendienteImpresion,gbcReciboCaja);
			
			intPosX++;
			
			gbcReciboCaja = new GridBagConstraints();
			gbcReciboCaja.gridx = intPosX;
			gbcReciboCaja.gridy = intPosY;
			gbcReciboCaja.gridwidth = 1;
			gbcReciboCaja.gridheight = 1;
			gbcReciboCaja.weightx = 1;
			gbcReciboCaja.fill = GridBagConstraints.VERTICAL;
			jbImprimirDocumentoCaja.setFont(new Font("Courier New",Font.BOLD, 10));
			jbImprimirDocumentoCaja.addActionListener(this);
			jpTitulo.add(jbImprimirDocumentoCaja,gbcReciboCaja);
		}
		else
		{
			intPosX++;
			
			gbcReciboCaja = new GridBagConstraints();
			gbcReciboCaja.gridx = intPosX;
			gbcReciboCaja.gridy = intPosY;
			gbcReciboCaja.gridwidth = 1;
			gbcReciboCaja.gridheight = 1;
			gbcReciboCaja.weightx = 1;
			gbcReciboCaja.fill = GridBagConstraints.BOTH;
			JLabel jlblEspacioC2TDC = new JLabel("          ");
			jpTitulo.add(jlblEspacioC2TDC,gbcReciboCaja);
			
			intPosX++;			
			gbcReciboCaja = new GridBagConstraints();
			gbcReciboCaja.gridx = intPosX;
			gbcReciboCaja.gridy = intPosY;
			gbcReciboCaja.gridwidth = 1;
			gbcReciboCaja.gridheight = 1;
			gbcReciboCaja.weightx = 1;
			gbcReciboCaja.fill = GridBagConstraints.BOTH;
			JLabel jlblEspacioC3TDC = new JLabel("          ");
			jpTitulo.add(jlblEspacioC3TDC,gbcReciboCaja);
		}
		
		intPosX++;			
		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		JLabel jlblEspacioC3TDC = new JLabel("           ");
		jpTitulo.add(jlblEspacioC3TDC,gbcReciboCaja);
		
		intPosX++;			
		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		JLabel jlblEspacioC4TDC = new JLabel("                  ");
		jpTitulo.add(jlblEspacioC4TDC,gbcReciboCaja);	
		
		add(jpTitulo,BorderLayout.NORTH);
		JLabel jlblEspacioIzq = new JLabel("       ");
		add(jlblEspacioIzq,BorderLayout.WEST);
		JLabel jlblEspacioDer = new JLabel("       ");
		add(jlblEspacioDer,BorderLayout.EAST);
		
		jpDocumentoCaja = new JPanel();
		// The form panel is nested inside jpDocumentoCaja, which takes the centre region between
		// two spacer labels.
		add(jpDocumentoCaja,BorderLayout.CENTER);
		
		/**
		 * jpReciboCaja
		 */
		jpReciboCaja = new JPanel(new GridBagLayout());
		// Hides the form until a document type is created. It relies on jcbTipoDocumentoCaja
		// already existing, because it also requests focus on that combo.
		ocultarPaneles();
			
		// Form rows: 0 source document, 1 name and cédula, 2 e-mail and phone, 3 and 4
		// observations, 5 payment method and entity, 6 value, received and change, 7 spacer, 8
		// buttons.
		intPosX = 0;
		intPosY = 0;
		
		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jlblDocumentoDevolucion = new JLabel("Origen Devolución");
		jpReciboCaja.add(jlblDocumentoDevolucion,gbcReciboCaja);
		gbcReciboCaja.weightx = 0;

		intPosX++;
		
		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jcbTipoDocumentoDevolucion = new JComboBox();
		// Index 0 is the prompt, 1 is an invoice and 2 a bond or goods layaway.
		// buscarDocumentoDevolucion and guardarDevolucionCaja branch on these exact indexes.
		jcbTipoDocumentoDevolucion.addItem("Seleccione el documento origen");
		jcbTipoDocumentoDevolucion.addItem("Factura");
		jcbTipoDocumentoDevolucion.addItem("Bono o Sep. de Mercancía");
		jcbTipoDocumentoDevolucion.addKeyListener(new KeyListener() {
			
			public void keyTyped(KeyEvent ke) {
			}
			
			public void keyReleased(KeyEvent ke) {
			}
			
			public void keyPressed(KeyEvent ke) {
				if(ke.getKeyCode()==KeyEvent.VK_ENTER)
				{
					jtfNumeroDocumento.requestFocus();
				}
			}
		});
		jpReciboCaja.add(jcbTipoDocumentoDevolucion,gbcReciboCaja);
		
		gbcReciboCaja.weightx = 0;
		intPosX++;
	
		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 2;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.VERTICAL;
		jtfNumeroDocumento = new JTextField(15);
		jtfNumeroDocumento.addActionListener(transferirFoco);
		// When the field loses focus with text in it, the source document is looked up. Because
		// transferirFoco moves focus on Enter, pressing Enter also starts the lookup.
		jtfNumeroDocumento.addFocusListener(new FocusListener() {
			
			public void focusLost(FocusEvent e) {
				if(jtfNumeroDocumento.getText().length() > 0)
				{
					buscarDocumentoDevolucion();
				}
			}
			
			public void focusGained(FocusEvent e) {
				// Selects the whole text on focus, so typing replaces the previous number.
				jtfNumeroDocumento.selectAll();
			}
		});
		jpReciboCaja.add(jtfNumeroDocumento,gbcReciboCaja);		
		
		gbcReciboCaja.weightx = 0;
		intPosY++;
		intPosX = 0;
		
		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jlblNombreCliente = new JLabel("Nombre");
		jpReciboCaja.add(jlblNombreCliente,gbcReciboCaja);		

		intPosX++;

		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 3;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jtfNombreCliente = new JTextField(30);
		jtfNombreCliente.addActionListener(transferirFoco);
		jpReciboCaja.add(jtfNombreCliente,gbcReciboCaja);
		
		intPosX+=3;

		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jlblDocumentoCliente = new JLabel("  Cédula");
		jpReciboCaja.add(jlblDocumentoCliente,gbcReciboCaja);		

		intPosX++;
		
		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jtfDocumentoCliente = new JTextField(6);
		jtfDocumentoCliente.addActionListener(transferirFoco);
		// Typed characters pass through EntradaTeclado.validarNumero. Both save methods later
		// parse this field with Long.parseLong.
		jtfDocumentoCliente.addKeyListener(new KeyListener() {
			
			public void keyTyped(KeyEvent ke) {
				EntradaTeclado.validarNumero(ke);					
			}
			
			public void keyReleased(KeyEvent e) {
			}
			
			public void keyPressed(KeyEvent e) {
			}
		});
		jpReciboCaja.add(jtfDocumentoCliente,gbcReciboCaja);	
		
		intPosX = 0;		
		intPosY++;
		
		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jlblEmailCliente = new JLabel("e-mail");
		jpReciboCaja.add(jlblEmailCliente,gbcReciboCaja);

		intPosX++;

		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 3;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jtfEmailCliente = new JTextField(30);
		jtfEmailCliente.addActionListener(transferirFoco);
		jpReciboCaja.add(jtfEmailCliente,gbcReciboCaja);	

		intPosX += 3;
		
		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jlblTelefonoCliente = new JLabel("  Teléfono");
		jpReciboCaja.add(jlblTelefonoCliente,gbcReciboCaja);

		intPosX++;

		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jtfTelefonoCliente = new JTextField(15);
		jtfTelefonoCliente.addActionListener(transferirFoco);
		jpReciboCaja.add(jtfTelefonoCliente,gbcReciboCaja);
		
		intPosX = 0;
		intPosY++;
		
		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jlblDetalle = new JLabel("Observaciones");
		jpReciboCaja.add(jlblDetalle,gbcReciboCaja);		
		
		intPosX++;
		
		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		// The observations area spans 4 columns and 2 rows, so the next row starts at intPosY + 2.
		gbcReciboCaja.gridwidth = 4;
		gbcReciboCaja.gridheight = 2;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jtaDetalle = new JTextArea(3, 50);
		jtaDetalle.setBorder(BorderFactory.createLineBorder(Color.gray));
		jpReciboCaja.add(jtaDetalle,gbcReciboCaja);
		
		intPosX = 0;
		intPosY+=2;
		
		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jlblMedioPago = new JLabel("Medio de Pago");
		jpReciboCaja.add(jlblMedioPago,gbcReciboCaja);
		
		intPosX++;

		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jcbIdMedioPago = new JComboBox();
		// The combo is filled before this panel registers as its ItemListener, so loading the list
		// does not run itemStateChanged.
		llenarMedioPago();
		jcbIdMedioPago.addItemListener(this);
		jcbIdMedioPago.addKeyListener(new KeyListener() {
			
			public void keyTyped(KeyEvent e) {
			}
			
			public void keyReleased(KeyEvent ke) {
				if(ke.getKeyCode()==KeyEvent.VK_ENTER)
				{
					// Index 0 is the first method returned by listarMedioPago. From there Enter
					// goes straight to the value field, and from any other method it goes to the
					// bank-entity combo first.
					if(jcbIdMedioPago.getSelectedIndex()==0)
					{
						jtfValorPago.requestFocus();
					}
					else
					{
						jcbIdEntidadBancaria.requestFocus();
					}
				}				
			}
			
			public void keyPressed(KeyEvent e) {
			}
		});
		jpReciboCaja.add(jcbIdMedioPago,gbcReciboCaja);
		
		intPosX++;

		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jlblEntidadBancaria = new JLabel("  Entidad");
		jpReciboCaja.add(jlblEntidadBancaria,gbcReciboCaja);
		
		intPosX++;

		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 2;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jcbIdEntidadBancaria = new JComboBox();
		// Selecting an entity runs seleccionarEntidadBancaria, which refreshes idEntidadBancaria
		// and the commission percentage.
		jcbIdEntidadBancaria.addItemListener(this);
		jcbIdEntidadBancaria.addKeyListener(new KeyListener() {
			
			public void keyTyped(KeyEvent e) {
			}
			
			public void keyReleased(KeyEvent ke) {
				if(ke.getKeyCode()==KeyEvent.VK_ENTER)
				{
					jtfValorPago.requestFocus();
				}				
			}
			
			public void keyPressed(KeyEvent e) {
			}
		});
		jpReciboCaja.add(jcbIdEntidadBancaria,gbcReciboCaja);
		
		intPosX = 0;
		intPosY++;
		
		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jlblValorPago = new JLabel("Válido por valor de  ");
		jpReciboCaja.add(jlblValorPago,gbcReciboCaja);	

		intPosX++;

		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jtfValorPago = new JTextField(15);
		jtfValorPago.addActionListener(transferirFoco);
		jtfValorPago.addKeyListener(new KeyListener() {
			
			public void keyTyped(KeyEvent ke) {
				EntradaTeclado.validarNumero(ke);					
			}
			
			public void keyReleased(KeyEvent e) {
			}
			
			public void keyPressed(KeyEvent e) {
			}
		});
		jpReciboCaja.add(jtfValorPago,gbcReciboCaja);		
		
		intPosX++;
		
		jlblValorRecibido = new JLabel("  Recibido");
		// jlblValorRecibido and jlblEspacioAutDC are placed in the same grid cell.
		jlblEspacioAutDC = new JLabel("  ");
		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jpReciboCaja.add(jlblValorRecibido,gbcReciboCaja);
		jpReciboCaja.add(jlblEspacioAutDC,gbcReciboCaja);
		
		intPosX++;		
		
		jbAutorizarDevolucion = new JButton("Autorizar");
		jbAutorizarDevolucion.addActionListener(this);
		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		// The cash-received field and the Autorizar button share one cell. habilitarControles
		// shows the field and hides the button, and the refund branch of llamarReciboCaja does the
		// opposite.
		jtfEfectivoRecibido = new JTextField(15);
		jtfEfectivoRecibido.addActionListener(transferirFoco);
		jtfEfectivoRecibido.addKeyListener(new KeyListener() {
			
			public void keyTyped(KeyEvent ke) {
				EntradaTeclado.validarNumero(ke);					
			}
			
			public void keyReleased(KeyEvent e) {
			}
			
			public void keyPressed(KeyEvent e) {
			}
		});
		// On leaving the field, calcularCambio updates efectivoRecibido and valorPago and shows
		// the change. A shortfall shows 0 and sends focus back here.
		jtfEfectivoRecibido.addFocusListener(new FocusListener() {
			
			public void focusLost(FocusEvent e) {
				if(jtfEfectivoRecibido.getText().length() > 0)
				{
					jtfValorCambio.setText(UtilNumero.formatearNumero(calcularCambio()));
				}
			}
			
			public void focusGained(FocusEvent e) {
				jtfEfectivoRecibido.selectAll();
			}
		});
		jpReciboCaja.add(jtfEfectivoRecibido,gbcReciboCaja);		
		jpReciboCaja.add(jbAutorizarDevolucion,gbcReciboCaja);
		
		intPosX++;

		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jlblValorCambio = new JLabel("  Cambio");
		jpReciboCaja.add(jlblValorCambio,gbcReciboCaja);

		intPosX++;

		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jtfValorCambio = new JTextField(12);
		// Display only, so focus traversal skips it.
		jtfValorCambio.setFocusable(false);
		jpReciboCaja.add(jtfValorCambio,gbcReciboCaja);
		
		intPosX = 0;
		intPosY++;
		
		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		JLabel jlblEspacioD1 = new JLabel("   ");
		jpReciboCaja.add(jlblEspacioD1,gbcReciboCaja);

		intPosX = 0;
		intPosY++;
		
		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 2;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		JLabel jlblEspacioE1 = new JLabel("   ");
		jpReciboCaja.add(jlblEspacioE1,gbcReciboCaja);		

		intPosX++;

		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jbAceptarReciboCaja = new JButton("Guardar");
		jbAceptarReciboCaja.addActionListener(this);
    // Enter pressed on the focused Guardar button goes through the input map to actActionListener
    // rather than doClick. ENTER_PRESSED is a static field, so it is set before any instance is
    // built.
    InputMap imFocusedMapARC = jbAceptarReciboCaja.getInputMap(JComponent.WHEN_FOCUSED);
    imFocusedMapARC.put(ENTER_PRESSED, "enter");
    jbAceptarReciboCaja.getActionMap().put("enter", actActionListener);
		jpReciboCaja.add(jbAceptarReciboCaja,gbcReciboCaja);		
		
		intPosX++;

		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		JLabel jlblEspacioE2 = new JLabel("   ");
		jpReciboCaja.add(jlblEspacioE2,gbcReciboCaja);		
		
		intPosX++;

		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 1;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		jbCancelarReciboCaja = new JButton("Cancelar");
		jbCancelarReciboCaja.addActionListener(this);
		jbCancelarReciboCaja.addKeyListener(new KeyListener() {
			
			public void keyTyped(KeyEvent e) {
			}
			
			public void keyReleased(KeyEvent ke) {
				if(ke.getKeyCode()==KeyEvent.VK_ENTER)
				{
					// Enter released on Cancelar clicks it, which runs cancelarReciboCaja.
					jbCancelarReciboCaja.doClick();
				}				
			}
			
			public void keyPressed(KeyEvent e) {
			}
		});
		jpReciboCaja.add(jbCancelarReciboCaja,gbcReciboCaja);		

		intPosX++;

		gbcReciboCaja = new GridBagConstraints();
		gbcReciboCaja.gridx = intPosX;
		gbcReciboCaja.gridy = intPosY;
		gbcReciboCaja.gridwidth = 2;
		gbcReciboCaja.gridheight = 1;
		gbcReciboCaja.weightx = 1;
		gbcReciboCaja.fill = GridBagConstraints.BOTH;
		JLabel jlblEspacioE3 = new JLabel("   ");
		jpReciboCaja.add(jlblEspacioE3,gbcReciboCaja);		
		
		jpDocumentoCaja.add(jpReciboCaja);
		
		// limpiarControles
		limpiarReciboCaja();
		System.out.println("lpq - fin gui");
		// verificar Autorizador para devolucion.
		jdConfirmarUsuario = new JDialog(principal,true);
		jdConfirmarUsuario.setTitle("Confirmación");
		jdConfirmarUsuario.setLayout(null);
		jdConfirmarUsuario.setBounds(100,100,600,400);
		jlblIdUsuarioAutorizado = new JLabel("Usuario:");
		jlblIdUsuarioAutorizado.setBounds(30, 10, 150, 20);
		jdConfirmarUsuario.getContentPane().add(jlblIdUsuarioAutorizado);
		jtfIdUsuarioAutorizado = new JTextField(30);
		jtfIdUsuarioAutorizado.setBounds(170, 10, 180, 20);
		jtfIdUsuarioAutorizado.addActionListener(transferirFoco);
		jdConfirmarUsuario.add(jtfIdUsuarioAutorizado);
		jlblPassword = new JLabel("Clave");
		jlblPassword.setBounds(30, 30, 150, 20);
		jdConfirmarUsuario.add(jlblPassword);
		jpfPassword = new JPasswordField(30);
		jpfPassword.setBounds(170, 30, 180, 20);
		jpfPassword.addActionListener(transferirFoco);
		jdConfirmarUsuario.add(jpfPassword);			
		jbAceptarAutenticarUsuario = new JButton("Aceptar");
		jbAceptarAutenticarUsuario.addActionListener(this);
		jbAceptarAutenticarUsuario.setBounds(60, 80, 120, 20);
		// Enter released on Aceptar clicks it, which runs verificarAutorizador through
		// actionPerformed.
		jbAceptarAutenticarUsuario.addKeyListener(new KeyListener() {
			
			public void keyTyped(KeyEvent e) {
			}
			
			public void keyReleased(KeyEvent ke) {
				if(ke.getKeyCode()==KeyEvent.VK_ENTER)
				{
					jbAceptarAutenticarUsuario.doClick();
				}
			}
			
			public void keyPressed(KeyEvent ke) {
			}
			
			
		});
		jdConfirmarUsuario.add(jbAceptarAutenticarUsuario);
		jbCancelarAutenticarUsuario = new JButton("Cancelar");
		jbCancelarAutenticarUsuario.addActionListener(this);
		jbCancelarAutenticarUsuario.setBounds(220, 80, 120, 20);
		// Here Enter acts on keyPressed rather than keyReleased, and clicks Cancelar, which clears
		// the credentials and hides the dialog.
		jbCancelarAutenticarUsuario.addKeyListener(new KeyListener() {
			
			public void keyTyped(KeyEvent ke) {
			}
			
			public void keyReleased(KeyEvent ke) {
			}
			
			public void keyPressed(KeyEvent ke) {
				if(ke.getKeyCode()==KeyEvent.VK_ENTER)
				{
					jbCancelarAutenticarUsuario.doClick();
				}				
			}
		});
		jdConfirmarUsuario.add(jbCancelarAutenticarUsuario);
		// final autorizacion DC
		jpEntregaParcial = new JPanel(new GridBagLayout());
	}
	/**
	 * Resolves the refund source from the origin combo and the typed number. For an invoice the
	 * first three characters are the till prefix and the rest is the number: abc123 gives prefix
	 * ABC and number 123, and the invoice must be liquidada. For a bond the text is split on a
	 * hyphen: ALM-45 gives prefix ALM and number 45, and the receipt must be activo. Text without
	 * a hyphen makes strArrayND[1] throw, which the catch reports as an invalid number.
	 */
	protected void buscarDocumentoDevolucion() 
	{
		// Clears the per-lookup values so an early return does not leave the previous document's
		// value or prefix ids behind.
		strNumeroDocumentoDC = "";
		int intLengthDC = 0;
		intIdCajaFactura = 0; 
		intIdAlmacenRC = 0;
		dblValorDocumento  = 0.0; 
		
		if(jcbTipoDocumentoDevolucion.getSelectedIndex()==0)
		{
			JOptionPane.showMessageDialog(null, "Deve seleccionar un origen de documento");
			jcbTipoDocumentoDevolucion.requestFocus();
			return;
		}
		strNumeroDocumentoDC = jtfNumeroDocumento.getText();
		intLengthDC = strNumeroDocumentoDC.length();
		// Fewer than 4 characters cannot hold a three-character prefix plus at least one digit, so
		// such input is rejected before any substring is taken.
		if(intLengthDC<4)
		{
			JOptionPane.showMessageDialog(null, "Número no válido");
			jtfNumeroDocumento.requestFocus();
			return;			
		}
		
		if(jcbTipoDocumentoDevolucion.getSelectedIndex()==1)
		{
			String strPrefijo = strNumeroDocumentoDC.substring(0, 3).toUpperCase();
			intNumeroDocumentoDC = 0;
			try
			{
				intNumeroDocumentoDC = Integer.parseInt(strNumeroDocumentoDC.substring(3, intLengthDC));
			}
			catch(Exception e)
			{
				JOptionPane.showMessageDialog(null, "Número no válido");
				jtfNumeroDocumento.requestFocus();
				return;
			}
			caja = new Caja();
			caja.setPrefijo(strPrefijo);
			caja.consultarCajaXPrefijo();
			intIdCajaFactura = caja.getId();
			// An id of 0 after consultarCajaXPrefijo means no till uses that prefix.
			if(intIdCajaFactura==0)
			{
				JOptionPane.showMessageDialog(null, "Prefijo no válido.");
				jtfNumeroDocumento.requestFocus();
				return;				
			}
			factura = new Factura();
			factura.setIdCaja(intIdCajaFactura);
			factura.setNumero(intNumeroDocumentoDC);
			factura.consultarFactura();
			// Only an invoice in state liquidada qualifies. Its total becomes the refund ceiling,
			// and the client fields are left for the cashier to type.
			if(factura.getEstado().equals("liquidada"))
			{
				dblValorDocumento = factura.getValorFactura();
			}
			else
			{
				intNumeroDocumentoDC = 0;
				JOptionPane.showMessageDialog(null, "Documento no válido para devolución");
				jtfNumeroDocumento.requestFocus();
			}
		}
		if(jcbTipoDocumentoDevolucion.getSelectedIndex()==2)
		{
			String strArrayND[] = strNumeroDocumentoDC.split("-");
			String strPrefijo = strArrayND[0];
			intNumeroDocumentoDC = 0;
			try
			{
				intNumeroDocumentoDC = Integer.parseInt(strArrayND[1]);
			}
			catch(Exception e)
			{
				JOptionPane.showMessageDialog(null, "Número no válido");
				jtfNumeroDocumento.requestFocus();
				return;
			}
			almacen = new Almacen();
			almacen.setPrefijo(strPrefijo);
			almacen.consultarAlmacenXPrefijo();
			intIdAlmacenRC = almacen.getId();
			if(intIdAlmacenRC==0)
			{
				JOptionPane.showMessageDialog(null, "Prefijo no válido");
				jtfNumeroDocumento.requestFocus();
				return;
			}	
			reciboCaja = new ReciboCaja();
			reciboCaja.setIdAlmacen(intIdAlmacenRC);
			reciboCaja.setNumero(intNumeroDocumentoDC);
			reciboCaja.consultarReciboCaja();
			if(reciboCaja.getEstado().equals("activo"))
			{
				// For a bond the client data and value come from the receipt and the fields are
				// locked. The refund therefore covers the receipt's full value, which matches the
				// receipt balance being set to 0 after the refund is saved.
				inHabilitarControles();		
				jtaDetalle.requestFocus();				
				dblValorDocumento = reciboCaja.getValorPago();
				jtfNombreCliente.setText(reciboCaja.getNombreCliente());
				jtfDocumentoCliente.setText(Long.toString(reciboCaja.getDocumentoCliente()));
				jtfTelefonoCliente.setText(reciboCaja.getTelefonoCliente());
				jtfEmailCliente.setText(reciboCaja.getEmailCliente());
				jtfValorPago.setText(Double.toString(reciboCaja.getValorPago()));
			}
			else
			{
				intNumeroDocumentoDC = 0;
				JOptionPane.showMessageDialog(null, "Documento no válido para devolución");
				jtfNumeroDocumento.requestFocus();
			}			
		}
	}
	/**
	 * Rebuilds the combo with the prompt at index 0 and shows or hides the label, combo and button
	 * depending on whether anything is pending.
	 */
	private void llenarComboPendienteImpresion() 
	{
		jcbDCPendienteImpresion.removeAllItems();
		jcbDCPendienteImpresion.addItem("Seleccione un documento");
		if(jaPendienteImprimir.size() > 0)
		{
			jlblDCPendiente.setVisible(true);
			jcbDCPendienteImpresion.setVisible(true);
			jbImprimirDocumentoCaja.setVisible(true);
			Iterator<JSONObject> iterator = jaPendienteImprimir.iterator();
			while(iterator.hasNext())
			{
				JSONObject joPI = iterator.next();
				jcbDCPendienteImpresion.addItem(joPI.get("tipoDocumento") + " - " + joPI.get("numero") + " - " + joPI.get("descripcion"));
			}
		}
		else
		{
			jlblDCPendiente.setVisible(false);
			jcbDCPendienteImpresion.setVisible(false);
			jbImprimirDocumentoCaja.setVisible(false);
		}
	}
	/**
	 * Lists the refunds of this store and this emitting till in state pendiente and renumbers them
	 * from 1. For example, two results become items 1 and 2, matching combo indexes 1 and 2. The
	 * list is left empty when resultado does not read true.
	 */
	private void consultarDevolucionesCajaPendientes() 
	{
		int intItem = 1; 
		joResultado = new JSONObject();
		jaPendienteImprimir = new JSONArray();
		devolucionCaja = new DevolucionCaja();				
		devolucionCaja.setIdAlmacen(idAlmacen);
		devolucionCaja.setEstado("pendiente");
		devolucionCaja.setIdCajaEmision(idCaja);
		joResultado = devolucionCaja.listarDevolucionCaja();
		if(joResultado.get("resultado").toString().equals("true"))
		{
			JSONArray jaResultado = (JSONArray)joResultado.get("jaResultado");
			Iterator<JSONObject> iterator = jaResultado.iterator();
			while(iterator.hasNext())
			{
				JSONObject joDC = iterator.next();
				JSONObject joDCP = new JSONObject();
				joDCP.put("item", intItem);
				joDCP.put("tipoDocumento", "DC");
				joDCP.put("numero", joDC.get("numero"));
				joDCP.put("descripcion", joDC.get("nombreCliente"));
				jaPendienteImprimir.add(joDCP);
				intItem++;
			}
		}
	}
	/**
	 * Parameter medioPagoDocumento holds the id list matched with the in operator, which limits
	 * which payment methods appear. The method whose id is in parameter medioPagoEfectivo is then
	 * selected by name.
	 */
	private void llenarMedioPago()
	{
		JSONObject joCondicion = new JSONObject();
		JSONObject joMP;
		JSONArray jaCondiciones = new JSONArray();		
		
		parametro = new Parametro();
		parametro.setParametro("medioPagoDocumento");
		parametro.consultarParametro();
		String strMedioPagoDocumento = parametro.getValor();	

		medioPago = new MedioPago();		
		joCondicion.put("campo", "id");
		joCondicion.put("valor", strMedioPagoDocumento);
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", " in ");
		jaCondiciones.add(joCondicion);
		jaMP = medioPago.listarMedioPago(jaCondiciones);
		System.out.println("lpq - jaMP: "+jaMP.toString());
		Iterator<JSONObject> joIterator = jaMP.iterator();
		while (joIterator.hasNext())
		{
			joMP = joIterator.next();
			jcbIdMedioPago.addItem((String)joMP.get("nombre"));
		}
		
		parametro = new Parametro();
		parametro.setParametro("medioPagoEfectivo");
		parametro.consultarParametro();
		idMedioPago = Integer.parseInt(parametro.getValor());
		medioPago = new MedioPago();
		medioPago.setId(idMedioPago);
		medioPago.consultarMedioPago();
		// Selection is by display name, so if the default method is not among the listed ones, the
		// combo keeps its current selection.
		jcbIdMedioPago.setSelectedItem(medioPago.getNombre());
		indexDefectoMedioPago = jcbIdMedioPago.getSelectedIndex();
	}
	private void ocultarPaneles()
	{
		jpReciboCaja.setVisible(false);
		jcbTipoDocumentoCaja.requestFocus();
	}
	/**
	 * Returns the cash received minus the value due, and stores both inputs in fields as a side
	 * effect. Received 50000 against 42000 due returns 8000. Received 40000 gives -2000, which
	 * shows a message, refocuses the field and returns 0.
	 */
	private double calcularCambio()
	{
		double dblCambio = 0.0;
		efectivoRecibido = Double.parseDouble(jtfEfectivoRecibido.getText());
		valorPago = Double.parseDouble(jtfValorPago.getText());
		dblCambio = efectivoRecibido - valorPago;
		if(dblCambio < 0)
		{
			JOptionPane.showMessageDialog(null, "Efectivo menor al valor a pagar");
			jtfEfectivoRecibido.requestFocus();
			jtfEfectivoRecibido.selectAll();
			return 0;
		}
		return dblCambio;
	}
	/**
	 * Routes each button to its handler by event source. The checks are separate ifs, not
	 * else-ifs, but each source matches one branch at most.
	 */
	public void actionPerformed(ActionEvent ae) 
	{
		if(ae.getSource().equals(jbCrearDocumentoCaja))
		{
			ocultarPaneles();
			// Maps the type combo index to a document type id: 0 gives 1, 1 gives 2 and 2 gives 4.
			// Any other index creates nothing.
			if (jcbTipoDocumentoCaja.getSelectedIndex()==0)
			{
				llamarReciboCaja(1);
			}
			if (jcbTipoDocumentoCaja.getSelectedIndex()==1)
			{
				llamarReciboCaja(2);
			}
			if (jcbTipoDocumentoCaja.getSelectedIndex()==2)
			{
				llamarReciboCaja(4);
			}

		}
		if(ae.getSource().equals(jbAceptarReciboCaja))
		{
			System.out.println("lpq - click aceptar");
			// Guardar stays disabled while validation and saving run. This branch re-enables it
			// only when validation fails, and otherwise the save method or limpiarReciboCaja
			// decides its state.
			jbAceptarReciboCaja.setEnabled(false);
			if(validarCampos())
			{
				if(idTipoReciboCaja==4)
				{
					guardarDevolucionCaja();
				}
				else
				{
					guardarReciboCaja();
				}
			}
			else
			{
				jbAceptarReciboCaja.setEnabled(true);	
			}
		}
		if (ae.getSource().equals(jbCancelarReciboCaja))
		{
			cancelarReciboCaja();
		}
		if (ae.getSource().equals(jbImprimirDocumentoCaja))
		{
			imprimirDocumentoCaja();
		}
		if(ae.getSource().equals(jbAutorizarDevolucion))
		{
			try
			{
				valorPago = Double.parseDouble(jtfValorPago.getText());
			}
			catch(NumberFormatException e)
			{
				System.err.println("lpq - errr valorPago");
				valorPago = 0.0;
			}

			// The dialog opens only once a positive refund value has been entered and a source
			// document has been found.
			if(valorPago > 0.0 && intNumeroDocumentoDC > 0)
			{
				jdConfirmarUsuario.setVisible(true);
				jtfIdUsuarioAutorizado.requestFocus();
			}
			else
			{
				JOptionPane.showMessageDialog(null, "Debe diligenciar la devolución: " + valorPago + " - " + intNumeroDocumentoDC);
			}
		}
		if(ae.getSource().equals(jbAceptarAutenticarUsuario))
		{
			// limpiarAutorizacion sets blAutorizacion to false, so the result of
			// verificarAutorizador is saved first and restored after the credentials are cleared.
			verificarAutorizador();
			boolean blnAutorizado = blAutorizacion;
			limpiarAutorizacion();
			blAutorizacion = blnAutorizado;
		}
		if(ae.getSource().equals(jbCancelarAutenticarUsuario))
		{
			limpiarAutorizacion();
			jdConfirmarUsuario.setVisible(false);
		}		
	}
	/**
	 * Encrypts the typed password with a key built from the uppercased user id and checks it with
	 * validarUsuario. It then asks whether any of the user's roles carries system activity 2,
	 * through a direct database query or the web service, as the till licence dictates. A wrong
	 * password or a missing role shows a message and returns before the dialog is hidden, so the
	 * supervisor can try again. On success it enables Guardar and sets blAutorizacion.
	 */
	private void verificarAutorizador() 
	{
		strIdUsuarioAutorizado = jtfIdUsuarioAutorizado.getText();
		String passwordUsuarioAutorizado = new String(jpfPassword.getPassword());
		try
		{
			cryptCadena = new CryptCadena(strIdUsuarioAutorizado.toUpperCase());
			usuario = new Usuario();
			usuario.setId(strIdUsuarioAutorizado);
			usuario.setPassword(cryptCadena.encrypt(passwordUsuarioAutorizado));
			if(!usuario.validarUsuario())
			{
				JOptionPane.showMessageDialog(null, "Clave incorrecta");
				blAutorizacion = false;
				return;
			}
			/*
			 *  verificar que tenga el perfil de usuario autorizador
			 */
			JSONObject joAut = new JSONObject();
			JSONObject joParametros = new JSONObject();
			JSONObject joCondicion = new JSONObject();
			JSONObject joResultado = new JSONObject();
			JSONArray jaCampos = new JSONArray();
			JSONArray jaCondiciones = new JSONArray();
			
			// The query returns role ids from the join of user roles, roles and role activities.
			// Rows exist only when a user role grants the activity id given in the second
			// condition.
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
			
			joParametros.put("tabla", "rol_usuario ru inner join rol on ru.id_rol = rol.id inner join rol_actividad_sistema ras on rol.id = ras.id_rol");
			joParametros.put("campos", jaCampos);
			joParametros.put("condiciones", jaCondiciones);
			joAut.put("accion", "consultar");
			joAut.put("jsonParametros", joParametros);
			
			System.out.println("lpq - joAut: "+joAut.toString());
			
			JSONObject joLC = new JSONObject();
			licenciaCaja = new LicenciaCaja();
			joLC = licenciaCaja.obtenerLicenciaCaja();
			
			// Preguntar si es por BD o por WS
			if(joLC.get("conexionCaja").equals("BD"))
			{
				try 
				{
					DataBase dataBase = new DataBase((String)joLC.get("tipoBD"),
							(String)joLC.get("nombreBD"),
							(String)joLC.get("usuarioBD"),
							(String)joLC.get("passwordBD"),
							(String)joLC.get("hostBD"),
							(int)joLC.get("puertoBD"));
					joResultado = dataBase.consultar(joParametros, true);
					System.out.println("lpq - joRespuesta verificarAutorizador: "+joResultado.toString());
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				PosWSServiceLocator slWSPos = null;
				PosWS posWS = null;
				try
				{
					slWSPos = new PosWSServiceLocator();
					posWS = slWSPos.getPosWSPort();
					joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joAut.toString()));
					System.out.println("lpq - jsonResultado: "+joResultado.toString());
				}
				catch(Exception e)
				{
					System.out.println("Error en conexion a WebService articulo");
					e.printStackTrace();
					return;
				}
			}
			
			// Authorisation counts only when the response's resultado reads true.
			if(!joResultado.get("resultado").toString().equals("true"))
			{
				System.out.println("sin registros");
				JOptionPane.showMessageDialog(null, "Usuario incorrecto");
				blAutorizacion = false;
				return;
			}

			jbAceptarReciboCaja.setEnabled(true);
			blAutorizacion = true;
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}

		jdConfirmarUsuario.setVisible(false);
		System.out.println("lpq - autorizacion: "+Boolean.toString(blAutorizacion));
	}

	/**
	 * Clears both credential fields and drops the authorisation flag.
	 */
	private void limpiarAutorizacion() 
	{
		jtfIdUsuarioAutorizado.setText("");
		jpfPassword.setText("");
		blAutorizacion = false;
	}
	/**
	 * Prints the pending refund whose item number equals the combo index. It first marks the
	 * refund activo under this cashier and records a redemption against the sales return named by
	 * the refund's origin number. It then lowers that return's pending balance by the refund
	 * value, prints, cuts the paper and rebuilds the pending list.
	 */
	private void imprimirDocumentoCaja() 
	{
		int intItem = jcbDCPendienteImpresion.getSelectedIndex();
		// Index 0 is the prompt entry, which has no item number.
		if(intItem==0)
		{
			JOptionPane.showMessageDialog(null, "Debe seleccionar un documento pendiente");
			return;
		}
		Iterator<JSONObject> iterator = jaPendienteImprimir.iterator();
		while(iterator.hasNext())
		{
			JSONObject joPI =iterator.next();
			if(intItem==(int)joPI.get("item"))
			{
				String strTipoDocumento = (String)joPI.get("tipoDocumento");
				int intNumero = (int)joPI.get("numero");
				if(strTipoDocumento.equals("DC"))
				{	
					devolucionCaja = new DevolucionCaja();
					devolucionCaja.setIdAlmacen(idAlmacen);
					devolucionCaja.setNumero(intNumero);
					devolucionCaja.setEstado("activo");
					devolucionCaja.setIdCajero(idCajero);
					// The state change happens before the reload, so consultarDevolucionCaja reads
					// back the updated refund, including its value and origin number.
					devolucionCaja.actualizarEstadoDevolucionCaja();
					devolucionCaja.consultarDevolucionCaja();
					//Generar RedencionDocumentoCaja
					redencionDocumentoCaja = new RedencionDocumentoCaja();
					redencionDocumentoCaja.setIdCajaRedencion(idCaja);
					/**
					 * Crear Numero de redencion de documento de caja
					 */
					JSONObject joResultadoRDC = redencionDocumentoCaja.calcularNumeroSiguienteRedencionDocumentoCaja();
					// The redemption is recorded only when a next redemption number was obtained,
					// but printing below happens in either case.
					if((Boolean)joResultadoRDC.get("resultado"))
					{
						redencionDocumentoCaja.setNumeroRedencion((long)joResultadoRDC.get("numero_redencion"));
						String strFechaRedencion = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
						redencionDocumentoCaja.setIdAlmacen(devolucionCaja.getIdAlmacen());
						redencionDocumentoCaja.setOrigenDocumentoCaja("devolucion_venta");
						redencionDocumentoCaja.setNumeroDocumentoCaja(devolucionCaja.getNumeroOrigen());
						redencionDocumentoCaja.setIdPuntoDocumentoRedencion(devolucionCaja.getIdAlmacen());
						redencionDocumentoCaja.setNumeroDocumentoRedencion(intNumero);
						redencionDocumentoCaja.setItemMedioPagoFactura(0);
						redencionDocumentoCaja.setIdCajero(idCajero);
						redencionDocumentoCaja.setFecha(strFechaRedencion);
						redencionDocumentoCaja.setValor(devolucionCaja.getValor());
						redencionDocumentoCaja.setEstado("activo");
						joResultado = redencionDocumentoCaja.adicionarRedencionDocumentoCaja();
						if((Boolean)joResultado.get("resultado"))
						{
							devolucionVenta = new DevolucionVenta();
							devolucionVenta.setIdAlmacen(redencionDocumentoCaja.getIdAlmacen());
							devolucionVenta.setNumero(redencionDocumentoCaja.getNumeroDocumentoCaja());
							devolucionVenta.consultarDevolucionVenta();
							// Balance arithmetic: a return with 100000 pending and a 30000
							// redemption is left with 70000.
							devolucionVenta.setSaldoPendiente(devolucionVenta.getSaldoPendiente() - redencionDocumentoCaja.getValor());
							devolucionVenta.actualizarSaldoDevolucionVenta();
							devolucionVenta.actualizarFechaExportacion();
						}
					}					
					String strNombreImpresora = "";				
					licenciaCaja = new LicenciaCaja();
					licenciaCaja.obtenerLicenciaCaja();
					try 
					{
						// The licence printer is used when its name is longer than one character,
						// and otherwise the till's printer. If reading the licence printer throws,
						// the till's printer is used as well.
						if(licenciaCaja.getImpresora().length() > 1)
						{
							strNombreImpresora = licenciaCaja.getImpresora();
						}
						else
						{
							strNombreImpresora = caja.getImpresora();
						}
					}
					catch(Exception e)
					{
						strNombreImpresora = caja.getImpresora();
					}
					// The object is built only for what its constructor does. Nothing else in this
					// method uses it after creation.
					ImpresionDevolucionCaja impresionDevolucionCaja = new ImpresionDevolucionCaja(idAlmacen, intNumero);
					FuncionesImpresora.cortarPapel(licenciaCaja.isImpresoraDefecto(), strNombreImpresora,logCaja);
					consultarDevolucionesCajaPendientes();
					llenarComboPendienteImpresion();
				}
				break;
			}			
		}
		
	}
	/**
	 * Returns the form to an empty state after a save or cancel and resets the refund-lookup
	 * fields. Guardar is enabled again unless the current type is a refund, which needs a new
	 * authorisation. The pending-print list is refreshed here as well, so a refund saved moments
	 * ago is reflected.
	 */
	private void limpiarReciboCaja()
	{
		jtfNombreCliente.setText("");
		jtfDocumentoCliente.setText("");
		jtfEmailCliente.setText("");
		jtfTelefonoCliente.setText("");
		jtaDetalle.setText("");
		// Selecting index 0 can fire itemStateChanged, which reloads the entities of that payment
		// method. The following lines then clear and hide the entity combo.
		jcbIdMedioPago.setSelectedIndex(0);
		jcbIdEntidadBancaria.removeAllItems();
		jtfValorPago.setText("");
		jtfEfectivoRecibido.setText("");
		jtfValorCambio.setText("");
		jlblEntidadBancaria.setVisible(false);
		jcbIdEntidadBancaria.setVisible(false);
		jcbTipoDocumentoDevolucion.setSelectedIndex(0);
		jtfNumeroDocumento.setText("");
		blAutorizacion = false;
		jbAceptarReciboCaja.setEnabled(idTipoReciboCaja != 4);
		consultarDevolucionesCajaPendientes();
		llenarComboPendienteImpresion();
		valorPago = 0.0;
		intNumeroDocumentoDC = 0; 
		intIdCajaFactura = 0; 
		intIdAlmacenRC = 0;
	}
	/**
	 * Besides clearing and hiding the form, re-enables the type combo and Crear that
	 * llamarReciboCaja disabled.
	 */
	private void cancelarReciboCaja()
	{
		limpiarReciboCaja();
		jpReciboCaja.setVisible(false);
		jcbTipoDocumentoCaja.setEnabled(true);
		jbCrearDocumentoCaja.setEnabled(true);
	}	
	/**
	 * Saves a receipt or bond with the next number from the server and an expiry date a number of
	 * days ahead. The day count comes from parameter diasCaducidadReciboCaja and is 90 when the
	 * parameter is empty or not a number. On success it opens the cash drawer, prints the document
	 * twice with a paper cut after each copy, and clears the form.
	 */
	private void guardarReciboCaja()
	{
		reciboCaja = new ReciboCaja();
		reciboCaja.setIdAlmacen(idAlmacen);
		
		int intDiasCaducidad = 90;
		parametro = new Parametro();
		parametro.setParametro("diasCaducidadReciboCaja");
		parametro.consultarParametro();
		if(parametro.getValor().length() > 0)
		{
			try
			{
				intDiasCaducidad = Integer.parseInt(parametro.getValor());
			}
			catch(Exception e)
			{
				intDiasCaducidad = 90;
			}
		}
		
		int numero = 0;
		JSONObject joResultado = reciboCaja.calcularNumeroSiguienteReciboCaja();
		System.out.println("lpq - joResultado Numero: "+ joResultado.toString());
		if((boolean)joResultado.get("resultado"))
		{	
			numero = (int)joResultado.get("numeroSiguiente");
			System.err.println("lpq - numero: "+Integer.toString(numero));
			String strFechaActual = FuncionesFecha.fechaSistema("yyyy-MM-dd");
			String strHoraActual = FuncionesFecha.horaSistema();
			valorPago = Double.parseDouble(jtfValorPago.getText());
			// Commission is the entity's percentage of the value, rounded to whole units: 3
			// percent of 200000 is 6000. With no commission the earlier valorComisionMedioPago is
			// stored unchanged.
			if(comisionMedioPago > 0)
			{
				valorComisionMedioPago = UtilNumero.redondearDecimal(comisionMedioPago * valorPago / 100, 0);
				System.err.println("lpq - % comision: "+comisionMedioPago+" valor comision: "+valorComisionMedioPago+" valor pago: "+valorPago);
			}
			
			reciboCaja.setNumero(numero);
			// The internal number is built from the store id and the new document number.
			reciboCaja.setNumeroInterno(Cadena.generarNumeroInterno(idAlmacen, numero));
			
			reciboCaja.setIdCajaRecepcion(idCaja);
			reciboCaja.setIdUsuario(idUsuario);
			reciboCaja.setIdCajero(idCajero);
			reciboCaja.setOrigen("reciboCaja");
			reciboCaja.setIdTipoReciboCaja(idTipoReciboCaja);
			reciboCaja.setFecha(strFechaActual + " " + strHoraActual);
			reciboCaja.setNombreCliente(jtfNombreCliente.getText().toUpperCase());
			reciboCaja.setDocumentoCliente(Long.parseLong(jtfDocumentoCliente.getText()));
			reciboCaja.setEmailCliente(jtfEmailCliente.getText());
			reciboCaja.setTelefonoCliente(jtfTelefonoCliente.getText());
			reciboCaja.setDetalle(jtaDetalle.getText().toUpperCase());
			reciboCaja.setIdMedioPago(idMedioPago);
			reciboCaja.setIdEntidadBancaria(idEntidadBancaria);
			reciboCaja.setValorPago(valorPago);
			reciboCaja.setEfectivoRecibido(efectivoRecibido);
			reciboCaja.setPorcentajeComision(comisionMedioPago);
			reciboCaja.setValorComision(valorComisionMedioPago);
			
			reciboCaja.setFechaCaducidad(FuncionesFecha.sumarDiasFecha(strFechaActual, intDiasCaducidad));
			System.out.println("lpq - fechaCaducidad: "+reciboCaja.getFechaCaducidad()+" fecha: "+reciboCaja.getFecha() + " almacen: " + idAlmacen + " numeroInterno: " + reciboCaja.getNumeroInterno());
			// A new receipt starts with its whole value as the pending balance.
			// guardarDevolucionCaja later sets it to 0 when the receipt is refunded.
			reciboCaja.setSaldoPendiente(valorPago);
			reciboCaja.setEstado("activo");
			joResultado = reciboCaja.adicionarReciboCaja();
			if(!joResultado.get("resultado").toString().equals("true"))
			{
				JOptionPane.showMessageDialog(null, "Error guardando");
			}
			else
			{
				System.out.println("lpq - Registro guardado");
				String strNombreImpresora = "";				
				licenciaCaja = new LicenciaCaja();
				licenciaCaja.obtenerLicenciaCaja();
				try 
				{
					if(licenciaCaja.getImpresora().length() > 1)
					{
						strNombreImpresora = licenciaCaja.getImpresora();
					}
					else
					{
						strNombreImpresora = caja.getImpresora();
					}
				}
				catch(Exception e)
				{
					strNombreImpresora = caja.getImpresora();
				}
				/**
				 * Abrir cajon
				 */
				FuncionesImpresora.abrirCajon(licenciaCaja.isImpresoraDefecto(),strNombreImpresora,logCaja);
				
				/**					
				 * imprimir recibo caja
				 */				
				ImpresionReciboCaja impresionReciboCaja = new ImpresionReciboCaja(idAlmacen, numero);
				FuncionesImpresora.cortarPapel(licenciaCaja.isImpresoraDefecto(), strNombreImpresora,logCaja);
				
				/**
				 * imprimir copia recibo caja
				 */
				impresionReciboCaja = new ImpresionReciboCaja(idAlmacen, numero);
				FuncionesImpresora.cortarPapel(licenciaCaja.isImpresoraDefecto(), strNombreImpresora,logCaja);
				
				limpiarReciboCaja();
			}
		}
		else
		{
			JOptionPane.showMessageDialog(null, "No hay conexion con el Web Service del Almacen. Contacte al administrador del sistema");
		}
	}
	/**
	 * When the payment method has bank entities, this shows the entity combo, hides the
	 * cash-received and change controls and fills the entity names. It then takes id and
	 * commission from the selected entity. A method with no entities restores the cash controls
	 * instead. Either branch records the outcome in blnPagoEntidadBancaria.
	 */
	private void verificarControlresEntidadBancaria(int idMedioPago)
	{
		System.out.println("lpq - idMedioPago: "+idMedioPago);
		jcbIdEntidadBancaria.removeAllItems();
		entidadBancaria = new EntidadBancaria();
		entidadBancaria.setIdMedioPago(idMedioPago);
		try
		{			
			if((jaEB = entidadBancaria.armarJsonArrayEBXIdMedioPago()).isEmpty() == false)
			{
				System.out.println("lpq - jaEB esta vacia");
				jlblEntidadBancaria.setVisible(true);
				jlblValorRecibido.setVisible(false);
				jlblValorCambio.setVisible(false);
				jtfEfectivoRecibido.setVisible(false);
				jtfValorCambio.setVisible(false);
				jcbIdEntidadBancaria.setVisible(true);
				JSONObject joEB;
				Iterator<JSONObject> joIterator = jaEB.iterator();
				while (joIterator.hasNext())
				{
					joEB = joIterator.next();
					jcbIdEntidadBancaria.addItem(joEB.get("nombre"));
				}
				seleccionarEntidadBancaria();
				blnPagoEntidadBancaria = true;
			}
			else
			{
				System.out.println("lpq - jaEB No esta vacia");
				jlblEntidadBancaria.setVisible(false);
				jlblValorRecibido.setVisible(true);
				jlblValorCambio.setVisible(true);
				jcbIdEntidadBancaria.setVisible(false);
				jtfEfectivoRecibido.setVisible(true);
				jtfValorCambio.setVisible(true);
				blnPagoEntidadBancaria = false;
			}	
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Opens the form for one document type and disables the type choice. Only cancelarReciboCaja
	 * enables it again, so after a save the form stays open for another document of the same type.
	 * habilitarControles first restores the receipt layout, and the branches then adjust it per
	 * type.
	 */
	private void llamarReciboCaja(int idTipoReciboCaja)
	{
		jcbTipoDocumentoCaja.setEnabled(false);
		jbCrearDocumentoCaja.setEnabled(false);
		jpReciboCaja.setVisible(true);
		jtfNombreCliente.requestFocus();
		habilitarControles();
		this.idTipoReciboCaja = idTipoReciboCaja;
		if (this.idTipoReciboCaja == 1)
		{
			jlblDetalle.setVisible(true);
			jtaDetalle.setVisible(true);
			jtaDetalle.setText("");
		}
		else if(this.idTipoReciboCaja == 2)
		{
			jlblDetalle.setVisible(false);
			jtaDetalle.setVisible(false);
			// A bond hides the observations and presets their text, which is long enough to pass
			// the detail check in validarCampos.
			jtaDetalle.setText("BONO REGALO");
		}
		else if(this.idTipoReciboCaja == 4)
		{
			// A refund shows the source-document controls, hides payment, cash received and
			// change, and relabels the value. Guardar starts disabled until verificarAutorizador
			// succeeds.
			jlblDetalle.setVisible(true);
			jtaDetalle.setVisible(true);
			jtaDetalle.setText("");
			jcbTipoDocumentoDevolucion.setVisible(true);
			jlblDocumentoDevolucion.setVisible(true);
			jtfNumeroDocumento.setVisible(true);
			jbAutorizarDevolucion.setVisible(true);
			jlblValorRecibido.setVisible(false);
			jtfEfectivoRecibido.setVisible(false);
			jlblMedioPago.setVisible(false);
			jcbIdMedioPago.setVisible(false);
			jlblValorCambio.setVisible(false);
			jtfValorCambio.setVisible(false);
			jlblValorPago.setText("Valor Devolución");
			jbAceptarReciboCaja.setEnabled(false);
			jcbTipoDocumentoDevolucion.requestFocus();
		}
	}
	/**
	 * Restores the receipt layout: editable client and value fields, visible payment and cash
	 * controls, hidden refund controls and an enabled Guardar.
	 */
	private void habilitarControles()
	{
		jtfNombreCliente.setEditable(true);
		jtfDocumentoCliente.setEditable(true);
		jtfTelefonoCliente.setEditable(true);
		jtfEmailCliente.setEditable(true);
		jtfValorPago.setEditable(true);
		jcbTipoDocumentoDevolucion.setVisible(false);
		jlblDocumentoDevolucion.setVisible(false);
		jtfNumeroDocumento.setVisible(false);
		jbAutorizarDevolucion.setVisible(false);
		jlblValorRecibido.setVisible(true);
		jtfEfectivoRecibido.setVisible(true);
		jlblMedioPago.setVisible(true);
		jcbIdMedioPago.setVisible(true);
		jlblValorCambio.setVisible(true);
		jtfValorCambio.setVisible(true);
		jlblValorPago.setText("Válido por valor de  ");
		jbAceptarReciboCaja.setEnabled(true);
	}
	/**
	 * Locks the fields that buscarDocumentoDevolucion filled from a bond. llamarReciboCaja unlocks
	 * them through habilitarControles.
	 */
	private void inHabilitarControles()
	{
		jtfNombreCliente.setEditable(false);
		jtfDocumentoCliente.setEditable(false);
		jtfTelefonoCliente.setEditable(false);		
		jtfEmailCliente.setEditable(false);
		jtfValorPago.setEditable(false);		
	}	
	/**
	 * Finds the selected entity name in jaEB and takes its id and commission. If names repeat, the
	 * last match wins. With an empty combo the entity id and both commission values are set to 0.
	 */
	private void seleccionarEntidadBancaria()
	{
		JSONObject joEB;
		System.out.println("lpq - cambio entidad bancaria");
		if(jcbIdEntidadBancaria.getItemCount() > 0)
		{
			String nombreEntidadBancaria = (String)jcbIdEntidadBancaria.getSelectedItem();
			System.out.println("lpq - jaEB en cambio entidadBancaria: "+jaEB.toString());
			Iterator<JSONObject> joIterator = jaEB.iterator();
			while(joIterator.hasNext())
			{	
				joEB = joIterator.next();
				System.out.println("lpq - joEB: "+joEB.toString());
				String nombreEB = (String)joEB.get("nombre");
				System.out.println("lpq - nombreEntidadBancaria: "+nombreEntidadBancaria+" nombreEB: "+nombreEB);
				if(nombreEntidadBancaria.equals(nombreEB))
				{
					System.out.println("lpq - entidad bancaria iguales");
					idEntidadBancaria = (int)joEB.get("id");
					comisionMedioPago = (double)joEB.get("comision");
				}
			}
		}
		else
		{
			idEntidadBancaria = 0;
			comisionMedioPago = 0;
			valorComisionMedioPago = 0;
		}
		System.err.println("lpq - idEntidadBancaria: "+idEntidadBancaria);
	}
	/**
	 * Fires for both the deselected and the selected item, so the handlers may run twice per
	 * change. The payment-method name is mapped back to an id through jaMP, and the entity
	 * controls are rebuilt for that id.
	 */
	@Override
	public void itemStateChanged(ItemEvent ie) 
	{
		JSONObject joMP;
		if(ie.getSource().equals(jcbIdMedioPago))
		{
			System.out.println("lpq - cambio en forma de pago");
			String nombreMedioPago = (String)jcbIdMedioPago.getSelectedItem();
			Iterator<JSONObject> joIterator = jaMP.iterator();
			while(joIterator.hasNext())
			{	
				joMP = joIterator.next();
				if(nombreMedioPago.equals((String)joMP.get("nombre")))
				{
					System.out.println("lpq - medio pago iguales");
					idMedioPago = (int)joMP.get("id");
				}
			}
			verificarControlresEntidadBancaria(idMedioPago);
		}
		if(ie.getSource() == jcbIdEntidadBancaria)
		{
			seleccionarEntidadBancaria();
		}		
	}
	@Override
	public void keyPressed(KeyEvent arg0) 
	{
	}
	@Override
	public void keyReleased(KeyEvent arg0) 
	{
	}
	@Override
	public void keyTyped(KeyEvent arg0) 
	{
	}
	/**
	 * Moves focus to the next component, which gives Enter in text fields Tab-like behaviour. As
	 * an instance field initialiser it is set before the constructor body runs, which is why the
	 * constructor can attach it.
	 */
	private ActionListener transferirFoco = new ActionListener()
	{

		@Override
		public void actionPerformed(ActionEvent ae) 
		{
			Component com=(Component)ae.getSource();
			com.transferFocus();
		}
		
	};
	/**
	 * Saves a cash refund once authorisation and the value ceiling pass. For an invoice source the
	 * till id goes into the IdCajaFactura slot, and for a bond source the store id goes there. The
	 * source number is stored as the invoice number and the origin number as 0. On success it
	 * opens the drawer, prints, zeroes the refunded receipt's balance for bond sources and clears
	 * the form.
	 */
	protected void guardarDevolucionCaja() 
	{
		if(!blAutorizacion)
		{
			JOptionPane.showMessageDialog(null, "Debe autorizar la devolución");
			jbAceptarReciboCaja.setEnabled(false);
			return;
		}
		// The refund may not exceed the source value: against a 100000 source, 120000 is rejected
		// and 80000 goes ahead. A missing source document gives the same message.
		if(intNumeroDocumentoDC <= 0 || Double.parseDouble(jtfValorPago.getText()) > dblValorDocumento)
		{
			JOptionPane.showMessageDialog(null, "Valor de devolución mayor al del documento origen");
			jbAceptarReciboCaja.setEnabled(true);
			return;
		}
		devolucionCaja = new DevolucionCaja();				
		devolucionCaja.setIdAlmacen(idAlmacen);
		
		int numero = 0;
		JSONObject joResultado = devolucionCaja.calcularNumeroSiguienteDevolucionCaja();
		System.out.println("lpq - joResultado Numero: "+ joResultado.toString());
		if((boolean)joResultado.get("resultado"))
		{	
			// The next number comes from the server's numeroSiguiente. If resultado is not true,
			// nothing is saved and a connection message is shown.
			numero = (int)joResultado.get("numeroSiguiente");
			System.err.println("lpq - numero: "+Integer.toString(numero));
			String strFechaActual = FuncionesFecha.fechaSistema("yyyy-MM-dd");
			String strHoraActual = FuncionesFecha.horaSistema();			
			String origenDC = "";
			valorPago = Double.parseDouble(jtfValorPago.getText());

			devolucionCaja.setNumero(numero);
			if(jcbTipoDocumentoDevolucion.getSelectedIndex()==1)
			{
				origenDC = "factura";
				devolucionCaja.setIdCajaFactura(intIdCajaFactura);				
			}
			if(jcbTipoDocumentoDevolucion.getSelectedIndex()==2)
			{
				origenDC = "reciboCaja";
				devolucionCaja.setIdCajaFactura(intIdAlmacenRC);
			}
			devolucionCaja.setNumeroFactura(intNumeroDocumentoDC);
			devolucionCaja.setIdUsuario(idUsuario);
			devolucionCaja.setIdCajero(idCajero);
			devolucionCaja.setOrigen(origenDC);
			devolucionCaja.setNumeroOrigen(0);
			devolucionCaja.setFecha(strFechaActual + " " + strHoraActual);
			devolucionCaja.setNombreCliente(jtfNombreCliente.getText().toUpperCase());
			devolucionCaja.setDocumentoCliente(Long.parseLong(jtfDocumentoCliente.getText()));
			devolucionCaja.setEmailCliente(jtfEmailCliente.getText());
			devolucionCaja.setTelefonoCliente(jtfTelefonoCliente.getText());
			devolucionCaja.setDetalle(jtaDetalle.getText().toUpperCase());			
			devolucionCaja.setValor(valorPago);
			devolucionCaja.setIdCajaEmision(idCaja);
			devolucionCaja.setEstado("activo");
			joResultado = devolucionCaja.adicionarDevolucionCaja();
			if(!joResultado.get("resultado").toString().equals("true"))
			{
				JOptionPane.showMessageDialog(null, "Error guardando");
			}
			else
			{
				System.out.println("lpq - Registro guardado");
				String strNombreImpresora = "";				
				licenciaCaja = new LicenciaCaja();
				licenciaCaja.obtenerLicenciaCaja();
				try 
				{
					if(licenciaCaja.getImpresora().length() > 1)
					{
						strNombreImpresora = licenciaCaja.getImpresora();
					}
					else
					{
						strNombreImpresora = caja.getImpresora();
					}
				}
				catch(Exception e)
				{
					strNombreImpresora = caja.getImpresora();
				}
				/**
				 * Abrir cajon
				 */
				FuncionesImpresora.abrirCajon(licenciaCaja.isImpresoraDefecto(),strNombreImpresora,logCaja);
				
				/**					
				 * imprimir devolucion caja
				 */				
				ImpresionDevolucionCaja impresionDevolucionCaja = new ImpresionDevolucionCaja(idAlmacen, numero);
				FuncionesImpresora.cortarPapel(licenciaCaja.isImpresoraDefecto(), strNombreImpresora,logCaja);

				/**
				 * Actualizar saldo del recibo de caja original
				 */
				if(origenDC.equals("reciboCaja"))
				{
					// For a bond source the whole pending balance is set to 0, whatever part of it
					// was refunded.
					reciboCaja.setSaldoPendiente(0);
					reciboCaja.actualizarSaldoReciboCaja();
				}
				limpiarReciboCaja();
			}
		}
		else
		{
			JOptionPane.showMessageDialog(null, "No hay conexion con el Web Service del Almacen. Contacte al administrador del sistema");
		}
	}
	/**
	 * Checks the form in order and stops at the first failure, with a message and focus on the
	 * field at fault. Name, document, phone and detail need at least 2 characters, and the value
	 * must parse to more than 0. For every type but refunds, payment method id 1 also requires
	 * cash received.
	 */
	private boolean validarCampos()
	{
		if(jtfNombreCliente.getText().length() < 2)
		{
			JOptionPane.showMessageDialog(null, "Debe ingresar el nombre del ciente");
			jtfNombreCliente.requestFocus();
			return false;			
		}
		if(jtfDocumentoCliente.getText().length() < 2)
		{
			JOptionPane.showMessageDialog(null, "Debe ingresar el documento del ciente");
			jtfDocumentoCliente.requestFocus();
			return false;			
		}
		if(jtfTelefonoCliente.getText().length() < 2)
		{
			JOptionPane.showMessageDialog(null, "Debe ingresar el teléfono del ciente");
			jtfTelefonoCliente.requestFocus();
			return false;			
		}
		if(jtaDetalle.getText().length() < 2)
		{
			JOptionPane.showMessageDialog(null, "Debe ingresar el detalle del documento de caja");
			jtaDetalle.requestFocus();
			return false;			
		}
		if(jtfValorPago.getText().length() < 1)
		{
			JOptionPane.showMessageDialog(null, "Debe ingresar el valor pagado");
			jtfValorPago.requestFocus();
			return false;			
		}
		try
		{
			// Text that does not parse counts as 0, so it fails the positive-value check below
			// instead of throwing.
			valorPago = Double.parseDouble(jtfValorPago.getText());
		}
		catch(Exception e)
		{
			e.printStackTrace();
			valorPago = 0;
		}
		if(valorPago <= 0.0)
		{
			JOptionPane.showMessageDialog(null, "Debe ingresar el valor pagado");
			jtfValorPago.requestFocus();
			return false;			
		}
		if(idTipoReciboCaja != 4)
		{
			if(idMedioPago==1 && jtfEfectivoRecibido.getText().length() < 1)
			{				
				JOptionPane.showMessageDialog(null, "Debe ingresar el efectivo recibido");
				jtfEfectivoRecibido.requestFocus();
				return false;			
			}			
		}
		return true;
	}
	// Use a no modifier constant when creating the KeyStroke object
  private static final int NO_MODIFIER = 0;
  /**
   * With onKeyRelease false, the keystroke fires when Enter is pressed rather than when it is
   * released.
   */
  private static final boolean ON_KEY_PRESS = false;
  private static final KeyStroke ENTER_PRESSED =
      KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, NO_MODIFIER, ON_KEY_PRESS);
  //
  // An Action that provides a simple ActionListener
  //
	Action actActionListener = new AbstractAction()
	{
		// Action extends Serializable through ActionListener, hence the version id.
		private static final long serialVersionUID = 1L;
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			if(ae.getSource().equals(jbCrearDocumentoCaja))
			{
				jbCrearDocumentoCaja.doClick();
			}
			// Mirrors the Guardar branch of actionPerformed, except that here the button is
			// disabled only after validation passes.
			if(ae.getSource().equals(jbAceptarReciboCaja))
			{
				if(validarCampos())
				{
					jbAceptarReciboCaja.setEnabled(false);
					if(idTipoReciboCaja==4)
					{
						guardarDevolucionCaja();
					}
					else
					{
						guardarReciboCaja();
					}
				}
				else
				{
					jbAceptarReciboCaja.setEnabled(true);	
				}
				
			}			
			// The type-combo and payment-combo branches move focus only.
			if(ae.getSource().equals(jcbTipoDocumentoCaja))
			{
				jbCrearDocumentoCaja.requestFocus();
			}
			if(ae.getSource().equals(jcbIdMedioPago))
			{
				jtfValorPago.requestFocus();
			}			
		}
	};
}
