/*
 * Reads and writes rows of the exportacion_factura table in the local database by building JSON
 * request objects and passing them to DataBase. Both methods get the connection settings from
 * ParametrosExterno on each call. consultarExportacion looks up the row whose id equals the id
 * field, so setId must be called first, and copies the four returned columns into the fields.
 * grabarExportacion sends those four fields, set by hand or loaded by a prior query, to
 * grabarGeneral and returns a JSON result. Errors surface as console output or as a result with
 * resultado false.
 */
package com.pos.db;

import com.pos.util.ParametrosExterno;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ExportacionFactura {
    /**
     * All fields start at 0; id is only the lookup key for consultarExportacion and is never sent
     * by grabarExportacion.
     */
    private int id = 0;
    private int idCaja = 0;
    private int numero = 0;
    private int idPSL = 0;
    private int idProcesoExportacion = 0;
    /**
     * Replaced with a new instance at the start of each method, so no settings carry over between
     * calls.
     */
    ParametrosExterno parametrosExterno;
        
    public ExportacionFactura() {
    }
        
    /**
     * If the connection or query throws, the method prints a message and returns with the fields
     * unchanged; if resultado is not true, the fields are also left as they were.
     */
    public void consultarExportacion() {
        /**
         * Consulta los datos que se encuentran en la factura
         */
        
        JSONObject joParametros, joCondicion, joImportacion;
        JSONObject joResultado, joSalidaConsulta;
        JSONObject joPE = new JSONObject();
        JSONObject joRespuesta;
        JSONArray jaCampos, jaCondiciones;
        
        joParametros = new JSONObject();
        joCondicion = new JSONObject();
        joImportacion = new JSONObject();
        jaCampos = new JSONArray();
        
        jaCondiciones = new JSONArray();
        joRespuesta = new JSONObject();
        
        parametrosExterno = new ParametrosExterno();
        joPE = parametrosExterno.obtenerParametros();
        
        jaCampos.add("id_caja");
        jaCampos.add("numero");
        jaCampos.add("id_psl");
        jaCampos.add("id_proceso_exportacion");

        joCondicion.put("campo", "id");
        // The key travels as a decimal string tagged tipo int; for example, id 42 becomes "42".
        joCondicion.put("valor",Integer.toString(this.getId()));
        joCondicion.put("tipo","int");
        joCondicion.put("operador","=");
        
        jaCondiciones.add(joCondicion);

        joParametros.put("tabla","exportacion_factura");
        joParametros.put("campos",jaCampos);
        joParametros.put("condiciones",jaCondiciones);

        joImportacion.put("accion","consultar");
        joImportacion.put("jsonParametros",joParametros);
        
        try{  
            // Every setting is cast from the parameter map, and puertoBDLocal must be an Integer;
            // a wrong type throws ClassCastException, which the catch below handles like a
            // connection failure.
            DataBase dataBaseLocal = new DataBase((String)joPE.get("tipoBDLocal"), (String)joPE.get("nombreBDLocal"), (String)joPE.get("usuarioBDLocal"), (String)joPE.get("passwordBDLocal"), (String)joPE.get("hostBDLocal"), (Integer)joPE.get("puertoBDLocal"));
            joResultado = dataBaseLocal.consultar(joParametros, true);
        }catch(Exception e){
            System.out.println ("lpq - Error en conexion");
            return;
        }
            
        // Comparing via toString accepts a Boolean true or the string "true".
        if(joResultado.get("resultado").toString().equals("true")){
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
            // Each column is cast to String and parsed, so each must come back as a numeric
            // string; a null or non-numeric value throws from parseInt, which is not caught here.
            this.setIdCaja(Integer.parseInt((String)joSalidaConsulta.get("id_caja")));
            this.setNumero(Integer.parseInt((String)joSalidaConsulta.get("numero")));
            this.setIdPSL(Integer.parseInt((String)joSalidaConsulta.get("id_psl")));
            this.setIdProcesoExportacion(Integer.parseInt((String)joSalidaConsulta.get("id_proceso_exportacion")));
        }
    
    }// fin consultar
        
    /**
     * Returns resultado true with the generated id, or resultado false with mensaje and codigoDB.
     */
    public JSONObject grabarExportacion() {
        /**
         * Graba un factura como procesada
         */
        JSONObject joImportacion, joCampo;
        JSONObject joImp;
        JSONObject joParametros, joConsulta;
        JSONObject joRespuesta, joResultado;
        JSONObject joPE = new JSONObject();
        JSONArray jaConsulta;
        JSONArray jaCamposAccion, jaAcciones;
        JSONArray jaConexiones;
                
        joImportacion = new JSONObject();
        joCampo = new JSONObject();
        joImp = new JSONObject();
        joParametros = new JSONObject();
        joConsulta = new JSONObject();
        joRespuesta = new JSONObject();
        joResultado = new JSONObject();
        jaConsulta = new JSONArray();
        jaCamposAccion = new JSONArray();
        jaAcciones = new JSONArray();
        jaConexiones = new JSONArray();
        
        parametrosExterno = new ParametrosExterno();
        joPE = parametrosExterno.obtenerParametros();
        
        joCampo.put("campo","id_caja");
        joCampo.put("valor",this.getIdCaja());
        joCampo.put("tipo","int");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo","numero");
        joCampo.put("valor",this.getNumero());
        joCampo.put("tipo","int");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo","id_psl");
        joCampo.put("valor",this.getIdPSL());
        joCampo.put("tipo","int");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo","id_proceso_exportacion");
        // This value is sent as its decimal string, unlike the three fields above, which go as int
        // values; all four are tagged tipo int.
        joCampo.put("valor",Integer.toString(this.getIdProcesoExportacion()));
        joCampo.put("tipo","int");
        jaCamposAccion.add(joCampo);

        joImp.put("tabla","exportacion_factura");
        joImp.put("camposAccion",jaCamposAccion);
        // Asks DataBase to report the generated key, which is read below from claveGenerada.
        joImp.put("retornaId",true);

        jaAcciones.add(joImp);

        // jsonConsulta is sent empty, so only the single entry in jsonPrincipal is passed.
        joParametros.put("jsonConsulta",jaConsulta);
        joParametros.put("jsonPrincipal",jaAcciones);
        
        try{
            DataBase dataBaseLocal = new DataBase((String)joPE.get("tipoBDLocal"), (String)joPE.get("nombreBDLocal"), (String)joPE.get("usuarioBDLocal"), (String)joPE.get("passwordBDLocal"), (String)joPE.get("hostBDLocal"), (Integer)joPE.get("puertoBDLocal"));
            joResultado = dataBaseLocal.grabarGeneral(joParametros, true);
            System.out.println("lpq - joRespuesta: "+joRespuesta.toString());
        }catch(Exception e){
            e.printStackTrace();
            joRespuesta.put("resultado",false);
            joRespuesta.put("mensaje","Error grabando");
            // The fixed code "5" marks an exception raised in this method, as opposed to a failure
            // code returned by DataBase.
            joRespuesta.put("codigoDB","5");
            return joRespuesta;
        }
        
        if(joResultado.get("resultado").toString().equals("true")){
            joRespuesta.put("resultado",true);
            // The key is converted through toString before parsing, so a numeric key or a numeric
            // string works; for example, claveGenerada 17 yields id 17.
            joRespuesta.put("id",Integer.parseInt(joResultado.get("claveGenerada").toString()));
        }else{
            joRespuesta.put("resultado",false);
            joRespuesta.put("mensaje","Error grabando");
            // Passes on whatever code DataBase reported, which may be null if it set none.
            joRespuesta.put("codigoDB",joResultado.get("codigoDB"));
        }
        return joRespuesta;
    
    }// fin grabarExportacion
    
    public int getId() {
        return id;
    }
    
    public int getIdCaja() {
        return idCaja;
    }
    
    public int getNumero() {
        return numero;
    }
    
    public int getIdPSL() {
        return idPSL;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public void setIdCaja(int idCaja) {
        this.idCaja = idCaja;
    }
    
    public void setNumero(int numero) {
        this.numero = numero;
    }
    
    public void setIdPSL(int idPSL) {
        this.idPSL = idPSL;
    }
    
    public int getIdProcesoExportacion() {
        return idProcesoExportacion;
    }
    
    public void setIdProcesoExportacion(int idProcesoExportacion) {
        this.idProcesoExportacion = idProcesoExportacion;
    }
}
