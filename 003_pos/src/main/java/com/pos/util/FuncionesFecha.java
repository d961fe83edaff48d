package com.pos.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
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
		DateFormat sdfAhora = new SimpleDateFormat(formato);
		sdfAhora.setTimeZone(TimeZone.getTimeZone("America/Bogota"));
		return sdfAhora.format(ahora);
	}
	public static String horaSistema() {
		Date ahora = new Date();
		DateFormat sdfAhora = new SimpleDateFormat("HH:mm:ss");
		sdfAhora.setTimeZone(TimeZone.getTimeZone("America/Bogota"));
		return sdfAhora.format(ahora);
	}

}
