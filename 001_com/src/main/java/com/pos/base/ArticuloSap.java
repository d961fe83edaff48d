/*
 * Loads and lists rows of the articulo_sap table. Each query method builds a JSON request naming
 * the table, the columns and the filter conditions, then reads a license map from LicenciaCaja.
 * When conexionCaja is "BD", the request goes straight to a DataBase built from the map's
 * connection fields. Otherwise it is serialized and sent to the PosWS web service under "general".
 * consultarArticulo copies one matching row into this object's fields, while listarJOArticulo
 * returns all matching rows as JSON and leaves the fields as they were.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The fields serve as both query input and result: set id or the filters first, call a query
 * method, then read the getters.
 */
public class ArticuloSap{

    /**
     * consultarArticulo filters on id alone, and listarJOArticulo adds id as a filter only when it
     * is greater than 0.
     */
    private int    id                   = 0;
    /**
     * The text fields start as empty strings, not null, because listarJOArticulo calls length() on
     * nombre, nombreLargo, codigo and estado to decide whether to filter. Storing null in any of
     * them makes that call throw NullPointerException.
     */
    private String nombre               = "";
    private String nombreLargo          = "";
    /**
     * idCategoria filters a listing only when it is above 0; idPresentacion, idBaseIva and
     * codigoProveedor are only filled from query results.
     */
    private int    idCategoria          = 0;
    private int    idPresentacion       = 0;
    private int    idBaseIva            = 0;
    private String codigo               = "";
    private String codigoProveedor      = "";
    private String estado               = "";
    /**
     * Recreated on every query call, so each call reads the license map again instead of reusing
     * an earlier one.
     */
    LicenciaCaja   licenciaCaja;

    /**
     * Returns resultado as a Boolean. It is true after the fields are refreshed. It is false with
     * mensaje "Error en conexion" when the backend call throws, or "Sin registros" when the reply
     * does not report success.
     */
    public JSONObject consultarArticulo()
    {
        JSONObject joParametros         = new JSONObject();
        JSONObject joCondicion          = new JSONObject();
        JSONObject joArticulo           = new JSONObject();
        JSONObject joResultado          = new JSONObject();
        JSONObject joSalidaConsulta     = new JSONObject();
        JSONObject joRespuesta          = new JSONObject();
        JSONArray  jaCampos             = new JSONArray();
        JSONArray  jaCondiciones        = new JSONArray();

        // id is not requested because it is the lookup key this object already holds.
        jaCampos.add("nombre");                                 // nombre del articulo
        jaCampos.add("nombre_largo");                           // nombre del articulo_largo
        jaCampos.add("id_categoria");                           // id de la categoria
        jaCampos.add("id_presentacion");                        // id de la presentacion
        jaCampos.add("id_base_iva");
        jaCampos.add("codigo");                                 // codigo
        jaCampos.add("codigo_proveedor");
        jaCampos.add("estado");                                 // estado

        // There is a single equality condition whose value travels as a string tagged tipo int.
        // With id 42 it becomes {"campo":"id","valor":"42","tipo":"int","operador":"="}, and an
        // unset id sends "0".
        joCondicion.put("campo","id");                          // id
        joCondicion.put("valor",Integer.toString(getId()));
        joCondicion.put("tipo","int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joParametros.put("tabla","articulo_sap");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);

        // Only the web-service path uses this envelope; the database path passes joParametros
        // directly.
        joArticulo.put("accion","consultar");
        joArticulo.put("jsonParametros", joParametros);

        System.out.println("lpq - joArticulo: "+joArticulo.toString());

        JSONObject joLC = new JSONObject();
        licenciaCaja  = new LicenciaCaja();
        // For the BD path the map must carry tipoBD, nombreBD, usuarioBD, passwordBD, hostBD and
        // an Integer puertoBD. A port of another type fails the cast inside the try and is
        // reported as a connection error.
        joLC = licenciaCaja.obtenerLicenciaCaja();

        // A map without conexionCaja makes equals throw NullPointerException outside both try
        // blocks, so it reaches the caller. Any value other than "BD" selects the web service.
        if(joLC.get("conexionCaja").equals("BD")){
            DataBase        dataBase;
            try{
                dataBase                = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), (Integer)joLC.get("puertoBD"));
                joResultado             = dataBase.consultar(joParametros, true);
                System.out.println("lpq - joRespuesta consultarArticulo: " + joResultado.toString());
            }catch(Exception e){
                // Failing here returns before any field has been touched.
                e.printStackTrace();
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error en conexion");
                return joRespuesta;
            }
        }else{
            PosWSServiceLocator     slWSPos;
            PosWS                   posWS;
            slWSPos     = null;
            posWS       = null;

            try{
                slWSPos = new PosWSServiceLocator();
                posWS   = slWSPos.getPosWSPort();
                // WSPos takes the operation name plus the whole envelope as text and returns JSON
                // text. A parse error, or a reply that is not an object, is caught and reported
                // like a connection failure.
                joResultado  = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joArticulo.toString()));
                System.out.println("lpq - jsonResultado: " + joResultado.toString());
            }catch(Exception e){
                System.out.println("Error en conexion a WebService articulo_sap");
                e.printStackTrace();
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error en conexion");
                return joRespuesta;
            }
        }

        // Comparing through toString accepts resultado as either Boolean true or the string
        // "true". A reply without resultado throws NullPointerException here.
        if(joResultado.get("resultado").toString().equals("true")){
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");

            setNombre((String)joSalidaConsulta.get("nombre"));
            setNombreLargo((String) joSalidaConsulta.get("nombre_largo"));
            // Numeric columns arrive as strings and are parsed here. A null or non-numeric value
            // throws NumberFormatException to the caller after nombre and nombreLargo have already
            // been overwritten.
            setIdCategoria(Integer.parseInt((String)joSalidaConsulta.get("id_categoria")));
            setIdPresentacion(Integer.parseInt((String)joSalidaConsulta.get("id_presentacion")));
            setIdBaseIva(Integer.parseInt((String)joSalidaConsulta.get("id_base_iva")));
            setCodigo((String) joSalidaConsulta.get("codigo"));
            setCodigoProveedor((String)joSalidaConsulta.get("codigo_proveedor"));
            setEstado((String)joSalidaConsulta.get("estado"));

            joRespuesta.put("resultado",true);

        }else{
            System.out.println("sin registros");
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Sin registros");
        }
        // When resultado is not true, the fields keep the values they had before the call.
        return joRespuesta;
    }

    /**
     * Lists every articulo_sap row that matches all the filters set on this object. It returns
     * resultado "true" with a jaResultado array, or resultado "false" with mensaje "Error en la
     * consulta" or "Sin registros". Unlike consultarArticulo, resultado here is a string, so
     * callers must compare it as text.
     */
    public JSONObject listarJOArticulo()
    {
        JSONObject joParametros         = new JSONObject();
        JSONObject joCondicion          = new JSONObject();
        JSONObject joArt                = new JSONObject();
        JSONObject joResultado          = new JSONObject();
        JSONObject joFila               = new JSONObject();
        JSONObject joCampo              = new JSONObject();
        // One empty object is shared as the fuente of every column descriptor, so changing it
        // would change them all at once.
        JSONObject joFuente             = new JSONObject();
        JSONObject joRespuesta          = new JSONObject();
        JSONArray  jaCampos             = new JSONArray();
        JSONArray  jaCondiciones        = new JSONArray();
        JSONArray jaArt                 = new JSONArray();
        Iterator<JSONObject> joIterator;

        // For listarTabla, each column is described by campo, tipo and fuente instead of the plain
        // name list that consultarArticulo sends.
        joCampo                         = new JSONObject();
        joCampo.put("campo", "id");
        joCampo.put("tipo", "int");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo                         = new JSONObject();
        joCampo.put("campo", "nombre");
        joCampo.put("tipo", "string");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo                         = new JSONObject();
        joCampo.put("campo", "nombre_largo");
        joCampo.put("tipo", "string");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo                         = new JSONObject();
        joCampo.put("campo", "id_categoria");
        joCampo.put("tipo", "int");
        joCampo.put("fuente", joFuente);

        jaCampos.add(joCampo);
        joCampo                         = new JSONObject();
        joCampo.put("campo", "id_presentacion");
        joCampo.put("tipo", "int");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo                         = new JSONObject();
        joCampo.put("campo", "id_base_iva");
        joCampo.put("tipo", "int");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo                         = new JSONObject();
        joCampo.put("campo", "codigo");
        joCampo.put("tipo", "string");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo                         = new JSONObject();
        joCampo.put("campo", "codigo_proveedor");
        joCampo.put("tipo", "string");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo                         = new JSONObject();
        joCampo.put("campo", "estado");
        joCampo.put("tipo", "string");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        // Filters are added only for non-default values, and all of them go into the same list.
        // With id 0, idCategoria 3 and nombre "cafe", the list holds id_categoria = "3" and nombre
        // like "cafe". With nothing set, the request carries no conditions.
        if(getId() > 0){
            joCondicion                 = new JSONObject();
            joCondicion.put("campo","id");
            joCondicion.put("valor",Integer.toString(getId()));
            joCondicion.put("tipo","int");
            joCondicion.put("operador", "=");
            jaCondiciones.add(joCondicion);
        }
        if(getIdCategoria() > 0){
            joCondicion                 = new JSONObject();
            joCondicion.put("campo","id_categoria");
            joCondicion.put("valor",Integer.toString(getIdCategoria()));
            joCondicion.put("tipo","int");
            joCondicion.put("operador", "=");
            jaCondiciones.add(joCondicion);
        }
        // Both name fields use like, while codigo and estado must match exactly. No wildcard
        // characters are added here.
        if(getNombre().length() > 0){
            joCondicion = new JSONObject();
            joCondicion.put("campo", "nombre");
            joCondicion.put("valor", getNombre());
            joCondicion.put("tipo", "string");
            joCondicion.put("operador", "like");
            jaCondiciones.add(joCondicion);
        }
        if(getNombreLargo().length() > 0){
            joCondicion = new JSONObject();
            joCondicion.put("campo", "nombre_largo");
            joCondicion.put("valor", getNombreLargo());
            joCondicion.put("tipo", "string");
            joCondicion.put("operador", "like");
            jaCondiciones.add(joCondicion);
        }
        if(getCodigo().length() > 0){
            joCondicion = new JSONObject();
            joCondicion.put("campo", "codigo");
            joCondicion.put("valor", getCodigo());
            joCondicion.put("tipo", "string");
            joCondicion.put("operador", "=");
            jaCondiciones.add(joCondicion);
        }
        if(getEstado().length() > 0){
            joCondicion = new JSONObject();
            joCondicion.put("campo", "estado");
            joCondicion.put("valor", getEstado());
            joCondicion.put("tipo", "string");
            joCondicion.put("operador", "=");
            jaCondiciones.add(joCondicion);
        }

        joParametros.put("tabla","articulo_sap");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);
        joParametros.put("groupBy","");
        joParametros.put("orderBy","nombre");
        joParametros.put("orden","");
        joParametros.put("limiteInicio","0");
        joParametros.put("limiteFin","0");

        joArt.put("accion","listarTabla");
        joArt.put("jsonParametros", joParametros);

        System.out.println("lpq - joArticulo: "+joArt.toString());
        JSONObject joLC = new JSONObject();
        licenciaCaja  = new LicenciaCaja();
        joLC = licenciaCaja.obtenerLicenciaCaja();

        if(joLC.get("conexionCaja").equals("BD")){
            DataBase        dataBase;
            try{
                dataBase    = new DataBase((String) joLC.get("tipoBD"), (String) joLC.get("nombreBD"), (String) joLC.get("usuarioBD"), (String) joLC.get("passwordBD"), (String) joLC.get("hostBD"), (Integer) joLC.get("puertoBD"));
                // The database path passes only the parameters to listarTabla, while the
                // web-service path wraps them under accion listarTabla.
                joResultado = dataBase.listarTabla(joParametros);
                System.out.println("lpq - joRespuesta listarJOArticulo: " + joResultado.toString());
            }catch(Exception e){
                e.printStackTrace();
                joRespuesta.put("resultado", "false");
                joRespuesta.put("mensaje", "Error en la consulta");
                return joRespuesta;
            }
        }else{
            PosWSServiceLocator     slWSPos;
            PosWS                   posWS;
            slWSPos                 = null;
            posWS                   = null;

            try{
                slWSPos = new PosWSServiceLocator();
                posWS   = slWSPos.getPosWSPort();
                joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joArt.toString()));
                System.out.println("lpq - jsonResultado: " + joResultado.toString());
            }catch(Exception e){
                System.out.println("Error en conexion a WebService articulo_sap");
                e.printStackTrace();
                joRespuesta.put("resultado", "false");
                joRespuesta.put("mensaje", "Error en la consulta");
                return joRespuesta;
            }
        }

        // On success the reply must hold a jsonResultado array of row objects with string columns.
        // An empty array still yields resultado "true" with an empty jaResultado.
        if(joResultado.get("resultado").toString().equals("true")){
            JSONArray jaResultado = new  JSONArray();
            jaResultado = (JSONArray) joResultado.get("jsonResultado");
            for(joIterator = jaResultado.iterator(); joIterator.hasNext();){
                joFila = joIterator.next();
                // Each row gets a new object; reusing one would make every array entry show the
                // last row.
                joArt = new JSONObject();

                // Keys are renamed to camelCase, except nombre_largo, which keeps its column name.
                // For example, id_categoria becomes idCategoria. Numeric columns are parsed to
                // Integer, so a null or non-numeric value throws NumberFormatException to the
                // caller.
                joArt.put("id", Integer.parseInt((String) joFila.get("id")));
                joArt.put("nombre", (String) joFila.get("nombre"));
                joArt.put("nombre_largo", (String) joFila.get("nombre_largo"));
                joArt.put("idCategoria", Integer.parseInt((String) joFila.get("id_categoria")));
                joArt.put("idPresentacion", Integer.parseInt((String) joFila.get("id_presentacion")));
                joArt.put("idBaseIva", Integer.parseInt((String) joFila.get("id_base_iva")));
                joArt.put("codigo", (String) joFila.get("codigo"));
                joArt.put("codigoProveedor", (String) joFila.get("codigo_proveedor"));
                joArt.put("estado", (String) joFila.get("estado"));
                jaArt.add(joArt);
            }
            joRespuesta = new JSONObject();
            joRespuesta.put("resultado", "true");
            joRespuesta.put("jaResultado",jaArt);
            return joRespuesta;
        }else{
            System.out.println("sin registros");
            joRespuesta.put("resultado", "false");
            joRespuesta.put("mensaje", "Sin registros");
            return joRespuesta;
        }
    }

    /* Lista de Métodos Set*/
    public void setId(int id){ this.id = id;}
    public void setNombre(String nombre){ this.nombre = nombre;}
    public void setNombreLargo(String nombreLargo){ this.nombreLargo = nombreLargo;}
    public void setIdCategoria(int idCategoria){ this.idCategoria = idCategoria;}
    public void setIdPresentacion(int idPresentacion){this.idPresentacion = idPresentacion;}
    public void setCodigo(String codigo){this.codigo = codigo;}
    public void setEstado(String estado){ this.estado = estado;}

    /* Lista de Métodos Get*/
    public int getId()                  { return this.id;}
    public String getNombre()           { return this.nombre;}
    public String getNombreLargo()      { return this.nombreLargo;}
    public int getIdCategoria()         { return this.idCategoria;}
    public int getIdPresentacion()      { return this.idPresentacion;}
    public int getIdBaseIva()           { return this.idBaseIva;}
    public void setIdBaseIva(int idBaseIva){
        this.idBaseIva = idBaseIva;
    }
    public String getCodigo()           { return this.codigo;}
    public String getEstado()           { return this.estado;}
    
    public String getCodigoProveedor() {
        return codigoProveedor;
    }

    public void setCodigoProveedor(String codigoProveedor) {
        this.codigoProveedor = codigoProveedor;
    }
    
}
