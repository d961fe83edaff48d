/*
 * Looks up a promotion item in the item_promocion table and loads the matching row into this
 * object's own fields. Each of the three searches sets the same columns, filters by idPromocion
 * plus an article, category or supplier key, and may add optional filters. The request then goes
 * either straight to a database or to the PosWS web service, chosen by the terminal licence's
 * conexionCaja value. Callers set the filter fields through the setters first, call one search,
 * check the returned resultado flag, then read the loaded values through the getters.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Works both as the search criteria and as the holder of the result, so a successful search
 * overwrites some of the same fields that a later search uses as filters.
 */
public class ItemPromocion {

	/**
	 * Numeric fields start at 0 and strings at "", so the length() checks on estado and
	 * consignacion work on a fresh object; a null set through a setter would make those checks
	 * throw.
	 */
	private int id=0;
	private int idPromocion=0;
	private double porcentaje=0;
	private double cantidad=0;
	private int idArticulo=0;
	private int idCategoria=0;
	private String codigoProveedor="";
	/**
	 * Used only as a LIKE filter in the category and supplier searches; no search ever fills it
	 * from a result.
	 */
	private String consignacion="";
	private String estado="";
	
	/**
	 * Replaced with a new instance on every search, so it holds no state between calls.
	 */
	LicenciaCaja licenciaCaja;
	
	/**
	 * Finds the item for the current idPromocion and idArticulo, optionally limited to the current
	 * estado. Returns a JSON object whose resultado key is true on success, or false with mensaje
	 * and codigoDB on failure.
	 */
	public JSONObject buscarXArticuloItemPromocion() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joTPrm = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joSalidaConsultas = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCamposFiltrar = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		jaCampos.add("id");
		jaCampos.add("id_promocion");
		jaCampos.add("porcentaje");
		jaCampos.add("cantidad");
		jaCampos.add("id_articulo");
		jaCampos.add("id_categoria");
		jaCampos.add("codigo_proveedor");
		jaCampos.add("estado");
		
		// Each condition is a campo/valor/tipo/operador object; int values are still sent as
		// strings, so idPromocion 12 becomes "12".
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_promocion");
		joCondicion.put("valor", Integer.toString(getIdPromocion()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_articulo");
		joCondicion.put("valor", Integer.toString(getIdArticulo()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		// Estado is optional: with the default "" no estado condition is added and items of any
		// state match.
		if(getEstado().length()>0) {
			joCondicion = new JSONObject();
			joCondicion.put("campo", "estado");
			joCondicion.put("valor", getEstado());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}

		
		// The table, columns and conditions form the query description that both routes use.
		joParametros.put("tabla", "item_promocion");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		// Only the web-service route sends this envelope; the database route receives joParametros
		// directly.
		joTPrm.put("accion", "consultar");
		joTPrm.put("jsonParametros", joParametros);
		
		System.out.println("dbg - joTPrm: " + joTPrm.toString());
		
		JSONObject joLC = new JSONObject();
		
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();

		// The licence object must contain conexionCaja, because this lookup is outside any try;
		// any value other than "BD" selects the web service.
		if(joLC.get("conexionCaja").equals("BD")) {
			
			try {
				// puertoBD is unboxed with an int cast, so the licence must store it as an
				// Integer; any other type throws inside the try and is reported as a connection
				// error.
				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), (int)joLC.get("puertoBD"));
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("dbg - joRespuesta buscarXArticuloItemPromocion: " + joResultado.toString());
								
			}catch (Exception e) {
				
				// Every connection failure on either route returns at once with codigoDB "5" and
				// leaves the object's fields unchanged.
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexion a base de datos buscarXArticuloItemPromocion");
				joRespuesta.put("codigoDB", "5");

				return joRespuesta;
			}
		}else {
			
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				
				// The service replies with a JSON string that is parsed here; a parse failure is
				// caught below the same way as a connection failure.
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joTPrm.toString()));
								
			}catch (Exception e) {
				
				System.out.println("Error en la conexion a WebService buscarXArticuloItemPromocion");
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexion a WebService buscarXArticuloItemPromocion");
				joRespuesta.put("codigoDB", "5");

				return joRespuesta;
			}
		}
		
		// Comparing through toString accepts resultado either as a Boolean or as the string
		// "true".
		if(joResultado.get("resultado").toString().equals("true")) {

			// salidaConsulta is read as a single row object whose values are strings, for example
			// "porcentaje":"15.5" becomes 15.5; a missing or non-numeric value makes parseInt or
			// parseDouble throw, and that exception is not caught here.
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			
			// id_articulo and id_promocion are not copied back because they were the filters, but
			// estado is overwritten, so the next search filters on the estado this row returned.
			setId(Integer.parseInt((String)joSalidaConsulta.get("id")));
			setPorcentaje(Double.parseDouble((String)joSalidaConsulta.get("porcentaje")));
			setCantidad(Double.parseDouble((String)joSalidaConsulta.get("cantidad")));		
			setIdCategoria(Integer.parseInt((String)joSalidaConsulta.get("id_categoria")));		
			setCodigoProveedor((String)joSalidaConsulta.get("codigo_proveedor"));		
			setEstado((String)joSalidaConsulta.get("estado"));		
		
			joRespuesta.put("resultado", true);
			
		}else {
			
			// The upstream mensaje gets a fixed suffix, and codigoDB is passed through from the
			// lower layer.
			joRespuesta.put("resultado", false);
    		joRespuesta.put("mensaje", joResultado.get("mensaje") + " Error listarTipoPromocion");
    		joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
    		
		}
		
		return joRespuesta;
	
	}
	
	
	/**
	 * Works like the article search but filters on idCategoria, and it can also filter on
	 * consignacion.
	 */
	public JSONObject buscarXCategoriaItemPromocion() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joTPrm = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joSalidaConsultas = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCamposFiltrar = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		jaCampos.add("id");
		jaCampos.add("id_promocion");
		jaCampos.add("porcentaje");
		jaCampos.add("cantidad");
		jaCampos.add("id_articulo");
		jaCampos.add("id_categoria");
		jaCampos.add("codigo_proveedor");
		jaCampos.add("estado");
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_promocion");
		joCondicion.put("valor", Integer.toString(getIdPromocion()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_categoria");
		joCondicion.put("valor", Integer.toString(getIdCategoria()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		// The consignacion value is wrapped in wildcards for LIKE, so "ABC" becomes "%ABC%" and
		// matches any value that contains ABC.
		if(getConsignacion().length()>0) {
			joCondicion = new JSONObject();
			joCondicion.put("campo", "consignacion");
			joCondicion.put("valor", "%" + getConsignacion() + "%");
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "like");
			jaCondiciones.add(joCondicion);
		}
		
		if(getEstado().length()>0) {
			joCondicion = new JSONObject();
			joCondicion.put("campo", "estado");
			joCondicion.put("valor", getEstado());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}

		
		joParametros.put("tabla", "item_promocion");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joTPrm.put("accion", "consultar");
		joTPrm.put("jsonParametros", joParametros);
		
		System.out.println("dbg - joTPrm: " + joTPrm.toString());
		
		JSONObject joLC = new JSONObject();
		
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();

		// The routing, error codes and debug output are the same as in the article search.
		if(joLC.get("conexionCaja").equals("BD")) {
			
			try {
				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), (int)joLC.get("puertoBD"));
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("dbg - joRespuesta buscarXCategoriaItemPromocion: " + joResultado.toString());
								
			}catch (Exception e) {
				
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexion a base de datos buscarXArticuloItemPromocion");
				joRespuesta.put("codigoDB", "5");

				return joRespuesta;
			}
		}else {
			
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joTPrm.toString()));
								
			}catch (Exception e) {
				
				System.out.println("Error en la conexion a WebService buscarXArticuloItemPromocion");
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexion a WebService buscarXArticuloItemPromocion");
				joRespuesta.put("codigoDB", "5");

				return joRespuesta;
			}
		}
		// On success the row is loaded as in the article search, except for the column that was
		// used as the filter.
		if(joResultado.get("resultado").toString().equals("true")) {

			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			
			setId(Integer.parseInt((String)joSalidaConsulta.get("id")));
			setPorcentaje(Double.parseDouble((String)joSalidaConsulta.get("porcentaje")));
			setCantidad(Double.parseDouble((String)joSalidaConsulta.get("cantidad")));		
			// Here id_articulo is copied in and id_categoria is kept, because the category was the
			// filter.
			setIdArticulo(Integer.parseInt((String)joSalidaConsulta.get("id_articulo")));		
			setCodigoProveedor((String)joSalidaConsulta.get("codigo_proveedor"));		
			setEstado((String)joSalidaConsulta.get("estado"));		
		
			joRespuesta.put("resultado", true);
			
		}else {
			
			joRespuesta.put("resultado", false);
    		joRespuesta.put("mensaje", joResultado.get("mensaje") + " Error listarTipoPromocion");
    		joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
    		
		}
		
		return joRespuesta;
	
	}
	
	/**
	 * Works like the category search but filters on codigoProveedor, with the same optional
	 * consignacion and estado filters.
	 */
	public JSONObject buscarXProveedorItemPromocion() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joTPrm = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joSalidaConsultas = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCamposFiltrar = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		jaCampos.add("id");
		jaCampos.add("id_promocion");
		jaCampos.add("porcentaje");
		jaCampos.add("cantidad");
		jaCampos.add("id_articulo");
		jaCampos.add("id_categoria");
		jaCampos.add("codigo_proveedor");
		jaCampos.add("estado");
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_promocion");
		joCondicion.put("valor", Integer.toString(getIdPromocion()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		// The supplier condition is always added, even when codigoProveedor is still the default
		// "", unlike the optional estado and consignacion filters.
		joCondicion = new JSONObject();
		joCondicion.put("campo", "codigo_proveedor");
		joCondicion.put("valor", getCodigoProveedor());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		if(getConsignacion().length()>0) {
			joCondicion = new JSONObject();
			joCondicion.put("campo", "consignacion");
			joCondicion.put("valor", "%" + getConsignacion() + "%");
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "like");
			jaCondiciones.add(joCondicion);
		}
		
		if(getEstado().length()>0) {
			joCondicion = new JSONObject();
			joCondicion.put("campo", "estado");
			joCondicion.put("valor", getEstado());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}

		
		joParametros.put("tabla", "item_promocion");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joTPrm.put("accion", "consultar");
		joTPrm.put("jsonParametros", joParametros);
		
		System.out.println("dbg - joTPrm: " + joTPrm.toString());
		
		JSONObject joLC = new JSONObject();
		
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();

		if(joLC.get("conexionCaja").equals("BD")) {
			
			try {
				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), (int)joLC.get("puertoBD"));
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("dbg - joRespuesta buscarXCategoriaItemPromocion: " + joResultado.toString());
								
			}catch (Exception e) {
				
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexion a base de datos buscarXArticuloItemPromocion");
				joRespuesta.put("codigoDB", "5");

				return joRespuesta;
			}
		}else {
			
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joTPrm.toString()));
								
			}catch (Exception e) {
				
				System.out.println("Error en la conexion a WebService buscarXArticuloItemPromocion");
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexion a WebService buscarXArticuloItemPromocion");
				joRespuesta.put("codigoDB", "5");

				return joRespuesta;
			}
		}
		// The result handling matches the category search: id_categoria is not read from the row,
		// and id_articulo is.
		if(joResultado.get("resultado").toString().equals("true")) {

			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			
			setId(Integer.parseInt((String)joSalidaConsulta.get("id")));
			setPorcentaje(Double.parseDouble((String)joSalidaConsulta.get("porcentaje")));
			setCantidad(Double.parseDouble((String)joSalidaConsulta.get("cantidad")));		
			setIdArticulo(Integer.parseInt((String)joSalidaConsulta.get("id_articulo")));		
			// codigoProveedor is overwritten with the value the row returned, so it replaces the
			// value that was just used as the filter.
			setCodigoProveedor((String)joSalidaConsulta.get("codigo_proveedor"));		
			setEstado((String)joSalidaConsulta.get("estado"));		
		
			joRespuesta.put("resultado", true);
			
		}else {
			
			joRespuesta.put("resultado", false);
    		joRespuesta.put("mensaje", joResultado.get("mensaje") + " Error listarTipoPromocion");
    		joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
    		
		}
		
		return joRespuesta;
	
	}
	
	/////////////////////////GETTERS AND SETTERS///////////////////////////////////////////

	public int getId() {
		// Holds 0 until a search succeeds and then holds the id of the matched row.
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIdPromocion() {
		// Must be set before any search, because every search filters on it.
		return idPromocion;
	}

	public void setIdPromocion(int idPromocion) {
		this.idPromocion = idPromocion;
	}

	public double getPorcentaje() {
		// Filled by each successful search from the row's porcentaje string.
		return porcentaje;
	}

	public void setPorcentaje(double porcentaje) {
		this.porcentaje = porcentaje;
	}

	public double getCantidad() {
		// Filled by each successful search from the row's cantidad string.
		return cantidad;
	}

	public void setCantidad(double cantidad) {
		this.cantidad = cantidad;
	}

	public int getIdArticulo() {
		// Filter key of the article search; the category and supplier searches overwrite it.
		return idArticulo;
	}

	public void setIdArticulo(int idArticulo) {
		this.idArticulo = idArticulo;
	}

	public int getIdCategoria() {
		// Filter key of the category search; only the article search overwrites it.
		return idCategoria;
	}

	public void setIdCategoria(int idCategoria) {
		this.idCategoria = idCategoria;
	}

	public String getCodigoProveedor() {
		// Filter key of the supplier search; every successful search overwrites it.
		return codigoProveedor;
	}

	public void setCodigoProveedor(String codigoProveedor) {
		this.codigoProveedor = codigoProveedor;
	}

	public String getEstado() {
		// Both an optional filter and a result: an empty value disables the filter, and each
		// successful search overwrites it.
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getConsignacion() {
		// Only the category and supplier searches read it; the article search ignores it.
		return consignacion;
	}

	public void setConsignacion(String consignacion) {
		this.consignacion = consignacion;
	}

	
}
