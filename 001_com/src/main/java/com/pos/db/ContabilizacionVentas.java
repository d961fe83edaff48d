/*
 * Holds one row of the contabilizacion_ventas table (id, point id, date and state) and reads or
 * writes it through the WSPos operation of the PosWS web service, always under the "general"
 * service name. Each method builds a JSON request whose "accion" is consultar or grabar and whose
 * "jsonParametros" name the table, the fields and the conditions or values. It sends the request
 * as a string, parses the JSON reply and checks that reply's "resultado" field. The two lookups
 * copy returned values into this object's fields. The last-date lookup and the save instead return
 * a response object with resultado, and on failure mensaje and codigoDB. Callers must set the
 * fields used as conditions or values before calling each method.
 */
package com.pos.db;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ContabilizacionVentas {

	/**
	 * The defaults of 0 and "" are sent as they are if not set first, so a request made too early
	 * filters on id "0" or an empty string.
	 */
	private int id=0;
	private int idPunto=0;
	private String fecha="";
	private String estado="";
	
	
	
	/**
	 * Looks up the row whose id equals getId() and copies id_punto, fecha and estado into this
	 * object. If the connection or parsing fails, it prints the error and returns with the fields
	 * unchanged; a reply whose resultado is not "true" also changes nothing.
	 */
	public void consultarContabilizacionVentas(){
		
		JSONObject joParametros             = new JSONObject();
		JSONObject joCondicion              = new JSONObject();
		JSONObject joContabilizacionVentas  	    = new JSONObject();
		JSONObject joResultado            	= new JSONObject();
		JSONObject joSalidaConsulta       	= new JSONObject();	
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		PosWSServiceLocator slWSPos = null;
		PosWS posWS  = null;
		
		jaCampos.add("id_punto");
		jaCampos.add("fecha");
		jaCampos.add("estado");		
		
		joCondicion.put("campo", "id");
		// Values travel as strings, with the type given separately in "tipo"; for example, id 7
		// becomes valor "7" with tipo "int".
		joCondicion.put("valor", Integer.toString(this.getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);		
		
		joParametros.put("tabla", "contabilizacion_ventas");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joContabilizacionVentas.put("accion", "consultar");
		joContabilizacionVentas.put("jsonParametros", joParametros);
		
		System.out.println("jsonContabilizacionVentas: " + joContabilizacionVentas.toString());
		
		try {
         
            slWSPos = new com.pos.Pos.PosWSServiceLocator();
            posWS = slWSPos.getPosWSPort();
            
            JSONParser parser = new JSONParser();
            
            // respuesta es un objeto en formato JSON en un String, para realizar la consulta.
            // respuesta tiene un campo resultado (true, false), si devuelve true, contiene una subestructura con un objeto
            //salidaConsulta, y un objeto codigoDB
            
            joResultado = (JSONObject)parser.parse(posWS.WSPos("general", joContabilizacionVentas.toString()));
			System.out.println("joResultado: " + joResultado.toString());
            
        } catch(Exception e) {
         
			System.out.println("Error en la conexion a WebService consultarContabilizacionVentas");
			e.printStackTrace();
			return;
		}
		
		// Only the exact text "true" counts as found, whether the parser produced a Boolean or a
		// String.
		if (joResultado.get("resultado").toString().equals("true")){ // Si el objeto existe
	    	joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");		    	
	    	
	    	// id_punto is cast to String before parsing, so the reply must carry it as quoted
	    	// digits; for example, "12" becomes 12.
	    	this.setIdPunto(Integer.parseInt((String)joSalidaConsulta.get("id_punto")));
	    	this.setFecha((String)joSalidaConsulta.get("fecha"));
	    	this.setEstado((String)joSalidaConsulta.get("estado"));		    	
		}
			
	}
	
	/**
	 * Finds the id and estado of the row matching both the current idPunto and fecha, so both
	 * setters must be called first. Failures leave id and estado as they were.
	 */
	public void buscarContabilizacionVentas() {
		
		JSONObject joParametros         = new JSONObject();
		JSONObject joCondicion          = new JSONObject();
		JSONObject joContabilizacionVentas  = new JSONObject();
		JSONObject joResultado          = new JSONObject();
		JSONObject joSalidaConsulta     = new JSONObject();	
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		PosWSServiceLocator slWSPos = null;  // Locator del WebService
		PosWS posWS  = null;    // Instanciador del WebService
		
		jaCampos.add("id");
		jaCampos.add("estado");
		
		joCondicion.put("campo", "id_punto");
		joCondicion.put("valor", Integer.toString(this.getIdPunto()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);	

		// A fresh object is needed because the array holds a reference to the first condition.
		// Writing these keys into that same object would replace the id_punto condition.
		joCondicion = new JSONObject();
		joCondicion.put("campo", "fecha");
		// The date string is sent unchanged with tipo "date". Whatever format the caller stored is
		// what the service receives.
		joCondicion.put("valor", this.getFecha());
		joCondicion.put("tipo", "date");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "contabilizacion_ventas");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joContabilizacionVentas.put("accion", "consultar");
		joContabilizacionVentas.put("jsonParametros", joParametros);
		
		System.out.println("dev - jsonContabilizacionVentas: " + joContabilizacionVentas.toString());
		
		try {
            	slWSPos = new com.pos.Pos.PosWSServiceLocator();
            	posWS = slWSPos.getPosWSPort();
            
            	JSONParser parser = new JSONParser();
            
            	// respuesta es un objeto en formato JSON en un String, para realizar la consulta.
            	// respuesta tiene un campo resultado (true, false), si devuelve true, contiene una subestructura con un objeto
            	// salidaConsulta, y un objeto codigoDB
            
            	joResultado = (JSONObject)parser.parse(posWS.WSPos("general", joContabilizacionVentas.toString()));
				System.out.println("joResultado: " + joResultado.toString());
            
       	} catch(Exception e) {
            	System.out.println("Error en la conexion a WebService");
            	e.printStackTrace();
            	return;
       	}
		
		if (joResultado.get("resultado").toString().equals("true")){ // Si el objeto existe
	    	joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");		    	
	    	
	    	// Only id and estado are overwritten; idPunto and fecha keep the values the search was
	    	// made with.
	    	this.setId(Integer.parseInt((String)joSalidaConsulta.get("id")));
	    	this.setEstado((String)joSalidaConsulta.get("estado"));	    		    	
		}			
	}	
	
	 /**
	  * Asks for the latest fecha among rows with the current idPunto and estado, stores it in
	  * this.fecha and reports the outcome in the returned object. Unlike the two lookups above,
	  * failures come back to the caller rather than only being printed.
	  */
	 public JSONObject buscarUltimaContabilizacionVentas() {
			
			JSONObject joParametros         		= new JSONObject();
			JSONObject joCondicion          	= new JSONObject();
			JSONObject joContabilizacionVentas  	= new JSONObject();
			JSONObject joResultado          	= new JSONObject();
			JSONObject joSalidaConsulta     	= new JSONObject();
			JSONObject joRespuesta   		= new JSONObject();
			
			JSONArray jaCampos = new JSONArray();
			JSONArray jaCondiciones = new JSONArray();
			
			PosWSServiceLocator slWSPos = null;  // Locator del WebService
			PosWS posWS  = null;    // Instanciador del WebService
			
			// The field list entry is passed through as an expression with an alias, so the
			// reply's salidaConsulta carries the result under the key "fecha".
			jaCampos.add("max(fecha) as fecha");
			
			joCondicion.put("campo", "id_punto");
			joCondicion.put("valor", Integer.toString(this.getIdPunto()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);	
						
			
			joCondicion = new JSONObject();
			joCondicion.put("campo", "estado");
			joCondicion.put("valor", this.getEstado());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);	
			
			joParametros.put("tabla", "contabilizacion_ventas");
			joParametros.put("campos", jaCampos);
			joParametros.put("condiciones", jaCondiciones);
			
			joContabilizacionVentas.put("accion", "consultar");
			joContabilizacionVentas.put("jsonParametros", joParametros);			
					
		
			System.out.println("dev - jsonContabilizacionVentas: " + joContabilizacionVentas.toString());
		
			try {
	            	slWSPos = new com.pos.Pos.PosWSServiceLocator();
	            	posWS = slWSPos.getPosWSPort();
	            
	            	JSONParser parser = new JSONParser();
	            
	            	// respuesta es un objeto en formato JSON en un String, para realizar la consulta.
	            	// respuesta tiene un campo resultado (true, false), si devuelve true, contiene una subestructura con un objeto
	            	// salidaConsulta, y un objeto codigoDB
	            
	            	joResultado = (JSONObject)parser.parse(posWS.WSPos("general", joContabilizacionVentas.toString()));
					System.out.println("joResultado buscarUltimaContabilizacionVentas: " + joResultado.toString());
	            
	       	} catch(Exception e) {
	            	System.out.println("Error en la conexion a WebService");
	            	e.printStackTrace();
	            	
	            	// Connection or parse failures get codigoDB "5" as a string, the same code
	            	// grabarContabilizacionVentas uses for the same case.
	            	joRespuesta.put("resultado", false);   	        		
	        		joRespuesta.put("mensaje", "Error en conexion a WebService buscarUltimaContabilizacionVentas");
	        		joRespuesta.put("codigoDB", "5");	        		
	        		
	        		return joRespuesta;	        		
	       	}
			
			if (joResultado.get("resultado").toString().equals("true")){ // Si el objeto existe
		    	joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");		    	
		    	// This overwrites fecha, so a later buscarContabilizacionVentas or
		    	// grabarContabilizacionVentas on this object uses the date just found.
		    	this.setFecha((String)joSalidaConsulta.get("fecha"));
		    	
		    	joRespuesta.put("resultado", true);		    		    	
			}else {
				joRespuesta.put("resultado", false);   	        		
        		// The service's own codigoDB and mensaje are forwarded. If mensaje is missing,
        		// string concatenation yields "null en buscarUltimaContabilizacionVentas".
        		joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        		joRespuesta.put("mensaje", joResultado.get("mensaje")+" en buscarUltimaContabilizacionVentas");
			}
			
			return joRespuesta;
		}	
	    
    /**
     * Inserts a row with the current idPunto, fecha and estado and returns the generated id in the
     * response, not in this.id. The request puts one action in "jsonPrincipal" and sends an empty
     * "jsonConsulta" array next to it.
     */
    public JSONObject grabarContabilizacionVentas() {    	
    	    	    	
		JSONObject joContabilizacionVentas       = new JSONObject();		
		JSONObject joParametros                  = new JSONObject();    		
		JSONObject joCampo                	 = new JSONObject();
		JSONObject joAtr    = new JSONObject(); 		
		
		JSONObject joRespuesta                   = new JSONObject();	
		JSONObject joResultado                   = new JSONObject();	
		
		JSONArray 	jaConsulta               = new JSONArray();	
		JSONArray jaCamposAccion                 = new JSONArray();    	    		
		JSONArray jaAcciones   		 = new JSONArray();  		
		
		PosWSServiceLocator	slWSPos     = null;  // Locator del WebService
		PosWS 	  				posWS     = null;    // Instanciador del WebService
		
		// Entries in camposAccion carry campo, valor and tipo but no operador, because they are
		// values to write rather than conditions.
		joCampo.put("campo", "id_punto");
		joCampo.put("valor", Integer.toString(this.getIdPunto()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		
		joCampo.put("campo", "fecha");
		joCampo.put("valor", this.getFecha());
		joCampo.put("tipo", "date");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		
		joCampo.put("campo", "estado");
		joCampo.put("valor", this.getEstado());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);		
		
		joAtr.put("tabla", "contabilizacion_ventas");
		joAtr.put("camposAccion", jaCamposAccion);
		// retornaId asks the service to report the new key, which the success branch reads from
		// "claveGenerada".
		joAtr.put("retornaId", true);
		
		jaAcciones.add(joAtr);
		
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);
		
		joContabilizacionVentas.put("accion","grabar");						   
		joContabilizacionVentas.put("jsonParametros", joParametros);
	  	       
		try {
	     	slWSPos = new com.pos.Pos.PosWSServiceLocator();
	        posWS = slWSPos.getPosWSPort();
	        
	        JSONParser parser = new JSONParser();
	        
	        joResultado = (JSONObject)parser.parse(posWS.WSPos("general", joContabilizacionVentas.toString()));
	        
	        System.out.println("dev - joResultado grabarContabilizacionVentas: " + joResultado.toString());
			
	    }catch(Exception e) {
	     
	    	System.out.println("dev - error en conexion: ContabilizacionVentas");
	    	e.printStackTrace();
	    	
	    	joRespuesta.put("resultado", false);   	        		
    		joRespuesta.put("mensaje", "Error grabando");
    		joRespuesta.put("codigoDB", "5");    
    		return joRespuesta;
		}
		
		if (joResultado.get("resultado").toString().equals("true")){ // Fue grabado	    		    	
	    	joRespuesta.put("resultado", true);   	        		
	    	// claveGenerada goes through toString before parseInt, so a numeric 45 or a string
	    	// "45" both give 45. A caller that wants consultarContabilizacionVentas to find this
	    	// row must pass this id to setId.
	    	joRespuesta.put("id", Integer.parseInt(joResultado.get("claveGenerada").toString()));
		}else {
			joRespuesta.put("resultado", false);   	        		
    		// Here the message is the fixed "Error grabando"; only the service's codigoDB is
    		// forwarded, unlike in buscarUltimaContabilizacionVentas.
    		joRespuesta.put("mensaje", "Error grabando");
    		joRespuesta.put("codigoDB", joResultado.get("codigoDB")); 
		}
		
		return joRespuesta;
		
    } 
    
    public int getId() {
		return id;
	}

	public String getFecha() {
		return fecha;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public int getIdPunto() {
		return idPunto;
	}

	/**
	 * idPunto is a condition in buscarContabilizacionVentas and buscarUltimaContabilizacionVentas,
	 * and a written value in grabarContabilizacionVentas; consultarContabilizacionVentas sets it
	 * from the reply.
	 */
	public void setIdPunto(int idPunto) {
		this.idPunto = idPunto;
	}		
	
}
