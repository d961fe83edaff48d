/*
 * Holds one unit of measure (id, codigo, nombre, estado) and reads or writes it in the
 * unidad_medida table with JSON requests: accion plus jsonParametros carrying tabla, campos and
 * condiciones. A lookup by id can use the DataBase built from LicenciaHostSinc settings or the
 * PosWSSinc port, a lookup by codigo uses only the port, and inserts use only the DataBase. A
 * successful lookup copies salidaConsulta columns into the fields, so a caller sets id or codigo
 * first and then reads the rest.
 */
package com.pos.db;

import com.pos.Pos.PosWSServiceLocatorSinc;
import com.pos.Pos.PosWSSinc;
import com.pos.util.LicenciaHostSinc;
import com.pos.util.LogSincronizacion;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class UnidadMedida 
{
	private int id;
	private String codigo;
	private String nombre;
	/**
	 * Reassigned in each local database call; logImportacion records only the failures of those
	 * calls.
	 */
	LicenciaHostSinc licenciaHost;
	DataBase dataBase;	
	LogSincronizacion logImportacion = new LogSincronizacion();	
	private String estado;
	
	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	/**
	 * nombre is not set here and stays null until a lookup or setNombre assigns it.
	 */
	public UnidadMedida()
	{
		this.id = 0;
		this.codigo = "";
		this.estado = "";
	}
	
	/**
	 * Loads codigo and nombre for the row whose id equals getId(). strAmbito "local" uses the
	 * DataBase, any other non-null value uses the PosWSSinc port. The result holds resultado true,
	 * or false with the backend's mensaje and codigoDB, or codigoDB "5" when the connection step
	 * throws.
	 */
	public JSONObject consultarUnidadMedida(String strAmbito)
	{
		JSONObject joParametros = new JSONObject();	
		JSONObject joCondicion = new JSONObject();	
		JSONObject joUnidadMedida = new JSONObject();	
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();				
		JSONObject joRespuesta = new JSONObject();			
		JSONArray jaCampos = new JSONArray();	
		JSONArray jaCondiciones = new JSONArray();		
		//campos a consultar
		jaCampos.add("codigo");
		jaCampos.add("nombre");		
		//condicion id
		joCondicion.put("campo", "id");
		joCondicion.put("valor", Integer.toString(this.getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		//parametros
		joParametros.put("tabla", "unidad_medida");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);			
		//json unidad de medida
		joUnidadMedida.put("accion", "consultar");	
		joUnidadMedida.put("jsonParametros", joParametros);			
		System.out.println("jsonUnidadMedida: "+joUnidadMedida.toString());
		if(strAmbito.equals("local"))
		{			
		
			try 
			{
				licenciaHost = new LicenciaHostSinc();
				JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
				// puertoBD must arrive as an Integer; another type throws ClassCastException,
				// handled by the catch below.
				dataBase = new DataBase((String)joLH.get("tipoBD"), (String)joLH.get("nombreBD"), (String)joLH.get("usuarioBD"), (String)joLH.get("passwordBD"), (String)joLH.get("hostBD"), (Integer)joLH.get("puertoBD"));
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("lpq - joResultado update: "+joResultado.toString());
			} catch (Exception e) 
			{
				logImportacion.escribirLog("importacionPos", "Error en la conexion a Base de Datos", e);
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la conexion a Base de Datos consultando unidad_medida");
				joRespuesta.put("codigoDB", "5");					
				return joRespuesta;
			}
		}else 
        {
        	PosWSServiceLocatorSinc slWSPos = null;
    		PosWSSinc posWS = null;
    		
    		try 
    		{
      			slWSPos = new PosWSServiceLocatorSinc();
    			posWS = slWSPos.getPosWSPort();      		
    			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joUnidadMedida.toString()));	      			
    			System.out.println("joResultado: "+joResultado.toString());
    		} 
      		catch(Exception e) 
    		{
    			System.out.println("Error en la conexion a WebService");
    			e.printStackTrace();				
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error conectando a WebService consultando unidad_medida");
				joRespuesta.put("codigoDB", "5");					
				return joRespuesta;				    	      			
    		}
        }	
		
		// resultado must be a JSON boolean for this cast; on false the fields keep their previous
		// values.
		if((Boolean)joResultado.get("resultado"))
		{
			joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");
			this.setCodigo((String)joSalidaConsulta.get("codigo"));				
			this.setNombre((String)joSalidaConsulta.get("nombre"));				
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
	 * Finds the unit whose codigo equals getCodigo() through the PosWSSinc port and loads its id
	 * and nombre. It returns the service's own result object instead of a new response, so on
	 * success the caller also receives salidaConsulta.
	 */
	public JSONObject buscarUnidadMedida()
	{
		JSONObject joParametros = new JSONObject();	
		JSONObject joCondicion = new JSONObject();	
		JSONObject joUnidadMedida = new JSONObject();	
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();				
		JSONArray jaCampos = new JSONArray();	
		JSONArray jaCondiciones = new JSONArray();		
		PosWSServiceLocatorSinc slWSPos = null;
		PosWSSinc posWS = null;		
		//campos a consultar
		jaCampos.add("id");
		jaCampos.add("nombre");		
		//condicion codigo
		joCondicion.put("campo", "codigo");
		joCondicion.put("valor", this.getCodigo());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		//parametros
		joParametros.put("tabla", "unidad_medida");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);			
		//json unidad de medida
		joUnidadMedida.put("accion", "consultar");	
		joUnidadMedida.put("jsonParametros", joParametros);			
		System.out.println("jsonUnidadMedida: "+joUnidadMedida.toString());
    	try 
    	{
    		slWSPos = new PosWSServiceLocatorSinc();
  			posWS = slWSPos.getPosWSPort();      		
  			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joUnidadMedida.toString()));
  			System.out.println("joResultado: "+joResultado.toString());
    	} catch(Exception e) {
	    	System.out.println("Error en la conexion a WebService");
	    	e.printStackTrace();				
	    	// joResultado is still the empty object created above when the call throws, so the
	    	// response holds only resultado false and this mensaje, with no codigoDB.
	    	joResultado.put("resultado", false);
	    	joResultado.put("mensaje", "Error en la conexion a WebService");
	    	return joResultado;			    	      			
    	}
		
		// id comes back as a string column; for example "7" becomes 7. On false the service's
		// answer is returned unchanged and the fields are left alone.
		if((Boolean)joResultado.get("resultado"))
		{
			joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");
			this.setId(Integer.parseInt((String)joSalidaConsulta.get("id")));
			this.setNombre((String)joSalidaConsulta.get("nombre"));
			return joResultado;			
		}
		return joResultado;
	}

	/**
	 * Inserts this unit through the local DataBase and returns the generated key as id.
	 * jsonPrincipal holds a list with one insert action that has retornaId set. jsonConsulta holds
	 * two lookups on unidad_medida, one by nombre and one by codigo, which DataBase.grabarGeneral
	 * receives together with the insert.
	 */
	public JSONObject grabarUnidadMedida()
	{
		JSONObject joUnidadMedida = new JSONObject();		
		JSONObject joConsulta = new JSONObject();		
		JSONObject joCampo = new JSONObject();		
		JSONObject joUM = new JSONObject();		
		JSONObject joParametros = new JSONObject();		
		JSONObject joCondicion = new JSONObject();				
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();		
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();	
		JSONArray jaCondiciones = new JSONArray();	
		//json campos unidad_medida
		joCampo.put("campo", "id");
		// A fresh object sends id "0" together with its other columns.
		joCampo.put("valor", Integer.toString(this.getId()));
		joCampo.put("tipo", "int");		
		jaCamposAccion.add(joCampo);		
		//campo codigo
		joCampo = new JSONObject();
		joCampo.put("campo", "codigo");
		joCampo.put("valor", this.getCodigo());
		joCampo.put("tipo", "string");		
		jaCamposAccion.add(joCampo);
		//campo nombre
		joCampo = new JSONObject();
		joCampo.put("campo", "nombre");
		joCampo.put("valor", this.getNombre());
		joCampo.put("tipo", "string");		
		jaCamposAccion.add(joCampo);				
		//json  unidad_medida
		joUM.put("tabla", "unidad_medida");
		joUM.put("camposAccion", jaCamposAccion);
		joUM.put("retornaId", true);			
		//json consulta unidad_medida
		joCondicion.put("campo", "nombre");
		joCondicion.put("valor", this.getNombre());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);	
		joConsulta.put("tabla", "unidad_medida");
		joConsulta.put("condiciones",  jaCondiciones);		
		jaConsulta.add(joConsulta);
		//consulta condicion 2
		joConsulta = new JSONObject();
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
		joCondicion.put("campo", "codigo");
		joCondicion.put("valor", this.getCodigo());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);	
		//consulta
		joConsulta.put("tabla", "unidad_medida");
		joConsulta.put("condiciones",  jaCondiciones);
		jaConsulta.add(joConsulta);
		//agrega json accion a array general
		jaAcciones.add(joUM);
		//pasa arrays de accion a json accion
		joParametros.put("jsonConsulta", jaConsulta);		
		joParametros.put("jsonPrincipal", jaAcciones);				
		//json accion
		joUnidadMedida.put("accion", "grabar");	
		joUnidadMedida.put("jsonParametros", joParametros);			
		
		try 
		{
			licenciaHost = new LicenciaHostSinc();
			JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
			dataBase = new DataBase((String)joLH.get("tipoBD"), (String)joLH.get("nombreBD"), (String)joLH.get("usuarioBD"), (String)joLH.get("passwordBD"), (String)joLH.get("hostBD"), (Integer)joLH.get("puertoBD"));
			// The result is resultado true with claveGenerada, or false with codigoDB; a thrown
			// error produces codigoDB "5" instead.
			joResultado = dataBase.grabarGeneral(joParametros, true);
			System.out.println("lpq - joResultado insert unidad_medida: "+joResultado.toString());
		} catch (Exception e) 
		{
			logImportacion.escribirLog("importacionPos", "Error en la conexion a Base de Datos grabando unidad_medida", e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en la conexion a Base de Datos grabando unidad_medida");
			joRespuesta.put("codigoDB", "5");					
			return joRespuesta;
		}					
		if((Boolean)joResultado.get("resultado"))
		{
			joRespuesta.put("resultado", true);
			// claveGenerada is read through toString, so any numeric key type parses; a key beyond
			// int range throws NumberFormatException.
			joRespuesta.put("id", Integer.parseInt(joResultado.get("claveGenerada").toString()));					
		}else
		{
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error grabando unidad_medida");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));					
		}		
		return joRespuesta;
	}
	
	public int getId() {
		return id;
	}
	public String getCodigo() {
		return codigo;
	}
	public String getEstado() {
		return estado;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	public void setEstado(String estado) {
		this.estado = estado;
	}

}
