/*
 * Loads payment-method records from the medio_pago table, either straight from a database or
 * through the PosWS web service. The path is chosen on every call from the "conexionCaja" value
 * that LicenciaCaja returns. Each method builds a parameter object with table, fields and
 * conditions. The database path passes that object as it is, while the web-service path wraps it
 * with an "accion", sends it as text to WSPos("general", ...) and parses the reply. Both replies
 * are then read alike: only a "resultado" of "true" leads on to "salidaConsulta" or
 * "jsonResultado". The id, nombre and estado fields serve as query key and as output, so every
 * result overwrites them.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class MedioPago {
	
	private int id=0;
	private String nombre="";
	private String estado="";
	
	/**
	 * Replaced by a new LicenciaCaja on each query call, so the connection settings are read again
	 * every time instead of being kept from an earlier call.
	 */
	LicenciaCaja	licenciaCaja; 
	
	
	
	/**
	 * Reads nombre and estado of the row whose id equals this.getId() and stores them in this
	 * object; nothing is returned. Only a "resultado" of "true" changes the fields; any other
	 * reply, or a web-service error, leaves them as they were.
	 */
	public void consultarMedioPago(){
		JSONObject	joParametros = new JSONObject();
		JSONObject	joCondicion = new JSONObject();
		JSONObject	joMedioPago = new JSONObject();
		JSONObject 	joResultado = new JSONObject();
		JSONObject 	joSalidaConsulta = new JSONObject();
		JSONArray 	jaCampos = new JSONArray();
		JSONArray 	jaCondiciones = new JSONArray();
	
		jaCampos.add("nombre");
		jaCampos.add("estado");

		joCondicion.put("campo", "id");
		// The id travels as text marked tipo "int", e.g. id 3 is sent as "3".
		joCondicion.put("valor",Integer.toString(this.getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "medio_pago");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joMedioPago.put("accion","consultar");
		joMedioPago.put("jsonParametros", joParametros);

		JSONObject	joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		
		// Any value other than "BD" selects the web service.
		if (joLC.get("conexionCaja").equals("BD")){
			try {
				
				// The port is cast straight to int, so the license data must hold it as an
				// Integer; any other type throws ClassCastException, which the catch below takes.
				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get ("nombreBD"),(String)joLC.get("usuarioBD"), (String) joLC.get("passwordBD"), (String)joLC.get("hostBD"), (int)joLC.get("puertoBD"));
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("lpq - joRespuesta consultarMedioPago: "+joResultado.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}else{
			
			PosWSServiceLocator 		slWSPos = null;		
			PosWS posWS = null ;
			
			//Hace la llamada al Web Service
			try{	
				slWSPos =new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort(); 
				joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general",joMedioPago.toString()));
				 System.out.println("lpq - joResultado medio_pago"+joResultado.toString());	
			}catch (Exception e){
					System.out.println("Error en la conexion a WebService");
					e.printStackTrace();
					// Returning here skips the reading step, so nombre and estado keep their
					// earlier values.
					return;
			}
		}
		
		// String.valueOf makes a Boolean true and the text "true" compare alike, and turns a
		// missing key into "null".
		String resultado =String.valueOf(joResultado.get("resultado"));
		
		if ("true".equals(resultado)){
			
			joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");
				
			this.setNombre((String)joSalidaConsulta.get("nombre"));
			this.setEstado((String)joSalidaConsulta.get("estado"));
		}
		return;
}
	
	
	/**
	 * Lists the id and nombre of every medio_pago row whose estado is "activo", ordered by id, as
	 * objects {id, nombre}. It returns null only when the web-service call throws; a failed
	 * database call or a reply that is not "true" gives an empty array.
	 */
	public JSONArray armarJsonArrayMedioPago(){
		JSONObject	joParametros = new JSONObject();
		JSONObject	joCondicion = new JSONObject();
		JSONObject	joMP = new JSONObject();
		JSONObject	joResultado = new JSONObject();
		JSONObject	joCampoSub = new JSONObject();
		JSONObject	joCampo = new JSONObject();
		JSONObject	joFuente = new JSONObject();
		JSONArray		jaCampos = new JSONArray();
		JSONArray		jaCondiciones = new JSONArray();
		JSONArray		jaMP = new JSONArray();

	joCampo.put("campo", "id");
	joCampo.put("tipo","int");
	// Both field descriptors share the same empty joFuente object.
	joCampo.put("fuente",joFuente);
	jaCampos = new JSONArray();
	jaCampos.add(joCampo);		
	
	joCampo = new JSONObject();
	joCampo.put("campo", "nombre");
	joCampo.put("tipo","string");
	joCampo.put("fuente",joFuente);
	jaCampos.add(joCampo);		
	
	joCondicion = new JSONObject();
	joCondicion.put("campo", "estado");
	joCondicion.put("valor", "activo");
	joCondicion.put("tipo", "string");
	joCondicion.put("operador", "=");
	jaCondiciones.add(joCondicion);	

	joParametros.put("tabla", "medio_pago");
	joParametros.put("campos",jaCampos);
	joParametros.put("condiciones", jaCondiciones);
	joParametros.put("groupBy","");
	joParametros.put("orderBy", "");
	// The second put replaces the first, so the request carries orderBy "id".
	joParametros.put("orderBy", "id");
	joParametros.put("orden", "");
	joParametros.put("limiteInicio", "0");
	joParametros.put("limiteFin", "0");
	
	
	joMP.put("accion","listarTabla");
	joMP.put("jsonParametros",joParametros);
 
	System.out.println("lpq - joMP: "+joMP.toString());
	
	JSONObject	joLC = new JSONObject();
	licenciaCaja = new LicenciaCaja();
	joLC = licenciaCaja.obtenerLicenciaCaja();
	
	if (joLC.get("conexionCaja").equals("BD")){
		try {
			
			DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get ("nombreBD"),(String)joLC.get("usuarioBD"), (String) joLC.get("passwordBD"), (String)joLC.get("hostBD"), (int)joLC.get("puertoBD"));
			joResultado = dataBase.listarTabla(joParametros);
			System.out.println("lpq - joRespuesta armarJsonArrayMedioPago: "+joResultado.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}else{
	
	  PosWSServiceLocator slWSPos = null;
	  PosWS posWS = null;
	  
	  try {
		  slWSPos =new PosWSServiceLocator();
		  posWS = slWSPos.getPosWSPort();  
		  joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joMP.toString()));
	  }catch (Exception e){
		  System.out.println("Error en la conexion a WebService MedioPago listado");
		  e.printStackTrace();
		  return null;
	   } 
	}
	
	
	// A database failure leaves joResultado empty, so this test fails and the empty jaMP is
	// returned.
	if ("true".equals(String.valueOf(joResultado.get("resultado")))){
	
		JSONArray jaResultado = new JSONArray();
	
		jaResultado = (JSONArray)joResultado.get("jsonResultado");
		 Iterator<JSONObject> joIterator = jaResultado.iterator();
	       
	       while ((joIterator.hasNext())){
	    	  
	    	   JSONObject joFila = joIterator.next();
	    	  
	    	   // Each row's id arrives as text and is parsed, so a non-numeric id throws
	    	   // NumberFormatException out of the method. The setters overwrite this object on
	    	   // each row, so after the loop it holds the last row: rows id 1 "A" and id 2 "B"
	    	   // leave id 2, nombre "B" and estado "activo".
	    	   this.setId(Integer.parseInt((String)joFila.get("id")));
	           this.setNombre((String)joFila.get("nombre"));
	           this.setEstado("activo");

	           joMP=new JSONObject();
	           joMP.put("id", this.getId());
	           joMP.put("nombre", this.getNombre());
	           jaMP.add(joMP);
	       }

	       return jaMP;
	}
	return jaMP;
}
	
	
	
	/**
	 * Runs the same active-rows query as armarJsonArrayMedioPago, but with conditions from the
	 * caller. The estado = "activo" condition is appended to that very array, which is then sent
	 * as condiciones. The caller's array therefore gains one entry per call, and a null argument
	 * throws NullPointerException.
	 */
	public JSONArray listarMedioPago(JSONArray jaCondiciones){
		
		JSONObject	joParametros = new JSONObject();
		JSONObject	joCondicion = new JSONObject();
		JSONObject	joMP = new JSONObject();
		JSONObject	joResultado = new JSONObject();
		JSONObject	joCampoSub = new JSONObject();
		JSONObject	joCampo = new JSONObject();
		JSONObject	joFuente = new JSONObject();
		JSONArray		jaCampos = new JSONArray();
		JSONArray		jaMP = new JSONArray();

	joCampo.put("campo", "id");
	joCampo.put("tipo","int");
	joCampo.put("fuente",joFuente);
	jaCampos = new JSONArray();
	jaCampos.add(joCampo);		
	
	joCampo = new JSONObject();
	joCampo.put("campo", "nombre");
	joCampo.put("tipo","string");
	joCampo.put("fuente",joFuente);
	jaCampos.add(joCampo);		
	
	joCondicion.put("campo", "estado");
	joCondicion.put("valor", "activo");
	joCondicion.put("tipo", "string");
	joCondicion.put("operador", "=");
	// With an empty argument the request filters only on estado "activo"; any caller conditions
	// are combined with it in the same array.
	jaCondiciones.add(joCondicion);	

	joParametros.put("tabla", "medio_pago");
	joParametros.put("campos",jaCampos);
	joParametros.put("condiciones", jaCondiciones);
	joParametros.put("groupBy","");
	joParametros.put("orderBy", "");
	joParametros.put("orderBy", "id");
	joParametros.put("orden", "");
	joParametros.put("limiteInicio", "0");
	joParametros.put("limiteFin", "0");

    joMP.put("accion","listarTabla");
    joMP.put("jsonParametros",joParametros);

    System.out.println("lpq - joMP: "+joMP.toString());
    
    JSONObject	joLC = new JSONObject();
	licenciaCaja = new LicenciaCaja();
	joLC = licenciaCaja.obtenerLicenciaCaja();
	
	if (joLC.get("conexionCaja").equals("BD")){
		try {
			
			DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get ("nombreBD"),(String)joLC.get("usuarioBD"), (String) joLC.get("passwordBD"), (String)joLC.get("hostBD"), (int)joLC.get("puertoBD"));
			joResultado = dataBase.listarTabla(joParametros);
			System.out.println("lpq - joRespuesta listarMedioPago: "+joResultado.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}else{
		
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
  
		try {
			slWSPos =new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();  
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joMP.toString()));
		}catch (Exception e){
			System.out.println("Error en la conexion a WebService MedioPago listado");
			e.printStackTrace();
			return null;
		} 
	}
	
	if ("true".equals(String.valueOf(joResultado.get("resultado")))){
		
		JSONArray jaResultado = new JSONArray();
	    
		jaResultado = (JSONArray)joResultado.get("jsonResultado");
		
		Iterator<JSONObject> joIterator = jaResultado.iterator();   
	       while ((joIterator.hasNext())){
	    	  
	    	   JSONObject joFila = joIterator.next();
	           this.setId(Integer.parseInt((String)joFila.get("id")));
	           this.setNombre((String)joFila.get("nombre"));
	           this.setEstado("activo");

	           joMP=new JSONObject();
	           joMP.put("id", this.getId());
	           joMP.put("nombre", this.getNombre());
	           jaMP.add(joMP);
	       }

	       return jaMP;
	}
	return jaMP;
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
	public void setId(int id) {
		this.id = id;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public void setEstado(String estado) {
		this.estado = estado;
	}
	
}
