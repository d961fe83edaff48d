/*
 * Cleans free text: an optional whitelist keeps only ASCII letters, digits, some accented Latin
 * letters, dots and whitespace, then tag patterns are removed, markup characters escaped and
 * certain SQL keyword phrases deleted; null yields "".
 */
package com.pos.util;

public class Validacion {

	public static String validarString(String cadena, boolean validaSimbolos){
		if(cadena!=null){
			if(validaSimbolos){
				cadena=cadena.replaceAll("[^a-zA-Z0-9\u00e1\u00e9\u00ed\u00f3\u00fa\u00eb\u00ef\u00f1\u00c1\u00c9\u00cd\u00d3\u00da\u00cb\u00cf\u00d1\\.\\s]","");
			}
			// Runs even when validaSimbolos is false, so escaping and keyword removal always
			// apply.
			cadena=eliminarCodigo(cadena);
		}else{
			cadena="";
		}
		return cadena;
	}
	private static String eliminarCodigo(String cadena){
		// Tag removal must run before the escaping below, which replaces every '<' so these
		// patterns could no longer match.
		cadena=cadena.replaceAll("(?i)<script.*?>.*?</script.*?>", "");
		cadena=cadena.replaceAll("(?i)<.*?javascript:.*?>.*?</.*?>", "");
		cadena=cadena.replaceAll("(?i)<.*?\\s+on.*?>.*?</.*?>", "");
		cadena=cadena.replaceAll("<","& lt;").replaceAll(">", "& gt");
        cadena=cadena.replaceAll("\\(","& #40;").replaceAll("\\)","& #41;");
        cadena=cadena.replaceAll("'","& #39;");
		// Needs both words, e.g. "select x from t" loses "select" then " from ", giving " xt".
		if(cadena.toUpperCase().indexOf("SELECT")>=0 && cadena.toUpperCase().indexOf(" FROM ")>0){
			cadena=cadena.replaceAll("(?i)select","").replaceAll("(?i) from ","");
		}
		if(cadena.toUpperCase().indexOf("DELETE")>=0 && cadena.toUpperCase().indexOf(" FROM ")>0){
			cadena=cadena.replaceAll("(?i)delete","").replaceAll("(?i) from ","");
		}
		// Removed on its own, with no second keyword needed.
		if(cadena.toUpperCase().indexOf("INSERT INTO")>=0){
			cadena=cadena.replaceAll("(?i)insert into","").replaceAll("(?i) from ","");
		}
		if(cadena.toUpperCase().indexOf("UPDATE")>=0 && cadena.toUpperCase().indexOf(" SET ")>0){
			cadena=cadena.replaceAll("(?i)update","").replaceAll("(?i) set ","");
		}
		if(cadena.toUpperCase().indexOf("TRUNCATE TABLE")>=0){
			cadena=cadena.replaceAll("(?i)truncate table","");
		}
		if(cadena.toUpperCase().indexOf("DROP TABLE")>=0){
			cadena=cadena.replaceAll("(?i)drop table","");
		}
		if(cadena.toUpperCase().indexOf("CREATE TABLE")>=0){
			cadena=cadena.replaceAll("(?i)create table","");
		}
		if(cadena.toUpperCase().indexOf("ALTER TABLE")>=0){
			cadena=cadena.replaceAll("(?i)alter table","");
		}

		return cadena;
	}
}
