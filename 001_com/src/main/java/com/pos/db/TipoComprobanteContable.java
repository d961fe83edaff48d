/*
 * Looks up rows of the tipo_comprobante_contable table through the PosWS web service, using this
 * object's fields as the search criteria. Both query methods follow the same path. Each builds a
 * JSON request holding an accion and jsonParametros (tabla, campos, condiciones) and sends it as
 * text to WSPos under "general". It then parses the JSON reply and answers with a JSONObject
 * carrying resultado, plus mensaje and codigoDB when the lookup fails.
 * consultarTipoComprobanteContable filters on the current id and writes the result back into the
 * fields, while listarTipoComprobanteContable returns rows without changing the object. Callers
 * set the criteria through the setters before either call.
 */
package com.pos.db;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class TipoComprobanteContable {
	/**
	 * An empty id disables the id filter in the listing, but the single lookup still sends it as
	 * the condition.
	 */
	private String id = "";
	/**
	 * Zero or negative means no id_punto filter when listing.
	 */
	private int 		idPunto = 0;
	private String 	tipoContabilizacion = "";
	private String 	nombre = "";
	private boolean	numeracionAutomatica = false;
	private String 	estado = "";
	
	/**
	 * Fetches the record whose id equals the current id and copies its nombre and estado into this
	 * object. The answer carries only resultado, plus codigoDB and mensaje when the lookup fails.
	 */
	public JSONObject consultarTipoComprobanteContable(){
		
		JSONObject    joParametros = new JSONObject();
		JSONObject    joCondicion = new JSONObject();
		JSONObject    joTCC = new JSONObject();
		JSONObject    joResultado = new JSONObject();
		JSONObject    joSalidaConsulta = new JSONObject();
		JSONObject    joRespuesta = new JSONObject();
		JSONArray     jaCampos = new JSONArray();
		JSONArray     jaCondiciones = new JSONArray();

	    String        strTCC = "";

	    PosWSServiceLocator slWSPos = null;
	    PosWS posWS = null;

		// Only these two columns are requested, so only nombre and estado, and id when the reply
		// has one, are refreshed.
		jaCampos.add("nombre");
		jaCampos.add("estado");

		joCondicion.put("campo", "id");
		// getId() is sent even when empty, which makes the condition id = "".
		joCondicion.put("valor", getId());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla","tipo_comprobante_contable");
		joParametros.put("campos",jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joTCC.put("accion", "consultar");
		joTCC.put("jsonParametros", joParametros);
		
		try
		{
			slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
			strTCC = posWS.WSPos("general",joTCC.toString());
			// Any exception from the locator, the call or the parse, including a reply that is not
			// a JSON object, ends in the catch block with codigoDB "5".
			joResultado = (JSONObject) new JSONParser().parse(strTCC);
		}
		catch (Exception e)
		{
			System.out.println("Error en conexion a WebService consultarTipoComprobanteContable");
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error conectando a Web Service en consultarTipoComprobanteContable");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}

		// Comparing through toString accepts either a boolean true or the string "true" from the
		// service.
		if (joResultado.get("resultado").toString().equals("true")){
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			// The id is only overwritten when the reply includes it, so otherwise the queried id
			// stays in place.
			if (joSalidaConsulta.get("id") != null) setId((String) joSalidaConsulta.get("id"));
			setNombre((String) joSalidaConsulta.get("nombre"));
			setEstado((String) joSalidaConsulta.get("estado"));
			
			joRespuesta.put("resultado", true);

		} else {
			System.out.println("sin registros");
			joRespuesta.put("resultado", false);
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
			// The service message gets the method name appended, for example "X" becomes "X en
			// consultarTipoComprobanteContable".
			joRespuesta.put("mensaje",  joResultado.get("mensaje") + " en consultarTipoComprobanteContable");
		}
		
		return joRespuesta;	
	}
	
	/**
	 * REGLAS DE BUSQUEDA:
	 * 1.	Busca los tipos de comprobante contable en la db, segun los parametros de busqueda del objeto.
	 * 		Si algún parámetro viene vacio, este se ignora, lo que implica que se buscaran todos los registros que coincidan con los demás criterios.
	 * 2.	Si la búsqueda NO arroja resultados, entonces devuelve resultado=false y, en los campos mensaje y codigoDB, 
	 * 		las razones por las cuales no obtuvo resultados.
	 * 3.	Si la búsqueda SI arroja resultados, entonces devuelve resultado=true y, en jaResultado, un array con los
	 * 		datos de cada tipo de comprobante contable.
	 * @return
	 */
	public JSONObject listarTipoComprobanteContable(){
		
		JSONObject    joParametros = new JSONObject();
		JSONObject    joCondicion = new JSONObject();
		JSONObject    joTCC = new JSONObject();
		JSONObject    joResultado = new JSONObject();
		JSONObject    joPedido = new JSONObject();
		JSONObject    joCampo = new JSONObject();
		JSONObject    joFuente = new JSONObject();
		JSONObject    joRespuesta = new JSONObject();
		JSONArray     jaCampos = new JSONArray();
		JSONArray   	jaCondiciones = new JSONArray();
		JSONArray     jaTCC = new JSONArray();
	    

	    // Each entry names a column and the type it is read as, and all of them share the same
	    // empty joFuente object.
	    joCampo.put("campo", "id");
	    joCampo.put("tipo", "String");
	    joCampo.put("fuente", joFuente);
	    jaCampos.add(joCampo);
	
	    joCampo = new JSONObject();
	    joCampo.put("campo", "id_punto");
	    joCampo.put("tipo", "int");
	    joCampo.put("fuente", joFuente);
	    jaCampos.add(joCampo);
	
	    joCampo = new JSONObject();
	    joCampo.put("campo", "tipo_contabilizacion");
	    joCampo.put("tipo", "String");
	    joCampo.put("fuente", joFuente);
	    jaCampos.add(joCampo);
	
	    joCampo = new JSONObject();
	    joCampo.put("campo", "nombre");
	    joCampo.put("tipo", "String");
	    joCampo.put("fuente", joFuente); 
	    jaCampos.add(joCampo);

	    joCampo = new JSONObject();
	    joCampo.put("campo", "numeracion_automatica");
	    joCampo.put("tipo", "String");
	    joCampo.put("fuente", joFuente); 
	    jaCampos.add(joCampo);

	    joCampo = new JSONObject();
	    joCampo.put("campo", "estado");
	    joCampo.put("tipo", "String");
	    joCampo.put("fuente", joFuente); 
	    jaCampos.add(joCampo);

	    // A condition is added only for a non-empty field or a positive idPunto, so an object left
	    // at its defaults sends no conditions. Setting idPunto to 3 and estado yields two
	    // conditions, id_punto = "3" and estado equal to that value.
	    if ( getId().length() > 0 ){
		    joCondicion = new JSONObject();
		    joCondicion.put("campo", "id");
		    joCondicion.put("valor", getId());
		    joCondicion.put("tipo", "string");
		    joCondicion.put("operador", "=");
		    jaCondiciones.add(joCondicion);
	    }

	    if ( getIdPunto() > 0 ){
		    joCondicion = new JSONObject();
		    joCondicion.put("campo", "id_punto");
		    // The point id travels as text even though tipo is "int".
		    joCondicion.put("valor", Integer.toString(getIdPunto()));
		    joCondicion.put("tipo", "int");
		    joCondicion.put("operador", "=");
		    jaCondiciones.add(joCondicion);
	    }

	    if ( getTipoContabilizacion().length() > 0 ){
		    joCondicion = new JSONObject();
		    joCondicion.put("campo", "tipo_contabilizacion");
		    joCondicion.put("valor", getTipoContabilizacion());
		    joCondicion.put("tipo", "string");
		    joCondicion.put("operador", "=");
		    jaCondiciones.add(joCondicion);
	    }

	    if ( getNombre().length() > 0 ){
		    joCondicion = new JSONObject();
		    joCondicion.put("campo", "nombre");
		    joCondicion.put("valor", getNombre());
		    joCondicion.put("tipo", "string");
		    joCondicion.put("operador", "=");
		    jaCondiciones.add(joCondicion);
	    }

	    if ( getEstado().length() > 0 ){
		    joCondicion = new JSONObject();
		    joCondicion.put("campo", "estado");
		    joCondicion.put("valor", getEstado());
		    joCondicion.put("tipo", "string");
		    joCondicion.put("operador", "=");
		    jaCondiciones.add(joCondicion);
	    }


		
		joParametros.put("tabla","tipo_comprobante_contable");
		joParametros.put("campos",jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		// Rows come sorted by tipo_contabilizacion, then id_punto, and both paging values are
		// passed as Long zeros.
		joParametros.put("groupBy","");
		joParametros.put("orderBy","tipo_contabilizacion, id_punto");
		joParametros.put("orden","");
		joParametros.put("limiteInicio",0L);
		joParametros.put("cantidadRegistros",0L);
		
		joTCC.put("accion", "listarTabla");
		joTCC.put("jsonParametros", joParametros);
		
		// The whole request is logged to standard output before it is sent.
		System.out.println("lpq - joTCC: " + joTCC.toString());
		
		PosWSServiceLocator slWSPos = null;
	  PosWS posWS = null;
		try
		{
			slWSPos = new PosWSServiceLocator();
			posWS = slWSPos.getPosWSPort();
		  joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joTCC.toString()));
 		  System.out.println("lpq - jsonResultado: " + joResultado.toString());
		}
		catch (Exception e)
		{
			System.out.println("Error en conexion a WebService articulo");
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error conectando a WebService listarTipoComprobanteContable");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}

		if (joResultado.get("resultado").toString().equals("true")){
			
			JSONArray jaResultado = new JSONArray();
			
			// Each row in jsonResultado is a JSON object whose columns arrive as strings, which is
			// why they are parsed below.
			jaResultado = (JSONArray) joResultado.get("jsonResultado");

			//Se recorren los registros de la DB y se guardan en un array de tipos de comprobante contable
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			while (joIterator.hasNext()){
				JSONObject joFila = joIterator.next();

				joTCC = new JSONObject();
				joTCC.put("id", (String) joFila.get("id"));
				// Integer.parseInt throws NumberFormatException on a null or non-numeric id_punto,
				// and that exception is not caught here, so it reaches the caller.
				joTCC.put("idPunto", Integer.parseInt((String) joFila.get("id_punto")));
				joTCC.put("nombre", (String) joFila.get("nombre"));
				// Boolean.valueOf gives true only for "true" in any letter case, and any other
				// text or null gives false.
				joTCC.put("numeracionAutomatica", Boolean.valueOf((String) joFila.get("numeracion_automatica")));
				joTCC.put("estado", (String) joFila.get("estado"));
				jaTCC.add(joTCC);
			}
			
			// The output entries use camelCase keys (idPunto, numeracionAutomatica), unlike the
			// column names of the rows.
			joRespuesta = new JSONObject();
			joRespuesta.put("resultado", true);
			joRespuesta.put("jaResultado", jaTCC);
			
			return joRespuesta;
			
		} else {
			System.out.println("sin registros");
			joRespuesta.put("resultado", false);
			// The failure reply follows the same pattern as the lookup, with the listing method's
			// name appended to the service message.
			joRespuesta.put("mensaje", joResultado.get("mensaje") + " en listarTipoComprobanteContable");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
			return joRespuesta;
		}
		
	}

	/**
	 * The getters supply the listing filters, and the single lookup refreshes id, nombre and
	 * estado through the setters.
	 */
	public String getId() 
	{
		return id;
	}

	public void setId(String id) 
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

	public String getEstado() 
	{
		return estado;
	}

	public void setEstado(String estado) 
	{
		this.estado = estado;
	}

	public int getIdPunto() {
		return idPunto;
	}

	public String getTipoContabilizacion() {
		return tipoContabilizacion;
	}

	public boolean isNumeracionAutomatica() {
		return numeracionAutomatica;
	}

	/**
	 * A value of zero or less turns the id_punto filter off in the listing.
	 */
	public void setIdPunto(int idPunto) {
		this.idPunto = idPunto;
	}

	/**
	 * An empty string turns the tipo_contabilizacion filter off in the listing.
	 */
	public void setTipoContabilizacion(String tipoContabilizacion) {
		this.tipoContabilizacion = tipoContabilizacion;
	}

	public void setNumeracionAutomatica(boolean numeracionAutomatica) {
		this.numeracionAutomatica = numeracionAutomatica;
	}
	
}
