/*
 * Static helpers that lay out text in fixed-width columns: centring, left or right padding with
 * truncation, and word-wrapping into centred lines returned as one newline-joined string or as an
 * array. Other helpers strip Spanish accents, hex-encode characters, join an array with commas,
 * and build a numeric identifier from the current system date and time, idAlmacen and a number.
 * Both wrapping methods hand each finished line to centrarCadena. Only ajustarCadenaArray needs an
 * instance of the class.
 */
package com.pos.util;

import java.util.Random;
import java.util.StringTokenizer;

public class Cadena {

	/**
	 * StringTokenizer with its default delimiters splits on spaces, tabs, newlines, carriage
	 * returns and form feeds, so all of these are dropped and the tokens are joined with nothing
	 * between them.
	 */
	public static  String eliminarEspacios(String cadena) {
		  StringTokenizer sTexto = new StringTokenizer(cadena);
		  String cadenaSinBlancos = "";
		  while (sTexto.hasMoreElements())
			  cadenaSinBlancos += sTexto.nextElement();
			  return cadenaSinBlancos;
	}
	
	/**
	 * Only left padding is added, half of the free width rounded down. For example, "abc" in a
	 * width of 8 leaves 5 free, so 2 spaces give "  abc". If the trimmed text is wider than the
	 * line, the count is negative, the loop never runs, and the text comes back unpadded and
	 * uncut.
	 */
	public static String centrarCadena(String strLinea, int intTamLinea) {
		String strCadena = "";
		
		strLinea = strLinea.trim();
		int intTamCadena = strLinea.length();
		int intEspacios = intTamLinea - intTamCadena;
		
		for(int i = 0; i < intEspacios/2; i++) {
			strCadena += " ";
		}
		
		strCadena += strLinea;
		
		return strCadena;
	}
	
	/**
	 * The fill string is repeated once per missing column, so a fill longer than one character
	 * makes the result wider than intTamColumna.
	 */
	public static String alinearDerechaCadena(String strCadena, int intTamColumna, String strRelleno) {
		String strEspacios;		
		if(strCadena.length() <= intTamColumna) {
			strEspacios = "";
			int intDifCadena = intTamColumna - strCadena.length();
			for(int i = 0; i < intDifCadena; i++) {
				strEspacios += strRelleno;
			}
			strCadena = strEspacios + strCadena;
		} else {
			// Text that does not fit is replaced entirely by intTamColumna dots rather than being
			// cut.
			strCadena = "";
			for(int i = 0; i < intTamColumna; i++) {
				strCadena += ".";
			}
			
		}
		return strCadena;
		
	}
	
	/**
	 * Unlike the right-aligned version, text that is too long is cut to its first intTamColumna
	 * characters.
	 */
	public static String alinearIzquierdaCadena(String strCadena, int intTamColumna, String strRelleno) {
		String strEspacios;		
		if(strCadena.length() <= intTamColumna) {
			strEspacios = "";
			int intDifCadena = intTamColumna - strCadena.length();
			for(int i = 0; i < intDifCadena; i++) {
				strEspacios += strRelleno;
			}
			strCadena = strCadena + strEspacios;
		} else {
			strCadena=strCadena.substring(0, intTamColumna);
			
		}
		return strCadena;
	}	
	
	
	/**
	 * Wraps words the same way as ajustarCadena, but stores each centred line in its own array
	 * slot instead of joining the lines with newlines.
	 */
	public String [] ajustarCadenaArray(String strLinea, int intTamLinea) {
		String [] strCadena = new String[4];
		String strPorcionCadena = "";
		int intTamCadena = 0;
		boolean blnCadenaCentrada = false;
		String separadorLinea = "\n";
		String [] arrayCadena = strLinea.split(" ");
		int intJ = 0;
		for(int i=0; i < arrayCadena.length; i++) {
			intTamCadena += arrayCadena[i].length()+1;
			if(intTamCadena < intTamLinea) {
				strPorcionCadena += arrayCadena[i] + " ";
				blnCadenaCentrada = false;
			} else {
				blnCadenaCentrada = true;
				
				strCadena[intJ] = centrarCadena(strPorcionCadena, intTamLinea);
				intJ++;
				strPorcionCadena = arrayCadena[i] + " ";
				intTamCadena = arrayCadena[i].length();
				
				if(i == arrayCadena.length - 1)
					strCadena[intJ] = centrarCadena(strPorcionCadena, intTamLinea);
			}
		}
		if(!blnCadenaCentrada)
			strCadena[intJ] = centrarCadena(strPorcionCadena, intTamLinea);
		
		// Copies only the slots that were filled, indexes 0 through intJ, into an array of exactly
		// that length.
		String [] strCadenaFinal = new String [intJ+1];
		for(int i=0; i < intJ+1; i++) {
			strCadenaFinal[i] = strCadena[i];
		}
		return strCadenaFinal;
	}
	
	/**
	 * replaceAll reads its first argument as a regular expression, but each accented letter
	 * matches only itself.
	 */
	public static String reemplazarTildes(String strCadena) {
		strCadena = strCadena.replaceAll("á", "a");
		strCadena = strCadena.replaceAll("é", "e");
		strCadena = strCadena.replaceAll("í", "i");
		strCadena = strCadena.replaceAll("ó", "o");
		strCadena = strCadena.replaceAll("ú", "u");
		strCadena = strCadena.replaceAll("ü", "u");		
		strCadena = strCadena.replaceAll("Á", "A");
		strCadena = strCadena.replaceAll("É", "E");
		strCadena = strCadena.replaceAll("Í", "I");
		strCadena = strCadena.replaceAll("Ó", "O");		
		strCadena = strCadena.replaceAll("Ú", "U");
		strCadena = strCadena.replaceAll("Ü", "U");
		strCadena = strCadena.replaceAll("ñ", "n");
		strCadena = strCadena.replaceAll("Ñ", "N");
		
		strCadena = strCadena.replaceAll("á", "a");
		strCadena = strCadena.replaceAll("é", "e");
		strCadena = strCadena.replaceAll("í", "i");
		strCadena = strCadena.replaceAll("ó", "o");
		strCadena = strCadena.replaceAll("ú", "u");
		strCadena = strCadena.replaceAll("ü", "u");		
		strCadena = strCadena.replaceAll("Á", "A");
		strCadena = strCadena.replaceAll("É", "E");
		strCadena = strCadena.replaceAll("Í", "I");
		strCadena = strCadena.replaceAll("Ó", "O");		
		strCadena = strCadena.replaceAll("Ú", "U");
		strCadena = strCadena.replaceAll("Ü", "U");
		strCadena = strCadena.replaceAll("ñ", "n");
		strCadena = strCadena.replaceAll("Ñ", "N");
		return strCadena;
	}
	
	/**
	 * For example, idAlmacen 7 is padded to "0007". The result is a random value, then the sum,
	 * then "0007", then numero, joined as digits and parsed as a long.
	 */
	public static long generarNumeroInterno(int idAlmacen, int numero) {

			// Se construye la fecha del sistema
			FuncionesFecha funcValores = new FuncionesFecha();
			String rs_fecha_sistema = FuncionesFecha.fechaSistema("yyyy-MM-dd");
			String rs_hora = FuncionesFecha.horaSistema();
			// Se descompone la fecha y la hora
			String[] arrayFecha = rs_fecha_sistema.split("-");
			String[] arrayHora = rs_hora.split(":");
			String strIdAlmacen = "";
			String strNumero = "";

			// El almacen se completa con ceros hasta cuatro digitos
			if (idAlmacen < 10)
				strIdAlmacen = "000" + idAlmacen; 
			else if (idAlmacen < 100)
				strIdAlmacen = "00" + idAlmacen; 
			else if (idAlmacen < 1000)
				strIdAlmacen = "0" + idAlmacen; 
			else
				strIdAlmacen = Integer.toString(idAlmacen);
			
			// Se suman las partes de la fecha y la hora actuales
			int intSumaFecha = 0;
			// Each dash-separated date part and each colon-separated time part is parsed as an int
			// and added to one running sum.
			for (int i = 0; i < arrayFecha.length; i++) {
				intSumaFecha += Integer.parseInt(arrayFecha[i]);
			}
			for (int i = 0; i < arrayHora.length; i++) {
				intSumaFecha += Integer.parseInt(arrayHora[i]);
			}
			Random rnd = new Random();
			// Seeding with the sum makes the draw repeat for any two moments whose parts add up to
			// the same total.
			rnd.setSeed(intSumaFecha);
			// Scales a double in [0, 1) to an int from 0 to 9999. The number of digits varies, so
			// the digits that follow do not start at a fixed position.
			int intAleatorio = (int) (rnd.nextDouble() * 10000);
			System.out.println("dbg - Aleatrio: " + intAleatorio);
			// Numero interno: aleatorio, suma de fecha y hora, almacen y numero
			String strNumeroInterno = intAleatorio + "" + intSumaFecha
					+ strIdAlmacen + numero; 

			// Long.parseLong throws NumberFormatException if the joined digits are too large for a
			// long, or if numero is negative.
			return Long.parseLong(strNumeroInterno);
	}	
	
	// Variante de generarNumeroInterno que admite un numero de tipo long
	public static long generarNumeroInterno(int idAlmacen, long numero) {

		// Se construye la fecha del sistema
		FuncionesFecha funcValores = new FuncionesFecha();
		String rs_fecha_sistema = FuncionesFecha.fechaSistema("yyyy-MM-dd");
		String rs_hora = FuncionesFecha.horaSistema();
		// Se descompone la fecha y la hora
		String[] arrayFecha = rs_fecha_sistema.split("-");
		String[] arrayHora = rs_hora.split(":");
		String strIdAlmacen = "";
		String strNumero = "";

		// El almacen se completa con ceros hasta cuatro digitos
		if (idAlmacen < 10)
			strIdAlmacen = "000" + idAlmacen; 
		else if (idAlmacen < 100)
			strIdAlmacen = "00" + idAlmacen; 
		else if (idAlmacen < 1000)
			strIdAlmacen = "0" + idAlmacen; 
		else
			strIdAlmacen = Integer.toString(idAlmacen);
		
		// Se suman las partes de la fecha y la hora actuales
		int intSumaFecha = 0;
		for (int i = 0; i < arrayFecha.length; i++) {
			intSumaFecha += Integer.parseInt(arrayFecha[i]);
		}
		for (int i = 0; i < arrayHora.length; i++) {
			intSumaFecha += Integer.parseInt(arrayHora[i]);
		}
		Random rnd = new Random();
		rnd.setSeed(intSumaFecha);
		int intAleatorio = (int) (rnd.nextDouble() * 10000);
		System.out.println("dbg - Aleatrio: " + intAleatorio);
		// Numero interno: aleatorio, suma de fecha y hora, almacen y numero
		String strNumeroInterno = intAleatorio + "" + intSumaFecha
				+ strIdAlmacen + numero; 

		return Long.parseLong(strNumeroInterno);
	}	
	
	
	/**
	 * Each char is written in lowercase hex with no padding, so 'A' gives "41" but '\n' gives just
	 * "a", and the output cannot be split back into characters.
	 */
	public static String stringToHex(String strCadena) {
		char[] chrCadena = strCadena.toCharArray();
		StringBuilder sbCadena = new StringBuilder();
		
		for (int i = 0; i < chrCadena.length; i++) {			
			sbCadena.append(String.format("%x", (int) chrCadena[i]));
		}
		
		return sbCadena.toString();
	}
	
	/**
	 * Tracing "uno dos tres" with width 8: the running count reaches 8, which is not below the
	 * width, at "dos", so "  uno" plus a newline is emitted. "dos" then does the same at "tres".
	 * "tres" is the last word, so it is centred at once, giving "  uno\n  dos\n  tres".
	 */
	public static String ajustarCadena(String strLinea, int intTamLinea) {
		String strCadena = "";
		String strPorcionCadena = "";
		int intTamCadena = 0;
		boolean blnCadenaCentrada = false;
		String separadorLinea = "\n";
		// Splitting on single spaces turns repeated spaces into empty words, and each of these
		// still adds 1 to the count.
		String [] arrayCadena = strLinea.split(" ");
		
		for(int i=0; i < arrayCadena.length; i++) {
			intTamCadena += arrayCadena[i].length()+1;
			if(intTamCadena < intTamLinea) {
				strPorcionCadena += arrayCadena[i] + " ";
				blnCadenaCentrada = false;
			} else {
				blnCadenaCentrada = true;
				strCadena += centrarCadena(strPorcionCadena, intTamLinea) + separadorLinea;
				strPorcionCadena = arrayCadena[i] + " ";
				// After a break, the count restarts at the word's length without the +1 its
				// trailing space took, so a wrapped line can hold one more character than the
				// first line.
				intTamCadena = arrayCadena[i].length();
				
				if(i == arrayCadena.length -1)
					strCadena += centrarCadena(strPorcionCadena, intTamLinea);
			}
		}
		
		// The flag is true only when the last word caused a break and was already emitted inside
		// the loop. Otherwise the words still held are flushed here.
		if(!blnCadenaCentrada)
			strCadena += centrarCadena(strPorcionCadena, intTamLinea);
		
		return strCadena;
	}
	
	/**
	 * An empty array gives "". The separator is empty before the first element, so no comma leads
	 * the result.
	 */
	public static String convertirArrayToCadena(String [] array) {
		String cadena = "";
		String separador = "";
		
		for(int i=0; i < array.length; i++) {
			cadena +=  separador + array[i];
			separador = ",";
		}
		
		return cadena;		
	}
}
