package com.pos.Pos;

import com.pos.db.Almacen;
import com.pos.db.DevolucionVenta;
import com.pos.db.ItemDevolucionVenta;
import com.pos.db.Parametro;
import com.pos.util.FuncionesFecha;
import com.pos.util.LogSincronizacion;
import com.pos.util.UtilNumero;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Exportacion extends Thread {

	private String strMencomentario;
	private int idAtributoConsignacion = 0;

	LogSincronizacion logSincronizacion = new LogSincronizacion();

	/**
	 * Contabiliza las devoluciones de venta liquidadas de un almacen en una fecha.
	 * 
	 * @param joParametroContabilizacion
	 * @return resultado de aplicar la contabilizacion, el del movimiento que fallo
	 *         o null si no se pudo guardar el encabezado
	 */
	private JSONObject contabilizacionDevolucionVentasDia(JSONObject joParametroContabilizacion) {
		JSONObject joResultado = new JSONObject();

		JSONObject joMovimiento = new JSONObject();

		JSONObject joResultadoAC = new JSONObject();

		int intIdAlmacen = (Integer) joParametroContabilizacion.get("idPunto");
		String strFecha = (String) joParametroContabilizacion.get("fecha");
		String strTipoComprobanteContable = (String) joParametroContabilizacion.get("tipoComprobante");
		String strNombreComprobanteContable = (String) joParametroContabilizacion.get("nombre");
		boolean blnNumeracionAutomatica = (Boolean) joParametroContabilizacion.get("numeracionAutomatica");
		String strFechaPSL = FuncionesFecha.formatearFecha(strFecha, "YYYY-mm-dd", "dd/mm/YYYY");

		this.almacen = new Almacen();
		this.almacen.setId(intIdAlmacen);
		this.almacen.consultarAlmacen();
		String strDivision = this.almacen.getDivision();

		String strCtaDev = "417505";

		this.devolucionVenta = new DevolucionVenta();
		this.devolucionVenta.setIdAlmacen(intIdAlmacen);
		this.devolucionVenta.setFecha(strFecha);
		this.devolucionVenta.setEstado("liquidado");
		joResultado = this.devolucionVenta.acumularDevolucionVenta();

		if (((Boolean) joResultado.get("resultado")).booleanValue()) {
			JSONArray jaDV = new JSONArray();

			int intIM = 1;

			JSONObject joParametro = new JSONObject();
			joParametro.put("numeracionAutomatica", Boolean.valueOf(blnNumeracionAutomatica));
			joParametro.put("fecha", strFecha);
			String[] arrayFecha = strFecha.split("-");
			this.strMencomentario = (new StringBuilder(String.valueOf(strNombreComprobanteContable))).append(" DEL ").append(strFechaPSL).append(" ").append(strDivision).toString();

			joParametro.put("mendivision", strDivision);
			joParametro.put("menfuente", strTipoComprobanteContable);
			joParametro.put("menfechcont", strFechaPSL);
			joParametro.put("menperiodo", arrayFecha[1]);
			joParametro.put("menano", arrayFecha[0]);
			joParametro.put("mencodimoneextr", "COP");
			joParametro.put("mentipomone", "L");
			joParametro.put("menajusinfl", "N");
			joParametro.put("mencantidad", "0");
			joParametro.put("mencomentario", this.strMencomentario);
			joParametro.put("mengemele1librauxi", "0");
			joParametro.put("mengemele2librauxi", "0");
			joParametro.put("mengemele5librauxi", "0");
			JSONObject joResultadoEM = guardarEncabezadoMovimiento(joParametro);
			if (!((Boolean) joResultadoEM.get("resultado")).booleanValue()) {
				this.logSincronizacion.escribirLog("contabilizacion", (new StringBuilder("Error en la contabilizacion del movimiento ")).append(this.strMencomentario).toString(), null);
				return null;
			}

			double dblValorDevolucion = 0.0D;

			jaDV = (JSONArray) joResultado.get("jaResultado");
			Iterator<JSONObject> iteratorDV = jaDV.iterator();
			while (iteratorDV.hasNext()) {
				JSONObject joDV = iteratorDV.next();

				double dblBase = ((Double) joDV.get("iva")).doubleValue();
				double dblValor = ((Double) joDV.get("valor")).doubleValue();
				double dblValorIva = UtilNumero.redondearDecimal(((Double) joDV.get("valorIva")).doubleValue(), 0);
				double dblValorBruto = dblValor - dblValorIva;

				dblValorDevolucion += dblValor;

				if (dblBase > 0.0D) {
					System.out.println((new StringBuilder("lpq - dblBase: ")).append(Double.toString(dblBase)).toString());
					String strBase = Double.toString(dblBase).replace(".0", "");
					System.out.println((new StringBuilder("lpq - strBase: ")).append(strBase).toString());

					String strCta = "";
					if (dblBase < 10.0D) {
						strCta = (new StringBuilder(String.valueOf(strCtaDev))).append("0").append(strBase).toString();
					} else {
						strCta = (new StringBuilder(String.valueOf(strCtaDev))).append(strBase).toString();
					}

					joMovimiento = joParametro;
					joMovimiento.put("menfuente", strTipoComprobanteContable);
					joMovimiento.put("menseculine", Integer.toString(intIM));
					joMovimiento.put("mencuenta", strCta);
					joMovimiento.put("menoperacion", "1");
					joMovimiento.put("menidenelem1", "99");
					joMovimiento.put("mencodielem1", "0");
					joMovimiento.put("mencondetsaldelem1", "0");
					joMovimiento.put("menidenelem2", "99");
					joMovimiento.put("mencodielem2", "0");
					joMovimiento.put("mencondetsaldelem2", "0");
					joMovimiento.put("menidenelem3", "3");
					joMovimiento.put("mencodielem3", "222222222");
					joMovimiento.put("mencondetsaldelem3", "1");
					joMovimiento.put("menidenelem4", "99");
					joMovimiento.put("mencodielem4", "0");
					joMovimiento.put("mencondetsaldelem4", "0");
					joMovimiento.put("menidenelem5", "99");
					joMovimiento.put("mencondetsaldelem5", "0");
					joMovimiento.put("menvalomoneloca", Double.toString(dblValorBruto));
					joMovimiento.put("menvalobasereteiva", "0");
					joMovimiento.put("mendiasdife", "0");
					joMovimiento.put("mengemele3librauxi", "222222222");
					joMovimiento.put("mengemele4librauxi", "0");
					JSONObject joResultadoM = guardarMovimiento(joMovimiento);
					if (!((Boolean) joResultadoM.get("resultado")).booleanValue()) {
						return joResultadoM;
					}

					intIM++;

					joMovimiento = joParametro;
					joMovimiento.put("menfuente", strTipoComprobanteContable);
					joMovimiento.put("menseculine", Integer.toString(intIM));
					joMovimiento.put("mencuenta", "24080506");
					joMovimiento.put("menoperacion", "1");
					joMovimiento.put("menidenelem1", "99");
					joMovimiento.put("mencodielem1", "0");
					joMovimiento.put("mencondetsaldelem1", "0");
					joMovimiento.put("menidenelem2", "2");
					joMovimiento.put("mencodielem2", "IVA16");
					joMovimiento.put("mencondetsaldelem2", "1");
					joMovimiento.put("menidenelem3", "3");
					joMovimiento.put("mencodielem3", "222222222");
					joMovimiento.put("mencondetsaldelem3", "1");
					joMovimiento.put("menidenelem4", "4");
					joMovimiento.put("mencodielem4", this.almacen.getPrefijo());
					joMovimiento.put("mencondetsaldelem4", "0");
					joMovimiento.put("menidenelem5", "99");
					joMovimiento.put("mencondetsaldelem5", "0");
					joMovimiento.put("menvalomoneloca", Double.toString(dblValorIva));
					joMovimiento.put("menvalobasereteiva", Double.toString(dblValorBruto));
					joMovimiento.put("mendiasdife", "0");
					joMovimiento.put("mengemele3librauxi", "222222222");
					joMovimiento.put("mengemele4librauxi", "0");
					joResultadoM = guardarMovimiento(joMovimiento);
					if (!((Boolean) joResultadoM.get("resultado")).booleanValue()) {
						return joResultadoM;
					}

					intIM++;
					continue;
				}
				String strCta = (new StringBuilder(String.valueOf(strCtaDev))).append("00").toString();

				joMovimiento = joParametro;
				joMovimiento.put("menfuente", strTipoComprobanteContable);
				joMovimiento.put("menseculine", Integer.toString(intIM));
				joMovimiento.put("mencuenta", strCta);
				joMovimiento.put("menoperacion", "1");
				joMovimiento.put("menidenelem1", "99");
				joMovimiento.put("mencodielem1", "0");
				joMovimiento.put("mencondetsaldelem1", "0");
				joMovimiento.put("menidenelem2", "99");
				joMovimiento.put("mencodielem2", "0");
				joMovimiento.put("mencondetsaldelem2", "0");
				joMovimiento.put("menidenelem3", "3");
				joMovimiento.put("mencodielem3", "222222222");
				joMovimiento.put("mencondetsaldelem3", "1");
				joMovimiento.put("menidenelem4", "99");
				joMovimiento.put("mencodielem4", "0");
				joMovimiento.put("mencondetsaldelem4", "0");
				joMovimiento.put("menidenelem5", "99");
				joMovimiento.put("mencondetsaldelem5", "0");
				joMovimiento.put("menvalomoneloca", Double.toString(dblValor));
				joMovimiento.put("menvalobasereteiva", "0");
				joMovimiento.put("mendiasdife", "0");
				joMovimiento.put("mengemele3librauxi", "222222222");
				joMovimiento.put("mengemele4librauxi", "0");
				JSONObject joResultadoM = guardarMovimiento(joMovimiento);
				if (!((Boolean) joResultadoM.get("resultado")).booleanValue()) {
					return joResultadoM;
				}

				intIM++;
			}

			joMovimiento = joParametro;
			joMovimiento.put("menfuente", strTipoComprobanteContable);
			joMovimiento.put("menseculine", Integer.toString(intIM));
			joMovimiento.put("mencuenta", "28050505");
			joMovimiento.put("menoperacion", "2");
			joMovimiento.put("menidenelem1", "99");
			joMovimiento.put("mencodielem1", "0");
			joMovimiento.put("mencondetsaldelem1", "0");
			joMovimiento.put("menidenelem2", "99");
			joMovimiento.put("mencodielem2", "0");
			joMovimiento.put("mencondetsaldelem2", "0");
			joMovimiento.put("menidenelem3", "3");
			joMovimiento.put("mencodielem3", "222222222");
			joMovimiento.put("mencondetsaldelem3", "1");
			joMovimiento.put("menidenelem4", "4");
			joMovimiento.put("mencodielem4", this.almacen.getPrefijo());
			joMovimiento.put("mencondetsaldelem4", "2");
			joMovimiento.put("menidenelem5", "99");
			joMovimiento.put("mencondetsaldelem5", "0");
			joMovimiento.put("menvalomoneloca", Double.toString(dblValorDevolucion));
			joMovimiento.put("menvalobasereteiva", "0");
			joMovimiento.put("mendiasdife", "0");
			joMovimiento.put("mengemele3librauxi", "222222222");
			joMovimiento.put("mengemele4librauxi", "0");
			JSONObject joResultadoM = guardarMovimiento(joMovimiento);
			if (!((Boolean) joResultadoM.get("resultado")).booleanValue()) {
				return joResultadoM;
			}

			intIM++;

			this.itemDevolucionVenta = new ItemDevolucionVenta();
			this.itemDevolucionVenta.setIdAlmacen(intIdAlmacen);
			joResultado = this.itemDevolucionVenta.acumularSapiensItemDevolucionVenta();
			if (!((Boolean) joResultado.get("resultado")).booleanValue()) {
				try {
					JSONArray jaIDV = (JSONArray) joResultado.get("jaResultado");
					Iterator<JSONObject> iteratorIDV = jaIDV.iterator();
					while (iteratorIDV.hasNext()) {
						JSONObject joIDV = iteratorIDV.next();

						double dblCostoSapiens = ((Double) joIDV.get("valor")).doubleValue();

						if (dblCostoSapiens > 0.0D) {
							dblCostoSapiens = UtilNumero.redondearDecimal(dblCostoSapiens * 0.5D, 0);

							joMovimiento = joParametro;
							joMovimiento.put("menfuente", strTipoComprobanteContable);
							joMovimiento.put("menseculine", Integer.toString(intIM));
							joMovimiento.put("mencuenta", "14350520");
							joMovimiento.put("menoperacion", "1");
							joMovimiento.put("menidenelem1", "99");
							joMovimiento.put("mencodielem1", "0");
							joMovimiento.put("mencondetsaldelem1", "0");
							joMovimiento.put("menidenelem2", "99");
							joMovimiento.put("mencodielem2", "0");
							joMovimiento.put("mencondetsaldelem2", "0");
							joMovimiento.put("menidenelem3", "3");
							joMovimiento.put("mencodielem3", "19497281");
							joMovimiento.put("mencondetsaldelem3", "1");
							joMovimiento.put("menidenelem4", "99");
							joMovimiento.put("mencodielem4", "0");
							joMovimiento.put("mencondetsaldelem4", "0");
							joMovimiento.put("menidenelem5", "99");
							joMovimiento.put("mencondetsaldelem5", "0");
							joMovimiento.put("menvalomoneloca", Double.toString(dblCostoSapiens));
							joMovimiento.put("menvalobasereteiva", "0");
							joMovimiento.put("mendiasdife", "0");
							joMovimiento.put("mengemele3librauxi", "19497281");
							joMovimiento.put("mengemele4librauxi", "0");
							joResultadoM = guardarMovimiento(joMovimiento);
							if (!((Boolean) joResultadoM.get("resultado")).booleanValue()) {
								return joResultadoM;
							}

							intIM++;

							joMovimiento = joParametro;
							joMovimiento.put("menfuente", strTipoComprobanteContable);
							joMovimiento.put("menseculine", Integer.toString(intIM));
							joMovimiento.put("mencuenta", "61355602");
							joMovimiento.put("menoperacion", "2");
							joMovimiento.put("menidenelem1", "99");
							joMovimiento.put("mencodielem1", "0");
							joMovimiento.put("mencondetsaldelem1", "0");
							joMovimiento.put("menidenelem2", "99");
							joMovimiento.put("mencodielem2", "0");
							joMovimiento.put("mencondetsaldelem2", "0");
							joMovimiento.put("menidenelem3", "99");
							joMovimiento.put("mencodielem3", "0");
							joMovimiento.put("mencondetsaldelem3", "0");
							joMovimiento.put("menidenelem4", "99");
							joMovimiento.put("mencodielem4", "0");
							joMovimiento.put("mencondetsaldelem4", "0");
							joMovimiento.put("menidenelem5", "99");
							joMovimiento.put("mencondetsaldelem5", "0");
							joMovimiento.put("menvalomoneloca", Double.toString(dblCostoSapiens));
							joMovimiento.put("menvalobasereteiva", "0");
							joMovimiento.put("mendiasdife", "0");
							joMovimiento.put("mengemele3librauxi", "0");
							joMovimiento.put("mengemele4librauxi", "0");
							joResultadoM = guardarMovimiento(joMovimiento);
							if (!((Boolean) joResultadoM.get("resultado")).booleanValue()) {
								return joResultadoM;
							}

							intIM++;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			joResultadoAC = aplicarContabilizacion("documentos");
			if (((Boolean) joResultadoAC.get("resultado")).booleanValue()) {
				this.devolucionVenta = new DevolucionVenta();
				this.devolucionVenta.setIdAlmacen(intIdAlmacen);
				this.devolucionVenta.setFecha(strFecha);
				this.devolucionVenta.setIdTipoComprobanteContable(strTipoComprobanteContable);
				this.devolucionVenta.setNumeroComprobanteContable(this.intNumeroComprobante);
				this.devolucionVenta.actualizarContabilizacionDevolucionVenta();
			}
		}
		return joResultadoAC;
	}

	JSONObject joCampo;
	JSONObject joParametros;
	JSONObject joResultado;
	JSONObject joCondicion;
	JSONObject joFactura;

	JSONArray jaCampos;
	JSONArray jaResultado;
	JSONArray jaCondiciones;

	Parametro parametro;
	DevolucionVenta devolucionVenta;
	ItemDevolucionVenta itemDevolucionVenta;
	Almacen almacen;

	int intNumeroComprobante = 0;

	/**
	 * Listar las facturas liquidadas que aun no se han exportado; las que estan en
	 * PSL se procesan y a las demas se les actualiza el estado del item de factura
	 * en sapiens.
	 * 
	 * @return
	 */
	private JSONObject exportarFacturas() {
		JSONObject joFuente = new JSONObject();
		new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;

		parametro = new Parametro();
		parametro.setParametro("idAtributoConsignacion");
		parametro.consultarParametro();
		try {
			this.idAtributoConsignacion = Integer.parseInt(parametro.getValor());
		} catch (NumberFormatException e) {
			joRespuesta = new JSONObject();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "No ha definido el id del atributo de consignacion");
			return joRespuesta;
		}

		joCampo = new JSONObject();
		jaCampos = new JSONArray();
		joParametros = new JSONObject();
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
		joFactura = new JSONObject();

		// Parametos para el PosWS
		joCampo.put("campo", "id_caja");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "numero");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "fecha");
		joCampo.put("tipo", "date");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "hora");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "cj.descripcion as nombre_caja");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "cj.prefijo as prefijo_caja");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "documento");
		joCampo.put("tipo", "long");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "alm.prefijo as prefijo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCondicion.put("campo", "fac.estado");
		joCondicion.put("valor", "liquidada");
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "fac.fecha_exportacion");
		joCondicion.put("valor", "null");
		joCondicion.put("tipo", "null");
		joCondicion.put("operador", " is ");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "fac.estado_exportacion");
		joCondicion.put("valor", "null");
		joCondicion.put("tipo", "null");
		joCondicion.put("operador", " is ");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla",
				"factura fac inner join caja cj on fac.id_caja = cj.id inner join almacen alm on cj.id_almacen = alm.id ");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "id_caja, numero");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", 0L);
		joParametros.put("cantidadRegistros", 0L);

		// Parametos para la respuesta del WS
		joRespuesta = new JSONObject();

		// Parametros para el metodo WS, con accion listarTabla
		joFactura.put("accion", "listarTabla");
		joFactura.put("jsonParametros", joParametros);

		System.out.println((new StringBuilder("lpq - joParametros listado facturas: ")).append(joParametros.toString()).toString());
		try {
			slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			joResultado = (JSONObject) (new JSONParser()).parse(posWS.WSPos("general", joFactura.toString()));
		} catch (Exception e) {
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en la consulta");
			return joRespuesta;
		}

		if (joResultado.get("resultado").toString().equals("true")) {
			jaResultado = (JSONArray) joResultado.get("jsonResultado");
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			while (joIterator.hasNext()) {
				JSONObject joFila = (JSONObject) joIterator.next();
				System.out.println("lpq - va a buscar en psl");
				if (buscarFacturaPSL(joFila)) {
					System.err.println("lpq - encontro en psl");
					procesarFactura(joFila);
				} else {
					System.err.println("lpq - No encontro en psl");
					actualizarFechaExportacionFactura(joFila, "sapiens");
					JSONObject joIF = new JSONObject();
					int idCaja = Integer.parseInt((String) joFila.get("id_caja"));
					int numeroFactura = Integer.parseInt((String) joFila.get("numero"));
					joIF.put("idCaja", idCaja);
					joIF.put("numero", numeroFactura);
					joIF.put("prefijoAlmacen", joFila.get("prefijo"));
					joResultado = actualizarEstadoItemFacturaSapiens(joIF);
				}
			}
		}
		return joRespuesta;
	}

}
