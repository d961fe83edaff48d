package com.pos.db;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Devoluciones de caja del host para su contabilizacion diaria (tabla devolucion_caja)
 */
public class DevolucionCaja {

	private int idAlmacen;
	private String fecha = "";
	private String estado = "";
	private String idTipoComprobanteContable = "";
	private int numeroComprobanteContable;

	/**
	 * Valor total de las devoluciones de caja del almacen en el dia y estado dados
	 */
	public JSONObject acumularDevolucionCaja() {
		JSONArray jaCondiciones = new JSONArray();
		// fecha starts as "", so a date must be set before calling or the date condition gets an
		// empty value.
		jaCondiciones.add(ConexionHost.condicion("id_almacen", Integer.toString(getIdAlmacen()), "int", "="));
		jaCondiciones.add(ConexionHost.condicion("cast(fecha as date)", getFecha(), "date", "="));
		jaCondiciones.add(ConexionHost.condicion("estado", getEstado(), "string", "="));
		// solo lo que aun no se ha contabilizado: el ultimo dia contabilizado se vuelve a revisar
		jaCondiciones.add(ConexionHost.condicion("id_tipo_comprobante_contable", "null", "string", " is "));
		// There are no grouping columns, so everything matching is summed under the single key
		// "valor".
		return ConexionHost.acumular("devolucion_caja", jaCondiciones, new String[][] { { "sum(valor)", "valor", "double" } }, "");
	}

	public JSONObject actualizarContabilizacionDevolucionCaja() {
		// Marks every pending devolucion_caja of the almacen and day, not only those with the
		// estado used in acumularDevolucionCaja.
		return ConexionHost.actualizarContabilizacion("devolucion_caja", getIdAlmacen(), getFecha(), getIdTipoComprobanteContable(), getNumeroComprobanteContable());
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
}
