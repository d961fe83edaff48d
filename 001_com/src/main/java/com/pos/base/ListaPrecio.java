/*
 * Reads and saves one price-list row in table lista_precio. Each of the three operations builds a
 * JSON request from the fields to return and the conditions to match, and reads the connection
 * settings from a new LicenciaCaja. It then sends the request either straight to DataBase or
 * through the PosWS web service. The reply is copied back into this object's fields or wrapped in
 * a result object. consultarListaPrecio needs id set beforehand, buscarListaPrecio needs nombre,
 * and grabarListaPrecio writes the current nombre, descripcion, moneda and estado.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ListaPrecio {
	/**
	 * Stays 0 until a caller sets it or buscarListaPrecio fills it from a match.
	 */
	private int id = 0;
	private String nombre = "";
	private String descripcion = "";
	private String moneda = "";
	private String estado = "";
	/**
	 * A new instance is created on every operation call, and it is used only to read the
	 * connection settings.
	 */
	LicenciaCaja licenciaCaja;
	
	/**
	 * Finds the row whose id equals getId() and fills nombre, descripcion, moneda and estado from
	 * the salidaConsulta object. If no row matches, the fields are left unchanged.
	 */
	public void consultarListaPrecio() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joLstPrc = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		jaCampos.add("nombre");
		jaCampos.add("descripcion");
		jaCampos.add("moneda");
		jaCampos.add("estado");

		joCondicion.put("campo", "id");
		// The id is sent as text but tagged int, so id 7 is sent as valor "7".
		joCondicion.put("valor", Integer.toString(this.getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "lista_precio");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joLstPrc.put("accion","consultar");
		joLstPrc.put("jsonParametros", joParametros);
		
		System.out.println("lpq - joListaPrecio: " + joLstPrc.toString());
		
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		
		// When conexionCaja is "BD", the database is opened with the license's tipoBD, nombreBD,
		// usuarioBD, passwordBD, hostBD and puertoBD. puertoBD must be an Integer for the cast to
		// succeed. Any other conexionCaja value goes through the web service.
		if (joLC.get("conexionCaja").equals("BD"))
		{
			DataBase dataBase;
			try {
				dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"),(String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), (Integer)joLC.get("puertoBD"));
				
				// The database path receives only joParametros. The outer wrapper holding accion
				// is sent only to the web service.
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("lpq - joRespuesta consultarListaPrecio: " + joResultado.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				// The service takes the module name "general" and the whole request as a JSON
				// string. Its string reply is parsed back into a JSONObject.
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joLstPrc.toString()));
				
				System.out.println("lpq - jsonResultado: " + joResultado.toString());				
			} catch (Exception e) {
				System.out.println("Error en conexion a WebService consultarListaPrecio");
				e.printStackTrace();
				// Returning here on a web service failure leaves every field as it was.
				return;
			}
		}	
		
		// resultado is compared as text, so a Boolean true and the string "true" both count as
		// success.
		if (joResultado.get("resultado").toString().equals("true")) {
			
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			
			this.setNombre((String) joSalidaConsulta.get("nombre"));
			this.setDescripcion((String) joSalidaConsulta.get("descripcion"));
			this.setMoneda((String) joSalidaConsulta.get("moneda"));
			this.setEstado((String) joSalidaConsulta.get("estado"));

		} else {
			System.out.println("sin registros");
		}
	}
		
	
	/**
	 * Does the reverse lookup: it matches the row by nombre as a string condition. On success it
	 * sets id, descripcion, moneda and estado, while nombre keeps the value used for the search.
	 */
	public void buscarListaPrecio() {
		
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joLstPrc = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		jaCampos.add("id");
		jaCampos.add("descripcion");
		jaCampos.add("moneda");
		jaCampos.add("estado");

		joCondicion.put("campo", "nombre");
		joCondicion.put("valor", this.getNombre());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "lista_precio");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joLstPrc.put("accion","consultar");
		joLstPrc.put("jsonParametros", joParametros);
		
		System.out.println("lpq - joLstPrc: " + joLstPrc.toString());
		
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		
		if (joLC.get("conexionCaja").equals("BD"))
		{
			DataBase dataBase;
			try {
				dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"),(String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), (Integer)joLC.get("puertoBD"));
				
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("lpq - joRespuesta consultarListaPrecio: " + joResultado.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joLstPrc.toString()));
				
				System.out.println("joResultado: " + joResultado.toString());				
			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService consultarListaPrecio");
				e.printStackTrace();
				return;
			}
			
		}
		
		// String.valueOf turns a missing resultado into the text "null". That case then counts as
		// no match instead of throwing.
		String resultado = String.valueOf(joResultado.get("resultado"));

		if (resultado.equals("true")) {
			
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			
			// id comes back as text and is parsed, so "12" sets id to 12. A non-numeric value
			// throws NumberFormatException.
			this.setId(Integer.parseInt((String) joSalidaConsulta.get("id")));
			this.setDescripcion((String) joSalidaConsulta.get("descripcion"));
			this.setMoneda((String) joSalidaConsulta.get("moneda"));
			this.setEstado((String) joSalidaConsulta.get("estado"));

		}
	}
	
	/**
	 * Writes the current fields to lista_precio. It returns resultado true with the new id, or
	 * resultado false with mensaje and codigoDB. The new key goes only into the returned object;
	 * this object's id is not updated.
	 */
	public JSONObject grabarListaPrecio() {
		
		JSONObject joLstPrc = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joLP = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		// Each camposAccion entry names a column, its value and its type. All four columns here
		// are sent as strings.
		joCampo.put("campo", "nombre");
		joCampo.put("valor", this.getNombre());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "descripcion");
		joCampo.put("valor", this.getDescripcion());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "moneda");
		joCampo.put("valor", this.getMoneda());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);		
		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("valor", this.getEstado());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);

		joLP.put("tabla", "lista_precio");
		joLP.put("camposAccion", jaCamposAccion);
		// Asks for the generated key, which is read back below as claveGenerada.
		joLP.put("retornaId", true);


		// A lookup of the same table by nombre travels in jsonConsulta next to the write in
		// jsonPrincipal. How the receiver uses that lookup is up to grabarGeneral or the service.
		joCondicion.put("campo", "nombre");
		joCondicion.put("valor", this.getNombre());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");

		jaCondiciones.add(joCondicion);
		
		joConsulta.put("tabla", "lista_precio");
		joConsulta.put("condiciones", jaCondiciones);		
		jaConsulta.add(joConsulta);


		jaAcciones.add(joLP);

		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);
		
		joLstPrc.put("accion", "grabar");
		joLstPrc.put("jsonParametros", joParametros);
		
		
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		
		// Chooses between the database and the web service by the same conexionCaja rule as the
		// two lookups.
		if (joLC.get("conexionCaja").equals("BD"))
		{
			DataBase dataBase;
			try {
				dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"),(String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), (Integer)joLC.get("puertoBD"));
				
				// Like the lookups, the database path receives only joParametros, here through
				// grabarGeneral.
				joResultado = dataBase.grabarGeneral(joParametros, true);
				System.out.println("lpq - joRespuesta grabarListaPrecio: " + joResultado.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		else
		{
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
		
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joLstPrc.toString()));
				
				System.out.println("lpq - ListaPrecio: " + joResultado.toString());
			} catch (Exception e) {
				System.out.println("lpq - error en conexion: ListaPrecio");
				e.printStackTrace();
				// A failed service call returns a fixed codigoDB of "5", because there is no reply
				// to take a code from.
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error grabando");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}
		}
			
		if (joResultado.get("resultado").toString().equals("true")) {
			joRespuesta.put("resultado", true);
			// claveGenerada is read through toString, so a number 15 and the text "15" both give
			// id 15.
			joRespuesta.put("id", Integer.parseInt(joResultado.get("claveGenerada").toString()));
		} else {
			joRespuesta.put("resultado", false);
			
			joRespuesta.put("mensaje", "Error grabando");
			// On failure, codigoDB is copied exactly as the receiver returned it.
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));			
		}
		
		return joRespuesta;
	}	

	/**
	 * @return the Id
	 */
	public int getId() {
		return id;
	}
	/**
	 * @return the nombre
	 */
	public String getNombre() {
		return nombre;
	}

	/**
	 * @return the descripcion
	 */	
	public String getDescripcion() {
		return descripcion;
	}

	/**
	 * @return the moneda
	 */
	public String getMoneda() {
		return moneda;
	}	
	
	/**
	 * @return the estado
	 */
	public String getEstado() {
		return estado;
	}
	
	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id) {
		// consultarListaPrecio reads this value as its lookup key.
		this.id = id;
	}

	/**
	 * @param nombre
	 *            the nombre to set
	 */
	public void setNombre(String nombre) {
		// buscarListaPrecio uses this value as its key, and grabarListaPrecio writes it and
		// matches on it.
		this.nombre = nombre;
	}

	/**
	 * @param descripcion
	 *            the descripcion to set
	 */
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	
	/**
	 * @param moneda
	 *            the moneda to set
	 */
	public void setMoneda(String moneda) {
		this.moneda = moneda;
	}	

	/**
	 * @param estado
	 *            the estado to set
	 */
	public void setEstado(String estado) {
		// Saved by grabarListaPrecio as a string, like the other three text fields.
		this.estado = estado;
	}
}
