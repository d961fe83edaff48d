/*
 * Reads bank entities from the entidad_bancaria table for a point-of-sale register. Each request
 * goes to a direct DataBase connection when the license's conexionCaja is "BD", and to the PosWS
 * web service otherwise. consultarEntidadBancaria fills nombre, comision, idMedioPago and estado
 * for the id already set on the object. armarJsonArrayEBXIdMedioPago lists the active entities for
 * the idMedioPago already set and returns them as JSON. Both reread LicenciaCaja on each call and
 * store results in the object's own fields, so the setters must be called before the query.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class EntidadBancaria {
	
	private int id;
	private String nombre;
	/**
	 * Parsed from a string in query results, e.g. "2.5" becomes 2.5.
	 */
	private double comision;
	/**
	 * Filter key for armarJsonArrayEBXIdMedioPago; consultarEntidadBancaria overwrites it with the
	 * stored id_medio_pago.
	 */
	private int idMedioPago;
	private String estado;
	
	/**
	 * Replaced by a fresh LicenciaCaja on each query, so the routing choice is reread every call.
	 */
	LicenciaCaja licenciaCaja;
	
	public EntidadBancaria() {
		this.setId(0);
		this.setNombre("");
		this.setComision(0);
		this.setIdMedioPago(0);
		this.setEstado("");
	}
	
	/**
	 * Fetches the row whose id equals getId(), asking for four columns; on a true resultado all
	 * four are copied into the fields. No match, a database error or a web service error leaves
	 * the fields as they were.
	 */
	public void consultarEntidadBancaria() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joEntidadBancaria = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		// Arma el jsonArray de campos y condiciones
		jaCampos.add("nombre");
		jaCampos.add("comision");
		jaCampos.add("id_medio_pago");
		jaCampos.add("estado");
		
		joCondicion.put("campo", "id");
		joCondicion.put("valor", Integer.toString(this.getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "entidad_bancaria");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joEntidadBancaria.put("accion", "consultar");
		joEntidadBancaria.put("jsonParametros", joParametros);
		
		JSONObject joLC = new JSONObject();
		this.licenciaCaja = new LicenciaCaja();
		joLC = this.licenciaCaja.obtenerLicenciaCaja();
		// Si en el PDV es BD
		if(joLC.get("conexionCaja").equals("BD")) {
			
			// puertoBD must be stored as an Integer, since the cast to int unboxes it.
			try {
				// Se crea el objeto DataBase para consultar en la base de datos
				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"),
												 (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), (int)joLC.get("puertoBD"));
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("lpq - joRespuesta consultarEntidadBancaria: "+joResultado.toString());
				
			}catch(Exception e) {
				// The exception is only printed, leaving joResultado empty so the resultado check
				// below fails and nothing is set.
				e.printStackTrace();
			}
			
		}else {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			
			try {
				// Se crea el objeto de conexion al webservice
				slWSPos = new PosWSServiceLocator();
				posWS=slWSPos.getPosWSPort();
				joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joEntidadBancaria.toString()));
				
			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();
				return;
			}
		}
		
		// A missing resultado becomes the string "null" and skips the update.
		String resultado = String.valueOf(joResultado.get("resultado"));
		if(resultado.equals("true")) {
			// Encontro el registro
			joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");
			
			this.setNombre((String)( joSalidaConsulta.get("nombre")));
			// comision and id_medio_pago arrive as strings and are parsed. A non-numeric value
			// throws NumberFormatException out of this method after nombre has already been set.
			this.setComision(Double.parseDouble((String)( joSalidaConsulta.get("comision"))));
			this.setIdMedioPago(Integer.parseInt((String)( joSalidaConsulta.get("id_medio_pago"))));
			this.setEstado((String)( joSalidaConsulta.get("estado")));
			
		}
				
	}

	/**
	 * Lists active entities whose id_medio_pago equals getIdMedioPago() and returns them as {id,
	 * nombre, comision} objects ordered by id. The result is empty when resultado is not true, and
	 * null when the query or the web service call fails.
	 */
	public JSONArray armarJsonArrayEBXIdMedioPago() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joEB = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joPP = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaEB = new JSONArray();
		
		// Arma el jsonArray de campos y condiciones para un medio de pago
		joCampo.put("campo", "id");
		joCampo.put("tipo", "int");
		// The same empty fuente object is shared by all four field descriptors.
		joCampo.put("fuente", joFuente);
		
		jaCampos = new JSONArray();
		jaCampos.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "nombre");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "comision");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		
		jaCampos.add(joCampo);
		joCampo = new JSONObject();
		// id_medio_pago is requested as a column but not copied into the output objects.
		joCampo.put("campo", "id_medio_pago");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		
		jaCampos.add(joCampo);
		joCondicion.put("campo", "id_medio_pago");
		joCondicion.put("valor", Integer.toString(this.getIdMedioPago()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		// A new object is needed here, because putting into joCondicion again would change the
		// first condition already held in the array.
		joCondicion = new JSONObject();
		joCondicion.put("campo", "estado");
		joCondicion.put("valor", "activo");
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "entidad_bancaria");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "id");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", "0");
		joParametros.put("limiteFin", "0");
		
		joEB.put("accion", "listarTabla");
		joEB.put("jsonParametros", joParametros);
		
		JSONObject joLC = new JSONObject();
		this.licenciaCaja = new LicenciaCaja();
		joLC = this.licenciaCaja.obtenerLicenciaCaja();
		// Si en el PDV es bd
		if(joLC.get("conexionCaja").equals("BD")) {
			
			try {
				// Se crea el objeto DataBase para consultar en la base de datos
				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"),
												 (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), (int)joLC.get("puertoBD"));
				joResultado = dataBase.listarTabla(joParametros);
				System.out.println("lpq - joRespuesta armarJsonArrayEBXIdMedioPago: "+joResultado.toString());
				
			}catch(Exception e) {
				e.printStackTrace();
				return null;
			}
			
		}else {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			
			try {
				// Se crea el objeto de conexion al webservice
				slWSPos = new PosWSServiceLocator();
				posWS=slWSPos.getPosWSPort();
				joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joEB.toString()));
				
			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService EntidadBancaria listado");
				e.printStackTrace();
				return null;
			}
		}
		// resultado must be present, since toString is called on it without a null check.
		if(joResultado.get("resultado").toString().equals("true")) {
			// Encontro entidades bancarias para la condicion. Arma el JSONArray
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray)joResultado.get("jsonResultado");
			
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			
			while(joIterator.hasNext()) {
				JSONObject joFila = joIterator.next();
				
				// Each row overwrites id, nombre and comision, while idMedioPago is kept and
				// estado is forced to "activo" to match the filter. comision is put as a Double,
				// so it serializes as a JSON number, e.g. row {"id":"4","comision":"1.5"} gives
				// {"id":4,"comision":1.5}.
				this.setId(Integer.parseInt((String)( joFila.get("id"))));
				this.setNombre((String)( joFila.get("nombre")));
				this.setComision(Double.parseDouble((String)( joFila.get("comision"))));
				this.setEstado("activo");
				
				joEB = new JSONObject();
				joEB.put("id", this.getId());
				joEB.put("nombre", this.getNombre());
				joEB.put("comision", this.getComision());
			
				jaEB.add(joEB);
			}
			
			return jaEB;
		}else {
			return jaEB;
		}
	}
	
	public int getId() {
		return this.id;
	}
	
	public String getNombre() {
		return this.nombre;
	}
	
	public double getComision() {
		return this.comision;
	}
	
	public int getIdMedioPago() {
		return this.idMedioPago;
	}
	
	public String getEstado() {
		return this.estado;
	}
	
	public void setId(int id) {
		this.id=id;
	}
	
	public void setNombre(String nombre) {
		this.nombre=nombre;
	}
	
	public void setComision(double comision) {
		this.comision=comision;
	}
	
	public void setIdMedioPago(int idMedioPago) {
		this.idMedioPago=idMedioPago;
	}
	
	public void setEstado(String estado) {
		this.estado = estado;
	}
}
