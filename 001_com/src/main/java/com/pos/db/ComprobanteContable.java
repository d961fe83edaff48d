/*
 * Holds one accounting voucher's fields in memory and reads or writes them through the remote
 * "general" web-service operation, using JSON request documents. Each of the four operations
 * builds an object with an "accion" and "jsonParametros", sends it through a freshly created
 * service port, parses the reply string as a JSON object, and maps its "resultado", "mensaje" and
 * "codigoDB" into a new response object. Queries fill the fields from the reply, and writes send
 * the field values. The type id and numero together select the row for both consultar and
 * actualizar. calcularSiguienteNumeroComprobanteContable needs only the type id, and it returns
 * the next number without storing it in numero, so the caller must set it.
 */
package com.pos.db;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class ComprobanteContable
{
  /**
   * Used with numero as the row key in the consultar and actualizar conditions; the empty default
   * is sent as is if never set.
   */
  private String idTipoComprobanteContable = "";
  private int numero = 0;
  private String fecha = "";
  private String detalle = "";
  private String centroCosto = "";
  private String movimiento = "";
  /**
   * Debit and credit travel as text: Double.toString turns 100 into "100.0", and the query parses
   * "1500.50" back into 1500.5.
   */
  private double valorDebito = 0.0D;
  private double valorCredito = 0.0D;
  /**
   * Sent, with tipo "timestamp", only by actualizarComprobanteContable; grabarComprobanteContable
   * does not include it.
   */
  private String fechaRegistro = "";
  private long identificadorExterno = 0L;
  private String estado = "";

  /**
   * Selects nine columns of the row matching type id and numero. On success it overwrites those
   * fields from the reply and returns only resultado true; on any failure the fields stay
   * untouched.
   */
  public JSONObject consultarComprobanteContable()
  {
    JSONObject joParametros = new JSONObject();
    JSONObject joCondicion = new JSONObject();

    JSONObject joComprobanteContable = new JSONObject();
    JSONObject joResultado = new JSONObject();
    JSONObject joSalidaConsulta = new JSONObject();
    JSONObject joRespuesta = new JSONObject();
    JSONArray jaCampos = new JSONArray();
    JSONArray jaCondiciones = new JSONArray();

    
    PosWSServiceLocator slWSPos = null; 
    PosWS posWS = null;

    // The key columns are not requested, because the caller has already set them in order to build
    // the conditions.
    jaCampos.add("fecha");
    jaCampos.add("detalle");
    jaCampos.add("centro_costo");
    jaCampos.add("movimiento");
    jaCampos.add("valor_debito");
    jaCampos.add("valor_credito");
    jaCampos.add("fecha_registro");
    jaCampos.add("identificador_externo");
    jaCampos.add("estado");

    joCondicion.put("campo", "id_tipo_comprobante_contable");
    joCondicion.put("valor", getIdTipoComprobanteContable());
    joCondicion.put("tipo", "string");
    joCondicion.put("operador", "=");
    jaCondiciones.add(joCondicion);

    joCondicion = new JSONObject();

    joCondicion.put("campo", "numero");
    // Here valor is an Integer object, so it serializes as a JSON number, for example 7 rather
    // than "7".
    joCondicion.put("valor", Integer.valueOf(getNumero()));
    joCondicion.put("tipo", "int");
    joCondicion.put("operador", "=");
    jaCondiciones.add(joCondicion);

    joParametros.put("tabla", "comprobante_contable");
    joParametros.put("campos", jaCampos);
    joParametros.put("condiciones", jaCondiciones);

    joComprobanteContable.put("accion", "consultar");
    joComprobanteContable.put("jsonParametros", joParametros);
    try
    {
      // A new locator and port are made on every call. Any exception from the lookup, the remote
      // call or the parse lands in the catch, which returns codigoDB "5".
      slWSPos = new PosWSServiceLocator();
      posWS = slWSPos.getPosWSPort();

      JSONParser parser = new JSONParser();
      joResultado = (JSONObject)parser.parse(posWS.WSPos("general", joComprobanteContable.toString()));
    }
    catch (Exception e)
    {
      System.out.println("Error en conexion a WebService consultarComprobanteContable");
      e.printStackTrace();

      joRespuesta.put("resultado", Boolean.valueOf(false));
      joRespuesta.put("mensaje", "Error conectando a Web Service en consultarComprobanteContable");
      joRespuesta.put("codigoDB", "5");
      return joRespuesta;
    }
    // The reply's resultado is compared as text, so both a Boolean true and the string "true"
    // count as success.
    if (joResultado.get("resultado").toString().equals("true"))
    {
      // salidaConsulta is read as a single object, not an array. Its numeric columns arrive as
      // strings and are parsed here; a non-numeric value throws NumberFormatException, which is
      // not caught here and reaches the caller.
      joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");

      setFecha((String)joSalidaConsulta.get("fecha"));
      setDetalle((String)joSalidaConsulta.get("detalle"));
      setCentroCosto((String)joSalidaConsulta.get("centro_costo"));
      setMovimiento((String)joSalidaConsulta.get("movimiento"));
      setValorDebito(Double.parseDouble((String)joSalidaConsulta.get("valor_debito")));
      setValorCredito(Double.parseDouble((String)joSalidaConsulta.get("valor_credito")));
      setFechaRegistro((String)joSalidaConsulta.get("fecha_registro"));
      setIdentificadorExterno(Long.parseLong((String)joSalidaConsulta.get("identificador_externo")));
      setEstado((String)joSalidaConsulta.get("estado"));
      
      joRespuesta.put("resultado", Boolean.valueOf(true));
    }
    else
    {
      // The service's own codigoDB is passed through, and the method name is appended to its
      // mensaje.
      System.out.println("sin registros"); 
      joRespuesta.put("resultado", Boolean.valueOf(false));
      joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
      joRespuesta.put("mensaje", joResultado.get("mensaje") + " en consultarComprobanteContable");
    }

    return joRespuesta;
  }

  /**
   * Inserts the key, fecha, detalle, centro_costo and estado. Movimiento, the debit and credit
   * values, fechaRegistro and identificadorExterno are written only by
   * actualizarComprobanteContable.
   */
  public JSONObject grabarComprobanteContable()
  {
    JSONObject joComprobanteContable = new JSONObject();
    JSONObject joConsulta = new JSONObject();
    JSONObject joCampo = new JSONObject();
    JSONObject joCC = new JSONObject();
    JSONObject joParametros = new JSONObject();
    JSONObject joRespuesta = new JSONObject();
    JSONObject joResultado = new JSONObject();

    JSONArray jaConsulta = new JSONArray();
    JSONArray jaCamposAccion = new JSONArray();
    JSONArray jaAcciones = new JSONArray();

    PosWSServiceLocator slWSPos = null; 
    PosWS posWS = null;

    // Each entry is a campo/valor/tipo triple with no operador, because these are values to write,
    // not conditions.
    joCampo.put("campo", "id_tipo_comprobante_contable");

    joCampo.put("valor", getIdTipoComprobanteContable());
    joCampo.put("tipo", "string");

    jaCamposAccion.add(joCampo);

    joCampo = new JSONObject();

    joCampo.put("campo", "numero");

    // Unlike the query, numero goes out as a string here: 7 becomes "7", tagged tipo "int".
    joCampo.put("valor", Integer.toString(getNumero()));
    joCampo.put("tipo", "int");

    jaCamposAccion.add(joCampo);

    joCampo = new JSONObject();

    joCampo.put("campo", "fecha");

    joCampo.put("valor", getFecha());
    joCampo.put("tipo", "date");

    jaCamposAccion.add(joCampo);

    joCampo = new JSONObject();

    joCampo.put("campo", "detalle");

    joCampo.put("valor", getDetalle());
    joCampo.put("tipo", "string");

    jaCamposAccion.add(joCampo);

    joCampo = new JSONObject();

    joCampo.put("campo", "centro_costo");

    joCampo.put("valor", getCentroCosto());
    joCampo.put("tipo", "string");

    jaCamposAccion.add(joCampo);
    
    joCampo = new JSONObject();

    joCampo.put("campo", "estado");

    joCampo.put("valor", getEstado());
    joCampo.put("tipo", "string");

    jaCamposAccion.add(joCampo);

    joCC.put("tabla", "comprobante_contable");

    joCC.put("camposAccion", jaCamposAccion);
    // retornaId is false, and the method reads only resultado, mensaje and codigoDB from the
    // reply.
    joCC.put("retornaId", Boolean.valueOf(false));

    // jsonConsulta carries one empty object, and jsonPrincipal is an array holding the single
    // insert action.
    jaConsulta.add(joConsulta);
    jaAcciones.add(joCC);

    joParametros.put("jsonConsulta", jaConsulta);
    joParametros.put("jsonPrincipal", jaAcciones);

    joComprobanteContable.put("accion", "grabar");
    joComprobanteContable.put("jsonParametros", joParametros);
    try
    {
      slWSPos = new PosWSServiceLocator();
      posWS = slWSPos.getPosWSPort();

      JSONParser parser = new JSONParser();
      joResultado = (JSONObject)parser.parse(posWS.WSPos("general", joComprobanteContable.toString()));

      // Logs the whole reply before it is checked.
      System.out.println("lpq - Categoria: " + joResultado.toString());
    }
    catch (Exception e)
    {
      System.out.println("lpq - error en conexion: grabarComprobanteContable");
      e.printStackTrace();

      joRespuesta.put("resultado", Boolean.valueOf(false));
      joRespuesta.put("mensaje", "Error conectando a WebService en grabarComprobanteContable");
      joRespuesta.put("codigoDB", "5");
      return joRespuesta;
    }
    // Same text comparison as the query, so a Boolean or string true both count as success.
    if (joResultado.get("resultado").toString().equals("true"))
    {
      joRespuesta.put("resultado", Boolean.valueOf(true));
    }
    else
    {
      joRespuesta.put("resultado", Boolean.valueOf(false));
      joRespuesta.put("mensaje", joResultado.get("mensaje") + " en grabarComprobanteContable");
      joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
    }

    return joRespuesta;
  }

  /**
   * Writes movimiento, both values, fechaRegistro, identificadorExterno and estado to the row
   * matched by type id and numero. It sends only the current field values, so any field left at
   * its default overwrites the stored column.
   */
  public JSONObject actualizarComprobanteContable()
  {
    JSONObject joComprobanteContable = new JSONObject();
    JSONObject joConsulta = new JSONObject();
    JSONObject joCampo = new JSONObject();
    JSONObject joCC = new JSONObject();
    JSONObject joParametros = new JSONObject();
    JSONObject joCondicion = new JSONObject();
    JSONObject joResultado = new JSONObject();
    JSONObject joRespuesta = new JSONObject();

    JSONArray jaConsulta = new JSONArray();
    JSONArray jaCamposAccion = new JSONArray();
   
    JSONArray jaCondiciones = new JSONArray();

    PosWSServiceLocator slWSPos = null; 
    PosWS posWS = null;

    joCampo.put("campo", "movimiento");

    joCampo.put("valor", getMovimiento());
    joCampo.put("tipo", "string");

    jaCamposAccion.add(joCampo);

    joCampo = new JSONObject();

    joCampo.put("campo", "valor_debito");

    // Double.toString keeps a trailing fraction, so 0 is sent as "0.0".
    joCampo.put("valor", Double.toString(getValorDebito()));
    joCampo.put("tipo", "double");

    jaCamposAccion.add(joCampo);

    joCampo = new JSONObject();

    joCampo.put("campo", "valor_credito");

    joCampo.put("valor", Double.toString(getValorCredito()));
    joCampo.put("tipo", "double");
    jaCamposAccion.add(joCampo);

    joCampo = new JSONObject();

    joCampo.put("campo", "fecha_registro");

    joCampo.put("valor", getFechaRegistro());
    joCampo.put("tipo", "timestamp");
    jaCamposAccion.add(joCampo);

    joCampo = new JSONObject();

    joCampo.put("campo", "identificador_externo");

    // Sent as text: 123456789012 becomes "123456789012", tagged tipo "long".
    joCampo.put("valor", Long.toString(getIdentificadorExterno()));
    joCampo.put("tipo", "long");
    jaCamposAccion.add(joCampo);

    joCampo = new JSONObject();

    joCampo.put("campo", "estado");

    joCampo.put("valor", getEstado());
    joCampo.put("tipo", "string");
    jaCamposAccion.add(joCampo);

    // These are the same two equality conditions as in consultarComprobanteContable, so both
    // methods address the same row.
    joCondicion.put("campo", "id_tipo_comprobante_contable");
    joCondicion.put("valor", getIdTipoComprobanteContable());
    joCondicion.put("tipo", "string");
    joCondicion.put("operador", "=");
    jaCondiciones.add(joCondicion);

    joCondicion = new JSONObject();

    joCondicion.put("campo", "numero");
    // The int is widened and written out as decimal text, for example 42 becomes "42".
    joCondicion.put("valor", Long.toString(getNumero()));
    joCondicion.put("tipo", "int");
    joCondicion.put("operador", "=");
    jaCondiciones.add(joCondicion);

    joCC.put("tabla", "comprobante_contable");
    joCC.put("camposAccion", jaCamposAccion);
    joCC.put("condiciones", jaCondiciones);

    jaConsulta.add(joConsulta);

    joParametros.put("jsonConsulta", jaConsulta);
    // Unlike the insert, jsonPrincipal here is the action object itself, not an array of actions.
    joParametros.put("jsonPrincipal", joCC);

    joComprobanteContable.put("accion", "actualizar");
    joComprobanteContable.put("jsonParametros", joParametros);
    try
    {
      slWSPos = new PosWSServiceLocator();
      posWS = slWSPos.getPosWSPort();

      JSONParser parser = new JSONParser();
      joResultado = (JSONObject)parser.parse(posWS.WSPos("general", joComprobanteContable.toString()));
    }
    catch (Exception e)
    {
      System.out.println("lpq - error en conexion: actualizarComprobanteContable");
      e.printStackTrace();

      joRespuesta.put("resultado", Boolean.valueOf(false));
      joRespuesta.put("mensaje", "Error conectando a WebService en actualizarComprobanteContable");
      joRespuesta.put("codigoDB", "5");
      return joRespuesta;
    }
    if (joResultado.get("resultado").toString().equals("true"))
    {
      joRespuesta.put("resultado", Boolean.valueOf(true));
    }
    else
    {
      joRespuesta.put("resultado", Boolean.valueOf(false));
      joRespuesta.put("mensaje", joResultado.get("mensaje") + " en actualizarComprobanteContable");
      joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
    }

    return joRespuesta;
  }  

  /**
   * Asks the service for the highest numero stored under the current type id and returns that
   * value plus one in numeroSiguiente. It never changes any field. Every path except the
   * connection failure includes numeroSiguiente; that failure path also omits codigoDB.
   */
  public JSONObject calcularSiguienteNumeroComprobanteContable(){
	  JSONObject joParametros = new JSONObject();
	    JSONObject joCondicion = new JSONObject();

	    JSONObject joComprobanteContable = new JSONObject();
	    JSONObject joResultado = new JSONObject();
	    JSONObject joSalidaConsulta = new JSONObject();
	    JSONObject joRespuesta = new JSONObject();
	    JSONArray jaCampos = new JSONArray();
	    JSONArray jaCondiciones = new JSONArray();
	    int intNumeroSiguiente = 0;

	    
	    PosWSServiceLocator slWSPos = null; 
	    PosWS posWS = null;

	    // A SQL aggregate is passed as a column name, and its alias becomes the key read back from
	    // salidaConsulta.
	    jaCampos.add("max(numero) as ultimo_numero");
	   
	    joCondicion.put("campo", "id_tipo_comprobante_contable");
	    joCondicion.put("valor", getIdTipoComprobanteContable());
	    joCondicion.put("tipo", "string");
	    joCondicion.put("operador", "=");
	    jaCondiciones.add(joCondicion);
	    
	    joParametros.put("tabla", "comprobante_contable");
	    joParametros.put("campos", jaCampos);
	    joParametros.put("condiciones", jaCondiciones);

	    joComprobanteContable.put("accion", "consultar");
	    joComprobanteContable.put("jsonParametros", joParametros);
	    try
	    {
	      slWSPos = new PosWSServiceLocator();
	      posWS = slWSPos.getPosWSPort();

	      JSONParser parser = new JSONParser();
	      joResultado = (JSONObject)parser.parse(posWS.WSPos("general", joComprobanteContable.toString()));
	    }
	    catch (Exception e)
	    {
	      System.out.println("Error en conexion a WebService parametro");
	      e.printStackTrace();
	      joRespuesta.put("resultado", Boolean.valueOf(false));
	      joRespuesta.put("mensaje", "Error en conexion al WebService calcularSiguienteNumeroComprobanteContable");
	      return joRespuesta;
	    }
	    // For example, "41" yields 42. If ultimo_numero is missing or null, the cast gives null,
	    // Integer.parseInt throws NumberFormatException, and the number falls back to 1.
	    if (joResultado.get("resultado").toString().equals("true"))
	    {
	      joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");
	      
	      joRespuesta.put("resultado", Boolean.valueOf(true));
	      try{ intNumeroSiguiente = (Integer.parseInt((String)joSalidaConsulta.get("ultimo_numero"))+1); }
	      catch(NumberFormatException e){ intNumeroSiguiente = 1; }
	    }
	    else if (joResultado.get("codigoDB").equals("4"))
	    {
	      joRespuesta.put("resultado", Boolean.valueOf(true));
	      intNumeroSiguiente=1;
	    }
	    else
	    {
	      // Any other service failure is reported as false, yet numeroSiguiente is still set to 1,
	      // so callers must check resultado before using it.
	      joRespuesta.put("resultado", Boolean.valueOf(false));
	      joRespuesta.put("mensaje", joResultado.get("mensaje") + " en calcularSiguienteNumeroComprobanteContable");
	      joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
	      intNumeroSiguiente=1;
	    }
	    joRespuesta.put("numeroSiguiente", intNumeroSiguiente);
	    return joRespuesta;
	  }

  /**
   * The accessors store and return values without validation. The setters are also how
   * consultarComprobanteContable loads reply data into this object.
   */
  public String getIdTipoComprobanteContable()
  {
    return this.idTipoComprobanteContable;
  }
  public void setIdTipoComprobanteContable(String idTipoComprobanteContable) {
    this.idTipoComprobanteContable = idTipoComprobanteContable;
  }

  public int getNumero() {
    return this.numero;
  }
  public void setNumero(int numero) {
    this.numero = numero;
  }

  public String getFecha() {
    return this.fecha;
  }
  public void setFecha(String fecha) {
    this.fecha = fecha;
  }

  public String getDetalle() {
    return this.detalle;
  }
  public void setDetalle(String detalle) {
    this.detalle = detalle;
  }

  public String getCentroCosto() {
    return this.centroCosto;
  }
  public void setCentroCosto(String centroCosto) {
    this.centroCosto = centroCosto;
  }

  public String getMovimiento() {
    return this.movimiento;
  }
  public void setMovimiento(String movimiento) {
    this.movimiento = movimiento;
  }

  public double getValorDebito() {
    return this.valorDebito;
  }
  public void setValorDebito(double valorDebito) {
    this.valorDebito = valorDebito;
  }

  public double getValorCredito() {
    return this.valorCredito;
  }
  public void setValorCredito(double valorCredito) {
    this.valorCredito = valorCredito;
  }

  public String getFechaRegistro() {
    return this.fechaRegistro;
  }
  public void setFechaRegistro(String fechaRegistro) {
    this.fechaRegistro = fechaRegistro;
  }
  
  public String getEstado() {
	    return this.estado;
  }
  
  public void setEstado(String estado) {
	    this.estado = estado;
	  }

  public long getIdentificadorExterno() {
    return this.identificadorExterno;
  }
  public void setIdentificadorExterno(long identificadorExterno) {
    this.identificadorExterno = identificadorExterno;
  }
}
