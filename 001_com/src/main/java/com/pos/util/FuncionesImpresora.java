/*
 * Sends a fixed ESC/POS byte command as one raw print job to either the default printer or the
 * named one. Success is reported as a boolean instead of by throwing.
 */
package com.pos.util;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.standard.PrinterName;

/**
 * Comandos ESC/POS en bruto a la impresora de la caja: apertura del cajon y corte del papel
 */
public class FuncionesImpresora {

	/** ESC p 0 25 250: pulso al cajon monedero */
	private static final byte[] ABRIR_CAJON = { 0x1B, 0x70, 0x00, 0x19, (byte) 0xFA };
	/** GS V 1: corte parcial del papel */
	private static final byte[] CORTAR_PAPEL = { 0x1D, 0x56, 0x01 };

	public static boolean abrirCajon(boolean impresoraDefecto, String nombreImpresora, LogCaja logCaja) {
		return enviarComando(ABRIR_CAJON, impresoraDefecto, nombreImpresora, logCaja);
	}

	public static boolean cortarPapel(boolean impresoraDefecto, String nombreImpresora, LogCaja logCaja) {
		return enviarComando(CORTAR_PAPEL, impresoraDefecto, nombreImpresora, logCaja);
	}

	private static boolean enviarComando(byte[] comando, boolean impresoraDefecto, String nombreImpresora, LogCaja logCaja) {
		try {
			PrintService psImpresora;
			if (impresoraDefecto) {
				// Returns null when no default printer exists. The resulting NullPointerException
				// at createPrintJob is caught below, giving false.
				psImpresora = PrintServiceLookup.lookupDefaultPrintService();
			} else {
				// Takes the first service whose name matches. When none matches, the [0] access
				// throws and the method returns false.
				psImpresora = PrintServiceLookup.lookupPrintServices(null,
						new HashAttributeSet(new PrinterName(nombreImpresora, null)))[0];
			}
			Doc doc = new SimpleDoc(comando, DocFlavor.BYTE_ARRAY.AUTOSENSE, null);
			DocPrintJob dpjComando = psImpresora.createPrintJob();
			dpjComando.print(doc, null);
			return true;
		} catch (Exception e) {
			// The message names nombreImpresora even when the default printer was used, so it can
			// read null there.
			logCaja.escribirLog("logCaja", "Error enviando comando a la impresora " + nombreImpresora, e);
			return false;
		}
	}
}
