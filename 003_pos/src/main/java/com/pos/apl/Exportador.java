/*
 * Runs a background thread that keeps pushing locally recorded records to a remote synchronization
 * web service. Each cycle of run checks that the service answers, records the cycle time through a
 * fresh ProcesoExportacion, reads the wait interval from the intervaloSincPos parameter and calls
 * exportar, which works through nine record kinds in a fixed order. For most kinds the pending
 * rows of this host are listed, each row's idTabla key is split into query conditions, and a
 * parent/child table descriptor goes to ProcesoExportacion.exportarTablasPadre, whose outcome
 * comes back under the "resultado" key of the shared htTablas map. Successful rows pass through
 * preparaExportacionPadre, which queues a follow-up update entry and stamps the original row ok or
 * nok, while failed rows are stamped nok directly. The current process, license, parameter and
 * pending-row objects live in fields that every method overwrites, so the order of calls inside a
 * cycle matters.
 */
package com.pos.apl;

import com.pos.Pos.PosWSServiceLocatorSinc;
import com.pos.Pos.PosWSSinc;
import com.pos.db.Parametro;
import com.pos.db.PendienteExportacion;
import com.pos.db.ProcesoExportacion;
import com.pos.db.Usuario;
import com.pos.util.FuncionesFecha;
import com.pos.util.LicenciaHostSinc;
import com.pos.util.LogSincronizacion;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaHost;

/**
 * Extends Thread, so start() runs run() on its own thread. The loop is guarded by procesoActivo,
 * and run leaves it only through the return after an unexpected parameter error or through an
 * uncaught exception.
 */
public class Exportador extends Thread{
 
    /**
     * Date of the current cycle in yyyy-MM-dd form, refreshed at the start of every cycle that
     * reaches the service.
     */
    private String fecha;
    /**
     * Time of the current cycle as given by FuncionesFecha.horaSistema, refreshed together with
     * fecha.
     */
    private String hora;
    /**
     * fecha and hora joined by one space. It is handed to ProcesoExportacion.setFecha before
     * actualizarProcesoExportacion records the cycle.
     */
    private String fechaTimestamp;
    /**
     * Loop guard for run. It starts true and is not reassigned anywhere in this class.
     */
    private boolean procesoActivo = true;
    /**
     * Reset to false each cycle. It becomes true only when the sincronizacionXEvento lookup
     * succeeds and its value is exactly the string "true", compared case-sensitively.
     */
    private boolean blnSincronizacionEvento;
    
    /**
     * Map that every exportarTablasPadre call receives and then replaces with its return value.
     * The entry under "resultado" holds the outcome of the most recent parent export, and the
     * export methods remove that entry after each row so the next row is judged only on its own
     * result.
     */
    public Hashtable<String, JSONArray	> htTablas = new Hashtable<>();    
    /**
     * Replaced by a new LicenciaHostSinc at the start of each export method. getIdHost selects
     * which pending rows belong to this host, and getIdHostPadre is compared with the
     * hostInventario parameter.
     */
    LicenciaHostSinc 			licenciaHost;
    /**
     * Created anew in run on every cycle that reaches the service, before exportar is called.
     * Every exporting method calls methods on it, so exportar depends on run having set it first.
     */
    ProcesoExportacion 			procesoExportacion;
	/**
	 * Reused for every parameter lookup. It is reassigned before each lookup, so its value is only
	 * meaningful just after the matching consultarParametro call.
	 */
	Parametro 					parametro;
	/**
	 * Reassigned for each pending-row listing and for each status update, so it never carries
	 * state from one row into the next.
	 */
	PendienteExportacion 		pendienteExportacion;
	/**
	 * Used only by exportarUsuario, which loads the user named by a pending row and then updates
	 * its password record.
	 */
	Usuario						usuario;
	/**
	 * The single logger of this thread. Every entry is written under the "exportacionPos"
	 * category.
	 */
	LogSincronizacion 			logExportacion = new LogSincronizacion();
	
	/**
	 * Single condition that exportarTercero builds before adding it to the shared condition list.
	 */
	JSONObject 					joCondicionExportacion;
	/**
	 * Condition list sent as "jsonCondiciones". The other export methods rebuild it for each
	 * pending row, and exportarTercero builds it once per call.
	 */
	JSONArray 					jaCondicionesExportacion;
	
   
    
    /**
     * Main loop. A cycle whose service check fails only waits 10 s. A reachable cycle records the
     * process time, reads its parameters, exports once and then sleeps for the configured
     * interval.
     */
    public void run() {

    	// Waits 800 ms before the first probe. An interrupt here is only logged, and the loop
    	// starts right away.
    	try {
    		System.out.println("lpq - Espera antes del inicio del proceso");
			sleep(800);
		} catch (InterruptedException e) {
			logExportacion.escribirLog("exportacionPos", "Error en timer", e);
			e.printStackTrace();
		}	

        // Each pass builds a new service locator and port, so a service that dropped out in an
        // earlier pass is probed again from scratch.
        while (procesoActivo) {
        	
        	// Starts true but is always overwritten, either by the service's answer or by false in
        	// the catch block.
        	boolean estadoWebService = true; 
        	PosWSServiceLocatorSinc slWSPos = null;
        	PosWSSinc posWs = null;
        	
        	try {
        		// getPosWSPort plus muestraEstadoSinc work as a reachability probe. Any exception,
        		// including one from creating the locator, counts as the service being down.
        		slWSPos = new PosWSServiceLocatorSinc();
				posWs = slWSPos.getPosWSPort();
				estadoWebService = posWs.muestraEstadoSinc();
        		System.out.println("lpq - conectado a Web Service");
			} catch (Exception e) {
				estadoWebService = false;
				logExportacion.escribirLog("exportacionPos", "Error en la conexion a WebService", e);
			}
        	
        	// With the service down nothing is exported in this pass. The thread waits 10000 ms
        	// and probes again, so a failing service is polled every 10 s.
        	if (!estadoWebService){
        		System.out.println("Sin conexion a web service");
        		
        		try {
					sleep(10000);
				} catch (InterruptedException e) {
					logExportacion.escribirLog("exportacionPos", "Error en timer", e);
					e.printStackTrace();
				}		
		        
        		
        	}else {
        		
        		//obtiene la fecha del procesamiento
        		fecha				= FuncionesFecha.fechaSistema("yyyy-MM-dd");
        		// Date and time are read in two separate calls, so fechaTimestamp combines the
        		// date from one moment with the time from a slightly later one.
        		hora				= FuncionesFecha.horaSistema();
        		fechaTimestamp		= fecha + " " + hora; 

        		

        		//Actualiza el proceso en la base de datos
        		procesoExportacion = new ProcesoExportacion();

        		// The event-sync flag is cleared before the lookup so that a failed or non-"true"
        		// lookup leaves it false for this cycle.
        		blnSincronizacionEvento = false;
        		parametro = new Parametro();
        		parametro.setParametro("sincronizacionXEvento");
        		// consultarParametro reports success under "resultado". On success the looked-up
        		// value is read through getValor, and on failure "codigoDB" and "mensaje" describe
        		// the error.
        		JSONObject joResultadoPrm	= parametro.consultarParametro();
        		if ((boolean)joResultadoPrm.get("resultado")){
        			// Only the exact string "true" switches the flag on. Values such as "TRUE" or
        			// "1" leave it false.
        			if (parametro.getValor().equals("true")){
        				blnSincronizacionEvento = true;
        			}
        		}else{
        			// Any failure code other than "5" logs the message and returns from run, which
        			// ends the thread for good.
        			if (!joResultadoPrm.get("codigoDB").equals("5")){
						logExportacion.escribirLog("exportacionPos", joResultadoPrm.get("mensaje") + " en parametro", null);
        				return;
        			}else{
        				// Code "5", logged here as a connection error, waits 10 s and then falls
        				// through. This same cycle still records the process time and runs the
        				// export.
        				logExportacion.escribirLog("exportacionPos", joResultadoPrm.get("mensaje") + " Error en conexion", null);
        				try {
        					sleep(10000);
        				} catch (InterruptedException e) {
        					logExportacion.escribirLog("exportacionPos", "Error en timer", e);
        					e.printStackTrace();
        				}		
        			}
        		}
        				
        				
        		// Stamps the process record with this cycle's date and time before anything is
        		// exported.
        		procesoExportacion.setFecha(fechaTimestamp);
        		procesoExportacion.actualizarProcesoExportacion();       		

    	        // Default interval of 10000 ms. It applies when the parameter cannot be parsed and
    	        // serves as the floor for every configured value.
    	        int intIntervaloSincronizacion = 10000;
    	        try {
    	        	// A fresh Parametro is used for the interval lookup. Its result object is not
    	        	// checked, so the parse below decides the outcome.
    	        	parametro = new Parametro();
    	        	parametro.setParametro("intervaloSincPos");
    	        	parametro.consultarParametro();
    	        	try {
    	        		// The parameter is given in seconds. For example "30" gives 30000 ms. A
    	        		// non-numeric or null value makes parseInt throw, and the catch below
    	        		// restores 10000.
    	        		intIntervaloSincronizacion = Integer.parseInt(parametro.getValor())*1000;
    	        	} catch(NumberFormatException e) {
    	        		intIntervaloSincronizacion = 10000;
    	        		e.printStackTrace();
    	        		System.err.println("lpq - imprime error en NumberFormatException");
    	        	}
    	        	// Clamps short intervals. For example "5" gives 5000 ms, which is raised to
    	        	// 10000, so cycles never wait less than 10 s.
    	        	if (intIntervaloSincronizacion < 10000 ) {
    	        		intIntervaloSincronizacion = 10000;
    	        	}
    	        	// Exports before sleeping. The time between the starts of two cycles is the
    	        	// export duration plus the interval.
    	        	exportar();
    	        	sleep(intIntervaloSincronizacion);
    	        }catch (InterruptedException e) {
					logExportacion.escribirLog("exportacionPos", "Error en timer", e);
					e.printStackTrace();
    	        } catch(NumberFormatException e) {
    	        	intIntervaloSincronizacion = 10000;
    	        	e.printStackTrace();		
					System.err.println("lpq - imprime error en NumberFormatException");
    	        }

        	}


        }
    }

    /**
     * Fixed export order, with cliente and tercero ahead of the documents. A return inside one
     * method only stops that method's remaining rows, and the later methods still run in the same
     * cycle.
     */
    private void exportar(){
    	exportarCliente();
    	exportarTercero();
		exportarUsuario();
    	exportarFacturas();
    	exportarRemision();
    	exportarDevolucionVenta();
    	exportarReciboCaja();
    	exportarDevolucionCaja();
    	exportarRedencionDocumentoCaja();
    	
    }
    
    /**
     * Exports pending invoices. For every pending "factura" row it sends the invoice with its
     * item, payment-method (with nested VAT) and discount-authorization children. When this host
     * keeps inventory, it deducts the sale before marking the row done.
     */
    private void exportarFacturas() {
    	JSONObject 	joCondicion			= new JSONObject();
    	JSONObject 	joParametros		= new JSONObject();
    	JSONObject 	joPadre				= new JSONObject();
    	JSONObject 	joHija				= new JSONObject();
    	JSONObject 	joIdTabla			= new JSONObject();
    	
    	// Stays empty and serves as the child list of iva_medio_pago_factura, which makes that
    	// table a leaf of the tree.
    	JSONArray 	jaHijaUsuario 			= new JSONArray();
    	JSONArray 	jaHijasMedioPago 		= new JSONArray();
    	JSONArray 	jaHijasPadre 			= new JSONArray();
    	JSONArray 	jaHija 					= new JSONArray();
        JSONArray 	jaIdTabla 				= new JSONArray();

    	
        // Descriptor for item_factura. It is keyed by id_caja, numero and item, all as int, has no
        // children of its own, and is marked padre false so it is exported only beneath its
        // parent.
        joHija						= new JSONObject();
        jaHija 						= new JSONArray();
    	joHija.put("tabla", 	"item_factura");
      	joIdTabla					= new JSONObject();
       	jaIdTabla					= new JSONArray();
        joIdTabla.put("campo", 	"id_caja"); 	
        joIdTabla.put("idHija", ""); 	
        joIdTabla.put("tipo",	"int"); 
        jaIdTabla.add(joIdTabla);
        joIdTabla= new JSONObject();
        joIdTabla.put("campo", 	"numero"); 	
        joIdTabla.put("idHija", ""); 	
        joIdTabla.put("tipo", 	"int"); 
        jaIdTabla.add(joIdTabla);     
        joIdTabla= new JSONObject();
        joIdTabla.put("campo", 	"item"); 	
        joIdTabla.put("idHija", ""); 	
        joIdTabla.put("tipo", 	"int"); 
        jaIdTabla.add(joIdTabla);        
        joHija.put("jaIdTabla", jaIdTabla);
        joHija.put("orderBy", 	"item"); 	
        joHija.put("orden", 	""); 	
        joHija.put("hija",jaHija); 
        joHija.put("padre",false);
        jaHijasPadre.add(joHija);
    	
    	
    	// The child list of the invoice is kept in jaHijasPadre. The same array is attached to
    	// every parent descriptor built in the loop below.
    	joPadre.put("hija",	jaHijasPadre);

        // Descriptor for iva_medio_pago_factura. It carries the extra key id_base_iva and is
        // sorted by "item, id_base_iva". It goes into jaHijasMedioPago rather than jaHijasPadre,
        // so it sits beneath medio_pago_factura.
        joHija						= new JSONObject();
        jaHija 						= new JSONArray();
    	joHija.put("tabla", 	"iva_medio_pago_factura");
       	joIdTabla					= new JSONObject();
       	jaIdTabla					= new JSONArray();
        joIdTabla.put("campo", 	"id_caja"); 	
        joIdTabla.put("idHija", ""); 	
        joIdTabla.put("tipo",	"int"); 
        jaIdTabla.add(joIdTabla);
        joIdTabla= new JSONObject();
        joIdTabla.put("campo", 	"numero"); 	
        joIdTabla.put("idHija", ""); 	
        joIdTabla.put("tipo", 	"int"); 
        jaIdTabla.add(joIdTabla);        
        joIdTabla= new JSONObject();
        joIdTabla.put("campo", 	"item"); 	
        joIdTabla.put("idHija", ""); 	
        joIdTabla.put("tipo", 	"int"); 
        jaIdTabla.add(joIdTabla);        
        joIdTabla= new JSONObject();
        joIdTabla.put("campo", 	"id_base_iva"); 	
        joIdTabla.put("idHija", ""); 	
        joIdTabla.put("tipo", 	"int"); 
        jaIdTabla.add(joIdTabla);        
      
        joHija.put("jaIdTabla", jaIdTabla);
        joHija.put("orderBy", 	"item, id_base_iva"); 	
        joHija.put("orden", 	""); 	
        joHija.put("hija",jaHijaUsuario); 
        joHija.put("padre",false);
        jaHijasMedioPago.add(joHija);
    	
        // Descriptor for medio_pago_factura, whose children are jaHijasMedioPago. This gives a
        // three-level tree: factura, then medio_pago_factura, then iva_medio_pago_factura.
        joHija						= new JSONObject();
        jaHija 						= new JSONArray();
    	joHija.put("tabla", 	"medio_pago_factura");
       	joIdTabla					= new JSONObject();
       	jaIdTabla					= new JSONArray();
        joIdTabla.put("campo", 	"id_caja"); 	
        joIdTabla.put("idHija", ""); 	
        joIdTabla.put("tipo",	"int"); 
        jaIdTabla.add(joIdTabla);
        joIdTabla= new JSONObject();
        joIdTabla.put("campo", 	"numero"); 	
        joIdTabla.put("idHija", ""); 	
        joIdTabla.put("tipo", 	"int"); 
        jaIdTabla.add(joIdTabla);        
        joIdTabla= new JSONObject();
        joIdTabla.put("campo", 	"item"); 	
        joIdTabla.put("idHija", ""); 	
        joIdTabla.put("tipo", 	"int"); 
        jaIdTabla.add(joIdTabla);        
      
        joHija.put("jaIdTabla", jaIdTabla);
        joHija.put("orderBy", 	"item"); 	
        joHija.put("orden", 	""); 	
        joHija.put("hija",jaHijasMedioPago); 
        joHija.put("padre",false);
        jaHijasPadre.add(joHija);
    	
        // Descriptor for autorizacion_descuento. It is a leaf keyed like item_factura and is the
        // last child added under the invoice.
        joHija						= new JSONObject();
        jaHija 						= new JSONArray();
    	joHija.put("tabla", 	"autorizacion_descuento");
       	joIdTabla					= new JSONObject();
       	jaIdTabla					= new JSONArray();
        joIdTabla.put("campo", 	"id_caja"); 	
        joIdTabla.put("idHija", ""); 	
        joIdTabla.put("tipo",	"int"); 
        jaIdTabla.add(joIdTabla);
        joIdTabla= new JSONObject();
        joIdTabla.put("campo", 	"numero"); 	
        joIdTabla.put("idHija", ""); 	
        joIdTabla.put("tipo", 	"int"); 
        jaIdTabla.add(joIdTabla);        
        joIdTabla= new JSONObject();
        joIdTabla.put("campo", 	"item"); 	
        joIdTabla.put("idHija", ""); 	
        joIdTabla.put("tipo", 	"int"); 
        jaIdTabla.add(joIdTabla);        
      
        joHija.put("jaIdTabla", jaIdTabla);
        joHija.put("orderBy", 	"item"); 	
        joHija.put("orden", 	""); 	
        joHija.put("hija",jaHija); 
        joHija.put("padre",false);
        jaHijasPadre.add(joHija);
      
        
        // Loads the synchronization license so the pending list below is filtered by this host's
        // id.
        licenciaHost = new LicenciaHostSinc();
    	licenciaHost.obtenerLicenciaSinc();
    	    	
    	// Lists rows of the "factura" table that originate from this host. The date filter is
    	// passed as the literal string "null", not a Java null.
    	pendienteExportacion	= new PendienteExportacion();
    	pendienteExportacion.setIdHostOrigen(licenciaHost.getIdHost());
    	pendienteExportacion.setTabla("factura");
    	pendienteExportacion.setFechaExportacion("null");
    	JSONObject joResultadoPE = pendienteExportacion.listarPendienteExportacion();
    	
    	// If the listing itself fails, no invoices are exported in this cycle and nothing is
    	// logged.
    	if ((boolean)joResultadoPE.get("resultado")){
    		JSONArray 	jaPE = (JSONArray)joResultadoPE.get("jaResultado");
    		JSONObject 	joFilaPE;
    		
    		// The iterator is cast unchecked, so every element of jaResultado has to be a
    		// JSONObject or next() throws ClassCastException.
    		Iterator<JSONObject> iteratorPE = jaPE.iterator();
    		
           	while (iteratorPE.hasNext()) {
          		joFilaPE = iteratorPE.next();
                System.err.println("lpq - idTabla: " + joFilaPE.get("idTabla").toString());
                // idTabla holds the composite key joined by ";". For example "3;1502" gives
                // id_caja "3" and numero "1502". A key without ";" makes strArrayId[1] throw
                // ArrayIndexOutOfBoundsException, which nothing in this class catches.
                String[] strArrayId = joFilaPE.get("idTabla").toString().split(";");
    		
    	        // Builds three equality conditions, on id_caja, numero and estado. The values stay
    	        // strings, and the "tipo" entries tell the exporter how to treat them.
    	        joCondicion 			= new JSONObject();
    	        jaCondicionesExportacion	= new JSONArray();
    	        joCondicion.put("campo", 		"id_caja"); 	
    	        joCondicion.put("valor", 	strArrayId[0]); 	
    	        joCondicion.put("tipo",		"int"); 
    	        joCondicion.put("operador", "="); 
    	        jaCondicionesExportacion.add(joCondicion);
    	        joCondicion 			= new JSONObject();
    	        joCondicion.put("campo", 		"numero"); 	
    	        joCondicion.put("valor", 	strArrayId[1]); 	
    	        joCondicion.put("tipo", 		"long"); 
    	        joCondicion.put("operador", "="); 
    	        jaCondicionesExportacion.add(joCondicion);
    	        joCondicion 			= new JSONObject();
    	        // Only invoices whose estado is "liquidada" match. A pending invoice in any other
    	        // state yields no parent row for this key.
    	        joCondicion.put("campo", 		"estado"); 	
    	        joCondicion.put("valor", 	"liquidada"); 	
    	        joCondicion.put("tipo", 		"string"); 
    	        joCondicion.put("operador", "="); 
    	        jaCondicionesExportacion.add(joCondicion);
    	
    	        // The parent descriptor is rebuilt for every row because its conditions change.
    	        // The key list declares numero as long, while the child keys declare it as int.
    	        joPadre								= new JSONObject();
    	      	joPadre.put("tabla", 	"factura"); 
    	        joIdTabla							= new JSONObject();
    	        jaIdTabla							= new JSONArray();
    	        joIdTabla.put("campo", 	"id_caja"); 	
    	        joIdTabla.put("idHija", ""); 	
    	        joIdTabla.put("tipo", 	"int"); 
    	        jaIdTabla.add(joIdTabla); 
    	        joIdTabla							= new JSONObject();
    	        joIdTabla.put("campo", 	"numero"); 	
    	        joIdTabla.put("idHija", ""); 	
    	        joIdTabla.put("tipo", 	"long"); 
    	        jaIdTabla.add(joIdTabla);             
    	        joPadre.put("jaIdTabla", jaIdTabla);
        	    joPadre.put("jsonCondiciones", jaCondicionesExportacion);
    	        joPadre.put("orderBy", 	"id_caja, numero"); 	
    	        joPadre.put("orden", 	""); 	
    	        joPadre.put("hija",jaHijasPadre); 
    	        joPadre.put("padre",true);
    		
    			System.out.println("lpq - joPadre: "+"... ... ... "+joParametros.toString());
    			// The exporter gets the descriptor and the shared map and returns the map to use
    			// from now on. The outcome of this parent arrives as the first element of the
    			// "resultado" entry.
    			htTablas = procesoExportacion.exportarTablasPadre(joPadre, htTablas);
    			// With no "resultado" entry the row is only reported as not exported. Its pending
    			// record is left unchanged and is listed again in a later cycle.
    			if (htTablas.containsKey("resultado")) {
    				System.err.println("lpq - Exportado...\n...\n");
    				JSONArray 	jaResultado = htTablas.get("resultado");
    				JSONObject 	joResultado =  (JSONObject)jaResultado.get(0);
    				// Event timestamp taken after the export, in the same "yyyy-MM-dd time" shape
    				// as fechaTimestamp. It is used both for the follow-up entry and for the row's
    				// export date.
    				String strFechaEvento	= FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
    				if ((boolean)joResultado.get("resultado")){
    					parametro = new Parametro();
    					parametro.setParametro("hostInventario");
    					parametro.consultarParametro();
    					
    					// Compares the hostInventario parameter with the parent host id written in
    					// decimal. For example idHostPadre 4 matches only the value "4". A null
    					// value from getValor would throw NullPointerException.
    					if(parametro.getValor().equals(Integer.toString(licenciaHost.getIdHostPadre()))){
    						System.err.println("lpq - \n El host es el que lleva el inventario. Descuenta venta");
    						JSONObject joDescuentaVenta = new JSONObject();
    						joDescuentaVenta.put("origen", "fac");
    						// The sale is named by origin "fac" and a key made of the two id parts
    						// joined by "_". The row "3;1502" becomes "3_1502".
    						joDescuentaVenta.put("idOrigen", strArrayId[0]+"_"+strArrayId[1]);
    						JSONObject joResDV = procesoExportacion.descontarVenta(joDescuentaVenta);
    						// If the deduction fails, the result entry is cleared and the row is
    						// skipped without being stamped, so it stays pending and is tried
    						// again in a later cycle.
    						if (!(boolean)joResDV.get("resultado")){
    							System.err.println("lpq - \n Ocurrio un error descontando venta: "+joResDV.get("mensaje"));
    							htTablas.remove("resultado");
    							continue;
    						}
    					}
    					System.err.println("lpq - Va a preparaExportacionPadre...\n...\n");
    					// Runs only after a successful export and, on the inventory host, a
    					// successful deduction. It queues the follow-up entry and marks the row.
    					preparaExportacionPadre(joFilaPE, strFechaEvento);
    				}else{
    					// Code "5", the case logged as a connection error, stops the whole invoice
    					// pass. Rows not yet handled stay pending.
    					if (joResultado.get("codigoDB").equals("5")	){
    						System.err.println("lpq - Error conectando  "+joResultado.toString());
							logExportacion.escribirLog("exportacionPos", (String)joResultado.get("mensaje"), null);
    						return;    					
    					}else {
        					// Any other failure stamps this pending row as "nok" with the
        					// exporter's message and the event time, so the row is recorded as
        					// attempted.
        					pendienteExportacion	= new PendienteExportacion();
        			    	pendienteExportacion.setId((int)joFilaPE.get("id"));
        			    	pendienteExportacion.setFechaExportacion(strFechaEvento);
        			    	pendienteExportacion.setBlnSincronizacionRemota(true);
        			    	pendienteExportacion.setEstado("nok");
        					pendienteExportacion.setObservacion((String)joResultado.get("mensaje"));
        					JSONObject joResultadoAPS = pendienteExportacion.actualizarFechaExportacionPendienteExportacion();
        					System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: "+joResultadoAPS.toString());
        			    	if (!(boolean)joResultadoAPS.get("resultado")){
								logExportacion.escribirLog("exportacionPos", (String)joResultadoAPS.get("mensaje"), null);
        			    	}
    					}
    				}
    			}else {
    				System.err.println("lpq - No exportado...\n...\n");
    			}
    			// Clears the result before the next row. Without this, a row the exporter left
    			// without a result would be judged by the previous row's outcome.
    			htTablas.remove("resultado");
        	}
    	}      
    }
  
    /**
     * Exports pending sales returns the same way invoices are exported, with a single child table
     * item_devolucion_venta. On the inventory host, registrarDevolucionVenta must succeed before
     * the row is marked.
     */
    private void exportarDevolucionVenta() {
    	JSONObject 	joCondicion			= new JSONObject();
    	JSONObject 	joParametros		= new JSONObject();
    	JSONObject 	joPadre				= new JSONObject();
    	JSONObject 	joHija				= new JSONObject();
    	JSONObject 	joIdTabla			= new JSONObject();
    	
    	JSONArray 	jaHijasPadre 			= new JSONArray();
    	JSONArray 	jaHija 					= new JSONArray();
        JSONArray 	jaIdTabla 				= new JSONArray();

    	
        joHija						= new JSONObject();
        jaHija 						= new JSONArray();
    	// Leaf descriptor keyed by id_caja, numero and item, all as int and sorted by item. It is
    	// the only child of the return.
    	joHija.put("tabla", 	"item_devolucion_venta");
      	joIdTabla					= new JSONObject();
       	jaIdTabla					= new JSONArray();
        joIdTabla.put("campo", 	"id_caja"); 	
        joIdTabla.put("idHija", ""); 	
        joIdTabla.put("tipo",	"int"); 
        jaIdTabla.add(joIdTabla);
        joIdTabla= new JSONObject();
        joIdTabla.put("campo", 	"numero"); 	
        joIdTabla.put("idHija", ""); 	
        joIdTabla.put("tipo", 	"int"); 
        jaIdTabla.add(joIdTabla);     
        joIdTabla= new JSONObject();
        joIdTabla.put("campo", 	"item"); 	
        joIdTabla.put("idHija", ""); 	
        joIdTabla.put("tipo", 	"int"); 
        jaIdTabla.add(joIdTabla);        
        joHija.put("jaIdTabla", jaIdTabla);
        joHija.put("orderBy", 	"item"); 	
        joHija.put("orden", 	""); 	
        joHija.put("hija",jaHija); 
        joHija.put("padre",false);
        jaHijasPadre.add(joHija);
    	   	
        licenciaHost = new LicenciaHostSinc();
    	licenciaHost.obtenerLicenciaSinc();
    	    	
    	pendienteExportacion	= new PendienteExportacion();
    	pendienteExportacion.setIdHostOrigen(licenciaHost.getIdHost());
    	pendienteExportacion.setTabla("devolucion_venta");
    	pendienteExportacion.setFechaExportacion("null");
    	JSONObject joResultadoPE = pendienteExportacion.listarPendienteExportacion();
    	
    	// A failed listing skips all returns in this cycle without logging.
    	if ((boolean)joResultadoPE.get("resultado")){
    		JSONArray 	jaPE = (JSONArray)joResultadoPE.get("jaResultado");
    		JSONObject 	joFilaPE;
    		
    		Iterator<JSONObject> iteratorPE = jaPE.iterator();
    		
           	while (iteratorPE.hasNext()) {
          		joFilaPE = iteratorPE.next();
                System.err.println("lpq - idTabla: " + joFilaPE.get("idTabla").toString());
                // Same "caja;numero" key layout as for invoices. The key needs at least two
                // ";"-separated parts.
                String[] strArrayId = joFilaPE.get("idTabla").toString().split(";");
    		
    	        joCondicion 			= new JSONObject();
    	        jaCondicionesExportacion	= new JSONArray();
    	        joCondicion.put("campo", 			"id_caja"); 	
    	        joCondicion.put("valor", 		strArrayId[0]); 	
    	        joCondicion.put("tipo",			"int"); 
    	        joCondicion.put("operador", 	"="); 
    	        jaCondicionesExportacion.add(joCondicion);
    	        joCondicion 			= new JSONObject();
    	        joCondicion.put("campo", 		"numero"); 	
    	        joCondicion.put("valor", 		strArrayId[1]); 	
    	        // For returns, numero is compared as int in both the condition and the key list,
    	        // unlike the invoice condition.
    	        joCondicion.put("tipo", 		"int"); 
    	        joCondicion.put("operador", 	"="); 
    	        jaCondicionesExportacion.add(joCondicion);
    	        joCondicion 			= new JSONObject();
    	        joCondicion.put("campo", 		"estado"); 	
    	        // Only returns whose estado is "activo" match the parent query.
    	        joCondicion.put("valor", 		"activo"); 	
    	        joCondicion.put("tipo", 		"string"); 
    	        joCondicion.put("operador", 	"="); 
    	        jaCondicionesExportacion.add(joCondicion);
    	
    	        joPadre								= new JSONObject();
    	      	joPadre.put("tabla", 	"devolucion_venta"); 
    	        joIdTabla							= new JSONObject();
    	        jaIdTabla							= new JSONArray();
    	        joIdTabla.put("campo", 	"id_caja"); 	
    	        joIdTabla.put("idHija", ""); 	
    	        joIdTabla.put("tipo", 	"int"); 
    	        jaIdTabla.add(joIdTabla); 
    	        joIdTabla							= new JSONObject();
    	        joIdTabla.put("campo", 	"numero"); 	
    	        joIdTabla.put("idHija", ""); 	
    	        joIdTabla.put("tipo", 	"int"); 
    	        jaIdTabla.add(joIdTabla);             
    	        joPadre.put("jaIdTabla", jaIdTabla);
        	    joPadre.put("jsonCondiciones", jaCondicionesExportacion);
    	        joPadre.put("orderBy", 	"id_caja, numero"); 	
    	        joPadre.put("orden", 	""); 	
    	        joPadre.put("hija",jaHijasPadre); 
    	        joPadre.put("padre",true);
    		
    			System.out.println("lpq - joPadre: "+"... ... ... "+joParametros.toString());
    			// The outcome is read from the "resultado" entry of the returned map, exactly as
    			// for invoices.
    			htTablas = procesoExportacion.exportarTablasPadre(joPadre, htTablas);
    			if (htTablas.containsKey("resultado")) {
    				System.err.println("lpq - Exportado...\n...\n");
    				JSONArray 	jaResultado = htTablas.get("resultado");
    				JSONObject 	joResultado =  (JSONObject)jaResultado.get(0);
    				String strFechaEvento	= FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
    				if ((boolean)joResultado.get("resultado")){
    					parametro = new Parametro();
    					parametro.setParametro("hostInventario");
    					parametro.consultarParametro();
    					
    					// On the inventory host the return is registered by idCaja and numero,
    					// taken as the raw strings from the pending key.
    					if(parametro.getValor().equals(Integer.toString(licenciaHost.getIdHostPadre()))){
    						JSONObject joDevolucionVenta = new JSONObject();
    						joDevolucionVenta.put("idCaja",strArrayId[0]);
    						joDevolucionVenta.put("numero", strArrayId[1]);
    						JSONObject joResDV = procesoExportacion.registrarDevolucionVenta(joDevolucionVenta);
    						// A failed registration clears the result and moves on to the next
    						// row, leaving this one pending for a later cycle.
    						if (!(boolean)joResDV.get("resultado")){
    							htTablas.remove("resultado");
    							continue;
    						}
    					}
    					System.err.println("lpq - Va a preparaExportacionPadre en DevolucionVenta...\n...\n");
    					preparaExportacionPadre(joFilaPE, strFechaEvento);
    				}else{
    					// Code "5" ends the returns pass, and the remaining rows wait for the next
    					// cycle.
    					if (joResultado.get("codigoDB").equals("5")	){
    						System.err.println("lpq - Error conectando  "+joResultado.toString());
							logExportacion.escribirLog("exportacionPos", (String)joResultado.get("mensaje"), null);
    						return;    					
    					}else {
        					// Other failures stamp the row "nok" with the exporter's message and
        					// remote sync on, as the other methods do.
        					pendienteExportacion	= new PendienteExportacion();
        			    	pendienteExportacion.setId((int)joFilaPE.get("id"));
        			    	pendienteExportacion.setFechaExportacion(strFechaEvento);
        			    	pendienteExportacion.setBlnSincronizacionRemota(true);
        			    	pendienteExportacion.setEstado("nok");
        					pendienteExportacion.setObservacion((String)joResultado.get("mensaje"));
        					JSONObject joResultadoAPS = pendienteExportacion.actualizarFechaExportacionPendienteExportacion();
        					System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: "+joResultadoAPS.toString());
        			    	if (!(boolean)joResultadoAPS.get("resultado")){
								logExportacion.escribirLog("exportacionPos", (String)joResultadoAPS.get("mensaje"), null);
        			    	}
    					}
    				}
    			}else {
    				System.err.println("lpq - No exportado...\n...\n");
    			}
    			// Clears the per-row result so the next return is judged on its own export.
    			htTablas.remove("resultado");
        	}
    	}      
    }
    /**
     * Exports pending remisiones. They are keyed by id_caja and numero_remision and have a single
     * child table item_remision, with an inventory registration step like the one for sales
     * returns.
     */
    private void exportarRemision() {
    	JSONObject 	joCondicion			= new JSONObject();
    	JSONObject 	joParametros		= new JSONObject();
    	JSONObject 	joPadre				= new JSONObject();
    	JSONObject 	joHija				= new JSONObject();
    	JSONObject 	joIdTabla			= new JSONObject();
    	
    	JSONArray 	jaHijasPadre 			= new JSONArray();
    	JSONArray 	jaHija 					= new JSONArray();
        JSONArray 	jaIdTabla 				= new JSONArray();

    	
        joHija						= new JSONObject();
        jaHija 						= new JSONArray();
    	joHija.put("tabla", 	"item_remision");
      	joIdTabla					= new JSONObject();
       	jaIdTabla					= new JSONArray();
        joIdTabla.put("campo", 	"id_caja"); 	
        joIdTabla.put("idHija", ""); 	
        joIdTabla.put("tipo",	"int"); 
        jaIdTabla.add(joIdTabla);
        joIdTabla= new JSONObject();
        // The child key uses numero_remision, matching the parent table's column name, instead of
        // numero.
        joIdTabla.put("campo", 	"numero_remision"); 	
        joIdTabla.put("idHija", ""); 	
        joIdTabla.put("tipo", 	"int"); 
        jaIdTabla.add(joIdTabla);     
        joIdTabla= new JSONObject();
        joIdTabla.put("campo", 	"item"); 	
        joIdTabla.put("idHija", ""); 	
        joIdTabla.put("tipo", 	"int"); 
        jaIdTabla.add(joIdTabla);        
        joHija.put("jaIdTabla", jaIdTabla);
        joHija.put("orderBy", 	"item"); 	
        joHija.put("orden", 	""); 	
        joHija.put("hija",jaHija); 
        joHija.put("padre",false);
        jaHijasPadre.add(joHija);
    	   	
        licenciaHost = new LicenciaHostSinc();
    	licenciaHost.obtenerLicenciaSinc();
    	    	
    	pendienteExportacion	= new PendienteExportacion();
    	pendienteExportacion.setIdHostOrigen(licenciaHost.getIdHost());
    	pendienteExportacion.setTabla("remision");
    	pendienteExportacion.setFechaExportacion("null");
    	JSONObject joResultadoPE = pendienteExportacion.listarPendienteExportacion();
    	
    	// A failed listing leaves all remisiones pending for this cycle, with no log entry.
    	if ((boolean)joResultadoPE.get("resultado")){
    		JSONArray 	jaPE = (JSONArray)joResultadoPE.get("jaResultado");
    		JSONObject 	joFilaPE;
    		
    		Iterator<JSONObject> iteratorPE = jaPE.iterator();
    		
           	while (iteratorPE.hasNext()) {
          		joFilaPE = iteratorPE.next();
                System.err.println("lpq - idTabla: " + joFilaPE.get("idTabla").toString());
                // The key splits into id_caja and numero_remision. For example "2;77" gives "2"
                // and "77".
                String[] strArrayId = joFilaPE.get("idTabla").toString().split(";");
    		
    	        joCondicion 			= new JSONObject();
    	        jaCondicionesExportacion	= new JSONArray();
    	        joCondicion.put("campo", 			"id_caja"); 	
    	        joCondicion.put("valor", 		strArrayId[0]); 	
    	        joCondicion.put("tipo",			"int"); 
    	        joCondicion.put("operador", 	"="); 
    	        jaCondicionesExportacion.add(joCondicion);
    	        joCondicion 			= new JSONObject();
    	        joCondicion.put("campo", 		"numero_remision"); 	
    	        joCondicion.put("valor", 		strArrayId[1]); 	
    	        joCondicion.put("tipo", 		"int"); 
    	        joCondicion.put("operador", 	"="); 
    	        jaCondicionesExportacion.add(joCondicion);
    	        joCondicion 			= new JSONObject();
    	        joCondicion.put("campo", 		"estado"); 	
    	        // Only remisiones in state "activo" are exported.
    	        joCondicion.put("valor", 		"activo"); 	
    	        joCondicion.put("tipo", 		"string"); 
    	        joCondicion.put("operador", 	"="); 
    	        jaCondicionesExportacion.add(joCondicion);
    	
    	        joPadre								= new JSONObject();
    	      	joPadre.put("tabla", 	"remision"); 
    	        joIdTabla							= new JSONObject();
    	        jaIdTabla							= new JSONArray();
    	        joIdTabla.put("campo", 	"id_caja"); 	
    	        joIdTabla.put("idHija", ""); 	
    	        joIdTabla.put("tipo", 	"int"); 
    	        jaIdTabla.add(joIdTabla); 
    	        joIdTabla							= new JSONObject();
    	        joIdTabla.put("campo", 	"numero_remision"); 	
    	        joIdTabla.put("idHija", ""); 	
    	        joIdTabla.put("tipo", 	"int"); 
    	        jaIdTabla.add(joIdTabla);             
    	        joPadre.put("jaIdTabla", jaIdTabla);
        	    joPadre.put("jsonCondiciones", jaCondicionesExportacion);
    	        joPadre.put("orderBy", 	"id_caja, numero_remision"); 	
    	        joPadre.put("orden", 	""); 	
    	        joPadre.put("hija",jaHijasPadre); 
    	        joPadre.put("padre",true);
    		
    			System.out.println("lpq - joPadre: "+"... ... ... "+joParametros.toString());
    			// One export call per pending remision, with the shared child descriptor attached.
    			htTablas = procesoExportacion.exportarTablasPadre(joPadre, htTablas);
    			if (htTablas.containsKey("resultado")) {
    				System.err.println("lpq - Exportado...\n...\n");
    				JSONArray 	jaResultado = htTablas.get("resultado");
    				JSONObject 	joResultado =  (JSONObject)jaResultado.get(0);
    				String strFechaEvento	= FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
    				if ((boolean)joResultado.get("resultado")){
    					parametro = new Parametro();
    					parametro.setParametro("hostInventario");
    					parametro.consultarParametro();
    					
    					// The inventory host registers the remision by idCaja and numero_remision,
    					// taken as strings.
    					if(parametro.getValor().equals(Integer.toString(licenciaHost.getIdHostPadre()))){
    						JSONObject joRemision = new JSONObject();
    						joRemision.put("idCaja",strArrayId[0]);
    						joRemision.put("numero_remision", strArrayId[1]);
    						JSONObject joResRem = procesoExportacion.registrarRemision(joRemision);
    						// Here a failed registration returns from the whole method, unlike the
    						// invoice and return passes, which skip only that row. Later
    						// remisiones wait for the next cycle.
    						if (!(boolean)joResRem.get("resultado")){
    							return;
    						}
    					}
    					System.err.println("lpq - Va a preparaExportacionPadre en DevolucionVenta...\n...\n");
    					preparaExportacionPadre(joFilaPE, strFechaEvento);
    				}else{
    					// Code "5" ends the remision pass, as in the other methods.
    					if (joResultado.get("codigoDB").equals("5")	){
    						System.err.println("lpq - Error conectando  "+joResultado.toString());
							logExportacion.escribirLog("exportacionPos", (String)joResultado.get("mensaje"), null);
    						return;    					
    					}else {
        					// Other export failures stamp the row "nok" with the exporter's
        					// message.
        					pendienteExportacion	= new PendienteExportacion();
        			    	pendienteExportacion.setId((int)joFilaPE.get("id"));
        			    	pendienteExportacion.setFechaExportacion(strFechaEvento);
        			    	pendienteExportacion.setBlnSincronizacionRemota(true);
        			    	pendienteExportacion.setEstado("nok");
        					pendienteExportacion.setObservacion((String)joResultado.get("mensaje"));
        					JSONObject joResultadoAPS = pendienteExportacion.actualizarFechaExportacionPendienteExportacion();
        					System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: "+joResultadoAPS.toString());
        			    	if (!(boolean)joResultadoAPS.get("resultado")){
								logExportacion.escribirLog("exportacionPos", (String)joResultadoAPS.get("mensaje"), null);
        			    	}
    					}
    				}
    			}else {
    				System.err.println("lpq - No exportado...\n...\n");
    			}
    			// Clears the per-row result entry before the next remision.
    			htTablas.remove("resultado");
        	}
    	}      
    }
  
    /**
     * Exports pending cash receipts, keyed by id_caja and numero, with no child tables and no
     * inventory step. A successful export goes straight to preparaExportacionPadre.
     */
    private void exportarReciboCaja() {
    	JSONObject 	joCondicion			= new JSONObject();
    	JSONObject 	joParametros		= new JSONObject();
    	JSONObject 	joPadre				= new JSONObject();
    	JSONObject 	joIdTabla			= new JSONObject();
    	
    	// Left empty, so the receipt descriptor carries no children.
    	JSONArray 	jaHijasPadre 			= new JSONArray();
        JSONArray 	jaIdTabla 				= new JSONArray();

    	
   	   	
        licenciaHost = new LicenciaHostSinc();
    	licenciaHost.obtenerLicenciaSinc();
    	    	
    	pendienteExportacion	= new PendienteExportacion();
    	pendienteExportacion.setIdHostOrigen(licenciaHost.getIdHost());
    	pendienteExportacion.setTabla("recibo_caja");
    	pendienteExportacion.setFechaExportacion("null");
    	JSONObject joResultadoPE = pendienteExportacion.listarPendienteExportacion();
    	
    	// A failed listing skips receipts for this cycle.
    	if ((boolean)joResultadoPE.get("resultado")){
    		JSONArray 	jaPE = (JSONArray)joResultadoPE.get("jaResultado");
    		JSONObject 	joFilaPE;
    		
    		Iterator<JSONObject> iteratorPE = jaPE.iterator();
    		
           	while (iteratorPE.hasNext()) {
          		joFilaPE = iteratorPE.next();
                System.err.println("lpq - idTabla: " + joFilaPE.get("idTabla").toString());
                // The key splits into id_caja and numero, and both parts are required.
                String[] strArrayId = joFilaPE.get("idTabla").toString().split(";");
    		
    	        joCondicion 			= new JSONObject();
    	        jaCondicionesExportacion	= new JSONArray();
    	        joCondicion.put("campo", 			"id_caja"); 	
    	        joCondicion.put("valor", 		strArrayId[0]); 	
    	        joCondicion.put("tipo",			"int"); 
    	        joCondicion.put("operador", 	"="); 
    	        jaCondicionesExportacion.add(joCondicion);
    	        joCondicion 			= new JSONObject();
    	        joCondicion.put("campo", 		"numero"); 	
    	        joCondicion.put("valor", 		strArrayId[1]); 	
    	        joCondicion.put("tipo", 		"int"); 
    	        joCondicion.put("operador", 	"="); 
    	        jaCondicionesExportacion.add(joCondicion);
    	        joCondicion 			= new JSONObject();
    	        joCondicion.put("campo", 		"estado"); 	
    	        // Only receipts in state "activo" match.
    	        joCondicion.put("valor", 		"activo"); 	
    	        joCondicion.put("tipo", 		"string"); 
    	        joCondicion.put("operador", 	"="); 
    	        jaCondicionesExportacion.add(joCondicion);
    	
    	        joPadre								= new JSONObject();
    	      	joPadre.put("tabla", 	"recibo_caja"); 
    	        joIdTabla							= new JSONObject();
    	        jaIdTabla							= new JSONArray();
    	        joIdTabla.put("campo", 	"id_caja"); 	
    	        joIdTabla.put("idHija", ""); 	
    	        joIdTabla.put("tipo", 	"int"); 
    	        jaIdTabla.add(joIdTabla); 
    	        joIdTabla							= new JSONObject();
    	        joIdTabla.put("campo", 	"numero"); 	
    	        joIdTabla.put("idHija", ""); 	
    	        joIdTabla.put("tipo", 	"int"); 
    	        jaIdTabla.add(joIdTabla);             
    	        joPadre.put("jaIdTabla", jaIdTabla);
        	    joPadre.put("jsonCondiciones", jaCondicionesExportacion);
    	        joPadre.put("orderBy", 	"id_caja, numero"); 	
    	        joPadre.put("orden", 	""); 	
    	        joPadre.put("hija",jaHijasPadre); 
    	        joPadre.put("padre",true);
    		
    			System.out.println("lpq - joPadre: "+"... ... ... "+joParametros.toString());
    			// One export per receipt, and the outcome is read from htTablas as in the other
    			// methods.
    			htTablas = procesoExportacion.exportarTablasPadre(joPadre, htTablas);
    			if (htTablas.containsKey("resultado")) {
    				System.err.println("lpq - Exportado...\n...\n");
    				JSONArray 	jaResultado = htTablas.get("resultado");
    				JSONObject 	joResultado =  (JSONObject)jaResultado.get(0);
    				String strFechaEvento	= FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
    				// Success leads straight to marking, with no parameter lookup in this path.
    				if ((boolean)joResultado.get("resultado")){
    					System.err.println("lpq - Va a preparaExportacionPadre en ReciboCaja...\n...\n");
    					preparaExportacionPadre(joFilaPE, strFechaEvento);
    				}else{
    					// Code "5" stops the receipt pass and leaves the remaining rows pending.
    					if (joResultado.get("codigoDB").equals("5")	){
    						System.err.println("lpq - Error conectando  "+joResultado.toString());
							logExportacion.escribirLog("exportacionPos", (String)joResultado.get("mensaje"), null);
    						return;    					
    					}else {
        					// Other failures stamp the row "nok" with the exporter's message.
        					pendienteExportacion	= new PendienteExportacion();
        			    	pendienteExportacion.setId((int)joFilaPE.get("id"));
        			    	pendienteExportacion.setFechaExportacion(strFechaEvento);
        			    	pendienteExportacion.setBlnSincronizacionRemota(true);
        			    	pendienteExportacion.setEstado("nok");
        					pendienteExportacion.setObservacion((String)joResultado.get("mensaje"));
        					JSONObject joResultadoAPS = pendienteExportacion.actualizarFechaExportacionPendienteExportacion();
        					System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: "+joResultadoAPS.toString());
        			    	if (!(boolean)joResultadoAPS.get("resultado")){
								logExportacion.escribirLog("exportacionPos", (String)joResultadoAPS.get("mensaje"), null);
        			    	}
    					}
    				}
    			}else {
    				System.err.println("lpq - No exportado...\n...\n");
    			}
    			// Clears the result entry before the next receipt.
    			htTablas.remove("resultado");
        	}
    	}      
    }

    /**
     * Exports pending customers by their single id column, with no child tables and no estado
     * filter.
     */
    private void exportarCliente() {
    	JSONObject 	joCondicion			= new JSONObject();
    	JSONObject 	joParametros		= new JSONObject();
    	JSONObject 	joPadre				= new JSONObject();
    	JSONObject 	joIdTabla			= new JSONObject();
    	
    	JSONArray 	jaHijasPadre 			= new JSONArray();
        JSONArray 	jaIdTabla 				= new JSONArray();

    	
   	   	
        licenciaHost = new LicenciaHostSinc();
    	licenciaHost.obtenerLicenciaSinc();
    	    	
    	pendienteExportacion	= new PendienteExportacion();
    	pendienteExportacion.setIdHostOrigen(licenciaHost.getIdHost());
    	pendienteExportacion.setTabla("cliente");
    	pendienteExportacion.setFechaExportacion("null");
    	JSONObject joResultadoPE = pendienteExportacion.listarPendienteExportacion();
    	
    	// A failed listing skips customers for this cycle.
    	if ((boolean)joResultadoPE.get("resultado")){
    		JSONArray 	jaPE = (JSONArray)joResultadoPE.get("jaResultado");
    		JSONObject 	joFilaPE;
    		
    		Iterator<JSONObject> iteratorPE = jaPE.iterator();
    		
           	while (iteratorPE.hasNext()) {
          		joFilaPE = iteratorPE.next();
                System.err.println("lpq - idTabla: " + joFilaPE.get("idTabla").toString());
                // Only the first part of idTabla is used, so a customer key needs no ";". For
                // example "58" gives the condition id = "58".
                String[] strArrayId = joFilaPE.get("idTabla").toString().split(";");
    		
    	        joCondicion 			= new JSONObject();
    	        jaCondicionesExportacion	= new JSONArray();
    	        // Only one condition, on id, so customers are exported whatever their state.
    	        joCondicion.put("campo", 			"id"); 	
    	        joCondicion.put("valor", 		strArrayId[0]); 	
    	        joCondicion.put("tipo",			"int"); 
    	        joCondicion.put("operador", 	"="); 
    	        jaCondicionesExportacion.add(joCondicion);
    	
    	        joPadre								= new JSONObject();
    	      	joPadre.put("tabla", 	"cliente"); 
    	        joIdTabla							= new JSONObject();
    	        jaIdTabla							= new JSONArray();
    	        // The key list has the single int column id, and the parent is sorted by it.
    	        joIdTabla.put("campo", 	"id"); 	
    	        joIdTabla.put("idHija", ""); 	
    	        joIdTabla.put("tipo", 	"int"); 
    	        jaIdTabla.add(joIdTabla); 
    	        joPadre.put("jaIdTabla", jaIdTabla);
        	    joPadre.put("jsonCondiciones", jaCondicionesExportacion);
    	        joPadre.put("orderBy", 	"id"); 	
    	        joPadre.put("orden", 	""); 	
    	        joPadre.put("hija",jaHijasPadre); 
    	        joPadre.put("padre",true);
    		
    			System.out.println("lpq - joPadre: "+"... ... ... "+joParametros.toString());
    			// One export call per customer, with an empty child list.
    			htTablas = procesoExportacion.exportarTablasPadre(joPadre, htTablas);
    			if (htTablas.containsKey("resultado")) {
    				System.err.println("lpq - Exportado...\n...\n");
    				JSONArray 	jaResultado = htTablas.get("resultado");
    				JSONObject 	joResultado =  (JSONObject)jaResultado.get(0);
    				String strFechaEvento	= FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
    				// Success goes straight to marking the row.
    				if ((boolean)joResultado.get("resultado")){
    					System.err.println("lpq - Va a preparaExportacionPadre en Cliente...\n...\n");
    					preparaExportacionPadre(joFilaPE, strFechaEvento);
    				}else{
    					// Code "5" stops the customer pass for this cycle.
    					if (joResultado.get("codigoDB").equals("5")	){
    						System.err.println("lpq - Error conectando  "+joResultado.toString());
							logExportacion.escribirLog("exportacionPos", (String)joResultado.get("mensaje"), null);
    						return;    					
    					}else {
        					// Other failures stamp the row "nok" with the exporter's message.
        					pendienteExportacion	= new PendienteExportacion();
        			    	pendienteExportacion.setId((int)joFilaPE.get("id"));
        			    	pendienteExportacion.setFechaExportacion(strFechaEvento);
        			    	pendienteExportacion.setBlnSincronizacionRemota(true);
        			    	pendienteExportacion.setEstado("nok");
        					pendienteExportacion.setObservacion((String)joResultado.get("mensaje"));
        					JSONObject joResultadoAPS = pendienteExportacion.actualizarFechaExportacionPendienteExportacion();
        					System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: "+joResultadoAPS.toString());
        			    	if (!(boolean)joResultadoAPS.get("resultado")){
								logExportacion.escribirLog("exportacionPos", (String)joResultadoAPS.get("mensaje"), null);
        			    	}
    					}
    				}
    			}else {
    				System.err.println("lpq - No exportado...\n...\n");
    			}
    			// Clears the per-row result entry.
    			htTablas.remove("resultado");
        	}
    	}      
    }

    /**
     * Exports pending cash returns, keyed by id_caja and numero, with no child tables and no
     * inventory step.
     */
    private void exportarDevolucionCaja() {
    	JSONObject 	joCondicion			= new JSONObject();
    	JSONObject 	joParametros		= new JSONObject();
    	JSONObject 	joPadre				= new JSONObject();
    	JSONObject 	joIdTabla			= new JSONObject();
    	
    	JSONArray 	jaHijasPadre 			= new JSONArray();
        JSONArray 	jaIdTabla 				= new JSONArray();

    	
   	   	
        licenciaHost = new LicenciaHostSinc();
    	licenciaHost.obtenerLicenciaSinc();
    	    	
    	pendienteExportacion	= new PendienteExportacion();
    	pendienteExportacion.setIdHostOrigen(licenciaHost.getIdHost());
    	pendienteExportacion.setTabla("devolucion_caja");
    	pendienteExportacion.setFechaExportacion("null");
    	JSONObject joResultadoPE = pendienteExportacion.listarPendienteExportacion();
    	
    	// A failed listing skips cash returns for this cycle.
    	if ((boolean)joResultadoPE.get("resultado")){
    		JSONArray 	jaPE = (JSONArray)joResultadoPE.get("jaResultado");
    		JSONObject 	joFilaPE;
    		
    		Iterator<JSONObject> iteratorPE = jaPE.iterator();
    		
           	while (iteratorPE.hasNext()) {
          		joFilaPE = iteratorPE.next();
                System.err.println("lpq - idTabla: " + joFilaPE.get("idTabla").toString());
                // The key splits into id_caja and numero, and both parts are required.
                String[] strArrayId = joFilaPE.get("idTabla").toString().split(";");
    		
    	        joCondicion 			= new JSONObject();
    	        jaCondicionesExportacion	= new JSONArray();
    	        joCondicion.put("campo", 			"id_caja"); 	
    	        joCondicion.put("valor", 		strArrayId[0]); 	
    	        joCondicion.put("tipo",			"int"); 
    	        joCondicion.put("operador", 	"="); 
    	        jaCondicionesExportacion.add(joCondicion);
    	        joCondicion 			= new JSONObject();
    	        joCondicion.put("campo", 		"numero"); 	
    	        joCondicion.put("valor", 		strArrayId[1]); 	
    	        // The condition declares numero as long, while the key list below declares it as
    	        // int.
    	        joCondicion.put("tipo", 		"long"); 
    	        joCondicion.put("operador", 	"="); 
    	        jaCondicionesExportacion.add(joCondicion);
    	        joCondicion 			= new JSONObject();
    	        joCondicion.put("campo", 		"estado"); 	
    	        // Only cash returns in state "activo" are selected.
    	        joCondicion.put("valor", 		"activo"); 	
    	        joCondicion.put("tipo", 		"string"); 
    	        joCondicion.put("operador", 	"="); 
    	        jaCondicionesExportacion.add(joCondicion);
    	
    	        joPadre								= new JSONObject();
    	      	joPadre.put("tabla", 	"devolucion_caja"); 
    	        joIdTabla							= new JSONObject();
    	        jaIdTabla							= new JSONArray();
    	        joIdTabla.put("campo", 	"id_caja"); 	
    	        joIdTabla.put("idHija", ""); 	
    	        joIdTabla.put("tipo", 	"int"); 
    	        jaIdTabla.add(joIdTabla); 
    	        joIdTabla							= new JSONObject();
    	        joIdTabla.put("campo", 	"numero"); 	
    	        joIdTabla.put("idHija", ""); 	
    	        joIdTabla.put("tipo", 	"int"); 
    	        jaIdTabla.add(joIdTabla);             
    	        joPadre.put("jaIdTabla", jaIdTabla);
        	    joPadre.put("jsonCondiciones", jaCondicionesExportacion);
    	        joPadre.put("orderBy", 	"id_caja, numero"); 	
    	        joPadre.put("orden", 	""); 	
    	        joPadre.put("hija",jaHijasPadre); 
    	        joPadre.put("padre",true);
    		
    			System.out.println("lpq - joPadre: "+"... ... ... "+joParametros.toString());
    			// One export per cash return, and the outcome is read from the "resultado" entry.
    			htTablas = procesoExportacion.exportarTablasPadre(joPadre, htTablas);
    			if (htTablas.containsKey("resultado")) {
    				System.err.println("lpq - Exportado...\n...\n");
    				JSONArray 	jaResultado = htTablas.get("resultado");
    				JSONObject 	joResultado =  (JSONObject)jaResultado.get(0);
    				String strFechaEvento	= FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
    				// Success goes straight to marking.
    				if ((boolean)joResultado.get("resultado")){
    					System.err.println("lpq - Va a preparaExportacionPadre...\n...\n");
    					preparaExportacionPadre(joFilaPE, strFechaEvento);
    				}else{
    					// Code "5" ends the cash-return pass and leaves the remaining rows
    					// pending.
    					if (joResultado.get("codigoDB").equals("5")	){
    						System.err.println("lpq - Error conectando  "+joResultado.toString());
							logExportacion.escribirLog("exportacionPos", (String)joResultado.get("mensaje"), null);
    						return;    					
    					}else {
        					// Other failures stamp the row "nok" with the exporter's message.
        					pendienteExportacion	= new PendienteExportacion();
        			    	pendienteExportacion.setId((int)joFilaPE.get("id"));
        			    	pendienteExportacion.setFechaExportacion(strFechaEvento);
        			    	pendienteExportacion.setBlnSincronizacionRemota(true);
        			    	pendienteExportacion.setEstado("nok");
        					pendienteExportacion.setObservacion((String)joResultado.get("mensaje"));
        					JSONObject joResultadoAPS = pendienteExportacion.actualizarFechaExportacionPendienteExportacion();
        					System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: "+joResultadoAPS.toString());
        			    	if (!(boolean)joResultadoAPS.get("resultado")){
								logExportacion.escribirLog("exportacionPos", (String)joResultadoAPS.get("mensaje"), null);
        			    	}
    					}
    				}
    			}else {
    				System.err.println("lpq - No exportado...\n...\n");
    			}
    			// Clears the result entry before the next row.
    			htTablas.remove("resultado");
        	}
    	}      
    }
    /**
     * Exports pending document redemptions. Their key columns are id_caja_redencion and
     * numero_redencion, and they have no children and no inventory step.
     */
    private void exportarRedencionDocumentoCaja() {
    	JSONObject 	joCondicion			= new JSONObject();
    	JSONObject 	joParametros		= new JSONObject();
    	JSONObject 	joPadre				= new JSONObject();
    	JSONObject 	joIdTabla			= new JSONObject();
    	
    	JSONArray 	jaHijasPadre 			= new JSONArray();
        JSONArray 	jaIdTabla 				= new JSONArray();

    	
   	   	
        licenciaHost = new LicenciaHostSinc();
    	licenciaHost.obtenerLicenciaSinc();
    	    	
    	pendienteExportacion	= new PendienteExportacion();
    	pendienteExportacion.setIdHostOrigen(licenciaHost.getIdHost());
    	pendienteExportacion.setTabla("redencion_documento_caja");
    	pendienteExportacion.setFechaExportacion("null");
    	JSONObject joResultadoPE = pendienteExportacion.listarPendienteExportacion();
    	
    	// A failed listing skips redemptions for this cycle.
    	if ((boolean)joResultadoPE.get("resultado")){
    		JSONArray 	jaPE = (JSONArray)joResultadoPE.get("jaResultado");
    		JSONObject 	joFilaPE;
    		
    		Iterator<JSONObject> iteratorPE = jaPE.iterator();
    		
           	while (iteratorPE.hasNext()) {
          		joFilaPE = iteratorPE.next();
                System.err.println("lpq - idTabla: " + joFilaPE.get("idTabla").toString());
                // The key's first part fills id_caja_redencion and its second fills
                // numero_redencion. For example "1;900" gives "1" and "900".
                String[] strArrayId = joFilaPE.get("idTabla").toString().split(";");
    		
    	        joCondicion 			= new JSONObject();
    	        jaCondicionesExportacion	= new JSONArray();
    	        joCondicion.put("campo", 			"id_caja_redencion"); 	
    	        joCondicion.put("valor", 		strArrayId[0]); 	
    	        joCondicion.put("tipo",			"int"); 
    	        joCondicion.put("operador", 	"="); 
    	        jaCondicionesExportacion.add(joCondicion);
    	        joCondicion 			= new JSONObject();
    	        joCondicion.put("campo", 		"numero_redencion"); 	
    	        joCondicion.put("valor", 		strArrayId[1]); 	
    	        // numero_redencion is compared as long here and declared as int in the key list.
    	        joCondicion.put("tipo", 		"long"); 
    	        joCondicion.put("operador", 	"="); 
    	        jaCondicionesExportacion.add(joCondicion);
    	        joCondicion 			= new JSONObject();
    	        joCondicion.put("campo", 		"estado"); 	
    	        // Only redemptions in state "activo" match.
    	        joCondicion.put("valor", 		"activo"); 	
    	        joCondicion.put("tipo", 		"string"); 
    	        joCondicion.put("operador", 	"="); 
    	        jaCondicionesExportacion.add(joCondicion);
    	
    	        joPadre								= new JSONObject();
    	      	joPadre.put("tabla", 	"redencion_documento_caja"); 
    	        joIdTabla							= new JSONObject();
    	        jaIdTabla							= new JSONArray();
    	        joIdTabla.put("campo", 	"id_caja_redencion"); 	
    	        joIdTabla.put("idHija", ""); 	
    	        joIdTabla.put("tipo", 	"int"); 
    	        jaIdTabla.add(joIdTabla); 
    	        joIdTabla							= new JSONObject();
    	        joIdTabla.put("campo", 	"numero_redencion"); 	
    	        joIdTabla.put("idHija", ""); 	
    	        joIdTabla.put("tipo", 	"int"); 
    	        jaIdTabla.add(joIdTabla);             
    	        joPadre.put("jaIdTabla", jaIdTabla);
        	    joPadre.put("jsonCondiciones", jaCondicionesExportacion);
    	        joPadre.put("orderBy", 	"id_caja_redencion, numero_redencion"); 	
    	        joPadre.put("orden", 	""); 	
    	        joPadre.put("hija",jaHijasPadre); 
    	        joPadre.put("padre",true);
    		
    			System.out.println("lpq - joPadre: "+"... ... ... "+joParametros.toString());
    			// One export per redemption, with the empty child list.
    			htTablas = procesoExportacion.exportarTablasPadre(joPadre, htTablas);
    			if (htTablas.containsKey("resultado")) {
    				System.err.println("lpq - Exportado...\n...\n");
    				JSONArray 	jaResultado = htTablas.get("resultado");
    				JSONObject 	joResultado =  (JSONObject)jaResultado.get(0);
    				String strFechaEvento	= FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
    				// Success goes straight to marking.
    				if ((boolean)joResultado.get("resultado")){
    					System.err.println("lpq - Va a preparaExportacionPadre RedencionDocumentoCaja...\n...\n");
    					preparaExportacionPadre(joFilaPE, strFechaEvento);
    				}else{
    					// Code "5" stops the redemption pass.
    					if (joResultado.get("codigoDB").equals("5")	){
    						System.err.println("lpq - Error conectando  "+joResultado.toString());
							logExportacion.escribirLog("exportacionPos", (String)joResultado.get("mensaje"), null);
    						return;    					
    					}else {
        					// Other failures stamp the row "nok" with the exporter's message.
        					pendienteExportacion	= new PendienteExportacion();
        			    	pendienteExportacion.setId((int)joFilaPE.get("id"));
        			    	pendienteExportacion.setFechaExportacion(strFechaEvento);
        			    	pendienteExportacion.setBlnSincronizacionRemota(true);
        			    	pendienteExportacion.setEstado("nok");
        					pendienteExportacion.setObservacion((String)joResultado.get("mensaje"));
        					JSONObject joResultadoAPS = pendienteExportacion.actualizarFechaExportacionPendienteExportacion();
        					System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: "+joResultadoAPS.toString());
        			    	if (!(boolean)joResultadoAPS.get("resultado")){
								logExportacion.escribirLog("exportacionPos", (String)joResultadoAPS.get("mensaje"), null);
        			    	}
    					}
    				}
    			}else {
    				System.err.println("lpq - No exportado...\n...\n");
    			}
    			// Clears the per-row result entry.
    			htTablas.remove("resultado");
        	}
    	}      
    }
  
    /**
     * Handles pending users locally without calling exportarTablasPadre. It loads each user named
     * by a pending row, calls actualizarPasswordUsuario(true), and marks the row through
     * preparaExportacionPadre when that succeeds.
     */
    private void exportarUsuario() {
        licenciaHost = new LicenciaHostSinc();
    	licenciaHost.obtenerLicenciaSinc();
    	    	
    	pendienteExportacion	= new PendienteExportacion();
    	pendienteExportacion.setIdHostOrigen(licenciaHost.getIdHost());
    	pendienteExportacion.setTabla("usuario");
    	pendienteExportacion.setFechaExportacion("null");
    	JSONObject joResultadoPE = pendienteExportacion.listarPendienteExportacion();
    	
    	// A failed listing skips users for this cycle.
    	if ((boolean)joResultadoPE.get("resultado")){
    		JSONArray 	jaPE = (JSONArray)joResultadoPE.get("jaResultado");
    		JSONObject 	joFilaPE;
    		
    		Iterator<JSONObject> iteratorPE = jaPE.iterator();
    		
           	while (iteratorPE.hasNext()) {
          		joFilaPE = iteratorPE.next();
                System.err.println("lpq - idTabla: " + joFilaPE.get("idTabla").toString());
                // Only the first part of idTabla is used, as the user id, passed as a string.
                String[] strArrayId = joFilaPE.get("idTabla").toString().split(";");
				
                usuario = new Usuario();
                usuario.setId(strArrayId[0]);
				// Loads the user record so the update below works on current data.
				JSONObject joResUsu = usuario.consultarUsuario();
				
				// If the user cannot be loaded, the message is logged and the pending row is left
				// unchanged, so it is retried in a later cycle.
				if (!(boolean)joResUsu.get("resultado")){
					logExportacion.escribirLog("exportacionPos", (String)joResUsu.get("mensaje"), null);
				}else {
					// Timestamp taken before the update, used both for a "nok" stamp and for the
					// follow-up entry.
					String strFechaEvento	= FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
					JSONObject joResActUsu = usuario.actualizarPasswordUsuario(true);
					if (!(boolean)joResActUsu.get("resultado")){
    					// On code "5" only this user is skipped with continue. The other methods
    					// end their whole pass on this code instead.
    					if (joResActUsu.get("codigoDB").equals("5")	){
    						System.err.println("lpq - Error conectando  "+joResActUsu.toString());
							logExportacion.escribirLog("exportacionPos", (String)joResActUsu.get("mensaje"), null);
							continue;    					
    					}else {
        					// Other failures stamp the row "nok". Remote sync is set false here,
        					// while the document methods set it true when they stamp a failure.
        					pendienteExportacion	= new PendienteExportacion();
        			    	pendienteExportacion.setId((int)joFilaPE.get("id"));
        			    	pendienteExportacion.setFechaExportacion(strFechaEvento);
        			    	pendienteExportacion.setBlnSincronizacionRemota(false);
        			    	pendienteExportacion.setEstado("nok");
        					pendienteExportacion.setObservacion((String)joResActUsu.get("mensaje"));
        					JSONObject joResultadoAPS = pendienteExportacion.actualizarFechaExportacionPendienteExportacion();
        					System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: "+joResultadoAPS.toString());
        			    	if (!(boolean)joResultadoAPS.get("resultado")){
								logExportacion.escribirLog("exportacionPos", (String)joResultadoAPS.get("mensaje"), null);
        			    	}
							// Adds a general log entry after the row's own message, so every
							// non-connection failure leaves two log lines.
							logExportacion.escribirLog("exportacionPos", "Error actualizando usuario", null);
    					}
					}else{
						// A successful update is marked the same way as an exported document.
						preparaExportacionPadre(joFilaPE, strFechaEvento);
					}
				}
        	}
    	}      
    }
    
    /**
     * Finishes one successfully handled pending row in two steps. It first queues a new "update"
     * entry for the same table and key with remote sync on, then stamps the original row by id
     * with the event time and "ok" or "nok".
     */
    private void preparaExportacionPadre (JSONObject joFilaPE, String strFechaEvento){
		pendienteExportacion	= new PendienteExportacion();
		// Copies tabla, campoId, tipoId and idTabla from the pending row. The casts require each
		// of them to be a String or absent.
		pendienteExportacion.setTabla((String)joFilaPE.get("tabla"));
		pendienteExportacion.setCampoId((String)joFilaPE.get("campoId"));
		pendienteExportacion.setTipoId((String)joFilaPE.get("tipoId"));
		pendienteExportacion.setIdTabla((String)joFilaPE.get("idTabla"));
		pendienteExportacion.setFechaEvento(strFechaEvento);
		// The queued entry is tagged with the action "update" and the event time of this export.
		pendienteExportacion.setAccion("update");
		pendienteExportacion.setBlnSincronizacionRemota(true);
		// The follow-up entry has to be prepared before the original row is stamped, because the
		// stamp records whether this step worked.
		JSONObject joResultadoPPS = pendienteExportacion.prepararPendienteExportacion();
	
		// A fresh object addresses the original pending row by its id. The (int) cast requires
		// "id" to be an Integer.
		pendienteExportacion	= new PendienteExportacion();
    	pendienteExportacion.setId((int)joFilaPE.get("id"));
    	pendienteExportacion.setFechaExportacion(strFechaEvento);
    	pendienteExportacion.setBlnSincronizacionRemota(false);
		// If the follow-up entry was queued, the row is stamped "ok" with an empty observation.
		if ((boolean)joResultadoPPS.get("resultado")){
			System.err.println("lpq - true: "+joResultadoPPS.toString());
			pendienteExportacion.setEstado("ok");
			pendienteExportacion.setObservacion("");
		}else{
			// On code "5" the method returns before stamping, so the row keeps no export date and
			// is listed again in a later cycle.
			if (joResultadoPPS.get("codigoDB").equals("5")	){
				System.err.println("lpq - Error conectando  "+joResultadoPPS.toString());
				logExportacion.escribirLog("exportacionPos", (String)joResultadoPPS.get("mensaje"), null);
				return;    					
			}else {
				// Any other failure stamps the row "nok" and keeps the error message as its
				// observation.
				System.err.println("lpq - otro error   "+joResultadoPPS.toString());
				pendienteExportacion.setEstado("nok");
				pendienteExportacion.setObservacion((String)joResultadoPPS.get("mensaje"));
			}
		}
		// Writes the stamp. A failed write is only logged, and the row stays as it was.
		JSONObject joResultadoAPS = pendienteExportacion.actualizarFechaExportacionPendienteExportacion();
		System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: "+joResultadoAPS.toString());
    	if (!(boolean)joResultadoAPS.get("resultado")){
			logExportacion.escribirLog("exportacionPos", (String)joResultadoAPS.get("mensaje"), null);
    	}
    }

    /**
     * Exports third parties with their users. It does not go through the pending list; it selects
     * tercero rows whose fecha_exportacion is null and passes them, with the usuario child table,
     * to procesarTablasPadre.
     */
    private void exportarTercero(){
        JSONObject joTerceroUsuario = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joPadre = new JSONObject();
        JSONObject joHija = new JSONObject();
        JSONObject joIdTabla = new JSONObject();
        JSONArray jaPadres = new JSONArray();
        JSONArray jaHijaUsuario = new JSONArray();
        JSONArray jaHijasIva = new JSONArray();
        JSONArray jaHijasPadre = new JSONArray();
        JSONArray jaHija = new JSONArray();
        JSONArray jaIdTabla = new JSONArray();
        JSONArray jaHijas = new JSONArray();
        
        //Definir condicion de exportacion
        jaCondicionesExportacion = new JSONArray();
        joCondicionExportacion = new JSONObject();
                
        //Definir condicion de fecha no exportada
        joCondicionExportacion = new JSONObject();      
        // The single condition is "fecha_exportacion is null". The operator keeps its surrounding
        // spaces, and the type "null" marks that no value is bound.
        joCondicionExportacion.put("campo", "fecha_exportacion");
        joCondicionExportacion.put("tipo", "null");
        joCondicionExportacion.put("valor", "null");
        joCondicionExportacion.put("operador", " is ");
        jaCondicionesExportacion.add(joCondicionExportacion);
                                   
        //HIJO USUARIO (USUARIO)
        joHija = new JSONObject();
        jaHija = new JSONArray();
        // Child descriptor for usuario. It is keyed by id as a string, is a leaf, and is marked
        // padre false.
        joHija.put("tabla", "usuario");
        joIdTabla = new JSONObject();
        jaIdTabla = new JSONArray();
        joIdTabla.put("campo", "id");
        //Se utiliza para enviar un identificador de la hija para vincular los archivos
        joIdTabla.put("idHija", "");
        joIdTabla.put("tipo", "string");
        jaIdTabla.add(joIdTabla);      
        joHija.put("jaIdTabla", jaIdTabla);
        joHija.put("orderBy", "id");
        joHija.put("orden", "");
        joHija.put("hija", jaHija);
        joHija.put("padre", false);
        jaHijasPadre.add(joHija);
        joPadre.put("hija", jaHijasPadre);
        
        //PADRE TERCERO
        joPadre = new JSONObject();
        // The tercero key is made of id_tipo_documento as a string and documento as a long, and
        // rows are sorted by both.
        joPadre.put("tabla", "tercero");
        jaIdTabla = new JSONArray();
        joIdTabla = new JSONObject();
        joIdTabla.put("campo", "id_tipo_documento");
        joIdTabla.put("idHija", "");
        joIdTabla.put("tipo", "string");
        jaIdTabla.add(joIdTabla);
        joIdTabla = new JSONObject();
        joIdTabla.put("campo", "documento");
        joIdTabla.put("idHija", "");
        joIdTabla.put("tipo", "long");
        jaIdTabla.add(joIdTabla);
        joPadre.put("jaIdTabla", jaIdTabla);
        // The condition list is attached to the parent, so every tercero without an export date is
        // covered by this one descriptor.
        joPadre.put("jsonCondiciones", jaCondicionesExportacion);
        joPadre.put("orderBy", "id_tipo_documento, documento");
        joPadre.put("orden", "");
        joPadre.put("hija", jaHijasPadre);
        joPadre.put("padre", true);
        // jaPadres holds exactly one parent here, and procesarTablasPadre walks it under the
        // "jsonPadres" key.
        jaPadres.add(joPadre);
        
        //Se agrega la lista de padres a los parametros
        joParametros.put("jsonPadres", jaPadres);
        //Se imprime el arbol final de parametros
        System.out.println("lpq - joPadre tercero: "+ " ... " + joParametros.toString());
        
        //Procedimiento que de cada tabla padre obtiene las hijas
        this.procesarTablasPadre(joParametros); 

       
    }
    /**
     * Sends each parent descriptor in "jsonPadres" to exportarTablasPadre, in array order, and
     * passes the shared map from call to call. Unlike the pending-row methods, it does not read
     * the "resultado" entry and does not stamp any row.
     */
    private void procesarTablasPadre(JSONObject jsonParametros){
        //Procesar el json de padres para obtener cada registro y sus hijos
                
        JSONArray jaTablasPadre = new JSONArray();
        // The cast requires "jsonPadres" to hold a JSONArray. A missing key gives null, and the
        // loop below would then throw NullPointerException.
        jaTablasPadre = (JSONArray) jsonParametros.get("jsonPadres");
        //Se exporta padre por padre; si la exportacion retorna null se reinicia htTablas y se detiene
                      
        for (JSONObject joFactura : (Iterable<JSONObject>) jaTablasPadre) {            
                        
            // Each call replaces htTablas with the map the exporter returns, so later parents see
            // whatever the earlier ones left in it.
            htTablas = procesoExportacion.exportarTablasPadre(joFactura, htTablas);
            // A null result resets htTablas to an empty map and stops the remaining parents. The
            // reset keeps the field non-null for the export methods that run after this one.
            if(htTablas == null){
                htTablas = new Hashtable<>();
                return;
            }                                                             
            
            
        }
    }
}
