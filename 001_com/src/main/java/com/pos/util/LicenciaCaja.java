/*
 * Loads a cash-register licence from a JSON file at a fixed, OS-dependent path and reports it as a
 * JSONObject. obtenerLicenciaCaja parses the file, copies each key into the fields through the
 * setters, then reads them back into a response whose "resultado" key is true with every value, or
 * false with a "mensaje". The fields hold the last successfully read values; the getters return
 * their initial values until the method has run.
 */
package com.pos.util;

import java.io.File;
import java.io.FileReader;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class LicenciaCaja {

	private String macAutorizada ="";
	private int idCaja = 0;
	private String conexionCaja="";
	private String tipoBD= "";
	private String nombreBD = "";
	private String hostBD = "";
	private String usuarioBD = "";
	private String passwordBD = "";
	/**
	 * Has no initializer, so it stays 0 until a licence is read.
	 */
	private int puertoBD;
	
	private String IPWS = "";
	private int puertoWS=0;
	private String impresora = "";
	private boolean impresoraDefecto = false;
	
	public LicenciaCaja() {
		super();
	}
	
	public JSONObject obtenerLicenciaCaja(){
		JSONObject joLicencia = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		
		// Any os.name containing "WINDOWS", in any case, selects the Windows path; every other
		// system uses /var.
		String sistemaOperativo =  System.getProperty("os.name").toUpperCase();
		System.out.println("sistema operativo: " + sistemaOperativo);
		String nombreArchivoLicencia = "";
		if ( sistemaOperativo.indexOf("WINDOWS") != -1 ) {
			File dirWindows = new File("C:/tmp");
			// Gives C:/tmp/LicCaja.bin, since C:/tmp is already absolute.
			nombreArchivoLicencia = dirWindows.getAbsolutePath() +"/LicCaja.bin";
		}else{
			nombreArchivoLicencia = "/var/LicCaja.bin";
		}
		
		File fArchivoLicencia = null;
		FileReader frArchivoLicencia= null;
		
		try{
			
			fArchivoLicencia=new File (nombreArchivoLicencia);
			JSONParser jsonParser = null;
			if(fArchivoLicencia.exists()){
			
				frArchivoLicencia = new FileReader (fArchivoLicencia); 
				jsonParser = new JSONParser();
				// A file that is not valid JSON, or whose top level is not an object, throws here
				// and goes to the outer catch.
				joLicencia = (JSONObject) jsonParser.parse(frArchivoLicencia);
				
				try{
					setMacAutorizada((String)joLicencia.get("macAutorizada"));
					// The three numeric keys must be stored as JSON strings, such as "idCaja":
					// "3"; a bare number 3 fails the String cast, and text like "abc" fails
					// parseInt, so either gives the "Error en archivo de licencia" response.
					// Fields set before the failure keep their new values.
					setIdCaja(Integer.parseInt((String)joLicencia.get("idCaja")));
					setConexionCaja((String)joLicencia.get("conexionCaja"));
					setTipoBD((String)joLicencia.get("tipoBD"));
					setNombreBD((String)joLicencia.get("nombreBD"));
					setHostBD((String)joLicencia.get("hostBD"));
					setUsuarioBD((String)joLicencia.get("usuarioBD"));
					setPasswordBD((String)joLicencia.get("passwordBD"));
					setPuertoBD(Integer.parseInt((String)joLicencia.get("puertoBD")));
					setIPWS((String)joLicencia.get("IPWS"));
					setPuertoWS(Integer.parseInt((String)joLicencia.get("puertoWS")));
					try{
						// A missing key yields null without throwing, so impresora can end up
						// null; the catch only handles a value that is not a string.
						setImpresora((String)joLicencia.get("impresora"));
					}catch(Exception e){
						setImpresora("");
					}try{
						// A missing key gives a null Boolean, whose unboxing throws, so the flag
						// falls back to false; a string value such as "true" also fails the cast
						// and gives false.
						setImpresoraDefecto((Boolean)joLicencia.get("impresoraDefecto"));
					}catch(Exception e){
						setImpresoraDefecto(false);
					}
					
				}catch(Exception e){
					joRespuesta.put("resultado", false);
					joRespuesta.put("mensaje", "Error en archivo de licencia");
					e.printStackTrace();
					return joRespuesta;
				}
				
				joRespuesta.put("resultado", true);
				joRespuesta.put("macAutorizada", getMacAutorizada());
				joRespuesta.put("idCaja", getIdCaja());
				joRespuesta.put("conexionCaja", getConexionCaja());
				joRespuesta.put("tipoBD", getTipoBD());
				joRespuesta.put("nombreBD", getNombreBD());
				joRespuesta.put("hostBD", getHostBD());
				joRespuesta.put("usuarioBD", getUsuarioBD());
				// There is no getter for this field, so the response reads it directly.
				joRespuesta.put("passwordBD", passwordBD);
				joRespuesta.put("puertoBD", getPuertoBD());	
				joRespuesta.put("IPWS", getIPWS());
				joRespuesta.put("puertoWS", getPuertoWS());
				joRespuesta.put("impresora", getImpresora());
				joRespuesta.put("impresoraDefecto", isImpresoraDefecto());
				return joRespuesta;
			}else{
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en licencia");
				return joRespuesta;
			}
		
		}catch(Exception e){
			e.printStackTrace();
			return joRespuesta;
		}finally{
			// When the file does not exist the reader was never opened, so close is called on null
			// and the resulting exception is swallowed.
			try{ frArchivoLicencia.close(); }catch(Exception e){};
		}
		
	}
	
	
	public String getMacAutorizada() {
		return macAutorizada;
	}
	
	public int getIdCaja() {
		return idCaja;
	}
	
	public String getIPWS() {
		return IPWS;
	}

	public void setMacAutorizada(String macAutorizada) {
		this.macAutorizada = macAutorizada;
	}
	
	public void setIdCaja(int idCaja) {
		this.idCaja = idCaja;
	}
	
	public void setIPWS(String iPWS) {
		IPWS = iPWS;
	}
	
	public int getPuertoWS() {
		return puertoWS;
	}
	
	public void setPuertoWS(int puertoWS) {
		this.puertoWS = puertoWS;
	}

	public String getTipoBD() {
		return tipoBD;
	}

	public void setTipoBD(String tipoBD) {
		this.tipoBD = tipoBD;
	}

	public String getNombreBD() {
		return nombreBD;
	}

	public void setNombreBD(String nombreBD) {
		this.nombreBD = nombreBD;
	}

	public String getHostBD() {
		return hostBD;
	}

	public void setHostBD(String hostBD) {
		this.hostBD = hostBD;
	}

	public String getUsuarioBD() {
		return usuarioBD;
	}

	public void setUsuarioBD(String usuarioBD) {
		this.usuarioBD = usuarioBD;
	}

	public int getPuertoBD() {
		return puertoBD;
	}

	public void setPuertoBD(int puertoBD) {
		this.puertoBD = puertoBD;
	}

	public String getConexionCaja() {
		return conexionCaja;
	}

	public void setConexionCaja(String conexionCaja) {
		this.conexionCaja = conexionCaja;
	}

	public void setPasswordBD(String passwordBD) {
		this.passwordBD = passwordBD;
	}

	public String getImpresora() {
		return impresora;
	}

	public void setImpresora(String impresora) {
		this.impresora = impresora;
	}

	public boolean isImpresoraDefecto() {
		return impresoraDefecto;
	}

	public void setImpresoraDefecto(boolean impresoraDefecto) {
		this.impresoraDefecto = impresoraDefecto;
	}
	
}
