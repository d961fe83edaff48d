package com.pos.Pos;

import com.pos.db.Almacen;
import com.pos.db.ContabilizacionDocumentos;
import com.pos.db.DevolucionCaja;
import com.pos.db.Parametro;
import com.pos.db.TipoComprobanteContable;
import com.pos.util.FuncionesFecha;
import com.pos.util.LogSincronizacion;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Exportacion extends Thread {

    private String strMencomentario;
    Parametro parametro;
    ContabilizacionDocumentos contabilizacionDocumentos;
    Almacen almacen;
    DevolucionCaja devolucionCaja;
    TipoComprobanteContable tipoComprobanteContable;
    LogSincronizacion logSincronizacion = new LogSincronizacion();
    int intNumeroComprobante = 0;

    private void contabilizarDocumentos(){

        JSONObject joResultado = new JSONObject();


        System.err.println("lpq - Llega a contabilizar documentos");

        // Buscamos el parametro para el alcance de la contabilizacion
        parametro = new Parametro();
        parametro.setParametro("diasContabilizacion");
        parametro.consultarParametro();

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

        if ((boolean) joResultadoTCC.get("resultado")) {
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
                        JSONObject joResultadoCDVD = contabilizacionDevolucionVentasDia(joParametroContabilizacion);

                        // Intentamos contabilizar todos los dias hasta la fecha final de contabilizacion
                        int intDias = 1;
                        do {
                            contabilizacionDocumentos.setFecha(FuncionesFecha.sumarDiasFecha(contabilizacionDocumentos.getFecha(), intDias));
                            joParametroContabilizacion.put("fecha", contabilizacionDocumentos.getFecha());
                            joResultadoCDVD = new JSONObject();
                            joResultadoCDVD = contabilizacionDevolucionVentasDia(joParametroContabilizacion);
                            System.out.println("lpq - joParametroContabilizacion: " + joParametroContabilizacion.toString());
                        }  while (FuncionesFecha.calcularDiferenciaDias(contabilizacionDocumentos.getFecha(), strFechaFinalContabilizacion)>=0);
                        System.out.println("lpq -" );
                    }
                }
            }
        }


        // Recorremos los tipos de documentos y las sedes de cada tipo
        // de recibo de caja
        tipoComprobanteContable = new TipoComprobanteContable();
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
                        do {
                            contabilizacionDocumentos.setFecha(FuncionesFecha.sumarDiasFecha(contabilizacionDocumentos.getFecha(), intDias));
                            joParametroContabilizacion.put("fecha", contabilizacionDocumentos.getFecha());
                            joResultadoCRCD = new JSONObject();
                            joResultadoCRCD = contabilizacionReciboCajaDia(joParametroContabilizacion);
                            System.out.println("lpq - joParametroContabilizacion: " + joParametroContabilizacion.toString());
                        }  while (FuncionesFecha.calcularDiferenciaDias(contabilizacionDocumentos.getFecha(), strFechaFinalContabilizacion)>=0);
                        System.out.println("lpq -" );
                    }

                }
            }
        }



        // Recorremos los tipos de documentos y las sedes de cada tipo
        // de devolucion de cajas
        tipoComprobanteContable = new TipoComprobanteContable();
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
                        do {
                            contabilizacionDocumentos.setFecha(FuncionesFecha.sumarDiasFecha(contabilizacionDocumentos.getFecha(), intDias));
                            joParametroContabilizacion.put("fecha", contabilizacionDocumentos.getFecha());
                            joResultadoCDVD = new JSONObject();
                            joResultadoCDVD = contabilizacionDevolucionCajaDia(joParametroContabilizacion);
                            System.out.println("lpq - joParametroContabilizacion: " + joParametroContabilizacion.toString());
                        }  while (FuncionesFecha.calcularDiferenciaDias(contabilizacionDocumentos.getFecha(), strFechaFinalContabilizacion)>=0);
                        System.out.println("lpq -" );
                    }

                }
            }

        }

    }


    private JSONObject contabilizacionDevolucionCajaDia(JSONObject joParametroContabilizacion){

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
        String strDivision = almacen.getDivision();

        /////////////////////////////////////////////////////////////////////
        // Consultamos los detalles a contabilizar de cada comprobante de //
        // de devolucion de caja                                          //
        /////////////////////////////////////////////////////////////////////

        devolucionCaja = new DevolucionCaja();
        devolucionCaja.setIdAlmacen(intIdAlmacen);
        devolucionCaja.setFecha(strFecha);
        devolucionCaja.setEstado("activo");

        // Obtenemos el acumulado de devolucion de caja del dia
        joResultado = devolucionCaja.acumularDevolucionCaja();

        if ((boolean) joResultado.get("resultado")) {
            JSONArray jaDC = new JSONArray();
            jaDC = (JSONArray) joResultado.get("jaResultado");

            int intIM = 1;

            // Enviamos los datos del encabezado para devolucion de caja
            // ya que el documento es por dia
            JSONObject joParametro = new JSONObject();

            // Le indicamos si la numeracion es automatica o manual
            joParametro.put("numeracionAutomatica", blnNumeracionAutomatica);

            // Fecha a la cual pertenece el movimiento
            joParametro.put("fecha", strFecha);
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
                joDC = iteratorDC.next();

                // Obtenemos el valor del movimiento
                double dblValor = (double) joDC.get("valor");

                // Cargamos el movimiento para PSL
                joMovimiento = joParametro;

                // Fuente es el tipo/clase de comprobante
                joMovimiento.put("menfuente", strTipoComprobanteContable);

                // numero del secuencial interno
                joMovimiento.put("menseculine", Integer.toString(intIM));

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

                joResultadoM = guardarMovimiento(joMovimiento);

                if ((boolean) joResultadoM.get("resultado")) {
                    intIM++;
                } else {
                    return joResultadoM;
                }

                // Aplicamos la contabilizacion para documentos
                joResultadoAC = aplicarContabilizacion("documentos");
                if ((boolean) joResultadoAC.get("resultado")) {
                    // Actualizamos el numero de comprobante contable y su tipo
                    devolucionCaja = new DevolucionCaja();

                    devolucionCaja.setIdAlmacen(intIdAlmacen);
                    devolucionCaja.setFecha(strFecha);
                    devolucionCaja.setIdTipoComprobanteContable(strTipoComprobanteContable);
                    devolucionCaja.setNumeroComprobanteContable(intNumeroComprobante);
                    devolucionCaja.actualizarContabilizacionDevolucionCaja();

                }
            }
        }

        return joResultadoAC;

    }

}
