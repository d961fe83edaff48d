/*
 * Reads and checks a user's assignment to a cash register in the cajero table. consultarCajero
 * fills the object from one row keyed by id, and buscarCajero does the same keyed by idUsuario;
 * validarCaja only reports whether that user has an active row. Each builds a JSON request, reads
 * LicenciaCaja to choose between DataBase.consultar and the PosWS service, and counts the reply as
 * a success only when resultado reads "true". Callers set the key through a constructor or setter
 * before querying and read the results through the getters.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import javax.swing.JOptionPane;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Cajero {
	private int id;
	private int idCaja;
	private String idUsuario;
	private String estado;
	/**
	 * Replaced with a new LicenciaCaja on every query.
	 */
	LicenciaCaja licenciaCaja;
	
	public Cajero() {
		this.id = 0;
		this.idCaja = 0;
		this.idUsuario = "";
		this.estado = "";
	}
	
	/**
	 * Only id is set; idCaja stays 0, while idUsuario and estado stay null until a lookup or
	 * setter fills them.
	 */
	public Cajero(int id) {
		this.id = id;
	}
	
	/**
	 * Used for lookups by user; id stays 0 and estado stays null.
	 */
	public Cajero (int idCaja, String idUsuario) {
		this.idCaja = idCaja;
		this.idUsuario = idUsuario;
	}
	
	/**
	 * Consulta cajero por su idCajero
	 */
	public void consultarCajero(){
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joCajero = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray	jaCampos = new JSONArray();
		JSONArray	jaCondiciones = new JSONArray();
				
		/**
		 * Agregar los campos
		 */
		jaCampos.add("id_caja");
		jaCampos.add("id_usuario");
		jaCampos.add("estado");

		/**
		 * Agregar la condicion
		 */
		joCondicion.put("campo", "id");
		// The id is sent as text, so id 12 becomes "12".
		joCondicion.put("valor", Integer.toString(getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		/**
		 * Agregar los parametros
		 */
		joParametros.put("tabla", "cajero");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		/**
		 * formar json principal
		 */
		joCajero.put("accion", "consultar");
		joCajero.put("jsonParametros", joParametros);
		System.out.println("dbg - jsonCajero: " + joCajero.toString());
		
		/**
		 * Se consulta si es por BD o por WS
		 */
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();

		if (joLC.get("conexionCaja").equals("BD") ) {
			try {
				DataBase dataBase = new DataBase(
						(String) joLC.get("tipoBD"), 
						(String) joLC.get("nombreBD"),
						(String) joLC.get("usuarioBD"),
						(String) joLC.get("passwordBD"),
						(String) joLC.get("hostBD"),
						(int) joLC.get("puertoBD"));
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("dbg - joRespuesta consultarCajero: " + joResultado.toString());
			} catch (Exception ex) {
				// This branch does not return: joResultado stays the empty object, resultado below
				// reads "null", and the fields are left unchanged.
				ex.printStackTrace();
			}
		} else {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joCajero.toString()));
				System.out.println("joResultado: " + joResultado.toString());
			} catch (Exception ex) {
				System.out.println("Error en la conexion a WebService");
				ex.printStackTrace();
				return;
			}
		}
		
		// String.valueOf yields "null" when the key is absent, so a missing resultado counts as a
		// failure instead of throwing.
		String resultado = String.valueOf(joResultado.get("resultado"));
		
		if (resultado.equals("true")){
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");

			// idCaja is parsed first, so a non-numeric value throws before any field changes.
			setIdCaja(Integer.parseInt((String) joSalidaConsulta.get("id_caja")));
			setIdUsuario((String) joSalidaConsulta.get("id_usuario"));
			setEstado((String) joSalidaConsulta.get("estado"));
		}
	}

	/**
	 * Consulta cajero por su idUsuario
	 */
	public void buscarCajero(){
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joCajero = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray	jaCampos = new JSONArray();
		JSONArray	jaCondiciones = new JSONArray();
				
		/**
		 * Agregar los campos
		 */
		jaCampos.add("id");
		jaCampos.add("estado");

		/**
		 * Agregar la condicion
		 */
		joCondicion.put("campo", "id_usuario");
		joCondicion.put("valor", getIdUsuario());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		// validarCaja sets the same flag, so both lookups by user send the id_usuario condition
		// the same way.
		joCondicion.put("convertirMayuscula","true");
		jaCondiciones.add(joCondicion);
		
		/**
		 * formar los parametros
		 */
		joParametros.put("tabla", "cajero");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		/**
		 * formar json principal
		 */
		joCajero.put("accion", "consultar");
		joCajero.put("jsonParametros", joParametros);
		
		System.out.println("joCajero: " + joCajero.toString());
		/**
		 * Se consulta si es por BD o por WS
		 */
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();

		if (joLC.get("conexionCaja").equals("BD") ) {
			try {
				DataBase dataBase = new DataBase(
						(String) joLC.get("tipoBD"), 
						(String) joLC.get("nombreBD"),
						(String) joLC.get("usuarioBD"),
						(String) joLC.get("passwordBD"),
						(String) joLC.get("hostBD"),
						(int) joLC.get("puertoBD"));
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("dbg - joRespuesta buscarCajero: " + joResultado.toString());
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joCajero.toString()));
				System.out.println("joResultado: " + joResultado.toString());
			} catch (Exception ex) {
				System.out.println("Error en la conexion a WebService");
				ex.printStackTrace();
				return;
			}
		}
		
		if (String.valueOf(joResultado.get("resultado")).equals("true")){
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");

			// Only id and estado are filled here; idCaja keeps whatever value it had.
			setId(Integer.parseInt(((String) joSalidaConsulta.get("id"))));
			setEstado((String) joSalidaConsulta.get("estado"));
		}
	}
	
	/**
	 * Verifica que el usuario tenga un cajero activo
	 * @return true si existe un cajero activo para el usuario
	 */
	public boolean validarCaja(){
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joCajero = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray	jaCampos = new JSONArray();
		JSONArray	jaCondiciones = new JSONArray();
				
		/**
		 * Agregar los campos
		 */
		jaCampos.add("id");

		/**
		 * Agregar la condicion id_usuario
		 */
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_usuario");
		// Reads the field directly; after the Cajero(int) constructor it is null.
		joCondicion.put("valor", idUsuario);
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		joCondicion.put("convertirMayuscula","true");
		jaCondiciones.add(joCondicion);
		
		/**
		 * Agregar la condicion activo
		 */
		joCondicion = new JSONObject();
		// The second condition limits the match to rows with estado "activo".
		joCondicion.put("campo", "estado");
		joCondicion.put("valor", "activo");
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		/**
		 * formar los parametros
		 */
		joParametros.put("tabla", "cajero");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		/**
		 * formar json principal
		 */
		joCajero.put("accion", "consultar");
		joCajero.put("jsonParametros", joParametros);
		
		System.out.println("joCajero: " + joCajero.toString());
		
		/**
		 * Se consulta si es por BD o por WS
		 */
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();

		if (joLC.get("conexionCaja").equals("BD") ) {
			try {
				// This route uses the no-argument DataBase rather than the license's connection
				// values used by the two lookups above.
				DataBase dataBase = new DataBase();
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("dbg - joRespuesta validarCaja: " + joResultado.toString());
			} catch (Exception ex) {
				// A database error falls through to the check below and ends as false.
				ex.printStackTrace();
			}
		} else {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				// WSPos is called twice, once to print the reply and again to parse it.
				System.out.println("resultado: " + posWS.WSPos("general",joCajero.toString()));
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joCajero.toString()));
			} catch (Exception ex) {
				ex.printStackTrace();
				System.out.println("Error en conexion a webservice");
				// The user sees a dialog, but the method returns false, as it does when no active
				// row exists, so the return value alone cannot tell the two cases apart.
				JOptionPane.showMessageDialog(null, "Error en la conexi\u00f3n al servidor");
				return false;
			}
		}
		
		String resultado = String.valueOf(joResultado.get("resultado"));
		// The method reads only resultado and changes no field of the object.
		if (resultado.equals("true")){
			return true;
		} 
		System.out.println("resultado nok");
		return false;
	}
	
	public int getId() {
		return id;
	}
	
	public int getIdCaja() {
		return idCaja;
	}
	
	public String getIdUsuario() {
		return idUsuario;
	}
	
	public String getEstado() {
		return estado;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setIdCaja(int idCaja){
		this.idCaja = idCaja;
	}
	
	public void setIdUsuario (String idUsuario) {
		this.idUsuario = idUsuario;
	}
	
	public void setEstado(String estado) {
		this.estado = estado;
	}
}
