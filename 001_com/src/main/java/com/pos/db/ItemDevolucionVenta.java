/*
 * Represents one row of the item_devolucion_venta table and reads and writes it through a remote
 * web service instead of a local database. Every operation builds a JSON request with an "accion"
 * (consultar, listarTabla, grabar or actualizar) and a "jsonParametros" object. That object names
 * the table, the fields and the equality conditions. The request goes through WSPos("general",
 * ...) on a newly located PosWS port, and the reply text is parsed back into a JSONObject. The key
 * fields idAlmacen, numero and item must be set through the setters before the lookup and update
 * methods are called, while the listing methods treat a zero key as no filter. Results either fill
 * this object's fields or come back as a JSONObject holding "resultado" plus data or a message.
 */
package com.pos.db;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Holds plain values only; no method keeps a connection, so each call to the web service stands
 * alone and locates the port again.
 */
public class ItemDevolucionVenta {
	/**
	 * Together with numero and item, this is one of the three equality conditions that pick out a
	 * single row in consultar and actualizar; the listing methods use only idAlmacen and numero.
	 */
	private int idAlmacen;
	private int numero;
	private int item;
	private int itemFactura;
	private String codigoArticulo;
	private int idArticulo;
	private int idPresentacion;
	private double cantidadPresentacion;
	private double cantidadUnidadMedida;
	private double valor;
	/**
	 * Empty by default. It is sent only as the updated column in actualizar, and no read method
	 * selects it, so consultar and listar never refresh it from stored data.
	 */
	private String estadoExportacion;
	
	/**
	 * Numbers start at zero and strings start empty, so getters never return null before a setter
	 * runs. Zero keys also make the listing methods skip those filters.
	 */
	public ItemDevolucionVenta(){
		this.idAlmacen = 0;
		this.numero = 0;
		this.item = 0;
		this.itemFactura = 0;
		this.codigoArticulo = "";
		this.idArticulo = 0;
		this.idPresentacion = 0;
		this.cantidadPresentacion = 0;
		this.cantidadUnidadMedida = 0;
		this.valor = 0;
		this.estadoExportacion = "";
	}
	
	/**
	 * Fetches the seven non-key columns of the row whose id_almacen, numero and item all equal
	 * this object's values, then copies them into the fields through the setters. On any failure
	 * inside the try block, including a reply that does not parse or is not a JSON object, the
	 * method prints the error and returns with the fields unchanged. If the server answers with
	 * resultado other than true, the fields are also left as they were.
	 */
	public void consultarItemDevolucionVenta(){
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joItemDevolucionVenta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		//campos a seleccionar
		jaCampos.add("item_factura");
		jaCampos.add("codigo_articulo");
		jaCampos.add("id_articulo");
		jaCampos.add("id_presentacion");
		jaCampos.add("cantidad_presentacion");
		jaCampos.add("cantidad_unidad_medida");
		jaCampos.add("valor");
		
		//condiciones de consulta
		joCondicion.put("campo", "id_almacen");
		// Condition values travel as strings with a separate "tipo", so idAlmacen 5 is sent as "5"
		// with tipo "int" rather than as a JSON number.
		joCondicion.put("valor", Integer.toString(getIdAlmacen()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Integer.toString(getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "item");
		joCondicion.put("valor", Integer.toString(getItem()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		
		joParametros.put("tabla", "item_devolucion_venta");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joItemDevolucionVenta.put("accion", "consultar");
		joItemDevolucionVenta.put("jsonParametros", joParametros);
		
		//conexion a servidor
		PosWSServiceLocator slWSPos=null;
		PosWS posWS=null;

		try{
			slWSPos = new PosWSServiceLocator();
			posWS=slWSPos.getPosWSPort();
			// The assignment happens only after the call, the parse and the cast all succeed, so
			// any exception leaves joResultado as the empty object and reaches the early return.
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joItemDevolucionVenta.toString()));
			System.out.println("dbg - joResultado medio_pago"+joResultado.toString());
		}catch(Exception e){
			System.out.println("Error en la conexion a WebService");
			e.printStackTrace();
			return;
		}
		
		// Comparing through toString accepts both a JSON boolean true and the string "true".
		if(joResultado.get("resultado").toString().equals("true")){
			// The single-row query reply arrives under "salidaConsulta" as one object, not an
			// array. Every column is read as a string and parsed into the field's own type.
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			setItemFactura(Integer.parseInt((String)joSalidaConsulta.get("item_factura")));
			setCodigoArticulo((String)joSalidaConsulta.get("codigo_articulo"));
			setIdArticulo(Integer.parseInt((String)joSalidaConsulta.get("id_articulo")));
			setIdPresentacion(Integer.parseInt((String)joSalidaConsulta.get("id_presentacion")));
			setCantidadPresentacion(Double.parseDouble((String)joSalidaConsulta.get("cantidad_presentacion")));
			setCantidadUnidadMedida(Double.parseDouble((String)joSalidaConsulta.get("cantidad_unidad_medida")));
			setValor(Double.parseDouble((String)joSalidaConsulta.get("valor")));
		}
	}
	
	/**
	 * Lists rows of item_devolucion_venta, filtered by idAlmacen and numero only when each is
	 * greater than zero. The item field is never a filter, and with both keys at zero no condition
	 * is sent. Each field is described by name, tipo and an empty fuente. Rows are ordered by
	 * id_almacen, numero. On success the method returns {resultado: true, jaResultado: [...]} with
	 * camelCase keys. Otherwise it returns resultado false with a mensaje.
	 */
	public JSONObject listarItemDevolucionVenta(){
		JSONObject joParametros = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joIDV = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joIDVParcial = new JSONObject();
		// One empty object is shared as the fuente of every field descriptor. The same instance is
		// put into each entry rather than a new one per field.
		JSONObject joFuente = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaIDV = new JSONArray();
		
		//campos
		joCampo.put("campo", "id_almacen");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "numero");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "item");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "item_factura");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "codigo_articulo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_articulo");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_presentacion");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "cantidad_presentacion");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "cantidad_unidad_medida");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "valor");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		//condiciones
		if(getIdAlmacen() > 0){
			joCondicion = new JSONObject();
			joCondicion.put("campo", "id_almacen");
			joCondicion.put("valor", Integer.toString(getIdAlmacen()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		
		if(getNumero() > 0){
			joCondicion = new JSONObject();
			joCondicion.put("campo", "numero");
			joCondicion.put("valor", Integer.toString(getNumero()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		

		
		//parametros para listar
		joParametros.put("tabla", "item_devolucion_venta");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "id_almacen, numero");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", 0L);
		joParametros.put("cantidadRegistros", 0L);
		
		joIDV.put("accion","listarTabla");
		joIDV.put("jsonParametros", joParametros);
		
		System.out.println("dbg - joIDV: " + joIDV.toString());
		
		//conexion servidor
		PosWSServiceLocator slWSPos=null;
		PosWS posWS=null;

		try{
			slWSPos = new PosWSServiceLocator();
			posWS=slWSPos.getPosWSPort();
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joIDV.toString()));
			
			System.out.println("dbg - jsonResultado listar ItemDevolucionVenta: "+joResultado.toString());			
		} catch (Exception e){
			System.out.println("Error en conexion a WebService articulo");
			e.printStackTrace();
			// The failed assignment leaves joResultado as the empty object created at the top, so
			// the caller receives only resultado false and mensaje.
			joResultado.put("resultado", false);
			joResultado.put("mensaje", "Error en la consulta");
			return joResultado;
		}
		
		if(joResultado.get("resultado").toString().equals("true")){
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray) joResultado.get("jsonResultado");
			
			// The raw JSONArray is iterated with an unchecked cast to JSONObject per row. Each
			// string column is parsed, so a row
			// {"id_almacen":"3","numero":"120","valor":"4500.50"} becomes
			// {"idAlmacen":3,"numero":120,"valor":4500.5}.
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			while(joIterator.hasNext()){
				JSONObject joFila = joIterator.next();
				joIDVParcial = new JSONObject();
				joIDVParcial.put("idAlmacen", Integer.parseInt((String)joFila.get("id_almacen")));
				joIDVParcial.put("numero", Integer.parseInt((String)joFila.get("numero")));
				joIDVParcial.put("item", Integer.parseInt((String)joFila.get("item")));
				joIDVParcial.put("itemFactura", Integer.parseInt((String)joFila.get("item_factura")));
				joIDVParcial.put("codigoArticulo", (String)joFila.get("codigo_articulo"));
				joIDVParcial.put("idArticulo", Integer.parseInt((String)joFila.get("id_articulo")));
				joIDVParcial.put("idPresentacion", Integer.parseInt((String)joFila.get("id_presentacion")));
				joIDVParcial.put("cantidadPresentacion", Double.parseDouble((String)joFila.get("cantidad_presentacion")));
				joIDVParcial.put("cantidadUnidadMedida", Double.parseDouble((String)joFila.get("cantidad_unidad_medida")));
				joIDVParcial.put("valor", Double.parseDouble((String)joFila.get("valor")));
				jaIDV.add(joIDVParcial);
			}
			
			// A new object replaces the server reply so the caller sees only resultado and the
			// converted rows under "jaResultado", not "jsonResultado".
			joResultado = new JSONObject();
			joResultado.put("resultado", true);
			joResultado.put("jaResultado",jaIDV);

		} else {
			// A server-side error and an empty result are treated the same. The server's own reply
			// object is reused with resultado forced to false and mensaje set, so any other keys
			// it carried stay in place.
			System.out.println("sin registros");
			joResultado.put("resultado",false);
			joResultado.put("mensaje","Sin registros");
		}
		return joResultado;
	}
	
	/**
	 * Inserts this object as a new row with the "grabar" action. It sends all ten columns but not
	 * estadoExportacion. The server reply is returned exactly as parsed. Only a connection, parse
	 * or cast failure produces the local {resultado: false, mensaje} object.
	 */
	public JSONObject adicionarItemDevolucionVenta(){
		JSONObject joItemDevolucionVenta = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joIDV = new JSONObject();
		JSONObject joParametros = new JSONObject();			
		PosWSServiceLocator slWSPos=null;
		PosWS posWS=null;
		JSONObject joResultado = new JSONObject();
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();
		
		//idAlmacen
		joCampo.put("campo", "id_almacen");
		joCampo.put("valor", Integer.toString(getIdAlmacen()));
		joCampo.put("tipo","int");
		jaCamposAccion.add(joCampo);
		
		//numero
		joCampo = new JSONObject();
		joCampo.put("campo", "numero");
		joCampo.put("valor", Integer.toString(getNumero()));
		joCampo.put("tipo","int");
		jaCamposAccion.add(joCampo);
		
		//item
		joCampo = new JSONObject();
		joCampo.put("campo", "item");
		joCampo.put("valor", Integer.toString(getItem()));
		joCampo.put("tipo","int");
		jaCamposAccion.add(joCampo);
		
		//itemFactura
		joCampo = new JSONObject();
		joCampo.put("campo", "item_factura");
		joCampo.put("valor", Integer.toString(getItemFactura()));
		joCampo.put("tipo","int");
		jaCamposAccion.add(joCampo);
		
		//codigoArticulo
		joCampo = new JSONObject();
		joCampo.put("campo", "codigo_articulo");
		joCampo.put("valor", getCodigoArticulo());
		joCampo.put("tipo","string");
		jaCamposAccion.add(joCampo);
		
		//idArticulo
		joCampo = new JSONObject();
		joCampo.put("campo", "id_articulo");
		joCampo.put("valor", Integer.toString(getIdArticulo()));
		joCampo.put("tipo","int");
		jaCamposAccion.add(joCampo);
		
		//idPresentacion
		joCampo = new JSONObject();
		joCampo.put("campo", "id_presentacion");
		joCampo.put("valor", Integer.toString(getIdPresentacion()));
		joCampo.put("tipo","int");
		jaCamposAccion.add(joCampo);
		
		//cantidadPresentacion
		joCampo = new JSONObject();
		joCampo.put("campo", "cantidad_presentacion");
		// Double.toString renders a quantity of 2 as "2.0" and 0.5 as "0.5", so the text sent
		// keeps a decimal part even for whole numbers.
		joCampo.put("valor", Double.toString(getCantidadPresentacion()));
		joCampo.put("tipo","int");
		jaCamposAccion.add(joCampo);
		
		//cantidadUnidadMedida
		joCampo = new JSONObject();
		joCampo.put("campo", "cantidad_unidad_medida");
		joCampo.put("valor", Double.toString(getCantidadUnidadMedida()));
		joCampo.put("tipo","int");
		jaCamposAccion.add(joCampo);
		
		//valor
		joCampo = new JSONObject();
		joCampo.put("campo", "valor");
		joCampo.put("valor", Double.toString(getValor()));
		joCampo.put("tipo","double");
		jaCamposAccion.add(joCampo);

		//tabla y campos a grabar
		joIDV.put("tabla","item_devolucion_venta");
		joIDV.put("camposAccion",jaCamposAccion);
		// retornaId asks the server to include the new row's identifier in its reply. This method
		// does not read that identifier back into any field.
		joIDV.put("retornaId",true);
		
		// jsonConsulta carries a single empty object, and jsonPrincipal is an array with one table
		// action. The update method below sends jsonPrincipal as a bare object instead.
		jaConsulta.add(joConsulta);
		jaAcciones.add(joIDV);
		
		joParametros.put("jsonConsulta",jaConsulta);
		joParametros.put("jsonPrincipal",jaAcciones);
		joItemDevolucionVenta.put("accion","grabar");
		joItemDevolucionVenta.put("jsonParametros",joParametros);

		try{
			slWSPos = new PosWSServiceLocator();
			posWS=slWSPos.getPosWSPort();
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joItemDevolucionVenta.toString()));
		} catch(Exception e){
			System.out.println("Error en conexion a WebService Recibo Caja");
			e.printStackTrace();
			joResultado.put("resultado", false);
			joResultado.put("mensaje","Error en conexi\u00f3n al servidor");
			return joResultado;
		}
		return joResultado;
	}
	
	/**
	 * Writes estadoExportacion to the single row matched by idAlmacen, numero and item, so all
	 * four values must be set first. Only estado_exportacion is in camposAccion, so no other
	 * column changes. The reply is returned as parsed, or replaced by resultado false and mensaje
	 * "Error insertando" when the exchange fails.
	 */
	public JSONObject actualizarEstadoExportacionItemDevolucionVenta(){
		JSONObject joItemDevolucionVenta = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joIDV = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAccion = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		PosWSServiceLocator slWSPos=null;
		PosWS posWS=null;

		//campos
		joCampo = new JSONObject();
		joCampo.put("campo","estado_exportacion");
		joCampo.put("valor",getEstadoExportacion());
		joCampo.put("tipo","string");
		jaCamposAccion.add(joCampo);
		
		//condiciones
		joCondicion.put("campo", "id_almacen");
		joCondicion.put("valor", Integer.toString(getIdAlmacen()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Integer.toString(getNumero()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "item");
		joCondicion.put("valor", Integer.toString(getItem()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);
		
		joIDV.put("tabla","item_devolucion_venta");
		joIDV.put("camposAccion",jaCamposAccion);
		joIDV.put("condiciones",jaCondiciones);
		
		
		jaConsulta.add(joConsulta);
		
		joParametros.put("jsonConsulta",jaConsulta);
		// Here jsonPrincipal is the table action object itself, not wrapped in an array as in
		// adicionarItemDevolucionVenta.
		joParametros.put("jsonPrincipal",joIDV);
		joItemDevolucionVenta.put("accion","actualizar");
		joItemDevolucionVenta.put("jsonParametros",joParametros);
		
		try{
			slWSPos = new PosWSServiceLocator();
			posWS=slWSPos.getPosWSPort();
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joItemDevolucionVenta.toString()));
		} catch(Exception e) {
			System.out.println("Error en la conexion a WebService");
			e.printStackTrace();
			joResultado.put("resultado",false);
			joResultado.put("mensaje","Error insertando");
			return joResultado;
		}
		return joResultado;
	}
		
	/**
	 * Totals returned items per VAT base. It joins devolucion_venta, item_devolucion_venta (idv)
	 * and base_iva (bi) and sums idv.valor and idv.valor_iva, grouped by the base rate and its id.
	 * The table clause and column expressions travel as raw SQL text in "tabla" and "campo". The
	 * method returns resultado true with the totals, or with an empty list when the server reports
	 * no success. Only a connection failure yields resultado false, still with an empty
	 * jaResultado and no mensaje.
	 */
	public JSONObject listarBaseIvaItemDevolucionVenta(){
		JSONObject joParametros = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joIDV = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joIDVParcial = new JSONObject();
		JSONObject joFuente = new JSONObject();
		JSONObject joRespuesta;
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaIDV = new JSONArray();
		
		//conexion
		PosWSServiceLocator slWSPos=null;
		PosWS posWS=null;
		
		//campos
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
		joCampo.put("campo", "sum(idv.valor) as valor");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "sum(idv.valor_iva) as valor_iva");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		//condiciones
		if(getIdAlmacen() > 0) {
			joCondicion = new JSONObject();
			// Filters carry the idv prefix because both joined tables have id_almacen and numero,
			// so an unprefixed name would be ambiguous.
			joCondicion.put("campo", "idv.id_almacen");
			joCondicion.put("valor", Integer.toString(getIdAlmacen()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		
		if(getNumero() > 0) {
			joCondicion = new JSONObject();
			joCondicion.put("campo", "idv.numero");
			joCondicion.put("valor", Integer.toString(getNumero()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		
		//parametros para listar
		joParametros.put("tabla", "devolucion_venta dv inner join item_devolucion_venta idv on dv.id_almacen = idv.id_almacen and dv.numero = idv.numero inner join base_iva bi on idv.id_base_iva = bi.id");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		// Grouping uses the selected alias and id, so each base rate yields one row. Two items at
		// base 19 with valor 100 and 50 come back as one row with valor 150.
		joParametros.put("groupBy", "iva, id_base_iva");
		joParametros.put("orderBy", "iva, id_base_iva");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", 0L);
		joParametros.put("cantidadRegistros", 0L);
		
		joIDV.put("accion","listarTabla");
		joIDV.put("jsonParametros", joParametros);
		try{
			slWSPos = new PosWSServiceLocator();
			posWS=slWSPos.getPosWSPort();
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joIDV.toString()));
			System.out.println("dbg - resultado bases iva: "+joResultado.toString());
		} catch(Exception e) {
			System.out.println("Error en la conexion a WebService ItemFactura group iva");
			e.printStackTrace();
			joRespuesta = new JSONObject();
			joRespuesta.put("resultado", false);
			joRespuesta.put("jaResultado", jaIDV);
			return joRespuesta;
		}
		
		// When resultado is not true the loop is skipped and the caller still gets resultado true
		// with an empty array. A server error and a search with no rows look the same.
		if(joResultado.get("resultado").toString().equals("true")) {
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray) joResultado.get("jsonResultado");
			
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			while(joIterator.hasNext()) {
				JSONObject joFila = joIterator.next();
				joIDVParcial = new JSONObject();
				joIDVParcial.put("iva", Double.parseDouble((String)joFila.get("iva")));
				joIDVParcial.put("idBaseIva", Integer.parseInt((String)joFila.get("id_base_iva")));
				joIDVParcial.put("valor", Double.parseDouble((String)joFila.get("valor")));
				joIDVParcial.put("valorIva", Double.parseDouble((String)joFila.get("valor_iva")));
				jaIDV.add(joIDVParcial);
			}
		}
		
		joRespuesta = new JSONObject();
		joRespuesta.put("resultado", true);
		joRespuesta.put("jaResultado", jaIDV);
		return joRespuesta;
	}
	
	/**
	 * Sums valor over the rows whose estado_exportacion is exactly "sapiens", narrowed by
	 * idAlmacen and numero when each is above zero. Without a group clause the server is asked for
	 * one aggregated row. The method returns null when the exchange fails, so callers must check
	 * for null before reading "resultado". Otherwise it always returns resultado true with the sum
	 * under jaResultado.
	 */
	public JSONObject acumularSapiensItemDevolucionVenta(){
		JSONObject joParametros = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joIDV = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joIDVParcial = new JSONObject();
		JSONObject joFuente = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaIDV = new JSONArray();

		PosWSServiceLocator slWSPos=null;
		PosWS posWS=null;

		
		//campos
		joCampo = new JSONObject();
		joCampo.put("campo","sum(valor) as valor");
		joCampo.put("tipo","double");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);
		
		//condiciones
		if(getIdAlmacen() > 0){
			joCondicion = new JSONObject();
			joCondicion.put("campo", "id_almacen");
			joCondicion.put("valor", Integer.toString(getIdAlmacen()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		if(getNumero() > 0){
			joCondicion = new JSONObject();
			joCondicion.put("campo", "numero");
			joCondicion.put("valor", Integer.toString(getNumero()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		// This condition is added unconditionally, so with both keys at zero the sum still covers
		// only rows marked "sapiens".
		joCondicion = new JSONObject();
		joCondicion.put("campo", "estado_exportacion");
		joCondicion.put("valor", "sapiens");
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		//parametros para listar
		joParametros.put("tabla", "item_devolucion_venta");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", 0L);
		joParametros.put("cantidadRegistros", 0L);
		joIDV.put("accion","listarTabla");
		joIDV.put("jsonParametros", joParametros);
		
		try{
			slWSPos = new PosWSServiceLocator();
			posWS=slWSPos.getPosWSPort();
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joIDV.toString()));
			System.out.println("dbg - resultado bases iva: "+joResultado.toString());
		} catch(Exception e) {
			System.out.println("Error en la conexion a WebService ItemFactura group iva");
			e.printStackTrace();
			return null;
		}
		if(joResultado.get("resultado").toString().equals("true")) {
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray) joResultado.get("jsonResultado");			
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			while(joIterator.hasNext()) {
				JSONObject joFila = joIterator.next();
				joIDVParcial = new JSONObject();
				// A missing or non-numeric sum is caught and stored as the integer 0 instead of a
				// double. Callers reading this value should accept any Number.
				try{
					joIDVParcial.put("valor", Double.parseDouble((String)joFila.get("valor")));
				} catch(Exception e){
					joIDVParcial.put("valor", 0);
				}
				jaIDV.add(joIDVParcial);
			}
		}
		JSONObject joRespuesta = new JSONObject();
		joRespuesta.put("resultado", true);
		joRespuesta.put("jaResultado", jaIDV);
		return joRespuesta;
	}
	
	public int getItemFactura() {
		return itemFactura;
	}

	public int getIdAlmacen() {
		return idAlmacen;
	}

	public int getNumero() {
		return numero;
	}

	public double getValor() {
		return valor;
	}

	public void setItemFactura(int itemFactura) {
		this.itemFactura = itemFactura;
	}

	public void setIdAlmacen(int idAlmacen) {
		this.idAlmacen = idAlmacen;
	}

	public void setNumero(int numero) {
		this.numero = numero;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public int getItem() {
		return item;
	}

	public void setItem(int item) {
		this.item = item;
	}

	public String getCodigoArticulo() {
		return codigoArticulo;
	}

	public void setCodigoArticulo(String codigoArticulo) {
		this.codigoArticulo = codigoArticulo;
	}

	/**
	 * Returns the same field as getIdArticulo, so both accessors always agree.
	 */
	public int idArticulo() {
		return idArticulo;
	}

	public void setIdArticulo(int idArticulo) {
		this.idArticulo = idArticulo;
	}

	public int getIdPresentacion() {
		return idPresentacion;
	}

	public void setIdPresentacion(int idPresentacion) {
		this.idPresentacion = idPresentacion;
	}

	public double getCantidadPresentacion() {
		return cantidadPresentacion;
	}

	public void setCantidadPresentacion(double cantidadPresentacion) {
		this.cantidadPresentacion = cantidadPresentacion;
	}

	public double getCantidadUnidadMedida() {
		return cantidadUnidadMedida;
	}

	public void setCantidadUnidadMedida(double cantidadUnidadMedida) {
		this.cantidadUnidadMedida = cantidadUnidadMedida;
	}

	public int getIdArticulo() {
		return idArticulo;
	}

	public String getEstadoExportacion() {
		return estadoExportacion;
	}

	/**
	 * Set this before calling actualizarEstadoExportacionItemDevolucionVenta. The string is sent
	 * as is, so the empty default would be written to the row.
	 */
	public void setEstadoExportacion(String estadoExportacion) {
		this.estadoExportacion = estadoExportacion;
	}
	
}
