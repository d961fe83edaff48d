package com.pos.Pos;

import com.pos.db.Factura;
import com.pos.db.ItemFactura;
import com.pos.db.MedioPagoFactura;
import com.pos.util.FuncionesFecha;
import com.pos.util.LogSincronizacion;
import com.pos.util.UtilNumero;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Exportacion extends Thread {

    private String strMencomentario;

    JSONArray jaResultado;

    Factura factura;
    ItemFactura itemFactura;
    MedioPagoFactura medioPagoFactura;

    LogSincronizacion logSincronizacion = new LogSincronizacion();
    int intNumeroComprobante = 0;
    int intIdEntidadBancariaDiners = 0;

    /**
     * Builds and posts the accounting entries for the liquidated sales of one
     * cash register on the given date, one voucher per store division.
     */
    private JSONObject contabilizarVentasDia(JSONObject joParametroContabilizacion) {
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

        int intIdCaja = ((Integer)joParametroContabilizacion.get("idPunto")).intValue();
        String strFecha = (String)joParametroContabilizacion.get("fecha");

        String strTipoComprobanteContable = (String)joParametroContabilizacion.get("tipoComprobante");
        String strNombreComprobanteContable = (String)joParametroContabilizacion.get("nombre");
        boolean blnNumeracionAutomatica = ((Boolean)joParametroContabilizacion.get("numeracionAutomatica")).booleanValue();
        String strFechaPSL = FuncionesFecha.formatearFecha(strFecha, "YYYY-mm-dd", "dd/mm/YYYY");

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

        joParametros.put("tabla","factura fac inner join almacen alm on fac.id_almacen = alm.id");
        joParametros.put("campos",jaCampos);
        joParametros.put("condiciones",jaCondiciones);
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
            logSincronizacion.escribirLog("exportacionExterna", "Error conectando a WebServices obteniendo cajas que facturaron", ex);
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error conectando a Web Service en contabilizaVentasDia");
            joRespuesta.put("codigoDB","5");
            return joRespuesta;
        }

        if (joResultado.get("resultado").toString().equals("true")){
            jaResultado = (JSONArray)joResultado.get("jsonResultado");

            Iterator<JSONObject> iteratorFacAlm = jaResultado.iterator();
            while (iteratorFacAlm.hasNext()) {
                JSONObject joFacAlm = (JSONObject)iteratorFacAlm.next();
                String strDivision = (String)joFacAlm.get("division");

                medioPagoFactura = new MedioPagoFactura();
                medioPagoFactura.setIdCaja(intIdCaja);
                medioPagoFactura.setFecha(strFecha);

                JSONObject joResultadoMPF = medioPagoFactura.acumularValoresMedioPagoFactura();

                System.out.println("lpq - acumulado de ventas: " + joResultadoMPF.toString());
                if (((Boolean)joResultadoMPF.get("resultado")).booleanValue()) {
                    int intIM = 1;

                    this.strMencomentario = strNombreComprobanteContable + " DEL " + strFechaPSL + " " + strDivision;

                    JSONObject joParametro = new JSONObject();

                    joParametro.put("numeracionAutomatica", blnNumeracionAutomatica);
                    joParametro.put("fecha", strFecha);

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

                        itemFactura = new ItemFactura();
                        itemFactura.setIdCaja(intIdCaja);
                        itemFactura.setFecha(strFecha);

                        JSONArray jaBI = itemFactura.listarBasesIvaItemFactura();
                        Iterator<JSONObject> itBI = jaBI.iterator();

                        while (itBI.hasNext()) {
                            JSONObject joBI = (JSONObject)itBI.next();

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

                        String strTerceroBanco = "890903938";
                        String strTerceroDiners = "860034313";
                        // Accumulate totals per payment method: 1 cash, 2/3 cards, 4/6 cash receipts, 5 bank deposit
                        while (itVta.hasNext()) {
                            JSONObject joVta = (JSONObject)itVta.next();
                            int intIdMedioPago = ((Integer)joVta.get("idMedioPago")).intValue();
                            int intIdEntidadBancaria = ((Integer)joVta.get("idEntidadBancaria")).intValue();
                            if (intIdMedioPago == 1) {
                                dblValorCaja += ((Double)joVta.get("valorPago")).doubleValue();
                            }
                            else if ((intIdMedioPago == 2) || (intIdMedioPago == 3)) {
                                if (intIdEntidadBancaria != intIdEntidadBancariaDiners) {
                                    dblValorBanco += ((Double)joVta.get("valorPago")).doubleValue();
                                    if (((Double)joVta.get("valorComision")).doubleValue() > 0.0D) {
                                        strComisionesBanco = strComisionesBanco + strSeparadorBanco + ((Double)joVta.get("valorComision")).doubleValue();
                                        strBasesComisionesBanco = strBasesComisionesBanco + strSeparadorBanco + Double.toString(((Double)joVta.get("valorPago")).doubleValue());
                                        strSeparadorBanco = "-";
                                        dblValorComisionesBanco += ((Double)joVta.get("valorComision")).doubleValue();
                                        dblValorBaseComisionesBanco += ((Double)joVta.get("valorPago")).doubleValue();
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
                                            JSONObject joIMPF = (JSONObject)iteratorIMPF.next();

                                            dblValorBaseBanco += ((Double)joIMPF.get("valorPago")).doubleValue() - ((Double)joIMPF.get("valorIva"));
                                            dblValorIvaBanco += ((Double)joIMPF.get("valorIva"));
                                            dblValorIva += ((Double)joIMPF.get("valorIva"));
                                        }
                                    }
                                }
                                else {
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
                                            JSONObject joIMPF = (JSONObject)iteratorIMPF.next();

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

                        dblValorBaseBanco = UtilNumero.redondearDecimal(dblValorBaseBanco,0);
                        dblValorBaseDiners = UtilNumero.redondearDecimal(dblValorBaseDiners,0);

                        JSONObject joMovimiento = new JSONObject();
                        if (dblValorVtaIva0 > 0.0) {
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

                            JSONObject joResultadoM = guardarMovimiento(joMovimiento);
                            if (!((Boolean)joResultadoM.get("resultado")).booleanValue()) {
                                return joResultadoM;
                            }
                            intIM++;
                        }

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
                        JSONObject joSapiens = itemFactura.listarAcumuladoItemFacturaSapiens();
                        if(((Boolean)joSapiens.get("resultado")).booleanValue()) {
                            double dblValorSapiens = ((Double)joSapiens.get("valorSapiens")).doubleValue();
                            if (dblValorSapiens > 0.0) {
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

                        joResultadoAC = aplicarContabilizacion("ventas");

                        if (((Boolean)joResultadoAC.get("resultado")).booleanValue()) {
                            factura = new Factura();
                            factura.setIdCaja(intIdCaja);
                            factura.setFecha(strFecha);
                            factura.setIdTipoComprobanteContable(strTipoComprobanteContable);
                            factura.setNumeroComprobanteContable(this.intNumeroComprobante);

                            factura.actualizarContabilizacionFactura();
                        }
                    }
                }
            }
            return joResultadoAC;
        }
            return joResultadoAC;
    }
}
