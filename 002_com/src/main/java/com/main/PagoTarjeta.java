/*
 * Runs one card payment on a payment terminal (datafono) attached to a serial port and reports the
 * outcome as a JSONObject with "resultado", "mensaje" and a numeric code under "codigodB".
 * registrarPagoTarjeta reads the request, checks that the named port exists, opens it and drives
 * four steps in a fixed order: send a fixed start frame and wait for an ACK byte, read and
 * acknowledge a card-information frame, send the payment data frame and wait for its ACK, then
 * read, check and acknowledge the transaction-result frame. Frames are handled as hex text, two
 * characters per byte, converted with Cadena, and each is wrapped in STX, ETX and an LRC byte. All
 * state lives in static fields, so request values and parsed reply values are shared between the
 * steps and between calls.
 */
package com.main;

import com.util.Cadena;
import com.util.Puerto;
import com.util.UtilNumero;

import java.util.Iterator;

import jssc.SerialPort;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Every field is static, so all instances and any overlapping calls share one serial port and one
 * set of payment and reply values.
 */
public class PagoTarjeta {
	
	///SETEO DE DATOS INICIAL
	private static String puertoDatafono = "";
	private static final String STX = "02";
	private static final String ETX = "03";
	private static final String ACK = "06";
	private static final int TIEMPO_ESPERA_DATAFONO = 60000; // milisegundos que se espera cada respuesta del datafono
	/**
	 * Written between fields only in the outgoing payment frame; incoming frames are parsed by tag
	 * position, not split on this value.
	 */
	private static final String separadorDatos = "1C";
	//presentation Header
	private static final String presentationHeaderCompra = "31303030303030";//ASCCI 1000000

	//transport Header
	private static final String transportHeader= "36303030303030303030";//ASCCI 6000000000
	//DataInversionInicio
	private static final String tipoDato01 = "30310006";
	/**
	 * Each tag is placed before its value in the outgoing frame, and incoming frames are searched
	 * for the last occurrence of a tag, with its value read as a fixed number of hex characters
	 * right after it.
	 */
	private static final String tipoDato40 = "3430000C";
	private static final String tipoDato41 = "3431000C";
	private static final String tipoDato42 = "3432000A";
	private static final String tipoDato43 = "34330006";
	private static final String tipoDato44 = "34340006";
	private static final String tipoDato45 = "34350008";
	private static final String tipoDato46 = "34360006";
	private static final String tipoDato47 = "34370004";
	private static final String tipoDato48 = "34380002";
	private static final String tipoDato49 = "3439000A";
	private static final String tipoDato50 = "35300002";
	private static final String tipoDato51 = "35310002";
	private static final String tipoDato53 = "3533000A";
	private static final String tipoDato54 = "35340004";
	private static final String tipoDato75 = "37350006";
	private static final String tipoDato76 = "37360004";
	private static final String tipoDato77 = "37370017";
	private static final String tipoDato78 = "37380017";
	private static final String tipoDato79 = "37390002";
	private static final String tipoDato81 = "3831000C";
	private static final String tipoDato82 = "3832000C";
	private static final String tipoDato83 = "3833000C";
	private static final String tipoDato84 = "3834000C";
	private static final String tipoDato95 = "39350013";
	private static final String tipoDato96 = "39360013";
	//fin DataInversionInicio
	private static final String filler = "303030303030303030303030";
	
	private static String tipoComunicacion = "";
	
	private static String datosTransaccion = "";
	private static String tipoTransaccion = "";
	//DataTransaccion
	private static double valorPago = 0;
	/**
	 * Request values are set by registrarPagoTarjeta and read by enviarDatosPagoTarjeta; valorPago
	 * and valorIva are later overwritten with the amounts the terminal reports back.
	 */
	private static double valorIva = 0;
	private static String numeroCaja = "";
	private static double baseDevolucionIva = 0;
	private static int idCaja = 0;
	private static String numeroTransaccion = "";
	private static double valorPropina = 0;
	private static double valorIAC = 0;
	private static String idCajero ="";
	
	//DataPagoInversionInicio
	private static String PAN = "";
	/**
	 * Filled from the card-information frame together with PAN; neither value is sent back in the
	 * payment frame.
	 */
	private static String serialDatafono ="";
	
	//fin DataPagoInversionInicio
	//DataInversionFin
	//Respuesta datafono
	private static int numeroAutorizacion = 0;
	/**
	 * Reply fields parsed from the transaction frame; being static, any that a reply leaves out
	 * keep the value from an earlier call.
	 */
	private static int numeroRecibo = 0;
	private static String RRN = "";
	private static String numeroTerminal = "";
	private static String fechaTransaccion = "";
	private static String horaTransaccion = "";
	private static String codigoRespuesta = "";
	private static String franquicia = "";
	private static String tipoCuenta = "";
	private static int numeroCuotas = 0;
	private static int numeroTarjeta = 0;
	private static int binTarjeta = 0;
	private static String fechaVencimientoTarjeta = "";
	private static String codigoUnicoComercio = "";
	private static String direccionEstablecimiento = "";
	private static String labelTarjeta = "";
	
	/**
	 * Created and opened only by registrarPagoTarjeta; every helper reads and writes through it,
	 * so the helpers must run only while it is open.
	 */
	static SerialPort serialPort; //puerto de comunicacion
	final static String strSO = System.getProperty("os.name"); //nombre del sistema operativo

	/**
	 * Amounts and ids arrive as strings and are parsed here; the port is opened only after that
	 * succeeds and is closed in the finally block on every return after opening.
	 */
	public JSONObject registrarPagoTarjeta(JSONObject joDatosTransaccion) {

		JSONObject joRespuestaFinal = new JSONObject();
		JSONObject joRespuesta = new JSONObject();

		byte[] btACK = null;
		int intLongitudMensaje = 0;
		
		//LECTURA DE DATOS
		try {
			
			// A missing or non-numeric amount, for example "12,5", throws and is caught below,
			// returning codigodB 7 before any port is touched.
			puertoDatafono = (String) joDatosTransaccion.get("puertoDatafono");
			valorPago = Double.parseDouble((String) joDatosTransaccion.get("valorPago"));
			valorIva = Double.parseDouble((String) joDatosTransaccion.get("valorIva"));
			idCaja = Integer.parseInt((String) joDatosTransaccion.get("idCaja"));
			numeroTransaccion = (String) joDatosTransaccion.get("numeroTransaccion");
			valorPropina = Double.parseDouble((String) joDatosTransaccion.get("valorPropina"));
			valorIAC = Double.parseDouble((String) joDatosTransaccion.get("valorIAC"));
			idCajero = (String) joDatosTransaccion.get("idCajero");

		} catch (Exception e) {
			e.printStackTrace();
			joRespuestaFinal.put("resultado", false);
			joRespuestaFinal.put("mensaje", "Error leyendo informacion del pago");
			joRespuestaFinal.put("codigodB", 7);
			return joRespuestaFinal;
		}
		
		//PUERTOS
		JSONObject joPuertos = Puerto.escanearPuertos();
		boolean blnPuertoDisponible = false;

		if ((Boolean) joPuertos.get("resultado")) {

			JSONArray jaPuertos = (JSONArray) joPuertos.get("jaPuertos");
			Iterator<String> iteratorPuertos = jaPuertos.iterator();

			while (iteratorPuertos.hasNext()) {

				String strPuerto = iteratorPuertos.next();

				// The match ignores case, so "com3" matches a scanned "COM3"; the loop keeps going
				// after a match and the flag only records that one was seen.
				if (puertoDatafono.equalsIgnoreCase(strPuerto)) {
					System.out.println("\nlpq - \n el puerto corresponde\n "+puertoDatafono);
					blnPuertoDisponible =  true;
				}
			}
			System.err.println("lpq - "+"\n joPuertos: "+ joPuertos.toString()+"\n......");
			if(!blnPuertoDisponible) {
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "El puerto no corresponde");
				joRespuesta.put("codigoDB", "4");
				return joRespuesta;
			}
			System.out.println("lpq - puertos escaneados");

			// The port name is used exactly as the caller gave it, not as the scanner spelled it.
			serialPort = new SerialPort(puertoDatafono);
			
			// The port is closed before opening; any exception here is only logged, so opening
			// still goes ahead.
			try {
				serialPort.closePort();
			}catch (Exception e) {
				System.err.println("lpq - "+"\n\nNo se pudo cerrar el puerto"+puertoDatafono);
			}

			try {

				serialPort.openPort();
				// The terminal link runs at 9600 baud, 8 data bits, 1 stop bit and no parity.
				serialPort.setParams(SerialPort.BAUDRATE_9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
						SerialPort.PARITY_NONE);

			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("lpq - Error abriendo el puerto "+puertoDatafono);
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error abriendo el puerto "+puertoDatafono);
				joRespuesta.put("codigodB", 5);
				return joRespuesta;
			}
			
			// The finally attached to this try closes the port on each return below, success or
			// failure.
			try {
			JSONObject joRespuestaIT;
			
			//INICIO TRANSACCION 
			joRespuestaIT = iniciarTransaccionPagoTarjeta();
			
			if(!(Boolean) joRespuestaIT.get("resultado")) {
				System.err.println("lpq - joRespuestaIT false "+ joRespuestaIT.toString());
				return joRespuestaIT;
			}
			//si inicio transaccion es correcto
			System.err.println("lpq - joRespuestaIT true "+ joRespuestaIT.toString());
			// The reply byte arrives as its decimal string, so 6 means the terminal answered with
			// the ACK value.
			int intAck = Integer.parseInt((String) joRespuestaIT.get("ACK"));
			JSONObject joRespuestaInfTjt = new JSONObject();
			JSONObject joRespuestaDP;
			JSONObject joRespuestaInfTrs;
			if (intAck == 6) {
				System.err.println("lpq - ACK OK");
				
				//trama informacion tarjeta
				joRespuestaInfTjt = traerInformacionTarjetaPagoTarjeta();
				if(!(Boolean) joRespuestaInfTjt.get("resultado")) {
					System.err.println("lpq - joRespuestaInfTjt false "+ joRespuestaInfTjt.toString());
					return joRespuestaInfTjt;
				}
				
				// Step three sends the amounts and ids stored in the static fields by the parsing
				// block above.
				joRespuestaDP = enviarDatosPagoTarjeta();
				if(!(Boolean) joRespuestaDP.get("resultado")) {
					System.err.println("lpq - joRespuestaDP false "+ joRespuestaDP.toString());
					return joRespuestaDP;
				}
				System.err.println("lpq - joRespuestaDP true "+ joRespuestaDP.toString());
				intAck = Integer.parseInt((String) joRespuestaDP.get("ACK"));
				
				
				if (intAck == 6) {
					System.err.println("lpq - ACK OK");
					// Step four's result is returned whether or not it approved the purchase; a
					// false result is only logged first.
					joRespuestaInfTrs = traerInformacionTransaccionPagoTarjeta();
					if(!(Boolean) joRespuestaInfTrs.get("resultado")) {
						System.err.println("lpq - joRespuestaInfTrs false "+ joRespuestaInfTrs.toString());
					}
					return joRespuestaInfTrs;
				}
				// Reached when the byte after the payment frame is anything but ACK.
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "El datafono no acepto los datos de la transaccion");
				joRespuesta.put("codigodB", 5);
				return joRespuesta;
			} else {
				
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje",  "Error leyendo informacion de tarjeta en datafono inicio de transaccion");
				joRespuesta.put("codigodB", 5);
				return joRespuesta;
			}
			} finally {
				try {
					serialPort.closePort();
				} catch (Exception e) {
					System.err.println("lpq - "+"\n\nNo se pudo cerrar el puerto"+puertoDatafono);
				}
			}
			
			

		} else {
			// A failed scan is handed back unchanged, so the caller receives the scanner's own
			// message and fields.
			return joPuertos;
		}
	}

		/**
		 * Reads the result frame, checks STX and LRC, extracts the tagged fields into the static
		 * reply fields, sends ACK and returns approval only for response code "00"; any earlier
		 * failure returns without sending ACK.
		 */
		private JSONObject traerInformacionTransaccionPagoTarjeta() {
			JSONObject joRespuesta = new JSONObject();
			
			String strRespuesta = "";
			// Cleared first so a reply without tag 48 leaves it empty and the purchase is reported
			// as not approved, instead of reusing an earlier code.
			codigoRespuesta = "";
			System.out.println("lpq - Esperando informacion de transaccion en datafono");
			byte[] btRespuesta = null;
			try {
				// jssc's readBytes with a timeout waits for exactly 301 bytes; if they do not all
				// arrive within 60 seconds it throws and the catch below returns codigodB 5.
				btRespuesta = serialPort.readBytes(301, TIEMPO_ESPERA_DATAFONO);
				System.out.println("lpq - total Bytes: " + btRespuesta.length);
				strRespuesta = Cadena.convertAsciiToHex(btRespuesta);
				System.out.println("lpq - longitud respuesta con basura: " + strRespuesta.length());
				//elimina los bytes de relleno FF de la respuesta
				strRespuesta = strRespuesta.replaceAll("FFFFFF","");
				System.out.println("lpq - longitud respuesta: " + strRespuesta.length());
				
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("lpq - Error recibiendo informacion de tarjeta datafono");
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error recibiendo informacion de tarjeta en datafono");
				joRespuesta.put("codigodB", 5);
				return joRespuesta;
			}
			
			//STX
			String strStx = strRespuesta.substring(0, 2);
			if (!STX.equals(strStx)) {
				System.err.println("lpq - stx no ok "+strStx);
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error recibiendo informacion de transaccion en datafono. STX no corresponde: " + STX);
				joRespuesta.put("codigodB", 7);
				return joRespuesta;
			} else {
				System.out.println("lpq - stx ok " + strStx);
			}
			//STX

			//MENSAJE
			String strMensaje = strRespuesta.substring(2, strRespuesta.length() - 2);
			//MENSAJE

			//LRC
			String strLrc = strRespuesta.substring(strRespuesta.length() - 2, strRespuesta.length());
			// The last byte is the checksum and must equal the LRC computed over that message.
			String strLrcCalculado = Cadena.calculateLRC(strMensaje);
			System.out.println("lpq - Lrc trama: " + strLrc + " Lrc calculado: " + strLrcCalculado);
			if (!strLrc.equals(strLrcCalculado)) {
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error recibiendo informacion de transaccion en datafono. LRC no corresponde: " + strLrc
						+ " LRC calculado: " + strLrcCalculado);
				joRespuesta.put("codigodB", 7);
				return joRespuesta;
			}
			//LRC

			// Proceso de obtencion de valores DataInversionInicio
			//tipoDato01
			if(strMensaje.lastIndexOf(tipoDato01)<0) {
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "tipoDato01 inexistente");
				joRespuesta.put("codigodB", 7);
				return joRespuesta;
			}
			
			// The value starts right after the tag's last occurrence; a tag found at index 40 puts
			// the value at characters 48 to 59.
			int intInicioNumeroAutorizacion = strMensaje.lastIndexOf(tipoDato01)+tipoDato01.length();
			int intFinNumeroAutorizacion = intInicioNumeroAutorizacion+12;

			try {
				// Trimmed before parsing; text that is still not a number gives 0 instead of
				// failing the payment.
				numeroAutorizacion  = Integer.parseInt(Cadena.convertHexToString(strMensaje.substring(intInicioNumeroAutorizacion,intFinNumeroAutorizacion)).trim());
			} catch (NumberFormatException nfe) {
				numeroAutorizacion = 0;
			}
			//tipoDato01
			
			//tipoDato40
			if(strMensaje.lastIndexOf(tipoDato40)<0) {
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "tipoDato40 inexistente");
				joRespuesta.put("codigodB", 7);
				return joRespuesta;
			}
			
			// This overwrites the requested amount with the amount the terminal reports, which is
			// what the response carries.
			int intInicioValorPago = strMensaje.lastIndexOf(tipoDato40)+tipoDato40.length();
			int intFinValorPago = intInicioValorPago+24;

			valorPago  = Double.parseDouble(Cadena.convertHexToString(strMensaje.substring(intInicioValorPago,intFinValorPago)));
			//tipoDato40
			
			//tipoDato41
			if(strMensaje.lastIndexOf(tipoDato41)<0) {
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "tipoDato41 inexistente");
				joRespuesta.put("codigodB", 7);
				return joRespuesta;
			}
			
			int intInicioValorIva = strMensaje.lastIndexOf(tipoDato41)+tipoDato41.length();
			int intFinValorIva = intInicioValorIva+24;

			valorIva  = Double.parseDouble(Cadena.convertHexToString(strMensaje.substring(intInicioValorIva,intFinValorIva)));
			//tipoDato41
			
			//tipoDato42
			//Opcional
			if(strMensaje.lastIndexOf(tipoDato42)>0) {
				int intInicio = strMensaje.lastIndexOf(tipoDato42)+tipoDato42.length();
				int intFin = intInicio+24;
				
				numeroCaja = Cadena.convertHexToString(strMensaje.substring(intInicio,intFin));
			}
			//tipoDato42
			
			//tipoDato43
			//Opcional
			if(strMensaje.lastIndexOf(tipoDato43)>0) {
				int intInicio = strMensaje.lastIndexOf(tipoDato43)+tipoDato43.length();
				int intFin = intInicio+12;

				// Unlike the authorization number, this value is neither trimmed nor guarded, so a
				// non-numeric receipt number throws out of this method.
				numeroRecibo  = Integer.parseInt(Cadena.convertHexToString(strMensaje.substring(intInicio,intFin)));
			}
			//tipoDato43
			
			//tipoDato44
			//Opcional
			if(strMensaje.lastIndexOf(tipoDato44)>0) {
				int intInicio = strMensaje.lastIndexOf(tipoDato44)+tipoDato44.length();
				int intFin = intInicio+12;

				RRN  =Cadena.convertHexToString(strMensaje.substring(intInicio,intFin));
			}
			//tipoDato44
			
			//tipoDato45
			//Opcional
			if(strMensaje.lastIndexOf(tipoDato45)>0) {
				int intInicio = strMensaje.lastIndexOf(tipoDato45)+tipoDato45.length();
				int intFin = intInicio+16;

				numeroTerminal  =Cadena.convertHexToString(strMensaje.substring(intInicio,intFin));
			}
			//tipoDato45
			
			//tipoDato46
			//Opcional
			if(strMensaje.lastIndexOf(tipoDato46)>0) {
				int intInicio = strMensaje.lastIndexOf(tipoDato46)+tipoDato46.length();
				int intFin = intInicio+12;

				fechaTransaccion  =Cadena.convertHexToString(strMensaje.substring(intInicio,intFin));
			}
			//tipoDato46
			
			//tipoDato47
			//Opcional
			if(strMensaje.lastIndexOf(tipoDato47)>0) {
				int intInicio = strMensaje.lastIndexOf(tipoDato47)+tipoDato47.length();
				int intFin = intInicio+8;

				horaTransaccion  =Cadena.convertHexToString(strMensaje.substring(intInicio,intFin));
			}
			//tipoDato47
			
			//tipoDato48
			if(strMensaje.lastIndexOf(tipoDato48)>0) {
				int intInicio = strMensaje.lastIndexOf(tipoDato48)+tipoDato48.length();
				int intFin = intInicio+4;

				// Two bytes of text, later compared with "00" to decide approval.
				codigoRespuesta  =Cadena.convertHexToString(strMensaje.substring(intInicio,intFin));
			}
			//tipoDato48
			
			//tipoDato49
			//Opcional
			if(strMensaje.lastIndexOf(tipoDato49)>0) {
				int intInicio = strMensaje.lastIndexOf(tipoDato49)+tipoDato49.length();
				int intFin = intInicio+20;

				franquicia  =Cadena.convertHexToString(strMensaje.substring(intInicio,intFin));
			}
			//tipoDato49
			
			//tipoDato50
			//Opcional
			if(strMensaje.lastIndexOf(tipoDato50)>0) {
				int intInicio = strMensaje.lastIndexOf(tipoDato50)+tipoDato50.length();
				int intFin = intInicio+4;

				tipoCuenta  =Cadena.convertHexToString(strMensaje.substring(intInicio,intFin));
			}
			//tipoDato50
			
			//tipoDato51
			if(strMensaje.lastIndexOf(tipoDato51)>0) {
				int intInicio = strMensaje.lastIndexOf(tipoDato51)+tipoDato51.length();
				int intFin = intInicio+4;

				try {
					// Trimmed and parsed; a non-numeric instalment count falls back to 0.
					numeroCuotas  = Integer.parseInt(Cadena.convertHexToString(strMensaje.substring(intInicio,intFin)).trim());
				} catch (NumberFormatException nfe) {
					numeroCuotas = 0;
				}
			}
			//tipoDato51
			
			//tipoDato54
			//Opcional
			if(strMensaje.lastIndexOf(tipoDato54)>0) {
				int intInicio = strMensaje.lastIndexOf(tipoDato54)+tipoDato54.length();
				int intFin = intInicio+8;

				// Parsed straight to int without trimming, like the bin below.
				numeroTarjeta  =Integer.parseInt(Cadena.convertHexToString(strMensaje.substring(intInicio,intFin)));
			}
			//tipoDato54
			
			//tipoDato75
			//Opcional
			if(strMensaje.lastIndexOf(tipoDato75)>0) {
				int intInicio = strMensaje.lastIndexOf(tipoDato75)+tipoDato75.length();
				int intFin = intInicio+12;

				binTarjeta  =Integer.parseInt(Cadena.convertHexToString(strMensaje.substring(intInicio,intFin)));
			}
			//tipoDato75
			
			//Opcional
			//tipoDato76
			if(strMensaje.lastIndexOf(tipoDato76)>0) {
				int intInicio = strMensaje.lastIndexOf(tipoDato76)+tipoDato76.length();
				int intFin = intInicio+8;

				fechaVencimientoTarjeta  =Cadena.convertHexToString(strMensaje.substring(intInicio,intFin));
			}
			//tipoDato76
			
			//tipoDato77
			//Opcional
			if(strMensaje.lastIndexOf(tipoDato77)>0) {
				int intInicio = strMensaje.lastIndexOf(tipoDato77)+tipoDato77.length();
				// Tags 77 and 78 both take 46 hex characters, 23 bytes of text.
				int intFin = intInicio+46;
				
				codigoUnicoComercio  =Cadena.convertHexToString(strMensaje.substring(intInicio,intFin));
			}
			//tipoDato77
			
			//tipoDato78
			//Opcional
			if(strMensaje.lastIndexOf(tipoDato78)>0) {
				int intInicio = strMensaje.lastIndexOf(tipoDato78)+tipoDato78.length();
				int intFin = intInicio+46;

				direccionEstablecimiento =Cadena.convertHexToString(strMensaje.substring(intInicio,intFin));
			}
			//tipoDato78
			
			//tipoDato79
			//Opcional
			if(strMensaje.lastIndexOf(tipoDato79)>0) {					
				int intInicio = strMensaje.lastIndexOf(tipoDato79)+tipoDato79.length();
				int intFin = intInicio+4;

				labelTarjeta =Cadena.convertHexToString(strMensaje.substring(intInicio,intFin));
			}	
			//tipoDato79
			//Fin Proceso de obtencion de valores DataInversionFin

			System.out.println("lpq - NumeroAutorizacion: " + numeroAutorizacion + 
			" \nValorPago: " + valorPago + " ValorIva: " + valorIva + " NumeroCaja: " + numeroCaja + " \nNumeroRecibo: "
			+ numeroRecibo  + " RRN: " + RRN + " NumeroTErminal: " + numeroTerminal + " \nFechaTransaccion: "
			+ fechaTransaccion + " horaTransaccion: " + horaTransaccion+
			"codigoRespuesta: " + codigoRespuesta + " \nFranquicia: "+ franquicia+ " TipoCuenta: " + tipoCuenta + " numeroCuotas: "+ numeroCuotas +
			"\nNumeroTarjeta: "+ numeroTarjeta + " BinTarjeta: "+binTarjeta +
			" \nCodigoComercio: "+ codigoUnicoComercio + " \nDireccionEstablecimiento: " +direccionEstablecimiento +"\nLabel:"+labelTarjeta);

			// Envia ACK de confirmacion de recepcion de informacion
			try {
				System.out.println("lpq - Envia ACK de confirmacion de recepcion de informacion de tarjeta");
				// ACK is written only after every check and parse above succeeded.
				serialPort.writeBytes(Cadena.convertHexToAscii(ACK));
				try {
					System.err.println("lpq - Espera 3 segundos");
					// Waits three seconds after the ACK before returning; a failed sleep is only
					// logged and the result is still built.
					Thread.sleep(3000);
				} catch (Exception we) {
					System.err.println("Error en sleep");
					we.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("lpq - Error escribiendo ACK en datafono");
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error escribiendo ACK de informacion tarjeta en datafono");
				joRespuesta.put("codigodB", 5);
				return joRespuesta;
			}

			//la compra es aprobada solo con codigo de respuesta 00
			joRespuesta.put("resultado", "00".equals(codigoRespuesta));
			// "mensaje" carries the whole reply as hex text after the padding runs were removed.
			joRespuesta.put("mensaje" , strRespuesta);
			joRespuesta.put("codigoRespuesta", codigoRespuesta);
			joRespuesta.put("numeroAutorizacion", numeroAutorizacion);
			joRespuesta.put("valorPago", valorPago);
			joRespuesta.put("valorIva", valorIva);
			joRespuesta.put("franquicia", franquicia.trim());
			joRespuesta.put("codigodB", 1);
			return joRespuesta;

		}

		/**
		 * Reads the card-information frame, checks STX and LRC, stores PAN and serialDatafono from
		 * tags 95 and 96, then sends ACK and waits three seconds.
		 */
		private JSONObject traerInformacionTarjetaPagoTarjeta() {
			JSONObject joRespuesta = new JSONObject();
			String strRespuesta = "";
			System.out.println("lpq - Esperando informacion de tarjeta de datafono");
			byte[] btRespuesta = null;
			try {
				// Exactly 70 bytes are awaited, and unlike the transaction frame no padding is
				// removed, so all 70 bytes must form the frame for the LRC to match.
				btRespuesta = serialPort.readBytes(70, TIEMPO_ESPERA_DATAFONO);
				System.out.println("lpq - total Bytes: " + btRespuesta.length);
				strRespuesta = Cadena.convertAsciiToHex(btRespuesta);
				System.out.println("lpq - longitud respuesta: " + strRespuesta.length());
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("lpq - Error recibiendo informacion de tarjeta datafono");
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error recibiendo informacion de tarjeta en datafono");
				joRespuesta.put("codigodB", 5);
				return joRespuesta;
			}
			
			//STX
			String strStx = strRespuesta.substring(0, 2);
			if (!STX.equals(strStx)) {
				System.err.println("lpq - stx no ok "+strStx);
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error recibiendo informacion de tarjeta en datafono. STX no corresponde: " + STX);
				joRespuesta.put("codigodB", 7);
				return joRespuesta;
			} else {
				System.out.println("lpq - stx ok " + strStx);
			}
			//STX

			//MENSAJE
			String strMensaje = strRespuesta.substring(2, strRespuesta.length() - 2);
			//MENSAJE

			//LRC
			String strLrc = strRespuesta.substring(strRespuesta.length() - 2, strRespuesta.length());
			String strLrcCalculado = Cadena.calculateLRC(strMensaje);
			System.out.println("lpq - Lrc trama: " + strLrc + " Lrc calculado: " + strLrcCalculado);
			if (!strLrc.equals(strLrcCalculado)) {
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error recibiendo informacion de tarjeta en datafono. LRC no corresponde: " + strLrc
						+ " LRC calculado: " + strLrcCalculado);
				joRespuesta.put("codigodB", 7);
				return joRespuesta;
			}
			//LRC

			// Proceso de obtencion de valores
			//tipoDato95
			if(strMensaje.lastIndexOf(tipoDato95)<0) {
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "tipoDato95 inexistente");
				joRespuesta.put("codigodB", 7);
				return joRespuesta;
			}
			
			int intInicioPan = strMensaje.lastIndexOf(tipoDato95)+tipoDato95.length();
			// 38 hex characters are 19 bytes of text, converted back to a string for PAN; tag 96
			// uses the same width.
			int intFinPan = intInicioPan+38;
			PAN = Cadena.convertHexToString(strMensaje.substring(intInicioPan,intFinPan));
			//tipoDato95
			
			//tipoDato96
			if(strMensaje.lastIndexOf(tipoDato96)<0) {
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "tipoDato96 inexistente");
				joRespuesta.put("codigodB", 7);
				return joRespuesta;
			}
			
			int intInicioSerialDatafono = strMensaje.lastIndexOf(tipoDato96)+tipoDato96.length();
			int intFinSerialDatafono = intInicioSerialDatafono+38;
			serialDatafono = Cadena.convertHexToString(strMensaje.substring(intInicioSerialDatafono,intFinSerialDatafono));
			//tipoDato96
			
			
			//FIN
			System.out.println("lpq - PAN: " + enmascararPan(PAN) + " SerialDatafono: " + serialDatafono);
			
			// Envia ACK de confirmacion de recepcion de informacion de tarjeta
			try {
				System.out.println("lpq - Envia ACK de confirmacion de recepcion de informacion de tarjeta");
				// The ACK tells the terminal the card frame arrived, after which the payment data
				// frame may be sent.
				serialPort.writeBytes(Cadena.convertHexToAscii(ACK));
				try {
					System.err.println("lpq - Espera 3 segundos");
					Thread.sleep(3000);
				} catch (Exception we) {
					System.err.println("Error en sleep");
					we.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("lpq - Error escribiendo ACK en datafono");
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error escribiendo ACK de informacion tarjeta en datafono");
				joRespuesta.put("codigodB", 5);
				return joRespuesta;
			}
			// "mensaje" holds the raw hex card frame, so callers get it unmasked.
			joRespuesta.put("resultado", true);
			joRespuesta.put("mensaje" , strRespuesta);
			joRespuesta.put("codigodB", 1);
			return joRespuesta;
		}

		
		/**
		 * Builds the payment frame from the static request fields, writes it and returns the
		 * single byte the terminal answers with under "ACK".
		 */
		private static JSONObject enviarDatosPagoTarjeta() {
			JSONObject joRespuesta = new JSONObject();
			byte[] btACK = null;
			String strRespuesta = "";
			int intLongitudMensaje = 0;
			
			String strDatosTransaccion = "";
			String strValorPago = "";
			String strValorIva = "";
			String strNumeroTransaccion = "";
			String strValorPropina = "";
			String strValorIAC = "";
			String strIdCaja = "";
			String strIdCajero = "";
			String strLRC = "";
			String strLongitudMensaje = "";

			// Whole amounts use Long.toString so 15000.0 is sent as "15000" instead of
			// Double.toString's "15000.0", which the else branch keeps for amounts with a
			// fraction, such as "1500.5"; both are padded to 12 characters with "0" and turned
			// into hex.
			if (UtilNumero.esEntero(valorPago)) {
				strValorPago = (Cadena.alinearDerechaCadena((Long.toString((long) valorPago)), 12, "0"));
				strValorPago = Cadena.convertStringToHex(strValorPago);
				System.out.println("lpq - valorPago redondeado: "+valorPago);
			} else {
				strValorPago = (Cadena.alinearDerechaCadena((Double.toString(valorPago)), 12, "0"));
				strValorPago = Cadena.convertStringToHex(strValorPago);
			}

			if (UtilNumero.esEntero(valorIva)) {
				strValorIva = (Cadena.alinearDerechaCadena((Long.toString((long) valorIva)), 12, "0"));
				strValorIva = Cadena.convertStringToHex(strValorIva);
			} else {
				strValorIva = (Cadena.alinearDerechaCadena((Double.toString(valorIva)), 12, "0"));
				strValorIva = Cadena.convertStringToHex(strValorIva);
			}

			if (UtilNumero.esEntero(valorPropina)) {
				strValorPropina = (Cadena.alinearDerechaCadena((Long.toString((long) valorPropina)), 12, "0"));
				strValorPropina = Cadena.convertStringToHex(strValorPropina);
			} else {
				strValorPropina = (Cadena.alinearDerechaCadena((Double.toString(valorPropina)), 12, "0"));
				strValorPropina = Cadena.convertStringToHex(strValorPropina);
			}

			if (UtilNumero.esEntero(valorIAC)) {
				strValorIAC = (Cadena.alinearDerechaCadena((Long.toString((long) valorIAC)), 12, "0"));
				strValorIAC = Cadena.convertStringToHex(strValorIAC);
			} else {
				strValorIAC = (Cadena.alinearDerechaCadena((Double.toString(valorIAC)), 12, "0"));
				strValorIAC = Cadena.convertStringToHex(strValorIAC);
			}

			// The cashier box id is first padded to 3 characters with "0", then to 10 with spaces,
			// so idCaja 7 is built from "007".
			strIdCaja = (Cadena.alinearDerechaCadena(Integer.toString(idCaja),3, "0"));
			strIdCaja = (Cadena.alinearIzquierdaCadena(strIdCaja, 10, " "));
			strIdCaja = Cadena.convertStringToHex(strIdCaja);
			
			// The transaction number is padded to 10 with spaces and the cashier id to 12 with "0"
			// before each is turned into hex.
			strNumeroTransaccion = (Cadena.alinearIzquierdaCadena(numeroTransaccion, 10, " "));
			strNumeroTransaccion = Cadena.convertStringToHex(strNumeroTransaccion);			
			strIdCajero = (Cadena.alinearDerechaCadena(idCajero,12, "0"));
			strIdCajero = Cadena.convertStringToHex(strIdCajero);
			
			 //FIN
			strDatosTransaccion = transportHeader+presentationHeaderCompra+separadorDatos+tipoDato40+strValorPago
					+ separadorDatos+tipoDato41+strValorIva+separadorDatos+tipoDato42+strIdCaja+separadorDatos+tipoDato53+
					strNumeroTransaccion + separadorDatos+tipoDato81+strValorPropina+separadorDatos+tipoDato82+strValorIAC+
					separadorDatos+tipoDato83+strIdCajero+separadorDatos+tipoDato84+filler;
			
			// The body is the transport header, the purchase presentation header, then separator,
			// tag and value for amount, VAT, box id, transaction number, tip, IAC and cashier,
			// ending with tag 84 and the filler; its byte count is half its hex length, so 150
			// characters give 75, written as "0075".
			intLongitudMensaje = strDatosTransaccion.length() / 2;
			strLongitudMensaje = Cadena.alinearDerechaCadena(Integer.toString(intLongitudMensaje), 4, "0");
			
			System.err.println("lpq - Nueva cadena: " + strDatosTransaccion);
			System.out.println("cadenaReal: " +Cadena.convertHexToString(strDatosTransaccion));
			
			// The four decimal digits are placed into the hex text as is, so "0075" goes out as
			// two bytes; ETX is appended and the LRC covers length, body and ETX, the same span
			// checked on incoming frames.
			strDatosTransaccion = strLongitudMensaje + strDatosTransaccion + ETX;
			strLRC = Cadena.calculateLRC(strDatosTransaccion);
			System.out.println("lpq - lrc: " + strLRC);
			// STX is added only after the LRC, so it is not part of the checksum.
			strDatosTransaccion = STX + strDatosTransaccion + strLRC;
			System.err.println("lpq - cadena final: " + strDatosTransaccion);
			
			try {
				// The whole hex frame is turned into raw bytes and written in one call.
				serialPort.writeBytes(Cadena.convertHexToAscii(strDatosTransaccion));
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("lpq - Error escribiendo informacion de transaccion en datafono");
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error escribiendo informacion de transaccion en datafono");
				joRespuesta.put("codigodB", 5);
				return joRespuesta;
			}
			
			try {
				// Waits up to 60 seconds for one byte; a timeout throws and returns codigodB 5.
				btACK = serialPort.readBytes(1, TIEMPO_ESPERA_DATAFONO);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("lpq - Error recibiendo ACK informacion de transaccion");
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error recibiendo ACK informacion de transaccion");
				joRespuesta.put("codigodB", 5);
				return joRespuesta;
			}
			
			joRespuesta.put("resultado", true);
			// The byte goes out as its decimal string; registrarPagoTarjeta parses it back and
			// compares it with 6.
			joRespuesta.put("ACK", Byte.toString(btACK[0]));
			return joRespuesta;
		}

		
		/**
		 * Hides all but the last four characters after trimming: "1234567890123456" gives
		 * "****3456", while null, empty or up to four characters give just "****".
		 */
		private static String enmascararPan(String pan) {
			if (pan == null) {
				return "****";
			}
			String strPan = pan.trim();
			if (strPan.length() <= 4) {
				return "****";
			}
			return "****" + strPan.substring(strPan.length() - 4);
		}

		/**
		 * Sends the fixed start frame and returns the one byte the terminal answers with under
		 * "ACK"; no frame is built or LRC computed here, since the frame is written exactly as
		 * held.
		 */
		private static JSONObject iniciarTransaccionPagoTarjeta() {
			JSONObject joRespuesta = new JSONObject();
			byte[] btACK = null;
			
			String strInicioTransaccion = "02001736303030303030303030313030302020300323";
			byte[] btMensaje;
			try {
				btMensaje = Cadena.convertHexToAscii(strInicioTransaccion);

				for (int i = 0; i < btMensaje.length; i++) {
				}
				// A write failure returns codigodB 5 and no reply is awaited.
				serialPort.writeBytes(btMensaje);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("lpq - Error escribiendo inicio Transaccion");
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error escribiendo inicio Transaccion");
				joRespuesta.put("codigodB", 5);
				return joRespuesta;
			}
			
			try {
				// Blocks up to 60 seconds for a single byte; timing out throws and is reported as
				// codigodB 5.
				btACK = serialPort.readBytes(1, TIEMPO_ESPERA_DATAFONO);
				System.out.println("lpq - bytes: " + btACK[0]);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("lpq - Error recibiendo ACK inicio de transaccion");
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error recibiendo ACK inicio de transaccion");
				joRespuesta.put("codigodB", 5);
				return joRespuesta;
			}
			
			joRespuesta.put("resultado", true);
			// "resultado" is true whenever some byte arrived; whether it is ACK is decided by the
			// caller.
			joRespuesta.put("ACK", Byte.toString(btACK[0]));
			return joRespuesta;
		}
}
