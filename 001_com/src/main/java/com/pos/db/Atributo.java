/*
 * Holds one attribute record (id, nombre, descripcion, estado) and moves it to and from the
 * "atributo" table as JSON request objects. consultarAtributo loads a record by id, either from a
 * local database opened with credentials from LicenciaHost or through the PosWS web service.
 * buscarAtributo loads by nombre through the web service only, and grabarAtributo saves through
 * the local database only. The read methods fill the instance fields from the reply, so callers
 * set id or nombre first and read the getters afterwards; the licenciaHost and dataBase fields are
 * replaced on each local call.
 */
package com.pos.db;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaHost;
import com.pos.util.LogSincronizacion;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Atributo {

	private int id;
	private String nombre;
	private String descripcion;
	private String estado;
	LicenciaHost licenciaHost;
	DataBase dataBase;
	/**
	 * Receives local database connection failures under the "importacionPos" log name; web service
	 * failures are printed instead.
	 */
	LogSincronizacion logImportacion = new LogSincronizacion();	
	
	/**
	 * An instance that was never populated sends id 0 and empty strings rather than nulls in its
	 * requests.
	 */
	public Atributo()
	{
		this.id=0;
		this.nombre="";
		this.descripcion="";
		this.estado="";
	}
	
	/**
	 * strAmbito "local" selects the direct database and any other value selects the web service; a
	 * null strAmbito throws NullPointerException. Success returns only {resultado:true} and leaves
	 * the data in the fields; failure returns resultado false plus a mensaje.
	 */
	public JSONObject consultarAtributo(String strAmbito)
	{		
		JSONObject joParametros=new JSONObject();
		JSONObject joCondicion=new JSONObject();
		JSONObject joAtributo=new JSONObject();			
		JSONObject joResultado=new JSONObject();
		JSONObject joSalidaConsulta=new JSONObject();		
		JSONObject joRespuesta=new JSONObject();
		JSONArray jaCampos=new JSONArray();
		JSONArray jaCondiciones=new JSONArray();
		
		jaCampos.add("nombre");
		jaCampos.add("descripcion");
		jaCampos.add("estado");			
		
		joCondicion.put("campo", "id");
		// The id travels as text tagged with tipo "int", so id 7 is sent as "7".
		joCondicion.put("valor", Integer.toString(this.getId()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);
			
		joParametros.put("tabla","atributo");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joAtributo.put("accion", "consultar");
		joAtributo.put("jsonParametros", joParametros);
		
		System.out.println("jsonAtributo: "+joAtributo.toString());
		
		if(strAmbito.equals("local"))
		{
			try{
				licenciaHost=new LicenciaHost();
				JSONObject joLH=licenciaHost.obtenerLicencia();
				dataBase=new DataBase((String)joLH.get("tipoBD"), (String)joLH.get("nombreBD"), (String)joLH.get("usuarioBD"), (String)joLH.get("passwordBD"), (String)joLH.get("hostBD"), (Integer)joLH.get("puertoBD"));							
				joResultado=dataBase.consultar(joParametros, true);
				System.out.println("lpq - joResultado update: "+joResultado.toString());									
			}catch(Exception e){					
				logImportacion.escribirLog("importacionPos", "Error en la conexion a Base de Datos", e);				
			}
		}
		else
		{
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;								

			try
			{		
				slWSPos=new PosWSServiceLocator();
				posWS=slWSPos.getPosWSPort();								
				// A reply that is not a JSON object raises a parse or ClassCastException, which
				// the catch below reports as a web service connection error.
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joAtributo.toString())); 	
				System.out.println("joResultado: "+joResultado.toString());
			}
			catch(Exception e)
			{
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error conectando a WebService");
				return joRespuesta;
			}			
		}										
		
		// String.valueOf accepts the flag as either Boolean true or the string "true"; a missing
		// key becomes "null" and counts as failure.
		String resultado=String.valueOf(joResultado.get("resultado"));
		if("true".equals(resultado))
		{
			// salidaConsulta is read as a single object, and each of its fields is cast to String.
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");							
			this.setNombre((String)joSalidaConsulta.get("nombre"));
			this.setDescripcion((String)joSalidaConsulta.get("descripcion"));
			this.setEstado((String)joSalidaConsulta.get("estado"));
			joRespuesta.put("resultado", true);
			return joRespuesta;									
		}
		else
		{
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Sin registros");
			return joRespuesta;									
		}		
	}
	
	/**
	 * Matches on the current nombre. It sets id, descripcion and estado only on success. On a
	 * connection error or no match the fields stay as they were, so a caller can only detect the
	 * miss by comparing getId() with its earlier value, for example 0 from the constructor.
	 */
	public void buscarAtributo()
	{		
		JSONObject joParametros=new JSONObject();
		JSONObject joCondicion=new JSONObject();
		JSONObject joAtributo=new JSONObject();			
		JSONObject joResultado=new JSONObject();
		JSONObject joSalidaConsulta=new JSONObject();		
		JSONArray jaCampos=new JSONArray();
		JSONArray jaCondiciones=new JSONArray();
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;				

		jaCampos.add("id");
		jaCampos.add("descripcion");
		jaCampos.add("estado");			
		
		joCondicion.put("campo", "nombre");
		joCondicion.put("valor", this.getNombre());
		joCondicion.put("tipo","string");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);
			
		joParametros.put("tabla","atributo");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joAtributo.put("accion", "consultar");
		joAtributo.put("jsonParametros", joParametros);
		
		System.out.println("lpq - jsonAtributo: "+joAtributo.toString());

		try
		{		
			slWSPos=new PosWSServiceLocator();
			posWS=slWSPos.getPosWSPort();								
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joAtributo.toString())); 	
			System.out.println("joResultado: "+joResultado.toString());
		}
		catch(Exception e)
		{
			System.out.println("Error en la conexion a WebService");
			e.printStackTrace();
			return;
		}			
		
		String resultado=String.valueOf(joResultado.get("resultado"));
		if(resultado.equals("true"))
		{
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");							
			// The id comes back as text and is parsed, so "12" becomes 12; a non-numeric value
			// throws NumberFormatException out of this method.
			this.setId(Integer.parseInt((String)joSalidaConsulta.get("id")));
			this.setDescripcion((String)joSalidaConsulta.get("descripcion"));
			this.setEstado((String)joSalidaConsulta.get("estado"));									
		}
	}
	
	/**
	 * Builds a "grabar" request whose jsonPrincipal holds the four fields and a retornaId flag,
	 * and whose jsonConsulta matches the table on nombre. It passes only joParametros to
	 * DataBase.grabarGeneral.
	 */
	public JSONObject grabarAtributo()
	{
		JSONObject joAtributo=new JSONObject();
		JSONObject joConsulta=new JSONObject();
		JSONObject joCampo=new JSONObject();
		JSONObject joAtr=new JSONObject();
		JSONObject joParametros=new JSONObject();
		JSONObject joCondicion=new JSONObject();	
		JSONObject joRespuesta=new JSONObject();
		JSONObject joResultado=new JSONObject();
		
		JSONArray jaConsulta=new JSONArray();
		JSONArray jaCamposAccion=new JSONArray();
		JSONArray jaAcciones=new JSONArray();
		JSONArray jaCondiciones=new JSONArray();			
								
		joCampo.put("campo","id");
		joCampo.put("valor", Integer.toString(this.getId()));
		joCampo.put("tipo","int");					
		jaCamposAccion.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo","nombre");
		joCampo.put("valor", this.getNombre());
		joCampo.put("tipo","string");					
		jaCamposAccion.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo","descripcion");
		joCampo.put("valor", this.getDescripcion());
		joCampo.put("tipo","string");					
		jaCamposAccion.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo","estado");
		joCampo.put("valor", this.getEstado());
		joCampo.put("tipo","string");					
		jaCamposAccion.add(joCampo);
		
		joAtr.put("tabla", "atributo");
		joAtr.put("camposAccion", jaCamposAccion);
		// Requests the generated key, which is read back below as claveGenerada.
		joAtr.put("retornaId", true);					
			

		joCondicion.put("campo", "nombre");
		joCondicion.put("valor", this.getNombre());
		joCondicion.put("tipo","string");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);
						
		joConsulta.put("tabla", "atributo");
		joConsulta.put("condiciones", jaCondiciones);
		jaConsulta.add(joConsulta);			

		jaAcciones.add(joAtr);

		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);
		
		joAtributo.put("accion", "grabar");
		joAtributo.put("jsonParametros", joParametros);
		

		try{
			licenciaHost=new LicenciaHost();
			JSONObject joLH=licenciaHost.obtenerLicencia();
			dataBase=new DataBase((String)joLH.get("tipoBD"), (String)joLH.get("nombreBD"), (String)joLH.get("usuarioBD"), (String)joLH.get("passwordBD"), (String)joLH.get("hostBD"), (Integer)joLH.get("puertoBD"));							
			joResultado=dataBase.grabarGeneral(joParametros, true);			
			System.out.println("lpq - joResultado insert presentacion: "+joResultado.toString());						
		}catch(Exception e){					
			logImportacion.escribirLog("importacionPos", "Error en la conexion a Base de Datos", e);			
		}
		
		// After a logged connection failure joResultado is empty, so this takes the else branch
		// and codigoDB is null.
		if("true".equals(String.valueOf(joResultado.get("resultado"))))
		{							
			joRespuesta.put("resultado", true);
			// The key goes through toString before parseInt, so both a numeric and a string
			// claveGenerada work, e.g. 15L becomes "15" and then 15. The instance's own id is not
			// updated.
			joRespuesta.put("id", Integer.parseInt(joResultado.get("claveGenerada").toString()));	
		}
		else
		{
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error grabando");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));							
		}
		
		return joRespuesta;
	
	}
	
	public int getId()
	{
		return this.id;
	}
	public String getNombre()
	{
		return this.nombre;
	}
	public String getDescripcion()
	{
		return this.descripcion;
	}
	public String getEstado()
	{
		return this.estado;
	}
	
	/**
	 * consultarAtributo queries by this value, so set it before calling that method.
	 */
	public void setId(int id)
	{
		this.id=id;
	}
	/**
	 * buscarAtributo and grabarAtributo both match on this value, so set it before calling either
	 * one.
	 */
	public void setNombre(String nombre)
	{
		this.nombre=nombre;
	}
	public void setDescripcion(String descripcion)
	{
		this.descripcion=descripcion;
	}
	public void setEstado(String estado)
	{
		this.estado=estado;
	}
}
