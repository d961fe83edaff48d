/*
 * Loads and lists rows of the documento_pos table for a point-of-sale register, either straight
 * from a database or through the PosWS web service. Both methods build a JSON request from tabla,
 * campos and condiciones, read LicenciaCaja on every call, and send the request to DataBase when
 * conexionCaja is "BD". Otherwise the serialized request goes to WSPos on the "general" channel.
 * Results are written back into the object's own id, nombre and estado. Callers therefore set id
 * (for a lookup) or estado (as a list filter) before calling, and read the fields or the returned
 * array afterwards.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class DocumentoPos {

	
	private int id;
	private String nombre;
	private String estado;
	
	/**
	 * A fresh LicenciaCaja replaces this on every query, so the connection settings are reread
	 * each time rather than kept.
	 */
	LicenciaCaja licenciaCaja;
	
	/**
	 * Starts with id 0 and empty strings, so listarDocumentoCaja adds no estado filter until one
	 * is set.
	 */
	public DocumentoPos() {
		this.setId(0);
		this.setNombre("");
		this.setEstado("");
	}
	
	/**
	 * Looks up the row whose id equals getId() and copies its nombre and estado into this object.
	 * On no match or any failure the fields keep their previous values.
	 */
	public void consultarDocumentoCaja() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joDocumentoCaja = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		// Arma el jsonArray de campos y condiciones
		jaCampos.add("nombre");
		jaCampos.add("estado");
		
		joCondicion.put("campo", "id");
		// The id is sent as text with tipo int, e.g. id 7 becomes valor "7".
		joCondicion.put("valor", Integer.toString(this.getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "documento_pos");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		// Only the web service receives this wrapper with accion; DataBase.consultar takes
		// joParametros directly.
		joDocumentoCaja.put("accion", "consultar");
		joDocumentoCaja.put("jsonParametros", joParametros);
		
		JSONObject joLC = new JSONObject();
		this.licenciaCaja = new LicenciaCaja();
		joLC = this.licenciaCaja.obtenerLicenciaCaja();
		// Si en el PDV es BD
		if(joLC.get("conexionCaja").equals("BD")) {
			
			// puertoBD must already be an Integer in the license object, since the cast to int
			// unboxes it.
			try {
				// Se crea el objeto DataBase para consultar en la base de datos
				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"),
												 (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), (int)joLC.get("puertoBD"));
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("lpq - joRespuesta consultarDocumentoCaja: "+joResultado.toString());
				
			}catch(Exception e) {
				// Database errors are only printed; joResultado then stays the empty object
				// created above.
				e.printStackTrace();
			}
			
		}else {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			
			try {
				// Se crea el objeto de conexion al webservice
				slWSPos = new PosWSServiceLocator();
				posWS=slWSPos.getPosWSPort();
				joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joDocumentoCaja.toString()));
				
			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();
				// A web service failure returns early and leaves the fields unchanged.
				return;
			}
		}
		
		// String.valueOf turns a missing resultado into "null", so an empty result skips the
		// update instead of throwing.
		String resultado = String.valueOf(joResultado.get("resultado"));
		if(resultado.equals("true")) {
			// Encontro el registro
			joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");
			
			// salidaConsulta must hold nombre and estado as strings, or these casts fail.
			this.setNombre((String)( joSalidaConsulta.get("nombre")));
			this.setEstado((String)( joSalidaConsulta.get("estado")));
			
		}
				
	}
	
	/**
	 * Lists documento_pos rows that match the caller's conditions. When estado is set, an estado
	 * equality condition is also appended to the same array the caller passed in. Returns {id,
	 * nombre} objects, an empty array when resultado is not true, and null when the query or
	 * connection fails.
	 */
	public JSONArray listarDocumentoCaja(JSONArray jaCondiciones) {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joDC = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joPP = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaDC = new JSONArray();
		
		// Arma el jsonArray de campos y condiciones para los documentos
		joCampo.put("campo", "id");
		joCampo.put("tipo", "int");
		// All three field descriptors share this one empty fuente object.
		joCampo.put("fuente", joFuente);
		
		jaCampos = new JSONArray();
		jaCampos.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "nombre");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		
		jaCampos.add(joCampo);
		if (this.getEstado().length()>0) {
			joCondicion = new JSONObject();
			joCondicion.put("campo", "estado");
			joCondicion.put("valor", this.getEstado());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		
		joParametros.put("tabla", "documento_pos");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "");
		// This later put replaces the empty orderBy, so rows come back ordered by id.
		joParametros.put("orderBy", "id");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", "0");
		joParametros.put("limiteFin", "0");
		
		joDC.put("accion", "listarTabla");
		joDC.put("jsonParametros", joParametros);
		
		System.out.println("lpq - joDC: "+joDC.toString());
		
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
				System.out.println("lpq - joRespuesta listarDocumentoCaja: "+joResultado.toString());
				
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
				joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joDC.toString()));
				
			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService MedioPago listado");
				e.printStackTrace();
				return null;
			}
		}
		// resultado must be present in the response, since toString is called on it directly.
		if(joResultado.get("resultado").toString().equals("true")) {
			// Encontro registros para la condicion. Arma el JSONArray
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray)joResultado.get("jsonResultado");
			
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			
			while(joIterator.hasNext()) {
				JSONObject joFila = joIterator.next();
				
				// Each row overwrites this object's id, nombre and estado, so after the loop they
				// describe the last row. estado becomes "activo" whatever the row held, which then
				// filters the next call to this method. The id must arrive as a numeric string,
				// e.g. "3" gives 3.
				this.setId(Integer.parseInt((String)( joFila.get("id"))));
				this.setNombre((String)( joFila.get("nombre")));
				this.setEstado("activo");
				
				joDC = new JSONObject();
				joDC.put("id", this.getId());
				joDC.put("nombre", this.getNombre());
			
				jaDC.add(joDC);
			}
			
			return jaDC;
			
		}else {
			return jaDC;
		}
	}
	
	public void setId(int id) {
		this.id=id;
	}
	
	public void setNombre(String nombre) {
		this.nombre=nombre;
	}
	
	public void setEstado(String estado) {
		this.estado = estado;
	}
	
	public int getId() {
		return this.id;
	}
	
	public String getNombre() {
		return this.nombre;
	}
	
	public String getEstado() {
		return this.estado;
	}
}
