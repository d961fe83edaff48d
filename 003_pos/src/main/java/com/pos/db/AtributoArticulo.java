/*
 * Holds one attribute value of an article (a row of table atributo_articulo) and moves it between
 * this object and storage. Reads (consultar, listar) send a JSON request naming the table, fields
 * and conditions to the remote "general" web service and parse the JSON text it returns. Writes
 * (grabar, eliminar) build similar parameters but hand them to a local DataBase whose connection
 * settings come from LicenciaHostSinc on each call. Each of the four operations returns a
 * JSONObject whose "resultado" is a Boolean, adding "mensaje" and "codigoDB" on failure, with "5"
 * marking a failed connection. Callers set the key fields first, and consultar writes the found
 * row back onto this object.
 */
package com.pos.db;

import com.pos.Pos.PosWSServiceLocatorSinc;
import com.pos.Pos.PosWSSinc;
import com.pos.util.LicenciaHostSinc;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class AtributoArticulo {
    /**
     * Row key; stays 0 until consultar fills it or a caller sets it, and grabar sends it as the
     * "id" column even when it is 0.
     */
    private int id = 0;
    private int idAtributo = 0;
    private int idArticulo = 0;
    private String valor = "";
    private String descripcion = "";
    private String estado = "";
    
    /**
     * Reassigned with a new instance on every write call, so no connection state is kept between
     * calls.
     */
    DataBase dataBase;
    LicenciaHostSinc licenciaHost;
    
    /**
     * Looks up the row matching both idArticulo and idAtributo; on success the data goes onto this
     * object's fields and the returned JSON carries only resultado true.
     */
    public JSONObject consultarAtributoArticulo(){
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joAtrArt = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        jaCampos.add("id");
        jaCampos.add("valor");
        jaCampos.add("descripcion");
        jaCampos.add("estado");
        joCondicion.put("campo", "id_articulo");
        // Condition values travel as strings with a separate "tipo", e.g. idArticulo 42 is sent as
        // "42" with tipo "int".
        joCondicion.put("valor", Integer.toString(this.getIdArticulo()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        // A fresh object is needed because jaCondiciones holds a reference; reusing the first one
        // would turn both entries into the id_atributo condition.
        joCondicion = new JSONObject();
        joCondicion.put("campo", "id_atributo");
        joCondicion.put("valor", Integer.toString(this.getIdAtributo()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        joParametros.put("tabla", "atributo_articulo");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);
        joAtrArt.put("accion", "consultar");
        joAtrArt.put("jsonParametros", joParametros);
        PosWSServiceLocatorSinc slWSPos = null;
        PosWSSinc posWS = null;
        try{
            slWSPos = new PosWSServiceLocatorSinc();
            posWS = slWSPos.getPosWSPort();
            // Any failure in the locator, the remote call or the JSON parse lands in the catch
            // below and returns codigoDB "5".
            joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joAtrArt.toString()));
            System.out.println("lpq - joResultado base_iva"+joResultado.toString());
        }
        catch(Exception e){
            System.out.println("Error en la conexion a WebService");
            e.printStackTrace();
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en web service");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        }
        // The cast unboxes the Boolean, so a reply without "resultado" throws NullPointerException
        // here, outside the try.
        if((Boolean)joResultado.get("resultado")){
            joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta"); 
            // The service returns id as text, e.g. "17" becomes 17; a non-numeric value throws
            // NumberFormatException to the caller.
            this.setId(Integer.parseInt((String)joSalidaConsulta.get("id")));
            this.setValor((String)joSalidaConsulta.get("valor"));
            this.setDescripcion((String)joSalidaConsulta.get("descripcion"));
            this.setEstado((String)joSalidaConsulta.get("estado"));
            joRespuesta.put("resultado", true);
        }
        else{
            // Every false reply is reported as "Sin registros" with code "3", whatever message the
            // service sent.
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Sin registros");
            joRespuesta.put("codigoDB", "3");
        }
        return joRespuesta;
    }

    /**
     * Lists every row of the article in idArticulo, whatever its attribute, ordered by id, and
     * returns them under "jaResultado" as objects with camelCase keys.
     */
    public JSONObject listarAtributoArticulo(){
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joAA = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joFila = new JSONObject();
        JSONObject joCampo = new JSONObject();
        // One empty "fuente" object is placed in all six field descriptors as the same instance.
        JSONObject joFuente = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        JSONArray jaAA = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        PosWSServiceLocatorSinc slWSPos = null;
        PosWSSinc posWS = null;

        joCampo.put("campo", "id");
        joCampo.put("tipo", "int");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);
        // Each field needs its own object since jaCampos stores references, not copies.
        joCampo = new JSONObject();
        joCampo.put("campo", "id_atributo");
        joCampo.put("tipo", "int");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "id_articulo");
        joCampo.put("tipo", "int");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "valor");
        joCampo.put("tipo", "string");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "descripcion");
        joCampo.put("tipo", "string");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "estado");
        joCampo.put("tipo", "string");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);
        
        joCondicion.put("campo", "id_articulo");
        joCondicion.put("valor", Integer.toString(this.getIdArticulo()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        
        joParametros.put("tabla", "atributo_articulo");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);
        joParametros.put("groupBy", "");
        joParametros.put("orderBy", "id");
        joParametros.put("orden", "");
        // Both paging values are sent as Long 0; how the service reads a count of 0 is up to it.
        joParametros.put("limiteInicio", 0L);
        joParametros.put("cantidadRegistros", 0L);

        joAA.put("accion", "listarTabla");
        joAA.put("jsonParametros", joParametros);
        System.out.println("lpq - joAtributoArticulo: "+joAA.toString());
        try{
            slWSPos = new PosWSServiceLocatorSinc();
            posWS = slWSPos.getPosWSPort();
            joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joAA.toString()));
            System.out.println("lpq - jsonResultado: "+joResultado.toString());
        }
        catch(Exception e){
            System.out.println("Error en conexion a WebService articulo");
            e.printStackTrace();
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en conexion a WebService listando atributo_articulo");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        }
        if((Boolean)joResultado.get("resultado")){
            JSONArray jaResultado = new JSONArray();
            jaResultado = (JSONArray)joResultado.get("jsonResultado");
            // Rows are assumed to be JSONObjects; the unchecked cast means any other element type
            // fails with ClassCastException when assigned to joFila.
            Iterator<JSONObject> joIterator = jaResultado.iterator();
            while (joIterator.hasNext()) {
                joFila = joIterator.next();
                // joAA is reused for the output rows because the request built in it was already
                // serialized and sent.
                joAA = new JSONObject();
                // Column names are renamed for callers, e.g. {"id_atributo":"3"} becomes
                // "idAtributo": 3 as an int.
                joAA.put("id", Integer.parseInt((String)joFila.get("id")));
                joAA.put("idAtributo", Integer.parseInt((String)joFila.get("id_atributo")));
                joAA.put("idArticulo", Integer.parseInt((String)joFila.get("id_articulo")));
                joAA.put("valor", (String)joFila.get("valor"));
                joAA.put("descripcion", (String)joFila.get("descripcion"));
                joAA.put("estado", (String)joFila.get("estado"));
                jaAA.add(joAA);
            }
            joRespuesta.put("resultado", true);
            joRespuesta.put("jaResultado", jaAA);
        }
        else{
            System.out.println("sin registros");
            joRespuesta.put("resultado", false);
            // Forwards the service's message with a suffix; if the reply has no "mensaje" the
            // concatenation yields "null en atributo_articulo".
            joRespuesta.put("mensaje", joResultado.get("mensaje")+" en atributo_articulo");
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        }
        return joRespuesta;
    }

    /**
     * Saves this object through DataBase.grabarGeneral, sending all six columns as one action plus
     * a lookup on the same table keyed by idAtributo and idArticulo.
     */
    public JSONObject grabarAtributoArticulo(){
        JSONObject joAtrArt = new JSONObject();
        JSONObject joConsulta = new JSONObject();
        JSONObject joCampo = new JSONObject();
        JSONObject joAA = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONArray jaConsulta = new JSONArray();
        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaAcciones = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        PosWSServiceLocatorSinc slWSPos = null;
        PosWSSinc posWS = null;

        joCampo.put("campo", "id");
        joCampo.put("valor", Integer.toString(this.getId()));
        joCampo.put("tipo", "int");
        jaCamposAccion.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "id_atributo");
        joCampo.put("valor", Integer.toString(this.getIdAtributo()));
        joCampo.put("tipo", "int");
        jaCamposAccion.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "id_articulo");
        joCampo.put("valor", Integer.toString(this.getIdArticulo()));
        joCampo.put("tipo", "int");
        jaCamposAccion.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "valor");
        joCampo.put("valor", this.getValor());
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "descripcion");
        joCampo.put("valor", this.getDescripcion());
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "estado");
        joCampo.put("valor", this.getEstado());
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);

        // retornaId asks grabarGeneral to return the key, but joRespuesta below reports only
        // success or failure.
        joAA.put("tabla", "atributo_articulo");
        joAA.put("camposAccion", jaCamposAccion);
        joAA.put("retornaId", true);

        // These two conditions match the pair that consultar uses, so a row saved here can be read
        // back with the same idArticulo and idAtributo.
        joCondicion.put("campo", "id_atributo");
        joCondicion.put("valor", Integer.toString(this.getIdAtributo()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        joCondicion = new JSONObject();
        joCondicion.put("campo", "id_articulo");
        joCondicion.put("valor", Integer.toString(this.getIdArticulo()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joConsulta.put("tabla","atributo_articulo");
        joConsulta.put("condiciones", jaCondiciones);
        // Both jsonConsulta and jsonPrincipal are arrays, each holding a single entry in this
        // method.
        jaConsulta.add(joConsulta);
        jaAcciones.add(joAA);

        // Only joParametros reaches DataBase; joAtrArt with accion "grabar" is built just for the
        // log line.
        joParametros.put("jsonConsulta", jaConsulta);
        joParametros.put("jsonPrincipal", jaAcciones);
        joAtrArt.put("accion", "grabar");
        joAtrArt.put("jsonParametros", joParametros);
        System.out.println("lpq - atributoarticulo: "+joAtrArt.toString());

        try{
            // Connection settings are fetched on every save; puertoBD must arrive as an Integer
            // and the rest as Strings, or the ClassCastException is caught and reported as code
            // "5".
            licenciaHost = new LicenciaHostSinc();
            JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
            dataBase = new DataBase((String)joLH.get("tipoBD"), (String)joLH.get("nombreBD"),
                    (String)joLH.get("usuarioBD"), (String)joLH.get("passwordBD"),
                    (String)joLH.get("hostBD"), (Integer)joLH.get("puertoBD"));
            joResultado = dataBase.grabarGeneral(joParametros, true);
        }
        catch(Exception e){
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en la conexion a Base de Datos grabando atributo_articulo");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        }
        if((Boolean)joResultado.get("resultado")){
            joRespuesta.put("resultado", true);        
        }
        else{
            joRespuesta.put("resultado", false);        
            joRespuesta.put("mensaje", "Error grabando atributo_articulo");
            // Unlike a connection failure, a refused save forwards DataBase's own codigoDB.
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        }
        return joRespuesta;
    }

    /**
     * Deletes every row of the article in idArticulo across all its attributes; idAtributo plays
     * no part in the condition.
     */
    public JSONObject eliminarAtributoArticulo(){
        JSONObject joCondicion = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONObject joAtrArt = new JSONObject();
        JSONArray jaCondiciones = new JSONArray();
        PosWSServiceLocatorSinc slWSPos = null;
        PosWSSinc posWS = null;
           
        joCondicion.put("campo", "id_articulo");
        joCondicion.put("valor", Integer.toString(this.getIdArticulo()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        joParametros.put("tabla", "atributo_articulo");
        joParametros.put("condiciones", jaCondiciones);
        joAtrArt.put("accion", "eliminar");
        // As in grabar, only joParametros is passed to eliminarRegistro; the wrapping object is
        // only printed.
        joAtrArt.put("jsonParametros", joParametros);
        System.out.println("lpq - JsonEliminar AtributoArticulo: "+joAtrArt.toString());
        try{
            licenciaHost = new LicenciaHostSinc();
            JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
            // Same connection setup as grabar, repeated per call; any exception from it or from
            // the delete returns code "5".
            dataBase = new DataBase((String)joLH.get("tipoBD"), (String)joLH.get("nombreBD"),
                    (String)joLH.get("usuarioBD"), (String)joLH.get("passwordBD"),
                    (String)joLH.get("hostBD"), (Integer)joLH.get("puertoBD"));
            joResultado = dataBase.eliminarRegistro(joParametros, true);
        }
        catch(Exception e){   
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error conectando a Base de datos eliminando atributo_articulo");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        }
        if((Boolean)joResultado.get("resultado")){
            joRespuesta.put("resultado", true);
        }
        else{
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error eliminando atributo_articulo");
            // The DataBase failure code is passed through unchanged, so callers can tell it apart
            // from the local "5".
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        }
        return joRespuesta;
    }

    //Getters
    public int getId() {
        return this.id;
    }
    public int getIdAtributo() {
        return this.idAtributo;
    }
    public int getIdArticulo() {
        return this.idArticulo;
    }
    public String getValor() {
        return this.valor;
    }
    public String getDescripcion() {
        return this.descripcion;
    }
    public String getEstado() {
        return this.estado;
    }
    //Setters
    public void setId(int id) {
        this.id = id;
    }
    public void setIdAtributo(int idAtributo) {
        this.idAtributo = idAtributo;
    }
    /**
     * idArticulo is the one key all four operations filter on, so it must be set before calling
     * any of them.
     */
    public void setIdArticulo(int idArticulo) {
        this.idArticulo = idArticulo;
    }
    public void setValor(String valor) {
        this.valor = valor;
    }
    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
    public void setEstado(String estado) {
        this.estado = estado;
    }
}
