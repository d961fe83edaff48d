/*
 * Looks up an article code in the codigo_articulo table and copies the matching row into this
 * object. Each lookup method builds a query description as JSON objects. It then reads the
 * connection settings returned by LicenciaCaja. With those settings it either runs the query
 * through DataBase or sends it as text to the PosWS web service. Both paths end in a shared step
 * that checks the "resultado" field of the reply before reading "salidaConsulta". setCodigo must
 * be called first, because both queries filter on the codigo field.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Holds one article-code row; the fields other than codigo are only filled in by a successful
 * lookup.
 */
public class CodigoArticulo {
	
	/**
	 * Search key for both lookups; it defaults to the empty string, so calling a lookup without
	 * setCodigo searches for an empty code.
	 */
	private String codigo=""; //codigo
	private int idArticulo=0;
	private int posicion=0;
	private String descripcion="";
	private String estado="";   
	
	/**
	 * Replaced by a new LicenciaCaja on every lookup, so no connection settings carry over between
	 * calls.
	 */
	LicenciaCaja licenciaCaja;
	
	/**
	 * Returns {"resultado":true} after copying id_articulo, posicion, descripcion and estado into
	 * the fields. Otherwise it returns false with a message, and the fields keep their old values.
	 */
	public JSONObject consultarCodigoArticulo(){
   	 
		JSONObject joParametros=new JSONObject();
		JSONObject joCondicion=new JSONObject();
		JSONObject joCodigoArticulo=new JSONObject();
		JSONObject joResultado=new JSONObject();
		JSONObject joSalidaConsulta=new JSONObject();
		JSONObject joRespuesta=new JSONObject();
		
		JSONArray jaCampos=new JSONArray();
		JSONArray jaCondiciones=new JSONArray();
		
		jaCampos.add("id_articulo");
		jaCampos.add("posicion");
		jaCampos.add("descripcion");
		jaCampos.add("estado");
		
		joCondicion.put("campo","codigo");
		joCondicion.put("valor",this.codigo);
		joCondicion.put("tipo","string");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla","codigo_articulo");
		joParametros.put("campos",jaCampos);		
		joParametros.put("condiciones",jaCondiciones);
		
		// This wrapper, with its "accion", is used only by the web service path; the database path
		// passes joParametros on its own.
		joCodigoArticulo.put("accion","consultar");
		joCodigoArticulo.put("jsonParametros",joParametros);		

		System.out.println("jsonCodigoArticulo: "+joCodigoArticulo.toString());
		
		JSONObject joLC=new JSONObject();
		licenciaCaja=new LicenciaCaja();
		joLC=licenciaCaja.obtenerLicenciaCaja();
		
		// Any value of conexionCaja other than "BD" selects the web service path.
		if(joLC.get("conexionCaja").equals("BD")){

			try {

				// puertoBD is cast straight to int, so the licence data must hold it as an
				// Integer.
				DataBase dataBase=new DataBase(
						(String)joLC.get("tipoBD"), 
						(String)joLC.get("nombreBD"), 
						(String)joLC.get("usuarioBD"), 
						(String)joLC.get("passwordBD"),
						(String)joLC.get("hostBD"), 
						(int)joLC.get("puertoBD"));
				
				// Capturo la respuesta enviando el jsonParametros a ejecutar
				joResultado=dataBase.consultar(joParametros,true);
				
				System.out.println("lpq - joRespuesta consultarCodigoArticulo: "+joResultado.toString());
				
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
  		
  		}else{
  			PosWSServiceLocator slWSPos = null;
  			PosWS posWS = null;
  			
  			JSONParser jpParser=null;
  			
  			// Me conecto con el WS
  			try{
  				slWSPos = new PosWSServiceLocator();
  				posWS=slWSPos.getPosWSPort();
  				
  				// Obtengo datos desde WS
  				jpParser = new JSONParser();
  				
   				// The web service is called with the "general" operation and the request
   				// serialized as JSON text, and its reply text is parsed back into an object.
   				joResultado=(JSONObject)jpParser.parse(posWS.WSPos("general",joCodigoArticulo.toString()));
  				
  				System.out.println("joResultado: "+joResultado.toString());
  				
  			}catch(Exception e){
  				System.out.println("Error en la conexion a WebService");
  				e.printStackTrace();
  			
  				joRespuesta.put("resultado", false);
  				joRespuesta.put("mensaje", "Error en conexion a WebService");
  				
  				// Returns early, so a web service error is reported with its own message rather
  				// than as a missing code.
  				return joRespuesta;
  			}
  			
  		}
		
		/* Obtengo el valor del campo resultado, true/false */
		String resultado=String.valueOf(joResultado.get("resultado"));
		
		// Si el resultado es true asigno variables con la respuesta
		if(resultado.equals("true")){
		
			// Reached only when "resultado" reads "true"; String.valueOf works whether the reply
			// holds a Boolean or a string, and a missing key yields "null".
			joSalidaConsulta=(JSONObject)joResultado.get("salidaConsulta");
			
			// id_articulo and posicion must arrive as numeric strings; Integer.parseInt throws
			// NumberFormatException otherwise, and nothing here catches it.
			setIdArticulo(Integer.parseInt((String)joSalidaConsulta.get("id_articulo")));
			setPosicion(Integer.parseInt((String)joSalidaConsulta.get("posicion")));
			setDescripcion((String)joSalidaConsulta.get("descripcion"));
			setEstado((String)joSalidaConsulta.get("estado"));
			
			joRespuesta.put("resultado", true);
		}else{
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Código artículo inexistente");	
		}
		
		return joRespuesta;
	
	}
	
	/**
	 * Returns the article id for the code only when its estado is "activo"; it returns 0 when the
	 * code is not found, when the web service fails, or when the database call fails.
	 */
	public int buscarIdArticulo(){
		
		/* Declaro variables locales */
		JSONObject joParametros=new JSONObject();
		JSONObject joCondicion=new JSONObject();
		JSONObject joCodigoArticulo=new JSONObject();
		JSONObject joResultado=new JSONObject();
		JSONObject joSalidaConsulta=new JSONObject();
		
		
		JSONArray jaCampos=new JSONArray();
		JSONArray jaCondiciones=new JSONArray();
		
		// Only id_articulo is requested, so posicion, descripcion and estado are left untouched by
		// this lookup.
		jaCampos.add("id_articulo");
		
		joCondicion.put("campo","codigo");
		joCondicion.put("valor",this.codigo);
		joCondicion.put("tipo","string");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);
		
		// A new object is needed here; reusing the first one would overwrite the codigo condition
		// already placed in the array.
		joCondicion=new JSONObject();		
		joCondicion.put("campo","estado");
		joCondicion.put("valor","activo");
		joCondicion.put("tipo","string");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla","codigo_articulo");
		joParametros.put("campos",jaCampos);		
		joParametros.put("condiciones",jaCondiciones);
		
		joCodigoArticulo.put("accion","consultar");
		joCodigoArticulo.put("jsonParametros",joParametros);		

		System.out.println("jsonCodigoArticulo: "+joCodigoArticulo.toString());
		
		JSONObject joLC=new JSONObject();
		licenciaCaja=new LicenciaCaja();
		joLC=licenciaCaja.obtenerLicenciaCaja();
		
		if(joLC.get("conexionCaja").equals("BD")){

			try {

				DataBase dataBase=new DataBase(
						(String)joLC.get("tipoBD"), 
						(String)joLC.get("nombreBD"), 
						(String)joLC.get("usuarioBD"), 
						(String)joLC.get("passwordBD"),
						(String)joLC.get("hostBD"), 
						(int)joLC.get("puertoBD"));
				
				// Capturo la respuesta enviando el jsonParametros a ejecutar
				joResultado=dataBase.consultar(joParametros,true);
				
				System.out.println("lpq - joRespuesta joCodigoArticulo: "+joResultado.toString());
				
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
  		
  		}else{
			
	  			PosWSServiceLocator slWSPos = null;
	  			PosWS posWS = null;
	  			
	  			JSONParser jpParser=null;
	  			
	  			// Me conecto con el WS
	  			try{
	  				slWSPos = new PosWSServiceLocator();
	  				posWS=slWSPos.getPosWSPort();
	  				
	  				// Obtengo datos desde WS
	  				jpParser = new JSONParser();
	  				
	   				joResultado=(JSONObject)jpParser.parse(posWS.WSPos("general",joCodigoArticulo.toString()));
	  				
	  				System.out.println("joResultado: "+joResultado.toString());
	  				
	  			}catch(Exception e){
	  				System.out.println("Error en la conexion a WebService");
	  				e.printStackTrace();
	  				// Returning 0 matches the not-found result, so callers cannot tell a
	  				// connection failure from a missing code.
	  				return 0;
	  			}
	  			
  		}
			
		/* Obtengo el valor del campo resultado, true/false */
		String resultado=String.valueOf(joResultado.get("resultado"));
		
		// Si el resultado es true asigno variables con la respuesta
		if(resultado.equals("true")){
		
			joSalidaConsulta=(JSONObject)joResultado.get("salidaConsulta");
			
			// Stores the id as a side effect, so getIdArticulo also reflects the last successful
			// search.
			setIdArticulo(Integer.parseInt((String)joSalidaConsulta.get("id_articulo")));
			
			return getIdArticulo();
		}else{
			return 0;
		}
		
	
	}


	/**
	 * Must be called before either lookup, because both queries filter on this value.
	 */
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public void setIdArticulo(int idArticulo) {
		this.idArticulo = idArticulo;
	}

	public void setPosicion(int posicion) {
		this.posicion = posicion;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}
	

	public String getCodigo() {
		return codigo;
	}

	public int getIdArticulo() {
		return idArticulo;
	}

	public int getPosicion() {
		return posicion;
	} 

	public String getDescripcion() {
		return descripcion;
	}

	public String getEstado() {
		return estado;
	}

	
	
	
	
}
