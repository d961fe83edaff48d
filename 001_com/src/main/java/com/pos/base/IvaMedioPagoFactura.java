package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/*
* Clase para realizar todas las conexiones a la tabla de iva_medio_pago_factura. 
* Si se modifican los campos en la tabla, realizar los cambios en esta clase y en el WebService asociado
*/
public class IvaMedioPagoFactura {
	//Campos de la tabla
	private int idCaja = 0;
	/**
	 * numero is a long; every query sends it as its decimal text.
	 */
	private long numero = 0;
	private int idMedioPago = 0;
	private int item = 0;
	private int orden = 0;
	private int idBaseIva = 0;
	private double valorPago = 0;
	private double valorIva = 0;
	/**
	 * fecha is used only as the date filter of consolidarIvaMedioPagoFactura.
	 */
	private String fecha = "";
	
	//Declaracion de objetos
	BaseIva baseIva;
	Parametro parametro;
	LicenciaCaja licenciaCaja;
	
	/**
	 * Loads idBaseIva, valorPago and valorIva for the row matching idCaja, numero, idMedioPago,
	 * item and idBaseIva, so all five must be set first. idBaseIva is both part of the key and
	 * overwritten with the value read back.
	 */
	public void consultarIvaMedioPagoFactura(){
		//Crear JSONs para enviar al WS y recibir desde el WS;
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joMedioPagoFactura = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		//Crear JSONArrays para enviar al WS y recibir desde el WS;
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		//Se adicionan los campos basicos de la tabla del objeto
		jaCampos.add("id_base_iva");
		jaCampos.add("valor_pago");
		jaCampos.add("valor_iva");
		//condicones (WHERE)
		//INICIO id_caja
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		//FIN de id de la caja
		//INICIO numero de la factura
		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Long.toString(getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		//FIN del numero de la factura
		//INICIO id del medio de pago
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_medio_pago");
		joCondicion.put("valor", Integer.toString(getIdMedioPago()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		//FIN de el id del medio de pago
		//INICIO item
		joCondicion = new JSONObject();
		joCondicion.put("campo", "item");
		joCondicion.put("valor", Integer.toString(getItem()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		//FIN del item
		//INICIO el id de la base de iva
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_base_iva");
		joCondicion.put("valor", Integer.toString(getIdBaseIva()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		//FIN del id de la base de iva
		
		//Se adicionan los datos de la tabla objeto, como la tabla, campos y condiciones
		joParametros.put("tabla", "iva_medio_pago_factura");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		//Se adiciona los objetos al JSon Principal
		joMedioPagoFactura.put("accion", "consultar");
		joMedioPagoFactura.put("jsonParametros", joParametros);
		
		//Validar acceso a Base de datos o Webservice
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		// obtenerLicenciaCaja must return "conexionCaja". The value "BD" opens a direct database
		// connection built from the tipoBD to puertoBD entries, with puertoBD stored as an
		// Integer. Any other value goes through the web service.
		if (joLC.get("conexionCaja").equals("BD")){
			//acceso a la base de datos		
			try {
				//Crear conexion a BD
				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), ((Integer)joLC.get("puertoBD")).intValue());
				// The database path receives only joParametros. The web service receives the
				// wrapper that also carries "accion" for the "general" call.
				joResultado = dataBase.consultar(joParametros, true);		
				System.out.println("lpq - joRespuesta consultarIvaMedioPagoFactura: " + joResultado.toString());				
			} catch (Exception e) {
				// A database error leaves joResultado empty, so the check below finds no "true"
				// and the fields keep their earlier values.
				e.printStackTrace();
			}
		}
		else{
			//Por webservices		
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			
			try {				
				//Crear conexion a WS
				slWSPos = new PosWSServiceLocator();				
				posWS = slWSPos.getPosWSPort();
				//WS General Consultar
				joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joMedioPagoFactura.toString()));				
				System.out.println("lpq - joResultado medio_pago" + joResultado.toString());
				
			} catch (Exception e) {
	           	System.out.println("Error en la conexion a WebService");
	           	e.printStackTrace();
	           	// A web service error returns at once and leaves all fields unchanged.
	           	return;
			}
		}
		//Datos de salida
		String resultado = String.valueOf(joResultado.get("resultado"));
		if (resultado.equals("true")){
			joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");
			// salidaConsulta must give every column as a String; a numeric JSON value would fail
			// the cast.
			setIdBaseIva(Integer.parseInt((String)joSalidaConsulta.get("id_base_iva")));
			setValorPago(Double.parseDouble((String)joSalidaConsulta.get("valor_pago")));
			setValorIva(Double.parseDouble((String)joSalidaConsulta.get("valor_iva")));			
		}
	}
	
	/**
	 * Same lookup, keyed by idCaja, numero and orden instead. It fills idMedioPago, item,
	 * idBaseIva, valorPago and valorIva, and nothing changes when no row matches.
	 */
	public void consultarIvaMedioPagoFacturaXOrden(){
		//Crear JSONs para enviar al WS y recibir desde el WS;
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joMedioPagoFactura = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		//Crear JSONArrays para enviar al WS y recibir desde el WS;
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		//Se adicionan los campos basicos de la tabla del objeto
		jaCampos.add("item");
		jaCampos.add("id_medio_pago");
		jaCampos.add("id_base_iva");
		jaCampos.add("valor_pago");
		jaCampos.add("valor_iva");
		//condicones (WHERE)
		//INICIO id_caja
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		//FIN de id de la caja
		//INICIO numero de la factura
		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Long.toString(getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		//FIN del numero de la factura
		//INICIO orden del medio de pago
		joCondicion = new JSONObject();
		joCondicion.put("campo", "orden");
		joCondicion.put("valor", Integer.toString(getOrden()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		//FIN de el orden del medio de pago
		
		//Se adicionan los datos de la tabla objeto, como la tabla, campos y condiciones
		joParametros.put("tabla", "iva_medio_pago_factura");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		//Se adiciona los objetos al JSon Principal
		joMedioPagoFactura.put("accion", "consultar");
		joMedioPagoFactura.put("jsonParametros", joParametros);
		
		//Validar acceso a Base de datos o Webservice
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		if (joLC.get("conexionCaja").equals("BD")){
			//acceso a la base de datos		
			try {
				//Crear conexion a BD
				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), ((Integer)joLC.get("puertoBD")).intValue());
				joResultado = dataBase.consultar(joParametros, true);		
				System.out.println("lpq - joRespuesta IvaMedioPagoFactura x Orden: " + joResultado.toString());				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else{
			//Por webservices		
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			
			try {				
				//Crear conexion a WS
				slWSPos = new PosWSServiceLocator();				
				posWS = slWSPos.getPosWSPort();
				//WS General Consultar
				joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joMedioPagoFactura.toString()));				
				System.out.println("lpq - joResultado medio_pago" + joResultado.toString());
				
			} catch (Exception e) {
	           	System.out.println("Error en la conexion a WebService");
	           	e.printStackTrace();
	           	return;
			}
		}
		//Datos de salida
		String resultado = String.valueOf(joResultado.get("resultado"));
		if (resultado.equals("true")){
			joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");
			setIdMedioPago(Integer.parseInt((String)joSalidaConsulta.get("id_medio_pago")));
			setItem(Integer.parseInt((String)joSalidaConsulta.get("item")));
			setIdBaseIva(Integer.parseInt((String)joSalidaConsulta.get("id_base_iva")));
			setValorPago(Double.parseDouble((String)joSalidaConsulta.get("valor_pago")));
			setValorIva(Double.parseDouble((String)joSalidaConsulta.get("valor_iva")));			
		}
	}
	
	/**
	 * Lists the rows of one invoice sorted by orden. idMedioPago and item filter only when greater
	 * than zero, so leaving them at 0 returns every row of idCaja and numero.
	 */
	public JSONObject listarIvaMedioPagoFactura(){
		//Creacion de JSONObjects;
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joIMPF = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joAjustesFilas = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		//Creacion JSONArrays
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaIMPF = new JSONArray();
		
		//Campos a seleccionar (SELECT)
		//INICIO del id del medio de pago
		joCampo.put("campo", "id_medio_pago");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		//FIN del id del medio de pago
		//INICIO del item
		joCampo = new JSONObject();
		joCampo.put("campo", "item");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		//FIN del item
		//INICIO del orden
		joCampo = new JSONObject();
		joCampo.put("campo", "orden");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		//FIN del orden
		//INICIO del id_base_iva
		joCampo = new JSONObject();
		joCampo.put("campo", "id_base_iva");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		//FIN del id_base_iva
		//INICIO del valor_iva
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_iva");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		//FIN del valor_iva
		//INICIO del valor_pago
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_pago");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		//FIN del valor_pago
		//Condiciones generales a seleccionar (WHERE)
		//INICIO de caja
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		//FIN de caja
		//INICIO del numero de la factura
		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Long.toString(getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		//FIN del numero de la factura
		//INICIO del id_medio_pago
		if (getIdMedioPago() > 0){
			joCondicion = new JSONObject();
			joCondicion.put("campo", "id_medio_pago");
			joCondicion.put("valor", Integer.toString(getIdMedioPago()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		//FIN de id_medio_pago
		//INICIO de item
		if (getItem() > 0){
			joCondicion = new JSONObject();
			joCondicion.put("campo", "item");
			joCondicion.put("valor", Integer.toString(getItem()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		//FIN de item
		//Datos generales
		joParametros.put("tabla", "iva_medio_pago_factura");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "orden");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", "0");
		joParametros.put("limiteFin", "0");
		//JSon principal de IMPF
		joIMPF.put("accion", "listarTabla");
		joIMPF.put("jsonParametros", joParametros);
		System.out.println("lpq - joIMPF: " + joIMPF.toString());
		//Validar acceso a Base de datos o Webservice
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		if (joLC.get("conexionCaja").equals("BD")){
			//acceso a la base de datos		
			try {
				//Crear conexion a BD
				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), ((Integer)joLC.get("puertoBD")).intValue());
				joResultado = dataBase.listarTabla(joParametros);		
				System.out.println("lpq - joRespuesta listarIvaMedioPagoFactura: " + joResultado.toString());				
			} catch (Exception e) {
				e.printStackTrace();
				// A database error replaces any partial result with a fresh object marked "false".
				joResultado = new JSONObject();
				joResultado.put("resultado", "false");
				joResultado.put("mensaje", "Error en la consulta");
				return joResultado;
			}
		}
		else{
			//Por webservices		
			PosWSServiceLocator slWSPos = null;
	    	PosWS posWS = null;
	    	
	    	try {
	    		//Crear conexion a WS
	    		slWSPos = new PosWSServiceLocator();
	    		posWS = slWSPos.getPosWSPort();
	    		//WS listarTabla GENERAL
	    		joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joIMPF.toString()));
	    		System.out.println("lpq - jsonResultado: " + joResultado.toString());
			} catch (Exception e) {
				System.out.println("Error en conexion a WebService articulo");
				e.printStackTrace();
				joResultado.put("resultado", "false");
				joResultado.put("mensaje", "Error en la consulta");
				return joResultado;
			}
		}
		//Si hay resultados
		if (joResultado.get("resultado").toString().equals("true")){
			//Se obtiene el JSONArray del parametro jsonResultado
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray)joResultado.get("jsonResultado");
			//Se crea un iterator
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			while (joIterator.hasNext()) {
				JSONObject joFila = joIterator.next();
				//Crear un nuevo JSONObject item para insertarlo en la lista de salida
				joIMPF = new JSONObject();
				// Column names are renamed to camelCase and text is converted to numbers. A row
				// with an empty or non-numeric value throws NumberFormatException out of the
				// method.
				joIMPF.put("idMedioPago", Integer.parseInt((String)joFila.get("id_medio_pago")));
				joIMPF.put("item", Integer.parseInt((String)joFila.get("item")));
				joIMPF.put("orden", Integer.parseInt((String)joFila.get("orden")));
				joIMPF.put("idBaseIva", Integer.parseInt((String)joFila.get("id_base_iva")));
				joIMPF.put("valorPago", Double.parseDouble((String)joFila.get("valor_pago")));
				joIMPF.put("valorIva", Double.parseDouble((String)joFila.get("valor_iva")));
				jaIMPF.add(joIMPF);
				
			}
			//Devolver el resultado de salida.
			joResultado = new JSONObject();
			// Here "resultado" is the String "true" or "false", not a Boolean. The rows go under
			// "jaResultado" rather than the server's "jsonResultado".
			joResultado.put("resultado", "true");
			joResultado.put("jaResultado", jaIMPF);
			return joResultado;
		}
		else {
			System.out.println("sin registros");
			// The server's own object is returned with resultado and mensaje overwritten, so any
			// other keys it sent stay in it.
			joResultado.put("resultado", "false");
			joResultado.put("mensaje", "Sin registros");
			return joResultado;
		}
	}
	
	/**
	 * Inserts one row from eight fields; fecha is not written. jsonConsulta carries a single empty
	 * object and jsonPrincipal a single insert action with retornaId set.
	 */
	public JSONObject adicionarIvaMedioPagoFactura(){
		//Creados los JSONs y  JSONArrays para el envio de datos.
		JSONObject joIvaMedioPagoFactura = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joIMPF = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();
		//campos a adicionar
		//INICIO id_caja
		joCampo.put("campo", "id_caja");
		joCampo.put("valor", Integer.toString(getIdCaja()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		//FIN de id de la caja
		//INICIO numero de la factura
		joCampo = new JSONObject();
		joCampo.put("campo", "numero");
		joCampo.put("valor", Long.toString(getNumero()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		//FIN del numero de la factura
		//inicio de id_medio_pago
		joCampo = new JSONObject();
		joCampo.put("campo", "id_medio_pago");
		joCampo.put("valor", Integer.toString(getIdMedioPago()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		//fin de id_medio_pago
		//inicio de item
		joCampo = new JSONObject();
		joCampo.put("campo", "item");
		joCampo.put("valor", Integer.toString(getItem()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		//fin de item
		//inicio de orden
		joCampo = new JSONObject();
		joCampo.put("campo", "orden");
		joCampo.put("valor", Integer.toString(getOrden()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		//fin de orden
		//inicio de id_base_iva
		joCampo = new JSONObject();
		joCampo.put("campo", "id_base_iva");
		joCampo.put("valor", Integer.toString(getIdBaseIva()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		//fin de id_base_iva
		//inicio de valor_pago
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_pago");
		// Double.toString gives "1500.0" for 1500 and switches to exponent form from 10^7, so
		// 12000000 is sent as "1.2E7".
		joCampo.put("valor", Double.toString(getValorPago()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
		//fin de valor_pago
		//inicio de valor_iva
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_iva");
		joCampo.put("valor", Double.toString(getValorIva()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
		//fin de valor_iva
		joIMPF.put("tabla", "iva_medio_pago_factura");
		joIMPF.put("camposAccion", jaCamposAccion);
		joIMPF.put("retornaId", true);
		jaConsulta.add(joConsulta);
		jaAcciones.add(joIMPF);
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);
		joIvaMedioPagoFactura.put("accion", "grabar");
		joIvaMedioPagoFactura.put("jsonParametros", joParametros);
				
		//Validar acceso a Base de datos o Webservice
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		if (joLC.get("conexionCaja").equals("BD")){
			//acceso a la base de datos		
			try {
				//Crear conexion a BD
				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), ((Integer)joLC.get("puertoBD")).intValue());
				joResultado = dataBase.grabarGeneral(joParametros, true);		
				System.out.println("lpq - joRespuesta adicionarIvaMedioPagoFactura: " + joResultado.toString());				
			} catch (Exception e) {
				// On a database error the empty joResultado is returned without "resultado". The
				// web service error path sets a Boolean false instead.
				e.printStackTrace();
			}			
		}
		else{
			//Por webservices		
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;			
			try {				
				//Crear conexion a WS
				slWSPos = new PosWSServiceLocator();				
				posWS = slWSPos.getPosWSPort();
				//WS GENERAL GRABAR
				joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joIvaMedioPagoFactura.toString()));				
				System.out.println("lpq - joResultado medio_pago" + joResultado.toString());				
			} catch (Exception e) {
	           	System.out.println("Error en la conexion a WebService");
	           	e.printStackTrace();
	           	joResultado.put("resultado", false);
				joResultado.put("mensaje", "Error insertando iva_medio_pago_factura");   	
	           	return joResultado;
			}
		}
		return joResultado;
	}
	
	/**
	 * Returns in "itemSiguiente" the next orden for the invoice given by idCaja and numero, that
	 * is max(orden) + 1. The value is only read; nothing is reserved.
	 */
	public JSONObject obtenerOrdenIvaMedioPagoFactura(){
		//Se crean los JSONObject y en JSONArray necesarios para realizar el envio
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joIMPF = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		int itemSiguiente = 0;
		//Cargar el SELECT - FROM
		jaCampos.add("max(orden) as ultimo_item");
		//Cargar la condicion - WHERE
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Long.toString(getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		//Se cargan los campos para crear el JSON de envio
		joParametros.put("tabla", "iva_medio_pago_factura");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joIMPF.put("accion", "consultar");
		joIMPF.put("jsonParametros", joParametros);
		
		//Validar acceso a Base de datos o Webservice
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		if (joLC.get("conexionCaja").equals("BD")){
			//acceso a la base de datos		
			try {
				//Crear conexion a BD
				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), ((Integer)joLC.get("puertoBD")).intValue());
				joResultado = dataBase.consultar(joParametros, true);		
				System.out.println("lpq - joRespuesta obtenerOrdenIvaMedioPagoFactura: " + joResultado.toString());				
			} catch (Exception e) {
				e.printStackTrace();
				joResultado = new JSONObject();
				joResultado.put("resultado", false);
				joResultado.put("mensaje", "Error en la consulta");
				return joResultado;
			}
		}
		else{
			//Por webservices	
			PosWSServiceLocator slWSPos = null;
	    	PosWS posWS = null;
	    	
	    	try {
	    		//Crear conexion a WS
	    		slWSPos = new PosWSServiceLocator();
	    		posWS = slWSPos.getPosWSPort();
	    		joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joIMPF.toString()));
	    					    		
			} catch (Exception e) {
				System.out.println("Error en conexion a WebService parametro");
				e.printStackTrace();
				joResultado.put("resultado", false);
				joResultado.put("mensaje", "Error en conexión al servidor");    	
				return joResultado;
			}
		}
		// toString accepts both a Boolean and a String "true" from either path.
		if (joResultado.get("resultado").toString().equals("true")){
			joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");
			joResultado.put("resultado", true);
			try {
				// max(orden) comes back without a number when the invoice has no rows yet.
				// parseInt then throws NumberFormatException and numbering starts at 1. With a
				// current maximum of 4, the next value is 5.
				itemSiguiente = Integer.parseInt((String)joSalidaConsulta.get("ultimo_item")) + 1;
			} 
			catch (NumberFormatException e) {
				itemSiguiente = 1;
			}
		}
		else{
			// A false query result is still reported as success with itemSiguiente 1. Callers only
			// see resultado false when the query could not be run at all.
			joResultado.put("resultado", true);
			itemSiguiente = 1;
		}
		joResultado.put("itemSiguiente", itemSiguiente);
		return joResultado;			
	}
	
	public JSONObject eliminarIvaMedioPagoFactura(){
		//Se crean los JSONObject y en JSONArray necesarios para realizar el envio
		JSONObject joIMPF = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joDatosIMPF = new JSONObject();
		JSONObject joTemp = new JSONObject();
		JSONObject joTemp1 = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joTemp3 = new JSONObject();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaProductos = new JSONArray();
		JSONArray jaDatosIMPF1 = new JSONArray();
		JSONArray jaAcciones1 = new JSONArray();
		//Se cargan las condiciones del Where para el JSONobjet de condiciones
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
		joParametros = new JSONObject();
		joIMPF = new JSONObject();
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		joCondicion = new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Long.toString(getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		joCondicion = new JSONObject();
		// Only id_caja, numero and item form the WHERE. Every row of the invoice with that item is
		// deleted, whatever its id_medio_pago, orden or id_base_iva.
		joCondicion.put("campo", "item");
		joCondicion.put("valor", Integer.toString(getItem()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);	
		joParametros.put("tabla", "iva_medio_pago_factura");		
		joParametros.put("condiciones", jaCondiciones);
		//Se cargan el objetoJSON principal.
		joIMPF.put("accion", "eliminar");
		joIMPF.put("jsonParametros", joParametros);
		
		//Validar acceso a Base de datos o Webservice
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		if (joLC.get("conexionCaja").equals("BD")){
			//acceso a la base de datos		
			try {
				//Crear conexion a BD
				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), ((Integer)joLC.get("puertoBD")).intValue());
				joRespuesta = dataBase.eliminarRegistro(joParametros, true);		
				System.out.println("lpq - joRespuesta eliminarIvaMedioPagoFactura: " + joRespuesta.toString());				
			} catch (Exception e) {
				// On a database error the method returns the empty joRespuesta, with no
				// "resultado" key. Only the web service path fills in "false" and a message.
				e.printStackTrace();
			}
		}
		else{
			//Por webservices	
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
			
			try {
				//Crear conexion a WS
				slWSPos = new PosWSServiceLocator();				
				posWS = slWSPos.getPosWSPort();
				
				joRespuesta = (JSONObject)new JSONParser().parse(posWS.WSPos("general", joIMPF.toString()));
				
			} catch (Exception e) {
				joRespuesta.put("resultado", "false");
				joRespuesta.put("mensaje", "Error en eliminacion");
			}
		}
		return joRespuesta;
	}
	
	/**
	 * Totals per IVA base for one caja on fecha, over invoices in state "liquidada", joined to
	 * factura on id_caja and numero. setIdCaja and setFecha must be called first.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject consolidarIvaMedioPagoFactura(){
		//Se crean los JSONObject y en JSONArray necesarios para realizar el envio
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joIMPF = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joFuente = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaIMPF = new JSONArray();
		String fromSQL = "";
		
		//se cargan los id que llevan el IVA incluido en el valor
		parametro = new Parametro();
		// The list is read again on every call, before the query is built.
		parametro.setParametro("idBaseIvaINC");
		parametro.consultarParametro();
		// The parameter must be a comma-separated list of integers with no spaces; for example
		// "3,7" gives [3, 7]. Any other entry makes Integer.parseInt throw NumberFormatException.
		// That exception is not caught here, so the method ends before any query is sent.
		String[] strArrayIdINC = parametro.getValor().split(",");
		ArrayList<Integer> alIdINC = new ArrayList<Integer>();
		for (int i = 0; i < strArrayIdINC.length; i++) {
			alIdINC.add(Integer.parseInt(strArrayIdINC[i]));
		}

		//Cargar los campos a seleccionar (SELECT)
		//INICIO del id de base_iva
		joFuente.put("tipo", "bd");
		joFuente.put("tabla", "base_iva");
		joFuente.put("id", "id");
		joFuente.put("tipoId", "int");
		joFuente.put("campo", "nombre");
		joFuente.put("tipoCampo", "string");
		joFuente.put("traeEstado", false);
		joCampo.put("campo", "id_base_iva");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		//FIN del id de base_iva
		//inicio del valor de IVA
		joCampo = new JSONObject();
		joCampo.put("campo", "sum(impf.valor_iva) as valor_iva");
		joCampo.put("tipo", "double");
		// The sums reuse the same fuente object as id_base_iva.
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		//fin del valor de IVA
		//inicio del valor pago
		joCampo = new JSONObject();
		joCampo.put("campo", "sum(impf.valor_pago) as valor_pago");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		//fin del valor pago
		//INICIO del valor base
		joCampo = new JSONObject();
		// valor_base is pago minus iva per row, summed: a payment of 119 with 19 of IVA adds 100.
		joCampo.put("campo", "sum(impf.valor_pago - impf.valor_iva) as valor_base");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		//Cargar las condiciones generales a seleccionar (WHERE)
		//INICIO de caja
		joCondicion = new JSONObject();
		joCondicion.put("campo", "impf.id_caja");
		joCondicion.put("valor", Integer.toString(getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		//FIN de caja
		//INICIO de fecha
		joCondicion = new JSONObject();
		joCondicion.put("campo", "fecha");
		joCondicion.put("valor", getFecha());
		joCondicion.put("tipo", "date");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		//FIN de fecha
		//INICIO de estado
		joCondicion = new JSONObject();
		joCondicion.put("campo", "estado");
		joCondicion.put("valor", "liquidada");
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		//FIN de estado
		//numero de factura
		if (getNumero() > 0){
			joCondicion = new JSONObject();
			joCondicion.put("campo", "impf.numero");
			joCondicion.put("valor", Long.toString(getNumero()));
			joCondicion.put("tipo", "long");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		//Cargar los datos generales
		fromSQL = "iva_medio_pago_factura impf inner join factura fac on impf.id_caja = fac.id_caja and impf.numero = fac.numero";
		joParametros.put("tabla", fromSQL);
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		// One result row per id_base_iva, in that order.
		joParametros.put("groupBy", "id_base_iva");
		joParametros.put("orderBy", "id_base_iva");
		joParametros.put("limiteInicio", 0L);
		joParametros.put("cantidadRegistros", 0L);
		//Se carga el JSON principal
		joIMPF.put("accion", "listarTabla");
		joIMPF.put("jsonParametros", joParametros);
		System.out.println("lpq - joMPF: " + joIMPF.toString());
		//Validar acceso a Base de datos o Webservice
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();		
		joLC = licenciaCaja.obtenerLicenciaCaja();
		if (joLC.get("conexionCaja").equals("BD")){
			//acceso a la base de datos		
			try {
				//Crear conexion a BD
				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), (String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), (String)joLC.get("hostBD"), ((Integer)joLC.get("puertoBD")).intValue());
				joResultado = dataBase.listarTablaFuente(joParametros);		
				System.out.println("lpq - joRespuesta consolidarIvaMedioPagoFactura: " + joResultado.toString());				
			} catch (Exception e) {
				e.printStackTrace();
				joResultado = new JSONObject();
				joResultado.put("resultado", false);
				joResultado.put("mensaje", "Error en la consulta");
				return joResultado;
			}
		}
		else{
			//Por webservices		
			PosWSServiceLocator slWSPos = null;
	    	PosWS posWS = null;
	    	
	    	try {
	    		//Crear conexion a WS
	    		slWSPos = new PosWSServiceLocator();
	    		posWS = slWSPos.getPosWSPort();
		    	joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joIMPF.toString()));
		    	System.out.println("lpq - jsonResultado: " + joResultado.toString());
			} catch (Exception e) {
				System.out.println("Error en conexion a WebService consolidarIvaMedioPagoFactura");
				e.printStackTrace();
				joResultado.put("resultado", false);
				joResultado.put("mensaje", "Error en la consulta");
				return joResultado;
			}
		}
		//Si hay resultados
		if ((Boolean)joResultado.get("resultado")){
			JSONArray jaResultado = new JSONArray();
			jaResultado = (JSONArray)joResultado.get("jsonResultado");
			
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			
			while (joIterator.hasNext()) {
				JSONObject joFila = joIterator.next();
				//Sacar el primero de la cadena de idBaseIVa
				String strIdBaseIva = (String) joFila.get("id_base_iva");
				// The id_base_iva column is read through a fuente pointing at base_iva.nombre, so
				// each row returns it as text split into parts by "|". Only the first part is
				// parsed as the numeric id, so "4|..." gives 4. The full text is still what goes
				// out as idBaseIva.
				String[] strArrayIdBaseIva = strIdBaseIva.split("\\|");
				int intIdBaseIva = Integer.parseInt(strArrayIdBaseIva[0]);
				double dblValorPago = Double.parseDouble((String)joFila.get("valor_pago"));
				double dblValorBase = Double.parseDouble((String)joFila.get("valor_base"));
				double dblValorIva = Double.parseDouble((String)joFila.get("valor_iva"));
				
				//verificar si lleva el IVA incluido en el precio
				if (alIdINC.contains(intIdBaseIva)){
					// One BaseIva lookup is made per matching result row.
					baseIva = new BaseIva();
					baseIva.setId(intIdBaseIva);
					baseIva.consultarBaseIva();
					if (baseIva.getBase() > 0)
						//la base se calcula a partir del valor del IVA
						dblValorBase = dblValorIva / baseIva.getBase();
				}
				
				//crear los JSONObjet de salida
				joIMPF = new JSONObject();
				joIMPF.put("idBaseIva", (String)joFila.get("id_base_iva"));
				joIMPF.put("valorIva", dblValorIva);
				joIMPF.put("valorPago", dblValorPago);
				joIMPF.put("valorBase", dblValorBase);
				jaIMPF.add(joIMPF);
				
			}
			
			//Devolver el resultado de salida.
			joResultado = new JSONObject();
			// Unlike listarIvaMedioPagoFactura, "resultado" is a Boolean here.
			joResultado.put("resultado", true);
			joResultado.put("jaResultado", jaIMPF);
			return joResultado;
		}
		else {
			System.out.println("sin registros");
			joResultado.put("resultado", false);
			joResultado.put("mensaje", "Sin registros");
			return joResultado;
		}
	}
	
	public int getIdMedioPago(){
		return idMedioPago;
	}
	
	public int getIdBaseIva(){
		return idBaseIva;
	}
	
	public int getIdCaja(){
		return idCaja;
	}
	
	public long getNumero(){
		return numero;
	}
	
	public double getValorIva(){
		return valorIva;
	}
	
	public void setIdMedioPago(int medioPago){
		idMedioPago = medioPago;
	}
	
	public void setIdBaseIva(int idIva){
		idBaseIva = idIva;
	}
	
	public void setIdCaja(int caja){
		idCaja = caja;
	}
	
	public void setNumero(long numero){
		this.numero = numero;
	}
	
	public void setValorIva(double valorIva){
		this.valorIva = valorIva;
	}

	public int getItem() {
		return item;
	}

	public void setItem(int item) {
		this.item = item;
	}

	public int getOrden() {
		return orden;
	}

	public void setOrden(int orden) {
		this.orden = orden;
	}

	public double getValorPago() {
		return valorPago;
	}

	public void setValorPago(double valorPago) {
		this.valorPago = valorPago;
	}

	public String getFecha() {
		return fecha;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

}
