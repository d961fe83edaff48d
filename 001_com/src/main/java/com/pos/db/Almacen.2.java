/*
 * Loads one store record from a remote service into this object's fields, looking it up by id, by
 * prefix or by name. Each lookup builds the same JSON request: the column list, one equality
 * condition, the table name and the action "consultar". It sends that request as text through the
 * service port and parses the JSON reply. When the reply's "resultado" is the text "true", the row
 * under "salidaConsulta" overwrites the fields. The caller must set the key field (id, prefijo or
 * nombre) before calling the matching lookup.
 */
package com.pos.db;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Fields start at 0 or an empty string and keep those values until a setter or a successful lookup
 * replaces them.
 */
public class Almacen {
    private int id = 0;
    private String nombre = "";
    private String prefijo = "";
    private int idCiudad = 0;
    private String direccion = "";
    private String telefono = "";
    private String division = "";
    private String estado = "";

    /**
     * Returns nothing, so callers can only tell success by inspecting the fields afterwards. On a
     * connection or parse failure it prints the error and returns early, leaving every field as it
     * was.
     */
    public void consultarAlmacen() {
        //esta funcion consulta el registro de la tabla almacen y llena la clase con sus datos
        // utilizando el id de almacen
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joAccion = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();

        jaCampos.add("nombre");
        jaCampos.add("prefijo");
        jaCampos.add("id_ciudad");
        jaCampos.add("direccion");
        jaCampos.add("telefono");
        jaCampos.add("division");
        jaCampos.add("estado");

        // The key travels as text with tipo "int"; for id 7 the condition is {campo:"id",
        // valor:"7", tipo:"int", operador:"="}.
        joCondicion.put("campo", "id");
        joCondicion.put("valor", Integer.toString(getId()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        // The request nests as {accion:"consultar", jsonParametros:{tabla, campos, condiciones}};
        // all three lookups share this shape and differ only in the column list and the condition.
        joParametros.put("tabla", "almacen");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);

        joAccion.put("accion", "consultar");
        joAccion.put("jsonParametros", joParametros);

        PosWSServiceLocator slWSPos = null;
        PosWS posWS = null;

        try {
            slWSPos = new PosWSServiceLocator();
            posWS = slWSPos.getPosWSPort();
            // The cast assumes the reply text is a JSON object; a reply that is an array or not
            // JSON raises an exception, which the catch below turns into the early return.
            joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joAccion.toString()));
            System.out.println("lpq - joResultado consultarAlmacen: " + joResultado.toString());
        } catch(Exception e) {
            System.out.println("Error en la conexion a WebService");
            e.printStackTrace();
            return;
        }

        // The text "true" is compared, so a Boolean true in the reply would not match and the
        // fields would stay unchanged.
        if (joResultado.get("resultado").equals("true")) {
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
            this.setNombre((String) joSalidaConsulta.get("nombre"));
            this.setPrefijo((String) joSalidaConsulta.get("prefijo"));
            this.setDireccion((String) joSalidaConsulta.get("direccion"));
            // id_ciudad arrives as a string and is parsed here; if it is not numeric,
            // NumberFormatException escapes the method after nombre, prefijo and direccion have
            // already been overwritten, while the remaining fields keep their old values.
            this.setIdCiudad(Integer.parseInt((String) joSalidaConsulta.get("id_ciudad")));
            this.setTelefono((String) joSalidaConsulta.get("telefono"));
            this.setDivision((String) joSalidaConsulta.get("division"));
            this.setEstado((String) joSalidaConsulta.get("estado"));
        }
    }

    /**
     * Same flow keyed by prefijo with tipo "string", but the id column is also requested so the
     * object learns its id. Returns {resultado:true} on success, otherwise resultado false plus
     * mensaje and codigoDB.
     */
    public JSONObject consultarAlmacenXPrefijo() {
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joAccion = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();

        jaCampos.add("id");
        jaCampos.add("nombre");
        jaCampos.add("prefijo");
        jaCampos.add("id_ciudad");
        jaCampos.add("direccion");
        jaCampos.add("telefono");
        jaCampos.add("division");
        jaCampos.add("estado");

        joCondicion.put("campo", "prefijo");
        joCondicion.put("valor", this.getPrefijo());
        joCondicion.put("tipo", "string");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joParametros.put("tabla", "almacen");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);

        joAccion.put("accion", "consultar");
        joAccion.put("jsonParametros", joParametros);

        PosWSServiceLocator slWSPos = null;
        PosWS posWS = null;

        try {
            slWSPos = new PosWSServiceLocator();
            posWS = slWSPos.getPosWSPort();
            joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joAccion.toString()));
            System.out.println("lpq - joRespuesta consultarAlmacenXPrefijo: " + joResultado.toString());
        } catch(Exception e) {
            e.printStackTrace();
            // Here resultado is a Boolean false, unlike the text value read from the service
            // reply, so callers reading this object should test it as a Boolean.
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error conectando a WebService consultarAlmacenXPrefijo");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        }

        if (joResultado.get("resultado").equals("true")) {
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
            // id is parsed before any other field is set, so a non-numeric id leaves the whole
            // object untouched.
            this.setId(Integer.parseInt((String) joSalidaConsulta.get("id")));
            this.setNombre((String) joSalidaConsulta.get("nombre"));
            this.setPrefijo((String) joSalidaConsulta.get("prefijo"));
            this.setDireccion((String) joSalidaConsulta.get("direccion"));
            this.setIdCiudad(Integer.parseInt((String) joSalidaConsulta.get("id_ciudad")));
            this.setTelefono((String) joSalidaConsulta.get("telefono"));
            this.setDivision((String) joSalidaConsulta.get("division"));
            this.setEstado((String) joSalidaConsulta.get("estado"));

            joRespuesta.put("resultado", true);
        } else {
            joRespuesta.put("resultado", false);
            // The method name is appended to the service's own message for tracing; if the reply
            // has no mensaje, string concatenation yields "null consultarAlmacenXPrefijo".
            joRespuesta.put("mensaje", joResultado.get("mensaje") + " consultarAlmacenXPrefijo");
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        }
        return joRespuesta;
    }

    /**
     * Lookup keyed by nombre. Besides filling the fields, it copies the row into the returned
     * object so callers can read it without this instance.
     */
    public JSONObject consultarXNombreAlmacen() {
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joAccion = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();

        jaCampos.add("id");
        jaCampos.add("nombre");
        jaCampos.add("prefijo");
        jaCampos.add("id_ciudad");
        jaCampos.add("direccion");
        jaCampos.add("telefono");
        jaCampos.add("division");
        jaCampos.add("estado");

        joCondicion.put("campo", "nombre");
        joCondicion.put("valor", this.getNombre());
        joCondicion.put("tipo", "string");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joParametros.put("tabla", "almacen");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);

        joAccion.put("accion", "consultar");
        joAccion.put("jsonParametros", joParametros);

        PosWSServiceLocator slWSPos = null;
        PosWS posWS = null;

        try {
            slWSPos = new PosWSServiceLocator();
            posWS = slWSPos.getPosWSPort();
            joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joAccion.toString()));
            System.out.println("lpq - joRespuesta consultarAlmacenXNombre: " + joResultado.toString());
        } catch(Exception e) {
            e.printStackTrace();
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error conectando a WebService consultarAlmacenXNombre");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        }

        if (joResultado.get("resultado").equals("true")) {
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
            this.setId(Integer.parseInt((String) joSalidaConsulta.get("id")));
            this.setNombre((String) joSalidaConsulta.get("nombre"));
            this.setPrefijo((String) joSalidaConsulta.get("prefijo"));
            this.setDireccion((String) joSalidaConsulta.get("direccion"));
            this.setIdCiudad(Integer.parseInt((String) joSalidaConsulta.get("id_ciudad")));
            this.setTelefono((String) joSalidaConsulta.get("telefono"));
            this.setDivision((String) joSalidaConsulta.get("division"));
            this.setEstado((String) joSalidaConsulta.get("estado"));
            // The values are copied as the reply gave them, so id stays a string such as "12", and
            // id_ciudad is renamed to idCiudad.
            joRespuesta.put("resultado", true);
            joRespuesta.put("id", joSalidaConsulta.get("id"));
            joRespuesta.put("nombre", joSalidaConsulta.get("nombre"));
            joRespuesta.put("prefijo", joSalidaConsulta.get("prefijo"));
            joRespuesta.put("direccion", joSalidaConsulta.get("direccion"));
            joRespuesta.put("idCiudad", joSalidaConsulta.get("id_ciudad"));
            joRespuesta.put("telefono", joSalidaConsulta.get("telefono"));
            joRespuesta.put("division", joSalidaConsulta.get("division"));
            joRespuesta.put("estado", joSalidaConsulta.get("estado"));
        } else {
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", joResultado.get("mensaje") + " consultarAlmacenXNombre");
            // codigoDB is passed through from the service; only a connection failure sets the
            // fixed code "5".
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        }
        return joRespuesta;
    }

    public int getId() {
        return this.id;
    }

    public String getNombre() {
        return this.nombre;
    }

    public int getIdCiudad() {
        return this.idCiudad;
    }

    public String getDireccion() {
        return this.direccion;
    }

    public String getPrefijo() { return this.prefijo; }

    public String getEstado() { return this.estado; }

    /**
     * Changing id before consultarAlmacen selects a different row; no range check is applied, so 0
     * or a negative id is still sent.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * nombre is the key for consultarXNombreAlmacen, and a successful lookup overwrites it with
     * the stored value.
     */
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setIdCiudad(int idCiudad) {
        this.idCiudad = idCiudad;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getTelefono() { return telefono; }

    public void setTelefono(String telefono) { this.telefono = telefono; }

    /**
     * prefijo is the key for consultarAlmacenXPrefijo and is also overwritten by each successful
     * lookup.
     */
    public void setPrefijo(String prefijo) { this.prefijo = prefijo; }

    public void setEstado(String estado) { this.estado = estado; }

    public String getDivision() { return division; }

    /**
     * division is filled only by a lookup or this setter; none of the lookups uses it as a
     * condition.
     */
    public void setDivision(String division) { this.division = division; }
}
