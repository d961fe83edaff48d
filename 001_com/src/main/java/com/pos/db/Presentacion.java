/*
 * Maps one row of the "presentacion" table onto this object and reads or writes that row through
 * the remote PosWS web service. Each operation builds a JSON request with an "accion"
 * ("consultar", "grabar" or "actualizar") and a "jsonParametros" object naming the table, the
 * fields and the conditions. It sends the request as a string to WSPos with the "general" selector
 * and parses the JSON text that comes back. The query methods copy the reply's "salidaConsulta"
 * values into the fields through the setters, while the write methods read the fields and report
 * back in a response object. Callers must set the fields a method reads before calling it: the id
 * for consultarPresentacion and actualizarPresentacion, the unit and equivalence for
 * buscarPresentacion, and the data fields for grabarPresentacion.
 */
package com.pos.db;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Presentacion {

	/**
	 * Defaults of 0, 0.00 and "" are sent to the service unchanged when a field is never set, so
	 * an unset id matches or updates by id 0.
	 */
	private int    id             		= 0;
	private int    idUnidadMedida  		= 0;	
	private double equivalencia    		= 0.00;
	private String nombre    			= "";
	private String descripcion   		= "";
	private String estado   			= "";
	
	/**
	 * Loads the row whose id equals getId() into the other fields and returns nothing. On a
	 * connection or parse failure, or when no row comes back, the fields keep their old values and
	 * the only signal is console output.
	 */
	public void consultarPresentacion (){
		
		JSONObject	joParametros    = new JSONObject();
		JSONObject	joCondicion     = new JSONObject();
		JSONObject	joPresentacion  = new JSONObject();
	 	JSONObject  joResultado     = new JSONObject();
		JSONArray   jaCampos     	= new JSONArray();
		JSONArray   jaCondiciones   = new JSONArray();
		JSONObject	joSalidaConsulta= new JSONObject();
		PosWSServiceLocator	slWSPos = null;
		PosWS		wsPos		    = null;
		JSONParser  jParser         = new JSONParser();
				
		// The id is left out of the requested fields because it is already known and is the lookup
		// key.
		jaCampos.add("id_unidad_medida");
		jaCampos.add("equivalencia");
		jaCampos.add("nombre");
		jaCampos.add("descripcion");
		jaCampos.add("estado");

		
		joCondicion.put("campo","id");
		// Values always travel as strings, and the "tipo" entry tells the service how to treat
		// them, here as an int.
		joCondicion.put("valor",Integer.toString(getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador",  "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "presentacion");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		
		joPresentacion.put("accion", "consultar");
		joPresentacion.put("jsonParametros", joParametros);
       	
        try {
        	slWSPos = new PosWSServiceLocator();
			wsPos = slWSPos.getPosWSPort();
			// The reply must be a JSON object. A parse failure is caught by the same handler as a
			// connection failure.
			joResultado =  (JSONObject) jParser.parse(wsPos.WSPos("general", joPresentacion.toString()) );
        } catch (Exception e) {
			System.out.println("Error en conexion a WebService articulo");
			e.printStackTrace();
			return;
		}
       
        // Comparing the string form of "resultado" accepts either a JSON boolean true or the
        // string "true".
        if (joResultado.get("resultado").toString().equals("true") ){
        	joSalidaConsulta = (JSONObject)  joResultado.get("salidaConsulta");
			setNombre((String)joSalidaConsulta.get("nombre"));
        	// Each value in the reply is cast to String before being parsed, so the numeric fields
        	// are expected to arrive as text, for example "3" or "12.0".
        	setIdUnidadMedida(Integer.parseInt((String)joSalidaConsulta.get("id_unidad_medida")));
        	setEquivalencia(Double.parseDouble((String)joSalidaConsulta.get("equivalencia")));
        	setNombre((String)joSalidaConsulta.get("nombre"));
        	setDescripcion((String)joSalidaConsulta.get("descripcion"));
        	setEstado((String)joSalidaConsulta.get("estado"));
        }else{
        	System.out.println("sin registros");
        }
        return;	
	}
	/**
	 * Finds the row with the same unit and equivalence as this object and, through the third
	 * condition, only the one with the lowest id among them. On success it overwrites every field
	 * with that row and returns {"resultado":true}. Otherwise it returns resultado false with a
	 * mensaje and a codigoDB of "5" for a connection failure or "4" for no rows.
	 */
	public JSONObject buscarPresentacion (){
		
		JSONObject	joParametros    = new JSONObject();
		JSONObject	joCondicion     = new JSONObject();
		JSONObject	joPresentacion  = new JSONObject();
		JSONObject  joResultado     = new JSONObject();
		JSONArray   jaCampos     	= new JSONArray();
		JSONArray   jaCondiciones   = new JSONArray();
		JSONObject	joSalidaConsulta= new JSONObject();
		JSONObject	joRespuesta  	= new JSONObject();
		PosWSServiceLocator	slWSPos = null;
		PosWS		wsPos		    = null;
		JSONParser  jParser         = new JSONParser();
			
		
		jaCampos.add("id");
		jaCampos.add("id_unidad_medida");
		jaCampos.add("equivalencia");
		jaCampos.add("nombre");
		jaCampos.add("descripcion");
		jaCampos.add("estado");
		
		
		joCondicion.put("campo","id_unidad_medida");
		joCondicion.put("valor",Integer.toString(getIdUnidadMedida()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador",  "=");
		jaCondiciones.add(joCondicion);
		
		// A fresh condition object is needed each time because the previous one is already held
		// inside jaCondiciones.
		joCondicion  = new JSONObject();
		joCondicion.put("campo","equivalencia");
		// Double.toString gives, for example, "12.0" for 12 and "0.5" for 0.5.
		joCondicion.put("valor",Double.toString(getEquivalencia()));
		joCondicion.put("tipo", "double");
		joCondicion.put("operador",  "=");
		jaCondiciones.add(joCondicion);

		joCondicion  = new JSONObject();
		joCondicion.put("campo","id");
		
		//solo el menor id con la misma unidad de medida y equivalencia
		joCondicion.put("valor","(select min(id) from presentacion where id_unidad_medida = "+getIdUnidadMedida()+" and equivalencia = "+getEquivalencia()+")");
		joCondicion.put("tipo", "int");
		joCondicion.put("operador",  "subQuery in ");
		jaCondiciones.add(joCondicion);		
		
		
		
		
		joParametros.put("tabla", "presentacion");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joPresentacion.put("accion", "consultar");
		joPresentacion.put("jsonParametros", joParametros);
		
		try {
			slWSPos = new PosWSServiceLocator();
			wsPos = slWSPos.getPosWSPort();
			joResultado =  (JSONObject) jParser.parse(wsPos.WSPos("general", joPresentacion.toString()) );
			System.out.println("lpq - joResultado buscar presentacion: "+ joResultado.toString());
			
 		
		}catch (Exception e) {
			System.out.println("Error en conexion a WebService articulo");
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error conectando a Web Service en buscar presentacion");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		
		
		if (joResultado.get("resultado").toString().equals("true") ){			
			joSalidaConsulta = (JSONObject)  joResultado.get("salidaConsulta");
			// The id is overwritten as well, so after a match this object stands for the found row
			// rather than any id set earlier.
			setId(Integer.parseInt((String)joSalidaConsulta.get("id")));
			setIdUnidadMedida(Integer.parseInt((String)joSalidaConsulta.get("id_unidad_medida")));
			setEquivalencia(Double.parseDouble((String)joSalidaConsulta.get("equivalencia")));
			setNombre((String)joSalidaConsulta.get("nombre"));
			setDescripcion((String)joSalidaConsulta.get("descripcion"));
			setEstado((String)joSalidaConsulta.get("estado"));
			joRespuesta.put("resultado", true);
			
		}else{
			System.out.println("sin registros");
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Sin registros en presentacion");
			joRespuesta.put("codigoDB", "4");			
		}
		
		return joRespuesta;	
	}
	
	/**
	 * Inserts a new row from the current field values and asks for the generated key. Alongside
	 * the insert it sends two lookups under "jsonConsulta": one by nombre, and one by unit plus
	 * equivalence. It returns resultado true with the new id, or false with a mensaje and a
	 * codigoDB ("5" for a connection failure, otherwise whatever the service reports).
	 */
	public JSONObject grabarPresentacion (){
		JSONObject	joPresentacion	= new JSONObject();
		JSONObject	joConsulta 		= new JSONObject();
		JSONObject	joCampo 		= new JSONObject();
		JSONObject	joPres  		= new JSONObject();
		JSONObject	joParametros    = new JSONObject();
		JSONObject	joCondicion     = new JSONObject();
		JSONObject	joRespuesta		= new JSONObject();
		JSONObject	joResultado		= new JSONObject();
		JSONArray	jaConsulta 		= new JSONArray();	
		JSONArray	jaCamposAccion  = new JSONArray();
		JSONArray	jaAcciones  	= new JSONArray();
		JSONArray	jaCondiciones  	= new JSONArray();
		PosWSServiceLocator	slWSPos = null;
		PosWS		wsPos			= null;
		JSONParser	jParser			= new JSONParser();
		
		//presentacion		
		joCampo.put("campo", "id_unidad_medida");
		joCampo.put("valor", Integer.toString(getIdUnidadMedida()));
		joCampo.put("tipo","int");
		jaCamposAccion.add(joCampo);
		
		joCampo  = new JSONObject();
		joCampo.put("campo", "nombre");
		joCampo.put("valor", getNombre());
		joCampo.put("tipo","string");
		jaCamposAccion.add(joCampo);
		
		joCampo  = new JSONObject();
		joCampo.put("campo", "equivalencia");
		joCampo.put("valor", Double.toString(getEquivalencia()));
		joCampo.put("tipo","double");
		jaCamposAccion.add(joCampo);

		joCampo  = new JSONObject();
		joCampo.put("campo", "descripcion");
		joCampo.put("valor", getDescripcion());
		joCampo.put("tipo","string");
		jaCamposAccion.add(joCampo);

		joCampo  = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("valor", getEstado());
		joCampo.put("tipo","string");
		jaCamposAccion.add(joCampo);
		 
		
		joPres.put("tabla", "presentacion");
		joPres.put("camposAccion", jaCamposAccion);
		// This flag pairs with reading "claveGenerada" from the reply below.
		joPres.put("retornaId", true);
		
		//consulta
		joCondicion.put("campo", "nombre");
		joCondicion.put("valor", getNombre());
		joCondicion.put("tipo","string");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);
		
		joConsulta.put("tabla", "presentacion");
		joConsulta.put("condiciones", jaCondiciones);
		jaConsulta.add(joConsulta);
		
		
		// The first lookup already holds the previous objects, so fresh ones are created here;
		// reusing them would change the first lookup too.
		joConsulta = new JSONObject();
		joCondicion = new JSONObject();
		jaCondiciones	= new JSONArray();	
				
		joCondicion.put("campo", "id_unidad_medida");
		joCondicion.put("valor", Integer.toString(getIdUnidadMedida()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "equivalencia");
		joCondicion.put("valor", Double.toString(getEquivalencia()));
		joCondicion.put("tipo","double");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);
				
		joConsulta.put("tabla", "presentacion");
		joConsulta.put("condiciones", jaCondiciones);
		jaConsulta.add(joConsulta);
		
		
		
		
		// Here "jsonPrincipal" is an array holding one action, whereas actualizarPresentacion
		// sends a single object under the same key.
		jaAcciones.add(joPres);
		
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);
		
		joPresentacion.put("accion", "grabar");
		joPresentacion.put("jsonParametros", joParametros);
		
		
        try {
        	slWSPos = new PosWSServiceLocator();
			wsPos = slWSPos.getPosWSPort();
			joResultado =  (JSONObject) jParser.parse(wsPos.WSPos("general", joPresentacion.toString()) );
			System.out.println("lpq - grabar Presentacion: "+joResultado.toString());
        } catch (Exception e) {
			System.out.println("lpq - error en conexion: Presentacion");
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en conexion a Web Service grabando presentacion");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
        
        if (joResultado.get("resultado").toString().equals("true") ){        	
			joRespuesta.put("resultado", true);
        	//aqui va la clave generada
			joRespuesta.put("id", Integer.parseInt(joResultado.get("claveGenerada").toString()));
		}else{
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error grabando presentacion ");
			// The service's own error code is passed through as is and may be null if the reply
			// has none.
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		return joRespuesta;	
	}

	/**
	 * Overwrites the five data columns of the row whose id equals getId() with this object's
	 * values. It returns resultado true with that id, or false with a mensaje and a codigoDB.
	 */
	public JSONObject actualizarPresentacion (){
		JSONObject	joPresentacion	= new JSONObject();
		JSONObject	joCampo 		= new JSONObject();
		JSONObject	joPres  		= new JSONObject();
		JSONObject	joParametros    = new JSONObject();
		JSONObject	joCondicion     = new JSONObject();
		JSONObject	joRespuesta		= new JSONObject();
		JSONObject	joResultado		= new JSONObject();
		JSONArray	jaConsulta 		= new JSONArray();	
		JSONArray	jaCamposAccion  = new JSONArray();
		JSONArray	jaCondiciones  	= new JSONArray();
		PosWSServiceLocator	slWSPos = null;
		PosWS		wsPos			= null;
		JSONParser	jParser			= new JSONParser();
		
		//presentacion		


		joCampo.put("campo", "id_unidad_medida");
		joCampo.put("valor", Integer.toString(getIdUnidadMedida()));
		joCampo.put("tipo","int");
		jaCamposAccion.add(joCampo);
		
		joCampo  = new JSONObject();
		joCampo.put("campo", "nombre");
		joCampo.put("valor", getNombre());
		joCampo.put("tipo","string");
		jaCamposAccion.add(joCampo);
		
		joCampo  = new JSONObject();
		joCampo.put("campo", "equivalencia");
		joCampo.put("valor", Double.toString(getEquivalencia()));
		joCampo.put("tipo","double");
		jaCamposAccion.add(joCampo);

		joCampo  = new JSONObject();
		joCampo.put("campo", "descripcion");
		joCampo.put("valor", getDescripcion());
		joCampo.put("tipo","string");
		jaCamposAccion.add(joCampo);

		joCampo  = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("valor", getEstado());
		joCampo.put("tipo","string");
		jaCamposAccion.add(joCampo);
		
		joCondicion.put("campo", "id");
		joCondicion.put("valor", Integer.toString(getId()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		// This single id condition is all that restricts the update to one row.
		jaCondiciones.add(joCondicion);
		 
		
		joPres.put("tabla", "presentacion");
		joPres.put("camposAccion", jaCamposAccion);
		joPres.put("condiciones", jaCondiciones);
	
		
		
		// No lookups are needed for an update, so an empty array is sent under "jsonConsulta".
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", joPres);
		
		joPresentacion.put("accion", "actualizar");
		joPresentacion.put("jsonParametros", joParametros);
		
		
        try {
        	slWSPos = new PosWSServiceLocator();
			wsPos = slWSPos.getPosWSPort();
			joResultado =  (JSONObject) jParser.parse(wsPos.WSPos("general", joPresentacion.toString()) );
			System.out.println("lpq - actualizar Presentacion: "+joResultado.toString());
        } catch (Exception e) {
			System.out.println("lpq - error en conexion: Presentacion");
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en conexion a Web Service actualizando presentacion");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
        
        if (joResultado.get("resultado").toString().equals("true") ){        	
			joRespuesta.put("resultado", true);
			// An update generates no key, so the id the caller set is echoed back.
			joRespuesta.put("id", getId());
		}else{
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error actualizando presentacion ");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		return joRespuesta;	
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIdUnidadMedida() {
		return idUnidadMedida;
	}
	public void setIdUnidadMedida(int idUnidadMedida) {
		this.idUnidadMedida = idUnidadMedida;
	}
	/**
	 * The equivalence is sent as Double.toString text and matched with "=" in buscarPresentacion,
	 * so a match depends on the service comparing it as stored, for example 12.0.
	 */
	public double getEquivalencia() {
		return equivalencia;
	}
	public void setEquivalencia(double equivalencia) {
		this.equivalencia = equivalencia;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getEstado() {
		return estado;
	}
	public void setEstado(String estado) {
		this.estado = estado;
	}
	
	
}
