package com.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class UtilNumero {

	/**
	 * Formatea un numero con la cantidad de decimales, el separador decimal y el separador de miles indicados
	 */
	public static String formatearNumero(double numero, int decimales, char separadorDecimal, char separadorMiles) {
		DecimalFormatSymbols dfsSimbolos = new DecimalFormatSymbols();
		dfsSimbolos.setDecimalSeparator(separadorDecimal);
		dfsSimbolos.setGroupingSeparator(separadorMiles);
		StringBuilder sbPatron = new StringBuilder("#,##0");
		if (decimales > 0) {
			sbPatron.append(".");
			for (int i = 0; i < decimales; i++) {
				sbPatron.append("0");
			}
		}
		return new DecimalFormat(sbPatron.toString(), dfsSimbolos).format(numero);
	}

	public static boolean esEntero(double numero) {
		return numero == Math.floor(numero) && !Double.isInfinite(numero);
	}
}
