/*
 * Loads a host license from a JSON file at a fixed OS-dependent path and checks it against this
 * machine and a database. obtenerLicenciaSinc reads the file into the instance fields through the
 * setters and echoes them back in a JSON response. verificarLicenciaHostSinc then uses those
 * fields: the license IP must belong to a local network interface whose MAC matches the licensed
 * one, and only then does consultarLicenciaHostSinc look for a matching row in the host table.
 * Because the checks read the fields, obtenerLicenciaSinc must run first on the same instance.
 * Every failure returns resultado false with codigoDB "6".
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

public class LicenciaHostSinc {
	/**
	 * These fields mirror the license file keys and are filled only by obtenerLicenciaSinc; until
	 * then they keep their defaults, and hostBD and passwordBD start as null.
	 */
	private String macAutorizada="";
	private int idHost=0;
	private int idHostPadre=0;
	private String IP="";
	private int puerto=0;
	private String tipoBD="";
	private String nombreBD="";
	private String hostBD;
	private String usuarioBD="";
	private String passwordBD;
	private int puertoBD;
	private String hostPadreWS="";
	private int puertoPadreWS=0;
	private String estado="";
    /**
     * Set by verificarLicenciaHostSinc to the latest response of consultarLicenciaHostSinc, so it
     * keeps the outcome of the last database check.
     */
    public JSONObject joResultado;
    /**
     * A new DataBase connection is created on every consultarLicenciaHostSinc call and replaces
     * the previous one.
     */
    DataBase dataBase;
    public JSONObject obtenerLicenciaSinc(){
    	JSONObject joRespuesta=new JSONObject();
    	JSONObject joLicencia=new JSONObject();
    	String nombreArchivoLicencia="";
    	// Any os.name containing WINDOWS, in any case, selects the C: path; every other system
    	// uses the /var path.
    	String sistemaOperativo=System.getProperty("os.name").toUpperCase();
    	System.out.println("sistema operativo: "+sistemaOperativo);
    	if(sistemaOperativo.indexOf("WINDOWS")!=-1){
    		nombreArchivoLicencia="C:/tmp/lic/serv/host.bin"; //Windows    		
    		System.out.println("entra a windows");
    	}
        else
        {
        	nombreArchivoLicencia="/var/lic/serv/host.bin"; //Linux
        	System.out.println("entra a otro so");
        }
    	File fArchivoLicencia=null;
		FileReader frArchivoLicencia=null;
		try {
			fArchivoLicencia=new File(nombreArchivoLicencia);
			// A missing file skips parsing and goes to the else branch with the generic "Error en
			// licencia" message.
			if(fArchivoLicencia.exists()){
				frArchivoLicencia=new FileReader(fArchivoLicencia);
				JSONParser jpParser = new JSONParser();
			    joLicencia = (JSONObject) jpParser.parse(frArchivoLicencia);
			    // json-simple parses whole numbers as Long, hence the (int)(long) casts. A missing
			    // numeric key gives null, and unboxing it throws, which lands in this catch with
			    // "Error en archivo de licencia". A missing string key only stores null.
			    try
				{
				    setMacAutorizada((String)joLicencia.get("macAutorizada"));
					setIdHost ((int)(long)joLicencia.get("idHost"));		   
					setIdHostPadre ((int)(long)joLicencia.get("idHostPadre"));
					setIP((String) joLicencia.get("IP"));
					setPuerto ((int)(long)joLicencia.get("puerto"));				
					setTipoBD((String) joLicencia.get("tipoBD"));
					setNombreBD((String) joLicencia.get("nombreBD"));
					setPasswordBD((String) joLicencia.get("passwordBD"));
					setHostBD((String) joLicencia.get("hostBD"));
					setUsuarioBD((String) joLicencia.get("usuarioBD"));
					setPuertoBD ((int)(long)joLicencia.get("puertoBD"));
					setHostPadreWS((String) joLicencia.get("hostPadreWS"));
					setPuertoPadreWS((int)(long)joLicencia.get("puertoPadreWS"));
				}catch(Exception e)
				{
					joRespuesta.put("resultado", false);
					joRespuesta.put("mensaje", "Error en archivo de licencia");
					joRespuesta.put("codigoDB","6");
					e.printStackTrace();
					return joRespuesta;
				}
			    // Success returns every loaded field, the database password included, so callers
			    // can read the whole license from this map.
			    joRespuesta.put("resultado", true);
			    joRespuesta.put("macAutorizada", getMacAutorizada());			    
			    joRespuesta.put("idHost", getIdHost());			    
			    joRespuesta.put("idHostPadre", getIdHostPadre());			    
			    joRespuesta.put("IP", getIP());
			    joRespuesta.put("puerto", getPuerto());
			    joRespuesta.put("tipoBD", getTipoBD());
			    joRespuesta.put("nombreBD", getNombreBD());
			    joRespuesta.put("hostBD", getHostBD());
			    joRespuesta.put("usuarioBD", getUsuarioBD());
			    joRespuesta.put("passwordBD", getPasswordBD());
			    joRespuesta.put("puertoBD", getPuertoBD());
			    joRespuesta.put("hostPadreWS", getHostPadreWS());			    
			    joRespuesta.put("puertoPadreWS", getPuertoPadreWS());
			}else{
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en licencia");
				joRespuesta.put("codigoDB","6");
			}
				
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The reader is closed on every path, including the early return from the inner catch,
			// and close errors are ignored.
			try{
				if(frArchivoLicencia!=null){
					frArchivoLicencia.close();	
				}			
			}catch(Exception e){}
		}	    	
    	return joRespuesta; 
    }
    /**
     * Requires obtenerLicenciaSinc to have filled IP, macAutorizada and the database fields, since
     * every check reads them. Each check returns at its first failure, so the database is queried
     * only after the IP and MAC checks pass.
     */
    public JSONObject verificarLicenciaHostSinc() {
		JSONObject joRespuesta=new JSONObject();
		String strMac="";		
		try {
			// Resolves the licensed IP and finds the local interface bound to it; null means no
			// interface on this machine owns that address.
			InetAddress iaAdress=InetAddress.getByName(getIP());
			NetworkInterface niInterface=NetworkInterface.getByInetAddress(iaAdress);
			if(niInterface==null){
					System.out.println("lpq - Licencia inválida: IP0");
					joRespuesta.put("resultado", false);
					joRespuesta.put("mensaje", "Licencia inválida: IP0");
				    joRespuesta.put("codigoDB","6");
				    return joRespuesta;	
			}else{
				// A null hardware address means the interface reports no MAC, which is a failure
				// with the same IP1 message used for SocketException.
				byte[] mac = niInterface.getHardwareAddress();
				if(mac==null ){
					System.out.println("lpq - direccion no existe");
					joRespuesta.put("resultado", false);
					joRespuesta.put("mensaje", "Licencia inválida: IP1");
				    joRespuesta.put("codigoDB","6");
				    return joRespuesta;	
				}
				// Each byte becomes two uppercase hex digits joined by colons. For the bytes 0x0A,
				// 0x1B, 0xAB the result is "0A:1B:AB"; a negative byte such as 0xAB still prints
				// as two digits.
				for (int i = 0; i < mac.length; i++) {
					strMac+=String.format("%02X%s", mac[i], (i < mac.length - 1) ? ":" : "");
				}
				// Normalises the licensed MAC to the same form, so "0a-1b-ab" becomes "0A:1B:AB"
				// and matches the string built above.
				String macAutorizada=getMacAutorizada().replace("-", ":").toUpperCase();
				if(!strMac.equals(macAutorizada)){
					System.out.println("lpq - macs diferentes: "+strMac+" -- "+macAutorizada);
					joRespuesta.put("resultado", false);
					joRespuesta.put("mensaje", "Licencia inválida: MAC");
					joRespuesta.put("codigoDB", "6");
					return joRespuesta;
				}else{
					System.out.println("lpq - macs iguales");
					joResultado=consultarLicenciaHostSinc();
					if(!(boolean)joResultado.get("resultado")){
						joRespuesta.put("resultado", false);
						joRespuesta.put("mensaje", joResultado.get("mensaje"));
						joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
						return joRespuesta;
					}
				}
		   }			
							
		}catch(UnknownHostException e){
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Licencia inválida: IP0");
			joRespuesta.put("codigoDB","6");
			return joRespuesta;
		}catch(SocketException e){
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Licencia inválida: IP1");
			joRespuesta.put("codigoDB","6");
			return joRespuesta;
		}
		// Reached only when the interface exists, the MACs match and the database check reported
		// success.
		joRespuesta.put("resultado", true);
				return joRespuesta;	
	}
	/**
	 * Connects with the license credentials and queries the host table for the id column, with
	 * three equality conditions on id, ip and mac. The response carries only resultado, plus
	 * mensaje and codigoDB when it fails.
	 */
	private JSONObject consultarLicenciaHostSinc() {
		JSONObject joParametros=new JSONObject();
		JSONObject joCondicion=new JSONObject();
		JSONObject joAsignaciones=new JSONObject();
		JSONObject joResultado=new JSONObject();
		JSONObject joSalidaConsulta=new JSONObject();
		JSONObject joRespuesta=new JSONObject();
		JSONArray jaCampos=new JSONArray();
		JSONArray jaCondiciones=new JSONArray();
		// The connection uses the type, name, user, password and host read from the license, with
		// getPuerto as the port.
		dataBase=new DataBase(getTipoBD(), getNombreBD(), getUsuarioBD(), getPasswordBD(), getHostBD(),getPuerto());
		// If the connection did not come up, the query is not attempted and the response is the
		// same failure as a failed query.
		if(!dataBase.isEstado()){
			System.out.println("lpq - Base de datos no conectada");
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Licencia inválida: BD");
		    joRespuesta.put("codigoDB","6");
		    return joRespuesta;	
		}
		jaCampos.add("id");
		joCondicion.put("campo", "id");
		// The id is sent as text with tipo "int".
		joCondicion.put("valor", Integer.toString(getIdHost()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		joCondicion=new JSONObject();
		joCondicion.put("campo", "ip");
		joCondicion.put("valor", getIP());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		joCondicion=new JSONObject();
		joCondicion.put("campo", "mac");
		// The mac condition uses the stored text exactly as in the file, without the dash-to-colon
		// normalisation applied in verificarLicenciaHostSinc.
		joCondicion.put("valor", getMacAutorizada());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		joParametros.put("tabla", "host");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joResultado=dataBase.consultar(joParametros, true);
		// The failure branch does not pass on the database message; it always reports "Licencia
		// inválida: BD".
		if((boolean)joResultado.get("resultado")){
			joSalidaConsulta=(JSONObject)joResultado.get("salidaConsulta");
			joRespuesta.put("resultado", true);
		}else{
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Licencia inválida: BD");
		    joRespuesta.put("codigoDB","6");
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
	public String getEstado(){
		return estado;
	}
	public void setMacAutorizada(String macAutorizada) {	
		this.macAutorizada=macAutorizada;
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
	/**
	 * estado is read and written only through this setter and getEstado; none of the license
	 * methods use it.
	 */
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
		this.nombreBD=nombreBD;

	}
	public String getHostPadreWS() {		
		return hostPadreWS;
	}
	public int getPuertoPadreWS() {
		return puertoPadreWS;
	}
	public void setHostPadreWS(String hostPadreWS) {
		this.hostPadreWS=hostPadreWS;
	}
	public void setPuertoPadreWS(int puertoPadreWS) {
		this.puertoPadreWS=puertoPadreWS;
		
	}
	public String getPasswordBD() {
		return passwordBD;
	}
	public void setPasswordBD(String passwordBD) {
		this.passwordBD = passwordBD;		
	}
	public int getIdHostPadre() {
		return idHostPadre;
	}
	public void setIdHostPadre(int idHostPadre) {
		this.idHostPadre = idHostPadre;
	}

}
