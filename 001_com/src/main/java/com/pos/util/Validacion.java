package com.pos.util;

public class Validacion
{
	/**
	 * <p>Título: validarString</p>
	 * <p>Descripción: Método de verificación y validación de inyección de código.</p>
	 * @param cadena {String} Cadena a validar
	 * @param validaSimbolos {boolean} Indica si se eliminan los símbolos no permitidos
	 * @return String
	 * 
	 */
	public static String validarString(String cadena, boolean validaSimbolos) 
	{
		//Eliminar código
		if (cadena != null)
		{	
			// The symbol filter runs first, so with validaSimbolos true the angle brackets,
			// parentheses and quotes are already gone when the tag patterns run.
			if (validaSimbolos) 
			{
				//Sólo se conservan letras, números, acentos, punto y espacios
				cadena = cadena.replaceAll("[^a-zA-Z0-9áéíóúëïñÁÉÍÓÚËÏÑ\\.\\s]", "");
			}
			// eliminarCodigo removes whole tags before it escapes the angle brackets. The escaping
			// must stay after the tag patterns, or those patterns could no longer match.
			cadena = eliminarCodigo(cadena);
		}
		else
		{
			// A null input yields an empty string, never null.
			cadena = "";
		}
    	
		return cadena;
	}
	
	/**
	 * <p>Título: eliminarCodigo</p>
	 * <p>Descripción: Elimina código inyectado.</p>
	 */
	private static String eliminarCodigo(String cadena) 
	{
	    //Borrar todo la etiqueta <script>
        cadena = cadena.replaceAll("(?i)<script.*?>.*?</script.*?>", "");
         
        //Borrar todo lo relacionado a la etiqueta <script Javascript
        cadena = cadena.replaceAll("(?i)<.*?javascript:.*?>.*?</.*?>", "");
         
        //Borrar todo lo relacionado a la etiqueta <script OnXXXXXX>
        cadena = cadena.replaceAll("(?i)<.*?\\s+on.*?>.*?</.*?>", "");
		
        //Arma la cadena
		cadena = cadena.replaceAll("<", "& lt;").replaceAll(">", "& gt");
		//Reemplaza caracteres para evitar una inyección a base de datos
		cadena = cadena.replaceAll("\\(", "& #40;").replaceAll("\\)", "& #41;");
		cadena = cadena.replaceAll("'", "& #39;");

        //Sólo evaluar cadenas de cualquier de las expresiones por separado
        String previa;
        // Repeats until a pass changes nothing, because deleting a keyword can join its neighbours
        // into a new one. For example, "DROP DROP TABLETABLE" becomes "DROP TABLE" after one pass
        // and empty after the next.
        do
        {
        previa = cadena;
        // SELECT and DELETE are removed only when " FROM " also appears after position 0, and
        // UPDATE only when " SET " does.
        if(cadena.toUpperCase().indexOf("SELECT")>=0 && cadena.toUpperCase().indexOf(" FROM ")>0)
        {
        	cadena = cadena.replaceAll("(?i)select", "").replaceAll("(?i) from ", "");
        }
        if(cadena.toUpperCase().indexOf("DELETE")>=0 && cadena.toUpperCase().indexOf(" FROM ")>0)
        {
        	cadena = cadena.replaceAll("(?i)delete", "").replaceAll("(?i) from ", "");
        }
        if(cadena.toUpperCase().indexOf("INSERT INTO")>=0)
        {
        	cadena = cadena.replaceAll("(?i)insert into", "").replaceAll("(?i) from ", "");
        }
        if(cadena.toUpperCase().indexOf("UPDATE")>=0 && cadena.toUpperCase().indexOf(" SET ")>0)
        {
        	cadena = cadena.replaceAll("(?i)update", "").replaceAll("(?i) set ", "");
        }
        
        if(cadena.toUpperCase().indexOf("TRUNCATE TABLE")>=0)
        {
        	cadena = cadena.replaceAll("(?i)truncate table", "");
        }
        if(cadena.toUpperCase().indexOf("DROP TABLE")>=0)
        {
        	cadena = cadena.replaceAll("(?i)drop table", "");
        }
        if(cadena.toUpperCase().indexOf("CREATE TABLE")>=0)
        {
        	cadena = cadena.replaceAll("(?i)create table", "");
        }
        if(cadena.toUpperCase().indexOf("ALTER TABLE")>=0)
        {
        	cadena = cadena.replaceAll("(?i)alter table", "");
        }
        }
        while (!cadena.equals(previa));
        
		return cadena;
	}
}
