/*
 * Reads the role ids of one user from rol_usuario through DataBase.listarTabla, ordered ascending
 * by id_rol. Each returned row is reshaped into {idRol} with an int value.
 */
package com.pos.db;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Roles asignados a un usuario (tabla rol_usuario)
 */
public class RolUsuario {

	private String idUsuario = "";

	/**
	 * Lista los roles del usuario: jaResultado [{idRol}]
	 */
	public JSONObject listarRolUsuario() {
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONObject joCampo = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joParametros = new JSONObject();
		joCampo.put("campo", "id_rol");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", new JSONObject());
		jaCampos.add(joCampo);
		// The column side is wrapped in upper() but the value is passed unchanged, so only a value
		// given in upper case can match.
		joCondicion.put("campo", "upper(id_usuario)");
		joCondicion.put("valor", getIdUsuario());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		joParametros.put("tabla", "rol_usuario");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("orderBy", "id_rol");
		joParametros.put("orden", "asc");
		joParametros.put("groupBy", "");
		JSONObject joResultado = new DataBase().listarTabla(joParametros);
		// When the query fails, the DataBase result is returned as is, with no jaResultado.
		if (!(Boolean) joResultado.get("resultado")) {
			return joResultado;
		}
		JSONArray jaRoles = new JSONArray();
		Iterator<JSONObject> iteratorFila = ((JSONArray) joResultado.get("jsonResultado")).iterator();
		while (iteratorFila.hasNext()) {
			JSONObject joRol = new JSONObject();
			// Calling toString before parsing accepts the id whether the row holds it as a number
			// or as text.
			joRol.put("idRol", Integer.parseInt(iteratorFila.next().get("id_rol").toString()));
			jaRoles.add(joRol);
		}
		// resultado is false when the query succeeds but returns no rows.
		joRespuesta.put("resultado", !jaRoles.isEmpty());
		joRespuesta.put("jaResultado", jaRoles);
		return joRespuesta;
	}

	public String getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(String idUsuario) {
		this.idUsuario = idUsuario;
	}
}
