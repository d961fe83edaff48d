package com.util;

public class Cadena {

	/**
	 * Este metodo permite alinear un texto en el lado derecho
	 */
	public static String alinearDerechaCadena(String strCadena, int intTamColumna, String strRelleno) {
		// Text longer than the column is cut, so ("12345", 3, "0") gives "123". Shorter text is
		// left-padded, so ("7", 3, "0") gives "007". strRelleno is added once per missing char, so
		// a longer fill overshoots the column.
		if (strCadena.length() <= intTamColumna) {
			String strEspacios = "";
			int intDifCadena = intTamColumna - strCadena.length();
			for (int i = 0; i < intDifCadena; i++) {
				strEspacios += strRelleno;
			}
			strEspacios += strCadena;
			return strEspacios;
		} else {
			return strCadena.substring(0, intTamColumna);
		}
	}

	/**
	 * Este metodo permite alinear un texto en el lado izquierdo
	 */
	public static String alinearIzquierdaCadena(String strCadena, int intTamColumna, String strRelleno) {
		// Same rules as above, but the padding goes on the right: ("7", 3, "0") gives "700".
		if (strCadena.length() <= intTamColumna) {
			String strEspacios = "";
			int intDifCadena = intTamColumna - strCadena.length();
			for (int i = 0; i < intDifCadena; i++) {
				strEspacios += strRelleno;
			}
			strCadena += strEspacios;
			return strCadena;
		} else {
			return strCadena.substring(0, intTamColumna);
		}
	}
	
	public static String calculateLRC(String strInput)
	{
		strInput.toCharArray();
		// The input is hex and is decoded before the XOR, so "0102" gives 0x01^0x02, which returns
		// "03".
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
        // Stopping at length-1 drops a trailing odd digit, so "414" decodes to "A".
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
		// Half the length matches the number of pairs the loop reads.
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
			// A char above 0xFF gives more than two digits, so the output width per char is not
			// fixed.
			String strHex = Integer.toHexString((int) cadena.charAt(i)).toUpperCase();
			if (strHex.length() == 1)
				strHex = "0" + strHex;
			hex.append(strHex);
		}
		return hex.toString();
	}
	
	public static String convertAsciiToHex(byte[] btAscii)
	{
		StringBuilder hex = new StringBuilder();

		// recorremos el array, obtenemos el valor hex de cada posicion
		for (int i = 0; i < btAscii.length; i++) {
			// Masking keeps negative bytes in 00-FF, so (byte)-1 becomes "FF".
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
