/*
 * Wraps one JDBC connection to a PostgreSQL or SQL Server database. It turns JSON request objects
 * into parameterized select, count, insert, update and delete statements and reports outcomes in
 * JSON objects keyed resultado, mensaje and codigoDB. A constructor opens the connection with
 * auto-commit off. Each query method builds its SQL text and its list of values from the same JSON
 * arrays in the same order, then hands each value to setPrepared, which binds it into the shared
 * preparedSttmDB by type. Write methods commit and close only when asked, so ejecutarPaquete can
 * run several writes in one transaction. The listing methods and ejecutarPaquete close the
 * connection before returning, so after them the instance cannot run further statements.
 */
package com.pos.base;

import com.pos.util.Cadena;
import com.pos.util.FuncionesFecha;
import com.pos.util.LicenciaCaja;
import com.pos.util.LogCaja;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * codigoDB values used across the methods: "2" for a failure, "3" for a successful consultar but
 * also for a write refused as a duplicate, "4" for no rows (and for a duplicate in
 * actualizarFechaExportacion), "6" for a change blocked by rows in child tables.
 */
public class DataBase {
	/**
	 * Connection settings. dbType picks the driver and URL format in conectarDB and the limit
	 * syntax in the listing methods; only "pgsql" and "sqlserver" produce a driver.
	 */
	private String dbType, dbName, usuario, password, host;
	private int puerto;
	private String instancia;
	public String jsonParametros;
	private String driver;
	private String connectionString;
	/**
	 * The single connection every method works on. With auto-commit off, writes stay pending until
	 * commit or rollback is called on it, and once it is closed the instance cannot run further
	 * statements.
	 */
	private Connection conexionDB; 
	private Statement sttmDBConsulta;
	private Statement sttmDBAccion;
	/**
	 * The statement that setPrepared binds into. Each query method reassigns it just before
	 * binding, so each use must go prepare, bind, execute. Nested consultar calls inside the
	 * listing loops reassign it only after the outer ResultSet has already been obtained.
	 */
	private PreparedStatement preparedSttmDB;
	/**
	 * True only once conectarDB obtained a connection. It keeps its default false when the license
	 * check fails or connecting throws.
	 */
	private boolean estado;
	/**
	 * Error sink for every method. The first argument names the log, "caja" in most places, "pos"
	 * in listarTablaFuente and "cajaNull" for skipped insert values.
	 */
	LogCaja logCaja = new LogCaja();

	public DataBase() {
		// Connection settings come from the license object. resultado must be a Boolean and
		// puertoBD an Integer, or the casts below throw out of the constructor.
		LicenciaCaja licenciaCaja = new LicenciaCaja();
		JSONObject joLicenciaCaja = new JSONObject();
		joLicenciaCaja = licenciaCaja.obtenerLicenciaCaja();
		boolean resultado = (Boolean) joLicenciaCaja.get("resultado");
		// When the license is not valid, the constructor returns before conectarDB. conexionDB
		// then stays null, dbType stays null and estado stays false.
		if(resultado!=true) {
			System.out.println("Error en licencia");
			return;
		}

		System.err.println("lpq - joLicenciaCaja: tipoBD="+joLicenciaCaja.get("tipoBD")+" hostBD="+joLicenciaCaja.get("hostBD"));
		
		this.dbType = (String) joLicenciaCaja.get("tipoBD");
		this.dbName = (String) joLicenciaCaja.get("nombreBD");
		this.usuario = (String) joLicenciaCaja.get("usuarioBD");
		this.password = (String) joLicenciaCaja.get("passwordBD");
		this.host = (String) joLicenciaCaja.get("hostBD");
		this.puerto = (Integer) joLicenciaCaja.get("puertoBD");
		this.instancia = null;
		this.jsonParametros = null;
		this.driver = null;
		this.connectionString = null;
		this.conexionDB = null;
		this.sttmDBConsulta = null;
		this.sttmDBAccion = null;
		this.preparedSttmDB = null;
		conectarDB();
	}	
	
	/**
	 * Connects at once with the given settings. For sqlserver the user and password are passed to
	 * DriverManager and are also placed in the URL.
	 */
	public DataBase( String dbType, String dbName, String usuario,	String password, String host, int puerto) {
		this.dbType = dbType;
		this.dbName = dbName;
		this.usuario = usuario;
		this.password = password;
		this.host = host;
		this.puerto = puerto;
		this.instancia = null;
		this.jsonParametros = null;
		this.driver = null;
		this.connectionString = null;
		this.conexionDB = null;
		this.sttmDBConsulta = null;
		this.sttmDBAccion = null;
		this.preparedSttmDB = null;
		conectarDB();
	}
	
	private void conectarDB() {
		
		switch (dbType) {
		case "pgsql":
			driver = "org.postgresql.Driver";
			connectionString = "jdbc:postgresql://"+ host +":" + puerto + "/" + dbName ;
			break;

		case "sqlserver":
			driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
			connectionString = "jdbc:sqlserver://" + host + ":" + puerto + ";databaseName=" + dbName  + ";user=" + usuario + ";password=" + password;
			break;

		}
		System.out.println("lpq driver://"+host+":"+puerto+"/"+dbName);
		try {
			Class.forName(driver);
			conexionDB = DriverManager.getConnection(connectionString,usuario,password);
			// Holding cursors over commit keeps an open ResultSet readable after a commit on this
			// connection.
			conexionDB.setHoldability(ResultSet.HOLD_CURSORS_OVER_COMMIT) ;
			// With auto-commit off, every insert, update and delete joins one open transaction
			// until a method calls commit or rollback. This is what lets ejecutarPaquete group
			// several writes into one transaction.
			conexionDB.setAutoCommit(false);
			sttmDBConsulta = conexionDB.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			sttmDBAccion = conexionDB.createStatement();
			if (conexionDB == null) {
				System.out.println("Error en la conexion");
				estado = false;
			} else {
				System.out.println("Conectado a base de datos: "+ dbName);
				estado = true;
			}
		} catch (Exception e) {
			// Connection failures are only printed and logged. The constructor still completes,
			// with estado false and conexionDB possibly null.
			e.printStackTrace();
			logCaja.escribirLog("caja","Error en la conexion a "+driver,e);
			System.out.println("Problema en la conexión a: "+driver+e.getMessage() + " - codigo Error: " + e.toString());		
		}
	}
	
	/**
	 * Runs one select and returns a row's values under salidaConsulta. Fields go straight into the
	 * select list. Each condition becomes "campo operador ?", joined by and, and the " in "
	 * operator gets one placeholder per list item. Example: campos [id, nombre as n] and one
	 * condition {campo codigo, operador " in ", valor "a,b", tipo string} give "select id, nombre
	 * as n from t where codigo  in (?,?)", with a bound at 1 and b at 2. Pass cerrarConexion false
	 * to keep the connection open afterwards.
	 */
	public JSONObject consultar(JSONObject joParametros, boolean cerrarConexion) {
		JSONObject joCondicion = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joRS = new JSONObject();
		JSONArray jaCondiciones = new JSONArray();
		String tabla = (String) joParametros.get("tabla");
		
		// campos is a list of plain strings. An entry written as "expr as name" is read back from
		// the ResultSet by name.
		JSONArray jaArrayCampos = (JSONArray) joParametros.get("campos");
		String[] arrayCampo = new String[jaArrayCampos.size()];
		Iterator<String> iteratorCampo = jaArrayCampos.iterator();		
		String select = "";
		String separador = "";   
		
		int i = 0; 
		while (iteratorCampo.hasNext()) {
			arrayCampo[i] = iteratorCampo.next();
			select += separador + arrayCampo[i];
			i++;
			separador = ", ";
		}
		
		//Condiciones
		jaCondiciones = (JSONArray) joParametros.get("condiciones");
		Iterator<JSONObject> joIterator = jaCondiciones.iterator();
		i = 0;//Contador de condiciones 
		String[] campoCondicion = new String[jaCondiciones.size()];
		String[] valorCondicion = new String[jaCondiciones.size()];
		String[] tipoCondicion = new String[jaCondiciones.size()];
		String[] operadorCondicion = new String[jaCondiciones.size()];
		String[] mayusculaCondicion = new String[jaCondiciones.size()];
		String condicion = "";
		separador = "";         
		
		while (joIterator.hasNext()) {
			joCondicion = joIterator.next();		
			campoCondicion[i] = (String) joCondicion.get("campo");
			valorCondicion[i] = (String) joCondicion.get("valor");
			tipoCondicion[i] = (String) joCondicion.get("tipo");
			operadorCondicion[i] = (String) joCondicion.get("operador");
			// If convertirMayuscula is present but not a string, the cast throws, and that is
			// treated as "false".
			try {
				mayusculaCondicion[i] = (String) joCondicion.get("convertirMayuscula");
			} catch (Exception e) {
				mayusculaCondicion[i] = "false";
			}

			
			// Upper-casing both sides makes the comparison case-insensitive: the column goes
			// through upper() and the value through toUpperCase.
			if(mayusculaCondicion[i]!=null && mayusculaCondicion[i].equals("true")) {
				campoCondicion[i]="upper("+campoCondicion[i]+")";
				valorCondicion[i]=valorCondicion[i].toUpperCase();
			}
			
			// The operator text includes its surrounding spaces, so only the exact string " in "
			// takes this branch. Its value is a comma list and each item gets its own placeholder;
			// for example "x,y,z" becomes (?,?,?).
			if (operadorCondicion[i].equals(" in ")) {
				String[] arrayIn = valorCondicion[i].split(",");
				String valoresIn = "(";
				String separadorIn = ""; 
				for (int j = 0; j < arrayIn.length; j++) {
					valoresIn += separadorIn + "?";
					separadorIn = ",";
				}
				valoresIn += ")"; 
				condicion += separador + campoCondicion[i] + " " + operadorCondicion[i]+ valoresIn;
			} else {
				condicion += separador + campoCondicion[i] + " "+ operadorCondicion[i]+ " ? "; 
			}
			
			separador = " and ";
			i++;
		}

		// The where keyword is always written, so at least one condition is needed for the text to
		// be valid SQL.
		String query = "select "+select+" from "+tabla+" where "+condicion;
		System.out.println("lpq - query: "+query);

		try {
			preparedSttmDB = conexionDB.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
			// k walks the placeholders in the order they were written: each in item takes one
			// index and every other condition takes one. Example: conditions [in "a,b", = "5"]
			// bind a at 1, b at 2 and 5 at 3.
			int k = 1;
			for (i=0;i<valorCondicion.length;i++) {
				if (operadorCondicion[i].equals(" in ")) {
					for (String valorIn : valorCondicion[i].split(",")) {
						setPrepared(k++, valorIn, tipoCondicion[i]);
					}
				} else {
					setPrepared(k++, valorCondicion[i], tipoCondicion[i]);
				}
			}
			ResultSet rs = preparedSttmDB.executeQuery();
				if (rs.next()) {
					// hayNull starts true and turns false as soon as any selected column in any
					// row is non-null.
					boolean hayNull = true;
					do {
					// The same joRS is filled for every row, so each row overwrites the previous
					// row's keys. salidaConsulta therefore ends up holding the last row's values.
					for (i=0; i < arrayCampo.length;i++) {
						String campoQuery = arrayCampo[i];
						// For "nombre as n" the split yields two parts and the column is read by
						// its alias n. A plain name yields one part and is read as written.
						String[] arrayCampoQuery = arrayCampo[i].split(" as ");
						if (arrayCampoQuery.length == 2 ) {
							campoQuery = arrayCampoQuery[1] ;
						} 
						joRS.put(campoQuery, rs.getString(campoQuery));
						String valorQuery = rs.getString(campoQuery);
						if(valorQuery != null) {
							hayNull = false;
						}
						
					}
					
					}while(rs.next());
					// Rows whose selected columns are all null count as no data: resultado
					// "false", codigoDB 4 and no salidaConsulta.
					if(hayNull) {
						joRespuesta.put("resultado", "false");
						joRespuesta.put("mensaje", "Sin registros");
						joRespuesta.put("codigoDB", "4");
					}else {
						joRespuesta.put("resultado", "true");
						joRespuesta.put("mensaje", "salida ok");
						joRespuesta.put("codigoDB", "3");
						joRespuesta.put("salidaConsulta", joRS);
					}
			} else {
				// An empty ResultSet also yields codigoDB 4, with a different message.
				joRespuesta.put("resultado", "false");
				joRespuesta.put("mensaje", "No existen registros");
				joRespuesta.put("codigoDB", "4");
			} 
		} catch (Exception e) {
			// Any failure, from preparing the statement to reading columns, answers codigoDB 2
			// with the exception message.
			e.printStackTrace();
			logCaja.escribirLog("caja", "Error en la recuperacion de los campos ", e);
			System.err.println("Error en la recuperacion de los campos: " + e.getMessage());
			joRespuesta.put("resultado", "false");
			joRespuesta.put("mensaje", "Error en la consulta " + e.getMessage());
			joRespuesta.put("codigoDB", "2");
			e.printStackTrace();
		}
		// When asked, the connection is closed whether the query succeeded or not.
		if(cerrarConexion) {
			try {
				conexionDB.close();
			} catch (SQLException e) {
				logCaja.escribirLog("caja", "Error en el cierre de la conexion a Base de datos", e);
			}
		}
		return joRespuesta;
	}
	
	/**
	 * Counts the rows of a scrollable ResultSet by jumping to the last row and reading its number.
	 * It then rewinds to before the first row, so the caller's next() still starts at row one.
	 * Example: 12 rows make getRow return 12. An empty set makes last() return false, giving 0. A
	 * forward-only set makes last() throw, which is logged and also gives 0.
	 */
	public int contarRegistros(ResultSet rs) {
		int cantidadRegistros = 0;
		try {
			if(rs.last()) {
				cantidadRegistros = (int) rs.getRow();
				rs.beforeFirst();
			}
		} catch (SQLException e) {
			logCaja.escribirLog("caja", "Error trayendo cantidad de registros", e);
				System.err.println("Error trayendo cantidad de registros: " + e.getMessage());
		}
		
		return cantidadRegistros;
	}
	
	/**
	 * Counts the rows matching a condition list with select count(*). It uses the same JSON shape
	 * as the other queries, plus the operators is, between, subQuery and rummage. A failure is
	 * logged and returns 0, so a caller cannot tell an error from an empty match. Child-table
	 * checks and verificarExistenciaValor pass cerrarConexion false so the connection survives for
	 * the write that follows.
	 */
	public int contarRegistros(JSONObject joParametros, boolean cerrarConexion) {
		int totalRegistros = 0;
		int totalCondiciones = 0;
		JSONObject joRespuesta = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joResultadoFuente = new JSONObject();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaResultado = new JSONArray();
				
		String[] arrayValor = null;
		String[] arrayCampos = null;
		String[] arrayValoresComparacion = null;
		String tabla = (String) joParametros.get("tabla");
		
		jaCondiciones = (JSONArray) joParametros.get("condiciones");
		Iterator<JSONObject> joIterator = jaCondiciones.iterator();
		int i = 0;//Contador de condiciones 
		String[] campoCondicion = new String[jaCondiciones.size()];
		String[] valorCondicion = new String[jaCondiciones.size()];
		String[] tipoCondicion = new String[jaCondiciones.size()];
		String[] operadorCondicion = new String[jaCondiciones.size()];
		String condicion = "";
		String separador = "";   
		
		while (joIterator.hasNext()) {
			joCondicion = joIterator.next();
			campoCondicion[i] = (String) joCondicion.get("campo");
			valorCondicion[i] = (String) joCondicion.get("valor");
			tipoCondicion[i] = (String) joCondicion.get("tipo");
			operadorCondicion[i] = (String) joCondicion.get("operador");
			
			// Putting the constant first means an absent operator simply fails each test and falls
			// through to the last branch instead of throwing. " in " takes a comma list with one
			// placeholder per item.
			if(" in ".equals(operadorCondicion[i])) {
				String valoresIn = "(";
				String separadorIn = "";
				for (String valorIn : valorCondicion[i].split(",")) {
					valoresIn += separadorIn + "?";
					separadorIn = ",";
				}
				condicion += separador + campoCondicion[i] + operadorCondicion[i] + valoresIn + ")";
			} else if(" is ".equals(operadorCondicion[i])) {
				// is takes no placeholder. valorIs turns the value into the SQL words null or not
				// null.
				condicion += separador + campoCondicion[i] + operadorCondicion[i] + valorIs(valorCondicion[i]);
			} else if(" between ".equals(operadorCondicion[i])) {
				// between expects the value "low,high" and writes two placeholders, bound in that
				// order below. Example: "10,20" binds 10 and then 20.
				condicion += separador + campoCondicion[i] + operadorCondicion[i] + " ? and ? ";
			} else if(String.valueOf(operadorCondicion[i]).startsWith("subQuery ")) {
				// An operator starting with "subQuery " loses that word and the value is appended
				// as SQL text, with no placeholder. Example: operator "subQuery in " with value
				// "(select id from x)" gives "campo in (select id from x)".
				condicion += separador + campoCondicion[i] + operadorCondicion[i].replace("subQuery", "") + valorCondicion[i];
			} else if(" rummage ".equals(operadorCondicion[i])) {
				// rummage splits the value on single spaces and writes one ilike clause per word,
				// the PostgreSQL case-insensitive LIKE. Below, each word is bound as %word%; for
				// example "cafe negro" binds %cafe% and %negro%.
				String separadorRummage = "";
				for (String valorRummage : valorCondicion[i].split(" ")) {
					condicion += separador + separadorRummage + campoCondicion[i] + " ilike ? ";
					separadorRummage = " and ";
				}
			} else {
				condicion += separador + campoCondicion[i] + " "+ operadorCondicion[i]+ " ? ";
			}
			separador = " and ";
			i++;
		}
		
		// With no conditions, condicion stays empty, no where is added and the count covers the
		// whole table.
		if(condicion.length() > 1) {
			condicion = " where "+condicion;
		}

		String query = "select count(*) as totalRegistros from "+tabla+condicion;

		try {
			preparedSttmDB = conexionDB.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
			// Binding repeats the operator tests in the same order as the text was built, so the
			// indexes line up. in and rummage take one index per item, between takes two, is and
			// subQuery take none, and every other operator takes one.
			int k = 1;
			for (i=0;i< valorCondicion.length;i++) {
				if(" in ".equals(operadorCondicion[i])) {
					for (String valorIn : valorCondicion[i].split(",")) {
						setPrepared(k++, valorIn, tipoCondicion[i]);
					}
				} else if(" between ".equals(operadorCondicion[i])) {
					String[] arrayBetween = valorCondicion[i].split(",");
					setPrepared(k++, arrayBetween[0], tipoCondicion[i]);
					setPrepared(k++, arrayBetween[1], tipoCondicion[i]);
				} else if(" rummage ".equals(operadorCondicion[i])) {
					for (String valorRummage : valorCondicion[i].split(" ")) {
						setPrepared(k++, "%"+valorRummage+"%", tipoCondicion[i]);
					}
				} else if(!" is ".equals(operadorCondicion[i]) && !String.valueOf(operadorCondicion[i]).startsWith("subQuery ")) {
					setPrepared(k++, valorCondicion[i], tipoCondicion[i]);
				}
			}

			ResultSet rs = preparedSttmDB.executeQuery();
			if (rs.next()) {
				// The count is read by the alias written into the query.
				totalRegistros = rs.getInt("totalRegistros");
			}
		}
		catch (Exception e) {
			logCaja.escribirLog("caja", "Error en la recuperacion de campos", e);
				System.err.println("Error en la recuperacion de los campos: " + e.getMessage());
		}
	
		if(cerrarConexion) {
			try {
				conexionDB.close();
			} catch (SQLException e) {
				logCaja.escribirLog("caja", "Error en el cierre de la conexion a Base de datos", e);
			}
		}
		return totalRegistros;
	}
	
	/**
	 * Lists the rows of one table as a JSON array under jsonResultado, optionally translating each
	 * field's raw value through its fuente. Each campos entry is an object with campo, tipo and
	 * fuente. fuente must be present, even if empty, because isEmpty is called on it for every
	 * row. groupBy, orderBy with orden, and the numeric strings limiteInicio and limiteFin shape
	 * the tail of the query. The connection is closed before returning, whatever the outcome.
	 */
	public JSONObject listarTabla(JSONObject joParametros) {
		JSONObject joRespuesta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONArray jaCampo = new JSONArray();
		JSONArray jaCondicion = new JSONArray();
		boolean existeCondicion = false;
		String tabla = "";
		String reemplazosShow = "";
		String separadorShow = "";
		
		//Campos
		tabla = (String) joParametros.get("tabla");
		jaCampo = (JSONArray) joParametros.get("campos");
		Iterator<JSONObject> joIterator = jaCampo.iterator();
		String[] arrayCampo = new String[jaCampo.size()];
		String[] arrayTipoCampo = new String[jaCampo.size()];
		String[] arrayValorCampo = new String[jaCampo.size()];
		JSONObject[] joFuenteCampo = new JSONObject[jaCampo.size()]; 
		boolean[] arrayBuscarFuente = new boolean[jaCampo.size()]; ;
		int i = 0;//Contador de campos 
		
		while (joIterator.hasNext()) {
			joCampo = joIterator.next();		
			arrayCampo[i] = (String) joCampo.get("campo");
			arrayTipoCampo[i] = (String) joCampo.get("tipo");
			joFuenteCampo[i] = (JSONObject) joCampo.get("fuente");
			i++;
		}
		
		//Condiciones
		jaCondicion = (JSONArray) joParametros.get("condiciones");
		joIterator = jaCondicion.iterator();
		String[] arrayCampoCondicion = new String[jaCondicion.size()];
		String[] arrayValorCondicion = new String[jaCondicion.size()];
		String[] arrayTipoCondicion = new String[jaCondicion.size()];
		String[] arrayOperadorCondicion = new String[jaCondicion.size()];
		i = 0;//Contador de condiciones 
		
		while (joIterator.hasNext()) {
			JSONObject joCondicion = joIterator.next();		
			// An empty condition object sets nothing and leaves its slot null. existeCondicion
			// turns true as soon as one condition has content.
			if(!joCondicion.isEmpty()) {
				existeCondicion = true;
				
				arrayCampoCondicion[i] = (String) joCondicion.get("campo");
				arrayValorCondicion[i] = (String) joCondicion.get("valor");
				arrayTipoCondicion[i] = (String) joCondicion.get("tipo");
				arrayOperadorCondicion[i] = (String) joCondicion.get("operador");
			} 
			i++;
		}
		
		String separador = "";   

		String query = "select "; 
		for (int j = 0; j < arrayCampo.length; j++) {
			query += separador + arrayCampo[j];
			separador = ", ";
		}
		query += " from " + tabla;
		
		// where is written once, before the first condition, and then blanked; separador supplies
		// the and between later conditions.
		if (existeCondicion == true) {
			String where = " where ";
			separador = "";
			for (int j = 0; j < arrayCampoCondicion.length; j++) {
				if(arrayOperadorCondicion[j].equals(" in ")) {
					String[] arrayIn = arrayValorCondicion[j].split(",");
					String valoresIn = "(";
					String separadorIn = ""; 
					for (int k = 0; k < arrayIn.length; k++) {
						valoresIn += separadorIn+"?";
						separadorIn = ",";
					}
					valoresIn += ")"; 
					query += where + separador + arrayCampoCondicion[j] + " "+ arrayOperadorCondicion[j] + valoresIn;	
				}else if(arrayOperadorCondicion[j].startsWith(" is ")) {
					System.out.println("lpq - entra a is ");
					// Operators starting with " is " are matched by prefix here and get valorIs
					// text with no placeholder.
					query += where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + " " + valorIs(arrayValorCondicion[j]);
				}else if(arrayOperadorCondicion[j].equals(" between ")) {
					query += where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + " ? and ? ";
				}else {
					query += where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + " ? ";
				}
				where = "";
				separador = " and ";
			}
		}

		String groupBy = "";
		try {
			groupBy = (String) joParametros.get("groupBy");
		} catch (Exception e) {
			logCaja.escribirLog("caja", "Error en groupBy", e);
			groupBy = " ";
		}

		try {
			if (groupBy.length() > 0) {
				groupBy = " group by " + groupBy;
			}
		} catch (Exception e) {
			logCaja.escribirLog("caja", "Error en groupBy", e);
		}
		
		// orderBy must be present because its length is read outside any try. orden follows after
		// a space; for example orderBy "nombre" and orden "desc" give " order by nombre desc".
		String orderBy = (String) joParametros.get("orderBy");
		String orden = " "+(String) joParametros.get("orden");
		if(orderBy.length()>0)orderBy = " order by "+orderBy+orden;
		else orderBy = "";
		
		String limite = "";
		// Both limits are strings parsed outside any try, so an absent or non-numeric value throws
		// out of the method.
		int limiteInicio = Integer.parseInt((String) joParametros.get("limiteInicio"));
		int limiteFin = Integer.parseInt((String) joParametros.get("limiteFin"));
		
		// limiteFin is the page size and limiteInicio the offset. pgsql writes "limit size offset
		// start", mysql writes "limit start, size", and any other dbType gets no limit. Example:
		// inicio "20" and fin "10" on pgsql give " limit 10 offset 20 ". A limiteFin of 0 or less
		// means no limit.
		if(limiteFin>0) {
			switch (dbType) {
			case "pgsql":
				limite = " limit "+limiteFin+" offset "+ limiteInicio+" ";
				break;
			case "mysql":
				limite = " limit "+limiteInicio+", "+ limiteFin+" ";
				break;
			}
		}
		query = query+groupBy+orderBy+limite;
		System.out.println("lpq - query: "+query);
		
		//Registros iniciales
		try {
			preparedSttmDB = conexionDB.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
			if (existeCondicion == true) {
				// For in, k advances once per item and then steps back once, so the shared k++ at
				// the end of the loop lands on the next free index. between advances once inside
				// its branch and once at the end. Example: [in "a,b", = "x"] binds a at 1, b at 2
				// and x at 3.
				int k = 1;
				separadorShow = "";
				for (int j = 0; j < arrayTipoCondicion.length; j++) {
					if(arrayOperadorCondicion[j].equals(" in ")) {
						String[] arrayIn = arrayValorCondicion[j].split(",");

						for (int l = 0; l < arrayIn.length; l++) {
							setPrepared(k,arrayIn[l],arrayTipoCondicion[j]);
							// reemplazosShow only collects the bound values for the error log.
							reemplazosShow += separadorShow +arrayIn[l];
							separadorShow = ",";
							k++;
						}
						k--;
					}else if(arrayOperadorCondicion[j].startsWith(" is ")) {
						//Las condiciones is no llevan parámetros que enlazar
						continue;
					}else if(arrayOperadorCondicion[j].equals(" between ")) {
						String[] strBetween = arrayValorCondicion[j].split(",");
						setPrepared(k,strBetween[0],arrayTipoCondicion[j]);
						reemplazosShow += separadorShow +strBetween[0];
						separadorShow = ",";
						k++;
						setPrepared(k,strBetween[1],arrayTipoCondicion[j]);
						reemplazosShow += separadorShow +strBetween[1];
						separadorShow = ",";
					}else {
						setPrepared(k,arrayValorCondicion[j],arrayTipoCondicion[j]);
						reemplazosShow += separadorShow +arrayValorCondicion[j];
						separadorShow = ",";
					}
					
					k++;
				}
			} 
			
			ResultSet rs = preparedSttmDB.executeQuery();
			// contarRegistros rewinds the scrollable set, so the rs.next() below still starts at
			// the first row.
			int totalRegistros = contarRegistros(rs);
			String[] arrayResultado = new String[totalRegistros];
			JSONArray jaResultado = new JSONArray();
			i = 0;
			
			if (rs.next()) {
				// resultado is the string "true" here, not a Boolean.
				joRespuesta.put("resultado", "true");
				do {
					JSONObject joRS = new JSONObject();
					for (int j = 0;j < arrayCampo.length; j++) {
						String campoQuery = arrayCampo[j] ;
						String[] arrayCampoQuery = arrayCampo[j].split(" as ");
						if (arrayCampoQuery.length == 2 ) {
							campoQuery = arrayCampoQuery[1] ;
							} 
						
						arrayValorCampo[j] = rs.getString(campoQuery);
						
						// An empty fuente stores the raw column value under the field's name or
						// alias.
						if(joFuenteCampo[j].isEmpty()) {
							joRS.put(campoQuery, arrayValorCampo[j]);
						}else {
							String tipoFuente = (String) joFuenteCampo[j].get("tipo");
							
							// An array fuente is a list of {clave, valor} objects. The first clave
							// equal to the raw value supplies the stored valor. With no match
							// nothing is stored, so that key is absent from the row.
							if(tipoFuente.equals("array")) {
								//Recorre el array
								JSONArray jaArrayFuente = (JSONArray) joFuenteCampo[j].get("array");
								JSONObject joAF = new JSONObject();
								String claveAF = null;
								String valorAF = null;
								Iterator<JSONObject> joIterator2 = jaArrayFuente.iterator();
								while (joIterator2.hasNext()) {
									joAF = joIterator2.next();
									claveAF = (String)joAF.get("clave");								
									if(claveAF.equals(arrayValorCampo[j])) {
										joRS.put(campoQuery, joAF.get("valor"));
										break;
									}
								}
							}
							
							// A bd fuente looks the value up in another table through consultar.
							// It selects fuente.campo where fuente.id equals the raw value, binds
							// it with this field's tipo, and passes false so the connection stays
							// open for the next row. Example: fuente {tabla categorias, id id,
							// campo nombre} with raw value 7 stores the nombre whose id is 7. If
							// consultar finds nothing or fails, the raw 7 is kept.
							if(tipoFuente.equals("bd")) {
								JSONObject joConsultaFuente = new JSONObject();
								JSONObject joCondicion = new JSONObject();
								JSONObject joResultadoFuente = new JSONObject();
								JSONArray jaCampos = new JSONArray();
								JSONArray jaCondiciones = new JSONArray();
		
								jaCampos.add(joFuenteCampo[j].get("campo"));
								joCondicion.put("campo", joFuenteCampo[j].get("id"));
								joCondicion.put("valor", arrayValorCampo[j]);
								joCondicion.put("tipo", arrayTipoCampo[j]);
								joCondicion.put("operador", "=");
								
								jaCondiciones.add(joCondicion);
								
								joConsultaFuente.put("tabla", joFuenteCampo[j].get("tabla"));
								joConsultaFuente.put("campos", jaCampos);
								joConsultaFuente.put("condiciones", jaCondiciones);
								
								joResultadoFuente = this.consultar(joConsultaFuente,false);
								if(joResultadoFuente.get("resultado").toString().equals("true")) {
									JSONObject joSalidaConsulta = (JSONObject) joResultadoFuente.get("salidaConsulta");
									// The looked-up value is read from salidaConsulta by the
									// fuente.campo text itself, so that text must match the key
									// consultar stores.
									joRS.put(campoQuery, joSalidaConsulta.get(joFuenteCampo[j].get("campo")));	
								}else {
									joRS.put(campoQuery, arrayValorCampo[j]);	
								}
							}
						}
					} 
					jaResultado.add(joRS);
				}while (rs.next());
				joRespuesta.put("jsonResultado", jaResultado);
			} else {
				System.out.println("lpq - No selecciono registros del query: "+query) ;
				joRespuesta.put("resultado", "false");
				joRespuesta.put("mensaje", "Sin datos");
				joRespuesta.put("codigoDB", "4");
			} 
		} catch (Exception e) {
			// The log entry carries the SQL and the bound values; the response carries codigoDB 2.
			logCaja.escribirLog("caja", "Error en la recuperacion de campos: "+query+" valores: "+reemplazosShow, e);
			joRespuesta.put("resultado", "false");
			joRespuesta.put("mensaje", "Error en la recuperacion de campos");
			joRespuesta.put("codigoDB", "2");
		}
	
		// This close runs after success and after failure alike.
		try {
			conexionDB.close();
		} catch (SQLException e) {
			logCaja.escribirLog("caja", "Error en el cierre de la conexion a Base de datos", e);
		}
	
		return joRespuesta;
	}
	
	/**
	 * A variant of listarTabla with several differences. Limits arrive as JSON numbers, empty
	 * conditions are skipped, subQuery and rummage are supported, string conditions are compared
	 * through unaccent on pgsql, and the total match count is added under totalRegistros. It
	 * changes the caller's condition objects in place: campo gains the unaccent wrapper and string
	 * values pass through Cadena.reemplazarTildes. The later contarRegistros(joParametros, true)
	 * call therefore counts with those rewritten conditions. resultado is a Boolean here.
	 */
	public JSONObject listarTablaFuente(JSONObject joParametros) {
		System.out.println("lpq - joParametros en listarTablaFuente: "+joParametros.toString());
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		String strTabla = (String) joParametros.get("tabla");
		String strReemplazosShow = "";
		
		//Campos 
		jaCampos = (JSONArray) joParametros.get("campos");
		//Condiciones
		jaCondiciones = (JSONArray) joParametros.get("condiciones");
		String strSeparador = "";
		
		//Campos
		String strQuery = "select ";
		Iterator<JSONObject> iteratorCampo = jaCampos.iterator();
		while (iteratorCampo.hasNext()) {
			JSONObject joFilaCampo = iteratorCampo.next();
			
			String strCampo= (String) joFilaCampo.get("campo");

			// A field with tipo boolean is selected as campo::text, a PostgreSQL cast, so its
			// value comes back as text. Every campos entry needs a tipo, or this equals call
			// throws.
			if(joFilaCampo.get("tipo").equals("boolean")) {
				strCampo += "::text";
			}
			strQuery = strQuery + strSeparador + strCampo;
			strSeparador = ", ";
		}

		strQuery += " from " + strTabla;
		
		//Condiciones WHERE
		if(jaCondiciones.size()>0) {
			strQuery += " where ";
			String strSeparadorWhere = "";
			Iterator<JSONObject> iteratorCondiciones = jaCondiciones.iterator();
			while (iteratorCondiciones.hasNext()) {
				JSONObject joCondicion = iteratorCondiciones.next();
				// Empty condition objects are skipped both here and in the binding pass, which
				// keeps the two passes in step.
				if(joCondicion.isEmpty())continue;
				

				//En pgsql los campos de texto se comparan dentro de unaccent
				if(joCondicion.get("tipo").equals("string")) {
					// On pgsql a string condition's campo becomes unaccent(campo); on other types
					// it is kept as is. Either way the value is written back into the caller's
					// condition object.
					if(getDbType().equals("pgsql"))
						joCondicion.put("campo", " unaccent("+joCondicion.get("campo")+")") ;
					else 
						joCondicion.put("campo", joCondicion.get("campo")) ;
						
				}
				
				
				if(joCondicion.get("operador").equals(" in ")) {
					String strValoresIn = "(";
					String strSeparadorIn = ""; 
					String[] strArrayIn = joCondicion.get("valor").toString().split(",");
				
					for(String strValor: strArrayIn) {
						strValoresIn += strSeparadorIn+"?";
						strSeparadorIn = ",";
					}
					strValoresIn += ")"; 
					strQuery = strQuery + strSeparadorWhere + joCondicion.get("campo") + joCondicion.get("operador")+ strValoresIn;					
				}else if(joCondicion.get("operador").equals(" is ")){
					// is and subQuery add SQL text with no placeholder, between adds two
					// placeholders and rummage adds one ilike clause per space-separated word.
					strQuery = strQuery + strSeparadorWhere + joCondicion.get("campo") + joCondicion.get("operador") + valorIs(joCondicion.get("valor"));					
				}else if(joCondicion.get("operador").equals(" between ")){
					strQuery = strQuery + strSeparadorWhere + joCondicion.get("campo") + joCondicion.get("operador") + " ? and ? ";
				}else if(joCondicion.get("operador").toString().startsWith("subQuery ")) {
					strQuery = strQuery + strSeparadorWhere + joCondicion.get("campo") + joCondicion.get("operador").toString().replace("subQuery", "") + joCondicion.get("valor");	
				}else if(joCondicion.get("operador").toString().equals(" rummage ")) {					
					String[] strArrayValor = joCondicion.get("valor").toString().split(" ");
				
					for(String strValor: strArrayValor) {
						// Each word adds its own "campo ilike ?" clause, matching the %word%
						// values bound later.
						strQuery = strQuery + strSeparadorWhere + joCondicion.get("campo") + " ilike ? ";
						strSeparadorWhere = " and ";
					}
				}
				else {
					strQuery = strQuery + strSeparadorWhere + joCondicion.get("campo") + " " + joCondicion.get("operador") + " ? ";
				}
			
				strSeparadorWhere = " and ";
			}
		}

		// A non-empty groupBy or orderBy string gets its keyword prefix. No separate orden is read
		// here, so any sort direction must be written inside orderBy.
		String strGroupBy = " ";
		try {
			strGroupBy = (String) joParametros.get("groupBy");
			if (strGroupBy.length() > 0) {
				strGroupBy = " group by "+strGroupBy;
			}
		} catch (Exception e) {
			logCaja.escribirLog("pos", "Error en groupBy", e);
		}

		String strOrderBy = " ";
		try {
			strOrderBy = (String) joParametros.get("orderBy");
			if (strOrderBy.length() > 0) {
				strOrderBy = " order by "+strOrderBy;
			}
		} catch (Exception e) {
			logCaja.escribirLog("pos", "Error en orderBy", e);
		}
		
		// json-simple parses whole numbers as Long, hence the (int)(long) cast. An absent value
		// throws inside the try and leaves 0. A cantidadRegistros of 0 writes no limit clause.
		// Example: limiteInicio 40 and cantidadRegistros 20 on pgsql give " limit 20 offset 40 ".
		String strLimite = "";
		int intLimiteInicio = 0;
		try {
			intLimiteInicio = (int) (long) joParametros.get("limiteInicio");			
		} catch (Exception e) {
			e.printStackTrace();
		}
		int intCantRegistros = 0;
		try {
			intCantRegistros = (int) (long) joParametros.get("cantidadRegistros");
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(intCantRegistros>0) {
			switch (dbType) {
			case "pgsql":
				strLimite = " limit "+intCantRegistros+" offset "+ intLimiteInicio+" ";
				break;
			case "mysql":
				strLimite = " limit "+intLimiteInicio+", "+ intCantRegistros+" ";
				break;
			}
		}
		strQuery += strGroupBy+strOrderBy+strLimite;

		System.out.println("lpq - query listarTablaSA: "+ strQuery);
		//Registros iniciales
		try {
			preparedSttmDB = conexionDB.prepareStatement(strQuery, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
			if (jaCondiciones.size()>0) {
				int k = 1;
				String strSeparadorShow = "";
				Iterator<JSONObject> iteratorCondiciones = jaCondiciones.iterator();
				while (iteratorCondiciones.hasNext()) {
					JSONObject joCondicion = iteratorCondiciones.next();
					if(joCondicion.isEmpty())continue;
					
					//Cadena de texto que reemplazará los caracteres con tilde en la búsqueda
					if(joCondicion.get("tipo").equals("string")) {
						// The rewritten value is stored back into the condition, so the count at
						// the end binds the same text.
						joCondicion.put("valor", Cadena.reemplazarTildes((String) joCondicion.get("valor")));
						
					}
					
					// Index bookkeeping matches listarTabla: in and rummage step k once per item
					// and then back once, between steps once inside its branch, and all of them
					// meet the shared k++ below. is and subQuery skip past it with continue
					// because they bind nothing.
					if(joCondicion.get("operador").equals(" in ")) {
						String[] strArrayIn = joCondicion.get("valor").toString().split(",");
						for (String strValor: strArrayIn) {
							setPrepared(k,strValor,(String) joCondicion.get("tipo"));
							strReemplazosShow += strSeparadorShow +strValor;
							k++;
						}
						k--;
					}else if(joCondicion.get("operador").equals(" between ")){
						String[] strArrayBetween = joCondicion.get("valor").toString().split(",");
						//1
						setPrepared(k,strArrayBetween[0],(String) joCondicion.get("tipo"));
						strReemplazosShow += strSeparadorShow +strArrayBetween[0];
						strSeparadorShow = ",";
						k++;
						//2
						setPrepared(k,strArrayBetween[1],(String) joCondicion.get("tipo"));
						strReemplazosShow += strSeparadorShow +strArrayBetween[1];
						strSeparadorShow = ",";
					}else if(joCondicion.get("operador").toString().equals(" rummage ")){
						String[] strArrayValor = joCondicion.get("valor").toString().split(" ");
						for (String strValor: strArrayValor) {
							// Wrapping each word as %word% lets ilike find it anywhere in the
							// column.
							setPrepared(k, "%"+strValor+"%", (String) joCondicion.get("tipo"));
							strReemplazosShow += strSeparadorShow +strValor;
							k++;
							strSeparadorShow = ",";
						}
						k--;
					}else if(joCondicion.get("operador").toString().startsWith("subQuery ") || joCondicion.get("operador").equals(" is ")){
						//Las condiciones subQuery e is no llevan parámetros que enlazar
						continue;
					}else {
						setPrepared(k, (String) joCondicion.get("valor"), (String) joCondicion.get("tipo"));
						strReemplazosShow += strSeparadorShow +joCondicion.get("valor");
						strSeparadorShow = ",";
					}
					k++;
				}
			} 
			ResultSet rs = preparedSttmDB.executeQuery();
			// The rewind inside contarRegistros keeps the following rs.next() on the first row.
			int totalRegistros = contarRegistros(rs);
			String[] arrayResultado = new String[totalRegistros];
			JSONArray jaResultado = new JSONArray();

			if (rs.next()) {
				joRespuesta.put("resultado", true);
				do {
					JSONObject joRS = new JSONObject();
										
					iteratorCampo = jaCampos.iterator();
					while (iteratorCampo.hasNext()) {
						JSONObject joCampo = iteratorCampo.next();				
						System.out.println("lpq - joCampo en listarTablaFuente recorriendo rs: "+joCampo.toString());
						String strCampoQuery =  (String) joCampo.get("campo");
						
						try {
							System.out.println("lpq - strCampoQuery: "+strCampoQuery);
							// A leading "distinct " is removed so the column can be read by its
							// plain name.
							if(strCampoQuery.startsWith("distinct")) strCampoQuery = strCampoQuery.replace("distinct ","");
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// The alias after " as " is used when present. A "::" cast then overrides
						// it with the part before the cast. Example: "activo::text" is read as
						// activo, and "precio as p" as p.
						String[] strArrayCampoQuery=joCampo.get("campo").toString().split(" as ");
						if (strArrayCampoQuery.length == 2 ) {
							strCampoQuery = strArrayCampoQuery[1] ;
						} 
						strArrayCampoQuery=joCampo.get("campo").toString().split("::");
						if (strArrayCampoQuery.length == 2 ) {
							strCampoQuery = strArrayCampoQuery[0] ;
						} 
						String strValorQuery = rs.getString(strCampoQuery);

						// A failure while resolving one field is printed, and the row keeps the
						// fields that did resolve.
						try {
							System.out.println("lpq - joCampo en verificar fuente rs: "+joCampo.toString());
							if(((JSONObject) joCampo.get("fuente")).isEmpty()) {
								joRS.put(strCampoQuery, strValorQuery);
							}else {
								JSONObject joFuente = (JSONObject) joCampo.get("fuente");
								
								if(joFuente.get("tipo").equals("array")) {
									//Recorre el array
									JSONArray jaArrayFuente = (JSONArray) joFuente.get("array");
									JSONObject joAF = new JSONObject();
									String claveAF = null;
									String valorAF = null;
									Iterator<JSONObject> iteratorFuente = jaArrayFuente.iterator();
									while (iteratorFuente.hasNext()) {
										joAF = iteratorFuente.next();
										claveAF = (String)joAF.get("clave");								
										// The array lookup works as in listarTabla: the first
										// matching clave wins, and no match leaves the key absent.
										if(claveAF.equals(strValorQuery)) {
											joRS.put(strCampoQuery, joAF.get("valor"));
											break;
										}
									}
								}
								
								// A bd lookup here keeps both values and stores "raw|looked-up";
								// for example raw 7 with nombre Bebidas stores "7|Bebidas". A
								// failed lookup stores the raw value alone.
								if(joFuente.get("tipo").equals("bd")) {
									JSONObject joConsultaFuente = new JSONObject();
									JSONObject joCondicion = new JSONObject();
									JSONObject joResultadoFuente = new JSONObject();
									JSONArray jaCamposBD = new JSONArray();
									JSONArray jaCondicionesBD = new JSONArray();
			
									jaCamposBD.add(joFuente.get("campo"));
									joCondicion.put("campo", joFuente.get("id"));
									joCondicion.put("valor", strValorQuery);
									joCondicion.put("tipo", joCampo.get("tipo"));
									joCondicion.put("operador", "=");									
									jaCondicionesBD.add(joCondicion);								
									joConsultaFuente.put("tabla", joFuente.get("tabla"));
									joConsultaFuente.put("campos", jaCamposBD);
									joConsultaFuente.put("condiciones", jaCondicionesBD);
								
									joResultadoFuente = this.consultar(joConsultaFuente,false);
									if(joResultadoFuente.get("resultado").toString().equals("true")) {
										JSONObject joSalidaConsulta = (JSONObject) joResultadoFuente.get("salidaConsulta");
										joRS.put(strCampoQuery, strValorQuery +"|"+ joSalidaConsulta.get(joFuente.get("campo")));	
									}else {
										joRS.put(strCampoQuery, strValorQuery);	
									}
								}	
							}
						} catch (Exception e) {
						e.printStackTrace();
						}
					
					}
					jaResultado.add(joRS);
				}while (rs.next());
				joRespuesta.put("jsonResultado", jaResultado);
			
				// The total ignores the limits and is counted only when the page has rows. This
				// call closes the connection, so the close further down acts on an already closed
				// connection, which JDBC treats as a no-op.
				int intCantRegistrosListado = contarRegistros(joParametros, true);
				joRespuesta.put("totalRegistros", intCantRegistrosListado);
			} else {
				System.out.println("lpq - No selecciono registros del query: "+strQuery) ;
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Sin datos");
				joRespuesta.put("codigoDB", "4");
			} 
		} catch (Exception e) {

			// The log entry carries the SQL and the bound values; the response carries codigoDB 2.
			logCaja.escribirLog("pos","Error en la recuperacion de campos: " + strQuery + " valores: " + strReemplazosShow, e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en la recuperacion de campos");
			joRespuesta.put("codigoDB", "2");
		}
	
		try {
			conexionDB.close();
		} catch (SQLException e) {
			logCaja.escribirLog("pos", "Error en el cierre de la conexion a Base de datos", e);
		}
	
		return joRespuesta;
	}
	
	/**
	 * Joins several selects with union into one listing. listados holds objects shaped like a
	 * listarTabla request (tabla, campos, condiciones, groupBy); orderBy, orden and the limits
	 * apply once to the whole union. Result keys and fuente translation come from the first
	 * listado's campos, so every listado must select the same number of columns, with labels that
	 * match the first. As SQL defines union, duplicate rows are dropped.
	 */
	public JSONObject listarTablaUnion(JSONObject joParametros) {
		JSONObject joRespuesta = new JSONObject();
		JSONObject joUnion = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONArray jaCampo = new JSONArray();
		JSONArray jaCondicion = new JSONArray();
		JSONArray jaUnion = new JSONArray();
		boolean existeCondicion = false;
		String tabla = "";
		String queryPrincipal = "";
		String unionQuery = "";
		boolean existeCondicionUnion = false;
		
		System.out.println("lpq - llega a listarTablaUnion: joParametros: "+joParametros.toString());

		//Tamano de listado para saber el tamano del array de campos la primera vez que recorra el Union
		//Contador union
		int iUnion = 0;
		int tamCampos = 0;
		int tamCondiciones = 0;
		
		jaUnion =  (JSONArray) joParametros.get("listados");
		
		// The first listado alone fixes the size of the result field arrays.
		Iterator<JSONObject> joTamCampIte = jaUnion.iterator();
		if (joTamCampIte.hasNext()) {
			joUnion = joTamCampIte.next();	
			jaCampo = (JSONArray) joUnion.get("campos");	
			tamCampos = (int) jaCampo.size();	
		}
		
		String[] arrayCampoUnion = new String[jaCampo.size()];
		String[] arrayTipoCampoUnion = new String[jaCampo.size()];
		String[] arrayValorCampoUnion = new String[jaCampo.size()];
		JSONObject[] joFuenteCampoUnion = new JSONObject[jaCampo.size()];
		
		jaUnion =  (JSONArray) joParametros.get("listados");
		
		// Summing every listado's condition count sizes the flattened arrays used to bind the
		// whole union in order.
		Iterator<JSONObject> joTamCondiIte = jaUnion.iterator();
		while (joTamCondiIte.hasNext()) {
			joUnion = joTamCondiIte.next();	
			jaCondicion = (JSONArray) joUnion.get("condiciones");	
			tamCondiciones += jaCondicion.size();	
		}

		String[] arrayCampoCondicionUnion = new String[tamCondiciones];
		String[] arrayValorCondicionUnion = new String[tamCondiciones];
		String[] arrayTipoCondicionUnion = new String[tamCondiciones];
		String[] arrayOperadorCondicionUnion = new String[tamCondiciones];
		
		jaUnion =  (JSONArray) joParametros.get("listados");
		
		Iterator<JSONObject> joUnionIterator = jaUnion.iterator();
		while (joUnionIterator.hasNext()) {
			joUnion = joUnionIterator.next();
			existeCondicion = false;
			//Campos
			tabla = "";
			tabla = (String) joUnion.get("tabla");
			jaCampo = (JSONArray) joUnion.get("campos");
			Iterator<JSONObject> joIterator = jaCampo.iterator();
			String[] arrayCampo = new String[jaCampo.size()];
			String[] arrayTipoCampo = new String[jaCampo.size()];
			JSONObject[] joFuenteCampo = new JSONObject[jaCampo.size()]; 
			int i = 0;//Contador de campos 
			
			while (joIterator.hasNext()) {
				joCampo = joIterator.next();		
				arrayCampo[i] = (String) joCampo.get("campo");
				arrayTipoCampo[i] = (String) joCampo.get("tipo");
				joFuenteCampo[i] = (JSONObject) joCampo.get("fuente");
				
				// Result fields are copied while iUnion is still 0, which holds during the first
				// listado. iUnion counts conditions, not listados.
				if(iUnion == 0) {
					arrayCampoUnion[i] = (String) joCampo.get("campo");
					arrayTipoCampoUnion[i] = (String) joCampo.get("tipo");
					joFuenteCampoUnion[i] = (JSONObject) joCampo.get("fuente");
				}
				i++;
			}
			
			//Condiciones
			jaCondicion = (JSONArray) joUnion.get("condiciones");
			
			joIterator = jaCondicion.iterator();
			String[] arrayCampoCondicion = new String[jaCondicion.size()];
			String[] arrayValorCondicion = new String[jaCondicion.size()];
			String[] arrayTipoCondicion = new String[jaCondicion.size()];
			String[] arrayOperadorCondicion = new String[jaCondicion.size()];
			i = 0;//Contador de condiciones 
			while (joIterator.hasNext()) {
				JSONObject joCondicion = joIterator.next();		
				if(!joCondicion.isEmpty()) {
					existeCondicion = true;
					existeCondicionUnion = true;
					arrayCampoCondicion[i] = (String) joCondicion.get("campo");
					arrayValorCondicion[i] = (String) joCondicion.get("valor");
					arrayTipoCondicion[i] = (String) joCondicion.get("tipo");
					arrayOperadorCondicion[i] = (String) joCondicion.get("operador");
				} 	
				i++;
			}

			//Acumula las condiciones de cada listado para enlazarlas en orden
			
			System.arraycopy(arrayCampoCondicion,0,arrayCampoCondicionUnion,iUnion,jaCondicion.size());
			System.arraycopy(arrayValorCondicion,0,arrayValorCondicionUnion,iUnion,jaCondicion.size());
			System.arraycopy(arrayTipoCondicion,0,arrayTipoCondicionUnion,iUnion,jaCondicion.size());
			System.arraycopy(arrayOperadorCondicion,0,arrayOperadorCondicionUnion,iUnion,jaCondicion.size());
			// Each listado's conditions were copied at offset iUnion, which now advances by that
			// listado's count, so the flattened arrays follow placeholder order across the union.
			// Example: listados with 1 and 2 conditions land at index 0 and at indexes 1 and 2.
			// Empty condition objects leave null slots, which the binding loop skips.
			iUnion += jaCondicion.size();
			
			String separador = "";   
			String query = "select "; 
			for (int j = 0; j < arrayCampo.length; j++) {
				query += separador + arrayCampo[j];
				separador = ", ";
			}
			query += " from " + tabla;
			
			if (existeCondicion == true) {
				String where = " where ";
				separador = "";
				for (int j = 0; j < arrayCampoCondicion.length; j++) {
					if(arrayOperadorCondicion[j].equals(" in ")) {
						String[] arrayIn = arrayValorCondicion[j].split(",");
						String valoresIn = "(";
						String separadorIn = ""; 
						for (int k = 0; k < arrayIn.length; k++) {
							valoresIn += separadorIn+"?";
							separadorIn = ",";
						}
						valoresIn += ")"; 
						query += where + separador + arrayCampoCondicion[j] + " "+ arrayOperadorCondicion[j] + valoresIn;
					}else if(arrayOperadorCondicion[j].startsWith(" is ")) {
						System.out.println("lpq - entra a is ");
						query += where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + " " + valorIs(arrayValorCondicion[j]);
					}else if(arrayOperadorCondicion[j].equals(" between ")) {
						query += where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + " ? and ? ";
					}else {
						query += where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + " ? ";
					}
					where = "";
					separador = " and ";
				}
			}
			String groupBy = "";
			try {
				groupBy = (String) joUnion.get("groupBy");
			} catch (Exception e) {
				logCaja.escribirLog("caja", "Error en groupBy", e);
				groupBy = " ";
			}
	
			try {
				if (groupBy.length() > 0) {
					groupBy = " group by " + groupBy;
				}
			} catch (Exception e) {
				logCaja.escribirLog("caja", "Error en groupBy", e);
			}	
			
			query = query+groupBy;
			// unionQuery is empty for the first select and " union " afterwards, so the joined
			// text never starts with union.
			queryPrincipal += unionQuery + query;
			unionQuery = " union ";
		}
		
		// orderBy, orden and the limits follow the same rules as in listarTabla and are applied
		// after the last select, so they cover the combined rows.
		String orderBy = (String) joParametros.get("orderBy");
		String orden = " "+(String) joParametros.get("orden");
		if(orderBy.length()>0)orderBy = " order by "+orderBy+orden;
		else orderBy = "";

		String limite = "";
		int limiteInicio = Integer.parseInt((String) joParametros.get("limiteInicio"));
		int limiteFin = Integer.parseInt((String) joParametros.get("limiteFin"));
		
		if(limiteFin>0) {
			switch (dbType) {
			case "pgsql":
				limite = " limit "+limiteFin+" offset "+ limiteInicio+" ";
				break;
			case "mysql":
				limite = " limit "+limiteInicio+", "+ limiteFin+" ";
				break;
			}
		}
		queryPrincipal = queryPrincipal+orderBy+limite;
		System.out.println("lpq - query: "+queryPrincipal);
		
		//Registros iniciales
		try {
			preparedSttmDB = conexionDB.prepareStatement(queryPrincipal, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
			if (existeCondicionUnion == true) {
				int k = 1;
				for (int j = 0; j < arrayTipoCondicionUnion.length; j++) {
					// A null operator marks an empty condition. It is skipped together with is
					// conditions, since neither has a placeholder.
					if(arrayOperadorCondicionUnion[j] == null || arrayOperadorCondicionUnion[j].startsWith(" is ")) {
						//Las condiciones vacias o is no llevan parámetros que enlazar
						continue;
					}
					if(arrayOperadorCondicionUnion[j].equals(" in ")) {
						String[] arrayIn = arrayValorCondicionUnion[j].split(",");
						
						for (int l = 0; l < arrayIn.length; l++) {
							setPrepared(k,arrayIn[l],arrayTipoCondicionUnion[j]);
							k++;
						}
						k--;
					}else if(arrayOperadorCondicionUnion[j].equals(" between ")) {
						String[] strBetween = arrayValorCondicionUnion[j].split(",");
						setPrepared(k,strBetween[0],arrayTipoCondicionUnion[j]);
						k++;
						setPrepared(k,strBetween[1],arrayTipoCondicionUnion[j]);
					}else {
						setPrepared(k,arrayValorCondicionUnion[j],arrayTipoCondicionUnion[j]);
					}
					
					k++;
				}
			} 
			ResultSet rs = preparedSttmDB.executeQuery();
			int totalRegistros = contarRegistros(rs);
			String[] arrayResultado = new String[totalRegistros];
			JSONArray jaResultado = new JSONArray();
			int i = 0;
			
			if (rs.next()) {
				joRespuesta.put("resultado", "true");
				do {
					JSONObject joRS = new JSONObject();
					for (int j = 0;j < arrayCampoUnion.length; j++) {
						String campoQuery = arrayCampoUnion[j] ;
						String[] arrayCampoQuery = arrayCampoUnion[j].split(" as ");
						if (arrayCampoQuery.length == 2 ) {
							campoQuery = arrayCampoQuery[1] ;
							} 
						
						arrayValorCampoUnion[j] = rs.getString(campoQuery);
						
						// Fuente translation uses the first listado's definitions for every row,
						// whichever select produced the row.
						if(joFuenteCampoUnion[j].isEmpty()) {
							joRS.put(campoQuery, arrayValorCampoUnion[j]);
						}else {
							String tipoFuente = (String) joFuenteCampoUnion[j].get("tipo");
							
							if(tipoFuente.equals("array")) {
								//Recorre el array
								JSONArray jaArrayFuente = (JSONArray) joFuenteCampoUnion[j].get("array");
								JSONObject joAF = new JSONObject();
								String claveAF = null;
								String valorAF = null;
								Iterator<JSONObject> joIterator2 = jaArrayFuente.iterator();
								while (joIterator2.hasNext()) {
									joAF = joIterator2.next();
									claveAF = (String)joAF.get("clave");								
									if(claveAF.equals(arrayValorCampoUnion[j])) {
										joRS.put(campoQuery, joAF.get("valor"));
										break;
									}
								}
							}
							
							if(tipoFuente.equals("bd")) {
								JSONObject joConsultaFuente = new JSONObject();
								JSONObject joCondicion = new JSONObject();
								JSONObject joResultadoFuente = new JSONObject();
								JSONArray jaCampos = new JSONArray();
								JSONArray jaCondiciones = new JSONArray();
		
								jaCampos.add(joFuenteCampoUnion[j].get("campo"));
								joCondicion.put("campo", joFuenteCampoUnion[j].get("id"));
								joCondicion.put("valor", arrayValorCampoUnion[j]);
								joCondicion.put("tipo", arrayTipoCampoUnion[j]);
								joCondicion.put("operador", "=");
								jaCondiciones.add(joCondicion);	
								joConsultaFuente.put("tabla", joFuenteCampoUnion[j].get("tabla"));
								joConsultaFuente.put("campos", jaCampos);
								joConsultaFuente.put("condiciones", jaCondiciones);
								
								joResultadoFuente = this.consultar(joConsultaFuente,false);
								if(joResultadoFuente.get("resultado").toString().equals("true")) {
									JSONObject joSalidaConsulta = (JSONObject) joResultadoFuente.get("salidaConsulta");
									joRS.put(campoQuery, joSalidaConsulta.get(joFuenteCampoUnion[j].get("campo")));	
								}else {
									joRS.put(campoQuery, arrayValorCampoUnion[j]);	
								}
							}
						}
					}
					jaResultado.add(joRS);
				}while (rs.next());
				joRespuesta.put("jsonResultado", jaResultado);
			} else {
				System.out.println("lpq - No selecciono registros del query: "+queryPrincipal) ;
				joRespuesta.put("resultado", "false");
				joRespuesta.put("mensaje", "Sin datos");
				joRespuesta.put("codigoDB", "4");
			} 
		} catch (Exception e) {
			logCaja.escribirLog("caja", "Error en la recuperacion de campos", e);
			joRespuesta.put("resultado", "false");
			joRespuesta.put("mensaje", "Error en la recuperacion de campos");
			joRespuesta.put("codigoDB", "2");
		}
	
		try {
			conexionDB.close();
		} catch (SQLException e) {
			logCaja.escribirLog("caja", "Error en el cierre de la conexion a Base de datos", e);
		}
	
		return joRespuesta;
	}

	/**
	 * Updates rows of jsonPrincipal.tabla, setting each camposAccion field plus dg_fecha_accion
	 * and dg_accion, on rows where every condition field equals its value. It first runs
	 * verificarExistenciaValor on the jsonConsulta list and stops with codigoDB 3 if any of those
	 * counts is above zero. With confirmaTransaccion true, a successful update is committed and
	 * the connection closed; with false, it stays pending for the caller. An SQL failure rolls
	 * back, closes and answers codigoDB 2.
	 */
	public JSONObject actualizarGeneral(JSONObject joParametros, boolean confirmaTransaccion) {
		JSONObject joPrincipal = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joCamposAccion = new JSONObject();
		JSONObject joCondicionActualizacion = new JSONObject();
		JSONObject joModificacionRestringida = new JSONObject();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaCondicionActualizacion = new JSONArray();
		String separador = "";
		String reemplazosShow = "";
		String separadorShow = "";
		boolean modificacionRestringida = false;
		boolean resultadoUpdate = false;
		String fechaUpdate = FuncionesFecha.fechaSistema("yyyy-MM-dd")+" "+FuncionesFecha.horaSistema();
		
		JSONObject joRespuestaVerificacion = new JSONObject();
		// jsonConsulta must be present. When a duplicate is found, verificarExistenciaValor has
		// already closed the connection.
		joRespuestaVerificacion = verificarExistenciaValor(joParametros);
		boolean resultadoRespuesta = (boolean) joRespuestaVerificacion.get("resultado");
		if(resultadoRespuesta) {
			joRespuesta.put("resultado", "false");
			joRespuesta.put("mensaje", "Error, La informacion que esta diligenciando ya existe.");
			joRespuesta.put("codigoDB", "3");
			return joRespuesta;
		}
		
		try {
			joPrincipal = (JSONObject) joParametros.get("jsonPrincipal");
		} catch (Exception e) {
			logCaja.escribirLog("caja", "Error en trayendo jsonPrincipal", e);
			System.err.println("Error trayendo parametro tabla "+e.getMessage()+" - "+e.getLocalizedMessage());
			joRespuesta.put("resultado", "false");
			joRespuesta.put("mensaje", "Error obteniendo tablas");
			joRespuesta.put("codigoDB", "2");
			return joRespuesta;
		}
		// jsonModificacionRestringida may be absent. In that case get returns null, reading from
		// it throws, and modificacionRestringida stays false.
		try {
			joModificacionRestringida = (JSONObject) joParametros.get("jsonModificacionRestringida");
			modificacionRestringida = (boolean) joModificacionRestringida.get("modificacionRestringida");
		} catch (Exception e) {
			System.out.println("Sin restricciones de modificacion");
		}
		
		//Campos actualización
		String tabla = (String) joPrincipal.get("tabla");
		jaCamposAccion = (JSONArray) joPrincipal.get("camposAccion");
		String[] arrayCampoActualizacion = new String[jaCamposAccion.size()];
		// The two extra slots hold the action date and the action name, bound after the regular
		// fields.
		String[] arrayValorActualizacion = new String[jaCamposAccion.size()+2];
		String[] arrayTipoActualizacion = new String[jaCamposAccion.size()+2];
		Iterator<JSONObject> joIterator = jaCamposAccion.iterator();
		int i = 0;//Contador de campos 
		separadorShow = "";
		while (joIterator.hasNext()) {
			joCamposAccion = joIterator.next();

			arrayCampoActualizacion[i] = (String) joCamposAccion.get("campo");
			arrayValorActualizacion[i] = (String) joCamposAccion.get("valor");
			arrayTipoActualizacion[i] = (String) joCamposAccion.get("tipo");
			reemplazosShow += separadorShow+arrayValorActualizacion[i];
			separadorShow= ",";
			i++;
		}
		//Fecha de la acción
		arrayValorActualizacion[i] = fechaUpdate;
		arrayTipoActualizacion[i] = "timestamp";
		//Tipo de acción
		i++;
		arrayValorActualizacion[i] = "update";
		arrayTipoActualizacion[i] = "string";
		
		
		//Condiciones actualización
		jaCondicionActualizacion = (JSONArray) joPrincipal.get("condiciones");
		
		String[] arrayCampoCondicionActualizacion = new String[jaCondicionActualizacion.size()];
		String[] arrayValorCondicionActualizacion = new String[jaCondicionActualizacion.size()];
		String[] arrayTipoCondicionActualizacion = new String[jaCondicionActualizacion.size()];
		Iterator<JSONObject> joIterator2 = jaCondicionActualizacion.iterator();
		i = 0;//Contador de condiciones 
		while (joIterator2.hasNext()) {
			joCondicionActualizacion = joIterator2.next();
			arrayCampoCondicionActualizacion[i] = (String) joCondicionActualizacion.get("campo");
			arrayValorCondicionActualizacion[i] = (String) joCondicionActualizacion.get("valor");
			arrayTipoCondicionActualizacion[i] = (String) joCondicionActualizacion.get("tipo");
			i++;
		}
		
		// Example: fields nombre and precio with condition id give "update t set nombre = ? ,
		// precio = ? ,  dg_fecha_accion = ?, dg_accion = ?  where id = ? ". The values bound at 1
		// to 5 are nombre, precio, the date, "update" and id. Conditions always compare with =.
		String query = "update "+tabla+" set ";
		separador = "";
		for (i=0;i< arrayCampoActualizacion.length;i++) {
			query = query+separador+arrayCampoActualizacion[i]+" = ? ";
			separador = ", ";
		}
		query = query+separador+" dg_fecha_accion = ?, dg_accion = ? ";
		
		String condicion = " where ";
		separador = "";
		for (i=0;i< arrayCampoCondicionActualizacion.length;i++) {
			condicion = condicion+separador+arrayCampoCondicionActualizacion[i]+" = ? ";
			separador = " and ";
		}
		// For each restricted field that this update actually sets, the current value is read with
		// the same where clause. If it differs from the new value and contarRegistros finds rows
		// in any child table of jsonTablasHijas, the update is refused with codigoDB 6 before
		// anything is written. Errors in this check are only logged, and the update then goes
		// ahead.
		if(modificacionRestringida) {
			String tablaRestriccion = (String) joModificacionRestringida.get("tabla");
			JSONArray jaCamposRestringidos = (JSONArray) joModificacionRestringida.get("camposRestringidos");
			Iterator<String> iCampoRestringido = jaCamposRestringidos.iterator();
			while (iCampoRestringido.hasNext()) {
				String campoRestringido = iCampoRestringido.next();
				
				for (int j1=0;j1< arrayCampoActualizacion.length;j1++) {
					if(arrayCampoActualizacion[j1].equals(campoRestringido)) {
						String queryRestriccion = "select "+campoRestringido+" from "+tablaRestriccion+condicion;
						
						try {
							preparedSttmDB = conexionDB.prepareStatement(queryRestriccion);
							for (int k=0; k < arrayValorCondicionActualizacion.length; k++) {
								setPrepared(k + 1, arrayValorCondicionActualizacion[k], arrayTipoCondicionActualizacion[k]);
							}
				
							ResultSet rs = preparedSttmDB.executeQuery();
							int m = 0;
				
							if (rs.next()) {							
			
								String valorCampoRestringido = rs.getString(campoRestringido);
				 
								// An unchanged value never blocks the update, whatever the child
								// tables hold.
								if (!arrayValorActualizacion[j1].equals(valorCampoRestringido)) {
									JSONArray jaTablasHijas = (JSONArray) joModificacionRestringida.get("jsonTablasHijas");
									Iterator<JSONObject> itTablaHija = jaTablasHijas.iterator();
									while (itTablaHija.hasNext()) {
										JSONObject joTablaHija = itTablaHija.next();
										int cantidadRegistrosTH = contarRegistros(joTablaHija, false);
										if(cantidadRegistrosTH>0) {
											String tituloTabla = (String) joTablaHija.get("tituloTabla");
											joRespuesta.put("resultado", "false");
											joRespuesta.put("mensaje", "No puede modificar el campo pues ya tiene "+cantidadRegistrosTH+" registros en la tabla "+tituloTabla);
											joRespuesta.put("codigoDB", "6");
											return joRespuesta;
										}
									}
								}
								
							}
						}catch (Exception e){
							logCaja.escribirLog("caja","Error en la verificacion de restricciones",e);
							System.err.println("lpq - Error en la verificacion de restricciones");
						}
					}
				}
			}
		}
		query = query+condicion;
		System.out.println("lpq - query modificacion: "+query);
		
		try {
			preparedSttmDB = conexionDB.prepareStatement(query); 
			
			// Action values take indexes 1 to n+2 and the condition values follow, matching the
			// order of their placeholders.
			int k = 1;
			for (i=0;i< arrayValorActualizacion.length;i++) {
				setPrepared(k,arrayValorActualizacion[i],arrayTipoActualizacion[i]);	
				k++;
			}			
			
			separadorShow = "";
			for (i=0;i< arrayValorCondicionActualizacion.length;i++) {
				setPrepared(k,arrayValorCondicionActualizacion[i],arrayTipoCondicionActualizacion[i]);
				reemplazosShow += separadorShow+arrayValorCondicionActualizacion[i];
				separadorShow= ",";
				k++;
			}
			
			preparedSttmDB.executeUpdate();   
			
			
			joRespuesta.put("resultado", "true");
			resultadoUpdate = true;
		} catch (SQLException e) {
			logCaja.escribirLog("caja", "Error en actualizacion: "+query+" valores: "+reemplazosShow, e);
			System.err.println("Error ejecutando la actualizacion");
		}
		
		// With confirmaTransaccion false, a successful update stays uncommitted and the connection
		// open, so ejecutarPaquete can commit it together with its other steps.
		try {
			if (resultadoUpdate) {
				if(confirmaTransaccion) {
					conexionDB.commit();
					try {
						conexionDB.close();
					} catch (SQLException e) {
						logCaja.escribirLog("caja", "Error en el cierre de la conexion a Base de datos", e);
					}
				}
			} else {
				conexionDB.rollback();
				try {
					conexionDB.close();
				} catch (SQLException e) {
					logCaja.escribirLog("caja", "Error en el cierre de la conexion a Base de datos", e);
				}
				joRespuesta.put("resultado", "false");
				joRespuesta.put("mensaje", "Error modificando registro");
				joRespuesta.put("codigoDB", "2");
			}
		} catch (Exception e){
			logCaja.escribirLog("caja", "Error general en modificacion", e);
			joRespuesta.put("resultado", "false");
			joRespuesta.put("mensaje", "Error general en modificacion");
			joRespuesta.put("codigoDB", "2");
		}
		return joRespuesta;
	}

	/**
	 * Clears fecha_exportacion and stamps dg_fecha_accion on the rows matching the equality
	 * conditions in jsonPrincipal. It shares actualizarGeneral's duplicate check and its commit
	 * and rollback handling, but answers codigoDB 4 when verificarExistenciaValor finds a match.
	 * camposAccion only sets the length of two arrays; its values are never read.
	 */
	public JSONObject actualizarFechaExportacion(JSONObject joParametros, boolean confirmaTransaccion) {
		JSONObject joPrincipal = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joCondicionActualizacion = new JSONObject();
		JSONObject joModificacionRestringida = new JSONObject();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaCondicionActualizacion = new JSONArray();
		String separador = "";
		boolean modificacionRestringida = false;
		boolean resultadoUpdate = false;
		String fechaUpdate = FuncionesFecha.fechaSistema("yyyy-MM-dd")+" "+FuncionesFecha.horaSistema();
		
		JSONObject joRespuestaVerificacion = new JSONObject();
		joRespuestaVerificacion = verificarExistenciaValor(joParametros);
		boolean resultadoRespuesta = (boolean) joRespuestaVerificacion.get("resultado");
		if(resultadoRespuesta) {
			joRespuesta.put("resultado", "false");
			joRespuesta.put("mensaje", "Error, La informacion que esta diligenciando ya existe.");
			joRespuesta.put("codigoDB", "4");
			return joRespuesta;
		}
		
		try {
			joPrincipal = (JSONObject) joParametros.get("jsonPrincipal");
		} catch (Exception e) {
			logCaja.escribirLog("caja", "Error en trayendo jsonPrincipal", e);
			System.err.println("Error trayendo parametro tabla "+e.getMessage()+" - "+e.getLocalizedMessage());
			joRespuesta.put("resultado", "false");
			joRespuesta.put("mensaje", "Error obteniendo tablas");
			joRespuesta.put("codigoDB", "2");
			return joRespuesta;
		}
		try {
			joModificacionRestringida = (JSONObject) joParametros.get("jsonModificacionRestringida");
			modificacionRestringida = (boolean) joModificacionRestringida.get("modificacionRestringida");
		} catch (Exception e) {
			System.out.println("Sin restricciones de modificacion");
		}
		
		//Campos actualización
		String tabla = (String) joPrincipal.get("tabla");
		jaCamposAccion = (JSONArray) joPrincipal.get("camposAccion");
		String[] arrayValorActualizacion = new String[jaCamposAccion.size()];
		String[] arrayTipoActualizacion = new String[jaCamposAccion.size()];
		
		//Condiciones actualización
		jaCondicionActualizacion = (JSONArray) joPrincipal.get("condiciones");
		String[] arrayCampoCondicionActualizacion = new String[jaCondicionActualizacion.size()];
		String[] arrayValorCondicionActualizacion = new String[jaCondicionActualizacion.size()];
		String[] arrayTipoCondicionActualizacion = new String[jaCondicionActualizacion.size()];
		Iterator<JSONObject> joIterator2 = jaCondicionActualizacion.iterator();
		int i = 0;//Contador de condiciones 
		while (joIterator2.hasNext()) {
			joCondicionActualizacion = joIterator2.next();
			arrayCampoCondicionActualizacion[i] = (String) joCondicionActualizacion.get("campo");
			arrayValorCondicionActualizacion[i] = (String) joCondicionActualizacion.get("valor");
			arrayTipoCondicionActualizacion[i] = (String) joCondicionActualizacion.get("tipo");
			i++;
		}
		// The action date is written into the SQL text as a quoted literal, so the condition
		// values fill the only placeholders.
		String query = "update "+tabla+" set fecha_exportacion = null, dg_fecha_accion = '"+fechaUpdate+"'";
		separador = "";
		String condicion = " where ";
		separador = "";
		for (i=0;i< arrayCampoCondicionActualizacion.length;i++) {
			condicion = condicion+separador+arrayCampoCondicionActualizacion[i]+" = ? ";
			separador = " and ";
		}
		query = query+condicion;
		System.out.println("lpq - query modificacion: "+query);
		
		try {
			preparedSttmDB = conexionDB.prepareStatement(query); 
			
			int k = 1;
			// These arrays hold only nulls. setPrepared's switch on a null tipo throws inside its
			// own try and binds nothing, which is why k restarts at 1 for the conditions.
			for (i=0;i< arrayValorActualizacion.length;i++) {
				setPrepared(k,arrayValorActualizacion[i],arrayTipoActualizacion[i]);	
				k++;
			}			
			
			//Los campos de accion no tienen marcadores en esta consulta
			k = 1;
			for (i=0;i< arrayValorCondicionActualizacion.length;i++) {
				setPrepared(k,arrayValorCondicionActualizacion[i],arrayTipoCondicionActualizacion[i]);
				k++;
			}
			
			preparedSttmDB.executeUpdate();     
			
			joRespuesta.put("resultado", "true");
			resultadoUpdate = true;
		} catch (SQLException e) {
			logCaja.escribirLog("caja", "Error en actualizacion", e);
			System.err.println("Error ejecutando la actualizacion");
		}
		
		try {
			if (resultadoUpdate) {
				if(confirmaTransaccion) {
					conexionDB.commit();
					try {
						conexionDB.close();
					} catch (SQLException e) {
						logCaja.escribirLog("caja", "Error en el cierre de la conexion a Base de datos", e);
					}
				}
			} else {
				conexionDB.rollback();
				try {
					conexionDB.close();
				} catch (SQLException e) {
					logCaja.escribirLog("caja", "Error en el cierre de la conexion a Base de datos", e);
				}
				joRespuesta.put("resultado", "false");
				joRespuesta.put("mensaje", "Error modificando registro");
				joRespuesta.put("codigoDB", "2");
			}
		} catch (Exception e){
			logCaja.escribirLog("caja", "Error general en modificacion", e);
			joRespuesta.put("resultado", "false");
			joRespuesta.put("mensaje", "Error general en modificacion");
			joRespuesta.put("codigoDB", "2");
		}
		return joRespuesta;
	}
	
	/**
	 * Inserts one row per entry of the jsonPrincipal array, in order, inside the connection's open
	 * transaction. Each row also gets dg_fecha_accion and dg_accion "insert". An entry with
	 * retornaId true captures the generated key, and later entries can reuse it by giving a field
	 * the value _idRetorno_. The first SQL error stops the loop and rolls back every insert of the
	 * call; success commits only when confirmaTransaccion is true.
	 */
	public JSONObject grabarGeneral(JSONObject joParametros, boolean confirmaTransaccion) {
		JSONObject joPrincipal = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joRespuestaVerificacion = new JSONObject();
		JSONArray jaPrincipal = new JSONArray();
		String separador = "";
		String campos = "";
		String reemplazos = "";
		boolean resultadoUpdate = false;
		
		int idGenerado=0;
		String fechaInsert = FuncionesFecha.fechaSistema("yyyy-MM-dd")+" "+FuncionesFecha.horaSistema();
		System.out.println("lpq - en grabar: "+joParametros.toString());
		
		joRespuestaVerificacion = verificarExistenciaValor(joParametros);
		boolean resultadoRespuesta = (boolean) joRespuestaVerificacion.get("resultado");
		if(resultadoRespuesta) {
			System.out.println("lpq - verificarExistencia true");
			joRespuesta.put("resultado", "false");
			joRespuesta.put("mensaje", "Error, La informacion que esta diligenciando ya existe.");
			joRespuesta.put("codigoDB", "3");
			return joRespuesta;
		}
		
		//Parámetros
		try {
			jaPrincipal = (JSONArray) joParametros.get("jsonPrincipal");
		} catch (Exception e) {
			logCaja.escribirLog("caja", "Error en jaPrincipal", e);
			System.err.println("lpq - error en jaPrincipal");
		}
		
		System.out.println("lpq - jaPrincipal: "+jaPrincipal.toString());
		
		Iterator<JSONObject> joPrincipalIterator = jaPrincipal.iterator();
		try {
			while (joPrincipalIterator.hasNext()) {
				joPrincipal = joPrincipalIterator.next();
				String tabla = (String) joPrincipal.get("tabla");
				
				//Campos
				JSONArray jaCamposAccion = new JSONArray();
				jaCamposAccion = (JSONArray) joPrincipal.get("camposAccion");
				String[] arrayCampo = new String[jaCamposAccion.size()];
				//+2 para dg_fecha_accion y dg_accion que son adicionales
				String[] arrayValor = new String[jaCamposAccion.size()+2];
				String[] arrayTipo = new String[jaCamposAccion.size()+2];
				Iterator<JSONObject> joIterator = jaCamposAccion.iterator();
				int i = 0;
				while (joIterator.hasNext()) {
					
					JSONObject joCamposAccion = joIterator.next();	
					//Se controla el valor nulo para luego iniciar el array
					try {
						// A null valor makes equals throw. The field is then logged and skipped,
						// and its column is left out of the insert. i is not advanced, so the
						// arrays stay packed.
						if(joCamposAccion.get("valor").equals(null)) continue;
					} catch (Exception e) {
						System.err.println("lpq - null");
						logCaja.escribirLog("cajaNull", "Valor nulo en tabla: "+tabla+" campo: "+joCamposAccion.get("campo"), null);
	
						continue;
					}
					arrayCampo[i] = (String) joCamposAccion.get("campo");
					System.out.println("lpq - campo while: "+arrayCampo[i]);
					arrayValor[i] = (String) joCamposAccion.get("valor");

					try {
						// _idRetorno_ is replaced by the key from the latest insert that returned
						// one, for example 15 after a parent insert, linking child rows to it.
						// Before any such insert, idGenerado is 0.
						if(arrayValor[i].equals("_idRetorno_")) {
							arrayValor[i] = Integer.toString(idGenerado);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					arrayTipo[i] = (String) joCamposAccion.get("tipo");
					i++;
				}
				arrayValor[i] = fechaInsert;
				arrayTipo[i] = "timestamp";
				i++;
				arrayValor[i] = "insert";
				arrayTipo[i] = "string";
				i++;
				// intTamanoArray counts the kept fields plus the two action values, so skipped
				// fields leave no gaps. Example: three fields with one null give 4, made of two
				// columns, the date and "insert".
				int intTamanoArray = i;
				
				separador = "";
				campos = "";
				reemplazos = "";   
				// Only the kept fields are written here; the two action columns and their
				// placeholders are appended after them. If every field was skipped, separador
				// stays empty and the lists begin directly with dg_fecha_accion.
				for (int j = 0; j < intTamanoArray - 2; j++) {
					campos += separador + arrayCampo[j];
					reemplazos += separador+"?";
					separador = ", ";
				}
				campos += separador+" dg_fecha_accion, dg_accion";
				reemplazos += separador+"?, ?";
				
				String query = "insert into "+tabla+" ("+campos+") values ("+reemplazos+") ";
				
				System.out.println("lpq - insert: "+query);
				try {
					// RETURN_GENERATED_KEYS asks the driver to make the new keys readable through
					// getGeneratedKeys.
					preparedSttmDB = conexionDB.prepareStatement(query, Statement.RETURN_GENERATED_KEYS); 
					for (i=0;i< intTamanoArray;i++) {
						setPrepared(i + 1, arrayValor[i], arrayTipo[i]);
					}
					preparedSttmDB.executeUpdate(); 
					
					boolean retornaId = false;
					try {
						retornaId = (boolean) joPrincipal.get("retornaId");
					} catch(Exception e) {
						// no hace nada para dejar el valor false por defecto
					}
					if(retornaId) {
						ResultSet rsKG = preparedSttmDB.getGeneratedKeys();
						// When several keys come back, the last one read is kept. claveGenerada is
						// overwritten by each entry that returns an id, so the response holds the
						// latest one.
						while(rsKG.next()) {
							Integer idGen = rsKG.getInt(1);
							idGenerado = idGen;
						}
						joRespuesta.put("claveGenerada", idGenerado);
					}
					joRespuesta.put("resultado", "true");
					resultadoUpdate = true;
				} catch (SQLException e) {
					logCaja.escribirLog("caja", "Error grabando registro", e);
					System.err.println("Error grabando registro");
					resultadoUpdate = false;
					// break stops at the first failing insert. resultadoUpdate false then triggers
					// the rollback below, which undoes the earlier inserts of this call because
					// none of them was committed.
					break;
				}
			}
		} catch (Exception e) {
			logCaja.escribirLog("caja", "Error en while de guardar", e);
			System.err.println("lpq - error en el while de guardar");
			joRespuesta.put("resultado", "false");
			joRespuesta.put("mensaje", "Error en inserci&#243;n");
			joRespuesta.put("codigoDB", "2");
		}
		
		try {
			// An empty jsonPrincipal never sets resultadoUpdate, so it also ends in rollback and
			// the error response.
			if (resultadoUpdate) {
				if(confirmaTransaccion) {
					conexionDB.commit();
					try {
						conexionDB.close();
					} catch (SQLException e) {
						logCaja.escribirLog("caja", "Error en el cierre de la conexion a Base de datos", e);
					}
				}
			} else {
				conexionDB.rollback();
				try {
					conexionDB.close();
				} catch (SQLException e) {
					logCaja.escribirLog("caja", "Error en el cierre de la conexion a Base de datos", e);
				}
				joRespuesta.put("resultado", "false");
				joRespuesta.put("mensaje", "Error grabando registro");
				joRespuesta.put("codigoDB", "2");
			}
		} catch (Exception e){
			logCaja.escribirLog("caja", "Error general en grabacion", e);
			joRespuesta.put("resultado", "false");
			joRespuesta.put("mensaje", "Error general");
			joRespuesta.put("codigoDB", "2");
		}
		return joRespuesta;
	}
	
	/**
	 * Runs a list of write steps as one transaction. Each jsonPaquete entry names an accion
	 * (grabar, actualizar or eliminar) and its jsonParametros, and each method is called with
	 * confirmaTransaccion false so nothing commits midway. The loop stops at the first step whose
	 * resultado reads "false"; that triggers a rollback, and the step's response is returned. When
	 * every step passes, it commits, closes and sets resultado "true" on the last step's response.
	 */
	public JSONObject ejecutarPaquete(JSONObject joParametros) {
		JSONObject joRespuesta = new JSONObject();
		JSONObject joParametroPaquete = new JSONObject();
		JSONObject joPaquete = new JSONObject();
		System.out.println("lpq - joParametros en ejecutarPaquete: "+ joParametros.toString());
		JSONArray jaPaquete = new JSONArray();
		String accion = "";
		String resultadoAccion = "";

		try {
			jaPaquete = (JSONArray) joParametros.get("jsonPaquete");

			System.out.println("lpq - jaPaquete: "+ jaPaquete.toString());
			Iterator<JSONObject> joIterator = jaPaquete.iterator();
			while(joIterator.hasNext() ) {
				joPaquete = joIterator.next();	
				accion = (String) joPaquete.get("accion");
				joParametroPaquete = (JSONObject) joPaquete.get("jsonParametros");

				System.out.println("lpq - joParametroPaquete: "+joParametroPaquete.toString());		
				// An unknown accion runs nothing and leaves the previous step's response to be
				// checked again.
				switch (accion) {
					case "grabar":
						joRespuesta = grabarGeneral(joParametroPaquete, false);
						break;
					case "actualizar":
						joRespuesta = actualizarGeneral(joParametroPaquete, false);
						break;
					case "eliminar":
						joRespuesta = this.eliminarRegistro(joParametroPaquete, false);
						break;
				}
				
				// String.valueOf accepts an absent resultado, which reads "null" and does not stop
				// the loop.
				resultadoAccion = String.valueOf(joRespuesta.get("resultado"));
				if(resultadoAccion.equals("false"))break;
			}
			// A failed step may already have rolled back and closed the connection itself. If this
			// rollback then throws, the catch replaces the step's response with the generic
			// codigoDB 2 response.
			if(resultadoAccion.equals("false")) {
				conexionDB.rollback();
				return joRespuesta;
			}
			conexionDB.commit();

		} catch (Exception e) {
			logCaja.escribirLog("caja", "Error obteniendo jsonPaquete", e);
			try {
				conexionDB.close();
			} catch (SQLException e2) {
				logCaja.escribirLog("caja", "Error en el cierre de la conexion a Base de datos", e2);
			}
			joRespuesta.put("resultado", "false");
			joRespuesta.put("mensaje", "Error ejecutando paquete");
			joRespuesta.put("codigoDB", "2");
			return joRespuesta;
		}

		try {
			conexionDB.close();
		} catch (SQLException e) {
			logCaja.escribirLog("caja", "Error en el cierre de la conexion a Base de datos", e);
		}

		// resultado is forced to "true" over whatever the last step returned, and its other keys,
		// such as claveGenerada, are kept.
		joRespuesta.put("resultado", "true");
		System.out.println("lpq - jsonPaquete fin ejecutar paquete: "+ joRespuesta.toString());

		return joRespuesta;
	}
	
	/**
	 * Deletes the rows of tabla matching every condition. When jsonEliminacionRestringida is
	 * present with eliminacionRestringida true, any child table in jsonTablasHijas where
	 * contarRegistros finds rows blocks the delete with codigoDB 6 and a message giving the count
	 * and tituloTabla. Commit, rollback and closing follow the same confirmaTransaccion rules as
	 * the insert and update methods.
	 */
	public JSONObject eliminarRegistro(JSONObject joParametros, boolean confirmaTransaccion) {
		JSONObject joPrincipal = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joCamposAccion = new JSONObject();
		JSONObject joEliminacionRestringida = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCondiciones = new JSONArray();
		String separador = "";
		boolean resultadoUpdate = false;
		boolean eliminacionRestringida = false;
		
		String tabla = (String) joParametros.get("tabla");
		
		try {
			joEliminacionRestringida = (JSONObject) joParametros.get("jsonEliminacionRestringida");
			eliminacionRestringida = (boolean) joEliminacionRestringida.get("eliminacionRestringida");
		} catch (Exception e) {
			System.out.println("Sin restricciones de eliminacion");
		}
		
		if(eliminacionRestringida) {
			JSONArray jaTablasHijas = (JSONArray) joEliminacionRestringida.get("jsonTablasHijas");
			Iterator<JSONObject> itTablaHija = jaTablasHijas.iterator();
			while (itTablaHija.hasNext()) {
				JSONObject joTablaHija = itTablaHija.next();
				// Each child entry is a contarRegistros request whose conditions select the rows
				// that depend on the one being deleted. Passing false keeps the connection open
				// for the delete.
				int cantidadRegistrosTH = contarRegistros(joTablaHija, false);
				if(cantidadRegistrosTH>0) {
					String tituloTabla = (String) joTablaHija.get("tituloTabla");
					joRespuesta.put("resultado", "false");
					joRespuesta.put("mensaje", "No puede eliminar el registro pues ya tiene "+cantidadRegistrosTH+" registros en la tabla "+tituloTabla);
					joRespuesta.put("codigoDB", "6");
					return joRespuesta;
				}
			}
		}
		//Condiciones
		jaCondiciones = (JSONArray) joParametros.get("condiciones");
		Iterator<JSONObject> joIterator = jaCondiciones.iterator();
		int i = 0;//Contador de condiciones 
		String[] arrayCampoCondicion = new String[jaCondiciones.size()];
		String[] arrayValorCondicion = new String[jaCondiciones.size()];
		String[] arrayTipoCondicion = new String[jaCondiciones.size()];
		String[] operadorCondicion = new String[jaCondiciones.size()];
		String condicion = "";
		separador = "";         
		
		while (joIterator.hasNext()) {
			joCondicion = joIterator.next();		
			arrayCampoCondicion[i] = (String) joCondicion.get("campo");
			arrayValorCondicion[i] = (String) joCondicion.get("valor");
			arrayTipoCondicion[i] = (String) joCondicion.get("tipo");
			operadorCondicion[i] = (String) joCondicion.get("operador");
			
			// Unlike in the listings, every operator here gets exactly one placeholder; in,
			// between and is are not expanded.
			condicion += separador + arrayCampoCondicion[i] + " " + operadorCondicion[i] + " ? ";

			separador = " and ";
			i++;
		}

		// An empty condiciones array leaves a bare where, which the database rejects, so the call
		// ends in rollback and codigoDB 2.
		String query = "delete  from "+tabla+" where "+condicion;
		
		System.out.println("lpq - query eliminacion: "+query);
		
		try {
			preparedSttmDB = conexionDB.prepareStatement(query);
			int k = 1;
			for (i=0;i< arrayValorCondicion.length;i++) {
				setPrepared(k,arrayValorCondicion[i],arrayTipoCondicion[i]);
				k++;
			}					
			preparedSttmDB.executeUpdate(); 
			
			
			joRespuesta.put("resultado", "true");
			resultadoUpdate = true;
		} catch (SQLException e) {
			logCaja.escribirLog("caja", "Error en eliminacion", e);
			System.err.println("Error ejecutando la actualizacion");
		}
		
		try {
			if (resultadoUpdate) {
				if(confirmaTransaccion) {
					conexionDB.commit();
					try {
						conexionDB.close();
					} catch (SQLException e) {
						logCaja.escribirLog("caja", "Error en el cierre de la conexion a Base de datos", e);
					}
				}
			} else {
				conexionDB.rollback();
				try {
					conexionDB.close();
				} catch (SQLException e) {
					logCaja.escribirLog("caja", "Error en el cierre de la conexion a Base de datos", e);
				}
				joRespuesta.put("resultado", "false");
				joRespuesta.put("mensaje", "Error eliminando registro");
				joRespuesta.put("codigoDB", "2");
			}
		} catch (Exception e){
			logCaja.escribirLog("caja", "Error general en eliminacion", e);
			joRespuesta.put("resultado", "false");
			joRespuesta.put("mensaje", "Error general en eliminacion");
			joRespuesta.put("codigoDB", "2");
		}		
		return joRespuesta;
	}
	
	/**
	 * Checks for duplicates before a write. jsonConsulta is an array of contarRegistros requests,
	 * and empty ones are skipped. The first request counting more than zero returns resultado true
	 * after closing the connection; otherwise resultado is false and the connection stays open for
	 * the write. resultado is a Boolean, which the callers cast directly. jsonConsulta must be
	 * present, though it may be empty.
	 */
	public JSONObject verificarExistenciaValor(JSONObject joParametros) {
		JSONObject joRespuesta = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONArray jaConsulta = (JSONArray) joParametros.get("jsonConsulta");
		
		Iterator<JSONObject> joIterator = jaConsulta.iterator();
		while (joIterator.hasNext()) {
			joConsulta = joIterator.next();		
			if(!joConsulta.isEmpty()) {
				int cantidadRegistros = contarRegistros(joConsulta, false);
				if(cantidadRegistros > 0) {
					joRespuesta.put("resultado", true);
					try {
						conexionDB.close();
					} catch (SQLException e) {
						logCaja.escribirLog("caja", "Error en el cierre de la conexion a Base de datos", e);
					}
					return joRespuesta;
				}
			}
		}
		joRespuesta.put("resultado", false);
		return joRespuesta;
	}
	
	/**
	 * Binds one value into preparedSttmDB at a 1-based index, converting the string according to
	 * tipo. Every exception is swallowed. An unparsable value, a null valor or tipo, or an unknown
	 * tipo therefore leaves that placeholder unbound, and the error only surfaces when the
	 * statement runs.
	 */
	public void setPrepared(int indice, String valor, String tipo ) {
		try {
			switch (tipo) {
			case "string":
				System.out.println("lpq - string: "+valor);
				// An empty string is bound as SQL null.
				if(valor.length()==0) preparedSttmDB.setString(indice, null);
				else preparedSttmDB.setString(indice, valor);	
				break;

			case "int":
				System.out.println("lpq - int: "+Integer.parseInt(valor));
				// int values are parsed as Integer, so text beyond that range fails, but they are
				// bound with setLong.
				preparedSttmDB.setLong(indice, Integer.parseInt(valor));
				break;
			case "long":
				System.out.println("lpq - long: "+Long.parseLong(valor));
				preparedSttmDB.setLong(indice, Long.parseLong(valor));
				break;
			case "double":
				System.out.println("lpq - double: "+Double.parseDouble(valor));
				preparedSttmDB.setDouble(indice, Double.parseDouble(valor));
				break;
			case "timestamp":
				System.out.println("lpq - fecha en timestamp "+valor);
				try {
					// Timestamp.valueOf expects yyyy-mm-dd hh:mm:ss with an optional fraction.
					// Other text is printed and left unbound.
					preparedSttmDB.setTimestamp(indice, java.sql.Timestamp.valueOf(valor));	
				} catch (Exception e) {
					e.printStackTrace();
				}

			break;
			case "date":
				// Dashes and slashes are stripped first, so yyyy-MM-dd and yyyy/MM/dd both reach
				// the parser as yyyyMMdd. Text that still fails to parse binds null.
				SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyyMMdd");
				Date nuevaFecha = null;
				String fecha =valor.replace("-", "").replace("/","");
				java.sql.Date sqlDate = null;
				try {
					nuevaFecha = formatoFecha.parse(fecha);
					System.out.println("Fecha Ingresada:"+fecha+"nFecha Convertida a Date:"+nuevaFecha);
					sqlDate = new java.sql.Date(nuevaFecha.getTime()); 			
					preparedSttmDB.setDate(indice, sqlDate);	
				} catch (Exception ex) {
					preparedSttmDB.setString(indice, null);	
				}
			break;
			// With tipo "null", the value names the SQL type of the null: string, int and date map
			// to VARCHAR, INTEGER and DATE. Any other value is bound as that text itself.
			case "null":
				System.out.println("lpq - null: "+valor);
				switch (valor) {
					case "string":
						preparedSttmDB.setNull(indice,java.sql.Types.VARCHAR);
					break;
					
					case "int":
						preparedSttmDB.setNull(indice,java.sql.Types.INTEGER);
					break;
	
					case "date":
						preparedSttmDB.setNull(indice,java.sql.Types.DATE);
					break;

					default:
						preparedSttmDB.setString(indice, valor);
					break;
	
				}
				break;
			
			}
			
		} catch (Exception e) {
			
		}
		
	}

	// Una condicion is solo compara con null o not null, nunca con el texto que trae
	private static String valorIs(Object valor) {
		// Any value other than exactly "not null", including null or a different letter case,
		// yields null.
		return "not null".equals(valor) ? "not null" : "null";
	}

	/**
	 * Callers can test this after construction to know whether a connection was obtained.
	 */
	public boolean isEstado() {
		return estado;
	}

	/**
	 * listarTablaFuente uses this to decide on the unaccent comparison. It returns null when the
	 * no-argument constructor stopped at the license check.
	 */
	public String getDbType() {
		return dbType;
	}
	
	
}
