package com.util;

import java.awt.event.KeyEvent;

public class EntradaTeclado
{
	/**
	 * <p>Descripción : Valida la entrada de para introducir únicamente números.</p>
	 *
	 * @param e {java.awt.event.KeyEvent} Caracteres clave
	 */
	public static void validarNumero(KeyEvent e)
	{
	    char c = e.getKeyChar();
	    //Introducir sólo números
		if(c < '0' || c > '9')
			e.consume();
	}

	/**
	 * <p>Descripción : Valida la entrada de para introducir sólo números y punto decimal.</p>
	 *
	 * @param e {java.awt.event.KeyEvent} Caracteres clave
	 * @param entrada {java.lang.String} Texto por validar
	 */
	public static void validarDecimal(KeyEvent e, String entrada)
	{
		char[] chChar = entrada.toCharArray();
		boolean existePunto=false;
		for (int i=0; i < chChar.length; i++)
		{
			if (chChar[i]=='.'){
				existePunto = true;
				break;
			}
		}		
		char chKey = e.getKeyChar();
		if(existePunto)
			validarNumero(e);
		else if ((chKey < '0' || chKey > '9') && chKey != '.')
			e.consume();
	}

	/**
	 * <p>Descripción : Valida para introducir sólo números y signo menos.</p>
	 *
	 * @param e {java.awt.event.KeyEvent} Caracteres clave
	 * @param entrada {java.lang.String} Texto por validar
	 */
	public static void validarNumeroSigno(KeyEvent e, String entrada)
	{
		char[] chChar = entrada.toCharArray();
		boolean existeSigno=false;
		for (int i=0; i < chChar.length; i++)
		{
			if (chChar[i]=='-'){
				existeSigno = true;
				break;
			}
			else
				existeSigno = true;
		}			
		char chKey = e.getKeyChar();
		if(existeSigno)
			validarNumero(e);
		else if ((chKey < '0' || chKey > '9') && chKey != '-')
			e.consume();
	}
}
