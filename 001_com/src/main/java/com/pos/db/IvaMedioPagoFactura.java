/*
 * Looks up and lists VAT amounts per payment method of invoices by sending JSON requests to the
 * PosWS web service. The caller first fills the key fields through the setters, then calls one of
 * the two methods. consultarIvaMedioPagoFactura matches a single row and writes its id_medio_pago,
 * id_base_iva and valor_iva back into this object. listarIvaMedioPagoFactura joins the table with
 * factura and base_iva and returns the rows as a JSON object. Each call opens its own service
 * locator and port, so no connection state is kept between calls.
 */
package com.pos.db;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Fields start at zero or an empty string. idCaja feeds both queries, numero, item and idBaseIva
 * only feed consultarIvaMedioPagoFactura, and fecha only feeds listarIvaMedioPagoFactura.
 */
public class IvaMedioPagoFactura {
	private int idCaja = 0;
	private int numero = 0;
	private int idMedioPago = 0;
	private int item = 0;
	private int idBaseIva = 0;
	private double valorIva = 0.00;
	private String fecha = "";

	/**
	 * All five key fields must be set beforehand, because each becomes an "=" condition and the
	 * conditions are sent together. Values go as strings tagged "int", so idCaja 3 is sent as "3".
	 */
	public void consultarIvaMedioPagoFactura() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joMedioPagoFactura = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();

		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		// Inserta los campos de la tabla
		jaCampos.add("id_base_iva");
		jaCampos.add("valor_iva");
		jaCampos.add("id_medio_pago");

		// Inicializa la condicion
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Integer.toString(this.getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_medio_pago");
		joCondicion.put("valor", Integer.toString(this.getIdMedioPago()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "item");
		joCondicion.put("valor", Integer.toString(this.getItem()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_base_iva");
		joCondicion.put("valor", Integer.toString(this.getIdBaseIva()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		// Inicializa el objeto de la consulta
		joParametros.put("tabla", "iva_medio_pago_factura");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		joMedioPagoFactura.put("accion", "consultar");
		joMedioPagoFactura.put("jsonParametros", joParametros);

		// Conexion a WebService
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;

		try {
			slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			// The reply string is parsed and cast to JSONObject. A service failure, a parse error
			// or a failed cast all land in the catch block, which returns without touching the
			// fields.
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joMedioPagoFactura.toString()));
			System.out.println("lpq - joResultado medio_pago" + joResultado.toString());
		} catch (Exception e) {
			System.out.println("Error en la conexion a WebService");
			e.printStackTrace();

			return;
		}

		// Comparing through toString accepts both a Boolean true and the string "true". When the
		// result is not true, the fields keep the values set before the call.
		if (joResultado.get("resultado").toString().equals("true")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");

			// ID_MEDIO_PAGO
			this.setIdMedioPago(Integer.parseInt((String) joSalidaConsulta.get("id_medio_pago")));

			// ID_BASE_IVA
			this.setIdBaseIva(Integer.parseInt((String) joSalidaConsulta.get("id_base_iva")));

			// VALOR_IVA
			this.setValorIva(Double.parseDouble((String) joSalidaConsulta.get("valor_iva")));

		}
	}

	/**
	 * Builds a grouped list for one cash register and date, limited to invoices in state
	 * "liquidada". It returns either resultado true with the rows in jaResultado, or resultado
	 * false with a mensaje.
	 */
	public JSONObject listarIvaMedioPagoFactura() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joIMPF = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		// The same empty fuente object is attached to every field entry.
		JSONObject joFuente = new JSONObject();

		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaIMPF = new JSONArray();

		// Inserta los campos del join
		joCampo.put("campo", "id_medio_pago");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "bi.base as iva");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);

		// Inserta los campos de la tabla
		jaCampos = new JSONArray();

		// These four columns are the field list actually sent, because jaCampos was replaced just
		// before.
		joCampo = new JSONObject();
		joCampo.put("campo", "id_medio_pago");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "item");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "id_base_iva");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "valor_iva");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		// Inicializa el campo id_caja
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		// The payment method filter is optional. The default 0 (or any negative value) leaves it
		// out, so every payment method is listed.
		if (this.getIdMedioPago() > 0) {
			joCondicion = new JSONObject();
			joCondicion.put("campo", "id_medio_pago");
			joCondicion.put("valor", Integer.toString(this.getIdMedioPago()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}

		// The date condition is always added, even when fecha is still the empty default. The
		// string is sent as given, tagged "date".
		joCondicion = new JSONObject();
		joCondicion.put("campo", "fecha");
		joCondicion.put("valor", this.getFecha());
		joCondicion.put("tipo", "date");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		// The "fac." prefix refers to the factura alias in the join, so only rows whose invoice is
		// settled are kept.
		joCondicion = new JSONObject();
		joCondicion.put("campo", "fac.estado");
		joCondicion.put("valor", "liquidada");
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		// Inicializa el objeto de la consulta
		joParametros.put("tabla",
				"iva_medio_pago_factura impf inner join factura fac on impf.id_caja = fac.id_caja and impf.numero = fac.numero inner join base_iva bi on impf.id_base_iva = bi.id");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		// Grouping and ordering both use payment method and then VAT base, so the rows come back
		// sorted in that order.
		joParametros.put("groupBy", "id_medio_pago, id_base_iva");
		joParametros.put("orderBy", "id_medio_pago, id_base_iva");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", 0L);
		joParametros.put("cantidadRegistros", 0L);

		joIMPF.put("accion", "listarTabla");
		joIMPF.put("jsonParametros", joParametros);

		System.out.println("lpq - joIMPF: " + joIMPF.toString());

		// Conexion a WebService
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;

		// If the call fails, joResultado is still the empty object created at the start, so the
		// caller gets only resultado false and mensaje.
		try {
			slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joIMPF.toString()));
			System.out.println("lpq - jsonResultado: " + joResultado.toString());
		} catch (Exception e) {
			System.out.println("Error en conexion a WebService articulo");
			e.printStackTrace();
			joResultado.put("resultado", false);
			joResultado.put("mensaje", "Error en la consulta");

			return joResultado;
		}

		// The server puts its rows under "jsonResultado". Each element is treated as a JSONObject
		// whose values are strings.
		if (joResultado.get("resultado").toString().equals("true")) {
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray) joResultado.get("jsonResultado");

			// Obtiene objeto joIMPF
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			JSONObject joFila;

			while (joIterator.hasNext()) {
				// Se carga el dato actual en la posición actual
				joFila = joIterator.next();

				// joIMPF is reused as the holder for each row, since the request it held has
				// already been sent.
				joIMPF = new JSONObject();

				// The snake_case string columns become camelCase numbers. For example,
				// id_medio_pago "2", item "1", id_base_iva "4", valor_iva "1900.5" become
				// idMedioPago 2, item 1, idBaseIva 4, valorIva 1900.5.
				joIMPF.put("idMedioPago", Integer.parseInt((String) joFila.get("id_medio_pago")));
				joIMPF.put("item", Integer.parseInt((String) joFila.get("item")));
				joIMPF.put("idBaseIva", Integer.parseInt((String) joFila.get("id_base_iva")));
				joIMPF.put("valorIva", Double.parseDouble((String) joFila.get("valor_iva")));

				jaIMPF.add(joIMPF);
			}

			// A fresh object replaces the server reply, so the caller gets only resultado and
			// jaResultado. Note the key name differs from the server's jsonResultado.
			joResultado = new JSONObject();
			joResultado.put("resultado", true);
			joResultado.put("jaResultado", jaIMPF);

		} else {
			System.out.println("sin registros");

			// This branch reuses the server's reply object: resultado is overwritten, mensaje is
			// added, and any other keys the server sent stay in place.
			joResultado.put("resultado", false);
			joResultado.put("mensaje", "Sin registros");

		}

		return joResultado;
	}

	// getter's & setter's
	public int getIdMedioPago() {
		return idMedioPago;
	}

	public int getIdBaseIva() {
		return idBaseIva;
	}

	public int getIdCaja() {
		return idCaja;
	}

	public int getNumero() {
		return numero;
	}

	public double getValorIva() {
		return valorIva;
	}

	public void setIdMedioPago(int idMedioPago) {
		this.idMedioPago = idMedioPago;
	}

	public void setIdBaseIva(int idBaseIva) {
		this.idBaseIva = idBaseIva;
	}

	public void setIdCaja(int idCaja) {
		this.idCaja = idCaja;
	}

	public void setNumero(int numero) {
		this.numero = numero;
	}

	public void setValorIva(double valorIva) {
		this.valorIva = valorIva;
	}

	public int getItem() {
		return item;
	}

	public void setItem(int item) {
		this.item = item;
	}

	public String getFecha() {
		return fecha;
	}

	/**
	 * The value is passed unchanged into the date condition of listarIvaMedioPagoFactura. Its
	 * format is not checked here.
	 */
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
}
