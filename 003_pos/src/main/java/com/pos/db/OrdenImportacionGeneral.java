/*
 * Reads the import-order table, orden_importacion_general, which pairs table names with a sequence
 * number, and finds the highest positive id in any named table. Both methods build a JSON query
 * descriptor and run it against a local DataBase built from the connection data returned by
 * LicenciaHostSinc. They report failure differently: the listing returns a resultado/mensaje
 * object, while the id lookup collapses every failure to 0. The id, tabla and orden fields, with
 * their accessors, are not read by either method.
 */
package com.pos.db;

import com.pos.util.LicenciaHostSinc;
import com.pos.util.LogSincronizacion;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class OrdenImportacionGeneral {

	private int id;
	private String tabla;
	private int orden;
    LicenciaHostSinc licenciaHost;
    
    /**
     * The log is created with each instance and written only when the listing query throws.
     */
    LogSincronizacion logImportacion = new LogSincronizacion();

	public OrdenImportacionGeneral(){
		
		this.id = 0;
		this.tabla = "";
		this.orden = 0;
	}
	
	/**
	 * Returns every row, since the conditions array is empty, ordered by orden, as
	 * {resultado:true, jsonResultado:[{orden:int, tabla:string}, ...]}. A thrown exception gives
	 * resultado false without codigoDB; a false result from listarTabla gives codigoDB "4".
	 */
	@SuppressWarnings("unchecked")
    public JSONObject listarImportacionConId(){
    	/*
    	 * Se crean los JSON para pasar los parámetros
    	 */
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaOIG = new JSONArray();

		/*
		 * Seteando los campos
		 */
		joCampo.put("campo", "orden");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "tabla");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joParametros.put("tabla", "orden_importacion_general");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "orden");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", 0L);
		joParametros.put("cantidadRegistros", 0L);

		try {
		   	/*
		   	 * Se setean los datos de la conexion a Base de datos
	   		*/
			licenciaHost = new LicenciaHostSinc();
		    JSONObject joLH= licenciaHost.obtenerLicenciaSinc();			   
			DataBase dataBase = new DataBase ((String) joLH.get("tipoBD"),
				                    (String) joLH.get("nombreBD"),
				                    (String) joLH.get("usuarioBD"),
				                    (String) joLH.get("passwordBD"),
				                    (String) joLH.get("hostBD"),
				                    (Integer) joLH.get("puertoBD"));
		    /*
		     * Se Invoca el método que realizara la acción de consultar
		     */
			joResultado = dataBase.listarTabla(joParametros);
			System.out.println("joResultado: "+joResultado.toString());
		} catch (Exception e) {
			System.out.println("Error en conexion a WebService licencia");
			logImportacion.escribirLog("importacion", "Error en la conexion a WebService Licencia", e);
			e.printStackTrace();
			// joResultado is still the fresh empty object here, because it is assigned only when
			// listarTabla returns.
			joResultado.put("resultado", false);
			joResultado.put("mensaje", "Error en la consulta");
			return joResultado;
		}
		if ((Boolean) joResultado.get("resultado")){
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray) joResultado.get("jsonResultado");

			Iterator<JSONObject> joIterator = jaResultado.iterator();
			while (joIterator.hasNext()) {
			   JSONObject joFila = new JSONObject();
			   joFila = joIterator.next();
			   JSONObject joOIG = new JSONObject();		   
			   // orden arrives as a string and is parsed, so callers get an int they can sort or
			   // compare.
			   joOIG.put("orden", Integer.parseInt((String) joFila.get("orden")));
			   joOIG.put("tabla", (String) joFila.get("tabla"));
			   jaOIG.add(joOIG);
			}
			joRespuesta.put("resultado", true);
			joRespuesta.put("jsonResultado", jaOIG);
			return joRespuesta;
		}else{
			System.out.println("sin registros");
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Sin registros");
			joRespuesta.put("codigoDB", "4");
			return joRespuesta;
		}
    }

    /**
     * Returns max(id) among rows of pstTabla with id > 0, e.g. ids 3, 7 and 12 give 12. A
     * connection error, a false result or an unparsable value all return 0, so 0 cannot tell an
     * empty table from a failure. pstTabla is placed into the request as the table name as given.
     */
    @SuppressWarnings("unchecked")
	public int consultarMaximoIdTabla(String pstTabla){

		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		int nlId = 0;
	   //Seteando los campos
		
		jaCampos.add("max(id) as ultimo_id");
		
		// The id > 0 condition keeps zero and negative ids out of the maximum.
		joCondicion.put("campo", "id");
		joCondicion.put("valor", "0");
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", ">");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", pstTabla);
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		try{
	   	/*
	   	 * Se setean los datos de la conexion a Base de datos
    		*/
			licenciaHost = new LicenciaHostSinc();
		    JSONObject joLH= licenciaHost.obtenerLicenciaSinc();			   
			DataBase dataBase = new DataBase ((String) joLH.get("tipoBD"),
				                    (String) joLH.get("nombreBD"),
				                    (String) joLH.get("usuarioBD"),
				                    (String) joLH.get("passwordBD"),
				                    (String) joLH.get("hostBD"),
				                    (Integer) joLH.get("puertoBD"));
			joResultado = dataBase.consultar(joParametros, true);
		}catch (Exception e){
			System.out.println("Error en conexion a Base de datos");
			e.printStackTrace();
			return 0;
		}
		if ((Boolean) joResultado.get("resultado")){
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			joResultado.put("resultado", true);
			try{
				// A missing or non-numeric ultimo_id makes parseInt throw NumberFormatException,
				// which is mapped to 0 below.
				nlId = Integer.parseInt((String)joSalidaConsulta.get("ultimo_id"));
			}catch (NumberFormatException e){
				nlId = 0;
			}
		}else{ 
			nlId=0;
		}
		return nlId;
	}
	
	/*
	 * Metodos GET
	 * ***********
	 */	
	public int getId() {
		return id;
	}

	public String getTabla() {
		return tabla;
	}

	public int getOrden() {
		return orden;
	}
	/*
	 * Metodos SET
	 * ***********
	 */

	public void setId(int id) {
		this.id = id;
	}

	public void setTabla(String tabla) {
		this.tabla = tabla;
	}

	public void setOrden(int orden) {
		this.orden = orden;
	}
}
