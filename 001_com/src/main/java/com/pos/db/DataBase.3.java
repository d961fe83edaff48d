/*
 * Runs JSON-described reads and writes against one JDBC connection that is opened when the object
 * is built, for SQL Server or PostgreSQL. Each public method turns a JSON request (table, fields,
 * and conditions made of campo/valor/tipo/operador) into SQL with ? placeholders. It binds the
 * values through setPrepared into the shared preparedSttmDB and answers with a JSONObject whose
 * resultado, mensaje and codigoDB report the outcome. Auto-commit is off, so insert, update and
 * delete commit only when confirmaTransaccion is true, which lets ejecutarPaquete run several of
 * them as one transaction. Many methods close the connection before returning, so an instance
 * usually serves a single request.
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

/**
 * Holds the connection settings, the open connection and one shared PreparedStatement slot. A
 * method that builds a statement stores it in preparedSttmDB before calling setPrepared, so
 * preparing and binding have to stay in that order for each statement.
 */
public class DataBase {
	/**
	 * Chooses the JDBC driver in conectarDB ("sqlserver" or "pgsql") and the paging syntax in
	 * listarTabla and listarTablaUnion ("mysql" or "pgsql"); any other value gets neither.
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
	 * The single connection used by every method. conectarDB turns auto-commit off, so writes are
	 * kept only after an explicit commit. It remains null when getConnection throws on every
	 * attempt.
	 */
	private Connection conexionDB;
	private Statement sttmDBConsulta;
	private Statement sttmDBAccion;
	/**
	 * Shared by all query methods. setPrepared always binds into the statement currently stored
	 * here, so each method assigns it with prepareStatement before binding, and a nested consultar
	 * call replaces it.
	 */
	private PreparedStatement preparedSttmDB;
	/**
	 * Set true once conectarDB connects and read through isEstado; it is not reset when a method
	 * later closes the connection.
	 */
	private boolean estado;

	/**
	 * Each failure path in this class passes it a category, a message and the exception, or null.
	 */
	LogSincronizacion logImportacion=new LogSincronizacion();
	
	//constructor
	public DataBase(String type, String name, String usuario, String password, String host, int puerto){
		this.dbType=type;
		this.dbName=name;
		this.usuario=usuario;
		this.password=password;
		this.host=host;
		this.puerto=puerto;
		this.instancia=null;
		this.jsonParametros=null;
		this.driver = null;
		this.connectionString = null;
		this.conexionDB = null;
		this.sttmDBConsulta = null;
		this.sttmDBAccion = null;
		this.preparedSttmDB = null;
		// Connecting happens inside the constructor, so creating an instance can block for about
		// two minutes against an unreachable server. conectarDB makes up to six attempts and
		// sleeps 20 seconds after each one that fails.
		conectarDB();
	}
	
	private void conectarDB() {
		// Only these two types set driver and connectionString. For any other dbType both stay
		// null, Class.forName(null) throws on every attempt, and all six attempts fail.
		switch(this.dbType) {
			case "sqlserver":
				driver="com.microsoft.sqlserver.jdbc.SQLServerDriver";
				// The SQL Server URL carries user and password as properties, while the PostgreSQL
				// URL relies on the user and password passed to getConnection below.
				connectionString = "jdbc:sqlserver://" + this.host + ":" + this.puerto + ";databaseName=" + this.dbName + ";user=" + this.usuario + ";password=" + this.password;
				break;
			case "pgsql":
				driver="org.postgresql.Driver";
				connectionString = "jdbc:postgresql://" + this.host + ":" + this.puerto + "/" + this.dbName;
				break;
		}

		// The password property is swapped for asterisks before printing, and String.valueOf keeps
		// this from throwing while connectionString is null. The PostgreSQL URL has no password
		// property, so there the replace changes nothing.
		System.out.println("lpq driver://" + String.valueOf(connectionString).replace(";password=" + this.password, ";password=****"));
		boolean blnConexionOK=false;
		int intIntentos=0;
		// intIntentos counts failed attempts and blnConexionOK ends the loop on the first success.
		// For example, four failures followed by a success use five attempts and about 80 seconds
		// of sleep.
		while(blnConexionOK==false && intIntentos<6) {
			try{
				Class.forName(driver);
				this.conexionDB = DriverManager.getConnection( this.connectionString, this.usuario, this.password);
				// CLOSE_CURSORS_AT_COMMIT means an open ResultSet is closed by the next commit on
				// this connection. With auto-commit off, every write stays pending until a commit
				// or rollback.
				this.conexionDB.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
				this.conexionDB.setAutoCommit(false);
				this.sttmDBConsulta = (Statement) this.conexionDB.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				this.sttmDBAccion = (Statement)this.conexionDB.createStatement();

				if (this.conexionDB == null) {
					System.out.println("Error en la conexion");
					estado = false;
					intIntentos++;
					try {
			            Thread.sleep(20000);
			        }catch (Exception ex2){
				       	logImportacion.escribirLog("importacionPos", "Error en try de reintento de conexion", ex2);
			        }					
				} else{
					System.out.println("Conectado a base de datos");
					estado = true;
					blnConexionOK=true;
				}

			}catch (Exception ex){ 

				// Any exception during an attempt (loading the driver, connecting, or creating the
				// statements) counts as a failure and is followed by the same 20-second pause,
				// including after the sixth attempt.
				logImportacion.escribirLog("sincronizacion", "Error en la conexion a " + driver,ex);
				intIntentos++;
				System.out.println("Problema en la conexi\u00f3n a: " + driver +ex.getMessage()+ " - codigo Error: "+ex.toString() );
		        try {
		            Thread.sleep(20000);
		        }catch (Exception ex2){
			       	logImportacion.escribirLog("importacionPos", "Error en try de reintento de conexion", ex2);
		        }				
			}
		    
		}
		// After six failures estado stays false and conexionDB may be null, so callers can check
		// isEstado before issuing queries.
		if(blnConexionOK==false) {
			logImportacion.escribirLog("sincronizacion", "No fue posible establecer la conexion con la base de datos",null);
			System.out.println("lpq - Base de datos no conectada");
		}
	}
	
	//Manejo de la dbs
	public JSONObject consultar(JSONObject joParametros, boolean cerrarConexion){
		// Reads a single record. It builds "select campos from tabla where conditions", binds each
		// condition value, and returns the values under salidaConsulta with codigoDB "3". No rows,
		// or rows whose selected columns are all null, give codigoDB "4", and any exception gives
		// "2". The connection is closed afterwards only when cerrarConexion is true, which lets
		// listarTabla call this in the middle of its own read.
		JSONObject joRespuesta = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joRS = new JSONObject();
		JSONArray jaCondiciones = new JSONArray();
		
		//Query Info
		String tabla=(String) joParametros.get("tabla");
		// Here campos is an array of plain strings. Each string may carry an alias written as
		// "expr as alias", which is resolved when the row is read.
		JSONArray jaArrayCampos=(JSONArray) joParametros.get("campos"); 
		String[] arrayCampo=new String[jaArrayCampos.size()];
		Iterator<String> campo=jaArrayCampos.iterator();
		String select = "";
		String separador = "";
		int i = 0;
		// Joins the fields with commas in their given order; for example ["id", "nombre as n"]
		// gives "id, nombre as n".
		while (campo.hasNext()) {
			arrayCampo[i] = campo.next();
			select = select + separador + arrayCampo[i];
			i++;
			separador = ", ";
		}
		
		// condiciones needs at least one entry, because " where " is always appended below. Each
		// entry's operador is inserted as written between the field and its placeholder.
		jaCondiciones = (JSONArray) joParametros.get("condiciones");
		
		Iterator<JSONObject> joIterator = jaCondiciones.iterator();
		i = 0;
		String[] campoCondicion = new String[jaCondiciones.size()];
		String[] valorCondicion = new String[jaCondiciones.size()];
		String[] tipoCondicion = new String[jaCondiciones.size()];
		String[] operadorCondicion = new String[jaCondiciones.size()];
		String condicion = "";
		separador = "";
		while (joIterator.hasNext()) {
			joCondicion = joIterator.next();
			campoCondicion[i] = (String) joCondicion.get("campo");
			valorCondicion[i] = (String) joCondicion.get("valor");
			tipoCondicion[i] = (String) joCondicion.get("tipo");
			operadorCondicion[i] = (String) joCondicion.get("operador");
			// The operator has to match " in " exactly, spaces included. Its comma-separated valor
			// becomes one placeholder per item: campo "id" with valor "3,5,7" gives "id  in
			// (?,?,?)".
			if(operadorCondicion[i].equals(" in ")) {
				String[] arrayIn=valorCondicion[i].split(",");
				String valoresIn="(";
				String separadorIn="";
				for(int j=0;j<arrayIn.length;j++) {
					valoresIn=valoresIn+separadorIn+"?";
					separadorIn=",";
				}
				valoresIn=valoresIn+")";
				condicion=condicion+separador+campoCondicion[i]+" "+operadorCondicion[i]+valoresIn;
			} else {
				// Every other operator takes one placeholder, so "=" gives "estado = ? ".
				// Conditions are joined with " and ".
				condicion = condicion + separador + campoCondicion[i] + " " + operadorCondicion[i] + " ? ";
			}
			separador = " and ";
			i++;
		}
		
		
		String query = "select " + select + " from " + tabla + " where " + condicion;
		
		System.out.println("lpq - query: " + query);

		//ejecucion de query
		try{
			this.preparedSttmDB=this.conexionDB.prepareStatement(query,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY,ResultSet.CLOSE_CURSORS_AT_COMMIT);
			// k tracks the next placeholder index apart from i, because an " in " condition uses
			// several indices. For the conditions [estado =, id in 3,5], estado binds at 1, 3 at 2
			// and 5 at 3.
			int k=1;
			for(i=0;i<valorCondicion.length;i++) {
				if(operadorCondicion[i].equals(" in ")) {
					//cada valor del in se enlaza en su propio parametro
					String[] arrayIn=valorCondicion[i].split(",");
					for(int l=0;l<arrayIn.length;l++) {
						setPrepared(k, arrayIn[l], tipoCondicion[i]);
						k++;
					}
				} else {
					setPrepared(k, valorCondicion[i], tipoCondicion[i]);
					k++;
				}
			}
			ResultSet rs = this.preparedSttmDB.executeQuery();
			// joRS is one object for all rows. When several rows match, each later row overwrites
			// the same keys, so the response holds the last row's values.
			if(rs.next()){
				// hayNull stays true until any selected column in any row is non-null. A match
				// whose columns are all null is therefore reported the same way as no match.
				boolean hayNull=true;
				do{
					for(i=0;i<arrayCampo.length;i++){
						String campoQuery=arrayCampo[i];
						// Only a lowercase " as " with spaces counts as an alias. "nombre as n" is
						// read from column label n and stored under key n; otherwise the full
						// field text is used as the label.
						String[] arrayCampoQuery=arrayCampo[i].split(" as ");
						if(arrayCampoQuery.length==2) {
							campoQuery=arrayCampoQuery[1];
						}
						joRS.put(campoQuery, rs.getString(campoQuery));
						String valorQuery=rs.getString(campoQuery);
						if(valorQuery!=null) {
							hayNull=false;
						}
					}
				} while (rs.next());
				if(hayNull==true) {
					joRespuesta.put("resultado","false");
					joRespuesta.put("mensaje","Sin registros");
					joRespuesta.put("codigoDB","4");
				} else {
					joRespuesta.put("resultado","true");
					joRespuesta.put("mensaje","salida ok");
					joRespuesta.put("codigoDB","3");
					joRespuesta.put("salidaConsulta", joRS);
				}
			}else{
				joRespuesta.put("resultado","false");
				joRespuesta.put("mensaje","No existen registros");
				joRespuesta.put("codigoDB","4");
			}
		}catch(Exception e){
			logImportacion.escribirLog("importacion", "Error en la recuperacion de los campos",e);
			joRespuesta.put("resultado", "false");
			joRespuesta.put("mensaje", "Error en la consulta " + e.getMessage());
			joRespuesta.put("codigoDB","2");
			e.printStackTrace();
		}
		
		// With cerrarConexion false the connection stays open for the caller's next statement.
		if(cerrarConexion) {
			try{
				conexionDB.close();
			} catch (SQLException e) {
				logImportacion.escribirLog("importacion", "Error en el cierre de la conexion a la Base de Datos",e);
			} 
		}
		return joRespuesta;
	}
	
	/**
	 * Counts the rows of a scrollable ResultSet by moving to the last row and reading its number.
	 * It then rewinds with beforeFirst, so the caller's rs.next() loop still starts at the first
	 * row. An empty set makes last() return false and gives 0. A forward-only set makes last()
	 * throw, which is logged and also gives 0.
	 */
	public int contarRegistros(ResultSet rs) {
	    int cantidadRegistros=0;
        try {      
            if (rs.last()) {
                cantidadRegistros = rs.getRow();
                rs.beforeFirst();
            }            
        } catch (SQLException e) {       
            logImportacion.escribirLog("importacion", "Error trayendo cantidad de registros", e);
            System.err.println("Error trayendo cantidad de registros: " + e.getMessage());
        }
        return cantidadRegistros;
	}

	/**
	 * Runs select count(*) on tabla, with every condition taking one placeholder (no " in "
	 * expansion), and returns the count. Errors are logged and return 0, the same value as no
	 * matching rows. verificarExistenciaValor and the child-table checks in actualizarGeneral and
	 * eliminarRegistro call it with cerrarConexion false, so the connection survives for the write
	 * that follows.
	 */
	public int contarRegistros(JSONObject joParametros, boolean cerrarConexion){

		int totalRegistros=0;
		int totalCondiciones=0;
		
		JSONObject joCondicion = new JSONObject();
		JSONArray jaCondicion = new JSONArray();
		
		String[] arrayValor = null;
		String[] arrayCampos = null;
		String[] arrayValoresComparacion = null;
		
		//Query Info
		String tabla=(String) joParametros.get("tabla");
		jaCondicion = (JSONArray) joParametros.get("condiciones");
		
		Iterator<JSONObject> joIterator = jaCondicion.iterator();
		int i = 0;
		String[] campoCondicion = new String[jaCondicion.size()];
		String[] valorCondicion = new String[jaCondicion.size()];
		String[] tipoCondicion = new String[jaCondicion.size()];
		String[] operadorCondicion = new String[jaCondicion.size()];
		String condicion = "";
		String separador = "";
		while (joIterator.hasNext()) {
			joCondicion = joIterator.next();
			campoCondicion[i] = (String) joCondicion.get("campo");
			valorCondicion[i] = (String) joCondicion.get("valor");
			tipoCondicion[i] = (String) joCondicion.get("tipo");
			operadorCondicion[i] = (String) joCondicion.get("operador");
			condicion = condicion + separador + campoCondicion[i] + " " + operadorCondicion[i] + " ? ";
			separador = " and ";
			i++;
		}
		
		// With no conditions the string is empty and no where clause is added, so the count covers
		// the whole table.
		if(condicion.length() > 1) {
			condicion = " where " + condicion;
		}
		
		// The count is aliased totalRegistros so it can be read by label below. For example, tabla
		// "t" with condition id = gives "select count(*) as totalRegistros from t where id = ? ".
		String query = "select count(*) as totalRegistros from " + tabla + condicion;
		
		System.out.println("lpq - query: " + query);
		//ejecucion de query
		try{
			this.preparedSttmDB = this.conexionDB.prepareStatement(query,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY,ResultSet.CLOSE_CURSORS_AT_COMMIT);
			for(i = 0; i< valorCondicion.length; i++) {
				setPrepared(i+1, valorCondicion[i], tipoCondicion[i]);
			}
			ResultSet rs = this.preparedSttmDB.executeQuery();
			
			if(rs.next()) {
				totalRegistros=rs.getInt("totalRegistros");
			}
		}catch (Exception e){
			logImportacion.escribirLog("importacion", "Error en la recuperacion de campos",e);
			System.err.println("Error en la recuperacion de los campos: "+e.getMessage());
		}
		if(cerrarConexion) {
			try {
				conexionDB.close();
			}catch (SQLException ex) {
				logImportacion.escribirLog("importacion", "Error en cierre de conexion a Base de Datos", ex);
			}
		}
		return totalRegistros;
	}	
	
	//Manejo de entidades simples
	public JSONObject listarTabla(JSONObject joParametros){
		// Returns every matching row as a JSON array under jsonResultado, with optional grouping,
		// ordering and paging. It can also translate a column's value through a fixed key/value
		// list or through a lookup in another table. No rows give codigoDB "4", an exception
		// inside the execution try gives "2", and the connection is closed after that try on both
		// paths.
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampo = new JSONArray();
		JSONArray jaCondicion = new JSONArray();
		
		String[] arrayCampo;
		String[] arrayTipoCampo;
		String[] arrayValorCampo;//valor consultado de cada campo
		String[] arrayCampoCondicion;//campo de cada condicion
		String[] arrayValorCondicion;//valor de cada condicion
		String[] arrayTipoCondicion;//tipo de cada condicion
		String[] arrayOperadorCondicion;//operador de cada condicion
		
		boolean existeCondicion=false;
		String tabla="";
		
		String reemplazosShow="";
		String separadorShow="";
		
		//JSON parametros de la consulta
		tabla=(String) joParametros.get("tabla");
		// Unlike in consultar, each campos entry here is an object with campo, tipo and fuente.
		// fuente has to be present; an empty object means the raw value is returned.
		jaCampo = (JSONArray) joParametros.get("campos");
		
		//asignacion de los valores a los campos de la consulta
		
		Iterator<JSONObject> joIterator = jaCampo.iterator();
		
		arrayCampo = new String[jaCampo.size()];
		arrayTipoCampo = new String[jaCampo.size()];
		arrayValorCampo = new String[jaCampo.size()];
		JSONObject[] joFuenteCampo = new JSONObject[jaCampo.size()];
		boolean[] arrayBuscarFuente = new boolean[jaCampo.size()];
		
		int i = 0;
		while (joIterator.hasNext()) {
			JSONObject joCampo = joIterator.next();
			
			arrayCampo[i] = (String) joCampo.get("campo");
			arrayTipoCampo[i] = (String) joCampo.get("tipo");
			joFuenteCampo[i] = (JSONObject) joCampo.get("fuente");
			i++;
		}
		
		//asignacion de valores a las condiciones de la consulta
		jaCondicion = (JSONArray) joParametros.get("condiciones");
		
		//Se busca si existe alguna condicion no vacia
		joIterator = jaCondicion.iterator();
		arrayCampoCondicion = new String[jaCondicion.size()];
		arrayValorCondicion = new String[jaCondicion.size()];
		arrayTipoCondicion = new String[jaCondicion.size()];
		arrayOperadorCondicion = new String[jaCondicion.size()];
		i = 0;
		while (joIterator.hasNext()) {
			JSONObject joCondicion = joIterator.next();
			// Empty condition objects are left out and their slots stay null. existeCondicion
			// becomes true as soon as one condition has content.
			if(joCondicion.isEmpty()==false){
				existeCondicion=true;
				arrayCampoCondicion[i] = (String) joCondicion.get("campo");
				arrayValorCondicion[i] = (String) joCondicion.get("valor");
				arrayTipoCondicion[i] = (String) joCondicion.get("tipo");
				arrayOperadorCondicion[i] = (String) joCondicion.get("operador");
			}
			i++;
		}
		
		//construye el query
		String separador = "";
		String query = "select ";
		for(int j=0;j<arrayCampo.length;j++){
			query = query+separador+arrayCampo[j];
			separador = ", ";
		}

		query = query + " from " + tabla;
		
		
		// Condition text is appended straight onto the query: the first pass adds " where " and
		// later passes add only " and ".
		if(existeCondicion) { //Por si no se quiere condicionar el resultado
			String where = " where ";
			separador = "";
			
			for(int j = 0; j < arrayCampoCondicion.length; j++) {
				// There are four operator forms. " in " gets one placeholder per comma-separated
				// value. An operator starting with " is " takes valor as literal SQL text, so " is
				// " with "null" gives "campo  is  null". " between " gets two placeholders, and
				// everything else gets one.
				if(arrayOperadorCondicion[j].equals(" in ")) {
					String[] arrayIn = arrayValorCondicion[j].split(",");
					String valoresIn="(";
					String separadorIn="";
					for(int k = 0; k < arrayIn.length; k++) {
						valoresIn = valoresIn + separadorIn + "?";
						separadorIn=",";
					}
					valoresIn = valoresIn + ")";
					query = query + where + separador + arrayCampoCondicion[j]+" "+arrayOperadorCondicion[j] + valoresIn;					
				} else if(arrayOperadorCondicion[j].startsWith(" is ")) {
					System.out.println("lpq - entra a is ");
					query = query + where + separador + arrayCampoCondicion[j]+" "+arrayOperadorCondicion[j]+" "+arrayValorCondicion[j];					
				} else if(arrayOperadorCondicion[j].equals(" between ")) {
					query = query + where + separador + arrayCampoCondicion[j]+" "+arrayOperadorCondicion[j]+" ? and ? ";					
				} else {
					query = query + where + separador + arrayCampoCondicion[j]+" "+arrayOperadorCondicion[j]+" ? ";
				}
				where = "";
				separador = " and ";
			}
		}
		
		// groupBy, orderBy, orden, limiteInicio and limiteFin are read from joParametros as
		// strings. An empty groupBy or orderBy string adds no clause.
		String groupBy="";

		try {
			groupBy=(String) joParametros.get("groupBy");
		}catch(Exception e) {
			logImportacion.escribirLog("importacion", "Error en asignacion de groupBy",e);
			groupBy=" ";
		}
		
		try {
			if(groupBy.length()>0) {
				groupBy=" group by "+groupBy;
			}
		}catch(Exception e) {
			logImportacion.escribirLog("importacion", "Error en asignacion de groubBy",e);
		}						
		
		String orderBy=(String) joParametros.get("orderBy");
		String orden=" "+(String) joParametros.get("orden");
		
		// orden is appended after the field list, so orderBy "nombre" with orden "desc" gives "
		// order by nombre desc".
		if(orderBy.length()>0) {
			orderBy=" order by "+orderBy+orden;
		}else {
			orderBy="";
		}

		String limite="";
		// Both limits have to be numeric strings; Integer.parseInt throws otherwise, and these
		// lines run outside the execution try.
		int limiteInicio= Integer.parseInt((String) joParametros.get("limiteInicio"));
		int limiteFin= Integer.parseInt((String) joParametros.get("limiteFin"));
		
		// limiteFin is the page size and limiteInicio the offset, and limiteFin 0 turns paging
		// off. With inicio 20 and fin 10, mysql gets " limit 20, 10 " and pgsql gets " limit 10
		// offset 20 ". For sqlserver no clause is added.
		if(limiteFin>0) {
			switch(this.dbType) {
			case "mysql":
				limite=" limit "+limiteInicio+", "+limiteFin+" ";
				break;
			case "pgsql":
				limite=" limit "+limiteFin+" offset "+limiteInicio+" ";
				break;
			}
		}
		
		query = query + groupBy + orderBy + limite;
		
		System.out.println("lpq - dbName: "+ this.dbName + " query: " + query);

		//ejecucion de query
		try{
			this.preparedSttmDB = this.conexionDB.prepareStatement(query,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY,ResultSet.CLOSE_CURSORS_AT_COMMIT);

			// Placeholders are bound in the same order in which the where clause was built.
			if(existeCondicion) {
				int k=1; //indice del parametro a preparar
				separadorShow="";
				for(int j=0; j<arrayTipoCondicion.length; j++) {
					if(arrayOperadorCondicion[j].equals(" in ")) {//en in no todo puede ser string
						System.out.println("lpq - entra a in en prepared");
						String[] arrayIn = arrayValorCondicion[j].split(",");
						for(int l=0;l<arrayIn.length;l++) {
							setPrepared(k, arrayIn[l], arrayTipoCondicion[j]);
							reemplazosShow=reemplazosShow+separadorShow+arrayIn[l];
							separadorShow=",";
							k++;
						    System.err.println("lpq - arrayIn: "+arrayIn[l]);
						}
						// The inner loop has already moved k past the last value, so k is stepped
						// back once to cancel the k++ at the end of this iteration. For [estado =,
						// id in 3,5,7, fecha between a,b] the indices are 1; 2, 3, 4; and 5, 6.
						k--;
					} else if(arrayOperadorCondicion[j].equals(" between ")) {
						// valor has to hold the two bounds separated by a comma, and both are
						// bound with the same tipo.
						String[] strBetween=arrayValorCondicion[j].split(",");
						setPrepared(k, strBetween[0], arrayTipoCondicion[j]);
						reemplazosShow=reemplazosShow+separadorShow+strBetween[0];
						separadorShow=",";
						k++;
						setPrepared(k, strBetween[1], arrayTipoCondicion[j]);
					} else {
						System.out.println("lpq - No entra a in en prepared");
						setPrepared(k, arrayValorCondicion[j], arrayTipoCondicion[j]);
						// reemplazosShow only gathers the bound values for the log message written
						// if the query fails.
						reemplazosShow=reemplazosShow+separadorShow+arrayValorCondicion[j];
						separadorShow=",";
					}
					k++;
				}
			}
			
			ResultSet rs = this.preparedSttmDB.executeQuery();
			
			// contarRegistros rewinds the cursor after counting, so the rs.next() below still
			// reads the first row.
			int totalRegistros = contarRegistros(rs);
		
			String[] arrayResultado = new String[totalRegistros];
			JSONArray jaResultado = new JSONArray();
			i = 0;
			
			if(rs.next()){//Si se regresan datos se recorre y se envian
				joRespuesta.put("resultado","true");
				do {
					JSONObject joRS=new JSONObject();//nuevo json en el array de resultado
					for(i=0;i<arrayCampo.length;i++){
						String campoQuery=arrayCampo[i];
						String[] arrayCampoQuery=arrayCampo[i].split(" as ");
						if(arrayCampoQuery.length==2) {
							campoQuery=arrayCampoQuery[1];
						}
						arrayValorCampo[i] = rs.getString(campoQuery);
						// An empty fuente keeps the column's raw string value.
						if(joFuenteCampo[i].isEmpty()) {
							joRS.put(campoQuery, arrayValorCampo[i]);
						} else {
							String tipoFuente=(String) joFuenteCampo[i].get("tipo");
							// A fuente of tipo "array" maps the raw value to the valor of the
							// entry whose clave equals it; raw "1" with [{clave "1", valor "uno"}]
							// yields "uno". When no clave matches, the key is left out of this
							// row's object.
							if(tipoFuente.equals("array")) {
								JSONArray jaArrayFuente=(JSONArray) joFuenteCampo[i].get("array");
								String claveAF=null;
								JSONObject joAF=null;
								String valorAF=null;
								Iterator<JSONObject> joIterator2 = jaArrayFuente.iterator();
								while (joIterator2.hasNext()) {
									joAF = joIterator2.next();
									claveAF=(String) joAF.get("clave");
									if(claveAF.equals(arrayValorCampo[i])) {
										joRS.put(campoQuery, joAF.get("valor"));
										break;
									}
								}								
							}
							// A fuente of tipo "bd" uses consultar to read fuente.campo from
							// fuente.tabla where fuente.id equals the raw value, bound with this
							// field's tipo. If the lookup fails, the raw value is kept.
							if(tipoFuente.equals("bd")) {
								JSONObject joConsultaFuente=new JSONObject();
								JSONObject joCondicion=new JSONObject();
								JSONObject joResultadoFuente=new JSONObject();
								
								JSONArray jaCampos=new JSONArray();
								JSONArray jaCondiciones=new JSONArray();
								
								jaCampos.add(joFuenteCampo[i].get("campo"));
								joCondicion.put("campo", joFuenteCampo[i].get("id"));
								joCondicion.put("valor", arrayValorCampo[i]);
								joCondicion.put("tipo", arrayTipoCampo[i]);
								joCondicion.put("operador", "=");
								jaCondiciones.add(joCondicion);
								
								joConsultaFuente.put("tabla", joFuenteCampo[i].get("tabla"));
								joConsultaFuente.put("campos", jaCampos);
								joConsultaFuente.put("condiciones", jaCondiciones);
								
								// cerrarConexion false keeps the connection open for the remaining
								// rows. consultar replaces preparedSttmDB, so this lookup has to
								// come after all of the outer statement's parameters are bound, as
								// it does here.
								joResultadoFuente=consultar(joConsultaFuente,false);

								if(joResultadoFuente.get("resultado").equals("true")) {
									JSONObject joSalidaConsulta=(JSONObject) joResultadoFuente.get("salidaConsulta");
									// The value is taken from salidaConsulta under the fuente
									// campo text itself, so it is only found when that text
									// carries no alias.
									joRS.put(campoQuery, joSalidaConsulta.get(joFuenteCampo[i].get("campo")));
								}else {
									joRS.put(campoQuery, arrayValorCampo[i]);
								}
							}
						}
					}
					jaResultado.add(joRS);
				} while (rs.next());
				joRespuesta.put("jsonResultado", jaResultado);
			}else{
				System.out.println("lpq - No selecciono registros del query: " + query);
				joRespuesta.put("resultado","false");
				joRespuesta.put("mensaje","Sin datos");
				joRespuesta.put("codigoDB", "4");
			}
		}catch (Exception e){
			logImportacion.escribirLog("importacion", "Error en la recuperacion de campos: " + query + " valores: " + reemplazosShow, e);
			joRespuesta.put("resultado", "false");
			joRespuesta.put("mensaje", "Error en la recuperacion de campos");
			joRespuesta.put("codigoDB", "2");
		}
		
		// Reached from both the success path and the catch of the execution try.
		try{
			conexionDB.close();
		} catch(SQLException ex) {
			logImportacion.escribirLog("importacion", "Error en cierre de conexion a Base de Datos", ex);			
		}
		return joRespuesta;
	}

	/**
	 * Builds one select per entry of listados, joins them with " union ", applies one order by and
	 * one paging clause to the whole statement, and returns the rows as listarTable does. Each
	 * listado has tabla, campos, condiciones and groupBy, while orderBy, orden and the limits come
	 * from joParametros itself. Only " in " is expanded here; every other operator takes one
	 * placeholder. The connection is closed after the execution try.
	 */
	public JSONObject listarTablaUnion(JSONObject joParametros){
		JSONObject joRespuesta = new JSONObject();
		JSONObject joFuenteCampoUnion[];
		JSONObject joUnion = new JSONObject();
		JSONArray jaCampo = new JSONArray();
		JSONArray jaCondicion = new JSONArray();
		JSONArray jaUnion = new JSONArray();
		JSONArray jaResultado = new JSONArray();
		
		
		String[] arrayCampoUnion;
		String[] arrayTipoCampoUnion;
		String[] arrayValorCampoUnion;//valor consultado de cada campo
		String[] arrayCampoCondicionUnion;//campo de cada condicion
		String[] arrayValorCondicionUnion;//valor de cada condicion
		String[] arrayTipoCondicionUnion;//tipo de cada condicion
		String[] arrayOperadorCondicionUnion;//operador de cada condicion

		boolean existeCondicion=false;
		boolean existeCondicionUnion=false;
		String tabla="";
		String[] arrayResultado;
		String queryPrincipal="";
		String unionQuery="";

		//JSON parametros de la consulta
		System.out.println("lpq - llega a listarTablaUnion: joParametros: " + joParametros.toString());
		
		int iUnion=0;
		int tamCampos=0;
		int tamCondiciones=0;
		jaUnion = (JSONArray) joParametros.get("listados");
		
		//los campos del resultado se toman del primer listado
		Iterator<JSONObject> joTamCampIte = jaUnion.iterator();
		// Loops once and breaks, leaving jaCampo as the first listado's campos for sizing the
		// arrays below. SQL names a union's result columns after its first select, which is why
		// that listado's labels are used to read each row.
		while (joTamCampIte.hasNext()) {
			joUnion = joTamCampIte.next();
			jaCampo = (JSONArray) joUnion.get("campos");
			tamCampos=jaCampo.size();
			break;
		}
		
		arrayCampoUnion = new String[jaCampo.size()];
		arrayTipoCampoUnion = new String[jaCampo.size()];
		arrayValorCampoUnion = new String[jaCampo.size()];
		joFuenteCampoUnion = new JSONObject[jaCampo.size()];
		
		jaUnion = (JSONArray) joParametros.get("listados");

		Iterator<JSONObject> joTamCondiIte = jaUnion.iterator();
		// Totals the conditions across all listados, so the combined arrays below can hold every
		// condition in placeholder order.
		while (joTamCondiIte.hasNext()) {
			joUnion = joTamCondiIte.next();
			jaCondicion = (JSONArray) joUnion.get("condiciones");
			tamCondiciones+=jaCondicion.size();
		}
		
		arrayCampoCondicionUnion = new String[tamCondiciones];
		arrayValorCondicionUnion = new String[tamCondiciones];
		arrayTipoCondicionUnion = new String[tamCondiciones];
		arrayOperadorCondicionUnion = new String[tamCondiciones];

		jaUnion = (JSONArray) joParametros.get("listados");
		Iterator<JSONObject> joUnionIterator = jaUnion.iterator();
		
		while (joUnionIterator.hasNext()) {
			joUnion=joUnionIterator.next();
			existeCondicion=false;
			tabla="";
			
			tabla=(String) joUnion.get("tabla");
			jaCampo = (JSONArray) joUnion.get("campos");
			
			//asignacion de los valores a los campos de la consulta
			
			Iterator<JSONObject> joIterator = jaCampo.iterator();
			
			String[] arrayCampo = new String[jaCampo.size()];
			String[] arrayTipoCampo = new String[jaCampo.size()];
			JSONObject[] joFuenteCampo = new JSONObject[jaCampo.size()];
			
			int i = 0;
			while (joIterator.hasNext()) {
				JSONObject joCampo = joIterator.next();
				
				arrayCampo[i] = (String) joCampo.get("campo");
				arrayTipoCampo[i] = (String) joCampo.get("tipo");
				joFuenteCampo[i] = (JSONObject) joCampo.get("fuente");
				
				// While iUnion is 0, each field is also copied into the arrays used to read and
				// translate the result rows.
				if(iUnion==0) {
					arrayCampoUnion[i] = (String) joCampo.get("campo");
					arrayTipoCampoUnion[i] = (String) joCampo.get("tipo");
					joFuenteCampoUnion[i] = (JSONObject) joCampo.get("fuente");
				}

				i++;
			}
			
			//asignacion de valores a las condiciones de la consulta
			jaCondicion = (JSONArray) joUnion.get("condiciones");
			
			//Se busca si existe alguna condicion no vacia
			joIterator = jaCondicion.iterator();
			String[] arrayCampoCondicion = new String[jaCondicion.size()];//campo de cada condicion
			String[] arrayValorCondicion = new String[jaCondicion.size()];//valor de cada condicion
			String[] arrayTipoCondicion = new String[jaCondicion.size()];//tipo de cada condicion
			String[] arrayOperadorCondicion = new String[jaCondicion.size()];//operador de cada condicion
			
			i = 0;
			while (joIterator.hasNext()) {
				JSONObject joCondicion = joIterator.next();
				if(joCondicion.isEmpty()==false){
					existeCondicion=true;
					existeCondicionUnion=true;
					arrayCampoCondicion[i] = (String) joCondicion.get("campo");
					arrayValorCondicion[i] = (String) joCondicion.get("valor");
					arrayTipoCondicion[i] = (String) joCondicion.get("tipo");
					arrayOperadorCondicion[i] = (String) joCondicion.get("operador");
				}
				i++;
			}
			
			// The condition arrays are appended at offset iUnion, the number of conditions already
			// copied, so the combined arrays follow the same order as the placeholders in the
			// union text. Listados with 2 and 3 conditions fill slots 0-1 and then 2-4.
			System.arraycopy(arrayCampoCondicion, 0, arrayCampoCondicionUnion, iUnion, jaCondicion.size());
			System.arraycopy(arrayValorCondicion, 0, arrayValorCondicionUnion, iUnion, jaCondicion.size());
			System.arraycopy(arrayTipoCondicion, 0, arrayTipoCondicionUnion, iUnion, jaCondicion.size());
			System.arraycopy(arrayOperadorCondicion, 0, arrayOperadorCondicionUnion, iUnion, jaCondicion.size());

			iUnion+=jaCondicion.size();
			
			//construye el query
			String separador = "";
			String query = "select ";
			for(int j=0;j<arrayCampo.length;j++){
				query = query+separador+arrayCampo[j];
				separador = ", ";
			}
			query = query + " from " + tabla;
			
			// Condition text follows listarTabla's rules, except that only " in " is expanded;
			// every other operator gets one placeholder.
			if(existeCondicion) { //Por si no se quiere condicionar el resultado
				String where = " where ";
				separador = "";
				
				for(int j = 0; j < arrayCampoCondicion.length; j++) {
					if(arrayOperadorCondicion[j].equals(" in ")) {
						String[] arrayIn = arrayValorCondicion[j].split(",");
						String valoresIn="(";
						String separadorIn="";
						for(int k = 0; k < arrayIn.length; k++) {
							valoresIn = valoresIn + separadorIn + "?";
							separadorIn=",";
						}
						valoresIn = valoresIn + ")";
						query = query + where + separador + arrayCampoCondicion[j]+" "+arrayOperadorCondicion[j] + valoresIn;					
					} else {
						query = query + where + separador + arrayCampoCondicion[j]+" "+arrayOperadorCondicion[j]+" ? ";
					}
					where = "";
					separador = " and ";
				}
			}
			
			String groupBy="";

			try {
				groupBy=(String) joUnion.get("groupBy");
			}catch(Exception e) {
				logImportacion.escribirLog("importacion", "Error en groubBy",e);
				groupBy=" ";
			}
			
			try {
				if(groupBy.length()>0) {
					groupBy=" group by "+groupBy;
				}
			}catch(Exception e) {
				logImportacion.escribirLog("importacion", "Error en groupBy",e);
			}						
			
			query = query + groupBy;
			
			// The first select is added as it is and each later one comes after " union ". With an
			// empty groupBy, two listados give "select a, b from t1 where x = ?  union select a, b
			// from t2".
			queryPrincipal+=(unionQuery+query);
			
			unionQuery=" union ";
		}
		
		// Ordering and paging are added after the last select, so they apply to the whole union;
		// the limit rules match listarTabla.
		String orderBy=(String) joParametros.get("orderBy");
		String orden=" "+(String) joParametros.get("orden");
		
		if(orderBy.length()>0) {
			orderBy=" order by "+orderBy+orden;
		}else {
			orderBy="";
		}
		
		String limite="";
		int limiteInicio= Integer.parseInt((String) joParametros.get("limiteInicio"));
		int limiteFin= Integer.parseInt((String) joParametros.get("limiteFin"));
		
		if(limiteFin>0) {
			switch(this.dbType) {
			case "mysql":
				limite=" limit "+limiteInicio+", "+limiteFin+" ";
				break;
			case "pgsql":
				limite=" limit "+limiteFin+" offset "+limiteInicio+" ";
				break;
			}
		}

		queryPrincipal+=(orderBy+limite);
		
		System.out.println("lpq - query: " + queryPrincipal);

		//ejecucion de query
		try{
			this.preparedSttmDB = this.conexionDB.prepareStatement(queryPrincipal,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY,ResultSet.CLOSE_CURSORS_AT_COMMIT);

			// k runs across the whole union, so placeholders are numbered through all listados in
			// order. The k-- after an " in " list cancels the shared k++ below, as in listarTabla.
			if(existeCondicionUnion) {
				int j=0;
				int k=1; //indice del parametro a preparar
				for(j=0; j<arrayTipoCondicionUnion.length; j++) {
					if(arrayOperadorCondicionUnion[j]==null) {//condicion vacia, sin parametro
						continue;
					}
					if(arrayOperadorCondicionUnion[j].equals(" in ")) {//en in no todo puede ser string
						String[] arrayIn = arrayValorCondicionUnion[j].split(",");
						for(int l=0;l<arrayIn.length;l++) {
							setPrepared(k, arrayIn[l], arrayTipoCondicionUnion[j]);
							k++;
						}
						k--;
					} else {
						setPrepared(k, arrayValorCondicionUnion[j], arrayTipoCondicionUnion[j]);
					}
					k++;
				}
			}
			
			ResultSet rs = this.preparedSttmDB.executeQuery();
			
			// The rewind inside contarRegistros leaves the cursor before the first row for the
			// loop below.
			int totalRegistros = contarRegistros(rs);

			arrayResultado = new String[totalRegistros];
			jaResultado = new JSONArray();
			int i = 0;
			
			if(rs.next()){//Si se regresan datos se recorre y se envian
				joRespuesta.put("resultado","true");
				do {
					JSONObject joRS=new JSONObject();//nuevo json en el array de resultado
					// Rows are read with the first listado's labels and fuente settings and
					// translated the same way as in listarTabla.
					for(i=0;i<arrayCampoUnion.length;i++){
						String campoQuery=arrayCampoUnion[i];

						String[] arrayCampoQuery=arrayCampoUnion[i].split(" as ");
						if(arrayCampoQuery.length==2) {
							campoQuery=arrayCampoQuery[1];
						}
						arrayValorCampoUnion[i] = rs.getString(campoQuery);
						if(joFuenteCampoUnion[i].isEmpty()) {
							joRS.put(campoQuery, arrayValorCampoUnion[i]);
						} else {
							String tipoFuente=(String) joFuenteCampoUnion[i].get("tipo");
							if(tipoFuente.equals("array")) {
								JSONArray jaArrayFuente=(JSONArray) joFuenteCampoUnion[i].get("array");
								String claveAF=null;
								JSONObject joAF=null;
								String valorAF=null;
								Iterator<JSONObject> joIterator2 = jaArrayFuente.iterator();
								while (joIterator2.hasNext()) {
									joAF = joIterator2.next();
									claveAF=(String) joAF.get("clave");
									if(claveAF.equals(arrayValorCampoUnion[i])) {
										joRS.put(campoQuery, joAF.get("valor"));
										break;
									}
								}								
							}
							if(tipoFuente.equals("bd")) {
								JSONObject joConsultaFuente=new JSONObject();
								JSONObject joCondicion=new JSONObject();
								JSONObject joResultadoFuente=new JSONObject();
								
								JSONArray jaCampos=new JSONArray();
								JSONArray jaCondiciones=new JSONArray();
								
								jaCampos.add(joFuenteCampoUnion[i].get("campo"));
								joCondicion.put("campo", joFuenteCampoUnion[i].get("id"));
								joCondicion.put("valor", arrayValorCampoUnion[i]);
								joCondicion.put("tipo", arrayTipoCampoUnion[i]);
								joCondicion.put("operador", "=");
								jaCondiciones.add(joCondicion);
								
								joConsultaFuente.put("tabla", joFuenteCampoUnion[i].get("tabla"));
								joConsultaFuente.put("campos", jaCampos);
								joConsultaFuente.put("condiciones", jaCondiciones);
								
								// As in listarTabla, this runs only after every union parameter is
								// bound, because consultar replaces preparedSttmDB and keeps the
								// connection open.
								joResultadoFuente=consultar(joConsultaFuente,false);

								if(joResultadoFuente.get("resultado").equals("true")) {
									JSONObject joSalidaConsulta=(JSONObject) joResultadoFuente.get("salidaConsulta");
									joRS.put(campoQuery, joSalidaConsulta.get(joFuenteCampoUnion[i].get("campo")));
								}else {
									joRS.put(campoQuery, arrayValorCampoUnion[i]);
								}
							}
						}
					}
					jaResultado.add(joRS);
				} while (rs.next());
				joRespuesta.put("jsonResultado", jaResultado);
			}else{
				System.out.println("lpq - No selecciono registros del query: " + queryPrincipal);
				joRespuesta.put("resultado","false");
				joRespuesta.put("mensaje","Sin datos");
				joRespuesta.put("codigoDB", "4");
			}
		}catch (Exception e){
			logImportacion.escribirLog("importacion", "Error en la recuperacion de campos",e);
			joRespuesta.put("resultado", "false");
			joRespuesta.put("mensaje", "Error en la recuperacion de campos");
			joRespuesta.put("codigoDB", "2");
		}
		
		// Reached from both the success path and the catch of the execution try.
		try{
			conexionDB.close();
		} catch(SQLException ex) {
			logImportacion.escribirLog("importacion", "Error en cierre de conexion a la Base de Datos", ex);			
		}
		return joRespuesta;
	}

	//Actualizacion - Grabacion - Eliminacion

	public JSONObject actualizarGeneral(JSONObject joParametros, boolean confirmaTransaccion) {
		// Updates rows of jsonPrincipal.tabla whose condiciones fields all equal their values,
		// setting each camposAccion field plus dg_fecha_accion and dg_accion. It first rejects the
		// request with codigoDB "3" when any jsonConsulta count finds rows. If
		// jsonModificacionRestringida is enabled, it rejects with codigoDB "6" when a restricted
		// field would change while a child table still has rows. On success it commits and closes
		// only if confirmaTransaccion is true.
		JSONObject joPrincipal = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joModificacionRestringida=new JSONObject();
		
		String separador = "";
		boolean modificacionRestringida=false;
		
		// Stamp for dg_fecha_accion. It is bound with tipo "timestamp", so it has to be in the
		// form that Timestamp.valueOf accepts.
		String fechaUpdate = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " +FuncionesFecha.horaSistema();

		JSONObject joRespuestaVerificacion=new JSONObject();
		
		// verificarExistenciaValor closes the connection when it finds a match, so the early
		// return below also ends the instance's use.
		joRespuestaVerificacion=verificarExistenciaValor(joParametros);
		boolean resultadoRespuesta=(boolean)joRespuestaVerificacion.get("resultado");
		if(resultadoRespuesta) {
			joRespuesta.put("resultado","false");
			joRespuesta.put("mensaje","Error, La informacion que esta diligenciando ya existe."); 
			joRespuesta.put("codigoDB","3");
			return joRespuesta;
		}
		
		try {
			joPrincipal = (JSONObject) joParametros.get("jsonPrincipal");					
		}catch(Exception e) {
			logImportacion.escribirLog("importacion", "Error trayendo parametro tabla",e);
			System.err.println("Error trayendo parametro tabla " + e.getMessage() + " - " + e.getLocalizedMessage());
			joRespuesta.put("resultado", "false");
			joRespuesta.put("mensaje", "Error obteniendo tablas");
			joRespuesta.put("codigoDB", "2");
			return joRespuesta;
		}
		
		//Verificacion de restricciones
		try {
			// A missing jsonModificacionRestringida or flag makes this throw, which leaves
			// modificacionRestringida false and skips the restriction check.
			joModificacionRestringida = (JSONObject) joParametros.get("jsonModificacionRestringida");
			modificacionRestringida=(boolean) joModificacionRestringida.get("modificacionRestringida");
		}catch(Exception e) {
			System.out.println("Sin restricciones de modificacion");
		}
		
		String tabla = (String) joPrincipal.get("tabla");
		
		JSONArray jaCamposAccion = new JSONArray();
		jaCamposAccion = (JSONArray) joPrincipal.get("camposAccion");

		String[] arrayCampoActualizacion=new String[jaCamposAccion.size()];//campo a actualizar
		// Two extra slots hold the audit values appended after the loop: the timestamp and the
		// text "update".
		String[] arrayValorActualizacion=new String[jaCamposAccion.size()+2];//valor a actualizar
		String[] arrayTipoActualizacion=new String[jaCamposAccion.size()+2];//tipo del valor
		
		Iterator<JSONObject> joIterator = jaCamposAccion.iterator();
		int i=0;
		while (joIterator.hasNext()) {
			JSONObject joCamposAccion = joIterator.next();
			
			arrayCampoActualizacion[i]=(String) joCamposAccion.get("campo");
			arrayValorActualizacion[i]=(String) joCamposAccion.get("valor");
			arrayTipoActualizacion[i]=(String) joCamposAccion.get("tipo");
			i++;
		}
		// After the loop i equals the number of camposAccion, so the audit values land in the last
		// two slots. With 2 fields, slots 0-1 hold the fields, slot 2 the stamp and slot 3
		// "update".
		arrayValorActualizacion[i]=fechaUpdate;
		arrayTipoActualizacion[i]="timestamp";
		i++;
		arrayValorActualizacion[i]="update";
		arrayTipoActualizacion[i]="string";
		
		JSONArray jaCondicionActualizacion = new JSONArray();

		jaCondicionActualizacion = (JSONArray) joPrincipal.get("condiciones");
		
		String[] arrayCampoCondicionActualizacion=new String[jaCondicionActualizacion.size()];//campo de la condicion
		String[] arrayValorCondicionActualizacion=new String[jaCondicionActualizacion.size()];//valor de la condicion
		String[] arrayTipoCondicionActualizacion=new String[jaCondicionActualizacion.size()];//tipo de la condicion
		
		Iterator<JSONObject> joIterator2 = jaCondicionActualizacion.iterator();
		i=0;
		while (joIterator2.hasNext()) {
			JSONObject joCondicionActualizacion = joIterator2.next();
			
			arrayCampoCondicionActualizacion[i]=(String) joCondicionActualizacion.get("campo");
			arrayValorCondicionActualizacion[i]=(String) joCondicionActualizacion.get("valor");
			arrayTipoCondicionActualizacion[i]=(String) joCondicionActualizacion.get("tipo");
			i++;
		}
		
		String query = "update " + tabla + " set ";

		separador = "";
		for(int j=0;j<arrayCampoActualizacion.length;j++) {
			query = query + separador + arrayCampoActualizacion[j] + " = ? ";
			separador=", ";
		}
		
		// The audit columns are always set last, so their values follow the camposAccion values in
		// binding order. With fields a and b on table t the text is "update t set a = ? , b = ? ,
		// dg_fecha_accion = ?, dg_accion = ? ".
		query = query + separador + " dg_fecha_accion = ?, dg_accion = ? ";
		
		// The where clause is built on its own so the restriction check below can reuse it before
		// it is appended to the update. Every condition uses "=" with one placeholder.
		String condicion=" where ";
		separador = "";
		for(int j=0;j<arrayCampoCondicionActualizacion.length;j++) {
			condicion = condicion + separador + arrayCampoCondicionActualizacion[j] + " = ? ";
			separador=" and ";
		}
		
		// For each restricted field that is also being updated, the current value is read with the
		// same where clause and compared with the new one. Only a changed value is checked against
		// the child tables in jsonTablasHijas.
		if(modificacionRestringida) {
			String tablaRestriccion=(String) joModificacionRestringida.get("tabla");
			JSONArray jaCamposRestringidos = (JSONArray) joModificacionRestringida.get("camposRestringidos");
			Iterator<String> iCampoRestringido = jaCamposRestringidos.iterator();
			
			while (iCampoRestringido.hasNext()) {
				String campoRestringido=iCampoRestringido.next();
				for(int jr=0;jr<arrayCampoActualizacion.length;jr++) {
					if(arrayCampoActualizacion[jr].equals(campoRestringido)) {
						String queryRestriccion="select "+campoRestringido+" from "+tablaRestriccion+condicion;
						
						try {
							this.preparedSttmDB=this.conexionDB.prepareStatement(queryRestriccion);
							// The read statement contains only the condition placeholders, so
							// their indices start at 1 here.
							for(int k=0;k<arrayValorCondicionActualizacion.length;k++) {
								setPrepared(k+1, arrayValorCondicionActualizacion[k], arrayTipoCondicionActualizacion[k]);
							}
							ResultSet rs = this.preparedSttmDB.executeQuery();
							int m=0;
							// Only the first matching row's current value is compared.
							if(rs.next()) {
								String valorCampoRestringido=rs.getString(campoRestringido);
								//si cambia el valor, no se permite mientras existan registros en las tablas hijas
								if(!arrayValorActualizacion[jr].equals(valorCampoRestringido)) {
									JSONArray jaTablasHijas=(JSONArray) joModificacionRestringida.get("jsonTablasHijas");
									Iterator<JSONObject> itTablaHija = jaTablasHijas.iterator();
									while (itTablaHija.hasNext()) {
										JSONObject joTablaHija = itTablaHija.next();
										// Each child-table entry is a contarRegistros request
										// (tabla and condiciones) plus tituloTabla for the
										// message. The first entry with rows ends the method
										// before the update runs.
										int cantidadRegistrosTH=contarRegistros(joTablaHija,false);
										if(cantidadRegistrosTH>0) {
											String tituloTabla=(String) joTablaHija.get("tituloTabla");
											joRespuesta.put("resultado","false");
											joRespuesta.put("mensaje","No puede modificar el campo pues ya tiene "+cantidadRegistrosTH+" registros en la tabla "+tituloTabla);
											joRespuesta.put("codigoDB","6");
											return joRespuesta;
										}
									}
								}
							}
						}catch(Exception e) {
							// Errors during the check are only logged, and the update then goes
							// ahead.
							logImportacion.escribirLog("importacion", "Error en la verificacion de restricciones", e);
							System.err.println("lpq - Error en la verificacion de restricciones");
						}
					}
				}
			}
		}
		
		query = query + condicion;
		boolean resultadoUpdate=false;
		
		System.out.println("lpq - query modificacion: " + query);
		
		//Ejecucion del update
		try{
			this.preparedSttmDB = this.conexionDB.prepareStatement(query);
			
			// Binding order mirrors the text: the camposAccion values, then the stamp and
			// "update", then the condition values. With 2 fields and 1 condition the indices are
			// 1-2, 3-4 and 5.
			int k=1;
			for(int j=0;j<arrayValorActualizacion.length;j++) {
				setPrepared(k, arrayValorActualizacion[j], arrayTipoActualizacion[j]);
				k++;
			}
			for(int j=0;j<arrayValorCondicionActualizacion.length;j++) {
				setPrepared(k, arrayValorCondicionActualizacion[j], arrayTipoCondicionActualizacion[j]);
				k++;
			}
			
			this.preparedSttmDB.executeUpdate();
			
			joRespuesta.put("resultado", "true");
			resultadoUpdate=true;
		}catch(SQLException e){
			logImportacion.escribirLog("importacion","Error ejecutando actualizacion",e);
			System.err.println("Error ejecutando la actualizacion");
		}
		
		// Success with confirmaTransaccion false leaves the change uncommitted and the connection
		// open for the caller, as ejecutarPaquete needs. A failure rolls back and then closes,
		// whatever confirmaTransaccion says.
		try {
			if(resultadoUpdate) {
				if(confirmaTransaccion) {
					conexionDB.commit();
					try {
						conexionDB.close();
					} catch (SQLException e) {
						logImportacion.escribirLog("importacion", "Error en commit",e);
					}
				}
			}else{
				conexionDB.rollback();
				try {
					conexionDB.close();
				} catch (SQLException e) {
					logImportacion.escribirLog("importacion", "Error en cierre de Base de Datos",e);
				}
				joRespuesta.put("resultado","false");
				joRespuesta.put("mensaje","Error modificando registro");
				joRespuesta.put("codigoDB","2");	
			}
		}catch(Exception e){
			logImportacion.escribirLog("importacion", "Error general en modificacion",e);
			joRespuesta.put("resultado","false");
			joRespuesta.put("mensaje","Error general en modificacion");
			joRespuesta.put("codigoDB","2");
		}
			
		return joRespuesta;
	}

	/**
	 * Inserts one row per entry of jsonPrincipal, in order and inside one transaction, adding
	 * dg_fecha_accion and dg_accion "insert" to each. A field valor of "_idRetorno_" is replaced
	 * by the key generated by the latest earlier insert that asked for one with retornaId. That
	 * ties child rows to a parent inserted in the same call. The first failed insert stops the
	 * loop and rolls back the pending transaction, which includes every insert made in this call.
	 */
	public JSONObject grabarGeneral(JSONObject joParametros, boolean confirmaTransaccion) {
		JSONObject joPrincipal = new JSONObject();
		JSONArray jaPrincipal = new JSONArray();
		JSONObject joRespuesta = new JSONObject();

		String separador = "";
		String campos = "";
		String reemplazos = "";
		boolean resultadoUpdate=false;
		
		// Starts at 0, so "_idRetorno_" used before any retornaId insert becomes "0".
		int idGenerado=0;

		String fechaInsert = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " +FuncionesFecha.horaSistema();

		System.out.println("lpq - en grabar: "+joParametros.toString());
		
		JSONObject joRespuestaVerificacion=new JSONObject();
		
		// As in actualizarGeneral, a match returns codigoDB "3" after verificarExistenciaValor has
		// already closed the connection.
		joRespuestaVerificacion=verificarExistenciaValor(joParametros);
		boolean resultadoRespuesta=(boolean)joRespuestaVerificacion.get("resultado");
		
		if(resultadoRespuesta) {
			System.out.println("lpq - verificarExistencia true");
			joRespuesta.put("resultado","false");
			joRespuesta.put("mensaje","Error, La informacion que esta diligenciando ya existe."); 
			joRespuesta.put("codigoDB","3");
			return joRespuesta;
		}
		
		try {
			// Here jsonPrincipal is an array of insert descriptions, not the single object that
			// actualizarGeneral expects.
			jaPrincipal = (JSONArray) joParametros.get("jsonPrincipal");					
		}catch(Exception e) {
			logImportacion.escribirLog("importacion", "Error en jaPrincipal",e);
			System.err.println("lpq - error en jaPrincipal");
		}
		System.out.println("lpq - jaPrincipal: "+jaPrincipal.toString());
		
		Iterator<JSONObject> joPrincipalIterator = jaPrincipal.iterator();
		try {
			while (joPrincipalIterator.hasNext()) {
				joPrincipal = joPrincipalIterator.next();
				String tabla = (String) joPrincipal.get("tabla");
				
				JSONArray jaCamposAccion = new JSONArray();
				jaCamposAccion = (JSONArray) joPrincipal.get("camposAccion");
	
				String[] arrayCampo=new String[jaCamposAccion.size()];
				String[] arrayValor=new String[jaCamposAccion.size()+2];
				String[] arrayTipo=new String[jaCamposAccion.size()+2];
				
				Iterator<JSONObject> joIterator = jaCamposAccion.iterator();
				int i=0;
				while (joIterator.hasNext()) {
					JSONObject joCamposAccion = joIterator.next();
					
					try {//un valor nulo lanza excepcion y el campo se omite
						if(joCamposAccion.get("valor").equals(null)) {
							continue;
						}
					}catch(Exception e) {
						System.err.println("lpq - null");
						// Skipped fields do not advance i, so the remaining fields pack into the
						// front of the arrays.
						logImportacion.escribirLog("impNull", "Valor nulo en tabla: " + tabla+" campo: "+joCamposAccion.get("campo"), null);
						
						continue;
					}			
						
					arrayCampo[i]=(String) joCamposAccion.get("campo");
					arrayValor[i]=(String) joCamposAccion.get("valor");
					try {
						// If a header insert with retornaId true gets key 57, a later detail field
						// with valor "_idRetorno_" is bound as "57".
						if(arrayValor[i].equals("_idRetorno_")) {
							arrayValor[i]=""+idGenerado;
						}
					}catch(Exception e) {
						arrayValor[i]=null;
						System.err.println("lpq - campo null");
					}
					arrayTipo[i]=(String) joCamposAccion.get("tipo");
					i++;
				}
				// i now counts only the kept fields, so the stamp and "insert" follow them
				// directly.
				arrayValor[i]=fechaInsert;
				arrayTipo[i]="timestamp";
				i++;
				arrayValor[i]="insert";
				arrayTipo[i]="string";
				
				i++;
				int intTamanoArray=i;//tamano de array usado dependiendo de los campos nulos
				
				separador = "";
				campos = "";
				reemplazos = "";
				// Column names leave out the two audit slots. Fields a and b plus a skipped c give
				// i = 2, intTamanoArray = 4 and "insert into t (a, b,  dg_fecha_accion, dg_accion)
				// values (?, ?, ?, ?) ".
				for(int j=0;j<intTamanoArray-2;j++){
					campos=campos+separador+arrayCampo[j];
					reemplazos=reemplazos+separador+"?";
					separador=", ";
				}
				campos=campos+separador+" dg_fecha_accion, dg_accion";
				reemplazos=reemplazos+separador+"?, ?";
				
				String query = "insert into " + tabla + " (" + campos + ") values (" + reemplazos + ") ";
				System.out.println("lpq - insert...: "+query);
				
				
				try {
					// RETURN_GENERATED_KEYS is what lets getGeneratedKeys below read the new key.
					this.preparedSttmDB = this.conexionDB.prepareStatement(query, PreparedStatement.RETURN_GENERATED_KEYS);
					
					for(int j=0;j<intTamanoArray;j++) {
						setPrepared(j+1, arrayValor[j], arrayTipo[j]);
					}
					
					this.preparedSttmDB.executeUpdate();
					
					boolean retornaId=false;
					// A missing retornaId makes the cast to boolean throw on null, and the empty
					// catch leaves it false.
					try {
						retornaId=(boolean) joPrincipal.get("retornaId");
					}catch(Exception e) {
					}
					
					
					if(retornaId) {
						ResultSet rsKG = this.preparedSttmDB.getGeneratedKeys();
						Integer idGen;
						// If several keys come back, the last one read is kept. It feeds later
						// "_idRetorno_" values and is reported as claveGenerada.
						while(rsKG.next()){
						    idGen = rsKG.getInt(1);
						    idGenerado=idGen;
						}
						joRespuesta.put("claveGenerada", idGenerado);
					}
					joRespuesta.put("resultado", "true");
					resultadoUpdate=true;
				}catch(SQLException e){
					logImportacion.escribirLog("importacion","Error grabando registro query: "+query+" valores: "+Cadena.convertirArrayToCadena(arrayValor),e);					
					System.err.println("Error grabando registro");
					resultadoUpdate=false;
					// break stops the remaining inserts, and resultadoUpdate false sends the
					// method to the rollback branch.
					break;
				}				
			}
		}catch (Exception e){
			// Other exceptions inside the loop also end in the rollback branch below, which then
			// replaces this mensaje with "Error grabando registro".
			logImportacion.escribirLog("importacion", "Error en while de guardar: joParametros: " + joParametros.toString(),e);
			resultadoUpdate=false;
			System.err.println("lpq - error en el while de guardar");
			joRespuesta.put("resultado","false");
			joRespuesta.put("mensaje","Error en inserci&#243;n");
			joRespuesta.put("codigoDB","2");	
		}
		
		// Same commit rules as actualizarGeneral. An empty jsonPrincipal runs no insert, so
		// resultadoUpdate stays false and the call ends in rollback with codigoDB "2".
		try {
			if(resultadoUpdate) {
				if(confirmaTransaccion) {
					conexionDB.commit();
					try {
						conexionDB.close();
					} catch (SQLException e) {
						logImportacion.escribirLog("importacion", "Error en cierre de Base de Datos",e);
					}
				}
			}else{
				conexionDB.rollback();
				try {
					conexionDB.close();
				} catch (SQLException e) {
					logImportacion.escribirLog("importacion", "Error en cierre de Base de Datos",e);
				}
				joRespuesta.put("resultado","false");
				joRespuesta.put("mensaje","Error grabando registro");
				joRespuesta.put("codigoDB","2");	
			}
		}catch(Exception e){
			logImportacion.escribirLog("importacion", "Error general en grabar",e);
			joRespuesta.put("resultado","false");
			joRespuesta.put("mensaje","Error general");
			joRespuesta.put("codigoDB","2");
		}
		
		return joRespuesta;		
	}

	/**
	 * Runs each jsonPaquete entry (accion "grabar", "actualizar" or "eliminar" with its
	 * jsonParametros) in order with confirmaTransaccion false. They all share one pending
	 * transaction, which is committed once after the last entry. The first entry whose resultado
	 * is "false" triggers a rollback, and its response is returned as it is. Otherwise the
	 * connection is closed and the last action's response is returned with resultado set from
	 * paqueteOK.
	 */
	public JSONObject ejecutarPaquete(JSONObject joParametros) {
		JSONObject joRespuesta = new JSONObject();
		System.out.println("lpq - joParametros en ejecutarPaquete: " + joParametros.toString());
		boolean paqueteOK=true;
		try {
			JSONArray jaPaquete=(JSONArray) joParametros.get("jsonPaquete");
			System.out.println("lpq - jaPaquete: " + jaPaquete.toString());

			Iterator<JSONObject> joIterator = jaPaquete.iterator();
			while (joIterator.hasNext()) {
				JSONObject joPaquete = joIterator.next();
				String accion=(String) joPaquete.get("accion");
				JSONObject joParametroPaquete=(JSONObject) joPaquete.get("jsonParametros");
				System.out.println("lpq - joParametroPaquete: " + joParametroPaquete.toString());
				
				// An accion outside these three leaves joRespuesta as the previous entry left it.
				// On the first entry its resultado is null, the equals call below throws into the
				// catch, and the result is reported as "false".
				switch(accion) {
				case "grabar":
					joRespuesta=grabarGeneral(joParametroPaquete,false);
					break;
				case "actualizar":
					joRespuesta=actualizarGeneral(joParametroPaquete,false);
					break;
				case "eliminar":
					joRespuesta=eliminarRegistro(joParametroPaquete,false);
					break;
				}
				String resultadoAccion=(String) joRespuesta.get("resultado");
				if(resultadoAccion.equals("false")) {
					conexionDB.rollback();
					return joRespuesta;
				}
			}
			// The only commit of the package; each action above left its change pending.
			conexionDB.commit();
		}catch(Exception e) {
			paqueteOK=false;
			logImportacion.escribirLog("importacion", "Error obteniendo jsonPaquete", e);			
		}
		try{
			conexionDB.close();
		} catch(SQLException ex) {
			logImportacion.escribirLog("importacion", "Error en cierre de Base de Datos", ex);			
		}
		// Overwrites the last action's resultado while keeping its other keys, such as
		// claveGenerada.
		joRespuesta.put("resultado", paqueteOK ? "true" : "false");
		System.out.println("lpq - jsonPaquete fin ejecutar paquete: " + joRespuesta.toString());

		return joRespuesta;
	}
	
	/**
	 * Deletes the rows of tabla that match every condition, after an optional child-table check
	 * driven by jsonEliminacionRestringida. Each condition's operador is used as written with one
	 * placeholder, so " in " lists are not expanded here. Commit and close follow
	 * actualizarGeneral: commit and close only on success with confirmaTransaccion true, and
	 * rollback then close on failure.
	 */
	public JSONObject eliminarRegistro(JSONObject joParametros, boolean confirmaTransaccion) {
		//Query Info
				JSONObject joCondicion = new JSONObject();
				JSONObject joEliminacionRestringida=new JSONObject();
				JSONArray jaCondiciones = new JSONArray();
				JSONObject joRespuesta = new JSONObject();
				
				boolean eliminacionRestringida=false;
				boolean resultadoUpdate=false;
				
				String tabla=(String) joParametros.get("tabla");
				
				String reemplazosShow="";
				String separadorShow="";

				try {
					// A missing jsonEliminacionRestringida or flag makes this throw, which leaves
					// the child-table check off.
					joEliminacionRestringida=(JSONObject) joParametros.get("jsonEliminacionRestringida");
					eliminacionRestringida=(boolean) joEliminacionRestringida.get("eliminacionRestringida");
				}catch(Exception e) {
					System.out.println("Sin restricciones de eliminacion");
				}			
				
				if(eliminacionRestringida) {
					JSONArray jaTablasHijas = (JSONArray) joEliminacionRestringida.get("jsonTablasHijas");
					Iterator<JSONObject> itTablaHija = jaTablasHijas.iterator();
					while (itTablaHija.hasNext()) {
						JSONObject joTablaHija = itTablaHija.next();							
						// Any child table with rows blocks the delete with codigoDB "6" before the
						// delete statement is built.
						int cantidadRegistrosTH=contarRegistros(joTablaHija,false);
						if(cantidadRegistrosTH>0) {
							String tituloTabla=(String) joTablaHija.get("tituloTabla");
							joRespuesta.put("resultado","false");
							joRespuesta.put("mensaje","No puede eliminar el registro pues ya tiene "+cantidadRegistrosTH+" registros en la tabla "+tituloTabla);
							joRespuesta.put("codigoDB","6");
							return joRespuesta;
						}
					}
				}
				
				jaCondiciones = (JSONArray) joParametros.get("condiciones");
				
				Iterator<JSONObject> joIterator = jaCondiciones.iterator();
				int i = 0;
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
					condicion = condicion + separador + campoCondicion[i] + " " + operadorCondicion[i] + " ? ";
					separador = " and ";
					i++;
				}
				
				
				// condiciones needs at least one entry, because the where keyword is always
				// present.
				String query = "delete  from " + tabla + " where " + condicion;
				
				System.out.println("lpq - query eliminacion: " + query);
				
				//ejecucion de query
				try {
					this.preparedSttmDB = this.conexionDB.prepareStatement(query);
					
					int k=1; //indice del parametro a preparar
					for(int j=0; j<valorCondicion.length; j++) {
						setPrepared(k, valorCondicion[j], tipoCondicion[j]);
						// reemplazosShow only collects the bound values for the failure log
						// message.
						reemplazosShow=reemplazosShow+separadorShow+valorCondicion[j];
						separadorShow=",";
						k++;
					}				

					this.preparedSttmDB.executeUpdate();
					
					joRespuesta.put("resultado", "true");
					resultadoUpdate=true;
				}catch(SQLException e){
					logImportacion.escribirLog("importacion", "Error en eliminacion", e);
					System.err.println("Error ejecutando la actualizacion");
				}
				
				try {
					if(resultadoUpdate) {
						if(confirmaTransaccion) {
							conexionDB.commit();
							try {
								conexionDB.close();
							} catch (SQLException e) {
								logImportacion.escribirLog("importacion", "Error en cierre de Base de Datos",e);
							}
						}
					}else{
						conexionDB.rollback();
						try {
							conexionDB.close();
						} catch (SQLException e) {
							logImportacion.escribirLog("importacion", "Error en cierre de Base de Datos",e);
						}
						joRespuesta.put("resultado","false");
						joRespuesta.put("mensaje","Error eliminando registro");
						joRespuesta.put("codigoDB","2");	
					}
				}catch(Exception e){
					logImportacion.escribirLog("importacion","Error general en eliminacion: "+query+" valores: "+reemplazosShow,e);
					joRespuesta.put("resultado","false");
					joRespuesta.put("mensaje","Error general en eliminacion");
					joRespuesta.put("codigoDB","2");
				}
		return joRespuesta;
	}
	
	
	//Funciones accesorias
	public JSONObject verificarExistenciaValor(JSONObject joParametros) {
		// Answers whether any count request in jsonConsulta finds rows. Unlike the other methods,
		// resultado here is a Boolean, which is why the write methods cast it to boolean. Empty
		// request objects are skipped, and an empty jsonConsulta gives false with codigoDB "4".
		JSONObject joRespuesta=new JSONObject();
		JSONArray jaConsulta=(JSONArray) joParametros.get("jsonConsulta");
		
		Iterator<JSONObject> joIterator = jaConsulta.iterator();
		while (joIterator.hasNext()) {
			JSONObject joConsulta = joIterator.next();

			if(joConsulta.isEmpty()==false) {
				// cerrarConexion false keeps the connection open for the write that follows when
				// nothing is found.
				int cantidadRegistros=contarRegistros(joConsulta, false);
				if(cantidadRegistros>0) {
					joRespuesta.put("resultado",true);
					try {
						// A match closes the connection before returning, because the calling
						// write method stops on this result.
						conexionDB.close();
					} catch (SQLException e) {
						logImportacion.escribirLog("importacion", "Error en cierre de Base de Datos",e);
					}
					return joRespuesta;
				}
			}
		}
		joRespuesta.put("resultado",false);
		joRespuesta.put("codigoDB","4");
		return joRespuesta;
	}
	
	/**
	 * Binds valor at placeholder indice of preparedSttmDB according to tipo; a tipo outside the
	 * listed cases binds nothing. The caller has to prepare the statement first, because this
	 * always targets whatever preparedSttmDB currently holds.
	 */
	public void setPrepared(int indice, String valor, String tipo) {
		try {
			switch(tipo) {
				case "string":
					System.out.println("lpq - string: "+valor);
					// An empty string is stored as SQL NULL rather than as an empty text.
					if(valor.length() == 0) {
						this.preparedSttmDB.setString(indice, null);
					} else {
						this.preparedSttmDB.setString(indice, valor);
					}
					break;
				case "date":
					// Dashes and slashes are removed before parsing with yyyyMMdd, so yyyy-MM-dd,
					// yyyy/MM/dd and yyyyMMdd inputs all parse. A parse failure binds NULL through
					// setString.
					SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyyMMdd");
					Date nuevaFecha = null;
					String fecha = valor.replace("-","").replace("/","");
					java.sql.Date sqlDate = null;
					try {
						nuevaFecha = formatoFecha.parse(fecha);
						System.out.println("Fecha Ingresada:" + fecha + "nFecha Convertida a Date:" + nuevaFecha);
						sqlDate = new java.sql.Date(nuevaFecha.getTime());
						this.preparedSttmDB.setDate(indice, sqlDate);
					} catch (Exception ex) {
						this.preparedSttmDB.setString(indice, null);
					}					
					break;
				case "timestamp":
					System.out.println("lpq - fecha en timestamp "+valor);
					try {
						// Timestamp.valueOf needs the yyyy-[m]m-[d]d hh:mm:ss[.f...] form. A value
						// that does not fit is logged and the parameter is left unbound.
						this.preparedSttmDB.setTimestamp(indice, Timestamp.valueOf(valor));
					}catch (Exception e){
						logImportacion.escribirLog("importacion", "Error en preparar timestamp", e);
					}
					break;
				case "int":
					System.out.println("lpq - int: "+Integer.parseInt(valor));
					// The value is parsed as an int, so numbers beyond the int range fail here
					// even though setLong is used; tipo "long" accepts the wider range.
					this.preparedSttmDB.setLong(indice, Integer.parseInt(valor));
					break;
				case "double":
					System.out.println("lpq - double: "+Double.parseDouble(valor));
					this.preparedSttmDB.setDouble(indice, Double.parseDouble(valor));
					break;
				case "long":
					System.out.println("lpq - long: "+Long.parseLong(valor));
					this.preparedSttmDB.setLong(indice, Long.parseLong(valor));
					break;
				// For tipo "null", valor names the SQL type of the NULL instead of holding a
				// value. "string", "int" and "date" map to VARCHAR, INTEGER and DATE, and any
				// other text is bound as that string.
				case "null":
					System.out.println("lpq - null: " + valor);
			    	switch(valor) {
			   		case "string":
			   			this.preparedSttmDB.setNull(indice, Types.VARCHAR);
			   			break;
			   		case "int":
			   			this.preparedSttmDB.setNull(indice, Types.INTEGER);
			   			break;
			   		case "date":
			   			this.preparedSttmDB.setNull(indice, Types.DATE);
			   			break;
			   		default:
			   			this.preparedSttmDB.setString(indice, valor);
			   			break;
			    	}
					break;
				
			}
		}catch(Exception e) { }
	}
	
	/**
	 * Calls dbo.sp_registrar_proceso with four fixed text inputs and returns its integer and text
	 * outputs as identificador and mensaje. On success it commits and closes the connection; any
	 * exception gives resultado false, and resultado here is a Boolean.
	 */
	public JSONObject ejecutarProcedimientoRegistrarProceso() {
		JSONObject joRespuesta = new JSONObject();
		
		try {
			CallableStatement csProcedimiento = this.conexionDB.prepareCall("{call dbo.sp_registrar_proceso(?, ?, ?, ?, ?, ?)}");
			
			csProcedimiento.setString(1, "01");
			csProcedimiento.setString(2, "SERVICIO");
			csProcedimiento.setString(3, "|Liberar=S|");
			csProcedimiento.setString(4, "SAL");
			// Output parameters have to be registered before execute and are read only after it.
			csProcedimiento.registerOutParameter(5, Types.INTEGER);
			csProcedimiento.registerOutParameter(6, Types.VARCHAR);

			csProcedimiento.execute();

			joRespuesta.put("resultado", true);
			joRespuesta.put("identificador", csProcedimiento.getInt(5));
			joRespuesta.put("mensaje", csProcedimiento.getString(6));
			
			csProcedimiento.close();

			// Auto-commit is off, so the procedure's changes become permanent only through this
			// commit.
			conexionDB.commit();
			conexionDB.close();

		} catch (Exception ex) {
			logImportacion.escribirLog("importacion", "Error en ejecucion de proceso almacenado sp_registrar_proceso", ex);			
			joRespuesta.put("resultado",false);
			joRespuesta.put("mensaje","Procedimiento Registrar Proceso no ejecutado");
		}
		return joRespuesta;
	}	
	
	/**
	 * Calls dbo.sp_procesar_importacion with a fixed first input and the given identifier and
	 * returns its text output as mensaje. On success it commits and closes; on any exception
	 * resultado is the Boolean false.
	 */
	public JSONObject ejecutarProcedimientoProcesarImportacion(int iseidentificador) {
		JSONObject joRespuesta = new JSONObject();
		
		try {
			System.out.println("lpq - identificador: " + iseidentificador);

			CallableStatement csProcedimiento = this.conexionDB.prepareCall("{call dbo.sp_procesar_importacion(?, ?, ?)}");
			
			csProcedimiento.setString(1, "01");
			csProcedimiento.setInt(2, iseidentificador);
			csProcedimiento.registerOutParameter(3, Types.VARCHAR);
			
			System.out.println("lpq - antes de procesar");

			csProcedimiento.execute();

			System.out.println("lpq - despues de procesar");

			joRespuesta.put("resultado", true);
			joRespuesta.put("mensaje", csProcedimiento.getString(3));
			
			csProcedimiento.close();

			conexionDB.commit();
			conexionDB.close();

		} catch (Exception ex) {
			logImportacion.escribirLog("importacion", "Error en ejecucion de proceso almacenado sp_procesar_importacion", ex);			
			joRespuesta.put("resultado",false);
			joRespuesta.put("mensaje","Procedimiento Procesar Importacion no ejecutado");
		}
		return joRespuesta;
	}	
	
	//Getters
	public boolean isEstado() {
		// Reports the outcome of the constructor's connection attempts; it stays true after a
		// method has closed the connection.
		return estado;
	}
	public String getDbType() {
		return dbType;
	}
}
