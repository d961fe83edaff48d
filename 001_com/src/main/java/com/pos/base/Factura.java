/*
 * Loads, numbers, saves and updates rows of the factura table for one cash register, and totals
 * them per cashier. Each operation builds a JSON request (table, fields and conditions) from the
 * instance fields, then reads the cash-register license to pick a backend. When conexionCaja
 * equals BD it calls a DataBase object directly with the bare parameters; otherwise it sends the
 * whole request, including accion, as text to the general operation of the PosWS web service and
 * parses the reply. All methods but actualizarEstadoFactura turn the reply into their own object
 * with resultado, plus mensaje and often codigoDB on failure. idCaja and numero identify a row, so
 * they must be set before consulting or updating one.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;
import com.pos.util.UtilNumero;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Holds one invoice header in memory. The two armar methods only return request JSON, while the
 * other public operations also send it; consultarFactura also writes the reply back into these
 * fields.
 */
public class Factura {

	/**
	 * Register identifier. It is the first condition in every keyed query and update, and the only
	 * row filter in calcularNumeroSiguienteFactura.
	 */
	private int idCaja;
	/**
	 * Invoice number within the register. With idCaja it selects the row in consultarFactura and
	 * in the update methods, and it is sent with tipo int although it is held as a long.
	 */
	private long numero;
	private int idAlmacen;
	private int idNumeracionAutorizada;
	/**
	 * Date string sent with tipo date. It is also the equality filter for the minimum, maximum and
	 * consolidation queries.
	 */
	private String fecha;
	/**
	 * Time string sent with tipo string; actualizarEstadoFactura rewrites it together with estado
	 * and idCajero.
	 */
	private String hora;
	private int idCajero;
	private String idTipoDocumento;
	private long documento;
	private int idVendedor;
	/**
	 * The three totals go out only in the update requests; the insert payloads do not include
	 * them.
	 */
	private double valorFactura;
	private double valorDescuento;
	private double valorIva;
	/**
	 * Read back by consultarFactura and sent only by actualizarEstadoFactura; inserts always store
	 * proceso, whatever this field holds.
	 */
	private String estado;

	/**
	 * Replaced with a new LicenciaCaja on every backend call, so each operation reads the license
	 * again; it is used only right after being set.
	 */
	LicenciaCaja licenciaCaja;

	/**
	 * Sets numeric fields to 0 and strings to empty, so an instance with no setters called would
	 * query register 0 and number 0.
	 */
	public Factura() {
		this.idCaja = 0;
		this.numero = 0;
		this.idAlmacen = 0;
		this.idNumeracionAutorizada = 0;
		this.fecha = "";
		this.hora = "";
		this.idCajero = 0;
		this.idTipoDocumento = "";
		this.documento = 0;
		this.idVendedor = 0;
		this.valorFactura = 0;
		this.valorDescuento = 0;
		this.valorIva = 0;
		this.estado = "";
	}

	/**
	 * Fetches the row matching idCaja and numero and copies its columns into this object. The
	 * reply carries only resultado, plus mensaje when the row is missing or the backend cannot be
	 * reached. Columns arrive as strings and are parsed here, so a null or non-numeric id column
	 * makes Integer.parseInt or Long.parseLong throw NumberFormatException to the caller.
	 */
	public JSONObject consultarFactura() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joFactura = new JSONObject();

		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();

		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		// idCaja and numero are not requested because they are the key this object already holds.
		jaCampos.add("id_almacen");
		jaCampos.add("fecha");
		jaCampos.add("hora");
		jaCampos.add("id_numeracion_autorizada");
		jaCampos.add("id_cajero");
		jaCampos.add("id_tipo_documento");
		jaCampos.add("documento");
		jaCampos.add("id_vendedor");
		jaCampos.add("valor_factura");
		jaCampos.add("valor_descuento");
		jaCampos.add("valor_iva");
		jaCampos.add("estado");

		// Each condition has campo, valor as a string, tipo and operador; both conditions here are
		// equality tests combined on the key.
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Long.toString(this.getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "factura");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		joFactura.put("accion", "consultar");
		joFactura.put("jsonParametros", joParametros);

		System.out.println("lpq - joFactura: " + joFactura.toString());

		// The license decides the backend for this call only. It must contain conexionCaja, and
		// any value other than BD selects the web service.
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();

		if(joLC.get("conexionCaja").equals("BD")) {

			try {
				// The port goes through an unboxing cast, so puertoBD must be stored as an
				// Integer. Any other type throws inside the try and becomes the connection-error
				// reply.
				DataBase dataBase = new DataBase((String) joLC.get("tipoBD"), (String) joLC.get("nombreBD"), (String) joLC.get("usuarioBD"), (String) joLC.get("passwordBD"), (String) joLC.get("hostBD"), ((int) joLC.get("puertoBD")));
				// The direct path receives only joParametros; the accion wrapper in joFactura is
				// sent only on the web service path.
				joResultado = dataBase.consultar(joParametros, true);

				System.out.println("lpq - joRespuesta consultarFactura: " + joResultado.toString());

			} catch (Exception e) {
				e.printStackTrace();

				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexion a Base de datos");

				return joRespuesta;
			}

		}else {

			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;

			try {

				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				// The web service answers with text, so the reply is parsed back into JSON. A
				// parse error lands in the same catch as a connection failure.
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joFactura.toString()));

				System.out.println("lpq - jsonResultado factura: " + joResultado.toString());
			} catch (Exception e) {
				System.out.println("Error en conexion a WebService articulo");
				e.printStackTrace();

				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexion a WebService");

				return joRespuesta;

			}

		}

		// Comparing through toString accepts both a Boolean true and the string true.
		if (joResultado.get("resultado").toString().equals("true")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");

			// Integer.parseInt and Long.parseLong are not guarded here, unlike the totals below.
			this.setIdAlmacen(Integer.parseInt((String) joSalidaConsulta.get("id_almacen")));
			this.setIdNumeracionAutorizada(Integer.parseInt((String) joSalidaConsulta.get("id_numeracion_autorizada")));
			this.setFecha((String) joSalidaConsulta.get("fecha"));
			this.setHora((String) joSalidaConsulta.get("hora"));
			this.setIdCajero(Integer.parseInt((String) joSalidaConsulta.get("id_cajero")));
			this.setIdTipoDocumento((String) joSalidaConsulta.get("id_tipo_documento"));
			this.setDocumento(Long.parseLong((String) joSalidaConsulta.get("documento")));
			this.setIdVendedor(Integer.parseInt((String) joSalidaConsulta.get("id_vendedor")));

			// Double.parseDouble throws NullPointerException for a missing value, so this catch
			// turns a null total into 0. A non-numeric string still throws NumberFormatException.
			try {
				this.setValorFactura(Double.parseDouble((String) joSalidaConsulta.get("valor_factura")));
			} catch (NullPointerException e) {
				this.setValorFactura(0);
			}

			try {
				// Only the discount passes through UtilNumero.redondearDecimal, with 0 as its
				// second argument; the other two totals are stored as parsed.
				this.setValorDescuento(UtilNumero.redondearDecimal(Double.parseDouble((String) joSalidaConsulta.get("valor_descuento")), 0));
			} catch (NullPointerException e) {
				this.setValorDescuento(0);
			}

			try {
				this.setValorIva(Double.parseDouble((String) joSalidaConsulta.get("valor_iva")));
			} catch (NullPointerException e) {
				this.setValorIva(0);
			}

			this.setEstado((String) joSalidaConsulta.get("estado"));

			joRespuesta.put("resultado", true);

			return joRespuesta;
		}

		// Any reply whose resultado is not true, whatever the cause, is reported as a missing
		// invoice.
		System.out.println("sin registros");
		joRespuesta.put("resultado", false);
		joRespuesta.put("mensaje", "Factura Inexistente");

		return joRespuesta;

	}

	/**
	 * Computes the next invoice number for this register from the highest numero stored for
	 * idCaja. It only reads and does not assign numero, so the number is not taken until a row
	 * with it is saved.
	 */
	public JSONObject calcularNumeroSiguienteFactura() {

		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joFactura = new JSONObject();

		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();

		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		long numeroSiguiente = 0;

		// The aggregate is passed as a raw column expression with an alias, and that alias is the
		// key read back from salidaConsulta.
		jaCampos.add("max(numero) as ultimo_numero");

		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "factura");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		joFactura.put("accion", "consultar");
		joFactura.put("jsonParametros", joParametros);

		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();

		if(joLC.get("conexionCaja").equals("BD")) {

			try {
				DataBase dataBase = new DataBase((String) joLC.get("tipoBD"), (String) joLC.get("nombreBD"), (String) joLC.get("usuarioBD"), (String) joLC.get("passwordBD"), (String) joLC.get("hostBD"), ((int) joLC.get("puertoBD")));
				// A failed connection returns codigoDB 5, which is distinct from the code 4
				// checked in the failure branch below.
				joResultado = dataBase.consultar(joParametros, true);

				System.out.println("lpq - joRespuesta calcularNumeroSiguienteFactura...: " + joResultado.toString());

			} catch (Exception e) {
				e.printStackTrace();

				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexión al Base Datos calcularNumeroSiguienteFactura");
				joRespuesta.put("codigoDB", "5");

				return joRespuesta;

			}

		}else {

			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;

			try {

				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joFactura.toString()));

			} catch (Exception e) {
				System.out.println("Error en conexion a WebService parametro");
				e.printStackTrace();

				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexión al Web Service calcularNumeroSiguienteFactura");
				joRespuesta.put("codigoDB", "5");

				return joRespuesta;

			}

		}

		if (joResultado.get("resultado").toString().equals("true")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");

			joRespuesta.put("resultado", true);

			try{

				// If the stored numbers go up to 41, ultimo_numero is "41" and the result is 42.
				// With no rows for the register the maximum comes back null or empty,
				// Long.parseLong throws NumberFormatException, and numbering starts at 1.
				numeroSiguiente = Long.parseLong((String) joSalidaConsulta.get("ultimo_numero"));

				numeroSiguiente = numeroSiguiente + 1;

			}catch (NumberFormatException e) {
				numeroSiguiente = 1;
			}


		}else{
			// Sin facturas de la caja se empieza en 1; otro error no da numero
			joRespuesta.put("resultado", "4".equals(joResultado.get("codigoDB")));
			// numeroSiguiente is 1 whichever way resultado is set in this branch, so callers must
			// check resultado before using the number.
			numeroSiguiente = 1;
		}

		joRespuesta.put("numeroSiguiente", numeroSiguiente);

		return joRespuesta;
	}

	/**
	 * Returns, without sending, the insert request that grabarFactura sends, with every header
	 * field except the three totals. The two methods build their payloads separately, so a field
	 * added to one does not appear in the other.
	 */
	public JSONObject armarJsonGrabarFactura() {
		JSONObject joFactura = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joFct = new JSONObject();
		JSONObject joParametros = new JSONObject();

		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();

		joCampo.put("campo", "id_caja");
		joCampo.put("valor", Integer.toString(this.getIdCaja()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "numero");
		joCampo.put("valor", Long.toString(this.getNumero()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "id_almacen");
		joCampo.put("valor", Integer.toString(this.getIdAlmacen()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "id_numeracion_autorizada");
		joCampo.put("valor", Integer.toString(this.getIdNumeracionAutorizada()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "fecha");
		joCampo.put("valor", this.getFecha());
		joCampo.put("tipo", "date");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "hora");
		joCampo.put("valor", this.getHora());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "id_cajero");
		joCampo.put("valor", Integer.toString(this.getIdCajero()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "id_tipo_documento");
		joCampo.put("valor", this.getIdTipoDocumento());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "documento");
		joCampo.put("valor", Long.toString(this.getDocumento()));
		joCampo.put("tipo", "long");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "id_vendedor");
		joCampo.put("valor", Integer.toString(this.getIdVendedor()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);

		// The status is always written as proceso here; the estado field is not used.
		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("valor", "proceso");
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);

		joFct.put("tabla", "factura");
		joFct.put("camposAccion", jaCamposAccion);
		// The row's key comes from the idCaja and numero entries above, and retornaId is sent as
		// false.
		joFct.put("retornaId", false);

		// jsonConsulta carries a single empty object, and jsonPrincipal is a one-element array of
		// actions.
		jaConsulta.add(joConsulta);

		jaAcciones.add(joFct);

		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);

		joFactura.put("accion", "grabar");
		joFactura.put("jsonParametros", joParametros);

		return joFactura;
	}

	/**
	 * Returns, without sending, an update request for the row keyed by idCaja and numero. Besides
	 * the three totals it carries id_tipo_documento, documento and id_vendedor, which
	 * actualizarValorFactura does not send.
	 */
	public JSONObject armarJsonActualizarValorFactura() {
		JSONObject joFactura = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joFct = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();

		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		// Totals are converted with Double.toString, so 1500 goes out as the string 1500.0.
		joCampo.put("campo", "valor_factura");
		joCampo.put("valor", Double.toString(this.getValorFactura()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "valor_descuento");
		joCampo.put("valor", Double.toString(this.getValorDescuento()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "valor_iva");
		joCampo.put("valor", Double.toString(this.getValorIva()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "id_tipo_documento");
		joCampo.put("valor", this.getIdTipoDocumento());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "documento");
		joCampo.put("valor", Long.toString(this.getDocumento()));
		joCampo.put("tipo", "long");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_vendedor");
		joCampo.put("valor", Integer.toString(this.getIdVendedor()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);

		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Long.toString(this.getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joFct.put("tabla", "factura");
		joFct.put("camposAccion", jaCamposAccion);
		joFct.put("condiciones", jaCondiciones);

		jaConsulta.add(joConsulta);

		joParametros.put("jsonConsulta", jaConsulta);
		// Unlike the insert payload, jsonPrincipal here is the single action object, not an array.
		joParametros.put("jsonPrincipal", joFct);

		joFactura.put("accion", "actualizar");
		joFactura.put("jsonParametros", joParametros);

		return joFactura;
	}

	/**
	 * Inserts this invoice header with estado proceso, through grabarGeneral or the web service.
	 * Success yields only resultado true. A backend failure passes on its mensaje, with grabando
	 * factura appended, and its codigoDB.
	 */
	public JSONObject grabarFactura() {

		JSONObject joFactura = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joFct = new JSONObject();
		JSONObject joParametros = new JSONObject();

		JSONObject joResultado = new JSONObject();
		JSONObject joRespuesta = new JSONObject();

		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();

		// Field names, types and order here match armarJsonGrabarFactura.
		joCampo.put("campo", "id_caja");
		joCampo.put("valor", Integer.toString(this.getIdCaja()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "numero");
		joCampo.put("valor", Long.toString(this.getNumero()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "id_almacen");
		joCampo.put("valor", Integer.toString(this.getIdAlmacen()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "id_numeracion_autorizada");
		joCampo.put("valor", Integer.toString(this.getIdNumeracionAutorizada()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "fecha");
		joCampo.put("valor", this.getFecha());
		joCampo.put("tipo", "date");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "hora");
		joCampo.put("valor", this.getHora());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "id_cajero");
		joCampo.put("valor", Integer.toString(this.getIdCajero()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "id_tipo_documento");
		joCampo.put("valor", this.getIdTipoDocumento());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "documento");
		joCampo.put("valor", Long.toString(this.getDocumento()));
		joCampo.put("tipo", "long");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "id_vendedor");
		joCampo.put("valor", Integer.toString(this.getIdVendedor()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("valor", "proceso");
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);

		joFct.put("tabla", "factura");
		joFct.put("camposAccion", jaCamposAccion);
		joFct.put("retornaId", false);

		jaConsulta.add(joConsulta);

		jaAcciones.add(joFct);

		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);

		joFactura.put("accion", "grabar");
		joFactura.put("jsonParametros", joParametros);

		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();

		if(joLC.get("conexionCaja").equals("BD")) {

			try {
				DataBase dataBase = new DataBase((String) joLC.get("tipoBD"), (String) joLC.get("nombreBD"), (String) joLC.get("usuarioBD"), (String) joLC.get("passwordBD"), (String) joLC.get("hostBD"), ((int) joLC.get("puertoBD")));
				joResultado = dataBase.grabarGeneral(joParametros, true);

				System.out.println("lpq - joRespuesta grabarFactura: " + joResultado.toString());

			} catch (Exception e) {
				e.printStackTrace();

				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la conexion a Base de datos grabando factura");
				joRespuesta.put("codigoDB", "5");

				return joRespuesta;
			}

		}else {

			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;

			try {

				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joFactura.toString()));

				System.out.println("lpq - joResultado grabar factura: " + joResultado.toString());
			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();

				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la conexion a WebService grabando factura");
				joRespuesta.put("codigoDB", "5");

				return joRespuesta;
			}

		}

		// Only a resultado equal to true counts as saved. If the backend sent no mensaje, string
		// concatenation makes the message read null grabando factura.
		if (joResultado.get("resultado").toString().equals("true")) {
			joRespuesta.put("resultado", true);
		}else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", joResultado.get("mensaje") + " grabando factura");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}

		return joRespuesta;
	}

	/**
	 * Writes valorFactura, valorDescuento and valorIva to the row matching idCaja and numero; no
	 * other column is sent. The conditions are the same equality pair used by consultarFactura, so
	 * that row must already exist for the update to touch anything.
	 */
	public JSONObject actualizarValorFactura() {

		JSONObject joFactura = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joFct = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();

		JSONObject joResultado = new JSONObject();
		JSONObject joRespuesta = new JSONObject();

		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		joCampo.put("campo", "valor_factura");
		joCampo.put("valor", Double.toString(this.getValorFactura()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "valor_descuento");
		joCampo.put("valor", Double.toString(this.getValorDescuento()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "valor_iva");
		joCampo.put("valor", Double.toString(this.getValorIva()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);

		// idCaja and numero are only filters here; they are not in camposAccion, so the key itself
		// is never rewritten.
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Long.toString(this.getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joFct.put("tabla", "factura");
		joFct.put("camposAccion", jaCamposAccion);
		joFct.put("condiciones", jaCondiciones);

		jaConsulta.add(joConsulta);

		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", joFct);

		joFactura.put("accion", "actualizar");
		joFactura.put("jsonParametros", joParametros);

		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();

		if(joLC.get("conexionCaja").equals("BD")) {

			try {
				DataBase dataBase = new DataBase((String) joLC.get("tipoBD"), (String) joLC.get("nombreBD"), (String) joLC.get("usuarioBD"), (String) joLC.get("passwordBD"), (String) joLC.get("hostBD"), ((int) joLC.get("puertoBD")));
				joResultado = dataBase.actualizarGeneral(joParametros, true);

				System.out.println("lpq - joRespuesta actualizarValorFactura: " + joResultado.toString());

			} catch (Exception e) {
				e.printStackTrace();

				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la conexion a Base de datos actualizando factura");
				joRespuesta.put("codigoDB", "5");

				return joRespuesta;
			}

		}else {

			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;

			try {

				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joFactura.toString()));

			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();

				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la conexion a WebService actualizando factura");
				joRespuesta.put("codigoDB", "5");

				return joRespuesta;
			}

		}

		// Failures pass on the backend's mensaje, with factura appended, and its codigoDB.
		if (joResultado.get("resultado").toString().equals("true")) {
			joRespuesta.put("resultado", true);
		}else {
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", joResultado.get("mensaje") + " factura");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}

		return joRespuesta;
	}

	/**
	 * Sets estado, id_cajero and hora on the row matching idCaja and numero. Unlike the other
	 * operations it returns the backend reply itself, so callers get whatever keys the backend
	 * sent. On a connection failure it returns resultado false and a mensaje, with no codigoDB.
	 */
	public JSONObject actualizarEstadoFactura() {

		JSONObject joFactura = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joFct = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();

		JSONObject joResultado = new JSONObject();

		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		// estado is taken from this object, so setEstado must be called before this method; the
		// insert methods never send it.
		joCampo.put("campo", "estado");
		joCampo.put("valor", this.getEstado());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "id_cajero");
		joCampo.put("valor", Integer.toString(this.getIdCajero()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "hora");
		joCampo.put("valor", this.getHora());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);

		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Long.toString(this.getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joFct.put("tabla", "factura");
		joFct.put("camposAccion", jaCamposAccion);
		joFct.put("condiciones", jaCondiciones);

		jaConsulta.add(joConsulta);

		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", joFct);

		joFactura.put("accion", "actualizar");
		joFactura.put("jsonParametros", joParametros);

		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();

		if(joLC.get("conexionCaja").equals("BD")) {

			try {
				DataBase dataBase = new DataBase((String) joLC.get("tipoBD"), (String) joLC.get("nombreBD"), (String) joLC.get("usuarioBD"), (String) joLC.get("passwordBD"), (String) joLC.get("hostBD"), ((int) joLC.get("puertoBD")));
				joResultado = dataBase.actualizarGeneral(joParametros, true);

				System.out.println("lpq - joRespuesta actualizarEstadoFactura: " + joResultado.toString());

			} catch (Exception e) {
				e.printStackTrace();

				// When the backend call throws, joResultado is still the empty object created
				// above, so this error reply holds only these two keys.
				joResultado.put("resultado", false);
				joResultado.put("mensaje", "Error en la conexion a Base de datos actualizando factura");

				return joResultado;
			}

		}else {

			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;

			try {

				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joFactura.toString()));

			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();

				joResultado.put("resultado", false);
				joResultado.put("mensaje", "Error insertando");

				return joResultado;
			}

		}

		return joResultado;
	}

	/**
	 * Lists idCaja, numero and idCajero of every factura row that meets the caller's conditions,
	 * ordered by id_caja then numero. The condition array is inserted unchanged, so its entries
	 * must follow the campo, valor, tipo and operador shape the backend reads, as the conditions
	 * built elsewhere in this class do.
	 */
	public JSONObject buscarFacturaCondicion(JSONArray jaCondiciones){
		JSONObject joParametros = new JSONObject();
		JSONObject joIF = new JSONObject();
		JSONObject joFac = new JSONObject();

		JSONObject joResultado = new JSONObject();
		JSONObject joResultado1 = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		JSONObject joRespuesta = new JSONObject();

		JSONArray jaCampos = new JSONArray();
		JSONArray jaFac = new JSONArray();

		// Each listed field carries the same empty fuente object.
		joCampo.put("campo","id_caja");
		joCampo.put("tipo","int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo","numero");
		joCampo.put("tipo","int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo","id_cajero");
		joCampo.put("tipo","int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joParametros.put("tabla","factura");
		joParametros.put("campos",jaCampos);
		joParametros.put("condiciones",jaCondiciones);
		joParametros.put("groupBy","");
		joParametros.put("orderBy","id_caja, numero");
		joParametros.put("orden","");
		// Both limits are sent as the string 0 here; consolidarFacturacion sends Long zeros under
		// limiteInicio and cantidadRegistros instead.
		joParametros.put("limiteInicio","0");
		joParametros.put("limiteFin","0");

		joIF.put("accion","listarTabla");
		joIF.put("jsonParametros",joParametros);

		System.out.println("lpq - joIF: " + joIF.toString());

		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();

		if(joLC.get("conexionCaja").equals("BD")) {

			try {
				DataBase dataBase = new DataBase((String) joLC.get("tipoBD"), (String) joLC.get("nombreBD"), (String) joLC.get("usuarioBD"), (String) joLC.get("passwordBD"), (String) joLC.get("hostBD"), ((int) joLC.get("puertoBD")));
				// The direct path calls listarTabla with the bare parameters; the web service path
				// sends joIF, whose accion is listarTabla.
				joResultado1 = dataBase.listarTabla(joParametros);

				System.out.println("lpq - joRespuesta ListadoItemFactura: " + joResultado1.toString());

			} catch (Exception e) {
				e.printStackTrace();

				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la consulta");

				return joRespuesta;
			}

		}else {

			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;

			try {

				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				joResultado1 = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joIF.toString()));

				System.out.println("lpq - jsonResultado: " + joResultado1.toString());
			} catch (Exception e) {
				System.out.println("Error en conexion a WebService articulo");
				e.printStackTrace();

				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en la consulta");

				return joRespuesta;
			}
		}

		// A successful reply with an empty jsonResultado still yields resultado true with an empty
		// jaResultado; only a reply whose resultado is not true gives Sin registros.
		if (joResultado1.get("resultado").toString().equals("true")) {
			JSONArray jaRespuesta = new JSONArray();
			jaRespuesta = (JSONArray) joResultado1.get("jsonResultado");

			Iterator<JSONObject> joIterator = jaRespuesta.iterator();
			while (joIterator.hasNext()) {
				JSONObject joFila = joIterator.next();

				joFac = new JSONObject();
				joFac.put("idCaja",Integer.parseInt((String) joFila.get("id_caja")));
				// numero is parsed with Integer.parseInt, so each entry holds it as an Integer,
				// not as the long used by the numero field.
				joFac.put("numero",Integer.parseInt((String) joFila.get("numero")));
				joFac.put("idCajero",Integer.parseInt((String) joFila.get("id_cajero")));
				jaFac.add(joFac);
	 		}

			joRespuesta.put("resultado", true);
			joRespuesta.put("jaResultado", jaFac);

			return joRespuesta;
		}

		System.out.println("sin registros");
		joRespuesta.put("resultado", false);
		joRespuesta.put("mensaje", "Sin registros");

		return joRespuesta;
	}

	/**
	 * Returns the lowest invoice number stored for idCaja on fecha, without changing this object.
	 * Paired with consultarMaximoFactura, it gives the first and last numbers of a day.
	 */
	public JSONObject consultarMinimoFactura() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joFactura = new JSONObject();

		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();

		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		long numero = 0;

		jaCampos.add("min(numero) as numero");

		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "fecha");
		joCondicion.put("valor", this.getFecha());
		joCondicion.put("tipo", "date");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "factura");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		joFactura.put("accion", "consultar");
		joFactura.put("jsonParametros", joParametros);

		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();

		if(joLC.get("conexionCaja").equals("BD")) {

			try {
				DataBase dataBase = new DataBase((String) joLC.get("tipoBD"), (String) joLC.get("nombreBD"), (String) joLC.get("usuarioBD"), (String) joLC.get("passwordBD"), (String) joLC.get("hostBD"), ((int) joLC.get("puertoBD")));
				joResultado = dataBase.consultar(joParametros, true);

				System.out.println("lpq - joRespuesta consultarMinimoFactura...: " + joResultado.toString());

			} catch (Exception e) {
				e.printStackTrace();

				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexión al Base Datos consultarMinimoFactura");
				joRespuesta.put("codigoDB", "5");

				return joRespuesta;

			}

		}else {

			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;

			try {

				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joFactura.toString()));

			} catch (Exception e) {
				System.out.println("Error en conexion a WebService consultarMinimoFactura");
				e.printStackTrace();

				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexión al Web Service consultarMinimoFactura");
				joRespuesta.put("codigoDB", "5");

				return joRespuesta;

			}

		}

		if (joResultado.get("resultado").toString().equals("true")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");

			joRespuesta.put("resultado", true);

			try{

				// A day with no invoices gives a null or empty minimum, which Long.parseLong
				// rejects, so numero is reported as 0.
				numero = Long.parseLong((String) joSalidaConsulta.get("numero"));

			}catch (NumberFormatException e) {
				numero = 0;
			}

		}

		// resultado is set to true on this path whatever the backend answered, so numero 0 covers
		// both an empty day and a failed reply.
		joRespuesta.put("resultado", true);
		joRespuesta.put("numero", numero);

		return joRespuesta;
	}

	/**
	 * Same query as consultarMinimoFactura but with max(numero): the highest invoice number for
	 * idCaja on fecha. It returns 0 when nothing matches or the value does not parse, and
	 * resultado is true on that path as well.
	 */
	public JSONObject consultarMaximoFactura() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joFactura = new JSONObject();

		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();

		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		long numero = 0;

		// The alias is numero, as in the minimum query, so the same key is read from
		// salidaConsulta.
		jaCampos.add("max(numero) as numero");

		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo", "fecha");
		joCondicion.put("valor", this.getFecha());
		joCondicion.put("tipo", "date");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "factura");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);

		joFactura.put("accion", "consultar");
		joFactura.put("jsonParametros", joParametros);

		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();

		if(joLC.get("conexionCaja").equals("BD")) {

			try {
				DataBase dataBase = new DataBase((String) joLC.get("tipoBD"), (String) joLC.get("nombreBD"), (String) joLC.get("usuarioBD"), (String) joLC.get("passwordBD"), (String) joLC.get("hostBD"), ((int) joLC.get("puertoBD")));
				joResultado = dataBase.consultar(joParametros, true);

				System.out.println("lpq - joRespuesta consultarMaximoFactura...: " + joResultado.toString());

			} catch (Exception e) {
				e.printStackTrace();

				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexión al Base Datos consultarMinimoFactura");
				joRespuesta.put("codigoDB", "5");

				return joRespuesta;

			}

		}else {

			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;

			try {

				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joFactura.toString()));

			} catch (Exception e) {
				System.out.println("Error en conexion a WebService consultarMinimoFactura");
				e.printStackTrace();

				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexión al Web Service consultarMinimoFactura");
				joRespuesta.put("codigoDB", "5");

				return joRespuesta;

			}

		}

		if (joResultado.get("resultado").toString().equals("true")) {
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");

			joRespuesta.put("resultado", true);

			try{

				numero = Long.parseLong((String) joSalidaConsulta.get("numero"));

			}catch (NumberFormatException e) {
				numero = 0;
			}

		}

		joRespuesta.put("resultado", true);
		joRespuesta.put("numero", numero);

		return joRespuesta;
	}

	/**
	 * Totals the liquidada invoices of idCaja on fecha per cashier: the row count and the sums of
	 * valor_factura, valor_descuento and valor_iva, grouped and ordered by id_cajero. Each group
	 * becomes one entry of jaResultado. A reply with resultado false passes on the backend's
	 * mensaje and codigoDB.
	 */
	@SuppressWarnings("rawtypes")
	public JSONObject consolidarFacturacion() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joFac = new JSONObject();

		JSONObject joResultado = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		JSONObject joRespuesta = new JSONObject();

		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaFac = new JSONArray();

		// id_cajero carries a bd source for listarTablaFuente. It is a derived table that joins
		// cajero to usuario and then to tercero on document type and number, with id as the key
		// column and nombre as the column offered for it.
		JSONObject joFuenteCjr = new JSONObject();
		joFuenteCjr.put("tipo", "bd");
		joFuenteCjr.put("tabla","(select cjr.id as id, terc.nombre from cajero cjr inner join usuario usu on cjr.id_usuario = usu.id join tercero terc on usu.id_tipo_documento = terc.id_tipo_documento and usu.documento = terc.documento) as cjr");
		joFuenteCjr.put("id", "id");
		joFuenteCjr.put("tipoId", "int");
		joFuenteCjr.put("campo","nombre");
		joFuenteCjr.put("tipoCampo","string");
		joFuenteCjr.put("traeEstado", false);

		joCampo.put("campo", "id_cajero");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuenteCjr);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		// Aggregates go in as raw column expressions with aliases; the aliases are the keys read
		// from each result row below.
		joCampo.put("campo", "count(*) as total_registros");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "sum(valor_factura) as valor_factura");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "sum(valor_descuento) as valor_descuento");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "sum(valor_iva) as valor_iva");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCondicion = new JSONObject();
		joCondicion.put("campo","id_caja");
		joCondicion.put("valor",Integer.toString(this.getIdCaja()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);

		joCondicion = new JSONObject();
		joCondicion.put("campo","fecha");
		joCondicion.put("valor",this.getFecha());
		joCondicion.put("tipo","date");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);

		// Only rows with estado liquidada are counted, so invoices still marked proceso are left
		// out of the totals.
		joCondicion = new JSONObject();
		joCondicion.put("campo","estado");
		joCondicion.put("valor","liquidada");
		joCondicion.put("tipo","string");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla","factura");
		joParametros.put("campos",jaCampos);
		joParametros.put("condiciones",jaCondiciones);
		joParametros.put("groupBy","id_cajero");
		joParametros.put("orderBy","id_cajero");
		joParametros.put("limiteInicio",0L);
		joParametros.put("cantidadRegistros",0L);

		joFac.put("accion","listarTabla");
		joFac.put("jsonParametros",joParametros);

		System.out.println("lpq - joAlm consolidarFacturacion: " + joFac.toString());

		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();

		if(joLC.get("conexionCaja").equals("BD")) {

			try {
				// This direct path builds DataBase with no arguments and calls listarTablaFuente,
				// while the other methods build it from the license values.
				DataBase dataBase = new DataBase();
				joResultado = dataBase.listarTablaFuente(joParametros);

				System.out.println("lpq - joRespuesta consolidarFacturacion: " + joResultado.toString());

			} catch (Exception e) {
				e.printStackTrace();

				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error conectando a WebService consolidarFacturacion");
				joRespuesta.put("codigoDB", "5");

				return joRespuesta;
			}

		}else {

			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;

			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joFac.toString()));

				System.out.println("lpq joResultado consolidarFacturacion: " + joResultado.toString());
			} catch (Exception e) {
				e.printStackTrace();

				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error conectando a WebService consolidarFacturacion");
				joRespuesta.put("codigoDB", "5");

				return joRespuesta;
			}

		}

			// This check casts resultado to boolean, so here the reply must carry a Boolean rather
			// than the string true.
			if((boolean) joResultado.get("resultado")) {
				JSONArray jaResultado = new JSONArray();
				jaResultado = (JSONArray) joResultado.get("jsonResultado");

				Iterator<JSONObject> joIterator = jaResultado.iterator();

				while (joIterator.hasNext()) {
					JSONObject joFila = joIterator.next();

					joFac = new JSONObject();
					// idCajero is kept as the string returned for the row, while the count and
					// sums are parsed. For example, a cashier with two invoices of 1000 and 2500
					// yields totalRegistros 2 and valorFactura 3500.0.
					joFac.put("idCajero",(String) joFila.get("id_cajero"));
					joFac.put("totalRegistros",Integer.parseInt((String) joFila.get("total_registros")));
					joFac.put("valorFactura",Double.parseDouble((String) joFila.get("valor_factura")));
					joFac.put("valorDescuento",Double.parseDouble((String) joFila.get("valor_descuento")));
					joFac.put("valorIva",Double.parseDouble((String) joFila.get("valor_iva")));
					jaFac.add(joFac);
				}

				joRespuesta.put("resultado", true);
				joRespuesta.put("jaResultado", jaFac);

				return joRespuesta;
			}

			// Reached only when resultado is false; consolidarFacturacion is appended to the
			// backend's message.
			System.out.println("sin registros");

			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", joResultado.get("mensaje") + " consolidarFacturacion");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));

		return joRespuesta;
	}

	/**
	 * Read by every request builder as the first key value or filter.
	 */
	public int getIdCaja() {
		return idCaja;
	}

	public int getIdVendedor() {
		return idVendedor;
	}

	/**
	 * The insert payloads and armarJsonActualizarValorFactura send this value;
	 * actualizarValorFactura does not.
	 */
	public void setIdVendedor(int idVendedor) {
		this.idVendedor = idVendedor;
	}

	public long getNumero() {
		return numero;
	}

	public String getFecha() {
		return fecha;
	}

	public String getHora() {
		return hora;
	}

	public int getIdCajero() {
		return idCajero;
	}

	public String getIdTipoDocumento() {
		return idTipoDocumento;
	}

	public long getDocumento() {
		return documento;
	}

	public double getValorFactura() {
		return valorFactura;
	}

	public double getValorDescuento() {
		return valorDescuento;
	}

	public double getValorIva() {
		return valorIva;
	}

	public String getEstado() {
		return estado;
	}

	public void setIdCaja(int idCaja) {
		this.idCaja = idCaja;
	}

	/**
	 * numero with idCaja selects the row, so it must be set before consultarFactura or any update.
	 */
	public void setNumero(long numero) {
		this.numero = numero;
	}

	public int getIdNumeracionAutorizada() {
		return idNumeracionAutorizada;
	}

	public void setIdNumeracionAutorizada(int idNumeracionAutorizada) {
		this.idNumeracionAutorizada = idNumeracionAutorizada;
	}

	/**
	 * Besides being stored, fecha filters consultarMinimoFactura, consultarMaximoFactura and
	 * consolidarFacturacion by exact equality.
	 */
	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	/**
	 * actualizarEstadoFactura overwrites the stored cashier with this value, along with estado and
	 * hora.
	 */
	public void setIdCajero(int idCajero) {
		this.idCajero = idCajero;
	}

	public void setIdTipoDocumento(String idTipoDocumento) {
		this.idTipoDocumento = idTipoDocumento;
	}

	/**
	 * Sent with tipo long, while numero, also held as a long, is sent with tipo int.
	 */
	public void setDocumento(long documento) {
		this.documento = documento;
	}

	public void setValorFactura(double valorFactura) {
		this.valorFactura = valorFactura;
	}

	/**
	 * consultarFactura stores the discount through this setter after rounding it.
	 */
	public void setValorDescuento(double valorDescuento) {
		this.valorDescuento = valorDescuento;
	}

	public void setValorIva(double valorIva) {
		this.valorIva = valorIva;
	}

	/**
	 * This value reaches the backend only through actualizarEstadoFactura.
	 */
	public void setEstado(String estado) {
		this.estado = estado;
	}

	public int getIdAlmacen() {
		return idAlmacen;
	}

	/**
	 * Sent only in the insert payloads; no update in this class changes it.
	 */
	public void setIdAlmacen(int idAlmacen) {
		this.idAlmacen = idAlmacen;
	}

}
