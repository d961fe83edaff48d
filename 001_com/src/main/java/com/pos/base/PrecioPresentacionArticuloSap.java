/*
 * Loads the prices of one article's presentations from the precio_presentacion_articulo_sap table
 * and returns them as a JSON array of objects whose values are strings. A single method runs two
 * queries in sequence: first the row for the requested presentation, then the other active
 * presentations of the same article. Before each query it reads connection settings from
 * LicenciaCaja. It then either calls DataBase directly when conexionCaja is "BD" or sends an
 * accion/jsonParametros envelope to the PosWS web service. The instance fields act as scratch
 * space while each row is converted, so after a call they hold the values of the last row
 * appended.
 */
package com.pos.base;

import com.pos.Pos.PosWS;
import com.pos.Pos.PosWSServiceLocator;
import com.pos.util.LicenciaCaja;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/*
 * Clase que contiene al objeto PrecioPresentacionArticuloSap
 */
public class PrecioPresentacionArticuloSap {

	/**
	 * Row fields that the query method overwrites for every row it converts, so after a call they
	 * do not describe any one chosen presentation.
	 */
	private int id;
	private int idPresentacion;
	private int idArticulo;
	private double precio;
	private String descripcion;
	private String estado;
	
	/**
	 * Replaced with a new LicenciaCaja before each query, so connection settings are read again on
	 * every call.
	 */
	LicenciaCaja licenciaCaja;
	

	/* Constructor */
	public PrecioPresentacionArticuloSap() {
		// Zero and empty-string defaults stay until armarJsonArrayPPAXIdArticulo fills the fields.
		this.id = 0;
		this.idPresentacion = 0;
		this.idArticulo = 0;
		this.precio = 0;
		this.descripcion = "";
		this.estado = "";
	}
	
	/**
	 * Returns null when the first lookup reports failure or the web service cannot be reached;
	 * otherwise the first element is the requested presentation and the rest follow ordered by id.
	 * For example, idArticulo 7 and idPresentacionArticulo 2 yield the row for presentation 2
	 * followed by every active row of article 7 whose id_presentacion is not 2. If that second
	 * query reports failure, the array holds only the first row.
	 */
	public JSONArray armarJsonArrayPPAXIdArticulo (int idArticulo, int idPresentacionArticulo) {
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
		int i = 0;
		
		// The consultar action takes plain column names, unlike the field objects that the listing
		// query builds later.
		jaCampos.add("id");
		jaCampos.add("id_presentacion");
		jaCampos.add("precio");
		
		/* Armado de las condiciones de consulta */
		joCondicion.put("campo", "id_articulo");
		// Values travel as strings with a separate tipo, so the ids are converted with
		// Integer.toString.
		joCondicion.put("valor", Integer.toString(idArticulo));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		/* Armado de las condiciones de consulta */
		joCondicion = new JSONObject();
		joCondicion.put("campo", "id_presentacion");
		joCondicion.put("valor", Integer.toString(idPresentacionArticulo));
		joCondicion.put("tipo", "int");
		joCondicion.put("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joParametros.put("tabla", "precio_presentacion_articulo_sap");
		joParametros.put("campos", jaCampos);
		joParametros.put("condiciones", jaCondiciones);
		
		/* Armado del json de la consulta a la base */
		joPPA.put("accion", "consultar");
		joPPA.put("jsonParametros", joParametros);	
		
		JSONObject joLC = new JSONObject();
		licenciaCaja = new LicenciaCaja();
		joLC = licenciaCaja.obtenerLicenciaCaja();
		// When conexionCaja is "BD" the bare parameters go straight to DataBase; any other value
		// routes the wrapped joPPA envelope through the web service.
		if(joLC.get("conexionCaja").equals("BD")){
			try {
				DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), 
						(String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), 
						(String)joLC.get("hostBD"), (Integer)joLC.get("puertoBD"));
				
				JSONObject jsonRespuestaDataBase = dataBase.consultar(joParametros, true);
				joResultado = jsonRespuestaDataBase;
			} catch (Exception e) {
				// After a database exception joResultado is still the empty object created above,
				// so the resultado check below sees "null" and the method returns null.
				e.printStackTrace();
			}
		}else{
			/* Se envia el jsonCompleto al WS de la Base de Datos y se recibe el resultado */
			/* Se realiza la conexion con el WebService de la Base de Datos */
			PosWSServiceLocator slWSPos = null;
			PosWS posWS = null;
				
			try {
			    slWSPos = new PosWSServiceLocator();
			    posWS = slWSPos.getPosWSPort();
			    // The service answers with JSON text that is parsed back into an object; a
			    // connection or parse error returns null at once.
			    joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joPPA.toString()));
			    System.out.println("lpq - joResultado precio_presentacion_articulo_sap: "+joResultado);
			} catch (Exception e) {
				System.out.println("Error en la conexion a WebService PrecioPresentacionArticulo");
				return null;
			}
		}
		
		// Comparing through String.valueOf accepts either a Boolean true or the string "true", and
		// treats a missing key as failure.
		if("true".equals(String.valueOf(joResultado.get("resultado")))){
			
			/* Se obtienen los datos SalidaConsulta */
		    joSalidaConsulta = (JSONObject) joResultado.get("salidaConsulta");
		    /* Se completan los atributos */
			this.setId(Integer.parseInt((String) joSalidaConsulta.get("id")));
			// The presentation and article ids are taken from the arguments rather than from the
			// response.
			this.setIdPresentacion(idPresentacionArticulo);
			this.setIdArticulo(idArticulo);
			this.setPrecio(Double.parseDouble((String) joSalidaConsulta.get("precio")));
			this.setDescripcion("");
			this.setEstado("activo");
			
			/* Armado del Objeto PrecioPresentacionArticuloSap */
			joPPA = new JSONObject();
			joPPA.put("id", Integer.toString(this.getId()));
			joPPA.put("idPresentacion", Integer.toString(this.getIdPresentacion()));
			joPPA.put("idArticulo", Integer.toString(this.getIdArticulo()));
			joPPA.put("precio", Double.toString(this.getPrecio()));
			jaPPA.add(joPPA);
			
			
			/* Armado de los Campos a consultar */
			joCampo.put("campo", "id");
			joCampo.put("tipo", "int");
			// Each listed field descriptor carries the same empty fuente object.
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
			
			/* Armado de las condiciones de consulta */
			joCondicion = new JSONObject();
			jaCondiciones = new JSONArray();
			joCondicion.put("campo", "id_articulo");
			joCondicion.put("valor", Integer.toString(idArticulo));
			joCondicion.put("tipo", "int");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
			
			/* Armado de las condiciones de consulta */
			joCondicion = new JSONObject();
			joCondicion.put("campo", "id_presentacion");
			joCondicion.put("valor", Integer.toString(idPresentacionArticulo));
			joCondicion.put("tipo", "int");
			// The != condition leaves out the presentation already added as the first element, so
			// it is not listed twice.
			joCondicion.put("operador", "!=");
			jaCondiciones.add(joCondicion);
			
			/* Armado de las condiciones de consulta */
			joCondicion = new JSONObject();
			// Only rows whose estado is activo are listed, whereas the first lookup does not
			// filter on estado.
			joCondicion.put("campo", "estado");
			joCondicion.put("valor", "activo");
			joCondicion.put("tipo", "string");
			joCondicion.put("operador", "=");
			jaCondiciones.add(joCondicion);
			
			/* Armado de los parametros para realizar la consulta listar las PPAS del articulo */
			joParametros = new JSONObject();                                                                                               
			joParametros.put("tabla", "precio_presentacion_articulo_sap");                                                                      
			joParametros.put("campos", jaCampos);                                                                                    
			joParametros.put("condiciones", jaCondiciones);                                                                                 
			joParametros.put("groupBy", "");                                                                                              
			joParametros.put("orderBy", "id");
			joParametros.put("orden", "");
			// Both limits are sent as "0" to listarTabla, and orderBy id fixes the order in which
			// rows are appended.
			joParametros.put("limiteInicio", "0");
			joParametros.put("limiteFin", "0");
			/* Armado del json de la consulta a la base */
			joPPA = new JSONObject();
			joPPA.put("accion", "listarTabla");
			joPPA.put("jsonParametros", joParametros);
			
			/* Se envia el jsonCompleto al Web Service de Configuracion Base de Datos y se recibe el resultado */
			joLC = new JSONObject();
			licenciaCaja = new LicenciaCaja();
			joLC = licenciaCaja.obtenerLicenciaCaja();
			if(joLC.get("conexionCaja").equals("BD")){
				try {
					DataBase dataBase = new DataBase((String)joLC.get("tipoBD"), (String)joLC.get("nombreBD"), 
							(String)joLC.get("usuarioBD"), (String)joLC.get("passwordBD"), 
							(String)joLC.get("hostBD"), (Integer)joLC.get("puertoBD"));
					
					JSONObject jsonRespuestaDataBase = dataBase.listarTabla(joParametros);
					joResultado = jsonRespuestaDataBase;
					System.out.println("lpq - joRespuesta armarJsonArrayPPAXIdArticulo sap: "+joResultado.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				/* Se envia el jsonCompleto al WS de la Base de Datos y se recibe el resultado */
				/* Se realiza la conexion con el WebService de la Base de Datos */
				PosWSServiceLocator slWSPos = null;
				PosWS posWS = null;
					
				try {
				    slWSPos = new PosWSServiceLocator();
				    posWS = slWSPos.getPosWSPort();
				    joResultado = (JSONObject) new JSONParser().parse(posWS.WSPos("general", joPPA.toString()));
				} catch (Exception e) {
					System.out.println("Error en la conexion a WebService PrecioPresentacionArticulo listado");
					return null;
				}
			}
	    	
			if(joResultado.get("resultado").toString().equals("true")){
	
				JSONArray jaResultado = new JSONArray();
				
				// Listing rows come back under jsonResultado as an array of objects keyed by
				// column name.
				jaResultado = (JSONArray) joResultado.get("jsonResultado");
				
				Iterator<JSONObject> joIterator = jaResultado.iterator();

				while(joIterator.hasNext()){    	        

					JSONObject joFila = joIterator.next();
	
					/* Se completan los atributos */
					this.setId(Integer.parseInt((String) joFila.get("id")));
					this.setIdPresentacion(Integer.parseInt((String) joFila.get("id_presentacion")));
					this.setIdArticulo(idArticulo);
					this.setPrecio(Double.parseDouble((String) joFila.get("precio")));
					this.setDescripcion("");
					this.setEstado("activo");
			    				
					/* Armado del Objeto PrecioPresentacionArticuloSap */
					joPPA = new JSONObject();
					joPPA.put("id", Integer.toString(this.getId()));
					joPPA.put("idPresentacion", Integer.toString(this.getIdPresentacion()));
					joPPA.put("idArticulo", Integer.toString(this.getIdArticulo()));
					joPPA.put("precio", Double.toString(this.getPrecio()));
					jaPPA.add(joPPA);
						
				}
			
				return jaPPA;
			
			}else{
				// A failed listing still returns the array holding the requested presentation.
				return jaPPA;
			}
		
		}else{
			return null;
		}		
		
	}

	public int getId() {
		return this.id;
	}
	
	public int getIdPresentacion() {
		return this.idPresentacion;
	}
	
	public int getIdArticulo() {
		return this.idArticulo;
	}
	
	public double getPrecio() {
		return this.precio;
	}
	
	public String getDescripcion() {
		return this.descripcion;
	}
	
	public String getEstado() {
		return this.estado;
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
	
	
}
