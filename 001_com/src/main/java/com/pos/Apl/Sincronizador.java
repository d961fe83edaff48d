package com.pos.Apl;

import com.pos.db.OrdenImportacionGeneral;
import com.pos.util.FuncionesFecha;
import com.pos.util.LicenciaHost;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Proceso que lee las tablas que se deben buscar en el sistema principal
 */

public class Sincronizador  extends Thread{
	private String fecha;
	private String hora;
	// paramerto para procesar
	private boolean procesoActivo = true;

	// clases de conexión
	LicenciaHost licenciaHost;
	OrdenImportacionGeneral ordenImportacionGeneral;

	@Override
	public void run() {
		// Each pass imports and then waits ten seconds. The loop ends only when procesoActivo is
		// false.
		while(procesoActivo){
			// llamar al loop de importacion
			importar();
			// dormir para no consumir recursos
			try {
				// demorar diez segundos para no obtener siempre las mismas
				// sincronizaciones
				sleep(10000);
			} catch (InterruptedException e) {
				// An interrupt is only printed and the loop keeps running, so interrupting does
				// not stop the thread.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Metodo que generaliza la funcion importar
	 */
	private void importar() {
		importarTablasGenerales();
	}
	/**
	 * Metodo para importar tablas generales
	 */
	private void importarTablasGenerales() {
		JSONObject joOIG = new JSONObject();
		JSONObject joFila = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONArray jaOIG = new JSONArray();
		ordenImportacionGeneral = new OrdenImportacionGeneral();
		// Date and time are taken once per pass, before the import orders are listed.
		fecha =FuncionesFecha.fechaSistema();
		hora =FuncionesFecha.horaSistema();
		// listar ordenes de importacion
		// usar la funcion que usa el id de host
		joOIG = ordenImportacionGeneral.listarImportacionConId();

		System.out.println("dev - ordenImportacion: " + joOIG.toString());

		// para ejecutar las tablas generales

		// json resultado contiene las tablas de db a ejecutar
		jaOIG = (JSONArray) joOIG.get("jsonResultado");

		// The listing must contain a "jsonResultado" array. Without it, the iterator call fails
		// with NullPointerException.
		Iterator<JSONObject> joIterator = jaOIG.iterator();

		// recorrer resultado todas las tablas
		while (joIterator.hasNext()) {
			// extraer las ordenes de importaciones
			joFila = joIterator.next();
			// Obtener fila
			String tabla = (String)joFila.get("tabla");
			// obtener id orden importacion
			int id = (int) joFila.get("id");
		}
	}

}
