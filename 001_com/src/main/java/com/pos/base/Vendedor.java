/*
 * Looks up a seller in the "vendedor" table, either by numeric id or by its codigo. Connection
 * handling mirrors the other entity classes: the register license chooses a direct DataBase query
 * or the web service's "general" operation. On a match, the returned text columns are parsed and
 * copied onto this object. When nothing matches, the lookup key is reset to 0 so callers can
 * detect the miss. A connection failure returns early and leaves every field, including the key,
 * untouched.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Vendedor { 
	private int id;
	private String idUsuario;
	private int idAlmacen;
	private int codigo;	
	private String estado;	
	LicenciaCaja licenciaCaja;
	    
	
	public Vendedor(){
		this.id = 0;
		this.idUsuario = "";
	    this.idAlmacen = 0;
		this.codigo = 0;
		this.estado = "";				
	}
	
	/**
	 * Requires id to be set. On a match it fills idUsuario, idAlmacen, codigo and estado. On no
	 * match it resets id to 0.
	 */
	public void consultarVendedor(){			
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();		
		JSONObject joVendedor = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

						
		jaCampos.add("id_usuario");
        jaCampos.add("id_almacen");
        jaCampos.add("codigo");
		jaCampos.add("estado");
		
		joCondicion.put("campo", "id");
		// The id is sent as text with tipo "int", for example 12 goes out as "12".
		joCondicion.put("valor", Integer.toString(getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "vendedor");
		joParametros.put("campos", jaCampos);
		 joParametros.put("condiciones", jaCondiciones);
		 
		 joVendedor.put("accion", "consultar");
		 joVendedor.put("jsonParametros", joParametros);
	     
		 
		 System.out.println("lpq - joArticulo: "+joVendedor.toString());
		 
		 JSONObject joLC = new JSONObject();
		 licenciaCaja = new LicenciaCaja();
		 joLC = licenciaCaja.obtenerLicenciaCaja();
		 
		 
		 // "BD": conexion directa a base de datos; en otro caso se usa el WebService
		 if(joLC.get("conexionCaja").equals("BD")){
		 		    try {	
						  DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), ((Integer)joLC.get("puertoBD")).intValue());				    										
						  joResultado = dataBase.consultar(joParametros, true);
						  System.out.println("lpq - joRespuesta consultarVendedor: "+joResultado.toString());
				    } catch (Exception e) {
					      e.printStackTrace();
					      // Returning here skips the result check, so a failed connection leaves
					      // id as it was instead of resetting it to 0.
					      return;
				    }		    	
		 } 
		 else{		    						
				PosWSServiceLocator slWSPos = null;
				PosWS posWS = null;
							
				try {
					    slWSPos = new PosWSServiceLocator();
					    posWS = slWSPos.getPosWSPort();
					    
					    joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joVendedor.toString()));
					    System.out.println("lpq - jsonResultado: "+joResultado.toString());
					     
				}catch (Exception e) {
				    	 System.out.println("Error en conexion a WebService vendedor");
						e.printStackTrace();
						return;
		        
				}		
		 }
		  
		 // Calling toString on resultado accepts both a Boolean and a string. It assumes the reply
		 // always carries that key.
		 if(joResultado.get("resultado").toString().equals("true")){
			   joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");			         
			                       
			   this.setIdUsuario((String) joSalidaConsulta.get("id_usuario"));
			   // Numeric columns arrive as text, so "3" becomes 3. Non-numeric text throws
			   // NumberFormatException out of the method.
			   this.setIdAlmacen(Integer.parseInt( (String) joSalidaConsulta.get("id_almacen")));
			   this.setCodigo(Integer.parseInt( (String) joSalidaConsulta.get("codigo")));
			   this.setEstado((String) joSalidaConsulta.get("estado"));
			   
		 }
		 else{
			   // A zero id marks "not found" for the caller.
			   this.setId(0);
			   System.out.println("sin registros");		   
		 }						      							    		  		
	}
	
	/**
	 * Reverse lookup keyed by codigo. For example, codigo 15 matching a row with id "7" sets id to
	 * 7 along with idUsuario, idAlmacen and estado. On no match it resets codigo to 0.
	 */
	public void buscarVendedorXCodigo(){			
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();		
		JSONObject joVendedor = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

						
		jaCampos.add("id");
        jaCampos.add("id_usuario");
        jaCampos.add("id_almacen");
		jaCampos.add("estado");
		
		joCondicion.put("campo", "codigo");
		joCondicion.put("valor", Integer.toString(getCodigo()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "vendedor");
		joParametros.put("campos", jaCampos);
		 joParametros.put("condiciones", jaCondiciones);
		 
		 joVendedor.put("accion", "consultar");
		 joVendedor.put("jsonParametros", joParametros);
	     
		 
		 System.out.println("lpq - joArticulo: "+joVendedor.toString());
		 
		 JSONObject joLC = new JSONObject();
		 licenciaCaja = new LicenciaCaja();
		 joLC = licenciaCaja.obtenerLicenciaCaja();
		 
		 
		 if(joLC.get("conexionCaja").equals("BD")){
		 		    try {	
						  DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), ((Integer)joLC.get("puertoBD")).intValue());				    										
						  joResultado = dataBase.consultar(joParametros, true);
						  System.out.println("lpq - joRespuesta buscarVendedorXCodigo: "+joResultado.toString());
				    } catch (Exception e) {
					      e.printStackTrace();
					      return;
				    }		    	
		 } 
		 else{		    						
				PosWSServiceLocator slWSPos = null;
				PosWS posWS = null;
							
				try {
					    slWSPos = new PosWSServiceLocator();
					    posWS = slWSPos.getPosWSPort();
					    
					    joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joVendedor.toString()));
					    System.out.println("lpq - jsonResultado: "+joResultado.toString());
					     
				}catch (Exception e) {
				    	 System.out.println("Error en conexion a WebService vendedor");
						e.printStackTrace();
						return;
		        
				}		
		 }
		  
		 if(joResultado.get("resultado").toString().equals("true")){
			   joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");			         
			                       
			   this.setId(Integer.parseInt( (String) joSalidaConsulta.get("id")));
			   this.setIdUsuario((String) joSalidaConsulta.get("id_usuario"));
			   this.setIdAlmacen(Integer.parseInt( (String) joSalidaConsulta.get("id_almacen")));			   
			   this.setEstado((String) joSalidaConsulta.get("estado"));
			   
		 }
		 else{
			   // A zero codigo marks "not found", mirroring the id reset in consultarVendedor.
			   this.setCodigo(0);
			   System.out.println("sin registros");		   
		 }						      							    		  		
	}
	
	
	public int getId() {
		return id;
	}	
	
	public String getIdUsuario() {
		return idUsuario;
	}
	
    public int getIdAlmacen() {
		return idAlmacen;
	}
	
	public int getCodigo(){
		return codigo;
	}
	
	public String getEstado() {
		return estado;
	}
		
	public void setId(int id) {
		this.id = id;
	}	
	
	public void setIdUsuario(String idUsuario) {
		this.idUsuario = idUsuario;
	}		
	
	public void setIdAlmacen(int idAlmacen) {
		this.idAlmacen = idAlmacen;
	}
	
	
	public void setCodigo(int codigo){
		this.codigo = codigo;
	}
	
	public void setEstado(String estado) {
		this.estado = estado;
	}
}
