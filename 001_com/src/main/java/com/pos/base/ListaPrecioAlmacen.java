/*
 * Loads one row of the lista_precio_almacen table into this object's fields, looked up either by
 * the row id or by the warehouse id. Each lookup builds a JSON query of table, fields and
 * conditions, then reads the register licence from LicenciaCaja to choose a route. When
 * conexionCaja is "BD" the query goes straight to a DataBase; otherwise it is wrapped with
 * "accion":"consultar" and sent through the PosWS web service. A "resultado" of true has its
 * "salidaConsulta" values parsed into the fields; otherwise the fields keep their earlier values.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ListaPrecioAlmacen {
	private int id = 0;
	private int idListaPrecio = 0;
	private int idAlmacen = 0;
	/**
	 * Starts empty, so by default buscarListaPrecioXAlmacen adds no estado filter.
	 */
	private String estado = "";
	/**
	 * Replaced with a new instance on every lookup.
	 */
	LicenciaCaja licenciaCaja;


	/**
	 * Reads the current id and, on success, overwrites idListaPrecio, idAlmacen and estado. On a
	 * database or web-service exception it prints the trace and returns, leaving every field
	 * unchanged.
	 */
	public void consultarListaPrecioAlmacen() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joLstPrcAlm = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		jaCampos.add("id_lista_precio");
		jaCampos.add("id_almacen");
		jaCampos.add("estado");

		joCondicion.put("campo", "id");
		// The id is sent as text with tipo "int", e.g. id 7 is sent as "7".
		joCondicion.put("valor", Integer.toString(this.getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");

		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "lista_precio_almacen");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joLstPrcAlm.put("accion","consultar");
		joLstPrcAlm.put("jsonParametros", joParametros);
		
		System.out.println("lpq - joListaPrecioAlmacen: " + joLstPrcAlm.toString());
		
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		
		// The database route receives only joParametros, while the web-service route sends the
		// whole joLstPrcAlm wrapper, including the action.
		if (joLC.get("conexionCaja").equals("BD"))
		{
			DataBase dataBase;
			try {
				// The port must be stored in the licence as an Integer for this cast to succeed.
				dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"),(String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), (Integer)joLC.get("puertoBD"));
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("lpq - joResultado consultarListaPrecioArticulo: " + joResultado.toString());
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
		}
		else
		{		
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joLstPrcAlm.toString()));
				
				System.out.println("lpq - jsonResultado consultarListaPrecioArticulo: " + joResultado.toString());				
			} catch (Exception e) {
				System.out.println("Error en conexion a WebService articulo");
				e.printStackTrace();
				return;
			}
		}	
		
		// The value is compared as text, so both Boolean true and the string "true" count as
		// success.
		if (joResultado.get("resultado").toString().equals("true")) {
			
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");

			// Values arrive as digit strings, e.g. "3" becomes 3.
			this.setIdListaPrecio(Integer.parseInt((String) joSalidaConsulta.get("id_lista_precio")));
			this.setIdAlmacen(Integer.parseInt((String) joSalidaConsulta.get("id_almacen")));
			this.setEstado((String) joSalidaConsulta.get("estado"));

		} else {
			System.out.println("sin registros");
		}
	}
	
	/**
	 * Reads idAlmacen and, on success, sets id, idListaPrecio and estado, leaving idAlmacen as it
	 * was.
	 */
	public void buscarListaPrecioXAlmacen() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joLstPrcAlm = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		jaCampos.add("id");
		jaCampos.add("id_lista_precio");
		jaCampos.add("estado");		
		
		joCondicion.put("campo", "id_almacen");
		joCondicion.put("valor", Integer.toString(this.getIdAlmacen()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");

		jaCondiciones.add(joCondicion);

		// Any non-empty estado adds the filter estado = "activo", whatever its text; e.g. estado
		// "x" still filters for "activo".
		if (this.getEstado().length() > 0) {
			joCondicion = new JSONObject();
			joCondicion.put("campo", "estado");
			joCondicion.put("valor", "activo");
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "=");

			jaCondiciones.add(joCondicion);
		}

		joParametros.put("tabla", "lista_precio_almacen");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);		
		
		joLstPrcAlm.put("accion","consultar");
		joLstPrcAlm.put("jsonParametros", joParametros);
		
		System.out.println("lpq - joLstPrcArt: " + joLstPrcAlm.toString());
		
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		
		if (joLC.get("conexionCaja").equals("BD"))
		{
			DataBase dataBase;
			try {
				dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"),(String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), (Integer)joLC.get("puertoBD"));
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("lpq - joResultado buscarListaPrecioArticulo: " + joResultado.toString());
			} catch (Exception e) {
				// This catch does not return, so joResultado stays the empty object; the later
				// check then reads "null" and no field changes.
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
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joLstPrcAlm.toString()));
				
				System.out.println("joResultado buscarListaPrecioArticulo: " + joResultado.toString());				
			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();
				return;
			}
		}
		
		// String.valueOf turns a missing key into "null" instead of throwing, so an absent result
		// counts as no match.
		String resultado = String.valueOf(joResultado.get("resultado"));

		if (resultado.equals("true")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			
			// The id is set only here, so a failed search keeps whatever id was there before.
			this.setId(Integer.parseInt((String) joSalidaConsulta.get("id")));
			this.setIdListaPrecio(Integer.parseInt((String) joSalidaConsulta.get("id_lista_precio")));
			this.setEstado((String) joSalidaConsulta.get("estado"));

		}
	}	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIdListaPrecio() {
		return idListaPrecio;
	}
	public void setIdListaPrecio(int idListaPrecio) {
		this.idListaPrecio = idListaPrecio;
	}
	public int getIdAlmacen() {
		return idAlmacen;
	}
	public void setIdAlmacen(int idAlmacen) {
		this.idAlmacen = idAlmacen;
	}
	public String getEstado() {
		return estado;
	}
	public void setEstado(String estado) {
		this.estado = estado;
	}


}
