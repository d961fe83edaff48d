/*
 * Builds a 40-column plain-text sales receipt for one register id and invoice number, then either
 * prints it or keeps it as text. The constructor stores the two keys and runs imprimirFactura
 * straight away, so creating the object does all the work, and callers read estado and
 * textoImpresion afterwards. imprimirFactura loads each related record through setId/consultar
 * calls on the entity fields. It appends the sections to one growing string in order: header, item
 * lines, tax breakdown, totals, payments, store messages and trailing blank lines. ajustarCadena
 * word-wraps and centers the free-text header and message lines.
 */
package com.pos.main;

import com.pos.base.Almacen;
import com.pos.base.AlmacenMensajeDocumento;
import com.pos.base.Articulo;
import com.pos.base.ArticuloSap;
import com.pos.base.BaseIva;
import com.pos.base.Caja;
import com.pos.base.Cajero;
import com.pos.base.Ciudad;
import com.pos.base.CodigoArticulo;
import com.pos.base.Empresa;
import com.pos.base.EntidadBancaria;
import com.pos.base.Factura;
import com.pos.base.ItemFactura;
import com.pos.base.MedioPago;
import com.pos.base.MedioPagoFactura;
import com.pos.base.MensajeDocumento;
import com.pos.base.NumeracionAutorizada;
import com.pos.base.Parametro;
import com.pos.base.Regimen;
import com.pos.base.Tercero;
import com.pos.base.Usuario;
import com.pos.base.Vendedor;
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
import javax.swing.JOptionPane;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ImpresionFactura 
{
	/**
	 * Register id and invoice number that together select the invoice, its items and its payments.
	 */
	private int idCaja;
	private long numero;
	/**
	 * Result flag, set true only when the text was sent to a printer or kept for the "n/d"
	 * printer; it stays false on every early return and every caught exception.
	 */
	public boolean estado;
	/**
	 * Holds the finished receipt only when the printer name is "n/d"; it is left empty in every
	 * other case.
	 */
	public String textoImpresion;
	/**
	 * Receipt width in characters, used for the separator lines and as the wrap limit in both
	 * ajustarCadena methods.
	 */
	private int intTamLinea = 40;
	/**
	 * True when the invoice has no single vendor (idVendedor not above 0); the item loop then
	 * prints each item's own vendor code.
	 */
	private boolean multipleVendedor;
	/**
	 * Entity objects shared by imprimirFactura. Several are reloaded for different records
	 * (tercero, usuario, vendedor, parametro), so each getter reflects whichever consultar call
	 * ran last.
	 */
	Factura factura;
	ItemFactura itemFactura;
	Empresa empresa;
	Almacen almacen;
	Caja caja;
	Ciudad ciudad;
	NumeracionAutorizada numeracionAutorizada;
	Tercero tercero;
	Cajero cajero;
	Usuario usuario;
	Vendedor vendedor;
	Articulo articulo;
	ArticuloSap articuloSap;
	CodigoArticulo codigoArticulo;
	BaseIva baseIva;
	MedioPago medioPago;
	MedioPagoFactura medioPagoFactura;
	EntidadBancaria entidadBancaria;
	Parametro parametro;
	MensajeDocumento mensajeDocumento;
	AlmacenMensajeDocumento almacenMensajeDocumento;

	Regimen regimen;
	LicenciaCaja licenciaCaja = new LicenciaCaja();
	LogCaja logCaja = new LogCaja();
	/**
	 * The whole lookup, formatting and printing runs inside this constructor, so it only returns
	 * once printing has finished or failed.
	 */
	public ImpresionFactura(int idCaja,  long numero) 
	{   
		this.idCaja = idCaja;
		this.numero = numero;
		this.estado = false;
		this.textoImpresion = "";
		System.out.println("lpq - idCaja = "+this.idCaja+" numero: "+this.numero );
		imprimirFactura();
	} 
	
	/**
	 * Every section is appended to strCadenaFactura in receipt order. Returns early without
	 * printing, leaving estado false, when the articuloINC or valorINC parameter is missing.
	 */
	private void imprimirFactura()
	{
		JSONObject joItemFactura = new JSONObject();
		JSONArray jaItemFactura = new JSONArray();
		String strMargen ;
		String strLinea = "";
		String strCadenaFactura = "";
		double dblCantidadArticulos = 0;
		int intLineasBlanco;
		String nl;
		int intTamDescripcion = 0;
		int intTamCantidad = 0;
		int intTamValor = 0;
		int intTamValorIva = 0;
		int intTamValorTotal = 0;
		int intTamIva = 0;
		int intTamBase = 0;
		int intTamVendedor = 0;
		String strIva;
		int intIdBaseIva = 0;
		double dblValorBase = 0;
		double dblValorIva = 0;
		double dblValorTotal = 0;		
		String strCantidad;
		String strValor;
		String strValorTotal;
		String strBase;
		String strValorIva;
		String strNombreArticulo;
		double dblValorINC = 0;
		double valorINC = 0;
		int idArticuloINC = 0;
		double dblCantidadINC = 0;
		JSONObject joResultadoMD;
		JSONObject joFila;
		JSONObject joResultadoAMD;
		double dblSubTotalFactura = 0;
		factura = new Factura();
		factura = new Factura();
		itemFactura = new ItemFactura();
		parametro = new Parametro();
		empresa = new Empresa();
		almacen = new Almacen();
		caja = new Caja();
		ciudad = new Ciudad();
		numeracionAutorizada = new NumeracionAutorizada();
		tercero = new Tercero();
		cajero = new Cajero();
		usuario = new Usuario();
		vendedor = new Vendedor();
		articulo = new Articulo();
		articuloSap = new ArticuloSap();
		baseIva = new BaseIva();
		medioPago = new MedioPago();
		medioPagoFactura = new MedioPagoFactura();
		entidadBancaria = new EntidadBancaria();
		regimen = new Regimen();
		
		// Company 1 is loaded first because its regime id is needed for the "SOMOS REGIMEN" line.
		empresa.setId(1);
		empresa.consultarEmpresa();
		
		regimen.setId(empresa.getIdRegimen());
		regimen.consultarRegimen();
		
		strMargen = ""; //Margen lateral izquierdo
		nl = "\n";
		
		// The invoice must be loaded before numeracionAutorizada, tercero and cajero, since their
		// ids come from the invoice.
		factura.setIdCaja(idCaja);
		factura.setNumero(numero);
		factura.consultarFactura();
			
		// itemFactura keeps this register and number afterwards; the INC lookup further down
		// reuses it with an article filter added.
		itemFactura.setIdCaja(idCaja);
		itemFactura.setNumero(numero);		
		joItemFactura = itemFactura.listarItemFactura();
		
		caja.setId(idCaja);
		caja.consultarCaja();
		
		// Store and city are reached through the register, not through the invoice.
		almacen.setId(caja.getIdAlmacen());
		almacen.consultarAlmacen();
		
		ciudad.setId(almacen.getIdCiudad());
		ciudad.consultarCiudad();

		
		numeracionAutorizada.setId(factura.getIdNumeracionAutorizada());
		numeracionAutorizada.consultarNumeracionAutorizada();
				
		tercero.setIdTipoDocumento(factura.getIdTipoDocumento());
		tercero.setDocumento(factura.getDocumento());
		tercero.consultarTercero();
		
		cajero.setId(factura.getIdCajero());
		cajero.consultarCajero();
				
		// usuario is the cashier's user here; it is overwritten later by the vendor's user when
		// the invoice has a single vendor.
		usuario.setId(cajero.getIdUsuario());
		usuario.consultarUsuario();
		//PONER INFORMACION DE LA EMPRESA
		
	    
	    strLinea = ajustarCadena(almacen.getNombre());
	    System.err.println("lpq - empresa: "+empresa.getNombre());
	    // Store name, legal representative, NIT, address and phone go through ajustarCadena, so
	    // long values wrap onto several centered lines; the regime and numbering lines below are
	    // appended unwrapped.
	    strCadenaFactura = strCadenaFactura + strMargen + strLinea + nl;
	    strLinea = ajustarCadena(empresa.getRepresentanteLegal());
	    strCadenaFactura = strCadenaFactura + strMargen + strLinea + nl;
	    strLinea = ajustarCadena("NIT: "+empresa.getNit());
	    strCadenaFactura = strCadenaFactura + strMargen + strLinea + nl;
	    strLinea = ajustarCadena(almacen.getDireccion()+" "+ciudad.getNombre());
	    strCadenaFactura = strCadenaFactura + strMargen + strLinea + nl;
	    strLinea = ajustarCadena("TEL: "+almacen.getTelefono());
	    strCadenaFactura = strCadenaFactura + strMargen + strLinea + nl;
	    strLinea = "SOMOS REGIMEN "+regimen.getNombre();
	    strCadenaFactura = strCadenaFactura + strMargen + strLinea+nl;
	    
	    strLinea = "Nro.Aut: "+numeracionAutorizada.getResolucion()+" "+numeracionAutorizada.getFechaExpedicion();
	    strCadenaFactura = strCadenaFactura + strMargen +strLinea+nl;
	    
	    strLinea = "Pref: "+caja.getPrefijo()+" Del "+numeracionAutorizada.getRangoInicial()+" Al "+numeracionAutorizada.getRangoFinal();
	    strCadenaFactura = strCadenaFactura + strMargen +strLinea+nl;
	    
	    strLinea = "FACTURA DE VENTA No.: "+caja.getPrefijo()+factura.getNumero();
	    strCadenaFactura = strCadenaFactura + strMargen +strLinea+nl;
	    // The customer document and name are printed for any document other than 222222222, which
	    // prints the fixed counter-sale text instead.
	    if (factura.getDocumento()!=222222222)
	    {
	    	strLinea = "CLIENTE: "+factura.getIdTipoDocumento()+" "+factura.getDocumento();
	    	strCadenaFactura = strCadenaFactura + strMargen+strLinea+nl;
		    strLinea = "         "+tercero.getNombre();
		    strCadenaFactura = strCadenaFactura + strMargen+strLinea+nl;
	    }
	    else
	    {
	    	strLinea = "CLIENTE: VENTAS VARIAS MOSTRADOR";
	    	strCadenaFactura = strCadenaFactura + strMargen +strLinea+nl;
	    }
	    //++ Dar dos lineas en blanco
	    intLineasBlanco = 2;
	    // Two empty lines separate the header from the date line.
	    for (int i=0;i<intLineasBlanco;i++)
	    {
	       strCadenaFactura = strCadenaFactura + nl;
	    }
	   
	    strLinea = FuncionesFecha.formatearFecha(factura.getFecha(),"YYYY-mm-dd","dd/mm/YYYY") +" - "+factura.getHora();
	    strCadenaFactura = strCadenaFactura +strMargen + strLinea+nl;
	    // tercero is reloaded with the cashier's document, replacing the customer data, so the
	    // customer name must already be in the text at this point.
	    tercero.setIdTipoDocumento(usuario.getIdTipoDocumento());
	    tercero.setDocumento(usuario.getDocumento());
	    tercero.consultarTercero();

	    strLinea = "CAJERO: "+tercero.getNombre();
	    strCadenaFactura = strCadenaFactura + strMargen+strLinea+nl;
	    
	    // With a single vendor the name goes in the header once; otherwise multipleVendedor lets
	    // each item line carry its own vendor code.
	    if (factura.getIdVendedor()>0)
	    {
	    	multipleVendedor = false;
	        vendedor.setId(factura.getIdVendedor());
	        vendedor.consultarVendedor();
	    
	        usuario.setId(vendedor.getIdUsuario());
	        usuario.consultarUsuario();
	    
	        tercero.setIdTipoDocumento(usuario.getIdTipoDocumento());
	        tercero.setDocumento(usuario.getDocumento());
	        tercero.consultarTercero();

	        strLinea = "VENDEDOR: "+tercero.getNombre();
	        strCadenaFactura = strCadenaFactura + strMargen +strLinea+nl;
	        
	    }
	    else
	    	multipleVendedor = true;
	    	    
	    // This parameter controls both the title layout and the per-item vendor prefix. It must
	    // still be loaded during the item loop, because parametro is replaced by a new object
	    // after the loop.
	    parametro.setParametro("impresionNombreArticuloCompleto");
	    parametro.consultarParametro();
	    
	    // Default layout: the 13-wide description title shares one line with the numeric titles.
	    // With the parameter "true", the description widens to 36 and a separate "VND" plus
	    // description title line is written (3 + 1 + 36 = 40 columns), then strLinea is cleared.
	    intTamDescripcion = 13;
	    intTamVendedor = 3;
	    //GENERAR TITULOS
	    strLinea = Cadena.alinearIzquierdaCadena("ITEM - DESCRIPCIÓN",intTamDescripcion," ");
	    
	    if (parametro.getValor().equals("true"))
	    {
	    	intTamDescripcion = 36;
		    strLinea = Cadena.alinearDerechaCadena("VND",intTamVendedor," ")+" "+Cadena.alinearIzquierdaCadena("ITEM - DESCRIPCIÓN",intTamDescripcion," ");
	    	strCadenaFactura = strCadenaFactura + strMargen +strLinea+nl;
	    	strLinea = "";
	    }
	    intTamCantidad = 4;
	    intTamValor = 20;
	    intTamValorTotal = 11;

	    intTamIva = 3;

	    // The numeric columns take 3 + 1 + 4 + 20 + 11 = 39 characters, and every item's second
	    // line uses the same widths.
	    strLinea = strLinea+Cadena.alinearDerechaCadena("IVA", intTamIva," ")+" "+Cadena.alinearDerechaCadena("CANT", intTamCantidad," ")+Cadena.alinearDerechaCadena("VALOR", intTamValor," ")+Cadena.alinearDerechaCadena("TOTAL", intTamValorTotal," ");
	    strCadenaFactura = strCadenaFactura + strMargen + strLinea+nl;
	    
	    strLinea = "";
	    for (int i=0;i<intTamLinea;i++)
	    {
	      strLinea = strLinea+"-";
	    }
	    
	    strCadenaFactura = strCadenaFactura + strMargen +strLinea+nl;
	    
	    // listarItemFactura returns its rows under "jaResultado"; each row is a JSON object read
	    // by key below.
	    jaItemFactura  = (JSONArray)joItemFactura.get("jaResultado");
	    Iterator<JSONObject> joIterator = jaItemFactura.iterator();
	    JSONObject joIF;
	    
	    while(joIterator.hasNext()) 
	    {
	    	joIF = joIterator.next();
	    	strNombreArticulo = "";
	    	// Clearing strLinea makes the name line start at column 0 unless a vendor code is
	    	// prefixed.
	    	strLinea = "";

			// When the item code resolves to an id above 0, the name comes from Articulo,
			// otherwise from ArticuloSap. Both branches look up the row's own idArticulo, not the
			// id returned here.
			codigoArticulo = new CodigoArticulo();
			codigoArticulo.setCodigo((String)joIF.get("codigoArticulo"));
			
			int intIdArticulo = codigoArticulo.buscarIdArticulo();
			
			if (intIdArticulo>0)
			{
				articulo.setId((int)joIF.get("idArticulo"));						
				JSONObject joArticulo = new JSONObject();
				joArticulo = articulo.consultarArticulo();
				strNombreArticulo = articulo.getCodigo()+" "+articulo.getNombre();
			}
			else
			{
				articuloSap.setId((int)joIF.get("idArticulo"));						
				articuloSap.consultarArticulo();
				strNombreArticulo = articuloSap.getCodigo()+" "+articuloSap.getNombre();
			}
	        
	        // Adds up quantities for the "ART. FACTURA" total, including fractional quantities.
	        dblCantidadArticulos = dblCantidadArticulos + (double)(joIF.get("cantidadUnidadMedida"));
	        
	        strCantidad = "";
	        // Whole quantities go through formatearNumero and fractional ones through
	        // Double.toString, so 2.0 is printed by formatearNumero while 1.5 prints as "1.5".
	        if (UtilNumero.esEntero((double)(joIF.get("cantidadUnidadMedida"))))
	        	strCantidad = UtilNumero.formatearNumero((double)joIF.get("cantidadUnidadMedida"));
	        else
	        	strCantidad = Double.toString((double)joIF.get("cantidadUnidadMedida"));
	        
	        strValor = "";
	        // The unit price is rounded to 0 decimals before formatting.
	        strValor = strValor+UtilNumero.formatearNumero(UtilNumero.redondearDecimal((double)(joIF.get("valorPresentacion")),0));
	        
	        // A discounted item gets its percentage appended to the price, e.g. percentage 10 adds
	        // " DESC-10%" after the rounded price, within the 20-wide VALOR column.
	        if ((double)joIF.get("valorDescuento")>0)
	        {
	        	String strPorcentajeDescuento ="";
	        	if (UtilNumero.esEntero((double)(joIF.get("porcentajeDescuento"))))
	        		strPorcentajeDescuento = UtilNumero.formatearNumero((double)joIF.get("porcentajeDescuento"));
	        	else
	        		strPorcentajeDescuento = Double.toString((double)joIF.get("porcentajeDescuento"));
	            strValor = strValor +" DESC-"+strPorcentajeDescuento+"%";
	        }
	        
	        strValorTotal = UtilNumero.formatearNumero((double)(joIF.get("valorItem")));
	        
	        // The IVA column shows the tax base's rate loaded by the row's idBaseIva.
	        baseIva.setId((int)joIF.get("idBaseIva"));
	        baseIva.consultarBaseIva();
	        strIva = UtilNumero.formatearNumero(baseIva.getBase());
	        
	        if (parametro.getValor().equals("true"))
	        {
	        	// The vendor code is prefixed only when the full-name layout is on and the invoice
	        	// has no single vendor; a fresh Vendedor is created for each item.
	        	if (multipleVendedor)
	        	{
	        		vendedor = new Vendedor();
		        	vendedor.setId((int)joIF.get("idVendedor"));
		        	vendedor.consultarVendedor();
		        
		        	strLinea = Cadena.alinearDerechaCadena(Integer.toString(vendedor.getCodigo()),intTamVendedor," ")+" ";
		        
	        	}
	        }
	        
	        // Each item takes two lines: the name, padded to intTamDescripcion, then the numeric
	        // row.
	        strLinea = strLinea + Cadena.alinearIzquierdaCadena(strNombreArticulo,intTamDescripcion," ");
	        strCadenaFactura = strCadenaFactura + strMargen + strLinea+nl;
	        strLinea = Cadena.alinearDerechaCadena(strIva,intTamIva," ")+" "+Cadena.alinearDerechaCadena(strCantidad,intTamCantidad," ")+Cadena.alinearDerechaCadena(strValor,intTamValor," ")+Cadena.alinearDerechaCadena(strValorTotal,intTamValorTotal," ");
	        strCadenaFactura = strCadenaFactura + strMargen +strLinea+nl;
	    }
	    
	    strLinea = "";
	    for (int i=0;i<intTamLinea;i++)
	    {
	      strLinea = strLinea+"=";
	    }
	    
	    strCadenaFactura = strCadenaFactura + strMargen +strLinea+nl;
	    
	    JSONArray jaBasesIva = new JSONArray();
	    // armarJABasesIvaItemFactura groups the items per tax base; each element supplies iva,
	    // idBaseIva, valorItem and valorIva.
	    jaBasesIva = itemFactura.armarJABasesIvaItemFactura();
	    System.out.println("lpq - jaBasesIva: "+jaBasesIva.toString());
	    
	    

	    // The tax summary uses new widths, 7 + 10 + 10 + 12 = 39 characters.
	    intTamIva = 7;
	    intTamBase = 10;
	    intTamValorIva = 10;
	    intTamValorTotal = 12;

	    //GENERAR TITULOS
	    strLinea = Cadena.alinearDerechaCadena("IVA %",intTamIva," ")+Cadena.alinearDerechaCadena("BASE", intTamBase," ")+Cadena.alinearDerechaCadena("V.IVA", intTamValorIva," ")+Cadena.alinearDerechaCadena("TOTAL", intTamValorTotal," ");
	    strCadenaFactura = strCadenaFactura + strMargen+strLinea+nl;
	    
	    //Obtener id del articulo INC
	    
	    parametro = new Parametro();
	    // idArticuloINC and valorINC are needed to split the INC amount out of the tax summary;
	    // without either parameter a dialog is shown and nothing is printed.
	    parametro.setParametro("articuloINC");
	    parametro.consultarParametro();
	    if (parametro.getId()==0)
	    {
	    	JOptionPane.showMessageDialog(null, "No ha definido el parametro articuloINC");
	    	return;
	    }
	    
	    idArticuloINC = Integer.parseInt(parametro.getValor());
	    
	    //Obtener valor unitario del INC
	    parametro = new Parametro();
	    parametro.setParametro("valorINC");
	    parametro.consultarParametro();
	    if (parametro.getId()==0)
	    {
	    	JOptionPane.showMessageDialog(null, "No ha definido el parametro valorINC");
	    	return;
	    }
	    
	    valorINC = Double.parseDouble(parametro.getValor());
	    
	    JSONObject joBI;
	    dblValorINC = 0;
	    dblCantidadINC = 0;	    
	    
	    Iterator<JSONObject> joIteratorBI = jaBasesIva.iterator();
	    
	    while(joIteratorBI.hasNext()) 
	    {
	    	joBI = joIteratorBI.next();
	    	
	    	// A 0 rate prints as "SIN IVA"; base is derived as item total minus tax, e.g.
	    	// valorItem 11900 and valorIva 1900 give base 10000.
	    	if ((double)(joBI.get("iva"))==0)
	    		strIva = "SIN IVA";
	    	else
	    		strIva = UtilNumero.formatearNumero((double)joBI.get("iva"));
	    	intIdBaseIva = (int)joBI.get("idBaseIva");
	    	dblValorBase = (double)(joBI.get("valorItem"))-(double)(joBI.get("valorIva"));
	    	dblValorIva = (double)joBI.get("valorIva");
	    	dblValorTotal = (double)joBI.get("valorItem");
	    	
	    	// Only the group with idBaseIva 3 has the INC removed. The invoice items are listed
	    	// again filtered by the INC article, their quantities are summed, and that sum times
	    	// valorINC is taken off base and total. For example, 3 units at 50 remove 150 from
	    	// both.
	    	if (intIdBaseIva==3)
	    	{
	    		itemFactura.setIdArticulo(idArticuloINC);
	    		JSONObject joIFINC = itemFactura.listarItemFactura();
	    		if ((boolean)joIFINC.get("resultado"))
	    		{
	    			JSONArray jaIFINC =(JSONArray)joIFINC.get("jaResultado");
	    			Iterator<JSONObject> iteratorINC = jaIFINC.iterator();
	    	        
	    	        JSONObject joFilaINC;
	    	        while(iteratorINC.hasNext()) 
	    	        {
	    	        	joFilaINC = iteratorINC.next();
	    	        	dblCantidadINC = dblCantidadINC + (double)(joFilaINC.get("cantidadUnidadMedida"));
	    	        }
	    	        
	    	        dblValorINC = dblCantidadINC * valorINC;
	    	        dblValorBase = dblValorBase - dblValorINC;
	    	        dblValorTotal = dblValorTotal -  dblValorINC;   
	    		}    		
	    	}
	    	
	    	strBase = UtilNumero.formatearNumero(dblValorBase);
	    	strValorIva = UtilNumero.formatearNumero(dblValorIva);
	    	strValorTotal = UtilNumero.formatearNumero(dblValorTotal);
	    	strLinea = Cadena.alinearDerechaCadena(strIva,intTamIva," ")+Cadena.alinearDerechaCadena(strBase,intTamBase," ")+Cadena.alinearDerechaCadena(strValorIva, intTamValorIva," ")+Cadena.alinearDerechaCadena(strValorTotal, intTamValorTotal," ");
	    	strCadenaFactura = strCadenaFactura + strMargen+strLinea+nl;
	    	
	    }
	    // The INC line appears only when some INC was computed. Its label spans the IVA and BASE
	    // widths (17), the quantity spans the V.IVA width and the amount spans the TOTAL width.
	    if (dblValorINC>0)
	    {
	    	strLinea = "";
	        for (int i=0;i<intTamLinea;i++)
	        {
	          strLinea = strLinea+"=";
	        }
	      
	        strCadenaFactura = strCadenaFactura +strMargen + strLinea+nl;
	        
	        strLinea = Cadena.alinearDerechaCadena("IMPOCONS. BOL $"+(int)valorINC,intTamIva+intTamBase," ")+Cadena.alinearDerechaCadena("CANT. "+UtilNumero.formatearNumero(dblCantidadINC), intTamValorIva," ")+Cadena.alinearDerechaCadena(UtilNumero.formatearNumero(dblValorINC), intTamValorTotal," ");
		    strCadenaFactura = strCadenaFactura +strMargen+strLinea+nl;
	    }
	    strLinea = "";
	    for (int i=0;i<intTamLinea;i++)
	    {
	      strLinea = strLinea+"-";
	    }
	    
	    strCadenaFactura = strCadenaFactura +strMargen+strLinea+nl;
	    
	    // Summary rows use a 20-wide right-aligned label and a 15-wide value padded with dots.
	    strLinea = Cadena.alinearDerechaCadena("ART. FACTURA",20," ")+Cadena.alinearDerechaCadena(UtilNumero.formatearNumero(dblCantidadArticulos),15,".");
	    strCadenaFactura = strCadenaFactura + strMargen+strLinea+nl;
	    
	    strLinea = Cadena.alinearDerechaCadena("VALOR FACTURA",20," ")+Cadena.alinearDerechaCadena(UtilNumero.formatearNumero(factura.getValorFactura()),15,".");
	    strCadenaFactura = strCadenaFactura + strMargen+strLinea+nl;
                
	    strLinea = "";
	    for (int i=0;i<intTamLinea;i++)
	    {
	      strLinea = strLinea+"-";
	    }
	    
	    strCadenaFactura = strCadenaFactura + strMargen +strLinea+nl;
	    
	    // Subtotal adds the discount back and removes IVA and INC. For example, invoice 10000, IVA
	    // 1500, INC 100 and discount 500 give 10000 - 1500 - 100 + 500 = 8900.
	    dblSubTotalFactura = factura.getValorFactura() - factura.getValorIva() - dblValorINC + factura.getValorDescuento();
	    strLinea = Cadena.alinearDerechaCadena("SUBTOTAL",20," ")+Cadena.alinearDerechaCadena(UtilNumero.formatearNumero(dblSubTotalFactura),15,".");
	    strCadenaFactura = strCadenaFactura + strMargen+strLinea+nl;
	    
	    strLinea = Cadena.alinearDerechaCadena("IVA",20," ")+Cadena.alinearDerechaCadena(UtilNumero.formatearNumero(factura.getValorIva()),15,".");
	    strCadenaFactura = strCadenaFactura + strMargen+strLinea+nl;
	    
	    // INC and discount rows are printed only when their amount is above 0; TOTAL repeats the
	    // invoice value.
	    if (dblValorINC>0)
	    {
	    	strLinea = Cadena.alinearDerechaCadena("IMPOC. BOLSA",20," ")+Cadena.alinearDerechaCadena(UtilNumero.formatearNumero(dblValorINC),15,".");
	    	strCadenaFactura = strCadenaFactura + strMargen+strLinea+nl;
	    }
	    
	    if (factura.getValorDescuento()>0)
	    {
	    	strLinea = Cadena.alinearDerechaCadena("DESCUENTO",20," ")+Cadena.alinearDerechaCadena(UtilNumero.formatearNumero(factura.getValorDescuento()),15,".");
		    strCadenaFactura = strCadenaFactura + strMargen+strLinea+nl;
	    }
	    
	    strLinea = Cadena.alinearDerechaCadena("TOTAL",20," ")+Cadena.alinearDerechaCadena(UtilNumero.formatearNumero(factura.getValorFactura()),15,".");
	    strCadenaFactura = strCadenaFactura + strMargen+strLinea+nl;
	    
	    strLinea = "";
	    for (int i=0;i<intTamLinea;i++)
	    {
	        strLinea = strLinea+"-";
	    }
	      
	    strCadenaFactura = strCadenaFactura + strMargen +strLinea+nl;
	    
	    JSONObject joMedioPagoFactura = new JSONObject();
	    JSONArray jaMedioPagoFactura = new JSONArray();
	    JSONObject joMPF;
	    // parametro here is the object last loaded with valorINC, reused for the
	    // "medioPagoEfectivo" lookup.
	    parametro.setParametro("medioPagoEfectivo");
	    parametro.consultarParametro();
	    int intIdMedioPagoEfectivo = Integer.parseInt(parametro.getValor());
	    
	    
	    // Payments are listed by the invoice's own register and number; each payment row is
	    // followed by a dashed separator.
	    medioPagoFactura.setIdCaja(factura.getIdCaja());
	    medioPagoFactura.setNumero(factura.getNumero());
	    joMedioPagoFactura = medioPagoFactura.listarMedioPagoFactura();
	    
	    jaMedioPagoFactura  = (JSONArray)joMedioPagoFactura.get("jaResultado");
	    Iterator<JSONObject> joIteratorMPF = jaMedioPagoFactura.iterator();
	    String strNombreMedioPago;
	    while(joIteratorMPF.hasNext()) 
	    {
	    	joMPF = joIteratorMPF.next();
	    	
	    	medioPago.setId((int)joMPF.get("idMedioPago"));
			medioPago.consultarMedioPago();
			strNombreMedioPago = "";
			
			
			// Payment methods 2 and 3 with a bank entity above 0 load that entity and print the
			// method name and amount; the card number is cut to its last 4 digits when longer.
			if ((int)joMPF.get("idEntidadBancaria")>0 && ((int)joMPF.get("idMedioPago")==2 || (int)joMPF.get("idMedioPago")==3))
			{
				entidadBancaria.setId((int)joMPF.get("idEntidadBancaria"));
				entidadBancaria.consultarEntidadBancaria();				
				
				strLinea = Cadena.alinearDerechaCadena(medioPago.getNombre(),20," ");
	  	 	    strLinea = strLinea+Cadena.alinearDerechaCadena(UtilNumero.formatearNumero((double)(joMPF.get("valorPago"))),15,".");
	  			strCadenaFactura = strCadenaFactura + strMargen+strLinea+nl;
	  			String strTarjeta = Integer.toString((int)joMPF.get("tarjeta"));
	  			
	  			if (strTarjeta.length()>4)
	  			{
	  				strTarjeta = strTarjeta.substring(strTarjeta.length()-4,strTarjeta.length());
	  			}
			}
			else if ((int)joMPF.get("idMedioPago")==1)
			{
				
				// Payment method 1 also prints the amount received and the change, e.g. 20000
				// received for a 17500 payment gives 2500.
				strLinea = Cadena.alinearDerechaCadena(medioPago.getNombre(),20," ");
	  	 	    strLinea = strLinea+Cadena.alinearDerechaCadena(UtilNumero.formatearNumero((double)(joMPF.get("valorPago"))),15,".");
				strCadenaFactura = strCadenaFactura + strMargen +strLinea+nl;
 	            strLinea = Cadena.alinearDerechaCadena("RECIBIDO:",20," ")+Cadena.alinearDerechaCadena(UtilNumero.formatearNumero((double)(joMPF.get("efectivoRecibido"))),15,".");
	            strCadenaFactura = strCadenaFactura + strMargen +strLinea+nl;
	            double dblCambio = (double)joMPF.get("efectivoRecibido")-(double)(joMPF.get("valorPago")); 
	            strLinea = Cadena.alinearDerechaCadena("CAMBIO:",20," ")+Cadena.alinearDerechaCadena(UtilNumero.formatearNumero(dblCambio),15,".");
	            strCadenaFactura = strCadenaFactura + strMargen +strLinea+nl;
  			}	
			else
			{
				
				// Any other method prints only its name and amount.
				strLinea = Cadena.alinearDerechaCadena(medioPago.getNombre(),20," ");
	  	 	    strLinea = strLinea+Cadena.alinearDerechaCadena(UtilNumero.formatearNumero((double)(joMPF.get("valorPago"))),15,".");
				strCadenaFactura = strCadenaFactura + strMargen +strLinea+nl;
 	            
			}
					
				    strLinea = "";
				    for (int i=0;i<intTamLinea;i++)
				    {
				        strLinea = strLinea+"-";
				    }
				      
				    strCadenaFactura = strCadenaFactura + strMargen +strLinea+nl;
	    	
	    }
		
		// Active messages for document type 1 are listed, and each is printed only when
		// consultarAlmacenMensajeDocumento reports it linked to the invoice's store.
		mensajeDocumento = new MensajeDocumento();
		mensajeDocumento.setIdDocumentoPos(1);
		mensajeDocumento.setEstado("activo");
		
		joResultadoMD = mensajeDocumento.listarMensajeDocumento();
		     
	    if ((boolean)joResultadoMD.get("resultado"))
	    {
	    	JSONArray jaResultado =(JSONArray)joResultadoMD.get("jaResultado");
	    	Iterator<JSONObject> iteratorMD = jaResultado.iterator();
	        
	        while(iteratorMD.hasNext()) 
	        {
	          System.err.println("lpq - entra a mensajes");
	          joFila = iteratorMD.next();
	          
	          almacenMensajeDocumento = new AlmacenMensajeDocumento();
	          almacenMensajeDocumento.setIdMensajeDocumento((int)joFila.get("id"));
	          almacenMensajeDocumento.setIdAlmacen(factura.getIdAlmacen());
	          
	          joResultadoAMD = almacenMensajeDocumento.consultarAlmacenMensajeDocumento();
	          
	          if ((boolean)joResultadoAMD.get("resultado"))
	          {	        	  

	        	  // Each printed message is preceded by a blank line and word-wrapped and centered
	        	  // like the header.
	        	  strCadenaFactura = strCadenaFactura +nl;
	        	  strLinea = ajustarCadena((String)joFila.get("mensaje"));
	        	  System.err.println("lpq - mensaje: "+(String)joFila.get("mensaje"));
	        	  strCadenaFactura = strCadenaFactura +strMargen + strLinea+nl;
	        	  
	          }
	        }
	    }
	    
		String strAlineacion = "";
		
		// Five empty lines end the receipt.
		strCadenaFactura = strCadenaFactura +strAlineacion+""+nl;
		strCadenaFactura = strCadenaFactura +strAlineacion+""+nl;
		strCadenaFactura = strCadenaFactura +strAlineacion+""+nl;
		strCadenaFactura = strCadenaFactura +strAlineacion+""+nl;
		strCadenaFactura = strCadenaFactura +strAlineacion+""+nl;

		// Accents are replaced over the whole text before it is turned into bytes.
		strCadenaFactura = Cadena.reemplazarTildes(strCadenaFactura);

	     try 
	   	 {
	        String nombreImpresora = "";
	      
	   	 	// A failure while getting the register licence skips printing and lands in the outer
	   	 	// catch, setting estado false.
	   	 	licenciaCaja.obtenerLicenciaCaja();

            try
            {
            
            // The licence printer wins when its name is longer than 1 character; otherwise, or if
            // reading it throws, the register's printer is used.
            if (licenciaCaja.getImpresora().length()>1)
            	nombreImpresora = licenciaCaja.getImpresora();
            	else
            		nombreImpresora = caja.getImpresora();
            }
            catch(Exception e)
            {
            	nombreImpresora = caja.getImpresora();
            }
            
            // The name "n/d" means no physical printing: the text is kept in textoImpresion and
            // counted as success.
            if (nombreImpresora.equals("n/d"))
            {
                  textoImpresion = strCadenaFactura;
                  estado = true;
            }
            else
            {
    		  // The text is sent as UTF-8 bytes with the AUTOSENSE flavor, leaving the print
    		  // service to detect the format.
    		  DocFlavor dfFactura = DocFlavor.BYTE_ARRAY.AUTOSENSE;
        	  try 
	    	  {
    			  byte[] byFactura = strCadenaFactura.getBytes("UTF-8");
				  Doc doc = new SimpleDoc(byFactura, dfFactura, null);
				  // With isImpresoraDefecto the system default print service is used; otherwise
				  // services are looked up by exact printer name and the first match gets the job.
				  if (licenciaCaja.isImpresoraDefecto())
				  {
					  	System.err.println("lpq - Impresora defecto");

					    PrintService psFactura = PrintServiceLookup.lookupDefaultPrintService();
				        
						DocPrintJob dpjFactura = psFactura.createPrintJob();
						dpjFactura.print(doc, null);
				  }
				  else
				  {
					  System.err.println("lpq - Impresora normal "+nombreImpresora);

				      PrintService[] psFactura = PrintServiceLookup.lookupPrintServices(null, new HashAttributeSet(new PrinterName(nombreImpresora, null))); 
				      DocPrintJob dpjFactura = psFactura[0].createPrintJob();
				      dpjFactura.print(doc, null);
				  }
				  System.out.println("lpq - imprimio");
	              estado = true;

	         }
	         catch (Exception e) {
	        	 // Any print failure is written to the register log and leaves estado false.
	        	 logCaja.escribirLog("logCaja","Error en impresion ",e);
	        	 System.out.println("lpq - linea: "+strLinea);
	             estado = false;
	         }
           }
         } 
         catch (Exception e) 
         {
        	 // Outer handler for failures outside the inner print block, such as the licence
        	 // lookup.
        	 System.err.println("lpq - Error imprimiendo");
             logCaja.escribirLog("logCaja","Error en impresion ",e);

           estado = false;
         }
	}
	
	/**
	 * Word-wraps strLinea at spaces into lines under intTamLinea, centering each one with
	 * Cadena.centrarCadena and joining them with "\n"; the result has no trailing newline, so
	 * callers add it.
	 */
	private String ajustarCadena(String strLinea)
	{
		String strCadena = "";
		String strPorcionCadena = "";
		int intTamCadena = 0;
		boolean blnCadenaCentrada;

	    blnCadenaCentrada = false;
		String separadorLinea = "\n";
		//Separar cadena por espacios en un array
		String[] arrayCadena = strLinea.split(" ");
		


		//Recorrer el array delimitando la longitud de la suma de los elementos para no exceder en la longitud permitida en la cadena
		for (int i=0;i<arrayCadena.length;i++)
		{
			//Se recorre el array delimitando que la longitud de la suma de los elementos no exceda la longitud permitida
			intTamCadena = intTamCadena+arrayCadena[i].length()+1;
			
		    // intTamCadena counts each word plus one space. For example, "ALMACEN CENTRAL" gives 8
		    // then 16, both under 40, so it becomes one centered line.
		    if (intTamCadena<intTamLinea)
		    {
		    	strPorcionCadena = strPorcionCadena+arrayCadena[i]+" ";
		    	blnCadenaCentrada = false;
		    }
		    else
		    {
		    	// When a word would reach 40 characters, the pending words are centered and closed
		    	// with a newline, and that word starts the next line.
		    	blnCadenaCentrada = true;
		    	//Si la longitud se excede se completa la cadena con la cadena de organizada
		    	strCadena = strCadena+Cadena.centrarCadena(strPorcionCadena,intTamLinea)+separadorLinea;
		    	// The counter restarts at the word's length without the trailing space that was
		    	// added to the text.
		    	strPorcionCadena = arrayCadena[i]+" ";
		    	intTamCadena = arrayCadena[i].length();
		    	// If the overflowing word is the last one, its line is centered here, and the true
		    	// flag stops the final step from adding it again.
		    	if (i==arrayCadena.length-1)
		    	{
				    	strCadena = strCadena+Cadena.centrarCadena(strPorcionCadena,intTamLinea);
		    	}
		     }
		}
			
		
		// The flag reflects only the last word, so this appends the pending line whenever the last
		// word fit.
		if (!blnCadenaCentrada)
			strCadena = strCadena+Cadena.centrarCadena(strPorcionCadena,intTamLinea);
		return strCadena;
		
	}
	
	/**
	 * Cuts strLinea into fixed 40-character slices without regard to words and centers only the
	 * remainder; text of 40 characters or fewer is just centered.
	 */
	private String ajustarCadenaAnt(String strLinea)
	{
		String strCadena = "";
		int intTamCadena = strLinea.length();
		int intCantLineas = 0;
		
		if (intTamCadena>intTamLinea)
		{

			// Integer division gives the number of full slices. For example, length 95 gives 2
			// slices (0-40 and 40-80), and 80-95 is centered as the last line.
			intCantLineas = intTamCadena/intTamLinea;
			System.out.println("lpq - tamCadena: "+intTamCadena+" lineas: "+intCantLineas);

			int intSubInicio = 0;
			int intSubFin = 0;
			String separadorLinea = "";
			for (int i=0;i<intCantLineas;i++)	
			{
				intSubInicio = i*intTamLinea;
				intSubFin=intSubInicio+intTamLinea;
				System.out.println(" lpq - i: "+i+" inicio: "+intSubInicio+" fin: "+intSubFin);
				
				strCadena = strCadena+separadorLinea+strLinea.substring(intSubInicio, intSubFin);
				separadorLinea="\n";
			}
			
			intSubInicio = intSubFin;
			intSubFin = intTamCadena;
			strCadena = strCadena + separadorLinea + Cadena.centrarCadena(strLinea.substring(intSubInicio, intSubFin),intTamLinea);
		}
		else
		{
			strCadena = Cadena.centrarCadena(strLinea,intTamLinea);
		}
		
		
		return strCadena;
		
	}
	
	
	/**
	 * Prints one invoice from the command line; register 9 and invoice 11269 are used unless
	 * exactly two arguments are given.
	 */
	public static void main(String[] args) 
	{
		int intIdCaja = 9;
		long lngNumero = 11269;
		if(args.length == 2)
		{
			intIdCaja = Integer.parseInt(args[0]);
			lngNumero = Long.parseLong(args[1]);
		}
		new ImpresionFactura(intIdCaja, lngNumero);
		
	}
}
