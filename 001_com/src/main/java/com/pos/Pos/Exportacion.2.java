/*
 * Exports sales-return data to an external database reached through connection settings from
 * ParametrosExterno, and posts pending daily sales accounting. procesarItemDevolucionVenta loads
 * those settings into the shared joPE field and walks the return's items. It inserts each one into
 * in_detaimpoentr when the article resolves and consultarCostoArticuloAlmacen succeeds for the
 * warehouse prefix, and marks it "psl"; otherwise it marks it "sapiens".
 * guardarEncabezadoDevolucionVentaPSL reads joPE, inserts the header, registers a process, stamps
 * the returned identifier on every detail row whose detobservaciones equals strComentario, and
 * runs the import for that identifier. contabilizarVentas separately steps each point of sale day
 * by day up to a configured cutoff.
 */
package com.pos.Pos;

import com.pos.db.Almacen;
import com.pos.db.Articulo;
import com.pos.db.CodigoArticulo;
import com.pos.db.ContabilizacionVentas;
import com.pos.db.DataBase;
import com.pos.db.ItemDevolucionVenta;
import com.pos.db.Parametro;
import com.pos.db.TipoComprobanteContable;
import com.pos.util.FuncionesFecha;
import com.pos.util.ParametrosExterno;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Exportacion extends Thread {

    /**
     * Text written to the header's enccomentario and to each detail row's detobservaciones. The
     * header step later finds the detail rows by this same value, so both must see the same
     * comment.
     */
    private String strComentario;
    /**
     * Scratch JSON objects shared by the methods and reassigned before each use. joResultado keeps
     * the reply of the most recent database step. joPE holds the external connection settings and
     * must be loaded before guardarEncabezadoDevolucionVentaPSL runs.
     */
    JSONObject joPE,joCampo,joParametros,joResultado,joCondicion,joFactura,joItemFactura;
    JSONArray jaCampos,jaResultado,jaCondiciones;
    ParametrosExterno parametrosExterno;
    Articulo articulo;
    Parametro parametro;
    CodigoArticulo codigoArticulo;
    ContabilizacionVentas contabilizacionVentas;
    ItemDevolucionVenta itemDevolucionVenta;
    Almacen almacen;
    TipoComprobanteContable tipoComprobanteContable;
    /**
     * Reset to 0 at the start of each contabilizarVentas call, and left at 0 when its parameter is
     * empty or not numeric.
     */
    int intIdEntidadBancariaDiners=0;

    /**
     * Builds a single insert action for in_encaimpoentr and sends it to the external database. It
     * then registers a process and updates the detail rows with the process identifier before
     * running the import. The reply carries resultado, plus mensaje and codigoDB on failure.
     * codigoDB is "5" when the insert throws, and otherwise comes from the database.
     */
    private JSONObject guardarEncabezadoDevolucionVentaPSL(JSONObject joFila) {
        JSONObject joRespuesta = new JSONObject();

        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaConsulta = new JSONArray();
        JSONArray jaAcciones = new JSONArray(); //Utilizado para las acciones que se vayan a ejecutar sobre la base de datos

        joFactura = new JSONObject();
        joCampo = new JSONObject();
        joParametros = new JSONObject();


        //Grabarimpoenc
        joCampo.put("campo", "encnumedocu");
        // The document number comes from the caller's "control" key, the same key
        // procesarItemDevolucionVenta uses for detnumedocu, so header and items share one document
        // number.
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
        // tipoDocumento fills both enctipocons and enctipodocu.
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
        // The warehouse column receives the row's "prefijo" value.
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

        joFactura.put("tabla", "in_encaimpoentr");
        joFactura.put("camposAccion", jaCamposAccion);
        // No generated key is requested for the header insert.
        joFactura.put("retornaId", false);
        jaAcciones.add(joFactura);

        // The query list stays empty, so only the action in jsonPrincipal is executed.
        joParametros.put("jsonConsulta", jaConsulta);
        joParametros.put("jsonPrincipal", jaAcciones);

        try {
            // A new DataBase is opened from the joPE settings on each call. A missing joPE or a
            // port not stored as Integer throws here and is reported as codigoDB "5".
            DataBase dataBaseExt = new DataBase((String) joPE.get("tipoBDExt"), (String) joPE.get("nombreBDExt"), (String) joPE.get("usuarioBDExt"), (String) joPE.get("passwordBDExt"), (String) joPE.get("hostBDExt"), (Integer) joPE.get("puertoBDExt"));
            joResultado = dataBaseExt.grabarExterna(joParametros, true);
        } catch (Exception e) {
            e.printStackTrace();
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error grabando");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        }

        // This unboxing needs grabarExterna to return a non-null resultado.
        if ((Boolean) joResultado.get("resultado")) {
            joRespuesta.put("resultado",true);
            // The return's export state is set to "psl" once the header is stored, before the
            // process registration and import run.
            actualizarFechaExportacionDevolucionVenta(joFila,"psl");

            try {
                DataBase dataBaseExt = new DataBase((String) joPE.get("tipoBDExt"), (String) joPE.get("nombreBDExt"), (String) joPE.get("usuarioBDExt"), (String) joPE.get("passwordBDExt"), (String) joPE.get("hostBDExt"), (Integer) joPE.get("puertoBDExt"));
                // The call is inside its own try, so an exception returns resultado false with
                // "Error registrando proceso". A false result skips the rest and leaves resultado
                // true.
                joResultado = dataBaseExt.ejecutarProcedimientoRegistrarProceso("|Liberar=S|", "ENT");
            } catch (Exception e) {
                e.printStackTrace();
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error registrando proceso");
                return joRespuesta;
            }
            if(((Boolean) joResultado.get("resultado"))){
                // The procedure's identificador is used twice: it is written into detidentificador
                // and passed as the sequence to the import procedure.
                int encsecuencia = (Integer)joResultado.get("identificador");
                JSONObject joENTR = new JSONObject();
                joENTR.put("detobservaciones", strComentario);
                joENTR.put("detidentificador", joResultado.get("identificador"));
                // This replaces joResultado, so the later checks read the update's reply and not
                // the registration's.
                joResultado = actualizarImportacionDevolucionVentaPSL(joENTR);
                if ((Boolean) joResultado.get("resultado")) {
                    try {
                        DataBase dataBaseExt = new DataBase((String) joPE.get("tipoBDExt"), (String) joPE.get("nombreBDExt"), (String) joPE.get("usuarioBDExt"), (String) joPE.get("passwordBDExt"), (String) joPE.get("hostBDExt"), (Integer) joPE.get("puertoBDExt"));
                        joResultado = dataBaseExt.ejecutarProcedimientoProcesarImportacion(encsecuencia);
                        // A missing or non-Boolean resultado counts as failure here, as does an
                        // exception.
                        if (!Boolean.TRUE.equals(joResultado.get("resultado"))) {
                            joRespuesta.put("resultado", false);
                            joRespuesta.put("mensaje", "Error procesando importacion");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        joRespuesta.put("resultado", false);
                        joRespuesta.put("mensaje", "Error procesando importacion");
                    }
                }
                else{
                    // A failed detail update is only logged; the import procedure is not called
                    // and resultado stays true.
                    System.err.println("Error en actualizacion");
                }
            }
        } else {
            joRespuesta.put("resultado",false);
            joRespuesta.put("mensaje", "Error grabando");
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        }
        return joRespuesta;
    }//guardarEncabezadoDevolucionVentaPSL
    /**
     * Sets detidentificador on in_detaimpoentr for every row whose detobservaciones equals the
     * given comment. All items written with the same comment receive the same identifier. It reads
     * the connection settings into a local joPE instead of the shared field.
     */
    private JSONObject actualizarImportacionDevolucionVentaPSL(JSONObject joENTR) {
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
        // The identifier must arrive as an Integer; it is sent as text, for example 57 becomes
        // "57".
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

        // The query list holds one empty object here, while the insert methods send an empty list.
        jaConsulta.add(joConsulta);
        joParametros.put("jsonConsulta", jaConsulta);
        // For this update jsonPrincipal is a single object with conditions, not an array of
        // actions.
        joParametros.put("jsonPrincipal", joImpo);

        try {
            DataBase dataBaseExt = new DataBase((String) joPE.get("tipoBDExt"), (String) joPE.get("nombreBDExt"), (String) joPE.get("usuarioBDExt"), (String) joPE.get("passwordBDExt"), (String) joPE.get("hostBDExt"), (Integer) joPE.get("puertoBDExt"));
            // Any exception is caught without logging, leaving joResultado as the empty object
            // created above.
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
    /**
     * Reads idAlmacen and numero as Integer, and control and tipoDocumento as String, from the
     * parameters. It lists the return's items and handles each one independently. The reply is
     * only resultado: false when the listing fails or any item insert fails, and true otherwise,
     * including when the list is empty.
     */
    private JSONObject procesarItemDevolucionVenta(JSONObject joParametros) {
        JSONObject joRespuesta = new JSONObject();

        int idAlmacen = (Integer) joParametros.get("idAlmacen");
        String nombreAlmacen = (String) joParametros.get("nombreAlmacen");
        int numero= (Integer) joParametros.get("numero");
        String detnumedocu=(String)joParametros.get("control");
        String strTipoDocumento=(String)joParametros.get("tipoDocumento");
        boolean procesoItemDevolucionVenta=true;

        almacen = new Almacen();
        almacen.setId(idAlmacen);
        // The warehouse record supplies the prefix used in the cost lookup.
        almacen.consultarAlmacen();

        parametrosExterno = new ParametrosExterno();
        // Filling the shared joPE field here is what lets guardarEncabezadoDevolucionVentaPSL
        // connect afterwards.
        joPE = parametrosExterno.obtenerParametros();

        itemDevolucionVenta = new ItemDevolucionVenta();
        itemDevolucionVenta.setIdAlmacen(idAlmacen);
        itemDevolucionVenta.setNumero(numero);
        joResultado = itemDevolucionVenta.listarItemDevolucionVenta();
        System.err.println("lpq - joResultado listarItemDevolucionVenta "+joResultado.toString());

        // When the listing fails, no item state is changed and false is returned.
        if ((Boolean) joResultado.get("resultado")) {
            jaResultado = (JSONArray) joResultado.get("jaResultado");
            Iterator<JSONObject> joIterator = jaResultado.iterator();
            while (joIterator.hasNext()) {
                JSONObject joIDV = joIterator.next();

                codigoArticulo = new CodigoArticulo();
                codigoArticulo.setCodigo((String)joIDV.get("codigoArticulo"));
                // A result of 0 or less sends the item to "sapiens" without any external write.
                int intIdArticulo = codigoArticulo.buscarIdArticulo();

                System.err.println("lpq -- antes de confirmar si psl o sapiens");

                if(intIdArticulo>0) {
                    System.err.println("lpq -- en psl");
                    //PSL
                    articulo = new Articulo();
                    articulo.setId(intIdArticulo);
                    articulo.consultarArticulo();
                    // Only articles that resolve and pass the cost lookup for this warehouse
                    // prefix are written to the external table.
                    if(consultarCostoArticuloAlmacen(almacen.getPrefijo(),articulo.getCodigo())) {
                        System.err.println("lpq - encontrado en psl... ... ...");
                        //Funcion captura datos del item de devolución de venta
                        //Datos iguales para todos los items
                        //detobservaciones= se grabará el mismo comentario enviado al encabezado.
                        String detcompania = "01";
                        String dettipocons = strTipoDocumento;
                        String detconsecutivo = "1";

                        // The item's position in the return becomes detconseimpor, so each item
                        // maps to one detail row.
                        int detconseimpor = (Integer) joIDV.get("item");
                        String detcodiitem = articulo.getCodigo();
                        // cantidadPresentacion must be stored as a Double; for example 2.0 is sent
                        // as "2.0".
                        double detcantump = (Double) joIDV.get("cantidadPresentacion");
                        String detobservaciones = strComentario;

                        JSONArray jaCamposAccion = new JSONArray();
                        JSONArray jaAcciones = new JSONArray(); //Utilizado para las acciones que se vayan a ejecutar sobre la base de datos
                        JSONArray jaConsulta = new JSONArray();

                        joCampo = new JSONObject();
                        jaCampos = new JSONArray();
                        // The parameter variable is reassigned for the insert request; its values
                        // were already read into locals at the top.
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
                        joCampo.put("valor", Integer.toString(detconseimpor));
                        // detconseimpor is the only field typed "int", though its value is still
                        // passed as a string.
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
                            // An exception marks the whole run as failed but does not stop the
                            // loop; the remaining items are still processed.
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
                            // A rejected insert also clears the flag, so one failure makes the
                            // final result false.
                            procesoItemDevolucionVenta=false;
                        }
                        // The state becomes "psl" after the write attempt, whatever its outcome.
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
                itemDevolucionVenta.setItem((Integer) joIDV.get("item"));
                // Every listed item gets its export state stored, keyed by warehouse, number and
                // item.
                itemDevolucionVenta.actualizarEstadoExportacionItemDevolucionVenta();

            }//Fin while de IDV
            // A fresh object drops any per-item mensaje or codigoDB, so only the overall flag
            // reaches the caller.
            joRespuesta = new JSONObject();
            joRespuesta.put("resultado", procesoItemDevolucionVenta);
            return joRespuesta;
        }//Fin listarItemVenta IDV
        joRespuesta = new JSONObject();
        joRespuesta.put("resultado", false);
        return joRespuesta;
    }//Fin Procesar Venta

    /**
     * For each active voucher type of kind "factura", it finds the point's last "ok" accounting
     * date. It then calls contabilizarVentasDia for that date and for each following day until the
     * cutoff, which is today minus diasContabilizacion days.
     */
    private void contabilizarVentas(){
        //Contabilizar venta
        JSONObject joResultadoTCC = new JSONObject();
        JSONObject joResultadoCV = new JSONObject();
        JSONObject joResultadoCVD = new JSONObject();
        JSONArray jaResultadoTCC = new JSONArray();

        intIdEntidadBancariaDiners =0;
        parametro = new Parametro();
        parametro.setParametro("idEntidadBancariaDiners");
        parametro.consultarParametro();
        // An empty value keeps the Diners id at 0, and a non-numeric value is caught and also
        // gives 0.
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

        // The value is negated to move backwards. For "2", the cutoff is two days before the
        // system date. An empty or non-numeric value throws NumberFormatException out of the
        // method.
        int intDiasContabilizacion = Integer.parseInt(parametro.getValor())*-1;
        //Fecha máxima hasta donde se quiere contabilizar.
        String strFechaFinalContabilizacion = FuncionesFecha.sumarDiasFecha(FuncionesFecha.fechaSistema("yyyy-MM-dd"), intDiasContabilizacion);

        //Buscar tipo de comprobantes contables activos
        tipoComprobanteContable = new TipoComprobanteContable();
        tipoComprobanteContable.setTipoContabilizacion("factura");
        tipoComprobanteContable.setEstado("activo");
        // Only voucher types that are active and of contabilization type "factura" are listed.
        joResultadoTCC = tipoComprobanteContable.listarTipoComprobanteContable();

        System.out.println("lpq - joResultadoTCC: "+joResultadoTCC.toString());

        if ((Boolean) joResultadoTCC.get("resultado")) {
            //Existen comprobantes contables

            jaResultadoTCC = (JSONArray) joResultadoTCC.get("jaResultado");
            Iterator<JSONObject> iteratorTCC = jaResultadoTCC.iterator();

            while (iteratorTCC.hasNext()) {
                JSONObject joTCC = iteratorTCC.next();

                int intIdPunto  = (Integer)joTCC.get("idPunto");
                String strIdTipoComprobanteContable = (String)joTCC.get("id");
                String strNombreComprobanteContable = (String)joTCC.get("nombre");
                // Each voucher entry must carry idPunto as Integer, id and nombre as String, and
                // numeracionAutomatica as Boolean.
                boolean blnNumeracionAutomatica = (Boolean)joTCC.get("numeracionAutomatica");

                System.out.println("lpq - fechaContabilizacion: "+strFechaFinalContabilizacion);


                //Verificar ultima fecha de contabilizacion, ya que puede quedar pendiente dias.
                contabilizacionVentas = new ContabilizacionVentas();
                contabilizacionVentas.setIdPunto(intIdPunto);
                contabilizacionVentas.setEstado("ok");
                // This loads the latest "ok" accounting for the point into contabilizacionVentas;
                // its date is the start for catching up.
                joResultadoCV  = contabilizacionVentas.buscarUltimaContabilizacionVentas();

                //Existe registros de contabilización y la fecha final de contabilización es igual o mayor a la de contabilizacion.
                if ((Boolean) joResultadoCV.get("resultado") && FuncionesFecha.calcularDiferenciaDias(contabilizacionVentas.getFecha(),strFechaFinalContabilizacion)>=0) {

                    JSONObject joParametroContabilizacion = new JSONObject();
                    joParametroContabilizacion.put("idPunto",intIdPunto);
                    joParametroContabilizacion.put("fecha", contabilizacionVentas.getFecha());
                    joParametroContabilizacion.put("tipoComprobante", strIdTipoComprobanteContable);
                    joParametroContabilizacion.put("nombre", strNombreComprobanteContable);
                    joParametroContabilizacion.put("numeracionAutomatica", blnNumeracionAutomatica);

                    // The last accounted date is passed again first, and then each following day
                    // is sent in the loop below.
                    joResultadoCVD = contabilizarVentasDia(joParametroContabilizacion);//contabilizar cada día, si hay pendientes
                    //2. verificar pendiente para el sgte día

                    int intDias = 1;
                    // If the last date is three days before the cutoff, the loop runs three times:
                    // days +1, +2 and +3. Counting the call above, that makes four calls in total.
                    while (FuncionesFecha.calcularDiferenciaDias(contabilizacionVentas.getFecha(), strFechaFinalContabilizacion) > 0) {
                        //sumar un día a la fecha de ultima contabilización.
                        contabilizacionVentas.setFecha(FuncionesFecha.sumarDiasFecha(contabilizacionVentas.getFecha(), intDias));
                        // The same parameter map is reused, and only fecha changes between calls.
                        joParametroContabilizacion.put("fecha", contabilizacionVentas.getFecha());
                        joResultadoCVD = contabilizarVentasDia(joParametroContabilizacion);
                        System.out.println("lpq - joParametroContabilizacion: "+joParametroContabilizacion.toString());
                    }
                    System.out.println("lpq -");
                }//fin contabilizar

            }
        }
    }//fin contabilizar ventas
}//fin Exportacion
