/*
 * Holds one product category in memory and keeps it in step with a remote web service, which it
 * reaches by sending JSON requests for the "categoria" table through PosWS.WSPos with the
 * "general" argument. Every operation builds a request with an "accion" and a "jsonParametros"
 * object, gets a new port from PosWSServiceLocator, parses the reply with JSONParser, and treats
 * "resultado" as success when its text is "true". consultarCategoria (by id) and buscarCategoria
 * (by codigo) write the returned columns into this object. listarJOCategoria filters by
 * idCategoriaPadre, estado and tipo, and overwrites every field as it walks the rows.
 * grabarCategoria and actualizarCategoria send the current field values, so set the key fields
 * before calling any of these.
 */
package com.pos.db;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * <h1>Categoría de producto</h1>
 *	Representa la categoría de un producto<br>
 *	<br>
 *	Información importante
 <table border=1>
 	<tr><td>ID</td><td>INT</td><td>Identificador de clave de la categoría</td></tr>
 	<tr><td>NOMBRE</td><td>STRING</td><td>Nombre de la categoría</td></tr>
 	<tr><td>CODIGO</td><td>STRING</td><td>Código de la categoría</td></tr>
 	<tr><td>ID_CATEGORIA_PADRE</td><td>INT</td><td>Categoría que encapsula el nivel actual de la categoria</td></tr>
 	<tr><td>TIPO</td><td>STRING</td><td>Tipo de categoría</td></tr>
 	<tr><td>NIVEL</td><td>INT</td><td>Indica el tipo de nivel de encapsulamiento</td></tr>
 	<tr><td>ESTADO</td><td>STRING</td><td>Estado de registro</td></tr>
 </table>
 *<br> 
 */
public class Categoria {
	/**
	 * Record key; 0 until assigned. consultarCategoria and actualizarCategoria send it as their
	 * condition, and buscarCategoria and listarJOCategoria overwrite it from the reply.
	 */
	private int id;
	private String nombre;
	private String codigo;
	/**
	 * A value above 0 becomes a filter in listarJOCategoria; 0 sends no filter on the parent
	 * category.
	 */
	private int idCategoriaPadre;
	private String tipo;
	private int nivel;
	/**
	 * A non-empty value becomes a filter in listarJOCategoria.
	 */
	private String estado;

	/**
	 * Strings start empty rather than null because listarJOCategoria calls length() on estado and
	 * tipo; with these defaults the listing sends no conditions at all.
	 */
	public Categoria(){
		this.id=0;
		this.nombre="";
		this.codigo="";
		this.idCategoriaPadre=0;
		this.tipo="";
		this.nivel=0;
		this.estado="";	
	}

	/**
	 * Retorna el valor del atributo id
	 * @return id
	 */
	public int getId() {
		return id;
	}


	/**
	 * Consultar la información de la categoría<br>
	 * Se debe tener el id de la categoría, para poder acceder
	 * a los demás atributos
	 */
	public void consultarCategoria(){
		// Requests six columns of the row whose id equals getId(); id itself is not requested
		// since it is already known, unlike buscarCategoria.
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joCategoria = new JSONObject();
		JSONObject joResultado= new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		PosWSServiceLocator slWSPos=null;
		PosWS posWS=null;
		
		jaCampos.add("nombre");
		jaCampos.add("codigo");
		jaCampos.add("id_categoria_padre");
		jaCampos.add("tipo");
		jaCampos.add("nivel");
		jaCampos.add("estado");
		
		joCondicion.put("campo","id");
		// The key travels as decimal text with its type given separately, e.g. id 7 is sent as "7"
		// with tipo "int".
		joCondicion.put("valor",Integer.toString(this.getId()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "categoria");				
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joCategoria.put("accion", "consultar");
		joCategoria.put("jsonParametros", joParametros);
		try{
			// A new locator and port are created on every call; nothing is cached between methods.
			slWSPos=new PosWSServiceLocator();
			posWS=slWSPos.getPosWSPort();
			joResultado=(JSONObject) new JSONParser().parse(posWS.WSPos("general", joCategoria.toString()));
		}
		catch(Exception e){
			System.out.println("Error en conexion a WebService parametro");
			e.printStackTrace();
			return;
		}	
		
		// Comparing through toString accepts either a boolean true or the string "true". On a
		// false result the fields keep their previous values and only a console line reports it.
		if (joResultado.get("resultado").toString().equals("true")){
			joSalidaConsulta= (JSONObject) joResultado.get("salidaConsulta");
			
			this.setNombre((String) joSalidaConsulta.get("nombre"));
			this.setCodigo((String) joSalidaConsulta.get("codigo"));
			// Numeric columns arrive as strings and are parsed, e.g. "3" becomes 3; a missing or
			// non-numeric value makes parseInt throw, and that is not caught in this method.
			this.setIdCategoriaPadre(Integer.parseInt((String) joSalidaConsulta.get("id_categoria_padre")));
			this.setTipo((String) joSalidaConsulta.get("tipo"));
			this.setNivel(Integer.parseInt((String) joSalidaConsulta.get("nivel")));
			this.setEstado((String) joSalidaConsulta.get("estado"));				
			}
		else
			System.out.println("sin registros");	
	}
	
	
	/**
	 * Consultar la información de la categoría<br>
	 * Se debe tener el codigo de la categoría, para poder acceder
	 * a los demás atributos
	 * @return JSONObject con el resultado de la búsqueda, true o false, y el mensaje
	 */
	public JSONObject buscarCategoria(){
		// Same lookup as consultarCategoria but keyed on codigo. It also fills id, and it reports
		// the outcome in the returned object instead of only on the console.
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joCategoria = new JSONObject();
		JSONObject joResultado= new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		PosWSServiceLocator slWSPos=null;
		PosWS posWS=null;
				
		jaCampos.add("id");
		jaCampos.add("nombre");
		jaCampos.add("codigo");
		jaCampos.add("id_categoria_padre");
		jaCampos.add("tipo");
		jaCampos.add("nivel");
		jaCampos.add("estado");
		
		joCondicion.put("campo","codigo");
		// Codigo is sent unchanged with tipo "string"; an empty codigo is still sent as the
		// condition value.
		joCondicion.put("valor",this.getCodigo());
		joCondicion.put("tipo","string");
		joCondicion.put("operador","=");
		
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "categoria");				
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joCategoria.put("accion", "consultar");
		joCategoria.put("jsonParametros", joParametros);
		try{
			slWSPos=new PosWSServiceLocator();
			posWS=slWSPos.getPosWSPort();
			joResultado=(JSONObject) new JSONParser().parse(posWS.WSPos("general", joCategoria.toString()));
		}
		catch(Exception e){
			System.out.println("Error en conexion a WebService parametro");
			e.printStackTrace();
			// The connection-failure reply carries resultado false, a message and codigoDB "5" as
			// text, the same shape grabarCategoria and actualizarCategoria return on failure.
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error conectando a Web Service en consultar categoria");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}	
		
		if (joResultado.get("resultado").toString().equals("true")){
			joSalidaConsulta= (JSONObject) joResultado.get("salidaConsulta");
			
			this.setId(Integer.parseInt((String) joSalidaConsulta.get("id")));
			this.setNombre((String) joSalidaConsulta.get("nombre"));
			this.setCodigo((String) joSalidaConsulta.get("codigo"));
			this.setIdCategoriaPadre(Integer.parseInt((String) joSalidaConsulta.get("id_categoria_padre")));
			this.setTipo((String) joSalidaConsulta.get("tipo"));
			this.setNivel(Integer.parseInt((String) joSalidaConsulta.get("nivel")));
			this.setEstado((String) joSalidaConsulta.get("estado"));				
			// A successful reply holds only resultado true; the found data is read from this
			// object's getters.
			joRespuesta.put("resultado", true);	
			}
		else{
			System.out.println("sin registros");
			joRespuesta.put("resultado", false);
			// Passes the server's codigoDB through and appends a context suffix to its message; if
			// the server sent no mensaje, string concatenation yields "null en consultar
			// categoria".
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
			joRespuesta.put("mensaje", joResultado.get("mensaje")+" en consultar categoria");
		}
		return joRespuesta;
	}
	
	
	/**
	 * 
	 * Funcion que lista todas las categorias que cumple con las condiciones establecidas<br>
	 * entregando un arreglo JSON con los datos de cada una de las categorias 
	 * @return joResultado
	 */
	public JSONObject listarJOCategoria(){
		
		// Unlike the single-row lookups, listing describes each column as an object with campo,
		// tipo and fuente, and sends the "listarTabla" action with ordering and paging parameters.
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joCtg = new JSONObject();
		JSONObject joResultado= new JSONObject();
		JSONObject joCampo = new JSONObject();
		// One empty object is shared as the fuente of all seven column descriptors.
		JSONObject joFuente = new JSONObject();
		
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		JSONArray jaCtg = new JSONArray();
		
		PosWSServiceLocator slWSPos=null;
		PosWS posWS=null;
		
		joCampo.put("campo", "id");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos = new JSONArray();
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "nombre");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "codigo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_categoria_padre");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "nivel");
		joCampo.put("tipo", "int");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "tipo");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("tipo", "string");
		joCampo.put("fuente", joFuente);
		jaCampos.add(joCampo);
		
		//ajuste de las condiciones
		if(this.getIdCategoriaPadre()>0){
			joCondicion = new JSONObject();
			joCondicion.put("campo","id_categoria_padre");
			joCondicion.put("valor",Integer.toString(this.getIdCategoriaPadre()));
			joCondicion.put("tipo","int");
			joCondicion.put("operador","=");
			jaCondiciones.add(joCondicion);	
		}
		
		if(this.getEstado().length()>0){
			joCondicion = new JSONObject();
			joCondicion.put("campo","estado");
			joCondicion.put("valor",this.getEstado());
			joCondicion.put("tipo","string");
			joCondicion.put("operador","=");
			jaCondiciones.add(joCondicion);	
		}
		
		if(this.getTipo().length()>0){
			joCondicion = new JSONObject();
			joCondicion.put("campo","tipo");
			joCondicion.put("valor",this.getTipo());
			joCondicion.put("tipo","string");
			joCondicion.put("operador","=");
			jaCondiciones.add(joCondicion);	
		}	
		//fin del ajuste de condiciones
		
		joParametros.put("tabla", "categoria");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones",jaCondiciones);
		joParametros.put("groupBy","");
		// Rows are requested ordered by nombre; the two paging values are put as long so they
		// serialize as JSON integers.
		joParametros.put("orderBy","nombre");
		joParametros.put("orden","");
		joParametros.put("limiteInicio",(long)0);
		joParametros.put("cantidadRegistros",(long)0);
		
		joCtg.put("accion", "listarTabla");
		joCtg.put("jsonParametros", joParametros);
		
		try{
			slWSPos=new PosWSServiceLocator();
			posWS=slWSPos.getPosWSPort();
			joResultado=(JSONObject) new JSONParser().parse(posWS.WSPos("general", joCtg.toString()));
		}
		catch(Exception e){
			System.out.println("Error en la conexion a WebService EntidadBancaria listado");
			e.printStackTrace();
			joResultado.put("resultado", false);
			joResultado.put("mensaje", "Error en la consulta");
			return joResultado;
		}

		// On success, jsonResultado holds an array of row objects whose values are read as
		// strings.
		if(joResultado.get("resultado").toString().equals("true")){
			JSONArray jaResultado = new JSONArray();
			jaResultado=(JSONArray) joResultado.get("jsonResultado");
			
			
			// Each row is parsed into this object's fields and then copied into a new JSONObject
			// with int values and the camelCase key idCategoriaPadre. After the loop this object
			// holds the last row, and zero rows give an empty jaResultado with resultado true.
			Iterator <JSONObject>joIterator = jaResultado.iterator();
			while(joIterator.hasNext()){
				JSONObject joFila=joIterator.next();
				this.setId(Integer.parseInt((String) joFila.get("id")));
				this.setNombre((String) joFila.get("nombre"));
				this.setCodigo((String) joFila.get("codigo"));
				this.setIdCategoriaPadre(Integer.parseInt((String) joFila.get("id_categoria_padre")));
				this.setNivel(Integer.parseInt((String) joFila.get("nivel")));
				this.setTipo((String) joFila.get("tipo"));
				this.setEstado((String) joFila.get("estado"));					
				joCtg = new JSONObject();
				joCtg.put("id", this.getId());
				joCtg.put("nombre", this.getNombre());
				joCtg.put("codigo", this.getCodigo());
				joCtg.put("idCategoriaPadre", this.getIdCategoriaPadre());
				joCtg.put("nivel", this.getNivel());
				joCtg.put("tipo", this.getTipo());
				joCtg.put("estado", this.getEstado());				
				jaCtg.add(joCtg);
			}
			joResultado=new JSONObject();
			joResultado.put("resultado", true);
			joResultado.put("jaResultado", jaCtg);
			return joResultado;
		}
		else{
			// Any false result from the server becomes "Sin registros"; the server's own message
			// and codigoDB are dropped.
			joResultado= new JSONObject();
			joResultado.put("resultado", false);
			joResultado.put("mensaje", "Sin registros");
			return joResultado;
		}
	}
	
	/**
	 * Grabar datos de la categoria
	 * Necesario tener todos los datos de la categoria
	 * @return JSONObject con resultado, id, y mensaje
	 */
	public JSONObject grabarCategoria(){
		// Inserts a new row from the six non-key fields; id is not sent because retornaId asks the
		// server to return the generated key.
		JSONObject joCategoria = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joCat = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado= new JSONObject();
		
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaAcciones = new JSONArray();
		
		PosWSServiceLocator slWSPos=null;
		PosWS posWS=null;
		
		joCampo.put("campo","nombre");
		joCampo.put("valor",this.getNombre());
		joCampo.put("tipo","string");		
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo","codigo");
		joCampo.put("valor",this.getCodigo());
		joCampo.put("tipo","string");		
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo","id_categoria_padre");
		joCampo.put("valor",Integer.toString(this.getIdCategoriaPadre()));
		joCampo.put("tipo","int");		
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo","nivel");
		joCampo.put("valor",Integer.toString(this.getNivel()));
		joCampo.put("tipo","int");		
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo","tipo");
		joCampo.put("valor",this.getTipo());
		joCampo.put("tipo","string");		
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo","estado");
		joCampo.put("valor",this.getEstado());
		joCampo.put("tipo","string");		
		jaCamposAccion.add(joCampo);
		
		joCat.put("tabla","categoria");
		joCat.put("camposAccion", jaCamposAccion);
		joCat.put("retornaId", (boolean)true);
		
		// jsonConsulta carries a single empty object alongside the insert.
		jaConsulta.add(joConsulta);
		
		// jsonPrincipal is an array of actions here, whereas actualizarCategoria sends a single
		// object under the same key.
		jaAcciones.add(joCat);
		
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);
		
		joCategoria.put("accion", "grabar");
		joCategoria.put("jsonParametros", joParametros);
		
		try{
			slWSPos=new PosWSServiceLocator();
			posWS=slWSPos.getPosWSPort();
			joResultado=(JSONObject) new JSONParser().parse(posWS.WSPos("general", joCategoria.toString()));
			System.out.println("lpq - Categoria: "+joResultado.toString());
		}
		catch(Exception e){
			System.out.println("lpq - error en conexion: Categoria");
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error grabando");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		
		if(joResultado.get("resultado").toString().equals("true")){
			joRespuesta.put("resultado", true);
			// The generated key is read through toString and parsed, so a number or a string both
			// work, e.g. claveGenerada 12 gives id 12. It goes only into the reply; this object's
			// id is left as it was.
			joRespuesta.put("id", Integer.parseInt(joResultado.get("claveGenerada").toString()));
		}
		else{
			joRespuesta.put("resultado", false);
			// Failure keeps the server's codigoDB and appends " categoria" to its message.
			joRespuesta.put("mensaje", joResultado.get("mensaje")+" categoria");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		
		return joRespuesta;
	}
	
	
	/**
	 * Actualiza los datos de la categoria identificada por su id
	 * @return JSONObject con resultado, id, y mensaje
	 */
	public JSONObject actualizarCategoria(){
		// Overwrites all six non-key columns of the row whose id equals getId(), so id must
		// already be set, e.g. by buscarCategoria, and every field must hold the intended value,
		// because empty strings are written too.
		JSONObject joCategoria = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joCat = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado= new JSONObject();
		
		JSONArray jaConsulta = new JSONArray();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		
		PosWSServiceLocator slWSPos=null;
		PosWS posWS=null;
		
		joCampo.put("campo","nombre");
		joCampo.put("valor",this.getNombre());
		joCampo.put("tipo","string");		
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo","codigo");
		joCampo.put("valor",this.getCodigo());
		joCampo.put("tipo","string");		
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo","id_categoria_padre");
		joCampo.put("valor",Integer.toString(this.getIdCategoriaPadre()));
		joCampo.put("tipo","int");		
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo","nivel");
		joCampo.put("valor",Integer.toString(this.getNivel()));
		joCampo.put("tipo","int");		
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo","tipo");
		joCampo.put("valor",this.getTipo());
		joCampo.put("tipo","string");		
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo","estado");
		joCampo.put("valor",this.getEstado());
		joCampo.put("tipo","string");		
		jaCamposAccion.add(joCampo);
		
		joCondicion.put("campo","id");
		joCondicion.put("valor",Integer.toString(this.getId()));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);	
		
		joCat.put("tabla","categoria");
		joCat.put("camposAccion", jaCamposAccion);
		joCat.put("condiciones", jaCondiciones);

		jaConsulta.add(joConsulta);
		
		joParametros.put("jsonConsulta", jaConsulta);
		// Here jsonPrincipal is the single table object with its condition, not an array, and no
		// key is requested back.
		joParametros.put("jsonPrincipal", joCat);
		
		joCategoria.put("accion", "actualizar");
		joCategoria.put("jsonParametros", joParametros);
		
		try{
			slWSPos=new PosWSServiceLocator();
			posWS=slWSPos.getPosWSPort();
			joResultado=(JSONObject) new JSONParser().parse(posWS.WSPos("general", joCategoria.toString()));
			System.out.println("lpq - Actualizar Categoria: "+joResultado.toString());
		}
		catch(Exception e){
			System.out.println("lpq - error en conexion: Categoria");
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			// The failure message is the same text grabarCategoria uses.
			joRespuesta.put("mensaje", "Error grabando");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		
		if(joResultado.get("resultado").toString().equals("true")){
			joRespuesta.put("resultado", true);
			// The id in the reply is this object's own id, since an update produces no new key.
			joRespuesta.put("id", this.getId());
		}
		else{
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", joResultado.get("mensaje")+" categoria");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		
		return joRespuesta;
	}
	

	/**
	 * Retorna el valor del atributo nombre
	 * @return nombre
	 */
	public String getNombre() {
		return nombre;
	}

	/**
	 * Retorna el valor del atributo codigo
	 * @return codigo
	 */
	public String getCodigo() {
		return codigo;
	}

	/**
	 * Retorna el valor del atributo idCategoriaPadre
	 * @return idCategoriaPadre
	 */
	public int getIdCategoriaPadre() {
		return idCategoriaPadre;
	}

	/**
	 * Retorna el valor del atributo tipo
	 * @return tipo
	 */
	public String getTipo() {
		return tipo;
	}

	/**
	 * Retorna el valor del atributo nivel
	 * @return nivel
	 */
	public int getNivel() {
		return nivel;
	}

	/**
	 * Retorna el valor del atributo estado
	 * @return estado
	 */
	public String getEstado() {
		return estado;
	}

	//Seteo de atributos
	
	/**
	 * Asigna el valor de parametro al atributo id
	 * @param id
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Asigna el valor de parametro al atributo nombre
	 * @param nombre
	 */
	public void setNombre(String nombre) {
		// Set by both lookups and by each listed row.
		this.nombre = nombre;
	}

	/**
	 * Asigna el valor de parametro al atributo codigo
	 * @param codigo
	 */
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	/**
	 * Asigna el valor de parametro al atributo idCategoriaPadre
	 * @param idCategoriaPadre
	 */
	public void setIdCategoriaPadre(int idCategoriaPadre) {
		this.idCategoriaPadre = idCategoriaPadre;
	}

	/**
	 * Asigna el valor de parametro al atributo tipo
	 * @param tipo
	 */
	public void setTipo(String tipo) {
		// A non-empty value becomes a filter in listarJOCategoria.
		this.tipo = tipo;
	}
	
	/**
	 * Asigna el valor de parametro al atributo nivel
	 * @param nivel
	 */
	public void setNivel(int nivel) {
		// Sent as decimal text with tipo "int" when saving or updating.
		this.nivel = nivel;
	}

	/**
	 * Asigna el valor de parametro al atributo estado
	 * @param estado
	 */
	public void setEstado(String estado) {
		// A non-empty value filters listarJOCategoria; a null value would make its length() check
		// throw.
		this.estado = estado;
	}

}
