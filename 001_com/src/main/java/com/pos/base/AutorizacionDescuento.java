/*
 * Loads, lists and inserts rows of the autorizacion_descuento table by building JSON request
 * objects from the fields and sending them either straight to DataBase or, as text, to the PosWS
 * web service. Each operation reads the box license from LicenciaCaja first. When its conexionCaja
 * entry is "BD", the bare parameters go to a DataBase built from the license's connection entries;
 * otherwise the same parameters, wrapped with an accion, are sent to WSPos under "general".
 * consultarAutorizacionDescuento needs setId beforehand and writes the row back into the fields.
 * listarAutorizacionDescuento filters by whichever key fields are positive, and
 * adicionarAutorizacionDescuento inserts the current field values.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class AutorizacionDescuento {

	private int id;
	private String idUsuario;
	private int idCaja;
	private long numero;
	private int item;
	private String tipo;
	private String justificacion;
	/**
	 * Sent as Double.toString text with tipo double and read back through Double.parseDouble, like
	 * valorAnterior.
	 */
	private double valor;
	private double valorAnterior;

	
	/**
	 * Replaced with a new LicenciaCaja on every operation; only the object returned by
	 * obtenerLicenciaCaja is used, so nothing carries over between calls.
	 */
	LicenciaCaja licenciaCaja;
	
	/**
	 * The zero and empty defaults matter because listarAutorizacionDescuento sends a filter only
	 * for a key above zero, so a fresh instance lists with no conditions.
	 */
	public AutorizacionDescuento() {
		this.id = 0;
		this.idUsuario = "";
		this.idCaja = 0;
		this.numero = 0;
		this.item = 0;

		this.tipo = "";
		this.justificacion = "";
		this.valor = 0;
		this.valorAnterior = 0;
	}
	
	/**
	 * Fetches one row by id, which must be set first, and copies its columns into the fields. The
	 * id column is not requested, so id keeps the value that was set. On a web service error the
	 * method returns and leaves every field untouched.
	 */
	@SuppressWarnings("unchecked")
	public void consultarAutorizacionDescuento( ) {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		
		JSONObject joAutorizacionDescuento =  new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject(); 
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		// Plain column names here, unlike the typed field objects that listarAutorizacionDescuento
		// sends.
		jaCampos.add("id_usuario");
		jaCampos.add("id_caja");
		jaCampos.add("numero");
		jaCampos.add("item");
		jaCampos.add("tipo");
		jaCampos.add("justificacion");
		jaCampos.add("valor");
		jaCampos.add("valor_anterior");
		
		joCondicion.put("campo", "id");
		// The id travels as text with a declared tipo; for example, id 7 becomes campo "id", valor
		// "7", operador "=".
		joCondicion.put("valor", Integer.toString(this.getId()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "autorizacion_descuento");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		// This accion wrapper is sent only on the web service path; DataBase receives joParametros
		// directly.
		joAutorizacionDescuento.put("accion", "consultar");
		joAutorizacionDescuento.put("jsonParametros", joParametros);
		
		/* Se obtiene la licencia */
		JSONObject joLC = new JSONObject();
		
		licenciaCaja = new LicenciaCaja(); 
		joLC = licenciaCaja.obtenerLicenciaCaja();

		if(joLC.get("conexionCaja").equals("BD")){
			/* Invocación acceso a bd */
			try{
				// A new connection object is built from the license entries on every call.
				DataBase dataBase = new DataBase((String) joLC.get("tipoBD")
						, (String) joLC.get("nombreBD")
						, (String) joLC.get("usuarioBD")
						, (String) joLC.get("passwordBD")
						, (String) joLC.get("hostBD")
						, (int) joLC.get("puertoBD"));
	
				// If building the connection or the query throws, the exception is only printed
				// and joResultado stays the empty object, so the check below finds no resultado
				// and the fields keep their values.
				joResultado = dataBase.consultar(joParametros, true);
				System.out.println("lpq - joRespuesta consultarAutorizacionDescuento: " + joResultado.toString());			
			}catch ( Exception e ) {
				e.printStackTrace();
			}
		}else{
			/* Se invoca el WS */
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
						
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				// The reply arrives as text and is parsed; a parse error, or a reply that is not a
				// JSON object, also ends in the catch below.
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joAutorizacionDescuento.toString()));				
				System.out.println("lpq - joResultado medio_pago" + joResultado.toString());
				
			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService");
				e.printStackTrace();
				return;
			} 
		}
		
		// String.valueOf lets both a Boolean true and the text "true" count as success; a missing
		// key gives "null" and skips the copy.
		String resultado = String.valueOf(joResultado.get("resultado"));
		
		if( "true".equals(resultado)){
			// salidaConsulta is read as one object, so a single row is applied. Each numeric
			// column arrives as text and is parsed, so a missing or non-numeric value throws out
			// of this method.
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			
			this.setIdUsuario((String) joSalidaConsulta.get("id_usuario"));
			this.setIdCaja(Integer.parseInt((String)joSalidaConsulta.get("id_caja")));
			this.setNumero(Integer.parseInt((String)joSalidaConsulta.get("numero")));
			this.setItem(Integer.parseInt((String)joSalidaConsulta.get("item")));
			this.setTipo((String) joSalidaConsulta.get("tipo"));
			this.setJustificacion((String) joSalidaConsulta.get("justificacion"));
			this.setValor(Double.parseDouble((String)joSalidaConsulta.get("valor")));
			this.setValorAnterior(Double.parseDouble((String)joSalidaConsulta.get("valor_anterior")));
		}
	}
	
	
	/**
	 * Lists rows filtered by each of id, idCaja, numero and item that is above zero. It returns
	 * resultado "true" with jaResultado holding camelCase rows, or resultado "false" with a
	 * mensaje.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject listarAutorizacionDescuento() {
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();

		JSONObject joAD = new JSONObject();
		JSONObject joResultado = new JSONObject(); 
		
		JSONObject joCampo = new JSONObject();
		// This one empty object is attached as fuente to every field description below.
		JSONObject joFuente = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaAD = new JSONArray();

		// Each column is described by name and declared type, and the reply rows are read by these
		// same names.
		joCampo.put("campo", "id");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_usuario");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);		

		joCampo = new JSONObject();
		joCampo.put("campo", "id_caja");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);		

		joCampo = new JSONObject();
		joCampo.put("campo", "numero");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
	
		joCampo = new JSONObject();
		joCampo.put("campo", "item");
		joCampo.put("tipo","int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "tipo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "justificacion");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "valor");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "valor_anterior");
		joCampo.put("tipo", "double");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		
		/* Condiciones solo se envian de acuerdo al valor en la propiedad */ 
		
		if(this.getId()>0){
			joCondicion = new JSONObject();
			joCondicion.put("campo", "id");
			joCondicion.put("valor", Integer.toString(this.getId()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		
		// Example: with idCaja 3 and numero 0, only the condition id_caja = "3" is sent; with all
		// four keys at zero, jaCondiciones stays empty.
		if(this.getIdCaja()>0){
			joCondicion = new JSONObject();
			joCondicion.put("campo", "id_caja");
			joCondicion.put("valor", Integer.toString(this.getIdCaja()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		
		if(this.getNumero()>0){
			joCondicion = new JSONObject();
			joCondicion.put("campo", "numero");
			// numero is a long, so it is formatted with Long.toString, yet it is declared with
			// tipo int.
			joCondicion.put("valor", Long.toString(this.getNumero()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
	
		if(this.getItem()>0){
			joCondicion = new JSONObject();
			joCondicion.put("campo", "item");
			joCondicion.put("valor", Integer.toString(this.getItem()));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		
		joParametros.put("tabla", "autorizacion_descuento");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		// groupBy and orden go empty, both limits go as "0", and rows are ordered by id.
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "id");
		joParametros.put("orden", "");
		joParametros.put("limiteInicio", "0");
		joParametros.put("limiteFin", "0");

		joAD.put("accion", "listarTabla");
		joAD.put("jsonParametros", joParametros);

		System.out.println("lpq - joAD: " + joAD.toString());
	
		/* Se obtiene la licencia */
		JSONObject joLC = new JSONObject();
		
		licenciaCaja = new LicenciaCaja(); 
		joLC = licenciaCaja.obtenerLicenciaCaja();

		if(joLC.get("conexionCaja").equals("BD")){
			/* Invocación acceso a bd */
			try{
				DataBase dataBase = new DataBase((String) joLC.get("tipoBD")
						, (String) joLC.get("nombreBD")
						, (String) joLC.get("usuarioBD")
						, (String) joLC.get("passwordBD")
						, (String) joLC.get("hostBD")
						, (int) joLC.get("puertoBD"));
	
				// If this throws, the exception is printed and the empty joResultado falls through
				// to the "Sin registros" branch.
				joResultado = dataBase.listarTabla(joParametros);
				System.out.println("lpq - joRespuesta listarAutorizacionDescuento: " + joResultado.toString());			
			}catch ( Exception e ) {
				e.printStackTrace();
			}
		}else{
			/* Se invoca el WS */
			
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
									
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joAD.toString()) );
				System.out.println("lpq - jsonResultado: " + joResultado.toString());
				
			} catch (Exception e1) {
				System.out.println("Error en conexion a WebService articulo");
				e1.printStackTrace();
				
				// On a web service failure, the partly built reply is returned with the text
				// "false" and a connection message.
				joResultado.put("resultado", "false");
				joResultado.put("mensaje", "Error en la consulta");
				return joResultado;
			}
		}
		
		if( "true".equals(String.valueOf(joResultado.get("resultado"))) ){
			JSONArray jaResultado = new JSONArray();
			Iterator<JSONObject> joIterator;  
			JSONObject joFila = new JSONObject();
			
			// Every value in jsonResultado arrives as text; for example, a row
			// {"id":"5","valor":"1500.5"} becomes id 5 as an int and valor 1500.5 as a double.
			jaResultado = (JSONArray) joResultado.get("jsonResultado");
			joIterator = jaResultado.iterator();
			while (joIterator.hasNext()) {
				
				joFila = joIterator.next();
				
			    joAD = new JSONObject();				    
			    joAD.put("id", Integer.parseInt((String)joFila.get("id")));
			    joAD.put("idUsuario", (String)joFila.get("id_usuario"));
			    joAD.put("idCaja", Integer.parseInt((String)joFila.get("id_caja")));
			    joAD.put("numero", Integer.parseInt((String)joFila.get("numero")));
			    joAD.put("item", Integer.parseInt((String)joFila.get("item")));
			    joAD.put("tipo", (String)joFila.get("tipo"));
				joAD.put("justificacion", (String)joFila.get("justificacion"));
			    joAD.put("valor", Double.parseDouble((String)joFila.get("valor")));
		    	joAD.put("valorAnterior", Double.parseDouble((String)joFila.get("valor_anterior")));
				jaAD.add(joAD);
			}

			/* Al regreso de la consulta se utiliza el tipo de dato enviado en la consulta. */	
			joResultado = new JSONObject();
			// A new object replaces the server reply, so only resultado and jaResultado reach the
			// caller.
			joResultado.put("resultado", "true");
			joResultado.put("jaResultado", jaAD);
		
			return joResultado;
		}else{
			System.out.println("sin registros");
			
			// Here the server's own object is returned with resultado and mensaje overwritten, so
			// any other keys it carried remain.
			joResultado.put("resultado", "false");
			joResultado.put("mensaje", "Sin registros");
			return joResultado;
		}
	}
	
	/**
	 * Inserts the current field values as one row and returns the DataBase or web service reply as
	 * received; the id field is not sent.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject adicionarAutorizacionDescuento() {
		JSONObject joAutorizacionDescuento = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joAD = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joResultado = new JSONObject();
		
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();

		// Every value is sent as text with a declared tipo, in the same column order used by the
		// other two operations.
		joCampo.put("campo","id_usuario" );
		joCampo.put("valor", this.getIdUsuario());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);

		
		joCampo = new JSONObject();
		joCampo.put("campo","id_caja" );
		joCampo.put("valor", Integer.toString(this.getIdCaja()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo","numero" );
		joCampo.put("valor", Long.toString(this.getNumero()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo","item" );
		joCampo.put("valor", Integer.toString(this.getItem()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
	
		joCampo = new JSONObject();
		joCampo.put("campo", "tipo");
		joCampo.put("valor", this.getTipo());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "justificacion");
		joCampo.put("valor", this.getJustificacion());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);

		joCampo = new JSONObject();
		joCampo.put("campo", "valor");
		joCampo.put("valor", Double.toString(this.getValor()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "valor_anterior");
		joCampo.put("valor", Double.toString(this.getValorAnterior()));
		joCampo.put("tipo", "double");
		jaCamposAccion.add(joCampo);		
		
		joAD.put("tabla", "autorizacion_descuento");
		joAD.put("camposAccion",jaCamposAccion);
		joAD.put("retornaId", true);
		
		// jsonConsulta carries one empty object, and jsonPrincipal carries the single insert
		// action.
		jaConsulta.add(joConsulta);
		jaAcciones.add(joAD);

		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);							
		
		joAutorizacionDescuento.put("accion", "grabar");
		joAutorizacionDescuento.put("jsonParametros",joParametros );
		
		JSONObject joLC = new JSONObject();
		
		licenciaCaja = new LicenciaCaja(); 
		joLC = licenciaCaja.obtenerLicenciaCaja();

		if(joLC.get("conexionCaja").equals("BD")){
			/* Invocación acceso a bd */
			try{
				DataBase dataBase = new DataBase((String) joLC.get("tipoBD")
						, (String) joLC.get("nombreBD")
						, (String) joLC.get("usuarioBD")
						, (String) joLC.get("passwordBD")
						, (String) joLC.get("hostBD")
						, (int) joLC.get("puertoBD"));
	
				// A thrown exception is only printed, so the empty joResultado is what gets
				// returned.
				joResultado = dataBase.grabarGeneral(joParametros, true);
				System.out.println("lpq - joRespuesta adicionarAutorizacionDescuento: " + joResultado.toString());			
			}catch ( Exception e ) {
				e.printStackTrace();
			}
		}else{
			/* Se invoca el WS */

			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
						
			try {
				slWSPos = new PosWSServiceLocator();
				posWS = slWSPos.getPosWSPort();
				
				joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joAutorizacionDescuento.toString()));
			} catch (Exception e) {
				System.out.println("Error en conexion a WebService Recibo Caja");
				e.printStackTrace();
				
				// resultado is a Boolean false here, whereas listarAutorizacionDescuento uses the
				// text "false"; String.valueOf gives "false" for both.
				joResultado.put("resultado", false);
				joResultado.put("mensaje", "Error en conexión al servidor");
				return joResultado;
			} 
		}
		return joResultado;	
	}

	
	public int getItem() {
		return item;
	}

	public int getId() {
		return id;
	}

	public long getNumero() {
		return numero;
	}

	public double getValor() {
		return valor;
	}

	public void setItem(int item) {
		this.item = item;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNumero(long numero) {
		this.numero = numero;
	}

	public void setValor(double valor) {
		this.valor = valor;
	}

	public int getIdCaja() {
		return idCaja;
	}

	public void setIdCaja(int idCaja) {
		this.idCaja = idCaja;
	}

	public String getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(String idUsuario) {
		this.idUsuario = idUsuario;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getJustificacion() {
		return justificacion;
	}

	public void setJustificacion(String justificacion) {
		this.justificacion = justificacion;
	}

	public double getValorAnterior() {
		return valorAnterior;
	}

	public void setValorAnterior(double valorAnterior) {
		this.valorAnterior = valorAnterior;
	}
	
	
	
	
}
