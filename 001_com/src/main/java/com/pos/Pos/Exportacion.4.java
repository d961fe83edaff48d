/*
 * Posts accounting movements from this point-of-sale system into an external database and closes a
 * voucher record with the outcome. guardarMovimiento inserts one co_movimentra row per call,
 * builds it from a parameter map, and tallies debit and credit totals for the rows that were
 * saved. aplicarContabilizacion then registers an import process, which yields an identifier. It
 * stamps that identifier onto the saved rows by matching strMencomentario, runs the import
 * procedure, and writes the totals and movement list onto comprobanteContable. Because both
 * methods share the connection settings, accumulators, identifier and movement list held in
 * fields, every guardarMovimiento call of a batch has to come before aplicarContabilizacion.
 */
package com.pos.Pos;
import com.pos.db.ComprobanteContable;
import com.pos.db.ContabilizacionDocumentos;
import com.pos.db.ContabilizacionVentas;
import com.pos.db.DataBase;
import com.pos.util.FuncionesFecha;
import com.pos.util.LogSincronizacion;
import com.pos.util.ParametrosExterno;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Contabilización de ventas y documentos
 */

public class Exportacion extends Thread{

	/**
	 * Holds 0 until aplicarContabilizacion stores the identifier returned by the registration
	 * procedure. Rows inserted earlier therefore carry "0" here until actualizarMovimientoPSL
	 * overwrites them.
	 */
	private int menidentificador = 0;
	/**
	 * Key that ties a batch together: actualizarMovimientoPSL updates every co_movimentra row
	 * whose mencomentario equals this text, so each saved row's mencomentario must match it.
	 */
	private String strMencomentario;
	
	/**
	 * External database settings read by guardarMovimiento and aplicarContabilizacion. puertoBDExt
	 * is cast to Integer and the others to String, so a value of another type throws
	 * ClassCastException inside their try blocks.
	 */
	JSONObject joPE;
	/**
	 * Scratch objects shared by the methods. Each method re-creates the ones it fills, and
	 * joResultado is overwritten by every database call, so its content only describes the most
	 * recent call.
	 */
	JSONObject joCampo;
	JSONObject joParametros;
	JSONObject joResultado;
	JSONObject joCondicion;
	JSONObject joFactura;
	JSONArray jaCondiciones;
	
	ParametrosExterno parametrosExterno;
	/**
	 * aplicarContabilizacion dereferences these collaborators and comprobanteContable, so they
	 * must be assigned before it runs.
	 */
	ContabilizacionVentas contabilizacionVentas;
	ContabilizacionDocumentos contabilizacionDocumentos;
	ComprobanteContable comprobanteContable;
	/**
	 * Failed inserts in guardarMovimiento are written here under the "contabilizacion" log name.
	 */
	LogSincronizacion logSincronizacion = new LogSincronizacion();

	
	JSONObject joMovimientoContable;
	/**
	 * jaMovimientoContable collects each parameter map that guardarMovimiento saved.
	 * aplicarContabilizacion places it under "jsonMovimiento" in joMovimientoContable and stores
	 * that JSON text on the voucher, so both must be non-null first.
	 */
	JSONArray jaMovimientoContable;
	/**
	 * Running local-currency totals across all guardarMovimiento calls on this instance. For
	 * example, a row with menoperacion "1" and value "100.50" and a row with "2" and "100.50"
	 * leave both at 100.5.
	 */
	double dblValorDebito = 0;
	double dblValorCredito = 0;

	/**
	 * Builds a single insert action from joParametro, listing each column as a campo/valor/tipo
	 * triple, and sends it through grabarExterna. It returns resultado true, or false with mensaje
	 * and codigoDB, which is "5" when an exception occurs. Keys absent from joParametro become
	 * null values.
	 */
	private JSONObject guardarMovimiento(JSONObject joParametro) {
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaAcciones = new JSONArray();
		
		// Fresh objects per call keep columns from a previous movement out of this action.
		joFactura = new JSONObject();
		joCampo = new JSONObject();
		joParametros = new JSONObject();
		
		joCampo.put("campo", "mencomprobante");
		joCampo.put("valor", joParametro.get("mencomprobante"));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "menfuente");
		joCampo.put("valor", joParametro.get("menfuente"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		// Batch, company, due date, origin, exchange rate and deferral start are fixed constants
		// rather than read from joParametro.
		joCampo = new JSONObject();
		joCampo.put("campo", "menlote");
		joCampo.put("valor", "0");
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		// Written from the field, which is still 0 unless aplicarContabilizacion already ran on
		// this instance.
		joCampo = new JSONObject();
		joCampo.put("campo", "menidentificador");
		joCampo.put("valor", Integer.toString(menidentificador));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "mendivision");
		joCampo.put("valor", joParametro.get("mendivision"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "menseculine");
		joCampo.put("valor", joParametro.get("menseculine"));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "menperiodo");
		joCampo.put("valor", joParametro.get("menperiodo"));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "menano");
		joCampo.put("valor", joParametro.get("menano"));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "mencompania");
		joCampo.put("valor", "01");
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "menfechcont");
		joCampo.put("valor", joParametro.get("menfechcont"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "menfechvenc");
		joCampo.put("valor", "01/01/1900");
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		// The transaction date reuses the accounting date menfechcont.
		joCampo = new JSONObject();
		joCampo.put("campo", "menfechtran");
		joCampo.put("valor", joParametro.get("menfechcont"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "menorigen");
		joCampo.put("valor", "POS");
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "menoperacion");
		joCampo.put("valor", joParametro.get("menoperacion"));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "mencuenta");
		joCampo.put("valor", joParametro.get("mencuenta"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "menidenelem1");
		joCampo.put("valor", joParametro.get("menidenelem1"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "mencodielem1");
		joCampo.put("valor", joParametro.get("mencodielem1"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "mencondetsaldelem1");
		joCampo.put("valor", joParametro.get("mencondetsaldelem1"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "menidenelem2");
		joCampo.put("valor", joParametro.get("menidenelem2"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "mencodielem2");
		joCampo.put("valor", joParametro.get("mencodielem2"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "mencondetsaldelem2");
		joCampo.put("valor", joParametro.get("mencondetsaldelem2"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "menidenelem3");
		joCampo.put("valor", joParametro.get("menidenelem3"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "mencodielem3");
		joCampo.put("valor", joParametro.get("mencodielem3"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "mencondetsaldelem3");
		joCampo.put("valor", joParametro.get("mencondetsaldelem3"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "menidenelem4");
		joCampo.put("valor", joParametro.get("menidenelem4"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "mencodielem4");
		joCampo.put("valor", joParametro.get("mencodielem4"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "mencondetsaldelem4");
		joCampo.put("valor", joParametro.get("mencondetsaldelem4"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "menidenelem5");
		joCampo.put("valor", joParametro.get("menidenelem5"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "mencondetsaldelem5");
		joCampo.put("valor", joParametro.get("mencondetsaldelem5"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		// Sent as text, but after a successful save the same value is parsed with
		// Double.parseDouble, so it must be numeric text for operations "1" and "2".
		joCampo = new JSONObject();
		joCampo.put("campo", "menvalomoneloca");
		joCampo.put("valor", joParametro.get("menvalomoneloca"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "mencodimoneextr");
		joCampo.put("valor", joParametro.get("mencodimoneextr"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "mentasacamb");
		joCampo.put("valor", "0");
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "menvalobasereteiva");
		joCampo.put("valor", joParametro.get("menvalobasereteiva"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "mendiasdife");
		joCampo.put("valor", joParametro.get("mendiasdife"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "menfechinicdife");
		joCampo.put("valor", "01/01/1900");
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "mentipomone");
		joCampo.put("valor", joParametro.get("mentipomone"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "menajusinfl");
		joCampo.put("valor", joParametro.get("menajusinfl"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "mencantidad");
		joCampo.put("valor", joParametro.get("mencantidad"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "mencomentario");
		joCampo.put("valor", joParametro.get("mencomentario"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "mengemele1librauxi");
		joCampo.put("valor", joParametro.get("mengemele1librauxi"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "mengemele2librauxi");
		joCampo.put("valor", joParametro.get("mengemele2librauxi"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "mengemele3librauxi");
		joCampo.put("valor", joParametro.get("mengemele3librauxi"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "mengemele4librauxi");
		joCampo.put("valor", joParametro.get("mengemele4librauxi"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		// No generated id is requested; the link to the import batch is made later through
		// mencomentario.
		joFactura.put("tabla", "co_movimentra");
		joFactura.put("camposAccion", jaCamposAccion);
		joFactura.put("retornaId", false);
		jaAcciones.add(joFactura);
		
		// jsonConsulta is empty, so no lookups run before the insert.
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);
		
		
		try {
			// A new DataBase is built from joPE on each call. Any exception returns codigoDB "5"
			// without touching the totals or the movement list.
			DataBase dataBaseExt = new DataBase((String) joPE.get("tipoBDExt"), (String) joPE.get("nombreBDExt"), (String) joPE.get("usuarioBDExt"), (String) joPE.get("passwordBDExt"), (String) joPE.get("hostBDExt"), (Integer) joPE.get("puertoBDExt"));
			joResultado = dataBaseExt.grabarExterna(joParametros, true);
			System.out.println("lpq - joRespuesta guardarMovimiento: " + joResultado.toString());
		} catch (Exception e) {
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error grabando");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
	
		// Only a successful insert updates the totals and the list, so the voucher reflects saved
		// rows only.
		if((Boolean) joResultado.get("resultado")) {
			joRespuesta.put("resultado", true);
			// menoperacion is compared as a String, so an Integer 1 matches neither branch.
			// Example: "2" with "250.75" adds 250.75 to dblValorCredito.
			if (joParametro.get("menoperacion").equals("1")) {
				dblValorDebito = dblValorDebito +  Double.parseDouble((String) joParametro.get("menvalomoneloca"));
			} else if (joParametro.get("menoperacion").equals("2")) {
				dblValorCredito = dblValorCredito + Double.parseDouble((String) joParametro.get("menvalomoneloca"));
			}
			jaMovimientoContable.add(joParametro);
		} else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error grabando");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
			// codigoDB from the database passes through unchanged, and the database message is
			// logged.
			logSincronizacion.escribirLog("contabilizacion", joResultado.get("mensaje") + " en guardarMovimiento", null);
		}
		return joRespuesta;
	}
	
	
	/**
	 * tipoContabilizacion "ventas" or "documentos" chooses which local record is marked "ok"; any
	 * other non-null value skips both but still runs every external step. The result is resultado
	 * true only when registration, both updates, the import and the voucher update all succeed.
	 */
	private JSONObject aplicarContabilizacion(String tipoContabilizacion) {
		JSONObject joRespuesta = new JSONObject();
		
		// Marking happens before any external step, and the later failure branches change only
		// comprobanteContable.
		if(tipoContabilizacion.equals("ventas") ) {
			contabilizacionVentas.setEstado("ok");
			contabilizacionVentas.grabarContabilizacionVentas();
		} 
		if (tipoContabilizacion.equals("documentos")) {
			contabilizacionDocumentos.setEstado("ok");
			contabilizacionDocumentos.grabarContabilizacionDocumentos();
		}
		
		try {
			DataBase dataBaseExt = new DataBase((String) joPE.get("tipoBDExt"), (String) joPE.get("nombreBDExt"), (String) joPE.get("usuarioBDExt"), (String) joPE.get("passwordBDExt"), (String) joPE.get("hostBDExt"), (Integer) joPE.get("puertoBDExt"));
			// On success the result must carry a non-null Integer identificador, which is unboxed
			// into the int field below. The catch branch builds resultado false so that failure
			// takes the same else branch.
			joResultado = dataBaseExt.ejecutarProcedimientoRegistrarProceso("|Imputar=S|", "CON");
		} catch (Exception e) {
			e.printStackTrace();
			joResultado = new JSONObject();
			joResultado.put("resultado", false);
		}
		
		Boolean blnResultado = (Boolean) joResultado.get("resultado");
		
		if (blnResultado) {
			Integer intIdentificador = (Integer) joResultado.get("identificador");
			this.menidentificador = intIdentificador;
			
			JSONObject joMEM = new JSONObject(); // para actualizar contabilizacion PSL lleva el identificador del movimiento PSL.
			joMEM.put("mencomentario", strMencomentario);
			joMEM.put("menidentificador", menidentificador);
			
			System.out.println("lpq - joMEM: " + joMEM.toString());
		
			// A failure sets the voucher to "error" and returns the callee's own result, so the
			// caller sees its mensaje.
			joResultado = actualizarContabilizacionPSL(joMEM);
			if (!(Boolean) joResultado.get("resultado")) {
				comprobanteContable.setEstado("error");
				comprobanteContable.actualizarComprobanteContable();
				return joResultado;
			}
			
			// A fresh map for the second update. actualizarMovimientoPSL writes the identifier
			// into every co_movimentra row with this mencomentario, replacing the "0" written at
			// insert time.
			joMEM = new JSONObject();
			joMEM.put("mencomentario", strMencomentario);
			joMEM.put("menidentificador", menidentificador);
			
			joResultado = actualizarMovimientoPSL(joMEM);		
			if (!(Boolean) joResultado.get("resultado")) {
				comprobanteContable.setEstado("error");
				comprobanteContable.actualizarComprobanteContable();
				return joResultado;
			}
			
			System.out.println("lpq - joMEM movimiento: " + joMEM.toString());
			
			try {
				DataBase dataBaseExt = new DataBase((String) joPE.get("tipoBDExt"), (String) joPE.get("nombreBDExt"), (String) joPE.get("usuarioBDExt"), (String) joPE.get("passwordBDExt"), (String) joPE.get("hostBDExt"), (Integer) joPE.get("puertoBDExt"));
				// The import runs only after both updates succeeded, so it works on rows that
				// already carry the identifier.
				joResultado = dataBaseExt.ejecutarProcedimientoProcesarImportacion(menidentificador);
				System.out.println("lpq - joRespuesta Importacion: " + joResultado.toString());
			} catch (Exception e) {
				e.printStackTrace();
				joResultado = new JSONObject();
				joResultado.put("resultado", false);
			}
			
			// Stores the movement JSON, totals, a timestamp of "yyyy-MM-dd" plus the system time,
			// the external identifier and state "contabilizado". If saving the voucher fails, its
			// own result is returned.
			if((Boolean) joResultado.get("resultado")) {
				joMovimientoContable.put("jsonMovimiento", jaMovimientoContable);
				comprobanteContable.setMovimiento(joMovimientoContable.toString()); 
				comprobanteContable.setValorDebito(dblValorDebito);
				comprobanteContable.setValorCredito(dblValorCredito);
				comprobanteContable.setFechaRegistro(FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema());
				comprobanteContable.setIdentificadorExterno(menidentificador);
				comprobanteContable.setEstado("contabilizado");
				JSONObject joResultadoCC = comprobanteContable.actualizarComprobanteContable();
				if ((Boolean) joResultadoCC.get("resultado")) {
					joRespuesta.put("resultado", true);
				} else {
					return joResultadoCC;
				}
			} else {
				// An import failure marks the voucher "error".
				comprobanteContable.setEstado("error");
				comprobanteContable.actualizarComprobanteContable();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error actualizando identificador en movimientos");
			}
		} else {
			// Registration failed, so no rows were updated and menidentificador keeps its previous
			// value.
			comprobanteContable.setEstado("error");
			comprobanteContable.actualizarComprobanteContable();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error obteniendo identificador de importacion");
		}
		return joRespuesta;
		
	}
	

	
	/**
	 * Builds an update that sets menidentificador on co_movimentra rows filtered by mencomentario
	 * = joMEM's value. Connection settings come from a new ParametrosExterno lookup held in a
	 * local joPE that hides the field, so changes to the field do not reach this method.
	 */
	private JSONObject actualizarMovimientoPSL(JSONObject joMEM) {
		
		parametrosExterno = new ParametrosExterno();
		JSONObject joPE = parametrosExterno.obtenerParametros();
		JSONObject joRespuesta = new JSONObject();
		// joResultado is reset first so the catch branch can put resultado false into an existing
		// object.
		joResultado = new JSONObject();
		joParametros = new JSONObject();
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
		joCampo = new JSONObject();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaConsulta = new JSONArray();
		JSONObject joImpo = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		
		//Campos a actualizar en principal
		joCampo.put("campo", "menidentificador");
		// The (int) cast requires an Integer in joMEM; aplicarContabilizacion supplies the
		// autoboxed field. For example, 57 becomes "57" and is sent typed as string.
		joCampo.put("valor", Integer.toString((int) joMEM.get("menidentificador")));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCondicion.put("campo", "mencomentario");
		joCondicion.put("valor", joMEM.get("mencomentario"));
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");					
		jaCondiciones.add(joCondicion);
		
		
		joImpo.put("tabla", "co_movimentra");
		joImpo.put("camposAccion", jaCamposAccion);
		joImpo.put("condiciones", jaCondiciones);
		jaConsulta.add(joConsulta);
		
		// Unlike guardarMovimiento, jsonPrincipal here is a single action object rather than an
		// array.
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", joImpo);
		
		
		try {
			DataBase dataBaseExt = new DataBase((String) joPE.get("tipoBDExt"), (String) joPE.get("nombreBDExt"), (String) joPE.get("usuarioBDExt"), (String) joPE.get("passwordBDExt"), (String) joPE.get("hostBDExt"), (Integer) joPE.get("puertoBDExt"));
			joResultado = dataBaseExt.actualizarExterna(joParametros, true);
		} catch (Exception e) {
			e.printStackTrace();
			joResultado.put("resultado", false);
		}
		
		// Any failure is reported with one generic mensaje, and the database's own code is not
		// passed on.
		if ((Boolean) joResultado.get("resultado")) {
			joRespuesta.put("resultado", true);
		} else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en actualizacion contabilizacion PSL");
		}
		return joRespuesta;
	}

}
