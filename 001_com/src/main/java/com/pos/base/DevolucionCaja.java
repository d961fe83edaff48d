/*
 * Holds one devolucion_caja row, keyed by store and number, and moves it to and from the database
 * through ConexionCaja. Callers set the key fields, or the store, estado and issuing register for
 * a listing, then call a read or write method. Reads copy returned columns into the fields, and
 * writes turn the current fields into typed field lists. camposConsulta, asignar and
 * adicionarDevolucionCaja list the same columns, so a new column has to be added to each to be
 * both stored and read back.
 */
package com.pos.base;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Devolucion de caja (tabla devolucion_caja): dinero que la caja devuelve al cliente por una factura, un bono o una devolucion de venta
 */
public class DevolucionCaja {

	/**
	 * idAlmacen and numero together form the key that every single-row condition here uses.
	 */
	private int idAlmacen;
	private int numero;
	/**
	 * Stored in column id_caja, which is also the register filter of listarDevolucionCaja.
	 */
	private int idCajaEmision;
	private int idCajaFactura;
	private int numeroFactura;
	/**
	 * Text fields start as "" rather than null, so a freshly built object sends empty text on
	 * insert.
	 */
	private String idUsuario = "";
	private int idCajero;
	private String origen = "";
	private int numeroOrigen;
	private String fecha = "";
	private String nombreCliente = "";
	private long documentoCliente;
	private String emailCliente = "";
	private String telefonoCliente = "";
	private String detalle = "";
	private double valor;
	private String estado = "";

	/**
	 * Equality conditions on id_almacen and numero, shared by the read, the state update and the
	 * export-date update so they all address the same row.
	 */
	private JSONArray condicionesDevolucionCaja() {
		JSONArray jaCondiciones = new JSONArray();
		jaCondiciones.add(ConexionCaja.condicion("id_almacen", Integer.toString(getIdAlmacen()), "int"));
		jaCondiciones.add(ConexionCaja.condicion("numero", Integer.toString(getNumero()), "int"));
		return jaCondiciones;
	}

	/**
	 * Leaves idAlmacen and numero untouched, since a single read keeps them as the query key and
	 * listar sets them from the row. Numeric columns pass through entero or decimal, so null reads
	 * as 0. documento_cliente is parsed as a double and truncated, so "900123.0" becomes 900123.
	 * Text columns are cast directly and must hold strings or null.
	 */
	private void asignar(JSONObject joFila) {
		setIdCajaEmision(ConexionCaja.entero(joFila.get("id_caja")));
		setIdCajaFactura(ConexionCaja.entero(joFila.get("id_caja_factura")));
		setNumeroFactura(ConexionCaja.entero(joFila.get("numero_factura")));
		setIdUsuario((String) joFila.get("id_usuario"));
		setIdCajero(ConexionCaja.entero(joFila.get("id_cajero")));
		setOrigen((String) joFila.get("origen"));
		setNumeroOrigen(ConexionCaja.entero(joFila.get("numero_origen")));
		setFecha((String) joFila.get("fecha"));
		setNombreCliente((String) joFila.get("nombre_cliente"));
		setDocumentoCliente((long) ConexionCaja.decimal(joFila.get("documento_cliente")));
		setEmailCliente((String) joFila.get("email_cliente"));
		setTelefonoCliente((String) joFila.get("telefono_cliente"));
		setDetalle((String) joFila.get("detalle"));
		setValor(ConexionCaja.decimal(joFila.get("valor")));
		setEstado((String) joFila.get("estado"));
	}

	/**
	 * Column list for reads, with the key columns first, used as plain names by the single read
	 * and wrapped as field objects by listar.
	 */
	private static JSONArray camposConsulta() {
		JSONArray jaCampos = new JSONArray();
		for (String strCampo : new String[] { "id_almacen", "numero",
				"id_caja",
				"id_caja_factura",
				"numero_factura",
				"id_usuario",
				"id_cajero",
				"origen",
				"numero_origen",
				"fecha",
				"nombre_cliente",
				"documento_cliente",
				"email_cliente",
				"telefono_cliente",
				"detalle",
				"valor",
				"estado" }) {
			jaCampos.add(strCampo);
		}
		return jaCampos;
	}

	/**
	 * On success salidaConsulta is one row copied into this object. On failure estado is reset to
	 * "" while every other field keeps its earlier value.
	 */
	public JSONObject consultarDevolucionCaja() {
		JSONObject joParametros = new JSONObject();
		joParametros.put("tabla", "devolucion_caja");
		joParametros.put("campos", camposConsulta());
		joParametros.put("condiciones", condicionesDevolucionCaja());
		JSONObject joResultado = ConexionCaja.ejecutar("consultar", joParametros);
		JSONObject joRespuesta = new JSONObject();
		if (ConexionCaja.esVerdadero(joResultado)) {
			asignar((JSONObject) joResultado.get("salidaConsulta"));
			joRespuesta.put("resultado", true);
		} else {
			setEstado("");
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", joResultado.get("mensaje"));
		}
		return joRespuesta;
	}

	/**
	 * Lista los documentos que cumplen las condiciones dadas: jaResultado con sus campos
	 */
	private JSONObject listar(JSONArray jaCondiciones) {
		// Each column is sent as a field object with an empty value, type "string" and an empty
		// fuente object.
		JSONObject joParametros = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		Iterator<String> iteratorCampo = camposConsulta().iterator();
		while (iteratorCampo.hasNext()) {
			JSONObject joCampo = ConexionCaja.campo(iteratorCampo.next(), "", "string");
			joCampo.put("fuente", new JSONObject());
			jaCampos.add(joCampo);
		}
		joParametros.put("tabla", "devolucion_caja");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		// Rows come back sorted by numero with no grouping.
		joParametros.put("orderBy", "numero");
		joParametros.put("orden", "");
		joParametros.put("groupBy", "");
		joParametros.put("limiteInicio", "0");
		joParametros.put("limiteFin", "0");
		JSONObject joResultado = ConexionCaja.ejecutar("listarTabla", joParametros);
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaResultado = new JSONArray();
		// A failed call and a call with no rows both end as resultado false with an empty
		// jaResultado.
		if (ConexionCaja.esVerdadero(joResultado)) {
			Iterator<JSONObject> iteratorFila = ((JSONArray) joResultado.get("jsonResultado")).iterator();
			while (iteratorFila.hasNext()) {
				JSONObject joFila = iteratorFila.next();
				// Each row gets a fresh object so its fields, key included, are serialized
				// independently of this instance.
				DevolucionCaja documento = new DevolucionCaja();
				documento.asignar(joFila);
				documento.setIdAlmacen(ConexionCaja.entero(joFila.get("id_almacen")));
				documento.setNumero(ConexionCaja.entero(joFila.get("numero")));
				jaResultado.add(documento.aJson());
			}
		}
		joRespuesta.put("resultado", !jaResultado.isEmpty());
		joRespuesta.put("jaResultado", jaResultado);
		return joRespuesta;
	}

	/**
	 * Conversion of the whole object is delegated to UtilJson.objectToJson.
	 */
	JSONObject aJson() {
		return com.pos.util.UtilJson.objectToJson(this);
	}

	/**
	 * Deja el documento pendiente de exportar otra vez al host padre
	 */
	public JSONObject actualizarFechaExportacion() {
		// No fields are sent: the action name and the key conditions alone select the row and the
		// change.
		return ConexionCaja.actualizar("actualizarFechaExportacion", "devolucion_caja", new JSONArray(), condicionesDevolucionCaja());
	}

	public JSONObject calcularNumeroSiguienteDevolucionCaja() {
		// Needs idAlmacen set. The number is derived by ConexionCaja.calcularNumeroSiguiente,
		// max(numero) + 1 for the store.
		return ConexionCaja.calcularNumeroSiguiente("devolucion_caja", getIdAlmacen());
	}

	public JSONObject adicionarDevolucionCaja() {
		// Every value travels as text with a type tag: integers via Integer.toString, fecha as
		// "timestamp", documento_cliente as "long" and valor as "double", so 1500.5 is sent as
		// "1500.5".
		JSONArray jaCamposAccion = new JSONArray();
		jaCamposAccion.add(ConexionCaja.campo("id_almacen", Integer.toString(getIdAlmacen()), "int"));
		jaCamposAccion.add(ConexionCaja.campo("numero", Integer.toString(getNumero()), "int"));
		jaCamposAccion.add(ConexionCaja.campo("id_caja", Integer.toString(getIdCajaEmision()), "int"));
		jaCamposAccion.add(ConexionCaja.campo("id_caja_factura", Integer.toString(getIdCajaFactura()), "int"));
		jaCamposAccion.add(ConexionCaja.campo("numero_factura", Integer.toString(getNumeroFactura()), "int"));
		jaCamposAccion.add(ConexionCaja.campo("id_usuario", getIdUsuario(), "string"));
		jaCamposAccion.add(ConexionCaja.campo("id_cajero", Integer.toString(getIdCajero()), "int"));
		jaCamposAccion.add(ConexionCaja.campo("origen", getOrigen(), "string"));
		jaCamposAccion.add(ConexionCaja.campo("numero_origen", Integer.toString(getNumeroOrigen()), "int"));
		jaCamposAccion.add(ConexionCaja.campo("fecha", getFecha(), "timestamp"));
		jaCamposAccion.add(ConexionCaja.campo("nombre_cliente", getNombreCliente(), "string"));
		jaCamposAccion.add(ConexionCaja.campo("documento_cliente", Long.toString(getDocumentoCliente()), "long"));
		jaCamposAccion.add(ConexionCaja.campo("email_cliente", getEmailCliente(), "string"));
		jaCamposAccion.add(ConexionCaja.campo("telefono_cliente", getTelefonoCliente(), "string"));
		jaCamposAccion.add(ConexionCaja.campo("detalle", getDetalle(), "string"));
		jaCamposAccion.add(ConexionCaja.campo("valor", Double.toString(getValor()), "double"));
		jaCamposAccion.add(ConexionCaja.campo("estado", getEstado(), "string"));
		return ConexionCaja.grabar("devolucion_caja", jaCamposAccion);
	}

	/**
	 * Cambia el estado (p. ej. pendiente a activo al pagarse) y el cajero que la paga
	 */
	public JSONObject actualizarEstadoDevolucionCaja() {
		// Only estado and id_cajero change, and the row is found by idAlmacen and numero, so those
		// two must be set before the call.
		JSONArray jaCamposAccion = new JSONArray();
		jaCamposAccion.add(ConexionCaja.campo("estado", getEstado(), "string"));
		jaCamposAccion.add(ConexionCaja.campo("id_cajero", Integer.toString(getIdCajero()), "int"));
		return ConexionCaja.actualizar("actualizar", "devolucion_caja", jaCamposAccion, condicionesDevolucionCaja());
	}

	/**
	 * Devoluciones de caja del almacen en el estado dado emitidas por la caja dada
	 */
	public JSONObject listarDevolucionCaja() {
		// All three filters are equality conditions, so idAlmacen, estado and idCajaEmision must
		// be set first.
		JSONArray jaCondiciones = new JSONArray();
		jaCondiciones.add(ConexionCaja.condicion("id_almacen", Integer.toString(getIdAlmacen()), "int"));
		jaCondiciones.add(ConexionCaja.condicion("estado", getEstado(), "string"));
		jaCondiciones.add(ConexionCaja.condicion("id_caja", Integer.toString(getIdCajaEmision()), "int"));
		return listar(jaCondiciones);
	}

	public int getIdAlmacen() {
		return idAlmacen;
	}

	public void setIdAlmacen(int idAlmacen) {
		this.idAlmacen = idAlmacen;
	}

	public int getNumero() {
		return numero;
	}

	public void setNumero(int numero) {
		this.numero = numero;
	}

	public int getIdCajaEmision() {
		return idCajaEmision;
	}

	public void setIdCajaEmision(int idCajaEmision) {
		this.idCajaEmision = idCajaEmision;
	}

	public int getIdCajaFactura() {
		return idCajaFactura;
	}

	public void setIdCajaFactura(int idCajaFactura) {
		this.idCajaFactura = idCajaFactura;
	}

	public int getNumeroFactura() {
		return numeroFactura;
	}

	public void setNumeroFactura(int numeroFactura) {
		this.numeroFactura = numeroFactura;
	}

	public String getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(String idUsuario) {
		this.idUsuario = idUsuario;
	}

	public int getIdCajero() {
		return idCajero;
	}

	public void setIdCajero(int idCajero) {
		this.idCajero = idCajero;
	}

	public String getOrigen() {
		return origen;
	}

	public void setOrigen(String origen) {
		this.origen = origen;
	}

	public int getNumeroOrigen() {
		return numeroOrigen;
	}

	public void setNumeroOrigen(int numeroOrigen) {
		this.numeroOrigen = numeroOrigen;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getNombreCliente() {
		return nombreCliente;
	}

	public void setNombreCliente(String nombreCliente) {
		this.nombreCliente = nombreCliente;
	}

	public long getDocumentoCliente() {
		return documentoCliente;
	}

	public void setDocumentoCliente(long documentoCliente) {
		this.documentoCliente = documentoCliente;
	}

	public String getEmailCliente() {
		return emailCliente;
	}

	public void setEmailCliente(String emailCliente) {
		this.emailCliente = emailCliente;
	}

	public String getTelefonoCliente() {
		return telefonoCliente;
	}

	public void setTelefonoCliente(String telefonoCliente) {
		this.telefonoCliente = telefonoCliente;
	}

	public String getDetalle() {
		return detalle;
	}

	public void setDetalle(String detalle) {
		this.detalle = detalle;
	}

	public double getValor() {
		return valor;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}
}
