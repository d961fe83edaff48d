/*
 * Keeps one row of the item_devolucion_venta table (items of sale-return vouchers) in its fields
 * and moves it to and from storage as JSON requests. Each data method builds a request from the
 * current fields, with a table name, columns or values, and conditions. It then reads the register
 * licence through LicenciaCaja: when "conexionCaja" is "BD" it hands the parameters straight to a
 * DataBase built from the licence's connection values, otherwise it sends the whole request,
 * tagged with an "accion", to the PosWS web service under "general" and parses the text reply.
 * Callers set the key fields first; consultar then fills the remaining fields, the list and sum
 * methods return JSON arrays, and the add and update methods write.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;
import com.pos.util.UtilJson;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * tabla item_devolucion_venta clase encargada de atender los items de los comprobantes de devoluciones en las ventas
 *
 */
public class ItemDevolucionVenta {

	/**
	 * Together with numero and item, this forms the row key that consultar and
	 * actualizarEstadoItemDevolucionVenta match on with "=" conditions.
	 */
	private int idAlmacen;
	private int numero;
	private int item;
	private int itemFactura;	// referencia al item de la factura inicial
	private String codigoArticulo;
	private int idArticulo;
	private int idBaseIva;
	private int idPresentacion;
	private double cantidadPresentacion;
	private double cantidadUnidadMedida;
	private double valor;
	private double valorIva;
	private String estadoExportacion;
	/**
	 * Voucher numbers used only by acumularImpuestoItemDevolucionVenta, which turns a non-empty
	 * list into a single "in" condition on the numero column.
	 */
	private ArrayList<Integer> arrayNumero;
	
	/**
	 * Replaced with a new LicenciaCaja on every data method call, so the connection mode and
	 * credentials are reread each time rather than cached.
	 */
	LicenciaCaja licenciaCaja;
	/**
	 * Reassigned for every grouped row in acumularImpuestoItemDevolucionVenta, so after that call
	 * it holds the tax base of the last row processed.
	 */
	BaseIva baseIva;
	
	/**
	 * Zero and empty defaults matter: listarItemDevolucionVenta adds a filter only for values
	 * above zero, and an empty arrayNumero means no numero filter in the sum query.
	 */
	public ItemDevolucionVenta(){
		idAlmacen = 0;
	    numero = 0;
	    item = 0;
	    itemFactura = 0;
	    codigoArticulo = "";
	    idArticulo = 0;
	    idBaseIva = 0;
	    idPresentacion = 0;
	    cantidadPresentacion = 0;
	    cantidadUnidadMedida = 0;
	    valor = 0;
	    valorIva = 0;
	    estadoExportacion = "";
		arrayNumero = new ArrayList<> ();
	}
		
	/**
	 * Loads one row by idAlmacen, numero and item and copies its columns into this object; when no
	 * row comes back or the call fails, every field keeps its previous value.
	 */
	public void consultarItemDevolucionVenta(){
		
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joItemDevolucionVenta = new JSONObject();	// json incial
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		// The key columns are not requested because they are already known from the conditions;
		// only these eleven columns are read back in the block at the end.
		jaCampos.add("item");
		jaCampos.add("item_factura");
	    jaCampos.add("codigo_articulo");
		jaCampos.add("id_articulo");
		jaCampos.add("id_base_iva");
		jaCampos.add("id_presentacion");
		jaCampos.add("cantidad_presentacion");
		jaCampos.add("cantidad_unidad_medida");
		jaCampos.add("valor");
		jaCampos.add("valor_iva");
		jaCampos.add("estado_exportacion");
		
		// Every condition value is sent as a string, with "tipo" telling the receiver how to
		// compare it; the same shape is used by every method here.
		joCondicion.put("campo", "id_almacen");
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
		
		// The "accion" wrapper is needed only by the web-service path; the database path receives
		// joParametros alone.
		joItemDevolucionVenta.put("accion", "consultar");
		joItemDevolucionVenta.put("jsonParametros", joParametros);
				
		JSONObject joLC = new JSONObject();
	    licenciaCaja = new LicenciaCaja();
	    joLC = licenciaCaja.obtenerLicenciaCaja();

	    // The licence decides the route; any value other than "BD" sends the request to the web
	    // service.
	    if (joLC.get("conexionCaja").equals("BD")) {

	        try {
	            // The port is cast from Object to int, so the licence must hold it as an Integer;
	            // any other type throws inside the try and ends in the catch below.
	            DataBase dataBase = new DataBase(
	            		(String) joLC.get("tipoBD"),
	            		(String)joLC.get("nombreBD"),
	            		(String)joLC.get("usuarioBD"),
	            		(String)joLC.get("passwordBD"),
	            		(String)joLC.get("hostBD"),
	            		(int)joLC.get("puertoBD"));
	            
	            // The true flag is passed through unchanged to DataBase; the reply is expected to
	            // carry "resultado" and, on success, a single-object "salidaConsulta".
	            joResultado = dataBase.consultar(joParametros, true);
	            
	            System.out.println("lpq - joRespuesta consultarItemDevolucionVenta: " + joResultado.toString());
	            
	        } catch (Exception e) {
	            
	        	// This catch does not return, so joResultado stays an empty object, the resultado
	        	// check below reads "null", and no field is changed.
	        	e.printStackTrace();  // Imprimir la excepción para depuración.
	        }

	    } else
	    {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
	    	try 
	    	{
				slWSPos = new PosWSServiceLocator();
	    		posWS = slWSPos.getPosWSPort();
	    		
	    		// The service returns JSON text, which is parsed and cast to JSONObject; a parse
	    		// failure or a non-object reply lands in the catch.
	    		joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joItemDevolucionVenta.toString()));			

				System.out.println("lpq - joResultado medio_pago" + joResultado.toString());
	        } 
	    	catch (Exception e)
	        {
	    		System.out.println("Error en la conexion a WebService");
	            e.printStackTrace();
	            // On a web-service failure the method leaves without touching any field, the same
	            // visible outcome as a failed database call.
	            return;
	        }
	    }

	    // String.valueOf accepts both a Boolean true and the text "true", and turns a missing key
	    // into "null" instead of throwing.
	    String resultado = String.valueOf(joResultado.get("resultado"));
	    if(resultado.equals("true")){	// si ya existe envia los datos
	    	joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
		    
		   	// Each numeric column must arrive as a String; a Number or null value makes the cast
		   	// or parseInt throw, and nothing here catches that.
		   	setItemFactura(Integer.parseInt((String) joSalidaConsulta.get("item_factura")));
		   	setCodigoArticulo((String) joSalidaConsulta.get("codigo_articulo"));
		   	setIdArticulo(Integer.parseInt((String) joSalidaConsulta.get("id_articulo")));	
		   	setIdBaseIva(Integer.parseInt((String) joSalidaConsulta.get("id_base_iva")));
		   	setIdPresentacion(Integer.parseInt((String) joSalidaConsulta.get("id_presentacion")));
		   	setCantidadPresentacion(Double.parseDouble((String) joSalidaConsulta.get("cantidad_presentacion")));
		   	setCantidadUnidadMedida(Double.parseDouble((String) joSalidaConsulta.get("cantidad_unidad_medida")));
		   	setValor(Double.parseDouble((String) joSalidaConsulta.get("valor")));
		   	setValorIva(Double.parseDouble((String) joSalidaConsulta.get("valor_iva")));
		   	setEstadoExportacion((String) joSalidaConsulta.get("estado_exportacion"));
	    }
	}
	
	/**
	 * Lists rows filtered by whichever of idAlmacen, numero, itemFactura and idArticulo are above
	 * zero, and returns {"resultado":"true","jaResultado":[...]} with camelCase keys, or "false"
	 * with a message.
	 */
	public JSONObject listarItemDevolucionVenta(){
		
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joIDV = new JSONObject();				// json incial
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joFila = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaIDV = new JSONArray();
		
			//definir jaCampos
		    joCampo.put("campo", "id_almacen");
	      	joCampo.put("tipo", "int");
	      	// The same empty joFuente object is shared by every column descriptor and is sent
	      	// empty.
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
	        joCampo.put("campo", "id_base_iva");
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
	      	joCampo.put("tipo", "double");
	      	joCampo.put("fuente", joFuente);
	      	jaCampos.add(joCampo);
	      	
	      	joCampo = new JSONObject();
	        joCampo.put("campo", "cantidad_unidad_medida");
	      	joCampo.put("tipo", "double");
	      	joCampo.put("fuente", joFuente);
	      	jaCampos.add(joCampo);
	      	
	      	joCampo = new JSONObject();
	        joCampo.put("campo", "valor");
	      	joCampo.put("tipo", "double");
	      	joCampo.put("fuente", joFuente);
	      	jaCampos.add(joCampo);
	      	
	      	joCampo = new JSONObject();
	        joCampo.put("campo", "valor_iva");
	      	joCampo.put("tipo", "double");
	      	joCampo.put("fuente", joFuente);
	      	jaCampos.add(joCampo);
	      	
	      	joCampo = new JSONObject();
	        joCampo.put("campo", "estado_exportacion");
	      	joCampo.put("tipo", "string");
	      	joCampo.put("fuente", joFuente);
	      	jaCampos.add(joCampo);
	      	
	      	
	    // Filters are optional: with idAlmacen 3, numero 0, itemFactura 0 and idArticulo 7, only
	    // two conditions are sent; with all four at zero the whole table is listed, and item is
	    // never a filter.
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
	    if(getItemFactura()> 0){
			joCondicion = new JSONObject();
			joCondicion.put("campo", "item_factura");
			joCondicion.put("valor", Integer.toString(getItemFactura()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
	    if(getIdArticulo()> 0){
			joCondicion = new JSONObject();
			joCondicion.put("campo", "id_articulo");
			joCondicion.put("valor", Integer.toString(getIdArticulo()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		
		joParametros.put("tabla", "item_devolucion_venta");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		// Rows come back sorted by the full key, so the items of one voucher stay together and in
		// item order.
		joParametros.put("orderBy", "id_almacen, numero, item");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", "0");
		joParametros.put("limiteFin", "0");
		
		joIDV.put("accion", "listarTabla");
		joIDV.put("jsonParametros", joParametros);
		
		System.out.println("lpq - joIDV: " + joIDV.toString());
		
		JSONObject joLC = new JSONObject();
	    licenciaCaja = new LicenciaCaja();
	    joLC = licenciaCaja.obtenerLicenciaCaja();

	    // Both routes share the response handling below, so each must produce "resultado" and, on
	    // success, a "jsonResultado" array.
	    if (joLC.get("conexionCaja").equals("BD")) {

	        try {
	            DataBase dataBase = new DataBase(
	                (String) joLC.get("tipoBD"),
	                (String) joLC.get("nombreBD"),
	                (String) joLC.get("usuarioBD"),
	                (String) joLC.get("passwordBD"),
	                (String) joLC.get("hostBD"),
	                (int) joLC.get("puertoBD"));
	            
	            joResultado = dataBase.listarTabla(joParametros);
	            
	            System.out.println("lpq - joRespuesta listarItemDevolucionVenta: " + joResultado.toString());
	        } catch (Exception e) {
	            e.printStackTrace();
	            // Unlike consultarItemDevolucionVenta, a database failure here returns at once
	            // with the string "false" and a message.
	            joResultado = new JSONObject();
	            joResultado.put("resultado", "false");
	            joResultado.put("mensaje", "Error en la consulta");
	            return joResultado;
	        }

	    } else
	    {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
	    	/*consumo POS centralizado*/
	    	try 
	    	{
				slWSPos = new PosWSServiceLocator();
	    		posWS = slWSPos.getPosWSPort();
	    		
	    		joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joIDV.toString()));			
	    		System.out.println("lpq - jsonResultado: " + joResultado.toString());
	        } 
	    	catch (Exception e)
	        {
	    		System.out.println("Error en conexion a WebService articulo");
	            e.printStackTrace();
	            // Here the existing joResultado, still the empty object from the start of the
	            // method, is filled with the error and returned.
	            joResultado.put("resultado", "false");
	            joResultado.put("mensaje", "Error en la consulta");
	            return joResultado;
	        }
	    }
	    
	    // toString() matches both Boolean and string "true"; the reply must contain "resultado",
	    // otherwise this call throws a NullPointerException.
	    if(joResultado.get("resultado").toString().equals("true")){
	    	
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray)joResultado.get("jsonResultado");
			// Each array element is cast to JSONObject as it is read, so the service must return
			// an array of row objects.
			Iterator<JSONObject> joIterator = jaResultado.iterator();
		    while (joIterator.hasNext()) 
		    {
		    	joFila = joIterator.next();
	            
		    	joIDV = new JSONObject();
		    	// Every row value is read as a String and converted to a typed value, so the
		    	// returned objects carry real numbers rather than text.
		    	joIDV.put("idAlmacen", Integer.parseInt((String) joFila.get("id_almacen")));
			    joIDV.put("numero", Integer.parseInt((String) joFila.get("numero" )));
			    joIDV.put("item", Integer.parseInt((String) joFila.get("item" )));
			    joIDV.put("itemFactura", Integer.parseInt((String) joFila.get("item_factura" )));
			    joIDV.put("codigoArticulo", (String)joFila.get("codigo_articulo"));
			    joIDV.put("idArticulo", Integer.parseInt((String) joFila.get("id_articulo" )));
			    joIDV.put("idBaseIva", Integer.parseInt((String) joFila.get("id_base_iva" )));
			    joIDV.put("idPresentacion", Integer.parseInt((String) joFila.get("id_presentacion" )));
			    joIDV.put("cantidadPresentacion", Double.parseDouble((String) joFila.get("cantidad_presentacion" )));
			    joIDV.put("cantidadUnidadMedida", Double.parseDouble((String) joFila.get("cantidad_unidad_medida" )));
			    joIDV.put("valor", Double.parseDouble((String) joFila.get("valor" )));
			    joIDV.put("valorIva", Double.parseDouble((String) joFila.get("valor_iva" )));
			    joIDV.put("estadoExportacion", (String)joFila.get("estado_exportacion"));
			    jaIDV.add(joIDV);
		    }
		    
		    // A fresh object is built so that none of the request or reply content leaks into the
		    // answer given to the caller.
		    joRespuesta = new JSONObject();
		    joRespuesta.put("resultado", "true");
		    joRespuesta.put("jaResultado", jaIDV);
		    
		    return joRespuesta;
			
	    }
	    else{
	    	System.out.println("sin registros");
	    	// With no rows, or any result other than "true", the caller gets "false" and "Sin
	    	// registros" but no array.
	    	joRespuesta.put("resultado", "false");
		    joRespuesta.put("mensaje", "Sin registros");
	    }

		return joRespuesta;
	}
		
	/**
	 * Sums valor and valor_iva per id_base_iva over the selected vouchers and attaches the full
	 * BaseIva record to each group; "resultado" is a Boolean here, not a string as in the list
	 * method.
	 */
	public JSONObject acumularImpuestoItemDevolucionVenta(){
		
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joIDV = new JSONObject();				// json incial
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joFila = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaIDV = new JSONArray();
		
		//definir jaCampos
		joCampo.put("campo", "id_base_iva");
      	joCampo.put("tipo", "int");
      	joCampo.put("fuente", joFuente);
      	jaCampos.add(joCampo);
      	
      	joCampo = new JSONObject();
        // The "as" aliases give the summed columns the names valor and valor_iva, which the loop
        // below reads back.
        joCampo.put("campo", "sum(valor) as valor");
      	joCampo.put("tipo", "double");
      	joCampo.put("fuente", joFuente);
      	jaCampos.add(joCampo);
      	
      	joCampo = new JSONObject();
        joCampo.put("campo", "sum(valor_iva) as valor_iva");
      	joCampo.put("tipo", "double");
      	joCampo.put("fuente", joFuente);
      	jaCampos.add(joCampo);
	    
	    if(getIdAlmacen() > 0){
			joCondicion = new JSONObject();
			joCondicion.put("campo", "id_almacen");
			joCondicion.put("valor", Integer.toString(getIdAlmacen()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
	    // The numbers are joined into one comma list: for [5, 8, 12] the first pass adds "5" with
	    // an empty separator, then ",8" and ",12", so the value becomes "5,8,12".
	    if(getArrayNumero().size() > 0){
			String strNumero = "";
			String strSeparador = "";
	
			for(Integer intId: getArrayNumero()){
				strNumero += strSeparador + intId;
				strSeparador = ",";
			}
			
			joCondicion = new JSONObject();
			joCondicion.put("campo", "numero");
			joCondicion.put("valor", strNumero);
			joCondicion.put("tipo", "int");
			// The operator carries its own spaces and the value is a bare comma list, so the
			// receiver must build the "in" clause from them.
			joCondicion.put("operador", " in ");
			jaCondiciones.add(joCondicion);
		}
				
		joParametros.put("tabla", "item_devolucion_venta");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		// Grouping and ordering by id_base_iva yields one row per tax base, in ascending order of
		// its id.
		joParametros.put("groupBy", "id_base_iva");
		joParametros.put("orderBy", "id_base_iva");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", "0");
		joParametros.put("limiteFin", "0");
		
		joIDV.put("accion", "listarTabla");
		joIDV.put("jsonParametros", joParametros);
		
		System.out.println("lpq - joIDV: " + joIDV.toString());
		
		JSONObject joLC = new JSONObject();
	    licenciaCaja = new LicenciaCaja();
	    joLC = licenciaCaja.obtenerLicenciaCaja();

	    if (joLC.get("conexionCaja").equals("BD")) {

	        try {
                DataBase dataBase = new DataBase(
                        (String) joLC.get("tipoBD"),
                        (String) joLC.get("nombreBD"),
                        (String) joLC.get("usuarioBD"),
                        (String) joLC.get("passwordBD"),
                        (String) joLC.get("hostBD"),
                        (int) joLC.get("puertoBD"));
                
                joResultado = dataBase.listarTabla(joParametros);
                
                System.out.println("lpq - joRespuesta listarItemDevolucionVenta: " + joResultado.toString());
            } catch (Exception e) {
                e.printStackTrace();
                joResultado = new JSONObject();
                // Failures in this method store Boolean false, whereas listarItemDevolucionVenta
                // stores the string "false".
                joResultado.put("resultado", false);
                joResultado.put("mensaje", "Error en la consulta");
                return joResultado;
            }

	    } else
	    {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
	    	/*consumo POS centralizado*/
	    	try 
	    	{
				slWSPos = new PosWSServiceLocator();
	    		posWS = slWSPos.getPosWSPort();
	    		
	    		joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joIDV.toString()));			
	    		System.out.println("lpq - jsonResultado: " + joResultado.toString());
	        } 
	    	catch (Exception e)
	        {
	    		System.out.println("Error en conexion a WebService articulo");
	            e.printStackTrace();
	            joResultado.put("resultado", false);
	            joResultado.put("mensaje", "Error en la consulta");
	            return joResultado;
	        }
	    }
	    
	    // As in the list method, toString() accepts either form of true, and a missing "resultado"
	    // throws.
	    if(joResultado.get("resultado").toString().equals("true")){
	    	
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray)joResultado.get("jsonResultado");
			Iterator<JSONObject> joIterator = jaResultado.iterator();
		    while (joIterator.hasNext()) 
		    {
		    	joFila = joIterator.next();
		    	
	            // The group key is read once as an int and used both for the BaseIva lookup and
	            // the output entry.
	            int intIdBaseIva = Integer.parseInt((String) joFila.get("id_base_iva" ));

	            // One BaseIva query runs per grouped row, so the number of extra round trips
	            // equals the number of distinct tax bases.
	            baseIva = new BaseIva();
	            baseIva.setId(intIdBaseIva);
	            baseIva.consultarBaseIva();
	            
		    	joIDV = new JSONObject();
		    	joIDV.put("idBaseIva", intIdBaseIva);
	            // The looked-up BaseIva object is converted to JSON by UtilJson and nested under
	            // "baseIva", next to the two sums.
	            joIDV.put("baseIva", UtilJson.objectToJson(baseIva));
			    joIDV.put("valor", Double.parseDouble((String) joFila.get("valor" )));
			    joIDV.put("valorIva", Double.parseDouble((String) joFila.get("valor_iva" )));
			    jaIDV.add(joIDV);
		    }
		    
		    joRespuesta = new JSONObject();
		    // An empty "jsonResultado" array still yields true with an empty jaResultado; "Sin
		    // registros" appears only when "resultado" is not true.
		    joRespuesta.put("resultado", true);
		    joRespuesta.put("jaResultado", jaIDV);
		    
		    return joRespuesta;
			
	    }
	    else{
	    	System.out.println("sin registros");
	    	joRespuesta.put("resultado", false);
		    joRespuesta.put("mensaje", "Sin registros");
	    }

		return joRespuesta;
	}
	
	/**
	 * Inserts one row from the current fields through the "grabar" action and returns the raw
	 * reply from whichever route was used.
	 */
	public JSONObject adicionarItemDevolucionVenta(){
		
		JSONObject joItemDevolucionVenta = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joIDV = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joResultado = new JSONObject();
		
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();

		// Twelve columns are written, the full key plus the item values; estado_exportacion is not
		// among them.
		joCampo.put("campo", "id_almacen");
		joCampo.put("valor", Integer.toString(getIdAlmacen()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "numero");
		joCampo.put("valor", Integer.toString(getNumero()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "item");
		joCampo.put("valor", Integer.toString(getItem()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "item_factura");
		joCampo.put("valor", Integer.toString(getItemFactura()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "codigo_articulo");
		joCampo.put("valor", getCodigoArticulo());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_articulo");
		joCampo.put("valor", Integer.toString(getIdArticulo()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo = new JSONObject();
		joCampo.put("campo", "id_base_iva");
		joCampo.put("valor", Integer.toString(getIdBaseIva()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_presentacion");
		joCampo.put("valor", Integer.toString(getIdPresentacion()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "cantidad_presentacion");
		joCampo.put("valor", Double.toString(getCantidadPresentacion()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "cantidad_unidad_medida");
		joCampo.put("valor", Double.toString(getCantidadUnidadMedida()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "valor");
		joCampo.put("valor", Double.toString(getValor()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_iva");
		joCampo.put("valor", Double.toString(getValorIva()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
		
		// The insert action targets the table by name and lists column, value and type triples
		// instead of conditions.
		joIDV.put("tabla", "item_devolucion_venta");
		joIDV.put("camposAccion", jaCamposAccion);
        // Asks the receiver to return the generated identifier in the reply.
        joIDV.put("retornaId", true);
        
		// jsonConsulta holds one empty object, and jsonPrincipal holds this single insert wrapped
		// in an array.
		jaConsulta.add(joConsulta);
		jaAcciones.add(joIDV);

		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);

		// The "grabar" wrapper goes only to the web service; the database path gets joParametros
		// through grabarGeneral.
		joItemDevolucionVenta.put("accion", "grabar");
		joItemDevolucionVenta.put("jsonParametros", joParametros);
		
		JSONObject joLC = new JSONObject();
	    licenciaCaja = new LicenciaCaja();
	    joLC = licenciaCaja.obtenerLicenciaCaja();

	    if (joLC.get("conexionCaja").equals("BD")) {

	        try {
	            DataBase dataBase = new DataBase(
	                (String) joLC.get("tipoBD"),
	                (String) joLC.get("nombreBD"),
	                (String) joLC.get("usuarioBD"),
	                (String) joLC.get("passwordBD"),
	                (String) joLC.get("hostBD"),
	                (int) joLC.get("puertoBD"));
	            
	            // The reply is returned unchanged, so its shape is whatever grabarGeneral
	            // produces.
	            joResultado = dataBase.grabarGeneral(joParametros, true);
	            
	            System.out.println("lpq - joRespuesta adicionarItemDevolucionVenta: " + joResultado.toString());
	        } catch (Exception e) {
	            // A database failure is only printed, so the method returns the empty joResultado
	            // without a "resultado" key.
	            e.printStackTrace();
	        }

	    } else
	    {
			/*consumo POS centralizado*/
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
	    	try 
	    	{
				slWSPos = new PosWSServiceLocator();
	    		posWS = slWSPos.getPosWSPort();
	    		
	    		joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joItemDevolucionVenta.toString()));			
	        } 
	    	catch (Exception e)
	        {
	    		System.out.println("Error en conexion a WebService Recibo Caja");
	            e.printStackTrace();
	            // Web-service failures return Boolean false and a connection message, unlike the
	            // database branch above.
	            joResultado.put("resultado", false);
	            joResultado.put("mensaje", "Error en conexión al servidor");
	            return joResultado;
	        }
	    }

	    // Both successful routes end here with the untouched reply.
	    return joResultado;
	}
	
	/**
	 * Updates only estado_exportacion on the row matched by idAlmacen, numero and item, through
	 * the "actualizar" action, and returns the raw reply.
	 */
	public JSONObject actualizarEstadoItemDevolucionVenta() {
		
		JSONObject joItemDevolucionVenta = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joIDV = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joResultado = new JSONObject();
		
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;

		// The new state is taken from estadoExportacion, so the caller sets it, together with the
		// three key fields, before calling.
		joCampo.put("campo", "estado_exportacion");
		joCampo.put("valor", getEstadoExportacion());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		// All three key parts are always sent, including zeros, so with an unset key the update
		// matches rows whose key columns are 0.
		joCondicion.put("campo", "id_almacen");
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
		
		joIDV.put("tabla", "item_devolucion_venta");
		joIDV.put("camposAccion", jaCamposAccion);
		joIDV.put("condiciones", jaCondiciones);
		
		jaConsulta.add(joConsulta);
		
		joParametros.put("jsonConsulta", jaConsulta);
		// Here jsonPrincipal is a single object, whereas the insert sends an array with one
		// action.
		joParametros.put("jsonPrincipal", joIDV);
		
		// As with the insert, the wrapper is only for the web service; DataBase.actualizarGeneral
		// receives joParametros.
		joItemDevolucionVenta.put("accion", "actualizar");
		joItemDevolucionVenta.put("jsonParametros", joParametros);
		
		JSONObject joLC = new JSONObject();
    	licenciaCaja = new LicenciaCaja();
    	joLC = licenciaCaja.obtenerLicenciaCaja();

	    if (joLC.get("conexionCaja").equals("BD")) {

	        try {
	            DataBase dataBase = new DataBase(
	                (String) joLC.get("tipoBD"),
	                (String) joLC.get("nombreBD"),
	                (String) joLC.get("usuarioBD"),
	                (String) joLC.get("passwordBD"),
	                (String) joLC.get("hostBD"),
	                (int) joLC.get("puertoBD"));
	            
	            // The reply comes straight from actualizarGeneral; if it throws, only the stack
	            // trace is printed and an empty object is returned.
	            joResultado = dataBase.actualizarGeneral(joParametros, true);
	            
	            System.out.println("lpq - joRespuesta actualizarEstadoItemDevolucionVenta: " + joResultado.toString());
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	    else
	    {
	    	try 
	    	{
				slWSPos = new PosWSServiceLocator();
	    		posWS = slWSPos.getPosWSPort();
	    		
	    		joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joItemDevolucionVenta.toString()));
	        } 
	    	catch (Exception e)
	        {
	    		System.out.println("Error en la conexion a WebService");
	            e.printStackTrace();
	            // Web-service failures return Boolean false and the message "Error insertando".
	            joResultado.put("resultado", false);
	            joResultado.put("mensaje", "Error insertando");
	            return joResultado;
	        }
	        
	    }
        
        // Returns either the service reply, the database reply or the empty object left by a
        // database failure.
        return joResultado;
}
	/**
	 * @return the cantidadUnidadMedida
	 */
	public double getCantidadUnidadMedida() {
		return cantidadUnidadMedida;
	}
	/**
	 * @param cantidadUnidadMedida the cantidadUnidadMedida to set
	 */
	public void setCantidadUnidadMedida(double cantidadUnidadMedida) {
		this.cantidadUnidadMedida = cantidadUnidadMedida;
	}
	/**
	 * @return the idAlmacen
	 */
	public int getIdAlmacen() {
		return idAlmacen;
	}
	/**
	 * @return the numero
	 */
	public int getNumero() {
		return numero;
	}
	/**
	 * @return the valor
	 */
	public double getValor() {
		return valor;
	}
	/**
	 * @param idAlmacen the idAlmacen to set
	 */
	public void setIdAlmacen(int idAlmacen) {
		this.idAlmacen = idAlmacen;
	}
	/**
	 * @param numero the numero to set
	 */
	public void setNumero(int numero) {
		this.numero = numero;
	}
	/**
	 * @param valor the valor to set
	 */
	public void setValor(double valor) {
		this.valor = valor;
	}
	/**
	 * @return the item
	 */
	public int getItem() {
		return item;
	}
	/**
	 * @param item the item to set
	 */
	public void setItem(int item) {
		this.item = item;
	}
	/**
	 * @return the idArticulo
	 */
	public int getIdArticulo() {
		return idArticulo;
	}
	/**
	 * @param idArticulo the idArticulo to set
	 */
	public void setIdArticulo(int idArticulo) {
		this.idArticulo = idArticulo;
	}
	/**
	 * @return the idBaseIva
	 */
	public int getIdBaseIva() {
		return idBaseIva;
	}
	/**
	 * @param idBaseIva the idBaseIva to set
	 */
	public void setIdBaseIva(int idBaseIva) {
		this.idBaseIva = idBaseIva;
	}
	/**
	 * @return the idPresentacion
	 */
	public int getIdPresentacion() {
		return idPresentacion;
	}
	/**
	 * @param idPresentacion the idPresentacion to set
	 */
	public void setIdPresentacion(int idPresentacion) {
		this.idPresentacion = idPresentacion;
	}
	/**
	 * @return the cantidadPresentacion
	 */
	public double getCantidadPresentacion() {
		return cantidadPresentacion;
	}
	/**
	 * @param cantidadPresentacion the cantidadPresentacion to set
	 */
	public void setCantidadPresentacion(double cantidadPresentacion) {
		this.cantidadPresentacion = cantidadPresentacion;
	}
	/**
	 * @return the valorIva
	 */
	public double getValorIva() {
		return valorIva;
	}
	/**
	 * @param valorIva the valorIva to set
	 */
	public void setValorIva(double valorIva) {
		this.valorIva = valorIva;
	}
	/**
	 * @return the estadoExportacion
	 */
	public String getEstadoExportacion() {
		return estadoExportacion;
	}
	/**
	 * @param estadoExportacion the estadoExportacion to set
	 */
	public void setEstadoExportacion(String estadoExportacion) {
		this.estadoExportacion = estadoExportacion;
	}
	/**
	 * @return the codigoArticulo
	 */
	public String getCodigoArticulo() {
		return codigoArticulo;
	}
	/**
	 * @param codigoArticulo the codigoArticulo to set
	 */
	public void setCodigoArticulo(String codigoArticulo) {
		this.codigoArticulo = codigoArticulo;
	}
	/**
	 * @param itemFactura the itemFactura to set
	 */
	public void setItemFactura(int itemFactura) {
		this.itemFactura = itemFactura;
	}
	/**
	 * @return the itemFactura
	 */
	public int getItemFactura() {
		return itemFactura;
	}
	/**
	 * @return the arrayNumero
	 */
	public ArrayList<Integer> getArrayNumero() {
		// The stored list object itself is returned, so adding numbers to it changes the next sum
		// query directly.
		return arrayNumero;
	}
	/**
	 * @param arrayNumero the arrayNumero to set
	 */
	public void setArrayNumero(ArrayList<Integer> arrayNumero) {
		// Stores the given reference as is; passing null makes the size() check in
		// acumularImpuestoItemDevolucionVenta throw.
		this.arrayNumero = arrayNumero;
	}
}
