package com.pos.util;

/**
 * <p>Título: VersionATPos.java</p>
 * <p>Descripción: Manejo de versiones de AT_POS</p>
 */

public class VersionATPos 
{
	public static String strVersion = "  AT_POS_MOVIL v. 1.0.37_190108";
}
