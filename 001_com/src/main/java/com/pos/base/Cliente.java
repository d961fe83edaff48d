/*
 * Loads a customer's regime id, entry date and status by the pair of document type and document
 * number. The query goes either to a direct DataBase connection or to the PosWS web service,
 * according to LicenciaCaja.obtenerLicenciaCaja(). Set both key fields, call consultarCliente,
 * then check whether the key survived, since a lookup that finds no row clears it.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Cliente{
    private String idTipoDocumento;
    /**
     * Document number, held as a long; 0 also serves as the not-found marker after
     * consultarCliente.
     */
    private long documento;
    private int idRegimen;
    private String fechaIngreso;
    private String estado;
    
    LicenciaCaja licenciaCaja;
        
    /**
     * With these defaults and no key set, the query searches for id_tipo_documento "" and
     * documento "0".
     */
    public Cliente() {
        this.idTipoDocumento = "";
        this.documento = 0;                
        this.idRegimen = 0;
        this.fechaIngreso = "";        
        this.estado = "";
    }         
    
    /**
     * Queries cliente with two equality conditions that must both match. A match sets idRegimen,
     * fechaIngreso and estado. A result that is not true resets idTipoDocumento to "" and
     * documento to 0. A connection or parse error on either path logs and returns with every field
     * unchanged.
     */
    public void consultarCliente(){
        
        JSONObject joParametros = new JSONObject();
                
        JSONObject joCondicion = new JSONObject();
        
        JSONObject joCliente = new JSONObject();
        JSONObject joResultado = new JSONObject();
        
        JSONObject joSalidaConsulta = new JSONObject();
        
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        
        jaCampos.add("id_regimen");
        jaCampos.add("fecha_ingreso");
        jaCampos.add("estado");
        
        joCondicion.put("campo", "id_tipo_documento");
        joCondicion.put("valor", getIdTipoDocumento());
        joCondicion.put("tipo", "string");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        
        joCondicion = new JSONObject();
        joCondicion.put("campo", "documento");
        // The number is sent as text with tipo long; for example, 1020304050 becomes "1020304050".
        joCondicion.put("valor", Long.toString(getDocumento()));
        joCondicion.put("tipo", "long");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        
        joParametros.put("tabla", "cliente");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);
        
        joCliente.put("accion","consultar");
        joCliente.put("jsonParametros",joParametros);
                               
        JSONObject joLC = new JSONObject();
        licenciaCaja = new LicenciaCaja();
        joLC = licenciaCaja.obtenerLicenciaCaja();
        
        // Unlike the other lookups in this package, a local failure here returns at once, so it
        // never reaches the key-clearing branch below.
        if (joLC.get("conexionCaja").equals("BD")){
            try {//inicio conexion local framerwork para consulta
                                    
                DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), 
                    (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), 
                    ((Integer)joLC.get("puertoBD")).intValue());
                
                
                joResultado = dataBase.consultar(joParametros,true);
                System.out.println("lpq - joRespuesta consultarCliente: " + joResultado.toString());
                
            } catch (Exception e) {
                e.printStackTrace();             
                return;
            }//fin conexion loca framwork para consulta            
        }else{ 
            PosWSServiceLocator slWSPos = null;
            PosWS posWS = null;
                                                    
            try {
                slWSPos = new PosWSServiceLocator();
                posWS = slWSPos.getPosWSPort();
                                
                JSONParser jParser = new JSONParser();
                // The request object carries accion consultar and the parameters; its JSON text
                // reply is parsed into the same result shape as the local path.
                joResultado = (JSONObject) jParser.parse(posWS.WSPos("general", joCliente.toString()));
                
            } catch (Exception e) {
                System.out.println("Error en conexion a WebService parametro");
                e.printStackTrace();                
                return;
            }
        }//fin obtenerLicenciaCaja()
                
        if ("true".equals(String.valueOf(joResultado.get("resultado")))){
            
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
            // id_regimen must be a numeric string or NumberFormatException escapes; fecha_ingreso
            // is kept as the raw string returned, with no date parsing.
            this.setIdRegimen(Integer.parseInt((String)joSalidaConsulta.get("id_regimen")));
            this.setFechaIngreso((String)joSalidaConsulta.get("fecha_ingreso"));
            this.setEstado((String)joSalidaConsulta.get("estado"));
            
        }else{
            // Clearing the key lets callers detect a missing customer, for example by checking
            // getDocumento() == 0 after the call.
            this.setIdTipoDocumento("");
            this.setDocumento(0);
            System.out.println("sin registros");
        }
        
    }
    
    public String getIdTipoDocumento() {
        return idTipoDocumento;
    }

    public long getDocumento() {
        return documento;
    }    

    public int getIdRegimen() {
        return idRegimen;
    }
 
    public String getFechaIngreso() {
        return fechaIngreso;
    }

    public String getEstado() {
        return estado;
    }    

    public void setIdTipoDocumento(String idTipoDocumento) {
        this.idTipoDocumento = idTipoDocumento;
    }

    public void setDocumento(long documento) {
        this.documento = documento;
    }    

    public void setIdRegimen(int idRegimen) {
        this.idRegimen = idRegimen;
    }
   
    public void setFechaIngreso(String fechaIngreso) {
        this.fechaIngreso = fechaIngreso;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }    
    
}
