package com.util;

import java.util.Random;
import java.util.StringTokenizer;

/**
 * <p>Título: Cadena</p>
 * <p>Descripción: Utilería de tratamiento de cadenas</p>
 */
public class Cadena 
{
	/**
	 * <p>Descripción : Elimina los espacios dentro de una cadena.</p>
	 *
	 * @param cadena {java.lang.String} Cadena a depurar
	 * @return {java.lang.String} La cadena sin espacios.
	 */    
    public static String eliminarEspacios(String cadena)
	{
		// The default delimiters are space, tab, newline, carriage return and form feed, so all of
		// these are dropped, not only spaces.
		StringTokenizer sTexto = new StringTokenizer(cadena);
		String cadenaSinBlancos = "";		
		while(sTexto.hasMoreElements()) 
		{
			cadenaSinBlancos += sTexto.nextElement();
		}
		return cadenaSinBlancos;	    
	}    

	/**
	 * <p>Descripción : Centra una cadena de acuerdo al tamaño de la pantalla en modo consola</p>
	 *
	 * @param strLinea {java.lang.String} Cadena a centrar
	 * @param intTamLinea {int} Tamaño de la línea
	 * @return {java.lang.String} La cadena centrada.
	 */
	public static String centrarCadena(String strLinea, int intTamLinea)
	{
	    String strCadena = "";
	    //Eliminar espacios iniciales y finales
	    strLinea = strLinea.trim();
	    //Obtengo el tamaño de la cadena para poder hacer el centrado
	    int intTamCadena = strLinea.length();
	    
	    //Obtengo el número de espacios de acuerdo con la diferencia del tamaño de la pantalla
	    int intEspacios = intTamLinea - intTamCadena;
	    
	    // Pads with intEspacios/2 steps that alternate two spaces and one space. For a width of 10
	    // and a 4-character text, 3 steps give 5 spaces. A text as wide as the line or wider gets
	    // no padding, and no trailing padding is ever added.
	    for (int i=0; i<intEspacios/2; i++)
	    {
	    	if (i%2==0)
		   		strCadena += "  ";
		    else    		
		   		strCadena += " ";
	    }
	    strCadena+=strLinea;
	    return strCadena;
	}

	/**
	 * <p>Descripción : Centra una cadena de acuerdo al tamaño de la pantalla en miniprinter</p>
	 *
	 * @param strLinea {java.lang.String} Cadena a centrar
	 * @param intTamLinea {int} Tamaño de la línea
	 * @return {java.lang.String} La cadena centrada.
	 */
	public static String centrarCadenaSencillo(String strLinea, int intTamLinea)
	{
	    String strCadena = "";
	    //Eliminar espacios iniciales y finales
	    strLinea = strLinea.trim();
	    //Obtengo el tamaño de la cadena para poder hacer el centrado
	    int intTamCadena = strLinea.length();
	    
	    //Obtengo el número de espacios de acuerdo con la diferencia del tamaño de la pantalla
	    int intEspacios = intTamLinea - intTamCadena;
	    
	    // Adds one space per step, so a width of 10 and a 4-character text give 3 leading spaces.
	    for (int i=0; i<intEspacios/2; i++)
	    {
	    	if (i%2==0)
		   		strCadena += " ";
		    else    		
		   		strCadena += " ";
	    }
	    strCadena+=strLinea;
	    return strCadena;
	}
	
	/**
	 * <p>Descripción : Alinea a la derecha una cadena con en tamaño máximo especificado y con el carácter de relleno especificado</p>
	 *
	 * @param strCadena {java.lang.String} Cadena a alinear
	 * @param intTamColumna {int} Tamaño límite de la cadena
	 * @param strRelleno {java.lang.String} Carácter de relleno para el tamaño de la columna
	 * @return {java.lang.String} La cadena alineada, o puntos si excede el tamaño.
	 */
	public static String alinearDerechaCadena(String strCadena, int intTamColumna, String strRelleno)
	{
		String strEspacios="";
		
		// Repeats strRelleno intDifCadena times, so a fill longer than one character makes the
		// result wider than intTamColumna.
		if (strCadena.length() <= intTamColumna)
		{
			int intDifCadena = intTamColumna-strCadena.length(); 
			for (int i=0; i < intDifCadena; i++)
			{			    	
				//Se concatena el carácter de relleno hasta llegar al tamaño de la columna
			    strEspacios += strRelleno;
			}
			//Se alinea la cadena a la derecha
		    strEspacios+=strCadena;
		    return strEspacios;
		}
		else
		{
			// A text wider than the column is never cut; instead the whole column is filled with
			// dots, so a width of 4 gives "....".
			String strPuntos = "";
			for (int i=0; i < intTamColumna; i++)
			{			    	
				//Se llena la columna con puntos
			    strPuntos += ".";
			}
			return strPuntos;
		}
	}

	/**
	 * <p>Descripción : Alinea a la izquierda una cadena con en tamaño máximo especificado y con el carácter de relleno especificado</p>
	 *
	 * @param strCadena {java.lang.String} Cadena a alinear
	 * @param intTamColumna {int} Tamaño límite de la cadena
	 * @param strRelleno {java.lang.String} Carácter de relleno para el tamaño de la columna
	 * @return {java.lang.String} La cadena alineada.
	 */
	public static String alinearIzquierdaCadena(String strCadena, int intTamColumna, String strRelleno)
	{
		String strEspacios="";
		
		// Unlike the right-aligned variant, a text wider than the column is truncated to
		// intTamColumna characters.
		if (strCadena.length() <= intTamColumna)
		{
			int intDifCadena = intTamColumna-strCadena.length(); 
			for (int i=0; i < intDifCadena; i++)
			{			    	
				//Se concatena el carácter de relleno hasta llegar al tamaño de la columna
			    strEspacios += strRelleno;
			}
			//Se alinea la cadena a la izquierda
		    strCadena+=strEspacios;
		    return strCadena;
		}
		else
		{
			//Se corta la cadena
			return strCadena.substring(0,intTamColumna);
		}
	}

	/**
	 * <p>Descripción : Convierte una cadena en un array de cadenas centradas de acuerdo al tamaño especificado
	 * por palabra.</p>
	 *
	 * @param strLinea {java.lang.String} Cadena a ajustar
	 * @param intTamLinea {int} Tamaño de la línea
	 * @return {java.lang.String[]} Las líneas centradas.
	 */
	public static String[] ajustarCadenaArrayXPalabra(String strLinea, int intTamLinea) 
	{
		// Sized as one line per word plus one, so every possible line fits.
		String[] strCadena = new String[strLinea.split(" ").length + 1];
	    String strPorcionCadena ="";
	    
		int intTamCadena = 0;
		int intNumLineas = 0;
		boolean blnCadenaCentrada = false;
		String separadorLinea = "\n";
		String[] arrayCadena = strLinea.split(" ");
		
    	for (int i=0; i < arrayCadena.length; i++)
    	{
    		// Counts each word plus its trailing space, and a word stays on the current line only
    		// while this total is below intTamLinea.
    		intTamCadena+= arrayCadena[i].length()+1;
    		if (intTamCadena < intTamLinea)
    		{
    			strPorcionCadena +=arrayCadena[i] + " ";
    			blnCadenaCentrada = false;
    		}
    		else
    		{	    			
    			blnCadenaCentrada = true;
    			strCadena[intNumLineas] = centrarCadena(strPorcionCadena, intTamLinea);   				
    			intNumLineas++;
    			strPorcionCadena = arrayCadena[i] + " ";
    			// The new line starts with the wrapped word, and its trailing space is not counted
    			// in this total.
    			intTamCadena = arrayCadena[i].length();
    			
	    		// If the last word wrapped, its line is centred here, because the check after the
	    		// loop only runs when the last word did not wrap.
	    		if (i==arrayCadena.length-1)
	    			strCadena[intNumLineas] = centrarCadena(strPorcionCadena, intTamLinea);
    		}
    	}    	
    	if (!blnCadenaCentrada)
    		strCadena[intNumLineas] = centrarCadena(strPorcionCadena, intTamLinea);
    	
    	
		// Copies only the filled lines, dropping the unused slots.
		String[] strCadenaFinal = new String[intNumLineas+1];

		for (int indice=0; indice < intNumLineas+1; indice++)
    	{
    		strCadenaFinal[indice] = strCadena[indice];
    	}

		return strCadenaFinal;
	}
	
	/**
	 * <p>Descripción : Convierte una cadena en un array de cadenas centradas de acuerdo al tamaño especificado.</p>
	 *
	 * @param strCadena {java.lang.String} Cadena a ajustar
	 * @param intTamLinea {int} Tamaño de la línea
	 * @return {java.lang.String[]} Las líneas de la cadena.
	 */
	public static String[] ajustarCadenaArray(String strCadena, int intTamLinea) 
	{
		// At most 10 lines are produced, so text beyond 10 × intTamLinea characters is dropped.
		String[] strArrayCadena = new String[10];
	    String strPorcionCadena ="";
	    
		int intTamCadena = 0;
		int intNumLineas = 0;
		
		int intPosIni = 0;
		int intPosFin = intTamLinea;
		boolean blnCadenaCentrada = false;
		String separadorLinea = "\n";
		
		for (int i=0; i < strArrayCadena.length; i++)
    	{
    		intNumLineas++;
    		intTamCadena = strCadena.length();
    		if (intTamCadena < intTamLinea)
    		{
    			strArrayCadena[i] = centrarCadena(strCadena, intTamLinea);
    			break;
    		}
    		
			// intPosIni stays 0, so each step cuts off the first intTamLinea characters and keeps
			// the rest. Only a final piece shorter than the line is centred, and full pieces are
			// returned as they are. For example, 25 characters at width 10 give two 10-character
			// pieces and one centred 5-character line.
			strArrayCadena[i] = strCadena.substring(intPosIni, intPosFin);
			strCadena = strCadena.substring(intPosIni+intTamLinea, intTamCadena);
			
			if (strCadena.length()==0)
				break;
    	}
    	
		String[] strCadenaFinal = new String[intNumLineas];

		for (int i=0; i < intNumLineas; i++)
    	{
			strCadenaFinal[i] = strArrayCadena[i];
    	}

		return strCadenaFinal;
	}

	/**
	 * <p>Descripción : Convierte una cadena en un array de cadenas centradas de acuerdo al tamaño especificado.</p>
	 *
	 * @param strCadena {java.lang.String} Cadena a ajustar
	 * @param intTamLinea {int} Tamaño de la línea
	 * @return {java.lang.String[]} Las líneas de la cadena.
	 */
	public static String[] ajustarCadenaArraySencillo(String strCadena, int intTamLinea) 
	{
		String[] strArrayCadena = new String[10];
	    String strPorcionCadena ="";
	    
		int intTamCadena = 0;
		int intNumLineas = 0;
		
		int intPosIni = 0;
		int intPosFin = intTamLinea;
		boolean blnCadenaCentrada = false;
		String separadorLinea = "\n";
		
		for (int i=0; i < strArrayCadena.length; i++)
    	{
    		intNumLineas++;
    		intTamCadena = strCadena.length();
    		// Splits the same way as ajustarCadenaArray, but the last piece is centred with
    		// centrarCadenaSencillo.
    		if (intTamCadena < intTamLinea)
    		{
    			strArrayCadena[i] = centrarCadenaSencillo(strCadena, intTamLinea);
    			break;
    		}
    		
			strArrayCadena[i] = strCadena.substring(intPosIni, intPosFin);
			strCadena = strCadena.substring(intPosIni+intTamLinea, intTamCadena);
			
			if (strCadena.length()==0)
				break;
    	}
    	
		String[] strCadenaFinal = new String[intNumLineas];

		for (int i=0; i < intNumLineas; i++)
    	{
			strCadenaFinal[i] = strArrayCadena[i];
    	}

		return strCadenaFinal;
	}

	/**
	 * <p>Descripción : Reemplazar los tildes por letras</p>
	 *
	 * @param strCadena {java.lang.String} Cadena a depurar
	 * @return {java.lang.String} Cadena sin tildes.
	 */
	public static String reemplazarTildes(String strCadena)
	{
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
		
		strCadena = strCadena.replaceAll("°", "o");
		strCadena = strCadena.replaceAll("·", ".");
		strCadena = strCadena.replaceAll("ª", "a");
		
		return strCadena;	    
	}

	/**
	 * The digits are, in order: the random part, the date and time sum, idAlmacen padded to four
	 * digits (larger ids keep all their digits), then numero. The whole string must fit in a long,
	 * or Long.parseLong throws NumberFormatException.
	 */
	public static long generarNumeroInterno(int idAlmacen, long numero)
	{
		new FuncionesFecha();
		String[] arrayFecha = FuncionesFecha.fechaSistema("yyyy-MM-DD").split("-");
		String[] arrayHora = FuncionesFecha.horaSistema().split(":");
		String strIdAlmacen = "";
		String strNumero = "";
		
		//Se concatena id de almacén
		if (idAlmacen < 10)
			strIdAlmacen = "000"+idAlmacen;
		else if (idAlmacen < 100)
			strIdAlmacen = "00"+idAlmacen;			
		else if (idAlmacen < 1000)
			strIdAlmacen = "0"+idAlmacen;
		else
			strIdAlmacen = Integer.toString(idAlmacen);
		
		//Se suma la fecha y hora
		int intSumaFecha = 0;
		for (int i=0; i<arrayFecha.length; i++)
		{
			intSumaFecha += Integer.parseInt(arrayFecha[i]);  
		}
		for (int i=0; i<arrayHora.length; i++)
		{
			intSumaFecha += Integer.parseInt(arrayHora[i]);  
		}

		//Crear número aleatorio en base a la fecha
		Random rnd = new Random();
        // Seeded with the sum, so calls with the same date and time sum get the same intAleatorio,
        // and only idAlmacen and numero then tell the results apart.
        rnd.setSeed(intSumaFecha);
		// The value ranges from 0 to 9999 and is not padded, so its digit count varies.
		int intAleatorio = (int)(rnd.nextDouble() * 10000);
		System.out.println("lpq - Aleatrio: " + intAleatorio);
		
		String strNumeroInterno = intAleatorio+""+intSumaFecha+""+strIdAlmacen+""+numero;
		return Long.parseLong(strNumeroInterno);
	}
	
	/**
	 * The result is the XOR of the bytes decoded from hex pairs, returned as two uppercase hex
	 * digits; for example, "0102" gives "03".
	 */
	public static String calculateLRC(String strInput)
	{
		strInput.toCharArray();
		strInput = convertHexToString(strInput);
	    int intChecksum = 0;
	    for (char z : strInput.toCharArray()) {
	        intChecksum ^= z;        
	    }
	    
	    String strVal = Integer.toHexString(intChecksum).toUpperCase();
	    if(strVal.length()<2)
	    	strVal = "0" + strVal;
	    return strVal;
	}
	
	public static String convertHexToString(String strHex)
	{
		StringBuilder sb = new StringBuilder();
        // Reads the input in pairs, so a trailing odd digit is ignored, and each pair becomes one
        // char from 0 to 255. A non-hex pair throws NumberFormatException.
        for(int i=0;i < strHex.length()-1; i+=2){

            //grab the hex in pairs
            String strOutput = strHex.substring(i, (i + 2));
            //convert hex to decimal
            int intDecimal = Integer.parseInt(strOutput, 16);
            //convert the decimal to character
            sb.append((char)intDecimal);
        }
        return sb.toString();
	}
	
	public static byte[] convertHexToAscii(String strHex)
	{
		// Sized to half the input length, so an odd final digit is ignored.
		final byte[] btAscii = new byte[strHex.length() / 2];
		int intJ = 0;
		for (int i = 0; i < strHex.length() - 1; i += 2) {
            String strOutput = strHex.substring(i, i + 2);
            //converting hex string to int
            btAscii[intJ] = (byte) Integer.parseInt(strOutput, 16);      
            //move to the next byte position
            intJ++;
            
        }
		return btAscii;
	}
	
	public static String convertStringToHex(String cadena) {

		StringBuilder hex = new StringBuilder();

		// recorremos la cadena, obtenemos el valor hex de cada caracter
		for (int i = 0; i < cadena.length(); i++) {
			// The output is not zero-padded: a char below 0x10 gives one digit and one above 0xFF
			// gives three or more, so the result cannot be split back into fixed pairs.
			hex.append(Integer.toHexString((int) cadena.charAt(i)).toUpperCase());
		}
		return hex.toString();
	}
	
	public static String convertAsciiToHex(byte[] btAscii)
	{
		StringBuilder hex = new StringBuilder();

		// recorremos el array, obtenemos el valor hex de cada posicion
		for (int i = 0; i < btAscii.length; i++) {
			// The & 0xFF mask reads each byte as unsigned, so -1 becomes "FF" rather than a
			// negative value, and single digits get a leading 0.
			String strHex = Integer.toHexString(btAscii[i] & 0xFF);
			if(strHex.length() == 1)
			{
				hex.append("0"+Integer.toHexString(btAscii[i] & 0xFF).toUpperCase());
			}
			else
			{
				hex.append(Integer.toHexString(btAscii[i] & 0xFF).toUpperCase());
			}
		}
		return hex.toString();
	}
}
