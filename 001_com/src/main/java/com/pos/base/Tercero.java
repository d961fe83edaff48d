/*
 * Reads and updates rows of the tercero table, keyed by document type and document number. Like
 * the other base classes, it chooses between direct DataBase calls and the WSPos web service from
 * the licence's "conexionCaja" value. consultarTercero copies contact data into this object's
 * fields. actualizarFechaExportacion sends an update request and returns the backend's reply.
 * Callers must set idTipoDocumento and documento first. The foto field takes no part in either
 * request.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Tercero {

	//Atributos
	private String idTipoDocumento;
	/**
	 * Sent to the backend as a decimal string with "tipo" long, together with idTipoDocumento as
	 * the lookup key.
	 */
	private long documento;
	private String nombre;
	private String direccion;
	private int idCiudad;
	private String telefono;
	private String email;
	private String fechaNacimiento;
	/**
	 * Only reachable through its getter and setter; neither backend request reads or fills it.
	 */
	private Object foto;
	/**
	 * Replaced by a new LicenciaCaja on each backend call.
	 */
	LicenciaCaja licenciaCaja;
	//Constructor
	   public Tercero()
	   {
		 this.idTipoDocumento = "";
		 this.documento = 0;
		 this.nombre = "";
		 this.direccion = "";
		 this.idCiudad = 0;
		 this.telefono = "";
		 this.email = "";
		 this.fechaNacimiento = "";
		 // foto starts as null while every text field starts empty.
		 this.foto = null;
      }
   
   //Metodos
  
	// *************************************************************************************
	//   Consulta un Tercero en la tabla tercero dado el id del tipo de 
	//       Documento y el numero de documento
	// *************************************************************************************
	public void consultarTercero()
  	{	   
	   // Returns nothing. Success is visible only in the updated fields; after a connection
	   // failure or when no row matches, the fields keep their previous values.
	   JSONObject joParametros = new JSONObject();
	   JSONObject joCondicion = new JSONObject();
	   JSONObject joTercero = new JSONObject();
	   JSONObject joResultado = new JSONObject();
	   JSONObject joSalidaConsulta = new JSONObject();
	   	   	  
	   JSONArray jaCampos = new JSONArray();
	   JSONArray jaCondiciones = new JSONArray();
	   
	   jaCampos.add("nombre");
	   jaCampos.add("direccion");
	   jaCampos.add("id_ciudad");
	   jaCampos.add("telefono");
	   jaCampos.add("email");
	   jaCampos.add("fecha_nacimiento");
	   	   
	   // Two equality conditions on document type and number identify a single row.
	   joCondicion.put("campo","id_tipo_documento");
	   joCondicion.put("valor",this.getIdTipoDocumento());
	   joCondicion.put("tipo","string");
	   joCondicion.put("operador","=");
	   jaCondiciones.add(joCondicion);
	   
	   joCondicion = new JSONObject();
	   joCondicion.put("campo","documento");
	   // The long is sent as text, for example 1234 becomes "1234".
	   joCondicion.put("valor",Long.toString(this.getDocumento()));
	   joCondicion.put("tipo","long");
	   joCondicion.put("operador","=");
	   jaCondiciones.add(joCondicion);
	   	   
	   joParametros.put("tabla","tercero");
	   joParametros.put("campos",jaCampos);
	   joParametros.put("condiciones",jaCondiciones);
	   
	   joTercero.put("accion","consultar");
	   joTercero.put("jsonParametros",joParametros);
	   System.out.println("pos - joArticulo: "+joTercero.toString());
	   	   	   	   
	   JSONObject joLC = new JSONObject();
	   licenciaCaja = new LicenciaCaja();
	   joLC = licenciaCaja.obtenerLicenciaCaja();
	   if (joLC.get("conexionCaja").equals("BD")) {
		   try {
			   DataBase dataBase =new DataBase((String) joLC.get("tipoBD"),
					   (String) joLC.get("nombreBD"),
					   (String) joLC.get("usuarioBD"),
					   (String) joLC.get("passwordBD"),
					   (String) joLC.get("hostBD"),
					   (int) joLC.get("puertoBD"));

			   joResultado = dataBase.consultar(joParametros, true);
		   } catch (Exception e) {
			   e.printStackTrace();
			   // Leaves all fields unchanged and gives the caller no failure signal.
			   return;
		   }
	   } else {
		   PosWSServiceLocator slWSPos=null;
		   PosWS posWS=null;
		   try
		   {
			   slWSPos = new PosWSServiceLocator();
			   posWS = slWSPos.getPosWSPort();

			   joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joTercero.toString()));
			   System.out.println("pos - jsonResultado: "+joResultado.toString());
		   } catch (Exception e) {
			   System.out.println("Error en conexion a WebService parametro");
			   e.printStackTrace();
			   return;
		   }
	   }

	   // Accepts a boolean or string true in "resultado", as the other base classes do.
	   if ((joResultado.get("resultado")).toString().equals("true")) {
		   joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
		   this.setNombre((String)joSalidaConsulta.get("nombre"));
		   this.setDireccion((String)joSalidaConsulta.get("direccion"));
		   // The city id arrives as text and is parsed, so "11" becomes 11; a non-numeric value
		   // throws NumberFormatException.
		   this.setIdCiudad(Integer.parseInt((String)joSalidaConsulta.get("id_ciudad")));
		   this.setTelefono((String)joSalidaConsulta.get("telefono"));
		   this.setEmail((String)joSalidaConsulta.get("email"));
		   this.setFechaNacimiento((String)joSalidaConsulta.get("fecha_nacimiento"));
	   } else {
		   // A missing row is only printed; the caller sees no difference from success.
		   System.out.println("sin registros");
	   }
	}

	// **************************************************************************************************
	// Actualiza la fecha de exportacion de un tercero
	// **************************************************************************************************
	public JSONObject actualizarFechaExportacion(){
   	JSONObject joTercero = new JSONObject();
   	JSONObject joParametro = new JSONObject();
   	JSONObject joCampo = new JSONObject();
	JSONObject joTerc = new JSONObject();
   	JSONObject joParametros = new JSONObject();
   	JSONObject joCondicion = new JSONObject();
   	JSONObject joResultado = new JSONObject();
   	// jaConsulta and jaCamposAccion are sent empty, so the request carries only the table name and
   	// the two key conditions.
   	JSONArray jaConsulta = new JSONArray();
   	JSONArray jaCamposAccion = new JSONArray();
   	JSONArray jaParametros = new JSONArray();
   	JSONArray jaCondiciones = new JSONArray();

	   joCondicion.put("campo","id_tipo_documento");
	   joCondicion.put("valor",this.getIdTipoDocumento());
	   joCondicion.put("tipo","string");
	   joCondicion.put("operador","=");
	   jaCondiciones.add(joCondicion);

	   joCondicion = new JSONObject();
	   joCondicion.put("campo","documento");
	   joCondicion.put("valor",Long.toString(this.getDocumento()));
	   joCondicion.put("tipo","long");
	   joCondicion.put("operador","=");
	   jaCondiciones.add(joCondicion);

	joTerc.put("tabla","tercero");
	joTerc.put("camposAccion",jaCamposAccion);
	joTerc.put("condiciones",jaCondiciones);

   	// The update wraps the row description under "jsonPrincipal" with an empty "jsonConsulta", a
   	// different shape from the "tabla/campos/condiciones" parameters used for queries.
   	joParametros = new JSONObject();
   	joParametros.put("jsonConsulta",jaConsulta);
   	joParametros.put("jsonPrincipal",joTerc);

	joTercero.put("accion","actualizarFechaExportacion");
	joTercero.put("jsonParametros",joParametros);
   	System.out.println("pos - joFactura: "+joTercero.toString());

    JSONObject joLC = new JSONObject();
	   licenciaCaja = new LicenciaCaja();
	  joLC = licenciaCaja.obtenerLicenciaCaja();
	   if (joLC.get("conexionCaja").equals("BD")) {
		   try {
			   DataBase dataBase =new DataBase((String) joLC.get("tipoBD"),
					   (String) joLC.get("nombreBD"),
					   (String) joLC.get("usuarioBD"),
					   (String) joLC.get("passwordBD"),
					   (String) joLC.get("hostBD"),
					   (int) joLC.get("puertoBD"));

			   // The database path receives joParametros, while the web-service path sends the
			   // full joTercero envelope with its "accion".
			   joResultado = dataBase.actualizarFechaExportacion(joParametros, true);
		   }catch(Exception e){
			   // After a database exception, only the stack trace is printed, and the method
			   // returns the empty joResultado created at the top, which has no "resultado" key.
			   e.printStackTrace();
		   }
	   } else {
		   PosWSServiceLocator slWSPos = null;
		   PosWS posWS = null;
		   try {
			   slWSPos = new PosWSServiceLocator();
			   posWS = slWSPos.getPosWSPort();
			   joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joTercero.toString()));
		   } catch (Exception e) {
			   System.out.println("Error en la conexion a WebService");
			   e.printStackTrace();
			   // Here "resultado" holds the string "false", not a boolean.
			   joResultado.put("resultado", "false");
			   joResultado.put("mensaje", "Error modificando");
			   return joResultado;
		   }
	   }

   	// The backend reply is returned unchanged; no fields of this object are updated.
   	return joResultado;
   }
   
 	public String getIdTipoDocumento()
    {
        return idTipoDocumento;
    }
    
    public long getDocumento()
    {
    	return documento;
    }
    
    public String getNombre()
    {
    	return nombre;
    }

    public String getDireccion()
    {
        return direccion;
    }
   
    public int getIdCiudad()
    {
    	return idCiudad;
    }
    
    public String getTelefono()
    {
        return telefono;
    }
   
    public String getEmail()
    {
    	return email;
    }

    public String getFechaNacimiento()
    {
        return fechaNacimiento;
    }
   
    public Object getFoto()
    {
    	return foto;
    }

	public void setIdTipoDocumento(String idTipoDocumento)
    {
    this.idTipoDocumento = idTipoDocumento;
    }
    
	public void setDocumento(long documento)
    {
    	this.documento = documento;
    }
	
	public void setNombre(String nombre)
    {
    	this.nombre = nombre;
    }
    
	public void setDireccion(String direccion)
    {
    	this.direccion = direccion;
    }
	
	public void setIdCiudad(int idCiudad)
    {
    	this.idCiudad = idCiudad;
    }
    
	public void setTelefono(String telefono)
    {
    	this.telefono = telefono;
    }
	
	public void setEmail(String email)
    {
    	this.email = email;
    }
    
	public void setFechaNacimiento(String fechaNacimiento)
    {
    	this.fechaNacimiento = fechaNacimiento;
    }
    
	public void setFoto(Object foto)
    {
    	this.foto = foto;
    }

}
