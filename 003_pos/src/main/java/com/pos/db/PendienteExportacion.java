/*
 * Keeps one row of the pendiente_exportacion table in memory and reads or writes that row. A row
 * points at a record in another table (tabla, campo_id, tipo_id, id_tabla) and links an origin
 * host to its parent host. Callers fill the fields with setters, then call a method. The method
 * builds a JSON request from the fields and sends it either to the PosWSSinc web service or to a
 * local DataBase opened with the settings from LicenciaHostSinc. The result is wrapped in a
 * JSONObject with "resultado", plus "mensaje" and "codigoDB" when it fails.
 * prepararPendienteExportacion sets the host ids itself before it calls
 * grabarPendienteExportacion.
 */
package com.pos.db;

import com.pos.Pos.PosWSServiceLocatorSinc;
import com.pos.Pos.PosWSSinc;
import com.pos.util.LicenciaHostSinc;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class PendienteExportacion {
	
	/**
	 * Key of the row. 0 means unset, and then listarPendienteExportacion adds no id filter.
	 */
	private int id = 0;
	private int idHostOrigen = 0;
	private int idHostPadre = 0;
	private String tabla = "";
	private String campoId = "";
	private String tipoId = "";
	private String idTabla = "";
	/**
	 * Kept as text and sent with type "timestamp" when written. The receiving side parses it.
	 */
	private String fechaEvento = "";
	private String fechaExportacion = "";
	private String estado = "";
	private String observacion = "";
	private String accion = "";
	
	/**
	 * When true, grabar and actualizar go through the web service instead of the local database.
	 * listarPendienteExportacion never reads this flag.
	 */
	private boolean blnSincronizacionRemota = false;
	
	/**
	 * Replaced by a new instance in each method that uses it. It supplies the database settings
	 * and the parent host id.
	 */
	LicenciaHostSinc licenciaHost;
	/**
	 * Set only by prepararPendienteExportacion. It holds the parent host looked up there.
	 */
	Host host;
	
	/**
	 * Inserts a new row built from nine fields and returns the generated id under "id".
	 * fechaExportacion and observacion are not sent, so they start with whatever the table gives
	 * them.
	 */
	public JSONObject grabarPendienteExportacion()
	{
		JSONObject joPendienteExportacion = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joPE = new JSONObject();
		JSONObject joParametros = new JSONObject();
		
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();
		
		PosWSServiceLocatorSinc slWSPos = null;
		PosWSSinc posWS = null;
		// armamos el formato del Json agregando la accion requerida
		joCampo.put("campo", "id_host_origen"); 				
		// Every "valor" in the payload is text, including ints. The "tipo" key carries the column
		// type next to it.
		joCampo.put("valor", Integer.toString(getIdHostOrigen()));		
		joCampo.put("tipo", "int");			
		jaCamposAccion.add(joCampo);	
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_host_padre");
		joCampo.put("valor", Integer.toString(getIdHostPadre()));
		joCampo.put("tipo", "int");	
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "tabla");
		joCampo.put("valor", getTabla());
		joCampo.put("tipo", "string");	
		jaCamposAccion.add(joCampo);
									
		joCampo = new JSONObject();
		joCampo.put("campo", "campo_id");
		joCampo.put("valor", getCampoId());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "tipo_id");
		joCampo.put("valor", getTipoId());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_tabla");
		joCampo.put("valor", getIdTabla());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "fecha_evento");
		joCampo.put("valor", getFechaEvento());
		joCampo.put("tipo", "timestamp");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("valor", getEstado());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "accion");
		joCampo.put("valor", getAccion());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
					
		// retornaId asks for the generated key. The result reads it back as "claveGenerada"
		// further down.
		joPE.put("tabla", "pendiente_exportacion");
		joPE.put("camposAccion", jaCamposAccion);
		joPE.put("retornaId", true);
				
		// jsonConsulta carries a single empty object. The data goes in jsonPrincipal, which here
		// is an array holding one action.
		jaConsulta.add(joConsulta);
		jaAcciones.add(joPE);
							
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);
				
		// This envelope is serialized only for the web service. The local branch passes
		// joParametros straight to grabarGeneral.
		joPendienteExportacion.put("accion", "grabar");
		joPendienteExportacion.put("jsonParametros", joParametros);
		
		if(blnSincronizacionRemota)
		{
			try {
				slWSPos = new PosWSServiceLocatorSinc();				
				posWS = slWSPos.getPosWSPort();			
				// The service is called with the name "general" and the envelope as a string. The
				// reply is parsed with json-simple. A reply that is not a JSON object throws
				// ClassCastException, which is caught below.
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joPendienteExportacion.toString()));				
				System.out.println("lpq - joResultado grabar pendiente_exportacion: "+joResultado.toString());
			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService grabar pendiente_exportacion");
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la conexion a WebService en grabar pendiente_exportacion");
				// "5" marks a connection-level failure in both branches. This keeps it apart from
				// the codigoDB values passed through from the database result.
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}
		}
		else
		{
			try {
				licenciaHost = new LicenciaHostSinc();
				JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
				// Connection settings come from the license JSON. puertoBD must be stored as an
				// Integer, because a Long or String there makes the cast throw and lands in the
				// catch.
				DataBase dataBase = new DataBase((String) joLH.get("tipoBD"),
						(String) joLH.get("nombreBD"),
						(String) joLH.get("usuarioBD"),
						(String) joLH.get("passwordBD"),
						(String) joLH.get("hostBD"),
						(int) joLH.get("puertoBD"));
				joResultado = dataBase.grabarGeneral(joParametros, true);	
				System.out.println("lpq - joResultado grabar pendiente_exportacion: "+joResultado.toString());
			} catch (Exception e) {
				System.out.println("lpq - error en conexiona Webservice: grabando pendiente_exportacion");
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error grabando");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}
		}
		
		// Both branches must produce a Boolean "resultado". This cast sits outside the try blocks,
		// so an exception here reaches the caller.
		if((boolean) joResultado.get("resultado"))
		{
			joRespuesta.put("resultado", true);
			// The key goes through toString before parseInt, so a numeric or text key both work.
			// For example, 17L becomes "17" and then 17.
			joRespuesta.put("id", Integer.parseInt(joResultado.get("claveGenerada").toString()));
		}
		else
		{
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error grabando");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		
		return joRespuesta;
	}
	
	/**
	 * Updates fecha_exportacion, estado and observacion on the row whose id equals getId(). Call
	 * setId first. With id 0 the condition becomes id = 0.
	 */
	public JSONObject actualizarFechaExportacionPendienteExportacion()
	{
		JSONObject joPendienteExportacion = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joPE = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		
		JSONObject joResultado = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		PosWSServiceLocatorSinc slWSPos = null;
		PosWSSinc posWS = null;
		// armamos el formato del Json agregando la accion requerida
		joCampo = new JSONObject();
		joCampo.put("campo", "fecha_exportacion");
		joCampo.put("valor", getFechaExportacion());
		joCampo.put("tipo", "timestamp");	
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("valor", getEstado());
		joCampo.put("tipo", "string");	
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "observacion");
		joCampo.put("valor", getObservacion());
		joCampo.put("tipo", "string");	
		jaCamposAccion.add(joCampo);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id");
		// The id is sent as text with tipo "int", like the values in grabar.
		joCondicion.put("valor", Integer.toString(getId()));
		joCondicion.put("tipo", "int");	
		joCondicion.put("operador", "=");	
		jaCondiciones.add(joCondicion);			
		
		joPE.put("tabla", "pendiente_exportacion");
		joPE.put("camposAccion", jaCamposAccion);
		// Unlike grabar, the update carries a "condiciones" array that limits which rows change.
		joPE.put("condiciones", jaCondiciones);
		
		jaConsulta.add(joConsulta);		
		
		joParametros.put("jsonConsulta", jaConsulta);
		// Here jsonPrincipal is the single action object, not an array as in grabar. The shape
		// each receiver expects is not interchangeable.
		joParametros.put("jsonPrincipal", joPE);
				
		// The envelope is serialized only for the remote call. The local branch sends joParametros
		// to actualizarGeneral.
		joPendienteExportacion.put("accion", "actualizar");
		joPendienteExportacion.put("jsonParametros", joParametros);
		
		if(blnSincronizacionRemota)
		{
			try {
				slWSPos = new PosWSServiceLocatorSinc();				
				posWS = slWSPos.getPosWSPort();			
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joPendienteExportacion.toString()));				
				System.out.println("lpq - joResultado actualizar pendiente_exportacion: "+joResultado.toString());
			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService actualizar pendiente_exportacion");
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la conexion a WebService en actualizar pendiente_exportacion");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}
		}
		else
		{
			try {
				licenciaHost = new LicenciaHostSinc();
				JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
				DataBase dataBase = new DataBase((String) joLH.get("tipoBD"),
						(String) joLH.get("nombreBD"),
						(String) joLH.get("usuarioBD"),
						(String) joLH.get("passwordBD"),
						(String) joLH.get("hostBD"),
						(int) joLH.get("puertoBD"));
				joResultado = dataBase.actualizarGeneral(joParametros, true);	
				System.out.println("lpq - joResultado actualizar pendiente_exportacion: "+joResultado.toString());
			} catch (Exception e) {
				System.out.println("lpq - error en conexiona Webservice: actualizando pendiente_exportacion");
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error grabando");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}
		}
		
		if((boolean) joResultado.get("resultado"))
		{
			joRespuesta.put("resultado", true);
		}
		else
		{
			joRespuesta.put("resultado", false);
			// On failure the mensaje from the result is passed on, where grabar uses fixed text.
			joRespuesta.put("mensaje", joResultado.get("mensaje"));
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		
		return joRespuesta;
	}
	
	/**
	 * Runs a query on pendiente_exportacion and returns the rows as camelCase objects under
	 * "jaResultado". Each field holding a non-default value becomes an equality filter.
	 */
	public JSONObject listarPendienteExportacion()
	{
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		
		JSONObject joPE = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joCampo = new JSONObject();
		// One empty joFuente instance is shared by every column entry. The columns carry no source
		// table beyond "tabla".
		JSONObject joFuente = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaPE = new JSONArray();
		
		joCampo.put("campo", "id");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);	
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();		
		joCampo.put("campo", "id_host_origen");	
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);	
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();	
		joCampo.put("campo", "id_host_padre");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();		
		joCampo.put("campo", "tabla");	
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);	
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_tabla");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "campo_id");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "tipo_id");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();		
		joCampo.put("campo", "id_tabla");	
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);	
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "fecha_evento");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "accion");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		// Filters are added only for set values: ints above 0 and strings with length above 0. For
		// example, idHostOrigen 3 and tabla "venta" give two conditions and leave the others out.
		if(getId() > 0)
		{
			joCondicion = new JSONObject();
			joCondicion.put("campo", "id");
			joCondicion.put("valor", Integer.toString(getId()));
			joCondicion.put("tipo", "int");	
			joCondicion.put("operador", "=");	
			jaCondiciones.add(joCondicion);
		}
		
		if(getIdHostOrigen() > 0)
		{
			joCondicion = new JSONObject();
			joCondicion.put("campo", "id_host_origen");
			joCondicion.put("valor", Integer.toString(getIdHostOrigen()));
			joCondicion.put("tipo", "int");	
			joCondicion.put("operador", "=");	
			jaCondiciones.add(joCondicion);
		}
		
		if(getIdHostPadre() > 0)
		{
			joCondicion = new JSONObject();
			joCondicion.put("campo", "id_host_padre");
			joCondicion.put("valor", Integer.toString(getIdHostPadre()));
			joCondicion.put("tipo", "int");	
			joCondicion.put("operador", "=");	
			jaCondiciones.add(joCondicion);
		}
			
		// The string fields must not be null, because length() is called on them directly. The
		// setters accept null, and null here throws NullPointerException.
		if(getTabla().length() > 0)
		{
			joCondicion = new JSONObject();
			joCondicion.put("campo", "tabla");
			joCondicion.put("valor", getTabla());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "=");	
			jaCondiciones.add(joCondicion);
		}
		
		if(getCampoId().length() > 0)
		{
			joCondicion = new JSONObject();
			joCondicion.put("campo", "campo_id");
			joCondicion.put("valor", getCampoId());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "=");	
			jaCondiciones.add(joCondicion);
		}
			
		if(getIdTabla().length() > 0)
		{
			joCondicion = new JSONObject();
			joCondicion.put("campo", "id_tabla");
			joCondicion.put("valor", getIdTabla());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "=");	
			jaCondiciones.add(joCondicion);
		}
		// The date filter is added only when the field holds the literal text "null". The
		// condition then pairs the column with the operator " is " and the value "null". The
		// default "" adds no date filter.
		if(getFechaExportacion().equals("null"))
		{
			joCondicion = new JSONObject();
			joCondicion.put("campo", "fecha_exportacion");
			joCondicion.put("valor", getFechaExportacion());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", " is ");	
			jaCondiciones.add(joCondicion);
		}					

		joParametros.put("tabla", "pendiente_exportacion");		
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		// Sorted by id, starting at offset 0 with 50 rows. Each call returns at most the first 50
		// matching rows.
		joParametros.put("orderBy", "id");
		joParametros.put("orden", "");
		// cantidad de registros que le indica cuantos registros saltarse, dependiendo del numero de pagina
		joParametros.put("limiteInicio", 0L);
		// numero de registros por pagina
		joParametros.put("cantidadRegistros", 50L);
		
		joPE.put("accion", "listarTabla");
		joPE.put("jsonParametros", joParametros);
		
		// Logs the wrapped request, although only joParametros is sent below.
		System.out.println("lpq - joPE: "+joPE.toString());
		
			// Always queries the local database; there is no web service branch.
			try {
				licenciaHost = new LicenciaHostSinc();
				JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
				DataBase dataBase = new DataBase((String) joLH.get("tipoBD"),
						(String) joLH.get("nombreBD"),
						(String) joLH.get("usuarioBD"),
						(String) joLH.get("passwordBD"),
						(String) joLH.get("hostBD"),
						(int) joLH.get("puertoBD"));
				joResultado = dataBase.listarTabla(joParametros);
				System.out.println("lpq - joResultado listarPendienteExportacion: "+joResultado.toString());
			} catch (Exception e) {
				System.out.println("lpq - error en conexion a base de datos: listarPendienteExportacion");
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexion a base de datos: listarPendienteExportacion");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}
		
		// Any false "resultado" from listarTabla becomes "Sin registros" with codigoDB "4". The
		// database's own mensaje is dropped.
		if((boolean) joResultado.get("resultado"))
		{
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray) joResultado.get("jsonResultado");
			// listarTabla is expected to return each row as a JSONObject with every value as a
			// String. The casts below rely on that.
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			
			while(joIterator.hasNext())
		    {
				JSONObject joFila = joIterator.next();
				joPE = new JSONObject();
				// Numeric columns are parsed from text. A null or non-numeric value throws
				// NumberFormatException out of the method, because this code is not inside the
				// try.
				joPE.put("id", Integer.parseInt((String)joFila.get("id")));
				joPE.put("idHostOrigen", Integer.parseInt((String)joFila.get("id_host_origen")));
				joPE.put("idHostPadre", Integer.parseInt((String)joFila.get("id_host_padre")));
				joPE.put("tabla", (String)joFila.get("tabla"));
				joPE.put("campoId", (String)joFila.get("campo_id"));
				joPE.put("tipoId", (String)joFila.get("tipo_id"));
				joPE.put("idTabla", (String)joFila.get("id_tabla"));
				joPE.put("fechaEvento", (String)joFila.get("fecha_evento"));
				joPE.put("estado", (String)joFila.get("estado"));
				// Output keys match the setter names, so a caller can copy each row back into a
				// PendienteExportacion.
				joPE.put("accion", (String)joFila.get("accion"));
				
				jaPE.add(joPE);
			}
			joRespuesta = new JSONObject();
			joRespuesta.put("resultado", true);
			joRespuesta.put("jaResultado", jaPE);
		}
		else
		{	
			System.out.println("sin registros");
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Sin registros");
			joRespuesta.put("codigoDB", "4");
		}
		
		return joRespuesta;
	}
	
	/**
	 * Records a pending export for the host above the licensed host, then inserts it through
	 * grabarPendienteExportacion. tabla, campoId, tipoId, idTabla, estado, accion and the sync
	 * flag must already be set by the caller.
	 */
	public JSONObject prepararPendienteExportacion()
	{
		JSONObject joRespuesta = new JSONObject();		
		
		licenciaHost = new LicenciaHostSinc();
		// Called for its effect on licenciaHost. The returned JSON is not used; getIdHostPadre
		// reads what it loaded.
		licenciaHost.obtenerLicenciaSinc();
		
		if(licenciaHost.getIdHostPadre() == 0)
		{
			// A missing parent counts as success with codigoDB "4", not as an error. Callers can
			// treat "nothing to send upward" as normal.
			joRespuesta.put("resultado", true);
			joRespuesta.put("mensaje", "No hay host en nivel superior");
			joRespuesta.put("codigoDB", "4");
			return joRespuesta;					
		}
		
		host = new Host();
		host.setId(licenciaHost.getIdHostPadre());
		// Loads the parent host so its own parent id can be read.
		host.consultarHost();
		
		
		// The chain needs two levels above the license. If the parent has no parent, nothing is
		// recorded.
		if(host.getIdPadre() == 0)
		{
			joRespuesta.put("resultado", true);
			joRespuesta.put("mensaje", "No hay host en nivel superior");
			joRespuesta.put("codigoDB", "4");
			return joRespuesta;					
		}
		
		// The origin becomes the license's parent host and the target becomes that host's parent.
		// For example, license parent 3 whose parent is 1 gives origen 3 and padre 1.
		setIdHostOrigen(host.getId());
		setIdHostPadre(host.getIdPadre());
		setFechaEvento(fechaEvento);
		
		JSONObject joResultadoPS = grabarPendienteExportacion();
		
		// A failed insert result is returned unchanged to the caller.
		if(!(boolean)joResultadoPS.get("resultado"))
		{
			return joResultadoPS;					
		}	
				
		// On success a fresh object with only "resultado" is returned, so the new id from grabar
		// is not passed on.
		joRespuesta = new JSONObject();
		joRespuesta.put("resultado", true);
		
		return joRespuesta;
	}
	// SET y GET de la clase
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIdHostOrigen() {
		return idHostOrigen;
	}

	public void setIdHostOrigen(int idHostOrigen) {
		this.idHostOrigen = idHostOrigen;
	}

	public int getIdHostPadre() {
		return idHostPadre;
	}

	public void setIdHostPadre(int idHostPadre) {
		this.idHostPadre = idHostPadre;
	}

	public String getTabla() {
		return tabla;
	}

	public void setTabla(String tabla) {
		this.tabla = tabla;
	}

	public String getCampoId() {
		return campoId;
	}

	public void setCampoId(String campoId) {
		this.campoId = campoId;
	}

	public String getTipoId() {
		return tipoId;
	}

	public void setTipoId(String tipoId) {
		this.tipoId = tipoId;
	}

	public String getIdTabla() {
		return idTabla;
	}

	public void setIdTabla(String idTabla) {
		this.idTabla = idTabla;
	}

	public String getFechaEvento() {
		return fechaEvento;
	}

	public void setFechaEvento(String fechaEvento) {
		this.fechaEvento = fechaEvento;
	}

	public String getFechaExportacion() {
		return fechaExportacion;
	}

	public void setFechaExportacion(String fechaExportacion) {
		this.fechaExportacion = fechaExportacion;
	}

	public String getEstado() {
		return estado;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getObservacion() {
		return observacion;
	}

	public void setObservacion(String observacion) {
		this.observacion = observacion;
	}

	public String getAccion() {
		return accion;
	}

	public void setAccion(String accion) {
		this.accion = accion;
	}

	public boolean isBlnSincronizacionRemota() {
		return blnSincronizacionRemota;
	}

	/**
	 * Set this before grabar or actualizar to choose the web service. prepararPendienteExportacion
	 * passes the flag on through its call to grabar.
	 */
	public void setBlnSincronizacionRemota(boolean blnSincronizacionRemota) {
		this.blnSincronizacionRemota = blnSincronizacionRemota;
	}
}
