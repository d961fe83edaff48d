/*
 * Loads one company record, selected by id, into this object's fields. The data source comes from
 * the cash-register license: a direct database query when its connection mode is "BD", otherwise a
 * JSON request to the POS web service. The caller sets the id, calls consultarEmpresa, and then
 * reads the getters. If no record is found or the query fails, the fields keep their earlier
 * values, such as the constructor's empty strings and zeros.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Empresa {

	/**
	 * The only field consultarEmpresa reads; it becomes the value of the "id" equality condition.
	 */
	private int id;
	private int idRegimen;
	private String nombre;
	private String nit;
	private String representanteLegal;
	private String direccion;
	private int idCiudad;
	private String telefono;
	
	/**
	 * Replaced on every consultarEmpresa call. Its license JSON supplies the connection mode and
	 * the database credentials.
	 */
	LicenciaCaja licenciaCaja;
	
	/**
	 * Starts every text field at "" and every number at 0, so getters never return null before a
	 * lookup.
	 */
	public Empresa() {
		this.setId(0);
		this.setIdRegimen(0);
		this.setNombre("");
		this.setNit("");
		this.setRepresentanteLegal("");
		this.setDireccion("");
		this.setIdCiudad(0);
		this.setTelefono("");
	}

	
	/**
	 * Builds a query for table "empresa" that selects seven columns where id equals this.id, runs
	 * it against the database or the web service, and copies the first result into the fields.
	 */
	public void consultarEmpresa() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joEmpresa = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		// Arma el jsonArray de campos y condiciones
		jaCampos.add("id_regimen");
		jaCampos.add("nombre");
		jaCampos.add("nit");
		jaCampos.add("representante_legal");
		jaCampos.add("direccion");
		jaCampos.add("id_ciudad");
		jaCampos.add("telefono");
		
		joCondicion.put("campo", "id");
		// The id is sent as text with type "int", so id 5 becomes valor "5".
		joCondicion.put("valor", Integer.toString(this.getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "empresa");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		// Only the web-service path sends this wrapper with action "consultar"; the database path
		// passes joParametros directly.
		joEmpresa.put("accion", "consultar");
		joEmpresa.put("jsonParametros", joParametros);
		
		JSONObject joLC = new JSONObject();
		this.licenciaCaja = new LicenciaCaja();
		joLC = this.licenciaCaja.obtenerLicenciaCaja();
		// Si en el PDV es BD
		if(joLC.get("conexionCaja").equals("BD")) {
			
			try {
				// Se crea el objeto DataBase para consultar en la base de datos
				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"),
												 (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), (int)joLC.get("puertoBD"));
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("lpq - joRespuesta consultarEmpresa: "+joResultado.toString());
				
			}catch(Exception e) {
				e.printStackTrace();
			}
			
		}else {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			
			try {
				// Se crea el objeto de conexion al webservice
				slWSPos = new PosWSServiceLocator();
				posWS=slWSPos.getPosWSPort();
				// The service takes the channel name "general" and the request as JSON text, and
				// its reply text is parsed back into a JSONObject.
				joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joEmpresa.toString()));
				
				System.out.println("lpq - joResultado empresa: "+joResultado.toString());
				
			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();
				// Returns without touching the fields. A database failure instead falls through
				// with an empty result, where "resultado" is absent, so String.valueOf gives
				// "null" and no field changes.
				return;
			}
		}
		
		// String.valueOf accepts either a Boolean true or the string "true" as a match.
		String resultado = String.valueOf(joResultado.get("resultado"));
		if(resultado.equals("true")) {
			// Encontro el registro
			joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");
			
			// Numeric columns arrive as strings and are parsed, so a non-numeric value throws
			// NumberFormatException.
			this.setIdRegimen(Integer.parseInt((String)joSalidaConsulta.get("id_regimen")));
			this.setNombre((String)joSalidaConsulta.get("nombre"));
			this.setNit((String)joSalidaConsulta.get("nit"));
			this.setRepresentanteLegal((String)joSalidaConsulta.get("representante_legal"));
			this.setDireccion((String)joSalidaConsulta.get("direccion"));
			this.setIdCiudad(Integer.parseInt((String)joSalidaConsulta.get("id_ciudad")));
			this.setTelefono((String)joSalidaConsulta.get("telefono"));
		}
		
	}
	
	public int getId() {
		return this.id;
	}
	
	public String getNombre() {
		return this.nombre;
	}
	
	public String getNit() {
		return this.nit;
	}
	
	public String getRepresentanteLegal() {
		return this.representanteLegal;
	}
	
	public String getDireccion() {
		return this.direccion;
	}
	
	public int getIdCiudad() {
		return this.idCiudad;
	}
	
	public String getTelefono() {
		return this.telefono;
	}
	
	public void setId(int id) {
		this.id=id;
	}
	
	public void setNombre(String nombre) {
		this.nombre=nombre;
	}
	
	public void setNit(String nit) {
		this.nit=nit;
	}
	
	public void setRepresentanteLegal(String representanteLegal) {
		this.representanteLegal=representanteLegal;
	}
	
	public void setDireccion(String direccion) {
		this.direccion=direccion;
	}
	
	public void setIdCiudad(int idCiudad) {
		this.idCiudad=idCiudad;
	}
	
	public void setTelefono(String telefono) {
		this.telefono=telefono;
	}

	public int getIdRegimen() {
		return idRegimen;
	}

	public void setIdRegimen(int idRegimen) {
		this.idRegimen = idRegimen;
	}
	
	
}
