/*
 * Fetches a regimen's name by its id. It builds a "consultar" query on the "regimen" table that
 * filters on id, then runs it either straight against a database or through the POS web service.
 * The licence's "conexionCaja" value decides which route is taken. Call setId before
 * consultarRegimen. nombre is updated only when the response's "resultado" reads "true"; otherwise
 * it keeps its previous value.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Regimen {

	private int id;
	private String nombre;
	/**
	 * Replaced with a new LicenciaCaja on every consultarRegimen call.
	 */
	LicenciaCaja licenciaCaja;
	   
	public Regimen()
	{
	   this.id = 0;
	   this.nombre = "";
    }
   
	public void consultarRegimen()
	{	   
	   JSONObject joParametros = new JSONObject();
	   JSONObject joCondicion = new JSONObject();
	   JSONObject joEmpresa = new JSONObject();
	   JSONObject joResultado = new JSONObject();
	   JSONObject joSalidaConsulta = new JSONObject();
	   	   	  
	   JSONArray jaCampos = new JSONArray();
	   JSONArray jaCondiciones = new JSONArray();
   	   
	   jaCampos.add("nombre");	   
	   
	   joCondicion.put("campo","id");
	   // The id goes out as a string, and "tipo" tells the receiver to treat it as an int.
	   joCondicion.put("valor",Integer.toString(this.getId()));
	   joCondicion.put("tipo","int");
	   joCondicion.put("operador","=");
	   jaCondiciones.add(joCondicion);
	   	   
	   joParametros.put("tabla","regimen");
	   joParametros.put("campos",jaCampos);
	   joParametros.put("condiciones",jaCondiciones);
	   
	   joEmpresa.put("accion","consultar");
	   joEmpresa.put("jsonParametros",joParametros);
	   	   
	   JSONObject joLC = new JSONObject();
	   licenciaCaja = new LicenciaCaja();
	   joLC = licenciaCaja.obtenerLicenciaCaja();
	   // Only the exact value "BD" uses the direct database route; any other value goes through
	   // the web service.
	   if (joLC.get("conexionCaja").equals("BD")) {
		   try {
			   DataBase dataBase =new DataBase((String) joLC.get("tipoBD"),
					   (String) joLC.get("nombreBD"),
					   (String) joLC.get("usuarioBD"),
					   (String) joLC.get("passwordBD"),
					   (String) joLC.get("hostBD"),
					   (int) joLC.get("puertoBD"));

			   // The database receives only joParametros, while the web service gets joEmpresa,
			   // which wraps them with the "accion".
			   joResultado = dataBase.consultar(joParametros, true);
			   System.out.println("pos - joRespuesta consultarEmpresa: " +
					   joResultado.toString());
		   }catch(Exception e) {
			   e.printStackTrace();
		   }
	   } else {
		   PosWSServiceLocator slWSPos=null;
		   PosWS posWS=null;  
		   try
		   {
			   slWSPos = new PosWSServiceLocator();
			   posWS = slWSPos.getPosWSPort();
			   joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joEmpresa.toString()));
			   System.out.println("pos - joResultado empresa: "+
					   joResultado.toString());
		   } catch (Exception e) {
			   System.out.println("Error en la conexion a WebService");
			   e.printStackTrace();
			   return;
		   }
		}
		
		// String.valueOf turns a Boolean or a missing key into "true", "false" or "null" for
		// comparison.
		String resultado=String.valueOf(joResultado.get("resultado"));
		
		if (resultado.equals("true"))
		{
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			this.setNombre((String)joSalidaConsulta.get("nombre"));
		}
	}
		
 	public int getId()
    {
        return id;
    }
    
    public String getNombre()
    {
    	return nombre;
    }

	public void setId(int id)
    {
    this.id = id;
    }
    
	public void setNombre(String nombre)
    {
    	this.nombre = nombre;
    }
}
