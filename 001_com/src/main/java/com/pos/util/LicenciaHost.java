/*
 * Loads a host licence from a JSON file on disk into this object's fields, then checks it against
 * the local network interfaces and a database. obtenerLicencia must run first, because it fills
 * the fields that verificarLicenciaHost and consultarLicenciaHost read. verificarLicenciaHost
 * looks for a local interface whose hardware address matches the licensed MAC, and only on a match
 * calls consultarLicenciaHost, which queries the host table through DataBase by licensed id and
 * MAC. Each step reports back as a JSONObject with a "resultado" flag and, on most failures, a
 * "mensaje".
 */
package com.pos.util;

import com.pos.base.DataBase;

import java.io.File;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class LicenciaHost {

    private String macAutorizada;
    private int idHost;
    private String IP;
    private int puerto;
    private String tipoBD;
    private String nombreBD;
    private String hostBD;
    private String usuarioBD;
    private String passwordBD;
    private int puertoBD;
    private String hostPadreWS;
    private int puertoPadreWS;
    private int idAlmacen;
    private String estado;
    /**
     * Set by verificarLicenciaHost from the database check, and only when an interface MAC
     * matched.
     */
    public JSONObject joResultado;

    /**
     * Replaced by a new DataBase on every consultarLicenciaHost call.
     */
    DataBase dataBase;

    /**
     * Most text fields start as empty strings and numbers as zero, so getters return blank values
     * until obtenerLicencia loads a file.
     */
    public LicenciaHost() {
        macAutorizada = "";
        idHost = 0;
        IP = "";
        puerto = 0;
        tipoBD = "";
        nombreBD = "";
        usuarioBD = "";
        hostPadreWS = "";
        puertoPadreWS = 0;
        estado = "";
    }

    /**
     * On success the result has resultado true plus each licence value; a missing file or a bad
     * field gives resultado false with a mensaje; a file that fails to parse gives an empty object
     * with no resultado key.
     */
    public JSONObject obtenerLicencia() {
        JSONObject joRespuesta = new JSONObject();
        JSONObject joLicencia = new JSONObject();
        File fArchivoLicencia = null;
        FileReader frArchivoLicencia = null;
        JSONParser jpLicencia = new JSONParser();
        // Upper-casing makes the WINDOWS match case-insensitive; any other OS name takes the
        // second path.
        String sistemaOperativo = System.getProperty("os.name").toUpperCase();
        String nombreArchivoLicencia;
        System.out.println("sistema operativo: " + sistemaOperativo);
        if (sistemaOperativo.indexOf("WINDOWS") != -1) {
            nombreArchivoLicencia = "C:/tmp/LicHost.bin";
            System.out.println("entra a windows");
        } else {
            nombreArchivoLicencia = "/var/LicHost.bin";
            System.out.println("entra a otro so");
        }
        try {
            fArchivoLicencia = new File(nombreArchivoLicencia);
            // Returns before any reader is opened, so the finally block finds a null reader.
            if (!fArchivoLicencia.exists()) {
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error en licencia");
                return joRespuesta;
            }
            frArchivoLicencia = new FileReader(fArchivoLicencia);
            // The cast needs the file's top-level JSON value to be an object.
            joLicencia = (JSONObject) jpLicencia.parse(frArchivoLicencia);
            try {
                setMacAutorizada((String) joLicencia.get("macAutorizada"));
                // Numbers must be stored as JSON strings: "idHost": "7" yields 7, while a bare 7
                // parses as a Long, the String cast throws and the inner catch reports the file
                // error; a missing key fails in parseInt the same way.
                setIdHost(Integer.parseInt((String) joLicencia.get("idHost")));
                setIP((String) joLicencia.get("IP"));
                setPuerto(Integer.parseInt((String) joLicencia.get("puerto")));
                setTipoBD((String) joLicencia.get("tipoBD"));
                setNombreBD((String) joLicencia.get("nombreBD"));
                setHostBD((String) joLicencia.get("hostBD"));
                setUsuarioBD((String) joLicencia.get("usuarioBD"));
                setPasswordBD((String) joLicencia.get("passwordBD"));
                setPuertoBD(Integer.parseInt((String) joLicencia.get("puertoBD")));
                setHostPadreWS((String) joLicencia.get("hostPadreWS"));
                setPuertoPadreWS(Integer.parseInt((String) joLicencia.get("puertoPadreWS")));
                // idAlmacen is optional; when absent it keeps its current value, zero on a new
                // object.
                if (joLicencia.get("idAlmacen") != null) {
                    setIdAlmacen(Integer.parseInt((String) joLicencia.get("idAlmacen")));
                }
            } catch (Exception e) {
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error en archivo de licencia");
                e.printStackTrace();
                return joRespuesta;
            }
            joRespuesta.put("resultado", true);
            joRespuesta.put("macAutorizada", getMacAutorizada());
            joRespuesta.put("idHost", getIdHost());
            joRespuesta.put("IP", getIP());
            joRespuesta.put("puerto", getPuerto());
            joRespuesta.put("tipoBD", getTipoBD());
            joRespuesta.put("nombreBD", getNombreBD());
            joRespuesta.put("hostBD", getHostBD());
            joRespuesta.put("usuarioBD", getUsuarioBD());
            joRespuesta.put("passwordBD", getPasswordBD());
            // Reported even when the file had no idAlmacen.
            joRespuesta.put("idAlmacen", getIdAlmacen());
            joRespuesta.put("puertoBD", getPuertoBD());
            joRespuesta.put("hostPadreWS", getHostPadreWS());
            joRespuesta.put("puertoPadreWS", getPuertoPadreWS());
            return joRespuesta;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path out of the try, closing the reader once opened; errors from close
            // are ignored.
            try {
                if (null != frArchivoLicencia) {
                    frArchivoLicencia.close();
                }
            } catch (Exception e2) {

            }
        }
        return joRespuesta;
    }

    /**
     * Needs obtenerLicencia to have loaded the licensed MAC and id first.
     */
    public JSONObject verificarLicenciaHost() {

        JSONObject joRespuesta = new JSONObject();
        Enumeration<NetworkInterface> interfaces;
        String strMac = "";

        try {
            interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                // Bytes 0x0A,0x1B become "0A-1B" and then "0A:1B"; interfaces with no hardware
                // address compare as "UNKNOWN".
                strMac = formatMac(ni.getHardwareAddress()).replace("-", ":");
                System.err.println("lpq - entra a verificar macs " + strMac);
                // The licensed MAC gets the same colon and upper-case form, so the file may use
                // dashes or colons in any case.
                String macAutorizada = getMacAutorizada().replace("-", ":").toUpperCase();
                // The first matching interface decides the result; later interfaces are not
                // examined.
                if (strMac.equals(macAutorizada)) {
                    System.out.println("lpq - macs iguales");
                    joResultado = consultarLicenciaHost();
                    if (!(boolean) joResultado.get("resultado")) {
                        joRespuesta.put("resultado", false);
                        joRespuesta.put("mensaje", joResultado.get("mensaje"));
                        return joRespuesta;
                    } else {
                        joRespuesta.put("resultado", true);
                        return joRespuesta;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            joRespuesta.put("resultado", false);
            return joRespuesta;
        }
        // Reached only when no interface matched the licensed MAC.
        joRespuesta.put("resultado", false);
        joRespuesta.put("mensaje", "Licencia inválida: MAC");
        return joRespuesta;
    }

    /**
     * Builds a query of table, fields and a list of equality conditions, the form
     * DataBase.consultar takes here; the local joResultado hides the field of the same name.
     */
    private JSONObject consultarLicenciaHost() {
        JSONObject joParametros = new JSONObject(),
                joCondicion = new JSONObject(),
                joRow = new JSONObject(),
                joResultado = new JSONObject(),
                joSalidaConsulta = new JSONObject(),
                joRespuesta = new JSONObject();
        JSONArray jaCampos = new JSONArray(),
                jaCondiciones = new JSONArray();

        dataBase = new DataBase();
        // isEstado false means DataBase could not connect, so no query is tried.
        if (!dataBase.isEstado()) {
            System.out.println("lpq - Base de datos no conectada");
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Licencia inválida..: BD");
            return joRespuesta;
        }
        jaCampos.add("id");
        jaCampos.add("ip");
        jaCampos.add("mac");
        joCondicion.put("campo", "id");
        // The id goes as a string, with tipo telling consultar to treat it as an int.
        joCondicion.put("valor", Integer.toString(getIdHost()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        joCondicion = new JSONObject();
        joCondicion.put("campo", "mac");
        // The MAC is sent as written in the licence file, not normalised, so the stored value must
        // match the file's exact form.
        joCondicion.put("valor", getMacAutorizada());
        joCondicion.put("tipo", "string");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        joParametros.put("tabla", "host");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);
        System.out.println("lpq - parametros: " + joParametros.toString());
        joResultado = dataBase.consultar(joParametros, true);
        System.out.println("lpq -- joResultado: " + joResultado.toString());
        // Comparing via toString accepts either a Boolean true or the string "true" from
        // consultar.
        if (joResultado.get("resultado").toString().equals("true")) {
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
            joRespuesta.put("resultado", true);
        } else {
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Licencia inválida: BD");
        }
        return joRespuesta;
    }

    /**
     * Renders each byte as two upper-case hex digits joined by dashes, e.g. {0x00,0x1A,(byte)0xFF}
     * gives "00-1A-FF"; %X treats a byte as unsigned, so negative bytes still give two digits.
     */
    protected static String formatMac(byte[] mac) {
        if (mac == null) {
            return "UNKNOWN";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
        }
        return sb.toString();
    }

    public String getMacAutorizada() {
        return macAutorizada;
    }

    public int getIdHost() {
        return idHost;
    }

    public String getIP() {
        return IP;
    }

    public int getPuerto() {
        return puerto;
    }

    public String getTipoBD() {
        return tipoBD;
    }

    public String getUsuarioBD() {
        return usuarioBD;
    }

    public String getEstado() {
        return estado;
    }

    public void setMacAutorizada(String macAutorizada) {
        this.macAutorizada = macAutorizada;
    }

    public void setIdHost(int idHost) {
        this.idHost = idHost;
    }

    public void setIP(String iP) {
        IP = iP;
    }

    public void setPuerto(int puerto) {
        this.puerto = puerto;
    }

    public void setTipoBD(String tipoBD) {
        this.tipoBD = tipoBD;
    }

    public void setUsuarioBD(String usuarioDB) {
        this.usuarioBD = usuarioDB;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public int getPuertoBD() {
        return puertoBD;
    }

    public void setPuertoBD(int puertoBD) {
        this.puertoBD = puertoBD;
    }

    public String getHostBD() {
        return hostBD;
    }

    public void setHostBD(String hostBD) {
        this.hostBD = hostBD;
    }

    public String getNombreBD() {
        return nombreBD;
    }

    public void setNombreBD(String nombreBD) {
        this.nombreBD = nombreBD;
    }

    public String getHostPadreWS() {
        return hostPadreWS;
    }

    public int getPuertoPadreWS() {
        return puertoPadreWS;
    }

    public void setHostPadreWS(String hostPadreWS) {
        this.hostPadreWS = hostPadreWS;
    }

    public void setPuertoPadreWS(int puertoPadreWS) {
        this.puertoPadreWS = puertoPadreWS;
    }

    public void setPasswordBD(String passwordBD) {
        this.passwordBD = passwordBD;
    }

    public int getIdAlmacen() {
        return idAlmacen;
    }

    /**
     * Private, so idAlmacen can only come from the licence file.
     */
    private void setIdAlmacen(int idAlmacen) {
        this.idAlmacen = idAlmacen;
    }

    public String getPasswordBD() {
        return passwordBD;
    }
}
