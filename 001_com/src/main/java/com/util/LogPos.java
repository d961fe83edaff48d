/*
 * Appends an error entry to a log file in a temp directory chosen by operating system. escribirLog
 * stores the name, message and exception in the fields, then reads them back through the getters
 * to build the path and the entry. Each call opens, writes and closes its own writers.
 */
package com.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class LogPos {
	private String nombreArchivo;
	private Exception error;
	private String mensaje;
	FileWriter fileLog;
	PrintWriter printLog;
	

	public LogPos() {
		this.nombreArchivo=""; 
		this.error=null;
		this.mensaje="";
	}//END contructor LogPos
	
	public void escribirLog(String nombreArchivo, String mensaje, Exception error){
		this.nombreArchivo = nombreArchivo;
		this.error=error;
		this.mensaje=mensaje;
		String sistemaOperativo = System.getProperty("os.name").toUpperCase();
		File directorioLog;	
		
		// Any upper-cased os.name containing WINDOWS selects the drive path; every other system
		// uses the /var/tmp tree.
		if(sistemaOperativo.indexOf("WINDOWS")!=-1) { 
			directorioLog = new File("c:/tmp/logs");
		} else { 
			directorioLog = new File("/var/tmp/logs");
		}//END if 
		
		if(!directorioLog.exists()){			 
			directorioLog.mkdirs();
		}//END if
		
		try {
			
			// The true argument appends, so calls with the same name and the same
			// FuncionesFecha.fechaSistema value add to one file.
			fileLog =new FileWriter(directorioLog.toString()+"/"+this.getNombreArchivo()+"_"+FuncionesFecha.fechaSistema()+".log",true);
			printLog = new PrintWriter(fileLog);
			
			printLog.println("Error: "+FuncionesFecha.fechaSistema()+" "+FuncionesFecha.horaSistema()+" -: "+this.getMensaje());
			
			// With a null exception only the message line and a blank line are written; otherwise
			// the exception text follows, then one indented line per stack frame.
			if(this.getError()!=null){
				printLog.println("\t "+this.getError().toString());
				StackTraceElement[] steException = this.getError().getStackTrace();
				
				if(steException!=null){
					for (int i = 0; i < steException.length; i++) {
						printLog.println("\t\t"+steException[i].toString());
					}//END Ciclo for
				}//END if
				
			}//END if error !=null
			printLog.println("");
			
			printLog.close();
			fileLog.close();
		} catch (IOException e) {
			e.printStackTrace();
		}//END try catch
	}//END escribirLog


	public String getNombreArchivo() {
		return nombreArchivo;
	}//END getNombreArchivo

	public Exception getError() {
		return error;
	}//END getError

	public String getMensaje() {
		return mensaje;
	}//END getMensaje

	public void setNombreArchivo(String nombreArchivo) {
		this.nombreArchivo = nombreArchivo;
	}//END setNombreArchivo 

	public void setError(Exception error) {
		this.error = error;
	}//END setError

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}//END setMensaje
		
	

}//END Class LogPos
