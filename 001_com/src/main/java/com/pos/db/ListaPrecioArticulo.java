/*
 * Holds one row of the lista_precio_articulo table in memory and reads or writes it through
 * DataBase. Each method builds a JSON request made of a table name, a field list and a list of
 * conditions, where each condition has campo, valor, tipo and operador. Callers set the key fields
 * with setters before calling a method. The consultar and buscar methods copy the matched row back
 * into this object's fields, while saving and listing return a JSONObject holding resultado and
 * either data or mensaje and codigoDB. buscarPrecioListaPrecioArticulo first calls
 * buscarCantidadListaPrecioArticulo to pick a quantity bracket, so both read the same
 * idListaPrecio, idArticulo and cantidad.
 */
package com.pos.db;

import com.pos.util.UtilNumero;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The fields serve as both query input and query output: setters supply the keys before a lookup,
 * and a successful lookup overwrites fields with values parsed from the matched row.
 */
public class ListaPrecioArticulo {
  
  /**
   * Row key, 0 until it is set by the caller or filled by buscarListaPrecioArticulo or
   * buscarPrecioListaPrecioArticulo.
   */
  private int    id                = 0;
  private int    idListaPrecio     = 0;
  private int    idArticulo        = 0;
  private int    idPresentacion    = 0;
  /**
   * In the price lookup this is the quantity being bought and bounds the bracket search; after
   * consultar or buscar it holds the stored bracket quantity of the row.
   */
  private double cantidad          = 0;
  private double precio            = 0;
  private String descripcion       = "";
  /**
   * The price and bracket lookups only match rows whose estado equals "activo".
   */
  private String estado            = "";
  
  /**
   * Loads the row whose id equals getId(), so setId must be called first. On a database exception
   * it returns with every field unchanged, and on no match it only prints a message.
   */
  public void consultarListaPrecioArticulo()
  {
    JSONObject joParametros          = new JSONObject();
    JSONObject joCondicion           = new JSONObject();
    JSONObject joLstPrcArt           = new JSONObject();
    JSONObject joResultado           = new JSONObject();
    JSONObject joSalidaConsulta      = new JSONObject();
    JSONArray  jaCampos          = new JSONArray();
    JSONArray  jaCondiciones     = new JSONArray();

    jaCampos.add("id_lista_precio");
    jaCampos.add("id_articulo");
    jaCampos.add("id_presentacion");
    jaCampos.add("cantidad");
    jaCampos.add("precio");
    jaCampos.add("descripcion");
    jaCampos.add("estado");

    // The single condition is id = current id, and the value is sent as a string tagged "int" so
    // DataBase can type it.
    joCondicion.put("campo",      "id"               );
    joCondicion.put("valor",      Integer.toString(getId()));
    joCondicion.put("tipo",       "int"              );
    joCondicion.put("operador",   "="                );
    jaCondiciones.add(joCondicion);

    joParametros.put("tabla",         "lista_precio_articulo");
    joParametros.put("campos",        jaCampos           );
    joParametros.put("condiciones",   jaCondiciones      );

    // joLstPrcArt wraps the parameters with an action name only for the log line below; the
    // request that reaches DataBase is joParametros.
    joLstPrcArt.put("accion",         "consultar"        );
    joLstPrcArt.put("jsonParametros", joParametros       );
    
    System.out.println("lpq - joListaPrecioArticulo: " + joLstPrcArt.toString());
    
    try
    {
      DataBase dataBase        = new DataBase();
      
      joResultado = dataBase.consultar(joParametros,true);
      
      System.out.println("lpq - joResultado consultarListaPrecioArticulo: " + joResultado.toString());
    }
    catch(Exception e)
    {
      e.printStackTrace();
      
      return;
    }
    
    // Comparing the string form accepts resultado whether DataBase returns it as a Boolean or as
    // the text "true".
    if(joResultado.get("resultado").toString().equals("true"))
    {
      // salidaConsulta is treated as one row object with text values, so each numeric column is
      // parsed here. A non-numeric or missing value throws NumberFormatException or
      // NullPointerException out of this method.
      joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
      
      this.setIdListaPrecio(Integer.parseInt((String) joSalidaConsulta.get("id_lista_precio" )));
      this.setIdArticulo   (Integer.parseInt((String) joSalidaConsulta.get("id_articulo"     )));
      this.setIdPresentacion(Integer.parseInt((String) joSalidaConsulta.get("id_presentacion")));
      
      this.setCantidad     (Double.parseDouble((String) joSalidaConsulta.get("cantidad"   )));
      this.setPrecio       (Double.parseDouble((String) joSalidaConsulta.get("precio"     )));
      
      this.setDescripcion  ((String) joSalidaConsulta.get("descripcion"));
      this.setEstado       ((String) joSalidaConsulta.get("estado"     ));
    }
    else
    {
      System.out.println("sin registros");
    }
  }
  
  /**
   * Finds the row that matches idListaPrecio, idArticulo and idPresentacion together (all three
   * conditions must hold). It then fills id, cantidad, precio, descripcion and estado, leaving the
   * three keys as they were set.
   */
  public void buscarListaPrecioArticulo()
  {
    JSONObject joParametros          = new JSONObject();
    JSONObject joCondicion           = new JSONObject();
    JSONObject joLstPrcArt           = new JSONObject();
    JSONObject joResultado           = new JSONObject();
    JSONObject joSalidaConsulta      = new JSONObject();
    JSONArray  jaCampos          = new JSONArray();
    JSONArray  jaCondiciones     = new JSONArray();

    jaCampos.add("id");
    jaCampos.add("cantidad");
    jaCampos.add("precio");
    jaCampos.add("descripcion");
    jaCampos.add("estado");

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
    joCondicion.put("campo",      "id_presentacion"   );
    joCondicion.put("valor",      Integer.toString(getIdPresentacion()));
    joCondicion.put("tipo",       "int"              );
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
      
      System.out.println("lpq - joResultado buscarListaPrecioArticulo: " + joResultado.toString());
    }
    catch(Exception e)
    {
      // Unlike consultarListaPrecioArticulo this catch does not return. joResultado stays the
      // empty object created above, so its resultado is null.
      e.printStackTrace();
    }
    
    // String.valueOf turns a null resultado into "null", so after a caught exception the check
    // below fails and the fields are left untouched.
    String resultado = String.valueOf(joResultado.get("resultado"));
    
    if(resultado.equals("true"))
    {
      joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
      
      this.setId           (Integer.parseInt((String) joSalidaConsulta.get("id"         )));
      
      this.setCantidad     (Double.parseDouble((String) joSalidaConsulta.get("cantidad"   )));
      this.setPrecio       (Double.parseDouble((String) joSalidaConsulta.get("precio"     )));
      
      this.setDescripcion  ((String) joSalidaConsulta.get("descripcion"));
      this.setEstado       ((String) joSalidaConsulta.get("estado"     ));
    }
  }
  
  /**
   * Resolves the tiered price for a quantity in two queries. Example: with active brackets at 1,
   * 10 and 50 and cantidad 25, the first query yields 10, and the second query fetches the row
   * whose cantidad is 10. That row's id, precio, descripcion and estado are copied into this
   * object.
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
    
    // buscarCantidadListaPrecioArticulo always stores resultado as a Boolean, so the cast is
    // valid. If the lookup fails, dblCantidadRango stays 0 and the query below looks for a bracket
    // of 0.0.
    if((boolean) joResultado.get("resultado") == true)
    {
      dblCantidadRango = (double) joResultado.get("cantidad");
    }
    
    jaCampos.add("id");
    jaCampos.add("id_lista_precio");
    jaCampos.add("id_presentacion");
    jaCampos.add("precio");
    // The bracket column is aliased as rango in the result, and it is not read back into cantidad
    // below.
    jaCampos.add("cantidad as rango");
    jaCampos.add("descripcion");
    jaCampos.add("estado");

    // The conditions match on list, article, both cantidad tests and estado. id_presentacion is
    // not among them, so whatever presentation that row has is the one chosen.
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
    
    // Since the bracket is the maximum quantity not above getCantidad(), this equality is what
    // selects one row; the <= test above always holds for it as well.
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
      DataBase dataBase        = new DataBase();
      
      joResultado = dataBase.consultar(joParametros,true);
      
      System.out.println("lpq - joResultado buscarPrecioListaPrecioArticulo: " + joResultado.toString());
    }
    catch(Exception e)
    {
      e.printStackTrace();
      
      // codigoDB "5" is the code each method in this class returns when the DataBase call throws.
      joRespuesta.put("resultado",   false);
      joRespuesta.put("mensaje",     "Error en la conexion a Base de datos consultar buscarPrecioListaPrecioArticulo");
      joRespuesta.put("codigoDB",    "5"  );

      return joRespuesta;
    }
    
    String resultado = String.valueOf(joResultado.get("resultado"));
    
    if(resultado.equals("true"))
    {
      joSalidaConsulta    = (JSONObject) joResultado.get("salidaConsulta");
      
      // The price comes back as text; it is parsed and then passed through
      // UtilNumero.redondearDecimal with 10 as the second argument before being stored.
      double dblPrecio    = Double.parseDouble((String) joSalidaConsulta.get("precio"));
      
      dblPrecio    = UtilNumero.redondearDecimal(dblPrecio,10);
      
      // cantidad is not overwritten here, so after the call it still holds the requested quantity
      // rather than the bracket.
      this.setId                 (Integer.parseInt((String) joSalidaConsulta.get("id"              )));
      this.setPrecio             (dblPrecio);     
      this.setDescripcion        ((String)         joSalidaConsulta.get("descripcion"));
      this.setEstado             ((String)         joSalidaConsulta.get("estado"     ));
      
      joRespuesta.put("resultado",   true );
    }
    else
    {
      // On no match the DataBase message is forwarded with a suffix and its codigoDB is passed
      // through unchanged, so callers can tell a no-row result from a connection error ("5").
      joRespuesta.put("resultado",   false);
      joRespuesta.put("mensaje",     joResultado.get("mensaje") + " lista_precio_articulo_sap");
      joRespuesta.put("codigoDB",    joResultado.get("codigoDB"));
    }
    return(joRespuesta);
  }
  
  
  
  /**
   * Returns the largest active bracket quantity that does not exceed getCantidad() for the current
   * list and article. Example: with brackets 1, 5 and 12 and cantidad 7, the result is 5. On
   * success the response holds resultado true and cantidad as a Double; otherwise it holds
   * resultado false with mensaje and codigoDB.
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

    // The only field is an aggregate, so the query yields one row and salidaConsulta holds a
    // single value under the alias cantidad.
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
    
    // Bracket rows above the requested quantity are excluded before max is taken, which makes the
    // result the bracket the quantity falls into.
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
    
    if(joResultado.get("resultado").toString().equals("true"))
    {
      joRespuesta.put("resultado",   true );
      
      joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
      
      // The aggregate value arrives as text and is parsed so that buscarPrecioListaPrecioArticulo
      // can cast it straight to double.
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
  
  /**
   * Sends every field of this object to DataBase.grabarGeneral to be written to
   * lista_precio_articulo. The values travel next to a lookup keyed on id_lista_precio and
   * id_articulo. On success the response carries the key DataBase generated, and this object's id
   * is not updated.
   */
  public JSONObject grabarListaPrecioArticulo()
  {
    JSONObject  joLstPrcArt     = new JSONObject();
    JSONObject  joConsulta      = new JSONObject();
    JSONObject  joCampo         = new JSONObject();
    JSONObject  joLPA           = new JSONObject();
    JSONObject  joParametros    = new JSONObject();
    JSONObject  joCondicion     = new JSONObject();
    JSONObject  joRespuesta     = new JSONObject();
    JSONObject  joResultado     = new JSONObject();
    JSONArray   jaConsulta      = new JSONArray();
    JSONArray   jaCamposAccion  = new JSONArray();
    JSONArray   jaAcciones      = new JSONArray();
    JSONArray   jaCondiciones   = new JSONArray();
    
    // Write entries carry campo, a string valor and tipo but no operador, because they are values
    // to store rather than filters.
    joCampo.put("campo", "id_lista_precio");
    joCampo.put("valor", Integer.toString(getIdListaPrecio()));
    joCampo.put("tipo" , "int"                                       );
    jaCamposAccion.add(joCampo);
    
    joCampo = new JSONObject();
    joCampo.put("campo", "id_articulo");
    joCampo.put("valor", Integer.toString(getIdArticulo()));
    joCampo.put("tipo" , "int"                                       );
    jaCamposAccion.add(joCampo);
    
    joCampo = new JSONObject();
    joCampo.put("campo", "id_presentacion");
    joCampo.put("valor", Integer.toString(getIdPresentacion()));
    joCampo.put("tipo" , "int"                                       );
    jaCamposAccion.add(joCampo);
    
    joCampo = new JSONObject();
    joCampo.put("campo", "cantidad");
    joCampo.put("valor", Double.toString(getCantidad()));
    joCampo.put("tipo" , "double"                                       );
    jaCamposAccion.add(joCampo);
    
    joCampo = new JSONObject();
    joCampo.put("campo", "precio");
    joCampo.put("valor", Double.toString(getPrecio()));
    joCampo.put("tipo" , "double"                                       );
    jaCamposAccion.add(joCampo);
    
    joCampo = new JSONObject();
    joCampo.put("campo", "descripcion");
    // descripcion and estado are sent as held; if their setters were never called they go out as
    // the empty string they start with.
    joCampo.put("valor", getDescripcion());
    joCampo.put("tipo" , "string"                                       );
    jaCamposAccion.add(joCampo);
    
    joCampo = new JSONObject();
    joCampo.put("campo", "estado");
    joCampo.put("valor", getEstado());
    joCampo.put("tipo" , "string"                                       );
    jaCamposAccion.add(joCampo);
    
    joLPA.put("tabla"        , "lista_precio_articulo");
    joLPA.put("camposAccion" , jaCamposAccion         );
    // retornaId true asks DataBase to return the generated key, which is read back below as
    // claveGenerada.
    joLPA.put("retornaId"    , true                   );

    // The lookup filters on list and article only, not on presentation or quantity.
    joCondicion              = new JSONObject();
    joCondicion.put("campo"       , "id_lista_precio"                       );
    joCondicion.put("valor"       , Integer.toString(this.getIdListaPrecio()));
    joCondicion.put("tipo"        , "int"                                   );
    joCondicion.put("operador"    , "="                                     );
    jaCondiciones.add(joCondicion);

    joCondicion              = new JSONObject();
    joCondicion.put("campo"       , "id_articulo"                           );
    joCondicion.put("valor"       , Integer.toString(this.getIdArticulo())  );
    joCondicion.put("tipo"        , "int"                                   );
    joCondicion.put("operador"    , "="                                     );
    jaCondiciones.add(joCondicion);

    joConsulta.put("tabla"        ,"lista_precio_articulo"                  );
    joConsulta.put("condiciones"  ,jaCondiciones                            );

    // grabarGeneral takes both parts as arrays, so the single lookup and the single write are each
    // wrapped in a one-element JSONArray.
    jaConsulta.add(joConsulta);
    jaAcciones .add(joLPA);
    
    joParametros.put("jsonConsulta" , jaConsulta                              );
    joParametros.put("jsonPrincipal", jaAcciones                              );

    joLstPrcArt.put("accion",         "grabar"                               );
    joLstPrcArt.put("jsonParametros", joParametros                            );

    try
    {
      DataBase dataBase        = new DataBase();
      
      joResultado = dataBase.grabarGeneral(joParametros,true);
      
      System.out.println("lpq - joResultado grabarListaPrecioArticulo: " + joResultado.toString());
    }
    catch(Exception e)
    {
      e.printStackTrace();
      
      joRespuesta.put("resultado",   false);
      joRespuesta.put("mensaje",     "Error grabando");
      joRespuesta.put("codigoDB",    "5"  );

      return joRespuesta;
    }
    
    if(joResultado.get("resultado").toString().equals("true"))
    {
      joRespuesta.put("resultado", true );
      
      // claveGenerada is converted through toString before parsing, so it is accepted whether
      // DataBase returns it as a number or as text.
      joRespuesta.put("id", Integer.parseInt(joResultado.get("claveGenerada").toString()));
    }
    else
    {
      // The failure message is fixed; only codigoDB comes from DataBase, so the database's own
      // mensaje is not passed on.
      joRespuesta.put("resultado",   false);
      joRespuesta.put("mensaje",     "Error grabando");
      joRespuesta.put("codigoDB",    joResultado.get("codigoDB"));
    }
    return(joRespuesta);
  }  
  
  /**
   * Lists every row for the current article and price list, ordered by cantidad, without changing
   * this object's fields. On success jaResultado holds one camelCase object per row; an empty
   * result with resultado true gives an empty array.
   */
  public JSONObject listarListaPrecioArticulo()
  {
    JSONObject  joParametros     = new JSONObject();
    JSONObject  joCondicion      = new JSONObject();
    JSONObject  joLPA            = new JSONObject();
    JSONObject  joRespuesta      = new JSONObject();
    JSONObject  joResultadoLPA   = new JSONObject();
    JSONObject  joCampo          = new JSONObject();
    JSONObject  joFuente         = new JSONObject();
    JSONArray   jaCampos         = new JSONArray();
    JSONArray   jaLPA            = new JSONArray();
    JSONArray   jaCondiciones    = new JSONArray();
    
    // listarTabla takes each field as an object with campo, tipo and fuente. All the entries share
    // the same empty joFuente instance.
    joCampo = new JSONObject();
    joCampo.put("campo"  , "id"                  );
    joCampo.put("tipo"   , "int"                 );
    joCampo.put("fuente" , joFuente              );
    jaCampos.add(joCampo                         );
    
    joCampo = new JSONObject();
    joCampo.put("campo"  , "id_lista_precio"     );
    joCampo.put("tipo"   , "int"                 );
    joCampo.put("fuente" , joFuente              );
    jaCampos.add(joCampo                         );
    
    joCampo = new JSONObject();
    joCampo.put("campo"  , "id_articulo"         );
    joCampo.put("tipo"   , "int"                 );
    joCampo.put("fuente" , joFuente              );
    jaCampos.add(joCampo                         );
    
    joCampo = new JSONObject();
    joCampo.put("campo"  , "cantidad"            );
    joCampo.put("tipo"   , "double"              );
    joCampo.put("fuente" , joFuente              );
    jaCampos.add(joCampo                         );
    
    joCampo = new JSONObject();
    joCampo.put("campo"  , "precio"              );
    joCampo.put("tipo"   , "double"              );
    joCampo.put("fuente" , joFuente              );
    jaCampos.add(joCampo                         );
    
    joCampo = new JSONObject();
    joCampo.put("campo"  , "id_presentacion"     );
    joCampo.put("tipo"   , "int"                 );
    joCampo.put("fuente" , joFuente              );
    jaCampos.add(joCampo                         );
    
    joCampo = new JSONObject();
    joCampo.put("campo"  , "estado"              );
    joCampo.put("tipo"   , "string"              );
    joCampo.put("fuente" , joFuente              );
    jaCampos.add(joCampo                         );
    
    // Only article and list filter the rows, so every presentation, bracket and estado, including
    // non-active rows, is returned.
    joCondicion              = new JSONObject();
    joCondicion.put("campo"       , "id_articulo"                   );
    joCondicion.put("valor"       , Integer.toString(getIdArticulo()));
    joCondicion.put("tipo"        , "int"                           );
    joCondicion.put("operador"    , "="                             );
    jaCondiciones.add(joCondicion);
    
    joCondicion              = new JSONObject();
    joCondicion.put("campo"       , "id_lista_precio"               );
    joCondicion.put("valor"       , Integer.toString(getIdListaPrecio()));
    joCondicion.put("tipo"        , "int"                           );
    joCondicion.put("operador"    , "="                             );
    jaCondiciones.add(joCondicion);

    joParametros.put("tabla"        ,"lista_precio_articulo"        );
    joParametros.put("campos"       ,jaCampos                       );
    joParametros.put("condiciones"  ,jaCondiciones                  );
    // groupBy and orden are left empty and both limits are "0", passed as strings for listarTabla
    // to interpret. Only orderBy is given a real value, so rows come back by bracket quantity.
    joParametros.put("groupBy"      ,""                             );
    joParametros.put("orderBy"      ,"cantidad"                     );
    joParametros.put("orden"        ,""                             );
    joParametros.put("limiteInicio" ,"0"                            );
    joParametros.put("limiteFin"    ,"0"                            );
        
    joLPA.put("accion",         "listarTabla"    );
    joLPA.put("jsonParametros", joParametros       );
    
    System.out.println("lpq - joListaPrecioArticulo: " + joLPA.toString());
    
    try
    {
      DataBase dataBase        = new DataBase();
      
      joResultadoLPA = dataBase.listarTabla(joParametros);
      
      System.out.println("lpq - joRespuesta listarPrecioArticulo: " + joResultadoLPA.toString());
    }
    catch(Exception e)
    {
      System.out.println("Error en conexion a WebService lista_precio_articulo");
      e.printStackTrace();
      
      joRespuesta.put("resultado",   false);
      joRespuesta.put("mensaje",     "Error en conexion a WebService lista_precio_articulo");
      joRespuesta.put("codigoDB",    "5"  );

      return joRespuesta;
    }
    
    if(joResultadoLPA.get("resultado").toString().equals("true"))
    {     
      JSONArray jaResultado    = new JSONArray();
      
      // jsonResultado is an array of row objects whose values are text, which is why every column
      // is parsed below.
      jaResultado = (JSONArray)joResultadoLPA.get("jsonResultado");
      
      // JSONArray is a raw list, so this iterator is an unchecked view that assumes each element
      // is a JSONObject; any other element type fails with ClassCastException in next().
      Iterator<JSONObject> joIterator = jaResultado.iterator();
            
      while(joIterator.hasNext())
      {
        JSONObject joFila = joIterator.next();

        // A new object per row is required; reusing one instance would add the same reference
        // repeatedly, and every entry would end up showing the last row.
        joLPA = new JSONObject();
        
        // Keys are renamed from column names to camelCase, and descripcion is not included in the
        // listed rows.
        joLPA.put("id"              ,  Integer.parseInt((String)  joFila.get("id")) );
        joLPA.put("idListaPrecio"   ,  Integer.parseInt((String)  joFila.get("id_lista_precio")) );
        joLPA.put("idArticulo"      ,  Integer.parseInt((String)  joFila.get("id_articulo")) );        
        joLPA.put("cantidad"        ,  Double .parseDouble((String)  joFila.get("cantidad") ));
        joLPA.put("precio"          ,  Double .parseDouble((String)  joFila.get("precio") ));
        joLPA.put("idPresentacion"  ,  Integer.parseInt((String)  joFila.get("id_presentacion") ));
        joLPA.put("estado"          , (String)   joFila.get("estado") );

        jaLPA.add(joLPA);
      }
        
      joRespuesta.put("resultado",   true );
      joRespuesta.put("jaResultado", jaLPA);
    }
    else
    {
      System.out.println("sin registros");
      
      joRespuesta.put("resultado",   false);
      joRespuesta.put("mensaje",     joResultadoLPA.get("mensaje") + " en lista_precio_articulo");
      joRespuesta.put("codigoDB",    joResultadoLPA.get("codigoDB"));
    }    
    return joRespuesta;
  }
  
  /**
   * Plain accessors with no validation; the lookup methods read the keys through these getters
   * when they build their conditions.
   */
  public int    getId               (){return (this.id)              ;}
  public int    getIdListaPrecio    (){return (this.idListaPrecio)   ;}
  public int    getIdArticulo       (){return (this.idArticulo)      ;}
  public double getCantidad         (){return (this.cantidad)        ;}
  public double getPrecio           (){return (this.precio)          ;}
  public String getDescripcion      (){return (this.descripcion)     ;}
  public String getEstado           (){return (this.estado)          ;}
  
  
  /**
   * Setters store the value as given. The lookup methods call them to copy parsed row values into
   * the object.
   */
  public void setId                 (int    valor){this.id              = valor;}
  public void setIdListaPrecio      (int    valor){this.idListaPrecio   = valor;}
  public void setIdArticulo         (int    valor){this.idArticulo      = valor;}
  public void setCantidad           (double valor){this.cantidad        = valor;}
  public void setPrecio             (double valor){this.precio          = valor;}
  public void setDescripcion        (String valor){this.descripcion     = valor;}
  public void setEstado             (String valor){this.estado          = valor;}

  /**
   * idPresentacion is a key for buscarListaPrecioArticulo and is written by
   * grabarListaPrecioArticulo. It is set only by consultarListaPrecioArticulo.
   */
  public int getIdPresentacion      (){return (this.idPresentacion)  ;}
  public void setIdPresentacion     (int valor){this.idPresentacion  = valor;}
}
