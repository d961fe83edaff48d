/*
 * Reads document messages from the mensaje_documento table over a direct database connection or
 * the PosWS web service, chosen by the "conexionCaja" value from LicenciaCaja.
 * consultarMensajeDocumento fetches one row by this.getId() into the instance fields.
 * listarMensajeDocumento filters by whichever of id, idDocumentoPos and estado are set and returns
 * the rows. Both return a status object whose "resultado" is true on success; otherwise it is
 * false, with a "mensaje" naming the method and a "codigoDB", which is "5" when the connection
 * itself fails.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class MensajeDocumento {

	private int id=0;
	private int idDocumentoPos=0;
	private String mensaje="";
	private String estado="";
	private String fechaExportacion="";

	/**
	 * Replaced by a new LicenciaCaja on every query call, so connection settings are read fresh
	 * each time.
	 */
	LicenciaCaja	licenciaCaja; 
	
	/**
	 * Looks up the row with id = this.getId() and fills idDocumentoPos, mensaje and estado; id
	 * itself is left as is. On success it returns only {resultado:true}, so callers read the data
	 * through the getters, not from the returned object.
	 */
	public JSONObject consultarMensajeDocumento(){
		
	JSONObject	joParametros = new JSONObject();
	JSONObject	joCondicion = new JSONObject();
	JSONObject	joDocumentoCaja = new JSONObject();
	JSONObject	joResultado = new JSONObject();
	JSONObject 	joSalidaConsulta = new JSONObject();
	JSONObject	joRespuesta = new JSONObject();
	JSONArray 	jaCampos = new JSONArray();
	JSONArray 	jaCondiciones = new JSONArray();

	jaCampos.add("id_documento_pos");
	jaCampos.add("mensaje");
	jaCampos.add("estado");

	joCondicion.put("campo", "id");
	joCondicion.put("valor",Integer.toString(this.getId()));
	joCondicion.put("tipo", "int");
	joCondicion.put("operador", "=");
	jaCondiciones.add(joCondicion);

	joParametros.put("tabla", "mensaje_documento");
	joParametros.put("campos", jaCampos);
	joParametros.put("condiciones", jaCondiciones);
	
	joDocumentoCaja.put("accion","consultar");
	joDocumentoCaja.put("jsonParametros", joParametros);

	JSONObject	joLC = new JSONObject();
	licenciaCaja = new LicenciaCaja();
	joLC = licenciaCaja.obtenerLicenciaCaja();
	
	if (joLC.get("conexionCaja").equals("BD")){
		try {
			
			DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get ("nombreBD"),(String)joLC.get("usuarioBD"), (String) joLC.get("passwordBD"), (String)joLC.get("hostBD"), (int)joLC.get("puertoBD"));
			joResultado = dataBase.consultar(joParametros, true);
			System.out.println("lpq - joRespuesta consultaMensajeDocumento: "+joResultado.toString());
		} catch (Exception e) { 
			e.printStackTrace();
			joRespuesta.put("resultado",false);
			joRespuesta.put("mensaje","Error en la conexion a Base Datos consultaMensajeDocumento");
			joRespuesta.put("codigoDB","5");
			return joRespuesta;
		}
		
	}else{
		
		PosWSServiceLocator 		slWSPos = null;		
		PosWS posWS = null ;
		
		//Hace la llamada al Web Service
		try{	
			slWSPos =new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort(); 
			joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general",joDocumentoCaja.toString()));
		}catch (Exception e){
			System.out.println("Error en la conexion a WebService");
			e.printStackTrace();
			joRespuesta.put("resultado",false);
			joRespuesta.put("mensaje","Error en la conexion a WebService consultaMensajeDocumento");
			joRespuesta.put("codigoDB","5");
			return joRespuesta;
		}
	}
	
	// String.valueOf lets a Boolean true and the text "true" compare alike, and turns a missing
	// key into "null".
	String resultado =String.valueOf(joResultado.get("resultado"));
	
	if (resultado.equals("true")){
		
		joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");
			
			// id_documento_pos must arrive as numeric text; otherwise the cast or parseInt throws
			// out of the method and the remaining fields are not set.
			this.setIdDocumentoPos(Integer.parseInt((String)joSalidaConsulta.get("id_documento_pos")));
			this.setMensaje((String)joSalidaConsulta.get("mensaje"));
			this.setEstado((String)joSalidaConsulta.get("estado"));

			joRespuesta.put("resultado", true);
	
	}else{
			joRespuesta.put("resultado",false);
			// The reply's mensaje and codigoDB are passed on, with the method name appended to
			// mensaje, e.g. "X" becomes "X  consultaMensajeDocumento".
			joRespuesta.put("mensaje",joResultado.get("mensaje") + "  consultaMensajeDocumento" );
			joRespuesta.put("codigoDB",joResultado.get("codigoDB"));
	}	
return joRespuesta;
}
	
	
	/**
	 * Lists id, id_documento_pos, mensaje and estado of the matching rows, ordered by id, and
	 * returns {resultado:true, jaResultado:[{id, idDocumentoPos, mensaje, estado}, ...]}. Unlike
	 * the single lookup, it reads the instance fields as filters but does not change them.
	 */
	public JSONObject listarMensajeDocumento(){
		
		JSONObject	joParametros = new JSONObject();
	    JSONObject	joCondicion = new JSONObject();
	    JSONObject	joMD = new JSONObject();
	    JSONObject	joResultado = new JSONObject();
	    JSONObject	joCampo = new JSONObject();
	    JSONObject	joFuente = new JSONObject();
	    JSONObject	joRespuesta = new JSONObject();
	    JSONArray		jaCampos = new JSONArray();
	    JSONArray		jaCondiciones = new JSONArray();
	    JSONArray		jaMD = new JSONArray();
	
	    joCampo.put("campo", "id");
	    joCampo.put("tipo","int");
	    joCampo.put("fuente",joFuente);
	    jaCampos.add(joCampo);
		
	    joCampo = new JSONObject();
	    joCampo.put("campo", "id_documento_pos");
	    joCampo.put("tipo","int");
	    joCampo.put("fuente",joFuente);
	    jaCampos.add(joCampo);
		
	    joCampo = new JSONObject();
	    joCampo.put("campo", "mensaje");
	    joCampo.put("tipo","string");
	    joCampo.put("fuente",joFuente);
	    jaCampos.add(joCampo);
	    
	    joCampo = new JSONObject();
	    joCampo.put("campo", "estado");
	    joCampo.put("tipo","string");
	    joCampo.put("fuente",joFuente);
	    jaCampos.add(joCampo);
	
	// Each filter is added only when set: id and idDocumentoPos when above zero, estado when
	// non-empty. For example, id 0, idDocumentoPos 12 and estado "" send the single condition
	// id_documento_pos = 12, and with all defaults the condition array is empty.
	if (this.getId()>0){
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id");
		joCondicion.put("valor",Integer.toString(this.getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		}

// Si viene el id_documento_pos
    if (this.getIdDocumentoPos()>0){
	    	joCondicion = new JSONObject();
			joCondicion.put("campo", "id_documento_pos");
			// Long.toString on this int gives the same digits as Integer.toString, e.g. "12".
			joCondicion.put("valor",Long.toString(this.getIdDocumentoPos()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
	} 
	
    if (this.getEstado().length()>0){
	   joCondicion = new JSONObject();
	   joCondicion.put("campo", "estado");
	   joCondicion.put("valor",this.getEstado());
	   joCondicion.put("tipo", "string");
	   joCondicion.put("operador", "=");
	   jaCondiciones.add(joCondicion);
}

joParametros.put("tabla", "mensaje_documento");
joParametros.put("campos",jaCampos);
joParametros.put("condiciones", jaCondiciones);
joParametros.put("groupBy","");
joParametros.put("orderBy", "id");
joParametros.put("orden", "");
joParametros.put("limiteInicio", "0");
joParametros.put("limiteFin", "0");

joMD.put("accion","listarTabla");
joMD.put("jsonParametros",joParametros);

System.out.println("lpq - joMPF: "+joMD.toString());

JSONObject	joLC = new JSONObject();
licenciaCaja = new LicenciaCaja();
joLC = licenciaCaja.obtenerLicenciaCaja();

if (joLC.get("conexionCaja").equals("BD")){
	try {
		
		DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get ("nombreBD"),(String)joLC.get("usuarioBD"), (String) joLC.get("passwordBD"), (String)joLC.get("hostBD"), (int)joLC.get("puertoBD"));
		joResultado = dataBase.listarTabla(joParametros);
		System.out.println("lpq - joRespuesta listarMensajeDocumento: "+joResultado.toString());
	} catch (Exception e) {
		e.printStackTrace();
		joRespuesta.put("resultado",false);
		joRespuesta.put("mensaje","Error en la conexion a Base Datos listarMensajeDocumento");
		joRespuesta.put("codigoDB","5");
		return joRespuesta;
	}
	
}else{

  PosWSServiceLocator slWSPos = null;
  PosWS posWS = null;
  
  try {
	  slWSPos =new PosWSServiceLocator();
	  posWS = slWSPos.getPosWSPort();  
	  joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joMD.toString()));
	  System.out.println("lpq - jsonResultado listarMensajeDocumento: "+joResultado.toString());
  }catch (Exception e){
	  System.out.println("Error en conexion a WebService listarMensajeDocumento");
	  e.printStackTrace();
	  joRespuesta.put("resultado",false);
	  joRespuesta.put("mensaje","Error en la conexion a WebService listarMensajeDocumento");
	  joRespuesta.put("codigoDB","5");
	  return joRespuesta;
	   } 
	}

// toString is called on "resultado" directly, so the reply must hold that key; only the text form
// "true" counts as success.
if (joResultado.get("resultado").toString().equals("true")){

	JSONArray jaResultado = new JSONArray();

	jaResultado = (JSONArray)joResultado.get("jsonResultado");
	 Iterator<JSONObject> joIterator = jaResultado.iterator();
       
       while ((joIterator.hasNext())){
    	  
    	   JSONObject joFila = joIterator.next();
           joMD = new JSONObject();
           
           // Row values arrive as text. id and id_documento_pos are parsed to int, and non-numeric
           // text throws. The column id_documento_pos is returned under the key idDocumentoPos.
           joMD.put("id",Integer.parseInt((String)joFila.get("id")));
           joMD.put("idDocumentoPos",Integer.parseInt((String)joFila.get("id_documento_pos")));
           joMD.put("mensaje",(String)joFila.get("mensaje"));
           joMD.put("estado",(String)joFila.get("estado"));
           jaMD.add(joMD);
       }

       joRespuesta.put("resultado", true);
       joRespuesta.put("jaResultado", jaMD);

       return joRespuesta;
}
// Any reply that is not "true" returns false with the reply's mensaje, suffixed with the method
// name, and its codigoDB.
joRespuesta.put("resultado", false);
joRespuesta.put("mensaje", joResultado.get("mensaje")+"  listarMensajeDocumento");
joRespuesta.put("codigoDB",joResultado.get("codigoDB"));

return joRespuesta;
}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public int getIdDocumentoPos() {
		return idDocumentoPos;
	}

	public void setIdDocumentoPos(int idDocumentoPos) {
		this.idDocumentoPos = idDocumentoPos;
	}

	public String getMensaje() {
		return mensaje;
	}
	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}
	
	
	public String getEstado() {
		return estado;
	}
	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getFechaExportacion() {
		return fechaExportacion;
	}
	public void setFechaExportacion(String fechaExportacion) {
		this.fechaExportacion = fechaExportacion;
	}

}
