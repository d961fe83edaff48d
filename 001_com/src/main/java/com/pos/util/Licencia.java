/*
 * Loads a JSON licence and configuration file from a fixed, OS-dependent path into this object's
 * fields and returns them as a JSON response. It also checks that this machine has a network
 * interface whose MAC matches the authorized one and that the host table holds a matching row, and
 * it rewrites the file with new printer, PDF, card-terminal and scale settings. verificarLicencia
 * reads macAutorizada and idHost, so obtenerLicencia must fill the fields first. Every public
 * method answers with a JSONObject whose "resultado" flag tells success; failures add "mensaje"
 * and "codigoDB" ("4" licence, "5" file, "7" bad update parameter).
 */
package com.pos.util;

import com.pos.base.DataBase;

import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Each field mirrors one key of the licence file and keeps its initializer default until
 * obtenerLicencia loads it; hostBD, passwordBD and puertoBD have no initializer, so they start as
 * null, null and 0.
 */
public class Licencia {
	private String empresa = "";
	private int idHost = 0;
	private int idCaja = 0;
	private int idHostPadre = 0;
	private String macAutorizada = "";
	private int idAlmacen = 0;
	private String IP = "";
	private int puerto = 0;
	private String conexionCaja = "";
	private String tipoBD = "";
	private String nombreBD = "";
	private String hostBD;
	private String usuarioBD = "";
	private String passwordBD;
	private int puertoBD;
	private String hostPadreWS = "";
	private int puertoPadreWS = 0;
	private int idCajaPadre = 0;
	private String hostCajaPadreWS = "";
	private int puertoCajaPadreWS = 0;
	private boolean impresoraDefecto = false;
	private String impresora = "";
	private String directorioPDF = "";
	private String logoPDF = "";
	private String hostDatafono = "";
	private String puertoDatafono = "";	
	private String puertoBascula = "";
	private String archivoBasculaRed = "";
	private String rutaEjecutables = "";
	
	/**
	 * Not touched by the loading, verification or update methods; only its own accessors use it.
	 */
	private String estado = "";
	
	/**
	 * Replaced by a new DataBase on every consultarLicencia call, so no connection carries over
	 * between verifications.
	 */
	DataBase dataBase;
	
	/**
	 * Parses the file into the fields, then echoes every field into the response; file-format
	 * problems return early with codigoDB "5" and a missing file with codigoDB "4".
	 */
	public JSONObject obtenerLicencia(){
		JSONObject joRespuesta = new JSONObject();
		JSONObject joLicencia = new JSONObject();
		String nombreArchivoLicencia;		
        String sistemaOperativo = System.getProperty("os.name").toUpperCase();
        System.out.println("sistema operativo: " + sistemaOperativo);
        // The OS name is uppercased, so any name containing "windows" in any case picks the
        // Windows directory; every other system uses the fixed Unix-style path.
        if(sistemaOperativo.indexOf("WINDOWS")!=-1){
        	File dirWindows = new File("C:/tmp/lic/serv/");
        	nombreArchivoLicencia = dirWindows.getAbsolutePath() + "/host.bin";
            System.out.println("entra a windows");                
        }
        else{
        	nombreArchivoLicencia = "/var/lic/serv/host.bin";
            System.out.println("entra a otro so");
        }
		File fArchivoLicencia = null;
		FileReader frArchivoLicencia = null;
		
		try{
			fArchivoLicencia = new File (nombreArchivoLicencia);
			// A missing file is reported as a licence error (codigoDB "4"), not as a file error.
			if(fArchivoLicencia.exists()){
				frArchivoLicencia = new FileReader (fArchivoLicencia);
				// JSON-simple parses whole numbers as Long, hence the Long casts and intValue
				// below; a missing numeric key yields null and the unboxing throws, which sends
				// control to the catch that returns codigoDB "5".
				joLicencia = (JSONObject) new JSONParser().parse(frArchivoLicencia);				
				try{					
					this.setEmpresa((String) joLicencia.get("empresa"));										
					this.setIdHost(((Long)(joLicencia.get("idHost"))).intValue());
					this.setIdCaja(((Long)(joLicencia.get("idCaja"))).intValue());
					this.setIdHostPadre(((Long)(joLicencia.get("idHostPadre"))).intValue());
					this.setMacAutorizada((String) joLicencia.get("macAutorizada"));
					this.setIdAlmacen(((Long)(joLicencia.get("idAlmacen"))).intValue());
					this.setIP((String)(joLicencia.get("IP")));
					this.setPuerto(((Long)(joLicencia.get("puerto"))).intValue());
					this.setConexionCaja((String) joLicencia.get("conexionCaja"));					
					this.setTipoBD((String) joLicencia.get("tipoBD"));
					this.setNombreBD((String) joLicencia.get("nombreBD"));
					this.setHostBD((String) joLicencia.get("hostBD"));
					this.setUsuarioBD((String) joLicencia.get("usuarioBD"));
					this.setPasswordBD((String) joLicencia.get("passwordBD"));
					this.setPuertoBD(((Long)(joLicencia.get("puertoBD"))).intValue());
					this.setHostPadreWS((String)(joLicencia.get("hostPadreWS")));
					this.setPuertoPadreWS(((Long) (joLicencia.get("puertoPadreWS"))).intValue());
					this.setIdCajaPadre(((Long)(joLicencia.get("idCajaPadre"))).intValue());
					this.setHostCajaPadreWS((String)(joLicencia.get("hostCajaPadreWS")));
					this.setPuertoCajaPadreWS(((Long)(joLicencia.get("puertoCajaPadreWS"))).intValue());
					// setImpresoraDefecto takes a primitive boolean, so a missing
					// "impresoraDefecto" key unboxes null and throws here, and the whole load
					// fails with codigoDB "5".
					this.setImpresoraDefecto((Boolean)(joLicencia.get("impresoraDefecto")));
					this.setImpresora((String)(joLicencia.get("impresora")));
					// In these guarded reads a value of the wrong type throws ClassCastException
					// and the field falls back to "" (or false); a missing key just stores null,
					// because get returns null and casting null does not throw.
					try{
						this.setDirectorioPDF((String)(joLicencia.get("directorioPDF")));
					}catch(Exception e){this.setDirectorioPDF("");e.printStackTrace();}
					try{
						this.setLogoPDF((String)(joLicencia.get("logoPDF")));
					}catch(Exception e){this.setLogoPDF("");e.printStackTrace();}
					this.setHostDatafono((String)(joLicencia.get("hostDatafono")));
					this.setPuertoDatafono((String)(joLicencia.get("puertoDatafono")));					
					try{
						this.setImpresoraDefecto((Boolean)(joLicencia.get("impresoraDefecto")));
					}catch(Exception e){this.setImpresoraDefecto(false);}
					try{
						this.setPuertoBascula((String)(joLicencia.get("puertoBascula")));
					}catch(Exception e){this.setPuertoBascula("");}
					try{
						this.setArchivoBasculaRed((String)(joLicencia.get("archivoBasculaRed")));
					}catch(Exception e){this.setArchivoBasculaRed("");}
					try{
						this.setImpresora((String)(joLicencia.get("impresora")));						
					}catch(Exception e){this.setImpresora("");}
					try{
						this.setRutaEjecutables((String)(joLicencia.get("rutaEjecutables")));
					}catch(Exception e){this.setRutaEjecutables("");}
				}catch(Exception e){
					joRespuesta.put("resultado", false);
					joRespuesta.put("mensaje", "Error en archivo de licencia");
					joRespuesta.put("codigoDB", "5");
					e.printStackTrace();
					return joRespuesta;
				}				
				// The success response reuses the file's key names, so actualizarLicencia can
				// write it back as the new file content.
				joRespuesta.put("resultado", true);
				joRespuesta.put("empresa", this.getEmpresa());
				joRespuesta.put("idHost", this.getIdHost());
				joRespuesta.put("idCaja", this.getIdCaja());
				joRespuesta.put("idHostPadre", this.getIdHostPadre());
				joRespuesta.put("macAutorizada", this.getMacAutorizada());
				joRespuesta.put("idAlmacen", this.getIdAlmacen());
				joRespuesta.put("IP", this.getIP());
				joRespuesta.put("puerto", this.getPuerto());
				joRespuesta.put("conexionCaja", this.getConexionCaja());
				joRespuesta.put("tipoBD", this.getTipoBD());
				joRespuesta.put("nombreBD", this.getNombreBD());
				joRespuesta.put("hostBD", this.getHostBD());
				joRespuesta.put("usuarioBD", this.getUsuarioBD());
				// The class defines no getter for passwordBD, so the field is read directly.
				joRespuesta.put("passwordBD", this.passwordBD);
				joRespuesta.put("puertoBD", this.getPuertoBD());
				joRespuesta.put("hostPadreWS", this.getHostPadreWS());
				joRespuesta.put("puertoPadreWS", this.getPuertoPadreWS());
				joRespuesta.put("idCajaPadre", this.getIdCajaPadre());
				joRespuesta.put("hostCajaPadreWS", this.getHostCajaPadreWS());
				joRespuesta.put("puertoCajaPadreWS", this.getPuertoCajaPadreWS());
				joRespuesta.put("impresoraDefecto", this.isImpresoraDefecto());
				joRespuesta.put("impresora", this.getImpresora());
				joRespuesta.put("directorioPDF", this.getDirectorioPDF());
				joRespuesta.put("logoPDF", this.getLogoPDF());
				joRespuesta.put("hostDatafono", this.getHostDatafono());
				joRespuesta.put("puertoDatafono", this.getPuertoDatafono());
				joRespuesta.put("puertoBascula", this.getPuertoBascula());
				joRespuesta.put("archivoBasculaRed", this.getArchivoBasculaRed());
				joRespuesta.put("rutaEjecutables", this.getRutaEjecutables());				
				return joRespuesta;
			}
			else{
					joRespuesta.put("resultado", false);
					joRespuesta.put("mensaje", "Error en licencia");
					joRespuesta.put("codigoDB", "4");
					return joRespuesta;
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(frArchivoLicencia!=null){
					frArchivoLicencia.close();
				}
			}catch(Exception e){}
		}
		
		return joRespuesta;
	}
	
	/**
	 * The first interface whose MAC matches decides the outcome through consultarLicencia; later
	 * interfaces are not examined.
	 */
	public JSONObject verificarLicencia(){
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		String strMac = "";
		try{
			Enumeration<NetworkInterface> e = 
				    NetworkInterface.getNetworkInterfaces();
			// The licence is valid only on a machine with an interface whose MAC matches the authorized one
			while(e.hasMoreElements()){
			    NetworkInterface ni = e.nextElement();			    			    			    
			    // formatMac joins bytes with '-', and the replace turns that into ':'; for example
			    // bytes AA BB CC DD EE FF become "AA:BB:CC:DD:EE:FF".
			    strMac = formatMac(ni.getHardwareAddress()).replace("-", ":");
			    System.err.println("lpq - entra a verificar macs " + strMac);
			    // The authorized MAC is normalized the same way, so "aa-bb-cc-dd-ee-ff" in the
			    // file also matches "AA:BB:CC:DD:EE:FF".
			    if(strMac.equals(this.getMacAutorizada().replace("-",":").toUpperCase())){
			    	System.out.println("lpq - macs iguales");
			    	joResultado = this.consultarLicencia();
			    	// The cast is safe because consultarLicencia puts "resultado" on every return
			    	// path.
			    	if((boolean)(joResultado.get("resultado"))==true){
			    		joRespuesta.put("resultado", true);				    		
			    	}
			    	else{
			    		joRespuesta.put("resultado", false);
			    		joRespuesta.put("mensaje", joResultado.get("mensaje"));
			    		joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
			    	}
			    	return joRespuesta;
			    }
			}
			// Reached only when no interface matched, including when the authorized MAC is empty
			// and no interface formats to an empty string.
			joRespuesta.put("resultado", false);
    		joRespuesta.put("mensaje", "Licencia inválida: MAC");
    		joRespuesta.put("codigoDB", "4");
			return joRespuesta;
		}catch(Exception e){
			e.printStackTrace();
			joRespuesta.put("resultado", false);
    		joRespuesta.put("mensaje", "Error verificando licencia");
    		joRespuesta.put("codigoDB", "4");
			return joRespuesta;
		}
	}
	
	/**
	 * Builds a query for the host table that selects id, ip and mac under two equality conditions,
	 * one on id and one on mac, and reports success whenever DataBase.consultar reports success.
	 */
	private JSONObject consultarLicencia(){
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joDatos = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();		
		
		dataBase = new DataBase();
		// Without a connected database the licence is treated as invalid rather than as an error,
		// with codigoDB "4".
		if(!dataBase.isEstado()){
			System.out.println("lpq - Base de datos no conectada");
			joRespuesta.put("resultado", false);
    		joRespuesta.put("mensaje", "Licencia inválida..: BD");
    		joRespuesta.put("codigoDB", "4");
			return joRespuesta;
		}
		jaCampos.add("id");
		jaCampos.add("ip");
		jaCampos.add("mac");
		joCondicion.put("campo", "id");
		// Values travel as strings, and the "tipo" entry tells DataBase how to treat them; idHost
		// 12 is sent as "12" with tipo "int".
		joCondicion.put("valor", Integer.toString(this.getIdHost()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		joCondicion = new JSONObject();
		joCondicion.put("campo", "mac");
		// Unlike verificarLicencia, this sends the MAC exactly as stored in the file, with no
		// separator or case normalization.
		joCondicion.put("valor", this.getMacAutorizada());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);	
		joParametros.put("tabla", "host");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		System.out.println("lpq - parametros: " + joParametros.toString());
		
		joResultado = dataBase.consultar(joParametros, true);
		System.out.println("lpq -- joResultado: " + joResultado.toString());
		if((boolean)joResultado.get("resultado")==true){
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			joRespuesta.put("resultado", true);
			return joRespuesta;
		}
		else{
			joRespuesta.put("resultado", false);
    		joRespuesta.put("mensaje", "Licencia inválida: BD");
    		joRespuesta.put("codigoDB", "4");
			return joRespuesta;
		}		
	}	
		
	/**
	 * Starts from obtenerLicencia's response, overwrites seven setting keys from joParametros, and
	 * rewrites the whole file; this object's fields are not updated, so the new values show only
	 * after the next obtenerLicencia.
	 */
	public JSONObject actualizarLicencia(JSONObject joParametros){
		JSONObject joRespuesta = new JSONObject();
		JSONObject joLicencia = new JSONObject();
		
		// The response object, including its "resultado" entry, becomes the base content written
		// back to the file.
		joLicencia = obtenerLicencia();
		
		// Each parameter has its own try so the error message names the key at fault; a non-String
		// value throws ClassCastException (codigoDB "7"), while a missing key stores null and
		// overwrites the old value.
		try{
			String strImpresora =(String) joParametros.get("impresora");
			joLicencia.put("impresora", strImpresora);			
		}catch(Exception e){
			System.out.println("lpq - Error obteniendo impresora");
			joRespuesta.put("resultado", false);
    		joRespuesta.put("mensaje", "Error obteniendo impresora");
    		joRespuesta.put("codigoDB", "7");
			return joRespuesta;
		}
		try{
			String strDirectorioPDF =(String) joParametros.get("directorioPDF");
			joLicencia.put("directorioPDF", strDirectorioPDF);
		}catch(Exception e){
			System.out.println("lpq - Error obteniendo directorioPDF");
			joRespuesta.put("resultado", false);
    		joRespuesta.put("mensaje", "Error obteniendo directorioPDF");
    		joRespuesta.put("codigoDB", "7");
			return joRespuesta;
		}
		try{
			String strLogoPDF =(String) joParametros.get("logoPDF");
			joLicencia.put("logoPDF", strLogoPDF);			
		}catch(Exception e){
			System.out.println("lpq - Error obteniendo logoPDF");
			joRespuesta.put("resultado", false);
    		joRespuesta.put("mensaje", "Error obteniendo logoPDF");
    		joRespuesta.put("codigoDB", "7");
			return joRespuesta;
		}		
		try{
			String strHostDatafono =(String) joParametros.get("hostDatafono");
			joLicencia.put("hostDatafono", strHostDatafono);
		}catch(Exception e){
			System.out.println("lpq - Error obteniendo hostDatafono");
			joRespuesta.put("resultado", false);
    		joRespuesta.put("mensaje", "Error obteniendo hostDatafono");
    		joRespuesta.put("codigoDB", "7");
			return joRespuesta;
		}		
		try{
			String strPuertoDafono =(String) joParametros.get("puertoDatafono");			
			joLicencia.put("puertoDatafono", strPuertoDafono);			
		}catch(Exception e){
			System.out.println("lpq - Error obteniendo puertoDatafono");
			joRespuesta.put("resultado", false);
    		joRespuesta.put("mensaje", "Error obteniendo puertoDatafono");
    		joRespuesta.put("codigoDB", "7");    		
			return joRespuesta;
		}
		try{
			String strPuertoBascula =(String) joParametros.get("puertoBascula");			
			joLicencia.put("puertoBascula", strPuertoBascula);			
		}catch(Exception e){
			System.out.println("lpq - Error obteniendo puertoBascula");
			joRespuesta.put("resultado", false);
    		joRespuesta.put("mensaje", "Error obteniendo puertoBascula");
    		joRespuesta.put("codigoDB", "7");    		
			return joRespuesta;
		}
		try{
			String strArchivoBasculaRed =(String) joParametros.get("archivoBasculaRed");			
			joLicencia.put("archivoBasculaRed", strArchivoBasculaRed);			
		}catch(Exception e){
			System.out.println("lpq - Error obteniendo archivoBasculaRed");
			joRespuesta.put("resultado", false);
    		joRespuesta.put("mensaje", "Error obteniendo archivoBasculaRed");
    		joRespuesta.put("codigoDB", "7");    		
			return joRespuesta;
		}
		
		String nombreArchivoLicencia;		
        String sistemaOperativo = System.getProperty("os.name").toUpperCase();
        System.out.println("sistema operativo: " + sistemaOperativo);
        // Points at the same file that obtenerLicencia reads on Windows, written here as a literal
        // path.
        if(sistemaOperativo.indexOf("WINDOWS")!=-1){
        	nombreArchivoLicencia = "c:/tmp/lic/serv/host.bin";
            System.out.println("entra a windows");                
        }
        else{
        	nombreArchivoLicencia = "/var/lic/serv/host.bin";
            System.out.println("entra a otro so");
        }
		
		try{
			File f = new File(nombreArchivoLicencia);
			// Deleting first matters because RandomAccessFile in "rw" mode does not truncate, so
			// shorter new content would leave old bytes after it.
			f.delete();
			RandomAccessFile rafArchivoLicencia = new RandomAccessFile(nombreArchivoLicencia, "rw");
			// writeBytes keeps only the low byte of each char, so the JSON is stored as one byte
			// per character.
			rafArchivoLicencia.writeBytes(joLicencia.toString());
			rafArchivoLicencia.close();
		}catch(Exception e){
			System.out.println("lpq - Error escribiendo parametros");
			e.printStackTrace();
			joRespuesta.put("resultado", false);
    		joRespuesta.put("mensaje", "Error escribiendo parametros");
    		joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}		
		
		joRespuesta.put("resultado", true);
		return joRespuesta;
	}
	
	/**
	 * Returns uppercase two-digit hex bytes joined by '-'; getHardwareAddress gives null when an
	 * interface has no accessible address, which becomes "UNKNOWN" and so never matches a real
	 * MAC.
	 */
	protected static String formatMac(byte[] mac) {
		  if(mac == null) return "UNKNOWN";
		  StringBuilder sb = new StringBuilder();
		  for(int i=0;i<mac.length; i++){
		    // For a Byte argument, %02X prints the unsigned value, so (byte)0xFF gives "FF" and
		    // 0x0A gives "0A"; the separator is omitted after the last byte.
		    sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
		  }
		  return sb.toString();
	}
	/**
	 * Returns the value exactly as read from the file, possibly lowercase or with '-' separators;
	 * callers that compare it must normalize it themselves.
	 */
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

	public void setPasswordBD(String passwordBD) {
		this.passwordBD = passwordBD;
	}

	public int getIdCaja() {
		return idCaja;
	}

	public int getIdAlmacen() {
		return idAlmacen;
	}

	public String getConexionCaja() {
		return conexionCaja;
	}

	public boolean isImpresoraDefecto() {
		return impresoraDefecto;
	}

	public String getImpresora() {
		return impresora;
	}

	public void setIdCaja(int idCaja) {
		this.idCaja = idCaja;
	}

	public void setIdAlmacen(int idAlmacen) {
		this.idAlmacen = idAlmacen;
	}

	public void setConexionCaja(String conexionCaja) {
		this.conexionCaja = conexionCaja;
	}

	/**
	 * Primitive parameter: passing a null Boolean from the parsed JSON throws on unboxing, which
	 * is what makes a missing "impresoraDefecto" key fail the whole load.
	 */
	public void setImpresoraDefecto(boolean impresoraDefecto) {
		this.impresoraDefecto = impresoraDefecto;
	}

	public void setImpresora(String impresora) {
		this.impresora = impresora;
	}

	public String getHostCajaPadreWS() {
		return hostCajaPadreWS;
	}

	public int getPuertoCajaPadreWS() {
		return puertoCajaPadreWS;
	}

	public void setHostCajaPadreWS(String hostCajaPadreWS) {
		this.hostCajaPadreWS = hostCajaPadreWS;
	}

	public void setPuertoCajaPadreWS(int puertoCajaPadreWS) {
		this.puertoCajaPadreWS = puertoCajaPadreWS;
	}

	public int getIdCajaPadre() {
		return idCajaPadre;
	}

	public void setIdCajaPadre(int idCajaPadre) {
		this.idCajaPadre = idCajaPadre;
	}

	public String getHostDatafono() {
		return hostDatafono;
	}

	public String getPuertoDatafono() {
		return puertoDatafono;
	}

	public void setHostDatafono(String hostDatafono) {
		this.hostDatafono = hostDatafono;
	}

	public void setPuertoDatafono(String puertoDatafono) {
		this.puertoDatafono = puertoDatafono;
	}

	public int getIdHostPadre() {
		return idHostPadre;
	}

	public void setIdHostPadre(int idHostPadre) {
		this.idHostPadre = idHostPadre;
	}

	public String getEmpresa() {
		return empresa;
	}

	public void setEmpresa(String empresa) {
		this.empresa = empresa;
	}

	public String getPuertoBascula() {
		return puertoBascula;
	}

	public void setPuertoBascula(String puertoBascula) {
		this.puertoBascula = puertoBascula;
	}

	public String getDirectorioPDF() {
		return directorioPDF;
	}

	public void setDirectorioPDF(String directorioPDF) {
		this.directorioPDF = directorioPDF;
	}
	public String getLogoPDF() {
		return logoPDF;
	}

	public void setLogoPDF(String logoPDF) {
		this.logoPDF = logoPDF;
	}

	public String getArchivoBasculaRed() {
		return archivoBasculaRed;
	}

	public void setArchivoBasculaRed(String archivoBasculaRed) {
		this.archivoBasculaRed = archivoBasculaRed;
	}

	public String getRutaEjecutables() {
		return rutaEjecutables;
	}

	/**
	 * Loaded from the file and echoed back by obtenerLicencia, so actualizarLicencia writes it
	 * back unchanged even though it has no update parameter for it.
	 */
	public void setRutaEjecutables(String rutaEjecutables) {
		this.rutaEjecutables = rutaEjecutables;
	}
}
