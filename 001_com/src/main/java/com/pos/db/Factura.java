/*
 * Holds one invoice row in memory and moves it to and from the "factura" table by sending JSON
 * requests to the web service's "general" operation. Each request has an "accion" (consultar,
 * grabar or actualizar) and a "jsonParametros" object that names the table, lists fields as string
 * values with a type tag, and lists conditions. consultarFactura fills the fields from the
 * service's answer. Two builders only return request JSON for the caller to send, while three
 * update methods send their request themselves and return the answer or an error object. All
 * methods except the accounting update use idCaja and numero as the row key, so those two must be
 * set first.
 */
package com.pos.db;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class Factura 
{
	/**
	 * idCaja and numero together locate the invoice row: they form the conditions of the query and
	 * of three updates, and they are inserted by the grabar request.
	 */
	private int idCaja=0;
	private int numero=0;
	/**
	 * fecha and hora are kept as text and sent unchanged, tagged "date" and "string". The
	 * accounting update also uses fecha as a filter.
	 */
	private String fecha="";
	private String hora="";
	private int idCajero=0;
	private String idTipoDocumento="";
	/**
	 * Sent as a decimal string tagged "long". consultarFactura reads it back by parsing the string
	 * the service returns.
	 */
	private long documento=0;
	private int idVendedor=0;
	/**
	 * The three amounts reach the service only through armarJsonActualizarValorFactura. The grabar
	 * request leaves them out.
	 */
	private double valorFactura=0;
	private double valorDescuento=0;
	private double valorIva=0;
	/**
	 * The grabar request ignores this field and always sends "proceso". actualizarEstadoFactura is
	 * the method that writes this value.
	 */
	private String estado="";
	/**
	 * Sent with the type tag "timestamp", so it must hold text in the format the service accepts
	 * for that type.
	 */
	private String fechaExportacion="";
	private String estadoExportacion="";
	private long identificadorExterno=0;
	//contabilidad
	private String idTipoComprobanteContable="";
	private int numeroComprobanteContable=0;
	
		
	
	/**
	 * Builds a consultar request for twelve columns of the row whose id_caja and numero equal the
	 * fields, sends it, and copies the answer into the fields only when "resultado" is true. On a
	 * connection or parse failure it prints the error and returns with every field unchanged. An
	 * empty result only prints "sin registros", so the caller cannot tell that case apart from
	 * success.
	 */
	public void consultarFactura()
	{
		JSONObject joParametros=new JSONObject();
		JSONObject joCondicion=new JSONObject();
		JSONObject joFactura= new JSONObject ();
		JSONObject joResultado= new JSONObject ();
		JSONObject joSalidaConsulta=new JSONObject();
		JSONArray jaCampos=new JSONArray();
		JSONArray jaCondiciones=new JSONArray();
		
		PosWS posWS=null;
		PosWSServiceLocator slWSPos =null;
		
		// The answer's "salidaConsulta" object is read back under these same column names, so
		// renaming one here means renaming the matching get below.
		jaCampos.add("fecha");
		jaCampos.add("hora");
		jaCampos.add("id_cajero");
		jaCampos.add("id_tipo_documento");
		jaCampos.add("documento");
		jaCampos.add("id_vendedor");
		jaCampos.add("valor_factura");
		jaCampos.add("valor_descuento");
		jaCampos.add("valor_iva");
		jaCampos.add("estado");
		jaCampos.add("fecha_exportacion");
		jaCampos.add("estado_exportacion");
		
		// Each condition carries its value as a string plus a "tipo" tag. For example, idCaja 3 is
		// sent as "3" with tipo "int", and the service is left to convert it.
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		
		jaCondiciones.add(joCondicion);
		
		joCondicion=new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Integer.toString(getNumero()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		
		jaCondiciones.add(joCondicion);
		
		
		joParametros.put("tabla", "factura");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joFactura.put("accion", "consultar");
		joFactura.put("jsonParametros", joParametros);
		
		System.out.println("lpq - joFactura: " + joFactura.toString());
		
		
		try 
		{
			slWSPos= new PosWSServiceLocator();
			posWS=slWSPos.getPosWSPort();
			// WSPos takes the operation name and the request text and returns JSON text. A reply
			// that is not a JSON object fails the cast and ends up in the catch below, just like a
			// network failure.
			joResultado=(JSONObject) new JSONParser().parse(posWS.WSPos("general", joFactura.toString()));
			System.out.println("lpq - jsonResultado: " + joResultado.toString()); 
		} 
		catch (Exception e) 
		{
			System.out.println("Error en conexion a WebService articulo");
			e.printStackTrace();
			return;
		}
		
		// Comparing through toString accepts either a Boolean true or the string "true". The
		// answer must contain "resultado", or this line throws.
		if (joResultado.get("resultado").toString().equals("true"))
		{
			joSalidaConsulta=(JSONObject)joResultado.get("salidaConsulta");
			setFecha((String)joSalidaConsulta.get("fecha"));
			setHora((String)joSalidaConsulta.get("hora"));
			setIdTipoDocumento((String)joSalidaConsulta.get("id_tipo_documento"));
			// documento and id_vendedor arrive as strings and are parsed. The amounts must arrive
			// as JSON numbers with a decimal part, because json-simple parses whole numbers as
			// Long and the Double cast would then throw.
			setDocumento(Long.parseLong((String)joSalidaConsulta.get("documento")));
			setIdVendedor(Integer.parseInt((String)joSalidaConsulta.get("id_vendedor")));
			setValorFactura((Double)joSalidaConsulta.get("valor_factura"));
			setValorDescuento((Double)joSalidaConsulta.get("valor_descuento"));
			setValorIva((Double)joSalidaConsulta.get("valor_iva"));
			setEstado((String)joSalidaConsulta.get("estado"));
			setFechaExportacion((String)joSalidaConsulta.get("fecha_exportacion"));
			setEstadoExportacion((String)joSalidaConsulta.get("estado_exportacion"));
		}
		else
			System.out.println("sin registros");
		
	}
	
	
	
	/**
	 * Returns, without sending, a grabar request that inserts nine columns: the key, date and
	 * time, cashier, document fields, seller and a fixed state. The caller is responsible for
	 * sending it.
	 */
	public JSONObject armarJsonGrabarFactura()
	{
		JSONObject joFactura=new JSONObject ();
		
		JSONObject joConsulta=new JSONObject ();
		JSONObject joCampo=new JSONObject ();
		JSONObject joFct=new JSONObject ();
		JSONObject joParametros=new JSONObject ();
		
		JSONArray jaConsulta=new JSONArray();
		JSONArray jaCamposAccion=new JSONArray();
		JSONArray jaAcciones=new JSONArray();
		
		joCampo.put("campo", "id_caja");
		joCampo.put("valor", Integer.toString(getIdCaja()));
		joCampo.put("tipo", "int");
		
		jaCamposAccion.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo", "numero");
		joCampo.put("valor", Integer.toString(getNumero()));
		joCampo.put("tipo", "int");
		
		jaCamposAccion.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo", "fecha");
		joCampo.put("valor", getFecha());
		joCampo.put("tipo", "date");
		
		jaCamposAccion.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo", "hora");
		joCampo.put("valor", getHora());
		joCampo.put("tipo", "string");
		
		jaCamposAccion.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo", "id_cajero");
		joCampo.put("valor", Integer.toString(getIdCajero()));
		joCampo.put("tipo", "int");
		
		jaCamposAccion.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo", "id_tipo_documento");
		joCampo.put("valor", getIdTipoDocumento());
		joCampo.put("tipo", "string");
		
		jaCamposAccion.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo", "documento");
		joCampo.put("valor", Long.toString(getDocumento()));
		joCampo.put("tipo", "long");
		
		jaCamposAccion.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo", "id_vendedor");
		joCampo.put("valor", Integer.toString(getIdVendedor()));
		joCampo.put("tipo", "int");
		
		jaCamposAccion.add(joCampo);
		
		// The state is hard-coded here, so a new row always starts as "proceso" whatever estado
		// holds.
		joCampo=new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("valor", "proceso");
		joCampo.put("tipo", "string");
		
		jaCamposAccion.add(joCampo);
		
		
		joFct.put("tabla", "factura");
		joFct.put("camposAccion", jaCamposAccion);
		// retornaId false asks the service not to return a generated id. The row key comes from
		// idCaja and numero, which are already known.
		joFct.put("retornaId",false);
		
		
		// "jsonConsulta" always holds a single empty object. Every write request in this class has
		// that shape.
		jaConsulta.add(joConsulta);
		// In the grabar request "jsonPrincipal" is an array of actions. The actualizar requests
		// below put a single object there instead.
		jaAcciones.add(joFct);
		
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);
		joFactura.put("accion", "grabar");
		joFactura.put("jsonParametros", joParametros);
		
		return joFactura;
	}
	
	/**
	 * Returns, without sending, an actualizar request that writes the three amounts and the
	 * document and seller fields to the row matching id_caja and numero.
	 */
	public JSONObject armarJsonActualizarValorFactura ()
	{
		JSONObject joFactura=new JSONObject ();
		
		JSONObject joConsulta=new JSONObject ();
		JSONObject joCampo=new JSONObject ();
		JSONObject joFct=new JSONObject ();
		JSONObject joParametros=new JSONObject ();
		JSONObject joCondicion=new JSONObject (); 
		
		JSONArray jaConsulta=new JSONArray();
		JSONArray jaCamposAccion=new JSONArray();
		JSONArray jaAcciones=new JSONArray();
		JSONArray jaCondiciones=new JSONArray();
		
		joCampo.put("campo", "valor_factura");
		// Double.toString switches to exponent form from ten million upward. For example, 15000.5
		// becomes "15000.5", but 12000000.0 becomes "1.2E7", and the service receives that text as
		// the "double" value.
		joCampo.put("valor", Double.toString(getValorFactura()));
		joCampo.put("tipo", "double");
		
		jaCamposAccion.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo", "valor_descuento");
		joCampo.put("valor", Double.toString(getValorDescuento()));
		joCampo.put("tipo", "double");
		
		jaCamposAccion.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo", "valor_iva");
		joCampo.put("valor", Double.toString(getValorIva()));
		joCampo.put("tipo", "double");
		
		jaCamposAccion.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo", "id_tipo_documento");
		joCampo.put("valor", getIdTipoDocumento());
		joCampo.put("tipo", "string");
		
		jaCamposAccion.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo", "documento");
		joCampo.put("valor", Long.toString(getDocumento()));
		joCampo.put("tipo", "long");
		
		jaCamposAccion.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo", "id_vendedor");
		joCampo.put("valor", Integer.toString(getIdVendedor()));
		joCampo.put("tipo", "int");
		
		jaCamposAccion.add(joCampo);
		
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		
		jaCondiciones.add(joCondicion);
		
		joCondicion=new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Integer.toString(getNumero()));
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
		
		return joFactura;
	}
	
	/**
	 * Sends an actualizar request that sets only estado on the row matching id_caja and numero,
	 * and returns the service's parsed answer as it is.
	 */
	public JSONObject actualizarEstadoFactura() 
	{
		JSONObject joFactura=new JSONObject ();
		
		JSONObject joConsulta=new JSONObject ();
		JSONObject joCampo=new JSONObject ();
		JSONObject joFct=new JSONObject ();
		JSONObject joParametros=new JSONObject ();
		JSONObject joCondicion=new JSONObject (); 
		JSONObject joResultado = new JSONObject ();
		
		JSONArray jaConsulta=new JSONArray();
		JSONArray jaCamposAccion=new JSONArray();
		JSONArray jaAcciones=new JSONArray();
		JSONArray jaCondiciones=new JSONArray();
		
		PosWSServiceLocator slWSPos =null;
		PosWS posWS=null;
		
		joCampo.put("campo", "estado");
		joCampo.put("valor", getEstado());
		joCampo.put("tipo", "string");
		
		jaCamposAccion.add(joCampo);
		
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		
		jaCondiciones.add(joCondicion);
		
		joCondicion=new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Integer.toString(getNumero()));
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
		
		try 
		{
			slWSPos= new PosWSServiceLocator();
			posWS=slWSPos.getPosWSPort();
			joResultado=(JSONObject) new JSONParser().parse(posWS.WSPos("general", joFactura.toString()));
			
			return joResultado;
		}
		catch (Exception e) 
		{
			System.out.println("Error en la conexion a WebService");
			e.printStackTrace();
			
			// joResultado is assigned only after a successful parse, and that path returns at
			// once. Here it is therefore always the empty object created at the start, and only
			// these two keys are filled.
			joResultado.put("resultado", false);
			joResultado.put("mensaje", "Error insertando");
			return joResultado;

		}
	}
	
	/**
	 * Writes the accounting type and number to every row of this cash register that is dated
	 * fecha, has state "liquidada" and has no voucher yet. Because numero is not a condition here,
	 * one call can mark several invoices. The service's answer is reshaped into resultado, mensaje
	 * and codigoDB.
	 */
	public JSONObject actualizarContabilizacionFactura() 
	{
		JSONObject joFactura=new JSONObject ();
		
		JSONObject joConsulta=new JSONObject ();
		JSONObject joCampo=new JSONObject ();
		JSONObject joFct=new JSONObject ();
		JSONObject joParametros=new JSONObject ();
		JSONObject joCondicion=new JSONObject (); 
		JSONObject joResultado = new JSONObject ();
		JSONObject joRespuesta = new JSONObject ();
				
		JSONArray jaConsulta=new JSONArray();
		JSONArray jaCamposAccion=new JSONArray();
		JSONArray jaAcciones=new JSONArray();
		JSONArray jaCondiciones=new JSONArray();
		
		PosWSServiceLocator slWSPos =null;
		PosWS posWS=null;
		
		joCampo.put("campo", "id_tipo_comprobante_contable");
		joCampo.put("valor", getIdTipoComprobanteContable());
		joCampo.put("tipo", "string");
		
		jaCamposAccion.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo", "numero_comprobante_contable");
		joCampo.put("valor", Integer.toString(getNumeroComprobanteContable()));
		joCampo.put("tipo", "int");
		
		jaCamposAccion.add(joCampo);
		
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		
		jaCondiciones.add(joCondicion);
		
		joCondicion=new JSONObject();
		joCondicion.put("campo", "estado");
		// Only invoices in state "liquidada" are matched. Rows in "proceso" or any other state are
		// left without a voucher.
		joCondicion.put("valor", "liquidada");
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		
		jaCondiciones.add(joCondicion);
		
		joCondicion=new JSONObject();
		joCondicion.put("campo", "fecha");
		joCondicion.put("valor", getFecha());
		joCondicion.put("tipo", "date");
		joCondicion.put("operador", "=");
		
		jaCondiciones.add(joCondicion);
		
		// The operator " is " with value and tipo "null" expresses a null test. Once rows receive
		// a voucher they stop matching, so repeating the call with the same fecha does not
		// overwrite them.
		joCondicion=new JSONObject();
		joCondicion.put("campo", "id_tipo_comprobante_contable");
		joCondicion.put("valor", "null");
		joCondicion.put("tipo", "null");
		joCondicion.put("operador", " is ");
		
		jaCondiciones.add(joCondicion);
		
		joCondicion=new JSONObject();
		joCondicion.put("campo", "numero_comprobante_contable");
		joCondicion.put("valor", "null");
		joCondicion.put("tipo", "null");
		joCondicion.put("operador", " is ");
		
		jaCondiciones.add(joCondicion);
				
		joFct.put("tabla", "factura");
		joFct.put("camposAccion", jaCamposAccion);
		joFct.put("condiciones", jaCondiciones);
		
		jaConsulta.add(joConsulta);
		
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", joFct);		
		joFactura.put("accion", "actualizar");
		joFactura.put("jsonParametros", joParametros);
		
		try 
		{
			slWSPos= new PosWSServiceLocator();
			posWS=slWSPos.getPosWSPort();
			joResultado=(JSONObject) new JSONParser().parse(posWS.WSPos("general", joFactura.toString()));
			// Unlike the two other senders, this one keeps the raw answer private and returns only
			// the reshaped object below.
			System.out.println("lpq - joResultado actualizarContabilizacionFactura: " + joResultado.toString() );
		}
		catch (Exception e) 
		{
			System.out.println("Error en la conexion a WebService");
			e.printStackTrace();
			
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en conexion a WebService en actualizarContabilizacionFactura");
			// The code "5" marks a connection or parse failure here. It is distinct from the
			// codigoDB values that the service returns and that are passed through in the else
			// branch.
			joRespuesta.put("codigoDB","5");
			return joRespuesta;

		}
		
		//armar Json respuesta
		if (joResultado.get("resultado").toString().equals("true"))
		{
			// On success only "resultado" is set. Callers should not expect "mensaje" or
			// "codigoDB" in that case.
			joRespuesta.put("resultado", true);
		}
		else
		{
			joRespuesta.put("resultado", false);
			// The method name is appended so the caller can tell which step failed. For example, a
			// service message "Error SQL" becomes "Error SQL en actualizarContabilizacionFactura".
			joRespuesta.put("mensaje", joResultado.get("mensaje") + " en actualizarContabilizacionFactura");
			joRespuesta.put("codigoDB",joResultado.get("codigoDB"));
		}
		
		return joRespuesta;
		
	}
	
	/**
	 * Sends an actualizar request that records the export timestamp and export state on the row
	 * matching id_caja and numero. It returns the answer as it is, or the same fixed error object
	 * as actualizarEstadoFactura.
	 */
	public JSONObject actualizarFechaExportacionFactura() 
	{
		JSONObject joFactura=new JSONObject ();
		
		JSONObject joConsulta=new JSONObject ();
		JSONObject joCampo=new JSONObject ();
		JSONObject joFct=new JSONObject ();
		JSONObject joParametros=new JSONObject ();
		JSONObject joCondicion=new JSONObject (); 
		JSONObject joResultado = new JSONObject ();
		
		JSONArray jaConsulta=new JSONArray();
		JSONArray jaCamposAccion=new JSONArray();
		JSONArray jaAcciones=new JSONArray();
		JSONArray jaCondiciones=new JSONArray();
		
		PosWSServiceLocator slWSPos =null;
		PosWS posWS=null;
		
		joCampo.put("campo", "fecha_exportacion");
		joCampo.put("valor", getFechaExportacion());
		joCampo.put("tipo", "timestamp");
		
		jaCamposAccion.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo", "estado_exportacion");
		// The export state is taken from the field with no default applied, so the empty string is
		// sent if it was never set.
		joCampo.put("valor", getEstadoExportacion());
		joCampo.put("tipo", "string");
		
		jaCamposAccion.add(joCampo);
		
		joCondicion.put("campo", "id_caja");
		joCondicion.put("valor", Integer.toString(getIdCaja()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		
		jaCondiciones.add(joCondicion);
		
		joCondicion=new JSONObject();
		joCondicion.put("campo", "numero");
		joCondicion.put("valor", Integer.toString(getNumero()));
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
		
		try 
		{
			slWSPos= new PosWSServiceLocator();
			posWS=slWSPos.getPosWSPort();
			joResultado=(JSONObject) new JSONParser().parse(posWS.WSPos("general", joFactura.toString()));
			
			return joResultado;
		}
		catch (Exception e) 
		{
			System.out.println("Error en la conexion a WebService");
			e.printStackTrace();
			
			// As in actualizarEstadoFactura, the message reads "Error insertando" even though this
			// request is an update, so callers should go by "resultado".
			joResultado.put("resultado", false);
			joResultado.put("mensaje", "Error insertando");
			return joResultado;

		}
	}
	
	
	
	
	
	

	//setters y getters-----------------------------------------

	public int getIdCaja() {
		return idCaja;
	}
	
	public int getIdVendedor() {
		return idVendedor;
	}

	public void setIdVendedor(int idVendedor) {
		this.idVendedor = idVendedor;
	}

	public int getNumero() {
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

	/**
	 * Set this together with setNumero before calling any request method. Those two values are
	 * sent as the row key.
	 */
	public void setIdCaja(int idCaja) {
		this.idCaja = idCaja;
	}

	public void setNumero(int numero) {
		this.numero = numero;
	}

	public void setFecha(String fecha) {
		this.fecha = fecha;
	}

	public void setHora(String hora) {
		this.hora = hora;
	}

	public void setIdCajero(int idCajero) {
		this.idCajero = idCajero;
	}

	public void setIdTipoDocumento(String idTipoDocumento) {
		this.idTipoDocumento = idTipoDocumento;
	}

	/**
	 * consultarFactura also calls this setter, with the value parsed from the service's string.
	 */
	public void setDocumento(long documento) {
		this.documento = documento;
	}

	public void setValorFactura(double valorFactura) {
		this.valorFactura = valorFactura;
	}

	public void setValorDescuento(double valorDescuento) {
		this.valorDescuento = valorDescuento;
	}

	public void setValorIva(double valorIva) {
		this.valorIva = valorIva;
	}

	public void setEstado(String estado) {
		this.estado = estado;
	}

	public String getFechaExportacion() {
		return fechaExportacion;
	}

	public String getEstadoExportacion() {
		return estadoExportacion;
	}

	public void setFechaExportacion(String fechaExportacion) {
		this.fechaExportacion = fechaExportacion;
	}

	public void setEstadoExportacion(String estadoExportacion) {
		this.estadoExportacion = estadoExportacion;
	}

	public long getIdentificadorExterno() {
		return identificadorExterno;
	}

	public String getIdTipoComprobanteContable() {
		return idTipoComprobanteContable;
	}

	public int getNumeroComprobanteContable() {
		return numeroComprobanteContable;
	}

	public void setIdentificadorExterno(long identificadorExterno) {
		this.identificadorExterno = identificadorExterno;
	}

	/**
	 * Together with setNumeroComprobanteContable, this supplies the values that
	 * actualizarContabilizacionFactura writes to the matched rows.
	 */
	public void setIdTipoComprobanteContable(String idTipoComprobanteContable) {
		this.idTipoComprobanteContable = idTipoComprobanteContable;
	}

	public void setNumeroComprobanteContable(int numeroComprobanteContable) {
		this.numeroComprobanteContable = numeroComprobanteContable;
	}
	
	

}
