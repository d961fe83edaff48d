package com.pos.Apl;

import com.pos.util.LicenciaHost;

import java.util.concurrent.Executors;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import org.json.simple.JSONObject;

/**
 * Servicio web del host (PosWSService, puerto PosWSPort): WSPos reparte cada programa por HiloPos
 * y devuelve su respuesta como texto JSON. Se publica en http://IP:puerto/WebService de /var/LicHost.bin
 */
@WebService(name = "PosWS", serviceName = "PosWSService", portName = "PosWSPort", targetNamespace = "http://Pos.pos.com/")
public class ServicioPos {

	@WebMethod(operationName = "WSPos")
	public String WSPos(@WebParam(name = "programa") String programa, @WebParam(name = "json") String json) {
		JSONObject joRespuesta = new HiloPos().distribuirPos(programa, json);
		return joRespuesta == null ? null : joRespuesta.toJSONString();
	}

	@WebMethod
	public int suma(@WebParam(name = "a") int a, @WebParam(name = "b") int b) {
		return a + b;
	}

	@WebMethod
	public boolean muestraEstado() {
		return true;
	}

	@WebMethod
	public boolean muestraEstadoSinc() {
		return true;
	}

	public static Endpoint publicar() {
		JSONObject joLicenciaHost = new LicenciaHost().obtenerLicencia();
		String strDireccion = "http://" + joLicenciaHost.get("IP") + ":" + joLicenciaHost.get("puerto") + "/WebService";
		System.out.println("lpq - publicando servicio web en " + strDireccion);
		Endpoint endpoint = Endpoint.create(new ServicioPos());
		// las clases de datos del host tambien consultan por este mismo servicio: atiende en paralelo
		endpoint.setExecutor(Executors.newCachedThreadPool());
		endpoint.publish(strDireccion);
		return endpoint;
	}

	public static void main(String[] args) {
		publicar();
	}
}
