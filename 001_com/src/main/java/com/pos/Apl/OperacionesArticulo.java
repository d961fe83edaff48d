/*
 * Looks up an article by a scanned code and builds one JSON answer for it, searching the local
 * code table first and the SAP code table only when the local lookup fails. On the local path the
 * answer gathers alternate codes, prices for every active price list split into before-VAT and
 * after-VAT amounts, the unit cost, and stock figures for each warehouse read through DataExterna.
 * registrarOperacion routes an action string to consultarArticulo. consultarPrecioArticulo runs
 * consultarArticulo first and then reads the Articulo that call left in this.articulo, keeping
 * only the price list tied to the requested warehouse. The entity fields are rewritten by every
 * lookup, so their values reflect the most recent call.
 */
package com.pos.Apl;

import com.pos.db.Almacen;
import com.pos.db.Articulo;
import com.pos.db.ArticuloSap;
import com.pos.db.Atributo;
import com.pos.db.AtributoArticulo;
import com.pos.db.BaseIva;
import com.pos.db.CodigoArticulo;
import com.pos.db.CodigoArticuloSap;
import com.pos.db.DataExterna;
import com.pos.db.ListaPrecio;
import com.pos.db.ListaPrecioAlmacen;
import com.pos.db.ListaPrecioArticulo;
import com.pos.db.ListaPrecioArticuloSap;
import com.pos.db.Parametro;
import com.pos.db.Presentacion;
import com.pos.db.UnidadMedida;
import com.pos.util.UtilNumero;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Each instance carries one request's parameters and action. The entity fields below act as
 * scratch holders that every query step overwrites, so a second call on the same instance replaces
 * whatever the first call left behind.
 */
public class OperacionesArticulo {

	JSONObject joParametros;
	String accion;
	private int id;
	private String codigo;
	/**
	 * consultarPrecioArticulo reads this field after consultarArticulo returns and treats a null
	 * value as the SAP path. That makes the order of calls, and the state this field is left in,
	 * part of that method's logic.
	 */
	Articulo articulo;
	CodigoArticulo codigoArticulo;
	ListaPrecioArticulo listaPrecioArticulo;
	ArticuloSap articuloSap;
	CodigoArticuloSap codigoArticuloSap;
	ListaPrecio listaPrecio;
	ListaPrecioAlmacen listaPrecioAlmacen;
	ListaPrecioArticuloSap listaPrecioArticuloSap;
	Atributo atributo;
	AtributoArticulo atributoArticulo;
	Presentacion presentacion;
	UnidadMedida unidadMedida;
	BaseIva baseIva;
	Almacen almacen;
	Parametro parametro;
	DataExterna dataExterna;

	public OperacionesArticulo(JSONObject joParametros, String strAccion) {
		this.joParametros = joParametros;
		this.accion = strAccion;
	}
	
	/**
	 * Only the action "consultarArticulo" produces an answer; any other action string returns
	 * null. Because switch on a String calls hashCode, a null accion throws NullPointerException
	 * here instead of returning null.
	 */
	public JSONObject registrarOperacion() {
		switch (this.accion) {
		
			case "consultarArticulo":
					return this.consultarArticulo(this.joParametros);
		}
		
		return null;
	}

	/**
	 * Returns a JSON object whose "resultado" key is true when the code resolves to an article.
	 * "mensaje" and "codigoDB" "4" are set when the code is not found or when any step throws.
	 * Failures inside the try block, including casts of missing "resultado" values and number
	 * parsing, all end in the catch below.
	 */
	public JSONObject consultarArticulo(JSONObject joParametros) {
		JSONObject joRespuesta = new JSONObject();
		JSONObject joCondicion = new JSONObject();
		JSONArray jaCampos = new JSONArray();
		JSONArray jaCondiciones = new JSONArray();
		// The default of true is replaced by the parse result on the next lines.
		// Boolean.parseBoolean returns true only for "true" in any letter case, and false for null
		// or any other text, so a missing parameter means prices are treated as excluding VAT.
		boolean blnIvaIncluido = true;
		this.parametro = new Parametro();
		this.parametro.setParametro("ivaIncluidoPrecioArticulo");
		this.parametro.consultarParametro();
		try {
			blnIvaIncluido = Boolean.parseBoolean(this.parametro.getValor());
		} catch(Exception e) {
			System.out.println("lpq - Error trayendo parametro ivaIncluidoPrecioArticulo");
		}
		this.codigoArticulo = new CodigoArticulo();
		try {
			this.codigoArticulo.setCodigo((String) joParametros.get("codigoArticulo"));
			JSONObject joResultadoCA = this.codigoArticulo.consultarCodigoArticulo();
			// The (boolean) cast unboxes the stored value, so a missing "resultado" key throws
			// NullPointerException and the request ends in the catch block's error answer.
			if ((boolean) joResultadoCA.get("resultado")){
				this.articulo = new Articulo();
				this.articulo.setId(this.codigoArticulo.getIdArticulo());	
				JSONObject joResultadoArt = this.articulo.consultarArticulo();
				if ((boolean) joResultadoArt.get("resultado")){
					// The VAT rate must be loaded before the price loop, because every price row
					// below divides or multiplies by baseIva.getBase().
					this.baseIva = new BaseIva();
					this.baseIva.setId(articulo.getIdBaseIva());
					this.baseIva.consultarBaseIva();
					
					joRespuesta.put("idArticulo", this.articulo.getId());
					joRespuesta.put("nombre", this.articulo.getNombre());
					joRespuesta.put("nombreLargo", this.articulo.getNombreLargo());
					joRespuesta.put("baseIva", this.baseIva.getBase());
					joRespuesta.put("estado", this.articulo.getEstado());

					// Traemos los códigos alternos del articulo
					JSONArray jaLCA = new JSONArray();
					JSONObject joFilaLCA;
					// Reuses the CodigoArticulo that was already given the scanned code. Each row
					// it returns is copied into the answer unchanged.
					JSONObject joResultadoLCA = this.codigoArticulo.listarCodigoArticulo();
					if ((boolean) joResultadoLCA.get("resultado")){
						JSONArray jaResultadoLCA = (JSONArray) joResultadoLCA.get("jaResultado");
						Iterator<JSONObject> iteratorLCA = jaResultadoLCA.iterator();
						while (iteratorLCA.hasNext()) {
							joFilaLCA = iteratorLCA.next();
							jaLCA.add(joFilaLCA);
							
						}
					}
					joRespuesta.put("codigoAlterno", jaLCA);
					  
					// Traemos la lista de precios del articulo por cada lista existente
					JSONArray jaListaPrecio = new JSONArray();
					JSONObject joFilaLP;
					this.listaPrecio = new ListaPrecio();
					// Only lists whose state is "activo" are returned, so inactive lists never
					// show up in "listaPrecioArticulo".
					this.listaPrecio.setEstado("activo");
					
					JSONObject joResultadoLP = this.listaPrecio.listarListaPrecio();
					if ((Boolean) joResultadoLP.get("resultado")) {
						JSONArray jaLP = (JSONArray) joResultadoLP.get("jaResultado");
						Iterator<JSONObject> iteratorLP = jaLP.iterator();
						while (iteratorLP.hasNext()) {
							joFilaLP = iteratorLP.next();
							
							JSONObject joFilaLPA;
							JSONArray jaLPA = new JSONArray();
							this.listaPrecioArticulo = new ListaPrecioArticulo();
							this.listaPrecioArticulo.setIdArticulo(this.articulo.getId());
							// Casting the Object to int requires an Integer value under "id". Any
							// other numeric type throws ClassCastException, which ends in the
							// catch block.
							this.listaPrecioArticulo.setIdListaPrecio((int) joFilaLP.get("id"));
							
							JSONObject joResultadoLPA = this.listaPrecioArticulo.listarListaPrecioArticulo();
							if ((boolean) joResultadoLPA.get("resultado")){
								this.listaPrecio = new ListaPrecio();
								this.listaPrecio.setId(listaPrecio.getId());
								this.listaPrecio.consultarListaPrecio();
								
								JSONArray jaResultadoLPA = (JSONArray) joResultadoLPA.get("jaResultado");
								Iterator<JSONObject> iteratorLPA = jaResultadoLPA.iterator();
								while (iteratorLPA.hasNext()) {
									joFilaLPA = iteratorLPA.next();
									double dblPrecioBase = 0, dblPrecioFinal = 0;
									if (blnIvaIncluido) {
										dblPrecioFinal = (double) joFilaLPA.get("precio");
										// With VAT included, the stored price is the final price
										// and the base is derived from it. For example, a final
										// price of 11900 at a rate of 19 gives 11900 / 1.19 =
										// 10000 before the value goes to
										// UtilNumero.redondearDecimal with 0.
										dblPrecioBase = UtilNumero.redondearDecimal((dblPrecioFinal/(1.0 + this.baseIva.getBase()/100.0)),0);
										System.err.println("lpq - \n almacen encontrado iva incluido - precioFinal: " + dblPrecioFinal + " dblPrecioBase: " + dblPrecioBase + " iva: " + this.baseIva.getBase() + "\n");
									}
									else {
										dblPrecioBase = (double) joFilaLPA.get("precio");
										// Without VAT included, the stored price is the base and
										// the final price is derived from it. For example, a base
										// of 10000 at a rate of 19 gives 10000 + 10000 * 19 / 100
										// = 11900 before the value goes to
										// UtilNumero.redondearDecimal with 0.
										dblPrecioFinal = UtilNumero.redondearDecimal((dblPrecioBase + (dblPrecioBase*this.baseIva.getBase())/100.0),0);
										System.err.println("lpq - \n almacen encontrado iva No incluido - precioFinal: " + dblPrecioFinal + " dblPrecioBase: " + dblPrecioBase + " iva: " + this.baseIva.getBase() + "\n");
									}
									joFilaLPA.put("precioBase", dblPrecioBase);
									joFilaLPA.put("precioFinal", dblPrecioFinal);
									jaLPA.add(joFilaLPA);
								}
								joFilaLP.put("listaPrecio", jaLPA);
							}
							// Every active list is appended even when the article has no prices in
							// it; such a row simply lacks the "listaPrecio" key.
							// consultarPrecioArticulo depends on that absence when it checks for
							// null.
							jaListaPrecio.add(joFilaLP);
						}				
					}
					joRespuesta.put("listaPrecioArticulo", jaListaPrecio);
					// "resultado" is set to true before the cost and stock queries run. If any of
					// those queries throws, the catch block overwrites it with false.
					joRespuesta.put("resultado", true);
					System.out.println("lpq - Articulo: " + joRespuesta.toString());
					
					// Atributos del articulo
					JSONArray jaAtrArt = new JSONArray();
					this.atributoArticulo = new AtributoArticulo();
					this.atributoArticulo.setIdArticulo(this.articulo.getId());
					
					JSONObject joResultadoAA = this.atributoArticulo.listarAtributoArticulo();
					if ((boolean) joResultadoAA.get("resultado")){	
						JSONArray jaAA = (JSONArray) joResultadoAA.get("jaResultado");
						Iterator<JSONObject> iteratorAA = jaAA.iterator();
						while (iteratorAA.hasNext()) {
							JSONObject joFila = iteratorAA.next();
							this.atributo = new Atributo();
							this.atributo.setId((int) joFila.get("idAtributo"));
							this.atributo.consultarAtributo("local");
							if (this.atributo.getId() > 0){
								JSONObject joAtrArt = new JSONObject();
								joAtrArt.put("id", this.atributo.getId());
								joAtrArt.put("nombre", this.atributo.getNombre());
								joAtrArt.put("valor", joFila.get("valor"));
								jaAtrArt.add(joAtrArt);
							}
						}
					}
					
					// Costo unitario del articulo
					double dblCosto = 0;
					// The unit cost is read from the external table in_costitemdivi, matched on
					// the article's code.
					jaCampos.add("coccostunititemmoneloca");
					
					joCondicion.put("campo", "coccodiitem");
					joCondicion.put("valor", this.articulo.getCodigo());
					joCondicion.put("tipo", "string");
					joCondicion.put("operador", "=");
					jaCondiciones.add(joCondicion);
		
					// These puts change the JSONObject the caller passed in, so after this method
					// returns that object also holds "tabla", "campos" and "condiciones". The
					// "idAlmacen" key that consultarPrecioArticulo reads later is left in place.
					joParametros.put("tabla", "in_costitemdivi");   
					joParametros.put("campos", jaCampos);
					joParametros.put("condiciones", jaCondiciones);
					
					this.dataExterna = new DataExterna(joParametros);
					JSONObject joResCosto = dataExterna.consultar();
					
					if ((boolean) joResCosto.get("resultado")) {
						JSONObject joSalidaConsulta = (JSONObject) joResCosto.get("salidaConsulta");
						// The value arrives as a String and goes through Double.parseDouble. A
						// null value or non-numeric text throws, which ends in the catch block,
						// where the keys already set on joRespuesta are kept alongside the error
						// keys. When the query reports no result, the cost stays 0.
						dblCosto = Double.parseDouble((String) joSalidaConsulta.get("coccostunititemmoneloca"));
					}
					joRespuesta.put("costo", dblCosto);
					
					// Traemos el inventario del articulo para cada almacen
					JSONArray jaInventario = new JSONArray();
					this.almacen = new Almacen();
					JSONObject joInvAlm, joFilaAlm;
					// The "resultado" of the warehouse list is not checked, so "jaResultado" must
					// be present for the loop below to run.
					JSONObject joResAlm = this.almacen.listarAlmacen();
					JSONArray jaAlm = (JSONArray) joResAlm.get("jaResultado");
					Iterator<JSONObject> iteratorAlm = jaAlm.iterator();
					while (iteratorAlm.hasNext()) {
						joFilaAlm = iteratorAlm.next();
						joInvAlm = new JSONObject();
						int intIdAlmacen = (int) joFilaAlm.get("id");
						String strNombreAlmacen = (String) joFilaAlm.get("nombre");
						String strPrefijoAlmacen = (String) joFilaAlm.get("prefijo");
						
						// A new fields array, condition array and parameter object are built for
						// each query. Each DataExterna receives them at construction, so reusing
						// them would carry one query's conditions into the next.
						jaCampos = new JSONArray();
						jaCondiciones = new JSONArray();
						joParametros = new JSONObject();
			
						double dblMinimo = 0;
						double dblMaximo = 0;
						double dblReorden = 0;
						// Niveles de inventario
						jaCampos.add("iblstocmini");
						jaCampos.add("iblstocmaxi");
						jaCampos.add("iblnivereor");
						
						joCondicion = new JSONObject();
						joCondicion.put("campo", "iblitecodiitem");
						joCondicion.put("valor", this.articulo.getCodigo());
						joCondicion.put("tipo", "string");
						joCondicion.put("operador", "=");
						jaCondiciones.add(joCondicion);
						
						joCondicion = new JSONObject();
						joCondicion.put("campo", "iblbodega");
						// Warehouses are matched in the external tables by their prefix, not by
						// their numeric id.
						joCondicion.put("valor", strPrefijoAlmacen);
						joCondicion.put("tipo", "string");
						joCondicion.put("operador", "=");
						jaCondiciones.add(joCondicion);
			
						joParametros.put("tabla", "in_itembodelocal");   
						joParametros.put("campos", jaCampos);
						joParametros.put("condiciones", jaCondiciones);
						
						this.dataExterna = new DataExterna(joParametros);
						JSONObject joNivInv = dataExterna.consultar();
						if ((boolean) joNivInv.get("resultado")) {
							JSONObject joSalidaConsulta = (JSONObject) joNivInv.get("salidaConsulta");
							
							dblMinimo = Double.parseDouble((String) joSalidaConsulta.get("iblstocmini"));
							dblMaximo = Double.parseDouble((String) joSalidaConsulta.get("iblstocmaxi"));
							// When the levels query reports no result, minimum, maximum and
							// reorder level all stay 0.
							dblReorden = Double.parseDouble((String) joSalidaConsulta.get("iblnivereor"));
						}
						
						// Saldo en el inventario
						jaCampos = new JSONArray();
						jaCondiciones = new JSONArray();
						joParametros = new JSONObject();
			
						double dblSaldo = 0;
						double dblComprometido = 0;
						double dblDisponible = 0;
						
						jaCampos.add("salcantmanoump");
						jaCampos.add("salcantcompump");
						
						joCondicion = new JSONObject();
						joCondicion.put("campo", "salcodiitem");
						joCondicion.put("valor", this.articulo.getCodigo());
						joCondicion.put("tipo", "string");
						joCondicion.put("operador", "=");
						jaCondiciones.add(joCondicion);
						
						joCondicion = new JSONObject();
						joCondicion.put("campo", "salbodega");
						joCondicion.put("valor", strPrefijoAlmacen);
						joCondicion.put("tipo", "string");
						joCondicion.put("operador", "=");
						jaCondiciones.add(joCondicion);
			
						joParametros.put("tabla", "in_saldolocal");   
						joParametros.put("campos", jaCampos);
						joParametros.put("condiciones", jaCondiciones);
						
						this.dataExterna = new DataExterna(joParametros);
						JSONObject joSaldo = dataExterna.consultar();
						if ((boolean) joSaldo.get("resultado")) {
							JSONObject joSalidaConsulta = (JSONObject) joSaldo.get("salidaConsulta");
							
							dblSaldo = Double.parseDouble((String) joSalidaConsulta.get("salcantmanoump"));
							dblComprometido = Double.parseDouble((String) joSalidaConsulta.get("salcantcompump"));
							// The available amount is the on-hand quantity minus the committed
							// quantity. For example, 50 on hand with 12 committed gives 38. When
							// the query reports no result, all three values stay 0.
							dblDisponible = dblSaldo - dblComprometido;
						}
							
						// The id and the name are joined into one string, so a warehouse with id 3
						// named Centro is stored as "3|Centro".
						joInvAlm.put("idAlmacen", intIdAlmacen + "|" + strNombreAlmacen);
						joInvAlm.put("prefijo", strPrefijoAlmacen);
						joInvAlm.put("minimo", dblMinimo);
						joInvAlm.put("maximo", dblMaximo);
						joInvAlm.put("reorden", dblReorden);
						joInvAlm.put("saldo", dblSaldo);
						joInvAlm.put("comprometido", dblComprometido);
						joInvAlm.put("disponible", dblDisponible);

						jaInventario.add(joInvAlm);
					}
					joRespuesta.put("saldosAlmacen", jaInventario);
					
					System.out.println("joRespuesta consultarArticulo: " + joRespuesta.toString());
					return joRespuesta;
				}
				// Reached when the code row exists but the Articulo it points to is not found.
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Artículo no encontrado");
				joRespuesta.put("codigoDB", "4");
				return joRespuesta;
			}else {
				// Used only when the scanned code is not in the local code table. The same code is
				// then searched in the SAP code table.
				this.codigoArticuloSap = new CodigoArticuloSap();
				this.codigoArticuloSap.setCodigo((String) joParametros.get("codigoArticulo"));
				joResultadoCA = this.codigoArticuloSap.consultarCodigoArticulo();
				if ((boolean) joResultadoCA.get("resultado")){
					this.articuloSap = new ArticuloSap();
					this.articuloSap.setId(this.codigoArticuloSap.getIdArticulo());	
					JSONObject joResultadoArt = this.articuloSap.consultarArticulo();
					if ((boolean) joResultadoArt.get("resultado")){
						this.baseIva = new BaseIva();
						this.baseIva.setId(articuloSap.getIdBaseIva());
						this.baseIva.consultarBaseIva();
						
						joRespuesta.put("idArticulo", this.articuloSap.getId());
						joRespuesta.put("nombre", this.articuloSap.getNombre());
						joRespuesta.put("nombreLargo", this.articuloSap.getNombreLargo());
						joRespuesta.put("baseIva", this.baseIva.getBase());
						joRespuesta.put("estado", this.articuloSap.getEstado());
						// The SAP answer fills consignment, reference and supplier itself. It
						// carries no cost, attributes or warehouse stock.
						joRespuesta.put("consignacion", false);
						joRespuesta.put("referencia", "");
						joRespuesta.put("proveedor", this.articuloSap.getCodigoProveedor());
						
						JSONArray jaLCA = new JSONArray();
						JSONObject joFilaLCA;
						JSONObject joResultadoLCA = this.codigoArticuloSap.listarCodigoArticulo();
						if ((boolean) joResultadoLCA.get("resultado")){
							JSONArray jaResultadoLCA = (JSONArray) joResultadoLCA.get("jaResultado");
							Iterator<JSONObject> iteratorLCA = jaResultadoLCA.iterator();
							while (iteratorLCA.hasNext()) {
								joFilaLCA = iteratorLCA.next();
								jaLCA.add(joFilaLCA);
								
							}
						}
						joRespuesta.put("codigoAlterno", jaLCA);
						  
						// Traemos la lista de precios del articulo 
						JSONArray jaLPA = new JSONArray();
						JSONObject joFilaLPA;
						
						this.listaPrecioArticuloSap = new ListaPrecioArticuloSap();
						this.listaPrecioArticuloSap.setIdArticulo(this.articuloSap.getId());
						
						JSONObject joResultadoLPA = this.listaPrecioArticuloSap.listarListaPrecioArticulo();
						if ((boolean) joResultadoLPA.get("resultado")){
							// Se toma la lista de precios 1 (general)
							this.listaPrecio = new ListaPrecio();
							this.listaPrecio.setId(1);
							this.listaPrecio.consultarListaPrecio();
							// The list name is added only when the article has at least one SAP
							// price row.
							joRespuesta.put("nombreListaPrecio", this.listaPrecio.getNombre());							
							
							JSONArray jaResultadoLPA = (JSONArray) joResultadoLPA.get("jaResultado");
							Iterator<JSONObject> iteratorLPA = jaResultadoLPA.iterator();
							while (iteratorLPA.hasNext()) {
								joFilaLPA = iteratorLPA.next();
								// SAP prices are always treated as before VAT, whatever
								// ivaIncluidoPrecioArticulo says. For example, 2000 at a rate of
								// 19 gives 2000 + 380 = 2380 before the value goes to
								// UtilNumero.redondearDecimal with 0.
								double dblPrecioBase = (double) joFilaLPA.get("precio");
								double dblPrecioFinal = UtilNumero.redondearDecimal((dblPrecioBase + (dblPrecioBase*this.baseIva.getBase())/100.0),0);
								joFilaLPA.put("precioBase", dblPrecioBase);
								joFilaLPA.put("precioFinal", dblPrecioFinal);
								
								this.presentacion = new Presentacion();
								// Each price row names its own presentation, and the unit of
								// measure comes from that presentation rather than from the
								// article.
								this.presentacion.setId((int) joFilaLPA.get("idPresentacion"));
								this.presentacion.consultarPresentacion();
								
								this.unidadMedida = new UnidadMedida();
								this.unidadMedida.setId(this.presentacion.getIdUnidadMedida());
								this.unidadMedida.consultarUnidadMedida("local");
								
								joFilaLPA.put("presentacion", this.presentacion.getNombre());
								joFilaLPA.put("unidadMedida", this.unidadMedida.getNombre());
								joFilaLPA.put("codigoUnidadMedida", this.unidadMedida.getCodigo());
								jaLPA.add(joFilaLPA);
							}
						}
						joRespuesta.put("listaPrecioArticulo", jaLPA);
	
						joRespuesta.put("resultado", true);
						System.out.println("lpq - Articulo: " + joRespuesta.toString());
						return joRespuesta;
					}
					return joRespuesta;
				}
				
				// Reached when the code is in neither the local table nor the SAP table.
				joRespuesta.put("resultado", false);
				joRespuesta.put("mensaje", "Artículo no encontrado");
				joRespuesta.put("codigoDB", "4");				
				return joRespuesta;
			}
			
		} catch (Exception e) {
			// The catch block reuses joRespuesta, so any keys set before the exception stay in the
			// error answer.
			e.printStackTrace();
			joRespuesta.put("resultado", false);
			joRespuesta.put("mensaje", "Problema en búsqueda de artículo");
			joRespuesta.put("codigoDB", "4");				
			return joRespuesta;
		}
	}

	/**
	 * Precio del articulo para las etiquetas: los precios de la lista del almacen (o la general), con la unidad
	 * de medida del articulo, su referencia (atributo del parametro idAtributoReferencia) y su proveedor
	 */
	public JSONObject consultarPrecioArticulo(JSONObject joParametros) {
		// Runs the full lookup first, including its cost and stock queries and its changes to
		// joParametros. The answer therefore still holds "costo" and "saldosAlmacen" in addition
		// to the price data added below.
		JSONObject joArticulo = this.consultarArticulo(joParametros);
		// un articulo SAP ya trae sus precios con su unidad, su referencia y su proveedor
		if (!(boolean) joArticulo.get("resultado") || this.articulo == null) {
			return joArticulo;
		}
		// List 1 is the fallback, used when the warehouse has no list of its own assigned.
		int intIdListaPrecio = 1;
		this.listaPrecioAlmacen = new ListaPrecioAlmacen();
		// toString accepts "idAlmacen" either as a number or as a numeric string. A missing key
		// throws NullPointerException, and this method has no catch, so that exception reaches the
		// caller.
		this.listaPrecioAlmacen.setIdAlmacen(Integer.parseInt(joParametros.get("idAlmacen").toString()));
		if ((boolean) this.listaPrecioAlmacen.buscarXAlmacenListaPrecioAlmacen().get("resultado")) {
			intIdListaPrecio = this.listaPrecioAlmacen.getIdListaPrecio();
		}
		this.unidadMedida = new UnidadMedida();
		// Every price row gets the unit of the article itself, unlike the SAP path, where each
		// row's unit comes from its presentation.
		this.unidadMedida.setId(this.articulo.getIdUnidadMedida());
		this.unidadMedida.consultarUnidadMedida("local");
		JSONArray jaPrecio = new JSONArray();
		Iterator<JSONObject> iteratorLP = ((JSONArray) joArticulo.get("listaPrecioArticulo")).iterator();
		while (iteratorLP.hasNext()) {
			JSONObject joFilaLP = iteratorLP.next();
			// Keeps only the rows of the chosen list. For example, if lists 1 and 3 are active and
			// the warehouse maps to list 3, only list 3's price rows remain. A list the article
			// has no prices in carries no "listaPrecio" key and is skipped.
			if ((int) joFilaLP.get("id") == intIdListaPrecio && joFilaLP.get("listaPrecio") != null) {
				Iterator<JSONObject> iteratorLPA = ((JSONArray) joFilaLP.get("listaPrecio")).iterator();
				while (iteratorLPA.hasNext()) {
					JSONObject joFilaLPA = iteratorLPA.next();
					joFilaLPA.put("codigoUnidadMedida", this.unidadMedida.getCodigo());
					jaPrecio.add(joFilaLPA);
				}
			}
		}
		// The nested structure, one row per price list with its prices inside, is replaced by a
		// flat array holding only the chosen list's price rows.
		joArticulo.put("listaPrecioArticulo", jaPrecio);
		String strReferencia = "";
		this.parametro = new Parametro();
		this.parametro.setParametro("idAtributoReferencia");
		this.parametro.consultarParametro();
		this.atributoArticulo = new AtributoArticulo();
		this.atributoArticulo.setIdArticulo(this.articulo.getId());
		JSONObject joResultadoAA = this.atributoArticulo.listarAtributoArticulo();
		if ((boolean) joResultadoAA.get("resultado")) {
			Iterator<JSONObject> iteratorAA = ((JSONArray) joResultadoAA.get("jaResultado")).iterator();
			while (iteratorAA.hasNext()) {
				JSONObject joFila = iteratorAA.next();
				// The attribute id is turned into a String because the parameter value is a
				// String. If several rows match, the last one wins; if none match, the reference
				// stays "".
				if (String.valueOf(joFila.get("idAtributo")).equals(this.parametro.getValor())) {
					strReferencia = (String) joFila.get("valor");
				}
			}
		}
		joArticulo.put("referencia", strReferencia);
		// The local path has no supplier source here, so the key is set empty to match the shape
		// of the SAP answer.
		joArticulo.put("proveedor", "");
		return joArticulo;
	}
}
