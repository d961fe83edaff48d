/*
 * Reads the atributo_articulo row that matches an attribute id and an article id, optionally also
 * matching estado, and copies its columns into this object. Like ArticuloSap, it picks direct
 * DataBase access or the PosWS web service from the conexionCaja entry of the LicenciaCaja map. On
 * success, id, valor, descripcion and estado are overwritten from the reply.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class AtributoArticulo {

    /**
     * id is output only; it is filled from the reply and never used as a filter.
     */
    private int    id                   = 0;
    private int    idAtributo           = 0;
    private int    idArticulo           = 0;
    /**
     * valor is kept as a String here, whereas AtributoCategoria stores its valor as a double.
     */
    private String valor                = "";
    private String descripcion          = "";
    /**
     * estado is both an optional filter, used only when non-empty, and an output; storing null
     * here makes the length check throw NullPointerException.
     */
    private String estado               = "";
    LicenciaCaja   licenciaCaja;

    /**
     * Returns resultado true after copying the matched row. Otherwise it returns resultado false
     * with mensaje and codigoDB: connection failures on either path use codigoDB "5", while a
     * negative backend reply passes back its own mensaje plus a fixed suffix, along with its
     * codigoDB.
     */
    public JSONObject buscarAtributoArticulo()
    {
        JSONObject joParametros         = new JSONObject();
        JSONObject joCondicion          = new JSONObject();
        JSONObject joAA                 = new JSONObject();
        JSONObject joResultado          = new JSONObject();
        JSONObject joSalidaConsulta     = new JSONObject();
        JSONObject joFila               = new JSONObject();
        JSONObject joRespuesta          = new JSONObject();
        JSONArray  jaCampos             = new JSONArray();
        JSONArray  jaPromo              = new JSONArray();
        JSONArray  jaCondiciones        = new JSONArray();

        jaCampos.add("id");
        jaCampos.add("valor");
        jaCampos.add("descripcion");
        jaCampos.add("estado");

        // Both id conditions are always sent, so an unset idAtributo or idArticulo filters for "0"
        // instead of being skipped. With idAtributo 2, idArticulo 15 and estado "A", the list
        // holds three equality conditions.
        joCondicion                     = new JSONObject();
        joCondicion.put("campo","id_atributo");                 // id_atributo
        joCondicion.put("valor",Integer.toString(getIdAtributo()));
        joCondicion.put("tipo","int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joCondicion                     = new JSONObject();
        joCondicion.put("campo","id_articulo");                 // id_articulo
        joCondicion.put("valor",Integer.toString(getIdArticulo()));
        joCondicion.put("tipo","int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        if(getEstado().length() > 0){
            joCondicion = new JSONObject();                     // estado
            joCondicion.put("campo","estado");
            joCondicion.put("valor",getEstado());
            joCondicion.put("tipo","string");
            joCondicion.put("operador", "=");
            jaCondiciones.add(joCondicion);
        }


        joParametros.put("tabla","atributo_articulo");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);

        joAA.put("accion","consultar");
        joAA.put("jsonParametros", joParametros);

        System.out.println("lpq - joTPrm: "+joAA.toString());
        JSONObject joLC = new JSONObject();
        licenciaCaja  = new LicenciaCaja();
        joLC = licenciaCaja.obtenerLicenciaCaja();

        // "BD" opens a DataBase from the license map and calls consultar with true. Any other
        // value sends the envelope to PosWS under "general".
        if(joLC.get("conexionCaja").equals("BD")){
            DataBase        dataBase;
            try{
                dataBase                = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), (Integer)joLC.get("puertoBD"));
                joResultado             = dataBase.consultar(joParametros, true);
                System.out.println("lpq - joRespuesta buscarAtributoArticulo: " + joResultado.toString());
            }catch(Exception e){
                e.printStackTrace();
                joRespuesta.put("resultado",false);
                joRespuesta.put("mensaje","Error en conexion a base de datos buscarAtributoArticulo");
                joRespuesta.put("codigoDB","5");
                return joRespuesta;
            }
        }else{
            PosWSServiceLocator         slWSPos;
            PosWS                       posWS;
            slWSPos                     = null;
            posWS                       = null;

            try{
                slWSPos                 = new PosWSServiceLocator();
                posWS                   = slWSPos.getPosWSPort();
                // A parse error, or a reply that is not a JSON object, is reported as a
                // web-service connection failure.
                joResultado             = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joAA.toString()));
            }catch(Exception e){
                System.out.println("Error en la conexion a WebService buscarAtributoArticulo");
                e.printStackTrace();
                joRespuesta.put("resultado",false);
                joRespuesta.put("mensaje","Error en conexion a WebService buscarAtributoArticulo");
                joRespuesta.put("codigoDB","5");
                return joRespuesta;
            }
        }

        // resultado is compared as text, so Boolean or string both work. id is parsed first, so a
        // null or non-numeric id throws NumberFormatException to the caller before any field
        // changes.
        if(joResultado.get("resultado").toString().equals("true")){
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
            setId(Integer.parseInt((String)joSalidaConsulta.get("id")));
            setValor((String)joSalidaConsulta.get("valor"));
            setDescripcion((String)joSalidaConsulta.get("descripcion"));
            setEstado((String)joSalidaConsulta.get("estado"));

            joRespuesta.put("resultado",true);
        }else{
            joRespuesta.put("resultado",false);
            joRespuesta.put("mensaje",joResultado.get("mensaje")+" Error listarTipoPromocion");
            joRespuesta.put("codigoDB",joResultado.get("codigoDB"));
        }

        return joRespuesta;
    }

    /* Lista de Métodos Set */
    public void setId(int id){ this.id = id;}
    public void setIdAtributo(int idAtributo){this.idAtributo = idAtributo;}
    public void setIdArticulo(int idArticulo){ this.idArticulo = idArticulo;}
    public void setValor(String valor){ this.valor = valor;}
    public void setDescripcion(String descripcion){ this.descripcion = descripcion;}
    public void setEstado(String estado){ this.estado = estado;}


    /* Lista de Métodos Get*/
    public int getId()                              { return this.id;}
    public int getIdAtributo()                      { return this.idAtributo;}
    public int getIdArticulo()                      { return this.idArticulo;}
    public String getValor()                        { return valor;}
    public String getDescripcion()                  { return descripcion;}
    public String getEstado()                       { return estado;}


}
