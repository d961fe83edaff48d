/*
 * Builds SQL from JSON parameter objects and runs it over one JDBC connection per instance, which
 * the constructor opens for SQL Server or PostgreSQL. Each method turns "tabla", "campos" and
 * "condiciones" entries into text with ? placeholders. setPrepared then binds each value by a type
 * name into the shared preparedSttmDB, so binding must follow the prepareStatement call of the
 * same method. Replies are JSONObjects with "resultado", "mensaje" and a text "codigoDB".
 * Auto-commit is off: the write methods commit or roll back themselves, or leave the transaction
 * to ejecutarPaquete, and many methods close the connection, which nothing here reopens.
 */
package com.pos.db;

import com.pos.util.Cadena;
import com.pos.util.FuncionesFecha;
import com.pos.util.LogSincronizacion;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/*
 * Clase que encapsula la conexion y ejecuciÃ³n de consultas a la Base de Datos
 */
public class DataBase {
	/**
	 * Chooses the driver in conectarDB ("sqlserver" or "pgsql") and the paging syntax in the
	 * listing methods, which only know "pgsql" and "mysql"; with any other value no limit clause
	 * is added.
	 */
	private String dbType;
	private String dbName;
	private String usuario;
	private String password;
	private String host;
	private int puerto;
	private String instancia;
	public String jsonParametros;
	private String driver;
	private String connectionString;
	/**
	 * Single connection shared by every method. It is set up with auto-commit off and with cursors
	 * that close at commit, and it stays null when all connection attempts fail.
	 */
	private Connection conexionDB;
	private Statement sttmDBConsulta;
	private Statement sttmDBAccion;
	/**
	 * Statement most recently prepared by any method. setPrepared binds into whatever this holds,
	 * and nested calls replace it, such as consultar inside a listing or contarRegistros inside
	 * actualizarGeneral.
	 */
	private PreparedStatement preparedSttmDB;
	/**
	 * Becomes true once a connection is obtained; it stays false if all six attempts fail and is
	 * not reset when a method closes the connection.
	 */
	private boolean estado;
	LogSincronizacion logImportacion = new LogSincronizacion();

	/**
	 * Connects inside the constructor, so creating an instance can block: each failed attempt is
	 * followed by a 20 second pause, up to six attempts, about two minutes plus connect time.
	 * Callers should check isEstado before use, because a failed connection leaves conexionDB
	 * null.
	 */
	public DataBase(String type, String name, String usuario, String password, String host, int puerto){
		this.dbType = type;
		this.dbName = name;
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

	private void conectarDB(){
		// Cadena que se muestra en consola, sin la clave
		String connectionStringLog = null;
		// An unrecognised type leaves driver null, so Class.forName fails on every pass and the
		// loop uses up all six attempts before giving up.
		switch(dbType){
		case "sqlserver":
			driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
			// SQL Server gets the credentials inside the URL as well as through getConnection.
			// connectionStringLog holds the same text with the password masked, so the console
			// line below does not show it.
			connectionString= "jdbc:sqlserver://"+host+":"+puerto+";databaseName="+dbName+";user="+usuario+";password="+password;
			connectionStringLog = "jdbc:sqlserver://"+host+":"+puerto+";databaseName="+dbName+";user="+usuario+";password=****";
			break;
		case "pgsql":
			driver = "org.postgresql.Driver";
			// The PostgreSQL URL carries no credentials, which are passed to getConnection
			// instead, so it can be printed unchanged.
			connectionString = "jdbc:postgresql://"+host+":"+puerto+"/"+dbName;
			connectionStringLog = connectionString;
			break;
		}
		System.out.println("lpq driver://"+connectionStringLog);
		boolean blnConexionOK = false;
		int intIntentos = 0;							
		// Retry loop of at most six tries; each failure, the last one included, waits 20 seconds
		// before the loop test runs again.
		while(!blnConexionOK && intIntentos < 6){
			try{
				//Cargo el Driver correspondiente, para la conexion
				Class.forName(driver);
				//Realizo la conexion a la base de datos
				conexionDB = DriverManager.getConnection(connectionString,usuario,password);
				// Closing cursors at commit means any ResultSet still open is closed when a write
				// method commits; with auto-commit off, nothing is written until commit is called
				// explicitly.
				conexionDB.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
				conexionDB.setAutoCommit(false);
				sttmDBConsulta = conexionDB.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				sttmDBAccion = conexionDB.createStatement();

				if(conexionDB==null){
					System.out.println("Error en la conexion");
					estado = false;
					intIntentos++;
					try{
						Thread.sleep(20000); //Pausa de 20 segundos
					}catch(Exception e){
						logImportacion.escribirLog("importacionPos", "Error en try de reintento de conexion", e);
					}
				}else{
					System.out.println("Conectado a base de datos");
					estado = true;
					blnConexionOK = true; // Salgo del while
				} // Fin if
			}catch(Exception e){
				logImportacion.escribirLog("sincronizacion", "Error en la conexion a "+driver, e);
				intIntentos++;
				System.out.println("Problema en la conexiÃ³n a: "+driver+e.getMessage()+" - codigo Error: "+e.toString());
				try{
					Thread.sleep(20000); //Pausa de 20 segundos
				}catch(Exception e1){
					logImportacion.escribirLog("importacionPos", "Error en try de reintento de conexion", e1);
				}
			} // Fin try
		} // Fin While
		// After six failures only a log entry is written; no exception reaches the caller, who
		// learns of the failure through isEstado.
		if(!blnConexionOK){
			logImportacion.escribirLog("sincronizacion", "No fue posible establecer la conexion con la base de datos", null);
			System.out.println("lpq - Base de datos no conectada");
		}
	} // Fin funcion conectarDB

	/**
	 * Runs a select built from "tabla", the string array "campos" and "condiciones" (objects with
	 * campo, valor, tipo and operador). The reply has codigoDB "3" with the row values in
	 * "salidaConsulta", "4" when nothing is found, or "2" on any exception. The where clause is
	 * always written, so at least one condition is required: with none the text ends in " where "
	 * and the query falls into the "2" branch. cerrarConexion false keeps the connection open for
	 * the listing methods that use this as a lookup.
	 */
	public JSONObject consultar(JSONObject joParametros, boolean cerrarConexion){
		JSONObject joRespuesta = new JSONObject();
		JSONObject joCondicion =  new JSONObject();
		JSONObject joRS = new JSONObject();
		JSONArray jaCondiciones = new JSONArray();
		String tabla = (String) joParametros.get("tabla");
		JSONArray jaArrayCampos = (JSONArray) joParametros.get("campos");
		String[] arrayCampo = new String[jaArrayCampos.size()];
		Iterator<String> campo = jaArrayCampos.iterator();
		String select = "";
		String separador = "";
		int i=0;
		// Joins the fields with commas, e.g. ["id", "nombre as n"] becomes "id, nombre as n";
		// arrayCampo keeps them so the row can be read later.
		while(campo.hasNext()){
			arrayCampo[i] = campo.next();
			select  += separador + arrayCampo[i];
			i++;
			separador = ", ";
		}

		// Arma las condiciones (where)
		jaCondiciones = (JSONArray) joParametros.get("condiciones");
		Iterator<JSONObject> joIterator = jaCondiciones.iterator();
		i=0;
		String[] campoCondicion = new String[jaCondiciones.size()];
		String[] valorCondicion = new String[jaCondiciones.size()];
		String[] tipoCondicion = new String[jaCondiciones.size()];
		String[] operadorCondicion = new String[jaCondiciones.size()];
		String condicion = "";
		separador = "";
		while(joIterator.hasNext()){
			joCondicion = joIterator.next();
			campoCondicion[i] = (String) joCondicion.get("campo");
			valorCondicion[i] = (String) joCondicion.get("valor");
			tipoCondicion[i] = (String) joCondicion.get("tipo");
			operadorCondicion[i] = (String) joCondicion.get("operador");
			// The operator must be exactly " in " with its spaces. Its comma-separated value gets
			// one placeholder per item: "A,B,C" yields "(?,?,?)", giving "estado  in (?,?,?)".
			if(operadorCondicion[i].equals(" in ")){
				String[] arrayIn = valorCondicion[i].split(",");
				String valoresIn = "(";
				String separadorIn = "";
				for(int j = 0; j < arrayIn.length; j++){
					valoresIn = valoresIn + separadorIn + "?";
					separadorIn = ",";
				}
				valoresIn = valoresIn + ")";
				condicion = condicion + separador + campoCondicion[i] + " " + operadorCondicion[i] + valoresIn;
			}else{
				// Any other operator gets one placeholder, e.g. "id = ? ", and conditions are
				// joined with " and ".
				condicion = condicion + separador + campoCondicion[i] + " " + operadorCondicion[i] +  " ? ";
			}
			separador = " and ";
			i++;
		}
		// fin arma las condiciones (where)

		String query = "select " + select + " from " + tabla + " where " + condicion;
		System.out.println("lpq - query: "+query);

		try{
			preparedSttmDB = conexionDB.prepareStatement(query,ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY,ResultSet.CLOSE_CURSORS_AT_COMMIT);

			// k counts placeholders, not conditions, because an in expands to several. For [estado
			// in "A,B", id = "5"] the values bind as A to 1, B to 2 and 5 to 3, matching the text
			// built above.
			int k = 1;
			for(i = 0; i < valorCondicion.length; i++){
				// Cada valor del in se enlaza en su ?
				if(operadorCondicion[i].equals(" in ")){
					for(String valorIn : valorCondicion[i].split(",")){
						setPrepared(k, valorIn, tipoCondicion[i]);
						k++;
					}
					continue;
				}
				setPrepared(k, valorCondicion[i], tipoCondicion[i]);
				k++;
			}

			ResultSet rs = preparedSttmDB.executeQuery();

			// Every row overwrites the same joRS keys, so when several rows match, the reply holds
			// the last row's values. hayNull turns false once any column of any row is non-null;
			// if all are null the reply is "Sin registros" with code "4" even though rows exist.
			if(rs.next()){
				boolean hayNull = true;
				do{					
					for(i = 0; i < arrayCampo.length; i++){
						String campoQuery = arrayCampo[i];
						// Se separa por si se utilizo "as"
						String[] arrayCampoQuery = arrayCampo[i].split(" as ");
						// The split is case-sensitive and needs the surrounding spaces, so "nombre
						// AS n" stays whole and is looked up by that full text.
						if(arrayCampoQuery.length == 2){
							// Los campos que tienen una relacion "as" se obtienen mediante las palabra despues de as
							campoQuery = arrayCampoQuery[1];	
						}
						joRS.put(campoQuery, rs.getString(campoQuery));	
						String valorQuery = rs.getString(campoQuery);
						if(valorQuery != null){
							hayNull = false;
						}
					}
					// Advancing here both moves to the next row and detects the end; at the end
					// the reply is decided and the loop exits through break.
					if(!rs.next()){
						if(hayNull){
							joRespuesta.put("resultado", false);
							joRespuesta.put("mensaje", "Sin registros");
							joRespuesta.put("codigoDB", "4");
						}else{
							joRespuesta.put("resultado", true);
							joRespuesta.put("mensaje", "salida ok");
							joRespuesta.put("codigoDB", "3");
							joRespuesta.put("salidaConsulta", joRS);
						}
						break;
					}
				}while(true);
			}else{
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "No existen registros");
				joRespuesta.put("codigoDB", "4");
			}

		}catch(Exception e){
			logImportacion.escribirLog("importacion", "Error en la recuperacion de los campos", e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en la consulta " + e.getMessage());
			joRespuesta.put("codigoDB", "2");
			e.printStackTrace();
		}finally{
			// Closing is optional so listing methods can call this once per row without losing
			// their own connection; when it is true, this instance cannot run another query.
			if(cerrarConexion){
				try{
					conexionDB.close();
				}catch(SQLException e){
					logImportacion.escribirLog("importacion", "Error en el cierre de la conexion a la Base de Datos", e);
				}
			}
		}
		return joRespuesta;
	}

	/**
	 * Counts rows by jumping to the last one and reading its number, then rewinds with beforeFirst
	 * so the caller's next() still starts at the first row. The ResultSet must be scrollable, as
	 * the TYPE_SCROLL_INSENSITIVE statements in this class are. An empty result or an SQLException
	 * gives 0.
	 */
	public int contarRegistros(ResultSet rs){
		int cantidadRegistros = 0;
		try{
			if (rs.last()){
				cantidadRegistros = rs.getRow();
				rs.beforeFirst();
			}
		}catch(SQLException e){
			logImportacion.escribirLog("importacion", "Error trayendo cantidad de registros", e);
			System.err.println("Error trayendo cantidad de registros: "+e.getMessage());
		}
		return cantidadRegistros;
	}

	/**
	 * Runs select count(*) on "tabla" with the given conditions and returns the count, or 0 when
	 * the query fails, so a caller cannot tell an error from an empty table. Each condition binds
	 * exactly one value: in, is and between get no special handling here.
	 */
	public int contarRegistros(JSONObject joParametros, boolean cerrarConexion){
		int totalRegistros = 0;
		int totalCondiciones = 0;
		JSONObject joTablaHija = new JSONObject();
		JSONObject joCondicion =  new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaCampos = new JSONArray();
		String arrayValor[] = null;
		String arrayCampos[] = null;
		String arrayValoresComparacion[] = null;
		String tabla = (String) joParametros.get("tabla");

		// Inicia armar condiciones
		jaCondiciones = (JSONArray) joParametros.get("condiciones");
		Iterator<JSONObject> joIterator = jaCondiciones.iterator();
		int i = 0;
		String[] campoCondicion = new String[jaCondiciones.size()];
		String[] valorCondicion = new String[jaCondiciones.size()];
		String[] tipoCondicion = new String[jaCondiciones.size()];
		String[] operadorCondicion = new String[jaCondiciones.size()];
		String condicion = "";
		String separador = "";
		while(joIterator.hasNext()){
			joCondicion = joIterator.next();
			campoCondicion[i] = (String) joCondicion.get("campo");
			valorCondicion[i] = (String) joCondicion.get("valor");
			tipoCondicion[i] = (String) joCondicion.get("tipo");
			operadorCondicion[i] = (String) joCondicion.get("operador");
			condicion = condicion + separador + campoCondicion[i] + " " + operadorCondicion[i] +  " ? ";
			separador = " and ";
			i++;
		}
		// fin arma condiciones
		if(condicion.length() > 1){
			// Without conditions the where is dropped and the whole table is counted. With one,
			// e.g. codigo = ?, the text becomes "select count(*) as totalRegistros from t where
			// codigo = ? ".
			condicion = " where " + condicion;
		}

		String query = "select count(*) as totalRegistros from " + tabla + condicion;
		System.out.println("lpq - query: "+query);

		try{
			preparedSttmDB = conexionDB.prepareStatement(query,ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY,ResultSet.CLOSE_CURSORS_AT_COMMIT);
			// Incia prepared
			for(i = 0; i < valorCondicion.length; i++){
				setPrepared(i+1, valorCondicion[i], tipoCondicion[i]);
			}

			ResultSet rs = preparedSttmDB.executeQuery();
			if(rs.next()){
				// Read by the alias given in the select, so this label must stay in step with the
				// query text.
				totalRegistros = rs.getInt("totalRegistros");
			}
		}catch(Exception e){
			logImportacion.escribirLog("importacion", "Error en la recuperacion de campos", e);
			System.err.println("Error en la recuperacion de los campos: "+e.getMessage());
		}finally{
			if(cerrarConexion){
				try{
					conexionDB.close();
				}catch(SQLException e){
					logImportacion.escribirLog("importacion", "Error en cierre de conexion a Base de Datos", e);
				}
			}
		}
		return totalRegistros;
	}

	/**
	 * Lists rows as a JSON array under "jsonResultado". Each campos entry is an object with campo,
	 * tipo and fuente. Conditions support " in ", " is ", " between ", " rummage ", operators
	 * starting with "subQuery " and plain operators, and empty condition objects are skipped while
	 * the text is built. groupBy, orderBy, limiteInicio and cantidadRegistros are optional. The
	 * connection is closed once the query has run or failed, so an instance serves one listing.
	 */
	public JSONObject listarTabla(JSONObject joParametros){
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		String strTabla = (String) joParametros.get("tabla");
		String strReemplazosShow = "";

		// Inicia arma campo
		jaCampos = (JSONArray) joParametros.get("campos");
		jaCondiciones = (JSONArray) joParametros.get("condiciones");
		String strSeparador = "";
		String strQuery = "select ";

		Iterator<JSONObject> iteratorCampo = jaCampos.iterator();
		while(iteratorCampo.hasNext()){
			JSONObject joFilaCampo = iteratorCampo.next();
			String strCampo = (String) joFilaCampo.get("campo");
			// Boolean columns get the ::text cast so they come back as text; the "::" split
			// further down reads them by the name before the cast.
			if(joFilaCampo.get("tipo").equals("boolean")){
				strCampo += "::text";
			}
			strQuery = strQuery + strSeparador + strCampo;
			strSeparador = ", ";			
		}
		strQuery = strQuery + " from " + strTabla;
		// Fin arma campo
		// Inicia arma condicion
		if(jaCondiciones.size() > 0){
			strQuery = strQuery + " where ";
			String strSeparadorWhere = "";
			Iterator<JSONObject> iteratorCondiciones = jaCondiciones.iterator();
			while(iteratorCondiciones.hasNext()){
				JSONObject joCondicion = iteratorCondiciones.next();
				if(!joCondicion.isEmpty()){
					if(joCondicion.get("operador").equals(" in ")){
						String strValoresIn = "(";
						String strSeparadorIn = "";
						String[] strArrayIn = joCondicion.get("valor").toString().split(",");
						for(String strValor : strArrayIn){
							strValoresIn = strValoresIn + strSeparadorIn + "?";
							strSeparadorIn = ",";
						}
						strValoresIn = strValoresIn + ")";

						// For " in " the operator is written with no extra space added: campo
						// "estado" with value "A,B" gives "estado in (?,?)".
						strQuery = strQuery + strSeparadorWhere + joCondicion.get("campo") + joCondicion.get("operador") + strValoresIn;
					}else if(joCondicion.get("operador").equals(" is ")){
						// No placeholder is written here. valorIs gives "not null" only for that
						// exact value and "null" for anything else, so a condition such as "fecha
						// is null" never binds a value.
						strQuery = strQuery + strSeparadorWhere + joCondicion.get("campo") + joCondicion.get("operador") + valorIs(joCondicion.get("valor"));
					}else if(joCondicion.get("operador").equals(" between ")){
						// Between takes two placeholders, which the binding loop fills from the
						// comma-separated value, e.g. "10,20" binds 10 and then 20.
						strQuery = strQuery + strSeparadorWhere + joCondicion.get("campo") + joCondicion.get("operador") + " ? and ? ";
					}else if(joCondicion.get("operador").toString().startsWith("subQuery ")){
						// The operator text after the "subQuery" word and the raw valor are
						// written into the SQL as they are, with no placeholder. E.g. operador
						// "subQuery in " and valor "(select id from t)" give "id in (select id
						// from t)".
						strQuery = strQuery + strSeparadorWhere + joCondicion.get("campo") + joCondicion.get("operador").toString().replace("subQuery", "") + joCondicion.get("valor");
					}else if(joCondicion.get("operador").toString().equals(" rummage ")){
						// Rummage splits the value on single spaces and requires every word: "rojo
						// grande" on nombre gives "nombre like ? and nombre like ? ", bound later
						// as "%rojo%" and "%grande%".
						String[] strArrayValor = joCondicion.get("valor").toString().split(" ");
						for(String strValor : strArrayValor){
							strQuery = strQuery + strSeparadorWhere + joCondicion.get("campo") + " like ? ";
							strSeparadorWhere = " and ";
						}
					}else{
						strQuery = strQuery + strSeparadorWhere + joCondicion.get("campo") + " " + joCondicion.get("operador") + " ? " ;
					}
					strSeparadorWhere = " and ";
				}
			}
		}
		// Fin arma condicion

		// Arma groupBy
		String strGroupBy = " ";
		// A missing groupBy throws on length() and is logged, falling back to a blank; an empty
		// string adds nothing. orderBy below follows the same pattern and has no separate
		// direction.
		try{
			strGroupBy = (String) joParametros.get("groupBy");
			if(strGroupBy.length() > 0){
				strGroupBy = " group by "+strGroupBy; 
			}
		}catch(Exception e){
			logImportacion.escribirLog("importacion", "Error en groupBy", e);
			strGroupBy = " ";
		}
		// Fin arma groupBy

		// Arma orderBy
		String strOrderBy = " ";
		try{
			strOrderBy = (String) joParametros.get("orderBy");
			if(strOrderBy.length() > 0){
				strOrderBy = " order by "+strOrderBy; 
			}
		}catch(Exception e){
			logImportacion.escribirLog("importacion", "Error en orderBy", e);
			strOrderBy = " ";
		}
		// Fin arma orderBy

		// Arma limit
		String strLimite = "";
		int intLimiteInicio = 0;
		try{
			// json-simple parses JSON integers as Long, hence the double cast. A missing key or a
			// non-integer value leaves 0 and prints a stack trace.
			intLimiteInicio = (int) (long) joParametros.get("limiteInicio");
		}catch(Exception e){
			e.printStackTrace();
		}
		int intCantRegistros = 0;
		try{
			intCantRegistros = (int) (long) joParametros.get("cantidadRegistros");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Paging needs cantidadRegistros above 0. With limiteInicio 20 and cantidadRegistros 10,
		// pgsql gets " limit 10 offset 20 " and mysql " limit 20, 10 ".
		if(intCantRegistros > 0){
			switch(dbType){
			case "pgsql":
				strLimite = " limit "+intCantRegistros+" offset "+intLimiteInicio+" "; 
				break;
			case "mysql":
				strLimite = " limit "+intLimiteInicio+", "+intCantRegistros+" "; 
				break;
			}
		}
		// Fin arma limit

		strQuery = strQuery + strGroupBy + strOrderBy +strLimite;
		
		System.out.println("lpq - query listarTablaSA: "+strQuery);
		try{
			preparedSttmDB = conexionDB.prepareStatement(strQuery,ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY,ResultSet.CLOSE_CURSORS_AT_COMMIT);
			// Incia prepared (WHERE)

			if(jaCondiciones.size() > 0){
				// k follows the placeholder order of the text built above. Each branch leaves k on
				// its last placeholder and the k++ at the end of the loop moves to the next one.
				// For " in " with "a,b,c" starting at k 1, the values go to 1, 2 and 3; k reaches
				// 4, drops back to 3, and the final step makes it 4.
				int k = 1;
				String strSeparadorShow = "";
				Iterator<JSONObject> iteratorCondiciones = jaCondiciones.iterator();
				while(iteratorCondiciones.hasNext()){
					JSONObject joCondicion = iteratorCondiciones.next();
					if(joCondicion.get("operador").equals(" in ")){
						String[] strArrayIn = joCondicion.get("valor").toString().split(",");
						String strValor;
						for(String strValoresIn : strArrayIn){
							strValor = strValoresIn; 
							setPrepared(k, strValor, (String) joCondicion.get("tipo"));
							// strReemplazosShow only collects bound values for the error log in
							// the catch below; it has no effect on the query.
							strReemplazosShow = strReemplazosShow + strSeparadorShow + strValor; 
							k++;
						}
						k--;
					}else if(joCondicion.get("operador").equals(" between ")){
						// Between binds two placeholders and relies on the shared k++ after the
						// branch to step past the second. A value without a comma throws on index
						// 1 and ends in the error reply.
						String[] strArrayBetween = joCondicion.get("valor").toString().split(",");
						setPrepared(k, strArrayBetween[0], (String) joCondicion.get("tipo"));
						strReemplazosShow = strReemplazosShow + strSeparadorShow + strArrayBetween[0]; 
						strSeparadorShow = ",";						
						k++;
						setPrepared(k, strArrayBetween[1], (String) joCondicion.get("tipo"));
						strReemplazosShow = strReemplazosShow + strSeparadorShow + strArrayBetween[1]; 
						strSeparadorShow = ",";						
					}else if(joCondicion.get("operador").toString().equals(" rummage ")){
						String[] strArrayValor = joCondicion.get("valor").toString().split(" ");
						for(String strValor : strArrayValor){
							setPrepared(k, "%"+strValor+"%", (String) joCondicion.get("tipo"));	
							strReemplazosShow = strReemplazosShow + strSeparadorShow + strValor; 
							strSeparadorShow = ",";						
							k++;
						}
						k--;
					}else if(joCondicion.get("operador").equals(" is ")){
						// La condicion is no lleva parametros
						continue;
					}else if(joCondicion.get("operador").toString().startsWith("subQuery ")){
						// La subconsulta no lleva parametros
						continue;
					}else{
						// Plain operators bind their single value at k. The is and subQuery
						// branches above skip the final k++ with continue because they wrote no
						// placeholder.
						setPrepared(k, (String) joCondicion.get("valor"), (String) joCondicion.get("tipo")); 
						strReemplazosShow = strReemplazosShow + strSeparadorShow + joCondicion.get("valor"); 
						strSeparadorShow = ",";						
					}
					k++;
				}
			}
			// fin incia prepared (WHERE)

			ResultSet rs = preparedSttmDB.executeQuery();		
			// Counting rewinds the cursor, so the rs.next() below still sees the first row.
			int totalRegistros = contarRegistros(rs);
			String[] arrayResultado = new String[totalRegistros];
			JSONArray jaResultado = new JSONArray();
			if(rs.next()){
				joRespuesta.put("resultado", true);
				do{
					JSONObject joRS = new JSONObject();
					// Inicia resultado (SELECT)
					iteratorCampo = jaCampos.iterator();

					while(iteratorCampo.hasNext()){
						JSONObject joCampo = iteratorCampo.next();
						String strCampoQuery = (String) joCampo.get("campo");
						// Se separa por si se utilizo "as"
						String[] strArrayCampoQuery = joCampo.get("campo").toString().split(" as ");
						if(strArrayCampoQuery.length == 2){
							// Los campos que tienen una relacion "as" se obtienen mediante las palabra despues de as
							strCampoQuery = strArrayCampoQuery[1];	
						}
						// Fin separar

						// Se separa por si se utilizo "::"
						strArrayCampoQuery = joCampo.get("campo").toString().split("::");
						// The "::" split runs second and, when it matches, replaces the name found
						// by the alias split, so the boolean field "activo::text" is read as
						// "activo".
						if(strArrayCampoQuery.length == 2){
							// Los campos que tienen se obtienen mediante los primeros campos antes de ::
							strCampoQuery = strArrayCampoQuery[0];	
						}
						// Fin separar

						String strValorQuery = rs.getString(strCampoQuery);
						// Every campos entry must carry a fuente object, left empty when the raw
						// value is wanted; a non-empty one translates the value. With tipo "array"
						// the value is matched against each clave and replaced by its valor; when
						// no clave matches, the field is left out of the row.
						if(!((JSONObject) joCampo.get("fuente")).isEmpty()){
							JSONObject joFuente = (JSONObject) joCampo.get("fuente");
							if(joFuente.get("tipo").equals("array")){
								JSONArray jaArrayFuente = (JSONArray) joFuente.get("array");
								String claveAF = null;
								String valorAF = null;
								Iterator<JSONObject> iteratorFuente = jaArrayFuente.iterator();
								while(iteratorFuente.hasNext()){
									JSONObject joAF = iteratorFuente.next();
									claveAF = (String) joAF.get("clave");
									if(claveAF.equals(strValorQuery)){
										joRS.put(strCampoQuery, joAF.get("valor"));
										break;
									}
								}
							}
							// With tipo "bd" the value is looked up by a nested consultar: select
							// fuente.campo from fuente.tabla where fuente.id = value, bound with
							// the field's own tipo. cerrarConexion false keeps the connection open
							// for the remaining rows, and a failed or empty lookup keeps the raw
							// value.
							if(joFuente.get("tipo").equals("bd")){
								JSONObject joConsultaFuente = new JSONObject();
								JSONObject joCondicion = new JSONObject();
								JSONObject joResultadoFuente = new JSONObject();
								JSONArray jaCamposBD = new JSONArray();
								JSONArray jaCondicionesBD = new JSONArray();
								jaCamposBD.add(joFuente.get("campo"));
								joCondicion.put("campo", joFuente.get("id"));
								joCondicion.put("valor", strValorQuery);
								joCondicion.put("tipo",  joCampo.get("tipo"));
								joCondicion.put("operador", "=");
								jaCondicionesBD.add(joCondicion);
								joConsultaFuente.put("tabla", joFuente.get("tabla"));
								joConsultaFuente.put("campos", jaCamposBD);
								joConsultaFuente.put("condiciones", jaCondicionesBD);
								joResultadoFuente = consultar(joConsultaFuente, false);
								if((boolean) joResultadoFuente.get("resultado")){
									JSONObject joSalidaConsulta = (JSONObject) joResultadoFuente.get("salidaConsulta");
									joRS.put(strCampoQuery, joSalidaConsulta.get(joFuente.get("campo")));
								}else{
									joRS.put(strCampoQuery, strValorQuery);
								}
							}
						}else{
							joRS.put(strCampoQuery, strValorQuery);
						}
					}
					// Fin resultado (SELECT)
					jaResultado.add(joRS);
				}while(rs.next());
				joRespuesta.put("jsonResultado", jaResultado);
			}else{
				System.out.println("lpq - No selecciono registros del query: "+strQuery);
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Sin datos");
				joRespuesta.put("codigoDB", "4");
			}
		}catch(Exception e){
			logImportacion.escribirLog("importacion", "Error en la recuperacion de campos: "+strQuery+" valores: "+strReemplazosShow, e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en la recuperacion de campos");
			joRespuesta.put("codigoDB", "2");
		}
		// The connection is closed here after both success and failure, so the instance cannot
		// serve another query.
		try{
			conexionDB.close();
		}catch(SQLException e){
			logImportacion.escribirLog("importacion", "Error en el cierre de la conexion a Base de datos", e);
		}
		return joRespuesta;
	}

	/**
	 * Same listing as listarTabla, with a smaller set of conditions (in, is, between and plain
	 * operators) and parameters in a different shape. Conditions are kept in index-aligned arrays,
	 * orderBy is required and followed by the "orden" text, and the paging bounds arrive as
	 * numeric strings. Columns are read with only the " as " alias split, with no boolean cast or
	 * "::" handling. Rows go to "jsonResultado" and the connection is closed at the end.
	 */
	public JSONObject listarTablaCA(JSONObject joParametros){
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampo = new JSONArray();
		JSONArray jaCondicion = new JSONArray();
		boolean existeCondicion = false;
		String tabla = "";
		String reemplazosShow = "";
		String separadorShow = "";

		tabla = (String) joParametros.get("tabla");

		// Inicia arma campo
		jaCampo = (JSONArray) joParametros.get("campos");
		Iterator<JSONObject> joIterator = jaCampo.iterator();
		String[] arrayCampo = new String[jaCampo.size()];
		String[] arrayTipoCampo = new String[jaCampo.size()];
		String[] arrayValorCampo = new String[jaCampo.size()];
		JSONObject[] joFuenteCampo = new JSONObject[jaCampo.size()];
		boolean[] arrayBuscarFuente = new boolean[jaCampo.size()];
		int i=0;
		while(joIterator.hasNext()){
			JSONObject joCampo = joIterator.next();
			arrayCampo[i] = (String) joCampo.get("campo");
			arrayTipoCampo[i] = (String) joCampo.get("tipo");
			joFuenteCampo[i] = (JSONObject) joCampo.get("fuente");
			i++;
		}
		// Fin arma campo

		// Inicia arma condicion
		jaCondicion = (JSONArray) joParametros.get("condiciones");
		joIterator = jaCondicion.iterator();
		String[] arrayCampoCondicion = new String[jaCondicion.size()];
		String[] arrayValorCondicion = new String[jaCondicion.size()];
		String[] arrayTipoCondicion = new String[jaCondicion.size()];
		String[] arrayOperadorCondicion = new String[jaCondicion.size()];
		i=0;
		while(joIterator.hasNext()){
			JSONObject joCondicion = joIterator.next();
			// Empty condition objects leave null slots at their index, since i advances either
			// way; existeCondicion records whether any real condition was seen.
			if(!joCondicion.isEmpty()){
				existeCondicion = true;
				arrayCampoCondicion[i] = (String) joCondicion.get("campo");
				arrayValorCondicion[i] = (String) joCondicion.get("valor");
				arrayTipoCondicion[i] = (String) joCondicion.get("tipo");
				arrayOperadorCondicion[i] = (String) joCondicion.get("operador");
			}
			i++;
		}
		// Fin arma condicion
		String separador = "";
		String query = "select ";

		// arma la parte select del query
		for(int j = 0; j < arrayCampo.length; j++){
			query  = query + separador + arrayCampo[j];
			separador = ", ";
		}
		query = query + " from " + tabla;
		// fin select

		// arma los where de la busqueda
		if(existeCondicion){
			// The where keyword is emitted once: it is cleared after the first condition, and
			// later conditions are joined with " and ".
			String where = " where ";
			separador = "";
			for(int j = 0; j < arrayCampoCondicion.length; j++){
				if(arrayOperadorCondicion[j].equals(" in ")){
					String[] arrayIn = arrayValorCondicion[j].split(",");
					String valoresIn = "(";
					String separadorIn = "";
					for(int k = 0; k < arrayIn.length; k++){
						valoresIn = valoresIn + separadorIn + "?";
						separadorIn = ",";
					}
					valoresIn = valoresIn + ")";
					query = query + where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + valoresIn;
				}else if(arrayOperadorCondicion[j].startsWith(" is ")){
					System.out.println("lpq - entra a is ");
					query = query + where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + " " + valorIs(arrayValorCondicion[j]);
				}else if(arrayOperadorCondicion[j].equals(" between ")){
					query = query + where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + " ? and ? ";
				}else{
					query = query + where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + " ? ";
				}
				where = "";
				separador = " and ";
			}
		}
		// fin where

		// arma group by
		String groupBy;
		try{
			groupBy = (String) joParametros.get("groupBy");
		}catch(Exception e){
			logImportacion.escribirLog("importacion", "Error en asignacion de groupBy", e);
			groupBy = " ";
		}
		try{
			if(groupBy.length() > 0){
				groupBy = " group by " + groupBy; 
			}
		}catch(Exception e){
			logImportacion.escribirLog("importacion", "Error en asignacion de groubBy", e);
			groupBy = " ";
		}
		// fin group by

		// arma order by
		String orderBy = (String) joParametros.get("orderBy");
		// orderBy must be present, or length() throws out of the method before any query runs; an
		// empty string drops ordering. The orden text is appended after it, e.g. "nombre" and
		// "desc" give " order by nombre desc".
		String orden = " " + (String) joParametros.get("orden");
		if(orderBy.length()>0){
			orderBy = " order by " + orderBy + orden;
		}else{
			orderBy = "";
		}
		// fin order by

		// arma limits
		String limite = "";
		// The bounds are strings here, parsed with Integer.parseInt, so a missing or non-numeric
		// value throws out of the method. limiteFin is a row count, not an end index: "20" and
		// "10" give pgsql " limit 10 offset 20 ".
		int limiteInicio = Integer.parseInt((String) joParametros.get("limiteInicio"));
		int limiteFin = Integer.parseInt((String) joParametros.get("limiteFin"));
		if(limiteFin > 0){
			switch(dbType){
			case "mysql":
				limite = " limit " + limiteInicio + ", " + limiteFin + " ";
				break;
			case "pgsql":
				limite = " limit " + limiteFin + " offset " + limiteInicio + " ";
				break;
			}
		}
		// fin limits

		query = query + groupBy + orderBy + limite;
		System.out.println("lpq - dbName: "+dbName+" query: "+query);

		try{
			preparedSttmDB = conexionDB.prepareStatement(query,ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY,ResultSet.CLOSE_CURSORS_AT_COMMIT);
			// Binding follows the same k scheme as listarTabla. In values take consecutive indexes
			// with the k-- compensation, between binds k and k+1, and is skips the shared k++
			// because it wrote no placeholder.
			if(existeCondicion){
				int k = 1;
				separadorShow = "";
				for(i = 0; i < arrayTipoCondicion.length; i++){
					if(arrayOperadorCondicion[i].equals(" in ")){
						System.out.println("lpq - entra a in en prepared");
						String[] arrayIn = arrayValorCondicion[i].split(",");
						for(int l = 0; l < arrayIn.length; l++){
							setPrepared(k, arrayIn[l], arrayTipoCondicion[i]);
							reemplazosShow = reemplazosShow + separadorShow  + arrayIn[l];
							separadorShow = ",";
							k++;
							System.err.println("lpq - arrayIn: "+arrayIn[l]);
						}
						// Compensa el incremento que se hace al final de cada condicion
						k--;
					}else if(arrayOperadorCondicion[i].equals(" between ")){
						String[] strBetween = arrayValorCondicion[i].split(",");
						setPrepared(k, strBetween[0], arrayTipoCondicion[i]);
						reemplazosShow = reemplazosShow + separadorShow  + strBetween[0];
						separadorShow = ",";
						k++;
						setPrepared(k, strBetween[1], arrayTipoCondicion[i]);
					}else if(arrayOperadorCondicion[i].startsWith(" is ")){
						// La condicion is no lleva parametros
						continue;
					}else{
						setPrepared(k, arrayValorCondicion[i], arrayTipoCondicion[i]);
						reemplazosShow = reemplazosShow + separadorShow  + arrayValorCondicion[i];
						separadorShow = ",";
					}						
					k++;
				}
			}

			ResultSet rs = preparedSttmDB.executeQuery();
			int totalRegistros = contarRegistros(rs);
			String[] arrayResultado = new String[totalRegistros];
			JSONArray jaResultado = new JSONArray();
			i = 0;
			if(rs.next()){
				joRespuesta.put("resultado", true);
				do{
					JSONObject joRS = new JSONObject();
					for(int j = 0; j < arrayCampo.length; j++){
						String campoQuery = arrayCampo[j];
						// Se separa por si se utilizo "as"
						String[] arrayCampoQuery = arrayCampo[j].split(" as ");
						if(arrayCampoQuery.length == 2){
							// Los campos que tienen una relacion "as" se obtienen mediante las palabra despues de as
							campoQuery = arrayCampoQuery[1];	
						}
						// arrayValorCampo is reused for every row and only holds the current row's
						// values.
						arrayValorCampo[j] = rs.getString(campoQuery);

						// Translation works as in listarTabla; here the bd lookup binds with the
						// field's tipo from arrayTipoCampo.
						if(joFuenteCampo[j].isEmpty()){
							joRS.put(campoQuery, arrayValorCampo[j]);
						}else{
							String tipoFuente = (String) joFuenteCampo[j].get("tipo");
							if(tipoFuente.equals("array")){
								JSONArray jaArrayFuente = (JSONArray) joFuenteCampo[j].get("array");
								String claveAF = null;
								String valorAF = null;
								Iterator<JSONObject> joIterator2 = jaArrayFuente.iterator();
								while(joIterator2.hasNext()){
									JSONObject joAF = joIterator2.next();
									claveAF = (String) joAF.get("clave");
									if(claveAF.equals(arrayValorCampo[j])){
										joRS.put(campoQuery, joAF.get("valor"));
										break;
									}
								}
							}
							if(tipoFuente.equals("bd")){
								JSONObject joConsultaFuente = new JSONObject();
								JSONObject joCondicion = new JSONObject();
								JSONObject joResultadoFuente = new JSONObject();
								JSONArray jaCampos = new JSONArray();
								JSONArray jaCondiciones = new JSONArray();
								jaCampos.add(joFuenteCampo[j].get("campo"));
								joCondicion.put("campo", joFuenteCampo[j].get("id"));
								joCondicion.put("valor", arrayValorCampo[j]);
								joCondicion.put("tipo",  arrayTipoCampo[j]);
								joCondicion.put("operador", "=");
								jaCondiciones.add(joCondicion);
								joConsultaFuente.put("tabla", joFuenteCampo[j].get("tabla"));
								joConsultaFuente.put("campos", jaCampos);
								joConsultaFuente.put("condiciones", jaCondiciones);
								joResultadoFuente = consultar(joConsultaFuente, false);
								if((boolean) joResultadoFuente.get("resultado")){
									JSONObject joSalidaConsulta = (JSONObject) joResultadoFuente.get("salidaConsulta");
									joRS.put(campoQuery, joSalidaConsulta.get(joFuenteCampo[j].get("campo")));
								}else{
									joRS.put(campoQuery, arrayValorCampo[j]);
								}
							}
						}
					}
					jaResultado.add(joRS);
				}while(rs.next());
				joRespuesta.put("jsonResultado", jaResultado);
			}else{
				System.out.println("lpq - No selecciono registros del query: "+query);
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Sin datos");
				joRespuesta.put("codigoDB", "4");
			}
		}catch(Exception e){
			logImportacion.escribirLog("importacion", "Error en la recuperacion de campos: "+query+" valores: "+reemplazosShow, e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en la recuperacion de campos");
			joRespuesta.put("codigoDB", "2");
		}
		try{
			conexionDB.close();
		}catch(SQLException e){
			logImportacion.escribirLog("importacion", "Error en cierre de conexion a Base de Datos", e);
		}
		return joRespuesta;
	}

	/**
	 * Builds one select per entry of "listados", each with tabla, campos, condiciones and an
	 * optional groupBy. The selects are joined with " union ", which also removes duplicate rows,
	 * and orderBy, orden, limiteInicio and cantidadRegistros from the top level apply to the whole
	 * result. Condition values of all listados are gathered into flat arrays in placeholder order
	 * and bound in one pass. Rows are read with a single field template, so every listado should
	 * return the same columns in the same order.
	 */
	public JSONObject listarTablaUnion(JSONObject joParametros){
		JSONObject joRespuesta = new JSONObject();
		JSONObject joUnion = new JSONObject();
		JSONArray jaCampo = new JSONArray();
		JSONArray jaCondicion = new JSONArray();
		JSONArray jaUnion = new JSONArray();
		String queryPrincipal = "";
		String unionQuery = "";
		boolean existeCondicionUnion = false;
		System.out.println("lpq - llega a listarTablaUnion: joParametros: "+joParametros.toString());

		int iUnion = 0;
		int tamCampos = 0;
		int tamCondiciones = 0;		
		jaUnion = (JSONArray) joParametros.get("listados");
		
		Iterator<JSONObject> joTamCampIte = jaUnion.iterator();
		// The template arrays are sized from the first listado's campos; an empty listados array
		// leaves them at length 0.
		if(joTamCampIte.hasNext()){
			joUnion = joTamCampIte.next();
			jaCampo = (JSONArray) joUnion.get("campos");
			tamCampos = jaCampo.size();
		}
		
		String[] arrayCampoUnion = new String[jaCampo.size()];
		String[] arrayTipoCampoUnion = new String[jaCampo.size()];
		String[] arrayValorCampoUnion = new String[jaCampo.size()];
		JSONObject[] joFuenteCampoUnion = new JSONObject[jaCampo.size()];
		
		
		jaUnion = (JSONArray) joParametros.get("listados");
		Iterator<JSONObject> joTamCondiIte = jaUnion.iterator();
		// This first pass only totals the conditions of all listados so the flat arrays can be
		// allocated; e.g. 2 and 1 conditions give arrays of 3.
		while(joTamCondiIte.hasNext()){
			joUnion = joTamCondiIte.next();
			jaCondicion = (JSONArray) joUnion.get("condiciones");
			tamCondiciones += jaCondicion.size();
		}

		String[] arrayCampoCondicionUnion = new String[tamCondiciones];
		String[] arrayValorCondicionUnion = new String[tamCondiciones];
		String[] arrayTipoCondicionUnion = new String[tamCondiciones];
		String[] arrayOperadorCondicionUnion = new String[tamCondiciones];

		jaUnion = (JSONArray) joParametros.get("listados");
		Iterator<JSONObject> joUnionIterator = jaUnion.iterator();
		while(joUnionIterator.hasNext()){
			joUnion = joUnionIterator.next();
			
			boolean existeCondicion = false;
			String tabla = "";
			tabla = (String) joUnion.get("tabla");

			// Inicia arma campo
			jaCampo = (JSONArray) joUnion.get("campos");
			Iterator<JSONObject> joIterator = jaCampo.iterator();
			String[] arrayCampo = new String[jaCampo.size()];
			String[] arrayTipoCampo = new String[jaCampo.size()];
			JSONObject[] joFuenteCampo = new JSONObject[jaCampo.size()];
			int i=0;
			while(joIterator.hasNext()){
				JSONObject joCampo = joIterator.next();
				arrayCampo[i] = (String) joCampo.get("campo");
				arrayTipoCampo[i] = (String) joCampo.get("tipo");
				joFuenteCampo[i] = (JSONObject) joCampo.get("fuente");
				// While iUnion is still 0, this listado's fields are copied into the template used
				// to read the result rows.
				if(iUnion == 0){
					arrayCampoUnion[i] = (String) joCampo.get("campo");
					arrayTipoCampoUnion[i] = (String) joCampo.get("tipo");
					joFuenteCampoUnion[i] = (JSONObject) joCampo.get("fuente");	
				}
				i++;
			}
			// Fin arma campo

			// Inicia arma condicion
			jaCondicion = (JSONArray) joUnion.get("condiciones");
			joIterator = jaCondicion.iterator();
			String[] arrayCampoCondicion = new String[jaCondicion.size()];
			String[] arrayValorCondicion = new String[jaCondicion.size()];
			String[] arrayTipoCondicion = new String[jaCondicion.size()];
			String[] arrayOperadorCondicion = new String[jaCondicion.size()];
			i=0;
			while(joIterator.hasNext()){
				JSONObject joCondicion = joIterator.next();
				if(!joCondicion.isEmpty()){
					existeCondicion = true;
					existeCondicionUnion = true;
					arrayCampoCondicion[i] = (String) joCondicion.get("campo");
					arrayValorCondicion[i] = (String) joCondicion.get("valor");
					arrayTipoCondicion[i] = (String) joCondicion.get("tipo");
					arrayOperadorCondicion[i] = (String) joCondicion.get("operador");
				}
				i++;
			}
			
			// Each listado's conditions go in at offset iUnion, the number already copied. With 2
			// conditions in the first listado and 1 in the second, slots 0 and 1 hold the first
			// and slot 2 the second, matching the order of their placeholders in the union text.
			System.arraycopy(arrayCampoCondicion, 0, arrayCampoCondicionUnion, iUnion, jaCondicion.size());
			System.arraycopy(arrayValorCondicion, 0, arrayValorCondicionUnion, iUnion, jaCondicion.size());
			System.arraycopy(arrayTipoCondicion, 0, arrayTipoCondicionUnion, iUnion, jaCondicion.size());
			System.arraycopy(arrayOperadorCondicion, 0, arrayOperadorCondicionUnion, iUnion, jaCondicion.size());
			
			iUnion += jaCondicion.size();
			// Fin arma condicion
			
			String separador = "";
			String query = "select ";

			// arma la parte select del query
			for(int j = 0; j < arrayCampo.length; j++){
				query  = query + separador + arrayCampo[j];
				separador = ", ";
			}
			query = query + " from " + tabla;
			// fin select

			// arma los where de la busqueda
			if(existeCondicion){
				String where = " where ";
				separador = "";
				for(int j = 0; j < arrayCampoCondicion.length; j++){
					// Only " in " expands here; every other operator, is and between included,
					// gets a single placeholder.
					if(arrayOperadorCondicion[j].equals(" in ")){
						String[] arrayIn = arrayValorCondicion[j].split(",");
						String valoresIn = "(";
						String separadorIn = "";
						for(int k = 0; k < arrayIn.length; k++){
							valoresIn = valoresIn + separadorIn + "?";
							separadorIn = ",";
						}
						valoresIn = valoresIn + ")";
						query = query + where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + valoresIn;
					}else{
						query = query + where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + " ? ";
					}
					where = "";
					separador = " and ";
				}
			}
			// fin where

			// arma group by
			String groupBy;
			try{
				groupBy = (String) joUnion.get("groupBy");
			}catch(Exception e){
				logImportacion.escribirLog("importacion", "Error en groubBy", e);
				groupBy = " ";
			}
			try{
				if(groupBy.length() > 0){
					groupBy = " group by " + groupBy; 
				}
			}catch(Exception e){
				logImportacion.escribirLog("importacion", "Error en groupBy", e);
				groupBy = " ";
			}
			// fin group by

			query = query + groupBy;
			// The first select has no prefix; each later one is preceded by " union ".
			queryPrincipal = queryPrincipal + unionQuery + query;
			unionQuery = " union ";
		}
		
		// arma order by
		String orderBy = (String) joParametros.get("orderBy");
		String orden = " " + (String) joParametros.get("orden");
		if(orderBy.length()>0){
			orderBy = " order by " + orderBy + orden;
		}else{
			orderBy = "";
		}
		// fin order by
		
		// Arma limit
		String strLimite = "";
		int intLimiteInicio = 0;
		try{
			intLimiteInicio = (int) (long) joParametros.get("limiteInicio");
		}catch(Exception e){
			e.printStackTrace();
		}
		int intCantRegistros = 0;
		try{
			intCantRegistros = (int) (long) joParametros.get("cantidadRegistros");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		if(intCantRegistros > 0){
			switch(dbType){
			case "pgsql":
				strLimite = " limit "+intCantRegistros+" offset "+intLimiteInicio+" "; 
				break;
			case "mysql":
				strLimite = " limit "+intLimiteInicio+", "+intCantRegistros+" "; 
				break;
			}
		}
		// Fin arma limit
		
		queryPrincipal = queryPrincipal + orderBy + strLimite;

		System.out.println("lpq - query: "+queryPrincipal);

		try{
			preparedSttmDB = conexionDB.prepareStatement(queryPrincipal,ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY,ResultSet.CLOSE_CURSORS_AT_COMMIT);
			if(existeCondicionUnion){
				int k = 1;
				// A single pass over the flattened conditions binds them in order, with in values
				// taking consecutive indexes and the same k-- compensation as the other listings.
				for(int i = 0; i < arrayTipoCondicionUnion.length; i++){
					if(arrayOperadorCondicionUnion[i].equals(" in ")){
						String[] arrayIn = arrayValorCondicionUnion[i].split(",");
						for(int l = 0; l < arrayIn.length; l++){
							setPrepared(k, arrayIn[l], arrayTipoCondicionUnion[i]);
							k++;
						}
						// Compensa el incremento que se hace al final de cada condicion
						k--;
					}else{
						setPrepared(k, arrayValorCondicionUnion[i], arrayTipoCondicionUnion[i]);
					}						
					k++;
				}
			}

			ResultSet rs = preparedSttmDB.executeQuery();		
			int totalRegistros = contarRegistros(rs);
			String[] arrayResultado = new String[totalRegistros];
			JSONArray jaResultado = new JSONArray();
			int i = 0;
			if(rs.next()){
				joRespuesta.put("resultado", true);
				do{
					JSONObject joRS = new JSONObject();
					// Columns are read by the template's names, taking the alias after " as ";
					// fuente handling matches listarTablaCA.
					for(int j = 0; j < arrayCampoUnion.length; j++){
						String campoQuery = arrayCampoUnion[j];
						// Se separa por si se utilizo "as"
						String[] arrayCampoQuery = arrayCampoUnion[j].split(" as ");
						if(arrayCampoQuery.length == 2){
							// Los campos que tienen una relacion "as" se obtienen mediante las palabra despues de as
							campoQuery = arrayCampoQuery[1];	
						}
						arrayValorCampoUnion[j] = rs.getString(campoQuery);

						if(joFuenteCampoUnion[j].isEmpty()){
							joRS.put(campoQuery, arrayValorCampoUnion[j]);
						}else{
							String tipoFuente = (String) joFuenteCampoUnion[j].get("tipo");
							if(tipoFuente.equals("array")){
								JSONArray jaArrayFuente = (JSONArray) joFuenteCampoUnion[j].get("array");
								String claveAF = null;
								String valorAF = null;
								Iterator<JSONObject> joIterator2 = jaArrayFuente.iterator();
								while(joIterator2.hasNext()){
									JSONObject joAF = joIterator2.next();
									claveAF = (String) joAF.get("clave");
									if(claveAF.equals(arrayValorCampoUnion[j])){
										joRS.put(campoQuery, joAF.get("valor"));
										break;
									}
								}
							}
							if(tipoFuente.equals("bd")){
								JSONObject joConsultaFuente = new JSONObject();
								JSONObject joCondicion = new JSONObject();
								JSONObject joResultadoFuente = new JSONObject();
								JSONArray jaCampos = new JSONArray();
								JSONArray jaCondiciones = new JSONArray();
								jaCampos.add(joFuenteCampoUnion[j].get("campo"));
								joCondicion.put("campo", joFuenteCampoUnion[j].get("id"));
								joCondicion.put("valor", arrayValorCampoUnion[j]);
								joCondicion.put("tipo",  arrayTipoCampoUnion[j]);
								joCondicion.put("operador", "=");
								jaCondiciones.add(joCondicion);
								joConsultaFuente.put("tabla", joFuenteCampoUnion[j].get("tabla"));
								joConsultaFuente.put("campos", jaCampos);
								joConsultaFuente.put("condiciones", jaCondiciones);
								joResultadoFuente = consultar(joConsultaFuente, false);
								if((boolean) joResultadoFuente.get("resultado")){
									JSONObject joSalidaConsulta = (JSONObject) joResultadoFuente.get("salidaConsulta");
									joRS.put(campoQuery, joSalidaConsulta.get(joFuenteCampoUnion[j].get("campo")));
								}else{
									joRS.put(campoQuery, arrayValorCampoUnion[j]);
								}
							}
						}
					}
					jaResultado.add(joRS);
				}while(rs.next());
				joRespuesta.put("jsonResultado", jaResultado);
			}else{
				System.out.println("lpq - No selecciono registros del query: "+queryPrincipal);
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Sin datos");
				joRespuesta.put("codigoDB", "4");
			}
		}catch(Exception e){
			logImportacion.escribirLog("importacion", "Error en la recuperacion de campos", e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en la recuperacion de campos");
			joRespuesta.put("codigoDB", "2");
		}
		try{
			conexionDB.close();
		}catch(SQLException e){
			logImportacion.escribirLog("importacion", "Error en cierre de conexion a la Base de Datos", e);
		}
		return joRespuesta;
	}

	/**
	 * Updates rows of one table. It first runs verificarExistenciaValor over "jsonConsulta" and
	 * refuses with code "3" if any of those counts finds rows. It then reads the single object
	 * "jsonPrincipal" with tabla, camposAccion and condiciones, optionally checks restricted
	 * fields, and runs the update. With confirmaTransaccion true it commits and closes; with false
	 * a successful update is left uncommitted for the caller. A failure is rolled back and the
	 * connection closed in both cases.
	 */
	public JSONObject actualizarGeneral(JSONObject joParametros, boolean confirmaTransaccion){
		JSONObject joPrincipal = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joModificacionRestringida = new JSONObject();
		String separador = "";
		boolean modificacionRestringida = false;
		// Stored into dg_fecha_accion through setPrepared's "timestamp" case, which parses with
		// Timestamp.valueOf, so this text has to follow yyyy-mm-dd hh:mm:ss.
		String fechaUpdate = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
		String query = "";

		JSONObject joRespuestaVerificacion = new JSONObject();
		joRespuestaVerificacion = verificarExistenciaValor(joParametros);
		// jsonConsulta must be present, and its entries are contarRegistros parameter objects.
		// When one of them matches, verificarExistenciaValor has already closed the connection
		// before this returns.
		boolean resultadoRespuesta = (boolean) joRespuestaVerificacion.get("resultado");
		if(resultadoRespuesta){
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error, La informacion que esta diligenciando ya existe.");
			joRespuesta.put("codigoDB", "3");
			return joRespuesta;
		}else{ // No hay que verificar la unicidad
			try{
				joPrincipal = (JSONObject) joParametros.get("jsonPrincipal");
			}catch(Exception e){
				logImportacion.escribirLog("importacion", "Error trayendo parametro tabla", e);
				System.err.println("Error trayendo parametro tabla "+e.getMessage()+" - "+e.getLocalizedMessage());
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error obteniendo tablas");
				joRespuesta.put("codigoDB", "2");
				return joRespuesta;
			}
		}
		try{
			joModificacionRestringida = (JSONObject) joParametros.get("jsonModificacionRestringida");
			// The restriction block is optional: a missing object or flag throws here and is read
			// as no restriction.
			modificacionRestringida = (boolean) joModificacionRestringida.get("modificacionRestringida");
		}catch(Exception e){
			System.out.println("Sin restricciones de modificacion");
		}

		String tabla = (String) joPrincipal.get("tabla");
		JSONArray jaCamposAccion = new JSONArray();
		jaCamposAccion = (JSONArray) joPrincipal.get("camposAccion");
		String[] arrayCampoActualizacion = new String[jaCamposAccion.size()];
		// The two extra slots hold the audit values appended after the fields, the update time and
		// the text "update", matching the two placeholders added to the set list.
		String[] arrayValorActualizacion = new String[jaCamposAccion.size()+2];
		String[] arrayTipoActualizacion = new String[jaCamposAccion.size()+2];
		Iterator<JSONObject> joIterator = jaCamposAccion.iterator();
		int i = 0;
		while(joIterator.hasNext()){
			JSONObject joCamposAccion = joIterator.next();			
			arrayCampoActualizacion[i] = (String) joCamposAccion.get("campo");
			arrayValorActualizacion[i] = (String) joCamposAccion.get("valor");
			arrayTipoActualizacion[i] = (String) joCamposAccion.get("tipo");
			i++;
		}
		arrayValorActualizacion[i] = fechaUpdate;
		arrayTipoActualizacion[i] = "timestamp";
		i++;
		arrayValorActualizacion[i] = "update";
		arrayTipoActualizacion[i] = "string";

		// Arma valores del where
		JSONArray jaCondicionActualizacion = new JSONArray();
		jaCondicionActualizacion = (JSONArray) joPrincipal.get("condiciones");
		String[] arrayCampoCondicionActualizacion = new String[jaCondicionActualizacion.size()];
		String[] arrayValorCondicionActualizacion = new String[jaCondicionActualizacion.size()];
		String[] arrayTipoCondicionActualizacion = new String[jaCondicionActualizacion.size()];
		joIterator = jaCondicionActualizacion.iterator();
		i = 0;
		while(joIterator.hasNext()){
			JSONObject joCondicionActualizacion = joIterator.next();			
			arrayCampoCondicionActualizacion[i] = (String) joCondicionActualizacion.get("campo");
			arrayValorCondicionActualizacion[i] = (String) joCondicionActualizacion.get("valor");
			arrayTipoCondicionActualizacion[i] = (String) joCondicionActualizacion.get("tipo");
			i++;
		}
		// Fin valores del where

		query = "update " + tabla + " set ";
		separador = "";
		// Every set field and every where condition uses "= ?", and any operador in the conditions
		// is ignored here. Spacing aside, fields nombre and precio with condition id give "update
		// t set nombre = ?, precio = ?, dg_fecha_accion = ?, dg_accion = ? where id = ?", with
		// five placeholders.
		for(int j = 0;j < arrayCampoActualizacion.length; j++){
			query = query + separador + arrayCampoActualizacion[j] + " = ? ";
			separador = ", ";
		}
		query = query + separador + " dg_fecha_accion = ?, dg_accion = ? ";

		String condicion = " where ";
		separador = "";
		for(int j = 0; j < arrayCampoCondicionActualizacion.length; j++ ){
			condicion = condicion + separador + arrayCampoCondicionActualizacion[j] + " = ? ";
			separador = " and ";
		}
		// For each restricted field that is also being set, the current value is read from the
		// restriction table with the same where values. If the new value differs, every table in
		// jsonTablasHijas is counted, and any rows stop the update with code "6". E.g. changing a
		// value while a child table holds 3 rows replies "...ya tiene 3 registros en la tabla"
		// followed by its tituloTabla.
		if(modificacionRestringida){			
			String tablaRestriccion = (String) joModificacionRestringida.get("tabla");
			JSONArray jaCamposRestringidos =  (JSONArray) joModificacionRestringida.get("camposRestringidos");
			Iterator<String> iCampoRestringido = jaCamposRestringidos.iterator();
			while(iCampoRestringido.hasNext()){
				String campoRestringido = (String) iCampoRestringido.next();
				for(int j1 = 0; j1 < arrayCampoActualizacion.length; j1++){
					if(arrayCampoActualizacion[j1].equals(campoRestringido)){
						String queryRestriccion = "select " + campoRestringido + " from " + tablaRestriccion + condicion;
						try{
							preparedSttmDB = conexionDB.prepareStatement(queryRestriccion);
							for(int k = 0; k < arrayValorCondicionActualizacion.length; k++){
								setPrepared(k+1, arrayValorCondicionActualizacion[k], arrayTipoCondicionActualizacion[k]);
							}
							ResultSet rs = preparedSttmDB.executeQuery();		
							int m = 0;
							if(rs.next()){
								String valorCampoRestringido = rs.getString(campoRestringido);
								// The comparison is on text, with the stored value read by
								// getString; a NULL in the database does not equal a non-null new
								// value, so it counts as a change.
								if(!arrayValorActualizacion[j1].equals(valorCampoRestringido)){
									// Si entra aqui es porque el valor a modificar del campo es distinto al q esta en bd
									// ahora verifica si hay informacion en las tablas relacionadas al campo
									JSONArray jaTablasHijas = (JSONArray) joModificacionRestringida.get("jsonTablasHijas");	
									Iterator<JSONObject> itTablaHija = jaTablasHijas.iterator();
									while(itTablaHija.hasNext()){
										JSONObject joTablaHija = itTablaHija.next();
										int cantidadRegistrosTH = contarRegistros(joTablaHija, false);
										if(cantidadRegistrosTH > 0){
											String tituloTabla = (String) joTablaHija.get("tituloTabla");
											joRespuesta.put("resultado", false);
											joRespuesta.put("mensaje", "No puede modificar el campo pues ya tiene "+cantidadRegistrosTH+" registros en la tabla "+tituloTabla);
											joRespuesta.put("codigoDB", "6");
											return joRespuesta;
										}
									}
								}
							}
						}catch(Exception e){
							// A failure during this check is only logged; the update then goes
							// ahead as if the field were not restricted.
							logImportacion.escribirLog("importacion", "Error en la verificacion de restricciones", e);
							System.err.println("lpq - Error en la verificacion de restricciones");
						}
					}
				}
			}
		}
		query = query + condicion;
		boolean resultadoUpdate = false;
		System.out.println("lpq - query modificacion: "+query);

		try{
			preparedSttmDB = conexionDB.prepareStatement(query);
			int k = 1;
			// Binding order matches the text: the set values first, then the two audit values,
			// then the where values.
			for(int j1 = 0; j1 < arrayValorActualizacion.length; j1++){
				setPrepared(k, arrayValorActualizacion[j1], arrayTipoActualizacion[j1]);
				k++;
			}
			for(int j1 = 0; j1 < arrayValorCondicionActualizacion.length; j1++){
				setPrepared(k, arrayValorCondicionActualizacion[j1], arrayTipoCondicionActualizacion[j1]);
				k++;
			}
			// The affected-row count is not read, so an update that matches no rows still reports
			// resultado true.
			preparedSttmDB.executeUpdate();
			joRespuesta.put("resultado", true);
			resultadoUpdate = true;
		}catch(SQLException e){
			logImportacion.escribirLog("importacion", "Error ejecutando actualizacion", e);
			System.err.println("Error ejecutando la actualizacion");
		}
		// Commit and close happen only when confirmaTransaccion is true; ejecutarPaquete passes
		// false so that several steps share one transaction. A failed update is rolled back and
		// the connection closed regardless of the flag.
		try{
			if(resultadoUpdate){ // Verifica si actualizo para hacer transaccion correcto
				if(confirmaTransaccion){ // Estudia si realmente se confirma la transaccion
					conexionDB.commit();
					try{
						conexionDB.close();
					}catch(SQLException e){
						logImportacion.escribirLog("importacion", "Error en commit", e);
					}
				}
			}else{ // cuando no actualizo ejecuta la devolucion
				conexionDB.rollback();
				try{
					conexionDB.close();
				}catch(SQLException e){
					logImportacion.escribirLog("importacion", "Error en cierre de Base de Datos", e);
				}
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error modificando registro");
				joRespuesta.put("codigoDB", "2");
			}
		}catch(Exception e){
			logImportacion.escribirLog("importacion", "Error general en modificacion", e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error general en modificacion");
			joRespuesta.put("codigoDB", "2");
		}
		return joRespuesta;
	}

	/**
	 * Inserts one row into each table listed in the "jsonPrincipal" array, in order, after the
	 * same verificarExistenciaValor check as actualizarGeneral. Each insert gets the audit columns
	 * dg_fecha_accion and dg_accion ("insert"). A value "_idRetorno_" is replaced by the key
	 * generated by the most recent earlier insert with retornaId true, so a parent row can be
	 * written before its children. The first SQL error stops the loop and rolls back everything
	 * inserted in this call.
	 */
	public JSONObject grabarGeneral(JSONObject joParametros, boolean confirmaTransaccion){
		JSONObject joPrincipal = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joRespuestaVerificacion = new JSONObject();
		JSONArray jaPrincipal = new JSONArray();
		String separador = "";
		String campos = "";
		String reemplazos = "";
		boolean resultadoUpdate = false;
		int idGenerado = 0;
		String fechaInsert = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
		
		System.out.println("lpq - en grabar: "+joParametros.toString());

		joRespuestaVerificacion = verificarExistenciaValor(joParametros);
		boolean resultadoRespuesta = (boolean) joRespuestaVerificacion.get("resultado");
		if(resultadoRespuesta){
			System.out.println("lpq - verificarExistencia true");
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error, La informacion que esta diligenciando ya existe.");
			joRespuesta.put("codigoDB", "3");
			return joRespuesta;
		}

		try{
			jaPrincipal = (JSONArray) joParametros.get("jsonPrincipal");
		}catch(Exception e){
			logImportacion.escribirLog("importacion", "Error en jaPrincipal", e);
			System.err.println("lpq - error en jaPrincipal");
		}

		System.out.println("lpq - jaPrincipal: "+jaPrincipal.toString());

		Iterator<JSONObject> joPrincipalIterator = jaPrincipal.iterator();
		try{
			while(joPrincipalIterator.hasNext()){
				joPrincipal = joPrincipalIterator.next();
				String tabla = (String) joPrincipal.get("tabla");
				JSONArray jaCamposAccion = new JSONArray();
				jaCamposAccion = (JSONArray) joPrincipal.get("camposAccion");
				String[] arrayCampo = new String[jaCamposAccion.size()];
				String[] arrayValor = new String[jaCamposAccion.size()+2];
				String[] arrayTipo = new String[jaCamposAccion.size()+2];
				Iterator<JSONObject> joIterator = jaCamposAccion.iterator();
				int i = 0;
				while(joIterator.hasNext()){
					JSONObject joCamposAccion = joIterator.next();		
					try{
						// A null valor makes equals throw, and the catch logs it and skips the
						// field. Null values are therefore left out of the insert and the column
						// gets its database default. A non-null value never equals null, so it
						// passes.
						if(joCamposAccion.get("valor").equals(null)){
							continue;
						}
					}catch(Exception e){
						System.err.println("lpq - null");
						logImportacion.escribirLog("impNull", "Valor nulo en tabla: "+tabla+" campo: "+joCamposAccion.get("campo"), null);
						continue;
					}
					arrayCampo[i] = (String) joCamposAccion.get("campo");
					arrayValor[i] = (String) joCamposAccion.get("valor");
					try{
						// Before any insert with retornaId in this call, idGenerado is still 0, so
						// the value becomes "0". After a header insert returns key 57, for
						// example, a detail field "_idRetorno_" becomes "57".
						if(arrayValor[i].equals("_idRetorno_")){
							arrayValor[i] = String.valueOf(idGenerado);
						}
					}catch(Exception e){
						arrayValor[i] = null;
						System.err.println("lpq - campo null");
					}
					arrayTipo[i] = (String) joCamposAccion.get("tipo");
					i++;
				}
				// i counts only the fields kept, so the audit values follow them directly. E.g.
				// three fields with one null give i 2, the audit values in slots 2 and 3, and
				// intTamanoArray 4.
				arrayValor[i] = fechaInsert;
				arrayTipo[i] = "timestamp";
				i++;
				arrayValor[i] = "insert";
				arrayTipo[i] = "string";
				i++;
				int intTamanoArray = i;
				separador = "";
				campos = "";
				reemplazos = "";
				// The column list uses only the kept fields, intTamanoArray minus the two audit
				// slots, which are then added by name after it.
				for(int j = 0; j < intTamanoArray - 2; j++){
					campos = campos + separador + arrayCampo[j];
					reemplazos = reemplazos + separador + "?";
					separador = ", ";
				}
				campos = campos + separador +" dg_fecha_accion, dg_accion";
				reemplazos = reemplazos + separador +"?, ?";
				String query = "insert into " + tabla + " (" + campos + ") values (" + reemplazos + ") ";

				System.out.println("lpq - insert...: "+query);

				try{
					// RETURN_GENERATED_KEYS lets getGeneratedKeys report the key of the new row
					// when retornaId asks for it.
					preparedSttmDB = conexionDB.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
					for(int j1 = 0; j1 < intTamanoArray; j1++){
						setPrepared(j1+1, arrayValor[j1], arrayTipo[j1]);
					}
					preparedSttmDB.executeUpdate();
					
					// retornaId is optional; a missing or non-boolean value keeps it false.
					boolean retornaId = false;
					try{
						retornaId = (boolean) joPrincipal.get("retornaId");						
					}catch(Exception e){
					}
					if(retornaId){
						ResultSet rsKG = preparedSttmDB.getGeneratedKeys();
						// The loop keeps the last key returned, read from the first column, and it
						// is also put in the reply as "claveGenerada".
						while(rsKG.next()){
							Integer idGen = rsKG.getInt(1);
							idGenerado = idGen;
						}				
						joRespuesta.put("claveGenerada", idGenerado);
					}
					joRespuesta.put("resultado", true);
					resultadoUpdate = true;
				}catch(SQLException e){
					logImportacion.escribirLog("importacion", "Error grabando registro query: "+query+" valores: "+Cadena.convertirArrayToCadena(arrayValor), e);
					System.err.println("Error grabando registro");
					resultadoUpdate = false;
					// break leaves the remaining inserts unexecuted, and with resultadoUpdate
					// false the block below rolls back the inserts already run in this call.
					break;
				}
			}
		}catch(Exception e){
			logImportacion.escribirLog("importacion", "Error en while de guardar: joParametros: "+joParametros.toString(), e);
			System.err.println("lpq - error en el while de guardar");
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en inserci&#243;n");
			joRespuesta.put("codigoDB", "2");
		}
		try{
			// Commit and close need both a successful last insert and confirmaTransaccion; under
			// ejecutarPaquete the work stays open until its final commit.
			if(resultadoUpdate){ // Verifica si actualizo para hacer transaccion
				if(confirmaTransaccion){
					conexionDB.commit();
					try{
						conexionDB.close();
					}catch(SQLException e){
						logImportacion.escribirLog("importacion", "Error en cierre de Base de Datos", e);
					}
				}
			}else{ // cuando no actualizo ejecuta la devolucion
				conexionDB.rollback();
				try{
					conexionDB.close();
				}catch(SQLException e){
					logImportacion.escribirLog("importacion", "Error en cierre de Base de Datos", e);
				}
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error grabando registro");
				joRespuesta.put("codigoDB", "2");
			}
		}catch(Exception e){
			logImportacion.escribirLog("importacion", "Error general en grabar", e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error general");
			joRespuesta.put("codigoDB", "2");
		}
		return joRespuesta;
	}

	/**
	 * Runs the steps of "jsonPaquete", each an accion ("actualizar", "grabar" or "eliminar") with
	 * its jsonParametros. Each step gets confirmaTransaccion false so all of them share one
	 * transaction. The first step whose reply has resultado false stops the loop; the transaction
	 * is then rolled back and that reply returned. When all steps succeed the method commits once,
	 * and the reply is the last step's, e.g. with claveGenerada from a final grabar.
	 */
	public JSONObject ejecutarPaquete(JSONObject joParametros){
		JSONObject joRespuesta = new JSONObject();
		String accion;	
		System.out.println("lpq - joParametros en ejecutarPaquete: "+joParametros.toString());
		try{
			JSONArray jaPaquete = (JSONArray) joParametros.get("jsonPaquete");
			System.out.println("lpq - jaPaquete: "+jaPaquete.toString());
			boolean blnResultado = true;
			Iterator<JSONObject> joIterator = jaPaquete.iterator();
			while(joIterator.hasNext()){
				JSONObject joPaquete = joIterator.next();
				accion = (String) joPaquete.get("accion");
				JSONObject joParametroPaquete = (JSONObject) joPaquete.get("jsonParametros");
				System.out.println("lpq - joParametroPaquete: "+joParametroPaquete.toString());
				switch (accion) {
				case "actualizar":
					joRespuesta = actualizarGeneral(joParametroPaquete, false);
					break;
				case "grabar":
					joRespuesta = grabarGeneral(joParametroPaquete, false);
					break;
				case "eliminar":
					joRespuesta = eliminarRegistro(joParametroPaquete, false);
					break;
				// An unknown accion keeps the previous reply. As the first step there is no
				// previous reply, so the missing resultado fails the unboxing below and the catch
				// answers resultado false.
				default:
					break;
				}

				blnResultado = (boolean) joRespuesta.get("resultado");
				if(!blnResultado){
					break;
				}				
			} // Fin del while

			if(blnResultado){
				conexionDB.commit();
			}else{
				conexionDB.rollback();
				// Returns before the close below; a failing step may already have closed the
				// connection during its own rollback.
				return joRespuesta;
			}
		}catch(Exception e){
			logImportacion.escribirLog("importacion", "Error obteniendo jsonPaquete", e);
			joRespuesta.put("resultado", false);
		}
		// Cerrando la conexion
		try{
			conexionDB.close();
		}catch(SQLException e){
			logImportacion.escribirLog("importacion", "Error en cierre de Base de Datos", e);
		}
		// Any reply not explicitly false is marked true, so an empty jsonPaquete writes nothing
		// and still answers resultado true.
		if(!Boolean.FALSE.equals(joRespuesta.get("resultado"))){
			joRespuesta.put("resultado", true);
		}
		System.out.println("lpq - jsonPaquete fin ejecutar paquete: "+joRespuesta.toString());
		return joRespuesta;
	}

	/**
	 * Deletes rows of "tabla" that match "condiciones", each condition binding one value with its
	 * own operador. If "jsonEliminacionRestringida" sets eliminacionRestringida, every table in
	 * its jsonTablasHijas is counted first, and any rows refuse the delete with code "6". Commit
	 * and close follow the same confirmaTransaccion rules as actualizarGeneral.
	 */
	public JSONObject eliminarRegistro(JSONObject joParametros, boolean confirmaTransaccion){
		JSONObject joTablaHija = new JSONObject();
		JSONObject joCondicion =  new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joEliminacionRestringida = new JSONObject();
		JSONArray jaCondiciones = new JSONArray();
		boolean eliminacionRestringida = false;
		String tabla = (String) joParametros.get("tabla");
		String reemplazosShow = "";
		String separadorShow = "";

		try{
			joEliminacionRestringida = (JSONObject) joParametros.get("jsonEliminacionRestringida");
			eliminacionRestringida = (boolean) joEliminacionRestringida.get("eliminacionRestringida");
		}catch(Exception e){
			System.out.println("Sin restricciones de eliminacion");
		}

		if(eliminacionRestringida){
			JSONArray jaTablasHijas = (JSONArray) joEliminacionRestringida.get("jsonTablasHijas");	
			Iterator<JSONObject> itTablaHija = jaTablasHijas.iterator();
			while(itTablaHija.hasNext()){
				joTablaHija = itTablaHija.next();
				// Each child entry is a contarRegistros parameter object with a tituloTabla used
				// in the message. A count query that fails returns 0 and so does not block the
				// delete.
				int cantidadRegistrosTH = contarRegistros(joTablaHija, false);
				if(cantidadRegistrosTH > 0){
					String tituloTabla = (String) joTablaHija.get("tituloTabla");
					joRespuesta.put("resultado", false);
					joRespuesta.put("mensaje", "No puede eliminar el registro pues ya tiene "+cantidadRegistrosTH+" registros en la tabla "+tituloTabla);
					joRespuesta.put("codigoDB", "6");
					return joRespuesta;
				}
			}
		}
		// Arma valores del where
		jaCondiciones = (JSONArray) joParametros.get("condiciones");
		Iterator<JSONObject> joIterator = jaCondiciones.iterator();
		int i = 0;
		String[] arrayCampoCondicion = new String[jaCondiciones.size()];
		String[] arrayValorCondicion = new String[jaCondiciones.size()];
		String[] arrayTipoCondicion = new String[jaCondiciones.size()];
		String[] operadorCondicion = new String[jaCondiciones.size()];
		String condicion = "";
		String separador = "";
		while(joIterator.hasNext()){
			joCondicion = joIterator.next();
			arrayCampoCondicion[i] = (String) joCondicion.get("campo");
			arrayValorCondicion[i] = (String) joCondicion.get("valor");
			arrayTipoCondicion[i] = (String) joCondicion.get("tipo");
			operadorCondicion[i] = (String) joCondicion.get("operador");
			condicion = condicion + separador + arrayCampoCondicion[i] + " " + operadorCondicion[i] +  " ? ";
			separador = " and ";
			i++;
		}
		// Fin valores del where
		String query = "delete " + " from " + tabla + " where " + condicion;
		boolean resultadoUpdate = false;
		System.out.println("lpq - query eliminacion: "+query);

		try{
			// The where is written even when condiciones is empty. The text then ends in " where
			// ", the database rejects it, and the delete rolls back with code "2" instead of
			// removing every row.
			preparedSttmDB = conexionDB.prepareStatement(query);
			int k = 1;
			for(int j = 0; j < arrayValorCondicion.length; j++){
				setPrepared(k, arrayValorCondicion[j], arrayTipoCondicion[j]);
				reemplazosShow = reemplazosShow + separadorShow + arrayValorCondicion[j];
				separadorShow = ",";
				k++;
			}
			// As in actualizarGeneral, the number of rows deleted is not checked.
			preparedSttmDB.executeUpdate();
			joRespuesta.put("resultado", true);
			resultadoUpdate = true;
		}catch(SQLException e){
			logImportacion.escribirLog("importacion", "Error en eliminacion", e);
			System.err.println("Error ejecutando la actualizacion");
		}
		try{
			if(resultadoUpdate){ // Verifico si actualizo para hacer transaccion
				if(confirmaTransaccion){ // Estudia si realmente se confirma la transaccion
					conexionDB.commit();
					try{
						conexionDB.close();
					}catch(SQLException e){
						logImportacion.escribirLog("importacion", "Error en cierre de Base de Datos", e);
					}
				}
			}else{ // cuando no actualizo ejecuta la devolucion
				conexionDB.rollback();
				try{
					conexionDB.close();
				}catch(SQLException e){
					logImportacion.escribirLog("importacion", "Error en cierre de Base de Datos", e);
				}
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error eliminando registro");
				joRespuesta.put("codigoDB", "2");
			}
		}catch(Exception e){
			logImportacion.escribirLog("importacion", "Error general en eliminacion: "+query+" valores: "+reemplazosShow, e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error general en eliminacion");
			joRespuesta.put("codigoDB", "2");
		}
		return joRespuesta;
	}

	/**
	 * Answers whether any of the count queries in "jsonConsulta" finds rows. Empty objects are
	 * skipped, and the first positive count returns resultado true after closing the connection.
	 * Otherwise the reply is false with code "4". A count that fails returns 0 and so counts as
	 * not existing.
	 */
	public JSONObject verificarExistenciaValor(JSONObject joParametros){
		JSONObject joConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaConsulta = (JSONArray) joParametros.get("jsonConsulta");
		Iterator<JSONObject> joIterator = jaConsulta.iterator();
		while(joIterator.hasNext()){
			joConsulta = joIterator.next();
			if(!joConsulta.isEmpty()){
				int cantidadRegistros = contarRegistros(joConsulta, false);
				if(cantidadRegistros > 0){
					// Existe este registro por ello true
					joRespuesta.put("resultado", true);
					// Cerrando la conexion
					try{
						conexionDB.close();
					}catch(SQLException e){
						logImportacion.escribirLog("importacion", "Error en cierre de Base de Datos", e);
					}
					return joRespuesta;
				}
			}
		}
		joRespuesta.put("resultado", false);
		joRespuesta.put("mensaje", "Registro inexistente");
		joRespuesta.put("codigoDB", "4");
		return joRespuesta;
	}

	/**
	 * Binds one value into preparedSttmDB at a 1-based index according to a type name. Any
	 * exception, such as a null valor, a null tipo or a non-numeric "int", is swallowed by the
	 * outer catch and leaves the placeholder unset without telling the caller. An unknown tipo
	 * also binds nothing.
	 */
	public void setPrepared(int indice, String valor, String tipo){		
		try{
		switch(tipo){
		// For tipo "null", valor names the SQL type of the NULL: "string", "int" or "date"; any
		// other valor is bound as ordinary text.
		case "null":
			System.out.println("lpq - null: "+valor);
			switch(valor){
			case "string":				
				preparedSttmDB.setNull(indice, Types.VARCHAR);
				break;
			case "int" :				
				preparedSttmDB.setNull(indice, Types.INTEGER);
				break;
			case "date" :
				preparedSttmDB.setNull(indice, Types.DATE);
				break;
			default:
			preparedSttmDB.setString(indice, valor);			
			}
			break;
		case "string" :
			System.out.println("lpq - string: "+valor);
			// An empty string is stored as SQL NULL rather than as empty text.
			if (valor.length() == 0) { 
				preparedSttmDB.setString(indice, null);
			}
			else{
				preparedSttmDB.setString(indice, valor);
			}
			break;
		case "int" :
			System.out.println("lpq - int: "+Integer.parseInt(valor));
			// int values are parsed as Integer, so a number beyond its range throws even though
			// the value is bound with setLong; "long" takes the full range.
			preparedSttmDB.setLong(indice, Integer.parseInt(valor));
			break;
		case "long" :
			System.out.println("lpq - long: "+Long.parseLong(valor));
			preparedSttmDB.setLong(indice, Long.parseLong(valor));
			break;
		case "double" :
			System.out.println("lpq - double: "+Double.parseDouble(valor));
			preparedSttmDB.setDouble(indice, Double.parseDouble(valor));
			break;
		case "date" :
			SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyyMMdd");
			Date nuevaFecha = null;
			// Dashes and slashes are removed so that forms like yyyy-MM-dd and yyyy/MM/dd both
			// reach the yyyyMMdd parser; text that does not parse is bound as NULL.
			String fecha = valor.replace("-", "").replace("/", "");
			java.sql.Date sqlDate = null;
			try{
				nuevaFecha = formatoFecha.parse(fecha);		
				System.out.println("Fecha Ingresada:" + fecha + "nFecha Convertida a Date:"+nuevaFecha);
				sqlDate = new java.sql.Date(nuevaFecha.getTime());
				preparedSttmDB.setDate(indice, sqlDate);
			}catch(Exception ex){
				// Cuando no es una fecha la pone null
				preparedSttmDB.setString(indice, null);
			}
			break;
		case "timestamp" :
			System.out.println("lpq - fecha en timestamp "+valor);
			try{
				// Timestamp.valueOf needs yyyy-[m]m-[d]d hh:mm:ss with optional fractions of a
				// second; any other text is logged and the placeholder stays unset.
				preparedSttmDB.setTimestamp(indice,java.sql.Timestamp.valueOf(valor));
			}catch(Exception e){
				logImportacion.escribirLog("importacion", "Error en preparar timestamp", e);
			}
			break;
		}
		System.out.println("lpq - indice: "+indice+" valor: "+valor);
		}catch(Exception e){
		}
	}

	/**
	 * Calls the stored procedure sp_registrar_proceso with four fixed input values and reads its
	 * two output parameters into "identificador" (an integer) and "mensaje". It then commits and
	 * closes the connection. Failures answer codigoDB "5".
	 */
	public JSONObject ejecutarProcedimientoRegistrarProceso(){
		JSONObject joRespuesta = new JSONObject();		
		try{
			CallableStatement csProcedimiento = conexionDB.prepareCall("{call dbo.sp_registrar_proceso(?, ?, ?, ?, ?, ?)}");
			csProcedimiento.setString(1,"01");
			csProcedimiento.setString(2,"SERVICIO");
			csProcedimiento.setString(3,"|Liberar=S|");
			csProcedimiento.setString(4,"SAL");
			// Output parameters must be registered before execute; they are read back by the same
			// positions after it.
			csProcedimiento.registerOutParameter(5, Types.INTEGER);
			csProcedimiento.registerOutParameter(6, Types.VARCHAR);
			csProcedimiento.execute();

			joRespuesta.put("resultado", true);
			joRespuesta.put("identificador", csProcedimiento.getInt(5));
			joRespuesta.put("mensaje", csProcedimiento.getString(6));
			csProcedimiento.close();
			conexionDB.commit();
			conexionDB.close();
		}catch(Exception e){
			logImportacion.escribirLog("importacion", "Error en ejecucion de proceso almacenado sp_registrar_proceso", e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Procedimiento Registrar Proceso no ejecutado");
			joRespuesta.put("codigoDB", "5");
		}
		return joRespuesta;
	}

	/**
	 * Calls sp_procesar_importacion with a fixed first value and the given identifier as its
	 * second argument. It returns the text output parameter as "mensaje", then commits and closes.
	 * Failures answer codigoDB "5".
	 */
	public JSONObject ejecutarProcedimientoProcesarImportacion(int iseidentificador){
		JSONObject joRespuesta = new JSONObject();		
		try{
			System.out.println("lpq - identificador: "+iseidentificador);
			CallableStatement csProcedimiento = conexionDB.prepareCall("{call dbo.sp_procesar_importacion(?, ?, ?)}");
			csProcedimiento.setString(1,"01");
			csProcedimiento.setInt(2,iseidentificador);
			csProcedimiento.registerOutParameter(3, Types.VARCHAR);
			System.out.println("lpq - antes de procesar");
			csProcedimiento.execute();
			System.out.println("lpq - despues de procesar");

			joRespuesta.put("resultado", true);
			joRespuesta.put("mensaje", csProcedimiento.getString(3));
			csProcedimiento.close();
			conexionDB.commit();
			conexionDB.close();
		}catch(Exception e){
			logImportacion.escribirLog("importacion", "Error en ejecucion de proceso almacenado sp_procesar_importacion", e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Procedimiento Procesar Importacion no ejecutado");
			joRespuesta.put("codigoDB", "5");
		}
		return joRespuesta;
	}

	// Una condicion is solo compara con null o not null, nunca con el texto que trae
	private static String valorIs(Object valor) {
		// Matching is exact and case-sensitive: "not null" gives "not null", while "NOT NULL", any
		// other text or null gives "null".
		return "not null".equals(valor) ? "not null" : "null";
	}

	/**
	 * Reports whether the constructor managed to connect; it is not cleared after a method closes
	 * the connection.
	 */
	public boolean isEstado() {
		return estado;
	}

	public String getDbType() {
		return dbType;
	}

}
