/*
 * Parses a JSON request string into an "accion" name and a "jsonParametros" object, then routes it
 * by program name and action to a warehouse, article, security or generic database operation.
 * Operation branches return their callee's JSON result directly, while "general" branches store it
 * in joResultado for the final return. A request whose JSON cannot be parsed yields null instead
 * of an object.
 */
package com.pos.Apl;

import com.pos.db.DataBase;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class HiloPos{
	public JSONObject distribuirPos(String programa, String json){
		JSONObject joJson = new JSONObject();
		JSONObject joParametros = new JSONObject();
		JSONObject joResultado = new JSONObject();
		// Only the "general" branch uses this DataBase instance.
		DataBase db = new DataBase();
		
		System.out.println("lpq - json: " + json);
		
		String accion = null;
		try {
			joJson = (JSONObject) new JSONParser().parse(json);
			joParametros = (JSONObject) joJson.get("jsonParametros");
			accion = (String) joJson.get("accion");
			System.out.println("lpq - hilo: joParametros: " + joParametros.toString());
		} catch (ParseException e1) {
			System.out.println("lpq - json: " + json);
			e1.printStackTrace();
			return null;
		}
		
		
		// Switching on a null String throws NullPointerException, so programa must be non-null,
		// and accion must be present for every program except "articulo".
		switch (programa) {
		case "operaciones":
			switch (accion) {
			case "consultarXNombreAlmacen":
				OperacionesAlmacen operacionesAlmacen = new OperacionesAlmacen();
				return operacionesAlmacen.consultarXNombreAlmacen(joParametros);
			case "consultarAlmacen":
				operacionesAlmacen = new OperacionesAlmacen();
				return operacionesAlmacen.consultarAlmacen(joParametros);
			case "listarAlmacen": 
				operacionesAlmacen = new OperacionesAlmacen();
				return operacionesAlmacen.listarAlmacen(joParametros);
			case "consultarPrecioArticulo":
				return new OperacionesArticulo(joParametros, accion).consultarPrecioArticulo(joParametros);
			}
			// An unmatched action here leaves the switch and returns the empty joResultado.
			break;
		case "seguridad": 
			switch (accion) {
			case "solicitarToken":
				Seguridad seguridad = new Seguridad();
				return seguridad.solicitarToken(joParametros);
			case "validarUsuario":
				System.out.println("lpq - llega a validar usuario");
				seguridad = new Seguridad();
				return seguridad.validarUsuario(joParametros);
			}
			break;
		case "articulo": 
			OperacionesArticulo operacionesArticulo;
			// No action switch here: accion goes to the constructor, and registrarOperacion
			// returns its result.
			operacionesArticulo = new OperacionesArticulo(joParametros, accion);
			return operacionesArticulo.registrarOperacion();
		case "general":
			switch (accion) {
			case "listarTablaUnion": 
				joResultado = db.listarTablaUnion(joParametros);
				break;
			case "grabar":
				joResultado = db.grabarGeneral(joParametros, true);
				break;
			case "consultar": 
				joResultado =db.consultar(joParametros, true);
				break;
			case "actualizar":
				joResultado = db.actualizarGeneral(joParametros, true);
				break;
			case "listarTabla":
				joResultado = db.listarTabla(joParametros);
				break;
			case "eliminar":
				joResultado = db.eliminarRegistro(joParametros, true);
				break;
			case "contar":
				// The count is wrapped into a result object here, with "resultado" set to true.
				int totalRegitros = db.contarRegistros(joParametros, true);
				joResultado.put("resultado", true);
				joResultado.put("totalRegistros", totalRegitros);
				break;
			case "actualizarFechaExportacion":
				System.err.println("lpq - en actualizarFechaExportacion: " + joParametros.toString());
				joResultado = db.actualizarFechaExportacion(joParametros, true);
				break;
			case "ejecutarPaquete":
				joResultado = db.ejecutarPaquete(joParametros);
				break;
			}
		break;
		}
		// An unknown program or action returns the empty object created at the start.
		return joResultado;
	}	
}
