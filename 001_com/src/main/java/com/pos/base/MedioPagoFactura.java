/*
 * Reads and writes the payment-method rows of one invoice, where each row is keyed by cash
 * register (idCaja), invoice number (numero) and a sequence number (item). Callers first set the
 * key fields through the setters. They then call either a query that fills the remaining fields of
 * this object or a method that returns a JSON result. Every method builds a JSON request of table,
 * fields and conditions, then reads LicenciaCaja to choose between a direct DataBase call and the
 * PosWS web service with the same parameters. The next-item calculation supplies the item to set
 * before inserting, and deletion renumbers later items so the sequence stays gapless.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * La caja graba un item de cada medio de pago si tiene mas de uno
 * 		el campo item es la secuencia de registros de la factura
 */

public class MedioPagoFactura {
	/**
	 * idCaja and numero together select the invoice in every query; each condition sends them as
	 * strings with tipo int.
	 */
	private int idCaja = 0;
	/**
	 * Held as a long, yet every request serializes it with Long.toString while labelling it tipo
	 * int.
	 */
	private long numero = 0;
	private int idMedioPago = 0;
	/**
	 * Position of this row in the invoice's payment sequence;
	 * calcularItemSiguienteMedioPagoFactura starts it at 1 and eliminarMedioPago closes any gap
	 * left by a deletion.
	 */
	private int item = 0;
	private int idEntidadBancaria = 0;
	private int tarjeta = 0;
	private int autorizacion = 0;
	private int numeroRecibo = 0;
	/**
	 * Amounts are doubles sent through Double.toString, so a payment of 1500 travels as the string
	 * "1500.0".
	 */
	private double valorPago = 0.0;
	private double porcentajeComision = 0.0;
	private double valorComision = 0.0;
	private double valorIva = 0.0;
	private double efectivoRecibido = 0.0;
	/**
	 * Date filter used only by the consolidation query.
	 */
	private String fecha = "";

	/**
	 * Replaced with a new LicenciaCaja on every call, so connection settings are read again each
	 * time instead of being kept between calls.
	 */
	LicenciaCaja licenciaCaja;

	/**
	 * Loads one stored row by the full key idCaja, numero, idMedioPago and item, and copies its
	 * bank and amount columns into this object's fields. Those four key fields must be set first.
	 * If the query fails or finds nothing, the fields keep their previous values.
	 */
	public void consultarMedioPagoFactura() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		
		JSONObject joMedioPagoFactura = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		
		// Column names are plain strings here, whereas the listing methods pass objects carrying
		// tipo and fuente.
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		jaCampos.add("id_entidad_bancaria");
		jaCampos.add("tarjeta");
		jaCampos.add("autorizacion");
		jaCampos.add("numero_recibo");
		jaCampos.add("valor_pago");
		jaCampos.add("porcentaje_comision");
		jaCampos.add("valor_comision");
		jaCampos.add("valor_iva");
		jaCampos.add("efectivo_recibido");

		// Each condition is an object with campo, valor (always a string), tipo and operador; the
		// four conditions built here together match the whole key.
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Long.toString(getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_medio_pago");
		joCondicion.put("valor", Integer.toString(getIdMedioPago()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "item");
		joCondicion.put("valor", Integer.toString(getItem()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "medio_pago_factura");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		// The envelope with accion is only sent on the web-service path; the database path
		// receives joParametros directly.
		joMedioPagoFactura.put("accion", "consultar");
		joMedioPagoFactura.put("jsonParametros", joParametros);
		
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();

		// conexionCaja equal to BD selects a direct database connection built from the license's
		// credentials and port; any other value goes through PosWS.
		if (joLC.get("conexionCaja").equals("BD")) {
			try {
				DataBase dataBase = new DataBase((String) joLC.get("tipoBD"), (String) joLC.get("nombreBD"), (String) joLC.get("usuarioBD"),
						(String) joLC.get("passwordBD"), (String) joLC.get("hostBD"), (Integer) joLC.get("puertoBD"));
				
				// If this throws, joResultado stays the empty object created above, so resultado
				// reads as "null" below and no field is updated.
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("lpq - joRespuesta consultarMedioPagoFactura: " + joResultado.toString());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				
				// The service takes a module name and the request as text and answers with JSON
				// text, which is parsed back into a JSONObject.
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joMedioPagoFactura.toString()));

				System.out.println("lpq - joResultado medio_pago" + joResultado.toString());
			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();
				
				// Returning here leaves every field untouched, the same outcome as a query with no
				// match.
				return;
			}
		}
		
		// String.valueOf accepts both a Boolean true and the string "true", and turns a missing
		// key into "null" instead of throwing.
		String resultado = String.valueOf(joResultado.get("resultado"));
		if (resultado.equals("true")) {
			// salidaConsulta holds a single row whose columns arrive as strings; Integer.parseInt
			// and Double.parseDouble throw if a column is null or not numeric, and that exception
			// is not caught in this method.
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");

			setIdEntidadBancaria(Integer.parseInt((String) joSalidaConsulta.get("id_entidad_bancaria")));
			setTarjeta(Integer.parseInt((String) joSalidaConsulta.get("tarjeta")));
			setAutorizacion(Integer.parseInt((String) joSalidaConsulta.get("autorizacion")));
			setNumeroRecibo(Integer.parseInt((String) joSalidaConsulta.get("numero_recibo")));
			setValorPago(Double.parseDouble((String) joSalidaConsulta.get("valor_pago")));
			setPorcentajeComision(Double.parseDouble((String) joSalidaConsulta.get("porcentaje_comision")));
			setValorComision(Double.parseDouble((String) joSalidaConsulta.get("valor_comision")));
			setValorIva(Double.parseDouble((String) joSalidaConsulta.get("valor_iva")));
			setEfectivoRecibido(Double.parseDouble((String) joSalidaConsulta.get("efectivo_recibido")));
		}
	}

	
	/**
	 * Same lookup without the id_medio_pago condition: the row is found by idCaja, numero and item
	 * alone, and id_medio_pago is read back into this object together with the other columns.
	 */
	public void consultarMedioPagoFacturaXItem() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		
		JSONObject joMedioPagoFactura = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		// id_medio_pago is requested because in this lookup it is an output rather than an input.
		jaCampos.add("id_medio_pago");
		jaCampos.add("id_entidad_bancaria");
		jaCampos.add("tarjeta");
		jaCampos.add("autorizacion");
		jaCampos.add("numero_recibo");
		jaCampos.add("valor_pago");
		jaCampos.add("porcentaje_comision");
		jaCampos.add("valor_comision");
		jaCampos.add("valor_iva");
		jaCampos.add("efectivo_recibido");

		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Long.toString(getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "item");
		joCondicion.put("valor", Integer.toString(getItem()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "medio_pago_factura");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joMedioPagoFactura.put("accion", "consultar");
		joMedioPagoFactura.put("jsonParametros", joParametros);

		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		
		if (joLC.get("conexionCaja").equals("BD")) {
			try {
				DataBase dataBase = new DataBase((String) joLC.get("tipoBD"), (String) joLC.get("nombreBD"), (String) joLC.get("usuarioBD"),
						(String) joLC.get("passwordBD"), (String) joLC.get("hostBD"), (Integer) joLC.get("puertoBD"));
				
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("lpq - joRespuesta consultarMedioPagoFacturaXItem: " + joResultado.toString());
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;

			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joMedioPagoFactura.toString()));
				
				System.out.println("lpq - joResultado medio_pago" + joResultado.toString());
			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();
				
				return;
			}
		}
		
		String resultado = String.valueOf(joResultado.get("resultado"));
		if (resultado.equals("true")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			
			// Unlike consultarMedioPagoFactura, this overwrites idMedioPago with the stored value.
			setIdMedioPago(Integer.parseInt((String) joSalidaConsulta.get("id_medio_pago")));
			setIdEntidadBancaria(Integer.parseInt((String) joSalidaConsulta.get("id_entidad_bancaria")));
			setTarjeta(Integer.parseInt((String) joSalidaConsulta.get("tarjeta")));
			setAutorizacion(Integer.parseInt((String) joSalidaConsulta.get("autorizacion")));
			setNumeroRecibo(Integer.parseInt((String) joSalidaConsulta.get("numero_recibo")));
			setValorPago(Double.parseDouble((String) joSalidaConsulta.get("valor_pago")));
			setPorcentajeComision(Double.parseDouble((String) joSalidaConsulta.get("porcentaje_comision")));
			setValorComision(Double.parseDouble((String) joSalidaConsulta.get("valor_comision")));
			setValorIva(Double.parseDouble((String) joSalidaConsulta.get("valor_iva")));
			setEfectivoRecibido(Double.parseDouble((String) joSalidaConsulta.get("efectivo_recibido")));
		}
	}

	/**
	 * Returns every payment row of the invoice (idCaja, numero) in item order, with camelCase keys
	 * and numeric values. Success gives resultado "true" and the rows under jaResultado; no rows
	 * or an unsuccessful query give resultado "false" with a mensaje. Here resultado is a string,
	 * whereas calcularItemSiguienteMedioPagoFactura and consolidarMedioPagoFactura put Booleans.
	 */
	public JSONObject listarMedioPagoFactura() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joMPF = new JSONObject();
		JSONObject joResultado = new JSONObject();

		// One empty fuente object is shared by every field descriptor below.
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaMPF = new JSONArray();

		// medio pago. codigo
		joCampo.put("campo", "id_medio_pago");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		// medio pago. item
		joCampo = new JSONObject();
		joCampo.put("campo", "item");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		// medio pago. id_entidad_bancaria
		joCampo = new JSONObject();
		joCampo.put("campo", "id_entidad_bancaria");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		// medio pago. tarjeta
		joCampo = new JSONObject();
		joCampo.put("campo", "tarjeta");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		// medio pago. autorizacion
		joCampo = new JSONObject();
		joCampo.put("campo", "autorizacion");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		// medio pago. numero_recibo
		joCampo = new JSONObject();
		joCampo.put("campo", "numero_recibo");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		// medio pago. valor_pago
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_pago");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		// medio pago. porcentaje_comision
		joCampo = new JSONObject();
		joCampo.put("campo", "porcentaje_comision");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		// medio pago. valor_comision
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_comision");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		// medio pago. valor_iva
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_iva");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		// medio pago. efectivo_recibido
		joCampo = new JSONObject();
		joCampo.put("campo", "efectivo_recibido");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		// condicion. id_caja
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		// condicion. numero
		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Long.toString(getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		// parametros
		joParametros.put("tabla", "medio_pago_factura");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		// Ordering by item returns the rows in payment sequence, so callers can rely on the
		// position in jaResultado.
		joParametros.put("orderBy", "item");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", "0");
		joParametros.put("limiteFin", "0");

		joMPF.put("accion", "listarTabla");
		joMPF.put("jsonParametros", joParametros);
		System.out.println("lpq - joMPF: " + joMPF.toString());

		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		if (joLC.get("conexionCaja").equals("BD")) {
			try {
				DataBase dataBase = new DataBase((String) joLC.get("tipoBD"), (String) joLC.get("nombreBD"),
						(String) joLC.get("usuarioBD"), (String) joLC.get("passwordBD"), (String) joLC.get("hostBD"),
						(Integer) joLC.get("puertoBD"));
				
				joResultado = dataBase.listarTabla(joParametros);
				
				System.out.println("lpq - joRespuesta listarMedioPagoFactura: " + joResultado.toString());
			} catch (Exception e) {
				e.printStackTrace();
				// Both failure paths return early with resultado "false" and a mensaje, the same
				// shape as the empty case, so callers only need to check resultado.
				joResultado.put("resultado", "false");
				joResultado.put("mensaje", "Error en la consulta");
				return joResultado;
			}
		} else {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joMPF.toString()));
				System.out.println("lpq - jsonResultado: " + joResultado.toString());
			} catch (Exception e) {
				System.out.println("Error en conexion a WebService articulo");
				e.printStackTrace();
				joResultado.put("resultado", "false");
				joResultado.put("mensaje", "Error en la consulta");
				return joResultado;
			}
		}

		// The response lists rows under jsonResultado; each row is rebuilt with camelCase keys, so
		// {"valor_pago":"1500.0"} becomes {"valorPago":1500.0}.
		if (joResultado.get("resultado").toString().equals("true")) {
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray) joResultado.get("jsonResultado");

			Iterator<JSONObject> joIterator = jaResultado.iterator();
			while (joIterator.hasNext()) {
				JSONObject joFila = joIterator.next();

				joMPF = new JSONObject();
				joMPF.put("idMedioPago", Integer.parseInt((String) joFila.get("id_medio_pago")));
				joMPF.put("item", Integer.parseInt((String) joFila.get("item")));
				joMPF.put("idEntidadBancaria", Integer.parseInt((String) joFila.get("id_entidad_bancaria")));
				joMPF.put("tarjeta", Integer.parseInt((String) joFila.get("tarjeta")));
				joMPF.put("autorizacion", Integer.parseInt((String) joFila.get("autorizacion")));
				joMPF.put("numeroRecibo", Integer.parseInt((String) joFila.get("numero_recibo")));
				joMPF.put("valorPago", Double.parseDouble((String) joFila.get("valor_pago")));
				joMPF.put("porcentajeComision", Double.parseDouble((String) joFila.get("porcentaje_comision")));
				joMPF.put("valorComision", Double.parseDouble((String) joFila.get("valor_comision")));
				joMPF.put("valorIva", Double.parseDouble((String) joFila.get("valor_iva")));
				joMPF.put("efectivoRecibido", Double.parseDouble((String) joFila.get("efectivo_recibido")));

				jaMPF.add(joMPF);
			}

			// A new object replaces the raw response, so only resultado and jaResultado reach the
			// caller.
			joResultado = new JSONObject();
			joResultado.put("resultado", "true");
			joResultado.put("jaResultado", jaMPF);
		} else {
			System.out.println("sin registros");
			joResultado.put("resultado", "false");
			joResultado.put("mensaje", "Sin registros");
		}

		return joResultado;
	}

	/**
	 * Computes the item for the invoice's next payment row as max(item) plus one. For stored items
	 * 1, 2 and 3 the maximum comes back as "3" and itemSiguiente is 4. With no rows the maximum is
	 * null, parseInt throws NumberFormatException and itemSiguiente falls back to 1. The raw
	 * response is returned with resultado true and itemSiguiente added, except after a connection
	 * failure, which returns resultado false without itemSiguiente.
	 */
	public JSONObject calcularItemSiguienteMedioPagoFactura() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joMPF = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();

		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		int itemSiguiente = 0;

		// campo. item
		jaCampos.add("max(item) as ultimo_item");

		// condicion. id_caja
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		// condicion. numero
		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Long.toString(getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		// parametros
		joParametros.put("tabla", "medio_pago_factura");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joMPF.put("accion", "consultar");
		joMPF.put("jsonParametros", joParametros);

		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		if (joLC.get("conexionCaja").equals("BD")) {
			try {
				DataBase dataBase = new DataBase((String) joLC.get("tipoBD"), (String) joLC.get("nombreBD"), (String) joLC.get("usuarioBD"),
						(String) joLC.get("passwordBD"), (String) joLC.get("hostBD"), (Integer) joLC.get("puertoBD"));

				joResultado = dataBase.consultar(joParametros, true);
				
				System.out.println("lpq - joRespuesta calcularItemSiguienteMedioPagoFactura: " + joResultado.toString());
			} catch (Exception e) {
				e.printStackTrace();
				joResultado.put("resultado", false);
				joResultado.put("mensaje", "Error en la consulta");
				return joResultado;
			}
		} else {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;

			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joMPF.toString()));
			} catch (Exception e) {
				System.out.println("Error en conexion a WebService parametro");
				e.printStackTrace();
				
				joResultado.put("resultado", false);
				joResultado.put("mensaje", "Error en conexi\u00f3n al servidor");
				
				return joResultado;
			}
		}
		
		// toString accepts resultado as either a Boolean or a string.
		if (joResultado.get("resultado").toString().equals("true")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");

			joResultado.put("resultado", true);

			try {
				itemSiguiente = Integer.parseInt((String) joSalidaConsulta.get("ultimo_item")) + 1;
			} catch (NumberFormatException e) {
				itemSiguiente = 1;
			}
		} else {
			// An unsuccessful query is treated as an invoice with no payments yet, so numbering
			// starts at 1 and resultado is forced to true.
			joResultado.put("resultado", true);
			itemSiguiente = 1;
		}

		joResultado.put("itemSiguiente", itemSiguiente);

		return joResultado;
	}

	/**
	 * Inserts this object as a new row, sending every field as a string with its tipo. The key
	 * fields must be set before the call, including an item taken from
	 * calcularItemSiguienteMedioPagoFactura. The save response is returned unchanged. A
	 * web-service failure yields resultado false with mensaje Error insertando, while a database
	 * exception leaves the returned object empty.
	 */
	public JSONObject adicionarMedioPagoFactura() {
		JSONObject joMedioPagoFactura = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joMPF = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();
	
		// campo. id_caja
		joCampo.put("campo", "id_caja");
		joCampo.put("valor", Integer.toString(getIdCaja()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		// campo. numero
		joCampo = new JSONObject();
		joCampo.put("campo", "numero");
		joCampo.put("valor", Long.toString(getNumero()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		// campo. id_medio_pago
		joCampo = new JSONObject();
		joCampo.put("campo", "id_medio_pago");
		joCampo.put("valor", Integer.toString(getIdMedioPago()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		// campo. item
		joCampo = new JSONObject();
		joCampo.put("campo", "item");
		joCampo.put("valor", Integer.toString(getItem()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		// campo. id_entidad_bancaria
		joCampo = new JSONObject();
		joCampo.put("campo", "id_entidad_bancaria");
		joCampo.put("valor", Integer.toString(getIdEntidadBancaria()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		// campo. tarjeta
		joCampo = new JSONObject();
		joCampo.put("campo", "tarjeta");
		joCampo.put("valor", Integer.toString(getTarjeta()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		// campo. autorizacion
		joCampo = new JSONObject();
		joCampo.put("campo", "autorizacion");
		joCampo.put("valor", Integer.toString(getAutorizacion()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		// campo. numero_recibo
		joCampo = new JSONObject();
		joCampo.put("campo", "numero_recibo");
		joCampo.put("valor", Integer.toString(getNumeroRecibo()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		// campo. valor_pago
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_pago");
		joCampo.put("valor", Double.toString(getValorPago()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
		
		// campo. porcentaje_comision
		joCampo = new JSONObject();
		joCampo.put("campo", "porcentaje_comision");
		joCampo.put("valor", Double.toString(getPorcentajeComision()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
		
		// campo. valor_comision
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_comision");
		joCampo.put("valor", Double.toString(getValorComision()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
		
		// campo. valor_iva
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_iva");
		joCampo.put("valor", Double.toString(getValorIva()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
		
		// campo. efectivo_recibido
		joCampo = new JSONObject();
		joCampo.put("campo", "efectivo_recibido");
		joCampo.put("valor", Double.toString(getEfectivoRecibido()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
	
		// The action pairs the table name with camposAccion; it goes into a one-element array
		// under jsonPrincipal.
		joMPF.put("tabla", "medio_pago_factura");
		joMPF.put("camposAccion", jaCamposAccion);
		joMPF.put("retornaId", true);
		
		// jsonConsulta is sent alongside jsonPrincipal and here holds one empty object.
		jaConsulta.add(joConsulta);
		jaAcciones.add(joMPF);
		
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);
		
		joMedioPagoFactura.put("accion", "grabar");
		joMedioPagoFactura.put("jsonParametros", joParametros);
	
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		if (joLC.get("conexionCaja").equals("BD")) {
			try {
				DataBase dataBase = new DataBase((String) joLC.get("tipoBD"), (String) joLC.get("nombreBD"), (String) joLC.get("usuarioBD"),
						(String) joLC.get("passwordBD"), (String) joLC.get("hostBD"), (Integer) joLC.get("puertoBD"));
				
				joResultado = dataBase.grabarGeneral(joParametros, true);
				System.out.println("lpq - joRespuesta adicionarMedioPagoFactura: " + joResultado.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
	
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joMedioPagoFactura.toString()));
				
				System.out.println("lpq - joResultado medio_pago" + joResultado.toString());
			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();
				
				joResultado.put("resultado", false);
				joResultado.put("mensaje", "Error insertando");
				
				return joResultado;
			}
		}
				
		return joResultado;
	}

	/**
	 * Elimina el medio de pago indicado y reorganiza el numero de item para que
	 * queden ordenados sin saltos en la lista
	 */
	public JSONObject eliminarMedioPago() {
		// Works in two phases. First it lists the items greater than this one. Then it sends a
		// single ejecutarPaquete request holding one delete plus one update per listed row. With
		// items 1 to 4 and item 2 removed, the listing returns 3 and 4 and the package is: delete
		// 2, set 3 to 2, set 4 to 3.
		JSONObject joIF = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joIFUpdate = new JSONObject();
		JSONObject joIFList = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joAccion = new JSONObject();
		JSONObject joConsulta = new JSONObject();

		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaPaquete = new JSONArray();
		JSONArray jaConsulta = new JSONArray();

		// consultar si hay items mayor al numero a borrar
		joCampo.put("campo", "item");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);

		jaCampos = new JSONArray();
		jaCampos.add(joCampo);

		// condicion. id_caja
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		// condicion. numero
		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Long.toString(getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		// condicion. item
		joCondicion = new JSONObject();
		joCondicion.put("campo", "item");
		joCondicion.put("valor", Integer.toString(getItem()));
		joCondicion.put("tipo", "int");
		// The > operator selects only the rows after the deleted one; earlier rows keep their
		// numbers.
		joCondicion.put("operador", ">");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "medio_pago_factura");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		// Ascending order makes each update move a row into the number freed just before it: 3
		// into 2, then 4 into 3.
		joParametros.put("orderBy", "item");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", "0");
		joParametros.put("limiteFin", "0");
		joIFList.put("accion", "listarTabla");
		joIFList.put("jsonParametros", joParametros);

		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		if (joLC.get("conexionCaja").equals("BD")) {
			try {
				DataBase dataBase = new DataBase((String) joLC.get("tipoBD"), (String) joLC.get("nombreBD"),
						(String) joLC.get("usuarioBD"), (String) joLC.get("passwordBD"), (String) joLC.get("hostBD"),
						(Integer) joLC.get("puertoBD"));
				joResultado = dataBase.listarTabla(joParametros);
				
				System.out.println("lpq - joRespuesta eliminarMedioPago: " + joResultado.toString());
			} catch (Exception e) {
				e.printStackTrace();
				// A database failure in this first phase returns before anything is deleted.
				joRespuesta.put("resultado", "false");
				joRespuesta.put("mensaje", "Error en eliminacion");
				return joRespuesta;
			}
		} else {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joIFList.toString()));
			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService ItemFactura mayor a item");
				e.printStackTrace();
				
				// A web-service failure in this first phase returns null instead of a resultado
				// object, and nothing is deleted.
				return null;
			}
		}

		// construye paquete para borrar item del medio de pago y
		// rebajar en 1 el item mayores al borrado
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
		joParametros = new JSONObject();
		joIF = new JSONObject();

		// condicion. id_caja
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		// condicion. numero
		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Long.toString(getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		// condicion. item
		joCondicion = new JSONObject();
		joCondicion.put("campo", "item");
		joCondicion.put("valor", Integer.toString(getItem()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "medio_pago_factura");
		joParametros.put("condiciones", jaCondiciones);
		joIF.put("accion", "eliminar");
		joIF.put("jsonParametros", joParametros);

		// The delete is placed first in the package, so the removed item's number is free before
		// the first update takes it.
		jaPaquete.add(joIF);

		// If the listing is not successful, the package holds only the delete; this matches the
		// case where the removed row was the last item.
		if (joResultado.get("resultado").toString().equals("true")) {
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray) joResultado.get("jsonResultado");

			Iterator<JSONObject> joIterator = jaResultado.iterator();
			while (joIterator.hasNext()) {
				JSONObject joFila = joIterator.next();
				// Items arrive as strings; each later row is moved down by exactly one.
				int nextItem = Integer.parseInt((String) joFila.get("item"));

				joIF = new JSONObject();
				joIFUpdate = new JSONObject();
				joCampo = new JSONObject();
				jaCampos = new JSONArray();
				joCondicion = new JSONObject();
				jaCondiciones = new JSONArray();
				joParametros = new JSONObject();

				joCampo.put("campo", "item");
				joCampo.put("valor", Integer.toString(nextItem - 1));
				joCampo.put("tipo", "int");
				jaCampos.add(joCampo);

				// condicion. id_caja
				joCondicion.put("campo", "id_caja");
				joCondicion.put("valor", Integer.toString(getIdCaja()));
				joCondicion.put("tipo", "int");
				joCondicion.put("operador", "=");
				jaCondiciones.add(joCondicion);

				// condicion. numero
				joCondicion = new JSONObject();
				joCondicion.put("campo", "numero");
				joCondicion.put("valor", Long.toString(getNumero()));
				joCondicion.put("tipo", "int");
				joCondicion.put("operador", "=");
				jaCondiciones.add(joCondicion);

				// condicion. item
				joCondicion = new JSONObject();
				joCondicion.put("campo", "item");
				joCondicion.put("valor", Integer.toString(nextItem));
				joCondicion.put("tipo", "int");
				joCondicion.put("operador", "=");
				jaCondiciones.add(joCondicion);

				joIFUpdate.put("tabla", "medio_pago_factura");
				joIFUpdate.put("camposAccion", jaCampos);
				joIFUpdate.put("condiciones", jaCondiciones);

				jaConsulta.add(joConsulta);

				joParametros.put("jsonConsulta", jaConsulta);
				// Unlike the insert in adicionarMedioPagoFactura, jsonPrincipal here holds a
				// single action object rather than an array.
				joParametros.put("jsonPrincipal", joIFUpdate);
				joIF.put("accion", "actualizar");
				joIF.put("jsonParametros", joParametros);

				jaPaquete.add(joIF);
			}
		}

		// ejecuta el paquete
		joParametros = new JSONObject();
		// Both branches send the same jsonPaquete; only the web-service path wraps it in the
		// ejecutarPaquete envelope.
		joParametros.put("jsonPaquete", jaPaquete);
		joAccion.put("accion", "ejecutarPaquete");
		joAccion.put("jsonParametros", joParametros);

		joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		if (joLC.get("conexionCaja").equals("BD")) {
			try {
				DataBase dataBase = new DataBase((String) joLC.get("tipoBD"), (String) joLC.get("nombreBD"),
						(String) joLC.get("usuarioBD"), (String) joLC.get("passwordBD"), (String) joLC.get("hostBD"),
						(Integer) joLC.get("puertoBD"));
				joRespuesta = dataBase.ejecutarPaquete(joParametros);
				
				System.out.println("lpq - joRespuesta eliminarMedioPago: " + joResultado.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				
				joRespuesta = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joAccion.toString()));
			} catch (Exception e) {
				// Only the web-service path turns an exception into resultado "false"; a database
				// exception leaves joRespuesta as the empty object.
				joRespuesta.put("resultado", "false");
				joRespuesta.put("mensaje", "Error en eliminacion");
			}
		}

		return joRespuesta;
	}
	
	/**
	 * Consolida los Medios de Pago de la caja en una fecha
	 */
	public JSONObject consolidarMedioPagoFactura() {
		// Totals the payments of one register on one date. For each payment method it counts rows
		// and sums valor_pago, taking only invoices whose estado is liquidada. The query joins
		// medio_pago_factura (alias mpf) with factura on register and invoice number. It needs
		// idCaja and fecha set; numero is not used.
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joMPF = new JSONObject();
		JSONObject joResultado = new JSONObject();

		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaMPF = new JSONArray();

		// medio pago. codigo
		joFuente.put("tipo", "bd");
		joFuente.put("tabla", "medio_pago");
		joFuente.put("id", "id");
		joFuente.put("tipoId", "int");
		joFuente.put("campo", "nombre");
		joFuente.put("tipoCampo", "string");
		joFuente.put("traeEstado", true);
		
		joCampo.put("campo", "id_medio_pago");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		// conteo de registros
		joCampo = new JSONObject();
		// The aggregates are written as SQL expressions with aliases, which become the keys
		// total_registros and valor_pago in each result row.
		joCampo.put("campo", "count(*) as total_registros");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", new JSONObject());
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "sum(mpf.valor_pago) as valor_pago");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", new JSONObject());
		jaCampos.add(joCampo);

		// condicion. id_caja
		joCondicion = new JSONObject();
		// id_caja is qualified with mpf because both joined tables have that column, as the join
		// condition shows.
		joCondicion.put("campo", "mpf.id_caja");
		joCondicion.put("valor", Integer.toString(getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		
		// condicion. fecha
		joCondicion = new JSONObject();
		joCondicion.put("campo", "fecha");
		// The date string is passed into the condition unchanged with tipo date.
		joCondicion.put("valor", getFecha());
		joCondicion.put("tipo", "date");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		// condicion. estado
		joCondicion = new JSONObject();
		joCondicion.put("campo", "estado");
		joCondicion.put("valor", "liquidada");
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		// parametros
		joParametros.put("tabla", "medio_pago_factura mpf inner join factura fac on mpf.id_caja = fac.id_caja and mpf.numero = fac.numero");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		// Grouping gives one result row per payment method; three payments of 10000.0 with the
		// same method yield totalRegistros 3.0 and valorPago 30000.0.
		joParametros.put("groupBy", "id_medio_pago");
		joParametros.put("orderBy", "id_medio_pago");
		// Paging is given as the longs limiteInicio and cantidadRegistros, unlike the string
		// limiteInicio and limiteFin used by listarMedioPagoFactura.
		joParametros.put("limiteInicio", 0L);
		joParametros.put("cantidadRegistros", 0L);

		joMPF.put("accion", "listarTabla");
		joMPF.put("jsonParametros", joParametros);
		System.out.println("lpq - joMPF consolidarMedioPagoFactura: " + joMPF.toString());

		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		if (joLC.get("conexionCaja").equals("BD")) {
			try {
				DataBase dataBase = new DataBase((String) joLC.get("tipoBD"), (String) joLC.get("nombreBD"),
						(String) joLC.get("usuarioBD"), (String) joLC.get("passwordBD"), (String) joLC.get("hostBD"),
						(Integer) joLC.get("puertoBD"));
				joResultado = dataBase.listarTablaFuente(joParametros);
				
				System.out.println("lpq - joRespuesta consolidarMedioPagoFactura: " + joResultado.toString());
			} catch (Exception e) {
				e.printStackTrace();
				joResultado.put("resultado", false);
				joResultado.put("mensaje", "Error en la consulta");
				return joResultado;
			}
		} else {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joMPF.toString()));
				System.out.println("lpq - jsonResultado: " + joResultado.toString());
			} catch (Exception e) {
				System.out.println("Error en conexion a WebService consolidarMedioPagoFactura");
				e.printStackTrace();
				joResultado.put("resultado", false);
				joResultado.put("mensaje", "Error en la consulta");
				return joResultado;
			}
		}

		// resultado must be a Boolean here; a string value would make this cast throw
		// ClassCastException.
		if ((Boolean) joResultado.get("resultado")) {
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray) joResultado.get("jsonResultado");

			Iterator<JSONObject> joIterator = jaResultado.iterator();
			while (joIterator.hasNext()) {
				JSONObject joFila = joIterator.next();

				joMPF = new JSONObject();
				// idMedioPago is copied as the raw string rather than parsed to int as in
				// listarMedioPagoFactura, and the row count is parsed as a double.
				joMPF.put("idMedioPago", (String) joFila.get("id_medio_pago"));
				joMPF.put("totalRegistros", Double.parseDouble((String) joFila.get("total_registros")));
				joMPF.put("valorPago", Double.parseDouble((String) joFila.get("valor_pago")));

				jaMPF.add(joMPF);
			}

			// As in the listing method, a new object replaces the raw response so that only
			// resultado and jaResultado are returned.
			joResultado = new JSONObject();
			joResultado.put("resultado", true);
			joResultado.put("jaResultado", jaMPF);
		} else {
			System.out.println("sin registros");
			joResultado.put("resultado", false);
			joResultado.put("mensaje", "Sin registros");
		}

		return joResultado;
	}

	public int getIdMedioPago() {
		return idMedioPago;
	}

	public int getIdEntidadBancaria() {
		return idEntidadBancaria;
	}

	public int getIdCaja() {
		return idCaja;
	}

	public long getNumero() {
		return numero;
	}

	public int getTarjeta() {
		return tarjeta;
	}

	public int getAutorizacion() {
		return autorizacion;
	}

	public int getNumeroRecibo() {
		return numeroRecibo;
	}

	public double getValorPago() {
		return valorPago;
	}

	public double getPorcentajeComision() {
		return porcentajeComision;
	}

	public double getValorComision() {
		return valorComision;
	}

	public double getValorIva() {
		return valorIva;
	}

	public void setIdMedioPago(int idMedioPago) {
		this.idMedioPago = idMedioPago;
	}

	public void setIdEntidadBancaria(int idEntidadBancaria) {
		this.idEntidadBancaria = idEntidadBancaria;
	}

	/**
	 * Every method filters on this value, so it must be set before any query, insert or delete.
	 */
	public void setIdCaja(int idCaja) {
		this.idCaja = idCaja;
	}

	/**
	 * Together with idCaja this identifies the invoice; every method except the consolidation
	 * query filters on it.
	 */
	public void setNumero(long numero) {
		this.numero = numero;
	}

	public void setTarjeta(int tarjeta) {
		this.tarjeta = tarjeta;
	}

	public void setAutorizacion(int autorizacion) {
		this.autorizacion = autorizacion;
	}

	public void setNumeroRecibo(int numeroRecibo) {
		this.numeroRecibo = numeroRecibo;
	}

	public void setValorPago(double valorPago) {
		this.valorPago = valorPago;
	}

	public void setPorcentajeComision(double porcentajeComision) {
		this.porcentajeComision = porcentajeComision;
	}

	public void setValorComision(double valorComision) {
		this.valorComision = valorComision;
	}

	public void setValorIva(double valorIva) {
		this.valorIva = valorIva;
	}

	public double getEfectivoRecibido() {
		return efectivoRecibido;
	}

	public void setEfectivoRecibido(double efectivoRecibido) {
		this.efectivoRecibido = efectivoRecibido;
	}

	public int getItem() {
		return item;
	}

	/**
	 * Part of the key for the consultar methods and the insert, and the pivot for renumbering in
	 * eliminarMedioPago.
	 */
	public void setItem(int item) {
		this.item = item;
	}

	public String getFecha() {
		return fecha;
	}

	/**
	 * Read only by consolidarMedioPagoFactura; the string reaches the condition in the form given
	 * here.
	 */
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}
}
