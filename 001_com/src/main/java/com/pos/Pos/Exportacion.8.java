/*
 * Exports point-of-sale invoices and accounting vouchers to an external database whose connection
 * settings are read into joPE. procesarFactura loads joPE, builds a shared comment, then runs two
 * passes, own goods ("PPOS", control suffix P) and consignment goods ("CPOS", suffix C). Each pass
 * sends the items through procesarItemFactura and, if that succeeds, writes a header through
 * guardarEncabezadoFacturaPSL. That method inserts the remote header, stamps the local invoice as
 * exported, then registers and processes it through stored procedures. guardarEncabezadoMovimiento
 * numbers and saves a local ComprobanteContable, then inserts its header remotely. The methods
 * pass data through instance fields that each call overwrites, so joPE must be loaded before any
 * external call.
 */
package com.pos.Pos;

import com.pos.db.Articulo;
import com.pos.db.CodigoArticulo;
import com.pos.db.ComprobanteContable;
import com.pos.db.DataBase;
import com.pos.db.Factura;
import com.pos.db.ItemFactura;
import com.pos.util.FuncionesFecha;
import com.pos.util.LogSincronizacion;
import com.pos.util.ParametrosExterno;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

// Clase para exportar informacion de ventas a otros origenes
public class Exportacion extends Thread{

    /**
     * fecha and hora are joined with a single space to form the export timestamp written in
     * actualizarFechaExportacionFactura.
     */
    private String fecha;
    private String hora;
    /**
     * Built once per invoice in procesarFactura. It is written as isecomentario in both header
     * passes and sent again to actualizarImportacionPSL.
     */
    private String strComentario;

    /**
     * External connection settings read by every DataBase constructor here: tipoBDExt,
     * nombreBDExt, usuarioBDExt, passwordBDExt and hostBDExt as String, and puertoBDExt as
     * Integer.
     */
    JSONObject joPE;
    JSONObject joCampo;
    JSONObject joParametros;
    /**
     * Shared scratch result that each database call overwrites. Callers read it right after the
     * call that filled it, before another call replaces it.
     */
    JSONObject joResultado;
    JSONObject joFactura;
    JSONArray jaResultado;

    ParametrosExterno parametrosExterno;
    Factura factura;
    ItemFactura itemFactura;
    Articulo articulo;
    CodigoArticulo codigoArticulo;
    ComprobanteContable comprobanteContable;
    /**
     * Receives "contabilizacion" entries when numbering or saving a local voucher fails.
     */
    LogSincronizacion logSincronizacion = new LogSincronizacion();
    JSONObject joMovimientoContable;
    JSONArray jaMovimientoContable;

    /**
     * Holds the voucher number chosen by the last guardarEncabezadoMovimiento call, whether it was
     * computed automatically or supplied by the caller.
     */
    int intNumeroComprobante = 0;
    /**
     * dblValorDebito and dblValorCredito are reset to zero each time guardarEncabezadoMovimiento
     * starts a new header, so totals from an earlier voucher do not carry over.
     */
    double dblValorDebito = 0;
    double dblValorCredito = 0;

    /**
     * Finds the local invoice by id_caja and numero, which are stored as strings in joFila and
     * parsed here. A missing or non-numeric value throws NumberFormatException. The method then
     * sets the export timestamp and records strDestino, for example "psl", as the export state. It
     * replaces the shared factura field.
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

        // Returns true as soon as one item is found remotely and skips the rest. It returns false
        // when the item query fails, the invoice has no items, or no item matches.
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

        // Lists the items for this id_caja and numero. The rows are read under jsonResultado only
        // when resultado is true.
        joResultado = itemFactura.listarItemFactura();
        // Si la consulta fue bien continuo
        if ((Boolean) joResultado.get("resultado")) {

            jaResultado = (JSONArray) joResultado.get("jsonResultado");

            Iterator<JSONObject> joIterator = jaResultado.iterator();
            while (joIterator.hasNext()) {

                JSONObject joIF = joIterator.next();

                codigoArticulo = new CodigoArticulo();
                codigoArticulo.setCodigo((String) joIF.get("codigoArticulo"));
                // Resolves the item's scanned code to a local article id. Only positive ids go on
                // to the remote lookup.
                intIdArticulo = codigoArticulo.buscarIdArticulo();

                if (intIdArticulo > 0) {

                    articulo = new Articulo();
                    articulo.setId(intIdArticulo);
                    // The remote check uses the article's own code from consultarArticulo, not the
                    // scanned code stored on the invoice item.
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

    /**
     * Calls the stored procedure lamina_validaritempos with two string inputs, the article code
     * and the constant "01". It asks for one output named resultadopsl. The method returns true
     * only when the call succeeds and resultadopsl equals "S". A connection or execution exception
     * returns false.
     */
    private boolean consultarArticuloAlmacen(String strPrefijoAlmacen, String strCodigo) {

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
        // The same constant "01" is sent elsewhere as isecompania and mencompania.
        joParametro.put("valor", "01");
        joParametro.put("tipo", "string");
        jaParametrosIn.add(joParametro);

        joParametro = new JSONObject();
        // For output parameters, valor holds the key under which the result comes back in
        // joResultado. That key is read below.
        joParametro.put("valor", "resultadopsl");
        joParametro.put("tipo", "string");
        jaParametrosOut.add(joParametro);

        joParametro = new JSONObject();

        joProcedimiento.put("jaParametrosIn", jaParametrosIn);
        joProcedimiento.put("jaParametrosOut", jaParametrosOut);

        try {

            // Opens a new external connection for each call, built from the joPE settings loaded
            // by procesarFactura.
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

            // Any value other than exactly "S", including a lowercase "s", counts as not found.
            if (joResultado.get("resultadopsl").equals("S")) {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }
    }

    /**
     * Exports one invoice row in two passes that share strControl and strComentario. A failure in
     * the first pass does not stop the second, and the item-state update at the end runs whatever
     * both passes returned.
     */
    private void procesarFactura(JSONObject joFila) {

        JSONObject joIF = new JSONObject();
        int idCaja;
        int numeroFactura;
        String strControl;
        String strTipoDocumento;

        // Obtener los parametros de la base de datos externa
        parametrosExterno = new ParametrosExterno();
        // Reloaded for every invoice, so a change in the external settings takes effect on the
        // next invoice processed.
        joPE = parametrosExterno.obtenerParametros();        

        // Armar comentario
        strControl = joFila.get("id_caja") + "_" + joFila.get("numero");
        // With prefijo_caja "A" and numero "120" this starts " FAC: A120 FECHA: ", followed by the
        // date reformatted by FuncionesFecha and then the hora value.
        strComentario=" FAC: "+(String) joFila.get("prefijo_caja")+(String) joFila.get("numero")+" FECHA: "+FuncionesFecha.formatearFecha((String) joFila.get("fecha"), "YYYY-mm-dd", "dd/mm/YYYY")+" "+joFila.get("hora");

        //****** 1. Insercion encabezado propios ******/
        //añado P para incluir mercancia propia
        strTipoDocumento = "PPOS";
        // Extraer datos adicionales necesarios de la factura
        idCaja = Integer.parseInt((String) joFila.get("id_caja"));
        // numero is parsed from a string, so a non-numeric invoice number throws
        // NumberFormatException before either pass begins.
        numeroFactura = Integer.parseInt((String) joFila.get("numero"));
        joIF.put("idCaja", idCaja);
        joIF.put("numero", numeroFactura);
        joIF.put("control", strControl + "P");
        joIF.put("nombreCaja", joFila.get("nombre_caja"));
        // The two passes differ only in the control suffix, this flag (passed as the strings
        // "false" and "true") and tipoDocumento.
        joIF.put("itemConsignacion", "false");
        joIF.put("tipoDocumento", strTipoDocumento);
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

            // The header result is only printed. The consignment pass below runs whatever it
            // returned.
            joResultado = guardarEncabezadoFacturaPSL(joFila);
            System.err.println("xyz - joResultado guardar encabezado factura: " + joResultado.toString());
        }

        //****** 2. Insercion items consignacion ******/
        //añado C para incluir mercancia por consignacion
        strTipoDocumento = "CPOS";
        // Extraer datos adicionales necesarios de la factura
        joIF = new JSONObject();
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

            // On success this stamps the local invoice again with the same "psl" state, so an
            // invoice with both kinds of goods is stamped twice.
            joResultado = guardarEncabezadoFacturaPSL(joFila);
        }

        // Actualizar el estado de los items de factura en sapiens
        System.err.println("xyz -- va a procesar los items de factura de sapiens");
        // Receives the consignment-pass joIF (suffix C, itemConsignacion "true"). It runs even
        // when neither header was saved.
        actualizarEstadoItemFacturaSapiens(joIF);
    }

    /**
     * Inserts one row into in_imposalienca for the current pass. On success it marks the local
     * invoice exported, registers the document with sp_registrar_proceso, writes the comment
     * against the new identifier and runs the import. resultado reflects only the header insert.
     * Later procedure failures are printed, not returned.
     */
    private JSONObject guardarEncabezadoFacturaPSL(JSONObject joFila) {

        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaConsulta = new JSONArray();
        JSONArray jaAcciones = new JSONArray();
        JSONObject joRespuesta = new JSONObject();
        joFactura = new JSONObject();
        joCampo = new JSONObject();
        joParametros = new JSONObject();

        // Datos a grabar en el encabezado de la factura remota
        joCampo.put("campo", "isecompania");
        joCampo.put("valor", "01");
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "isecontrol");
        joCampo.put("valor", joFila.get("control"));
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        joCampo = new JSONObject();
        // tipoDocumento fills both isetipodocu and isetipocons, so each pass writes PPOS or CPOS
        // into both fields.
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
        // The sequence number is always "1", so each remote document is told apart by isecontrol.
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
        // No generated id is requested, because the identifier comes from the later
        // sp_registrar_proceso call.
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

            // Sends the single-table action list as one write to the external database.
            joResultado = dataBaseExt.grabarExterna(joParametros, true);

        } catch (Exception e) {
            // Connection or write exceptions are reported with codigoDB "5", and the local invoice
            // is not stamped.
            e.printStackTrace();
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error grabando");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        }

        // Si la consulta fue bien continuo
        if ((Boolean) joResultado.get("resultado")) {

            // Set before the follow-up procedures run. If they fail later, the caller still sees
            // true.
            joRespuesta.put("resultado", true);
            // Actualizar la fecha de exportacion
            actualizarFechaExportacionFactura(joFila, "psl");

            // Agregar el documento

            JSONObject joProcedimiento = new JSONObject();
            JSONObject joParametro = new JSONObject();
            JSONArray jaParametrosIn = new JSONArray();
            JSONArray jaParametrosOut = new JSONArray();

            // This first registration passes four fixed strings and expects an int identificador
            // and a string mensaje back.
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
                // A registration exception returns a response that still says resultado true.
                return joRespuesta;
            }

            // Si la consulta fue bien continuo
            if ((Boolean) joResultado.get("resultado")) {

                // Obtener el nuevo numero de identificacion
                int iseidentificador = (Integer) joResultado.get("identificador");

                // Armar el comentario del identificador
                JSONObject joISE = new JSONObject();
                joISE.put("isecomentario", strComentario);
                // The identifier returned by registration links the stored comment to the new
                // document.
                joISE.put("iseidentificador", joResultado.get("identificador"));

                // The identifier is processed only if this comment update succeeds. Otherwise just
                // an error line is printed.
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
                    // The identifier is sent as a string, although its tipo is marked as int.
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

                        // The import runs from the identifier alone, using the value unboxed from
                        // the registration result.
                        joResultado = dataBaseExt.ejecutarProcedimientoProcesarImportacion(iseidentificador);

                        System.out.println("xyz - joRespuesta Importacion: "+joResultado.toString());

                    } catch (Exception e) {
                        // Import exceptions are printed only, so the method still returns
                        // resultado true.
                        e.printStackTrace();
                    }   


                }else{
                    System.err.println("Error en actualizacion");
                    // Error actualizando importacion

                }
            }

        } else {
            // codigoDB is passed through from the external write result so the caller sees the
            // database's own code.
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error grabando");
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        }

        return joRespuesta;
    }

    /**
     * Takes menfuente, numeracionAutomatica, numeroDocumento, fecha, mencomentario, mendivision,
     * menperiodo, menano and menfechcont from joParametro. It also writes mencomprobante back into
     * the caller's map. It returns resultado true, or false with mensaje and codigoDB. When the
     * local save fails it returns the local result unchanged. Needs joPE already loaded.
     */
    public JSONObject guardarEncabezadoMovimiento(JSONObject joParametro) {

        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaConsulta = new JSONArray();
        JSONArray jaAcciones = new JSONArray();
        JSONObject joRespuesta = new JSONObject();
        joFactura = new JSONObject();
        joCampo = new JSONObject();
        joParametros = new JSONObject();

        // Actualizar el consecutivo
        comprobanteContable = new ComprobanteContable();
        // The source code menfuente selects the voucher type, and so which numbering sequence is
        // used.
        comprobanteContable.setIdTipoComprobanteContable((String) joParametro.get("menfuente"));

        // Numerar el comprobante
        if ((Boolean) joParametro.get("numeracionAutomatica")) {

            // If the next number comes back as 57, for example, both the local voucher and the
            // remote mencomprobante get 57 and "57".
            JSONObject joResultadoCC = comprobanteContable.calcularSiguienteNumeroComprobanteContable();

            if (!(Boolean) joResultadoCC.get("resultado")) {

                // Escribir en el log
                logSincronizacion.escribirLog("contabilizacion", (String) joResultadoCC.get("mensaje"), null);

                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", joResultadoCC.get("mensaje") + " en guardarEncabezadoMovimiento");
                joRespuesta.put("codigoDB", joResultadoCC.get("codigoDB"));
                return joRespuesta;
            }

            // Kept on the instance, so the local save and the remote header use the same number.
            intNumeroComprobante = (Integer) joResultadoCC.get("numeroSiguiente");
        }else{
            // Sin numero de documento no se puede numerar a mano
            if (joParametro.get("numeroDocumento") == null) {
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Sin numero de documento para la numeracion manual en guardarEncabezadoMovimiento");
                joRespuesta.put("codigoDB", "4");
                return joRespuesta;
            }
            intNumeroComprobante = (Integer) joParametro.get("numeroDocumento");
        }

        // Stored as a string because the remote header field mencomprobante is typed "string".
        joParametro.put("mencomprobante", Integer.toString(intNumeroComprobante));

        // Grabar el comprobante contable
        comprobanteContable.setNumero(intNumeroComprobante);
        comprobanteContable.setFecha((String) joParametro.get("fecha"));
        comprobanteContable.setDetalle((String) joParametro.get("mencomentario"));
        comprobanteContable.setCentroCosto((String) joParametro.get("mendivision"));
        // The local voucher is saved in state "proceso" before the remote write. A remote failure
        // below leaves it saved in that state.
        comprobanteContable.setEstado("proceso");

        JSONObject joResultadoCC = comprobanteContable.grabarComprobanteContable();

        // Si hubo algun error en la respuesta
        if (!(Boolean) joResultadoCC.get("resultado")) {

            // Escribir en el log
            logSincronizacion.escribirLog("contabilizacion", joResultadoCC.get("mensaje") + " en grabarComprobanteContable", null);

            // Returns before any remote write, so no header reaches co_movimentra when the local
            // save fails.
            return joResultadoCC;
        }

        // Fresh movement containers for this voucher, created once the local save has succeeded.
        joMovimientoContable = new JSONObject();
        jaMovimientoContable = new JSONArray();
        // Inicializar valores
        dblValorDebito = 0;
        dblValorCredito = 0;

        // Header fields follow. Number, source, division, comment, period, year and dates come
        // from joParametro, while batch, line sequence, company, due date and origin are fixed.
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
        // The line sequence starts at 0 and is the only field here typed "int".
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
        // The due date is always a fixed date, not a value taken from joParametro.
        joCampo.put("valor", "01/01/1900");
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "menfechtran");
        // menfechcont fills both the accounting date and the transaction date.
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

            // Written through the same external write path as the invoice header, again with an
            // empty consultation list.
            joResultado = dataBaseExt.grabarExterna(joParametros, true);

            System.out.println("xyz - joRespuesta guardarEncabezadoMovimiento: "+joResultado.toString());

        } catch (Exception e) {
            // An exception after the local voucher was saved returns codigoDB "5", and the local
            // voucher remains in "proceso".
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
            // The external message gets a suffix naming this method so log readers can tell where
            // the write failed.
            joRespuesta.put("mensaje", joResultado.get("mensaje") + " error en guardarEncabezadoMovimiento");
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        }

        return joRespuesta;
    }

}
// Fin de la clase Exportacion
