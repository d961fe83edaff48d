/*
 * Loads one row of the almacen table into this object's fields, looked up either by id or by
 * prefijo. Each lookup builds a JSON query descriptor with a table, a list of columns and a list
 * of conditions. The box license from LicenciaCaja then decides the route. With "BD", the
 * descriptor goes straight to DataBase.consultar. With any other value, it is wrapped with accion
 * "consultar" and sent to the PosWS web service under "general". When the reply's "resultado"
 * reads as true, the values in "salidaConsulta" are copied in through the setters. Call setId
 * before consultarAlmacen, or setPrefijo before consultarAlmacenXPrefijo.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Almacen {

    /**
     * Key for consultarAlmacen. It stays 0 until it is set directly or filled by a successful
     * consultarAlmacenXPrefijo.
     */
    private int id = 0;
    private String nombre = "";

    /**
     * Key for consultarAlmacenXPrefijo, matched with "=" as a string.
     */
    private String prefijo = "";
    private int idCiudad = 0;
    private String direccion = "";
    private String telefono = "";
    private String estado = "";
    
    /**
     * Replaced by a new LicenciaCaja on every query call, and its license is requested again each
     * time.
     */
    LicenciaCaja licenciaCaja;

    /**
     * Fills every field except id from the row whose id equals getId(). It returns nothing, so a
     * caller can only tell that the lookup failed because the fields keep their previous values.
     */
    public void consultarAlmacen(){

        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joAlmacen = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();

        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        jaCampos.add("nombre");
        jaCampos.add("prefijo");
        jaCampos.add("id_ciudad");
        jaCampos.add("direccion");
        jaCampos.add("telefono");
        jaCampos.add("estado");

        // The id is sent as text, and "tipo" "int" tells the query side how to treat it.
        joCondicion.put("campo", "id");
        joCondicion.put("valor", Integer.toString(this.getId()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");

        jaCondiciones.add(joCondicion);

        joParametros.put("tabla", "almacen");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);

        joAlmacen.put("accion", "consultar");
        joAlmacen.put("jsonParametros", joParametros);

        JSONObject joLC = new JSONObject();
        licenciaCaja = new LicenciaCaja();
        
        joLC = licenciaCaja.obtenerLicenciaCaja();
 
        // La licencia de la caja indica si se consulta la base de datos o el servicio web
        if (joLC.get("conexionCaja").equals("BD")){
        
            try {
                // The port is cast to int, so the license must hold it as an Integer. Otherwise
                // the cast throws inside this try and is only printed.
                DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"),
                        (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), (int)joLC.get("puertoBD"));
                joResultado = dataBase.consultar(joParametros, true);
                System.out.println("lpq - joRespuesta consultarAlmacen: "+joResultado.toString());
            } catch (Exception e) {
                // After a database failure, joResultado is still the empty object created above.
                // Its "resultado" is then null, String.valueOf turns that into "null", and no
                // field is changed.
                e.printStackTrace();
            }
        } else {
                        
            PosWSServiceLocator slWSPos = null;
            PosWS posWS = null;

            try{
                slWSPos = new PosWSServiceLocator();
                posWS = slWSPos.getPosWSPort();

                // The request is sent as JSON text and the reply is parsed back. A reply that is
                // not a JSON object, or that cannot be parsed, lands in the catch below.
                joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joAlmacen.toString()));
                System.out.println("lpq - joResultado almacen: "+joResultado.toString());

            } catch (Exception e) {
                System.out.println("Error en la conexion a WebService");
                e.printStackTrace();
                // Returns early with every field left as it was before the call.
                return;
            }    
        }
        
        // String.valueOf accepts either a Boolean true or the string "true" from the reply. A
        // missing key gives "null" and counts as no result.
        String resultado = String.valueOf(joResultado.get("resultado"));
        if ("true".equals(resultado)){
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");

            this.setNombre( (String) joSalidaConsulta.get("nombre"));
            this.setPrefijo( (String) joSalidaConsulta.get("prefijo"));
            this.setDireccion( (String) joSalidaConsulta.get("direccion"));
            // id_ciudad must arrive as a decimal string. Otherwise Integer.parseInt throws
            // NumberFormatException, and this method does not catch it.
            this.setIdCiudad(Integer.parseInt( (String) joSalidaConsulta.get("id_ciudad")));
            this.setTelefono( (String) joSalidaConsulta.get("telefono")   );
            this.setEstado( (String) joSalidaConsulta.get("estado"));
        }
    }

    /**
     * Looks up the row whose prefijo equals getPrefijo() and fills every field, id included. It
     * returns {"resultado": true} on success. If there is no match or the database fails, it
     * returns false with mensaje "Sin registros". A web service failure gives false with the
     * connection message.
     */
    public JSONObject consultarAlmacenXPrefijo(){

        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joAlmacen = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
        JSONObject joRespuesta = new JSONObject();

        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        
        // id is requested here, unlike in consultarAlmacen, because the prefijo lookup must set it
        // from the row.
        jaCampos.add("id");
        
        jaCampos.add("nombre");
        jaCampos.add("prefijo");
        jaCampos.add("id_ciudad");
        jaCampos.add("direccion");
        jaCampos.add("telefono");
        jaCampos.add("estado");

        joCondicion.put("campo", "prefijo");
        
        joCondicion.put("valor", this.getPrefijo());
        joCondicion.put("tipo", "string");
        joCondicion.put("operador", "=");

        jaCondiciones.add(joCondicion);

        joParametros.put("tabla", "almacen");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);

        joAlmacen.put("accion", "consultar");
        joAlmacen.put("jsonParametros", joParametros);

        JSONObject joLC = new JSONObject();
        licenciaCaja = new LicenciaCaja();
        
        joLC = licenciaCaja.obtenerLicenciaCaja();
        
        if (joLC.get("conexionCaja").equals("BD")){
            
            try {
                DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"),
                        (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), (int)joLC.get("puertoBD"));
                joResultado = dataBase.consultar(joParametros, true);
                System.out.println("lpq - joRespuesta consultarAlmacenXPrefijo: "+joResultado.toString());
            } catch (Exception e) {
                // As in consultarAlmacen, a database failure leaves joResultado empty, so it falls
                // through to the "Sin registros" reply rather than a connection error.
                e.printStackTrace();
            }
        } else {
            
            
            PosWSServiceLocator slWSPos = null;
            PosWS posWS = null;

            try{
                slWSPos = new PosWSServiceLocator();
                posWS = slWSPos.getPosWSPort();

                joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joAlmacen.toString()));
                System.out.println("lpq - joResultado almacen: "+joResultado.toString());

            } catch (Exception e) {
                System.out.println("Error en la conexion a WebService");
                e.printStackTrace();
                // Returned at once, and none of the fields are touched.
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error en la conexion a WebService");
                return joRespuesta;
            }    
        }
        
        String resultado = String.valueOf(joResultado.get("resultado"));
        if ("true".equals(resultado)){
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");

            // id is set before prefijo is rewritten, and both come from the same row, so the key
            // that matched stays consistent with the new id.
            this.setId(Integer.parseInt( (String) joSalidaConsulta.get("id")));
            this.setNombre( (String) joSalidaConsulta.get("nombre"));
            this.setPrefijo( (String) joSalidaConsulta.get("prefijo"));
            this.setDireccion( (String) joSalidaConsulta.get("direccion"));
            this.setIdCiudad(Integer.parseInt( (String) joSalidaConsulta.get("id_ciudad")));
            this.setTelefono( (String) joSalidaConsulta.get("telefono")   );
            this.setEstado( (String) joSalidaConsulta.get("estado"));
            joRespuesta.put("resultado", true);
        } else {
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Sin registros");
        }
        
        return joRespuesta;
    }

    // ACCESORES GET
    public int getId(){
        return this.id;
    }

    public String getNombre(){
        return this.nombre;
    }

    public int getIdCiudad(){
        return this.idCiudad;
    }

    public String getDireccion(){
        return this.direccion;
    }

    public String getPrefijo() {
        return this.prefijo;
    }

    public String getEstado(){
        return this.estado;
    }

    // ACCESORES SET
    public void setId( int id ) {
        this.id = id;
    }

    public void setNombre( String nombre ) {
        this.nombre = nombre;
    }

    public void setIdCiudad( int idCiudad ) {
        this.idCiudad = idCiudad;
    }

    public void setDireccion( String direccion ) {
        this.direccion = direccion;
    }

    public String getTelefono(){
        return this.telefono;
    }

    public void setTelefono( String telefono ) {
        this.telefono = telefono;
    }

    public void setPrefijo( String prefijo ) {
        this.prefijo = prefijo;
    }

    public void setEstado( String estado) {
        this.estado = estado;
    }

}
