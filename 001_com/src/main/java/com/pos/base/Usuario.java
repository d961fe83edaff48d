/*
 * Loads and checks user records from the "usuario" table. Each method picks, per call, between a
 * direct database connection and the POS web service, based on the register license. Each method
 * builds a JSON request holding the table, fields and conditions. It then reads the license
 * through LicenciaCaja. If conexionCaja is "BD", it hands the parameters to DataBase. Otherwise it
 * sends the whole request, with its accion, to the service's "general" operation and parses the
 * reply. The reply's "resultado" flag decides whether values from "salidaConsulta" are copied onto
 * this object. The id, and for validation the password, must be set before calling.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.CryptCadena;
import com.pos.util.DecryptCadena;
import com.pos.util.LicenciaCaja;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Usuario {
	
	private String id;
	private String idTipoDocumento;
	private long documento;
	private String password;
	private String fechaIngreso;	
	private String estado;
	private String imagen;
	
	/**
	 * Replaced with a fresh LicenciaCaja on every query method, so license changes are picked up
	 * on each call.
	 */
	LicenciaCaja licenciaCaja;
	CryptCadena cryptCadena;
    /**
     * Built inside validarUsuario with a key derived from the upper-cased user id.
     */
    DecryptCadena decryptCadena;
		
	/**
	 * Leaves imagen null while the other text fields start as empty strings and documento as 0.
	 */
	public Usuario() {
		this.id = "";
		this.idTipoDocumento = "";
		this.documento = 0;
		this.password = "";
		this.fechaIngreso = "";
		this.estado = "";		
	}
	
	/**
	 * Requires id to be set. On a match it fills idTipoDocumento, documento, fechaIngreso and
	 * estado. When nothing matches, or the connection fails, those fields keep their previous
	 * values and only a message is printed.
	 */
	public void consultarUsuario(){					 			
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joCondicion2 = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joUsuario = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

						
		jaCampos.add("id_tipo_documento");
		jaCampos.add("documento");
		jaCampos.add("id_cargo");
		jaCampos.add("id_almacen");
		jaCampos.add("fecha_ingreso");
		jaCampos.add("estado");
		
		joCondicion.put("campo", "id");
		joCondicion.put("valor", this.getId());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		// The flag is passed as the string "true" for the backend to interpret on the id
		// comparison.
		joCondicion.put("convertirMayuscula", "true");
		
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "usuario");
		joParametros.put("campos", jaCampos);
		 // DataBase receives only this parameter object, while the web service receives the outer
		 // envelope that also carries accion.
		 joParametros.put("condiciones", jaCondiciones);
		 
		 joUsuario.put("accion", "consultar");
		 joUsuario.put("jsonParametros", joParametros);
	     
		 
		 System.out.println("jsonUsuario: "+joUsuario.toString());
		 
		 JSONObject joLC = new JSONObject();
		 licenciaCaja = new LicenciaCaja();
		 joLC = licenciaCaja.obtenerLicenciaCaja();
		 
		 // "BD": conexion directa a base de datos; en otro caso se usa el WebService
		 if(joLC.get("conexionCaja").equals("BD")){
		 		    try {	
						  // The connection data comes from the license object. If puertoBD is not
						  // an Integer, the cast throws, the catch below prints it, and
						  // joResultado stays an empty object.
						  DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), ((Integer)joLC.get("puertoBD")).intValue());				    										
						  joResultado = dataBase.consultar(joParametros, true);
						  System.out.println("lpq - joRespuesta consultarUsuario: "+joResultado.toString());
				    } catch (Exception e) {
					      e.printStackTrace();			      		    
				    }		    	
		 } 
		 else{		    						
				PosWSServiceLocator slWSPos = null;
				PosWS posWS = null;
							
				try {
					    slWSPos = new PosWSServiceLocator();
					    posWS = slWSPos.getPosWSPort();
					    
					    System.out.println("resultado usuario: "+posWS.WSPos("general", joUsuario.toString()));
					    
					    // The reply text is parsed into a JSONObject. Any parse or connection
					    // error leaves joResultado as the empty object created above.
					    joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joUsuario.toString()));
					    
					     
				}catch (Exception e) {
						e.printStackTrace();
		        
				}		
		 }
		  
		 // String.valueOf lets this test accept resultado as either Boolean true or the string
		 // "true". With an empty result, get returns null, valueOf yields "null", and the else
		 // branch runs.
		 if("true".equals(String.valueOf(joResultado.get("resultado")))){
			   joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");			         			                       
			
			   this.setIdTipoDocumento((String) joSalidaConsulta.get("id_tipo_documento"));
			   // documento arrives as text, for example "1020304050" becomes 1020304050L.
			   // Non-numeric text throws NumberFormatException out of the method.
			   this.setDocumento(Long.parseLong( (String) joSalidaConsulta.get("documento")));
			   this.setFechaIngreso((String) joSalidaConsulta.get("fecha_ingreso"));			   
			   this.setEstado((String) joSalidaConsulta.get("estado"));
			   
		 }
		 else{
			    System.out.println("sin registros");		   
		 }					      							    		  		
	}
	
	public Usuario(String id, String password){
		this.id = id;
		this.password = password;
	}
	
	/**
	 * Returns true only when an active user with this id exists and both passwords decrypt to the
	 * same text. Unknown or inactive users, backend errors and decryption errors all end in false.
	 */
	public boolean validarUsuario(){				
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joCondicion2 = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joUsuario = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

						
		jaCampos.add("id");
		jaCampos.add("password");
		
		joCondicion.put("campo", "id");
		joCondicion.put("valor", this.getId());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		joCondicion.put("convertirMayuscula", "true");
		
		// Restricting to estado "activo" makes inactive users fail exactly as unknown ids do.
		joCondicion2.put("campo", "estado");
		joCondicion2.put("valor", "activo");
		joCondicion2.put("tipo", "string");
		joCondicion2.put("operador", "=");		
		
		jaCondiciones.add(joCondicion);
		jaCondiciones.add(joCondicion2);

		joParametros.put("tabla", "usuario");
		joParametros.put("campos", jaCampos);
		 joParametros.put("condiciones", jaCondiciones);
		 
		 joUsuario.put("accion", "consultar");
		 joUsuario.put("jsonParametros", joParametros);
	     
		 System.out.println("jsonUsuario: "+joUsuario.toString());
		 
		 JSONObject joLC = new JSONObject();
		 licenciaCaja = new LicenciaCaja();
		 joLC = licenciaCaja.obtenerLicenciaCaja();
		 
		 if(joLC.get("conexionCaja").equals("BD")){
		 		    try {	
						  DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), ((Integer)joLC.get("puertoBD")).intValue());				    										
						  joResultado = dataBase.consultar(joParametros, true);
						  System.out.println("lpq - joRespuesta validarUsuario: "+joResultado.get("resultado"));
				    } catch (Exception e) {
					      e.printStackTrace();
					    				      
				    }	
		 } 
		 else{		    						
				PosWSServiceLocator slWSPos = null;
				PosWS posWS = null;
							
				try {
					    slWSPos = new PosWSServiceLocator();
					    posWS = slWSPos.getPosWSPort();
					    joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joUsuario.toString()));
					    
					    
				}catch (Exception e) {
						e.printStackTrace();		        
				}		
		 }
		  
		 if("true".equals(String.valueOf(joResultado.get("resultado")))){
			   joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");			         			                       
			   
			   // The stored id replaces the typed one, whose case may differ because the id
			   // condition asks for upper-case conversion.
			   this.setId((String) joSalidaConsulta.get("id"));
			   
			   try{
				    System.out.println("lpq - Usuario: "+this.getId());			   
				    // Upper-casing the id means that "abc" and "ABC" derive the same decryption
				    // key.
				    decryptCadena = new DecryptCadena(this.getId().toUpperCase());																
				    // The password held by this object is expected in encrypted form, since it is
				    // decrypted here just like the stored value.
				    String strPasswordDiligenciado = decryptCadena.decrypt(this.password);
				    String strPasswordClaro = decryptCadena.decrypt((String) joSalidaConsulta.get("password"));
				    
				    // Comparing the decrypted texts rather than the encrypted strings decides the
				    // match.
				    if (strPasswordDiligenciado.equals(strPasswordClaro) == true){
				    	   System.out.println("El usuario corresponde");
				    	   return true;
				     }
				     else{
				    	   System.out.println("Password Invalido");
				    	   return false;
				     }			   				    
			   }
			   catch(Exception e){
				   System.out.println("Error en validacion de password");
				   e.printStackTrace();
			   }
			   
			   // Reached only when creating the decryptor or decrypting threw.
			   return false;				   
		 }
		 else{
			    return false;
		 }			  		   		    		  		
	}	
	
	/**
	 * Writes getPassword() unchanged into the password column of the row whose id matches. Unlike
	 * the queries, this id condition carries no convertirMayuscula flag. Returns the backend's
	 * result. A database failure returns an empty object, and a web-service failure returns
	 * resultado "false" with mensaje "Error modificando".
	 */
	public JSONObject actualizarPasswordUsuario(){		
				 JSONObject joUsuario = new JSONObject();		
				 JSONObject joConsulta = new JSONObject();
				 JSONObject joCampo = new JSONObject();
				 JSONObject joUsu = new JSONObject();
				 JSONObject joParametros = new JSONObject();
				 JSONObject joCondicion = new JSONObject();
				 JSONObject joResultado = new JSONObject();				 
				 				
				 JSONArray jaConsulta = new JSONArray();
				 JSONArray jaCamposAccion = new JSONArray();	
				 JSONArray jaCampos = new JSONArray();
				 JSONArray jaCondiciones = new JSONArray();	
				 
				 			 			 				
				 joCampo.put("campo", "password");
				 joCampo.put("valor", this.getPassword());
				 joCampo.put("tipo", "string");
				 
				 jaCamposAccion.add(joCampo);
				 
				 joCondicion.put("campo", "id");
				 joCondicion.put("valor", this.getId());
				 joCondicion.put("tipo", "string");
				 joCondicion.put("operador", "=");				 				 
				 
				 jaCondiciones.add(joCondicion);
				 
				 joUsu.put("tabla", "usuario");
				 joUsu.put("camposAccion", jaCamposAccion);
				 joUsu.put("condiciones", jaCondiciones);
				
				 // jsonConsulta carries a single empty object, while jsonPrincipal carries the
				 // actual update.
				 jaConsulta.add(joConsulta);
			 
				 joParametros.put("jsonConsulta", jaConsulta);
				 joParametros.put("jsonPrincipal", joUsu);
				 				 
				 joUsuario.put("accion", "actualizar");
				 joUsuario.put("jsonParametros", joParametros);			 			
			    
				 JSONObject joLC = new JSONObject();
				 licenciaCaja = new LicenciaCaja();
				 joLC = licenciaCaja.obtenerLicenciaCaja();
				 
				 if(joLC.get("conexionCaja").equals("BD")){
				 		    try {	
								  DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), ((Integer)joLC.get("puertoBD")).intValue());				    										
								  // actualizarGeneral receives the jsonConsulta/jsonPrincipal pair
								  // without the accion envelope.
								  joResultado = dataBase.actualizarGeneral(joParametros, true);								  
						    } catch (Exception e) {
							      e.printStackTrace();							      		    
						    }		    	
				 } 
				 else{		    						
						PosWSServiceLocator slWSPos = null;
						PosWS posWS = null;
									
						try {
							    slWSPos = new PosWSServiceLocator();
							    posWS = slWSPos.getPosWSPort();
							    joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joUsuario.toString()));
							    					    
						}catch (Exception e) {
								    System.out.println("Error en la conexion a WebService");
									e.printStackTrace();
									
									// resultado is stored as the string "false", which callers
									// using String.valueOf read the same way as a Boolean.
									joResultado.put("resultado", "false");
									joResultado.put("mensaje", "Error modificando");
										
									return joResultado;		        	
					   }		
				 }
				 
			 	 return joResultado;					       				 
	}
	
	public String getId() {
		return id;
	}
	
	public String getIdTipoDocumento() {
		return idTipoDocumento;
	}
	
	public long getDocumento() {
		return documento;
	}
	
	public String getPassword() {
		return password;
	}		
	
	public String getFechaIngreso() {
		return fechaIngreso;
	}

	public String getEstado() {
		return estado;
	}
	
	public String getImagen() {
		return imagen;
	}
	
	public void setId(String id) {
		this.id = id;
	}	
	
	public void setIdTipoDocumento(String idTipoDocumento) {
		this.idTipoDocumento = idTipoDocumento;
	}	
	
	public void setDocumento(long documento) {
		this.documento = documento;
	}
	
	public void setPassword(String password) {
		this.password = password;
	}			
	
	public void setFechaIngreso(String fechaIngreso) {
		this.fechaIngreso = fechaIngreso;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}
	
	public void setImagen(String imagen) {
		this.imagen = imagen;
	}
}
