/*
 * Reads, builds and stores the daily cash voucher of one register, keeping its header values
 * (register id, number, date, user id, print timestamp) in fields shared by all the methods. Each
 * data method builds a JSON request naming a table, select fields and typed conditions. It reads
 * the register licence to choose between a direct DataBase call and the PosWS web service
 * "general" operation, then maps the JSON reply into fields or into a response holding resultado,
 * mensaje and codigoDB. consultarComprobanteDiarioCaja, generarComprobanteDiarioCaja and
 * calcularSiguienteComprobanteDiarioCaja read idCaja (the first two also fecha), so those must be
 * set first. obtenerFechaComprobanteDiarioCaja fills fecha, and grabarComprobanteDiarioCaja writes
 * whatever the five fields hold.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;
import com.pos.util.LogCaja;
import com.pos.util.UtilJson;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * One voucher header plus the helper objects used to assemble its printable summary; the methods
 * read and overwrite the fields, so one instance carries state from call to call.
 */
public class ComprobanteDiarioCaja {
	/**
	 * These five fields map to columns id_caja, numero, fecha, id_usuario and fecha_impresion of
	 * comprobante_diario_caja in the query and save requests.
	 */
	private int idCaja;
	private int numero;
	private String fecha;
	private String idUsuario;
	private String fechaImpresion;
	/**
	 * Collaborator objects are replaced with new instances inside the methods that load them, so
	 * after a call they hold the values of that call.
	 */
	Empresa empresa;
	Almacen almacen; 
	Ciudad ciudad;
	Caja caja;
	Factura factura;
	ItemFactura itemFactura;
	MedioPagoFactura medioPagoFactura;
	IvaMedioPagoFactura ivaMedioPagoFactura;
	ReciboCaja reciboCaja;
	DevolucionVenta devolucionVenta;
	ItemDevolucionVenta itemDevolucionVenta;
	DevolucionCaja devolucionCaja;
	Cajero cajero;
	Usuario usuario;
	LicenciaCaja licenciaCaja;
	
	/**
	 * Only obtenerFechaComprobanteDiarioCaja writes to this log, passing strArchivoLog as the file
	 * argument; the other methods only print stack traces.
	 */
	LogCaja logCaja = new LogCaja();
	String strArchivoLog = "logCaja";
	
	/**
	 * Zero and empty-string defaults mean the getters return non-null strings until a setter or a
	 * query stores something else.
	 */
	public  ComprobanteDiarioCaja (){
		idCaja = 0;
		numero = 0;
		fecha = "";
		idUsuario = "";
		fechaImpresion = "";
	}

	/**
	 * Loads numero, id_usuario and fecha_impresion of the voucher matching idCaja and fecha into
	 * this object. It returns resultado true on success. It returns false with codigoDB "5" on a
	 * connection or parse failure, and false with codigoDB "4" when the reply's resultado is not
	 * true.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject consultarComprobanteDiarioCaja (){
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joComprDC = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		// Colocar datos para select de la consulta
		jaCampos.add("numero");
		// Keys in salidaConsulta are read below under these same column names.
		jaCampos.add("id_usuario");
		jaCampos.add("fecha_impresion");

		// Colocar datos para where de la consulta
		joCondicion.put("campo","id_caja");
		// Values are always sent as text, with the real type given separately in tipo.
		joCondicion.put("valor",Integer.toString(getIdCaja()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");		
		jaCondiciones.add(joCondicion);
		// A new object is needed for the second condition; reusing the first would change the
		// entry already added to jaCondiciones.
		joCondicion = new JSONObject();
		joCondicion.put("campo","fecha");
		joCondicion.put("valor",getFecha());
		joCondicion.put("tipo","date");
		joCondicion.put("operador","=");		
		jaCondiciones.add(joCondicion);
		joParametros.put("tabla","comprobante_diario_caja");
		joParametros.put("campos",jaCampos);
		joParametros.put("condiciones",jaCondiciones);
		// joComprDC is the envelope sent to the web service (accion plus jsonParametros), while
		// the DataBase path receives only joParametros.
		joComprDC.put("accion","consultar");
		joComprDC.put("jsonParametros",joParametros);
		System.out.println("lpq - joComprDC: "+joComprDC.toString());	
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		// conexionCaja equal to "BD" selects a direct database connection built from licence
		// values; any other value uses the web service. A missing key would throw
		// NullPointerException here.
		if(joLC.get("conexionCaja").equals("BD")){
			try {
				// puertoBD is cast to Integer, so the licence must hold it as an Integer; any
				// other type throws ClassCastException, which the catch reports as a database
				// connection error.
				DataBase dataBase = new DataBase(
						(String)joLC.get("tipoBD"),
						(String)joLC.get("nombreBD"),
						(String)joLC.get("usuarioBD"),
						(String)joLC.get("passwordBD"),
						(String)joLC.get("hostBD"),
						(Integer)joLC.get("puertoBD")
						);

				joResultado = dataBase.consultar(joParametros,true);
				System.out.println("lpq - joRespuesta consultarComprobanteDiarioCaja: "+joResultado.toString());
			} catch (Exception e) {
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexion a Base de datos");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}		
		}else{
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;			
			try{
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();	
				// The service answers with a JSON string that is parsed back into an object; a
				// parse failure lands in the catch like a connection failure.
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joComprDC.toString()));		
				System.out.println("lpq - jsonResultado consultarComprobanteDiarioCaja: "+joResultado.toString());	
			}catch(Exception e){			
				System.out.println("Error en conexion a WebService articulo");
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error en conexion a WebService");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}		
		}
		// Comparing through toString accepts both a Boolean true and the string "true".
		if (joResultado.get("resultado").toString().equals("true")){
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			// numero comes back as text and is parsed, so a missing or non-numeric value throws
			// NumberFormatException out of this method.
			setNumero(Integer.parseInt((String) joSalidaConsulta.get("numero")));
			setIdUsuario((String) joSalidaConsulta.get("id_usuario"));
			setFechaImpresion((String) joSalidaConsulta.get("fecha_impresion"));
			joRespuesta.put("resultado", true);
		}else{
			System.out.println("sin registros");
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Comprobante diario caja Inexistente");
			joRespuesta.put("codigoDB", "4");			
		}
		return joRespuesta;
	}

	/**
	 * Works out the date the next voucher should cover and stores it in fecha. It takes the latest
	 * voucher date for the licensed register, then the earliest invoice date after it. Example: if
	 * the last voucher is for day D and invoices exist for days D+1 and D+2, fecha becomes D+1.
	 * With no earlier voucher, the register's earliest invoice date is used.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject obtenerFechaComprobanteDiarioCaja(){
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joRZ = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		String strFechaUR = "";

		// Obtiene licencia de caja
		licenciaCaja = new LicenciaCaja();
		// The register id here comes from the licence, not from the idCaja field, so this method
		// does not depend on idCaja being set.
		JSONObject joLC = licenciaCaja.obtenerLicenciaCaja();

		// Verifica fecha ultima reduccion Z
		// Colocar datos para where de la consulta
		jaCampos.add("max(fecha) as fecha");
		joCondicion.put("campo","id_caja");
		joCondicion.put("valor",Integer.toString(licenciaCaja.getIdCaja()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");		
		jaCondiciones.add(joCondicion);
		joParametros.put("tabla","comprobante_diario_caja");
		joParametros.put("campos",jaCampos);
		joParametros.put("condiciones",jaCondiciones);
		joRZ.put("accion","consultar");
		joRZ.put("jsonParametros",joParametros);
		if(joLC.get("conexionCaja").equals("BD")){
			try{
				// This path uses the DataBase no-argument constructor instead of passing licence
				// connection values as the other methods do.
				DataBase dataBase = new DataBase();
				joResultado = dataBase.consultar(joParametros,true);
				System.out.println("lpq - joRespuesta obtenerFechaComprobanteDiarioCaja: "+joResultado.toString());
			}catch(Exception e){
				// Error consultando fecha última reduccion Z
				e.printStackTrace();
				logCaja.escribirLog(strArchivoLog,"Error conectando a Base de datos en obtenerFechaComprobanteDiarioCaja",e);
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error conectando a Base de datos obtenerRechaComprobanteDiarioCaja");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}
		}else{
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;	
			try{
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();	
				joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joRZ.toString()));	
				System.out.println("lpq joResultado obtenerFechaComprobanteDiarioCaja: "+joResultado.toString());
			}catch(Exception e){
				// Error conectando a Web Service
				e.printStackTrace(); 
				logCaja.escribirLog(strArchivoLog,"Error conectando a Web Service en obtenerFechaComprobanteDiarioCaja",e);
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error conectando a Web Service obtenerRechaComprobanteDiarioCaja");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}				
		}	

		// A false result here does not return early: strFechaUR stays empty and the invoice query
		// runs without a lower date bound.
		if (joResultado.get("resultado").toString().equals("true")){
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			strFechaUR = (String) joSalidaConsulta.get("fecha");
			joRespuesta.put("resultado", true);
		}
 
		// Verifica fecha mínima de factura
		jaCampos = new JSONArray();
		jaCondiciones = new JSONArray();
		joParametros = new JSONObject();
		joCondicion = new JSONObject();
		jaCampos.add("min(fecha) as fecha");
		joCondicion = new JSONObject();
		joCondicion.put("campo","id_caja");
		joCondicion.put("valor",Integer.toString(licenciaCaja.getIdCaja()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);

		// Si encontró fecha última reducción Z genera nueva condición
		if (strFechaUR.length() > 0){
			joCondicion = new JSONObject();
			joCondicion.put("campo","fecha");
			joCondicion.put("valor",strFechaUR);
			joCondicion.put("tipo","date");
			// The strict ">" excludes invoices dated the same day as the last voucher.
			joCondicion.put("operador",">");
			jaCondiciones.add(joCondicion);
		}
		joParametros.put("tabla","factura");
		joParametros.put("campos",jaCampos);
		joParametros.put("condiciones",jaCondiciones);
		JSONObject joFF = new JSONObject();
		joFF.put("accion","consultar");
		joFF.put("jsonParametros",joParametros);		
		// Reset so the voucher reply cannot be mistaken for the invoice reply if the call below
		// fails to assign.
		joResultado = new JSONObject();
		if(joLC.get("conexionCaja").equals("BD")){
			try{
				DataBase dataBase = new DataBase();
				joResultado = dataBase.consultar(joParametros,true);
				System.out.println("lpq - joRespuesta obtenerFechaComprobanteDiarioCaja de factura: "+joResultado.toString());
			}catch(Exception e){
				e.printStackTrace();
				logCaja.escribirLog(strArchivoLog,"Error conectando a Base de datos en obtenerFechaComprobanteDiarioCaja de factura",e);
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error conectando a Base de datos obtenerFechaComprobanteDiarioCaja de factura");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}
		}else{
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;	
			try{
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();	
				joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joFF.toString()));	
				System.out.println("lpq joResultado obtenerFechaComprobanteDiarioCaja de factura: "+joResultado.toString());
			}catch(Exception e){				
				e.printStackTrace(); 
				logCaja.escribirLog(strArchivoLog,"Error conectando a Web Service en obtenerFechaComprobanteDiarioCaja de factura",e);
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Error conectando a Web Service obtenerRechaComprobanteDiarioCaja de factura");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;				
			}
		}
		// On success fecha is overwritten with the earliest qualifying invoice date; on failure
		// the reply's mensaje and codigoDB are passed through with the method name appended.
		if (joResultado.get("resultado").toString().equals("true")){

			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			setFecha((String) joSalidaConsulta.get("fecha"));
			joRespuesta.put("resultado", true);

		}else{

			System.out.println("sin registros");
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje",joResultado.get("mensaje")+" obtenerFechaComprobanteDiarioCaja");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		return joRespuesta;
	}

	/**
	 * Assembles the printable daily summary for idCaja and fecha. It loads the company, register,
	 * store and city, then consolidates invoices per cashier and totals by payment method, plus
	 * VAT bases when the company regimen id is 1. It adds sales-return taxes unless the register
	 * id is 2 and lists active registers with their store. It returns resultado false with
	 * codigoDB "4" when neither invoices nor returns were found.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject generarComprobanteDiarioCaja(){
		JSONObject joMPF = new JSONObject();
		JSONObject joIMPF = new JSONObject();
		JSONObject joTotCjr = new JSONObject();
		JSONObject joRespuesta = new JSONObject();		
		JSONArray jaTotCjr = new JSONArray();	
		JSONArray jaMPF = new JSONArray();
		JSONArray jaIMPF = new JSONArray();
		JSONArray jaImpDV = new JSONArray();
		JSONArray jaCjrFac = new JSONArray();

		boolean blnGeneraMovimiento = false;

		// Valores generales para imprimir
		empresa = new Empresa();
		// The company id is fixed at 1.
		empresa.setId(1);
		empresa.consultarEmpresa();
		caja = new Caja();
		caja.setId(getIdCaja());
		caja.consultarCaja();
		almacen = new Almacen(); 
		almacen.setId(caja.getIdAlmacen());
		almacen.consultarAlmacen();
		ciudad = new Ciudad();
		// Only the id is set on ciudad; no query is made for it in this method before its name is
		// read below.
		ciudad.setId(almacen.getIdCiudad());		

		// Consolidación de cajeros
		factura = new Factura();
		factura.setIdCaja(getIdCaja());
		factura.setFecha(getFecha());
		double dblTotalFac = 0;
		double dblTotalDscto=0;
		
		// Se consolida cada cajero			
		JSONObject joMinNFac = factura.consultarMinimoFactura();
		// The minimum and maximum invoice numbers are fetched before knowing whether there were
		// invoices; they are only read in the success branch.
		JSONObject joMaxNFac = factura.consultarMaximoFactura();
		JSONObject joCjrFac = factura.consolidarFacturacion(); 
		// resultado is cast straight to boolean here, so it must be a Boolean rather than the
		// string form tolerated elsewhere.
		if ((boolean)joCjrFac.get("resultado")){
			blnGeneraMovimiento = true;
			jaCjrFac = (JSONArray)joCjrFac.get("jaResultado");
			Iterator<JSONObject> iteratorFac = jaCjrFac.iterator();
			while (iteratorFac.hasNext()) {
				JSONObject joFilaFac = iteratorFac.next();
				// Totals add up per-cashier rows: rows with valorFactura 100.0 and 250.0 give
				// dblTotalFac 350.0. The values must be Double for these casts.
				dblTotalFac = dblTotalFac + (double)joFilaFac.get("valorFactura");
				dblTotalDscto = dblTotalDscto + (double)joFilaFac.get("valorDescuento");
				joTotCjr = new JSONObject();
				joTotCjr.put("idCajero", joFilaFac.get("idCajero"));
				joTotCjr.put("valorFactura", joFilaFac.get("valorFactura"));
				jaTotCjr.add(joTotCjr);
			}

			medioPagoFactura = new MedioPagoFactura();
			medioPagoFactura.setIdCaja(getIdCaja());
			medioPagoFactura.setFecha(getFecha());
			joMPF = medioPagoFactura.consolidarMedioPagoFactura();
			jaMPF = (JSONArray)joMPF.get("jaResultado");

			// The VAT base breakdown is gathered only for regimen id 1; otherwise baseIva stays an
			// empty array.
			if (empresa.getIdRegimen() == 1){
				ivaMedioPagoFactura = new IvaMedioPagoFactura();
				ivaMedioPagoFactura.setIdCaja(getIdCaja());
				ivaMedioPagoFactura.setFecha(getFecha());
				joIMPF = ivaMedioPagoFactura.consolidarIvaMedioPagoFactura();
				jaIMPF = (JSONArray)joIMPF.get("jaResultado");
			}
		} //Fin consolidar cajero

		//** Obtener devolución de venta
		// La caja No. 2 no considera la devolución de venta
		
		System.out.println("idCaja: "+idCaja);
		// Returns are filtered by the register's store and the date, not by register id.
		if (idCaja != 2){
			devolucionVenta = new DevolucionVenta();
			devolucionVenta.setIdAlmacen(caja.getIdAlmacen());
			devolucionVenta.setFecha(getFecha());
			JSONObject joListDV = devolucionVenta.listarDevolucionVenta();
			if((boolean)joListDV.get("resultado")){
				blnGeneraMovimiento = true;
				// Return numbers are collected first so taxes across all their items can be
				// accumulated in a single call.
				ArrayList <Integer> alNumDV = new ArrayList <Integer>();
				JSONArray jaListDV = (JSONArray)joListDV.get("jaResultado");
				Iterator<JSONObject> iteratorDV = jaListDV.iterator();
				while (iteratorDV.hasNext()) {
					JSONObject joDV = iteratorDV.next();
					alNumDV.add((int)joDV.get("numero"));
				}
				itemDevolucionVenta =  new ItemDevolucionVenta();
				itemDevolucionVenta.setIdAlmacen(caja.getIdAlmacen());
				itemDevolucionVenta.setArrayNumero(alNumDV);
				JSONObject joListImpDV = itemDevolucionVenta.acumularImpuestoItemDevolucionVenta();
				if((boolean)joListImpDV.get("resultado")){
					// If tax accumulation fails, jaImpDV stays empty while blnGeneraMovimiento is
					// already true.
					jaImpDV = (JSONArray)joListImpDV.get("jaResultado");
				}
			}
		}
		
		// Se genera inventario de cajas activas
		Caja invCaja = new Caja();
		invCaja.setEstado("activo");
		JSONObject joListCaja = invCaja.listarCaja();
		JSONObject joFilaCj;
		JSONArray jaCj = (JSONArray)joListCaja.get("jaResultado");
		Iterator<JSONObject> iteratorCj = jaCj.iterator();
		while (iteratorCj.hasNext()) {
			joFilaCj = iteratorCj.next();				
			Almacen invAlmacen = new Almacen();
			invAlmacen.setId((int)joFilaCj.get("idAlmacen"));
			invAlmacen.consultarAlmacen();
			joFilaCj.put("almacen", UtilJson.objectToJson(invAlmacen));
		}
		// Example: no consolidated invoices and register id 2 leaves the flag false, so the
		// summary is replaced by this "4" response.
		if(!blnGeneraMovimiento){
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "No hay movimiento en la fecha");
			joRespuesta.put("codigoDB", "4");
		}else{
			joRespuesta.put("resultado", true);
			joRespuesta.put("fecha",getFecha());
			joRespuesta.put("empresa",empresa.getNombre());
			joRespuesta.put("nit",empresa.getNit());
			joRespuesta.put("almacen",almacen.getNombre());
			joRespuesta.put("direccion",almacen.getDireccion()+" "+ciudad.getNombre());
			joRespuesta.put("caja",caja.getDescripcion());
			joRespuesta.put("serial",caja.getSerial());
			// With prefix "0" numbers are shown bare, e.g. 15; otherwise as prefix, dash, number,
			// e.g. A-15.
			if(caja.getPrefijo().equals("0")){
				joRespuesta.put("numeroInicial",joMinNFac.get("numero")+"");
				joRespuesta.put("numeroFinal",joMaxNFac.get("numero")+"");
			}else{
				joRespuesta.put("numeroInicial",caja.getPrefijo()+"-"+joMinNFac.get("numero"));
				joRespuesta.put("numeroFinal",caja.getPrefijo()+"-"+joMaxNFac.get("numero"));
			}
			joRespuesta.put("totalFactura",dblTotalFac);
			joRespuesta.put("totalDescuento",dblTotalDscto);
			joRespuesta.put("medioPago", jaMPF);
			joRespuesta.put("baseIva",jaIMPF);
			joRespuesta.put("impuestoDevolucionVenta",jaImpDV);
			joRespuesta.put("cajero",jaCjrFac);
			joRespuesta.put("inventarioCajas",jaCj);
		}
		return joRespuesta;
	}

	/**
	 * Returns the reply object itself with numero set to max(numero)+1 for idCaja; e.g. max 41
	 * gives 42. It falls back to 1 when the query result is not true or the number cannot be
	 * parsed, as with a null max, since parseInt(null) throws NumberFormatException. On a
	 * connection failure it returns resultado false without codigoDB or numero.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject calcularSiguienteComprobanteDiarioCaja(){
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joMPF = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		int itemSiguiente = 0;

		jaCampos.add("max(numero) as numero");
		joCondicion.put("campo","id_caja");
		joCondicion.put("valor",Integer.toString(getIdCaja()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");		
		jaCondiciones.add(joCondicion);
		joParametros.put("tabla","comprobante_diario_caja");
		joParametros.put("campos",jaCampos);
		joParametros.put("condiciones",jaCondiciones);
		joMPF.put("accion","consultar");
		joMPF.put("jsonParametros",joParametros);		
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		if(joLC.get("conexionCaja").equals("BD")){
			try {
				DataBase dataBase = new DataBase(
						(String)joLC.get("tipoBD"),
						(String)joLC.get("nombreBD"),
						(String)joLC.get("usuarioBD"),
						(String)joLC.get("passwordBD"),
						(String)joLC.get("hostBD"),
						(Integer)joLC.get("puertoBD")
						);
				joResultado = dataBase.consultar(joParametros,true);
				System.out.println("lpq - joRespuesta calcularSiguienteComprobanteDiarioCaja: "+joResultado.toString());
			} catch (Exception e) {
				e.printStackTrace();
				// The error is written into joResultado itself rather than into a separate
				// response object.
				joResultado.put("resultado", false);
				joResultado.put("mensaje", "Error en conexión a Base de datos calcularSiguienteComprobanteDiarioCaja");
				return joResultado;
			}		
		}else{
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;			 
			try{
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();	
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joMPF.toString()));										
			}catch(Exception e){			
				System.out.println("Error en conexion a WebService calcularSiguienteComprobanteDiarioCaja");
				e.printStackTrace();
				joResultado.put("resultado", false);
				joResultado.put("mensaje", "Error en conexión al servidor calcularSiguienteComprobanteDiarioCaja");
				return joResultado;
			}		
		}
		if (joResultado.get("resultado").toString().equals("true")){
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			// resultado is forced to true in both branches, so callers always get true with a
			// usable number once the connection succeeded.
			joResultado.put("resultado", true);
			try {
				itemSiguiente = Integer.parseInt((String)joSalidaConsulta.get("numero")) + 1;
			}catch(NumberFormatException e){
				itemSiguiente = 1;
			}
		}else{
			joResultado.put("resultado", true);
			itemSiguiente = 1;
		}
		joResultado.put("numero",itemSiguiente);
		return(joResultado);
	}

	/**
	 * Inserts one row into comprobante_diario_caja from the five fields. It returns resultado
	 * true, false with codigoDB "5" on connection failure, or false with the reply's mensaje and
	 * codigoDB.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject grabarComprobanteDiarioCaja() {
		JSONObject joComprDC = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joCDC = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();

		// Valores para grabar cabecera
		joCampo.put("campo","id_caja");
		joCampo.put("valor",Integer.toString(getIdCaja()));
		joCampo.put("tipo","int");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo","numero");
		joCampo.put("valor",Integer.toString(getNumero()));
		joCampo.put("tipo","int");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo","fecha");
		joCampo.put("valor",getFecha());
		joCampo.put("tipo","date");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo","id_usuario");
		joCampo.put("valor",getIdUsuario());
		joCampo.put("tipo","string");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo","fecha_impresion");
		joCampo.put("valor",getFechaImpresion());
		// fecha is typed date and fechaImpresion timestamp, so both strings must be in formats the
		// receiving side accepts.
		joCampo.put("tipo","timestamp");
		jaCamposAccion.add(joCampo);

		joCDC.put("tabla","comprobante_diario_caja");
		joCDC.put("camposAccion",jaCamposAccion);
		// No generated id is requested back from the insert.
		joCDC.put("retornaId",false);
		// jsonConsulta holds one empty object and jsonPrincipal holds the single insert action.
		jaConsulta.add(joConsulta);
		jaAcciones.add(joCDC);
				
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);			
		joComprDC.put("accion", "grabar");
		joComprDC.put("jsonParametros", joParametros);

		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		
		if(joLC.get("conexionCaja").equals("BD")){
			try {
				DataBase dataBase = new DataBase(
						(String)joLC.get("tipoBD"),
						(String)joLC.get("nombreBD"),
						(String)joLC.get("usuarioBD"),
						(String)joLC.get("passwordBD"),
						(String)joLC.get("hostBD"),
						(Integer)joLC.get("puertoBD")
						);
				// grabarGeneral receives only joParametros; the web service receives the envelope
				// with accion "grabar".
				joResultado = dataBase.grabarGeneral(joParametros,true);
				System.out.println("lpq - joRespuesta grabarFactura: "+joResultado.toString());
			} catch (Exception e) {
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje","Error en la conexion a Base de datos grabando factura");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}		
		}else{		
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;	
			try{
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();	
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joComprDC.toString()));
				System.out.println("lpq - joResultado grabar factura: "+joResultado.toString());
			}catch(Exception e){			
				System.out.println("Error en la conexion a WebService");	
				e.printStackTrace();
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje","Error en la conexion a WebService grabando factura");
				joRespuesta.put("codigoDB", "5");
				return joRespuesta;
			}
		}
		// As elsewhere, the string form of resultado is compared so Boolean and text replies both
		// work.
		if (joResultado.get("resultado").toString().equals("true")){
			joRespuesta.put("resultado", true);
		}else{
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje",joResultado.get("mensaje")+" grabando factura");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}	
		return joRespuesta;
	}
	
	public int getIdCaja() {
		return idCaja;
	}

	public void setIdCaja(int idCaja) {
		this.idCaja = idCaja;
	}

	public int getNumero() {
		return numero;
	}

	public void setNumero(int numero) {
		this.numero = numero;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public String getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(String idUsuario) {
		this.idUsuario = idUsuario;
	}
	
	public String getFechaImpresion() {
		return fechaImpresion;
	}

	public void setFechaImpresion(String fechaImpresion) {
		this.fechaImpresion = fechaImpresion;
	}
}
