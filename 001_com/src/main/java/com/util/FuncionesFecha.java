/*
 * Builds the current local date and time as zero-padded text, reading a new GregorianCalendar on
 * each call, so the static methods share no state. MONTH is zero-based, so one is added before
 * padding. Month, day, hour, minute and second values below ten get a leading zero, which keeps
 * each part two characters wide.
 */
package com.util;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class FuncionesFecha {

	/**
	 * Para obtener la fecha del sistema con el formato yyyyMMdd 
	 * @return date String
	 */
	public static String fechaSistema(){
		Calendar fechaActual  = new GregorianCalendar();
		// Calendar.MONTH counts January as 0, so adding one gives the calendar month; March reads
		// as 2 and becomes 3.
		int mesActual 	= fechaActual.get(GregorianCalendar.MONTH)+1;
		int diaActual = fechaActual.get(GregorianCalendar.DAY_OF_MONTH);
		String stMonth 	=  Integer.toString(mesActual);
		// Pads to two digits, so for month 3 and day 7 the result ends in "0307".
		if(mesActual < 10)
			stMonth  = "0" + mesActual;
		String stDay 	=  Integer.toString(diaActual);
		if(diaActual < 10)
			stDay  = "0" + diaActual;
		// The int year is concatenated first, so a four-digit year gives an eight-character
		// string.
		String strFecha = fechaActual.get(GregorianCalendar.YEAR)+stMonth+stDay;
		return strFecha;
	}//END fechaSistema()
	
	/**
	 * Para obtener la fecha del sistema con el formato solicitado 
	 * @return date String
	 */
	public static String fechaSistema(String formato){
		Calendar fechaActual  = new GregorianCalendar();
		int mesActual 	= fechaActual.get(GregorianCalendar.MONTH)+1;
		int diaActual = fechaActual.get(GregorianCalendar.DAY_OF_MONTH);
		String stFecha 	= null;
		String stMonth 	=  Integer.toString(mesActual);
		
		if(mesActual < 10) stMonth  = "0" + mesActual;
		String stDay 	=  Integer.toString(diaActual);
		if(diaActual < 10) stDay  = "0" + diaActual;
		
		if(formato.equals("yyyMMDD"))
			stFecha = fechaActual.get(GregorianCalendar.YEAR)+stMonth+stDay;
		// Only "yyyyMMDD" and "yyyy-MM-DD" are matched, and both use the day of month. Any other
		// format returns null. A null formato throws NullPointerException at the equals call
		// above.
		switch(formato){
			case "yyyyMMDD":
				stFecha = fechaActual.get(GregorianCalendar.YEAR)+stMonth+stDay;
				break;
			case "yyyy-MM-DD":
				stFecha = fechaActual.get(GregorianCalendar.YEAR)+"-"+stMonth+"-"+stDay;
				break;
		}
		return stFecha;
	}//END fechaSistema()
	
	
	public static String horaSistema(){
		Calendar fechaActual  = new GregorianCalendar();
		
		// HOUR_OF_DAY runs from 0 to 23, so 9:05:03 in the evening gives "21:05:03".
		int horaActual = fechaActual.get(GregorianCalendar.HOUR_OF_DAY);
		int minActual = fechaActual.get(GregorianCalendar.MINUTE);
		int segActual = fechaActual.get(GregorianCalendar.SECOND);
		String stHour 	=  Integer.toString(horaActual);
		if(horaActual < 10)
			stHour  = "0" + horaActual;
		String stMinuto =  Integer.toString(minActual);
		if(minActual < 10)
			stMinuto  = "0" + minActual;
		String stSegundo =  Integer.toString(segActual);
		if(segActual < 10)
			stSegundo  = "0" + segActual;
		
		String strHora = stHour+":"+stMinuto+":"+stSegundo;
		return strHora;
	}//END horaSistema()
	
}//END FuncionesFecha
