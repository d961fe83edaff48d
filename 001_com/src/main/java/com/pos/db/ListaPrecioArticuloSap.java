/*
 * Reads and writes rows of the lista_precio_articulo_sap table, where each row is a quantity tier
 * with its price for an article. Each method builds a JSON request (table, fields, typed
 * conditions) and passes it to DataBase.consultar, grabarGeneral or listarTabla. Lookups parse the
 * string values that come back and copy them into this object's fields. Most methods report
 * success or failure in a JSONObject with resultado, mensaje and codigoDB. The tiered price lookup
 * is two steps: buscarPrecioListaPrecioArticulo first calls buscarCantidadListaPrecioArticulo to
 * find the tier threshold, then fetches the row at that threshold.
 */
package com.pos.db;

import com.pos.util.UtilNumero;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Holds one tier row, and also serves as the holder for query keys. The fields start at 0 or empty
 * text, so a key the caller never set is sent to the database as "0" or "". Set the keys a method
 * filters on before calling it.
 */
public class ListaPrecioArticuloSap {

	private int id = 0;
	private int idListaPrecio = 0;
	private int idArticulo = 0;
	private int idPresentacion = 0;
	/**
	 * In the price lookups this is the quantity being bought and an input to the query. In
	 * consultarListaPrecioArticulo it is overwritten with the row's tier threshold.
	 */
	private double cantidad = 0;
	private double precio = 0;
	private String descripcion = "";
	private String estado = "";
	
	/**
	 * Loads the row whose primary key equals id and fills every other field from it. Returns
	 * resultado true, or false with the database's mensaje and codigoDB.
	 */
	public JSONObject consultarListaPrecioArticulo() {
		JSONObject joParametros  = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joLstPrcArt = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		jaCampos.add("id_lista_precio");
		jaCampos.add("id_articulo");
		jaCampos.add("id_presentacion");
		jaCampos.add("cantidad");
		jaCampos.add("precio");
		jaCampos.add("descripcion");
		jaCampos.add("estado");
		
		joCondicion.put("campo", "id");
		// Condition values always travel as strings. The sibling "tipo" key tells DataBase how to
		// treat the value, and here "int" is paired with the decimal text of id.
		joCondicion.put("valor",Integer.toString(this.getId()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "lista_precio_articulo_sap");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joLstPrcArt.put("accion", "consultar");
		joLstPrcArt.put("jsonParametros", joParametros);
		
		// joLstPrcArt wraps the request in an accion/jsonParametros envelope, but it is only
		// printed. DataBase receives joParametros directly.
		System.out.println("lpq - joListaPrecioArticulo: "+joLstPrcArt.toString());
		
		try {
			DataBase dbDataBase = new DataBase();
			joResultado = dbDataBase.consultar(joParametros,true);
			System.out.println("lpq - joResultado consultarListaPrecioArticulo: "+joResultado.toString());
		} catch (Exception e) {
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en la conexion a WebService consultar lista_precio_articulo_sap");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		// Comparing the text form accepts both a Boolean true and the string "true" under
		// resultado.
		if (joResultado.get("resultado").toString().equals("true")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			// Every column comes back as a String and is parsed here. A null or non-numeric value
			// throws NumberFormatException or NullPointerException out of this method, because the
			// try block no longer covers these lines.
			this.setIdListaPrecio(Integer.parseInt((String) joSalidaConsulta.get("id_lista_precio")));
			this.setIdArticulo(Integer.parseInt((String) joSalidaConsulta.get("id_articulo")));
			this.setIdPresentacion(Integer.parseInt((String) joSalidaConsulta.get("id_presentacion")));
			this.setCantidad(Double.parseDouble((String) joSalidaConsulta.get("cantidad")));
			this.setPrecio(Double.parseDouble((String) joSalidaConsulta.get("precio")));
			this.setDescripcion((String) joSalidaConsulta.get("descripcion"));
			this.setEstado((String) joSalidaConsulta.get("estado"));
			joRespuesta.put("resultado", true);
		} else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje",
					joResultado.get("mensaje") + " lista_precio_articulo_sap");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
			System.out.println("sin registros");
		}
		return joRespuesta;
	}
	
	/**
	 * Finds the row for the triple (idListaPrecio, idArticulo, idPresentacion) and fills id,
	 * cantidad, precio, descripcion and estado from it. It returns nothing, so callers can only
	 * tell success by inspecting the fields afterwards.
	 */
	public void buscarListaPrecioArticulo() {
		JSONObject joParametros  = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joLstPrcArt = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		jaCampos.add("id");
		jaCampos.add("cantidad");
		jaCampos.add("precio");
		jaCampos.add("descripcion");
		jaCampos.add("estado");
		
		// The three conditions are added to one list. This assumes DataBase combines them so that
		// all of them must hold.
		joCondicion.put("campo", "id_lista_precio");
		joCondicion.put("valor",Integer.toString(this.getIdListaPrecio()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);

		// A new JSONObject is needed for each condition, because the previous one is already held
		// by jaCondiciones. Reusing it would overwrite the earlier entry.
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_articulo");
		joCondicion.put("valor",Integer.toString(this.getIdArticulo()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_presentacion");
		joCondicion.put("valor",Integer.toString(this.getIdPresentacion()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "lista_precio_articulo_sap");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joLstPrcArt.put("accion", "consultar");
		joLstPrcArt.put("jsonParametros", joParametros);
		
		System.out.println("lpq - joLstPrcArt: "+joLstPrcArt.toString());
		
		try {
			DataBase dbDataBase = new DataBase();
			joResultado = dbDataBase.consultar(joParametros,true);
			System.out.println("lpq - joResultado buscarListaPrecioArticulo: "+joResultado.toString());
		} catch (Exception e) {
			// Unlike the other methods, a failure here only prints. joResultado stays the empty
			// object created above, so the check below sees "null" and leaves every field
			// unchanged.
			e.printStackTrace();
		}
		// String.valueOf turns a missing resultado into "null" instead of throwing, so this check
		// is safe on an empty result.
		String resultado = String.valueOf(joResultado.get("resultado"));
		if("true".equals(resultado)){
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			this.setId(Integer.parseInt((String) joSalidaConsulta.get("id")));
			this.setCantidad(Double.parseDouble((String) joSalidaConsulta.get("cantidad")));
			this.setPrecio(Double.parseDouble((String) joSalidaConsulta.get("precio")));
			this.setDescripcion((String) joSalidaConsulta.get("descripcion"));
			this.setEstado((String) joSalidaConsulta.get("estado"));
		}
	}
	/**
	 * Finds the price for buying cantidad units of idArticulo. For example, with active tiers at
	 * 1, 6 and 12 units and cantidad = 8, the helper returns 6, and the row with cantidad = 6
	 * supplies the price. The list and presentation fields are not used as filters.
	 */
	public JSONObject buscarPrecioListaPrecioArticulo() {
		JSONObject joParametros  = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joLstPrcArt = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		double dblCantidadRango = 0;
		
		// The tier threshold must be known before the row query can be built. Any failure from the
		// helper is returned to the caller unchanged.
		joResultado = this.buscarCantidadListaPrecioArticulo();
		if ((Boolean)joResultado.get("resultado")){
			// The helper stores the threshold with Double.parseDouble, so the value under
			// "cantidad" is a Double and this cast matches.
			dblCantidadRango = (Double)joResultado.get("cantidad");
		} else {
			return joResultado;
		}
		
		jaCampos.add("id");
		jaCampos.add("id_lista_precio");
		jaCampos.add("id_presentacion");
		jaCampos.add("precio");
		// The column is aliased as rango, and the result handling below never reads it. The
		// cantidad field therefore keeps the requested quantity and is not replaced by the
		// threshold.
		jaCampos.add("cantidad as rango");
		jaCampos.add("descripcion");
		jaCampos.add("estado");
		
		joCondicion.put("campo", "id_articulo");
		joCondicion.put("valor",Integer.toString(this.getIdArticulo()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "cantidad");
		joCondicion.put("valor",Double.toString(this.getCantidad()));
		joCondicion.put("tipo","double");
		joCondicion.put("operador","<=");
		jaCondiciones.add(joCondicion);

		// The equality condition picks the exact tier found by the helper. The preceding <=
		// condition uses the same bound the helper used, so the chosen tier satisfies both.
		joCondicion = new JSONObject();
		joCondicion.put("campo", "cantidad");
		joCondicion.put("valor",Double.toString(dblCantidadRango));
		joCondicion.put("tipo","double");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);

		// Only active rows are considered here, matching the filter in
		// buscarCantidadListaPrecioArticulo. If either filter changes, the two queries could
		// disagree about which tier exists.
		joCondicion = new JSONObject();
		joCondicion.put("campo", "estado");
		joCondicion.put("valor","activo");
		joCondicion.put("tipo","string");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "lista_precio_articulo_sap");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joLstPrcArt.put("accion", "consultar");
		joLstPrcArt.put("jsonParametros", joParametros);
		
		System.out.println("lpq - joLstPrcArt: "+joLstPrcArt.toString());
		
		try {
			DataBase dbDataBase = new DataBase();
			joResultado = dbDataBase.consultar(joParametros,true);
			System.out.println("lpq - joResultado buscarPrecioListaPrecioArticulo: "+joResultado.toString());
		} catch (Exception e) {
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en la conexion a WebService lista_precio_articulo_sap");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		if (joResultado.get("resultado").toString().equals("true")){
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			// The parsed price goes through UtilNumero.redondearDecimal with argument 10 before it
			// is stored.
			double dblPrecio = UtilNumero.redondearDecimal(Double.parseDouble((String) joSalidaConsulta.get("precio")), 10);
			// Only id, precio, descripcion and estado are copied. id_lista_precio and
			// id_presentacion are selected but left out of this object.
			this.setId(Integer.parseInt((String) joSalidaConsulta.get("id")));
			this.setPrecio(dblPrecio);
			this.setDescripcion((String) joSalidaConsulta.get("descripcion"));
			this.setEstado((String) joSalidaConsulta.get("estado"));
			joRespuesta.put("resultado", true);
		} else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje",
					joResultado.get("mensaje") + " lista_precio_articulo_sap");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
	
		return joRespuesta;	
	}

	/**
	 * Returns, under "cantidad", the largest active tier threshold for idArticulo that does not
	 * exceed this object's cantidad. For example, thresholds 1, 6 and 12 with cantidad = 5 give
	 * 1.0, and cantidad = 12 gives 12.0 because the bound is inclusive.
	 */
	public JSONObject buscarCantidadListaPrecioArticulo() {
		JSONObject joParametros  = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joLstPrcArt = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		// The aggregate max returns a single value, not a row per tier. That is why salidaConsulta
		// below is read as one object with a single cantidad entry.
		jaCampos.add("max(cantidad) as cantidad");
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_articulo");
		joCondicion.put("valor",Integer.toString(this.getIdArticulo()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "cantidad");
		joCondicion.put("valor",Double.toString(this.getCantidad()));
		joCondicion.put("tipo","double");
		joCondicion.put("operador","<=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "estado");
		joCondicion.put("valor","activo");
		joCondicion.put("tipo","string");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "lista_precio_articulo_sap");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joLstPrcArt.put("accion", "consultar");
		joLstPrcArt.put("jsonParametros", joParametros);
		
		System.out.println("lpq - joLstPrcArt: "+joLstPrcArt.toString());
		
		try {
			DataBase dbDataBase = new DataBase();
			joResultado = dbDataBase.consultar(joParametros,true);
			System.out.println("lpq - joResultado buscarCantidadListaPrecioArticulo: "+joResultado.toString());
		} catch (Exception e) {
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en conexion a Base de datos en buscarCantidadListaPrecioArticulo_sap");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		if (joResultado.get("resultado").toString().equals("true")){
			joRespuesta.put("resultado", true);
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			// The threshold comes back as text and is stored as a Double. The caller,
			// buscarPrecioListaPrecioArticulo, casts it back with (Double).
			joRespuesta.put("cantidad", Double.parseDouble((String) joSalidaConsulta.get("cantidad")));
		} else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje",
					joResultado.get("mensaje") + " en buscarCantidadListaPrecioArticulo_sap");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
	
		return joRespuesta;	
	}
	/**
	 * Sends all seven non-key fields of this object to DataBase.grabarGeneral as one action on the
	 * table, with retornaId requesting the generated key. On success it returns that key as "id",
	 * but it does not copy the key into this object's id field.
	 */
	public JSONObject grabarListaPrecioArticulo() {
		JSONObject joLstPrcArt = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joLPA = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		joCampo.put("campo", "id_lista_precio");
		joCampo.put("valor", Integer.toString(this.getIdListaPrecio()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_articulo");
		joCampo.put("valor", Integer.toString(this.getIdArticulo()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_presentacion");
		joCampo.put("valor", Integer.toString(this.getIdPresentacion()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "cantidad");
		joCampo.put("valor", Double.toString(this.getCantidad()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "precio");
		joCampo.put("valor", Double.toString(this.getPrecio()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "descripcion");
		joCampo.put("valor", this.getDescripcion());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("valor", this.getEstado());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		// The action entry pairs the table with its typed field values. retornaId true is what
		// makes claveGenerada appear in the result read below.
		joLPA.put("tabla", "lista_precio_articulo_sap");
		joLPA.put("camposAccion", jaCamposAccion);
		joLPA.put("retornaId",true);
		
		// These conditions on id_lista_precio and id_articulo go into a separate jsonConsulta
		// entry for the same table. idPresentacion is not part of it.
		joCondicion.put("campo", "id_lista_precio");
		joCondicion.put("valor", Integer.toString(this.getIdListaPrecio()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_articulo");
		joCondicion.put("valor", Integer.toString(this.getIdArticulo()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joConsulta.put("tabla","lista_precio_articulo_sap");
		joConsulta.put("condiciones", jaCondiciones);
		jaConsulta.add(joConsulta);
		
		jaAcciones.add(joLPA);
		
		// DataBase expects the two arrays under the keys jsonConsulta and jsonPrincipal. This
		// request carries one entry in each.
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);
		
		joLstPrcArt.put("accion", "grabar");
		joLstPrcArt.put("jsonParametros", joParametros);
		
		try {
			DataBase dbDataBase = new DataBase();
			joResultado = dbDataBase.grabarGeneral(joParametros,true);
			System.out.println("lpq - joResultado grabarListaPrecioArticulo: "+joResultado.toString());
		} catch (Exception e) {
			// On an exception, joResultado stays empty. Control then reaches the failure branch,
			// which returns "Error grabando" with a null codigoDB.
			e.printStackTrace();
		}
		if("true".equals(String.valueOf(joResultado.get("resultado")))){
			joRespuesta.put("resultado", true);
			// claveGenerada is converted to text before parsing, so a Number or a String both
			// work. A missing key throws a NullPointerException here.
			joRespuesta.put("id", Integer.parseInt(joResultado.get("claveGenerada").toString()));
		} else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error grabando");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		
		return joRespuesta;
	}
	/**
	 * Lists every row for idArticulo, whatever its estado, ordered by id. Each row is returned as
	 * an object with camelCase keys and parsed numbers, under "jaResultado".
	 */
	public JSONObject listarListaPrecioArticulo() {
		JSONObject joParametros  = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joLPA = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaLPA = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		// In listarTabla, each field is described by an object with its name, type and a fuente
		// entry. All seven descriptors share one empty fuente object.
		joCampo.put("campo", "id");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "id_lista_precio");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "id_articulo");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "cantidad");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "precio");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "id_presentacion");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCondicion.put("campo", "id_articulo");
		joCondicion.put("valor",Integer.toString(this.getIdArticulo()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "lista_precio_articulo_sap");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		// The grouping, ordering and limit keys are all set, with empty or "0" values where no
		// grouping, sort direction or limit is wanted. Only orderBy names a column.
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "id");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", "0");
		joParametros.put("limiteFin", "0");
		
		joLPA.put("accion", "listarTabla");
		joLPA.put("jsonParametros", joParametros);
		
		System.out.println("lpq - joListaPrecioArticulo: "+joLPA.toString());
		
		try {
			DataBase dbDataBase = new DataBase();
			joResultado = dbDataBase.listarTabla(joParametros);
			System.out.println("lpq - joRespuesta listarPrecioArticulo: "+joResultado.toString());
		} catch (Exception e) {
			System.out.println("Error en conexion a WebService lista_precio_articulo");
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en conexion a WebService lista_precio_articulo");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		if (joResultado.get("resultado").toString().equals("true")) {
			JSONArray jaResultado = new JSONArray();
			// For listarTabla, rows come back as an array under jsonResultado, not as the single
			// salidaConsulta object that consultar returns.
			jaResultado = (JSONArray) joResultado.get("jsonResultado");
			Iterator joIterator = jaResultado.iterator();
			while (joIterator.hasNext()) {
				// descripcion was not requested in jaCampos, so the objects built here never
				// contain it. Any parsing failure in a row aborts the whole listing with an
				// exception.
				JSONObject joFila = (JSONObject) joIterator.next();
				joLPA = new JSONObject();
				joLPA.put("id", Integer.parseInt((String) joFila.get("id")));
				joLPA.put("idListaPrecio", Integer.parseInt((String) joFila.get("id_lista_precio")));
				joLPA.put("idArticulo", Integer.parseInt((String) joFila.get("id_articulo")));
				joLPA.put("cantidad", Double.parseDouble((String) joFila.get("cantidad")));
				joLPA.put("precio", Double.parseDouble((String) joFila.get("precio")));
				joLPA.put("idPresentacion", Integer.parseInt((String) joFila.get("id_presentacion")));
				joLPA.put("estado", (String) joFila.get("estado"));
				
				jaLPA.add(joLPA);
			}
			joRespuesta.put("resultado", true);
			joRespuesta.put("jaResultado", jaLPA);
			return joRespuesta;

		} 
		// This is reached only when resultado is not "true". The database message is passed on
		// with the table name appended.
		System.out.println("sin registros");
		joRespuesta.put("resultado", false);
		joRespuesta.put("mensaje", joResultado.get("mensaje") + " en lista_precio_articulo");
		joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		return joRespuesta;
	}
	public int getId() {
		return id;
	}
	public int getIdListaPrecio() {
		return idListaPrecio;
	}
	public int getIdArticulo() {
		return idArticulo;
	}
	public double getCantidad() {
		return cantidad;
	}
	public double getPrecio() {
		return precio;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public String getEstado() {
		return estado;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setIdListaPrecio(int idListaPrecio) {
		this.idListaPrecio = idListaPrecio;
	}
	public void setIdArticulo(int idArticulo) {
		this.idArticulo = idArticulo;
	}
	public void setCantidad(double cantidad) {
		this.cantidad = cantidad;
	}
	public void setPrecio(double precio) {
		this.precio = precio;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public void setEstado(String estado) {
		this.estado = estado;
	}
	public int getIdPresentacion() {
		return idPresentacion;
	}
	public void setIdPresentacion(int idPresentacion) {
		this.idPresentacion = idPresentacion;
	}
}
