/*
 * Appends an error entry to a log file under a fixed, OS-dependent directory. The file name joins
 * the given name with FuncionesFecha.fechaSistema(). Each entry is a timestamped message line,
 * followed, when an exception is given, by its text and indented stack frames.
 */
package com.pos.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class LogPos {

	/**
	 * These fields keep the values from the most recent escribirLog call.
	 */
	private String nombreArchivo = "";
	private Exception error = null;
	private String mensaje = "";
	FileWriter fileLog;
	PrintWriter printLog;

	public void escribirLog(String nombreArchivo, String mensaje, Exception exception) {
		File path = null;
		this.nombreArchivo = nombreArchivo;
		this.error = exception;
		this.mensaje = mensaje;

		String sistemaOperativo = System.getProperty("os.name").toUpperCase();
		if (sistemaOperativo.indexOf("WINDOWS") != -1) {
			path = new File("c:/tmp/logs");
		} else {
			path = new File("/var/tmp/logs");
		}
		// mkdir creates only the last directory; if a parent is missing, the FileWriter below
		// throws and the IOException is just printed.
		if (!path.exists()) {
			path.mkdir();
		}

		try {
			// Opened in append mode, so entries accumulate: name "ventas" writes to ventas_
			// followed by the fechaSistema value and ".log".
			fileLog = new FileWriter(path.toString() + "/" + this.getNombreArchivo() + "_"
					+ FuncionesFecha.fechaSistema() + ".log", true);
			printLog = new PrintWriter(fileLog);

			printLog.println("Error: " + FuncionesFecha.fechaSistema() + " " + FuncionesFecha.horaSistema() + " -: "
					+ this.getMensaje());
			// A null exception writes only the message line.
			if (this.getError() != null) {
				printLog.println("\t " + this.getError().toString());
				StackTraceElement[] steException = this.getError().getStackTrace();

				if (steException != null) {
					for (int i = 0; i < steException.length; i++) {
						printLog.println("\t\t" + steException[i].toString());
					}
				}
			}
			// The blank line separates consecutive entries in the same file.
			printLog.println("");
			printLog.close();
			fileLog.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getNombreArchivo() {
		return nombreArchivo;
	}

	public Exception getError() {
		return error;
	}

	public String getMensaje() {
		return mensaje;
	}

	public void setNombreArchivo(String nombreArchivo) {
		this.nombreArchivo = nombreArchivo;
	}

	public void setError(Exception error) {
		this.error = error;
	}

	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

}
