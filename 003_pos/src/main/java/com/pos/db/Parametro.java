/*
 * Holds one row of the "parametro" table (key, value, description and group) and reads or updates
 * it through a remote web service that takes and returns JSON text. consultarParametro sends a
 * "consultar" request filtered by the parametro key and, on success, copies id, valor, descripcion
 * and grupo from the reply into this object. actualizarParametro sends an "actualizar" request
 * that writes the current valor to the row whose parametro matches. The key must be set with
 * setParametro before either call, because it is the only condition sent. Both methods return a
 * JSONObject whose "resultado" is true on success, or false with "mensaje" and "codigoDB" on
 * failure.
 */
package com.pos.db;

import com.pos.Pos.PosWSServiceLocatorSinc;
import com.pos.Pos.PosWSSinc;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;

public class Parametro {

    /**
     * Stays 0 until a successful consultarParametro parses the id returned by the service.
     */
    private int id = 0;
    private String parametro = "";
    private String valor = "";
    private String descripcion = "";
    private String grupo = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getParametro() {
        return parametro;
    }

    public String getValor() {
        return valor;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getGrupo() {
        return grupo;
    }

    public void setParametro(String parametro) {
        this.parametro = parametro;
    }

    public void setValor(String valor) {
        this.valor = valor;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setGrupo(String grupo) {
        this.grupo = grupo;
    }

    /**
     * The request nests as
     * {"accion":"consultar","jsonParametros":{"tabla","campos","condiciones"}}, where campos lists
     * the four columns to read back. On success the returned object carries only "resultado":
     * true, and the values are reachable through the getters.
     */
    public JSONObject consultarParametro() {
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();        
        JSONObject joParametro = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        
        jaCampos.add("id");
        jaCampos.add("valor");
        jaCampos.add("descripcion");
        jaCampos.add("grupo");
        
        joCondicion.put("campo", "parametro");
        joCondicion.put("valor", this.getParametro());
        joCondicion.put("tipo", "string");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
                        
        joParametros.put("tabla", "parametro");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);
        
        joParametro.put("accion", "consultar");
        joParametro.put("jsonParametros",joParametros);
        System.out.println("xyz - Parametro: "+joParametro.toString());
                
        PosWSServiceLocatorSinc slWSPos = null;
        PosWSSinc posWS = null;

        try {
            slWSPos = new PosWSServiceLocatorSinc();
            posWS = slWSPos.getPosWSPort();

            // The service is called with the name "general" and the serialized request, and its
            // string reply is parsed. A connection error, a parse error or a reply that is not a
            // JSON object all end in the catch block, which returns codigoDB "5".
            joResultado = (JSONObject) new JSONParser().parse( posWS.WSPos("general", joParametro.toString()));
            System.out.println("xyz - jsonResultado: "+joResultado.toString());

        } catch (Exception e) {
            System.out.println("Error en conexion a WebService parametro");
            e.printStackTrace();
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en conexion a WebService en parametro");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        }

        if ((Boolean) joResultado.get("resultado")) {

            // salidaConsulta is read as a single object, not an array, so only one row's values
            // are copied.
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");

            // The service returns id as a string, so it is parsed here; for example, "7" becomes
            // 7.
            this.setId(Integer.parseInt((String) joSalidaConsulta.get("id")));
            this.setValor((String) joSalidaConsulta.get("valor"));
            this.setDescripcion((String) joSalidaConsulta.get("descripcion"));
            this.setGrupo((String) joSalidaConsulta.get("grupo"));
                        
            joRespuesta.put("resultado", true);
        }else{
            System.out.println("sin registros");
            joRespuesta.put("resultado", false);
            // The service's own message is kept and suffixed, so "no data" becomes "no data en
            // parametro".
            joRespuesta.put("mensaje", joResultado.get("mensaje")+" en parametro");
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        }
        return joRespuesta;
    }

    /**
     * Updates only the valor column, matching on the parametro key, and leaves id, descripcion and
     * grupo untouched both remotely and in this object.
     */
    public JSONObject actualizarParametro(){
        JSONObject joParametro = new JSONObject();
        JSONObject joConsulta = new JSONObject();
        JSONObject joCampo = new JSONObject();
        JSONObject joPar = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONArray jaConsulta = new JSONArray();
        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        
        // Uses the PosWSServiceLocator port, whereas consultarParametro uses the
        // PosWSServiceLocatorSinc port.
        PosWSServiceLocator slWSPos = null;
        PosWS posWS = null;
        
        
        joCampo.put("campo","valor");        
        joCampo.put("valor",getValor());
        joCampo.put("tipo","string");        
        jaCamposAccion.add(joCampo);
        
        joCondicion.put("campo","parametro");        
        joCondicion.put("valor",getParametro());
        joCondicion.put("tipo","string");
        joCondicion.put("operador","=");
        jaCondiciones.add(joCondicion);
                
        joPar.put("tabla","parametro");
        joPar.put("camposAccion", jaCamposAccion);
        joPar.put("condiciones", jaCondiciones);
                
        // jsonConsulta carries a one-element array holding an empty object, and the update itself
        // travels under jsonPrincipal.
        jaConsulta.add(joConsulta);
        joParametros.put("jsonConsulta",jaConsulta);
        joParametros.put("jsonPrincipal",joPar);
        joParametro.put("accion","actualizar");
        joParametro.put("jsonParametros", joParametros);
        
        try{
            slWSPos = new PosWSServiceLocator();
            posWS = slWSPos.getPosWSPort();
            joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joParametro.toString()));
                                    
        }catch(Exception e){
            System.out.println("lpq - error en conexion: actualizarParametro");
            e.printStackTrace();
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error conectando a WebService en actualizarParametro");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        }
        // Comparing the toString() form treats both a Boolean true and the string "true" as
        // success.
        if (joResultado.get("resultado").toString().equals("true")) 
            joRespuesta.put("resultado", true);
        else{            
            joRespuesta.put("resultado", false);
            // The service message is suffixed with " en actualizarParametro", and its codigoDB is
            // passed through unchanged.
            joRespuesta.put("mensaje", joResultado.get("mensaje")+" en actualizarParametro");
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        }
            
        return joRespuesta;
    }
}
