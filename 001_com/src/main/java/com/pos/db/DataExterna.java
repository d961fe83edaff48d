/*
 * Runs a query or a table listing against an external database and wraps the outcome in one JSON
 * reply shape. Each of consultar and listar reads fresh connection settings from ParametrosExterno
 * and builds a new DataBase from them. It then hands that DataBase the request JSON given to the
 * constructor. On success it copies the payload; on failure it copies mensaje and codigoDB, and on
 * an exception it returns resultado false with codigoDB "5".
 */
package com.pos.db;

import com.pos.util.ParametrosExterno;

import org.json.simple.JSONObject;

public class DataExterna{
    /**
     * Set once by the constructor, so every call on one instance reuses the same request.
     */
    private JSONObject joParametros;
    DataBase dataBase;
    ParametrosExterno parametrosExterno;
    
    public DataExterna(JSONObject joParametros) {
        this.joParametros = joParametros;
    }
        
    public JSONObject consultar() {
        JSONObject joPE = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
                
        parametrosExterno = new ParametrosExterno();
        joPE = parametrosExterno.obtenerParametros();
        
        // puertoBDExt is cast to Integer, so the settings must hold an Integer there. This line
        // sits outside the try, so a cast failure reaches the caller instead of becoming codigoDB
        // "5".
        dataBase= new DataBase((String)joPE.get("tipoBDExt"), (String)joPE.get("nombreBDExt"), (String)joPE.get("usuarioBDExt"), (String)joPE.get("passwordBDExt"), (String)joPE.get("hostBDExt"), (Integer)joPE.get("puertoBDExt"));
        
        try{
            joResultado = dataBase.consultar(joParametros, true);
            System.err.println("lpq - \n resultado consultar DataExterna: " + joResultado.toString());
        }catch(Exception e){
            e.printStackTrace();
            System.err.println("lpq - Error joParametros: "+joParametros.toString());
            joRespuesta.put("resultado",false);
            joRespuesta.put("mensaje","Error conectando a base de datos externa en consulta "+joParametros.toString());
            // The string code "5" marks an exception thrown by the call itself, distinct from any
            // codigoDB that DataBase reports.
            joRespuesta.put("codigoDB","5");
            return joRespuesta;
        }
        // The text of resultado is compared, so a Boolean true or the string "true" both count as
        // success; toString needs the key to be present.
        if(joResultado.get("resultado").toString().equals("true")){
            joRespuesta.put("resultado",true);
            joRespuesta.put("salidaConsulta",joResultado.get("salidaConsulta"));
        }else{
            joRespuesta.put("resultado",false);
            joRespuesta.put("mensaje",joResultado.get("mensaje"));
            joRespuesta.put("codigoDB",joResultado.get("codigoDB"));
        }
        return joRespuesta;
        
    }// fin consulta
    
    public JSONObject listar() {
        JSONObject joPE = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
                
        parametrosExterno = new ParametrosExterno();
        joPE = parametrosExterno.obtenerParametros();
        
        dataBase= new DataBase((String)joPE.get("tipoBDExt"), (String)joPE.get("nombreBDExt"), (String)joPE.get("usuarioBDExt"), (String)joPE.get("passwordBDExt"), (String)joPE.get("hostBDExt"), (Integer)joPE.get("puertoBDExt"));
        
        try{
            joResultado=dataBase.listarTabla(joParametros);
        }catch(Exception e){
            e.printStackTrace();
            System.err.println("lpq - Error joParametros: "+joParametros.toString());
            joRespuesta.put("resultado",false);
            joRespuesta.put("mensaje","Error conectando a base de datos externa en listar "+joParametros.toString());
            joRespuesta.put("codigoDB","5");
            return joRespuesta;
        }
        // String.valueOf turns a missing resultado into "null", which takes the failure branch.
        if("true".equals(String.valueOf(joResultado.get("resultado")))){
            joRespuesta.put("resultado",true);
            joRespuesta.put("jsonResultado",joResultado.get("jsonResultado"));
        }else{
            joRespuesta.put("resultado",false);
            joRespuesta.put("mensaje",joResultado.get("mensaje"));
            joRespuesta.put("codigoDB",joResultado.get("codigoDB"));
        }
        return joRespuesta;
        
    }// fin listar
    
}
