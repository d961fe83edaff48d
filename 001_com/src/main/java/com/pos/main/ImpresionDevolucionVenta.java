/*
 * Builds a plain-text receipt for one sales return, identified by store id and return number, and
 * sends it to a printer as soon as the object is constructed. imprimirDevolucionVenta loads the
 * licence, the company, the return, the store, the printing box, the city, the cashier and the
 * invoice's box. It then appends header, customer, date, item table, total and signature lines
 * into one string, wrapping long text at intTamLinea through the two ajustarCadena overloads.
 * Finally it replaces accented characters, encodes the text as UTF-8 and prints through
 * javax.print, to either the default service or a named printer.
 */
package com.pos.main;

import com.pos.base.Almacen;
import com.pos.base.Articulo;
import com.pos.base.ArticuloSap;
import com.pos.base.Caja;
import com.pos.base.Cajero;
import com.pos.base.Ciudad;
import com.pos.base.CodigoArticulo;
import com.pos.base.DevolucionVenta;
import com.pos.base.Empresa;
import com.pos.base.EntidadBancaria;
import com.pos.base.ItemDevolucionVenta;
import com.pos.base.MedioPago;
import com.pos.base.NumeracionAutorizada;
import com.pos.base.Parametro;
import com.pos.base.Tercero;
import com.pos.base.Usuario;
import com.pos.util.Cadena;
import com.pos.util.FuncionesFecha;
import com.pos.util.LicenciaCaja;
import com.pos.util.LogCaja;
import com.pos.util.UtilNumero;

import java.util.Iterator;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.standard.PrinterName;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ImpresionDevolucionVenta {
	
	private int idAlmacen;
	private int idCaja;
	private int numero;
	/**
	 * Receipt width in characters: it sets the wrap point in both ajustarCadena overloads and the
	 * length of the dashed and double rules.
	 */
	private int intTamLinea = 40;
	private boolean multipleVendedor;
	
	DevolucionVenta devolucionVenta;
	ItemDevolucionVenta itemDevolucionVenta;
	Empresa empresa;
	Almacen almacen;
	Caja caja;
	Caja cajaFactura;
	Ciudad ciudad;
	NumeracionAutorizada numeracionAutorizada;
	Cajero cajero;
	Usuario usuario;
	Tercero tercero;
	MedioPago medioPago;
	EntidadBancaria entidadBancaria;
	Parametro parametro;
	LogCaja logCaja;
	Articulo articulo;
	ArticuloSap articuloSap;
	CodigoArticulo codigoArticulo;
	LicenciaCaja licenciaCaja;
	
	/**
	 * Prefix written before every receipt line and before wrapped remainders. It is empty here, so
	 * lines start at column zero.
	 */
	String strMargen = "";
	
	
	/**
	 * Constructing the object does all the work: it queries the data and prints at once, and the
	 * caller gets nothing back.
	 */
	public ImpresionDevolucionVenta(int idAlmacen, int numero) {
		this.idAlmacen = idAlmacen;
		this.numero = numero;
		System.out.println("lpq - idAlmacen = "+this.idAlmacen+" numero: "+this.numero);
		imprimirDevolucionVenta();
	}
	
	private void imprimirDevolucionVenta() {
		
		// The licence supplies the id of the box doing the printing and, later, the printer
		// settings.
		licenciaCaja = new LicenciaCaja();
		licenciaCaja.obtenerLicenciaCaja();
		
		String strLinea = "";
		String strCadenaDevolucionVenta = "";
		
		devolucionVenta = new DevolucionVenta();
		parametro = new Parametro();
		empresa = new Empresa();
		almacen = new Almacen();
		caja = new Caja();
		cajaFactura = new Caja();
		ciudad = new Ciudad();
		cajero = new Cajero();
		usuario = new Usuario();
		medioPago = new MedioPago();
		entidadBancaria = new EntidadBancaria();
		logCaja = new LogCaja();
		
		// The company row is always read with id 1, whatever store is passed.
		empresa.setId(1);
		empresa.consultarEmpresa();
		
		devolucionVenta.setIdAlmacen(idAlmacen);
		devolucionVenta.setNumero(numero);
		devolucionVenta.consultarDevolucionVenta();
		
		almacen.setId(idAlmacen);
		almacen.consultarAlmacen();
		
		// The box comes from the licence, not from the return. Its printer name is the fallback
		// when the licence gives none.
		caja.setId(licenciaCaja.getIdCaja());
		caja.consultarCaja();
		
		ciudad.setId(almacen.getIdCiudad());
		ciudad.consultarCiudad();
		
		cajero.consultarCajero();

		usuario.setId(cajero.getIdUsuario());
		usuario.consultarUsuario();
		
		// A separate box object for the box that issued the original invoice; its prefix is placed
		// before the invoice number below.
		cajaFactura.setId(devolucionVenta.getIdCajaFactura());
		cajaFactura.consultarCaja();
		
		strLinea = ajustarCadena(almacen.getNombre());
		System.err.println("lpq - empresa: "+empresa.getNombre());
		strCadenaDevolucionVenta += strMargen + strLinea + "\n";
		strLinea = ajustarCadena(empresa.getRepresentanteLegal());
		strCadenaDevolucionVenta += strMargen + strLinea + "\n";
		strLinea = ajustarCadena("NIT: "+empresa.getNit());
		strCadenaDevolucionVenta += strMargen + strLinea + "\n";
		strLinea = ajustarCadena(almacen.getDireccion()+" "+ciudad.getNombre()); 
		strCadenaDevolucionVenta += strMargen + strLinea + "\n";
		strLinea = ajustarCadena("TEL: "+almacen.getTelefono());
		strCadenaDevolucionVenta += strMargen + strLinea + "\n";
		
		int intLineasBlanco = 1;
		
		for (int i = 0; i < intLineasBlanco; i++) {
			strCadenaDevolucionVenta += "\n";
		}
		
		strLinea = "DEVOLUCION No.: " + devolucionVenta.getNumero();
		strCadenaDevolucionVenta +=  strMargen + strLinea + "\n";
		
		intLineasBlanco = 1;
		
		for (int i = 0; i < intLineasBlanco; i++) {
			strCadenaDevolucionVenta += "\n";
		}
		
		strLinea = "DEVUELTO DE: " + devolucionVenta.getNombreCliente();
		strCadenaDevolucionVenta += strMargen + strLinea + "\n";
		
		strLinea = "C.C. : " + devolucionVenta.getDocumentoCliente();
		strCadenaDevolucionVenta += strMargen + strLinea + "\n";
		
		strLinea = "TELEFONO : " + devolucionVenta.getTelefonoCliente();
		strCadenaDevolucionVenta += strMargen + strLinea + "\n";
		
		intLineasBlanco = 2;
		
		for (int i = 0; i < intLineasBlanco; i++) {
			strCadenaDevolucionVenta += "\n";
		}
		
		// Expects the date as "date time" separated by a space. A value with no space makes
		// arrayFecha[1] throw, and nothing here catches it.
		String[] arrayFecha = devolucionVenta.getFecha().split(" ");
		
		strLinea = "FECHA: "+ FuncionesFecha.formatearFecha(arrayFecha[0],"YYYY-mm-dd", "dd/mm/YYYY") +" "+arrayFecha[1];
		strCadenaDevolucionVenta += strMargen + strLinea + "\n";
		
		strLinea = "FACTURA ANTERIOR #: "+ cajaFactura.getPrefijo()+devolucionVenta.getNumeroFactura();
		strCadenaDevolucionVenta += strMargen + strLinea + "\n";
		
		strLinea = ajustarCadena("OBSERVACIONES: "+devolucionVenta.getDetalle(),"left");
		strCadenaDevolucionVenta += strMargen + strLinea + "\n";
		
		/*********************************************************************
		 * LISTADO ITEMS DEVOLUCION
		 *********************************************************************/
		
		parametro.setParametro("impresionNombreArticuloCompleto");
		parametro.consultarParametro();
		
		// The column widths 20 + 5 + 15 add up to intTamLinea (40), so the header and item rows
		// fill one full line.
		int intTamDescripcion = 20;
		int intTamCantidad = 5;
		int intTamValor = 15;
	
		strLinea = "";
		for (int i = 0; i < intTamLinea; i++) {
			strLinea +="-";
		}
	
		strLinea = Cadena.alinearIzquierdaCadena("DESCRIPCI\u00d3N", intTamDescripcion," ")
				+ Cadena.alinearDerechaCadena("CANT", intTamCantidad, " ")
				+ Cadena.alinearDerechaCadena("VALOR", intTamValor, " ")
		;
		
		strCadenaDevolucionVenta += strMargen + strLinea + "\n";
		
		strLinea = "";
		for (int i = 0; i < intTamLinea; i++) {
			strLinea +="-";
		}
		
		strCadenaDevolucionVenta += strMargen + strLinea + "\n";
		
		itemDevolucionVenta = new ItemDevolucionVenta();
		itemDevolucionVenta.setIdAlmacen(idAlmacen);
		itemDevolucionVenta.setNumero(numero);
		
		// The result carries the item rows under "jaResultado"; each row is read for
		// codigoArticulo, idArticulo, cantidadPresentacion and valor.
		JSONObject joResultado = itemDevolucionVenta.listarItemDevolucionVenta();
		JSONArray jaIDV = (JSONArray) joResultado.get("jaResultado");
		Iterator<JSONObject> joIterator = jaIDV.iterator();

		while (joIterator.hasNext()) {
			JSONObject joIDV = joIterator.next();
			
			String nombreArticulo = "";
			
			codigoArticulo = new CodigoArticulo();
			codigoArticulo.setCodigo((String) joIDV.get("codigoArticulo"));
			// The lookup decides where the name comes from: a positive id selects Articulo, and 0
			// or below selects ArticuloSap.
			int intIdArticulo = codigoArticulo.buscarIdArticulo();
			
			if(intIdArticulo > 0){
				/***************************************************** 
				 *  El ID del articulo correspone a un articulo espejo 
				 *****************************************************/  
				articulo = new Articulo();
				// Both branches query by the row's idArticulo, not by the id returned from
				// buscarIdArticulo.
				articulo.setId((Integer) joIDV.get("idArticulo"));
				
				JSONObject joArticulo = new JSONObject();
				joArticulo = articulo.consultarArticulo();
				
				nombreArticulo = articulo.getNombre();
			}else{
				articuloSap = new ArticuloSap();
				articuloSap.setId((Integer) joIDV.get("idArticulo"));
				articuloSap.consultarArticulo();
				
				nombreArticulo = articuloSap.getNombre();
			}
			
			// The casts require these JSON values to be Double objects; an integer-typed value
			// would throw ClassCastException.
			String strCantidadPresentacion = UtilNumero.formatearNumero( (double) joIDV.get("cantidadPresentacion") );
			// The value is rounded to 0 decimals before formatting, so 12345.6 is printed from
			// 12346.
			String strValor = UtilNumero.formatearNumero( (UtilNumero.redondearDecimal((double) joIDV.get("valor"), 0) ) );
			
			strLinea = Cadena.alinearIzquierdaCadena(nombreArticulo,intTamDescripcion," ")
					+ Cadena.alinearDerechaCadena(strCantidadPresentacion,intTamCantidad," ")
					+ Cadena.alinearDerechaCadena(strValor,intTamValor," ");
			
			strCadenaDevolucionVenta += strMargen + strLinea + "\n";

		}
		
		strLinea = "";
		for (int i = 0; i < intTamLinea; i++) {
			strLinea +="-";
		}
		
		strCadenaDevolucionVenta += strMargen + strLinea + "\n";
		
		// Label width 20 + 5 + 9 = 34. "VALOR DEVOLUCION : $" (20 chars) is padded to 34, then the
		// total is right-aligned in 15 with an empty fill string.
		int intTamTemp = intTamDescripcion+intTamCantidad+9;
		
		strLinea = Cadena.alinearIzquierdaCadena("VALOR DEVOLUCION : $",intTamTemp," ")
				+ Cadena.alinearDerechaCadena(UtilNumero.formatearNumero(devolucionVenta.getValor()),intTamValor,"");
		strCadenaDevolucionVenta += strMargen + strLinea + "\n";
		
		strLinea = "";
		for (int i = 0; i < intTamLinea; i++) {
			strLinea +="=";
		}
		
		strCadenaDevolucionVenta += strMargen + strLinea + "\n";
		
		// Five blank lines leave room for a signature above the 30-character underline.
		for (int i = 0; i < 5; i++) {
			strCadenaDevolucionVenta += "\n";
		}
		
		strLinea = "";
		for (int i = 0; i < 30; i++) {
			strLinea +="_";
		}
		
		strCadenaDevolucionVenta += strMargen + strLinea + "\n";
		
		// The return's own user replaces the cashier's user loaded earlier; that user's document
		// type and number find the Tercero whose name goes under the signature line.
		usuario = new Usuario();
		usuario.setId(devolucionVenta.getIdUsuario());
		usuario.consultarUsuario();
		
		tercero = new Tercero();
		tercero.setIdTipoDocumento(usuario.getIdTipoDocumento());
		tercero.setDocumento(usuario.getDocumento());
		tercero.consultarTercero();
				
		strLinea = ajustarCadena(tercero.getNombre(),"left");
		strCadenaDevolucionVenta += strMargen + strLinea + "\n";
		
		// Six blank lines followed by a short "==" line close the receipt.
		for (int i = 0; i < 6; i++) {
			strCadenaDevolucionVenta += "\n";
		}
		
		strLinea = "";
		for (int i = 0; i < 2; i++) {
			strLinea +="=";
		}
		
		strCadenaDevolucionVenta += strMargen + strLinea + "\n";
		
		// Accents are replaced on the whole text at once, just before it is encoded to bytes.
		strCadenaDevolucionVenta = Cadena.reemplazarTildes(strCadenaDevolucionVenta);
		
		/////////// IMPRESION ////////////////
		
		DocFlavor dfDevolucionVenta = DocFlavor.BYTE_ARRAY.AUTOSENSE;
		
		String nombreImpresora = "";
		
		// The licence is read again here to get the printer name and the default-printer flag.
		licenciaCaja = new LicenciaCaja();
		licenciaCaja.obtenerLicenciaCaja();
		
		try {
			// The licence printer is used only if its name is longer than one character.
			// Otherwise, or if reading it throws (for example on null), the box's printer is used.
			if(licenciaCaja.getImpresora().length()>1){
				nombreImpresora = licenciaCaja.getImpresora();
			}else{
				nombreImpresora = caja.getImpresora();
			}
		} catch (Exception e) {
			nombreImpresora = caja.getImpresora();
		}
		
		try {
			
			
			// AUTOSENSE leaves it to the print service to detect the format of these UTF-8 bytes.
			byte[] byDevolucionVenta = strCadenaDevolucionVenta.getBytes("UTF-8");
			
			Doc doc = new SimpleDoc(byDevolucionVenta, dfDevolucionVenta, null);
			if(licenciaCaja.isImpresoraDefecto()){
				PrintService psDevolucionVenta = PrintServiceLookup.lookupDefaultPrintService();
				DocPrintJob dpjDevolucionVenta = psDevolucionVenta.createPrintJob();
				dpjDevolucionVenta.print(doc, null);

			}else{
				// The lookup matches by printer name. If nothing matches, index 0 throws, and the
				// catch below logs the error.
				PrintService[] psDevolucionVenta = PrintServiceLookup.lookupPrintServices(null, new HashAttributeSet( new PrinterName (nombreImpresora, null) ) );
				DocPrintJob dpjDevolucionVenta = psDevolucionVenta[0].createPrintJob();
				dpjDevolucionVenta.print(doc, null);
			}
			
			
			System.out.println("lpq - imprimio");
		} catch (Exception e) {
			logCaja.escribirLog("logCaja", "Error en impresion ", e);
			System.out.println("lpq - linea: "+strLinea);
		}
		
		
	}
	
	private String ajustarCadena(String strLinea) {
		
		String strCadena = "";
		int intTamCadena = strLinea.length();
		int intCantLineas = 0;
		
		if(intTamCadena > intTamLinea){
			intCantLineas = intTamCadena/intTamLinea;
			System.out.println("lpq - tamCadena: "+intTamCadena+" lineas: "+intCantLineas);
			
			int intSubInicio = 0;
			int intSubFin    = 0;
			String separadorLinea = "";
			
			
			for (int i = 0; i < intCantLineas; i++) {
				intSubInicio = i * intTamLinea;
				intSubFin = intSubInicio + intTamLinea;
				System.out.println(" lpq - i: "+i+" inicio: "+intSubInicio+" fin: "+intSubFin );
				strCadena += separadorLinea+strLinea.substring(intSubInicio, intSubFin);
				separadorLinea = "\n";
			}
			
			// intSubFin still holds the end of the last full chunk, so the remainder starts right
			// there.
			intSubInicio = intSubFin;
			intSubFin = intTamCadena;
			strCadena +=  separadorLinea+Cadena.centrarCadena(strLinea.substring(intSubInicio, intSubFin),intTamLinea);
			
			return strCadena;
		
		}
		
		return Cadena.centrarCadena(strLinea,intTamLinea);

	}
	
	/**
	 * Wraps like the one-argument overload but leaves text uncentered: the remainder is prefixed
	 * with strMargen instead. Text of 40 or fewer characters is returned unchanged, with no
	 * padding.
	 */
	private String ajustarCadena(String strLinea,String strAlineacion) {
		
		String strCadena = "";
		int intTamCadena = strLinea.length();
		int intCantLineas = 0;
		
		if(intTamCadena > intTamLinea){
			intCantLineas = intTamCadena/intTamLinea;
			System.out.println("lpq - tamCadena: "+intTamCadena+" lineas: "+intCantLineas);
			
			int intSubInicio = 0;
			int intSubFin    = 0;
			String separadorLinea = "";
			
			
			for (int i = 0; i < intCantLineas; i++) {
				intSubInicio = i * intTamLinea;
				intSubFin = intSubInicio + intTamLinea;
				System.out.println(" lpq - i: "+i+" inicio: "+intSubInicio+" fin: "+intSubFin );
				strCadena += separadorLinea+strLinea.substring(intSubInicio, intSubFin);
				separadorLinea = "\n";
			}
			
			intSubInicio = intSubFin;
			intSubFin = intTamCadena;
			
			strCadena += separadorLinea+strMargen+strLinea.substring(intSubInicio, intSubFin);
			
			return strCadena;
		
		}
		
		return strLinea;

	}
	
	
	/**
	 * Takes store id and return number only when both arguments are given; otherwise it prints
	 * store 1, number 27. Non-numeric arguments make parseInt throw NumberFormatException.
	 */
	public static void main(String[] args) {
		int intIdAlmacen = 1;
		int intNumero = 27;
		if (args.length == 2) {
			intIdAlmacen = Integer.parseInt(args[0]);
			intNumero = Integer.parseInt(args[1]);
		}
		new ImpresionDevolucionVenta(intIdAlmacen, intNumero /*idAlmacen, numero*/ );
	}

}
