/*
 * Posts one store's active cash receipts for one day as a single accounting voucher.
 * contabilizacionReciboCajaDia loads the store's division and prefix and the Diners bank-entity
 * parameter, then gets the day's accumulated receipts from ReciboCaja. It writes a header through
 * guardarEncabezadoMovimiento and a series of lines through guardarMovimiento, then calls
 * aplicarContabilizacion; on success it stamps the receipts with the voucher type and number. Each
 * step returns a JSONObject whose boolean "resultado" decides whether the next step runs, and the
 * first failing result is returned to the caller.
 */
package com.pos.Pos;

import com.pos.db.Almacen;
import com.pos.db.Parametro;
import com.pos.db.ReciboCaja;
import com.pos.util.FuncionesFecha;
import com.pos.util.LogSincronizacion;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The store, parameter and receipt objects in these fields are replaced on every call, so their
 * values reflect only the most recent call.
 */
public class Exportacion extends Thread{
	/**
	 * Built from the voucher name, the reformatted date and the store division, and copied into
	 * the header as "mencomentario".
	 */
	private String strMencomentario;
	Parametro parametro;
	ReciboCaja reciboCaja;
	Almacen almacen;
	
	/**
	 * Passed to setNumeroComprobanteContable when receipts are stamped; this method never assigns
	 * it, so it carries whatever value the instance already holds.
	 */
	int intNumeroComprobante = 0;
	/**
	 * Reset to 0 at the start of each call; card receipts whose idEntidadBancaria equals this
	 * value go to the Diners totals.
	 */
	int intIdEntidadBancariaDiners = 0;

	
	LogSincronizacion logSincronizacion = new LogSincronizacion();
	/**
	 * Expects "idPunto" as an Integer, "numeracionAutomatica" as a Boolean, and "fecha",
	 * "tipoComprobante" and "nombre" as Strings; a missing key or a different type throws at the
	 * casts below.
	 */
	private JSONObject contabilizacionReciboCajaDia ( JSONObject joParametroContabilizacion ) {
		JSONObject joResultado = new JSONObject();
		JSONObject joParametro = new JSONObject();
		JSONObject joMovimiento = new JSONObject();
		JSONObject joResultadoEM = new JSONObject();
		JSONObject joResultadoM = new JSONObject();
		JSONObject joResultadoAC = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		int intIdAlmacen = (Integer) joParametroContabilizacion.get("idPunto");
		String strFecha = (String) joParametroContabilizacion.get("fecha");
		String strTipoComprobanteContable = (String) joParametroContabilizacion.get("tipoComprobante");
		String strNombreComprobanteContable = (String) joParametroContabilizacion.get("nombre");
		boolean blnNumeracionAutomatica = (Boolean) joParametroContabilizacion.get("numeracionAutomatica");
		
		// The reformatted date is used for the header date and the comment, while year and period
		// are split from the original string.
		String strFechaPSL = FuncionesFecha.formatearFecha(strFecha,"YYYY-mm-dd","dd/mm/YYYY");
		almacen = new Almacen();
		almacen.setId(intIdAlmacen);
		// Fills in the division used in the header and the prefix used as the element 4 code on
		// the first line.
		almacen.consultarAlmacen();
		String strDivision = almacen.getDivision();
		
		intIdEntidadBancariaDiners = 0;
		parametro = new Parametro();
		parametro.setParametro("idEntidadBancariaDiners");
		parametro.consultarParametro();
		// An empty or non-numeric value leaves the id at 0, and card receipts whose entity id is 0
		// are then counted as Diners.
		if(parametro.getValor().length() > 0){ 
			try{ intIdEntidadBancariaDiners = Integer.parseInt(parametro.getValor()); } catch(Exception e){ intIdEntidadBancariaDiners = 0; }
		}
		
		reciboCaja = new ReciboCaja(); 
		reciboCaja.setIdAlmacen(intIdAlmacen);
		reciboCaja.setFecha(strFecha);
		reciboCaja.setEstado("activo");
		// On success, "jaResultado" holds rows with idMedioPago, idEntidadBancaria, valorPago and
		// valorComision; this code reads only those four keys.
		joResultado = reciboCaja.acumularReciboCaja();
		if( ((Boolean) joResultado.get("resultado")).booleanValue() ){
			JSONArray jaRC = new JSONArray();
			jaRC = (JSONArray) joResultado.get("jaResultado");
			// Increases only after a line saves, so line numbers stay consecutive even when the
			// bank, Diners or cash branch is skipped.
			int intIM = 1;	// Consecutivo del item de Movimientos
			
			// This map is both the header and, through joMovimiento, every line, so header keys
			// are sent again with each line.
			joParametro.put("numeracionAutomatica",blnNumeracionAutomatica);
			joParametro.put("fecha",strFecha);
			String [] arrayFecha = strFecha.split("-");
	
			strMencomentario = strNombreComprobanteContable + " DEL " + strFechaPSL + " " + strDivision;
			joParametro.put("mendivision",strDivision);
			joParametro.put("menfuente",strTipoComprobanteContable);
			joParametro.put("menfechcont",strFechaPSL);
			// Index 0 is taken as the year and index 1 as the period; a date without at least one
			// "-" throws ArrayIndexOutOfBoundsException.
			joParametro.put("menperiodo",arrayFecha[1]);
			joParametro.put("menano",arrayFecha[0]);
			joParametro.put("mencodimoneextr","COP");
			joParametro.put("mentipomone","L");
			joParametro.put("menajusinfl","N");
			joParametro.put("mencantidad","0");
			joParametro.put("mencomentario",strMencomentario);
			joParametro.put("mengemele1librauxi","0");
			joParametro.put("mengemele2librauxi","0");
			joParametro.put("mengemele5librauxi","0");
			joResultadoEM = this.guardarEncabezadoMovimiento(joParametro);
			// If the header fails, the error is logged and no lines are written.
			if( !((Boolean) joResultadoEM.get("resultado")).booleanValue() ){
				logSincronizacion.escribirLog("contabilizacion","Error en la contabilizacion del movimiento " + strMencomentario,null);
				joRespuesta.put("resultado",false);
				joRespuesta.put("mensaje",joResultado.get("mensaje") + " en contabilizacionReciboCajaDia");
				joRespuesta.put("codigoDB",joResultado.get("codigoDB"));
				return joRespuesta;
			}
	
			double dblValorPagoEfectivo = 0;
			double dblValorPagoBanco = 0;
			double dblValorPagoDinners = 0;
			double dblValorPagoTotal = 0;
			double dblComisionBanco = 0;
			double dblComisionDinners = 0;
			JSONObject joRC;
			Iterator<JSONObject> iteratorRC = jaRC.iterator();
			while (iteratorRC.hasNext()) {
				joRC = iteratorRC.next();
				// Receipts with payment method 2 or 3 are card payments split by bank entity, and
				// only these add commission; every other method counts as cash, and every receipt
				// adds to the total.
				if( ((Integer) joRC.get("idMedioPago")).intValue() == 2 || ((Integer) joRC.get("idMedioPago")).intValue() == 3 ){
					if( ((Integer) joRC.get("idEntidadBancaria")).intValue() == intIdEntidadBancariaDiners ){
						dblValorPagoDinners += (Double) joRC.get("valorPago");
						dblComisionDinners += (Double) joRC.get("valorComision");
					}
					else{
						dblValorPagoBanco += (Double) joRC.get("valorPago");
						dblComisionBanco += (Double) joRC.get("valorComision");
					}
				}
				else{
					dblValorPagoEfectivo += (Double) joRC.get("valorPago");
				}
				// Example: cash 100000, non-Diners card 50000 with 1500 commission, Diners card
				// 20000 with 800 commission gives a total of 170000.
				dblValorPagoTotal += (Double) joRC.get("valorPago");
			}
			// Movimiento 28050505
			joMovimiento = joParametro;
			joMovimiento.put("menfuente",strTipoComprobanteContable);
			joMovimiento.put("menseculine",Integer.toString(intIM));
			joMovimiento.put("mencuenta","28050505");
			joMovimiento.put("menoperacion","2");
			joMovimiento.put("menidenelem1","99");
			joMovimiento.put("mencodielem1","0");
			joMovimiento.put("mencondetsaldelem1","0");
			joMovimiento.put("menidenelem2","99");
			joMovimiento.put("mencodielem2","0");
			joMovimiento.put("mencondetsaldelem2","0");
			joMovimiento.put("menidenelem3","3");
			joMovimiento.put("mencodielem3","222222222");
			joMovimiento.put("mencondetsaldelem3","1");
			joMovimiento.put("menidenelem4","4");
			joMovimiento.put("mencodielem4",almacen.getPrefijo());
			joMovimiento.put("mencondetsaldelem4","2");
			joMovimiento.put("menidenelem5","99");
			joMovimiento.put("mencondetsaldelem5","0");
			// The first line always carries the grand total (170000 in the example) with operation
			// "2", even when the total is 0.
			joMovimiento.put("menvalomoneloca", Double.toString(dblValorPagoTotal) );
			joMovimiento.put("menvalobasereteiva","0");
			joMovimiento.put("mendiasdife","0");
			joMovimiento.put("mengemele3librauxi", "222222222" );
			joMovimiento.put("mengemele4librauxi", "0");
			joResultadoM = this.guardarMovimiento(joMovimiento);
			// On failure the guardarMovimiento result is returned as is; lines already saved are
			// not undone and aplicarContabilizacion is not called.
			if( !((Boolean) joResultadoM.get("resultado")).booleanValue() ){ return joResultadoM;}
			intIM++;
			// Movimiento 53051502 banco
			if( dblValorPagoBanco > 0 ){
				joMovimiento = joParametro;
				joMovimiento.put("menfuente",strTipoComprobanteContable);
				joMovimiento.put("menseculine",Integer.toString(intIM));
				joMovimiento.put("mencuenta","53051502");
				joMovimiento.put("menoperacion","1");
				joMovimiento.put("menidenelem1","99");
				joMovimiento.put("mencodielem1","0");
				joMovimiento.put("mencondetsaldelem1","0");
				joMovimiento.put("menidenelem2","99");
				joMovimiento.put("mencodielem2","0");
				joMovimiento.put("mencondetsaldelem2","0");
				joMovimiento.put("menidenelem3","3");
				joMovimiento.put("mencodielem3","890903938");
				joMovimiento.put("mencondetsaldelem3","1");
				joMovimiento.put("menidenelem4","99");
				joMovimiento.put("mencodielem4","0");
				joMovimiento.put("mencondetsaldelem4","0");
				joMovimiento.put("menidenelem5","99");
				joMovimiento.put("mencondetsaldelem5","0");
				// The commission (1500) is the line value and the gross card amount (50000) is
				// stored as the base.
				joMovimiento.put("menvalomoneloca", Double.toString(dblComisionBanco) );
				joMovimiento.put("menvalobasereteiva", Double.toString(dblValorPagoBanco) );
				joMovimiento.put("mendiasdife","0");
				joMovimiento.put("mengemele3librauxi", "890903938" );
				joMovimiento.put("mengemele4librauxi", "0");
				joResultadoM = this.guardarMovimiento(joMovimiento);
				if( !((Boolean) joResultadoM.get("resultado")).booleanValue() ){ return joResultadoM;}
				intIM++;
				// Turns the card total into the net amount after commission: 50000 - 1500 = 48500
				// for the next line.
				dblValorPagoBanco = dblValorPagoBanco - dblComisionBanco;
				// Movimiento 11100504 banco
				joMovimiento = joParametro;
				joMovimiento.put("menfuente",strTipoComprobanteContable);
				joMovimiento.put("menseculine",Integer.toString(intIM));
				joMovimiento.put("mencuenta","11100504");
				joMovimiento.put("menoperacion","1");
				joMovimiento.put("menidenelem1","99");
				joMovimiento.put("mencodielem1","0");
				joMovimiento.put("mencondetsaldelem1","0");
				joMovimiento.put("menidenelem2","2");
				joMovimiento.put("mencodielem2","142");
				joMovimiento.put("mencondetsaldelem2","1");
				joMovimiento.put("menidenelem3","99");
				joMovimiento.put("mencodielem3","0");
				joMovimiento.put("mencondetsaldelem3","0");
				joMovimiento.put("menidenelem4","4");
				joMovimiento.put("mencodielem4","142");
				joMovimiento.put("mencondetsaldelem4","2");
				joMovimiento.put("menidenelem5","99");
				joMovimiento.put("mencondetsaldelem5","0");
				joMovimiento.put("menvalomoneloca", Double.toString(dblValorPagoBanco) );
				joMovimiento.put("menvalobasereteiva","0");
				joMovimiento.put("mendiasdife","0");
				joMovimiento.put("mengemele3librauxi", "0" );
				joMovimiento.put("mengemele4librauxi", "142");
				joResultadoM = this.guardarMovimiento(joMovimiento);
				if( !((Boolean) joResultadoM.get("resultado")).booleanValue() ){ return joResultadoM;}
				intIM++;
			}
	
			// Movimiento 53051502 diners
			if( dblValorPagoDinners > 0 ){
				joMovimiento = joParametro;
				joMovimiento.put("menfuente",strTipoComprobanteContable);
				joMovimiento.put("menseculine",Integer.toString(intIM));
				joMovimiento.put("mencuenta","53051502");
				joMovimiento.put("menoperacion","1");
				joMovimiento.put("menidenelem1","99");
				joMovimiento.put("mencodielem1","0");
				joMovimiento.put("mencondetsaldelem1","0");
				joMovimiento.put("menidenelem2","99");
				joMovimiento.put("mencodielem2","0");
				joMovimiento.put("mencondetsaldelem2","0");
				joMovimiento.put("menidenelem3","3");
				joMovimiento.put("mencodielem3","860034313");
				joMovimiento.put("mencondetsaldelem3","1");
				joMovimiento.put("menidenelem4","99");
				joMovimiento.put("mencodielem4","0");
				joMovimiento.put("mencondetsaldelem4","0");
				joMovimiento.put("menidenelem5","99");
				joMovimiento.put("mencondetsaldelem5","0");
				// Example: value 800 with base 20000.
				joMovimiento.put("menvalomoneloca", Double.toString(dblComisionDinners) );
				joMovimiento.put("menvalobasereteiva", Double.toString(dblValorPagoDinners) );
				joMovimiento.put("mendiasdife","0");
				joMovimiento.put("mengemele3librauxi", "860034313" );
				joMovimiento.put("mengemele4librauxi", "0");
				joResultadoM = this.guardarMovimiento(joMovimiento);
				if( !((Boolean) joResultadoM.get("resultado")).booleanValue() ){ return joResultadoM;}
				intIM++;
				// Net Diners amount: 20000 - 800 = 19200.
				dblValorPagoDinners = dblValorPagoDinners - dblComisionDinners;
				// Movimiento 11100505 diners
				joMovimiento = joParametro;
				joMovimiento.put("menfuente",strTipoComprobanteContable);
				joMovimiento.put("menseculine",Integer.toString(intIM));
				joMovimiento.put("mencuenta","11100505");
				joMovimiento.put("menoperacion","1");
				joMovimiento.put("menidenelem1","99");
				joMovimiento.put("mencodielem1","0");
				joMovimiento.put("mencondetsaldelem1","0");
				joMovimiento.put("menidenelem2","2");
				joMovimiento.put("mencodielem2","142");
				joMovimiento.put("mencondetsaldelem2","1");
				joMovimiento.put("menidenelem3","99");
				joMovimiento.put("mencodielem3","0");
				joMovimiento.put("mencondetsaldelem3","0");
				joMovimiento.put("menidenelem4","4");
				joMovimiento.put("mencodielem4","142");
				joMovimiento.put("mencondetsaldelem4","2");
				joMovimiento.put("menidenelem5","99");
				joMovimiento.put("mencondetsaldelem5","0");
				joMovimiento.put("menvalomoneloca", Double.toString(dblValorPagoDinners) );
				joMovimiento.put("menvalobasereteiva","0");
				joMovimiento.put("mendiasdife","0");
				joMovimiento.put("mengemele3librauxi", "0" );
				joMovimiento.put("mengemele4librauxi", "142");
				joResultadoM = this.guardarMovimiento(joMovimiento);
				if( !((Boolean) joResultadoM.get("resultado")).booleanValue() ){ return joResultadoM;}
				intIM++;
			}
			// Movimiento efectivo
			if( dblValorPagoEfectivo > 0 ){
				joMovimiento = joParametro;
				joMovimiento.put("menfuente",strTipoComprobanteContable);
				joMovimiento.put("menseculine",Integer.toString(intIM));
				joMovimiento.put("mencuenta","11050501");
				joMovimiento.put("menoperacion","1");
				joMovimiento.put("menidenelem1","99");
				joMovimiento.put("mencodielem1","0");
				joMovimiento.put("mencondetsaldelem1","0");
				joMovimiento.put("menidenelem2","99");
				joMovimiento.put("mencodielem2","0");
				joMovimiento.put("mencondetsaldelem2","0");
				joMovimiento.put("menidenelem3","99");
				joMovimiento.put("mencodielem3","0");
				joMovimiento.put("mencondetsaldelem3","0");
				joMovimiento.put("menidenelem4","99");
				joMovimiento.put("mencodielem4","0");
				joMovimiento.put("mencondetsaldelem4","0");
				joMovimiento.put("menidenelem5","99");
				joMovimiento.put("mencondetsaldelem5","0");
				joMovimiento.put("menvalomoneloca", Double.toString(dblValorPagoEfectivo) );
				joMovimiento.put("menvalobasereteiva", "0" );
				joMovimiento.put("mendiasdife","0");
				joMovimiento.put("mengemele3librauxi", "0" );
				joMovimiento.put("mengemele4librauxi", "0");
				joResultadoM = this.guardarMovimiento(joMovimiento);
				if( !((Boolean) joResultadoM.get("resultado")).booleanValue() ){ return joResultadoM;}
				intIM++;
			}
	
			
			// Reached only after the header and every line saved successfully.
			joResultadoAC = this.aplicarContabilizacion("documentos");
			if( ((Boolean) joResultadoAC.get("resultado")).booleanValue() ){
				// A fresh ReciboCaja keyed by the same store and date marks the receipts with the
				// voucher type and number.
				reciboCaja = new ReciboCaja(); 
				reciboCaja.setIdAlmacen(intIdAlmacen);
				reciboCaja.setFecha(strFecha);
				reciboCaja.setIdTipoComprobanteContable(strTipoComprobanteContable);
				reciboCaja.setNumeroComprobanteContable(intNumeroComprobante);
				reciboCaja.actualizarContabilizacionReciboCaja(); 
			}
			// Returns the aplicarContabilizacion result whether or not the receipts were stamped;
			// the outcome of actualizarContabilizacionReciboCaja is not checked.
			return joResultadoAC;
		}
		else{
			// When accumulating receipts fails, that result goes back unchanged and nothing is
			// posted.
			return joResultado;
		}
	}

}
