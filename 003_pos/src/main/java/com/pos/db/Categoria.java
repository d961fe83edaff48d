/*
 * Categoria holds one row of the "categoria" table in its fields and moves that row between the
 * object and either a local database or a web service, using JSON request maps. Each operation
 * builds a parameters map with "tabla", the columns and the conditions. It sends that map either
 * to DataBase, with connection settings read from LicenciaHostSinc, or as a "general" call to a
 * PosWS or PosWSSinc port, wrapped with an "accion" name. Lookups copy the reply's columns into
 * the fields, so callers set id or codigo before the call and read the getters after it; saves and
 * updates read the fields, so the setters come first. Most methods answer with a map holding
 * "resultado" and, on failure, "mensaje" and "codigoDB", with "5" for connection errors.
 */
package com.pos.db;

import com.pos.Pos.PosWSServiceLocatorSinc;
import com.pos.Pos.PosWSSinc;
import com.pos.util.LicenciaHostSinc;
import com.pos.util.LogSincronizacion;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;

public class Categoria {
    
    /**
     * Fields mirror the table columns: id, nombre, codigo, id_categoria_padre, tipo, nivel and
     * estado. Each lookup overwrites them, and each save or update reads them.
     */
    private int id;
    private String nombre;
    private String codigo;
    private int idCategoriaPadre;
    private String tipo;
    private int nivel;
    private String estado;
    
    /**
     * licenciaHost and dataBase are recreated on every local database call, so no connection
     * settings carry over between calls.
     */
    LicenciaHostSinc licenciaHost;
    DataBase dataBase;
    /**
     * Log used only by the local database paths; the web service paths print to the console
     * instead.
     */
    LogSincronizacion logImportacion = new LogSincronizacion();
    
    /**
     * Defaults are zero and empty strings, which listarJOCategoria reads as "no filter". estado
     * and tipo must stay non-null there, because that method calls length() on them.
     */
    public Categoria() {
        
        this.id=0;
        this.nombre="";
        this.codigo="";
        this.idCategoriaPadre=0;
        this.tipo="";
        this.nivel=0;
        this.estado="";
        
    }
    
    public int getId(){
        return this.id;
    }
    
    /**
     * Looks up the row whose id equals this.id and fills nombre, codigo, idCategoriaPadre, tipo,
     * nivel and estado; id itself is not changed. strAmbito "local" queries DataBase directly, and
     * any other value calls the PosWSSinc web service. A null strAmbito throws, because equals is
     * called on it.
     */
    public JSONObject consultarCategoria(String strAmbito){
        
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joCategoria = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
  
        PosWSServiceLocatorSinc slWSPos = null;
        PosWSSinc posWS = null;
        
        //campos de la salida a consultar
        jaCampos.add("nombre");
        jaCampos.add("codigo");
        jaCampos.add("id_categoria_padre");
        jaCampos.add("tipo");
        jaCampos.add("nivel");
        jaCampos.add("estado");
        
        //condicion de la salida a consultar - id de la categoria
        joCondicion.put("campo","id");
        // The id travels as a string, with its SQL type given separately as "int" in the same
        // condition.
        joCondicion.put("valor",Integer.toString(this.getId()));
        joCondicion.put("tipo","int");
        joCondicion.put("operador","=");
        jaCondiciones.add(joCondicion);
        
        joParametros.put("tabla", "categoria");               //nombre de la tabla a consultar
        joParametros.put("campos", jaCampos);                   //campos a consultar
        joParametros.put("condiciones", jaCondiciones);         //condiciones de la consulta
        joCategoria.put("accion", "consultar");              //nombre de la Accion a ejecutar
        joCategoria.put("jsonParametros", joParametros);      //parametros enviados por JSON
        
        // The comparison is exact and case-sensitive, so "Local" would take the web service path.
        if (strAmbito.equals("local")){
            try{            
                licenciaHost = new LicenciaHostSinc();
                JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
                // The license map must hold String values and an Integer puertoBD. A wrong type
                // throws ClassCastException, which the catch below reports as a connection error
                // with codigoDB "5".
                dataBase = new DataBase((String)joLH.get("tipoBD"), (String)joLH.get("nombreBD"), 
                        (String)joLH.get("usuarioBD"), (String)joLH.get("passwordBD"), 
                        (String)joLH.get("hostBD"), (Integer)joLH.get("puertoBD"));

                //ejecuta la consulta a la bd
                joResultado = dataBase.consultar(joParametros,true);
                System.out.println("dev - joResultado consultarCategoria: "+ joResultado.toString());

            }catch(Exception e){
                // The error is logged under the "importacionPos" name and returned at once, so the
                // fields keep their previous values.
                logImportacion.escribirLog("importacionPos", "Error en la conexion a Base de Datos",e);
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error en la conexion a Base de Datos consultando categoria");                
                joRespuesta.put("codigoDB", "5"); 
                return joRespuesta;
            }         
        }else{
            //conecta al WebService a traves del localizador
            try{
                slWSPos = new PosWSServiceLocatorSinc();
                // The port is looked up on every call; no stub is kept between calls.
                posWS = slWSPos.getPosWSPort();         

                //ejecuta la consulta al web service
                joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joCategoria.toString()));
                System.out.println("dev - joResultado consultarCategoria: "+ joResultado.toString());            

            }catch(Exception e){
                System.out.println("Error en conexion a WebService parametro");
                e.printStackTrace();
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error en la conexion a WebService consultando categoria");                
                joRespuesta.put("codigoDB", "5"); 
                return joRespuesta;
            }
        }
        
        
        // The unboxing cast requires the reply to carry a Boolean "resultado"; a missing key would
        // throw, and this line is outside the try.
        if((boolean) joResultado.get("resultado")){
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta"); 
            this.setNombre((String)joSalidaConsulta.get("nombre"));                                   
            this.setCodigo((String)joSalidaConsulta.get("codigo"));                    
            // id_categoria_padre and nivel must arrive as numeric strings. For example "7" gives
            // 7, while null or "" throws NumberFormatException to the caller, because these lines
            // are outside the try.
            this.setIdCategoriaPadre(Integer.parseInt((String)joSalidaConsulta.get("id_categoria_padre")));
            this.setTipo((String)joSalidaConsulta.get("tipo"));                        
            this.setNivel(Integer.parseInt((String)joSalidaConsulta.get("nivel")));                        
            this.setEstado((String)joSalidaConsulta.get("estado"));                                     
            joRespuesta.put("resultado",true);
        }else{
            joRespuesta.put("resultado",false);
            joRespuesta.put("mensaje",joResultado.get("mensaje"));
            joRespuesta.put("codigoDB", joResultado.get("codigoDB")); 
        }
                
        return joRespuesta;
        
    }
    
	/**
	 * Looks up the row by this.codigo through the PosWS port and fills id, codigo,
	 * idCategoriaPadre, tipo, nivel and estado. nombre is not requested, so it keeps whatever
	 * value it had before.
	 */
	public JSONObject buscarCategoria(){
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joCategoria = new JSONObject();
		JSONObject joResultado= new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		PosWSServiceLocator slWSPos=null;
		PosWS posWS=null;
				
		jaCampos.add("id");
		jaCampos.add("codigo");
		jaCampos.add("id_categoria_padre");
		jaCampos.add("tipo");
		jaCampos.add("nivel");
		jaCampos.add("estado");
		
		joCondicion.put("campo","codigo");
		joCondicion.put("valor",this.getCodigo());
		// The type is "string" here because codigo is matched as text, unlike the int id condition
		// in the other lookups.
		joCondicion.put("tipo","string");
		joCondicion.put("operador","=");
		
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "categoria");				
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joCategoria.put("accion", "consultar");
		joCategoria.put("jsonParametros", joParametros);
		// Only the web service is used here; strAmbito is not taken, so there is no local path.
		try{
			slWSPos=new PosWSServiceLocator();
			posWS=slWSPos.getPosWSPort();
			joResultado=(JSONObject) new JSONParser().parse(posWS.WSPos("general", joCategoria.toString()));
		}
		catch(Exception e){
			System.out.println("Error en conexion a WebService parametro");
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error conectando a Web Service en consultar categoria");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}	
		
		// Comparing toString() with "true" accepts either a Boolean true or the string "true" in
		// the reply.
		if (joResultado.get("resultado").toString().equals("true")){
			joSalidaConsulta= (JSONObject) joResultado.get("salidaConsulta");
			
			// The generated id is read from the reply as a numeric string; for example "12" sets
			// id to 12.
			this.setId(Integer.parseInt((String) joSalidaConsulta.get("id")));
			this.setCodigo((String) joSalidaConsulta.get("codigo"));
			this.setIdCategoriaPadre(Integer.parseInt((String) joSalidaConsulta.get("id_categoria_padre")));
			this.setTipo((String) joSalidaConsulta.get("tipo"));
			this.setNivel(Integer.parseInt((String) joSalidaConsulta.get("nivel")));
			this.setEstado((String) joSalidaConsulta.get("estado"));				
			joRespuesta.put("resultado", true);	
			}
		else{
			System.out.println("sin registros");
			joRespuesta.put("resultado", false);
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
			// The service message gets " en consultar categoria" appended, so the failure can be
			// traced to this lookup.
			joRespuesta.put("mensaje", joResultado.get("mensaje")+" en consultar categoria");
		}
		return joRespuesta;
	}
    
    /**
     * Lists categoria rows through the PosWSSinc web service, filtered by whichever of
     * idCategoriaPadre, estado and tipo are set, ordered by nombre. The rows come back as a JSON
     * array under "jaResultado".
     */
    public JSONObject listarJOCategoria(){
        
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joCtg = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joFila = new JSONObject();
        JSONObject joCampo = new JSONObject();
        JSONObject joFuente = new JSONObject();
        
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        JSONArray jaCtg = new JSONArray();
        
        PosWSServiceLocatorSinc slWSPos = null;
        PosWSSinc posWS = null;
        
        //campos a consultar
        joCampo.put("campo", "id");joCampo.put("tipo", "int");joCampo.put("fuente", joFuente);jaCampos = new JSONArray();jaCampos.add(joCampo);
        // Each column descriptor carries its SQL type and the same shared empty joFuente map, so a
        // change to joFuente would show up in every descriptor.
        joCampo = new JSONObject(); joCampo.put("campo", "nombre");joCampo.put("tipo", "string");joCampo.put("fuente", joFuente);jaCampos.add(joCampo);
        joCampo = new JSONObject();joCampo.put("campo", "codigo");joCampo.put("tipo", "string");joCampo.put("fuente", joFuente);jaCampos.add(joCampo);
        joCampo = new JSONObject();joCampo.put("campo", "id_categoria_padre");joCampo.put("tipo", "int");joCampo.put("fuente", joFuente);jaCampos.add(joCampo);
        joCampo = new JSONObject();joCampo.put("campo", "nivel");joCampo.put("tipo", "int");joCampo.put("fuente", joFuente);jaCampos.add(joCampo);
        joCampo = new JSONObject();joCampo.put("campo", "tipo");joCampo.put("tipo", "string");joCampo.put("fuente", joFuente);jaCampos.add(joCampo);
        joCampo = new JSONObject();joCampo.put("campo", "estado");joCampo.put("tipo", "string");joCampo.put("fuente", joFuente);jaCampos.add(joCampo);

        // Zero or a negative value means no parent filter. For example, idCategoriaPadre 3, estado
        // "A" and an empty tipo give two conditions, and all defaults give an empty condition
        // list.
        if(this.getIdCategoriaPadre()>0){
            joCondicion = new JSONObject();
            joCondicion.put("campo","id_categoria_padre");
            joCondicion.put("valor",Integer.toString(this.getIdCategoriaPadre()));
            joCondicion.put("tipo","int");
            joCondicion.put("operador","=");
            jaCondiciones.add(joCondicion);        
        }
        
        // An empty estado adds no filter; a null estado would throw here.
        if(this.getEstado().length()>0){
            joCondicion = new JSONObject();
            joCondicion.put("campo","estado");
            joCondicion.put("valor",this.getEstado());
            joCondicion.put("tipo","string");
            joCondicion.put("operador","=");
            jaCondiciones.add(joCondicion);        
        }
        
        // Same rule as estado: an empty tipo means no filter on that column.
        if(this.getTipo().length()>0){
            joCondicion = new JSONObject();
            joCondicion.put("campo","tipo");
            joCondicion.put("valor",this.getTipo());
            joCondicion.put("tipo","string");
            joCondicion.put("operador","=");
            jaCondiciones.add(joCondicion);        
        }
        
        joParametros.put("tabla", "categoria");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);
        // Empty groupBy and orden strings, plus Long zeros for limiteInicio and cantidadRegistros,
        // are what the service receives when no grouping, direction or paging is set.
        joParametros.put("groupBy", "");
        joParametros.put("orderBy", "nombre");
        joParametros.put("orden", "");
        joParametros.put("limiteInicio", 0L);
        joParametros.put("cantidadRegistros", 0L);
        joCtg.put("accion", "listarTabla");           // nombre de la accion a ejecutar
        joCtg.put("jsonParametros", joParametros);    // parametros enviados por JSON
        
        //conecta al servicio web a traves del localizador
        try{
            slWSPos = new PosWSServiceLocatorSinc();
            posWS = slWSPos.getPosWSPort();         

            //ejecuta la consulta al web service
            joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joCtg.toString()));            

        }catch(Exception e){
            System.out.println("Error en la conexion a WebService EntidadBancaria listado");
            e.printStackTrace();
            // The connection-failure reply carries "resultado" and "mensaje" but no "codigoDB",
            // unlike the other methods.
            joResultado.put("resultado",false);
            joResultado.put("mensaje","Error en la consulta");            
            
            return joResultado;
        }
        
        // A true reply with an empty "jsonResultado" array still returns resultado true with an
        // empty list.
        if((boolean) joResultado.get("resultado")){
            JSONArray jaResultado = new JSONArray();
            jaResultado = (JSONArray) joResultado.get("jsonResultado");  
            
            Iterator<JSONObject> joIterator = jaResultado.iterator();
            while(joIterator.hasNext()){
                
                joFila=joIterator.next();

                // Each row is written through the setters and then read back. When the loop ends,
                // the object's fields hold the values of the last row, or keep their earlier
                // values if no row came back.
                this.setId(Integer.parseInt((String)joFila.get("id")));
                this.setNombre((String)joFila.get("nombre"));
                this.setCodigo((String)joFila.get("codigo"));
                this.setIdCategoriaPadre(Integer.parseInt((String)joFila.get("id_categoria_padre")));
                this.setNivel(Integer.parseInt((String)joFila.get("nivel")));
                this.setTipo((String)joFila.get("tipo"));
                this.setEstado((String)joFila.get("estado"));
                
                // joCtg is reused for the output row; the request it held before is no longer
                // needed.
                joCtg = new JSONObject();
                joCtg.put("id",this.getId());
                joCtg.put("nombre",this.getNombre());
                joCtg.put("codigo",this.getCodigo());
                // Output keys are camelCase, so id_categoria_padre from the service becomes
                // idCategoriaPadre in the list.
                joCtg.put("idCategoriaPadre",this.getIdCategoriaPadre());
                joCtg.put("nivel",this.getNivel());
                joCtg.put("tipo",this.getTipo());
                joCtg.put("estado",this.getEstado());
                jaCtg.add(joCtg);
                
            }

            joResultado = new JSONObject();
            joResultado.put("resultado",true);
            joResultado.put("jaResultado",jaCtg);                
            
            return joResultado;
        }
        
        // Any negative reply is reported as "Sin registros", dropping the service's own mensaje
        // and codigoDB.
        joResultado = new JSONObject();
        joResultado.put("resultado",false);
        joResultado.put("mensaje","Sin registros");            
        
               
        return joResultado;
        
    }
    
    /**
     * Inserts the current field values as a new categoria row in the local database through
     * DataBase.grabarGeneral. On success it returns the generated key as "id"; this.id itself is
     * not updated.
     */
    public JSONObject grabarCategoria(){
        
        JSONObject joCategoria = new JSONObject();
        JSONObject joConsulta = new JSONObject();
        JSONObject joCampo = new JSONObject();
        JSONObject joCat = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONObject joResultado = new JSONObject();
        
        JSONArray jaConsulta = new JSONArray();
        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaAcciones = new JSONArray();
        JSONArray jaResultado = new JSONArray();
        
        //campos para la accion
        joCampo.put("campo","id");
        // id is sent along with the other columns, so the insert receives whatever this.id holds,
        // 0 by default.
        joCampo.put("valor",Integer.toString(this.getId()));
        joCampo.put("tipo","int");
        jaCamposAccion.add(joCampo);
        joCampo = new JSONObject();
        joCampo.put("campo","nombre");
        joCampo.put("valor",this.getNombre());
        joCampo.put("tipo","string");
        jaCamposAccion.add(joCampo);
        joCampo=new JSONObject();
        joCampo.put("campo","codigo");
        joCampo.put("valor",this.getCodigo());
        joCampo.put("tipo","string");
        jaCamposAccion.add(joCampo);
        joCampo=new JSONObject();        
        joCampo.put("campo","id_categoria_padre");
        joCampo.put("valor",Integer.toString(this.getIdCategoriaPadre()));
        joCampo.put("tipo","int");
        jaCamposAccion.add(joCampo);
        joCampo=new JSONObject();
        joCampo.put("campo","nivel");
        joCampo.put("valor",Integer.toString(this.getNivel()));
        joCampo.put("tipo","int");
        jaCamposAccion.add(joCampo);
        joCampo=new JSONObject();
        joCampo.put("campo","tipo");
        joCampo.put("valor",this.getTipo());
        joCampo.put("tipo","string");
        jaCamposAccion.add(joCampo);
        joCampo=new JSONObject();
        joCampo.put("campo","estado");
        joCampo.put("valor",this.getEstado());
        joCampo.put("tipo","string");
        jaCamposAccion.add(joCampo);
                        
        //arma la accion para la insercion
        joCat.put("tabla", "categoria");
        joCat.put("camposAccion",jaCamposAccion);
        // retornaId asks the database layer to send the generated key back as "claveGenerada",
        // which is read after the insert.
        joCat.put("retornaId",true);
        
        //arma las consultas
        jaConsulta.add(joConsulta); 
        jaAcciones.add(joCat);
        
        //arma los parametros de la transaccion
        joParametros.put("jsonConsulta",jaConsulta);
        // For an insert, jsonPrincipal is an array of actions. actualizarCategoria passes a single
        // action map under the same key.
        joParametros.put("jsonPrincipal",jaAcciones);
        
        //arma el llamado para la transaccion
        joCategoria.put("accion", "grabar");
        joCategoria.put("jsonParametros", joParametros);
        
        try{            
            licenciaHost = new LicenciaHostSinc();
            JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
            dataBase = new DataBase((String)joLH.get("tipoBD"), (String)joLH.get("nombreBD"), 
                    (String)joLH.get("usuarioBD"), (String)joLH.get("passwordBD"), 
                    (String)joLH.get("hostBD"), (Integer)joLH.get("puertoBD"));
            
            //ejecuta la consulta a la bd
            joResultado = dataBase.grabarGeneral(joParametros, true);
            System.out.println("dev - joResultado insert categoria: "+ joResultado.toString());
            
        }catch(Exception e){
            logImportacion.escribirLog("importacionPos", "Error en la conexion a Base de Datos",e);
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en conexion a Base de datos grabando categoria");                
            joRespuesta.put("codigoDB", "5"); 
            return joRespuesta;
        }   

        //validar resultado
        if((boolean) joResultado.get("resultado")){
            joRespuesta.put("resultado",true);
            // toString before parseInt accepts the key whether it comes back as a number or a
            // string; for example Long 45 becomes "45" and then 45.
            joRespuesta.put("id",Integer.parseInt(joResultado.get("claveGenerada").toString()));
        }else{   
            joRespuesta.put("resultado",false);
            // A fixed message replaces the database message, but the codigoDB from the database is
            // still passed through.
            joRespuesta.put("mensaje","Error grabando categoria");
            joRespuesta.put("codigoDB", joResultado.get("codigoDB")); 
        }

        return joRespuesta;
        
    }
    
    /**
     * Updates every column except id on the local row whose id equals this.id, using
     * DataBase.actualizarGeneral. On success it returns this.id as "id".
     */
    public JSONObject actualizarCategoria(){

        JSONObject joCategoria = new JSONObject();
        JSONObject joConsulta = new JSONObject();
        JSONObject joCampo = new JSONObject();
        JSONObject joCat = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONObject joResultado = new JSONObject();

        JSONArray jaConsulta = new JSONArray();
        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaAcciones = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();

        PosWSServiceLocatorSinc slWSPos = null;
        PosWSSinc posWS = null;
        
        //campos para la accion
        joCampo.put("campo","nombre");
        joCampo.put("valor",this.getNombre());
        joCampo.put("tipo","string");
        jaCamposAccion.add(joCampo);
        joCampo=new JSONObject();
        joCampo.put("campo","codigo");
        joCampo.put("valor",this.getCodigo());
        joCampo.put("tipo","string");
        jaCamposAccion.add(joCampo);
        joCampo=new JSONObject();        
        joCampo.put("campo","id_categoria_padre");
        joCampo.put("valor",Integer.toString(this.getIdCategoriaPadre()));
        joCampo.put("tipo","int");
        jaCamposAccion.add(joCampo);
        joCampo=new JSONObject();
        joCampo.put("campo","nivel");
        joCampo.put("valor",Integer.toString(this.getNivel()));
        joCampo.put("tipo","int");
        jaCamposAccion.add(joCampo);
        joCampo=new JSONObject();
        joCampo.put("campo","tipo");
        joCampo.put("valor",this.getTipo());
        joCampo.put("tipo","string");
        jaCamposAccion.add(joCampo);
        joCampo=new JSONObject();
        joCampo.put("campo","estado");
        joCampo.put("valor",this.getEstado());
        joCampo.put("tipo","string");
        jaCamposAccion.add(joCampo);
        
        //condiciones para la accion de actualizacion
        joCondicion.put("campo","id");
        joCondicion.put("valor",Integer.toString(this.getId()));
        joCondicion.put("tipo","int");
        joCondicion.put("operador","=");
        jaCondiciones.add(joCondicion);
        
        //arma la accion para la actualizacion
        joCat.put("tabla", "categoria");
        joCat.put("camposAccion",jaCamposAccion);
        joCat.put("condiciones",jaCondiciones);
        
        //arma las consultas
        jaConsulta.add(joConsulta); 
        
        //arma los parametros de la transaccion
        joParametros.put("jsonConsulta",jaConsulta);
        // The single action map goes in here directly, not wrapped in an array as in
        // grabarCategoria.
        joParametros.put("jsonPrincipal",joCat);
        
        //arma el llamado para la transaccion
        joCategoria.put("accion", "actualizar");
        joCategoria.put("jsonParametros", joParametros);
        
        //conecta a la base de datos local
        try{
            licenciaHost = new LicenciaHostSinc();
            JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
            // The connection is built from the license map exactly as in the insert and lookup
            // paths, with the same type requirements.
            dataBase = new DataBase((String)joLH.get("tipoBD"), (String)joLH.get("nombreBD"), 
                    (String)joLH.get("usuarioBD"), (String)joLH.get("passwordBD"), 
                    (String)joLH.get("hostBD"), (Integer)joLH.get("puertoBD"));
            
            //ejecuta la consulta a la bd
            joResultado = dataBase.actualizarGeneral(joParametros, true);
            System.out.println("dev - joResultado insert categoria: "+ joResultado.toString());
            
        }catch(Exception e){
            logImportacion.escribirLog("importacionPos", "Error en la conexion a Base de Datos",e);
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en conexion a Base de datos grabando categoria");                
            joRespuesta.put("codigoDB", "5"); 
            return joRespuesta;            
        }   

        //validar resultado
        if((boolean) joResultado.get("resultado")){
            joRespuesta.put("resultado",true);
            joRespuesta.put("id",this.getId());
        }else{   
            joRespuesta.put("resultado",false);
            joRespuesta.put("mensaje",joResultado.get("mensaje"));
            joRespuesta.put("codigoDB", joResultado.get("codigoDB")); 
        }

        return joRespuesta;
        
    }
    
    public String getNombre(){
        return nombre;
    }
    
    public String getCodigo(){
        return codigo;
    }
    
    public int getIdCategoriaPadre(){
        return idCategoriaPadre;
    }
    
    public String getTipo(){
        return tipo;
    }
    
    public int getNivel(){
        return nivel;
    } 
    
    public String getEstado(){
        return estado;
    }
    
    public void setId(int id){
        this.id=id;
    }
    
    public void setNombre(String nombre){
        this.nombre=nombre;
    }
    
    public void setCodigo(String codigo){
        this.codigo=codigo;
    }
    
    public void setIdCategoriaPadre(int idCategoriaPadre){
        this.idCategoriaPadre=idCategoriaPadre;
    }
    
    public void setTipo(String tipo){
        this.tipo=tipo;
    }
    
    public void setNivel(int nivel){
        this.nivel=nivel;
    }
    
    public void setEstado(String estado){
        this.estado=estado;
    }

	/**
	 * An overload with no arguments that looks up this.id through the PosWS port and fills the
	 * same fields as consultarCategoria(String). Failures are only printed, so callers cannot tell
	 * a failed lookup from a row that simply kept its old values.
	 */
	public void consultarCategoria(){
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joCategoria = new JSONObject();
		JSONObject joResultado= new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		PosWSServiceLocator slWSPos=null;
		PosWS posWS=null;
		
		jaCampos.add("nombre");
		jaCampos.add("codigo");
		jaCampos.add("id_categoria_padre");
		jaCampos.add("tipo");
		jaCampos.add("nivel");
		jaCampos.add("estado");
		
		joCondicion.put("campo","id");
		joCondicion.put("valor",Integer.toString(this.getId()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "categoria");				
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joCategoria.put("accion", "consultar");
		joCategoria.put("jsonParametros", joParametros);
		try{
			slWSPos=new PosWSServiceLocator();
			posWS=slWSPos.getPosWSPort();
			joResultado=(JSONObject) new JSONParser().parse(posWS.WSPos("general", joCategoria.toString()));
		}
		catch(Exception e){
			System.out.println("Error en conexion a WebService parametro");
			e.printStackTrace();
			// Returns silently after the stack trace; the fields are left as they were.
			return;
		}	
		
		// The "true" string comparison matches buscarCategoria, so a Boolean or a string flag is
		// accepted.
		if (joResultado.get("resultado").toString().equals("true")){
			joSalidaConsulta= (JSONObject) joResultado.get("salidaConsulta");
			
			this.setNombre((String) joSalidaConsulta.get("nombre"));
			this.setCodigo((String) joSalidaConsulta.get("codigo"));
			// The same numeric-string rule applies; a bad value throws NumberFormatException to
			// the caller.
			this.setIdCategoriaPadre(Integer.parseInt((String) joSalidaConsulta.get("id_categoria_padre")));
			this.setTipo((String) joSalidaConsulta.get("tipo"));
			this.setNivel(Integer.parseInt((String) joSalidaConsulta.get("nivel")));
			this.setEstado((String) joSalidaConsulta.get("estado"));				
			}
		else
			System.out.println("sin registros");	
	}
}
