/*
 * Builds a plain-text cash receipt for one store id and receipt number and sends it to a printer.
 * The constructor stores both keys and immediately runs imprimirReciboCaja. That method loads the
 * company, store, till, city, cashier, user and receipt-type records by setting an id and calling
 * each one's consultar method. It then appends the header, client data, amount, payment method, a
 * validity date and a signature block to one string, line by line. The two ajustarCadena overloads
 * wrap text at intTamLinea columns. Accents are then replaced, and the text is encoded as UTF-8
 * and printed on the default or a named print service.
 */
package com.pos.main;

import com.pos.base.Almacen;
import com.pos.base.Caja;
import com.pos.base.Cajero;
import com.pos.base.Ciudad;
import com.pos.base.DevolucionVenta;
import com.pos.base.Empresa;
import com.pos.base.EntidadBancaria;
import com.pos.base.MedioPago;
import com.pos.base.NumeracionAutorizada;
import com.pos.base.Parametro;
import com.pos.base.ReciboCaja;
import com.pos.base.Tercero;
import com.pos.base.TipoReciboCaja;
import com.pos.base.Usuario;
import com.pos.util.Cadena;
import com.pos.util.FuncionesFecha;
import com.pos.util.LicenciaCaja;
import com.pos.util.LogCaja;
import com.pos.util.UtilNumero;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.standard.PrinterName;

public class ImpresionReciboCaja 
{
	private int idAlmacen, idCaja;
	private int numero;
	/**
	 * Column width shared by both ajustarCadena overloads.
	 */
	private int intTamLinea = 40;
	private boolean multipleVendedor;
	ReciboCaja reciboCaja;
	Empresa empresa;
	Almacen almacen;
	Caja caja, cajaFactura;
	DevolucionVenta devolucionVenta;
	Ciudad ciudad;
	NumeracionAutorizada numeracionAutorizada;
	Cajero cajero;
	Usuario usuario;
	Tercero tercero;
	MedioPago medioPago;
	EntidadBancaria entidadBancaria;
	Parametro parametro;
	LogCaja logCaja;
	TipoReciboCaja tipoReciboCaja;
	LicenciaCaja licenciaCaja;
	/**
	 * Prefix put before every receipt line; with the empty value, lines start at the first column.
	 */
	String strMargen = "";
	
	public ImpresionReciboCaja(int idAlmacen, int numero) 
	{
		this.idAlmacen = idAlmacen;
		this.numero = numero;
		System.out.println("lpq - idAlmacen = " + this.idAlmacen + " numero: " + this.numero);
		// All the work runs inside the constructor, so creating an instance prints the receipt.
		imprimirReciboCaja();
	}

	private void imprimirReciboCaja() 
	{
		licenciaCaja = new LicenciaCaja();
		// Must run before the till lookup below, because the till id is taken from the license.
		licenciaCaja.obtenerLicenciaCaja();
		String strLinea = "";
		String strCadenaReciboCaja = "";
		int i;
		reciboCaja = new ReciboCaja();
		parametro = new Parametro();

		empresa = new Empresa();
		almacen = new Almacen();
		caja = new Caja();
		cajaFactura = new Caja();
		devolucionVenta = new DevolucionVenta();
		ciudad = new Ciudad();
		cajero = new Cajero();
		usuario = new Usuario();
		medioPago = new MedioPago();
		entidadBancaria = new EntidadBancaria();
		empresa.setId(1);
		empresa.consultarEmpresa();
		reciboCaja.setIdAlmacen(idAlmacen);
		reciboCaja.setNumero(numero);
		// The receipt has to be loaded first: its cashier, type, date and origin drive the lookups
		// and lines that follow.
		reciboCaja.consultarReciboCaja();
		almacen.setId(idAlmacen);
		almacen.consultarAlmacen();
		
		caja.setId(licenciaCaja.getIdCaja());
		caja.consultarCaja();
		ciudad.setId(almacen.getIdCiudad());
		ciudad.consultarCiudad();
		cajero.setId(reciboCaja.getIdCajero());
		cajero.consultarCajero();
		usuario.setId(cajero.getIdUsuario());
		usuario.consultarUsuario();
		
		tipoReciboCaja = new TipoReciboCaja();
		tipoReciboCaja.setId(reciboCaja.getIdTipoReciboCaja());
		tipoReciboCaja.consultarTipoReciboCaja();
		

		strLinea = ajustarCadena(almacen.getNombre());
		System.err.println("lpq - empresa: " + empresa.getNombre());
		strCadenaReciboCaja += strMargen + strLinea + "\n";
		
		strLinea = ajustarCadena(empresa.getRepresentanteLegal());
		strCadenaReciboCaja += strMargen + strLinea + "\n";
		
		strLinea = ajustarCadena("NIT: " + empresa.getNit());
		strCadenaReciboCaja += strMargen + strLinea + "\n";
		strLinea = ajustarCadena(almacen.getDireccion() + " " + ciudad.getNombre());
		strCadenaReciboCaja += strMargen + strLinea + "\n";
		strLinea = ajustarCadena("TEL: " + almacen.getTelefono());
		strCadenaReciboCaja += strMargen + strLinea + "\n";
		strLinea = tipoReciboCaja.getNombre() + " No.: " +  reciboCaja.getNumero();
		strCadenaReciboCaja += strMargen + strLinea + "\n";
		// The date is expected as "date time" separated by a space; index 1 is read below, and the
		// date part is reused for the validity date.
		String[] arrayFecha = reciboCaja.getFecha().split(" ");
		
		strLinea = "FECHA: " + 
		FuncionesFecha.formatearFecha(arrayFecha[0] , "YYYY-mm-dd", "dd/mm/YYYY")
		+ " " + arrayFecha[1];
		strCadenaReciboCaja += strMargen + strLinea + "\n";
		
		// Only an origin exactly equal to "devolucionVenta" adds the return and invoice lines.
		if(reciboCaja.getOrigen().equals("devolucionVenta"))
		{
			devolucionVenta = new DevolucionVenta();
			devolucionVenta.setIdAlmacen(idAlmacen);
			// The return is selected by store id; its invoice till id then loads cajaFactura,
			// which supplies the invoice prefix.
			devolucionVenta.consultarDevolucionVenta();
			cajaFactura.setId(devolucionVenta.getIdCajaFactura());
			cajaFactura.consultarCaja();
			
			
			strLinea = "DEVOLUCION #: " + almacen.getPrefijo() + "-" + devolucionVenta.getNumero();
			strCadenaReciboCaja += strMargen + strLinea + "\n";
			strLinea = "FACTURA #: " + cajaFactura.getPrefijo() + devolucionVenta.getNumeroFactura();
			strCadenaReciboCaja += strMargen + strLinea + "\n";
		}
		// The two-argument overload wraps without centring, so client fields stay left-aligned.
		strLinea = ajustarCadena("RECIBIDO DE: " +reciboCaja.getNombreCliente(),"left");
		strCadenaReciboCaja += strMargen + strLinea + "\n";
		strLinea = ajustarCadena("C.C.: " + reciboCaja.getDocumentoCliente(),"left");
		strCadenaReciboCaja += strMargen + strLinea + "\n";
		strLinea = ajustarCadena("TELEFONO : " + reciboCaja.getTelefonoCliente(),"left");
		strCadenaReciboCaja += strMargen + strLinea + "\n";
		int intLineasBlanco = 1;
		for( i=0; i < intLineasBlanco; i++)
			strCadenaReciboCaja += "\n";
		strLinea = "POR VALOR DE: " + UtilNumero.formatearNumero(reciboCaja.getValorPago());
		strCadenaReciboCaja += strMargen + strLinea + "\n";
		
		medioPago = new MedioPago();
		medioPago.setId(reciboCaja.getIdMedioPago());
		medioPago.consultarMedioPago();
		
		strLinea = "MEDIO DE PAGO: " +medioPago.getNombre();
		strCadenaReciboCaja += strMargen + strLinea + "\n";
		
		
		System.err.println("lpq - imprime fecha de validez");
		// El recibo es valido 90 dias a partir de su fecha
		String strFechaValidez = 
				FuncionesFecha.formatearFecha(
						FuncionesFecha
						.sumarDiasFecha(arrayFecha[0], 90)
						,"YYYY-mm-dd", "dd/mm/YYYY");
		strLinea = "VALIDO HASTA: " + strFechaValidez;
		strCadenaReciboCaja += strMargen + strLinea + "\n";
		strLinea = ajustarCadena("OBSERVACIONES: " + reciboCaja.getDetalle(),"left");
		strCadenaReciboCaja += strMargen + strLinea + "\n";

		for( i=0; i < 4; i++)
			strCadenaReciboCaja += "\n";
		strLinea = "";
		// Builds a 30-underscore signature line.
		for( i=0; i < 30; i++)
			strLinea += "_";
		
		strCadenaReciboCaja += strMargen + strLinea + "\n";
		
		usuario = new Usuario();
		usuario.setId(cajero.getIdUsuario());
		usuario.consultarUsuario();
		
		tercero = new Tercero();
		tercero.setIdTipoDocumento(usuario.getIdTipoDocumento());
		tercero.setDocumento(usuario.getDocumento());
		// The signer's printed name comes from the third party matched by the user's document type
		// and number.
		tercero.consultarTercero();
		
		strLinea = ajustarCadena(tercero.getNombre(), "left");
		strCadenaReciboCaja += strMargen + strLinea + "\n";
		
		for( i=0; i < 6; i++)
			strCadenaReciboCaja += "\n";
		
		strLinea = "";
		for( i =0; i < 2; i++)
		{
		}
		
		strCadenaReciboCaja += strMargen + strLinea + "\n";


		// Accent replacement is applied to the whole assembled receipt before it is encoded.
		strCadenaReciboCaja = Cadena.reemplazarTildes(strCadenaReciboCaja);
		System.out.println("lpq - \n\n" + strCadenaReciboCaja + "\n\n");
		DocFlavor dfReciboCaja = DocFlavor.BYTE_ARRAY.AUTOSENSE;
		String nombreImpresora ="";
		licenciaCaja = new LicenciaCaja();
		licenciaCaja.obtenerLicenciaCaja();
		try {
			// A license printer name longer than one character wins; a shorter name, or any
			// exception while reading it, falls back to the till's printer.
			if( licenciaCaja.getImpresora().length() >1)
			{
				nombreImpresora = licenciaCaja.getImpresora();
			}
			else
			{
				nombreImpresora = caja.getImpresora();
			}
		}catch(Exception e)
		{
			nombreImpresora = caja.getImpresora();
		}
		try {
			byte[] byReciboCaja = (strCadenaReciboCaja.getBytes("UTF-8"));
			// The AUTOSENSE byte flavor leaves the print service to detect the data format.
			Doc doc = new SimpleDoc(byReciboCaja,dfReciboCaja,null);
			// The license flag chooses the system default printer over the printer name worked out
			// above.
			if(licenciaCaja.isImpresoraDefecto())
			{
				PrintService psReciboCaja = PrintServiceLookup.lookupDefaultPrintService();
				DocPrintJob dpjReciboCaja = psReciboCaja.createPrintJob();
				dpjReciboCaja.print(doc,null);
			}
			else
			{
				// Services are filtered by the PrinterName attribute and the first match is used;
				// an empty result throws and ends in the catch below.
				PrintService [] psReciboCaja = PrintServiceLookup.lookupPrintServices(null,
						new HashAttributeSet(new PrinterName(nombreImpresora, null)));
				DocPrintJob dpjReciboCaja = psReciboCaja[0].createPrintJob();
				dpjReciboCaja.print(doc,null);
			}
			System.out.println("lpq - imprimio");
		} 
		catch (Exception e) {
			// Print errors are logged and not rethrown, so the constructor still returns normally.
			logCaja.escribirLog("logCaja", "Error en impresion ", e);
			System.out.println("lpq - linea: " + strLinea);
		}
	}

	// Parte la cadena en lineas de intTamLinea caracteres; la ultima se centra
	private String ajustarCadena(String strLinea) 
	{
		String strCadena = "";

		int intTamCadena = strLinea.length();
		int intCantLineas = 0;
		int i;
		if( intTamCadena > intTamLinea)
		{
			// Counts the full-width chunks. Example: 95 characters at width 40 gives 2 chunks
			// (0–40, 40–80), then the 15 remaining characters are centred on a third line. For
			// exactly 80 characters the remainder is empty and is centred as a blank-padded line.
			intCantLineas = intTamCadena / intTamLinea;
			System.out.println("lpq - tamCadena: " + intTamCadena + " lineas: " + intCantLineas);
			int intSubInicio = 0, intSubFin = 0;
			String separadorLinea = "";
			for( i =0; i < intCantLineas; i++)
			{
				intSubInicio = i * intTamLinea;
				intSubFin = intSubInicio + intTamLinea;
				System.out.println(" lpq - i: " + i + " inicio: " + intSubInicio + " fin: " + intSubFin);
				strCadena += separadorLinea + strLinea.substring(intSubInicio, intSubFin);
				separadorLinea = "\n"; 
			}

			// intSubFin still holds the end of the last full chunk, so the remainder starts there.
			intSubInicio = intSubFin;
			intSubFin = intTamCadena;
			strCadena += separadorLinea + 
					Cadena.centrarCadena(strLinea.substring(intSubInicio, intSubFin), intTamLinea);
			return strCadena;
		}

		// Text of intTamLinea characters or fewer is centred on a single line.
		return Cadena.centrarCadena(strLinea,intTamLinea);	
	}

	// Parte la cadena en lineas de intTamLinea caracteres sin centrar
	private String ajustarCadena(String strLinea,String strAlineacion) 
	{
		String strCadena = "";

		int intTamCadena = strLinea.length();
		int intCantLineas = 0;
		int i;
		if( intTamCadena > intTamLinea)
		{
			// Same chunking as the centred overload. Example: 50 characters give one 40-character
			// line, then the last 10 characters on the next line.
			intCantLineas = intTamCadena / intTamLinea;
			System.out.println("lpq - tamCadena: " + intTamCadena + " lineas: " + intCantLineas);
			int intSubInicio = 0, intSubFin = 0;
			String separadorLinea = "";
			for( i =0; i < intCantLineas; i++)
			{
				intSubInicio = i * intTamLinea;
				intSubFin = intSubInicio + intTamLinea;
				System.out.println(" lpq - i: " + i + " inicio: " + intSubInicio + " fin: " + intSubFin);
				strCadena += separadorLinea + strLinea.substring(intSubInicio, intSubFin);
				separadorLinea = "\n"; 
			}

			intSubInicio = intSubFin;
			intSubFin = intTamCadena;
			// Only the final piece gets strMargen; middle chunks are joined with bare newlines,
			// and the caller adds the margin before the first one.
			strCadena += separadorLinea + strMargen + 
					strLinea.substring(intSubInicio, intSubFin);
			return strCadena;
		}

		// Short text is returned as is, with no padding.
		return strLinea;	
	}


	public static void main(String[] args) 
	{
		int intIdAlmacen = 2;
		int intNumero = 6163;
		// The built-in defaults are used unless exactly two arguments are given; non-numeric
		// arguments make parseInt throw NumberFormatException.
		if(args.length == 2)
		{
			intIdAlmacen = Integer.parseInt(args[0]);
			intNumero = Integer.parseInt(args[1]);
		}
		new ImpresionReciboCaja(intIdAlmacen, intNumero);
	}

}
