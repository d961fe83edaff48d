/*
 * Holds one row of the atributo_articulo_sap table and moves it between the POS and storage. Reads
 * go as JSON requests through the "general" operation of the synchronization web service, while
 * saves and deletes go straight to a DataBase built from the connection settings returned by
 * LicenciaHostSinc. Callers set idArticulo, and usually idAtributo, before calling.
 * consultarAtributoArticulo then fills the remaining fields in place, while listarAtributoArticulo
 * returns its rows in the response. Every method answers with a JSONObject whose "resultado" flag
 * is true on success; on failure it also carries "mensaje" and "codigoDB", with "5" meaning the
 * service or database could not be reached.
 */
package com.pos.db;

import com.pos.Pos.PosWSServiceLocatorSinc;
import com.pos.Pos.PosWSSinc;
import com.pos.util.LicenciaHostSinc;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Instance fields serve as both query input and query output, so one object is reused across calls
 * and keeps whatever the last consulta wrote into it.
 */
public class AtributoArticuloSap {
	/**
	 * Numeric fields default to 0 and text fields to the empty string, so an unset field is sent
	 * as "0" or "" rather than being left out of a request.
	 */
	private int id = 0;
	private int idAtributo = 0;
	private int idArticulo = 0;
	private String valor = "";
	private String descripcion = "";
	private String estado = "";

	/**
	 * dataBase and licenciaHost are replaced on every save or delete, so no connection is kept
	 * between calls.
	 */
	DataBase dataBase;
	LicenciaHostSinc licenciaHost;
	
	public AtributoArticuloSap() {
		
	}
	
	/**
	 * Requests id, valor, descripcion and estado for the row matching both the current idArticulo
	 * and idAtributo, then copies the answer into this object's fields; idArticulo and idAtributo
	 * themselves are never overwritten.
	 */
	public JSONObject consultarAtributoArticulo() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joAtrArt = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();

		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		jaCampos.add("id");
		jaCampos.add("valor");
		jaCampos.add("descripcion");
		jaCampos.add("estado");

		joCondicion.put("campo", "id_articulo");
		// Values travel as strings with a separate "tipo" tag, e.g. idArticulo 15 is sent as "15"
		// with tipo "int".
		joCondicion.put("valor", Integer.toString(getIdArticulo()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_atributo");
		joCondicion.put("valor", Integer.toString(getIdAtributo()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "atributo_articulo_sap");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		joAtrArt.put("accion", "consultar");
		joAtrArt.put("jsonParametros", joParametros);
		
		PosWSServiceLocatorSinc slWSPos = null;
		PosWSSinc posWS = null;
		try {
			slWSPos = new PosWSServiceLocatorSinc();
			posWS = slWSPos.getPosWSPort();
			// A failure in the locator, the remote call or the JSON parsing all land in the same
			// catch, which returns codigoDB "5" before any field is changed.
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joAtrArt.toString()));
			System.out.println("lpq - joResultado base_iva" + joResultado.toString());

		} catch (Exception e) {
			System.out.println("Error en la conexion a WebService");
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en web service");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;

		}

		if ((boolean) joResultado.get("resultado")) {
			// On success salidaConsulta is read as a single object, not an array, so only one
			// row's values are applied.
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			// The service returns id as text, so it is parsed, e.g. "42" becomes 42.
			this.setId(Integer.parseInt((String) joSalidaConsulta.get("id")));
			this.setValor((String) joSalidaConsulta.get("valor"));
			this.setDescripcion((String) joSalidaConsulta.get("descripcion"));
			this.setEstado((String) joSalidaConsulta.get("estado"));
			
			// The success response carries only the flag; callers read the loaded values through
			// the getters.
			joRespuesta.put("resultado",  true);
		}
		else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Sin registros");
			// Any unsuccessful answer is reported as "Sin registros" with codigoDB "3", discarding
			// the service's own message and code.
			joRespuesta.put("codigoDB", "3");
		}
		
		return joRespuesta;
	}

	/**
	 * Filters only on id_articulo, so it returns every attribute row of the article, ordered by
	 * id, as a JSON array instead of loading fields.
	 */
	public JSONObject listarAtributoArticulo() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joAA = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joResultTabla = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();

		JSONArray jaCampos = new JSONArray();
		JSONArray jaAA = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		PosWSServiceLocatorSinc slWSPos = null;
		PosWSSinc posWS = null;

		// id
		joCampo.put("campo", "id");
		joCampo.put("tipo", "int");
		// The same empty joFuente object is placed in all six column descriptors.
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		// id_atributo
		joCampo = new JSONObject();
		joCampo.put("campo", "id_atributo");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		// id_articulo
		joCampo = new JSONObject();
		joCampo.put("campo", "id_articulo");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		// valor
		joCampo = new JSONObject();
		joCampo.put("campo", "valor");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		// descripcion
		joCampo = new JSONObject();
		joCampo.put("campo", "descripcion");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		// estado
		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		// Unlike consultar, idAtributo plays no part in the filter here.
		joCondicion.put("campo", "id_articulo");
		joCondicion.put("valor", Integer.toString(getIdArticulo()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "atributo_articulo_sap");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "id");
		joParametros.put("orden", "");
		// limiteInicio and cantidadRegistros are stored as Long values in the request.
		joParametros.put("limiteInicio", 0L);
		joParametros.put("cantidadRegistros", 0L);

		joAA.put("accion", "listarTabla");
		joAA.put("jsonParametros", joParametros);
		System.out.println("lpq - joAtributoArticulo: " + joAA.toString());
		
		try {
			slWSPos = new PosWSServiceLocatorSinc();
			posWS = slWSPos.getPosWSPort();
			joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joAA.toString()));
			System.out.println("lpq - jsonResultado: " + joResultado.toString());
		} catch (Exception e) {
			System.out.println("Error en conexion a WebService atributo_articulo_sap");
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en webService listar atributo_articulo_sap");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}

		if (((boolean) joResultado.get("resultado"))) {
			JSONArray jaResultado = new JSONArray();
			// Rows arrive in the jsonResultado array, each with every column as a string.
			jaResultado = (JSONArray) joResultado.get("jsonResultado");
			Iterator joIterator = jaResultado.iterator();

			while (joIterator.hasNext()) {
				JSONObject joFila = (JSONObject) joIterator.next();

				joAA = new JSONObject();
				// Numeric columns are parsed and keys are renamed to camelCase, e.g.
				// {"id":"7","id_atributo":"2","id_articulo":"15"} becomes
				// {"id":7,"idAtributo":2,"idArticulo":15}.
				joAA.put("id", Integer.parseInt((String) joFila.get("id")));
				joAA.put("idAtributo", Integer.parseInt((String) joFila.get("id_atributo")));
				joAA.put("idArticulo", Integer.parseInt((String) joFila.get("id_articulo")));
				joAA.put("valor", (String) joFila.get("valor"));
				joAA.put("descripcion", (String) joFila.get("descripcion"));
				joAA.put("estado", (String) joFila.get("estado"));

				jaAA.add(joAA);
			}

			joRespuesta.put("resultado", true);
			// Rows are returned under "jaResultado"; an empty jsonResultado still yields true with
			// an empty array.
			joRespuesta.put("jaResultado", jaAA);
			return joRespuesta;
		} else {
			System.out.println("sin registros");
			joRespuesta.put("resultado", false);
			// Here, unlike consultar, the service's message is kept, with the method name
			// appended, and its codigoDB is passed through unchanged.
			joRespuesta.put("mensaje", joResultado.get("mensaje") + " listarAtributoArticulo");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
			return joRespuesta;
		}
	}

	/**
	 * Builds a save request carrying all six fields, including the current id, plus a lookup of
	 * rows matching this idAtributo and idArticulo, and hands both to DataBase.grabarGeneral on
	 * the local database instead of the web service.
	 */
	public JSONObject grabarAtributoArticulo() {
		JSONObject joAtrArt = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joAA = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();

		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		PosWSServiceLocatorSinc slWSPos = null;
		PosWSSinc posWS = null;

		// id
		joCampo.put("campo", "id");
		joCampo.put("valor", Integer.toString(getId()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);

		// id_atributo
		joCampo = new JSONObject();
		joCampo.put("campo", "id_atributo");
		joCampo.put("valor", Integer.toString(getIdAtributo()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);

		// id_articulo
		joCampo = new JSONObject();
		joCampo.put("campo", "id_articulo");
		joCampo.put("valor", Integer.toString(getIdArticulo()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);

		// valor
		joCampo = new JSONObject();
		joCampo.put("campo", "valor");
		joCampo.put("valor", getValor());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);

		// descripcion
		joCampo = new JSONObject();
		joCampo.put("campo", "descripcion");
		joCampo.put("valor", getDescripcion());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);

		// estado
		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("valor", getEstado());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);

		joAA.put("tabla", "atributo_articulo_sap");
		joAA.put("camposAccion", jaCamposAccion);
		// retornaId is requested as true for the principal action.
		joAA.put("retornaId", true);
		// condicion
		joCondicion.put("campo", "id_atributo");
		joCondicion.put("valor", Integer.toString(getIdAtributo()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_articulo");
		joCondicion.put("valor", Integer.toString(getIdArticulo()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joConsulta.put("tabla", "atributo_articulo_sap");
		joConsulta.put("condiciones", jaCondiciones);

		jaConsulta.add(joConsulta);

		jaAcciones.add(joAA);

		// jsonConsulta and jsonPrincipal are both arrays, each holding a single entry for this
		// table.
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);

		// This wrapper is only printed to the console; grabarGeneral receives joParametros
		// directly.
		joAtrArt.put("accion", "grabar");
		joAtrArt.put("jsonParametros", joParametros);
		
		System.out.println("lpq - atributoarticulo: " + joAtrArt.toString());

		try {
			licenciaHost = new LicenciaHostSinc();

			// Connection settings are read from the license on every call; puertoBD is cast to
			// Integer and the other settings to String.
			JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
			
			dataBase = new DataBase((String) joLH.get("tipoBD"), 
									(String) joLH.get("nombreBD"), 
									(String) joLH.get("usuarioBD"), 
									(String) joLH.get("passwordBD"), 
									(String) joLH.get("hostBD"),
									(Integer) joLH.get("puertoBD"));
			// Any exception while reading the license, building DataBase or saving returns
			// codigoDB "5" with a database-connection message.
			joResultado = dataBase.grabarGeneral(joParametros, true);
		} catch (Exception e) {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en conexion a Base de datos grabando atributo_articulo_sap");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		
		if (((boolean) joResultado.get("resultado"))) {
			joRespuesta.put("resultado", true);
		} else {
			joRespuesta.put("resultado", false);
			// Database failures pass on the returned mensaje, with the table name appended, and
			// its codigoDB.
			joRespuesta.put("mensaje", joResultado.get("mensaje") + "  atributo_articulo_sap");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		return joRespuesta;
	}

	/**
	 * Deletes by id_articulo alone, so every attribute row of the article is removed regardless of
	 * idAtributo or id.
	 */
	public JSONObject eliminarAtributoArticulo() {

		JSONObject joCondicion = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joAtrArt = new JSONObject();

		JSONArray jaCondiciones = new JSONArray();

		PosWSServiceLocatorSinc slWSPos = null;
		PosWSSinc posWS = null;

		joCondicion.put("campo", "id_articulo");
		joCondicion.put("valor", Integer.toString(getIdArticulo()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "atributo_articulo_sap");
		joParametros.put("condiciones", jaCondiciones);

		joAtrArt.put("accion", "eliminar");
		joAtrArt.put("jsonParametros", joParametros);
		System.out.println("lpq - JsonEliminar AtributoArticulo: "+joAtrArt.toString());
		try {

			licenciaHost = new LicenciaHostSinc();

			JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
			
			// Uses the same license-based connection setup as grabarAtributoArticulo.
			dataBase = new DataBase((String) joLH.get("tipoBD"), 
									(String) joLH.get("nombreBD"), 
									(String) joLH.get("usuarioBD"), 
									(String) joLH.get("passwordBD"), 
									(String) joLH.get("hostBD"),
									(Integer) joLH.get("puertoBD"));
			
			joResultado = dataBase.eliminarRegistro(joParametros, true);
		
			} catch (Exception e) {
			// Any exception here also returns codigoDB "5", before joResultado is read.
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en web service eliminando atributo");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		// Success is taken from the "resultado" flag of eliminarRegistro's answer; its other keys
		// are used only on failure.
		if (((boolean) joResultado.get("resultado"))) {
			joRespuesta.put("resultado", true);
		} else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", joResultado.get("mensaje") + "  atributo");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}

		return joRespuesta;

	}

	public int getId() {
		return id;
	}

	public int getIdAtributo() {
		return idAtributo;
	}

	public int getIdArticulo() {
		return idArticulo;
	}

	public String getValor() {
		return valor;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getEstado() {
		return estado;
	}

	/**
	 * Setters store values without checks; consultarAtributoArticulo uses them to load service
	 * data into this object.
	 */
	public void setId(int id) {
		this.id = id;
	}

	public void setIdAtributo(int idAtributo) {
		this.idAtributo = idAtributo;
	}

	public void setIdArticulo(int idArticulo) {
		this.idArticulo = idArticulo;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

}
