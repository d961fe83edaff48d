/*
 * Checks whether a given message document is linked to a given almacen in the
 * almacen_mensaje_documento table. It builds a query with two integer equality conditions and
 * sends it either to DataBase or to the PosWS web service, depending on the box license. It always
 * answers with a JSON object: "resultado" true or false, plus "mensaje" and "codigoDB" on failure.
 * Set both ids before calling.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class AlmacenMensajeDocumento {
    
    /**
     * Input key for the query. On a match it is overwritten with the id_mensaje_documento value
     * from the row.
     */
    private int idMensajeDocumento = 0;
    private int idAlmacen = 0;
    
    LicenciaCaja licenciaCaja;
    
    /**
     * Unlike Almacen's queries, a failure on either route returns at once with codigoDB "5"
     * instead of falling through with an empty result.
     */
    public JSONObject consultarAlmacenMensajeDocumento(){
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joDocumentoCaja = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
        JSONObject joRespuesta = new JSONObject();

        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        
        // Only the key column is requested, since the lookup is used just to learn whether a
        // matching row exists.
        jaCampos.add("id_mensaje_documento");
        
        joCondicion.put("campo", "id_mensaje_documento");
        joCondicion.put("valor", Integer.toString(this.getIdMensajeDocumento()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        
        // A fresh object is needed here because the first condition is already in jaCondiciones.
        // Reusing and changing it would turn both entries into the id_almacen test.
        joCondicion = new JSONObject();
        joCondicion.put("campo", "id_almacen");
        joCondicion.put("valor", Integer.toString(this.getIdAlmacen()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joParametros.put("tabla", "almacen_mensaje_documento");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);

        joDocumentoCaja.put("accion", "consultar");
        joDocumentoCaja.put("jsonParametros", joParametros);

        JSONObject joLC = new JSONObject();
        licenciaCaja = new LicenciaCaja();
        
        joLC = licenciaCaja.obtenerLicenciaCaja();
        
        // La licencia de la caja indica si se consulta la base de datos o el servicio web
        if (joLC.get("conexionCaja").equals("BD")){
            
            try {
                // The port must be stored in the license as an Integer for this cast to succeed. A
                // failed cast is caught below like any connection error.
                DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"),
                        (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), (int)joLC.get("puertoBD"));
                joResultado = dataBase.consultar(joParametros, true);
                System.out.println("lpq - joRespuesta consultarAlmacenMensajeDocumento: "+joResultado.toString());
            } catch (Exception e) {
                e.printStackTrace();
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error en la conexion a Base Datos consultarAlmacenMensajeDocumento");
                joRespuesta.put("codigoDB", "5");
                return joRespuesta;
            }
        } else {
            
            PosWSServiceLocator slWSPos = null;
            PosWS posWS = null;

            try{
                slWSPos = new PosWSServiceLocator();
                posWS = slWSPos.getPosWSPort();

                joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joDocumentoCaja.toString()));
                System.out.println("lpq - joRespuesta consultarAlmacenMensajeDocumento: "+joResultado.toString());

            } catch (Exception e) {
                System.out.println("Error en la conexion a WebService");
                e.printStackTrace();
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error en la conexion a WebService consultarAlmacenMensajeDocumento");
                joRespuesta.put("codigoDB", "5");
                return joRespuesta;
            }
        }
        
        // The reply must contain "resultado", since toString is called on it directly. Only the
        // text "true" counts as a match.
        if (joResultado.get("resultado").toString().equals("true")){
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");

            // The column must be a decimal string. For example, "7" gives 7, which is the same
            // value that was searched for.
            this.setIdMensajeDocumento(Integer.parseInt( (String) joSalidaConsulta.get("id_mensaje_documento")));
            
            joRespuesta.put("resultado", true);
        } else {
            joRespuesta.put("resultado", false);
            // The query side's message gets the method name added. For example, a message X
            // becomes "X consultarAlmacenMensajeDocumento", and a missing message becomes "null
            // consultarAlmacenMensajeDocumento".
            joRespuesta.put("mensaje", joResultado.get("mensaje")+" consultarAlmacenMensajeDocumento" );            
            // codigoDB is passed through unchanged from the query reply, and may be absent.
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));            
        }
        
        return joRespuesta;
    }
    
    public int getIdMensajeDocumento() {
        return idMensajeDocumento;
    }

    public void setIdMensajeDocumento(int idMensajeDocumento) {
        this.idMensajeDocumento = idMensajeDocumento;
    }

    public int getIdAlmacen() {
        return idAlmacen;
    }

    public void setIdAlmacen(int idAlmacen) {
        this.idAlmacen = idAlmacen;
    }
}
