/*
 * Runs as a looping thread that exports liquidated invoices and sales returns from the
 * point-of-sale data into import tables of an external database, and after a configured hour posts
 * daily accounting vouchers there. Each pass checks the PosWS web service, loads the external
 * connection parameters through obtenerUltimaExportacion, records the run, exports invoices and
 * then returns, and finally walks the pending days for sales and for other documents. Every
 * voucher is built by guardarEncabezadoMovimiento, then guardarMovimiento once per line, then
 * aplicarContabilizacion. The methods share mutable instance fields (joPE, joResultado,
 * comprobanteContable, strComentario, strMencomentario, running totals), so each one depends on
 * values its predecessors left there.
 */
package com.pos.Pos;

import com.pos.db.Almacen;
import com.pos.db.Articulo;
import com.pos.db.AtributoArticulo;
import com.pos.db.CodigoArticulo;
import com.pos.db.ComprobanteContable;
import com.pos.db.ContabilizacionDocumentos;
import com.pos.db.ContabilizacionVentas;
import com.pos.db.DataBase;
import com.pos.db.DevolucionCaja;
import com.pos.db.DevolucionVenta;
import com.pos.db.Factura;
import com.pos.db.ItemDevolucionVenta;
import com.pos.db.ItemFactura;
import com.pos.db.MedioPagoFactura;
import com.pos.db.Parametro;
import com.pos.db.ProcesoExportacion;
import com.pos.db.ReciboCaja;
import com.pos.db.TipoComprobanteContable;
import com.pos.util.FuncionesFecha;
import com.pos.util.LogSincronizacion;
import com.pos.util.ParametrosExterno;
import java.util.Iterator;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import com.pos.util.UtilNumero;

/**
 * Extends Thread so that start() runs run() on its own thread. The instance's fields hold all
 * working state with no locking, and run() calls the methods one at a time in a fixed order that
 * later steps rely on.
 */
public class Exportacion extends Thread {
    private int idProcesoExportacion;
    /**
     * Date (yyyy-MM-dd) and time of the current pass, set at the top of run(). Together they form
     * the export timestamp stamped on invoices and returns, so every document exported in one pass
     * carries the same stamp text.
     */
    private String fecha;
    private String hora;
    /**
     * Id of the last recorded export run, copied from the reply in obtenerUltimaExportacion; it
     * stays 0 until a previous run has been found.
     */
    private int idUltimaExportacion = 0;
    /**
     * External process identifier from the last successful aplicarContabilizacion.
     * guardarMovimiento writes this current value into each new line, and actualizarMovimientoPSL
     * afterwards overwrites the rows of the new voucher with that voucher's own identifier.
     */
    private int menidentificador = 0;
    /**
     * Last export date with its dashes removed, used as the value of the date condition built in
     * obtenerUltimaExportacion; empty when no previous run exists.
     */
    private String fechaUltimaExportacion;
    /**
     * Pass timestamp in the form fecha + " " + hora, stored on the export-run record by run().
     */
    private String fechaTimestamp;
    /**
     * Loop flag for run(). Only obtenerUltimaExportacion sets it to false, which ends the thread
     * after the pass in progress has finished.
     */
    private boolean procesoActivo = true;
    /**
     * Observation text for the invoice or return being exported. It is written into header and
     * detail rows and later used as the match key when the process identifier is written back, so
     * it must not change between those steps.
     */
    private String strComentario;
    /**
     * Text flag "true" or "false" passed to ItemFactura to choose consignment items or own-stock
     * items for the current procesarItemFactura pass.
     */
    private String strItemConsignacion;
    /**
     * Voucher comment built by each daily posting method. aplicarContabilizacion uses it to find
     * the header and lines just written to co_movimentra, so it has to be set before
     * guardarEncabezadoMovimiento and left untouched until aplicarContabilizacion returns.
     */
    private String strMencomentario;
    /**
     * Attribute id read from parameter idAtributoConsignacion in exportarFacturas and handed to
     * ItemFactura to tell consignment items apart from own stock.
     */
    private int idAtributoConsignacion = 0;

    /**
     * Export-run record recreated on each pass in run(); obtenerUltimaExportacion reads the
     * previous run through it and actualizarProcesoExportacion stores the current timestamp.
     */
    ProcesoExportacion procesoExportacion;
    /**
     * Scratch request and reply objects shared by most methods. A callee that reassigns
     * joResultado, joParametros or jaResultado replaces what the caller was holding, so callers
     * read these only directly after the call that filled them.
     */
    JSONObject joUltimaExportacion;
    /**
     * Condition list and single condition for the date filter derived from the last export run;
     * obtenerUltimaExportacion appends to the list, which run() recreates on each pass.
     */
    JSONObject joCondicionNuevaExportacion;
    /**
     * External database parameters (type, name, user, password, host, port and a resultado flag)
     * from ParametrosExterno. Every DataBase connection in this class is built from it; several
     * methods reload the field and a few shadow it with a local copy.
     */
    JSONObject joPE;
    JSONObject joCampo;
    JSONObject joTablaPSL;
    JSONObject joParametros;
    JSONObject joResultado;
    JSONObject joCondicion;
    JSONObject joFactura;
    JSONObject joItemFactura;
    JSONArray jaCondicionesNuevaExportacion;
    JSONArray jaCampos;
    JSONArray jaResultado;
    JSONArray jaCondiciones;

    /**
     * Domain objects kept as fields. Each is recreated before use, and some of them, such as
     * contabilizacionVentas, contabilizacionDocumentos and comprobanteContable, carry state from
     * one method into aplicarContabilizacion.
     */
    ParametrosExterno parametrosExterno;
    Factura factura;
    ItemFactura itemFactura;
    Articulo articulo;
    Parametro parametro;
    CodigoArticulo codigoArticulo;
    ContabilizacionVentas contabilizacionVentas;
    ContabilizacionDocumentos contabilizacionDocumentos;
    MedioPagoFactura medioPagoFactura;
    DevolucionVenta devolucionVenta;
    ItemDevolucionVenta itemDevolucionVenta;
    ReciboCaja reciboCaja;
    /**
     * Store record loaded by several methods; the daily posting methods read its prefix and
     * division right after loading it, and later methods overwrite it with another store.
     */
    Almacen almacen;
    AtributoArticulo atributoArticulo;
    DevolucionCaja devolucionCaja;

    TipoComprobanteContable tipoComprobanteContable;
    /**
     * Local voucher record, created with estado proceso in guardarEncabezadoMovimiento and
     * finished as contabilizado or error in aplicarContabilizacion.
     */
    ComprobanteContable comprobanteContable;

    /**
     * One logger shared by all steps; entries are grouped by the category text passed in,
     * exportacionExterna or contabilizacion.
     */
    LogSincronizacion logSincronizacion = new LogSincronizacion();

    /**
     * Copies of every line written for the current voucher, reset in guardarEncabezadoMovimiento,
     * filled by guardarMovimiento and saved on the voucher under key jsonMovimiento.
     */
    JSONObject joMovimientoContable;
    JSONArray jaMovimientoContable;

    /**
     * Number of the voucher being built, set by guardarEncabezadoMovimiento and written back onto
     * the posted documents once aplicarContabilizacion succeeds.
     */
    int intNumeroComprobante = 0;
    /**
     * Bank entity id read from parameter idEntidadBancariaDiners. Card payments from this entity
     * go to the dblValorDiners totals and account 11100505, all other entities to the bank totals.
     * A missing or non-numeric value leaves it 0.
     */
    int intIdEntidadBancariaDiners = 0;
    /**
     * Running debit and credit totals of the current voucher: guardarMovimiento adds
     * menvalomoneloca to the debit for operation "1" and to the credit for "2"; both are reset per
     * header.
     */
    double dblValorDebito = 0.0;
    double dblValorCredito = 0.0;

    /**
     * Endless export cycle: probe the service, read the pause, record the run, export invoices and
     * returns, then post accounting once the configured hour is reached, and sleep. Each pass is
     * wrapped in one try, so a failure ends only that pass.
     */
    public void run() {
        while (this.procesoActivo) {
            try {
                System.out.println("lpq - inicia thread de exportacion");

                // Pause used while the web service is unreachable: 30 × 1000 = 30000 ms before the
                // next probe.
                int intIntervaloSincronizacion = 30 * 1000;

                boolean estadoWebService = true;

                PosWSServiceLocator slWSPos = null;
                PosWS posWs = null;

                try {
                    // A new locator and port are created on each pass; muestraEstado() answering
                    // false is handled the same way as a connection exception.
                    slWSPos = new PosWSServiceLocator();
                    posWs = slWSPos.getPosWSPort();
                    estadoWebService = posWs.muestraEstado();
                    System.out.println("lpq - conectado a Web Service");
                } catch (Exception e) {
                    e.printStackTrace();
                    estadoWebService = false;
                }

                if (!estadoWebService) {
                    System.out.println("Sin conexion a web service");
                    this.sleep(intIntervaloSincronizacion);
                    // continue skips the rest of the pass, so nothing is exported or posted while
                    // the service is down.
                    continue;
                }    

                // Default pause of 5000 ms, replaced by parameter intervaloSincExt given in
                // seconds: a value of "20" gives 20 × 1000 = 20000 ms. A non-numeric value throws,
                // and the catch at the end of the loop ends the pass before anything is exported.
                intIntervaloSincronizacion = 5 * 1000; //5 segundos
                this.parametro = new Parametro();
                this.parametro.setParametro("intervaloSincExt");
                JSONObject joResultadoPar = this.parametro.consultarParametro();
                if ((Boolean) joResultadoPar.get("resultado")) {
                        intIntervaloSincronizacion = Integer.parseInt(this.parametro.getValor())*1000;
                } 

                //obtiene la fecha y hora actual y arma la fecha para el InsertProcesoExportacion
                this.fecha = FuncionesFecha.fechaSistema("yyyy-MM-dd");
                // The date and time are fixed once per pass; every document stamped during this
                // pass carries the same fecha + " " + hora text.
                this.hora = FuncionesFecha.horaSistema();
                this.fechaTimestamp = this.fecha + " " + this.hora;

                this.joUltimaExportacion = new JSONObject();
                //obtiene la fecha y hora de la ultima exportacion
                this.jaCondicionesNuevaExportacion = new JSONArray();
                this.procesoExportacion = new ProcesoExportacion();
                this.procesoExportacion.setFecha(this.fechaTimestamp);

                // Also loads joPE, which buscarFacturaPSL and buscarDevolucionPSL use through
                // their validation helpers to reach the external database, so this call has to
                // come before the exports.
                this.obtenerUltimaExportacion();

                // Stores the run with the pass timestamp; a failure is only logged and the exports
                // still go ahead.
                this.joResultado = this.procesoExportacion.actualizarProcesoExportacion();
                if (!((Boolean) this.joResultado.get("resultado"))) {
                    this.logSincronizacion.escribirLog("exportacionExterna", "Error en insercion en la tabla proceso_exportacion", null);
                }

                // Invoices are exported before returns. Both list only documents whose export date
                // and export state are still null, so a document left pending is picked up again
                // on a later pass.
                this.exportarFacturas();
                
                this.exportarDevolucionVenta();
                // Parameter horaContabilizacion holds the time of day from which accounting runs,
                // in the same hh:mm text form that horaSistema returns.
                this.parametro = new Parametro();
                this.parametro.setParametro("horaContabilizacion");
                this.parametro.consultarParametro();
                String strHoraContabilizacion = this.parametro.getValor();

                String strHoraSistema = FuncionesFecha.horaSistema();

                String[] strArrayHoraContabilizacion = strHoraContabilizacion.split(":");
                String[] strArrayHoraSistema = strHoraSistema.split(":");

                Integer intHoraContabilizacion = Integer.parseInt(strArrayHoraContabilizacion[0]);
                Integer intMinutosContabilizacion = Integer.parseInt(strArrayHoraContabilizacion[1]);
                Integer intHoraSistema = Integer.parseInt(strArrayHoraSistema[0]);
                Integer intMinutosSistema = Integer.parseInt(strArrayHoraSistema[1]);

                // String comparison of the two time texts: with zero-padded hours, "14:05:10"
                // against "14:00" compares as later, so accounting runs on every pass from that
                // time until the clock wraps past midnight.
                if (strHoraSistema.compareTo(strHoraContabilizacion) >= 0) {
                    System.err.println("lpq - HoraContabilizacion: " + strHoraContabilizacion + " HoraSistema: " + strHoraSistema);
                    // Sales are posted before the other documents; each kind walks from its own
                    // last recorded date up to the configured lag.
                    this.contabilizarVentas();
                    this.contabilizarDocumentos();
                } else {
                    System.out.println("lpq - Aun no es la hora - HoraSistema: " + strHoraSistema + " HoraContabilizacion: " + strHoraContabilizacion);
                }
        System.out.println("lpq - ");

                // The pause sits inside the try, so a pass that throws returns to the loop head at
                // once, without sleeping, and the exception is only printed.
                this.sleep(intIntervaloSincronizacion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //consulta las devoluciones y las exporta a psl
    private JSONObject exportarDevolucionVenta() {
        // Lists liquidated sales returns with no export date and no export state through the PosWS
        // general service, then sends each one to procesarDevolucionVenta when some item validates
        // in the external database, or stamps it "sapiens". Returns an error object only when the
        // service call fails; otherwise the returned object is empty, and run() does not read it.
        JSONObject joFuente = new JSONObject();
        JSONObject joParametrosRespuesta = new JSONObject();
        JSONObject joDevolucionVenta = new JSONObject();
        JSONObject joRespuesta = new JSONObject();

        PosWSServiceLocator slWSPos = null;
        PosWS posWS = null;

        this.joCampo = new JSONObject();
        this.jaCampos = new JSONArray();
        this.joParametros = new JSONObject();
        this.joCondicion = new JSONObject();
        this.jaCondiciones = new JSONArray();
        this.joFactura = new JSONObject();

        // joFuente is one empty object shared by every field descriptor. The aliases given here
        // (id_almacen, id_caja, nombre_caja, prefijo_caja, prefijo) are the keys the reply rows
        // are read by later.
        this.joCampo.put("campo", "dv.id_almacen as id_almacen");
        this.joCampo.put("tipo", "int");
        this.joCampo.put("fuente", joFuente);
        this.jaCampos.add(this.joCampo);

        this.joCampo = new JSONObject();
        this.joCampo.put("campo", "dv.id_caja_factura as id_caja");
        this.joCampo.put("tipo", "int");
        this.joCampo.put("fuente", joFuente);
        this.jaCampos.add(this.joCampo);

        this.joCampo = new JSONObject();
        this.joCampo.put("campo", "numero");
        this.joCampo.put("tipo", "int");
        this.joCampo.put("fuente", joFuente);
        this.jaCampos.add(this.joCampo);

        this.joCampo = new JSONObject();
        this.joCampo.put("campo", "cj.descripcion as nombre_caja");
        this.joCampo.put("tipo", "string");
        this.joCampo.put("fuente", joFuente);
        this.jaCampos.add(this.joCampo);

        this.joCampo = new JSONObject();
        this.joCampo.put("campo", "cj.prefijo as prefijo_caja");
        this.joCampo.put("tipo", "string");
        this.joCampo.put("fuente", joFuente);
        this.jaCampos.add(this.joCampo);

        this.joCampo = new JSONObject();
        this.joCampo.put("campo", "numero_factura");
        this.joCampo.put("tipo", "long");
        this.joCampo.put("fuente", joFuente);
        this.jaCampos.add(this.joCampo);

        this.joCampo = new JSONObject();
        this.joCampo.put("campo", "fecha");
        this.joCampo.put("tipo", "date");
        this.joCampo.put("fuente", joFuente);
        this.jaCampos.add(this.joCampo);
        
        this.joCampo = new JSONObject();
        this.joCampo.put("campo", "alm.prefijo as prefijo");
        this.joCampo.put("tipo", "string");
        this.joCampo.put("fuente", joFuente);
        this.jaCampos.add(this.joCampo);
        
        this.joCampo = new JSONObject();
        this.joCampo.put("campo", "division");
        this.joCampo.put("tipo", "string");
        this.joCampo.put("fuente", joFuente);
        this.jaCampos.add(this.joCampo);

        // The three conditions keep the list to returns not yet handled: once
        // actualizarFechaExportacionDevolucionVenta sets the date and a state of "psl" or
        // "sapiens", the return drops out of later listings.
        this.joCondicion.put("campo", "dv.estado");
        this.joCondicion.put("valor", "liquidado");
        this.joCondicion.put("tipo", "string");
        this.joCondicion.put("operador", "=");
        this.jaCondiciones.add(joCondicion);

        this.joCondicion = new JSONObject();
        this.joCondicion.put("campo", "dv.fecha_exportacion");
        // Type "null" with operator " is " asks for an IS NULL test; the value text is the literal
        // word null.
        this.joCondicion.put("valor", "null");
        this.joCondicion.put("tipo", "null");
        this.joCondicion.put("operador", " is ");
        this.jaCondiciones.add(joCondicion);

        this.joCondicion = new JSONObject();
        this.joCondicion.put("campo", "dv.estado_exportacion");
        this.joCondicion.put("valor", "null");
        this.joCondicion.put("tipo", "null");
        this.joCondicion.put("operador", " is ");
        this.jaCondiciones.add(joCondicion);
        
        // The joins supply the store prefix and division and the register description and prefix,
        // which procesarDevolucionVenta puts into the control key and comment.
        this.joParametros.put("tabla", "devolucion_venta dv inner join almacen alm on dv.id_almacen = alm.id inner join caja cj on dv.id_caja_factura = cj.id");
        this.joParametros.put("campos", this.jaCampos);
        this.joParametros.put("condiciones", this.jaCondiciones);
        this.joParametros.put("groupBy", "");
        // Rows come ordered by store and return number, so returns are handled in that order.
        this.joParametros.put("orderBy", "id_almacen, numero");
        this.joParametros.put("orden", "");
        this.joParametros.put("limiteInicio", 0L);
        this.joParametros.put("cantidadRegistros", 0L);

        joDevolucionVenta.put("accion", "listarTabla");
        joDevolucionVenta.put("jsonParametros", joParametros);

        try {
            slWSPos = new PosWSServiceLocator();
            posWS = slWSPos.getPosWSPort();
            // The request is serialized to text, sent with service name "general", and the reply
            // parsed back into a JSONObject; any exception, a parse error included, ends the
            // method with resultado false.
            this.joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joDevolucionVenta.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en la consulta");
            return joRespuesta;
        }

        // resultado is compared through toString(), which accepts either a Boolean or the text
        // "true" in the parsed reply.
        if (this.joResultado.get("resultado").toString().equals("true")) {
            this.jaResultado = (JSONArray) this.joResultado.get("jsonResultado");

            Iterator joIterator = this.jaResultado.iterator();
            while (joIterator.hasNext()) {
                // Each row's values arrive as strings, which is why the ids are parsed with
                // Integer.parseInt below.
                JSONObject joFila = (JSONObject) joIterator.next();

                System.out.println("lpq - va a buscar devolucion en psl");
                // A return goes to the external database as a whole if any one of its items
                // validates there; its remaining items are still marked "sapiens" one by one
                // later.
                if (buscarDevolucionPSL(joFila)) {
                    System.err.println("lpq - encontro devolucion en psl");
                    procesarDevolucionVenta(joFila);
                } else {
                    System.err.println("lpq - No encontro en psl");
                    // A return with no validated item is stamped "sapiens" before its items are
                    // marked, so even if item marking throws, the return has already left the
                    // pending list.
                    actualizarFechaExportacionDevolucionVenta(joFila, "sapiens");
                    JSONObject joIDV = new JSONObject();

                    int idCaja = Integer.parseInt((String) joFila.get("id_caja"));
                    int idAlmacen = Integer.parseInt((String) joFila.get("id_almacen"));
                    int numeroFactura = Integer.parseInt((String) joFila.get("numero"));

                    joIDV.put("idCaja", idCaja);
                    joIDV.put("idAlmacen", idAlmacen);
                    joIDV.put("numero", numeroFactura);

                    // Only idAlmacen and numero are read by actualizarEstadoItemDevolucionSapiens,
                    // because the item listing is keyed by store and return number.
                    this.joResultado = actualizarEstadoItemDevolucionSapiens(joIDV);
                }
            }
        }

        return joRespuesta;
    }

    //actualiza el estado de los items a sapiens
    private JSONObject actualizarEstadoItemDevolucionSapiens(JSONObject joParametros) {

        // Lists the items of one return by store and number and sets export state "sapiens" on
        // each item whose article code has no local article id; items with a local id are left
        // unchanged. It answers resultado true in every case, even when the listing fails.
        JSONObject joRespuesta = new JSONObject();

        System.err.println("lpq -- Llega a actualizar items de sapiens");

        this.itemDevolucionVenta = new ItemDevolucionVenta();

        this.itemDevolucionVenta.setIdAlmacen((Integer) joParametros.get("idAlmacen"));
        this.itemDevolucionVenta.setNumero((Integer) joParametros.get("numero"));

        this.joResultado = this.itemDevolucionVenta.listarItemDevolucionVenta();

        if ((Boolean) this.joResultado.get("resultado")) {

            System.err.println("lpq -- va a procesar ItemDevolucionSapiens de sapiens");

            this.jaResultado = (JSONArray) this.joResultado.get("jaResultado");
            System.err.println("lpq - jaResultado: " + this.joResultado.toString());
            Iterator joIterador = this.jaResultado.iterator();

            while (joIterador.hasNext()) {

                System.out.println("lpq - va a procesar articulo.......................................");
                JSONObject joIDV = (JSONObject) joIterador.next();

                // The same ItemDevolucionVenta keeps the store and number set above, so setting
                // the item number is enough to address one row for the update.
                this.itemDevolucionVenta.setItem((Integer) joIDV.get("item"));

                this.codigoArticulo = new CodigoArticulo();
                this.codigoArticulo.setCodigo((String) joIDV.get("codigoArticulo"));

                // buscarIdArticulo returning 0 is read as the code not being known locally, and
                // that alone decides the "sapiens" mark.
                int intIdArticulo = this.codigoArticulo.buscarIdArticulo();

                if (intIdArticulo == 0) {
                    System.err.println("lpq -- es de sapiens");
                    this.itemDevolucionVenta.setEstadoExportacion("sapiens");
                    this.itemDevolucionVenta.actualizarEstadoExportacionItemDevolucionVenta();
                } else {
                    System.err.println("lpq -- es de psl");
                }
            }
        }
        joRespuesta.put("resultado", true);
        return joRespuesta;
    }

    //busca si alguno de los articulos de la devolucion existe en psl
    private boolean buscarDevolucionPSL(JSONObject joFila) {

        // Returns true as soon as one item of the return has a local article that the external
        // validation accepts; returns false when no item qualifies or when the item listing fails.
        int idAlmacen = Integer.parseInt((String) joFila.get("id_almacen"));
        int numero = Integer.parseInt((String) joFila.get("numero"));
        // The store is loaded for its prefix, which is passed on to consultarCostoArticuloAlmacen.
        this.almacen = new Almacen();
        this.almacen.setId(idAlmacen);
        this.almacen.consultarAlmacen();

        this.itemDevolucionVenta = new ItemDevolucionVenta();
        this.itemDevolucionVenta.setIdAlmacen(idAlmacen);
        this.itemDevolucionVenta.setNumero(numero);

        this.joResultado = this.itemDevolucionVenta.listarItemDevolucionVenta();

        if ((Boolean) this.joResultado.get("resultado")) {

            this.jaResultado = (JSONArray) this.joResultado.get("jaResultado");

            Iterator joIterator1 = this.jaResultado.iterator();
            while (joIterator1.hasNext()) {

                JSONObject joIDV = (JSONObject) joIterator1.next();

                this.codigoArticulo = new CodigoArticulo();
                this.codigoArticulo.setCodigo((String) joIDV.get("codigoArticulo"));

                int intIdArticulo = this.codigoArticulo.buscarIdArticulo();

                System.err.println("lpq -- antes de confirmar si psl o sapiens");

                // Only codes that resolve to a local article are checked externally, and the
                // article's own code, not the code stored on the item, is what gets validated.
                if (intIdArticulo > 0) {
                    System.err.println("lpq -- en psl");

                    this.articulo = new Articulo();
                    this.articulo.setId(intIdArticulo);
                    this.articulo.consultarArticulo();

                    if (this.consultarCostoArticuloAlmacen(this.almacen.getPrefijo(), this.articulo.getCodigo())) {
                        System.err.println("lpq - encontrado en psl...");
                        return true;
                    }

                }
            }

        } else {
            return false;
        }
        return false;
    }

    //valida el articulo en psl con el procedimiento lamina_validaritempos
    private boolean consultarCostoArticuloAlmacen(String strPrefijoAlmacen, String strCodigo) {
        // Calls stored procedure lamina_validaritempos with the article code and the fixed text
        // "01", reading out-parameter resultadopsl; only the value "S" counts as found. Connection
        // errors and a false resultado both give false. It reads the joPE field, so that field
        // must be loaded before the call.
        JSONObject joProcedimiento = new JSONObject();
        JSONObject joParametro = new JSONObject();
        JSONArray jaParametrosIn = new JSONArray();
        JSONArray jaParametrosOut = new JSONArray();

        joProcedimiento.put("procedimiento", "lamina_validaritempos");

        joParametro.put("valor", strCodigo);
        joParametro.put("tipo", "string");
        jaParametrosIn.add(joParametro);

        joParametro = new JSONObject();
        // The second input is the constant "01", the same company code written into the header
        // rows.
        joParametro.put("valor", "01");
        joParametro.put("tipo", "string");
        jaParametrosIn.add(joParametro);

        joParametro = new JSONObject();
        // For an out-parameter the value names the key under which ejecutarProcedimientoPSL
        // returns the result.
        joParametro.put("valor", "resultadopsl");
        joParametro.put("tipo", "string");
        jaParametrosOut.add(joParametro);

        joProcedimiento.put("jaParametrosIn", jaParametrosIn);
        joProcedimiento.put("jaParametrosOut", jaParametrosOut);

        try {
            DataBase dataBaseExt = new DataBase((String) this.joPE.get("tipoBDExt"),
                    (String) this.joPE.get("nombreBDExt"),
                    (String) this.joPE.get("usuarioBDExt"),
                    (String) this.joPE.get("passwordBDExt"),
                    (String) this.joPE.get("hostBDExt"),
                    (Integer) this.joPE.get("puertoBDExt"));

            this.joResultado = dataBaseExt.ejecutarProcedimientoPSL(joProcedimiento);
            System.out.println("lpq - joRespuesta Procedimiento: " + this.joResultado.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Two checks: the call itself must report success, and then the returned flag must equal
        // "S"; "N" or any other text gives false.
        if ((Boolean) this.joResultado.get("resultado")) {
            if (this.joResultado.get("resultadopsl").equals("S")) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    //actualiza la fecha de exportacion en la tabla devolucion_venta
    private void actualizarFechaExportacionDevolucionVenta(JSONObject joFila, String strDestino) {
        // Stamps one return with this pass's timestamp and the destination ("psl" or "sapiens");
        // setting either value removes it from the pending list in exportarDevolucionVenta.
        int idAlmacen = Integer.parseInt((String) joFila.get("id_almacen"));
        int numero = Integer.parseInt((String) joFila.get("numero"));

        this.devolucionVenta = new DevolucionVenta();
        this.devolucionVenta.setIdAlmacen(idAlmacen);
        this.devolucionVenta.setNumero(numero);
        this.devolucionVenta.setFechaExportacion(this.fecha + " " + this.hora);
        this.devolucionVenta.setEstadoExportacion(strDestino);
        this.devolucionVenta.actualizarFechaExportacionDevolucionVenta();
    }

    //procesa los articulos de la devolucion
    private void procesarDevolucionVenta(JSONObject joFila) {

        // Exports one return: writes its validated items as detail rows, then the header if the
        // item step reported success, and finally marks unknown items "sapiens". The control key
        // and comment built here are shared by header and details, and the comment later links
        // them to the process identifier.
        JSONObject joIDV = new JSONObject();

        // joPE is reloaded here so the detail and header writes use fresh connection parameters.
        this.parametrosExterno = new ParametrosExterno();
        this.joPE = this.parametrosExterno.obtenerParametros();

        // Control key is store prefix, underscore, return number: prefix "B2" and return 31 give
        // "B2_31".
        String strControl = joFila.get("prefijo") + "_" + joFila.get("numero");
        // Comment pattern: " ALM: " + prefix + " DEV: " + number + " FAC: " + register name + "_"
        // + register prefix + invoice number, for example " ALM: B2 DEV: 31 FAC: CAJA1_C450". It
        // is kept in strComentario because guardarEncabezadoDevolucionVentaPSL later matches
        // detail rows by this exact text.
        this.strComentario = " ALM: " + (String) joFila.get("prefijo")
                + " DEV: " + (String) joFila.get("numero")
                + " FAC: " + (String) joFila.get("nombre_caja")
                + "_" + (String) joFila.get("prefijo_caja") + (String) joFila.get("numero_factura");

        // EDPOS is used both as document type and as consecutive type on the header and on the
        // details.
        String strTipoDocumento = "EDPOS";

        int idAlmacen = Integer.parseInt((String) joFila.get("id_almacen"));
        int numero = Integer.parseInt((String) joFila.get("numero"));

        joIDV.put("idAlmacen", idAlmacen);
        joIDV.put("numero", numero);
        joIDV.put("control", strControl);
        joIDV.put("nombreAlmacen", joFila.get("prefijo"));
        joIDV.put("tipoDocumento", strTipoDocumento);
        // Details first: a header is written only when procesarItemDevolucionVenta reports
        // resultado true, which it also does when every item went to "sapiens" and no detail row
        // was written.
        this.joResultado = this.procesarItemDevolucionVenta(joIDV);

        if (((Boolean) this.joResultado.get("resultado"))) {
            System.err.println("lpq -- va a procesar los propios");
            // control and tipoDocumento are added to the listing row itself, which
            // guardarEncabezadoDevolucionVentaPSL and actualizarFechaExportacionDevolucionVenta
            // then read.
            joFila.put("control", strControl);
            joFila.put("tipoDocumento", strTipoDocumento);
            this.joResultado = this.guardarEncabezadoDevolucionVentaPSL(joFila);
        }

        System.err.println("lpq -- va a procesar item devolucion venta de sapiens");

        // Runs after the header step so that items whose code is unknown locally end up "sapiens"
        // whatever happened in the export steps.
        actualizarEstadoItemDevolucionVentaSapiens(joIDV);

    }

    /**
     * Same item scan as actualizarEstadoItemDevolucionSapiens but with no result: every item of
     * the return whose code has no local article id is updated to "sapiens".
     */
    private void actualizarEstadoItemDevolucionVentaSapiens(JSONObject joParametros) {
        System.err.println("lpq -- Llega a actualizar items de sapiens");

        this.itemDevolucionVenta = new ItemDevolucionVenta();

        this.itemDevolucionVenta.setIdAlmacen((Integer) joParametros.get("idAlmacen"));
        this.itemDevolucionVenta.setNumero((Integer) joParametros.get("numero"));

        this.joResultado = this.itemDevolucionVenta.listarItemDevolucionVenta();

        if ((Boolean) this.joResultado.get("resultado")) {

            System.err.println("lpq -- va a procesar DevolucionVentaSapiens de sapiens");

            this.jaResultado = (JSONArray) this.joResultado.get("jaResultado");
            Iterator joIterador = this.jaResultado.iterator();
            while (joIterador.hasNext()) {

                System.out.println("lpq - va a procesar articulo.......................................");
                JSONObject joIDV = (JSONObject) joIterador.next();

                this.itemDevolucionVenta.setItem((Integer) joIDV.get("item"));

                this.codigoArticulo = new CodigoArticulo();
                this.codigoArticulo.setCodigo((String) joIDV.get("codigoArticulo"));

                int intIdArticulo = this.codigoArticulo.buscarIdArticulo();

                if (intIdArticulo == 0) {
                    System.err.println("lpq -- es de sapiens");
                    this.itemDevolucionVenta.setEstadoExportacion("sapiens");
                    this.itemDevolucionVenta.actualizarEstadoExportacionItemDevolucionVenta();
                } else {
                    System.err.println("lpq -- es de psl");
                }
            }
        }
    }


    private JSONObject guardarEncabezadoDevolucionVentaPSL(JSONObject joFila) {
        // Inserts the return header into in_encaimpoentr. After that succeeds it stamps the return
        // "psl", registers an ENT process, writes the returned identifier onto the matching detail
        // rows and asks the external database to process that import; each step runs only if the
        // previous one succeeded.
        JSONObject joRespuesta = new JSONObject();

        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaConsulta = new JSONArray();
        JSONArray jaAcciones = new JSONArray(); //Utilizado para las acciones que se vayan a ejecutar sobre la base de datos

        // These shared fields are reassigned, so whatever a caller held in joFactura, joCampo or
        // joParametros is replaced.
        joFactura = new JSONObject();
        joCampo = new JSONObject();
        joParametros = new JSONObject();


        //Grabarimpoenc
        joCampo.put("campo", "encnumedocu");
        joCampo.put("valor", joFila.get("control"));
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "enccompania");
        joCampo.put("valor", "01");
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "enctipocons");
        joCampo.put("valor", joFila.get("tipoDocumento"));
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "enctipodocu");
        joCampo.put("valor", joFila.get("tipoDocumento"));
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "encconsecutivo");
        // The consecutive is always "1"; the company "01", the currency "COP" and the third-party
        // code are fixed texts as well, the same for every return.
        joCampo.put("valor", "1");
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "encdivision");
        joCampo.put("valor", joFila.get("division"));
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "encbodega");
        joCampo.put("valor", joFila.get("prefijo"));
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "enctercero");
        joCampo.put("valor", "222222222");
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "encmoneda");
        joCampo.put("valor", "COP");
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "enccomentario");
        joCampo.put("valor", strComentario);
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);

        // retornaId false: no generated id is requested, since the link to the details is made
        // later through the comment.
        joFactura.put("tabla", "in_encaimpoentr");
        joFactura.put("camposAccion", jaCamposAccion);
        joFactura.put("retornaId", false);
        jaAcciones.add(joFactura);

        // jsonConsulta is left empty, so grabarExterna runs the insert with no prior lookup;
        // jsonPrincipal is a list holding one insert action.
        joParametros.put("jsonConsulta", jaConsulta);
        joParametros.put("jsonPrincipal", jaAcciones);

        try {
            DataBase dataBaseExt = new DataBase((String) joPE.get("tipoBDExt"), (String) joPE.get("nombreBDExt"), (String) joPE.get("usuarioBDExt"), (String) joPE.get("passwordBDExt"), (String) joPE.get("hostBDExt"), (Integer) joPE.get("puertoBDExt"));
            // The second argument true is passed for the external connection, as in every external
            // write in this class.
            joResultado = dataBaseExt.grabarExterna(joParametros, true);
        } catch (Exception e) {
            e.printStackTrace();
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error grabando");
            // codigoDB "5" marks a failure raised as an exception, as opposed to an error code
            // reported by the database layer.
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        }

        if ((Boolean) joResultado.get("resultado")) {
            joRespuesta.put("resultado",true);
            // The return is stamped only after its header exists externally; if the insert fails,
            // the return stays pending and is listed again on the next pass.
            actualizarFechaExportacionDevolucionVenta(joFila,"psl");

            try {
                DataBase dataBaseExt = new DataBase((String) joPE.get("tipoBDExt"), (String) joPE.get("nombreBDExt"), (String) joPE.get("usuarioBDExt"), (String) joPE.get("passwordBDExt"), (String) joPE.get("hostBDExt"), (Integer) joPE.get("puertoBDExt"));
                // Registers a process with options "|Liberar=S|" and type "ENT"; on success the
                // reply carries the new process number under identificador.
                joResultado = dataBaseExt.ejecutarProcedimientoRegistrarProceso("|Liberar=S|", "ENT");
            } catch (Exception e) {
                e.printStackTrace();
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error registrando proceso");
                return joRespuesta;
            }
            if(((Boolean) joResultado.get("resultado"))){
                // The identifier is kept as an int for the processing call and also sent as the
                // value for detidentificador.
                int encsecuencia = (Integer)joResultado.get("identificador");
                JSONObject joENTR = new JSONObject();
                joENTR.put("detobservaciones", strComentario);
                joENTR.put("detidentificador", joResultado.get("identificador"));
                // Detail rows written by procesarItemDevolucionVenta carry strComentario in
                // detobservaciones, which is how this update finds them.
                joResultado = actualizarImportacionDevolucionVentaPSL(joENTR);
                if ((Boolean) joResultado.get("resultado")) {
                    try {
                        DataBase dataBaseExt = new DataBase((String) joPE.get("tipoBDExt"), (String) joPE.get("nombreBDExt"), (String) joPE.get("usuarioBDExt"), (String) joPE.get("passwordBDExt"), (String) joPE.get("hostBDExt"), (Integer) joPE.get("puertoBDExt"));
                        joResultado = dataBaseExt.ejecutarProcedimientoProcesarImportacion(encsecuencia);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // An exception leaves an empty object, which the Boolean.TRUE.equals check
                        // treats as failure instead of failing on a missing key.
                        joResultado = new JSONObject();
                    }
                    if (!Boolean.TRUE.equals(joResultado.get("resultado"))) {
                        joRespuesta.put("resultado", false);
                        joRespuesta.put("mensaje", "Error procesando importacion");
                    }
                }
                else{
                    // A failure to write the identifier is only printed; the returned resultado
                    // stays true because the header insert succeeded.
                    System.err.println("Error en actualizacion");
                }
            }
        } else {
            joRespuesta.put("resultado",false);
            joRespuesta.put("mensaje", "Error grabando");
            // codigoDB is passed through from the database layer's reply.
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        }
        return joRespuesta;
    }//guardarEncabezadoDevolucionVentaPSL
    private JSONObject actualizarImportacionDevolucionVentaPSL(JSONObject joENTR) {
        // Sets detidentificador on in_detaimpoentr rows whose detobservaciones equals the given
        // comment. It uses its own local joPE and resets joResultado first, so a swallowed
        // exception leaves an empty reply and the method answers false.
        JSONObject joRespuesta = new JSONObject();
        parametrosExterno = new ParametrosExterno();
        JSONObject joPE = parametrosExterno.obtenerParametros();             
        joResultado = new JSONObject();
        joParametros = new JSONObject();    
        joCondicion = new JSONObject();
        jaCondiciones = new JSONArray();
        joCampo = new JSONObject();
        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaConsulta = new JSONArray();
        JSONObject joImpo = new JSONObject();
        JSONObject joConsulta = new JSONObject();       

        joCampo.put("campo", "detidentificador");
        // The identifier arrives as an Integer and is sent as text: 1052 becomes "1052".
        joCampo.put("valor", Integer.toString((Integer)joENTR.get("detidentificador")));
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);

        joCondicion.put("campo", "detobservaciones");
        joCondicion.put("valor", joENTR.get("detobservaciones"));
        joCondicion.put("tipo", "string");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joImpo.put("tabla", "in_detaimpoentr");
        joImpo.put("camposAccion", jaCamposAccion);
        joImpo.put("condiciones", jaCondiciones);

        // Unlike the inserts, jsonConsulta holds one empty object and jsonPrincipal is a single
        // action object, the shape actualizarExterna is called with throughout this class.
        jaConsulta.add(joConsulta);
        joParametros.put("jsonConsulta", jaConsulta);
        joParametros.put("jsonPrincipal", joImpo);

        try {
            DataBase dataBaseExt = new DataBase((String) joPE.get("tipoBDExt"), (String) joPE.get("nombreBDExt"), (String) joPE.get("usuarioBDExt"), (String) joPE.get("passwordBDExt"), (String) joPE.get("hostBDExt"), (Integer) joPE.get("puertoBDExt"));
            joResultado = dataBaseExt.actualizarExterna(joParametros,true);
        } catch (Exception e) {
        }

        // Sin respuesta de la base externa se trata como error
        if (Boolean.TRUE.equals(joResultado.get("resultado"))) {
            joRespuesta.put("resultado",true);            

        } else {
            joRespuesta.put("resultado",false);
            joRespuesta.put("mensaje", "Error en actualizacion importacion PSL");
        }
        return joRespuesta;
    }//fin actualizarImportacionDevolucionVentaPSL
    private JSONObject procesarItemDevolucionVenta(JSONObject joParametros) {
        // Walks the items of one return: an item whose local article validates externally becomes
        // a detail row in in_detaimpoentr and is marked "psl"; every other item is marked
        // "sapiens". Returns resultado false if the listing fails or a detail write failed, and
        // true otherwise, including when no item was written.
        JSONObject joRespuesta = new JSONObject();

        int idAlmacen = (Integer) joParametros.get("idAlmacen");
        String nombreAlmacen = (String) joParametros.get("nombreAlmacen");
        int numero= (Integer) joParametros.get("numero");
        String detnumedocu=(String)joParametros.get("control");
        String strTipoDocumento=(String)joParametros.get("tipoDocumento");
        // Starts true and can only turn false, so one failed write makes the whole return report
        // failure.
        boolean procesoItemDevolucionVenta=true;

        almacen = new Almacen();
        almacen.setId(idAlmacen);
        almacen.consultarAlmacen();

        parametrosExterno = new ParametrosExterno();
        joPE = parametrosExterno.obtenerParametros();

        itemDevolucionVenta = new ItemDevolucionVenta();
        itemDevolucionVenta.setIdAlmacen(idAlmacen);
        itemDevolucionVenta.setNumero(numero);
        // The listing reply keeps its rows under key jaResultado.
        joResultado = itemDevolucionVenta.listarItemDevolucionVenta();
        System.err.println("lpq - joResultado listarItemDevolucionVenta "+joResultado.toString());

        if ((Boolean) joResultado.get("resultado")) {
            jaResultado = (JSONArray) joResultado.get("jaResultado");
            Iterator<JSONObject> joIterator = jaResultado.iterator();
            while (joIterator.hasNext()) {
                JSONObject joIDV = joIterator.next();

                codigoArticulo = new CodigoArticulo();
                codigoArticulo.setCodigo((String)joIDV.get("codigoArticulo"));
                int intIdArticulo = codigoArticulo.buscarIdArticulo();

                System.err.println("lpq -- antes de confirmar si psl o sapiens");

                if(intIdArticulo>0) {
                    System.err.println("lpq -- en psl");
                    //PSL
                    articulo = new Articulo();
                    articulo.setId(intIdArticulo);
                    articulo.consultarArticulo();
                    // Validation uses the same procedure as buscarDevolucionPSL, so the items
                    // written here are those that passed the check which sent the return to this
                    // method.
                    if(consultarCostoArticuloAlmacen(almacen.getPrefijo(),articulo.getCodigo())) {
                        System.err.println("lpq - encontrado en psl... ... ...");
                        //Funcion captura datos del item de devolución de venta
                        //Datos iguales para todos los items
                        //detobservaciones= se grabará el mismo comentario enviado al encabezado.
                        String detcompania = "01";
                        String dettipocons = strTipoDocumento;
                        String detconsecutivo = "1";

                        // detconseimpor takes the local item number, and the quantity comes from
                        // cantidadPresentacion as a Double.
                        int detconseimpor = (Integer) joIDV.get("item");
                        String detcodiitem = articulo.getCodigo();
                        double detcantump = (Double) joIDV.get("cantidadPresentacion");
                        // strComentario was set by procesarDevolucionVenta before this call and
                        // must equal the header's comment for the identifier update to reach these
                        // rows.
                        String detobservaciones = strComentario;

                        JSONArray jaCamposAccion = new JSONArray();
                        JSONArray jaAcciones = new JSONArray(); //Utilizado para las acciones que se vayan a ejecutar sobre la base de datos
                        JSONArray jaConsulta = new JSONArray();

                        joCampo = new JSONObject();
                        jaCampos = new JSONArray();
                        joParametros = new JSONObject();

                        //Datos Condiciones
                        joCondicion = new JSONObject();
                        jaCondiciones = new JSONArray();
                        joItemFactura = new JSONObject();

                        //Grabar deta
                        joCampo.put("campo", "detnumedocu");
                        joCampo.put("valor", detnumedocu);
                        joCampo.put("tipo", "string");
                        jaCamposAccion.add(joCampo);

                        joCampo = new JSONObject();
                        joCampo.put("campo", "detconseimpor");
                        // Numeric values are sent as text with a type tag: item 3 is sent as "3"
                        // tagged int, and a quantity of 2.0 as "2.0".
                        joCampo.put("valor", Integer.toString(detconseimpor));
                        joCampo.put("tipo", "int");
                        jaCamposAccion.add(joCampo);

                        joCampo = new JSONObject();
                        joCampo.put("campo", "detcompania");
                        joCampo.put("valor", detcompania);
                        joCampo.put("tipo", "string");
                        jaCamposAccion.add(joCampo);

                        joCampo = new JSONObject();
                        joCampo.put("campo", "dettipocons");
                        joCampo.put("valor", dettipocons);
                        joCampo.put("tipo", "string");
                        jaCamposAccion.add(joCampo);

                        joCampo = new JSONObject();
                        joCampo.put("campo", "detconsecutivo");
                        joCampo.put("valor", detconsecutivo);
                        joCampo.put("tipo", "string");
                        jaCamposAccion.add(joCampo);

                        joCampo = new JSONObject();
                        joCampo.put("campo", "detcodiitem");
                        joCampo.put("valor", detcodiitem);
                        joCampo.put("tipo", "string");
                        jaCamposAccion.add(joCampo);

                        joCampo = new JSONObject();
                        joCampo.put("campo", "detcantump");
                        joCampo.put("valor", Double.toString(detcantump));
                        joCampo.put("tipo", "string");
                        jaCamposAccion.add(joCampo);

                        joCampo = new JSONObject();
                        joCampo.put("campo", "detobservaciones");
                        joCampo.put("valor", detobservaciones);
                        joCampo.put("tipo", "string");
                        jaCamposAccion.add(joCampo);

                        joItemFactura.put("tabla", "in_detaimpoentr");
                        joItemFactura.put("camposAccion", jaCamposAccion);
                        //Si va enviar el identificador
                        joItemFactura.put("retornaId", false);
                        jaAcciones.add(joItemFactura);

                        joParametros.put("jsonConsulta", jaConsulta);
                        joParametros.put("jsonPrincipal", jaAcciones);

                        try {
                            DataBase dataBaseExt = new DataBase((String) joPE.get("tipoBDExt"), (String) joPE.get("nombreBDExt"), (String) joPE.get("usuarioBDExt"), (String) joPE.get("passwordBDExt"), (String) joPE.get("hostBDExt"), (Integer) joPE.get("puertoBDExt"));
                            joResultado = dataBaseExt.grabarExterna(joParametros,true);
                            System.out.println("lpq - joRespuesta procesarItemDevolucionVenta: " + joResultado.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            joRespuesta.put("resultado", false);
                            joRespuesta.put("mensaje", "Error grabando");
                            joRespuesta.put("codigoDB", "5");
                            procesoItemDevolucionVenta=false;
                        }

                        if ((Boolean) joResultado.get("resultado")) {
                            joRespuesta.put("resultado", true);
                        } else {
                            joRespuesta.put("resultado", false);
                            joRespuesta.put("mensaje", "Error grabando");
                            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
                            procesoItemDevolucionVenta=false;
                        }
                        // The state is held on the shared ItemDevolucionVenta and written by the
                        // update after the branch, together with this item's number.
                        itemDevolucionVenta.setEstadoExportacion("psl");
                    }//fin consulta articulo almacen
                    else{
                        System.err.println("lpq -- en sapiens");
                        itemDevolucionVenta.setEstadoExportacion("sapiens");
                    }
                }//Fin si articulo existente
                else {
                    System.err.println("lpq --- en sapiens");
                    itemDevolucionVenta.setEstadoExportacion("sapiens");
                }
                // Every item, exported or not, gets its state written, so after this loop each
                // listed item is "psl" or "sapiens".
                itemDevolucionVenta.setItem((Integer) joIDV.get("item"));
                itemDevolucionVenta.actualizarEstadoExportacionItemDevolucionVenta();

            }//Fin while de IDV
            // A fresh object replaces the per-item messages, so only the combined flag is
            // returned.
            joRespuesta = new JSONObject();
            joRespuesta.put("resultado", procesoItemDevolucionVenta);
            return joRespuesta;
        }//Fin listarItemVenta IDV
        // Reached only when the item listing itself fails.
        joRespuesta = new JSONObject();
        joRespuesta.put("resultado", false);
        return joRespuesta;
    }//Fin Procesar Venta

    private void contabilizarVentas(){
        //Contabilizar venta
        JSONObject joResultadoTCC = new JSONObject();
        // For each active voucher type of kind "factura", finds the last successful posting date
        // of its point and posts every day from that date up to today minus diasContabilizacion.
        // The per-day results are not checked, so a failed day does not stop the walk.
        JSONObject joResultadoCV = new JSONObject();
        JSONObject joResultadoCVD = new JSONObject();
        JSONArray jaResultadoTCC = new JSONArray();

        // Reset on each call; an empty parameter keeps 0, and a non-numeric one is caught and also
        // gives 0.
        intIdEntidadBancariaDiners =0;
        parametro = new Parametro();
        parametro.setParametro("idEntidadBancariaDiners");
        parametro.consultarParametro();
        if(parametro.getValor().length()>0){
            try {
                intIdEntidadBancariaDiners = Integer.parseInt(parametro.getValor());
            }catch (Exception ex){
                intIdEntidadBancariaDiners = 0;
            }

        }

        //Hasta cuantos días debo contabiliar
        parametro = new Parametro();
        parametro.setParametro("diasContabilizacion");
        parametro.consultarParametro();

        // Parameter diasContabilizacion is the lag in days and is negated for sumarDiasFecha: "1"
        // gives -1, so the last day posted is yesterday. An empty or non-numeric value throws and
        // ends the pass in run().
        int intDiasContabilizacion = Integer.parseInt(parametro.getValor())*-1;
        //Fecha máxima hasta donde se quiere contabilizar.
        String strFechaFinalContabilizacion = FuncionesFecha.sumarDiasFecha(FuncionesFecha.fechaSistema("yyyy-MM-dd"), intDiasContabilizacion);

        //Buscar tipo de comprobantes contables activos
        tipoComprobanteContable = new TipoComprobanteContable();
        // Only active types of kind "factura" are listed; each carries its point, id, name and
        // numbering mode.
        tipoComprobanteContable.setTipoContabilizacion("factura");
        tipoComprobanteContable.setEstado("activo");
        joResultadoTCC = tipoComprobanteContable.listarTipoComprobanteContable();

        System.out.println("lpq - joResultadoTCC: "+joResultadoTCC.toString());

        if ((Boolean) joResultadoTCC.get("resultado")) {
            //Existen comprobantes contables

            jaResultadoTCC = (JSONArray) joResultadoTCC.get("jaResultado");
            Iterator<JSONObject> iteratorTCC = jaResultadoTCC.iterator();

            while (iteratorTCC.hasNext()) {
                JSONObject joTCC = iteratorTCC.next();

                // idPunto is used as the cash register id in contabilizarVentasDia.
                int intIdPunto  = (Integer)joTCC.get("idPunto");
                String strIdTipoComprobanteContable = (String)joTCC.get("id");
                String strNombreComprobanteContable = (String)joTCC.get("nombre");
                boolean blnNumeracionAutomatica = (Boolean)joTCC.get("numeracionAutomatica");

                System.out.println("lpq - fechaContabilizacion: "+strFechaFinalContabilizacion);


                //Verificar ultima fecha de contabilizacion, ya que puede quedar pendiente dias.
                contabilizacionVentas = new ContabilizacionVentas();
                contabilizacionVentas.setIdPunto(intIdPunto);
                contabilizacionVentas.setEstado("ok");
                // After the search, getFecha() supplies the last "ok" date used below. This same
                // object is later saved by aplicarContabilizacion("ventas"), which is how the
                // recorded date moves forward.
                joResultadoCV  = contabilizacionVentas.buscarUltimaContabilizacionVentas();

                //Existe registros de contabilización y la fecha final de contabilización es igual o mayor a la de contabilizacion.
                if ((Boolean) joResultadoCV.get("resultado") && FuncionesFecha.calcularDiferenciaDias(contabilizacionVentas.getFecha(),strFechaFinalContabilizacion)>=0) {

                    JSONObject joParametroContabilizacion = new JSONObject();
                    joParametroContabilizacion.put("idPunto",intIdPunto);
                    joParametroContabilizacion.put("fecha", contabilizacionVentas.getFecha());
                    joParametroContabilizacion.put("tipoComprobante", strIdTipoComprobanteContable);
                    joParametroContabilizacion.put("nombre", strNombreComprobanteContable);
                    joParametroContabilizacion.put("numeracionAutomatica", blnNumeracionAutomatica);

                    // The last recorded day is posted again first; the invoice query there only
                    // takes invoices with no voucher type and number, so invoices already posted
                    // that day are not repeated.
                    joResultadoCVD = contabilizarVentasDia(joParametroContabilizacion);//contabilizar cada día, si hay pendientes
                    //2. verificar pendiente para el sgte día

                    int intDias = 1;
                    // Worked walk: with a day difference of 2, the call above posts the last date
                    // and the loop then posts last+1 and last+2, three calls in all, stopping when
                    // the difference reaches 0. The date is advanced on the same
                    // contabilizacionVentas object that aplicarContabilizacion saves.
                    while (FuncionesFecha.calcularDiferenciaDias(contabilizacionVentas.getFecha(), strFechaFinalContabilizacion) > 0) {
                        //sumar un día a la fecha de ultima contabilización.
                        contabilizacionVentas.setFecha(FuncionesFecha.sumarDiasFecha(contabilizacionVentas.getFecha(), intDias));
                        // The request map is reused, so only its fecha entry changes between days.
                        joParametroContabilizacion.put("fecha", contabilizacionVentas.getFecha());
                        joResultadoCVD = contabilizarVentasDia(joParametroContabilizacion);
                        System.out.println("lpq - joParametroContabilizacion: "+joParametroContabilizacion.toString());
                    }
                    System.out.println("lpq -");
                }//fin contabilizar

            }
        }
    }//fin contabilizar ventas





    /**
     * Builds and posts the accounting entries for the liquidated sales of one
     * cash register on the given date, one voucher per store division.
     */
    private JSONObject contabilizarVentasDia(JSONObject joParametroContabilizacion) {
        // These locals shadow the shared scratch fields of the same names, so this method's query
        // objects do not disturb them; jaResultado and the voucher fields are still the shared
        // ones.
        JSONObject joCampo = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joFuente = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joFactura = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONObject joResultadoAC = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();

        PosWSServiceLocator slWSPos = null;
        PosWS posWS = null;

        // idPunto is read as the cash register id; the date is the yyyy-MM-dd day being posted.
        int intIdCaja = ((Integer)joParametroContabilizacion.get("idPunto")).intValue();
        String strFecha = (String)joParametroContabilizacion.get("fecha");

        String strTipoComprobanteContable = (String)joParametroContabilizacion.get("tipoComprobante");
        String strNombreComprobanteContable = (String)joParametroContabilizacion.get("nombre");
        boolean blnNumeracionAutomatica = ((Boolean)joParametroContabilizacion.get("numeracionAutomatica")).booleanValue();
        // strFechaPSL is the display form of the date, used in the voucher comment and as
        // menfechcont.
        String strFechaPSL = FuncionesFecha.formatearFecha(strFecha, "YYYY-mm-dd", "dd/mm/YYYY");

        // The query returns one row per store, prefix and division with a count of matching
        // invoices; each row becomes one voucher.
        joCampo.put("campo","id_almacen");
        joCampo.put("tipo","int");
        joCampo.put("fuente",joFuente);
        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo","count(*) as total_facturas");
        joCampo.put("tipo","int");
        joCampo.put("fuente",joFuente);
        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo","alm.prefijo as prefijo");
        joCampo.put("tipo","string");
        joCampo.put("fuente",joFuente);
        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo","division");
        joCampo.put("tipo","string");
        joCampo.put("fuente",joFuente);
        jaCampos.add(joCampo);

        // Only liquidated invoices of this cash register and date not yet posted
        joCondicion.put("campo","fac.id_caja");
        joCondicion.put("valor",Integer.toString(intIdCaja));
        joCondicion.put("tipo","int");
        joCondicion.put("operador","=");
        jaCondiciones.add(joCondicion);

        joCondicion = new JSONObject();
        joCondicion.put("campo","fac.estado");
        joCondicion.put("valor","liquidada");
        joCondicion.put("tipo","string");
        joCondicion.put("operador","=");
        jaCondiciones.add(joCondicion);

        joCondicion = new JSONObject();
        joCondicion.put("campo","fac.fecha");
        joCondicion.put("valor",strFecha);
        joCondicion.put("tipo","date");
        joCondicion.put("operador","=");
        jaCondiciones.add(joCondicion);

        // Invoices that already carry a voucher type or number are excluded, which keeps a day
        // from being posted twice when it is walked again.
        joCondicion = new JSONObject();
        joCondicion.put("campo","fac.id_tipo_comprobante_contable");
        joCondicion.put("valor", "null");
        joCondicion.put("tipo", "null");
        joCondicion.put("operador"," is ");
        jaCondiciones.add(joCondicion);

        joCondicion = new JSONObject();
        joCondicion.put("campo","fac.numero_comprobante_contable");
        joCondicion.put("valor", "null");
        joCondicion.put("tipo", "null");
        joCondicion.put("operador"," is ");
        jaCondiciones.add(joCondicion);

        // Invoices are joined to their store to supply the prefix and division used for grouping.
        joParametros.put("tabla","factura fac inner join almacen alm on fac.id_almacen = alm.id");
        joParametros.put("campos",jaCampos);
        joParametros.put("condiciones",jaCondiciones);
        // Grouping by store, prefix and division gives one row, and so one voucher, per division
        // that sold on that register and day.
        joParametros.put("groupBy","id_almacen, prefijo, division");
        joParametros.put("orderBy","id_almacen");
        joParametros.put("orden", "");
        joParametros.put("limiteInicio",0L);
        joParametros.put("cantidadRegistros", 0L);

        joFactura.put("accion","listarTabla");
        joFactura.put("jsonParametros",joParametros);
        try {
            slWSPos = new PosWSServiceLocator();
            posWS = slWSPos.getPosWSPort();
            joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joFactura.toString()));

            System.out.println("joResultado Factura - Almacen: " + joResultado.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
            // A service failure is logged and returned with codigoDB "5"; contabilizarVentas does
            // not read the reply.
            logSincronizacion.escribirLog("exportacionExterna", "Error conectando a WebServices obteniendo cajas que facturaron", ex);
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error conectando a Web Service en contabilizaVentasDia");
            joRespuesta.put("codigoDB","5");
            return joRespuesta;
        }

        // An unsuccessful listing skips all posting and returns the still-empty joResultadoAC.
        if (joResultado.get("resultado").toString().equals("true")){
            jaResultado = (JSONArray)joResultado.get("jsonResultado");

            Iterator<JSONObject> iteratorFacAlm = jaResultado.iterator();
            while (iteratorFacAlm.hasNext()) {
                JSONObject joFacAlm = iteratorFacAlm.next();
                String strDivision = (String)joFacAlm.get("division");

                // Payment totals are accumulated by cash register and date; the division of the
                // current row is not part of this query.
                medioPagoFactura = new MedioPagoFactura();
                medioPagoFactura.setIdCaja(intIdCaja);
                medioPagoFactura.setFecha(strFecha);

                JSONObject joResultadoMPF = medioPagoFactura.acumularValoresMedioPagoFactura();

                System.out.println("lpq - acumulado de ventas: " + joResultadoMPF.toString());
                if (((Boolean)joResultadoMPF.get("resultado")).booleanValue()) {
                    int intIM = 1;

                    // Comment pattern: voucher name + " DEL " + display date + " " + division. It
                    // is also the key aplicarContabilizacion uses to find this voucher's rows in
                    // the external table.
                    this.strMencomentario = strNombreComprobanteContable + " DEL " + strFechaPSL + " " + strDivision;

                    // joParametro holds the header values; every line below is built by writing
                    // into this same map, so header keys and the mencomprobante added by
                    // guardarEncabezadoMovimiento travel with each line.
                    JSONObject joParametro = new JSONObject();

                    // numeracionAutomatica tells guardarEncabezadoMovimiento whether to take the
                    // next number or expect numeroDocumento; fecha is stored on the local voucher.
                    joParametro.put("numeracionAutomatica", blnNumeracionAutomatica);
                    joParametro.put("fecha", strFecha);

                    // The yyyy-MM-dd date is split on "-": element 0 is the year for menano and
                    // element 1 the two-digit month for menperiodo, with its leading zero kept,
                    // such as "07".
                    String[] arrayFecha = strFecha.split("-");

                    joParametro.put("mendivision", strDivision);
                    joParametro.put("menfuente", strTipoComprobanteContable);
                    joParametro.put("menfechcont", strFechaPSL);
                    joParametro.put("menperiodo", arrayFecha[1]);
                    joParametro.put("menano", arrayFecha[0]);
                    joParametro.put("mencodimoneextr", "COP");
                    joParametro.put("mentipomone", "L");
                    joParametro.put("menajusinfl", "N");
                    joParametro.put("mencantidad", "0");
                    joParametro.put("mencomentario",this.strMencomentario);
                    joParametro.put("mengemele1librauxi","0");
                    joParametro.put("mengemele2librauxi","0");
                    joParametro.put("mengemele5librauxi","0");

                    // The header step creates the voucher number and resets the line totals; if it
                    // fails the row is only logged, no lines are written for it and the loop moves
                    // to the next division.
                    JSONObject joResultadoEM = guardarEncabezadoMovimiento(joParametro);
                    if (!((Boolean)joResultadoEM.get("resultado")).booleanValue()) {
                        logSincronizacion.escribirLog("contabilizacion","Error en la contabilizacion del movimiento " + this.strMencomentario, null);
                    }
                    else {

                        double dblValorCaja = 0.0D;
                        double dblValorBanco = 0.0D;
                        double dblValorDiners = 0.0D;
                        double dblValorConsignacion = 0.0D;
                        double dblValorReciboCaja = 0.0D;
                        double dblValorBaseBanco = 0.0D;
                        double dblValorIvaBanco = 0.0D;
                        double dblValorBaseDiners = 0.0D;
                        double dblValorIvaDiners = 0.0D;
                        double dblValorIva = 0.0D;
                        double dblValorComisionesBanco = 0.0D;
                        double dblValorBaseComisionesBanco = 0.0D;
                        double dblValorComisionesDiners = 0.0D;
                        double dblValorBaseComisionesDiners = 0.0D;

                        JSONArray jaVta = (JSONArray)joResultadoMPF.get("jaResultado");
                        Iterator<JSONObject> itVta = jaVta.iterator();
                        double dblValorIva0 = 0.0D;
                        double dblValorVtaIva0 = 0.0D;
                        double dblValorIva16 = 0.0D;
                        double dblValorVtaIva16 = 0.0D;

                        // Item bases are listed for the same register and date; itemFactura keeps
                        // these settings for the sapiens total read near the end.
                        itemFactura = new ItemFactura();
                        itemFactura.setIdCaja(intIdCaja);
                        itemFactura.setFecha(strFecha);

                        JSONArray jaBI = itemFactura.listarBasesIvaItemFactura();
                        Iterator<JSONObject> itBI = jaBI.iterator();

                        // Only rates 0 and 16 are summed. Example at 16: valorItem 116000 with
                        // valorIva 16000 adds 16000 to dblValorIva16 and 116000 − 16000 = 100000
                        // to dblValorVtaIva16.
                        while (itBI.hasNext()) {
                            JSONObject joBI = itBI.next();

                            if (((Double)joBI.get("iva")).doubleValue() == 0.0) {
                                dblValorIva0 += ((Double)joBI.get("valorIva")).doubleValue();
                                dblValorVtaIva0 += ((Double)joBI.get("valorItem")).doubleValue() - ((Double)joBI.get("valorIva")).doubleValue();
                            }
                            else if (((Double)joBI.get("iva")).doubleValue() == 16.0) {
                               dblValorIva16 += ((Double)joBI.get("valorIva")).doubleValue();
                               dblValorVtaIva16 += ((Double)joBI.get("valorItem")).doubleValue() - ((Double)joBI.get("valorIva")).doubleValue();
                            }
                        }

                        String strComisionesBanco = "";
                        String strBasesComisionesBanco = "";
                        String strComisionesDiners = "";
                        String strBasesComisionesDiners = "";

                        String strSeparadorBanco = "";
                        String strSeparadorDiners = "";

                        // Fixed third-party codes written on the bank lines (strTerceroBanco) and
                        // on the lines of the configured entity (strTerceroDiners).
                        String strTerceroBanco = "890903938";
                        String strTerceroDiners = "860034313";
                        // Accumulate totals per payment method: 1 cash, 2/3 cards, 4/6 cash receipts, 5 bank deposit
                        while (itVta.hasNext()) {
                            JSONObject joVta = itVta.next();
                            // Each accumulated row carries a payment method id, a bank entity id,
                            // the paid value and the commission.
                            int intIdMedioPago = ((Integer)joVta.get("idMedioPago")).intValue();
                            int intIdEntidadBancaria = ((Integer)joVta.get("idEntidadBancaria")).intValue();
                            if (intIdMedioPago == 1) {
                                dblValorCaja += ((Double)joVta.get("valorPago")).doubleValue();
                            }
                            else if ((intIdMedioPago == 2) || (intIdMedioPago == 3)) {
                                // Card payments (methods 2 and 3) are split by entity: the
                                // idEntidadBancariaDiners entity feeds the dblValorDiners totals,
                                // any other entity the bank totals.
                                if (intIdEntidadBancaria != intIdEntidadBancariaDiners) {
                                    dblValorBanco += ((Double)joVta.get("valorPago")).doubleValue();
                                    // Commissions above 0 are summed and also collected as
                                    // "-"-joined text, so 1500.0 and 2300.0 give "1500.0-2300.0",
                                    // with their paid values summed as the matching base.
                                    if (((Double)joVta.get("valorComision")).doubleValue() > 0.0D) {
                                        strComisionesBanco = strComisionesBanco + strSeparadorBanco + ((Double)joVta.get("valorComision")).doubleValue();
                                        strBasesComisionesBanco = strBasesComisionesBanco + strSeparadorBanco + Double.toString(((Double)joVta.get("valorPago")).doubleValue());
                                        strSeparadorBanco = "-";
                                        dblValorComisionesBanco += ((Double)joVta.get("valorComision")).doubleValue();
                                        dblValorBaseComisionesBanco += ((Double)joVta.get("valorPago")).doubleValue();
                                    }

                                    // Narrows a second query to this register, date, method and
                                    // entity, to liquidated invoices with IVA above 0 not yet
                                    // posted, so card payments can be split into base and tax.
                                    JSONArray jaCondicionesIMPF = new JSONArray();
                                    JSONObject joCondicionIMPF = new JSONObject();

                                    joCondicionIMPF.put("campo", "fac.id_caja");
                                    joCondicionIMPF.put("valor", Integer.toString(intIdCaja));
                                    joCondicionIMPF.put("tipo", "int");
                                    joCondicionIMPF.put("operador", "=");
                                    jaCondicionesIMPF.add(joCondicionIMPF);

                                    joCondicionIMPF = new JSONObject();
                                    joCondicionIMPF.put("campo", "fac.fecha");
                                    joCondicionIMPF.put("valor", strFecha);
                                    joCondicionIMPF.put("tipo", "date");
                                    joCondicionIMPF.put("operador", "=");
                                    jaCondicionesIMPF.add(joCondicionIMPF);

                                    joCondicionIMPF = new JSONObject();
                                    joCondicionIMPF.put("campo", "mpf.id_medio_pago");
                                    joCondicionIMPF.put("valor", Integer.toString(intIdMedioPago));
                                    joCondicionIMPF.put("tipo", "int");
                                    joCondicionIMPF.put("operador", "=");
                                    jaCondicionesIMPF.add(joCondicionIMPF);

                                    joCondicionIMPF = new JSONObject();
                                    joCondicionIMPF.put("campo", "mpf.id_entidad_bancaria");
                                    joCondicionIMPF.put("valor", Integer.toString(intIdEntidadBancaria));
                                    joCondicionIMPF.put("tipo", "int");
                                    joCondicionIMPF.put("operador", "=");
                                    jaCondicionesIMPF.add(joCondicionIMPF);

                                    joCondicionIMPF = new JSONObject();
                                    joCondicionIMPF.put("campo", "fac.estado");
                                    joCondicionIMPF.put("valor", "liquidada");
                                    joCondicionIMPF.put("tipo", "string");
                                    joCondicionIMPF.put("operador", "=");
                                    jaCondicionesIMPF.add(joCondicionIMPF);

                                    joCondicionIMPF = new JSONObject();
                                    joCondicionIMPF.put("campo","impf.valor_iva");
                                    joCondicionIMPF.put("valor","0");
                                    joCondicionIMPF.put("tipo","double");
                                    joCondicionIMPF.put("operador",">");
                                    jaCondicionesIMPF.add(joCondicionIMPF);

                                    joCondicionIMPF = new JSONObject();
                                    joCondicionIMPF.put("campo","fac.id_tipo_comprobante_contable");
                                    joCondicionIMPF.put("valor", "null");
                                    joCondicionIMPF.put("tipo", "null");
                                    joCondicionIMPF.put("operador"," is ");
                                    jaCondicionesIMPF.add(joCondicionIMPF);

                                    joCondicionIMPF = new JSONObject();
                                    joCondicionIMPF.put("campo","fac.numero_comprobante_contable");
                                    joCondicionIMPF.put("valor", "null");
                                    joCondicionIMPF.put("tipo", "null");
                                    joCondicionIMPF.put("operador"," is ");
                                    jaCondicionesIMPF.add(joCondicionIMPF);

                                    // This second accumulation reuses medioPagoFactura with the
                                    // extra conditions and runs once per card row, adding that
                                    // row's IVA-bearing base and tax.
                                    JSONObject joResultadoIMPF = medioPagoFactura.acumularValoresIvaMedioPagoFactura(jaCondicionesIMPF);
                                    if (((Boolean)joResultadoIMPF.get("resultado")).booleanValue()) {
                                        JSONArray jaResultadoIMPF = (JSONArray)joResultadoIMPF.get("jaResultado");

                                        Iterator<JSONObject> iteratorIMPF = jaResultadoIMPF.iterator();
                                        while (iteratorIMPF.hasNext()) {
                                            JSONObject joIMPF = iteratorIMPF.next();

                                            // For each IVA-bearing payment, base = valorPago −
                                            // valorIva: a payment of 116000 with 16000 IVA adds
                                            // 100000 to the base and 16000 to the tax.
                                            dblValorBaseBanco += ((Double)joIMPF.get("valorPago")).doubleValue() - ((Double)joIMPF.get("valorIva"));
                                            dblValorIvaBanco += ((Double)joIMPF.get("valorIva"));
                                            dblValorIva += ((Double)joIMPF.get("valorIva"));
                                        }
                                    }
                                }
                                else {
                                    // Payments from the configured entity are kept apart so that
                                    // their withholdings and deposit are written as separate
                                    // lines.
                                    dblValorDiners += ((Double)joVta.get("valorPago")).doubleValue();

                                    if (((Double)joVta.get("valorComision")).doubleValue() > 0.0D) {
                                        strComisionesDiners = strComisionesDiners + strSeparadorDiners + ((Double)joVta.get("valorComision")).doubleValue();
                                        strBasesComisionesDiners = strBasesComisionesDiners + strSeparadorDiners + Double.toString(((Double)joVta.get("valorPago")).doubleValue());
                                        strSeparadorDiners = "-";
                                        dblValorComisionesDiners += ((Double)joVta.get("valorComision")).doubleValue();
                                        dblValorBaseComisionesDiners += ((Double)joVta.get("valorPago")).doubleValue();
                                    }

                                    JSONArray jaCondicionesIMPF = new JSONArray();
                                    JSONObject joCondicionIMPF = new JSONObject();

                                    joCondicionIMPF.put("campo", "fac.id_caja");
                                    joCondicionIMPF.put("valor", Integer.toString(intIdCaja));
                                    joCondicionIMPF.put("tipo", "int");
                                    joCondicionIMPF.put("operador", "=");
                                    jaCondicionesIMPF.add(joCondicionIMPF);

                                    joCondicionIMPF = new JSONObject();
                                    joCondicionIMPF.put("campo", "fac.fecha");
                                    joCondicionIMPF.put("valor", strFecha);
                                    joCondicionIMPF.put("tipo", "date");
                                    joCondicionIMPF.put("operador", "=");
                                    jaCondicionesIMPF.add(joCondicionIMPF);

                                    joCondicionIMPF = new JSONObject();
                                    joCondicionIMPF.put("campo", "mpf.id_medio_pago");
                                    joCondicionIMPF.put("valor", Integer.toString(intIdMedioPago));
                                    joCondicionIMPF.put("tipo", "int");
                                    joCondicionIMPF.put("operador", "=");
                                    jaCondicionesIMPF.add(joCondicionIMPF);

                                    joCondicionIMPF = new JSONObject();
                                    joCondicionIMPF.put("campo", "mpf.id_entidad_bancaria");
                                    joCondicionIMPF.put("valor", Integer.toString(intIdEntidadBancaria));
                                    joCondicionIMPF.put("tipo", "int");
                                    joCondicionIMPF.put("operador", "=");
                                    jaCondicionesIMPF.add(joCondicionIMPF);

                                    joCondicionIMPF = new JSONObject();
                                    joCondicionIMPF.put("campo", "fac.estado");
                                    joCondicionIMPF.put("valor", "liquidada");
                                    joCondicionIMPF.put("tipo", "string");
                                    joCondicionIMPF.put("operador", "=");
                                    jaCondicionesIMPF.add(joCondicionIMPF);

                                    joCondicionIMPF = new JSONObject();
                                    joCondicionIMPF.put("campo","impf.valor_iva");
                                    joCondicionIMPF.put("valor","0");
                                    joCondicionIMPF.put("tipo","double");
                                    joCondicionIMPF.put("operador",">");
                                    jaCondicionesIMPF.add(joCondicionIMPF);

                                    joCondicionIMPF = new JSONObject();
                                    joCondicionIMPF.put("campo","fac.id_tipo_comprobante_contable");
                                    joCondicionIMPF.put("valor", "null");
                                    joCondicionIMPF.put("tipo", "null");
                                    joCondicionIMPF.put("operador"," is ");
                                    jaCondicionesIMPF.add(joCondicionIMPF);

                                    joCondicionIMPF = new JSONObject();
                                    joCondicionIMPF.put("campo","fac.numero_comprobante_contable");
                                    joCondicionIMPF.put("valor", "null");
                                    joCondicionIMPF.put("tipo", "null");
                                    joCondicionIMPF.put("operador"," is ");
                                    jaCondicionesIMPF.add(joCondicionIMPF);

                                    JSONObject joResultadoIMPF = medioPagoFactura.acumularValoresIvaMedioPagoFactura(jaCondicionesIMPF);
                                    if (((Boolean)joResultadoIMPF.get("resultado")).booleanValue()) {
                                        JSONArray jaResultadoIMPF = (JSONArray)joResultadoIMPF.get("jaResultado");
                                        Iterator<JSONObject> iteratorIMPF = jaResultadoIMPF.iterator();

                                        while (iteratorIMPF.hasNext()) {
                                            JSONObject joIMPF = iteratorIMPF.next();

                                            dblValorBaseDiners += ((Double)joIMPF.get("valorPago")).doubleValue() - ((Double)joIMPF.get("valorIva"));
                                            dblValorIvaDiners += ((Double)joIMPF.get("valorIva"));
                                            dblValorIva += ((Double)joIMPF.get("valorIva"));
                                        }
                                    }
                                }
                                System.out.println("lpq - fin mpfbancos: " + dblValorBaseBanco + " Dinners: " + dblValorBaseDiners);
                            }
                            else if ((((Integer)joVta.get("idMedioPago")).intValue() == 4) || (((Integer)joVta.get("idMedioPago")).intValue() == 6)) {
                                dblValorReciboCaja += ((Double)joVta.get("valorPago")).doubleValue();
                            }
                            else if (((Integer)joVta.get("idMedioPago")).intValue() == 5) {
                                dblValorConsignacion += ((Double)joVta.get("valorPago")).doubleValue();
                            }
                            System.out.println("lpq - ");
                        }

                        // Card bases are rounded to whole units before the withholdings are
                        // computed from them.
                        dblValorBaseBanco = UtilNumero.redondearDecimal(dblValorBaseBanco,0);
                        dblValorBaseDiners = UtilNumero.redondearDecimal(dblValorBaseDiners,0);

                        JSONObject joMovimiento = new JSONObject();
                        // Sales at rate 0 are credited (operation "2") to their own account; a
                        // zero total writes no line.
                        if (dblValorVtaIva0 > 0.0) {
                            // joMovimiento is the same map as joParametro, not a copy; each line
                            // overwrites the previous line's keys, and guardarMovimiento stores
                            // its own copy.
                            joMovimiento = joParametro;
                            joMovimiento.put("menfuente", strTipoComprobanteContable);
                            joMovimiento.put("menseculine", Integer.toString(intIM));
                            joMovimiento.put("mencuenta", "41355600");
                            joMovimiento.put("menoperacion", "2");
                            joMovimiento.put("menidenelem1", "99");
                            joMovimiento.put("mencodielem1", "0");
                            joMovimiento.put("mencondetsaldelem1", "0");
                            joMovimiento.put("menidenelem2", "99");
                            joMovimiento.put("mencodielem2", "0");
                            joMovimiento.put("mencondetsaldelem2", "0");
                            joMovimiento.put("menidenelem3", "3");
                            joMovimiento.put("mencodielem3", "222222222");
                            joMovimiento.put("mencondetsaldelem3", "1");
                            joMovimiento.put("menidenelem4", "99");
                            joMovimiento.put("mencodielem4", "0");
                            joMovimiento.put("mencondetsaldelem4", "0");
                            joMovimiento.put("menidenelem5", "99");
                            joMovimiento.put("mencondetsaldelem5", "0");
                            joMovimiento.put("menvalomoneloca", Double.toString(dblValorVtaIva0));
                            joMovimiento.put("menvalobasereteiva", "0");
                            joMovimiento.put("mendiasdife", "0");
                            joMovimiento.put("mengemele3librauxi","222222222");
                            joMovimiento.put("mengemele4librauxi","0");

                            // Any failed line returns at once: the remaining lines, the apply step
                            // and the other divisions are not processed, and the local voucher
                            // keeps estado proceso.
                            JSONObject joResultadoM = guardarMovimiento(joMovimiento);
                            if (!((Boolean)joResultadoM.get("resultado")).booleanValue()) {
                                return joResultadoM;
                            }
                            intIM++;
                        }

                        // The 16% sales base is rounded to whole units before its line is written
                        // and before it is reused as the tax line's base.
                        dblValorVtaIva16 = UtilNumero.redondearDecimal(dblValorVtaIva16 ,0);
                        if (dblValorVtaIva16 > 0.0) {
                            joMovimiento = joParametro;
                            joMovimiento.put("menfuente", strTipoComprobanteContable);
                            joMovimiento.put("menseculine", Integer.toString(intIM));
                            joMovimiento.put("mencuenta", "41355616");
                            joMovimiento.put("menoperacion", "2");
                            joMovimiento.put("menidenelem1", "99");
                            joMovimiento.put("mencodielem1", "0");
                            joMovimiento.put("mencondetsaldelem1", "0");
                            joMovimiento.put("menidenelem2", "99");
                            joMovimiento.put("mencodielem2", "0");
                            joMovimiento.put("mencondetsaldelem2", "0");
                            joMovimiento.put("menidenelem3", "3");
                            joMovimiento.put("mencodielem3", "222222222");
                            joMovimiento.put("mencondetsaldelem3", "1");
                            joMovimiento.put("menidenelem4", "99");
                            joMovimiento.put("mencodielem4", "0");
                            joMovimiento.put("mencondetsaldelem4", "0");
                            joMovimiento.put("menidenelem5", "99");
                            joMovimiento.put("mencondetsaldelem5", "0");
                            joMovimiento.put("menvalomoneloca", Double.toString(dblValorVtaIva16));
                            joMovimiento.put("menvalobasereteiva", "0");
                            joMovimiento.put("mendiasdife", "0");
                            joMovimiento.put("mengemele3librauxi", "222222222");
                            joMovimiento.put("mengemele4librauxi", "0");

                            JSONObject joResultadoM = guardarMovimiento(joMovimiento);
                            if (!((Boolean)joResultadoM.get("resultado")).booleanValue()) {
                                return joResultadoM;
                            }
                            intIM++;
                        }

                        // The 16% IVA is rounded and credited to 24080501 with element 2 set to
                        // IVA16.
                        dblValorIva16 = UtilNumero.redondearDecimal(dblValorIva16,0);
                        if (dblValorIva16 > 0.0D) {
                            joMovimiento = joParametro;
                            joMovimiento.put("menfuente", strTipoComprobanteContable);
                            joMovimiento.put("menseculine", Integer.toString(intIM));
                            joMovimiento.put("mencuenta", "24080501");
                            joMovimiento.put("menoperacion", "2");
                            joMovimiento.put("menidenelem1", "99");
                            joMovimiento.put("mencodielem1", "0");
                            joMovimiento.put("mencondetsaldelem1", "0");
                            joMovimiento.put("menidenelem2", "2");
                            joMovimiento.put("mencodielem2", "IVA16");
                            joMovimiento.put("mencondetsaldelem2", "1");
                            joMovimiento.put("menidenelem3", "3");
                            joMovimiento.put("mencodielem3", "222222222");
                            joMovimiento.put("mencondetsaldelem3", "1");
                            joMovimiento.put("menidenelem4", "99");
                            joMovimiento.put("mencodielem4", "0");
                            joMovimiento.put("mencondetsaldelem4", "0");
                            joMovimiento.put("menidenelem5", "99");
                            joMovimiento.put("mencondetsaldelem5", "0");
                            joMovimiento.put("menvalomoneloca", Double.toString(dblValorIva16));
                            // The tax line's base is the sales base with a leading minus: a base
                            // of 100000.0 is sent as "-100000.0".
                            joMovimiento.put("menvalobasereteiva", "-" + Double.toString(dblValorVtaIva16));
                            joMovimiento.put("mendiasdife", "0");
                            joMovimiento.put("mengemele3librauxi", "222222222");
                            joMovimiento.put("mengemele4librauxi", "0");

                            JSONObject joResultadoM = guardarMovimiento(joMovimiento);
                            if (!((Boolean)joResultadoM.get("resultado")).booleanValue()) {
                                return joResultadoM;
                            }
                            intIM++;
                        }

                        // Cash payments are debited (operation "1") to the cash account.
                        if (dblValorCaja > 0.0D) {
                            joMovimiento = joParametro;
                            joMovimiento.put("menfuente", strTipoComprobanteContable);
                            joMovimiento.put("menseculine", Integer.toString(intIM));
                            joMovimiento.put("mencuenta", "11050501");
                            joMovimiento.put("menoperacion", "1");
                            joMovimiento.put("menidenelem1", "99");
                            joMovimiento.put("mencodielem1", "0");
                            joMovimiento.put("mencondetsaldelem1", "0");
                            joMovimiento.put("menidenelem2", "99");
                            joMovimiento.put("mencodielem2", "0");
                            joMovimiento.put("mencondetsaldelem2", "0");
                            joMovimiento.put("menidenelem3", "99");
                            joMovimiento.put("mencodielem3", "0");
                            joMovimiento.put("mencondetsaldelem3", "0");
                            joMovimiento.put("menidenelem4", "99");
                            joMovimiento.put("mencodielem4", "0");
                            joMovimiento.put("mencondetsaldelem4", "0");
                            joMovimiento.put("menidenelem5", "99");
                            joMovimiento.put("mencondetsaldelem5", "0");
                            joMovimiento.put("menvalomoneloca", Double.toString(dblValorCaja));
                            joMovimiento.put("menvalobasereteiva", "0");
                            joMovimiento.put("mendiasdife", "0");
                            joMovimiento.put("mengemele3librauxi", "0");
                            joMovimiento.put("mengemele4librauxi", "0");

                            JSONObject joResultadoM = guardarMovimiento(joMovimiento);
                            if (!((Boolean)joResultadoM.get("resultado")).booleanValue()) {
                                return joResultadoM;
                            }
                            intIM++;
                        }

                        // Withholding of 1.5% on the rounded bank base: 200000 × 0.015 = 3000.
                        double dblRteFteIva15 = UtilNumero.redondearDecimal(dblValorBaseBanco * 0.015D, 0);
                        if (dblRteFteIva15 > 0.0D) {
                            joMovimiento = joParametro;
                            joMovimiento.put("menfuente", strTipoComprobanteContable);
                            joMovimiento.put("menseculine", Integer.toString(intIM));
                            joMovimiento.put("mencuenta", "13551502");
                            joMovimiento.put("menoperacion", "1");
                            joMovimiento.put("menidenelem1", "99");
                            joMovimiento.put("mencodielem1", "0");
                            joMovimiento.put("mencondetsaldelem1", "0");
                            joMovimiento.put("menidenelem2", "2");
                            joMovimiento.put("mencodielem2", "RF15");
                            joMovimiento.put("mencondetsaldelem2", "1");
                            joMovimiento.put("menidenelem3", "3");
                            joMovimiento.put("mencodielem3", strTerceroBanco);
                            joMovimiento.put("mencondetsaldelem3", "1");
                            joMovimiento.put("menidenelem4", "99");
                            joMovimiento.put("mencodielem4", "0");
                            joMovimiento.put("mencondetsaldelem4", "0");
                            joMovimiento.put("menidenelem5", "99");
                            joMovimiento.put("mencondetsaldelem5", "0");
                            joMovimiento.put("menvalomoneloca", Double.toString(dblRteFteIva15));
                            // The rounded bank base is sent as the base of the withholding line.
                            joMovimiento.put("menvalobasereteiva", Double.toString(dblValorBaseBanco));
                            joMovimiento.put("mendiasdife", "0");
                            joMovimiento.put("mengemele3librauxi", strTerceroBanco);
                            joMovimiento.put("mengemele4librauxi", "0");

                            JSONObject joResultadoM = guardarMovimiento(joMovimiento);
                            if (!((Boolean)joResultadoM.get("resultado")).booleanValue()) {
                                return joResultadoM;
                            }
                            intIM++;
                        }

                        // 15% of the bank IVA: 32000 × 0.15 = 4800; the IVA itself is rounded
                        // afterwards and sent as this line's base.
                        double dblRteIva15 = UtilNumero.redondearDecimal(dblValorIvaBanco * 0.15D,0);
                        dblValorIvaBanco = UtilNumero.redondearDecimal(dblValorIvaBanco,0);
                        if (dblRteIva15 > 0.0D) {
                            joMovimiento = joParametro;
                            joMovimiento.put("menfuente", strTipoComprobanteContable);
                            joMovimiento.put("menseculine", Integer.toString(intIM));
                            joMovimiento.put("mencuenta", "13551702");
                            joMovimiento.put("menoperacion", "1");
                            joMovimiento.put("menidenelem1", "99");
                            joMovimiento.put("mencodielem1", "0");
                            joMovimiento.put("mencondetsaldelem1", "0");
                            joMovimiento.put("menidenelem2", "2");
                            joMovimiento.put("mencodielem2", "RIVA15");
                            joMovimiento.put("mencondetsaldelem2", "1");
                            joMovimiento.put("menidenelem3", "3");
                            joMovimiento.put("mencodielem3", strTerceroBanco);
                            joMovimiento.put("mencondetsaldelem3", "1");
                            joMovimiento.put("menidenelem4", "99");
                            joMovimiento.put("mencodielem4", "0");
                            joMovimiento.put("mencondetsaldelem4", "0");
                            joMovimiento.put("menidenelem5", "99");
                            joMovimiento.put("mencondetsaldelem5", "0");
                            joMovimiento.put("menvalomoneloca", Double.toString(dblRteIva15));
                            joMovimiento.put("menvalobasereteiva", Double.toString(dblValorIvaBanco));
                            joMovimiento.put("mendiasdife", "0");
                            joMovimiento.put("mengemele3librauxi", strTerceroBanco);
                            joMovimiento.put("mengemele4librauxi", "0");

                            JSONObject joResultadoM = guardarMovimiento(joMovimiento);
                            if (!((Boolean)joResultadoM.get("resultado")).booleanValue()) {
                                return joResultadoM;
                            }
                            intIM++;
                        }

                        // 0.414% on the bank base: 200000 × 0.00414 = 828.
                        double dblRteIca414 = UtilNumero.redondearDecimal(dblValorBaseBanco * 0.00414D,0);
                        if (dblRteIca414 > 0.0D) {
                            joMovimiento = joParametro;
                            joMovimiento.put("menfuente", strTipoComprobanteContable);
                            joMovimiento.put("menseculine", Integer.toString(intIM));
                            joMovimiento.put("mencuenta", "13551802");
                            joMovimiento.put("menoperacion", "1");
                            joMovimiento.put("menidenelem1", "99");
                            joMovimiento.put("mencodielem1", "0");
                            joMovimiento.put("mencondetsaldelem1", "0");
                            joMovimiento.put("menidenelem2", "2");
                            joMovimiento.put("mencodielem2", "RICA414");
                            joMovimiento.put("mencondetsaldelem2", "1");
                            joMovimiento.put("menidenelem3", "3");
                            joMovimiento.put("mencodielem3", strTerceroBanco);
                            joMovimiento.put("mencondetsaldelem3", "1");
                            joMovimiento.put("menidenelem4", "99");
                            joMovimiento.put("mencodielem4", "0");
                            joMovimiento.put("mencondetsaldelem4", "0");
                            joMovimiento.put("menidenelem5", "99");
                            joMovimiento.put("mencondetsaldelem5", "0");
                            joMovimiento.put("menvalomoneloca", Double.toString(dblRteIca414));
                            joMovimiento.put("menvalobasereteiva", Double.toString(dblValorBaseBanco));
                            joMovimiento.put("mendiasdife", "0");
                            joMovimiento.put("mengemele3librauxi", strTerceroBanco);
                            joMovimiento.put("mengemele4librauxi", "0");

                            JSONObject joResultadoM = guardarMovimiento(joMovimiento);
                            if (!((Boolean)joResultadoM.get("resultado")).booleanValue()) {
                                return joResultadoM;
                            }
                            intIM++;
                        }

                        // Bank commissions are debited with their summed paid values as base.
                        if (dblValorComisionesBanco > 0.0D) {
                            joMovimiento = joParametro;
                            joMovimiento.put("menfuente", strTipoComprobanteContable);
                            joMovimiento.put("menseculine", Integer.toString(intIM));
                            joMovimiento.put("mencuenta", "53051502");
                            joMovimiento.put("menoperacion", "1");
                            joMovimiento.put("menidenelem1", "99");
                            joMovimiento.put("mencodielem1", "0");
                            joMovimiento.put("mencondetsaldelem1", "0");
                            joMovimiento.put("menidenelem2", "99");
                            joMovimiento.put("mencodielem2", "0");
                            joMovimiento.put("mencondetsaldelem2", "0");
                            joMovimiento.put("menidenelem3", "3");
                            joMovimiento.put("mencodielem3", strTerceroBanco);
                            joMovimiento.put("mencondetsaldelem3", "1");
                            joMovimiento.put("menidenelem4", "99");
                            joMovimiento.put("mencodielem4", "0");
                            joMovimiento.put("mencondetsaldelem4", "0");
                            joMovimiento.put("menidenelem5", "99");
                            joMovimiento.put("mencondetsaldelem5", "0");
                            joMovimiento.put("menvalomoneloca", Double.toString(dblValorComisionesBanco));
                            joMovimiento.put("menvalobasereteiva", Double.toString(dblValorBaseComisionesBanco));
                            joMovimiento.put("mendiasdife", "0");
                            joMovimiento.put("mengemele3librauxi", strTerceroBanco);
                            joMovimiento.put("mengemele4librauxi", "0");

                            JSONObject joResultadoM = guardarMovimiento(joMovimiento);
                            if (!((Boolean)joResultadoM.get("resultado")).booleanValue()) {
                                return joResultadoM;
                            }
                            intIM++;
                        }

                        // Net bank deposit = card total − 1.5% − 15% IVA share − 0.414% −
                        // commissions, for example 232000 − 3000 − 4800 − 828 − 1500 = 221872.
                        double dblValorNetoBanco = dblValorBanco - dblRteFteIva15 - dblRteIva15 - dblRteIca414 - dblValorComisionesBanco;
                        if (dblValorNetoBanco > 0.0D) {
                            joMovimiento = joParametro;
                            joMovimiento.put("menfuente", strTipoComprobanteContable);
                            joMovimiento.put("menseculine", Integer.toString(intIM));
                            joMovimiento.put("mencuenta", "11100504");
                            joMovimiento.put("menoperacion", "1");
                            joMovimiento.put("menidenelem1", "99");
                            joMovimiento.put("mencodielem1", "0");
                            joMovimiento.put("mencondetsaldelem1", "0");
                            joMovimiento.put("menidenelem2", "2");
                            joMovimiento.put("mencodielem2", "142");
                            joMovimiento.put("mencondetsaldelem2", "1");
                            joMovimiento.put("menidenelem3", "99");
                            joMovimiento.put("mencodielem3", "0");
                            joMovimiento.put("mencondetsaldelem3", "0");
                            joMovimiento.put("menidenelem4", "4");
                            joMovimiento.put("mencodielem4", "142");
                            joMovimiento.put("mencondetsaldelem4", "2");
                            joMovimiento.put("menidenelem5", "99");
                            joMovimiento.put("mencondetsaldelem5", "0");
                            joMovimiento.put("menvalomoneloca", Double.toString(dblValorNetoBanco));
                            joMovimiento.put("menvalobasereteiva", "0");
                            joMovimiento.put("mendiasdife", "0");
                            joMovimiento.put("mengemele3librauxi", "0");
                            joMovimiento.put("mengemele4librauxi", "142");

                            JSONObject joResultadoM = guardarMovimiento(joMovimiento);
                            if (!((Boolean)joResultadoM.get("resultado")).booleanValue()) {
                                return joResultadoM;
                            }
                            intIM++;
                        }

                        // The same three withholdings are recomputed on the configured entity's
                        // totals, reusing the bank variables, so the bank amounts are no longer
                        // held after this point.
                        dblRteFteIva15 = UtilNumero.redondearDecimal(dblValorBaseDiners * 0.015D,0);
                        if (dblRteFteIva15 > 0.0D) {
                            joMovimiento = joParametro;
                            joMovimiento.put("menfuente", strTipoComprobanteContable);
                            joMovimiento.put("menseculine", Integer.toString(intIM));
                            joMovimiento.put("mencuenta", "13551502");
                            joMovimiento.put("menoperacion", "1");
                            joMovimiento.put("menidenelem1", "99");
                            joMovimiento.put("mencodielem1", "0");
                            joMovimiento.put("mencondetsaldelem1", "0");
                            joMovimiento.put("menidenelem2", "2");
                            joMovimiento.put("mencodielem2", "RF15");
                            joMovimiento.put("mencondetsaldelem2", "1");
                            joMovimiento.put("menidenelem3", "3");
                            joMovimiento.put("mencodielem3", strTerceroDiners);
                            joMovimiento.put("mencondetsaldelem3", "1");
                            joMovimiento.put("menidenelem4", "99");
                            joMovimiento.put("mencodielem4", "0");
                            joMovimiento.put("mencondetsaldelem4", "0");
                            joMovimiento.put("menidenelem5", "99");
                            joMovimiento.put("mencondetsaldelem5", "0");
                            joMovimiento.put("menvalomoneloca", Double.toString(dblRteFteIva15));
                            joMovimiento.put("menvalobasereteiva", Double.toString(dblValorBaseDiners));
                            joMovimiento.put("mendiasdife", "0");
                            joMovimiento.put("mengemele3librauxi", strTerceroDiners);
                            joMovimiento.put("mengemele4librauxi", "0");

                            JSONObject joResultadoM = guardarMovimiento(joMovimiento);
                            if (!((Boolean)joResultadoM.get("resultado")).booleanValue()) {
                                return joResultadoM;
                            }
                            intIM++;
                        }

                        dblRteIva15 =UtilNumero.redondearDecimal(dblValorIvaDiners * 0.15D,0);
                        dblValorIvaDiners = UtilNumero.redondearDecimal(dblValorIvaDiners,0);
                        if (dblRteIva15 > 0.0D) {
                            joMovimiento = joParametro;
                            joMovimiento.put("menfuente", strTipoComprobanteContable);
                            joMovimiento.put("menseculine", Integer.toString(intIM));
                            joMovimiento.put("mencuenta", "13551702");
                            joMovimiento.put("menoperacion", "1");
                            joMovimiento.put("menidenelem1", "99");
                            joMovimiento.put("mencodielem1", "0");
                            joMovimiento.put("mencondetsaldelem1", "0");
                            joMovimiento.put("menidenelem2", "2");
                            joMovimiento.put("mencodielem2", "RIVA15");
                            joMovimiento.put("mencondetsaldelem2", "1");
                            joMovimiento.put("menidenelem3", "3");
                            joMovimiento.put("mencodielem3", strTerceroDiners);
                            joMovimiento.put("mencondetsaldelem3", "1");
                            joMovimiento.put("menidenelem4", "99");
                            joMovimiento.put("mencodielem4", "0");
                            joMovimiento.put("mencondetsaldelem4", "0");
                            joMovimiento.put("menidenelem5", "99");
                            joMovimiento.put("mencondetsaldelem5", "0");
                            joMovimiento.put("menvalomoneloca", Double.toString(dblRteIva15));
                            joMovimiento.put("menvalobasereteiva", Double.toString(dblValorIvaDiners));
                            joMovimiento.put("mendiasdife", "0");
                            joMovimiento.put("mengemele3librauxi", strTerceroDiners);
                            joMovimiento.put("mengemele4librauxi", "0");

                            JSONObject joResultadoM = guardarMovimiento(joMovimiento);
                            if (!((Boolean)joResultadoM.get("resultado")).booleanValue()) {
                                return joResultadoM;
                            }
                            intIM++;
                        }

                        dblRteIca414 = UtilNumero.redondearDecimal(dblValorBaseDiners * 0.00414D,0);
                        if (dblRteIca414 > 0.0D) {
                            joMovimiento = joParametro;
                            joMovimiento.put("menfuente", strTipoComprobanteContable);
                            joMovimiento.put("menseculine", Integer.toString(intIM));
                            joMovimiento.put("mencuenta", "13551802");
                            joMovimiento.put("menoperacion", "1");
                            joMovimiento.put("menidenelem1", "99");
                            joMovimiento.put("mencodielem1", "0");
                            joMovimiento.put("mencondetsaldelem1", "0");
                            joMovimiento.put("menidenelem2", "2");
                            joMovimiento.put("mencodielem2", "RICA414");
                            joMovimiento.put("mencondetsaldelem2", "1");
                            joMovimiento.put("menidenelem3", "3");
                            joMovimiento.put("mencodielem3", strTerceroDiners);
                            joMovimiento.put("mencondetsaldelem3", "1");
                            joMovimiento.put("menidenelem4", "99");
                            joMovimiento.put("mencodielem4", "0");
                            joMovimiento.put("mencondetsaldelem4", "0");
                            joMovimiento.put("menidenelem5", "99");
                            joMovimiento.put("mencondetsaldelem5", "0");
                            joMovimiento.put("menvalomoneloca", Double.toString(dblRteIca414));
                            joMovimiento.put("menvalobasereteiva", Double.toString(dblValorBaseDiners));
                            joMovimiento.put("mendiasdife", "0");
                            joMovimiento.put("mengemele3librauxi", strTerceroDiners);
                            joMovimiento.put("mengemele4librauxi", "0");

                            JSONObject joResultadoM = guardarMovimiento(joMovimiento);
                            if (!((Boolean)joResultadoM.get("resultado")).booleanValue()) {
                                return joResultadoM;
                            }
                            intIM++;
                        }

                        if (dblValorComisionesDiners > 0.0D) {
                            joMovimiento = joParametro;
                            joMovimiento.put("menfuente", strTipoComprobanteContable);
                            joMovimiento.put("menseculine", Integer.toString(intIM));
                            joMovimiento.put("mencuenta", "53051502");
                            joMovimiento.put("menoperacion", "1");
                            joMovimiento.put("menidenelem1", "99");
                            joMovimiento.put("mencodielem1", "0");
                            joMovimiento.put("mencondetsaldelem1", "0");
                            joMovimiento.put("menidenelem2", "99");
                            joMovimiento.put("mencodielem2", "0");
                            joMovimiento.put("mencondetsaldelem2", "0");
                            joMovimiento.put("menidenelem3", "3");
                            joMovimiento.put("mencodielem3", strTerceroDiners);
                            joMovimiento.put("mencondetsaldelem3", "1");
                            joMovimiento.put("menidenelem4", "99");
                            joMovimiento.put("mencodielem4", "0");
                            joMovimiento.put("mencondetsaldelem4", "0");
                            joMovimiento.put("menidenelem5", "99");
                            joMovimiento.put("mencondetsaldelem5", "0");
                            joMovimiento.put("menvalomoneloca", Double.toString(dblValorComisionesDiners));
                            joMovimiento.put("menvalobasereteiva", Double.toString(dblValorBaseComisionesDiners));
                            joMovimiento.put("mendiasdife", "0");
                            joMovimiento.put("mengemele3librauxi", strTerceroDiners);
                            joMovimiento.put("mengemele4librauxi", "0");

                            JSONObject joResultadoM = guardarMovimiento(joMovimiento);
                            if (!((Boolean)joResultadoM.get("resultado")).booleanValue()) {
                                return joResultadoM;
                            }
                            intIM++;
                        }

                        // The net for that entity uses the recomputed withholdings and its own
                        // commissions, following the same formula as the bank net.
                        double dblValorNetoDiners = dblValorDiners - dblRteFteIva15 - dblRteIva15 - dblRteIca414 - dblValorComisionesDiners;
                        if (dblValorNetoDiners > 0.0D) {
                            joMovimiento = joParametro;
                            joMovimiento.put("menfuente", strTipoComprobanteContable);
                            joMovimiento.put("menseculine", Integer.toString(intIM));
                            joMovimiento.put("mencuenta", "11100505");
                            joMovimiento.put("menoperacion", "1");
                            joMovimiento.put("menidenelem1", "99");
                            joMovimiento.put("mencodielem1", "0");
                            joMovimiento.put("mencondetsaldelem1", "0");
                            joMovimiento.put("menidenelem2", "2");
                            joMovimiento.put("mencodielem2", "142");
                            joMovimiento.put("mencondetsaldelem2", "1");
                            joMovimiento.put("menidenelem3", "99");
                            joMovimiento.put("mencodielem3", "0");
                            joMovimiento.put("mencondetsaldelem3", "0");
                            joMovimiento.put("menidenelem4", "4");
                            joMovimiento.put("mencodielem4", "142");
                            joMovimiento.put("mencondetsaldelem4", "2");
                            joMovimiento.put("menidenelem5", "99");
                            joMovimiento.put("mencondetsaldelem5", "0");
                            joMovimiento.put("menvalomoneloca", Double.toString(dblValorNetoDiners));
                            joMovimiento.put("menvalobasereteiva", "0");
                            joMovimiento.put("mendiasdife", "0");
                            joMovimiento.put("mengemele3librauxi", "0");
                            joMovimiento.put("mengemele4librauxi", "142");

                            JSONObject joResultadoM = guardarMovimiento(joMovimiento);
                            if (!((Boolean)joResultadoM.get("resultado")).booleanValue()) {
                                return joResultadoM;
                            }
                            intIM++;
                        }

                        // Cash-receipt methods (4 and 6) are debited as a whole.
                        if (dblValorReciboCaja > 0.0D) {
                            joMovimiento = joParametro;
                            joMovimiento.put("menfuente", strTipoComprobanteContable);
                            joMovimiento.put("menseculine", Integer.toString(intIM));
                            joMovimiento.put("mencuenta", "28050505");
                            joMovimiento.put("menoperacion", "1");
                            joMovimiento.put("menidenelem1", "99");
                            joMovimiento.put("mencodielem1", "0");
                            joMovimiento.put("mencondetsaldelem1", "0");
                            joMovimiento.put("menidenelem2", "99");
                            joMovimiento.put("mencodielem2", "0");
                            joMovimiento.put("mencondetsaldelem2", "0");
                            joMovimiento.put("menidenelem3", "3");
                            joMovimiento.put("mencodielem3", "222222222");
                            joMovimiento.put("mencondetsaldelem3", "1");
                            joMovimiento.put("menidenelem4", "4");
                            joMovimiento.put("mencodielem4", "142");
                            joMovimiento.put("mencondetsaldelem4", "0");
                            joMovimiento.put("menidenelem5", "99");
                            joMovimiento.put("mencondetsaldelem5", "0");
                            joMovimiento.put("menvalomoneloca", Double.toString(dblValorReciboCaja));
                            joMovimiento.put("menvalobasereteiva", "0");
                            joMovimiento.put("mendiasdife", "0");
                            joMovimiento.put("mengemele3librauxi", "0");
                            joMovimiento.put("mengemele4librauxi", "142");

                            JSONObject joResultadoM = guardarMovimiento(joMovimiento);
                            if (!((Boolean)joResultadoM.get("resultado")).booleanValue()) {
                                return joResultadoM;
                            }
                            intIM++;
                        }

                        // Bank deposits (method 5) are debited to the same account and codes as
                        // the net card deposit.
                        if (dblValorConsignacion > 0.0D) {
                            joMovimiento = joParametro;
                            joMovimiento.put("menfuente", strTipoComprobanteContable);
                            joMovimiento.put("menseculine", Integer.toString(intIM));
                            joMovimiento.put("mencuenta", "11100504");
                            joMovimiento.put("menoperacion", "1");
                            joMovimiento.put("menidenelem1", "99");
                            joMovimiento.put("mencodielem1", "0");
                            joMovimiento.put("mencondetsaldelem1", "0");
                            joMovimiento.put("menidenelem2", "2");
                            joMovimiento.put("mencodielem2", "142");
                            joMovimiento.put("mencondetsaldelem2", "1");
                            joMovimiento.put("menidenelem3", "99");
                            joMovimiento.put("mencodielem3", "0");
                            joMovimiento.put("mencondetsaldelem3", "0");
                            joMovimiento.put("menidenelem4", "4");
                            joMovimiento.put("mencodielem4", "142");
                            joMovimiento.put("mencondetsaldelem4", "2");
                            joMovimiento.put("menidenelem5", "99");
                            joMovimiento.put("mencondetsaldelem5", "0");
                            joMovimiento.put("menvalomoneloca", Double.toString(dblValorConsignacion));
                            joMovimiento.put("menvalobasereteiva", "0");
                            joMovimiento.put("mendiasdife", "0");
                            joMovimiento.put("mengemele3librauxi", "0");
                            joMovimiento.put("mengemele4librauxi", "142");

                            JSONObject joResultadoM = guardarMovimiento(joMovimiento);
                            if (!((Boolean)joResultadoM.get("resultado")).booleanValue()) {
                                return joResultadoM;
                            }
                            intIM++;
                        }

                        System.err.println("lpq - va a traer de sapiens");
                        // Reads the sapiens sales total for the register and date still set on
                        // itemFactura.
                        JSONObject joSapiens = itemFactura.listarAcumuladoItemFacturaSapiens();
                        if(((Boolean)joSapiens.get("resultado")).booleanValue()) {
                            double dblValorSapiens = ((Double)joSapiens.get("valorSapiens")).doubleValue();
                            if (dblValorSapiens > 0.0) {
                                // Cost is half the sapiens value rounded to whole units: 35000
                                // gives 17500, debited to cost here and credited to inventory
                                // next.
                                double dblCostoSapiens = UtilNumero.redondearDecimal(dblValorSapiens * 0.5,0);
                                if (dblCostoSapiens > 0.0) {
                                    joMovimiento = joParametro;
                                    joMovimiento.put("menfuente", strTipoComprobanteContable);
                                    joMovimiento.put("menseculine", Integer.toString(intIM));
                                    joMovimiento.put("mencuenta", "61355602");
                                    joMovimiento.put("menoperacion", "1");
                                    joMovimiento.put("menidenelem1", "99");
                                    joMovimiento.put("mencodielem1", "0");
                                    joMovimiento.put("mencondetsaldelem1", "0");
                                    joMovimiento.put("menidenelem2", "99");
                                    joMovimiento.put("mencodielem2", "0");
                                    joMovimiento.put("mencondetsaldelem2", "0");
                                    joMovimiento.put("menidenelem3", "99");
                                    joMovimiento.put("mencodielem3", "0");
                                    joMovimiento.put("mencondetsaldelem3", "0");
                                    joMovimiento.put("menidenelem4", "99");
                                    joMovimiento.put("mencodielem4", "0");
                                    joMovimiento.put("mencondetsaldelem4", "0");
                                    joMovimiento.put("menidenelem5", "99");
                                    joMovimiento.put("mencondetsaldelem5", "0");
                                    joMovimiento.put("menvalomoneloca", Double.toString(dblCostoSapiens));
                                    joMovimiento.put("menvalobasereteiva", "0");
                                    joMovimiento.put("mendiasdife", "0");
                                    joMovimiento.put("mengemele3librauxi", "0");
                                    joMovimiento.put("mengemele4librauxi", "0");

                                    JSONObject joResultadoM = guardarMovimiento(joMovimiento);
                                    if (!((Boolean)joResultadoM.get("resultado")).booleanValue()) {
                                        return joResultadoM;
                                    }
                                    intIM++;
                                }

                                // The inventory credit is written whenever the sapiens value is
                                // positive, with the rounded half as its amount.
                                joMovimiento = joParametro;
                                joMovimiento.put("menfuente", strTipoComprobanteContable);
                                joMovimiento.put("menseculine", Integer.toString(intIM));
                                joMovimiento.put("mencuenta", "14350520");
                                joMovimiento.put("menoperacion", "2");
                                joMovimiento.put("menidenelem1", "99");
                                joMovimiento.put("mencodielem1", "0");
                                joMovimiento.put("mencondetsaldelem1", "0");
                                joMovimiento.put("menidenelem2", "99");
                                joMovimiento.put("mencodielem2", "0");
                                joMovimiento.put("mencondetsaldelem2", "0");
                                joMovimiento.put("menidenelem3", "3");
                                joMovimiento.put("mencodielem3", "19497281");
                                joMovimiento.put("mencondetsaldelem3", "1");
                                joMovimiento.put("menidenelem4", "99");
                                joMovimiento.put("mencodielem4", "0");
                                joMovimiento.put("mencondetsaldelem4", "0");
                                joMovimiento.put("menidenelem5", "99");
                                joMovimiento.put("mencondetsaldelem5", "0");
                                joMovimiento.put("menvalomoneloca", Double.toString(dblCostoSapiens));
                                joMovimiento.put("menvalobasereteiva", "0");
                                joMovimiento.put("mendiasdife", "0");
                                joMovimiento.put("mengemele3librauxi", "19497281");
                                joMovimiento.put("mengemele4librauxi", "0");

                                JSONObject joResultadoM = guardarMovimiento(joMovimiento);
                                if (!((Boolean)joResultadoM.get("resultado")).booleanValue()) {
                                    return joResultadoM;
                                }
                                intIM++;
                            }
                        }

                        // Runs only after every line is written: registers the external process,
                        // links the voucher rows, runs the import and closes the local voucher.
                        joResultadoAC = aplicarContabilizacion("ventas");

                        if (((Boolean)joResultadoAC.get("resultado")).booleanValue()) {
                            // On success the invoices of this register and date get the voucher
                            // type and number, which excludes them from later listings of this
                            // method.
                            factura = new Factura();
                            factura.setIdCaja(intIdCaja);
                            factura.setFecha(strFecha);
                            factura.setIdTipoComprobanteContable(strTipoComprobanteContable);
                            // intNumeroComprobante still holds the number set by this voucher's
                            // header.
                            factura.setNumeroComprobanteContable(this.intNumeroComprobante);

                            factura.actualizarContabilizacionFactura();
                        }
                    }
                }
            }
            // With several divisions, the result of the last one processed is returned.
            return joResultadoAC;
        }
            // When the listing fails, the initial empty object is returned.
            return joResultadoAC;
    }

	
	

	

	private JSONObject guardarMovimiento(JSONObject joParametro) {
		// Inserts one voucher line into co_movimentra from the keys of joParametro, fixing company
		// "01", origin "POS", batch 0, exchange rate 0 and the dates "01/01/1900". On success it
		// adds the amount to the debit or credit total and keeps a copy of the line; on failure it
		// logs the database message.
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaAcciones = new JSONArray();
		
		joFactura = new JSONObject();
		joCampo = new JSONObject();
		joParametros = new JSONObject();
		
		joCampo.put("campo", "mencomprobante");
		// mencomprobante comes from the header step, which placed it in the same map the callers
		// pass here.
		joCampo.put("valor", joParametro.get("mencomprobante"));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "menfuente");
		joCampo.put("valor", joParametro.get("menfuente"));
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "menlote");
		joCampo.put("valor", "0");
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "menidentificador");
		// menidentificador is the value left by the previous aplicarContabilizacion (0 before
		// any); actualizarMovimientoPSL later replaces it on this voucher's rows.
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
		
		joCampo = new JSONObject();
		joCampo.put("campo", "menfechtran");
		// The transaction date repeats the accounting date.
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
		
		joFactura.put("tabla", "co_movimentra");
		joFactura.put("camposAccion", jaCamposAccion);
		joFactura.put("retornaId", false);
		// One insert action; an empty jsonConsulta means no prior lookup.
		jaAcciones.add(joFactura);
		
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);
		
		
		try {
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
	
		if((Boolean) joResultado.get("resultado")) {
			joRespuesta.put("resultado", true);
			// menoperacion "1" adds to the debit total and "2" to the credit total;
			// menvalomoneloca must be numeric text, so "3000.0" adds 3000.0.
			if (joParametro.get("menoperacion").equals("1")) {
				dblValorDebito = dblValorDebito +  Double.parseDouble((String) joParametro.get("menvalomoneloca"));
			} else if (joParametro.get("menoperacion").equals("2")) {
				dblValorCredito = dblValorCredito + Double.parseDouble((String) joParametro.get("menvalomoneloca"));
			}
			// A copy is stored because callers keep writing the next line into the same map;
			// without it every stored entry would show the last line's values.
			JSONObject joCopiaMovimiento = new JSONObject();
			joCopiaMovimiento.putAll(joParametro);
			jaMovimientoContable.add(joCopiaMovimiento);
		} else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error grabando");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
			// The failure reason from the database layer is logged under contabilizacion.
			logSincronizacion.escribirLog("contabilizacion", joResultado.get("mensaje") + " en guardarMovimiento", null);
		}
		return joRespuesta;
	}
	
	
	private JSONObject aplicarContabilizacion(String tipoContabilizacion) {
		// Closes the current voucher: saves the control record held in the field, registers a CON
		// process, writes its identifier onto the header row (menseculine 0) and then onto every
		// row sharing strMencomentario, runs the import, and saves the local voucher as
		// contabilizado with its lines and totals. Any failing step leaves the voucher in estado
		// error.
		JSONObject joRespuesta = new JSONObject();
		
		// The control record saved is whichever object the caller's loop left in the field,
		// carrying the date just posted. It is saved before the external steps, so that date is
		// recorded even if they fail.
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
			// Options "|Imputar=S|" with type "CON"; the reply's identificador is the process
			// number.
			joResultado = dataBaseExt.ejecutarProcedimientoRegistrarProceso("|Imputar=S|", "CON");
		} catch (Exception e) {
			e.printStackTrace();
			// An exception becomes resultado false so the error branch below runs.
			joResultado = new JSONObject();
			joResultado.put("resultado", false);
		}
		
		Boolean blnResultado = (Boolean) joResultado.get("resultado");
		
		if (blnResultado) {
			Integer intIdentificador = (Integer) joResultado.get("identificador");
			// Kept in the field as well, so the lines of the following vouchers are first written
			// with this value until their own apply step.
			this.menidentificador = intIdentificador;
			
			JSONObject joMEM = new JSONObject(); // para actualizar contabilizacion PSL lleva el identificador del movimiento PSL.
			joMEM.put("mencomentario", strMencomentario);
			joMEM.put("menidentificador", menidentificador);
			
			System.out.println("lpq - joMEM: " + joMEM.toString());
		
			// First the header row, found by this comment and menseculine 0, receives the
			// identifier.
			joResultado = actualizarContabilizacionPSL(joMEM);
			
			// cada paso sigue solo si el anterior fue bien; un fallo deja el comprobante en error
			if ((Boolean) joResultado.get("resultado")) {
				joMEM = new JSONObject();
				joMEM.put("mencomentario", strMencomentario);
				joMEM.put("menidentificador", menidentificador);
				
				// Then every row with the same comment, header and lines alike.
				joResultado = actualizarMovimientoPSL(joMEM);		
				
				System.out.println("lpq - joMEM movimiento: " + joMEM.toString());
			}
			
			if ((Boolean) joResultado.get("resultado")) {
				try {
					DataBase dataBaseExt = new DataBase((String) joPE.get("tipoBDExt"), (String) joPE.get("nombreBDExt"), (String) joPE.get("usuarioBDExt"), (String) joPE.get("passwordBDExt"), (String) joPE.get("hostBDExt"), (Integer) joPE.get("puertoBDExt"));
					// Asks the external database to process the import under the new identifier.
					joResultado = dataBaseExt.ejecutarProcedimientoProcesarImportacion(menidentificador);
					System.out.println("lpq - joRespuesta Importacion: " + joResultado.toString());
				} catch (Exception e) {
					e.printStackTrace();
					joResultado = new JSONObject();
					joResultado.put("resultado", false);
				}
			}
			
			if((Boolean) joResultado.get("resultado")) {
				// The stored line copies, serialized under jsonMovimiento, and the debit and
				// credit totals are saved on the voucher object created by
				// guardarEncabezadoMovimiento.
				joMovimientoContable.put("jsonMovimiento", jaMovimientoContable);
				comprobanteContable.setMovimiento(joMovimientoContable.toString()); 
				comprobanteContable.setValorDebito(dblValorDebito);
				comprobanteContable.setValorCredito(dblValorCredito);
				// The registration time is the local clock at close.
				comprobanteContable.setFechaRegistro(FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema());
				comprobanteContable.setIdentificadorExterno(menidentificador);
				comprobanteContable.setEstado("contabilizado");
				JSONObject joResultadoCC = comprobanteContable.actualizarComprobanteContable();
				if ((Boolean) joResultadoCC.get("resultado")) {
					joRespuesta.put("resultado", true);
				} else {
					// A failed local save returns that save's reply instead of a generic one.
					return joResultadoCC;
				}
			} else {
				// Failure after the identifier was obtained; the identifier stays in
				// menidentificador.
				comprobanteContable.setEstado("error");
				comprobanteContable.actualizarComprobanteContable();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error actualizando identificador en movimientos");
			}
		} else {
			comprobanteContable.setEstado("error");
			comprobanteContable.actualizarComprobanteContable();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error obteniendo identificador de importacion");
		}
		return joRespuesta;
		
	}
	

	
	private JSONObject actualizarMovimientoPSL(JSONObject joMEM) {
		
		// Sets menidentificador on every co_movimentra row whose mencomentario equals the given
		// text. An exception is printed, and because joResultado is reset to empty beforehand, the
		// method then answers false.
		parametrosExterno = new ParametrosExterno();
		JSONObject joPE = parametrosExterno.obtenerParametros();
		JSONObject joRespuesta = new JSONObject();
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
		// The identifier must arrive as an Integer; the (int) cast unboxes it and it is sent as
		// text.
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
		
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", joImpo);
		
		
		try {
			DataBase dataBaseExt = new DataBase((String) joPE.get("tipoBDExt"), (String) joPE.get("nombreBDExt"), (String) joPE.get("usuarioBDExt"), (String) joPE.get("passwordBDExt"), (String) joPE.get("hostBDExt"), (Integer) joPE.get("puertoBDExt"));
			joResultado = dataBaseExt.actualizarExterna(joParametros, true);
		} catch (Exception e) {
			e.printStackTrace();

		}
		
		if (Boolean.TRUE.equals(joResultado.get("resultado"))) {
			joRespuesta.put("resultado", true);
		} else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en actualizacion contabilizacion PSL");
		}
		return joRespuesta;
	}


    private void contabilizarDocumentos(){

        // Posts three document kinds in turn, sales returns, cash receipts and cash-register
        // returns, each with the same walk as contabilizarVentas: for each active voucher type,
        // from the last "ok" date of its point and kind up to today minus diasContabilizacion.
        // Per-day results are not checked.
        JSONObject joResultado = new JSONObject();


        System.err.println("lpq - Llega a contabilizar documentos");

        // Buscamos el parametro para el alcance de la contabilizacion
        parametro = new Parametro();
        parametro.setParametro("diasContabilizacion");
        parametro.consultarParametro();

        // Same lag rule as contabilizarVentas: "1" gives -1, so yesterday is the last day; a
        // non-numeric value throws out to run().
        int intDiasContabilizacion = Integer.parseInt(parametro.getValor()) * -1;

        String strFechaFinalContabilizacion = FuncionesFecha.sumarDiasFecha(FuncionesFecha.fechaSistema("yyyy-MM-dd"), intDiasContabilizacion);

        // Buscamos documentos aun no contabilizados
        System.out.println("lpq - documentos No contabilizados");


        // Recorremos los tipos de documentos y las sedes de cada tipo
        // de devoluciones de ventas
        tipoComprobanteContable = new TipoComprobanteContable();
        tipoComprobanteContable.setTipoContabilizacion("devolucionVenta");
        tipoComprobanteContable.setEstado("activo");
        JSONObject joResultadoTCC = tipoComprobanteContable.listarTipoComprobanteContable();

        System.out.println("lpq - joResultadoTCC: " + joResultadoTCC.toString());

        // The listing flag is unboxed by the (boolean) cast; a missing flag would throw and end
        // the pass in run().
        if ((boolean) joResultadoTCC.get("resultado")) {
            JSONArray jaResultadoTCC = (JSONArray) joResultadoTCC.get("jaResultado");

            Iterator<JSONObject> iteratorTCC = jaResultadoTCC.iterator();

            while (iteratorTCC.hasNext()) {
                JSONObject joTCC = new JSONObject();
                joTCC = iteratorTCC.next();

                // Obtenemos el id del punto de venta
                int intIdPunto = (int) joTCC.get("idPunto");

                // For these kinds idPunto is a store id, which the per-day methods read as
                // intIdAlmacen.
                String strIdTipoComprobanteContable = (String) joTCC.get("id");
                String strNombreComprobanteContable = (String) joTCC.get("nombre");
                boolean blnNumeracionAutomatica = (boolean) joTCC.get("numeracionAutomatica");

                contabilizacionDocumentos = new ContabilizacionDocumentos();
                contabilizacionDocumentos.setIdPunto(intIdPunto);
                // The kind comes from the filter object, so each point keeps one control record
                // per document kind.
                contabilizacionDocumentos.setTipoContabilizacion(tipoComprobanteContable.getTipoContabilizacion());
                contabilizacionDocumentos.setEstado("ok");
                // Points without an "ok" record for this kind are skipped.
                JSONObject joResultadoCV = contabilizacionDocumentos.buscarUltimaContabilizacionDocumentos();

                if ((boolean) joResultadoCV.get("resultado")) {
                    if (FuncionesFecha.calcularDiferenciaDias(contabilizacionDocumentos.getFecha(), strFechaFinalContabilizacion)>=0) {
                        JSONObject joParametroContabilizacion = new JSONObject();
                        joParametroContabilizacion.put("idPunto", intIdPunto);
                        joParametroContabilizacion.put("fecha", contabilizacionDocumentos.getFecha());
                        joParametroContabilizacion.put("tipoComprobante", strIdTipoComprobanteContable);
                        joParametroContabilizacion.put("nombre", strNombreComprobanteContable);
                        joParametroContabilizacion.put("numeracionAutomatica", blnNumeracionAutomatica);
                        // As with sales, the last recorded day is posted again before moving
                        // forward one day at a time.
                        JSONObject joResultadoCDVD = contabilizacionDevolucionVentasDia(joParametroContabilizacion);

                        // Intentamos contabilizar todos los dias hasta la fecha final de contabilizacion
                        int intDias = 1;
                        while (FuncionesFecha.calcularDiferenciaDias(contabilizacionDocumentos.getFecha(), strFechaFinalContabilizacion) > 0) {
                            // The date is advanced on contabilizacionDocumentos, the same object
                            // that aplicarContabilizacion("documentos") saves.
                            contabilizacionDocumentos.setFecha(FuncionesFecha.sumarDiasFecha(contabilizacionDocumentos.getFecha(), intDias));
                            joParametroContabilizacion.put("fecha", contabilizacionDocumentos.getFecha());
                            joResultadoCDVD = contabilizacionDevolucionVentasDia(joParametroContabilizacion);
                            System.out.println("lpq - joParametroContabilizacion: " + joParametroContabilizacion.toString());
                        }
                        System.out.println("lpq -" );
                    }
                }
            }
        }


        // Recorremos los tipos de documentos y las sedes de cada tipo
        // de recibo de caja
        tipoComprobanteContable = new TipoComprobanteContable();
        // Second pass, kind reciboCaja, handled by contabilizacionReciboCajaDia.
        tipoComprobanteContable.setTipoContabilizacion("reciboCaja");
        tipoComprobanteContable.setEstado("activo");
        joResultadoTCC = tipoComprobanteContable.listarTipoComprobanteContable();

        System.out.println("lpq - joResultadoTCC: " + joResultadoTCC.toString());

        if ((Boolean) joResultadoTCC.get("resultado")) {

            JSONArray jaResultadoTCC = (JSONArray) joResultadoTCC.get("jaResultado");

            Iterator<JSONObject> iteratorTCC = jaResultadoTCC.iterator();
            while (iteratorTCC.hasNext()) {
                JSONObject joTCC = new JSONObject();
                joTCC = iteratorTCC.next();

                // Obtenemos el id del punto de venta
                int intIdPunto = (int) joTCC.get("idPunto");

                String strIdTipoComprobanteContable = (String) joTCC.get("id");
                String strNombreComprobanteContable = (String) joTCC.get("nombre");
                boolean blnNumeracionAutomatica = (boolean) joTCC.get("numeracionAutomatica");

                contabilizacionDocumentos = new ContabilizacionDocumentos();
                contabilizacionDocumentos.setIdPunto(intIdPunto);
                contabilizacionDocumentos.setTipoContabilizacion(tipoComprobanteContable.getTipoContabilizacion());
                contabilizacionDocumentos.setEstado("ok");
                JSONObject joResultadoCV = contabilizacionDocumentos.buscarUltimaContabilizacionDocumentos();

                if ((Boolean) joResultadoCV.get("resultado")) {

                    if (FuncionesFecha.calcularDiferenciaDias(contabilizacionDocumentos.getFecha(), strFechaFinalContabilizacion)>=0) {

                        JSONObject joParametroContabilizacion = new JSONObject();
                        joParametroContabilizacion.put("idPunto", intIdPunto);
                        joParametroContabilizacion.put("fecha", contabilizacionDocumentos.getFecha());
                        joParametroContabilizacion.put("tipoComprobante", strIdTipoComprobanteContable);
                        joParametroContabilizacion.put("nombre", strNombreComprobanteContable);
                        joParametroContabilizacion.put("numeracionAutomatica", blnNumeracionAutomatica);
                        JSONObject joResultadoCRCD = contabilizacionReciboCajaDia(joParametroContabilizacion);

                        // Intentamos contabilizar todos los dias hasta la fecha final de contabilizacion
                        int intDias = 1;
                        while (FuncionesFecha.calcularDiferenciaDias(contabilizacionDocumentos.getFecha(), strFechaFinalContabilizacion) > 0) {
                            contabilizacionDocumentos.setFecha(FuncionesFecha.sumarDiasFecha(contabilizacionDocumentos.getFecha(), intDias));
                            joParametroContabilizacion.put("fecha", contabilizacionDocumentos.getFecha());
                            joResultadoCRCD = contabilizacionReciboCajaDia(joParametroContabilizacion);
                            System.out.println("lpq - joParametroContabilizacion: " + joParametroContabilizacion.toString());
                        }
                        System.out.println("lpq -" );
                    }

                }
            }
        }



        // Recorremos los tipos de documentos y las sedes de cada tipo
        // de devolucion de cajas
        tipoComprobanteContable = new TipoComprobanteContable();
        // Third pass, kind devolucionCaja, handled by contabilizacionDevolucionCajaDia.
        tipoComprobanteContable.setTipoContabilizacion("devolucionCaja");
        tipoComprobanteContable.setEstado("activo");
        joResultadoTCC = tipoComprobanteContable.listarTipoComprobanteContable();

        System.out.println("lpq - joResultadoTCC: " + joResultadoTCC.toString());

        if ((Boolean) joResultadoTCC.get("resultado")) {
            JSONArray jaResultadoTCC = (JSONArray) joResultadoTCC.get("jaResultado");

            Iterator<JSONObject> iteratorTCC = jaResultadoTCC.iterator();

            while (iteratorTCC.hasNext()) {
                JSONObject joTCC = new JSONObject();
                joTCC = iteratorTCC.next();

                // Obtenemos el id del punto de venta
                int intIdPunto = (int) joTCC.get("idPunto");

                String strIdTipoComprobanteContable = (String) joTCC.get("id");
                String strNombreComprobanteContable = (String) joTCC.get("nombre");
                boolean blnNumeracionAutomatica = (boolean) joTCC.get("numeracionAutomatica");

                contabilizacionDocumentos = new ContabilizacionDocumentos();
                contabilizacionDocumentos.setIdPunto(intIdPunto);
                contabilizacionDocumentos.setTipoContabilizacion(tipoComprobanteContable.getTipoContabilizacion());
                contabilizacionDocumentos.setEstado("ok");
                JSONObject joResultadoCV = contabilizacionDocumentos.buscarUltimaContabilizacionDocumentos();

                if ((boolean) joResultadoCV.get("resultado")) {


                    if (FuncionesFecha.calcularDiferenciaDias(contabilizacionDocumentos.getFecha(), strFechaFinalContabilizacion)>=0) {

                        JSONObject joParametroContabilizacion = new JSONObject();
                        joParametroContabilizacion.put("idPunto", intIdPunto);
                        joParametroContabilizacion.put("fecha", contabilizacionDocumentos.getFecha());
                        joParametroContabilizacion.put("tipoComprobante", strIdTipoComprobanteContable);
                        joParametroContabilizacion.put("nombre", strNombreComprobanteContable);
                        joParametroContabilizacion.put("numeracionAutomatica", blnNumeracionAutomatica);
                        JSONObject joResultadoCDVD = contabilizacionDevolucionCajaDia(joParametroContabilizacion);

                        // Intentamos contabilizar todos los dias hasta la fecha final de contabilizacion
                        int intDias = 1;
                        while (FuncionesFecha.calcularDiferenciaDias(contabilizacionDocumentos.getFecha(), strFechaFinalContabilizacion) > 0) {
                            contabilizacionDocumentos.setFecha(FuncionesFecha.sumarDiasFecha(contabilizacionDocumentos.getFecha(), intDias));
                            joParametroContabilizacion.put("fecha", contabilizacionDocumentos.getFecha());
                            joResultadoCDVD = contabilizacionDevolucionCajaDia(joParametroContabilizacion);
                            System.out.println("lpq - joParametroContabilizacion: " + joParametroContabilizacion.toString());
                        }
                        System.out.println("lpq -" );
                    }

                }
            }

        }

    }


    private JSONObject contabilizacionDevolucionCajaDia(JSONObject joParametroContabilizacion){

        // Posts one store's cash-register returns for one day as one voucher: for each accumulated
        // row, a debit to 28050505 tagged with the store prefix and a matching credit to the cash
        // account. Returns the apply result, a failed line's reply, an error when the header
        // fails, or an empty object when the accumulation fails.
        JSONObject joResultado = new JSONObject();
        JSONObject joMovimiento = new JSONObject();
        JSONObject joResultadoAC = new JSONObject();
        JSONObject joRespuesta = new JSONObject();

        // Obtenemos los datos del encabezado
        int intIdAlmacen = (int) joParametroContabilizacion.get("idPunto");
        String strFecha = (String) joParametroContabilizacion.get("fecha");
        String strTipoComprobanteContable = (String) joParametroContabilizacion.get("tipoComprobante");
        String strNombreComprobanteContable = (String) joParametroContabilizacion.get("nombre");
        boolean blnNumeracionAutomatica = (boolean) joParametroContabilizacion.get("numeracionAutomatica");


        String strFechaPSL = FuncionesFecha.formatearFecha(strFecha, "YYYY-mm-dd", "dd/mm/YYYY");

        // Obtenemos la division del almacen (PSL)
        almacen = new Almacen();
        almacen.setId(intIdAlmacen);
        almacen.consultarAlmacen();
        // The store's division becomes mendivision and ends the voucher comment.
        String strDivision = almacen.getDivision();

        /////////////////////////////////////////////////////////////////////
        // Consultamos los detalles a contabilizar de cada comprobante de //
        // de devolucion de caja                                          //
        /////////////////////////////////////////////////////////////////////

        devolucionCaja = new DevolucionCaja();
        devolucionCaja.setIdAlmacen(intIdAlmacen);
        devolucionCaja.setFecha(strFecha);
        // Only active returns of this store and date are summed.
        devolucionCaja.setEstado("activo");

        // Obtenemos el acumulado de devolucion de caja del dia
        joResultado = devolucionCaja.acumularDevolucionCaja();

        if ((boolean) joResultado.get("resultado")) {
            JSONArray jaDC = new JSONArray();
            jaDC = (JSONArray) joResultado.get("jaResultado");

            // Lines are numbered from 1, and each accumulated row adds two.
            int intIM = 1;

            // Enviamos los datos del encabezado para devolucion de caja
            // ya que el documento es por dia
            JSONObject joParametro = new JSONObject();

            // Le indicamos si la numeracion es automatica o manual
            joParametro.put("numeracionAutomatica", blnNumeracionAutomatica);

            // Fecha a la cual pertenece el movimiento
            joParametro.put("fecha", strFecha);
            // Element 1 of the split date is the month and element 0 the year.
            String[] arrayFecha = strFecha.split("-");

            // Memo comentario
            this.strMencomentario = strNombreComprobanteContable + " DEL " + strFechaPSL + " " + strDivision;
            joParametro.put("mendivision", strDivision);

            // Fuente es el tipo/clase de comprobante
            joParametro.put("menfuente", strTipoComprobanteContable);
            joParametro.put("menfechcont", strFechaPSL);
            joParametro.put("menperiodo", arrayFecha[1]);
            joParametro.put("menano", arrayFecha[0]);
            joParametro.put("mencodimoneextr", "COP");
            joParametro.put("mentipomone", "L");
            joParametro.put("menajusinfl", "N");
            joParametro.put("mencantidad", "0");
            joParametro.put("mencomentario", this.strMencomentario);
            joParametro.put("mengemele1librauxi", "0");
            joParametro.put("mengemele2librauxi", "0");
            joParametro.put("mengemele5librauxi", "0");
            JSONObject joResultadoEM = guardarEncabezadoMovimiento(joParametro);

            // A header failure stops the day before any line is written.
            if (!(boolean) joResultadoEM.get("resultado")) {

                logSincronizacion.escribirLog("contabilizacion", "Error en la contabilizacion del movimiento " + this.strMencomentario, null);
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", joResultado.get("mensaje") + " en contabilizacionReciboCajaDia");
                joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
                return joRespuesta;
            }

            Iterator<JSONObject> iteratorDC = jaDC.iterator();
            while (iteratorDC.hasNext()) {
                JSONObject joDC = new JSONObject();
                // Each accumulated row must carry its value as a Double, which the (double) cast
                // below unboxes.
                joDC = iteratorDC.next();

                // Obtenemos el valor del movimiento
                double dblValor = (double) joDC.get("valor");

                // Cargamos el movimiento para PSL
                joMovimiento = joParametro;

                // Fuente es el tipo/clase de comprobante
                joMovimiento.put("menfuente", strTipoComprobanteContable);

                // numero del secuencial interno
                joMovimiento.put("menseculine", Integer.toString(intIM));

                // Debit to 28050505 for the returned value.
                joMovimiento.put("mencuenta", "28050505");

                // 1 si debito y 2 si es credito
                joMovimiento.put("menoperacion", "1");

                // Definicion de grupo
                joMovimiento.put("menidenelem1", "99");
                joMovimiento.put("mencodielem1", "0");
                joMovimiento.put("mencondetsaldelem1", "0");
                joMovimiento.put("menidenelem2", "99");
                joMovimiento.put("mencodielem2", "0");
                joMovimiento.put("mencondetsaldelem2", "0");
                joMovimiento.put("menidenelem3", "3");// 3 es el NIT, porque 2 es la cedula
                joMovimiento.put("mencodielem3", "222222222");
                joMovimiento.put("mencondetsaldelem3", "1");
                joMovimiento.put("menidenelem4", "4"); // almacen
                // Element 4 carries the store prefix on the debit line.
                joMovimiento.put("mencodielem4", almacen.getPrefijo());
                joMovimiento.put("mencondetsaldelem4", "2");
                joMovimiento.put("menidenelem5", "99");
                joMovimiento.put("mencondetsaldelem5", "0");

                // Valor de la devolucion
                joMovimiento.put("menvalomoneloca", Double.toString(dblValor));
                joMovimiento.put("menvalobasereteiva", "0");
                joMovimiento.put("mendiasdife", "0");
                joMovimiento.put("mengemele3librauxi", "222222222");// NIT identificacion para libro auxiliar
                joMovimiento.put("mengemele4librauxi", "0");

                JSONObject joResultadoM = guardarMovimiento(joMovimiento);

                if ((boolean) joResultadoM.get("resultado")) {
                    intIM++;
                } else {
                    // A failed line returns immediately; the local voucher stays in estado
                    // proceso.
                    return joResultadoM;
                }

                // Ahora enviamos la contrapartida
                // Cargamos el movimiento para PSL
                joMovimiento = joParametro;

                // Fuente es el tipo/clase de comprobante
                joMovimiento.put("menfuente", strTipoComprobanteContable);

                // numero del secuencial interno
                joMovimiento.put("menseculine", Integer.toString(intIM));

                //cuenta CAJA
                joMovimiento.put("mencuenta", "11050501");

                // 1 si debito y 2 si es credito
                joMovimiento.put("menoperacion", "2");

                // Definicion de grupo
                joMovimiento.put("menidenelem1", "99");
                joMovimiento.put("mencodielem1", "0");
                joMovimiento.put("mencondetsaldelem1", "0");
                joMovimiento.put("menidenelem2", "99");
                joMovimiento.put("mencodielem2", "0");
                joMovimiento.put("mencondetsaldelem2", "0");
                joMovimiento.put("menidenelem3", "99");
                joMovimiento.put("mencodielem3", "0");
                joMovimiento.put("mencondetsaldelem3", "0");
                joMovimiento.put("menidenelem4", "99");
                joMovimiento.put("mencodielem4", "0");
                joMovimiento.put("mencondetsaldelem4", "0");
                joMovimiento.put("menidenelem5", "99");
                joMovimiento.put("mencondetsaldelem5", "0");

                // Valor de la devolucion
                joMovimiento.put("menvalomoneloca", Double.toString(dblValor));
                joMovimiento.put("menvalobasereteiva", "0");
                joMovimiento.put("mendiasdife", "0");
                joMovimiento.put("mengemele3librauxi", "0");
                joMovimiento.put("mengemele4librauxi", "0");

                // Credit side of the pair with the same value, so each row balances on its own:
                // 45000 debit against 45000 credit.
                joResultadoM = guardarMovimiento(joMovimiento);

                if ((boolean) joResultadoM.get("resultado")) {
                    intIM++;
                } else {
                    return joResultadoM;
                }

            }

            // Aplicamos la contabilizacion para documentos
            joResultadoAC = aplicarContabilizacion("documentos");
            // Applied only after all pairs are written.
            if ((boolean) joResultadoAC.get("resultado")) {
                // Actualizamos el numero de comprobante contable y su tipo
                devolucionCaja = new DevolucionCaja();

                // On success the day's returns of this store get the voucher type and number.
                devolucionCaja.setIdAlmacen(intIdAlmacen);
                devolucionCaja.setFecha(strFecha);
                devolucionCaja.setIdTipoComprobanteContable(strTipoComprobanteContable);
                devolucionCaja.setNumeroComprobanteContable(intNumeroComprobante);
                devolucionCaja.actualizarContabilizacionDevolucionCaja();

            }
        }

        return joResultadoAC;

    }

	

	
	private JSONObject contabilizacionReciboCajaDia ( JSONObject joParametroContabilizacion ) {
		// Posts one store's cash receipts for one day: a credit to 28050505 for the total, then
		// debits for card commission and net per bank group, and cash. Returns the apply result, a
		// failed line's reply, an error when the header fails, or the accumulation reply when
		// nothing could be summed.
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
		
		String strFechaPSL = FuncionesFecha.formatearFecha(strFecha,"YYYY-mm-dd","dd/mm/YYYY");
		almacen = new Almacen();
		almacen.setId(intIdAlmacen);
		almacen.consultarAlmacen();
		String strDivision = almacen.getDivision();
		
		// The entity id is read again here; empty or non-numeric gives 0.
		intIdEntidadBancariaDiners = 0;
		parametro = new Parametro();
		parametro.setParametro("idEntidadBancariaDiners");
		parametro.consultarParametro();
		if(parametro.getValor().length() > 0){ 
			try{ intIdEntidadBancariaDiners = Integer.parseInt(parametro.getValor()); } catch(Exception e){ intIdEntidadBancariaDiners = 0; }
		}
		
		reciboCaja = new ReciboCaja(); 
		reciboCaja.setIdAlmacen(intIdAlmacen);
		reciboCaja.setFecha(strFecha);
		reciboCaja.setEstado("activo");
		// Active receipts of this store and date, accumulated per payment method and entity.
		joResultado = reciboCaja.acumularReciboCaja();
		if( ((Boolean) joResultado.get("resultado")).booleanValue() ){
			JSONArray jaRC = new JSONArray();
			jaRC = (JSONArray) joResultado.get("jaResultado");
			int intIM = 1;	// Consecutivo del item de Movimientos
			
			joParametro.put("numeracionAutomatica",blnNumeracionAutomatica);
			joParametro.put("fecha",strFecha);
			String [] arrayFecha = strFecha.split("-");
	
			strMencomentario = strNombreComprobanteContable + " DEL " + strFechaPSL + " " + strDivision;
			joParametro.put("mendivision",strDivision);
			joParametro.put("menfuente",strTipoComprobanteContable);
			joParametro.put("menfechcont",strFechaPSL);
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
			// Methods 2 and 3 are split by entity; every other method counts as cash; all payments
			// add to the total.
			while (iteratorRC.hasNext()) {
				joRC = iteratorRC.next();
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
				dblValorPagoTotal += (Double) joRC.get("valorPago");
			}
			// Movimiento 28050505
			joMovimiento = joParametro;
			// The credit for the whole total is written even when it is 0. Worked balance: cash
			// 50000 and bank cards 100000 with 2000 commission give a 150000 credit against debits
			// 2000 + 98000 + 50000 = 150000.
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
			joMovimiento.put("menvalomoneloca", Double.toString(dblValorPagoTotal) );
			joMovimiento.put("menvalobasereteiva","0");
			joMovimiento.put("mendiasdife","0");
			joMovimiento.put("mengemele3librauxi", "222222222" );
			joMovimiento.put("mengemele4librauxi", "0");
			joResultadoM = this.guardarMovimiento(joMovimiento);
			if( !((Boolean) joResultadoM.get("resultado")).booleanValue() ){ return joResultadoM;}
			intIM++;
			// Movimiento 53051502 banco
			if( dblValorPagoBanco > 0 ){
				joMovimiento = joParametro;
				joMovimiento.put("menfuente",strTipoComprobanteContable);
				joMovimiento.put("menseculine",Integer.toString(intIM));
				// Bank commission debit to 53051502, with the gross card amount as base and the
				// bank third-party code.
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
				joMovimiento.put("menvalomoneloca", Double.toString(dblComisionBanco) );
				joMovimiento.put("menvalobasereteiva", Double.toString(dblValorPagoBanco) );
				joMovimiento.put("mendiasdife","0");
				joMovimiento.put("mengemele3librauxi", "890903938" );
				joMovimiento.put("mengemele4librauxi", "0");
				joResultadoM = this.guardarMovimiento(joMovimiento);
				if( !((Boolean) joResultadoM.get("resultado")).booleanValue() ){ return joResultadoM;}
				intIM++;
				// After the commission line the bank amount is reduced to its net for the deposit
				// line: 100000 − 2000 = 98000.
				dblValorPagoBanco = dblValorPagoBanco - dblComisionBanco;
				// Movimiento 11100504 banco
				joMovimiento = joParametro;
				joMovimiento.put("menfuente",strTipoComprobanteContable);
				joMovimiento.put("menseculine",Integer.toString(intIM));
				// The net bank amount is debited to 11100504 with code "142" in elements 2 and 4.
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
				// Same pair for the configured entity: a commission debit with the gross as base,
				// then the net deposit to 11100505.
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
				joMovimiento.put("menvalomoneloca", Double.toString(dblComisionDinners) );
				joMovimiento.put("menvalobasereteiva", Double.toString(dblValorPagoDinners) );
				joMovimiento.put("mendiasdife","0");
				joMovimiento.put("mengemele3librauxi", "860034313" );
				joMovimiento.put("mengemele4librauxi", "0");
				joResultadoM = this.guardarMovimiento(joMovimiento);
				if( !((Boolean) joResultadoM.get("resultado")).booleanValue() ){ return joResultadoM;}
				intIM++;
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
				// Cash is debited to the cash account only when positive.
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
	
			
			// Applied only after all lines succeed; on success the day's receipts of this store
			// get the voucher type and number.
			joResultadoAC = this.aplicarContabilizacion("documentos");
			if( ((Boolean) joResultadoAC.get("resultado")).booleanValue() ){
				reciboCaja = new ReciboCaja(); 
				reciboCaja.setIdAlmacen(intIdAlmacen);
				reciboCaja.setFecha(strFecha);
				reciboCaja.setIdTipoComprobanteContable(strTipoComprobanteContable);
				reciboCaja.setNumeroComprobanteContable(intNumeroComprobante);
				reciboCaja.actualizarContabilizacionReciboCaja(); 
			}
			return joResultadoAC;
		}
		else{
			// The accumulation failed: no header is written and its reply is returned.
			return joResultado;
		}
	}



	/**
	 * Contabiliza las devoluciones de venta liquidadas de un almacen en una fecha.
	 * 
	 * @param joParametroContabilizacion
	 * @return resultado de aplicar la contabilizacion, el del movimiento que fallo
	 *         o null si no se pudo guardar el encabezado
	 */
	private JSONObject contabilizacionDevolucionVentasDia(JSONObject joParametroContabilizacion) {
		JSONObject joResultado = new JSONObject();

		JSONObject joMovimiento = new JSONObject();

		JSONObject joResultadoAC = new JSONObject();

		int intIdAlmacen = (Integer) joParametroContabilizacion.get("idPunto");
		String strFecha = (String) joParametroContabilizacion.get("fecha");
		String strTipoComprobanteContable = (String) joParametroContabilizacion.get("tipoComprobante");
		String strNombreComprobanteContable = (String) joParametroContabilizacion.get("nombre");
		boolean blnNumeracionAutomatica = (Boolean) joParametroContabilizacion.get("numeracionAutomatica");
		String strFechaPSL = FuncionesFecha.formatearFecha(strFecha, "YYYY-mm-dd", "dd/mm/YYYY");

		// The store supplies the division for the header and its prefix for the tax and liability
		// lines.
		this.almacen = new Almacen();
		this.almacen.setId(intIdAlmacen);
		this.almacen.consultarAlmacen();
		String strDivision = this.almacen.getDivision();

		// Base account for the return lines; a two-digit suffix taken from the IVA rate completes
		// it.
		String strCtaDev = "417505";

		this.devolucionVenta = new DevolucionVenta();
		this.devolucionVenta.setIdAlmacen(intIdAlmacen);
		this.devolucionVenta.setFecha(strFecha);
		this.devolucionVenta.setEstado("liquidado");
		// Liquidated returns of this store and date, accumulated per IVA rate.
		joResultado = this.devolucionVenta.acumularDevolucionVenta();

		if (((Boolean) joResultado.get("resultado")).booleanValue()) {
			JSONArray jaDV = new JSONArray();

			int intIM = 1;

			JSONObject joParametro = new JSONObject();
			// numeracionAutomatica is boxed explicitly; guardarEncabezadoMovimiento unboxes it.
			joParametro.put("numeracionAutomatica", Boolean.valueOf(blnNumeracionAutomatica));
			joParametro.put("fecha", strFecha);
			String[] arrayFecha = strFecha.split("-");
			this.strMencomentario = strNombreComprobanteContable + " DEL " + strFechaPSL + " " + strDivision;

			joParametro.put("mendivision", strDivision);
			joParametro.put("menfuente", strTipoComprobanteContable);
			joParametro.put("menfechcont", strFechaPSL);
			joParametro.put("menperiodo", arrayFecha[1]);
			joParametro.put("menano", arrayFecha[0]);
			joParametro.put("mencodimoneextr", "COP");
			joParametro.put("mentipomone", "L");
			joParametro.put("menajusinfl", "N");
			joParametro.put("mencantidad", "0");
			joParametro.put("mencomentario", this.strMencomentario);
			joParametro.put("mengemele1librauxi", "0");
			joParametro.put("mengemele2librauxi", "0");
			joParametro.put("mengemele5librauxi", "0");
			// A header failure is logged and null is returned; contabilizarDocumentos does not
			// read the result.
			JSONObject joResultadoEM = guardarEncabezadoMovimiento(joParametro);
			if (!((Boolean) joResultadoEM.get("resultado")).booleanValue()) {
				this.logSincronizacion.escribirLog("contabilizacion", "Error en la contabilizacion del movimiento " + this.strMencomentario, null);
				return null;
			}

			double dblValorDevolucion = 0.0D;

			jaDV = (JSONArray) joResultado.get("jaResultado");
			Iterator<JSONObject> iteratorDV = jaDV.iterator();
			while (iteratorDV.hasNext()) {
				JSONObject joDV = iteratorDV.next();

				// dblBase holds the row's IVA rate, which picks the account suffix.
				double dblBase = ((Double) joDV.get("iva")).doubleValue();
				double dblValor = ((Double) joDV.get("valor")).doubleValue();
				// IVA is rounded to whole units and the net is value − IVA: 11600 with 1600 IVA
				// gives 10000 net.
				double dblValorIva = UtilNumero.redondearDecimal(((Double) joDV.get("valorIva")).doubleValue(), 0);
				double dblValorBruto = dblValor - dblValorIva;

				// The running total includes IVA and is credited at the end, balancing the debits.
				dblValorDevolucion += dblValor;

				if (dblBase > 0.0D) {
					System.out.println("lpq - dblBase: " + Double.toString(dblBase));
					// Suffix from the rate text: 16.0 prints as "16.0" and loses ".0" to become
					// "16", giving 41750516; 5.0 becomes "5" and, being below 10, is padded to
					// give 41750505.
					String strBase = Double.toString(dblBase).replace(".0", "");
					System.out.println("lpq - strBase: " + strBase);

					String strCta = "";
					if (dblBase < 10.0D) {
						strCta = strCtaDev + "0" + strBase;
					} else {
						strCta = strCtaDev + strBase;
					}

					joMovimiento = joParametro;
					joMovimiento.put("menfuente", strTipoComprobanteContable);
					joMovimiento.put("menseculine", Integer.toString(intIM));
					// strCta, built from the rate, is the debit account for the net amount.
					joMovimiento.put("mencuenta", strCta);
					joMovimiento.put("menoperacion", "1");
					joMovimiento.put("menidenelem1", "99");
					joMovimiento.put("mencodielem1", "0");
					joMovimiento.put("mencondetsaldelem1", "0");
					joMovimiento.put("menidenelem2", "99");
					joMovimiento.put("mencodielem2", "0");
					joMovimiento.put("mencondetsaldelem2", "0");
					joMovimiento.put("menidenelem3", "3");
					joMovimiento.put("mencodielem3", "222222222");
					joMovimiento.put("mencondetsaldelem3", "1");
					joMovimiento.put("menidenelem4", "99");
					joMovimiento.put("mencodielem4", "0");
					joMovimiento.put("mencondetsaldelem4", "0");
					joMovimiento.put("menidenelem5", "99");
					joMovimiento.put("mencondetsaldelem5", "0");
					joMovimiento.put("menvalomoneloca", Double.toString(dblValorBruto));
					joMovimiento.put("menvalobasereteiva", "0");
					joMovimiento.put("mendiasdife", "0");
					joMovimiento.put("mengemele3librauxi", "222222222");
					joMovimiento.put("mengemele4librauxi", "0");
					JSONObject joResultadoM = guardarMovimiento(joMovimiento);
					if (!((Boolean) joResultadoM.get("resultado")).booleanValue()) {
						return joResultadoM;
					}

					intIM++;

					// Tax debit to 24080506 with the net as base and the store prefix in element
					// 4.
					joMovimiento = joParametro;
					joMovimiento.put("menfuente", strTipoComprobanteContable);
					joMovimiento.put("menseculine", Integer.toString(intIM));
					joMovimiento.put("mencuenta", "24080506");
					joMovimiento.put("menoperacion", "1");
					joMovimiento.put("menidenelem1", "99");
					joMovimiento.put("mencodielem1", "0");
					joMovimiento.put("mencondetsaldelem1", "0");
					joMovimiento.put("menidenelem2", "2");
					joMovimiento.put("mencodielem2", "IVA16");
					joMovimiento.put("mencondetsaldelem2", "1");
					joMovimiento.put("menidenelem3", "3");
					joMovimiento.put("mencodielem3", "222222222");
					joMovimiento.put("mencondetsaldelem3", "1");
					joMovimiento.put("menidenelem4", "4");
					joMovimiento.put("mencodielem4", this.almacen.getPrefijo());
					joMovimiento.put("mencondetsaldelem4", "0");
					joMovimiento.put("menidenelem5", "99");
					joMovimiento.put("mencondetsaldelem5", "0");
					joMovimiento.put("menvalomoneloca", Double.toString(dblValorIva));
					joMovimiento.put("menvalobasereteiva", Double.toString(dblValorBruto));
					joMovimiento.put("mendiasdife", "0");
					joMovimiento.put("mengemele3librauxi", "222222222");
					joMovimiento.put("mengemele4librauxi", "0");
					joResultadoM = guardarMovimiento(joMovimiento);
					if (!((Boolean) joResultadoM.get("resultado")).booleanValue()) {
						return joResultadoM;
					}

					intIM++;
					// continue skips the zero-rate line written below.
					continue;
				}
				// Zero-rate rows debit 41750500 for their full value.
				String strCta = strCtaDev + "00";

				joMovimiento = joParametro;
				joMovimiento.put("menfuente", strTipoComprobanteContable);
				joMovimiento.put("menseculine", Integer.toString(intIM));
				joMovimiento.put("mencuenta", strCta);
				joMovimiento.put("menoperacion", "1");
				joMovimiento.put("menidenelem1", "99");
				joMovimiento.put("mencodielem1", "0");
				joMovimiento.put("mencondetsaldelem1", "0");
				joMovimiento.put("menidenelem2", "99");
				joMovimiento.put("mencodielem2", "0");
				joMovimiento.put("mencondetsaldelem2", "0");
				joMovimiento.put("menidenelem3", "3");
				joMovimiento.put("mencodielem3", "222222222");
				joMovimiento.put("mencondetsaldelem3", "1");
				joMovimiento.put("menidenelem4", "99");
				joMovimiento.put("mencodielem4", "0");
				joMovimiento.put("mencondetsaldelem4", "0");
				joMovimiento.put("menidenelem5", "99");
				joMovimiento.put("mencondetsaldelem5", "0");
				joMovimiento.put("menvalomoneloca", Double.toString(dblValor));
				joMovimiento.put("menvalobasereteiva", "0");
				joMovimiento.put("mendiasdife", "0");
				joMovimiento.put("mengemele3librauxi", "222222222");
				joMovimiento.put("mengemele4librauxi", "0");
				JSONObject joResultadoM = guardarMovimiento(joMovimiento);
				if (!((Boolean) joResultadoM.get("resultado")).booleanValue()) {
					return joResultadoM;
				}

				intIM++;
			}

			// Credit to 28050505 for all returns of the day, for example 11600 against debits of
			// 10000 and 1600.
			joMovimiento = joParametro;
			joMovimiento.put("menfuente", strTipoComprobanteContable);
			joMovimiento.put("menseculine", Integer.toString(intIM));
			joMovimiento.put("mencuenta", "28050505");
			joMovimiento.put("menoperacion", "2");
			joMovimiento.put("menidenelem1", "99");
			joMovimiento.put("mencodielem1", "0");
			joMovimiento.put("mencondetsaldelem1", "0");
			joMovimiento.put("menidenelem2", "99");
			joMovimiento.put("mencodielem2", "0");
			joMovimiento.put("mencondetsaldelem2", "0");
			joMovimiento.put("menidenelem3", "3");
			joMovimiento.put("mencodielem3", "222222222");
			joMovimiento.put("mencondetsaldelem3", "1");
			joMovimiento.put("menidenelem4", "4");
			joMovimiento.put("mencodielem4", this.almacen.getPrefijo());
			joMovimiento.put("mencondetsaldelem4", "2");
			joMovimiento.put("menidenelem5", "99");
			joMovimiento.put("mencondetsaldelem5", "0");
			joMovimiento.put("menvalomoneloca", Double.toString(dblValorDevolucion));
			joMovimiento.put("menvalobasereteiva", "0");
			joMovimiento.put("mendiasdife", "0");
			joMovimiento.put("mengemele3librauxi", "222222222");
			joMovimiento.put("mengemele4librauxi", "0");
			JSONObject joResultadoM = guardarMovimiento(joMovimiento);
			if (!((Boolean) joResultadoM.get("resultado")).booleanValue()) {
				return joResultadoM;
			}

			intIM++;

			this.itemDevolucionVenta = new ItemDevolucionVenta();
			this.itemDevolucionVenta.setIdAlmacen(intIdAlmacen);
			// The sapiens accumulation is requested with only the store id set on a new
			// ItemDevolucionVenta.
			joResultado = this.itemDevolucionVenta.acumularSapiensItemDevolucionVenta();
			if (((Boolean) joResultado.get("resultado")).booleanValue()) {
				try {
					JSONArray jaIDV = (JSONArray) joResultado.get("jaResultado");
					Iterator<JSONObject> iteratorIDV = jaIDV.iterator();
					while (iteratorIDV.hasNext()) {
						JSONObject joIDV = iteratorIDV.next();

						double dblCostoSapiens = ((Double) joIDV.get("valor")).doubleValue();

						if (dblCostoSapiens > 0.0D) {
							// Half the sapiens value, rounded: 20000 gives 10000, debited to
							// inventory and credited to cost, the reverse of the sales posting.
							dblCostoSapiens = UtilNumero.redondearDecimal(dblCostoSapiens * 0.5D, 0);

							joMovimiento = joParametro;
							joMovimiento.put("menfuente", strTipoComprobanteContable);
							joMovimiento.put("menseculine", Integer.toString(intIM));
							joMovimiento.put("mencuenta", "14350520");
							joMovimiento.put("menoperacion", "1");
							joMovimiento.put("menidenelem1", "99");
							joMovimiento.put("mencodielem1", "0");
							joMovimiento.put("mencondetsaldelem1", "0");
							joMovimiento.put("menidenelem2", "99");
							joMovimiento.put("mencodielem2", "0");
							joMovimiento.put("mencondetsaldelem2", "0");
							joMovimiento.put("menidenelem3", "3");
							joMovimiento.put("mencodielem3", "19497281");
							joMovimiento.put("mencondetsaldelem3", "1");
							joMovimiento.put("menidenelem4", "99");
							joMovimiento.put("mencodielem4", "0");
							joMovimiento.put("mencondetsaldelem4", "0");
							joMovimiento.put("menidenelem5", "99");
							joMovimiento.put("mencondetsaldelem5", "0");
							joMovimiento.put("menvalomoneloca", Double.toString(dblCostoSapiens));
							joMovimiento.put("menvalobasereteiva", "0");
							joMovimiento.put("mendiasdife", "0");
							joMovimiento.put("mengemele3librauxi", "19497281");
							joMovimiento.put("mengemele4librauxi", "0");
							joResultadoM = guardarMovimiento(joMovimiento);
							if (!((Boolean) joResultadoM.get("resultado")).booleanValue()) {
								return joResultadoM;
							}

							intIM++;

							joMovimiento = joParametro;
							joMovimiento.put("menfuente", strTipoComprobanteContable);
							joMovimiento.put("menseculine", Integer.toString(intIM));
							joMovimiento.put("mencuenta", "61355602");
							joMovimiento.put("menoperacion", "2");
							joMovimiento.put("menidenelem1", "99");
							joMovimiento.put("mencodielem1", "0");
							joMovimiento.put("mencondetsaldelem1", "0");
							joMovimiento.put("menidenelem2", "99");
							joMovimiento.put("mencodielem2", "0");
							joMovimiento.put("mencondetsaldelem2", "0");
							joMovimiento.put("menidenelem3", "99");
							joMovimiento.put("mencodielem3", "0");
							joMovimiento.put("mencondetsaldelem3", "0");
							joMovimiento.put("menidenelem4", "99");
							joMovimiento.put("mencodielem4", "0");
							joMovimiento.put("mencondetsaldelem4", "0");
							joMovimiento.put("menidenelem5", "99");
							joMovimiento.put("mencondetsaldelem5", "0");
							joMovimiento.put("menvalomoneloca", Double.toString(dblCostoSapiens));
							joMovimiento.put("menvalobasereteiva", "0");
							joMovimiento.put("mendiasdife", "0");
							joMovimiento.put("mengemele3librauxi", "0");
							joMovimiento.put("mengemele4librauxi", "0");
							joResultadoM = guardarMovimiento(joMovimiento);
							if (!((Boolean) joResultadoM.get("resultado")).booleanValue()) {
								return joResultadoM;
							}

							intIM++;
						}
					}

				} catch (Exception e) {
					// Errors in this block are printed, and posting continues to the apply step
					// with the lines already written.
					e.printStackTrace();
				}
			}

			// On success the returns of this store and date get the voucher type and number.
			joResultadoAC = aplicarContabilizacion("documentos");
			if (((Boolean) joResultadoAC.get("resultado")).booleanValue()) {
				this.devolucionVenta = new DevolucionVenta();
				this.devolucionVenta.setIdAlmacen(intIdAlmacen);
				this.devolucionVenta.setFecha(strFecha);
				this.devolucionVenta.setIdTipoComprobanteContable(strTipoComprobanteContable);
				this.devolucionVenta.setNumeroComprobanteContable(this.intNumeroComprobante);
				this.devolucionVenta.actualizarContabilizacionDevolucionVenta();
			}
		}
		return joResultadoAC;
	}





	/**
	 * Listar las facturas liquidadas que aun no se han exportado; las que estan en
	 * PSL se procesan y a las demas se les actualiza el estado del item de factura
	 * en sapiens.
	 * 
	 * @return
	 */
	private JSONObject exportarFacturas() {
		JSONObject joFuente = new JSONObject();
		new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;

		// idAtributoConsignacion must be numeric: an empty, missing or non-numeric value makes
		// parseInt throw NumberFormatException, and the method returns before listing any invoice.
		parametro = new Parametro();
		parametro.setParametro("idAtributoConsignacion");
		parametro.consultarParametro();
		try {
			this.idAtributoConsignacion = Integer.parseInt(parametro.getValor());
		} catch (NumberFormatException e) {
			joRespuesta = new JSONObject();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "No ha definido el id del atributo de consignacion");
			return joRespuesta;
		}

		joCampo = new JSONObject();
		jaCampos = new JSONArray();
		joParametros = new JSONObject();
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
		joFactura = new JSONObject();

		// Parametos para el PosWS
		joCampo.put("campo", "id_caja");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "numero");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "fecha");
		joCampo.put("tipo", "date");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "hora");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "cj.descripcion as nombre_caja");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "cj.prefijo as prefijo_caja");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "documento");
		joCampo.put("tipo", "long");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "alm.prefijo as prefijo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		// Pending means liquidated with a null export date and a null export state; stamping
		// either takes the invoice out of the list.
		joCondicion.put("campo", "fac.estado");
		joCondicion.put("valor", "liquidada");
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "fac.fecha_exportacion");
		joCondicion.put("valor", "null");
		joCondicion.put("tipo", "null");
		joCondicion.put("operador", " is ");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "fac.estado_exportacion");
		joCondicion.put("valor", "null");
		joCondicion.put("tipo", "null");
		joCondicion.put("operador", " is ");
		jaCondiciones.add(joCondicion);

		// The register joins to its store so the store prefix, used in validation and as the
		// origin warehouse, comes with each row.
		joParametros.put("tabla",
				"factura fac inner join caja cj on fac.id_caja = cj.id inner join almacen alm on cj.id_almacen = alm.id ");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		// Rows are handled in register and number order.
		joParametros.put("orderBy", "id_caja, numero");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", 0L);
		joParametros.put("cantidadRegistros", 0L);

		// Parametos para la respuesta del WS
		joRespuesta = new JSONObject();

		// Parametros para el metodo WS, con accion listarTabla
		joFactura.put("accion", "listarTabla");
		joFactura.put("jsonParametros", joParametros);

		System.out.println("lpq - joParametros listado facturas: " + joParametros.toString());
		try {
			slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			// The reply is parsed from text; any exception returns resultado false with no invoice
			// handled.
			joResultado = (JSONObject) (new JSONParser()).parse(posWS.WSPos("general", joFactura.toString()));
		} catch (Exception e) {
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en la consulta");
			return joRespuesta;
		}

		if (joResultado.get("resultado").toString().equals("true")) {
			jaResultado = (JSONArray) joResultado.get("jsonResultado");
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			while (joIterator.hasNext()) {
				JSONObject joFila = (JSONObject) joIterator.next();
				System.out.println("lpq - va a buscar en psl");
				// An invoice with at least one item that validates externally is exported;
				// otherwise it is stamped "sapiens" and its items are marked.
				if (buscarFacturaPSL(joFila)) {
					System.err.println("lpq - encontro en psl");
					procesarFactura(joFila);
				} else {
					System.err.println("lpq - No encontro en psl");
					actualizarFechaExportacionFactura(joFila, "sapiens");
					JSONObject joIF = new JSONObject();
					int idCaja = Integer.parseInt((String) joFila.get("id_caja"));
					int numeroFactura = Integer.parseInt((String) joFila.get("numero"));
					joIF.put("idCaja", idCaja);
					joIF.put("numero", numeroFactura);
					// prefijoAlmacen lets actualizarEstadoItemFacturaSapiens repeat the external
					// check per item.
					joIF.put("prefijoAlmacen", joFila.get("prefijo"));
					joResultado = actualizarEstadoItemFacturaSapiens(joIF);
				}
			}
		}
		// On the normal path the returned object is empty; run() ignores it.
		return joRespuesta;
	}





    /**
     * Stamps one invoice, identified by register and number, with the pass timestamp and the
     * destination "psl" or "sapiens".
     */
    private void actualizarFechaExportacionFactura(JSONObject joFila, String strDestino) {

        int idCaja;
        int numero;

        idCaja = Integer.parseInt((String) joFila.get("id_caja"));
        numero = Integer.parseInt((String) joFila.get("numero"));

        factura = new Factura();
        factura.setIdCaja(idCaja);
        factura.setNumero(numero);
        factura.setFechaExportacion(fecha + " " + hora);
        factura.setEstadoExportacion(strDestino);
        factura.actualizarFechaExportacionFactura();
    }

    // Verifica si algun articulo de la factura existe en la plataforma de destino
    private boolean buscarFacturaPSL(JSONObject joFila) {

        // Returns true at the first item whose code resolves to a local article that validates
        // externally; false when none do or when the listing fails.
        int idCaja;
        int numero;
        int intIdArticulo;
        String strPrefijoAlmacen;

        idCaja = Integer.parseInt((String) joFila.get("id_caja"));
        numero = Integer.parseInt((String) joFila.get("numero"));
        strPrefijoAlmacen = (String) joFila.get("prefijo");
        itemFactura = new ItemFactura();
        itemFactura.setIdCaja(idCaja);
        itemFactura.setNumero(numero);

        joResultado = itemFactura.listarItemFactura();
        // Si la consulta fue bien continuo
        if ((Boolean) joResultado.get("resultado")) {

            // This listing returns its rows under jsonResultado.
            jaResultado = (JSONArray) joResultado.get("jsonResultado");

            Iterator<JSONObject> joIterator = jaResultado.iterator();
            while (joIterator.hasNext()) {

                JSONObject joIF = joIterator.next();

                codigoArticulo = new CodigoArticulo();
                codigoArticulo.setCodigo((String) joIF.get("codigoArticulo"));
                intIdArticulo = codigoArticulo.buscarIdArticulo();

                if (intIdArticulo > 0) {

                    articulo = new Articulo();
                    articulo.setId(intIdArticulo);
                    articulo.consultarArticulo();

                    // Buscar articulo en otra base de datos
                    if (consultarArticuloAlmacen(strPrefijoAlmacen,articulo.getCodigo())) {
                        return true;
                    }
                }
            }

            return false;
        } else {
            return false;
        }
    }

    private boolean consultarArticuloAlmacen(String strPrefijoAlmacen, String strCodigo) {

        // Same check as consultarCostoArticuloAlmacen: lamina_validaritempos with the code and
        // "01", true only for resultadopsl "S". It reads the joPE field, which
        // obtenerUltimaExportacion or procesarItemFactura has loaded.
        JSONObject joProcedimiento = new JSONObject();
        JSONObject joParametro = new JSONObject();
        JSONArray jaParametrosIn = new JSONArray();
        JSONArray jaParametrosOut = new JSONArray();

        joProcedimiento.put("procedimiento", "lamina_validaritempos");

        joParametro = new JSONObject();
        joParametro.put("valor", strCodigo);
        joParametro.put("tipo", "string");
        jaParametrosIn.add(joParametro);

        joParametro = new JSONObject();
        joParametro.put("valor", "01");
        joParametro.put("tipo", "string");
        jaParametrosIn.add(joParametro);

        joParametro = new JSONObject();
        joParametro.put("valor", "resultadopsl");
        joParametro.put("tipo", "string");
        jaParametrosOut.add(joParametro);

        joParametro = new JSONObject();

        joProcedimiento.put("jaParametrosIn", jaParametrosIn);
        joProcedimiento.put("jaParametrosOut", jaParametrosOut);

        try {

            DataBase dataBaseExt = new DataBase((String) joPE.get("tipoBDExt"), (String) joPE.get("nombreBDExt"),
                    (String) joPE.get("usuarioBDExt"), (String) joPE.get("passwordBDExt"),
                    (String) joPE.get("hostBDExt"), (Integer) joPE.get("puertoBDExt"));

            joResultado = dataBaseExt.ejecutarProcedimientoPSL(joProcedimiento);

            System.out.println("xyz - joRespuesta Procedimiento: "+joResultado.toString());

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // Si la consulta fue bien continuo
        if ((Boolean) joResultado.get("resultado")) {

            if (joResultado.get("resultadopsl").equals("S")) {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }
    }

    private void procesarFactura(JSONObject joFila) {

        // Exports one invoice in two passes that share its comment: own-stock items under type
        // PPOS with control suffix "P", then consignment items under CPOS with suffix "C". Each
        // pass writes its detail rows and, only if that reports success, its header. Finally items
        // unknown locally or failing validation are marked "sapiens".
        JSONObject joIF = new JSONObject();
        int idCaja;
        int numeroFactura;
        String strControl;
        String strTipoDocumento;

        // Obtener los parametros de la base de datos externa
        parametrosExterno = new ParametrosExterno();
        // Fresh connection parameters for all external writes of this invoice.
        joPE = parametrosExterno.obtenerParametros();        

        // Armar comentario
        strControl = joFila.get("id_caja") + "_" + joFila.get("numero");
        // Control key is register id, underscore, invoice number, later suffixed P or C: register
        // 3 and invoice 120 give "3_120P" and "3_120C". The comment is " FAC: " + register prefix
        // + number + " FECHA: " + reformatted date + " " + time, and both headers and all details
        // of this invoice carry it.
        strComentario=" FAC: "+(String) joFila.get("prefijo_caja")+(String) joFila.get("numero")+" FECHA: "+FuncionesFecha.formatearFecha((String) joFila.get("fecha"), "YYYY-mm-dd", "dd/mm/YYYY")+" "+joFila.get("hora");

        //****** 1. Insercion encabezado propios ******/
        //añado P para incluir mercancia propia
        strTipoDocumento = "PPOS";
        // Extraer datos adicionales necesarios de la factura
        idCaja = Integer.parseInt((String) joFila.get("id_caja"));
        numeroFactura = Integer.parseInt((String) joFila.get("numero"));
        joIF.put("idCaja", idCaja);
        joIF.put("numero", numeroFactura);
        joIF.put("control", strControl + "P");
        joIF.put("nombreCaja", joFila.get("nombre_caja"));
        // The flag is text; "false" asks ItemFactura for own-stock items.
        joIF.put("itemConsignacion", "false");
        joIF.put("tipoDocumento", strTipoDocumento);
        // procesarItemFactura reports false when the control already exists externally, when no
        // item was written, or when a write failed, and in those cases no header is written.
        joIF.put("prefijoAlmacen", (String) joFila.get("prefijo"));

        // Procesar items de ventas de la factura
        joResultado = procesarItemFactura(joIF);

        // Si se guardaron o actualizaron bien los items actualizo el encabezado.
        if ((Boolean) joResultado.get("resultado")) {

            System.err.println("xyz -- va a procesar los propios");

            // Armar el control para actualizar encabezado
            joFila.put("control", strControl + "P");
            // Enviar tipo documento
            joFila.put("tipoDocumento", strTipoDocumento);

            joResultado = guardarEncabezadoFacturaPSL(joFila);
            System.err.println("xyz - joResultado guardar encabezado factura: " + joResultado.toString());
        }

        //****** 2. Insercion items consignacion ******/
        //añado C para incluir mercancia por consignacion
        strTipoDocumento = "CPOS";
        // Extraer datos adicionales necesarios de la factura
        joIF = new JSONObject();
        // A new request object for the consignment pass; this is also the object passed to the
        // final sapiens marking.
        joIF.put("idCaja", idCaja);
        joIF.put("numero", numeroFactura);
        joIF.put("control", strControl + "C");
        joIF.put("nombreCaja", joFila.get("nombre_caja"));
        joIF.put("itemConsignacion", "true");
        joIF.put("tipoDocumento", strTipoDocumento);
        joIF.put("prefijoAlmacen", (String) joFila.get("prefijo"));

        // Procesar items de ventas de la factura
        joResultado = procesarItemFactura(joIF);

        // Si se guardaron o actualizaron bien los items actualizo el encabezado.
        if ((Boolean) joResultado.get("resultado")) {

            System.err.println("xyz -- va a procesar los de consignacion");

            // Armar el control para actualizar encabezado
            joFila.put("control", strControl + "C");

            // Enviar tipo documento
            joFila.put("tipoDocumento", strTipoDocumento);

            joResultado = guardarEncabezadoFacturaPSL(joFila);
        }

        // Actualizar el estado de los items de factura en sapiens
        System.err.println("xyz -- va a procesar los items de factura de sapiens");
        // Uses idCaja, numero and prefijoAlmacen from joIF, which are the same in both passes.
        actualizarEstadoItemFacturaSapiens(joIF);
    }

    private JSONObject guardarEncabezadoFacturaPSL(JSONObject joFila) {

        // Inserts the invoice header into in_imposalienca; on success stamps the invoice "psl",
        // runs sp_registrar_proceso for a SAL process, writes the identifier onto headers with
        // this comment, and processes the import. Its reply reflects only the insert.
        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaConsulta = new JSONArray();
        JSONArray jaAcciones = new JSONArray();
        JSONObject joRespuesta = new JSONObject();
        joFactura = new JSONObject();
        joCampo = new JSONObject();
        joParametros = new JSONObject();

        // Datos a grabar en el encabezado de la factura remota
        joCampo.put("campo", "isecompania");
        // Company "01", consecutive "1", the P or C control and type, the store prefix as origin
        // warehouse and the customer document as third party make up the header.
        joCampo.put("valor", "01");
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "isecontrol");
        joCampo.put("valor", joFila.get("control"));
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "isetipodocu");
        joCampo.put("valor", joFila.get("tipoDocumento"));
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "isetipocons");
        joCampo.put("valor", joFila.get("tipoDocumento"));
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "iseconsecutivo");
        joCampo.put("valor", "1");
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "isebodeorig");
        joCampo.put("valor", joFila.get("prefijo"));
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "isetercero");
        joCampo.put("valor", joFila.get("documento"));
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "isecomentario");
        joCampo.put("valor", strComentario);
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);

        // Jason para accion en factura
        joFactura.put("tabla", "in_imposalienca");
        joFactura.put("camposAccion", jaCamposAccion);
        joFactura.put("retornaId", false);
        // Añadir factura a transaccion DB
        jaAcciones.add(joFactura);
        // Se pone en blanco la llave (jaContole) para que se desarrolle sin esta restriccion
        joParametros.put("jsonConsulta", jaConsulta);
        joParametros.put("jsonPrincipal", jaAcciones);

        try {

            DataBase dataBaseExt = new DataBase((String) joPE.get("tipoBDExt"), (String) joPE.get("nombreBDExt"),
                    (String) joPE.get("usuarioBDExt"), (String) joPE.get("passwordBDExt"),
                    (String) joPE.get("hostBDExt"), (Integer) joPE.get("puertoBDExt"));

            joResultado = dataBaseExt.grabarExterna(joParametros, true);

        } catch (Exception e) {
            e.printStackTrace();
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error grabando");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        }

        // Si la consulta fue bien continuo
        if ((Boolean) joResultado.get("resultado")) {

            // Stamping happens in each pass that writes a header, so an invoice exported in both
            // passes is stamped twice with the same values.
            joRespuesta.put("resultado", true);
            // Actualizar la fecha de exportacion
            actualizarFechaExportacionFactura(joFila, "psl");

            // Agregar el documento

            JSONObject joProcedimiento = new JSONObject();
            JSONObject joParametro = new JSONObject();
            JSONArray jaParametrosIn = new JSONArray();
            JSONArray jaParametrosOut = new JSONArray();

            // Inputs: company "01", user text "ATPOSMOVIL", options "|Liberar=S|", type "SAL";
            // outputs identificador (int) and mensaje.
            joProcedimiento.put("procedimiento", "sp_registrar_proceso");

            joParametro.put("valor", "01");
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
            joParametro.put("valor", "SAL");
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

            try {

                DataBase dataBaseExt = new DataBase((String) joPE.get("tipoBDExt"), (String) joPE.get("nombreBDExt"),
                        (String) joPE.get("usuarioBDExt"), (String) joPE.get("passwordBDExt"),
                        (String) joPE.get("hostBDExt"), (Integer) joPE.get("puertoBDExt"));

                joResultado = dataBaseExt.ejecutarProcedimientoPSL(joProcedimiento);

                System.out.println("xyz - joRespuesta Procedimiento: "+joResultado.toString());

            } catch (Exception e) {
                e.printStackTrace();
                // An exception becomes resultado false, skipping the rest of the chain.
                joResultado = new JSONObject();
                joResultado.put("resultado", false);
            }

            // Si la consulta fue bien continuo
            if ((Boolean) joResultado.get("resultado")) {

                // Obtener el nuevo numero de identificacion
                int iseidentificador = (Integer) joResultado.get("identificador");

                // Armar el comentario del identificador
                JSONObject joISE = new JSONObject();
                // The identifier must come back as an Integer; it is used for the update and for
                // the processing call.
                joISE.put("isecomentario", strComentario);
                joISE.put("iseidentificador", joResultado.get("identificador"));

                // Headers are matched on isecomentario equal to strComentario.
                joResultado = actualizarImportacionPSL(joISE);

                // Si la consulta fue bien continuo
                if ((Boolean) joResultado.get("resultado")) {
                    // Procesar el identificador recien ingresado

                    joProcedimiento = new JSONObject();
                    joParametro = new JSONObject();
                    jaParametrosIn = new JSONArray();
                    jaParametrosOut = new JSONArray();

                    joProcedimiento.put("procedimiento", "sp_registrar_proceso");

                    joParametro.put("valor", "01");
                    joParametro.put("tipo", "string");
                    jaParametrosIn.add(joParametro);

                    joParametro = new JSONObject();
                    joParametro.put("valor", Integer.toString(iseidentificador));
                    joParametro.put("tipo", "int");
                    jaParametrosIn.add(joParametro);

                    joParametro = new JSONObject();
                    joParametro.put("valor", "mensaje");
                    joParametro.put("tipo", "string");
                    jaParametrosOut.add(joParametro);

                    joProcedimiento.put("jaParametrosIn", jaParametrosIn);
                    joProcedimiento.put("jaParametrosOut", jaParametrosOut);

                    try {

                        DataBase dataBaseExt = new DataBase((String) joPE.get("tipoBDExt"), (String) joPE.get("nombreBDExt"),
                                (String) joPE.get("usuarioBDExt"), (String) joPE.get("passwordBDExt"),
                                (String) joPE.get("hostBDExt"), (Integer) joPE.get("puertoBDExt"));

                        // The processing call takes the identifier directly; its reply is only
                        // printed.
                        joResultado = dataBaseExt.ejecutarProcedimientoProcesarImportacion(iseidentificador);

                        System.out.println("xyz - joRespuesta Importacion: "+joResultado.toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }   


                }else{
                    // A failure to write the identifier is only printed; the reply still says
                    // resultado true.
                    System.err.println("Error en actualizacion");
                    // Error actualizando importacion

                }
            }

        } else {
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error grabando");
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        }

        return joRespuesta;
    }

    public JSONObject guardarEncabezadoMovimiento(JSONObject joParametro) {

        // Starts a voucher: takes the next number (automatic) or numeroDocumento (manual), saves
        // the local voucher in estado proceso, resets the line accumulators and inserts the header
        // row (menseculine 0) into co_movimentra. It must run before guardarMovimiento, which
        // reads the mencomprobante it adds to joParametro.
        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaConsulta = new JSONArray();
        JSONArray jaAcciones = new JSONArray();
        JSONObject joRespuesta = new JSONObject();
        joFactura = new JSONObject();
        joCampo = new JSONObject();
        joParametros = new JSONObject();

        // Actualizar el consecutivo
        comprobanteContable = new ComprobanteContable();
        // menfuente carries the voucher type id.
        comprobanteContable.setIdTipoComprobanteContable((String) joParametro.get("menfuente"));

        // Numerar el comprobante
        if ((Boolean) joParametro.get("numeracionAutomatica")) {

            // Automatic numbering asks comprobanteContable for numeroSiguiente; a failure is
            // logged and returned before anything is written.
            JSONObject joResultadoCC = comprobanteContable.calcularSiguienteNumeroComprobanteContable();

            if (!(Boolean) joResultadoCC.get("resultado")) {

                // Escribir en el log
                logSincronizacion.escribirLog("contabilizacion", (String) joResultadoCC.get("mensaje"), null);

                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", joResultadoCC.get("mensaje") + " en guardarEncabezadoMovimiento");
                joRespuesta.put("codigoDB", joResultadoCC.get("codigoDB"));
                return joRespuesta;
            }

            // numeroSiguiente must be an Integer.
            intNumeroComprobante = (Integer) joResultadoCC.get("numeroSiguiente");
        }else{
            // Sin numero de documento no se puede numerar a mano
            if (joParametro.get("numeroDocumento") == null) {
                // Manual numbering requires an Integer numeroDocumento in joParametro; without it
                // the reply carries codigoDB "4". The daily posting methods in this class do not
                // set that key.
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Sin numero de documento para la numeracion manual en guardarEncabezadoMovimiento");
                joRespuesta.put("codigoDB", "4");
                return joRespuesta;
            }
            intNumeroComprobante = (Integer) joParametro.get("numeroDocumento");
        }

        // Written into the caller's map, so the same number appears on the header and on every
        // line built from that map.
        joParametro.put("mencomprobante", Integer.toString(intNumeroComprobante));

        // Grabar el comprobante contable
        comprobanteContable.setNumero(intNumeroComprobante);
        comprobanteContable.setFecha((String) joParametro.get("fecha"));
        comprobanteContable.setDetalle((String) joParametro.get("mencomentario"));
        comprobanteContable.setCentroCosto((String) joParametro.get("mendivision"));
        // The local voucher is saved as proceso before the external header; aplicarContabilizacion
        // later turns it into contabilizado or error.
        comprobanteContable.setEstado("proceso");

        JSONObject joResultadoCC = comprobanteContable.grabarComprobanteContable();

        // Si hubo algun error en la respuesta
        if (!(Boolean) joResultadoCC.get("resultado")) {

            // Escribir en el log
            logSincronizacion.escribirLog("contabilizacion", joResultadoCC.get("mensaje") + " en grabarComprobanteContable", null);

            return joResultadoCC;
        }

        // The accumulators are reset only after the local save succeeded; the callers write no
        // lines after a failed header.
        joMovimientoContable = new JSONObject();
        jaMovimientoContable = new JSONArray();
        // Inicializar valores
        dblValorDebito = 0;
        dblValorCredito = 0;

        joCampo.put("campo", "mencomprobante");
        joCampo.put("valor", joParametro.get("mencomprobante"));
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "menfuente");
        joCampo.put("valor", joParametro.get("menfuente"));
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "menlote");
        joCampo.put("valor", "0");
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "mendivision");
        joCampo.put("valor", joParametro.get("mendivision"));
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "mencomentario");
        joCampo.put("valor", joParametro.get("mencomentario"));
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "menseculine");
        // menseculine "0" identifies the header row, lines start at 1, and
        // actualizarContabilizacionPSL finds the header by this value.
        joCampo.put("valor", "0");
        joCampo.put("tipo", "int");
        jaCamposAccion.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "menperiodo");
        joCampo.put("valor", joParametro.get("menperiodo"));
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "menano");
        joCampo.put("valor", joParametro.get("menano"));
        joCampo.put("tipo", "string");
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

        // Jason para accion en factura
        joFactura.put("tabla", "co_movimentra");
        joFactura.put("camposAccion", jaCamposAccion);
        joFactura.put("retornaId", false);
        // Añadir factura a transaccion DB
        jaAcciones.add(joFactura);
        // Se pone en blanco la llave (jaContole) para que se desarrolle sin esta restriccion
        joParametros.put("jsonConsulta", jaConsulta);
        joParametros.put("jsonPrincipal", jaAcciones);

        try {

            DataBase dataBaseExt = new DataBase((String) joPE.get("tipoBDExt"), (String) joPE.get("nombreBDExt"),
                    (String) joPE.get("usuarioBDExt"), (String) joPE.get("passwordBDExt"),
                    (String) joPE.get("hostBDExt"), (Integer) joPE.get("puertoBDExt"));

            // Insert with no prior lookup, as jsonConsulta is empty.
            joResultado = dataBaseExt.grabarExterna(joParametros, true);

            System.out.println("xyz - joRespuesta guardarEncabezadoMovimiento: "+joResultado.toString());

        } catch (Exception e) {
            e.printStackTrace();
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error grabando");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        }

        // Si la consulta fue bien continuo
        if ((Boolean) joResultado.get("resultado")) {

            joRespuesta.put("resultado", true);

        } else {
            joRespuesta.put("resultado", false);
            // The database message is carried with a suffix naming this method.
            joRespuesta.put("mensaje", joResultado.get("mensaje") + " error en guardarEncabezadoMovimiento");
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        }

        return joRespuesta;
    }

	
	
	
	
	
	
	
	private JSONObject actualizarContabilizacionPSL(JSONObject joMEM) {
		// Writes menidentificador onto the co_movimentra header row, the one with this comment and
		// menseculine 0. Uses a local joPE; a swallowed exception leaves joResultado empty and the
		// answer false.
		parametrosExterno = new ParametrosExterno();
		JSONObject joPE = parametrosExterno.obtenerParametros();
		
		JSONObject joRespuesta = new JSONObject();
		joResultado = new JSONObject();
		joParametros = new JSONObject();
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
		joCampo = new JSONObject();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaConsulta = new JSONArray();
		JSONObject joImpo = new JSONObject();
		JSONObject joConsulta = new JSONObject();
	
		joCampo.put ("campo", "menidentificador");
		joCampo.put ("valor", Integer.toString((Integer) joMEM.get("menidentificador")));
		joCampo.put ("tipo","string");
		jaCamposAccion.add (joCampo);
		
		joCondicion.put ("campo","mencomentario");
		joCondicion.put ("valor", joMEM.get("mencomentario"));
		joCondicion.put ("tipo","string");
		joCondicion.put ("operador", "=");
		jaCondiciones.add(joCondicion);
		joCondicion = new JSONObject();
		// This second condition limits the update to the header row; actualizarMovimientoPSL has
		// only the comment condition.
		joCondicion.put ("campo","menseculine");
		joCondicion.put ("valor", "0");
		joCondicion.put ("tipo","int");
		joCondicion.put ("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joImpo.put ("tabla", "co_movimentra");
		joImpo.put ("camposAccion", jaCamposAccion);
		joImpo.put ("condiciones", jaCondiciones);		
		
		jaConsulta.add(joConsulta);
		
		joParametros.put ("jsonConsulta", jaConsulta);
		joParametros.put ("jsonPrincipal", joImpo);		
		
		
		try {				
			DataBase dataBaseExt = new DataBase ((String) joPE.get("tipoBDExt"), 
				(String) joPE.get("nombreBDExt"), 
				(String) joPE.get("usuarioBDExt"), 
				(String) joPE.get("passwordBDExt"), 
				(String) joPE.get("hostBDExt"), 
				(Integer) joPE.get("puertoBDExt"));
			
			joResultado = dataBaseExt.actualizarExterna(joParametros, true);
			
		} catch (Exception e) {
		}		
		
		if(Boolean.TRUE.equals(joResultado.get("resultado"))) {
			joRespuesta.put("resultado", true);
		}else {
			joRespuesta.put("resultado", false);	
			joRespuesta.put("mensaje", "Error en actualizacion contabilizacion PSL");				
		}
		
		return joRespuesta;		
	}
	
	private JSONObject actualizarImportacionPSL(JSONObject joISE) {
		// Sets iseidentificador on in_imposalienca headers whose isecomentario equals the given
		// text, with the same reset-and-check pattern as the other update helpers, so an exception
		// answers false.
		parametrosExterno = new ParametrosExterno();
		JSONObject joPE = parametrosExterno.obtenerParametros();
		
		JSONObject joRespuesta = new JSONObject();
		joResultado = new JSONObject();
		joParametros = new JSONObject();
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
		joCampo = new JSONObject();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaConsulta = new JSONArray();
		JSONObject joImpo = new JSONObject();
		JSONObject joConsulta = new JSONObject();
	
		joCampo.put ("campo", "iseidentificador");
		joCampo.put ("valor", Integer.toString((Integer) joISE.get("iseidentificador")));
		joCampo.put ("tipo","string");
		jaCamposAccion.add (joCampo);
		
		joCondicion.put ("campo","isecomentario");
		joCondicion.put ("valor", joISE.get("isecomentario"));
		joCondicion.put ("tipo","string");
		joCondicion.put ("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joImpo.put ("tabla", "in_imposalienca");
		joImpo.put ("camposAccion", jaCamposAccion);
		joImpo.put ("condiciones", jaCondiciones);		
		
		jaConsulta.add(joConsulta);
		
		joParametros.put ("jsonConsulta", jaConsulta);
		joParametros.put ("jsonPrincipal", joImpo);		
		
		
		try {				
			DataBase dataBaseExt = new DataBase ((String) joPE.get("tipoBDExt"), 
				(String) joPE.get("nombreBDExt"), 
				(String) joPE.get("usuarioBDExt"), 
				(String) joPE.get("passwordBDExt"), 
				(String) joPE.get("hostBDExt"), 
				(Integer) joPE.get("puertoBDExt"));
			
			joResultado = dataBaseExt.actualizarExterna(joParametros, true);
			
		} catch (Exception e) {
		}		
		
		if(Boolean.TRUE.equals(joResultado.get("resultado"))) {
			joRespuesta.put("resultado", true);
		}else {
			joRespuesta.put("resultado", false);	
			joRespuesta.put("mensaje", "Error en actualizacion importacion PSL");				
		}
		
		return joRespuesta;		
	}
	
	private JSONObject procesarItemFactura (JSONObject joParametros) {
		// Exports one pass (own or consignment) of an invoice's items. It first stops when the
		// control already appears in in_imposalienca or in_trassalienca, then lists items one by
		// one or accumulated per article, writes validated ones to in_imposalideta marked "psl",
		// marks the rest "sapiens", and reports true only when at least one write succeeded and
		// none failed.
		JSONObject joRespuesta = new JSONObject();
		
		String nombreCaja = (String) joParametros.get("nombreCaja");
		int numeroFactura = (Integer) joParametros.get("numero");
		String isdcontrol = (String) joParametros.get("control");
		
		// Kept in the field and passed to ItemFactura to choose which item set is listed.
		strItemConsignacion = (String) joParametros.get("itemConsignacion");
		String strTipoDocumento = (String) joParametros.get("tipoDocumento");
		String strPrefijoAlmacen = (String) joParametros.get("prefijoAlmacen");
		
		// Starts false, so a pass with no exported item reports false and procesarFactura writes
		// no header for it; blnFalloItem keeps one failure from being hidden by a later success.
		boolean procesoItemFactura = false;
		boolean blnFalloItem = false;
		
		
		parametrosExterno = new ParametrosExterno();
		// joPE is reloaded, which also serves consultarTablaPSL and consultarArticuloAlmacen
		// below.
		joPE = parametrosExterno.obtenerParametros();
		
		// Si el control ya existe en PSL no se vuelve a exportar
		jaCampos = new JSONArray();
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
		joTablaPSL = new JSONObject();
	
		jaCampos.add ("isecontrol");
		joCondicion.put ("campo","isecontrol");
		joCondicion.put ("valor", isdcontrol);
		joCondicion.put ("tipo", "string");
		joCondicion.put ("operador", "=");
		jaCondiciones.add(joCondicion);	
		
		// A true resultado from this lookup is taken as the control already being present, and the
		// pass stops with resultado false.
		joResultado = consultarTablaPSL (jaCampos, jaCondiciones, "in_imposalienca");
		
		if((Boolean) joResultado.get("resultado")) {						
			joRespuesta = new JSONObject();
			joRespuesta.put("resultado", false);
			
			return joRespuesta;			
		}
		
		jaCampos = new JSONArray();
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
	
		jaCampos.add ("tsecontrol");
		joCondicion.put ("campo","tsecontrol");
		joCondicion.put ("valor", isdcontrol);
		joCondicion.put ("tipo", "string");
		joCondicion.put ("operador", "=");
		jaCondiciones.add(joCondicion);	
		
		// Same check against in_trassalienca through tsecontrol.
		joResultado = consultarTablaPSL (jaCampos, jaCondiciones, "in_trassalienca");
		
		if((Boolean) joResultado.get("resultado")) {						
			joRespuesta = new JSONObject();
			joRespuesta.put("resultado", false);
			
			return joRespuesta;			
		}
		
		// Parameter itemAcumuladoExportacionFactura set to "true" lists items accumulated per
		// article; any other value lists them one by one.
		boolean blnAcumulaItemPSL = false;
		parametro = new Parametro();
		parametro.setParametro("itemAcumuladoExportacionFactura");
		parametro.consultarParametro();
		if(parametro.getValor().equals("true")) {
			blnAcumulaItemPSL = true;
		}
		
		itemFactura = new ItemFactura();
		itemFactura.setIdCaja((Integer) joParametros.get("idCaja"));
		itemFactura.setNumero ((Integer) joParametros.get("numero"));
		itemFactura.setItemConsignacion(strItemConsignacion);
		itemFactura.setIdAtributoConsignacion(idAtributoConsignacion);
		if(blnAcumulaItemPSL) {
			joResultado = itemFactura.listarAcumuladoItemFacturaTipo();
		}else {
			joResultado = itemFactura.listarItemFacturaTipo();
		}
		
		if((Boolean) joResultado.get("resultado")) {
			jaResultado = (JSONArray) joResultado.get("jsonResultado");			
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			// isdsecuencia counts every listed row, exported or not: rows 1 exported, 2 sapiens, 3
			// exported give sequences 1 and 3.
			int intSecuencia = 1;
			while (joIterator.hasNext()) {
				JSONObject joIF = joIterator.next();
	
				codigoArticulo = new CodigoArticulo ();
				codigoArticulo.setCodigo ((String)joIF.get("codigoArticulo"));		
				int intIdArticulo = codigoArticulo.buscarIdArticulo();
				System.err.println("lpq -- antes de confirmar si psl o sapiens");
				if (intIdArticulo > 0) {
					
					System.err.println("lpq -- en psl");
					
					articulo = new Articulo();
					articulo.setId(intIdArticulo);
					articulo.consultarArticulo();
					
					if(consultarArticuloAlmacen (strPrefijoAlmacen, articulo.getCodigo())) {
							
						String isdcompania = "01";
						String isdtipodocu = strTipoDocumento;
						String isdtipocons = strTipoDocumento;
						
						String isdconsecutivo = "1";
						
						String isdcodiitem = articulo.getCodigo();
						// Quantity in the unit of measure, a Double, sent as text.
						double isdcantump = (Double) joIF.get("cantidadUnidadMedida");	
						
						System.out.println("lpq - caja: " + nombreCaja + " - fac: " + numeroFactura);
								
						// strComentario was set by procesarFactura and matches the header's
						// comment.
						String isdobservaciones = strComentario;	
						
						JSONArray jaCamposAccion = new JSONArray();
						JSONArray jaAcciones = new JSONArray();	
						JSONArray jaConsulta = new JSONArray();						
						
						joCampo = new JSONObject();
						jaCampos = new JSONArray();
						joParametros = new JSONObject();
						joCondicion = new JSONObject();
						jaCondiciones = new JSONArray();
						joItemFactura = new JSONObject();						
						
						joCampo.put ("campo", "isdcompania");
						joCampo.put ("valor",isdcompania);
						joCampo.put ("tipo","string");					
						jaCamposAccion.add (joCampo);	
						
						joCampo = new JSONObject();
						joCampo.put ("campo", "isdcontrol");
						joCampo.put ("valor",isdcontrol);
						joCampo.put ("tipo","string");					
						jaCamposAccion.add (joCampo);	
						
						joCampo = new JSONObject();
						joCampo.put ("campo", "isdtipodocu");
						joCampo.put ("valor",isdtipodocu);
						joCampo.put ("tipo","string");					
						jaCamposAccion.add (joCampo);							
						
						joCampo = new JSONObject();
						joCampo.put ("campo", "isdtipocons");
						joCampo.put ("valor",isdtipocons);
						joCampo.put ("tipo","string");					
						jaCamposAccion.add (joCampo);	
						
						joCampo = new JSONObject();
						joCampo.put ("campo", "isdconsecutivo");
						joCampo.put ("valor",isdconsecutivo);
						joCampo.put ("tipo","string");					
						jaCamposAccion.add (joCampo);							
						
						joCampo = new JSONObject();
						joCampo.put ("campo", "isdsecuencia");
						joCampo.put ("valor",Integer.toString(intSecuencia));
						joCampo.put ("tipo","int");					
						jaCamposAccion.add (joCampo);		
						
						joCampo = new JSONObject();
						joCampo.put ("campo", "isdcodiitem");
						joCampo.put ("valor",isdcodiitem);
						joCampo.put ("tipo","string");					
						jaCamposAccion.add (joCampo);						
						
						
						joCampo = new JSONObject();
						joCampo.put ("campo", "isdcantump");
						joCampo.put ("valor",Double.toString(isdcantump));
						joCampo.put ("tipo","string");					
						jaCamposAccion.add (joCampo);					
						
							
						joCampo = new JSONObject();
						joCampo.put ("campo", "isdobservaciones");
						joCampo.put ("valor",isdobservaciones);
						joCampo.put ("tipo","string");					
						jaCamposAccion.add (joCampo);	
						
						joItemFactura.put ("tabla","in_imposalideta");
						joItemFactura.put ("camposAccion", jaCamposAccion);					
						joItemFactura.put ("retornaId", false);
						
						jaAcciones.add(joItemFactura);
						
						joParametros.put ("jsonConsulta", jaConsulta);						
						joParametros.put ("jsonPrincipal", jaAcciones);		
						
						
						
						try {				
							DataBase dataBaseExt = new DataBase ((String) joPE.get("tipoBDExt"), 
								(String) joPE.get("nombreBDExt"), 
								(String) joPE.get("usuarioBDExt"), 
								(String) joPE.get("passwordBDExt"), 
								(String) joPE.get("hostBDExt"), 
								(Integer) joPE.get("puertoBDExt"));
							
							joResultado = dataBaseExt.grabarExterna(joParametros, true);
								
								System.out.println("lpq - joRespuesta procesarItemFactura: " + joResultado.toString());
							
						} catch (Exception e) {
							e.printStackTrace();
							// After an exception joResultado is set to false so the check below
							// takes the failure branch.
							joResultado = new JSONObject();
							joResultado.put("resultado", false);
							
							joRespuesta.put("resultado",false);			
							joRespuesta.put("mensaje","Error grabando");			
							joRespuesta.put("codigoDB","5");					
							
							procesoItemFactura = false;
						}		
							
						if((Boolean) joResultado.get("resultado")) {					
							
							joRespuesta.put("resultado",true);
							// True only if no earlier item failed.
							procesoItemFactura = !blnFalloItem;
							
						}else {					
							joRespuesta.put("resultado",false);			
							joRespuesta.put("mensaje","Error grabando");			
							joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
							procesoItemFactura = false;
							blnFalloItem = true;
						}
						
						// Validated items are marked "psl" here, and the update after the branch
						// stores the state.
						itemFactura.setEstadoExportacion("psl");
						
					}else {
						System.err.println("lpq -- en sapiens");					
						itemFactura.setEstadoExportacion("sapiens");
					}
				}else {
					System.err.println("lpq -- en sapiens");
					
					itemFactura.setEstadoExportacion("sapiens");				
				}
	
				// Accumulated rows carry an article id and are updated through the per-article
				// call; individual rows through their item number.
				if(blnAcumulaItemPSL) {
					itemFactura.setIdArticulo((Integer) joIF.get("idArticulo"));
					itemFactura.actualizarEstadoExportacionXArticuloItemFactura();
				}else {
					itemFactura.setItem((Integer) joIF.get("item"));					
					itemFactura.actualizarEstadoExportacionItemFactura();
				}
	
				intSecuencia++;		
			}
			
			joRespuesta = new JSONObject();
			joRespuesta.put("resultado", procesoItemFactura);
			
			return joRespuesta;	
			
		}else {
			
			joRespuesta = new JSONObject();
			joRespuesta.put("resultado", false);
			
			return joRespuesta;	
			
		}
		
	}
	
	/**
	 * Checks one table for rows where strCampo equals the given text and answers true when the
	 * external consultar reports success. It uses the joPE field and replaces the shared scratch
	 * fields.
	 */
	private JSONObject consultarTablaPSL (String strCampo, String isdcontrol, String strTabla) {
		
		
		JSONObject joRespuesta = new JSONObject();
		
		jaCampos = new JSONArray();
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
		joParametros = new JSONObject();
		joTablaPSL = new JSONObject();
		
		System.err.println("lpq - ........ Llega a consultar tabla PSL: " + strTabla + "  .. Campo: " + strCampo + " --isecontrol: " + isdcontrol);
		
		jaCampos.add (strCampo);
		
		joCondicion.put ("campo",strCampo);
		joCondicion.put ("valor", isdcontrol);
		joCondicion.put ("tipo", "string");
		joCondicion.put ("operador", "=");
		jaCondiciones.add(joCondicion);	
		
		joParametros.put ("tabla", strTabla);
		joParametros.put ("campos", jaCampos);
		joParametros.put ("condiciones", jaCondiciones);
		
		joTablaPSL.put ("accion", "consultar");
		joTablaPSL.put ("jsonParametros", joParametros);		
		
		try {				
			DataBase dataBaseExt = new DataBase ((String) joPE.get("tipoBDExt"), 
				(String) joPE.get("nombreBDExt"), 
				(String) joPE.get("usuarioBDExt"), 
				(String) joPE.get("passwordBDExt"), 
				(String) joPE.get("hostBDExt"), 
				(Integer) joPE.get("puertoBDExt"));
			
			// The jsonParametros shape is passed straight to consultar with the connection flag
			// true.
			joResultado = dataBaseExt.consultar(joParametros, true);
			
			System.out.println("lpq - joRespuesta consulta existencia tabla: " + joResultado.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
			
			joRespuesta.put("resultado",false);			
			joRespuesta.put("mensaje","Error en web service");			
			joRespuesta.put("codigoDB","5");					
			
			return joRespuesta;
		}				
		
		if((Boolean) joResultado.get("resultado")) {						
			
			joRespuesta = new JSONObject();
			
			joRespuesta.put("resultado",true);
			
			return joRespuesta;
		}else {					
			
			joRespuesta.put("resultado",false);
			
			return joRespuesta;
		}		
		
		
	}
	
	/**
	 * Same as the single-field overload but takes prepared field and condition lists;
	 * procesarItemFactura uses this one.
	 */
	private JSONObject consultarTablaPSL (JSONArray jaCampos, JSONArray jaCondiciones, String strTabla) {
		
		
		JSONObject joRespuesta = new JSONObject();
		
		joParametros = new JSONObject();
		joTablaPSL = new JSONObject();
		
		joParametros.put ("tabla", strTabla);
		joParametros.put ("campos", jaCampos);
		joParametros.put ("condiciones", jaCondiciones);
		
		joTablaPSL.put ("accion", "consultar");
		joTablaPSL.put ("jsonParametros", joParametros);						
		
		System.err.println("lpq - ........ Llega a consultar tabla PSL: " + joTablaPSL);
		
		try {				
			DataBase dataBaseExt = new DataBase ((String) joPE.get("tipoBDExt"), 
				(String) joPE.get("nombreBDExt"), 
				(String) joPE.get("usuarioBDExt"), 
				(String) joPE.get("passwordBDExt"), 
				(String) joPE.get("hostBDExt"), 
				(Integer) joPE.get("puertoBDExt"));
			
			joResultado = dataBaseExt.consultar(joParametros, true);
			
			System.out.println("lpq - joRespuesta consulta existencia tabla: " + joResultado.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
			
			joRespuesta.put("resultado",false);			
			joRespuesta.put("mensaje","Error en web service");			
			joRespuesta.put("codigoDB","5");					
			
			return joRespuesta;
		}				
		
		// Only the success flag is passed back; the rows found are not.
		if((Boolean) joResultado.get("resultado")) {						
			
			joRespuesta = new JSONObject();
			
			joRespuesta.put("resultado",true);
			
			return joRespuesta;
		}else {					
			
			joRespuesta.put("resultado",false);
			
			return joRespuesta;
		}		
		
		
	}	
	
	
	public JSONObject actualizarEstadoItemFacturaSapiens (JSONObject joParametros) {
		// Marks invoice items "sapiens" when their code has no local article or the article fails
		// the external check; validated items are left as they are. It answers resultado true in
		// every case, even when the listing fails.
		JSONObject joRespuesta = new JSONObject();
		
			System.err.println("lpq -- Llega a actualizar items de sapiens");
			
			itemFactura = new ItemFactura();
			itemFactura.setIdCaja((Integer) joParametros.get("idCaja"));
			itemFactura.setNumero ((Integer) joParametros.get("numero"));
			
			String strPrefijoAlmacen = (String) joParametros.get("prefijoAlmacen");
			
			joResultado = itemFactura.listarItemFactura();
			
			if((Boolean) joResultado.get("resultado")) {
				System.err.println("lpq -- va a procesar ItemFacturaSapiens los de sapiens");
				
				jaResultado = (JSONArray) joResultado.get("jsonResultado");			
				Iterator<JSONObject> joIterator = jaResultado.iterator();
				while (joIterator.hasNext()) {
					System.out.println("lpq - va a procesar articulo.......................................");
					JSONObject joIF = joIterator.next();
					
					// The item number is set on the shared ItemFactura before the checks, so the
					// update targets this row.
					itemFactura.setItem((Integer) joIF.get("item"));
		
					codigoArticulo = new CodigoArticulo ();
					codigoArticulo.setIdArticulo((Integer) joIF.get("idArticulo"));
					codigoArticulo.setCodigo ((String)joIF.get("codigoArticulo"));		
					int intIdArticulo = codigoArticulo.buscarIdArticulo();
					
					if (intIdArticulo > 0) {
						articulo = new Articulo();
						articulo.setId(intIdArticulo);
						articulo.consultarArticulo();
						
						// The store prefix is passed along with the article's own code.
						if(consultarArticuloAlmacen (strPrefijoAlmacen, articulo.getCodigo())) {
							System.err.println("lpq -- es de psl");
						}else {
							System.err.println("lpq -- es de sapiens");
							itemFactura.setEstadoExportacion("sapiens");						
							itemFactura.actualizarEstadoExportacionItemFactura();
						}
						
					}else {
						System.err.println("lpq -- es de sapiens");
						itemFactura.setEstadoExportacion("sapiens");	
						itemFactura.actualizarEstadoExportacionItemFactura();
					}					
					
				}
			}
			
			joRespuesta.put("resultado",true);
			
		return joRespuesta;	
	}
	
	private void obtenerUltimaExportacion() {		
		// Loads the external parameters into joPE and, when they load, reads the last export run.
		// A previous run with id above 0 adds the condition it.eobfecha > that date, in yyyyMMdd
		// form, to jaCondicionesNuevaExportacion; a failed read turns procesoActivo off.
		parametrosExterno = new ParametrosExterno();		
		joPE = parametrosExterno.obtenerParametros();	
		
		// When the parameters fail to load, nothing else is read and the pass goes on with
		// whatever joPE holds.
		if((Boolean) joPE.get("resultado")) {
			joUltimaExportacion = procesoExportacion.obtenerUltimaExportacion();			
			if((Boolean) joUltimaExportacion.get("resultado")) {				
				
				if((Integer) joUltimaExportacion.get("id") > 0) {
					// The dashes are dropped: a date of the form yyyy-MM-dd becomes yyyyMMdd for
					// the date condition.
					fechaUltimaExportacion = ((String)joUltimaExportacion.get("fecha")).replaceAll("-", "");
					
					joCondicionNuevaExportacion = new JSONObject();
					
					joCondicionNuevaExportacion.put ("campo","it.eobfecha");
					joCondicionNuevaExportacion.put ("valor", fechaUltimaExportacion);
					joCondicionNuevaExportacion.put ("tipo", "date");
					joCondicionNuevaExportacion.put ("operador", ">");
					
					jaCondicionesNuevaExportacion.add(joCondicionNuevaExportacion);	
					
				}else {
					fechaUltimaExportacion = "";
				}
				
				// Recorded whether or not it is above 0.
				idUltimaExportacion = (Integer) joUltimaExportacion.get("id");
			}else {
				// The current pass still runs to its end; the while check in run() then stops the
				// thread.
				procesoActivo = false;					
			}
		}

	}
}
