/*
 * Looks up one row of the parametro table by its name and copies id, valor, descripcion and grupo
 * into this object. The request has a single string condition on parametro, so setParametro must
 * be called before consultarParametro. As with the other request code, the license's conexionCaja
 * decides whether a DataBase or the PosWS web service answers.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Parametro {
	private int id = 0;
	private String parametro = "";
	private String valor = "";
	private String descripcion = "";
	private String grupo = "";
	LicenciaCaja licenciaCaja;

	/**
	 * Connection errors are only printed, and the method returns with the fields unchanged. It
	 * shows no dialog and returns no value, so failure appears only in the console output.
	 */
	public void consultarParametro() {
		// consultar parametro mediante su nombre
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joParametro = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		jaCampos.add("id");
		jaCampos.add("valor");
		jaCampos.add("descripcion");
		jaCampos.add("grupo");

		joCondicion.put("campo", "parametro");
		// The name is sent as text tagged "string" with operador "=", so the match is on the exact
		// value held in parametro.
		joCondicion.put("valor", this.getParametro());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");

		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "parametro");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		joParametro.put("accion", "consultar");
		joParametro.put("jsonParametros", joParametros);

		System.out.println("lpq - joArticulo: " + joParametro.toString());
		JSONObject joLC = new JSONObject();
		this.licenciaCaja = new LicenciaCaja();
		//leer la licencia de caja
		joLC = this.licenciaCaja.obtenerLicenciaCaja();
		if (joLC.get("conexionCaja").equals("BD")) {
			try {
				// consultar en base de datos
				DataBase dataBase = new DataBase((String) joLC.get("tipoBD"), (String) joLC.get("nombreBD"),
						(String) joLC.get("usuarioBD"), (String) joLC.get("passwordBD"), (String) joLC.get("hostBD"),
						(Integer) joLC.get("puertoBD"));
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println(
						"lpq - joRespuesta consultarParametro: " + joResultado.toString());
			} catch (Exception e) {

				e.printStackTrace();
				return;
			}
		} else {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;

			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				// pasar string de resultado a json
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joParametro.toString()));
				System.out.println("lpq - jsonResultado: " + joResultado.toString());

			} catch (Exception e) {
				System.out.println("Error en conexion a WebService parametro");
				e.printStackTrace();
				return;
			}
		}
		// cargar datos
		if (joResultado.get("resultado").toString().equals("true")) {
			// cargar los resultados en las variables
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");

			// A reply without resultado makes the check above throw NullPointerException. On
			// success, id must be numeric text or parseInt throws after nothing has been set.
			this.setId(Integer.parseInt((String) joSalidaConsulta.get("id")));
			this.setValor((String) joSalidaConsulta.get("valor"));
			this.setDescripcion((String) joSalidaConsulta.get("descripcion"));
			this.setGrupo((String) joSalidaConsulta.get("grupo"));
		} else {
			// When nothing matches, the fields keep their previous values, so a reused instance
			// still holds the last parameter found.
			System.out.println("sin registros");
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getParametro() {
		return parametro;
	}

	public String getValor() {
		return valor;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getGrupo() {
		return grupo;
	}

	public void setParametro(String parametro) {
		this.parametro = parametro;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public void setGrupo(String grupo) {
		this.grupo = grupo;
	}

}
