/*
 * Loads and lists cash register (caja) records, using the object itself as the holder that each
 * lookup fills. Every lookup builds a JSON request that names table caja, its columns and one
 * equality condition. It then reads LicenciaCaja to choose a route: when conexionCaja is BD, the
 * parameters go to DataBase.consultar, built from the license's connection values; otherwise the
 * wrapped request goes to the PosWS service. The salidaConsulta row of a successful reply is
 * copied in through the setters, so callers must set the key (id or prefijo) before calling and
 * read the getters afterwards. listarCaja instead returns a JSON answer and leaves the fields as
 * they are.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Caja {
	/**
	 * Fields start at 0 and empty strings, so listarCaja's two filters are off until a setter or
	 * lookup changes them.
	 */
	private int id = 0;
	private int idAlmacen = 0;
	private String descripcion = "";
	private String fechaCreacion = "";
	private String prefijo = "";
	private String serial = "";
	private String impresora = "";
	private String estado = "";
	
	/**
	 * Replaced with a new LicenciaCaja on every lookup; no value from an earlier call is read back
	 * from it.
	 */
	LicenciaCaja licenciaCaja;

	/**
	 * Consulta la caja por el ID
	 */
	public void consultarCaja(){
		// Requires setId beforehand; with the default id 0 the condition searches for id "0".
		JSONObject joParametros = new  JSONObject();
		JSONObject joCondicion = new  JSONObject();
		JSONObject joCaja = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray jaCampos =  new JSONArray();
		JSONArray jaCondiciones =  new JSONArray();
		
		/**
		 * Agregar los campos a consultar a la tabla
		 */
		jaCampos.add("id_almacen");
		jaCampos.add("descripcion");
		jaCampos.add("fecha_creacion");
		jaCampos.add("prefijo");
		jaCampos.add("serial");
		jaCampos.add("impresora");
		jaCampos.add("estado");
		
		/**
		 * Agregar la condicion para consultar el registro
		 */
		joCondicion.put("campo", "id");
		// The value is sent as text even though tipo is int, so id 7 travels as "7".
		joCondicion.put("valor", Integer.toString(getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		/**
		 * Agregar los parametros a consultar para la tabla
		 */
		joParametros.put("tabla", "caja");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		/**
		 * Agregar los elementos del jsonCaja
		 */
		joCaja.put("accion", "consultar");
		joCaja.put("jsonParametros", joParametros);
		
		/**
		 * Se consulta si es por BD o por WS
		 */
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();

		// The license map must hold a conexionCaja entry; any value other than "BD" sends the
		// query to the web service.
		if (joLC.get("conexionCaja").equals("BD") ) {
			try {
				// The cast of puertoBD to int needs an Integer in the license map; the other
				// connection entries must be Strings.
				DataBase dataBase = new DataBase(
						(String) joLC.get("tipoBD"), 
						(String) joLC.get("nombreBD"),
						(String) joLC.get("usuarioBD"),
						(String) joLC.get("passwordBD"),
						(String) joLC.get("hostBD"),
						(int) joLC.get("puertoBD"));
				// The database route receives only joParametros, without the accion wrapper that
				// the web service gets.
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("dbg - joRespuesta consultarCaja: " + joResultado.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
				// Returning here leaves every field with its previous value.
				return;
			}
		} else {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				// The whole joCaja request goes out as JSON text under the "general" operation,
				// and the string reply is parsed back into a JSONObject.
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joCaja.toString()));
				System.out.println("dbg - jsonResultado caja: " + joResultado.toString());
			} catch (Exception ex) {
				System.out.println("Error en conexion a WebService parametro");
				ex.printStackTrace();
				return;
			}
		}

		// The reply must contain resultado; comparing through toString accepts either a Boolean
		// true or the string "true".
		if (joResultado.get("resultado").toString().equals("true")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			
			// Row values arrive as strings. If id_almacen is not numeric, parseInt throws before
			// any setter runs, so no field changes.
			setIdAlmacen(Integer.parseInt((String) joSalidaConsulta.get("id_almacen")));
			setDescripcion((String) joSalidaConsulta.get("descripcion"));
			setFechaCreacion((String) joSalidaConsulta.get("fecha_creacion"));
			setPrefijo((String) joSalidaConsulta.get("prefijo"));
			setSerial((String) joSalidaConsulta.get("serial"));
			setImpresora((String) joSalidaConsulta.get("impresora"));
			setEstado((String) joSalidaConsulta.get("estado"));
		} else {
			// With no match, the fields keep their values and only the console shows it.
			System.out.println("sin registros");
		}
	}
	
	/**
	 * Consulta la caja por el prefijo
	 * Caso: Para verificar la existencia de un prefijo en BD
	 */
	public void consultarCajaXPrefijo(){
		JSONObject joParametros = new  JSONObject();
		JSONObject joCondicion = new  JSONObject();
		JSONObject joCaja = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray jaCampos =  new JSONArray();
		JSONArray jaCondiciones =  new JSONArray();
		
		/**
		 * Agregar los campos a consultar a la tabla
		 */
		jaCampos.add("id");
		// Unlike consultarCaja, id is requested here so that it can be copied back into the
		// object.
		jaCampos.add("id_almacen");
		jaCampos.add("descripcion");
		jaCampos.add("fecha_creacion");
		jaCampos.add("prefijo");
		jaCampos.add("serial");
		jaCampos.add("impresora");
		jaCampos.add("estado");
		
		/**
		 * Agregar la condicion para consultar el registro
		 */
		joCondicion.put("campo", "prefijo");
		// Requires setPrefijo beforehand; the match is a string equality on prefijo.
		joCondicion.put("valor", this.getPrefijo());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		/**
		 * Agregar los parametros a consultar para la tabla
		 */
		joParametros.put("tabla", "caja");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		/**
		 * Agregar los elementos del jsonCaja
		 */
		joCaja.put("accion", "consultar");
		joCaja.put("jsonParametros", joParametros);
		
		/**
		 * Se consulta si es por BD o por WS
		 */
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();

		if (joLC.get("conexionCaja").equals("BD") ) {
			try {
				DataBase dataBase = new DataBase(
						(String) joLC.get("tipoBD"), 
						(String) joLC.get("nombreBD"),
						(String) joLC.get("usuarioBD"),
						(String) joLC.get("passwordBD"),
						(String) joLC.get("hostBD"),
						(int) joLC.get("puertoBD"));
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("dbg - joRespuesta consultarCajaXPrefijo: " + joResultado.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
				return;
			}
		} else {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joCaja.toString()));
				System.out.println("dbg - jsonResultado caja: " + joResultado.toString());
			} catch (Exception ex) {
				System.out.println("Error en conexion a WebService parametro");
				ex.printStackTrace();
				return;
			}
		}

		if (joResultado.get("resultado").toString().equals("true")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			
			// A hit overwrites id and every other field, including prefijo, which is rewritten
			// with the stored value.
			setId(Integer.parseInt((String) joSalidaConsulta.get("id")));
			setIdAlmacen(Integer.parseInt((String) joSalidaConsulta.get("id_almacen")));
			setDescripcion((String) joSalidaConsulta.get("descripcion"));
			setFechaCreacion((String) joSalidaConsulta.get("fecha_creacion"));
			setPrefijo((String) joSalidaConsulta.get("prefijo"));
			setSerial((String) joSalidaConsulta.get("serial"));
			setImpresora((String) joSalidaConsulta.get("impresora"));
			setEstado((String) joSalidaConsulta.get("estado"));
	
		} else {
			// With no match, id keeps its previous value, so a fresh object still reports 0.
			System.out.println("sin registros");
		}
	}
		
	/**
	 * Listar las cajas por AlmacenID
	 * @return resultado de la consulta y la lista de cajas
	 */
	public JSONObject listarCaja(){
		JSONObject joParametros = new  JSONObject();
		JSONObject joCondicion = new  JSONObject();
		JSONObject joCj = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		// Each column is a descriptor with its name and type; all of them share the same empty
		// joFuente object.
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		JSONArray jaCampos =  new JSONArray();
		JSONArray jaCondiciones =  new JSONArray();
		JSONArray jaCj = new JSONArray();
		
		/**
		 * Agregar los campos a consultar a la tabla
		 */
		joCampo.put("campo", "id");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
	
		joCampo = new JSONObject();
		joCampo.put("campo", "id_almacen");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "descripcion");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "prefijo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "serial");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "impresora");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		/**
		 * Agregar la condicion para consultar el registro
		 */
		if (getIdAlmacen() > 0) {
			joCondicion = new JSONObject();
			joCondicion.put("campo", "id_almacen");
			joCondicion.put("valor", Integer.toString(getIdAlmacen()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		
		if (getEstado().length() > 0) {
			joCondicion = new JSONObject();
			joCondicion.put("campo", "estado");
			joCondicion.put("valor", getEstado());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		/**
		 * Agregar los parametros a consultar para la tabla
		 */
		joParametros.put("tabla", "caja");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		// Rows come back ordered by warehouse and then by id.
		joParametros.put("orderBy", "id_almacen, id");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", "0");
		joParametros.put("limiteFin", "0");
		joParametros.put("cantidadRegistros", "0");
		
		/**
		 * Agregar los elementos del jsonCaja
		 **/
		joCj.put("accion", "listarTabla");
		joCj.put("jsonParametros", joParametros);
		
		/**
		 * Consulta a base de datos
		 */
		System.out.println("dbg - joCj: " + joCj.toString());
		DataBase dataBase;
		try {
			// This method always uses the no-argument DataBase and ignores the license route that
			// the other lookups follow.
			dataBase = new  DataBase();
			joResultado = dataBase.listarTabla(joParametros);
			System.out.println("dbg - joRespuesta listarCaja: " + joResultado.toString());	
		} catch (Exception ex) {
			ex.printStackTrace();
			// On an exception the answer holds resultado false and a message, but no codigoDB.
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en consulta de caja");
			return joRespuesta;
		}
		
		if(joResultado.get("resultado").toString().equals("true")) {
			JSONArray jaResultado = new JSONArray();
			// jsonResultado is an array of rows whose values are strings, hence the parseInt calls
			// below.
			jaResultado = (JSONArray) joResultado.get("jsonResultado");
			Iterator <JSONObject> joIterator = jaResultado.iterator(); 
			
			while(joIterator.hasNext()) { 
				JSONObject joFila = joIterator.next();
				
				joCj = new JSONObject(); 
				// The output uses camelCase keys and turns id and idAlmacen into ints;
				// fecha_creacion is not included because it was not requested.
				joCj.put("id", Integer.parseInt((String) joFila.get("id")));
				joCj.put("idAlmacen", Integer.parseInt((String) joFila.get("id_almacen")));
				joCj.put("descripcion", (String) joFila.get("descripcion"));
				joCj.put("prefijo", (String) joFila.get("prefijo"));
				joCj.put("serial", (String) joFila.get("serial"));
				joCj.put("impresora", (String) joFila.get("impresora"));
				joCj.put("estado", (String) joFila.get("estado"));
				jaCj.add(joCj);
			}
			
			// The success answer holds resultado true and the list under jaResultado, with one
			// entry per row.
			joRespuesta = new JSONObject();
			joRespuesta.put("resultado", true);
			joRespuesta.put("jaResultado", jaCj);
		} else {
			System.out.println("sin registros");
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Sin registros en caja");
			// codigoDB "4" marks only the no-records case, so callers can tell it apart from the
			// exception path above.
			joRespuesta.put("codigoDB", "4");
		}	
		return joRespuesta;	
	}	
	
	//GETTERS
	public int getId(){
		return id;
	}
	
	public int getIdAlmacen(){
		return idAlmacen;
	}
	
	public String getDescripcion() {
		return descripcion;
	}
	
	public String getFechaCreacion() {
		return fechaCreacion;
	}
	
	public String getPrefijo() {
		return prefijo;
	}
	
	public String getEstado(){
		return estado;
	}
	//SETTERS
	public void setId(int id) {
		this.id = id;
	}
	
	public void setIdAlmacen(int idAlmacen) {
		this.idAlmacen = idAlmacen;
	}
	
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	
	public void setFechaCreacion(String fechaCreacion) {
		this.fechaCreacion = fechaCreacion;
	}
	
	public void setPrefijo(String prefijo) {
		this.prefijo = prefijo;
	}
	
	/**
	 * @return the impresora
	 */
	public String getImpresora() {
		return impresora;
	}

	/**
	 * @param impresora the impresora to set
	 */
	public void setImpresora(String impresora) {
		this.impresora = impresora;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}
	
	/**
	 * @return the serial
	 */
	public String getSerial() {
		return serial;
	}

	/**
	 * @param serial the serial to set
	 */
	public void setSerial(String serial) {
		this.serial = serial;
	}
}
