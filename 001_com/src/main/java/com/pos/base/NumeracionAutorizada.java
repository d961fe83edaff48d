/*
 * Models one row of the numeracion_autorizada table and moves it between this object and storage.
 * Each operation builds a JSON request holding a table, a field list and typed conditions. It then
 * reads the license from LicenciaCaja to pick a channel: either a DataBase built from the
 * license's connection settings, or the PosWS web service under the "general" service. Query
 * results are copied into the fields through the setters, and updates send numero_actual and
 * estado for the row whose id is held here. The lookup by id needs id set first, the active lookup
 * needs idCaja set first, and an update needs the right id loaded.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import javax.swing.JOptionPane;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class NumeracionAutorizada {
	private int id = 0;
	private int idCaja = 0;
	private String resolucion = "";
	private String fechaExpedicion = "";
	private String tipoFacturacion = "";
	private String prefijo = "";
	private long rangoInicial = 0;
	private long rangoFinal = 0;
	/**
	 * Starts at -1 rather than 0 and keeps that value until a query or setNumeroActual replaces
	 * it.
	 */
	private long numeroActual = -1;
	private String fechaCaducidad = "";
	private String estado = "";
	/**
	 * Replaced by a new LicenciaCaja on every query or update, so the license settings are reread
	 * on each call rather than kept between calls.
	 */
	LicenciaCaja licenciaCaja;

	/**
	 * Loads every column except id for the row whose id equals this.id. On a connection failure it
	 * shows a dialog and returns, leaving all fields as they were. When the reply's resultado is
	 * not "true", it also leaves them unchanged, without any message.
	 */
	public void consultarNumeracionAutorizada() {
		// consultar numeracion autorizada mediante su id
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joNumeracionAutorizada = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		jaCampos.add("id_caja");
		jaCampos.add("resolucion");
		jaCampos.add("fecha_expedicion");
		jaCampos.add("tipo_facturacion");
		jaCampos.add("prefijo");
		jaCampos.add("rango_inicial");
		jaCampos.add("rango_final");
		jaCampos.add("numero_actual");
		jaCampos.add("fecha_caducidad");
		jaCampos.add("estado");

		joCondicion.put("campo", "id");
		// Values travel as text with a separate tipo tag, so the int id is converted first; for
		// example, id 7 is sent as "7" with tipo "int".
		joCondicion.put("valor", Integer.toString(this.id));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");

		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "numeracion_autorizada");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		joNumeracionAutorizada.put("accion", "consultar");
		joNumeracionAutorizada.put("jsonParametros", joParametros);

		System.out.println("joCajero: " + joNumeracionAutorizada.toString());
		JSONObject joLC = new JSONObject();
		this.licenciaCaja = new LicenciaCaja();
		//leer la licencia de caja
		joLC = this.licenciaCaja.obtenerLicenciaCaja();
		// The channel is chosen per call. A conexionCaja of exactly "BD" queries the database
		// directly and any other value goes to the web service. A license without that key makes
		// this equals call throw NullPointerException outside the try blocks.
		if (joLC.get("conexionCaja").equals("BD")) {
			// puertoBD must be stored as an Integer in the license JSON, or the cast throws. The
			// catch below turns that into the same connection dialog.
			try {
				// consultar en base de datos
				DataBase dataBase = new DataBase((String) joLC.get("tipoBD"), (String) joLC.get("nombreBD"),
						(String) joLC.get("usuarioBD"), (String) joLC.get("passwordBD"), (String) joLC.get("hostBD"),
						(Integer) joLC.get("puertoBD"));
				// Only joParametros goes to DataBase, while the web service below receives the
				// outer object, which wraps it with accion "consultar".
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println(
						"lpq - joRespuesta consultarNumeracionAutorizada: " + joResultado.toString());
			} catch (Exception e) {

				e.printStackTrace();
				JOptionPane.showMessageDialog(null, "Error en la conexi\u00f3n a la base de datos");

				// Returning here skips the loading step, so the fields keep their previous values.
				return;
			}
		} else {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;

			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				System.out.println("resultado: " + posWS.WSPos("general", joNumeracionAutorizada.toString()));
				// pasar string de resultado a json
				joResultado = (JSONObject) new JSONParser()
						.parse(posWS.WSPos("general", joNumeracionAutorizada.toString()));

			} catch (Exception e) {
				System.out.println("Error en conexion a webservice");
				JOptionPane.showMessageDialog(null, "Error en la conexi\u00f3n al servidor");

				return;
			}
		}
		// cargar datos
		String resultado = String.valueOf(joResultado.get("resultado"));
		// String.valueOf turns a missing resultado into the text "null", so an absent key counts
		// as failure instead of throwing.
		if (resultado.equals("true")) {
			// cargar los resultados en las variables
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");

			// Every column is expected as a string. The numeric ones go through Integer.parseInt
			// or Long.parseLong, so a missing or non-numeric value throws NumberFormatException
			// outside any catch. Setters already run by then have changed their fields, so the
			// object can be left half loaded.
			this.setIdCaja(Integer.parseInt((String) joSalidaConsulta.get("id_caja")));
			this.setResolucion((String) joSalidaConsulta.get("resolucion"));
			this.setFechaExpedicion((String) joSalidaConsulta.get("fecha_expedicion"));
			this.setTipoFacturacion((String) joSalidaConsulta.get("tipo_facturacion"));
			this.setPrefijo((String) joSalidaConsulta.get("prefijo"));
			this.setRangoInicial(Long.parseLong((String) joSalidaConsulta.get("rango_inicial")));
			this.setRangoFinal(Long.parseLong((String) joSalidaConsulta.get("rango_final")));
			this.setNumeroActual(Long.parseLong((String) joSalidaConsulta.get("numero_actual")));
			this.setFechaCaducidad((String) joSalidaConsulta.get("fecha_caducidad"));
			this.setEstado((String) joSalidaConsulta.get("estado"));
		}
	}
	
	/**
	 * Finds the row for this.idCaja whose estado is "activo" and loads it, including its id, so a
	 * later update targets that row. idCaja must be set before calling, and failures are handled
	 * as in consultarNumeracionAutorizada.
	 */
	public void buscarNumeracionActivaNumeracionAutorizada() {
		// consultar la numeracion activa de la caja mediante su id
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joNumeracionAutorizada = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		jaCampos.add("id");
		jaCampos.add("resolucion");
		jaCampos.add("fecha_expedicion");
		jaCampos.add("tipo_facturacion");
		jaCampos.add("prefijo");
		jaCampos.add("rango_inicial");
		jaCampos.add("rango_final");
		jaCampos.add("numero_actual");
		jaCampos.add("fecha_caducidad");
		jaCampos.add("estado");

		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.idCaja));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");

		jaCondiciones.add(joCondicion);
		
		// A fresh object is needed because the array holds a reference to the first one; reusing
		// it would overwrite the id_caja condition already added.
		joCondicion = new JSONObject();
		joCondicion.put("campo", "estado");
		joCondicion.put("valor", "activo");
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");

		jaCondiciones.add(joCondicion);

		

		joParametros.put("tabla", "numeracion_autorizada");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		joNumeracionAutorizada.put("accion", "consultar");
		joNumeracionAutorizada.put("jsonParametros", joParametros);

		System.out.println("joCajero: " + joNumeracionAutorizada.toString());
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
						"lpq - joRespuesta buscarNumeracionActivaNumeracionAutorizada: " + joResultado.toString());
			} catch (Exception e) {

				e.printStackTrace();
				JOptionPane.showMessageDialog(null, "Error en la conexi\u00f3n a la base de datos");

				return;
			}
		} else {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;

			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				System.out.println("resultado: " + posWS.WSPos("general", joNumeracionAutorizada.toString()));
				// pasar string de resultado a json
				joResultado = (JSONObject) new JSONParser()
						.parse(posWS.WSPos("general", joNumeracionAutorizada.toString()));

			} catch (Exception e) {
				System.out.println("Error en conexion a webservice");
				JOptionPane.showMessageDialog(null, "Error en la conexi\u00f3n al servidor");

				return;
			}
		}
		// cargar datos
		String resultado = String.valueOf(joResultado.get("resultado"));
		if (resultado.equals("true")) {
			// cargar los resultados en las variables
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");

			// Unlike the lookup by id, this loads id and leaves idCaja as the caller set it.
			this.setId(Integer.parseInt((String) joSalidaConsulta.get("id")));
			this.setResolucion((String) joSalidaConsulta.get("resolucion"));
			this.setFechaExpedicion((String) joSalidaConsulta.get("fecha_expedicion"));
			this.setTipoFacturacion((String) joSalidaConsulta.get("tipo_facturacion"));
			this.setPrefijo((String) joSalidaConsulta.get("prefijo"));
			this.setRangoInicial(Long.parseLong((String) joSalidaConsulta.get("rango_inicial")));
			this.setRangoFinal(Long.parseLong((String) joSalidaConsulta.get("rango_final")));
			this.setNumeroActual(Long.parseLong((String) joSalidaConsulta.get("numero_actual")));
			this.setFechaCaducidad((String) joSalidaConsulta.get("fecha_caducidad"));
			this.setEstado((String) joSalidaConsulta.get("estado"));
		}
	}
	
	/**
	 * Builds the same actualizar request that actualizarNumeracionAutorizada sends, but returns it
	 * without sending it. The request sets numero_actual and estado on the row matching this.id,
	 * so id must already be loaded.
	 */
	public JSONObject armarJsonActualizarNumeracionAutorizada() {
		JSONObject joNumeracionAutorizada = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joNA = new JSONObject();

		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaCamposPrincipal = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();

		// carga los datos en el json
		joCampo.put("campo", "numero_actual");
		// numero_actual goes as the decimal text of the long, tagged "double"; for example, 1500
		// is sent as "1500".
		joCampo.put("valor", Long.toString(this.getNumeroActual()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
		
		// A new object per field, for the same reference reason as the conditions in the query
		// methods.
		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("valor", this.getEstado());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCondicion.put("campo", "id");
		joCondicion.put("valor", Integer.toString(this.getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");

		jaCondiciones.add(joCondicion);

		joNA.put("tabla", "numeracion_autorizada");
		joNA.put("camposAccion", jaCamposAccion);
		joNA.put("condiciones", jaCondiciones);

		// jsonConsulta carries a single empty object, while the update itself is described under
		// jsonPrincipal.
		jaConsulta.add(joConsulta);

		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", joNA);

		joNumeracionAutorizada.put("accion", "actualizar");
		joNumeracionAutorizada.put("jsonParametros", joParametros);

		return joNumeracionAutorizada;
	}

	/**
	 * Writes the current numero_actual and estado to the row whose id equals this.id and reports
	 * the outcome as a JSONObject instead of a dialog. The reply always has resultado. On failure
	 * it also carries mensaje and codigoDB, with codigoDB "5" for connection errors.
	 */
	public JSONObject actualizarNumeracionAutorizada() {
		JSONObject joNumeracionAutorizada = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joNA = new JSONObject();//numeracion_autorizada
		
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joRespuesta = new JSONObject();

		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaCamposPrincipal = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		// carga los datos en el json
		joCampo.put("campo", "numero_actual");
		joCampo.put("valor", Long.toString(this.getNumeroActual()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("valor", this.getEstado());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCondicion.put("campo", "id");
		joCondicion.put("valor", Integer.toString(this.getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");

		jaCondiciones.add(joCondicion);

		joNA.put("tabla", "numeracion_autorizada");
		joNA.put("camposAccion", jaCamposAccion);
		joNA.put("condiciones", jaCondiciones);

		jaConsulta.add(joConsulta);

		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", joNA);

		joNumeracionAutorizada.put("accion", "actualizar");
		joNumeracionAutorizada.put("jsonParametros", joParametros);
		
		JSONObject joLC = new JSONObject();
		this.licenciaCaja = new LicenciaCaja();
		//leer la licencia de caja
		joLC = this.licenciaCaja.obtenerLicenciaCaja();
		if (joLC.get("conexionCaja").equals("BD")) {
			try {
				DataBase dataBase = new DataBase((String) joLC.get("tipoBD"), (String) joLC.get("nombreBD"),
						(String) joLC.get("usuarioBD"), (String) joLC.get("passwordBD"), (String) joLC.get("hostBD"),
						(Integer) joLC.get("puertoBD"));
				// The database path receives joParametros, with its jsonPrincipal and
				// jsonConsulta, while the web service path sends the whole request with accion
				// "actualizar".
				joResultado = dataBase.actualizarGeneral(joParametros, true);
				System.out.println("lpq - joRespuesta actualizarNumeracionAutorizada: " + joResultado.toString());
			} catch (Exception e) {
				
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la conexion a Base de datos grabando factura");
				joRespuesta.put("codigoDB", "5");
				
				return joRespuesta;
			}
		} else {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				joResultado = (JSONObject) new JSONParser()
						.parse(posWS.WSPos("general", joNumeracionAutorizada.toString()));
				System.out.println("lpq - joResultado grabar factura: " + joResultado.toString());
			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la conexion a WebService actualizando numeracion_autorizada");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}
		}
		
		// Unlike the query methods, this calls toString on resultado directly, so a reply without
		// that key throws NullPointerException instead of counting as failure.
		if (joResultado.get("resultado").toString().equals("true")) {
			joRespuesta.put("resultado", true);
		} else {
			joRespuesta.put("resultado", false);
			// The backend's mensaje gets a suffix naming the table, and its codigoDB is passed
			// through as received.
			joRespuesta.put("mensaje", joResultado.get("mensaje") + " actualizando numeracion_autorizada");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		
		return joRespuesta;
	}

	public int getId() {
		return id;
	}

	public int getIdCaja() {
		return idCaja;
	}

	public String getResolucion() {
		return resolucion;
	}

	public String getFechaExpedicion() {
		return fechaExpedicion;
	}

	public String getTipoFacturacion() {
		return tipoFacturacion;
	}

	public String getPrefijo() {
		return prefijo;
	}

	public long getRangoInicial() {
		return rangoInicial;
	}

	public long getRangoFinal() {
		return rangoFinal;
	}

	public long getNumeroActual() {
		return numeroActual;
	}

	public String getFechaCaducidad() {
		return fechaCaducidad;
	}

	public String getEstado() {
		return estado;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIdCaja(int idCaja) {
		this.idCaja = idCaja;
	}

	public void setResolucion(String resolucion) {
		this.resolucion = resolucion;
	}

	public void setFechaExpedicion(String fechaExpedicion) {
		this.fechaExpedicion = fechaExpedicion;
	}

	public void setTipoFacturacion(String tipoFacturacion) {
		this.tipoFacturacion = tipoFacturacion;
	}

	public void setPrefijo(String prefijo) {
		this.prefijo = prefijo;
	}

	public void setRangoInicial(long rangoInicial) {
		this.rangoInicial = rangoInicial;
	}

	public void setRangoFinal(long rangoFinal) {
		this.rangoFinal = rangoFinal;
	}

	public void setNumeroActual(long numeroActual) {
		this.numeroActual = numeroActual;
	}

	public void setFechaCaducidad(String fechaCaducidad) {
		this.fechaCaducidad = fechaCaducidad;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	
}
