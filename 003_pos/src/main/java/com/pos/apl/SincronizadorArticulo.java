/*
 * Runs as a background thread that repeatedly imports article records and their related rows. Each
 * cycle checks the sync web service, reads the sincronizacionXEvento parameter, imports, saves the
 * cycle timestamp when the import succeeds, and then sleeps for the configured interval. In
 * periodic mode, obtenerUltimaImportacion builds a dg_fecha_accion condition from the last saved
 * import date, and importar lists the matching articles and passes them to importarTablasArticulo.
 * In event mode, importar instead works through the pending-sync rows addressed to this host for
 * the articulo and articulo_sap tables. It imports or deletes each article, queues new pending
 * rows for every child host through prepararPendienteSincronizacion, and stamps the processed row.
 * The methods share state through fields: fechaTimestamp, the condition arrays, licenciaHost and
 * the entity objects are written by one step and read by the next, so the calls must keep this
 * order within the one thread.
 */
package com.pos.apl;

import com.pos.Pos.PosWSServiceLocatorSinc;
import com.pos.Pos.PosWSSinc;
import com.pos.db.Articulo;
import com.pos.db.ArticuloSap;
import com.pos.db.Atributo;
import com.pos.db.AtributoArticulo;
import com.pos.db.AtributoArticuloSap;
import com.pos.db.Categoria;
import com.pos.db.CodigoArticulo;
import com.pos.db.CodigoArticuloSap;
import com.pos.db.Empaque;
import com.pos.db.Host;
import com.pos.db.ListaPrecioArticulo;
import com.pos.db.ListaPrecioArticuloSap;
import com.pos.db.OrdenImportacionGeneral;
import com.pos.db.Parametro;
import com.pos.db.PendienteSincronizacion;
import com.pos.db.Presentacion;
import com.pos.db.ProcesoImportacion;
import com.pos.db.UnidadMedida;
import com.pos.util.FuncionesFecha;
import com.pos.util.LicenciaHostSinc;
import com.pos.util.LogSincronizacion;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.db.PrecioPresentacionArticulo;
import com.pos.db.PrecioPresentacionArticuloSap;
import com.pos.util.LicenciaHost;

/**
 * Runs the whole sync loop on its own thread once started. procesoActivo is never cleared in this
 * class, so the loop keeps cycling until run returns.
 */
public class SincronizadorArticulo extends Thread {
	/**
	 * These hold the date and time parts of the current cycle. They are overwritten per pending
	 * row and per child host, so they hold whatever the most recently run method computed.
	 */
	private String fecha;
	private String hora;
	/**
	 * Start of the periodic import window, copied from the last saved process date in
	 * obtenerUltimaImportacion.
	 */
	private String fechaUltimaImportacion;
	/**
	 * Holds fecha and hora joined by a space. It is the upper bound of the periodic window, the
	 * sync date stamped on each pending row, and the date saved for the process on success. In
	 * event mode it is refreshed for each row, so the date saved at the end of a cycle is the time
	 * of the last processed row.
	 */
	private String fechaTimestamp;
	private boolean procesoActivo = true;
	public  Hashtable<String,JSONArray> htTablas = new Hashtable<String,JSONArray>();
	
	/**
	 * Set to true when sincronizacionXEvento is "true". Nothing in this class sets it back, so
	 * once event mode is chosen, later cycles stay in it even if the parameter changes.
	 */
	boolean blnSincronizacionEvento = false;

	/**
	 * Filled by importar in event mode. prepararPendienteSincronizacion reads its host id, so it
	 * may only be called after importar has loaded it.
	 */
	LicenciaHostSinc licenciaHost;
	OrdenImportacionGeneral ordenImportacionGeneral;
	ProcesoImportacion procesoImportacion;
	Parametro parametro;
	Articulo articulo;
	ArticuloSap articuloSap;
	PrecioPresentacionArticuloSap precioPresentacionArticuloSap;
	PrecioPresentacionArticulo precioPresentacionArticulo;
	AtributoArticulo atributoArticulo;
	AtributoArticuloSap atributoArticuloSap;
	CodigoArticulo codigoArticulo;
	CodigoArticuloSap codigoArticuloSap;
	ListaPrecioArticulo listaPrecioArticulo;
	ListaPrecioArticuloSap listaPrecioArticuloSap;
	UnidadMedida unidadMedida;
	Empaque empaque;
	Presentacion presentacion;
	Categoria categoria;
	Atributo atributo;
	/**
	 * The remote entry lists queue rows addressed to this host; the local entry writes new queue
	 * rows for child hosts.
	 */
	PendienteSincronizacion pendienteSincronizacionRemoto;
	PendienteSincronizacion pendienteSincronizacionLocal;
	Host host;
	/**
	 * Every log entry in this class goes under the importacionArticulo key.
	 */
	LogSincronizacion logImportacion = new LogSincronizacion();
	/**
	 * Each condition is a JSON object with campo, tipo, valor and operador.
	 * jaCondicionesImportacion is the list passed to listarArticuloCondicion, built either by
	 * obtenerUltimaImportacion or, per pending row, by importar.
	 */
	JSONObject joCondicionImportacion;
	JSONArray jaCondicionesImportacion;
	JSONArray jaCondicionesDV;
	JSONArray jaCondicionesDC;
	JSONArray jaCondicionesRC;

	@Override
	public void run() {
		
		// Each pass checks the web service, reads the mode parameter, imports, records the
		// timestamp on success, then sleeps.
		while (procesoActivo) {
			boolean estadoWebService = true;
			PosWSServiceLocatorSinc slWSPos = null;
			PosWSSinc posWs = null;

			// Verificación de estado de Web Service
			try {
				// A fresh locator and port are built on every pass, so a service that comes back
				// is picked up on the next try. Any exception here counts as the service being
				// down.
				slWSPos = new PosWSServiceLocatorSinc();
				posWs = slWSPos.getPosWSPort();
				estadoWebService = posWs.muestraEstadoSinc();
				System.out.println("lpq - conectado a Web Service");
			} catch (Exception e) {
				estadoWebService = false;
				logImportacion.escribirLog("importacionArticulo",
						"Error en la conexion a WebService", e);
			}

			// Without the service nothing is imported: wait 10 seconds and start the pass again.
			// An interrupt during the wait is logged and the loop goes on.
			if (!estadoWebService) {
				System.out.println("Sin conexion a web service");
				try {
					Thread.sleep(10000);// Espera 10 segundos
				} catch (InterruptedException e) {
					logImportacion.escribirLog("importacionArticulo",
							"Error en timer", e);
					e.printStackTrace();
				}
				continue;
			}
			
			// One timestamp per pass, used by obtenerUltimaImportacion as the window end and by
			// the process record saved below.
			fecha = FuncionesFecha.fechaSistema("yyyy-MM-dd");
			hora = FuncionesFecha.horaSistema();
			fechaTimestamp = fecha + " " + hora;

			// The article process record: obtenerUltimaImportacion reads its last date, and the
			// success branch below updates it.
			procesoImportacion = new ProcesoImportacion();
			procesoImportacion.setTabla("proceso_importacion_art");
			
			JSONObject joResultadoPrm;

			parametro = new Parametro();
			parametro.setParametro("sincronizacionXEvento");
			joResultadoPrm = parametro.consultarParametro();
			// A value of "true" switches to event mode. Any other value keeps periodic mode and
			// rebuilds the date window for this pass; event mode skips that step and relies on the
			// pending rows instead.
			if ((Boolean) joResultadoPrm.get("resultado")) {
				if (parametro.getValor().equals("true")){
					blnSincronizacionEvento = true;
				}else{
					obtenerUltimaImportacion();	
				}
			} else if (!joResultadoPrm.get("codigoDB").equals("5")) {
				logImportacion.escribirLog("importacionArticulo", joResultadoPrm
						.get("mensaje") + " en parametro", null);
				return;
			} else {
				logImportacion.escribirLog("importacionArticulo", joResultadoPrm
						.get("mensaje") + " Error en conexion", null);
				try {
					Thread.sleep(10000);// Espera 10 segundos
				} catch (InterruptedException e) {
					logImportacion.escribirLog("importacionArticulo", "Error en timer", e);
					e.printStackTrace();
				}
				continue;
			}		
			JSONObject joResultadoPI;

			// La fecha del proceso se guarda solo si la importacion termino bien
			if (importar()) {
				// Saving fechaTimestamp makes it the start of the next periodic window. When
				// importar returns false, the old date stays and the next pass reuses the same
				// window start.
				procesoImportacion.setFecha(fechaTimestamp);
				joResultadoPI = procesoImportacion
						.actualizarProcesoImportacion();
				// If the process date cannot be saved, the pass restarts at once without sleeping.
				if (!(Boolean) joResultadoPI.get("resultado"))
					continue;
			}

			try {
				parametro = new Parametro();
				// The interval is read again on every pass, so a changed value takes effect at the
				// next sleep.
				parametro.setParametro("intervaloSincPos");
				joResultadoPrm = parametro.consultarParametro();
				// If the interval cannot be read, the following continue starts the next pass with
				// no sleep at all.
				if ((Boolean) joResultadoPrm.get("resultado")) {
					// For example, "30" gives 30000 ms, while "5" gives 5000, which the floor
					// below raises to 10000.
					int intIntervaloSincronizacion = Integer.parseInt(parametro
							.getValor()) * 1000; //Convierte segundos a milisegundos
					if (intIntervaloSincronizacion < 10000){ 
						intIntervaloSincronizacion = 10000;
					}
					Thread.sleep(intIntervaloSincronizacion);// Espera el intervalo configurado (minimo 10 segundos)
				}else
					continue;
			} catch (InterruptedException e) {
				// An interrupted sleep is only logged; the loop continues with the next pass.
				logImportacion.escribirLog("importacionArticulo", "Error en timer", e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the single dg_fecha_accion condition for periodic mode from the last saved process
	 * date and this pass's fechaTimestamp, then stores it in all four condition arrays. It must
	 * run after run has set fechaTimestamp and procesoImportacion.
	 */
	private void obtenerUltimaImportacion() {
		JSONObject joResultado = new JSONObject();
		// Fresh arrays on each call, so conditions from an earlier pass or from event-mode rows do
		// not accumulate.
		joCondicionImportacion = new JSONObject();
		jaCondicionesImportacion = new JSONArray();
		jaCondicionesRC = new JSONArray();
		jaCondicionesDV = new JSONArray();
		jaCondicionesDC = new JSONArray();

		joResultado = procesoImportacion
				.consultarUltimaImportacion();

System.out.println("lpq - joResultado ultima importacion: "+joResultado.toString());
		if ((Boolean) joResultado.get("resultado")) {
			// An id of 0 is handled as having no earlier import, so every row with dg_fecha_accion
			// up to now is selected.
			if ((Integer) joResultado.get("id") == 0) {
				joCondicionImportacion.put("campo", "dg_fecha_accion");
				joCondicionImportacion.put("tipo", "timestamp"); // tipo de campo
																	// en la DB
				joCondicionImportacion.put("valor", fechaTimestamp); // fecha
																			// de
																			// hoy
				joCondicionImportacion.put("operador", "<=");
			} else {
				// Otherwise the window runs from the saved date to now, sent as one comma-joined
				// valor with the between operator; for saved date A and current timestamp B the
				// value is "A,B".
				fechaUltimaImportacion = (String) joResultado
						.get("fecha");
				String strTimestampUltimaImportacion = fechaUltimaImportacion;
				joCondicionImportacion.put("campo", "dg_fecha_accion");
				joCondicionImportacion.put("valor",
						strTimestampUltimaImportacion + ","
								+ fechaTimestamp); // fecha de hoy
				joCondicionImportacion.put("tipo", "timestamp"); // tipo de campo
																		// en la DB
				joCondicionImportacion.put("operador", " between ");
			}
		} else { // Si sucede algun problema considera como que se hizo una
					// importacion general
			joCondicionImportacion.put("campo", "dg_fecha_accion");
			joCondicionImportacion.put("tipo", "timestamp"); // tipo de campo en
																	// la DB
			joCondicionImportacion.put("valor", fechaTimestamp); // fecha de
																		// hoy
			joCondicionImportacion.put("operador", "<=");

		}
		// The same object goes into every array, so a change made through one array shows in all
		// of them.
		jaCondicionesImportacion.add(joCondicionImportacion);
		jaCondicionesRC.add(joCondicionImportacion);
		jaCondicionesDV.add(joCondicionImportacion);
		jaCondicionesDC.add(joCondicionImportacion);
	}

	/**
	 * Performs one import and returns whether run may save the process date. Periodic mode uses
	 * jaCondicionesImportacion from obtenerUltimaImportacion; event mode drains the pending rows
	 * for articulo, then for articulo_sap. In event mode, false comes only from the early aborts;
	 * otherwise it returns true once both queue listings report resultado false.
	 */
	private boolean importar() {
		JSONObject joArticulo;
		
		// The shared Articulo used for the listing calls below. borrarArticulo and
		// importarTablasArticulo replace this field, so later listings in the loop run on
		// whichever object was set last.
		articulo = new Articulo();
		
		if (blnSincronizacionEvento){
			// Loads this host's license so its id can select the rows addressed to it and name it
			// as the origin for child hosts.
			licenciaHost = new LicenciaHostSinc();
			
			licenciaHost.obtenerLicenciaSinc();
			
			boolean blnItemsPendientes = true; 
			// Lists the queue again after each batch and, apart from the early returns, stops only
			// when the listing reports resultado false. Rows whose accion is neither update nor
			// delete are left as they are.
			while (blnItemsPendientes){
				pendienteSincronizacionRemoto = new PendienteSincronizacion();
				pendienteSincronizacionRemoto.setIdHostHijo(licenciaHost.getIdHost());
				pendienteSincronizacionRemoto.setTabla("articulo");
				// The literal string "null" is passed as the sync-date filter.
				pendienteSincronizacionRemoto.setFechaSincronizacion("null");
				JSONObject joResultadoPS = pendienteSincronizacionRemoto.listarPendienteSincronizacion();
				if ((Boolean)joResultadoPS.get("resultado")){
					int idArticulo;
					JSONArray jaPS = (JSONArray) joResultadoPS.get("jaResultado");
					
					Iterator<?> iteratorPS = jaPS.iterator();
				
					while (iteratorPS.hasNext()) {
						// Each row gets its own timestamp, used as its sync date and left in
						// fechaTimestamp for the process record.
						fecha = FuncionesFecha.fechaSistema("yyyy-MM-dd");
						hora = FuncionesFecha.horaSistema();
						fechaTimestamp = fecha + " " + hora;
						JSONObject joFila = (JSONObject) iteratorPS.next();
						System.out.println("lpq - joFila: "+joFila.toString());
						
						try{
							// A row whose idTabla cannot be read as a number is stamped "nok" with
							// the error text and its sync date, then skipped.
							idArticulo = Integer.parseInt((String)(joFila.get("idTabla")));
						    System.err.println("lpq - \n idTabla: "+idArticulo);
						}catch (Exception e){
						    e.printStackTrace();
						    String strMensajeError = "Error trayendo idTabla en importarArticulo id: " + joFila.get("id");
						    logImportacion.escribirLog("importacionArticulo", strMensajeError, e);
						    
						    PendienteSincronizacion pendienteSincronizacionUpdate = new PendienteSincronizacion();
							pendienteSincronizacionUpdate.setId((Integer)joFila.get("id"));
							pendienteSincronizacionUpdate.setFechaSincronizacion(fechaTimestamp);
							pendienteSincronizacionUpdate.setEstado("nok");
							pendienteSincronizacionUpdate.setObservacion(strMensajeError);
							pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
							joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();
							continue;
						}
						
						// For update, the article is looked up by id alone; a fresh one-condition
						// array replaces the periodic filter held in the field.
						if (joFila.get("accion").equals("update")){
							
							jaCondicionesImportacion = new JSONArray();
							joCondicionImportacion = new JSONObject();
							
							joCondicionImportacion.put("campo", "id");
							joCondicionImportacion.put("valor", Integer.toString(idArticulo));
							joCondicionImportacion.put("tipo", "int");
							joCondicionImportacion.put("operador", "=");
							jaCondicionesImportacion.add(joCondicionImportacion);
							
							PendienteSincronizacion pendienteSincronizacionUpdate = new PendienteSincronizacion();
							pendienteSincronizacionUpdate.setFechaSincronizacion(fechaTimestamp);
							joArticulo = articulo.listarArticuloCondicion(jaCondicionesImportacion);
							// When the article is listed, its rows are imported, and the outcome
							// becomes the queue row's state and observation.
							if ((Boolean) joArticulo.get("resultado")){
								JSONArray jaArticulo = (JSONArray) joArticulo.get("jaResultado");
								JSONObject joResultadoArt = importarTablasArticulo(jaArticulo);
								if ((Boolean) joResultadoArt.get("resultado")) {
									pendienteSincronizacionUpdate.setEstado("ok");
									pendienteSincronizacionUpdate.setObservacion("");
								}else{
									// codigoDB "5" aborts the whole import with this row
									// unstamped, so run keeps the old process date.
									if (joResultadoArt.get("codigoDB").equals("5"))
										return false;

									pendienteSincronizacionUpdate.setEstado("nok");
									pendienteSincronizacionUpdate.setObservacion((String) joResultadoArt.get("mensaje"));
								}
								
								// Before the row is stamped, new pending rows are queued for every
								// child host. If that fails, the import stops and this row stays
								// unstamped.
								joResultadoPS = prepararPendienteSincronizacion(idArticulo,"articulo","update");
								if ((Boolean)joResultadoPS.get("resultado")){
									pendienteSincronizacionUpdate.setId((Integer) joFila.get("id"));
									pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
									joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();
									if (!(Boolean)joResultadoPS.get("resultado")){
										return false;
									}
								}else{
									return false;
								}
							}else{
								// If the article cannot be listed, the row is stamped "nok" with
								// the listing message, and nothing is queued for child hosts.
								pendienteSincronizacionUpdate.setId((Integer) joFila.get("id"));
								pendienteSincronizacionUpdate.setEstado("nok");
								pendienteSincronizacionUpdate.setObservacion((String) joArticulo.get("mensaje"));
								pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
								joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();
								if (!(Boolean)joResultadoPS.get("resultado")){
									return false;
								}
							}						
						}else if (joFila.get("accion").equals("delete")){
							PendienteSincronizacion pendienteSincronizacionUpdate = new PendienteSincronizacion();
							pendienteSincronizacionUpdate.setFechaSincronizacion(fechaTimestamp);
							// borrarArticulo returns its first failing result unchanged, so
							// codigoDB "5" from any of its steps aborts the import here. The
							// state, abort and fan-out rules match the update branch.
							JSONObject joResultadoArt = borrarArticulo(idArticulo);
							if ((Boolean) joResultadoArt.get("resultado")) {
								pendienteSincronizacionUpdate.setEstado("ok");
								pendienteSincronizacionUpdate.setObservacion("");
							} else {
								if (joResultadoArt.get("codigoDB").equals("5"))
									return false;
							
								pendienteSincronizacionUpdate.setEstado("nok");
								pendienteSincronizacionUpdate.setObservacion((String) joResultadoArt.get("mensaje"));
							}
								
							joResultadoPS = prepararPendienteSincronizacion(idArticulo,"articulo","delete");
							if ((Boolean)joResultadoPS.get("resultado")){
								pendienteSincronizacionUpdate.setId((Integer) joFila.get("id"));
								pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
								joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();
								if (!(Boolean)joResultadoPS.get("resultado")){
									return false;
								}
							}else{
								return false;
							}
						}
					}
				}else{
					// A listing that reports resultado false ends this queue loop.
					System.out.println("lpq - evento: false");
					blnItemsPendientes = false;  
				}
			}

			// articulos SAP pendientes, de la misma forma
			blnItemsPendientes = true;
			// The articulo_sap queue follows the same flow, using ArticuloSap,
			// importarTablasArticuloSap and the articulo_sap table name when queuing rows for
			// child hosts.
			while(blnItemsPendientes) {
				// A new ArticuloSap on each listing pass; importarTablasArticuloSap replaces the
				// field per article.
				articuloSap = new ArticuloSap();
				
				pendienteSincronizacionRemoto = new PendienteSincronizacion();
				pendienteSincronizacionRemoto.setIdHostHijo(licenciaHost.getIdHost());
				pendienteSincronizacionRemoto.setTabla("articulo_sap");
				pendienteSincronizacionRemoto.setFechaSincronizacion("null");
				JSONObject joResultadoPS = pendienteSincronizacionRemoto.listarPendienteSincronizacion();
				if((Boolean) joResultadoPS.get("resultado")) {
					JSONArray jaPS = (JSONArray) joResultadoPS.get("jaResultado");
					Iterator<JSONObject> iteratorPS = jaPS.iterator();
					while (iteratorPS.hasNext()) {
						fecha = FuncionesFecha.fechaSistema("yyyy-MM-dd");
						hora = FuncionesFecha.horaSistema();
						fechaTimestamp = fecha + " " + hora;
						
						JSONObject joFila = iteratorPS.next();
						int idArticulo = Integer.parseInt((String) joFila.get("idTabla"));
						// Update rows follow the articulo steps: look up by id, import, record ok
						// or nok, queue the change for child hosts, then stamp the row.
						if(joFila.get("accion").equals("update")) {
							jaCondicionesImportacion = new JSONArray();
							joCondicionImportacion = new JSONObject();
							joCondicionImportacion.put("campo", "id");
							joCondicionImportacion.put("valor", Integer.toString(idArticulo));
							joCondicionImportacion.put("tipo", "int");
							joCondicionImportacion.put("operador", "=");
							jaCondicionesImportacion.add(joCondicionImportacion);
							
							PendienteSincronizacion pendienteSincronizacionUpdate  = new PendienteSincronizacion();
							pendienteSincronizacionUpdate.setFechaSincronizacion(fechaTimestamp);
							
							joArticulo = articuloSap.listarArticuloCondicion(jaCondicionesImportacion);
							if((Boolean) joArticulo.get("resultado")) {
								JSONArray jaArticulo = (JSONArray) joArticulo.get("jaResultado");
								
								JSONObject joResultadoArt = importarTablasArticuloSap(jaArticulo);
								if((Boolean) joResultadoArt.get("resultado")) {
									pendienteSincronizacionUpdate.setEstado("ok");
									pendienteSincronizacionUpdate.setObservacion("");
								}else {
									// As with articulo, codigoDB "5" aborts the whole import and
									// leaves this row unstamped.
									if(joResultadoArt.get("codigoDB").equals("5"))return false;
									pendienteSincronizacionUpdate.setEstado("nok");
									pendienteSincronizacionUpdate.setObservacion((String) joResultadoArt.get("mensaje"));
								}
								
								joResultadoPS = prepararPendienteSincronizacion(idArticulo, "articulo_sap", "update");
								if((Boolean) joResultadoPS.get("resultado")) {
									pendienteSincronizacionUpdate.setId((Integer) joFila.get("id"));
									pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
									joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();
									if(!(Boolean) joResultadoPS.get("resultado")) return false;
								}else {
									return false;
								}
							}else {
								// An article that cannot be listed gets its row stamped "nok" with
								// the listing message, and nothing is queued for child hosts.
								pendienteSincronizacionUpdate.setId((Integer) joFila.get("id"));
								pendienteSincronizacionUpdate.setEstado("nok");
								pendienteSincronizacionUpdate.setObservacion((String) joArticulo.get("mensaje"));
								pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
								joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();
								if(!(Boolean) joResultadoPS.get("resultado")) return false;
							}
						}else if(joFila.get("accion").equals("delete")) {
							;
						}
					}
				}else {
					System.out.println("lpq - evento: false");
					blnItemsPendientes = false;
				}
			}
		}else{
			// Periodic mode lists the articles matching the date window and imports them all; the
			// import's resultado is the return value.
			joArticulo = articulo.listarArticuloCondicion(jaCondicionesImportacion);
			if ((Boolean) joArticulo.get("resultado")){
				JSONArray jaArticulo = (JSONArray) joArticulo.get("jaResultado");
				return (Boolean) importarTablasArticulo(jaArticulo).get("resultado");
			}
			// A listing failure returns true only for codigoDB "4", which lets run save the new
			// process date. Any other code keeps the old date, so the window start is reused.
			return "4".equals(joArticulo.get("codigoDB"));
		}
		return true;
	}

	/**
	 * Removes an article's codes, attributes and price-list rows, then the article itself, so the
	 * child rows go before their parent. It stops at the first failing step and returns that
	 * result unchanged, so the caller can read its codigoDB and mensaje. On success it returns
	 * resultado true with the id.
	 */
	private JSONObject borrarArticulo(int intIdArticulo){
	    JSONObject joRespuesta = new JSONObject();

	    // Replaces the shared articulo field, which importar's later listing calls then use.
	    articulo = new Articulo();
	    articulo.setId(intIdArticulo);
	        
	    codigoArticulo = new CodigoArticulo();
	    codigoArticulo.setIdArticulo(articulo.getId());					
	    JSONObject joResultadoCA = codigoArticulo.eliminarCodigoArticulo();
	    if(!(Boolean)joResultadoCA.get("resultado")){
	    	return joResultadoCA;
	    }
	                
	    atributoArticulo = new AtributoArticulo();
	    atributoArticulo.setIdArticulo(articulo.getId());					
	    JSONObject joResultadoAtr = atributoArticulo.eliminarAtributoArticulo();
	    if(!(Boolean)joResultadoAtr.get("resultado")){
	    	return joResultadoAtr;
	    }
	        
	    listaPrecioArticulo = new ListaPrecioArticulo();
	    listaPrecioArticulo.setIdArticulo(articulo.getId());
	    JSONObject joResultadoLPA = listaPrecioArticulo.eliminarListaPrecioArticulo();
	    if(!(Boolean)joResultadoLPA.get("resultado")){
	    	return joResultadoLPA;
	    }
		           
	    JSONObject joResultadoArt = articulo.eliminarArticulo();
	    if(!(Boolean)joResultadoArt.get("resultado")){
	        System.out.println("lpq - Error en eliminar precio_presentacion_articulo: " + articulo.getCodigo());
	        return joResultadoArt;
	    }

		joRespuesta.put("resultado", true);
	    joRespuesta.put("idArticulo", intIdArticulo);
	    
	    return joRespuesta;
	}
	
	/**
	 * Writes each listed article and its related rows. It returns the first failing result as-is,
	 * or resultado true with an article id. Per article it makes sure the unit of measure and
	 * category exist, updates or inserts the article, and clears its attributes, codes, price
	 * lists and presentation prices. It then lists each of those sets and saves every row again.
	 */
	private JSONObject importarTablasArticulo(JSONArray jaArticulo){
		JSONObject joArt;
		JSONObject joCA;
		JSONObject joAA;
		JSONObject joLPA;
		JSONObject joResultado = new JSONObject();
		JSONObject joResultadoArt = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCA = new JSONArray();
		JSONArray jaAA = new JSONArray();
		JSONArray jaLPA = new JSONArray();
		
		Iterator<?> iteratorCA;
		Iterator<?> iteratorAA;
		Iterator<?> iteratorLPA;
		Iterator<?> iterator = jaArticulo.iterator();
		
		//Recorre todos los registros devueltos en la consulta de la tabla articulo
       	while (iterator.hasNext()) {
 			joArt = (JSONObject) iterator.next();
 			
 			//Obtiene unidadMedida
 			unidadMedida = new UnidadMedida();
 			// Only a local lookup that fails with codigoDB "4" triggers a remote fetch and save. A
 			// local hit, or a failure with any other code, carries on without a fetch.
 			unidadMedida.setId((Integer)joArt.get("idUnidadMedida"));
 			joResultado = unidadMedida.consultarUnidadMedida("local"); //Busca unidadMedida localmente, caso contrario "remoto" para traer del webservices
 			if (!(Boolean) joResultado.get("resultado") && joResultado.get("codigoDB").equals("4")) {
 				joResultado = unidadMedida.consultarUnidadMedida("remoto");
 				if ((Boolean) joResultado.get("resultado")) {
 					joResultado = unidadMedida.grabarUnidadMedida();
 					if (!(Boolean) joResultado.get("resultado")) {
 						return joResultado;
 					} 
 				}else{
 					return joResultado;
 				} 
 			}
 			
 			//Obtiene Categoria
 			categoria = new Categoria();
 			// The category follows the same local-then-remote rule as the unit of measure.
 			categoria.setId((Integer)joArt.get("idCategoria"));
 			joResultado = categoria.consultarCategoria("local");//Busca categoria localmente, caso contrario "remoto" para traer del webservices
 			if (!(Boolean) joResultado.get("resultado") && joResultado.get("codigoDB").equals("4")) {
 				joResultado = categoria.consultarCategoria("remoto");
 				if ((Boolean) joResultado.get("resultado")) {
 					joResultado = categoria.grabarCategoria();
 					if (!(Boolean) joResultado.get("resultado")) {
 						return joResultado;
 					} 
 				}else{
 					return joResultado;
 				} 
 			} 
 				
 			articulo = new Articulo();
 			articulo.setId((Integer)joArt.get("id"));		   
 			// The lookup result decides below between update and insert. The fields are set first,
 			// so either call writes the listed values.
 			joResultado = articulo.consultarIdArticulo();
 		    
 		    articulo.setNombre((String)joArt.get("nombre"));
 		    articulo.setNombreLargo((String)joArt.get("nombreLargo"));
 		    articulo.setCodigo((String)joArt.get("codigo"));
 		    articulo.setIdBaseIva((Integer)joArt.get("idBaseIva"));
			articulo.setIdCategoria((Integer)joArt.get("idCategoria"));
 		    articulo.setIdUnidadMedida((Integer)joArt.get("idUnidadMedida"));
 		    articulo.setEstado((String)joArt.get("estado"));
 		    
 		    // Found means update, and codigoDB "4" means insert. Any other lookup failure is
 		    // returned before anything is written.
 		    if ((Boolean) joResultado.get("resultado")) {
 		    	joResultadoArt = articulo.actualizarArticulo();
 		    	if (!(Boolean) joResultadoArt.get("resultado")) {
 		    		return joResultadoArt;
 		    	}
 			} else if (joResultado.get("codigoDB").equals("4")) {
 				joResultadoArt = articulo.grabarArticulo();					
 				if (!(Boolean) joResultadoArt.get("resultado")) {
 					return joResultadoArt;
 				}
 			} else 
 				return joResultado;
      		
 		    if ((Boolean) joResultadoArt.get("resultado")){
 			    // All four child sets are cleared by article id before any of their rows are saved
 			    // again.
 			    atributoArticulo = new AtributoArticulo();
 			    atributoArticulo.setIdArticulo(articulo.getId());
 			    JSONObject joResultadoAA = atributoArticulo.eliminarAtributoArticulo();
 			    if(!(Boolean)joResultadoAA.get("resultado")){
 			    	return joResultadoAA;
 				}
 			    
 			    codigoArticulo = new CodigoArticulo();
 			    codigoArticulo.setIdArticulo(articulo.getId());					
 			    JSONObject joResultadoCA = codigoArticulo.eliminarCodigoArticulo();
 			    if(!(Boolean)joResultadoCA.get("resultado")){
 			    	return joResultadoCA;
 				}
 			    
 			    listaPrecioArticulo = new ListaPrecioArticulo();
 			    listaPrecioArticulo.setIdArticulo(articulo.getId());
 			    JSONObject joResultadoLPA = listaPrecioArticulo.eliminarListaPrecioArticulo();
 			    if(!(Boolean)joResultadoLPA.get("resultado")){
 			    	return joResultadoLPA;
 				}
 			    
 			    precioPresentacionArticulo = new PrecioPresentacionArticulo();
 			    precioPresentacionArticulo.setIdArticulo(articulo.getId());
 			    JSONObject joResultadoPPA = precioPresentacionArticulo.eliminarPrecioPresentacionArticulo();
 			    if(!(Boolean) joResultadoPPA.get("resultado")) return joResultadoPPA;
 			    
 			    // Listing runs on the object still holding the article id from the delete step,
 			    // which is why it comes before the loop reassigns atributoArticulo per row. A
 			    // failed attribute listing is passed over without stopping.
 			    joResultadoAA = atributoArticulo.listarAtributoArticulo();
 			    if ((Boolean)joResultadoAA.get("resultado")){
 			    	jaAA = (JSONArray) joResultadoAA.get("jaResultado");
 			    	iteratorAA = jaAA.iterator();
 				    while (iteratorAA.hasNext()) {
 				    	joAA = (JSONObject) iteratorAA.next();
 		            	atributoArticulo = new AtributoArticulo();
 						atributoArticulo.setId((Integer)joAA.get("id"));	
 						atributoArticulo.setIdAtributo((Integer)joAA.get("idAtributo"));
 						atributoArticulo.setIdArticulo((Integer)joAA.get("idArticulo"));
 						atributoArticulo.setValor((String)joAA.get("valor"));
 						atributoArticulo.setDescripcion((String)joAA.get("descripcion"));
 						atributoArticulo.setEstado((String)joAA.get("estado"));
 						// A failed attribute save aborts the import, even though a failed
 						// attribute listing does not.
 						joResultado = atributoArticulo.grabarAtributoArticulo();
 			    		if ((Boolean)joResultado.get("resultado")){
 			    			System.err.println("lpq - grabarAtributoArticulo: "+joResultado.toString());
 			    			continue;
 			    		}else 
 			    			return joResultado;
 				    }
 			    }
 			    
 			    // For codes, a failed listing ends the import with that result, unlike attributes.
 			    joResultadoCA = codigoArticulo.listarCodigoArticulo();
 			    if ((Boolean)joResultadoCA.get("resultado")){
 			    	jaCA = (JSONArray) joResultadoCA.get("jaResultado");
 			    	iteratorCA = jaCA.iterator();
 				    while (iteratorCA.hasNext()) {
 				    	joCA = (JSONObject) iteratorCA.next();
 		            	codigoArticulo = new CodigoArticulo();
 		            	codigoArticulo.setCodigo((String)joCA.get("codigo"));
 		            	codigoArticulo.setIdArticulo((Integer)joCA.get("idArticulo"));
 		            	codigoArticulo.setPosicion((Integer)joCA.get("posicion"));
 		            	codigoArticulo.setDescripcion((String)joCA.get("descripcion"));
 		            	codigoArticulo.setEstado((String)joCA.get("estado"));
 		        		joResultado = codigoArticulo.grabarCodigoArticulo();
 			    		if ((Boolean)joResultado.get("resultado")){
 			    			continue;
 			    		}else 
 			    			return joResultado;
 				    }
 			    }else 
 			    	return joResultadoCA;
 			    
 			    // Price-list rows are saved one by one, and the first failed save aborts the
 			    // import.
 			    joResultadoLPA = listaPrecioArticulo.listarListaPrecioArticulo();
 			    if ((Boolean)joResultadoLPA.get("resultado")){
 			    	jaLPA = (JSONArray) joResultadoLPA.get("jaResultado");
 			    	iteratorLPA = jaLPA.iterator();
 				    while (iteratorLPA.hasNext()) {
 				    	joLPA = (JSONObject) iteratorLPA.next();
 		            	listaPrecioArticulo = new ListaPrecioArticulo();
 		            	listaPrecioArticulo.setId((Integer)joLPA.get("id"));
 		            	listaPrecioArticulo.setIdListaPrecio((Integer)joLPA.get("idListaPrecio"));
 		            	listaPrecioArticulo.setIdArticulo((Integer)joLPA.get("idArticulo"));
 		            	listaPrecioArticulo.setCantidad(((Double)joLPA.get("cantidad")));
 		            	listaPrecioArticulo.setPrecio(((Double)joLPA.get("precio")));
 		            	listaPrecioArticulo.setEstado((String)joLPA.get("estado"));
 				        joResultado = listaPrecioArticulo.grabarListaPrecioArticulo();
 			    		if ((Boolean)joResultado.get("resultado")){
 			    			continue;
 			    		}else 
 			    			return joResultado;
 				    }    			     
 			    }else if (!joResultadoLPA.get("codigoDB").equals("4")){
 			    	// Un fallo al listar precios no detiene la importacion del articulo
 			    }

				// For presentation prices, codigoDB "4" moves on to the next article and other
				// failures abort. Because this is the last step, continue has the same effect as
				// reaching the loop's end.
				joResultadoPPA = precioPresentacionArticulo.listarPrecioPresentacionArticulo();
				if((Boolean) joResultadoPPA.get("resultado")) {
					JSONArray jaPPA = (JSONArray) joResultadoPPA.get("jaResultado");
					Iterator<JSONObject> iteratorPPA = jaPPA.iterator();
					while(iteratorPPA.hasNext()) {
						JSONObject joPPA = iteratorPPA.next();
						precioPresentacionArticulo = new PrecioPresentacionArticulo();
						precioPresentacionArticulo.setId((Integer) joPPA.get("id"));
						precioPresentacionArticulo.setIdPresentacion((Integer) joPPA.get("idPresentacion"));
						precioPresentacionArticulo.setIdArticulo((Integer) joPPA.get("idArticulo"));
						precioPresentacionArticulo.setIdListaPrecio((Integer) joPPA.get("idListaPrecio"));
						precioPresentacionArticulo.setPrecio((Double) joPPA.get("precio"));
						precioPresentacionArticulo.setEstado((String) joPPA.get("estado"));
						joResultado = precioPresentacionArticulo.grabarPrecioPresentacionArticulo();
						if(!(Boolean) joResultado.get("resultado")) {
							return joResultado;
						}
					}
				}else if(joResultadoPPA.get("codigoDB").equals("4")){
					continue;
				}else{
					return joResultadoPPA;
				}
	        }
 		}
		
		joRespuesta.put("resultado", true);
		// The id reported is that of the last article handled.
		joRespuesta.put("idArticulo", articulo.getId());
		
		return joRespuesta;
	}
	
	/**
	 * Fans one change out to the hosts below this one. It lists the children of licenciaHost's
	 * host and saves one pending row per child, naming the table, the id column "id" of type int,
	 * the id as text, the current time and the action. For example, article 42 updated on a host
	 * with three children yields three rows with idTabla "42" and accion "update". It stops at the
	 * first failed save; if the host listing fails with codigoDB "4", it writes nothing and still
	 * reports success.
	 */
	private JSONObject prepararPendienteSincronizacion(int idArticulo,String strTabla,String strAccion){
		JSONObject joResultadoPS = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaHost = new JSONArray();
		
		host = new Host();
		host.setIdPadre(licenciaHost.getIdHost());	
		JSONObject joResultadoHost = host.listarHijosHost();
		if ((Boolean) joResultadoHost.get("resultado")) {
			jaHost = (JSONArray) joResultadoHost.get("jaResultado");
			Iterator<?> iteratorHost = jaHost.iterator();
	    	while (iteratorHost.hasNext()) {
			 	JSONObject joFila = (JSONObject) iteratorHost.next();
			 	
				// Each row gets its own event time. This overwrites the shared fecha and hora
				// fields but not fechaTimestamp.
				fecha = FuncionesFecha.fechaSistema("yyyy-MM-dd");
				hora = FuncionesFecha.horaSistema();
				String fechaEvento = fecha + " " + hora;
				
				pendienteSincronizacionLocal = new PendienteSincronizacion();
				pendienteSincronizacionLocal.setIdHostOrigen(licenciaHost.getIdHost());
				pendienteSincronizacionLocal.setIdHostHijo((Integer)joFila.get("id"));
				pendienteSincronizacionLocal.setTabla(strTabla);
				pendienteSincronizacionLocal.setCampoId("id");
				pendienteSincronizacionLocal.setTipoId("int");
				pendienteSincronizacionLocal.setIdTabla(Integer.toString(idArticulo));
				pendienteSincronizacionLocal.setFechaEvento(fechaEvento);
				pendienteSincronizacionLocal.setAccion(strAccion);
				// Marked false, whereas the queue rows stamped in importar are marked true.
				pendienteSincronizacionLocal.setBlnSincronizacionRemota(false);
				joResultadoPS = pendienteSincronizacionLocal.grabarPendienteSincronizacion();
				if (!(Boolean)joResultadoPS.get("resultado")){
					return joResultadoPS;
				}
	    	}			
		}else if (!joResultadoHost.get("codigoDB").equals("4")){
			return joResultadoHost;
		}
		
		joRespuesta = new JSONObject();
		joRespuesta.put("resultado", true);
		joRespuesta.put("idArticulo", idArticulo);
		
		return joRespuesta;
	}

/**
 * The SAP counterpart of importarTablasArticulo. For each article it updates or inserts the
 * ArticuloSap row, clears its codes, price lists and presentation prices, then lists and saves
 * each set again. It returns the first failing result unchanged, or resultado true without an id.
 * It does not check a unit of measure, a category or attributes.
 */
private JSONObject importarTablasArticuloSap(JSONArray jaArticulo) {
		
		JSONObject joResultado = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		
		JSONArray jaCA = new JSONArray();
		JSONArray jaLPA = new JSONArray();
		JSONArray jaPPA = new JSONArray();
		Iterator<JSONObject> iterator = jaArticulo.iterator();
		while (iterator.hasNext()) {
			JSONObject joArt = iterator.next();
			
			articuloSap = new ArticuloSap();
			articuloSap.setId((Integer) joArt.get("id"));
			// Any lookup failure, whatever its code, leads to an insert; only the result of the
			// write itself is checked.
			joResultado = articuloSap.consultarArticulo();
			articuloSap.setNombre((String) joArt.get("nombre"));
			articuloSap.setNombreLargo((String) joArt.get("nombreLargo"));
			articuloSap.setCodigo((String) joArt.get("codigo"));
			articuloSap.setIdBaseIva((Integer) joArt.get("idBaseIva"));
			articuloSap.setIdCategoria((Integer) joArt.get("idCategoria"));
			articuloSap.setIdPresentacion((Integer) joArt.get("idPresentacion"));
			articuloSap.setEstado((String) joArt.get("estado"));
			if((Boolean) joResultado.get("resultado")) {
				joResultado = articuloSap.actualizarArticulo();
			}else {
				joResultado = articuloSap.grabarArticulo();
			}
			if(!(Boolean) joResultado.get("resultado")) return joResultado;

			codigoArticuloSap = new CodigoArticuloSap();
			codigoArticuloSap.setIdArticulo(articuloSap.getId());
			
			// All three child sets are cleared before any of their rows are saved again.
			JSONObject joResultadoCA = codigoArticuloSap.eliminarCodigoArticulo();
			if(!(Boolean) joResultadoCA.get("resultado")) return joResultadoCA;
			
			listaPrecioArticuloSap = new ListaPrecioArticuloSap();
			listaPrecioArticuloSap.setIdArticulo(articuloSap.getId());
			
			JSONObject joResultadoLPD = listaPrecioArticuloSap.eliminarListaPrecioArticulo();
			if(!(Boolean) joResultadoLPD.get("resultado")) return joResultadoLPD;
			
			precioPresentacionArticuloSap = new PrecioPresentacionArticuloSap();
			precioPresentacionArticuloSap.setIdArticulo(articuloSap.getId());
			
			JSONObject joResultadoPPA = precioPresentacionArticuloSap.eliminarPrecioPresentacionArticulo();
			if(!(Boolean) joResultadoPPA.get("resultado")) return joResultadoPPA;


			// Listing reuses the object holding the article id before the loop reassigns the
			// field. A failed code listing aborts the import.
			joResultado = codigoArticuloSap.listarCodigoArticulo();
			if(!(Boolean) joResultado.get("resultado")) return joResultado;
			
			jaCA = (JSONArray) joResultado.get("jaResultado");
			Iterator<JSONObject> iteratorCA = jaCA.iterator();
			while(iteratorCA.hasNext()) {
				JSONObject joCA = iteratorCA.next();
				codigoArticuloSap = new CodigoArticuloSap();
				codigoArticuloSap.setCodigo((String) joCA.get("codigo"));
				codigoArticuloSap.setIdArticulo((Integer) joCA.get("idArticulo"));
				codigoArticuloSap.setPosicion((Integer) joCA.get("posicion"));
				codigoArticuloSap.setDescripcion((String) joCA.get("descripcion"));
				codigoArticuloSap.setEstado((String) joCA.get("estado"));
				joResultado = codigoArticuloSap.grabarCodigoArticulo();
				if(!(Boolean) joResultado.get("resultado")) {
					return joResultado;
				}
			}
			
			// Price lists and presentation prices tolerate listing failures with codigoDB "3" or
			// "4" and carry on; any other code aborts.
			joResultado = listaPrecioArticuloSap.listarListaPrecioArticulo();
			if((Boolean) joResultado.get("resultado")) {
				jaLPA = (JSONArray) joResultado.get("jaResultado");
				Iterator<JSONObject> iteratorLPA = jaLPA.iterator();
				while(iteratorLPA.hasNext()) {
					JSONObject joLPA = iteratorLPA.next();
					listaPrecioArticuloSap = new ListaPrecioArticuloSap();
					listaPrecioArticuloSap.setId((Integer) joLPA.get("id"));
					listaPrecioArticuloSap.setIdListaPrecio((Integer) joLPA.get("idListaPrecio"));
					listaPrecioArticuloSap.setIdArticulo((Integer) joLPA.get("idArticulo"));
					listaPrecioArticuloSap.setIdPresentacion((Integer) joLPA.get("idPresentacion"));
					listaPrecioArticuloSap.setCantidad((Double) joLPA.get("cantidad"));
					listaPrecioArticuloSap.setPrecio((Double) joLPA.get("precio"));
					listaPrecioArticuloSap.setEstado((String) joLPA.get("estado"));
					joResultado = listaPrecioArticuloSap.grabarListaPrecioArticulo();
					if(!(Boolean) joResultado.get("resultado")) {
						return joResultado;
					}
				}
			}else if(joResultado.get("codigoDB").equals("3") || joResultado.get("codigoDB").equals("4")){
				;
			}else{
				return joResultado;
			}
			
			joResultado = precioPresentacionArticuloSap.listarPrecioPresentacionArticulo();
			if((Boolean) joResultado.get("resultado")) {
				jaPPA = (JSONArray) joResultado.get("jaResultado");
				Iterator<JSONObject> iteratorPPA = jaPPA.iterator();
				while(iteratorPPA.hasNext()) {
					JSONObject joPPA = iteratorPPA.next();
					precioPresentacionArticuloSap = new PrecioPresentacionArticuloSap();
					precioPresentacionArticuloSap.setId((Integer) joPPA.get("id"));
					precioPresentacionArticuloSap.setIdPresentacion((Integer) joPPA.get("idPresentacion"));
					precioPresentacionArticuloSap.setIdArticulo((Integer) joPPA.get("idArticulo"));
					precioPresentacionArticuloSap.setPrecio((Double) joPPA.get("precio"));
					precioPresentacionArticuloSap.setEstado((String) joPPA.get("estado"));
					// The first failed save ends the import, and no remaining articles are
					// processed.
					joResultado = precioPresentacionArticuloSap.grabarPrecioPresentacionArticulo();
					if(!(Boolean) joResultado.get("resultado")) {
						return joResultado;
					}
				}
			}else if(joResultado.get("codigoDB").equals("3") || joResultado.get("codigoDB").equals("4")){
				;
			}else{
				return joResultado;
			}
		}
		
		joRespuesta.put("resultado", true);
		
		return joRespuesta;
	}
}
