/*
 * Holds one codigo_articulo row (code, article id, position, description and status) in memory and
 * moves it to and from storage by building JSON requests that name a table, its fields and its
 * conditions. The two lookups match on codigo and copy the stored values into this object. Listing
 * and both deletes key on idArticulo, and saving sends all five fields together with a check for
 * an existing row by codigo and estado. Some methods call DataBase directly, some send text to the
 * PosWS service on the general channel, and the non-restricted delete and the save build DataBase
 * from the settings returned by LicenciaHostSinc. Each request reads the fields at call time, so
 * codigo or idArticulo must be set first.
 */
package com.pos.db;

import com.pos.Pos.PosWSServiceLocatorSinc;
import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.Pos.PosWSSinc;
import com.pos.util.LicenciaHostSinc;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * codigos para articulos
 */

public class CodigoArticulo
{
    /**
     * Match key for consultarCodigoArticulo and buscarIdArticulo, and both a saved value and a
     * lookup condition in grabarCodigoArticulo.
     */
    private String codigo = "";
    /**
     * Condition value for listing and for both deletes. It is filled by either lookup on success
     * and stays 0 until then, so those requests would otherwise ask for id_articulo = 0.
     */
    private int idArticulo = 0;
    /**
     * Saved as int text. listarCodigoArticulo sorts the returned rows by this column.
     */
    private int posicion = 0;
    private String descripcion = "";
    /**
     * grabarCodigoArticulo saves it and also uses it with codigo to look for an existing row.
     * buscarIdArticulo ignores it and always requires the value activo.
     */
    private String estado = "";
    /**
     * Replaced on each call to the non-restricted delete or to the save with a connection built
     * from license settings. consultarCodigoArticulo declares its own local DataBase, which hides
     * this field.
     */
    DataBase dataBase;
    /**
     * Created anew by the non-restricted delete and by the save. Its obtenerLicenciaSinc result
     * supplies tipoBD, nombreBD, usuarioBD, passwordBD, hostBD and puertoBD.
     */
    LicenciaHostSinc licenciaHost;

    public CodigoArticulo()
    {
    }

	/**
	 * Reads id_articulo, posicion, descripcion and estado for the current codigo through a local
	 * DataBase, with no status filter. When the result flag is true it copies them into this
	 * object and returns resultado true; otherwise it returns false with a not-found message.
	 */
	public JSONObject consultarCodigoArticulo()
	{
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joCodigoArticulo = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta =  new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		jaCampos.add("id_articulo");
		jaCampos.add("posicion");
		jaCampos.add("descripcion");
		jaCampos.add("estado");
		
		joCondicion.put("campo","codigo");
		joCondicion.put("valor",codigo);
		joCondicion.put("tipo","string");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla","codigo_articulo");
		joParametros.put("campos",jaCampos);
		joParametros.put("condiciones",jaCondiciones);
		
		joCodigoArticulo.put("accion","consultar");
		joCodigoArticulo.put("jsonParametros",joParametros);

		// The wrapper holding accion is only printed. The DataBase call below receives the bare
		// parameters.
		System.out.println("jsonCodigoArticulo: "+joCodigoArticulo.toString());
		
		try
		{
			DataBase dataBase = new DataBase();
			joResultado = dataBase.consultar(joParametros,true);		
			System.out.println("lpq - joRespuesta consultarCodigoArticulo: "+joResultado.toString());
		}
		catch (Exception e)
		{
			// The failure is only printed. joResultado stays the empty object, its missing
			// resultado turns into the text null, and the else branch reports the code as
			// nonexistent.
			e.printStackTrace();
		}
		
		// Comparing the text form accepts either a Boolean true or the string true, and it does
		// not throw when the key is absent.
		String resultado = String.valueOf(joResultado.get("resultado"));
		if ("true".equals(resultado))
		{
			 joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta"); 
			 // Numeric columns come back as strings and are parsed here. A missing or non-numeric
			 // value makes Integer.parseInt throw, and this method does not catch that.
			 this.setIdArticulo(Integer.parseInt((String) joSalidaConsulta.get("id_articulo")));
			 this.setPosicion(Integer.parseInt((String) joSalidaConsulta.get("posicion")));
			 this.setDescripcion((String) joSalidaConsulta.get("descripcion"));
			 this.setEstado((String) joSalidaConsulta.get("estado"));
			 joRespuesta.put("resultado", true);
		}
		else
		{
			 joRespuesta.put("resultado", false);
			 joRespuesta.put("mensaje","Código artículo inexistente");
		}
		return joRespuesta;
	}

    /**
     * Asks the PosWS sync service for the id_articulo whose codigo matches and whose estado is
     * activo. It stores and returns that id, or returns 0 when the call fails or the result flag
     * is not true.
     */
    public int buscarIdArticulo()
    {
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();

        JSONObject joCodigoArticulo = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();

        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();

        PosWSServiceLocatorSinc slWSPos = null;
        PosWSSinc posWS = null;

        jaCampos.add("id_articulo");

        joCondicion.put("campo", "codigo");
        joCondicion.put("valor", codigo);
        joCondicion.put("tipo", "string");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        // A new object is needed here, because changing joCondicion in place would overwrite the
        // first condition already held in the array.
        joCondicion = new JSONObject();
        joCondicion.put("campo", "estado");
        joCondicion.put("valor", "activo");
        joCondicion.put("tipo", "string");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joParametros.put("tabla", "codigo_articulo");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);

        joCodigoArticulo.put("accion", "consultar");
        joCodigoArticulo.put("jsonParametros", joParametros);

        System.out.println("jsonCodigoArticulo: " + joCodigoArticulo.toString());

        try
        {
            slWSPos = new PosWSServiceLocatorSinc();
            posWS = slWSPos.getPosWSPort();

            // The request is sent as text and the reply text is parsed back into a JSONObject. A
            // parse error or a reply that is not an object ends up in the catch, which returns 0.
            joResultado = (JSONObject) (new JSONParser()).parse(posWS.WSPos("general", joCodigoArticulo.toString()));

            System.out.println("joResultado: " + joResultado.toString());
        }
        catch (Exception e)
        {
            System.out.println("Error en la conexion a WebService");
            e.printStackTrace();
            return 0;
        }

        // The cast assumes resultado is a Boolean. If the key is missing, unboxing null throws
        // outside the try.
        if ((Boolean) joResultado.get("resultado") == true)
        {
            joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");

            setIdArticulo(Integer.parseInt((String) joSalidaConsulta.get("id_articulo")));

            return getIdArticulo();
        }

        return 0;
    }

    /**
     * Lists every codigo_articulo row for the current idArticulo through the PosWS sync service,
     * ordered by posicion. The rows come back under jaResultado as objects with camelCase keys and
     * typed values.
     */
    public JSONObject listarCodigoArticulo()
    {
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joCA = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joFila = new JSONObject();
        JSONObject joCampo = new JSONObject();
        // A single empty fuente object is shared by all five field descriptors.
        JSONObject joFuente = new JSONObject();

        JSONArray jaResultado;
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCA = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();

        PosWSServiceLocatorSinc slWSPos = null;
        PosWSSinc posWS = null;

        // Campos
        joCampo.put("campo", "codigo");
        joCampo.put("tipo", "string");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "id_articulo");
        joCampo.put("tipo", "int");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "posicion");
        joCampo.put("tipo", "int");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "descripcion");
        joCampo.put("tipo", "string");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "estado");
        joCampo.put("tipo", "string");
        joCampo.put("fuente", joFuente);
        jaCampos.add(joCampo);

        // Condiciones de busqueda de registro
        joCondicion.put("campo", "id_articulo");
        joCondicion.put("valor", Integer.toString(getIdArticulo()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joParametros.put("tabla", "codigo_articulo");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);
        joParametros.put("groupBy", "");
        joParametros.put("orderBy", "posicion");
        joParametros.put("orden", "");
        // Both paging values are 0 and are put in as Long.
        joParametros.put("limiteInicio", 0L);
        joParametros.put("cantidadRegistros", 0L);

        joCA.put("accion", "listarTabla");
        joCA.put("jsonParametros", joParametros);

        System.out.println("lpq - joCodigoArticulo: " + joCA.toString());

        try
        {
            slWSPos = new PosWSServiceLocatorSinc();
            posWS = slWSPos.getPosWSPort();

            joResultado = (JSONObject) (new JSONParser()).parse(posWS.WSPos("general", joCA.toString()));

            System.out.println("lpq - jsonResultado: " + joResultado.toString());
        }
        catch (Exception e)
        {
            System.out.println("Error en conexion a WebService articulo");
            e.printStackTrace();
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en WebService consultando codigo_articulo");
            // Code 5 marks a failed connection. The catch blocks in the save and in both deletes
            // use the same value.
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        }

        if ((Boolean) joResultado.get("resultado") == true)
        {
            jaResultado = (JSONArray) joResultado.get("jsonResultado");

            // The raw JSONArray is iterated as JSONObject rows, so each element is cast as it is
            // read.
            Iterator<JSONObject> joIterator = jaResultado.iterator();

            while (joIterator.hasNext())
            {
                // Obtenemos un registro completo
                joFila = joIterator.next();

                // Creamos el objeto del codigo de articulo con los datos del registro

                joCA = new JSONObject();

                joCA.put("codigo", (String) joFila.get("codigo"));
                // Example: a row with id_articulo "12" and posicion "3" yields idArticulo 12 and
                // posicion 3 as Integer values, while codigo, descripcion and estado stay strings.
                joCA.put("idArticulo", Integer.parseInt((String) joFila.get("id_articulo")));
                joCA.put("posicion", Integer.parseInt((String) joFila.get("posicion")));
                joCA.put("descripcion", (String) joFila.get("descripcion"));
                joCA.put("estado", (String) joFila.get("estado"));

                jaCA.add(joCA);
            }

            joRespuesta.put("resultado", true);
            joRespuesta.put("jaResultado", jaCA);

            return joRespuesta;
        }
        else
        {
            System.out.println("sin registros");

            joRespuesta.put("resultado", false);
            // The service's own mensaje is kept and " en codigo_articulo" is appended to it. Its
            // codigoDB is passed through unchanged.
            joRespuesta.put("mensaje", joResultado.get("mensaje") + " en codigo_articulo");
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
            return joRespuesta;
        }
    }

    /**
     * Deletes the codigo_articulo rows for the current idArticulo directly through a DataBase
     * built from license settings. It sends no list of dependent tables, unlike the overload that
     * takes a boolean.
     */
    public JSONObject eliminarCodigoArticulo()
    {
        JSONObject joCondicion = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONObject joCodArt = new JSONObject();

        JSONArray jaCondiciones = new JSONArray();

        PosWSServiceLocatorSinc slWSPos = null;
        PosWSSinc posWS = null;

        // Condiciones de busqueda de registro
        joCondicion.put("campo", "id_articulo");
        joCondicion.put("valor", Integer.toString(getIdArticulo()));
        joCondicion.put("tipo", "int");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        // Parametros de la consulta
        joParametros.put("tabla", "codigo_articulo");
        joParametros.put("condiciones", jaCondiciones);

        // Objeto principal para codigo de articulo
        joCodArt.put("accion", "eliminar");
        joCodArt.put("jsonParametros", joParametros);

        System.out.println("lpq - JsonEliminar CodigoArticulo: " + joCodArt.toString());

        try
        {
            // Connection settings are fetched on every call. puertoBD must be an Integer in the
            // license object, or the cast throws and the catch reports code 5.
            licenciaHost = new LicenciaHostSinc();
            JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
            dataBase = new DataBase((String)joLH.get("tipoBD"), (String)joLH.get("nombreBD"), (String)joLH.get("usuarioBD"),
                                    (String)joLH.get("passwordBD"), (String)joLH.get("hostBD"), (Integer)joLH.get("puertoBD"));
            joResultado = dataBase.eliminarRegistro(joParametros, true);
        }
        catch (Exception e)
        {
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error conectando a Base de datos eliminando codigo_articulo");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        }

        // The cast assumes the result holds a Boolean resultado; a missing key throws on unboxing.
        if ((Boolean) joResultado.get("resultado") == true)
        {
            joRespuesta.put("resultado", true);
        }
        else
        {
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error eliminando codigo_articulo");
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        }

        return joRespuesta;
    }

    /**
     * Saves the five current fields through DataBase.grabarGeneral. The new record goes under
     * jsonPrincipal and a lookup of existing rows by codigo and estado goes under jsonConsulta, so
     * the set values must be complete before the call.
     */
    public JSONObject grabarCodigoArticulo()
    {
        JSONObject joCodArt = new JSONObject();
        JSONObject joConsulta = new JSONObject();
        JSONObject joCampo = new JSONObject();
        JSONObject joCA = new JSONObject();
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONObject joResultado = new JSONObject();

        JSONArray jaConsulta = new JSONArray();
        JSONArray jaCamposAccion = new JSONArray();
        JSONArray jaAcciones = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();

        PosWSServiceLocatorSinc slWSPos = null;
        PosWSSinc posWS = null;

        // Registros
        joCampo.put("campo", "codigo");
        joCampo.put("valor", getCodigo());
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "id_articulo");
        // Integer fields are sent as decimal text, so idArticulo 12 becomes "12", and tipo int
        // marks how the value is typed.
        joCampo.put("valor", Integer.toString(getIdArticulo()));
        joCampo.put("tipo", "int");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "posicion");
        joCampo.put("valor", Integer.toString(getPosicion()));
        joCampo.put("tipo", "int");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "descripcion");
        joCampo.put("valor", getDescripcion());
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);

        joCampo = new JSONObject();
        joCampo.put("campo", "estado");
        joCampo.put("valor", getEstado());
        joCampo.put("tipo", "string");
        jaCamposAccion.add(joCampo);

        // Registro de codigo_articulo a grabar
        joCA.put("tabla", "codigo_articulo");
        joCA.put("camposAccion", jaCamposAccion);
        // No generated id is requested back for this record.
        joCA.put("retornaId", false);

        // Condiciones de busqueda de registro
        joCondicion.put("campo", "codigo");
        joCondicion.put("valor", getCodigo());
        joCondicion.put("tipo", "string");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        joCondicion = new JSONObject();
        joCondicion.put("campo", "estado");
        joCondicion.put("valor", getEstado());
        joCondicion.put("tipo", "string");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);

        // Consulta del registro existente
        joConsulta.put("tabla", "codigo_articulo");
        joConsulta.put("condiciones", jaCondiciones);

        // Each part goes in as a one-element array.
        jaConsulta.add(joConsulta);
        jaAcciones.add(joCA);

        joParametros.put("jsonConsulta", jaConsulta);
        joParametros.put("jsonPrincipal", jaAcciones);

        // Objeto principal para codigo de articulo
        joCodArt.put("accion", "grabar");
        joCodArt.put("jsonParametros", joParametros);

        try
        {
            licenciaHost = new LicenciaHostSinc();
            JSONObject joLH = licenciaHost.obtenerLicenciaSinc();
            dataBase = new DataBase((String)joLH.get("tipoBD"), (String)joLH.get("nombreBD"), (String)joLH.get("usuarioBD"),
                                    (String)joLH.get("passwordBD"), (String)joLH.get("hostBD"), (Integer)joLH.get("puertoBD"));
            joResultado = dataBase.grabarGeneral(joParametros, true);
        }
        catch (Exception e)
        {
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error en conexion a Base de datos grabando codigo_articulo");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        }


        if ((Boolean) joResultado.get("resultado") == true)
        {
            joRespuesta.put("resultado", true);
        }
        else
        {
            joRespuesta.put("resultado", false);
            // On failure the service message gets " en grabando codigo_articulo" appended, and its
            // codigoDB is passed through.
            joRespuesta.put("mensaje", joResultado.get("mensaje") + " en grabando codigo_articulo");
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        }

        return joRespuesta;
    }

    public void setCodigo(String codigo)
    {
        this.codigo = codigo;
    }

    /**
     * Set this before listing, either delete or saving, since each of them reads it while building
     * its request.
     */
    public void setIdArticulo(int idArticulo)
    {
        this.idArticulo = idArticulo;
    }

    public void setPosicion(int posicion)
    {
        this.posicion = posicion;
    }

    public void setDescripcion(String descripcion)
    {
        this.descripcion = descripcion;
    }

    public void setEstado(String estado)
    {
        this.estado = estado;
    }

    public String getCodigo()
    {
        return this.codigo;
    }

    public int getIdArticulo()
    {
        return this.idArticulo;
    }

    public int getPosicion()
    {
        return this.posicion;
    }

    public String getDescripcion()
    {
        return this.descripcion;
    }

    public String getEstado()
    {
        return this.estado;
    }

	/**
	 * Asks the PosWS service, through the non-sync locator, to delete the codigo_articulo rows for
	 * the current idArticulo with eliminacionRestringida set to true. It lists item_factura,
	 * item_devolucion_venta and item_promocion as child tables, each with the same id_articulo
	 * condition. On failure it returns resultado false with the service message and codigoDB, or
	 * with code 5 if the call itself fails.
	 */
	public JSONObject eliminarCodigoArticulo(boolean blnRestriccion){
		JSONObject joCondicion = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joCodArt= new JSONObject();
		JSONObject joTablaHija = new JSONObject();
		JSONObject joEliminacionRestringida = new JSONObject();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaTablasHijas= new JSONArray();
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
		
		joCondicion.put("campo", "id_articulo");
		joCondicion.put("valor", Integer.toString(this.getIdArticulo()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		joTablaHija.put("tabla", "item_factura");
		joTablaHija.put("tituloTabla", "Item Factura");
		joTablaHija.put("condiciones", jaCondiciones);
		jaTablasHijas.add(joTablaHija);
		
		// Each child table needs its own condition, array and descriptor objects. Reusing them
		// would change the entries already in jaTablasHijas.
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
		joTablaHija = new JSONObject();
		
		joCondicion.put("campo", "id_articulo");
		joCondicion.put("valor", Integer.toString(this.getIdArticulo()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		joTablaHija.put("tabla", "item_devolucion_venta");
		// The display title holds an HTML numeric character reference, so it shows as intended
		// only where HTML is interpreted.
		joTablaHija.put("tituloTabla", "Item devoluci&#243;n venta");
		joTablaHija.put("condiciones", jaCondiciones);
		jaTablasHijas.add(joTablaHija);
		
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
		joTablaHija = new JSONObject();
		
		joCondicion.put("campo", "id_articulo");
		joCondicion.put("valor", Integer.toString(this.getIdArticulo()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		joTablaHija.put("tabla", "item_promocion");
		joTablaHija.put("tituloTabla", "Item promoci&#243;n");
		joTablaHija.put("condiciones", jaCondiciones);
		jaTablasHijas.add(joTablaHija);
		
		// The child-table list travels inside jsonEliminacionRestringida next to the main table's
		// own condition.
		joEliminacionRestringida.put("eliminacionRestringida", true);
		joEliminacionRestringida.put("jsonTablasHijas", jaTablasHijas);
		
		//Condiciones de la tabla codigo_articulo
		joCondicion = new JSONObject();
		// A fresh condition array is used for codigo_articulo itself, so it is not mixed with the
		// child-table conditions already built.
		jaCondiciones = new JSONArray();
		
		joCondicion.put("campo", "id_articulo");
		joCondicion.put("valor", Integer.toString(this.getIdArticulo()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "codigo_articulo");
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("jsonEliminacionRestringida", joEliminacionRestringida );
		joCodArt.put("accion", "eliminar");
		joCodArt.put("jsonParametros", joParametros);
		System.out.println("lpq - JsonEliminar CodigoArticulo: "+joCodArt.toString());

		//3. Conectar al WebService
		try{
			 slWSPos = new PosWSServiceLocator();
			 posWS= slWSPos.getPosWSPort();
			 joResultado= (JSONObject)new JSONParser().parse(posWS.WSPos("general", joCodArt.toString()));						
		}catch(Exception error){
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en web service eliminando codigo_articulo");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		
		//4. Validar la respuesta obtenida del web service
		if("true".equals(String.valueOf(joResultado.get("resultado")))){
			// The flag was compared as text, so a Boolean true or the string true both count as
			// success, and an absent key falls through to the else branch.
			joRespuesta.put("resultado", true);
		}else{
			joRespuesta.put("resultado", false);
			// The service message gets " codigo_articulo" appended, and its codigoDB is passed
			// through.
			joRespuesta.put("mensaje", joResultado.get("mensaje")+" codigo_articulo");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		return joRespuesta;		
	}
}
