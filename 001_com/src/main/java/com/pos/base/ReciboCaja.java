/*
 * Carries one recibo_caja row, keyed by store and number, and reads or writes it through
 * ConexionCaja. consultarReciboCaja fills every non-key field from the stored row.
 * adicionarReciboCaja inserts all fields, while actualizarSaldoReciboCaja and
 * actualizarFechaExportacion change an existing row found by the key. idAlmacen and numero must be
 * set before any call that builds conditions.
 */
package com.pos.base;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Recibo de caja (tabla recibo_caja): dinero que el cliente deja en caja y redime despues, por almacen y numero
 */
public class ReciboCaja {

	/**
	 * idAlmacen and numero form the key in every condition built by condicionesRecibo.
	 */
	private int idAlmacen;
	private int numero;
	/**
	 * Read by parsing the column text as a long, with null taken as 0.
	 */
	private long numeroInterno;
	/**
	 * Stored in column id_caja.
	 */
	private int idCajaRecepcion;
	private String idUsuario = "";
	private int idCajero;
	private String origen = "";
	private int idTipoReciboCaja;
	private String fecha = "";
	private String nombreCliente = "";
	private long documentoCliente;
	private String emailCliente = "";
	private String telefonoCliente = "";
	private String detalle = "";
	/**
	 * Stored in id_medio_pago together with id_entidad_bancaria. Both are integers that read as 0
	 * when the column is null.
	 */
	private int idMedioPago;
	private int idEntidadBancaria;
	private double valorPago;
	private double efectivoRecibido;
	/**
	 * porcentajeComision and valorComision are stored as given, and nothing in this class derives
	 * one from the other.
	 */
	private double porcentajeComision;
	private double valorComision;
	/**
	 * Sent with type "date", unlike fecha, which is sent as "timestamp".
	 */
	private String fechaCaducidad = "";
	/**
	 * Read from saldo_pendiente, null as 0, and written alone by actualizarSaldoReciboCaja.
	 */
	private double saldoPendiente;
	private String estado = "";

	/**
	 * Equality on id_almacen and numero, shared by the read and both updates.
	 */
	private JSONArray condicionesRecibo() {
		JSONArray jaCondiciones = new JSONArray();
		jaCondiciones.add(ConexionCaja.condicion("id_almacen", Integer.toString(getIdAlmacen()), "int"));
		jaCondiciones.add(ConexionCaja.condicion("numero", Integer.toString(getNumero()), "int"));
		return jaCondiciones;
	}

	public JSONObject consultarReciboCaja() {
		JSONObject joParametros = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		// The key columns are not requested, so idAlmacen and numero keep the values used in the
		// conditions.
		String[] arrayCampos = { "numero_interno", "id_caja", "id_usuario", "id_cajero", "origen", "id_tipo_recibo_caja", "fecha",
				"nombre_cliente", "documento_cliente", "email_cliente", "telefono_cliente", "detalle", "id_medio_pago",
				"id_entidad_bancaria", "valor_pago", "efectivo_recibido", "porcentaje_comision", "valor_comision", "fecha_caducidad",
				"saldo_pendiente", "estado" };
		for (String strCampo : arrayCampos) {
			jaCampos.add(strCampo);
		}
		joParametros.put("tabla", "recibo_caja");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", condicionesRecibo());
		JSONObject joResultado = ConexionCaja.ejecutar("consultar", joParametros);
		JSONObject joRespuesta = new JSONObject();
		// On failure estado is reset to "" and the method returns before touching any other field.
		if (!ConexionCaja.esVerdadero(joResultado)) {
			setEstado("");
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", joResultado.get("mensaje"));
			return joRespuesta;
		}
		JSONObject joRC = (JSONObject) joResultado.get("salidaConsulta");
		// A null column prints as "null", which the replace turns into "0", giving 0. Any other
		// value must be whole-number text, since "12.0" would throw.
		setNumeroInterno(Long.parseLong(String.valueOf(joRC.get("numero_interno")).replace("null", "0")));
		setIdCajaRecepcion(ConexionCaja.entero(joRC.get("id_caja")));
		// String.valueOf turns a null id_usuario into the text "null", whereas the casts used for
		// the other text columns keep null.
		setIdUsuario(String.valueOf(joRC.get("id_usuario")));
		setIdCajero(ConexionCaja.entero(joRC.get("id_cajero")));
		setOrigen((String) joRC.get("origen"));
		setIdTipoReciboCaja(ConexionCaja.entero(joRC.get("id_tipo_recibo_caja")));
		setFecha((String) joRC.get("fecha"));
		setNombreCliente((String) joRC.get("nombre_cliente"));
		// Same null-to-0 conversion as numero_interno, so the value must be whole-number text.
		setDocumentoCliente(Long.parseLong(String.valueOf(joRC.get("documento_cliente")).replace("null", "0")));
		setEmailCliente((String) joRC.get("email_cliente"));
		setTelefonoCliente((String) joRC.get("telefono_cliente"));
		setDetalle((String) joRC.get("detalle"));
		setIdMedioPago(ConexionCaja.entero(joRC.get("id_medio_pago")));
		setIdEntidadBancaria(ConexionCaja.entero(joRC.get("id_entidad_bancaria")));
		// Decimal columns pass through ConexionCaja.decimal, so a null amount reads as 0.0.
		setValorPago(ConexionCaja.decimal(joRC.get("valor_pago")));
		setEfectivoRecibido(ConexionCaja.decimal(joRC.get("efectivo_recibido")));
		setPorcentajeComision(ConexionCaja.decimal(joRC.get("porcentaje_comision")));
		setValorComision(ConexionCaja.decimal(joRC.get("valor_comision")));
		setFechaCaducidad((String) joRC.get("fecha_caducidad"));
		setSaldoPendiente(ConexionCaja.decimal(joRC.get("saldo_pendiente")));
		setEstado((String) joRC.get("estado"));
		joRespuesta.put("resultado", true);
		return joRespuesta;
	}

	/**
	 * Siguiente numero de recibo del almacen: numeroSiguiente
	 */
	public JSONObject calcularNumeroSiguienteReciboCaja() {
		// numeroSiguiente is max(numero) + 1 among the store's receipts: 41 gives 42, and a store
		// without receipts gives 1.
		return ConexionCaja.calcularNumeroSiguiente("recibo_caja", getIdAlmacen());
	}

	public JSONObject adicionarReciboCaja() {
		// Every field is sent as typed text: numero_interno and documento_cliente as "long", the
		// amounts as "double", fecha as "timestamp" and fecha_caducidad as "date".
		JSONArray jaCamposAccion = new JSONArray();
		jaCamposAccion.add(ConexionCaja.campo("id_almacen", Integer.toString(getIdAlmacen()), "int"));
		jaCamposAccion.add(ConexionCaja.campo("numero", Integer.toString(getNumero()), "int"));
		jaCamposAccion.add(ConexionCaja.campo("numero_interno", Long.toString(getNumeroInterno()), "long"));
		jaCamposAccion.add(ConexionCaja.campo("id_caja", Integer.toString(getIdCajaRecepcion()), "int"));
		jaCamposAccion.add(ConexionCaja.campo("id_usuario", getIdUsuario(), "string"));
		jaCamposAccion.add(ConexionCaja.campo("id_cajero", Integer.toString(getIdCajero()), "int"));
		jaCamposAccion.add(ConexionCaja.campo("origen", getOrigen(), "string"));
		jaCamposAccion.add(ConexionCaja.campo("id_tipo_recibo_caja", Integer.toString(getIdTipoReciboCaja()), "int"));
		jaCamposAccion.add(ConexionCaja.campo("fecha", getFecha(), "timestamp"));
		jaCamposAccion.add(ConexionCaja.campo("nombre_cliente", getNombreCliente(), "string"));
		jaCamposAccion.add(ConexionCaja.campo("documento_cliente", Long.toString(getDocumentoCliente()), "long"));
		jaCamposAccion.add(ConexionCaja.campo("email_cliente", getEmailCliente(), "string"));
		jaCamposAccion.add(ConexionCaja.campo("telefono_cliente", getTelefonoCliente(), "string"));
		jaCamposAccion.add(ConexionCaja.campo("detalle", getDetalle(), "string"));
		jaCamposAccion.add(ConexionCaja.campo("id_medio_pago", Integer.toString(getIdMedioPago()), "int"));
		jaCamposAccion.add(ConexionCaja.campo("id_entidad_bancaria", Integer.toString(getIdEntidadBancaria()), "int"));
		jaCamposAccion.add(ConexionCaja.campo("valor_pago", Double.toString(getValorPago()), "double"));
		jaCamposAccion.add(ConexionCaja.campo("efectivo_recibido", Double.toString(getEfectivoRecibido()), "double"));
		jaCamposAccion.add(ConexionCaja.campo("porcentaje_comision", Double.toString(getPorcentajeComision()), "double"));
		jaCamposAccion.add(ConexionCaja.campo("valor_comision", Double.toString(getValorComision()), "double"));
		jaCamposAccion.add(ConexionCaja.campo("fecha_caducidad", getFechaCaducidad(), "date"));
		jaCamposAccion.add(ConexionCaja.campo("saldo_pendiente", Double.toString(getSaldoPendiente()), "double"));
		jaCamposAccion.add(ConexionCaja.campo("estado", getEstado(), "string"));
		return ConexionCaja.grabar("recibo_caja", jaCamposAccion);
	}

	public JSONObject actualizarSaldoReciboCaja() {
		// Only saldo_pendiente changes, and no subtraction happens here. For a balance of 1000
		// with 300 redeemed, set saldoPendiente to 700 before calling.
		JSONArray jaCamposAccion = new JSONArray();
		jaCamposAccion.add(ConexionCaja.campo("saldo_pendiente", Double.toString(getSaldoPendiente()), "double"));
		return ConexionCaja.actualizar("actualizar", "recibo_caja", jaCamposAccion, condicionesRecibo());
	}

	/**
	 * Deja el recibo pendiente de exportar otra vez al host padre
	 */
	public JSONObject actualizarFechaExportacion() {
		// No fields are sent: the action name and the key conditions decide the change.
		return ConexionCaja.actualizar("actualizarFechaExportacion", "recibo_caja", new JSONArray(), condicionesRecibo());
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

	public long getNumeroInterno() {
		return numeroInterno;
	}

	public void setNumeroInterno(long numeroInterno) {
		this.numeroInterno = numeroInterno;
	}

	public void setIdCajaRecepcion(int idCajaRecepcion) {
		this.idCajaRecepcion = idCajaRecepcion;
	}

	public int getIdCajaRecepcion() {
		return idCajaRecepcion;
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

	public int getIdTipoReciboCaja() {
		return idTipoReciboCaja;
	}

	public void setIdTipoReciboCaja(int idTipoReciboCaja) {
		this.idTipoReciboCaja = idTipoReciboCaja;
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

	public int getIdMedioPago() {
		return idMedioPago;
	}

	public void setIdMedioPago(int idMedioPago) {
		this.idMedioPago = idMedioPago;
	}

	public int getIdEntidadBancaria() {
		return idEntidadBancaria;
	}

	public void setIdEntidadBancaria(int idEntidadBancaria) {
		this.idEntidadBancaria = idEntidadBancaria;
	}

	public double getValorPago() {
		return valorPago;
	}

	public void setValorPago(double valorPago) {
		this.valorPago = valorPago;
	}

	public double getEfectivoRecibido() {
		return efectivoRecibido;
	}

	public void setEfectivoRecibido(double efectivoRecibido) {
		this.efectivoRecibido = efectivoRecibido;
	}

	public double getPorcentajeComision() {
		return porcentajeComision;
	}

	public void setPorcentajeComision(double porcentajeComision) {
		this.porcentajeComision = porcentajeComision;
	}

	public double getValorComision() {
		return valorComision;
	}

	public void setValorComision(double valorComision) {
		this.valorComision = valorComision;
	}

	public String getFechaCaducidad() {
		return fechaCaducidad;
	}

	public void setFechaCaducidad(String fechaCaducidad) {
		this.fechaCaducidad = fechaCaducidad;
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
