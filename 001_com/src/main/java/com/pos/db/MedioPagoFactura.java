/*
 * Represents one payment-method line of an invoice and moves it to and from the POS web service.
 * Each operation builds a JSON request with an accion and jsonParametros, sends it through the
 * port from PosWSServiceLocator under the "general" selector, and parses the reply with
 * json-simple. Callers first set the invoice key (idCaja and numero) and, for single-row work,
 * idMedioPago and item. consultarMedioPagoFactura writes the row back into this object's fields.
 * The list, totals and next-item methods instead return JSON objects keyed by resultado, and
 * adicionarMedioPagoFactura returns the service's reply to the insert.
 */
package com.pos.db;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Fields mirror the medio_pago_factura columns, plus fecha, idAlmacen and cajas. The constructor
 * zeroes every field except fecha.
 */
public class MedioPagoFactura {

	/**
	 * One of the four values that consultarMedioPagoFactura filters on; it is also sent as a
	 * column by adicionarMedioPagoFactura.
	 */
	private int idMedioPago; 	
   	private int idEntidadBancaria;
   	/**
   	 * idCaja and numero together name the invoice: the totals queries join factura on exactly
   	 * these two columns, and every method filters by both.
   	 */
   	private int idCaja;
   	private int numero;
   	/**
   	 * Position of this payment line within its invoice. listarMedioPagoFactura orders by it, and
   	 * calcularItemSiguienteMedioPagoFactura reports max(item)+1 for the invoice.
   	 */
   	private int item;
   	private int tarjeta;
   	private int autorizacion;
   	private int numeroRecibo;
   	/**
   	 * The money amounts below travel as strings produced by Double.toString on insert, and come
   	 * back as strings that Double.parseDouble reads.
   	 */
   	private double valorPago;
   	private double porcentajeComision;
   	private double valorComision;
   	private double valorIva;
   	private double efectivoRecibido;
   	/**
   	 * Read only by acumularValoresMedioPagoFactura, as the date condition on fac.fecha. The
   	 * constructor leaves it null.
   	 */
   	private String fecha;
   	private int idAlmacen;
   	private String cajas;

   	/**
   	 * With every key at zero, a query sent before the setters are called filters on the key value
   	 * 0.
   	 */
   	public MedioPagoFactura (){	
   		idCaja = 0;
   		numero = 0;
   		idMedioPago = 0;
   		item = 0;
   		idEntidadBancaria = 0;
   		tarjeta = 0;
   		autorizacion = 0;
   		numeroRecibo = 0;
   		valorPago = 0.0;
   		porcentajeComision = 0.0;
   		valorComision = 0.0;
   		valorIva = 0.0;
   		efectivoRecibido = 0.0;
   		idAlmacen = 0;
   		cajas = "";

   	}
   	
   	/**
   	 * Looks up one row by id_caja, numero, id_medio_pago and item. On success it overwrites the
   	 * nine non-key fields and leaves the key fields as they were. If resultado is not "true", the
   	 * fields stay unchanged and nothing signals the miss. Unlike the other methods, a connection
   	 * or parse failure here is thrown instead of being returned as resultado false.
   	 */
   	public void consultarMedioPagoFactura () {    		
   		JSONObject joParametros = new JSONObject(); 
   		JSONObject joCondicion = new JSONObject();
   		JSONObject joMedioPagoFactura = new JSONObject();
   		JSONObject joResultado = new JSONObject();
   		JSONObject joSalidaConsulta = new JSONObject();

   		JSONArray jaCampos = new JSONArray();
   		JSONArray jaCondiciones = new JSONArray();


   		// Only non-key columns are requested, because the key values already sit in this object's
   		// fields.
   		jaCampos.add("id_entidad_bancaria"); 			
   		jaCampos.add("tarjeta");
   		jaCampos.add("autorizacion");
   		jaCampos.add("numero_recibo");
   		jaCampos.add("valor_pago");
   		jaCampos.add("porcentaje_comision");
   		jaCampos.add("valor_comision");
   		jaCampos.add("valor_iva");
   		jaCampos.add("efectivo_recibido");


   		// Each condition has the shape campo/valor/tipo/operador. The value is always a string
   		// even for int columns, e.g. idCaja 3 is sent as "3".
   		joCondicion.put("campo","id_caja");
   		joCondicion.put("valor", Integer.toString(getIdCaja()));
   		joCondicion.put("tipo", "int");
   		joCondicion.put("operador","=");
   		jaCondiciones.add(joCondicion);

   		joCondicion = new JSONObject();
   		joCondicion.put("campo","numero");
   		joCondicion.put("valor", Integer.toString(getNumero()));
   		joCondicion.put("tipo", "int");
   		joCondicion.put("operador","=");
   		jaCondiciones.add(joCondicion);

   		joCondicion = new JSONObject();
   		joCondicion.put("campo","id_medio_pago");
   		joCondicion.put("valor", Integer.toString(getIdMedioPago()));
   		joCondicion.put("tipo", "int");
   		joCondicion.put("operador","=");
   		jaCondiciones.add(joCondicion);

   		joCondicion = new JSONObject();
   		joCondicion.put("campo","item");
   		joCondicion.put("valor", Integer.toString(getItem()));
   		joCondicion.put("tipo", "int");
   		joCondicion.put("operador","=");
   		jaCondiciones.add(joCondicion);

   		
   		//parametros
   		joParametros.put("tabla", "medio_pago_factura");
   		joParametros.put("campos",jaCampos);
   		joParametros.put("condiciones",jaCondiciones);
      			    		
   		// The consultar action answers with a single object under salidaConsulta, which is read
   		// below.
   		joMedioPagoFactura.put("accion", "consultar");
   		joMedioPagoFactura.put("jsonParametros",joParametros);

   		PosWSServiceLocator slWSPos = null;
   		PosWS posWS = null;
	        
	    try{
	    	 // A new locator and port are created on every call; nothing is cached between calls.
	    	 slWSPos = new PosWSServiceLocator();
	    	 posWS = slWSPos.getPosWSPort();
    		// The cast assumes the reply is a top-level JSON object. A ParseException or
    		// ClassCastException ends up in the catch block below, as does any service failure.
    		joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joMedioPagoFactura.toString()));
    		System.out.println("lpq - joResultado medio_pago" + joResultado.toString());
	    } catch (Exception e) {
	    	System.out.println("Error en la conexion a WebService");
	    	e.printStackTrace();
	    	// The original exception is kept as the cause, so its stack trace stays available to
	    	// callers.
	    	throw new IllegalStateException("Error en la conexion a WebService", e);
	    }

	    // Comparing toString() with "true" accepts either a JSON boolean true or the string "true"
	    // from the service.
	    if ( joResultado.get("resultado").toString().equals("true") ){
	    	joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
	    	// Each column is cast to String before parsing, so the service must send numbers as
	    	// text. For example, "12" becomes 12 and "1500.50" becomes 1500.5.
	    	setIdEntidadBancaria(Integer.parseInt((String) joSalidaConsulta.get("id_entidad_bancaria")));
	    	setTarjeta(Integer.parseInt((String) joSalidaConsulta.get("tarjeta")));
	    	setAutorizacion(Integer.parseInt((String) joSalidaConsulta.get("autorizacion")));
	    	setNumeroRecibo(Integer.parseInt((String) joSalidaConsulta.get("numero_recibo")));
	    	setValorPago(Double.parseDouble((String) joSalidaConsulta.get("valor_pago")));
	    	setPorcentajeComision(Double.parseDouble((String) joSalidaConsulta.get("porcentaje_comision")));
	    	setValorComision(Double.parseDouble((String) joSalidaConsulta.get("valor_comision")));
	    	setValorIva(Double.parseDouble((String) joSalidaConsulta.get("valor_iva")));
	    	setEfectivoRecibido(Double.parseDouble((String) joSalidaConsulta.get("efectivo_recibido")));
	    } 
   	}
    
    /**
     * Lists every payment line of invoice idCaja/numero, ordered by item. Each row is converted to
     * camelCase keys with numeric values and returned as {resultado:true, jaResultado:[...]}.
     * Failures come back as resultado false with a mensaje.
     */
    public JSONObject listarMedioPagoFactura (){
    	JSONObject joParametros = new JSONObject(); 
   		JSONObject joCondicion = new JSONObject();
   		JSONObject joMPF = new JSONObject();
   		JSONObject joResultado = new JSONObject();

   		JSONObject joSalidaConsulta = new JSONObject();
   		JSONObject joCampo = new JSONObject();
   		JSONObject joFuente = new JSONObject();
   		JSONArray jaCampos = new JSONArray();

   		JSONArray jaCondiciones = new JSONArray();

   		JSONArray jaMPF = new JSONArray();

    	// listarTabla takes field descriptors (campo, tipo, fuente) rather than the bare names
    	// used by consultar. One empty joFuente object is shared by every descriptor and is never
    	// filled here.
    	joCampo.put("campo", "id_medio_pago");
		joCampo.put("tipo", "int");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);
    	joCampo = new JSONObject();

    	joCampo.put("campo", "item");
		joCampo.put("tipo", "int");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);
    	joCampo = new JSONObject();

    	joCampo.put("campo", "id_entidad_bancaria");
		joCampo.put("tipo", "int");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);
    	joCampo = new JSONObject();
		
    	joCampo.put("campo", "tarjeta");
		joCampo.put("tipo", "int");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);
    	joCampo = new JSONObject();

    	joCampo.put("campo", "autorizacion");
		joCampo.put("tipo", "int");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);
    	joCampo = new JSONObject();

    	joCampo.put("campo", "numero_recibo");
		joCampo.put("tipo", "int");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);
    	joCampo = new JSONObject();

    	joCampo.put("campo", "valor_pago");
		joCampo.put("tipo", "double");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);
    	joCampo = new JSONObject();
    	
    	joCampo.put("campo", "porcentaje_comision");
    	joCampo.put("tipo", "double");
		joCampo.put("fuente",joFuente);
    	jaCampos.add(joCampo);
	   	joCampo = new JSONObject();
	    	
	    joCampo.put("campo", "valor_comision");
	    joCampo.put("tipo", "double");
		joCampo.put("fuente",joFuente);
	    jaCampos.add(joCampo);
	    joCampo = new JSONObject();

	    joCampo.put("campo", "valor_iva");
	    joCampo.put("tipo", "double");
		joCampo.put("fuente",joFuente);
	    jaCampos.add(joCampo);
	    joCampo = new JSONObject();

	    joCampo.put("campo", "efectivo_recibido");
	    joCampo.put("tipo", "double");
		joCampo.put("fuente",joFuente);
	    jaCampos.add(joCampo);
	    joCampo = new JSONObject();

        // Only the invoice is filtered on, so the list includes every payment method and item of
        // that invoice.
        joCondicion.put("campo","id_caja");
   		joCondicion.put("valor", Integer.toString(getIdCaja()));
   		joCondicion.put("tipo", "int");
   		joCondicion.put("operador","=");
   		jaCondiciones.add(joCondicion);

   		joCondicion = new JSONObject();
   		joCondicion.put("campo","numero");
   		joCondicion.put("valor", Integer.toString(getNumero()));
   		joCondicion.put("tipo", "int");
   		joCondicion.put("operador","=");
   		jaCondiciones.add(joCondicion);

		//parametros
   		joParametros.put("tabla", "medio_pago_factura");
   		joParametros.put("campos",jaCampos);
   		joParametros.put("condiciones",jaCondiciones);
   		// groupBy and orden are sent empty; item is the only ordering column.
   		joParametros.put("groupBy","");
   		joParametros.put("orderBy","item");
   		joParametros.put("orden","");
   		// The long literals 0L serialize as JSON numbers, not strings.
   		joParametros.put("limiteInicio", 0L);
	    joParametros.put("cantidadRegistros", 0L);
			    
	    // listarTabla returns its rows as an array under jsonResultado, which is read in the loop
	    // below.
	    joMPF.put("accion", "listarTabla");
	    joMPF.put("jsonParametros",joParametros);
	    System.out.println("lpq - joMPF: " + joMPF.toString());

	    PosWSServiceLocator slWSPos = null;
	    PosWS posWS = null;
	    try{
	        slWSPos = new PosWSServiceLocator();
	        posWS = slWSPos.getPosWSPort();
	        joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joMPF.toString()));

	        System.out.println("lpq - jsonResultado: " + joResultado.toString());
	                
	    } catch (Exception e) {
	        System.out.println("Error en conexion a WebService articulo");
	        e.printStackTrace();
	        // If the failure happened before the parse assigned a value, joResultado is still the
	        // empty object from the start, so the caller gets only resultado false and this
	        // mensaje.
	        joResultado.put("resultado", false);
	        joResultado.put("mensaje", "Error en la consulta");
	        return joResultado;
	    }
	    
	    if ( joResultado.get("resultado").toString().equals("true") ) {
	    	JSONArray jaResultado = new JSONArray();

	        JSONObject joFila = new JSONObject();

	        jaResultado = (JSONArray) joResultado.get("jsonResultado");
	        // The iterator is unchecked; each element of jsonResultado is assumed to be a
	        // JSONObject.
	        Iterator<JSONObject> joIterator = jaResultado.iterator();
	        while (joIterator.hasNext()) {
	            joFila = joIterator.next();
	            joMPF  = new JSONObject();

	            // Keys are renamed and values parsed. For example,
	            // {"id_medio_pago":"2","valor_pago":"50000"} becomes
	            // {"idMedioPago":2,"valorPago":50000.0}.
	            joMPF.put("idMedioPago", Integer.parseInt((String) joFila.get("id_medio_pago")));
	            joMPF.put("item", Integer.parseInt((String) joFila.get("item")));
	            joMPF.put("idEntidadBancaria", Integer.parseInt((String) joFila.get("id_entidad_bancaria")));
	            joMPF.put("tarjeta", Integer.parseInt((String) joFila.get("tarjeta")));
	            joMPF.put("autorizacion", Integer.parseInt((String) joFila.get("autorizacion")));
	            joMPF.put("numeroRecibo", Integer.parseInt((String) joFila.get("numero_recibo")));
	            joMPF.put("valorPago", Double.parseDouble((String) joFila.get("valor_pago")));
	            joMPF.put("porcentajeComision", Double.parseDouble((String) joFila.get("porcentaje_comision")));
	            joMPF.put("valorComision", Double.parseDouble((String) joFila.get("valor_comision")));
	            joMPF.put("valorIva", Double.parseDouble((String) joFila.get("valor_iva")));
	            joMPF.put("efectivoRecibido", Double.parseDouble((String) joFila.get("efectivo_recibido")));
	            
	            jaMPF.add(joMPF);

	        }

	        // A fresh object is built, so any other keys in the service reply are dropped. An
	        // empty jsonResultado array still yields resultado true with an empty jaResultado.
	        joResultado = new JSONObject();
	        joResultado.put("resultado", true);
	        joResultado.put("jaResultado", jaMPF);
	        
	    } else {
	        System.out.println("sin registros");
	        // Here the service reply itself is returned, with resultado and mensaje overwritten;
	        // any other keys it carried stay in it.
	        joResultado.put("resultado", false);
	        joResultado.put("mensaje", "Sin registros");
	        
	    }	
	    return joResultado;

   	}

	/**
	 * Totals valor_pago and valor_comision per (id_medio_pago, id_entidad_bancaria) pair. The rows
	 * counted belong to liquidated invoices of caja idCaja dated fecha that have no accounting
	 * voucher. setFecha must have been called, because the constructor leaves fecha null.
	 */
	public JSONObject acumularValoresMedioPagoFactura (){

   		JSONObject joParametros = new JSONObject(); 
   		JSONObject joCondicion = new JSONObject();
   		JSONObject joMPF = new JSONObject();
   		JSONObject joResultado = new JSONObject();

   		JSONObject joSalidaConsulta = new JSONObject();
   		JSONObject joCampo = new JSONObject();
   		JSONObject joFuente = new JSONObject();
   		JSONArray jaCampos = new JSONArray();

   		JSONArray jaCondiciones = new JSONArray();

   		JSONArray jaMPF = new JSONArray();

    	
		joCampo.put("campo", "mpf.id_medio_pago as id_medio_pago");
		joCampo.put("tipo", "int");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);
    	joCampo = new JSONObject();

    	joCampo.put("campo", "id_entidad_bancaria");
		joCampo.put("tipo", "int");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);
    	joCampo = new JSONObject();
    	
    	joCampo.put("campo", "sum(mpf.valor_pago) as valor_pago");
		joCampo.put("tipo", "double");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);
		joCampo = new JSONObject();
				
		joCampo.put("campo", "sum(mpf.valor_comision) as valor_comision");
		joCampo.put("tipo", "double");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);

		// Conditions name columns through the fac alias defined in the table string, so they
		// filter on the invoice header rather than the payment line.
		joCondicion.put("campo","fac.id_caja");
   		joCondicion.put("valor", Integer.toString(getIdCaja()));
   		joCondicion.put("tipo", "int");
   		joCondicion.put("operador","=");
   		jaCondiciones.add(joCondicion);

   		joCondicion = new JSONObject();
   		joCondicion.put("campo","fac.fecha");
   		// fecha is sent as is with tipo date. Its format is whatever the caller passed to
   		// setFecha.
   		joCondicion.put("valor", getFecha());
   		joCondicion.put("tipo", "date");
   		joCondicion.put("operador","=");
   		jaCondiciones.add(joCondicion);

   		joCondicion = new JSONObject();
   		// Only invoices whose estado equals the literal "liquidada" are counted.
   		joCondicion.put("campo","fac.estado");
   		joCondicion.put("valor", "liquidada");
   		joCondicion.put("tipo", "string");
   		joCondicion.put("operador","=");
   		jaCondiciones.add(joCondicion);

   		joCondicion = new JSONObject();
   		joCondicion.put("campo","fac.id_tipo_comprobante_contable");
   		// These two conditions pair the value "null" and tipo null with the " is " operator, so
   		// that both voucher columns are checked for null.
   		joCondicion.put("valor", "null");
   		joCondicion.put("tipo", "null");
   		joCondicion.put("operador"," is ");
   		jaCondiciones.add(joCondicion);

   		joCondicion = new JSONObject();
   		joCondicion.put("campo","fac.numero_comprobante_contable");
   		joCondicion.put("valor", "null");
   		joCondicion.put("tipo", "null");
   		joCondicion.put("operador"," is ");
   		jaCondiciones.add(joCondicion);


   		//parametros
   		joParametros.put("tabla", "medio_pago_factura mpf inner join factura fac on " +
   				"mpf.id_caja = fac.id_caja and mpf.numero = fac.numero ");
   		joParametros.put("campos",jaCampos);
   		joParametros.put("condiciones",jaCondiciones);
   		// One result row per pair. For example, two lines with medio 1 and entidad 0 paying 10000
   		// and 5000 collapse into one row with valor_pago 15000.
   		joParametros.put("groupBy", "mpf.id_medio_pago, id_entidad_bancaria");
   		joParametros.put("orderBy","mpf.id_medio_pago, id_entidad_bancaria");
   		joParametros.put("orden","");
   		joParametros.put("limiteInicio", 0L);
	    joParametros.put("cantidadRegistros", 0L);
			    
	    joMPF.put("accion", "listarTabla");
	    joMPF.put("jsonParametros",joParametros);
	    System.out.println("lpq - joMPF: " + joMPF.toString());

	    PosWSServiceLocator slWSPos = null;
	    PosWS posWS = null;
	    try{
	        slWSPos = new PosWSServiceLocator();
	        posWS = slWSPos.getPosWSPort();
	        joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joMPF.toString()));

	        System.out.println("lpq - jsonResultado: " + joResultado.toString());
	                
	    } catch (Exception e) {
	        System.out.println("Error en conexion a WebService articulo");
	        e.printStackTrace();
	        joResultado.put("resultado", false);
	        joResultado.put("mensaje", "Error en la consulta");
	        return joResultado;
	    }
	    
	    if ( joResultado.get("resultado").toString().equals("true") ) {
	    	JSONArray jaResultado = new JSONArray();

	        JSONObject joFila = new JSONObject();

	        jaResultado = (JSONArray) joResultado.get("jsonResultado");
	        Iterator<JSONObject> joIterator = jaResultado.iterator();
	        while (joIterator.hasNext()) {
	            joFila = joIterator.next();
	            joMPF  = new JSONObject();

	            // The sums come back as text and are parsed as doubles, e.g. "15000" becomes
	            // 15000.0.
	            joMPF.put("idMedioPago", Integer.parseInt((String) joFila.get("id_medio_pago")));
	            joMPF.put("idEntidadBancaria", Integer.parseInt((String) joFila.get("id_entidad_bancaria")));
	            joMPF.put("valorPago", Double.parseDouble((String) joFila.get("valor_pago")));
	            joMPF.put("valorComision", Double.parseDouble((String) joFila.get("valor_comision")));
	            jaMPF.add(joMPF);

	        }

	        joResultado = new JSONObject();
	        joResultado.put("resultado", true);
	        joResultado.put("jaResultado", jaMPF);
	        
	    } else {
	        System.out.println("sin registros");
	        joResultado.put("resultado", false);
	        joResultado.put("mensaje", "Sin registros");
	        
	    }	
	    return joResultado;

   	}

   	/**
   	 * Same grouping as acumularValoresMedioPagoFactura, but the sums come from
   	 * iva_medio_pago_factura and all conditions come from the caller. The array is placed in the
   	 * request unchanged and nothing is added to it. Its entries need the campo/valor/tipo/operador
   	 * shape and can name columns through the mpf, fac and impf aliases.
   	 */
   	public JSONObject acumularValoresIvaMedioPagoFactura (JSONArray jaCondiciones){

   		JSONObject joParametros = new JSONObject(); 
   		JSONObject joCondicion = new JSONObject();
   		JSONObject joMPF = new JSONObject();
   		JSONObject joResultado = new JSONObject();

   		JSONObject joSalidaConsulta = new JSONObject();
   		JSONObject joCampo = new JSONObject();

   		JSONObject joFuente = new JSONObject();
   		JSONArray jaCampos = new JSONArray();

   		JSONArray jaMPF = new JSONArray();

		joCampo.put("campo", "mpf.id_medio_pago as id_medio_pago");
		joCampo.put("tipo", "int");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);
    	joCampo = new JSONObject();

    	joCampo.put("campo", "id_entidad_bancaria");
		joCampo.put("tipo", "int");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);
    	joCampo = new JSONObject();
    	
    	// Both sums read impf columns, not mpf ones, so valor_pago here is the amount recorded in
    	// the IVA table.
    	joCampo.put("campo", "sum(impf.valor_pago) as valor_pago");
		joCampo.put("tipo", "double");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);
		joCampo = new JSONObject();
				
		joCampo.put("campo", "sum(impf.valor_iva) as valor_iva");
		joCampo.put("tipo", "double");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);

   		//parametros
   		joParametros.put("tabla", "medio_pago_factura mpf inner join factura fac on " +
   				"mpf.id_caja = fac.id_caja and mpf.numero = fac.numero " +
   				"inner join iva_medio_pago_factura impf on " +
   				"mpf.id_caja = impf.id_caja and mpf.numero = impf.numero " +
   				"and mpf.id_medio_pago = impf.id_medio_pago and mpf.item = impf.item");

   		// impf is joined on all four key columns of the payment line, so each sum adds up every
   		// impf row that matches a line in the group.
   		joParametros.put("campos",jaCampos);
   		joParametros.put("condiciones",jaCondiciones);
   		joParametros.put("groupBy", "mpf.id_medio_pago, id_entidad_bancaria");
   		joParametros.put("orderBy","mpf.id_medio_pago, id_entidad_bancaria");
   		joParametros.put("orden","");
   		joParametros.put("limiteInicio", 0L);
	    joParametros.put("cantidadRegistros", 0L);
			    
	    joMPF.put("accion", "listarTabla");
	    joMPF.put("jsonParametros",joParametros);
	    System.out.println("lpq - joMPF: " + joMPF.toString());

	    PosWSServiceLocator slWSPos = null;
	    PosWS posWS = null;
	    try{
	        slWSPos = new PosWSServiceLocator();
	        posWS = slWSPos.getPosWSPort();
	        joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joMPF.toString()));

	        System.out.println("lpq - jsonResultado: " + joResultado.toString());
	                
	    } catch (Exception e) {
	        System.out.println("Error en conexion a WebService articulo");
	        e.printStackTrace();
	        joResultado.put("resultado", false);
	        joResultado.put("mensaje", "Error en la consulta");
	        return joResultado;
	    }
	    
	    if ( joResultado.get("resultado").toString().equals("true") ) {
	    	JSONArray jaResultado = new JSONArray();

	        JSONObject joFila = new JSONObject();

	        jaResultado = (JSONArray) joResultado.get("jsonResultado");
	        Iterator<JSONObject> joIterator = jaResultado.iterator();
	        while (joIterator.hasNext()) {
	            joFila = joIterator.next();
	            joMPF  = new JSONObject();

	            // Only four keys are produced per row, matching the four requested columns.
	            joMPF.put("idMedioPago", Integer.parseInt((String) joFila.get("id_medio_pago")));
	            joMPF.put("idEntidadBancaria", Integer.parseInt((String) joFila.get("id_entidad_bancaria")));
	            joMPF.put("valorPago", Double.parseDouble((String) joFila.get("valor_pago")));
	            joMPF.put("valorIva", Double.parseDouble((String) joFila.get("valor_iva")));
	            jaMPF.add(joMPF);

	        }

	        joResultado = new JSONObject();
	        joResultado.put("resultado", true);
	        joResultado.put("jaResultado", jaMPF);
	        
	    } else {
	        System.out.println("sin registros");
	        joResultado.put("resultado", false);
	        joResultado.put("mensaje", "Sin registros");
	        
	    }	
	    return joResultado;

   	}

    /**
     * Reports the next free item number for invoice idCaja/numero as itemSiguiente. It is added to
     * the parsed service reply, which keeps the reply's other keys.
     */
    public JSONObject calcularItemSiguienteMedioPagoFactura(){    
        JSONObject joParametros = new JSONObject();        
        JSONObject joCondicion = new JSONObject();
        JSONObject joMPF = new JSONObject();
        JSONObject joResultado = new JSONObject();

        JSONObject joSalidaConsulta = new JSONObject();

        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();

        int itemSiguiente = 0;

        jaCampos.add("max(item) as ultimo_item");
        
        joCondicion.put("campo","id_caja");
        joCondicion.put("valor", Integer.toString(getIdCaja()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador","=");
        jaCondiciones.add(joCondicion);

        joCondicion = new JSONObject();
        joCondicion.put("campo","numero");
        joCondicion.put("valor", Integer.toString(getNumero()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador","=");
        jaCondiciones.add(joCondicion);

        
        //parametros
        joParametros.put("tabla", "medio_pago_factura");
        joParametros.put("campos",jaCampos);
        joParametros.put("condiciones",jaCondiciones);
                    
        joMPF.put("accion", "consultar");
        joMPF.put("jsonParametros",joParametros);

        PosWSServiceLocator slWSPos = null;
        PosWS posWS = null;
            
        try{
            slWSPos = new PosWSServiceLocator();
            posWS = slWSPos.getPosWSPort();
            joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joMPF.toString()));

        } catch (Exception e) {
            System.out.println("Error en conexion a WebService parametro");
            e.printStackTrace();
            // On connection failure the result carries resultado false and no itemSiguiente key.
            joResultado.put("resultado", false);
            joResultado.put("mensaje", "Error en conexión al servidor");
            return joResultado;
        }

        if ( joResultado.get("resultado").toString().equals("true") ){
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
            joResultado.put("resultado", true);

            try {
                // With a stored maximum of 3, "3" parses to 3 and itemSiguiente is 4. A missing or
                // non-numeric value makes parseInt throw NumberFormatException.
                itemSiguiente = (Integer.parseInt((String) joSalidaConsulta.get("ultimo_item"))+1);

            } catch (NumberFormatException e) {
                // sin items previos (max nulo)
                itemSiguiente = 1;
            }

        } else {
            // A reply whose resultado is not "true" is treated as an invoice with no lines:
            // resultado is forced to true and itemSiguiente is 1.
            joResultado.put("resultado", true);
            itemSiguiente = 1;
        }

        joResultado.put("itemSiguiente",itemSiguiente);

        return joResultado;       
    }

   	/**
   	 * Inserts this object as one row, sending all thirteen columns from the current fields. The
   	 * grabar action asks the service to return the new id. On success the parsed reply is returned
   	 * unchanged, so callers must check its resultado themselves.
   	 */
   	public JSONObject adicionarMedioPagoFactura (){

	 	JSONObject joMedioPagoFactura = new JSONObject(); 
	   	JSONObject joConsulta = new JSONObject();

	   	JSONObject joCampo = new JSONObject();
	   	JSONObject joMPF = new JSONObject();
	   	JSONObject joParametros = new JSONObject();
	   	JSONObject joResultado = new JSONObject();

    	JSONArray jaConsulta = new JSONArray();
    	JSONArray jaCamposAccion = new JSONArray();
    	JSONArray jaAcciones = new JSONArray();

	   	// Insert entries carry campo, valor and tipo only; unlike query conditions they have no
	   	// operador.
	   	joCampo.put("campo","id_caja");
	   	joCampo.put("valor", Integer.toString(getIdCaja()));
	   	joCampo.put("tipo", "int");
	   	jaCamposAccion.add(joCampo);

	   	joCampo = new JSONObject();
	   	joCampo.put("campo","numero");
	   	joCampo.put("valor", Integer.toString(getNumero()));
	   	joCampo.put("tipo", "int");
	   	jaCamposAccion.add(joCampo);

	   	joCampo = new JSONObject();
	   	joCampo.put("campo","id_medio_pago");
	   	joCampo.put("valor", Integer.toString(getIdMedioPago()));
	   	joCampo.put("tipo", "int");
	   	jaCamposAccion.add(joCampo);

	   	joCampo = new JSONObject();
	   	joCampo.put("campo","item");
	   	joCampo.put("valor", Integer.toString(getItem()));
	   	joCampo.put("tipo", "int");
	   	jaCamposAccion.add(joCampo);

	   	joCampo = new JSONObject();
	   	joCampo.put("campo","id_entidad_bancaria");
	   	joCampo.put("valor", Integer.toString(getIdEntidadBancaria()));
		joCampo.put("tipo", "int");
	   	jaCamposAccion.add(joCampo);

	   	joCampo = new JSONObject();
	   	joCampo.put("campo","tarjeta");
	   	joCampo.put("valor", Integer.toString(getTarjeta()));
	   	joCampo.put("tipo", "int");
	   	jaCamposAccion.add(joCampo);

	   	joCampo = new JSONObject();
	   	joCampo.put("campo","autorizacion");
	   	joCampo.put("valor", Integer.toString(getAutorizacion()));
	   	joCampo.put("tipo", "int");
	   	jaCamposAccion.add(joCampo);

	   	joCampo = new JSONObject();
	   	joCampo.put("campo","numero_recibo");
	   	joCampo.put("valor", Integer.toString(getNumeroRecibo()));
	   	joCampo.put("tipo", "int");
	   	jaCamposAccion.add(joCampo);

	   	joCampo = new JSONObject();
	   	joCampo.put("campo","valor_pago");
	   	// Double.toString writes 1500.5 as "1500.5" and 0.0 as "0.0", but switches to scientific
	   	// notation from 10^7 upward, e.g. 12345678.0 becomes "1.2345678E7".
	   	joCampo.put("valor", Double.toString(getValorPago()));
	   	joCampo.put("tipo", "double");
	   	jaCamposAccion.add(joCampo);

	   	joCampo = new JSONObject();
	   	joCampo.put("campo","porcentaje_comision");
	   	joCampo.put("valor", Double.toString(getPorcentajeComision()));
	   	joCampo.put("tipo", "double");
	   	jaCamposAccion.add(joCampo);

	   	joCampo = new JSONObject();
	   	joCampo.put("campo","valor_comision");
	   	joCampo.put("valor", Double.toString(getValorComision()));
	   	joCampo.put("tipo", "double");
	   	jaCamposAccion.add(joCampo);

	   	joCampo = new JSONObject();
	   	joCampo.put("campo","valor_iva");
	   	joCampo.put("valor", Double.toString(getValorIva()));
	   	joCampo.put("tipo", "double");
	   	jaCamposAccion.add(joCampo);

	   	joCampo = new JSONObject();
	   	joCampo.put("campo","efectivo_recibido");
	   	joCampo.put("valor", Double.toString(getEfectivoRecibido()));
	   	joCampo.put("tipo", "double");
	   	jaCamposAccion.add(joCampo);

		joMPF.put("tabla","medio_pago_factura");
		joMPF.put("camposAccion",jaCamposAccion);
		// Requests that the service return the id of the inserted row in its reply.
		joMPF.put("retornaId",true);

		// jsonConsulta holds a single empty object, and jsonPrincipal holds the one insert action
		// built above.
		jaConsulta.add(joConsulta);
		jaAcciones.add(joMPF);

		joParametros.put("jsonConsulta",jaConsulta);
		joParametros.put("jsonPrincipal",jaAcciones);

		joMedioPagoFactura.put("accion", "grabar");
		joMedioPagoFactura.put("jsonParametros",joParametros);
		 
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
	       
		try{
			slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joMedioPagoFactura.toString()));
			System.out.println("lpq - joResultado medio_pago" + joResultado.toString());
			return joResultado;
		} catch (Exception e) {
			System.out.println("Error en la conexion a WebService");
			e.printStackTrace();
			// Whatever failed, the caller only sees resultado false and the mensaje "Error
			// insertando"; the details go to standard output.
			joResultado.put("resultado", false);
			joResultado.put("mensaje", "Error insertando");
			return joResultado; 
		}
	}

   	/**
   	 * Key field that consultar and the insert read through this getter.
   	 */
   	public int getIdMedioPago (){
	   	return (this.idMedioPago);
   	}
    	
   	public int getIdEntidadBancaria (){
	   	return (this.idEntidadBancaria);
   	}

    /**
     * Every query and the insert read the invoice key through this getter and getNumero.
     */
    public int getIdCaja (){
	   	return (this.idCaja);
   	}

   	public int getNumero (){
	   	return (this.numero);
   	}

   	public int getTarjeta (){
	   	return (this.tarjeta);
   	} 

   	public int getAutorizacion (){
	   	return (this.autorizacion);
   	} 

   	public int getNumeroRecibo (){
	   	return (this.numeroRecibo);
   	}

   	public double getValorPago (){
	   	return (this.valorPago);
   	} 

   	public double getPorcentajeComision (){
	   	return (this.porcentajeComision);
   	}

   	public double getValorComision (){
	   	return (this.valorComision);
   	}

   	public double getValorIva (){
	   	return (this.valorIva);
   	} 

   	public void setIdMedioPago (int idMedioPago){
	   	this.idMedioPago = idMedioPago;
   	}

   	public void setIdEntidadBancaria (int idEntidadBancaria){
	   	this.idEntidadBancaria = idEntidadBancaria;
   	}

   	public void setIdCaja (int idCaja){
	   	this.idCaja = idCaja;
   	}

   	public void setNumero (int numero){
	   	this.numero = numero;
   	}

   	public void setTarjeta (int pTarjeta){
	   	this.tarjeta = pTarjeta;
   	} 

   	public void setAutorizacion (int pAutorizacion){
	   	this.autorizacion = pAutorizacion;
   	} 

   	public void setNumeroRecibo (int pNumeroRecibo){
	   	this.numeroRecibo = pNumeroRecibo;
   	}

   	public void setValorPago (double pValorPago){
	   	this.valorPago = pValorPago;
   	} 

   	public void setPorcentajeComision (double pPorcentajeComision){
	   	this.porcentajeComision = pPorcentajeComision;
   	}

   	public void setValorComision (double pValorComision){
	   	this.valorComision = pValorComision;
   	}

   	public void setValorIva (double pValorIva){
	   	this.valorIva = pValorIva;
   	} 

   	public double getEfectivoRecibido() {
   		return efectivoRecibido;
   	}

   	public void setEfectivoRecibido(double efectivoRecibido) {
   		this.efectivoRecibido = efectivoRecibido;
   	}

   	public int getItem() {
   		return item;
   	}

   	/**
   	 * No range check is made; the insert sends whatever value was set, including the constructor's
   	 * 0.
   	 */
   	public void setItem(int item) {
   		this.item = item;
   	}

   	/**
   	 * Returns null until setFecha is called.
   	 */
   	public String getFecha() {
   		return fecha;
   	}

   	/**
   	 * The string is stored unchanged and later used as the date condition value in
   	 * acumularValoresMedioPagoFactura.
   	 */
   	public void setFecha(String fecha) {
   		this.fecha = fecha;
   	}

   	public String getCajas() {
   		return cajas;
   	}

   	public void setCajas(String cajas) {
   		this.cajas = cajas;
   	}

   	public int getIdAlmacen() {
   		return idAlmacen;
   	}

   	public void setIdAlmacen(int idAlmacen) {
   		this.idAlmacen = idAlmacen;
   	}

}
