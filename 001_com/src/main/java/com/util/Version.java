/*
 * Holds the application name and version as one public static string.
 */
package com.util;

public class Version {	
	public static String strVersion = "  GENERADOR STICKER AT_POS_MOVIL v. 1.0.9_160123";
}//END Version
