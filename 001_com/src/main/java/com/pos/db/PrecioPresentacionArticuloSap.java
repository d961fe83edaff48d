/*
 * Keeps one price of an article in one presentation (table precio_presentacion_articulo_sap) and
 * reads or changes that table's rows. Reads go through the PosWS web service: a JSON request
 * {accion, jsonParametros} is sent under the "general" key and the answer's "resultado" is
 * checked. Writes and deletes skip the service and open a DataBase built from the connection data
 * returned by LicenciaHost.obtenerLicencia. The instance fields are both input and output: the
 * caller sets them before listing, saving or deleting, and armarJsonArrayPPAXIdArticulo overwrites
 * them while it reads rows. Failures come back as "resultado" false with "mensaje" and "codigoDB",
 * where "5" marks a connection error.
 */
package com.pos.db;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaHost;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class PrecioPresentacionArticuloSap
{

  /**
   * Ids and price start at 0 and text at "", so grabarPrecioPresentacionArticulo sends "0" or ""
   * for any field the caller did not set.
   */
  private int id =0;
  private int idPresentacion =0;
  private int idArticulo =0;
  private double precio=0.0;
  private String descripcion ="";
  private String estado ="";

  //DB
  DataBase dataBase;
  /**
   * Both connection objects are created again on every save or delete; nothing is kept open
   * between calls.
   */
  LicenciaHost licenciaHost;

  public PrecioPresentacionArticuloSap()
  {

  }

  /**
   * Builds a price list for one article with the requested presentation first. Step one is a
   * "consultar" on the exact (article, presentation) pair. If it succeeds, that row is added, then
   * a "listarTabla" fetches the article's other active presentations ordered by id and appends
   * them. Example: article 7, presentation 2 gives [row for presentation 2, then rows for
   * presentations 1, 3… with estado "activo"]. Returns null on a connection error in either call
   * or when the first query does not succeed. All values in the result are strings.
   */
  public JSONArray armarJsonArrayPPAXIdArticulo(int idArticulo,int idPresentacionArticulo)
  {
    //Web Service y parametros de conexion
    JSONObject joParametros = new JSONObject();
    JSONObject joCondicion = new JSONObject();
    JSONObject joPPA = new JSONObject();
    JSONObject joResultado = new JSONObject();

    JSONObject joSalidaConsulta = new JSONObject();
    JSONObject joCampo = new JSONObject();
    JSONObject joFuente = new JSONObject();
    JSONArray jaCampos = new JSONArray();
    JSONArray jaCondiciones = new JSONArray();
    JSONArray jaPPA = new JSONArray();
    PosWSServiceLocator slWSPos = null;
    PosWS posWS = null;
    int i =0;

    //Campos de la consulta
    jaCampos.add("id");
    jaCampos.add("id_presentacion");
    jaCampos.add("precio");
    
    joCondicion.put("campo","id_articulo");
    joCondicion.put("valor", Integer.toString(idArticulo));
    joCondicion.put("tipo", "int");
    joCondicion.put("operador", "=");
    jaCondiciones.add(joCondicion);

    joCondicion = new JSONObject();
    joCondicion.put("campo","id_presentacion");
    joCondicion.put("valor", Integer.toString(idPresentacionArticulo));
    joCondicion.put("tipo", "int");
    joCondicion.put("operador", "=");
    jaCondiciones.add(joCondicion);
    
    joParametros.put("tabla","precio_presentacion_articulo_sap");
    joParametros.put("campos",jaCampos);
    joParametros.put("condiciones",jaCondiciones);

    joPPA.put("accion","consultar");
    joPPA.put("jsonParametros",joParametros);
    try
    {
      slWSPos = new PosWSServiceLocator();
      posWS = slWSPos.getPosWSPort();
      // The service returns a JSON text; the cast assumes its top level is an object.
      joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joPPA.toString()));
    }catch (Exception e)
    {
      System.out.println("Error en la conexion a WebService PrecioPresentacionArticulo");
      return null;
    }

    // Comparing through toString accepts "resultado" whether the service sends it as a boolean or
    // as a string.
    if (joResultado.get("resultado").toString().equals("true"))
    {
      // For "consultar" the row comes back as a single object under "salidaConsulta", not as an
      // array, and its values are strings that are parsed here.
      joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");
      // These setters overwrite the instance's own fields, so calling this method changes the
      // object's state.
      this.setId(Integer.parseInt((String)joSalidaConsulta.get("id")));
      this.setIdPresentacion(idPresentacionArticulo);
      this.setIdArticulo(idArticulo);
      this.setPrecio(Double.parseDouble((String)joSalidaConsulta.get("precio")));
      this.setDescripcion("");
      this.setEstado("activo");

      joPPA = new JSONObject();
      joPPA.put("id", Integer.toString(this.getId()));
      joPPA.put("idPresentacion", Integer.toString(this.getIdPresentacion()));
      joPPA.put("idArticulo", Integer.toString(this.getIdArticulo()));
      joPPA.put("precio", Double.toString(this.getPrecio()));
      jaPPA.add(joPPA);

      //listando todos los precios por articulo a fuera de la presentación
      joCampo.put("campo", "id");
      joCampo.put("tipo", "int");
      joCampo.put("fuente", joFuente);
      jaCampos = new JSONArray();
      jaCampos.add(joCampo);

      joCampo = new JSONObject();
      joCampo.put("campo", "id_presentacion");
      joCampo.put("tipo", "int");
      joCampo.put("fuente", joFuente);
      jaCampos.add(joCampo);

      joCampo = new JSONObject();
      joCampo.put("campo", "precio");
      joCampo.put("tipo", "double");
      joCampo.put("fuente", joFuente);
      jaCampos.add(joCampo);

      joCondicion = new JSONObject();
      jaCondiciones = new JSONArray();
      joCondicion.put("campo","id_articulo");
      joCondicion.put("valor", Integer.toString(idArticulo));
      joCondicion.put("tipo", "int");
      joCondicion.put("operador", "=");
      jaCondiciones.add(joCondicion);

      joCondicion = new JSONObject();
      joCondicion.put("campo","id_presentacion");
      joCondicion.put("valor", Integer.toString(idPresentacionArticulo));
      joCondicion.put("tipo", "int");
      // "!=" leaves out the presentation already placed first, so it is not added twice.
      joCondicion.put("operador", "!=");
      jaCondiciones.add(joCondicion);

      // Only this listing filters on estado; the first query matched on article and presentation
      // alone, yet its row is also labelled "activo" in the output.
      joCondicion = new JSONObject();
      joCondicion.put("campo","estado");
      joCondicion.put("valor", "activo");
      joCondicion.put("tipo", "string");
      joCondicion.put("operador", "=");
      jaCondiciones.add(joCondicion);

      joParametros = new JSONObject();
      joParametros.put("tabla","precio_presentacion_articulo_sap");
      joParametros.put("campos",jaCampos);
      joParametros.put("condiciones",jaCondiciones);
      joParametros.put("groupBy", "");
      joParametros.put("orderBy", "id");
      joParametros.put("orden","");
      joParametros.put("limiteInicio","0");
      joParametros.put("limiteFin","0");
      joPPA = new JSONObject();
      joPPA.put("accion", "listarTabla");
      joPPA.put("jsonParametros", joParametros);

      try
      {
        joResultado = (JSONObject)new JSONParser().parse(posWS.WSPos("general",joPPA.toString()));
      }catch (Exception e)
      {
        System.out.println("Error en la conexion a WebService PrecioPresentacionArticulo listado");
        return null;
      }

      // Both branches return jaPPA, so when the listing fails the caller still gets the
      // one-element array from the first query instead of null.
      if (joResultado.get("resultado").toString().equals("true"))
      {
        JSONArray jaResultado = new JSONArray();
        jaResultado = (JSONArray)joResultado.get("jsonResultado");
        Iterator<JSONObject> joIterator = jaResultado.iterator();
        while (joIterator.hasNext())
        {
          JSONObject joFila = joIterator.next();
          // Each row overwrites the fields again; after the loop they hold the last row listed, or
          // the first query's row if the listing was empty.
          this.setId(Integer.parseInt((String)joFila.get("id")));
          this.setIdPresentacion(Integer.parseInt((String)joFila.get("id_presentacion")));
          this.setIdArticulo(idArticulo);
          this.setPrecio(Double.parseDouble((String)joFila.get("precio")));
          this.setDescripcion("");
          this.setEstado("activo");

          joPPA = new JSONObject();
          joPPA.put("id", Integer.toString(this.getId()));
          joPPA.put("idPresentacion", Integer.toString(this.getIdPresentacion()));
          joPPA.put("idArticulo", Integer.toString(this.getIdArticulo()));
          joPPA.put("precio", Double.toString(this.getPrecio()));
          jaPPA.add(joPPA);
        }
        return jaPPA;
      }else
      {
        return jaPPA;
      }
    }
    //No encuentra registros
    return null;
  }

  /**
   * Lists every row of the article stored in idArticulo, whatever its presentation or estado, so
   * setIdArticulo must be called first. On success it returns {resultado: true, jaResultado:
   * [...]}, where ids are ints and price a double, unlike the strings built by
   * armarJsonArrayPPAXIdArticulo. On a connection error it prints the stack trace and returns
   * codigoDB "5". Any other failure passes on the service's mensaje, with the table name appended,
   * and its codigoDB.
   */
  public JSONObject listarPrecioPresentacionArticulo()
  {
    JSONObject joParametros = new JSONObject();
    JSONObject joCondicion = new JSONObject();
    JSONObject joAA = new JSONObject();
    JSONObject joRespuesta = new JSONObject();
    JSONObject joResultado = new JSONObject();
    JSONObject joConsulta = new JSONObject();
    JSONObject joCampo = new JSONObject();
    JSONObject joFuente = new JSONObject();
    JSONArray jaCampos = new JSONArray();
    JSONArray jaAA = new JSONArray();
    JSONArray jaCondiciones = new JSONArray();
    PosWSServiceLocator slWSPos = null;
    PosWS posWS = null;

    //Campos de la tabla
    joCampo.put("campo", "id");
    joCampo.put("tipo", "int");
    joCampo.put("fuente", joFuente);
    jaCampos.add(joCampo);

    joCampo = new JSONObject();
    joCampo.put("campo", "id_presentacion");
    joCampo.put("tipo", "int");
    joCampo.put("fuente", joFuente);
    jaCampos.add(joCampo);

    joCampo = new JSONObject();
    joCampo.put("campo", "id_articulo");
    joCampo.put("tipo", "int");
    joCampo.put("fuente", joFuente);
    jaCampos.add(joCampo);

    joCampo = new JSONObject();
    joCampo.put("campo", "precio");
    joCampo.put("tipo", "double");
    joCampo.put("fuente", joFuente);
    jaCampos.add(joCampo);

    joCampo = new JSONObject();
    joCampo.put("campo", "estado");
    joCampo.put("tipo", "string");
    joCampo.put("fuente", joFuente);
    jaCampos.add(joCampo);

    joCondicion.put("campo","id_articulo");
    joCondicion.put("valor", Integer.toString(this.getIdArticulo()));
    joCondicion.put("tipo", "int");
    joCondicion.put("operador", "=");
    jaCondiciones.add(joCondicion);

    joParametros.put("tabla","precio_presentacion_articulo_sap");
    joParametros.put("campos",jaCampos);
    joParametros.put("condiciones",jaCondiciones);
    joParametros.put("groupBy", "");
    joParametros.put("orderBy", "id");
    joParametros.put("orden","");
    joParametros.put("limiteInicio","0");
    joParametros.put("limiteFin","0");

    joAA.put("accion", "listarTabla");
    joAA.put("jsonParametros", joParametros);
    // Logs the full request before it is sent.
    System.out.println("lpq - joPrecioPresentacionArticulo: "+joAA.toString());

    try
    {
      slWSPos = new PosWSServiceLocator();
      posWS = slWSPos.getPosWSPort();
      joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general",joAA.toString()));
      System.out.println("lpq - jsonResultado: "+joResultado.toString());
    }catch (Exception e)
    {
      System.out.println("Error en conexion a WebService precio_presentacion_articulo_sap");
      e.printStackTrace();
      joRespuesta.put("resultado", false);
      joRespuesta.put("mensaje", "Error en conexion a WebService precio_presentacion_articulo_sap");
      joRespuesta.put("codigoDB", "5");
      return joRespuesta;
    }
    if (joResultado.get("resultado").toString().equals("true"))
    {
      JSONArray jaResultado = new JSONArray();
      jaResultado = (JSONArray)joResultado.get("jsonResultado");
      Iterator<JSONObject> joIterator = jaResultado.iterator();
      while (joIterator.hasNext())
      {
        JSONObject joFila = joIterator.next();
        joAA = new JSONObject();
        // The service sends every column as a string; each is cast to String and converted to its
        // numeric type for the response.
        joAA.put("id", Integer.parseInt((String)joFila.get("id")));
        joAA.put("idPresentacion", Integer.parseInt((String)joFila.get("id_presentacion")));
        joAA.put("idArticulo", Integer.parseInt((String)joFila.get("id_articulo")));
        joAA.put("precio", Double.parseDouble((String)joFila.get("precio")));
        joAA.put("estado", (String)joFila.get("estado"));
        jaAA.add(joAA);
      }
      joRespuesta.put("resultado", true);
      joRespuesta.put("jaResultado", jaAA);
      return joRespuesta;
    }
    System.out.println("sin registros");
    joRespuesta.put("resultado", false);
    // The service's message and code are passed through as they are; if the answer lacks
    // "mensaje", string concatenation puts the text "null" in front of the table name.
    joRespuesta.put("mensaje", joResultado.get("mensaje") + " precio_presentacion_articulo_sap");
    joRespuesta.put("codigoDB",  joResultado.get("codigoDB"));
    return joRespuesta;
  }

  /**
   * Writes the current fields (id, presentation, article, price, estado) as one row through
   * DataBase.grabarGeneral, not the web service. descripcion is not sent. Returns {resultado:
   * true} on success. If the license or database step throws, it returns codigoDB "5". Otherwise
   * it passes on the database's mensaje and codigoDB.
   */
  public JSONObject grabarPrecioPresentacionArticulo()
  {
    JSONObject joPrcPrsArt = new JSONObject();
    JSONObject joConsulta = new JSONObject();
    JSONObject joCampo = new JSONObject();
    JSONObject joPPA = new JSONObject();
    JSONObject joParametros = new JSONObject();
    JSONObject joResultadoInvocarWS = new JSONObject();
    JSONObject joRespuesta = new JSONObject();
    JSONObject joResultado = new JSONObject();
    JSONArray jaConsulta = new JSONArray();
    JSONArray jaCamposAccion = new JSONArray();
    JSONArray jaAcciones = new JSONArray();
    JSONArray jaCampos = new JSONArray();
    PosWSServiceLocator slWSPos = null;
    PosWS posWS = null;

    joCampo.put("campo","id");
    // The id goes out with the other columns, so whatever id the instance holds, including the
    // default 0, is part of the written row.
    joCampo.put("valor",Integer.toString(this.getId()));
    joCampo.put("tipo","int");
    jaCamposAccion.add(joCampo);

    joCampo = new JSONObject();
    joCampo.put("campo","id_presentacion");
    joCampo.put("valor",Integer.toString(this.getIdPresentacion()));
    joCampo.put("tipo", "int");
    jaCamposAccion.add(joCampo);

    joCampo = new JSONObject();
    joCampo.put("campo","id_articulo");
    joCampo.put("valor",Integer.toString(this.getIdArticulo()));
    joCampo.put("tipo", "int");
    jaCamposAccion.add(joCampo);

    joCampo = new JSONObject();
    joCampo.put("campo","precio");
    joCampo.put("valor",Double.toString(this.getPrecio()));
    joCampo.put("tipo", "double");
    jaCamposAccion.add(joCampo);

    joCampo = new JSONObject();
    joCampo.put("campo","estado");
    joCampo.put("valor",this.getEstado());
    joCampo.put("tipo", "string");
    jaCamposAccion.add(joCampo);

    joPPA.put("tabla","precio_presentacion_articulo_sap");
    joPPA.put("camposAccion",jaCamposAccion);
    joPPA.put("retornaId", true);

    // jsonConsulta is sent as an array holding one empty object, next to the jsonPrincipal array
    // of actions.
    jaConsulta.add(joConsulta);
    jaAcciones.add(joPPA);

    joParametros.put("jsonConsulta",jaConsulta);
    joParametros.put("jsonPrincipal",jaAcciones);

    joPrcPrsArt.put("accion", "grabar");
    joPrcPrsArt.put("jsonParametros",joParametros);

    //Conexion directa a la base de datos con los datos de la licencia
    try
    {
      // Connection settings are read from the license on every call. puertoBD must come back as an
      // Integer and the rest as Strings; a wrong type throws here and ends in the codigoDB "5"
      // branch.
      licenciaHost = new LicenciaHost();
      JSONObject joLH = licenciaHost.obtenerLicencia();
      dataBase = new DataBase((String)joLH.get("tipoBD"),
          (String)joLH.get("nombreBD"),
          (String)joLH.get("usuarioBD"),
          (String)joLH.get("passwordBD"),
          (String)joLH.get("hostBD"),
          (Integer)joLH.get("puertoBD"));
      // The parameters are handed over without the {accion, jsonParametros} wrapper built above;
      // that wrapper is not passed anywhere.
      joResultado = dataBase.grabarGeneral(joParametros, true);
    }catch (Exception e)
    {
      joRespuesta.put("resultado", false);
      joRespuesta.put("mensaje","Error conectando a Base datos en grabar precio_presentacion_articulo");
      joRespuesta.put("codigoDB","5");
      return joRespuesta;
    }
    // The database result is reduced to resultado, plus mensaje and codigoDB only on failure, so
    // callers see the same shape as the read methods.
    if (joResultado.get("resultado").toString().equals("true"))
    {
      joRespuesta.put("resultado", true);
    }else
    {
      joRespuesta.put("resultado", false);
      joRespuesta.put("mensaje", joResultado.get("mensaje") + "  precio_presentacion_articulo_sap");
      joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
    }
    return joRespuesta;
  }

  /**
   * Deletes every row of the article in idArticulo, whatever its presentation or estado, through
   * DataBase.eliminarRegistro. Set the article id before calling. With the default 0 the condition
   * is id_articulo = 0. Returns {resultado: true} or a failure with mensaje and codigoDB, "5" when
   * the connection cannot be made.
   */
  public JSONObject eliminarPrecioPresentacionArticulo()
  {
    JSONObject joCondicion = new JSONObject();
    JSONObject joParametros = new JSONObject();
    JSONObject joResultado = new JSONObject();
    JSONObject joRespuesta = new JSONObject();
    JSONObject joCodArt = new JSONObject();
    JSONArray jaCondiciones = new JSONArray();
    PosWSServiceLocator slWSPos = null;
    PosWS posWS = null;

    joCondicion.put("campo","id_articulo");
    joCondicion.put("valor", Integer.toString(this.getIdArticulo()));
    joCondicion.put("tipo","int");
    joCondicion.put("operador", "=");
    jaCondiciones.add(joCondicion);

    joParametros.put("tabla","precio_presentacion_articulo_sap");
    joParametros.put("condiciones", jaCondiciones);

    joCodArt.put("accion","eliminar");
    joCodArt.put("jsonParametros", joParametros);
    // The "eliminar" envelope is only printed here; eliminarRegistro below receives joParametros
    // directly.
    System.out.println("lpq - JsonEliminar CodigoArticulo: "+joCodArt.toString());

    try
    {
      licenciaHost = new LicenciaHost();
      JSONObject joLH = licenciaHost.obtenerLicencia();
      dataBase = new DataBase((String)joLH.get("tipoBD"),
                 (String)joLH.get("nombreBD"),
                 (String)joLH.get("usuarioBD"),
                 (String)joLH.get("passwordBD"),
                 (String)joLH.get("hostBD"),
                 (Integer)joLH.get("puertoBD"));
      // The same connection-from-license pattern as in grabarPrecioPresentacionArticulo, with the
      // second argument also passed as true.
      joResultado = dataBase.eliminarRegistro(joParametros,true);
    }catch (Exception e)
    {
      joRespuesta.put("resultado", false);
      joRespuesta.put("mensaje", "Error en conexion a Base de datos eliminando precio_presentacion_articulo_sap");
      joRespuesta.put("codigoDB", "5");
      return joRespuesta;
    }
    if (joResultado.get("resultado").toString().equals("true"))
    {
      joRespuesta.put("resultado", true);
    }else
    {
      joRespuesta.put("resultado", false);
      joRespuesta.put("mensaje", joResultado.get("mensaje") + "  precio_presentacion_articulo_sap");
      joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
    }
    return joRespuesta;
  }

  //Get
  public int getId()
  {
    return id;
  }

  public int getIdPresentacion()
  {
    return idPresentacion;
  }

  public int getIdArticulo()
  {
    return idArticulo;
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

  public void setIdPresentacion(int idPresentacion)
  {
    this.idPresentacion = idPresentacion;
  }

  /**
   * listarPrecioPresentacionArticulo and eliminarPrecioPresentacionArticulo both take their filter
   * from this field, so it must be set before either is called.
   */
  public void setIdArticulo(int idArticulo)
  {
    this.idArticulo = idArticulo;
  }

  public void setPrecio(double precio)
  {
    this.precio = precio;
  }

  public void setDescripcion(String descripcion)
  {
    this.descripcion = descripcion;
  }

  /**
   * grabarPrecioPresentacionArticulo sends this value unchanged; armarJsonArrayPPAXIdArticulo sets
   * it to "activo" for every row it reads.
   */
  public void setEstado(String estado)
  {
    this.estado = estado;
  }

}
