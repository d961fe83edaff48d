/*
 * Stores, reads, renumbers and totals the lines of one point-of-sale invoice in the table
 * item_factura, where a line is keyed by till id, invoice number and line number. Each method that
 * talks to the backend first builds a JSON request from field, condition and parameter objects. It
 * then reads connection settings from LicenciaCaja. When "conexionCaja" is "BD" the parameters go
 * straight to a DataBase instance; otherwise the action envelope is sent as text through
 * PosWS.WSPos("general", ...) and the reply string is parsed. Replies are tested through their
 * "resultado" key and turned into JSON answers or into this object's own fields, so idCaja and
 * numero (and item where it is used) must be set before calling.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ItemFactura {

	/**
	 * idCaja, numero and item together pick out one invoice line, and they are the only inputs to
	 * the query conditions. Methods that act on a single line use all three.
	 * calcularTotalItemFactura, calcularItemSiguienteItemFactura, armarJABasesIvaItemFactura,
	 * listarItemFactura and contarPreciosItemFactura use only idCaja and numero, so they cover
	 * every line of the invoice.
	 */
	private int idCaja = 0;
	private long numero = 0;
	private int item = 0;
	private int idVendedor = 0;
	private int idArticulo = 0;
	private String codigoArticulo = "";
	/**
	 * Quantities and money values are kept as doubles and sent as Double.toString text, so a
	 * quantity of 3 travels as "3.0" and a value of 1500 as "1500.0" in every payload below.
	 */
	private double cantidadUnidadMedida = 0;
	private double valorUnidad = 0;
	private int idPresentacion = 0;
	private double cantidadPresentacion = 0;
	private double valorPresentacion = 0;
	private double valorItem = 0;
	private int idBaseIva = 0;
	private double valorIva = 0;
	private double porcentajeDescuento = 0;
	private double valorDescuento = 0;
	private int itemPromocion = 0;
	/**
	 * The two returned-quantity fields are written only by the two insert builders and filled only
	 * by consultarItemFactura. actualizarValorItemFactura and listarItemFactura neither send nor
	 * read them.
	 */
	private double cantidadUMDevuelta = 0;
	private double cantidadPresDevuelta = 0;
	
	// Conexion
	LicenciaCaja licenciaCaja;

	/**
	 * Loads one invoice line, chosen by idCaja, numero and item, into this object's fields.
	 * Returns {"resultado":"true"} when the load succeeds. On a backend refusal it returns the
	 * backend's own reply object, and on a connection error it returns resultado "false" with a
	 * message.
	 */
	public JSONObject consultarItemFactura() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joItemFactura =  new JSONObject();
		JSONObject joResultado =  new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		// Every name requested here is read back by the same name from salidaConsulta further
		// down. Renaming or removing one means changing both places, or the matching parse will
		// fail.
		jaCampos.add("id_articulo");
		jaCampos.add("codigo_articulo");
		jaCampos.add("valor_unidad");
		jaCampos.add("valor_presentacion");
		jaCampos.add("id_vendedor");
		jaCampos.add("id_presentacion");
		jaCampos.add("cantidad_unidad_medida");
		jaCampos.add("cantidad_presentacion");
		jaCampos.add("valor_item");
		jaCampos.add("id_base_iva");
		jaCampos.add("valor_iva");
		jaCampos.add("porcentaje_descuento");
		jaCampos.add("valor_descuento");
		jaCampos.add("item_promocion");
		jaCampos.add("cantidad_um_devuelta");
		jaCampos.add("cantidad_pres_devuelta");
		jaCampos.add("codigo_articulo");
		jaCampos.add("codigo_articulo");
		jaCampos.add("codigo_articulo");

		// The three equality conditions on the key are meant to narrow the query to a single row.
		// numero goes through Long.toString, so invoice numbers beyond the int range still travel
		// as plain text.
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Long.toString(this.getNumero()));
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
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		joItemFactura.put("accion", "consultar");
		joItemFactura.put("jsonParametros", joParametros);

		// Obtener conexion
		JSONObject joLC = new JSONObject();
		// A fresh LicenciaCaja is created on every call, and the map it returns decides the route.
		// On the database route puertoBD must come back as an Integer, because it is cast and
		// unboxed directly.
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		
		// The database route receives only joParametros (table, columns, conditions). The
		// web-service route sends joItemFactura, which wraps those same parameters under the
		// action "consultar".
		if(joLC.get("conexionCaja").equals("BD")) {
			try{

				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), ((Integer)joLC.get("puertoBD")).intValue());
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("lpq - joRespuesta consultarItemFactura: " + joResultado.toString());

			}catch(Exception e){
				e.printStackTrace();
				joRespuesta.put("resultado", "false");
				joRespuesta.put("mensaje", "Error conectando a Base de datos");
				return joRespuesta;
			}
		}else {
			// Dar valor inicial de las variables
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();

				joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joItemFactura.toString()));

				System.out.println("lpq - joResultado medio_pago" + joResultado.toString() );

			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();

				joRespuesta.put("resultado", "false");
				joRespuesta.put("mensaje", "Error conectando a Web Service");				
				return joRespuesta;
			} 
		}

		// Calling toString() lets this test pass whether the reply holds Boolean true or the
		// string "true". Each column is parsed into its field in turn. A missing or non-numeric
		// column throws out of the method and leaves the fields before it already overwritten.
		if(joResultado.get("resultado").toString().equals("true")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			this.setIdVendedor(Integer.parseInt( (String) joSalidaConsulta.get("id_vendedor")));
			this.setIdArticulo(Integer.parseInt((String) joSalidaConsulta.get("id_articulo")));
			this.setCodigoArticulo((String) joSalidaConsulta.get("codigo_articulo"));
			this.setCantidadUnidadMedida(Double.parseDouble( (String) joSalidaConsulta.get("cantidad_unidad_medida")));
			this.setValorUnidad(Double.parseDouble( (String) joSalidaConsulta.get("valor_unidad")));
			this.setIdPresentacion(Integer.parseInt((String) joSalidaConsulta.get("id_presentacion")));
			this.setCantidadPresentacion(Double.parseDouble( (String) joSalidaConsulta.get("cantidad_presentacion")));
			this.setValorPresentacion(Double.parseDouble( (String) joSalidaConsulta.get("valor_presentacion")));
			this.setValorItem(Double.parseDouble( (String) joSalidaConsulta.get("valor_item")));
			this.setIdBaseIva(Integer.parseInt( (String) joSalidaConsulta.get("id_base_iva")));
			this.setValorIva(Double.parseDouble( (String) joSalidaConsulta.get("valor_iva")));
			this.setPorcentajeDescuento(Double.parseDouble( (String) joSalidaConsulta.get("porcentaje_descuento")));
			this.setValorDescuento(Double.parseDouble( (String) joSalidaConsulta.get("valor_descuento")));
			this.setItemPromocion(Integer.parseInt( (String) joSalidaConsulta.get("item_promocion")));
			this.setCantidadUMDevuelta(Double.parseDouble( (String) joSalidaConsulta.get("cantidad_um_devuelta")));
			this.setCantidadPresDevuelta(Double.parseDouble( (String) joSalidaConsulta.get("cantidad_pres_devuelta")));

			joRespuesta.put("resultado", "true");
		}else {
			// Returning the backend reply unchanged passes its message and any other keys straight
			// to the caller.
			joRespuesta = joResultado;
		}

		return joRespuesta;
	}

	/**
	 * Overwrites six money columns of one invoice line (unit value, presentation value, discount
	 * value, discount percent, tax value, line value) with this object's current field values.
	 * Quantities, article and seller columns are left as they are. The backend reply is returned
	 * unchanged.
	 */
	public JSONObject actualizarValorItemFactura() {
		JSONObject joFactura =  new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joIF = new JSONObject();
		JSONObject joParametros =  new JSONObject();
		JSONObject joCondicion =  new JSONObject();
		JSONObject joResultado =  new JSONObject();

		JSONArray jaConsulta =  new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		// Campos de accion

		joCampo.put("campo", "valor_unidad");
		// Each update entry carries campo, valor and tipo. Every value here is a double turned to
		// text, so these fields should be set before the call; untouched fields would write 0.0.
		joCampo.put("valor", Double.toString(getValorUnidad()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "valor_presentacion");
		joCampo.put("valor", Double.toString(getValorPresentacion()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "valor_descuento");
		joCampo.put("valor", Double.toString(getValorDescuento()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "porcentaje_descuento");
		joCampo.put("valor", Double.toString(getPorcentajeDescuento()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "valor_iva");
		joCampo.put("valor", Double.toString(getValorIva()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "valor_item");
		joCampo.put("valor", Double.toString(getValorItem()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);		

		// Condicion
		joCondicion.put("campo", "id_caja");
		// The same three-part key as in consultarItemFactura limits the update to the single line
		// given by idCaja, numero and item.
		joCondicion.put("valor", Integer.toString(getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Long.toString(getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "item");
		joCondicion.put("valor", Integer.toString(getItem()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		// Actualizacion
		joIF.put("tabla", "item_factura");
		joIF.put("camposAccion", jaCamposAccion);
		joIF.put("condiciones", jaCondiciones);

		// jaConsulta holds one empty object, as in the insert builders. In this action
		// jsonPrincipal is a single object, whereas the insert payloads carry an array there.
		jaConsulta.add(joConsulta);
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", joIF);
		joFactura.put("accion", "actualizar");
		joFactura.put("jsonParametros", joParametros);

		// Obtener conexion
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		
		// The database route calls actualizarGeneral with joParametros. The web-service route
		// sends joFactura, whose action is "actualizar".
		if(joLC.get("conexionCaja").equals("BD")) {
			try{

				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), ((Integer)joLC.get("puertoBD")).intValue());
				joResultado = dataBase.actualizarGeneral(joParametros, true);
				System.out.println("lpq - joRespuesta actualizarValorItemFactura: " + joResultado.toString());

			}catch(Exception e){
				e.printStackTrace();
				// On an exception "resultado" is set to Boolean false together with a message, and
				// that object is returned at once.
				joResultado.put("resultado", false);
				joResultado.put("mensaje", "Error actualizando");
				return joResultado;
			}
		}else {
			// Dar valor inicial de las variables
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();

				joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joFactura.toString()));

			} catch (Exception e) {
				// Respuesta de error
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();
				joResultado.put("resultado", false);
				joResultado.put("mensaje", "Error insertando");				
				return joResultado;
			} 
		}
		return joResultado;
	}


	/**
	 * Builds the full insert envelope for this line (action "grabar") and returns it without
	 * sending it. Its column list is identical to the one in grabarItemFactura, so any change to
	 * the columns has to be made in both methods.
	 */
	public JSONObject armarJsonGrabarItemFactura() {
		JSONObject joItemFactura =  new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joItmFct = new JSONObject();
		JSONObject joParametros = new JSONObject();
		
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();

		joCampo.put("campo", "id_caja");
		// All 19 instance fields become columns of the insert, starting with the three key parts.
		// Every entry except codigo_articulo is typed int or double and sent as text.
		joCampo.put("valor", Integer.toString(this.getIdCaja()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "numero");
		joCampo.put("valor", Long.toString(this.getNumero()));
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
		// codigo_articulo is the only column typed "string". The field is put in as it is, so an
		// unset article code goes out as the field's initial empty value.
		joCampo.put("valor", this.getCodigoArticulo());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "cantidad_unidad_medida");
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
		joCampo.put("campo", "item_promocion");
		joCampo.put("valor", Integer.toString(this.getItemPromocion()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);		

		joCampo = new JSONObject();
		joCampo.put("campo", "cantidad_um_devuelta");
		joCampo.put("valor", Double.toString(this.getCantidadUMDevuelta()));
		joCampo.put("tipo", "double");		
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "cantidad_pres_devuelta");
		joCampo.put("valor", Double.toString(this.getCantidadPresDevuelta()));
		joCampo.put("tipo", "double");		
		jaCamposAccion.add(joCampo);

		joItmFct.put("tabla", "item_factura");
		joItmFct.put("camposAccion", jaCamposAccion);
		// retornaId false asks for no generated id back. jsonPrincipal is an array of actions,
		// here holding just this one insert.
		joItmFct.put("retornaId", false);
		jaConsulta.add(joConsulta);
		jaAcciones.add(joItmFct);
		
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);

		joItemFactura.put("accion", "grabar");
		joItemFactura.put("jsonParametros", joParametros);
		return joItemFactura;
	}

	/**
	 * Builds the same insert as armarJsonGrabarItemFactura and sends it. The reply is reduced to
	 * resultado true, or to resultado false with a message and codigoDB.
	 */
	public JSONObject grabarItemFactura() {
		JSONObject joItemFactura =  new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joItmFct = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();

		joCampo.put("campo", "id_caja");
		joCampo.put("valor", Integer.toString(this.getIdCaja()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "numero");
		joCampo.put("valor", Long.toString(this.getNumero()));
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
		joCampo.put("campo", "item_promocion");
		joCampo.put("valor", Integer.toString(this.getItemPromocion()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);		

		joCampo = new JSONObject();
		joCampo.put("campo", "cantidad_um_devuelta");
		joCampo.put("valor", Double.toString(this.getCantidadUMDevuelta()));
		joCampo.put("tipo", "double");		
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "cantidad_pres_devuelta");
		joCampo.put("valor", Double.toString(this.getCantidadPresDevuelta()));
		joCampo.put("tipo", "double");		
		jaCamposAccion.add(joCampo);

		joItmFct.put("tabla", "item_factura");
		joItmFct.put("camposAccion", jaCamposAccion);
		joItmFct.put("retornaId", false);
		jaConsulta.add(joConsulta);
		jaAcciones.add(joItmFct);
		
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);

		joItemFactura.put("accion", "grabar");
		joItemFactura.put("jsonParametros", joParametros);

		// Obtener conexion
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		
		if(joLC.get("conexionCaja").equals("BD")) {
			try{

				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), ((Integer)joLC.get("puertoBD")).intValue());
				// The database route calls grabarGeneral with joParametros. The web-service route
				// sends the whole envelope with the action "grabar".
				joResultado = dataBase.grabarGeneral(joParametros, true);
				System.out.println("lpq - joRespuesta grabarItemFactura: " + joResultado.toString());

			}catch(Exception e){
				// A connection failure on either route returns codigoDB "5" with a message naming
				// the channel. Callers can tell this apart from a refusal, whose codigoDB is
				// copied from the backend.
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la conexion a Base de datos grabando factura");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}
		}else {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();

				joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joItemFactura.toString()));
				System.out.println("lpq - joResultado grabar factura: " + joResultado.toString() );

			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();

				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la conexion a WebService grabando item_factura");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}
		}

		// On a refusal the backend message gets " item_factura" appended; for example "Registro
		// duplicado" becomes "Registro duplicado item_factura". The backend's codigoDB is passed
		// on as it is.
		if(joResultado.get("resultado").toString().equals("true")) {
			joRespuesta.put("resultado", true);
		}else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", joResultado.get("mensaje") + " item_factura");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}			

		return joRespuesta;
	}

	/**
	 * Adds up valor_item, valor_iva and valor_descuento over every line of the invoice (idCaja
	 * plus numero, with no item filter). Returns the three totals as text under totalItem,
	 * totalIva and totalDescuento.
	 */
	public JSONObject calcularTotalItemFactura(){
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joItemFactura =  new JSONObject();
		JSONObject joResultado =  new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		// The aliases total_item, total_iva and total_descuento are the keys read from
		// salidaConsulta below, so each alias and its matching read must change together.
		jaCampos.add("sum(valor_item) as total_item");
		jaCampos.add("sum(valor_iva) as total_iva");
		jaCampos.add("sum(valor_descuento) as total_descuento");

		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Long.toString(this.getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "item_factura");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		joItemFactura.put("accion", "consultar");
		joItemFactura.put("jsonParametros", joParametros);

		// Obtener conexion
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		
		if(joLC.get("conexionCaja").equals("BD")) {
			try{

				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), ((Integer)joLC.get("puertoBD")).intValue());
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("lpq - joRespuesta calcularTotalItemFactura: " + joResultado.toString());

			}catch(Exception e){
				e.printStackTrace();
				// A connection failure returns Boolean false with a connection message. A backend
				// refusal instead reaches the "Sin registros" branch below.
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexión a Base de datos");
				return joRespuesta;
			}
		}else {
			// Dar valor inicial de las variables
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();

				joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joItemFactura.toString()));

			} catch (Exception e) {
				System.out.println("Error en conexion a WebService parametro");
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexión al servidor");
				return joRespuesta;
			} 
		}

		// Each sum is parsed and then turned back into text. A sum of "15000" becomes 15000.0 and
		// is returned as "15000.0", so callers always get a decimal point.
		if(joResultado.get("resultado").toString().equals("true")) {
			double totalItem;
			double totalIva;
			double totalDescuento;
			
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			joRespuesta = new JSONObject();
			joRespuesta.put("resultado", true);
			
			totalItem = Double.parseDouble((String) joSalidaConsulta.get("total_item"));
			totalIva = Double.parseDouble((String) joSalidaConsulta.get("total_iva"));
			totalDescuento = Double.parseDouble((String) joSalidaConsulta.get("total_descuento"));
			
			joRespuesta.put("totalItem", Double.toString(totalItem));
			joRespuesta.put("totalIva", Double.toString(totalIva));
			joRespuesta.put("totalDescuento", Double.toString(totalDescuento));
			return joRespuesta;
		}else {
			// Any reply that is not true, whatever its cause, is reported as "Sin registros" with
			// Boolean false. The backend's own message is dropped.
			System.out.println("sin registros");

			joRespuesta = new JSONObject();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Sin registros");				
			return joRespuesta;
		}

	}// fin calcularTotalItemFactura	

	/**
	 * Finds the next free line number for the invoice, which is the highest existing item plus
	 * one. Returns it as an int under itemSiguiente.
	 */
	public JSONObject calcularItemSiguienteItemFactura(){
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joItemFactura =  new JSONObject();
		JSONObject joResultado =  new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		int itemSiguiente = 0;

		// max(item) spans only the lines matching the two invoice conditions, so each
		// till-and-invoice pair keeps its own count.
		jaCampos.add("max(item) as ultimo_item");

		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Long.toString(this.getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "item_factura");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		joItemFactura.put("accion", "consultar");
		joItemFactura.put("jsonParametros", joParametros);

		// Obtener conexion
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		
		if(joLC.get("conexionCaja").equals("BD")) {
			try{

				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), ((Integer)joLC.get("puertoBD")).intValue());
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("lpq - joRespuesta calcularItemSiguienteItemFactura...: " + joResultado.toString());

			}catch(Exception e){
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexión a Base de datos");
				return joRespuesta;
			}
		}else {
			// Dar valor inicial de las variables
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();

				joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joItemFactura.toString()));

			} catch (Exception e) {
				System.out.println("Error en conexion a WebService parametro");
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexión al servidor");
				return joRespuesta;
			} 
		}

		if(joResultado.get("resultado").toString().equals("true")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");

			joRespuesta.put("resultado", true);
			try {
				// If the highest line is 4, the next item is 5. When ultimo_item is missing or not
				// numeric, for example on an invoice with no lines, parseInt throws
				// NumberFormatException and the catch starts the count at 1.
				itemSiguiente = Integer.parseInt((String) joSalidaConsulta.get("ultimo_item")) + 1;
			}catch (NumberFormatException e) {
				itemSiguiente = 1;
			}
		}else {
			// A reply that is not true still gives resultado true with itemSiguiente 1. Only a
			// connection failure makes this method report resultado false.
			joRespuesta.put("resultado", true);
			itemSiguiente = 1;
		}
		
		joRespuesta.put("itemSiguiente", itemSiguiente);
		return joRespuesta;
		
	}
	
	/**
	 * Groups the invoice's lines by tax base and returns one object per base with iva, idBaseIva,
	 * valorItem and valorIva. The base rate comes from base_iva through a join on id_base_iva.
	 */
	public JSONArray armarJABasesIvaItemFactura() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joIF =  new JSONObject();
		JSONObject joResultado =  new JSONObject();
		JSONObject joFila =  new JSONObject();
		JSONObject joCampo =  new JSONObject();
		JSONObject joFuente =  new JSONObject();
		
		JSONArray jaCampos =  new JSONArray();
		JSONArray jaCondiciones =  new JSONArray();
		JSONArray jaIF =  new JSONArray();

		// The base rate column gets the alias iva. The groupBy and orderBy strings below refer to
		// that alias, so the alias and those strings must match.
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
		joCampo.put("campo", "sum(valor_iva) as valor_iva");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Long.toString(this.getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		// The table string carries the whole join, with "if" as the alias for item_factura and
		// "bi" for base_iva. The column names "bi.base" and "id_base_iva" in the column list
		// depend on those aliases.
		joParametros.put("tabla", "item_factura if inner join base_iva bi on if.id_base_iva = bi.id");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "iva, id_base_iva");
		joParametros.put("orderBy", "iva, id_base_iva");
		joParametros.put("orden", "");
		// The limit values "0" and "0" are passed on here as they are. listarItemFactura,
		// eliminarItemFactura and contarPreciosItemFactura send the same pair.
		joParametros.put("limiteInicio", "0");
		joParametros.put("limiteFin", "0");

		joIF.put("accion", "listarTabla");
		joIF.put("jsonParametros", joParametros);

		// Obtener conexion
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		
		if(joLC.get("conexionCaja").equals("BD")) {
			try{

				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), ((Integer)joLC.get("puertoBD")).intValue());
				joResultado = dataBase.listarTabla(joParametros);
				System.out.println("lpq - joRespuesta armarJABasesIvaItemFactura: " + joResultado.toString());

			}catch(Exception e){
				e.printStackTrace();
				// A connection failure returns null, but a reply that is not true returns an empty
				// array. Callers therefore have to handle both null and empty.
				return null;
			}
		}else {
			// Dar valor inicial de las variables
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();

				joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joIF.toString()));

			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService ItemFactura group iva");
				e.printStackTrace();
				return null;
			} 
		}

		if(joResultado.get("resultado").toString().equals("true")) {
			JSONArray jaResultado = new JSONArray();
			
			jaResultado = (JSONArray) joResultado.get("jsonResultado");

			Iterator<JSONObject> joIterator = jaResultado.iterator();
			while (joIterator.hasNext()) {
				joFila = joIterator.next();
				joIF = new JSONObject();
				
				// Suppose two lines at a base rate of 19 with id_base_iva 2 have line values 1000
				// and 2000 and tax 190 and 380. They form one row, and the result is {iva 19.0,
				// idBaseIva 2, valorItem 3000.0, valorIva 570.0}. All four columns must come back
				// as numeric strings.
				joIF.put("iva", Double.parseDouble((String) joFila.get("iva")));
				joIF.put("idBaseIva", Integer.parseInt((String) joFila.get("id_base_iva")));
				joIF.put("valorItem", Double.parseDouble((String) joFila.get("valor_item")));
				joIF.put("valorIva", Double.parseDouble((String) joFila.get("valor_iva")));
				
				jaIF.add(joIF);
			}//Fin while iterator

			return jaIF;
		}else {
			return jaIF;
		}
		
	}

	/**
	 * Deletes one invoice line and closes the gap by moving every later line down by one. This
	 * takes two calls: a listing of the later item numbers, then one package holding the delete
	 * and the renumbering updates.
	 */
	public JSONObject eliminarItemFactura() {
		JSONObject joIF = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joRespuesta = new JSONObject();

		JSONObject joCondicion =  new JSONObject();
		JSONObject joIFUpdate =  new JSONObject();
		JSONObject joIFList =  new JSONObject();
		JSONObject joCampo =  new JSONObject();
		JSONObject joFuente =  new JSONObject();
		JSONObject joResultado =  new JSONObject();
		JSONObject joAccion = new JSONObject();
		JSONObject joConsulta = new JSONObject();		

		JSONArray jaCondiciones =  new JSONArray();
		JSONArray jaCampos =  new JSONArray();
		JSONArray jaPaquete = new JSONArray();
		JSONArray jaConsulta = new JSONArray();

		int nextItem;

		// Listar items siguientes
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
		joCondicion.put("valor", Long.toString(this.getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "item");
		joCondicion.put("valor", Integer.toString(this.getItem()));
		joCondicion.put("tipo", "int");
		// The ">" operator picks only the lines after the one being removed. The ordering by item
		// ascending, set just below, is what makes the renumbering order safe.
		joCondicion.put("operador", ">");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "item_factura");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "item");		
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", "0");
		joParametros.put("limiteFin", "0");

		joIFList.put("accion", "listarTabla");
		joIFList.put("jsonParametros", joParametros);

		// Obtener conexion
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		
		if(joLC.get("conexionCaja").equals("BD")) {
			try{

				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), ((Integer)joLC.get("puertoBD")).intValue());
				joResultado = dataBase.listarTabla(joParametros);
				System.out.println("lpq - joRespuesta eliminarItemFactura: " + joResultado.toString());

			}catch(Exception e){
				e.printStackTrace();
				// If the listing fails to connect, the method returns null and nothing is deleted,
				// because the package has not been built yet.
				return null;
			}
		}else {
			// Dar valor inicial de las variables
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();

				joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joIFList.toString()));

			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService ItemFactura mayor a item");
				e.printStackTrace();
				return null;
			} 
		}

		// Eliminar registro

		// Condiciones
		joCondicion = new JSONObject();
		jaCondiciones =  new JSONArray();
		joParametros = new JSONObject();
		joIF = new JSONObject();		

		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Long.toString(this.getNumero()));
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

		// The delete goes first in the package, so the line number it removes is free before any
		// update tries to reuse it.
		jaPaquete.add(joIF);

		// Renumerar los items siguientes
		if(joResultado.get("resultado").toString().equals("true")) {
			
			JSONArray jaResultado = new JSONArray();
			
			jaResultado = (JSONArray) joResultado.get("jsonResultado");

			Iterator<JSONObject> joIterator = jaResultado.iterator();
			while (joIterator.hasNext()) {
				JSONObject joFila = joIterator.next();
				nextItem = Integer.parseInt( (String) joFila.get("item"));
				
				joIF = new JSONObject();
				joIFUpdate = new JSONObject();
				joCampo = new JSONObject();
				jaCampos = new JSONArray();
				joCondicion = new JSONObject();
				jaCondiciones =  new JSONArray();
				joParametros = new JSONObject();

				joCampo.put("campo", "item");
				joCampo.put("valor", Integer.toString( nextItem-1));
				joCampo.put("tipo", "int");
				jaCampos.add(joCampo);

				joCondicion.put("campo", "id_caja");
				joCondicion.put("valor", Integer.toString(this.getIdCaja()));
				joCondicion.put("tipo", "int");
				joCondicion.put("operador", "=");
				jaCondiciones.add(joCondicion);

				joCondicion = new JSONObject();
				joCondicion.put("campo", "numero");
				joCondicion.put("valor", Long.toString(this.getNumero()));
				joCondicion.put("tipo", "int");
				joCondicion.put("operador", "=");
				jaCondiciones.add(joCondicion);
				
				joCondicion = new JSONObject();
				joCondicion.put("campo", "item");
				joCondicion.put("valor", Integer.toString( nextItem));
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
				
			}//Fin while iterator

		}

		// Ejecutar el paquete de acciones
		joParametros = new JSONObject();
		// The whole list goes out as a single "ejecutarPaquete" action. The database route passes
		// only the jsonPaquete parameters, and the web-service route sends the full action
		// envelope.
		joParametros.put("jsonPaquete", jaPaquete);

		joAccion.put("accion", "ejecutarPaquete");
		joAccion.put("jsonParametros", joParametros);	

		// Obtener conexion
		joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		
		if(joLC.get("conexionCaja").equals("BD")) {
			try{

				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), ((Integer)joLC.get("puertoBD")).intValue());
				joRespuesta = dataBase.ejecutarPaquete(joParametros);
				System.out.println("lpq - joRespuesta eliminarItemFactura ejecutar paquete: " + joResultado.toString());

			}catch(Exception e){
				// On a failure of either route, "resultado" is set to the string "false" with
				// "Error en eliminacion". On success the reply from the package run is returned as
				// it came.
				e.printStackTrace();
				joRespuesta.put("resultado", "false");
				joRespuesta.put("mensaje", "Error en eliminacion");
			}
		}else {
			// Dar valor inicial de las variables
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();

				joRespuesta = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joAccion.toString()));

			} catch (Exception e) {
				joRespuesta.put("resultado", "false");
				joRespuesta.put("mensaje", "Error en eliminacion");				
			} 
		}
		
		return joRespuesta;
		
	}


	/**
	 * Lists the lines of the invoice ordered by item and converts each row to an object with
	 * camelCase keys. Returns them under jaResultado, or resultado false with "Sin registros".
	 */
	public JSONObject listarItemFactura() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joIF =  new JSONObject();
		JSONObject joResultado =  new JSONObject();
		JSONObject joFila =  new JSONObject();
		JSONObject joCampo =  new JSONObject();
		JSONObject joFuente =  new JSONObject();
		JSONObject joRespuesta = new JSONObject();		
		
		JSONArray jaCampos =  new JSONArray();
		JSONArray jaCondiciones =  new JSONArray();
		JSONArray jaIF =  new JSONArray();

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

		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Long.toString(this.getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		// An idArticulo above 0 narrows the list to that article, and the default 0 lists every
		// line. consultarItemFactura fills idArticulo, so reusing an object after a consultar call
		// filters by that line's article.
		if (this.getIdArticulo() > 0) {
			joCondicion = new JSONObject();
			joCondicion.put("campo", "id_articulo");
			joCondicion.put("valor", Integer.toString( this.getIdArticulo()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		

		joParametros.put("tabla", "item_factura");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "item");		
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", "0");
		joParametros.put("limiteFin", "0");

		joIF.put("accion", "listarTabla");
		joIF.put("jsonParametros", joParametros);
		
		System.out.println("lpq - joIF: " + joIF.toString());

		// Obtener conexion
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		
		if(joLC.get("conexionCaja").equals("BD")) {
			try{

				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), ((Integer)joLC.get("puertoBD")).intValue());
				joResultado = dataBase.listarTabla(joParametros);
				System.out.println("lpq - joRespuesta ListadoItemFactura: " + joResultado.toString());

			}catch(Exception e){
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la consulta");
				return joRespuesta;
			}
		}else {
			// Dar valor inicial de las variables
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();

				joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joIF.toString()));
				System.out.println("lpq - jsonResultado: " + joResultado.toString());

			} catch (Exception e) {
				System.out.println("Error en conexion a WebService articulo");
				e.printStackTrace();

				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la consulta");
				return joRespuesta;
			} 
		}

		if(joResultado.get("resultado").toString().equals("true")) {
			JSONArray jaRespuesta = new JSONArray();
			
			jaRespuesta = (JSONArray) joResultado.get("jsonResultado");

			Iterator<JSONObject> joIterator = jaRespuesta.iterator();
			while (joIterator.hasNext()) {
				joFila = joIterator.next();
				joIF = new JSONObject();

				// Keys are renamed on the way out, and valor_unidad is returned as
				// valorUnidadMedida rather than valorUnidad. The two returned-quantity columns are
				// neither requested nor returned. Every column except codigo_articulo must be a
				// numeric string, or parsing throws.
				joIF.put("item", Integer.parseInt((String) joFila.get("item")));
				joIF.put("idVendedor", Integer.parseInt((String) joFila.get("id_vendedor")));
				joIF.put("idArticulo", Integer.parseInt((String) joFila.get("id_articulo")));
				joIF.put("codigoArticulo", (String) joFila.get("codigo_articulo"));
				joIF.put("cantidadUnidadMedida", Double.parseDouble((String) joFila.get("cantidad_unidad_medida")));
				joIF.put("valorUnidadMedida", Double.parseDouble((String) joFila.get("valor_unidad")));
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
			}//Fin while iterator
			joRespuesta.put("resultado", true);
			joRespuesta.put("jaResultado", jaIF);
			return joRespuesta;
		}else {
			System.out.println("sin registros");
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Sin registros");				
			return joRespuesta;
		}
		
	}

	/**
	 * Counts how many different rounded presentation prices occur among the given lines of the
	 * invoice. Returns the count under totalPrecios.
	 */
	public JSONObject contarPreciosItemFactura(String strItems) {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joItemFactura =  new JSONObject();
		JSONObject joResultado =  new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joCampo =  new JSONObject();
		JSONObject joFuente =  new JSONObject();
		
		JSONArray jaCampos =  new JSONArray();
		JSONArray jaCondiciones =  new JSONArray();
		
		JSONArray jaRespuesta = new JSONArray();

		int intCantidadPrecios = 0;		

		// round() followed by grouping on valor_pres turns each distinct rounded price into one
		// row. Lines priced 1000.4, 1000.2 and 1500 round to 1000, 1000 and 1500, which gives two
		// rows and totalPrecios 2.
		joCampo.put("campo", "round(valor_presentacion) as valor_pres");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Long.toString(this.getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "item");
		// strItems is passed unchanged as the value of an " in " condition on item. This method
		// neither parses nor checks it, so its format has to suit the query builder on the other
		// side.
		joCondicion.put("valor", strItems);
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", " in ");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "item_factura");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "valor_pres");
		joParametros.put("orderBy", "");		
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", "0");
		joParametros.put("limiteFin", "0");

		joItemFactura.put("accion", "listarTabla");
		joItemFactura.put("jsonParametros", joParametros);

		// Obtener conexion
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		
		if(joLC.get("conexionCaja").equals("BD")) {
			try{

				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), ((Integer)joLC.get("puertoBD")).intValue());
				joResultado = dataBase.listarTabla(joParametros);
				System.out.println("lpq - joResultado contar precios: " + joResultado.toString());

			}catch(Exception e){
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				// Connection failures on both routes return codigoDB "5", the same code
				// grabarItemFactura uses, along with a message naming the channel.
				joRespuesta.put("codigoDB", "5");
				joRespuesta.put("mensaje", "Error conectando a Base de datos en contar precio");
				return joRespuesta;
			}
		}else {
			// Dar valor inicial de las variables
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();

				joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joItemFactura.toString()));
				System.out.println("lpq - joResultado contar precios: " + joResultado.toString());

			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();

				joRespuesta.put("resultado", false);
				joRespuesta.put("codigoDB", "5");
				joRespuesta.put("mensaje", "Error conectando a Web services en contar precio");
				return joRespuesta;
			}
		}

		if(joResultado.get("resultado").toString().equals("true")) {
			jaRespuesta = (JSONArray) joResultado.get("jsonResultado");			
			// The count is simply the number of grouped rows returned. An empty result array gives
			// totalPrecios 0 with resultado true.
			intCantidadPrecios = jaRespuesta.size();

			joRespuesta.put("resultado", true);
			joRespuesta.put("totalPrecios", intCantidadPrecios);
			
			return joRespuesta;
		}else {
			System.out.println("sin registros");

			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Sin registros");				
			return joRespuesta;
		}
		
	}// fin contarPreciosItemFactura
	/**
	 * Plain accessors with no checks. idCaja, numero and item must be set before any backend call
	 * because every condition is built from them. The other setters supply the insert and update
	 * payloads, and consultarItemFactura fills them from the backend.
	 */
	public double getValorIva() {
		return valorIva;
	}
	public void setValorIva(double valorIva) {
		this.valorIva = valorIva;
	}
	public int getIdCaja() {
		return idCaja;
	}
	public long getNumero() {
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
	public void setIdCaja(int idCaja) {
		this.idCaja = idCaja;
	}
	public void setNumero(long numero) {
		this.numero = numero;
	}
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
	/**
	 * These returned-quantity accessors are read only by the insert builders and written only by
	 * consultarItemFactura. Changing them has no effect on actualizarValorItemFactura or
	 * listarItemFactura.
	 */
	public double getCantidadUMDevuelta() {
		return cantidadUMDevuelta;
	}
	public void setCantidadUMDevuelta(double cantidadUMDevuelta) {
		this.cantidadUMDevuelta = cantidadUMDevuelta;
	}
	public double getCantidadPresDevuelta() {
		return cantidadPresDevuelta;
	}
	public void setCantidadPresDevuelta(double cantidadPresDevuelta) {
		this.cantidadPresDevuelta = cantidadPresDevuelta;
	}
}
