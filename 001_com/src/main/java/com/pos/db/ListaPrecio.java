package com.pos.db;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Holds one price-list row (id, nombre, descripcion, moneda, estado) and builds the JSON requests
 * that DataBase turns into queries on table lista_precio; results come back as JSON objects
 * carrying resultado, plus mensaje and codigoDB when it is false.
 */
public class ListaPrecio {
	/**
	 * Defaults are 0 and empty strings, so a fresh object queries id 0 and lists every row
	 * regardless of estado.
	 */
	private int id = 0;
    private String nombre = "";
    private String descripcion = "";
    private String moneda = "";
    private String estado = "";
   
    /**
     * Callers set id first; on success the four text fields of this object are overwritten from
     * the matching row and only resultado true is returned, so the data must be read back through
     * the getters.
     */
    public JSONObject consultarListaPrecio(){
    	JSONObject joParametros = new JSONObject();
    	JSONObject joCondicion = new JSONObject();
    	JSONObject joLstPrc = new JSONObject();
    	JSONObject joResultado = new JSONObject();
    	JSONObject joSalidaConsulta = new JSONObject();
    	JSONObject joRespuesta = new JSONObject();
	    JSONArray jaCampos = new JSONArray(); 
	    JSONArray jaCondiciones = new JSONArray(); 

    	jaCampos.add("nombre");
    	jaCampos.add("descripcion");
    	jaCampos.add("moneda");
    	jaCampos.add("estado");

		joCondicion.put("campo", "id");
		// The id travels as text, with tipo "int" telling the query side how to treat it, e.g. id
		// 12 becomes "12".
		joCondicion.put("valor", Integer.toString(this.getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador","=");			
		jaCondiciones.add(joCondicion);		
	
	  joParametros.put("tabla","lista_precio");
	  joParametros.put("campos",jaCampos);
	  joParametros.put("condiciones",jaCondiciones);

	  // This wrapper pairs the parameters with an action name and is only printed; the call below
	  // receives joParametros directly.
	  joLstPrc.put("accion", "consultar");
	  joLstPrc.put("jsonParametros", joParametros);
		
	  System.out.println("lpq - joListaPrecio: "+ joLstPrc.toString());
		
	  try {			
	      DataBase dataBase = new DataBase();
	
	      joResultado = dataBase.consultar(joParametros,true);
	
	      System.out.println("lpq - joRespuesta consultarListaPrecio: "+ joResultado.toString());
		  } catch (Exception e) {
	        e.printStackTrace();
	    	// Any exception, including failure to create or reach DataBase, ends the method here
	    	// with codigoDB "5" and leaves the fields unchanged.
	    	joRespuesta.put("resultado",false);						
	    	joRespuesta.put("mensaje","Error en conexion a Base de datos consultarListaPrecio");		
	    	joRespuesta.put("codigoDB","5");
	
	        return joRespuesta;		    
		}		
       		
		// Comparing the string form accepts either a Boolean true or the text "true" in resultado.
		if (joResultado.get("resultado").toString().equals("true")) {	
			joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");
			
	    	// A column missing from salidaConsulta casts to null and stores null in the field.
	    	this.setNombre((String)joSalidaConsulta.get("nombre"));
	    	this.setDescripcion((String)joSalidaConsulta.get("descripcion"));
	    	this.setMoneda((String)joSalidaConsulta.get("moneda"));
	    	this.setEstado((String)joSalidaConsulta.get("estado"));

	    	joRespuesta.put("resultado",true);
	    	
		} else {
			System.out.println("sin registros");
			
	    	joRespuesta.put("resultado",false);						
	    	// The database message gets the method name appended, so the caller can tell which
	    	// lookup failed.
	    	joRespuesta.put("mensaje",joResultado.get("mensaje")+" consultarListaPrecio");		
	    	joRespuesta.put("codigoDB",joResultado.get("codigoDB"));
	        
	    	return joRespuesta;
			
		}
		
		return joRespuesta; 	
    }
    
    /**
     * Returns every row, or only rows whose estado equals this object's estado, ordered by id;
     * each row becomes a new JSONObject in the array under jaResultado, and the fields of this
     * object are not changed.
     */
    public JSONObject listarListaPrecio(){
    	JSONObject joParametros = new JSONObject();
    	JSONObject joCondicion = new JSONObject();
    	JSONObject joLP = new JSONObject();
    	JSONObject joRespuesta = new JSONObject();
    	JSONObject joResultado = new JSONObject();
    	JSONObject joResultadoConsulta = new JSONObject();
    	JSONObject joCampo = new JSONObject();
    	JSONObject joFuente = new JSONObject();
	    JSONArray jaCampos = new JSONArray(); 
	    JSONArray jaLP = new JSONArray(); 
	    JSONArray jaCondiciones = new JSONArray(); 

		joCampo.put("campo","id");
		joCampo.put("tipo", "int");
		// A single empty joFuente instance is shared by all five field descriptors.
		joCampo.put("fuente",joFuente);		
		jaCampos.add(joCampo);		
		
		joCampo = new JSONObject();
		joCampo.put("campo","nombre");
		joCampo.put("tipo","string");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);	
		
		joCampo = new JSONObject();
		joCampo.put("campo","descripcion");
		joCampo.put("tipo","string");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo","moneda");
		joCampo.put("tipo","string");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);		
		
		joCampo = new JSONObject();
		joCampo.put("campo","estado");
		joCampo.put("tipo","string");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);		

		// An empty estado adds no condition, so every row is listed; after setEstado("A") only
		// rows with estado equal to "A" are returned.
		if (this.getEstado().length() > 0) {
			joCondicion = new JSONObject();		
			joCondicion.put("campo", "estado");
			joCondicion.put("valor", this.getEstado());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador","=");			
			jaCondiciones.add(joCondicion);
		}			
	
	    joParametros.put("tabla","lista_precio");
	    joParametros.put("campos",jaCampos);
	  	joParametros.put("condiciones",jaCondiciones);
			
	  	joParametros.put("groupBy","");
	  	joParametros.put("orderBy","id");
	  	joParametros.put("orden","");
	  	joParametros.put("limiteInicio","0");
	  	joParametros.put("cantidadRegistros","0");
	  	
	  	joLP.put("accion","listarTabla");
	  	joLP.put("jsonParametros",joParametros);		
	  	
	  	System.out.println("lpq - joListaPrecioArticulo: "+ joLP.toString());
	  	
	    // On an exception nothing is listed and the caller gets resultado false with codigoDB "5".
	    try {			
	        DataBase dataBase = new DataBase();
	
	        joResultado = dataBase.listarTabla(joParametros);
	
	        System.out.println("lpq - joRespuesta listarPrecio: "+ joResultado.toString());
			} catch (Exception e) {
				System.out.println("Error en conexion a Base de datos lista_precio");
				e.printStackTrace();
	    	  joRespuesta.put("resultado",false);			
		    	joRespuesta.put("mensaje","Error en conexion a Base de datos lista_precio");		
		    	joRespuesta.put("codigoDB","5");
	
	        return joRespuesta;		    

	        
		}
		
		if (joResultado.get("resultado").toString().equals("true")) {	
    		JSONArray jaResultado = new JSONArray();
    		// Rows are expected as JSONObjects whose values are all strings, keyed by column name.
    		jaResultado = (JSONArray)joResultado.get("jsonResultado");
    	
        	Iterator<JSONObject> joIterator = jaResultado.iterator();
        	while (joIterator.hasNext()) {
        		JSONObject joFila =  joIterator.next();  

        		joLP = new JSONObject();
        		
    			// id comes back as text and is parsed to int, e.g. "7" becomes 7; text that is not
    			// a number throws NumberFormatException, which this method does not catch.
    			joLP.put("id", Integer.parseInt((String)joFila.get("id")));	
    			joLP.put("nombre", (String)joFila.get("nombre"));
    			joLP.put("descripcion", (String)joFila.get("descripcion"));
    			joLP.put("moneda",(String)joFila.get("moneda"));
    			joLP.put("estado",(String)joFila.get("estado"));
    			jaLP.add(joLP);

        	}
        	
        	// An empty result array still yields resultado true with an empty jaResultado.
        	joRespuesta.put("resultado",true);	
        	joRespuesta.put("jaResultado",jaLP);	
        	
        	
			
		} else {
			System.out.println("sin registros");
			
	    	joRespuesta.put("resultado",false);						
	    	// The database message gets " en lista_precio" appended, and codigoDB is passed
	    	// through as the database layer returned it.
	    	joRespuesta.put("mensaje",joResultado.get("mensaje")+" en lista_precio");		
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

	public String getMoneda() {
		return moneda;
	}

	public void setMoneda(String moneda) {
		this.moneda = moneda;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}   
}
