/*
 * Loads one row of the lista_precio_almacen table into this object, finding it either by its id or
 * by its id_almacen. Each lookup builds a parameter object that names the table, the columns to
 * read and one integer equality condition. It passes that object to DataBase.consultar and, when
 * the query succeeds, copies the returned columns into the fields through the setters. Callers set
 * id or idAlmacen first, then call the matching method, and read the loaded values from the
 * getters.
 */
package com.pos.db;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ListaPrecioAlmacen {
	/**
	 * These defaults of 0 and "" stay in place for any field that a lookup does not overwrite,
	 * including after a failed lookup.
	 */
	private int id = 0;
    private int idListaPrecio = 0;
    private int idAlmacen = 0;
    private String estado = "";
   
// Clase ListaPrecioAlmacen
    
    public JSONObject consultarListaPrecioAlmacen(){
    	JSONObject joParametros = new JSONObject();
    	JSONObject joCondicion = new JSONObject();
    	JSONObject joLstPrcAlm = new JSONObject();
    	JSONObject joResultado = new JSONObject();
    	JSONObject joSalidaConsulta = new JSONObject();
    	JSONObject joRespuesta = new JSONObject();
	    JSONArray jaCampos = new JSONArray(); 
	    JSONArray jaCondiciones = new JSONArray(); 

	    jaCampos.add("id_lista_precio");
	    jaCampos.add("id_almacen");
	    jaCampos.add("estado");

		// The single condition filters on id = this.id, sent as text with tipo "int", so an unset
		// id searches for 0.
		joCondicion.put("campo", "id");
		joCondicion.put("valor", Integer.toString(this.getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador","=");			
		jaCondiciones.add(joCondicion);		
	
	  joParametros.put("tabla","lista_precio_almacen");
	  joParametros.put("campos",jaCampos);
	  joParametros.put("condiciones",jaCondiciones);

	  // joLstPrcAlm only wraps the parameters with an accion for the log line below; consultar
	  // receives joParametros alone.
	  joLstPrcAlm.put("accion", "consultar");
	  joLstPrcAlm.put("jsonParametros", joParametros);
		
	  System.out.println("lpq - joListaPrecioAlmacen: "+ joLstPrcAlm.toString());
		
	  try {			
	      DataBase dataBase = new DataBase();
	
	      joResultado = dataBase.consultar(joParametros,true);
	
	      System.out.println("lpq - joResultado consultarListaPrecioArticulo: "+ joResultado.toString());
		  } catch (Exception e) {
	        e.printStackTrace();
	    	joRespuesta.put("resultado",false);						
	    	joRespuesta.put("mensaje","Error en conexion a Base de datos consultarListaPrecioAlmacen");		
	    	joRespuesta.put("codigoDB","5");
	
	        return joRespuesta;		    
		}		
       		
		// Comparing through toString lets either a Boolean true or the string "true" count as
		// success.
		if (joResultado.get("resultado").toString().equals("true")) {	
			joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");
			
	    	// salidaConsulta is read as one row whose values are strings, so the ids are parsed,
	    	// for example "12" becomes 12; id itself is not reassigned.
	    	this.setIdListaPrecio(Integer.parseInt((String)joSalidaConsulta.get("id_lista_precio")));
	    	this.setIdAlmacen(Integer.parseInt((String)joSalidaConsulta.get("id_almacen")));
	    	this.setEstado((String)joSalidaConsulta.get("estado"));

	    	joRespuesta.put("resultado",true);
	    	
		} else {
			System.out.println(joResultado.get("mensaje")+" consultarListaPrecioAlmacen");
			
	    	joRespuesta.put("resultado",false);						
	    	// The database message gets this method's name appended, while codigoDB is passed
	    	// through as DataBase reported it.
	    	joRespuesta.put("mensaje",joResultado.get("mensaje")+" consultarListaPrecioAlmacen");		
	    	joRespuesta.put("codigoDB",joResultado.get("codigoDB"));
	        
	    	return joRespuesta;
			
		}
		
		// On success the response holds only resultado true; the loaded data is read from this
		// object's getters.
		return joRespuesta; 	
    }
    
	  /**
	   * Same flow as consultarListaPrecioAlmacen, but keyed on idAlmacen; it fills id,
	   * idListaPrecio and estado and keeps idAlmacen as the search key.
	   */
	  public JSONObject buscarXAlmacenListaPrecioAlmacen(){
	    	JSONObject joParametros = new JSONObject();
	    	JSONObject joCondicion = new JSONObject();
	    	JSONObject joLstPrcAlm = new JSONObject();
	    	JSONObject joResultado = new JSONObject();
	    	JSONObject joSalidaConsulta = new JSONObject();
	    	JSONObject joRespuesta = new JSONObject();
		    JSONArray jaCampos = new JSONArray(); 
		    JSONArray jaCondiciones = new JSONArray(); 

		    
		    jaCampos.add("id");
		    jaCampos.add("id_lista_precio");
		    jaCampos.add("estado");
	
			joCondicion.put("campo", "id_almacen");
			joCondicion.put("valor", Integer.toString(this.getIdAlmacen()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador","=");			
			jaCondiciones.add(joCondicion);		
		
		  joParametros.put("tabla","lista_precio_almacen");
		  joParametros.put("campos",jaCampos);
		  joParametros.put("condiciones",jaCondiciones);
	
		  joLstPrcAlm.put("accion", "consultar");
		  joLstPrcAlm.put("jsonParametros", joParametros);
			
		  System.out.println("lpq - joLstPrcArt: "+ joLstPrcAlm.toString());
			
		  try {			
		      DataBase dataBase = new DataBase();
		
		      joResultado = dataBase.consultar(joParametros,true);
		
		      System.out.println("lpq - joResultado buscarXAlmacenListaPrecioAlmacen: "+ joResultado.toString());
			  } catch (Exception e) {
		        e.printStackTrace();
		    	joRespuesta.put("resultado",false);						
		    	joRespuesta.put("mensaje","Error en conexion a Base de datos buscarXAlmacenListaPrecioAlmacen");		
		    	joRespuesta.put("codigoDB","5");
		
		        return joRespuesta;		    
			}		
	       	// String.valueOf turns an absent resultado into "null", which takes the failure
	       	// branch.
	       	String resultado = String.valueOf(joResultado.get("resultado"));
	       		
			if (resultado.equals("true")) {	
				joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");
				
				// Here the row's id is loaded too, so a later consultarListaPrecioAlmacen call can
				// reuse it.
				this.setId(Integer.parseInt((String)joSalidaConsulta.get("id")));
		    	this.setIdListaPrecio(Integer.parseInt((String)joSalidaConsulta.get("id_lista_precio")));
		    	this.setEstado((String)joSalidaConsulta.get("estado"));
	
		    	joRespuesta.put("resultado",true);
		    	
			} else {
				System.out.println(joResultado.get("mensaje")+" buscarXAlmacenListaPrecio");
				
		    	joRespuesta.put("resultado",false);						
		    	joRespuesta.put("mensaje",joResultado.get("mensaje")+" buscarXAlmacenListaPrecioAlmacen");		
		    	joRespuesta.put("codigoDB",joResultado.get("codigoDB"));
		        
		    	return joRespuesta;				
			}
			
			return joRespuesta; 	
	    }	   
	    
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIdListaPrecio() {
		return idListaPrecio;
	}

	public void setIdListaPrecio(int idListaPrecio) {
		this.idListaPrecio = idListaPrecio;
	}

	public int getIdAlmacen() {
		return idAlmacen;
	}

	/**
	 * Set this before calling buscarXAlmacenListaPrecioAlmacen, which uses it as its only
	 * condition.
	 */
	public void setIdAlmacen(int idAlmacen) {
		this.idAlmacen = idAlmacen;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}
	
	
}
