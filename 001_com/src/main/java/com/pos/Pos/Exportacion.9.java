package com.pos.Pos;
import com.pos.db.Articulo;
import com.pos.db.CodigoArticulo;
import com.pos.db.DataBase;
import com.pos.db.ItemFactura;
import com.pos.db.Parametro;
import com.pos.db.ProcesoExportacion;
import com.pos.util.ParametrosExterno;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Exportacion extends Thread {
	
	private int idUltimaExportacion = 0;
	
	private String fechaUltimaExportacion;
	
	private boolean procesoActivo = true;
	private String strComentario;
	
	private String strItemConsignacion;
	private int idAtributoConsignacion = 0;
	
	ProcesoExportacion procesoExportacion;
	JSONObject joUltimaExportacion;
	JSONObject joCondicionNuevaExportacion;
	JSONObject joPE;
	JSONObject joCampo;
	JSONObject joTablaPSL;
	JSONObject joParametros;
	JSONObject joResultado;
	JSONObject joCondicion;
	JSONObject joItemFactura;
	JSONArray jaCondicionesNuevaExportacion;
	JSONArray jaCampos;
	JSONArray jaResultado;
	JSONArray jaCondiciones;
	ParametrosExterno parametrosExterno;
	ItemFactura itemFactura;
	Articulo articulo;
	Parametro parametro;
	CodigoArticulo codigoArticulo;
	
	
	private JSONObject actualizarContabilizacionPSL(JSONObject joMEM) {
		parametrosExterno = new ParametrosExterno();
		JSONObject joPE = parametrosExterno.obtenerParametros();
		
		JSONObject joRespuesta = new JSONObject();
		joResultado = new JSONObject();
		joParametros = new JSONObject();
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
		joCampo = new JSONObject();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaConsulta = new JSONArray();
		JSONObject joImpo = new JSONObject();
		JSONObject joConsulta = new JSONObject();
	
		joCampo.put ("campo", "menidentificador");
		joCampo.put ("valor", Integer.toString((Integer) joMEM.get("menidentificador")));
		joCampo.put ("tipo","string");
		jaCamposAccion.add (joCampo);
		
		joCondicion.put ("campo","mencomentario");
		joCondicion.put ("valor", joMEM.get("mencomentario"));
		joCondicion.put ("tipo","string");
		joCondicion.put ("operador", "=");
		jaCondiciones.add(joCondicion);
		joCondicion = new JSONObject();
		joCondicion.put ("campo","menseculine");
		joCondicion.put ("valor", "0");
		joCondicion.put ("tipo","int");
		joCondicion.put ("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joImpo.put ("tabla", "co_movimentra");
		joImpo.put ("camposAccion", jaCamposAccion);
		joImpo.put ("condiciones", jaCondiciones);		
		
		jaConsulta.add(joConsulta);
		
		joParametros.put ("jsonConsulta", jaConsulta);
		joParametros.put ("jsonPrincipal", joImpo);		
		
		
		try {				
			DataBase dataBaseExt = new DataBase ((String) joPE.get("tipoBDExt"), 
				(String) joPE.get("nombreBDExt"), 
				(String) joPE.get("usuarioBDExt"), 
				(String) joPE.get("passwordBDExt"), 
				(String) joPE.get("hostBDExt"), 
				(Integer) joPE.get("puertoBDExt"));
			
			joResultado = dataBaseExt.actualizarExterna(joParametros, true);
			
		} catch (Exception e) {
		}		
		
		if(Boolean.TRUE.equals(joResultado.get("resultado"))) {
			joRespuesta.put("resultado", true);
		}else {
			joRespuesta.put("resultado", false);	
			joRespuesta.put("mensaje", "Error en actualizacion contabilizacion PSL");				
		}
		
		return joRespuesta;		
	}
	
	private JSONObject actualizarImportacionPSL(JSONObject joISE) {
		parametrosExterno = new ParametrosExterno();
		JSONObject joPE = parametrosExterno.obtenerParametros();
		
		JSONObject joRespuesta = new JSONObject();
		joResultado = new JSONObject();
		joParametros = new JSONObject();
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
		joCampo = new JSONObject();
		JSONArray jaCamposAccion = new JSONArray();
		JSONArray jaConsulta = new JSONArray();
		JSONObject joImpo = new JSONObject();
		JSONObject joConsulta = new JSONObject();
	
		joCampo.put ("campo", "iseidentificador");
		joCampo.put ("valor", Integer.toString((Integer) joISE.get("iseidentificador")));
		joCampo.put ("tipo","string");
		jaCamposAccion.add (joCampo);
		
		joCondicion.put ("campo","isecomentario");
		joCondicion.put ("valor", joISE.get("isecomentario"));
		joCondicion.put ("tipo","string");
		joCondicion.put ("operador", "=");
		jaCondiciones.add(joCondicion);
		
		joImpo.put ("tabla", "in_imposalienca");
		joImpo.put ("camposAccion", jaCamposAccion);
		joImpo.put ("condiciones", jaCondiciones);		
		
		jaConsulta.add(joConsulta);
		
		joParametros.put ("jsonConsulta", jaConsulta);
		joParametros.put ("jsonPrincipal", joImpo);		
		
		
		try {				
			DataBase dataBaseExt = new DataBase ((String) joPE.get("tipoBDExt"), 
				(String) joPE.get("nombreBDExt"), 
				(String) joPE.get("usuarioBDExt"), 
				(String) joPE.get("passwordBDExt"), 
				(String) joPE.get("hostBDExt"), 
				(Integer) joPE.get("puertoBDExt"));
			
			joResultado = dataBaseExt.actualizarExterna(joParametros, true);
			
		} catch (Exception e) {
		}		
		
		if(Boolean.TRUE.equals(joResultado.get("resultado"))) {
			joRespuesta.put("resultado", true);
		}else {
			joRespuesta.put("resultado", false);	
			joRespuesta.put("mensaje", "Error en actualizacion importacion PSL");				
		}
		
		return joRespuesta;		
	}
	
	private JSONObject procesarItemFactura (JSONObject joParametros) {
		JSONObject joRespuesta = new JSONObject();
		
		String nombreCaja = (String) joParametros.get("nombreCaja");
		int numeroFactura = (Integer) joParametros.get("numero");
		String isdcontrol = (String) joParametros.get("control");
		
		strItemConsignacion = (String) joParametros.get("itemConsignacion");
		String strTipoDocumento = (String) joParametros.get("tipoDocumento");
		String strPrefijoAlmacen = (String) joParametros.get("prefijoAlmacen");
		
		boolean procesoItemFactura = false;
		
		
		parametrosExterno = new ParametrosExterno();
		joPE = parametrosExterno.obtenerParametros();
		
		// Si el control ya existe en PSL no se vuelve a exportar
		jaCampos = new JSONArray();
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
		joTablaPSL = new JSONObject();
	
		jaCampos.add ("isecontrol");
		joCondicion.put ("campo","isecontrol");
		joCondicion.put ("valor", isdcontrol);
		joCondicion.put ("tipo", "string");
		joCondicion.put ("operador", "=");
		jaCondiciones.add(joCondicion);	
		
		joResultado = consultarTablaPSL (jaCampos, jaCondiciones, "in_imposalienca");
		
		if((Boolean) joResultado.get("resultado")) {						
			joRespuesta = new JSONObject();
			joRespuesta.put("resultado", false);
			
			return joRespuesta;			
		}
		
		jaCampos = new JSONArray();
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
	
		jaCampos.add ("tsecontrol");
		joCondicion.put ("campo","tsecontrol");
		joCondicion.put ("valor", isdcontrol);
		joCondicion.put ("tipo", "string");
		joCondicion.put ("operador", "=");
		jaCondiciones.add(joCondicion);	
		
		joResultado = consultarTablaPSL (jaCampos, jaCondiciones, "in_trassalienca");
		
		if((Boolean) joResultado.get("resultado")) {						
			joRespuesta = new JSONObject();
			joRespuesta.put("resultado", false);
			
			return joRespuesta;			
		}
		
		boolean blnAcumulaItemPSL = false;
		parametro = new Parametro();
		parametro.setParametro("itemAcumuladoExportacionFactura");
		parametro.consultarParametro();
		if(parametro.getValor().equals("true")) {
			blnAcumulaItemPSL = true;
		}
		
		itemFactura = new ItemFactura();
		itemFactura.setIdCaja((Integer) joParametros.get("idCaja"));
		itemFactura.setNumero ((Integer) joParametros.get("numero"));
		itemFactura.setItemConsignacion(strItemConsignacion);
		itemFactura.setIdAtributoConsignacion(idAtributoConsignacion);
		if(blnAcumulaItemPSL) {
			joResultado = itemFactura.listarAcumuladoItemFacturaTipo();
		}else {
			joResultado = itemFactura.listarItemFacturaTipo();
		}
		
		if((Boolean) joResultado.get("resultado")) {
			jaResultado = (JSONArray) joResultado.get("jsonResultado");			
			Iterator<JSONObject> joIterator = jaResultado.iterator();
			int intSecuencia = 1;
			while (joIterator.hasNext()) {
				JSONObject joIF = joIterator.next();
	
				codigoArticulo = new CodigoArticulo ();
				codigoArticulo.setCodigo ((String)joIF.get("codigoArticulo"));		
				int intIdArticulo = codigoArticulo.buscarIdArticulo();
				System.err.println("lpq -- antes de confirmar si psl o sapiens");
				if (intIdArticulo > 0) {
					
					System.err.println("lpq -- en psl");
					
					articulo = new Articulo();
					articulo.setId(intIdArticulo);
					articulo.consultarArticulo();
					
					if(consultarArticuloAlmacen (strPrefijoAlmacen, articulo.getCodigo())) {
							
						String isdcompania = "01";
						String isdtipodocu = strTipoDocumento;
						String isdtipocons = strTipoDocumento;
						
						String isdconsecutivo = "1";
						
						String isdcodiitem = articulo.getCodigo();
						double isdcantump = (Double) joIF.get("cantidadUnidadMedida");	
						
						System.out.println("lpq - caja: " + nombreCaja + " - fac: " + numeroFactura);
								
						String isdobservaciones = strComentario;	
						
						JSONArray jaCamposAccion = new JSONArray();
						JSONArray jaAcciones = new JSONArray();	
						JSONArray jaConsulta = new JSONArray();						
						
						joCampo = new JSONObject();
						jaCampos = new JSONArray();
						joParametros = new JSONObject();
						joCondicion = new JSONObject();
						jaCondiciones = new JSONArray();
						joItemFactura = new JSONObject();						
						
						joCampo.put ("campo", "isdcompania");
						joCampo.put ("valor",isdcompania);
						joCampo.put ("tipo","string");					
						jaCamposAccion.add (joCampo);	
						
						joCampo = new JSONObject();
						joCampo.put ("campo", "isdcontrol");
						joCampo.put ("valor",isdcontrol);
						joCampo.put ("tipo","string");					
						jaCamposAccion.add (joCampo);	
						
						joCampo = new JSONObject();
						joCampo.put ("campo", "isdtipodocu");
						joCampo.put ("valor",isdtipodocu);
						joCampo.put ("tipo","string");					
						jaCamposAccion.add (joCampo);							
						
						joCampo = new JSONObject();
						joCampo.put ("campo", "isdtipocons");
						joCampo.put ("valor",isdtipocons);
						joCampo.put ("tipo","string");					
						jaCamposAccion.add (joCampo);	
						
						joCampo = new JSONObject();
						joCampo.put ("campo", "isdconsecutivo");
						joCampo.put ("valor",isdconsecutivo);
						joCampo.put ("tipo","string");					
						jaCamposAccion.add (joCampo);							
						
						joCampo = new JSONObject();
						joCampo.put ("campo", "isdsecuencia");
						joCampo.put ("valor",Integer.toString(intSecuencia));
						joCampo.put ("tipo","int");					
						jaCamposAccion.add (joCampo);		
						
						joCampo = new JSONObject();
						joCampo.put ("campo", "isdcodiitem");
						joCampo.put ("valor",isdcodiitem);
						joCampo.put ("tipo","string");					
						jaCamposAccion.add (joCampo);						
						
						
						joCampo = new JSONObject();
						joCampo.put ("campo", "isdcantump");
						joCampo.put ("valor",Double.toString(isdcantump));
						joCampo.put ("tipo","string");					
						jaCamposAccion.add (joCampo);					
						
							
						joCampo = new JSONObject();
						joCampo.put ("campo", "isdobservaciones");
						joCampo.put ("valor",isdobservaciones);
						joCampo.put ("tipo","string");					
						jaCamposAccion.add (joCampo);	
						
						joItemFactura.put ("tabla","in_imposalideta");
						joItemFactura.put ("camposAccion", jaCamposAccion);					
						joItemFactura.put ("retornaId", false);
						
						jaAcciones.add(joItemFactura);
						
						joParametros.put ("jsonConsulta", jaConsulta);						
						joParametros.put ("jsonPrincipal", jaAcciones);		
						
						
						
						try {				
							DataBase dataBaseExt = new DataBase ((String) joPE.get("tipoBDExt"), 
								(String) joPE.get("nombreBDExt"), 
								(String) joPE.get("usuarioBDExt"), 
								(String) joPE.get("passwordBDExt"), 
								(String) joPE.get("hostBDExt"), 
								(Integer) joPE.get("puertoBDExt"));
							
							joResultado = dataBaseExt.grabarExterna(joParametros, true);
								
								System.out.println("lpq - joRespuesta procesarItemFactura: " + joResultado.toString());
							
						} catch (Exception e) {
							e.printStackTrace();
							
							joRespuesta.put("resultado",false);			
							joRespuesta.put("mensaje","Error grabando");			
							joRespuesta.put("codigoDB","5");					
							
							procesoItemFactura = false;
						}		
							
						if((Boolean) joResultado.get("resultado")) {					
							
							joRespuesta.put("resultado",true);
							procesoItemFactura = true;
							
						}else {					
							joRespuesta.put("resultado",false);			
							joRespuesta.put("mensaje","Error grabando");			
							joRespuesta.put("codigoDB", joResultado.get("codigoDB"));
							procesoItemFactura = false;
						}
						
						itemFactura.setEstadoExportacion("psl");
						
					}else {
						System.err.println("lpq -- en sapiens");					
						itemFactura.setEstadoExportacion("sapiens");
					}
				}else {
					System.err.println("lpq -- en sapiens");
					
					itemFactura.setEstadoExportacion("sapiens");				
				}
	
				if(blnAcumulaItemPSL) {
					itemFactura.setIdArticulo((Integer) joIF.get("idArticulo"));
					itemFactura.actualizarEstadoExportacionXArticuloItemFactura();
				}else {
					itemFactura.setItem((Integer) joIF.get("item"));					
					itemFactura.actualizarEstadoExportacionItemFactura();
				}
	
				intSecuencia++;		
			}
			
			joRespuesta = new JSONObject();
			joRespuesta.put("resultado", procesoItemFactura);
			
			return joRespuesta;	
			
		}else {
			
			joRespuesta = new JSONObject();
			joRespuesta.put("resultado", false);
			
			return joRespuesta;	
			
		}
		
	}
	
	private JSONObject consultarTablaPSL (String strCampo, String isdcontrol, String strTabla) {
		
		
		JSONObject joRespuesta = new JSONObject();
		
		jaCampos = new JSONArray();
		joCondicion = new JSONObject();
		jaCondiciones = new JSONArray();
		joParametros = new JSONObject();
		joTablaPSL = new JSONObject();
		
		System.err.println("lpq - ........ Llega a consultar tabla PSL: " + strTabla + "  .. Campo: " + strCampo + " --isecontrol: " + isdcontrol);
		
		jaCampos.add (strCampo);
		
		joCondicion.put ("campo",strCampo);
		joCondicion.put ("valor", isdcontrol);
		joCondicion.put ("tipo", "string");
		joCondicion.put ("operador", "=");
		jaCondiciones.add(joCondicion);	
		
		joParametros.put ("tabla", strTabla);
		joParametros.put ("campos", jaCampos);
		joParametros.put ("condiciones", jaCondiciones);
		
		joTablaPSL.put ("accion", "consultar");
		joTablaPSL.put ("jsonParametros", joParametros);		
		
		try {				
			DataBase dataBaseExt = new DataBase ((String) joPE.get("tipoBDExt"), 
				(String) joPE.get("nombreBDExt"), 
				(String) joPE.get("usuarioBDExt"), 
				(String) joPE.get("passwordBDExt"), 
				(String) joPE.get("hostBDExt"), 
				(Integer) joPE.get("puertoBDExt"));
			
			joResultado = dataBaseExt.consultar(joParametros, true);
			
			System.out.println("lpq - joRespuesta consulta existencia tabla: " + joResultado.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
			
			joRespuesta.put("resultado",false);			
			joRespuesta.put("mensaje","Error en web service");			
			joRespuesta.put("codigoDB","5");					
			
			return joRespuesta;
		}				
		
		if((Boolean) joResultado.get("resultado")) {						
			
			joRespuesta = new JSONObject();
			
			joRespuesta.put("resultado",true);
			
			return joRespuesta;
		}else {					
			
			joRespuesta.put("resultado",false);
			
			return joRespuesta;
		}		
		
		
	}
	
	private JSONObject consultarTablaPSL (JSONArray jaCampos, JSONArray jaCondiciones, String strTabla) {
		
		
		JSONObject joRespuesta = new JSONObject();
		
		joParametros = new JSONObject();
		joTablaPSL = new JSONObject();
		
		joParametros.put ("tabla", strTabla);
		joParametros.put ("campos", jaCampos);
		joParametros.put ("condiciones", jaCondiciones);
		
		joTablaPSL.put ("accion", "consultar");
		joTablaPSL.put ("jsonParametros", joParametros);						
		
		System.err.println("lpq - ........ Llega a consultar tabla PSL: " + joTablaPSL);
		
		try {				
			DataBase dataBaseExt = new DataBase ((String) joPE.get("tipoBDExt"), 
				(String) joPE.get("nombreBDExt"), 
				(String) joPE.get("usuarioBDExt"), 
				(String) joPE.get("passwordBDExt"), 
				(String) joPE.get("hostBDExt"), 
				(Integer) joPE.get("puertoBDExt"));
			
			joResultado = dataBaseExt.consultar(joParametros, true);
			
			System.out.println("lpq - joRespuesta consulta existencia tabla: " + joResultado.toString());
			
		} catch (Exception e) {
			e.printStackTrace();
			
			joRespuesta.put("resultado",false);			
			joRespuesta.put("mensaje","Error en web service");			
			joRespuesta.put("codigoDB","5");					
			
			return joRespuesta;
		}				
		
		if((Boolean) joResultado.get("resultado")) {						
			
			joRespuesta = new JSONObject();
			
			joRespuesta.put("resultado",true);
			
			return joRespuesta;
		}else {					
			
			joRespuesta.put("resultado",false);
			
			return joRespuesta;
		}		
		
		
	}	
	
	
	public JSONObject actualizarEstadoItemFacturaSapiens (JSONObject joParametros) {
		JSONObject joRespuesta = new JSONObject();
		
			System.err.println("lpq -- Llega a actualizar items de sapiens");
			
			itemFactura = new ItemFactura();
			itemFactura.setIdCaja((Integer) joParametros.get("idCaja"));
			itemFactura.setNumero ((Integer) joParametros.get("numero"));
			
			String strPrefijoAlmacen = (String) joParametros.get("prefijoAlmacen");
			
			joResultado = itemFactura.listarItemFactura();
			
			if((Boolean) joResultado.get("resultado")) {
				System.err.println("lpq -- va a procesar ItemFacturaSapiens los de sapiens");
				
				jaResultado = (JSONArray) joResultado.get("jsonResultado");			
				Iterator<JSONObject> joIterator = jaResultado.iterator();
				while (joIterator.hasNext()) {
					System.out.println("lpq - va a procesar articulo.......................................");
					JSONObject joIF = joIterator.next();
					
					itemFactura.setItem((Integer) joIF.get("item"));
		
					codigoArticulo = new CodigoArticulo ();
					codigoArticulo.setIdArticulo((Integer) joIF.get("idArticulo"));
					codigoArticulo.setCodigo ((String)joIF.get("codigoArticulo"));		
					int intIdArticulo = codigoArticulo.buscarIdArticulo();
					
					if (intIdArticulo > 0) {
						articulo = new Articulo();
						articulo.setId(intIdArticulo);
						articulo.consultarArticulo();
						
						if(consultarArticuloAlmacen (strPrefijoAlmacen, articulo.getCodigo())) {
							System.err.println("lpq -- es de psl");
						}else {
							System.err.println("lpq -- es de sapiens");
							itemFactura.setEstadoExportacion("sapiens");						
							itemFactura.actualizarEstadoExportacionItemFactura();
						}
						
					}else {
						System.err.println("lpq -- es de sapiens");
						itemFactura.setEstadoExportacion("sapiens");	
						itemFactura.actualizarEstadoExportacionItemFactura();
					}					
					
				}
			}
			
			joRespuesta.put("resultado",true);
			
		return joRespuesta;	
	}
	
	private void obtenerUltimaExportacion() {		
		parametrosExterno = new ParametrosExterno();		
		joPE = parametrosExterno.obtenerParametros();	
		
		if((Boolean) joPE.get("resultado")) {
			joUltimaExportacion = procesoExportacion.obtenerUltimaExportacion();			
			if((Boolean) joUltimaExportacion.get("resultado")) {				
				
				if((Integer) joUltimaExportacion.get("id") > 0) {
					fechaUltimaExportacion = ((String)joUltimaExportacion.get("fecha")).replaceAll("-", "");
					
					joCondicionNuevaExportacion = new JSONObject();
					
					joCondicionNuevaExportacion.put ("campo","it.eobfecha");
					joCondicionNuevaExportacion.put ("valor", fechaUltimaExportacion);
					joCondicionNuevaExportacion.put ("tipo", "date");
					joCondicionNuevaExportacion.put ("operador", ">");
					
					jaCondicionesNuevaExportacion.add(joCondicionNuevaExportacion);	
					
				}else {
					fechaUltimaExportacion = "";
				}
				
				idUltimaExportacion = (Integer) joUltimaExportacion.get("id");
			}else {
				procesoActivo = false;					
			}
		}

	}

}
