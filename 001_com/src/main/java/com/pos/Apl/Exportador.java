/*
 * Runs a background loop that exports database tables through a persistence step, but only while a
 * web service answers. Each cycle checks the web service, reads the sincronizacionXEvento and
 * intervaloSincPos parameters, and stamps a fresh ProcesoExportacion with the current date and
 * time. It then calls six exporters in a fixed order. Each exporter builds a JSON tree naming a
 * parent table, its key fields, its selection conditions and its child tables, and hands that tree
 * to procesarTablasPadre, which feeds it to ProcesoExportacion.exportarTablasPadre along with the
 * shared htTablas map. The thread then sleeps for the configured interval, at least ten seconds,
 * and starts the next cycle.
 */
package com.pos.apl;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.db.Parametro;
import com.pos.db.ProcesoExportacion;
import com.pos.util.FuncionesFecha;
import com.pos.util.LicenciaHost;
import com.pos.util.LogSincronizacion;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * All work happens in run, so a caller starts the loop with Thread.start; the fields below hold
 * per-cycle state and the scratch JSON shared by the exporters.
 */
public class Exportador extends Thread {
    
    /**
     * Date part of the cycle timestamp in yyyy-MM-dd form, overwritten in every cycle that gets
     * past the web service check.
     */
    private String fecha;
    /**
     * Time part of the cycle timestamp, taken from FuncionesFecha.horaSistema right after the
     * date.
     */
    private String hora;
    /**
     * fecha and hora joined by a single space; given to procesoExportacion.setFecha before any
     * table is exported in that cycle.
     */
    private String fechaTimestamp;   
    /**
     * Loop guard for run, checked at the top of every cycle; it starts true.
     */
    private boolean procesoActivo = true;
    /**
     * Reset to false at the start of each cycle's parameter step and set to true only when the
     * sincronizacionXEvento parameter is exactly the string "true".
     */
    private boolean blnSincronizacionEvento;
    /**
     * Passed into every exportarTablasPadre call and replaced by whatever that call returns, so
     * its contents carry over from one exporter to the next and from one cycle to the next until a
     * null return forces a new empty map.
     */
    public Hashtable<String, JSONArray> htTablas = new Hashtable<>();
    
    LicenciaHost licenciaHost;
    /**
     * Rebuilt in every cycle before exportar runs; procesarTablasPadre calls it directly, so it
     * has to be assigned before any exporter is called.
     */
    ProcesoExportacion procesoExportacion;
    /**
     * A new Parametro is created for each lookup, so values from the sincronizacionXEvento query
     * do not leak into the intervaloSincPos query.
     */
    Parametro parametro;
    /**
     * Writes every error from this class under the "exportacionPos" tag, with the exception
     * attached when there is one.
     */
    LogSincronizacion logExportacion = new LogSincronizacion();
    /**
     * Scratch condition object that each exporter builds one field test at a time before adding it
     * to jaCondicionesExportacion.
     */
    JSONObject joCondicionExportacion;
    /**
     * Scratch condition list, replaced with a new array at the start of each exporter; the parent
     * node keeps a reference to it, so replacing it leaves earlier trees unchanged.
     */
    JSONArray jaCondicionesExportacion; 
        
    /**
     * One pass of the loop checks the web service, refreshes the parameters and process date,
     * exports, and sleeps; an offline web service restarts the pass after ten seconds without
     * exporting.
     */
    public void run(){
               
        try{
            System.out.println("lpq - Espera antes del inicio del proceso");
            // Waits 1800 ms once before the first cycle; if interrupted, the wait is logged and
            // the loop still starts.
            sleep(1800);
        }catch(InterruptedException e){
            logExportacion.escribirLog("exportacionPos", "Error en timer", e);
            e.printStackTrace();
        }
             
        while(procesoActivo){
                       
            boolean estadoWebService = true;
            
            PosWSServiceLocator slWSPos = null;
            PosWS posWs = null;
            //Se valida la conexion con el Web Service
            try{
                
                // A new locator and port are created every cycle, so a connection lost in one
                // cycle is tried again from scratch in the next.
                slWSPos = new PosWSServiceLocator();
                posWs = slWSPos.getPosWSPort();
                // A false answer from muestraEstado is treated the same as an exception: the cycle
                // skips the export.
                estadoWebService =  posWs.muestraEstado();
                System.out.println("lpq - conectado a Web Service");
                
            }catch(Exception e){
                // Any exception while reaching the service, not only network errors, marks the
                // service as unavailable and is logged.
                estadoWebService = false;
                logExportacion.escribirLog("exportacionPos", "Error en la conexion a WebService", e);
            }
            // When offline, waits 10000 ms and uses continue to jump back to the loop test, so no
            // parameters are read and nothing is exported in that pass.
            if(estadoWebService == false){
                System.out.println("Sin conexion a web service");
                try{
                    sleep(10000);
                }catch(InterruptedException e){
                    logExportacion.escribirLog("exportacionPos", "Error en timer", e);
                    e.printStackTrace();
                }
                continue;
            }
                   
            //Se captura la fecha y hora
            fecha =  FuncionesFecha.fechaSistema("yyyy-MM-dd");
            // Date and time are read in two separate calls and then concatenated into
            // fechaTimestamp.
            hora = FuncionesFecha.horaSistema();
            fechaTimestamp = fecha + " " + hora;
            
            // A new ProcesoExportacion each cycle means the object passed to setFecha and used by
            // every exporter belongs only to this cycle.
            procesoExportacion = new ProcesoExportacion();
            blnSincronizacionEvento = false;
            //Se consulta si la sincronizacion es por evento
            JSONObject joResultadoPrm;
            parametro = new Parametro();
            // The lookup result is a JSON object whose resultado, codigoDB and mensaje entries
            // decide the branch below.
            parametro.setParametro("sincronizacionXEvento");           
            joResultadoPrm = parametro.consultarParametro();
            
            // The cast needs resultado to hold a Boolean; another type would make the cast throw.
            if((boolean) joResultadoPrm.get("resultado")){
                
                // The comparison is exact and case-sensitive, so only "true" turns event
                // synchronization on.
                if(parametro.getValor().equals("true")){
                    blnSincronizacionEvento = true;
                }
                
            }else{
                // Any failure code other than the string "5" is logged as a parameter error, and
                // the return ends run, which stops the thread with no later cycle.
                if(!joResultadoPrm.get("codigoDB").equals("5")){
                    logExportacion.escribirLog("exportacionPos", joResultadoPrm.get("mensaje") + " en parametro",null);
                    return;
                }else{
                    // Code "5" is logged as a connection error and followed by a 10000 ms pause;
                    // there is no continue here, so after the pause the same cycle goes on to
                    // update the process date and export.
                    logExportacion.escribirLog("exportacionPos", joResultadoPrm.get("mensaje") + " Error en conexion",null);
                    try{
                        sleep(10000);
                    }catch(InterruptedException e){
                        logExportacion.escribirLog("exportacionPos", "Error en timer", e);
                        e.printStackTrace();
                    }
                }
            }
            
                        
            // setFecha must come before actualizarProcesoExportacion so the update carries this
            // cycle's timestamp rather than an empty value.
            procesoExportacion.setFecha(fechaTimestamp);
            procesoExportacion.actualizarProcesoExportacion();
             
            // Default wait of 10000 ms, used when the parameter cannot be parsed and as the floor
            // below.
            int intIntervaloSincronizacion = 10000;
            
            try{
                //Se obtiene el tiempo de espera parametrizado en la base de datos en segundos
                
                parametro = new Parametro();
                parametro.setParametro("intervaloSincPos");
                // The lookup result is not checked here; the value is read straight from the
                // Parametro object afterward.
                parametro.consultarParametro();
                try{
                    // The parameter holds seconds, so multiplying by 1000 gives milliseconds for
                    // sleep; for example "30" becomes 30000.
                    intIntervaloSincronizacion =  Integer.parseInt(parametro.getValor()) * 1000;
                } catch(NumberFormatException e){
                    // A value that is not a whole number leaves the wait at 10000 ms, and the
                    // export still runs in this cycle.
                    intIntervaloSincronizacion = 10000;
                    e.printStackTrace();
                    System.err.println("lpq - imprime error en NumberFormatException");
                }
                // Sets a floor of ten seconds: "5" gives 5000, which is raised to 10000, and "0"
                // or a negative number is raised in the same way.
                if(intIntervaloSincronizacion < 10000){
                    intIntervaloSincronizacion = 10000;
                }
                // Exporting happens before the sleep, so the interval counts from the end of the
                // export and not from the start of the cycle.
                exportar();
                        
                // The cycle's wait; an interrupt here is caught below, and the loop moves straight
                // on to the next cycle.
                sleep(intIntervaloSincronizacion); 
                              
                
            }catch(InterruptedException e){
                // An interrupted sleep is only logged and printed; procesoActivo is not changed,
                // so the loop keeps running.
                logExportacion.escribirLog("exportacionPos", "Error en timer", e);
                e.printStackTrace();
                
            } catch(NumberFormatException e){
                //Si el parametro no es numerico no se exporta en este ciclo
                intIntervaloSincronizacion = 10000;
                // Handles a NumberFormatException that escapes the inner handler; the cycle ends
                // without sleeping and the loop starts again.
                e.printStackTrace();
                System.err.println("lpq - imprime error en NumberFormatException");
            }
        }
    }
         
    /**
     * Runs the six exporters one after another with terceros first; if one of them gets a null
     * result, only htTablas is reset and the next exporter still runs.
     */
    private void exportar(){
        //Se exportan los documentos de manera independiente, en este orden
        exportarTercero();
        exportarFacturas();
        exportarDevolucionVenta();
        exportarReciboCaja();
        exportarDevolucionCaja();
        exportarRedencionDocumentoCaja();
    }
    
    /**
     * Builds the factura tree: liquidated invoices not yet exported, each with item_factura,
     * medio_pago_factura (which has iva_medio_pago_factura beneath it) and autorizacion_descuento
     * as children.
     */
    private void exportarFacturas(){
        JSONObject joFactura = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joPadre = new JSONObject();
        JSONObject joHija = new JSONObject();
        JSONObject joIdTabla = new JSONObject();
        JSONArray jaPadres = new JSONArray();
        JSONArray jaHijaUsuario = new JSONArray();
        JSONArray jaHijasMedioPago = new JSONArray();
        JSONArray jaHijasPadre = new JSONArray();
        JSONArray jaHija = new JSONArray();
        JSONArray jaIdTabla = new JSONArray();
        JSONArray jaHijas = new JSONArray();
        
        //Definir condicion de exportacion
        jaCondicionesExportacion = new JSONArray();
        joCondicionExportacion = new JSONObject();      
        // Only invoices whose estado is exactly "liquidada" are selected; both conditions in this
        // list apply to the parent table.
        joCondicionExportacion.put("campo", "estado");
        joCondicionExportacion.put("tipo", "string");
        joCondicionExportacion.put("valor", "liquidada");
        joCondicionExportacion.put("operador", "=");
        jaCondicionesExportacion.add(joCondicionExportacion);
        
        //Definir condicion de fecha no exportada
        joCondicionExportacion = new JSONObject();      
        // Second test pairs fecha_exportacion with the operator " is " and a type and value of
        // "null", with the spaces kept in the operator string as written.
        joCondicionExportacion.put("campo", "fecha_exportacion");
        joCondicionExportacion.put("tipo", "null");
        joCondicionExportacion.put("valor", "null");
        joCondicionExportacion.put("operador", " is ");
        jaCondicionesExportacion.add(joCondicionExportacion);
                                   
        //HIJOS NIVEL 2
        //PRODUCTO HIJO DE FACTURA (ITEM_FACTURA)
        joHija = new JSONObject();
        jaHija = new JSONArray();
        // item_factura is a leaf child: its hija is a new empty array.
        joHija.put("tabla", "item_factura");
        joIdTabla = new JSONObject();
        jaIdTabla = new JSONArray();
        joIdTabla.put("campo", "id_caja");
        //Se utiliza para enviar un identificador de la hija para vincular los archivos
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
        // Child rows are ordered by item, and orden is left empty in every node built here.
        joHija.put("orderBy", "item");
        joHija.put("orden", "");
        joHija.put("hija", jaHija);
        // padre false marks a child node; in each tree only the top-level node sets padre to true.
        joHija.put("padre", false);
        jaHijasPadre.add(joHija);
        joPadre.put("hija", jaHijasPadre);
        
        //HIJO NIVEL 3
        //IVA MEDIO PAGO FACTURA (IVA_MEDIO_PAGO_FACTURA) EN JAHIJASMEDIOPAGO
        joHija = new JSONObject();
        jaHija = new JSONArray();
        // This third-level table is not added to jaHijasPadre but to jaHijasMedioPago, which
        // becomes the hija list of medio_pago_factura, so it hangs one level lower.
        joHija.put("tabla", "iva_medio_pago_factura");
        joIdTabla = new JSONObject();
        jaIdTabla = new JSONArray();
        joIdTabla.put("campo", "id_caja");
        //Se utiliza para enviar un identificador de la hija para vincular los archivos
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
        // A fourth key, id_base_iva, extends the item key, and the orderBy string below sorts by
        // both columns in that order.
        joIdTabla.put("campo", "id_base_iva");
        joIdTabla.put("idHija", "");
        joIdTabla.put("tipo", "int");
        jaIdTabla.add(joIdTabla);
        joHija.put("jaIdTabla", jaIdTabla);
        joHija.put("orderBy", "item, id_base_iva");
        joHija.put("orden", "");        
        // Its hija is jaHijaUsuario, which stays empty here, so this node has no children.
        joHija.put("hija", jaHijaUsuario);
        joHija.put("padre", false);
        jaHijasMedioPago.add(joHija);

        
        //MEDIO PAGO FACTURA (MEDIO_PAGO_FACTURA) HIJO NIVEL 2 CON ID LLAVES UNICAS Y JAHIJASPADRE
        joHija = new JSONObject();
        jaHija = new JSONArray();
        // medio_pago_factura is a second-level child whose hija is jaHijasMedioPago, the array
        // holding the iva_medio_pago_factura node built just above.
        joHija.put("tabla", "medio_pago_factura");
        joIdTabla = new JSONObject();
        jaIdTabla = new JSONArray();
        joIdTabla.put("campo", "id_caja");
        //Se utiliza para enviar un identificador de la hija para vincular los archivos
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
        joHija.put("hija", jaHijasMedioPago);
        joHija.put("padre", false);
        jaHijasPadre.add(joHija);
               
        //AUTORIZACION_DESCUENTO (AUTORIZACION_DESCUENTO) HIJO NIVEL 2 CON ID LLAVES UNICAS Y JAHIJASPADRE
        joHija = new JSONObject();
        jaHija = new JSONArray();
        // autorizacion_descuento uses the same three-part id_caja, numero and item key as the
        // other second-level invoice children and has no children of its own.
        joHija.put("tabla", "autorizacion_descuento");
        joIdTabla = new JSONObject();
        jaIdTabla = new JSONArray();
        joIdTabla.put("campo", "id_caja");
        //Se utiliza para enviar un identificador de la hija para vincular los archivos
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
        joHija.put("padre", false);
        jaHijasPadre.add(joHija);
               
        //PADRE FACTURA NIVEL 1
        joPadre = new JSONObject();
        joPadre.put("tabla", "factura");
        jaIdTabla = new JSONArray();
        joIdTabla = new JSONObject();
        // The parent key is id_caja plus numero; every second-level child key starts with these
        // two fields and adds item.
        joIdTabla.put("campo", "id_caja");
        joIdTabla.put("idHija", "");
        joIdTabla.put("tipo", "int");
        jaIdTabla.add(joIdTabla);
        joIdTabla = new JSONObject();
        joIdTabla.put("campo", "numero");
        joIdTabla.put("idHija", "");
        joIdTabla.put("tipo", "int");
        jaIdTabla.add(joIdTabla);
        joPadre.put("jaIdTabla", jaIdTabla);
        // The condition list is stored by reference; it stays tied to this tree because the next
        // exporter creates a new array instead of clearing this one.
        joPadre.put("jsonCondiciones", jaCondicionesExportacion);
        joPadre.put("orderBy", "numero");
        joPadre.put("orden", "");
        // jaHijasPadre holds the children in the order they were added: item_factura,
        // medio_pago_factura, then autorizacion_descuento.
        joPadre.put("hija", jaHijasPadre);
        joPadre.put("padre", true);
        jaPadres.add(joPadre);
        
        //Se agrega la lista de padres a los parametros
        joParametros.put("jsonPadres", jaPadres);
        // Prints the full parameter tree to standard output before it is handed to
        // procesarTablasPadre below.
        System.out.println("lpq - joPadre: factura ... ... " + joParametros.toString());
        
        //Procedimiento que de cada tabla padre obtiene las hijas
        this.procesarTablasPadre(joParametros);

       
    }
    
    /**
     * Builds the devolucion_venta tree: liquidated sales returns not yet exported, each with its
     * item_devolucion_venta rows as the only child.
     */
    private void exportarDevolucionVenta(){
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
        joCondicionExportacion.put("campo", "estado");
        joCondicionExportacion.put("tipo", "string");
        // The status compared is "liquidado", unlike the "liquidada" used for invoices; the match
        // is by exact string.
        joCondicionExportacion.put("valor", "liquidado");
        joCondicionExportacion.put("operador", "=");
        jaCondicionesExportacion.add(joCondicionExportacion);
        
        //Definir condicion de fecha no exportada
        joCondicionExportacion = new JSONObject();      
        joCondicionExportacion.put("campo", "fecha_exportacion");
        joCondicionExportacion.put("tipo", "null");
        joCondicionExportacion.put("valor", "null");
        joCondicionExportacion.put("operador", " is ");
        jaCondicionesExportacion.add(joCondicionExportacion);
                                   
        //ITEM DEVOLUCION VENTA
        joHija = new JSONObject();
        jaHija = new JSONArray();
        // The child key is id_almacen, numero and item, extending the parent's key.
        joHija.put("tabla", "item_devolucion_venta");
        joIdTabla = new JSONObject();
        jaIdTabla = new JSONArray();
        joIdTabla.put("campo", "id_almacen");
        //Se utiliza para enviar un identificador de la hija para vincular los archivos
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
        joHija.put("padre", false);
        jaHijasPadre.add(joHija);
        joPadre.put("hija", jaHijasPadre);
        
        //PADRE DEVOLUCION VENTA NIVEL 1
        joPadre = new JSONObject();
        // Returns are keyed by id_almacen and numero, where invoices use id_caja instead of
        // id_almacen.
        joPadre.put("tabla", "devolucion_venta");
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
        joPadre.put("jsonCondiciones", jaCondicionesExportacion);
        joPadre.put("orderBy", "numero");
        joPadre.put("orden", "");
        joPadre.put("hija", jaHijasPadre);
        joPadre.put("padre", true);
        jaPadres.add(joPadre);
        
        //Se agrega la lista de padres a los parametros
        joParametros.put("jsonPadres", jaPadres);
        //Se imprime el arbol final de parametros
        System.out.println("lpq - joPadre devolucion venta: "+ " ... " + joParametros.toString());
        
        //Procedimiento que de cada tabla padre obtiene las hijas
        this.procesarTablasPadre(joParametros); 
    }
    
    /**
     * Builds the recibo_caja tree: active cash receipts not yet exported, with no child tables.
     */
    private void exportarReciboCaja(){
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
        joCondicionExportacion.put("campo", "estado");
        joCondicionExportacion.put("tipo", "string");
        // Receipts, cash returns and redemptions all filter on estado "activo".
        joCondicionExportacion.put("valor", "activo");
        joCondicionExportacion.put("operador", "=");
        jaCondicionesExportacion.add(joCondicionExportacion);
        
        //Definir condicion de fecha no exportada
        joCondicionExportacion = new JSONObject();      
        joCondicionExportacion.put("campo", "fecha_exportacion");
        joCondicionExportacion.put("tipo", "null");
        joCondicionExportacion.put("valor", "null");
        joCondicionExportacion.put("operador", " is ");
        jaCondicionesExportacion.add(joCondicionExportacion);
                                   
        joHija = new JSONObject();
        jaHija = new JSONArray();
        
        //PADRE RECIBO CAJA NIVEL 1
        joPadre = new JSONObject();        
        joPadre.put("tabla", "recibo_caja");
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
        joPadre.put("jsonCondiciones", jaCondicionesExportacion);
        joPadre.put("orderBy", "numero");
        joPadre.put("orden", "");
        // jaHijasPadre is still the empty array created at the start of this method, so the node
        // has no children.
        joPadre.put("hija", jaHijasPadre);
        joPadre.put("padre", true);
        jaPadres.add(joPadre);
        
        //Se agrega la lista de padres a los parametros
        joParametros.put("jsonPadres", jaPadres);
        //Se imprime el arbol final de parametros
        System.out.println("lpq - joPadre devolucion_caja: "+ " ... " + joParametros.toString());
        
        //Procedimiento que de cada tabla padre obtiene las hijas
        this.procesarTablasPadre(joParametros); 
    }
    
    /**
     * Builds the devolucion_caja tree with the same shape, key and conditions as recibo_caja; only
     * the table name differs.
     */
    private void exportarDevolucionCaja(){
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
        joCondicionExportacion.put("campo", "estado");
        joCondicionExportacion.put("tipo", "string");
        joCondicionExportacion.put("valor", "activo");
        joCondicionExportacion.put("operador", "=");
        jaCondicionesExportacion.add(joCondicionExportacion);
        
        //Definir condicion de fecha no exportada
        joCondicionExportacion = new JSONObject();      
        joCondicionExportacion.put("campo", "fecha_exportacion");
        joCondicionExportacion.put("tipo", "null");
        joCondicionExportacion.put("valor", "null");
        joCondicionExportacion.put("operador", " is ");
        jaCondicionesExportacion.add(joCondicionExportacion);
                                   
        joHija = new JSONObject();
        jaHija = new JSONArray();
        
        //PADRE DEVOLUCION CAJA NIVEL 1
        joPadre = new JSONObject();
        joPadre.put("tabla", "devolucion_caja");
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
        joPadre.put("jsonCondiciones", jaCondicionesExportacion);
        joPadre.put("orderBy", "numero");
        joPadre.put("orden", "");
        joPadre.put("hija", jaHijasPadre);
        joPadre.put("padre", true);
        jaPadres.add(joPadre);
        
        //Se agrega la lista de padres a los parametros
        joParametros.put("jsonPadres", jaPadres);
        //Se imprime el arbol final de parametros
        System.out.println("lpq - joPadre devolucion_caja: "+ " ... " + joParametros.toString());
        
        //Procedimiento que de cada tabla padre obtiene las hijas
        this.procesarTablasPadre(joParametros); 
    }
    
    /**
     * Builds the redencion_documento_caja tree: active redemptions not yet exported, with no child
     * tables.
     */
    private void exportarRedencionDocumentoCaja(){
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
        joCondicionExportacion.put("campo", "estado");
        joCondicionExportacion.put("tipo", "string");
        joCondicionExportacion.put("valor", "activo");
        joCondicionExportacion.put("operador", "=");
        jaCondicionesExportacion.add(joCondicionExportacion);
        
        //Definir condicion de fecha no exportada
        joCondicionExportacion = new JSONObject();      
        joCondicionExportacion.put("campo", "fecha_exportacion");
        joCondicionExportacion.put("tipo", "null");
        joCondicionExportacion.put("valor", "null");
        joCondicionExportacion.put("operador", " is ");
        jaCondicionesExportacion.add(joCondicionExportacion);
                                   
        joHija = new JSONObject();
        jaHija = new JSONArray();
        
        //PADRE REDENCION DOCUMENTO CAJA NIVEL 1
        joPadre = new JSONObject();
        joPadre.put("tabla", "redencion_documento_caja");
        jaIdTabla = new JSONArray();
        joIdTabla = new JSONObject();
        // This table is keyed by id_caja_redencion and numero_redencion, not by the id and numero
        // pair used by the other parents.
        joIdTabla.put("campo", "id_caja_redencion");
        joIdTabla.put("idHija", "");
        joIdTabla.put("tipo", "int");
        jaIdTabla.add(joIdTabla);
        joIdTabla = new JSONObject();
        joIdTabla.put("campo", "numero_redencion");
        joIdTabla.put("idHija", "");
        joIdTabla.put("tipo", "int");
        jaIdTabla.add(joIdTabla);
        joPadre.put("jaIdTabla", jaIdTabla);
        joPadre.put("jsonCondiciones", jaCondicionesExportacion);
        joPadre.put("orderBy", "numero_redencion");
        joPadre.put("orden", "");
        joPadre.put("hija", jaHijasPadre);
        joPadre.put("padre", true);
        jaPadres.add(joPadre);
        
        //Se agrega la lista de padres a los parametros
        joParametros.put("jsonPadres", jaPadres);
        //Se imprime el arbol final de parametros
        System.out.println("lpq - joPadre redencion_documento_caja: "+ " ... " + joParametros.toString());
        
        //Procedimiento que de cada tabla padre obtiene las hijas
        this.procesarTablasPadre(joParametros); 

       
    }
    
    
    /**
     * Builds the tercero tree, which runs first in exportar; its only condition is that
     * fecha_exportacion is unset, with no estado filter, and its one child is usuario.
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
        joCondicionExportacion.put("campo", "fecha_exportacion");
        joCondicionExportacion.put("tipo", "null");
        joCondicionExportacion.put("valor", "null");
        joCondicionExportacion.put("operador", " is ");
        jaCondicionesExportacion.add(joCondicionExportacion);
                                   
        //HIJO USUARIO (USUARIO)
        joHija = new JSONObject();
        jaHija = new JSONArray();
        // usuario is a leaf child keyed by a single id field of type string, not by the parent's
        // key fields.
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
        joPadre.put("tabla", "tercero");
        jaIdTabla = new JSONArray();
        joIdTabla = new JSONObject();
        // tercero has a composite key, a string document type plus the document number declared as
        // long, while most keys in these trees are int.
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
        joPadre.put("jsonCondiciones", jaCondicionesExportacion);
        // Rows are sorted by document type first and then by document number.
        joPadre.put("orderBy", "id_tipo_documento, documento");
        joPadre.put("orden", "");
        joPadre.put("hija", jaHijasPadre);
        joPadre.put("padre", true);
        jaPadres.add(joPadre);
        
        //Se agrega la lista de padres a los parametros
        joParametros.put("jsonPadres", jaPadres);
        //Se imprime el arbol final de parametros
        System.out.println("lpq - joPadre tercero: "+ " ... " + joParametros.toString());
        
        //Procedimiento que de cada tabla padre obtiene las hijas
        this.procesarTablasPadre(joParametros); 

       
    }
    
    /**
     * Sends each parent node in jsonPadres, in array order, to exportarTablasPadre; every exporter
     * above adds exactly one parent, so the loop runs once per call.
     */
    private void procesarTablasPadre(JSONObject jsonParametros){
        //Procesar el json de padres para obtener cada registro y sus hijos
                
        JSONArray jaTablasPadre = new JSONArray();
        // jsonPadres must be a JSONArray whose elements are JSONObjects; the unchecked cast in the
        // loop relies on that.
        jaTablasPadre = (JSONArray) jsonParametros.get("jsonPadres");
        //Se exporta padre por padre; si la exportacion retorna null se reinicia htTablas y se detiene
                      
        for (JSONObject joFactura : (Iterable<JSONObject>) jaTablasPadre) {            
                        
            // The returned map replaces htTablas, so the next parent, and the next exporter, see
            // whatever this call left in it.
            htTablas = procesoExportacion.exportarTablasPadre(joFactura, htTablas);
            // A null return swaps in a new empty map and ends the method, so any remaining parents
            // in this call are skipped.
            if(htTablas == null){
                htTablas = new Hashtable<>();
                return;
            }                                                             
            
            
        }
    } 
      
}
