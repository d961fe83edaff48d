/*
 * Reads promotion types from the tipo_promocion table: one record by numeric id, or a list of
 * id/name pairs optionally filtered by estado. Both methods build a JSON request and use
 * LicenciaCaja to choose between a direct database ("BD") and the PosWS web service. They turn the
 * reply into a response object with a resultado flag, plus mensaje and codigoDB on failure. The
 * id, nombre and estado fields serve as both query input and result holder. So
 * consultarTipoPromocion needs setId first, and the estado left by one call becomes the filter of
 * the next listing.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TipoPromocion {
 
	// Declaracion propiedades
	
	private int           id                     = 0    ;       
	private String        nombre                 = ""   ;       
	private String        estado                 = ""   ;       

	/**
	 * A new LicenciaCaja is assigned here at the start of every query.
	 */
	LicenciaCaja          licenciaCaja;
	
	/**
	 * Loads nombre and estado for the current id and returns {resultado: true} on success. A
	 * connection failure returns resultado false with codigoDB "5". A failed query instead copies
	 * mensaje, with a suffix, and codigoDB from the reply. Fields stay unchanged on any failure.
	 */
	public JSONObject consultarTipoPromocion() {
		
		JSONObject joParametros     = new JSONObject();     
		JSONObject joCondicion      = new JSONObject(); 
		JSONObject joTipoPromocion  = new JSONObject(); 
		JSONObject joResultado      = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta      = new JSONObject();

		JSONArray jaCampos          = new JSONArray();
		JSONArray jaCondiciones     = new JSONArray();


		////////////////////////////////////////////////////
		// Armar las condiciones de la solicitud
		////////////////////////////////////////////////////

	    jaCampos.add("nombre");
	    jaCampos.add("estado");		 	    

	    joCondicion.put("campo"   , "id" );
	    // The id is sent as text, so 12 becomes "12" and the default 0 becomes "0", while tipo
	    // marks it as int.
	    joCondicion.put("valor"   , Integer.toString(getId()));
	    joCondicion.put("tipo"    , "int");
	    joCondicion.put("operador", "=");
	    jaCondiciones.add(joCondicion);	   

	    joParametros.put("tabla"       , "tipo_promocion");
 	    joParametros.put("campos"      , jaCampos);
 	    joParametros.put("condiciones" , jaCondiciones);		

 	    joTipoPromocion.put("accion"          , "consultar");
 	    joTipoPromocion.put("jsonParametros"  , joParametros);
	    
 	    
	    //Consultar Tipo de Promocion en Base de datos o Web Service
 	    
		// 1.- Obtener conexion a base datos o web services
 	    JSONObject joLC = new JSONObject();
 	    licenciaCaja = new LicenciaCaja();
 	    
 	   joLC = licenciaCaja.obtenerLicenciaCaja();
 	    
		if( joLC.get("conexionCaja").equals("BD") ) {
					
			try {    	
	    		// The cast unboxes the Object, so puertoBD must be stored as an Integer.
	    		DataBase dataBase = new DataBase( (String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), (int)joLC.get("puertoBD")) ;
		        
	    		joResultado = dataBase.consultar( joParametros, true );
	    		System.out.println("lpq - joRespuesta consultarTipoPromocion: "+ joResultado.toString());

	    		} catch (Exception e) {
			    e.printStackTrace();	    
			    
			    joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexion a base de datos consultarTipoPromocion");
				// Code "5" is used for every connection failure in this class; query failures
				// instead relay the reply's own codigoDB.
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;	
				}
		    
		}
		else { 
			PosWSServiceLocator slWSPos = null;
			PosWS               posWS   = null;
			
	    	try {    		
	    		slWSPos = new PosWSServiceLocator();
	    		posWS = slWSPos.getPosWSPort();
	    			    		
	    		JSONParser parser = new JSONParser();
				// The reply text is parsed into a JSON object; a parse error or a non-object reply
				// is caught below.
				joResultado = (JSONObject) parser.parse(posWS.WSPos("general", joTipoPromocion.toString()));
				
	    			    		
	    		} catch (Exception e) {
			    System.out.println("Error en la conexion a WebService");
			    e.printStackTrace();
			    
			    joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexion a WebService consultarTipoPromocion");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;	

			}
		    
		}      		
		
		
		
		// String.valueOf turns a missing resultado into "null", which counts as failure here.
		String resultado = String.valueOf(joResultado.get("resultado"));
		if( resultado.equals("true") ) {
			
			joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");

			setNombre(  (String)joSalidaConsulta.get("nombre")  );
			setEstado(  (String)joSalidaConsulta.get("estado")  );
			
			joRespuesta.put("resultado", true);
		}
		else {
			joRespuesta.put("resultado", false);
			// If the reply has no mensaje, string concatenation makes the text start with "null".
			joRespuesta.put("mensaje", joResultado.get("mensaje")+" Error en consultarTipoPromocion");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
			
		return joRespuesta;
	}
	
	/**
	 * Lists tipo_promocion rows as {id, nombre} objects under jaResultado, ordered by id. The
	 * caller's jaCondiciones array becomes the condition list and is modified in place when estado
	 * is set. On connection failure it returns resultado false with codigoDB "5". When the query
	 * reports failure, it returns the relayed mensaje and codigoDB.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject listarTipoPromocion( JSONArray jaCondiciones ) {

		
		JSONObject joParametros     = new JSONObject();     
		JSONObject joCondicion      = new JSONObject(); 
		JSONObject joTPrm           = new JSONObject(); 
		JSONObject joResultado      = new JSONObject(); 

		JSONObject joCampo          = new JSONObject(); 
		JSONObject joFuente         = new JSONObject(); 
		JSONObject joRespuesta      = new JSONObject(); 
		JSONArray  jaCampos         = new JSONArray();
		JSONArray  jaTPrm           = new JSONArray();
		

		////////////////////////////////////////////////////
		// Obtener el listado de Tipos de promociones
		////////////////////////////////////////////////////
		
		    		
		joCampo.put("campo" , "id");
		joCampo.put("tipo"  , "int");
		joCampo.put("fuente", joFuente);
		
		// Re-creating jaCampos discards the array made at declaration. The three field specs that
		// follow all share the empty fuente object.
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
			
			// The condition is appended to the caller's array, so passing the same array again
			// adds a second estado condition.
			jaCondiciones.add(joCondicion);
			
		}
	    		
		joParametros.put("tabla"        , "tipo_promocion");
	    joParametros.put("campos"       , jaCampos);
	    joParametros.put("condiciones"  , jaCondiciones);

	    joParametros.put("groupBy"    , "");
	    joParametros.put("orderBy"    , "");
	   

		// JSONObject is a map, so this put replaces the empty orderBy set above, and the request
		// orders by id.
		joParametros.put("orderBy"    , "id");
	    joParametros.put("orden"      , "");
	    
	    joParametros.put("limiteInicio", "0");
	    joParametros.put("limiteFin"   , "0");
	    
	

	    joTPrm.put("accion"         , "listarTabla");
	    joTPrm.put("jsonParametros" , joParametros);

	    System.out.println("lpq - joTPrm: "+ joTPrm.toString());
	    
	    //Consultar lista de Tipos de Promocion en Base de datos o Web Service
	    
		// 1.- Obtener conexion a base datos o web services
	    JSONObject joLC = new JSONObject();
	    licenciaCaja = new LicenciaCaja();
	    
	    joLC = licenciaCaja.obtenerLicenciaCaja();
		    	
		if( joLC.get("conexionCaja").equals("BD") ) {
					
			try {    	
	    		// The port cast unboxes the Object, so puertoBD must be an Integer.
	    		DataBase dataBase = new DataBase( (String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), (int)joLC.get("puertoBD")) ;
		        
	    		joResultado = dataBase.listarTabla( joParametros );
	    		System.out.println("lpq - joRespuesta listarTipoPromocion: "+ joResultado.toString());

	    			    		
	    		} catch (Exception e) {
			    e.printStackTrace();
			    
			    joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexion a base de datos listarTipoPromocion");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;		   
				}
		    
		}
		else { 
			PosWSServiceLocator slWSPos = null;
			PosWS               posWS   = null;
			
	    	try {    		
	    		slWSPos = new PosWSServiceLocator();
	    		posWS = slWSPos.getPosWSPort();
	    			    		
	    		JSONParser parser = new JSONParser();
				joResultado = (JSONObject) parser.parse(posWS.WSPos("general", joTPrm.toString()));
				
	    			    		
	    		} catch (Exception e) {
			    System.out.println("Error en la conexion a WebService MedioPago listado");
			    e.printStackTrace();
			    
			    joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexion a WebService listarTipoPromocion");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;	
			    
			}
		    
		}      		

		// The reply must carry a resultado key, since toString is called on it directly.
		if( joResultado.get("resultado").toString().equals("true") ) {

			JSONArray jaResultado      = new JSONArray();
			jaResultado = (JSONArray)joResultado.get("jsonResultado");
			
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			while (joIterator.hasNext() ) {
			
				JSONObject joFila = joIterator.next();
				
				// The row id must arrive as a decimal string: "7" parses to 7. A non-numeric or
				// non-String value throws out of the method, past the catches above.
				setId(                Integer.parseInt( (String)joFila.get("id"))     );
				setNombre(            (String)joFila.get("nombre")                   );
				// estado is set to "activo" for every row without being read from it. After a
				// non-empty listing, the next call therefore filters on estado = "activo".
				setEstado(            "activo"                                       );

				joTPrm = new JSONObject();
				// Only id and nombre go into the output, although estado was requested as a field.
				joTPrm.put("id"                          , this.getId());
				joTPrm.put("nombre"                      , this.getNombre());
				
				jaTPrm.add(joTPrm);
				
			}
			
			
			joRespuesta.put("resultado", true);
			// The built list is returned under the key jaResultado, whereas the raw reply held its
			// rows under jsonResultado.
			joRespuesta.put("jaResultado", jaTPrm);
			
			return joRespuesta;
		}
		else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", joResultado.get("mensaje")+" Error listarTipoPromocion");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
			return joRespuesta;
		}
		
		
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
