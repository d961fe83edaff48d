/*
 * Loads a host license from a JSON file whose path depends on the operating system, keeps its
 * host, store, database and parent web service settings in fields, and checks the license against
 * this machine and the database. obtenerLicencia must run first, because it fills the fields and
 * sets sistemaOperativo, both of which verificarLicenciaHost and its private helper
 * consultarLicenciaHost read. verificarLicenciaHost walks the local network interfaces, formats
 * each hardware address with formatMac and, on the first one equal to the authorized MAC, queries
 * the host table for the licensed id and MAC, retrying the connection and trying to start
 * PostgreSQL while it is down. The two public checking methods answer with a JSONObject that
 * usually holds a boolean resultado and, on failure, a mensaje.
 */
package com.pos.util;

import com.pos.db.DataBase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class LicenciaHost {
    //atributos
    //mac e IP host
    private String macAutorizada;   
    private int idHost;
    private int idAlmacen;
    private String IP;
    private int puerto;
    //datos base de datos
    private String tipoBD;
    private String nombreBD;
    private String hostBD;
    private String usuarioBD;
    private String passwordBD;
    private int puertoBD;
    private String hostPadreWS;
    private int puertoPadreWS;
    private String estado;    
    /**
     * Holds the last answer of consultarLicenciaHost, assigned by verificarLicenciaHost only when
     * a local MAC matches; it stays null until then.
     */
    public JSONObject joResultado; 
    /**
     * Replaced by a new DataBase on every consultarLicenciaHost call and on each retry inside it,
     * so it always refers to the last connection attempt.
     */
    DataBase dataBase;
    LogPos logPos = new LogPos();
    /**
     * Set only by obtenerLicencia, upper-cased, and read again by consultarLicenciaHost to pick
     * the command that starts PostgreSQL.
     */
    String sistemaOperativo;
    
    /**
     * hostBD and passwordBD stay null and puertoBD stays 0 here, because they get no start value;
     * obtenerLicencia fills them.
     */
    public LicenciaHost() {
        macAutorizada = "";
        idHost = 0;
        idAlmacen= 0;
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
     * @descripcion obtiene el archivo de la licencia del Host
     * @return joRespuesta con los datos del archivo de licencia del host
     */
    public JSONObject obtenerLicencia(){
        String nombreArchivoLicencia;
        JSONObject joRespuesta = new JSONObject();
        JSONObject joLicencia = new JSONObject();              
        
        //determina el sistema operativo
        sistemaOperativo = java.lang.System.getProperty("os.name").toUpperCase();
        System.out.println("sistema operativo: " + sistemaOperativo);
        
        //toma "path" del archivo de la licencia; segun el sistema operativo
        if (sistemaOperativo.indexOf("WINDOWS") != -1) {
            nombreArchivoLicencia = "C:/tmp/LicHost.bin";
            System.out.println("entra a windows");
        } else {
            nombreArchivoLicencia = "/var/LicHost.bin";               
            System.out.println("entra a otro so");
        }
        
        //objetos operacion lectura json
        File fArchivoLicencia = null;
        FileReader frArchivoLicencia = null;
        
        try{
            fArchivoLicencia = new File(nombreArchivoLicencia);
            // A missing file skips parsing and returns resultado false with "Error en licencia"
            // straight away.
            if (fArchivoLicencia.exists()) {
                frArchivoLicencia = new FileReader(fArchivoLicencia);
                // json-simple parses the whole file into a map; if the top value is not an object,
                // or the text is not valid JSON, the exception falls to the outer catch, which
                // only prints it, so the caller gets an empty object with no resultado key.
                joLicencia = (JSONObject) new JSONParser().parse(frArchivoLicencia);
                //obtiene valores del json
                try {
                    this.setMacAutorizada((String) joLicencia.get("macAutorizada"));
                    // Numeric entries must be JSON strings: json-simple reads bare numbers as
                    // Long, so the String cast fails, and a missing key hands null to parseInt,
                    // which throws; both land in the inner catch as "Error en archivo de
                    // licencia". A missing text key just leaves that field null.
                    this.setIdHost(Integer.parseInt((String) joLicencia.get("idHost")));
                    this.setIdAlmacen(Integer.parseInt((String) joLicencia.get("idAlmacen")));
                    this.setIP((String) joLicencia.get("IP"));
                    this.setPuerto(Integer.parseInt((String) joLicencia.get("puerto")));
                    this.setTipoBD((String) joLicencia.get("tipoBD"));
                    this.setNombreBD((String) joLicencia.get("nombreBD"));
                    this.setHostBD((String) joLicencia.get("hostBD"));
                    this.setUsuarioBD((String) joLicencia.get("usuarioBD"));
                    this.setPasswordBD((String) joLicencia.get("passwordBD"));
                    this.setPuertoBD(Integer.parseInt((String) joLicencia.get("puertoBD")));
                    this.setHostPadreWS((String) joLicencia.get("hostPadreWS"));
                    this.setPuertoPadreWS(Integer.parseInt((String) joLicencia.get("puertoPadreWS")));                
                }catch(Exception e){
                    joRespuesta.put("resultado", false);
                    joRespuesta.put("mensaje", "Error en archivo de licencia");
                    e.printStackTrace();
                    // Returning here still runs the finally block, so the reader is closed even on
                    // a bad license.
                    return joRespuesta;
                }
                
                //si todo sale bien
                joRespuesta.put("resultado", true);
                joRespuesta.put("macAutorizada", getMacAutorizada());
                joRespuesta.put("idHost", getIdHost());
                joRespuesta.put("idAlmacen", getIdAlmacen());
                joRespuesta.put("IP", getIP());
                joRespuesta.put("puerto", getPuerto());
                joRespuesta.put("tipoBD", getTipoBD());
                joRespuesta.put("nombreBD", getNombreBD());
                joRespuesta.put("hostBD", getHostBD());
                joRespuesta.put("usuarioBD", getUsuarioBD());
                // The field is read directly because the class has no getter for the password; the
                // full answer, password included, goes to the caller.
                joRespuesta.put("passwordBD", passwordBD);
                joRespuesta.put("puertoBD", getPuertoBD());
                joRespuesta.put("hostPadreWS", getHostPadreWS());
                joRespuesta.put("puertoPadreWS", getPuertoPadreWS());
            }else{
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error en licencia");
                return joRespuesta;
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            try{
                // The reader is null when the file did not exist or the File step threw, so the
                // check avoids a NullPointerException while closing.
                if( null != frArchivoLicencia ){
                    frArchivoLicencia.close();
                }
            }catch (Exception e2){
            }
        }
        //copia sin la clave de la base de datos para la salida por consola
        JSONObject joLog = new JSONObject(joRespuesta);
        joLog.remove("passwordBD");
        System.out.println("lpq - joRespuesta: " + joLog.toString());
        return joRespuesta;
    }
    
    /**
     * @description verifica que el archivo de licencia contenga una MAC autorizada y que exista en el host
     * @return joRespuesta con respuesta de la verificacion
     */
    public JSONObject verificarLicenciaHost(){
        JSONObject joRespuesta = new JSONObject();
        
        String strMac = "";
        try{
            Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
            while(e.hasMoreElements()){
                NetworkInterface ni = e.nextElement();
                // formatMac gives dash-separated upper-case hex and the dashes become colons, so
                // bytes 00 1A 2B become "00:1A:2B"; an interface with no hardware address yields
                // "UNKNOWN".
                strMac = formatMac(ni.getHardwareAddress()).replace("-", ":");
                // The licensed MAC is normalized the same way, so "00-1a-2b" or "00:1a:2b" in the
                // file both compare equal to "00:1A:2B"; a null MAC here throws and ends in the
                // catch below.
                String macAutorizada = getMacAutorizada().replace("-", ":").toUpperCase();
                System.out.println("lpq - macAutorizada: " + macAutorizada + " macMaquina: " + strMac);
                // Only the first matching interface is used; the loop returns on it whether the
                // database check passes or fails.
                if( strMac.equals( macAutorizada ) ){
                    System.out.println("lpq - macs iguales");
                    //consultar licencia Host
                    joResultado = consultarLicenciaHost();
                    //si resultado es false se devuelve el mensaje de la consulta
                    if ((boolean) joResultado.get("resultado") == false){
                        joRespuesta.put("resultado", false);
                        joRespuesta.put("mensaje", joResultado.get("mensaje") );
                        return joRespuesta;
                    }
                    //si llegó aca
                    joRespuesta.put("resultado", true);
                    return joRespuesta;
                }
            }
            
            
            //si llego aca -no encontro MAC autorizada
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Licencia inválida: MAC" );
            return joRespuesta;
        }catch(Exception e){
            e.printStackTrace();
            joRespuesta.put("resultado", false);
            logPos.escribirLog("pos", "Error obteniendo mac", e);
            return joRespuesta;
        }
    }
    
    /**
     * @description obtiene datos del Host especificado en el archivo de licencia y se verifica que exista en la BD
     * @return joRespuesta con respuesta de la consulta
     */
    private JSONObject consultarLicenciaHost(){
        //condicion del String SQL
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();        
        
        //objetos para la consulta
        JSONObject joResultado = new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        
        //conexion a la base de datos, con reintentos
        dataBase = new DataBase();
        // One initial attempt plus up to 9 retries gives at most 10 connection attempts, with 20
        // seconds of sleep before each retry, so up to 180 seconds of waiting before giving up.
        if (!dataBase.isEstado()) {
            logPos.escribirLog("pos", "Base de datos no conectada: intento 1", null);
            boolean blnConexionOK = false;
            for (int intIntentos = 0; !blnConexionOK && intIntentos < 9; intIntentos++) {
                //espera antes de reintentar la conexion
                try {
                    Thread.sleep(20 * 1000);
                } catch (Exception e) {
                    logPos.escribirLog("pos", "Error en try de reintento de conexion", e);
                }
                dataBase = new DataBase();        
                
                if (!dataBase.isEstado()) {
                    // Retry numbers in the log start at 2 because the first attempt was made
                    // before the loop.
                    logPos.escribirLog("pos", "Base de datos no conectada: intento " + (intIntentos + 2), null);
                    if (sistemaOperativo.indexOf("WINDOWS") != -1) {
                        try {
                            // Starts the Windows PostgreSQL service by its versioned name; reading
                            // stdout to its end makes the loop wait until the command closes its
                            // output before the next sleep and attempt.
                            Process process = Runtime.getRuntime().exec("cmd /C net start postgresql-9.3");
                            BufferedReader brReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                            String strBufferReader = "";
                            String strLinea;
                            while ((strLinea = brReader.readLine()) != null) {
                                strBufferReader += strLinea;
                            }
                            logPos.escribirLog("pos", "Conexion a postgresql: " + strBufferReader, null);
                        } catch (IOException e) {
                            logPos.escribirLog("pos", "Error tratando de inciar PostgreSQL ", e);
                        }
                    } else {
                        try {
                            // Same start attempt through the service command on other systems; its
                            // output is gathered into one line for the log.
                            Process process = Runtime.getRuntime().exec("service postgresql start");
                            BufferedReader brReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                            String strBufferReader = "";
                            String strLinea;
                            while ((strLinea = brReader.readLine()) != null) {
                                strBufferReader += strLinea;
                            }
                            logPos.escribirLog("pos", "Conexion a postgresql: " + strBufferReader, null);
                        } catch (IOException e) {
                            logPos.escribirLog("pos", "Error tratando de inciar PostgreSQL ", e);
                        }
                    }               
                } else {
                    // Setting the flag ends the loop at once, so no further sleep happens after a
                    // connection succeeds.
                    logPos.escribirLog("pos", "Base de datos conectada en el intento " + (intIntentos + 2), null);
                    blnConexionOK = true;
                }
            }
            
            if( !blnConexionOK){
                logPos.escribirLog("pos", "No fue posible establecer la conexion con la base de datos", null);
                System.out.println("lpq - Base de datos no conectada" );
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Licencia inválida..: BD");
                return joRespuesta;
            }
        }
        
        //definir array campos de consulta
        jaCampos.add( "id");
        jaCampos.add( "ip");
        jaCampos.add( "mac");
        
        //definir condicion
        joCondicion.put( "campo", "id");
        // The id travels as text with tipo "int", so the typing is left to DataBase.
        joCondicion.put( "valor", Integer.toString( getIdHost() ) );
        joCondicion.put( "tipo", "int");
        joCondicion.put( "operador", "=");
        jaCondiciones.add( joCondicion );
        //segunda condicion
        joCondicion = new JSONObject();
        joCondicion.put( "campo", "mac");
        joCondicion.put( "valor", getMacAutorizada() );
        joCondicion.put( "tipo", "string");
        joCondicion.put( "operador", "=");
        jaCondiciones.add( joCondicion );
        
        //definir parametros
        joParametros.put( "tabla", "host");
        joParametros.put( "campos", jaCampos);
        joParametros.put( "condiciones", jaCondiciones);
        System.out.println( "lpq - parametros: " + joParametros.toString());
        //ejecuta consulta
        joResultado = dataBase.consultar( joParametros, true );
        System.out.println( "lpq -- joResultado: " + joResultado.toString() );
        
        // The query result is compared with the string "true", not a Boolean; any other value, or
        // a differing type, counts as failure with "Licencia inválida: BD".
        if (joResultado.get("resultado").equals("true")){
            joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");
            //si todo sale bien
            joRespuesta.put("resultado", true);
        }else{
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Licencia inválida: BD");            
        }
        
        return joRespuesta;
    }
    
    /**
     * @description toma MAC local y la formatea con -
     * @param mac
     * @return MAC formateada, o "UNKNOWN" si es null
     */
    protected static String formatMac(byte[] mac) {
        // Interfaces such as loopback can report no hardware address, and this value then never
        // equals a real MAC.
        if (mac == null) return "UNKNOWN";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            // Each byte prints as two upper-case hex digits, with a dash after all but the last; a
            // negative byte such as -1 prints as "FF", since Formatter widens bytes as unsigned
            // for %X.
            sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
        }
        return sb.toString();
    }

 //getters y setters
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
    
    /**
     * No method of the class assigns estado after the constructor, so this returns the empty
     * string set there.
     */
    public String getEstado() {
        return estado;
    }

    private void setMacAutorizada(String macAutorizada) {
        this.macAutorizada = macAutorizada;
    }

    private void setIdHost(int idHost) {
        this.idHost = idHost;
    }

    private void setIP(String IP) {
        this.IP = IP;
    }

    private void setPuerto(int puerto) {
        this.puerto = puerto;
    }

    private void setTipoBD(String tipoBD) {
        this.tipoBD = tipoBD;
    }

    private void setUsuarioBD(String usuarioDB) {
        this.usuarioBD = usuarioDB;
    }

    private void setEstado(String estado) {
        this.estado = estado;
    }

    public int getPuertoBD() {
        return puertoBD;
    }

    private void setPuertoBD(int puertoBD) {
        this.puertoBD = puertoBD;
    }

    public String getHostBD() {
        return hostBD;
    }

    private void setHostBD(String hostBD) {
        this.hostBD = hostBD;
    }

    public String getNombreBD() {
        return nombreBD;
    }

    private void setNombreBD(String nombreBD) {
        this.nombreBD = nombreBD;
    }

    public String getHostPadreWS() {
        return hostPadreWS;
    }

    public int getPuertoPadreWS() {
        return puertoPadreWS;
    }

    private void setHostPadreWS(String hostPadreWS) {
        this.hostPadreWS = hostPadreWS;
    }

    private void setPuertoPadreWS(int puertoPadreWS) {
        this.puertoPadreWS = puertoPadreWS;
    }

    private void setPasswordBD(String passwordBD) {
        this.passwordBD = passwordBD;
    }

    public int getIdAlmacen() {
        return idAlmacen;
    }

    private void setIdAlmacen(int idAlmacen) {
        this.idAlmacen = idAlmacen;
    }
}
