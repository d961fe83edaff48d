/*
 * Exports local POS table rows to a remote web service and keeps the single proceso_exportacion
 * row (id 1) that records the export timestamp. The fecha field is loaded by
 * consultarProcesoExportacion or set through setFecha. exportarTablasPadre stamps it on every
 * exported row, and actualizarProcesoExportacion writes it back to the database.
 * exportarTablasPadre reads rows from a local DataBase built from the license settings and asks
 * the "general" service whether each row exists, then inserts or updates it. It recurses into
 * child tables filtered by the row's key and, for parent tables, restores estado, queues
 * pending-sync entries for related hosts and stamps fecha_exportacion locally. It sets the
 * licenciaHost field that prepararPendienteSincronizacion reads and shares blnResultadoExportacion
 * across its recursive calls, while the three inventory methods forward a payload to the
 * "inventario" service.
 */
package com.pos.db;

import com.pos.Pos.PosWSServiceLocatorSinc;
import com.pos.Pos.PosWSSinc;
import com.pos.util.FuncionesFecha;
import com.pos.util.LicenciaHostSinc;
import com.pos.util.LogSincronizacion;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ProcesoExportacion {
	/**
	 * Id of the proceso_exportacion row, filled only by consultarProcesoExportacion after parsing
	 * the string the query returns.
	 */
	private int id;
	/**
	 * Export timestamp string: exportarTablasPadre writes it into every row as fecha_exportacion
	 * and into the local fecha_exportacion update, and actualizarProcesoExportacion stores it in
	 * row id 1.
	 */
	private String fecha;
	/**
	 * Instance-level export status, so recursive calls of exportarTablasPadre share it: set true
	 * when a listing succeeds, false on any web service failure or failed child, and checked
	 * before the estado restore step.
	 */
	private boolean blnResultadoExportacion;
	/**
	 * Replaced with a new instance by every method that opens a database;
	 * prepararPendienteSincronizacion reads its host id without creating one, so it depends on
	 * exportarTablasPadre having set this first.
	 */
	LicenciaHostSinc licenciaHost;
	LogSincronizacion logExportacion = new LogSincronizacion();
	
	/**
	 * Rebuilt for each target host inside prepararPendienteSincronizacion; only the last one built
	 * stays here.
	 */
	PendienteSincronizacion pendienteSincronizacion;
	/**
	 * Reassigned twice per prepararPendienteSincronizacion call, first for this host's own lookup
	 * and then as a query object keyed by padre id.
	 */
	Host host;
	
	/**
	 * Reads id and fecha of row id 1 of proceso_exportacion into the fields. If building the
	 * connection or querying throws, it prints and returns with the fields unchanged; a false
	 * resultado also leaves them unchanged.
	 */
	public void consultarProcesoExportacion() {
		DataBase dataBase;

		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		jaCampos.add("id");
		jaCampos.add("fecha");
		
		joCondicion.put("campo", "id");
		joCondicion.put("valor", "1");
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		// Same query shape as obtenerUltimaExportacion: fields id and fecha, one condition id = 1
		// typed int.
		joParametros.put("tabla", "proceso_exportacion");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
	
		try {
			licenciaHost = new LicenciaHostSinc();
			JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
			
			dataBase = new DataBase((String) joLH.get("tipoBD"), (String) joLH.get("nombreBD"),
					(String) joLH.get("usuarioBD"), (String) joLH.get("passwordBD"), (String) joLH.get("hostBD"),
					(Integer) joLH.get("puertoBD"));
						
			joResultado = dataBase.consultar(joParametros, true);
			System.out.println("joResultado: " + joResultado.toString());
			
		} catch (Exception e) {
			System.out.println("Error en la conexion a WebService");
			e.printStackTrace();
			return;
		}
		
		// salidaConsulta is cast to a single JSONObject, and its id arrives as a String, which is
		// why parseInt is needed; a non-numeric id would throw here, outside the try.
		if ((Boolean) joResultado.get("resultado")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			
			setId(Integer.parseInt((String) joSalidaConsulta.get("id")));
			setFecha((String) joSalidaConsulta.get("fecha"));
		}
	}
	
	/**
	 * Returns the last export instead of storing it. Success gives {id, fecha, resultado true}, a
	 * false query gives {id 0, resultado true}, and a failed connection or exception gives
	 * {resultado false, mensaje, codigoDB "5"}.
	 */
	public JSONObject obtenerUltimaExportacion() {
		DataBase dataBase;

		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joProcesoExportacion = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		jaCampos.add("id");
		jaCampos.add("fecha");
		
		joCondicion.put("campo", "id");
		joCondicion.put("valor", "1");
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "proceso_exportacion");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joProcesoExportacion.put("accion", "consultar");
		joProcesoExportacion.put("jsonParametros", joParametros);
		
		System.out.println("jsonCodigoArticulo: " + joProcesoExportacion.toString());
	
		try {
			licenciaHost = new LicenciaHostSinc();
			JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
			
			dataBase = new DataBase((String) joLH.get("tipoBD"), (String) joLH.get("nombreBD"),
					(String) joLH.get("usuarioBD"), (String) joLH.get("passwordBD"), (String) joLH.get("hostBD"),
					(Integer) joLH.get("puertoBD"));
			
			
			// Connection retry: after the first failed check the loop makes up to 6 more attempts,
			// each after a 20 second sleep, so a dead database costs about 120 seconds. Attempts
			// are logged as numbers 2 to 7, e.g. success when intIntentos is 2 is logged as
			// intento 4.
			if (!dataBase.isEstado() ) {
				logExportacion.escribirLog("exportacionPos", "Base de datos no conectada: intento 1", null);
				boolean blnConexionOK = false;
				for (int intIntentos = 0; !blnConexionOK && intIntentos < 6; intIntentos++) {
					try { 
						// An interruption of the sleep is caught and logged, and the loop still
						// goes on to the next connection attempt.
						Thread.sleep(20000);
					} catch (Exception e) {
						logExportacion.escribirLog("exportacionPos", "Error en try de reintento de conexion", e);
					}

					 dataBase = new DataBase((String) joLH.get("tipoBD"), (String) joLH.get("nombreBD"),
								(String) joLH.get("usuarioBD"), (String) joLH.get("passwordBD"), (String) joLH.get("hostBD"),
								(Integer) joLH.get("puertoBD"));
					if (!dataBase.isEstado() ) {
						logExportacion.escribirLog("exportacionPos", "Base de datos no conectada: intento " + (intIntentos + 2)	, null);
					}else {
						logExportacion.escribirLog("exportacionPos", "Base de datos conectada en el intento " + (intIntentos + 2)	, null);
						blnConexionOK = true;
					}
				}
				// Reached only when all seven checks failed; the caller gets codigoDB "5" and no
				// query is run.
				if (!blnConexionOK) {
					logExportacion.escribirLog("exportacionPos", "No fue posible establecer la conexion con la base de datos", null);
					System.out.println("lpq - Base de datos no conectada");
					joRespuesta.put("resultado", false);
	        		joRespuesta.put("mensaje", "Sin conexion..: BD");
	        		joRespuesta.put("codigoDB", "5");
	        		return joRespuesta;
				}
			}
						
			joResultado = dataBase.consultar(joParametros, true);
			System.out.println("lpq - joRespuesta: " + joRespuesta.toString());
			
		} catch (Exception e) {
			logExportacion.escribirLog("exportacionPos", "Error en la conexion a Base de Datos", e);
			System.out.println("Error en la conexion a Base de Datos");
			e.printStackTrace();
			joRespuesta.put("resultado", false);
        	joRespuesta.put("mensaje", "Error en la consulta");
        	joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		
		// A false query result is not treated as an error: id 0 is returned with resultado true,
		// so callers see it as no previous export rather than a failure.
		if ((Boolean) joResultado.get("resultado")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			
			joRespuesta.put("id", Integer.parseInt((String) joSalidaConsulta.get("id")));
			joRespuesta.put("fecha", joSalidaConsulta.get("fecha"));
		}else {
			joRespuesta.put("id",0);
		}
		joRespuesta.put("resultado",true);
		return joRespuesta;
	}
	
	/**
	 * Writes the current fecha into row id 1 of proceso_exportacion through actualizarGeneral. It
	 * returns resultado true on success, false with the database's codigoDB on a false result, and
	 * codigoDB "5" if anything throws.
	 */
	public JSONObject actualizarProcesoExportacion() {
		JSONObject joPrcsExp = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joPE = new JSONObject();
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		
		joCampo.put("campo", "fecha");
		// Whatever fecha holds is sent, including null when neither setFecha nor
		// consultarProcesoExportacion has run.
		joCampo.put("valor", getFecha());
		joCampo.put("tipo", "timestamp");
		jaCamposAccion.add(joCampo);
		
		joCondicion.put("campo", "id");
		joCondicion.put("valor", "1");
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joPE.put("tabla", "proceso_exportacion");
		joPE.put("camposAccion", jaCamposAccion);
		joPE.put("condiciones", jaCondiciones);
	
		// jsonConsulta is a one-element array holding an empty object; jsonPrincipal carries the
		// single update.
		jaConsulta.add(joConsulta);
		
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", joPE);
		
		joPrcsExp.put("accion", "actualizar");
		joPrcsExp.put("jsonParametros", joParametros);
		
		System.out.println("lpq - joPrcsExp: " + joPrcsExp.toString());
	
		try {
			
			licenciaHost = new LicenciaHostSinc();
			JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
			DataBase dataBase = new DataBase((String) joLH.get("tipoBD"), (String) joLH.get("nombreBD"),
					(String) joLH.get("usuarioBD"), (String) joLH.get("passwordBD"), (String) joLH.get("hostBD"),
					(Integer) joLH.get("puertoBD"));
		
			joResultado = dataBase.actualizarGeneral(joParametros, true);
			System.out.println("lpq - joRespuesta: " + joResultado.toString());

		} catch (Exception e) {
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error grabando");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		
		if((Boolean) joResultado.get("resultado")) {
			joRespuesta.put("resultado", true);
		}else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error grabando");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		
		return joRespuesta;

	}
	
	/**
	 * Exports one table and, recursively, its child tables. jsonParametros holds tabla, hija
	 * (child parameter objects of the same shape), jaIdTabla (key columns with campo, tipo and
	 * idHija), orderBy, orden, padre and jsonCondiciones. htTablas caches column lists per table
	 * name and also carries the outcome under the key "resultado". The caller reads the last
	 * element of that array to know whether the call succeeded.
	 */
	public Hashtable<String, JSONArray> exportarTablasPadre(JSONObject jsonParametros, Hashtable<String, JSONArray> htTablas) {
		JSONObject joParametros = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joInsert = new JSONObject();
		
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaIdTabla = new JSONArray();
		JSONArray jaHija = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();
		JSONArray jaCondicionesHija = new JSONArray();
		JSONArray jaRespuesta = new JSONArray();
		ProcesoImportacion procesoImportacion = new ProcesoImportacion();
		
		PosWSServiceLocatorSinc slWSPos = null;
		PosWSSinc posWS = null;
		
		String tabla = (String) jsonParametros.get("tabla");
		jaHija = (JSONArray) jsonParametros.get("hija");
		jaIdTabla = (JSONArray) jsonParametros.get("jaIdTabla");
		String orderBy = (String) jsonParametros.get("orderBy");
		String orden = (String) jsonParametros.get("orden");
		String strEstadoFinal = "";
		// padre is cast straight to boolean, so every parameter object, including each child in
		// hija, must carry it.
		boolean blnTablaPadre = (Boolean) jsonParametros.get("padre");
		JSONArray jaCondicionesParametro = (JSONArray) jsonParametros.get("jsonCondiciones");
		JSONArray jaConsultasParametro = new JSONArray();
		JSONArray jaCondicionesConsulta = new JSONArray();
	
	
		// consultar tabla
		licenciaHost = new LicenciaHostSinc();
		JSONObject joLH=licenciaHost.obtenerLicenciaSinc();
	
		DataBase dataBase;
		try {
			dataBase = new DataBase((String) joLH.get("tipoBD"), (String) joLH.get("nombreBD"),
					(String) joLH.get("usuarioBD"), (String) joLH.get("passwordBD"), (String) joLH.get("hostBD"),
					(Integer) joLH.get("puertoBD"));
			// Column lists are fetched only for a pgsql database; for any other type jaCampos
			// stays an empty array, so no column is copied into the insert or update.
			if (dataBase.getDbType().equals("pgsql")) {
				jaCampos = new JSONArray();
				// Because htTablas travels through the recursion, each table's columns are fetched
				// at most once per export run.
				if (htTablas.containsKey(tabla)) {
					jaCampos = (JSONArray) htTablas.get(tabla);
				}else {
					boolean camposOk = false;
					 
					// The loop makes a single pass either way: success sets camposOk and a failed
					// fetch returns the error.
					while (!camposOk) {
						joResultado = procesoImportacion.obtenerCamposTabla(tabla);
						if ((Boolean) joResultado.get("resultado")) {
							camposOk = true;
							jaCampos = (JSONArray) joResultado.get("campos");
						}else {
							logExportacion.escribirLog("exportacionPos", "Error en traer campos de la tabla " + tabla, null);
							joRespuesta.put("resultado", false);
							joRespuesta.put("mensaje", "Error en traer campos de la tabla " + tabla);
							joRespuesta.put("codigoDB", "2");
							jaRespuesta.add(joRespuesta);
							// Errors are reported through the same map as the column cache, under
							// the "resultado" key, which is what the recursive caller inspects.
							htTablas.put("resultado", jaRespuesta);
							return htTablas;
						}
					}
					htTablas.put(tabla, jaCampos);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logExportacion.escribirLog("exportacionPos", "Error en la importar tablas padre", e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en traer campos de la tabla " + tabla);
			joRespuesta.put("codigoDB", "5");
			jaRespuesta.add(joRespuesta);
			htTablas.put("resultado", jaRespuesta);
			return htTablas;
		}
		
		jaCondiciones = new JSONArray();
		
		joParametros = new JSONObject();
		JSONObject joTabla = new JSONObject();
		
		joParametros.put("tabla", tabla);
		joParametros.put("campos", jaCampos);
		// For a child call these conditions are the parent row's key conditions set before
		// recursing; for a top-level call they come from the caller.
		joParametros.put("condiciones", jaCondicionesParametro);
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", orderBy);
		joParametros.put("orden", orden);
		joParametros.put("limiteInicio", 0L);
		joParametros.put("cantidadRegistros", 0L);
		
		
		
		try {
			dataBase = new DataBase((String) joLH.get("tipoBD"), (String) joLH.get("nombreBD"),
					(String) joLH.get("usuarioBD"), (String) joLH.get("passwordBD"), (String) joLH.get("hostBD"),
					(Integer) joLH.get("puertoBD"));
			
			// A fresh connection is built for the listing, with no retry; an exception returns
			// codigoDB "5".
			joResultado = dataBase.listarTabla(joParametros);
			System.out.println("lpq - joResultado en exportarTablasPadre " + joResultado.toString() );
		} catch (Exception e) {
			logExportacion.escribirLog("exportacionPos", "Error en la conexion a Base de Datos", e);	
			joRespuesta.put("resultado",false);
			joRespuesta.put("mensaje", "Error en conexion a a Base de Datos en exportar tabla " + tabla );
			joRespuesta.put("codigoDB", "5");
			jaRespuesta.add(joRespuesta);
			htTablas.put("resultado", jaRespuesta);
			return htTablas;
		}
				
		if ((Boolean) joResultado.get("resultado")) {
			JSONArray jaResultado = new JSONArray();
			// Reset to true on every successful listing, including inside child calls, before any
			// row is sent.
			blnResultadoExportacion = true;
			jaResultado = (JSONArray) joResultado.get("jsonResultado");
			System.err.println("lpq - jaResultado: " + jaResultado.toString());

			/// recorriendo cada fila de la tabla
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			
			while (joIterator.hasNext()) {
				JSONObject joFila = joIterator.next();
				
				// Every row gets the current fecha as fecha_exportacion, so if that column is in
				// jaCampos the exported value is the export timestamp, not the stored one.
				joFila.put("fecha_exportacion",getFecha());
				
				joConsulta = new JSONObject();
				jaCondicionesConsulta = new JSONArray();

			///// recorrer id tabla
			//// agregar campos a la consulta de existencia de registro
				Iterator<JSONObject> joItjaIdTabla = jaIdTabla.iterator();
				String strCampoId = "";
				String strTipoId = "";
				String strIdTabla = "";
				String strSeparadorId = "";
				
				while (joItjaIdTabla.hasNext()) {
					JSONObject joCondicionConsulta = new JSONObject();
					JSONObject joFilaIdTabla = joItjaIdTabla.next();
										
					joCondicionConsulta.put("campo", joFilaIdTabla.get("campo"));
					joCondicionConsulta.put("valor", joFila.get(joFilaIdTabla.get("campo")));
					joCondicionConsulta.put("tipo", joFilaIdTabla.get("tipo"));
					joCondicionConsulta.put("operador", "=");
					
					jaCondicionesConsulta.add(joCondicionConsulta);
					
					// Example: keys a (int) and b (string) with row values 15 and "X" give
					// strCampoId "a;b", strTipoId "int;string" and strIdTabla "15;X"; the
					// separator is empty only before the first part.
					strCampoId = strCampoId + strSeparadorId + joFilaIdTabla.get("campo");
					strTipoId = strTipoId + strSeparadorId + joFilaIdTabla.get("tipo");
					strIdTabla = strIdTabla + strSeparadorId + joFila.get(joFilaIdTabla.get("campo"));

					strSeparadorId = ";";
				}
				
				joConsulta.put("tabla", tabla);
				joConsulta.put("condiciones", jaCondicionesConsulta);
	
				///	ejecutar consulta de existencia del registro		
				int intRegistros = 0;
				
				// joTabla is reused for every request of this row; each later put overwrites
				// accion and jsonParametros.
				joTabla.put("accion", "contar");
				joTabla.put("jsonParametros", joConsulta);
				
				try {
					slWSPos = new PosWSServiceLocatorSinc();
					posWS = slWSPos.getPosWSPort();
					// A new service locator and port are created for each call; any exception,
					// including a parse failure, ends the whole export with codigoDB "5".
					joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joTabla.toString()));
				} catch (Exception e) {
					blnResultadoExportacion = false;
					logExportacion.escribirLog("exportacionPos", "Error en la conexion a Web Service", e);	
					joRespuesta.put("resultado",false);
					joRespuesta.put("mensaje", "Error en la conexion a Web Service - joConsulta: " + joConsulta.toString());
					joRespuesta.put("codigoDB","5");
					jaRespuesta.add(joRespuesta);
					htTablas.put("resultado", jaRespuesta);
					return htTablas;
				}
				
				// If the count request reports false, intRegistros stays 0 and the row takes the
				// insert path.
				if ((Boolean) joResultado.get("resultado")) {
					intRegistros = Integer.parseInt(joResultado.get("totalRegistros").toString());
				}
				
				JSONArray jaCamposAccion1 = new JSONArray();
				JSONObject joFct = new JSONObject();
		
										
				// preparando objeto json para insertar en tabla principal con los accion y el json parametros	
				 jaCamposAccion = new JSONArray();
				 jaAcciones = new JSONArray();
				 jaCondicionesHija = new JSONArray();
				joParametros = new JSONObject();
				// Fresh response object per row, so an error recorded for this row carries only
				// this row's message.
				joRespuesta = new JSONObject();
				
				
				Iterator<JSONObject> joItCampos = jaCampos.iterator();
				while (joItCampos.hasNext()) {
					JSONObject joCamposTabla = joItCampos.next();
					JSONObject joCondicionHija = new JSONObject();
					joCampo = new JSONObject();
					
					try {
						// A missing or null column value makes the equals call throw, and the
						// catch skips the column, so null values are never sent.
						if (joFila.get(joCamposTabla.get("campo")).equals(null)) {
							continue;
						}
					} catch (Exception e) {
						System.err.println("lpq - null");
						continue;
					}
					
					joCampo.put("campo", joCamposTabla.get("campo"));
					System.err.println("lpq - campo...: " + joCamposTabla.get("campo"));
					// For a parent table estado is sent as "sincronizando" and the real value is
					// kept in strEstadoFinal, to be restored only after all child tables export.
					if (joCamposTabla.get("campo").equals("estado") && blnTablaPadre) {
						strEstadoFinal = (String) joFila.get(joCamposTabla.get("campo"));
						joCampo.put("valor","sincronizando");
					}else {
						joCampo.put("valor", joFila.get(joCamposTabla.get("campo")));
					}
					
					joCampo.put("tipo", joCamposTabla.get("tipo"));
					jaCamposAccion.add(joCampo);
					
					// busco el idTabla en la hija
					
					if (!jaHija.isEmpty() && !jaIdTabla.isEmpty()) {
						Iterator<JSONObject> joItIdTabla = jaIdTabla.iterator();
						while (joItIdTabla.hasNext()) {
							JSONObject joIdTabla = joItIdTabla.next();
							if (joIdTabla.get("campo").equals(joCamposTabla.get("campo"))) {	
								String strIdHija = (String) joIdTabla.get("idHija");
								// idHija renames the key for the child table; an empty idHija
								// means the child uses the same column name.
								if (strIdHija.length() > 0) {
									joCondicionHija.put("campo", joIdTabla.get("idHija"));
								}else {
									joCondicionHija.put("campo", joIdTabla.get("campo"));
								}
								joCondicionHija.put("valor", joFila.get(joCamposTabla.get("campo")));
								joCondicionHija.put("tipo", joIdTabla.get("tipo"));	
								joCondicionHija.put("operador", "=");
																	
								jaCondicionesHija.add(joCondicionHija);
							}
						}
					}
					
				}	
				
				JSONObject joResExp = new JSONObject();
				
/////////////////  Grabar tabla padre
				if (intRegistros == 0) {
					// preaparando json parametros y json principal
					
					joInsert = new JSONObject();
					// Insert path: the row did not exist remotely, so a "grabar" request is sent
					// with retornaId false and jsonPrincipal as an array of one insert.
					joInsert.put("tabla", tabla);
					joInsert.put("camposAccion", jaCamposAccion);
					joInsert.put("retornaId", false );
					jaAcciones.add(joInsert);
		
					joParametros.put("jsonConsulta", jaConsultasParametro);
					joParametros.put("jsonPrincipal", jaAcciones);		

					// armando json objeto con el accion y json parametros para enviar
					joTabla.put("accion", "grabar");
					joTabla.put("jsonParametros", joParametros);

					//enviar al WebService
					try {
						
						slWSPos = new PosWSServiceLocatorSinc();
						posWS = slWSPos.getPosWSPort();
						joResExp = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joTabla.toString()));
						System.out.println("lpq - jsonResultado exportarTablasPadre grabar: " +joResultado.toString());
					} catch (Exception e) {
						blnResultadoExportacion = false;
						logExportacion.escribirLog("exportacionPos", "Error en la conexion a Web Service", e);
						joRespuesta.put("resultado",false);
						joRespuesta.put("mensaje", "Error conectando a WebService en grabar tabla " + tabla );
						joRespuesta.put("codigoDB", "5");
						jaRespuesta.add(joRespuesta);
						htTablas.put("resultado", jaRespuesta);
						return htTablas;
					}
					
				}else {
					
/////////////////  Actualizar tabla padre
					
					JSONObject joUpdate = new JSONObject();
					// Update path: the same key conditions used for the count select the remote
					// row, and jsonPrincipal is a single object rather than an array.
					joUpdate.put("tabla", tabla);
					joUpdate.put("condiciones", jaCondicionesConsulta);
					joUpdate.put("camposAccion", jaCamposAccion);
					joUpdate.put("jsonConsulta", jaConsultasParametro );
						
					
					// preaparando json parametros y json principal
					joParametros.put("jsonConsulta", jaConsultasParametro);
					joParametros.put("jsonPrincipal", joUpdate);		

					// armando json objeto con el accion y json parametros para enviar
					joTabla.put("accion", "actualizar");
					joTabla.put("jsonParametros", joParametros);
								
					//enviar al WebService
					try {
						slWSPos = new PosWSServiceLocatorSinc();
						posWS = slWSPos.getPosWSPort();
						joResExp = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joTabla.toString()));
						System.out.println("lpq - jsonResultado exportarTablasPadre actualizar: " +joResultado.toString());
					} catch (Exception e) {
						blnResultadoExportacion = false;
						logExportacion.escribirLog("exportacionPos", "Error en la conexion a Web Service", e);
						joRespuesta.put("resultado",false);
						joRespuesta.put("mensaje", "Error conectando a WebService en actualizarTabla tabla " + tabla );
						joRespuesta.put("codigoDB", "5");
						jaRespuesta.add(joRespuesta);
						htTablas.put("resultado", jaRespuesta);
						return htTablas;
					}
				}

				
				// Child tables are exported only after the parent row succeeded remotely.
				if ((Boolean) joResExp.get("resultado")) {
					System.err.println("exportacion de padre correcta");
					
					Iterator<JSONObject> joIteratorHija = jaHija.iterator();
					
					while (joIteratorHija.hasNext()) {
						JSONObject joItHija = joIteratorHija.next();
						// The child's jsonCondiciones is overwritten with this row's key
						// conditions, so each child listing returns only the rows belonging to
						// this parent row.
						joItHija.put("jsonCondiciones", jaCondicionesHija);
						System.err.println("lpq - joHija: ... " +joItHija.toString()  );
						// The child call replaces htTablas "resultado" with its own array, and the
						// last element of that array is its final outcome.
						exportarTablasPadre(joItHija, htTablas);
						JSONArray jaResHija = htTablas.get("resultado");
						// A failed child stops the whole export immediately; the child's error
						// entry stays in htTablas for the caller.
						if (!(Boolean) ((JSONObject) jaResHija.get(jaResHija.size() - 1)).get("resultado")) {
							blnResultadoExportacion = false;
							return htTablas;
						}
						
					}

					// Only parent tables restore estado and queue sync entries; for child tables
					// the row is done once children succeed.
					if (blnResultadoExportacion && blnTablaPadre) {
						 jaCamposAccion1 = new JSONArray();
						 joFct = new JSONObject();
						JSONObject joFactura = new JSONObject();
						
						joCampo = new JSONObject();
						joCampo.put("campo", "estado");
						joCampo.put("valor", strEstadoFinal);
						joCampo.put("tipo", "string");
						jaCamposAccion1.add(joCampo);
						
						joFct.put("tabla", tabla);
						joFct.put("camposAccion", jaCamposAccion1);
						joFct.put("condiciones", jaCondicionesConsulta);
						
						joParametros = new JSONObject();
						joParametros.put("jsonConsulta", jaConsultasParametro);
						joParametros.put("jsonPrincipal", joFct);
						
						// Sends the saved estado back to the remote row, replacing the
						// "sincronizando" value set during insert or update.
						joFactura.put("accion", "actualizarFechaExportacion");
						joFactura.put("jsonParametros", joParametros);
						System.err.println("lpq - joFactura actualizarFechaExportacion: " + joFactura.toString() );
												
						JSONObject joResFA = new JSONObject(); // respuesta json del actualizarFechaExportacion
									
						try {
							slWSPos = new PosWSServiceLocatorSinc();
							posWS = slWSPos.getPosWSPort();
						
							joResFA = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joFactura.toString()));
							System.out.println("lpq - joResFA: " + joResFA.toString() );
						} catch (Exception e) {
							blnResultadoExportacion = false;
							logExportacion.escribirLog("exportacionPos", "Error en la conexion a Web Service", e);
							joRespuesta.put("resultado",false);
							joRespuesta.put("mensaje", "Error conectando a WebService en actualizarFechaExportacion tabla " + tabla );
							joRespuesta.put("codigoDB", "5");
							jaRespuesta.add(joRespuesta);
							htTablas.put("resultado", jaRespuesta);
							return htTablas;
						}
													
						if ((Boolean) joResFA.get("resultado")) {
							System.err.println("lpq - Va a sincronizarPendienteSincronizacion");
							// Pending sync entries are queued only after the remote estado update
							// succeeded, and any failure there aborts the export with its
							// codigoDB.
							JSONObject joResultadoPS = prepararPendienteSincronizacion(tabla, strCampoId, strTipoId, strIdTabla);
							if ((Boolean) joResultadoPS.get("resultado")) {
								System.out.println("lpq - actualiza tabla: " + jaCondicionesConsulta.toString());
								jaCamposAccion1 = new JSONArray();
								
								joCampo = new JSONObject();
								// Local fecha_exportacion is stamped last, so a row is marked
								// exported locally only after the remote writes and sync queueing
								// succeeded.
								joCampo.put("campo", "fecha_exportacion");
								joCampo.put("valor", getFecha());
								joCampo.put("tipo", "timestamp");
								jaCamposAccion1.add(joCampo);
								
								// joFct is reused from the estado update; its three keys are
								// overwritten so the earlier estado value is not sent again.
								joFct.put("tabla", tabla);
								joFct.put("camposAccion", jaCamposAccion1);
								joFct.put("condiciones", jaCondicionesConsulta);
	
								joParametros = new JSONObject();
								joParametros.put("jsonConsulta", jaConsultasParametro);
								joParametros.put("jsonPrincipal", joFct);
								
								try {
									dataBase = new DataBase((String) joLH.get("tipoBD"), (String) joLH.get("nombreBD"),
											(String) joLH.get("usuarioBD"), (String) joLH.get("passwordBD"), (String) joLH.get("hostBD"),
											(Integer) joLH.get("puertoBD"));
				
									joResultado = dataBase.actualizarGeneral(joParametros, true);
									System.out.println("lpq - joResultado " + joResultado.toString());
								} catch (Exception e) {
									logExportacion.escribirLog("exportacionPos", "Error en la conexion a Base de Datos", e);
									joRespuesta.put("resultado", false);
									joRespuesta.put("mensaje", "Error conectando a Base de datos en actualizar fecha_exportacion tabla " + tabla);
									joRespuesta.put("codigoDB", "5");
									jaRespuesta.add(joRespuesta);
									htTablas.put("resultado", jaRespuesta);
									return htTablas;
								}
												
							}else {
								joRespuesta.put("resultado", false);
								joRespuesta.put("mensaje", joResultadoPS.get("mensaje") + " en prepararPendienteSincronizacion tabla " + tabla);
								joRespuesta.put("codigoDB", joResultadoPS.get("codigoDB"));
								jaRespuesta.add(joRespuesta);
								htTablas.put("resultado", jaRespuesta);
								return htTablas;
							}
							
						}else {
							joRespuesta.put("resultado", false);
							joRespuesta.put("mensaje", joResFA.get("mensaje") + " en actualizarFechaExportacion tabla " + tabla);
							joRespuesta.put("codigoDB", joResFA.get("codigoDB"));
							jaRespuesta.add(joRespuesta);
							htTablas.put("resultado", jaRespuesta);
							return htTablas;
						}
					
						}
					}else {
						// A failed insert or update ends the export, and the message includes the
						// table and the joined key values.
						blnResultadoExportacion = false;
						System.out.println("error en exportacion");
						joRespuesta.put("resultado", false);
						joRespuesta.put("mensaje", joResExp.get("mensaje") + " en " + tabla + " id: " + strIdTabla);
						joRespuesta.put("codigoDB", joResExp.get("codigoDB"));
						jaRespuesta.add(joRespuesta);
						htTablas.put("resultado", jaRespuesta);
						return htTablas;
					}
				}
		}


		// Reached after every row succeeded; this call's outcome becomes the last element of the
		// "resultado" array.
		joRespuesta.put("resultado", true);
		jaRespuesta.add(joRespuesta);
		htTablas.put("resultado", jaRespuesta);

		return htTablas;

	}
	
	/**
	 * Queues an "update" entry in pendiente_sincronizacion for the exported row, once for each
	 * related host except this one. It returns the first failing result or {resultado true}.
	 */
	private JSONObject prepararPendienteSincronizacion(String strTabla, String strCampoId, String strTipoId, String strIdTabla) {
		JSONObject jsonRespuesta = new JSONObject();
		JSONArray jaHost = new JSONArray();
		host = new Host();
	
		///// agregar a tabla pendiente_sincronizacion
		host.setId(licenciaHost.getIdHost());
		host.consultarHost();
		
		/// validar si el host que esta sincronizando es el padre
		JSONObject joResultadoHost = host.listarHijosHost();
		// First pass: hosts from listarHijosHost after consultarHost on this host id. Entries use
		// whatever getIdPadre returns as origin and are marked for remote sync.
		if((Boolean) joResultadoHost.get("resultado")) {
			jaHost = (JSONArray) joResultadoHost.get("jaResultado");
			Iterator<JSONObject> iteratorHost = jaHost.iterator();
			
		///// ingresar registro por los hijos ( se asume el propio padre)
			while (iteratorHost.hasNext()){
				JSONObject joFila = iteratorHost.next();	
			// Host ids arrive as Integer objects; the != comparison unboxes them, so equal ids are
			// compared by value.
			int intIdHostHijo = (Integer)joFila.get("id");
		
		
			// The local host is skipped, so no entry is queued for the host doing the export.
			if (licenciaHost.getIdHost() !=  intIdHostHijo) {
				String fechaEvento = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
				
				pendienteSincronizacion = new PendienteSincronizacion();
				pendienteSincronizacion.setIdHostOrigen(host.getIdPadre());
				pendienteSincronizacion.setIdHostHijo(intIdHostHijo);
				pendienteSincronizacion.setTabla(strTabla);
				pendienteSincronizacion.setCampoId(strCampoId);
				pendienteSincronizacion.setTipoId(strTipoId);
				pendienteSincronizacion.setIdTabla(strIdTabla);
				pendienteSincronizacion.setFechaEvento(fechaEvento);
				pendienteSincronizacion.setAccion("update");
				pendienteSincronizacion.setBlnSincronizacionRemota(true);
				
				JSONObject joResultadoPS  = pendienteSincronizacion.grabarPendienteSincronizacion();
				if(!(Boolean)joResultadoPS.get("resultado")) {
					return joResultadoPS;
				}
				}
			}
		}else {
			// A failed listing with codigoDB "4" is not an error and the method goes on; any other
			// code is returned to the caller as the failure.
			if (!joResultadoHost.get("codigoDB").equals("4")) {
				return joResultadoHost;
			}
		}
		

		// Second pass: hosts whose padre is this host. Here getIdPadre is this host's id, so the
		// origin is this host and entries are marked for local sync.
		host = new Host();
		host.setIdPadre(licenciaHost.getIdHost());
	
		joResultadoHost = host.listarHijosHost();
		if((Boolean) joResultadoHost.get("resultado")) {
			jaHost = (JSONArray) joResultadoHost.get("jaResultado");
			Iterator<JSONObject> iteratorHost = jaHost.iterator();
				
			///// ingresar registro por los hijos 
				while (iteratorHost.hasNext()){
					JSONObject joFila = iteratorHost.next();	
				int intIdHostHijo = (Integer)joFila.get("id");
			
			
				if (licenciaHost.getIdHost() !=  intIdHostHijo) {
					String fechaEvento = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
					
					pendienteSincronizacion = new PendienteSincronizacion();
					pendienteSincronizacion.setIdHostOrigen(host.getIdPadre());
					pendienteSincronizacion.setIdHostHijo(intIdHostHijo);
					pendienteSincronizacion.setTabla(strTabla);
					pendienteSincronizacion.setCampoId(strCampoId);
					pendienteSincronizacion.setTipoId(strTipoId);
					pendienteSincronizacion.setIdTabla(strIdTabla);
					pendienteSincronizacion.setFechaEvento(fechaEvento);
					pendienteSincronizacion.setAccion("update");
					pendienteSincronizacion.setBlnSincronizacionRemota(false);
					
					JSONObject joResultadoPS  = pendienteSincronizacion.grabarPendienteSincronizacion();
					if(!(Boolean)joResultadoPS.get("resultado")) {
						return joResultadoPS;
					}
					}
				}
			
			}else {
				if (!joResultadoHost.get("codigoDB").equals("4")) {
					return joResultadoHost;
				}
		}
		
		jsonRespuesta = new JSONObject();
		jsonRespuesta.put("resultado", true);
	
		return jsonRespuesta;
	}
	
	/**
	 * Sends a "descontarVenta" action to the "inventario" service with origen "spos" in the
	 * header. It returns resultado true, or false with the service's mensaje and codigoDB, or
	 * codigoDB "5" if the call or the parsing throws.
	 */
	public JSONObject descontarVenta(JSONObject joParametros) {
		JSONObject joResultado = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
	
		JSONObject joAccion = new JSONObject();
		
		joAccion.put("accion", "descontarVenta");
		joAccion.put("jsonParametros", joParametros);
		
		JSONObject joEncabezado = new JSONObject();
		joEncabezado.put("origen", "spos");
		joAccion.put("jsonEncabezado" , joEncabezado);
		
		PosWSServiceLocatorSinc slWSPos = null;
		PosWSSinc posWS = null;

			try {
				slWSPos = new PosWSServiceLocatorSinc();
				posWS = slWSPos.getPosWSPort();
			
				// The reply string is parsed as a JSON object; a parse failure lands in the catch
				// like a connection failure.
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("inventario", joAccion.toString()));
				System.out.println("lpq - joResFA: " + joResultado.toString() );
			} catch (Exception e) {
				blnResultadoExportacion = false;
				logExportacion.escribirLog("exportacionPos", "Error en la conexion a Web Service", e);
				joRespuesta.put("resultado",false);
				joRespuesta.put("mensaje", "Error conectando a WebService en descontarVenta" );
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}
			
			
			if ((Boolean) joResultado.get("resultado")) {
				joRespuesta.put("resultado", true);
			}else {
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", joResultado.get("mensaje")+ "en descontarVenta");
				joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
			}
		
		
		return joRespuesta;
				
	}
	
	/**
	 * Same request and reply handling as descontarVenta, with accion "registrarDevolucionVenta".
	 */
	public JSONObject registrarDevolucionVenta(JSONObject joParametros) {
		JSONObject joResultado = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joAccion = new JSONObject();
		
		joAccion.put("accion", "registrarDevolucionVenta");
		joAccion.put("jsonParametros", joParametros);
		
		JSONObject joEncabezado = new JSONObject();
		joEncabezado.put("origen", "spos");
		joAccion.put("jsonEncabezado" , joEncabezado);
		
		PosWSServiceLocatorSinc slWSPos = null;
		PosWSSinc posWS = null;

			try {
				slWSPos = new PosWSServiceLocatorSinc();
				posWS = slWSPos.getPosWSPort();
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("inventario", joAccion.toString()));
				System.out.println("lpq - joResFA: " + joResultado.toString() );
			} catch (Exception e) {
				blnResultadoExportacion = false;
				logExportacion.escribirLog("exportacionPos", "Error en la conexion a Web Service", e);
				joRespuesta.put("resultado",false);
				joRespuesta.put("mensaje", "Error conectando a WebService en devolucionVenta" );
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}
			
			if ((Boolean) joResultado.get("resultado")) {
				joRespuesta.put("resultado", true);
			}else {
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", joResultado.get("mensaje") + "en devolucionVenta");
				joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
			}
		
		return joRespuesta;
				
	}
	
	/**
	 * Same request and reply handling as descontarVenta, with accion "registrarRemision".
	 */
	public JSONObject registrarRemision(JSONObject joParametros) {
		JSONObject joResultado = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
	
		JSONObject joAccion = new JSONObject();
		
		joAccion.put("accion", "registrarRemision");
		joAccion.put("jsonParametros", joParametros);
		
		JSONObject joEncabezado = new JSONObject();
		joEncabezado.put("origen", "spos");
		joAccion.put("jsonEncabezado" , joEncabezado);
		
		PosWSServiceLocatorSinc slWSPos = null;
		PosWSSinc posWS = null;

			try {
				slWSPos = new PosWSServiceLocatorSinc();
				posWS = slWSPos.getPosWSPort();
			
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("inventario", joAccion.toString()));
				System.out.println("lpq - joResFA: " + joResultado.toString() );
			} catch (Exception e) {
				blnResultadoExportacion = false;
				logExportacion.escribirLog("exportacionPos", "Error en la conexion a Web Service", e);
				joRespuesta.put("resultado",false);
				joRespuesta.put("mensaje", "Error conectando a WebService en descontarRemision" );
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}
			
			if ((Boolean) joResultado.get("resultado")) {
				joRespuesta.put("resultado", true);
			}else {
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", joResultado.get("mensaje")+ "en descontarRemision");
				joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
			}
		
		return joRespuesta;
	}
	
	public int getId() {
		return id;
	}

	public String getFecha() {
		return fecha;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Sets the timestamp that exportarTablasPadre stamps on rows and actualizarProcesoExportacion
	 * stores, so call it before those methods.
	 */
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}


	
}
