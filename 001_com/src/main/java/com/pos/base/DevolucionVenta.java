/*
 * Maps one devolucion_venta row, keyed by store and number, onto fields and back through
 * ConexionCaja. consultarDevolucionVenta copies a single row into this object, and
 * listarDevolucionVenta returns every row of a store for one day as JSON. The only writes are
 * re-marking the row for export and storing a new saldo_pendiente, so the other columns are only
 * read here.
 */
package com.pos.base;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Devolucion de venta (tabla devolucion_venta): mercancia devuelta de una factura; su saldo se redime como medio de pago
 */
public class DevolucionVenta {

	/**
	 * idAlmacen and numero form the key used by every single-row condition below.
	 */
	private int idAlmacen;
	private int numero;
	private int idCajaFactura;
	private int numeroFactura;
	private String idUsuario = "";
	private String fecha = "";
	private String nombreCliente = "";
	private long documentoCliente;
	private String telefonoCliente = "";
	private String detalle = "";
	private double valor;
	/**
	 * Read from saldo_pendiente, with null as 0, and written back only by
	 * actualizarSaldoDevolucionVenta.
	 */
	private double saldoPendiente;
	private String estado = "";

	/**
	 * Equality on id_almacen and numero, shared by the read and both updates so they hit the same
	 * row.
	 */
	private JSONArray condicionesDevolucionVenta() {
		JSONArray jaCondiciones = new JSONArray();
		jaCondiciones.add(ConexionCaja.condicion("id_almacen", Integer.toString(getIdAlmacen()), "int"));
		jaCondiciones.add(ConexionCaja.condicion("numero", Integer.toString(getNumero()), "int"));
		return jaCondiciones;
	}

	/**
	 * Leaves the key fields untouched, reads null numeric columns as 0, and truncates
	 * documento_cliente after parsing it as a double, so "800456.0" becomes 800456. Text columns
	 * must hold strings or null.
	 */
	private void asignar(JSONObject joFila) {
		setIdCajaFactura(ConexionCaja.entero(joFila.get("id_caja_factura")));
		setNumeroFactura(ConexionCaja.entero(joFila.get("numero_factura")));
		setIdUsuario((String) joFila.get("id_usuario"));
		setFecha((String) joFila.get("fecha"));
		setNombreCliente((String) joFila.get("nombre_cliente"));
		setDocumentoCliente((long) ConexionCaja.decimal(joFila.get("documento_cliente")));
		setTelefonoCliente((String) joFila.get("telefono_cliente"));
		setDetalle((String) joFila.get("detalle"));
		setValor(ConexionCaja.decimal(joFila.get("valor")));
		setSaldoPendiente(ConexionCaja.decimal(joFila.get("saldo_pendiente")));
		setEstado((String) joFila.get("estado"));
	}

	/**
	 * Columns for both reads, the key first; asignar reads these same names back.
	 */
	private static JSONArray camposConsulta() {
		JSONArray jaCampos = new JSONArray();
		for (String strCampo : new String[] { "id_almacen", "numero",
				"id_caja_factura",
				"numero_factura",
				"id_usuario",
				"fecha",
				"nombre_cliente",
				"documento_cliente",
				"telefono_cliente",
				"detalle",
				"valor",
				"saldo_pendiente",
				"estado" }) {
			jaCampos.add(strCampo);
		}
		return jaCampos;
	}

	/**
	 * On failure estado becomes "" and the other fields keep their previous values.
	 */
	public JSONObject consultarDevolucionVenta() {
		JSONObject joParametros = new JSONObject();
		joParametros.put("tabla", "devolucion_venta");
		joParametros.put("campos", camposConsulta());
		joParametros.put("condiciones", condicionesDevolucionVenta());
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
		JSONObject joParametros = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		Iterator<String> iteratorCampo = camposConsulta().iterator();
		while (iteratorCampo.hasNext()) {
			// Each column becomes a field object with empty value, type "string" and empty fuente.
			JSONObject joCampo = ConexionCaja.campo(iteratorCampo.next(), "", "string");
			joCampo.put("fuente", new JSONObject());
			jaCampos.add(joCampo);
		}
		joParametros.put("tabla", "devolucion_venta");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("orderBy", "numero");
		joParametros.put("orden", "");
		joParametros.put("groupBy", "");
		joParametros.put("limiteInicio", "0");
		joParametros.put("limiteFin", "0");
		JSONObject joResultado = ConexionCaja.ejecutar("listarTabla", joParametros);
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaResultado = new JSONArray();
		// An error and an empty result both give resultado false with an empty jaResultado.
		if (ConexionCaja.esVerdadero(joResultado)) {
			Iterator<JSONObject> iteratorFila = ((JSONArray) joResultado.get("jsonResultado")).iterator();
			while (iteratorFila.hasNext()) {
				JSONObject joFila = iteratorFila.next();
				// A new object per row keeps each serialized row separate from this instance.
				DevolucionVenta documento = new DevolucionVenta();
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

	JSONObject aJson() {
		return com.pos.util.UtilJson.objectToJson(this);
	}

	/**
	 * Deja el documento pendiente de exportar otra vez al host padre
	 */
	public JSONObject actualizarFechaExportacion() {
		// Sends no fields; only the action name and the key conditions select the change.
		return ConexionCaja.actualizar("actualizarFechaExportacion", "devolucion_venta", new JSONArray(), condicionesDevolucionVenta());
	}

	/**
	 * Writes whatever saldoPendiente now holds, so the caller computes the new balance first;
	 * 2500.0 is sent as "2500.0".
	 */
	public JSONObject actualizarSaldoDevolucionVenta() {
		JSONArray jaCamposAccion = new JSONArray();
		jaCamposAccion.add(ConexionCaja.campo("saldo_pendiente", Double.toString(getSaldoPendiente()), "double"));
		return ConexionCaja.actualizar("actualizar", "devolucion_venta", jaCamposAccion, condicionesDevolucionVenta());
	}

	/**
	 * Devoluciones de venta del almacen en la fecha (yyyy-MM-dd)
	 */
	public JSONObject listarDevolucionVenta() {
		JSONArray jaCondiciones = new JSONArray();
		jaCondiciones.add(ConexionCaja.condicion("id_almacen", Integer.toString(getIdAlmacen()), "int"));
		// Casting fecha to date on the database side compares only the day, so rows from any time
		// of that day match.
		jaCondiciones.add(ConexionCaja.condicion("cast(fecha as date)", getFecha(), "date"));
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

	public double getSaldoPendiente() {
		return saldoPendiente;
	}

	public void setSaldoPendiente(double saldoPendiente) {
		this.saldoPendiente = saldoPendiente;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}
}
