/*
 * Holds one presentacion row (unit of measure id, equivalencia, nombre, descripcion, estado) and
 * moves it between the fields and the presentacion table. Each method builds a JSON request from
 * the current field values: accion plus jsonParametros carrying tabla, campos and condiciones, or
 * camposAccion for writes. A request goes either to a DataBase built from LicenciaHostSinc
 * settings or, as JSON text, to a PosWS or PosWSSinc port whose answer is parsed back. Callers set
 * id, or the unit and equivalence, before a lookup, and a successful lookup copies salidaConsulta
 * into the fields. Most methods return a JSONObject with resultado plus either id or mensaje and
 * codigoDB.
 */
package com.pos.db;

import com.pos.Pos.PosWSServiceLocatorSinc;
import com.pos.Pos.PosWSSinc;
import com.pos.util.LicenciaHostSinc;
import com.pos.util.LogSincronizacion;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;

public class Presentacion 
{
	private int id;
	private int idUnidadMedida;
	private double equivalencia;
	private String nombre;
	private String descripcion;
	private String estado;
	/**
	 * Reassigned inside every local database call, so a value left over from an earlier call is
	 * never reused.
	 */
	LicenciaHostSinc licenciaHost;
	DataBase dataBase;	
	/**
	 * Records only local database failures under importacionPos; web service failures are only
	 * printed to standard output.
	 */
	LogSincronizacion logImportacion = new LogSincronizacion();		
	
	/**
	 * Starts every field at zero or an empty string, so a fresh object looks up id 0 and writes
	 * empty text instead of nulls.
	 */
	public Presentacion()
	{
		this.id = 0;
		this.idUnidadMedida = 0;
		this.equivalencia = 0.00;
		this.nombre = "";
		this.descripcion = "";
		this.estado = "";
	}	
	
	/**
	 * Loads the row whose id equals getId() into this object. strAmbito "local" queries the
	 * DataBase, and any other value sends the same request through the PosWSSinc port. strAmbito
	 * must not be null because equals is called on it. The result holds resultado true, or false
	 * with the backend's mensaje and codigoDB, or codigoDB "5" when the connection step throws.
	 */
	public JSONObject consultarPresentacion(String strAmbito)
	{
		JSONObject joParametros = new JSONObject();	
		JSONObject joCondicion = new JSONObject();	
		JSONObject joPresentacion = new JSONObject();	
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();				
		JSONObject joRespuesta = new JSONObject();			
		JSONArray jaCampos = new JSONArray();	
		JSONArray jaCondiciones = new JSONArray();		
		//campos a consultar
		jaCampos.add("id_unidad_medida");
		jaCampos.add("equivalencia");
		jaCampos.add("nombre");		
		jaCampos.add("descripcion");
		jaCampos.add("estado");
		//condicion id
		joCondicion.put("campo", "id");
		// Values travel as text with a separate tipo; for example id 12 becomes valor "12", tipo
		// "int", operador "=".
		joCondicion.put("valor", Integer.toString(this.getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		//parametros
		joParametros.put("tabla", "presentacion");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);			
		//json presentacion
		joPresentacion.put("accion", "consultar");	
		joPresentacion.put("jsonParametros", joParametros);			
		
		if(strAmbito.equals("local"))
		{			
			try 
			{
				licenciaHost = new LicenciaHostSinc();
				JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
				// puertoBD must arrive as an Integer; any other type throws ClassCastException,
				// which the catch below turns into a codigoDB "5" response.
				dataBase = new DataBase((String)joLH.get("tipoBD"), (String)joLH.get("nombreBD"), (String)joLH.get("usuarioBD"), (String)joLH.get("passwordBD"), (String)joLH.get("hostBD"), (Integer)joLH.get("puertoBD"));
				// The local path passes only joParametros, while the remote path sends the whole
				// request including accion.
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("lpq - joResultado update: "+joResultado.toString());
			} catch (Exception e) 
			{
				logImportacion.escribirLog("importacionPos", "Error en la conexion a Base de Datos", e);
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la conexion a Base de Datos consultado presentacion");
				joRespuesta.put("codigoDB", "5");					
				return joRespuesta;
			}
		}else 
        {
        	// This branch uses the PosWSSinc port, whereas buscarPresentacion and the no-argument
        	// consultarPresentacion use PosWS.
        	PosWSServiceLocatorSinc slWSPos = null;
    		PosWSSinc posWS = null;
    		
    		try 
    		{
      			slWSPos = new PosWSServiceLocatorSinc();
    			posWS = slWSPos.getPosWSPort();      		
    			// The service answers with JSON text that is parsed into the shape the local path
    			// returns: resultado with salidaConsulta, or mensaje and codigoDB.
    			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joPresentacion.toString()));	      			
    		} 
      		catch(Exception e) 
    		{
    			System.out.println("Error en conexion a WebService articulo");
    			e.printStackTrace();				
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la conexion a Base de Datos grabando presentacion");
				joRespuesta.put("codigoDB", "5");					
				return joRespuesta;				    	      			
    		}
        }				
		// resultado is cast to Boolean, so it must be a JSON boolean. salidaConsulta is read as
		// one object of string columns, each parsed to its field type; for example equivalencia
		// "12.0" becomes 12.0, and a non-numeric value throws NumberFormatException out of the
		// method.
		if((Boolean)joResultado.get("resultado"))
		{
			joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");
			this.setNombre((String)joSalidaConsulta.get("nombre"));				
			this.setIdUnidadMedida(Integer.parseInt((String)joSalidaConsulta.get("id_unidad_medida")));
			this.setEquivalencia(Double.parseDouble((String)joSalidaConsulta.get("equivalencia")));
			this.setNombre((String)joSalidaConsulta.get("nombre"));
			this.setDescripcion((String)joSalidaConsulta.get("descripcion"));
			this.setEstado((String)joSalidaConsulta.get("estado"));
			joRespuesta.put("resultado", true);				
		}else
		{
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", joResultado.get("mensaje"));
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}

		return joRespuesta;		
	}

	/**
	 * Finds the row that has this object's unit of measure and equivalence through the PosWS port
	 * and loads every column, id included, into the fields. It returns resultado true, or false
	 * with codigoDB "4" when the service does not report success, and "5" when the call throws.
	 */
	public JSONObject buscarPresentacion (){
		
		JSONObject	joParametros    = new JSONObject();
		JSONObject	joCondicion     = new JSONObject();
		JSONObject	joPresentacion  = new JSONObject();
		JSONObject  joResultado     = new JSONObject();
		JSONArray   jaCampos     	= new JSONArray();
		JSONArray   jaCondiciones   = new JSONArray();
		JSONObject	joSalidaConsulta= new JSONObject();
		JSONObject	joRespuesta  	= new JSONObject();
		PosWSServiceLocator	slWSPos = null;
		PosWS		wsPos		    = null;
		JSONParser  jParser         = new JSONParser();
			
		
		// id is requested here because this search starts without it and must fill it in.
		jaCampos.add("id");
		jaCampos.add("id_unidad_medida");
		jaCampos.add("equivalencia");
		jaCampos.add("nombre");
		jaCampos.add("descripcion");
		jaCampos.add("estado");
		
		
		joCondicion.put("campo","id_unidad_medida");
		joCondicion.put("valor",Integer.toString(getIdUnidadMedida()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador",  "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion  = new JSONObject();
		joCondicion.put("campo","equivalencia");
		// Double.toString gives text such as 12.0, the same text that string concatenation places
		// into the subquery below.
		joCondicion.put("valor",Double.toString(getEquivalencia()));
		joCondicion.put("tipo", "double");
		joCondicion.put("operador",  "=");
		jaCondiciones.add(joCondicion);

		joCondicion  = new JSONObject();
		joCondicion.put("campo","id");
		
		//solo el menor id con la misma unidad de medida y equivalencia
		joCondicion.put("valor","(select min(id) from presentacion where id_unidad_medida = "+getIdUnidadMedida()+" and equivalencia = "+getEquivalencia()+")");
		joCondicion.put("tipo", "int");
		// The operador names the subquery form instead of "=", so valor is used as a query and not
		// as a literal id.
		joCondicion.put("operador",  "subQuery in ");
		jaCondiciones.add(joCondicion);		
		
		
		
		
		joParametros.put("tabla", "presentacion");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joPresentacion.put("accion", "consultar");
		joPresentacion.put("jsonParametros", joParametros);
		
		try {
			slWSPos = new PosWSServiceLocator();
			wsPos = slWSPos.getPosWSPort();
			joResultado =  (JSONObject) jParser.parse(wsPos.WSPos("general", joPresentacion.toString()) );
			System.out.println("lpq - joResultado buscar presentacion: "+ joResultado.toString());
			
 		
		}catch (Exception e) {
			System.out.println("Error en conexion a WebService articulo");
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error conectando a Web Service en buscar presentacion");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		
		
		// Success is tested by text, so a JSON boolean true and the string "true" both count. A
		// missing resultado key throws NullPointerException.
		if (joResultado.get("resultado").toString().equals("true") ){			
			joSalidaConsulta = (JSONObject)  joResultado.get("salidaConsulta");
			// Overwrites the fields with the row found, including id, which callers can then use
			// for update or lookup by id.
			setId(Integer.parseInt((String)joSalidaConsulta.get("id")));
			setIdUnidadMedida(Integer.parseInt((String)joSalidaConsulta.get("id_unidad_medida")));
			setEquivalencia(Double.parseDouble((String)joSalidaConsulta.get("equivalencia")));
			setNombre((String)joSalidaConsulta.get("nombre"));
			setDescripcion((String)joSalidaConsulta.get("descripcion"));
			setEstado((String)joSalidaConsulta.get("estado"));
			joRespuesta.put("resultado", true);
			
		}else{
			System.out.println("sin registros");
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Sin registros en presentacion");
			joRespuesta.put("codigoDB", "4");			
		}
		
		return joRespuesta;	
	}
	
	/**
	 * Inserts this object as a presentacion row through the local DataBase and returns the
	 * generated key as id. jsonPrincipal holds a list with one insert action. jsonConsulta holds
	 * two lookups on presentacion, one by nombre and one by unit plus equivalence, which
	 * DataBase.grabarGeneral receives together with the insert.
	 */
	public JSONObject grabarPresentacion()
	{
		JSONObject joPresentacion = new JSONObject();		
		JSONObject joConsulta = new JSONObject();		
		JSONObject joCampo = new JSONObject();		
		JSONObject joPres = new JSONObject();		
		JSONObject joParametros = new JSONObject();		
		JSONObject joCondicion = new JSONObject();				
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();		
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();	
		JSONArray jaCondiciones = new JSONArray();	
		//json campos presentacion
		joCampo.put("campo", "id");
		// id is sent too; a fresh object sends "0".
		joCampo.put("valor", Integer.toString(this.getId()));
		joCampo.put("tipo", "int");		
		jaCamposAccion.add(joCampo);		
		//campo id_unidad_medida
		joCampo = new JSONObject();
		joCampo.put("campo", "id_unidad_medida");
		joCampo.put("valor", Integer.toString(this.getIdUnidadMedida()));
		joCampo.put("tipo", "int");	
		jaCamposAccion.add(joCampo);
		//campo nombre
		joCampo = new JSONObject();
		joCampo.put("campo", "nombre");
		joCampo.put("valor", this.getNombre());
		joCampo.put("tipo", "string");		
		jaCamposAccion.add(joCampo);
		//campo equivalencia
		joCampo = new JSONObject();
		joCampo.put("campo", "equivalencia");
		joCampo.put("valor", Double.toString(this.getEquivalencia()));
		joCampo.put("tipo", "double");		
		jaCamposAccion.add(joCampo);
		//campo descripcion
		joCampo = new JSONObject();
		joCampo.put("campo", "descripcion");
		joCampo.put("valor", this.getDescripcion());
		joCampo.put("tipo", "string");		
		jaCamposAccion.add(joCampo);
		//campo estado
		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("valor", this.getEstado());
		joCampo.put("tipo", "string");		
		jaCamposAccion.add(joCampo);				
		//json  presentacion
		joPres.put("tabla", "presentacion");
		joPres.put("camposAccion", jaCamposAccion);
		// retornaId asks for the new key, which comes back as claveGenerada and becomes the
		// returned id.
		joPres.put("retornaId", true);			
		//json consulta presentacion
		joCondicion.put("campo", "nombre");
		joCondicion.put("valor", this.getNombre());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);	
		joConsulta.put("tabla", "presentacion");
		// Each jsonConsulta entry is a separate table-plus-conditions object, so the two lookups
		// are not combined into one query.
		joConsulta.put("condiciones",  jaCondiciones);		
		jaConsulta.add(joConsulta);
		//consulta condicion 2
		joConsulta = new JSONObject();
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
		joCondicion.put("campo", "id_unidad_medida");
		joCondicion.put("valor", Integer.toString(this.getIdUnidadMedida()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);	
		//consulta condicion 3
		joCondicion = new JSONObject();		
		joCondicion.put("campo", "equivalencia");
		joCondicion.put("valor", Double.toString(this.getEquivalencia()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		//consulta
		joConsulta.put("tabla", "presentacion");
		joConsulta.put("condiciones",  jaCondiciones);
		jaConsulta.add(joConsulta);
		//agrega json accion a array general
		jaAcciones.add(joPres);
		//pasa arrays de accion a json accion
		joParametros.put("jsonConsulta", jaConsulta);		
		joParametros.put("jsonPrincipal", jaAcciones);				
		//json accion
		joPresentacion.put("accion", "grabar");	
		joPresentacion.put("jsonParametros", joParametros);			
		
		try 
		{
			licenciaHost = new LicenciaHostSinc();
			JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
			dataBase = new DataBase((String)joLH.get("tipoBD"), (String)joLH.get("nombreBD"), (String)joLH.get("usuarioBD"), (String)joLH.get("passwordBD"), (String)joLH.get("hostBD"), (Integer)joLH.get("puertoBD"));
			// Inserts go only to the local database, even though lookups can go through a web
			// service.
			joResultado = dataBase.grabarGeneral(joParametros, true);
			System.out.println("lpq - joResultado insert presentacion: "+joResultado.toString());
		} catch (Exception e) 
		{
			logImportacion.escribirLog("importacionPos", "Error en la conexion a Base de Datos grabando presentacion", e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en la conexion a Base de Datos grabando unidad_medida");
			joRespuesta.put("codigoDB", "5");					
			return joRespuesta;
		}					
		if((Boolean)joResultado.get("resultado"))
		{
			joRespuesta.put("resultado", true);
			// claveGenerada is read through toString, so a numeric or text key parses either way;
			// a key beyond int range throws NumberFormatException.
			joRespuesta.put("id", Integer.parseInt(joResultado.get("claveGenerada").toString()));					
		}else
		{
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error grabando presentacion");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));					
		}		
		return joRespuesta;
	}	
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getIdUnidadMedida() {
		return idUnidadMedida;
	}
	public void setIdUnidadMedida(int idUnidadMedida) {
		this.idUnidadMedida = idUnidadMedida;
	}
	public double getEquivalencia() {
		return equivalencia;
	}
	public void setEquivalencia(double equivalencia) {
		this.equivalencia = equivalencia;
	}
	public String getNombre() {
		return nombre;
	}
	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	public String getDescripcion() {
		return descripcion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public String getEstado() {
		return estado;
	}
	public void setEstado(String estado) {
		this.estado = estado;
	}

	/**
	 * Loads the row with this object's id through the PosWS port and returns nothing. On a
	 * connection error or a non-true resultado the fields keep their old values, and the only
	 * trace is standard output.
	 */
	public void consultarPresentacion (){
		
		JSONObject	joParametros    = new JSONObject();
		JSONObject	joCondicion     = new JSONObject();
		JSONObject	joPresentacion  = new JSONObject();
	 	JSONObject  joResultado     = new JSONObject();
		JSONArray   jaCampos     	= new JSONArray();
		JSONArray   jaCondiciones   = new JSONArray();
		JSONObject	joSalidaConsulta= new JSONObject();
		PosWSServiceLocator	slWSPos = null;
		PosWS		wsPos		    = null;
		JSONParser  jParser         = new JSONParser();
				
		jaCampos.add("id_unidad_medida");
		jaCampos.add("equivalencia");
		jaCampos.add("nombre");
		jaCampos.add("descripcion");
		jaCampos.add("estado");

		
		joCondicion.put("campo","id");
		joCondicion.put("valor",Integer.toString(getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador",  "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "presentacion");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		
		joPresentacion.put("accion", "consultar");
		joPresentacion.put("jsonParametros", joParametros);
       	
        try {
        	slWSPos = new PosWSServiceLocator();
			wsPos = slWSPos.getPosWSPort();
			joResultado =  (JSONObject) jParser.parse(wsPos.WSPos("general", joPresentacion.toString()) );
        } catch (Exception e) {
			System.out.println("Error en conexion a WebService articulo");
			e.printStackTrace();
			return;
		}
       
        // Success is tested by text as in buscarPresentacion; a missing resultado throws
        // NullPointerException.
        if (joResultado.get("resultado").toString().equals("true") ){
        	joSalidaConsulta = (JSONObject)  joResultado.get("salidaConsulta");
			setNombre((String)joSalidaConsulta.get("nombre"));
        	setIdUnidadMedida(Integer.parseInt((String)joSalidaConsulta.get("id_unidad_medida")));
        	setEquivalencia(Double.parseDouble((String)joSalidaConsulta.get("equivalencia")));
        	setNombre((String)joSalidaConsulta.get("nombre"));
        	setDescripcion((String)joSalidaConsulta.get("descripcion"));
        	setEstado((String)joSalidaConsulta.get("estado"));
        }else{
        	System.out.println("sin registros");
        }
        return;	
	}
	/**
	 * Updates the row whose id equals getId() through the PosWS port, writing unit, nombre,
	 * equivalencia, descripcion and estado, while id serves only as the condition. Unlike
	 * grabarPresentacion, jsonPrincipal is a single action object and jsonConsulta is an empty
	 * array.
	 */
	public JSONObject actualizarPresentacion (){
		JSONObject	joPresentacion	= new JSONObject();
		JSONObject	joCampo 		= new JSONObject();
		JSONObject	joPres  		= new JSONObject();
		JSONObject	joParametros    = new JSONObject();
		JSONObject	joCondicion     = new JSONObject();
		JSONObject	joRespuesta		= new JSONObject();
		JSONObject	joResultado		= new JSONObject();
		JSONArray	jaConsulta 		= new JSONArray();	
		JSONArray	jaCamposAccion  = new JSONArray();
		JSONArray	jaCondiciones  	= new JSONArray();
		PosWSServiceLocator	slWSPos = null;
		PosWS		wsPos			= null;
		JSONParser	jParser			= new JSONParser();
		
		//presentacion		


		joCampo.put("campo", "id_unidad_medida");
		joCampo.put("valor", Integer.toString(getIdUnidadMedida()));
		joCampo.put("tipo","int");
		jaCamposAccion.add(joCampo);
		
		joCampo  = new JSONObject();
		joCampo.put("campo", "nombre");
		joCampo.put("valor", getNombre());
		joCampo.put("tipo","string");
		jaCamposAccion.add(joCampo);
		
		joCampo  = new JSONObject();
		joCampo.put("campo", "equivalencia");
		joCampo.put("valor", Double.toString(getEquivalencia()));
		joCampo.put("tipo","double");
		jaCamposAccion.add(joCampo);

		joCampo  = new JSONObject();
		joCampo.put("campo", "descripcion");
		joCampo.put("valor", getDescripcion());
		joCampo.put("tipo","string");
		jaCamposAccion.add(joCampo);

		joCampo  = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("valor", getEstado());
		joCampo.put("tipo","string");
		jaCamposAccion.add(joCampo);
		
		// This condition picks the one row to change by its id.
		joCondicion.put("campo", "id");
		joCondicion.put("valor", Integer.toString(getId()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);
		 
		
		joPres.put("tabla", "presentacion");
		joPres.put("camposAccion", jaCamposAccion);
		joPres.put("condiciones", jaCondiciones);
	
		
		
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", joPres);
		
		joPresentacion.put("accion", "actualizar");
		joPresentacion.put("jsonParametros", joParametros);
		
		
        try {
        	slWSPos = new PosWSServiceLocator();
			wsPos = slWSPos.getPosWSPort();
			joResultado =  (JSONObject) jParser.parse(wsPos.WSPos("general", joPresentacion.toString()) );
			System.out.println("lpq - actualizar Presentacion: "+joResultado.toString());
        } catch (Exception e) {
			System.out.println("lpq - error en conexion: Presentacion");
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en conexion a Web Service actualizando presentacion");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
        
        // An update generates no key, so on success the returned id is this object's own id; on
        // failure codigoDB comes from the service.
        if (joResultado.get("resultado").toString().equals("true") ){        	
			joRespuesta.put("resultado", true);
			joRespuesta.put("id", getId());
		}else{
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error actualizando presentacion ");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		return joRespuesta;	
	}
}
