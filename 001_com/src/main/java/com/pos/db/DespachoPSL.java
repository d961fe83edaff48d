/*
 * Keeps one row of the despacho_psl table in memory and moves it to and from a remote POS web
 * service as JSON. Each operation builds a request with an "accion" name and a "jsonParametros"
 * object (table, fields with a value and a type tag, where-conditions), sends it through WSPos on
 * the "general" channel, parses the reply, and reduces it to a small JSONObject with a boolean
 * "resultado" and, on failure, a "mensaje". The instance fields are the shared state: setters fill
 * them before a save or update, and consultarDespachoPSL overwrites them from the reply. The id
 * field ties the calls together: grabarDespachoPSL stores the generated key there, and the update
 * and delete calls filter by it, so the row's id must be known first through consultar, grabar or
 * setId. Connection errors are logged and returned rather than thrown, but the number parsing of
 * reply values runs outside the try blocks and can throw.
 */
package com.pos.db;

import com.pos.util.LogSincronizacion;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class DespachoPSL {
    /**
     * Row key of despacho_psl, where zero means not yet known. consultarDespachoPSL filters by it
     * only when it is greater than zero, grabarDespachoPSL replaces it with the generated key, and
     * the three update methods and eliminarDespachoPSL always send it as the "id =" condition.
     */
    private int id;
    private String impcompania;
    private String imptipodocu;
    private String imptipocons;
    private String impconsecutivo;
    private String consDespacho; // concatenacion de imptipocons - impconsecutivo
    private String tipoConsecutivoPedido;
    private String numeroPedido;
    private String consPedido; //concatenacion de tipoConsecutivoPedido - numeroPedido
    private String fecha;
    private String fechaDespacho;
    private int idAlmacenOrigen;
    private int idAlmacenDestino;
    private String idUsuario;
    private String idUsuarioCierre;
    private String idUsuarioPSL;
    /**
     * Item counts are ints and the two quantities below are doubles; both are sent as text through
     * Integer.toString and Double.toString, so 5 becomes "5", 12.5 becomes "12.5" and a whole 12.0
     * becomes "12.0".
     */
    private int cantidadItemPSL;
    private int cantidadItemDespacho;
    private double cantidadPedido;
    private double cantidadDespacho;
    private String detalle;
    private String comentario;
    private String estado;
    private String estadoPicking;
    /**
     * Only actualizarEstadoDespachoPSL writes this column, and only when the value is above zero,
     * so a zero held here never reaches the table through this class.
     */
    private int identificador;
    
    DataBase dataBaseExt;
    /**
     * Every catch block in the request methods writes through this logger with the category "pos"
     * and the caught exception.
     */
    LogSincronizacion logSincronizacion = new LogSincronizacion();
    String strArchivoLog = "importacionPicking";
    
    //para ingresar a WebService
    com.pos.Pos.PosWSServiceLocator slWSPos;
	/**
	 * The locator and port are rebuilt at the start of each request, so these fields only hold the
	 * last connection used and carry nothing needed between calls.
	 */
	com.pos.Pos.PosWS posWS;
    
    /**
     * Empty strings and zeros are the "not set" markers that the length() > 0 and > 0 checks in
     * the query and update methods rely on. Those checks call length() on the string fields, so
     * the fields must not be null when the methods run.
     */
    public DespachoPSL(){
        this.id = 0;
        this.impcompania = "";
        this.imptipodocu = "";
        this.imptipocons = "";
        this.impconsecutivo = "";
        this.consDespacho = "";
        this.tipoConsecutivoPedido = "";
        this.numeroPedido = "";
        this.consPedido = "";
        this.fecha = "";
        this.fechaDespacho = "";
        this.idAlmacenOrigen = 0;
        this.idAlmacenDestino = 0;
        this.idUsuario = "";
        this.idUsuarioCierre = "";
        this.idUsuarioPSL = "";
        this.cantidadItemPSL = 0;
        this.cantidadItemDespacho = 0;
        this.cantidadPedido = 0;
        this.cantidadDespacho = 0;
        this.detalle = "";
        this.comentario = "";
        this.estado = "";
        this.estadoPicking = "";
        this.identificador = 0;
    }
    
    /**
     * Reads one despacho_psl row filtered by whichever of id, imptipocons and impconsecutivo are
     * set, copies its columns into this object's fields, and returns resultado true with the raw
     * row under salidaConsulta. A connection or parse failure returns false with a message
     * instead.
     */
    public JSONObject consultarDespachoPSL(){
    	//Objetos
        JSONObject joRespuesta = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joAccion = new JSONObject();
        
        //Arrays
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        
        //cargar los campos a consultar
        jaCampos.add("id");
        jaCampos.add("impcompania");
        jaCampos.add("imptipodocu");
        jaCampos.add("imptipocons");
        jaCampos.add("impconsecutivo");
        // The service evaluates this as a column expression with an alias, so the joined text
        // comes back ready to use. For example, imptipocons "A" and impconsecutivo "15" give
        // cons_despacho "A - 15". The pedido alias two lines below is built the same way.
        jaCampos.add("imptipocons || ' - ' || impconsecutivo as cons_despacho");
        jaCampos.add("tipo_consecutivo_pedido");
        jaCampos.add("numero_pedido");
        jaCampos.add("tipo_consecutivo_pedido || ' - ' || numero_pedido as cons_pedido");
        jaCampos.add("fecha");
        jaCampos.add("fecha_despacho");
        jaCampos.add("id_almacen_origen");
        jaCampos.add("id_almacen_destino");
        jaCampos.add("id_usuario");
        jaCampos.add("id_usuario_cierre");
        jaCampos.add("id_usuario_psl");
        jaCampos.add("cantidad_item_psl");
        jaCampos.add("cantidad_item_despacho");
        jaCampos.add("cantidad_pedido");
        jaCampos.add("cantidad_despacho");
        jaCampos.add("detalle");
        jaCampos.add("comentario");
        jaCampos.add("estado");
        jaCampos.add("estado_picking");
        jaCampos.add("identificador");
        
        //condiciones para el where
        if (this.getId() > 0){
        	joCondicion = new JSONObject();
            joCondicion.put("campo", "id");
            joCondicion.put("valor", Integer.toString(this.getId()));
            joCondicion.put("tipo", "int");
            joCondicion.put("operador", "=");
            jaCondiciones.add(joCondicion);
        }
        
        if (this.getImptipocons().length() > 0){
        	joCondicion = new JSONObject();
            joCondicion.put("campo", "imptipocons");
            joCondicion.put("valor", this.getImptipocons());
            joCondicion.put("tipo", "string");
            joCondicion.put("operador", "=");
            jaCondiciones.add(joCondicion);
        }
        if (this.getImpconsecutivo().length() > 0){
            joCondicion = new JSONObject();
            joCondicion.put("campo", "impconsecutivo");
            joCondicion.put("valor", this.getImpconsecutivo());
            joCondicion.put("tipo", "string");
            joCondicion.put("operador", "=");
            jaCondiciones.add(joCondicion);
        }
        
        joParametros.put("tabla", "despacho_psl");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);
        
        joAccion.put("accion", "consultar");
        joAccion.put("jsonParametros", joParametros);
        
        // Both handles are cleared so that a failure inside the try leaves no connection from an
        // earlier call in the fields.
        slWSPos = null;
		posWS = null;
		JSONObject joResultado = new JSONObject();
		
		try {
			slWSPos = new com.pos.Pos.PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			// The raw reply string is parsed and cast to a JSONObject. A parse error or a reply
			// that is not an object throws inside the try, and the catch reports it the same way
			// as a connection failure.
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joAccion.toString()));
			System.out.println("lpq - jsonResultado en consultarDespachoPSL: "+joResultado.toString());
		} catch (Exception e) {
			logSincronizacion.escribirLog("pos", "Error en conexion a WebService en consultar pedido", e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en conexiï3n a WebService en consultarDespacho");
			return joRespuesta;
		}
		
		// Any reply whose resultado is not the text "true" is reported as "no rows", whatever the
		// service's own reason was.
		if (!joResultado.get("resultado").toString().equals("true")){
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "No existen registros en despacho_psl");
			return joRespuesta;
		}
        
		// salidaConsulta is read as a single object of column values keyed by column name or
		// alias, so only one row's data is taken from the reply.
		JSONObject joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");
		
		// Each value is cast to String, and the numbers are parsed from text. These lines are
		// outside the try, so a missing or non-numeric value throws NumberFormatException (or
		// ClassCastException if the value is not a string) to the caller. Fields are overwritten
		// in this order, so a failure partway leaves earlier fields already replaced.
		this.setId    (Integer.parseInt( (String)joSalidaConsulta.get("id")));
		this.setImpcompania((String)joSalidaConsulta.get("impcompania"));
		this.setImptipodocu((String)joSalidaConsulta.get("imptipodocu"));
		this.setImptipocons((String)joSalidaConsulta.get("imptipocons"));
		this.setImpconsecutivo((String)joSalidaConsulta.get("impconsecutivo"));
		this.setConsDespacho((String)joSalidaConsulta.get("cons_despacho"));
		this.setConsPedido((String)joSalidaConsulta.get("cons_pedido"));
		this.setFecha((String)joSalidaConsulta.get("fecha"));
		this.setFechaDespacho((String)joSalidaConsulta.get("fecha_despacho"));
		this.setIdAlmacenOrigen(Integer.parseInt((String)joSalidaConsulta.get("id_almacen_origen")));
		this.setIdAlmacenDestino(Integer.parseInt((String)joSalidaConsulta.get("id_almacen_destino")));
		this.setIdUsuario((String)joSalidaConsulta.get("id_usuario"));
		this.setIdUsuarioCierre((String)joSalidaConsulta.get("id_usuario_cierre"));
		this.setIdUsuarioPSL((String)joSalidaConsulta.get("id_usuario_psl"));
		this.setCantidadItemPSL(Integer.parseInt((String)joSalidaConsulta.get("cantidad_item_psl")));
		this.setCantidadItemDespacho(Integer.parseInt((String)joSalidaConsulta.get("cantidad_item_despacho")));
		this.setCantidadPedido(Double.parseDouble((String)joSalidaConsulta.get("cantidad_pedido")));
		this.setCantidadDespacho(Double.parseDouble((String)joSalidaConsulta.get("cantidad_despacho")));
		this.setDetalle((String)joSalidaConsulta.get("detalle"));
		this.setComentario((String)joSalidaConsulta.get("comentario"));
		this.setEstado((String)joSalidaConsulta.get("estado"));
		this.setEstadoPicking((String)joSalidaConsulta.get("estado_picking"));
		this.setIdentificador(Integer.parseInt((String)joSalidaConsulta.get("identificador")));

		// The same row object is returned, so callers can read its columns directly as well as
		// through the getters.
		joRespuesta.put("resultado", true);
		joRespuesta.put("salidaConsulta", joSalidaConsulta);
        
        return joRespuesta;
    }
    
    /**
     * Inserts a new despacho_psl header from the current fields, asks the service for the
     * generated key, stores it in id, and returns it under "id". The dispatch-side values are not
     * sent here: cantidad_item_despacho, cantidad_despacho, fecha_despacho, id_usuario_cierre,
     * comentario and identificador are written later by the update methods.
     */
    public JSONObject grabarDespachoPSL(){
        JSONObject joRespuesta = new JSONObject();
        
        JSONObject joCampo = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joDespPSL = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joConsulta = new JSONObject();
        JSONObject joAccion = new JSONObject();
        
        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        JSONArray jaAcciones = new JSONArray();
        JSONArray jaConsultas = new JSONArray();
        
        joCampo.put("campo", "impcompania");
        joCampo.put("valor", this.getImpcompania());
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo", "imptipodocu");
        joCampo.put("valor", this.getImptipodocu());
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo", "imptipocons");
        joCampo.put("valor", this.getImptipocons());
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo", "impconsecutivo");
        joCampo.put("valor", this.getImpconsecutivo());
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo", "tipo_consecutivo_pedido");
        joCampo.put("valor", this.getTipoConsecutivoPedido());
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo", "numero_pedido");
        joCampo.put("valor", this.getNumeroPedido());
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo", "fecha");
        joCampo.put("valor", this.getFecha());
        // fecha goes as plain text tagged timestamp, with no formatting in this class, so it must
        // already be in a form the service accepts.
        joCampo.put("tipo", "timestamp");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo", "id_almacen_origen");
        joCampo.put("valor", Integer.toString(this.getIdAlmacenOrigen()));
        joCampo.put("tipo", "int");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo", "id_almacen_destino");
        joCampo.put("valor", Integer.toString(this.getIdAlmacenDestino()));
        joCampo.put("tipo", "int");
        jaCamposAccion.add(joCampo);
        
        // id_usuario is the only field skipped when empty; every other string here is sent even as
        // an empty string.
        if (this.getIdUsuario().length() > 0){
            joCampo = new JSONObject();
            joCampo.put("campo", "id_usuario");
            joCampo.put("valor", this.getIdUsuario());
            joCampo.put("tipo", "string");
            jaCamposAccion.add(joCampo);
        }
        
        joCampo = new JSONObject();
        joCampo.put("campo", "id_usuario_psl");
        joCampo.put("valor", this.getIdUsuarioPSL());
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo", "cantidad_item_psl");
        joCampo.put("valor", Integer.toString( this.getCantidadItemPSL()));
        joCampo.put("tipo", "int");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo", "cantidad_pedido");
        joCampo.put("valor", Double.toString( this.getCantidadPedido()));
        joCampo.put("tipo","double");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo", "detalle");
        joCampo.put("valor", this.getDetalle());
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo", "estado");
        joCampo.put("valor", this.getEstado());
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo", "estado_picking");
        joCampo.put("valor", this.getEstadoPicking());
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);
        
        joDespPSL.put("tabla","despacho_psl");
        joDespPSL.put("camposAccion", jaCamposAccion);
        // retornaId asks the service to return the new row's key, which is read below as
        // claveGenerada.
        joDespPSL.put("retornaId", true);
        
        // For the insert, jsonPrincipal is an array of actions, which here holds just this one.
        jaAcciones.add(joDespPSL);
        
        // Along with the insert, the request sends a lookup on the same table keyed by the
        // imptipocons and impconsecutivo pair, carried under jsonConsulta.
        joCondicion.put("campo", "imptipocons");
        joCondicion.put("valor",this.getImptipocons());
        joCondicion.put("tipo", "string");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        
        joCondicion = new JSONObject();
        joCondicion.put("campo", "impconsecutivo");
        joCondicion.put("valor", this.getImpconsecutivo());
        joCondicion.put("tipo", "string");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        
        joConsulta.put("tabla", "despacho_psl");
        joConsulta.put("condiciones", jaCondiciones);
        
        jaConsultas.add(joConsulta);
        
        joParametros.put("jsonConsulta", jaConsultas);
        joParametros.put("jsonPrincipal", jaAcciones);
        
        joAccion.put("accion", "grabar");
        joAccion.put("jsonParametros", joParametros);
        
        System.out.println("lpq - joParametros grabarDespachoPSL: "+joParametros.toString());
        
        //Ejecutar llamado a accion en WS
		JSONObject joResultado = new JSONObject();
		
		try {
			slWSPos = new com.pos.Pos.PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joAccion.toString()));
			System.out.println("lpq - jsonResultado en grabarDespachPSL: "+joResultado.toString());
		} catch (Exception e) {
		    e.printStackTrace();
			logSincronizacion.escribirLog("pos", "Error guardando encabezado de despacho PSL", e);
			joRespuesta.put("resultado",false);
			joRespuesta.put("mensaje", "Error en la conexion a WebService grabando encabezado despacho_psl");
            // "5" marks a connection or parse failure. When the service itself reports failure,
            // its own codigoDB is passed through instead.
            joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		
		//Traer resultado
		if (!joResultado.get("resultado").toString().equals("true")){
			//Error grabando despacho
			joRespuesta.put("resultado",false);
			// The service's message gets the table name appended, so a reply message "X" is
			// returned as "X despacho_psl".
			joRespuesta.put("mensaje", joResultado.get("mensaje") + " despacho_psl");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
			return joRespuesta;
		}
		
		// The key is read through toString, so a reply holding it as a number or as text parses
		// the same way. This line is outside the try, so a missing key throws to the caller.
		// Storing it in id lets later update and delete calls target the new row.
		int intIdDespacho = Integer.parseInt(joResultado.get("claveGenerada").toString());
		
		this.setId(intIdDespacho);
		
		//Si todo va bien se devualve el id
		joRespuesta.put("resultado",true);
        joRespuesta.put("id", intIdDespacho);
		return joRespuesta;
    }
    
    /**
     * Overwrites cantidad_item_psl, cantidad_item_despacho and cantidad_pedido on the row matching
     * id. All three are always sent, so zeros held in the fields are written as zeros.
     */
    public JSONObject actualizarCantidadPedidoDespachoPSL(){
        JSONObject joRespuesta = new JSONObject();
        
        JSONObject joCampo = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joDesp = new JSONObject();
        JSONObject joConsulta = new JSONObject();
        JSONObject joAccion = new JSONObject();
        
        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        JSONArray jaConsultas = new JSONArray();
        
        joCampo = new JSONObject();
        joCampo.put("campo", "cantidad_item_psl");
        joCampo.put("valor", Integer.toString(this.getCantidadItemPSL()));
        joCampo.put("tipo","int");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo", "cantidad_item_despacho");
        joCampo.put("valor", Integer.toString(this.getCantidadItemDespacho()));
        joCampo.put("tipo", "int");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo", "cantidad_pedido");
        joCampo.put("valor", Double.toString(this.getCantidadPedido()));
        joCampo.put("tipo", "double");
        jaCamposAccion.add(joCampo);
        
        joCondicion.put("campo", "id");
        joCondicion.put("valor", Integer.toString(this.getId()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        
        // Here jsonPrincipal is a single object that carries its own condiciones, whereas the
        // insert sends an array of actions without conditions.
        joDesp.put("tabla", "despacho_psl");
        joDesp.put("camposAccion", jaCamposAccion);
        joDesp.put("condiciones", jaCondiciones);
        
        // The lookup list holds one empty object, since no lookup conditions are built for an
        // update.
        jaConsultas.add(joConsulta);
        
        joParametros.put("jsonConsulta", jaConsultas);
        joParametros.put("jsonPrincipal", joDesp);
        
        joAccion.put("accion","actualizar");
        joAccion.put("jsonParametros", joParametros);
        
        System.out.println(
            "lpq - joParametros en actualizarCantidadPedidoDespachoPSL: "+joParametros.toString());
        
        //Ejecutar llamado a accion en WS
		JSONObject joResultado = new JSONObject();
		
		try {
			slWSPos = new com.pos.Pos.PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joAccion.toString()));
			System.out.println("lpq - jsonResultado en actualizarCantidadPedidoDespachoPSL: "+joResultado.toString());
		} catch (Exception e) {
			logSincronizacion.escribirLog("pos", "Error conectando a base de datos actualizando item_despacho_psl", e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error conectando a base de datos actualizando item_despacho_psl");
			return joRespuesta;
		}
		
		//Traer resultado
		if (!joResultado.get("resultado").toString().equals("true")){
			//Error actualizando despacho
			joRespuesta.put("resultado",false);
			// The service's own message is dropped and a fixed text is returned, so callers cannot
			// tell one service-side failure from another.
			joRespuesta.put("mensaje", "Error actualizando item_despacho_psl");
			return joRespuesta;
		}
        
        joRespuesta.put("resultado", true);
        return joRespuesta;
    }
    
    /**
     * Overwrites cantidad_item_despacho and cantidad_despacho on the row matching id, leaving the
     * order-side quantities untouched. actualizarCantidadPedidoDespachoPSL also writes
     * cantidad_item_despacho, so when both run, the value from the later call is the one that
     * remains.
     */
    public JSONObject actualizarCantidadDespachoPSL(){
    	//Inicializar variables
        JSONObject joRespuesta = new JSONObject();
        
        JSONObject joCampo = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joDesp = new JSONObject();
        JSONObject joConsulta = new JSONObject();
        JSONObject joAccion = new JSONObject();
        
        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        JSONArray jaConsultas = new JSONArray();
        
        joCampo = new JSONObject();
        joCampo.put("campo", "cantidad_item_despacho");
        joCampo.put("valor", Integer.toString(this.getCantidadItemDespacho()));
        joCampo.put("tipo", "int");
        jaCamposAccion.add(joCampo);
        
        joCampo = new JSONObject();
        joCampo.put("campo", "cantidad_despacho");
        joCampo.put("valor", Double.toString(this.getCantidadDespacho()));
        joCampo.put("tipo", "double");
        jaCamposAccion.add(joCampo);
        
        // The row is chosen only by id, so setId or a prior consult or save must have set it to
        // the intended row.
        joCondicion.put("campo", "id");
        joCondicion.put("valor", Integer.toString(this.getId()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        
        joDesp.put("tabla", "despacho_psl");
        joDesp.put("camposAccion", jaCamposAccion);
        joDesp.put("condiciones", jaCondiciones);
        
        jaConsultas.add(joConsulta);
        
        joParametros.put("jsonConsulta", jaConsultas);
        joParametros.put("jsonPrincipal", joDesp);
        
        joAccion.put("accion", "actualizar");
        joAccion.put("jsonParametros", joParametros);
        
        System.out.println(
            "lpq - joParametros en actualizarCantidadDespachoPSL: "+joParametros.toString());
        
        //Ejecutar llamado a accion en WS
		JSONObject joResultado = new JSONObject();
		
		try {
			slWSPos = new com.pos.Pos.PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joAccion.toString()));
			System.out.println("lpq - jsonResultado en actualizarCantidadDespachoPSL: "+joResultado.toString());
		} catch (Exception e) {
			logSincronizacion.escribirLog("pos", "Error conectando a base de datos actualizando item_despacho_psl", e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error conectando a base de datos actualizando item_despacho_psl");
			return joRespuesta;
		}
		
		//Traer resultado
		if (!joResultado.get("resultado").toString().equals("true")){
			//Error actualizando despacho
			joRespuesta.put("resultado",false);
			// This text is identical to the one in actualizarCantidadPedidoDespachoPSL, so the
			// message alone does not show which of the two updates failed.
			joRespuesta.put("mensaje", "Error actualizando item_despacho_psl");
			return joRespuesta;
		}
        
        joRespuesta.put("resultado", true);
        return joRespuesta;
        
    }
    
    /**
     * Partial update of state, user, date, identifier and comment columns on the row matching id.
     * Only fields that are non-empty, or identificador above zero, are sent, so this method can
     * set these columns but never clear them back to empty or zero.
     */
    public JSONObject actualizarEstadoDespachoPSL(){
    	//Inicializar variables
        JSONObject joRespuesta = new JSONObject();
        
        JSONObject joCampo = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joDesp = new JSONObject();
        JSONObject joConsulta = new JSONObject();
        JSONObject joAccion = new JSONObject();
        
        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        JSONArray jaConsultas = new JSONArray();
        
        // For example, with estado and fechaDespacho set and everything else empty or zero, the
        // request carries exactly two fields: estado tagged string and fecha_despacho tagged
        // timestamp.
        if (this.getEstado().length() > 0){
            joCampo = new JSONObject();
    		joCampo.put("campo", "estado");
    		joCampo.put("valor", this.getEstado());
    		joCampo.put("tipo", "string");
            jaCamposAccion.add(joCampo);
        }
        if (this.getEstadoPicking().length() > 0){
            joCampo = new JSONObject();
    		joCampo.put("campo", "estado_picking");
    		joCampo.put("valor", this.getEstadoPicking());
    		joCampo.put("tipo", "string");
            jaCamposAccion.add(joCampo);
        }
        if (this.getIdUsuario().length() > 0){
            joCampo = new JSONObject();
    		joCampo.put("campo", "id_usuario");
    		joCampo.put("valor", this.getIdUsuario());
    		joCampo.put("tipo", "string");
            jaCamposAccion.add(joCampo);
        }
        if (this.getIdUsuarioCierre().length() > 0){
            joCampo = new JSONObject();
    		joCampo.put("campo", "id_usuario_cierre");
    		joCampo.put("valor", this.getIdUsuarioCierre());
    		joCampo.put("tipo", "string");
            jaCamposAccion.add(joCampo);
        }
        if (this.getFechaDespacho().length() > 0){
            joCampo = new JSONObject();
    		joCampo.put("campo", "fecha_despacho");
    		joCampo.put("valor", this.getFechaDespacho());
    		joCampo.put("tipo", "timestamp");
            jaCamposAccion.add(joCampo);
        }
        
        // Unlike the string fields, identificador is tested against zero, so negative values are
        // also left out.
        if (this.getIdentificador() > 0){
            joCampo = new JSONObject();
    		joCampo.put("campo", "identificador");
    		joCampo.put("valor", Integer.toString(this.getIdentificador()));
    		joCampo.put("tipo", "int");
            jaCamposAccion.add(joCampo);
        }
        
        if (this.getComentario().length() > 0){
            joCampo = new JSONObject();
    		joCampo.put("campo", "comentario");
    		joCampo.put("valor", this.getComentario());
    		joCampo.put("tipo", "string");
            jaCamposAccion.add(joCampo);
        }
        
        // The where-condition is added regardless of how many fields were collected above, so the
        // request is sent even when camposAccion is empty.
        joCondicion.put("campo", "id");
        joCondicion.put("valor", Integer.toString(this.getId()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        
        joDesp.put("tabla", "despacho_psl");
        joDesp.put("camposAccion", jaCamposAccion);
        joDesp.put("condiciones", jaCondiciones);
        
        jaConsultas.add(joConsulta);
        
        joParametros.put("jsonConsulta", jaConsultas);
        joParametros.put("jsonPrincipal", joDesp);
        
        joAccion.put("accion", "actualizar");
        joAccion.put("jsonParametros", joParametros);
        
        System.out.println("lpq - joParametros en actualizarEstadoDespachoPSL: "+joAccion.toString());
        
        //Ejecutar llamado a accion en WS
		JSONObject joResultado = new JSONObject();
		
		try {
			slWSPos = new com.pos.Pos.PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joAccion.toString()));
			System.out.println("lpq - jsonResultado en actualizarEstadoDespachoPSL: "+joResultado.toString());
		} catch (Exception e) {
			logSincronizacion.escribirLog("pos", "Error conectando a WebService actualizando estado despacho_psl", e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error conectando a base de datos actualizando estado despacho_psl");
			return joRespuesta;
		}
		
		// Any reply not marked "true" is reduced to the same fixed message, and the service's own
		// details are not passed on.
		if (!joResultado.get("resultado").toString().equals("true")){
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error actualizando estado despacho_psl");
			return joRespuesta;
		}
        
        joRespuesta.put("resultado", true);
        return joRespuesta;
    }
    
    /**
     * Deletes the despacho_psl row matching id and returns resultado true or false with a fixed
     * message. No fields other than id are read.
     */
    public JSONObject eliminarDespachoPSL(){
        JSONObject joRespuesta = new JSONObject();
        
        JSONObject joCondicion = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joAccion = new JSONObject();
        
        JSONArray jaCondiciones = new JSONArray();
        
        joCondicion = new JSONObject();
        joCondicion.put("campo", "id");
        joCondicion.put("valor", Integer.toString(this.getId()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        
        joParametros.put("tabla", "despacho_psl");
        joParametros.put("condiciones", jaCondiciones);
        
        joAccion.put("accion", "eliminar");
        joAccion.put("jsonParametros", joParametros);
        
        //Ejecutar llamado a accion en WS
        System.out.println("lpq - \n joParametros eliminarDespachoPSL: "+joParametros.toString()+"\n\n");
		JSONObject joResultado = new JSONObject();
        
		// The catch does not return, so control always reaches the check below. Either the parsed
		// reply or the empty joResultado decides the outcome.
		try {
			slWSPos = new com.pos.Pos.PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joAccion.toString()));
			System.out.println("lpq - jsonResultado en eliminarDespachPSL: "+joResultado.toString());
		} catch (Exception e) {
			logSincronizacion.escribirLog("pos", "Error eliminando despacho_psl and asignarDespacho", e);
			System.err.println("lpq - \n\n Error eliminando despacho_psl\n\n");
		}
		
		// si la llamada fallo, joResultado queda vacio y se reporta como problema
		if (!"true".equals(String.valueOf(joResultado.get("resultado")))){
			// Service-side refusals and connection failures both end here with the same message,
			// because an empty result and a false result are tested by the same comparison.
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Problema eliminando el despacho");
			return joRespuesta;
		}
        
        joRespuesta.put("resultado", true);
        return joRespuesta;
    }

    /**
     * Plain accessors with no validation or conversion. Setting a string field to null makes the
     * length() checks in consultarDespachoPSL, grabarDespachoPSL and actualizarEstadoDespachoPSL
     * throw when those methods run.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImpcompania() {
        return impcompania;
    }

    public void setImpcompania(String impcompania) {
        this.impcompania = impcompania;
    }

    public String getImptipodocu() {
        return imptipodocu;
    }

    public void setImptipodocu(String imptipodocu) {
        this.imptipodocu = imptipodocu;
    }

    public String getImptipocons() {
        return imptipocons;
    }

    public void setImptipocons(String imptipocons) {
        this.imptipocons = imptipocons;
    }

    public String getImpconsecutivo() {
        return impconsecutivo;
    }

    public void setImpconsecutivo(String impconsecutivo) {
        this.impconsecutivo = impconsecutivo;
    }

    public String getTipoConsecutivoPedido() {
        return tipoConsecutivoPedido;
    }

    public void setTipoConsecutivoPedido(String tipoConsecutivoPedido) {
        this.tipoConsecutivoPedido = tipoConsecutivoPedido;
    }

    public String getNumeroPedido() {
        return numeroPedido;
    }

    public void setNumeroPedido(String numeroPedido) {
        this.numeroPedido = numeroPedido;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getFechaDespacho() {
        return fechaDespacho;
    }

    public void setFechaDespacho(String fechaDespacho) {
        this.fechaDespacho = fechaDespacho;
    }

    public int getIdAlmacenOrigen() {
        return idAlmacenOrigen;
    }

    public void setIdAlmacenOrigen(int idAlmacenOrigen) {
        this.idAlmacenOrigen = idAlmacenOrigen;
    }

    public int getIdAlmacenDestino() {
        return idAlmacenDestino;
    }

    public void setIdAlmacenDestino(int idAlmacenDestino) {
        this.idAlmacenDestino = idAlmacenDestino;
    }

    public String getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(String idUsuario) {
        this.idUsuario = idUsuario;
    }

    public String getIdUsuarioPSL() {
        return idUsuarioPSL;
    }

    public void setIdUsuarioPSL(String idUsuarioPSL) {
        this.idUsuarioPSL = idUsuarioPSL;
    }
    
    public double getCantidadPedido() {
        return cantidadPedido;
    }

    public void setCantidadPedido(double cantidadPedido) {
        this.cantidadPedido = cantidadPedido;
    }

    public double getCantidadDespacho() {
        return cantidadDespacho;
    }

    public void setCantidadDespacho(double cantidadDespacho) {
        this.cantidadDespacho = cantidadDespacho;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public int getCantidadItemPSL() {
        return cantidadItemPSL;
    }

    public void setCantidadItemPSL(int cantidadItemPSL) {
        this.cantidadItemPSL = cantidadItemPSL;
    }

    public int getCantidadItemDespacho() {
        return cantidadItemDespacho;
    }

    public void setCantidadItemDespacho(int cantidadItemDespacho) {
        this.cantidadItemDespacho = cantidadItemDespacho;
    }

    public String getEstadoPicking() {
        return estadoPicking;
    }

    public void setEstadoPicking(String estadoPicking) {
        this.estadoPicking = estadoPicking;
    }
    
    public int getIdentificador() {
        return identificador;
    }

    public void setIdentificador(int identificador) {
        this.identificador = identificador;
    }
    
    /**
     * consDespacho and consPedido are filled only from the query aliases in consultarDespachoPSL.
     * No request in this class sends them, so setting them here changes nothing stored in the
     * table.
     */
    public String getConsDespacho() {
        return consDespacho;
    }

    public void setConsDespacho(String consDespacho) {
        this.consDespacho = consDespacho;
    }
    
    public String getConsPedido() {
        return consPedido;
    }

    public void setConsPedido(String consPedido) {
        this.consPedido = consPedido;
    }

    public String getIdUsuarioCierre() {
        return idUsuarioCierre;
    }

    public void setIdUsuarioCierre(String idUsuarioCierre) {
        this.idUsuarioCierre = idUsuarioCierre;
    }
    
    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }
}
