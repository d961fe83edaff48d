/*
 * Keeps one row of the log_usuario table in memory and turns each operation into the JSON
 * parameter map that DataBase expects: an insert, a token lookup or an update. Every update is
 * keyed on the id field, so that id must first be filled, either by registrarLogUsuario from the
 * generated key or by buscarTokenLogUsuario from the matching row. With neither call, the update
 * condition stays id = 0. A typical flow registers the request, stores its token, then later finds
 * the row by token and writes the user, session and new state.
 */
package com.pos.db;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Registro de los ingresos al servicio web (tabla log_usuario): token solicitado y usuario que lo activa
 */
public class LogUsuario {

	/**
	 * Row key. It stays 0 until an insert or a token lookup succeeds, and every update targets
	 * this value.
	 */
	private int id;
	private String ip = "";
	private String origen = "";
	private String fechaIngreso = "";
	private String estado = "";
	private String token = "";
	private String idUsuario = "";
	private String idSession = "";

	/**
	 * Builds one column entry {campo, valor, tipo}. Values always travel as text, and tipo tells
	 * DataBase how to treat them, for example "timestamp" for fecha_ingreso.
	 */
	private static JSONObject campo(String campo, String valor, String tipo) {
		JSONObject joCampo = new JSONObject();
		joCampo.put("campo", campo);
		joCampo.put("valor", valor);
		joCampo.put("tipo", tipo);
		return joCampo;
	}

	/**
	 * Same entry plus operador "=", so every condition built in this class is an equality test.
	 */
	private static JSONObject condicion(String campo, String valor, String tipo) {
		JSONObject joCondicion = campo(campo, valor, tipo);
		joCondicion.put("operador", "=");
		return joCondicion;
	}

	/**
	 * Shared update path: wraps the given columns with the table name and an id = getId()
	 * condition. For example, id 42 becomes {campo:"id", valor:"42", tipo:"int", operador:"="}.
	 */
	private JSONObject actualizar(JSONArray jaCamposAccion) {
		JSONObject joPrincipal = new JSONObject();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaConsulta = new JSONArray();
		JSONObject joParametros = new JSONObject();
		jaCondiciones.add(condicion("id", Integer.toString(getId()), "int"));
		joPrincipal.put("tabla", "log_usuario");
		joPrincipal.put("camposAccion", jaCamposAccion);
		joPrincipal.put("condiciones", jaCondiciones);
		jaConsulta.add(new JSONObject());
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", joPrincipal);
		return new DataBase().actualizarGeneral(joParametros, true);
	}

	/**
	 * Registra la solicitud de ingreso (ip, origen, fecha, estado) y guarda su id
	 */
	public JSONObject registrarLogUsuario() {
		JSONArray jaCamposAccion = new JSONArray();
		JSONObject joPrincipal = new JSONObject();
		JSONArray jaPrincipal = new JSONArray();
		JSONArray jaConsulta = new JSONArray();
		JSONObject joParametros = new JSONObject();
		jaCamposAccion.add(campo("ip", getIp(), "string"));
		jaCamposAccion.add(campo("origen", getOrigen(), "string"));
		jaCamposAccion.add(campo("fecha_ingreso", getFechaIngreso(), "timestamp"));
		jaCamposAccion.add(campo("estado", getEstado(), "string"));
		joPrincipal.put("tabla", "log_usuario");
		joPrincipal.put("camposAccion", jaCamposAccion);
		// Asks DataBase to return the generated key, which is read below as claveGenerada.
		joPrincipal.put("retornaId", true);
		jaPrincipal.add(joPrincipal);
		jaConsulta.add(new JSONObject());
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaPrincipal);
		JSONObject joResultado = new DataBase().grabarGeneral(joParametros, true);
		// The Boolean cast unboxes resultado, so a result without that key throws
		// NullPointerException. The id changes only on success.
		if ((Boolean) joResultado.get("resultado")) {
			setId((Integer) joResultado.get("claveGenerada"));
		}
		return joResultado;
	}

	public JSONObject actualizarTokenLogUsuario() {
		JSONArray jaCamposAccion = new JSONArray();
		jaCamposAccion.add(campo("token", getToken(), "string"));
		return actualizar(jaCamposAccion);
	}

	/**
	 * Busca el registro del token aun no usado (estado solicitado)
	 */
	public JSONObject buscarTokenLogUsuario() {
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONObject joParametros = new JSONObject();
		jaCampos.add("id");
		jaCondiciones.add(condicion("token", getToken(), "string"));
		// Only rows still in state "solicitado" match, so a token already moved to another state
		// is not found again.
		jaCondiciones.add(condicion("estado", "solicitado", "string"));
		joParametros.put("tabla", "log_usuario");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		JSONObject joResultado = new DataBase().consultar(joParametros, true);
		if ((Boolean) joResultado.get("resultado")) {
			// salidaConsulta holds the id as text, which is parsed to int. Non-numeric text throws
			// NumberFormatException.
			setId(Integer.parseInt((String) ((JSONObject) joResultado.get("salidaConsulta")).get("id")));
		}
		return joResultado;
	}

	/**
	 * Asigna al token el usuario y la sesion que lo validaron
	 */
	public JSONObject actualizarUsuarioLogUsuario() {
		JSONArray jaCamposAccion = new JSONArray();
		jaCamposAccion.add(campo("id_usuario", getIdUsuario(), "string"));
		jaCamposAccion.add(campo("id_session", getIdSession(), "string"));
		// estado is written from the field, so the caller sets the new state before this call.
		jaCamposAccion.add(campo("estado", getEstado(), "string"));
		return actualizar(jaCamposAccion);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getOrigen() {
		return origen;
	}

	public void setOrigen(String origen) {
		this.origen = origen;
	}

	public String getFechaIngreso() {
		return fechaIngreso;
	}

	public void setFechaIngreso(String fechaIngreso) {
		this.fechaIngreso = fechaIngreso;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(String idUsuario) {
		this.idUsuario = idUsuario;
	}

	public String getIdSession() {
		return idSession;
	}

	public void setIdSession(String idSession) {
		this.idSession = idSession;
	}
}
