/*
 * Looks up and lists stores in the "almacen" table by building JSON query descriptions and passing
 * them to DataBase. The three single-row lookups take their key (id, prefijo or nombre) from this
 * object's own fields. Each sends a table name, a field list and equality conditions, then reads
 * the reply's "resultado" flag and its "salidaConsulta" or "jsonResultado". Depending on the
 * method, the row found is copied into this object, into the returned JSON, or both. Failures
 * return resultado false, the reply's mensaje with the method name appended, and its codigoDB. Set
 * the key field before calling the matching query.
 */
package com.pos.db;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import org.json.simple.parser.JSONParser;

/**
 * Holds one store's columns as mutable state; the query methods read their search keys from it,
 * and the prefix and name lookups overwrite it with the row they find.
 */
public class Almacen
{
    /**
     * Zero means unset: listarAlmacen adds an id filter only when this is above 0, while
     * consultarAlmacen sends it as "0" unchanged.
     */
    private int id =0;
    /**
     * An empty name adds no name filter in listarAlmacen, but consultarXNombreAlmacen sends it
     * verbatim even when empty.
     */
    private String nombre ="";
    private String prefijo ="";
    private int idCiudad=0;
    private String direccion="";
    private String telefono="";
    /**
     * An empty estado adds no estado filter in listarAlmacen.
     */
    private String estado="";
    /**
     * Only consultarAlmacen fills this, and it is not part of any other query's field list.
     */
    private String division = "";
	
	/**
	 * Looks up the row whose id equals getId() through DataBase.consultar, with true as the second
	 * argument. It returns the row's columns under camelCase keys, turning id_ciudad into an int
	 * under idCiudad. Of this object's fields, only division is written back; the rest keep their
	 * values, and the response does not include the id.
	 */
	public JSONObject consultarAlmacen()
    {
	        JSONObject joParametros = new JSONObject();
	        JSONObject joCondicion = new JSONObject();
	        JSONObject joAlmacen = new JSONObject();
	        JSONObject joResultado = new JSONObject();
	        JSONObject joSalidaConsulta = new JSONObject();
	        JSONObject joRespuesta = new JSONObject();
	        JSONArray jaCampos = new JSONArray();
	        JSONArray jaCondiciones = new JSONArray();
	        jaCampos.add("nombre");
	        jaCampos.add("prefijo");
	        jaCampos.add("id_ciudad");
	        jaCampos.add("direccion");
	        jaCampos.add("telefono");
	        jaCampos.add("estado");
	        jaCampos.add("division");
	        // Conditions are objects with campo, valor, tipo and operador; the value always
	        // travels as text, and tipo tells which type it has.
	        joCondicion.put("campo", "id");
	        joCondicion.put("valor", Integer.toString(Almacen.this.getId()));
	        joCondicion.put("tipo", "int");
	        joCondicion.put("operador", "=");
	        jaCondiciones.add(joCondicion);
	        joParametros.put("tabla", "almacen");
	        joParametros.put("campos", jaCampos);
	        joParametros.put("condiciones", jaCondiciones);
	        joAlmacen.put("accion", "consultar");
	        joAlmacen.put("jsonParametros", joParametros);
	        try
	        {
	            DataBase dataBase = new DataBase();
	            joResultado = dataBase.consultar(joParametros,true);
	            System.out.println("lpq - joRespuesta consultarAlmacen: " + joResultado.toString());
	        }
	        catch(Exception e)
	        {
	            // This catch does not return, so joResultado stays the empty object, "resultado"
	            // reads as "null" below, and the failure branch runs with a null mensaje and
	            // codigoDB.
	            e.printStackTrace();
	        }
	        // Comparing the text form accepts either a Boolean true or the string "true" in the
	        // reply; a missing key becomes "null" and counts as failure.
	        String resultado = String.valueOf(joResultado.get("resultado"));
	        if(resultado.equals("true"))
	        {
	            joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");
	            joRespuesta.put("nombre", (String)joSalidaConsulta.get("nombre"));
	            joRespuesta.put("prefijo", (String)joSalidaConsulta.get("prefijo"));
	            joRespuesta.put("direccion", (String)joSalidaConsulta.get("direccion"));
	            // This parse is outside the try, so a null or non-numeric id_ciudad throws
	            // NumberFormatException out to the caller.
	            joRespuesta.put("idCiudad", Integer.parseInt((String)joSalidaConsulta.get("id_ciudad")));
	            joRespuesta.put("telefono", (String)joSalidaConsulta.get("telefono"));
	            joRespuesta.put("estado", (String)joSalidaConsulta.get("estado"));
	            // Division goes to this object rather than into the response, unlike the other
	            // columns here.
	            setDivision((String)joSalidaConsulta.get("division"));
	            joRespuesta.put("resultado", true);
	        } else
	        {
	            joRespuesta.put("resultado", false);
	            // The method name is appended to the database message, so "X" becomes "X
	            // consultarAlmacen".
	            joRespuesta.put("mensaje", joResultado.get("mensaje") + " consultarAlmacen");
	            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
	        }
	        return joRespuesta;
    }
	
	/**
	 * Looks up the row whose prefijo equals getPrefijo() and copies its id, name, prefix, address,
	 * city id, phone and estado into this object. The response carries only the resultado flag,
	 * plus mensaje and codigoDB on failure, so callers read the data through the getters
	 * afterwards. Division is not requested and keeps its old value.
	 */
	public JSONObject consultarAlmacenXPrefijo()
    {
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joAlmacen = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        jaCampos.add("id");
        jaCampos.add("nombre");
        jaCampos.add("prefijo");
        jaCampos.add("id_ciudad");
        jaCampos.add("direccion");
        jaCampos.add("telefono");
        jaCampos.add("estado");
        joCondicion.put("campo", "prefijo");
        joCondicion.put("valor", Almacen.this.getPrefijo());
        joCondicion.put("tipo", "string");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        joParametros.put("tabla", "almacen");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);
        joAlmacen.put("accion", "consultar");
        joAlmacen.put("jsonParametros", joParametros);
        try
        {
            DataBase dataBase = new DataBase();
            joResultado = dataBase.consultar(joParametros,true);
            System.out.println("lpq - joRespuesta consultarAlmacenXPrefijo: " + joResultado.toString());
        }
        catch(Exception e)
        {
            e.printStackTrace();
            // When the DataBase call throws, this returns at once with the fixed codigoDB "5" as a
            // string, in place of a code taken from a database reply.
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error conectando a WebService consultarAlmacenXPrefijo");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        }
        String resultado = String.valueOf(joResultado.get("resultado"));
        if(resultado.equals("true"))
        {
            joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");
            // id and id_ciudad must come back as numeric strings: each is cast to String and then
            // parsed, and a non-numeric value throws NumberFormatException.
            setId(Integer.parseInt((String)joSalidaConsulta.get("id")));
            setNombre((String)joSalidaConsulta.get("nombre"));
            setPrefijo((String)joSalidaConsulta.get("prefijo"));
            setDireccion((String)joSalidaConsulta.get("direccion"));
            setIdCiudad(Integer.parseInt((String)joSalidaConsulta.get("id_ciudad")));
            setTelefono((String)joSalidaConsulta.get("telefono"));
            setEstado((String)joSalidaConsulta.get("estado"));
            joRespuesta.put("resultado", true);
        } else
        {
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", joResultado.get("mensaje") + " consultarAlmacenXPrefijo");
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        }
        return joRespuesta;
    }
	
	/**
	 * Matches on nombre, stores the columns in this object as consultarAlmacenXPrefijo does, and
	 * also echoes them in the response. Its log and error texts use the name
	 * consultarAlmacenXNombre.
	 */
	public JSONObject consultarXNombreAlmacen() {
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joAlmacen = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joSalidaConsulta = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        jaCampos.add("id");
        jaCampos.add("nombre");
        jaCampos.add("prefijo");
        jaCampos.add("id_ciudad");
        jaCampos.add("direccion");
        jaCampos.add("telefono");
        jaCampos.add("estado");
        joCondicion.put("campo", "nombre");
        joCondicion.put("valor", Almacen.this.getNombre());
        joCondicion.put("tipo", "string");
        joCondicion.put("operador", "=");
        jaCondiciones.add(joCondicion);
        joParametros.put("tabla", "almacen");
        joParametros.put("campos", jaCampos);
        joParametros.put("condiciones", jaCondiciones);
        joAlmacen.put("accion", "consultar");
        joAlmacen.put("jsonParametros", joParametros);
        try {
            DataBase dataBase = new DataBase();
            joResultado = dataBase.consultar(joParametros,true);
            System.out.println("lpq - joRespuesta consultarAlmacenXNombre: " + joResultado.toString());
        } catch (Exception e) {
            e.printStackTrace();
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", "Error conectando a WebService consultarAlmacenXNombre");
            joRespuesta.put("codigoDB", "5");
            return joRespuesta;
        }
        String resultado = String.valueOf(joResultado.get("resultado"));
        if(resultado.equals("true")) {
            joSalidaConsulta = (JSONObject)joResultado.get("salidaConsulta");
            this.setId(Integer.parseInt((String)joSalidaConsulta.get("id")));
            this.setNombre((String)joSalidaConsulta.get("nombre"));
            this.setPrefijo((String)joSalidaConsulta.get("prefijo"));
            this.setDireccion((String)joSalidaConsulta.get("direccion"));
            this.setIdCiudad(Integer.parseInt((String)joSalidaConsulta.get("id_ciudad")));
            this.setTelefono((String)joSalidaConsulta.get("telefono"));
            this.setEstado((String)joSalidaConsulta.get("estado"));
            joRespuesta.put("resultado", true);
            // The echoed values are the reply's raw objects, so id and idCiudad stay strings here,
            // whereas consultarAlmacen and listarAlmacen return them as ints.
            joRespuesta.put("id", joSalidaConsulta.get("id"));
            joRespuesta.put("nombre", joSalidaConsulta.get("nombre"));
            joRespuesta.put("prefijo", joSalidaConsulta.get("prefijo"));
            joRespuesta.put("direccion", joSalidaConsulta.get("direccion"));
            joRespuesta.put("idCiudad", joSalidaConsulta.get("id_ciudad"));
            joRespuesta.put("telefono", joSalidaConsulta.get("telefono"));
            joRespuesta.put("estado", joSalidaConsulta.get("estado"));
        } else {
            joRespuesta.put("resultado", false);
            joRespuesta.put("mensaje", joResultado.get("mensaje") + " consultarAlmacenXNombre");
            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
        }
        return joRespuesta;
    }

	
	/**
	 * Lists stores through DataBase.listarTabla, filtered by whichever of id, nombre and estado
	 * are set, and ordered by id. It returns them as the array jaResultado and leaves this
	 * object's fields untouched.
	 */
	public JSONObject listarAlmacen()
    {
        JSONObject joParametros = new JSONObject();
        JSONObject joCondicion = new JSONObject();
        JSONObject joAlm = new JSONObject();
        JSONObject joResultado = new JSONObject();
        JSONObject joFila = new JSONObject();
        JSONObject joCampo = new JSONObject();
        JSONObject joFuente = new JSONObject();
        JSONObject joRespuesta = new JSONObject();
        JSONArray jaCampos = new JSONArray();
        JSONArray jaCondiciones = new JSONArray();
        JSONArray jaAlm = new JSONArray();
	        // For listings, each field is an object with campo, tipo and fuente rather than a
	        // plain name as in consultar; all seven share the same empty joFuente instance.
	        joCampo.put("campo", "id");
	        joCampo.put("tipo", "int");
	        joCampo.put("fuente", joFuente);
	        jaCampos.add(joCampo);
	        // A fresh object is needed for each field; reusing one would add the same object seven
	        // times, all holding the last field's values.
	        joCampo = new JSONObject();
	        joCampo.put("campo", "nombre");
	        joCampo.put("tipo", "string");
	        joCampo.put("fuente", joFuente);
	        jaCampos.add(joCampo);
	        joCampo = new JSONObject();
	        joCampo.put("campo", "prefijo");
	        joCampo.put("tipo", "string");
	        joCampo.put("fuente", joFuente);
	        jaCampos.add(joCampo);
	        joCampo = new JSONObject();
	        joCampo.put("campo", "id_ciudad");
	        joCampo.put("tipo", "int");
	        joCampo.put("fuente", joFuente);
	        jaCampos.add(joCampo);
	        joCampo = new JSONObject();
	        joCampo.put("campo", "direccion");
	        joCampo.put("tipo", "string");
	        joCampo.put("fuente", joFuente);
	        jaCampos.add(joCampo);
	        joCampo = new JSONObject();
	        joCampo.put("campo", "telefono");
	        joCampo.put("tipo", "string");
	        joCampo.put("fuente", joFuente);
	        jaCampos.add(joCampo);
	        joCampo = new JSONObject();
	        joCampo.put("campo", "estado");
	        joCampo.put("tipo", "string");
	        joCampo.put("fuente", joFuente);
	        jaCampos.add(joCampo);
	        // Each filter is optional and adds one equality condition. For example, id 0, nombre
	        // "" and estado "A" yield a single condition, estado = "A"; with none set, the
	        // condition list is empty.
	        if(Almacen.this.getId()>0)
	        {
	            joCondicion = new JSONObject();
	            joCondicion.put("campo", "id");
	            joCondicion.put("valor", Integer.toString(Almacen.this.getId()));
	            joCondicion.put("tipo", "int");
	            joCondicion.put("operador", "=");
	            jaCondiciones.add(joCondicion);
	        }
	        if(Almacen.this.getNombre().length()>0)
	        {
	            joCondicion = new JSONObject();
	            joCondicion.put("campo", "nombre");
	            joCondicion.put("valor", Almacen.this.getNombre());
	            joCondicion.put("tipo", "string");
	            joCondicion.put("operador", "=");
	            jaCondiciones.add(joCondicion);
	        }
	        if(!Almacen.this.getEstado().equals("") && Almacen.this.getEstado()!=null)
	        {
	            joCondicion = new JSONObject();
	            joCondicion.put("campo", "estado");
	            joCondicion.put("valor", Almacen.this.getEstado());
	            joCondicion.put("tipo", "string");
	            joCondicion.put("operador", "=");
	            jaCondiciones.add(joCondicion);
	        }
	        joParametros.put("tabla", "almacen");
	        joParametros.put("campos", jaCampos);
	        joParametros.put("condiciones", jaCondiciones);
	        // Grouping, sort direction and limits go out as empty strings or "0"; only the sort
	        // column is set.
	        joParametros.put("groupBy", "");
	        joParametros.put("orderBy", "id");
	        joParametros.put("orden", "");
	        joParametros.put("limiteInicio", "0");
	        joParametros.put("limiteFin", "0");
	        // joAlm first holds this request envelope, used only for the log line, and is then
	        // reused below for each output row.
	        joAlm.put("accion", "listarTabla");
	        joAlm.put("jsonParametros", joParametros);
	        System.out.println("lpq - joAlm listarAlmacen: " + joAlm.toString());
	        try
	        {
	            DataBase dataBase = new DataBase();
	            joResultado = dataBase.listarTabla(joParametros);
	            System.out.println("lpq - joRespuesta listarAlmacen: " + joResultado.toString());
	        }
	        catch(Exception e)
	        {
	            e.printStackTrace();
	            joRespuesta.put("resultado", false);
	            joRespuesta.put("mensaje", "Error conectando a WebService listarAlmacen");
	            joRespuesta.put("codigoDB", "5");
	            return joRespuesta;
	        }
	        if(joResultado.get("resultado").toString().equals("true"))
	        {
	            JSONArray jaResultado = new JSONArray();
	            jaResultado = (JSONArray)joResultado.get("jsonResultado");
	            // Each row becomes a new object with id and id_ciudad parsed to int and the other
	            // columns copied as strings. One non-numeric id aborts the whole listing with
	            // NumberFormatException.
	            for(Iterator iterator = jaResultado.iterator(); iterator.hasNext();)
	            {
	                joFila = (JSONObject)iterator.next();
	                joAlm = new JSONObject();
	                joAlm.put("id",Integer.parseInt((String)joFila.get("id")));
	                joAlm.put("nombre", (String)joFila.get("nombre"));
	                joAlm.put("prefijo", (String)joFila.get("prefijo"));
	                joAlm.put("idCiudad", Integer.parseInt((String)joFila.get("id_ciudad")));
	                joAlm.put("direccion", (String)joFila.get("direccion"));
	                joAlm.put("telefono", (String)joFila.get("telefono"));
	                joAlm.put("estado", (String)joFila.get("estado"));
	                jaAlm.add(joAlm);
	            }
	            joRespuesta.put("resultado", true);
	            joRespuesta.put("jaResultado", jaAlm);
	            return joRespuesta;
	        } else
	        {
	            // This prints for any reply whose resultado is not true, whatever its cause.
	            System.out.println("sin registros");
	            joRespuesta.put("resultado", false);
	            joRespuesta.put("mensaje", joResultado.get("mensaje") + " listarAlmacen");
	            joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
	            return joRespuesta;
	        }
    }


	/**
	 * Read as the key by consultarAlmacen and as an optional filter by listarAlmacen.
	 */
	public int getId() {
		return id;
	}


	public String getNombre() {
		return nombre;
	}


	public int getIdCiudad() {
		return idCiudad;
	}


	public String getDireccion() {
		return direccion;
	}
	
	/**
	 * Read as the key by consultarAlmacenXPrefijo, which then overwrites it with the stored value.
	 */
	public String getPrefijo() {
		return prefijo;
	}


	public String getEstado() {
		return estado;
	}


	/**
	 * Besides callers, the prefix and name lookups set this from the id the database returns.
	 */
	public void setId(int id) {
		this.id = id;
	}


	public void setNombre(String nombre) {
		this.nombre = nombre;
	}


	public void setIdCiudad(int idCiudad) {
		this.idCiudad = idCiudad;
	}


	public void setDireccion(String direccion) {
		this.direccion = direccion;
	}


	public String getTelefono() {
		return telefono;
	}


	public void setTelefono(String telefono) {
		this.telefono = telefono;
	}


	public void setPrefijo(String prefijo) {
		this.prefijo = prefijo;
	}


	public void setEstado(String estado) {
		this.estado = estado;
	}

    /**
     * Only consultarAlmacen writes division from the database; the other queries leave it as it
     * is.
     */
    public String getDivision() { return division; }
    public void setDivision(String division) { this.division = division; }
}
