/*
 * Loads document-type records from the tipo_documento table: either one name looked up by id, or
 * the full list of id/name pairs. Each method builds a JSON request naming the table, fields and
 * conditions, and wraps it with an accion. It then asks LicenciaCaja whether the register talks to
 * a database directly ("BD") or through the PosWS web service, sends the request that way, and
 * reads the "resultado" flag of the reply. The id and nombre fields serve as both query input and
 * result holder, so a lookup needs setId first, and a listing leaves the last row's values behind.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TipoDocumento {
 
	// Declaracion propiedades
	
	private String        id                     = ""   ;       
	private String        nombre                 = ""   ;       

	/**
	 * A new LicenciaCaja is assigned here at the start of every query; nothing else in this class
	 * reads it.
	 */
	LicenciaCaja          licenciaCaja;

	
	/**
	 * Fills nombre for the current id, so callers must call setId beforehand. The outcome is
	 * visible only through getNombre. When nothing matches or the connection fails, nombre keeps
	 * whatever value it had before.
	 */
	public void consultarTipoDocumento() {
		
		JSONObject joParametros     = new JSONObject();     
		JSONObject joCondicion      = new JSONObject(); 
		JSONObject joTipoDocumento    = new JSONObject(); 
		JSONObject joResultado      = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();

		JSONArray jaCampos          = new JSONArray();
		JSONArray jaCondiciones     = new JSONArray();


		////////////////////////////////////////////////////
		// Armar las condiciones de la solicitud
		////////////////////////////////////////////////////

	    jaCampos.add("nombre");
		 	    

	    joCondicion.put("campo"   , "id" );
	    joCondicion.put("valor"   , getId() );
	    // The id is compared as a string, matching the String type of the field.
	    joCondicion.put("tipo"    , "string");
	    joCondicion.put("operador", "=");
	    jaCondiciones.add(joCondicion);	   

	    joParametros.put("tabla"       , "tipo_documento");
 	    joParametros.put("campos"      , jaCampos);
 	    joParametros.put("condiciones" , jaCondiciones);		

 	    // The database path is called with joParametros alone; this wrapper, which adds the accion
 	    // name, is what the web service receives.
 	    joTipoDocumento.put("accion"          , "consultar");
 	    joTipoDocumento.put("jsonParametros"  , joParametros);
 	    
 	   System.out.println("lpq - joArticulo: "+ joTipoDocumento.toString());
 	    
 	    
	    //Consultar Tipo de Documento en Base de datos o Web Service
 	    
		// 1.- Obtener conexion a base datos o web services
 	    JSONObject joLC = new JSONObject();
 	    licenciaCaja = new LicenciaCaja();
 	    
 	   joLC = licenciaCaja.obtenerLicenciaCaja(); 	  	    
		// Any conexionCaja value other than "BD" routes the request to the web service.
		if( joLC.get("conexionCaja").equals("BD") ) {
					
			try {    	
	    		// The port is cast from Object to int, which unboxes it, so LicenciaCaja must
	    		// store puertoBD as an Integer.
	    		DataBase dataBase = new DataBase( (String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), (int)joLC.get("puertoBD")) ;
		        
	    		joResultado = dataBase.consultar( joParametros, true );
	    		} catch (Exception e) {
			    // A database failure is only printed. joResultado stays the empty object, its
			    // resultado reads as "null", and the method ends in the "sin registros" branch.
			    e.printStackTrace();		    
				}
		    
		}
		else { 
			PosWSServiceLocator slWSPos = null;
			PosWS               posWS   = null;
			
	    	try {    		
	    		slWSPos = new PosWSServiceLocator();
	    		posWS = slWSPos.getPosWSPort();
	    			    		
	    		JSONParser parser = new JSONParser();
				// WSPos takes a service name plus the request as JSON text and returns JSON text,
				// parsed here. A reply that is not a JSON object fails the cast and is caught
				// below.
				joResultado = (JSONObject) parser.parse(posWS.WSPos("general", joTipoDocumento.toString()));
				
			    System.out.println("lpq - jsonResultado: "+ joResultado.toString());
	    			    		
	    	} catch (Exception e) {    		
			    System.out.println("Error en conexion a WebService parametro");
			    e.printStackTrace();		    
			    // Unlike the database path, a web-service failure leaves the method at once.
			    return;
			}
		    		    
		}      		
		
		// String.valueOf makes this accept either a Boolean true or the string "true" in the
		// reply.
		if( "true".equals(String.valueOf(joResultado.get("resultado"))) ) {			
			
			// For the consultar action, salidaConsulta holds a single row object, not an array.
			joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");

			setNombre( (String)joSalidaConsulta.get("nombre") );
			
		}
		else {			
			System.out.println("sin registros");				
		}
		
	}
	
	/**
	 * Returns every tipo_documento row as an array of {id, nombre} objects, with the request
	 * asking for ordering by nombre. It returns null when the web service fails, and an empty
	 * array when the database call fails or resultado is not true. Each row passes through setId
	 * and setNombre, so afterwards the fields hold the last row's values.
	 */
	@SuppressWarnings("unchecked")
	public JSONArray armarJsonArrayTipoDocumento() {

		
		JSONObject joParametros     = new JSONObject();     
		JSONObject joCondicion      = new JSONObject(); 
		JSONObject joTD           = new JSONObject(); 
		JSONObject joResultado      = new JSONObject(); 

		JSONObject joCampo          = new JSONObject(); 
		JSONObject joFuente         = new JSONObject(); 
		JSONArray  jaCampos         = new JSONArray();
		JSONArray  jaCondiciones    = new JSONArray();
		JSONArray  jaTD             = new JSONArray();

		int i=0             ;
		

		////////////////////////////////////////////////////
		// Obtener el listado de Tipos de Documento
		////////////////////////////////////////////////////
		
		    		
		joCampo.put("campo" , "id");
		joCampo.put("tipo"  , "int");
		// Every field spec shares the same empty fuente object.
		joCampo.put("fuente", joFuente);
		
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo" , "nombre");
		joCampo.put("tipo"  , "string");
		joCampo.put("fuente", joFuente);
		
		jaCampos.add(joCampo);

		     
		// The condition list carries one empty condition object, with no campo or valor set.
		jaCondiciones.add(joCondicion);

		joParametros = new JSONObject();     
	    		
		joParametros.put("tabla"        , "tipo_documento");
	    joParametros.put("campos"       , jaCampos);
	    joParametros.put("condiciones"  , jaCondiciones);

	    joParametros.put("groupBy"    , "");
	    joParametros.put("orderBy"    , "nombre");
	    joParametros.put("orden"      , "");
	    joParametros.put("limiteInicio", "0");
	    joParametros.put("limiteFin"   , "0");
	    

	    joTD = new JSONObject();
	    joTD.put("accion"         , "listarTabla");
	    joTD.put("jsonParametros" , joParametros);

	    System.out.println("lpq - joTD: "+ joTD.toString());
	    
	    //Consultar lista de Tipos de Documento en Base de datos o Web Service
	    
		// 1.- Obtener conexion a base datos o web services
	    JSONObject joLC = new JSONObject();
	    licenciaCaja = new LicenciaCaja();
	    
	    joLC = licenciaCaja.obtenerLicenciaCaja();
		    	
		if( joLC.get("conexionCaja").equals("BD") ) {
					
			try {    	
	    		DataBase dataBase = new DataBase( (String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), (int)joLC.get("puertoBD")) ;
		        
	    		joResultado = dataBase.listarTabla( joParametros );

	    			    		
	    		} catch (Exception e) {
			    e.printStackTrace();		    
				}
		    
		}
		else { 
			PosWSServiceLocator slWSPos = null;
			PosWS               posWS   = null;
			
	    	try {    		
	    		slWSPos = new PosWSServiceLocator();
	    		posWS = slWSPos.getPosWSPort();
	    			    		
	    		JSONParser parser = new JSONParser();
				joResultado = (JSONObject) parser.parse(posWS.WSPos("general", joTD.toString()));

	    			    		
	    		} catch (Exception e) {
			    System.out.println("Error en la conexion a WebService TipoDocumento listado");
			    e.printStackTrace();		    
			    return null;
			}
		    		    
		}      		

		if( "true".equals(String.valueOf(joResultado.get("resultado"))) ) {

			JSONArray jaResultado      = new JSONArray();
			jaResultado = (JSONArray)joResultado.get("jsonResultado");
			
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			while (joIterator.hasNext() ) {
			
				JSONObject joFila = joIterator.next();
				
				// The cast requires the reply to carry id as a String even though the field spec
				// declares int; a number here would throw ClassCastException out of the method.
				setId(                (String)joFila.get("id")                       );
				setNombre(            (String)joFila.get("nombre")                   );

				// A fresh object is needed per row; reusing one object would make every array
				// entry the same instance.
				joTD = new JSONObject();
				joTD.put("id"                          , this.getId());
				joTD.put("nombre"                      , this.getNombre());
				
				jaTD.add(joTD);
				
			}
			
		}
		
		return jaTD;
	}
	
	

	//Getters and Setters
	
	public void setId(String id) {
		this.id = id;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	
	public String getId() {
		return id;
	}
	
	public String getNombre() {
		return nombre;
	}

}
