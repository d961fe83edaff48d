/*
 * Loads promotion records, either straight from a database or through the WSPos web service,
 * depending on the till licence's "conexionCaja" value. Each query method builds a JSON
 * description of table, fields and conditions. With "BD" it hands that description to DataBase;
 * any other value wraps it with an "accion" and sends the text to WSPos under "general", then
 * parses the reply. consultarPromocion fills this object's fields for the id set beforehand with
 * setId. buscarXFechaPromocion returns the currently valid active promotions as a list of maps.
 * Both methods report failure with "resultado" false and a "mensaje".
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.FuncionesFecha;
import com.pos.util.LicenciaCaja;
import com.pos.util.LogCaja;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Promocion {
	
	private int id;
    private String nombre;
	private int idTipoPromocion;
	private String fechaInicio;
	private String fechaFin;
	private String descripcion;
	private String estado;
	/**
	 * Replaced by a new LicenciaCaja at the start of every query, so it only holds the instance
	 * from the most recent call.
	 */
	LicenciaCaja licenciaCaja;
	/**
	 * Created once per Promocion; only the error paths of consultarPromocion write to it.
	 */
	LogCaja logCaja= new LogCaja();
	   
	/**
	 * Starts with zero and empty strings so getters return no nulls before a lookup; an unset id
	 * makes consultarPromocion query id "0".
	 */
	public Promocion()	   {
		   this.id=0;
		   this.nombre="";
		   this.idTipoPromocion=0;
		   this.fechaInicio="";
		   this.fechaFin="";
		   this.descripcion="";
		   this.estado="";
		   }

	/**
	 * Requires setId first. On success the returned object holds only "resultado" true, and the
	 * data lands in this object's fields through the setters; on failure the fields keep their
	 * previous values.
	 */
	public JSONObject consultarPromocion()
   { 	   
	   JSONObject joParametros = new JSONObject();
	   JSONObject joCondicion = new JSONObject();
	   JSONObject joPromocion = new JSONObject();
	   JSONObject joResultado = new JSONObject();
	   JSONObject joSalidaConsulta = new JSONObject();
	   JSONObject joRespuesta= new JSONObject();
	   	   	  
	   JSONArray jaCampos = new JSONArray();
	   JSONArray jaCondiciones = new JSONArray();
	   	   
	   jaCampos.add("nombre");
	   jaCampos.add("id_tipo_promocion");
	   jaCampos.add("fecha_inicio");
	   jaCampos.add("fecha_fin");
	   jaCampos.add("descripcion");
	   jaCampos.add("estado");
	   
	   joCondicion.put("campo","id");
	   // The id travels as text, for example 7 becomes "7", with "tipo" int telling the backend
	   // how to treat it.
	   joCondicion.put("valor",Integer.toString(this.getId()));
	   joCondicion.put("tipo","int");
	   joCondicion.put("operador","=");
	   jaCondiciones.add(joCondicion);
	   	   
	   joParametros.put("tabla","promocion");
	   joParametros.put("campos",jaCampos);
	   joParametros.put("condiciones",jaCondiciones);
	   
	   // This envelope is only used on the web-service path; the database path receives
	   // joParametros directly.
	   joPromocion.put("accion","consultar");
	   joPromocion.put("jsonParametros",joParametros);
	   	   	   	   
	   JSONObject joLC = new JSONObject();
 		licenciaCaja = new LicenciaCaja();
 		joLC = licenciaCaja.obtenerLicenciaCaja();
 		// Any licence value other than "BD" takes the web-service branch.
 		if (joLC.get("conexionCaja").equals("BD")) {
 			try {
 				DataBase dataBase = new DataBase(
 						(String) joLC.get("tipoBD"),
						(String) joLC.get("nombreBD"),
 						(String) joLC.get("usuarioBD"),
						(String) joLC.get("passwordBD"),
 						(String) joLC.get("hostBD"),
 						(int) joLC.get("puertoBD"));

 				joResultado = dataBase.consultar(joParametros, true);
 				System.out.println("pos - joRespuesta consultarPresentacion: " + joResultado.toString());
 			}catch(Exception e) {
 				e.printStackTrace();
 				logCaja.escribirLog("logCaja", "Error en conexion a Base de datos consultarPromocion", e);
 				joRespuesta.put("resultado", false);
 				joRespuesta.put("mensaje", "Error en conexion a Base de datos consultarPromocion");
 				return joRespuesta;
 			}
 		} else {
 			PosWSServiceLocator slWSPos = null;
 			PosWS posWS = null;
 			try {
 				slWSPos = new PosWSServiceLocator();
 				posWS = slWSPos.getPosWSPort();
 				// The reply text is parsed and cast to a JSONObject; a reply that is not a JSON
 				// object also ends in the catch below.
 				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joPromocion.toString()));
 			} catch (Exception e)
 			{
 				System.out.println("Error en conexion a WebService articulo");
 				e.printStackTrace();
 				logCaja.escribirLog("logCaja", "Error en conexion a WebService consultarPromocion", e);
 				joRespuesta.put("resultado", false);
 				joRespuesta.put("mensaje", "Error en conexion a Webservice consultarPromocion");
 				return joRespuesta;
 			}
 		}

 		// Comparing through toString accepts both a boolean true and the string "true" in
 		// "resultado".
 		if ((joResultado.get("resultado")).toString().equals("true")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			joRespuesta.put("resultado", true);
 			this.setNombre((String) joSalidaConsulta.get("nombre"));
 			// The type id arrives as text and is parsed, so "3" becomes 3; a non-numeric value
 			// throws NumberFormatException out of this method.
 			this.setIdTipoPromocion(Integer.parseInt((String)joSalidaConsulta.get("id_tipo_promocion")));
 			this.setFechaInicio((String) joSalidaConsulta.get("fecha_inicio"));
 			this.setFechaFin((String) joSalidaConsulta.get("fecha_fin"));
 			this.setDescripcion((String)joSalidaConsulta.get("descripcion"));
 			this.setEstado((String)joSalidaConsulta.get("estado"));
 		} else {
 			System.out.println("sin registros");
 			joRespuesta.put("resultado", false);
 			// The backend message gets a suffix, so a message "X" becomes "X en
 			// consultarPromocion", and the backend's codigoDB is passed through.
 			joRespuesta.put("mensaje", joResultado.get("mensaje")+" en consultarPromocion");
 			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
 		}

 		return joRespuesta;
 	}
	
	// *************************************************************************************
 	// Obtiene todas las promociones vigentes a la fecha del Sistema
 	// *************************************************************************************
 	public JSONObject buscarXFechaPromocion()
 	{
 		JSONObject joParametros = new JSONObject();
 		JSONObject joCondicion = new JSONObject();
 		JSONObject joPrm = new JSONObject();
 		JSONObject joRespuesta= new JSONObject();
 		JSONObject joResultado = new JSONObject();
 		JSONObject joFila = new JSONObject();
 		JSONObject joCampo = new JSONObject();
 		JSONObject joFuente = new JSONObject();
 		
 		JSONArray jaCampos = new JSONArray();
 		JSONArray jaCondiciones = new JSONArray();
 		JSONArray jaResultado = new JSONArray();
 		JSONArray jaPrm = new JSONArray();

 		// The timestamp is the system date in yyyy-MM-dd form, a space, then the text returned by
 		// horaSistema; it serves as both date bounds below.
 		String fechaActual = FuncionesFecha.fechaSistema("yyyy-MM-dd") +" "+ FuncionesFecha.horaSistema();
		
 		// Each field descriptor carries a column name, a type and a "fuente" entry; the same empty
 		// joFuente instance is shared by all seven descriptors.
 		joCampo.put("campo", "id");
 		joCampo.put("tipo", "int");
 		joCampo.put("fuente",joFuente);
 		jaCampos.add(joCampo);
 		joCampo = new JSONObject();
 		joCampo.put("campo", "nombre");
 		joCampo.put("tipo", "string");
 		joCampo.put("fuente",joFuente);
 		jaCampos.add(joCampo);
 		joCampo = new JSONObject();
 		joCampo.put("campo", "id_tipo_promocion");
 		joCampo.put("tipo","int");
 		joCampo.put("fuente",joFuente);
 		jaCampos.add(joCampo);
 		joCampo = new JSONObject();
 		joCampo.put("campo","fecha_inicio");
 		joCampo.put("tipo","timestamp");
 		joCampo.put("fuente",joFuente);
 		jaCampos.add(joCampo);
 		joCampo = new JSONObject();
 		joCampo.put("campo","fecha_fin");
 		joCampo.put("tipo","timestamp");
 		joCampo.put("fuente",joFuente);
 		jaCampos.add(joCampo);
 		joCampo = new JSONObject();
 		joCampo.put("campo", "descripcion");
 		joCampo.put("tipo", "string");
 		joCampo.put("fuente",joFuente);
 		jaCampos.add(joCampo);
 		joCampo = new JSONObject();
 		joCampo.put("campo", "estado");
 		joCampo.put("tipo", "string");
 		joCampo.put("fuente",joFuente);
 		jaCampos.add(joCampo);
 		
 		// Both date operators are inclusive, so a promotion whose fecha_fin equals fechaActual
 		// still matches, as does one starting exactly now; estado must equal "activo".
 		joCondicion = new JSONObject();
 	 	joCondicion.put("campo", "fecha_inicio");
 	 	joCondicion.put("valor",fechaActual);
 	 	joCondicion.put("tipo", "timestamp");
 	 	joCondicion.put("operador", "<=");
 	 	jaCondiciones.add(joCondicion);
 	 	joCondicion = new JSONObject();
 	 	joCondicion.put("campo", "fecha_fin");
 	 	joCondicion.put("valor",fechaActual);
 	 	joCondicion.put("tipo", "timestamp");
 	 	joCondicion.put("operador", ">=");
 	 	jaCondiciones.add(joCondicion);
 	 	joCondicion = new JSONObject();
 	 	joCondicion.put("campo", "estado");
 	 	joCondicion.put("valor","activo");
 	 	joCondicion.put("tipo", "string");
 	 	joCondicion.put("operador", "=");
 	 	jaCondiciones.add(joCondicion);

 	 	joParametros.put("tabla", "promocion");
 		joParametros.put("campos", jaCampos);
 		joParametros.put("condiciones", jaCondiciones);
 		// Rows are ordered by id; groupBy and orden are sent empty, and both limits are sent as
 		// the string "0".
 		joParametros.put("groupBy", "");
 		joParametros.put("orderBy", "id");
 		joParametros.put("orden", "");
 		joParametros.put("limiteInicio","0");
 		joParametros.put("limiteFin","0");
 		
 		// Unlike consultarPromocion, this request uses the "listarTabla" action; the database path
 		// again receives only joParametros.
 		joPrm.put("accion", "listarTabla");
 		joPrm.put("jsonParametros", joParametros);
 		System.out.println("pos - joPrm: " + joPrm.toString()); 		
 	   	    		 		
 		JSONObject joLC = new JSONObject();
 		licenciaCaja = new LicenciaCaja();
 		joLC = licenciaCaja.obtenerLicenciaCaja();
 		if (joLC.get("conexionCaja").equals("BD")) {
 			try {
 				DataBase dataBase = new DataBase(
 						(String) joLC.get("tipoBD"),
						(String) joLC.get("nombreBD"),
 						(String) joLC.get("usuarioBD"),
						(String) joLC.get("passwordBD"),
 						(String) joLC.get("hostBD"),
 						(int) joLC.get("puertoBD"));

 				joResultado = dataBase.listarTabla(joParametros);
 				System.out.println("pos - joRespuesta buscarXFechaPromocion: " + joResultado.toString());
 			}catch(Exception e) {
 				e.printStackTrace();
 				System.out.println("Error en conexion a Base de datos buscarXFechaPromocion");
 				joResultado.put("resultado", false);
 				joResultado.put("mensaje", "Error en la conexion a Base de datos buscarXFechaPromocion");
 				joResultado.put("codigoDB", "5");
 				return joResultado;
 			}
 		} else {
 			PosWSServiceLocator slWSPos = null;
 			PosWS posWS = null;

 			// Consulta promociones activas a la fecha

 			try {
 				slWSPos = new PosWSServiceLocator();
 				posWS = slWSPos.getPosWSPort();

 				joResultado = (JSONObject) new JSONParser()
 						.parse(posWS.WSPos("general", joPrm.toString()));

 				System.out.println("pos - jsonResultado: " + joResultado.toString());
 			} catch (Exception e) {
 				System.out.println("Error en conexion a WebService buscarXFechaPromocion");
 				e.printStackTrace();
 				joResultado.put("resultado", false);
 				joResultado.put("mensaje", "Error en la conexion a WebService buscarXFechaPromocion");
 				joResultado.put("codigoDB", "5");
 				return joResultado;
 			}
 		}

 		// The same toString check as in consultarPromocion, accepting a boolean or string true.
 		if ((joResultado.get("resultado")).toString().equals("true")) {
 			jaResultado=(JSONArray) joResultado.get("jsonResultado");
	      	// Each row is expected to be a JSONObject whose values are strings; id and
	      	// id_tipo_promocion are parsed to int.
	      	Iterator<JSONObject> joIterator = jaResultado.iterator();
	      	while(joIterator.hasNext()) {
 				joFila = joIterator.next();
 				
 				// Column names become camelCase keys, so a row with "id_tipo_promocion":"2" yields
 				// "idTipoPromocion":2.
 				joPrm = new JSONObject();
 				joPrm.put("id", Integer.parseInt((String) joFila.get("id")));
 				joPrm.put("nombre", (String) joFila.get("nombre"));
 				joPrm.put("idTipoPromocion", Integer.parseInt((String) joFila.get("id_tipo_promocion")));
 				joPrm.put("fechaInicio", (String) joFila.get("fecha_inicio"));
 				joPrm.put("fechaFin", (String)joFila.get("fecha_fin"));
 				joPrm.put("descripcion", (String) joFila.get("descripcion"));
 				joPrm.put("estado", (String) joFila.get("estado"));

 				jaPrm.add(joPrm);
 			}
	      	
	      	// A fresh response holds the list under "jaResultado"; if the backend returned no
	      	// rows, the list is empty and "resultado" is still true.
	      	joRespuesta=new JSONObject();
	      	joRespuesta.put("resultado", true);
	      	joRespuesta.put("jaResultado", jaPrm);
	      	return joRespuesta;
 		} else {
 			// The backend's mensaje and codigoDB are passed through without a suffix.
 			System.out.println("sin registros");
 			joRespuesta.put("resultado", false);
	 		joRespuesta.put("mensaje", joResultado.get("mensaje"));
	 		joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
	 		return joRespuesta;
 		}
 	}
 	
    public int getId()
    {
        return id;
    }
	
	/**
	 * Must be set before consultarPromocion, which uses it as the only lookup condition.
	 */
	public void setId(int id)
    {
    this.id = id;
    }
	
	public String getNombre()
    {
		return nombre;
    }
	
	public void setNombre(String nombre)
    {
		this.nombre = nombre;
    }
	
	public int getIdTipoPromocion()
    {
        return idTipoPromocion;
    }
   
	public void setIdTipoPromocion(int idTipoPromocion)
    {
		this.idTipoPromocion = idTipoPromocion;
    }
  
	public String getFechaInicio()
    {
        return fechaInicio;
    }
	
	public void setFechaInicio(String fechaInicio)
    {
		this.fechaInicio = fechaInicio;
    }

	public String getFechaFin()
    {
        return fechaFin;
    }
	
	public void setFechaFin(String fechaFin)
    {
		this.fechaFin = fechaFin;
    }
	
	public String getDescripcion()
    {
        return descripcion;
    }
	
	public void setDescripcion(String descripcion)
    {
		this.descripcion = descripcion;
    }
	
	public String getEstado()
    {
		return estado;
    }

	public void setEstado(String estado)
    {
		this.estado = estado;
    }
}
