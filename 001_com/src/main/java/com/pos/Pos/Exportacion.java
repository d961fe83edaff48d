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

public class Exportacion extends Thread {
    private int idProcesoExportacion;
    private String fecha;
    private String hora;
    private int idUltimaExportacion = 0;
    private int menidentificador = 0;
    private String fechaUltimaExportacion;
    private String fechaTimestamp;
    private boolean procesoActivo = true;
    private String strComentario;
    private String strItemConsignacion;
    private String strMencomentario;
    private int idAtributoConsignacion = 0;

    ProcesoExportacion procesoExportacion;
    JSONObject joUltimaExportacion;
    JSONObject joCondicionNuevaExportacion;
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
    Almacen almacen;
    AtributoArticulo atributoArticulo;
    DevolucionCaja devolucionCaja;

    TipoComprobanteContable tipoComprobanteContable;
    ComprobanteContable comprobanteContable;

    LogSincronizacion logSincronizacion = new LogSincronizacion();

    JSONObject joMovimientoContable;
    JSONArray jaMovimientoContable;

    int intNumeroComprobante = 0;
    int intIdEntidadBancariaDiners = 0;
    double dblValorDebito = 0.0;
    double dblValorCredito = 0.0;

    public void run() {
        while (this.procesoActivo) {
            try {
                System.out.println("lpq - inicia thread de exportacion");

                int intIntervaloSincronizacion = 30 * 1000;

                boolean estadoWebService = true;

                PosWSServiceLocator slWSPos = null;
                PosWS posWs = null;

                try {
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
                    continue;
                }    

                intIntervaloSincronizacion = 5 * 1000; //5 segundos
                this.parametro = new Parametro();
                this.parametro.setParametro("intervaloSincExt");
                JSONObject joResultadoPar = this.parametro.consultarParametro();
                if ((Boolean) joResultadoPar.get("resultado")) {
                        intIntervaloSincronizacion = Integer.parseInt(this.parametro.getValor())*1000;
                } 

                //obtiene la fecha y hora actual y arma la fecha para el InsertProcesoExportacion
                this.fecha = FuncionesFecha.fechaSistema("yyyy-MM-dd");
                this.hora = FuncionesFecha.horaSistema();
                this.fechaTimestamp = this.fecha + " " + this.hora;

                this.joUltimaExportacion = new JSONObject();
                //obtiene la fecha y hora de la ultima exportacion
                this.jaCondicionesNuevaExportacion = new JSONArray();
                this.procesoExportacion = new ProcesoExportacion();
                this.procesoExportacion.setFecha(this.fechaTimestamp);

                this.obtenerUltimaExportacion();

                this.joResultado = this.procesoExportacion.actualizarProcesoExportacion();
                if (!((Boolean) this.joResultado.get("resultado"))) {
                    this.logSincronizacion.escribirLog("exportacionExterna", "Error en insercion en la tabla proceso_exportacion", null);
                }

                this.exportarFacturas();
                
                this.exportarDevolucionVenta();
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

                if (strHoraSistema.compareTo(strHoraContabilizacion) >= 0) {
                    System.err.println("lpq - HoraContabilizacion: " + strHoraContabilizacion + " HoraSistema: " + strHoraSistema);
                } else {
                    System.out.println("lpq - Aun no es la hora - HoraSistema: " + strHoraSistema + " HoraContabilizacion: " + strHoraContabilizacion);
                }
        System.out.println("lpq - ");

                this.sleep(intIntervaloSincronizacion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //consulta las devoluciones y las exporta a psl
    private JSONObject exportarDevolucionVenta() {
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

        this.joCondicion.put("campo", "dv.estado");
        this.joCondicion.put("valor", "liquidado");
        this.joCondicion.put("tipo", "string");
        this.joCondicion.put("operador", "=");
        this.jaCondiciones.add(joCondicion);

        this.joCondicion = new JSONObject();
        this.joCondicion.put("campo", "dv.fecha_exportacion");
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
        
        this.joParametros.put("tabla", "devolucion_venta dv inner join almacen alm on dv.id_almacen = alm.id inner join caja cj on dv.id_caja_factura = cj.id");
        this.joParametros.put("campos", this.jaCampos);
        this.joParametros.put("condiciones", this.jaCondiciones);
        this.joParametros.put("groupBy", "");
        this.joParametros.put("orderBy", "id_almacen, numero");
        this.joParametros.put("orden", "");
        this.joParametros.put("limiteInicio", 0L);
        this.joParametros.put("cantidadRegistros", 0L);

        joDevolucionVenta.put("accion", "listarTabla");
        joDevolucionVenta.put("jsonParametros", joParametros);

        try {
            slWSPos = new PosWSServiceLocator();
            posWS = slWSPos.getPosWSPort();
            this.joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joDevolucionVenta.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en la consulta");
            return joRespuesta;
        }

        if (this.joResultado.get("resultado").toString().equals("true")) {
            this.jaResultado = (JSONArray) this.joResultado.get("jsonResultado");

            Iterator joIterator = this.jaResultado.iterator();
            while (joIterator.hasNext()) {
                JSONObject joFila = (JSONObject) joIterator.next();

                System.out.println("lpq - va a buscar devolucion en psl");
                if (buscarDevolucionPSL(joFila)) {
                    System.err.println("lpq - encontro devolucion en psl");
                    procesarDevolucionVenta(joFila);
                } else {
                    System.err.println("lpq - No encontro en psl");
                    actualizarFechaExportacionDevolucionVenta(joFila, "sapiens");
                    JSONObject joIDV = new JSONObject();

                    int idCaja = Integer.parseInt((String) joFila.get("id_caja"));
                    int idAlmacen = Integer.parseInt((String) joFila.get("id_almacen"));
                    int numeroFactura = Integer.parseInt((String) joFila.get("numero"));

                    joIDV.put("idCaja", idCaja);
                    joIDV.put("idAlmacen", idAlmacen);
                    joIDV.put("numero", numeroFactura);

                    this.joResultado = actualizarEstadoItemDevolucionSapiens(joIDV);
                }
            }
        }

        return joRespuesta;
    }

    //actualiza el estado de los items a sapiens
    private JSONObject actualizarEstadoItemDevolucionSapiens(JSONObject joParametros) {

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
        joRespuesta.put("resultado", true);
        return joRespuesta;
    }

    //busca si alguno de los articulos de la devolucion existe en psl
    private boolean buscarDevolucionPSL(JSONObject joFila) {

        int idAlmacen = Integer.parseInt((String) joFila.get("id_almacen"));
        int numero = Integer.parseInt((String) joFila.get("numero"));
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
        JSONObject joProcedimiento = new JSONObject();
        JSONObject joParametro = new JSONObject();
        JSONArray jaParametrosIn = new JSONArray();
        JSONArray jaParametrosOut = new JSONArray();

        joProcedimiento.put("procedimiento", "lamina_validaritempos");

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

        JSONObject joIDV = new JSONObject();

        this.parametrosExterno = new ParametrosExterno();
        this.joPE = this.parametrosExterno.obtenerParametros();

        String strControl = joFila.get("prefijo") + "_" + joFila.get("numero");
        this.strComentario = " ALM: " + (String) joFila.get("prefijo")
                + " DEV: " + (String) joFila.get("numero")
                + " FAC: " + (String) joFila.get("nombre_caja")
                + "_" + (String) joFila.get("prefijo_caja") + (String) joFila.get("numero_factura");

        String strTipoDocumento = "EDPOS";

        int idAlmacen = Integer.parseInt((String) joFila.get("id_almacen"));
        int numero = Integer.parseInt((String) joFila.get("numero"));

        joIDV.put("idAlmacen", idAlmacen);
        joIDV.put("numero", numero);
        joIDV.put("control", strControl);
        joIDV.put("nombreAlmacen", joFila.get("prefijo"));
        joIDV.put("tipoDocumento", strTipoDocumento);
        this.joResultado = this.procesarItemDevolucionVenta(joIDV);

        if (((Boolean) this.joResultado.get("resultado"))) {
            System.err.println("lpq -- va a procesar los propios");
            joFila.put("control", strControl);
            joFila.put("tipoDocumento", strTipoDocumento);
            this.joResultado = this.guardarEncabezadoDevolucionVentaPSL(joFila);
        }

        System.err.println("lpq -- va a procesar item devolucion venta de sapiens");

        actualizarEstadoItemDevolucionVentaSapiens(joIDV);

    }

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

}
