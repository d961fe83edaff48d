/*
 * Represents one row of the importacion table, which pairs a local table name with an external one
 * and a process id. Both methods fetch the local database connection parameters from
 * ParametrosExterno on each call. They then open a DataBase with the keys ending in "Local".
 * consultarImportacion fills the fields from the row whose id matches. grabarImportacion inserts a
 * new row from the current fields and returns the generated key in a JSON response.
 */
package com.pos.db;

import com.pos.util.ParametrosExterno;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Importacion {
	
	private int id;
	private String tablaLocal;
	private String tablaExterna;
	private int idProcesoImportacion;
	/**
	 * Replaced with a new instance at the start of each method call.
	 */
	ParametrosExterno parametrosExterno;
	
	// Constructor
	public Importacion() {
		id = 0;
		tablaLocal = "";
		tablaExterna = "";
		idProcesoImportacion = 0;
	}
	
	public void consultarImportacion(){
		
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joImportacion = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joPE = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		// Parameters are fetched before the query is built. Wrong types in them make the DataBase
		// construction throw, which the catch below turns into an early return.
		parametrosExterno = new ParametrosExterno();
		joPE = parametrosExterno.obtenerParametros();
		
		jaCampos.add("tabla_local");
		jaCampos.add("tabla_externa");
		jaCampos.add("id_proceso_importacion");
		
		// The single condition is id = getId(), sent as text with tipo "int".
		joCondicion.put("campo", "id");
		joCondicion.put("valor", Integer.toString(getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "importacion");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joImportacion.put("accion", "consultar");
		joImportacion.put("jsonParametros", joParametros);

		try {
			// conexion a la base de datos local
			DataBase dataBaseLocal = new DataBase(
				(String)joPE.get("tipoBDLocal"),
				(String)joPE.get("nombreBDLocal"),
				(String)joPE.get("usuarioBDLocal"),
				(String)joPE.get("passwordBDLocal"),
				(String)joPE.get("hostBDLocal"),
				(Integer)joPE.get("puertoBDLocal"));
	
			// The returned object is expected to hold resultado and, on success, salidaConsulta
			// with the requested columns.
			joResultado = dataBaseLocal.consultar(joParametros, true);

		} catch (Exception e) {
			// On failure the fields stay unchanged and no stack trace is printed.
			System.out.println("lpq - Error en conexion");
			return;
		}
		
		if (joResultado.get("resultado").toString().equals("true")){
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			
			setTablaLocal(((String) joSalidaConsulta.get("tabla_local")));
			setTablaExterna(((String) joSalidaConsulta.get("tabla_externa")));
			// id_proceso_importacion comes back as a string; a non-numeric value throws after both
			// table names have already been set.
			setIdProcesoImportacion(Integer.parseInt( ((String) joSalidaConsulta.get("id_proceso_importacion")) ));
		}		
	}
	
	public JSONObject grabarImportacion(){
		
		JSONObject joTransaccion = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joImp = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joTurnoContable = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joPE = new JSONObject();
		
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();
		JSONArray jaConsultaExterna = new JSONArray();

		parametrosExterno = new ParametrosExterno();
		joPE = parametrosExterno.obtenerParametros();
		
		// Each value is sent as text with its column type, so idProcesoImportacion 12 becomes
		// valor "12", tipo "int".
		joCampo.put("campo", "tabla_local");
		joCampo.put("valor", getTablaLocal());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "tabla_externa");
		joCampo.put("valor", getTablaExterna());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);		
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_proceso_importacion");
		joCampo.put("valor", Integer.toString(getIdProcesoImportacion()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
				
		// A single action inserts into importacion; retornaId asks DataBase for the new key, which
		// is read back as claveGenerada.
		joImp.put("tabla", "importacion");
		joImp.put("camposAccion", jaCamposAccion);
		joImp.put("retornaId", true);
		jaAcciones.add(joImp);
		
		// jsonConsulta is an empty array and jsonPrincipal holds the action list, so only the
		// insert runs.
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);

		try {
			
			// conexion a la base de datos local
			DataBase dataBaseLocal = new DataBase(
				(String)joPE.get("tipoBDLocal"),
				(String)joPE.get("nombreBDLocal"),
				(String)joPE.get("usuarioBDLocal"),
				(String)joPE.get("passwordBDLocal"),
				(String)joPE.get("hostBDLocal"),
				(Integer)joPE.get("puertoBDLocal"));
	
			joResultado = dataBaseLocal.grabarGeneral(joParametros, true);

			System.out.println("lpq - joRespuesta: "+joRespuesta.toString());
		} catch (Exception e) {
			e.printStackTrace();

			// Exceptions, including a failed connection, give resultado false with codigoDB "5".
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error grabando");
			joRespuesta.put("codigoDB", "5");

			return joRespuesta;
		}	

		if( joResultado.get("resultado").toString().equals("true") ) {
			
			joRespuesta.put("resultado", true);
			// claveGenerada is parsed from its text form, so "15" or 15 both yield id 15. The id
			// field of this object is not updated, so callers must set it themselves.
			joRespuesta.put("id", Integer.parseInt(joResultado.get("claveGenerada").toString()) );

		}else{

			// The message is always "Error grabando"; only codigoDB comes from DataBase.
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error grabando");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));

		}
		
		return joRespuesta;
		
	}
	
	public int getId() {
		return id;
	}
	

	public String getTablaLocal() {
		return tablaLocal;
	}
	
	public String getTablaExterna() {
		return tablaExterna;
	}
	
	public int getIdProcesoImportacion() {
		return idProcesoImportacion;
	}	
		
	public void setId(int id) {
		this.id = id;
	}
		
	public void setTablaLocal(String tablaLocal) {
		this.tablaLocal = tablaLocal;
	}

	public void setTablaExterna(String tablaExterna) {
		this.tablaExterna = tablaExterna;
	}	

	public void setIdProcesoImportacion(int idProcesoImportacion) {
		this.idProcesoImportacion = idProcesoImportacion;
	}	

}
