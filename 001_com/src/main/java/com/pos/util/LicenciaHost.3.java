/*
 * Loads a host license from a JSON file at a fixed, OS-dependent path and then checks that the
 * license belongs to the running machine. obtenerLicencia parses the file into the instance
 * fields. verificarLicenciaHost reads those fields, so it must be called after a successful load.
 * It resolves the licensed IP to a local network interface, compares that interface's hardware
 * address with the authorized MAC and, only on a match, asks the database for a matching host row.
 * Every step reports back through a JSONObject with a "resultado" flag and, on failure, a
 * "mensaje" naming the failed stage.
 */
package com.pos.util;

import com.pos.db.DataBase;

import java.io.File;
import java.io.FileReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class LicenciaHost {
	
	/**
	 * Read as written in the license file; it is normalized to colon-separated uppercase only for
	 * the interface comparison.
	 */
	private String macAutorizada = "";
	private int idHost = 0;
	private String IP = "";
	private int puerto = 0;
	private String tipoBD = "";
	private String nombreBD = "";
	private String hostBD;
	private String usuarioBD = "";
	private String passwordBD;
	private int puertoBD;
	private String hostPadreWS = "";
	private int puertoPadreWS = 0;
	
	private String estado = "";
	
	/**
	 * Holds the result of the last database check run by verificarLicenciaHost, and stays null
	 * until that check runs.
	 */
	public JSONObject joResultado;
	
	/**
	 * Replaced with a new DataBase instance on every consultarLicenciaHost call.
	 */
	DataBase dataBase;
	
	/**
	 * On success, returns resultado true plus every loaded field; otherwise returns resultado
	 * false with a mensaje, or an object with no keys when reading or parsing fails.
	 */
	public JSONObject obtenerLicencia(){
		JSONObject joRespuesta = new JSONObject();
		JSONObject joLicencia = new JSONObject();

		String sistemaOperativo = System.getProperty("os.name").toUpperCase();
		System.out.println("sistema operativo: " + sistemaOperativo);
		
		String nombreArchivoLicencia = "";
		
		// Any os.name containing WINDOWS, after uppercasing, uses the C:/tmp path; every other
		// system uses /var.
		if(sistemaOperativo.indexOf("WINDOWS") != -1){
			nombreArchivoLicencia = "C:/tmp/LicHost.bin";
			System.out.println("entra a windows");
		}else{
			nombreArchivoLicencia = "/var/LicHost.bin";
			System.out.println("entra a otro so");
		}

		File fArchivoLicencia = null;
		FileReader frArchivoLicencia = null;		
		JSONParser parser = new JSONParser();
		
		try{

			fArchivoLicencia = new File(nombreArchivoLicencia);
			// A missing file is reported as "Error en licencia", without any attempt to parse.
			if(fArchivoLicencia.exists() == true){
				// El archivo de licencia es un JSON con todos los valores como texto
				frArchivoLicencia = new FileReader(fArchivoLicencia);
				joLicencia = (JSONObject)parser.parse(frArchivoLicencia);
				
				// Numeric values must be JSON strings: "puerto":"8080" becomes 8080, "puerto":8080
				// throws ClassCastException, and a missing key hands null to parseInt, which
				// throws NumberFormatException; both land in the catch below, while missing text
				// fields simply become null.
				try{
					this.setMacAutorizada((String) joLicencia.get("macAutorizada"));
					this.setIdHost(Integer.parseInt((String) joLicencia.get("idHost")));
					this.setIP((String) joLicencia.get("IP"));
					this.setPuerto(Integer.parseInt((String) joLicencia.get("puerto")));
					this.setTipoBD((String) joLicencia.get("tipoBD"));
					this.setNombreBD((String) joLicencia.get("nombreBD"));
					this.setPasswordBD((String) joLicencia.get("passwordBD"));
					this.setHostBD((String) joLicencia.get("hostBD"));
					this.setUsuarioBD((String) joLicencia.get("usuarioBD"));
					this.setPuertoBD(Integer.parseInt((String) joLicencia.get("puertoBD")));
					this.setHostPadreWS((String) joLicencia.get("hostPadreWS"));
					this.setPuertoPadreWS(Integer.parseInt((String) joLicencia.get("puertoPadreWS")));

				}catch(Exception e){
					joRespuesta.put("resultado", false);
					joRespuesta.put("mensaje", "Error en archivo de licencia");							
	    			e.printStackTrace();
					return joRespuesta;
				}
				
				joRespuesta.put("resultado", true);
				joRespuesta.put("macAutorizada", this.getMacAutorizada());
				joRespuesta.put("idHost", this.getIdHost());
				joRespuesta.put("IP", this.getIP());
				joRespuesta.put("puerto", this.getPuerto());
				joRespuesta.put("tipoBD", this.getTipoBD());
				joRespuesta.put("nombreBD", this.getNombreBD());
				joRespuesta.put("hostBD", this.getHostBD());
				joRespuesta.put("usuarioBD", this.getUsuarioBD());
				joRespuesta.put("passwordBD", this.getPasswordBD());
				joRespuesta.put("puertoBD", this.getPuertoBD());
				joRespuesta.put("hostPadreWS", this.getHostPadreWS());
				joRespuesta.put("puertoPadreWS", this.getPuertoPadreWS());
				return joRespuesta;
			}else{
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en licencia");
				return joRespuesta;
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if (frArchivoLicencia != null) {
					frArchivoLicencia.close();
				}						
			}catch(Exception e){
			}
		}

		return joRespuesta;

	}
	
	/**
	 * Needs the IP and MAC loaded by obtenerLicencia; the checks run in order and stop at the
	 * first failure, whose mensaje (IP0, IP1, MAC or the database message) names the stage.
	 */
	public JSONObject verificarLicenciaHost(){
		JSONObject joRespuesta = new JSONObject();
		String strMac = "";
		
	    try {
			
	    	InetAddress iaAdress = InetAddress.getByName(this.getIP());
			// Returns null when no local interface holds the licensed address, meaning the license
			// was not issued for this machine's IP.
			NetworkInterface niInterface = NetworkInterface.getByInetAddress(iaAdress);
			
			if(niInterface == null){
				System.out.println("lpq - Licencia inválida: IP0");
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Licencia inválida: IP0");
				return joRespuesta;
			}
			
			// Can be null for an interface without a hardware address, such as loopback.
			byte[] mac = niInterface.getHardwareAddress();
			
			if(mac == null){
				System.out.println("lpq - direccion no existe");
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Licencia inválida: IP1");
				return joRespuesta;
			}
			// MAC en formato XX:XX:XX:XX:XX:XX
			for (int i = 0; i < mac.length; i++) {
		    	// Each byte is printed as two uppercase hex digits, with negative bytes shown
		    	// unsigned; {0x00, 0x1A, (byte)0xFF} gives "00:1A:FF".
		    	strMac = strMac + String.format("%02X%s", mac[i], (i < mac.length - 1) ? ":" : "");	
		    }
			
		    // Accepts either separator and case in the file: "00-1a-2b-3c-4d-5e" becomes
		    // "00:1A:2B:3C:4D:5E".
		    String macAutorizada = this.getMacAutorizada().replace("-", ":").toUpperCase();
		    if(!strMac.equals(macAutorizada)){
		    	System.out.println("lpq - macs diferentes: " + strMac + " -- " + macAutorizada);
		    	joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Licencia inválida: MAC");
				return joRespuesta;
		    }else{
		    	System.out.println("lpq - macs iguales");
		    	// The database is consulted only after the MAC matches, and its result is also
		    	// kept in the joResultado field.
		    	joResultado = this.consultarLicenciaHost();
		    	if(joResultado.get("resultado").equals(false)){
		    		joRespuesta.put("resultado", false);
		    		joRespuesta.put("mensaje", joResultado.get("mensaje"));
					return joRespuesta;	
		    	}
		    }
			
		} catch (UnknownHostException e) {
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Licencia inválida: IP0");
			return joRespuesta;
		} catch (SocketException e) {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Licencia inválida: IP0");
			return joRespuesta;
		}

		// Reached only when the interface, MAC and database checks all passed.
		joRespuesta.put("resultado", true);
	
		return joRespuesta;
	}
	
	
	private JSONObject consultarLicenciaHost(){
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		// Connection values come from the license fields; isEstado false is treated as a failed
		// connection and reported as "Licencia inválida: BD".
		dataBase = new DataBase(this.getTipoBD(), this.getNombreBD(), this.getUsuarioBD(), this.getPasswordBD(), this.getHostBD(), this.getPuerto());
		
		if(!dataBase.isEstado()){
			System.out.println("lpq - Base de datos no conectada");
	    	joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Licencia inválida: BD");
			return joRespuesta;
		}
		
		// Builds a request on table "host" asking for "id", with three equality conditions; each
		// value is sent as text, so idHost 7 becomes valor "7" with tipo "int".
		jaCampos.add("id");
		
		joCondicion.put("campo", "id");
		joCondicion.put("valor", Integer.toString(getIdHost()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "ip");
		joCondicion.put("valor", this.getIP());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "mac");
		// Uses the MAC exactly as read from the file, not the colon form built for the interface
		// comparison.
		joCondicion.put("valor", this.getMacAutorizada());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		
		joParametros.put("tabla", "host");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joResultado = dataBase.consultar(joParametros, true);
		
		// Success depends only on consultar reporting resultado as the string "true"; the row data
		// is not put into the response.
		if(joResultado.get("resultado").equals("true")){
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");				
			joRespuesta.put("resultado", true);
		}else{	
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Licencia inválida: BD");
		}
		
		return joRespuesta;
	}
	
	public String getMacAutorizada() {
		return macAutorizada;
	}

	public int getIdHost() {
		return idHost;
	}

	public String getIP() {
		return IP;
	}

	public int getPuerto() {
		return puerto;
	}

	public String getTipoBD() {
		return tipoBD;
	}

	public String getUsuarioBD() {
		return usuarioBD;
	}

	public String getEstado() {
		return estado;
	}

	public void setMacAutorizada(String macAutorizada) {
		this.macAutorizada = macAutorizada;
	}

	public void setIdHost(int idHost) {
		this.idHost = idHost;
	}

	public void setIP(String iP) {
		IP = iP;
	}

	public void setPuerto(int puerto) {
		this.puerto = puerto;
	}

	public void setTipoBD(String tipoBD) {
		this.tipoBD = tipoBD;
	}

	public void setUsuarioBD(String usuarioDB) {
		this.usuarioBD = usuarioDB;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public int getPuertoBD() {
		return puertoBD;
	}

	public void setPuertoBD(int puertoBD) {
		this.puertoBD = puertoBD;
	}

	public String getHostBD() {
		return hostBD;
	}

	public void setHostBD(String hostBD) {
		this.hostBD = hostBD;
	}

	public String getNombreBD() {
		return nombreBD;
	}

	public void setNombreBD(String nombreBD) {
		this.nombreBD = nombreBD;
	}

	public String getHostPadreWS() {
		return hostPadreWS;
	}

	public int getPuertoPadreWS() {
		return puertoPadreWS;
	}

	public void setHostPadreWS(String hostPadreWS) {
		this.hostPadreWS = hostPadreWS;
	}

	public void setPuertoPadreWS(int puertoPadreWS) {
		this.puertoPadreWS = puertoPadreWS;
	}

	public String getPasswordBD() {
		return passwordBD;
	}

	public void setPasswordBD(String passwordBD) {
		this.passwordBD = passwordBD;
	}
	
}
