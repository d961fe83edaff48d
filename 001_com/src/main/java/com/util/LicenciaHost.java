/*
 * Reads a host licence file holding a JSON object and copies its host, warehouse, IP, port,
 * database and parent web-service settings into private fields. It returns them in a JSONObject.
 * The file path depends on the OS name. Callers check the "resultado" key: true comes with all
 * fields, and false comes with a "mensaje" text. Setters are private, so only obtenerLicencia
 * fills the fields, and getters return constructor defaults until it runs.
 */
package com.util;

import java.io.File;
import java.io.FileReader;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class LicenciaHost {
	private String macAutorizada;
	private int idHost;
	private int idAlmacen;
	private String IP;
	private int puerto;
	private String tipoBD;
	private String nombreBD;
	private String hostBD;
	private String usuarioBD;
	private String passwordBD;
	private int puertoBD;
	private String hostPadreWS;
	private int puertoPadreWS;
	private String estado;
	public JSONObject joResultado;
	LogPos logPos;
	/**
	 * Set from os.name on each obtenerLicencia call.
	 */
	String sistemaOperativo;
	
	/**
	 * Empty strings and zero ints are the defaults; hostBD and passwordBD stay null, and puertoBD
	 * stays 0, until a licence is read.
	 */
	public LicenciaHost() {
		this.logPos = new LogPos();
		this.macAutorizada="";
		this.idHost=0;
		this.idAlmacen=0;
		this.IP="";
		this.puerto=0;
		this.tipoBD="";
		this.nombreBD="";
		this.usuarioBD="";
		this.hostPadreWS="";
		this.puertoPadreWS=0;
		this.estado="";
	}

	/**
	 * Chooses the file by OS, parses it, fills the fields and builds the reply. A missing file
	 * gives resultado false; a bad key or type gives false with a different message.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject obtenerLicencia() {
		JSONObject joRespuesta=new JSONObject();
		JSONObject joLicencia= new JSONObject();
		
		// The name is upper-cased so the "WINDOWS" substring test matches names such as "Windows
		// 10".
		sistemaOperativo = System.getProperty("os.name").toUpperCase();
		System.out.println("sistema operativo: "+sistemaOperativo);
		String nombreArchivoLicencia;
		if(sistemaOperativo.indexOf("WINDOWS")!=-1){
			nombreArchivoLicencia="C:/tmp/LicHost.bin";
			System.out.println("entra a windows");
		}else{
			nombreArchivoLicencia="/var/LicHost.bin";
			System.out.println("entra a otro so");
		}
		
		
		File fArchivoLicencia=null;
		FileReader frArchivoLicencia=null;
		
		try {
			fArchivoLicencia=new File(nombreArchivoLicencia);
			
			if(fArchivoLicencia.exists()){
				
				frArchivoLicencia=new FileReader(fArchivoLicencia);
				// If the top level is not a JSON object, the cast throws and the outer catch
				// returns an object with no "resultado" key.
				joLicencia=(JSONObject) new JSONParser().parse(frArchivoLicencia);
				
				// A missing numeric key makes toString throw NullPointerException. Text that is
				// not an int makes parseInt fail, for example a value above Integer.MAX_VALUE, and
				// a number under a string key fails the (String) cast. A missing string key just
				// stores null.
				try {
					setMacAutorizada(      (String) joLicencia.get("macAutorizada"));
					setIdHost(        Integer.parseInt(joLicencia.get("idHost").toString()));
					setIdAlmacen(     Integer.parseInt(joLicencia.get("idAlmacen").toString()));
					setIP(         		   (String) joLicencia.get("IP"));
					setPuerto(        Integer.parseInt(joLicencia.get("puerto").toString()));
					setTipoBD(             (String) joLicencia.get("tipoBD"));
					setNombreBD(           (String) joLicencia.get("nombreBD"));
					setHostBD(             (String) joLicencia.get("hostBD"));
					setUsuarioBD(          (String) joLicencia.get("usuarioBD"));
					setPasswordBD(         (String) joLicencia.get("passwordBD"));
					setPuertoBD(      Integer.parseInt(joLicencia.get("puertoBD").toString()));
					setHostPadreWS(        (String) joLicencia.get("hostPadreWS"));
					setPuertoPadreWS( Integer.parseInt(joLicencia.get("puertoPadreWS").toString()));
				} catch (Exception e) {
					joRespuesta.put("resultado", false);
					joRespuesta.put("mensaje", "Error en archivo de licencia");
					e.printStackTrace();
					// Fields set before the failing key keep their new values, and the finally
					// block still closes the reader.
					return joRespuesta;
				}
				joRespuesta.put("resultado", true);
				joRespuesta.put("macAutorizada", this.getMacAutorizada());
				joRespuesta.put("idHost", this.getIdHost());
				joRespuesta.put("idAlmacen", this.getIdAlmacen());
				joRespuesta.put("IP", this.getIP());
				joRespuesta.put("puerto", this.getPuerto());
				joRespuesta.put("tipoBD", this.getTipoBD());
				joRespuesta.put("nombreBD", this.getNombreBD());
				joRespuesta.put("hostBD", this.getHostBD());
				joRespuesta.put("usuarioBD", this.getUsuarioBD());
				// Read from the field directly because there is no public getter for it.
				joRespuesta.put("passwordBD", this.passwordBD);
				joRespuesta.put("puertoBD", this.getPuertoBD());
				joRespuesta.put("hostPadreWS", this.getHostPadreWS());
				joRespuesta.put("puertoPadreWS", this.getPuertoPadreWS());
				
			}else{
				// A missing file gives this reply; the fields keep their previous values.
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en licencia");
			}//END if
			
		} catch (Exception e) {
			// Read and parse errors land here, so the method returns whatever joRespuesta held,
			// usually an empty object.
			e.printStackTrace();
		}finally{
			try {
				// Runs on every exit, including the early return above; errors from close are
				// ignored.
				if(frArchivoLicencia!= null) frArchivoLicencia.close();
				
			} catch (Exception e) {
				
			}//END try/catch
		}//END try/catch
		
		return joRespuesta;
	}//END 	obtenerLicencia
	
	/**
	 * Writes each byte as two uppercase hex digits with hyphens between them; for {0x0A, 0x1B} it
	 * gives "0A-1B". Formatter treats negative bytes as unsigned, so (byte)0xFF prints "FF". A
	 * null array gives "UNKNOWN", and an empty one gives "".
	 */
	protected static String formatMac(final byte[] mac)
	{
	    if (mac == null)
	        return "UNKNOWN";

	    StringBuilder sb = new StringBuilder();
	    for (int i = 0; i < mac.length; i++)
	    {
	        sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
	    }
	    return sb.toString();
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

	private void setMacAutorizada(String macAutorizada) {
		this.macAutorizada = macAutorizada;
	}

	private void setIdHost(int idHost) {
		this.idHost = idHost;
	}

	private void setIP(String iP) {
		IP = iP;
	}

	private void setPuerto(int puerto) {
		this.puerto = puerto;
	}

	private void setTipoBD(String tipoBD) {
		this.tipoBD = tipoBD;
	}

	private void setUsuarioBD(String usuarioDB) {
		this.usuarioBD = usuarioDB;
	}

	private void setEstado(String estado) {
		this.estado = estado;
	}

	public int getPuertoBD() {
		return puertoBD;
	}

	private void setPuertoBD(int puertoBD) {
		this.puertoBD = puertoBD;
	}

	public String getHostBD() {
		return hostBD;
	}

	private void setHostBD(String hostBD) {
		this.hostBD = hostBD;
	}

	public String getNombreBD() {
		return nombreBD;
	}

	private void setNombreBD(String nombreBD) {
		this.nombreBD = nombreBD;
	}

	public String getHostPadreWS() {
		return hostPadreWS;
	}

	public int getPuertoPadreWS() {
		return puertoPadreWS;
	}

	private void setHostPadreWS(String hostPadreWS) {
		this.hostPadreWS = hostPadreWS;
	}

	private void setPuertoPadreWS(int puertoPadreWS) {
		this.puertoPadreWS = puertoPadreWS;
	}

	private void setPasswordBD(String passwordBD) {
		this.passwordBD = passwordBD;
	}

	public int getIdAlmacen() {
		return idAlmacen;
	}

	private void setIdAlmacen(int idAlmacen) {
		this.idAlmacen = idAlmacen;
	}
	
	

}//END Class LicenciaHost
