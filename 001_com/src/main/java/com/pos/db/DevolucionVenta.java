/*
 * Holds the filters and values for one store's sales returns and turns them into host requests
 * through ConexionHost. acumularDevolucionVenta reads the day's returns not yet accounted for,
 * totalled per VAT rate. actualizarContabilizacionDevolucionVenta then stamps that day's rows with
 * the voucher held in idTipoComprobanteContable and numeroComprobanteContable.
 * actualizarFechaExportacionDevolucionVenta works on a single return, picked by idAlmacen and
 * numero. Every request reads only these fields, so the setters must be called first.
 */
package com.pos.db;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Devoluciones de venta del host para su exportacion al ERP y su contabilizacion diaria (tabla devolucion_venta)
 */
public class DevolucionVenta {

	/**
	 * idAlmacen filters every request. fecha feeds the totals and the accounting update, estado
	 * only the totals, and numero and the export fields only the export update.
	 */
	private int idAlmacen;
	private String fecha = "";
	private String estado = "";
	private String idTipoComprobanteContable = "";
	private int numeroComprobanteContable;
	private int numero;
	private String fechaExportacion = "";
	private String estadoExportacion = "";

	/**
	 * Devoluciones de venta del almacen en el dia y estado dados, sumadas por tarifa de IVA de sus items
	 */
	public JSONObject acumularDevolucionVenta() {
		// The dv. prefix keeps these filters on the return header, since the joined item rows also
		// carry id_almacen.
		JSONArray jaCondiciones = new JSONArray();
		jaCondiciones.add(ConexionHost.condicion("dv.id_almacen", Integer.toString(getIdAlmacen()), "int", "="));
		jaCondiciones.add(ConexionHost.condicion("cast(dv.fecha as date)", getFecha(), "date", "="));
		jaCondiciones.add(ConexionHost.condicion("dv.estado", getEstado(), "string", "="));
		// solo lo que aun no se ha contabilizado: el ultimo dia contabilizado se vuelve a revisar
		jaCondiciones.add(ConexionHost.condicion("dv.id_tipo_comprobante_contable", "null", "string", " is "));
		// Items are joined by store and return number, and each item's base_iva row supplies its
		// rate. Grouping by bi.base gives one row per rate: items at rates 19 and 5 give {iva:
		// 19.0, valor, valorIva} and {iva: 5.0, valor, valorIva}, all as doubles.
		return ConexionHost.acumular("devolucion_venta dv join item_devolucion_venta idv on idv.id_almacen = dv.id_almacen and idv.numero = dv.numero"
				+ " join base_iva bi on bi.id = idv.id_base_iva", jaCondiciones, new String[][] { { "bi.base", "iva", "double" },
				{ "sum(idv.valor)", "valor", "double" }, { "sum(idv.valor_iva)", "valorIva", "double" } }, "bi.base");
	}

	public JSONObject actualizarContabilizacionDevolucionVenta() {
		return ConexionHost.actualizarContabilizacion("devolucion_venta", getIdAlmacen(), getFecha(), getIdTipoComprobanteContable(), getNumeroComprobanteContable());
	}

	/**
	 * Marca la devolucion como exportada al ERP (fecha y destino)
	 */
	public JSONObject actualizarFechaExportacionDevolucionVenta() {
		JSONArray jaCamposAccion = new JSONArray();
		JSONObject joCampo = new JSONObject();
		joCampo.put("campo", "fecha_exportacion");
		joCampo.put("valor", getFechaExportacion());
		joCampo.put("tipo", "timestamp");
		jaCamposAccion.add(joCampo);
		joCampo = new JSONObject();
		joCampo.put("campo", "estado_exportacion");
		joCampo.put("valor", getEstadoExportacion());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		JSONArray jaCondiciones = new JSONArray();
		jaCondiciones.add(ConexionHost.condicion("id_almacen", Integer.toString(getIdAlmacen()), "int", "="));
		// There is no date condition: store plus return number selects the row. A numero left at
		// its default selects return number 0.
		jaCondiciones.add(ConexionHost.condicion("numero", Integer.toString(getNumero()), "int", "="));
		return ConexionHost.actualizar("devolucion_venta", jaCamposAccion, jaCondiciones);
	}

	public int getIdAlmacen() {
		return idAlmacen;
	}

	public void setIdAlmacen(int idAlmacen) {
		this.idAlmacen = idAlmacen;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getIdTipoComprobanteContable() {
		return idTipoComprobanteContable;
	}

	public void setIdTipoComprobanteContable(String idTipoComprobanteContable) {
		this.idTipoComprobanteContable = idTipoComprobanteContable;
	}

	public int getNumeroComprobanteContable() {
		return numeroComprobanteContable;
	}

	public void setNumeroComprobanteContable(int numeroComprobanteContable) {
		this.numeroComprobanteContable = numeroComprobanteContable;
	}

	public int getNumero() {
		return numero;
	}

	public void setNumero(int numero) {
		this.numero = numero;
	}

	public String getFechaExportacion() {
		return fechaExportacion;
	}

	/**
	 * Sent with type "timestamp"; if the setter is never called, the default empty text is sent as
	 * is.
	 */
	public void setFechaExportacion(String fechaExportacion) {
		this.fechaExportacion = fechaExportacion;
	}

	public String getEstadoExportacion() {
		return estadoExportacion;
	}

	public void setEstadoExportacion(String estadoExportacion) {
		this.estadoExportacion = estadoExportacion;
	}
}
