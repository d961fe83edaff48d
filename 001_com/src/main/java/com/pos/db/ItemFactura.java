/*
 * Holds one invoice line's fields and turns them into JSON requests for a remote service reached
 * through PosWSServiceLocator and PosWS, sending each with WSPos("general", text) and parsing the
 * reply with json-simple. Every request carries an "accion" (grabar, consultar, listarTabla,
 * actualizar, or ejecutarPaquete wrapping eliminar and actualizar steps) and a "jsonParametros"
 * object with table, fields and conditions. The caller sets the key fields first (idCaja and
 * numero, plus item, idArticulo, fecha or the consignment pair as a method needs); each method
 * reads them at call time and shares no other state. Most methods return a JSONObject with a
 * "resultado" flag plus data or a "mensaje". armarJsonGrabarItemFactura only builds its request
 * and leaves sending to the caller.
 */
package com.pos.db;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Instances are mutable holders with no synchronisation; each request method opens its own service
 * port, so two calls never share a connection, but they do read whatever field values are set at
 * that moment.
 */
public class ItemFactura {
	
	/**
	 * Together with numero this forms the invoice key used in every WHERE clause here; in
	 * listarBasesIvaItemFactura and listarAcumuladoItemFacturaSapiens it is sent with the " in "
	 * operator instead of "=".
	 */
	private int idCaja;
	private int numero;
	/**
	 * Position of the line within its invoice, counted from 1 by calcularItemSiguienteItemFactura
	 * and kept gap-free by the renumbering in eliminarItemFactura.
	 */
	private int item;
	private int idVendedor;
	private int idArticulo;
	/**
	 * Compared with codigo_articulo.codigo in the joins of the two Tipo listings, so it must hold
	 * a code that exists in that table for a row to appear there.
	 */
	private String codigoArticulo;
	private double cantidadUnidadMedida;
	private double valorUnidad;
	private int idPresentacion;
	private double cantidadPresentacion;
	private double valorPresentacion;
	private double valorItem;
	/**
	 * Joined to base_iva.id in listarBasesIvaItemFactura, which groups line totals by that rate
	 * row.
	 */
	private int idBaseIva;
	private double valorIva;
	private double porcentajeDescuento;
	private double valorDescuento;
	/**
	 * Sent by armarJsonGrabarItemFactura, but neither per-item listing selects it back, so a
	 * listed row never carries this value.
	 */
	private double cantidadPresDevolucion;
	private int itemPromocion;
	/**
	 * Written only by the two actualizar methods; armarJsonGrabarItemFactura does not send it.
	 * listarAcumuladoItemFacturaSapiens counts only lines whose stored value is "sapiens".
	 */
	private String estadoExportacion;
	//atributos adicionales para consultar atributos de items de factura consignados
	private String itemConsignacion;
	/**
	 * Paired with itemConsignacion as the filters id_atributo and aa.valor in the two Tipo
	 * listings; both must be set for those queries to match the intended attribute.
	 */
	private int idAtributoConsignacion;
	//atributo adicional para consultar bases de iva de items con la misma fecha
	private String fecha;
	private int idAlmacen;
	
	private String cajas;
	
	/**
	 * Starts every number at zero and every string at "" so that a fresh object produces "0" and
	 * "" in the request JSON instead of null values.
	 */
	public ItemFactura() {
		idCaja = 0;
		numero = 0;
		item = 0;
		idVendedor = 0;
		idArticulo = 0;
		codigoArticulo = "";
		cantidadUnidadMedida = 0;
		valorUnidad = 0;
		idPresentacion = 0;
		cantidadPresentacion = 0;
		valorPresentacion = 0;
		valorItem = 0;
		idBaseIva = 0;
		valorIva = 0;
		porcentajeDescuento = 0;
		valorDescuento = 0;
		cantidadPresDevolucion = 0;
		itemPromocion = 0;
		estadoExportacion = "";
		itemConsignacion = "";
		idAtributoConsignacion = 0;
		fecha = "";
		idAlmacen = 0;
		
		cajas = "";
	}
	
	/**
	 * Builds, without sending, a "grabar" request inserting this line into item_factura. Each
	 * field becomes a {campo, valor, tipo} triple whose valor is always text, converted with
	 * Integer.toString or Double.toString; the caller passes the result to the service.
	 */
	public JSONObject armarJsonGrabarItemFactura() {
		JSONObject joItemFactura = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joItmFct = new JSONObject();
		JSONObject joParametros = new JSONObject();
		
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();
		
		// The first three fields, id_caja, numero and item, make up the line's key; item should
		// come from calcularItemSiguienteItemFactura so it does not repeat an existing line
		// number.
		joCampo.put("campo", "id_caja");
		joCampo.put("valor", Integer.toString(this.getIdCaja()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		// A fresh object is needed before every field because the array stores references; reusing
		// joCampo would make all earlier entries show the last field's values.
		joCampo = new JSONObject();
		joCampo.put("campo", "numero");
		joCampo.put("valor", Integer.toString(this.getNumero()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "item");
		joCampo.put("valor", Integer.toString(this.getItem()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "id_vendedor");
		joCampo.put("valor", Integer.toString(this.getIdVendedor()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "id_articulo");
		joCampo.put("valor", Integer.toString(this.getIdArticulo()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "codigo_articulo");
		joCampo.put("valor", this.getCodigoArticulo());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "cantidad_unidad_medida");
		// Double.toString gives "2.5" for 2.5 but "1.2E7" for 12000000.0, so large quantities and
		// amounts reach the service in exponent form.
		joCampo.put("valor", Double.toString(this.getCantidadUnidadMedida()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_unidad");
		joCampo.put("valor", Double.toString(this.getValorUnidad()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "id_presentacion");
		joCampo.put("valor", Integer.toString(this.getIdPresentacion()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "cantidad_presentacion");
		joCampo.put("valor", Double.toString(this.getCantidadPresentacion()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_presentacion");
		joCampo.put("valor", Double.toString(this.getValorPresentacion()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_item");
		joCampo.put("valor", Double.toString(this.getValorItem()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "id_base_iva");
		joCampo.put("valor", Integer.toString(this.getIdBaseIva()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_iva");
		joCampo.put("valor", Double.toString(this.getValorIva()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "porcentaje_descuento");
		joCampo.put("valor", Double.toString(this.getPorcentajeDescuento()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_descuento");
		joCampo.put("valor", Double.toString(this.getValorDescuento()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
	    joCampo.put("campo", "cantidad_pres_devolucion");
	    joCampo.put("valor", Double.toString(this.getCantidadPresDevolucion()));
	    joCampo.put("tipo", "double");
	    jaCamposAccion.add(joCampo);
	    // The object created here receives item_promocion, the 18th and last field; nothing after
	    // it resets joCampo.
	    joCampo = new JSONObject();
	    
		joCampo.put("campo", "item_promocion");
		joCampo.put("valor", Integer.toString(this.getItemPromocion()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		// retornaId false tells the service this insert is sent without asking for an id back; the
		// line is identified by its key fields instead.
		joItmFct.put("tabla", "item_factura");
		joItmFct.put("camposAccion", jaCamposAccion);
		joItmFct.put("retornaId", false);
		
		// jsonConsulta is sent as an array holding one empty object, alongside jsonPrincipal as an
		// array with the single insert action.
		jaConsulta.add(joConsulta);
		jaAcciones.add(joItmFct);
		
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);
		// Outer envelope: accion names the operation and jsonParametros carries everything built
		// above.
		joItemFactura.put("accion", "grabar");
		joItemFactura.put("jsonParametros", joParametros);
		
		return joItemFactura;
	}
	
	/**
	 * Asks the service for the sums of valor_item, valor_iva and valor_descuento over all lines of
	 * invoice (idCaja, numero) and returns them as strings under totalItem, totalIva and
	 * totalDescuento.
	 */
	public JSONObject calcularTotalItemFactura() {
		
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joItemFactura = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null; 
		
		// Aggregates are sent as raw expressions with aliases; the reply's salidaConsulta object
		// is read back by those alias names.
		jaCampos.add("sum(valor_item) as total_item");
		jaCampos.add("sum(valor_iva) as total_iva");
		jaCampos.add("sum(valor_descuento) as total_descuento");
		
		// Only idCaja and numero filter the sum, so every line of the invoice counts, whatever its
		// item number.
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Integer.toString(this.getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "item_factura");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		joItemFactura.put("accion", "consultar");
		joItemFactura.put("jsonParametros", joParametros);
		
		try {
			//conexion al Webservice
			slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			
			// The reply text is parsed into a JSONObject; a reply that is not a JSON object makes
			// the cast fail, and that lands in the catch below like a connection error.
			joResultado = (JSONObject) (new JSONParser()).parse(posWS.WSPos("general", joItemFactura.toString()));
			
		} catch (Exception e) {
			//manejar error
			e.printStackTrace(); 
			// joResultado is still the empty object created at the top, since the assignment only
			// happens after a successful parse, so the returned error holds just these two keys.
			joResultado.put("resultado", false);
			joResultado.put("mensaje", "Error en conexión al servidor");
			return joResultado;
		}
		
		// Comparing the text form accepts both a JSON boolean true and the string "true" from the
		// service.
		if(joResultado.get("resultado").toString().equals("true")) {
			//existen registros
			
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			
			// A new object is built so that only the flag and the three totals go back to the
			// caller, not the rest of the service reply.
			joResultado = new JSONObject();
			joResultado.put("resultado", true);
			
			// An invoice with no lines gives null sums, which parsearSuma turns into 0; for
			// example sums "1500.5", null and "0" yield 1500.5, 0.0 and 0.0.
			double totalItem = parsearSuma(joSalidaConsulta.get("total_item"));
			double totalIva = parsearSuma(joSalidaConsulta.get("total_iva"));
			double totalDescuento = parsearSuma(joSalidaConsulta.get("total_descuento"));
			
			// Totals go back as Double.toString text, so 1500.5 becomes "1500.5" and the caller
			// must parse it again.
			joResultado.put("totalItem", Double.toString(totalItem));
			joResultado.put("totalIva", Double.toString(totalIva));
			joResultado.put("totalDescuento", Double.toString(totalDescuento));
			
			return joResultado;
		}
		
		// Any reply whose resultado is not true ends here, reported the same way as an empty
		// result.
		joResultado = new JSONObject();
		joResultado.put("resultado", false);
		joResultado.put("mensaje", "Sin registros");
		
		return joResultado;
		
	}
	
	/**
	 * Converts one aggregate value to double. Null or blank gives 0; text such as "320.75" gives
	 * 320.75; any other non-numeric text throws NumberFormatException, which
	 * calcularTotalItemFactura does not catch.
	 */
	private double parsearSuma(Object valor) {
		//una suma sin registros se toma como cero
		if (valor == null || valor.toString().trim().isEmpty()) {
			return 0;
		}
		return Double.parseDouble(valor.toString());
	}
	
	/**
	 * Finds the next free line number of invoice (idCaja, numero) by asking for max(item) and
	 * adding one. The result always has resultado true except on a connection error, and carries
	 * itemSiguiente as an int.
	 */
	public JSONObject calcularItemSiguienteItemFactura() {
		
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joItemFactura = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		int itemSiguiente = 0;
		
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null; 
		
		// Only max(item) is requested; the service answers it under the alias ultimo_item in
		// salidaConsulta.
		jaCampos.add("max(item) as ultimo_item");
		
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Integer.toString(this.getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "item_factura");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		joItemFactura.put("accion", "consultar");
		joItemFactura.put("jsonParametros", joParametros);
		
		try {
			//conexion al Webservice
			slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			
			joResultado = (JSONObject) (new JSONParser()).parse(posWS.WSPos("general", joItemFactura.toString()));
			
		} catch (Exception e) {
			//manejar error
			e.printStackTrace(); 
			// On a connection error the result has resultado false and no itemSiguiente key, so
			// callers must check the flag before reading the number.
			joResultado.put("resultado", false);
			joResultado.put("mensaje", "Error en conexión al servidor");
			return joResultado;
		}
		
		if(joResultado.get("resultado").toString().equals("true")) {
			//existen registros
			
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			
			// The service reply object is kept and updated in place, so salidaConsulta and any
			// other keys it had travel back to the caller next to itemSiguiente.
			joResultado.put("resultado", true);
			
			try {
				// si hay registros
				itemSiguiente = Integer.parseInt((String) joSalidaConsulta.get("ultimo_item"));
				itemSiguiente++;
				
			} catch (java.lang.NumberFormatException nfe) {
				//significa que es el primer ítem
				itemSiguiente = 1;
			}
		} else {
			// A reply whose resultado is not true is also treated as an empty invoice, so
			// numbering starts at 1 with resultado true.
			joResultado.put("resultado", true);
			itemSiguiente = 1;
		}
		joResultado.put("itemSiguiente", itemSiguiente);

		return joResultado;
		
	}
	
	/**
	 * Lists, for the cajas in idCaja and the day in fecha, the liquidated invoices' line totals
	 * grouped by base_iva rate. Returns an array of {iva, idBaseIva, valorItem, valorIva}, an
	 * empty array when the service reports no rows, or null on a connection error.
	 */
	public JSONArray listarBasesIvaItemFactura() {
		//dato de entrada: fecha
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joIF = new JSONObject();
		JSONObject joResultado = new JSONObject();
		
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		JSONArray jaIF = new JSONArray();
		
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
		
		// The rate column bi.base is aliased iva, and that alias is what groupBy, orderBy and the
		// row reading below refer to.
		joCampo.put("campo", "bi.base as iva");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos = new JSONArray();
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_base_iva");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "sum(valor_item) as valor_item");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		// valor_iva is qualified with if. because the joined tables are named in this query;
		// valor_item is left unqualified.
		joCampo.put("campo", "sum(if.valor_iva) as valor_iva");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		// The " in " operator is sent with surrounding spaces and the caja number as its value,
		// unlike the "=" used elsewhere.
		joCondicion.put("campo", "fac.id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", " in ");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "fac.fecha");
		joCondicion.put("valor", this.getFecha());
		joCondicion.put("tipo", "date");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		// Only invoices in state "liquidada" contribute, so open invoices of the same day add
		// nothing to the totals.
		joCondicion = new JSONObject();
		joCondicion.put("campo", "fac.estado");
		joCondicion.put("valor", "liquidada");
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		// Joins each invoice to its lines on both key columns and each line to its rate row, so a
		// line whose id_base_iva has no base_iva row drops out.
		joParametros.put("tabla", "factura fac inner join item_factura if on fac.id_caja = if.id_caja and fac.numero = if.numero inner join base_iva bi on if.id_base_iva = bi.id");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		// Grouping by rate and rate id gives one row per rate row; the same ordering makes the
		// output sorted by rate first.
		joParametros.put("groupBy", "iva, id_base_iva");
		joParametros.put("orderBy", "iva, id_base_iva");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", 0L);
		joParametros.put("cantidadRegistros", 0L);

		joIF.put("accion", "listarTabla");
		joIF.put("jsonParametros", joParametros);
		
		try {
			//conexion al Webservice
			slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			
			joResultado = (JSONObject) (new JSONParser()).parse(posWS.WSPos("general", joIF.toString()));
			
			System.out.println("xdv - resultado bases iva: " + joResultado.toString());
		
		} catch (Exception e) {
			//manejar error
			System.out.println("Error en la conexion a WebService ItemFactura group iva");
			e.printStackTrace();
			// Callers have to handle both outcomes: null here for a connection failure, and an
			// empty array below when there are no rows.
			return null;
		}
	
		if(joResultado.get("resultado").toString().equals("true")) {
			//existen registros
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray) joResultado.get("jsonResultado");
			
			// Each row's values arrive as strings and are parsed one by one; a null or non-numeric
			// value throws out of this method, since this loop has no catch.
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			
			while(joIterator.hasNext()) {
				JSONObject joFila = joIterator.next();
				
				joIF = new JSONObject();
				// Example: a row {iva "19", id_base_iva "2", valor_item "10000", valor_iva "1900"}
				// becomes {iva 19.0, idBaseIva 2, valorItem 10000.0, valorIva 1900.0}.
				joIF.put("iva", Double.parseDouble((String) joFila.get("iva")));
				joIF.put("idBaseIva", Integer.parseInt((String) joFila.get("id_base_iva")));
				joIF.put("valorItem", Double.parseDouble((String) joFila.get("valor_item")));
				joIF.put("valorIva", Double.parseDouble((String) joFila.get("valor_iva")));
				
				jaIF.add(joIF);
			}
			return jaIF;
		} else {
			//no existen registros
			return jaIF;
		}
	}
	
	/**
	 * Deletes line (idCaja, numero, item) and shifts every later line down by one in a single
	 * ejecutarPaquete request. It first lists the higher item numbers, then sends the delete
	 * followed by one actualizar per listed line, and returns the service reply, an error object,
	 * or null if the listing call fails.
	 */
	public JSONObject eliminarItemFactura() {
		
		JSONObject joIF = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		
		JSONObject joCondicion = new JSONObject();
		
		JSONObject joIFUpdate = new JSONObject();
		
		JSONObject joIFList = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		JSONObject joResultado = new JSONObject();
		
		JSONObject joAccion = new JSONObject();
		
		JSONObject joConsulta = new JSONObject();
		
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaCampos = new JSONArray();
		
		JSONArray jaPaquete = new JSONArray();
		JSONArray jaConsulta = new JSONArray();
		
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
		
		//consulta items superiores al eliminado
		joCampo.put("campo", "item");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos = new JSONArray();
		jaCampos.add(joCampo);

		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Integer.toString(this.getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "item");
		joCondicion.put("valor", Integer.toString(this.getItem()));
		joCondicion.put("tipo", "int");
		// The ">" condition picks just the lines after the one being removed; earlier lines keep
		// their numbers.
		joCondicion.put("operador", ">");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "item_factura");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		// Ascending order matters: each line moves onto the number the previous step has just
		// freed, so after deleting 2 of 5 lines, 3 becomes 2, then 4 becomes 3, then 5 becomes 4.
		joParametros.put("orderBy", "item");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", 0L);
		joParametros.put("cantidadRegistros", 0L);

		joIFList.put("accion", "listarTabla");
		joIFList.put("jsonParametros", joParametros);
		
		try {
			//conexion al Webservice
			slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			
			joResultado = (JSONObject) (new JSONParser()).parse(posWS.WSPos("general", joIFList.toString()));
			
		} catch (Exception e) {
			//manejar error
			e.printStackTrace(); 
			// Returning here means nothing has been sent for deletion yet; callers must check for
			// null before reading the result.
			return null;
		}
		//fin consulta items superiores
		
		//paquete de transaccion
		//primero eliminar el ítem
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
		joParametros = new JSONObject();
		joIF = new JSONObject();
		
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Integer.toString(this.getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "item");
		joCondicion.put("valor", Integer.toString(this.getItem()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "item_factura");
		joParametros.put("condiciones", jaCondiciones);
		
		joIF.put("accion", "eliminar");
		joIF.put("jsonParametros", joParametros);
		
		jaPaquete.add(joIF);

		//actualizar superiores si existieran
		if(joResultado.get("resultado").toString().equals("true")) {
			//existen registros 
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray) joResultado.get("jsonResultado");
			
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			
			while(joIterator.hasNext()) {
				JSONObject joFila = joIterator.next();
				
				// Worked case: deleting item 2 where rows 3 and 4 exist gives nextItem 3 then 4,
				// producing updates 3 to 2 and 4 to 3.
				int nextItem = Integer.parseInt((String) joFila.get("item"));
				
				joIF = new JSONObject();
				joIFUpdate = new JSONObject();
				joCampo = new JSONObject();
				jaCampos = new JSONArray();
				joCondicion = new JSONObject();
				jaCondiciones = new JSONArray();
				joParametros = new JSONObject();
				
				joCampo.put("campo", "item");
				// The new number is written as text, nextItem - 1, matching the string form of
				// every other valor.
				joCampo.put("valor", Integer.toString(nextItem - 1));
				joCampo.put("tipo", "int");
				jaCampos.add(joCampo);
				
				joCondicion.put("campo", "id_caja");
				joCondicion.put("valor", Integer.toString(this.getIdCaja()));
				joCondicion.put("tipo", "int");
				joCondicion.put("operador", "=");
				jaCondiciones.add(joCondicion);
				
				joCondicion = new JSONObject();
				joCondicion.put("campo", "numero");
				joCondicion.put("valor", Integer.toString(this.getNumero()));
				joCondicion.put("tipo", "int");
				joCondicion.put("operador", "=");
				jaCondiciones.add(joCondicion);
				
				joCondicion = new JSONObject();
				joCondicion.put("campo", "item");
				// The update matches the line by its old number, so each step touches exactly the
				// row it listed.
				joCondicion.put("valor", Integer.toString(nextItem));
				joCondicion.put("tipo", "int");
				joCondicion.put("operador", "=");
				jaCondiciones.add(joCondicion);
				
				joIFUpdate.put("tabla", "item_factura");
				joIFUpdate.put("camposAccion", jaCampos);
				joIFUpdate.put("condiciones", jaCondiciones);
				
				jaConsulta.add(joConsulta);
				
				joParametros.put("jsonConsulta", jaConsulta);
				joParametros.put("jsonPrincipal", joIFUpdate);
				
				joIF.put("accion", "actualizar");
				joIF.put("jsonParametros", joParametros);
				
				jaPaquete.add(joIF);
			}
		}
		
		// A new parameters object wraps the whole list so the service receives all steps together
		// under jsonPaquete.
		joParametros = new JSONObject();
		joParametros.put("jsonPaquete", jaPaquete);
		
		joAccion.put("accion", "ejecutarPaquete");
		joAccion.put("jsonParametros", joParametros);
		
		try {
			slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			
			joRespuesta = (JSONObject) (new JSONParser()).parse(posWS.WSPos("general", joAccion.toString()));
			
		} catch (Exception e) {
			//manejar error
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en eliminacion");
		}
		
		return joRespuesta;
		
	}
	
	/**
	 * Lists every line of invoice (idCaja, numero) ordered by item, converting each row from
	 * column names to camel-case keys with numeric types. Returns resultado true with
	 * jsonResultado, or resultado false with a mensaje.
	 */
	public JSONObject listarItemFactura() {
		
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joIF = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joResultadoLS = new JSONObject();
		
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		JSONArray jaIF = new JSONArray();
		
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
		
		// Fifteen columns are requested; each shares the same empty fuente object, which is never
		// changed after creation.
		joCampo.put("campo", "item");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_vendedor");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_articulo");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "codigo_articulo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "cantidad_unidad_medida");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_unidad");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_presentacion");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "cantidad_presentacion");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_presentacion");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_item");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_base_iva");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_iva");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "porcentaje_descuento");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_descuento");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "item_promocion");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Integer.toString(this.getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "item_factura");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		// Ordering by item returns the lines in their position order, which the renumbering in
		// eliminarItemFactura keeps without gaps.
		joParametros.put("orderBy", "item");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", 0L);
		joParametros.put("cantidadRegistros", 0L);

		joIF.put("accion", "listarTabla");
		joIF.put("jsonParametros", joParametros);
		
		try {
			//conexion al Webservice
			slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			
			joResultado = (JSONObject) (new JSONParser()).parse(posWS.WSPos("general", joIF.toString()));
			
			System.out.println("xdv - jsonResultado: " + joResultado.toString());
		
		} catch (Exception e) {
			//manejar error
			e.printStackTrace();
			// On a connection error the result is the empty object created above, now holding only
			// the flag and the message.
			joResultado.put("resultado", false);
			joResultado.put("mensaje", "Error en la consulta");
			return joResultado;
		}
	
		if(joResultado.get("resultado").toString().equals("true")) {
			//existen registros
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray) joResultado.get("jsonResultado");
			
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			
			while(joIterator.hasNext()) {
				JSONObject joFila = joIterator.next();
				
				joIF = new JSONObject();
				// Every numeric column is parsed from its string form; a null in any of them
				// throws out of the method, and the rows already built are not returned.
				joIF.put("item", Integer.parseInt((String) joFila.get("item")));
				joIF.put("idVendedor", Integer.parseInt((String) joFila.get("id_vendedor")));
				joIF.put("idArticulo", Integer.parseInt((String) joFila.get("id_articulo")));
				joIF.put("codigoArticulo", ((String) joFila.get("codigo_articulo")));
				joIF.put("cantidadUnidadMedida", Double.parseDouble((String) joFila.get("cantidad_unidad_medida")));
				joIF.put("valorUnidad", Double.parseDouble((String) joFila.get("valor_unidad")));
				joIF.put("idPresentacion", Integer.parseInt((String) joFila.get("id_presentacion")));
				joIF.put("cantidadPresentacion", Double.parseDouble((String) joFila.get("cantidad_presentacion")));
				joIF.put("valorPresentacion", Double.parseDouble((String) joFila.get("valor_presentacion")));
				joIF.put("valorItem", Double.parseDouble((String) joFila.get("valor_item")));
				joIF.put("idBaseIva", Integer.parseInt((String) joFila.get("id_base_iva")));
				joIF.put("valorIva", Double.parseDouble((String) joFila.get("valor_iva")));
				joIF.put("porcentajeDescuento", Double.parseDouble((String) joFila.get("porcentaje_descuento")));
				joIF.put("valorDescuento", Double.parseDouble((String) joFila.get("valor_descuento")));
				joIF.put("itemPromocion", Integer.parseInt((String) joFila.get("item_promocion")));
				
				jaIF.add(joIF);
			}
			
			// A fresh object is returned so the raw service rows do not travel back with the
			// converted ones.
			joResultado = new JSONObject();
			joResultado.put("resultado", true);
			joResultado.put("jsonResultado", jaIF);
			
			return joResultado;
		} else {
			//no existen registros
			joResultado.put("resultado", false);
			joResultado.put("mensaje", "Sin registros");
			return joResultado;
		}
		
	}
	
	/**
	 * For invoice (idCaja, numero), sums the unit and presentation quantities per article,
	 * restricted to lines whose article carries attribute idAtributoConsignacion with value
	 * itemConsignacion and whose code is active. Returns one {idArticulo, codigoArticulo,
	 * cantidadUnidadMedida, cantidadPresentacion} per article.
	 */
	public JSONObject listarAcumuladoItemFacturaTipo() { //listar generando acumulado..
		
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joIF = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joResultadoLS = new JSONObject();
		
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		JSONArray jaIF = new JSONArray();
		
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
		
		joCampo = new JSONObject();
		// The column is qualified with if. because codigo_articulo and atributo_articulo, both
		// joined here, also have an id_articulo column.
		joCampo.put("campo", "if.id_articulo as id_articulo");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		// The code shown comes from the articulo table rather than from the line, so it is the
		// same for every line of one article.
		joCampo.put("campo", "art.codigo as codigo_articulo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "sum(cantidad_unidad_medida) as cantidad_unidad_medida");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "sum(cantidad_presentacion) as cantidad_presentacion");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Integer.toString(this.getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_atributo");
		joCondicion.put("valor", Integer.toString(this.getIdAtributoConsignacion()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		// The attribute value must equal itemConsignacion exactly as text, with tipo "string".
		joCondicion.put("campo", "aa.valor");
		joCondicion.put("valor", this.getItemConsignacion());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		// Only lines whose code row is "activo" count, so a line sold under an inactive code is
		// left out of the sums.
		joCondicion.put("campo", "ca.estado");
		joCondicion.put("valor", "activo");
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		// Four-way join: line to code, code to attribute, line to article; a line missing any of
		// these rows does not appear.
		joParametros.put("tabla", "item_factura if inner join codigo_articulo ca on if.codigo_articulo = ca.codigo inner join atributo_articulo aa on ca.id_articulo = aa.id_articulo inner join articulo art on if.id_articulo = art.id ");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		// Grouping by both id and code is needed because art.codigo is also selected; each article
		// yields one row with summed quantities.
		joParametros.put("groupBy", "if.id_articulo, art.codigo"); //agrupamos por id_articulo
		joParametros.put("orderBy", "if.id_articulo");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", 0L);
		joParametros.put("cantidadRegistros", 0L);

		joIF.put("accion", "listarTabla");
		joIF.put("jsonParametros", joParametros);
		System.out.println("xdv - joIF listarItemFacturaTipo: " + joIF.toString());
		
		try {
			//conexion al Webservice
			slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			
			joResultado = (JSONObject) (new JSONParser()).parse(posWS.WSPos("general", joIF.toString()));
			
			System.out.println("xdv - jsonResultado listarItemFacturaTipo: " + joResultado.toString());
		
		} catch (Exception e) {
			//manejar error
			e.printStackTrace();
			joResultado.put("resultado", false);
			joResultado.put("mensaje", "Error en la consulta");
			return joResultado;
		}
	
		if(joResultado.get("resultado").toString().equals("true")) {
			//existen registros
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray) joResultado.get("jsonResultado");
			
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			
			while(joIterator.hasNext()) {
				JSONObject joFila = joIterator.next();
				
				joIF = new JSONObject();
				// Example: two lines of article 7 with 2 and 3 units give one row {idArticulo 7,
				// cantidadUnidadMedida 5.0}.
				joIF.put("idArticulo", Integer.parseInt((String) joFila.get("id_articulo")));
				joIF.put("codigoArticulo", ((String) joFila.get("codigo_articulo")));
				joIF.put("cantidadUnidadMedida", Double.parseDouble((String) joFila.get("cantidad_unidad_medida")));
				joIF.put("cantidadPresentacion", Double.parseDouble((String) joFila.get("cantidad_presentacion")));
				
				jaIF.add(joIF);
			}
			
			// The returned object holds only the flag and the converted rows, not the service's
			// original reply.
			joResultado = new JSONObject();
			joResultado.put("resultado", true);
			joResultado.put("jsonResultado", jaIF);
			System.out.println("xdv - jaIF: " + jaIF.toString());
			
			return joResultado;
		} else {
			//no existen registros
			joResultado.put("resultado", false);
			joResultado.put("mensaje", "Sin registros");
			return joResultado;
		}
		
	}
	
	/**
	 * Same filters as the accumulated listing, but returns each matching line on its own, ordered
	 * by item, with all fifteen columns converted as in listarItemFactura.
	 */
	public JSONObject listarItemFacturaTipo() {
		
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joIF = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joResultadoLS = new JSONObject();
		
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		JSONArray jaIF = new JSONArray();
		
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
		
		joCampo.put("campo", "item");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_vendedor");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		// Qualified for the same reason as in the accumulated listing, since the joined code and
		// attribute tables have id_articulo too.
		joCampo.put("campo", "if.id_articulo as id_articulo");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "codigo_articulo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "cantidad_unidad_medida");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_unidad");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_presentacion");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "cantidad_presentacion");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_presentacion");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_item");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_base_iva");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_iva");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "porcentaje_descuento");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_descuento");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "item_promocion");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Integer.toString(this.getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		
		joCondicion = new JSONObject();
		// The attribute id and attribute value conditions together select lines whose article has
		// that attribute set to itemConsignacion.
		joCondicion.put("campo", "id_atributo");
		joCondicion.put("valor", Integer.toString(this.getIdAtributoConsignacion()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "aa.valor");
		joCondicion.put("valor", this.getItemConsignacion());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "ca.estado");
		joCondicion.put("valor", "activo");
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		// No articulo join here, so codigo_articulo is the code stored on the line itself.
		joParametros.put("tabla", "item_factura if inner join codigo_articulo ca on if.codigo_articulo = ca.codigo inner join atributo_articulo aa on ca.id_articulo = aa.id_articulo ");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		// Empty groupBy keeps one row per line; with several matching attribute rows for one
		// article, the join can return a line more than once.
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "item");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", 0L);
		joParametros.put("cantidadRegistros", 0L);

		joIF.put("accion", "listarTabla");
		joIF.put("jsonParametros", joParametros);
		System.out.println("xdv - joIF listarItemFacturaTipo: " + joIF.toString());
		
		try {
			//conexion al Webservice
			slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			
			joResultado = (JSONObject) (new JSONParser()).parse(posWS.WSPos("general", joIF.toString()));
			
			System.out.println("xdv - jsonResultado listarItemFacturaTipo: " + joResultado.toString());
		
		} catch (Exception e) {
			//manejar error
			e.printStackTrace();
			joResultado.put("resultado", false);
			joResultado.put("mensaje", "Error en la consulta");
			return joResultado;
		}
	
		if(joResultado.get("resultado").toString().equals("true")) {
			//existen registros
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray) joResultado.get("jsonResultado");
			
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			
			while(joIterator.hasNext()) {
				JSONObject joFila = joIterator.next();
				
				joIF = new JSONObject();
				// Conversion mirrors listarItemFactura key for key, so callers can treat both
				// listings' rows alike.
				joIF.put("item", Integer.parseInt((String) joFila.get("item")));
				joIF.put("idVendedor", Integer.parseInt((String) joFila.get("id_vendedor")));
				joIF.put("idArticulo", Integer.parseInt((String) joFila.get("id_articulo")));
				joIF.put("codigoArticulo", ((String) joFila.get("codigo_articulo")));
				joIF.put("cantidadUnidadMedida", Double.parseDouble((String) joFila.get("cantidad_unidad_medida")));
				joIF.put("valorUnidad", Double.parseDouble((String) joFila.get("valor_unidad")));
				joIF.put("idPresentacion", Integer.parseInt((String) joFila.get("id_presentacion")));
				joIF.put("cantidadPresentacion", Double.parseDouble((String) joFila.get("cantidad_presentacion")));
				joIF.put("valorPresentacion", Double.parseDouble((String) joFila.get("valor_presentacion")));
				joIF.put("valorItem", Double.parseDouble((String) joFila.get("valor_item")));
				joIF.put("idBaseIva", Integer.parseInt((String) joFila.get("id_base_iva")));
				joIF.put("valorIva", Double.parseDouble((String) joFila.get("valor_iva")));
				joIF.put("porcentajeDescuento", Double.parseDouble((String) joFila.get("porcentaje_descuento")));
				joIF.put("valorDescuento", Double.parseDouble((String) joFila.get("valor_descuento")));
				joIF.put("itemPromocion", Integer.parseInt((String) joFila.get("item_promocion")));
				
				jaIF.add(joIF);
			}
			
			joResultado = new JSONObject();
			joResultado.put("resultado", true);
			joResultado.put("jsonResultado", jaIF);
			System.out.println("xdv - jaIF: " + jaIF.toString());
			
			return joResultado;
		} else {
			//no existen registros
			joResultado.put("resultado", false);
			joResultado.put("mensaje", "Sin registros");
			return joResultado;
		}
		
	}

	/**
	 * Totals valor_item for the cajas in idCaja on day fecha over liquidated invoices with no
	 * accounting voucher yet, counting only lines whose estado_exportacion is "sapiens". Returns
	 * resultado true with valorSapiens as a double.
	 */
	public JSONObject listarAcumuladoItemFacturaSapiens() {
		
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joIF = new JSONObject();
		JSONObject joResultado = new JSONObject();
		
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaIF = new JSONArray();
		
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
		
		joCampo = new JSONObject();
		joCampo.put("campo", "sum(valor_item) as valor_item");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "fac.id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		// Same " in " form as listarBasesIvaItemFactura, with the caja number sent as the value.
		joCondicion.put("operador", " in ");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "fac.fecha");
		joCondicion.put("valor", this.getFecha());
		joCondicion.put("tipo", "date");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "fac.estado");
		joCondicion.put("valor", "liquidada");
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "if.estado_exportacion");
		joCondicion.put("valor", "sapiens");
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		// Both voucher columns are tested with " is " and the text "null", tipo "null", which
		// selects invoices where neither voucher field is filled.
		joCondicion = new JSONObject();
		joCondicion.put("campo", "fac.id_tipo_comprobante_contable");
		joCondicion.put("valor", "null");
		joCondicion.put("tipo", "null");
		joCondicion.put("operador", " is ");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "fac.numero_comprobante_contable");
		joCondicion.put("valor", "null");
		joCondicion.put("tipo", "null");
		joCondicion.put("operador", " is ");
		jaCondiciones.add(joCondicion);
		
		// The join on both key columns ties each line to its own invoice, so the invoice-level
		// filters apply line by line.
		joParametros.put("tabla", "item_factura if inner join factura fac on if.id_caja = fac.id_caja and if.numero = fac.numero ");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		// With no grouping the sum comes back as a single row, so the loop below normally runs
		// once.
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", 0L);
		joParametros.put("cantidadRegistros", 0L);

		joIF.put("accion", "listarTabla");
		joIF.put("jsonParametros", joParametros);
		System.out.println("xdv - joIF: " + joIF.toString());
		
		try {
			//conexion al Webservice
			slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			
			joResultado = (JSONObject) (new JSONParser()).parse(posWS.WSPos("general", joIF.toString()));
			
			System.out.println("xdv - jsonResultado: " + joResultado.toString());
		
		} catch (Exception e) {
			//manejar error
			e.printStackTrace();
			joResultado.put("resultado", false);
			joResultado.put("mensaje", "Error en la consulta");
			return joResultado;
		}
	
		double dblValorSapiens = 0;
		
		if(joResultado.get("resultado").toString().equals("true")) {
			//existen registros
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray) joResultado.get("jsonResultado");
			
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			
			while(joIterator.hasNext()) {
				JSONObject joFila = joIterator.next();
				try {
					// An empty match gives a null sum; the (String) cast of null passes,
					// parseDouble(null) throws, and the catch sets 0. Example: sum "45000.0" gives
					// 45000.0.
					dblValorSapiens = Double.parseDouble((String) joFila.get("valor_item"));
				} catch(Exception e) {
					dblValorSapiens = 0;
				}
			}
			
			// valorSapiens is stored as a double here, unlike the string totals of
			// calcularTotalItemFactura.
			joResultado = new JSONObject();
			joResultado.put("resultado", true);
			joResultado.put("valorSapiens", dblValorSapiens);
			
			return joResultado;
		} else {
			//no existen registros
			joResultado.put("resultado", false);
			joResultado.put("mensaje", "Sin registros");
			return joResultado;
		}
		
	}
	
	/**
	 * Sets estado_exportacion to the current estadoExportacion on the single line (idCaja, numero,
	 * item) through an "actualizar" request, and returns the service reply as received.
	 */
	public JSONObject actualizarEstadoExportacionItemFactura() {
		JSONObject joItemFactura = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joIF = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joResultado = new JSONObject();
		
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaDatos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
		
		// The value is sent as-is, so the constructor's empty string is written if
		// setEstadoExportacion was not called first.
		joCampo.put("campo", "estado_exportacion");
		joCampo.put("valor", this.getEstadoExportacion());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Integer.toString(this.getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		// The item condition narrows the update to one line; the by-article variant below drops it
		// to reach several.
		joCondicion = new JSONObject();
		joCondicion.put("campo", "item");
		joCondicion.put("valor", Integer.toString(this.getItem()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joIF.put("tabla", "item_factura");
		joIF.put("camposAccion", jaCamposAccion);
		joIF.put("condiciones", jaCondiciones);
		
		// Same request shape as the insert: an empty jsonConsulta entry plus jsonPrincipal, though
		// here jsonPrincipal is the update object itself, not an array.
		jaConsulta.add(joConsulta);
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", joIF);
		
		joItemFactura.put("accion", "actualizar");
		joItemFactura.put("jsonParametros", joParametros);
		System.out.println("xdv - joItemFactura .. actualizarEstadoExportacionItemFactura: " + joItemFactura);
		
		try {
			slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			
			joResultado = (JSONObject) (new JSONParser()).parse(posWS.WSPos("general", joItemFactura.toString()));
			
		} catch (Exception e) {
			//manejar error
			e.printStackTrace(); 
			// On a connection error the result holds only resultado false and the message "Error
			// insertando", the same text the by-article variant uses.
			joResultado.put("resultado", false);
			joResultado.put("mensaje", "Error insertando");
			return joResultado;
		}
		
		// No check of the reply is made here; callers read resultado themselves.
		return joResultado;
		
	}
	
	/**
	 * Same update as actualizarEstadoExportacionItemFactura but matched on id_articulo instead of
	 * item, so every line of that article in the invoice gets the new estado_exportacion.
	 */
	public JSONObject actualizarEstadoExportacionXArticuloItemFactura() {
		JSONObject joItemFactura = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joIF = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joResultado = new JSONObject();
		
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaDatos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
		
		joCampo.put("campo", "estado_exportacion");
		joCampo.put("valor", this.getEstadoExportacion());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Integer.toString(this.getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_articulo");
		// Matching by article id means every line with that article in the invoice changes,
		// whatever its item number.
		joCondicion.put("valor", Integer.toString(this.getIdArticulo()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joIF.put("tabla", "item_factura");
		joIF.put("camposAccion", jaCamposAccion);
		joIF.put("condiciones", jaCondiciones);
		
		jaConsulta.add(joConsulta);
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", joIF);
		
		joItemFactura.put("accion", "actualizar");
		joItemFactura.put("jsonParametros", joParametros);
		System.out.println("xdv - joItemFactura .. actualizarEstadoExportacionItemFactura: " + joItemFactura);
		
		try {
			slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			
			joResultado = (JSONObject) (new JSONParser()).parse(posWS.WSPos("general", joItemFactura.toString()));
			// The reply is printed to standard error, while the request above goes to standard
			// output.
			System.err.println("xdv - joResultado actualizarEstadoExportacionItemFactura: " + joResultado.toString());
			
		} catch (Exception e) {
			//manejar error
			e.printStackTrace(); 
			joResultado.put("resultado", false);
			joResultado.put("mensaje", "Error insertando");
			return joResultado;
		}
		
		// The service reply goes back unchanged, including its own resultado and mensaje.
		return joResultado;
		
	}
	
	public double getValorIva() {
		return valorIva;
	}

	public void setValorIva(double valorIva) {
		this.valorIva = valorIva;
	}

	public int getIdCaja() {
		return idCaja;
	}
	public int getNumero() {
		return numero;
	}
	public int getItem() {
		return item;
	}
	public int getIdVendedor() {
		return idVendedor;
	}
	public int getIdArticulo() {
		return idArticulo;
	}
	public String getCodigoArticulo() {
		return codigoArticulo;
	}
	public double getCantidadUnidadMedida() {
		return cantidadUnidadMedida;
	}
	public double getValorUnidad() {
		return valorUnidad;
	}
	public int getIdPresentacion() {
		return idPresentacion;
	}
	public double getCantidadPresentacion() {
		return cantidadPresentacion;
	}
	public double getValorPresentacion() {
		return valorPresentacion;
	}
	public double getValorItem() {
		return valorItem;
	}
	public int getIdBaseIva() {
		return idBaseIva;
	}
	public void setIdBaseIva(int idBaseIva) {
		this.idBaseIva = idBaseIva;
	}
	public double getPorcentajeDescuento() {
		return porcentajeDescuento;
	}
	public double getValorDescuento() {
		return valorDescuento;
	}
	public int getItemPromocion() {
		return itemPromocion;
	}
	/**
	 * Setting idCaja and numero is required before any request builder, since every method uses
	 * them as conditions or fields.
	 */
	public void setIdCaja(int idCaja) {
		this.idCaja = idCaja;
	}
	public void setNumero(int numero) {
		this.numero = numero;
	}
	/**
	 * Needed by armarJsonGrabarItemFactura, eliminarItemFactura and
	 * actualizarEstadoExportacionItemFactura, which all match or write a single line by this
	 * number.
	 */
	public void setItem(int item) {
		this.item = item;
	}
	public void setIdVendedor(int idVendedor) {
		this.idVendedor = idVendedor;
	}
	public void setIdArticulo(int idArticulo) {
		this.idArticulo = idArticulo;
	}
	public void setCodigoArticulo(String codigoArticulo) {
		this.codigoArticulo = codigoArticulo;
	}
	public void setCantidadUnidadMedida(double cantidadUnidadMedida) {
		this.cantidadUnidadMedida = cantidadUnidadMedida;
	}
	public void setValorUnidad(double valorUnidad) {
		this.valorUnidad = valorUnidad;
	}
	public void setIdPresentacion(int idPresentacion) {
		this.idPresentacion = idPresentacion;
	}
	public void setCantidadPresentacion(double cantidadPresentacion) {
		this.cantidadPresentacion = cantidadPresentacion;
	}
	public void setValorPresentacion(double valorPresentacion) {
		this.valorPresentacion = valorPresentacion;
	}
	public void setValorItem(double valorItem) {
		this.valorItem = valorItem;
	}
	public void setPorcentajeDescuento(double porcentajeDescuento) {
		this.porcentajeDescuento = porcentajeDescuento;
	}
	public void setValorDescuento(double valorDescuento) {
		this.valorDescuento = valorDescuento;
	}
	public void setItemPromocion(int itemPromocion) {
		this.itemPromocion = itemPromocion;
	}

	public String getEstadoExportacion() {
		return estadoExportacion;
	}

	/**
	 * Must be set before either actualizar method; listarAcumuladoItemFacturaSapiens later selects
	 * lines whose stored value is "sapiens".
	 */
	public void setEstadoExportacion(String estadoExportacion) {
		this.estadoExportacion = estadoExportacion;
	}

	/**
	 * Compared with aa.valor in both Tipo listings; left at "" it matches only attribute rows
	 * whose value is the empty string.
	 */
	public void setItemConsignacion(String itemConsignacion) {
		this.itemConsignacion = itemConsignacion;
	}

	/**
	 * Sent as id_atributo in both Tipo listings; the constructor's 0 is sent as "0" if this is not
	 * set.
	 */
	public void setIdAtributoConsignacion(int idAtributoConsignacion) {
		this.idAtributoConsignacion = idAtributoConsignacion;
	}

	public String getItemConsignacion() {
		return itemConsignacion;
	}

	public int getIdAtributoConsignacion() {
		return idAtributoConsignacion;
	}

	public String getFecha() {
		return fecha;
	}

	/**
	 * Read only by listarBasesIvaItemFactura and listarAcumuladoItemFacturaSapiens, which filter
	 * invoices by this day.
	 */
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public double getCantidadPresDevolucion() {
		return cantidadPresDevolucion;
	}

	/**
	 * Sent by armarJsonGrabarItemFactura as cantidad_pres_devolucion with tipo double.
	 */
	public void setCantidadPresDevolucion(double cantidadPresDevolucion) {
		this.cantidadPresDevolucion = cantidadPresDevolucion;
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
