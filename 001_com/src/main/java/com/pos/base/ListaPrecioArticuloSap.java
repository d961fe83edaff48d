/*
 * Reads and writes rows of the lista_precio_articulo_sap table, holding one row's columns in
 * fields. Each operation builds a JSON request made of a table name, fields and typed conditions,
 * or, for saving, a lookup plus the column values. It then sends the request either to a DataBase
 * built from LicenciaCaja settings or to the PosWS web service, depending on the license's
 * conexionCaja value. Lookups copy the returned salidaConsulta columns into the fields. The
 * quantity-tier price search runs two queries in order: first the largest active tier not above
 * the current cantidad, then that tier's row.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;
import com.pos.util.UtilNumero;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Callers set the key fields through the setters before calling a lookup or grabar. The JSONObject
 * results share the keys resultado, mensaje and codigoDB, and connection failures report codigoDB
 * "5" as a string.
 */
public class ListaPrecioArticuloSap {
    /**
     * Row key. consultarListaPrecioArticulo uses it as its only condition.
     * buscarListaPrecioArticulo and buscarPrecioListaPrecioArticulo overwrite it with the row they
     * match.
     */
    private int id = 0;
    private int idListaPrecio = 0;
    private int idArticulo = 0;
    private int idPresentacion = 0;
    /**
     * Serves both as the stored tier quantity and as the upper bound for the tier searches in
     * buscarCantidadListaPrecioArticulo and buscarPrecioListaPrecioArticulo.
     */
    private double cantidad = 0;
    private double precio = 0;
    private String descripcion = "";
    private String estado = "";
    /**
     * Replaced by a new LicenciaCaja on every request, so connection settings are read fresh each
     * call rather than cached.
     */
    LicenciaCaja licenciaCaja;


    /**
     * Loads the row whose id equals getId() and copies the other six columns into the fields.
     * Returns resultado true on success. Otherwise it returns false with the backend's mensaje,
     * suffixed with the table name, and its codigoDB. The id is never changed here, so it must be
     * set first.
     */
    public JSONObject consultarListaPrecioArticulo(){
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joLstPrcArt = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        
        // The id column is not requested because it is the lookup key and is already in the field.
        jaCampos.add("id_lista_precio");
        jaCampos.add("id_articulo");
        jaCampos.add("id_presentacion");
        jaCampos.add("cantidad");
        jaCampos.add("precio");
        jaCampos.add("descripcion");
        jaCampos.add("estado");

        joCondicion.put("campo", "id");
        // Every condition value travels as a string, and tipo tells the backend how to compare it.
        // For example, id 7 is sent as "7" with tipo int.
        joCondicion.put("valor", Integer.toString(getId()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

            
        joParametros.put("tabla", "lista_precio_articulo_sap");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);

        joLstPrcArt.put("accion", "consultar");
        joLstPrcArt.put("jsonParametros", joParametros);
        
        System.out.println("lpq - joListaPrecioArticulo: "+joLstPrcArt.toString());

        JSONObject joLC = new JSONObject();
        licenciaCaja = new LicenciaCaja();
        joLC = licenciaCaja.obtenerLicenciaCaja();
        // Only the exact value "BD" selects the direct database path. Any other value goes to the
        // web service.
        if(joLC.get("conexionCaja").equals("BD")){
            //Consulta a Base de datos 
            try{
                // The port must be stored as an Integer in the license object. A missing or
                // differently typed value throws inside the try, and the catch below reports it as
                // a connection failure.
                DataBase dataBase = new DataBase(
                        (String) joLC.get("tipoBD"), 
                        (String) joLC.get("nombreBD"), 
                        (String) joLC.get("usuarioBD"), 
                        (String) joLC.get("passwordBD"), 
                        (String) joLC.get("hostBD"), 
                        ((Integer) joLC.get("puertoBD")).intValue()
                        );
                // The database path receives only joParametros. The web-service path below sends
                // the whole envelope, including accion.
                joResultado = dataBase.consultar(joParametros, true);
                System.out.println("lpq - joResultado consultarListaPrecioArticulo: "+joResultado.toString());
            } catch (Exception e) {
                e.printStackTrace();
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error en la conexion a WebService consultar lista_precio_articulo_sap");
                joRespuesta.put("codigoDB", "5");
                return joRespuesta;
            }        
        } else {
            //Consulta a WebService
            PosWSServiceLocator slWSPos = null;
            PosWS posWS = null;
            try{
                slWSPos = new PosWSServiceLocator();
                posWS = slWSPos.getPosWSPort();
                // The web service takes a service name and the serialized request, and returns
                // JSON text that is parsed back into a JSONObject. A parse failure lands in the
                // same catch as a connection failure.
                joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joLstPrcArt.toString()));
                System.out.println("lpq - jsonResultado consultarListaPrecioArticulo: "+joResultado.toString());
            } catch (Exception e) {
                System.out.println("Error en conexion a WebService articulo");
                e.printStackTrace();
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error en la conexion a Base de datos consultar lista_precio_articulo_sap");
                joRespuesta.put("codigoDB", "5");
                return joRespuesta;
            }
        }
        // Comparing toString() with "true" accepts resultado whether the backend returns it as a
        // Boolean or as a String.
        if (joResultado.get("resultado").toString().equals("true")){
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
            // Columns are expected as strings. A missing or non-numeric value throws from parseInt
            // or parseDouble, and nothing in this method catches it.
            setIdListaPrecio(Integer.parseInt((String)joSalidaConsulta.get("id_lista_precio")));
            setIdArticulo(Integer.parseInt((String)joSalidaConsulta.get("id_articulo")));
            setIdPresentacion(Integer.parseInt((String)joSalidaConsulta.get("id_presentacion")));
            setCantidad(Double.parseDouble((String)joSalidaConsulta.get("cantidad")));
            setPrecio(Double.parseDouble((String)joSalidaConsulta.get("precio")));
            setDescripcion((String)joSalidaConsulta.get("descripcion"));
            setEstado((String)joSalidaConsulta.get("estado"));
                
            joRespuesta.put("resultado", true);
                
        }else{
            joRespuesta.put("resultado", false);
            // The backend message is kept and the table name is appended, so the caller can see
            // which table failed.
            joRespuesta.put("mensaje", joResultado.get("mensaje")+" lista_precio_articulo_sap");
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));

            System.out.println("sin registros");
        }
        return joRespuesta;
    }

    
    /**
     * Finds the row by the composite key of list, article and presentation, then fills id,
     * cantidad, precio, descripcion and estado. It returns nothing. On a connection error or a
     * false resultado the fields stay as they were, so the caller can only detect a miss by
     * checking whether id changed.
     */
    public void buscarListaPrecioArticulo(){
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joLstPrcArt = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
        String resultado;
        
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();

        jaCampos.add("id");
        jaCampos.add("cantidad");
        jaCampos.add("precio");
        jaCampos.add("descripcion");
        jaCampos.add("estado");


        joCondicion.put("campo", "id_lista_precio");
        joCondicion.put("valor", Integer.toString(getIdListaPrecio()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        
        // A fresh JSONObject is needed for each condition. Reusing the old one would put the same
        // map in the array three times, so all three entries would carry the last field and value.
        joCondicion = new JSONObject();
        joCondicion.put("campo", "id_articulo");
        joCondicion.put("valor", Integer.toString(getIdArticulo()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
         
        joCondicion = new JSONObject();
        joCondicion.put("campo", "id_presentacion");
        joCondicion.put("valor", Integer.toString(getIdPresentacion()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
   
        joParametros.put("tabla", "lista_precio_articulo_sap");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);

        joLstPrcArt.put("accion", "consultar");
        joLstPrcArt.put("jsonParametros", joParametros);
        
        System.out.println("lpq - joLstPrcArt: "+joLstPrcArt.toString());

        JSONObject joLC = new JSONObject();
        licenciaCaja = new LicenciaCaja();
        joLC = licenciaCaja.obtenerLicenciaCaja();

        // Same choice between database and web service as in consultarListaPrecioArticulo, except
        // that failures just print the stack trace and return.
        if(joLC.get("conexionCaja").equals("BD")){
            //Consulta a Base de datos 
            try{
                DataBase dataBase = new DataBase(
                        (String) joLC.get("tipoBD"), 
                        (String) joLC.get("nombreBD"), 
                        (String) joLC.get("usuarioBD"), 
                        (String) joLC.get("passwordBD"), 
                        (String) joLC.get("hostBD"), 
                        ((Integer) joLC.get("puertoBD")).intValue()
                        );
                joResultado = dataBase.consultar(joParametros, true);
                System.out.println("lpq - joResultado buscarListaPrecioArticulo: "+joResultado.toString());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }        
        } else {    
            PosWSServiceLocator slWSPos = null;
            PosWS posWS = null;
            try{
                slWSPos = new PosWSServiceLocator();
                posWS = slWSPos.getPosWSPort();
                joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joLstPrcArt.toString()));
                System.out.println("joResultado buscarListaPrecioArticulo: "+joResultado.toString());
            } catch (Exception e) {
                System.out.println("Error en la conexion a WebService");
                e.printStackTrace();
                return;
            }
        }    
        // String.valueOf turns a missing resultado into "null", which fails the check and skips
        // the copy instead of throwing.
        resultado = String.valueOf(joResultado.get("resultado"));
        if (resultado.equals("true")){
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
            setId(Integer.parseInt((String)joSalidaConsulta.get("id")));
            setCantidad(Double.parseDouble((String)joSalidaConsulta.get("cantidad")));
            setPrecio(Double.parseDouble((String)joSalidaConsulta.get("precio")));
            setDescripcion((String)joSalidaConsulta.get("descripcion"));
            setEstado((String)joSalidaConsulta.get("estado"));
        }
    }
 
    /**
     * Finds the price for the current cantidad using quantity tiers. Example: article rows with
     * cantidad 1, 6 and 12, and getCantidad() = 8. buscarCantidadListaPrecioArticulo returns 6.
     * The second query then selects the active row for that article whose cantidad equals 6, and
     * its id, precio, descripcion and estado are copied into the fields. The cantidad field keeps
     * the requested 8. Conditions use only id_articulo, so idListaPrecio and idPresentacion do not
     * narrow either query.
     */
    public JSONObject buscarPrecioListaPrecioArticulo(){
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joLstPrcArt = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        double dblCantidadRango = 0;


        // The tier search must run first, because its result becomes the equality condition on
        // cantidad below.
        joResultado = buscarCantidadListaPrecioArticulo();
        if ((Boolean)joResultado.get("resultado")){
            // buscarCantidadListaPrecioArticulo stores cantidad as a Double, so this unboxing cast
            // matches what it puts.
            dblCantidadRango = (Double) joResultado.get("cantidad");
            jaCampos.add("id");
            jaCampos.add("id_lista_precio");
            jaCampos.add("id_presentacion");
            jaCampos.add("precio");
            jaCampos.add("cantidad as rango");
            jaCampos.add("descripcion");
            jaCampos.add("estado");

            joCondicion = new JSONObject();
            joCondicion.put("campo", "id_articulo");
            joCondicion.put("valor", Integer.toString(getIdArticulo()));
            joCondicion.put("tipo", "int");
            joCondicion.put("operador", "=");
            jaCondiciones.add(joCondicion);

            joCondicion = new JSONObject();
            // The "<=" condition on the requested quantity and the "=" condition on the found tier
            // are both sent. Together they select rows of exactly that tier.
            joCondicion.put("campo", "cantidad");
            joCondicion.put("valor", Double.toString(getCantidad()));
            joCondicion.put("tipo", "double");
            joCondicion.put("operador", "<=");
            jaCondiciones.add(joCondicion);

            joCondicion = new JSONObject();
            joCondicion.put("campo", "cantidad");
            joCondicion.put("valor", Double.toString(dblCantidadRango));
            joCondicion.put("tipo", "double");
            joCondicion.put("operador", "=");
            jaCondiciones.add(joCondicion);

            joCondicion = new JSONObject();
            // Only rows whose estado is "activo" are priced, matching the filter used in the tier
            // search.
            joCondicion.put("campo", "estado");
            joCondicion.put("valor", "activo");
            joCondicion.put("tipo", "string");
            joCondicion.put("operador", "=");
            jaCondiciones.add(joCondicion);

                
            joParametros.put("tabla", "lista_precio_articulo_sap");
            joParametros.put("campos", jaCampos);
            joParametros.put("condiciones", jaCondiciones);

            joLstPrcArt.put("accion", "consultar");
            joLstPrcArt.put("jsonParametros", joParametros);
            
            System.out.println("lpq - joLstPrcArt: "+joLstPrcArt.toString());

            JSONObject joLC = new JSONObject();
            licenciaCaja = new LicenciaCaja();
            joLC = licenciaCaja.obtenerLicenciaCaja();

            if(joLC.get("conexionCaja").equals("BD")){
                //Consulta a Base de datos 
                try{
                    DataBase dataBase = new DataBase(
                            (String) joLC.get("tipoBD"), 
                            (String) joLC.get("nombreBD"), 
                            (String) joLC.get("usuarioBD"), 
                            (String) joLC.get("passwordBD"), 
                            (String) joLC.get("hostBD"), 
                            ((Integer) joLC.get("puertoBD")).intValue()
                            );
                    joResultado = dataBase.consultar(joParametros, true);
                    System.out.println("lpq - joResultado buscarPrecioListaPrecioArticulo: "+joResultado.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    joRespuesta.put("resultado", false);
                    joRespuesta.put("mensaje", "Error en la conexion a WebService lista_precio_articulo_sap");
                    joRespuesta.put("codigoDB", "5");
                    return joRespuesta;
                }        
            } else {
                //Consulta a WebService
                PosWSServiceLocator slWSPos = null;
                PosWS posWS = null;
                try{        
                    slWSPos = new PosWSServiceLocator();
                    posWS = slWSPos.getPosWSPort();
                    joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joLstPrcArt.toString()));
                    System.out.println("joResultado buscarPrecioListaPrecioArticulo: "+joResultado.toString());
                } catch (Exception e) {
                    System.out.println("Error en la conexion a WebService");
                    e.printStackTrace();
                    joRespuesta.put("resultado", false);
                    joRespuesta.put("mensaje", "Error en la conexion a Base de datos lista_precio_articulo_sap");
                    joRespuesta.put("codigoDB", "5");
                    return joRespuesta;
                }
            }
            // On success the response carries only resultado true. The found price and row are
            // read back through the getters.
            if (joResultado.get("resultado").toString().equals("true")){
                joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
                // The price string is parsed and then passed through UtilNumero.redondearDecimal
                // with the argument 10 before it is stored.
                double dblPrecio = UtilNumero.redondearDecimal(Double.parseDouble((String)joSalidaConsulta.get("precio")),10);
                // Overwrites id with the matched tier row, so a later consultarListaPrecioArticulo
                // reads that tier rather than the previous row.
                setId(Integer.parseInt((String)joSalidaConsulta.get("id")));
                setPrecio(dblPrecio);
                setDescripcion((String)joSalidaConsulta.get("descripcion"));
                setEstado((String)joSalidaConsulta.get("estado"));
                
                joRespuesta.put("resultado", true);
            }else{
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", joResultado.get("mensaje")+" lista_precio_articulo_sap");
                joRespuesta.put("codigoDB", joResultado.get("codigoDB"));

            }
            return joRespuesta;
        }else{
            // When the tier search fails, its own response, with resultado false, mensaje and
            // codigoDB, is returned unchanged and no price query is sent.
            return joResultado;
        }
    }
    
    
    
    /**
     * Asks for the largest cantidad among active rows of the article that is not above
     * getCantidad(). It returns it as a Double under cantidad with resultado true, or resultado
     * false with the backend message and code. With tiers 1, 6 and 12 and cantidad 8 the answer is
     * 6.0, and with cantidad 12 it is 12.0. It changes no fields.
     */
    public JSONObject buscarCantidadListaPrecioArticulo(){
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joLstPrcArt = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();

        
        // The aggregate expression and its alias go through as a field name. The alias makes the
        // returned column key "cantidad", which is read below.
        jaCampos.add("max(cantidad) as cantidad");


        joCondicion = new JSONObject();
        joCondicion.put("campo", "id_articulo");
        joCondicion.put("valor", Integer.toString(getIdArticulo()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joCondicion = new JSONObject();
        joCondicion.put("campo", "cantidad");
        joCondicion.put("valor", Double.toString(getCantidad()));
        joCondicion.put("tipo", "double");
        joCondicion.put("operador", "<=");
        jaCondiciones.add(joCondicion);

        joCondicion = new JSONObject();
        joCondicion.put("campo", "estado");
        joCondicion.put("valor", "activo");
        joCondicion.put("tipo", "string");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
            
        joParametros.put("tabla", "lista_precio_articulo_sap");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);

        joLstPrcArt.put("accion", "consultar");
        joLstPrcArt.put("jsonParametros", joParametros);
        
        System.out.println("lpq - joLstPrcArt: "+joLstPrcArt.toString());

        JSONObject joLC = new JSONObject();
        licenciaCaja = new LicenciaCaja();
        joLC = licenciaCaja.obtenerLicenciaCaja();
        if(joLC.get("conexionCaja").equals("BD")){
            //Consulta a Base de datos 
            try{
                DataBase dataBase = new DataBase(
                        (String) joLC.get("tipoBD"), 
                        (String) joLC.get("nombreBD"), 
                        (String) joLC.get("usuarioBD"), 
                        (String) joLC.get("passwordBD"), 
                        (String) joLC.get("hostBD"), 
                        ((Integer) joLC.get("puertoBD")).intValue()
                        );
                joResultado = dataBase.consultar(joParametros, true);
                System.out.println("lpq - joResultado buscarCantidadListaPrecioArticulo: "+joResultado.toString());
            } catch (Exception e) {
                e.printStackTrace();
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error en conexion a Base de datos en buscarCantidadListaPrecioArticulo_sap");
                joRespuesta.put("codigoDB", "5");
                return joRespuesta;
            }        
        } else {
            //Consulta a WebService
            PosWSServiceLocator slWSPos = null;
            PosWS posWS = null;
            try{
                slWSPos = new PosWSServiceLocator();
                posWS = slWSPos.getPosWSPort();
                joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joLstPrcArt.toString()));
                System.out.println("joResultado buscarCantidadListaPrecioArticulo: "+joResultado.toString());
            } catch (Exception e) {
                System.out.println("Error en la conexion a WebService");
                e.printStackTrace();
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error en conexion a WebService en buscarCantidadListaPrecioArticulo_sap");
                joRespuesta.put("codigoDB", "5");
                return joRespuesta;
            }
        }
        if (joResultado.get("resultado").toString().equals("true")){
            joRespuesta.put("resultado", true);
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
            // The aggregate comes back as a string and is parsed to a double, so callers receive a
            // Double object, not a string.
            joRespuesta.put("cantidad", Double.parseDouble((String)joSalidaConsulta.get("cantidad")));
        } else {
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", joResultado.get("mensaje") + " en buscarCantidadListaPrecioArticulo_sap");
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        }
            
        return joRespuesta;
        
    }
    

    /**
     * Sends a grabar request with two parts. jsonConsulta holds the conditions on list, article,
     * presentation and cantidad that identify the row. jsonPrincipal holds all seven column values
     * and asks for the generated key. On success it returns resultado true and the key as an int
     * under id, but does not store it with setId. On failure mensaje is always "Error grabando".
     */
    public JSONObject grabarListaPrecioArticulo(){
        JSONObject joLstPrcArt = new JSONObject();
        JSONObject joConsulta = new JSONObject();
        JSONObject joCampo = new JSONObject();
        JSONObject joLPA = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        
        JSONObject joRespuesta = new JSONObject();
        JSONObject joResultado = new JSONObject();

        JSONArray jaConsulta = new JSONArray();
        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaAcciones = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();


        //Arma parametro jaConsulta para indicar si graba o actualiza


        //ARMA parametro jsonPrincipal
        
        //arma los campos a guardar
        joCampo.put("campo","id_lista_precio");
        // Each value is sent as text with a tipo. Integers become for example "3", and doubles go
        // through Double.toString, so 12 becomes "12.0".
        joCampo.put("valor", Integer.toString(getIdListaPrecio()));
        joCampo.put("tipo", "int");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo","id_articulo");
        joCampo.put("valor", Integer.toString(getIdArticulo()));
        joCampo.put("tipo", "int");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo","id_presentacion");
        joCampo.put("valor", Integer.toString(getIdPresentacion()));
        joCampo.put("tipo", "int");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo","cantidad");
        joCampo.put("valor", Double.toString(getCantidad()));
        joCampo.put("tipo", "double");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo","precio");
        joCampo.put("valor", Double.toString(getPrecio()));
        joCampo.put("tipo", "double");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo","descripcion");
        // The string columns are sent as held in the fields. Their defaults are empty strings, not
        // null.
        joCampo.put("valor", getDescripcion());
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo","estado");
        joCampo.put("valor", getEstado());
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);

        joLPA.put("tabla","lista_precio_articulo_sap");
        joLPA.put("camposAccion",jaCamposAccion);
        // Asks the backend to return the generated key, which is read from claveGenerada after the
        // call.
        joLPA.put("retornaId",true);


        //ARMAR Parametros jaConsulta

        //arma las condiciones a buscar
        joCondicion.put("campo", "id_lista_precio");
        joCondicion.put("valor", Integer.toString(getIdListaPrecio()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        
        joCondicion = new JSONObject();
        joCondicion.put("campo", "id_articulo");
        joCondicion.put("valor", Integer.toString(getIdArticulo()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joCondicion = new JSONObject();
        joCondicion.put("campo", "id_presentacion");
        joCondicion.put("valor", Integer.toString(getIdPresentacion()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        // Because cantidad is part of the lookup key, each quantity tier of the same list, article
        // and presentation is a separate row. Saving a new cantidad does not replace an existing
        // tier.
        joCondicion = new JSONObject();
        joCondicion.put("campo", "cantidad");
        joCondicion.put("valor", Double.toString(getCantidad()));
        joCondicion.put("tipo", "double");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joConsulta.put("tabla","lista_precio_articulo_sap");
        joConsulta.put("condiciones",jaCondiciones);

        // Both parts are wrapped in single-element arrays, the shape expected under jsonConsulta
        // and jsonPrincipal.
        jaConsulta.add(joConsulta);
        jaAcciones.add(joLPA);

        joParametros.put("jsonConsulta", jaConsulta);
        joParametros.put("jsonPrincipal", jaAcciones);

        joLstPrcArt.put("accion", "grabar");
        joLstPrcArt.put("jsonParametros", joParametros);

        JSONObject joLC = new JSONObject();
        licenciaCaja = new LicenciaCaja();
        joLC = licenciaCaja.obtenerLicenciaCaja();
        if(joLC.get("conexionCaja").equals("BD")){
            //Consulta a Base de datos 
            try{
                DataBase dataBase = new DataBase(
                        (String) joLC.get("tipoBD"), 
                        (String) joLC.get("nombreBD"), 
                        (String) joLC.get("usuarioBD"), 
                        (String) joLC.get("passwordBD"), 
                        (String) joLC.get("hostBD"), 
                        ((Integer) joLC.get("puertoBD")).intValue()
                        );
                // The database path calls grabarGeneral with joParametros only. The web service
                // receives the full envelope with accion "grabar".
                joResultado = dataBase.grabarGeneral(joParametros, true);
                System.out.println("lpq - joResultado grabarListaPrecioArticulo: "+joResultado.toString());
            } catch (Exception e) {
                e.printStackTrace();
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error grabando");
                joRespuesta.put("codigoDB", "5");
                return joRespuesta;
            }        
        } else {
            //Consulta a WebService
            PosWSServiceLocator slWSPos = null;
            PosWS posWS = null;
            try{        
                slWSPos = new PosWSServiceLocator();
                posWS = slWSPos.getPosWSPort();
                joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joLstPrcArt.toString()));
                System.out.println("lpq - joResultado grabarListaPrecioArticulo: "+joResultado.toString());
            } catch (Exception e) {
                System.out.println("lpq - error en conexion: ListaPrecioArticulo");
                e.printStackTrace();
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error grabando");
                joRespuesta.put("codigoDB", "5");
                return joRespuesta;
            }
        }
        if (joResultado.get("resultado").toString().equals("true")){
            joRespuesta.put("resultado", true);
            // claveGenerada is read through toString, so it is accepted whether the backend sends
            // it as a number or as text.
            joRespuesta.put("id", Integer.parseInt(joResultado.get("claveGenerada").toString()));
        }else{
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error grabando");
            // The backend's own message is replaced by the generic text, and only its codigoDB is
            // passed through.
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        }

        return joRespuesta;
    }

    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @return the idListaPrecio
     */
    public int getIdListaPrecio() {
        return idListaPrecio;
    }

    /**
     * @return the idArticulo
     */
    public int getIdArticulo() {
        return idArticulo;
    }

    /**
     * @return the cantidad
     */
    public double getCantidad() {
        return cantidad;
    }

    /**
     * @return the precio
     */
    public double getPrecio() {
        return precio;
    }

    /**
     * @return the descripcion
     */
    public String getDescripcion() {
        return descripcion;
    }

    /**
     * @return the estado
     */
    public String getEstado() {
        return estado;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        // consultarListaPrecioArticulo reads this value as its only condition, so it must be set
        // before that call.
        this.id = id;
    }

    /**
     * @param idListaPrecio the idListaPrecio to set
     */
    public void setIdListaPrecio(int idListaPrecio) {
        // Part of the composite key used by buscarListaPrecioArticulo and
        // grabarListaPrecioArticulo. The tier price search ignores it.
        this.idListaPrecio = idListaPrecio;
    }

    /**
     * @param idArticulo the idArticulo to set
     */
    public void setIdArticulo(int idArticulo) {
        // Used as a condition by every query except consultarListaPrecioArticulo, and it is the
        // only row filter in the tier searches.
        this.idArticulo = idArticulo;
    }

    /**
     * @param cantidad the cantidad to set
     */
    public void setCantidad(double cantidad) {
        // Besides being saved by grabarListaPrecioArticulo, this value is the upper bound for the
        // tier search. Set it to the requested quantity before calling
        // buscarPrecioListaPrecioArticulo.
        this.cantidad = cantidad;
    }

    /**
     * @param precio the precio to set
     */
    public void setPrecio(double precio) {
        // buscarPrecioListaPrecioArticulo sets this from the matched tier after parsing and
        // rounding. grabarListaPrecioArticulo sends it through Double.toString.
        this.precio = precio;
    }

    /**
     * @param descripcion the descripcion to set
     */
    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    /**
     * @param estado the estado to set
     */
    public void setEstado(String estado) {
        this.estado = estado;
    }

    /**
     * @return the idPresentacion
     */
    public int getIdPresentacion() {
        return idPresentacion;
    }

    /**
     * @param idPresentacion the idPresentacion to set
     */
    public void setIdPresentacion(int idPresentacion) {
        // Third part of the composite key used by buscarListaPrecioArticulo and
        // grabarListaPrecioArticulo. Like the list id, it is not a condition in the tier searches.
        this.idPresentacion = idPresentacion;
    }

}
