/*
 * Holds one row of the "atributo" table (id, nombre, descripcion, estado) and moves it to and from
 * storage by building JSON requests that name the table, the fields and the conditions. Each
 * request goes either to a local DataBase, whose connection settings are read from
 * LicenciaHostSinc on every call, or to the PosWSSinc web service under "general".
 * consultarAtributo reads by id and buscarAtributo reads by nombre, and both copy the returned
 * fields into this object, so set id or nombre first. actualizarAtributo updates by id, and
 * grabarAtributo inserts and hands back the generated key. Results are JSONObjects keyed by
 * "resultado", with "mensaje" and often "codigoDB" on failure.
 */
package com.pos.db;

import com.pos.Pos.PosWSServiceLocatorSinc;
import com.pos.Pos.PosWSSinc;
import com.pos.util.LicenciaHostSinc;
import com.pos.util.LogSincronizacion;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Atributo {

    private int id;
    private String nombre;
    private String descripcion;
    private String estado;

    /**
     * Both are replaced on every local call, so the connection settings are fetched again each
     * time rather than kept between calls.
     */
    LicenciaHostSinc licenciaHost;
    DataBase dataBase;
    /**
     * Local database failures are logged under "importacionPos" instead of being thrown to the
     * caller.
     */
    LogSincronizacion logImportacion = new LogSincronizacion();

    /**
     * Starts from id 0 and empty strings, so getters return non-null values until a setter or a
     * read stores a null.
     */
    public Atributo() {
        id = 0;
        nombre = "";
        descripcion = "";
        estado = "";
    }

    /**
     * Fetches nombre, descripcion and estado for the row whose id equals getId() and stores them
     * on success. strAmbito must be non-null; "local" queries the DataBase and any other value
     * calls the web service. It returns code "5" when the service call or the parsing of its reply
     * fails, and "4" when no row comes back.
     */
    public JSONObject consultarAtributo(String strAmbito) {
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joAtributo = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        jaCampos.add("nombre");
        jaCampos.add("descripcion");
        jaCampos.add("estado");
        joCondicion.put("campo", "id");
        // The id travels as text tagged "int", so an id of 7 is sent as "7".
        joCondicion.put("valor", Integer.toString(this.getId()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        joParametros.put("tabla", "atributo");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);
        joAtributo.put("accion", "consultar");
        joAtributo.put("jsonParametros", joParametros);
        System.out.println("jsonAtributo: " + joAtributo.toString());                       //QUITAR
        if (strAmbito.equals("local")) {
            try {
                licenciaHost = new LicenciaHostSinc();
                JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
                dataBase = new DataBase((String) joLH.get("tipoBD"), (String) joLH.get("nombreBD"), (String) joLH.get("usuarioBD"), (String) joLH.get("passwordBD"), (String) joLH.get("hostBD"), (Integer) joLH.get("puertoBD"));
                joResultado = dataBase.consultar(joParametros, true);
                System.out.println("dbg - joResultado update: " + joResultado.toString());       //QUITAR
            } catch (Exception e) {
                logImportacion.escribirLog("importacionPos", "Error en la conexion a Base de Datos", e);
            }
        } else {
            PosWSServiceLocatorSinc slWSPos = null;
            PosWSSinc posWS = null;
            try {
                slWSPos = new PosWSServiceLocatorSinc();
                posWS = slWSPos.getPosWSPort();
                // The reply string is parsed into JSON, and a parse error also lands in the catch,
                // so it is reported as code "5" like a connection failure.
                joResultado = (JSONObject) (new JSONParser()).parse(posWS.WSPos("general", joAtributo.toString()));
                System.out.println("joResultado: " + joResultado.toString());
            } catch (Exception e) {
                System.out.println("Error en la conexion a WebService");
                e.printStackTrace();
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error conectando a WebService");
                joRespuesta.put("codigoDB", "5");
                return joRespuesta;
            }
        }
        // Sin "resultado" (p. ej. fallo de conexion a la base) se trata como sin registros
        if (Boolean.TRUE.equals(joResultado.get("resultado"))) {
            // Expects salidaConsulta to be a single object whose three values are strings.
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
            this.setNombre((String) joSalidaConsulta.get("nombre"));
            this.setDescripcion((String) joSalidaConsulta.get("descripcion"));
            this.setEstado((String) joSalidaConsulta.get("estado"));
            joRespuesta.put("resultado", true);
            return joRespuesta;
        } else {
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Sin registros");
            joRespuesta.put("codigoDB", "4");
        }
        return joRespuesta;
    }

    /**
     * Looks up the row by nombre, always through the web service, and on success sets id,
     * descripcion and estado. Unlike consultarAtributo, it returns the service reply itself, so
     * callers read "salidaConsulta" from it directly.
     */
    public JSONObject buscarAtributo() {
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joAtributo = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        PosWSServiceLocatorSinc slWSPos = null;
        PosWSSinc posWS = null;
        jaCampos.add("id");
        jaCampos.add("descripcion");
        jaCampos.add("estado");
        joCondicion.put("campo", "nombre");
        joCondicion.put("valor", this.getNombre());
        joCondicion.put("tipo", "string");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        joParametros.put("tabla", "atributo");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);
        joAtributo.put("accion", "consultar");
        joAtributo.put("jsonParametros", joParametros);
        System.out.println("dbg - jsonAtributo: " + joAtributo.toString());                       //QUITAR
        try {
            slWSPos = new PosWSServiceLocatorSinc();
            posWS = slWSPos.getPosWSPort();
            joResultado = (JSONObject) (new JSONParser()).parse(posWS.WSPos("general", joAtributo.toString()));
            System.out.println("joResultado: " + joResultado.toString());
        } catch (Exception e) {
            System.out.println("Error en la conexion a WebService");
            e.printStackTrace();
            // joResultado is still the empty starting object when the call or the parse throws, so
            // the caller gets only resultado false and this message, with no codigoDB.
            joResultado.put("resultado", false);
            joResultado.put("mensaje", "Error en la conexion a WebService");
            return joResultado;
        }
        // The reply must carry "resultado" as a Boolean, because unboxing an absent value throws
        // here.
        if ((boolean) joResultado.get("resultado")) {
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
            // The id comes back as text and is parsed, so "12" becomes 12.
            this.setId(Integer.parseInt((String) joSalidaConsulta.get("id")));
            this.setDescripcion((String) joSalidaConsulta.get("descripcion"));
            this.setEstado((String) joSalidaConsulta.get("estado"));
        }
		return joResultado;
	}

    /**
     * Actualiza la descripcion y el estado del atributo buscado (id) en la base local
     */
    public JSONObject actualizarAtributo() {
        JSONObject joCampo = new JSONObject();
        JSONObject joAtr = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONArray jaConsulta = new JSONArray();
        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();

        // The SET part lists descripcion and then estado, both as strings, and the WHERE part
        // matches id as an int.
        joCampo.put("campo", "descripcion");
        joCampo.put("valor", this.getDescripcion());
        joCampo.put("tipo", "string");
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
        joAtr.put("tabla", "atributo");
        joAtr.put("camposAccion", jaCamposAccion);
        joAtr.put("condiciones", jaCondiciones);
        // jsonConsulta carries one empty object here, and jsonPrincipal is a single object,
        // whereas grabarAtributo sends an array of actions and a lookup by nombre.
        jaConsulta.add(new JSONObject());
        joParametros.put("jsonConsulta", jaConsulta);
        joParametros.put("jsonPrincipal", joAtr);
        try {
            licenciaHost = new LicenciaHostSinc();
            JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
            dataBase = new DataBase((String) joLH.get("tipoBD"), (String) joLH.get("nombreBD"), (String) joLH.get("usuarioBD"), (String) joLH.get("passwordBD"), (String) joLH.get("hostBD"), (Integer) joLH.get("puertoBD"));
            // On success the DataBase result is returned unchanged, so its keys are whatever
            // actualizarGeneral produces.
            joResultado = dataBase.actualizarGeneral(joParametros, true);
        } catch (Exception e) {
            logImportacion.escribirLog("importacionPos", "Error en la conexion a Base de Datos", e);
            // A failure fetching settings or updating returns code "5" after being logged.
            joResultado.put("resultado", false);
            joResultado.put("mensaje", "Error en la conexion a Base de Datos");
            joResultado.put("codigoDB", "5");
        }
        return joResultado;
    }

    /**
     * Inserts all four fields and asks for the generated key through retornaId, with jsonConsulta
     * holding a lookup on the same nombre. It returns resultado true and the key as an int, or
     * false with "Error grabando" and the DataBase's codigoDB, which is absent after a connection
     * failure.
     */
    public JSONObject grabarAtributo() {
        JSONObject joAtributo = new JSONObject();
        JSONObject joConsulta = new JSONObject();
        JSONObject joCampo = new JSONObject();
        JSONObject joAtr = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONArray jaConsulta = new JSONArray();
        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaAcciones = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();

        // The current id is inserted as well, sent as text tagged "int".
        joCampo.put("campo", "id");
        joCampo.put("valor", Integer.toString(this.getId()));
        joCampo.put("tipo", "int");
        jaCamposAccion.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo", "nombre");
        joCampo.put("valor", this.getNombre());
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
        joAtr.put("tabla", "atributo");
        joAtr.put("camposAccion", jaCamposAccion);
        joAtr.put("retornaId", true);
        joCondicion.put("campo", "nombre");
        joCondicion.put("valor", this.getNombre());
        joCondicion.put("tipo", "string");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        joConsulta.put("tabla", "atributo");
        joConsulta.put("condiciones", jaCondiciones);
        jaConsulta.add(joConsulta);
        jaAcciones.add(joAtr);
        joParametros.put("jsonConsulta", jaConsulta);
        joParametros.put("jsonPrincipal", jaAcciones);
        joAtributo.put("accion", "grabar");
        joAtributo.put("jsonParametros", joParametros);
        try {
            licenciaHost = new LicenciaHostSinc();
            JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
            dataBase = new DataBase((String) joLH.get("tipoBD"), (String) joLH.get("nombreBD"), (String) joLH.get("usuarioBD"), (String) joLH.get("passwordBD"), (String) joLH.get("hostBD"), (Integer) joLH.get("puertoBD"));
            joResultado = dataBase.grabarGeneral(joParametros, true);
            System.out.println("dbg - joResultado insert presentacion: " + joResultado.toString());       //QUITAR
        } catch (Exception e) {
            logImportacion.escribirLog("importacionPos", "Error en la conexion a Base de Datos", e);
        }
        // Sin "resultado" (p. ej. fallo de conexion a la base) se informa como error de grabacion
        if (Boolean.TRUE.equals(joResultado.get("resultado"))) {
            joRespuesta.put("resultado", true);
            // claveGenerada goes through toString before parseInt, so a Long, Integer or String
            // key all work, for example Long 15 becomes "15" and then 15.
            joRespuesta.put("id", Integer.parseInt(joResultado.get("claveGenerada").toString()));
        } else {
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error grabando");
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

    public String getDescripcion() {
        return this.descripcion;
    }

    public String getEstado() {
        return this.estado;
    }

    /**
     * The id chooses the row that consultarAtributo reads and actualizarAtributo updates.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * The nombre is the value buscarAtributo searches by and the lookup value grabarAtributo sends
     * in jsonConsulta.
     */
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }
}
