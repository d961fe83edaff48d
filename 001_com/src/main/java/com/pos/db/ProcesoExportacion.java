/*
 * Exports locally stored rows to a remote point-of-sale web service and keeps one bookkeeping row,
 * id 1 of proceso_exportacion, holding the date of the current export. Database settings come from
 * LicenciaHost on each call, and each database step opens a new DataBase with them. Remote calls
 * go through PosWSServiceLocator with a JSON request whose "accion" names the operation. The fecha
 * field must be set, by setFecha or consultarProcesoExportacion, before exportarTablasPadre or
 * actualizarProcesoExportacion, since both copy it into what they write. exportarTablasPadre walks
 * a parent table and its child tables recursively, sharing a column cache and the
 * blnResultadoExportacion flag, and records pending synchronizations for related hosts after each
 * parent row is exported.
 */
package com.pos.db;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.FuncionesFecha;
import com.pos.util.LicenciaHost;
import com.pos.util.LogSincronizacion;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ProcesoExportacion {
	private int id;
	private String fecha;
	/**
	 * Set true when a table listing succeeds and false when a remote step fails. Because it is an
	 * instance field, the recursive child-table calls of exportarTablasPadre write it too, so a
	 * parent row's closing steps read whatever value the last child call left.
	 */
	private boolean blnResultadoExportacion;
	/**
	 * Assigned anew by each method that reaches the database. prepararPendienteSincronizacion
	 * reads the host id from it and so depends on exportarTablasPadre having assigned it first.
	 */
	LicenciaHost licenciaHost;
	LogSincronizacion logExportacion = new LogSincronizacion();
	PendienteSincronizacion pendienteSincronizacion;
	Host host;
	
	
	
	/**
	 * Loads id and fecha of row id 1 of proceso_exportacion into this object's fields. On an
	 * exception it prints and returns with the fields unchanged, and the fields also stay as they
	 * were when the query reports no success.
	 */
	public void consultarProcesoExportacion(){
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();			
		JSONArray jaCondiciones = new JSONArray();
		
		jaCampos.add("id");
		jaCampos.add("fecha");
		
		joCondicion.put("campo","id");
		joCondicion.put("valor","1");
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);		
		
		joParametros.put("tabla","proceso_exportacion");
		joParametros.put("campos",jaCampos);
		joParametros.put("condiciones",jaCondiciones);
		
		try{
			licenciaHost = new LicenciaHost();
			JSONObject joLH = licenciaHost.obtenerLicencia();
			// The DataBase is built from the license's connection settings, with the port cast to
			// Integer and the other values to String.
			DataBase dataBase=new DataBase ((String)joLH.get("tipoBD"), (String)joLH.get("nombreBD"), (String) joLH.get("usuarioBD"), (String) joLH.get("passwordBD"), (String) joLH.get("hostBD"), (Integer)joLH.get("puertoBD"));
			joResultado=dataBase.consultar(joParametros,true);

			System.out.println("joResultado: "+joResultado.toString());			
			
		} catch (Exception e) {
			System.out.println("Error en la conexion a WebService");
			e.printStackTrace();
			return;
		}
		
		// "resultado" is compared through toString, so both a Boolean true and the string "true"
		// count as success; id arrives as a string and is parsed with Integer.parseInt.
		if (joResultado.get("resultado").toString().equals("true")){
			joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");
			
			setId(Integer.parseInt((String)joSalidaConsulta.get("id")));
			setFecha((String)joSalidaConsulta.get("fecha"));			
			
		}
		
	}
	
	/**
	 * Runs the same query as consultarProcesoExportacion but returns the row instead of storing
	 * it, and retries the connection. The result has resultado true plus id and fecha when the row
	 * was read, or id 0 when the query reports no success. It has resultado false with a mensaje
	 * when the database can't be reached or an exception occurs.
	 */
	public JSONObject obtenerUltimaExportacion(){
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joProcesoExportacion = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joCampo = new JSONObject();		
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
		
		// joProcesoExportacion wraps the parameters in an accion/jsonParametros envelope, but it
		// is only printed; the query below is given joParametros directly.
		joProcesoExportacion.put("accion","consultar");
		joProcesoExportacion.put("jsonParametros",joParametros);
		System.out.println("jsonCodigoArticulo: "+joProcesoExportacion.toString());
		try {
			
			licenciaHost = new LicenciaHost();
			JSONObject joLH = licenciaHost.obtenerLicencia();
			DataBase dataBase = new DataBase((String) joLH.get("tipoBD"),
					(String) joLH.get("nombreBD"), (String) joLH
							.get("usuarioBD"), (String) joLH
							.get("passwordBD"), (String) joLH.get("hostBD"),
					(Integer) joLH.get("puertoBD"));

			// After the first failed connection, up to six more attempts follow, each after a
			// 20-second sleep, so the call can block for about two minutes. intIntentos + 2
			// numbers the logged attempts from 2 to 7.
			if (!dataBase.isEstado()) {
				logExportacion.escribirLog ("exportacionPos", "Base de datos no conectada: intento 1", null);				
				boolean blnConexionOK = false;
				for (int intIntentos = 0; !blnConexionOK && intIntentos < 6; intIntentos++) {
					try {
						Thread.sleep(20000);
					} catch (Exception e) {
						logExportacion.escribirLog ("exportacionPos", "Error en try de reintento de conexion", e);					}

					dataBase = new DataBase((String) joLH.get("tipoBD"),
							(String) joLH.get("nombreBD"), (String) joLH
									.get("usuarioBD"), (String) joLH
									.get("passwordBD"), (String) joLH
									.get("hostBD"), (Integer) joLH
									.get("puertoBD"));
					if (!dataBase.isEstado()) {
						logExportacion.escribirLog ("exportacionPos", "Base de datos no conectada: intento " + (intIntentos + 2), null);						
					}else{
						logExportacion.escribirLog ("exportacionPos", "Base de datos conectada en el intento " + (intIntentos + 2), null);						
						blnConexionOK = true;
					}
				}
				// Reached only when all seven connection attempts failed; the caller gets
				// resultado false rather than an exception.
				if (!blnConexionOK) {
					logExportacion.escribirLog ("exportacionPos", "No fue posible establecer la conexion con la base de datos", null);					
					System.out.println("lpq - Base de datos no conectada");
					joRespuesta.put("resultado",false);
					joRespuesta.put("mensaje","Sin conexion..: BD");
					return joRespuesta;
				}
			}

			// After the retries, dataBase is the instance that reported a live connection.
			joResultado=dataBase.consultar(joParametros,true);
			System.out.println("lpq - joRespuesta: "+joRespuesta.toString());
			
		} catch (Exception e) {
			logExportacion.escribirLog ("exportacionPos", "Error en la conexion a Base de Datos", e);
			System.out.println("Error en la conexion a Base de Datos");
			e.printStackTrace();
			joRespuesta.put("resultado",false);
			joRespuesta.put("mensaje","Error en la consulta");
			return joRespuesta;
		}
		
		if (joResultado.get("resultado").toString().equals("true")){
			joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");
			
			joRespuesta.put("id",Integer.parseInt((String)joSalidaConsulta.get("id")) );
			joRespuesta.put("fecha",joSalidaConsulta.get("fecha"));			
			
		}else{
			// A query without success, for example when row 1 is missing, still gives resultado
			// true, with id 0 as the sign that no earlier export is recorded.
			joRespuesta.put("id",0);
		}
		joRespuesta.put("resultado",true);
		return joRespuesta;		
		
	}	
	
	/**
	 * Writes the current fecha field into the fecha column of row id 1, as a timestamp, through
	 * actualizarGeneral. It returns resultado true on success. Otherwise it returns resultado
	 * false with mensaje and codigoDB, which is "5" when an exception was thrown and the
	 * database's own code when the update reports failure.
	 */
	public JSONObject actualizarProcesoExportacion(){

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
		JSONArray jaCamposId = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
	     // campo a actualizar
		joCampo.put("campo","fecha");
		joCampo.put("valor",this.getFecha());
		joCampo.put("tipo","timestamp");
		jaCamposAccion.add(joCampo);
	
		joCondicion.put("campo","id");
		joCondicion.put("valor","1");
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);			
	
		joPE.put("tabla","proceso_exportacion");
		joPE.put("camposAccion",jaCamposAccion);
		joPE.put("condiciones",jaCondiciones);

		// jsonConsulta carries a single empty object; only jsonPrincipal describes the update.
		jaConsulta.add(joConsulta);
		
		joParametros.put("jsonConsulta",jaConsulta);
		joParametros.put("jsonPrincipal",joPE);
		
		joPrcsExp.put("accion","actualizar");
		joPrcsExp.put("jsonParametros",joParametros);
		System.out.println("lpq - joPrcsExp: "+joPrcsExp.toString());
		
		try{
			licenciaHost = new LicenciaHost();
			JSONObject joLH = licenciaHost.obtenerLicencia();
			DataBase dataBase=new DataBase ((String)joLH.get("tipoBD"), (String)joLH.get("nombreBD"), (String) joLH.get("usuarioBD"), (String) joLH.get("passwordBD"), (String) joLH.get("hostBD"), (Integer)joLH.get("puertoBD"));
			joResultado=dataBase.actualizarGeneral(joParametros,true);
			System.out.println("lpq - joRespuesta: "+joResultado.toString());			
			
		} catch (Exception e) {
			e.printStackTrace();
			joRespuesta.put("resultado",false);
			joRespuesta.put("mensaje","Error grabando");
			joRespuesta.put("codigoDB","5");
			return joRespuesta;
		}
		
		if (joResultado.get("resultado").toString().equals("true")){
			joRespuesta.put("resultado",true);
		}else{
			joRespuesta.put("resultado",false);
			joRespuesta.put("mensaje","Error grabando");
			joRespuesta.put("codigoDB",joResultado.get("codigoDB"));			
		}
		
		return joRespuesta;
	}
	
	/**
	 * Pushes each local row of one table, selected by jsonCondiciones, to the remote service and
	 * then recurses into the child tables listed in "hija". For each row it counts remote matches
	 * on the key columns in jaIdTabla, then inserts when the count is 0 and updates otherwise.
	 * htTablas caches column lists per table and is returned on success; null means a step failed
	 * and the walk stopped. When the database type isn't "pgsql", nothing is exported and htTablas
	 * comes back unchanged.
	 */
	public Hashtable<String, JSONArray> exportarTablasPadre (JSONObject jsonParametros,
								Hashtable<String, JSONArray> htTablas){
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joValor = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaIdTabla = new JSONArray();
		JSONArray jaHija = new JSONArray();	
		
		System.err.println("lpq - jsonParametros: "+jsonParametros.toString());	
		ProcesoImportacion procesoImportacion = new ProcesoImportacion();

		
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
		String tabla=(String) jsonParametros.get("tabla");
		jaHija = (JSONArray)jsonParametros.get("hija");
		jaIdTabla = (JSONArray)jsonParametros.get("jaIdTabla");
		String orderBy = (String) jsonParametros.get("orderBy");
		String orden = (String) jsonParametros.get("orden");
		String strEstadoFinal="";
		// "padre" marks the top-level table: only then is estado replaced during export and are
		// the closing steps run for each row.
		boolean blnTablaPadre = (Boolean) jsonParametros.get("padre");
		JSONArray jaCondicionesParametro = new JSONArray();
		
		jaCondicionesParametro = (JSONArray)jsonParametros.get("jsonCondiciones");
		
		System.out.println("lpq - jaCondicionesParametro: "+jaCondicionesParametro.toString());			

		JSONArray jaResultado=new JSONArray();
		JSONArray jaCamposAccion=new JSONArray();
		JSONArray jaConsultas=new JSONArray();
		JSONArray jaCondicionesConsulta=new JSONArray();
		JSONArray jaAcciones=new JSONArray();
		JSONArray jaCondicionesHija=new JSONArray();
		
		try {

			licenciaHost = new LicenciaHost();
			JSONObject joLH = licenciaHost.obtenerLicencia();

			DataBase dataBase = new DataBase((String) joLH.get("tipoBD"),(String) joLH.get("nombreBD"),(String) joLH.get("usuarioBD"),(String) joLH.get("passwordBD"), (String) joLH.get("hostBD"),(Integer) joLH.get("puertoBD"));
			if (dataBase.getDbType().equals("pgsql")) {
				
				jaCampos=new JSONArray();
				// Column lists are fetched once per table name and kept in htTablas, which the
				// recursion passes down, so a child table reached from many parent rows is
				// described only once. There are up to six attempts, with a 20-second pause before
				// each retry; if all fail, the whole export returns null.
				if (!htTablas.containsKey(tabla)){
					System.out.println("lpq - va a obtener campos de las tablas");
					boolean camposOk = false;
					for (int intIntentos = 0; !camposOk && intIntentos < 6; intIntentos++){
						if (intIntentos > 0) {
							try {
								Thread.sleep(20000);
							} catch (Exception e) {
								logExportacion.escribirLog ("exportacionPos", "Error en try de reintento de campos", e);
							}
						}
						// obtenerCamposTabla supplies a "campos" array whose entries carry "campo"
						// and "tipo", which later drive both the insert and update fields and the
						// null check.
						joResultado = procesoImportacion.obtenerCamposTabla(tabla);
						if((Boolean)joResultado.get("resultado")){
							camposOk = true;
							jaCampos=(JSONArray) joResultado.get("campos");
						}
					}
					if (!camposOk) {
						logExportacion.escribirLog ("exportacionPos", "No fue posible obtener los campos de la tabla " + tabla, null);
						return null;
					}

					htTablas.put(tabla, jaCampos);
				} else {
					System.err.println("lpq - ya existen los campos de las tablas: ");
					jaCampos = htTablas.get(tabla);
				}
				
				jaCondiciones=new JSONArray();
				
				// 1 Listar los registros locales de la tabla
				joParametros = new JSONObject();
				JSONObject joTabla = new JSONObject();
				
				joParametros.put("tabla",tabla);
				joParametros.put("campos",jaCampos);
				joParametros.put("condiciones",jaCondicionesParametro);
				joParametros.put("groupBy","");
				joParametros.put("orderBy",orderBy);
				joParametros.put("orden",orden);
				joParametros.put("limiteInicio","0");
				joParametros.put("limiteFin","0");

				System.out
						.println("lpq - joParametros antes del listado: "
								+ joParametros.toString());

				try {
					dataBase = new DataBase((String) joLH.get("tipoBD"), (String) joLH.get("nombreBD"),(String) joLH.get("usuarioBD"), (String) joLH.get("passwordBD"),(String) joLH.get("hostBD"), (Integer) joLH.get("puertoBD"));
					joResultado = dataBase.listarTabla(joParametros);
					
					System.out.println("lpq - joResultado "+ joResultado.toString());
					
				} catch (Exception e) {
					logExportacion.escribirLog ("exportacionPos", "Error en la conexion a Base de Datos", e);
					return null;
				}

				// When the listing reports no success, no rows are exported and the method still
				// returns htTablas.
				if (joResultado.get("resultado").toString().equals("true")) {
					blnResultadoExportacion=true;
					jaResultado = (JSONArray) joResultado.get("jsonResultado");
					System.err.println("lpq - jaResultado: "+jaResultado.toString());
					Iterator<JSONObject> joIterator = jaResultado.iterator();
					while (joIterator.hasNext()) {
						JSONObject joFila = joIterator.next();
						blnResultadoExportacion=true;
						// The row itself gains fecha_exportacion, so the export date is sent along
						// whenever fecha_exportacion is one of the table's cached columns.
						joFila.put("fecha_exportacion", this.getFecha());
						System.err.println("lpq - joFila dentro del while: " + joFila.toString());
						JSONObject joConsulta = new JSONObject();
						jaCondicionesConsulta=new JSONArray();
						Iterator<JSONObject> joItjaIdTabla = jaIdTabla.iterator();
						// Key columns, types and values are joined with ";" for the
						// pending-synchronization record. With jaIdTabla
						// [{campo:"id",tipo:"int"},{campo:"serie",tipo:"string"}] and a row with
						// id 7 and serie "A", they become "id;serie", "int;string" and "7;A". The
						// first key gets no separator because strSeparadorId stays empty until
						// after it.
						String strCampoId="";
						String strTipoId="";
						String strIdTabla="";	
						String strSeparadorId="";
						
						while (joItjaIdTabla.hasNext()) {
							JSONObject joCondicionConsulta = new JSONObject();
							JSONObject joFilaIdTabla = joItjaIdTabla.next();
							joCondicionConsulta.put("campo",joFilaIdTabla.get("campo"));
							joCondicionConsulta.put("valor",joFila.get(joFilaIdTabla.get("campo")));
							joCondicionConsulta.put("tipo",joFilaIdTabla.get("tipo"));
							joCondicionConsulta.put("operador","=");
							jaCondicionesConsulta.add(joCondicionConsulta);
							
							strCampoId+=strSeparadorId+joFilaIdTabla.get("campo");
							strTipoId+=strSeparadorId+joFilaIdTabla.get("tipo");
							strIdTabla+=strSeparadorId+joFila.get(joFilaIdTabla.get("campo"));							
							strSeparadorId=";";
						}

						// 3 Hacer el Contar de la tabla
						joConsulta.put("tabla",tabla);
						joConsulta.put("condiciones",jaCondicionesConsulta);

						System.out
								.println("lpq - joConsulta: "
										+ joConsulta.toString());
						int intRegistros=0;		
						
						// joTabla is one object reused for the count, then for the insert or
						// update of the same row, and again for the next row; each use overwrites
						// accion and jsonParametros.
						joTabla.put("accion","contar");
						joTabla.put("jsonParametros",joConsulta);		
						
						System.out
						.println("lpq - consulta - tablas: "
								+ joConsulta.toString());

						try {

							slWSPos = new PosWSServiceLocator();
							posWS = slWSPos.getPosWSPort();
							joResultado = (JSONObject) new JSONParser()
									.parse(posWS.WSPos(
											(String) "general", joTabla
													.toString()));

							System.out
									.println("lpq - jsonResultado: "
											+ joResultado.toString());
						} catch (Exception e) {
							blnResultadoExportacion=false;
							logExportacion.escribirLog ("exportacionPos", "Error en la conexion a Web Service", e);							
							return null;
						}
						if (joResultado.get("resultado").toString().equals("true")) {
							// When the count reports failure, intRegistros stays 0 and the row is
							// sent as an insert.
							intRegistros = Integer.parseInt(joResultado.get("totalRegistros").toString());
						} 
						
						// 4 Si es mayor que 0, ejecutar el update
						jaCamposAccion=new JSONArray();
						jaAcciones=new JSONArray();
						jaCondicionesHija=new JSONArray();
						joParametros = new JSONObject();
						joRespuesta = new JSONObject();
						Iterator<JSONObject> joItCampos = jaCampos.iterator();
						
						while (joItCampos.hasNext()) {
							JSONObject joCamposTabla = joItCampos.next();
							JSONObject joCondicionHija = new JSONObject();
							joCampo = new JSONObject();
							
							// A column with no value in the row makes the lookup throw, and the
							// catch skips it, so absent and null columns are left out of the
							// insert or update.
							try{
								// no inserta campos null
								if (joFila.get(joCamposTabla.get("campo"))
										.equals(null)) {
									continue;
								}						
							} catch (Exception e){
								System.err.println("lpq - null");
								continue;
							}
							
							joCampo.put("campo", joCamposTabla.get("campo"));
							System.err.println("lpq - campo: "+joCamposTabla.get("campo"));
							// For a parent table the outgoing estado is replaced by
							// "sincronizando", and the local value is kept in strEstadoFinal to be
							// sent back once the children are exported.
							if (joCamposTabla.get("campo").equals("estado")&& blnTablaPadre) {
								// cambiando el estado a sincronizando
								strEstadoFinal=(String)joFila.get(joCamposTabla.get("campo"));
								joCampo.put("valor","sincronizando");

							} else {
								joCampo.put("valor", joFila.get(joCamposTabla
										.get("campo")));
							}
							joCampo.put("tipo", joCamposTabla.get("tipo"));
							jaCamposAccion.add(joCampo);
							
							// Each key column of the row also becomes a condition for the child
							// tables. The child column is idHija when it is non-empty, otherwise
							// the parent column name, with the row's value. Example: key "id" with
							// idHija "id_factura" and value 7 gives the child condition id_factura
							// = 7.
							if (!jaHija.isEmpty()) {												
								if (!jaIdTabla.isEmpty()) {
									Iterator<JSONObject> joItIdTabla = jaIdTabla.iterator();
									while (joItIdTabla.hasNext()) {
										JSONObject joIdTabla = joItIdTabla.next();										
										if (joIdTabla.get("campo").equals(
												joCamposTabla.get("campo"))) {
											System.err.println("lpq - contiene la llave: "+joCamposTabla.get("campo"));
											String strIdHija = (String)joIdTabla.get("idHija"); 
											if (strIdHija.length() > 0) {												
												joCondicionHija.put("campo", joIdTabla.get("idHija"));
											} else {
												System.err.println("lpq - no entra: "+joIdTabla.get("idHija"));
												joCondicionHija.put("campo", joIdTabla.get("campo"));
											}
											joCondicionHija.put("valor", joFila.get(joCamposTabla.get("campo")));
											joCondicionHija.put("tipo", joIdTabla.get("tipo"));
											joCondicionHija.put("operador", "=");
											jaCondicionesHija.add(joCondicionHija);
											System.err.println("lpq - jaCondicionesHija: ... "+ jaCondicionesHija.toString());
											System.out.println("lpq - joIdTabla: "+ joIdTabla.toString());
										}
									}
								}
							} else {
								System.out.println("lpq - no tiene hijos");
							}
													
						}
						JSONObject joResExp=new JSONObject();
						// Zero remote matches means insert. jsonPrincipal is then an array holding
						// one insert action with retornaId false.
						if (intRegistros == 0) {
							JSONObject joInsert = new JSONObject();
							joInsert.put("tabla",tabla);
							joInsert.put("camposAccion",jaCamposAccion);
							joInsert.put("retornaId",false);
							jaAcciones.add(joInsert);
		
							joParametros.put("jsonConsulta",jaConsultas);
							joParametros.put("jsonPrincipal",jaAcciones);
							System.out
									.println("lpq - joParametros antes del insert: "
											+ joParametros.toString());
						
							joTabla.put("accion","grabar");
							joTabla.put("jsonParametros",joParametros);		
							
							System.out
							.println("lpq - parametros - tablas: "
									+ joParametros.toString());
		
							try {
								slWSPos = new PosWSServiceLocator();
								posWS = slWSPos.getPosWSPort();
								joResExp = (JSONObject) new JSONParser()
										.parse(posWS.WSPos((String) "general",joTabla.toString()));
								System.out
										.println("lpq - jsonResultado: "
												+ joResultado.toString());
							} catch (Exception e) {
								blnResultadoExportacion=false;
								logExportacion.escribirLog ("exportacionPos", "Error en la conexion a Web Service", e);																
								return null;
							}					
						} else {

							// An existing remote row is updated: jsonPrincipal is a single object
							// filtered by the same key conditions used for the count.
							JSONObject joUpdate = new JSONObject();
							joUpdate.put("tabla",tabla);
							joUpdate.put("condiciones",jaCondicionesConsulta);
							joUpdate.put("camposAccion",jaCamposAccion);
							joUpdate.put("jsonConsulta",jaConsultas);

							joParametros.put("jsonConsulta",jaConsultas);
							joParametros.put("jsonPrincipal",joUpdate);
								
							System.out.println("lpq - joParametros antes del update: " + joParametros.toString());
						
							joTabla.put("accion","actualizar");
							joTabla.put("jsonParametros",joParametros);		
							
							System.out.println("lpq - parametros - tablas: "
									+ joParametros.toString());
		
							try {
								slWSPos = new PosWSServiceLocator();
								posWS = slWSPos.getPosWSPort();
								joResExp = (JSONObject) new JSONParser()
										.parse(posWS.WSPos((String) "general",joTabla.toString()));
								System.out
										.println("lpq - jsonResultado: "
												+ joResultado.toString());
							} catch (Exception e) {
								blnResultadoExportacion=false;
								logExportacion.escribirLog ("exportacionPos", "Error en la conexion a Web Service", e);																				
								return null;
							}					
						}
						
						/*Exportando las tablas hijas*/
						
						if (joResExp.get("resultado").toString().equals("true")) {
							System.out.println("exportacion de padre correcta");
							// Each child descriptor receives this row's key conditions as
							// jsonCondiciones, replacing those of the previous row, and is
							// exported with the same cache. A null from any child aborts the whole
							// export with null.
							Iterator<JSONObject> joIteratorHija = jaHija
									.iterator();
							while (joIteratorHija.hasNext()) {
								JSONObject joItHija = joIteratorHija.next();
								joItHija.put("jsonCondiciones",jaCondicionesHija);
								System.err.println("lpq - joHija: ... "
										+ joItHija.toString());
								if (exportarTablasPadre(joItHija,htTablas) == null) {
									return null;
								}
							}
						} else {
							// A failed insert or update skips the child tables and, through the
							// flag, the parent's closing steps; the loop continues with the next
							// row.
							blnResultadoExportacion=false;
							System.out.println("error en importacion");
						}
						
						// Closing steps for a parent row, in this order: restore estado remotely,
						// record pending synchronizations, then stamp fecha_exportacion locally. A
						// failure in the first two returns null; a failed local stamp is only
						// logged.
						if (blnResultadoExportacion && blnTablaPadre){
							JSONArray jaCamposAccion1=new JSONArray();
							JSONObject joFct= new JSONObject();
							JSONObject joFactura= new JSONObject();
							joCampo = new JSONObject();
							joCampo.put("campo","estado");
							// strEstadoFinal holds the estado read from the row before it was sent
							// as "sincronizando".
							joCampo.put("valor",strEstadoFinal);
							joCampo.put("tipo","string");
							jaCamposAccion1.add(joCampo);

							joFct.put("tabla",tabla);
							joFct.put("camposAccion",jaCamposAccion1);
							joFct.put("condiciones",jaCondicionesConsulta);

							joParametros = new JSONObject();
							joParametros.put("jsonConsulta",jaConsultas);
							joParametros.put("jsonPrincipal",joFct);
							
							joFactura.put("accion","actualizarFechaExportacion");
							joFactura.put("jsonParametros",joParametros);
							System.out.println("lpq - joFactura: "+joFactura.toString());				
							
							joResultado=new JSONObject();
							try {
								slWSPos = new PosWSServiceLocator();
								posWS = slWSPos.getPosWSPort();
								joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos((String)"general",
										joFactura.toString()));
								System.out.println("lpq - jsonResultado: " + joResultado.toString());
								
							} catch (Exception e) {
								blnResultadoExportacion=false;
								logExportacion.escribirLog ("exportacionPos", "Error en la conexion a Web Service", e);																				
								return null;
							}	
							if (joResultado.get("resultado").toString().equals("true")){							    
								
								// The ";"-joined key strings built above go into each pending
								// record, so other hosts can find the same row.
								JSONObject joResultadoPS = prepararPendienteSincronizacion(tabla,strCampoId,strTipoId,strIdTabla);
								if ((Boolean) joResultadoPS.get("resultado")){
									System.out.println("lpq - actualiza tabla: " + jaCondicionesConsulta.toString());
									jaCamposAccion1= new JSONArray();
									
									joCampo = new JSONObject();
									joCampo.put("campo", "fecha_exportacion");
									joCampo.put("valor", this.getFecha());
									joCampo.put("tipo", "timestamp");
									jaCamposAccion1.add(joCampo);
	
									// joFct is reused, with the local fecha_exportacion timestamp
									// replacing the estado field and the same key conditions.
									joFct.put("tabla",tabla);
									joFct.put("camposAccion",jaCamposAccion1);
									joFct.put("condiciones",jaCondicionesConsulta);
	
									joParametros = new JSONObject();
									joParametros.put("jsonConsulta",jaConsultas);
									joParametros.put("jsonPrincipal",joFct);
	
									try{
										dataBase = new DataBase((String) joLH.get("tipoBD"), (String) joLH
												.get("nombreBD"), (String) joLH
													.get("usuarioBD"), (String) joLH
													.get("passwordBD"), (String) joLH
														.get("hostBD"),
												(Integer) joLH.get("puertoBD"));
										joResultado = dataBase.actualizarGeneral(joParametros, true);
										System.out.println("lpq - joResultado "+ joResultado.toString());									
										
									}catch(Exception e){				
										logExportacion.escribirLog ("exportacionPos", "Error en la conexion a Base de Datos", e);									
									}
								}else {
									return null;
								}
							}else {
								return null;
							}
						}
					}
				}
			}
			return htTablas;
		} catch (Exception e) {
			e.printStackTrace();
			logExportacion.escribirLog ("exportacionPos", "Error en la importar tablas padre", e);														
			return null;
		}
	}
	
	/**
	 * Saves one "update" pending-synchronization record for the given row for each related host
	 * other than this one. Two host lists are read: those listarHijosHost returns for this host's
	 * own record, marked remote, with the origin taken from that record's idPadre; and those whose
	 * idPadre is this host, marked local. codigoDB "4" lets processing continue. Any other
	 * failure, or the first failed save, is returned unchanged.
	 */
	private JSONObject prepararPendienteSincronizacion(String strTabla, String strCampoId, String strTipoId, String strIdTabla){
		JSONObject joParametros = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaHost  = new JSONArray();

		// licenciaHost must already be set, and exportarTablasPadre assigns it before calling
		// here; consultarHost loads the record so that getIdPadre is filled.
		host = new Host();
		host.setId(licenciaHost.getIdHost());
		host.consultarHost();

		// consultando los hijos remotos
		JSONObject joResultadoHost = host.listarHijosHost();

		if ((Boolean) joResultadoHost.get("resultado")) {

			jaHost = (JSONArray) joResultadoHost.get("jaResultado");
			String fechaEvento = "";
			int intIdHostHijo = 0;
			Iterator<JSONObject> iteratorHost = jaHost.iterator();
			while (iteratorHost.hasNext()) {
				JSONObject joFila = iteratorHost.next();
				intIdHostHijo = (Integer) joFila.get("id");
				// no graba pendiente sincronizacion para si mismo
				if (licenciaHost.getIdHost() != intIdHostHijo) {
					// The event time is the system date in yyyy-MM-dd format, a space, then the
					// system time from FuncionesFecha.
					fechaEvento = FuncionesFecha
							.fechaSistema("yyyy-MM-dd")
							+ " " + FuncionesFecha.horaSistema();
					pendienteSincronizacion = new PendienteSincronizacion();

					pendienteSincronizacion.setIdHostOrigen(host.getIdPadre());
					pendienteSincronizacion.setIdHostHijo(intIdHostHijo);
					pendienteSincronizacion.setTabla(strTabla);
					pendienteSincronizacion.setCampoId(strCampoId);
					pendienteSincronizacion.setTipoId(strTipoId);
					pendienteSincronizacion.setIdTabla(strIdTabla);
					pendienteSincronizacion.setFechaEvento(fechaEvento);

					pendienteSincronizacion.setAccion("update");
					pendienteSincronizacion
							.setBlnSincronizacionRemota(true);

					JSONObject joResultadoPS = pendienteSincronizacion
							.grabarPendienteSincronizacion();

					if (!((Boolean) joResultadoPS.get("resultado")))
						return joResultadoPS;

				}
			}
		} else {
			if (!(joResultadoHost.get("codigoDB").equals("4"))) // error de no hay datos
				return joResultadoHost;
		}

		// obtiene los host hijos locales para generar pendientes sincronizaciones
		host = new Host();
		// This lookup filters by idPadre, so host.getIdPadre() below equals this host's id and the
		// records are marked as local synchronizations.
		host.setIdPadre(licenciaHost.getIdHost());
		joResultadoHost = host.listarHijosHost();

		if ((Boolean) joResultadoHost.get("resultado")) {
			
			jaHost = (JSONArray) joResultadoHost.get("jaResultado");
			String fechaEvento = "";
			int intIdHostHijo = 0;
			Iterator<JSONObject> iteratorHost = jaHost.iterator();
			while (iteratorHost.hasNext()) {
				JSONObject joFila = iteratorHost.next();
				intIdHostHijo = (Integer) joFila.get("id");
				// no graba pendiente sincronizacion para si mismo
				if (licenciaHost.getIdHost() != intIdHostHijo) {
					fechaEvento = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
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

					JSONObject joResultadoPS = pendienteSincronizacion.grabarPendienteSincronizacion();

					if (!((Boolean) joResultadoPS.get("resultado")))
						return joResultadoPS;
				} 
			}
		} else {
			if (!(joResultadoHost.get("codigoDB").equals("4"))) // error de no hay datos
				return joResultadoHost;
			
		}		
		
		// Reached only when neither host list produced a failure and every record was saved.
		joRespuesta=new JSONObject();
		joRespuesta.put("resultado", true);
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
	 * The value set here is copied into exported rows and their fecha_exportacion stamps, and
	 * actualizarProcesoExportacion stores it as a timestamp.
	 */
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

}
