/*
 * Loads one presentation's unit of measure, equivalence, name, description and state from the
 * presentacion table into the object's fields. The caller sets id first with setId, since
 * consultarPresentacion uses it as the only query condition. The query goes directly to DataBase
 * when the LicenciaCaja settings give conexionCaja as "BD", otherwise through the PosWS web
 * service. On success the salidaConsulta values are copied in through the setters.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/*
 * Clase que contiene al objeto Presentacion
 */
public class Presentacion {

	/**
	 * These defaults stay in place whenever a lookup finds nothing or fails.
	 */
	private int id;
	private int idUnidadMedida;
	private double equivalencia;
	private String nombre;
	private String descripcion;
	private String estado;

	/**
	 * Recreated on each consultarPresentacion call so connection settings are read again.
	 */
	LicenciaCaja licenciaCaja;
	
	/* Constructor */
	public Presentacion() {
		this.id = 0;
		this.idUnidadMedida = 0;
		this.equivalencia = 0;
		this.nombre = "";
		this.descripcion = "";
		this.estado = "";
	}
	
	/* Consulta la tabla presentacion para obtener los datos */
	public void consultarPresentacion() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joPresentacion = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		// id is not requested because it is already known from the condition.
		jaCampos.add("id_unidad_medida");
		jaCampos.add("equivalencia");
		jaCampos.add("nombre");
		jaCampos.add("descripcion");
		jaCampos.add("estado");
	
		
		/* Armado de las condiciones de consulta */
		joCondicion.put("campo", "id");
		// With the default id of 0 the query looks for a row whose id is 0.
		joCondicion.put("valor", Integer.toString(this.getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "presentacion");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		/* Armado del json de la consulta a la base */
		joPresentacion.put("accion", "consultar");
		joPresentacion.put("jsonParametros", joParametros);	
		
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		if(joLC.get("conexionCaja").equals("BD")){
			try {
				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), 
						(String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), 
						(String)joLC.get("hostBD"), (Integer)joLC.get("puertoBD"));
				
				JSONObject jsonRespuestaDataBase = dataBase.consultar(joParametros, true);
				joResultado = jsonRespuestaDataBase;
				System.out.println("lpq - joRespuesta consultarPresentacion: "+joResultado.toString());
			} catch (Exception e) {
				// After a database exception joResultado is still empty, so the check below prints
				// "sin registros" and leaves the fields unchanged.
				e.printStackTrace();
			}
		}else{
		/* Se envia el jsonCompleto al WS de la Base de Datos y se recibe el resultado */
		/* Se realiza la conexion con el WebService de la Base de Datos */
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
			
		try {
		    slWSPos = new PosWSServiceLocator();
		    posWS = slWSPos.getPosWSPort();
		    // The web service returns JSON text that is parsed back into an object; any connection
		    // or parse error ends the method with the fields untouched.
		    joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joPresentacion.toString()));
		    
		} catch (Exception e) {
			System.out.println("Error en conexion a WebService articulo");
			e.printStackTrace();
			return;
		}
		}
		
		// String.valueOf lets either a Boolean true or the string "true" count as success.
		if("true".equals(String.valueOf(joResultado.get("resultado")))){
			
			/* Se obtienen los datos SalidaConsulta */
		    joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
		    /* Se completan los atributos */
			setNombre((String) joSalidaConsulta.get("nombre"));
			// Numeric columns arrive as strings, so an equivalencia of "0.5" becomes 0.5, while a
			// non-numeric value would throw NumberFormatException to the caller.
			this.setIdUnidadMedida(Integer.parseInt((String) joSalidaConsulta.get("id_unidad_medida")));
			this.setEquivalencia(Double.parseDouble((String)joSalidaConsulta.get("equivalencia")));
			this.setNombre((String) joSalidaConsulta.get("nombre"));
			this.setDescripcion((String) joSalidaConsulta.get("descripcion"));
			this.setEstado((String)joSalidaConsulta.get("estado"));
			
		
		}else{
			System.out.println("sin registros");
		}		
		
	}

	public int getId() {
		return this.id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getIdUnidadMedida() {
		return this.idUnidadMedida;
	}
	
	public void setIdUnidadMedida(int idUnidadMedida) {
		this.idUnidadMedida = idUnidadMedida;
	}
	
	public double getEquivalencia() {
		return this.equivalencia;
	}
	
	public void setEquivalencia(double equivalencia) {
		this.equivalencia = equivalencia;
	}

	public String getNombre() {
		return this.nombre;
	}
	
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	public String getDescripcion() {
		return this.descripcion;
	}
	
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	
	public String getEstado() {
		return this.estado;
	}
	
	public void setEstado(String estado) {
		this.estado = estado;
	}
	
}
