/*
 * Builds a new Almacen for each call, copies one value from the JSON parameters into it, and
 * returns that Almacen's JSON result; each call replaces the shared almacen field.
 */
package com.pos.Apl;

import com.pos.db.Almacen;

import org.json.simple.JSONObject;

public class OperacionesAlmacen {
	private int idAlmacen = 0;
	Almacen almacen;
	
	// metodos
	public JSONObject listarAlmacen(JSONObject joParametros){
		String strEstado = "";
		try{
			strEstado = (String) joParametros.get("estado");
		}catch (Exception ix){}
		almacen = new Almacen();
		
		almacen.setEstado(strEstado);		
		
		return almacen.listarAlmacen();
	}
	
	public JSONObject consultarXNombreAlmacen(JSONObject joParametros){
		String strNombre = "";
		try{
			strNombre = (String) joParametros.get("nombre");
			almacen = new Almacen();
			almacen.setNombre(strNombre);;
			return almacen.consultarXNombreAlmacen();
		}catch (Exception e){
			return null;
		}
	}
	
	public JSONObject consultarAlmacen(JSONObject joParametros){
		int idAlmacen = 0;
		try{
			// The id must be a numeric String, such as "12" giving 12; any other value ends in
			// null.
			idAlmacen = Integer.parseInt((String) joParametros.get("id"));
			almacen = new Almacen();
			almacen.setId(idAlmacen);
			return almacen.consultarAlmacen();
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}
	// Getters (setters)
	public int getIdAlmacen() {
		return idAlmacen;
	}

	public void setIdAlmacen(int idAlmacen) {
		this.idAlmacen = idAlmacen;
	}
	
}
