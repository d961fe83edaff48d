/*
 * Holds one row of the lista_precio_articulo table (price list, article, presentation, quantity,
 * price, description, status) and moves it to and from storage as JSON requests. Reads by id,
 * reads by list/article/presentation and the per-article listing go through the PosWSSinc web
 * service's "general" operation. Saving and deleting go to a DataBase built from connection data
 * that LicenciaHostSinc returns. The quantity-bracket price lookup uses a DataBase made with its
 * no-argument constructor. Callers set the key fields through the setters and then call a method,
 * which either fills the rest of this object or returns a JSONObject with resultado and, on
 * failure, mensaje and codigoDB.
 */
package com.pos.db;

import com.pos.Pos.PosWSServiceLocatorSinc;
import com.pos.Pos.PosWSSinc;
import com.pos.util.LicenciaHostSinc;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import com.pos.util.UtilNumero;

public class ListaPrecioArticulo {
  /**
   * Row key. It stays 0 until set or filled by buscarListaPrecioArticulo or
   * buscarPrecioListaPrecioArticulo, and grabarListaPrecioArticulo sends it as is, so a fresh
   * object sends "0".
   */
  private int id=0;
  private int idListaPrecio=0;
  private int idArticulo=0;
  private int idPresentacion=0;
  /**
   * In the bracket lookups this is the requested quantity, compared with <=. After a read by id or
   * by list/article/presentation it holds the stored quantity instead.
   */
  private double cantidad=0;
  private double precio=0;
  /**
   * grabarListaPrecioArticulo never sends this field, so saving does not write it.
   */
  private String descripcion="";
  /**
   * The two bracket lookups match only rows whose estado is "activo".
   */
  private String estado="";
  
  /**
   * grabarListaPrecioArticulo and eliminarListaPrecioArticulo assign this on every call, using
   * fresh connection data. The bracket lookups use local DataBase instances instead.
   */
  DataBase dataBase;
  LicenciaHostSinc licenciaHost;
  
  /**
   * Reads the row whose id equals getId() through the web service and copies its other columns
   * into this object. Numbers arrive as strings and are parsed, so a non-numeric value throws
   * NumberFormatException. On a connection or parse error the method prints and returns with the
   * fields unchanged. When resultado is false it only prints "sin registros".
   */
  public void consultarListaPrecioArticulo()
  {
    JSONObject joParametros=new JSONObject();
    JSONObject joCondicion=new JSONObject();
    JSONObject joLstPrcArt=new JSONObject();
    JSONObject joResultado=new JSONObject();
    JSONObject joSalidaConsulta=new JSONObject();
    JSONArray jaCampos=new JSONArray();
    JSONArray jaCondiciones=new JSONArray();

    PosWSServiceLocatorSinc slWSPos = null;
    PosWSSinc posWS=null;

    // Only these seven columns are requested. id is the filter, so it is not read back.
    jaCampos.add("id_lista_precio");
    jaCampos.add("id_articulo");
    jaCampos.add("id_presentacion");
    jaCampos.add("cantidad");
    jaCampos.add("precio");
    jaCampos.add("descripcion");
    jaCampos.add("estado");
    
    joCondicion.put("campo","id");
    // Every value travels as a string with a separate tipo tag. For example, id 7 is sent as "7"
    // with tipo int.
    joCondicion.put("valor",Integer.toString(getId()));
    joCondicion.put("tipo","int");
    joCondicion.put("operador","=");
    jaCondiciones.add(joCondicion);
    
    joParametros.put("tabla","lista_precio_articulo");
    joParametros.put("campos",jaCampos);
    joParametros.put("condiciones",jaCondiciones);
    
    joLstPrcArt.put("accion","consultar");
    joLstPrcArt.put("jsonParametros",joParametros);
    
    System.out.println("lpq - joListaPrecioArticulo: "+joLstPrcArt.toString());
    
    try
    {
      slWSPos=new PosWSServiceLocatorSinc();
      posWS=slWSPos.getPosWSPort();
      // Sends the request text to the "general" operation and expects a JSON object back. A reply
      // that is not an object fails the cast and goes through the same catch as a connection
      // error.
      joResultado=(JSONObject)(new JSONParser().parse(posWS.WSPos("general",joLstPrcArt.toString())));
      System.out.println("lpq - jsonResultado: "+joResultado.toString());
    }
    catch(Exception e)
    {
      System.out.println("Error en conexion a WebService articulo");
      e.printStackTrace();
      return;
    }
    
    // The reply's resultado is unboxed as a boolean. salidaConsulta is read as one object, not as
    // an array of rows.
    if((boolean)joResultado.get("resultado")==true)
    {
      joSalidaConsulta=(JSONObject)joResultado.get("salidaConsulta");
      setIdListaPrecio(Integer.parseInt((String)joSalidaConsulta.get("id_lista_precio")));
      setIdArticulo(Integer.parseInt((String)joSalidaConsulta.get("id_articulo")));
      setIdPresentacion(Integer.parseInt((String)joSalidaConsulta.get("id_presentacion")));
      setCantidad(Double.parseDouble((String)joSalidaConsulta.get("cantidad")));
      setPrecio(Double.parseDouble((String)joSalidaConsulta.get("precio")));
      setDescripcion((String)joSalidaConsulta.get("descripcion"));
      setEstado((String)joSalidaConsulta.get("estado"));
    }
    else
      System.out.println("sin registros");
  }
  /**
   * Finds the row that has one equality condition on each of idListaPrecio, idArticulo and
   * idPresentacion, then fills id, cantidad, precio, descripcion and estado. When resultado is
   * false nothing is printed and the fields keep their values.
   */
  public void buscarListaPrecioArticulo()
  {    
    JSONObject joParametros=new JSONObject();
    JSONObject joCondicion=new JSONObject();
    JSONObject joLstPrcArt=new JSONObject();
    JSONObject joResultado=new JSONObject();
    JSONObject joSalidaConsulta=new JSONObject();
    JSONArray jaCampos=new JSONArray();
    JSONArray jaCondiciones=new JSONArray();

    PosWSServiceLocatorSinc slWSPos = null;
    PosWSSinc posWS=null;
    
    // id is fetched here because the lookup key is the list/article/presentation triple, not the
    // id.
    jaCampos.add("id");
    jaCampos.add("cantidad");
    jaCampos.add("precio");
    jaCampos.add("descripcion");
    jaCampos.add("estado");
    
    joCondicion.put("campo","id_lista_precio");
    joCondicion.put("valor",Integer.toString(getIdListaPrecio()));
    joCondicion.put("tipo","int");
    joCondicion.put("operador","=");
    jaCondiciones.add(joCondicion);
    
    // Each condition needs a new JSONObject. jaCondiciones holds references, so reusing the
    // previous object would overwrite the condition already added.
    joCondicion=new JSONObject();
    joCondicion.put("campo","id_articulo");
    joCondicion.put("valor",Integer.toString(getIdArticulo()));
    joCondicion.put("tipo","int");
    joCondicion.put("operador","=");
    jaCondiciones.add(joCondicion);
    
    joCondicion=new JSONObject();
    joCondicion.put("campo","id_presentacion");
    joCondicion.put("valor",Integer.toString(getIdPresentacion()));
    joCondicion.put("tipo","int");
    joCondicion.put("operador","=");
    jaCondiciones.add(joCondicion);
    
    joParametros.put("tabla","lista_precio_articulo");
    joParametros.put("campos",jaCampos);
    joParametros.put("condiciones",jaCondiciones);
    
    joLstPrcArt.put("accion","consultar");
    joLstPrcArt.put("jsonParametros",joParametros);
    
    System.out.println("lpq - joLstPrcArt: "+joLstPrcArt.toString());
    
    try
    {
      slWSPos=new PosWSServiceLocatorSinc();
      posWS=slWSPos.getPosWSPort();
      
      joResultado=(JSONObject)(new JSONParser().parse(posWS.WSPos("general",joLstPrcArt.toString())));
      System.out.println("joResultado: "+joResultado.toString());
    }
    catch(Exception e)
    {
      System.out.println("Error en la conexion a WebService");
      e.printStackTrace();
      return;
    }
    
    if((boolean)joResultado.get("resultado")==true)
    {
      joSalidaConsulta=(JSONObject)joResultado.get("salidaConsulta");
      setId(Integer.parseInt((String)joSalidaConsulta.get("id")));
      setCantidad(Double.parseDouble((String)joSalidaConsulta.get("cantidad")));
      setPrecio(Double.parseDouble((String)joSalidaConsulta.get("precio")));
      setDescripcion((String)joSalidaConsulta.get("descripcion"));
      setEstado((String)joSalidaConsulta.get("estado"));        
    }
  }  
  /**
   * Lists every row for getIdArticulo() through the listarTabla action, ordered by id. The rows
   * are returned as camelCase objects under jaResultado, and this object's fields are not changed.
   */
  public JSONObject listarListaPrecioArticulo()  
  {
    JSONObject joParametros=new JSONObject();
    JSONObject joCondicion=new JSONObject();
    JSONObject joLPA=new JSONObject();
    JSONObject joRespuesta=new JSONObject();
    JSONObject joResultado=new JSONObject();
    JSONObject joSalidaConsulta=new JSONObject();
    JSONObject joCampo=new JSONObject();
    JSONObject joFuente=new JSONObject();
    JSONArray jaCampos=new JSONArray();
    JSONArray jaLPA=new JSONArray();
    JSONArray jaCondiciones=new JSONArray();

    PosWSServiceLocatorSinc slWSPos = null;
    PosWSSinc posWS=null;
    
    // Each column descriptor carries a tipo and the same empty fuente object. All seven
    // descriptors share that one instance.
    joCampo.put("campo","id");
    joCampo.put("tipo","int");
    joCampo.put("fuente",joFuente);
    jaCampos.add(joCampo);

    joCampo=new JSONObject();
    joCampo.put("campo","id_lista_precio");
    joCampo.put("tipo","int");
    joCampo.put("fuente",joFuente);
    jaCampos.add(joCampo);
    
    joCampo=new JSONObject();
    joCampo.put("campo","id_articulo");
    joCampo.put("tipo","int");
    joCampo.put("fuente",joFuente);
    jaCampos.add(joCampo);
    
    joCampo=new JSONObject();
    joCampo.put("campo","cantidad");
    joCampo.put("tipo","double");
    joCampo.put("fuente",joFuente);
    jaCampos.add(joCampo);
    
    joCampo=new JSONObject();
    joCampo.put("campo","precio");
    joCampo.put("tipo","double");
    joCampo.put("fuente",joFuente);
    jaCampos.add(joCampo);
    
    joCampo=new JSONObject();
    joCampo.put("campo","id_presentacion");
    joCampo.put("tipo","int");
    joCampo.put("fuente",joFuente);
    jaCampos.add(joCampo);
    
    joCampo=new JSONObject();
    joCampo.put("campo","estado");
    joCampo.put("tipo","string");
    joCampo.put("fuente",joFuente);
    jaCampos.add(joCampo);
    
    joCondicion.put("campo","id_articulo");
    joCondicion.put("valor",Integer.toString(getIdArticulo()));
    joCondicion.put("tipo","int");
    joCondicion.put("operador","=");
    jaCondiciones.add(joCondicion);

    joParametros.put("tabla","lista_precio_articulo");
    joParametros.put("campos",jaCampos);
    joParametros.put("condiciones",jaCondiciones);
    joParametros.put("groupBy","");
    joParametros.put("orderBy","id");
    joParametros.put("orden","");
    // Both paging values are sent as Long 0, not as strings, unlike the condition values.
    joParametros.put("limiteInicio",0L);
    joParametros.put("cantidadRegistros",0L);

    joLPA.put("accion","listarTabla");
    joLPA.put("jsonParametros",joParametros);
    
    System.out.println("lpq - joListaPrecioArticulo: "+joLPA.toString());
    
    try
    {
      slWSPos=new PosWSServiceLocatorSinc();
      posWS=slWSPos.getPosWSPort();
      joResultado=(JSONObject)(new JSONParser().parse(posWS.WSPos("general",joLPA.toString())));
      System.out.println("lpq - jsonResultado: "+joResultado.toString());
    }
    catch(Exception e)
    {
      System.out.println("Error en conexion a WebService lista_precio_articulo");
      e.printStackTrace();
      joRespuesta.put("resultado",false);
      joRespuesta.put("mensaje","Error en conexion a WebService lista_precio_articulo");
      // codigoDB "5" marks a failure to reach the service or database, here and in the other
      // methods. The other codes are passed through from the reply.
      joRespuesta.put("codigoDB","5");
      return joRespuesta;
    }
    
    if((boolean)joResultado.get("resultado")==true)
    {
      JSONArray jaResultado=new JSONArray();
      jaResultado=(JSONArray)joResultado.get("jsonResultado");
      
      // jsonResultado is an array of row objects whose values are strings, and each value is
      // parsed to int or double. For example, a row with id "3", cantidad "10" and precio "2.5"
      // becomes id 3, cantidad 10.0 and precio 2.5. Only id, idListaPrecio, idArticulo, cantidad,
      // precio and estado are copied.
      Iterator<JSONObject> joIterator = jaResultado.iterator();
      while(joIterator.hasNext())
      {
        JSONObject joFila = joIterator.next();
        // Each row gets a fresh object because jaLPA keeps references. The request object formerly
        // held in joLPA has already been sent, so reusing the variable is harmless.
        joLPA=new JSONObject();
        joLPA.put("id",Integer.parseInt((String)joFila.get("id")));
        joLPA.put("idListaPrecio",Integer.parseInt((String)joFila.get("id_lista_precio")));
        joLPA.put("idArticulo",Integer.parseInt((String)joFila.get("id_articulo")));
        joLPA.put("cantidad",Double.parseDouble((String)joFila.get("cantidad")));
        joLPA.put("precio",Double.parseDouble((String)joFila.get("precio")));
        joLPA.put("estado",(String)joFila.get("estado"));
        
        jaLPA.add(joLPA);
        
      }
      joRespuesta.put("resultado",true);
      joRespuesta.put("jaResultado",jaLPA);

    }
    else
    {
      System.out.println("sin registros");
      joRespuesta.put("resultado",false);
      // The service's mensaje is suffixed with the table name, so callers can tell which lookup
      // failed.
      joRespuesta.put("mensaje",joResultado.get("mensaje")+" en lista_precio_articulo");
      joRespuesta.put("codigoDB",joResultado.get("codigoDB"));
    }
    return joRespuesta;
  }  
   
  /**
   * Saves this object as one action on lista_precio_articulo through DataBase.grabarGeneral,
   * writing seven columns (descripcion is not among them). The method reports only success or
   * failure.
   */
  public JSONObject grabarListaPrecioArticulo()  
  {
    JSONObject joLstrecArt=new JSONObject();
    JSONObject joJsonConsulta=new JSONObject();
    JSONObject joCampo=new JSONObject();
    JSONObject joLPA=new JSONObject();
    JSONObject joParametros=new JSONObject();
    JSONObject joRespuesta=new JSONObject();
    JSONObject joResultado=new JSONObject();
    JSONArray jaConsulta=new JSONArray();
    JSONArray jaCamposAccion=new JSONArray();
    JSONArray jaAcciones=new JSONArray();
    
    JSONArray jaLtsPrc=new JSONArray();

    PosWSServiceLocatorSinc slWSPos = null;
    PosWSSinc posWS=null;

    //-------Campos----------
    //Id
    joCampo.put("campo","id");
    joCampo.put("valor",Integer.toString(getId()));
    joCampo.put("tipo","int");
    jaCamposAccion.add(joCampo);    
    //IdListaPrecio
    joCampo=new JSONObject();
    joCampo.put("campo","id_lista_precio");
    joCampo.put("valor",Integer.toString(getIdListaPrecio()));
    joCampo.put("tipo","int");
    jaCamposAccion.add(joCampo);
    //IdArticulo
    joCampo=new JSONObject();
    joCampo.put("campo","id_articulo");
    joCampo.put("valor",Integer.toString(getIdArticulo()));
    joCampo.put("tipo","int");
    jaCamposAccion.add(joCampo);
    //IdPresentacion
    joCampo=new JSONObject();
    joCampo.put("campo","id_presentacion");
    joCampo.put("valor",Integer.toString(getIdPresentacion()));
    joCampo.put("tipo","int");
    jaCamposAccion.add(joCampo);
    //Cantidad
    joCampo=new JSONObject();
    joCampo.put("campo","cantidad");
    joCampo.put("valor",Double.toString(getCantidad()));
    joCampo.put("tipo","double");
    jaCamposAccion.add(joCampo);
    //Precio
    joCampo=new JSONObject();
    joCampo.put("campo","precio");
    joCampo.put("valor",Double.toString(getPrecio()));
    joCampo.put("tipo","double");
    jaCamposAccion.add(joCampo);
    //Estado  
    joCampo=new JSONObject();
    joCampo.put("campo","estado");
    joCampo.put("valor",getEstado());
    joCampo.put("tipo","string");
    jaCamposAccion.add(joCampo);
    
    joLPA.put("tabla","lista_precio_articulo");
    joLPA.put("camposAccion",jaCamposAccion);
    // retornaId asks for the generated id. The response built below keeps only resultado, so this
    // object's id is not updated from it.
    joLPA.put("retornaId",true);
    jaAcciones.add(joLPA);

    // jsonConsulta goes as an empty array, and jsonPrincipal carries the single action built
    // above.
    joParametros.put("jsonConsulta",jaConsulta);
    joParametros.put("jsonPrincipal",jaAcciones);
    
    joLstrecArt.put("accion","grabar");
    joLstrecArt.put("jsonParametros",joParametros);
    
    // joLstrecArt is only logged. grabarGeneral receives joParametros directly, without the accion
    // wrapper.
    System.out.println("lpq - joLstrecArt: "+joLstrecArt.toString());
    
    try
    {
      licenciaHost = new LicenciaHostSinc();
      JSONObject joLH=licenciaHost.obtenerLicenciaSinc();
      // Connection settings are read from the license data on every call. puertoBD must be an
      // Integer and the other values Strings, or a cast throws and the method returns the
      // connection-error response.
      dataBase = new DataBase((String)joLH.get("tipoBD"), (String)joLH.get("nombreBD"), (String)joLH.get("usuarioBD"), (String)joLH.get("passwordBD"), (String)joLH.get("hostBD"), (Integer)joLH.get("puertoBD"));
      joResultado=dataBase.grabarGeneral(joParametros,true);
      System.out.println("lpq - ListaPrecioArticulo: "+joResultado.toString());
    }
    catch(Exception e)
    {
      System.out.println("lpq - error en conexion: ListaPrecioArticulo");
      e.printStackTrace();
      joRespuesta.put("resultado",false);
      joRespuesta.put("mensaje","Error en la conexion a Base de Datos grabando lista_precio_articulo");
      joRespuesta.put("codigoDB","5");
      return joRespuesta;
    }
    
    // On success only resultado is passed on, and any other data in the database reply is dropped.
    if((boolean)joResultado.get("resultado")==true)
    {
      joRespuesta.put("resultado",true);
    }
    else
    {
      joRespuesta.put("resultado",false);
      joRespuesta.put("mensaje",joResultado.get("mensaje")+" en lista_precio_articulo");
      joRespuesta.put("codigoDB",joResultado.get("codigoDB"));
    }
    return joRespuesta;
  }  
  /**
   * Deletes by id_articulo alone, so every row of that article is removed whatever its price list
   * or presentation. id is not used.
   */
  public JSONObject eliminarListaPrecioArticulo()
  {
    JSONObject joCondicion=new JSONObject();
    JSONObject joParametros=new JSONObject();
    JSONObject joResultado=new JSONObject();
    JSONObject joRespuesta=new JSONObject();
    JSONObject joCodArt=new JSONObject();
    JSONArray jaCondiciones=new JSONArray();

    PosWSServiceLocatorSinc slWSPos = null;
    PosWSSinc posWS=null;
    
    joCondicion.put("campo","id_articulo");
    joCondicion.put("valor",Integer.toString(getIdArticulo()));
    joCondicion.put("tipo","int");
    joCondicion.put("operador","=");
    jaCondiciones.add(joCondicion);
    
    joParametros.put("tabla","lista_precio_articulo");
    joParametros.put("condiciones",jaCondiciones);
    
    joCodArt.put("accion","eliminar");
    joCodArt.put("jsonParametros",joParametros);
    
    System.out.println("lpq - JsonEliminar CodigoArticulo: "+joCodArt.toString());
    
    try
    {
      
      licenciaHost = new LicenciaHostSinc();
      JSONObject joLH=licenciaHost.obtenerLicenciaSinc();
      dataBase = new DataBase((String)joLH.get("tipoBD"), (String)joLH.get("nombreBD"), (String)joLH.get("usuarioBD"), (String)joLH.get("passwordBD"), (String)joLH.get("hostBD"), (Integer)joLH.get("puertoBD"));
      // Unlike the other methods, this one prints neither the request result nor the exception. A
      // false result replaces the database message with a fixed text but keeps its codigoDB.
      joResultado=dataBase.eliminarRegistro(joParametros, true);
    }
    catch(Exception e)
    {
      joRespuesta.put("resultado",false);
      joRespuesta.put("mensaje","Error conectando a Base de datos eliminando lista_precio_articulo");
      joRespuesta.put("codigoDB","5");
      return joRespuesta;
    }
    
    if((boolean)joResultado.get("resultado")==true)
      joRespuesta.put("resultado",true);
    else
    {
      joRespuesta.put("resultado",false);
      joRespuesta.put("mensaje","Error eliminando lista_precio_articulo");
      joRespuesta.put("codigoDB",joResultado.get("codigoDB"));
    }
    return joRespuesta;
  }

  //Get
  public int getId() 
  {
      return id;
  }
    
  public int getIdListaPrecio() 
  {
      return idListaPrecio;
  }
  
  public int getIdArticulo()
  {
      return idArticulo;
  }
     
  public double getCantidad() 
  {
      return cantidad;
  }
    
  public double getPrecio() 
  {
      return precio;
  }
  
  public String getDescripcion()
  {
      return descripcion;
  }

  public String getEstado()
  {
      return estado;
  }
  
  //Set
  public void setId(int id)
  {
      this.id = id;
  }
    
  public void setIdListaPrecio(int idListaPrecio)
  {
      this.idListaPrecio = idListaPrecio;
  }
    
  public void setIdArticulo(int idArticulo)
  {
      this.idArticulo = idArticulo;
  }
      
  public void setCantidad(double cantidad)
  {
      this.cantidad = cantidad;
  }
    
  public void setPrecio(double precio)
  {
      this.precio = precio;
  }
  
  public void setDescripcion(String descripcion)
  {
      this.descripcion=descripcion;
  }
  
  public void setEstado(String estado)
  {
      this.estado=estado;
  }

    /**
     * buscarListaPrecioArticulo reads this value and grabarListaPrecioArticulo sends it. The
     * bracket lookups do not filter on it.
     */
    public int getIdPresentacion() {
        return idPresentacion;
    }

    public void setIdPresentacion(int idPresentacion) {
        this.idPresentacion = idPresentacion;
    }

  /**
   * Prices a requested quantity by brackets. It first finds the largest active bracket not above
   * getCantidad(), then reads the active row with exactly that cantidad and stores its id, price,
   * description and status here. For example, brackets 1, 10 and 50 with cantidad 25 give bracket
   * 10, so the price of the 10 row is used, while cantidad keeps the requested 25.
   */
  public JSONObject buscarPrecioListaPrecioArticulo()
  {
    JSONObject joParametros          = new JSONObject();
    JSONObject joCondicion           = new JSONObject();
    JSONObject joLstPrcArt           = new JSONObject();
    JSONObject joResultado           = new JSONObject();
    JSONObject joSalidaConsulta      = new JSONObject();
    JSONObject joRespuesta           = new JSONObject();
    JSONArray  jaCampos              = new JSONArray();
    JSONArray  jaCondiciones         = new JSONArray();
    double     dblCantidadRango      = 0;

    // Largest active quantity bracket not above the requested quantity
    joResultado = this.buscarCantidadListaPrecioArticulo();
    
    // If the bracket lookup fails, dblCantidadRango stays 0, so the query below asks for a row
    // with cantidad "0.0".
    if((boolean) joResultado.get("resultado") == true)
    {
      dblCantidadRango = (double) joResultado.get("cantidad");
    }
    
    jaCampos.add("id");
    jaCampos.add("id_lista_precio");
    jaCampos.add("id_presentacion");
    jaCampos.add("precio");
    jaCampos.add("cantidad as rango");
    jaCampos.add("descripcion");
    jaCampos.add("estado");

    joCondicion                      = new JSONObject();
    joCondicion.put("campo",      "id_lista_precio"  );
    joCondicion.put("valor",      Integer.toString(getIdListaPrecio()));
    joCondicion.put("tipo",       "int"              );
    joCondicion.put("operador",   "="                );
    jaCondiciones.add(joCondicion);
    
    joCondicion                      = new JSONObject();
    joCondicion.put("campo",      "id_articulo"      );
    joCondicion.put("valor",      Integer.toString(getIdArticulo()));
    joCondicion.put("tipo",       "int"              );
    joCondicion.put("operador",   "="                );
    jaCondiciones.add(joCondicion);
    
    joCondicion                      = new JSONObject();
    joCondicion.put("campo",      "cantidad"         );
    joCondicion.put("valor",      Double.toString(getCantidad()));
    joCondicion.put("tipo",       "double"           );
    // Both this <= condition and the = condition below apply to cantidad. With bracket 10 and a
    // request of 25, only rows at exactly 10 satisfy both.
    joCondicion.put("operador",   "<="               );
    jaCondiciones.add(joCondicion);
    
    joCondicion                      = new JSONObject();
    joCondicion.put("campo",      "cantidad"         );
    joCondicion.put("valor",      Double.toString(dblCantidadRango));
    joCondicion.put("tipo",       "double"           );
    joCondicion.put("operador",   "="                );
    jaCondiciones.add(joCondicion);

    joCondicion                      = new JSONObject();
    joCondicion.put("campo",      "estado"           );
    joCondicion.put("valor",      "activo"           );
    joCondicion.put("tipo",       "string"           );
    joCondicion.put("operador",   "="                );
    jaCondiciones.add(joCondicion);    
    
    joParametros.put("tabla",         "lista_precio_articulo");
    joParametros.put("campos",        jaCampos           );
    joParametros.put("condiciones",   jaCondiciones      );

    joLstPrcArt.put("accion",         "consultar"        );
    joLstPrcArt.put("jsonParametros", joParametros       );
    
    System.out.println("lpq - joLstPrcArt: " + joLstPrcArt.toString());
    
    try
    {
      // Uses the no-argument DataBase, whereas grabarListaPrecioArticulo and
      // eliminarListaPrecioArticulo build one from LicenciaHostSinc data.
      DataBase dataBase        = new DataBase();
      
      joResultado = dataBase.consultar(joParametros,true);
      
      System.out.println("lpq - joResultado buscarPrecioListaPrecioArticulo: " + joResultado.toString());
    }
    catch(Exception e)
    {
      e.printStackTrace();
      
      joRespuesta.put("resultado",   false);
      joRespuesta.put("mensaje",     "Error en la conexion a Base de datos consultar buscarPrecioListaPrecioArticulo");
      joRespuesta.put("codigoDB",    "5"  );

      return joRespuesta;
    }
    
    // resultado is compared as text, so both a Boolean true and the string "true" count as
    // success.
    String resultado = String.valueOf(joResultado.get("resultado"));
    
    if(resultado.equals("true"))
    {
      joSalidaConsulta    = (JSONObject) joResultado.get("salidaConsulta");
      
      double dblPrecio    = Double.parseDouble((String) joSalidaConsulta.get("precio"));
      
      // The parsed price goes through UtilNumero.redondearDecimal with 10 before it is stored.
      dblPrecio    = UtilNumero.redondearDecimal(dblPrecio,10);
      
      this.setId                 (Integer.parseInt((String) joSalidaConsulta.get("id"              )));
      this.setPrecio             (dblPrecio);     
      this.setDescripcion        ((String)         joSalidaConsulta.get("descripcion"));
      this.setEstado             ((String)         joSalidaConsulta.get("estado"     ));
      
      joRespuesta.put("resultado",   true );
    }
    else
    {
      joRespuesta.put("resultado",   false);
      joRespuesta.put("mensaje",     joResultado.get("mensaje") + " lista_precio_articulo_sap");
      joRespuesta.put("codigoDB",    joResultado.get("codigoDB"));
    }
    return(joRespuesta);
  }
  /**
   * Returns, as a Double under "cantidad", the largest cantidad among active rows of this price
   * list and article that does not exceed getCantidad(). Presentation is not filtered. For
   * example, active brackets 1, 10 and 50 with a request of 9.5 give 1.0.
   */
  public JSONObject buscarCantidadListaPrecioArticulo()
  {
    JSONObject joParametros          = new JSONObject();
    JSONObject joCondicion           = new JSONObject();
    JSONObject joLstPrcArt           = new JSONObject();
    JSONObject joResultado           = new JSONObject();
    JSONObject joSalidaConsulta      = new JSONObject();
    JSONObject joRespuesta           = new JSONObject();
    JSONArray  jaCampos              = new JSONArray();
    JSONArray  jaCondiciones         = new JSONArray();

    // The aggregate is aliased back to cantidad so the result can be read from salidaConsulta
    // under the same key.
    jaCampos.add("max(cantidad) as cantidad");
        
    joCondicion                      = new JSONObject();
    joCondicion.put("campo",      "id_lista_precio"  );
    joCondicion.put("valor",      Integer.toString(getIdListaPrecio()));
    joCondicion.put("tipo",       "int"              );
    joCondicion.put("operador",   "="                );
    jaCondiciones.add(joCondicion);
    
    joCondicion                      = new JSONObject();
    joCondicion.put("campo",      "id_articulo"      );
    joCondicion.put("valor",      Integer.toString(getIdArticulo()));
    joCondicion.put("tipo",       "int"              );
    joCondicion.put("operador",   "="                );
    jaCondiciones.add(joCondicion);
    
    joCondicion                      = new JSONObject();
    joCondicion.put("campo",      "cantidad"         );
    joCondicion.put("valor",      Double.toString(getCantidad()));
    joCondicion.put("tipo",       "double"           );
    joCondicion.put("operador",   "<="               );
    jaCondiciones.add(joCondicion);

    joCondicion                      = new JSONObject();
    joCondicion.put("campo",      "estado"           );
    joCondicion.put("valor",      "activo"           );
    joCondicion.put("tipo",       "string"           );
    joCondicion.put("operador",   "="                );
    jaCondiciones.add(joCondicion);    
    
    joParametros.put("tabla",         "lista_precio_articulo");
    joParametros.put("campos",        jaCampos           );
    joParametros.put("condiciones",   jaCondiciones      );

    joLstPrcArt.put("accion",         "consultar"        );
    joLstPrcArt.put("jsonParametros", joParametros       );
    
    System.out.println("lpq - joLstPrcArt: " + joLstPrcArt.toString());
    
    try
    {
      DataBase dataBase        = new DataBase();
      
      joResultado = dataBase.consultar(joParametros,true);
      
      System.out.println("lpq - joResultado buscarCantidadListaPrecioArticulo: " + joResultado.toString());
    }
    catch(Exception e)
    {
      e.printStackTrace();

      joRespuesta.put("resultado",   false);
      joRespuesta.put("mensaje",     "Error en conexion a Base de datos en buscarCantidadListaPrecioArticulo_sap");
      joRespuesta.put("codigoDB",    "5"  );

      return joRespuesta;
    }
    
    // Calling toString() lets a Boolean or a String resultado count alike.
    if(joResultado.get("resultado").toString().equals("true"))
    {
      joRespuesta.put("resultado",   true );
      
      joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
      
      // The value comes back as text and is parsed here. buscarPrecioListaPrecioArticulo casts it
      // with (double), which relies on it being stored as a Double.
      joRespuesta.put("cantidad", Double.parseDouble((String) joSalidaConsulta.get("cantidad")));
    }
    else
    {
      joRespuesta.put("resultado",   false);
      joRespuesta.put("mensaje",     joResultado.get("mensaje") + " en buscarCantidadListaPrecioArticulo_sap");
      joRespuesta.put("codigoDB",    joResultado.get("codigoDB"));
    }
    return(joRespuesta);
  }
}
