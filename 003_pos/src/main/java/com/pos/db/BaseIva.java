/*
 * Maps one row of the base_iva table to an object and reads it through a remote web service rather
 * than querying a database directly. Both lookups build the same JSON request: an "accion" of
 * "consultar" that wraps a table name, the fields to return and a list of typed conditions. The
 * request is sent to WSPos under "general" and the reply is parsed as JSON. consultarBaseIva reads
 * base and estado by id, while buscarBaseIva finds the id for the current base, so the matching
 * field must be set before either call.
 */
package com.pos.db;

import com.pos.Pos.PosWSServiceLocatorSinc;
import com.pos.Pos.PosWSSinc;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class BaseIva {
	private int id = 0;
	private double base = 0.00;
	private String estado = "";
	
	public BaseIva() {}
	
	public void consultarBaseIva() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joBaseIva = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		PosWSServiceLocatorSinc slWSPos = null;
		PosWSSinc posWS = null;
		
		jaCampos.add("base");
		jaCampos.add("estado");
		
		// condiciones
		joCondicion.put("campo","id");
		// The condition value always travels as text and "tipo" tells the service how to compare
		// it, e.g. id 3 is sent as "3" with tipo "int".
		joCondicion.put("valor",Integer.toString(this.getId()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla","base_iva");
		joParametros.put("campos",jaCampos);
		joParametros.put("condiciones",jaCondiciones);
		
		joBaseIva.put("accion","consultar");
		joBaseIva.put("jsonParametros",joParametros);

		try
		{
			slWSPos = new PosWSServiceLocatorSinc();
			posWS = slWSPos.getPosWSPort();
			joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general",joBaseIva.toString()));
			System.out.println("lpq - joResultado base_iva"+joResultado.toString());
			
		}
		catch(Exception e)
		{
			System.out.println("Error en la conexion a WebService");
			e.printStackTrace();
			// On a connection or parse error the method returns without touching base or estado,
			// so they keep whatever values they held before the call.
			return;
		}
		if((boolean)joResultado.get("resultado"))
		{   joSalidaConsulta=(JSONObject)joResultado.get("salidaConsulta");
			// The service returns base as a string inside salidaConsulta, so it is parsed here,
			// e.g. "12.0" becomes 12.0.
			this.setBase(Double.parseDouble((String)joSalidaConsulta.get("base"))); 
			this.setEstado((String)joSalidaConsulta.get("estado"));
		}
	}
	
	public JSONObject buscarBaseIva(){
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joBaseIva = new JSONObject();
		JSONObject joResultado = new JSONObject();	
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();

		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		PosWSServiceLocatorSinc slWSPos = null;
		PosWSSinc posWS = null;

		jaCampos.add("id");
		jaCampos.add("estado");

		// condiciones
		joCondicion.put("campo", "base");
		// Double.toString renders 12 as "12.0", so a match depends on how the service compares
		// this text with the stored value.
		joCondicion.put("valor", Double.toString(this.getBase()));
		joCondicion.put("tipo", "double");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "base_iva");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		joBaseIva.put("accion", "consultar");
		joBaseIva.put("jsonParametros", joParametros);

		try {
			slWSPos = new PosWSServiceLocatorSinc();
			posWS = slWSPos.getPosWSPort();

			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joBaseIva.toString()));

			System.out.println("lpq - joResultado base_iva "+joResultado.toString());
			
		} catch (Exception e) {
			System.out.println("Error en la conexion a WebService");
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en conexion a WebService");
			// Code 5 is set locally for a connection failure, while a "Registro inexistente" reply
			// passes on the service's own codigoDB.
			joRespuesta.put("codigoDB", 5);
			return joRespuesta;
		}

		if ((boolean) joResultado.get("resultado")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			joRespuesta.put("resultado", true);
			joRespuesta.put("id", Integer.parseInt((String) joSalidaConsulta.get("id")));
			// The found id is also kept on this object, so a later consultarBaseIva reads the same
			// row.
			this.setId(Integer.parseInt((String) joSalidaConsulta.get("id")));

		}
		else{
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Registro inexistente");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		return joRespuesta;
	}		

	public int getId() {
		return id;
	}

	public double getBase() {
		return base;
	}

	public String getEstado() {
		return estado;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setBase(double base) {
		this.base = base;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

}
