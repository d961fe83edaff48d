/*
 * Looks up receipt-type records in the tipo_recibo_caja table, either one record by id or a list.
 * Each lookup asks LicenciaCaja for the route and settings, then queries a local database or the
 * PosWS web service. The id, nombre and estado fields are both input and output: id selects the
 * single record, a non-empty estado filters the list, and both methods write results back into
 * them. Callers should set id or estado before calling and read the getters afterwards.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TipoReciboCaja {
 
	// Declaracion propiedades
	
	private int           id                     = 0    ;       
	private String        nombre                 = ""   ;       
	/**
	 * A non-empty value also acts as a filter in listarTipoReciboCaja, which adds an equality
	 * condition on it.
	 */
	private String        estado                 = ""   ;       

	/**
	 * Replaced with a new LicenciaCaja on every query, so each call reads the license afresh.
	 */
	LicenciaCaja          licenciaCaja;
	
	/**
	 * Copies nombre and estado into this object only when the backend reports resultado true;
	 * otherwise the fields keep their previous values.
	 */
	public void consultarTipoReciboCaja() {
		
		JSONObject joParametros     = new JSONObject();     
		JSONObject joCondicion      = new JSONObject(); 
		JSONObject joTipoReciboCaja = new JSONObject(); 
		JSONObject joResultado      = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();

		JSONArray  jaCampos          = new JSONArray();
		JSONArray  jaCondiciones     = new JSONArray();


		////////////////////////////////////////////////////
		// Armar las condiciones de la solicitud
		////////////////////////////////////////////////////

	    jaCampos.add("nombre");
	    jaCampos.add("estado");		 	    

	    // The only condition is id equals the current id, sent as text with type int; if setId was
	    // never called it stays 0.
	    joCondicion.put("campo"   , "id" );
	    joCondicion.put("valor"   , Integer.toString(getId()));
	    joCondicion.put("tipo"    , "int");
	    joCondicion.put("operador", "=");
	    jaCondiciones.add(joCondicion);	   

	    joParametros.put("tabla"       , "tipo_recibo_caja");
 	    joParametros.put("campos"      , jaCampos);
 	    joParametros.put("condiciones" , jaCondiciones);		

 	    // This wrapper with accion is sent only to the web service; the database path receives
 	    // joParametros directly.
 	    joTipoReciboCaja.put("accion"          , "consultar");
 	    joTipoReciboCaja.put("jsonParametros"  , joParametros);
	    
 	    
	    //Consultar Tipo de Recibo de Caja en Base de datos o Web Service
 	    
		// 1.- Obtener conexion a base datos o web services
 	    JSONObject joLC = new JSONObject();
 	    licenciaCaja = new LicenciaCaja();
 	    
 	   joLC = licenciaCaja.obtenerLicenciaCaja();
 	    
		// Requires conexionCaja in the license; any value other than BD falls through to the web
		// service.
		if( joLC.get("conexionCaja").equals("BD") ) {
					
			try {    	
	    		// puertoBD must be stored as an Integer for this cast to succeed.
	    		DataBase dataBase = new DataBase( (String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), (int)joLC.get("puertoBD")) ;
		        
	    		joResultado = dataBase.consultar( joParametros, true );
	    		System.out.println("lpq - joRespuesta consultarTipoReciboCaja: "+ joResultado.toString());

	    		} catch (Exception e) {
			    // After a database failure execution continues with the empty joResultado, whose
			    // resultado reads as "null", so no field is changed.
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
				joResultado = (JSONObject) parser.parse(posWS.WSPos("general", joTipoReciboCaja.toString()));
				
	    			    		
	    		} catch (Exception e) {
			    System.out.println("Error en la conexion a WebService");
			    e.printStackTrace();		    
			    // A web service failure returns at once and leaves the fields untouched.
			    return;
			}
		    
		}      		
		
		
		
		// String.valueOf matches either a Boolean true or the string "true"; a missing key yields
		// "null" and fails the check.
		String resultado = String.valueOf(joResultado.get("resultado"));
		if( "true".equals(resultado) ) {
			
			joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");

			setNombre(  (String)joSalidaConsulta.get("nombre")  );
			setEstado(  (String)joSalidaConsulta.get("estado")  );
			
			
		}
		
	}
	
	/**
	 * Returns id and nombre pairs, null if the database or web service call throws, and an empty
	 * array when resultado is not true.
	 */
	@SuppressWarnings("unchecked")
	public JSONArray listarTipoReciboCaja( JSONArray jaCondiciones ) {

		
		JSONObject joParametros     = new JSONObject();     
		JSONObject joCondicion      = new JSONObject(); 
		JSONObject joTRC            = new JSONObject(); 
		JSONObject joResultado      = new JSONObject(); 

		JSONObject joCampo          = new JSONObject(); 
		JSONObject joFuente         = new JSONObject(); 
		JSONArray  jaCampos         = new JSONArray();
		JSONArray  jaTRC            = new JSONArray();
		

		////////////////////////////////////////////////////
		// Obtener el listado de Tipos de recibos de caja
		////////////////////////////////////////////////////
		
		    		
		joCampo.put("campo" , "id");
		joCampo.put("tipo"  , "int");
		// All three field specs share the same empty joFuente object.
		joCampo.put("fuente", joFuente);
		
		jaCampos = new JSONArray();
		jaCampos.add(joCampo);
		
		
		joCampo = new JSONObject();
		joCampo.put("campo" , "nombre");
		joCampo.put("tipo"  , "string");
		joCampo.put("fuente", joFuente);
		
		jaCampos.add(joCampo);
		
		
		joCampo = new JSONObject();
		joCampo.put("campo" , "estado");
		joCampo.put("tipo"  , "string");
		joCampo.put("fuente", joFuente);
		
		jaCampos.add(joCampo);
		     

		// Si hay un estado definido, filtrar por el
		if( getEstado().length() > 0  ) {
			
			joCondicion = new JSONObject();
			joCondicion.put("campo"   , "estado" );
			joCondicion.put("valor"   , getEstado() );
			joCondicion.put("tipo"    , "string");
			joCondicion.put("operador", "=");
			
			// This appends to the caller's array, so the caller's condition list grows on every
			// call made with a non-empty estado.
			jaCondiciones.add(joCondicion);
			
		}
	    		
		joParametros.put("tabla"        , "tipo_recibo_caja");
	    joParametros.put("campos"       , jaCampos);
	    joParametros.put("condiciones"  , jaCondiciones);

	    joParametros.put("groupBy"    , "");
	    joParametros.put("orderBy"    , "");
	   

		// Replaces the empty orderBy set just above, so rows come back ordered by id.
		joParametros.put("orderBy"    , "id");
	    joParametros.put("orden"      , "");
	    
	    joParametros.put("limiteInicio", "0");
	    joParametros.put("limiteFin"   , "0");
	    
	

	    joTRC.put("accion"         , "listarTabla");
	    joTRC.put("jsonParametros" , joParametros);

	    System.out.println("lpq - joTRC: "+ joTRC.toString());
	    
	    //Consultar lista de Tipos de Recibo de Caja en Base de datos o Web Service
	    
		// 1.- Obtener conexion a base datos o web services
	    JSONObject joLC = new JSONObject();
	    licenciaCaja = new LicenciaCaja();
	    
	    joLC = licenciaCaja.obtenerLicenciaCaja();
		    	
		// The routing matches consultarTipoReciboCaja: BD uses DataBase.listarTabla, and anything
		// else uses the web service with the wrapped request.
		if( joLC.get("conexionCaja").equals("BD") ) {
					
			try {    	
	    		DataBase dataBase = new DataBase( (String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), (int)joLC.get("puertoBD")) ;
		        
	    		joResultado = dataBase.listarTabla( joParametros );
	    		System.out.println("lpq - joRespuesta listarTipoReciboCaja: "+ joResultado.toString());

	    			    		
	    		} catch (Exception e) {
			    e.printStackTrace();		    
			    return null;
				}
		    
		}
		else { 
			PosWSServiceLocator slWSPos = null;
			PosWS               posWS   = null;
			
	    	try {    		
	    		slWSPos = new PosWSServiceLocator();
	    		posWS = slWSPos.getPosWSPort();
	    			    		
	    		JSONParser parser = new JSONParser();
				joResultado = (JSONObject) parser.parse(posWS.WSPos("general", joTRC.toString()));
				
	    			    		
	    		} catch (Exception e) {
			    System.out.println("Error en la conexion a WebService MedioPago listado");
			    e.printStackTrace();		    
			    return null;
			}
		    
		}      		

		// The check mirrors consultarTipoReciboCaja; jsonResultado is expected to be an array of
		// row objects.
		if( "true".equals(String.valueOf(joResultado.get("resultado"))) ) {

			JSONArray jaResultado      = new JSONArray();
			jaResultado = (JSONArray)joResultado.get("jsonResultado");
			
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			while (joIterator.hasNext() ) {
			
				JSONObject joFila = joIterator.next();
				
				// The row id must arrive as a String; any other type, or text that is not a
				// number, throws here and is not caught.
				setId(                Integer.parseInt( (String)joFila.get("id"))     );
				setNombre(            (String)joFila.get("nombre")                   );
				// Each row overwrites this object's fields. After rows 3 and 7 the object holds id
				// 7, and estado becomes activo, so a later listar call on the same object filters
				// by estado = activo.
				setEstado(            "activo"                                       );

				joTRC = new JSONObject();
				// Output rows carry only id and nombre; estado is not copied out.
				joTRC.put("id"                          , this.getId());
				joTRC.put("nombre"                      , this.getNombre());
				
				jaTRC.add(joTRC);
				
			}
			
		}
		
		return jaTRC;
	}
	
	
	

	//Getters and Setters
	
	public void setId(int id) {
		this.id = id;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	public void setEstado(String estado) {
		this.estado = estado;
	}
	
	public int getId() {
		return id;
	}
	
	public String getNombre() {
		return nombre;
	}
	
	public String getEstado() {
		return estado;
	}
	

}
