package com.pos.Pos;

import com.pos.util.LicenciaHostSinc;

import javax.xml.rpc.ServiceException;

import org.json.simple.JSONObject;

/**
 * Localizador del servicio web del host padre (hostPadreWS, puertoPadreWS de /var/lic/serv/host.bin)
 */
public class PosWSServiceLocatorSinc extends PosWSServiceLocator {

    public PosWSServiceLocatorSinc() {
        JSONObject joLicenciaHost = new LicenciaHostSinc().obtenerLicenciaSinc();
        setPosWSPortEndpointAddress("http://" + joLicenciaHost.get("hostPadreWS") + ":" + joLicenciaHost.get("puertoPadreWS") + "/WebService");
    }

    /**
     * The cast holds only when the inherited port implements PosWSSinc, as PosWSPortBindingStub
     * does.
     */
    public PosWSSinc getPosWSPort() throws ServiceException {
        return (PosWSSinc) super.getPosWSPort();
    }
}
