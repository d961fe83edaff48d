/*
 * Asks jSSC for the serial port names and wraps them in a JSON reply whose "resultado" flag marks
 * success, with the names under "jaPuertos" or a code and message on failure.
 */
package com.util;

import jssc.SerialPortList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Puerto {
	public static JSONObject escanearPuertos() {

		JSONObject joRespuesta = new JSONObject();
		JSONArray jaPuertos = new JSONArray();

		try {

			String[] strArrayPuertos = SerialPortList.getPortNames();

			// No ports is reported as a failure with code "4", not as an empty array.
			if (strArrayPuertos.length > 0) {

				joRespuesta.put("resultado", true);

				for (int i = 0; i < strArrayPuertos.length; i++) {
					System.out.println("lpq - Puertos en metodo escanearPuertos: " + strArrayPuertos[i]);
					jaPuertos.add(strArrayPuertos[i]);

				}
				joRespuesta.put("jaPuertos", jaPuertos);
				return joRespuesta;

			} else {
				joRespuesta.put("resultado", false);
				joRespuesta.put("codigoDB", "4");
				joRespuesta.put("mensaje", "No hay puertos disponibles");
			}

		} catch (Exception e) {
			// Any exception gives code "7".
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("codigoDB", "7");
			joRespuesta.put("mensaje", "Error obteniendo puertos");
		}
		// Reached only on the empty or error paths.
		return joRespuesta;
	}

}
