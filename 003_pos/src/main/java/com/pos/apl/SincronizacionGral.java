/*
 * Runs as a background thread that imports pending records for this host, one cycle after another.
 * Each cycle checks the web service, reads the interval parameter and, when both allow it, calls
 * importar. importar walks a fixed sequence of table groups. Each group lists
 * PendienteSincronizacion rows, builds a JSON descriptor of parent table, key columns, filter
 * conditions and child tables, and passes it to ProcesoImportacion together with the shared
 * htTablas. The outcome read back from htTablas decides whether the row is marked nok or handed to
 * preparaSincronizacionHijos, which queues a local update entry and marks the row.
 */
package com.pos.apl;

import com.pos.Pos.PosWSServiceLocatorSinc;
import com.pos.Pos.PosWSSinc;
import com.pos.db.OrdenImportacionGeneral;
import com.pos.db.Parametro;
import com.pos.db.PendienteSincronizacion;
import com.pos.db.ProcesoImportacion;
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
 * Proceso para importar tablas y datos al pos desde la central
 */
public class SincronizacionGral extends Thread {

	/**
	 * Hold the date ("yyyy-MM-dd") and the time of day read at the start of each cycle in run.
	 * They are only combined into fechaTimestamp.
	 */
	private String fecha;
	private String hora;
	private String fechaUltimaImportacion;
	private String horaUltimaImportacion;
	private int idUltimaImportacion =  0;
	/**
	 * A "yyyy-MM-dd" date, a space and the horaSistema time. It is set in run each cycle and
	 * overwritten per row in importarTablasGenerales and importarTercero. The empty-idTabla
	 * branches of the other groups stamp rows with its most recent value, which may have been set
	 * earlier in the cycle rather than at that moment.
	 */
	private String fechaTimestamp;
	/**
	 * Loop condition of run; the thread keeps cycling while it stays true.
	 */
	private boolean procesoActivo = true; 
	/**
	 * Result table shared with ProcesoImportacion. Every import call passes it in and keeps the
	 * table returned in its place. Its "resultado" key holds a list whose first JSONObject carries
	 * resultado, codigoDB and mensaje. The row loops remove that key after each row so the next
	 * containsKey test only sees a fresh outcome.
	 */
	public Hashtable<String, JSONArray> htTablas = new Hashtable<String, JSONArray>();

	/**
	 * Loaded once at the start of run. getIdHost supplies the idHostHijo filter for every
	 * pending-row listing, so obtenerLicenciaSinc must run before any import method.
	 */
	LicenciaHostSinc licenciaHost;
	OrdenImportacionGeneral ordenImportacionGeneral;
	/**
	 * Created anew in run only when the web service answers. Every import method calls it, so they
	 * depend on run having built it earlier in the same cycle.
	 */
	ProcesoImportacion procesoImportacion;
	Parametro parametro;
	/**
	 * Scratch instance reassigned by each import method and by preparaSincronizacionHijos. Nothing
	 * read from it survives from one call to the next.
	 */
	PendienteSincronizacion pendienteSincronizacion;
    LogSincronizacion logImportacion = new LogSincronizacion();
	
	JSONObject joCondicionImportacion;
	/**
	 * Rebuilt for each pending row and then placed under jsonCondiciones of that row's parent
	 * descriptor.
	 */
	JSONArray jaCondicionesImportacion;
	
	/**
	 * Each pass of the loop takes one of three paths. With the web service down it waits 10 s.
	 * With the service up but the interval parameter missing it waits 5 s without importing.
	 * Otherwise it imports and then waits the configured interval. Exceptions from importar are
	 * caught and logged, so one failing cycle does not end the thread.
	 */
	public void run(){

		// Must come before the loop because every import method filters pending rows by the host
		// id this loads.
		licenciaHost = new LicenciaHostSinc();
		licenciaHost.obtenerLicenciaSinc();
		
		
        while (procesoActivo){
			boolean estadoWebService = true;
			PosWSServiceLocatorSinc slWSPos = null;
			PosWSSinc posWsSinc = null;
			// Any failure is treated like a false status: building the locator, getting the port,
			// or calling muestraEstadoSinc. In each case the cycle takes the fixed 10-second wait
			// instead of importing.
			try{
				slWSPos = new PosWSServiceLocatorSinc();
				posWsSinc = slWSPos.getPosWSPort();			
				// Only this boolean decides whether the cycle imports; the port itself is local to
				// this iteration.
				estadoWebService = posWsSinc.muestraEstadoSinc();
				System.out.println("lpq - conectado a Web Service");
			}
			catch (Exception ex){
				estadoWebService = false;
				logImportacion.escribirLog("importacion", "Error en la conexion a WebService", ex);
			}
			
			if (estadoWebService){
			    // The date and the time are read with separate calls and joined with a space, the
			    // same layout later used for strFechaEvento.
			    fecha = FuncionesFecha.fechaSistema("yyyy-MM-dd");
				hora = FuncionesFecha.horaSistema();            
				fechaTimestamp = fecha + " " + hora;
		        
				
				
				// Registers the cycle under proceso_importacion_gral with this cycle's timestamp
				// before any table is imported. The same instance then serves every import call
				// made from importar.
				procesoImportacion = new ProcesoImportacion();
				procesoImportacion.setTabla("proceso_importacion_gral");
				procesoImportacion.setFecha(fechaTimestamp); 
		        procesoImportacion.actualizarProcesoImportacion();
				
				//Aqui traemos el tiempo entre sincronizaciones
				parametro = new Parametro();
				// The interval is read again every cycle, so a changed database value takes effect
				// from the next wait without restarting the thread.
				parametro.setParametro("intervaloSincPosDC");				
				// The 5000 ms default is only used when the parameter is missing, and in that case
				// the cycle sleeps without calling importar.
				int intIntervaloSincronizacion = 5000;		
		        JSONObject joResultadoPar = parametro.consultarParametro();
				boolean p_resultado = ((Boolean) joResultadoPar.get("resultado")).booleanValue();
				//Si p_resultado es true es porque el parametro fue encontrado en la base de datos
				if (p_resultado){       
					try{ 
						// The parameter is in seconds: "30" gives 30000 ms. A value that cannot be
						// parsed throws NumberFormatException before the inner try. The catch
						// below logs it, and the cycle skips both importar and the sleep, so the
						// next pass starts straight away.
						intIntervaloSincronizacion = Integer.parseInt(parametro.getValor()) * 1000;
						//Cualquier tiempo por debajo de 10000 se toma como 10 segundos
						if (intIntervaloSincronizacion < 10000){
							intIntervaloSincronizacion = 10000;
						}
						// The finally makes the wait happen even when importar throws. The
						// exception still reaches the catch below and is logged as a timer error
						// after the sleep.
						try{
							importar();
						}
						finally{
							Thread.sleep(intIntervaloSincronizacion);
						}
					}
			        catch (Exception ex) {
			        	// Catches parsing errors, exceptions from importar and an interrupted
			        	// sleep alike; the loop then continues with the next cycle.
			        	logImportacion.escribirLog("importacion", "Error en timer", ex);
						ex.printStackTrace();
					}
				}  
		        else {
			        // The parameter was not found, so no import runs this cycle and the loop only
			        // waits the 5000 ms default.
			        try {
						Thread.sleep(intIntervaloSincronizacion);
					} catch (InterruptedException e) {
						logImportacion.escribirLog("importacion", "Error en timer", e);
						e.printStackTrace();
					}
		        }
			}	
			else{
				
				// The service is unreachable or reported false; a fixed 10 s pause, independent of
				// the interval parameter, precedes the next check.
				System.out.println("Sin conexion a web service");
				try{
					Thread.sleep(10000);
				} 
		        catch (InterruptedException e){
		        	logImportacion.escribirLog("importacion", "Error en timer", e);
		        	e.printStackTrace();
				}
			}
		}
	}
	

	/**
	 * Runs the groups in a fixed order, and each one lists its own pending rows. A connection
	 * error (codigoDB "5") inside one group only ends that group, and the following groups still
	 * run. An exception thrown by any group skips the rest for this cycle and is caught in run.
	 */
	private void importar()
	{
		importarTablasGenerales();
		importarTercero();
		importarUsuario();
		importarFactura();
		importarDevolucionVenta();
		importarMensajeDocumento();
		importarPromocion();		
		importarAplicacion();
		importarRol();
	}
	
	
	/**
	 * For each pending usuario row, builds a descriptor for usuario filtered by id, with children
	 * cajero, vendedor and rol_usuario, and imports it with importarTablasPadre. On success the
	 * row goes to preparaSincronizacionHijos; on failure it is marked nok with the returned
	 * mensaje.
	 */
	private void importarUsuario(){
		JSONObject joCondicion = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joFila = new JSONObject();
		
		JSONArray jaResultado = new JSONArray();
		JSONArray jaParametros = new JSONArray();
		
		JSONObject joParametros = new JSONObject();
		JSONObject joPadre = new JSONObject();
		JSONObject joHija = new JSONObject();
		JSONObject joIdTabla = new JSONObject();
		JSONObject joGaranticesFactura = new JSONObject();		
		
		JSONArray jaHijas = new JSONArray();
		JSONArray jaHijasPadre = new JSONArray();
		JSONArray jaHija = new JSONArray();
		JSONArray jaIdTabla = new JSONArray();
		JSONArray jaMedioPago = new JSONArray();

		//REGISTROS DE LA TABLA PENDIENTE
		JSONObject joResultadoPS = new JSONObject();
		JSONObject joFilaPS = new JSONObject();
		JSONArray jaPS = new JSONArray();
		Iterator<JSONObject> iteratorPS;

		// The child list is built once before the row loop and reused for every row. Each child
		// gets its own empty "hija" list, so none of them has children of its own.
		jaHija = new JSONArray();
		joHija = new JSONObject();
		joHija.put("tabla", "cajero");
		
		joIdTabla = new JSONObject();
		jaIdTabla = new JSONArray();
		// Key entries name a column (campo), its type and an idHija. Here idHija is empty, while
		// the parent entry below uses id_usuario.
		joIdTabla.put("campo", "id");
		joIdTabla.put("idHija", "");
		joIdTabla.put("tipo", "int");
		jaIdTabla.add(joIdTabla);
		joHija.put("jaIdTabla", jaIdTabla);

		joHija.put("orderBy", "id");
		joHija.put("orden", "");
		
		joHija.put("hija", jaHija);

		// Children are imported in the order they are added to jaHijasPadre: cajero, vendedor,
		// then rol_usuario.
		jaHijasPadre.add(joHija);			


		jaHija = new JSONArray();
		joHija = new JSONObject();
		joHija.put("tabla", "vendedor");
		
		joIdTabla = new JSONObject();
		jaIdTabla = new JSONArray();
		joIdTabla.put("campo", "id");
		joIdTabla.put("idHija", "");
		joIdTabla.put("tipo", "int");
		jaIdTabla.add(joIdTabla);
		joHija.put("jaIdTabla", jaIdTabla);

		joHija.put("orderBy", "id");
		joHija.put("orden", "");
		
		joHija.put("hija", jaHija);
		
		jaHijasPadre.add(joHija);
		
		
		jaHija = new JSONArray();
		joHija = new JSONObject();
		
		joIdTabla = new JSONObject();
		jaIdTabla = new JSONArray();
		joIdTabla.put("campo", "id");
		joIdTabla.put("idHija", "");
		joIdTabla.put("tipo", "int");
		jaIdTabla.add(joIdTabla);

		joHija.put("tabla", "rol_usuario");
		joHija.put("jaIdTabla", jaIdTabla);

		joHija.put("orderBy", "");
		joHija.put("orden", "");
		
		joHija.put("hija", jaHija);
		
		//Indicamos explicitamente que se debe borrar la tabla hija
		joHija.put("borrarTabla", true);

		
		// rol_usuario is the only child in this group carrying the borrarTabla flag set just
		// above; cajero and vendedor have no such key.
		jaHijasPadre.add(joHija);

		 
        // The listing is filtered by this host's id and table usuario, with the string "null"
        // passed as the sync-date filter.
        pendienteSincronizacion = new PendienteSincronizacion();
		pendienteSincronizacion.setIdHostHijo(licenciaHost.getIdHost());
		pendienteSincronizacion.setTabla("usuario");
		pendienteSincronizacion.setFechaSincronizacion("null");
		
		
		
		// The result carries a Boolean "resultado" and, when true, the rows under "jaResultado".
		joResultadoPS = pendienteSincronizacion.listarPendienteSincronizacion();

		// A failed listing skips the whole group for this cycle without logging.
		if (((Boolean) joResultadoPS.get("resultado")).booleanValue()){	        
	        jaPS = (JSONArray) joResultadoPS.get("jaResultado");
            iteratorPS = jaPS.iterator();
	        while (iteratorPS.hasNext()){
	        	joFilaPS = iteratorPS.next();	        	
	    	    
	        	System.err.println("lpq - idTabla: " + joFilaPS.get("idTabla").toString());
	        	
	        	String[] strArrayId;
	        	// idTabla may hold several ids separated by ';'. String.split drops trailing empty
	        	// parts, and an empty idTabla yields [""], so the length test on element 0 catches
	        	// a missing id.
	        	strArrayId = joFilaPS.get("idTabla").toString().split(";");
	        	//Verificamos que efectivamente encontro el idTabla. Puede pasar, por ejemplo, cuando se importa cliente_direccion_factura_por_direccion
	        	if(strArrayId[0].length() == 0){
	        		// A row without an id is closed as nok with this message as its observation,
	        		// then skipped, so it is not imported.
	        		String strMensajeError = "Error trayendo idTabla en importarUsuario id: " +  joFilaPS.get("id");
	        		logImportacion.escribirLog("importacionPos", strMensajeError, null);

	        		PendienteSincronizacion pendienteSincronizacionUpdate = new PendienteSincronizacion();
	        		pendienteSincronizacionUpdate.setId((int)joFilaPS.get("id"));
	        		//Asignamos la fecha de sincronizacion
	        		pendienteSincronizacionUpdate.setFechaSincronizacion(fechaTimestamp);
	        		pendienteSincronizacionUpdate.setEstado("nok");
	        		pendienteSincronizacionUpdate.setObservacion(strMensajeError);
	        		// Every update of an existing pending row in this class sets this flag to
	        		// true, while preparaSincronizacionHijos inserts its new entry with false.
	        		pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
	        		//Aqui invocamos el metodo que actualiza el id con la fecha del sistema sin tilde
	        		joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();
	        		continue;
	        	}
	        	

	    	    // A fresh condition list per row keeps conditions from the previous row out of
	    	    // this row's descriptor.
	    	    joCondicion = new JSONObject();
	    	    jaCondicionesImportacion = new JSONArray();
	    	    
 		   		joCondicion.put("campo", "id");
 		   		// Only the first ';' part of idTabla is used, and it is compared as a string.
 		   		joCondicion.put("valor", strArrayId[0]);
 		   		joCondicion.put("tipo", "string");
 		   		joCondicion.put("operador", "=");	    	    
 		   		jaCondicionesImportacion.add(joCondicion);	  			   		

 		   	//Seccion padre
 		   		joPadre.put("tabla", "usuario");
	 		   	
	 		    // joPadre is created once before the loop, and its keys are overwritten on each
	 		    // row. The same object, holding the shared jaHijasPadre, goes to every
	 		    // importarTablasPadre call of this group.
	 		    joIdTabla = new JSONObject();
			    jaIdTabla = new JSONArray();
				
				joIdTabla.put("campo", "id");
				// Pairs the parent key id with the name id_usuario.
				joIdTabla.put("idHija", "id_usuario");
				joIdTabla.put("tipo", "string");
				jaIdTabla.add(joIdTabla);
				
			 	joPadre.put("jaIdTabla", jaIdTabla);
 		   		
	 		   	joPadre.put("jsonCondiciones", jaCondicionesImportacion);
	 		   	joPadre.put("orderBy", "");
	 		   	joPadre.put("orden", "");

		   		// Attaches the child descriptors built before the loop.
		   		joPadre.put("hija", jaHijasPadre);
	 		   	
	 		   	System.out.println("lpq - joPadre: ... ... ... " + joParametros.toString());
		   		// The shared table goes in and the returned table replaces it. This row's outcome
		   		// is then read from its "resultado" entry.
		   		htTablas = procesoImportacion.importarTablasPadre(joPadre, htTablas);
		   		//Procesamos el resultado
		   		if (htTablas.containsKey("resultado")){
		   			// Without a "resultado" key the row is neither marked ok nor nok, and it stays
		   			// as listed.
		   			jaResultado = htTablas.get("resultado");
		   			joResultado = (JSONObject) jaResultado.get(0);	   			
		   			//Traer la fecha y hora del sistema con el formato: 2017-11-01 12:45:20
					//Aqui traemos la fecha del sistema con el formato dado
		            String strFechaEvento = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
					if ((boolean) joResultado.get("resultado")){
						preparaSincronizacionHijos(joFilaPS, strFechaEvento);
					}
					else{
						// Code "5", marked as a connection error, ends the loop over the remaining
						// usuario rows, and the current row is not updated. Any other code only
						// marks this row nok with the returned mensaje.
						if (joResultado.get("codigoDB").equals("5")){	//Error en la conexion
							System.err.println("lpq - Error conectando  " + joResultado.toString());								
							logImportacion.escribirLog("importacionPos", (String) joResultado.get("mensaje"), null);
							break;
						}
						else{
							PendienteSincronizacion pendienteSincronizacionUpdate = new PendienteSincronizacion();
							pendienteSincronizacionUpdate.setId((int)joFilaPS.get("id"));
							//Asignamos la fecha de sincronizacion
							pendienteSincronizacionUpdate.setFechaSincronizacion(strFechaEvento);
							pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
							pendienteSincronizacionUpdate.setEstado("nok");
							pendienteSincronizacionUpdate.setObservacion((String) joResultado.get("mensaje"));
							
							joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();
							
							System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: " + joResultadoPS.toString());
							// A failed update of the pending row is only logged, and the loop goes
							// on with the next row.
							if (!((boolean) joResultadoPS.get("resultado"))){
								logImportacion.escribirLog("importacionPos", (String) joResultadoPS.get("mensaje"), null);
							}
						}
					}
	        	}
	        // Clearing the key after every row is what makes the containsKey test above reflect
	        // only the next import.
	        htTablas.remove("resultado");
	        	
	        }
		}		
		
	}
	
	
	/**
	 * For each pending factura row, imports the factura with its item_factura, medio_pago_factura
	 * and iva_medio_pago_factura details. The parent is filtered by id_caja and numero taken from
	 * idTabla, plus a fixed estado = "liquidada" condition. Outcomes are recorded per row as in
	 * the other groups.
	 */
	private void importarFactura(){
		JSONObject joCondicion = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joFila = new JSONObject();
		
		JSONArray jaResultado = new JSONArray();
		JSONArray jaParametros = new JSONArray();
		
		JSONObject joParametros = new JSONObject();
		JSONObject joPadre = new JSONObject();
		JSONObject joHija = new JSONObject();
		JSONObject joIdTabla = new JSONObject();
		JSONObject joGaranticesFactura = new JSONObject();		
		
		JSONArray jaHijas = new JSONArray();
		JSONArray jaHijasPadre = new JSONArray();
		JSONArray jaHija = new JSONArray();
		JSONArray jaIdTabla = new JSONArray();
		JSONArray jaMedioPago = new JSONArray();

		//REGISTROS DE LA TABLA PENDIENTE
		JSONObject joResultadoPS = new JSONObject();
		JSONObject joFilaPS = new JSONObject();
		JSONArray jaPS = new JSONArray();
		Iterator<JSONObject> iteratorPS;
		
		// The three children share one empty jaHija list, since it is not recreated after the
		// first child; none of them adds anything to it.
		jaHijasPadre = new JSONArray();

		
		jaHija = new JSONArray();
		joHija = new JSONObject();
		joHija.put("tabla", "item_factura");
		
		joIdTabla = new JSONObject();
		jaIdTabla = new JSONArray();
		// item_factura is keyed by id_caja, numero and item, and ordered by item.
		joIdTabla.put("campo", "id_caja");
		joIdTabla.put("idHija", "");
		joIdTabla.put("tipo", "int");
		jaIdTabla.add(joIdTabla);
		joIdTabla = new JSONObject();
		joIdTabla.put("campo", "numero");
		joIdTabla.put("idHija", "");
		joIdTabla.put("tipo", "int");
		jaIdTabla.add(joIdTabla);
		joIdTabla = new JSONObject();
		joIdTabla.put("campo", "item");
		joIdTabla.put("idHija", "");
		joIdTabla.put("tipo", "int");
		jaIdTabla.add(joIdTabla);
		joHija.put("jaIdTabla", jaIdTabla);

		joHija.put("orderBy", "item");
		joHija.put("orden", "");
		
		joHija.put("hija", jaHija);

		jaHijasPadre.add(joHija);


		joHija = new JSONObject();
		// medio_pago_factura adds id_medio_pago to the key, giving four columns: id_caja, numero,
		// id_medio_pago, item.
		joHija.put("tabla", "medio_pago_factura");
		
		joIdTabla = new JSONObject();
		jaIdTabla = new JSONArray();
		joIdTabla.put("campo", "id_caja");
		joIdTabla.put("idHija", "");
		joIdTabla.put("tipo", "int");
		jaIdTabla.add(joIdTabla);
		joIdTabla = new JSONObject();
		joIdTabla.put("campo", "numero");
		joIdTabla.put("idHija", "");
		joIdTabla.put("tipo", "int");
		jaIdTabla.add(joIdTabla);
		joIdTabla = new JSONObject();
		joIdTabla.put("campo", "id_medio_pago");
		joIdTabla.put("idHija", "");
		joIdTabla.put("tipo", "int");
		jaIdTabla.add(joIdTabla);
		joIdTabla = new JSONObject();
		joIdTabla.put("campo", "item");
		joIdTabla.put("idHija", "");
		joIdTabla.put("tipo", "int");
		jaIdTabla.add(joIdTabla);
		joHija.put("jaIdTabla", jaIdTabla);

		joHija.put("orderBy", "item");
		joHija.put("orden", "");
		
		joHija.put("hija", jaHija);
		
		jaHijasPadre.add(joHija);
	    

		joHija = new JSONObject();
		// iva_medio_pago_factura has a five-column key ending in id_base_iva and is ordered by
		// item, then id_base_iva.
		joHija.put("tabla", "iva_medio_pago_factura");
		
		joIdTabla = new JSONObject();
		jaIdTabla = new JSONArray();
		joIdTabla.put("campo", "id_caja");
		joIdTabla.put("idHija", "");
		joIdTabla.put("tipo", "int");
		jaIdTabla.add(joIdTabla);
		joIdTabla = new JSONObject();
		joIdTabla.put("campo", "numero");
		joIdTabla.put("idHija", "");
		joIdTabla.put("tipo", "int");
		jaIdTabla.add(joIdTabla);
		joIdTabla = new JSONObject();
		joIdTabla.put("campo", "id_medio_pago");
		joIdTabla.put("idHija", "");
		joIdTabla.put("tipo", "int");
		jaIdTabla.add(joIdTabla);
		joIdTabla = new JSONObject();
		joIdTabla.put("campo", "item");
		joIdTabla.put("idHija", "");
		joIdTabla.put("tipo", "int");
		jaIdTabla.add(joIdTabla);
		joIdTabla = new JSONObject();
		joIdTabla.put("campo", "id_base_iva");
		joIdTabla.put("idHija", "");
		joIdTabla.put("tipo", "int");
		jaIdTabla.add(joIdTabla);
		joHija.put("jaIdTabla", jaIdTabla);

		joHija.put("orderBy", "item, id_base_iva");
		joHija.put("orden", "");
		
		joHija.put("hija", jaHija);
		
		jaHijasPadre.add(joHija);
		 
        // Same host and "null" sync-date filter as the other groups, for table factura.
        pendienteSincronizacion = new PendienteSincronizacion();
		pendienteSincronizacion.setIdHostHijo(licenciaHost.getIdHost());
		pendienteSincronizacion.setTabla("factura");
		pendienteSincronizacion.setFechaSincronizacion("null");
		
		
		
		joResultadoPS = pendienteSincronizacion.listarPendienteSincronizacion();

		if (((Boolean) joResultadoPS.get("resultado")).booleanValue()){	        
	        jaPS = (JSONArray) joResultadoPS.get("jaResultado");
            iteratorPS = jaPS.iterator();
	        while (iteratorPS.hasNext()){
	        	joFilaPS = iteratorPS.next();	        	
	    	    
	        	System.err.println("lpq - idTabla: " + joFilaPS.get("idTabla").toString());
	        	
	        	String[] strArrayId;
	        	strArrayId = joFilaPS.get("idTabla").toString().split(";");
	        	// A factura id needs two parts. With fewer than two, the loop runs once over a
	        	// single empty string, which forces the error branch; otherwise each part is
	        	// checked. "7;" splits to ["7"] and fails. ";55" gives ["", "55"] and fails on the
	        	// first part. "7;55" passes.
	        	for (String strId : (strArrayId.length < 2) ? new String[]{""} : strArrayId){
		        	//Verificamos que efectivamente encontro el idTabla. Puede pasar, por ejemplo, cuando se importa cliente_direccion_factura_por_direccion
		        	if(strId.length() == 0){
		        		String strMensajeError = "Error trayendo idTabla en importarFactura id: " +  joFilaPS.get("id");
		        		// null is the flag read after the loop to skip the row. The for-each keeps
		        		// walking the array it started with, so any further empty part logs and
		        		// updates the row again.
		        		strArrayId = null;
		        		logImportacion.escribirLog("importacionPos", strMensajeError, null);

		        		PendienteSincronizacion pendienteSincronizacionUpdate = new PendienteSincronizacion();
		        		pendienteSincronizacionUpdate.setId((int)joFilaPS.get("id"));
		        		//Asignamos la fecha de sincronizacion
		        		pendienteSincronizacionUpdate.setFechaSincronizacion(fechaTimestamp);
		        		pendienteSincronizacionUpdate.setEstado("nok");
		        		pendienteSincronizacionUpdate.setObservacion(strMensajeError);
		        		pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
		        		//Aqui invocamos el metodo que actualiza el id con la fecha del sistema sin tilde
		        		joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();
		        	}
	        	}


	    	    joCondicion = new JSONObject();
	    	    jaCondicionesImportacion = new JSONArray();
	    	    
 		   		// Rows flagged above are skipped; a row reaching the lines below has at least two
 		   		// non-empty parts.
 		   		if (strArrayId == null){
 		   			continue;
 		   		}
 		   		// id_caja is compared as int, while numero below is compared as long.
 		   		joCondicion.put("campo", "id_caja");
 		   		joCondicion.put("valor", strArrayId[0]);
 		   		joCondicion.put("tipo", "int");
 		   		joCondicion.put("operador", "=");	    	    
 		   		jaCondicionesImportacion.add(joCondicion);	  			   		

	    	    joCondicion = new JSONObject();
 		   		joCondicion.put("campo", "numero");
 		   		joCondicion.put("valor", strArrayId[1]);
 		   		// numero is long here and in the parent key, while the child key entries declare
 		   		// numero as int.
 		   		joCondicion.put("tipo", "long");
 		   		joCondicion.put("operador", "=");	    	    
 		   		jaCondicionesImportacion.add(joCondicion);	  			
 		   		
 		   		
	    	    joCondicion = new JSONObject();
 		   		joCondicion.put("campo", "estado");
 		   		// Only facturas whose estado equals "liquidada" are selected by these conditions.
 		   		joCondicion.put("valor", "liquidada");
 		   		joCondicion.put("tipo", "string");
 		   		joCondicion.put("operador", "=");	    	    
 		   		jaCondicionesImportacion.add(joCondicion);	  			

	 		   	
 		   	//Seccion padre
 		   		joPadre = new JSONObject();
 		   		// Unlike importarUsuario, the parent descriptor is recreated for every row.
 		   		joPadre.put("tabla", "factura");
	 		   	
	 		    joIdTabla = new JSONObject();
			    jaIdTabla = new JSONArray();
			    
			    // The parent key is id_caja plus numero, both with an empty idHija.
			    joIdTabla.put("campo", "id_caja");
				joIdTabla.put("idHija", "");
				joIdTabla.put("tipo", "int");
				jaIdTabla.add(joIdTabla);
			    
				joIdTabla = new JSONObject();
				joIdTabla.put("campo", "numero");
				joIdTabla.put("idHija", "");
				joIdTabla.put("tipo", "long");
				jaIdTabla.add(joIdTabla);
				
			 	joPadre.put("jaIdTabla", jaIdTabla);
 		   		
	 		   	joPadre.put("jsonCondiciones", jaCondicionesImportacion);
	 		   	joPadre.put("orderBy", "id_caja, numero");
	 		   	joPadre.put("orden", "");

		   		joPadre.put("hija", jaHijasPadre);
	 		   	
	 		   	System.out.println("lpq - joPadre: ... ... ... " + joParametros.toString());
		   		// Imports the factura and its three detail tables in one call. The outcome is read
		   		// from htTablas exactly as in importarUsuario.
		   		htTablas = procesoImportacion.importarTablasPadre(joPadre, htTablas);
		   		//Procesamos el resultado
		   		if (htTablas.containsKey("resultado")){
		   			jaResultado = htTablas.get("resultado");
		   			joResultado = (JSONObject) jaResultado.get(0);	   			
		   			//Traer la fecha y hora del sistema con el formato: 2017-11-01 12:45:20
					//Aqui traemos la fecha del sistema con el formato dado
		            String strFechaEvento = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
					if ((boolean) joResultado.get("resultado")){
						preparaSincronizacionHijos(joFilaPS, strFechaEvento);
					}
					else{
						if (joResultado.get("codigoDB").equals("5")){	//Error en la conexion
							System.err.println("lpq - Error conectando  " + joResultado.toString());								
							logImportacion.escribirLog("importacionPos", (String) joResultado.get("mensaje"), null);
							// A connection error ends the loop over the remaining factura rows,
							// and the current row is not updated.
							break;
						}
						else{
							PendienteSincronizacion pendienteSincronizacionUpdate = new PendienteSincronizacion();
							pendienteSincronizacionUpdate.setId((int)joFilaPS.get("id"));
							//Asignamos la fecha de sincronizacion
							pendienteSincronizacionUpdate.setFechaSincronizacion(strFechaEvento);
							pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
							pendienteSincronizacionUpdate.setEstado("nok");
							pendienteSincronizacionUpdate.setObservacion((String) joResultado.get("mensaje"));
							
							joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();
							
							System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: " + joResultadoPS.toString());
							if (!((boolean) joResultadoPS.get("resultado"))){
								logImportacion.escribirLog("importacionPos", (String) joResultadoPS.get("mensaje"), null);
							}
						}
					}
	        	}
	        htTablas.remove("resultado");
	        	
	        }
		}		
		
	}
	
	/**
	 * Imports each descriptor of the jsonPadres list in order. If importarTablasPadre returns
	 * null, the shared table becomes an empty one and the remaining descriptors are skipped, which
	 * keeps htTablas non-null for later containsKey calls.
	 */
	private void procesarTablasPadre(JSONObject jsonParametros){
		JSONArray jaPadres = new JSONArray();
		
		jaPadres = (JSONArray) jsonParametros.get("jsonPadres");
		Iterator<JSONObject> joIterator = jaPadres.iterator();
		while (joIterator.hasNext()){
			JSONObject joPadre = joIterator.next();
	   		htTablas = procesoImportacion.importarTablasPadre(joPadre, htTablas);
	   		// Replacing null with a new table matters because every row loop calls containsKey on
	   		// htTablas.
	   		if (htTablas == null){
	   			htTablas = new Hashtable<String, JSONArray>();
	   			break;
	   		}			
		}
		
	}
	
	/**
	 * Lists pending rows for this host without a table filter, since setTabla is not called, and
	 * imports each row into the table named by the row itself. Conditions come from the row's
	 * parallel campoId, tipoId and idTabla lists, and the descriptor has no children. On success
	 * the follow-up entry is written with the fixed table recibo_caja.
	 */
	private void importarReciboCaja(){
		JSONObject joCondicion = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joFila = new JSONObject();
		
		JSONArray jaResultado = new JSONArray();
		JSONArray jaParametros = new JSONArray();
		
		JSONObject joParametros = new JSONObject();
		JSONObject joPadre = new JSONObject();
		JSONObject joHija = new JSONObject();
		JSONObject joIdTabla = new JSONObject();
		JSONObject joGaranticesFactura = new JSONObject();		
		
		JSONArray jaHijas = new JSONArray();
		JSONArray jaHijasPadre = new JSONArray();
		JSONArray jaHija = new JSONArray();
		JSONArray jaIdTabla = new JSONArray();
		JSONArray jaMedioPago = new JSONArray();

		//REGISTROS DE LA TABLA PENDIENTE
		JSONObject joResultadoPS = new JSONObject();
		JSONObject joFilaPS = new JSONObject();
		JSONArray jaPS = new JSONArray();
		Iterator<JSONObject> iteratorPS;
		
		 
        // No setTabla call, so the listing is filtered by host and the "null" sync-date value
        // only.
        pendienteSincronizacion = new PendienteSincronizacion();
		pendienteSincronizacion.setIdHostHijo(licenciaHost.getIdHost());
		pendienteSincronizacion.setFechaSincronizacion("null");
		
		
		
		
		joResultadoPS = pendienteSincronizacion.listarPendienteSincronizacion();

		if (((Boolean) joResultadoPS.get("resultado")).booleanValue()){	        
	        jaPS = (JSONArray) joResultadoPS.get("jaResultado");
            iteratorPS = jaPS.iterator();
            String[] strArrayCampoId;
            String[] strArrayTipoId;
            String[] strArrayIdTabla;
	        while (iteratorPS.hasNext()){
	        	joFilaPS = iteratorPS.next();	        	
	        	
	        	
	        	System.err.println("lpq - idTabla: " + joFilaPS.get("idTabla").toString());
	        	// The three lists line up by position. campoId "id_almacen;numero", tipoId
	        	// "int;int" and idTabla "2;88" give the conditions id_almacen = 2 and numero = 88.
	        	// campoId and tipoId need at least as many parts as idTabla, or the indexing below
	        	// throws ArrayIndexOutOfBoundsException.
	        	strArrayCampoId = joFilaPS.get("campoId").toString().split(";");
	        	strArrayTipoId = joFilaPS.get("tipoId").toString().split(";");
	        	strArrayIdTabla = joFilaPS.get("idTabla").toString().split(";");
	        	jaCondicionesImportacion = new JSONArray();	        	
	    	    
 		   		// Builds one equality condition for each non-empty idTabla part, with the column
 		   		// and type taken from the same position.
 		   		for (int i = 0; i < strArrayIdTabla.length; i++){
		        	//Verificamos que efectivamente encontro el idTabla. Puede pasar, por ejemplo, cuando se importa cliente_direccion_factura_por_direccion
		        	if(strArrayIdTabla[i].length() == 0){
		        		String strMensajeError = "Error trayendo idTabla en importarReciboCaja id: " +  joFilaPS.get("id");
		        		logImportacion.escribirLog("importacionPos", strMensajeError, null);

		        		PendienteSincronizacion pendienteSincronizacionUpdate = new PendienteSincronizacion();
		        		pendienteSincronizacionUpdate.setId((int)joFilaPS.get("id"));
		        		//Asignamos la fecha de sincronizacion
		        		pendienteSincronizacionUpdate.setFechaSincronizacion(fechaTimestamp);
		        		pendienteSincronizacionUpdate.setEstado("nok");
		        		pendienteSincronizacionUpdate.setObservacion(strMensajeError);
		        		pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
		        		//Aqui invocamos el metodo que actualiza el id con la fecha del sistema sin tilde
		        		joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();
		        	}
		        	else{
		 		   		joCondicion = new JSONObject();
		 		   		joCondicion.put("campo", strArrayCampoId[i]);
		 		   		joCondicion.put("tipo", strArrayTipoId[i]);
		 		    	joCondicion.put("valor", strArrayIdTabla[i]);
		 		   		joCondicion.put("operador", "=");	 
		 		   		jaCondicionesImportacion.add(joCondicion);	  			   

		        	}
	    	    }	        	    

 		   		jaCondicionesImportacion.add(joCondicion);	  			   		

	    	    
	 		   	// Empty child list: only the parent table is imported for these rows.
	 		   	jaHijasPadre = new JSONArray();
	 		   	jaHija = new JSONArray();
				joHija = new JSONObject();

 		   	//Seccion padre
	 		   	joPadre = new JSONObject();	 		   	
	 		   	// The table name comes from the pending row, not from a constant.
	 		   	joPadre.put("tabla", joFilaPS.get("tabla"));
	 		   	
	 		    jaIdTabla = new JSONArray();
	 		    joIdTabla = new JSONObject();
							 		    
	 		    // The parent key is always id_almacen plus numero, whatever table the row names.
	 		    joIdTabla.put("campo", "id_almacen");
				joIdTabla.put("idHija", "");
				joIdTabla.put("tipo", "int");
				jaIdTabla.add(joIdTabla);
			    
				joIdTabla = new JSONObject();
				joIdTabla.put("campo", "numero");
				joIdTabla.put("idHija", "");
				joIdTabla.put("tipo", "int");
				jaIdTabla.add(joIdTabla);
				
			 	joPadre.put("jaIdTabla", jaIdTabla);
 		   		
	 		   	joPadre.put("jsonCondiciones", jaCondicionesImportacion);
	 		   	joPadre.put("orderBy", "id_almacen, numero");
	 		   	joPadre.put("orden", "");

		   		joPadre.put("hija", jaHijasPadre);
	 		   	
		   		// Same result handling as the other groups, except that success is processed
		   		// inline instead of through preparaSincronizacionHijos.
		   		htTablas = procesoImportacion.importarTablasPadre(joPadre, htTablas);
		   		//Procesamos el resultado
		   		if (htTablas.containsKey("resultado")){
		   			jaResultado = htTablas.get("resultado");
		   			joResultado = (JSONObject) jaResultado.get(0);	   			
		   			//Traer la fecha y hora del sistema con el formato: 2017-11-01 12:45:20
					//Aqui traemos la fecha del sistema con el formato dado
		            String strFechaEvento = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
					if ((boolean) joResultado.get("resultado")){
						   //Preparamos la siguiente tabla para importar insertando en pendienteSincronizacion
						   pendienteSincronizacion = new PendienteSincronizacion();
						   // The follow-up entry always names recibo_caja, even when the parent
						   // table came from the row's own tabla.
						   pendienteSincronizacion.setTabla("recibo_caja");
						   pendienteSincronizacion.setCampoId((String)joFilaPS.get("campoId"));
						   pendienteSincronizacion.setTipoId((String)joFilaPS.get("tipoId"));
						   pendienteSincronizacion.setIdTabla((String)joFilaPS.get("idTabla"));
						   pendienteSincronizacion.setFechaEvento(strFechaEvento);
						   pendienteSincronizacion.setAccion("update");
						   pendienteSincronizacion.setBlnSincronizacionRemota(false);
						       
						   JSONObject joResultadoPPS = pendienteSincronizacion.prepararPendienteSincronizacion();
						       
						   //Registramos en la tabla pendienteSincronizacion para que la sincronizacion no vuelva a procesar el registro
						   pendienteSincronizacion = new PendienteSincronizacion();
						   pendienteSincronizacion.setId((int)joFilaPS.get("id"));
						   pendienteSincronizacion.setFechaSincronizacion(strFechaEvento);
						   pendienteSincronizacion.setBlnSincronizacionRemota(true);
						       					 					   
						       
						   // The insert result decides whether the original row is marked ok or
						   // nok.
						   if ((boolean)joResultadoPPS.get("resultado")){	//Los registros fueron insertados con exito en pendienteSincronizacion
							   System.err.println("lpq - true: " + joResultadoPPS.toString());
							   pendienteSincronizacion.setEstado("ok");
			        		   pendienteSincronizacion.setObservacion("");
						   }
						   else{	//Error al insertar
							   if (joResultadoPPS.get("codigoDB").equals("5")){	//Error en la conexion
								   System.err.println("lpq - Error conectando  " + joResultadoPPS.toString());
								   									
								   logImportacion.escribirLog("importacionPos", (String) joResultadoPPS.get("mensaje"), null);
							   	   // A connection error on the insert leaves the loop before the
							   	   // original row is updated.
							   	   break;
							   }
							   else{					        	 
								   System.err.println("lpq - otro error   " + joResultadoPPS.toString());
								   pendienteSincronizacion.setEstado("nok");
			        		       pendienteSincronizacion.setObservacion((String) joResultadoPPS.get("mensaje"));
							   }
						   }
						   // Runs for both ok and non-connection nok outcomes, stamping the
						   // original row with strFechaEvento.
						   JSONObject joResultadoAPS = pendienteSincronizacion.actualizarFechaSincronizacionPendienteSincronizacion();
						       
						   System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: " + joResultadoAPS.toString());
						   if (!((boolean) joResultadoAPS.get("resultado"))){
							   logImportacion.escribirLog("importacionPos", (String) joResultadoAPS.get("mensaje"), null);
						   }
					}
					else{
						if (joResultado.get("codigoDB").equals("5")){	//Error en la conexion
							System.err.println("lpq - Error conectando  " + joResultado.toString());								
							logImportacion.escribirLog("importacionPos", (String) joResultado.get("mensaje"), null);
							break;
						}
						else{
							PendienteSincronizacion pendienteSincronizacionUpdate = new PendienteSincronizacion();
							pendienteSincronizacionUpdate.setId((int)joFilaPS.get("id"));
							//Asignamos la fecha de sincronizacion
							pendienteSincronizacionUpdate.setFechaSincronizacion(strFechaEvento);
							pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
							pendienteSincronizacionUpdate.setEstado("nok");
							pendienteSincronizacionUpdate.setObservacion((String) joResultado.get("mensaje"));
							
							joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();
							
							System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: " + joResultadoPS.toString());
							if (!((boolean) joResultadoPS.get("resultado"))){
								logImportacion.escribirLog("importacionPos", (String) joResultadoPS.get("mensaje"), null);
							}
						}
					}
	        	}
	        htTablas.remove("resultado");
	        	
	        }
		}		
		
	}
	
	/**
	 * For each pending devolucion_venta row, imports the parent filtered by id_almacen and numero
	 * (both int) from idTabla, with its item_devolucion_venta lines. There is no estado condition,
	 * unlike facturas. Outcomes are recorded as in the other groups.
	 */
	private void importarDevolucionVenta(){
		JSONObject joCondicion = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joFila = new JSONObject();
		
		JSONArray jaResultado = new JSONArray();
		JSONArray jaParametros = new JSONArray();
		
		JSONObject joParametros = new JSONObject();
		JSONObject joPadre = new JSONObject();
		JSONObject joHija = new JSONObject();
		JSONObject joIdTabla = new JSONObject();
		JSONObject joGaranticesFactura = new JSONObject();		
		
		JSONArray jaHijas = new JSONArray();
		JSONArray jaHijasPadre = new JSONArray();
		JSONArray jaHija = new JSONArray();
		JSONArray jaIdTabla = new JSONArray();
		JSONArray jaMedioPago = new JSONArray();

		//REGISTROS DE LA TABLA PENDIENTE
		JSONObject joResultadoPS = new JSONObject();
		JSONObject joFilaPS = new JSONObject();
		JSONArray jaPS = new JSONArray();
		Iterator<JSONObject> iteratorPS;
		
		jaHijasPadre = new JSONArray();



		jaHija = new JSONArray();
		joHija = new JSONObject();
		// The only child, keyed by id_almacen, numero and item and ordered by item.
		joHija.put("tabla", "item_devolucion_venta");
		
		joIdTabla = new JSONObject();
		jaIdTabla = new JSONArray();
		
		joIdTabla.put("campo", "id_almacen");
		joIdTabla.put("idHija", "");
		joIdTabla.put("tipo", "int");
		jaIdTabla.add(joIdTabla);
	    
		joIdTabla = new JSONObject();
		joIdTabla.put("campo", "numero");
		joIdTabla.put("idHija", "");
		joIdTabla.put("tipo", "int");
		jaIdTabla.add(joIdTabla);

		joIdTabla = new JSONObject();
		joIdTabla.put("campo", "item");
		joIdTabla.put("idHija", "");
		joIdTabla.put("tipo", "int");
		jaIdTabla.add(joIdTabla);		
		
	 	joHija.put("jaIdTabla", jaIdTabla);
		joHija.put("orderBy", "item");
		joHija.put("orden", "");
		
		joHija.put("hija", jaHija);

		jaHijasPadre.add(joHija);

		 
        pendienteSincronizacion = new PendienteSincronizacion();
		pendienteSincronizacion.setIdHostHijo(licenciaHost.getIdHost());
		// Lists pending devolucion_venta rows for this host.
		pendienteSincronizacion.setTabla("devolucion_venta");
		pendienteSincronizacion.setFechaSincronizacion("null");
		
		
		
		joResultadoPS = pendienteSincronizacion.listarPendienteSincronizacion();

		if (((Boolean) joResultadoPS.get("resultado")).booleanValue()){	        
	        jaPS = (JSONArray) joResultadoPS.get("jaResultado");
            iteratorPS = jaPS.iterator();
	        while (iteratorPS.hasNext()){
	        	joFilaPS = iteratorPS.next();	        	
	    	    
	        	System.err.println("lpq - idTabla: " + joFilaPS.get("idTabla").toString());
	        	
	        	String[] strArrayId;
	        	strArrayId = joFilaPS.get("idTabla").toString().split(";");
	        	// Same two-part rule as importarFactura: an id with fewer than two parts, or with
	        	// any empty part, marks the row nok.
	        	for (String strId : (strArrayId.length < 2) ? new String[]{""} : strArrayId){
		        	//Verificamos que efectivamente encontro el idTabla. Puede pasar, por ejemplo, cuando se importa cliente_direccion_factura_por_direccion
		        	if(strId.length() == 0){
		        		String strMensajeError = "Error trayendo idTabla en importarReciboCaja id: " +  joFilaPS.get("id");
		        		strArrayId = null;
		        		logImportacion.escribirLog("importacionPos", strMensajeError, null);

		        		PendienteSincronizacion pendienteSincronizacionUpdate = new PendienteSincronizacion();
		        		pendienteSincronizacionUpdate.setId((int)joFilaPS.get("id"));
		        		//Asignamos la fecha de sincronizacion
		        		pendienteSincronizacionUpdate.setFechaSincronizacion(fechaTimestamp);
		        		pendienteSincronizacionUpdate.setEstado("nok");
		        		pendienteSincronizacionUpdate.setObservacion(strMensajeError);
		        		pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
		        		//Aqui invocamos el metodo que actualiza el id con la fecha del sistema sin tilde
		        		joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();
		        	}
	        	}


	    	    joCondicion = new JSONObject();
	    	    jaCondicionesImportacion = new JSONArray();
	    	    
 		   		// Rows flagged in the loop above are skipped here.
 		   		if (strArrayId == null){
 		   			continue;
 		   		}
 		   		// idTabla "3;410" gives id_almacen = 3 and numero = 410, both compared as int.
 		   		joCondicion.put("campo", "id_almacen");
 		   		joCondicion.put("valor", strArrayId[0]);
 		   		joCondicion.put("tipo", "int");
 		   		joCondicion.put("operador", "=");	    	    
 		   		jaCondicionesImportacion.add(joCondicion);	  			   		
 		   		
 		   		
	    	    joCondicion = new JSONObject();
 		   		joCondicion.put("campo", "numero");
 		   		joCondicion.put("valor", strArrayId[1]);
 		   		joCondicion.put("tipo", "int");
 		   		joCondicion.put("operador", "=");	    	    
 		   		jaCondicionesImportacion.add(joCondicion);	  			
 		   		

	 		   	
 		   	//Seccion padre
 		   		joPadre = new JSONObject();
 		   		// Parent key id_almacen plus numero, ordered the same way.
 		   		joPadre.put("tabla", "devolucion_venta");
	 		   	
	 		    joIdTabla = new JSONObject();
			    jaIdTabla = new JSONArray();
			    
			    joIdTabla.put("campo", "id_almacen");
				joIdTabla.put("idHija", "");
				joIdTabla.put("tipo", "int");
				jaIdTabla.add(joIdTabla);		    
				
				joIdTabla = new JSONObject();
				joIdTabla.put("campo", "numero");
				joIdTabla.put("idHija", "");
				joIdTabla.put("tipo", "int");
				jaIdTabla.add(joIdTabla);
				
			 	joPadre.put("jaIdTabla", jaIdTabla);
 		   		
	 		   	joPadre.put("jsonCondiciones", jaCondicionesImportacion);
	 		   	joPadre.put("orderBy", "id_almacen, numero");
	 		   	joPadre.put("orden", "");

		   		joPadre.put("hija", jaHijasPadre);
	 		   	
	 		   	System.out.println("lpq - joPadre: ... ... ... " + joParametros.toString());
		   		// The outcome for this row is read from htTablas as in importarUsuario.
		   		htTablas = procesoImportacion.importarTablasPadre(joPadre, htTablas);
		   		//Procesamos el resultado
		   		if (htTablas.containsKey("resultado")){
		   			jaResultado = htTablas.get("resultado");
		   			joResultado = (JSONObject) jaResultado.get(0);	   			
		   			//Traer la fecha y hora del sistema con el formato: 2017-11-01 12:45:20
					//Aqui traemos la fecha del sistema con el formato dado
		            String strFechaEvento = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
					if ((boolean) joResultado.get("resultado")){
						preparaSincronizacionHijos(joFilaPS, strFechaEvento);
					}
					else{
						if (joResultado.get("codigoDB").equals("5")){	//Error en la conexion
							System.err.println("lpq - Error conectando  " + joResultado.toString());								
							logImportacion.escribirLog("importacionPos", (String) joResultado.get("mensaje"), null);
							break;
						}
						else{
							PendienteSincronizacion pendienteSincronizacionUpdate = new PendienteSincronizacion();
							pendienteSincronizacionUpdate.setId((int)joFilaPS.get("id"));
							//Asignamos la fecha de sincronizacion
							pendienteSincronizacionUpdate.setFechaSincronizacion(strFechaEvento);
							pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
							pendienteSincronizacionUpdate.setEstado("nok");
							pendienteSincronizacionUpdate.setObservacion((String) joResultado.get("mensaje"));
							
							joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();
							
							System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: " + joResultadoPS.toString());
							if (!((boolean) joResultadoPS.get("resultado"))){
								logImportacion.escribirLog("importacionPos", (String) joResultadoPS.get("mensaje"), null);
							}
						}
					}
	        	}
	        htTablas.remove("resultado");
	        	
	        }
		}		
		
	}

	/**
	 * For each pending mensaje_documento row, imports the message by id together with its
	 * almacen_mensaje_documento rows. The outcome is recorded as in the other single-id groups:
	 * usuario, promocion, aplicacion and rol.
	 */
	private void importarMensajeDocumento(){
		JSONObject joCondicion = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joFila = new JSONObject();
		
		JSONArray jaResultado = new JSONArray();
		JSONArray jaParametros = new JSONArray();
		
		JSONObject joParametros = new JSONObject();
		JSONObject joPadre = new JSONObject();
		JSONObject joHija = new JSONObject();
		JSONObject joIdTabla = new JSONObject();
		JSONObject joGaranticesFactura = new JSONObject();		
		
		JSONArray jaHijas = new JSONArray();
		JSONArray jaHijasPadre = new JSONArray();
		JSONArray jaHija = new JSONArray();
		JSONArray jaIdTabla = new JSONArray();
		JSONArray jaMedioPago = new JSONArray();

		//REGISTROS DE LA TABLA PENDIENTE
		JSONObject joResultadoPS = new JSONObject();
		JSONObject joFilaPS = new JSONObject();
		JSONArray jaPS = new JSONArray();
		Iterator<JSONObject> iteratorPS;
		
		jaHijasPadre = new JSONArray();
	


		jaHija = new JSONArray();
		joHija = new JSONObject();
		// The child key is id_mensaje_documento plus id_almacen, ordered by id_almacen.
		joHija.put("tabla", "almacen_mensaje_documento");
		
		joIdTabla = new JSONObject();
		jaIdTabla = new JSONArray();
		
		// id_mensaje_documento matches the idHija given on the parent key below.
		joIdTabla.put("campo", "id_mensaje_documento");
		joIdTabla.put("idHija", "");
		joIdTabla.put("tipo", "int");
		jaIdTabla.add(joIdTabla);
	    
		joIdTabla = new JSONObject();
		joIdTabla.put("campo", "id_almacen");
		joIdTabla.put("idHija", "");
		joIdTabla.put("tipo", "int");
		jaIdTabla.add(joIdTabla);

		joHija.put("jaIdTabla", jaIdTabla);
		joHija.put("orderBy", "id_almacen");
		joHija.put("orden", "");
		
		joHija.put("hija", jaHija);

		jaHijasPadre.add(joHija);

		 
        pendienteSincronizacion = new PendienteSincronizacion();
		pendienteSincronizacion.setIdHostHijo(licenciaHost.getIdHost());
		pendienteSincronizacion.setTabla("mensaje_documento");
		pendienteSincronizacion.setFechaSincronizacion("null");
		
		
		
		joResultadoPS = pendienteSincronizacion.listarPendienteSincronizacion();

		if (((Boolean) joResultadoPS.get("resultado")).booleanValue()){	        
	        jaPS = (JSONArray) joResultadoPS.get("jaResultado");
            iteratorPS = jaPS.iterator();
	        while (iteratorPS.hasNext()){
	        	joFilaPS = iteratorPS.next();	        	
	    	    
	        	System.err.println("lpq - idTabla: " + joFilaPS.get("idTabla").toString());
	        	
	        	String[] strArrayId;
	        	// Only an empty first part is rejected; any further ';' parts are not examined
	        	// here.
	        	strArrayId = joFilaPS.get("idTabla").toString().split(";");
	        	//Verificamos que efectivamente encontro el idTabla. Puede pasar, por ejemplo, cuando se importa cliente_direccion_factura_por_direccion
	        	if(strArrayId[0].length() == 0){
	        		String strMensajeError = "Error trayendo idTabla en importarMensajeDocumento id: " +  joFilaPS.get("id");
	        		logImportacion.escribirLog("importacionPos", strMensajeError, null);

	        		PendienteSincronizacion pendienteSincronizacionUpdate = new PendienteSincronizacion();
	        		pendienteSincronizacionUpdate.setId((int)joFilaPS.get("id"));
	        		//Asignamos la fecha de sincronizacion
	        		pendienteSincronizacionUpdate.setFechaSincronizacion(fechaTimestamp);
	        		pendienteSincronizacionUpdate.setEstado("nok");
	        		pendienteSincronizacionUpdate.setObservacion(strMensajeError);
	        		pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
	        		//Aqui invocamos el metodo que actualiza el id con la fecha del sistema sin tilde
	        		joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();
	        		continue;
	        	}

	    	    joCondicion = new JSONObject();
	    	    jaCondicionesImportacion = new JSONArray();
	    	    
 		   		joCondicion.put("campo", "id");
 		   		// The whole idTabla string goes into the condition, not the split first part. For
 		   		// a single id such as "15" the two are the same.
 		   		joCondicion.put("valor", (String)joFilaPS.get("idTabla"));
 		   		joCondicion.put("tipo", "int");
 		   		joCondicion.put("operador", "=");	    	    
 		   		jaCondicionesImportacion.add(joCondicion);	  			   		
  		   		

	 		   	
 		   	//Seccion padre
 		   		joPadre = new JSONObject();
 		   		joPadre.put("tabla", "mensaje_documento");
	 		   	
	 		    joIdTabla = new JSONObject();
			    jaIdTabla = new JSONArray();
			    
			    joIdTabla.put("campo", "id");
				// Pairs the parent id with id_mensaje_documento, the first key column of the
				// child.
				joIdTabla.put("idHija", "id_mensaje_documento");
				joIdTabla.put("tipo", "int");
				jaIdTabla.add(joIdTabla);		    
				
			 	joPadre.put("jaIdTabla", jaIdTabla);
 		   		
	 		   	joPadre.put("jsonCondiciones", jaCondicionesImportacion);
	 		   	joPadre.put("orderBy", "");
	 		   	joPadre.put("orden", "");

		   		joPadre.put("hija", jaHijasPadre);
	 		   	
	 		   	System.out.println("lpq - joPadre: ... ... ... " + joParametros.toString());
		   		htTablas = procesoImportacion.importarTablasPadre(joPadre, htTablas);
		   		//Procesamos el resultado
		   		if (htTablas.containsKey("resultado")){
		   			jaResultado = htTablas.get("resultado");
		   			joResultado = (JSONObject) jaResultado.get(0);	   			
		   			//Traer la fecha y hora del sistema con el formato: 2017-11-01 12:45:20
					//Aqui traemos la fecha del sistema con el formato dado
		            String strFechaEvento = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
					if ((boolean) joResultado.get("resultado")){
						// The same follow-up and marking step is used for every group except
						// recibo_caja.
						preparaSincronizacionHijos(joFilaPS, strFechaEvento);
					}
					else{
						if (joResultado.get("codigoDB").equals("5")){	//Error en la conexion
							System.err.println("lpq - Error conectando  " + joResultado.toString());								
							logImportacion.escribirLog("importacionPos", (String) joResultado.get("mensaje"), null);
							break;
						}
						else{
							PendienteSincronizacion pendienteSincronizacionUpdate = new PendienteSincronizacion();
							pendienteSincronizacionUpdate.setId((int)joFilaPS.get("id"));
							//Asignamos la fecha de sincronizacion
							pendienteSincronizacionUpdate.setFechaSincronizacion(strFechaEvento);
							pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
							pendienteSincronizacionUpdate.setEstado("nok");
							pendienteSincronizacionUpdate.setObservacion((String) joResultado.get("mensaje"));
							
							joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();
							
							System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: " + joResultadoPS.toString());
							if (!((boolean) joResultadoPS.get("resultado"))){
								logImportacion.escribirLog("importacionPos", (String) joResultadoPS.get("mensaje"), null);
							}
						}
					}
	        	}
	        htTablas.remove("resultado");
	        	
	        }
		}		
		
	}	
	
		
	
	/**
	 * For each pending promocion row, imports the promocion by id together with its item_promocion
	 * rows. Rows are marked through preparaSincronizacionHijos or set to nok as in the other
	 * groups.
	 */
	private void importarPromocion(){
		JSONObject joCondicion = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joFila = new JSONObject();
		
		JSONArray jaResultado = new JSONArray();
		JSONArray jaParametros = new JSONArray();
		
		JSONObject joParametros = new JSONObject();
		JSONObject joPadre = new JSONObject();
		JSONObject joHija = new JSONObject();
		JSONObject joIdTabla = new JSONObject();
		JSONObject joGaranticesFactura = new JSONObject();		
		
		JSONArray jaHijas = new JSONArray();
		JSONArray jaHijasPadre = new JSONArray();
		JSONArray jaHija = new JSONArray();
		JSONArray jaIdTabla = new JSONArray();
		JSONArray jaMedioPago = new JSONArray();

		//REGISTROS DE LA TABLA PENDIENTE
		JSONObject joResultadoPS = new JSONObject();
		JSONObject joFilaPS = new JSONObject();
		JSONArray jaPS = new JSONArray();
		Iterator<JSONObject> iteratorPS;
		
		jaHijasPadre = new JSONArray();

		
		jaHija = new JSONArray();
		joHija = new JSONObject();
		// The only child, keyed by id and ordered by id.
		joHija.put("tabla", "item_promocion");
		
		
		joIdTabla = new JSONObject();
		jaIdTabla = new JSONArray();
		
		joIdTabla.put("campo", "id");
		joIdTabla.put("idHija", "");
		joIdTabla.put("tipo", "int");
		jaIdTabla.add(joIdTabla);

	 	joHija.put("jaIdTabla", jaIdTabla);

		joHija.put("orderBy", "id");
		joHija.put("orden", "");
		
		joHija.put("hija", jaHija);

		jaHijasPadre.add(joHija);
		
		
        pendienteSincronizacion = new PendienteSincronizacion();
		pendienteSincronizacion.setIdHostHijo(licenciaHost.getIdHost());
		pendienteSincronizacion.setTabla("promocion");
		pendienteSincronizacion.setFechaSincronizacion("null");
		
		
		
		joResultadoPS = pendienteSincronizacion.listarPendienteSincronizacion();

		if (((Boolean) joResultadoPS.get("resultado")).booleanValue()){	        
	        jaPS = (JSONArray) joResultadoPS.get("jaResultado");
            iteratorPS = jaPS.iterator();
	        while (iteratorPS.hasNext()){
	        	joFilaPS = iteratorPS.next();	        	
	    	    
	        	System.err.println("lpq - idTabla: " + joFilaPS.get("idTabla").toString());
	        	
	        	String[] strArrayId;
	        	strArrayId = joFilaPS.get("idTabla").toString().split(";");
	        	//Verificamos que efectivamente encontro el idTabla. Puede pasar, por ejemplo, cuando se importa cliente_direccion_factura_por_direccion
	        	if(strArrayId[0].length() == 0){
	        		String strMensajeError = "Error trayendo idTabla en importarPromocion id: " +  joFilaPS.get("id");
	        		logImportacion.escribirLog("importacionPos", strMensajeError, null);

	        		PendienteSincronizacion pendienteSincronizacionUpdate = new PendienteSincronizacion();
	        		pendienteSincronizacionUpdate.setId((int)joFilaPS.get("id"));
	        		//Asignamos la fecha de sincronizacion
	        		pendienteSincronizacionUpdate.setFechaSincronizacion(fechaTimestamp);
	        		pendienteSincronizacionUpdate.setEstado("nok");
	        		pendienteSincronizacionUpdate.setObservacion(strMensajeError);
	        		pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
	        		//Aqui invocamos el metodo que actualiza el id con la fecha del sistema sin tilde
	        		joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();
	        		continue;
	        	}

	    	    joCondicion = new JSONObject();
	    	    jaCondicionesImportacion = new JSONArray();
	    	    
 		   		joCondicion.put("campo", "id");
 		   		// The whole idTabla value is used as the id, compared as int.
 		   		joCondicion.put("valor", (String)joFilaPS.get("idTabla"));
 		   		joCondicion.put("tipo", "int");
 		   		joCondicion.put("operador", "=");	    	    
 		   		jaCondicionesImportacion.add(joCondicion);	  			   		
  		   		

	 		   	
 		   	//Seccion padre
 		   		joPadre = new JSONObject();
 		   		joPadre.put("tabla", "promocion");
	 		   	
	 		    joIdTabla = new JSONObject();
			    jaIdTabla = new JSONArray();
			    
			    joIdTabla.put("campo", "id");
				// Pairs the parent id with id_promocion.
				joIdTabla.put("idHija", "id_promocion");
				joIdTabla.put("tipo", "int");
				jaIdTabla.add(joIdTabla);		    
				
			 	joPadre.put("jaIdTabla", jaIdTabla);
 		   		
	 		   	joPadre.put("jsonCondiciones", jaCondicionesImportacion);
	 		   	joPadre.put("orderBy", "");
	 		   	joPadre.put("orden", "");

		   		joPadre.put("hija", jaHijasPadre);
	 		   	
	 		   	System.out.println("lpq - joPadre: ... ... ... " + joParametros.toString());
		   		htTablas = procesoImportacion.importarTablasPadre(joPadre, htTablas);
		   		//Procesamos el resultado
		   		if (htTablas.containsKey("resultado")){
		   			jaResultado = htTablas.get("resultado");
		   			joResultado = (JSONObject) jaResultado.get(0);	   			
		   			//Traer la fecha y hora del sistema con el formato: 2017-11-01 12:45:20
					//Aqui traemos la fecha del sistema con el formato dado
		            String strFechaEvento = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
					if ((boolean) joResultado.get("resultado")){
						preparaSincronizacionHijos(joFilaPS, strFechaEvento);
					}
					else{
						if (joResultado.get("codigoDB").equals("5")){	//Error en la conexion
							System.err.println("lpq - Error conectando  " + joResultado.toString());								
							logImportacion.escribirLog("importacionPos", (String) joResultado.get("mensaje"), null);
							break;
						}
						else{
							PendienteSincronizacion pendienteSincronizacionUpdate = new PendienteSincronizacion();
							pendienteSincronizacionUpdate.setId((int)joFilaPS.get("id"));
							//Asignamos la fecha de sincronizacion
							pendienteSincronizacionUpdate.setFechaSincronizacion(strFechaEvento);
							pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
							pendienteSincronizacionUpdate.setEstado("nok");
							pendienteSincronizacionUpdate.setObservacion((String) joResultado.get("mensaje"));
							
							joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();
							
							System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: " + joResultadoPS.toString());
							if (!((boolean) joResultadoPS.get("resultado"))){
								logImportacion.escribirLog("importacionPos", (String) joResultadoPS.get("mensaje"), null);
							}
						}
					}
	        	}
	        htTablas.remove("resultado");
	        	
	        }
		}		
		
	}	

	
	/**
	 * For each pending aplicacion row, imports the aplicacion by id together with its
	 * aplicacion_permiso rows. The child is flagged borrarTabla, and outcomes are recorded as in
	 * the other groups.
	 */
	private void importarAplicacion(){
		JSONObject joCondicion = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joFila = new JSONObject();
		
		JSONArray jaResultado = new JSONArray();
		JSONArray jaParametros = new JSONArray();
		
		JSONObject joParametros = new JSONObject();
		JSONObject joPadre = new JSONObject();
		JSONObject joHija = new JSONObject();
		JSONObject joIdTabla = new JSONObject();
		JSONObject joGaranticesFactura = new JSONObject();		
		
		JSONArray jaHijas = new JSONArray();
		JSONArray jaHijasPadre = new JSONArray();
		JSONArray jaHija = new JSONArray();
		JSONArray jaIdTabla = new JSONArray();
		JSONArray jaMedioPago = new JSONArray();

		//REGISTROS DE LA TABLA PENDIENTE
		JSONObject joResultadoPS = new JSONObject();
		JSONObject joFilaPS = new JSONObject();
		JSONArray jaPS = new JSONArray();
		Iterator<JSONObject> iteratorPS;
		
		jaHijasPadre = new JSONArray();


		jaHija = new JSONArray();
		joHija = new JSONObject();
		// The only child, keyed by id and ordered by id.
		joHija.put("tabla", "aplicacion_permiso");
		
		joIdTabla = new JSONObject();
		jaIdTabla = new JSONArray();
		
		joIdTabla.put("campo", "id");
		joIdTabla.put("idHija", "");
		joIdTabla.put("tipo", "int");
		jaIdTabla.add(joIdTabla);

	 	joHija.put("jaIdTabla", jaIdTabla);
		joHija.put("orderBy", "id");
		joHija.put("orden", "");
		
		joHija.put("hija", jaHija);

		//Indicamos explicitamente que se debe borrar la tabla hija
		joHija.put("borrarTabla", true);
		
		
		// Added after the borrarTabla flag is set, so the descriptor passed on carries it.
		jaHijasPadre.add(joHija);

		 
        pendienteSincronizacion = new PendienteSincronizacion();
		pendienteSincronizacion.setIdHostHijo(licenciaHost.getIdHost());
		pendienteSincronizacion.setTabla("aplicacion");
		pendienteSincronizacion.setFechaSincronizacion("null");
		
		
		
		joResultadoPS = pendienteSincronizacion.listarPendienteSincronizacion();

		if (((Boolean) joResultadoPS.get("resultado")).booleanValue()){	        
	        jaPS = (JSONArray) joResultadoPS.get("jaResultado");
            iteratorPS = jaPS.iterator();
	        while (iteratorPS.hasNext()){
	        	joFilaPS = iteratorPS.next();	        	
	    	    
	        	System.err.println("lpq - idTabla: " + joFilaPS.get("idTabla").toString());
	        	
	        	String[] strArrayId;
	        	strArrayId = joFilaPS.get("idTabla").toString().split(";");
	        	//Verificamos que efectivamente encontro el idTabla. Puede pasar, por ejemplo, cuando se importa cliente_direccion_factura_por_direccion
	        	if(strArrayId[0].length() == 0){
	        		String strMensajeError = "Error trayendo idTabla en importarAplicacion id: " +  joFilaPS.get("id");
	        		logImportacion.escribirLog("importacionPos", strMensajeError, null);

	        		PendienteSincronizacion pendienteSincronizacionUpdate = new PendienteSincronizacion();
	        		pendienteSincronizacionUpdate.setId((int)joFilaPS.get("id"));
	        		//Asignamos la fecha de sincronizacion
	        		pendienteSincronizacionUpdate.setFechaSincronizacion(fechaTimestamp);
	        		pendienteSincronizacionUpdate.setEstado("nok");
	        		pendienteSincronizacionUpdate.setObservacion(strMensajeError);
	        		pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
	        		//Aqui invocamos el metodo que actualiza el id con la fecha del sistema sin tilde
	        		joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();
	        		continue;
	        	}

	    	    joCondicion = new JSONObject();
	    	    jaCondicionesImportacion = new JSONArray();
	    	    
 		   		joCondicion.put("campo", "id");
 		   		// The whole idTabla value is the id, compared as int.
 		   		joCondicion.put("valor", (String)joFilaPS.get("idTabla"));
 		   		joCondicion.put("tipo", "int");
 		   		joCondicion.put("operador", "=");	    	    
 		   		jaCondicionesImportacion.add(joCondicion);	  			   		
  		   		

	 		   	
 		   	//Seccion padre
 		   		joPadre = new JSONObject();
 		   		joPadre.put("tabla", "aplicacion");
	 		   	
	 		    joIdTabla = new JSONObject();
			    jaIdTabla = new JSONArray();
			    
			    joIdTabla.put("campo", "id");
				// Pairs the parent id with id_aplicacion.
				joIdTabla.put("idHija", "id_aplicacion");
				joIdTabla.put("tipo", "int");
				jaIdTabla.add(joIdTabla);		    
				
			 	joPadre.put("jaIdTabla", jaIdTabla);
 		   		
	 		   	joPadre.put("jsonCondiciones", jaCondicionesImportacion);
	 		   	joPadre.put("orderBy", "");
	 		   	joPadre.put("orden", "");

		   		joPadre.put("hija", jaHijasPadre);
	 		   	
	 		   	System.out.println("lpq - joPadre: ... ... ... " + joParametros.toString());
		   		htTablas = procesoImportacion.importarTablasPadre(joPadre, htTablas);
		   		//Procesamos el resultado
		   		if (htTablas.containsKey("resultado")){
		   			jaResultado = htTablas.get("resultado");
		   			joResultado = (JSONObject) jaResultado.get(0);	   			
		   			//Traer la fecha y hora del sistema con el formato: 2017-11-01 12:45:20
					//Aqui traemos la fecha del sistema con el formato dado
		            String strFechaEvento = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
					if ((boolean) joResultado.get("resultado")){
						preparaSincronizacionHijos(joFilaPS, strFechaEvento);
					}
					else{
						if (joResultado.get("codigoDB").equals("5")){	//Error en la conexion
							System.err.println("lpq - Error conectando  " + joResultado.toString());								
							logImportacion.escribirLog("importacionPos", (String) joResultado.get("mensaje"), null);
							break;
						}
						else{
							PendienteSincronizacion pendienteSincronizacionUpdate = new PendienteSincronizacion();
							pendienteSincronizacionUpdate.setId((int)joFilaPS.get("id"));
							//Asignamos la fecha de sincronizacion
							pendienteSincronizacionUpdate.setFechaSincronizacion(strFechaEvento);
							pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
							pendienteSincronizacionUpdate.setEstado("nok");
							pendienteSincronizacionUpdate.setObservacion((String) joResultado.get("mensaje"));
							
							joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();
							
							System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: " + joResultadoPS.toString());
							if (!((boolean) joResultadoPS.get("resultado"))){
								logImportacion.escribirLog("importacionPos", (String) joResultadoPS.get("mensaje"), null);
							}
						}
					}
	        	}
	        htTablas.remove("resultado");
	        	
	        }
		}		
		
	}	


	/**
	 * For each pending rol row, imports the rol by id with children rol_aplicacion and
	 * rol_aplicacion_permiso, both flagged borrarTabla. Outcomes are recorded as in the other
	 * groups.
	 */
	private void importarRol(){
		JSONObject joCondicion = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joFila = new JSONObject();
		
		JSONArray jaResultado = new JSONArray();
		JSONArray jaParametros = new JSONArray();
		
		JSONObject joParametros = new JSONObject();
		JSONObject joPadre = new JSONObject();
		JSONObject joHija = new JSONObject();
		JSONObject joIdTabla = new JSONObject();
		JSONObject joGaranticesFactura = new JSONObject();		
		
		JSONArray jaHijas = new JSONArray();
		JSONArray jaHijasPadre = new JSONArray();
		JSONArray jaHija = new JSONArray();
		JSONArray jaIdTabla = new JSONArray();
		JSONArray jaMedioPago = new JSONArray();

		//REGISTROS DE LA TABLA PENDIENTE
		JSONObject joResultadoPS = new JSONObject();
		JSONObject joFilaPS = new JSONObject();
		JSONArray jaPS = new JSONArray();
		Iterator<JSONObject> iteratorPS;

		jaHijasPadre = new JSONArray();


		jaHija = new JSONArray();
		joHija = new JSONObject();
		// First child, keyed by id and ordered by id.
		joHija.put("tabla", "rol_aplicacion");
		
		joIdTabla = new JSONObject();
		jaIdTabla = new JSONArray();
		
		joIdTabla.put("campo", "id");
		joIdTabla.put("idHija", "");
		joIdTabla.put("tipo", "int");
		jaIdTabla.add(joIdTabla);

	 	joHija.put("jaIdTabla", jaIdTabla);
		joHija.put("orderBy", "id");
		joHija.put("orden", "");
		
		joHija.put("hija", jaHija);

		//Indicamos explicitamente que se debe borrar la tabla hija
		joHija.put("borrarTabla", true);
		
		// The first child is added with borrarTabla set; the second gets its own flag below.
		jaHijasPadre.add(joHija);


		jaHija = new JSONArray();
		joHija = new JSONObject();
		// A fresh object and hija list keep this child separate from rol_aplicacion.
		joHija.put("tabla", "rol_aplicacion_permiso");
		
		joIdTabla = new JSONObject();
		jaIdTabla = new JSONArray();
		joIdTabla.put("campo", "id");
		joIdTabla.put("idHija", "");
		joIdTabla.put("tipo", "int");
		jaIdTabla.add(joIdTabla);

	 	joHija.put("jaIdTabla", jaIdTabla);
		joHija.put("orderBy", "id");
		joHija.put("orden", "");
		
		joHija.put("hija", jaHija);

		//Indicamos explicitamente que se debe borrar la tabla hija
		joHija.put("borrarTabla", true);
		
		// Both children now sit in jaHijasPadre, which every rol row reuses.
		jaHijasPadre.add(joHija);
		 
        pendienteSincronizacion = new PendienteSincronizacion();
		pendienteSincronizacion.setIdHostHijo(licenciaHost.getIdHost());
		pendienteSincronizacion.setTabla("rol");
		pendienteSincronizacion.setFechaSincronizacion("null");
		
		
		
		joResultadoPS = pendienteSincronizacion.listarPendienteSincronizacion();

		if (((Boolean) joResultadoPS.get("resultado")).booleanValue()){	        
	        jaPS = (JSONArray) joResultadoPS.get("jaResultado");
            iteratorPS = jaPS.iterator();
	        while (iteratorPS.hasNext()){
	        	joFilaPS = iteratorPS.next();	        	
	    	    
	        	System.err.println("lpq - idTabla: " + joFilaPS.get("idTabla").toString());
	        	
	        	String[] strArrayId;
	        	strArrayId = joFilaPS.get("idTabla").toString().split(";");
	        	//Verificamos que efectivamente encontro el idTabla. Puede pasar, por ejemplo, cuando se importa cliente_direccion_factura_por_direccion
	        	if(strArrayId[0].length() == 0){
	        		String strMensajeError = "Error trayendo idTabla en importarRol id: " +  joFilaPS.get("id");
	        		logImportacion.escribirLog("importacionPos", strMensajeError, null);

	        		PendienteSincronizacion pendienteSincronizacionUpdate = new PendienteSincronizacion();
	        		pendienteSincronizacionUpdate.setId((int)joFilaPS.get("id"));
	        		//Asignamos la fecha de sincronizacion
	        		pendienteSincronizacionUpdate.setFechaSincronizacion(fechaTimestamp);
	        		pendienteSincronizacionUpdate.setEstado("nok");
	        		pendienteSincronizacionUpdate.setObservacion(strMensajeError);
	        		pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
	        		//Aqui invocamos el metodo que actualiza el id con la fecha del sistema sin tilde
	        		joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();
	        		continue;
	        	}

	    	    joCondicion = new JSONObject();
	    	    jaCondicionesImportacion = new JSONArray();
	    	    
 		   		joCondicion.put("campo", "id");
 		   		joCondicion.put("valor", (String)joFilaPS.get("idTabla"));
 		   		joCondicion.put("tipo", "int");
 		   		joCondicion.put("operador", "=");	    	    
 		   		jaCondicionesImportacion.add(joCondicion);	  			   		
  		   		

	 		   	
 		   	//Seccion padre
 		   		joPadre = new JSONObject();
 		   		joPadre.put("tabla", "rol");
	 		   	
	 		    joIdTabla = new JSONObject();
			    jaIdTabla = new JSONArray();
			    
			    joIdTabla.put("campo", "id");
				// Pairs the parent id with id_rol.
				joIdTabla.put("idHija", "id_rol");
				joIdTabla.put("tipo", "int");
				jaIdTabla.add(joIdTabla);		    
				
			 	joPadre.put("jaIdTabla", jaIdTabla);
 		   		
	 		   	joPadre.put("jsonCondiciones", jaCondicionesImportacion);
	 		   	joPadre.put("orderBy", "");
	 		   	joPadre.put("orden", "");

		   		joPadre.put("hija", jaHijasPadre);
	 		   	
	 		   	System.out.println("lpq - joPadre: ... ... ... " + joParametros.toString());
		   		htTablas = procesoImportacion.importarTablasPadre(joPadre, htTablas);
		   		//Procesamos el resultado
		   		if (htTablas.containsKey("resultado")){
		   			jaResultado = htTablas.get("resultado");
		   			joResultado = (JSONObject) jaResultado.get(0);	   			
		   			//Traer la fecha y hora del sistema con el formato: 2017-11-01 12:45:20
					//Aqui traemos la fecha del sistema con el formato dado
		            String strFechaEvento = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
					if ((boolean) joResultado.get("resultado")){
						preparaSincronizacionHijos(joFilaPS, strFechaEvento);
					}
					else{
						if (joResultado.get("codigoDB").equals("5")){	//Error en la conexion
							System.err.println("lpq - Error conectando  " + joResultado.toString());								
							logImportacion.escribirLog("importacionPos", (String) joResultado.get("mensaje"), null);
							break;
						}
						else{
							PendienteSincronizacion pendienteSincronizacionUpdate = new PendienteSincronizacion();
							pendienteSincronizacionUpdate.setId((int)joFilaPS.get("id"));
							//Asignamos la fecha de sincronizacion
							pendienteSincronizacionUpdate.setFechaSincronizacion(strFechaEvento);
							pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
							pendienteSincronizacionUpdate.setEstado("nok");
							pendienteSincronizacionUpdate.setObservacion((String) joResultado.get("mensaje"));
							
							joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();
							
							System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: " + joResultadoPS.toString());
							if (!((boolean) joResultadoPS.get("resultado"))){
								logImportacion.escribirLog("importacionPos", (String) joResultadoPS.get("mensaje"), null);
							}
						}
					}
	        	}
	        htTablas.remove("resultado");
	        	
	        }
		}		
		
	}	
	
	
	
	/**
	 * Imports every table listed by OrdenImportacionGeneral in the order returned. For each table,
	 * its pending rows are read, and each row becomes a flat descriptor with one equality
	 * condition per key part, imported with importarTabla. Rows are marked through
	 * preparaSincronizacionHijos or set to nok. A connection error returns from the whole method.
	 */
	private void importarTablasGenerales(){
		JSONObject joOIG = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joFila = new JSONObject();
		
		JSONArray jaOIG = new JSONArray();
		
	   	//PARA TABLAS GENERALES
		ordenImportacionGeneral = new OrdenImportacionGeneral();
	    // The returned list, under "jsonResultado", fixes the order in which general tables are
	    // imported.
	    joOIG = ordenImportacionGeneral.listarImportacionConId();
	    System.out.println("lpq - ordenImportacion: " + joOIG.toString());
		// Unlike the pending-row listings, this result is read without checking a "resultado"
		// flag.
		jaOIG = (JSONArray) joOIG.get("jsonResultado");				
		Iterator<JSONObject> joIterator = jaOIG.iterator();
		while (joIterator.hasNext()){
			//La idea es traer los registros de la tabla pendiente_sincronizacion y para cada
			//registro obtener los datos para acceder a los registros a traer
			JSONObject joParametros = new JSONObject();
			// joParametros is created once per general table and reused for all of its rows, with
			// every key overwritten per row.
			joFila = joIterator.next();
			String strTabla =(String) joFila.get("tabla");
			//REGISTROS DE LA TABLA PENDIENTE
			JSONObject joResultadoPS = new JSONObject();
			JSONObject joFilaPS = new JSONObject();
			JSONArray jaPS = new JSONArray();
			Iterator<JSONObject> iteratorPS;
			 
			
	        pendienteSincronizacion = new PendienteSincronizacion();
			pendienteSincronizacion.setIdHostHijo(licenciaHost.getIdHost());
			// The table name from the general list becomes the pending-row filter, together with
			// this host's id.
			pendienteSincronizacion.setTabla(strTabla);
			pendienteSincronizacion.setFechaSincronizacion("null");
			
			
			joResultadoPS = pendienteSincronizacion.listarPendienteSincronizacion();
			if (((Boolean) joResultadoPS.get("resultado")).booleanValue()){	        
		        jaPS = (JSONArray) joResultadoPS.get("jaResultado");
	            iteratorPS = jaPS.iterator();
	            String[] strArrayCampoId;
	            String[] strArrayTipoId;
	            String[] strArrayIdTabla;
		        while (iteratorPS.hasNext()){
		        	joFilaPS = iteratorPS.next();	        	
		        	
		            //Traer la fecha y hora del sistema con el formato: 2017-11-01 12:45:20
					//Aqui traemos la fecha del sistema con el formato dado
		        	fechaTimestamp = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
		        	
		        	// fechaTimestamp is refreshed for each row, which also changes the value later
		        	// groups stamp on their rows. The three lists line up by position, as in the
		        	// condition loop below.
		        	strArrayCampoId = joFilaPS.get("campoId").toString().split(";");
		        	strArrayTipoId = joFilaPS.get("tipoId").toString().split(";");
		        	strArrayIdTabla = joFilaPS.get("idTabla").toString().split(";");

		        	// An empty first part marks the row nok; only rows with a first id reach the
		        	// import below.
		        	if(strArrayIdTabla[0].length() == 0){
		        		String strMensajeError = "Error trayendo idTabla en importarMensajeDocumento id: " +  joFilaPS.get("idTabla");
		        		logImportacion.escribirLog("importacionPos", strMensajeError, null);

		        		PendienteSincronizacion pendienteSincronizacionUpdate = new PendienteSincronizacion();
		        		pendienteSincronizacionUpdate.setId((int)joFilaPS.get("id"));
		        		//Asignamos la fecha de sincronizacion
		        		pendienteSincronizacionUpdate.setFechaSincronizacion(fechaTimestamp);
		        		pendienteSincronizacionUpdate.setEstado("nok");
		        		pendienteSincronizacionUpdate.setObservacion(strMensajeError);
		        		pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
		        		//Aqui invocamos el metodo que actualiza el id con la fecha del sistema sin tilde
		        		joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();
		        	} else{					    	    
	 		   			// The descriptor is flat: table, the raw campoId, tipoId and idTabla
	 		   			// strings, and the conditions, with no jaIdTabla or children.
	 		   			joParametros.put("tabla", strTabla);
	 		   			joParametros.put("campoId", joFilaPS.get("campoId"));
	 		   			joParametros.put("tipoId", joFilaPS.get("tipoId"));
	 		   			joParametros.put("idTabla", joFilaPS.get("idTabla"));
	 		   			
	 		   			joParametros.put("orderBy", "");
	 		   			joParametros.put("orden", "");

	 		   			JSONArray jaCondiciones = new JSONArray();
			        	
			        	// One equality condition per position. campoId "id;codigo", tipoId
			        	// "int;string" and idTabla "5;A1" give id = 5 (int) and codigo = "A1"
			        	// (string). campoId and tipoId need at least as many parts as idTabla.
			        	for (int i = 0; i < strArrayIdTabla.length; i++) {	
			        	    JSONObject joCondicion = new JSONObject(); 
			        	    joCondicion.put("campo", strArrayCampoId[i]);
			        	    joCondicion.put("tipo", strArrayTipoId[i]);
			        	    joCondicion.put("valor", strArrayIdTabla[i]);
			        	    joCondicion.put("operador", "=");	    
			        	    
			        	    jaCondiciones.add(joCondicion);	
			        	}
			        	
		        	    joParametros.put("jsonCondiciones", jaCondiciones);
		        	    
			        	System.out.println("lpq - joFila itg: " + joParametros.toString());		        	    
			        	// Single-table import through importarTabla; the outcome comes back in
			        	// htTablas under "resultado" as with importarTablasPadre.
			        	htTablas = procesoImportacion.importarTabla(joParametros, htTablas);
			        	
				   		//Procesamos el resultado
				   		if (htTablas.containsKey("resultado")){
				   			JSONArray jaResultado = htTablas.get("resultado");
				   			joResultado = (JSONObject) jaResultado.get(0);	   			
				   			//Traer la fecha y hora del sistema con el formato: 2017-11-01 12:45:20
							//Aqui traemos la fecha del sistema con el formato dado
				            String strFechaEvento = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
							if ((boolean) joResultado.get("resultado")){
								// Success queues the follow-up entry and marks this row.
								preparaSincronizacionHijos(joFilaPS, strFechaEvento);
								
							}
							else{
								if (joResultado.get("codigoDB").equals("5")){	//Error en la conexion
									System.err.println("lpq - Error conectando  " + joResultado.toString());								
									logImportacion.escribirLog("importacionPos", (String) joResultado.get("mensaje"), null);
									// return rather than break: a connection error ends the
									// remaining rows and every remaining general table for this
									// cycle.
									return;
								}
								else{
									PendienteSincronizacion pendienteSincronizacionUpdate = new PendienteSincronizacion();
									pendienteSincronizacionUpdate.setId((int)joFilaPS.get("id"));
									//Asignamos la fecha de sincronizacion
									pendienteSincronizacionUpdate.setFechaSincronizacion(strFechaEvento);
									pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
									pendienteSincronizacionUpdate.setEstado("nok");
									pendienteSincronizacionUpdate.setObservacion((String) joResultado.get("mensaje"));
									
									joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();
									
									System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: " + joResultadoPS.toString());
									if (!((boolean) joResultadoPS.get("resultado"))){
										logImportacion.escribirLog("importacionPos", (String) joResultadoPS.get("mensaje"), null);
									}
								}
							}
				   		}
				        // Cleared per row inside the else branch, so a rejected row leaves the
				        // table untouched.
				        htTablas.remove("resultado");

		        	}

		        }
			}
		}
	}	
	
	
	/**
	 * Works in two steps, in this order. First it inserts a new pending entry that copies the
	 * row's tabla, campoId, tipoId and idTabla, with accion "update", event date strFechaEvento
	 * and the remote flag false. Then it marks the original row, by id, with the sync date and the
	 * remote flag true. The estado is ok, or nok with the returned mensaje when the insert failed.
	 * A connection error (codigoDB "5") on the insert returns before the second step, so the
	 * original row is not updated.
	 */
	private void preparaSincronizacionHijos(JSONObject joFilaPS, String strFechaEvento){	
		   //Preparamos la siguiente tabla para importar insertando en pendienteSincronizacion
		   pendienteSincronizacion = new PendienteSincronizacion();
		   // The new entry keeps the same table and key values as the row just imported.
		   pendienteSincronizacion.setTabla((String)joFilaPS.get("tabla"));
		   pendienteSincronizacion.setCampoId((String)joFilaPS.get("campoId"));
		   pendienteSincronizacion.setTipoId((String)joFilaPS.get("tipoId"));
		   pendienteSincronizacion.setIdTabla((String)joFilaPS.get("idTabla"));
		   pendienteSincronizacion.setFechaEvento(strFechaEvento);
		   pendienteSincronizacion.setAccion("update");
		   pendienteSincronizacion.setBlnSincronizacionRemota(false);
		       
		   // The insert result decides the estado written on the original row below.
		   JSONObject joResultadoPPS = pendienteSincronizacion.prepararPendienteSincronizacion();
		       
		   //Registramos en la tabla pendienteSincronizacion para que la sincronizacion no vuelva a procesar el registro
		   pendienteSincronizacion = new PendienteSincronizacion();
		   // A new instance carries only the update fields, so nothing set for the insert goes
		   // into the update.
		   pendienteSincronizacion.setId((int)joFilaPS.get("id"));
		   pendienteSincronizacion.setFechaSincronizacion(strFechaEvento);
		   pendienteSincronizacion.setBlnSincronizacionRemota(true);
		       					 					   
		       
		   // On success the observation is cleared to an empty string.
		   if ((boolean)joResultadoPPS.get("resultado")){	//Los registros fueron insertados con exito en pendienteSincronizacion
			   System.err.println("lpq - true: " + joResultadoPPS.toString());
			   pendienteSincronizacion.setEstado("ok");
    		   pendienteSincronizacion.setObservacion("");
		   }
		   else{	//Error al insertar
			   // Returning here skips the update of the original row.
			   if (joResultadoPPS.get("codigoDB").equals("5")){	//Error en la conexion
				   System.err.println("lpq - Error conectando  " + joResultadoPPS.toString());
				   									
				   logImportacion.escribirLog("importacionPos", (String) joResultadoPPS.get("mensaje"), null);
			   	   return;
			   }
			   else{					        	 
				   System.err.println("lpq - otro error   " + joResultadoPPS.toString());
				   pendienteSincronizacion.setEstado("nok");
			       pendienteSincronizacion.setObservacion((String) joResultadoPPS.get("mensaje"));
			   }
		   }
		   // Runs for both ok and non-connection nok outcomes; a failure here is only logged.
		   JSONObject joResultadoAPS = pendienteSincronizacion.actualizarFechaSincronizacionPendienteSincronizacion();
		       
		   System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: " + joResultadoAPS.toString());
		   if (!((boolean) joResultadoAPS.get("resultado"))){
			   logImportacion.escribirLog("importacionPos", (String) joResultadoAPS.get("mensaje"), null);
		   }
		
	}

    /**
     * For each pending tercero row, imports the tercero identified by id_tipo_documento (string)
     * and documento (long). Its children are usuario, which has its own children
     * administrador_almacen, cajero, vendedor and rol_usuario, plus cliente and proveedor. The
     * whole descriptor except the conditions is built once before the loop. A connection error
     * returns from the method.
     */
    private void importarTercero() {

        JSONObject joCondicion = new JSONObject();
        JSONObject joRegistroPadre = new JSONObject();
        JSONArray jaRegistroPadre = new JSONArray();
        JSONArray jaPadres = new JSONArray();
        JSONObject joParametros = new JSONObject();
        JSONObject joPadre = new JSONObject();
        JSONObject joHija = new JSONObject();
        JSONObject joIdTabla = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONArray jaHijaUsuario = new JSONArray();
        JSONArray jaHijasUsuario = new JSONArray();
        JSONArray jaHijasPadre = new JSONArray();
        JSONArray jaHija = new JSONArray();
        JSONArray jaIdTabla = new JSONArray();

        JSONArray jaCondicionesHija = new JSONArray();

        // HIJO DE USUARIO *******************************************

        joHija.put("tabla", "administrador_almacen");
                
        // This first grandchild uses the joHija created in the declarations; later ones get a
        // fresh object after each add.
        joIdTabla = new JSONObject();
        jaIdTabla = new JSONArray();
        joIdTabla.put("campo", "id");
        joIdTabla.put("idHija", "");
        joIdTabla.put("tipo", "int");
        jaIdTabla.add(joIdTabla);
        joHija.put("jaIdTabla", jaIdTabla);
        joHija.put("orderBy", "id");
        joHija.put("orden", "");
        joHija.put("hija", jaHijaUsuario);
        jaHijasUsuario.add(joHija);
        // Fresh list and object after each add, so every grandchild has its own empty hija list
        // and no keys carry over.
        jaHijaUsuario = new JSONArray();
        joHija = new JSONObject();

        joHija.put("tabla", "cajero"); 
        joIdTabla = new JSONObject();
        jaIdTabla = new JSONArray();
        joIdTabla.put("campo", "id");
        joIdTabla.put("idHija", "");
        joIdTabla.put("tipo", "int");
        jaIdTabla.add(joIdTabla);
        joHija.put("jaIdTabla", jaIdTabla);
        joHija.put("orderBy", "id");
        joHija.put("orden", "");
        joHija.put("hija", jaHijaUsuario);
        jaHijasUsuario.add(joHija);
        jaHijaUsuario = new JSONArray();
        joHija = new JSONObject();

        joHija.put("tabla", "vendedor"); 
        joIdTabla = new JSONObject();
        jaIdTabla = new JSONArray();
        joIdTabla.put("campo", "id");
        joIdTabla.put("idHija", "");
        joIdTabla.put("tipo", "int");
        jaIdTabla.add(joIdTabla);
        joHija.put("jaIdTabla", jaIdTabla);
        joHija.put("orderBy", "id");
        joHija.put("orden", "");
        joHija.put("hija", jaHijaUsuario);
        jaHijasUsuario.add(joHija);
        jaHijaUsuario = new JSONArray();
        joHija = new JSONObject();

        joHija.put("tabla", "rol_usuario");
        joIdTabla = new JSONObject();
        jaIdTabla = new JSONArray();
        // rol_usuario is keyed by id_rol (int) plus id_usuario (string), with no ordering.
        joIdTabla.put("campo", "id_rol");
        joIdTabla.put("idHija", "");
        joIdTabla.put("tipo", "int");

        jaIdTabla.add(joIdTabla);
        joIdTabla = new JSONObject();
        joIdTabla.put("campo", "id_usuario");
        joIdTabla.put("idHija", "");
        joIdTabla.put("tipo", "string");
        jaIdTabla.add(joIdTabla);
        joHija.put("jaIdTabla", jaIdTabla);
        joHija.put("orderBy", "");
        joHija.put("orden", "");
        joHija.put("hija", jaHijaUsuario);
        jaHijasUsuario.add(joHija);
        jaHijaUsuario = new JSONArray();
        joHija = new JSONObject();

        joIdTabla = new JSONObject();
        jaIdTabla = new JSONArray();

        joHija.put("tabla", "usuario"); 
        // The usuario child gets an empty jsonCondiciones list.
        joHija.put("jsonCondiciones", jaCondicionesHija);
        joHija.put("orderBy", "id");
        joHija.put("orden", "");
        joHija.put("hija", jaHijasUsuario);

        joIdTabla.put("campo", "id");
        // Pairs usuario.id with id_usuario.
        joIdTabla.put("idHija", "id_usuario");
        joIdTabla.put("tipo", "string");
        jaIdTabla.add(joIdTabla);
        joHija.put("jaIdTabla", jaIdTabla);
        jaHijasPadre.add(joHija);

        // HIJO DE CLIENTE *******************************************

        joHija = new JSONObject();
        jaHija = new JSONArray();
        // cliente has the same key columns as tercero and is ordered by dg_fecha_accion.
        joHija.put("tabla", "cliente");
        joIdTabla = new JSONObject();
        jaIdTabla = new JSONArray();
        joIdTabla.put("campo", "id_tipo_documento");
        joIdTabla.put("idHija", "");
        joIdTabla.put("tipo", "string");
        jaIdTabla.add(joIdTabla);
        joIdTabla = new JSONObject();
        joIdTabla.put("campo", "documento");
        joIdTabla.put("idHija", "");
        joIdTabla.put("tipo", "long");
        jaIdTabla.add(joIdTabla);
        joHija.put("jaIdTabla", jaIdTabla);
        // cliente and proveedor are both ordered by dg_fecha_accion.
        joHija.put("orderBy", "dg_fecha_accion");
        joHija.put("orden", "");
        joHija.put("hija", jaHija);

        jaHijasPadre.add(joHija);

        // HIJO DE PROVEEDOR *******************************************

        joHija = new JSONObject();
        jaHija = new JSONArray();
        joHija.put("tabla", "proveedor");
        joIdTabla = new JSONObject();
        jaIdTabla = new JSONArray();
        joIdTabla.put("campo", "id_tipo_documento");
        joIdTabla.put("idHija", "");
        joIdTabla.put("tipo", "string");
        jaIdTabla.add(joIdTabla);
        joIdTabla = new JSONObject();
        joIdTabla.put("campo", "documento");
        joIdTabla.put("idHija", "");
        joIdTabla.put("tipo", "long");
        jaIdTabla.add(joIdTabla);
        joHija.put("jaIdTabla", jaIdTabla);
        joHija.put("orderBy", "dg_fecha_accion");
        joHija.put("orden", "");
        joHija.put("hija", jaHija);

        jaHijasPadre.add(joHija);

        // The three children are attached once, before any row is read.
        joPadre.put("hija", jaHijasPadre);

        // PADRE *******************************************
        
        joIdTabla = new JSONObject();
        jaIdTabla = new JSONArray();
        // The parent key list is also built once and reused for every row.
        joIdTabla.put("campo", "id_tipo_documento");
        joIdTabla.put("idHija", "");
        joIdTabla.put("tipo", "string");
        jaIdTabla.add(joIdTabla);
        joIdTabla = new JSONObject();
        joIdTabla.put("campo", "documento");
        joIdTabla.put("idHija", "");
        joIdTabla.put("tipo", "long");
        jaIdTabla.add(joIdTabla);
        
        pendienteSincronizacion = new PendienteSincronizacion();
        pendienteSincronizacion.setIdHostHijo(licenciaHost.getIdHost());
        pendienteSincronizacion.setTabla("tercero");
        pendienteSincronizacion.setFechaSincronizacion("null");
        // Lists pending tercero rows for this host.
        JSONObject joResultadoPS = pendienteSincronizacion.listarPendienteSincronizacion();
        
        if ((boolean) joResultadoPS.get("resultado")) {

            JSONArray jaPS = (JSONArray) joResultadoPS.get("jaResultado");

            // Procesar todos los registros padres
            Iterator<JSONObject> iteratorPS = jaPS.iterator();
            while (iteratorPS.hasNext()) {

                JSONObject joFilaPS = iteratorPS.next();  // JSon con el registro de la BD de PendienteSIncronizacion
                System.err.println("lpq - idTabla: " + joFilaPS.get("idTabla").toString());
                
                // ";" must be caught before splitting: ";".split(";") returns an empty array,
                // since trailing empty parts are dropped, so reading element 0 would throw.
                if (joFilaPS.get("idTabla").equals(";")) {

                    String strMensajeError = "Error trayendo idTabla en importarTercero: " + joFilaPS.get("idTabla");
                    logImportacion.escribirLog("importacionPos", strMensajeError, null);

                    PendienteSincronizacion pendienteSincronizacionUpdate = new PendienteSincronizacion();
                    pendienteSincronizacionUpdate.setId((int)joFilaPS.get("id")); // Id de la tabla pendiente_sincronizacion
                    pendienteSincronizacionUpdate.setFechaSincronizacion(fechaTimestamp);
                    pendienteSincronizacionUpdate.setEstado("nok");
                    pendienteSincronizacionUpdate.setObservacion(strMensajeError);
                    pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
                    joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();

                    continue;   
                }

                // idTabla holds id_tipo_documento and documento separated by ';'.
                String[] strArrayId = joFilaPS.get("idTabla").toString().split(";");  // Campos ID del registro     
                // The check below needs two parts and a non-empty first one. "CC" alone gives one
                // part and fails. ";123" gives ["", "123"] and fails on the first part. "CC;123"
                // passes.
                fechaTimestamp = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
                //Si el ID viene vacio se corta la importacion y se registra un mensaje al pendiente sincronizacion
                if (strArrayId.length < 2 || strArrayId[0].length() == 0){

                    String strMensajeError = "Error trayendo idTabla en importarTercero: " + joFilaPS.get("idTabla");
                    logImportacion.escribirLog("importacionPos", strMensajeError, null);

                    PendienteSincronizacion pendienteSincronizacionUpdate = new PendienteSincronizacion();
                    pendienteSincronizacionUpdate.setId((int)joFilaPS.get("id")); // Id de la tabla pendiente_sincronizacion
                    pendienteSincronizacionUpdate.setFechaSincronizacion(fechaTimestamp);
                    pendienteSincronizacionUpdate.setEstado("nok");
                    pendienteSincronizacionUpdate.setObservacion(strMensajeError);
                    pendienteSincronizacionUpdate.setBlnSincronizacionRemota(true);
                    joResultadoPS = pendienteSincronizacionUpdate.actualizarFechaSincronizacionPendienteSincronizacion();
                    continue;

                }

                // Condicion de registro Padre por id_tipo_documento y documento
                joCondicion = new JSONObject();
                jaCondicionesImportacion = new JSONArray();
                
                joCondicion.put("campo", "id_tipo_documento");
                // "CC;123" gives id_tipo_documento = "CC" as a string and documento = 123 as a
                // long.
                joCondicion.put("valor", strArrayId[0]);
                joCondicion.put("tipo", "string");
                joCondicion.put("operador", "=");
                jaCondicionesImportacion.add(joCondicion);

                joCondicion = new JSONObject();
                joCondicion.put("campo", "documento");
                joCondicion.put("valor", strArrayId[1]);
                joCondicion.put("tipo", "long");
                joCondicion.put("operador", "=");
                jaCondicionesImportacion.add(joCondicion);

                // Table and key list are set again on every row with the same values; only
                // jsonCondiciones changes between rows.
                joPadre.put("tabla", "tercero");
                joPadre.put("jaIdTabla", jaIdTabla); 
                joPadre.put("jsonCondiciones", jaCondicionesImportacion);
                joPadre.put("orderBy", "");        
                joPadre.put("orden", "");
        
                System.out.println("lpq - joPadre: ... ... ... " + joParametros.toString());
                // Proceso importar el registro Padre de la cadena de jerarquia

                htTablas = procesoImportacion.importarTablasPadre(joPadre, htTablas);

                // Verificar el resultado de la importacion en el hashtable
                if (htTablas.containsKey("resultado")) {

                    JSONArray jaResultado = htTablas.get("resultado");
                    // The first element of the "resultado" list carries the outcome of this row.
                    joResultado = (JSONObject) jaResultado.get(0);

                    String strFechaEvento = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();

                    // Actualizar resultado del PendienteSincronizacion 
                    if ((boolean) joResultado.get("resultado")) {

                        // Queues the follow-up entry and marks the row, as in the other groups.
                        preparaSincronizacionHijos(joFilaPS, strFechaEvento);

                    } else {

                        if (joResultado.get("codigoDB").equals("5")) {

                            System.err.println("lpq - Error conectando  " + joResultado.toString());
                            logImportacion.escribirLog("importacionPos", (String) joResultado.get("mensaje"), null);
                            // return ends this group, and the current row is not updated.
                            return;

                        } else {

                            // Uses the shared field rather than a local instance; it is reassigned
                            // again before any later use.
                            pendienteSincronizacion = new PendienteSincronizacion();
                            pendienteSincronizacion.setId((int)joFilaPS.get("id"));
                            pendienteSincronizacion.setFechaSincronizacion(strFechaEvento);
                            pendienteSincronizacion.setBlnSincronizacionRemota(true);
                            pendienteSincronizacion.setEstado("nok");
                            pendienteSincronizacion.setObservacion((String) joResultado.get("mensaje"));

                            JSONObject joResultadoAPS = pendienteSincronizacion.actualizarFechaSincronizacionPendienteSincronizacion();
                            
                            System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: " +  joResultadoAPS.toString());

                            if ( !(boolean) joResultadoAPS.get("resultado") ) {
                                logImportacion.escribirLog("importacionPos", (String) joResultadoAPS.get("mensaje"), null);
                            }

                        }
                    }
                }

                // Cleared after every row that reaches this point, so the next row's check sees
                // only its own outcome.
                htTablas.remove("resultado");

            }
        }
    }
}
