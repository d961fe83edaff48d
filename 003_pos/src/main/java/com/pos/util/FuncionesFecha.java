package com.pos.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.TimeZone;

public class FuncionesFecha {
	public static String fechaSistema() {
		Date ahora = new Date();
		DateFormat sdfAhora = new SimpleDateFormat("yyMMdd");
		sdfAhora.setTimeZone(TimeZone.getTimeZone("America/Bogota"));
		return sdfAhora.format(ahora);
	}
	public static String fechaSistema(String formato) {
		Date ahora = new Date();
		DateFormat sdfAhora = new SimpleDateFormat(patron(formato));
		sdfAhora.setTimeZone(TimeZone.getTimeZone("America/Bogota"));
		return sdfAhora.format(ahora);
	}
	public static String horaSistema() {
		Date ahora = new Date();
		DateFormat sdfAhora = new SimpleDateFormat("HH:mm:ss");
		sdfAhora.setTimeZone(TimeZone.getTimeZone("America/Bogota"));
		return sdfAhora.format(ahora);
	}

	/**
	 * Suma (o resta, si son negativos) dias a una fecha yyyy-MM-dd
	 */
	public static String sumarDiasFecha(String fecha, int dias) {
		return LocalDate.parse(fecha.substring(0, 10)).plusDays(dias).toString();
	}

	/**
	 * Dias que van de fechaInicial a fechaFinal (yyyy-MM-dd): negativo si fechaFinal es anterior
	 */
	public static long calcularDiferenciaDias(String fechaInicial, String fechaFinal) {
		return ChronoUnit.DAYS.between(LocalDate.parse(fechaInicial.substring(0, 10)),
				LocalDate.parse(fechaFinal.substring(0, 10)));
	}

	/**
	 * Cambia el formato de una fecha; los formatos se escriben con y, m y d sin importar mayusculas (YYYY-mm-dd, dd/MM/yyyy)
	 */
	public static String formatearFecha(String fecha, String formatoOrigen, String formatoDestino) {
		try {
			DateFormat sdfOrigen = new SimpleDateFormat(patron(formatoOrigen));
			sdfOrigen.setLenient(false);
			return new SimpleDateFormat(patron(formatoDestino)).format(sdfOrigen.parse(fecha));
		} catch (ParseException e) {
			return fecha;
		}
	}

	private static String patron(String formato) {
		return formato.toLowerCase().replace("m", "M");
	}

}
