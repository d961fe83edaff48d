/*
 * Loads and lists product categories from the categoria table, choosing on every call between a
 * direct database connection and a remote web service. Both consultarCategoria and
 * listarJOCategoria build the same request shape: a table name, the columns to read and a list of
 * equality conditions. Each then reads the connection mode from
 * LicenciaCaja.obtenerLicenciaCaja(). The local path hands the bare parameters to DataBase, while
 * the remote path wraps them with an accion key and sends the JSON text to PosWS.WSPos under
 * "general". Column values come back as strings and are parsed into this instance's fields.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Mutable holder whose fields act both as input filters and as the output of the two lookup
 * methods; the setters are plain assignments with no checks.
 */
public class Categoria {
    
    /**
     * Row key: consultarCategoria reads only this field to pick the row to load, and
     * listarJOCategoria overwrites it with each listed row.
     */
    private int id;
    private String nombre;
    private String codigo;
    /**
     * Parent category id. When it is above 0, listarJOCategoria filters on it, so 0 means no
     * parent filter.
     */
    private int idCategoriaPadre;
    private int idBaseIva;
    /**
     * Also a list filter, where an empty string skips the condition; listarJOCategoria calls
     * length() on it, so it must not be null when listing.
     */
    private String tipo;
    private int nivel;
    private String estado;
    
    /**
     * Reassigned on every lookup, so no license state is kept between calls.
     */
    LicenciaCaja licenciaCaja;
    
    /**
     * Zero and empty-string defaults leave every list filter off and keep the length() checks away
     * from null.
     */
    public Categoria() {
        this.id = 0;
        this.nombre = "";
        this.codigo = "";
        this.idCategoriaPadre = 0;
        this.idBaseIva = 0;
        this.tipo = "";
        this.nivel = 0;
        this.estado = "";                
    }      
    
    public int getId() {
        return id;
    }    
    
    /**
     * Loads the row whose id equals getId() into the other fields, so set the id first. On success
     * the fields change. Otherwise they keep their previous values and "sin registros" is printed.
     * A web-service failure logs and returns early.
     */
    public void consultarCategoria(){
        JSONObject joParametros = new JSONObject();
                
        JSONObject joCondicion = new JSONObject();
        
        JSONObject joCategoria = new JSONObject();
        JSONObject joResultado = new JSONObject();
        
        JSONObject joSalidaConsulta = new JSONObject();
        
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        
        // Column names use the table's snake_case form; the same names are the keys read back from
        // salidaConsulta below.
        jaCampos.add("nombre");
        jaCampos.add("codigo");
        jaCampos.add("id_categoria_padre");
        jaCampos.add("id_base_iva");
        jaCampos.add("tipo");
        jaCampos.add("nivel");
        jaCampos.add("estado");
        
        joCondicion.put("campo", "id");
        // The value travels as text with a separate tipo of int; for example, id 7 becomes valor
        // "7".
        joCondicion.put("valor", Integer.toString(this.getId()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        
        joParametros.put("tabla", "categoria");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);
        
        // accion and jsonParametros are used only on the web-service path; the local path passes
        // joParametros alone.
        joCategoria.put("accion","consultar");
        joCategoria.put("jsonParametros",joParametros);
                
                       
        //incicio *** obtenerLicenciaCaja
        JSONObject joLC = new JSONObject();
        licenciaCaja = new LicenciaCaja();
        // The returned map decides the route. conexionCaja equal to BD means a direct connection
        // built from the tipoBD, nombreBD, usuarioBD, passwordBD, hostBD and puertoBD entries; any
        // other value goes to the web service.
        joLC = licenciaCaja.obtenerLicenciaCaja();
        
        if (joLC.get("conexionCaja").equals("BD")){
            try {//inicio conexion local framerwork para consulta
                
                // puertoBD must be stored as an Integer, because it is cast before unboxing.
                DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), 
                    (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), 
                    ((Integer)joLC.get("puertoBD")).intValue());
                
                
                joResultado = dataBase.consultar(joParametros,true);
                System.out.println("lpq - joRespuesta consultarCategoria: " + joResultado.toString());
                
            } catch (Exception e) {
                e.printStackTrace();             
            }//fin conexion loca framwork para consulta
            
        }else{        
            PosWSServiceLocator slWSPos = null;
            PosWS posWS = null;
                                                    
            try {
                slWSPos = new PosWSServiceLocator();
                posWS = slWSPos.getPosWSPort();
                                
                JSONParser jParser = new JSONParser();
                // The service answers with JSON text, which is parsed into the same result shape
                // the local path returns.
                joResultado = (JSONObject) jParser.parse(posWS.WSPos("general", joCategoria.toString()));
                
            } catch (Exception e) {
                System.out.println("Error en conexion a WebService parametro");
                e.printStackTrace();               
                return;
            }
        }//fin *** obtenerLicenciaCaja
        
        // String.valueOf accepts either a Boolean true or the string "true", and turns a missing
        // key into "null", which fails the match.
        if ("true".equals(String.valueOf(joResultado.get("resultado")))){
            
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
            this.setNombre((String)joSalidaConsulta.get("nombre"));
            this.setCodigo((String)joSalidaConsulta.get("codigo"));
            // Numeric columns arrive as strings. A missing or non-numeric value throws
            // NumberFormatException, which is not caught here, so it reaches the caller after
            // nombre and codigo have already been set.
            this.setIdCategoriaPadre(Integer.parseInt((String)joSalidaConsulta.get("id_categoria_padre")));
            this.setIdBaseIva(Integer.parseInt((String)joSalidaConsulta.get("id_base_iva")));
            this.setTipo((String)joSalidaConsulta.get("tipo"));
            this.setNivel(Integer.parseInt((String)joSalidaConsulta.get("nivel")));
            this.setEstado((String)joSalidaConsulta.get("estado"));
        }else{
            System.out.println("sin registros");            
        }
    }//fin consultarCategoria
    
    /**
     * Lists categories that match the optional filters held in this instance. It returns either
     * resultado "true" with a jaResultado array, or resultado "false" with a mensaje. Each row
     * passes through this object's setters, so afterwards the instance holds the last row's
     * values. These include idCategoriaPadre, estado and tipo, which a following call on the same
     * instance would use as filters.
     */
    public JSONObject listarJOCategoria() {
        JSONObject joParametros = new JSONObject();        
        JSONObject joCondicion = new JSONObject();
        JSONObject joCtg = new JSONObject();
        JSONObject joResultado = new JSONObject();        
        // Each column is described by an object with campo, tipo and fuente, and every entry
        // shares this same empty joFuente instance.
        JSONObject joCampo = new JSONObject();//temporal 
        JSONObject joFuente = new JSONObject();//temporal       
        JSONObject joRespuesta = new JSONObject();//temporal                

        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        JSONArray jaCtg = new JSONArray(); //temporal 
        
        //inicio campos
        //campo id
        joCampo.put("campo","id");
        joCampo.put("tipo", "int");
        joCampo.put("fuente",joFuente);
        
        jaCampos = new JSONArray();//reinicio
        jaCampos.add(joCampo);
        
        //campo nombre
        joCampo = new JSONObject();//reinicio
        joCampo.put("campo","nombre");
        joCampo.put("tipo", "string");
        joCampo.put("fuente",joFuente);        
        jaCampos.add(joCampo);
        
        joCampo = new JSONObject();//reinicio
        joCampo.put("campo","codigo");
        joCampo.put("tipo", "string");
        joCampo.put("fuente",joFuente);        
        jaCampos.add(joCampo);
        
        joCampo = new JSONObject();//reinicio
        joCampo.put("campo","id_base_iva");
        joCampo.put("tipo", "int");
        joCampo.put("fuente",joFuente);        
        jaCampos.add(joCampo);
        
        joCampo = new JSONObject();//reinicio
        joCampo.put("campo","id_categoria_padre");
        joCampo.put("tipo", "int");
        joCampo.put("fuente",joFuente);        
        jaCampos.add(joCampo);
        
        joCampo = new JSONObject();//reinicio
        joCampo.put("campo","nivel");
        joCampo.put("tipo", "int");
        joCampo.put("fuente",joFuente);        
        jaCampos.add(joCampo);
        
        joCampo = new JSONObject();//reinicio
        joCampo.put("campo","tipo");
        joCampo.put("tipo", "string");
        joCampo.put("fuente",joFuente);        
        jaCampos.add(joCampo);
        
        joCampo = new JSONObject();//reinicio
        joCampo.put("campo","estado");
        joCampo.put("tipo", "string");
        joCampo.put("fuente",joFuente);        
        jaCampos.add(joCampo);
        //fin campos

        if (this.getIdCategoriaPadre() > 0) {
            //inicio condiciónes
            //condicion id_categoria_padre
            joCondicion = new JSONObject();//reinicio
            joCondicion.put("campo", "id_categoria_padre");
            joCondicion.put("valor", Integer.toString(this.getIdCategoriaPadre()));
            joCondicion.put("tipo", "int");
            joCondicion.put("operador", "=");
            jaCondiciones.add(joCondicion);
        } 
        if (this.getEstado().length() > 0){
            //condición 'estado'
            joCondicion = new JSONObject();//reinicio
            joCondicion.put("campo","estado");
            joCondicion.put("valor", this.getEstado());
            joCondicion.put("tipo", "string");
            joCondicion.put("operador", "=");
            jaCondiciones.add(joCondicion);
        }
        
        if (this.getTipo().length() > 0 ){
            //condición 'tipo'
            joCondicion = new JSONObject();//reinicio
            joCondicion.put("campo","tipo");
            joCondicion.put("valor", this.getTipo());
            joCondicion.put("tipo", "string");
            joCondicion.put("operador", "=");
            jaCondiciones.add(joCondicion);
        }
        //fin condiciones

        joParametros.put("tabla","categoria");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones",jaCondiciones);
        joParametros.put("groupBy","");
        // Rows are ordered by nombre. The "0" limits and the empty groupBy and orden are passed
        // unchanged to the query layer.
        joParametros.put("orderBy","nombre");
        joParametros.put("orden","");
        joParametros.put("limiteInicio","0");
        joParametros.put("limiteFin","0");
        
        // listarTabla is the action name on the web-service path; locally, dataBase.listarTabla
        // receives joParametros directly.
        joCtg.put("accion","listarTabla");
        joCtg.put("jsonParametros",joParametros);
        
        //incicio *** obtenerLicenciaCaja
        JSONObject joLC = new JSONObject();
        licenciaCaja = new LicenciaCaja();
        joLC = licenciaCaja.obtenerLicenciaCaja();
        
        if (joLC.get("conexionCaja").equals("BD")){
            try {//inicio conexion local framerwork para listado
                
                DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), 
                    (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), 
                    ((Integer)joLC.get("puertoBD")).intValue());
                
                joResultado = dataBase.listarTabla(joParametros);
                System.out.println("lpq - joRespuesta listarJOCategoria: " + joResultado.toString());
            } catch (Exception e) {
                e.printStackTrace();                            
            }//fin conexion loca framwork para listado  
        }else{        
            PosWSServiceLocator slWSPos = null;
            PosWS posWS = null;
            JSONParser jParser = null;
                                
            try{     
                slWSPos = new PosWSServiceLocator();
                posWS = slWSPos.getPosWSPort();
                
                jParser = new JSONParser();
                joResultado = (JSONObject) jParser.parse(posWS.WSPos("general", joCtg.toString()));
            }catch(Exception e){
                System.out.println("Error en la conexion a WebService EntidadBancaria listado");
                e.printStackTrace();
                joRespuesta.put("resultado","false");
                joRespuesta.put("mensaje","Error en la consulta");
                return joRespuesta;
            }                    
        }//fin *** obtenerLicenciaCaja
                
        if ("true".equals(String.valueOf(joResultado.get("resultado")))) {                
           JSONArray jaResultado = new JSONArray(); //temporal
           
           // Rows are read from jsonResultado as a JSONArray of objects whose values are strings.
           jaResultado = (JSONArray) joResultado.get("jsonResultado");
                        
            Iterator<JSONObject> joIterator = jaResultado.iterator();        
            while (joIterator.hasNext()) {
                JSONObject joFila = joIterator.next();//fila listado

                // Parsing works as in consultarCategoria: a non-numeric id, id_base_iva,
                // id_categoria_padre or nivel throws and aborts the whole listing.
                this.setId(Integer.parseInt((String)joFila.get("id")));
                this.setNombre((String)joFila.get("nombre"));
                this.setCodigo((String)joFila.get("codigo"));
                this.setIdBaseIva(Integer.parseInt((String)joFila.get("id_base_iva")));
                this.setIdCategoriaPadre(Integer.parseInt((String)joFila.get("id_categoria_padre")));
                this.setNivel(Integer.parseInt((String)joFila.get("nivel")));
                this.setTipo((String)joFila.get("tipo"));
                this.setEstado((String)joFila.get("estado"));        
                
                //armo json de respuesta para este objeto
                joCtg = new JSONObject();//reinicio
                joCtg.put("id", this.getId());
                joCtg.put("nombre",this.getNombre());
                joCtg.put("codigo", this.getCodigo());                                               
                joCtg.put("idBaseIva", this.getIdBaseIva());
                joCtg.put("idCategoriaPadre", this.getIdCategoriaPadre());
                joCtg.put("nivel", this.getNivel());
                joCtg.put("tipo", this.getTipo());
                joCtg.put("estado", this.getEstado());
                jaCtg.add(joCtg);
            }            
            // An empty jsonResultado still yields resultado "true" with an empty array.
            joRespuesta.put("resultado", "true");
            joRespuesta.put("jaResultado", jaCtg);            
            return joRespuesta;            
        }else{
            joRespuesta = new JSONObject();//reinicio            
            joRespuesta.put("resultado", "false");
            joRespuesta.put("mensaje", "Sin registros");            
            return joRespuesta;
        }                         
    }//fin listarJOCategoria
    
    public String getNombre() {
        return nombre;
    }

    public String getCodigo() {
        return codigo;
    }

    public int getIdCategoriaPadre() {
        return idCategoriaPadre;
    }

    public int getIdBaseIva() {
        return idBaseIva;
    }

    public String getTipo() {
        return tipo;
    }

    public int getNivel() {
        return nivel;
    }

    public String getEstado() {
        return estado;
    }

    public void setId(int id) {
        this.id = id;
    }
    
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public void setIdCategoriaPadre(int idCategoriaPadre) {
        this.idCategoriaPadre = idCategoriaPadre;
    }

    public void setIdBaseIva(int idBaseIva) {
        this.idBaseIva = idBaseIva;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public void setNivel(int nivel) {
        this.nivel = nivel;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }        
    
}
