/*
 * Maps one article record to JSON requests for a remote POS web service and maps the replies back.
 * Every operation builds a JSON object with an "accion" and a "jsonParametros" payload. It sends
 * that object's string form through PosWSServiceLocator and PosWS under the "general" operation,
 * parses the reply with json-simple, and answers with a small JSONObject whose "resultado" is a
 * Boolean. The lookup methods overwrite this object's fields from the reply, and the write and
 * delete methods read them. Callers therefore set id, codigo or the filter fields before a call
 * and read the getters afterwards. Any exception during the call or the parse becomes a
 * "resultado" false answer instead of being thrown.
 */
package com.pos.db;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Holds the column values of one articulo row. The String fields start empty and the ints start at
 * zero, and listarArticulo treats those defaults as "no filter".
 */
public class Articulo {
	/**
	 * Primary key. consultarArticulo, actualizarArticulo and eliminarArticulo select by it, and
	 * grabarArticulo sets it from the key the service generates.
	 */
	private int id;
	private String nombre;
	private String nombreLargo;
	private int idCategoria;
	private int idPresentacion;
	private int idBaseIva;
	/**
	 * Article code. consultarArticuloXCodigo looks up by it, and it is the only column that call
	 * does not write back.
	 */
	private String codigo;
	/**
	 * Status text. The jsonConsulta queries in grabarArticulo and actualizarArticulo compare
	 * estado against the literal "activo", not against this value.
	 */
	private String estado;
	
	/**
	 * Every String field starts as "" rather than null because listarArticulo calls length() on
	 * them, and a null there would throw.
	 */
	public Articulo(){
		this.id = 0;
		this.nombre = "";
		this.nombreLargo = "";
		this.idCategoria = 0;
		this.idPresentacion = 0;
		this.idBaseIva = 0;
		this.codigo = "";
		this.estado ="";
	}
	
	/**
	 * Loads the row whose id equals this.id and copies nombre, nombre_largo, the three foreign
	 * keys, codigo and estado into the fields. The reply carries numbers as strings, so each id
	 * column goes through Integer.parseInt. A missing or non-numeric value throws
	 * NumberFormatException out of this method, because the parsing runs after the try block. On a
	 * reply without a "true" resultado the fields stay untouched and the answer carries mensaje
	 * "sin registros".
	 */
	@SuppressWarnings("unchecked")
	public JSONObject consultarArticulo(){	
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joArticulo = new JSONObject();
		JSONObject jsonResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
    
    jaCampos.add("nombre");
    jaCampos.add("nombre_largo");
    jaCampos.add("id_categoria");
    jaCampos.add("id_presentacion");
    jaCampos.add("id_base_iva");
    jaCampos.add("codigo");
    jaCampos.add("estado");
    
  	joCondicion.put("campo", "id");
  	// The condition value travels as text with a separate "tipo" of "int"; for example, id 42 is
  	// sent as "42".
  	joCondicion.put("valor", Integer.toString(this.getId()));
  	joCondicion.put("tipo", "int");
  	joCondicion.put("operador", "=");
    jaCondiciones.add(joCondicion);
    
    joParametros.put("tabla", "articulo");
    joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joArticulo.put("accion", "consultar");
		joArticulo.put("jsonParametros", joParametros);
		
		System.out.println("lpq - joArticulo: " + joArticulo.toString());
		
		try{
	    slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();

			// The request is serialized to a JSON string and the reply parsed back. A reply that
			// is not a JSON object fails the cast and lands in the catch below.
			jsonResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joArticulo.toString()));
	  	System.out.println("lpq - jsonResultado articulo: " + jsonResultado.toString());
		} catch( Exception e){
			System.out.println("Error en conexion a WebService articulo");
	  	e.printStackTrace();
	  	joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en conexion");
	  	return joRespuesta;
		}
		
		// The flag is compared with the string "true", so a JSON boolean true would not match and
		// would take the else branch.
		if (jsonResultado.get("resultado").equals("true")) {
			// salidaConsulta is read as a single object, so only one row's values are copied.
			joSalidaConsulta = (JSONObject) jsonResultado.get("salidaConsulta");
			
			this.setNombre((String) joSalidaConsulta.get("nombre"));
			this.setNombreLargo((String) joSalidaConsulta.get("nombre_largo"));
			this.setIdCategoria(Integer.parseInt((String) joSalidaConsulta.get("id_categoria")));
			this.setIdPresentacion(Integer.parseInt((String) joSalidaConsulta.get("id_presentacion")));
			this.setIdBaseIva(Integer.parseInt((String) joSalidaConsulta.get("id_base_iva")));
			this.setCodigo((String) joSalidaConsulta.get("codigo"));
			this.setEstado((String) joSalidaConsulta.get("estado"));
			
			joRespuesta.put("resultado", true);
			
		} else {
			System.out.println("sin registros");
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "sin registros");
		}
		return joRespuesta;
	}

	/**
	 * Follows the same flow as consultarArticulo, but the key is codigo, compared as a string. The
	 * reply's id is written back in place of codigo, so callers set codigo first and can then use
	 * getId().
	 */
	@SuppressWarnings("unchecked")
	public JSONObject consultarArticuloXCodigo(){	
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joArticulo = new JSONObject();
		JSONObject jsonResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
    
		jaCampos.add("id");
    jaCampos.add("nombre");
    jaCampos.add("nombre_largo");
    jaCampos.add("id_categoria");
    jaCampos.add("id_presentacion");
    jaCampos.add("id_base_iva");
    jaCampos.add("estado");
    
  	joCondicion.put("campo", "codigo");
  	joCondicion.put("valor", this.getCodigo());
  	joCondicion.put("tipo", "string");
  	joCondicion.put("operador", "=");
    jaCondiciones.add(joCondicion);
    
    joParametros.put("tabla", "articulo");
    joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joArticulo.put("accion", "consultar");
		joArticulo.put("jsonParametros", joParametros);
		
		System.out.println("lpq - joArticulo: " + joArticulo.toString());
		
		try{
	    slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();

			jsonResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joArticulo.toString()));
	  	System.out.println("lpq - jsonResultado articulo: " + jsonResultado.toString());
		} catch( Exception e){
			System.out.println("Error en conexion a WebService articulo");
	  	e.printStackTrace();
	  	joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en conexion");
	  	return joRespuesta;
		}
		
		if (jsonResultado.get("resultado").equals("true")) {
			joSalidaConsulta = (JSONObject) jsonResultado.get("salidaConsulta");

			// id arrives as text and is parsed, so after a successful call actualizarArticulo and
			// eliminarArticulo can target this row.
			this.setId(Integer.parseInt((String) joSalidaConsulta.get("id")));
			this.setNombre((String) joSalidaConsulta.get("nombre"));
			this.setNombreLargo((String) joSalidaConsulta.get("nombre_largo"));
			this.setIdCategoria(Integer.parseInt((String) joSalidaConsulta.get("id_categoria")));
			this.setIdPresentacion(Integer.parseInt((String) joSalidaConsulta.get("id_presentacion")));
			this.setIdBaseIva(Integer.parseInt((String) joSalidaConsulta.get("id_base_iva")));
			this.setEstado((String) joSalidaConsulta.get("estado"));
			
			joRespuesta.put("resultado", true);
			
		} else {
			System.out.println("sin registros");
			joRespuesta.put("resultado", false);
			// The failure message embeds the searched code, so the caller can show it directly.
			joRespuesta.put("mensaje", "No hay artículos que coincidan con el cãdigo " + this.getCodigo());
		}
		return joRespuesta;
	}

	/**
	 * Pages through articles using the service's "listarTablaFuente" action. Each requested column
	 * carries a "fuente". Plain columns get an empty object, while id_categoria, id_presentacion
	 * and id_base_iva point at lookup sources. Each source gives the table or subquery, its key
	 * column and type, the column to show and its type, and a traeEstado flag. Filters come from
	 * the current field values, and rows come back with camelCase keys and ids converted to
	 * Integer.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject listarArticulo(int intLimiteInicio, int intCantidadRegistros){
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joArt = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joArticulo = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaArt = new JSONArray();

		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
	
		// Category source: a subquery that labels each non-'nodo' child category as "parent -
		// child" and adds top-level categories (id_categoria_padre = 0) under their own name. The
		// subquery selects estado, which matches traeEstado true.
		JSONObject joFteCat = new JSONObject();
		joFteCat.put("tipo", "bd");
		joFteCat.put("tabla", "(select cat.id as id, cp.nombre || ' - ' || cat.nombre as nombre, cat.estado as estado from categoria cat inner join categoria cp on cat.id_categoria_padre = cp.id where cat.tipo != 'nodo' union select id, nombre, estado from categoria where id_categoria_padre = 0 and tipo != 'nodo' order by nombre) as cat");
	    joFteCat.put("id", "id");
	    joFteCat.put("tipoId", "int");
	    joFteCat.put("campo", "nombre");
	    joFteCat.put("tipoCampo", "string");
	    joFteCat.put("traeEstado", true);
	    
	    // Unit-of-measure source, labelled "codigo - nombre". It selects no estado column and sets
	    // traeEstado false.
	    JSONObject joFteUM = new JSONObject();
	    joFteUM.put("tipo", "bd");
	    joFteUM.put("tabla", "(select id, (codigo || ' - ' || nombre) as nombre from unidad_medida) as um");
	    joFteUM.put("id", "id");
	    joFteUM.put("tipoId", "int");
	    joFteUM.put("campo", "nombre");
	    joFteUM.put("tipoCampo", "string");
	    joFteUM.put("traeEstado", false);
	    
	    // Base IVA source. It reads base_iva directly and shows its base column, typed as double.
	    JSONObject joFteBI = new JSONObject();
	    joFteBI.put("tipo", "bd");
	    joFteBI.put("tabla", "base_iva");
	    joFteBI.put("id", "id");
	    joFteBI.put("tipoId", "int");
	    joFteBI.put("campo", "base");
	    joFteBI.put("tipoCampo", "double");
	    joFteBI.put("traeEstado", true);
        
	    
		// joFuente stays an empty object shared by every plain column, and nothing is ever put
		// into it.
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
		joCampo.put("fuente", joFteCat);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();

		joCampo.put("campo", "id_presentacion");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFteUM);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();

		joCampo.put("campo", "id_base_iva");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFteBI);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();

		joCampo.put("campo", "codigo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();

		joCampo.put("campo", "estado");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

	    // Each filter is added only when its field differs from the constructor default, so a
	    // fresh Articulo lists everything. For example, id 0, idCategoria 3, nombre "cafe",
	    // nombreLargo "", codigo "" and estado "activo" yield three conditions: id_categoria = 3,
	    // nombre like cafe, and estado = activo.
	    if(this.getId() > 0){	      
		      joCondicion = new JSONObject();
          
		      joCondicion.put("campo", "id");
		      joCondicion.put("valor", Integer.toString(this.getId()));
		      joCondicion.put("tipo", "int");
		      joCondicion.put("operador", "=");
		      
		      jaCondiciones.add(joCondicion);
		}

	    if(this.getIdCategoria() > 0){	      
		      joCondicion = new JSONObject();
          
		      joCondicion.put("campo", "id_categoria");
		      joCondicion.put("valor", Integer.toString(this.getIdCategoria()));
		      joCondicion.put("tipo", "int");
		      joCondicion.put("operador", "=");
		      
		      jaCondiciones.add(joCondicion);
		}
	    
	    
	    // nombre and nombre_largo use "like" with the raw value. No wildcard characters are added
	    // here, so any pattern must already be in the field.
	    if(this.getNombre().length() > 0){	      
		      joCondicion = new JSONObject();
          
		      joCondicion.put("campo", "nombre");
		      joCondicion.put("valor", this.getNombre());
		      joCondicion.put("tipo", "string");
		      joCondicion.put("operador", "like");
		      
		      jaCondiciones.add(joCondicion);
		}
	    
	    if(this.getNombreLargo().length() > 0){	      
		      joCondicion = new JSONObject();
          
		      joCondicion.put("campo", "nombre_largo");
		      joCondicion.put("valor", this.getNombreLargo());
		      joCondicion.put("tipo", "string");
		      joCondicion.put("operador", "like");
		      
		      jaCondiciones.add(joCondicion);
		}
	    
	    // Unlike the name fields, codigo and estado require exact equality.
	    if(this.getCodigo().length() > 0){	      
		      joCondicion = new JSONObject();
          
		      joCondicion.put("campo", "codigo");
		      joCondicion.put("valor", this.getCodigo());
		      joCondicion.put("tipo", "string");
		      joCondicion.put("operador", "=");
		      
		      jaCondiciones.add(joCondicion);
		}
	    
	    if(this.getEstado().length() > 0){	      
		      joCondicion = new JSONObject();
          
		      joCondicion.put("campo", "estado");
		      joCondicion.put("valor", this.getEstado());
		      joCondicion.put("tipo", "string");
		      joCondicion.put("operador", "=");
		      
		      jaCondiciones.add(joCondicion);
		}
	    
		joParametros.put("tabla", "articulo");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		// Empty groupBy and orden strings are sent along with ordering by nombre.
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "nombre");
		joParametros.put("orden", "");
		// The paging values are stored as long, the type json-simple uses for integral numbers;
		// for example, arguments 20 and 10 become 20L and 10L.
		joParametros.put("limiteInicio", (long) intLimiteInicio);
		joParametros.put("cantidadRegistros", (long) intCantidadRegistros);
		
		joArt.put("accion", "listarTablaFuente");
		joArt.put("jsonParametros", joParametros);
		
		System.out.println("lpq - joArticulo listarArticulo: " + joArt.toString());

		try{
	    slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();

			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joArt.toString()));
	  	System.out.println("lpq - jsonResultado: " + joResultado.toString());
		} catch( Exception e){
			System.out.println("Error en conexion a WebService listar articulo");
	  	e.printStackTrace();
	  	joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en conexion a WebService listar articulo");
			// codigoDB "5" is the code this class reports for a connection failure in
			// listarArticulo, grabarArticulo, actualizarArticulo and eliminarArticulo.
			joRespuesta.put("codigoDB", "5");
	  	return joRespuesta;
		}
		
		if (joResultado.get("resultado").equals("true")) {
			JSONArray jaResultado = new JSONArray();
			// jsonResultado holds one object per row with every value as text. The iterator cast
			// assumes each element is a JSONObject.
			jaResultado = (JSONArray) joResultado.get("jsonResultado");
			
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			JSONObject joFila;
			
			while(joIterator.hasNext()){
				joFila = joIterator.next();
			
				// joArt is reused as the per-row object, since the request it held has already
				// been sent. For example, the row {"id":"7","id_categoria":"3",...} becomes
				// {"id":7,"idCategoria":3,...}.
				joArt = new JSONObject();
				joArt.put("id", Integer.parseInt((String)joFila.get("id")));
				joArt.put("nombre", (String)joFila.get("nombre"));
				joArt.put("nombreLargo", (String)joFila.get("nombre_largo"));
				joArt.put("idCategoria", Integer.parseInt((String)joFila.get("id_categoria")));
				joArt.put("idPresentacion", Integer.parseInt((String)joFila.get("id_presentacion")));
				joArt.put("idBaseIva", Integer.parseInt((String)joFila.get("id_base_iva")));
				joArt.put("codigo", (String)joFila.get("codigo"));
				joArt.put("estado", (String)joFila.get("estado"));
				
				jaArt.add(joArt);
			}
			
			// totalRegistros is copied exactly as parsed from the reply, not converted to Integer
			// like the row ids.
			joRespuesta = new JSONObject();
			joRespuesta.put("resultado", true);
			joRespuesta.put("totalRegistros", joResultado.get("totalRegistros"));
			joRespuesta.put("jaResultado", jaArt);
		} else {
			System.out.println("sin registros");
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Sin registros");
		}
		return joRespuesta;
	}
	
	
	/**
	 * Inserts a new article row from the current fields, excluding id, and asks the service for
	 * the generated key through retornaId. jsonPrincipal is an array of action objects, here
	 * holding just this one insert. jsonConsulta carries two queries sent with it: articulo rows
	 * with the same nombre_largo and estado "activo", and codigo_articulo rows with the same
	 * codigo. On success the generated key replaces this.id.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject grabarArticulo(){
		JSONObject joArticulo = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joArt = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
		
		joCampo.put("campo", "nombre");
	    joCampo.put("valor", this.getNombre());
	    joCampo.put("tipo", "string");
	    jaCamposAccion.add(joCampo);
	    
	    joCampo = new JSONObject();	      
	    joCampo.put("campo", "nombre_largo");
	    joCampo.put("valor", this.getNombreLargo());
	    joCampo.put("tipo", "string");
	    jaCamposAccion.add(joCampo);
	    
	    joCampo = new JSONObject();	      
	    joCampo.put("campo", "id_categoria");
	    // Integer columns are sent as decimal strings tagged "int"; for example, idCategoria 5 is
	    // sent as "5".
	    joCampo.put("valor", Integer.toString(this.getIdCategoria()));
	    joCampo.put("tipo","int");
	    jaCamposAccion.add(joCampo);

	    joCampo = new JSONObject();	      
	    joCampo.put("campo", "id_presentacion");
	    joCampo.put("valor", Integer.toString(this.getIdPresentacion()));
	    joCampo.put("tipo", "int");
	    jaCamposAccion.add(joCampo);
	    
	    joCampo = new JSONObject();	      
	    joCampo.put("campo", "id_base_iva");
	    joCampo.put("valor", Integer.toString(this.getIdBaseIva()));
	    joCampo.put("tipo", "int");
	    jaCamposAccion.add(joCampo);
	    
	    joCampo = new JSONObject();	      
	    joCampo.put("campo", "codigo");
	    joCampo.put("valor", this.getCodigo());
	    joCampo.put("tipo", "string");
	    jaCamposAccion.add(joCampo);
	    
	    joCampo = new JSONObject();	      
	    joCampo.put("campo", "estado");
	    joCampo.put("valor", this.getEstado());
	    joCampo.put("tipo", "string");
	    jaCamposAccion.add(joCampo);
		
	    joArt.put("tabla", "articulo");
		joArt.put("camposAccion", jaCamposAccion);
		joArt.put("retornaId", true);

		// The estado condition uses the literal "activo", not this article's own estado.
		joCondicion.put("campo", "nombre_largo");
		joCondicion.put("valor", this.getNombreLargo());
	  	joCondicion.put("tipo", "string");
	  	joCondicion.put("operador", "=");
	  	jaCondiciones.add(joCondicion);
	  joCondicion = new JSONObject();
	  	joCondicion.put("campo", "estado");
	  	joCondicion.put("valor", "activo");
	  	joCondicion.put("tipo", "string");
	  	joCondicion.put("operador", "=");
	  	jaCondiciones.add(joCondicion);
	  	
		//add consulta listado1
		 joConsulta.put("tabla", "articulo");
		joConsulta.put("condiciones", jaCondiciones);
		jaConsulta.add(joConsulta);
		
		// add consultaListado2
		joConsulta = new JSONObject();
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
  	joCondicion.put("campo", "codigo");
  	joCondicion.put("valor", this.getCodigo());
  	joCondicion.put("tipo", "string");
  	joCondicion.put("operador", "=");
  	jaCondiciones.add(joCondicion);
  	// This second query targets codigo_articulo, a different table from the one being written.
  	joConsulta.put("tabla", "codigo_articulo");
	joConsulta.put("condiciones", jaCondiciones);
	jaConsulta.add(joConsulta);
	    
		jaAcciones.add(joArt);
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);
		
		joArticulo.put("accion", "grabar");
		joArticulo.put("jsonParametros", joParametros);

		try{
	    slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			
			// This path prints no stack trace, so the exception survives only as the answer built
			// below.
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joArticulo.toString()));
		} catch( Exception e ){
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error conectando a WebService grabando articulo");
			joRespuesta.put("codigoDB", "5");			
			return joRespuesta;
		}
		
		if (joResultado.get("resultado").equals("true")){
				// claveGenerada goes through toString() before parseInt, so it parses whether the
				// reply holds it as a number or as text, e.g. 12L or "12".
				this.setId(Integer.parseInt(joResultado.get("claveGenerada").toString()));
				
				joRespuesta.put("resultado", true);				
		}
		else {
			joRespuesta.put("resultado", false);
			// The service's mensaje gets " articulo" appended, and its codigoDB is passed through
			// unchanged.
			joRespuesta.put("mensaje", joResultado.get("mensaje") + " articulo");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
	   	}
		return joRespuesta;		
	}
	
	/**
	 * Updates the row whose id equals this.id with every column except id and codigo, so codigo
	 * cannot be changed through this method. Unlike grabarArticulo, jsonPrincipal here is a single
	 * object rather than an array, and it carries its own condiciones. The jsonConsulta query
	 * looks for articulo rows with the same nombre_largo, estado "activo" and a different codigo.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject actualizarArticulo(){
		JSONObject joArticulo = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joArt = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
		
		joCampo.put("campo", "nombre");
	    joCampo.put("valor", this.getNombre());
	    joCampo.put("tipo", "string");
	    jaCamposAccion.add(joCampo);
	    
	    joCampo = new JSONObject();	      
	    joCampo.put("campo", "nombre_largo");
	    joCampo.put("valor", this.getNombreLargo());
	    joCampo.put("tipo", "string");
	    jaCamposAccion.add(joCampo);
	    
	    joCampo = new JSONObject();	      
	    joCampo.put("campo", "id_categoria");
	    joCampo.put("valor", Integer.toString(this.getIdCategoria()));
	    joCampo.put("tipo","int");
	    jaCamposAccion.add(joCampo);

	    joCampo = new JSONObject();	      
	    joCampo.put("campo", "id_presentacion");
	    joCampo.put("valor", Integer.toString(this.getIdPresentacion()));
	    joCampo.put("tipo", "int");
	    jaCamposAccion.add(joCampo);
	    
	    joCampo = new JSONObject();	      
	    joCampo.put("campo", "id_base_iva");
	    joCampo.put("valor", Integer.toString(this.getIdBaseIva()));
	    joCampo.put("tipo", "int");
	    jaCamposAccion.add(joCampo);
	    
	    joCampo = new JSONObject();	      
	    joCampo.put("campo", "estado");
	    joCampo.put("valor", this.getEstado());
	    joCampo.put("tipo", "string");
	    jaCamposAccion.add(joCampo);
				      
	    joCondicion.put("campo", "id");
        joCondicion.put("valor", Integer.toString(this.getId()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
	    
	    joArt.put("tabla", "articulo");
		joArt.put("camposAccion", jaCamposAccion);		
		joArt.put("condiciones", jaCondiciones);
		
		// A new array is needed here because the old one is already referenced by joArt. Adding to
		// it would change the update's own conditions.
		jaCondiciones = new JSONArray();
	    
		joCondicion = new JSONObject();
		joCondicion.put("campo", "nombre_largo");
		joCondicion.put("valor", this.getNombreLargo());
	  	joCondicion.put("tipo", "string");
	  	joCondicion.put("operador", "=");
	  	jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
	  	joCondicion.put("campo", "estado");
	  	joCondicion.put("valor", "activo");
	  	joCondicion.put("tipo", "string");
	  	joCondicion.put("operador", "=");
	  	jaCondiciones.add(joCondicion);

	  	joCondicion = new JSONObject();
	  	joCondicion.put("campo", "codigo");
	  	joCondicion.put("valor", this.getCodigo());
	  	joCondicion.put("tipo", "string");
	  	// The "!=" on codigo leaves rows sharing this article's code out of the query.
	  	joCondicion.put("operador", "!=");
	  	jaCondiciones.add(joCondicion);

		joConsulta.put("tabla", "articulo");
		joConsulta.put("condiciones", jaCondiciones);
		jaConsulta.add(joConsulta);
		
		
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", joArt);
		
		joArticulo.put("accion", "actualizar");
		joArticulo.put("jsonParametros", joParametros);
		
		try{
		     slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joArticulo.toString()));
	    	System.out.println("lpq - joRespuesta actualizar articulo: " + joRespuesta.toString());

		   	}catch( Exception e ){
		   		joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexion a Web Service");
				joRespuesta.put("codigoDB", "5");	   		
		   		return joRespuesta;
		   	}

		if (joResultado.get("resultado").equals("true")) {
				joRespuesta.put("resultado", true);
		}
		else {
			joRespuesta.put("resultado", false);
			// Unlike grabarArticulo and eliminarArticulo, this passes the service message on
			// without the " articulo" suffix.
			joRespuesta.put("mensaje", joResultado.get("mensaje"));
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		
		return joRespuesta;
}
	
	/**
	 * Deletes the row whose id equals this.id, with eliminacionRestringida set. The request lists
	 * three child tables (item_factura, item_devolucion_venta and item_promocion), each with a
	 * display title and an id_articulo condition on this id. The child list is only data in the
	 * request; the service's outcome comes back in resultado, mensaje and codigoDB.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject eliminarArticulo(){
		JSONObject joCondicion = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joArticulo = new JSONObject();
		JSONObject joTablaHija = new JSONObject();
		JSONObject joEliminacionRestringida = new JSONObject();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaTablasHijas = new JSONArray();

		PosWSServiceLocator slWSPos = null;
	  PosWS posWS = null;
	    
	  joCondicion.put("campo", "id_articulo");
	  joCondicion.put("valor", Integer.toString(this.getId()));
	  joCondicion.put("tipo", "int");
	  joCondicion.put("operador", "=");
	  jaCondiciones.add(joCondicion);
      
	  //Item de factura
	  joTablaHija.put("tabla", "item_factura");
	  joTablaHija.put("tituloTabla", "Item Factura");
	  joTablaHija.put("condiciones",jaCondiciones);
	  jaTablasHijas.add(joTablaHija);
    
	  //item de devolucion de factura
	  joCondicion = new JSONObject();
	  // Each child table gets fresh condition, array and table objects. Reusing the earlier ones
	  // would alter the entries already added to jaTablasHijas.
	  jaCondiciones = new JSONArray();
	  joTablaHija = new JSONObject();
	  
	  joCondicion.put("campo", "id_articulo");
	  joCondicion.put("valor", Integer.toString(this.getId()));
	  joCondicion.put("tipo", "int");
	  joCondicion.put("operador", "=");
	  jaCondiciones.add(joCondicion);
    
	  joTablaHija.put("tabla", "item_devolucion_venta");
	  // The titles use HTML numeric character references for accented letters, so they are meant
	  // to be rendered as HTML.
	  joTablaHija.put("tituloTabla", "Item devoluci&#243;n venta");
	  joTablaHija.put("condiciones",jaCondiciones);
	  jaTablasHijas.add(joTablaHija);
	  
	  //item de promocion
	  joCondicion = new JSONObject();
	  jaCondiciones = new JSONArray();
	  joTablaHija = new JSONObject();
	  
	  joCondicion.put("campo", "id_articulo");
	  joCondicion.put("valor", Integer.toString(this.getId()));
	  joCondicion.put("tipo", "int");
	  joCondicion.put("operador", "=");
	  jaCondiciones.add(joCondicion);
    
	  joTablaHija.put("tabla", "item_promocion");
	  joTablaHija.put("tituloTabla", "Item promoci&#243;n");
	  joTablaHija.put("condiciones",jaCondiciones);
	  jaTablasHijas.add(joTablaHija);

	    
	  joEliminacionRestringida.put("eliminacionRestringida", true);
	  joEliminacionRestringida.put("jsonTablasHijas", jaTablasHijas);
	    
	  joCondicion = new JSONObject();
	  jaCondiciones = new JSONArray();
	  
	  // The parent condition uses column id, while the child conditions use id_articulo.
	  joCondicion.put("campo", "id");
	  joCondicion.put("valor", Integer.toString(this.getId()));
	  joCondicion.put("tipo", "int");
	  joCondicion.put("operador", "=");
	  
	  jaCondiciones.add(joCondicion);
	  
	  joParametros.put("tabla", "articulo");
	  joParametros.put("condiciones", jaCondiciones);
	  joParametros.put("jsonEliminacionRestringida", joEliminacionRestringida);

	  joArticulo.put("accion", "eliminar");
	  joArticulo.put("jsonParametros", joParametros);
	  
	  System.out.println("lpq - JsonEliminar Articulo: "+joArticulo.toString());
	  try{			
			slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joArticulo.toString()));
		    }catch(Exception e){
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en web service eliminando articulo");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
		    }
		    
		// This uses the same string comparison with "true" as the other methods.
		if (joResultado.get("resultado").equals("true"))
				joRespuesta.put("resultado", true);
		else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", joResultado.get("mensaje") + " articulo");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		     }
		
		return joRespuesta;
	}

	/**
	 * Plain accessors. The service methods read these to build their conditions and column values.
	 */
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

	public String getCodigo() {
		return codigo;
	}

	public String getEstado() {
		return estado;
	}

	/**
	 * Plain mutators with no validation. The lookup methods call them with whatever the reply
	 * holds, and a null String set here makes listarArticulo throw when it checks length().
	 */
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

	public void setIdBaseIva(int idBaseIva) {
		this.idBaseIva = idBaseIva;
	}
	
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}
	

}
