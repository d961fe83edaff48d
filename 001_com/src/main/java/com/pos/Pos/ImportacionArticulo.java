package com.pos.Pos;

import com.pos.db.Articulo;
import com.pos.db.Atributo;
import com.pos.db.AtributoArticulo;
import com.pos.db.BaseIva;
import com.pos.db.Categoria;
import com.pos.db.CodigoArticulo;
import com.pos.db.DataBase;
import com.pos.db.Host;
import com.pos.base.ListaPrecio;
import com.pos.db.ListaPrecioArticulo;
import com.pos.db.Parametro;
import com.pos.db.PendienteSincronizacion;
import com.pos.db.PrecioPresentacionArticulo;
import com.pos.db.Presentacion;
import com.pos.db.ProcesoImportacion;
import com.pos.db.UnidadMedida;
import com.pos.util.Cadena;
import com.pos.util.FuncionesFecha;
import com.pos.util.LogSincronizacion;
import com.pos.util.ParametrosExterno;
import com.pos.util.UtilNumero;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ImportacionArticulo extends Thread {
	/**
	 * Sent as id_proceso_importacion in every importacion header written by grabarImportacion.
	 */
	private int idProcesoImportacion; // ID proceso Importancion
	/**
	 * Overwritten not only by run but also by prepararPendienteSincronizacion and
	 * actualizarTablaSincronizacion, so getFecha and getHora return the most recent stamp taken by
	 * any of them.
	 */
	private String fecha; // fecha actual del proceso
	private String hora;	 // Hora actual del proceso
	/**
	 * Id of the previous import read by obtenerUltimaImportacion; it stays 0 when there is none or
	 * when batch mode has not run yet.
	 */
	private int idUltimaImportacion = 0;
	/**
	 * Lower bound of the eobfecha range filter; set to an empty string when no earlier import
	 * exists.
	 */
	private String fechaUltimaImportacion;
	/**
	 * Date and time of the current cycle joined by a space; it becomes the fecha of the
	 * proceso_importacion row and the upper bound of the range filter.
	 */
	private String fechaTimestamp;
	
	/**
	 * Cleared only by obtenerUltimaImportacion when the last-import query fails, which ends the
	 * loop in run after the current cycle finishes.
	 */
	private boolean procesoActivo = true;
	
	ProcesoImportacion procesoImportacion;
	
	Parametro parametro;
	
	/**
	 * Maps a local table name to the importacion header id created for it in this cycle; run
	 * clears it each cycle so every cycle gets fresh headers.
	 */
	Hashtable<String, Integer> htTablas;
	
	/**
	 * Scratch objects shared across methods; joResultado in particular is reassigned by almost
	 * every query, including inside nested calls, so callers read it before making another call.
	 */
	JSONObject joRespuestaPI;
	JSONObject joUltimaImportacion;
	JSONObject joCondicionNuevaImportacion;
	JSONObject joParametrosExterno;
	JSONObject joCampo;
	JSONObject joParametros;
	JSONObject joResultado;
	JSONObject joCondicion;
	
	/**
	 * Filter handed to importarArticulos: empty for a full import, one eobfecha range condition in
	 * batch mode after an earlier import, or one itecodigo equality per event in event mode.
	 */
	JSONArray jaCondicionesNuevaImportacion;
	JSONArray jaCampos;
	JSONArray jaResultado;
	JSONArray jaCondiciones;
	
	ParametrosExterno parametrosExterno;
	
	/**
	 * titCodigo is set by importarArticulos just before procesarTipoItemExt uses it as the
	 * in_tipositems key; the four clasificador fields receive the classifier codes that query
	 * returns.
	 */
	public String titCodigo; // codigo del Tipo de ITem
	public String titClasificador1;
	public String titClasificador2;
	public String titClasificador3;
	public String titClasificador4;
	
	/**
	 * Set true by procesarTipoItemExt when the tipo item exists; importarArticulos and the catch
	 * blocks of several lookups set it false. procesarArticulo reads it to choose between
	 * rewriting classifier attributes and only deleting them.
	 */
	boolean blResultadoTipoItem;
	boolean blnSincronizacionEvento;
	
	/**
	 * One local atributo id per classifier slot, with 0 for an empty slot; htTipoArticulo stores
	 * this same array instance.
	 */
	int idAtributos[] = new int[4];
	
	Atributo atributo;
	
	/**
	 * Kept across rows: only iteconcvent 4135B (sets 19) and 4135A (sets 0) change it, so any
	 * other code reuses the rate of the previous row, and that rate selects the base_iva record.
	 */
	private double dblIva = 0;
	
	/**
	 * Category id of the current item; procesarGrupoExt also resets it to 0 and sets it to the
	 * parent id while recursing, and importarArticulos then reassigns it from the returned
	 * idCategoria.
	 */
	private int idCategoria;
	Categoria categoria;
	
	BaseIva baseIva;
	
	/**
	 * Presentation id of the current item or price row; when a presentation lookup fails it keeps
	 * whatever an earlier row left.
	 */
	private int idPresentacion;
	Presentacion presentacion;
	/**
	 * Maps a presentation code to its local presentacion id; it is created once in run and never
	 * cleared, so entries live for the whole thread.
	 */
	Hashtable<String, Integer> htPres;
	
	private int idUnidadMedida;
	UnidadMedida unidadMedida;
	/**
	 * Maps a unit code to its local unidad_medida id, filled by procesarPresentacionExt; like
	 * htPres it lasts for the lifetime of the thread.
	 */
	Hashtable<String, Integer> htUM;	
	
	Articulo articulo;
	CodigoArticulo codigoArticulo;
	AtributoArticulo atributoArticulo;
	ListaPrecio listaPrecio;
	ListaPrecioArticulo listaPrecioArticulo;
	PrecioPresentacionArticulo precioPresentacionArticulo;
	
	Host host;
	PendienteSincronizacion pendienteSincronizacion;
	
	/**
	 * Default used until run reads the idAtributoConsignacion parameter, which replaces it every
	 * cycle.
	 */
	private int idAtributoConsignacion = 1;
	
	LogSincronizacion logSincronizacion = new LogSincronizacion();
	
	/**
	 * Loops until procesoActivo is false. The 30-second wait applies whenever the web service
	 * cannot be reached or an unexpected exception escapes a cycle; otherwise the wait comes from
	 * the intervaloSincExt parameter. Each pass that gets past the service check attempts to
	 * record a proceso_importacion row and then runs exactly one of the two import modes before
	 * sleeping.
	 */
	public void run() {
		
		// Created once per thread; htTablas is cleared every cycle, while htUM and htPres keep
		// their entries across cycles.
		htTablas = new Hashtable<String, Integer>();
		htUM = new Hashtable<String, Integer>();
		htPres = new Hashtable<String, Integer>();
		
		while (procesoActivo) {
			try {				
				System.out.println("lpq - inicia thread");
				// Fallback wait used before the parameter is read, for instance when the web
				// service is down.
				int intIntervaloSincronizacion =  1000 * 30;
				boolean estadoWebService = true;
				PosWSServiceLocator slWSPos = null;
				PosWS posWs = null;
				// Any exception from the locator, the port or muestraEstado counts as the service
				// being unavailable, the same as muestraEstado returning false.
				try {
					slWSPos = new PosWSServiceLocator();
					posWs = slWSPos.getPosWSPort();
					estadoWebService = posWs.muestraEstado();
					System.out.println("lpq - conectado a Web Service");
				}
				catch (Exception e){
					estadoWebService = false;
				}
					// Skips the whole cycle; nothing is imported until the service answers again.
					if (!estadoWebService) {
						System.out.println("Sin conexion a web service");
						sleep(intIntervaloSincronizacion);
						continue;
					}				
				
				// obtener el intervalo de sincronizacion
				parametro = new Parametro();
				parametro.setParametro("intervaloSincExt");
				parametro.consultarParametro();
				// The parameter is in seconds, so "45" gives 45000 ms. A value that does not parse
				// throws NumberFormatException, which the outer catch turns into a 30-second
				// retry.
				intIntervaloSincronizacion = Integer.parseInt(parametro.getValor()) * 1000;
				// Results below one second, for example "0" giving 0 ms, are raised to 1000 ms so
				// the loop never cycles without waiting.
				if(intIntervaloSincronizacion < 1000) {
					intIntervaloSincronizacion = 1000;
				}
				
				// obtener fecha actual
				fecha = FuncionesFecha.fechaSistema("yyyy-MM-dd");
				hora = FuncionesFecha.horaSistema();	
				// This single timestamp is both the proceso_importacion date and the upper end of
				// the eobfecha range.
				fechaTimestamp = fecha + " " + hora;
				
				// inicializar objetos JSON
				joUltimaImportacion = new JSONObject();
				// Reset every cycle so the range or per-item condition of a previous cycle never
				// carries over.
				jaCondicionesNuevaImportacion = new JSONArray();
				
				// grabar inicio del proceso
				procesoImportacion = new ProcesoImportacion();
				procesoImportacion.setTabla("proceso_importacion");
				procesoImportacion.setFecha(fechaTimestamp);
				
				// Forces guardarImportacion to create new importacion headers for this cycle.
				htTablas.clear();
				
				blnSincronizacionEvento = false;
				parametro = new Parametro();
				parametro.setParametro("sincronizacionXEvento");
				parametro.consultarParametro();
				
				// Only the exact string "true" turns on event mode; a null value throws and is
				// handled by the outer catch.
				if(parametro.getValor().equals("true")) {
					blnSincronizacionEvento = true;
				}
				else {
					// Only batch mode needs the last-import range, so event mode skips this query.
					obtenerUltimaImportacion();
				}
				
				// Runs after obtenerUltimaImportacion, so the previous import is read before the
				// row for this cycle is written. A failed write is only logged, and the import
				// still proceeds.
				joRespuestaPI = procesoImportacion.actualizarProcesoImportacion();
				if (!(boolean) joRespuestaPI.get("resultado")) {
					logSincronizacion.escribirLog("sincronizacionExterna", "Error en insercion en la tabla proceso_importacion", null);
				}
				
				parametro = new Parametro();
				parametro.setParametro("idAtributoConsignacion");
				parametro.consultarParametro();
				
				// Read every cycle, so a changed parameter takes effect on the next pass; a
				// non-numeric value throws to the outer catch.
				idAtributoConsignacion = Integer.parseInt(parametro.getValor());
				
				// The two modes are exclusive; both return a JSONObject that run does not inspect.
				if(blnSincronizacionEvento) {
					importarArticuloXEvento();
				}
				else {
					importarArticulos();
				}				
				
				// The wait starts after the import finishes, so the gap between cycle starts is
				// the import time plus the interval.
				sleep(intIntervaloSincronizacion);
				System.out.println("lpq - continua timer");
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					sleep(1000 * 30);
				} catch (InterruptedException ie) {
					ie.printStackTrace();
				}
			}
		}
	}
	
    /**
     * Fills jaCondicionesNuevaImportacion with a range over in_lispredesite.eobfecha, from the
     * fecha of the previous import to the current fechaTimestamp, so batch mode only imports what
     * changed since then. It needs procesoImportacion created by run. If the external parameters
     * cannot be read, nothing is added and the import runs unfiltered. If the last-import query
     * fails, procesoActivo is cleared and the thread stops after this cycle.
     */
    private void obtenerUltimaImportacion() {
    	// obtener parametros de conexion a Base de Datos Externa
		parametrosExterno = new ParametrosExterno();
		joParametrosExterno = parametrosExterno.obtenerParametros();
	
		if((boolean)joParametrosExterno.get("resultado")) {
			// obtener ultima importacion
			joUltimaImportacion = procesoImportacion.consultarUltimaImportacion();
			
			if((boolean)joUltimaImportacion.get("resultado")) {
				
				// An id above 0 means an earlier import exists; the valor joins both ends with a
				// comma for the between operator, so fecha "A" and fechaTimestamp "B" give "A,B".
				if((int)joUltimaImportacion.get("id") > 0) {
					fechaUltimaImportacion = (String)joUltimaImportacion.get("fecha");
					String strTimestampUltimaImportacion = fechaUltimaImportacion;
					joCondicionNuevaImportacion = new JSONObject();
					joCondicionNuevaImportacion.put("campo", "in_lispredesite.eobfecha");
					joCondicionNuevaImportacion.put("valor", strTimestampUltimaImportacion + "," + fechaTimestamp);
					joCondicionNuevaImportacion.put("tipo", "timestamp");
					joCondicionNuevaImportacion.put("operador", " between ");
				
					jaCondicionesNuevaImportacion.add(joCondicionNuevaImportacion);
				}
				else {
					// When there is no earlier import, no condition is added, so importarArticulos
					// reads every item.
					fechaUltimaImportacion = "";
				}
				// The cast to int assumes consultarUltimaImportacion stores an Integer under "id".
				idUltimaImportacion = (int)joUltimaImportacion.get("id");
			}
			else {
				System.out.println("lpq - resultado UI false");
				procesoActivo = false;
			}
			System.out.println("lpq - idUI: " + idUltimaImportacion);
			
		}
		else {
			System.out.println("lpq - no va a verificar");
		}
    }
    
    /**
     * Event mode. Each pass first lists the lamina_sincronizacion rows that are not deletes and
     * have no fecha_sincronizacion, imports each item through importarArticulos with an itecodigo
     * filter and queues it for child hosts. It then lists the unstamped delete events and removes
     * each article through borrarArticulos. Each handled event is stamped through
     * actualizarTablaSincronizacion, which takes it out of both queries, and the loop repeats
     * while the delete query keeps succeeding. A query exception returns a failure object; a
     * codigoDB "5" from an item returns null with that event left unstamped, so a later cycle
     * picks it up again.
     */
    private JSONObject importarArticuloXEvento() {
    	JSONObject joFuente = new JSONObject();
		JSONObject joPE = new JSONObject();
		// Reused for every event; item, estado and observacion are overwritten before each
		// actualizarTablaSincronizacion call.
		JSONObject joSinc = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		
		parametrosExterno = new ParametrosExterno();
		joPE = parametrosExterno.obtenerParametros();
		// consultar eventos pendientes de la tabla lamina_sincronizacion
		boolean blnItemsPendientes = true;
		while(blnItemsPendientes) {
			try {
				joCampo = new JSONObject();
				jaCampos = new JSONArray();
				// campo item
				joCampo.put("campo", "item");
				joCampo.put("tipo", "string");
				joCampo.put("fuente", joFuente);
			
				jaCampos.add(joCampo);
				
				// Two conditions select unhandled events: accion other than delete, and
				// fecha_sincronizacion still null.
				joCondicion = new JSONObject();
				jaCondiciones = new JSONArray();
				joCondicion.put("campo", "accion");
				joCondicion.put("valor", "delete");
				joCondicion.put("tipo", "string");
				joCondicion.put("operador", "!=");
				jaCondiciones.add(joCondicion);
				
				joCondicion = new JSONObject();
				joCondicion.put("campo", "fecha_sincronizacion");
				joCondicion.put("valor", "null");
				joCondicion.put("tipo", "null");
				joCondicion.put("operador", " is ");
				jaCondiciones.add(joCondicion);
				
				joParametros = new JSONObject();
				joParametros.put("tabla", "lamina_sincronizacion");
				joParametros.put("campos", jaCampos);
				joParametros.put("condiciones", jaCondiciones);
				joParametros.put("groupBy", "");
				joParametros.put("orderBy", "fecha_evento desc");
				joParametros.put("orden", "");
				joParametros.put("limiteInicio", 115l);
				joParametros.put("cantidadRegistros", 0l);
				
				System.out.println("lpq - joParametros listado articulos: " + joParametros.toString());
				
				// A new connection object is built per query from ParametrosExterno; a missing or
				// wrongly typed value throws and lands in the catch below.
				DataBase dataBaseExt = new DataBase((String)joPE.get("tipoBDExt"), (String)joPE.get("nombreBDExt"), (String)joPE.get("usuarioBDExt"), (String)joPE.get("passwordBDExt"), (String)joPE.get("hostBDExt"), (int)joPE.get("puertoBDExt"));
				joResultado =  dataBaseExt.listarTabla(joParametros, false);
			
				System.out.println("joResultado Articulos...: " + joResultado.toString());
			}			
			catch (Exception e1) {
				e1.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la consulta");
				return joRespuesta;
			}
			
			// A false result, such as no pending rows, clears the flag, but the delete query below
			// still runs in this pass.
			if((boolean)joResultado.get("resultado")) {
				jaResultado = (JSONArray) joResultado.get("jsonResultado");
				String strSeparadorIn = "";
				// Builds a printable list, so items "A1" and "B2" give "(A1, B2)"; it is only
				// written to the console.
				String strItemIn = "(";
				
				Iterator<JSONObject> iterator = jaResultado.iterator();
				while(iterator.hasNext()) {
					JSONObject joFila = iterator.next();
					strItemIn += strSeparadorIn + (String)joFila.get("item");
					strSeparadorIn = ", ";
					
					// A fresh one-condition filter per event, so importarArticulos imports only
					// the row whose itecodigo equals this item.
					jaCondicionesNuevaImportacion = new JSONArray();
					joCondicion = new JSONObject();
					joCondicion.put("campo", "itecodigo");
					joCondicion.put("valor", (String)joFila.get("item"));
					joCondicion.put("tipo", "string");
					joCondicion.put("operador", "=");
					jaCondicionesNuevaImportacion.add(joCondicion);
					System.out.println("lpq - jaCondicionesNuevaImportacion: " + jaCondicionesNuevaImportacion.toString());
					joSinc.put("item", (String)joFila.get("item"));
					// With a single-item filter, the returned object is the result for that item.
					JSONObject joResultadoArt = importarArticulos();
					if(!(boolean)joResultadoArt.get("resultado")) {
						try {
							// codigoDB "5" is what this class sets on connection failures; the
							// event is not stamped and the method stops. A missing codigoDB makes
							// equals throw, and the catch records the event as nok.
							if(joResultadoArt.get("codigoDB").equals("5")) {
								joSinc.put("estado", "reproceso");
								joSinc.put("observacion", "");
								logSincronizacion.escribirLog("sincronizacionExterna", (String)joResultadoArt.get("mensaje"), null);
								return null;
							}
							
							joSinc.put("estado", "nok");
							joSinc.put("observacion", joResultadoArt.get("mensaje"));
						}
						catch (Exception e) {
							joSinc.put("estado", "nok");
							joSinc.put("observacion", joResultadoArt.get("mensaje"));
						}
					}
					else {
						// Success queues an update of the article id for every child host; a
						// queuing failure still marks the event nok.
						JSONObject joResultadoPS = prepararPendienteSincronizacion("articulo", (int)joResultadoArt.get("idArticulo"), "update");
						if((boolean)joResultadoPS.get("resultado")) {
							joSinc.put("estado", "ok");
							joSinc.put("observacion", "");
						}
						else {
							joSinc.put("estado", "nok");
							joSinc.put("observacion", joResultadoPS.get("mensaje"));
						}
					}					
					// The update matches on item only, so every lamina_sincronizacion row for that
					// item code gets the same stamp and estado.
					actualizarTablaSincronizacion(joSinc);
				}
				strItemIn = strItemIn + ")";
				System.out.println("lpq - strItemIn: " + strItemIn);
			}
			else {
				System.out.println("lpq - evento: false");
				blnItemsPendientes = false;
			}
								
			// Same shape as the first query, but it selects only delete events, oldest first.
			try {
				joCampo = new JSONObject();
				jaCampos = new JSONArray();
				// campo item
				joCampo.put("campo", "item");
				joCampo.put("tipo", "string");
				joCampo.put("fuente", joFuente);
			
				jaCampos.add(joCampo);
				
				joCondicion = new JSONObject();
				jaCondiciones = new JSONArray();
				joCondicion.put("campo", "accion");
				joCondicion.put("valor", "delete");
				joCondicion.put("tipo", "string");
				joCondicion.put("operador", "=");
				jaCondiciones.add(joCondicion);
				
				joCondicion = new JSONObject();
				joCondicion.put("campo", "fecha_sincronizacion");
				joCondicion.put("valor", "null");
				joCondicion.put("tipo", "null");
				joCondicion.put("operador", " is ");
				jaCondiciones.add(joCondicion);
				
				joParametros = new JSONObject();
				joParametros.put("tabla", "lamina_sincronizacion");
				joParametros.put("campos", jaCampos);
				joParametros.put("condiciones", jaCondiciones);
				joParametros.put("groupBy", "");
				joParametros.put("orderBy", "fecha_evento");
				joParametros.put("orden", "");
				joParametros.put("limiteInicio", 15l);
				joParametros.put("cantidadRegistros", 0l);
				
				System.out.println("lpq - joParametros listado articulos: " + joParametros.toString());
				
				DataBase dataBaseExt = new DataBase((String)joPE.get("tipoBDExt"), (String)joPE.get("nombreBDExt"), (String)joPE.get("usuarioBDExt"), (String)joPE.get("passwordBDExt"), (String)joPE.get("hostBDExt"), (int)joPE.get("puertoBDExt"));
				joResultado =  dataBaseExt.listarTabla(joParametros, false);
			
				System.out.println("joResultado Articulos...: " + joResultado.toString());
			}			
			catch (Exception e1) {
				e1.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la consulta");
				return joRespuesta;
			}
			
			if((boolean)joResultado.get("resultado")) {
				// The loop continues only while this query succeeds; when it reports no pending
				// delete rows, the loop ends after this pass.
				blnItemsPendientes = true;
				jaResultado = (JSONArray) joResultado.get("jsonResultado");
				Iterator<JSONObject> iterator = jaResultado.iterator();
				while(iterator.hasNext()) {
					JSONObject joFila = iterator.next();
					joSinc.put("item", (String)joFila.get("item"));
					// An unknown code comes back with codigoDB "4" and is recorded as nok.
					JSONObject joResultadoArt = borrarArticulos((String)joFila.get("item"));
					if(!(boolean)joResultadoArt.get("resultado")) {
						try {
							if(joResultadoArt.get("codigoDB").equals("5")) {
								joSinc.put("estado", "reproceso");
								joSinc.put("observacion", "");
								logSincronizacion.escribirLog("sincronizacionExterna", (String)joResultadoArt.get("mensaje"), null);
								return null;
							}
							
							joSinc.put("estado", "nok");
							joSinc.put("observacion", joResultadoArt.get("mensaje"));
						}
						catch (Exception e) {
							joSinc.put("estado", "nok");
							joSinc.put("observacion", joResultadoArt.get("mensaje"));
						}
					}
					else {
						// Queues a delete of the removed article id for every child host.
						JSONObject joResultadoPS = prepararPendienteSincronizacion("articulo", (int)joResultadoArt.get("idArticulo"), "delete");
						if((boolean)joResultadoPS.get("resultado")) {
							joSinc.put("estado", "ok");
							joSinc.put("observacion", "");
						}
						else {
							joSinc.put("estado", "nok");
							joSinc.put("observacion", joResultadoPS.get("mensaje"));
						}
					}
					actualizarTablaSincronizacion(joSinc);
				}
			}
			else {
				System.out.println("lpq - evento: false");
				blnItemsPendientes = false;
			}
		}
		return null;
    }
    
    /**
     * Removes a local article and its dependents by item code. The local id comes from
     * CodigoArticulo.buscarIdArticulo; then codes, attributes, price list rows, presentation
     * prices and finally the article itself are deleted, dependents before the article. The first
     * failing step's result is returned unchanged. A code with no local id gives resultado false
     * with codigoDB "4", and success returns the deleted id so the caller can queue it.
     */
    private JSONObject borrarArticulos(String strCodigo) {
		JSONObject joRespuesta = new JSONObject();
		
    	codigoArticulo = new CodigoArticulo();
		codigoArticulo.setCodigo(strCodigo);
		int intIdArticulo = codigoArticulo.buscarIdArticulo();
		
		if(intIdArticulo > 0) {
			
			articulo = new Articulo();
			articulo.setId(intIdArticulo);
			
			codigoArticulo = new CodigoArticulo();
			codigoArticulo.setIdArticulo(articulo.getId());
			// Called with true, unlike the no-argument form that procesarArticulo uses before
			// reinserting codes.
			JSONObject joResultadoCA = codigoArticulo.eliminarCodigoArticulo(true);
			if(!(boolean)joResultadoCA.get("resultado")) {
				return joResultadoCA;
			}			
						
			atributoArticulo = new AtributoArticulo();
			atributoArticulo.setIdArticulo(articulo.getId());
			JSONObject joResultadoAtr = atributoArticulo.eliminarAtributoArticulo();
			if(!(boolean)joResultadoAtr.get("resultado")) {
				logSincronizacion.escribirLog("sincronizacionExterna", "Error en eliminando atributos del articulo: " + articulo.getCodigo(), null);
				return joResultadoAtr;
			}
			
			JSONObject joListaPrecio = new JSONObject();
			joListaPrecio.put("idArticulo", articulo.getId());
						
			// Price list rows and presentation prices are removed through the web service rather
			// than through the local classes.
			JSONObject joResultadoLP = eliminarListaPrecioArticulo(joListaPrecio);
			if(!(boolean) joResultadoLP.get("resultado")) {
				System.out.println("lpq - Error en eliminar lista_precio_articulo: " + articulo.getCodigo());
				logSincronizacion.escribirLog("sincronizacionExterna", "Error en eliminar lista_precio_articulo: " + articulo.getCodigo(), null);
				
				return joResultadoLP;
			}
			
			JSONObject joPPA = new JSONObject();
			joPPA.put("idArticulo", articulo.getId());
			JSONObject joResultadoPPA = eliminarPrecioPresentacionArticulo(joPPA);
			if(!(boolean) joResultadoPPA.get("resultado")) {
				System.out.println("lpq - Error en eliminar precio_presentacion_articulo: " + articulo.getCodigo());
				logSincronizacion.escribirLog("sincronizacionExterna", "Error en eliminar precio_presentacion_articulo: " + articulo.getCodigo(), null);
				
				return joResultadoPPA;
			}
			
			// The article row goes last, once every dependent deletion has reported success.
			JSONObject joResultadoArt = articulo.eliminarArticulo();
			if(!(boolean)joResultadoArt.get("resultado")) {
				System.out.println("lpq - Error en eliminar precio_presentacion_articulo: " + articulo.getCodigo());
				logSincronizacion.escribirLog("sincronizacionExterna", "Error en eliminar precio_presentacion_articulo: " + articulo.getCodigo(), null);
				
				return joResultadoArt;
			}
			
			joRespuesta.put("resultado", true);
			joRespuesta.put("idArticulo", intIdArticulo);
		}
		else  {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Codigo no encontrado");
			joRespuesta.put("codigoDB", "4");
		}
		return joRespuesta;
	}
    
    /**
     * Queues a change for every child of host 1, writing one pendiente_sincronizacion row per
     * child with host 1 as origin, the given table, "id" as an int key, the id as a string and the
     * action; three child hosts give three rows. The first failed write is returned. Otherwise,
     * and also when the host listing itself fails, the result is resultado true with the id under
     * "idArticulo", whatever the table.
     */
    private JSONObject prepararPendienteSincronizacion(String strTabla, int idArticulo, String strAccion) {
		JSONObject joResultadoPS = new JSONObject();
		JSONObject joResultadoHost = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joHost = new JSONObject();
		JSONArray jaHost = new JSONArray();
		
		host = new Host();
		host.setIdPadre(1);
		joResultadoHost = host.listarHijosHost();
		
		if((boolean)joResultadoHost.get("resultado")) {
			jaHost =(JSONArray)joResultadoHost.get("jaResultado");
			
			Iterator<JSONObject> iteratorHost = jaHost.iterator();
			while(iteratorHost.hasNext()) {
				joHost = iteratorHost.next();
				// The timestamp is taken per host and also overwrites the shared fecha and hora
				// fields.
				fecha = FuncionesFecha.fechaSistema("yyyy-MM-dd");
				hora = FuncionesFecha.horaSistema();	
				String fechaEvento = fecha + " " + hora;
				
				pendienteSincronizacion = new PendienteSincronizacion();
				pendienteSincronizacion.setIdHostOrigen(1);
				// Expects the host listing to hold an Integer under "id".
				pendienteSincronizacion.setIdHostHijo((int)joHost.get("id"));
				pendienteSincronizacion.setTabla(strTabla);
				pendienteSincronizacion.setCampoId("id");
				pendienteSincronizacion.setTipoId("int");
				pendienteSincronizacion.setIdTabla(Integer.toString(idArticulo));
				pendienteSincronizacion.setFechaEvento(fechaEvento);
				pendienteSincronizacion.setAccion(strAccion);				

				// Rows written before a failure are kept; only the remaining hosts are skipped.
				joResultadoPS = pendienteSincronizacion.grabarPendienteSincronizacion();
				if (!(boolean) joResultadoPS.get("resultado")) {
					return joResultadoPS;
				}
			}
		}
		else {
			joRespuesta.put("resultado", true);
			joRespuesta.put("idArticulo", idArticulo);
			return joRespuesta;
		}
			
		joRespuesta.put("resultado", true);
		joRespuesta.put("idArticulo", idArticulo);
		
		return joRespuesta;
	}
    
    /**
     * Stamps an event in the external lamina_sincronizacion table: it sets fecha_sincronizacion to
     * now and estadov2 to the given estado, and sets observacionv2 only when there is an
     * observation. The row is matched by item code alone.
     */
    private void actualizarTablaSincronizacion(JSONObject joSinc) {
		JSONObject joTS = new JSONObject();
		JSONObject joPE = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		jaCampos = new JSONArray();
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
		joParametros = new JSONObject();
		
		String strItem = (String)joSinc.get("item");
		String strEstado = (String)joSinc.get("estado");
		String strObservacion = (String)joSinc.get("observacion");
		
		fecha = FuncionesFecha.fechaSistema("yyyy-MM-dd");
		hora = FuncionesFecha.horaSistema();
		String fechaSincronizacion = fecha + " " + hora;
		
		parametrosExterno = new ParametrosExterno();
		joPE = parametrosExterno.obtenerParametros();
		
		joCampo = new JSONObject();
		joCampo.put("campo", "fecha_sincronizacion");
		joCampo.put("valor", fechaSincronizacion);
		joCampo.put("tipo", "timestamp");
		jaCamposAccion.add(joCampo);			
		
		joCampo = new JSONObject();
		joCampo.put("campo", "estadov2");
		joCampo.put("valor", strEstado);
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		// Observations of one character or less, such as "", are not written.
		if(strObservacion.length() > 1) {
			joCampo = new JSONObject();
			joCampo.put("campo", "observacionv2");
			joCampo.put("valor", strObservacion);
			joCampo.put("tipo", "string");
			jaCamposAccion.add(joCampo);
		}
		
		joCondicion.put("campo", "item");
		joCondicion.put("valor", strItem);
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joTS.put("tabla", "lamina_sincronizacion");
		joTS.put("camposAccion", jaCamposAccion);
		joTS.put("condiciones", jaCondiciones);

		jaConsulta.add(joConsulta);
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", joTS);
		try {
			// The external connection uses the same ParametrosExterno values as the listing
			// queries.
			DataBase dataBaseExt = new DataBase((String)joPE.get("tipoBDExt"), (String)joPE.get("nombreBDExt"), (String)joPE.get("usuarioBDExt"), (String)joPE.get("passwordBDExt"), (String)joPE.get("hostBDExt"), (int)joPE.get("puertoBDExt"));
			joResultado =  dataBaseExt.actualizarExterna(joParametros, true);
		}
		catch(Exception e) {
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error grabando");
			joRespuesta.put("codigoDB", "5");
		}
		if ((boolean) joResultado.get("resultado")) {
			joRespuesta.put("resultado", true);
		} 
		else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error actualizando");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
	}
    
	/**
	 * Lists in_items with the eleven columns below, filtered by jaCondicionesNuevaImportacion and
	 * ordered by itecodigo, and turns each row into a joArticulo for procesarArticulo. For each
	 * row it derives estado from eobcodigo, the VAT base from iteconcvent, classifier attributes
	 * for tipo item "00", the category from itegrupo and the presentation from in_lispredesite.
	 * Only tipo item or group failures stop the loop early; otherwise the result of the last
	 * processed row is returned. A connection error returns codigoDB "5", and a failed listing
	 * returns its mensaje with " en in_items".
	 */
	private JSONObject importarArticulos() {
		
		JSONObject joFuente = new JSONObject();
		JSONObject joPE = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		
		parametrosExterno = new ParametrosExterno();
		joPE = parametrosExterno.obtenerParametros();
		// consultar articulos de la tabla in_items y guardar en Base de Datos Local
		// campo itecodigo
		joCampo = new JSONObject();
		jaCampos = new JSONArray();
		
		joCampo.put("campo", "itecodigo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
	
		jaCampos.add(joCampo);
		
		// campo itecodiean
		joCampo = new JSONObject();
		joCampo.put("campo", "itecodiean");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
	
		jaCampos.add(joCampo);
		
		// campo itedesclarg
		joCampo = new JSONObject();
		joCampo.put("campo", "itedesclarg");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		
		jaCampos.add(joCampo);
		
		// campo itedesccort
		joCampo = new JSONObject();
		joCampo.put("campo", "itedesccort");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		
		jaCampos.add(joCampo);
		
		// campo itegrupo
		joCampo = new JSONObject();
		joCampo.put("campo", "itegrupo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		
		jaCampos.add(joCampo);
		
		// campo itetipoitem
		joCampo = new JSONObject();
		joCampo.put("campo", "itetipoitem");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		
		jaCampos.add(joCampo);
		
		// campo iteump
		joCampo = new JSONObject();
		joCampo.put("campo", "iteump");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		
		jaCampos.add(joCampo);	
	
		// campo itevaloclas1
		joCampo = new JSONObject();
		joCampo.put("campo", "itevaloclas1");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		
		jaCampos.add(joCampo);
		
		// campo itevaloclas2
		joCampo = new JSONObject();
		joCampo.put("campo", "itevaloclas2");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		
		jaCampos.add(joCampo);
		
		// campo iteconcvent
		joCampo = new JSONObject();
		joCampo.put("campo", "iteconcvent");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		
		jaCampos.add(joCampo);
		
		// campo eobcodigo
		joCampo = new JSONObject();
		joCampo.put("campo", "eobcodigo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		
		jaCampos.add(joCampo);
		
		joParametros = new JSONObject();
		joParametros.put("tabla", "in_items");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondicionesNuevaImportacion);
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "itecodigo");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", 0l);
		joParametros.put("cantidadRegistros", 0l);
		
		System.out.println("lpq - joParametros listado articulos: " + joParametros.toString());
		
	    try
	    {
			DataBase dataBaseExt = new DataBase((String)joPE.get("tipoBDExt"), (String)joPE.get("nombreBDExt"), (String)joPE.get("usuarioBDExt"), (String)joPE.get("passwordBDExt"), (String)joPE.get("hostBDExt"), (int)joPE.get("puertoBDExt"));
			joResultado =  dataBaseExt.listarTabla(joParametros, true);
		
			System.out.println("joResultado Articulos...: " + joResultado.toString());
	    }
	    catch (Exception e1)
	    {
	      e1.printStackTrace();
	      joRespuesta.put("resultado", false);
	      joRespuesta.put("mensaje", "Error en conexion a base de datos en la consulta de in_items");
	      // The "5" lets importarArticuloXEvento leave the event pending for a later cycle.
	      joRespuesta.put("codigoDB", "5");
	      return joRespuesta;
	    }
		if ((boolean) joResultado.get("resultado")) {
			jaResultado =  (JSONArray)joResultado.get("jsonResultado");
			System.out.println("lpq - total articulos: " + jaResultado.size());
			
			// Both caches live only for this call, unlike the htPres field, so each new call looks
			// every tipo and group up again.
			Hashtable<String,int[]> htTipoArticulo = new Hashtable<String,int[]>(); 
			Hashtable<String,Integer> htGrupo = new Hashtable<String,Integer>();
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			
			while(joIterator.hasNext()) {
				JSONObject joFila = joIterator.next();
					
				String strCodigo = (String)joFila.get("itecodigo");
				String strCodiean = (String)joFila.get("itecodiean");
				String strDesclarg = (String)joFila.get("itedesclarg");
				String strDesccort = (String)joFila.get("itedesccort");
				// The group code passes through Cadena.eliminarEspacios before serving as cache
				// key and lookup value; procesarGrupoExt treats gitcodigonivel the same way, so
				// their lengths are compared in the same form.
				String strGrupo = Cadena.eliminarEspacios((String)joFila.get("itegrupo"));
				String strTipoItem = (String)joFila.get("itetipoitem");
				// Replaced by the in_lispredesite value below when that lookup succeeds; the
				// iteump value itself is never used for the presentation.
				String strPres = (String)joFila.get("iteump");
				String strValoclas1 = (String)joFila.get("itevaloclas1");
				String strCuentaIva = (String)joFila.get("iteconcvent");
				String strConsignacion = (String)joFila.get("itevaloclas2");
				String strEstado = "";
				// Only "IN" marks the item inactive; any other eobcodigo value gives activo.
				if(joFila.get("eobcodigo").equals("IN")) {
					strEstado = "inactivo";
				}
				else {
					strEstado = "activo";
				}
				
				// The try guards a null iteconcvent, which leaves dblIva as it was.
				try {
					if(strCuentaIva.equals("4135B")) {
						dblIva = 19d;
					}
					
					if(strCuentaIva.equals("4135A")) {
						dblIva = 0d;
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				// The base is found by rate, and its id is what the article stores.
				baseIva = new BaseIva();
				baseIva.setBase(dblIva);
				baseIva.buscarBaseIva();
				
				// Only tipo item "00" is looked up in in_tipositems; any other code sets
				// blResultadoTipoItem false, so procesarArticulo deletes the article's attributes
				// instead of writing classifier values.
				if(!htTipoArticulo.containsKey(strTipoItem)) {
					System.out.println("lpq - no existe registros en htTipoArticulo.....");
					titCodigo = strTipoItem;
					blResultadoTipoItem = false;
					if(titCodigo.equals("00")) {
						JSONObject joResultadoTI = procesarTipoItemExt();
						if((boolean)joResultadoTI.get("resultado")) {
							if(blResultadoTipoItem) {
								// Cached only when the tipo was found; a missing tipo gets no
								// entry and is queried again on the next row with that code.
								htTipoArticulo.put(titCodigo, idAtributos);
							}
						}
						else {
							// A failed tipo lookup aborts the whole import and returns that
							// failure.
							return joResultadoTI;
						}
					}
				}
								
				if(!htGrupo.containsKey(strGrupo)) {
					// Resolves the group and, through the recursion in procesarGrupoExt, all its
					// parent groups; only this leaf code is cached here.
					joResultado = procesarGrupoExt(strGrupo);
					if((boolean)joResultado.get("resultado")) {
						idCategoria = (int)joResultado.get("idCategoria");
						htGrupo.put(strGrupo, idCategoria);
					}
					else {
						// A group failure also aborts the whole import.
						return joResultado;
					}
				}
				else {
					idCategoria = htGrupo.get(strGrupo);
					System.out.println("lpq - EXiste grupo htTipoArticulo.......");
				}
				// The sales unit lpdumv for this item code decides the presentation; if this
				// lookup fails, idPresentacion keeps the value from an earlier row.
				JSONObject joResultadoPV = consultarPresentacionVenta(strCodigo);
				if((boolean)joResultadoPV.get("resultado")) {
					strPres = (String)joResultadoPV.get("lpdumv");
					
					if(!htPres.containsKey(strPres)) {
						joResultado = procesarPresentacionExt(strPres);
						// A failed presentation is not cached, so it is retried on the next row
						// with that code, and idPresentacion again keeps its earlier value.
						if((boolean)joResultado.get("resultado")) {
							idPresentacion = (int)joResultado.get("idPresentacion");
							htPres.put(strPres, idPresentacion);
						}
					}
					else {
						idPresentacion = htPres.get(strPres);
						System.out.println("lpq - EXiste Presentacion htTipoArticulo.......");
					}
				}
				
				JSONObject joArticulo = new JSONObject();
				JSONArray jaAtrituboArticulo = new JSONArray();
				
				joArticulo.put("nombre", strDesccort);
				joArticulo.put("nombreLargo", strDesclarg);
				joArticulo.put("idCategoria", idCategoria);
				joArticulo.put("idPresentacion", idPresentacion);
				joArticulo.put("idBaseIva", baseIva.getId());
				joArticulo.put("codigo", strCodigo);
				joArticulo.put("codigoEAN", strCodiean);
				joArticulo.put("tipoItem", strTipoItem);
				// itevaloclas2 is carried as the consignment flag, which procesarArticulo turns
				// into "true" when it starts with S in either case.
				joArticulo.put("consignacion", strConsignacion);
				
				joArticulo.put("estado", strEstado);				
				
				// Only itevaloclas1 is sent, so procesarArticulo pairs it with the first
				// classifier slot.
				jaAtrituboArticulo.add(strValoclas1);
				
				joArticulo.put("joAtributos", jaAtrituboArticulo);
				
				// Overwritten for each row, so only the outcome of the last row reaches the
				// caller.
				joRespuesta = procesarArticulo(joArticulo, htTipoArticulo);
			}
		}
		else {			
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", joResultado.get("mensaje") + " en in_items"); 
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));

		}
		return joRespuesta;
	}
	
	/**
	 * Reads lpdumv from in_lispredesite for one item code with consultar, which yields a single
	 * salidaConsulta record. Unlike most methods here it uses local arrays and condition objects,
	 * but it still overwrites the shared joResultado. A connection error returns codigoDB "5" and
	 * also clears blResultadoTipoItem, so the current article is then handled as having no
	 * classifier attributes.
	 */
	private JSONObject consultarPresentacionVenta(String strCodigo) {
		
		parametrosExterno = new ParametrosExterno();
		JSONObject joPE = parametrosExterno.obtenerParametros();
		
		// inicializar JSONObject
		JSONObject joRespuesta = new JSONObject();
		
		// inicializar Arrays
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		// inicializar objetos JSONObject
		JSONObject joCondicion = new JSONObject();
		JSONObject joParametros = new JSONObject();
		
		// Agregar Columnas
		jaCampos.add("lpdumv");
		
		// Agregar Condiciones
		joCondicion.put("campo", "lpdcodiitem");
		joCondicion.put("valor", strCodigo);
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		// agregar parametros a la consulta de in_lispredesite
		joParametros.put("tabla", "in_lispredesite");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		try
		{
			DataBase dataBaseExt = new DataBase((String)joPE.get("tipoBDExt"), (String)joPE.get("nombreBDExt"), (String)joPE.get("usuarioBDExt"), (String)joPE.get("passwordBDExt"), (String)joPE.get("hostBDExt"), (int)joPE.get("puertoBDExt"));
			joResultado =  dataBaseExt.consultar(joParametros, true);
			System.out.println("joResultado: " + joResultado.toString());
		}
		catch (Exception e)		{		
			e.printStackTrace();	
			blResultadoTipoItem = false;
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en conexion a Base de Datos consultaPresentacionVenta");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		if ((boolean) joResultado.get("resultado")) {
			JSONObject joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			joRespuesta.put("resultado", true);
			joRespuesta.put("lpdumv", joSalidaConsulta.get("lpdumv"));
		} 
		else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", joResultado.get("mensaje") + " consultaPresentacionVenta");
			joRespuesta.put("codigoDV", joResultado.get("codigoDB"));
		}
		return joRespuesta;
	}
	
	/**
	 * Saves one article and rebuilds everything attached to it. It looks the article up by code,
	 * updates or inserts it, and logs the mapping through guardarImportacion. It then replaces the
	 * codes, classifier attributes, consignment attribute, reference attribute, price list rows
	 * and presentation prices, in that order. The first failing step's result is returned as is,
	 * success returns resultado true with idArticulo, and most dependent data is deleted and
	 * written again on every call rather than compared.
	 */
	private JSONObject procesarArticulo(JSONObject joArticulo, Hashtable<String, int[]> htTipoArticulo) {
		
		JSONObject joRespuesta = new JSONObject();

		String strAccionItemImportacion = "";
		
		articulo = new Articulo();
		articulo.setCodigo((String)joArticulo.get("codigo"));
		// The lookup result alone chooses between update and insert; the fields set next are the
		// ones either call sends.
		joResultado = articulo.consultarArticuloXCodigo();
		
		System.out.println("lpq - despues de consultar articulo");
		articulo.setNombre((String)joArticulo.get("nombre"));
		articulo.setNombreLargo((String)joArticulo.get("nombreLargo"));
		articulo.setIdCategoria((int)joArticulo.get("idCategoria"));
		articulo.setIdPresentacion((int)joArticulo.get("idPresentacion"));
		articulo.setIdBaseIva((int)joArticulo.get("idBaseIva"));
		articulo.setEstado((String)joArticulo.get("estado"));
		
		if ((boolean) joResultado.get("resultado")) {
			System.out.println("lpq - actualiza articulo");
			joResultado = articulo.actualizarArticulo();
			
			strAccionItemImportacion = "update";
		}
		else {
			// inserta registro
			System.out.println("lpq - graba articulo....");
			joResultado = articulo.grabarArticulo();
			strAccionItemImportacion = "insert";
		}
		
		if ((boolean) joResultado.get("resultado")) {
			// A successful save that leaves the id at 0 returns success at once and skips all
			// dependent rows.
			if(articulo.getId() == 0) {
				joRespuesta = new JSONObject();
				joRespuesta.put("resultado", true);
				joRespuesta.put("idArticulo", articulo.getId());
				
				return joRespuesta;
			}
			System.out.println("lpq - resultado articulo ok");
			joRespuesta.put("resultado", true);
			joRespuesta.put("idArticulo", articulo.getId());
						
			JSONObject joImportacion = new JSONObject();
			joImportacion.put("tablaLocal", "articulo");
			joImportacion.put("tablaExt", "in_items");
			joImportacion.put("campoIdLocal", "id");
			joImportacion.put("idLocal", Integer.toString(articulo.getId()));
			joImportacion.put("campoIdExt", "itecodigo");
			joImportacion.put("idExt", joArticulo.get("codigo"));
			// Either "insert" or "update", depending on the branch taken above.
			joImportacion.put("accion", strAccionItemImportacion);
				
			System.out.println("lpq - joImportacion: " + joImportacion.toString());
			
			// A failed mapping record is only logged and does not stop the article.
			joResultado = guardarImportacion(joImportacion);
			if (!(boolean) joResultado.get("resultado")) {
				logSincronizacion.escribirLog("sincronizacionExterna", "Error guardando articulo importacion: " + joArticulo.get("codigo") , null);
			}
			// Positions follow list order: the item code first, then the main EAN, then the other
			// EANs from in_itemsean sorted by eancodigo. Code "X" with EAN "E1" and extra code
			// "E2" gives positions 1, 2 and 3.
			JSONArray jaCodigos = new JSONArray();
			jaCodigos.add(joArticulo.get("codigo"));
			
			String strCodigoEan = (String)joArticulo.get("codigoEAN");
			// A null EAN skips both the EAN and the extra-code lookup, leaving only the item code.
			if(strCodigoEan != null) {
				System.err.println("lpq - no es null");
				jaCodigos.add(strCodigoEan);
				// If no extra codes are found, the list keeps just the item code and main EAN.
				joResultado = consultarCodigosExt(articulo.getCodigo(), strCodigoEan);
				if((boolean)joResultado.get("resultado")) {
					JSONArray jaResultado = new JSONArray();
					jaResultado = (JSONArray)joResultado.get("codigos");
					Iterator<JSONObject> joIterator = jaResultado.iterator();
					while(joIterator.hasNext()) {
						JSONObject joCodigoEan = joIterator.next();
						jaCodigos.add(joCodigoEan.get("eancodigo"));
					}
				}
			}
			else {
				System.err.println("lpq - es null");
			}
			
			codigoArticulo = new CodigoArticulo();
			codigoArticulo.setIdArticulo(articulo.getId());
			// Existing codes are removed first so positions restart at 1 on every import; a failed
			// delete stops the article.
			JSONObject joResultadoCA = codigoArticulo.eliminarCodigoArticulo();
			if(!(boolean)joResultadoCA.get("resultado")) {
				return joResultadoCA;
			}

			Iterator<String> strIteratorCodigo = jaCodigos.iterator();
			int i = 1;
			while(strIteratorCodigo.hasNext()) {
				String strCodigoEAN = strIteratorCodigo.next();
				codigoArticulo = new CodigoArticulo();
				codigoArticulo.setCodigo(strCodigoEAN);
				codigoArticulo.setIdArticulo(articulo.getId());
				codigoArticulo.setPosicion(i);
				// Each code row takes the article's estado, so inactive items get inactive codes.
				codigoArticulo.setEstado(articulo.getEstado());
				joResultadoCA = codigoArticulo.grabarCodigoArticulo();
				if (!(boolean) joResultadoCA.get("resultado")) {
					logSincronizacion.escribirLog("sincronizacionExterna", "Error en guardar codigo del articulo: " + articulo.getCodigo(), null);
					return joResultadoCA;
				}
				i++;
			}
			
			if(blResultadoTipoItem) {
				// A tipo item with no cache entry yields null here; the length check then throws,
				// and the catch skips attribute handling entirely.
				int idAtributoArticulo[] = htTipoArticulo.get(joArticulo.get("tipoItem"));
				JSONArray jaAtributos = (JSONArray)(joArticulo.get("joAtributos"));
				i = 0;
				try {
					if(idAtributoArticulo.length > 0) {
						System.err.println("lpq - total atributos: " + jaAtributos.size() + " idAtributo: " + idAtributoArticulo[0]);
						atributoArticulo = new AtributoArticulo();
						atributoArticulo.setIdArticulo(articulo.getId());
						// All attributes are deleted, including the consignment and reference
						// values, which are written again further down.
						JSONObject joResultadoAtr = atributoArticulo.eliminarAtributoArticulo();
						if(!(boolean)joResultadoAtr.get("resultado")) {
							logSincronizacion.escribirLog("sincronizacionExterna", "Error en eliminando atributos del articulo: " + articulo.getCodigo(), null);
							return joResultadoAtr;
						}
						// insertar los atributos del articulo
						Iterator<String> strIteratorAtributo = jaAtributos.iterator();
						while(strIteratorAtributo.hasNext()) {
							String strAtributo = strIteratorAtributo.next();
							atributoArticulo = new AtributoArticulo();
							// A slot id of 0 marks an empty classifier and writes nothing for that
							// value.
							if(idAtributoArticulo[i] == 0) {
								continue;
							}
							atributoArticulo.setIdAtributo(idAtributoArticulo[i]);
							atributoArticulo.setIdArticulo(articulo.getId());
							
							atributoArticulo.setValor(strAtributo);
							atributoArticulo.setEstado("activo");
							joResultadoAtr = new JSONObject();
							
							joResultadoAtr =  atributoArticulo.grabarAtributoArticulo();
							System.out.println("lpq - joResultadoAtributoArticulo: " + joResultado);
							if (!(boolean) joResultadoAtr.get("resultado")) {
								logSincronizacion.escribirLog("sincronizacionExterna", "Error en guardar atributo del articulo: " + articulo.getCodigo() , null);
								return joResultadoAtr;
							}
							i++;
						}					
					}
				}
				catch(Exception e1) {
					System.err.println("lpq -- sin atributos");
				}
			}
			else {
				// Without tipo item data, the article keeps no classifier attributes.
				atributoArticulo = new AtributoArticulo();
				atributoArticulo.setIdArticulo(articulo.getId());
				JSONObject joResultadoAtr = atributoArticulo.eliminarAtributoArticulo();
				if(!(boolean)joResultadoAtr.get("resultado")) {
					logSincronizacion.escribirLog("sincronizacionExterna", "Error en eliminando atributos del articulo: " + articulo.getCodigo(), null);
					return joResultadoAtr;
				}
				
			}
			
				// Written on every import for every saved article, using the attribute id from the
				// idAtributoConsignacion parameter.
				atributoArticulo = new AtributoArticulo();
				
				atributoArticulo.setIdAtributo(idAtributoConsignacion);
				atributoArticulo.setIdArticulo(articulo.getId());
				
				try {
					// "S" or "si" give "true", "N" gives "false", and a null flag throws and falls
					// to the catch, also giving "false".
					if(joArticulo.get("consignacion").toString().toUpperCase().startsWith("S")) {
						atributoArticulo.setValor("true");
					}
					else {
						atributoArticulo.setValor("false");
					}
				}
				catch (Exception e) {
					atributoArticulo.setValor("false");
				}
				
				atributoArticulo.setEstado("activo");
				JSONObject joResultadoAtr =  atributoArticulo.grabarAtributoArticulo();
				System.out.println("lpq - joResultadoAtributoArticulo: " + joResultadoAtr);
				if (!(boolean) joResultadoAtr.get("resultado")) {
					System.out.println("lpq - Error en guardar atributo consignacion del articulo: " + articulo.getCodigo() );
					logSincronizacion.escribirLog("sincronizacionExterna", "Error en guardar atributo del articulo: " + articulo.getCodigo(), null);
					return joResultadoAtr;
				}
			
			JSONObject joReferencia = new JSONObject();
			joReferencia.put("idArticulo", articulo.getId());
			joReferencia.put("codigo", articulo.getCodigo());
			// The result is ignored, so a missing or failed reference never stops the article.
			procesarReferenciaArticulo(joReferencia);
						
			JSONObject joListaPrecio = new JSONObject();
			joListaPrecio.put("idArticulo", articulo.getId());
			joListaPrecio.put("codigo", articulo.getCodigo());
			
			// Old price rows are removed through the web service before
			// procesarListaPrecioArticulo writes the current ones, so each import replaces them.
			JSONObject joResultadoLP = eliminarListaPrecioArticulo(joListaPrecio);
			if(!(boolean) joResultadoLP.get("resultado")) {
				System.out.println("lpq - Error en eliminar lista_precio_articulo: " + articulo.getCodigo());
				logSincronizacion.escribirLog("sincronizacionExterna", "Error en eliminar lista_precio_articulo: " + articulo.getCodigo(), null);
				
				return joResultadoLP;
			}
			
			JSONObject joPPA = new JSONObject();
			joPPA.put("idArticulo", articulo.getId());
			JSONObject joResultadoPPA = eliminarPrecioPresentacionArticulo(joPPA);
			if(!(boolean) joResultadoPPA.get("resultado")) {
				System.out.println("lpq - Error en eliminar lista_precio_articulo: " + articulo.getCodigo());
				logSincronizacion.escribirLog("sincronizacionExterna", "Error en eliminar lista_precio_articulo: " + articulo.getCodigo(), null);
				
				return joResultadoPPA;
			}
			
			// Rebuilds the price list rows and unit presentation prices from the active external
			// list rows.
			JSONObject joResultadoLPA = procesarListaPrecioArticulo(joListaPrecio);
			if(!(boolean) joResultadoLPA.get("resultado")) {
				System.out.println("lpq - Error en procesar lista_precio_articulo: " + articulo.getCodigo());
				logSincronizacion.escribirLog("sincronizacionExterna", "Error en procesar lista_precio_articulo: " + articulo.getCodigo(), null);
				
				return joResultadoLPA;
			}
			
			joRespuesta = new JSONObject();
			joRespuesta.put("resultado", true);
			joRespuesta.put("idArticulo", articulo.getId());
						
			return joRespuesta;
		}
		else {
			joRespuesta = new JSONObject();
			joRespuesta.put("resultado", false);
			// A save failure carries the database message plus ":  guardando articulo" and its
			// codigoDB.
			joRespuesta.put("mensaje", joResultado.get("mensaje") + ":  guardando articulo"); 
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}		
		return joRespuesta;
	}
	
	/**
	 * Collects the itpcatalogo values from in_itemsprove for the item code and stores them, joined
	 * by "<>", as one attribute whose id comes from the idAtributoReferencia parameter. For values
	 * "R1", "" and "R2" the stored text is "R1<>R2"; when nothing non-empty is found, no attribute
	 * is written. The write result is not checked, so the method reports true whenever the listing
	 * succeeded. A non-numeric parameter throws NumberFormatException, which nothing in this
	 * method catches.
	 */
	private JSONObject procesarReferenciaArticulo(JSONObject joReferencia) {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joReferenciaArticulo = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joFuente = new JSONObject();
		JSONObject joCampo = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
				
		parametrosExterno = new ParametrosExterno();
		JSONObject joPE = parametrosExterno.obtenerParametros();
		
		parametro = new Parametro();
		parametro.setParametro("idAtributoReferencia");
		parametro.consultarParametro();
		
		int idAtributoReferencia = Integer.parseInt(parametro.getValor());
		
		// Agregar Columnas
		// campo itpcatalogo
		joCampo.put("campo", "itpcatalogo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		
		jaCampos.add(joCampo);
		
		// Condicion itpcodiitem
		joCondicion.put("campo", "itpcodiitem");
		joCondicion.put("valor", joReferencia.get("codigo"));
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		
		joParametros.put("tabla", "in_itemsprove");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", 0l);
		joParametros.put("cantidadRegistros", 0l);
		
		// joReferenciaArticulo only wraps the parameters for the console print; the query itself
		// uses joParametros.
		joReferenciaArticulo.put("accion", "listarTabla");
		joReferenciaArticulo.put("jsonParametros", joParametros);
		System.out.println("json procesarReferenciaArticulo: " + joReferenciaArticulo.toString());
		try
		{
			DataBase dataBaseExt = new DataBase((String)joPE.get("tipoBDExt"), (String)joPE.get("nombreBDExt"), (String)joPE.get("usuarioBDExt"), (String)joPE.get("passwordBDExt"), (String)joPE.get("hostBDExt"), (int)joPE.get("puertoBDExt"));
			joResultado =  dataBaseExt.listarTabla(joParametros, true);
			
		
			System.out.println("joResultado Articulos...: " + joResultado.toString());
		}
		catch(Exception e)
		{
			System.out.println("Error en la conexion a WebService en procesarReferenciaArticulo");
			e.printStackTrace();
			
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en conexion");
			return joRespuesta;
		}
		
		if((boolean)joResultado.get("resultado")) {
			String strReferenciaArticulo = "";
			String strSeparador = "";
			
			JSONArray jaRespuesta = new JSONArray();
			
			jaRespuesta = (JSONArray)joResultado.get("jsonResultado");
			
			Iterator<JSONObject> joIteratorRA = jaRespuesta.iterator();
			
			// concatenar las referencias separadas por "<>"
			while(joIteratorRA.hasNext()) {
				JSONObject joFila = joIteratorRA.next();
				try {
					// A null itpcatalogo throws on length, and the empty catch skips that row.
					String strRA = (String)joFila.get("itpcatalogo");
					if(strRA.length() > 0) {
						strReferenciaArticulo += strSeparador + strRA;
						strSeparador = "<>";
					}
				}
				catch(Exception e) {
					
				}
			}
			if(strReferenciaArticulo.length() > 0) {
				atributoArticulo = new AtributoArticulo();
				atributoArticulo.setIdArticulo((int)joReferencia.get("idArticulo"));
				atributoArticulo.setIdAtributo(idAtributoReferencia);
				atributoArticulo.setValor(strReferenciaArticulo);
				atributoArticulo.setEstado("activo");
				JSONObject joResultadoAtr = new JSONObject();
				
				joResultadoAtr =  atributoArticulo.grabarAtributoArticulo();
				System.out.println("lpq - joResultadoAtributoArticulo: " + joResultado);
				
			}
			joRespuesta.put("resultado", true);
			return joRespuesta;
		}
		else {
			// A failed listing is returned as false, but procesarArticulo does not look at it.
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", joResultado.get("mensaje") + "Referencia Articulo");
			return joRespuesta;
		}
	}
	
	/**
	 * Deletes every lista_precio_articulo row of an article by sending accion "eliminar", with the
	 * table and an id_articulo condition, to the "general" operation of the web service and
	 * parsing the JSON reply. Comparing resultado through toString accepts either a Boolean or the
	 * string "true". Any exception, including a reply that does not parse, returns codigoDB "5".
	 */
	private JSONObject eliminarListaPrecioArticulo(JSONObject joListaPrecio) {
		JSONObject joCondicion = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joListPreArt = new JSONObject();
		JSONArray jaCondiciones = new JSONArray();
		
		// objetos de conexion al Web Service
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
		
		joCondicion.put("campo", "id_articulo");
		// The id travels as a string with tipo "int"; the cast requires an Integer under
		// idArticulo.
		joCondicion.put("valor", Integer.toString((int)joListaPrecio.get("idArticulo")));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "lista_precio_articulo");			
		joParametros.put("condiciones", jaCondiciones);			
		
		joListPreArt.put("accion", "eliminar");
		joListPreArt.put("jsonParametros", joParametros);
		System.out.println("lpq - JsonEliminar ListaPrecioArticulo: " + joListPreArt.toString());
		
		try {
			slWSPos = new PosWSServiceLocator();		
			posWS = slWSPos.getPosWSPort();
		
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joListPreArt.toString()));
		}
		catch (Exception e){
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en web service eliminando lista_precio_articulo");
			joRespuesta.put("codigoDB", "5");
			
			return joRespuesta;
		}				
		
		if (joResultado.get("resultado").toString().equals("true")) {
			joRespuesta.put("resultado", true);
			
			return joRespuesta;
		} 
		else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", joResultado.get("mensaje") + " lista_precio_articulo");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
			
			return joRespuesta;
		}		
	}
	
	/**
	 * Same request and reply handling as eliminarListaPrecioArticulo, aimed at
	 * precio_presentacion_articulo.
	 */
	private JSONObject eliminarPrecioPresentacionArticulo(JSONObject joPPA) {
		JSONObject joCondicion = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joPrePresArt = new JSONObject();
		JSONArray jaCondiciones = new JSONArray();
		
		// objetos de conexion al Web Service
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
		
		joCondicion.put("campo", "id_articulo");
		joCondicion.put("valor", Integer.toString((int)joPPA.get("idArticulo")));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "precio_presentacion_articulo");			
		joParametros.put("condiciones", jaCondiciones);			
		
		joPrePresArt.put("accion", "eliminar");
		joPrePresArt.put("jsonParametros", joParametros);
		System.out.println("lpq - JsonEliminar ListaPrecioArticulo: " + joPrePresArt.toString());
		
		try {
			slWSPos = new PosWSServiceLocator();		
			posWS = slWSPos.getPosWSPort();
		
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joPrePresArt.toString()));
		}
		catch (Exception e){
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en web service eliminando precio_presentacion_articulo");
			joRespuesta.put("codigoDB", "5");
			
			return joRespuesta;
		}				
		
		if (joResultado.get("resultado").toString().equals("true")) {
			joRespuesta.put("resultado", true);
			
			return joRespuesta;
		} 
		else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", joResultado.get("mensaje") + " precio_presentacion_articulo");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
			
			return joRespuesta;
		}		
	}
	
	/**
	 * Lists the active in_lispredesite rows (eobcodigo AC) for the item code, ordered by
	 * lpdcantidad, and writes one lista_precio_articulo row for each after making sure its price
	 * list and presentation exist locally. A row with quantity 1 also becomes the presentation
	 * price for that list. A row whose price list cannot be resolved is skipped without error, and
	 * the first failed write is returned. Every other case, including a failed or empty listing,
	 * returns resultado true.
	 */
	private JSONObject procesarListaPrecioArticulo(JSONObject joListaPrecio) {
		JSONObject joFuente = new JSONObject();
		JSONObject joPE = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		
		// obtener parametros de conexion de Base de Datos Externa
		parametrosExterno = new ParametrosExterno();
		joPE = parametrosExterno.obtenerParametros();
		
		// inicializar JSONArray
		jaCondiciones = new JSONArray();
		
		// Asignar Columnas
		
		// Columna lpdcodilist
		joCampo = new JSONObject();
		jaCampos = new JSONArray();
		
		joCampo.put("campo", "lpdcodilist");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		// Columna lpdcantidad
		joCampo = new JSONObject();
		joCampo.put("campo", "lpdcantidad");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		// Columna lpdprecio
		joCampo = new JSONObject();
		joCampo.put("campo", "lpdprecio");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		// Columna lpdumv
		joCampo = new JSONObject();
		joCampo.put("campo", "lpdumv");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "lpdcodiitem");
		joCondicion.put("valor", joListaPrecio.get("codigo"));
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "eobcodigo");
		joCondicion.put("valor", "AC");
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		// agregar parametros a la consulta de in_lispredesite
		joParametros = new JSONObject();
		joParametros.put("tabla", "in_lispredesite");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "lpdcantidad");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", 0l);
		joParametros.put("cantidadRegistros", 0l);
		
		joRespuesta = new JSONObject();
		
		System.out.println("lpq - joParametros listado articulos: " + joParametros.toString());
		
		try
		{
			DataBase dataBaseExt = new DataBase((String)joPE.get("tipoBDExt"), (String)joPE.get("nombreBDExt"), (String)joPE.get("usuarioBDExt"), (String)joPE.get("passwordBDExt"), (String)joPE.get("hostBDExt"), (int)joPE.get("puertoBDExt"));
		
			joResultado =  dataBaseExt.listarTabla(joParametros);
			System.out.println("joResultado in_lispredesite: " + joResultado.toString());
		}
		catch (Exception e) {
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error conexion a Base de datos en la consulta in_lispredesite");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		if((boolean) joResultado.get("resultado")) {
			JSONArray jaResultado = (JSONArray) joResultado.get("jsonResultado");
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			while(joIterator.hasNext()) {
				JSONObject joFila = joIterator.next();
				String strCodigoLista = (String)joFila.get("lpdcodilist");
				// Quantity and price come back as strings; a null or non-numeric value throws out
				// of this method.
				double dblCantidad = Double.parseDouble((String)joFila.get("lpdcantidad"));
				double dblPrecioTemp = Double.parseDouble((String)joFila.get("lpdprecio"));
				double dblPrecio = 0;
				// Zero or negative prices are stored as 0, so "-3" becomes 0; positive ones go
				// through UtilNumero.redondearDecimal.
				if(dblPrecioTemp > 0) {
					dblPrecio = UtilNumero.redondearDecimal(Double.parseDouble((String)joFila.get("lpdprecio")), 10);
				}
				String strPres = (String)joFila.get("lpdumv");
				

				// Runs for every row, so the same list code is resolved again for each quantity
				// break.
				JSONObject joResultadoLP = procesarListaPrecio(strCodigoLista);
				if((boolean)joResultadoLP.get("resultado")) {
					
					// Same caching as in importarArticulos; a failure leaves idPresentacion from
					// the previous row or article.
					if(!htPres.containsKey(strPres)) {
						JSONObject joResultadoPres = procesarPresentacionExt(strPres);
						if((boolean)joResultadoPres.get("resultado")) {
							idPresentacion = (int)joResultadoPres.get("idPresentacion");
							htPres.put(strPres, idPresentacion);
							System.err.println("lpq - presentacion procesada ok");
						}
						else {
							System.err.println("lpq - presentacion no procesada ok");
						}
					}
					else {
						idPresentacion = htPres.get(strPres);
						System.out.println("lpq - EXiste Presentacion htTipoArticulo.......");
					}
					
					listaPrecioArticulo = new ListaPrecioArticulo();
					listaPrecioArticulo.setIdListaPrecio((int)joResultadoLP.get("idListaPrecio"));
					listaPrecioArticulo.setIdArticulo((int)joListaPrecio.get("idArticulo"));
					
					listaPrecioArticulo.setCantidad(dblCantidad);
					listaPrecioArticulo.setIdPresentacion(idPresentacion);
					listaPrecioArticulo.setPrecio(dblPrecio);					
					listaPrecioArticulo.setEstado("activo");
					
					// The first failed row write stops the method, so the remaining rows of the
					// item are not written.
					JSONObject joResultadoLPA = listaPrecioArticulo.grabarListaPrecioArticulo();
					if (! (boolean) joResultadoLPA.get("resultado")) {
						System.out.println("lpq - Error en grabar lista_precio_articulo: " + articulo.getCodigo());
						logSincronizacion.escribirLog("sincronizacionExterna", "Error en grabar lista_precio_articulo: " + articulo.getCodigo(), null);
						
						return joResultadoLPA;
					}
					else {
						// el precio de la presentacion se toma de la cantidad unitaria
						if(dblCantidad == 1) {
							precioPresentacionArticulo = new PrecioPresentacionArticulo(); 
							precioPresentacionArticulo.setIdPresentacion(idPresentacion);
							precioPresentacionArticulo.setIdArticulo((int)joListaPrecio.get("idArticulo"));
							precioPresentacionArticulo.setIdListaPrecio(listaPrecioArticulo.getIdListaPrecio());
							precioPresentacionArticulo.setPrecio(dblPrecio);
							precioPresentacionArticulo.setEstado("activo");
							joResultadoLPA = precioPresentacionArticulo.grabarPrecioPresentacionArticulo();
							
							if (! (boolean) joResultadoLPA.get("resultado")) {
								System.out.println("lpq - Error en grabar lista_precio_articulo: " + articulo.getCodigo());
								logSincronizacion.escribirLog("sincronizacionExterna", "Error en grabar lista_precio_articulo: " + articulo.getCodigo(), null);
								
								return joResultadoLPA;
							}
						}
					}
				}
			}
		}
		joRespuesta = new JSONObject();			
		joRespuesta.put("resultado", true);
		return joRespuesta;
		
	}

	/**
	 * Returns the local id of a price list given its external code. It reads lpedescripcion and
	 * lpemoneda from in_lispredesenc and tries to insert a lista_precio named by the code. A new
	 * list is logged through guardarImportacion, and an insert that fails with codigoDB "3" is
	 * resolved by looking up the existing list.
	 */
	private JSONObject procesarListaPrecio(String strCodigoLista) {
		// Obtener parametros de conexion a Base de Datos externa
		parametrosExterno = new ParametrosExterno();
		JSONObject joPE = parametrosExterno.obtenerParametros();
		
		//Inicializar objetos JSON
		JSONObject joRespuesta = new JSONObject ();
		
			
		 jaCampos = new JSONArray();
		 joCondicion = new JSONObject();
		 jaCondiciones = new JSONArray();
		 joParametros = new JSONObject();
		
		JSONObject joTabla = new JSONObject();
		joTabla.put("tablaLocal", "lista_precio");
		joTabla.put("campoIdExt", "lpdcodilist");
		joTabla.put("idExt", strCodigoLista);
		
		// Inicializar JSONArray
		jaCampos = new JSONArray();
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
		joParametros = new JSONObject();
		joRespuesta = new JSONObject();
		
		// Agregar Columnas
		jaCampos.add("lpedescripcion");
		jaCampos.add("lpemoneda");
		
		// Agregar Condiciones
		joCondicion.put("campo", "lpecodigo");
		joCondicion.put("valor", strCodigoLista);
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		

		// agregar parametros a la consulta de in_lispredesenc
		joParametros.put("tabla", "in_lispredesenc");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joRespuesta = new JSONObject();
		// Preset so that every path that does not explicitly succeed reports failure: a connection
		// error, an unknown header, any other insert failure, or a failed mapping record after a
		// successful insert.
		joRespuesta.put("resultado", false);
		try
		{
			DataBase dataBaseExt = new DataBase((String)joPE.get("tipoBDExt"), (String)joPE.get("nombreBDExt"), (String)joPE.get("usuarioBDExt"), (String)joPE.get("passwordBDExt"), (String)joPE.get("hostBDExt"), (int)joPE.get("puertoBDExt"));
			joResultado =  dataBaseExt.consultar(joParametros, true);
			System.out.println("joResultado: " + joResultado.toString());
		}
		catch (Exception e)		{		
			e.printStackTrace();	
			// The connection error also clears blResultadoTipoItem, which the article flow shares.
			blResultadoTipoItem = false;
			joRespuesta.put("mensaje", "Error en conexion a Base de Datos consultando in_lispredesenc");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		
		// Verificar resultado
		if ((boolean) joResultado.get("resultado")) {
			JSONObject joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			
			String strNombreLP = (String)joSalidaConsulta.get("lpedescripcion");
			String strMoneda = (String)joSalidaConsulta.get("lpemoneda");
			
			listaPrecio = new ListaPrecio();
			listaPrecio.setNombre(strCodigoLista);
			listaPrecio.setDescripcion(strNombreLP);
			listaPrecio.setMoneda(strMoneda);
			listaPrecio.setEstado("activo");
			
			// grabar lista de precio
			joResultado = listaPrecio.grabarListaPrecio();
			if ((boolean) joResultado.get("resultado")) {
				int idListaPrecio = (int)joResultado.get("id");
				
				// guardar registro en la tabla de importacion
				JSONObject joImportacion = new JSONObject();
				joImportacion.put("tablaLocal", "lista_precio");
				joImportacion.put("tablaExt", "in_lispredesenc");
				joImportacion.put("campoIdLocal", "id");
				joImportacion.put("idLocal", Integer.toString(idListaPrecio));
				joImportacion.put("campoIdExt", "lpecodigo");
				joImportacion.put("idExt", strCodigoLista);
				
				System.out.println("lpq - joImportacion: " + joImportacion.toString());
				
				joResultado = guardarImportacion(joImportacion);
				if ((boolean) joResultado.get("resultado")) {
					joRespuesta.put("resultado", true);
					joRespuesta.put("idListaPrecio", idListaPrecio);
				} 
				else {
					logSincronizacion.escribirLog("sincronizacionExterna", "Error guardando importacion: " + strCodigoLista, null);
				}
			} 
			else {
				// verificar si el registro ya existia
				if(joResultado.get("codigoDB").equals("3")) {
					listaPrecio.buscarListaPrecio();
					// An id of 0 after the search means the list was not found.
					if(listaPrecio.getId() > 0) {
						joRespuesta.put("resultado", true);
						joRespuesta.put("idListaPrecio", listaPrecio.getId());
					}
					else {
						joRespuesta.put("resultado", false);
						logSincronizacion.escribirLog("sincronizacionExterna", "Error guardando unidad_medida: " + strCodigoLista, null);
					}
				}
				else {
					joRespuesta.put("resultado", false);
					logSincronizacion.escribirLog("sincronizacionExterna", "Error guardando unidad_medida: " + strCodigoLista, null);
				}
			}			
		}
		return joRespuesta;		
	}
	
	
	/**
	 * Lists the extra EANs for an item from in_itemsean, excluding the main EAN and ordered by
	 * eancodigo, and returns them under "codigos". A failed listing, such as no extra codes, gives
	 * resultado false with codigoDB "4".
	 */
	private JSONObject consultarCodigosExt(String codigo, String codigoEAN) {
		// Obtener parametros de conexion a Base de Datos externa
		parametrosExterno = new ParametrosExterno();
		JSONObject joPE = parametrosExterno.obtenerParametros();
		
		JSONObject joFuente = new JSONObject();
		JSONObject joRespuesta = new JSONObject ();
		
		// Inicializar JSONArray
		jaCampos = new JSONArray();
		jaCondiciones = new JSONArray();
				
		// Inicializar objetos JSONObject
		joParametros = new JSONObject();
		
		
		
		// Agregar Columnas
		// Columna eancodigo
		joCampo.put("campo", "eancodigo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		// Condicion codigo item
		joCondicion = new JSONObject();
		joCondicion.put("campo", "eancodiitem");
		joCondicion.put("valor", codigo);
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		// Condicion codigo ean
		joCondicion = new JSONObject();
		joCondicion.put("campo", "eancodigo");
		joCondicion.put("valor", codigoEAN);
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "!=");
		jaCondiciones.add(joCondicion);		
		
		// agregar parametros a la consulta de in_itemsean
		joParametros.put("tabla", "in_itemsean");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "eancodigo");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", 0l);
		joParametros.put("cantidadRegistros", 0l);
	
		joRespuesta = new JSONObject();
		try
		{
			DataBase dataBaseExt = new DataBase((String)joPE.get("tipoBDExt"), (String)joPE.get("nombreBDExt"), (String)joPE.get("usuarioBDExt"), (String)joPE.get("passwordBDExt"), (String)joPE.get("hostBDExt"), (int)joPE.get("puertoBDExt"));
			joResultado =  dataBaseExt.listarTabla(joParametros);
			System.out.println("joResultado ItemsEan: " + joResultado.toString());
		}
		catch (Exception e) {
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en la consulta");
			return joRespuesta;
		}
				
		// Verificar resultado
		if ((boolean) joResultado.get("resultado")) {
			JSONArray jaCodigos = (JSONArray)joResultado.get("jsonResultado");
			joRespuesta.put("resultado", true);
			joRespuesta.put("codigos", jaCodigos);
			
		}
		else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("codigoDB", "4");
			joRespuesta.put("mensaje", "Sin registros");
			
		}
		return joRespuesta;
	}
	
	/**
	 * Resolves a local unidad_medida id for an external unit code: it reads unmnombre from
	 * in_unidamedid, then finds the unit locally by name and code, or inserts it and logs the
	 * mapping.
	 */
	private JSONObject procesarUnidadMedidaExt(String strCodigoUM) {
		// Obtener parametros de conexion a Base de Datos externa
		parametrosExterno = new ParametrosExterno();
		JSONObject joPE = parametrosExterno.obtenerParametros();
		
		//Inicializar objetos JSON
		JSONObject joRespuesta = new JSONObject ();
		
			
		 jaCampos = new JSONArray();
		 joCondicion = new JSONObject();
		 jaCondiciones = new JSONArray();
		 joParametros = new JSONObject();
		
		JSONObject joTabla = new JSONObject();
		joTabla.put("tablaLocal", "unidad_medida");
		joTabla.put("campoIdExt", "unmcodigo");
		joTabla.put("idExt", strCodigoUM);
		
		// Inicializar JSONArray
		jaCampos = new JSONArray();
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
		joParametros = new JSONObject();
		joRespuesta = new JSONObject();
		
		// Agregar Columnas
		jaCampos.add("unmnombre");
		
		// Agregar Condiciones
		joCondicion.put("campo", "unmcodigo");
		joCondicion.put("valor", strCodigoUM);
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		

		// agregar parametros a la consulta de in_unidamedid
		joParametros.put("tabla", "in_unidamedid");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joRespuesta = new JSONObject();
		try
		{
			DataBase dataBaseExt = new DataBase((String)joPE.get("tipoBDExt"), (String)joPE.get("nombreBDExt"), (String)joPE.get("usuarioBDExt"), (String)joPE.get("passwordBDExt"), (String)joPE.get("hostBDExt"), (int)joPE.get("puertoBDExt"));
			joResultado =  dataBaseExt.consultar(joParametros, true);
			System.out.println("joResultado in_unidadmedid: " + joResultado.toString());
		}
		catch (Exception e)		{		
			e.printStackTrace();	
			blResultadoTipoItem = false;
			
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en conexion a Base Datos en in_unidadmedid " + e.getLocalizedMessage());
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		
		// Verificar resultado
		if ((boolean) joResultado.get("resultado")) {
			JSONObject joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			
			String strNombreUM = (String)joSalidaConsulta.get("unmnombre");
			
			unidadMedida = new UnidadMedida();
			unidadMedida.setNombre(strNombreUM);
			unidadMedida.setCodigo(strCodigoUM);
			JSONObject joResultadoUM = unidadMedida.buscarUnidadMedida();
			// Inserted only when buscarUnidadMedida reports no match; otherwise the found id is
			// returned.
			if(!(boolean)joResultadoUM.get("resultado")) {
				
			
				joResultado = unidadMedida.grabarUnidadMedida();
				if ((boolean) joResultado.get("resultado")) {
					int idUnidadMedida = (int)joResultado.get("id");
					joRespuesta.put("resultado", true);
					joRespuesta.put("idUnidadMedida", idUnidadMedida);
					System.out.println("lpq - idUnidadMedida......... " + Integer.toString(idUnidadMedida));
					// guardar registro en la tabla de importacion
					JSONObject joImportacion = new JSONObject();
					joImportacion.put("tablaLocal", "unidad_medida");
					joImportacion.put("tablaExt", "in_unidamedid");
					joImportacion.put("campoIdLocal", "id");
					joImportacion.put("idLocal", Integer.toString(idUnidadMedida));
					joImportacion.put("campoIdExt", "unmcodigo");
					joImportacion.put("idExt", strCodigoUM);
					
					System.out.println("lpq - joImportacion: " + joImportacion.toString());
					
					joResultado = guardarImportacion(joImportacion);
					if (!(boolean) joResultado.get("resultado")) {
						logSincronizacion.escribirLog("sincronizacionExterna", "Error guardando importacion: " + strCodigoUM, null);
					}
				} 
				else {
					logSincronizacion.escribirLog("sincronizacionExterna", "Error guardando unidad_medida..: " + strCodigoUM, null);
					
					return joResultado;
				}
			}
			else {
				joRespuesta.put("resultado", true);
				joRespuesta.put("idUnidadMedida", unidadMedida.getId());
			}
		}
		return joRespuesta;
	}
	
	
	/**
	 * Returns the local presentation id for a unit code. It reads the unit name from in_unidamedid
	 * and resolves or creates the local unidad_medida through the htUM cache. It then finds the
	 * presentation with that unit and equivalence 1, updating its name, description and estado, or
	 * creating it and logging the mapping. New units, and every presentation found or created, are
	 * queued for child hosts as updates.
	 */
	private JSONObject procesarPresentacionExt(String strPres) {
		JSONObject joCondicion = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		
		// Inicializar JSONArray
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		// Obtener parametros de conexion a Base de Datos externa
		parametrosExterno = new ParametrosExterno();
		JSONObject joPE = parametrosExterno.obtenerParametros();
		
		// Agregar Columnas
		jaCampos.add("unmnombre");
				
		// Agregar Condiciones
		joCondicion.put("campo", "unmcodigo");
		joCondicion.put("valor", strPres);
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
				

		// agregar parametros a la consulta de in_unidamedid
		joParametros.put("tabla", "in_unidamedid");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joRespuesta = new JSONObject();
		try
		{
			DataBase dataBaseExt = new DataBase((String)joPE.get("tipoBDExt"), (String)joPE.get("nombreBDExt"), (String)joPE.get("usuarioBDExt"), (String)joPE.get("passwordBDExt"), (String)joPE.get("hostBDExt"), (int)joPE.get("puertoBDExt"));
			joResultado =  dataBaseExt.consultar(joParametros, true);
			System.out.println("joResultado: " + joResultado.toString());
		}
		catch (Exception e)		{		
			e.printStackTrace();	
			blResultadoTipoItem = false;
			
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en conexion a Base de Datos en consulta in_unidadmedid  " + e.getLocalizedMessage());
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		
		// If the external unit is not found, the code is still used, with empty names for the unit
		// and the presentation.
		String strCodigoUM = strPres;
		String strNombreUM = "";
		String strNombrePres = "";
		// Equivalence is always 1, so each unit code maps to one base presentation.
		Double dblEquivalencia = 1d; 
		
		String strDescripcion = "";
		
		// Verificar resultado
		if ((boolean) joResultado.get("resultado")) {
			JSONObject joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			
			strNombreUM = (String)joSalidaConsulta.get("unmnombre");
			strNombrePres = strNombreUM;
			strDescripcion = strNombreUM; 
			
		}
		// Once a code resolves, its id stays cached for the lifetime of the thread, so later calls
		// skip the local lookup.
		if(!htUM.containsKey(strCodigoUM)) {
			System.err.println("lpq - no exsiste strCodigoUM");
			unidadMedida = new UnidadMedida();
			unidadMedida.setNombre(strNombreUM);
			unidadMedida.setCodigo(strCodigoUM);
			JSONObject joResultadoUM = unidadMedida.buscarUnidadMedida();
			if(!(boolean)joResultadoUM.get("resultado")) {
				
			
				joResultado = unidadMedida.grabarUnidadMedida();
				if ((boolean) joResultado.get("resultado")) {
					idUnidadMedida = (int)joResultado.get("id");
					joRespuesta.put("resultado", true);
					joRespuesta.put("idUnidadMedida", idUnidadMedida);
					System.out.println("lpq - idUnidadMedida......... " + Integer.toString(idUnidadMedida));
					
					// The queuing result is ignored, as it is for the presentation calls below.
					prepararPendienteSincronizacion("unidad_medida", idUnidadMedida, "update");
					
					// guardar registro en la tabla de importacion
					JSONObject joImportacion = new JSONObject();
					joImportacion.put("tablaLocal", "unidad_medida");
					joImportacion.put("tablaExt", "in_unidamedid");
					joImportacion.put("campoIdLocal", "id");
					joImportacion.put("idLocal", Integer.toString(idUnidadMedida));
					joImportacion.put("campoIdExt", "unmcodigo");
					joImportacion.put("idExt", strCodigoUM);
					
					System.out.println("lpq - joImportacion: " + joImportacion.toString());
					
					joResultado = guardarImportacion(joImportacion);
					if (!(boolean) joResultado.get("resultado")) {
						logSincronizacion.escribirLog("sincronizacionExterna", "Error guardando importacion: " + strCodigoUM, null);
					}
					// Cached only after the unit has been created and its mapping logged.
					htUM.put(strCodigoUM, idUnidadMedida);
				} 
				else {
					logSincronizacion.escribirLog("sincronizacionExterna", "Error guardando unidad_medida..: " + strCodigoUM, null);
					
					return joResultado;
				}
			}
			else {
				// A unit that already exists locally is cached without logging a mapping.
				idUnidadMedida = unidadMedida.getId();
				htUM.put(strCodigoUM, idUnidadMedida);
			}
		}
		else {
			System.out.println("lpq - EXiste Unidad de Medida htUM......." + strPres);
			idUnidadMedida = htUM.get(strCodigoUM);
		}
			
		presentacion = new Presentacion();
		presentacion.setIdUnidadMedida(idUnidadMedida);
		presentacion.setEquivalencia(dblEquivalencia);
		// The search runs before name, description and estado are set; those values then go into
		// the update or the insert.
		JSONObject joResultadoPres = presentacion.buscarPresentacion();
		presentacion.setNombre(strNombrePres);
		presentacion.setDescripcion(strDescripcion);
		presentacion.setEstado("activo");
		// Verificar resultado
		if((boolean)joResultadoPres.get("resultado")) {
			JSONObject joResultadoActPres = presentacion.actualizarPresentacion();
			if(!(boolean)joResultadoActPres.get("resultado")) {
				// An update failure is returned, leaving the caller's idPresentacion unchanged.
				return joResultadoActPres;
			}
			
			// A found presentation is queued as an update on each call, whether or not anything
			// changed.
			prepararPendienteSincronizacion("presentacion", presentacion.getId(), "update");
						
			joRespuesta.put("resultado", true);
			joRespuesta.put("idPresentacion", presentacion.getId());
		}
		else {
			joResultado = presentacion.grabarPresentacion();
			if((boolean)joResultado.get("resultado")) {
				int idPresentacion = (int)joResultado.get("id");
				
				prepararPendienteSincronizacion("presentacion", idPresentacion, "update");
				
				joRespuesta.put("resultado", true);
				joRespuesta.put("idPresentacion", idPresentacion);
						
				JSONObject joImportacion = new JSONObject();
				joImportacion.put("tablaLocal", "presentacion");
				joImportacion.put("tablaExt", "in_unidamedid");
				joImportacion.put("campoIdLocal", "id");
				joImportacion.put("idLocal", Integer.toString(idPresentacion));
				joImportacion.put("campoIdExt", "unmcodigo");
				joImportacion.put("idExt", strPres);
				
				System.out.println("lpq - joImportacion: " + joImportacion.toString());
								
				joResultado = guardarImportacion(joImportacion);
				if (!(boolean) joResultado.get("resultado")) {
					logSincronizacion.escribirLog("sincronizacionExterna", "Error guardando importacion: " + strPres, null);
				}
			}
			else {
				return joResultado;
			}
		}		
		return joRespuesta;
	}
	
	/**
	 * Returns the local category id for an external group code, creating parent categories first.
	 * It reads gitnombre, gitultinive, gitnivel and gitcodigonivel from in_grupoitems. It takes
	 * the parent code as the leading characters left after dropping as many characters as
	 * gitcodigonivel has, and recurses on that code to get the parent id. The category is then
	 * found by code and updated, or inserted and logged through guardarImportacion.
	 */
	private JSONObject procesarGrupoExt(String strGrupo) {
		// Obtener parametros de conexion a Base de Datos externa
		parametrosExterno = new ParametrosExterno();
		JSONObject joPE = parametrosExterno.obtenerParametros();
		
		//Inicializar objetos JSON
		JSONObject joRespuesta = new JSONObject ();
		
			
		jaCampos = new JSONArray();
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
		joParametros = new JSONObject();
		
		JSONObject joTabla = new JSONObject();
		joTabla.put("tablaLocal", "categoria");
		joTabla.put("campoIdExt", "gitcodigo");
		joTabla.put("idExt", strGrupo);
		
		// Inicializar JSONArray
		jaCampos = new JSONArray();
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
		joParametros = new JSONObject();
		joRespuesta = new JSONObject();
		
		
		// Agregar Columnas
		jaCampos.add("gitnombre");
		jaCampos.add("gitultinive");
		jaCampos.add("gitnivel");
		jaCampos.add("gitcodigonivel");
		
		// Agregar Condiciones
		joCondicion.put("campo", "gitcodigo");
		joCondicion.put("valor", strGrupo);
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "in_grupoitems");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joRespuesta = new JSONObject();
		try
		{
			DataBase dataBaseExt = new DataBase((String)joPE.get("tipoBDExt"), (String)joPE.get("nombreBDExt"), (String)joPE.get("usuarioBDExt"), (String)joPE.get("passwordBDExt"), (String)joPE.get("hostBDExt"), (int)joPE.get("puertoBDExt"));
			joResultado =  dataBaseExt.consultar(joParametros, true);
			System.out.println("joResultado: " + joResultado.toString());
		}
		catch (Exception e)		{		
			e.printStackTrace();	
			blResultadoTipoItem = false;
			
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en la conexion a Base de datos consultando in_grupoitems");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		// Preset failure, returned when the group is not found in in_grupoitems.
		joRespuesta.put("resultado", false);
		joRespuesta.put("mensaje", "Grupo no encontrado en in_grupoitems: " + strGrupo);
		
		// Verificar resultado
		if ((boolean) joResultado.get("resultado")) {
			JSONObject joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			
			String strNombreGrupo = (String)joSalidaConsulta.get("gitnombre");
			String strUltimoNivel = (String)joSalidaConsulta.get("gitultinive");
			// gitnivel must be numeric; otherwise NumberFormatException leaves the method.
			int intNivel = Integer.parseInt((String)joSalidaConsulta.get("gitnivel"));
			
			String strCodigoNivel = (String)joSalidaConsulta.get("gitcodigonivel");
			strCodigoNivel = Cadena.eliminarEspacios(strCodigoNivel);
			String strGrupoPadre = "";
			// For example, group "0102" with level code "02" leaves 2 characters, so the parent is
			// "01"; "01" with level code "01" leaves 0 and becomes a root with parent 0.
			int intDifCodigos = strGrupo.length() - strCodigoNivel.length();
			// Resets the shared field so a root group gets parent 0 rather than an id left by an
			// earlier call.
			idCategoria = 0;
			
			// el codigo del grupo padre es el prefijo del codigo sin el codigo de nivel
			if(intDifCodigos > 0) {
				char[] chrGrupo = strGrupo.toCharArray();
				
				for(int i = 0; i < intDifCodigos; i++) {
					strGrupoPadre = strGrupoPadre + chrGrupo[i];
				}

				// Every ancestor is queried and updated again on each call, since
				// importarArticulos caches only the leaf code.
				joResultado = procesarGrupoExt(strGrupoPadre);
				if((boolean)joResultado.get("resultado")) {
					idCategoria = (int)joResultado.get("idCategoria");
				}
				else {
					return joResultado;
				}
			}
			
			categoria = new Categoria();
			categoria.setCodigo(strGrupo);
			// The search runs on the code alone; name, parent, level, tipo and estado are set
			// afterwards for the update or insert.
			JSONObject joResultadoBCtg = categoria.buscarCategoria();
			categoria.setNombre(strNombreGrupo);
			categoria.setIdCategoriaPadre(idCategoria);
			categoria.setNivel(intNivel);
			// "S" in gitultinive marks a leaf category, stored as final; any other value gives
			// nodo.
			if(strUltimoNivel.equals("S")) {
				categoria.setTipo("final");
			}
			else {
				categoria.setTipo("nodo");
			}
			
			categoria.setEstado("activo");
					
			// Verificar resultado
			if((boolean)joResultadoBCtg.get("resultado")) {
				JSONObject joResultadoCtg = categoria.actualizarCategoria();
				if((boolean)joResultadoCtg.get("resultado")) {
					joRespuesta.put("resultado", true);
					joRespuesta.put("idCategoria", categoria.getId());
				}
				else {
					joRespuesta.put("resultado", false);
					joRespuesta.put("mensaje", "Categoria: " + joResultadoCtg.get("mensaje"));
					joRespuesta.put("codigoDB", joResultadoCtg.get("codigoDB"));
				}
			}
			else {
				// A lookup failure with codigoDB "5" is returned; any other failure is treated as
				// not found and leads to an insert.
				if(joResultadoBCtg.get("codigoDB").equals("5")) {
					return joResultadoBCtg;
				}
				
				JSONObject joResultadoGCtg = categoria.grabarCategoria();
				if((boolean)joResultadoGCtg.get("resultado")) {
					// Obtener el id de la categoria creada
					int idCategoria = (int)joResultadoGCtg.get("id");
					joRespuesta.put("resultado", true);
					joRespuesta.put("idCategoria", idCategoria);

					// guardar registro en la tabla de importacion
					JSONObject joImportacion = new JSONObject();
					joImportacion.put("tablaLocal", "categoria");
					joImportacion.put("tablaExt", "in_grupoitems");
					joImportacion.put("campoIdLocal", "id");
					joImportacion.put("idLocal", Integer.toString(idCategoria));
					joImportacion.put("campoIdExt", "gitcodigo");
					joImportacion.put("idExt", strGrupo);
					
					System.out.println("lpq - joImportacion: " + joImportacion.toString());
					
					joResultado = guardarImportacion(joImportacion);
					if (!(boolean) joResultado.get("resultado")) {
						logSincronizacion.escribirLog("sincronizacionExterna", "Error guardando importacion en categoria: " + strGrupo, null);
					}
					
				}
				else {
					logSincronizacion.escribirLog("sincronizacionExterna", "Error guardando categoria: " + strGrupo, null);
					return joResultadoGCtg;
				}
			}
		}
		return joRespuesta;
	}
	
	/**
	 * Maps the four classifier codes of tipo item titCodigo to local attribute ids in idAtributos.
	 * It reads the codes from in_tipositems; for each non-empty code it checks in_atributos for
	 * its name, then updates the local atributo named by that code, or inserts it and logs the
	 * mapping. Empty slots get id 0. blResultadoTipoItem becomes true once the tipo is found, and
	 * the response of the last slot is returned unless a slot fails first.
	 */
	private JSONObject procesarTipoItemExt() {
		// Obtener parametros de conexion a Base de Datos externa
		parametrosExterno = new ParametrosExterno();
		JSONObject joPE = parametrosExterno.obtenerParametros();
		
		//Inicializar objetos JSON
		JSONObject joRespuesta = new JSONObject ();
		
			
		 jaCampos = new JSONArray();
		 joCondicion = new JSONObject();
		 jaCondiciones = new JSONArray();
		 joParametros = new JSONObject();
		
		// Agregar Columnas
		jaCampos.add("titclasificador1");
		jaCampos.add("titclasificador2");
		jaCampos.add("titclasificador3");
		jaCampos.add("titclasificador4");
		
		// Agregar Condiciones
		joCondicion.put("campo", "titcodigo");
		joCondicion.put("valor", titCodigo);
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		// agregar parametros a la consulta de in_tipositems
		joParametros.put("tabla", "in_tipositems");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		try
		{
			DataBase dataBaseExt = new DataBase((String)joPE.get("tipoBDExt"), (String)joPE.get("nombreBDExt"), (String)joPE.get("usuarioBDExt"), (String)joPE.get("passwordBDExt"), (String)joPE.get("hostBDExt"), (int)joPE.get("puertoBDExt"));
			joResultado =  dataBaseExt.consultar(joParametros, true);
			System.out.println("joResultado Atributo in_tipositems: " + joResultado.toString());
		}
		catch (Exception e) {
			e.printStackTrace();
			blResultadoTipoItem = false;
			joRespuesta.put("resultado", false);
			joRespuesta.put("codigoDB", "5");
			joRespuesta.put("mensaje", "Error a conexion a Base de datos externa en consultar in_tipositems");
			return joRespuesta;
		}
				
		// Verificar resultado
		if ((boolean) joResultado.get("resultado")) {
			blResultadoTipoItem = true;
			JSONObject joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			
			titClasificador1 = (String)joSalidaConsulta.get("titclasificador1");
			titClasificador2 = (String)joSalidaConsulta.get("titclasificador2");
			titClasificador3 = (String)joSalidaConsulta.get("titclasificador3");
			titClasificador4 = (String)joSalidaConsulta.get("titclasificador4");
			
			String[] strAtributos = { titClasificador1, titClasificador2, titClasificador3, titClasificador4};
			int intTotAtributos = strAtributos.length;
			
			System.err.println("lpq - total atributos: " + intTotAtributos);
			
			try {
				for(int i=0; i<intTotAtributos; i++) {
					joRespuesta = new JSONObject();
					try {
						
						String strNombreAtributo = strAtributos[i];
						System.out.println("lpq - nombreAtributo: " + strNombreAtributo);
						
						// Codes of one character or less, such as "" or "X", count as empty and
						// get id 0.
						if(strAtributos[i] == null || strAtributos[i].length() <= 1) {
							idAtributos[i] = 0;
							joRespuesta.put("resultado", true);
							
							continue;
							
						}						
						// insertar atributo en tabla atributo de la Base de Datos Local
						
						JSONObject joTabla = new JSONObject();
						joTabla.put("tablaLocal", "atributo");
						joTabla.put("campoIdExt", "atrcodigo");
						joTabla.put("idExt", strAtributos[i]);
						
						// An attribute code missing from in_atributos aborts the whole tipo item.
						joResultado = consultarAtributoExt(strAtributos[i]);
						if(!(boolean)joResultado.get("resultado")) {
							joRespuesta.put("resultado", false);
							joRespuesta.put("mensaje", "Consultar atributo Ext" + joResultado.get("mensaje"));
							joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
							return joRespuesta;
						}
						
							atributo = new Atributo();
							// The local name is the external code, and the description is the
							// external atrnombre.
							atributo.setNombre(strAtributos[i]);
							JSONObject joResultadoAtr = atributo.buscarAtributo();
							atributo.setDescripcion((String)joResultado.get("nombreAtributo"));
							atributo.setEstado("activo");
							
							if((boolean)joResultadoAtr.get("resultado")) {
								JSONObject joResultadoUpdAtr = atributo.actualizarAtributo();
								if((boolean)joResultadoUpdAtr.get("resultado")) {
									idAtributos[i] = atributo.getId();
									joRespuesta.put("resultado", true);
								}
								else {
									joRespuesta.put("resultado", false);
									joRespuesta.put("mensaje", "Atributo: " + joResultadoUpdAtr.get("mensaje"));
									joRespuesta.put("codigoDB", joResultadoUpdAtr.get("codigoDB"));
									return joRespuesta;
								}
							}
							else {
								// A codigoDB "5" from the lookup is returned; other failures lead
								// to an insert.
								if(joResultadoAtr.get("codigoDB").equals("5")) {
									return joResultadoAtr;
								}
								joResultado = atributo.grabarAtributo();
								if ((boolean) joResultado.get("resultado")) {
									// Obtener el id del atributo creado
									atributo.setId((int) joResultado.get("id"));
									idAtributos[i] = atributo.getId();
									
									joRespuesta.put("resultado", true);
									
									JSONObject joImportacion = new JSONObject();
									joImportacion.put("tablaLocal", "atributo");
									joImportacion.put("tablaExt", "in_atributos");
									joImportacion.put("campoIdLocal", "id");
									joImportacion.put("idLocal", Integer.toString((int) joResultado.get("id")));
									joImportacion.put("campoIdExt", "atrcodigo");
									joImportacion.put("idExt", strAtributos[i]);
									joResultado = guardarImportacion(joImportacion);
									if (!(boolean) joResultado.get("resultado")) {
										logSincronizacion.escribirLog("sincronizacionExterna", "Error guardando importacion en atributo: " + strAtributos[i], null);
									}
								}
								else {
									logSincronizacion.escribirLog("sincronizacionExterna", " Error guardando atributo: " + strAtributos[i], null);
								
									joRespuesta.put("resultado", false);
									joRespuesta.put("mensaje", "Atributo: " + joResultado.get("mensaje"));
									joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
									return joRespuesta;						
								}
							}
						
					} catch (Exception e)
					{
						// Any exception in a slot returns codigoDB "2" and stops the remaining
						// slots.
						e.printStackTrace();
						logSincronizacion.escribirLog("sincronizacionExterna", "Error en atributos",  e);
						joRespuesta.put("resultado", false);
						joRespuesta.put("mensaje", "Error en atributos");
						joRespuesta.put("codigoDB", "2");
						return joRespuesta;
					}
				}					
				return joRespuesta;
			}
			catch (Exception e2) {
				
				e2.printStackTrace();
				logSincronizacion.escribirLog("sincronizacionExterna",  "Error en atributos", e2);
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error procesando atributos ..");
				joRespuesta.put("codigoDB", "2");
				return joRespuesta;
			}
		}
		return joRespuesta;
	}
	
	/**
	 * Records one pair of local and external ids. It finds or creates the importacion header for
	 * the local table, asks for the next item number, and writes the item_importacion row; only
	 * resultado is returned. If the header cannot be created, the row is written under importacion
	 * id 0 and nothing is cached, so the next call tries again.
	 */
	private JSONObject guardarImportacion(JSONObject joImportacion) {
		
		int idImportacion = 0;
		int item = 0;
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultadoImp;
		
		String strTablaLocal = (String) joImportacion.get("tablaLocal");
		String strTablaExt = (String) joImportacion.get("tablaExt");
		String strCampoIdLocal = (String) joImportacion.get("campoIdLocal");
		String strIdLocal = (String) joImportacion.get("idLocal");
		String strCampoIdExt = (String) joImportacion.get("campoIdExt");
		String strIdExt = (String) joImportacion.get("idExt");
		String strAccion = (String) joImportacion.get("accion");
		
		// Headers are created lazily, at most one per local table per cycle once creation
		// succeeds.
		if(!htTablas.containsKey(strTablaLocal)) {
			joResultadoImp= grabarImportacion(strTablaLocal, strTablaExt);
			if((boolean)joResultadoImp.get("resultado")) {
				idImportacion = (int)joResultadoImp.get("id");
				htTablas.put(strTablaLocal, idImportacion);
			}
		}
		else {
			idImportacion = htTablas.get(strTablaLocal);
		}
		
		// obtener siguiente Item de importacion
		joResultadoImp = obtenerItemSiguienteImportacion(idImportacion);
		
		// If the next-number query fails, the item stays 0.
		if((boolean) joResultadoImp.get("resultado")){
			item = (int)joResultadoImp.get("item");
		}
		
		JSONObject joItemImportacion = new JSONObject();
		joItemImportacion.put("idImportacion", idImportacion);
		joItemImportacion.put("item", item);
		joItemImportacion.put("campoIdLocal", strCampoIdLocal);
		joItemImportacion.put("idLocal", strIdLocal);
		joItemImportacion.put("campoIdExt", strCampoIdExt);
		joItemImportacion.put("idExt", strIdExt);
		joItemImportacion.put("accion", strAccion);
		
		joResultadoImp = grabarItemImportacion(joItemImportacion);
		
		if ((boolean) joResultadoImp.get("resultado")) {
			joRespuesta.put("resultado", true);
		}
		else {
			joRespuesta.put("resultado", false);
		}
		
		return joRespuesta;
		
	}
	
	/**
	 * Inserts one item_importacion row in the local database through grabarGeneral with the six
	 * mapping columns and retornaId false, unlike grabarImportacion. A connection error gives
	 * codigoDB "5".
	 */
	private JSONObject grabarItemImportacion(JSONObject joItemImportacion) {
		JSONObject joItmImp= new JSONObject();
		JSONObject joPE = new JSONObject();
		
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();
		
		jaCampos = new JSONArray();
		jaCondiciones = new JSONArray();
		
		// inicializar JSONObject
		joParametros = new JSONObject();
		
		JSONObject joRespuesta = new JSONObject();
		
		System.out.println("lpq - joItemImportacion:.... " + joItemImportacion.toString());
		
		// Obtener parametros Externos
		parametrosExterno = new ParametrosExterno();
		joPE = parametrosExterno.obtenerParametros();
		
		// Columna id_importacion
		joCampo = new JSONObject();
		joCampo.put("campo", "id_importacion");
		joCampo.put("valor", Integer.toString((int) joItemImportacion.get("idImportacion")));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		// Columna item
		joCampo = new JSONObject();
		joCampo.put("campo", "item");
		joCampo.put("valor", Integer.toString((int) joItemImportacion.get("item")));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);

		// Columna campo_id_local
		joCampo = new JSONObject();
		joCampo.put("campo", "campo_id_local");
		joCampo.put("valor", joItemImportacion.get("campoIdLocal"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);

		// Columna id_local
		joCampo = new JSONObject();
		joCampo.put("campo", "id_local");
		joCampo.put("valor", joItemImportacion.get("idLocal"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		// Columna campo_id_externa
		joCampo = new JSONObject();
		joCampo.put("campo", "campo_id_externa");
		joCampo.put("valor", joItemImportacion.get("campoIdExt"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		// Columna id_externa
		joCampo = new JSONObject();
		joCampo.put("campo", "id_externa");
		joCampo.put("valor", joItemImportacion.get("idExt"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);		
		
		// agregar parametros a la tabla de item_importacion
		joItmImp.put("tabla", "item_importacion");
		joItmImp.put("camposAccion", jaCamposAccion);
		joItmImp.put("retornaId", false);
		
		// agregar la tabla al objeto de Acciones
		jaAcciones.add(joItmImp);
		
		// agregar la tabla al parametro
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);
		
		try
		{
			// Uses the BDLocal parameters, while the external queries use the BDExt ones.
			DataBase dataBaseLocal = new DataBase((String)joPE.get("tipoBDLocal"), (String)joPE.get("nombreBDLocal"), (String)joPE.get("usuarioBDLocal"), (String)joPE.get("passwordBDLocal"), (String)joPE.get("hostBDLocal"), (int)joPE.get("puertoBDLocal"));
			joResultado =  dataBaseLocal.grabarGeneral(joParametros, true);
			
			System.out.println("lpq - joRespuesta Importacion: " + joResultado.toString());
		}
		catch(Exception e) {
			e.printStackTrace();
			
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error grabando");
			joRespuesta.put("codigoDB", "5");
			
			return joRespuesta;
		}
		
		if ((boolean) joResultado.get("resultado")) {
			joRespuesta.put("resultado", true);
		}
		else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error grabando");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		
		return joRespuesta;
	}
	
	/**
	 * Computes the next item number as max(item) + 1 for one importacion id in the local database,
	 * so a maximum of "7" gives 8. A false query result gives 1, and only a connection error
	 * reports resultado false.
	 */
	private JSONObject obtenerItemSiguienteImportacion(int idImportacion) {

		// obtener parametros conexion a Base de Datos Local
		parametrosExterno = new ParametrosExterno();
		JSONObject joPE = parametrosExterno.obtenerParametros();

		// Inicializar JSONArray
		jaCampos = new JSONArray();
		jaCondiciones = new JSONArray();

		// Inicializar objetos JSONObject
		joParametros = new JSONObject();
		JSONObject joRespuesta = new JSONObject();

		// Agregar Columnas
		jaCampos.add("max(item) as item");

		// Agregar Condiciones
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_importacion");
		joCondicion.put("valor", Integer.toString(idImportacion));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		// agregar parametros a la tabla de consulta
		joParametros.put("tabla", "item_importacion");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		joRespuesta = new JSONObject();
		try {
			DataBase dataBaseLocal = new DataBase((String) joPE.get("tipoBDLocal"), (String) joPE.get("nombreBDLocal"),
					(String) joPE.get("usuarioBDLocal"), (String) joPE.get("passwordBDLocal"),
					(String) joPE.get("hostBDLocal"), (int) joPE.get("puertoBDLocal"));
			joResultado = dataBaseLocal.consultar(joParametros, true);

			System.out.println("joResultado: " + joResultado.toString());
		} catch (Exception e) {
			e.printStackTrace();

			joRespuesta.put("resultado", false);
			joRespuesta.put("codigoDB", "5");
			joRespuesta.put("mensaje", "Error a conexion a Web Service");

			return joRespuesta;
		}

		if ((boolean) joResultado.get("resultado")) {
			joRespuesta.put("resultado", true);
			JSONObject joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			
			joRespuesta.put("item", Integer.parseInt((String)joSalidaConsulta.get("item")) + 1);
		} else {
			joRespuesta.put("resultado", true);
			JSONObject joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			joRespuesta.put("item", 1);
		}
		
		return joRespuesta;
	}
	
	/**
	 * Inserts an importacion header for a pair of local and external tables, tied to
	 * idProcesoImportacion, and returns its generated key as "id". claveGenerada is read through
	 * toString, so a numeric key and a string key both parse.
	 */
	private JSONObject grabarImportacion(String tablaLocal, String tablaExt) {
		JSONObject joImp= new JSONObject();
		JSONObject joPE = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();
		
		jaCampos = new JSONArray();
		jaCondiciones = new JSONArray();
		
		// inicializar JSONObject
		joParametros = new JSONObject();
		
		// Obtener parametros Externos
		parametrosExterno = new ParametrosExterno();
		joPE = parametrosExterno.obtenerParametros();
		
		// Columna tabla_local
		joCampo = new JSONObject();
		joCampo.put("campo", "tabla_local");
		joCampo.put("valor", tablaLocal);
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		// Columna tabla_externa
		joCampo = new JSONObject();
		joCampo.put("campo", "tabla_externa");
		joCampo.put("valor", tablaExt);
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);

		// Columna id_proceso_importacion
		joCampo = new JSONObject();
		joCampo.put("campo", "id_proceso_importacion");
		joCampo.put("valor", Integer.toString(idProcesoImportacion));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		// agregar parametros a la tabla de importacion
		joImp.put("tabla", "importacion");
		joImp.put("camposAccion", jaCamposAccion);
		joImp.put("retornaId", true);
		
		// agregar la tabla al objeto de Acciones
		jaAcciones.add(joImp);
		
		// agregar la tabla al parametro
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);
		
		try
		{
			DataBase dataBaseLocal = new DataBase((String)joPE.get("tipoBDLocal"), (String)joPE.get("nombreBDLocal"), (String)joPE.get("usuarioBDLocal"), (String)joPE.get("passwordBDLocal"), (String)joPE.get("hostBDLocal"), (int)joPE.get("puertoBDLocal"));
			joResultado =  dataBaseLocal.grabarGeneral(joParametros, true);
			System.out.println("lpq - joRespuesta Importacion: " + joResultado.toString());
		}
		catch(Exception e) {
			e.printStackTrace();
			
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error grabando");
			joRespuesta.put("codigoDB", "5");			
			return joRespuesta;
		}
		if ((boolean) joResultado.get("resultado")) {
			joRespuesta.put("resultado", true);
			joRespuesta.put("id", Integer.parseInt(joResultado.get("claveGenerada").toString()));
		}
		else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error grabando");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		
		return joRespuesta;
	}
	
	/**
	 * Looks up the local id mapped to an external id by joining importacion and item_importacion
	 * on the header id and filtering by external field, external id and local table. It returns
	 * the id parsed from id_local, or codigoDB "4" when no row matches.
	 */
	private JSONObject consultarTablaSinc(JSONObject joTabla) {
		JSONObject joRespuesta;

		// Obtener parametros conexion a Base de Datos Local
		parametrosExterno = new ParametrosExterno();
		JSONObject joPE = parametrosExterno.obtenerParametros();

		// inicializar Arrays
		jaCampos = new JSONArray();
		jaCondiciones = new JSONArray();

		// inicializar JSONObject
		joParametros = new JSONObject();
		
		String strTablaLocal = (String)joTabla.get("tablaLocal");
		String strCampoIdExt = (String)joTabla.get("campoIdExt");
		String strIdExt = (String)joTabla.get("idExt");
		
		// Agregar Columnas
		jaCampos.add("itimp.id_local as id_local");

		// Agregar Condiciones
		joCondicion = new JSONObject();
		joCondicion.put("campo", "itimp.campo_id_externa");
		joCondicion.put("valor", strCampoIdExt);
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "itimp.id_externa");
		joCondicion.put("valor", strIdExt);
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "imp.tabla_local");
		joCondicion.put("valor", strTablaLocal);
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "importacion imp inner join item_importacion itimp on imp.id = itimp.id_importacion ");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		joRespuesta = new JSONObject();
		try {
			DataBase dataBaseLocal = new DataBase((String) joPE.get("tipoBDLocal"), (String) joPE.get("nombreBDLocal"),
					(String) joPE.get("usuarioBDLocal"), (String) joPE.get("passwordBDLocal"),
					(String) joPE.get("hostBDLocal"), (int) joPE.get("puertoBDLocal"));
			joResultado = dataBaseLocal.consultar(joParametros, true);

			System.out.println("joResultado consultar atributo sinc: " + joResultado.toString());
		} catch (Exception e) {
			e.printStackTrace();

			joRespuesta.put("resultado", false);
			joRespuesta.put("codigoDB", "5");
			joRespuesta.put("mensaje", "Error a conexion a Web Service");

			return joRespuesta;
		}

		if ((boolean) joResultado.get("resultado")) {
			joRespuesta.put("resultado", true);
			JSONObject joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			joRespuesta.put("id", Integer.parseInt((String)joSalidaConsulta.get("id_local")));
		} 
		else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("codigoDB", "4");
			joRespuesta.put("mensaje", "Sin registros");
		}
		return joRespuesta;
	}
	
	/**
	 * Reads atrnombre from in_atributos for one attribute code and returns it as "nombreAtributo".
	 * A failed lookup passes on the database's codigoDB and mensaje, and a connection error gives
	 * codigoDB "5".
	 */
	private JSONObject consultarAtributoExt(String strAtributo) {
		// obtener parametros Base de Datos Externa
		parametrosExterno = new ParametrosExterno();
		JSONObject joPE = parametrosExterno.obtenerParametros();

		//Inicializar objetos JSON
		JSONObject joRespuesta = new JSONObject();
		joResultado = new JSONObject();
		joParametros = new JSONObject();
		joCondicion = new JSONObject();
		
		jaCampos = new JSONArray();
		jaCondiciones = new JSONArray();

		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
		
		// Agregar Columnas
		jaCampos.add("atrnombre");
		
		// Agregar Condiciones
		joCondicion.put("campo", "atrcodigo");
		joCondicion.put("valor", strAtributo);
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		// agregar parametros a la tabla
		joParametros.put("tabla", "in_atributos");			
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);			

		try{
			DataBase dataBaseExt = new DataBase((String)joPE.get("tipoBDExt"), (String)joPE.get("nombreBDExt"), (String)joPE.get("usuarioBDExt"), (String)joPE.get("passwordBDExt"), (String)joPE.get("hostBDExt"), (int)joPE.get("puertoBDExt"));
			joResultado =  dataBaseExt.consultar(joParametros, true);
			
			
			System.out.println("lpq - jsonResultado in_atributos: " + joResultado.toString());
		}
		catch(Exception ex){
			ex.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("codigoDB", "5");
			joRespuesta.put("mensaje", "Error en conexion a Base de Datos externa consultando in_atributos");
			return joRespuesta;
		}

		if ((boolean) joResultado.get("resultado")) {
			JSONObject joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			joRespuesta.put("resultado", true);
			joRespuesta.put("nombreAtributo", joSalidaConsulta.get("atrnombre"));
		} 
		else {
			System.out.println("sin registros");
			joRespuesta.put("resultado", false);
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
			joRespuesta.put("mensaje", joResultado.get("mensaje"));
		}
		return joRespuesta;
	}
	
	private void importarUnidadMedida(int id) {
		System.out.println("lpq - id: " + id);
	}

	/**
	 * Returns the date of the latest stamp, taken by whichever of run,
	 * prepararPendienteSincronizacion or actualizarTablaSincronizacion ran last.
	 */
	public String getFecha() {
		return fecha;
	}

	public String getHora() {
		return hora;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}
	
	
}
