/*
 * Turns JSON request objects into SQL statements over one JDBC connection per instance, for SQL
 * Server or PostgreSQL, and reports each outcome as a json-simple JSONObject carrying resultado,
 * mensaje and codigoDB. The constructors open the connection with auto-commit off. The listing and
 * counting methods build select text from tabla, campos and condiciones entries and bind the
 * condition values in a second pass that must follow the same order. The insert, update and delete
 * methods run duplicate or child-table checks first, then commit or roll back. The prepared and
 * callable statements are kept in fields, so setPrepared and the setProcedimiento helpers always
 * work on whatever statement the calling method prepared last. Listing methods close the
 * connection when they end, while writes called with confirmaTransaccion false leave it open so
 * ejecutarPaquete can run several of them in one transaction.
 */
package com.pos.db;

import com.pos.util.Cadena;
import com.pos.util.FuncionesFecha;
import com.pos.util.LicenciaHost;
import com.pos.util.LogPos;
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
 * Every public method answers with a JSONObject whose resultado is a Boolean. Failures add a
 * mensaje text and a codigoDB string: "2" goes with errors, "4" with empty results, and "6" with a
 * blocked change. Listings add jsonResultado, an array with one object per row, and consultar adds
 * salidaConsulta. Callers cast resultado to boolean, so every branch that returns a response puts
 * that key.
 */
public class DataBase {

    /**
     * conectarDB only recognises "sqlserver" and "pgsql". The paging switches in the listing
     * methods test "pgsql" and "mysql", and any other value gets no paging clause at all.
     * listarTablaNew also reads this value through getDbType to decide whether string conditions
     * are wrapped in unaccent().
     */
    private String dbType;		// Tipo de base de datos
    private String dbName;		// Nombre de la Base de Datos
    private String usuario;
    private String password;
    private String host;
    private int puerto;
    private String instancia;
    public String jsonParametros;
    private String driver;
    private String connectionString;
    /**
     * The one connection that every method uses. Once a method closes it, the instance cannot run
     * further statements, so in practice a new DataBase is built for each operation or package of
     * operations.
     */
    private Connection conexionDB;
    private Statement sttmDBConsulta;
    private Statement sttmDBAccion;
    /**
     * The statement that setPrepared binds to. Each query method reassigns it right before
     * binding, and nested calls such as contarRegistros or consultar replace it too. Binding
     * therefore has to happen after the method's own prepareStatement and before any nested call.
     */
    private PreparedStatement preparedSttmDB;
    /**
     * Shared by ejecutarProcedimientoPSL, ejecutarProcedimientoPSLRS and the setProcedimientoIn,
     * setProcedimientoOut and getResultadoProcedimiento helpers. Both
     * ejecutarProcedimientoRegistrarProceso overloads and ejecutarProcedimientoProcesarImportacion
     * declare a local variable with the same name, which shadows this field, so they never touch
     * it.
     */
    private CallableStatement csProcedimiento;
    /**
     * Set to true only when conectarDB obtains a connection. It stays false if the licence check
     * fails or the connection throws. Later close() calls in other methods do not reset it, so it
     * reports whether the connection was opened, not whether it is still open.
     */
    private boolean estado;
    /**
     * Log target for the methods on the pos side: consultar, the contarRegistros overloads,
     * listarTablaNew, listarTabla(JSONObject), listarTablaUnion, the General and FechaExportacion
     * writes, and eliminarRegistro.
     */
    LogPos logPos = new LogPos();
    /**
     * Log target for listarTabla with the distinct flag, listarTablaCA, the Externa writes and the
     * stored-procedure calls.
     */
    LogSincronizacion logSincronizacion = new LogSincronizacion();
    /**
     * Output map for the stored-procedure calls. getResultadoProcedimiento writes every out
     * parameter into it, and each ejecutarProcedimientoPSL or ejecutarProcedimientoPSLRS call
     * replaces it with a fresh object before it starts.
     */
    JSONObject joRespProcedimiento = new JSONObject();

    /**
     * Takes the connection settings from the licence reply instead of from arguments. When that
     * reply has resultado false, the constructor returns early: every field stays null, estado
     * stays false and no connection is opened.
     */
    public DataBase() {
        LicenciaHost licenciaHost = new LicenciaHost();
        JSONObject joLicenciaHost = new JSONObject();
        joLicenciaHost = licenciaHost.obtenerLicencia();

        // Unboxes the Boolean directly, so the licence reply must always carry the resultado key.
        if ((Boolean) joLicenciaHost.get("resultado") == false) {
            System.out.println("Error en licencia");
            return;
        }

        this.dbType = (String) joLicenciaHost.get("tipoBD");
        this.dbName = (String) joLicenciaHost.get("nombreBD");
        this.usuario = (String) joLicenciaHost.get("usuarioBD");
        this.password = (String) joLicenciaHost.get("passwordBD");
        this.host = (String) joLicenciaHost.get("hostBD");
        // Casting an Object to int unboxes it as an Integer, so puertoBD must be stored as an
        // Integer. A Long would throw a ClassCastException here.
        this.puerto = (int) joLicenciaHost.get("puertoBD");
        this.instancia = null;
        this.jsonParametros = null;
        this.driver = null;
        this.connectionString = null;
        this.conexionDB = null;
        this.sttmDBConsulta = null;
        this.sttmDBAccion = null;
        this.preparedSttmDB = null;
        // Called last because it reads dbType, host, puerto, dbName and the credentials assigned
        // above.
        conectarDB();
    }

    /**
     * Same as the no-argument constructor, but the caller supplies the settings directly. type
     * must be "sqlserver" or "pgsql" for conectarDB to pick a driver.
     */
    public DataBase(String type, String name, String usuario, String password, String host, int puerto) {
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
        this.estado = false;

        conectarDB();
    }

    /**
     * Builds the driver class name and JDBC URL from dbType, loads the driver, opens the
     * connection and configures it. Every failure is caught and logged, so the only signal to
     * callers is estado.
     */
    private void conectarDB() {
        // A dbType other than the two cases leaves driver and connectionString null.
        // Class.forName(null) then throws inside the try, the error is logged and estado stays
        // false.
        switch (dbType) {
            case "sqlserver":
                driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
                // The SQL Server URL carries user and password as URL properties. getConnection
                // below also receives them, so both URL shapes go through the same call.
                connectionString = "jdbc:sqlserver://" + host + ":" + puerto + ";"
                        + "databaseName=" + dbName + ";"
                        + "user=" + usuario + ";"
                        + "password=" + password;
                break;
            case "pgsql":
                driver = "org.postgresql.Driver";
                // The PostgreSQL URL holds only host, port and database, so the credentials reach
                // the server only through the getConnection arguments.
                connectionString = "jdbc:postgresql://" + host + ":" + puerto + "/" + dbName;
                break;
        }
        // La contrasena se oculta antes de mostrar la cadena de conexion
        System.out.println("lpq driver://" + String.valueOf(connectionString).replace("password=" + password, "password=****"));
        try {

            Class.forName(driver);

            conexionDB = DriverManager.getConnection(connectionString, usuario, password);
            // With this holdability, open result sets are closed at commit. Listing methods
            // therefore read all their rows before any commit, and write methods never hold a
            // result set across their commit.
            conexionDB.setHoldability(ResultSet.CLOSE_CURSORS_AT_COMMIT);
            // Auto-commit is off, so every insert, update and delete stays pending until a
            // commit() call in this class. Each write method either commits, rolls back, or leaves
            // that decision to ejecutarPaquete.
            conexionDB.setAutoCommit(false);            // En true controla cada transacción por separado
            sttmDBConsulta = conexionDB.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            sttmDBAccion = conexionDB.createStatement();
            if (conexionDB == null) {
                System.out.println("Error en la conexion");
                estado = false;
            } else {
                System.out.println("Conectado a base de datos: " + dbName);
                estado = true;
            }
        } catch (Exception e) {
            logPos.escribirLog("pos", "Error en la conexion a " + driver, e);
            System.out.println("Problema en la conexión a: " + driver + e.getMessage() + " - codigo Error: " + e.toString());
        }
    }

    /**
     * Runs a single-row style lookup. tabla names the table, campos is an array of plain column
     * strings (each may hold " as alias"), and condiciones is an array of objects with campo,
     * valor, tipo, operador and optional convertirMayuscula. The answer carries the columns in
     * salidaConsulta. The listing methods call it with cerrarConexion false to resolve fuente
     * lookups of type bd, because they still need the connection afterwards.
     */
    public JSONObject consultar(JSONObject joParametros, boolean cerrarConexion) {
        JSONObject joRespuesta = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joRS = new JSONObject();
        JSONArray jaCondiciones = new JSONArray();
        String tabla = "";
        String reemplazosShow = "";
        String separadorShow = "";

        //--------------------------- campos 
        tabla = (String) joParametros.get("tabla");
        // Unlike the listing methods, campos here holds bare strings, not objects with campo, tipo
        // and fuente keys.
        JSONArray jaArrayCampos = (JSONArray) joParametros.get("campos");
        String[] arrayCampo = new String[jaArrayCampos.size()];
        Iterator<String> campo = jaArrayCampos.iterator();
        String select = "";
        String separador = "";
        int i = 0;
        while (campo.hasNext()) {
            arrayCampo[i] = campo.next();
            select += separador + arrayCampo[i];
            i++;
            separador = ", ";
        }

        //-------------------------- condiciones
        jaCondiciones = (JSONArray) joParametros.get("condiciones");
        Iterator<JSONObject> joIterator = jaCondiciones.iterator();
        i = 0;
        String[] campoCondicion = new String[jaCondiciones.size()];
        String[] valorCondicion = new String[jaCondiciones.size()];
        String[] tipoCondicion = new String[jaCondiciones.size()];
        String[] operadorCondicion = new String[jaCondiciones.size()];
        String[] mayusculaCondicion = new String[jaCondiciones.size()];
        String condicion = "";
        separador = "";
        while (joIterator.hasNext()) {
            joCondicion = joIterator.next();
            System.err.println("lpq - campo: " + joCondicion.get("campo") + " valor: " + joCondicion.get("valor") + " tipo: " + joCondicion.get("tipo"));
            campoCondicion[i] = (String) joCondicion.get("campo");
            valorCondicion[i] = (String) joCondicion.get("valor");
            tipoCondicion[i] = (String) joCondicion.get("tipo");
            operadorCondicion[i] = (String) joCondicion.get("operador");

            // The cast is inside a try because a JSON boolean true would be a Boolean and throw
            // ClassCastException. Only the string "true" turns the conversion on, and a boolean or
            // missing value behaves as "false".
            try {
                mayusculaCondicion[i] = (String) joCondicion.get("convertirMayuscula");
            } catch (Exception e) {
                mayusculaCondicion[i] = "false";
            }

            // Si tiene el parametro convertirMayuscula en true se convierte el campo y el valor en mayusculas
            if (mayusculaCondicion[i] != null && mayusculaCondicion[i].equals("true")) {
                campoCondicion[i] = "upper(" + campoCondicion[i] + ")";
                valorCondicion[i] = valorCondicion[i].toUpperCase();
            }

            // Si tiene el operador in se hara el ciclo para colocar los parentesis y los valores
            if (operadorCondicion[i].equals(" in ")) {
                String[] arrayIn = valorCondicion[i].split(",");
                String valoresIn = "(";
                String separadorIn = "";
                for (int j = 0; j < arrayIn.length; j++) {
                    valoresIn = valoresIn + separadorIn + "?";
                    separadorIn = ",";
                }
                valoresIn = valoresIn + ")";
                condicion = condicion + separador + campoCondicion[i] + " " + operadorCondicion[i] + valoresIn;
            } // Si la condicion tiene el subQuery para realizar subconsultas
            else if (operadorCondicion[i].startsWith("subQuery ")) {
                condicion = condicion + separador + campoCondicion[i] + operadorCondicion[i].replace("subQuery", "") + valorCondicion[i];
            } else {
                // Every other operador, such as "=", ">=" or "like", gets exactly one placeholder.
                condicion = condicion + separador + campoCondicion[i] + " " + operadorCondicion[i] + " ? ";
            }
            separador = " and ";
            i++;
        }

        // Conditions are joined with " and ". There is no or-combination and no grouping.
        String query = "select " + select + " from " + tabla + " where " + condicion;
        System.out.println("lpq - query: " + query);
        try {
            // The result set is scrollable and read-only to match the rest of the class. Closing
            // at commit agrees with the connection's holdability.
            preparedSttmDB = conexionDB.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
            // Primero configura los valores de las condiciones
            int k = 1;
            // k counts placeholders separately from i, because one " in " condition fills several.
            // With conditions [estado = ?, id in "3,5,8"], estado binds at 1 and the in values at
            // 2, 3 and 4.
            for (i = 0; i < valorCondicion.length; i++) {
                // La condicion subQuery lleva su valor dentro del texto del query; la in, un valor por cada ?
                if (operadorCondicion[i].startsWith("subQuery ")) {
                    continue;
                }
                if (operadorCondicion[i].equals(" in ")) {
                    for (String valorIn : valorCondicion[i].split(",")) {
                        setPrepared(k++, valorIn, tipoCondicion[i]);
                    }
                    continue;
                }
                setPrepared(k++, valorCondicion[i], tipoCondicion[i]);
                // reemplazosShow only feeds the error log line below. It has no effect on the
                // query.
                reemplazosShow = reemplazosShow + separadorShow + valorCondicion[i];
                separadorShow = ",";
            }

            // Luego ejecuta el query
            ResultSet rs = preparedSttmDB.executeQuery();
            // Stays true until any selected column in any row returns a non-null value. It decides
            // between codigoDB 3 and 4 once the last row has been read.
            boolean hayNull = true;

            if (rs.next()) {
                // Each pass copies the current row and then advances with rs.next(). The loop
                // leaves through the break when no further row exists, so it never reads past the
                // end.
                while (true) {
                    for (i = 0; i < arrayCampo.length; i++) {
                        String campoQuery = arrayCampo[i];
                        // Splitting on " as " lets the alias label the value. For example,
                        // "count(*) as total" is read with rs.getString("total") and stored under
                        // "total". The split is case-sensitive, so " AS " is not treated as an
                        // alias.
                        String[] arrayCampoQuery = arrayCampo[i].split(" as ");

                        // Si el nombre de la columna no tiene alias se toma el valor directamente
                        if (arrayCampoQuery.length == 2) {
                            // Si el nombre de la columna tiene alias se pone el alias en el JSONObject
                            campoQuery = arrayCampoQuery[1];
                        }
                        // joRS is created once outside the loop and keyed by column label. When
                        // the query returns several rows, each row overwrites the same keys, and
                        // salidaConsulta ends up with the last row's values.
                        joRS.put(campoQuery, rs.getString(campoQuery));
                        String valorQuery = rs.getString(campoQuery);
                        if (valorQuery != null) {
                            hayNull = false;
                        }
                    }

                    // De acuerdo a si se encontro algun valor diferente a null se coloca en 4 el codigo Respuesta BD
                    if (!rs.next()) {
                        if (hayNull) {
                            joRespuesta.put("resultado", false);
                            joRespuesta.put("mensaje", "Sin registros");
                            joRespuesta.put("codigoDB", "4");
                        } else {
                            joRespuesta.put("resultado", true);
                            joRespuesta.put("mensaje", "salida ok");
                            joRespuesta.put("codigoDB", "3");
                            joRespuesta.put("salidaConsulta", joRS);
                        }
                        break;
                    }
                }
            } else {
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "No existen registros");
                joRespuesta.put("codigoDB", "4");
            }
        } catch (Exception e) {
            logPos.escribirLog("pos", "Error en la recuperacion de los campos: " + query + " valores: " + reemplazosShow, e);
            System.err.println("Error en la recuperacion de los campos: " + e.getMessage());
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en la consulta " + e.getMessage());
            joRespuesta.put("codigoDB", "2");
            e.printStackTrace();
        }

        // Closing is left to the caller because consultar runs inside listing loops that keep
        // using the same connection for the outer result set.
        if (cerrarConexion) {
            try {
                conexionDB.close();
            } catch (SQLException e) {
                logPos.escribirLog("pos", "Error en el cierre de la conexion a Base de datos", e);
            }
        }
        return joRespuesta;
    }

    /**
     * Counts rows by jumping to the last one and reading its position, then rewinds. This only
     * works on a scrollable result set, which is why the listing statements are prepared with
     * TYPE_SCROLL_INSENSITIVE. On a forward-only set, last() throws, the error is logged and 0 is
     * returned.
     */
    public int contarRegistros(ResultSet rs) {
        int cantidadRegistros = 0;
        try {
            // Mueve el cursor al final
            if (rs.last()) {
                // Solicita la posicion del cursor
                cantidadRegistros = rs.getRow();

                // Devuelve el cursor a su posicion inicial para proceder con el while y el next de ResultSet
                rs.beforeFirst();

            }
        } catch (SQLException e) {
            logPos.escribirLog("pos", "Error trayendo cantidad de registros", e);
            System.err.println("Error trayendo cantidad de registros: " + e.getMessage());
        }
        return cantidadRegistros;
    }

    /**
     * Builds and runs select count(*) from tabla with the same condition syntax as the listings.
     * It returns the number, or 0 when anything fails, so an error and an empty match look the
     * same to callers. verificarExistenciaValor and the child-table checks in the update and
     * delete methods call it with cerrarConexion false, because their own statements run
     * afterwards.
     */
    public int contarRegistros(JSONObject joParametros, boolean cerrarConexion) {
        int totalRegistros = 0;
        int totalCondiciones = 0;
        JSONObject joRSGrilla = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joRS = new JSONObject();
        JSONArray jaCondiciones = new JSONArray();
        JSONArray jaResultado = new JSONArray();
        boolean existeCondicion = false;
        String[] arrayValor = null;
        String[] arrayCampos = null;
        String[] arrayValoresComparacion = null;
        String tabla = "";
        String reemplazosShow = "";
        String separadorShow = "";

        //-------------------------- tabla 
        tabla = (String) joParametros.get("tabla");

        //-------------------------- condiciones
        jaCondiciones = (JSONArray) joParametros.get("condiciones");
        Iterator<JSONObject> joIterator = jaCondiciones.iterator();
        int i = 0;
        String[] arrayCampoCondicion = new String[jaCondiciones.size()];
        String[] arrayValorCondicion = new String[jaCondiciones.size()];
        String[] arrayTipoCondicion = new String[jaCondiciones.size()];
        String[] arrayOperadorCondicion = new String[jaCondiciones.size()];
        String strCondicion = "";
        String strSeparador = "";
        while (joIterator.hasNext()) {
            joCondicion = joIterator.next();
            // Empty condition objects are skipped but still consume an index, so their slots stay
            // null. existeCondicion turns true as soon as one non-empty condition is seen.
            if (!joCondicion.isEmpty()) {
                existeCondicion = true;
                arrayCampoCondicion[i] = (String) joCondicion.get("campo");
                arrayValorCondicion[i] = (String) joCondicion.get("valor");
                arrayTipoCondicion[i] = (String) joCondicion.get("tipo");
                arrayOperadorCondicion[i] = (String) joCondicion.get("operador");
            }
            i++;
        }

        // The totalRegistros alias is what rs.getInt reads after the query runs.
        String query = "select count(*) as totalRegistros from " + tabla;
        if (existeCondicion) {
            // strCondicion holds " where " only until the first condition is appended and is then
            // cleared. The keyword therefore appears exactly once, for example count(*) ... from t
            // where a = ?  and b = ?.
            strCondicion = " where " + strCondicion;
            strSeparador = "";
            for (int j = 0; j < arrayCampoCondicion.length; j++) {
                // Si tiene el operador in se hara el ciclo para colocar los parentesis e interrogaciones
                if (arrayOperadorCondicion[j].equals(" in ")) {
                    String[] arrayIn = arrayValorCondicion[j].split(",");
                    String valoresIn = "(";
                    String separadorIn = "";
                    for (int k = 0; k < arrayIn.length; k++) {
                        valoresIn = valoresIn + separadorIn + "?";
                        separadorIn = ",";
                    }
                    valoresIn = valoresIn + ")";
                    query = query + strCondicion + strSeparador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + valoresIn;
                    // Si tiene el operador is para comparar si el valor es null
                } else if (arrayOperadorCondicion[j].startsWith(" is ")) {
                    System.out.println("lpq - entra a is ");
                    query = query + strCondicion + strSeparador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + " " + valorIs(arrayValorCondicion[j]);
                    // Si tiene el operador between para comparar un campo de fecha
                } else if (arrayOperadorCondicion[j].equals(" between ")) {
                    query = query + strCondicion + strSeparador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + " ? and ? ";
                    // Si la condicion tiene el subQuery para realizar subconsultas                
                } else if (arrayOperadorCondicion[j].startsWith("subQuery ")) {
                    query = query + strCondicion + strSeparador + arrayCampoCondicion[j] + arrayOperadorCondicion[j].replace("subQuery", "") + arrayValorCondicion[j];
                } else {
                    query = query + strCondicion + strSeparador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + " ? ";
                }
                strCondicion = "";
                strSeparador = " and ";
            }
        }
        System.out.println("lpq - query contar: " + query);
        try {
            preparedSttmDB = conexionDB.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
            // Primero configura los valores de las condiciones
            if (existeCondicion) {
                // En esta variable se coloca en entero que indica la posición del simbolo ?
                int k = 1;
                separadorShow = "";
                for (int j = 0; j < arrayTipoCondicion.length; j++) {
                    // Si tiene el operador in se hara el ciclo para colocar los parentesis e interrogaciones
                    if (arrayOperadorCondicion[j].equals(" in ")) {
                        String[] arrayIn = arrayValorCondicion[j].split(",");
                        separadorShow = "";
                        for (int l = 0; l < arrayIn.length; l++) {
                            setPrepared(k, arrayIn[l], arrayTipoCondicion[j]);
                            reemplazosShow = reemplazosShow + separadorShow + arrayIn[l];
                            separadorShow = ",";
                            k++;
                        }
                        // Undoes the last increment of the inner loop, because the k++ at the end
                        // of the outer loop adds it back.
                        k--;
                        // Si tiene el operador between para comparar un campo de fecha
                    } else if (arrayOperadorCondicion[j].equals(" between ")) {
                        // A between valor without a comma makes strBetween[1] throw. The catch
                        // below then logs the error and the count falls back to 0.
                        String[] strBetween = arrayValorCondicion[j].split(",");
                        setPrepared(k, strBetween[0], arrayTipoCondicion[j]);
                        reemplazosShow = reemplazosShow + separadorShow + strBetween[0];
                        separadorShow = ",";
                        k++;
                        setPrepared(k, strBetween[1], arrayTipoCondicion[j]);
                        reemplazosShow = reemplazosShow + separadorShow + strBetween[1];
                    } else if (arrayOperadorCondicion[j].startsWith("subQuery ") || arrayOperadorCondicion[j].startsWith(" is ")) {
                        // Si el operador es subQuery o is no se asigna valor ni se avanza la posicion
                        continue;
                    } else {
                        setPrepared(k, arrayValorCondicion[j], arrayTipoCondicion[j]);
                        reemplazosShow = reemplazosShow + separadorShow + arrayValorCondicion[j];
                        separadorShow = ",";
                    }
                    // One increment per condition. The in and between branches adjust k beforehand
                    // so this step lands on the next free placeholder.
                    k++;
                }
            }

            // Luego ejecuta el query
            ResultSet rs = preparedSttmDB.executeQuery();
            if (rs.next()) {
                totalRegistros = rs.getInt("totalRegistros");
            }

        } catch (Exception e) {
            logPos.escribirLog("pos", "Error en la recuperacion de campos: " + query + " valores: " + reemplazosShow, e);
            System.err.println("Error en la recuperacion de los campos: " + e.getMessage());
        }

        if (cerrarConexion) {
            try {
                conexionDB.close();
            } catch (SQLException e) {
                logPos.escribirLog("pos", "Error en el cierre de la conexion a Base de datos", e);
            }
        }
        return totalRegistros;
    }

    /**
     * Lists rows where each campos entry is an object with campo, tipo and fuente. It also accepts
     * string conditions, which are matched without accents on PostgreSQL, and the rummage word
     * search. Optional groupBy and orderBy strings and limiteInicio and limiteFin numeric strings
     * shape the query. The answer holds jsonResultado, an array of row objects keyed by column
     * label, and the connection is always closed at the end.
     */
    public JSONObject listarTablaNew(JSONObject joParametros) {
        JSONObject joRespuesta = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        String strTabla = (String) joParametros.get("tabla");
        String strReemplazosShow = "";

        jaCampos = (JSONArray) joParametros.get("campos");
        jaCondiciones = (JSONArray) joParametros.get("condiciones");

        String strSeparador = "";
        String strQuery = "select ";
        Iterator<JSONObject> iteratorCampo = jaCampos.iterator();
        while (iteratorCampo.hasNext()) {
            JSONObject joFilaCampo = iteratorCampo.next();
            String strCampo = (String) joFilaCampo.get("campo");
            // Boolean columns are selected as text so rs.getString gets a readable value.
            // PostgreSQL labels a cast column reference with the column name, so the value is read
            // back under the plain name. The cast is only added to the select text, not stored in
            // the campo object.
            if (joFilaCampo.get("tipo").equals("boolean")) {
                strCampo = strCampo + "::text";
            }

            strQuery = strQuery + strSeparador + strCampo;
            strSeparador = ", ";
        }
        strQuery = strQuery + " from " + strTabla;

        if (jaCondiciones.size() > 0) {
            strQuery = strQuery + " where ";
            String strSeparadorWhere = "";

            Iterator<JSONObject> iteratorCondiciones = jaCondiciones.iterator();
            while (iteratorCondiciones.hasNext()) {
                JSONObject joCondicion = iteratorCondiciones.next();

                // Empty condition objects are skipped here and in the binding pass below, which
                // keeps the placeholder count consistent.
                if (joCondicion.isEmpty()) {
                    continue;
                }

                // Rewrites campo inside the caller's condition object, so the same parameter
                // object passed again would be wrapped twice. The binding pass below also reads
                // these objects again. The else branch stores the value it just read and changes
                // nothing.
                if (joCondicion.get("tipo").equals("string") && getDbType().equals("pgsql")) {
                    joCondicion.put("campo", " unaccent(" + joCondicion.get("campo") + ")");
                } else {
                    joCondicion.put("campo", joCondicion.get("campo"));
                }

                // Si tiene el operador in se hara el ciclo para colocar los parentesis e interrogaciones
                if (joCondicion.get("operador").equals(" in ")) {
                    String strValoresIn = "(";
                    String strSeparadorIn = "";
                    for (String strValor : joCondicion.get("valor").toString().split(",")) {
                        strValoresIn = strValoresIn + strSeparadorIn + "?";
                        strSeparadorIn = ",";
                    }
                    strValoresIn = strValoresIn + ")";
                    strQuery = strQuery + strSeparadorWhere + joCondicion.get("campo") + joCondicion.get("operador") + strValoresIn;
                } // Si tiene el operador is para comparar si el valor es null
                else if (joCondicion.get("operador").equals(" is ")) {
                    strQuery = strQuery + strSeparadorWhere + joCondicion.get("campo") + joCondicion.get("operador") + valorIs(joCondicion.get("valor"));
                } // Si tiene el operador between para comparar un campo de fecha
                else if (joCondicion.get("operador").equals(" between ")) {
                    strQuery = strQuery + strSeparadorWhere + joCondicion.get("campo") + joCondicion.get("operador") + " ? and ? ";
                } // Si la condicion tiene el subQuery para realizar subconsultas 
                else if (joCondicion.get("operador").toString().startsWith("subQuery ")) {
                    strQuery = strQuery + strSeparadorWhere + joCondicion.get("campo") + joCondicion.get("operador").toString().replace("subQuery", "") + joCondicion.get("valor");
                } // Busqueda tipo palabras desordenadas
                else if (joCondicion.get("operador").toString().equals(" rummage ")) {
                    for (String strValor : joCondicion.get("valor").toString().split(" ")) {
                        strQuery = strQuery + strSeparadorWhere + joCondicion.get("campo") + " ilike ? ";
                        strSeparadorWhere = " and ";
                    }
                } else {
                    strQuery = strQuery + strSeparadorWhere + joCondicion.get("campo") + " " + joCondicion.get("operador") + " ? ";
                }
                strSeparadorWhere = " and ";
            }
        }

        // Si cargo parametero groupBy
        String strGroupBy = " ";
        // The value read from joParametros replaces the " " default. An empty groupBy string adds
        // no group by clause.
        try {
            strGroupBy = (String) joParametros.get("groupBy");
            if (strGroupBy.length() > 0) {
                strGroupBy = " group by " + strGroupBy;
            }
        } catch (Exception e) {
            logPos.escribirLog("pos", "Error en groupBy", e);
        }

        // Si cargo parametro orderBy
        String strOrderBy = " ";
        try {
            strOrderBy = (String) joParametros.get("orderBy");
            // orderBy here must already contain any direction, such as "nombre desc", because no
            // separate orden key is read.
            if (strOrderBy.length() > 0) {
                strOrderBy = " order by " + strOrderBy;
            }
        } catch (Exception e) {
            logPos.escribirLog("pos", "Error en orderBy", e);
        }

        // Si cargo parametro limite
        String strLimite = "";
        int intLimiteInicio = 0;
        try {
            // A limit that is missing or not numeric prints a stack trace and stays 0. A zero
            // limiteFin turns paging off below.
            intLimiteInicio = Integer.parseInt((String) joParametros.get("limiteInicio"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        int intCantRegistros = 0;
        try {
            intCantRegistros = Integer.parseInt((String) joParametros.get("limiteFin"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a positive row count adds paging. With limiteInicio 20 and limiteFin 10, pgsql gets
        // limit 10 offset 20 and mysql gets limit 20, 10. The SQL Server type gets no clause.
        if (intCantRegistros > 0) {
            switch (dbType) {
                case "mysql":
                    strLimite = " limit " + intLimiteInicio + ", " + intCantRegistros + " ";
                    break;
                case "pgsql":
                    strLimite = " limit " + intCantRegistros + " offset " + intLimiteInicio + " ";
                    break;
            }
        }
        // Clauses are appended in the order SQL requires: where is already in place, then group
        // by, order by and limit.
        strQuery = strQuery + strGroupBy + strOrderBy + strLimite;

        System.out.println("lpq - query listarTablaSA: " + strQuery);
        try {
            preparedSttmDB = conexionDB.prepareStatement(strQuery, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
            // Primero configura los valores de las condiciones
            if (jaCondiciones.size() > 0) {
                // En esta variable se colocara en entero que indica la posición del simbolo ?
                int k = 1;
                String strSeparadorShow = "";
                Iterator<JSONObject> iteratorCondiciones = jaCondiciones.iterator();
                while (iteratorCondiciones.hasNext()) {
                    JSONObject joCondicion = iteratorCondiciones.next();
                    if (joCondicion.isEmpty()) {
                        continue;
                    }
                    // For every string condition, whatever the database, the value is passed
                    // through Cadena.reemplazarTildes and written back into the caller's condition
                    // object before binding.
                    if (joCondicion.get("tipo").equals("string")) {
                        joCondicion.put("valor", Cadena.reemplazarTildes((String) joCondicion.get("valor")));
                    }

                    // Si tiene el operador in se asigna cada valor a su interrogacion
                    if (joCondicion.get("operador").equals(" in ")) {
                        for (String strValor : joCondicion.get("valor").toString().split(",")) {
                            setPrepared(k, strValor, (String) joCondicion.get("tipo"));
                            strReemplazosShow = strReemplazosShow + strSeparadorShow + strValor;
                            k++;
                        }
                        // Same compensation as in contarRegistros. The last value bound leaves k
                        // one past the end, and the shared k++ below restores it.
                        k--;
                    } // Si tiene el operador between para comparar un campo de fecha
                    else if (joCondicion.get("operador").equals(" between ")) {
                        String[] strArrayBetween = joCondicion.get("valor").toString().split(",");
                        setPrepared(k, strArrayBetween[0], (String) joCondicion.get("tipo"));
                        strReemplazosShow = strReemplazosShow + strSeparadorShow + strArrayBetween[0];
                        strSeparadorShow = ",";
                        k++;
                        setPrepared(k, strArrayBetween[1], (String) joCondicion.get("tipo"));
                        strReemplazosShow = strReemplazosShow + strSeparadorShow + strArrayBetween[1];
                        strSeparadorShow = ",";
                    } // Operador rummage
                    else if (joCondicion.get("operador").toString().equals(" rummage ")) {
                        // Each word is wrapped in % wildcards so ilike matches it anywhere in the
                        // column. k follows the same per-word stepping and k-- as the in branch.
                        for (String strValor : joCondicion.get("valor").toString().split(" ")) {
                            setPrepared(k, "%" + strValor + "%", (String) joCondicion.get("tipo"));
                            strReemplazosShow = strReemplazosShow + strSeparadorShow + strValor;
                            strSeparadorShow = ",";
                            k++;
                        }
                        k--;
                    } else if (joCondicion.get("operador").toString().startsWith("subQuery ")) {
                        // Si el operador es subQuery no se asigna valor ni se avanza la posicion
                        continue;
                    } else {
                        setPrepared(k, (String) joCondicion.get("valor"), (String) joCondicion.get("tipo"));
                        strReemplazosShow = strReemplazosShow + strSeparadorShow + joCondicion.get("valor");
                        strSeparadorShow = ",";
                    }
                    k++;
                }
            }

            // Luego ejecuta el query
            ResultSet rs = preparedSttmDB.executeQuery();
            // Contar registros y asignar el tamaño de los arrays de acuerdo a esto
            int totalRegistros = contarRegistros(rs);
            String[] arrayResultado = new String[totalRegistros];
            JSONArray jaResultado = new JSONArray();
            JSONArray jaArrayFuente = new JSONArray();
            String claveAF = null;
            String valorAF = null;

            // The cursor sits before the first row after contarRegistros rewound it, so this
            // next() reads row one. The do-while then handles every row, including the first.
            if (rs.next()) {
                joRespuesta.put("resultado", true);
                do {
                    JSONObject joRS = new JSONObject();
                    // A fresh iterator for every row, because the one built for the select list
                    // was used up.
                    iteratorCampo = jaCampos.iterator();
                    while (iteratorCampo.hasNext()) {
                        JSONObject joCampo = iteratorCampo.next();
                        String strCampoQuery = (String) joCampo.get("campo");
                        // A campo such as "distinct codigo" is read back as "codigo". replace
                        // removes every "distinct " in the text, not only the leading one.
                        if (strCampoQuery.startsWith("distinct")) {
                            strCampoQuery = strCampoQuery.replace("distinct ", "");
                        }
                        // The alias split works on the original campo text, so "codigo as cod"
                        // stores the value under "cod".
                        String[] strArrayCampoQuery = joCampo.get("campo").toString().split(" as ");

                        // Si el nombre de la columna no tiene alias se toma el valor directamente
                        if (strArrayCampoQuery.length == 2) {
                            // Si el nombre de la columna tiene alias se pone el alias en el JSONObject
                            strCampoQuery = strArrayCampoQuery[1];
                        }
                        // A cast written by the caller into campo, such as "monto::numeric", is
                        // read back under "monto". This split is done after the alias step and
                        // wins when both are present.
                        strArrayCampoQuery = joCampo.get("campo").toString().split("::");

                        if (strArrayCampoQuery.length == 2) {
                            // Si el nombre de la columna tiene formato :: se toma el nombre sin el formato
                            strCampoQuery = strArrayCampoQuery[0];
                        }
                        String strValorQuery = rs.getString(strCampoQuery);
                        // Si el campo no tiene fuente se toma el valor directamente de la tabla
                        if (((JSONObject) joCampo.get("fuente")).isEmpty()) {
                            joRS.put(strCampoQuery, strValorQuery);
                        } // De lo contrario se realiza busqueda de la fuente
                        else {
                            JSONObject joFuente = (JSONObject) joCampo.get("fuente");
                            // An array fuente holds {clave, valor} pairs. The first clave equal to
                            // the column text replaces the value. When no clave matches, the
                            // column is left out of this row's object entirely.
                            if (joFuente.get("tipo").equals("array")) {
                                jaArrayFuente = (JSONArray) joFuente.get("array");
                                claveAF = null;
                                valorAF = null;
                                Iterator<JSONObject> iteratorFuente = jaArrayFuente.iterator();
                                while (iteratorFuente.hasNext()) {
                                    JSONObject joAF = iteratorFuente.next();
                                    claveAF = (String) joAF.get("clave");
                                    if (claveAF.equals(strValorQuery)) {
                                        joRS.put(strCampoQuery, joAF.get("valor"));
                                        break;
                                    }
                                }
                            }
                            // Si la fuente es de tipo base de datos
                            if (joFuente.get("tipo").equals("bd")) {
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

                                // cerrarConexion false is required because the outer result set
                                // and the rest of this loop still use the connection.
                                joResultadoFuente = consultar(joConsultaFuente, false);
                                // Si obtiene el valor de la tabla se coloca el valor de esta,
                                // en caso contrario se envia el valor de la tabla principal
                                if ((boolean) joResultadoFuente.get("resultado")) {
                                    JSONObject joSalidaConsulta = (JSONObject) joResultadoFuente.get("salidaConsulta");
                                    joRS.put(strCampoQuery, joSalidaConsulta.get(joFuente.get("campo")));
                                } else {
                                    joRS.put(strCampoQuery, strValorQuery);
                                }
                            }
                        }
                    }
                    jaResultado.add(joRS);
                } while (rs.next());
                joRespuesta.put("jsonResultado", jaResultado);
            } else {
                System.out.println("lpq - No selecciono registros del query: " + strQuery);
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Sin datos");
                joRespuesta.put("codigoDB", "4");
            }
        } catch (Exception e) {
            logPos.escribirLog("pos", "Error en la recuperacion de campos: " + strQuery + " valores: " + strReemplazosShow, e);
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en la recuperacion de campos");
            joRespuesta.put("codigoDB", "2");
        }
        // Closed on success and on failure alike, so the instance cannot serve another query
        // afterwards.
        try {
            conexionDB.close();
        } catch (SQLException e) {
            logPos.escribirLog("pos", "Error en el cierre de la conexion a Base de datos", e);
        }
        return joRespuesta;
    }

    /**
     * Older form of the listing. It has the same campos objects with fuente lookups and the same
     * in, is, between and subQuery conditions, but no unaccent, rummage or boolean cast. orderBy
     * and orden are separate keys, and limits that are missing or not numeric silently become 0.
     * The connection is always closed.
     */
    public JSONObject listarTabla(JSONObject joParametros) {
        JSONObject joRespuesta = new JSONObject();
        JSONArray jaCampo = new JSONArray();
        JSONArray jaCondicion = new JSONArray();
        boolean existeCondicion = false;
        String tabla = "";
        String reemplazosShow = "";
        String separadorShow = "";

        //-------------------------- parametros 
        tabla = (String) joParametros.get("tabla");
        jaCampo = (JSONArray) joParametros.get("campos");

        Iterator<JSONObject> joIterator = jaCampo.iterator();
        String[] arrayCampo = new String[jaCampo.size()];
        String[] arrayTipoCampo = new String[jaCampo.size()];
        String[] arrayValorCampo = new String[jaCampo.size()];
        JSONObject[] joFuenteCampo = new JSONObject[jaCampo.size()];
        boolean[] arrayBuscarFuente = new boolean[jaCampo.size()];
        int i = 0;

        while (joIterator.hasNext()) {
            JSONObject joCampo = joIterator.next();

            arrayCampo[i] = (String) joCampo.get("campo");
            arrayTipoCampo[i] = (String) joCampo.get("tipo");
            // The fuente object is kept per column so the row loop can decide between the raw
            // value, an array lookup and a bd lookup.
            joFuenteCampo[i] = (JSONObject) joCampo.get("fuente");
            i++;
        }

        //-------------------------- condiciones
        jaCondicion = (JSONArray) joParametros.get("condiciones");
        joIterator = jaCondicion.iterator();
        String[] arrayCampoCondicion = new String[jaCondicion.size()];
        String[] arrayValorCondicion = new String[jaCondicion.size()];
        String[] arrayTipoCondicion = new String[jaCondicion.size()];
        String[] arrayOperadorCondicion = new String[jaCondicion.size()];
        i = 0;
        while (joIterator.hasNext()) {
            JSONObject joCondicion = joIterator.next();
            // Empty condition objects leave null slots. The text and binding loops below run over
            // every slot once any condition is non-empty.
            if (!joCondicion.isEmpty()) {
                existeCondicion = true;
                System.out.println("lpq - condicionesListarTabla - campo: " + joCondicion.get("campo"));
                arrayCampoCondicion[i] = (String) joCondicion.get("campo");
                arrayValorCondicion[i] = (String) joCondicion.get("valor");
                arrayTipoCondicion[i] = (String) joCondicion.get("tipo");
                arrayOperadorCondicion[i] = (String) joCondicion.get("operador");
            }
            i++;
        }

        // Se recorre el array de campos para colocar los campos en la cadena donde 
        // se consulta la que se concatenara al final con query
        String separador = "";
        String query = "select ";
        for (int j = 0; j < arrayCampo.length; j++) {
            query = query + separador + arrayCampo[j];
            separador = ", ";
        }
        query = query + " from " + tabla;

        // De acuerdo a si tiene o no condicion se hace el ciclo para recorrer estos
        if (existeCondicion) {
            String where = " where ";
            separador = "";
            for (int j = 0; j < arrayCampoCondicion.length; j++) {
                // Si tiene el operador in se hara el ciclo para colocar los parentesis e interrogaciones
                if (arrayOperadorCondicion[j].equals(" in ")) {
                    String[] arrayIn = arrayValorCondicion[j].split(",");
                    String valoresIn = "(";
                    String separadorIn = "";
                    for (int k = 0; k < arrayIn.length; k++) {
                        valoresIn = valoresIn + separadorIn + "?";
                        separadorIn = ",";
                    }
                    valoresIn = valoresIn + ")";
                    query = query + where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + valoresIn;
                    // Si tiene el operador is para comparar si el valor es null
                } else if (arrayOperadorCondicion[j].startsWith(" is ")) {
                    System.out.println("lpq - entra a is ");
                    query = query + where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + " " + valorIs(arrayValorCondicion[j]);
                    // Si tiene el operador between para comparar un campo de fecha
                } else if (arrayOperadorCondicion[j].equals(" between ")) {
                    query = query + where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + " ? and ? ";
                    // Si la condicion tiene el subQuery para realizar subconsultas                    
                } else if (arrayOperadorCondicion[j].startsWith("subQuery ")) {
                    query = query + where + separador + arrayCampoCondicion[j] + arrayOperadorCondicion[j].replace("subQuery", "") + arrayValorCondicion[j];
                } else {
                    query = query + where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + " ? ";
                }
                where = "";
                separador = " and ";
            }
        }

        // Si cargo parametero groupBy
        String groupBy;
        // The first try catches a failed cast when groupBy is not a string. The second try covers
        // calling length() on the value.
        try {
            groupBy = (String) joParametros.get("groupBy");
        } catch (Exception e) {
            logPos.escribirLog("pos", "Error en groupBy", e);
            groupBy = " ";
        }

        try {
            if (groupBy.length() > 0) {
                groupBy = " group by " + groupBy;
            }
        } catch (Exception e) {
            logPos.escribirLog("pos", "Error en groupBy", e);
            groupBy = " ";
        }

        // Si cargo parametro orderBy
        String orderBy = (String) joParametros.get("orderBy");
        String orden = " " + (String) joParametros.get("orden");
        if (orderBy.length() > 0) {
            orderBy = " order by " + orderBy + orden;
        } else {
            orderBy = "";
        }

        // Si cargo parametro limite
        String limite = "";
        int limiteInicio = 0;
        try {
            // Here a limit that is missing or not numeric quietly becomes 0, without a stack
            // trace.
            limiteInicio = Integer.parseInt((String) joParametros.get("limiteInicio"));
        } catch (Exception e) {
            limiteInicio = 0;
        }

        int limiteFin = 0;
        try {
            limiteFin = Integer.parseInt((String) joParametros.get("limiteFin"));
        } catch (Exception e) {
            limiteFin = 0;
        }

        // Same paging rule as listarTablaNew. For example, limiteInicio 0 and limiteFin 25 on
        // pgsql give limit 25 offset 0.
        if (limiteFin > 0) {
            switch (dbType) {
                case "mysql":
                    limite = " limit " + limiteInicio + ", " + limiteFin + " ";
                    break;
                case "pgsql":
                    limite = " limit " + limiteFin + " offset " + limiteInicio + " ";
                    break;
            }
        }

        query = query + groupBy + orderBy + limite;

        System.out.println("lpq - query listarTabla: " + query);
        try {
            preparedSttmDB = conexionDB.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
            // Primero configura los valores de las condiciones
            if (existeCondicion) {
                // En esta variable se coloca en entero que indica la posición del simbolo ?
                int k = 1;
                separadorShow = "";
                // Same stepping as contarRegistros: in values take consecutive positions, between
                // takes two, and is and subQuery take none.
                for (int j = 0; j < arrayTipoCondicion.length; j++) {
                    // Si tiene el operador in se asigna cada valor a su interrogacion
                    if (arrayOperadorCondicion[j].equals(" in ")) {
                        String[] arrayIn = arrayValorCondicion[j].split(",");
                        separadorShow = "";
                        for (int l = 0; l < arrayIn.length; l++) {
                            setPrepared(k, arrayIn[l], arrayTipoCondicion[j]);
                            reemplazosShow = reemplazosShow + separadorShow + arrayIn[l];
                            separadorShow = ",";
                            k++;
                        }
                        k--;
                        // Si tiene el operador between para comparar un campo de fecha
                    } else if (arrayOperadorCondicion[j].equals(" between ")) {
                        String[] strBetween = arrayValorCondicion[j].split(",");
                        setPrepared(k, strBetween[0], arrayTipoCondicion[j]);
                        reemplazosShow = reemplazosShow + separadorShow + strBetween[0];
                        separadorShow = ",";
                        k++;
                        setPrepared(k, strBetween[1], arrayTipoCondicion[j]);
                        reemplazosShow = reemplazosShow + separadorShow + strBetween[1];
                    } else if (arrayOperadorCondicion[j].startsWith("subQuery ") || arrayOperadorCondicion[j].startsWith(" is ")) {
                        // Si el operador es subQuery o is no se asigna valor ni se avanza la posicion
                        continue;
                    } else {
                        setPrepared(k, arrayValorCondicion[j], arrayTipoCondicion[j]);
                        reemplazosShow = reemplazosShow + separadorShow + arrayValorCondicion[j];
                        separadorShow = ",";
                    }
                    k++;
                }
            }

            // Luego ejecuta el query
            ResultSet rs = preparedSttmDB.executeQuery();

            // Contar registros y asignar el tamaño de los arrays de acuerdo a esto
            int totalRegistros = contarRegistros(rs);
            String[] arrayResultado = new String[totalRegistros];
            JSONArray jaResultado = new JSONArray();
            i = 0;

            // contarRegistros has just rewound the cursor, so next() here returns the first row.
            if (rs.next()) {
                joRespuesta.put("resultado", true);
                do {
                    JSONObject joRS = new JSONObject();
                    for (int j = 0; j < arrayCampo.length; j++) {
                        String campoQuery = arrayCampo[j];
                        String[] arrayCampoQuery = arrayCampo[j].split(" as ");

                        // Si el nombre de la columna no tiene alias se toma el valor directamente
                        if (arrayCampoQuery.length == 2) {
                            // Si el nombre de la columna tiene alias se pone el alias en el JSONObject
                            campoQuery = arrayCampoQuery[1];
                        }
                        // Holds only the current row's value for column j, and the fuente lookups
                        // use it as their key.
                        arrayValorCampo[j] = rs.getString(campoQuery);
                        // Si el campo no tiene fuente se toma el valor directamente de la tabla
                        if (joFuenteCampo[j].isEmpty()) {
                            joRS.put(campoQuery, arrayValorCampo[j]);
                        } // De lo contrario se realiza busqueda de la fuente
                        else {
                            String tipoFuente = (String) joFuenteCampo[j].get("tipo");
                            // The matching rule is the same as in listarTablaNew. Without a
                            // matching clave, the column is missing from the row object.
                            if (tipoFuente.equals("array")) {
                                JSONArray jaArrayFuente = (JSONArray) joFuenteCampo[j].get("array");
                                String claveAF = null;
                                String valorAF = null;
                                Iterator<JSONObject> joIterator2 = jaArrayFuente.iterator();
                                while (joIterator2.hasNext()) {
                                    JSONObject joAF = joIterator2.next();
                                    claveAF = (String) joAF.get("clave");
                                    if (claveAF.equals(arrayValorCampo[j])) {
                                        joRS.put(campoQuery, joAF.get("valor"));
                                        break;
                                    }
                                }
                            }
                            // Si la fuente es de tipo base de datos
                            if (tipoFuente.equals("bd")) {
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

                                // One lookup query per row for each bd column, on the still-open
                                // connection.
                                joResultadoFuente = consultar(joConsultaFuente, false);
                                // Si obtiene el valor de la tabla se coloca el valor de esta,
                                // en caso contrario se envia el valor de la tabla principal
                                if ((boolean) joResultadoFuente.get("resultado")) {
                                    JSONObject joSalidaConsulta = (JSONObject) joResultadoFuente.get("salidaConsulta");
                                    joRS.put(campoQuery, joSalidaConsulta.get(joFuenteCampo[j].get("campo")));
                                } else {
                                    joRS.put(campoQuery, arrayValorCampo[j]);
                                }
                            }
                        }
                    }
                    jaResultado.add(joRS);
                } while (rs.next());
                joRespuesta.put("jsonResultado", jaResultado);
            } else {
                System.out.println("lpq - No selecciono registros del query: " + query);
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Sin datos");
                joRespuesta.put("codigoDB", "4");
            }
        } catch (Exception e) {
            logPos.escribirLog("pos", "Error en la recuperacion de campos: " + query + " valores: " + reemplazosShow, e);
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en la recuperacion de campos");
            joRespuesta.put("codigoDB", "2");
        }
        // Always closes the connection, whatever the outcome above.
        try {
            conexionDB.close();
        } catch (SQLException e) {
            logPos.escribirLog("pos", "Error en el cierre de la conexion a Base de datos", e);
        }
        return joRespuesta;
    }

    /**
     * Combines several select statements with union. joParametros.listados is an array whose
     * entries each hold tabla, campos, condiciones and groupBy, while orderBy, orden, limiteInicio
     * and limiteFin apply to the combined result. Output keys and fuente lookups come from the
     * columns stored while iUnion is 0. The binding pass numbers placeholders across all listados
     * in order.
     */
    public JSONObject listarTablaUnion(JSONObject joParametros) {
        JSONObject joRespuesta = new JSONObject();
        JSONObject joUnion = new JSONObject();
        JSONArray jaCampo = new JSONArray();
        JSONArray jaCondicion = new JSONArray();
        JSONArray jaUnion = new JSONArray();
        boolean existeCondicion = false;
        boolean existeCondicionUnion = false;
        String queryPrincipal = "";
        String unionQuery = "";
        String tabla = "";
        String reemplazosShow = "";
        String separadorShow = "";
        System.out.println("lpq - llega a listarTablaUnion: joParametros: " + joParametros.toString());

        //-------------------------- campos del select
        // Tamano de los campos tomado del primer listado
        int iUnion = 0;
        int i = 0;
        int tamCampos = 0;
        int tamCondiciones = 0;
        jaUnion = (JSONArray) joParametros.get("listados");
        Iterator<JSONObject> joTamCampIte = jaUnion.iterator();
        // Only the first listado sizes the union column arrays. Union columns are matched by
        // position, so every listado must select the same number of columns.
        if (joTamCampIte.hasNext()) {
            joUnion = joTamCampIte.next();
            jaCampo = (JSONArray) joUnion.get("campos");
            tamCampos = jaCampo.size();
        }
        String[] arrayCampoUnion = new String[jaCampo.size()];
        String[] arrayTipoCampoUnion = new String[jaCampo.size()];
        String[] arrayValorCampoUnion = new String[jaCampo.size()];
        JSONObject[] joFuenteCampoUnion = new JSONObject[jaCampo.size()];

        // Tamano total de las condiciones de todos los listados
        jaUnion = (JSONArray) joParametros.get("listados");
        Iterator<JSONObject> joTamCondiIte = jaUnion.iterator();
        // Adds up the condition counts of all listados so the flat condition arrays below can hold
        // every condition in union order.
        while (joTamCondiIte.hasNext()) {
            joUnion = joTamCondiIte.next();
            jaCondicion = (JSONArray) joUnion.get("condiciones");
            tamCondiciones = tamCondiciones + jaCondicion.size();
        }
        //-------------------------- condiciones
        String[] arrayCampoCondicionUnion = new String[tamCondiciones];
        String[] arrayValorCondicionUnion = new String[tamCondiciones];
        String[] arrayTipoCondicionUnion = new String[tamCondiciones];
        String[] arrayOperadorCondicionUnion = new String[tamCondiciones];

        jaUnion = (JSONArray) joParametros.get("listados");
        Iterator<JSONObject> joUnionIterator = jaUnion.iterator();
        while (joUnionIterator.hasNext()) {
            joUnion = joUnionIterator.next();
            existeCondicion = false;
            tabla = "";

            tabla = (String) joUnion.get("tabla");
            jaCampo = (JSONArray) joUnion.get("campos");

            Iterator<JSONObject> joIterator = jaCampo.iterator();
            String[] arrayCampo = new String[jaCampo.size()];
            String[] arrayTipoCampo = new String[jaCampo.size()];
            JSONObject[] joFuenteCampo = new JSONObject[jaCampo.size()];
            i = 0;

            while (joIterator.hasNext()) {
                JSONObject joCampo = joIterator.next();

                arrayCampo[i] = (String) joCampo.get("campo");
                arrayTipoCampo[i] = (String) joCampo.get("tipo");
                joFuenteCampo[i] = (JSONObject) joCampo.get("fuente");

                // Columns are copied into the union arrays while iUnion is 0, which holds at least
                // during the first listado. Those labels and fuentes drive how every result row is
                // read.
                if (iUnion == 0) {
                    arrayCampoUnion[i] = (String) joCampo.get("campo");
                    arrayTipoCampoUnion[i] = (String) joCampo.get("tipo");
                    joFuenteCampoUnion[i] = (JSONObject) joCampo.get("fuente");
                }
                i++;
            }

            //-------------------------- condiciones
            jaCondicion = (JSONArray) joUnion.get("condiciones");
            joIterator = jaCondicion.iterator();
            String[] arrayCampoCondicion = new String[jaCondicion.size()];
            String[] arrayValorCondicion = new String[jaCondicion.size()];
            String[] arrayTipoCondicion = new String[jaCondicion.size()];
            String[] arrayOperadorCondicion = new String[jaCondicion.size()];
            i = 0;
            while (joIterator.hasNext()) {
                JSONObject joCondicion = joIterator.next();
                if (!joCondicion.isEmpty()) {
                    existeCondicion = true;
                    existeCondicionUnion = true;
                    arrayCampoCondicion[i] = (String) joCondicion.get("campo");
                    arrayValorCondicion[i] = (String) joCondicion.get("valor");
                    arrayTipoCondicion[i] = (String) joCondicion.get("tipo");
                    arrayOperadorCondicion[i] = (String) joCondicion.get("operador");
                }
                i++;
            }

            // Copies this listado's conditions to offset iUnion, which is the number of conditions
            // already copied. With 2 conditions in the first listado and 3 in the second, they
            // land at positions 0-1 and 2-4.
            System.arraycopy(arrayCampoCondicion, 0, arrayCampoCondicionUnion, iUnion, jaCondicion.size());
            System.arraycopy(arrayValorCondicion, 0, arrayValorCondicionUnion, iUnion, jaCondicion.size());
            System.arraycopy(arrayTipoCondicion, 0, arrayTipoCondicionUnion, iUnion, jaCondicion.size());
            System.arraycopy(arrayOperadorCondicion, 0, arrayOperadorCondicionUnion, iUnion, jaCondicion.size());
            iUnion += jaCondicion.size();
            String separador = "";
            String query = "select ";
            // Se recorre el array de campos para colocar los campos en la cadena donde 
            // se consulta la que se concatenara al final con query
            for (int j = 0; j < arrayCampo.length; j++) {
                query = query + separador + arrayCampo[j];
                separador = ", ";
            }
            query = query + " from " + tabla;

            // De acuerdo a si tiene o no condicion se hace el ciclo para recorrer estos
            if (existeCondicion) {
                String where = " where ";
                separador = "";
                // Each listado gets its own where clause. This variant has no subQuery branch, so
                // such an operador falls through to the single-placeholder case.
                for (int j = 0; j < arrayCampoCondicion.length; j++) {

                    // Si tiene el operador in se hara el ciclo para colocar los parentesis e interrogaciones
                    if (arrayOperadorCondicion[j].equals(" in ")) {
                        String[] arrayIn = arrayValorCondicion[j].split(",");
                        String valoresIn = "(";
                        String separadorIn = "";
                        for (int k = 0; k < arrayIn.length; k++) {
                            valoresIn = valoresIn + separadorIn + "?";
                            separadorIn = ",";
                        }
                        valoresIn = valoresIn + ")";
                        query = query + where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + valoresIn;
                        // Si tiene el operador is para comparar si el valor es null
                    } else if (arrayOperadorCondicion[j].startsWith(" is ")) {
                        System.out.println("lpq - entra a is ");
                        query = query + where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + " " + valorIs(arrayValorCondicion[j]);
                        // Si tiene el operador between para comparar un campo de fecha
                    } else if (arrayOperadorCondicion[j].equals(" between ")) {
                        query = query + where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + " ? and ? ";
                    } else {
                        query = query + where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + " ? ";
                    }
                    where = "";
                    separador = " and ";
                }
            }
            // Si cargo parametero groupBy
            String groupBy;
            try {
                groupBy = (String) joUnion.get("groupBy");
            } catch (Exception e) {
                logPos.escribirLog("pos", "Error en groupBy", e);
                groupBy = " ";
            }
            try {
                if (groupBy.length() > 0) {
                    groupBy = " group by " + groupBy;
                }
            } catch (Exception e) {
                logPos.escribirLog("pos", "Error en groupBy", e);
            }
            // group by is applied per listado, before the union keyword joins them.
            query = query + groupBy;
            // For example, two listados give select a from t1 where x = ?  union select a from t2.
            // union also removes duplicate rows across the listados.
            queryPrincipal = queryPrincipal + unionQuery + query;
            unionQuery = " union ";
        }

        // Si cargo parametro orderBy
        String orderBy = (String) joParametros.get("orderBy");
        String orden = " " + (String) joParametros.get("orden");
        if (orderBy.length() > 0) {
            orderBy = " order by " + orderBy + orden;
        } else {
            orderBy = "";
        }

        // Si cargo parametro limite
        String limite = "";
        // Parsed without a try, so both keys must be numeric strings. Otherwise the exception
        // leaves the method before the query is prepared, and the connection stays open.
        int limiteInicio = Integer.parseInt((String) joParametros.get("limiteInicio"));
        int limiteFin = Integer.parseInt((String) joParametros.get("limiteFin"));

        if (limiteFin > 0) {
            switch (dbType) {
                case "mysql":
                    limite = " limit " + limiteInicio + ", " + limiteFin + " ";
                    break;
                case "pgsql":
                    limite = " limit " + limiteFin + " offset " + limiteInicio + " ";
                    break;
            }
        }

        queryPrincipal = queryPrincipal + orderBy + limite;

        System.out.println("lpq - query: " + queryPrincipal);
        try {
            preparedSttmDB = conexionDB.prepareStatement(queryPrincipal, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
            // Primero configura los valores de las condiciones
            if (existeCondicionUnion) {
                // En esta variable se coloca en entero que indica la posición del simbolo ?
                int k = 1;
                separadorShow = "";
                // k runs continuously over the flattened conditions, so the placeholders of the
                // second select follow directly after those of the first.
                for (int j = 0; j < arrayTipoCondicionUnion.length; j++) {
                    // Si tiene el operador in se asigna cada valor a su interrogacion
                    if (arrayOperadorCondicionUnion[j].equals(" in ")) {
                        String[] arrayIn = arrayValorCondicionUnion[j].split(",");
                        for (int l = 0; l < arrayIn.length; l++) {
                            setPrepared(k, arrayIn[l], arrayTipoCondicionUnion[j]);
                            reemplazosShow = reemplazosShow + separadorShow + arrayIn[l];
                            separadorShow = ",";
                            k++;
                        }
                        k--;
                        // Si tiene el operador between para comparar un campo de fecha
                    } else if (arrayOperadorCondicionUnion[j].equals(" between ")) {
                        String[] strBetween = arrayValorCondicionUnion[j].split(",");
                        setPrepared(k, strBetween[0], arrayTipoCondicionUnion[j]);
                        reemplazosShow = reemplazosShow + separadorShow + strBetween[0];
                        separadorShow = ",";
                        k++;
                        setPrepared(k, strBetween[1], arrayTipoCondicionUnion[j]);
                        reemplazosShow = reemplazosShow + separadorShow + strBetween[1];
                    } else {
                        setPrepared(k, arrayValorCondicionUnion[j], arrayTipoCondicionUnion[j]);
                        reemplazosShow = reemplazosShow + separadorShow + arrayValorCondicionUnion[j];
                        separadorShow = ",";
                    }
                    k++;
                }
            }

            // Luego ejecuta el query
            ResultSet rs = preparedSttmDB.executeQuery();

            // Contar registros y asignar el tamaño de los arrays de acuerdo a esto
            int totalRegistros = contarRegistros(rs);
            String[] arrayResultado = new String[totalRegistros];
            JSONArray jaResultado = new JSONArray();
            i = 0;

            if (rs.next()) {
                joRespuesta.put("resultado", true);
                do {
                    JSONObject joRS = new JSONObject();
                    // Rows are read with the labels of the stored columns, which also apply to
                    // rows coming from later listados because union returns them by position.
                    for (int j = 0; j < arrayCampoUnion.length; j++) {
                        String campoQuery = arrayCampoUnion[j];
                        String[] arrayCampoQuery = arrayCampoUnion[j].split(" as ");

                        // Si el nombre de la columna no tiene alias se toma el valor directamente
                        if (arrayCampoQuery.length == 2) {
                            // Si el nombre de la columna tiene alias se pone el alias en el JSONObject
                            campoQuery = arrayCampoQuery[1];
                        }
                        arrayValorCampoUnion[j] = rs.getString(campoQuery);
                        // Si el campo no tiene fuente se toma el valor directamente de la tabla
                        if (joFuenteCampoUnion[j].isEmpty()) {
                            joRS.put(campoQuery, arrayValorCampoUnion[j]);
                        } // De lo contrario se realiza busqueda de la fuente
                        else {
                            String tipoFuente = (String) joFuenteCampoUnion[j].get("tipo");
                            if (tipoFuente.equals("array")) {
                                JSONArray jaArrayFuente = (JSONArray) joFuenteCampoUnion[j].get("array");
                                String claveAF = null;
                                String valorAF = null;
                                Iterator<JSONObject> joIterator2 = jaArrayFuente.iterator();
                                while (joIterator2.hasNext()) {
                                    JSONObject joAF = joIterator2.next();
                                    claveAF = (String) joAF.get("clave");
                                    if (claveAF.equals(arrayValorCampoUnion[j])) {
                                        joRS.put(campoQuery, joAF.get("valor"));
                                        break;
                                    }
                                }
                            }
                            // Si la fuente es de tipo base de datos
                            if (tipoFuente.equals("bd")) {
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

                                joResultadoFuente = consultar(joConsultaFuente, false);
                                // Si obtiene el valor de la tabla se coloca el valor de esta,
                                // en caso contrario se envia el valor de la tabla principal
                                if ((boolean) joResultadoFuente.get("resultado")) {
                                    JSONObject joSalidaConsulta = (JSONObject) joResultadoFuente.get("salidaConsulta");
                                    joRS.put(campoQuery, joSalidaConsulta.get(joFuenteCampoUnion[j].get("campo")));
                                } else {
                                    joRS.put(campoQuery, arrayValorCampoUnion[j]);
                                }
                            }
                        }
                    }
                    jaResultado.add(joRS);
                } while (rs.next());
                joRespuesta.put("jsonResultado", jaResultado);
            } else {
                System.out.println("lpq - No selecciono registros del query: " + queryPrincipal);
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Sin datos");
                joRespuesta.put("codigoDB", "4");
            }
        } catch (Exception e) {
            logPos.escribirLog("pos", "Error en la recuperacion de campos: " + queryPrincipal + " valores: " + reemplazosShow, e);
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en la recuperacion de campos");
            joRespuesta.put("codigoDB", "2");
        }
        try {
            conexionDB.close();
        } catch (SQLException e) {
            logPos.escribirLog("pos", "Error en el cierre de la conexion a Base de datos", e);
        }
        return joRespuesta;
    }

    /**
     * Updates rows of jsonPrincipal.tabla. camposAccion lists the new values, condiciones the
     * where clause, and jsonConsulta holds contarRegistros queries that must all find nothing. The
     * optional jsonModificacionRestringida blocks changes to listed columns when child tables
     * already reference the row. dg_fecha_accion and dg_accion are always set as well. Commit and
     * close happen only when confirmaTransaccion is true, and a failed update is always rolled
     * back and closed.
     */
    public JSONObject actualizarGeneral(JSONObject joParametros, boolean confirmaTransaccion) 
    {
        JSONObject joPrincipal = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONObject joModificacionRestringida = new JSONObject();
        String strSeparador = "";
        String reemplazosShow = "";
        boolean modificacionRestringida = false;
        boolean blnExisteCondicion = false;
        // Bound later with Timestamp.valueOf, so the date and time helpers must produce the
        // yyyy-MM-dd hh:mm:ss form, or the audit value stays unbound.
        String fechaUpdate = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
        
        JSONObject joRespuestaVerificacion = new JSONObject();
        // The duplicate check runs before anything else. When it finds a match,
        // verificarExistenciaValor has already closed the connection, and this method returns
        // codigoDB 3 without touching the table.
        joRespuestaVerificacion = verificarExistenciaValor(joParametros);
        boolean resultadoRespuesta = (boolean) joRespuestaVerificacion.get("resultado");
        if (resultadoRespuesta) {
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error, La informacion que esta diligenciando ya existe.");
            joRespuesta.put("codigoDB", "3");
            return joRespuesta;
        }

        try {
            joPrincipal = (JSONObject) joParametros.get("jsonPrincipal");
        } catch (Exception e) {
            logPos.escribirLog("pos", "Error en trayendo jsonPrincipal: " + joParametros.toString(), e);
            System.err.println("Error trayendo parametro tabla " + e.getMessage() + " - " + e.getLocalizedMessage());
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error obteniendo tablas");
            joRespuesta.put("codigoDB", "2");
            return joRespuesta;
        }

        // Diagramacion para modificar tabla padre que se encuentra restringido debido a que ya tiene registros en tabla hija
        // Se consulta si el joParametros tiene jsonModificacionRestringida
        try {
            // When the restriction object is missing, the null access throws, the catch prints a
            // notice, and modificacionRestringida stays false.
            joModificacionRestringida = (JSONObject) joParametros.get("jsonModificacionRestringida");
            modificacionRestringida = (boolean) joModificacionRestringida.get("modificacionRestringida");
        } catch (Exception e) {
            System.out.println("Sin restricciones de modificacion");
        }

        //------------------------------------------------------ tabla ---------------------------------------------------------------------------
        String tabla = (String) joPrincipal.get("tabla");

        //----------------------------------------------------- campos para actualizar -------------------------------------------------------------
        JSONArray jaCamposAccion = new JSONArray();
        jaCamposAccion = (JSONArray) joPrincipal.get("camposAccion");
        String[] arrayCampoActualizacion = new String[jaCamposAccion.size()];
        // Two extra slots hold the values for dg_fecha_accion and dg_accion, which have no entry
        // in arrayCampoActualizacion.
        String[] arrayValorActualizacion = new String[jaCamposAccion.size() + 2];
        String[] arrayTipoActualizacion = new String[jaCamposAccion.size() + 2];

        Iterator<JSONObject> joIterator = jaCamposAccion.iterator();

        int i = 0;
        String separadorShow = "";
        while (joIterator.hasNext()) {
            JSONObject joCamposAccion = joIterator.next();
            arrayCampoActualizacion[i] = (String) joCamposAccion.get("campo");
            arrayValorActualizacion[i] = (String) joCamposAccion.get("valor");
            arrayTipoActualizacion[i] = (String) joCamposAccion.get("tipo");
            reemplazosShow = reemplazosShow + separadorShow + arrayValorActualizacion[i];
            separadorShow = ", ";
            i++;
        }

        // After the loop, i equals the number of camposAccion, so these two values take the last
        // two slots in the same order as the column text below.
        arrayValorActualizacion[i] = fechaUpdate;
        arrayTipoActualizacion[i] = "timestamp";
        reemplazosShow = reemplazosShow + separadorShow + arrayValorActualizacion[i];
        separadorShow = ", ";
        i++;

        arrayValorActualizacion[i] = "update";
        arrayTipoActualizacion[i] = "string";
        reemplazosShow = reemplazosShow + separadorShow + arrayValorActualizacion[i];

        //--------------------------------------------------- condiciones a actualizar ----------------------------------------------------
        JSONArray jaCondicionActualizacion = new JSONArray();
        jaCondicionActualizacion = (JSONArray) joPrincipal.get("condiciones");
        String[] arrayCampoCondicionActualizacion = new String[jaCondicionActualizacion.size()];
        String[] arrayValorCondicionActualizacion = new String[jaCondicionActualizacion.size()];
        String[] arrayTipoCondicionActualizacion = new String[jaCondicionActualizacion.size()];
        String[] arrayOperadorCondicionActualizacion = new String[jaCondicionActualizacion.size()];

        Iterator<JSONObject> joIterator2 = jaCondicionActualizacion.iterator();
        i = 0;
        while (joIterator2.hasNext()) {
            JSONObject joCondicionActualizacion = joIterator2.next();
            if (!joCondicionActualizacion.isEmpty()) {
                blnExisteCondicion = true;
                arrayCampoCondicionActualizacion[i] = (String) joCondicionActualizacion.get("campo");
                arrayValorCondicionActualizacion[i] = (String) joCondicionActualizacion.get("valor");
                arrayTipoCondicionActualizacion[i] = (String) joCondicionActualizacion.get("tipo");
                arrayOperadorCondicionActualizacion[i] = (String) joCondicionActualizacion.get("operador");
            }
            i++;
        }

        // For camposAccion [nombre, precio] the statement starts update t set nombre = ? , precio
        // = ? ,  dg_fecha_accion = ?, dg_accion = ?, and the where clause follows.
        String query = "update " + tabla + " set ";
        strSeparador = "";
        for (int j = 0; j < arrayCampoActualizacion.length; j++) {
            query = query + strSeparador + arrayCampoActualizacion[j] + " = ? ";
            strSeparador = ", ";
        }
        // Every table updated through this method must have the dg_fecha_accion and dg_accion
        // columns.
        query = query + strSeparador + " dg_fecha_accion = ?, dg_accion = ? ";
        String strCondicion = " where ";
        strSeparador = "";
        
        // Uses the same in, is, between and subQuery rules as the listings. The where text is kept
        // separate so the restriction check can reuse it on another table.
        for (int j = 0; j < arrayCampoCondicionActualizacion.length; j++) {
            // Si tiene el operador in se hara el ciclo para colocar los parentesis e interrogaciones
            if (arrayOperadorCondicionActualizacion[j].equals(" in ")) {
                String[] arrayIn = arrayValorCondicionActualizacion[j].split(",");
                String valoresIn = "(";
                String separadorIn = "";
                for (int k = 0; k < arrayIn.length; k++) {
                    valoresIn = valoresIn + separadorIn + "?";
                    separadorIn = ",";
                }
                valoresIn = valoresIn + ")";
                strCondicion = strCondicion + strSeparador + arrayCampoCondicionActualizacion[j] + " " + arrayOperadorCondicionActualizacion[j] + valoresIn;
                // Si tiene el operador is para comparar si el valor es null
            } else if (arrayOperadorCondicionActualizacion[j].startsWith(" is ")) {
                System.out.println("lpq - entra a is ");
                strCondicion = strCondicion + strSeparador + arrayCampoCondicionActualizacion[j] + " " + arrayOperadorCondicionActualizacion[j] + " " + valorIs(arrayValorCondicionActualizacion[j]);
                // Si tiene el operador between para comparar un campo de fecha
            } else if (arrayOperadorCondicionActualizacion[j].equals(" between ")) {
                strCondicion = strCondicion + strSeparador + arrayCampoCondicionActualizacion[j] + " " + arrayOperadorCondicionActualizacion[j] + " ? and ? ";
                // Si la condicion tiene el subQuery para realizar subconsultas       
            } else if (arrayOperadorCondicionActualizacion[j].startsWith("subQuery ")) {
                strCondicion = strCondicion + strSeparador + arrayCampoCondicionActualizacion[j] + arrayOperadorCondicionActualizacion[j].replace("subQuery", "") + arrayValorCondicionActualizacion[j];
            } else {
                strCondicion = strCondicion + strSeparador + arrayCampoCondicionActualizacion[j] + " " + arrayOperadorCondicionActualizacion[j] + " ? ";
            }
            strSeparador = " and ";
        }
        
        // Diagramacion para modificar tabla padre que se encuentra restringido debido a que ya tiene registros en tabla hija 
        if (modificacionRestringida) {
            String tablaRestriccion = (String) joModificacionRestringida.get("tabla");
            JSONArray jaCamposRestringidos = (JSONArray) joModificacionRestringida.get("camposRestringidos");
            Iterator<String> iCampoRestringido = jaCamposRestringidos.iterator();
            int cantidadRegistrosTH;
            while (iCampoRestringido.hasNext()) {
                String campoRestringido = iCampoRestringido.next();
                for (int j1 = 0; j1 < arrayCampoActualizacion.length; j1++) {
                    if (arrayCampoActualizacion[j1].equals(campoRestringido)) {
                        String queryRestriccion = "select " + campoRestringido + " from " + tablaRestriccion + strCondicion;
                        try {
                            preparedSttmDB = conexionDB.prepareStatement(queryRestriccion);
                            separadorShow = "";
                            for (int k = 0; k < arrayValorCondicionActualizacion.length; k++) {
                                setPrepared(k + 1, arrayValorCondicionActualizacion[k], arrayTipoCondicionActualizacion[k]);
                                reemplazosShow = reemplazosShow + separadorShow + arrayValorCondicionActualizacion[k];
                                separadorShow = ", ";
                            }
                            ResultSet rs = preparedSttmDB.executeQuery();
                            if (rs.next()) {
                                String valorCampoRestringido = rs.getString(campoRestringido);
                                if (!arrayValorActualizacion[j1].equals(valorCampoRestringido)) {
                                    JSONArray jaTablasHijas = (JSONArray) joModificacionRestringida.get("jsonTablasHijas");
                                    Iterator<JSONObject> itTablaHija = jaTablasHijas.iterator();
                                    while (itTablaHija.hasNext()) {
                                        JSONObject joTablaHija = itTablaHija.next();
                                        // Each jsonTablasHijas entry is a complete contarRegistros
                                        // parameter object with tabla, condiciones and
                                        // tituloTabla. The first child with at least one row stops
                                        // the update with codigoDB 6 and a message that names the
                                        // table title and the count.
                                        cantidadRegistrosTH = contarRegistros(joTablaHija, false);
                                        if (cantidadRegistrosTH > 0) {
                                            String tituloTabla = (String) joTablaHija.get("tituloTabla");
                                            joRespuesta.put("resultado", false);
                                            joRespuesta.put("mensaje", "No puede modificar el campo pues ya tiene " + cantidadRegistrosTH + " registros en la tabla " + tituloTabla);
                                            joRespuesta.put("codigoDB", "6");
                                            return joRespuesta;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            logPos.escribirLog("pos", "Error en la verificacion de restricciones", e);
                            System.err.println("lpq - Error en la verificacion de restricciones");
                        }

                    }
                }
            }

        }

        query = query + strCondicion;
        boolean resultadoUpdate = false;
        System.out.println("lpq - query modificacion: " + query);
        try {
            // Prepared only after the restriction checks, because contarRegistros and the
            // restriction select replace preparedSttmDB.
            preparedSttmDB = conexionDB.prepareStatement(query);
            int k = 1;
            reemplazosShow = "";
            separadorShow = "";

            // Binds set values first, then the two audit values, then the conditions. With two
            // fields and condition id = ?, nombre binds at 1, precio at 2, the timestamp at 3,
            // "update" at 4 and id at 5.
            for (int j1 = 0; j1 < arrayValorActualizacion.length; j1++) {
                setPrepared(k, arrayValorActualizacion[j1], arrayTipoActualizacion[j1]);
                reemplazosShow = reemplazosShow + separadorShow + arrayValorActualizacion[j1];
                separadorShow = ", ";
                k++;
            }

            for (int j1 = 0; j1 < arrayValorCondicionActualizacion.length; j1++) {
                if (arrayOperadorCondicionActualizacion[j1].equals(" in ")) {
                    String[] arrayIn = arrayValorCondicionActualizacion[j1].split(",");
                    separadorShow = "";
                    for (int l = 0; l < arrayIn.length; l++) {
                        setPrepared(k, arrayIn[l], arrayTipoCondicionActualizacion[j1]);
                        reemplazosShow = reemplazosShow + separadorShow + arrayIn[l];
                        separadorShow = ",";
                        k++;
                    }
                    k--;
                    // Si tiene el operador between para comparar un campo de fecha
                } else if (arrayOperadorCondicionActualizacion[j1].equals(" between ")) {
                    String[] strBetween = arrayValorCondicionActualizacion[j1].split(",");
                    setPrepared(k, strBetween[0], arrayTipoCondicionActualizacion[j1]);
                    reemplazosShow = reemplazosShow + separadorShow + strBetween[0];
                    separadorShow = ",";
                    k++;
                    setPrepared(k, strBetween[1], arrayTipoCondicionActualizacion[j1]);
                    reemplazosShow = reemplazosShow + separadorShow + strBetween[1];
                } else if (arrayOperadorCondicionActualizacion[j1].equals("subQuery")) {
                    // Si el operador es subQuery no se asigna valor ni se avanza la posicion
                    continue;
                } else {
                    setPrepared(k, arrayValorCondicionActualizacion[j1], arrayTipoCondicionActualizacion[j1]);
                    reemplazosShow = reemplazosShow + separadorShow + arrayValorCondicionActualizacion[j1];
                    separadorShow = ",";
                }
                k++;
            }

            // The number of affected rows is not checked, so an update that matches no row still
            // counts as a success.
            preparedSttmDB.executeUpdate();
            joRespuesta.put("resultado", true);
            resultadoUpdate = true;
        } catch (SQLException e) {
            e.printStackTrace();
            logPos.escribirLog("pos", "Error en actualizacion: " + query + " valores: " + reemplazosShow, e);
            System.err.println("Error ejecutando la actualizacion");
        }

        // Success with confirmaTransaccion true commits and closes. Success with false leaves the
        // work uncommitted and the connection open for ejecutarPaquete. Any failure rolls back and
        // closes regardless of the flag.
        try {
            if (resultadoUpdate) {
                if (confirmaTransaccion) {
                    conexionDB.commit();
                    try {
                        conexionDB.close();
                    } catch (SQLException e) {
                        logPos.escribirLog("pos", "Error en el cierre de la conexion a Base de datos", e);
                    }
                }
            } else {
                conexionDB.rollback();
                try {
                    conexionDB.close();
                } catch (SQLException e) {
                    logPos.escribirLog("pos", "Error en el cierre de la conexion a Base de datos", e);
                }
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error modificando registro");
                joRespuesta.put("codigoDB", "2");
            }
        } catch (Exception e) {
            logPos.escribirLog("pos", "Error general en modificacion", e);
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error general en modificacion");
            joRespuesta.put("codigoDB", "2");
        }

        return joRespuesta;
    }

    /**
     * Does the same job as actualizarGeneral, but always sets fecha_exportacion to null, has no
     * restriction or subQuery handling, and writes every condition as campo = ?. A duplicate found
     * by the jsonConsulta check is reported here with codigoDB 4.
     */
    public JSONObject actualizarFechaExportacion(JSONObject joParametros, boolean confirmaTransaccion) 
    {
        JSONObject joPrincipal = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONObject joModificacionRestringida = new JSONObject();
        String separador = "";
        boolean modificacionRestringida = false;
        String fechaUpdate = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();

        JSONObject joRespuestaVerificacion = new JSONObject();
        joRespuestaVerificacion = verificarExistenciaValor(joParametros);
        boolean resultadoRespuesta = (boolean) joRespuestaVerificacion.get("resultado");
        if (resultadoRespuesta) {
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error, La informacion que esta diligenciando ya existe.");
            joRespuesta.put("codigoDB", "4");
            return joRespuesta;
        }

        try {
            joPrincipal = (JSONObject) joParametros.get("jsonPrincipal");
        } catch (Exception e) {
            logPos.escribirLog("pos", "Error en trayendo jsonPrincipal", e);
            System.err.println("Error trayendo parametro tabla " + e.getMessage() + " - " + e.getLocalizedMessage());
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error obteniendo tablas");
            joRespuesta.put("codigoDB", "2");
            return joRespuesta;
        }

        // Se consulta si el joParametros tiene jsonModificacionRestringida
        try {
            joModificacionRestringida = (JSONObject) joParametros.get("jsonModificacionRestringida");
            modificacionRestringida = (boolean) joModificacionRestringida.get("modificacionRestringida");
        } catch (Exception e) {
            System.out.println("Sin restricciones de modificacion");
        }

        //------------------------------------------------------ tabla ---------------------------------------------------------------------------
        String tabla = (String) joPrincipal.get("tabla");

        //----------------------------------------------------- campos para actualizar -------------------------------------------------------------
        JSONArray jaCamposAccion = new JSONArray();
        jaCamposAccion = (JSONArray) joPrincipal.get("camposAccion");
        String[] arrayCampoActualizacion = new String[jaCamposAccion.size()];
        // As in actualizarGeneral, the two extra slots hold the dg_fecha_accion timestamp and the
        // constant "update".
        String[] arrayValorActualizacion = new String[jaCamposAccion.size() + 2];
        String[] arrayTipoActualizacion = new String[jaCamposAccion.size() + 2];

        Iterator<JSONObject> joIterator = jaCamposAccion.iterator();
        int i = 0;
        while (joIterator.hasNext()) {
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

        //--------------------------------------------------- condiciones a actualizar ----------------------------------------------------
        JSONArray jaCondicionActualizacion = new JSONArray();
        jaCondicionActualizacion = (JSONArray) joPrincipal.get("condiciones");
        String[] arrayCampoCondicionActualizacion = new String[jaCondicionActualizacion.size()];
        String[] arrayValorCondicionActualizacion = new String[jaCondicionActualizacion.size()];
        String[] arrayTipoCondicionActualizacion = new String[jaCondicionActualizacion.size()];

        Iterator<JSONObject> joIterator2 = jaCondicionActualizacion.iterator();
        i = 0;
        while (joIterator2.hasNext()) {
            JSONObject joCondicionActualizacion = joIterator2.next();
            arrayCampoCondicionActualizacion[i] = (String) joCondicionActualizacion.get("campo");
            arrayValorCondicionActualizacion[i] = (String) joCondicionActualizacion.get("valor");
            arrayTipoCondicionActualizacion[i] = (String) joCondicionActualizacion.get("tipo");
            i++;
        }
        // Clearing fecha_exportacion comes first, and every later column is preceded by ", ". For
        // fields [a], the result is update t set fecha_exportacion = null , a = ? ,
        // dg_fecha_accion = ?, dg_accion = ?.
        String query = "update " + tabla + " set fecha_exportacion = null ";
        separador = ", ";

        for (int j = 0; j < arrayCampoActualizacion.length; j++) {
            query = query + separador + arrayCampoActualizacion[j] + " = ? ";
            separador = ", ";
        }
        query = query + separador + " dg_fecha_accion = ?, dg_accion = ? ";
        String condicion = " where ";
        separador = "";
        // The operador key is ignored here, and every condition is an equality with one
        // placeholder.
        for (int j = 0; j < arrayCampoCondicionActualizacion.length; j++) {
            condicion = condicion + separador + arrayCampoCondicionActualizacion[j] + " = ? ";
            separador = " and ";
        }
        query = query + condicion;
        boolean resultadoUpdate = false;
        System.out.println("lpq - query modificacion: " + query);
        try {
            preparedSttmDB = conexionDB.prepareStatement(query);
            int k = 1;
            // Placeholders follow the text order: camposAccion values, then the timestamp and
            // "update", then one value per condition.
            for (int j = 0; j < arrayValorActualizacion.length; j++) {
                setPrepared(k, arrayValorActualizacion[j], arrayTipoActualizacion[j]);
                k++;
            }
            for (int j = 0; j < arrayValorCondicionActualizacion.length; j++) {
                setPrepared(k, arrayValorCondicionActualizacion[j], arrayTipoCondicionActualizacion[j]);
                k++;
            }
            preparedSttmDB.executeUpdate();
            joRespuesta.put("resultado", true);
            resultadoUpdate = true;
        } catch (SQLException e) {
            logPos.escribirLog("pos", "Error en actualizacion", e);
            System.err.println("Error ejecutando la actualizacion");
        }

        try {
            if (resultadoUpdate) {
                if (confirmaTransaccion) {
                    conexionDB.commit();
                    try {
                        conexionDB.close();
                    } catch (SQLException e) {
                        logPos.escribirLog("pos", "Error en el cierre de la conexion a Base de datos", e);
                    }
                }
            } else {
                conexionDB.rollback();
                try {
                    conexionDB.close();
                } catch (SQLException e) {
                    logPos.escribirLog("pos", "Error en el cierre de la conexion a Base de datos", e);
                }
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error modificando registro");
                joRespuesta.put("codigoDB", "2");
            }
        } catch (Exception e) {
            logPos.escribirLog("pos", "Error general en modificacion", e);
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error general en modificacion");
            joRespuesta.put("codigoDB", "2");
        }

        return joRespuesta;
    }

    /**
     * Inserts one row for each entry of the jsonPrincipal array, in order, inside one transaction.
     * Each entry has tabla, camposAccion and optional retornaId. A field valued "_idRetorno_"
     * receives the key generated by the most recent insert that had retornaId true in the same
     * call, so later entries can reference a row inserted earlier. If any insert fails, everything
     * in this call is rolled back and the connection is closed.
     */
    public JSONObject grabarGeneral(JSONObject joParametros, boolean confirmaTransaccion) {
        JSONObject joPrincipal = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONObject joRespuestaVerificacion = new JSONObject();
        JSONArray jaPrincipal = new JSONArray();
        String query = "";
        String separador = "";
        String campos = "";
        String reemplazos = "";
        String reemplazosShow = "";
        boolean resultadoUpdate = false;
        int idGenerado = 0;

        //------------------------------------------------------ para insert --------------------------------------------------------------------------
        String fechaInsert = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
        System.out.println("lpq - en grabar: " + joParametros.toString());
        // The duplicate check runs first. A match returns codigoDB 3, and that check has already
        // closed the connection.
        joRespuestaVerificacion = verificarExistenciaValor(joParametros);
        boolean resultadoRespuesta = (boolean) joRespuestaVerificacion.get("resultado");

        if (resultadoRespuesta) {
            System.out.println("lpq - verificarExistencia true");
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error, La informacion que esta diligenciando ya existe.");
            joRespuesta.put("codigoDB", "3");
            return joRespuesta;
        }

        try {
            // Here jsonPrincipal is an array of table entries, while the update methods expect a
            // single object.
            jaPrincipal = (JSONArray) joParametros.get("jsonPrincipal");
        } catch (Exception e) {
            logPos.escribirLog("pos", "Error en jaPrincipal", e);
            System.err.println("lpq - error en jaPrincipal");
        }
        System.out.println("lpq - jaPrincipal: " + jaPrincipal.toString());
        //-----------------------------------------------------------------------------------------------------------------------------
        Iterator<JSONObject> joPrincipalIterator = jaPrincipal.iterator();
        try {
            while (joPrincipalIterator.hasNext()) {
                joPrincipal = joPrincipalIterator.next();
                //-------------------------------------------------- tabla ---------------------------------------------------------------
                String tabla = (String) joPrincipal.get("tabla");

                //------------------------------------------------- array de campos para insercion ---------------------------------------
                JSONArray jaCamposAccion = new JSONArray();
                jaCamposAccion = (JSONArray) joPrincipal.get("camposAccion");
                String[] arrayCampo = new String[jaCamposAccion.size()];
                String[] arrayValor = new String[jaCamposAccion.size() + 2];
                String[] arrayTipo = new String[jaCamposAccion.size() + 2];

                Iterator<JSONObject> joIterator = jaCamposAccion.iterator();
                int i = 0;
                while (joIterator.hasNext()) {
                    JSONObject joCamposAccion = joIterator.next();
                    try {
                        // A missing or JSON-null valor makes get return null, and calling equals
                        // on it throws. The catch then logs the table and column and skips the
                        // field, so it is left out of the insert and the column's default applies.
                        if (joCamposAccion.get("valor").equals(null)) {
                            continue;
                        }
                    } catch (Exception e) {
                        logPos.escribirLog("posNull", "Valor nulo en tabla: " + tabla + " campo: " + joCamposAccion.get("campo"), null);
                        continue;
                    }

                    arrayCampo[i] = (String) joCamposAccion.get("campo");
                    System.out.println("lpq - campo while: " + arrayCampo[i]);
                    arrayValor[i] = (String) joCamposAccion.get("valor");
                    try {
                        // Copies the key from an earlier insert in this same call. idGenerado is
                        // local, so keys are not carried between separate grabarGeneral calls,
                        // including calls made by one ejecutarPaquete.
                        if (arrayValor[i].equals("_idRetorno_")) {

                            arrayValor[i] = idGenerado + "";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    arrayTipo[i] = (String) joCamposAccion.get("tipo");
                    i++;
                }
                // Valores de dg_fecha_accion y dg_accion
                arrayValor[i] = fechaInsert;
                arrayTipo[i] = "timestamp";
                i++;
                arrayValor[i] = "insert";
                arrayTipo[i] = "string";
                i++;

                //-------------------------------- query para insercion -------------------------------------------------------------------------
                int intTamanoArray = i;

                separador = "";
                campos = "";
                reemplazos = "";
                // Stops 2 short because the audit columns are appended by name right after this
                // loop.
                for (int j = 0; j < intTamanoArray - 2; j++) {
                    campos = campos + separador + arrayCampo[j];
                    reemplazos = reemplazos + separador + "?";
                    separador = ", ";
                }
                campos = campos + separador + " dg_fecha_accion, dg_accion";
                reemplazos = reemplazos + separador + "?, ?";
                query = "insert into " + tabla + " (" + campos + ") values (" + reemplazos + ") ";
                System.out.println("lpq - insert: " + query);

                try {
                    // Requests generated keys so that retornaId entries can read the new row's key
                    // after executeUpdate.
                    preparedSttmDB = conexionDB.prepareStatement(query, PreparedStatement.RETURN_GENERATED_KEYS);

                    String separadorShow = "";
                    for (int j = 0; j < intTamanoArray; j++) {
                        setPrepared(j + 1, arrayValor[j], arrayTipo[j]);
                        reemplazosShow = reemplazosShow + separadorShow + arrayValor[j];
                        separadorShow = ",";
                    }

                    preparedSttmDB.executeUpdate();
                    boolean retornaId = false;
                    try {
                        // retornaId must be a JSON boolean. When it is missing, the cast of null
                        // throws, the empty catch swallows it, and no key is read.
                        retornaId = (boolean) joPrincipal.get("retornaId");
                    } catch (Exception e) {
                    }
                    if (retornaId) {
                        ResultSet rsKG = preparedSttmDB.getGeneratedKeys();
                        // Keeps the last key column value returned and stores it in idGenerado for
                        // later "_idRetorno_" fields.
                        while (rsKG.next()) {
                            Integer idGen = rsKG.getInt(1);
                            idGenerado = idGen;
                        }
                        // claveGenerada is overwritten by each entry that returns a key, so the
                        // response holds the key of the last such insert.
                        joRespuesta.put("claveGenerada", idGenerado);
                    }

                    joRespuesta.put("resultado", true);
                    resultadoUpdate = true;

                } catch (SQLException e) {
                    logPos.escribirLog("pos", "Error grabando registro: " + query + " valores: " + reemplazosShow, e);
                    System.err.println("Error grabando registro");
                    resultadoUpdate = false;
                    break;
                }
            }
        } catch (Exception e) {
            logPos.escribirLog("pos", "Error en while de guardar: " + query + " valores: " + reemplazosShow, e);
            System.err.println("lpq - error en el while de guardar");
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en inserci&#243;n");
            joRespuesta.put("codigoDB", "2");
        }

        // The same commit rules as actualizarGeneral apply: commit and close only when
        // confirmaTransaccion is true, and roll back and close on any failure.
        try {
            if (resultadoUpdate) {
                if (confirmaTransaccion) {
                    conexionDB.commit();
                    try {
                        conexionDB.close();
                    } catch (SQLException e) {
                        logPos.escribirLog("pos", "Error en el cierre de la conexion a Base de datos", e);
                    }
                }
            } else {
                conexionDB.rollback();
                try {
                    conexionDB.close();
                } catch (SQLException e) {
                    logPos.escribirLog("pos", "Error en el cierre de la conexion a Base de datos", e);
                }
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error grabando registro");
                joRespuesta.put("codigoDB", "2");
            }
        } catch (Exception e) {
            logPos.escribirLog("pos", "Error general en grabacion", e);
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error general");
            joRespuesta.put("codigoDB", "2");
        }
        return joRespuesta;
    }

    /**
     * Runs the actions listed in jsonPaquete, each {accion, jsonParametros}, on one transaction.
     * Every action is called with confirmaTransaccion false, the first response whose resultado is
     * false is returned after a rollback, and otherwise everything is committed together. Keys
     * generated by grabar actions are returned joined by ";" in ids.
     */
    public JSONObject ejecutarPaquete(JSONObject joParametros) {
        JSONObject joRespuesta = new JSONObject();
        System.out.println("lpq - joParametros en ejecutarPaquete: " + joParametros.toString());
        String resultadoAccion = "";
        String strIds = "";
        String strSeparadorIds = "";

        try {
            JSONArray jaPaquete = (JSONArray) joParametros.get("jsonPaquete");
            System.out.println("lpq - jaPaquete: " + jaPaquete.toString());
            Iterator<JSONObject> joIterator = jaPaquete.iterator();
            while (joIterator.hasNext()) {
                JSONObject joPaquete = joIterator.next();

                // Se extraen datos del joPaquete
                String accion = (String) joPaquete.get("accion");
                JSONObject joParametroPaquete = (JSONObject) joPaquete.get("jsonParametros");
                System.out.println("lpq - joParametroPaquete: " + joParametroPaquete.toString());

                // An accion outside the four cases runs nothing and leaves joRespuesta as the
                // previous action's response, or as the empty initial object when it comes first.
                switch (accion) {
                    case "grabar":
                        joRespuesta = grabarGeneral(joParametroPaquete, false);
                        try {
                            // claveGenerada is stored as an Integer by grabarGeneral. When it is
                            // missing, unboxing null throws and the empty catch skips it, so only
                            // grabar actions with retornaId add an id. Keys 15 and 16 give
                            // "15;16".
                            strIds += strSeparadorIds + (int) joRespuesta.get("claveGenerada");
                            strSeparadorIds = ";";
                        } catch (Exception e) {
                        }

                        break;
                    case "actualizar":
                        joRespuesta = actualizarGeneral(joParametroPaquete, false);
                        break;
                    case "eliminar":
                        joRespuesta = eliminarRegistro(joParametroPaquete, false);
                        break;
                    case "actualizarFechaExportacion":
                        joRespuesta = actualizarFechaExportacion(joParametroPaquete, false);
                        break;
                }
                // String.valueOf turns a missing resultado into "null", which is not treated as a
                // failure.
                resultadoAccion = String.valueOf(joRespuesta.get("resultado"));
                if (resultadoAccion.equals("false")) {
                    // la accion fallida ya pudo deshacer la transaccion y cerrar la conexion
                    if (!conexionDB.isClosed()) {
                        conexionDB.rollback();
                    }
                    return joRespuesta;
                }
            }

            // One commit covers every action in the package, so it only takes effect when all of
            // them succeeded.
            conexionDB.commit();
        } catch (Exception e) {
            logPos.escribirLog("pos", "Error obteniendo jsonPaquete", e);
            try {
                if (!conexionDB.isClosed()) {
                    conexionDB.rollback();
                    conexionDB.close();
                }
            } catch (SQLException ex) {
                logPos.escribirLog("pos", "Error en el cierre de la conexion a Base de datos", ex);
            }
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error ejecutando paquete");
            joRespuesta.put("codigoDB", "2");
            return joRespuesta;
        }
        // The connection is closed even on success, so the instance cannot run another package.
        try {
            conexionDB.close();
        } catch (SQLException e) {
            logPos.escribirLog("pos", "Error en el cierre de la conexion a Base de datos", e);
        }
        // The returned object is the last action's response, with resultado forced to true and the
        // collected ids added.
        joRespuesta.put("resultado", true);
        joRespuesta.put("ids", strIds);
        System.out.println("lpq - jsonPaquete fin ejecutar paquete: " + joRespuesta.toString());
        return joRespuesta;
    }

    /**
     * Deletes rows of tabla that match every condition. The optional jsonEliminacionRestringida
     * stops the delete with codigoDB 6 when any listed child table still has matching rows. No
     * duplicate check is made. The commit and close rules are the same as in the other writes.
     */
    public JSONObject eliminarRegistro(JSONObject joParametros, boolean confirmaTransaccion) {
        JSONObject joPrincipal = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joParametrosBloqueo = new JSONObject();
        JSONObject joEliminacionRestringida = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONArray jaCondiciones = new JSONArray();
        String query = "";
        String condicion = "";
        String separador = "";
        boolean resultadoUpdate = false;
        boolean eliminacionRestringida = false;

        String tabla = (String) joParametros.get("tabla");

        // Diagramacion para eliminar si tiene o no registros en otras tablas, se consulta si el joParametros tiene jsonEliminacionRestringida
        try {
            joEliminacionRestringida = (JSONObject) joParametros.get("jsonEliminacionRestringida");
            eliminacionRestringida = (boolean) joEliminacionRestringida.get("eliminacionRestringida");
        } catch (Exception e) {
            System.out.println("Sin restricciones de eliminacion");
        }

        // Diagramacion para eliminar tabla padre que se encuentra restringida debido a que ya tiene registros en tabla hija
        if (eliminacionRestringida) {
            // Each jsonTablasHijas entry is a contarRegistros parameter object, and the first
            // child with rows found in list order decides the message.
            int cantidadRegistrosTH;
            JSONArray jaTablasHijas = (JSONArray) joEliminacionRestringida.get("jsonTablasHijas");
            Iterator<JSONObject> itTablaHija = jaTablasHijas.iterator();
            while (itTablaHija.hasNext()) {
                JSONObject joTablaHija = itTablaHija.next();
                cantidadRegistrosTH = contarRegistros(joTablaHija, false);
                if (cantidadRegistrosTH > 0) {
                    String tituloTabla = (String) joTablaHija.get("tituloTabla");
                    joRespuesta.put("resultado", false);
                    joRespuesta.put("mensaje", "No puede eliminar el registro pues ya tiene " + cantidadRegistrosTH + " registros en la tabla " + tituloTabla);
                    joRespuesta.put("codigoDB", "6");
                    return joRespuesta;
                }
            }
        }

        jaCondiciones = (JSONArray) joParametros.get("condiciones"); // condicion where 
        Iterator<JSONObject> joIterator = jaCondiciones.iterator();

        int i = 0;
        String[] arrayCampoCondicion = new String[jaCondiciones.size()];
        String[] arrayValorCondicion = new String[jaCondiciones.size()];
        String[] arrayTipoCondicion = new String[jaCondiciones.size()];
        String[] operadorCondicion = new String[jaCondiciones.size()];

        while (joIterator.hasNext()) {
            joCondicion = joIterator.next();
            arrayCampoCondicion[i] = (String) joCondicion.get("campo");
            arrayValorCondicion[i] = (String) joCondicion.get("valor");
            arrayTipoCondicion[i] = (String) joCondicion.get("tipo");
            operadorCondicion[i] = (String) joCondicion.get("operador");
            // Each condition becomes campo operador ? with exactly one value, so in, between and
            // is are not expanded here. For [id = 7, tipo = 'A'] the result is delete  from t
            // where id = ?  and tipo = ?.
            condicion = condicion + separador + arrayCampoCondicion[i] + " " + operadorCondicion[i] + " ? ";
            separador = " and ";
            i++;
        }

        query = "delete  from " + tabla + " where " + condicion;

        System.out.println("lpq - query eliminacion: " + query);

        try {
            preparedSttmDB = conexionDB.prepareStatement(query);
            int k = 1;
            for (int j = 0; j < arrayValorCondicion.length; j++) {
                setPrepared(k, arrayValorCondicion[j], arrayTipoCondicion[j]);
                k++;
            }
            preparedSttmDB.executeUpdate();
            joRespuesta.put("resultado", true);
            resultadoUpdate = true;
        } catch (SQLException e) {
            logPos.escribirLog("pos", "Error en eliminacion", e);
            System.err.println("Error ejecutando la actualizacion");
            // The codigoDB set here is overwritten by the rollback branch below, which also sets
            // resultado and mensaje.
            joRespuesta.put("codigoDB", "2");
        }

        try {
            if (resultadoUpdate) {
                if (confirmaTransaccion) {
                    conexionDB.commit();
                    try {
                        conexionDB.close();
                    } catch (SQLException e) {
                        logPos.escribirLog("pos", "Error en el cierre de la conexion a Base de datos", e);
                    }
                }
            } else {
                conexionDB.rollback();
                try {
                    conexionDB.close();
                } catch (SQLException e) {
                    logPos.escribirLog("pos", "Error en el cierre de la conexion a Base de datos", e);
                }
                joRespuesta.put("resultado", false);
                joRespuesta.put("mensaje", "Error eliminando registro");
                joRespuesta.put("codigoDB", "2");
            }
        } catch (Exception e) {
            logPos.escribirLog("pos", "Error general en eliminacion", e);
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error general en eliminacion");
            joRespuesta.put("codigoDB", "2");
        }

        return joRespuesta;
    }

    /**
     * Runs each non-empty jsonConsulta entry through contarRegistros and answers resultado true at
     * the first one that counts at least one row. The write methods treat that as "value already
     * exists". jsonConsulta must be present, even as an empty array, because its iterator is taken
     * without a null check.
     */
    public JSONObject verificarExistenciaValor(JSONObject joParametros) {
        JSONObject joRespuesta = new JSONObject();
        JSONArray jaConsulta = (JSONArray) joParametros.get("jsonConsulta");
        Iterator<JSONObject> joIterator = jaConsulta.iterator();
        while (joIterator.hasNext()) {
            JSONObject joConsulta = joIterator.next();

            if (!joConsulta.isEmpty()) {
                int cantidadRegistros = contarRegistros(joConsulta, false);
                if (cantidadRegistros > 0) {
                    joRespuesta.put("resultado", true);
                    try {
                        // On a match, the connection is closed here. The calling write method then
                        // returns immediately without using it again.
                        conexionDB.close();
                    } catch (SQLException e) {
                        logPos.escribirLog("pos", "Error en el cierre de la conexion a Base de datos", e);
                    }
                    return joRespuesta;
                }
            }
        }

        // With no match, the connection stays open, because contarRegistros ran with
        // cerrarConexion false and the caller still needs it for its write.
        joRespuesta.put("resultado", false);
        joRespuesta.put("codigoDB", "4");
        return joRespuesta;
    }

    /**
     * Binds one value to placeholder indice of preparedSttmDB, converting the text according to
     * tipo. The call must come after the caller's prepareStatement and before execution. Any
     * exception is swallowed, so a bad conversion such as "abc" for int leaves that placeholder
     * unset instead of failing here.
     */
    public void setPrepared(int indice, String valor, String tipo) {
        try {
            switch (tipo) {
                // For tipo "null", valor names the SQL type of the null, not a value. For example,
                // valor "date" binds a typed null DATE, and any other valor binds an untyped null
                // string.
                case "null":
                    System.out.println("lpq - null: "+valor);
                    switch (valor) {
                        case "int":
                            preparedSttmDB.setNull(indice, Types.INTEGER);
                            break;
                        case "string":
                            preparedSttmDB.setNull(indice, Types.VARCHAR);
                            break;
                        case "date":
                            preparedSttmDB.setNull(indice, Types.DATE);
                            break;
                        default:
                            preparedSttmDB.setString(indice, null);
                            break;
                    }
                    break;
                case "string":
                    System.out.println("lpq - string: "+valor);
                    // An empty string is stored as SQL NULL, not as an empty text.
                    if(valor.length()==0){
                        preparedSttmDB.setString(indice, null);
                    }else{
                        preparedSttmDB.setString(indice, valor);
                    }
                    break;
                case "long":
                    System.out.println("lpq - long: "+Long.parseLong(valor));
                    preparedSttmDB.setLong(indice, Long.parseLong(valor));
                    break;
                case "int":
                    System.out.println("lpq - int: "+Integer.parseInt(valor));
                    // An int is parsed with Integer range checks but bound with setLong. Text
                    // beyond the int range throws during the parse and leaves the placeholder
                    // unset.
                    preparedSttmDB.setLong(indice, Integer.parseInt(valor));
                    break;
                case "double":
                    System.out.println("lpq - double: "+Double.parseDouble(valor));
                    preparedSttmDB.setDouble(indice, Double.parseDouble(valor));
                    break;
                case "date":
                    // Dashes and slashes are removed first, so yyyy-MM-dd and yyyy/MM/dd both
                    // reach the yyyyMMdd parser. Text that cannot be parsed binds NULL instead.
                    SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyyMMdd");
                    Date nuevaFecha = null;
                    String fecha = valor.replace("-", "").replace("/", "");
                    java.sql.Date sqlDate = null;

                    try {
                        nuevaFecha = formatoFecha.parse(fecha);
                        System.out.println("Fecha Ingresada: " + indice + " - " + fecha + "nFecha Convertida a Date:" + nuevaFecha);
                        sqlDate = new java.sql.Date(nuevaFecha.getTime());
                        preparedSttmDB.setDate(indice, sqlDate);
                    } catch (Exception ex) {
                        preparedSttmDB.setString(indice, null);
                    }
                    break;
                // Timestamp.valueOf accepts only the yyyy-[m]m-[d]d hh:mm:ss[.f...] form. Any
                // other text prints a stack trace and leaves the placeholder unset.
                case "timestamp":
                    System.out.println("lpq - fecha en timestamp " + valor);
                    try {
                        preparedSttmDB.setTimestamp(indice, Timestamp.valueOf(valor));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // An unknown tipo binds nothing.
                default:
                    break;
            }
            System.out.println("lpq - indice: " + indice);
        } catch (Exception e) {
        }
    }

	/**
	 * Listing variant for the sincronizacion side. blnConDistinct adds distinct. On SQL Server
	 * without distinct, a positive limiteInicio becomes top N. On pgsql and mysql, limiteInicio is
	 * the offset and cantidadRegistros the row count. Both values are read as JSON numbers, not
	 * strings. The fuente lookups are the same as in the other listings, and the connection is
	 * always closed.
	 */
	public JSONObject listarTabla(JSONObject joParametros, boolean blnConDistinct)

	{

		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampo = new JSONArray();
		JSONArray jaCondicion = new JSONArray();

		boolean existeCondicion = false;
		String tabla = "";

		String reemplazosShow = "";
		String separadorShow = "";

		tabla = (String) joParametros.get("tabla");

		jaCampo = (JSONArray) joParametros.get("campos");
		Iterator<JSONObject> joIterator = jaCampo.iterator();

		String[] arrayCampo = new String[jaCampo.size()];
		String[] arrayTipoCampo = new String[jaCampo.size()];
		String[] arrayValorCampo = new String[jaCampo.size()];
		JSONObject joFuenteCampo[] = new JSONObject[jaCampo.size()];
		boolean[] arrayBuscarFuente = new boolean[jaCampo.size()];

		int i = 0;

		while (joIterator.hasNext()) {
			JSONObject joCampo = joIterator.next();
			arrayCampo[i] = (String) joCampo.get("campo");
			arrayTipoCampo[i] = (String) joCampo.get("tipo");
			joFuenteCampo[i] = (JSONObject) joCampo.get("fuente");
			i++;
		}

		jaCondicion = (JSONArray) joParametros.get("condiciones");
		joIterator = jaCondicion.iterator();

		String[] arrayCampoCondicion = new String[jaCondicion.size()];
		String[] arrayValorCondicion = new String[jaCondicion.size()];
		String[] arrayTipoCondicion = new String[jaCondicion.size()];
		String[] arrayOperadorCondicion = new String[jaCondicion.size()];
		String[] arrayConectorCondicion = new String[jaCondicion.size()];

		i = 0;
		while (joIterator.hasNext()) {
			JSONObject joCondicion = joIterator.next();
			if (joCondicion.isEmpty() == false) {
				existeCondicion = true;
				arrayCampoCondicion[i] = (String) joCondicion.get("campo");
				arrayValorCondicion[i] = (String) joCondicion.get("valor");
				arrayTipoCondicion[i] = (String) joCondicion.get("tipo");
				arrayOperadorCondicion[i] = (String) joCondicion.get("operador");

				try {
					arrayConectorCondicion[i] = (String) joCondicion.get("conector");
				} catch (Exception e) {
					arrayConectorCondicion[i] = "and";
				}

			}
			i++;
		}

		String separador = "";

		String query = "select ";

		// On SQL Server, limiteInicio is used as the row count. For example, 50 gives select  top
		// 50 a, b. It is unboxed without a try, so the SQL Server path needs the key present as an
		// integer.
		if (this.dbType.equals("sqlserver")) {
			if ((long) joParametros.get("limiteInicio") > 0 && !blnConDistinct) {
				query = query + " top " + (long) joParametros.get("limiteInicio") + " ";
			}
		}

		// distinct and top are kept apart because the top branch only runs when blnConDistinct is
		// false.
		if (blnConDistinct) {
			query = query + " distinct ";
		}

		for (int j = 0; j < arrayCampo.length; j++) {
			query += separador + arrayCampo[j];
			separador = ", ";
		}

		query += " from " + tabla;

		// There is no subQuery branch here, so every operador other than in, is and between gets a
		// single placeholder.
		if (existeCondicion) {

			String where = " where ";
			separador = "";
			for (int j = 0; j < arrayCampoCondicion.length; j++) {
				if (arrayOperadorCondicion[j].equals(" in ")) {
					String[] arrayIn = arrayValorCondicion[j].split(",");
					String valoresIn = "(";
					String separadorIn = "";
					for (int k = 0; k < arrayIn.length; k++) {
						valoresIn = valoresIn + separadorIn + "?";
						separadorIn = ",";
					}
					valoresIn = valoresIn + ")";
					query += where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + valoresIn;
				}

				else if (arrayOperadorCondicion[j].startsWith(" is ")) {
					System.out.println("lpq - entra a is ");
					query += where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + " "
							+ valorIs(arrayValorCondicion[j]);
				}

				else if (arrayOperadorCondicion[j].equals(" between ")) {
					query += where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j]
							+ " ? and ? ";
				}

				else {
					query += where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + " ? ";
				}

				where = "";
				separador = " and ";

			}

		}

		// Si existe el campo groupBy crearlo
		String groupBy;
		try {
			groupBy = (String) joParametros.get("groupBy");
		} catch (Exception e) {
			logSincronizacion.escribirLog("sincronizacion", "Error en groupBy", e);
			groupBy = " ";
		}
		try {
			if (groupBy.length() > 0) {
				groupBy = " group by " + groupBy;
			}
		} catch (Exception e) {
			logSincronizacion.escribirLog("sincronizacion", "Error en groupBy", e);
		}

		String orderBy = (String) joParametros.get("orderBy");
		String orden = " " + (String) joParametros.get("orden");
		if (orderBy.length() > 0) {
			orderBy = " order by " + orderBy + orden;
		} else {
			orderBy = "";
		}

		// Si esta activa la paginacion
		int intLimiteInicio = 0;
		String strLimite = "";

		try {
			// json-simple parses integral numbers as Long, so the value is unboxed as long and
			// narrowed to int. A missing or string value prints a stack trace and leaves 0.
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

		// With limiteInicio 40 and cantidadRegistros 20, pgsql gets limit 20 offset 40. On SQL
		// Server, the top clause above is the only row limit.
		if (intCantRegistros > 0) {
			switch (this.dbType) {
			case "mysql": {
				strLimite = " limit " + intLimiteInicio + ", " + intCantRegistros + " ";
				break;
			}
			case "pgsql": {
				strLimite = " limit " + intCantRegistros + " offset " + intLimiteInicio + " ";
				break;
			}
			}
		}

		query = query + groupBy + orderBy + strLimite;

		System.err.println("lpq - query: " + query);

		try {
			preparedSttmDB = conexionDB.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
			int k = 1;
			if (existeCondicion) {
				separadorShow = "";
				// Same placeholder stepping as the other listings: in values take consecutive
				// positions, and between takes two.
				for (int j = 0; j < arrayTipoCondicion.length; j++) {
					if (arrayOperadorCondicion[j].equals(" in ")) {
						String[] arrayIn = arrayValorCondicion[j].split(",");
						for (int l = 0; l < arrayIn.length; l++) {
							setPrepared(k, arrayIn[l], arrayTipoCondicion[j]);
							reemplazosShow += separadorShow + arrayIn[l];
							separadorShow = ",";
							k++;
						}
						k--;
					} else if (arrayOperadorCondicion[j].equals(" between ")) {
						String[] strBetween = arrayValorCondicion[j].split(",");
						setPrepared(k, strBetween[0], arrayTipoCondicion[j]);
						reemplazosShow += separadorShow + strBetween[0];
						separadorShow = ",";
						k++;
						setPrepared(k, strBetween[1], arrayTipoCondicion[j]);
						reemplazosShow += separadorShow + strBetween[1];
					} else {
						setPrepared(k, arrayValorCondicion[j], arrayTipoCondicion[j]);
						reemplazosShow += separadorShow + arrayValorCondicion[j];
						separadorShow = ",";
					}
					k++;
				}
			}
			System.out.println("lpq - antes del resulset");
			ResultSet rs = preparedSttmDB.executeQuery();
			System.out.println("lpq - despues del resulset");
			// Besides counting, this rewinds the cursor so the next() below starts at the first
			// row.
			int totalRegistros = contarRegistros(rs);
			System.out.println("lpq - despues de contar registros: " + Integer.toString(totalRegistros));

			String[] arrayResultado = new String[totalRegistros];
			JSONArray jaResultado = new JSONArray();

			i = 0;

			if (rs.next()) {
				joRespuesta.put("resultado", true);
				do {
					JSONObject joRS = new JSONObject();
					for (int j = 0; j < arrayCampo.length; j++) {

						String campoQuery = arrayCampo[j];
						String[] arrayCampoQuery = arrayCampo[j].split(" as ");
						if (arrayCampoQuery.length == 2) {
							campoQuery = arrayCampoQuery[1];
						}

						arrayValorCampo[j] = rs.getString(campoQuery);
						if (joFuenteCampo[j].isEmpty()) {
							joRS.put(campoQuery, arrayValorCampo[j]);

						} else {
							String tipoFuente = (String) joFuenteCampo[j].get("tipo");
							// Si la fuente es un array de constantes
							buscarFuenteArray: if (tipoFuente.equals("array")) {

								JSONArray jaArrayFuente = (JSONArray) joFuenteCampo[j].get("array");
								String claveAF = null;
								String valorAF = null;

								Iterator<JSONObject> joIterator2 = jaArrayFuente.iterator();
								while (joIterator2.hasNext()) {
									JSONObject joAF = joIterator2.next();
									claveAF = (String) joAF.get("clave");
									if (claveAF.equals(arrayValorCampo[j])) {
										joRS.put(campoQuery, joAF.get("valor"));
										break buscarFuenteArray;
									}
								}

							}
							// Si la fuente es una base de datos
							if (tipoFuente.equals("bd")) {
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

								joResultadoFuente = this.consultar(joConsultaFuente, false);

								if ((boolean) joResultadoFuente.get("resultado")) {
									JSONObject joSalidaConsulta = (JSONObject) joResultadoFuente.get("salidaConsulta");
									joRS.put(campoQuery, joSalidaConsulta.get(joFuenteCampo[j].get("campo")));
								} else {
									joRS.put(campoQuery, arrayValorCampo[j]);
								}
							}

						}
					}
					jaResultado.add(joRS);
				} while (rs.next());

				joRespuesta.put("jsonResultado", jaResultado);

			} else {
				System.out.println("lpq - No selecciono registros del query: " + query);
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Sin datos");
				joRespuesta.put("codigoDB", "4");
			}

		} catch (Exception e) {
			logSincronizacion.escribirLog("pos",
					"Error en la recuperacion de campos: " + query + " valores: " + reemplazosShow, e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en la recuperacion de campos");
			joRespuesta.put("codigoDB", "2");
		}

		try {
			conexionDB.close();
		} catch (SQLException e) {
			logSincronizacion.escribirLog("sincronizacion", "Error en el cierre de la conexion a Base de datos", e);
		}

		return joRespuesta;
	}


	/**
	 * Same listing as listarTabla(JSONObject): fields with fuente, in, is and between conditions,
	 * orderBy plus orden, and the connection is always closed. It logs to the sincronizacion log,
	 * and its limits are parsed without a try.
	 */
	public JSONObject listarTablaCA(JSONObject joParametros)
	{

		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampo = new JSONArray();
		JSONArray jaCondicion = new JSONArray();

		boolean existeCondicion = false;
		String tabla = "";

		String reemplazosShow = "";
		String separadorShow = "";

		tabla = (String) joParametros.get("tabla");

		jaCampo = (JSONArray) joParametros.get("campos");
		Iterator<JSONObject> joIterator = jaCampo.iterator();

		String[] arrayCampo = new String[jaCampo.size()];
		String[] arrayTipoCampo = new String[jaCampo.size()];
		String[] arrayValorCampo = new String[jaCampo.size()];
		JSONObject joFuenteCampo[] = new JSONObject[jaCampo.size()];
		boolean[] arrayBuscarFuente = new boolean[jaCampo.size()];

		int i = 0;

		while (joIterator.hasNext()) {
			JSONObject joCampo = joIterator.next();
			arrayCampo[i] = (String) joCampo.get("campo");
			arrayTipoCampo[i] = (String) joCampo.get("tipo");
			joFuenteCampo[i] = (JSONObject) joCampo.get("fuente");
			i++;
		}

		jaCondicion = (JSONArray) joParametros.get("condiciones");
		joIterator = jaCondicion.iterator();

		String[] arrayCampoCondicion = new String[jaCondicion.size()];
		String[] arrayValorCondicion = new String[jaCondicion.size()];
		String[] arrayTipoCondicion = new String[jaCondicion.size()];
		String[] arrayOperadorCondicion = new String[jaCondicion.size()];
		i = 0;
		while (joIterator.hasNext()) {
			JSONObject joCondicion = joIterator.next();
			if (joCondicion.isEmpty() == false) {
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

		if (existeCondicion) {

			String where = " where ";
			separador = "";

			for (int j = 0; j < arrayCampoCondicion.length; j++) {
				if (arrayOperadorCondicion[j].equals(" in ")) {
					String[] arrayIn = arrayValorCondicion[j].split(",");
					String valoresIn = "(";
					String separadorIn = "";
					for (int k = 0; k < arrayIn.length; k++) {
						valoresIn = valoresIn + separadorIn + "?";
						separadorIn = ",";
					}
					valoresIn = valoresIn + ")";
					query += where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + valoresIn;
				}

				else if (arrayOperadorCondicion[j].startsWith(" is ")) {
					System.out.println("lpq - entra a is ");
					query += where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + " "
							+ valorIs(arrayValorCondicion[j]);
				}

				else if (arrayOperadorCondicion[j].equals(" between ")) {
					query += where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j]
							+ " ? and ? ";
				}

				else {
					query += where + separador + arrayCampoCondicion[j] + " " + arrayOperadorCondicion[j] + " ? ";
				}

				where = "";
				separador = " and ";
			}

		}

		// Si existe el campo groupBy crearlo
		String groupBy;
		try {
			groupBy = (String) joParametros.get("groupBy");
		} catch (Exception e) {
			logSincronizacion.escribirLog("sincronizacion", "Error en groupBy", e);
			groupBy = " ";
		}
		try {
			if (groupBy.length() > 0) {
				groupBy = " group by " + groupBy;
			}
		} catch (Exception e) {
			logSincronizacion.escribirLog("sincronizacion", "Error en groupBy", e);
		}

		String orderBy = (String) joParametros.get("orderBy");
		String orden = " " + (String) joParametros.get("orden");
		if (orderBy.length() > 0) {
			orderBy = " order by " + orderBy + orden;
		} else {
			orderBy = "";
		}

		String limite = "";

		// Both limits must be numeric strings. A missing or non-numeric value throws before the
		// query runs and leaves the connection open.
		int limiteInicio = Integer.parseInt((String) joParametros.get("limiteInicio"));
		int limiteFin = Integer.parseInt((String) joParametros.get("limiteFin"));

		if (limiteFin > 0) {
			switch (this.dbType) {
			case "mysql": {
				limite = " limit " + limiteInicio + ", " + limiteFin + " ";
				break;
			}
			case "pgsql": {
				limite = " limit " + limiteFin + " offset " + limiteInicio + " ";
				break;
			}
			}
		}

		query = query + groupBy + orderBy + limite;

		System.err.println("lpq - query: " + query);

		try {
			preparedSttmDB = conexionDB.prepareStatement(query, ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY, ResultSet.CLOSE_CURSORS_AT_COMMIT);
			// Placeholder numbering follows the condition order built above, with in values taking
			// consecutive positions and between taking two.
			int k = 1;
			if (existeCondicion) {
				separadorShow = "";
				for (int j = 0; j < arrayTipoCondicion.length; j++) {
					if (arrayOperadorCondicion[j].equals(" in ")) {
						String[] arrayIn = arrayValorCondicion[j].split(",");
						for (int l = 0; l < arrayIn.length; l++) {
							setPrepared(k, arrayIn[l], arrayTipoCondicion[j]);
							reemplazosShow += separadorShow + arrayIn[l];
							separadorShow = ",";
							k++;
						}
						k--;
					} else if (arrayOperadorCondicion[j].equals(" between ")) {
						String[] strBetween = arrayValorCondicion[j].split(",");
						setPrepared(k, strBetween[0], arrayTipoCondicion[j]);
						k++;
						setPrepared(k, strBetween[1], arrayTipoCondicion[j]);
						reemplazosShow += separadorShow + strBetween[1];
					} else {
						setPrepared(k, arrayValorCondicion[j], arrayTipoCondicion[j]);
						reemplazosShow += separadorShow + arrayValorCondicion[j];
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

			// Rows are mapped exactly as in listarTabla, with alias labels, array lookups and bd
			// lookups.
			if (rs.next()) {
				joRespuesta.put("resultado", true);
				do {
					JSONObject joRS = new JSONObject();
					for (int j = 0; j < arrayCampo.length; j++) {

						String campoQuery = arrayCampo[j];
						String[] arrayCampoQuery = arrayCampo[j].split(" as ");
						if (arrayCampoQuery.length == 2) {
							campoQuery = arrayCampoQuery[1];
						}

						arrayValorCampo[j] = rs.getString(campoQuery);
						if (joFuenteCampo[j].isEmpty()) {
							joRS.put(campoQuery, arrayValorCampo[j]);

						} else {
							String tipoFuente = (String) joFuenteCampo[j].get("tipo");
							// Si la fuente es un array de constantes
							buscarFuenteArray: if (tipoFuente.equals("array")) {

								JSONArray jaArrayFuente = (JSONArray) joFuenteCampo[j].get("array");
								String claveAF = null;
								String valorAF = null;

								Iterator<JSONObject> joIterator2 = jaArrayFuente.iterator();
								while (joIterator2.hasNext()) {
									JSONObject joAF = joIterator2.next();
									claveAF = (String) joAF.get("clave");
									if (claveAF.equals(arrayValorCampo[j])) {
										joRS.put(campoQuery, joAF.get("valor"));
										break buscarFuenteArray;
									}
								}

							}
							// Si la fuente es una base de datos
							if (tipoFuente.equals("bd")) {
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

								joResultadoFuente = this.consultar(joConsultaFuente, false);

								if ((boolean) joResultadoFuente.get("resultado")) {
									JSONObject joSalidaConsulta = (JSONObject) joResultadoFuente.get("salidaConsulta");
									joRS.put(campoQuery, joSalidaConsulta.get(joFuenteCampo[j].get("campo")));
								} else {
									joRS.put(campoQuery, arrayValorCampo[j]);
								}
							}

						}
					}
					jaResultado.add(joRS);
				} while (rs.next());

				joRespuesta.put("jsonResultado", jaResultado);

			} else {
				System.out.println("lpq - No selecciono registros del query: " + query + " valores: " + reemplazosShow);
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Sin datos");
				joRespuesta.put("codigoDB", "4");
			}
		} catch (Exception e) {
			logSincronizacion.escribirLog("sincronizacion",
					"Error en la recuperacion de campos: " + query + " valores: " + reemplazosShow, e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en la recuperacion de campos");
			joRespuesta.put("codigoDB", "2");
		}

		try {
			conexionDB.close();
		} catch (SQLException e) {
			logSincronizacion.escribirLog("sincronizacion", "Error en el cierre de la conexion a Base de datos", e);
		}

		return joRespuesta;

	}

	
	/**
	 * Updates jsonPrincipal.tabla for the sincronizacion side. Unlike actualizarGeneral, it sets
	 * no audit columns and writes every condition as campo = ?. It runs the same duplicate check
	 * and optional child-table restriction first, and follows the same commit, rollback and close
	 * rules.
	 */
	public JSONObject actualizarExterna(JSONObject joParametros, boolean confirmaTransaccion) {
		JSONObject joPrincipal = new JSONObject();
		JSONObject joRespuesta = new JSONObject();

		JSONObject joModificacionRestringida = new JSONObject();

		String separador = "";
		String reemplazosShow = "";
		boolean modificacionRestringida = false;

		String fechaUpdate = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();

		//se hace una validacion y se envia el parametros
		JSONObject joRespuestaVerificacion = new JSONObject();
		joRespuestaVerificacion = verificarExistenciaValor(joParametros);
		boolean resultadoRespuesta = (boolean) joRespuestaVerificacion.get("resultado");
		if (resultadoRespuesta) {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error, La informacion que esta diligenciando ya existe.");
			joRespuesta.put("codigoDB", "3");
			return joRespuesta;
		}
		try {
			joPrincipal = (JSONObject) joParametros.get("jsonPrincipal");

		} catch (Exception e) {
			logSincronizacion.escribirLog("sincronizacion", "Error en trayendo jsonPrincipal", e);
			System.err.println("Error trayendo parametro tabla " + e.getMessage() + " - " + e.getLocalizedMessage());
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error obteniendo tablas");
			joRespuesta.put("codigoDB", "2");
			return joRespuesta;
		}

		// Traer valores para modificacion restringida
		try {
			joModificacionRestringida = (JSONObject) joParametros.get("jsonModificacionRestringida");
			modificacionRestringida = (boolean) joModificacionRestringida.get("modificacionRestringida");
		} catch (Exception e) {
			System.out.println("Sin restricciones de modificacion");
		}

		String separadorShow = "";
		
		String tabla = (String) joPrincipal.get("tabla");

		JSONArray jaCamposAccion = new JSONArray();
		jaCamposAccion = (JSONArray) joPrincipal.get("camposAccion");
		String[] arrayCampoActualizacion = new String[jaCamposAccion.size()];
		// No extra slots are reserved, because this update writes only the columns listed in
		// camposAccion.
		String[] arrayValorActualizacion = new String[jaCamposAccion.size()];
		String[] arrayTipoActualizacion = new String[jaCamposAccion.size()];

		Iterator<JSONObject> joIterator = jaCamposAccion.iterator();
		int i = 0;
		while (joIterator.hasNext()) {
			JSONObject joCamposAccion = joIterator.next();

			arrayCampoActualizacion[i] = (String) joCamposAccion.get("campo");
			arrayValorActualizacion[i] = (String) joCamposAccion.get("valor");
			arrayTipoActualizacion[i] = (String) joCamposAccion.get("tipo");
			
			reemplazosShow += separadorShow + arrayValorActualizacion[i];
			separadorShow = ",";
			
			i++;
		}

		

		JSONArray jaCondicionActualizacion = new JSONArray();
		jaCondicionActualizacion = (JSONArray) joPrincipal.get("condiciones");

		String[] arrayCampoCondicionActualizacion = new String[jaCondicionActualizacion.size()];
		String[] arrayValorCondicionActualizacion = new String[jaCondicionActualizacion.size()];
		String[] arrayTipoCondicionActualizacion = new String[jaCondicionActualizacion.size()];

		Iterator<JSONObject> joIterator2 = jaCondicionActualizacion.iterator();
		i = 0;
		while (joIterator2.hasNext()) {
			JSONObject joCondicionActualizacion = joIterator2.next();
			arrayCampoCondicionActualizacion[i] = (String) joCondicionActualizacion.get("campo");
			arrayValorCondicionActualizacion[i] = (String) joCondicionActualizacion.get("valor");
			arrayTipoCondicionActualizacion[i] = (String) joCondicionActualizacion.get("tipo");
			i++;

		}

		String query = "update " + tabla + " set ";

		separador = "";

		for (int j = 0; j < arrayCampoActualizacion.length; j++) {

			query += separador + arrayCampoActualizacion[j] + " = ? ";
			separador = ", ";
		}

		String condicion = " where ";
		separador = "";
		// The operador key is not read here. Every condition is an equality with one placeholder,
		// and the restriction select below reuses this where text.
		for (int j = 0; j < arrayCampoCondicionActualizacion.length; j++) {
			condicion += separador + arrayCampoCondicionActualizacion[j] + " = ? ";
			separador = " and ";
		}

		// Si la modificacion es restringida
		if (modificacionRestringida) {
			String tablaRestriccion = (String) joModificacionRestringida.get("tabla");
			JSONArray jaCamposRestringidos = (JSONArray) joModificacionRestringida.get("camposRestringidos");

			Iterator<String> iCampoRestringido = jaCamposRestringidos.iterator();
			while (iCampoRestringido.hasNext()) {
				String campoRestringido = iCampoRestringido.next();

				// traer el array de campos que se estan actualizando y obtener el valor del
				// campo
				camposActualizados: for (int j = 0; j < arrayCampoActualizacion.length; j++) {
					if (arrayCampoActualizacion[j].equals(campoRestringido)) {

						// Reads the stored value of the restricted column with the update's own
						// where clause so it can be compared with the new value.
						String queryRestriccion = "select " + campoRestringido + " from " + tablaRestriccion
								+ condicion;

						try {
							preparedSttmDB = conexionDB.prepareStatement(queryRestriccion);
							for (int k = 0; k < arrayValorCondicionActualizacion.length; k++) {
								setPrepared(k + 1, arrayValorCondicionActualizacion[k],
										arrayTipoCondicionActualizacion[k]);
								
								reemplazosShow += separadorShow + arrayValorCondicionActualizacion[k];
								separadorShow = ",";
								
							}
							ResultSet rs = preparedSttmDB.executeQuery();
							int m = 0;
							if (rs.next()) {
								// traer el valor del campo desde la base de datos
								String valorCampoRestringido = rs.getString(campoRestringido);

								// comparar el valor del campo recibido como parametro y el tomado
								// de la base de datos
								if (!arrayValorActualizacion[j].equals(valorCampoRestringido)) {
									// verificar la existencia de registros en las tablas hijas
									JSONArray jaTablasHijas = (JSONArray) joModificacionRestringida
											.get("jsonTablasHijas");

									Iterator<JSONObject> itTablaHija = jaTablasHijas.iterator();
									while (itTablaHija.hasNext()) {

										JSONObject joTablaHija = itTablaHija.next();

										int cantidadRegistrosTH = contarRegistros(joTablaHija, false);
										if (cantidadRegistrosTH > 0) {
											String tituloTabla = (String) joTablaHija.get("tituloTabla");

											joRespuesta.put("resultado", false);
											joRespuesta.put("mensaje", "No puede modificar el campo pues ya tiene "
													+ cantidadRegistrosTH + " registros en la tabla " + tituloTabla);
											joRespuesta.put("codigoDB", "6");
											return joRespuesta;

										}
									}
								}
							}
						} catch (Exception e) {
							logSincronizacion.escribirLog("sincronizacion",
									"Error en la verificacion de restricciones", e);
							System.err.println("lpq - Error en la verificacion de restricciones");
						}

					}
				}

			}
		}

		query += condicion;

		boolean resultadoUpdate = false;
		System.out.println("lpq - query modificacion: " + query);

		try {
			// Prepared after the restriction checks, which replace preparedSttmDB with their own
			// statements.
			preparedSttmDB = conexionDB.prepareStatement(query);

			int k = 1;

			// Placeholders follow the text order: first every camposAccion value, then one value
			// per condition.
			for (int j = 0; j < arrayValorActualizacion.length; j++) {
				setPrepared(k, arrayValorActualizacion[j], arrayTipoActualizacion[j]);
				k++;
			}

			for (int j = 0; j < arrayValorCondicionActualizacion.length; j++) {
				setPrepared(k, arrayValorCondicionActualizacion[j], arrayTipoCondicionActualizacion[j]);
				k++;
			}

			preparedSttmDB.executeUpdate();

			joRespuesta.put("resultado", true);
			resultadoUpdate = true;

		}

		catch (SQLException e) {
			e.printStackTrace();
			logSincronizacion.escribirLog("sincronizacion", "Error en actualizacion: " + query + " valores: " + reemplazosShow, e);
			System.err.println("Error ejecutando la actualizacion");
		}

		try {
			if (resultadoUpdate) {
				if (confirmaTransaccion) {
					this.conexionDB.commit();

					try {
						conexionDB.close();
					} catch (SQLException e) {
						logSincronizacion.escribirLog("sincronizacion",
								"Error en el cierre de la conexion a Base de datos", e);
					}
				}
			} else {
				this.conexionDB.rollback();
				try {
					conexionDB.close();
				} catch (SQLException e) {
					logSincronizacion.escribirLog("sincronizacion",
							"Error en el cierre de la conexion a Base de datos", e);
				}
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error modificando registro");
				joRespuesta.put("codigoDB", "2");
			}
		} catch (Exception e) {
			logSincronizacion.escribirLog("sincronizacion", "Error general en modificacion", e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error general en modificacion");
			joRespuesta.put("codigoDB", "2");
		}

		return joRespuesta;

	}

	
	
	/**
	 * Inserts each jsonPrincipal entry in order for the sincronizacion side. Only the given
	 * columns are written, without the dg_fecha_accion and dg_accion audit pair. "_idRetorno_"
	 * resolution, retornaId key reading, the duplicate check and the all-or-nothing rollback work
	 * as in grabarGeneral.
	 */
	public JSONObject grabarExterna(JSONObject joParametros, boolean confirmaTransaccion) {
		JSONObject joPrincipal = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joRespuestaVerificacion = new JSONObject();

		JSONArray jaPrincipal = new JSONArray();

		String separador = "";
		String campos = "";
		String reemplazos = "";

		boolean resultadoUpdate = false;
		Integer idGen;
		int idGenerado = 0;
		String fechaInsert = FuncionesFecha.fechaSistema("yyyy-MM-dd") + " " + FuncionesFecha.horaSistema();
		String reemplazosShow = "";
		String separadorShow = "";

	
		System.out.println("lpq - en grabar: " + joParametros.toString());
	
		//se hace una validacion y se envia el parametros
		joRespuestaVerificacion = verificarExistenciaValor(joParametros);
	    boolean resultadoRespuesta = (boolean) joRespuestaVerificacion.get("resultado"); 
	
		//para mirar que retorna, true o false
		if (resultadoRespuesta) {
			System.out.println("lpq - verificarExistencia true");
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error, La informacion que esta diligenciando ya existe.");
			joRespuesta.put("codigoDB", "3");
			return joRespuesta;
		}
	
		
		// traer jaPrincipal
		try {
			jaPrincipal = (JSONArray) joParametros.get("jsonPrincipal");
		} catch (Exception e) {
			logSincronizacion.escribirLog("sincronizacion", "Error en jaPrincipal", e);
			System.err.println("lpq - error en jaPrincipal");
		}
		System.out.println("lpq - jaPrincipal: " + jaPrincipal.toString());
		Iterator<JSONObject> joPrincipalIterator = jaPrincipal.iterator();

		try {
			while (joPrincipalIterator.hasNext()) {

				joPrincipal = joPrincipalIterator.next();
				java.lang.String tabla = (java.lang.String) joPrincipal.get("tabla");

				JSONArray jaCamposAccion = new JSONArray();
				jaCamposAccion = (JSONArray) joPrincipal.get("camposAccion");

				String[] arrayCampo = new String[jaCamposAccion.size()];
				String[] arrayValor = new String[jaCamposAccion.size()];
				String[] arrayTipo = new String[jaCamposAccion.size()];

				Iterator<JSONObject> joIterator = jaCamposAccion.iterator();
				int i = 0;
				while (joIterator.hasNext()) {
					JSONObject joCamposAccion = joIterator.next();
					try {
						// A missing or JSON-null valor throws on equals, and the field is skipped,
						// so only fields with values reach the insert.
						if (joCamposAccion.get("valor").equals(null)) {
							continue;

						}
					} catch (Exception e) {
						System.err.println("lpq - null");
						continue;
					}
					arrayCampo[i] = (String) joCamposAccion.get("campo");
					System.out.println("lpq - campo while: " + arrayCampo[i]);
					arrayValor[i] = (String) joCamposAccion.get("valor");
					try {
						// Takes the key produced by an earlier entry of this call that had
						// retornaId true.
						if (arrayValor[i].equals("_idRetorno_")) {
							arrayValor[i] = "" + idGenerado;
						}
					} catch (Exception e) {
						arrayValor[i] = null;
						System.err.println("lpq - campo null");
					}
					arrayTipo[i] = (String) joCamposAccion.get("tipo");
					i++;
				}

			
				int intTamanoArray = i;

				separador = "";
				campos = "";
				reemplazos = "";
				// All kept fields become columns and placeholders. For two kept fields, the result
				// is insert into t (a, b) values (?, ?).
				for (int j = 0; j < intTamanoArray; j++) {
					campos += separador + arrayCampo[j];
					reemplazos += separador + "?";
					separador = ", ";
				}
				
				String query = "insert into " + tabla + " (" + campos + ") values (" + reemplazos + ") ";
				System.out.println("lpq - insert: " + query);

				try {
					// Statement.RETURN_GENERATED_KEYS is the same constant grabarGeneral reaches
					// through PreparedStatement.
					preparedSttmDB = conexionDB.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
					
					for (int j = 0; j < intTamanoArray; j++) {
						setPrepared(j + 1, arrayValor[j], arrayTipo[j]);
						reemplazosShow += separadorShow + arrayValor[j];
						separadorShow = ",";
					}
					preparedSttmDB.executeUpdate();

					boolean retornaId = false;
					try {
						retornaId = (boolean) joPrincipal.get("retornaId");
					} catch (Exception e) {
					}
					;

					if (retornaId) {
						ResultSet rsKG = preparedSttmDB.getGeneratedKeys();
						while (rsKG.next()) { // solo debe tener uno que es el id autoincrement
							idGen = rsKG.getInt(1);
							idGenerado = idGen;
						}
						joRespuesta.put("claveGenerada", idGenerado);
					}

					joRespuesta.put("resultado", true);
					resultadoUpdate = true;

				} catch (SQLException e) {
					logSincronizacion.escribirLog("sincronizacion",
							"Error grabando registro: " + query + " valores: " + reemplazosShow, e);
					System.err.println("Error grabando registro");
					resultadoUpdate = false;
					// Stops at the first failed insert, and the rollback below undoes the earlier
					// entries of this call.
					break;
				}

			}
		} catch (Exception e) {
			logSincronizacion.escribirLog("sincronizacion", "Error en while de guardar", e);
			System.err.println("lpq - error en el while de guardar");
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en inserci&#243;n");
			joRespuesta.put("codigoDB", "2");
		}

		try {
			if (resultadoUpdate) {
				if (confirmaTransaccion) {
					this.conexionDB.commit();
					try {
						conexionDB.close();
					} catch (SQLException e) {
						logSincronizacion.escribirLog("sincronizacion",
								"Error en el cierre de la conexion a Base de datos", e);
					}
				}
			} else {
				this.conexionDB.rollback();
				try {
					conexionDB.close();
				} catch (SQLException e) {
					logSincronizacion.escribirLog("sincronizacion",
							"Error en el cierre de la conexion a Base de datos", e);
				}
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error grabando registro");
				joRespuesta.put("codigoDB", "2");

			}
		} catch (Exception e) {
			logSincronizacion.escribirLog("sincronizacion", "Error general en grabacion", e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error general");
			joRespuesta.put("codigoDB", "2");
		}

		return joRespuesta;
	}


	/**
	 * Calls dbo.sp_registrar_proceso with four inputs, the first two fixed and the last two from
	 * the arguments. It returns the integer out parameter as identificador and the text out
	 * parameter as mensaje, then commits and closes the connection. Failures return resultado
	 * false without a codigoDB.
	 */
	public JSONObject ejecutarProcedimientoRegistrarProceso(String strEstado, String strMovimiento) {
		JSONObject joRespuesta = new JSONObject();

		try {

			// This local variable shadows the csProcedimiento field, so the PSL helpers and the
			// field are not involved.
			CallableStatement csProcedimiento = conexionDB.prepareCall("{call dbo.sp_registrar_proceso(?, ?, ?, ?, ?, ?)}");

			csProcedimiento.setString(1, "01");
			csProcedimiento.setString(2, "ATPOSMOVIL");
			csProcedimiento.setString(3, strEstado);
			csProcedimiento.setString(4, strMovimiento);
			// Out parameters must be registered before execute so the driver returns their values.
			csProcedimiento.registerOutParameter(5, java.sql.Types.INTEGER);
			csProcedimiento.registerOutParameter(6, java.sql.Types.VARCHAR);

			csProcedimiento.execute();

			joRespuesta.put("resultado", true);
			joRespuesta.put("identificador", csProcedimiento.getInt(5));
			joRespuesta.put("mensaje", csProcedimiento.getString(6));

			// The values are read before close() because a closed statement can no longer return
			// them. The commit then makes whatever the procedure wrote durable.
			csProcedimiento.close();
			conexionDB.commit();
			conexionDB.close();
		} catch (Exception e) {
			logSincronizacion.escribirLog("sincronizacion", "Error en ejecucion de proceso almacenado sp_registrar_proceso", e);
			
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Procedimiento Registrar Proceso no ejecutado");
		}
		return joRespuesta;

	}


	/**
	 * Calls dbo.sp_procesar_importacion with a fixed first argument and the given identifier, and
	 * returns its text out parameter as mensaje. It commits and closes on success, and a failure
	 * answers resultado false.
	 */
	public JSONObject ejecutarProcedimientoProcesarImportacion(int iseidentificador) {
		JSONObject joRespuesta = new JSONObject();

		try {
			System.out.println("lpq - identificador: " + iseidentificador);
			CallableStatement csProcedimiento = conexionDB.prepareCall("{call dbo.sp_procesar_importacion(?, ?, ?)}");
		
			csProcedimiento.setString(1, "01");
			csProcedimiento.setInt(2, iseidentificador);
			
			// salida
			csProcedimiento.registerOutParameter(3, java.sql.Types.VARCHAR);
			System.out.println("lpq - antes de procesar");
			csProcedimiento.execute();
			System.out.println("lpq - despues de procesar");

			joRespuesta.put("resultado", true);
			joRespuesta.put("mensaje", csProcedimiento.getString(3));

			csProcedimiento.close();
			conexionDB.commit();
			conexionDB.close();
		} catch (Exception e) {
			logSincronizacion.escribirLog("sincronizacion", "Error en ejecucion de proceso almacenado sp_procesar_importacion", e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Procedimiento Procesar Importacion no ejecutado");
		}
		return joRespuesta;

	}


	/**
	 * Calls any dbo procedure described by joProcedimiento: procedimiento is the name,
	 * jaParametrosIn holds {valor, tipo} inputs and jaParametrosOut holds {valor, tipo} outputs,
	 * where valor names the response key. Inputs take placeholders 1..n and outputs follow them.
	 * After execute, each output is stored in joRespProcedimiento under its valor, and that object
	 * is returned.
	 */
	public JSONObject ejecutarProcedimientoPSL(JSONObject joProcedimiento) {

		joRespProcedimiento = new JSONObject();
		
		JSONObject joRespuesta = new JSONObject();
		JSONObject joParametro = new JSONObject();
		
		String strProcedimiento = ""; 
		String strParametros = "";
		String strSeparadorParametros="";
		
		JSONArray jaParametrosIn = new JSONArray();
		JSONArray jaParametrosOut = new JSONArray();
		
		int intNParametros = 0;
		
		strProcedimiento = (String)joProcedimiento.get("procedimiento");
		
		jaParametrosIn = (JSONArray)joProcedimiento.get("jaParametrosIn");
		jaParametrosOut = (JSONArray)joProcedimiento.get("jaParametrosOut");
		
		// One placeholder for each input and output. Two inputs and one output give {call
		// dbo.name(?, ?, ?)}, with the output at position 3.
		intNParametros = jaParametrosIn.size()+jaParametrosOut.size();
		
		for(int i=0;i<intNParametros;i++){
			strParametros = strParametros+strSeparadorParametros+"?";
			strSeparadorParametros = ", ";
		}

		try {

			// The callable statement goes into the field because setProcedimientoIn,
			// setProcedimientoOut and getResultadoProcedimiento all read it from there.
			csProcedimiento = conexionDB.prepareCall("{call dbo."+strProcedimiento+"("+strParametros+")}");
			
			Iterator<JSONObject> iteratorIn = jaParametrosIn.iterator();
			int intIndice = 1;
			
			while (iteratorIn.hasNext()) {
				JSONObject joPar = iteratorIn.next();
				String strValor = (String)joPar.get("valor");
				String strTipo = (String)joPar.get("tipo");
				
				setProcedimientoIn(intIndice, strValor, strTipo);
				intIndice++;
			}
			
			// Remembers where the outputs start so they can be read back in the same order after
			// execution.
			int intIndiceSalida = intIndice;
			
			Iterator<JSONObject> iteratorOut = jaParametrosOut.iterator();
			while (iteratorOut.hasNext()) {
				JSONObject joPar = iteratorOut.next();				
				String strTipo = (String)joPar.get("tipo");
				
				setProcedimientoOut(intIndice, strTipo);
				intIndice++;
			}
						
			csProcedimiento.execute();			
			
			joRespProcedimiento.put("resultado", true);
									
			iteratorOut = jaParametrosOut.iterator();
			while (iteratorOut.hasNext()) {
				JSONObject joResp = iteratorOut.next();				
				String strSalida = (String)joResp.get("valor");
				String strTipo = (String)joResp.get("tipo");	
				
				// Each output is fetched by position and type and written into joRespProcedimiento
				// under the name given in its valor.
				getResultadoProcedimiento(intIndiceSalida, strSalida, strTipo);
				intIndiceSalida++;
			}
			
			csProcedimiento.close();
			conexionDB.commit();			
			conexionDB.close();
		} catch (Exception e) {
			logSincronizacion.escribirLog("sincronizacion", "Error en ejecucion de proceso almacenado: "+strProcedimiento +":-- "+ joProcedimiento.toString(), e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Procedimiento "+strProcedimiento +" no ejecutado");
		}
		// The returned object is the field filled by getResultadoProcedimiento, not the local
		// joRespuesta.
		return joRespProcedimiento;

	}

	
	/**
	 * Works like ejecutarProcedimientoPSL, with two differences. The procedure runs with
	 * executeQuery, and the response starts as resultado false with a "no ejecutado" message. That
	 * preset is what comes back when the call fails.
	 */
	public JSONObject ejecutarProcedimientoPSLRS(JSONObject joProcedimiento) {
		joRespProcedimiento = new JSONObject();
		// The failure answer is preset in the field, so any exception below returns it unchanged.
		joRespProcedimiento.put("resultado", false);
		joRespProcedimiento.put("mensaje", "Procedimiento " + joProcedimiento.get("procedimiento") + " no ejecutado");
		
		JSONObject joRespuesta = new JSONObject();
		JSONObject joParametro = new JSONObject();
		
		String strProcedimiento = ""; 
		String strParametros = "";
		String strSeparadorParametros="";
		
		JSONArray jaParametrosIn = new JSONArray();
		JSONArray jaParametrosOut = new JSONArray();
		
		int intNParametros = 0;
		
		strProcedimiento = (String)joProcedimiento.get("procedimiento");
		
		jaParametrosIn = (JSONArray)joProcedimiento.get("jaParametrosIn");
		jaParametrosOut = (JSONArray)joProcedimiento.get("jaParametrosOut");
		
		intNParametros = jaParametrosIn.size()+jaParametrosOut.size();
		
		for(int i=0;i<intNParametros;i++){
			strParametros = strParametros+strSeparadorParametros+"?";
			strSeparadorParametros = ", ";
		}

		try {

			csProcedimiento = conexionDB.prepareCall("{call dbo."+strProcedimiento+"("+strParametros+")}");
			
			Iterator<JSONObject> iteratorIn = jaParametrosIn.iterator();
			int intIndice = 1;
			
			while (iteratorIn.hasNext()) {
				JSONObject joPar = iteratorIn.next();
				String strValor = (String)joPar.get("valor");
				String strTipo = (String)joPar.get("tipo");
				
				setProcedimientoIn(intIndice, strValor, strTipo);
				intIndice++;
			}
			
			int intIndiceSalida = intIndice;
			
			Iterator<JSONObject> iteratorOut = jaParametrosOut.iterator();
			while (iteratorOut.hasNext()) {
				JSONObject joPar = iteratorOut.next();				
				String strTipo = (String)joPar.get("tipo");
				
				setProcedimientoOut(intIndice, strTipo);
				intIndice++;
			}
						
			// executeQuery is used because this variant serves procedures that also return a
			// result set. The result set itself is not read, only the out parameters.
			csProcedimiento.executeQuery();			
			
			// Replacing the object drops the preset failure message, and resultado true is set
			// before the outputs are added.
			joRespProcedimiento = new JSONObject();
			joRespProcedimiento.put("resultado", true);
									
			iteratorOut = jaParametrosOut.iterator();
			while (iteratorOut.hasNext()) {
				JSONObject joResp = iteratorOut.next();				
				String strSalida = (String)joResp.get("valor");
				String strTipo = (String)joResp.get("tipo");	
				
				getResultadoProcedimiento(intIndiceSalida, strSalida, strTipo);
				intIndiceSalida++;
			}
			
			csProcedimiento.close();
			conexionDB.commit();			
			conexionDB.close();
		} catch (Exception e) {
			logSincronizacion.escribirLog("sincronizacion", "Error en ejecucion de proceso almacenado: "+strProcedimiento +":-- "+ joProcedimiento.toString(), e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Procedimiento "+strProcedimiento +" no ejecutado");
		}
		return joRespProcedimiento;

	}


	
	
	/**
	 * Binds one input of the shared callable statement. It follows the same tipo rules as
	 * setPrepared: int values go through setLong, empty strings become NULL, dates may use - or /
	 * separators, and timestamps use the Timestamp.valueOf form. An unknown tipo binds nothing,
	 * and exceptions are swallowed.
	 */
	public void setProcedimientoIn(int indice, String valor, String tipo) {
		try {
			switch (tipo) {
			case "int": {
				System.out.println("lpq - int: " + Integer.parseInt(valor));
				csProcedimiento.setLong(indice, Integer.parseInt(valor));
				break;

			}

			case "long": {
				System.out.println("lpq - long: " + Long.parseLong(valor));
				csProcedimiento.setLong(indice, Long.parseLong(valor));
				break;
			}

			case "string": {
				System.out.println("lpq - string: " + valor);

				if (valor.length() == 0) {
					csProcedimiento.setString(indice, null);
					break;
				}

				csProcedimiento.setString(indice, valor);
				break;
			}

			case "double": {
				System.out.println("lpq - double: " + Double.parseDouble(valor));
				csProcedimiento.setDouble(indice, Double.parseDouble(valor));
				break;
			}

			case "date": {
				SimpleDateFormat formatoFecha = new SimpleDateFormat("yyyyMMdd");
				Date nuevaFecha = null;
				// Separators are removed so yyyy-MM-dd and yyyy/MM/dd both parse as yyyyMMdd.
				// Unparseable text binds NULL.
				String fecha = valor.replace("-", "").replace("/", "");
				java.sql.Date sqlDate = null;
				try {
					nuevaFecha = formatoFecha.parse(fecha);
					System.out.println("Fecha Ingresada:" + fecha + "nFecha Convertida a Date:" + nuevaFecha);
					sqlDate = new java.sql.Date(nuevaFecha.getTime());
					csProcedimiento.setDate(indice, sqlDate);
					break;
				} catch (Exception ex) {							
						csProcedimiento.setString(indice, null);					
					break;
				}
				
			}
			
			case "timestamp": {
				
				System.out.println("lpq - fecha en timestamp " + valor);
				
				try{
					csProcedimiento.setTimestamp(indice, Timestamp.valueOf(valor));
				}
				catch(Exception e) {
					// A timestamp that cannot be parsed is logged and left unbound.
					logSincronizacion.escribirLog("sincronizacion", "Error en preparar timestamp", e);
						
				}
				
			
				break;
			}

			case "null": {
				System.out.println("lpq - null: " + valor);
				// As in setPrepared, valor names the SQL type of the null, for example "int" or
				// "date".
				switch (valor) {
				case "string": {
					csProcedimiento.setNull(indice, Types.VARCHAR);
					break;
				}

				case "date": {
					csProcedimiento.setNull(indice, Types.DATE);
					break;
				}

				case "int": {
					csProcedimiento.setNull(indice, Types.INTEGER);
					break;
				}

				}
				csProcedimiento.setString(indice, valor);
				break;
			}

			}

		} catch (Exception e) {

		}
	}

	
	/**
	 * Registers output indice with the JDBC type that matches tipo, using the same names as the
	 * input helper: int, long, string, double, timestamp and date. An unknown tipo registers
	 * nothing, and exceptions are swallowed.
	 */
	public void setProcedimientoOut(int indice, String tipo) {
		try {
			switch (tipo) {
			case "int": {
				csProcedimiento.registerOutParameter(indice, java.sql.Types.INTEGER);
				break;
			}

			case "long": {
				csProcedimiento.registerOutParameter(indice, java.sql.Types.BIGINT);
				break;
			}

			case "string": {
				csProcedimiento.registerOutParameter(indice, java.sql.Types.VARCHAR);
				break;
			}

			case "double": {
				csProcedimiento.registerOutParameter(indice, java.sql.Types.DOUBLE);
				break;
			}

			case "timestamp": {
				csProcedimiento.registerOutParameter(indice, java.sql.Types.TIMESTAMP);
				break;
			}
			
			case "date": {
				csProcedimiento.registerOutParameter(indice, java.sql.Types.DATE);
				break;
			}

			}

		} catch (Exception e) {

		}
	}

	
	/**
	 * Reads output intIndice with the getter that matches strTipo and stores it in
	 * joRespProcedimiento under strSalida. The types must match those given to setProcedimientoOut
	 * for the same position. timestamp and date values are stored as java.sql objects, not as
	 * text.
	 */
	public void getResultadoProcedimiento(int intIndice, String strSalida, String strTipo) {
		try {
			switch (strTipo) {
			case "int": {
				joRespProcedimiento.put(strSalida, csProcedimiento.getInt(intIndice));
				break;
			}

			case "long": {
				joRespProcedimiento.put(strSalida, csProcedimiento.getLong(intIndice));
				break;
			}

			case "string": {				
				joRespProcedimiento.put(strSalida, csProcedimiento.getString(intIndice));
				break;
			}

			case "double": {
				joRespProcedimiento.put(strSalida, csProcedimiento.getDouble(intIndice));
				break;
			}

			case "timestamp": {
				joRespProcedimiento.put(strSalida, csProcedimiento.getTimestamp(intIndice));
				break;
			}
			
			case "date": {
				joRespProcedimiento.put(strSalida, csProcedimiento.getDate(intIndice));
				break;
			}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Fixed-argument form of the sp_registrar_proceso call. Unlike the two-argument overload, its
	 * failure answer also carries codigoDB "5", and it logs under "importacion".
	 */
	public JSONObject ejecutarProcedimientoRegistrarProceso(){
		JSONObject joRespuesta = new JSONObject();		
		try{
			CallableStatement csProcedimiento = conexionDB.prepareCall("{call dbo.sp_registrar_proceso(?, ?, ?, ?, ?, ?)}");
			csProcedimiento.setString(1,"01");
			csProcedimiento.setString(2,"SERVICIO");
			csProcedimiento.setString(3,"|Liberar=S|");
			csProcedimiento.setString(4,"SAL");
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
			logSincronizacion.escribirLog("importacion", "Error en ejecucion de proceso almacenado sp_registrar_proceso", e);
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Procedimiento Registrar Proceso no ejecutado");
			joRespuesta.put("codigoDB", "5");
		}
		return joRespuesta;
	}

    // Una condicion is solo compara con null o not null, nunca con el texto que trae
    private static String valorIs(Object valor) {
        // For example, valor "not null" gives not null, while "null", an empty string or a null
        // valor all give null. Nothing from the caller's text reaches the SQL.
        return "not null".equals(valor) ? "not null" : "null";
    }

    /**
     * Reports whether the connection was opened at construction. It is not updated when later
     * methods close the connection.
     */
    public boolean isEstado() {
        return estado;
    }

    /**
     * listarTablaNew reads the type through this getter to decide whether string conditions are
     * wrapped in unaccent().
     */
    public String getDbType() {
        return dbType;
    }

}
