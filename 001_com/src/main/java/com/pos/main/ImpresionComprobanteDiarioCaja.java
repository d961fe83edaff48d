/*
 * Builds and prints the daily cash-register summary slip from the JSON object given to the
 * constructor. imprimirComprobanteDiarioCaja lays out a 40-column text in a fixed order: header,
 * cashier totals, tax bases (only when the company's regime is 1), a payment-method summary, a
 * per-cashier summary and, when present, sales returns. The finished text is either kept in
 * textoImpresion when the chosen printer is "n/d", or sent as raw bytes through javax.print, once
 * or twice. Callers read the outcome from the public estado and textoImpresion fields after the
 * call, since the returned JSON does not reflect it.
 */
package com.pos.main;

import com.pos.base.BaseIva;
import com.pos.base.Caja;
import com.pos.base.Cajero;
import com.pos.base.Empresa;
import com.pos.base.MedioPago;
import com.pos.util.Cadena;
import com.pos.util.FuncionesImpresora;
import com.pos.util.LicenciaCaja;
import com.pos.util.LogCaja;
import com.pos.util.UtilNumero;

import java.util.Iterator;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashAttributeSet;
import javax.print.attribute.standard.PrinterName;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * One instance serves one slip; the JSON is fixed at construction and the print method fills
 * estado and textoImpresion.
 */
public class ImpresionComprobanteDiarioCaja {
	private JSONObject joComprobante;
	/**
	 * Set only on the "n/d" path, where it receives the slip text instead of a printer; on every
	 * other path it keeps the empty string from the constructor.
	 */
	public String textoImpresion;
	/**
	 * True after the slip was printed or captured as text; false when a print, lookup or license
	 * step throws.
	 */
	public boolean estado;
	/**
	 * Printable width in characters; each column set below is sized to add up to it, e.g. 16 + 24
	 * = 40 for the cashier totals.
	 */
	private int intTamLinea = 40;
	
	MedioPago medioPago;
	BaseIva baseIva;
	Cajero cajero;
	Empresa empresa;
	LicenciaCaja licencia;
	Caja caja;
	LogCaja logCaja = new LogCaja();
	String strArchivoLog = "logCaja";
	
	/**
	 * Expected keys include numero, cantidadCopias, the header strings and the arrays cajero,
	 * baseIva, medioPago and impuestoDevolucionVenta.
	 */
	public ImpresionComprobanteDiarioCaja(JSONObject joComprobanteDiario) {
		joComprobante = joComprobanteDiario;
		textoImpresion = "";
	}
	
	/**
	 * Renders the whole slip into one string, then picks the printer and prints it; parsing errors
	 * before the printing block propagate to the caller instead of setting estado.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject imprimirComprobanteDiarioCaja() {
		JSONObject joRespuesta = new JSONObject();
		empresa = new Empresa();
		// Company 1 is loaded only to read its regime, which decides whether the tax-base section
		// is printed.
		empresa.setId(1);
		empresa.consultarEmpresa();
		
		System.out.println("lpq joComprobante en imprimirComprobante: "+joComprobante.toString());
		
		String strLinea = "";
		String strCadenaComprobante = "";
		// Both values are parsed from their text form, so a missing or non-numeric numero or
		// cantidadCopias throws here before any output.
		int intNumero = Integer.parseInt(joComprobante.get("numero").toString());
		int intCopias = Integer.parseInt(joComprobante.get("cantidadCopias").toString());
		// Prefixed to every line; putting text here indents the whole slip.
		String strMargen = "";
		
		//	COMPROBANTE INFORME DE DIARIO
		strLinea = Cadena.ajustarCadena("COMPROBANTE INFORME DIARIO", intTamLinea);
		strCadenaComprobante += strMargen+strLinea+"\n";
		
		//	ALMACEN
		strLinea = Cadena.ajustarCadena((String)joComprobante.get("almacen"), intTamLinea);
		System.err.println("lpq - almacen: "+joComprobante.get("almacen"));
		strCadenaComprobante += strMargen+strLinea+"\n";
		
		//	NOMBRE EMPRESA
		strLinea = Cadena.ajustarCadena((String)joComprobante.get("empresa"), intTamLinea);
		strCadenaComprobante += strMargen+strLinea+"\n";
		
		//	NIT
		strLinea = Cadena.ajustarCadena("NIT: "+(String)joComprobante.get("nit"), intTamLinea);
		strCadenaComprobante += strMargen+strLinea+"\n";
		
		//	NUMERO
		if (intNumero > 0) {
			strLinea = Cadena.ajustarCadena("NÚMERO "+intNumero, intTamLinea);
			strCadenaComprobante += strMargen+strLinea+"\n";
		} else {
			//	COMPROBANTE X
			strLinea = Cadena.ajustarCadena("COMPROBANTE X", intTamLinea);
			strCadenaComprobante += strMargen+strLinea+"\n";
		}
		
		//	DIRECCION
		strLinea = Cadena.ajustarCadena((String)joComprobante.get("direccion"), intTamLinea);
		strCadenaComprobante += strMargen+strLinea+"\n";

		//	CAJA SERIAL FECHA
		strLinea = Cadena.ajustarCadena("CAJA: "+joComprobante.get("caja"), intTamLinea);
		strCadenaComprobante += strMargen+strLinea+"\n";
		strLinea = Cadena.ajustarCadena("SERIAL: "+joComprobante.get("serial"), intTamLinea);
		strCadenaComprobante += strMargen+strLinea+"\n";
		strLinea = Cadena.ajustarCadena("FECHA: "+(String)joComprobante.get("fecha"), intTamLinea);
		strCadenaComprobante += strMargen+strLinea+"\n";

		// numeroInicial and numeroFinal must be JSON strings; a numeric value would fail the
		// String cast.
		strLinea = Cadena.ajustarCadena("FACTURAS DEL: "+(String)joComprobante.get("numeroInicial")+" - "+(String)joComprobante.get("numeroFinal"), intTamLinea);
		strCadenaComprobante += strMargen+strLinea+"\n";
		
		// --------	SECCION TITULACION CAJERO
			int intTotalRegistros = 0;
			double dblTotalFactura = 0;
			double dblTotalIva = 0;
			double dblTotalDescuento = 0;
			JSONArray jaCjr = (JSONArray) joComprobante.get("cajero");
			JSONArray jaCj = (JSONArray) joComprobante.get("inventarioCajas");
			// This first pass only adds up the cashier rows; the totals feed the totals line below
			// and the second pass re-reads the same rows for the per-cashier lines.
			Iterator<JSONObject> iteratorCjr = jaCjr.iterator(); 
			while (iteratorCjr.hasNext()) {
				JSONObject joFilaCjr = iteratorCjr.next();
				
				//	DATOS
				double dblValorFactura = 0;
				double dblValorIva = 0;
				double dblValorDescuento = 0;
				int intRegistros = 0;
				// json-simple yields Long for integral numbers and Double for decimals, so each
				// amount tries Long first and then Double; a missing key or other type leaves the
				// amount at 0.
				try {
					dblValorFactura = (Long)joFilaCjr.get("valorFactura");
				} catch (Exception e) { try { dblValorFactura = (Double)joFilaCjr.get("valorFactura"); } catch (Exception f) {} }
				try {
					dblValorIva = (Long)joFilaCjr.get("valorIva");
				} catch (Exception e) { try { dblValorIva = (Double)joFilaCjr.get("valorIva"); } catch (Exception e2) {} }
				try {
					dblValorDescuento = (Long)joFilaCjr.get("valorDescuento");
				} catch (Exception e) { try { dblValorDescuento = (Double)joFilaCjr.get("valorDescuento"); } catch (Exception e2) {} }
				try {
					// Casting an Object to int only unboxes an Integer, so a parser-produced Long
					// fails the first attempt and is read by the (int)(long) fallback.
					intRegistros = (int)joFilaCjr.get("totalRegistros");
				} catch (Exception e) { try { intRegistros = (int)(long)joFilaCjr.get("totalRegistros"); } catch (Exception e2) { } }
				
				dblTotalFactura += dblValorFactura;
				dblTotalIva += dblValorIva;
				dblTotalDescuento += dblValorDescuento;
				intTotalRegistros += intRegistros;
			}

			//	TITULO
			strLinea = Cadena.alinearDerechaCadena("TOTAL REGISTROS", 16, " ");
			strLinea += Cadena.alinearDerechaCadena("TOTAL FACTURADO", 24, " ");
			strCadenaComprobante += strMargen+strLinea+"\n";

			strLinea = "";
			for (int i=0; i<intTamLinea; i++) strLinea += "-";
			strCadenaComprobante += strMargen+strLinea+"\n";

						
			strLinea = Cadena.alinearDerechaCadena(UtilNumero.formatearNumero(intTotalRegistros), 16, " ");
			strLinea += Cadena.alinearDerechaCadena(UtilNumero.formatearNumero(dblTotalFactura), 24, " ");
			strCadenaComprobante += strMargen+strLinea+"\n";
			
			strLinea = "";
			for (int i=0; i<intTamLinea; i++) strLinea += "-";
			strCadenaComprobante += strMargen+strLinea+"\n\n";

		// --------	SECCION TITULACION IVA
			if (empresa.getIdRegimen() == 1) {

				//	TITULO
				strLinea = Cadena.alinearDerechaCadena("IMP %", 5, " ");
				strLinea += Cadena.alinearDerechaCadena("BASE", 18, " ");
				strLinea += Cadena.alinearDerechaCadena("VLR. IMPST.", 17, " ");
				strCadenaComprobante += strMargen+strLinea+"\n";

				strLinea = "";
				for (int i=0; i<intTamLinea; i++) strLinea += "-";
				strCadenaComprobante += strMargen+strLinea+"\n";
				
				JSONArray jaBI = (JSONArray) joComprobante.get("baseIva");
				Iterator<JSONObject> iteratorBI = jaBI.iterator(); 
				while (iteratorBI.hasNext()) {
					JSONObject joFilaBI = iteratorBI.next();
					
					//	DATOS
					double dblValorBase = 0;
					double dblValorIva = 0;
					
					// idBaseIva is read as text split on "|", and its second part is the printed
					// percentage; an id without "|" throws ArrayIndexOutOfBoundsException here,
					// outside the printing try, so the method exits with that exception.
					String[] strArrayBI = ((String)joFilaBI.get("idBaseIva").toString()).split("\\|");
					String strPorcentajeIva = strArrayBI[1];
					System.out.println("lpq - tamBI: "+strArrayBI.length+" % iva: "+strPorcentajeIva);
					
					try {
						dblValorBase = (Long)joFilaBI.get("valorBase");
					} catch (Exception e) { try { dblValorBase = (Double)joFilaBI.get("valorBase"); } catch (Exception e2) {} }
					try {
						dblValorIva = (Long)joFilaBI.get("valorIva");
					} catch (Exception e) { try { dblValorIva = (Double)joFilaBI.get("valorIva"); } catch (Exception e2) {} }
					
					//	LINEA
					strLinea = Cadena.alinearDerechaCadena(strPorcentajeIva, 12, " ");
					strLinea += Cadena.alinearDerechaCadena(UtilNumero.formatearNumero(dblValorBase), 15, " ");
					strLinea += Cadena.alinearDerechaCadena(UtilNumero.formatearNumero(dblValorIva), 13, " ");
					strCadenaComprobante += strMargen+strLinea+"\n";
				}
				
				strLinea = "";
				for (int i=0; i<intTamLinea; i++) strLinea += "-";
				strCadenaComprobante += strMargen+strLinea+"\n";
				
				strLinea = Cadena.alinearDerechaCadena("TOTAL FACTURADO: ", 20, " ");
				strLinea += Cadena.alinearDerechaCadena(UtilNumero.formatearNumero(dblTotalFactura), 15, ".");
				strLinea = Cadena.alinearDerechaCadena("TOTAL REGISTROS: ", 20, " ");
				strLinea += Cadena.alinearDerechaCadena(UtilNumero.formatearNumero(intTotalRegistros), 15, ".");
				
			}

		// --------	SECCION TITULACION MEDIO DE PAGO
			//	TITULO
			strLinea = Cadena.ajustarCadena("RESUMEN POR MEDIO DE PAGO", intTamLinea);
			strCadenaComprobante += strMargen+strLinea+"\n";

			strLinea = Cadena.alinearDerechaCadena("FORMA PAGO", 17, " ");
			strLinea += Cadena.alinearDerechaCadena("CANT.", 8, " ");
			strLinea += Cadena.alinearDerechaCadena("VALOR PAGO", 15, " ");
			strCadenaComprobante += strMargen+strLinea+"\n";

			strLinea = "";
			for (int i=0; i<intTamLinea; i++) strLinea += "-";
			strCadenaComprobante += strMargen+strLinea+"\n";
						
			JSONArray jaMPF = (JSONArray) joComprobante.get("medioPago");
			Iterator<JSONObject> iteratorMPF = jaMPF.iterator(); 
			while (iteratorMPF.hasNext()) {
				JSONObject joFilaMPF = iteratorMPF.next();
				
				//	DATOS
				double dblValorMedioPago = 0;
				// Unlike the other amounts, a valorPago that is neither Long nor Double prints a
				// stack trace, and the row still prints with 0.
				try {
					dblValorMedioPago = (Long)joFilaMPF.get("valorPago");
				} catch (Exception e) { try { dblValorMedioPago = (Double)joFilaMPF.get("valorPago"); } catch (Exception e2) { e2.printStackTrace();} }

				// idMedioPago uses the same "|" form; its second part is the payment-method label,
				// and a missing part throws as with idBaseIva.
				String[] strArrayMP = ((String)joFilaMPF.get("idMedioPago").toString()).split("\\|");
				
				//	LINEA
				strLinea = Cadena.alinearDerechaCadena(strArrayMP[1], 17, " ");
				// The count goes through toString and Double.parseDouble, so Long and Double both
				// work, but a missing totalRegistros throws a NullPointerException.
				strLinea += Cadena.alinearDerechaCadena(UtilNumero.formatearNumero(Double.parseDouble(joFilaMPF.get("totalRegistros").toString())), 8, " ");
				strLinea += Cadena.alinearDerechaCadena(UtilNumero.formatearNumero(dblValorMedioPago), 15, " ");
				strCadenaComprobante += strMargen+strLinea+"\n";
			}

			strLinea = "";
			for (int i=0; i<intTamLinea; i++) strLinea += "-";
			strCadenaComprobante += strMargen+strLinea+"\n\n";
			
		//	--------	RESUMEN POR CAJERO
			//	TITULO
			strLinea = Cadena.ajustarCadena("RESUMEN POR CAJERO", intTamLinea);
			strCadenaComprobante += strMargen+strLinea+"\n";

			strLinea = Cadena.alinearDerechaCadena("CAJERO", 20, " ");
			strLinea += Cadena.alinearDerechaCadena("TOTAL FACTURA", 20, " ");
			strCadenaComprobante += strMargen+strLinea+"\n";

			strLinea = "";
			for (int i=0; i<intTamLinea; i++) strLinea += "-";
			strCadenaComprobante += strMargen+strLinea+"\n";
						
			// A new iterator is needed because the first one was exhausted by the totals pass.
			iteratorCjr = jaCjr.iterator();
			while (iteratorCjr.hasNext()) {
				JSONObject joFilaCjr = iteratorCjr.next();
				
				//	DATOS
				double dblValorFactura = 0;
				try {
					dblValorFactura = (Long)joFilaCjr.get("valorFactura");
				} catch (Exception e) { try { dblValorFactura = (Double)joFilaCjr.get("valorFactura"); } catch (Exception e2) {} }

				String[] strArrayCjr = ((String)joFilaCjr.get("idCajero").toString()).split("\\|");
				String strNombreCajero = strArrayCjr[1];
				// Names longer than 25 characters are cut to 25 plus ".", e.g. a 30-character name
				// becomes 26 characters, exactly the width of the name column (26 + 14 = 40).
				if (strNombreCajero.length() > 25) strNombreCajero = strNombreCajero.substring(0, 25)+".";
				
				//	LINEA
				strLinea = Cadena.alinearDerechaCadena(strNombreCajero, 26, " ");
				strLinea += Cadena.alinearDerechaCadena(UtilNumero.formatearNumero(dblValorFactura), 14, " ");
				strCadenaComprobante += strMargen+strLinea+"\n";
			}

			strLinea = "";
			for (int i=0; i<intTamLinea; i++) strLinea += "-";
			strCadenaComprobante += strMargen+strLinea+"\n\n";
			

			
		//	--------	SECCION DEVOLUCION DE VENTAS
		JSONArray jaIMPDV = (JSONArray) joComprobante.get("impuestoDevolucionVenta");
		
		// The key must be present, because size() is called on the array; an empty array skips the
		// whole returns section.
		if (jaIMPDV.size() > 0) {
			// IMPUESTOS EN DEVOLUCION DE VENTAS
			
			//	TITULO
			strLinea = Cadena.ajustarCadena("DEVOLUCIÓN EN VENTAS", intTamLinea);
			strCadenaComprobante += strMargen+strLinea+"\n";

			strLinea = Cadena.alinearDerechaCadena("IMP %", 8, " ");
			strLinea += Cadena.alinearDerechaCadena("BASE", 11, " ");
			strLinea += Cadena.alinearDerechaCadena("VL IMPST", 9, " ");
			strLinea += Cadena.alinearDerechaCadena("TOTAL DEV.", 12, " ");
			strCadenaComprobante += strMargen+strLinea+"\n";

			strLinea = "";
			for (int i=0; i<intTamLinea; i++) strLinea += "-";
			strCadenaComprobante += strMargen+strLinea+"\n";
			
			double dblTotalDV = 0;
			double dblTotalIvaDV = 0;
			double dblTotalBaseDV = 0;

			Iterator<JSONObject> iteratorIMPDV = jaIMPDV.iterator(); 
			while (iteratorIMPDV.hasNext()) {
				JSONObject joFilaIMPDV = iteratorIMPDV.next();
				
				//	DATOS
				double dblValorIva = ((Number)joFilaIMPDV.get("valorIva")).doubleValue();
				double dblValor = ((Number)joFilaIMPDV.get("valor")).doubleValue();
				// Each return row carries the total including tax, so the base is derived: valor
				// 119 with valorIva 19 gives base 100.
				double dblValorBase = dblValor - dblValorIva;
				JSONObject joBI = (JSONObject)joFilaIMPDV.get("baseIva");
				
				//	LINEA
				strLinea = Cadena.alinearDerechaCadena(joBI.get("nombre").toString(), 8, " ");
				strLinea += Cadena.alinearDerechaCadena(UtilNumero.formatearNumero(dblValorBase), 11, " ");
				strLinea += Cadena.alinearDerechaCadena(UtilNumero.formatearNumero(dblValorIva), 9, " ");
				strLinea += Cadena.alinearDerechaCadena(UtilNumero.formatearNumero(dblValor), 12, " ");
				strCadenaComprobante += strMargen+strLinea+"\n";
				
				dblTotalDV += dblValor;
				dblTotalIvaDV += dblValorIva;
				dblTotalBaseDV += dblValorBase;
			}
			
			String strRaya = "-";
			// With a single return row the section just closes with a dashed rule; with two or
			// more, a separator, a TOTAL row of the summed columns and a closing "=" rule are
			// added.
			if (jaIMPDV.size() > 1) {
				strLinea = "";
				for (int i=0; i<intTamLinea; i++) strLinea += "-";
				strCadenaComprobante += strMargen+strLinea+"\n";
				
				//	LINEA TOTAL
				strLinea = Cadena.alinearDerechaCadena("TOTAL", 8, " ");
				strLinea += Cadena.alinearDerechaCadena(UtilNumero.formatearNumero(dblTotalBaseDV), 11, " ");
				strLinea += Cadena.alinearDerechaCadena(UtilNumero.formatearNumero(dblTotalIvaDV), 9, " ");
				strLinea += Cadena.alinearDerechaCadena(UtilNumero.formatearNumero(dblTotalDV), 12, " ");
				strCadenaComprobante += strMargen+strLinea+"\n";
				
				strRaya = "=";
			}

			strLinea = "";
			for (int i=0; i<intTamLinea; i++) strLinea += strRaya;
			strCadenaComprobante += strMargen+strLinea+"\n";
		}
		
		// --------	FINAL
		
		//	IMPRIMIR
		strCadenaComprobante = Cadena.reemplazarTildes(strCadenaComprobante);
		String strCadenaCopiaComprobante = strCadenaComprobante;
		// Six blank lines are appended after the body before printing.
		strCadenaComprobante += "\n\n\n\n\n\n";
		
		try {
			String strNombreImpresora = "";
			licencia = new LicenciaCaja();
			licencia.obtenerLicenciaCaja();
			try {
				// The license's printer name wins when it is longer than one character; otherwise
				// the name stored on the cash-register record for the license's caja id is used.
				if ((licencia.getImpresora()).length() > 1) {
					strNombreImpresora = licencia.getImpresora();
				} else {
					caja = new Caja();
					caja.setId(licencia.getIdCaja());
					caja.consultarCaja();
					strNombreImpresora = caja.getImpresora();
				}
			} catch (Exception e) {
				strNombreImpresora = caja.getImpresora();
			}
			
			// "n/d" means no physical printer: the text is handed back through textoImpresion and
			// counts as a success.
			if (strNombreImpresora.equals("n/d")) {
				textoImpresion = strCadenaComprobante;
				estado = true;
			} else {
				DocFlavor dfComprobante = DocFlavor.BYTE_ARRAY.AUTOSENSE;
				try {
					// The text is sent as UTF-8 bytes with an AUTOSENSE flavor, so the print
					// service decides how to treat the raw stream.
					byte[] byComprobante = strCadenaComprobante.getBytes("UTF-8");
					PrintService psComprobante;
					PrintService[] psComprobantes;
					DocPrintJob dpjComprobante;
					Doc doc = new SimpleDoc(byComprobante, dfComprobante, null);

					// ----- copia 1
					if(licencia.isImpresoraDefecto()) {
						System.err.println("lpq - Impresora defecto");
						psComprobante = PrintServiceLookup.lookupDefaultPrintService();
						dpjComprobante = psComprobante.createPrintJob();
						dpjComprobante.print(doc, null);
					} else {
						System.err.println("lpq - Impresora normal "+strNombreImpresora);
						// Only the first service matching the printer name is used; if none
						// matches, the index throws, the catch below logs it and estado becomes
						// false.
						psComprobantes = PrintServiceLookup.lookupPrintServices(null, new HashAttributeSet(
								new PrinterName(strNombreImpresora, null)));
						dpjComprobante = psComprobantes[0].createPrintJob();
						dpjComprobante.print(doc, null);
					}

					// ----- copia 2
					if (intCopias > 1) {
						strLinea = Cadena.ajustarCadena("( C O P I A )", intTamLinea);
						strCadenaComprobante += strMargen+strLinea+"\n\n\n\n\n\n";
						
						//	CORTE PAPEL
						if (!licencia.getImpresora().equals("n/d") && !licencia.getImpresora().equals("Archivo PDF")) {
							FuncionesImpresora.cortarPapel(licencia.isImpresoraDefecto(), strNombreImpresora, logCaja);
						}
						
						System.err.println("\n\n"+strCadenaComprobante+"\n\n");
						
						byComprobante = strCadenaComprobante.getBytes("UTF-8");
						doc = new SimpleDoc(byComprobante, dfComprobante, null);
						if(licencia.isImpresoraDefecto()) {
							System.err.println("lpq - Impresora defecto");
							psComprobante = PrintServiceLookup.lookupDefaultPrintService();
							dpjComprobante = psComprobante.createPrintJob();
							dpjComprobante.print(doc, null);
						} else {
							System.err.println("lpq - Impresora normal "+strNombreImpresora);
							psComprobantes = PrintServiceLookup.lookupPrintServices(null, new HashAttributeSet(
									new PrinterName(strNombreImpresora, null)));
							dpjComprobante = psComprobantes[0].createPrintJob();
							dpjComprobante.print(doc, null);
						}
					}
					
					System.out.println("lpq - imprimio");
					estado = true;
				} catch (Exception e) {
					logCaja.escribirLog("logCaja", "Error en impresion ", e);
					System.out.println("lpq - linea: "+strLinea);
					estado = false;
				}
				
				// Placed after the inner catch, so the final cut is sent even when printing
				// failed.
				FuncionesImpresora.cortarPapel(licencia.isImpresoraDefecto(), strNombreImpresora, logCaja);
			}
			
		} catch (Exception e) {
			// Reached when reading the license or the cash-register record throws; the failure is
			// logged and estado is set to false.
			e.printStackTrace();
			System.err.println("lpq - Error imprimiendo");
			logCaja.escribirLog(strArchivoLog, "Error en impresion ", e);
			estado = false;
		}

		// Whenever the method returns normally, the response carries resultado true regardless of
		// estado, so callers must check estado for the print outcome.
		joRespuesta.put("resultado", true);
		return joRespuesta;
	}
}
