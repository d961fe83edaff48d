/*
 * Loads and saves rows of the lista_precio_articulo table, with each object holding one row: list
 * id, article id, presentation id, quantity threshold, price, description and state. Every
 * operation builds a JSON request of table, fields and conditions from the current field values
 * and reads the till licence through LicenciaCaja. When conexionCaja is "BD" it runs the request
 * on a DataBase built from the licence's connection data; otherwise it wraps it with an accion,
 * sends it to the PosWS web service under "general" and parses the reply. Replies are read through
 * their "resultado" flag and their "salidaConsulta" object, whose values arrive as strings and are
 * parsed back into the fields. buscarPrecioListaPrecioArticulo first calls
 * buscarCantidadListaPrecioArticulo to pick the quantity tier, so list, article and quantity must
 * be set before calling it.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;
import com.pos.util.UtilNumero;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * The object is both query input and output: callers set the key fields, call a lookup, then read
 * the fields it filled.
 */
public class ListaPrecioArticulo {

	/**
	 * Primary key of the row; it is the only condition in consultarListaPrecioArticulo and is
	 * filled by the other lookups.
	 */
	private int id = 0;
	private int idListaPrecio = 0;
	private int idArticulo = 0;
	private int idPresentacion = 0;
	/**
	 * In the price and quantity lookups this is the requested amount, compared against stored
	 * thresholds with <=; consultarListaPrecioArticulo and buscarListaPrecioArticulo overwrite it
	 * with the stored threshold.
	 */
	private double cantidad = 0;
	private double precio = 0;
	private String descripcion = "";
	private String estado = "";

	 /**
	  * Replaced with a new LicenciaCaja at the start of every operation, so it only holds the
	  * instance from the latest call.
	  */
	 LicenciaCaja licenciaCaja;

	/**
	 * Fills every field except id from the row whose id equals getId(). If the web service call
	 * fails, the method returns with the fields unchanged. When "resultado" is not "true" it
	 * prints "sin registros" and leaves the fields as they were.
	 */
	@SuppressWarnings("unchecked")
	public void consultarListaPrecioArticulo() {

		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joLstPrcArt = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();

		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		// The reply's salidaConsulta is read below with these same keys, so renaming a field here
		// needs the matching get changed.
		jaCampos.add("id_lista_precio");
		jaCampos.add("id_articulo");
		jaCampos.add("id_presentacion");
		jaCampos.add("cantidad");
		jaCampos.add("precio");
		jaCampos.add("descripcion");
		jaCampos.add("estado");
		
		joCondicion.put("campo", "id");
		// Condition values travel as strings with a separate "tipo", so the int is converted with
		// Integer.toString.
		joCondicion.put("valor", Integer.toString(this.getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "lista_precio_articulo");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joLstPrcArt.put("accion", "consultar");
		joLstPrcArt.put("jsonParametros", joParametros);

		System.out.println("lpq - joListaPrecioArticulo: " + joLstPrcArt.toString());
		
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();

		// The database branch is passed only joParametros, while the web service gets the whole
		// joLstPrcArt with its "accion"; both carry the same table, fields and conditions.
		if(joLC.get("conexionCaja").equals("BD")) {
		try {

			// Connection settings come straight from the licence object; puertoBD is cast to int,
			// so the licence must hold it as an Integer.
			DataBase dataBase = new DataBase(
					(String) joLC.get("tipoBD"), 
					(String) joLC.get("nombreBD"),
					(String) joLC.get("usuarioBD"), 
					(String) joLC.get("passwordBD"),
					(String) joLC.get("hostBD"), 
					(int)    joLC.get("puertoBD"));
			
			joResultado = dataBase.consultar(joParametros, true);
			System.out.println("lpq - joResultado consultarListaPrecioArticulo: " + joResultado.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		} else {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;

			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				JSONParser parser = new JSONParser();
				// The service answers with JSON text. Any failure here, including a parse error or
				// a reply that is not an object, is caught and ends the method early.
				joResultado = (JSONObject) parser.parse(posWS.WSPos("general", joLstPrcArt.toString()));
				
				System.out.println("lpq - jsonResultado consultarListaPrecioArticulo: " + joResultado.toString());
			} catch (Exception e) {
				System.out.println("Error en conexion a WebService articulo");
				e.printStackTrace();
				return;
			}
			
		}

		// Calling toString on the flag accepts both a Boolean true and the string "true".
		if (joResultado.get("resultado").toString().equals("true")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");

			// Each value is expected as a string; Integer.parseInt and Double.parseDouble throw on
			// a missing or non-numeric value, and that is not caught here.
			this.setIdListaPrecio(Integer.parseInt((String) joSalidaConsulta.get("id_lista_precio")));
			this.setIdArticulo(Integer.parseInt((String) joSalidaConsulta.get("id_articulo")));
			this.setIdPresentacion(Integer.parseInt((String) joSalidaConsulta.get("id_presentacion")));
			this.setCantidad((double) Double.parseDouble((String) joSalidaConsulta.get("cantidad")));
			this.setPrecio((double) Double.parseDouble((String) joSalidaConsulta.get("precio")));
			this.setDescripcion((String) joSalidaConsulta.get("descripcion"));
			this.setEstado((String) joSalidaConsulta.get("estado"));

		} else {
			System.out.println("sin registros");
		}

	}

	/**
	 * Finds the row for the list, article and presentation currently set and copies its id,
	 * quantity, price, description and state into this object. The fields keep their values when
	 * resultado is not "true" or the web service call fails.
	 */
	@SuppressWarnings("unchecked")
	public void buscarListaPrecioArticulo() {

		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joLstPrcArt = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();

		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		jaCampos.add("id");
		jaCampos.add("cantidad");
		jaCampos.add("precio");
		jaCampos.add("descripcion");
		jaCampos.add("estado");

		
		// Each condition is a fresh JSONObject; reusing joCondicion would leave the array holding
		// the same object three times.
		joCondicion.put("campo", "id_lista_precio");
		joCondicion.put("valor", Integer.toString(this.getIdListaPrecio()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_articulo");
		joCondicion.put("valor", Integer.toString(this.getIdArticulo()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_presentacion");
		joCondicion.put("valor", Integer.toString(this.getIdPresentacion()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "lista_precio_articulo");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joLstPrcArt.put("accion", "consultar");
		joLstPrcArt.put("jsonParametros", joParametros);

		System.out.println("lpq - joLstPrcArt: " + joLstPrcArt.toString());
		
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		
		if(joLC.get("conexionCaja").equals("BD")) {
		try {

			DataBase dataBase = new DataBase(
					(String) joLC.get("tipoBD"), 
					(String) joLC.get("nombreBD"),
					(String) joLC.get("usuarioBD"), 
					(String) joLC.get("passwordBD"),
					(String) joLC.get("hostBD"), 
					(int)    joLC.get("puertoBD"));
			
			// On a database exception joResultado stays the empty object created at the top, so
			// below String.valueOf yields "null" and no field changes.
			joResultado = dataBase.consultar(joParametros, true);
			
			System.out.println("lpq - joResultado buscarListaPrecioArticulo: " + joResultado.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
		} else {
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;

			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				JSONParser parser = new JSONParser();
				joResultado = (JSONObject) parser.parse(posWS.WSPos("general", joLstPrcArt.toString()));
				
				System.out.println("joResultado buscarListaPrecioArticulo: " + joResultado.toString());
			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();
				return;
			}
		}
		
		// String.valueOf is used instead of toString, so a reply without "resultado" gives "null"
		// rather than throwing.
		String resultado = String.valueOf(joResultado.get("resultado"));

		if (resultado.equals("true")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");

			this.setId(Integer.parseInt((String) joSalidaConsulta.get("id")));
			this.setCantidad(Double.parseDouble((String) joSalidaConsulta.get("cantidad")));
			this.setPrecio(Double.parseDouble((String) joSalidaConsulta.get("precio")));
			this.setDescripcion((String) joSalidaConsulta.get("descripcion"));
			this.setEstado((String) joSalidaConsulta.get("estado"));
		}

	}
	
	/**
	 * Resolves the price for the quantity in getCantidad(): the active row of this list and
	 * article whose threshold is the highest one not above that quantity. It sets id, price,
	 * description and state, while cantidad keeps the requested amount. It returns resultado true,
	 * or false with "mensaje" and "codigoDB", where "5" marks a failed connection.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public JSONObject buscarPrecioListaPrecioArticulo() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joLstPrcArt = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		// Stays 0 when the quantity lookup reports false, so only a row with threshold 0 could
		// then match.
		double dblCantidadRango = 0;
		
		// Mayor cantidad de rango que no supera la cantidad pedida
		joResultado = this.buscarCantidadListaPrecioArticulo();
		// These casts hold because buscarCantidadListaPrecioArticulo always stores a Boolean under
		// "resultado", and a Double under "cantidad" when it is true.
		if((boolean) joResultado.get("resultado")) {
			dblCantidadRango = (double) joResultado.get("cantidad");
		}
		
		jaCampos.add("id");
		jaCampos.add("id_lista_precio");
		jaCampos.add("id_presentacion");
		jaCampos.add("precio");
		// The threshold column comes back under the alias "rango" and is not read into the fields.
		jaCampos.add("cantidad as rango");
		jaCampos.add("descripcion");
		jaCampos.add("estado");
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_lista_precio");
		joCondicion.put("valor", Integer.toString(this.getIdListaPrecio()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_articulo");
		joCondicion.put("valor", Integer.toString(this.getIdArticulo()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "cantidad");
		joCondicion.put("valor", Double.toString(this.getCantidad()));
		joCondicion.put("tipo", "double");
		joCondicion.put("operador", "<=");
		jaCondiciones.add(joCondicion);
		
		// Equality on the tier chosen above pins a single threshold. For example, with thresholds
		// 1, 6 and 12, a requested quantity of 8 gives max 6, so only the row at 6 matches; a
		// quantity of 12 selects the row at 12.
		joCondicion = new JSONObject();
		joCondicion.put("campo", "cantidad");
		joCondicion.put("valor", Double.toString(dblCantidadRango));
		joCondicion.put("tipo", "double");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		

		// Only rows in state "activo" count, the same filter the quantity lookup uses, so the tier
		// and the price come from the same set of rows.
		joCondicion = new JSONObject();
		joCondicion.put("campo", "estado");
		joCondicion.put("valor", "activo");
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "lista_precio_articulo");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joLstPrcArt.put("accion", "consultar");
		joLstPrcArt.put("jsonParametros", joParametros);

		System.out.println("lpq - joLstPrcArt: " + joLstPrcArt.toString());

		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		
		if(joLC.get("conexionCaja").equals("BD")) {
		try {
			DataBase dataBase = new DataBase(
					(String) joLC.get("tipoBD"), 
					(String) joLC.get("nombreBD"),
					(String) joLC.get("usuarioBD"), 
					(String) joLC.get("passwordBD"),
					(String) joLC.get("hostBD"), 
					(int)    joLC.get("puertoBD"));
			
			joResultado = dataBase.consultar(joParametros, true);

			System.out.println("lpq - joResultado buscarPrecioListaPrecioArticulo: " + joResultado.toString());
		} catch (Exception e) {
			// Connection errors return early with codigoDB "5", separate from the codes passed
			// through when a query ran but failed.
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en la conexion a Base de datos consultar buscarPrecioListaPrecioArticulo");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		} else {			
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;

			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				JSONParser parser = new JSONParser();
				joResultado = (JSONObject) parser.parse(posWS.WSPos("general", joLstPrcArt.toString()));
				
				System.out.println("joResultado buscarPrecioListaPrecioArticulo: " + joResultado.toString());
			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la conexion a WebService consultar buscarPrecioListaPrecioArticulo");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}
		}
		
		String resultado = String.valueOf(joResultado.get("resultado"));
		
		if (resultado.equals("true")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			
			// The stored price string is parsed and passed through UtilNumero.redondearDecimal
			// with 10 before it is kept.
			double dblPrecio = UtilNumero.redondearDecimal(Double.parseDouble((String) joSalidaConsulta.get("precio")), 10);

			// idPresentacion is requested but not copied, so it keeps whatever value the caller
			// set.
			this.setId(Integer.parseInt((String) joSalidaConsulta.get("id")));
			this.setPrecio(dblPrecio);
			this.setDescripcion((String) joSalidaConsulta.get("descripcion"));
			this.setEstado((String) joSalidaConsulta.get("estado"));
			
			joRespuesta.put("resultado", true);

		} else {

			joRespuesta.put("resultado", false);
			// The backend's own message and code are passed through, with a suffix added to the
			// message.
			joRespuesta.put("mensaje", joResultado.get("mensaje") + " lista_precio_articulo_sap");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));

		}
		
		return joRespuesta;
	}
	
	/**
	 * Returns the largest active threshold for this list and article that does not exceed
	 * getCantidad(), as resultado true with a double "cantidad". Otherwise it returns resultado
	 * false with "mensaje" and "codigoDB", which is "5" on a connection failure. This object's
	 * fields are not changed.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public JSONObject buscarCantidadListaPrecioArticulo() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joLstPrcArt = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		// An aggregate expression is sent as the field name and aliased back to "cantidad", the
		// key read from salidaConsulta below.
		jaCampos.add("max(cantidad) as cantidad");
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_lista_precio");
		joCondicion.put("valor", Integer.toString(this.getIdListaPrecio()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_articulo");
		joCondicion.put("valor", Integer.toString(this.getIdArticulo()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		// Thresholds above the requested quantity are excluded before max is applied, so the
		// result is the applicable tier rather than the largest threshold overall.
		joCondicion = new JSONObject();
		joCondicion.put("campo", "cantidad");
		joCondicion.put("valor", Double.toString(this.getCantidad()));
		joCondicion.put("tipo", "double");
		joCondicion.put("operador", "<=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "estado");
		joCondicion.put("valor", "activo");
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "lista_precio_articulo");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joLstPrcArt.put("accion", "consultar");
		joLstPrcArt.put("jsonParametros", joParametros);

		System.out.println("lpq - joLstPrcArt: " + joLstPrcArt.toString());
		
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		
		if(joLC.get("conexionCaja").equals("BD")) {
			try {
				DataBase dataBase = new DataBase(
						(String) joLC.get("tipoBD"), 
						(String) joLC.get("nombreBD"),
						(String) joLC.get("usuarioBD"), 
						(String) joLC.get("passwordBD"),
						(String) joLC.get("hostBD"), 
						(int)    joLC.get("puertoBD"));
				
				joResultado = dataBase.consultar(joParametros, true);

				System.out.println("lpq - joResultado buscarCantidadListaPrecioArticulo: " + joResultado.toString());
			}catch (Exception e) {
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexion a Base de datos en buscarCantidadListaPrecioArticulo_sap");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}
		} else {
			
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;

			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				JSONParser parser = new JSONParser();
				joResultado = (JSONObject) parser.parse(posWS.WSPos("general", joLstPrcArt.toString()));
				
				System.out.println("joResultado buscarCantidadListaPrecioArticulo: " + joResultado.toString());
			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexion a WebService en buscarCantidadListaPrecioArticulo_sap");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}
					
		}
			
		if (joResultado.get("resultado").toString().equals("true")) {
			
			joRespuesta.put("resultado", true);
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");			
			// The aggregate arrives as a string and is stored here as a Double, which the caller
			// relies on when it casts to double.
			joRespuesta.put("cantidad", Double.parseDouble((String) joSalidaConsulta.get("cantidad")) );

		} else {

			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", joResultado.get("mensaje") + " en buscarCantidadListaPrecioArticulo_sap");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));

		}
		
		return joRespuesta;
	}
	/**
	 * Saves the current field values as a lista_precio_articulo row through the "grabar" action.
	 * It returns resultado true with the generated key as "id", or false with "mensaje" and
	 * "codigoDB". This object's id field is not updated from the key.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject grabarListaPrecioArticulo() {
		JSONObject joLstPrcArt = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joLPA = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		// Every column value is sent as a string with its tipo; descripcion and estado go as they
		// are, so their "" defaults are written when unset.
		joCampo.put("campo", "id_lista_precio");
		joCampo.put("valor", Integer.toString(this.getIdListaPrecio()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_articulo");
		joCampo.put("valor", Integer.toString(this.getIdArticulo()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_presentacion");
		joCampo.put("valor", Integer.toString(this.getIdPresentacion()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "cantidad");
		joCampo.put("valor", Double.toString(this.getCantidad()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "precio");
		joCampo.put("valor", Double.toString(this.getPrecio()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "descripcion");
		joCampo.put("valor", this.getDescripcion());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("valor", this.getEstado());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joLPA.put("tabla", "lista_precio_articulo");
		joLPA.put("camposAccion", jaCamposAccion);
		// Asks the backend to report the generated key, which is read below as "claveGenerada".
		joLPA.put("retornaId", true);
		
		// These conditions on list and article, not presentation, go into jsonConsulta, a lookup
		// on the same table sent next to the write in jsonPrincipal.
		joCondicion.put("campo", "id_lista_precio");
		joCondicion.put("valor", Integer.toString(this.getIdListaPrecio()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_articulo");
		joCondicion.put("valor", Integer.toString(this.getIdArticulo()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joConsulta.put("tabla", "lista_precio_articulo");
		joConsulta.put("condiciones", jaCondiciones);
		jaConsulta.add(joConsulta);
		
		jaAcciones.add(joLPA);
		
		// jsonConsulta and jsonPrincipal are arrays, so one request can carry several lookups and
		// actions; here each holds one entry.
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);
				
		joLstPrcArt.put("accion", "grabar");
		joLstPrcArt.put("jsonParametros", joParametros);
				
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		
		if(joLC.get("conexionCaja").equals("BD")) {
			try {
			DataBase dataBase = new DataBase(
					(String) joLC.get("tipoBD"), 
					(String) joLC.get("nombreBD"),
					(String) joLC.get("usuarioBD"), 
					(String) joLC.get("passwordBD"),
					(String) joLC.get("hostBD"), 
					(int)    joLC.get("puertoBD"));
			
			// Calls grabarGeneral rather than consultar, passing the same joParametros the web
			// service receives inside joLstPrcArt.
			joResultado = dataBase.grabarGeneral(joParametros, true);

			System.out.println("lpq - joResultado grabarListaPrecioArticulo: " + joResultado.toString());
			} catch (Exception e) {
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error grabando");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}
		} else {
			
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;

			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				JSONParser parser = new JSONParser();
				joResultado = (JSONObject) parser.parse(posWS.WSPos("general", joLstPrcArt.toString()));
				
				System.out.println("lpq - joResultado grabarListaPrecioArticulo: " + joResultado.toString());
			} catch (Exception e) {
				System.out.println("lpq - error en conexion: ListaPrecioArticulo");
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error grabando");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}
					
		}		
			
		
		if (joResultado.get("resultado").toString().equals("true")) {
			joRespuesta.put("resultado", true);
			// claveGenerada goes through toString before parsing, so it is accepted either as a
			// number or as a string.
			joRespuesta.put("id", Integer.parseInt(joResultado.get("claveGenerada").toString()));
		}else {
			// Failures report the fixed message "Error grabando", with the backend's codigoDB
			// passed through.
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error grabando");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		
		return joRespuesta;
	}

	public int getId() {
		return id;
	}

	public int getIdListaPrecio() {
		return idListaPrecio;
	}

	public int getIdArticulo() {
		return idArticulo;
	}

	public double getCantidad() {
		return cantidad;
	}

	public double getPrecio() {
		return precio;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getEstado() {
		return estado;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIdListaPrecio(int idListaPrecio) {
		this.idListaPrecio = idListaPrecio;
	}

	public void setIdArticulo(int idArticulo) {
		this.idArticulo = idArticulo;
	}

	public void setCantidad(double cantidad) {
		this.cantidad = cantidad;
	}

	public void setPrecio(double precio) {
		this.precio = precio;
	}

	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public int getIdPresentacion() {
		return idPresentacion;
	}

	public void setIdPresentacion(int idPresentacion) {
		this.idPresentacion = idPresentacion;
	}

}
