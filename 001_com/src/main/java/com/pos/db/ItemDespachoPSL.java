/*
 * Reads and writes rows of the item_despacho_psl table through the "general" operation of the
 * PosWS web service, keeping one row in the object's fields. There is no direct database access:
 * each operation builds an action object with "accion" and "jsonParametros", sends its text to
 * WSPos and parses the reply as JSON. The read methods copy the reply into the fields, and the
 * write methods send the fields. The fields set beforehand pick the target row: id for consultar
 * and the two updates, and idDespachoPSL (plus item where used) for the search, list, max and
 * delete methods. Every operation answers with a JSONObject whose "resultado" is true or false,
 * with "mensaje" set on failure.
 */
package com.pos.db;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LogSincronizacion;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ItemDespachoPSL {
    /**
     * Each field holds the column sent or read under the matching snake-case name, for example
     * idDespachoPSL for id_despacho_psl and codigoArticulo for codigo_articulo.
     */
    private int id;
    private int idDespachoPSL;
    private int item;
    private String idUsuario;
    private String impcontrol;
    private int impsecupick;
    /**
     * impsecumovi and impseculoca are long, read with Long.parseLong and written with
     * Long.toString. impsecupick stays int.
     */
    private long impsecumovi;
    private long impseculoca;
    private int idArticulo;
    private int idPresentacion;
    private String impcodiitem;
    private String codigoArticulo;
    private String implocalizacion;
    private double impcantump;
    private double impcantuma;
    private double impcantdespump;
    private double impcantdespuma;
    private String estado;

    DataBase dataBase;
    /**
     * Every error path in this class writes to the same log, named by strArchivoLog.
     */
    LogSincronizacion logSincronizacion = new LogSincronizacion();
    String strArchivoLog = "importacionPicking";

    /**
     * The locator and port are created again inside every operation, so these fields only hold the
     * objects of the most recent call.
     */
    PosWSServiceLocator slWSPos = null;
    PosWS posWS = null;

    /**
     * The string fields start empty, not null. grabar and actualizarCantidad call length() on
     * idUsuario, estado and codigoArticulo, so a null there would throw. The numeric fields start
     * at zero, which makes eliminar delete a whole despacho unless item is set.
     */
    public ItemDespachoPSL() {
        this.id = 0;
        this.idDespachoPSL = 0;
        this.item = 0;
        this.idUsuario = "";
        this.impcontrol = "";
        this.impsecupick = 0;
        this.impsecumovi = 0;
        this.impseculoca = 0;
        this.idArticulo = 0;
        this.idPresentacion = 0;
        this.impcodiitem = "";
        this.codigoArticulo = "";
        this.implocalizacion = "";
        this.impcantump = 0d;
        this.impcantuma = 0d;
        this.impcantdespump = 0d;
        this.impcantdespuma = 0d;
        this.estado = "";
    }

    /**
     * Loads the row whose id equals getId() into every field and also returns the raw row under
     * "jsonResultado". setId must therefore be called first.
     */
    public JSONObject consultarItemDespachoPSL(){
        JSONObject joRespuesta = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joAccion = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();

        // The "consultar" action takes bare column names as strings, while "listarTabla" in the
        // list methods takes objects with campo, tipo and fuente.
        jaCampos.add("id");
        jaCampos.add("id_despacho_psl");
        jaCampos.add("item");
        jaCampos.add("id_usuario");
        jaCampos.add("impcontrol");
        jaCampos.add("impsecupick");
        jaCampos.add("impsecumovi");
        jaCampos.add("impseculoca");
        jaCampos.add("id_articulo");
        jaCampos.add("id_presentacion");
        jaCampos.add("impcodiitem");
        jaCampos.add("codigo_articulo");
        jaCampos.add("implocalizacion");
        jaCampos.add("impcantump");
        jaCampos.add("impcantuma");
        jaCampos.add("impcantdespump");
        jaCampos.add("impcantdespuma");
        jaCampos.add("estado");

        // A condition names the column, the operator and a declared type, and carries the value as
        // a string even for ints: id 7 is sent as "7" with tipo "int".
        joCondicion.put("campo", "id");
        joCondicion.put("valor", Integer.toString(this.getId()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joParametros.put("tabla","item_despacho_psl");
        joParametros.put("campos",jaCampos);
        joParametros.put("condiciones",jaCondiciones);

        joAccion.put("accion","consultar");
        joAccion.put("jsonParametros",joParametros);

        JSONObject joResultado = new JSONObject();
        try {
            slWSPos = new PosWSServiceLocator();
            posWS = slWSPos.getPosWSPort();
            // Both a service failure and unparsable reply text land in the catch below, which
            // turns them into resultado false with a connection message.
            joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general",joAccion.toString()));
            System.out.println("lpq - jsonResultado en consultarItemDespacho: " + joResultado.toString());
        }
        catch (Exception ex) {
            logSincronizacion.escribirLog(strArchivoLog,"Error en conexion a WebService en consultar item despacho", ex);
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en conexi\u00ef3n a WebService en consultarItemDespacho");
            return joRespuesta;
        }

        // The flag is compared through toString, so a Boolean true and the string "true" both
        // count as success.
        if (!joResultado.get("resultado").toString().equals("true")) {
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "No existe el registro en item_despacho_psl");
            return joRespuesta;
        }
        // salidaConsulta is a single object, so the service returns one row here. Each value is
        // cast to String before parsing, so every column must come back as a JSON string.
        JSONObject joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
        // Fields are overwritten one at a time. If a later parse throws NumberFormatException, the
        // earlier fields are already changed and the exception reaches the caller uncaught.
        this.setId(Integer.parseInt((String) joSalidaConsulta.get("id")));
        this.setIdDespachoPSL(Integer.parseInt((String) joSalidaConsulta.get("id_despacho_psl")));
        this.setItem(Integer.parseInt((String) joSalidaConsulta.get("item")));
        this.setIdUsuario((String) joSalidaConsulta.get("id_usuario"));
        this.setImpcontrol((String) joSalidaConsulta.get("impcontrol"));
        this.setImpsecupick(Integer.parseInt((String) joSalidaConsulta.get("impsecupick")));
        this.setImpsecumovi(Long.parseLong((String) joSalidaConsulta.get("impsecumovi")));
        this.setImpseculoca(Long.parseLong((String) joSalidaConsulta.get("impseculoca")));
        this.setIdArticulo(Integer.parseInt((String) joSalidaConsulta.get("id_articulo")));
        this.setIdPresentacion(Integer.parseInt((String) joSalidaConsulta.get("id_presentacion")));
        this.setImpcodiitem((String) joSalidaConsulta.get("impcodiitem"));
        this.setCodigoArticulo((String) joSalidaConsulta.get("codigo_articulo"));
        this.setImplocalizacion((String) joSalidaConsulta.get("implocalizacion"));
        this.setImpcantump(Double.parseDouble((String) joSalidaConsulta.get("impcantump")));
        this.setImpcantuma(Double.parseDouble((String) joSalidaConsulta.get("impcantuma")));
        this.setImpcantdespump(Double.parseDouble((String) joSalidaConsulta.get("impcantdespump")));
        this.setImpcantdespuma(Double.parseDouble((String) joSalidaConsulta.get("impcantdespuma")));
        this.setEstado((String) joSalidaConsulta.get("estado"));

        joRespuesta.put("resultado", true);
        joRespuesta.put("jsonResultado", joSalidaConsulta);

        return joRespuesta;
    }

    /**
     * Asks for the highest item number among the rows of getIdDespachoPSL(), stores it in
     * this.item and returns it under "maxItem". For example, rows with item 1, 3 and 4 give item 4
     * and maxItem 4.
     */
    public JSONObject consultarMaximoItemDespachoPSL(){
        JSONObject joRespuesta = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joAccion = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();

        // The alias "as item" makes the reply key "item", which is the key read back below.
        jaCampos.add("max(item) as item");

        joCondicion.put("campo", "id_despacho_psl");
        joCondicion.put("valor", Integer.toString(this.getIdDespachoPSL()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joParametros.put("tabla","item_despacho_psl");
        joParametros.put("campos",jaCampos);
        joParametros.put("condiciones",jaCondiciones);

        joAccion.put("accion","consultar");
        joAccion.put("jsonParametros",joParametros);

        JSONObject joResultado = new JSONObject();
        try {
            slWSPos = new PosWSServiceLocator();
            posWS = slWSPos.getPosWSPort();
            joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general",joAccion.toString()));
            System.out.println("lpq - jsonResultado en consultarMaximoItemDespachoPSL: " + joResultado.toString());
        }
        catch (Exception ex) {
            logSincronizacion.escribirLog(strArchivoLog,"Error en conexion a WebService en consultar maximo item despacho", ex);
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en conexi\u00ef3n a WebService en consultarMacimoItemDespacho");
            return joRespuesta;
        }

        if (!joResultado.get("resultado").toString().equals("true")) {
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "No existe el registro en item_despacho_psl");
            return joRespuesta;
        }
        JSONObject joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
        // This overwrites the item field, so a later buscar or eliminar on the same object uses
        // the maximum value unless setItem is called again.
        this.setItem(Integer.parseInt((String) joSalidaConsulta.get("item")));

        joRespuesta.put("resultado", true);
        joRespuesta.put("maxItem", getItem());

        return joRespuesta;
    }

    /**
     * Same loading as consultarItemDespachoPSL, but the row is located by the pair id_despacho_psl
     * and item instead of id. Both setIdDespachoPSL and setItem must come first.
     */
    public JSONObject buscarItemDespachoPSL(){
        JSONObject joRespuesta = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joAccion = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();

        jaCampos.add("id");
        jaCampos.add("id_despacho_psl");
        jaCampos.add("item");
        jaCampos.add("id_usuario");
        jaCampos.add("impcontrol");
        jaCampos.add("impsecupick");
        jaCampos.add("impsecumovi");
        jaCampos.add("impseculoca");
        jaCampos.add("id_articulo");
        jaCampos.add("id_presentacion");
        jaCampos.add("impcodiitem");
        jaCampos.add("codigo_articulo");
        jaCampos.add("implocalizacion");
        jaCampos.add("impcantump");
        jaCampos.add("impcantuma");
        jaCampos.add("impcantdespump");
        jaCampos.add("impcantdespuma");
        jaCampos.add("estado");

        joCondicion.put("campo", "id_despacho_psl");
        joCondicion.put("valor", Integer.toString(this.getIdDespachoPSL()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        // A fresh object is needed here. Reusing the first one would add the same map twice, with
        // its values overwritten by the item condition.
        joCondicion = new JSONObject();
        joCondicion.put("campo", "item");
        joCondicion.put("valor", Integer.toString(this.getItem()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joParametros.put("tabla","item_despacho_psl");
        joParametros.put("campos",jaCampos);
        joParametros.put("condiciones",jaCondiciones);

        joAccion.put("accion","consultar");
        joAccion.put("jsonParametros",joParametros);

        JSONObject joResultado = new JSONObject();
        try {
            slWSPos = new PosWSServiceLocator();
            posWS = slWSPos.getPosWSPort();
            joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general",joAccion.toString()));
            System.out.println("lpq - jsonResultado en buscarItemDespachoPSL: " + joResultado.toString());
        }
        catch (Exception ex) {
            logSincronizacion.escribirLog(strArchivoLog,"Error en conexion a WebService en consultar item pedido", ex);
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en conexi\u00ef3n a WebService en consultarItemDespacho");
            return joRespuesta;
        }

        if (!joResultado.get("resultado").toString().equals("true")) {
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "No existe el registro en item_despacho_psl");
            return joRespuesta;
        }
        JSONObject joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
        this.setId(Integer.parseInt((String) joSalidaConsulta.get("id")));
        this.setIdDespachoPSL(Integer.parseInt((String) joSalidaConsulta.get("id_despacho_psl")));
        this.setItem(Integer.parseInt((String) joSalidaConsulta.get("item")));
        this.setIdUsuario((String) joSalidaConsulta.get("id_usuario"));
        this.setImpcontrol((String) joSalidaConsulta.get("impcontrol"));
        this.setImpsecupick(Integer.parseInt((String) joSalidaConsulta.get("impsecupick")));
        this.setImpsecumovi(Long.parseLong((String) joSalidaConsulta.get("impsecumovi")));
        this.setImpseculoca(Long.parseLong((String) joSalidaConsulta.get("impseculoca")));
        this.setIdArticulo(Integer.parseInt((String) joSalidaConsulta.get("id_articulo")));
        this.setIdPresentacion(Integer.parseInt((String) joSalidaConsulta.get("id_presentacion")));
        this.setImpcodiitem((String) joSalidaConsulta.get("impcodiitem"));
        this.setCodigoArticulo((String) joSalidaConsulta.get("codigo_articulo"));
        this.setImplocalizacion((String) joSalidaConsulta.get("implocalizacion"));
        this.setImpcantump(Double.parseDouble((String) joSalidaConsulta.get("impcantump")));
        this.setImpcantuma(Double.parseDouble((String) joSalidaConsulta.get("impcantuma")));
        this.setImpcantdespump(Double.parseDouble((String) joSalidaConsulta.get("impcantdespump")));
        this.setImpcantdespuma(Double.parseDouble((String) joSalidaConsulta.get("impcantdespuma")));
        this.setEstado((String) joSalidaConsulta.get("estado"));

        joRespuesta.put("resultado", true);
        joRespuesta.put("jsonResultado", joSalidaConsulta);

        return joRespuesta;
    }

    /**
     * Lists every row of getIdDespachoPSL() ordered by impsecupick and then item. The caller's
     * conditions are combined with that filter. The fields are not touched. On success the service
     * reply is returned as is, not wrapped, so rows are read under its "jsonResultado" key, as
     * listarEstadosItemDespachoPSL does.
     */
    public JSONObject listarItemDespachoPSL(JSONArray jaCondiciones) {
        JSONObject joRespuesta = new JSONObject();
        JSONObject joParametrosPOS = new JSONObject();
        JSONObject joCampo = new JSONObject();
        // One empty fuente object is shared by every field entry below.
        JSONObject joFuente = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joAccion = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        int intLimiteInicio = 0;
        int intCantidadRegistros = 0;

        // For "listarTabla", each requested column is an object that declares its type, which
        // tells the service how to read it.
        joCampo.put("campo", "id");
        joCampo.put("tipo", "int");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "id_despacho_psl");
        joCampo.put("tipo", "int");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "item");
        joCampo.put("tipo", "int");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "id_usuario");
        joCampo.put("tipo", "string");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "impcontrol");
        joCampo.put("tipo", "string");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "impsecupick");
        joCampo.put("tipo", "long");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "impsecumovi");
        joCampo.put("tipo", "long");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "impseculoca");
        joCampo.put("tipo", "long");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "id_articulo");
        joCampo.put("tipo", "int");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "id_presentacion");
        joCampo.put("tipo", "int");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "impcodiitem");
        joCampo.put("tipo", "string");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "codigo_articulo");
        joCampo.put("tipo", "string");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "implocalizacion");
        joCampo.put("tipo", "string");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "impcantump");
        joCampo.put("tipo", "double");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "impcantuma");
        joCampo.put("tipo", "double");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "impcantdespump");
        joCampo.put("tipo", "double");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "impcantdespuma");
        joCampo.put("tipo", "double");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "estado");
        joCampo.put("tipo", "string");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        // The id_despacho_psl condition is appended to the array passed in, so the caller's array
        // grows. Passing the same array twice sends the filter twice.
        joCondicion.put("campo", "id_despacho_psl");
        joCondicion.put("valor", Integer.toString(this.getIdDespachoPSL()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joParametrosPOS.put("tabla", "item_despacho_psl");
        joParametrosPOS.put("campos", jaCampos);
        joParametrosPOS.put("condiciones", jaCondiciones);
        joParametrosPOS.put("groupBy", "");
        // orderBy is the raw column list. A row with impsecupick 2 comes before one with 3, and
        // rows with equal impsecupick are ordered by item.
        joParametrosPOS.put("orderBy", "impsecupick, item");
        joParametrosPOS.put("orden", "");
        // The paging values are put as long, like the 0L literals in listarEstadosItemDespachoPSL.
        joParametrosPOS.put("limiteInicio", (long) intLimiteInicio);
        joParametrosPOS.put("cantidadRegistros", (long) intCantidadRegistros);

        joAccion.put("accion", "listarTabla");
        joAccion.put("jsonParametros", joParametrosPOS);
        System.out.println("lpq - joParametrosPOS en listarItemDespacho: " + joParametrosPOS.toString());
        JSONObject joResultado = new JSONObject();
        try {
            slWSPos = new PosWSServiceLocator();
            posWS = slWSPos.getPosWSPort();
            joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joAccion.toString()));
            System.out.println("lpq - \n jsonResultado en listarItemDespachoPSL: " + joResultado.toString() + "\n_____________");

        } catch (Exception ex) {
            ex.printStackTrace();
            logSincronizacion.escribirLog(strArchivoLog, "Error en baseDatos listarItemDespacho psl", ex);
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en baseDatos listarItemDespacho psl");
            return joRespuesta;
        }
        if (!joResultado.get("resultado").toString().equals("true")) {
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Sin registros en item_despacho_psl");
            return joRespuesta;
        }
        // Only on success is the reply itself returned. The failure paths return a new object with
        // resultado false and a mensaje.
        return joResultado;
    }

    /**
     * Counts the rows of getIdDespachoPSL() per estado. For example, three rows with "proceso" and
     * one with another state give two entries, with totals 3 and 1, sorted by estado and returned
     * under "jaResultado".
     */
    public JSONObject listarEstadosItemDespachoPSL() {
        JSONObject joRespuesta = new JSONObject();
        JSONObject joCampo = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joFuente = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joAccion = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();

        joCampo.put("campo", "estado");
        joCampo.put("tipo", "string");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        // count(*) is passed as a column expression with the alias total, and groupBy "estado"
        // makes one row per distinct state.
        joCampo.put("campo", "count(*) as total");
        joCampo.put("tipo", "int");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCondicion.put("campo", "id_despacho_psl");
        joCondicion.put("valor", Integer.toString(this.getIdDespachoPSL()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joParametros.put("tabla", "item_despacho_psl");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);
        joParametros.put("groupBy", "estado");
        joParametros.put("orderBy", "estado");
        joParametros.put("orden", "");
        joParametros.put("limiteInicio", 0L);
        joParametros.put("cantidadRegistros", 0L);

        joAccion.put("accion", "listarTabla");
        joAccion.put("jsonParametros", joParametros);
        System.out.println("lpq - joParametrosPOS en listarEstadosItemDespacho: " + joParametros.toString());
        JSONObject joResultado = new JSONObject();
        try {
            slWSPos = new PosWSServiceLocator();
            posWS = slWSPos.getPosWSPort();
            joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joAccion.toString()));
            System.out.println("lpq - \n jsonResultado en listarItemDespacho: " + joResultado.toString() + "\n_____________");

        } catch (Exception ex) {
            ex.printStackTrace();
            logSincronizacion.escribirLog(strArchivoLog, "Error en baseDatos listarEstadosItemDespacho psl", ex);
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en baseDatos listarEstadosItemDespacho psl");
            return joRespuesta;
        }
        if (!joResultado.get("resultado").toString().equals("true")) {
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Sin registros en item_despacho_psl");
            return joRespuesta;
        }
        // For listarTabla the rows come back as an array under "jsonResultado", unlike the single
        // "salidaConsulta" object of "consultar".
        JSONArray jaID = (JSONArray) joResultado.get("jsonResultado");
        joRespuesta.put("resultado", true);
        joRespuesta.put("jaResultado", jaID);
        return joRespuesta;
    }


    /**
     * Inserts a new row built from the fields and stores the generated key in id, so the updates
     * can target the row afterwards. codigo_articulo is not part of the insert, and both
     * dispatched quantities are written as zero whatever the fields hold.
     */
    public JSONObject grabarItemDespachoPSL() {
        JSONObject joRespuesta = new JSONObject();
        JSONObject joCampo = new JSONObject();
        JSONObject joPedido = new JSONObject();
        JSONObject joIDPSL = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joConsulta = new JSONObject();
        JSONObject joAccion = new JSONObject();
        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaCamposCondicion = new JSONArray();
        JSONArray jaAcciones = new JSONArray();
        JSONArray jaConsultas = new JSONArray();

        //CONSULTA
        jaConsultas = new JSONArray();
        joConsulta = new JSONObject();

        jaCamposAccion = new JSONArray();
        jaAcciones = new JSONArray();

        // The inserted values go in camposAccion; each entry has campo, valor as a string and
        // tipo, and no operator, since they are values rather than filters.
        joCampo = new JSONObject();
        joCampo.put("campo", "id_despacho_psl");
        joCampo.put("valor", Integer.toString(this.getIdDespachoPSL()));
        joCampo.put("tipo", "int");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "item");
        joCampo.put("valor", Integer.toString(this.getItem()));
        joCampo.put("tipo", "int");
        jaCamposAccion.add(joCampo);

        // An empty idUsuario leaves id_usuario out of the insert entirely rather than writing an
        // empty string.
        if(this.getIdUsuario().length() > 0) {
            joCampo = new JSONObject();
            joCampo.put("campo", "id_usuario");
            joCampo.put("valor", this.getIdUsuario());
            joCampo.put("tipo", "string");
            jaCamposAccion.add(joCampo);
        }

        joCampo = new JSONObject();
        joCampo.put("campo", "impcontrol");
        joCampo.put("valor", this.getImpcontrol());
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "impsecumovi");
        joCampo.put("valor", Long.toString(this.getImpsecumovi()));
        joCampo.put("tipo", "long");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "impsecupick");
        joCampo.put("valor", Integer.toString(this.getImpsecupick()));
        joCampo.put("tipo", "int");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "impseculoca");
        joCampo.put("valor", Long.toString(this.getImpseculoca()));
        joCampo.put("tipo", "long");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "id_articulo");
        joCampo.put("valor", Integer.toString(this.getIdArticulo()));
        joCampo.put("tipo", "int");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "id_presentacion");
        joCampo.put("valor", Integer.toString(this.getIdPresentacion()));
        joCampo.put("tipo", "int");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "impcodiitem");
        joCampo.put("valor", this.getImpcodiitem());
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "implocalizacion");
        joCampo.put("valor", this.getImplocalizacion());
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "impcantump");
        joCampo.put("valor", Double.toString(this.getImpcantump()));
        joCampo.put("tipo", "double");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "impcantuma");
        joCampo.put("valor", Double.toString(this.getImpcantuma()));
        joCampo.put("tipo", "double");
        jaCamposAccion.add(joCampo);

        // The dispatched quantities are hard-coded to "0". They change later only through
        // actualizarCantidadItemDespachoPSL, which writes impcantdespump.
        joCampo = new JSONObject();
        joCampo.put("campo", "impcantdespump");
        joCampo.put("valor", "0");
        joCampo.put("tipo", "double");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "impcantdespuma");
        joCampo.put("valor", "0");
        joCampo.put("tipo", "double");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "estado");
        // An empty estado is replaced by "proceso", so a new row never gets an empty state from
        // this method.
        if(this.getEstado().length() > 0) {
            joCampo.put("valor", this.getEstado());
        }
        else {
            joCampo.put("valor", "proceso");
        }
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);

        joIDPSL.put("tabla", "item_despacho_psl");
        joIDPSL.put("camposAccion", jaCamposAccion);
        // retornaId asks the service to return the new key, which is read below as
        // "claveGenerada".
        joIDPSL.put("retornaId", true);

        // jsonConsulta carries a single empty object. jsonPrincipal is an array of actions here,
        // whereas the update methods pass one object.
        jaConsultas.add(joConsulta);
        jaAcciones.add(joIDPSL);

        joParametros.put("jsonConsulta", jaConsultas);
        joParametros.put("jsonPrincipal", jaAcciones);

        joAccion.put("accion","grabar");
        joAccion.put("jsonParametros",joParametros);

        JSONObject joResultado = new JSONObject();
        try {
            slWSPos = new PosWSServiceLocator();
            posWS = slWSPos.getPosWSPort();
            joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general",joAccion.toString()));
            System.out.println("lpq - jsonResultado en grabarItemDespachoPSL: " + joResultado.toString());
        }
        catch (Exception ex) {
            ex.printStackTrace();
            logSincronizacion.escribirLog(strArchivoLog,"Error guardando item_despacho_psl", ex);
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en la conexion a WebService grabando item_despacho_psl");
            // A connection failure is reported with codigoDB "5". Service-side failures pass on
            // the service's own codigoDB instead.
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        }

        if (!joResultado.get("resultado").toString().equals("true")) {
            joRespuesta.put("resultado", false);
            // The service message gets the table name appended. If the reply has no mensaje,
            // string concatenation yields "null item_despacho_psl".
            joRespuesta.put("mensaje", joResultado.get("mensaje") + " item_despacho_psl");
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
            return joRespuesta;
        }
        // claveGenerada is read through toString, so a number or a string both parse. For example,
        // 57 sets id to 57 and is returned under "id".
        int intIdItemDespacho = Integer.parseInt(joResultado.get("claveGenerada").toString());
        this.setId(intIdItemDespacho);
        joRespuesta.put("resultado", true);
        joRespuesta.put("id", intIdItemDespacho);
        return joRespuesta;
    }

    /**
     * Updates the row whose id equals getId(). impcantdespump is always written. id_usuario,
     * estado and codigo_articulo are written only when non-empty, so empty fields leave those
     * columns unchanged. impcantdespuma is never written here.
     */
    public JSONObject actualizarCantidadItemDespachoPSL(){
        JSONObject joRespuesta = new JSONObject();
        JSONObject joCampo = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joIDesp = new JSONObject();
        JSONObject joConsulta = new JSONObject();
        JSONObject joAccion = new JSONObject();
        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        JSONArray jaConsultas = new JSONArray();

        joCampo = new JSONObject();
        joCampo.put("campo", "impcantdespump");
        joCampo.put("valor", Double.toString(this.getImpcantdespump()));
        joCampo.put("tipo", "double");
        jaCamposAccion.add(joCampo);

        if(this.getIdUsuario().length() > 0) {
            joCampo = new JSONObject();
            joCampo.put("campo", "id_usuario");
            joCampo.put("valor", this.getIdUsuario());
            joCampo.put("tipo", "string");
            jaCamposAccion.add(joCampo);
        }

        if(this.getEstado().length() > 0) {
            joCampo = new JSONObject();
            joCampo.put("campo", "estado");
            joCampo.put("valor", this.getEstado());
            joCampo.put("tipo", "string");
            jaCamposAccion.add(joCampo);
        }

        if(this.getCodigoArticulo().length() > 0) {
            joCampo = new JSONObject();
            joCampo.put("campo", "codigo_articulo");
            joCampo.put("valor", this.getCodigoArticulo());
            joCampo.put("tipo", "string");
            jaCamposAccion.add(joCampo);
        }

        // With id still 0, for example before any grabar, consultar or buscar, the update is
        // filtered on id 0.
        joCondicion.put("campo", "id");
        joCondicion.put("valor", Integer.toString(this.getId()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joIDesp.put("tabla", "item_despacho_psl");
        joIDesp.put("camposAccion", jaCamposAccion);
        joIDesp.put("condiciones", jaCondiciones);

        // As in grabar, jsonConsulta holds one empty object. The action itself goes in
        // jsonPrincipal as a single object.
        jaConsultas.add(joConsulta);

        joParametros.put("jsonConsulta", jaConsultas);
        joParametros.put("jsonPrincipal",joIDesp);

        joAccion.put("accion","actualizar");
        joAccion.put("jsonParametros",joParametros);

        System.out.println("lpq - joParametros actualizarCantidadItemDespachoPSL: " + joParametros.toString());
        JSONObject joResultado = new JSONObject();
        try {
            slWSPos = new PosWSServiceLocator();
            posWS = slWSPos.getPosWSPort();
            joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general",joAccion.toString()));
            System.out.println("lpq - jsonResultado en actualizarCantidadItemDespachoPSL: " + joResultado.toString());
        }
        catch (Exception ex) {
            logSincronizacion.escribirLog(strArchivoLog,"Error conectando a WebService actualizando item_despacho_psl", ex);
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error conectando a WebService actualizando item_despacho_psl");
            return joRespuesta;
        }

        if (!joResultado.get("resultado").toString().equals("true")) {
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error actualizando item_despacho_psl");
            return joRespuesta;
        }
        joRespuesta.put("resultado", true);
        return joRespuesta;
    }

    /**
     * Updates impcantump and estado on the row whose id equals getId(). Unlike
     * actualizarCantidadItemDespachoPSL, estado is sent even when empty, so an empty field writes
     * an empty state.
     */
    public JSONObject actualizarCantidadPedidoItemDespachoPSL() {
        JSONObject joRespuesta = new JSONObject();
        JSONObject joCampo = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joIDesp = new JSONObject();
        JSONObject joConsulta = new JSONObject();
        JSONObject joAccion = new JSONObject();
        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        JSONArray jaConsultas = new JSONArray();

        joCampo = new JSONObject();
        joCampo.put("campo", "impcantump");
        joCampo.put("valor", Double.toString(this.getImpcantump()));
        joCampo.put("tipo", "double");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "estado");
        joCampo.put("valor", this.getEstado());
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);

        joCondicion.put("campo", "id");
        joCondicion.put("valor", Integer.toString(this.getId()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joIDesp.put("tabla", "item_despacho_psl");
        joIDesp.put("camposAccion", jaCamposAccion);
        joIDesp.put("condiciones", jaCondiciones);

        jaConsultas.add(joConsulta);

        joParametros.put("jsonConsulta", jaConsultas);
        joParametros.put("jsonPrincipal", joIDesp);

        joAccion.put("accion", "actualizar");
        joAccion.put("jsonParametros", joParametros);

        System.out.println("lpq - joParametros actualizarCantidadItemDespachoPSL: " + joParametros.toString());
        JSONObject joResultado = new JSONObject();
        try {
            slWSPos = new PosWSServiceLocator();
            posWS = slWSPos.getPosWSPort();
            joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joAccion.toString()));
            System.out.println("lpq - jsonResultado en actualizarCantidadPedidoItemDespachoPSL: " + joResultado.toString());
        } catch (Exception ex) {
            logSincronizacion.escribirLog(strArchivoLog, "Error conectando a WebService actualizando item_despacho_psl", ex);
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error conectando a WebService actualizando item_despacho_psl");
            return joRespuesta;
        }

        // On any reply other than success, the service message is replaced by this fixed text, and
        // no codigoDB is passed on.
        if (!joResultado.get("resultado").toString().equals("true")) {
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error actualizando item_despacho_psl");
            return joRespuesta;
        }
        joRespuesta.put("resultado", true);
        return joRespuesta;
    }

    /**
     * Deletes the rows of getIdDespachoPSL(), narrowed to one item only when item is above zero.
     * For example, idDespachoPSL 12 with item 0 sends a single condition, and every row of
     * despacho 12 matches it.
     */
    public JSONObject eliminarItemDespachoPSL(){
        JSONObject joRespuesta = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joAccion = new JSONObject();
        JSONArray jaCondiciones = new JSONArray();

        joCondicion = new JSONObject();
        joCondicion.put("campo", "id_despacho_psl");
        joCondicion.put("valor", Integer.toString(this.getIdDespachoPSL()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");

        jaCondiciones.add(joCondicion);

        // With item 0 or negative, no item condition is added, so the delete covers the whole
        // despacho.
        if(this.getItem() > 0) {
            joCondicion = new JSONObject();
            joCondicion.put("campo", "item");
            joCondicion.put("valor", Integer.toString(this.getItem()));
            joCondicion.put("tipo", "int");
            joCondicion.put("operador", "=");
            jaCondiciones.add(joCondicion);
        }

        joParametros.put("tabla","item_despacho_psl");
        joParametros.put("condiciones",jaCondiciones);

        joAccion.put("accion","eliminar");
        joAccion.put("jsonParametros",joParametros);
        System.out.println("lpq - \n joParametros eliminarItemDespachoPSL: " + joParametros.toString() + "\n\n");
        JSONObject joResultado = new JSONObject();
        try {
            slWSPos = new PosWSServiceLocator();
            posWS = slWSPos.getPosWSPort();
            joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general",joAccion.toString()));
            System.out.println("lpq - jsonResultado en eliminarItemDespachoPSL: " + joResultado.toString());

        }
        catch (Exception ex) {
            // Unlike the other methods, the catch does not return. Control falls through to the
            // result check with joResultado still empty.
            logSincronizacion.escribirLog(strArchivoLog,"Error eliminando item_despacho_psl and asignarDespacho", ex);
            System.err.println("lpq - \n\n Error eliminando item_despacho_psl\n\n");
        }

        // After a failed call joResultado is still empty and must report failure
        if (!"true".equals(String.valueOf(joResultado.get("resultado")))) {
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Problema eliminando item despacho");
            return joRespuesta;
        }
        joRespuesta.put("resultado", true);
        return joRespuesta;
    }

    /**
     * The accessors only read and write the fields, with no validation. The read methods fill the
     * fields through these setters.
     */
    public int getId() {
        return id;
    }

    /**
     * id is the row key for consultar and both update methods. grabar sets it from the generated
     * key.
     */
    public void setId(int id) {
        this.id = id;
    }

    public int getIdDespachoPSL() {
        return idDespachoPSL;
    }

    /**
     * idDespachoPSL is the filter for the max, search, list, state count and delete methods.
     */
    public void setIdDespachoPSL(int idDespachoPSL) {
        this.idDespachoPSL = idDespachoPSL;
    }

    public int getItem() {
        return item;
    }

    /**
     * item is combined with idDespachoPSL by buscar and grabar. eliminar reads it only when it is
     * above zero, and consultarMaximo overwrites it.
     */
    public void setItem(int item) {
        this.item = item;
    }

    public String getIdUsuario() {
        return idUsuario;
    }

    /**
     * idUsuario must not be null, because grabar and actualizarCantidad call length() on it. An
     * empty value means the column is skipped.
     */
    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getImpcontrol() {
        return impcontrol;
    }

    public void setImpcontrol(String impcontrol) {
        this.impcontrol = impcontrol;
    }

    public int getImpsecupick() {
        return impsecupick;
    }

    public void setImpsecupick(int impsecupick) {
        this.impsecupick = impsecupick;
    }

    public long getImpsecumovi() {
        return impsecumovi;
    }

    public void setImpsecumovi(long impsecumovi) {
        this.impsecumovi = impsecumovi;
    }

    public long getImpseculoca() {
        return impseculoca;
    }

    public void setImpseculoca(long impseculoca) {
        this.impseculoca = impseculoca;
    }

    public int getIdArticulo() {
        return idArticulo;
    }

    public void setIdArticulo(int idArticulo) {
        this.idArticulo = idArticulo;
    }

    public int getIdPresentacion() {
        return idPresentacion;
    }

    public void setIdPresentacion(int idPresentacion) {
        this.idPresentacion = idPresentacion;
    }

    public String getImpcodiitem() {
        return impcodiitem;
    }

    public void setImpcodiitem(String impcodiitem) {
        this.impcodiitem = impcodiitem;
    }

    public String getCodigoArticulo() {
        return codigoArticulo;
    }

    /**
     * codigoArticulo is sent only by actualizarCantidadItemDespachoPSL, and only when non-empty.
     * grabar never writes it.
     */
    public void setCodigoArticulo(String codigoArticulo) {
        this.codigoArticulo = codigoArticulo;
    }

    public String getImplocalizacion() {
        return implocalizacion;
    }

    public void setImplocalizacion(String implocalizacion) {
        this.implocalizacion = implocalizacion;
    }

    public double getImpcantump() {
        return impcantump;
    }

    /**
     * impcantump is written by grabar and by actualizarCantidadPedidoItemDespachoPSL.
     */
    public void setImpcantump(double impcantump) {
        this.impcantump = impcantump;
    }

    public double getImpcantuma() {
        return impcantuma;
    }

    public void setImpcantuma(double impcantuma) {
        this.impcantuma = impcantuma;
    }

    public double getImpcantdespump() {
        return impcantdespump;
    }

    /**
     * impcantdespump reaches the table only through actualizarCantidadItemDespachoPSL. grabar
     * writes zero regardless of this field.
     */
    public void setImpcantdespump(double impcantdespump) {
        this.impcantdespump = impcantdespump;
    }

    public double getImpcantdespuma() {
        return impcantdespuma;
    }

    public void setImpcantdespuma(double impcantdespuma) {
        this.impcantdespuma = impcantdespuma;
    }

    public String getEstado() {
        return estado;
    }

    /**
     * An empty estado becomes "proceso" in grabar, is skipped by actualizarCantidad and is written
     * empty by actualizarCantidadPedido. It must not be null in the first two.
     */
    public void setEstado(String estado) {
        this.estado = estado;
    }
}
