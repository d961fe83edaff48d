/*
 * ArticuloSap holds one row of the articulo_sap table and reaches it through DataBase by building
 * JSON request descriptors. consultarArticulo takes the id set beforehand, fetches that row and
 * copies its columns into the fields. listarJOArticulo turns each positive or non-empty field into
 * a filter and returns the matching rows as a JSON array, leaving the fields unchanged. The caller
 * must set id before consultarArticulo, and before listarJOArticulo set only the fields wanted as
 * filters, leaving the rest at 0 or "". Each method reports success under "resultado":
 * consultarArticulo stores a Boolean there, and listarJOArticulo stores the strings "true" or
 * "false".
 */
package com.pos.db;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ArticuloSap {
	//datos de la aplicacion
	private int id = 0;
	/**
	 * An empty string means no filter in listarJOArticulo. That method calls length() on this and
	 * the other String fields, so a null passed to a setter makes the listing throw
	 * NullPointerException.
	 */
	private String nombre = "";
	private String nombreLargo = "";
	/**
	 * As with id, zero means no category filter when listing.
	 */
	private int idCategoria = 0;
	/**
	 * Filled by consultarArticulo but never used as a filter when listing.
	 */
	private int idPresentacion = 0;
	/**
	 * Filled by consultarArticulo but never used as a filter when listing.
	 */
	private int idBaseIva = 0;
	private String codigo = "";
	private String estado = "";	 
	private String codigoProveedor = "";	
	
	/**
	 * On success, overwrites every field except id with the row's values. The response carries
	 * only {"resultado":true}, or false with mensaje "Sin registros", so callers read the row back
	 * through the getters.
	 */
	public JSONObject consultarArticulo(){
		JSONObject joParametros= new JSONObject();
		JSONObject joCondicion= new JSONObject();
		JSONObject joArticulo= new JSONObject();
		JSONObject joResultado= new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		// Column names requested from DataBase.consultar; the same names are the keys read back
		// from salidaConsulta below.
		jaCampos.add("nombre");
		jaCampos.add("nombre_largo");
		jaCampos.add("id_categoria");
		jaCampos.add("id_presentacion");
		jaCampos.add("id_base_iva");
		jaCampos.add("codigo");
		jaCampos.add("codigo_proveedor");
		jaCampos.add("estado");
		
		joCondicion.put("campo", "id");
		// The value travels as text, and "tipo" tells DataBase how to treat it, e.g. id 7 becomes
		// "7" with tipo "int".
		joCondicion.put("valor", Integer.toString(this.getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "articulo_sap");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		// joArticulo only wraps the action and parameters for the log line; DataBase receives
		// joParametros directly.
		joArticulo.put("accion", "consultar");
		joArticulo.put("jsonParametros", joParametros);
		System.out.println("lpq - joArticulo: "+joArticulo.toString());
		
		try {
			DataBase dataBase = new DataBase();
			joResultado = dataBase.consultar(joParametros,true);
			System.out.println("lpq - joRespuesta consultarArticulo: "+joResultado.toString());
		} catch (Exception e) {
	    	e.printStackTrace();
	    	// Any exception becomes a failure result, so the check below falls into the "Sin
	    	// registros" branch instead of propagating.
	    	joResultado = new JSONObject();
	    	joResultado.put("resultado", false);
		}		
		// Comparing toString() with "true" accepts both a Boolean true and the string "true".
		if (joResultado.get("resultado").toString().equals("true")) {
			//si retornó
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			this.setNombre((String) joSalidaConsulta.get("nombre"));
			this.setNombreLargo((String) joSalidaConsulta.get("nombre_largo"));
			// Numeric columns arrive as strings and are parsed here; a non-numeric or missing
			// value throws an exception that this method does not catch.
			this.setIdCategoria(Integer.parseInt((String) joSalidaConsulta.get("id_categoria")));
			this.setIdPresentacion(Integer.parseInt((String) joSalidaConsulta.get("id_presentacion")));
			this.setIdBaseIva(Integer.parseInt((String) joSalidaConsulta.get("id_base_iva")));
			this.setCodigo((String) joSalidaConsulta.get("codigo"));	
			this.setCodigoProveedor((String) joSalidaConsulta.get("codigo_proveedor"));
			this.setEstado((String) joSalidaConsulta.get("estado"));
			//armar la respuesta con el exito de la operacion
			joRespuesta.put("resultado", true);
		} else {
			//no encontró registro
			System.out.println("sin registros");
			//armar la respuesta con el fracaso de la operacion
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Sin registros");
		}
		return joRespuesta;
	}
	
	/**
	 * Query by example: every positive int filter and non-empty String filter is combined into one
	 * condition list. For example, with id 0, idCategoria 3 and nombre "cafe", two conditions are
	 * sent: id_categoria = "3" and nombre like "cafe". Rows come back as a JSON array under
	 * "jaResultado", and the fields stay as they were.
	 */
	public JSONObject listarJOArticulo(){
		JSONObject joParametros= new JSONObject();
		JSONObject joCondicion= new JSONObject();
		JSONObject joArt= new JSONObject();
		JSONObject joResultado= new JSONObject();
		JSONObject joCampo= new JSONObject();
		// One empty source object is shared by every field descriptor.
		JSONObject joFuente= new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaArt = new JSONArray();

		// Unlike consultarArticulo, which sends plain column names, listing describes each column
		// as an object with its name, type and source.
		joCampo.put("campo", "id");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo); 
		
		joCampo = new JSONObject();
		joCampo.put("campo", "nombre");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo); 
		
		joCampo = new JSONObject();
		joCampo.put("campo", "nombre_largo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo); 
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_categoria");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo); 
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_presentacion");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo); 
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_base_iva");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo); 
		
		joCampo = new JSONObject();
		joCampo.put("campo", "codigo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo); 
		
		joCampo = new JSONObject();
		joCampo.put("campo", "codigo_proveedor");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo); 
		
		//condiciones
		if(this.getId()>0){
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id");
		joCondicion.put("valor", Integer.toString(this.getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		}
		
		if(this.getIdCategoria()>0){
		joCondicion= new JSONObject();
		joCondicion.put("campo", "id_categoria");
		joCondicion.put("valor", Integer.toString(this.getIdCategoria()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);	
		}
		
		// Both name fields are matched with "like", while codigo, codigo_proveedor and estado are
		// matched exactly with "=".
		if(this.getNombre().length()>0){
		joCondicion= new JSONObject();
		joCondicion.put("campo", "nombre");
		joCondicion.put("valor", this.getNombre());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "like");
		jaCondiciones.add(joCondicion);	
		}
		
		if(this.getNombreLargo().length()>0){
		joCondicion= new JSONObject();
		joCondicion.put("campo", "nombre_largo");
		joCondicion.put("valor", this.getNombreLargo());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "like");
		jaCondiciones.add(joCondicion);	
		}
		
		if(this.getCodigo().length()>0){
		joCondicion= new JSONObject();
		joCondicion.put("campo", "codigo");
		joCondicion.put("valor", this.getCodigo());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);	
		}
		
		if(this.getCodigoProveedor().length()>0){
			joCondicion= new JSONObject();
			joCondicion.put("campo", "codigo_proveedor");
			joCondicion.put("valor", this.getCodigoProveedor());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);	
			}
		
		if(this.getEstado().length()>0){
		joCondicion= new JSONObject();
		joCondicion.put("campo", "estado");
		joCondicion.put("valor", this.getEstado());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);	
		}
		
		// Results are ordered by nombre. The group-by and order fields are empty, and both limits
		// are sent as "0".
		joParametros.put("tabla", "articulo_sap");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "nombre");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", "0");
		joParametros.put("limiteFin", "0");
	
		joArt.put("accion", "listarTabla");
		joArt.put("jsonParametros", joParametros);
		System.out.println("lpq - joArticulo: "+joArt.toString());
		
		try {
			DataBase dataBase = new DataBase();
			joResultado = dataBase.listarTabla(joParametros);
			System.out.println("lpq - joRespuesta listarJOArticulo: "+joResultado.toString());
		} catch (Exception e) {
	    	e.printStackTrace();
	    	joResultado = new JSONObject();
	    	// Here failure is stored as the string "false", matching the string result this method
	    	// returns.
	    	joResultado.put("resultado", "false");
		}		
		if (joResultado.get("resultado").toString().equals("true")) {
			//si retornó	
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray) joResultado.get("jsonResultado");
			// Each element of jsonResultado is cast to JSONObject as it is read, so a row of any
			// other type would throw ClassCastException.
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			while (joIterator.hasNext()) {
				JSONObject joFila = joIterator.next();
				
				joArt = new JSONObject();
				// The output keys mix styles: nombre_largo keeps the column name, while
				// idCategoria, idPresentacion, idBaseIva and codigoProveedor are camelCase.
				// Callers must use these exact keys.
				joArt.put("id", Integer.parseInt((String) joFila.get("id")));
				joArt.put("nombre", (String) joFila.get("nombre"));
				joArt.put("nombre_largo", (String) joFila.get("nombre_largo"));
				joArt.put("idCategoria", Integer.parseInt((String) joFila.get("id_categoria")));
				joArt.put("idPresentacion", Integer.parseInt((String) joFila.get("id_presentacion")));
				joArt.put("idBaseIva", Integer.parseInt((String) joFila.get("id_base_iva")));
				joArt.put("codigo", (String) joFila.get("codigo"));
				joArt.put("codigoProveedor", (String) joFila.get("codigo_proveedor"));
				joArt.put("estado", (String) joFila.get("estado"));
				jaArt.add(joArt);
			}
			// A fresh response object holds the collected array. An empty match still reports
			// "true", with an empty jaResultado.
			joRespuesta= new JSONObject();
			joRespuesta.put("resultado", "true");
			joRespuesta.put("jaResultado", jaArt);
		} else {
			//no encontró registro
			System.out.println("sin registros");
			//armar la respuesta con el fracaso de la operacion
			joRespuesta.put("resultado", "false");
			joRespuesta.put("mensaje", "Sin registros");
		}
		return joRespuesta;
	}

	
	public void setId(int id) {
		this.id = id;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public void setNombreLargo(String nombreLargo) {
		this.nombreLargo = nombreLargo;
	}

	public void setIdCategoria(int idCategoria) {
		this.idCategoria = idCategoria;
	}

	public void setIdPresentacion(int idPresentacion) {
		this.idPresentacion = idPresentacion;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	
	public void setEstado(String estado) {
		this.estado = estado;
	}
	
	public int getId() {
		return id;
	}

	public String getNombre() {
		return nombre;
	}

	public String getNombreLargo() {
		return nombreLargo;
	}

	public int getIdCategoria() {
		return idCategoria;
	}

	public int getIdPresentacion() {
		return idPresentacion;
	}

	
	public int getIdBaseIva() {
		return idBaseIva;
	}

	public void setIdBaseIva(int idBaseIva) {
		this.idBaseIva = idBaseIva;
	}

	public String getCodigo() {
		return codigo;
	}
	
	public String getEstado() {
		return estado;
	}

	public String getCodigoProveedor() {
		return codigoProveedor;
	}

	public void setCodigoProveedor(String codigoProveedor) {
		this.codigoProveedor = codigoProveedor;
	}


}
