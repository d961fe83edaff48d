/*
 * Copies table rows from a remote web service into the local database and reads or writes the
 * fecha of the row with id 1 in the table named by the tabla field. consultarProcesoImportacion
 * and consultarUltimaImportacion read that row, and actualizarProcesoImportacion writes fecha back
 * to it, so setTabla must be called before any of them. importarTabla and importarTablasPadre send
 * a listarTabla request to PosWSSinc and then, for each returned row, count matching local rows to
 * choose between an insert and an update. importarTablasPadre also recurses into child tables
 * using the parent row's key values. Both import methods share one Hashtable that caches each
 * table's column list under its table name and carries the outcome as a one-element array under
 * the key "resultado".
 */
package com.pos.db;

import com.pos.Pos.PosWSServiceLocatorSinc;
import com.pos.Pos.PosWSSinc;
import com.pos.util.LicenciaHostSinc;
import com.pos.util.LogSincronizacion;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Holds the id and fecha of the row with id 1 in the table named by tabla. Also holds the column
 * cache that the import methods share.
 */
public class ProcesoImportacion {

    /**
     * Filled only by consultarProcesoImportacion, after parsing the id string that the query
     * returns.
     */
    private int id;
    /**
     * Read from the id 1 row by consultarProcesoImportacion; actualizarProcesoImportacion writes
     * this value back to that row as a timestamp.
     */
    private String fecha;
    /**
     * Name of the table whose id 1 row the consultar and actualizar methods read and write.
     */
    private String tabla;

    /**
     * Maps each table name to its column descriptors ({campo, tipo, fuente}) and also holds the
     * import outcome under "resultado". The import methods replace this field with the map the
     * caller passes in.
     */
    public Hashtable<String, JSONArray> htTablas = new Hashtable<>();

    /**
     * Every method that connects replaces this instance before reading connection settings from
     * it, so this initial instance is never the one consulted.
     */
    LicenciaHostSinc licenciaHost = new LicenciaHostSinc();
    LogSincronizacion logImportacion = new LogSincronizacion();

    /**
     * Reads id and fecha from the id 1 row into the fields. If the database cannot be reached, or
     * the call throws, it logs and returns with both fields unchanged.
     */
    public void consultarProcesoImportacion() {

        JSONObject joParametros = new JSONObject();                                                                 // objeto para la ejecucion de la consulta
        JSONObject joCondicion = new JSONObject();
        JSONObject joFuente = new JSONObject();
        JSONObject joResultado = new JSONObject();

        JSONObject joSalidaConsulta = new JSONObject();
        JSONObject joCampo = new JSONObject();                                                                      // objeto que representa un campo con sus caracteristicas

        JSONArray jaCampos = new JSONArray();                                                                       // arreglo de campos con sus caracteristicas
        JSONArray jaCondiciones = new JSONArray();                                                                  // array de condiciones de la consulta

        jaCampos.add("id");                                                                                         // Campos de la consulta
        jaCampos.add("fecha");
        jaCampos.add("hora");

        // Only the row whose id equals 1 is selected; the value is passed as the text "1", and
        // tipo int tells DataBase how to treat it.
        joCondicion.put("campo", "id");                                                                             // Condiciones de la consulta
        joCondicion.put("valor", "1");
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joParametros.put("tabla", this.getTabla());                                                                    // Preparar parametros para consultar la base de datos
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);

        // datos para conexion en la base de datos
        try {
            licenciaHost = new LicenciaHostSinc();
            // The connection settings for every DataBase built in this method come from this one
            // map. A puertoBD value that is present but not an Integer throws ClassCastException,
            // which the outer catch handles.
            JSONObject joLH = licenciaHost.obtenerLicenciaSinc();

            DataBase dataBase = new DataBase(((String) joLH.get("tipoBD")), ((String) joLH.get("nombreBD")), ((String) joLH.get("usuarioBD")), ((String) joLH.get("passwordBD")), ((String) joLH.get("hostBD")), (Integer) joLH.get("puertoBD"));
            // Connection retry: the first failure is logged as attempt 1, and the loop then tries
            // up to six more times, logging attempts 2 to 7. Each retry waits 20 seconds, so the
            // longest wait is 6 × 20 = 120 seconds before the method gives up.
            if (!dataBase.isEstado()) {
                logImportacion.escribirLog("importacionPos", "Base de datos no conectada: intento 1", null);
                boolean blnConexionOK = false;
                int intIntentos = 0;
                while (!blnConexionOK && intIntentos < 6) {
                    try {
                        // 1000 * 20 ms is 20 seconds. If the sleep is interrupted, the exception
                        // is only logged and the reconnect attempt still runs.
                        Thread.sleep(1000 * 20);
                    } catch (Exception e) {
                        logImportacion.escribirLog("importacionPos", "Error en try de reintento de conexion", e);
                    }
                    dataBase = new DataBase(((String) joLH.get("tipoBD")), ((String) joLH.get("nombreBD")), ((String) joLH.get("usuarioBD")), ((String) joLH.get("passwordBD")), ((String) joLH.get("hostBD")), (Integer) joLH.get("puertoBD"));
                    if (!dataBase.isEstado()) {
                        logImportacion.escribirLog("importacionPos", "Base de datos no conectada: intento " + (intIntentos + 2), null);
                    } else {
                        logImportacion.escribirLog("importacionPos", "Base de datos conectada en el intento " + (intIntentos + 2), null);
                        blnConexionOK = true;
                    }
                    // The counter goes up whether or not this attempt connected. The loop
                    // condition ends it either on success or once six retries are spent.
                    intIntentos++;
                }//while
                if (!blnConexionOK) {
                    logImportacion.escribirLog("importacionPos", "No fue posible establecer la conexion con la base de datos", null);
                    System.out.println("qrs - Base de datos no conectada");
                    // Returning here leaves id and fecha as they were before the call, so callers
                    // cannot tell this case apart from a missing row.
                    return;
                }

            }
            joResultado = dataBase.consultar(joParametros, true);
            System.out.println("joResultado: " + joResultado.toString());
        } catch (Exception e) {
            System.out.println("Error en la conexion a WebService");
            e.printStackTrace();
            logImportacion.escribirLog("importacionPos", "Error en la conexion a WebService", e);
            return;
        }

        // evalua el resultado
        if ((boolean) joResultado.get("resultado")) {
            // hay resultado en proceso importacion
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
            // This runs outside the try. A non-numeric id string throws NumberFormatException
            // straight to the caller, and a null "resultado" above fails on the boolean unboxing
            // in the same way.
            this.setId(Integer.parseInt((String) joSalidaConsulta.get("id")));
            this.setFecha((String) joSalidaConsulta.get("fecha"));

        }//if resultado
    }//consultar proceso importacion

    /**
     * Writes the fecha field into the id 1 row of tabla. It returns {resultado:true} on success,
     * or resultado false with mensaje and codigoDB. Unlike the consultar methods, it makes a
     * single connection attempt with no retry.
     */
    public JSONObject actualizarProcesoImportacion() {
        JSONObject joPrcsImp = new JSONObject();
        JSONObject joConsulta = new JSONObject();
        JSONObject joCampo = new JSONObject();
        JSONObject joPI = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joRespuestaWS = new JSONObject();

        JSONArray jaConsulta = new JSONArray();
        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaAcciones = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();

        // The only column written is fecha, typed as timestamp, so setFecha must hold a value
        // DataBase accepts for that type.
        joCampo.put("campo", "fecha");
        joCampo.put("valor", this.getFecha());
        joCampo.put("tipo", "timestamp");
        jaCamposAccion.add(joCampo);

        joCondicion.put("campo", "id");
        joCondicion.put("valor", "1");
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joPI.put("tabla", this.getTabla());
        joPI.put("camposAccion", jaCamposAccion);
        joPI.put("condiciones", jaCondiciones);

        // actualizarGeneral expects jsonConsulta as an array and jsonPrincipal as the update
        // description; here jsonConsulta holds one empty object.
        jaConsulta.add(joConsulta);
        joParametros.put("jsonConsulta", jaConsulta);
        joParametros.put("jsonPrincipal", joPI);

        joPrcsImp.put("accion", "actualizar");
        joPrcsImp.put("jsonParametros", joParametros);

        System.out.println("qrs - joPrcsImp: " + joPrcsImp.toString());
        // datos para conexion en la base de datos
        try {
            licenciaHost = new LicenciaHostSinc();
            JSONObject joLH = licenciaHost.obtenerLicenciaSinc();

            DataBase dataBase = new DataBase(((String) joLH.get("tipoBD")), ((String) joLH.get("nombreBD")), ((String) joLH.get("usuarioBD")), ((String) joLH.get("passwordBD")), ((String) joLH.get("hostBD")), (Integer)joLH.get("puertoBD"));
            joResultado = dataBase.actualizarGeneral(joParametros, true);
            System.out.println("qrs - joRespuesta: " + joResultado.toString());
        } catch (Exception e) {
            // Any exception while connecting or updating is reported as codigoDB "5", naming the
            // table in the message.
            e.printStackTrace();
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en conexion a Base de datos actualizando " + this.getTabla() );
            joRespuesta.put("codigoDB", "5");
            logImportacion.escribirLog("importacionPos", "Error grabando en la tabla " + this.getTabla(), e);
            return joRespuesta;
        }

        // evalua el resultado
        if ((boolean) joResultado.get("resultado")) {
            joRespuesta.put("resultado", true);
        } else {
            joRespuesta.put("resultado", false);
            // On a database-side failure, the message and code from actualizarGeneral are passed
            // through, and the table name is appended to the message.
            joRespuesta.put("mensaje", joResultado.get("mensaje") + " en " + this.getTabla());
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        }

        return joRespuesta;
    }//actualizar proceso importacion

    /**
     * Imports every remote row of one table, keyed by a single campoId column. Each row is
     * inserted when no local row has that id and updated otherwise. The first failure stops the
     * import and is reported under "resultado"; rows already saved stay in the local database. The
     * caller's Hashtable is returned, so cached column lists survive between calls.
     */
    public Hashtable<String, JSONArray> importarTabla(JSONObject jsonParametros, Hashtable<String, JSONArray> htTablas) {
        // jsonParametros
        // { "tabla":"clientes",
        //   "campoId":"id",
        //   "tipoId", "int", tipo del campo id de configuracion del manejador de datos variar por pgsql y mysql
        //   "orderBy":"id",
        //   "orden":"asc",
        //   "jsonCondiciones":[
        //      {"campo":"fecha",
        //       "operador":">",
        //       "valor":"",
        //       }
        //   ]
        // }

        JSONObject joParametros = new JSONObject();
        JSONObject joTabla = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joRespuestaWS = new JSONObject();
        JSONObject joCondicionConsulta = new JSONObject();
        JSONObject joConsulta = new JSONObject();
        JSONObject joCampo = new JSONObject();
        JSONObject joImportarTabla = new JSONObject();
        JSONObject joInsert = new JSONObject();
        JSONObject joUpdate = new JSONObject();
        JSONObject joCondicionHija = new JSONObject();
        JSONObject joRespuesta = new JSONObject();

        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        JSONArray jaConsultasParametro = new JSONArray();
        JSONArray jaCondicionesHija = new JSONArray();
        JSONArray jaRespuesta = new JSONArray();

        // The field and the caller now share one map, so columns cached below and the "resultado"
        // entry are both visible to the caller.
        this.htTablas = htTablas;

        String tabla = (String) jsonParametros.get("tabla");
        String campoId = (String) jsonParametros.get("campoId");
        String tipoId = (String) jsonParametros.get("tipoId");
        String orderBy = (String) jsonParametros.get("orderBy");
        String orden = (String) jsonParametros.get("orden");

        // These conditions go unchanged to the remote listarTabla request and decide which rows
        // are imported, for example only those with fecha after the last import.
        JSONArray jaCondicionesParametro = (JSONArray) jsonParametros.get("jsonCondiciones");

        // obtener datos de la base de datos
        licenciaHost = new LicenciaHostSinc();
        JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
        DataBase dataBase;
        try {
            dataBase = new DataBase(((String) joLH.get("tipoBD")), ((String) joLH.get("nombreBD")), ((String) joLH.get("usuarioBD")), ((String) joLH.get("passwordBD")), ((String) joLH.get("hostBD")), ((Integer) joLH.get("puertoBD")));
            // Columns are looked up only for pgsql. For any other database type, jaCampos stays
            // the empty array built above and is sent as such.
            if (dataBase.getDbType().equals("pgsql")) {
                // solo para postgresql
                jaCampos = new JSONArray();

                // obtener el arreglo de campos de la tabla que se va a importar
                if (htTablas.containsKey(tabla)) {
                    // A cache hit skips the information_schema query. Every later import of the
                    // same table in this run uses the first column list fetched.
                    jaCampos = htTablas.get(tabla);
                } else {
                    boolean camposOk = false;
                    int intIntentos = 0;
                    // Retries with no delay. The counter goes 1 to 5 on the first five failures,
                    // and the sixth failure makes it 6 > 5, so obtenerCamposTabla runs at most six
                    // times before the import is abandoned with codigoDB "2".
                    while (!camposOk) {
                        joResultado = obtenerCamposTabla(tabla);
                        if ((boolean) joResultado.get("resultado")) {
                            camposOk = true;
                            jaCampos = (JSONArray) joResultado.get("campos");
                        } else {
                            intIntentos++;
                            if (intIntentos > 5) {
                                System.err.println("Error en obtener campos de la tabla: " + tabla);
                                logImportacion.escribirLog("importacionPos", "Error en obtener campos de la tabla " + tabla, null);
                                joRespuesta.put("resultado", false);
                                joRespuesta.put("mensaje", "Error en obtener campos de la tabla tabla " + tabla);
                                joRespuesta.put("codigoDB", "2");
                                jaRespuesta.add(joRespuesta);
                                htTablas.put("resultado", jaRespuesta);
                                return htTablas;
                            }
                        }
                    }
                    // Only a successful lookup is cached; a failure returns earlier and the next
                    // call will query again.
                    htTablas.put(tabla, jaCampos);
                }
            }//if (dataBase.getDbType().equals("pgsql"))
        } catch (Exception e) {
            // Covers exceptions from building the DataBase and from obtenerCamposTabla. These are
            // reported with the same codigoDB "2" as exhausting the retries.
            System.err.println("Error en traer campos de la tabla: " + tabla);
            logImportacion.escribirLog("importacionPos", "Error en traer campos de la tabla " + tabla, e);
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en traer campos de la tabla tabla " + tabla);
            joRespuesta.put("codigoDB", "2");
            jaRespuesta.add(joRespuesta);
            htTablas.put("resultado", jaRespuesta);
            return htTablas;
        }//obtener campos tabla

        System.out.println("qrs - jaCampos: " + jaCampos.toString());
        // condiciones de importacion a tabla
        // enviado por parametro jaCondicionesParametro
        jaCondiciones = new JSONArray();

        // parametros para llamar a la instancia de conexion remota
        joParametros = new JSONObject();
        joTabla = new JSONObject();

        // Request for the remote service: the same local column descriptors and the caller's
        // conditions, ordering and direction, wrapped under the listarTabla action below.
        joParametros.put("tabla", tabla);
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondicionesParametro);
        joParametros.put("groupBy", "");
        joParametros.put("orderBy", orderBy);
        joParametros.put("orden", orden);
        joParametros.put("limiteInicio", 0L);
        joParametros.put("cantidadRegistros", 0L);

        joTabla.put("accion", "listarTabla");
        joTabla.put("jsonParametros", joParametros);

        System.out.println("qrs - parametros - tablas: " + joParametros.toString());
        PosWSServiceLocatorSinc slWSPos = null;
        PosWSSinc posWS = null;
        try {
            slWSPos = new PosWSServiceLocatorSinc();

            posWS = slWSPos.getPosWSPort();
            // The service returns JSON text, which is parsed here. A parse error, or a reply that
            // is not a JSON object, throws inside this try and is reported as codigoDB "5".
            joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joTabla.toString()));
            System.out.println("qrs - resultado tabla: " + joResultado.toString());
        } catch (Exception e) {
            logImportacion.escribirLog("importacionPos", "Error en la conexion a Web Service importando tabla " + tabla, e);
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en la conexion a Web Service importando tabla " + tabla);
            joRespuesta.put("codigoDB", "5");
            jaRespuesta.add(joRespuesta);
            htTablas.put("resultado", jaRespuesta);
            return htTablas;
        }

        // evalua resultado
        if ((boolean) joResultado.get("resultado")) {
            // hay resultados en la entidad tabla de la tabla que se quiere importar
            JSONArray jaResultado = new JSONArray();
            // Each element of jsonResultado is treated as a JSONObject keyed by column name.
            jaResultado = (JSONArray) joResultado.get("jsonResultado");
            Iterator<JSONObject> joIterator = jaResultado.iterator();

            while (joIterator.hasNext()) {
                System.out.println("............");
                JSONObject joFila = joIterator.next();

                System.out.println("qrs - joFila dentro del while......: " + joFila.toString());
                // consultar la base de datos local para ver si ya existe como para hacer un update o un insert
                // condicion campoId
                joConsulta = new JSONObject();
                JSONArray jaCondicionesConsulta = new JSONArray();
                joCondicionConsulta = new JSONObject();

                // The existence check matches the local row on campoId, using the remote row's
                // value and tipoId. For example, campoId id and a remote value 42 count local rows
                // where id = 42.
                joCondicionConsulta.put("campo", campoId);
                joCondicionConsulta.put("valor", joFila.get(campoId));
                joCondicionConsulta.put("tabla", tabla);
                joCondicionConsulta.put("tipo", tipoId);
                joCondicionConsulta.put("operador", "=");
                jaCondicionesConsulta.add(joCondicionConsulta);

                joConsulta.put("tabla", tabla);
                joConsulta.put("condiciones", jaCondicionesConsulta);

                int intRegistros = 0;
                try {
                    // A new DataBase is built for the count and again for the insert or update of
                    // every row.
                    dataBase = new DataBase(((String) joLH.get("tipoBD")), ((String) joLH.get("nombreBD")), ((String) joLH.get("usuarioBD")), ((String) joLH.get("passwordBD")), ((String) joLH.get("hostBD")), ((Integer) joLH.get("puertoBD")));

                    // A count of 0 selects an insert; any other count selects an update of the
                    // rows matching the same condition.
                    intRegistros = dataBase.contarRegistros(joConsulta, true);
                    System.out.println("qrs - Registros " + intRegistros);
                } catch (Exception e) {
                    logImportacion.escribirLog("importacionPos", "Error en la conexion a Base de Datos - joConsulta: " + joConsulta.toString(), e);
                    joRespuesta.put("resultado", false);
                    joRespuesta.put("mensaje", "Error en la conexion a Base de Datos - joConsulta: " + joConsulta.toString());
                    joRespuesta.put("codigoDB", "5");
                    jaRespuesta.add(joRespuesta);
                    htTablas.put("resultado", jaRespuesta);
                    return htTablas;
                }
                JSONArray jaCamposAccion = new JSONArray();

                JSONArray jaAcciones = new JSONArray();
                // parametros para insertar o actualizar registro
                joParametros = new JSONObject();
                joRespuesta = new JSONObject();

                Iterator<JSONObject> joItCampos = jaCampos.iterator();
                while (joItCampos.hasNext()) {

                    JSONObject joCamposTabla = joItCampos.next();

                    // A column missing from the remote row, or holding JSON null, gives null here
                    // and is left out. Only columns with a remote value are written, so a null
                    // coming from the server never clears a local value.
                    if (joFila.get(joCamposTabla.get("campo")) == null) {
                        // excluir los campos del servidor que no tiene el cliente
                        continue;
                    }
                    joCampo = new JSONObject();
                    joCampo.put("campo", joCamposTabla.get("campo"));
                    joCampo.put("valor", joFila.get(joCamposTabla.get("campo")));
                    joCampo.put("tipo", joCamposTabla.get("tipo"));

                    jaCamposAccion.add(joCampo);

                }//while campos de la tabla

                // The insert sends jsonPrincipal as an array of one action, while the update below
                // sends a single object; grabarGeneral and actualizarGeneral each expect their own
                // shape.
                if (intRegistros == 0) {
                    // insert
                    joInsert = new JSONObject();

                    joInsert.put("tabla", tabla);
                    joInsert.put("camposAccion", jaCamposAccion);
                    // No generated id is requested, because the id comes from the remote row as
                    // one of the written columns.
                    joInsert.put("retornaId", false);

                    jaAcciones.add(joInsert);

                    // jaConsultasParametro is the empty array created at the start and is never
                    // filled, so no extra queries go with the action.
                    joParametros.put("jsonConsulta", jaConsultasParametro);
                    joParametros.put("jsonPrincipal", jaAcciones);

                    System.out.println("qrs - joParametros antes del insert: " + joParametros.toString());

                    // conectar con la base de datos local para guardar los campos
                    try {
                        dataBase = new DataBase(((String) joLH.get("tipoBD")), ((String) joLH.get("nombreBD")), ((String) joLH.get("usuarioBD")), ((String) joLH.get("passwordBD")), ((String) joLH.get("hostBD")), ((Integer) joLH.get("puertoBD")));

                        joResultado = dataBase.grabarGeneral(joParametros, true);
                        System.out.println("qrs - joResultado insert: " + joResultado.toString());
                    } catch (Exception e) {
                        logImportacion.escribirLog("importacionPos", "Error en la conexion a Base de Datos" + tabla + " id: " + joFila.get(campoId) , e);
                        joRespuesta.put("resultado", false);
                        joRespuesta.put("mensaje", "Error conectando a Base de Datos en tabla " + tabla + " id: " + joFila.get(campoId));
                        joRespuesta.put("codigoDB", "5");
                        jaRespuesta.add(joRespuesta);
                        htTablas.put("resultado", jaRespuesta);
                        return htTablas;
                    }

                } else {
                    // update
                    joUpdate = new JSONObject();

                    joUpdate.put("tabla", tabla);
                    // Reuses the count condition, so the update touches exactly the local rows
                    // that were counted for this campoId value.
                    joUpdate.put("condiciones", jaCondicionesConsulta);
                    joUpdate.put("camposAccion", jaCamposAccion);
                    joUpdate.put("jsonConsulta", jaConsultasParametro);

                    joParametros.put("jsonConsulta", jaConsultasParametro);
                    joParametros.put("jsonPrincipal", joUpdate);

                    System.out.println("qrs - joParametros antes del update: " + joParametros.toString());
                    try {
                        dataBase = new DataBase(((String) joLH.get("tipoBD")), ((String) joLH.get("nombreBD")), ((String) joLH.get("usuarioBD")), ((String) joLH.get("passwordBD")), ((String) joLH.get("hostBD")), ((Integer) joLH.get("puertoBD")));

                        joResultado = dataBase.actualizarGeneral(joParametros, true);
                        System.out.println("qrs - joResultado update: " + joResultado.toString());
                    } catch (Exception e) {
                        logImportacion.escribirLog("importacionPos", "Error en la conexion a Base de Datos" + tabla + " id: " + joFila.get(campoId), e);
                        joRespuesta.put("resultado", false);
                        joRespuesta.put("mensaje", "Error conectando a Base de Datos en tabla " + tabla + " id: " + joFila.get(campoId));
                        joRespuesta.put("codigoDB", "5");
                        jaRespuesta.add(joRespuesta);
                        htTablas.put("resultado", jaRespuesta);
                        return htTablas;
                    }
                }// fin de evaluar por insertar o actualizar

                // evaluar resultado si hubo error volver para generar log y enviar error
                if (!(boolean) joResultado.get("resultado")) {
                    // Checks the insert or update result. The first failing row ends the import,
                    // and its id value is appended to the message so the row can be found.
                    System.err.println("error en importacion");
                    logImportacion.escribirLog("importacionPos", "Error en la importacion" + tabla + " id: " + joFila.get(campoId) , null);
                    joRespuesta.put("resultado", false);
                    joRespuesta.put("mensaje", joResultado.get("mensaje") + " en " + tabla + " id: " + joFila.get(campoId));
                    joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
                    jaRespuesta.add(joRespuesta);
                    htTablas.put("resultado", jaRespuesta);
                    return htTablas;
                }

                System.out.println("importacion correcta");
            }// fin de hay mas registros en la tabla
            // Reached after every row has been saved, including when the service returned no rows
            // at all.
            joRespuesta.put("resultado", true);
            jaRespuesta.add(joRespuesta);
            htTablas.put("resultado", jaRespuesta);
            return htTablas;
        } else {
            // no hay mas registros importando nueva tabla o hay un error
            logImportacion.escribirLog("importacionPos", "Error importando tabla " + tabla, null);
            // A false remote result is always reported as a failure here, whether the service had
            // an error or simply returned no rows; importarTablasPadre instead treats it as
            // success.
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", joResultado.get("mensaje") + "  en tabla " + tabla);
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
            jaRespuesta.add(joRespuesta);
            htTablas.put("resultado", jaRespuesta);
            return htTablas;

        }// fin de evaluar el resultado

    }// importar tabla

    /**
     * Imports the rows of one table whose key may span several columns. When borrarTabla is set,
     * it first deletes the local rows matching the caller's conditions. After each row is saved,
     * every child table in hija is imported recursively with conditions on that row's key values.
     * It needs the keys tabla, hija, jaIdTabla and jsonCondiciones, with optional orderBy, orden
     * and borrarTabla, and it returns the caller's Hashtable with the outcome under "resultado".
     */
    public Hashtable<String, JSONArray> importarTablasPadre(JSONObject jsonParametros, Hashtable<String, JSONArray> htTablas) {

        JSONObject joParametros = new JSONObject();
        JSONObject joTabla = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joRespuestaWS = new JSONObject();
        JSONObject joCondicionConsulta = new JSONObject();
        JSONObject joConsulta = new JSONObject();
        JSONObject joCampo = new JSONObject();
        JSONObject joImportarTabla = new JSONObject();
        JSONObject joInsert = new JSONObject();
        JSONObject joUpdate = new JSONObject();
        JSONObject joCondicionHija = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONObject joResultadoImp = new JSONObject();

        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        JSONArray jaConsultasParametro = new JSONArray();
        JSONArray jaIdTabla = new JSONArray();
        JSONArray jaHija = new JSONArray();
        JSONArray jaRespuesta = new JSONArray();

        DataBase dataBase;

        System.err.println("qrs - jsonParametros importarTablasPadre: " + jsonParametros.toString());
        String tabla = (String) jsonParametros.get("tabla");
        // hija and jaIdTabla must both be arrays (possibly empty), because the loops below call
        // iterator() and isEmpty() on them without a null check.
        jaHija = (JSONArray) jsonParametros.get("hija");
        jaIdTabla = (JSONArray) jsonParametros.get("jaIdTabla");
        String orderBy = (String) jsonParametros.get("orderBy");
        String orden = (String) jsonParametros.get("orden");
        boolean blnBorrarTabla = false;
        boolean blnTablaBorrada = false;
        try {
            // A missing borrarTabla is null, and unboxing it throws; a non-Boolean value throws
            // ClassCastException. Both land in the catch and default to no deletion.
            blnBorrarTabla = (boolean) jsonParametros.get("borrarTabla");
        } catch (Exception e) {
            blnBorrarTabla = false;
        }

        JSONArray jaCondicionesParametro = (JSONArray) jsonParametros.get("jsonCondiciones");
        // jsonCondiciones is required: calling toString on a missing array throws
        // NullPointerException outside any try.
        System.out.println("qrs - jaCondicionesParametro: " + jaCondicionesParametro.toString());

        // obtener datos de la base de datos
        licenciaHost = new LicenciaHostSinc();
        JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
        try {
            dataBase = new DataBase(((String) joLH.get("tipoBD")), ((String) joLH.get("nombreBD")), ((String) joLH.get("usuarioBD")), ((String) joLH.get("passwordBD")), ((String) joLH.get("hostBD")), ((Integer) joLH.get("puertoBD")));
            if (dataBase.getDbType().equals("pgsql")) {
                // solo para postgresql
                jaCampos = new JSONArray();

                // obtener el arreglo de campos de la tabla que se va a importar
                if (htTablas.containsKey(tabla)) {
                    System.err.println("qrs - ya existen los campos de las tablas: ");
                    jaCampos = htTablas.get(tabla);
                } else {
                    System.out.println("qrs - va a obtener campos de las tablas");
                    boolean camposOk = false;
                    // Unlike importarTabla there is no retry: the first failed lookup returns with
                    // codigoDB "2", so the loop body runs only once.
                    while (!camposOk) {
                        joResultado = obtenerCamposTabla(tabla);
                        if ((boolean) joResultado.get("resultado")) {
                            camposOk = true;
                            jaCampos = (JSONArray) joResultado.get("campos");
                        } else {
                            logImportacion.escribirLog("importacionPos", "Error en traer campos de la tabla " + tabla, null);
                            joRespuesta.put("resultado", false);
                            joRespuesta.put("mensaje", "Error en traer campos de la tabla " + tabla);
                            joRespuesta.put("codigoDB", "2");
                            jaRespuesta.add(joRespuesta);
                            htTablas.put("resultado", jaRespuesta);
                            return htTablas;
                        }
                    }
                    htTablas.put(tabla, jaCampos);
                }
            }//if (dataBase.getDbType().equals("pgsql"))
        } catch (Exception e) {
            e.printStackTrace();
            logImportacion.escribirLog("importacionPos", "Error en traer campos de la tabla " + tabla, e);
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en traer campos de la tabla " + tabla);
            // This catch reports codigoDB "5", whereas the matching catch in importarTabla reports
            // "2".
            joRespuesta.put("codigoDB", "5");
            jaRespuesta.add(joRespuesta);
            htTablas.put("resultado", jaRespuesta);
            return htTablas;
        }//obtener campos tabla

        // condiciones de importacion de todos los registros de la tabla padre
        // enviado por parametro
        jaCondiciones = new JSONArray();

        // parametros para llamar a la instancia de conexion remota
        joParametros = new JSONObject();
        joTabla = new JSONObject();

        joParametros.put("tabla", tabla);
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondicionesParametro);
        joParametros.put("groupBy", "");
        joParametros.put("orderBy", orderBy);
        joParametros.put("orden", orden);
        joParametros.put("limiteInicio", 0L);
        joParametros.put("cantidadRegistros", 0L);

        joTabla.put("accion", "listarTabla");
        joTabla.put("jsonParametros", joParametros);

        System.out.println("qrs - parametros - tablas: " + joParametros.toString());
        PosWSServiceLocatorSinc slWSPos = null;
        PosWSSinc posWS = null;
        try {
            slWSPos = new PosWSServiceLocatorSinc();

            posWS = slWSPos.getPosWSPort();
            joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joTabla.toString()));
            System.out.println("qrs - resultado tabla: " + joResultado.toString());
        } catch (Exception e) {
            e.printStackTrace();
            logImportacion.escribirLog("importacionPos", "Error conexion a Web Service en importar tabla " + tabla, e);
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en conexion a Web Service en importar tabla " + tabla);
            joRespuesta.put("codigoDB", "5");
            jaRespuesta.add(joRespuesta);
            htTablas.put("resultado", jaRespuesta);
            return htTablas;
        }

        // evalua resultado
        if ((boolean) joResultado.get("resultado")) {
            // hay resultados en la entidad tabla de la tabla que se quiere importar
            JSONArray jaResultado = new JSONArray();
            jaResultado = (JSONArray) joResultado.get("jsonResultado");
            Iterator<JSONObject> joIterator = jaResultado.iterator();

            while (joIterator.hasNext()) {
                JSONObject joFila = joIterator.next();
                System.err.println("qrs - joFila dentro del while: " + joFila.toString());
                // consultar la base de datos local para ver si ya existe como para hacer un update o un insert
                // condiciones por los campos id de la tabla
                joConsulta = new JSONObject();
                joCondicionConsulta = new JSONObject();
                JSONArray jaCondicionesConsulta = new JSONArray();

                // Builds one equality condition per key column of the row. For example, jaIdTabla
                // [{campo:empresa},{campo:numero}] with a row where empresa is 1 and numero is 20
                // gives two conditions, with strIdTabla "1;20" used in error messages.
                Iterator<JSONObject> joItjaIdTabla = jaIdTabla.iterator();
                String strCampoId = "";
                String strIdTabla = "";
                String strSeparadorId = "";
                while (joItjaIdTabla.hasNext()) {
                    joCondicionConsulta = new JSONObject();
                    JSONObject joFilaIdTabla = joItjaIdTabla.next();

                    // The separator is empty before the first key column and ";" after it, so the
                    // joined names and values have no leading separator.
                    strCampoId = strCampoId + strSeparadorId + (String) joFilaIdTabla.get("campo");
                    strIdTabla = strIdTabla + strSeparadorId + (String) joFila.get(joFilaIdTabla.get("campo"));
                    strSeparadorId = ";";
                    
                    joCondicionConsulta.put("campo", joFilaIdTabla.get("campo"));
                    joCondicionConsulta.put("valor", joFila.get(joFilaIdTabla.get("campo")));
                    joCondicionConsulta.put("tipo", joFilaIdTabla.get("tipo"));
                    joCondicionConsulta.put("operador", "=");
                    jaCondicionesConsulta.add(joCondicionConsulta);
                }//while campos id tabla

                joConsulta.put("tabla", tabla);
                joConsulta.put("condiciones", jaCondicionesConsulta);

                System.out.println("qrs - joConsulta: " + joConsulta.toString());
                int intRegistros = 0;
                try {
                    // Counts local rows matching every key column; the count decides between
                    // insert and update below, as in importarTabla.
                    dataBase = new DataBase(((String) joLH.get("tipoBD")), ((String) joLH.get("nombreBD")), ((String) joLH.get("usuarioBD")), ((String) joLH.get("passwordBD")), ((String) joLH.get("hostBD")), ((Integer) joLH.get("puertoBD")));

                    intRegistros = dataBase.contarRegistros(joConsulta, true);
                    System.out.println("qrs - Registros " + intRegistros);
                } catch (Exception e) {
                    logImportacion.escribirLog("importacionPos", "Error en la conexion a Base de Datos - joConsulta: " + joConsulta.toString(), e);
                    joRespuesta.put("resultado", false);
                    joRespuesta.put("mensaje", "Error en la conexion a Base de Datos - joConsulta: " + joConsulta.toString());
                    joRespuesta.put("codigoDB", "5");
                    jaRespuesta.add(joRespuesta);
                    htTablas.put("resultado", jaRespuesta);
                    return htTablas;
                }
                JSONArray jaCamposAccion = new JSONArray();

                JSONArray jaAcciones = new JSONArray();
                // Collects the conditions handed to the child tables. It is rebuilt for each
                // parent row, so every child import is limited to the current parent's key values.
                JSONArray jaCondicionesHija = new JSONArray();
                // parametros para insertar o actualizar registro
                joParametros = new JSONObject();
                joRespuesta = new JSONObject();

                Iterator<JSONObject> joItCampos = jaCampos.iterator();

                while (joItCampos.hasNext()) {

                    JSONObject joCamposTabla = joItCampos.next();
                    joCondicionHija = new JSONObject();

                    joCampo = new JSONObject();
                    try {
                        // A column missing from the remote row gives null, so calling equals
                        // throws NullPointerException and the catch skips the column. For any
                        // present value, equals(null) returns false and the column is kept.
                        if (joFila.get(joCamposTabla.get("campo")).equals(null)) {

                            continue;
                        }
                    } catch (Exception e) {
                        // excluir los campos del servidor que no tiene el cliente
                        System.err.println("qrs - null");
                        continue;
                    }

                    joCampo.put("campo", joCamposTabla.get("campo"));
                    joCampo.put("valor", joFila.get(joCamposTabla.get("campo")));
                    joCampo.put("tipo", joCamposTabla.get("tipo"));

                    jaCamposAccion.add(joCampo);
                    // Child conditions are built only when this table has children and key
                    // columns, and only for columns listed in jaIdTabla.
                    if (!jaHija.isEmpty()) {

                        if (!jaIdTabla.isEmpty()) {
                            // evaluar si el campo que coincide es el campo que se necesita para las hijas
                            Iterator<JSONObject> joItIdTabla = jaIdTabla.iterator();

                            while (joItIdTabla.hasNext()) {
                                JSONObject joIdTabla = joItIdTabla.next();

                                if (joIdTabla.get("campo").equals(joCamposTabla.get("campo"))) {
                                    System.err.println("qrs - contiene la llave: " + joCamposTabla.get("campo"));
                                    // Each matching jaIdTabla entry must carry an idHija string,
                                    // even an empty one. A missing idHija throws
                                    // NullPointerException on length(), and that exception leaves
                                    // the method.
                                    String strIdHija = (String) joIdTabla.get("idHija");
                                    // validar si es diferente de vacio para tomar el nombre del campo para las condiciones
                                    if (strIdHija.length() > 0) {
                                        joCondicionHija.put("campo", joIdTabla.get("idHija"));
                                    } else {
                                        System.err.println("qrs - no entra: " + joIdTabla.get("idHija"));
                                        joCondicionHija.put("campo", joIdTabla.get("campo"));
                                    }
                                    
                                    joCondicionHija.put("valor", joFila.get(joCamposTabla.get("campo")));
                                    joCondicionHija.put("tipo", joIdTabla.get("tipo"));
                                    joCondicionHija.put("operador", "=");
                                    jaCondicionesHija.add(joCondicionHija);
                                    System.err.println("qrs - jaCondicionesHija: ... " + jaCondicionesHija.toString());
                                    System.out.println("qrs - joIdTabla: " + joIdTabla.toString());
                                }

                            }//while condiciones campo id
                        }//si tiene elementos el arreglo de id de tabla
                    } else {
                        System.out.println("qrs - no tiene hijos");
                    }//tiene hija    
                }//while campos de la tabla

                // borrar si se ha requerido ese tipo de respuesta
                if (blnBorrarTabla) {
                    if (!blnTablaBorrada) {
                        joParametros.put("tabla", tabla);
                        joParametros.put("condiciones", jaCondicionesParametro);

                        // borrar el registro
                        try {
                            dataBase = new DataBase(((String) joLH.get("tipoBD")), ((String) joLH.get("nombreBD")), ((String) joLH.get("usuarioBD")), ((String) joLH.get("passwordBD")), ((String) joLH.get("hostBD")), ((Integer) joLH.get("puertoBD")));

                            joResultado = dataBase.eliminarRegistro(joParametros, true);
                            System.out.println("qrs - joResultado delete: " + joResultado.toString());
                            // The first row was counted before the delete, so the count is forced
                            // to 0 to make that row an insert.
                            intRegistros = 0;
                            blnTablaBorrada = true;
                        } catch (Exception e) {
                            logImportacion.escribirLog("importacionPos", "Error en la conexion a Base de Datos", e);
                            joRespuesta.put("resultado", false);
                            joRespuesta.put("mensaje", "Error conectando a Base de Datos en eliminar tabla " + tabla);
                            joRespuesta.put("codigoDB", "5");
                            jaRespuesta.add(joRespuesta);
                            htTablas.put("resultado", jaRespuesta);
                            return htTablas;
                        }

                    }//Si no se ha borrado aun

                }//borrar tabla

                if (intRegistros == 0) {
                    // insert
                    joInsert = new JSONObject();

                    joInsert.put("tabla", tabla);
                    joInsert.put("camposAccion", jaCamposAccion);
                    joInsert.put("retornaId", false);

                    jaAcciones.add(joInsert);

                    joParametros.put("jsonConsulta", jaConsultasParametro);
                    joParametros.put("jsonPrincipal", jaAcciones);

                    System.out.println("qrs - joParametros antes del insert: " + joParametros.toString());

                    // conectar con la base de datos local para guardar los campos
                    try {
                        dataBase = new DataBase(((String) joLH.get("tipoBD")), ((String) joLH.get("nombreBD")), ((String) joLH.get("usuarioBD")), ((String) joLH.get("passwordBD")), ((String) joLH.get("hostBD")), ((Integer) joLH.get("puertoBD")));

                        // The save result is kept apart from joResultado, which holds the remote
                        // reply and, after a delete, the delete result.
                        joResultadoImp = dataBase.grabarGeneral(joParametros, true);
                        System.out.println("qrs - joResultado insert: " + joResultadoImp.toString());
                    } catch (Exception e) {
                        logImportacion.escribirLog("importacionPos", "Error en la conexion a Base de Datos", e);
                        joRespuesta.put("resultado", false);
                        joRespuesta.put("mensaje", "Error conectando a Base de Datos en grabar tabla " + tabla);
                        joRespuesta.put("codigoDB", "5");
                        jaRespuesta.add(joRespuesta);
                        htTablas.put("resultado", jaRespuesta);
                        return htTablas;
                    }

                } else {
                    // update
                    joUpdate = new JSONObject();

                    joUpdate.put("tabla", tabla);
                    // Reuses the key conditions from the count, so the update targets the local
                    // row with the same composite key.
                    joUpdate.put("condiciones", jaCondicionesConsulta);
                    joUpdate.put("camposAccion", jaCamposAccion);
                    joUpdate.put("jsonConsulta", jaConsultasParametro);

                    joParametros.put("jsonConsulta", jaConsultasParametro);
                    joParametros.put("jsonPrincipal", joUpdate);

                    System.out.println("qrs - joParametros antes del update: " + joParametros.toString());
                    try {
                        dataBase = new DataBase(((String) joLH.get("tipoBD")), ((String) joLH.get("nombreBD")), ((String) joLH.get("usuarioBD")), ((String) joLH.get("passwordBD")), ((String) joLH.get("hostBD")), ((Integer) joLH.get("puertoBD")));

                        joResultadoImp = dataBase.actualizarGeneral(joParametros, true);
                        System.out.println("qrs - joResultado update: " + joResultadoImp.toString());
                    } catch (Exception e) {
                        logImportacion.escribirLog("importacionPos", "Error en la conexion a Base de Datos" + tabla + " id: " + strIdTabla, e);
                        joRespuesta.put("resultado", false);
                        joRespuesta.put("mensaje", "Error conectando a Base de Datos en actualizar tabla " + tabla + " id: " + strIdTabla);
                        joRespuesta.put("codigoDB", "5");
                        jaRespuesta.add(joRespuesta);
                        htTablas.put("resultado", jaRespuesta);
                        return htTablas;
                    }
                }// fin de evaluar por insertar o actualizar hubo update o insert

                // evaluar resultado si hubo error volver para generar log y enviar error
                if ((boolean) joResultadoImp.get("resultado")) {
                    // no hubo error importar las tablas hijas
                    System.out.println("importacion de padre correcta");
                    // condiciones de la tabla hija

                    Iterator<JSONObject> joIteratorHija = jaHija.iterator();
                    // For each child, the parent's key conditions are stored into the child's
                    // parameter object as jsonCondiciones, overwriting the previous parent row's
                    // values. The child is then imported recursively with the same shared
                    // Hashtable, so the recursion goes as deep as the nested hija arrays.
                    while (joIteratorHija.hasNext()) {
                        JSONObject joItHija = joIteratorHija.next();
                        // enviar la condicion para que importe hijos de padre especifico
                        joItHija.put("jsonCondiciones", jaCondicionesHija);

                        System.err.println("qrs - joHija: ... " + joItHija.toString());
                        importarTablasPadre(joItHija, htTablas);
                        // Each recursive call ends by storing a fresh one-element array under
                        // "resultado", so element 0 is always the outcome of the child call just
                        // made. A failed child ends this import and returns the child's error
                        // as-is.
                        JSONObject joResultadoHija = (JSONObject) htTablas.get("resultado").get(0);
                        if (!(boolean) joResultadoHija.get("resultado")) {
                            return htTablas;
                        }
                    }

                } else {
                    // A failed insert or update stops the parent import before its children run,
                    // reporting the joined key values held in strIdTabla.
                    System.out.println("error en importacion");
                    logImportacion.escribirLog("importacionPos", (String) joResultadoImp.get("mensaje") + " en " + tabla + " id: " + strIdTabla, null);
                    joRespuesta.put("resultado", false);
                    joRespuesta.put("mensaje", joResultadoImp.get("mensaje") + " en " + tabla + " id: " + strIdTabla);
                    joRespuesta.put("codigoDB", joResultadoImp.get("codigoDB"));
                    jaRespuesta.add(joRespuesta);
                    htTablas.put("resultado", jaRespuesta);
                    return htTablas;
                }// actualizar el resultado final

            }// fin de hay mas registros en la tabla
        } else {
            // no hubo resultado o hubo error

            // borrar si se ha requerido ese tipo de respuesta
            if (blnBorrarTabla) {
                // With no remote rows (or a service error) and borrarTabla set, the local rows
                // matching the conditions are still deleted. A child table whose parent has no
                // remote children is therefore emptied for that parent.
                joParametros.put("tabla", tabla);
                joParametros.put("condiciones", jaCondicionesParametro);

                // borrar el registro
                try {
                    dataBase = new DataBase(((String) joLH.get("tipoBD")), ((String) joLH.get("nombreBD")), ((String) joLH.get("usuarioBD")), ((String) joLH.get("passwordBD")), ((String) joLH.get("hostBD")), ((Integer) joLH.get("puertoBD")));

                    joResultado = dataBase.eliminarRegistro(joParametros, true);
                    System.out.println("qrs - joResultado delete: " + joResultado.toString());
                } catch (Exception e) {
                    logImportacion.escribirLog("importacionPos", "Error en la conexion a Base de Datos", e);
                    joRespuesta.put("resultado", false);
                    joRespuesta.put("mensaje", "Error conectando a Base de Datos en eliminar tabla " + tabla);
                    joRespuesta.put("codigoDB", "5");
                    jaRespuesta.add(joRespuesta);
                    htTablas.put("resultado", jaRespuesta);
                    return htTablas;
                }

            }//borrar tabla
            // The service message is only logged; this branch falls through to the success result
            // below.
            logImportacion.escribirLog("importacionPos", (String) joResultado.get("mensaje") + " en " + tabla, null);
        }// fin de evaluar el resultado

        // Reached after all rows and their children were saved, or after the remote call returned
        // false, which is not treated as a failure here.
        joRespuesta.put("resultado", true);
        jaRespuesta.add(joRespuesta);
        htTablas.put("resultado", jaRespuesta);
        return htTablas;
    }// importar tablas padre

    /**
     * Reads a table's column names and types from information_schema.columns and maps each
     * database type to the type names used in column descriptors. It returns {resultado:true,
     * campos:[{campo, tipo, fuente}]} or resultado false with codigoDB "5" for a connection error
     * and "7" for a failed or bad lookup.
     */
    public JSONObject obtenerCamposTabla(String tabla) {

        JSONObject joParametros = new JSONObject();
        JSONObject joFuente = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        JSONObject joCampo = new JSONObject();
        JSONArray jaCondiciones = new JSONArray();
        JSONObject joCondicion = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joRespuesta = new JSONObject();

        joCampo.put("campo", "column_name");
        joCampo.put("tipo", "string");
        // One empty fuente object is shared by every descriptor built in this method.
        joCampo.put("fuente", joFuente);

        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "data_type");
        joCampo.put("tipo", "string");
        joCampo.put("fuente", joFuente);

        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "numeric_scale");
        joCampo.put("tipo", "int");
        joCampo.put("fuente", joFuente);

        jaCampos.add(joCampo);

        // Filters by table name only. The second condition pairs column_name with the pattern dg_%
        // and the operator not like, so names matching that pattern are left out of the column
        // list.
        joCondicion.put("campo", "table_name");
        joCondicion.put("valor", tabla);
        joCondicion.put("tipo", "string");
        joCondicion.put("operador", "=");

        jaCondiciones.add(joCondicion);

        joCondicion = new JSONObject();
        joCondicion.put("campo", "column_name");
        joCondicion.put("valor", "dg_%");
        joCondicion.put("tipo", "string");
        joCondicion.put("operador", " not like ");

        jaCondiciones.add(joCondicion);

        joParametros.put("tabla", "information_schema.columns");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);
        joParametros.put("groupBy", "");
        joParametros.put("orderBy", "");
        joParametros.put("orden", "");
        joParametros.put("limiteInicio", 0L);
        joParametros.put("cantidadRegistros", 0L);

        try {
            // datos para conexion en la base de datos
            licenciaHost = new LicenciaHostSinc();
            JSONObject joLH = licenciaHost.obtenerLicenciaSinc();

            DataBase dataBase = new DataBase(((String) joLH.get("tipoBD")), ((String) joLH.get("nombreBD")), ((String) joLH.get("usuarioBD")), ((String) joLH.get("passwordBD")), ((String) joLH.get("hostBD")), ((Integer) joLH.get("puertoBD")));
            joResultado = dataBase.listarTabla(joParametros);
        } catch (Exception e) {
            logImportacion.escribirLog("importacionPos", "Error en la conexion a la base de datos local " , e);
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en la conexion a la base de datos local");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        }

        if ((boolean) joResultado.get("resultado")) {
            JSONArray jaResultado = new JSONArray();
            jaResultado = (JSONArray) joResultado.get("jsonResultado");
            // Both arrays are sized to the number of returned columns; index i keeps each name
            // aligned with its mapped type.
            String[] strArrayCampos = new String[jaResultado.size()];
            String[] strArrayTipos = new String[jaResultado.size()];

            Iterator<JSONObject> joIterator = jaResultado.iterator();
            int i = 0;
            while (joIterator.hasNext()) {

                JSONObject joFila = joIterator.next();
                // A column_name equal to the text null aborts the whole lookup with codigoDB "7"
                // instead of returning a partial list.
                if (joFila.get("column_name").equals("null")) {
                    joRespuesta.put("resultado", false);
                    joRespuesta.put("mensaje", "Error obteniendo campos de la tabla: " + tabla);
                    joRespuesta.put("codigoDB", "7");
                    logImportacion.escribirLog("", "Error obteniendo campos de la tabla: " + tabla, null);

                    return joRespuesta;
                }
                strArrayCampos[i] = (String) joFila.get("column_name");
                // A data_type not listed here leaves the type slot null, so that column's
                // descriptor carries a null tipo.
                switch ((String) joFila.get("data_type")) {
                    case "character varying":
                    case "text":
                        strArrayTipos[i] = "string";
                        break;
                    case "integer":
                        strArrayTipos[i] = "int";
                        break;
                    case "numeric":
                        int intDecimales = 0;
                        try {
                            // Any failure to read numeric_scale as a string integer is logged and
                            // counted as 0 decimals. For example, numeric(12,2) has scale 2 and
                            // maps to double, while numeric(10,0) or an unreadable scale maps to
                            // long.
                            intDecimales = Integer.parseInt((String) joFila.get("numeric_scale"));
                        } catch (Exception e) {
                            logImportacion.escribirLog("importacionPos", "Error obteniendo decimales" , e);
                            e.printStackTrace();
                            intDecimales = 0;
                        }
                        if (intDecimales > 0) {
                            strArrayTipos[i] = "double";
                        } else {
                            strArrayTipos[i] = "long";
                        }
                        break;
                    case "bigint":
                        strArrayTipos[i] = "long";
                        break;
                    case "timestamp without time zone":
                        strArrayTipos[i] = "timestamp";
                        break;
                    case "date":
                        strArrayTipos[i] = "date";
                        break;
                    case "bytea":
                        strArrayTipos[i] = "bytea";
                        break;
                }//fin del switch
                i++;
            }
            // si está completo retorna el arreglo de campos con sus caracteristicas
            jaCampos = new JSONArray();

            // Rebuilds jaCampos from scratch, dropping the three metadata fields used for the
            // query and keeping one descriptor per table column.
            for (i = 0; i < strArrayCampos.length; i++) {
                joCampo = new JSONObject();
                joCampo.put("campo", strArrayCampos[i]);
                joCampo.put("tipo", strArrayTipos[i]);
                joCampo.put("fuente", joFuente);
                jaCampos.add(joCampo);

            }//for
        } else {
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error obteniendo campos de la tabla: " + tabla);
            joRespuesta.put("codigoDB", "7");
            return joRespuesta;
        }// if del resultado

        joRespuesta.put("resultado", true);
        joRespuesta.put("campos", jaCampos);

        return joRespuesta;
    }//obtener campos de la tabla

    /**
     * Reads id and fecha from the id 1 row of tabla and returns them in JSON instead of storing
     * them in the fields. It uses the same 20-second reconnect loop as
     * consultarProcesoImportacion. A missing row still gives resultado true with id 0, while a
     * connection failure gives resultado false with codigoDB "5".
     */
    public JSONObject consultarUltimaImportacion() {
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joProcesoImportacion = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
        JSONObject joFuente = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();

        jaCampos.add("id");                                                          // campos a consultar
        jaCampos.add("fecha");

        joCondicion.put("campo", "id");
        joCondicion.put("valor", "1");
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joParametros.put("tabla", this.getTabla());
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);

        // joProcesoImportacion only labels the request for the printout below; consultar receives
        // joParametros directly.
        joProcesoImportacion.put("accion", "consultar");                             // Acción que hará sobre la base de datos (insertar,consultar,actualizar,eliminar)
        joProcesoImportacion.put("jsonParametros", joParametros);                           // parametros es de tipo JSONObject

        System.out.println("jsonCodigoArticulo: " + joProcesoImportacion.toString());

        // datos para conexion en la base de datos

        try {
            licenciaHost = new LicenciaHostSinc();
            JSONObject joLH = licenciaHost.obtenerLicenciaSinc();

            DataBase dataBase = new DataBase(((String) joLH.get("tipoBD")), ((String) joLH.get("nombreBD")), ((String) joLH.get("usuarioBD")), ((String) joLH.get("passwordBD")), ((String) joLH.get("hostBD")), ((Integer) joLH.get("puertoBD")));

            // Same retry schedule as consultarProcesoImportacion: up to six further attempts 20
            // seconds apart, logged as attempts 2 to 7.
            if (!dataBase.isEstado()) {
                logImportacion.escribirLog("importacionPos", "Base de datos no conectada: intento 1", null);
                boolean blnConexionOK = false;
                int intIntentos = 0;
                while (!blnConexionOK && intIntentos < 6) {
                    try {
                        Thread.sleep(1000 * 20);
                    } catch (Exception e) {
                        logImportacion.escribirLog("importacionPos", "Error en try de reintento de conexion", e);
                    }
                    dataBase = new DataBase(((String) joLH.get("tipoBD")), ((String) joLH.get("nombreBD")), ((String) joLH.get("usuarioBD")), ((String) joLH.get("passwordBD")), ((String) joLH.get("hostBD")), ((Integer) joLH.get("puertoBD")));
                    if (!dataBase.isEstado()) {
                        logImportacion.escribirLog("importacionPos", "Base de datos no conectada: intento " + (intIntentos + 2), null);
                    } else {
                        logImportacion.escribirLog("importacionPos", "Base de datos conectada en el intento " + (intIntentos + 2), null);
                        blnConexionOK = true;
                    }
                    intIntentos++;
                }//while
                if (!blnConexionOK) {
                    logImportacion.escribirLog("importacionPos", "No fue posible establecer la conexion con la base de datos", null);
                    System.out.println("qrs - Base de datos no conectada");
                    joRespuesta.put("resultado", false);
                    joRespuesta.put("mensaje", "Sin conexion..: BD");
                    joRespuesta.put("codigoDB", "5");
                    return joRespuesta;
                }

            }//fin de conexion con base de datos
            joResultado = dataBase.consultar(joParametros, true);
            System.out.println("qrs - joResultado: " + joResultado.toString());
        } catch (Exception e) {
            logImportacion.escribirLog("importacionPos", "Error en la conexion a Base de Datos" , e);
            System.out.println("Error en la conexion a Base de Datos");
            e.printStackTrace();
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en la consulta");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        }

        // evalua el resultado
        if ((boolean) joResultado.get("resultado")) {
            // hay resultado en proceso importacion
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
            // id is parsed outside the try, so a non-numeric id string throws
            // NumberFormatException to the caller; fecha is copied unchanged.
            joRespuesta.put("id", Integer.parseInt((String) joSalidaConsulta.get("id")));
            joRespuesta.put("fecha", joSalidaConsulta.get("fecha"));

        } else {
            // With no row found, id is 0 and no fecha key is set, so callers must check id before
            // reading fecha.
            joRespuesta.put("id", 0);
        }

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
     * actualizarProcesoImportacion writes this value into the id 1 row, so set it before calling
     * that method.
     */
    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    /**
     * @return the tabla
     */
    public String getTabla() {
        return tabla;
    }

    /**
     * @param tabla the tabla to set
     */
    public void setTabla(String tabla) {
        this.tabla = tabla;
    }

}
