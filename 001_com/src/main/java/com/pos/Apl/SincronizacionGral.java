/*
 * Runs a background loop that pulls pending records from a remote source into local tables, one
 * record at a time, and then marks each record's outcome. Each cycle checks the web service,
 * stamps the process table with the current date and time, and reads the wait interval parameter.
 * It then calls the import routines in a fixed order: cash receipts, third parties, invoices,
 * sales returns, document messages, promotions and, last, the general tables in their configured
 * order. Each routine describes a parent table and its child tables as JSON, hands it to
 * ProcesoImportacion, and reads the outcome back from the shared htTablas map under the key
 * "resultado". preparaSincronizacionHijos then queues the record for this host's children and
 * writes "ok" or "nok" on the pending row.
 */
package com.pos.apl;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.db.OrdenImportacionGeneral;
import com.pos.db.Parametro;
import com.pos.db.PendienteSincronizacion;
import com.pos.db.ProcesoImportacion;
import com.pos.util.FuncionesFecha;
import com.pos.util.LicenciaHost;
import com.pos.util.LogSincronizacion;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Thread whose run method drives the whole import cycle; calling start() runs it on its own
 * thread, and the fields below carry state between the cycle and the import routines.
 */
public class SincronizacionGral extends Thread {

    /**
     * Current date and time, read again at the start of every cycle and joined into
     * fechaTimestamp.
     */
    private String fecha;
    private String hora;
    private String fechaUltimaImportacion;
    private String horaUltimaImportacion;
    private int idUltimaImportacion = 0;

    /**
     * "yyyy-MM-dd" date plus the system time, separated by a space. It is set once per cycle in
     * run and refreshed again for each pending row, so the "nok" marks in the routines carry the
     * time of that row.
     */
    private String fechaTimestamp;
    /**
     * Loop condition of run; while it stays true the thread keeps cycling.
     */
    private boolean procesoActivo = true;

    /**
     * Result map shared by every import call. Each call to procesoImportacion gets it and returns
     * it, and the routines read the "resultado" entry, a JSONArray whose first element holds the
     * outcome of the row just processed.
     */
    public Hashtable<String, JSONArray> htTablas = new Hashtable<>();  // Colección de las tablas procesadas
    
    /**
     * License of this host, loaded once in run. Its getIdHost value selects which pending rows
     * belong to this host.
     */
    LicenciaHost licenciaHost;
    OrdenImportacionGeneral ordenImportacionGeneral;
    /**
     * Created again each cycle in run before importar is called. The import routines use it
     * without checking it, so run must set it first.
     */
    ProcesoImportacion procesoImportacion;
    Parametro parametro;
    /**
     * Reassigned many times per row, both for listing pending rows and for updating them. Never
     * rely on its earlier settings across calls.
     */
    PendienteSincronizacion pendienteSincronizacion;
    LogSincronizacion logImportacion = new LogSincronizacion();

    JSONObject joCondicionImportacion;
    /**
     * Conditions of the parent record being imported. Each routine replaces it with a new array
     * for each row before filling it.
     */
    JSONArray jaCondicionesImportacion;

    /**
     * Main loop. When the web service can't be reached it retries every second. Otherwise it
     * stamps the process time, runs one full import and sleeps for the configured interval. Any
     * exception from the import is logged, and the loop still sleeps before the next cycle.
     */
    @Override
    public void run() {

        // The license is read once, before the loop. Every cycle and every routine then reuses the
        // same host id.
        licenciaHost = new LicenciaHost();
        licenciaHost.obtenerLicencia();

        while (procesoActivo) {
            
            // Verificar conexión al Web Service
            
            boolean estadoWebService = true;
            // A new locator and port are built on every cycle, so a lost connection is retried
            // from scratch on the next pass.
            PosWSServiceLocator slWSPos = null;
            PosWS posWs = null;

            try{

                slWSPos = new PosWSServiceLocator();
                posWs = slWSPos.getPosWSPort();

                // A false answer and an exception both count as no connection and lead to the same
                // one-second retry.
                estadoWebService = posWs.muestraEstado();
                System.out.println("lpq - conectado a Web Service");
                
            } catch (Exception e) {
                estadoWebService = false; 
                logImportacion.escribirLog("importacion", "Error en la conexion a WebService", e);
            }
         
            // With no connection the cycle skips the import and the parameter read. It sleeps one
            // second and continues, so retries come much faster than the normal interval.
            if (!estadoWebService) {

                System.out.println("Sin conexion a web service");
                try {
                    Thread.sleep(1000L); 
                } catch (InterruptedException ex) {
                    logImportacion.escribirLog("importacion", "Error en timer", ex);
                    ex.printStackTrace();
                }
                continue;
            
            } 

            // Actualiza proceso_importacion_gral con la fecha y hora actual
            fecha = FuncionesFecha.fechaSistema("yyyy-MM-dd");
            // Read right after the date; both go into fechaTimestamp below.
            hora = FuncionesFecha.horaSistema();

            // Example: date 2024-01-05 and time 10:30:00 give "2024-01-05 10:30:00", the format
            // written to proceso_importacion_gral and to the pending rows.
            fechaTimestamp = fecha + " " + hora;
            procesoImportacion = new ProcesoImportacion();
            procesoImportacion.setTabla("proceso_importacion_gral");
            procesoImportacion.setFecha(fechaTimestamp);
            // Records in proceso_importacion_gral that a cycle has started. This happens before
            // the interval is read, so the stamp is written even when the parameter lookup fails.
            procesoImportacion.actualizarProcesoImportacion();

            // Consultar tiempo de espera en parametros
            parametro = new Parametro();
            parametro.setParametro("intervaloSincPosDC");
            
            // Used as-is when the parameter lookup fails. It is also used when the value can't be
            // parsed, because the assignment below then never completes before the catch sleeps.
            int intIntervaloSincronizacion = 5000; // Espera por defecto si no se obtiene el parametro

            JSONObject joResultadoPar = parametro.consultarParametro();

            // A failed parameter lookup skips the import for this cycle entirely and only sleeps
            // the 5000 ms default.
            if ((boolean) joResultadoPar.get("resultado")) {

                try {

                    // Intervalo minimo de 10 segundos
                    intIntervaloSincronizacion = Integer.parseInt(parametro.getValor()) * 1000;
                    // The parameter is in seconds, and anything under 10 s is raised to 10 s.
                    // Example: "3" gives 3000 ms and becomes 10000, while "30" gives 30000 ms and
                    // is kept.
                    if (intIntervaloSincronizacion < 10000)
                        intIntervaloSincronizacion = 10000;

                    // The import runs inside the same try as the parsing. A bad parameter value
                    // therefore skips importar for this cycle.
                    importar();

                    Thread.sleep(intIntervaloSincronizacion);
                    
                } catch (Exception e) {

                    // Reached on a parse error or on any exception from importar. The sleep below
                    // uses the interval computed so far: the 5000 default if parsing failed, or
                    // the parsed value if importar threw.
                    logImportacion.escribirLog("importacion", "Error en timer", e);
                    e.printStackTrace();
                    try {
                        Thread.sleep(intIntervaloSincronizacion);
                    } catch (InterruptedException ex) {
                        logImportacion.escribirLog("importacion", "Error en timer", ex);
                        ex.printStackTrace();
                    }
                }
            } else {

                // Path taken when the interval parameter could not be read; it only waits the
                // default time.
                try {
                    Thread.sleep(intIntervaloSincronizacion);
                } catch (InterruptedException ex) {
                    logImportacion.escribirLog("importacion", "Error en timer", ex);
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs the routines in a fixed order, each on its own pending rows. A routine that stops early
     * with return only ends itself, and the next one still runs. An exception escaping any of them
     * aborts the rest of the chain for this cycle.
     */
    private void importar (){

        importarReciboCaja();
        importarTercero();
        importarFactura();
        importarDevolucionVenta();
        importarMensajeDocumento();
        importarPromocion();
        importarTablasGenerales();
    }

    // < -------------------------- clientes proveedores usuarios

    private void importarTercero() {

        // Imports "tercero" records with a tree of children: usuario and its own children, then
        // cliente and proveedor. The tree is built once per call, and only the parent's table, key
        // and conditions are set per pending row. Parent rows are matched by id_tipo_documento and
        // documento, taken from the row's idTabla.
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
                
        // Each child entry holds the table name, its key fields in jaIdTabla (field, idHija and
        // type), the ordering and its own children under "hija". Empty "idHija" and "orden" values
        // are passed as given.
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
        // A new array is assigned after each add, so every child of usuario keeps its own children
        // array instead of sharing one.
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

        // rol_usuario is keyed by two fields: id_rol as an int and id_usuario as a string.
        joHija.put("tabla", "rol_usuario");
        joIdTabla = new JSONObject();
        jaIdTabla = new JSONArray();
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

        // usuario is the middle level. Its children are the four tables built above, and its
        // jsonCondiciones is the empty jaCondicionesHija array.
        joHija.put("tabla", "usuario"); 
        joHija.put("jsonCondiciones", jaCondicionesHija);
        joHija.put("orderBy", "id");
        joHija.put("orden", "");
        joHija.put("hija", jaHijasUsuario);

        // The key field id is paired with idHija "id_usuario", the same name that rol_usuario
        // lists as one of its own key fields.
        joIdTabla.put("campo", "id");
        joIdTabla.put("idHija", "id_usuario");
        joIdTabla.put("tipo", "string");
        jaIdTabla.add(joIdTabla);
        joHija.put("jaIdTabla", jaIdTabla);
        jaHijasPadre.add(joHija);

        // HIJO DE CLIENTE *******************************************

        joHija = new JSONObject();
        // cliente and proveedor hang directly under tercero. Both use the same two-field key as
        // the parent and are ordered by dg_fecha_accion.
        jaHija = new JSONArray();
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

        // Set once, outside the row loop. Every pending row reuses the same children tree, while
        // table, key and conditions are overwritten per row below.
        joPadre.put("hija", jaHijasPadre);

        // PADRE *******************************************
        
        joIdTabla = new JSONObject();
        // Parent key: id_tipo_documento as a string and documento as a long, the same pair used
        // for the row conditions.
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
        
        // Lists this host's pending "tercero" rows, with "null" passed as the sync date. Each
        // returned row carries id, idTabla and the other fields read below.
        pendienteSincronizacion = new PendienteSincronizacion();
        pendienteSincronizacion.setIdHostHijo(licenciaHost.getIdHost());
        pendienteSincronizacion.setTabla("tercero");
        pendienteSincronizacion.setFechaSincronizacion("null");
        JSONObject joResultadoPS = pendienteSincronizacion.listarPendienteSincronizacion();
        
        // If the listing reports failure, nothing is imported and no row is marked.
        if ((boolean) joResultadoPS.get("resultado")) {

            JSONArray jaPS = (JSONArray) joResultadoPS.get("jaResultado");

            // Procesar todos los registros padres
            Iterator<JSONObject> iteratorPS = jaPS.iterator();
            while (iteratorPS.hasNext()) {

                JSONObject joFilaPS = iteratorPS.next();  // JSon con el registro de la BD de PendienteSIncronizacion
                System.err.println("lpq - idTabla: " + joFilaPS.get("idTabla").toString());
                
                // An idTabla of exactly ";" is caught before the split. In Java ";".split(";")
                // returns an empty array, and reading index 0 of it would throw.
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

                // Example: idTabla "CC;12345" splits into ["CC", "12345"], which become the
                // id_tipo_documento and documento conditions.
                String[] strArrayId = joFilaPS.get("idTabla").toString().split(";");  // Campos ID del registro     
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
                // A new conditions array for each row, so one row's values never leak into the
                // next parent lookup.
                jaCondicionesImportacion = new JSONArray();
                
                joCondicion.put("campo", "id_tipo_documento");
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

                // The shared joPadre from outside the loop is reused, and only these keys change
                // per row.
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

                    // The first element of the "resultado" array carries the outcome flag,
                    // codigoDB and mensaje of the import just done.
                    JSONArray jaResultado = htTablas.get("resultado");
                    joResultado = (JSONObject) jaResultado.get(0);

                    String strFechaEvento = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();

                    // Actualizar resultado del PendienteSincronizacion 
                    if ((boolean) joResultado.get("resultado")) {

                        // On success, the record is queued for this host's children and the
                        // pending row is marked with the event time.
                        preparaSincronizacionHijos(joFilaPS, strFechaEvento);

                    } else {

                        // A codigoDB of "5" ends the whole routine with return. This row and all
                        // later ones are left unmarked, and the htTablas "resultado" entry is not
                        // removed on this path.
                        if (joResultado.get("codigoDB").equals("5")) {

                            System.err.println("lpq - Error conectando  " + joResultado.toString());
                            logImportacion.escribirLog("importacionPos", (String) joResultado.get("mensaje"), null);
                            return;

                        } else {

                            // Any other failure marks only this pending row as "nok", with the
                            // import's message as the observation, and the loop continues.
                            pendienteSincronizacion = new PendienteSincronizacion();
                            pendienteSincronizacion.setId((int)joFilaPS.get("id"));
                            pendienteSincronizacion.setFechaSincronizacion(strFechaEvento);
                            pendienteSincronizacion.setBlnSincronizacionRemota(true);
                            pendienteSincronizacion.setEstado("nok");
                            pendienteSincronizacion.setObservacion((String) joResultado.get("mensaje"));

                            JSONObject joResultadoAPS = pendienteSincronizacion.actualizarFechaSincronizacionPendienteSincronizacion();
                            
                            System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: " +  joResultadoAPS.toString());

                            // A failure to write the "nok" mark is only logged and does not stop
                            // the loop.
                            if ( !(boolean) joResultadoAPS.get("resultado") ) {
                                logImportacion.escribirLog("importacionPos", (String) joResultadoAPS.get("mensaje"), null);
                            }

                        }
                    }
                }

                // Clearing the entry here keeps the containsKey check of the next row from seeing
                // this row's outcome.
                htTablas.remove("resultado");

            }
        }
    }

    //<< ------------------------------------------- facturas facturasdetalles

    private void importarFactura() {

        // Imports one invoice per pending "factura" row, together with its items, payment methods
        // and VAT-per-payment rows. The parent is matched by id_caja, numero and estado
        // "liquidada".
        JSONObject joCondicion = new JSONObject();
        JSONObject joRegistroPadre = new JSONObject();
        JSONArray jaRegistroPadre = new JSONArray();
        JSONArray jaPadres = new JSONArray();
        JSONObject joParametros = new JSONObject();
        JSONObject joPadre = new JSONObject();
        JSONObject joHija = new JSONObject();
        JSONObject joIdTabla = new JSONObject();
        JSONObject joResultado = new JSONObject();

        JSONArray jaIdTabla = new JSONArray();
        JSONArray jaHijasPadre = new JSONArray();
        JSONArray jaHija = new JSONArray();
        JSONArray jaIdTabla2 = new JSONArray();
        JSONArray jaCondicionesHija = new JSONArray();
        JSONArray jaCondicionesPadre = new JSONArray();

        jaHijasPadre = new JSONArray();
        jaHija = new JSONArray();

        // FACTURA
        //     |_______________________|_______________________
        //     |                       |                       |
        // item_factura       medio_pago_factura     iva_medio_pago_factura

        joHija = new JSONObject(); 
        // Children share the parent's id_caja and numero and add item as a third key field.
        joHija.put("tabla", "item_factura");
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
        joIdTabla.put("campo", "item");
        joIdTabla.put("idHija", "");
        joIdTabla.put("tipo", "int");
        jaIdTabla.add(joIdTabla);     
        joHija.put("jaIdTabla", jaIdTabla);
        joHija.put("orderBy", "item");
        joHija.put("orden", "");
        joHija.put("hija", jaHija);      // Hija del hijo
        // All three children are given the same empty jaHija instance as their "hija". None of
        // them has children of its own.
        jaHijasPadre.add(joHija);        // Array con las hijas --> mismo nivel
        
        joHija = new JSONObject(); 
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
        joIdTabla.put("campo", "item");
        joIdTabla.put("idHija", "");
        joIdTabla.put("tipo", "int");
        jaIdTabla.add(joIdTabla);     
        joHija.put("jaIdTabla", jaIdTabla);
        joHija.put("orderBy", "item");
        joHija.put("orden", "");
        joHija.put("hija", jaHija);      // Hija del hijo
        jaHijasPadre.add(joHija);        // Array con las hijas --> mismo nivel

        joHija = new JSONObject(); 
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
        // iva_medio_pago_factura adds id_base_iva as a fourth key field and is ordered by item and
        // then id_base_iva.
        joHija.put("orderBy", "item, id_base_iva");
        joHija.put("orden", "");
        joHija.put("hija", jaHija);      // Hija del hijo
        jaHijasPadre.add(joHija);        // Array con las hijas --> mismo nivel

        // PADRE
        pendienteSincronizacion = new PendienteSincronizacion();
        // Lists this host's pending "factura" rows. Unlike importarTercero, there is no separate
        // ";" check before the split.
        pendienteSincronizacion.setIdHostHijo(licenciaHost.getIdHost());
        pendienteSincronizacion.setTabla("factura");
        pendienteSincronizacion.setFechaSincronizacion("null");
        JSONObject joResultadoPS = pendienteSincronizacion.listarPendienteSincronizacion();
        if ((boolean) joResultadoPS.get("resultado")) {
            JSONArray jaPS = (JSONArray) joResultadoPS.get("jaResultado");
            // Procesar todos los registros padres
            Iterator<JSONObject> iteratorPS = jaPS.iterator();
            while (iteratorPS.hasNext()) {
                JSONObject joFilaPS = iteratorPS.next();  // JSon con el registro de la BD de PendienteSIncronizacion
                System.err.println("lpq - idTabla: " + joFilaPS.get("idTabla").toString());
                // Example: idTabla "3;1500" splits into ["3", "1500"], giving id_caja 3 and numero
                // 1500.
                String[] strArrayId = joFilaPS.get("idTabla").toString().split(";");  // Campos ID del registro     
                fechaTimestamp = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
                //Si el ID viene vacio se corta la importacion y se registra un mensaje al pendiente sincronizacion
                if (strArrayId.length < 2 || strArrayId[0].length() == 0){
                    // Built when the key has fewer than two parts or an empty first part; the row
                    // is then marked "nok" and skipped.
                    String strMensajeError = "Error trayendo idTabla en importarFactura: " + joFilaPS.get("idTabla");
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
                // Condicion de registro Padre
                joCondicion = new JSONObject();
                // The first two conditions come from the split idTabla: id_caja as an int and
                // numero as a long.
                jaCondicionesImportacion = new JSONArray();
                joCondicion.put("campo", "id_caja");
                joCondicion.put("valor", strArrayId[0]);
                joCondicion.put("tipo", "int");
                joCondicion.put("operador", "=");
                jaCondicionesImportacion.add(joCondicion);

                joCondicion = new JSONObject();
                joCondicion.put("campo", "numero");
                joCondicion.put("valor", strArrayId[1]);
                joCondicion.put("tipo", "long");
                joCondicion.put("operador", "=");
                jaCondicionesImportacion.add(joCondicion);                
                // Solo facturas liquidadas
                joCondicion = new JSONObject();
                // A third condition restricts the lookup to invoices whose estado is "liquidada".
                joCondicion.put("campo", "estado");
                joCondicion.put("valor", "liquidada");
                joCondicion.put("tipo", "string"); 
                joCondicion.put("operador", "=");   
                jaCondicionesImportacion.add(joCondicion);  

                // A new parent object for each row. Only the children array jaHijasPadre is shared
                // across rows.
                joPadre = new JSONObject();
                joPadre.put("tabla", "factura");
                joIdTabla = new JSONObject();
                jaIdTabla = new JSONArray();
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
                joPadre.put("jsonCondiciones", jaCondicionesImportacion);    // Condicion principal para buscar el padre     
                // Parent rows are ordered by id_caja and then numero.
                joPadre.put("orderBy", "id_caja, numero");        
                joPadre.put("orden", "");
                
                joPadre.put("hija", jaHijasPadre);  
                System.out.println("lpq - joPadre: ... ... ... " + joParametros.toString());
                // Proceso importar el registro Padre de la cadena de jerarquia
                htTablas = procesoImportacion.importarTablasPadre(joPadre, htTablas);
                // Verificar el resultado de la importacion en el hashtable
                if (htTablas.containsKey("resultado")) {
                    JSONArray jaResultado = htTablas.get("resultado");
                    joResultado = (JSONObject) jaResultado.get(0);
                    String strFechaEvento = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
                    // Actualizar resultado del PendienteSincronizacion 
                    if ((boolean) joResultado.get("resultado")) {
                        // Success queues the record for this host's children and marks the pending
                        // row "ok" or "nok" according to that step.
                        preparaSincronizacionHijos(joFilaPS, strFechaEvento);
                    } else {
                        // codigoDB "5" stops this routine and leaves the remaining invoice rows
                        // unmarked for this cycle.
                        if (joResultado.get("codigoDB").equals("5")) {
                            System.err.println("lpq - Error conectando  " + joResultado.toString());
                            logImportacion.escribirLog("importacionPos", (String) joResultado.get("mensaje"), null);
                            return;
                        } else {
                            pendienteSincronizacion = new PendienteSincronizacion();
                            pendienteSincronizacion.setId((int)joFilaPS.get("id"));
                            pendienteSincronizacion.setFechaSincronizacion(strFechaEvento);
                            pendienteSincronizacion.setBlnSincronizacionRemota(true);
                            pendienteSincronizacion.setEstado("nok");
                            pendienteSincronizacion.setObservacion((String) joResultado.get("mensaje"));
                            JSONObject joResultadoAPS = pendienteSincronizacion.actualizarFechaSincronizacionPendienteSincronizacion();
                            System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: " + joResultadoAPS.toString());
                            if ( !(boolean) joResultadoAPS.get("resultado") ) {
                                logImportacion.escribirLog("importacionPos", (String) joResultadoAPS.get("mensaje"), null);
                            }
                        }
                    }
                }
                // Removed after each row so the next invoice is judged only by its own outcome.
                htTablas.remove("resultado");
            }
        }
    }

    /**
     * Imports a chain of parents from the "jsonPadres" array of the given parameters, in array
     * order. If an import returns a null map, htTablas is reset to an empty Hashtable and the rest
     * of the chain is skipped.
     */
    private void procesarTablasPadre(JSONObject jsonParametros) {
        JSONObject jsonPadre = new JSONObject();
        JSONArray jaPadres = new JSONArray();
        jaPadres = (JSONArray) jsonParametros.get("jsonPadres");
        // Proceso todos los padres de la cadena; se detiene si la importacion no devuelve tablas
        Iterator<JSONObject> joIterator = jaPadres.iterator();

        while (joIterator.hasNext()) {

            jsonPadre = joIterator.next();
            htTablas =  procesoImportacion.importarTablasPadre(jsonPadre, htTablas);
            // The reset keeps htTablas non-null for the routines that later call containsKey on
            // it.
            if (htTablas == null) {
                htTablas = new Hashtable<>();
                break;
            }

        }
    }

    //<< ------------------------------------------- Recibo de Caja

    private void importarReciboCaja() {

        // Imports pending cash receipts. Unlike the other fixed routines, it builds the parent
        // conditions from the row's own campoId, tipoId and idTabla lists and takes the table name
        // from the row. The parent has no children.
        JSONObject joCondicion = new JSONObject();
        JSONObject joRegistroPadre = new JSONObject();
        JSONArray jaRegistroPadre = new JSONArray();
        JSONArray jaPadres = new JSONArray();
        JSONObject joParametros = new JSONObject();
        JSONObject joPadre = new JSONObject();
        JSONObject joHija = new JSONObject();
        JSONObject joIdTabla = new JSONObject();
        JSONObject joResultado = new JSONObject();

        JSONArray jaIdTabla = new JSONArray();
        JSONArray jaHijasPadre = new JSONArray();
        JSONArray jaHija = new JSONArray();
        JSONArray jaIdTabla2 = new JSONArray();
        JSONArray jaCondicionesHija = new JSONArray();
        JSONArray jaCondicionesPadre = new JSONArray();

        // PADRE
        pendienteSincronizacion = new PendienteSincronizacion();
        pendienteSincronizacion.setIdHostHijo(licenciaHost.getIdHost());
        pendienteSincronizacion.setTabla("recibo_caja");
        pendienteSincronizacion.setFechaSincronizacion("null");
        JSONObject joResultadoPS = pendienteSincronizacion.listarPendienteSincronizacion();
        if ((boolean) joResultadoPS.get("resultado")) {

            JSONArray jaPS = (JSONArray) joResultadoPS.get("jaResultado");

            // Procesar todos los registros padres
            Iterator<JSONObject> iteratorPS = jaPS.iterator();

            while (iteratorPS.hasNext()) {

                JSONObject joFilaPS = iteratorPS.next();  // JSon con el registro de la BD de PendienteSIncronizacion
                System.err.println("lpq - idTabla: " + joFilaPS.get("idTabla").toString());

                // Vectores con informacion del registro a importar
                String[] strArrayCampoId = joFilaPS.get("campoId").toString().split(";");  // Campos ID del registro
                // campoId, tipoId and idTabla are parallel ";" lists. The loop below indexes all
                // three by idTabla's length, so campoId and tipoId must have at least as many
                // parts.
                String[] strArrayTipoId = joFilaPS.get("tipoId").toString().split(";");    // Tipo de campos ID del registro
                String[] strArrayIdTabla = joFilaPS.get("idTabla").toString().split(";");  // Campos ID del registro     

                // Si el ID viene vacio se registra el error en pendiente sincronizacion
                fechaTimestamp = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();

                // Only an empty first part is rejected. idTabla "" splits into [""] and is marked
                // "nok"; there is no check here on the number of parts.
                if (strArrayIdTabla[0].length() == 0) {

                    String strMensajeError = "Error trayendo idTabla en importarReciboCaja: " + joFilaPS.get("idTabla");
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
                // Condicion de registro Padre
                jaCondicionesImportacion = new JSONArray();
                // One equality condition per key part. Example: campoId "id_almacen;numero",
                // tipoId "int;int" and idTabla "2;880" give id_almacen = 2 and numero = 880.
                for (int i = 0; i < strArrayIdTabla.length; i++) {
                    joCondicion = new JSONObject();
                    joCondicion.put("campo", strArrayCampoId[i]);
                    joCondicion.put("tipo", strArrayTipoId[i]);
                    joCondicion.put("valor", strArrayIdTabla[i]);
                    joCondicion.put("operador", "=");

                    jaCondicionesImportacion.add(joCondicion);
                }
                jaCondicionesImportacion.add(joCondicion);

                jaHijasPadre = new JSONArray();
                jaHija = new JSONArray();

                // Recibo de caja sin hijas
                joHija = new JSONObject(); 

                // PADRE
                joPadre = new JSONObject();  
                // The table name is taken from the pending row, not fixed as in the other
                // routines.
                joPadre.put("tabla", joFilaPS.get("tabla"));     
                // The parent key is fixed as id_almacen and numero, both int, whatever campoId the
                // row carries.
                jaIdTabla = new JSONArray();
                joIdTabla = new JSONObject();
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
                joPadre.put("jsonCondiciones", jaCondicionesImportacion);    // Condicion principal para buscar el padre     
                joPadre.put("orderBy", "id_almacen, numero");        
                joPadre.put("orden", "");
                joPadre.put("hija", jaHijasPadre);

                // Proceso importar el registro Padre de la cadena de jerarquia
                htTablas = procesoImportacion.importarTablasPadre(joPadre, htTablas);

                // Verificar el resultado de la importacion en el hashtable
                if (htTablas.containsKey("resultado")) {

                    // Same outcome handling as the other routines: success goes to
                    // preparaSincronizacionHijos, codigoDB "5" ends the routine, and anything else
                    // marks "nok".
                    JSONArray jaResultado = htTablas.get("resultado");
                    joResultado = (JSONObject) jaResultado.get(0);

                    String strFechaEvento = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();

                    // Actualizar resultado del PendienteSincronizacion 
                    if ((boolean) joResultado.get("resultado")) {

                        preparaSincronizacionHijos(joFilaPS, strFechaEvento);

                    } else {

                        if (joResultado.get("codigoDB").equals("5")) {

                            System.err.println("lpq - Error conectando  " + joResultado.toString());
                            logImportacion.escribirLog("importacionPos", (String) joResultado.get("mensaje"), null);
                            // Stops all remaining cash receipt rows for this cycle; the next
                            // routine in importar still runs.
                            return;

                        } else {

                            pendienteSincronizacion = new PendienteSincronizacion();
                            pendienteSincronizacion.setId((int)joFilaPS.get("id"));
                            pendienteSincronizacion.setFechaSincronizacion(strFechaEvento);
                            pendienteSincronizacion.setBlnSincronizacionRemota(true);
                            pendienteSincronizacion.setEstado("nok");
                            pendienteSincronizacion.setObservacion((String) joResultado.get("mensaje"));

                            JSONObject joResultadoAPS = pendienteSincronizacion.actualizarFechaSincronizacionPendienteSincronizacion();
                            
                            System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: " + joResultadoAPS.toString());

                            if ( !(boolean) joResultadoAPS.get("resultado") ) {
                                logImportacion.escribirLog("importacionPos", (String) joResultadoAPS.get("mensaje"), null);
                            }

                        }
                    }
                }

                // Clears this row's outcome before the next pending row is processed.
                htTablas.remove("resultado");

            }
        }
    }

    //<< ------------------------------------------- Devoluciones de ventas

    private void importarDevolucionVenta() {

        // Imports pending sales returns ("devolucion_venta") with their items. Each is keyed by
        // id_almacen and numero from the row's idTabla.
        JSONObject joCondicion = new JSONObject();
        JSONObject joRegistroPadre = new JSONObject();
        JSONArray jaRegistroPadre = new JSONArray();
        JSONArray jaPadres = new JSONArray();
        JSONObject joParametros = new JSONObject();
        JSONObject joPadre = new JSONObject();
        JSONObject joHija = new JSONObject();
        JSONObject joIdTabla = new JSONObject();
        JSONObject joResultado = new JSONObject();

        JSONArray jaIdTabla = new JSONArray();
        JSONArray jaHijasPadre = new JSONArray();
        JSONArray jaHija = new JSONArray();
        JSONArray jaIdTabla2 = new JSONArray();
        JSONArray jaCondicionesHija = new JSONArray();
        JSONArray jaCondicionesPadre = new JSONArray();

        jaHijasPadre = new JSONArray();
        jaHija = new JSONArray();

        // DEVOLUCION VENTA
        //     |
        // item_devolucion_venta
        joHija = new JSONObject(); 
        // The item child repeats the parent key and adds item, and it is ordered by item.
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
        joHija.put("hija", jaHija);      // Hija del hijo
        jaHijasPadre.add(joHija);        // Array con las hijas --> mismo nivel

        // PADRE
        pendienteSincronizacion = new PendienteSincronizacion();
        pendienteSincronizacion.setIdHostHijo(licenciaHost.getIdHost());
        pendienteSincronizacion.setTabla("devolucion_venta");
        pendienteSincronizacion.setFechaSincronizacion("null");
        JSONObject joResultadoPS = pendienteSincronizacion.listarPendienteSincronizacion();
        if ((boolean) joResultadoPS.get("resultado")) {
            JSONArray jaPS = (JSONArray) joResultadoPS.get("jaResultado");
            // Procesar todos los registros padres
            Iterator<JSONObject> iteratorPS = jaPS.iterator();
            while (iteratorPS.hasNext()) {
                JSONObject joFilaPS = iteratorPS.next();  // JSon con el registro de la BD de PendienteSIncronizacion
                
                System.err.println("lpq - idTabla: " + joFilaPS.get("idTabla").toString());
                // Example: idTabla "4;77" splits into id_almacen 4 and numero 77.
                String[] strArrayId = joFilaPS.get("idTabla").toString().split(";");  // Campos ID del registro     
                fechaTimestamp = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
                //Si el ID viene vacio se corta la importacion y se registra un mensaje al pendiente sincronizacion
                if (strArrayId.length < 2 || strArrayId[0].length() == 0) {
                    // Reached when the key has fewer than two parts or an empty first part. The
                    // row is marked "nok" and the loop moves on.
                    String strMensajeError = "Error trayendo idTabla en importarDevolucionVenta: " + joFilaPS.get("idTabla");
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
                // Condicion de registro Padre
                joCondicion = new JSONObject();
                // Both key values are sent as ints, matching the int types in the parent's
                // jaIdTabla.
                jaCondicionesImportacion = new JSONArray();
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
                joPadre = new JSONObject();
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
                joPadre.put("jsonCondiciones", jaCondicionesImportacion);    // Condicion principal para buscar el padre     
                joPadre.put("orderBy", "id_almacen, numero");        
                joPadre.put("orden", "");

                // The same children array goes with every row's parent object.
                joPadre.put("hija", jaHijasPadre);  
                System.out.println("lpq - joPadre: ... ... ... " + joParametros.toString());
                // Proceso importar el registro Padre de la cadena de jerarquia
                htTablas = procesoImportacion.importarTablasPadre(joPadre, htTablas);
                // Verificar el resultado de la importacion en el hashtable
                if (htTablas.containsKey("resultado")) {
                    JSONArray jaResultado = htTablas.get("resultado");
                    joResultado = (JSONObject) jaResultado.get(0);
                    String strFechaEvento = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
                    // Actualizar resultado del PendienteSincronizacion 
                    if ((boolean) joResultado.get("resultado")) {
                        preparaSincronizacionHijos(joFilaPS, strFechaEvento);
                    } else {
                        if (joResultado.get("codigoDB").equals("5")) {
                            System.err.println("lpq - Error conectando  " + joResultado.toString());
                            logImportacion.escribirLog("importacionPos", (String) joResultado.get("mensaje"), null);
                            // codigoDB "5" leaves this and all later return rows unmarked for this
                            // cycle.
                            return;
                        } else {
                            pendienteSincronizacion = new PendienteSincronizacion();
                            pendienteSincronizacion.setId((int)joFilaPS.get("id"));
                            pendienteSincronizacion.setFechaSincronizacion(strFechaEvento);
                            pendienteSincronizacion.setBlnSincronizacionRemota(true);
                            pendienteSincronizacion.setEstado("nok");
                            pendienteSincronizacion.setObservacion((String) joResultado.get("mensaje"));
                            JSONObject joResultadoAPS = pendienteSincronizacion.actualizarFechaSincronizacionPendienteSincronizacion();
                            System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: " + joResultadoAPS.toString());
                            if ( !(boolean) joResultadoAPS.get("resultado") ) {
                                logImportacion.escribirLog("importacionPos", (String) joResultadoAPS.get("mensaje"), null);
                            }
                        }
                    }
                }
                htTablas.remove("resultado");
            }
        }
    }

    //<< ------------------------------------------- mensajes de documentos

    private void importarMensajeDocumento() {

        // Imports pending document messages with their per-store assignments
        // ("almacen_mensaje_documento"). The parent is keyed by a single id.
        JSONObject joCondicion = new JSONObject();
        JSONObject joRegistroPadre = new JSONObject();
        JSONArray jaRegistroPadre = new JSONArray();
        JSONArray jaPadres = new JSONArray();
        JSONObject joParametros = new JSONObject();
        JSONObject joPadre = new JSONObject();
        JSONObject joHija = new JSONObject();
        JSONObject joIdTabla = new JSONObject();
        JSONObject joResultado = new JSONObject();

        JSONArray jaIdTabla = new JSONArray();
        JSONArray jaHijasPadre = new JSONArray();
        JSONArray jaHija = new JSONArray();
        JSONArray jaIdTabla2 = new JSONArray();
        JSONArray jaCondicionesHija = new JSONArray();
        JSONArray jaCondicionesPadre = new JSONArray();

        jaHijasPadre = new JSONArray();
        jaHija = new JSONArray();

        // MENSAJE DOCUMENTO
        //     |
        // almacen_mensaje_documento
        joHija = new JSONObject(); 
        // The child is keyed by id_mensaje_documento and id_almacen and ordered by id_almacen.
        joHija.put("tabla", "almacen_mensaje_documento");
        joIdTabla = new JSONObject(); 
        jaIdTabla = new JSONArray(); 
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
        joHija.put("hija", jaHija);      // Hija del hijo
        jaHijasPadre.add(joHija);        // Array con las hijas --> mismo nivel

        // PADRE
        pendienteSincronizacion = new PendienteSincronizacion();
        pendienteSincronizacion.setIdHostHijo(licenciaHost.getIdHost());
        pendienteSincronizacion.setTabla("mensaje_documento");
        pendienteSincronizacion.setFechaSincronizacion("null");
        JSONObject joResultadoPS = pendienteSincronizacion.listarPendienteSincronizacion();
        if ((boolean) joResultadoPS.get("resultado")) {
            JSONArray jaPS = (JSONArray) joResultadoPS.get("jaResultado");
            // Procesar todos los registros padres
            Iterator<JSONObject> iteratorPS = jaPS.iterator();
            while (iteratorPS.hasNext()) {
                JSONObject joFilaPS = iteratorPS.next();  // JSon con el registro de la BD de PendienteSIncronizacion
                
                System.err.println("lpq - idTabla: " + joFilaPS.get("idTabla").toString());
                String[] strArrayId = joFilaPS.get("idTabla").toString().split(";");  // Campos ID del registro     
                fechaTimestamp = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
                //Si el ID viene vacio se corta la importacion y se registra un mensaje al pendiente sincronizacion
                if (strArrayId[0].length() == 0) {
                    // Only an empty first part is rejected; the key here has a single part.
                    String strMensajeError = "Error trayendo idTabla en importarMensajeDocumento: " + joFilaPS.get("idTabla");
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
                // Condicion de registro Padre
                joCondicion = new JSONObject();
                jaCondicionesImportacion = new JSONArray();
                joCondicion.put("campo", "id");
                // The whole idTabla string is used as the id value, not the split part. A single
                // id such as "12" gives id = 12.
                joCondicion.put("valor", (String) joFilaPS.get("idTabla"));
                joCondicion.put("tipo", "int");
                joCondicion.put("operador", "=");
                jaCondicionesImportacion.add(joCondicion);       
                joPadre = new JSONObject();
                joPadre.put("tabla", "mensaje_documento");
                joIdTabla = new JSONObject();
                jaIdTabla = new JSONArray();
                joIdTabla.put("campo", "id");
                // The parent's id is paired with idHija "id_mensaje_documento", the name that the
                // child lists as its first key field.
                joIdTabla.put("idHija", "id_mensaje_documento");
                joIdTabla.put("tipo", "int");
                jaIdTabla.add(joIdTabla);
                joPadre.put("jaIdTabla", jaIdTabla);
                joPadre.put("jsonCondiciones", jaCondicionesImportacion);    // Condicion principal para buscar el padre     
                joPadre.put("orderBy", "");        
                joPadre.put("orden", "");

                joPadre.put("hija", jaHijasPadre);  
                System.out.println("lpq - joPadre: ... ... ... " + joParametros.toString());
                // Proceso importar el registro Padre de la cadena de jerarquia
                htTablas = procesoImportacion.importarTablasPadre(joPadre, htTablas);
                // Verificar el resultado de la importacion en el hashtable
                if (htTablas.containsKey("resultado")) {
                    JSONArray jaResultado = htTablas.get("resultado");
                    joResultado = (JSONObject) jaResultado.get(0);
                    String strFechaEvento = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
                    // Actualizar resultado del PendienteSincronizacion 
                    if ((boolean) joResultado.get("resultado")) {
                        preparaSincronizacionHijos(joFilaPS, strFechaEvento);
                    } else {
                        if (joResultado.get("codigoDB").equals("5")) {
                            System.err.println("lpq - Error conectando  " + joResultado.toString());
                            logImportacion.escribirLog("importacionPos", (String) joResultado.get("mensaje"), null);
                            // Stops processing the remaining message rows; importarPromocion still
                            // runs next.
                            return;
                        } else {
                            pendienteSincronizacion = new PendienteSincronizacion();
                            pendienteSincronizacion.setId((int)joFilaPS.get("id"));
                            pendienteSincronizacion.setFechaSincronizacion(strFechaEvento);
                            pendienteSincronizacion.setBlnSincronizacionRemota(true);
                            pendienteSincronizacion.setEstado("nok");
                            pendienteSincronizacion.setObservacion((String) joResultado.get("mensaje"));
                            JSONObject joResultadoAPS = pendienteSincronizacion.actualizarFechaSincronizacionPendienteSincronizacion();
                            System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: " + joResultadoAPS.toString());
                            if ( !(boolean) joResultadoAPS.get("resultado") ) {
                                logImportacion.escribirLog("importacionPos", (String) joResultadoAPS.get("mensaje"), null);
                            }
                        }
                    }
                }
                htTablas.remove("resultado");
            }
        }
    }

    //<< ------------------------------------------- promociones por item

    private void importarPromocion() {

        // Imports pending promotions with their item rows. It follows the same single-id pattern
        // as importarMensajeDocumento.
        JSONObject joCondicion = new JSONObject();
        JSONObject joRegistroPadre = new JSONObject();
        JSONArray jaRegistroPadre = new JSONArray();
        JSONArray jaPadres = new JSONArray();
        JSONObject joParametros = new JSONObject();
        JSONObject joPadre = new JSONObject();
        JSONObject joHija = new JSONObject();
        JSONObject joIdTabla = new JSONObject();
        JSONObject joResultado = new JSONObject();

        JSONArray jaIdTabla = new JSONArray();
        JSONArray jaHijasPadre = new JSONArray();
        JSONArray jaHija = new JSONArray();
        JSONArray jaIdTabla2 = new JSONArray();
        JSONArray jaCondicionesHija = new JSONArray();
        JSONArray jaCondicionesPadre = new JSONArray();

        jaHijasPadre = new JSONArray();
        jaHija = new JSONArray();

        // PROMOCION
        //     |
        // item_promocion

        joHija = new JSONObject(); 
        // The item_promocion child is keyed only by its own id and ordered by id.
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
        joHija.put("hija", jaHija);      // Hija del hijo
        jaHijasPadre.add(joHija);        // Array con las hijas --> mismo nivel

        // PADRE
        pendienteSincronizacion = new PendienteSincronizacion();
        pendienteSincronizacion.setIdHostHijo(licenciaHost.getIdHost());
        pendienteSincronizacion.setTabla("promocion");
        pendienteSincronizacion.setFechaSincronizacion("null");
        JSONObject joResultadoPS = pendienteSincronizacion.listarPendienteSincronizacion();
        if ((boolean) joResultadoPS.get("resultado")) {
            JSONArray jaPS = (JSONArray) joResultadoPS.get("jaResultado");
            // Procesar todos los registros padres
            Iterator<JSONObject> iteratorPS = jaPS.iterator();
            while (iteratorPS.hasNext()) {
                JSONObject joFilaPS = iteratorPS.next();  // JSon con el registro de la BD de PendienteSIncronizacion
                
                System.err.println("lpq - idTabla: " + joFilaPS.get("idTabla").toString());
                String[] strArrayId = joFilaPS.get("idTabla").toString().split(";");  // Campos ID del registro     
                fechaTimestamp = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
                //Si el ID viene vacio se corta la importacion y se registra un mensaje al pendiente sincronizacion
                if (strArrayId[0].length() == 0) {
                    String strMensajeError = "Error trayendo idTabla en importarPromocion: " + joFilaPS.get("idTabla");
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
                // Condicion de registro Padre
                joCondicion = new JSONObject();
                jaCondicionesImportacion = new JSONArray();
                joCondicion.put("campo", "id");
                // The full idTabla string is the value of the id condition, the same as for
                // document messages.
                joCondicion.put("valor", (String) joFilaPS.get("idTabla"));
                joCondicion.put("tipo", "int");
                joCondicion.put("operador", "=");
                jaCondicionesImportacion.add(joCondicion);       
                joPadre = new JSONObject();
                joPadre.put("tabla", "promocion");
                joIdTabla = new JSONObject();
                jaIdTabla = new JSONArray();
                joIdTabla.put("campo", "id");
                // The parent's id is paired with idHija "id_promocion".
                joIdTabla.put("idHija", "id_promocion");
                joIdTabla.put("tipo", "int");
                jaIdTabla.add(joIdTabla);
                joPadre.put("jaIdTabla", jaIdTabla);
                joPadre.put("jsonCondiciones", jaCondicionesImportacion);    // Condicion principal para buscar el padre     
                joPadre.put("orderBy", "");        
                joPadre.put("orden", "");

                joPadre.put("hija", jaHijasPadre);  
                System.out.println("lpq - joPadre: ... ... ... " + joParametros.toString());
                // Proceso importar el registro Padre de la cadena de jerarquia
                htTablas = procesoImportacion.importarTablasPadre(joPadre, htTablas);
                // Verificar el resultado de la importacion en el hashtable
                if (htTablas.containsKey("resultado")) {
                    JSONArray jaResultado = htTablas.get("resultado");
                    joResultado = (JSONObject) jaResultado.get(0);
                    String strFechaEvento = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
                    // Actualizar resultado del PendienteSincronizacion 
                    if ((boolean) joResultado.get("resultado")) {
                        preparaSincronizacionHijos(joFilaPS, strFechaEvento);
                    } else {
                        if (joResultado.get("codigoDB").equals("5")) {
                            System.err.println("lpq - Error conectando  " + joResultado.toString());
                            logImportacion.escribirLog("importacionPos", (String) joResultado.get("mensaje"), null);
                            // codigoDB "5" ends the promotion import, and importar goes on to the
                            // general tables.
                            return;
                        } else {
                            pendienteSincronizacion = new PendienteSincronizacion();
                            pendienteSincronizacion.setId((int)joFilaPS.get("id"));
                            pendienteSincronizacion.setFechaSincronizacion(strFechaEvento);
                            pendienteSincronizacion.setBlnSincronizacionRemota(true);
                            pendienteSincronizacion.setEstado("nok");
                            pendienteSincronizacion.setObservacion((String) joResultado.get("mensaje"));
                            JSONObject joResultadoAPS = pendienteSincronizacion.actualizarFechaSincronizacionPendienteSincronizacion();
                            System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: " + joResultadoAPS.toString());
                            if ( !(boolean) joResultadoAPS.get("resultado") ) {
                                logImportacion.escribirLog("importacionPos", (String) joResultadoAPS.get("mensaje"), null);
                            }
                        }
                    }
                }
                htTablas.remove("resultado");
            }
        }
    }

    //< ------------------------------------------- Importar demas tablas maestras

    private void importarTablasGenerales() {
        
        // Obtener el orden de importacion de las tablas
        JSONObject joOIG = new JSONObject();
        // Imports the remaining master tables in the order returned by OrdenImportacionGeneral.
        // Each pending row becomes a flat, single-table import through importarTabla instead of a
        // parent/child tree.
        JSONObject joResultado = new JSONObject();
        JSONObject joFila = new JSONObject();
        JSONArray jaOIG = new JSONArray();

        // Iterar según ordenImportacion
        ordenImportacionGeneral = new OrdenImportacionGeneral();
        // The "jsonResultado" array of this listing sets the table order; each of its rows gives a
        // table name under "tabla".
        joOIG = ordenImportacionGeneral.listarImportacionConId();
        System.out.println("lpq - ordenImportacion: " + joOIG.toString());
        jaOIG = (JSONArray) joOIG.get("jsonResultado");
        Iterator<JSONObject> joIterator = jaOIG.iterator();
        while (joIterator.hasNext()) {

            joFila = joIterator.next();
            // Created once per table and reused for every pending row of that table. Each row
            // overwrites all of its keys before the import call.
            JSONObject joParametros = new JSONObject();

            String strTabla = (String) joFila.get("tabla");
            pendienteSincronizacion = new PendienteSincronizacion();
            pendienteSincronizacion.setIdHostHijo(licenciaHost.getIdHost());
            pendienteSincronizacion.setTabla(strTabla);
            pendienteSincronizacion.setFechaSincronizacion("null");
            JSONObject joResultadoPS = pendienteSincronizacion.listarPendienteSincronizacion();
            // A failed listing for one table skips only that table; the outer loop goes on with
            // the next one.
            if ((boolean) joResultadoPS.get("resultado")) {
                JSONArray jaPS = (JSONArray) joResultadoPS.get("jaResultado");

                // Procesar todos los registros padres
                Iterator<JSONObject> iteratorPS = jaPS.iterator();
                while (iteratorPS.hasNext()) {
                    JSONObject joFilaPS = iteratorPS.next();  // JSon con el registro de la BD de PendienteSIncronizacion
                    // Vectores con informacion del registro a importar
                    String[] strArrayCampoId = joFilaPS.get("campoId").toString().split(";");
                    // The same parallel ";" lists as in importarReciboCaja. campoId and tipoId are
                    // indexed by idTabla's length in the loop below.
                    String[] strArrayTipoId = joFilaPS.get("tipoId").toString().split(";");
                    String[] strArrayIdTabla = joFilaPS.get("idTabla").toString().split(";");

                    // Si el ID viene vacio se registra el error en pendiente sincronizacion
                    fechaTimestamp = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
                    // An empty first key part marks the row "nok" and skips it; other rows of the
                    // same table continue.
                    if (strArrayIdTabla[0].length() == 0) {
                        String strMensajeError = "Error trayendo idTabla en importarTablasGenerales: " + joFilaPS.get("idTabla");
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

                    // The raw campoId, tipoId and idTabla strings are passed along with the table
                    // name, as well as the conditions built below.
                    joParametros.put("tabla", strTabla);
                    joParametros.put("campoId", joFilaPS.get("campoId"));
                    joParametros.put("tipoId", joFilaPS.get("tipoId"));
                    joParametros.put("idTabla", joFilaPS.get("idTabla"));
                    joParametros.put("orderBy", ""); 
                    joParametros.put("orden", "");

                    JSONArray jaCondiciones = new JSONArray();
                    // Recorrer campos de la clave de registro
                    for (int i = 0; i < strArrayIdTabla.length; i++) {
                        // One condition per key part. Example: campoId "id", tipoId "int" and
                        // idTabla "9" give the single condition id = 9.
                        JSONObject joCondicion = new JSONObject();
                        joCondicion.put("campo", strArrayCampoId[i]);
                        joCondicion.put("tipo", strArrayTipoId[i]);
                        joCondicion.put("valor", strArrayIdTabla[i]);
                        joCondicion.put("operador", "=");            
                        jaCondiciones.add(joCondicion);
                    }
                    joParametros.put("jsonCondiciones", jaCondiciones);    // Condicion principal para buscar el padre     
                    System.out.println("lpq - joFila itg: " + joParametros.toString());    
                    
                    // Proceso importar el registro de la tabla
                    htTablas = procesoImportacion.importarTabla(joParametros, htTablas);
                    // Verificar el resultado de la importacion en el hashtable
                    if (htTablas.containsKey("resultado")) {
                        // Read exactly as in the parent/child routines; importarTabla reports
                        // through the same "resultado" entry.
                        JSONArray jaResultado = htTablas.get("resultado");
                        joResultado = (JSONObject) jaResultado.get(0);

                        String strFechaEvento = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();

                        // Actualizar resultado del PendienteSincronizacion 
                        if ((boolean) joResultado.get("resultado")) {
                            preparaSincronizacionHijos(joFilaPS, strFechaEvento);
                        } else {
                            if (joResultado.get("codigoDB").equals("5")) {
                                System.err.println("lpq - Error conectando  " + joResultado.toString());
                                logImportacion.escribirLog("importacionPos", (String) joResultado.get("mensaje"), null);
                                // This return leaves both loops, so the tables that come later in
                                // the import order are also skipped for this cycle.
                                return;
                            } else {
                                pendienteSincronizacion = new PendienteSincronizacion();
                                pendienteSincronizacion.setId((int)joFilaPS.get("id"));
                                pendienteSincronizacion.setFechaSincronizacion(strFechaEvento);
                                pendienteSincronizacion.setBlnSincronizacionRemota(true);
                                pendienteSincronizacion.setEstado("nok");
                                pendienteSincronizacion.setObservacion((String) joResultado.get("mensaje"));

                                JSONObject joResultadoAPS = pendienteSincronizacion.actualizarFechaSincronizacionPendienteSincronizacion();
                                System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: " + joResultadoAPS.toString());
                                if ( !(boolean) joResultadoAPS.get("resultado") ) {
                                    logImportacion.escribirLog("importacionPos", (String) joResultadoAPS.get("mensaje"), null);
                                }
                            }
                        }
                    }    
                    // Cleared after each row so the next row, or the next table, starts without a
                    // stale result.
                    htTablas.remove("resultado");
                }
            }
        }

    }

    //< ----------------------------------------------------------- Utilitarios

    // Una vez importado el registro, prepara la sincronizacion hacia los hijos y marca el registro en PendienteSincronizacion
    private void preparaSincronizacionHijos(JSONObject joFila, String strFechaEvento) {

        // PendienteSincronizacion para las hijas
        JSONObject joResultadoPPS;

        // Called after a successful import. It first records the same record as an "update" event
        // at strFechaEvento with remote sync off, through prepararPendienteSincronizacion. It then
        // marks the original pending row, by its id, with the sync date and "ok" or "nok".
        pendienteSincronizacion = new PendienteSincronizacion();
        pendienteSincronizacion.setTabla((String) joFila.get("tabla"));
        pendienteSincronizacion.setCampoId((String) joFila.get("campoId"));
        pendienteSincronizacion.setTipoId((String) joFila.get("tipoId"));
        pendienteSincronizacion.setIdTabla((String) joFila.get("idTabla"));
        pendienteSincronizacion.setFechaEvento(strFechaEvento);
        // The action is always "update" here, whatever happened to the record in the import.
        pendienteSincronizacion.setAccion("update");
        pendienteSincronizacion.setBlnSincronizacionRemota(false);
        joResultadoPPS = pendienteSincronizacion.prepararPendienteSincronizacion();

        // Actualiza la tabla pendienteSincronizacion para el registro padre
        pendienteSincronizacion = new PendienteSincronizacion();
        // A second object targets the original pending row by id, the same way the routines mark
        // their "nok" rows.
        pendienteSincronizacion.setId((int)joFila.get("id"));
        pendienteSincronizacion.setFechaSincronizacion(strFechaEvento);
        pendienteSincronizacion.setBlnSincronizacionRemota(true);

        // "ok" with an empty observation only when the event was recorded. Otherwise the row takes
        // "nok" and the message from that step.
        if ((boolean) joResultadoPPS.get("resultado")) {
            System.err.println("lpq - true: " + joResultadoPPS.toString());
            pendienteSincronizacion.setEstado("ok");
            pendienteSincronizacion.setObservacion("");
        } else {
            // codigoDB "5" returns before any update, so the pending row keeps the sync date it
            // had and receives no "ok" or "nok".
            if (joResultadoPPS.get("codigoDB").equals("5")) {
                System.err.println("lpq - Error conectando  " + joResultadoPPS.toString());
                logImportacion.escribirLog("importacionPos", (String) joResultadoPPS.get("mensaje"), null);
                return;
            } else {
                System.err.println("lpq - otro error   " + joResultadoPPS.toString());
                pendienteSincronizacion.setEstado("nok");
                pendienteSincronizacion.setObservacion((String) joResultadoPPS.get("mensaje"));
            }
        }

        // Writes the sync date and the state chosen above on the pending row.
        JSONObject joResultadoAPS = pendienteSincronizacion.actualizarFechaSincronizacionPendienteSincronizacion();
        
        System.err.println("lpq - Resultado actualizacion PendienteSincronizacion: " +  joResultadoAPS.toString());

        // A failed mark is only logged; the caller's loop goes on with its next row either way.
        if ( !(boolean) joResultadoAPS.get("resultado") ) {
            logImportacion.escribirLog("importacionPos", (String) joResultadoAPS.get("mensaje"), null);
        }
    }

}
