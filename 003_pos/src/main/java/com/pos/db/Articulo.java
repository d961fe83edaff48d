/*
 * Holds one article row and moves it to and from the articulo table. Each public method turns the
 * current field values into a JSON request naming a table, fields and conditions. It sends that
 * request to a DataBase built from LicenciaHostSinc connection data, to a DataBase from the
 * no-argument constructor, or to the general operation of a web service port. It then either
 * copies one returned row back into the fields or maps the returned rows into a JSONArray. Every
 * method returns a JSONObject whose resultado key reports success. Lookups need id or codigo set
 * first; the list methods turn each non-zero or non-empty field into a filter.
 */
package com.pos.db;

import com.pos.Pos.PosWSServiceLocatorSinc;
import com.pos.Pos.PosWSSinc;
import com.pos.util.LicenciaHostSinc;
import com.pos.util.LogSincronizacion;
import com.pos.util.Validacion;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;

/**
 * One instance serves as a form for a single article: callers set the key or filter fields, call
 * one of the request methods, then read the fields or the returned JSONObject.
 */
public class Articulo {

    /**
     * Primary key; 0 is the unset value, and the list methods add no id filter while it is 0.
     */
    private int id;
    private String nombre;
    private String nombreLargo;
    /**
     * Foreign key to a category; the list methods filter on it only when it is greater than 0.
     */
    private int idCategoria;
    private int idUnidadMedida; 
    /**
     * Not assigned in the constructor, so it starts at the Java default 0; grabarArticulo sends it
     * only when it is above 0, and only consultarXCodigoArticulo loads it from the database.
     */
    private int idPresentacion;
    /**
     * Foreign key to a base_iva row; listarArticulo resolves it to that row's base column through
     * a lookup source.
     */
    private int idBaseIva;
    /**
     * Second lookup key beside id; consultarArticuloXCodigo and consultarXCodigoArticulo search by
     * it, and grabarArticulo also sends it as a condition on codigo_articulo.
     */
    private String codigo;
    /**
     * Set through validarString with a different flag from the other strings; the list methods
     * filter on it with an exact match when it is not empty.
     */
    private String estado;
    
    /**
     * Replaced by a new LicenciaHostSinc on every call that needs local connection data, so no
     * value carries over between calls.
     */
    LicenciaHostSinc licenciaHost;
    /**
     * Only the catch blocks of grabarArticulo and actualizarArticulo write to this log, under the
     * name importacionPos.
     */
    LogSincronizacion logImportacion = new LogSincronizacion();
    
    /**
     * Reassigned by each method that connects through license data; consultarXCodigoArticulo,
     * listarJOArticulo and listarJOArticuloSap use a local DataBase instead and leave this field
     * untouched.
     */
    DataBase dataBase;

    
    /**
     * Strings start as empty text rather than null, so the length() checks in the list methods
     * work on a new instance and add no filters until a field is set.
     */
    public Articulo() {
        this.id = 0;
        this.nombre = "";
        this.nombreLargo = "";
        this.idCategoria = 0;
        this.idUnidadMedida = 0;
        this.idBaseIva = 0;
        this.codigo = "";
        this.estado = "";
    }

    /**
     * Loads the row whose id equals this.id and copies its columns into the fields; id and
     * idPresentacion are not changed. Returns resultado true, or false with codigoDB "4" when the
     * query reports no row, or "5" when connecting or querying throws.
     */
    public JSONObject consultarArticulo() {
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joArticulo = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();

        PosWSServiceLocatorSinc slWSPos = null;
        PosWSSinc posWS = null;
        
        // id is not requested because the condition already fixes it; idPresentacion is not among
        // the columns either.
        jaCampos.add("nombre");
        jaCampos.add("nombre_largo");
        jaCampos.add("id_categoria");
        jaCampos.add("id_unidad_medida");
        jaCampos.add("id_base_iva");
        jaCampos.add("codigo");
        jaCampos.add("estado");


        // The value is sent as text with tipo int, so an unset id goes out as "0" and matches no
        // ordinary key.
        joCondicion.put("campo","id");
        joCondicion.put("valor",Integer.toString(this.getId()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joParametros.put("tabla", "articulo");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);

        
        joArticulo.put("accion", "consultar");
        joArticulo.put("jsonParametros", joParametros);


        // Only joParametros reaches the DataBase below; the envelope with the action name is built
        // for this log line, so changes to the query belong in joParametros.
        System.out.println("lpq - joArticulo: " + joArticulo.toString());
        try {
            licenciaHost = new LicenciaHostSinc();
            JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
            
            // Connection settings come from the license object. puertoBD must be stored as an
            // Integer; any other type, or a missing key, throws here and ends in the catch with
            // codigoDB "5".
            this.dataBase = new DataBase((String)joLH.get("tipoBD"), (String)joLH.get("nombreBD"), (String)joLH.get("usuarioBD"), (String)joLH.get("passwordBD"), (String)joLH.get("hostBD"), ((Integer) joLH.get("puertoBD")).intValue());
            // The result must carry a Boolean resultado and, on success, a single-row object under
            // salidaConsulta whose values are all strings.
            joResultado = (JSONObject) this.dataBase.consultar(joParametros, true);
            System.out.println("lpq - jsonResultado: " + joResultado.toString());   
        } catch (Exception e) {
            System.out.println("Error en conexion a Base de datos");
            e.printStackTrace();
            joRespuesta.put("resultado", Boolean.valueOf(false));
            joRespuesta.put("mensaje", "Error conectando a Base de Datos");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        } 
        // This unboxing sits outside the try, so a result with no Boolean resultado throws to the
        // caller instead of turning into a codigoDB response.
        if (((Boolean) joResultado.get("resultado")).booleanValue()) {
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
            setNombre((String)joSalidaConsulta.get("nombre"));
            setNombreLargo((String)joSalidaConsulta.get("nombre_largo"));
            // Numeric columns arrive as strings and are parsed here, for example "12" becomes 12;
            // a null or non-numeric value throws NumberFormatException to the caller, after the
            // earlier setters have already run.
            setIdCategoria(Integer.parseInt((String)joSalidaConsulta.get("id_categoria")));
            setIdUnidadMedida(Integer.parseInt((String)joSalidaConsulta.get("id_unidad_medida")));
            setIdBaseIva(Integer.parseInt((String)joSalidaConsulta.get("id_base_iva")));
            setCodigo((String)joSalidaConsulta.get("codigo"));
            setEstado((String)joSalidaConsulta.get("estado"));
            joRespuesta.put("resultado", Boolean.valueOf(true));
        } else{
            System.out.println("sin registros");
            joRespuesta.put("resultado", Boolean.valueOf(false));
            joRespuesta.put("mensaje", "Sin registros");
            joRespuesta.put("codigoDB", "4");
        }
        return joRespuesta;
    }

    /**
     * Existence check by id: requests only the id column and, on success, writes the returned id
     * back into this object, which is the same value that was searched for.
     */
    public JSONObject consultarIdArticulo() {
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joArticulo = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();

        PosWSServiceLocatorSinc slWSPos = null;
        PosWSSinc posWS = null;
        
        // Only id is fetched, so none of the other fields are touched by this lookup.
        jaCampos.add("id");


        joCondicion.put("campo","id");
        joCondicion.put("valor",Integer.toString(this.getId()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joParametros.put("tabla", "articulo");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);

        
        joArticulo.put("accion", "consultar");
        joArticulo.put("jsonParametros", joParametros);


        System.out.println("lpq - joArticulo: " + joArticulo.toString());
        try {
            licenciaHost = new LicenciaHostSinc();
            JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
            
            this.dataBase = new DataBase((String)joLH.get("tipoBD"), (String)joLH.get("nombreBD"), (String)joLH.get("usuarioBD"), (String)joLH.get("passwordBD"), (String)joLH.get("hostBD"), ((Integer) joLH.get("puertoBD")).intValue());
            joResultado = (JSONObject) this.dataBase.consultar(joParametros, true);
            System.out.println("lpq - jsonResultado: " + joResultado.toString());   
        } catch (Exception e) {
            System.out.println("Error en conexion a Base de datos");
            e.printStackTrace();
            joRespuesta.put("resultado", Boolean.valueOf(false));
            joRespuesta.put("mensaje", "Error conectando a Base de Datos");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        } 
        // Unlike consultarArticulo, a false result passes on the database's own mensaje and
        // codigoDB instead of fixed values.
        if (((Boolean) joResultado.get("resultado")).booleanValue()) {
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
            // Parsing the id back checks that the returned value is numeric; a null or malformed
            // id throws to the caller.
            setId(Integer.parseInt((String)joSalidaConsulta.get("id")));
            joRespuesta.put("resultado", Boolean.valueOf(true));
        } else{
            System.out.println("sin registros");
            joRespuesta.put("resultado", Boolean.valueOf(false));
            joRespuesta.put("mensaje", joResultado.get("mensaje"));
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        }
        return joRespuesta;
    }

    /**
     * Finds an article by codigo through the synchronisation web service instead of the local
     * database, and on success fills id and every other field except codigo and idPresentacion.
     */
    public JSONObject consultarArticuloXCodigo() {
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joArticulo = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();

        PosWSServiceLocatorSinc slWSPos = null;
        PosWSSinc posWS = null;
        
        // id is requested here because the search key is codigo, so the id is learned from the
        // result.
        jaCampos.add("id");
        jaCampos.add("nombre");
        jaCampos.add("nombre_largo");
        jaCampos.add("id_categoria");
        jaCampos.add("id_unidad_medida");
        jaCampos.add("id_base_iva");
        jaCampos.add("codigo");
        jaCampos.add("estado");


        // Matched as a string with equality; an empty codigo is still sent as a condition, since
        // this method does no length check.
        joCondicion.put("campo","codigo");
        joCondicion.put("valor",this.getCodigo());
        joCondicion.put("tipo", "string");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joParametros.put("tabla", "articulo");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);

        
        joArticulo.put("accion", "consultar");
        joArticulo.put("jsonParametros", joParametros);


        System.out.println("lpq - joArticulo: " + joArticulo.toString());
        try {
            // The service port is created anew on each call; the request travels as the JSON text
            // of joArticulo under the operation name general.
            slWSPos = new PosWSServiceLocatorSinc();
            posWS = slWSPos.getPosWSPort();
            // The reply is JSON text parsed into a JSONObject; a reply that is not a JSON object
            // fails the cast and is handled as a service error with codigoDB "5".
            joResultado = (JSONObject) (new JSONParser()).parse(posWS.WSPos("general", joArticulo.toString()));
            System.out.println("lpq - jsonResultado: " + joResultado.toString());
        } catch (Exception e) {
            System.out.println("Error en conexion a WebService articulo");
            e.printStackTrace();
            joRespuesta.put("resultado", Boolean.valueOf(false));
            joRespuesta.put("mensaje", "Error conectando a Web Service");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        } 
        // Same reply contract as the local query: a Boolean resultado and a salidaConsulta object
        // whose values are strings.
        if (((Boolean) joResultado.get("resultado")).booleanValue()) {
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
            // id is parsed first, so a bad id stops before any other field changes; a later parse
            // failure leaves id and nombre updated but the rest not.
            setId(Integer.parseInt((String)joSalidaConsulta.get("id")));
            setNombre((String)joSalidaConsulta.get("nombre"));
            setNombreLargo((String)joSalidaConsulta.get("nombre_largo"));
            setIdCategoria(Integer.parseInt((String)joSalidaConsulta.get("id_categoria")));
            setIdUnidadMedida(Integer.parseInt((String)joSalidaConsulta.get("id_unidad_medida")));
            setIdBaseIva(Integer.parseInt((String)joSalidaConsulta.get("id_base_iva")));
            setEstado((String)joSalidaConsulta.get("estado"));
            joRespuesta.put("resultado", Boolean.valueOf(true));
        } else{
            System.out.println("sin registros");
            joRespuesta.put("resultado", Boolean.valueOf(false));
            joRespuesta.put("mensaje", "Sin registros");
            joRespuesta.put("codigoDB", "4");
        }
        return joRespuesta;
    }
    
    
      /**
       * Lists articles matching the caller's conditions through the synchronisation web service
       * and returns them under jaResultado, ordered by nombre. The condition array goes into the
       * request as given, so its entries must use the same campo, valor, tipo and operador keys
       * that the other methods build.
       */
      public JSONObject listarArticuloCondicion(JSONArray jaCondiciones) {
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joArt = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
        JSONObject joCampo = new JSONObject();
        JSONObject joFuente = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        JSONArray jaArt = new JSONArray();

        PosWSServiceLocatorSinc slWSPos = null;
        PosWSSinc posWS = null;
        
        // Each field here is an object with name, type and an empty source; all of them share one
        // empty joFuente instance.
        joCampo.put("campo", "id");
        joCampo.put("tipo", "int");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);
        // A fresh object is needed before each field; reusing one map would leave the array
        // holding several references to the same last field.
        joCampo = new JSONObject();
        
        joCampo.put("campo", "nombre");
        joCampo.put("tipo", "string");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);
        joCampo = new JSONObject();
        
        joCampo.put("campo", "nombre_largo");
        joCampo.put("tipo", "string");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);
        joCampo = new JSONObject();
        
        joCampo.put("campo", "id_categoria");
        joCampo.put("tipo", "int");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);
        joCampo = new JSONObject();
        
        joCampo.put("campo", "id_unidad_medida");
        joCampo.put("tipo", "int");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);
        joCampo = new JSONObject();
        
        joCampo.put("campo", "id_base_iva");
        joCampo.put("tipo", "double");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);
        joCampo = new JSONObject();
        
        joCampo.put("campo", "codigo");
        joCampo.put("tipo", "string");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);
        joCampo = new JSONObject();
        
        joCampo.put("campo", "estado");
        joCampo.put("tipo", "string");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joParametros.put("tabla", "articulo");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);
        // Empty groupBy and orden leave grouping and sort direction unset while orderBy names the
        // sort column.
        joParametros.put("groupBy", "");
        joParametros.put("orderBy", "nombre");
        joParametros.put("orden", "");
        // Both window values are sent as Long zero, and in that form the request goes to the web
        // service.
        joParametros.put("limiteInicio", Long.valueOf(0L));
        joParametros.put("cantidadRegistros", Long.valueOf(0L));

        
        // listarTabla asks for a row list rather than the single-row salidaConsulta that consultar
        // returns.
        joArt.put("accion", "listarTabla");
        joArt.put("jsonParametros", joParametros);


        System.out.println("lpq - joArticulo: " + joArt.toString());
        try {
            slWSPos = new PosWSServiceLocatorSinc();
            posWS = slWSPos.getPosWSPort();
            // The service reply is printed to standard error here rather than standard output.
            joResultado = (JSONObject) (new JSONParser()).parse(posWS.WSPos("general", joArt.toString()));
            System.err.println("lpq - jsonResultado: " + joResultado.toString());
        } catch (Exception e) {
            System.out.println("Error en conexion a WebService articulo");
            e.printStackTrace();
            joRespuesta.put("resultado", Boolean.valueOf(false));
            joRespuesta.put("mensaje", "Error en WebService listando articulo condicion");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        } 
        // Success with an empty jsonResultado yields resultado true and an empty jaResultado
        // array; a missing jsonResultado throws when the iterator is taken.
        if (((Boolean) joResultado.get("resultado")).booleanValue()) {
            JSONArray jaResultado = new JSONArray();
            
            // Each row is a JSONObject keyed by column name with string values, which is why every
            // numeric field is parsed with Integer.parseInt below.
            jaResultado = (JSONArray) joResultado.get("jsonResultado");
            Iterator<JSONObject> joIterator = jaResultado.iterator();
            while(joIterator.hasNext()){
                JSONObject joFila = joIterator.next();
                
                joArt = new JSONObject();
                // Output keys switch to camelCase such as nombreLargo and idCategoria, so callers
                // read different names from the column names that were requested.
                joArt.put("id", Integer.parseInt((String)joFila.get("id"))); 
                joArt.put("nombre", (String)joFila.get("nombre"));
                joArt.put("nombreLargo", (String)joFila.get("nombre_largo"));
                joArt.put("idCategoria", Integer.parseInt((String)joFila.get("id_categoria")));
                joArt.put("idUnidadMedida", Integer.parseInt((String)joFila.get("id_unidad_medida")));
                joArt.put("idBaseIva", Integer.parseInt((String)joFila.get("id_base_iva")));
                joArt.put("codigo", (String)joFila.get("codigo"));
                joArt.put("estado", (String)joFila.get("estado"));
                
                jaArt.add(joArt);
            }
            // The success response carries only resultado and the converted list; no total count
            // is passed on.
            joRespuesta.put("resultado", Boolean.valueOf(true));
            joRespuesta.put("jaResultado", jaArt);
            
            return joRespuesta;
            
        } else{
            System.out.println("sin registros");
            joRespuesta.put("resultado", Boolean.valueOf(false));
            // The database message is passed on with a suffix, for example "Sin registros" becomes
            // "Sin registros en listar articulo".
            joRespuesta.put("mensaje", joResultado.get("mensaje")+" en listar articulo");
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        }
        return joRespuesta;
    }

    
    
    /**
     * Inserts the current fields as a new articulo row through grabarGeneral on the
     * license-configured database. On success it stores the generated key in id, so the object
     * then refers to the saved row. Returns resultado false with the database's mensaje and
     * codigoDB, or codigoDB "5" when connecting throws.
     */
    public JSONObject grabarArticulo(){
        JSONObject joArticulo = new JSONObject();
        JSONObject joConsulta = new JSONObject();
        JSONObject joCampo = new JSONObject();
        JSONObject joArt = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion= new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONArray jaConsulta = new JSONArray();
        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaAcciones = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        
        PosWSServiceLocatorSinc slWSPos = null;
        PosWSSinc posWS = null;
        
        // The current id is sent as an inserted column too, so a caller inserting a new row leaves
        // it at 0 or sets it deliberately.
        joCampo.put("campo","id");
        joCampo.put("valor", Integer.toString(this.getId()));
        joCampo.put("tipo","int");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo","nombre");
        joCampo.put("valor", this.getNombre());
        joCampo.put("tipo","string");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo","nombre_largo");
        joCampo.put("valor", this.getNombreLargo());
        joCampo.put("tipo","string");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo","id_categoria");
        joCampo.put("valor", Integer.toString(this.getIdCategoria()));
        joCampo.put("tipo","int");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo","id_unidad_medida");
        joCampo.put("valor", Integer.toString(this.getIdUnidadMedida()));
        joCampo.put("tipo","int");
        jaCamposAccion.add(joCampo);

        // el articulo que crea la importacion del ERP lleva su presentacion
        if (this.getIdPresentacion() > 0) {
            joCampo = new JSONObject();
            joCampo.put("campo","id_presentacion");
            joCampo.put("valor", Integer.toString(this.getIdPresentacion()));
            joCampo.put("tipo","int");
            jaCamposAccion.add(joCampo);
        }
        
        // id_base_iva follows the optional id_presentacion entry, so the position of later fields
        // in jaCamposAccion depends on whether a presentation was sent.
        joCampo = new JSONObject();
        joCampo.put("campo","id_base_iva");
        joCampo.put("valor", Integer.toString(this.getIdBaseIva()));
        joCampo.put("tipo","int");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo","codigo");
        joCampo.put("valor", this.getCodigo());
        joCampo.put("tipo","string");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo","estado");
        joCampo.put("valor", this.getEstado());
        joCampo.put("tipo","string");
        jaCamposAccion.add(joCampo);
        
        // This table action asks for the generated key back through retornaId, which supplies
        // claveGenerada below.
        joArt.put("tabla","articulo");
        joArt.put("camposAccion", jaCamposAccion);
        joArt.put("retornaId", Boolean.valueOf(true));

        // Consulta previa sobre codigo_articulo por el codigo del articulo
          joConsulta = new JSONObject();
          joCondicion = new JSONObject();
          jaCondiciones = new JSONArray();

          joCondicion.put("campo", "codigo");
          joCondicion.put("valor", this.getCodigo());
          joCondicion.put("tipo", "string");
          joCondicion.put("operador", "=");
          jaCondiciones.add(joCondicion);
              
          // The lookup entry names a table and conditions but no fields.
          joConsulta.put("tabla", "codigo_articulo");
          joConsulta.put("condiciones", jaCondiciones);

          // jsonConsulta and jsonPrincipal are both arrays here, each with one entry;
          // actualizarArticulo sends jsonPrincipal as a single object instead.
          jaConsulta.add(joConsulta);
          jaAcciones.add(joArt);

        joParametros.put("jsonConsulta", jaConsulta);
        joParametros.put("jsonPrincipal", jaAcciones); 

        joArticulo.put("accion", "grabar");
        joArticulo.put("jsonParametros", joParametros);

        try {
            
            licenciaHost = new LicenciaHostSinc();
            JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
            
            this.dataBase = new DataBase((String)joLH.get("tipoBD"), (String)joLH.get("nombreBD"), (String)joLH.get("usuarioBD"), (String)joLH.get("passwordBD"), (String)joLH.get("hostBD"), ((Integer) joLH.get("puertoBD")).intValue());
            // Only joParametros is passed; the accion and jsonParametros envelope in joArticulo is
            // not sent to grabarGeneral.
            joResultado = dataBase.grabarGeneral(joParametros, true);
            
            System.out.println("lpq - joResultado update: " + joResultado.toString());
        }catch (Exception e) {
            
            // The exception goes to the import log together with the message, then a fixed
            // response with code "5" is returned.
            logImportacion.escribirLog("importacionPos", "Error en la conexion a Base de Datos", e);
            
            joRespuesta.put("resultado", Boolean.valueOf(false));
            joRespuesta.put("mensaje", "Error conectando a Base datos en grabar articulo");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
            }

        if (((Boolean) joResultado.get("resultado")).booleanValue()) {
            // claveGenerada is read through toString, so a numeric 57 or a string "57" both give
            // id 57; a missing key throws NullPointerException to the caller.
            this.setId(Integer.parseInt(joResultado.get("claveGenerada").toString()));
            joRespuesta.put("resultado", Boolean.valueOf(true));
            return joRespuesta;
          
        } else{
            // The database message gets " articulo" appended so the caller can tell which table
            // the error came from.
            joRespuesta.put("resultado", Boolean.valueOf(false));
            joRespuesta.put("mensaje", joResultado.get("mensaje")+" articulo");
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        }
        
          return joRespuesta;
        
        
    }

    /**
     * Updates the row whose id equals this.id with the current names, category, unit, tax base,
     * code and state; id is only the condition and idPresentacion is never sent. Returns resultado
     * true, or false with a fixed message and the database's codigoDB, or codigoDB "5" when
     * connecting throws.
     */
    public JSONObject actualizarArticulo(){
        JSONObject joArticulo = new JSONObject();
        JSONObject joConsulta = new JSONObject();
        JSONObject joCampo = new JSONObject();
        JSONObject joArt = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion= new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONArray jaConsulta = new JSONArray();
        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaAcciones = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        
        // The update list starts at nombre: the key is never rewritten, only matched by the
        // condition below.
        joCampo.put("campo","nombre");
        joCampo.put("valor", this.getNombre());
        joCampo.put("tipo","string");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo","nombre_largo");
        joCampo.put("valor", this.getNombreLargo());
        joCampo.put("tipo","string");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo","id_categoria");
        joCampo.put("valor", Integer.toString(this.getIdCategoria()));
        joCampo.put("tipo","int");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo","id_unidad_medida");
        joCampo.put("valor", Integer.toString(this.getIdUnidadMedida()));
        joCampo.put("tipo","int");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo","id_base_iva");
        joCampo.put("valor", Integer.toString(this.getIdBaseIva()));
        joCampo.put("tipo","int");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo","codigo");
        joCampo.put("valor", this.getCodigo());
        joCampo.put("tipo","string");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo","estado");
        joCampo.put("valor", this.getEstado());
        joCampo.put("tipo","string");
        jaCamposAccion.add(joCampo);
        
        
        // With id still 0 this condition can match only a row whose key is 0.
        joCondicion.put("campo","id");
        joCondicion.put("valor",Integer.toString(this.getId()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        
        // The update target carries both the new values and the condition selecting the row.
        joArt.put("tabla","articulo");
        joArt.put("camposAccion", jaCamposAccion);
        joArt.put("condiciones", jaCondiciones);

        // jsonConsulta holds one empty object, so this update carries no lookup entry with a table
        // or conditions.
        jaConsulta.add(joConsulta);
        joParametros.put("jsonConsulta", jaConsulta);
        // jsonPrincipal is one object here, not an array as in grabarArticulo; code reading either
        // request must accept both forms.
        joParametros.put("jsonPrincipal", joArt); 

        joArticulo.put("accion", "actualizar");
        joArticulo.put("jsonParametros", joParametros);
        
        System.out.println("lpq - joArticulo actualizar: " + joArticulo.toString());
        try {
            licenciaHost = new LicenciaHostSinc();
            JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
            
            this.dataBase = new DataBase((String)joLH.get("tipoBD"), (String)joLH.get("nombreBD"), (String)joLH.get("usuarioBD"), (String)joLH.get("passwordBD"), (String)joLH.get("hostBD"), ((Integer) joLH.get("puertoBD")).intValue());
            // Only joParametros is sent; the accion envelope in joArticulo is built for the log
            // line above.
            joResultado = dataBase.actualizarGeneral(joParametros, true);
            
            System.out.println("lpq - joResultado update: " + joResultado.toString());
        }catch (Exception e) {
            
            logImportacion.escribirLog("importacionPos", "Error en la conexion a Base de Datos", e);
            
            joRespuesta.put("resultado", Boolean.valueOf(false));
            joRespuesta.put("mensaje", "Error conectando a WebService en actualizar articulo");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        }
        
        
        // Success returns only resultado; the object's fields already hold the values that were
        // written.
        if (((Boolean) joResultado.get("resultado")).booleanValue()) {
            joRespuesta.put("resultado", Boolean.valueOf(true));
            
        }else{
            joRespuesta.put("resultado", Boolean.valueOf(false));
            // The database message is replaced by a fixed text, while its codigoDB is still passed
            // through.
            joRespuesta.put("mensaje", "Error en actualizar articulo");
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        }
        
        return joRespuesta;
    }
    
    
    /**
     * Deletes the row with id equal to this.id through eliminarRegistro, sending a
     * restricted-deletion block that lists three child tables joined on id_articulo. Returns
     * resultado true, or false with the database message plus " articulo" and its codigoDB, or
     * codigoDB "5" when connecting throws.
     */
    public JSONObject eliminarArticulo() {
        
        JSONObject joCondicion = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONObject joArt = new JSONObject();
        
        JSONObject joTablaHija = new JSONObject();
        JSONObject joEliminacionRestringida = new JSONObject();
        
        JSONArray jaCondiciones = new JSONArray();
        JSONArray jaTablasHijas = new JSONArray();
        
        // Child tables are matched on their id_articulo column, while the article itself is
        // matched on id further down.
        joCondicion.put("campo", "id_articulo");
        joCondicion.put("valor", Integer.toString(this.getId()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        
        // tituloTabla is a readable title for the child table, sent beside its table name and
        // condition.
        joTablaHija.put("tabla","item_factura");
        joTablaHija.put("tituloTabla","Item Factura");
        joTablaHija.put("condiciones",jaCondiciones);
        jaTablasHijas.add(joTablaHija);
        
        // Fresh objects for each child keep the three entries independent; reusing jaCondiciones
        // would put every condition into one shared list.
        joCondicion = new JSONObject();
        jaCondiciones = new JSONArray();
        joTablaHija = new JSONObject();
        
        
        joCondicion.put("campo", "id_articulo");
        joCondicion.put("valor", Integer.toString(this.getId()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        
        joTablaHija.put("tabla","item_devolucion_venta");
        // Titles are written with HTML numeric character references instead of literal accented
        // letters.
        joTablaHija.put("tituloTabla","Item devoluci&#243;n venta");
        joTablaHija.put("condiciones",jaCondiciones);
        jaTablasHijas.add(joTablaHija);
        
        joCondicion = new JSONObject();
        jaCondiciones = new JSONArray();
        joTablaHija = new JSONObject();
        
        joCondicion.put("campo", "id_articulo");
        joCondicion.put("valor", Integer.toString(this.getId()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        
        joTablaHija.put("tabla","item_promocion");
        joTablaHija.put("tituloTabla","Item promoci&#243;n");
        joTablaHija.put("condiciones",jaCondiciones);
        jaTablasHijas.add(joTablaHija);
        
        // The flag and the child list travel together under jsonEliminacionRestringida in the
        // request.
        joEliminacionRestringida.put("eliminacionRestringida", Boolean.valueOf(true));
        joEliminacionRestringida.put("jsonTablasHijas", jaTablasHijas);
        
        
        joCondicion = new JSONObject();
        jaCondiciones = new JSONArray();
        
        
        // The last condition applies to the articulo table itself, through its own id column.
        joCondicion.put("campo", "id");
        joCondicion.put("valor", Integer.toString(this.getId()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        
        joParametros.put("tabla", "articulo");
        joParametros.put("condiciones", jaCondiciones);  
        // Only the tables named in jaTablasHijas are sent with the request.
        joParametros.put("jsonEliminacionRestringida", joEliminacionRestringida);

        joArt.put("accion", "eliminar");
        joArt.put("jsonParametros", joParametros);
        

        System.out.println("lpq - JsonEliminar Articulo: " + joArt.toString());
        
        try {
            licenciaHost = new LicenciaHostSinc();
            JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
            
            this.dataBase = new DataBase((String)joLH.get("tipoBD"), (String)joLH.get("nombreBD"), (String)joLH.get("usuarioBD"), (String)joLH.get("passwordBD"), (String)joLH.get("hostBD"), ((Integer) joLH.get("puertoBD")).intValue());
            // Like the other local calls, the DataBase is rebuilt from fresh license data just
            // before this call.
            joResultado = dataBase.eliminarRegistro(joParametros, true);
            
            System.out.println("lpq - joResultado update: " + joResultado.toString());            
        } catch (Exception e) {
            
            joRespuesta.put("resultado", Boolean.valueOf(false));
            joRespuesta.put("mensaje", "Error en web service eliminando articulo");
            joRespuesta.put("codigoDB", "5");
            
            return joRespuesta;
        }
        
        // Success returns only resultado; id is left unchanged even though the row has been
        // removed.
        if (((Boolean) joResultado.get("resultado")).booleanValue()) {
            
              joRespuesta.put("resultado",Boolean.valueOf(true));
              
          }else{
              
              joRespuesta.put("resultado", Boolean.valueOf(false));
              // For example a database message "Error" reaches the caller as "Error articulo".
              joRespuesta.put("mensaje", joResultado.get("mensaje")+" articulo");
              joRespuesta.put("codigoDB",joResultado.get("codigoDB"));
          }
        
        return joRespuesta;
        
    }


    /**
     * Numeric setters store the value as given with no range check, so negatives are kept and are
     * simply skipped by the list filters, which test for values above 0.
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Text setters route the value through Validacion.validarString, and every query method that
     * fills fields goes through them, so stored text is whatever that helper returns.
     */
    public void setNombre(String nombre) {
        this.nombre = Validacion.validarString(nombre, false);
    }

    public void setNombreLargo(String nombreLargo) {
        this.nombreLargo = Validacion.validarString(nombreLargo, false);
    }

    public void setIdCategoria(int idCategoria) {
        this.idCategoria = idCategoria;
    }

    public void setIdUnidadMedida(int idUnidadMedida) {
        this.idUnidadMedida = idUnidadMedida;
    }

    public void setCodigo(String codigo) {
        this.codigo = Validacion.validarString(codigo, false);
    }

    /**
     * estado is the only field validated with the flag true; the other text setters pass false.
     */
    public void setEstado(String estado) {
        this.estado = Validacion.validarString(estado, true);
    }

    public int getId() {
        return this.id;
    }

    public String getNombre() {
        return this.nombre;
    }

    public String getNombreLargo() {
        return this.nombreLargo;
    }

    public int getIdCategoria() {
        return this.idCategoria;
    }

    public int getIdUnidadMedida() {
        return this.idUnidadMedida;
    }

    /**
     * Read by the save, update and list code when building requests, and written by each method
     * that loads a full row.
     */
    public int getIdBaseIva() {
        return idBaseIva;
    }

    public void setIdBaseIva(int idBaseIva) {
        this.idBaseIva = idBaseIva;
    }
    
    
    public String getCodigo() {
        return this.codigo;
    }

    public String getEstado() {
        return this.estado;
    }

	/**
	 * Loads an article by codigo through a DataBase from the no-argument constructor and fills id,
	 * names, category, presentation, tax base and state. Unlike consultarArticuloXCodigo it reads
	 * id_presentacion rather than id_unidad_medida. Returns resultado as a Boolean with no
	 * codigoDB.
	 */
	public JSONObject consultarXCodigoArticulo(){

		JSONObject joParametros =  new JSONObject();
		JSONObject joCondicion =  new JSONObject();
		JSONObject joArticulo =  new JSONObject();
		JSONObject joResultado =  new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
        JSONObject joRespuesta = new JSONObject();

		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		// codigo is not requested because it is the search key and already set on this object.
		jaCampos.add("id");
		jaCampos.add("nombre");
		jaCampos.add("nombre_largo");
		jaCampos.add("id_categoria");
		jaCampos.add("id_presentacion");
		jaCampos.add("id_base_iva");
		jaCampos.add("estado");

		// An empty codigo is still sent, as there is no length check before the query.
		joCondicion.put("campo", "codigo");
		joCondicion.put("valor", this.getCodigo());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "articulo");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joArticulo.put("accion", "consultar");
		joArticulo.put("jsonParametros", joParametros);
	
		System.out.println("lpq - joArticulo: " + joArticulo.toString());
		
		try {
			// A local DataBase is used here and the dataBase field stays as it was.
			DataBase dataBase = new DataBase();
			joResultado = dataBase.consultar(joParametros, true);
			System.out.println("lpq - joRespuesta consultarXCodigoArticulo: " + joResultado.toString());
			} catch (Exception e) {
			e.printStackTrace();
		}

		//Cargo los datos si existen registros en joResultado
		if ("true".equals(String.valueOf(joResultado.get("resultado")))){
			// The check above compares String.valueOf, so a Boolean true and the text "true" both
			// pass; after a caught exception joResultado is still empty, get returns null, "null"
			// fails the check, and the error is reported as no records.
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
            this.setId(Integer.parseInt((String) joSalidaConsulta.get("id")));
            this.setNombre((String) joSalidaConsulta.get("nombre"));
            this.setNombreLargo((String) joSalidaConsulta.get("nombre_largo"));
            this.setIdCategoria(Integer.parseInt((String) joSalidaConsulta.get("id_categoria")));
            this.setIdPresentacion(Integer.parseInt((String) joSalidaConsulta.get("id_presentacion")));
            this.setIdBaseIva(Integer.parseInt((String) joSalidaConsulta.get("id_base_iva")));
            this.setEstado((String) joSalidaConsulta.get("estado"));
            // resultado is autoboxed to a Boolean here.
            joRespuesta.put("resultado", true);
		} else   {
			System.out.println("sin registros");
            joRespuesta.put("resultado", false);
            // The failure branch carries no codigoDB, so callers cannot tell a connection error
            // from an empty result.
            joRespuesta.put("mensaje", "si registros");
		}	        
		return joRespuesta;
	}
	/**
	 * Lists articles from the default DataBase, filtering on every field of this object that is
	 * set. Returns resultado as the text "true" or "false", not a Boolean, plus jaResultado on
	 * success.
	 */
	public JSONObject  listarJOArticulo(){

		JSONObject joParametros =  new JSONObject();
		JSONObject joCondicion =  new JSONObject();
		JSONObject joArt =  new JSONObject();
		JSONObject joResultado =  new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joCampo =  new JSONObject();
		JSONObject joFuente =  new JSONObject();
        JSONObject joRespuesta = new JSONObject();

		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaArt = new JSONArray();
		
		// Fields match those of listarArticuloCondicion except that id_presentacion replaces
		// id_unidad_medida, and every entry has the empty source object.
		joCampo.put("campo", "id");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "nombre");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "nombre_largo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "id_categoria");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "id_presentacion");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "id_base_iva");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "codigo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		// Condicion de busqueda ID
		if (this.getId() > 0){
			// Filters are added in a fixed order: id, category, nombre, nombre_largo, codigo,
			// estado. For example nombre "arroz" and idCategoria 3 with the other fields at
			// defaults give two conditions; a fresh instance gives none.
			joCondicion = new JSONObject();
			joCondicion.put("campo", "id");
			joCondicion.put("valor", Integer.toString(this.getId()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}

		// Condicion de busqueda categoria
		if (this.getIdCategoria() > 0){
			joCondicion = new JSONObject();
			joCondicion.put("campo", "id_categoria");
			joCondicion.put("valor", Integer.toString(this.getIdCategoria()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}

		// Both name fields use the operator like, while codigo and estado use equality.
		if (this.getNombre().length() > 0){
			joCondicion = new JSONObject();
			joCondicion.put("campo", "nombre");
			joCondicion.put("valor", this.getNombre());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "like");
			jaCondiciones.add(joCondicion);
		}

		if (this.getNombreLargo().length() > 0){
			joCondicion = new JSONObject();
			joCondicion.put("campo", "nombre_largo");
			joCondicion.put("valor", this.getNombreLargo());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "like");
			jaCondiciones.add(joCondicion);
		}

		if (this.getCodigo().length() > 0){
			joCondicion = new JSONObject();
			joCondicion.put("campo", "codigo");
			joCondicion.put("valor", this.getCodigo());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}

		if (this.getEstado().length() > 0){
			joCondicion = new JSONObject();
			joCondicion.put("campo", "estado");
			joCondicion.put("valor", this.getEstado());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}

		// The request keys follow those of the web service methods, but the window is sent as
		// limiteInicio and limiteFin strings rather than Long limiteInicio and cantidadRegistros.
		joParametros.put("tabla", "articulo");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "nombre");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", "0");
		joParametros.put("limiteFin", "0");
		joArt.put("accion", "listarTabla");
		joArt.put("jsonParametros", joParametros);

		System.out.println("lpq - joArticulo: " + joArt.toString());
		
		try {
			DataBase dataBase = new DataBase();
			// The DataBase is called directly with joParametros; joArt with its action name is
			// only printed.
			joResultado = dataBase.listarTabla(joParametros);
			System.out.println("lpq - joRespuesta listarJOArticulo: " + joResultado.toString());
			} catch (Exception e) {
			e.printStackTrace();
		}

		//Cargo los datos si existen registros en joResultado
		if ("true".equals(String.valueOf(joResultado.get("resultado")))){
			
			// On the text "true" or a Boolean true the rows are converted; a missing jsonResultado
			// throws at the iterator call.
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray) joResultado.get("jsonResultado");
			
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			while (joIterator.hasNext()) {
			
				JSONObject joFila = joIterator.next();
				joArt = new JSONObject();
				joArt.put("id", Integer.parseInt((String) joFila.get("id")));
				joArt.put("nombre", (String) joFila.get("nombre"));
				// This method outputs the key nombre_largo, while listarArticulo and
				// listarArticuloCondicion use nombreLargo for the same value.
				joArt.put("nombre_largo", (String) joFila.get("nombre_largo"));
				joArt.put("idCategoria", Integer.parseInt((String) joFila.get("id_categoria")));
				joArt.put("idPresentacion", Integer.parseInt((String) joFila.get("id_presentacion")));
				joArt.put("idBaseIva", Integer.parseInt((String) joFila.get("id_base_iva")));
				joArt.put("codigo", (String) joFila.get("codigo"));
				joArt.put("estado", (String) joFila.get("estado"));
				jaArt.add(joArt);
				
			}
			
		
            // A new response object replaces the empty one so that only resultado and the list are
            // returned.
            joRespuesta = new JSONObject();
            // Text "true" here, so callers comparing with Boolean.TRUE must use the string form
            // for this method.
            joRespuesta.put("resultado", "true");
            joRespuesta.put("jaResultado", jaArt);
		} else   {
			System.out.println("sin registros");
            joRespuesta.put("resultado", "false");
            joRespuesta.put("mensaje", "Sin registros");
		}
		return joRespuesta;

	}
	/**
	 * Lists codigo and nombre_largo from both articulo and articulo_sap through a single union
	 * request, sorted by nombre_largo and windowed by the two arguments. Filters come from this
	 * object's fields as in listarJOArticulo. Returns resultado as a Boolean, codigoDB "5" when
	 * the call throws, or the database's codigoDB when it reports no rows.
	 */
	public JSONObject  listarJOArticuloSap(int intLimiteInicio, int intLimiteFin){

		JSONObject joParametros =  new JSONObject();
		JSONObject joCondicion =  new JSONObject();
		JSONObject joArt =  new JSONObject();
		JSONObject joResultado =  new JSONObject();
		JSONObject joCampo =  new JSONObject();
		JSONObject joFuente =  new JSONObject();
        JSONObject joRespuesta = new JSONObject();

		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaArt = new JSONArray();
		JSONArray jaUnion = new JSONArray();
		
		// Only two columns are read, so each output row holds just codigo and nombreLargo.
		joCampo.put("campo", "codigo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "nombre_largo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		// Condicion de busqueda ID
		if (this.getId() > 0){
			// Filters are built once and reused for both tables below, so each set field limits
			// both halves of the union.
			joCondicion = new JSONObject();
			joCondicion.put("campo", "id");
			joCondicion.put("valor", Integer.toString(this.getId()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}

		// Condicion de busqueda categoria
		if (this.getIdCategoria() > 0){
			joCondicion = new JSONObject();
			joCondicion.put("campo", "id_categoria");
			joCondicion.put("valor", Integer.toString(this.getIdCategoria()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}

		if (this.getNombre().length() > 0){
			joCondicion = new JSONObject();
			joCondicion.put("campo", "nombre");
			joCondicion.put("valor", this.getNombre());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "like");
			jaCondiciones.add(joCondicion);
		}

		if (this.getNombreLargo().length() > 0){
			joCondicion = new JSONObject();
			joCondicion.put("campo", "nombre_largo");
			joCondicion.put("valor", this.getNombreLargo());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "like");
			jaCondiciones.add(joCondicion);
		}

		if (this.getCodigo().length() > 0){
			joCondicion = new JSONObject();
			joCondicion.put("campo", "codigo");
			joCondicion.put("valor", this.getCodigo());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}

		if (this.getEstado().length() > 0){
			joCondicion = new JSONObject();
			joCondicion.put("campo", "estado");
			joCondicion.put("valor", this.getEstado());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}

		joParametros.put("tabla", "articulo");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		// The first listing reads from articulo; it carries no order or limit, since those are set
		// once for the whole union.
		jaUnion.add(joParametros);
		
		// The second listing is a new object for articulo_sap, but it holds the very same jaCampos
		// and jaCondiciones instances as the first.
		joParametros = new JSONObject();
		joParametros.put("tabla", "articulo_sap");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		jaUnion.add(joParametros);
		
		// The outer object holds the sort, the window and the list of listings; only this object
		// is passed to listarTablaUnion.
		joParametros = new JSONObject();
		joParametros.put("orderBy", "nombre_largo");
		joParametros.put("orden", "");
		// The window bounds go out as decimal strings, for example arguments 0 and 50 become "0"
		// and "50".
		joParametros.put("limiteInicio", Integer.toString(intLimiteInicio));
		joParametros.put("limiteFin", Integer.toString(intLimiteFin));
		joParametros.put("listados", jaUnion);
		
		joArt.put("accion", "listarTablaUnion");
		joArt.put("jsonParametros", joParametros);

		System.out.println("lpq - joArticulo: " + joArt.toString());
		
		try {
			DataBase dataBase = new DataBase();
			joResultado = dataBase.listarTablaUnion(joParametros);
			System.out.println("lpq - joRespuesta listarJOArticuloSap: " + joResultado.toString());
		} catch (Exception e) {
			e.printStackTrace();
			joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en conexion a Base datos articulo_sap");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
		}

		// toString accepts both a Boolean and the text "true"; a result without resultado throws
		// NullPointerException to the caller.
		if (joResultado.get("resultado").toString().equals("true")){
			
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray) joResultado.get("jsonResultado");
			
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			while (joIterator.hasNext()) {
			
				JSONObject joFila = joIterator.next();
				joArt = new JSONObject();
				joArt.put("codigo", (String) joFila.get("codigo"));
				// Output uses the key nombreLargo, unlike listarJOArticulo which keeps
				// nombre_largo.
				joArt.put("nombreLargo", (String) joFila.get("nombre_largo"));
				jaArt.add(joArt);
			}
            joRespuesta = new JSONObject();
            joRespuesta.put("resultado", true);
            joRespuesta.put("jaResultado", jaArt);
		} else   {
			System.out.println("sin registros");
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Sin registros en articulo_sap");
            // On an empty or failed listing the database's codigoDB is passed on beside a fixed
            // message.
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		return joRespuesta;

	}
	/**
	 * Only grabarArticulo reads this value and only consultarXCodigoArticulo loads it from a
	 * query; listarArticulo and listarJOArticulo return it per row but never store it here.
	 */
	public void setIdPresentacion (int idPresentacion){ this.idPresentacion = idPresentacion; }
	public int getIdPresentacion(){ return idPresentacion; }

	/**
	 * Pages through articles with the non-synchronising web service using the listarTablaFuente
	 * action, where three columns carry a source descriptor that names a lookup table, key column
	 * and display column. Filters come from this object's fields. Returns the converted rows, the
	 * service's totalRegistros, and resultado as a Boolean.
	 */
	public JSONObject listarArticulo(int intLimiteInicio, int intCantidadRegistros){
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joArt = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joArticulo = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaArt = new JSONArray();

		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
	
		// Category source: tipo bd with a derived table, key id of type int, display column nombre
		// as string, and traeEstado true.
		JSONObject joFteCat = new JSONObject();
		joFteCat.put("tipo", "bd");
		// The derived table gives each child category the label "parent - child" by joining on
		// id_categoria_padre, adds top-level categories (id_categoria_padre = 0) under their own
		// name, drops tipo nodo rows from both parts, and is aliased cat.
		joFteCat.put("tabla", "(select cat.id as id, cp.nombre || ' - ' || cat.nombre as nombre, cat.estado as estado from categoria cat inner join categoria cp on cat.id_categoria_padre = cp.id where cat.tipo != 'nodo' union select id, nombre, estado from categoria where id_categoria_padre = 0 and tipo != 'nodo' order by nombre) as cat");
	    joFteCat.put("id", "id");
	    joFteCat.put("tipoId", "int");
	    joFteCat.put("campo", "nombre");
	    joFteCat.put("tipoCampo", "string");
	    joFteCat.put("traeEstado", true);
	    
	    // Unit source: labels each unidad_medida row "codigo - nombre" and has traeEstado false,
	    // as that subquery returns no estado column.
	    JSONObject joFteUM = new JSONObject();
	    joFteUM.put("tipo", "bd");
	    // The id_presentacion column is resolved against unidad_medida through this source, so
	    // presentations share the unit table.
	    joFteUM.put("tabla", "(select id, (codigo || ' - ' || nombre) as nombre from unidad_medida) as um");
	    joFteUM.put("id", "id");
	    joFteUM.put("tipoId", "int");
	    joFteUM.put("campo", "nombre");
	    joFteUM.put("tipoCampo", "string");
	    joFteUM.put("traeEstado", false);
	    
	    // Tax base source: reads base_iva directly and shows its base column typed as double.
	    JSONObject joFteBI = new JSONObject();
	    joFteBI.put("tipo", "bd");
	    joFteBI.put("tabla", "base_iva");
	    joFteBI.put("id", "id");
	    joFteBI.put("tipoId", "int");
	    joFteBI.put("campo", "base");
	    joFteBI.put("tipoCampo", "double");
	    joFteBI.put("traeEstado", true);
        
	    
		// id, names, codigo and estado keep the shared empty source, so only the three lookup
		// columns carry a descriptor.
		joCampo.put("campo", "id");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
			
		joCampo = new JSONObject();

		joCampo.put("campo", "nombre");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();

		joCampo.put("campo", "nombre_largo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();

		joCampo.put("campo", "id_categoria");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFteCat);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();

		joCampo.put("campo", "id_presentacion");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFteUM);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();

		joCampo.put("campo", "id_base_iva");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFteBI);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();

		joCampo.put("campo", "codigo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();

		joCampo.put("campo", "estado");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

	    // Same filter rules as listarJOArticulo: positive ids and non-empty strings add
	    // conditions, with like for both name fields and equality for the rest.
	    if(this.getId() > 0){	      
		      joCondicion = new JSONObject();
          
		      joCondicion.put("campo", "id");
		      joCondicion.put("valor", Integer.toString(this.getId()));
		      joCondicion.put("tipo", "int");
		      joCondicion.put("operador", "=");
		      
		      jaCondiciones.add(joCondicion);
		}

	    if(this.getIdCategoria() > 0){	      
		      joCondicion = new JSONObject();
          
		      joCondicion.put("campo", "id_categoria");
		      joCondicion.put("valor", Integer.toString(this.getIdCategoria()));
		      joCondicion.put("tipo", "int");
		      joCondicion.put("operador", "=");
		      
		      jaCondiciones.add(joCondicion);
		}
	    
	    
	    if(this.getNombre().length() > 0){	      
		      joCondicion = new JSONObject();
          
		      joCondicion.put("campo", "nombre");
		      joCondicion.put("valor", this.getNombre());
		      joCondicion.put("tipo", "string");
		      joCondicion.put("operador", "like");
		      
		      jaCondiciones.add(joCondicion);
		}
	    
	    if(this.getNombreLargo().length() > 0){	      
		      joCondicion = new JSONObject();
          
		      joCondicion.put("campo", "nombre_largo");
		      joCondicion.put("valor", this.getNombreLargo());
		      joCondicion.put("tipo", "string");
		      joCondicion.put("operador", "like");
		      
		      jaCondiciones.add(joCondicion);
		}
	    
	    if(this.getCodigo().length() > 0){	      
		      joCondicion = new JSONObject();
          
		      joCondicion.put("campo", "codigo");
		      joCondicion.put("valor", this.getCodigo());
		      joCondicion.put("tipo", "string");
		      joCondicion.put("operador", "=");
		      
		      jaCondiciones.add(joCondicion);
		}
	    
	    if(this.getEstado().length() > 0){	      
		      joCondicion = new JSONObject();
          
		      joCondicion.put("campo", "estado");
		      joCondicion.put("valor", this.getEstado());
		      joCondicion.put("tipo", "string");
		      joCondicion.put("operador", "=");
		      
		      jaCondiciones.add(joCondicion);
		}
	    
		// Unlike listarJOArticulo, the window is sent as Long values named limiteInicio and
		// cantidadRegistros.
		joParametros.put("tabla", "articulo");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "nombre");
		joParametros.put("orden", "");
		// The int arguments are widened to long, so a caller asking for rows 20 to 29 passes 20
		// and 10.
		joParametros.put("limiteInicio", (long) intLimiteInicio);
		joParametros.put("cantidadRegistros", (long) intCantidadRegistros);
		
		// listarTablaFuente is the only action in this class that sends source descriptors for the
		// columns.
		joArt.put("accion", "listarTablaFuente");
		joArt.put("jsonParametros", joParametros);
		
		System.out.println("lpq - joArticulo listarArticulo: " + joArt.toString());

		try{
	    // This port comes from PosWSServiceLocator, not the Sinc locator used by
	    // listarArticuloCondicion and consultarArticuloXCodigo.
	    slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();

			// The reply text is parsed into a JSONObject; parse or cast errors are caught and
			// returned with codigoDB "5".
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joArt.toString()));
	  	System.out.println("lpq - jsonResultado: " + joResultado.toString());
		} catch( Exception e){
			System.out.println("Error en conexion a WebService listar articulo");
	  	e.printStackTrace();
	  	joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en conexion a WebService listar articulo");
			joRespuesta.put("codigoDB", "5");
	  	return joRespuesta;
		}
		
		// This branch runs only when resultado equals the text "true"; a Boolean true, or any
		// other value, falls to the no-records branch, and a missing key throws
		// NullPointerException.
		if (joResultado.get("resultado").equals("true")) {
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray) joResultado.get("jsonResultado");
			
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			JSONObject joFila;
			
			while(joIterator.hasNext()){
				joFila = joIterator.next();
			
				joArt = new JSONObject();
				joArt.put("id", Integer.parseInt((String)joFila.get("id")));
				joArt.put("nombre", (String)joFila.get("nombre"));
				joArt.put("nombreLargo", (String)joFila.get("nombre_largo"));
				joArt.put("idCategoria", Integer.parseInt((String)joFila.get("id_categoria")));
				joArt.put("idPresentacion", Integer.parseInt((String)joFila.get("id_presentacion")));
				joArt.put("idBaseIva", Integer.parseInt((String)joFila.get("id_base_iva")));
				joArt.put("codigo", (String)joFila.get("codigo"));
				joArt.put("estado", (String)joFila.get("estado"));
				
				jaArt.add(joArt);
			}
			
			joRespuesta = new JSONObject();
			joRespuesta.put("resultado", true);
			// totalRegistros is copied as the service sent it, so callers can page through the
			// list with it while jaResultado holds only the current window.
			joRespuesta.put("totalRegistros", joResultado.get("totalRegistros"));
			joRespuesta.put("jaResultado", jaArt);
		} else {
			System.out.println("sin registros");
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Sin registros");
		}
		return joRespuesta;
	}
}
