/*
 * Loads one city's codigo, nombre and country id by its id, through either a direct DataBase query
 * or the PosWS web service, as chosen by LicenciaCaja.obtenerLicenciaCaja(). Set the id, call
 * consultarCiudad, then read the getters.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Ciudad {

    private int id;
    private String codigo;
    private String nombre;
    /**
     * Stays 0 until a successful lookup fills it from id_pais.
     */
    private int idPais;

    LicenciaCaja licenciaCaja;

    public Ciudad() {
        this.id = 0;
        this.codigo = "";
        this.nombre = "";
        this.idPais = 0;
    }

    /**
     * Only a resultado of true changes fields. With no match, or after a local connection error
     * that leaves joResultado empty, codigo, nombre and idPais keep their previous values and
     * nothing is printed. A web-service error logs and returns early.
     */
    public void consultarCiudad() {
        JSONObject joParametros = new JSONObject();

        JSONObject joCondicion = new JSONObject();

        JSONObject joCiudad = new JSONObject();
        JSONObject joResultado = new JSONObject();

        JSONObject joSalidaConsulta = new JSONObject();

        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();

        jaCampos.add("codigo");
        jaCampos.add("nombre");
        jaCampos.add("id_pais");

        joCondicion.put("campo", "id");
        // The id is sent as text with tipo int; for example, 12 becomes "12".
        joCondicion.put("valor", Integer.toString(getId()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joParametros.put("tabla", "ciudad");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones",jaCondiciones);

        joCiudad.put("accion","consultar");
        joCiudad.put("jsonParametros",joParametros);
        
        JSONObject joLC = new JSONObject();
        licenciaCaja = new LicenciaCaja();
        joLC = licenciaCaja.obtenerLicenciaCaja();
        
        // conexionCaja equal to BD selects the direct connection, and puertoBD must be stored as
        // an Integer for the cast to succeed.
        if (joLC.get("conexionCaja").equals("BD")){
            
            try {            
                DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), 
                    (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), 
                    ((Integer)joLC.get("puertoBD")).intValue());
                
                
                joResultado = dataBase.consultar(joParametros,true);
                System.out.println("lpq - joRespuesta consultarCiudad: " + joResultado.toString());
                
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {

            PosWSServiceLocator slWSPos = null;
            PosWS posWS = null;

            try {
            slWSPos = new PosWSServiceLocator();
            posWS = slWSPos.getPosWSPort();

            JSONParser jParser = new JSONParser();
            // The request carries accion consultar plus the parameters, whereas the local path
            // passes the parameters without this wrapper.
            joResultado = (JSONObject) jParser.parse(posWS.WSPos("general", joCiudad.toString()));
            System.out.println("lpq - joResultado ciudad: " + joResultado.toString());

            } catch (Exception e) {
                System.out.println("Error en la conexion a WebService");
                e.printStackTrace();
                return;
            }                                                      
        } 

        String resultado = String.valueOf(joResultado.get("resultado"));
        if ("true".equals(resultado)) {
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
            this.setCodigo((String)joSalidaConsulta.get("codigo"));
            this.setNombre((String)joSalidaConsulta.get("nombre"));
            // id_pais arrives as a string. A missing or non-numeric value throws
            // NumberFormatException out of the method, after codigo and nombre are already set.
            this.setIdPais(Integer.parseInt((String)joSalidaConsulta.get("id_pais")));

        }
    }

       
    public void setId(int id) {
        this.id = id;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }


    public int getId() {
        return id;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getNombre() {
        return nombre;
    }


    public int getIdPais() {
        return idPais;
    }

    public void setIdPais(int idPais) {
        this.idPais = idPais;
    }
        
}
