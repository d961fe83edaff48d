/*
 * Parses the JSON text held in datosTransaccion and routes on its tipoTransaccion field.
 * "pagoTarjeta" goes to a new PagoTarjeta's registrarPagoTarjeta and "escanearPuertos" to
 * Puerto.escanearPuertos, and their JSONObject is returned as is. Parse or field errors and
 * unknown types return a JSONObject with resultado false and a mensaje. setDatosTransaccion has to
 * be called before realizarTransaccion. main runs one transaction from its first argument, or from
 * a built-in card payment sample.
 */
package com.main;

import com.util.Puerto;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class TransaccionCredibanco {

	private String datosTransaccion;
	private String tipoTransaccion;
	PagoTarjeta pagoTarjeta;
	final String strSO = System.getProperty("os.name");
	
	public TransaccionCredibanco() {
		this.datosTransaccion = "";
	}

	public JSONObject realizarTransaccion() {
		System.out.println("lpq - DatosTransaccion" + getDatosTransaccion());
		JSONObject joDatosTransaccion = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		
		
		try {
			joDatosTransaccion = (JSONObject) new JSONParser().parse(getDatosTransaccion());
		} catch (ParseException e) {
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error obteniendo json transaccion");
			joRespuesta.put("codigodB", 7);
			return joRespuesta;
		}
		
		try {
			// A value that is not a String throws ClassCastException, which is caught here. A
			// missing key gives null, which falls through to the unrecognized-type response.
			tipoTransaccion = (String) joDatosTransaccion.get("tipoTransaccion");
		} catch (Exception e) {
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error obteniendo datos de transaccion");
			joRespuesta.put("codigodB", 7);
			return joRespuesta;
		}

		
		// Calling equalsIgnoreCase on the literal keeps a null tipoTransaccion from throwing and
		// accepts any letter case.
		if ("pagoTarjeta".equalsIgnoreCase(tipoTransaccion)) {
			System.out.println("lpq - pagoTarjeta--");
			pagoTarjeta = new PagoTarjeta();
			return pagoTarjeta.registrarPagoTarjeta(joDatosTransaccion);
		} else if ("escanearPuertos".equalsIgnoreCase(tipoTransaccion)) {
			System.out.println("lpq - escaneando puertos");
			return Puerto.escanearPuertos();
		}

		
		joRespuesta.put("resultado", false);
		joRespuesta.put("mensaje", "Tipo de transaccion no reconocido");
		joRespuesta.put("presentationHeader", joResultado.get("mensaje"));
		
		return joRespuesta;
	}

	public static void main(String[] args) {
		TransaccionCredibanco realizaTransaccion = new TransaccionCredibanco();
		JSONObject joResultado = new JSONObject();
		if (args.length > 0) {
			realizaTransaccion.setDatosTransaccion(args[0]);
		} else {
			// With no argument, this sample is a pagoTarjeta request, so it is sent to
			// PagoTarjeta.
			realizaTransaccion.setDatosTransaccion("{\"tipoTransaccion\": \"pagoTarjeta\",\"valorPago\":\"17280\",\"valorIva\":\"2383\",\"idCaja\":\"1\",\"numeroTransaccion\":\"01C677220\",\"valorPropina\":\"0\",\"idCajero\":\"CAJERO01\",\"valorIAC\":\"0\",\"puertoDatafono\":\"/dev/ttyACM01\"}");
		}
		
		joResultado = realizaTransaccion.realizarTransaccion();
		System.out.println("TipoTransaccion obtenida: " + joResultado.toString());
	}

	public String getDatosTransaccion() {
		return datosTransaccion;
	}

	public void setDatosTransaccion(String datosTransaccion) {
		this.datosTransaccion = datosTransaccion;
	}
}
