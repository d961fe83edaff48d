/*
 * Runs as a background thread that keeps a local dispatch store and an external database in step
 * for picking orders, one pass per cycle. In each cycle, run checks the web service, then calls
 * importarPicking, which reads changed pickings from lamina_cambiospicking and creates or
 * refreshes local dispatches and their items from in_moviprocloca. It then calls
 * sincronizarPicking, which pushes dispatches in state verificando to in_impopicking through
 * llenarImpopicking and, on later cycles, polls un_procesos_import for the outcome of that import.
 * The methods share the fields despachoPSL, itemDespachoPSL, articulo, parametrosExterno and
 * strFecha, so call order matters. importarPicking loads parametrosExterno, which
 * sincronizarPicking and every external call rely on, and llenarImpopicking and
 * actualizarCambiosPicking read the dispatch that sincronizarPicking left in despachoPSL.
 */
package com.pos.Pos;

import com.pos.db.Almacen;
import com.pos.db.Articulo;
import com.pos.db.DataBase;
import com.pos.db.DespachoPSL;
import com.pos.db.ItemDespachoPSL;
import com.pos.db.Parametro;
import com.pos.db.PendienteSincronizacion;
import com.pos.db.UnidadMedida;
import com.pos.util.FuncionesFecha;
import com.pos.util.LogSincronizacion;
import com.pos.util.ParametrosExterno;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Thread whose fields serve as scratch state shared by its private methods. They are overwritten
 * freely from one step to the next, so a field read in one method holds whatever the last caller
 * stored there.
 */
public class ImportacionPicking extends Thread {
	/**
	 * Loop flag for run; the cycle repeats while it stays true.
	 */
	boolean blnProcesoActivo = true;
	/**
	 * Timestamp taken once at the start of each successful cycle. It is written as the sync date
	 * of pending rows and as gfechaestadopos and gfechaconsultapos in importarPicking, so all
	 * writes in one cycle share the same value.
	 */
	String strFecha;
	Parametro parametro;
	/**
	 * External database handle, rebuilt from parametrosExterno right before each external call
	 * instead of being kept open between calls.
	 */
	DataBase dataBaseExt;
	/**
	 * Connection settings for the external database, reloaded at the start of each importarPicking
	 * call. sincronizarPicking runs after it in the same cycle, so the first cycle has them loaded
	 * before they are read.
	 */
	ParametrosExterno parametrosExterno;
	/**
	 * Dispatch currently being worked on. sincronizarPicking loads it, and llenarImpopicking,
	 * actualizarCambiosPicking and compararItems callers read its company, tipocons and
	 * consecutivo from here.
	 */
	DespachoPSL despachoPSL;
	/**
	 * Item helper, replaced with a new instance for each item written or listed.
	 */
	ItemDespachoPSL itemDespachoPSL;
	Almacen almacen;
	Articulo articulo;
	UnidadMedida unidadMedida;
	PendienteSincronizacion pendienteSincronizacion;
	LogSincronizacion logSincronizacion = new LogSincronizacion();
	/**
	 * Log file name that every escribirLog call in this class writes to.
	 */
	String strArchivoLog = "importacionPicking";
	/**
	 * Endless polling loop: it checks the service, and when the service is down it waits and tries
	 * again. When the service is up it reads the interval, runs import then sync, and sleeps for
	 * that interval.
	 */
	public void run() {
		while (blnProcesoActivo) {
	        // This value applies only while the service check fails. Once the service answers, the
	        // value is replaced below.
	        int intIntervaloSincronizacion = 30000; // 30 Segundos por error de comunicacion
	        /**
	         * Verifica si hay comunicacion del Web Service
	         */
	        boolean blnEstadoWebService = true;
			// Builds a fresh locator and port each cycle, so a service that comes back is picked
			// up without restarting the thread.
			PosWSServiceLocator slWSPos = null;
            PosWS posWs = null;
			try {
				slWSPos = new PosWSServiceLocator();
				posWs = slWSPos.getPosWSPort();
				// The result of muestraEstado decides the branch. Any exception while building the
				// port or calling it counts as the service being down.
				blnEstadoWebService = posWs.muestraEstado();
            } catch (Exception e) {
            	e.printStackTrace();
                blnEstadoWebService = false;
            }
            
            // With the service down, the cycle does no work and only waits the 30000 ms before the
            // next check.
            if (!blnEstadoWebService) {
                try {
                    sleep(intIntervaloSincronizacion);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // Fallback of 5000 ms, used when the intervaloSincExt parameter cannot be read.
                intIntervaloSincronizacion = 5000;
                //consultar parametros en local(base de datos de pos movil host)
                parametro = new Parametro();
                // Key of the local parameter that holds the sync interval in seconds.
                parametro.setParametro("intervaloSincExt");
                
                // Obtiene tiempo de sincronizacion a BD Externa
                JSONObject joResultadoPar = parametro.consultarParametro();
                // The parameter value is in seconds and is turned into milliseconds, so a stored
                // value of 10 gives a sleep of 10000 ms.
                if ((boolean)joResultadoPar.get("resultado")) {
                	intIntervaloSincronizacion = Integer.parseInt(parametro.getValor()) * 1000;
                }
                
                // The date and time are joined with a space, which gives a value shaped like
                // yyyy-MM-dd followed by the system time.
                strFecha = FuncionesFecha.fechaSistema("yyyy-MM-dd")+" "+FuncionesFecha.horaSistema();
                // Import runs before sync because importarPicking loads parametrosExterno, which
                // every external call in sincronizarPicking needs.
                importarPicking();
                sincronizarPicking();
                try {
                    sleep(intIntervaloSincronizacion);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
		}
	}
	
	/**
	 * Pages through the local articles 1000 rows at a time, starting at offsets 0, 1000, 2000 and
	 * so on. It prints each page and stops at the first page whose result flag is false.
	 */
	private void llenarArticulo() {
		articulo = new Articulo();
		int intLimiteInicio = 0;
    	int intCantidadRegistros = 1000;
    	do {
    		JSONObject jsonLisArt = articulo.listarArticulo(intLimiteInicio, intCantidadRegistros);
    	
	        System.out.println("lpq - \n\n jsonLisArt:\n "+jsonLisArt.toString()+"\n\n_____________________\n");
	        
	        // A false result ends the paging; it is the only exit from the do-while loop.
	        if (!(boolean)jsonLisArt.get("resultado")) {
	        	break;
	        }
	        // Moves the offset forward by one page size, so the second call asks for rows from
	        // 1000.
	        intLimiteInicio += intCantidadRegistros;
    	} while (true);
	}
	
	/**
	 * Works through the pending-sync rows of table despacho_psl. A dispatch in verificando with no
	 * identifier is sent to the external import. A dispatch that already has an identifier gets
	 * its import outcome read back, and the local dispatch, the pending row and
	 * lamina_cambiospicking are updated to match.
	 */
	private void sincronizarPicking() {
		JSONObject joParametrosPS = new JSONObject();
		pendienteSincronizacion = new PendienteSincronizacion();
		// Filters the pending list by table name and by the literal text "null" as sync date; the
		// pending row keeps that value until a sync date is written below.
		pendienteSincronizacion.setTabla("despacho_psl");
		pendienteSincronizacion.setFechaSincronizacion("null");
		JSONObject joResPS = pendienteSincronizacion.listarPendienteSincronizacion();
		
		// A failed or empty listing ends this pass; the same rows are listed again next cycle.
		if (!(boolean)joResPS.get("resultado")) {
			return;
		}
		JSONArray jaPS = (JSONArray) joResPS.get("jaResultado");
		Iterator<JSONObject> iteratorPS = jaPS.iterator();
		while (iteratorPS.hasNext()) {
			JSONObject joFilaPS = iteratorPS.next();
			// idTabla comes back as text and holds the local dispatch id, while the pending row's
			// own id is already an Integer, hence the different conversions.
			int intIdDespacho = Integer.parseInt((String)joFilaPS.get("idTabla"));
			int intIdPS = (int)joFilaPS.get("id");
			
			despachoPSL = new DespachoPSL();
			despachoPSL.setId(intIdDespacho);
			// Loads the dispatch into the despachoPSL field. The getters below read the loaded
			// values, and llenarImpopicking depends on this field holding the same dispatch.
			JSONObject joResDesp = despachoPSL.consultarDespachoPSL();
			
			int intIdentificador = despachoPSL.getIdentificador();
			
			// State verificando with identifier 0 means the dispatch has not yet been sent to the
			// external import. A successful llenarImpopicking stores an identifier, so the next
			// cycle takes the second branch.
			if (despachoPSL.getEstado().equals("verificando") && intIdentificador == 0) {
				JSONObject joResImpPicking = llenarImpopicking(intIdDespacho);
				// On failure the dispatch returns to proceso with picking state error. The pending
				// row keeps its empty sync date, but while the dispatch stays in proceso neither
				// branch here matches it.
				if (!(boolean)joResImpPicking.get("resultado")) {
					despachoPSL = new DespachoPSL();
					despachoPSL.setId(intIdDespacho);
					despachoPSL.setEstado("proceso");
					despachoPSL.setEstadoPicking("error");
					despachoPSL.setComentario("No se realizó la importación");
					despachoPSL.actualizarEstadoDespachoPSL();
				}
			} else if (despachoPSL.getEstado().equals("verificando") && intIdentificador > 0) {
				JSONObject joCondicion = new JSONObject();
				JSONObject joParametros = new JSONObject();
				JSONArray jaCampos = new JSONArray();
				JSONArray jaCondiciones = new JSONArray();

				// Reads the finished flag and the error flag of the import run whose
				// proidentificador equals the stored identifier.
				jaCampos.add("proestado");
				jaCampos.add("proerrores");

				joCondicion.put("campo", "proidentificador");
				joCondicion.put("valor", Integer.toString(intIdentificador));
				joCondicion.put("tipo", "int");
				joCondicion.put("operador", "=");
				jaCondiciones.add(joCondicion);

				joParametros.put("tabla", "un_procesos_import");
				joParametros.put("campos", jaCampos);
				joParametros.put("condiciones", jaCondiciones);
				
				JSONObject joResultado = new JSONObject();
				try {
					dataBaseExt = new DataBase(parametrosExterno.getTipoBDExt(), parametrosExterno.getNombreBDExt(), parametrosExterno.getUsuarioBDExt(), parametrosExterno.getPasswordBDExt(), parametrosExterno.getHostBDExt(), parametrosExterno.getPuertoBDExt());
					// The true flag makes consultar hand back a single row under salidaConsulta,
					// which is read below as one JSONObject.
					joResultado = dataBaseExt.consultar(joParametros, true);
					System.out.println("lpq - joResultado sincronizarPicking: "+joResultado.toString());
				} catch (Exception e) {
					// A connection failure ends the whole pass, so the remaining pending rows wait
					// for the next cycle.
					return;
				}
				
				// The pending row is keyed by its own id and stamped with this cycle's timestamp.
				// Every update of it below therefore also fills its sync date, which drops it from
				// later listings.
				pendienteSincronizacion = new PendienteSincronizacion();
				pendienteSincronizacion.setId(intIdPS);
				pendienteSincronizacion.setFechaSincronizacion(strFecha);
				
				// No row in un_procesos_import for the identifier puts the dispatch back in
				// proceso with an error, marks the pending row nok and ends the pass.
				if (!(boolean)joResultado.get("resultado")) {
					String strError = "No existe registros de la importación en la tabla un_procesos_import del identificador: "+intIdentificador;
					
					despachoPSL.setEstado("proceso");
					despachoPSL.setEstadoPicking("error");
					despachoPSL.setComentario(strError);
					despachoPSL.actualizarEstadoDespachoPSL();
					
					pendienteSincronizacion.setEstado("nok");
					pendienteSincronizacion.setObservacion(strError);
					pendienteSincronizacion.actualizarFechaSincronizacionPendienteSincronizacion();
					 
					return;
				}
				
				JSONObject joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
				
				String strProestado = (String)joSalidaConsulta.get("proestado");
				// Only a proestado of t, in any letter case, counts as finished. Any other value
				// changes nothing, so the same pending row is polled again next cycle.
				if (strProestado.equalsIgnoreCase("t")) {
					String strProerror = (String)joSalidaConsulta.get("proerrores");
					String strEstadoCP = "";
					// A proerrores of n, in any letter case, means a clean import: the dispatch is
					// closed, the pending row is marked ok and the external picking becomes
					// SINCRONIZADO. Any other value marks all three as error.
					if (strProerror.equalsIgnoreCase("n")) {
						despachoPSL.setEstado("cerrado");
						
						pendienteSincronizacion.setEstado("ok");
						
						strEstadoCP = "SINCRONIZADO";
					} else {
						String strError = "Se presentaron errores en la importación del despacho del identificador: "+intIdentificador;
						
						despachoPSL.setEstado("proceso");
						despachoPSL.setEstadoPicking("error");
						despachoPSL.setComentario(strError);
						
						pendienteSincronizacion.setEstado("nok");
						pendienteSincronizacion.setObservacion(strError);	 
						
						strEstadoCP = "ERROR";
					}
					// The three updates run in this order for both outcomes.
					// actualizarCambiosPicking reads tipocons and consecutivo from despachoPSL,
					// which must still be the dispatch loaded above.
					despachoPSL.actualizarEstadoDespachoPSL();
					
					pendienteSincronizacion.actualizarFechaSincronizacionPendienteSincronizacion();;
					actualizarCambiosPicking(strEstadoCP);
				}
			}
		}
	}
	
	/**
	 * Writes the given status and the current time into gestadodespachopos and gfechaestadopos of
	 * the lamina_cambiospicking rows whose picking type and number match the dispatch held in
	 * despachoPSL. Errors are swallowed, and the result is only printed.
	 */
	private void actualizarCambiosPicking(String strEstadoCP) {
		JSONObject joCondicion = new JSONObject();
        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        JSONObject joCampo = new JSONObject();
        // This local value shadows the strFecha field, so the status date is the time of this call
        // and not the start of the cycle.
        String strFecha = FuncionesFecha.fechaSistema("yyyy-MM-dd")+" "+FuncionesFecha.horaSistema();
        
        joCampo.put("campo", "gestadodespachopos");
		joCampo.put("valor", strEstadoCP);
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "gfechaestadopos");
		joCampo.put("valor", strFecha);
		joCampo.put("tipo", "timestamp");
		jaCamposAccion.add(joCampo);
        
        joCondicion = new JSONObject();
        joCondicion.put("campo", "gtipopicking");
        // Matching uses the dispatch's imptipocons and impconsecutivo, the same pair
        // importarPicking copied from gtipopicking and gconsecutivopicking when it created the
        // dispatch.
        joCondicion.put("valor", despachoPSL.getImptipocons());
        joCondicion.put("tipo", "string");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        
        joCondicion = new JSONObject();
        joCondicion.put("campo", "gconsecutivopicking");
        joCondicion.put("valor", despachoPSL.getImpconsecutivo());
        joCondicion.put("tipo", "string");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        JSONObject joDesp = new JSONObject();
        JSONObject joConsulta = new JSONObject();
        JSONObject joParametros = new JSONObject();
		JSONArray jaConsultas = new JSONArray();
		
		joDesp.put("tabla", "lamina_cambiospicking");
		joDesp.put("camposAccion", jaCamposAccion);
		joDesp.put("condiciones", jaCondiciones);
		// The update request carries a jsonConsulta list that holds one empty object, the same
		// shape used by the other actualizarExterna calls in this class.
		jaConsultas.add(joConsulta);
		
		joParametros.put("jsonConsulta", jaConsultas);
		joParametros.put("jsonPrincipal", joDesp);
		JSONObject joResActLaMSinc = new JSONObject();
		try {
			dataBaseExt = new DataBase(parametrosExterno.getTipoBDExt(), parametrosExterno.getNombreBDExt(), parametrosExterno.getUsuarioBDExt(), parametrosExterno.getPasswordBDExt(), parametrosExterno.getHostBDExt(), parametrosExterno.getPuertoBDExt());
			// The outcome is printed but not checked, and an exception leaves the external status
			// as it was.
			joResActLaMSinc = dataBaseExt.actualizarExterna(joParametros, true);
			System.out.println("lpq - joResActLaMSinc: "+joResActLaMSinc.toString());
		} catch (Exception e) {
		}
	}
	
	/**
	 * Sends the items of dispatch intIdDespacho to the external table in_impopicking and starts
	 * their import. It first checks that no local item is modificado or nuevo and that the
	 * external picking has not changed. It then inserts one row per item, registers the process
	 * with sp_registrar_proceso, stamps its identifier on the rows and runs the processing
	 * procedure. Expects despachoPSL to hold this dispatch. It returns resultado true on success,
	 * or false with a mensaje.
	 */
	private JSONObject llenarImpopicking(int intIdDespacho) {
		JSONObject joRespuesta = new JSONObject();
		
		itemDespachoPSL = new ItemDespachoPSL();
		itemDespachoPSL.setIdDespachoPSL(intIdDespacho);
		// Se verifica si se encuentran ítems cambiados
		JSONObject joResEstID = itemDespachoPSL.listarEstadosItemDespachoPSL();
		JSONArray jaEstID =(JSONArray)joResEstID.get("jaResultado");
		Iterator<JSONObject> iteratorEID = jaEstID.iterator();
		while (iteratorEID.hasNext()) {
			JSONObject joFilaEID = iteratorEID.next();
			String strEstado = (String)joFilaEID.get("estado");
			if (strEstado.equals("modificado") || strEstado.equals("nuevo")) {
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "No ha actualizado los ítems que cambiaron con el nuevo picking");
				
				return joRespuesta;
			}
		}
		
		// True means the lookup worked and the external status is not modificado. A failed lookup
		// or a missing row also gives false and leads to the else branch at the end.
		JSONObject joResNP = verificarPorNuevoPicking(despachoPSL.getImptipocons(), despachoPSL.getImpconsecutivo());
		
		if ((boolean)joResNP.get("resultado")) {
			// Si no hay nuevo picking entonces se continua
			actualizarCambiosPicking("VERIFICANDO");
			// Holds the impcontrol of the last item sent. Items of one dispatch share the
			// tipocons_consecutivo value built when they were saved, so the last one names the
			// whole batch for the identifier update below.
			String strImpcontrol = ""; 
			
			// Items marked eliminado by compararItems are left out of the import.
			JSONArray jaCondiciones = new JSONArray();
			JSONObject joCondicion = new JSONObject();
			joCondicion.put("campo", "estado");
			joCondicion.put("valor", "eliminado");
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "!=");
			jaCondiciones.add(joCondicion);
			
			
			JSONObject joResID = itemDespachoPSL.listarItemDespachoPSL(jaCondiciones);
			// Unlike the state listing, this listing returns its rows under jsonResultado.
			JSONArray jaID =(JSONArray)joResID.get("jsonResultado");
			Iterator<JSONObject> iteratorID = jaID.iterator();
			while (iteratorID.hasNext()) {
				JSONObject joFilaID = iteratorID.next();
				strImpcontrol = (String)joFilaID.get("impcontrol");
				
				// Builds one in_impopicking row per item, with picking-level values such as
				// company, document type, tipocons and consecutivo taken from despachoPSL.
				JSONObject joParametrosPSL = new JSONObject();
				JSONArray jaCamposAccion = new JSONArray();
				
				// Creacion parametros para almacenar Item del Despacho
				JSONObject joCampo = new JSONObject();
				joCampo.put("campo", "impcontrol");
				joCampo.put("valor", joFilaID.get("impcontrol"));
				joCampo.put("tipo", "string");
				jaCamposAccion.add(joCampo);
				
				joCampo = new JSONObject();
				joCampo.put("campo", "impcompania");
				joCampo.put("valor", despachoPSL.getImpcompania());
				joCampo.put("tipo", "string");
				jaCamposAccion.add(joCampo);
				
				joCampo = new JSONObject();
				joCampo.put("campo", "impsecuencia");
				// impsecuencia takes the local item number, the running counter assigned when
				// items were created.
				joCampo.put("valor", joFilaID.get("item"));
				joCampo.put("tipo", "string");
				jaCamposAccion.add(joCampo);
				
				joCampo = new JSONObject();
				joCampo.put("campo", "imptipodocu");
				joCampo.put("valor", despachoPSL.getImptipodocu());
				joCampo.put("tipo", "string");
				jaCamposAccion.add(joCampo);
				
				joCampo = new JSONObject();
				joCampo.put("campo", "imptipocons");
				joCampo.put("valor", despachoPSL.getImptipocons());
				joCampo.put("tipo", "string");
				jaCamposAccion.add(joCampo);
				
				joCampo = new JSONObject();
				joCampo.put("campo", "impconsecutivo");
				joCampo.put("valor", despachoPSL.getImpconsecutivo());
				joCampo.put("tipo", "string");
				jaCamposAccion.add(joCampo);
				
				joCampo = new JSONObject();
				joCampo.put("campo", "impsecumovi");
				joCampo.put("valor", joFilaID.get("impsecumovi"));
				joCampo.put("tipo", "string");
				jaCamposAccion.add(joCampo);
				
				joCampo = new JSONObject();
				joCampo.put("campo", "impseculoca");
				joCampo.put("valor", joFilaID.get("impseculoca"));
				joCampo.put("tipo", "string");
				jaCamposAccion.add(joCampo);
				
				joCampo = new JSONObject();
				joCampo.put("campo", "impcodiitem");
				joCampo.put("valor", joFilaID.get("impcodiitem"));
				joCampo.put("tipo", "string");
				jaCamposAccion.add(joCampo);
				
				joCampo = new JSONObject();
				joCampo.put("campo", "implocalizacion");
				joCampo.put("valor", joFilaID.get("implocalizacion"));
				joCampo.put("tipo", "string");
				jaCamposAccion.add(joCampo);
				
				joCampo = new JSONObject();
				joCampo.put("campo", "impcantump");
				// The external ordered quantity impcantump is filled from the quantity actually
				// dispatched (impcantdespump), not from the requested impcantump. The alternate
				// unit quantity impcantuma is sent as 0.
				joCampo.put("valor", joFilaID.get("impcantdespump"));
				joCampo.put("tipo", "double");
				jaCamposAccion.add(joCampo);
				
				joCampo = new JSONObject();
				joCampo.put("campo", "impcantuma");
				joCampo.put("valor", "0");
				joCampo.put("tipo", "double");
				jaCamposAccion.add(joCampo);
				
				JSONObject joImpoPicking = new JSONObject();
				JSONObject joConsulta = new JSONObject();
				JSONArray jaAcciones = new JSONArray();
				JSONArray jaConsultas = new JSONArray();
				
				joImpoPicking.put("tabla", "in_impopicking");
				joImpoPicking.put("camposAccion", jaCamposAccion);
				// retornaID is false because no generated key is needed from these inserts.
				joImpoPicking.put("retornaID", false);
				jaAcciones.add(joImpoPicking);
				
				jaConsultas.add(joConsulta);
				
				joParametrosPSL.put("jsonConsulta", jaConsultas);
		        // For inserts, jsonPrincipal is a list of actions, here one per item. The update
		        // calls put a single object there.
		        joParametrosPSL.put("jsonPrincipal", jaAcciones);
		        JSONObject joResultado = new JSONObject();
				try {
					dataBaseExt = new DataBase(parametrosExterno.getTipoBDExt(), parametrosExterno.getNombreBDExt(), parametrosExterno.getUsuarioBDExt(), parametrosExterno.getPasswordBDExt(), parametrosExterno.getHostBDExt(), parametrosExterno.getPuertoBDExt());
					// Each item is inserted with its own connection and its own grabarExterna
					// call.
					joResultado = dataBaseExt.grabarExterna(joParametrosPSL, true);
					System.out.println("lpq - joResultado en llenarImpopicking grabarExterna: "+joResultado.toString());
				} catch (Exception e) {
					joRespuesta.put("resultado", false);
					joRespuesta.put("mensaje", "Error conectando a base de datos externa en llenarImpopicking");
					
					return joRespuesta;
				}
				
				// A rejected insert removes every in_impopicking row with this item's impcontrol
				// and the dispatch's company, which are all rows written so far for this dispatch,
				// and then reports which item and location failed.
				if (! (boolean) joResultado.get("resultado")) {
					joRespuesta.put("resultado", false);
					joRespuesta.put("mensaje", "Error guardando el item: "+joFilaID.get("impcodiitem")+" de la localizacion: "+joFilaID.get("implocalizacion"));
					
					// Elimina Picking grabado anteriormente
					jaCondiciones = new JSONArray();
					
					joCondicion = new JSONObject();
					joCondicion.put("campo", "impcontrol");
					joCondicion.put("valor", joFilaID.get("impcontrol"));
					joCondicion.put("tipo", "string");
					joCondicion.put("operador", "=");
					jaCondiciones.add(joCondicion);
					
					joCondicion = new JSONObject();
					joCondicion.put("campo", "impcompania");
					joCondicion.put("valor", despachoPSL.getImpcompania());
					joCondicion.put("tipo", "string");
					joCondicion.put("operador", "=");
					jaCondiciones.add(joCondicion);
					
					joParametrosPSL = new JSONObject();
					joParametrosPSL.put("tabla", "in_impopicking");
					joParametrosPSL.put("condiciones", jaCondiciones);
					
					JSONObject joResEPick = new JSONObject();
					try {
						dataBaseExt = new DataBase(parametrosExterno.getTipoBDExt(), parametrosExterno.getNombreBDExt(), parametrosExterno.getUsuarioBDExt(), parametrosExterno.getPasswordBDExt(), parametrosExterno.getHostBDExt(), parametrosExterno.getPuertoBDExt());
						// The delete outcome is only printed, and an exception here is swallowed,
						// so the returned error message is the same either way.
						joResEPick = dataBaseExt.eliminarRegistro(joParametrosPSL, true);
						System.out.println("lpq - joResEPick en llenarImpopicking: "+joResEPick.toString());
					} catch (Exception e) {
					}
					
					return joRespuesta;
				}
			}
			
			// Registra el proceso de importación del picking en la base externa
			JSONObject joProcedimiento = new JSONObject();
			JSONObject joParametro = new JSONObject();
			JSONObject joResultado = new JSONObject();
			
			JSONArray jaParametrosIn = new JSONArray();
			JSONArray jaParametrosOut = new JSONArray();
			
			joProcedimiento.put("procedimiento", "sp_registrar_proceso");
            
            joParametro.put("valor", despachoPSL.getImpcompania());
            joParametro.put("tipo", "string");
            jaParametrosIn.add(joParametro);
            
            joParametro = new JSONObject();
            joParametro.put("valor", "ATPOSMOVIL");
            joParametro.put("tipo", "string");
            jaParametrosIn.add(joParametro);
            
            joParametro = new JSONObject();
            joParametro.put("valor", "|Liberar=S|");
            joParametro.put("tipo", "string");
            jaParametrosIn.add(joParametro);
            
            joParametro = new JSONObject();
            joParametro.put("valor", "PIC");
            joParametro.put("tipo", "string");
            jaParametrosIn.add(joParametro);
            
            joParametro = new JSONObject();
            joParametro.put("valor", "identificador");
            joParametro.put("tipo", "int");
            jaParametrosOut.add(joParametro);
            
            joParametro = new JSONObject();
            joParametro.put("valor", "mensaje");
            joParametro.put("tipo", "string");
            jaParametrosOut.add(joParametro);
            
            joProcedimiento.put("jaParametrosIn", jaParametrosIn);
            joProcedimiento.put("jaParametrosOut", jaParametrosOut);
            
            
            JSONObject joResultadoPA = new JSONObject();
			try {
				dataBaseExt = new DataBase(parametrosExterno.getTipoBDExt(), parametrosExterno.getNombreBDExt(), parametrosExterno.getUsuarioBDExt(), parametrosExterno.getPasswordBDExt(), parametrosExterno.getHostBDExt(), parametrosExterno.getPuertoBDExt());
				// ejecutarProcedimientoPSL returns the outputs as keys of the result, read below
				// as identificador.
				joResultadoPA = dataBaseExt.ejecutarProcedimientoPSL(joProcedimiento);
			} catch (Exception e) {
				e.printStackTrace();
				logSincronizacion.escribirLog(strArchivoLog, "Error ejecutando procedimiento sp_registrar_proceso", e);
				// Setting resultado to false sends the check below to its else branch, so a failed
				// call is reported as a stored procedure error.
				joResultadoPA.put("resultado", false);
			}
			
			int intIdentificador = 0;
            if ((boolean)joResultadoPA.get("resultado")) {
            	// The identifier links the in_impopicking rows, the local dispatch and the
            	// un_procesos_import row that sincronizarPicking later polls.
            	intIdentificador = (int)joResultadoPA.get("identificador");
            	
            	// Agrega el identificador generado al encabezado del despacho de impopicking
            	JSONObject joParametrosPSL = new JSONObject();
            	// Stamps impidentificador on every in_impopicking row whose impcontrol and company
            	// match this batch, so the rows inserted above all get the new identifier.
            	jaCondiciones = new JSONArray();
            	JSONArray jaCamposAccion = new JSONArray();
				
				joCondicion = new JSONObject();
				JSONArray jaConsultas = new JSONArray();
				JSONObject joConsulta = new JSONObject();
				
				JSONObject joCampo = new JSONObject();
				joCampo.put("campo", "impidentificador");
				joCampo.put("valor", Integer.toString(intIdentificador));
				joCampo.put("tipo", "int");
				jaCamposAccion.add(joCampo);
				
				joCondicion.put("campo", "impcontrol");
				joCondicion.put("valor", strImpcontrol);
				joCondicion.put("tipo", "string");
				joCondicion.put("operador", "=");
				jaCondiciones.add(joCondicion);
				
				joCondicion = new JSONObject();
				joCondicion.put("campo", "impcompania");
				joCondicion.put("valor", despachoPSL.getImpcompania());
				joCondicion.put("tipo", "string");
				joCondicion.put("operador", "=");
				jaCondiciones.add(joCondicion);
				
				JSONObject joIDesp = new JSONObject();
				joIDesp.put("tabla", "in_impopicking");
				joIDesp.put("camposAccion", jaCamposAccion);
				joIDesp.put("condiciones", jaCondiciones);
				jaConsultas.add(joConsulta);
				
				joParametrosPSL.put("jsonConsulta", jaConsultas);
				joParametrosPSL.put("jsonPrincipal", joIDesp);
				JSONObject joResActImpPick = new JSONObject();
				try {
					dataBaseExt = new DataBase(parametrosExterno.getTipoBDExt(), parametrosExterno.getNombreBDExt(), parametrosExterno.getUsuarioBDExt(), parametrosExterno.getPasswordBDExt(), parametrosExterno.getHostBDExt(), parametrosExterno.getPuertoBDExt());
					joResActImpPick = dataBaseExt.actualizarExterna(joParametrosPSL, true);
				} catch (Exception e) {
					e.printStackTrace();
					logSincronizacion.escribirLog(strArchivoLog, "Error actualizando identificador en in_impopicking", e);
					joRespuesta.put("resultado", false);
					joRespuesta.put("mensaje", "Error actualizando identificador en in_impopicking");
					
					return joRespuesta;
				}
				// Boolean.TRUE.equals also treats a missing or non-boolean resultado as failure
				// instead of throwing on the cast.
				if (!Boolean.TRUE.equals(joResActImpPick.get("resultado"))) {
					joRespuesta.put("resultado", false);
					joRespuesta.put("mensaje", "Error actualizando identificador en in_impopicking");
					
					return joRespuesta;
				}
				
				/**
				 * Llama al procedimiento para procesar el picking de la tabla in_impopicking a tablas principales
				 **/
                JSONObject joResPI = new JSONObject();
				try {
					dataBaseExt = new DataBase(parametrosExterno.getTipoBDExt(), parametrosExterno.getNombreBDExt(), parametrosExterno.getUsuarioBDExt(), parametrosExterno.getPasswordBDExt(), parametrosExterno.getHostBDExt(), parametrosExterno.getPuertoBDExt());
					// Runs only after the identifier is stamped, since the procedure receives just
					// the identifier to find its rows.
					joResPI = dataBaseExt.ejecutarProcedimientoProcesarImportacion(intIdentificador);
				} catch (Exception e) {
					e.printStackTrace();
					logSincronizacion.escribirLog(strArchivoLog, "Error ejecutando procedimiento sp_procesar_importacion", e);
					joResPI.put("resultado", false);
				}
				System.out.println("lpq - joResultadoPI en cerrarDespacho sp_procesar_importacion: "+joResPI.toString());
				// On success the local dispatch gets the dispatch date and the identifier. A
				// positive identifier is what makes sincronizarPicking poll un_procesos_import on
				// the next cycle instead of importing again.
				if ((boolean)joResPI.get("resultado")) {
					// Local timestamp that shadows the field and records when processing finished.
					String strFecha = FuncionesFecha.fechaSistema("yyyy-MM-dd")+" "+FuncionesFecha.horaSistema();
			        despachoPSL = new DespachoPSL();
			        despachoPSL.setId(intIdDespacho);
			        despachoPSL.setFechaDespacho(strFecha);
			        despachoPSL.setIdentificador(intIdentificador);
			        despachoPSL.actualizarEstadoDespachoPSL();
					
					joRespuesta.put("resultado", true);
					System.out.println("lpq - Registros item_despacho_psl actualizado el identificador: "+intIdentificador);
				} else {
					joRespuesta.put("resultado", false);
					joRespuesta.put("mensaje", "Error ejecutando procedimiento sp_procesar_importacion");
					
					return joRespuesta;
				};
			} else {
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error ejecutando procedimiento almacenado en PSL");
				
				return joRespuesta;
			}
		} else {
			// The external picking changed, or could not be read. compararItems brings the local
			// items in line and marks the differences. On success the caller gets false with a
			// new-picking message. On failure the caller gets compararItems' own error, so this
			// path gives false in both cases.
			JSONObject joResComparaItems = compararItems(despachoPSL.getId());
			if ((boolean)joResComparaItems.get("resultado")) {
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Se ha generado un nuevo picking");
				
				System.out.println("lpq - Respuesta con nuevo picking cerrarDespachoApp: "+joRespuesta.toString());
			} else {
				return joResComparaItems;
			}
		}
		
		return joRespuesta;
	}
	
	/**
	 * Reads gestadodespachopos of the lamina_cambiospicking row for this picking type and number.
	 * It returns false with codigoDB 5 when the database cannot be reached, false with codigoDB 4
	 * when no row is found, and false with no code when the status is modificado in any letter
	 * case. Otherwise it returns true.
	 */
	private JSONObject verificarPorNuevoPicking(String strTipocons, String strConsecutivo) {
		JSONObject joRespuesta = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joAccion = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		jaCampos.add("gestadodespachopos");
		
		joCondicion.put("campo", "gtipopicking");
		joCondicion.put("valor", strTipocons);
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "gconsecutivopicking");
		joCondicion.put("valor", strConsecutivo);
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "lamina_cambiospicking");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joAccion.put("accion", "consultar");
        joAccion.put("jsonParametros", joParametros);
        
        JSONObject joResultado = new JSONObject();
        try {
        	dataBaseExt = new DataBase(parametrosExterno.getTipoBDExt(), parametrosExterno.getNombreBDExt(), parametrosExterno.getUsuarioBDExt(), parametrosExterno.getPasswordBDExt(), parametrosExterno.getHostBDExt(), parametrosExterno.getPuertoBDExt());
            // The true flag returns one row under salidaConsulta, so only the first matching
            // status is examined.
            joResultado = dataBaseExt.consultar(joParametros, true);
            System.out.println("lpq - joResPicking: "+joResultado.toString());
        } catch (Exception e) {
			//no se encontró la base
        	e.printStackTrace();
			logSincronizacion.escribirLog(strArchivoLog, "Error conectando a Base externa en verificar por nuevo picking", e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error conectando a Base externa en verificar por nuevo picking");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
        
        if (!(boolean)joResultado.get("resultado")) {
        	joRespuesta.put("resultado", false);
        	joRespuesta.put("mensaje", "No existe el registro en item_despacho_psl");
        	joRespuesta.put("codigoDB", "4");
        	
        	return joRespuesta;
        }
        
        JSONObject joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
        
        String strEstado = (String) joSalidaConsulta.get("gestadodespachopos");
        
        // Only modificado counts as a changed picking; any other status, including ERROR, lets the
        // import go ahead.
        if (strEstado.equalsIgnoreCase("modificado")) {
        	joRespuesta.put("resultado", false);
        	joRespuesta.put("mensaje", "El picking ha cambiado");
        	
        	return joRespuesta;
        }
        
        joRespuesta.put("resultado", true);
        return joRespuesta;
	}

	/**
	 * Reads every lamina_cambiospicking row not yet SINCRONIZADO in id order and turns it into
	 * local data. A new picking becomes a local dispatch with its items. An existing one has its
	 * items reconciled through compararItems. Each row that gets through is written back with its
	 * new status and the time it was read.
	 */
	private void importarPicking() {
		JSONObject joCampo = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joFuente = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		// Reloads the external connection settings each cycle. This is also where the field used
		// by sincronizarPicking and the helpers gets its value.
		parametrosExterno = new ParametrosExterno();
		parametrosExterno.obtenerParametros();
		
		// Thirteen columns are requested, each with an empty fuente object.
		joCampo.put("campo", "id");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "gorigen");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "gdestino");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "gtipopedido");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "gconsecutivopedido");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "gtipopicking");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "gconsecutivopicking");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "gcantregistrospedido");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "gfecha");
		joCampo.put("tipo", "timestamp");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "gusuario");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "gcomentariopos");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "gcomentariopedido");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "gestadodespachopos");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		// Rows already SINCRONIZADO are excluded; rows in any other status, ERROR included, are
		// returned and filtered in the loop.
		joCondicion.put("campo", "gestadodespachopos");
		joCondicion.put("valor", "SINCRONIZADO");
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "!=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "lamina_cambiospicking");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "id");
		joParametros.put("orden", "");
		// Both values are passed as long, and the same zero pair is used by listarItemDespachoPSL
		// for its listing.
		joParametros.put("limiteInicio", 0L);
		joParametros.put("cantidadRegistros", 0L);
		
		JSONObject joResPicking = new JSONObject();
		try {
			dataBaseExt = new DataBase(parametrosExterno.getTipoBDExt(), parametrosExterno.getNombreBDExt(), parametrosExterno.getUsuarioBDExt(), parametrosExterno.getPasswordBDExt(), parametrosExterno.getHostBDExt(), parametrosExterno.getPuertoBDExt());
			joResPicking = dataBaseExt.listarTabla(joParametros);
			System.out.println("lpq - joResPicking: "+joResPicking.toString());
		} catch (Exception e) {
			e.printStackTrace();
			logSincronizacion.escribirLog(strArchivoLog, "Error conectando a Base externa en importarPicking", e);
			// If the external database cannot be reached, the error is logged and the pass ends
			// without touching any row.
			return;
		}
        
        if (!(boolean)joResPicking.get("resultado")) {
        	return;
        }
        
        JSONArray jaPicking = (JSONArray) joResPicking.get("jsonResultado");
		Iterator<JSONObject> iteratorPick = jaPicking.iterator();
		while (iteratorPick.hasNext()) {
			JSONObject joFilaPick = iteratorPick.next();
			// The id arrives as text and is kept to target this exact row in the write-back at the
			// end of the loop.
			int intIdPicking = Integer.parseInt((String)joFilaPick.get("id"));
			
			// These builders are new for each row, so fields set for one picking do not carry into
			// the next.
			JSONArray jaCamposAccion = new JSONArray();
			JSONArray jaCondicionesPick = new JSONArray();
			JSONArray jaConsultas = new JSONArray();
			
			JSONObject joCampoPick = new JSONObject();
			JSONObject joCondicionPick = new JSONObject();
			JSONObject joParametrosPick = new JSONObject();
			JSONObject joPick = new JSONObject();
			JSONObject joConsulta = new JSONObject();
			
			// El picking está en estado ERROR
			String strEstado = (String) joFilaPick.get("gestadodespachopos");
			// ERROR rows are skipped before the write-back, so not even their gfechaconsultapos is
			// updated.
			if (strEstado.equalsIgnoreCase("error")) {
				continue;
			}
			
			// Picking sin cambios o modificado: se crea o actualiza el despacho local
			if (strEstado.equalsIgnoreCase("sin cambios") || strEstado.equalsIgnoreCase("modificado")) {
				despachoPSL = new DespachoPSL();
				
				despachoPSL.setImptipocons((String) joFilaPick.get("gtipopicking"));
		        despachoPSL.setImpconsecutivo((String) joFilaPick.get("gconsecutivopicking"));
		        
		        // A local dispatch is found by the pair of picking type and number. This call also
		        // fills despachoPSL, whose id compararItems receives below.
		        JSONObject joDesp = despachoPSL.consultarDespachoPSL();
		        
		        // El despacho existe entonces se actualiza los cambios
		        if ((boolean)joDesp.get("resultado")) {
		        	// Compara los items existentes en despacho contra los de picking para ver si fueron cambiados o eliminados
		        	JSONObject joResCompItem = compararItems(despachoPSL.getId());
		        	
		        	// Only a successful comparison updates the local counts and sets the external
		        	// status to POR SINCRONIZAR. The user id is cleared to an empty string at the
		        	// same time. On failure only the read time is written.
		        	if ((boolean)joResCompItem.get("resultado")) {
		        		despachoPSL.setIdUsuario("");
		        		despachoPSL.setCantidadItemPSL((int)joResCompItem.get("cantidadItemPSL"));
		        		despachoPSL.setCantidadItemDespacho((int)joResCompItem.get("cantidadItemDespacho"));
		        		// compararItems stores cantidadPedido as a double and the two counts as
		        		// int, matching these casts.
		        		despachoPSL.setCantidadPedido((double)joResCompItem.get("cantidadPedido"));
		        		despachoPSL.actualizarCantidadPedidoDespachoPSL();
		        		
		        		joCampoPick = new JSONObject();
						joCampoPick.put("campo", "gestadodespachopos");
						joCampoPick.put("valor", "POR SINCRONIZAR");
						joCampoPick.put("tipo", "string");
						jaCamposAccion.add(joCampoPick);
						
						joCampoPick = new JSONObject();
						joCampoPick.put("campo", "gfechaestadopos");
						joCampoPick.put("valor", strFecha);
						joCampoPick.put("tipo", "timestamp");
						jaCamposAccion.add(joCampoPick);
		        	}
		        } else {
		        	// Origin and destination warehouses are found by the prefixes in gorigen and
		        	// gdestino. The lookup result is not checked, so the id is whatever the
		        	// almacen object holds afterward.
		        	almacen = new Almacen();
		    		almacen.setPrefijo((String)joFilaPick.get("gorigen"));
		    	    JSONObject joResAlm = almacen.consultarAlmacenXPrefijo();
		    	    int intIdAlmacenOrigen = almacen.getId();
		    	    
		    	    almacen = new Almacen();
		    		almacen.setPrefijo((String)joFilaPick.get("gdestino"));
		    	    joResAlm = almacen.consultarAlmacenXPrefijo();
		    	    int intIdAlmacenDestino = almacen.getId();
	        		
	        		despachoPSL = new DespachoPSL();
		    		// Company is fixed to 01, and the picking type fills both imptipocons and
		    		// imptipodocu.
		    		despachoPSL.setImpcompania("01");
		    	    despachoPSL.setImptipocons((String) joFilaPick.get("gtipopicking"));
		            despachoPSL.setImpconsecutivo((String) joFilaPick.get("gconsecutivopicking"));
		            despachoPSL.setImptipodocu((String) joFilaPick.get("gtipopicking"));
		            despachoPSL.setTipoConsecutivoPedido((String) joFilaPick.get("gtipopedido"));
		            despachoPSL.setNumeroPedido((String) joFilaPick.get("gconsecutivopedido"));
		            despachoPSL.setFecha((String) joFilaPick.get("gfecha"));
		            despachoPSL.setIdAlmacenOrigen(intIdAlmacenOrigen);
		            despachoPSL.setIdAlmacenDestino(intIdAlmacenDestino);
		            despachoPSL.setIdUsuarioPSL((String) joFilaPick.get("gusuario"));
		            // Counts start at zero and are filled in after the items are saved. State
		            // pendiente with picking state estable marks a fresh dispatch.
		            despachoPSL.setCantidadItemPSL(0);
		            despachoPSL.setCantidadPedido(0);
		            despachoPSL.setDetalle((String) joFilaPick.get("gcomentariopedido"));
		            despachoPSL.setEstado("pendiente");
		            despachoPSL.setEstadoPicking("estable");
		    		JSONObject joResDespLocal = despachoPSL.grabarDespachoPSL();
		    		
		    		// A local save failure ends the whole import pass, leaving this row and the
		    		// later ones unwritten until the next cycle.
		    		if (!(boolean)joResDespLocal.get("resultado")) {
		    			logSincronizacion.escribirLog(strArchivoLog, "Error grabando despacho", null);
		    			return;
		    		}
	        		
		        	int intIdDespacho = (int) joResDespLocal.get("id");
		        	
		        	JSONObject joParametroIDPSL = new JSONObject();
		        	joParametroIDPSL.put("imptipocons", despachoPSL.getImptipocons());
					joParametroIDPSL.put("impconsecutivo", despachoPSL.getImpconsecutivo());
					// Zero for both sequences adds no > filters, so every line of the picking is
					// listed.
					joParametroIDPSL.put("impsecumovi", 0L);
					joParametroIDPSL.put("impseculoca", 0L);
					
					JSONObject joResID = listarItemDespachoPSL(joParametroIDPSL);
					// False covers both a failed query and a picking with no lines; both lead to
					// the no-items branch below.
					if ((boolean)joResID.get("resultado")) {
						boolean blnErrorItem = false;
						ArrayList<String> alArticuloError = new ArrayList<String>();
						// intItem numbers the saved lines from 1. Lines skipped for a missing
						// article or a zero quantity do not use up a number.
						int intItem = 1;
						double dblTotCantPedido = 0;
						JSONArray jaID = (JSONArray) joResID.get("jsonResultado");
						Iterator<JSONObject> iteratorID = jaID.iterator();
						while (iteratorID.hasNext()) {
							JSONObject joFilaID = iteratorID.next();
							
							// Si el artículo no existe localmente se registra el error
							if (joFilaID.get("id_articulo").equals("0")) {
								alArticuloError.add("No existe el código: "+(String)joFilaID.get("molcodiitem"));
								blnErrorItem = true;
								continue;
							}
							
							double dblCantPedido = 0;
							try {
								// Text that cannot be parsed counts as quantity 0. Like a real
								// zero, for example 0.0, the line is then skipped without being
								// treated as an error.
								dblCantPedido = Double.parseDouble((String) joFilaID.get("molcantump"));
							} catch (Exception e) {
								dblCantPedido = 0;
							}
							
							if (dblCantPedido == 0) {
								continue;
							}
							
							itemDespachoPSL = new ItemDespachoPSL();
					        itemDespachoPSL.setIdDespachoPSL(intIdDespacho);
					        itemDespachoPSL.setItem(intItem);
					        // impcontrol joins tipocons and consecutivo with an underscore, for
					        // example PK and 123 give PK_123. compararItems later splits this
					        // value on the underscore to get the pair back.
					        itemDespachoPSL.setImpcontrol(despachoPSL.getImptipocons()+"_"+despachoPSL.getImpconsecutivo());
					        // The external sequence numbers are kept on the item. compararItems
					        // uses them to find the same line in in_moviprocloca and to look for
					        // lines added after the highest one.
					        itemDespachoPSL.setImpsecumovi(Long.parseLong((String) joFilaID.get("molsecumovi")));
					        itemDespachoPSL.setImpsecupick(Integer.parseInt((String) joFilaID.get("molsecupick")));
					        itemDespachoPSL.setImpseculoca(Long.parseLong((String)joFilaID.get("molseculoca")));
					        itemDespachoPSL.setIdArticulo(Integer.parseInt((String) joFilaID.get("id_articulo")));
					        itemDespachoPSL.setIdPresentacion(Integer.parseInt((String) joFilaID.get("id_presentacion")));
					        itemDespachoPSL.setImpcodiitem((String) joFilaID.get("molcodiitem"));
					        itemDespachoPSL.setImplocalizacion((String) joFilaID.get("mollocalizacion"));
					        itemDespachoPSL.setImpcantump(Double.parseDouble((String) joFilaID.get("molcantump")));
					        itemDespachoPSL.setImpcantuma(Double.parseDouble((String) joFilaID.get("molcantuma")));
					        // Dispatched quantities start at zero, while the requested quantities
					        // come from molcantump and molcantuma.
					        itemDespachoPSL.setImpcantdespump(0);
				            itemDespachoPSL.setImpcantdespuma(0);
				            JSONObject joResDespIDLocal = itemDespachoPSL.grabarItemDespachoPSL();
				            // A failed save is recorded, but its quantity is still added to the
				            // total and the item number still advances.
				            if (!(boolean)joResDespIDLocal.get("resultado")) {
				            	blnErrorItem = true;
				            	alArticuloError.add("Error grabando artículo: "+joFilaID.get("molcodiitem"));
				            }
				            dblTotCantPedido += dblCantPedido;
							intItem++;
				        }
		
				        // The messages are joined with a semicolon and a space, and the first one
				        // follows the colon with no space. For example, two problems give ítems:No
				        // existe el código: A; Error grabando artículo: B.
				        if (blnErrorItem) {
				        	String strError = "Se presentaron errores procesando los siguientes ítems:";
				        	String strSeparador = "";
				        	
				        	for (String strErrorItem : alArticuloError) {
				        		strError += strSeparador + strErrorItem;
				        		strSeparador = "; ";
				        	}
				        	logSincronizacion.escribirLog(strArchivoLog, strError, null);
				        	
				        	// Se elimina el registro del despacho
				        	despachoPSL.eliminarDespachoPSL();
				        	
				        	joCampoPick = new JSONObject();
							joCampoPick.put("campo", "gestadodespachopos");
							joCampoPick.put("valor", "ERROR");
							joCampoPick.put("tipo", "string");
							jaCamposAccion.add(joCampoPick);
							
							joCampoPick = new JSONObject();
							joCampoPick.put("campo", "gfechaestadopos");
							joCampoPick.put("valor", strFecha);
							joCampoPick.put("tipo", "timestamp");
							jaCamposAccion.add(joCampoPick);
							
							joCampoPick = new JSONObject();
							joCampoPick.put("campo", "gcomentariopos");
							// The error is appended to the existing gcomentariopos after a dash.
							// If that column is null, Java string joining writes the word null in
							// its place.
							joCampoPick.put("valor", ((String) joFilaPick.get("gcomentariopos")) + " - " + strError);
							joCampoPick.put("tipo", "string");
							jaCamposAccion.add(joCampoPick);
				        	
				        	// Se eliminan los ítems
				        	itemDespachoPSL = new ItemDespachoPSL();
				        	itemDespachoPSL.setIdDespachoPSL(intIdDespacho);
				        	itemDespachoPSL.eliminarItemDespachoPSL();
				        	
				        	// Se elimina el despacho
				        	despachoPSL.eliminarDespachoPSL();
				        } else {
					        // intItem is one past the last number used, so three saved lines leave
					        // intItem at 4 and store 3 as cantidadItemPSL.
					        despachoPSL.setCantidadPedido(dblTotCantPedido);
					        despachoPSL.setCantidadItemPSL(intItem - 1);
					        despachoPSL.actualizarCantidadPedidoDespachoPSL();
							
							// POR SINCRONIZAR signals that the picking now has a complete local
							// dispatch.
							joCampoPick = new JSONObject();
							joCampoPick.put("campo", "gestadodespachopos");
							joCampoPick.put("valor", "POR SINCRONIZAR");
							joCampoPick.put("tipo", "string");
							jaCamposAccion.add(joCampoPick);
							
							joCampoPick = new JSONObject();
							joCampoPick.put("campo", "gfechaestadopos");
							joCampoPick.put("valor", strFecha);
							joCampoPick.put("tipo", "timestamp");
							jaCamposAccion.add(joCampoPick);
				        }
				        
					} else {
						// A picking with no lines in in_moviprocloca, or with a failed listing,
						// loses its local dispatch and is set to ERROR with this message appended
						// to gcomentariopos.
						String strError = "El despacho no tiene ítems";
						logSincronizacion.escribirLog(strArchivoLog, strError, null);
						
						// Se elimina el despacho
			        	despachoPSL.eliminarDespachoPSL();
			        	
			        	joCampoPick = new JSONObject();
						joCampoPick.put("campo", "gestadodespachopos");
						joCampoPick.put("valor", "ERROR");
						joCampoPick.put("tipo", "string");
						jaCamposAccion.add(joCampoPick);
						
						joCampoPick = new JSONObject();
						joCampoPick.put("campo", "gfechaestadopos");
						joCampoPick.put("valor", strFecha);
						joCampoPick.put("tipo", "timestamp");
						jaCamposAccion.add(joCampoPick);
						
						joCampoPick = new JSONObject();
						joCampoPick.put("campo", "gcomentariopos");
						joCampoPick.put("valor", ((String) joFilaPick.get("gcomentariopos")) + " - " + strError);
						joCampoPick.put("tipo", "string");
						jaCamposAccion.add(joCampoPick);
					}
		        }
			}
			
			// Each row that reaches this point gets its read time in gfechaconsultapos, along with
			// any status fields added above.
			joCampoPick = new JSONObject();
			joCampoPick.put("campo", "gfechaconsultapos");
			joCampoPick.put("valor", strFecha);
			joCampoPick.put("tipo", "timestamp");
			jaCamposAccion.add(joCampoPick);
			
			// Matches on the id read from the listing, so only this picking row is updated.
			joCondicionPick.put("campo", "id");
			joCondicionPick.put("valor", Integer.toString(intIdPicking));
			joCondicionPick.put("tipo", "int");
			joCondicionPick.put("operador", "=");
			jaCondicionesPick.add(joCondicionPick);
			
			joPick.put("tabla", "lamina_cambiospicking");
			joPick.put("camposAccion", jaCamposAccion);
			joPick.put("condiciones", jaCondicionesPick);			
			jaConsultas.add(joConsulta);
			
			joParametrosPick.put("jsonConsulta", jaConsultas);
			joParametrosPick.put("jsonPrincipal", joPick);
			System.out.println("lpq - joParametrosPick: "+joParametrosPick.toString());
        	JSONObject joResUpdPick = new JSONObject();
			try {
				dataBaseExt = new DataBase(parametrosExterno.getTipoBDExt(), parametrosExterno.getNombreBDExt(), parametrosExterno.getUsuarioBDExt(), parametrosExterno.getPasswordBDExt(), parametrosExterno.getHostBDExt(), parametrosExterno.getPuertoBDExt());
				// The update result is not checked. An exception is logged and ends the pass,
				// leaving the later rows for the next cycle.
				joResUpdPick = dataBaseExt.actualizarExterna(joParametrosPick, true);
			} catch (Exception e) {
				e.printStackTrace();
				logSincronizacion.escribirLog(strArchivoLog, "Error actualizando picking", e);
				return;
			}
		}
	}
	
	/**
	 * Reconciles the non-deleted local items of a dispatch with the current lines in
	 * in_moviprocloca. Missing lines become eliminado. Changed quantities are updated, and also
	 * marked modificado unless the new quantity equals what was already dispatched. Lines beyond
	 * the highest known sequence are saved as nuevo. It returns resultado true with item counts
	 * and the total requested quantity, or false with a mensaje.
	 */
	private JSONObject compararItems(int intIdDespacho) {
		JSONObject joRespuesta = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONArray jaCondiciones = new JSONArray();
		// Compara los ítems para verificar si fueron eliminados o cambiados
		joCondicion.put("campo", "estado");
		joCondicion.put("valor", "eliminado");
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "!=");
		jaCondiciones.add(joCondicion);
		
		itemDespachoPSL = new ItemDespachoPSL();
		itemDespachoPSL.setIdDespachoPSL(intIdDespacho);
		JSONObject joItemDespacho = itemDespachoPSL.listarItemDespachoPSL(jaCondiciones);
		// Without the item list there is nothing to compare, so the caller gets false and changes
		// no counts.
		if (!(boolean)joItemDespacho.get("resultado")) {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error listando los ítems del despacho");
			
			return joRespuesta;
		}
		
		String strTipoCons = "";
		String strConsecutivo = "";
		long lngMaxImpsecumovi = 0;
		long lngMaxImpseculoca = 0;
		// intItem starts at 1 and goes up once per existing item and once per new line. New lines
		// therefore get the numbers that follow the existing ones.
		int intItem = 1;
		int intItemEliminados = 0;
		int intItemSincronizados = 0;
		double dblTotCantPed = 0;
		JSONArray jaItemsNuevos = new JSONArray();
		
		JSONArray jaID = (JSONArray) joItemDespacho.get("jsonResultado");
		Iterator<JSONObject> iteratorID = jaID.iterator();
		while (iteratorID.hasNext()) {
			JSONObject joFilaID = iteratorID.next();
			
			itemDespachoPSL = new ItemDespachoPSL();
			itemDespachoPSL.setId(Integer.parseInt((String)joFilaID.get("id")));
		    
			// The picking pair is taken from impcontrol while no positive secumovi has been seen
			// yet, which includes the first row. For example PK_123 gives PK and 123.
			if (lngMaxImpsecumovi == 0) {
				String[] strArrayImpcontrol = joFilaID.get("impcontrol").toString().split("_");
				strTipoCons = strArrayImpcontrol[0];
		        strConsecutivo = strArrayImpcontrol[1];
			}
			
		    // Consulta in_moviprocloca y compara cantidad pedido
		    joCondicion = new JSONObject();
			JSONObject joParametrosPSL = new JSONObject();
			jaCondiciones = new JSONArray();
			JSONArray jaCampos = new JSONArray();

			// For each local item, only the current requested quantity of the matching external
			// line is read, by picking pair plus the item's secumovi and seculoca.
			jaCampos.add("molcantump");

			joCondicion.put("campo", "moltipocons");
			joCondicion.put("valor", strTipoCons);
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
			
			joCondicion = new JSONObject();
			joCondicion.put("campo", "molconsecutivo");
			joCondicion.put("valor", strConsecutivo);
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
			
			joCondicion = new JSONObject();
			joCondicion.put("campo", "molsecumovi");
			joCondicion.put("valor", joFilaID.get("impsecumovi"));
			joCondicion.put("tipo", "long");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
			
			joCondicion = new JSONObject();
			joCondicion.put("campo", "molseculoca");
			joCondicion.put("valor", joFilaID.get("impseculoca"));
			joCondicion.put("tipo", "long");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
			
			joParametrosPSL.put("tabla", "in_moviprocloca");
			joParametrosPSL.put("campos", jaCampos);
			joParametrosPSL.put("condiciones", jaCondiciones);	
			System.out.println("lpq - joParametrosPSL compararItems: "+joParametrosPSL.toString());
			JSONObject joResultado = new JSONObject();
			try {
				dataBaseExt = new DataBase(parametrosExterno.getTipoBDExt(), parametrosExterno.getNombreBDExt(), parametrosExterno.getUsuarioBDExt(), parametrosExterno.getPasswordBDExt(), parametrosExterno.getHostBDExt(), parametrosExterno.getPuertoBDExt());
				// The true flag returns one row under salidaConsulta, so the first matching line's
				// quantity is used.
				joResultado = dataBaseExt.consultar(joParametrosPSL, true);
	            System.out.println("lpq - joResPicking: "+joResultado.toString());
			} catch (Exception e) {
	        	e.printStackTrace();
				logSincronizacion.escribirLog(strArchivoLog, "Error conectando a Base externa en comparar Items", e);
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error conectando a Base externa en compararItems");
				return joRespuesta;
			}
	        
	        // No matching external line means the line was removed. The item is marked eliminado
	        // and keeps its own quantity, and it adds nothing to dblTotCantPed.
	        if (!(boolean)joResultado.get("resultado")) {
	        	itemDespachoPSL.setEstado("eliminado");
	        	joFilaID.put("estado", "eliminado");
	        	itemDespachoPSL.setImpcantump(Double.parseDouble((String) joFilaID.get("impcantump")));
	        	itemDespachoPSL.actualizarCantidadPedidoItemDespachoPSL();
	        	intItemEliminados++;
	        } else {
	        	JSONObject joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
	        	
	        	// All three quantities arrive as text. For example, requested 10, external 8 and
	        	// dispatched 8 only updates the quantity to 8. Requested 10, external 12 and
	        	// dispatched 5 also marks the item modificado.
	        	double dblImpcantump = Double.parseDouble((String)joFilaID.get("impcantump"));
	        	double dblImpcantdespump = Double.parseDouble((String) joFilaID.get("impcantdespump"));
	        	double dblMolcantump = Double.parseDouble((String) joSalidaConsulta.get("molcantump"));
	        	
	        	if (dblImpcantump != dblMolcantump) {
	        		if (dblMolcantump != dblImpcantdespump) {
	        			// Si la cantidad pedida es igual a despachada, entonces no se actualiza estado a modificado
	        			itemDespachoPSL.setEstado("modificado");
		        		joFilaID.put("estado", "modificado");
	        		} else {
	        			// When the new quantity equals what was dispatched, the item keeps its
	        			// current state and only the quantity is rewritten.
	        			itemDespachoPSL.setEstado((String)joFilaID.get("estado"));
	        		}
	        		itemDespachoPSL.setImpcantump(dblMolcantump);
	        		itemDespachoPSL.actualizarCantidadPedidoItemDespachoPSL();
	        		if (joFilaID.get("item").equals("13")) {
	        			System.out.println("lpq - LLego al 13");
	        		}
	        	}
	        	// The total uses the external quantity for each item still found, whether or not
	        	// it changed.
	        	dblTotCantPed += dblMolcantump;
	        }
	        
	        // Tracks the highest secumovi with its seculoca. A row with an equal or lower secumovi
	        // can still raise the seculoca. For example, rows 6,1 then 5,7 leave the maximum at 6
	        // and 7.
	        long lngImpsecumovi = Long.parseLong((String) joFilaID.get("impsecumovi"));
        	long lngImpseculoca = Long.parseLong((String) joFilaID.get("impseculoca"));
        	
        	if (lngImpsecumovi > lngMaxImpsecumovi) {
        		lngMaxImpsecumovi = lngImpsecumovi;
        		lngMaxImpseculoca = lngImpseculoca;
		    } else {
		    	if (lngImpseculoca > lngMaxImpseculoca) {
		    		lngMaxImpseculoca = lngImpseculoca;
		    	}
		    }
	        
	        // Items in state sincronizado are counted and returned as cantidadItemDespacho.
	        if (joFilaID.get("estado").equals("sincronizado")) {
	        	intItemSincronizados++;
	        }
	        
	        intItem += 1;
		}
		boolean blnItemNuevo = false;
		JSONObject joResID = new JSONObject();
		jaItemsNuevos = new JSONArray();
		
		// The first search for added lines asks for any line with secumovi above the highest one
		// known, whatever its seculoca.
		JSONObject joParametroIDPSL = new JSONObject();
    	joParametroIDPSL.put("imptipocons", strTipoCons);
		joParametroIDPSL.put("impconsecutivo", strConsecutivo);
		joParametroIDPSL.put("impsecumovi", lngMaxImpsecumovi);
		joParametroIDPSL.put("impseculoca", 0L);
		
		joResID = listarItemDespachoPSL(joParametroIDPSL);
		if ((boolean)joResID.get("resultado")) {
			blnItemNuevo = true;
			jaItemsNuevos = (JSONArray) joResID.get("jsonResultado");
			
		} else {
			// If none is found, the second search takes secumovi above the maximum minus 1
			// together with seculoca above the tracked maximum. With a maximum of 6,1 it asks for
			// secumovi above 5 and seculoca above 1.
			joParametroIDPSL = new JSONObject();
	    	joParametroIDPSL.put("imptipocons", strTipoCons);
			joParametroIDPSL.put("impconsecutivo", strConsecutivo);
			joParametroIDPSL.put("impsecumovi", lngMaxImpsecumovi - 1);
			joParametroIDPSL.put("impseculoca", lngMaxImpseculoca);
			
			JSONObject joResID2 = listarItemDespachoPSL(joParametroIDPSL);
			if ((boolean)joResID2.get("resultado")) {
				blnItemNuevo = true;
				jaItemsNuevos = (JSONArray) joResID2.get("jsonResultado");
			}
		}
		
        if (!jaItemsNuevos.isEmpty()) {
    		Iterator<JSONObject> iteratorNID = jaItemsNuevos.iterator();
    		while (iteratorNID.hasNext()) {
    			JSONObject joFilaNID = iteratorNID.next();
    			
    			double dblCantPedNew = Double.parseDouble((String) joFilaNID.get("molcantump"));
				
				// The code is cut at the first pipe character, so A100|X is looked up as A100. The
				// article lookup result is not checked before its id and presentation are used.
				String[] strArrayCodigoArticulo = joFilaNID.get("molcodiitem").toString().split("\\|");
				String strCodigoArticulo = strArrayCodigoArticulo[0];
				articulo = new Articulo();
				articulo.setCodigo(strCodigoArticulo);
				JSONObject joResArt = articulo.consultarArticuloXCodigo();

				itemDespachoPSL = new ItemDespachoPSL();
		        itemDespachoPSL.setIdDespachoPSL(intIdDespacho);
		        // Numbering continues from intItem, after the existing items, with impcontrol
		        // rebuilt from the pair taken from the first item.
		        itemDespachoPSL.setItem(intItem);
		        itemDespachoPSL.setImpcontrol(strTipoCons+"_"+strConsecutivo);
		        itemDespachoPSL.setImpsecumovi(Long.parseLong((String) joFilaNID.get("molsecumovi")));
		        itemDespachoPSL.setImpsecupick(Integer.parseInt((String) joFilaNID.get("molsecupick")));
		        itemDespachoPSL.setImpseculoca(Long.parseLong((String)joFilaNID.get("molseculoca")));
		        itemDespachoPSL.setIdArticulo(articulo.getId());
		        itemDespachoPSL.setIdPresentacion(articulo.getIdPresentacion());
		        itemDespachoPSL.setImpcodiitem(strCodigoArticulo);
		        itemDespachoPSL.setImplocalizacion((String) joFilaNID.get("mollocalizacion"));
		        itemDespachoPSL.setImpcantump(dblCantPedNew);
				itemDespachoPSL.setImpcantuma(Double.parseDouble((String) joFilaNID.get("molcantuma")));
		        itemDespachoPSL.setImpcantdespump(0);
	            itemDespachoPSL.setImpcantdespuma(0);
	            // State nuevo makes llenarImpopicking refuse the import until the item has been
	            // dealt with.
	            itemDespachoPSL.setEstado("nuevo");
	            JSONObject joResDespIDLocal = itemDespachoPSL.grabarItemDespachoPSL();
	            if ((boolean)joResDespIDLocal.get("resultado")) {
	            } else {
	            }

	            // The new line's quantity and item number count toward the totals whatever the
	            // save result was.
	            dblTotCantPed += dblCantPedNew;
				intItem += 1;
	        }
        }
        
        joRespuesta.put("resultado", true);
        // Counts numbered items minus eliminated ones. For example, 5 existing items with 1
        // eliminated and 2 new leave intItem at 8, giving 8 - 1 - 1 = 6.
        joRespuesta.put("cantidadItemPSL", intItem - intItemEliminados - 1);
        joRespuesta.put("cantidadItemDespacho", intItemSincronizados);
        joRespuesta.put("cantidadPedido", dblTotCantPed);
		
		return joRespuesta;
	}
	
	
	/**
	 * Lists the in_moviprocloca lines of one picking, identified by imptipocons and
	 * impconsecutivo. Each row is extended with a combined id and the local article and
	 * presentation ids, both as text. impsecumovi and impseculoca must be Long values; when
	 * positive, each adds a strictly greater-than filter. It returns resultado false with a
	 * mensaje when the query cannot run or returns nothing.
	 */
	private JSONObject listarItemDespachoPSL(JSONObject joParametrosIDPSL) {
		JSONObject joRespuesta = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		String strTipoCons = (String)joParametrosIDPSL.get("imptipocons");
		String strConsecutivo = (String)joParametrosIDPSL.get("impconsecutivo");
		// The casts unbox a Long, which is why callers pass 0L or a long variable and never an
		// int.
		long lngSecumovi = (long)joParametrosIDPSL.get("impsecumovi");
		long lngSeculoca = (long)joParametrosIDPSL.get("impseculoca");
		
		int intLimiteInicio = 0;
    	int intCantidadRegistros = 0;
		
		joCampo.put("campo", "molsecupick");
		joCampo.put("tipo", "long");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
    	
    	joCampo = new JSONObject();
		joCampo.put("campo", "molsecumovi");
		joCampo.put("tipo", "long");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "molseculoca");
		joCampo.put("tipo", "long");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "molcodiitem");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "mollocalizacion");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "molcantump");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "molcantuma");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		jaCondiciones = new JSONArray();
		joCondicion = new JSONObject();
		joCondicion.put("campo", "moltipocons");
		joCondicion.put("valor", strTipoCons);
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "molconsecutivo");
		joCondicion.put("valor", strConsecutivo);
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		// A value of 0 leaves out the filter, so 0 for both lists every line of the picking.
		if (lngSecumovi > 0) {
			joCondicion = new JSONObject();
			joCondicion.put("campo", "molsecumovi");
			joCondicion.put("valor", Long.toString(lngSecumovi));
			joCondicion.put("tipo", "long");
			joCondicion.put("operador", ">");
			jaCondiciones.add(joCondicion);
		}
		
		if (lngSeculoca > 0) {
			joCondicion = new JSONObject();
			joCondicion.put("campo", "molseculoca");
			joCondicion.put("valor", Long.toString(lngSeculoca));
			joCondicion.put("tipo", "long");
			joCondicion.put("operador", ">");
			jaCondiciones.add(joCondicion);
		}

		joParametros.put("tabla", "in_moviprocloca");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		// Lines come back ordered by pick sequence, then location, then item code. That is the
		// order in which importarPicking numbers them.
		joParametros.put("orderBy", "molsecupick, mollocalizacion, molcodiitem");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", (long) intLimiteInicio);
		joParametros.put("cantidadRegistros", (long) intCantidadRegistros);
		System.err.println("lpq -\n joParametrosPSL listarDespacho: "+joParametros.toString());
		
		JSONObject joResID = new JSONObject();
		try {
			dataBaseExt = new DataBase(parametrosExterno.getTipoBDExt(), parametrosExterno.getNombreBDExt(), parametrosExterno.getUsuarioBDExt(), parametrosExterno.getPasswordBDExt(), parametrosExterno.getHostBDExt(), parametrosExterno.getPuertoBDExt());
			joResID = dataBaseExt.listarTabla(joParametros);
		} catch (Exception e) {
			e.printStackTrace();
			logSincronizacion.escribirLog(strArchivoLog, "Error conectando a WebSerice en listarItemDespachoPSL", e);
			
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error conectando a WebSerice en listarItemDespachoPSL");
			
			return joRespuesta;
		}
        System.err.println("lpq - \n joResDesp: "+joResID.toString()+"\n------------");
        
        // Any false result, including an empty picking, is reported with the same no-dispatches
        // message.
        if (!(boolean)joResID.get("resultado")) {
        	joRespuesta.put("resultado", false);
        	joRespuesta.put("mensaje", "No hay despachos por procesar");
        	
        	return joRespuesta;
        }
        
        joRespuesta.put("resultado", true);
        
        JSONArray jaID =(JSONArray)joResID.get("jsonResultado");
        Iterator<JSONObject> iteratorID = jaID.iterator();
        while (iteratorID.hasNext()) {
        	JSONObject joFilaID = iteratorID.next();
        	// The combined id joins secumovi and seculoca with an underscore, for example 12 and 3
        	// give 12_3.
        	joFilaID.put("id", joFilaID.get("molsecumovi")+"_"+joFilaID.get("molseculoca"));
        	
			articulo = new Articulo();
        	// The whole molcodiitem value is used as the local article code here.
        	articulo.setCodigo((String) joFilaID.get("molcodiitem"));
        	JSONObject joResArt = articulo.consultarArticuloXCodigo();
        	if (!(boolean)joResArt.get("resultado")) {
        		// The text 0 in id_articulo marks an unknown article. importarPicking reads it to
        		// reject that line.
        		joFilaID.put("id_articulo", "0");
        		joFilaID.put("id_presentacion", "0");
        	} else {
        		unidadMedida = new UnidadMedida();
    			unidadMedida.setId(articulo.getIdPresentacion());
    			unidadMedida.consultarUnidadMedida("local");
        		
        		joFilaID.put("id_articulo", Integer.toString(articulo.getId()));
        		joFilaID.put("id_presentacion", Integer.toString(articulo.getIdPresentacion()));
        	}
        }
        
        // The rows returned are the same objects that were extended in the loop above.
        joRespuesta.put("jsonResultado", joResID.get("jsonResultado"));
        System.err.println("lpq - \njoRespuesta: "+joRespuesta.toString()+"\n -----------------------");
        
		return joRespuesta;
	}

}
