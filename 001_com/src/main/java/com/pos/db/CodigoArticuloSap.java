/*
 * Looks up rows of the codigo_articulo_sap table through DataBase and copies them into this bean
 * or into JSON lists. A caller sets codigo and then calls consultarCodigoArticulo to load every
 * field of the matching row, or buscarIdArticulo to load only idArticulo from an active row.
 * listarCodigoArticulo then reads idArticulo and returns every code row of that article. Each
 * method builds a parameter object with tabla, campos and condiciones and wraps it with an accion
 * for logging, but passes only the parameters to DataBase. Each reads the resultado flag of the
 * reply as a string.
 */
package com.pos.db;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CodigoArticuloSap {

	/**
	 * Search key for both lookups, sent as the string value of the condition on the codigo column.
	 */
	private String codigo = "";
	/**
	 * Filled by the lookups and read by listarCodigoArticulo as its filter, so the default 0 lists
	 * the rows whose id_articulo is 0.
	 */
	private int idArticulo = 0;
	private int posicion = 0;
	private String descripcion = "";
	private String estado = "";
	
	// Consulta .............................................................................................
	@SuppressWarnings("unchecked")
	public JSONObject consultarCodigoArticulo() {
		// Loads id_articulo, posicion, descripcion and estado of the row whose codigo equals the
		// field, and reports only success or a not-found message; the values themselves land in
		// the setters.
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joCodigoArticulo = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();

		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		// Se especifica la lista de campos
		jaCampos.add("id_articulo");
		jaCampos.add("posicion");
		jaCampos.add("descripcion");
		jaCampos.add("estado");

		// Se especifica la condición
		joCondicion.put("campo", "codigo");
		joCondicion.put("valor", codigo);
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		// consulta los datos de un código de artículo específico
		joParametros.put("tabla", "codigo_articulo_sap");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
				
		// The accion wrapper goes only into the log line below; DataBase receives joParametros
		// directly.
		joCodigoArticulo.put("accion", "consultar");
		joCodigoArticulo.put("jsonParametros", joParametros);
		
		System.out.println("jsonCodigoArticulo: " + joCodigoArticulo.toString());

		// Se envía la consulta
		try {
			DataBase dataBase = new DataBase();
			joResultado = dataBase.consultar(joParametros, true);
			System.out.println("lpq - joRespuesta consultarCodigoArticulo: " + joResultado.toString());
		} catch (Exception e) {
			// After an exception joResultado is still the empty object created above, so the check
			// below sees no resultado and takes the not-found branch.
			e.printStackTrace();
		}
		
		// se asignan los valores al código de artículo
		String resultado = String.valueOf(joResultado.get("resultado"));
		// String.valueOf turns a missing flag into "null" and a Boolean true into "true", so only
		// a reply whose flag prints as true loads the fields.
		if (resultado.equals("true")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			// The numeric columns are expected as decimal strings, so a value of "15" is parsed to
			// 15 before it is stored.
			setIdArticulo(Integer.parseInt((String)joSalidaConsulta.get("id_articulo")));
			setPosicion(Integer.parseInt((String)joSalidaConsulta.get("posicion")));
			setDescripcion((String) joSalidaConsulta.get("descripcion"));
			setEstado((String) joSalidaConsulta.get("estado"));			
			joRespuesta.put("resultado", true);
		} else {
			// Any failure, including a thrown query, is reported with the same not-found message
			// and the bean's fields keep their previous values.
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Código artículo inexistente");
		}

		return joRespuesta;

	}
	
	/**
	 * Like the full lookup, but adds a second condition requiring estado to be activo and returns
	 * the id instead of a JSON status.
	 */
	public int buscarIdArticulo() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joCodigoArticulo = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();

		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		// Se especifica la lista de campos
		jaCampos.add("id_articulo");

		// Se especifica la condición
		joCondicion.put("campo", "codigo");
		joCondicion.put("valor", codigo);
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		// A fresh object is required because the first condition is already in jaCondiciones;
		// refilling the same object would overwrite it instead of adding a second one.
		joCondicion = new JSONObject();
		joCondicion.put("campo", "estado");
		joCondicion.put("valor", "activo");
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		// consulta el id del artículo activo con el código indicado
		joParametros.put("tabla", "codigo_articulo_sap");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
						
		joCodigoArticulo.put("accion", "consultar");
		joCodigoArticulo.put("jsonParametros", joParametros);
				
		System.out.println("jsonCodigoArticulo: " + joCodigoArticulo.toString());
	
		// Se envía la consulta
		try {
			DataBase dataBase = new DataBase();
			joResultado = dataBase.consultar(joParametros, true);
			System.out.println("lpq - joRespuesta buscarIdArticulo: " + joResultado.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// se asigna el id del artículo
		String resultado = String.valueOf(joResultado.get("resultado"));
		if (resultado.equals("true")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			setIdArticulo(Integer.parseInt((String) joSalidaConsulta.get("id_articulo")));
			return getIdArticulo();
		} 
		
		// A zero return covers both no matching active row and a failed query, and in both cases
		// idArticulo is left unchanged.
		return 0;

	}// final de la función buscarIdArticulo
	
	/**
	 * Lists every code row for the current idArticulo, so idArticulo must be set, for example by
	 * buscarIdArticulo, before this call.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject listarCodigoArticulo() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joCA = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joGroup = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();

		JSONArray jaCampos = new JSONArray();
		JSONArray jaCA = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		//Se indican los campos a consultar
		joCampo.put("campo", "codigo");				
		joCampo.put("tipo", "string");	
		// The same empty joFuente instance is attached to all five field descriptors.
		joCampo.put("fuente", joFuente);	
		jaCampos.add(joCampo);
			
		joCampo = new JSONObject();
		joCampo.put("campo", "id_articulo");	
		joCampo.put("tipo", "int");	
		joCampo.put("fuente", joFuente);	
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "posicion");	
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);	
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "descripcion");				
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);		

		joCampo = new JSONObject();
		joCampo.put("campo", "estado");				
		joCampo.put("tipo", "string");	
		joCampo.put("fuente", joFuente);	
		jaCampos.add(joCampo);
		
		//Se indican las condiciones de la consulta		
		joCondicion.put("campo", "id_articulo");
		// The id is sent as a string even though tipo is int, for example 42 becomes "42".
		joCondicion.put("valor", Integer.toString(getIdArticulo()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);	
		
		joParametros.put("tabla", "codigo_articulo_sap");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);		
		joParametros.put("groupBy", "");
		// Rows come back sorted by posicion, and jaResultado keeps that order since it is filled
		// while iterating.
		joParametros.put("orderBy", "posicion");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", "0");
		joParametros.put("limiteFin", "0");
			
		joCA.put("accion", "listarTabla");
		joCA.put("jsonParametros", joParametros);	
		System.out.println("lpq - listarCodigoArticulo: " + joCA.toString());
		// Se envía la consulta
		try {
			DataBase dataBase = new DataBase();
			joResultado = dataBase.listarTabla(joParametros);
			System.out.println("lpq - joRespuesta listarCodigoArticulo: " + joResultado.toString());
		}catch(Exception e) {
			System.out.println("Error en conexion a WebService listarCodigoArticulo");
			e.printStackTrace();
			// Unlike the lookups, a thrown call here returns at once with codigoDB set to 5
			// instead of falling through to the flag check.
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en conexion a WebService listarCodigoArticulo");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		
		//se lee el JSON con los resultados de la consulta y se carga el JSONArray
		if(joResultado.get("resultado").toString().equals("true")) {
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray) joResultado.get("jsonResultado");
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			
			while (joIterator.hasNext()) {
				JSONObject joFila = joIterator.next();
				joCA = new JSONObject();			

				joCA.put("codigo", (String) joFila.get("codigo"));
				// Output keys use idArticulo instead of the column name id_articulo, and the
				// numeric columns are converted from strings to int.
				joCA.put("idArticulo", Integer.parseInt((String) joFila.get("id_articulo")));
				joCA.put("posicion", Integer.parseInt((String) joFila.get("posicion")));
				joCA.put("descripcion", (String) joFila.get("descripcion"));	
				joCA.put("estado", (String) joFila.get("estado"));	

				jaCA.add(joCA);
			
			}// Fin del while
			joRespuesta.put("resultado",true);
			joRespuesta.put("jaResultado", jaCA);
		}else {
			System.out.println("sin registros");
			joRespuesta.put("resultado", false);
			// The database message and codigoDB are passed through, with " en codigo_articulo"
			// appended to the message.
			joRespuesta.put("mensaje", joResultado.get("mensaje")+" en codigo_articulo");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		
		return joRespuesta;
	}	
	
	public void setCodigo(String codigo){	this.codigo = codigo;			}
	public void setIdArticulo(int idArticulo){	this.idArticulo= idArticulo;			}		
	public void setPosicion(int posicion){	this.posicion = posicion;			}	
	public void setDescripcion(String descripcion){	this.descripcion= descripcion;			}
	public void setEstado(String estado){	this.estado = estado;			}
	
	public String getCodigo() {	return this.codigo;			}
	public int getIdArticulo() { return this.idArticulo;			}	
	public int getPosicion() { return this.posicion;			}	
	public String getDescripcion() { return this.descripcion;		}	
	public String getEstado() { return this.estado;		}	
}// fin de la clase CodigoArticuloSap
