/*
 * Loads connection settings for a host, a local web service, a local database and an external
 * database from a JSON file at a fixed path chosen by operating system. It returns them in two
 * forms: as fields on this object and as a flat JSONObject. obtenerParametros holds all the logic.
 * It reads the file, copies each entry through the setters into the fields, then copies the fields
 * back through the getters into joResultado, so one call fills both forms. The fields keep their
 * starting values until that call succeeds, and joResultado is rebuilt on every call.
 */
package com.pos.util;

import com.pos.db.DataBase;

import java.io.File;
import java.io.FileReader;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ParametrosExterno{

    /**
     * Web service and external database fields start as 0 or empty strings, so reading them before
     * a successful load gives those values rather than null.
     */
    private int idHost=0;
    private String hostLocalWS="";
    private int puertoLocalWS=0;

    /**
     * Local database fields have no initializer, so the strings stay null and the port stays 0
     * until obtenerParametros sets them.
     */
    private String hostBDLocal;
    private String tipoBDLocal;
    private String nombreBDLocal;
    private String usuarioBDLocal;
    private int puertoBDLocal;
    private String passwordBDLocal;
    
    private String hostBDExt="";
    private String tipoBDExt="";
    private String nombreBDExt="";
    private String usuarioBDExt="";
    private int puertoBDExt=0;
    private String passwordBDExt="";
    
    /**
     * Each obtenerParametros call replaces this with a new object, so a reference taken earlier
     * still holds the old result.
     */
    public JSONObject joResultado;
    
    /**
     * Only stored and returned through its accessors; nothing in this class reads it.
     */
    DataBase dataBase;
    
    /**
     * Returns one of three things: resultado true with all fifteen settings; resultado false with
     * a mensaje when the file is missing or an entry is unusable; or an object with no resultado
     * key at all when opening or parsing the file throws. Callers that unbox resultado must allow
     * for that last case.
     */
    public JSONObject obtenerParametros()
    {
        
        joResultado=new JSONObject();
        String nombreArchivoLicencia;
        JSONObject joLicencia = new JSONObject();
        // The uppercased os.name only has to contain WINDOWS. Any such name selects the C:/tmp
        // path, and every other system uses /var.
        String sistemaOperativo = System.getProperty("os.name").toUpperCase(); 
        if(sistemaOperativo.indexOf("WINDOWS") != -1){
            nombreArchivoLicencia="C:/tmp/ParametrosExterno.bin";
        }else{
            nombreArchivoLicencia="/var/ParametrosExterno.bin";
        }
        File fArchivoLicencia;  
        FileReader frArchivoLicencia;
        
        frArchivoLicencia = null;
        fArchivoLicencia = null;
        
            try
            {   
                fArchivoLicencia = new File (nombreArchivoLicencia);    
                // A missing file is reported as "Error en licencia" without opening anything. A
                // file that exists but cannot be read or parsed ends up in the outer catch
                // instead.
                if(fArchivoLicencia.exists()==true)
                {   
                    frArchivoLicencia = new FileReader (fArchivoLicencia); 

                    // The file must hold a single JSON object. A top-level array or other value
                    // fails this cast with ClassCastException, and the outer catch swallows it.
                    joLicencia=(JSONObject) new JSONParser().parse(frArchivoLicencia);

                    // Every entry is read as a String, so numeric values must be quoted in the
                    // file. For example, "puertoBDLocal":"5432" parses to 5432, while a bare 5432
                    // fails the cast. A missing numeric key passes null to parseInt, which throws
                    // NumberFormatException; a missing text key just stores null.
                    try
                    {
                        // Setters run one after another, so a failure partway through leaves the
                        // earlier fields already updated while the result reports false. For
                        // example, a bad puertoBDLocal leaves idHost through usuarioBDLocal
                        // changed.
                        setIdHost(Integer.parseInt(
                                         (String) joLicencia.get("idHost")));
                        setHostLocalWS(
                                         (String) joLicencia.get("hostLocalWS"));
                        setPuertoLocalWS(Integer.parseInt(
                                         (String) joLicencia.get("puertoLocalWS")));
                        
                        setTipoBDLocal((String) 
                                         joLicencia.get("tipoBDLocal"));
                        
                        setHostBDLocal((String) 
                                         joLicencia.get("hostBDLocal"));
                        setNombreBDLocal((String) 
                                         joLicencia.get("nombreBDLocal"));
                        setUsuarioBDLocal((String)
                                         joLicencia.get("usuarioBDLocal"));
                        setPuertoBDLocal(Integer.parseInt(
                                         (String) joLicencia.get("puertoBDLocal")));
                        setPasswordBDLocal(
                                         (String) joLicencia.get("passwordBDLocal"));
                        
                        
                        
                        setTipoBDExt((String) 
                                         joLicencia.get("tipoBDExt"));
                        setHostBDExt((String) 
                                         joLicencia.get("hostBDExt"));
                        setNombreBDExt((String) 
                                         joLicencia.get("nombreBDExt"));
                        setUsuarioBDExt((String)
                                         joLicencia.get("usuarioBDExt"));
                        setPuertoBDExt(Integer.parseInt(
                                         (String) joLicencia.get("puertoBDExt")));
                        setPasswordBDExt(
                                         (String) joLicencia.get("passwordBDExt"));
                    }
                    catch(Exception ioException)
                    {
                        // Any bad entry becomes resultado false and returns here, before any
                        // success keys are written.
                        joResultado.put("resultado",false);
                        joResultado.put("mensaje","Error en archivo de licencia");
                        ioException.printStackTrace();
                        return joResultado;
                    }

                    // Values are read back through the getters rather than from joLicencia, so
                    // idHost and the ports go out as int values, not as the strings found in the
                    // file.
                    joResultado.put("resultado",true);
                    joResultado.put("idHost",getIdHost());
                    joResultado.put("hostLocalWS",getHostLocalWS());
                    joResultado.put("puertoLocalWS",getPuertoLocalWS());
                    
                    joResultado.put("tipoBDLocal",getTipoBDLocal());
                    joResultado.put("nombreBDLocal",getNombreBDLocal());
                    joResultado.put("hostBDLocal",getHostBDLocal());
                    joResultado.put("usuarioBDLocal",getUsuarioBDLocal());
                    joResultado.put("puertoBDLocal",getPuertoBDLocal());
                    joResultado.put("passwordBDLocal",getPasswordBDLocal());
                    
                    joResultado.put("tipoBDExt",getTipoBDExt());
                    joResultado.put("nombreBDExt",getNombreBDExt());
                    joResultado.put("hostBDExt",getHostBDExt());
                    joResultado.put("usuarioBDExt",getUsuarioBDExt());
                    joResultado.put("puertoBDExt",getPuertoBDExt());
                    joResultado.put("passwordBDExt",getPasswordBDExt());
                }
                else
                {
                    // The finally block still runs after this return but has no reader to close.
                    joResultado.put("resultado",false);
                    joResultado.put("mensaje","Error en licencia");
                    return joResultado;
                }
                
            }
            catch(Exception ioException)
            {
                // Only the stack trace is printed. joResultado keeps whatever was put in it before
                // the throw, which after a parse failure is nothing, so the caller gets no
                // resultado key.
                ioException.printStackTrace();
            }
            finally
            {   
                // Closes the reader on every path that opened it, including the early return after
                // a bad entry. Errors from close are ignored.
                try
                {                    
                    if(frArchivoLicencia!=null)
                    {
                        frArchivoLicencia.close();
                    }
                }
                catch(Exception ioException)
                {
                }
            }
            
            // Reached after success or after the outer catch.
            return joResultado;
    }

    public ParametrosExterno() {
    }

    public int getIdHost() {
        return idHost;
    }

    public String getHostLocalWS() {
        return hostLocalWS;
    }

    public int getPuertoLocalWS() {
        return puertoLocalWS;
    }

    public String getHostBDExt() {
        return hostBDExt;
    }

    public String getTipoBDExt() {
        return tipoBDExt;
    }

    public String getNombreBDExt() {
        return nombreBDExt;
    }

    public String getUsuarioBDExt() {
        return usuarioBDExt;
    }

    public int getPuertoBDExt() {
        return puertoBDExt;
    }

    public String getPasswordBDExt() {
        return passwordBDExt;
    }

    public JSONObject getJoResultado() {
        return joResultado;
    }

    public DataBase getDataBase() {
        return dataBase;
    }
    
    public void setIdHost(int idHost) {
        this.idHost = idHost;
    }

    public void setHostLocalWS(String hostLocalWS) {
        this.hostLocalWS = hostLocalWS;
    }

    public void setPuertoLocalWS(int puertoLocalWS) {
        this.puertoLocalWS = puertoLocalWS;
    }

    public void setHostBDExt(String hostBDExt) {
        this.hostBDExt = hostBDExt;
    }

    public void setTipoBDExt(String tipoBDExt) {
        this.tipoBDExt = tipoBDExt;
    }

    public void setNombreBDExt(String nombreBDExt) {
        this.nombreBDExt = nombreBDExt;
    }

    public void setUsuarioBDExt(String usuarioBDExt) {
        this.usuarioBDExt = usuarioBDExt;
    }

    public void setPuertoBDExt(int puertoBDExt) {
        this.puertoBDExt = puertoBDExt;
    }

    public void setPasswordBDExt(String passwordBDExt) {
        this.passwordBDExt = passwordBDExt;
    }

    public void setJoResultado(JSONObject joResultado) {
        this.joResultado = joResultado;
    }

    public void setDataBase(DataBase dataBase) {
        this.dataBase = dataBase;
    }

    public String getHostBDLocal() {
        return hostBDLocal;
    }

    public String getTipoBDLocal() {
        return tipoBDLocal;
    }

    public String getNombreBDLocal() {
        return nombreBDLocal;
    }

    public String getUsuarioBDLocal() {
        return usuarioBDLocal;
    }

    public int getPuertoBDLocal() {
        return puertoBDLocal;
    }

    public String getPasswordBDLocal() {
        return passwordBDLocal;
    }

    public void setHostBDLocal(String hostBDLocal) {
        this.hostBDLocal = hostBDLocal;
    }

    public void setTipoBDLocal(String tipoBDLocal) {
        this.tipoBDLocal = tipoBDLocal;
    }

    public void setNombreBDLocal(String nombreBDLocal) {
        this.nombreBDLocal = nombreBDLocal;
    }

    public void setUsuarioBDLocal(String usuarioBDLocal) {
        this.usuarioBDLocal = usuarioBDLocal;
    }

    public void setPuertoBDLocal(int puertoBDLocal) {
        this.puertoBDLocal = puertoBDLocal;
    }

    public void setPasswordBDLocal(String passwordBDLocal) {
        this.passwordBDLocal = passwordBDLocal;
    }
}
