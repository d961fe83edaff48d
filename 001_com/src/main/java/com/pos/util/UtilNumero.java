package com.pos.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class UtilNumero {

	/**
	 * Formatea un numero con separador de miles ",": sin decimales si es entero, si no con dos decimales con "."
	 */
	public static String formatearNumero(double numero) {
		return formatearNumero(numero, esEntero(numero) ? 0 : 2);
	}

	/**
	 * Formatea un numero con separador de miles "," y la cantidad de decimales indicada
	 */
	public static String formatearNumero(double numero, int decimales) {
		return com.util.UtilNumero.formatearNumero(numero, decimales, '.', ',');
	}

	/**
	 * Redondea un numero a la cantidad de decimales indicada (mitad hacia arriba)
	 */
	public static double redondearDecimal(double numero, int decimales) {
		return new BigDecimal(Double.toString(numero)).setScale(decimales, RoundingMode.HALF_UP).doubleValue();
	}

	public static boolean esEntero(double numero) {
		return com.util.UtilNumero.esEntero(numero);
	}
}
