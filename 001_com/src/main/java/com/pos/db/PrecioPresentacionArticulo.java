/*
 * Keeps one price row for one presentation of an article and exchanges it with a remote service
 * through the PosWS port, sending each request as a JSON string with the "general" target and an
 * "accion". The reading method first looks up the price of the requested presentation with
 * "consultar". It then fetches the other active presentations of the same article with
 * "listarTabla" and returns all of them as one array of string-valued objects. While it does so it
 * overwrites this instance's fields row by row. The saving method sends whatever the fields
 * currently hold as a "grabar" insert, so the setters must be called first.
 */
package com.pos.db;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class PrecioPresentacionArticulo {
	
	/**
	 * Fields start at zero or empty strings; idListaPrecio is only ever sent when saving and is
	 * never filled by the reading method.
	 */
	private int id=0;
	private int idPresentacion=0;
	private int idArticulo=0;
	private int idListaPrecio=0;
	private double precio=0;
	private String descripcion="";
	private String estado="";
	
	/**
	 * Returns null if either service call throws or if the first lookup does not report success;
	 * otherwise the first element is the requested presentation and the rest are the other active
	 * presentations ordered by id.
	 */
	@SuppressWarnings("unchecked")
	public JSONArray armarJsonArrayPPAXIdArticulo(int idArticulo,int idPresentacionArticulo)
	{
		JSONObject joParametros=new JSONObject();
		JSONObject joCondicion=new JSONObject();
		JSONObject joPPA=new JSONObject();//PPA=precio presentacion articulo
		JSONObject joResultado = new JSONObject();
		JSONObject joSalidaConsulta=new JSONObject();
		JSONObject joCampo=new JSONObject();
		JSONObject joFuente=new JSONObject();
		JSONArray jaCampos=new JSONArray();
		JSONArray jaCondiciones=new JSONArray();
		JSONArray jaPPA=new JSONArray();
		PosWSServiceLocator slWSPos=null;
		PosWS posWS=null;
		int i=0;
		
		// This request names its fields as plain strings, unlike the listing request below, which
		// describes each field as an object with campo, tipo and fuente.
		jaCampos.add("id");
		jaCampos.add("id_presentacion");
		jaCampos.add("precio");
		
		// Both conditions are sent, on the article id and on the presentation id; values travel as
		// strings tagged with their type.
		joCondicion.put("campo","id_articulo");
		joCondicion.put("valor",Integer.toString(idArticulo));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);
		
		joCondicion=new JSONObject();
		joCondicion.put("campo","id_presentacion");
		joCondicion.put("valor",Integer.toString(idPresentacionArticulo));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);

		joParametros.put("tabla", "precio_presentacion_articulo");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		joPPA.put("accion","consultar");
		joPPA.put("jsonParametros",joParametros);
		
		try
		{
			slWSPos=new PosWSServiceLocator();
			posWS=slWSPos.getPosWSPort();
			
			//Se hace la consulta al objeto
			joResultado=(JSONObject) new JSONParser().parse(posWS.WSPos("general", joPPA.toString()));
		}
		catch(Exception ex)
		{
			System.out.println("Error en la conexion a WebService PrecioPresentacionArticulo");
			return null;
		}
		
		//Parseamos el objeto obtenido
		if(joResultado.get("resultado").toString().equals("true"))
		{
			// Values in salidaConsulta are cast to String before parsing, so a response holding
			// numbers instead of text would fail the cast; for example "11" becomes id 11.
			joSalidaConsulta=(JSONObject) joResultado.get("salidaConsulta");
			this.setId(Integer.parseInt((String) joSalidaConsulta.get("id")));
			// The presentation and article ids come from the arguments, which the conditions
			// required to match, rather than from the response.
			this.setIdPresentacion(idPresentacionArticulo);
			this.setIdArticulo(idArticulo);
			this.setPrecio(Double.parseDouble((String) joSalidaConsulta.get("precio")));
			// Description and state are not read back; they are fixed as empty and "activo".
			this.setDescripcion("");
			this.setEstado("activo");
			
			//Arma el objeto JSONObject para agregarl al JosnArray principal
			joPPA=new JSONObject();
			// Every output value is a string; Double.toString turns a price of 11 into "11.0".
			joPPA.put("id", Integer.toString(this.getId()));
			joPPA.put("idPresentacion",  Integer.toString(this.getIdPresentacion()));
			joPPA.put("idArticulo",  Integer.toString(this.getIdArticulo()));
			joPPA.put("precio",  Double.toString(this.getPrecio()));
			jaPPA.add(joPPA);
		}
		else
		{
			return null;
		}
		
		//Una vez que consultó el precio general de xej.coca 500cc 11q, lista ahora todos los
		//PrecioPresentacionArticulo para el articulo xej del ejemplo
		
		//Definiendo campos a listar
		joCampo.put("campo","id");
		joCampo.put("tipo","int");
		// The same empty joFuente object is shared by all three field definitions.
		joCampo.put("fuente",joFuente);
		jaCampos=new JSONArray();
		jaCampos.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo","id_presentacion");
		joCampo.put("tipo","int");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);
		
		joCampo=new JSONObject();
		joCampo.put("campo","precio");
		joCampo.put("tipo","double");
		joCampo.put("fuente",joFuente);
		jaCampos.add(joCampo);
		
		//Definiendo condicion
		joCondicion=new JSONObject();
		jaCondiciones=new JSONArray();
		joCondicion.put("campo","id_articulo");
		joCondicion.put("valor",Integer.toString(idArticulo));
		joCondicion.put("tipo","int");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);
		
		joCondicion=new JSONObject();
		joCondicion.put("campo","id_presentacion");
		joCondicion.put("valor",Integer.toString(idPresentacionArticulo));
		joCondicion.put("tipo","int");
		// The "!=" condition leaves out the presentation already added above, so it does not
		// appear twice, and the estado condition keeps only active rows.
		joCondicion.put("operador","!=");
		jaCondiciones.add(joCondicion);
		
		joCondicion=new JSONObject();
		joCondicion.put("campo","estado");
		joCondicion.put("valor","activo");
		joCondicion.put("tipo","string");
		joCondicion.put("operador","=");
		jaCondiciones.add(joCondicion);
		
		
		
		//Definiendo parametros
		joParametros=new JSONObject();
		joParametros.put("tabla", "precio_presentacion_articulo");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		joParametros.put("groupBy", "");
		joParametros.put("orderBy", "id");
		joParametros.put("orden", "");
		// Paging values are put as Long objects, the number type json-simple uses when it parses
		// integers.
		joParametros.put("limiteInicio", 0L);
		joParametros.put("cantidadRegistros", 0L);
		
		joPPA=new JSONObject();
		joPPA.put("accion", "listarTabla");
		joPPA.put("jsonParametros", joParametros);
		
		//Haciendo la consulta
		try
		{
			// Reuses the port obtained for the first call instead of building a new locator.
			joResultado=(JSONObject) new JSONParser().parse(posWS.WSPos("general", joPPA.toString()));
		}
		catch(Exception ex)
		{
			System.out.println("Error en la conexion a WebService PrecioPresentacionArticulo listado");
			return null;
		}
		if(joResultado.get("resultado").toString().equals("true"))
		{
			JSONArray jaResultado=new JSONArray();
			jaResultado=(JSONArray) joResultado.get("jsonResultado");
			
			// Assumes every element of jsonResultado is a JSONObject whose id, id_presentacion and
			// precio are strings.
			Iterator<JSONObject> joIterator=jaResultado.iterator();
			while(joIterator.hasNext())
			{
				JSONObject joFila=joIterator.next();
				// Each row overwrites the instance fields, so after the loop the object holds the
				// last listed row, or the looked-up row when the listing is empty.
				this.setId(Integer.parseInt((String) joFila.get("id")));
				this.setIdPresentacion(Integer.parseInt((String) joFila.get("id_presentacion")));
				this.setIdArticulo(idArticulo);
				this.setPrecio(Double.parseDouble((String) joFila.get("precio")));
				this.setDescripcion("");
				this.setEstado("activo");
				
				//Arma el objeto JSONObject para agregarl al JosnArray principal
				joPPA=new JSONObject();
				joPPA.put("id", Integer.toString(this.getId()));
				joPPA.put("idPresentacion",  Integer.toString(this.getIdPresentacion()));
				joPPA.put("idArticulo",  Integer.toString(this.getIdArticulo()));
				joPPA.put("precio",  Double.toString(this.getPrecio()));
				jaPPA.add(joPPA);
			}
		}
		else
		{
			// A listing that is not successful still returns the array holding the first row,
			// which is the same result as the fall-through return.
			return jaPPA;
		}
		
		return jaPPA;
	}
	
	/*Funcion que se encarga de armar un JSONOBjet para llamar al objeto que maneja registros para realizar un insert de esta
	 instancia del objeto en la tabla de la base de datos
	 */
	@SuppressWarnings("unchecked")
	public JSONObject grabarPrecioPresentacionArticulo()
	{
		JSONObject joPrcPrsArt=new JSONObject();
		JSONObject joConsulta=new JSONObject();
		JSONObject joCampo=new JSONObject();
		JSONObject joPPA=new JSONObject();//PrecioPresentacionArticulo
		JSONObject joParametros=new JSONObject();
		JSONObject joVar=new JSONObject();
		JSONObject joRespuesta=new JSONObject();
		JSONObject joResultado=new JSONObject();
		JSONArray jaConsulta=new JSONArray();
		JSONArray jaCamposAccion=new JSONArray();
		JSONArray jaAcciones=new JSONArray();
		JSONArray jaCampos=new JSONArray();
		
		PosWSServiceLocator slWSPos=null;
		PosWS posWS=null;
		
		//id_presentacion
		joCampo.put("campo","id_presentacion");
		// Every numeric field is sent as text with a type tag; for example a price of 11.5 is sent
		// as "11.5" with tipo "double".
		joCampo.put("valor",Integer.toString(this.getIdPresentacion()));
		joCampo.put("tipo","int");
		jaCamposAccion.add(joCampo);
		
		//id_articulo
		joCampo=new JSONObject();
		joCampo.put("campo","id_articulo");
		joCampo.put("valor",Integer.toString(this.getIdArticulo()));
		joCampo.put("tipo","int");
		jaCamposAccion.add(joCampo);
		
		//id_listaPrecio
		joCampo=new JSONObject();
		joCampo.put("campo","id_lista_precio");
		joCampo.put("valor",Integer.toString(this.getIdListaPrecio()));
		joCampo.put("tipo","int");
		jaCamposAccion.add(joCampo);
		
		//precio
		joCampo=new JSONObject();
		joCampo.put("campo","precio");
		joCampo.put("valor",Double.toString(this.getPrecio()));
		joCampo.put("tipo","double");
		jaCamposAccion.add(joCampo);
		
		//descripcion
		joCampo=new JSONObject();
		joCampo.put("campo","descripcion");
		joCampo.put("valor",this.getDescripcion());
		joCampo.put("tipo","string");
		jaCamposAccion.add(joCampo);
		
		//estado
		joCampo=new JSONObject();
		joCampo.put("campo","estado");
		joCampo.put("valor",this.getEstado());
		joCampo.put("tipo","string");
		jaCamposAccion.add(joCampo);
		
		joPPA.put("tabla","precio_presentacion_articulo");
		joPPA.put("camposAccion",jaCamposAccion);
		joPPA.put("retornaId",true);
		
		// jsonConsulta carries a single empty object, while jsonPrincipal carries the one insert
		// action for this row.
		jaConsulta.add(joConsulta);
		jaAcciones.add(joPPA);
		joParametros.put("jsonConsulta", jaConsulta);
		joParametros.put("jsonPrincipal", jaAcciones);
		joPrcPrsArt.put("accion","grabar");
		joPrcPrsArt.put("jsonParametros",joParametros);
		
		//Hacer la consulta
		try
		{
			slWSPos=new PosWSServiceLocator();
			posWS=slWSPos.getPosWSPort();
			joResultado=(JSONObject) new JSONParser().parse(posWS.WSPos("general", joPrcPrsArt.toString()));
		}
		catch(Exception ex)
		{
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error grabando");
			joRespuesta.put("codigoDB", "5");
			return joRespuesta;
		}
		
		// A successful reply contains only resultado true, with no mensaje or codigoDB.
		if(joResultado.get("resultado").toString().equals("true"))
		{
			joRespuesta.put("resultado", true);
		}
		else
		{
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Error grabando");
			joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
		}
		
		return joRespuesta;
	}
	
	/**
	 * The reading method stores each row through these setters and builds its output through these
	 * getters, so the returned values are exactly what was stored.
	 */
	public int getId() {
		return id;
	}
	
	public int getIdPresentacion() {
		return idPresentacion;
	}
	
	public int getIdArticulo() {
		return idArticulo;
	}
	
	public double getPrecio() {
		return precio;
	}
	
	public String getDescripcion() {
		return descripcion;
	}
	
	public String getEstado() {
		return estado;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	public void setIdPresentacion(int idPresentacion) {
		this.idPresentacion = idPresentacion;
	}
	
	public void setIdArticulo(int idArticulo) {
		this.idArticulo = idArticulo;
	}
	
	public void setPrecio(double precio) {
		this.precio = precio;
	}
	
	public void setDescripcion(String descripcion) {
		this.descripcion = descripcion;
	}
	
	public void setEstado(String estado) {
		this.estado = estado;
	}

	/**
	 * The list price id is only used by the saving method and must be set before calling it, or 0
	 * is sent.
	 */
	public int getIdListaPrecio() {
		return idListaPrecio;
	}

	public void setIdListaPrecio(int idListaPrecio) {
		this.idListaPrecio = idListaPrecio;
	}
	
}
