/*
 * Lets a cashier produce the daily cash report, either as an X report dated today or as a Z report
 * dated with the pending date that ComprobanteDiarioCaja looks up. Choosing a radio button
 * prepares the shared comprobanteDiarioCaja and the date field. "Generar" opens a modal login
 * dialog. On "Aceptar", verificarAutorizador checks the credentials with Usuario, then checks the
 * user's role through a direct database query or the PosWS web service, as the cash licence
 * selects. Only after both pass does it generate the comprobante and call
 * imprimirComprobanteDiarioCaja, which for Z also numbers, saves and refreshes the pending date.
 */
package com.pos.gui;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.base.ComprobanteDiarioCaja;
import com.pos.base.DataBase;
import com.pos.base.Usuario;
import com.pos.main.ImpresionComprobanteDiarioCaja;
import com.pos.util.Cadena;
import com.pos.util.CryptCadena;
import com.pos.util.FuncionesFecha;
import com.pos.util.LicenciaCaja;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class JPanelReporte extends JPanel implements ActionListener {
	JTextField			jtfFechaCD, jtfIdUsuarioAutorizado;
	JLabel				jlblFecha, jlblIdUsuarioAutorizado, jlblPassword, jlblAdvertencia;
	JPasswordField		jpfPassword;
	JTextArea			jtaAdvertencia,	jtaTextoImpresion;
	JDialog				jdAutorizacionAdministrador, jdVentanaImpresion;
	JButton				jbAceptarAutenticacion,	jbCancelarAutenticacion, jbGenerarReporte;
	JScrollPane			jspTextoImpresion;
	ButtonGroup			bgTipoReporte;
	JRadioButton		jrbReporteX, jrbReporteZ;
	

	/**
	 * The id is the uppercased text from the last login attempt; blnAutorizacion is set by
	 * verificarAutorizador and in this class is only read for logging.
	 */
	String				strIdUsuarioAutorizado;
	boolean 			blnAutorizacion;
	
	Principal			principal;
	/**
	 * One instance is filled step by step: cash id and date when a report type is chosen, user id
	 * and print timestamp after authorization, and the number just before a Z report is saved.
	 */
	ComprobanteDiarioCaja comprobanteDiarioCaja;
	LicenciaCaja		licenciaCaja;
	Usuario 			usuario;
	CryptCadena 		cryptCadena;

	public JPanelReporte() {
		setLayout(null);
		comprobanteDiarioCaja = new ComprobanteDiarioCaja();
		licenciaCaja = new LicenciaCaja();
		// The licence must be loaded before the doClick further down, because that click reaches
		// prepararReporteX, which reads licenciaCaja.getIdCaja().
		licenciaCaja.obtenerLicenciaCaja();
		
		// intY is the running vertical position; each row moves down by intDistY or by a larger
		// fixed gap where a taller component sits above.
		int intY = 40;
		int intDistY = 30;
		
		bgTipoReporte = new ButtonGroup();
	
		// The ButtonGroup keeps X and Z mutually exclusive; X starts selected.
		jrbReporteX = new JRadioButton("Reporte X", true);
		jrbReporteX.addActionListener(this);
		jrbReporteX.setBounds(260, intY, 200, 20);
		bgTipoReporte.add(jrbReporteX);
		add(jrbReporteX);
		
		intY += intDistY;
		jrbReporteZ = new JRadioButton("Reporte Z", false);
		jrbReporteZ.addActionListener(this);
		jrbReporteZ.setBounds(260, intY, 200, 20);
		bgTipoReporte.add(jrbReporteZ);
		add(jrbReporteZ);
		
		intY += intDistY;
		jtaAdvertencia = new JTextArea();
		jtaAdvertencia.setEditable(false);
		jtaAdvertencia.setFont(new Font("Arial", Font.BOLD, 20));
		jtaAdvertencia.setBounds(90, intY, 700, 120);
		add(jtaAdvertencia);
		
		intY += 140;
		
		jlblFecha = new JLabel("Fecha: ");
		jlblFecha.setFont(new Font("Arial", Font.PLAIN, 15));
		jlblFecha.setBounds(260, intY, 80, 25);
		add(jlblFecha);
		
		
		jtfFechaCD = new JTextField();
		jtfFechaCD.setBounds(360, intY, 96, 30);
		jtfFechaCD.setEditable(false);
		add(jtfFechaCD);
		jtfFechaCD.setColumns(10);
		
		intY += 70;
		
		jbGenerarReporte = new JButton("Generar");
		jbGenerarReporte.setBounds(320, intY, 100, 40);
		jbGenerarReporte.addActionListener(this);
		add(jbGenerarReporte);
		
		// doClick fires actionPerformed, so prepararReporteX fills the date field and comprobante
		// at startup; it must run after jtaAdvertencia and jtfFechaCD have been created.
		jrbReporteX.doClick();		
		
		//------------ventana emergente para autenticacion de administradores--------------------------------
		
		jdAutorizacionAdministrador = new JDialog(principal, true);
		jdAutorizacionAdministrador.setTitle("Autorización");
		// A null layout places every dialog component by its absolute setBounds.
		jdAutorizacionAdministrador.setLayout(null);
		jdAutorizacionAdministrador.setBounds(100, 100, 600, 200);
		
		// Usuario
		jlblIdUsuarioAutorizado = new JLabel("Usuario:");
		jlblIdUsuarioAutorizado.setBounds(30, 10, 150, 20);
		jdAutorizacionAdministrador.add(jlblIdUsuarioAutorizado);
		
		jtfIdUsuarioAutorizado = new JTextField(30);
		jtfIdUsuarioAutorizado.setBounds(170, 10, 180, 20);
		// transferirFoco is a field initializer, so it already exists when the constructor body
		// runs; Enter in the user field moves focus on to the password field.
		jtfIdUsuarioAutorizado.addActionListener(transferirFoco);
		jdAutorizacionAdministrador.add(jtfIdUsuarioAutorizado);
		
		// Password
		jlblPassword = new JLabel("Clave");
		jlblPassword.setBounds(30, 30, 150, 20);
		jdAutorizacionAdministrador.add(jlblPassword);
		
		jpfPassword = new JPasswordField(30);
		jpfPassword.setBounds(170, 30, 180, 20);
		jpfPassword.addActionListener(transferirFoco);
		jdAutorizacionAdministrador.add(jpfPassword);
		
		
	
		
		jbAceptarAutenticacion = new JButton("Aceptar");
		jbAceptarAutenticacion.addActionListener(this);
		jbAceptarAutenticacion.setBounds(60, 80, 120, 20);
		// Enter on this button runs doClick, which goes through actionPerformed to
		// verificarAutorizador just as a mouse click does.
		jbAceptarAutenticacion.addKeyListener(new KeyListener() {
			
			public void keyTyped(KeyEvent e) {
				
			}
			
			public void keyReleased(KeyEvent ke) {
				if(ke.getKeyCode()==KeyEvent.VK_ENTER){
					
					jbAceptarAutenticacion.doClick();
					
				}				
			}
			
			public void keyPressed(KeyEvent ke) {
							
			}
		});
		jdAutorizacionAdministrador.add(jbAceptarAutenticacion);
		
		jbCancelarAutenticacion = new JButton("Cancelar");
		jbCancelarAutenticacion.addActionListener(this);
		jbCancelarAutenticacion.setBounds(220, 80, 120, 20);
		// Cancel reacts to Enter on key press, while Aceptar reacts on key release.
		jbCancelarAutenticacion.addKeyListener(new KeyListener() {
			
			public void keyTyped(KeyEvent ke) {
				
			}
			
			public void keyReleased(KeyEvent ke) {
								
			}
			
			public void keyPressed(KeyEvent ke) {
				if(ke.getKeyCode()==KeyEvent.VK_ENTER){
					
					jbCancelarAutenticacion.doClick();
				}
							
			}
		});
		jdAutorizacionAdministrador.add(jbCancelarAutenticacion);
		
		//-----------ventana emergente para la impresión ------------------------------------------------
		
		jdVentanaImpresion = new JDialog(principal, true);
		jdVentanaImpresion.setTitle("Impresión");
		jdVentanaImpresion.setLayout(new BorderLayout());
		jdVentanaImpresion.setBounds(20, 20, 400, 600);
		
		jtaTextoImpresion = new JTextArea();
		jtaTextoImpresion.setAutoscrolls(true);
		// A monospaced font keeps the columns of the printed text aligned in the preview.
		jtaTextoImpresion.setFont(new Font("Courier New",Font.PLAIN, 11));
		
		jspTextoImpresion = new JScrollPane();
		jspTextoImpresion.setViewportView(jtaTextoImpresion);
		
		jdVentanaImpresion.add(jspTextoImpresion);
		
		//---------------------------------------------------------------------------------------------------
		
	}


	/**
	 * Sets the cash id, then asks for the date of the pending daily comprobante. If resultado is
	 * false, it shows a message and leaves the date field as it was. Otherwise it reorders the
	 * stored yyyy-MM-dd date into dd/MM/yyyy for display.
	 */
	public void verificarFechaReporte() {
		//--obtenemos la fecha del reporte
		comprobanteDiarioCaja.setIdCaja(licenciaCaja.getIdCaja());
		
		JSONObject joRZ = comprobanteDiarioCaja.obtenerFechaComprobanteDiarioCaja();
		System.out.println("lpq - joRZ: " + joRZ.toString());
		
		// The cast needs resultado to be a Boolean; a missing key would throw here.
		if(!(boolean) joRZ.get("resultado")) {
			//--no hay facturas
			JOptionPane.showMessageDialog(null, "No hay facturas para generar el reporte" );
			return;
		}
		jtfFechaCD.setText(FuncionesFecha.formatearFecha(comprobanteDiarioCaja.getFecha(), "yyyy-MM-dd", "dd/MM/yyyy"));
		
		System.out.println("lpq - fechaReporte: " + FuncionesFecha.formatearFecha(comprobanteDiarioCaja.getFecha(), "yyyy-MM-dd", "dd/MM/yyyy"));
		System.out.println("lpq - fechaReporte sin formato: " + comprobanteDiarioCaja.getFecha());
	}//verificar fecha reporte
	
	
	/**
	 * Starts from X defaults: one copy and number 0. A Z report switches to two copies and gets
	 * the next comprobante number before printing. After a successful print it saves that number
	 * and refreshes the pending date.
	 */
	private void imprimirComprobanteDiarioCaja(JSONObject joComprobanteDiarioCaja) {
		JSONObject joNumCDC = new JSONObject();
		joComprobanteDiarioCaja.put("cantidadCopias", 1);
		joComprobanteDiarioCaja.put("numero", 0);
		
		if(jrbReporteZ.isSelected()) {
			joComprobanteDiarioCaja.put("cantidadCopias", 2);
		}	
		
		if(jrbReporteZ.isSelected()) {
			// The number is fetched before printing so the Z printout can include it; a failure
			// here stops before anything is printed or saved.
			joNumCDC = comprobanteDiarioCaja.calcularSiguienteComprobanteDiarioCaja();
			
			if(!(boolean) joNumCDC.get("resultado")) {
				JOptionPane.showMessageDialog(null, "Error obteniendo el numero del comprobante diario de caja" );
				return;
			}
			
			joComprobanteDiarioCaja.put("numero", joNumCDC.get("numero"));		
		}
		
		System.err.println("lpq - comprobanteDiarioCaja: " + joComprobanteDiarioCaja.toString());
		
		ImpresionComprobanteDiarioCaja impresionComprobanteDiarioCaja = new ImpresionComprobanteDiarioCaja(joComprobanteDiarioCaja);
		impresionComprobanteDiarioCaja.imprimirComprobanteDiarioCaja();
		
		// If printing fails, the method returns before the Z save, so no comprobante is stored.
		if(!impresionComprobanteDiarioCaja.estado) {
			JOptionPane.showMessageDialog(null, "Error imprimiendo" );
			
			return;
		}
		// The preview appears only when the printed text is longer than 10 characters. The dialog
		// is modal, so for Z the save below runs only after the preview is closed.
		if(impresionComprobanteDiarioCaja.textoImpresion.length()>10) {
			jtaTextoImpresion.setText(impresionComprobanteDiarioCaja.textoImpresion);
			jdVentanaImpresion.setVisible(true);
		}
		
		if(jrbReporteZ.isSelected()) {
			// Reuses the number already placed in the printout, so the saved number matches the
			// printed one; the cast requires an Integer.
			comprobanteDiarioCaja.setNumero((int) joNumCDC.get("numero"));
			JSONObject joResCDC = comprobanteDiarioCaja.grabarComprobanteDiarioCaja();
			
			if(!(boolean) joResCDC.get("resultado")) {
				JOptionPane.showMessageDialog(null, "Error grabando el comprobante diario de caja" );
				return;
			}		
			
			// After a Z is saved, the date field moves to the next pending date, or the "no hay
			// facturas" message appears if none is left.
			verificarFechaReporte();
		}
	
	}//imprimir comprobante diario caja
	

	//------------rutina asociada al ActionListener-------------------------------------------------------------------

	private ActionListener transferirFoco = new ActionListener() {

		// transferFocus moves to the next component in the focus traversal order, for example from
		// the password field to Aceptar.
		public void actionPerformed(ActionEvent ae) {
			((Component) ae.getSource()).transferFocus();
		}
	};
	
	
	/**
	 * Authorization runs in two stages: a credential check, then a role query. An early return on
	 * failure skips the setVisible(false) at the end, so the dialog stays open for another try.
	 * Success generates and prints the comprobante.
	 */
	private void verificarAutorizador() {
		strIdUsuarioAutorizado = jtfIdUsuarioAutorizado.getText().toUpperCase();
		String passwordUsuarioAutorizado = new String(jpfPassword.getPassword());
		
		try {
			
			// The uppercased user id is the CryptCadena key, so the encrypted password that
			// validarUsuario compares depends on both the id and the password.
			cryptCadena = new CryptCadena(strIdUsuarioAutorizado);
			usuario = new Usuario();
			usuario.setId(strIdUsuarioAutorizado);
			usuario.setPassword(cryptCadena.encrypt(passwordUsuarioAutorizado));
			
			if (usuario.validarUsuario()== false) {
				
				JOptionPane.showMessageDialog(null, "Usuario no permitido");
				blnAutorizacion = false;
				return ;
			} else {
				
				JSONObject joAut = new JSONObject();
				JSONObject joParametros = new JSONObject();
				JSONObject joCondicion = new JSONObject();
				JSONObject joResultado = new JSONObject();
				JSONArray jaCampos = new JSONArray();
				JSONArray jaCondiciones = new JSONArray();
				
				// The query returns the user's role ids that are linked to system activity 2
				// through rol_actividad_sistema.
				jaCampos.add("ras.id_rol as id_rol");
				
				joCondicion.put("campo", "ru.id_usuario");
				joCondicion.put("valor", strIdUsuarioAutorizado.toUpperCase());
				joCondicion.put("tipo", "string");
				joCondicion.put("operador", "=");
				// Asks for the value to be uppercased before comparing, matching the uppercased id
				// typed in the dialog.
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
				
				System.out.println("lpq - joAut: " + joAut.toString());
				
				//--rutina para verificar si es administrador
				JSONObject joLC = new JSONObject();
				
				// The licence is reloaded on each attempt; conexionCaja decides the route: "BD"
				// for a direct query, anything else for the web service.
				licenciaCaja = new LicenciaCaja();
				joLC = licenciaCaja.obtenerLicenciaCaja();
				
				if(joLC.get("conexionCaja").equals("BD")) {
					/*datos de conexion directa a la base de datos*/
					try {
						DataBase dataBase = new DataBase((String) joLC.get("tipoBD"), (String) joLC.get("nombreBD"), 
								(String) joLC.get("usuarioBD"), (String) joLC.get("passwordBD"), (String) joLC.get("hostBD"), (int) joLC.get("puertoBD"));
						
						// The direct route passes only joParametros; the web-service route below
						// sends the whole joAut, including accion "consultar".
						joResultado = dataBase.consultar(joParametros, true);
						
						System.out.println("lpq - joRespuesta verificarAutorizador: " + joResultado.toString());
					}catch(Exception e) {
						e.printStackTrace();
					}
				} else {
				
					PosWSServiceLocator slWSPos = null;
					PosWS posWS = null;
					try {	
						slWSPos = new PosWSServiceLocator();
						posWS = slWSPos.getPosWSPort();
						
						joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joAut.toString()));
						System.out.println("lpq - jsonResultado: " + joResultado.toString());
														
					} catch (Exception e) {
						System.out.println("Error en conexion a WebService articulo");
						e.printStackTrace();
						// On a web-service error the method returns with the dialog still open.
						return;
					}
					
				}


				// Comparing the string form accepts resultado whether it comes back as a Boolean
				// or as the text "true".
				if (!joResultado.get("resultado").toString().equals("true")) {
					System.out.println("sin registros");
					JOptionPane.showMessageDialog(null, "Usuario incorrecto");
					blnAutorizacion = false;
					return;
				} else {
					
					blnAutorizacion = true;
					// The dialog is hidden before generation, so it stays closed even if
					// generation or printing fails afterwards.
					jdAutorizacionAdministrador.setVisible(false);
					
					System.out.println("lpq - idUsuarioAutorizado: " + strIdUsuarioAutorizado);
					
					comprobanteDiarioCaja.setIdUsuario(strIdUsuarioAutorizado);
					// The print timestamp is the system date as yyyy-MM-dd, a space, then the
					// system time.
					comprobanteDiarioCaja.setFechaImpresion(FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema());
					
					jtfIdUsuarioAutorizado.setText("");
					jpfPassword.setText("");
					
					// Generation uses the cash id and date set when the report type was chosen,
					// plus the user and timestamp set just above.
					JSONObject joRCDC = comprobanteDiarioCaja.generarComprobanteDiarioCaja();
					
					if(!(boolean) joRCDC.get("resultado")) {
						JOptionPane.showMessageDialog(null, "Sin registros de facturas para el día actual" );
						return;
					}				
					
					imprimirComprobanteDiarioCaja(joRCDC);
				}
				
			}

			
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		// Reached after the success path or after an exception caught by the outer catch; the
		// earlier failure returns never get here.
		jdAutorizacionAdministrador.setVisible(false);
		System.out.println("lpq - autorizacion: " + Boolean.toString(blnAutorizacion));
	}
	//---------------------------------------------------------------------
	

	@Override
	public void actionPerformed(ActionEvent ae) {
		// Each branch tests one source on its own; one event matches at most one branch.
		if(ae.getSource().equals(jbGenerarReporte)) {
			//*** Autenticar usuario, si lo autentica, se imprime reporte ***//
			jdAutorizacionAdministrador.setVisible(true);
			jtfIdUsuarioAutorizado.requestFocus();
			
		}		
		
		if (ae.getSource().equals(jbAceptarAutenticacion)) {
			
			verificarAutorizador();
						
		}		
		
		if(ae.getSource().equals(jbCancelarAutenticacion)) {
			
			jdAutorizacionAdministrador.setVisible(false);
			
		}
		
		if(ae.getSource().equals(jrbReporteX)) {
			prepararReporteX();
		}
		if(ae.getSource().equals(jrbReporteZ)) {
			prepararReporteZ();			
		}
	
		
	}//actionPerformed
	
	/**
	 * Clears any Z warning and sets both the date field and the comprobante date to today's system
	 * date, so an X report always covers the current day.
	 */
	private void prepararReporteX() {
		int	intAncho = 70;
		String strMensajeAdvertencia = "";

		System.out.println("lpq - Llega al reporte X");

		jtaAdvertencia.setText(strMensajeAdvertencia);
		jtfFechaCD.setText(FuncionesFecha.formatearFecha(FuncionesFecha.fechaSistema("yyyy-MM-dd"), "yyyy-MM-dd", "dd/MM/yyyy"));
		
		comprobanteDiarioCaja.setIdCaja(licenciaCaja.getIdCaja());
		comprobanteDiarioCaja.setFecha(FuncionesFecha.fechaSistema("yyyy-MM-dd"));
		

	}
	
	private void prepararReporteZ() {
		int	intAncho = 70;
		String strMensajeAdvertencia;
		
		// The heading is centred in a width of 90 and the body lines in 70, so the heading lines
		// up with the wider bold text.
		strMensajeAdvertencia = Cadena.centrarCadena("¡¡¡Advertencia!!!", intAncho + 20) + "\n";
		strMensajeAdvertencia += Cadena.centrarCadena("Este reporte solo debe ser generado al finalizar la jornada, ", intAncho) + "\n";
		strMensajeAdvertencia += Cadena.centrarCadena("pues no podrá facturar después de generado", intAncho) + "\n";

		jtaAdvertencia.setText(strMensajeAdvertencia);
		
		// Unlike X, the Z date comes from the stored pending comprobante rather than from the
		// system date.
		verificarFechaReporte();
	}
}//End Class
