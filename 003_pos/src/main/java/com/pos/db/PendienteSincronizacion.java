/*
 * Records and reads rows of the pendiente_sincronizacion table, each naming a table, its key
 * field, the key's type and value, an event time, a state and an action for one origin host and
 * one child host. The save and update methods turn the instance's fields into a JSON request of
 * field/value/type entries. blnSincronizacionRemota decides where that request goes: to the web
 * service through PosWSSinc.WSPos("general", ...), or to a local DataBase opened with the settings
 * LicenciaHostSinc returns. Listing always goes through the web service.
 * prepararPendienteSincronizacion uses the same instance as a template and saves one row per child
 * host. Every method answers with a JSONObject carrying "resultado" and either data or "mensaje"
 * plus "codigoDB", where "5" marks a failed connection and "4" marks no rows.
 */
package com.pos.db;

import com.pos.Pos.PosWSServiceLocatorSinc;
import com.pos.Pos.PosWSSinc;
import com.pos.util.FuncionesFecha;
import com.pos.util.LicenciaHostSinc;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class PendienteSincronizacion {
	/**
	 * Row key, 0 when unset; listarPendienteSincronizacion treats 0 as "no id filter", and
	 * actualizarFechaSincronizacionPendienteSincronizacion uses it as the only condition of the
	 * update.
	 */
	private int id=0;
	private int idHostOrigen=0;
	private int idHostHijo=0;
	private String tabla="";
	private String campoId="";
	private String tipoId="";
	private String idTabla="";
	private String fechaEvento=""; //fecha de cambio del registro
	private String fechaSincronizacion=""; //fecha en que se performa la sincronizacion
	private String estado="";
	private String observacion="";
	private String accion="";
	
	/**
	 * When true, grabarPendienteSincronizacion and
	 * actualizarFechaSincronizacionPendienteSincronizacion send their request to the web service;
	 * when false they write to the local database. listarPendienteSincronizacion does not read it.
	 */
	private boolean blnSincronizacionRemota=false;
	/**
	 * Replaced by a new instance on each call that needs license data, so it carries no state
	 * between calls.
	 */
	LicenciaHostSinc licenciaHost;
	Host host;
	
	public PendienteSincronizacion() {
		
	}
	
	//Grabar Pendeinte Sincronizacion
	public JSONObject grabarPendienteSincronizacion(){
		// Saves one row and returns {resultado:true, id} with the generated key, or
		// {resultado:false, mensaje, codigoDB}. The new key is only returned; this.id is left
		// unchanged.
		JSONObject joPendienteSincronizacion=new JSONObject();
		JSONObject joConsulta=new JSONObject();
		JSONObject joCampo=new JSONObject();
		JSONObject joPS = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joGrabar = new JSONObject();
		JSONObject joRespuesta=new JSONObject();
		JSONObject joResultado=new JSONObject();
		JSONArray jaConsulta=new JSONArray();		
		JSONArray jaCamposAccion=new JSONArray();
		JSONArray jaAcciones=new JSONArray();
				
		PosWSServiceLocatorSinc slWSPos=null;
		PosWSSinc posWS=null;
						
		// Every value is sent as text and "tipo" tells the store how to bind it; for example
		// idHostOrigen 3 goes as "3" with tipo "int". The id, fecha_sincronizacion and observacion
		// columns are not sent.
		joCampo.put("campo", "id_host_origen");
		joCampo.put("valor", Integer.toString(getIdHostOrigen()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo", "id_host_hijo");
		joCampo.put("valor", Integer.toString(getIdHostHijo()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo", "tabla");
		joCampo.put("valor", getTabla());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo", "campo_id");
		joCampo.put("valor", getCampoId());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);		
				
		joCampo=new JSONObject();
		joCampo.put("campo", "tipo_id");
		joCampo.put("valor", getTipoId());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);		
				
		joCampo=new JSONObject();
		joCampo.put("campo", "id_tabla");
		joCampo.put("valor", getIdTabla());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
				
		joCampo=new JSONObject();
		joCampo.put("campo", "fecha_evento");
		joCampo.put("valor", getFechaEvento());
		// Sent with tipo "timestamp", so the text must be a timestamp the store accepts;
		// prepararPendienteSincronizacion fills it as a "yyyy-MM-dd" date, a space and the system
		// time.
		joCampo.put("tipo","timestamp");
		jaCamposAccion.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("valor", getEstado());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
				
		joCampo=new JSONObject();
		joCampo.put("campo", "accion");
		joCampo.put("valor", getAccion());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
				
		joPS.put("tabla", "pendiente_sincronizacion");
		joPS.put("camposAccion", jaCamposAccion);
		// Asks the store to return the generated key, which the reply carries as "claveGenerada".
		joPS.put("retornaId", true);
		
		// jsonConsulta carries one empty object, while the insert itself goes in jsonPrincipal as
		// a one-element array of actions.
		jaConsulta.add(joConsulta);
				
		jaAcciones.add(joPS);
		
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);
				
		// The outer {accion, jsonParametros} envelope is only sent to the web service; the local
		// branch passes joParametros straight to grabarGeneral.
		joPendienteSincronizacion.put("accion", "grabar");
		joPendienteSincronizacion.put("jsonParametros", joParametros);
		
		//conexion host remoto
		if(blnSincronizacionRemota){
			try {
				slWSPos=new PosWSServiceLocatorSinc();
				posWS=slWSPos.getPosWSPort();
					
				// A reply that cannot be parsed, or is not a JSON object, lands in the catch below
				// and returns codigoDB "5".
				joResultado= (JSONObject) new JSONParser().parse(posWS.WSPos("general", joPendienteSincronizacion.toString()));
				System.out.println("lpq - joResultado grabar pendiente_sincronizacion: "+joResultado.toString());
		
			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService grabar pendiente_sincronizacion");
				e.printStackTrace();
				
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la conexion a WebService en grabar pendiente_sincronizacion");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;				
			}
		}else{
			//conexionBD Local
			try {
				licenciaHost=new LicenciaHostSinc();
				JSONObject joLH=licenciaHost.obtenerLicenciaSinc();
				// Connection settings are read from the license on every call; puertoBD is cast to
				// Integer, so a value of another type throws and is reported through the catch as
				// codigoDB "5".
				DataBase dataBase=new DataBase((String) joLH.get("tipoBD"), (String) joLH.get("nombreBD"), (String) joLH.get("usuarioBD"), (String) joLH.get("passwordBD"), (String) joLH.get("hostBD"), (Integer) joLH.get("puertoBD"));
				joResultado=dataBase.grabarGeneral(joParametros, true);
				System.out.println("lpq - joResultado grabar pendiente_sincronizacion: "+joResultado.toString());
			
			} catch (Exception e) {
				System.out.println("lpq - error en conexiona Webservice: grabando pendiente_sincronizacion");
				e.printStackTrace();
				
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error grabando");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}
		}
		
		// The reply must carry a Boolean "resultado", which is unboxed here outside any try.
		if((Boolean) joResultado.get("resultado")){				
			joRespuesta.put("resultado", true);
			// Going through toString before parsing accepts the key both as a number and as text;
			// 42 and "42" both become 42.
			joRespuesta.put("id", Integer.parseInt(joResultado.get("claveGenerada").toString()));			
		}else{
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error grabando");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));			
		}
		
		return joRespuesta;			
	}
	
	//Actualizar Fecha Sincronizacion
	public JSONObject actualizarFechaSincronizacionPendienteSincronizacion(){
		// Sets fecha_sincronizacion, estado and observacion on the single row whose id equals
		// this.id. Call setId first, for example with an "id" taken from
		// listarPendienteSincronizacion.
		JSONObject joPendienteSincronizacion=new JSONObject();
		JSONObject joConsulta=new JSONObject();
		JSONObject joCampo=new JSONObject();
		JSONObject joPS = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		
		JSONObject joResultado=new JSONObject();
		JSONObject joRespuesta=new JSONObject();
		
		JSONArray jaConsulta=new JSONArray();
		JSONArray jaCamposAccion=new JSONArray();
		JSONArray jaAcciones=new JSONArray();
		JSONArray jaCondiciones=new JSONArray();	
		
		PosWSServiceLocatorSinc slWSPos=null;
		PosWSSinc posWS=null;
		
		joCampo.put("campo", "fecha_sincronizacion");
		joCampo.put("valor", getFechaSincronizacion());
		joCampo.put("tipo", "timestamp");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("valor", getEstado());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "observacion");
		joCampo.put("valor", getObservacion());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		// With id left at 0 the condition becomes id = 0.
		joCondicion.put("campo","id");
		joCondicion.put("valor",  Integer.toString(this.getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joPS.put("tabla", "pendiente_sincronizacion");
		joPS.put("camposAccion", jaCamposAccion);
		joPS.put("condiciones", jaCondiciones);
		
		jaConsulta.add(joConsulta);
		
		joParametros.put("jsonConsulta", jaConsulta);
		// Unlike the save request, jsonPrincipal here is the single action object, not an array.
		joParametros.put("jsonPrincipal", joPS);
		
		joPendienteSincronizacion.put("accion", "actualizar");
		joPendienteSincronizacion.put("jsonParametros", joParametros);
		
		//conexion con Host Remoto
		if(blnSincronizacionRemota){
			try {
				slWSPos=new PosWSServiceLocatorSinc();
				posWS=slWSPos.getPosWSPort();
					
				joResultado= (JSONObject) new JSONParser().parse(posWS.WSPos("general", joPendienteSincronizacion.toString()));
				System.out.println("lpq - joResultado actualizar pendiente_sincronizacion: "+joResultado.toString());
		
			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService actualizar pendiente_sincronizacion");
				
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la conexion a WebService en actualizar pendiente_sincronizacion");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;				
			}
		}else{
			//conexion con BD Local
			try {
				licenciaHost=new LicenciaHostSinc();
				JSONObject joLH=licenciaHost.obtenerLicenciaSinc();
				DataBase dataBase=new DataBase((String) joLH.get("tipoBD"), (String) joLH.get("nombreBD"), (String) joLH.get("usuarioBD"), (String) joLH.get("passwordBD"), (String) joLH.get("hostBD"), (Integer) joLH.get("puertoBD"));
				joResultado=dataBase.actualizarGeneral(joParametros, true);
				System.out.println("lpq - joResultado actualizar pendiente_sincronizacion: "+joResultado.toString());
			
			} catch (Exception e) {
				System.out.println("lpq - error en conexiona Webservice: actualizando pendiente_sincronizacion");
				e.printStackTrace();
				
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error grabando");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}
		}
		
		//verificacion de resultado
		if((Boolean) joResultado.get("resultado")){				
			joRespuesta.put("resultado", true);
		}else{
			joRespuesta.put("resultado", false);
			// On failure the store's own mensaje is passed through instead of a fixed text.
			joRespuesta.put("mensaje", joResultado.get("mensaje"));
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));			
		}
		
		return joRespuesta;			
	}
	
	//Listar Pendiete de Sincronizacion
	public JSONObject listarPendienteSincronizacion(){
		// Always queries through the web service and returns up to 50 rows as {resultado:true,
		// jaResultado}. Filters come from whichever fields of this instance are set.
		JSONObject joParametros=new JSONObject();
		JSONObject joCondicion=new JSONObject();
		JSONObject joPS=new JSONObject();
		JSONObject joResultado=new JSONObject();
		JSONObject joPS2=new JSONObject();
		JSONObject joCampo=new JSONObject();
		// One empty object is shared as the "fuente" of every requested field.
		JSONObject joFuente=new JSONObject();
		JSONObject joRespuesta=new JSONObject();
		
		JSONArray jaCampos=new JSONArray();
		JSONArray jaCondiciones=new JSONArray();
		JSONArray jaPS=new JSONArray();		
		
		PosWSServiceLocatorSinc slWSPos=null;
		PosWSSinc posWS=null;
		
		joCampo.put("campo", "id");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo", "id_host_origen");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo", "id_host_hijo");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
				
		joCampo=new JSONObject();
		joCampo.put("campo", "tabla");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
				
		joCampo=new JSONObject();
		joCampo.put("campo", "id_tabla");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo", "campo_id");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo", "tipo_id");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo", "id_tabla");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo", "fecha_evento");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo=new JSONObject();
		joCampo.put("campo", "accion");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		//condiciones
		if(this.getId()>0){
			joCondicion = new JSONObject();
			joCondicion.put("campo","id");
			joCondicion.put("valor",  Integer.toString(this.getId()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		
		if(this.getIdHostOrigen()>0){
			joCondicion = new JSONObject();
			joCondicion.put("campo","id_host_origen");
			joCondicion.put("valor",  Integer.toString(this.getIdHostOrigen()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		
		if(this.getIdHostHijo()>0){
			joCondicion = new JSONObject();
			joCondicion.put("campo","id_host_hijo");
			joCondicion.put("valor",  Integer.toString(this.getIdHostHijo()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		
		if(this.getTabla().length()>0){
			joCondicion = new JSONObject();
			joCondicion.put("campo","tabla");
			joCondicion.put("valor", this.getTabla());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		
		if(this.getCampoId().length()>0){
			joCondicion = new JSONObject();
			joCondicion.put("campo","campo_id");
			joCondicion.put("valor", this.getCampoId());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		
		if(this.getIdTabla().length()>0){
			joCondicion = new JSONObject();
			joCondicion.put("campo","id_tabla");
			joCondicion.put("valor", this.getIdTabla());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		
		// The filter is added only when the field holds the literal text "null". It produces
		// "fecha_sincronizacion is null" through the " is " operator, selecting rows not yet
		// synchronized; the default "" adds nothing.
		if(this.getFechaSincronizacion().equals("null")){
			joCondicion = new JSONObject();
			joCondicion.put("campo","fecha_sincronizacion");
			joCondicion.put("valor", this.getFechaSincronizacion());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", " is ");
			jaCondiciones.add(joCondicion);
		}
		
		joParametros.put("tabla", "pendiente_sincronizacion");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		// Rows are ordered by id from offset 0, at most 50 per call. The limits are long values,
		// as the JSON library represents integers.
		joParametros.put("orderBy", "id");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", 0L);
		joParametros.put("cantidadRegistros", 50L);
		
		joPS.put("accion", "listarTabla");
		joPS.put("jsonParametros", joParametros);
		
		System.out.println("lpq - joPS: "+joPS.toString());
		
		//consulta Pendiente Sincronizacion al WS
		try {
			slWSPos=new PosWSServiceLocatorSinc();
			posWS=slWSPos.getPosWSPort();
			
			joResultado= (JSONObject) new JSONParser().parse(posWS.WSPos("general", joPS.toString()));
			System.out.println("lpq - jsonResultado listarPendienteSincronizacion: "+joResultado.toString());
			
		} catch (Exception e) {
			System.out.println("Error en conexion a WebService listar pendiente_sincronizacion");
			e.printStackTrace();
			
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en conexion a WebService listar pendiente_sincronizacion");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;				
		}
		
		// Each row comes back as a map of column name to text. The int columns are parsed with
		// Integer.parseInt, so a missing or non-numeric value throws a NumberFormatException that
		// is not caught here.
		if((Boolean) joResultado.get("resultado")){
			JSONArray jaResultado=new JSONArray();
			jaResultado=(JSONArray) joResultado.get("jsonResultado");
			
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			
			while (joIterator.hasNext()){
				JSONObject joFila = joIterator.next();
				
				joPS2 = new JSONObject();
				// Output keys are the camelCase names of this class's setters, so a row can be
				// copied back onto an instance before calling
				// actualizarFechaSincronizacionPendienteSincronizacion. fecha_sincronizacion and
				// observacion are not returned.
				joPS2.put("id", Integer.parseInt((String) joFila.get("id")));
				joPS2.put("idHostOrigen", Integer.parseInt((String) joFila.get("id_host_origen")));
				joPS2.put("idHostHijo", Integer.parseInt((String) joFila.get("id_host_hijo")));
				joPS2.put("tabla", (String) joFila.get("tabla"));
				joPS2.put("campoId", (String) joFila.get("campo_id"));
				joPS2.put("tipoId", (String) joFila.get("tipo_id"));
				joPS2.put("idTabla", (String) joFila.get("id_tabla"));
				joPS2.put("fechaEvento", (String) joFila.get("fecha_evento"));
				joPS2.put("estado", (String) joFila.get("estado"));
				joPS2.put("accion", (String) joFila.get("accion"));
				
				jaPS.add(joPS2);
			}
			
			joRespuesta=new JSONObject();
			joRespuesta.put("resultado", true);
			joRespuesta.put("jaResultado",jaPS);
			return joRespuesta;
		}else{
			System.out.println("sin registros");
			// Any false resultado from the service is reported as "Sin registros" with codigoDB
			// "4", whatever the cause.
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Sin registros");
			joRespuesta.put("codigoDB", "4");
							
			return joRespuesta;
		}
	}
	
	// Preparar datos de Pendiente Sincronizacion para los hosts hijos
	public JSONObject prepararPendienteSincronizacion(){
		// Fans one pending change out to every child of this host. The caller first sets tabla,
		// campoId, tipoId, idTabla, estado and accion; this method overwrites idHostOrigen,
		// idHostHijo and fechaEvento. Having no children counts as success.
		JSONObject joParametros= new JSONObject();
		JSONObject joResultado=new JSONObject();
		JSONObject joResultadoHost=new JSONObject();
		JSONObject joResultadoPS=new JSONObject();
		JSONObject joRespuesta=new JSONObject();
		JSONArray jaHost=new JSONArray();		
		
		licenciaHost=new LicenciaHostSinc();
		// The returned object is discarded; the call is needed only so that
		// licenciaHost.getIdHost() below returns this host's id.
		licenciaHost.obtenerLicenciaSinc();
		
		host=new Host();
		// Children are the hosts whose parent is this host, and this host is also recorded as the
		// origin of every row.
		host.setIdPadre(licenciaHost.getIdHost());
		this.setIdHostOrigen(licenciaHost.getIdHost());
		
		joResultadoHost=host.listarHijosHost();
		if((Boolean) joResultadoHost.get("resultado")){
			jaHost=(JSONArray) joResultadoHost.get("jaResultado"); 
			
			Iterator<JSONObject> iteratorHost = jaHost.iterator();
			
			while(iteratorHost.hasNext()){
				JSONObject joFila=iteratorHost.next();
				// Recomputed for each child, so rows for different children can carry slightly
				// different times.
				String fechaEvento= FuncionesFecha.fechaSistema("yyyy-MM-dd")+" "+FuncionesFecha.horaSistema();
				
				// The child's "id" must be an Integer in listarHijosHost's result, or the cast
				// throws.
				this.setIdHostHijo((Integer) joFila.get("id"));
				this.setFechaEvento(fechaEvento);
				
				// Saves through the local database or the web service according to this instance's
				// blnSincronizacionRemota.
				joResultadoPS=this.grabarPendienteSincronizacion();
				
				if((Boolean) joResultadoPS.get("resultado")){
					
				}else{
					// Stops at the first failed save and returns its response; rows already saved
					// for earlier children remain.
					return joResultadoPS;
				}			
			}
		}else{ // sin hosts hijos o error
			// codigoDB "4" means no children and falls through to success; any other code is
			// returned as the error.
			if(!joResultadoHost.get("codigoDB").equals("4")){
				//error general
				return joResultadoHost;
			}			
		}

		joRespuesta=new JSONObject();
		joRespuesta.put("resultado", true);
		return joRespuesta;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIdHostOrigen() {
		return idHostOrigen;
	}

	public void setIdHostOrigen(int idHostOrigen) {
		this.idHostOrigen = idHostOrigen;
	}

	public int getIdHostHijo() {
		return idHostHijo;
	}

	public void setIdHostHijo(int idHostHijo) {
		this.idHostHijo = idHostHijo;
	}

	public String getTabla() {
		return tabla;
	}

	public void setTabla(String tabla) {
		this.tabla = tabla;
	}

	public String getCampoId() {
		return campoId;
	}

	public void setCampoId(String campoId) {
		this.campoId = campoId;
	}

	public String getTipoId() {
		return tipoId;
	}

	public void setTipoId(String tipoId) {
		this.tipoId = tipoId;
	}

	public String getIdTabla() {
		return idTabla;
	}

	public void setIdTabla(String idTabla) {
		this.idTabla = idTabla;
	}

	public String getFechaEvento() {
		return fechaEvento;
	}

	public void setFechaEvento(String fechaEvento) {
		this.fechaEvento = fechaEvento;
	}

	public String getFechaSincronizacion() {
		return fechaSincronizacion;
	}

	/**
	 * Holds a timestamp to write in actualizarFechaSincronizacionPendienteSincronizacion, or the
	 * text "null" to list unsynchronized rows in listarPendienteSincronizacion.
	 */
	public void setFechaSincronizacion(String fechaSincronizacion) {
		this.fechaSincronizacion = fechaSincronizacion;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getObservacion() {
		return observacion;
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	public String getAccion() {
		return accion;
	}

	public void setAccion(String accion) {
		this.accion = accion;
	}

	public boolean isBlnSincronizacionRemota() {
		return blnSincronizacionRemota;
	}

	/**
	 * Set before calling grabarPendienteSincronizacion,
	 * actualizarFechaSincronizacionPendienteSincronizacion or prepararPendienteSincronizacion; the
	 * default false writes locally.
	 */
	public void setBlnSincronizacionRemota(boolean blnSincronizacionRemota) {
		this.blnSincronizacionRemota = blnSincronizacionRemota;
	}
	
	
}
