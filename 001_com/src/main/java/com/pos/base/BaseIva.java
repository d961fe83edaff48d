/*
 * Holds one row of the base_iva table and loads it by id through consultarBaseIva. That method
 * sends a consultar request either straight to DataBase or through the PosWS web service,
 * depending on the license's conexionCaja entry. Callers set id first. After a successful reply,
 * nombre, base and estado are overwritten; on any failure they keep their earlier values.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class BaseIva {

	private int id ;
	private String nombre;
	private double base;
	private String estado;
	
	
	/**
	 * Replaced with a new LicenciaCaja on each consultarBaseIva call.
	 */
	LicenciaCaja licenciaCaja;

	public BaseIva() {
		this.id = 0;
		this.nombre = "";
		this.base = 0;
		this.estado = "";	
	}
	
	@SuppressWarnings("unchecked")
	public void consultarBaseIva( ) {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		
		JSONObject joBaseIva =  new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject(); 
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		jaCampos.add("nombre");
		jaCampos.add("base");
		jaCampos.add("estado");
		
		joCondicion.put("campo", "id");
		// Only id filters the query; for example, id 2 is sent as valor "2" with operador "=".
		joCondicion.put("valor", Integer.toString(this.getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "base_iva");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joBaseIva.put("accion", "consultar");
		joBaseIva.put("jsonParametros", joParametros);
		
		/* Se obtiene la licencia */
		JSONObject joLC = new JSONObject();
		
		licenciaCaja = new LicenciaCaja(); 
		joLC = licenciaCaja.obtenerLicenciaCaja();

		if(joLC.get("conexionCaja").equals("BD")){
			/* Invocación acceso a bd */
			try{
				DataBase dataBase = new DataBase((String) joLC.get("tipoBD")
						, (String) joLC.get("nombreBD")
						, (String) joLC.get("usuarioBD")
						, (String) joLC.get("passwordBD")
						, (String) joLC.get("hostBD")
						, (int) joLC.get("puertoBD"));
	
				// If this throws, the exception is only printed and the empty joResultado skips
				// the update below.
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("lpq - joRespuesta consultarBaseIva: " + joResultado.toString());			
			}catch ( Exception e ) {
				e.printStackTrace();
			}
		}else{
			/* Se invoca el WS */
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
						
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joBaseIva.toString()));				
				System.out.println("lpq - joResultado base_iva" + joResultado.toString());				
			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();
				return;
			} 
		}
		
		String resultado = String.valueOf(joResultado.get("resultado"));
		
		// Either a Boolean true or the text "true" counts as success. base arrives as text and is
		// parsed, so a missing value throws out of the method.
		if( "true".equals(resultado)){
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			
			this.setNombre((String) joSalidaConsulta.get("nombre"));
			this.setBase(Double.parseDouble((String)joSalidaConsulta.get("base")));
			this.setEstado((String) joSalidaConsulta.get("estado"));
		}
	}

	public int getId() {
		return id;
	}

	public double getBase() {
		return base;
	}

	public String getEstado() {
		return estado;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setBase(double base) {
		this.base = base;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}
	
	
	
	
}
