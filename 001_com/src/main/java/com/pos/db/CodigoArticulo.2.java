/*
 * Holds one row of the codigo_articulo table, with its code, article id, position, description and
 * state, and reads, saves and deletes that row through the remote PosWS web service. Each
 * operation builds a JSON request with an "accion" and a "jsonParametros" object and sends it as
 * text to WSPos under "general". It then parses the reply as a JSON object and reads its
 * "resultado" field. Queries copy reply values into the fields, while saves and deletes send the
 * current field values, so callers must set codigo before a query and idArticulo before a delete.
 * Results come back as a JSON object with a boolean "resultado", or as an int id for
 * buscarIdArticulo.
 */
package com.pos.db;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class CodigoArticulo {

	/**
	 * Key for both query methods and for the save; an empty default is sent as-is if never set.
	 */
	private String codigo = "";
	/**
	 * Stays 0 until set or filled by a query; both delete methods filter on this value, so with 0
	 * they send "0" as the id.
	 */
	private int idArticulo = 0;
	private int posicion = 0;
	private String descripcion = "";
	/**
	 * Sent unconditionally by the save, but buscarIdArticulo filters on it only when it is longer
	 * than one character.
	 */
	private String estado = "";

	/**
	 * Selects four columns of the row whose codigo equals this.codigo; on success it overwrites
	 * idArticulo, posicion, descripcion and estado and returns resultado true, otherwise resultado
	 * false with a mensaje and the fields untouched.
	 */
	public JSONObject consultarCodigoArticulo(){
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joCodigoArticulo = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
		
		// Every column named here is read back from salidaConsulta below, so adding or removing
		// one needs a matching change there.
		jaCampos.add("id_articulo");
		jaCampos.add("posicion");
		jaCampos.add("descripcion");
		jaCampos.add("estado");
		
		// A condition is a map of column, value, value type and comparison operator; the type
		// tells the service how to treat the value, which is always sent as text.
		joCondicion.put("campo", "codigo");
		joCondicion.put("valor", this.codigo);
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "codigo_articulo");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joCodigoArticulo.put("accion", "consultar");
		joCodigoArticulo.put("jsonParametros", joParametros);
		
		System.out.println("jsonCodigoArticulo: "+joCodigoArticulo.toString());
		
		//3. Se conecta al web service
		try{
			 // Any exception from the locator, the remote call or parsing, including a reply that
			 // is not a JSON object and fails the cast, returns "Error en conexion" before any
			 // field is changed.
			 slWSPos = new PosWSServiceLocator();
			 posWS= slWSPos.getPosWSPort();
			 //Se parsea el resultado de la invocacion al web service
			 joResultado= (JSONObject)new JSONParser().parse(posWS.WSPos("general", joCodigoArticulo.toString()));
			 System.out.println("joResultado: "+joResultado.toString());
		}catch(Exception error){
			System.out.println("Error en la conexion a WebService");
			error.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en conexion");
			return joRespuesta;
		}
		// Success is signalled by the string "true"; every other value is reported as a missing
		// code.
		if(joResultado.get("resultado").equals("true")){	

			//4. Extraer los datos obtenidos en el web service y guardarlos en la clase CodigoArticulo
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
			
			// Numeric columns arrive as strings and are parsed here, outside the try block, so a
			// non-numeric value throws NumberFormatException to the caller.
			this.setIdArticulo(Integer.parseInt((String)joSalidaConsulta.get("id_articulo")));
			this.setPosicion(Integer.parseInt((String)joSalidaConsulta.get("posicion")));
			this.setDescripcion((String)joSalidaConsulta.get("descripcion"));
			this.setEstado((String)joSalidaConsulta.get("estado"));
			joRespuesta.put("resultado", true);
			
		}else{
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Código artículo inexistente");
		}
		return joRespuesta;
	}
	
	/**
	 * Looks up only the article id for this.codigo, narrowed by estado when it is set. It stores
	 * the id in idArticulo and returns it, or returns 0 when the call fails or nothing matches.
	 */
	public int buscarIdArticulo(){
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joCodigoArticulo = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();

		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
		
		jaCampos.add("id_articulo");
		
		joCondicion.put("campo", "codigo");
		joCondicion.put("valor", this.codigo);
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		// The length test skips the state filter for empty or one-character states: "" or "A" adds
		// no condition, while "AC" adds estado = "AC".
		if(this.getEstado().length()>1){
			joCondicion = new JSONObject();
			joCondicion.put("campo", "estado");
			joCondicion.put("valor", this.getEstado());
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
		}
		
		joParametros.put("tabla", "codigo_articulo");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joCodigoArticulo.put("accion", "consultar");
		joCodigoArticulo.put("jsonParametros", joParametros);
		
		System.out.println("jsonCodigoArticulo: "+joCodigoArticulo.toString());
		
		// Failure returns 0, the same value as no match, so callers cannot tell a connection
		// problem from a missing code.
		try{
			 slWSPos = new PosWSServiceLocator();
			 posWS= slWSPos.getPosWSPort();			 
			 joResultado= (JSONObject)new JSONParser().parse(posWS.WSPos("general", joCodigoArticulo.toString()));
			 System.out.println("joResultado: "+joResultado.toString());
		}catch(Exception error){
			System.out.println("Error en la conexion a WebService");
			error.printStackTrace();			
			return 0;
		}
		
		if(joResultado.get("resultado").equals("true")){	
			joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");			
			this.setIdArticulo(Integer.parseInt((String)joSalidaConsulta.get("id_articulo")));
			return this.getIdArticulo();
		}else{
			return 0;
		}
	}
	
	/**
	 * Sends a "grabar" request whose jsonPrincipal entry carries all five fields as column values,
	 * together with a jsonConsulta entry that describes the same table filtered by codigo and
	 * estado.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject grabarCodigoArticulo(){
		JSONObject joCodArt = new JSONObject();
		JSONObject joConsulta = new JSONObject();
		JSONObject joCampo = new JSONObject();
		JSONObject joCA = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONArray jaConsulta= new JSONArray();
		JSONArray jaCamposAccion= new JSONArray();
		JSONArray jaAcciones= new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
					
		joCampo.put("campo", "codigo");
		joCampo.put("valor", this.getCodigo());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "id_articulo");
		// Ints travel as decimal text tagged "int"; for example idArticulo 42 is sent as "42".
		joCampo.put("valor", Integer.toString(this.getIdArticulo()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "posicion");
		joCampo.put("valor", Integer.toString(this.getPosicion()));
		joCampo.put("tipo", "int");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "descripcion");
		joCampo.put("valor", this.getDescripcion());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);
		
		joCampo = new JSONObject();
		joCampo.put("campo", "estado");
		joCampo.put("valor", this.getEstado());
		joCampo.put("tipo", "string");
		jaCamposAccion.add(joCampo);					
		
		// One action entry for codigo_articulo; retornaId is false, so the response fields read
		// below are only resultado, mensaje and codigoDB.
		joCA.put("tabla", "codigo_articulo");
		joCA.put("camposAccion", jaCamposAccion);
		joCA.put("retornaId", false);
		
		joCondicion.put("campo", "codigo");
		joCondicion.put("valor", this.getCodigo());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		// Unlike buscarIdArticulo, the state condition here is always added, so an empty estado is
		// sent as "".
		joCondicion = new JSONObject();
		joCondicion.put("campo", "estado");
		joCondicion.put("valor", this.getEstado());
		joCondicion.put("tipo", "string");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joConsulta.put("tabla", "codigo_articulo");
		joConsulta.put("condiciones", jaCondiciones);
		
		//Se agregan las condiciones para validar la consulta
		jaConsulta.add(joConsulta);
		
		//Se agregan las acciones y los valores
		jaAcciones.add(joCA);
		
		//Se agregan las condiciones y las acciones a los parametros de la transaccion		
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);		
		
		//3. Adicionar la accion y los parametros al json del articulo
		joCodArt.put("accion", "grabar");
		joCodArt.put("jsonParametros", joParametros);
				
		//4. Conectar al WebService
		try{
			 // A local failure is reported with codigoDB "5". A service failure instead copies the
			 // service's own mensaje with " en codigo_articulo" appended, along with its codigoDB.
			 slWSPos = new PosWSServiceLocator();
			 posWS= slWSPos.getPosWSPort();
			 joResultado= (JSONObject)new JSONParser().parse(posWS.WSPos("general", joCodArt.toString()));
			 System.err.println("lpq - joResultado grabando codigo_articulo: "+joResultado.toString());;
		}catch(Exception error){		
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error conectando a WebService grabando codigo_articulo");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		if(joResultado.get("resultado").equals("true")){
			joRespuesta.put("resultado", true);
		}else{
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", joResultado.get("mensaje")+" en codigo_articulo");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));			
		}			
		return joRespuesta;
	}
	
	/**
	 * Deletes every codigo_articulo row whose id_articulo equals idArticulo, so all codes of that
	 * article go, not only this.codigo.
	 */
	public JSONObject eliminarCodigoArticulo(){
		JSONObject joCondicion = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joResultado = new JSONObject();
		JSONObject joRespuesta = new JSONObject();
		JSONObject joCodArt= new JSONObject();
		JSONArray jaCondiciones = new JSONArray();
		PosWSServiceLocator slWSPos = null;
		PosWS posWS = null;
		
		joCondicion.put("campo", "id_articulo");
		joCondicion.put("valor", Integer.toString(this.getIdArticulo()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "codigo_articulo");
		joParametros.put("condiciones", jaCondiciones);
		joCodArt.put("accion", "eliminar");
		joCodArt.put("jsonParametros", joParametros);
		System.out.println("lpq - JsonEliminar CodigoArticulo: "+joCodArt.toString());

		//3. Conectar al WebService
		try{
			 slWSPos = new PosWSServiceLocator();
			 posWS= slWSPos.getPosWSPort();
			 joResultado= (JSONObject)new JSONParser().parse(posWS.WSPos("general", joCodArt.toString()));
		}catch(Exception error){
			// Local failures use codigoDB "5", the same code the other write methods use.
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error en web service");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		
		//4. Validar la respuesta obtenida del web service
		if(joResultado.get("resultado").equals("true")){
			joRespuesta.put("resultado", true);
		}else{
			joRespuesta.put("resultado", false);
			// The message is fixed here, unlike the overload, which passes on the service's own
			// text; only codigoDB comes from the reply.
			joRespuesta.put("mensaje", "Error eliminando");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		return joRespuesta;		
	}
	
	/**
	 * Sends the same id-based delete, but adds a jsonEliminacionRestringida block that lists three
	 * child tables, each filtered by the same id_articulo and given a display title with HTML
	 * character references.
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
		
		// Fresh objects are needed for each child table because the previous ones are already
		// stored inside jaTablasHijas; reusing them would alter the earlier entry.
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
		joTablaHija = new JSONObject();
		
		joCondicion.put("campo", "id_articulo");
		joCondicion.put("valor", Integer.toString(this.getIdArticulo()));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		joTablaHija.put("tabla", "item_devolucion_venta");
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
		
		// Marks the delete as restricted and attaches the child-table list built above.
		joEliminacionRestringida.put("eliminacionRestringida", true);
		joEliminacionRestringida.put("jsonTablasHijas", jaTablasHijas);
		
		//Condiciones de la tabla codigo_articulo
		joCondicion = new JSONObject();
		// The parent condition is rebuilt in a new array because the previous one now belongs to
		// the item_promocion entry.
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
		if(joResultado.get("resultado").equals("true")){
			joRespuesta.put("resultado", true);
		}else{
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", joResultado.get("mensaje")+" codigo_articulo");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		return joRespuesta;		
	}
	
	//Getters y Setters
	
	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}
	public void setIdArticulo(int idArticulo) {
		// Also called by both query methods with the parsed service value, so a query replaces any
		// id set earlier.
		this.idArticulo = idArticulo;
	}
	public void setPosicion(int posicion) {
		this.posicion = posicion;
	}
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	public void setEstado(String estado) {
		// The value set here feeds the optional filter in buscarIdArticulo and the unconditional
		// condition and column value in grabarCodigoArticulo.
		this.estado = estado;
	}

	public String getCodigo() {
		return codigo;
	}

	public int getIdArticulo() {
		return idArticulo;
	}

	public int getPosicion() {
		return posicion;
	}

	public String getDescripcion() {
		return descripcion;
	}

	public String getEstado() {
		return estado;
	}	
}
