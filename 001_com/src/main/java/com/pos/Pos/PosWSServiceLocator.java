/*
 * Resolves the PosWS SOAP endpoint and hands out Apache Axis binding stubs aimed at it. One string
 * field holds the endpoint URL. The no-argument and boolean constructors fill it from licence
 * data, either the LicenciaCaja keys or the LicenciaHost parent-host keys, while the
 * EngineConfiguration and WSDL constructors leave it unset. The setEndpointAddress methods can
 * replace it later. getPosWSPort and getPort read the field each time they build a stub, so an
 * address change affects only stubs created afterwards.
 */
package com.pos.Pos;

import com.pos.util.LicenciaCaja;
import com.pos.util.LicenciaHost;

import java.net.MalformedURLException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.EngineConfiguration;
import org.apache.axis.client.Service;
import org.apache.axis.client.Stub;
import org.json.simple.JSONObject;

public class PosWSServiceLocator extends Service implements PosWSService {

    // Use para conectarse a la CAJA
    public PosWSServiceLocator() {
        // The licence is read during construction, so any exception from reading it or from a
        // missing key is thrown out of the constructor itself.
        this.PosWSPort_address = obtenerAdress();
    }

    // Decide si se conecta al almacen (host padre) o a la caja
    public PosWSServiceLocator(boolean blnConexionAlmacen) {
        if (blnConexionAlmacen) {
            // true selects the parent host's licence keys; false falls back to the same path as
            // the no-argument constructor.
            this.PosWSPort_address = obtenerAdressAlmacen();
        } else {
            this.PosWSPort_address = obtenerAdress();
        }
    }

    public PosWSServiceLocator(EngineConfiguration config) {
        super(config);
    }

    public PosWSServiceLocator(String wsdlLoc, QName sName) throws ServiceException {
        super(wsdlLoc, sName);
    }

// Use to get a proxy class for PosWSPort
    private String PosWSPort_address;

    public String getPosWSPortAddress() {
        return PosWSPort_address;
    }

// The WSDD service name defaults to the port name.
    private String PosWSPortWSDDServiceName = "PosWSPort";

    public String getPosWSPortWSDDServiceName() {
        return PosWSPortWSDDServiceName;
    }

    public void setPosWSPortWSDDServiceName(String name) {
        PosWSPortWSDDServiceName = name;
    }

    public PosWS getPosWSPort() throws ServiceException {
        java.net.URL endpoint;
        try {
            // A malformed stored address is rethrown as ServiceException instead of a
            // MalformedURLException.
            endpoint = new java.net.URL(PosWSPort_address);
        } catch (MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getPosWSPort(endpoint);
    }

    public PosWS getPosWSPort(java.net.URL portAddress) throws ServiceException {
        try {
            PosWSPortBindingStub _stub = new PosWSPortBindingStub(portAddress, this);
            _stub.setPortName(getPosWSPortWSDDServiceName());
            return _stub;
        } catch (org.apache.axis.AxisFault e) {
            // An AxisFault while building the stub is swallowed and this returns null, so callers
            // of either getPosWSPort overload must check the result for null.
            return null;
        }
    }

    public void setPosWSPortEndpointAddress(String address) {
        PosWSPort_address = address;
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // Only PosWS or an interface extending it gets a stub. Any failure here, including a
            // bad stored URL, is wrapped in ServiceException.
            if (PosWS.class.isAssignableFrom(serviceEndpointInterface)) {
                PosWSPortBindingStub _stub = new PosWSPortBindingStub(new java.net.URL(PosWSPort_address), this);
                _stub.setPortName(getPosWSPortWSDDServiceName());
                return _stub;
            }
        } catch (Throwable t) {
            throw new ServiceException(t);
        }
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        String inputPortName = portName.getLocalPart();
        // The known port name goes through getPosWSPort and may yield null. Any other name builds
        // a stub for the interface and then renames it to the caller's full QName.
        if ("PosWSPort".equals(inputPortName)) {
            return getPosWSPort();
        } else {
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://Pos.pos.com/", "PosWSService");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // The set is built lazily on first call and then reused; it only ever holds the single
        // PosWSPort QName.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("http://Pos.pos.com/", "PosWSPort"));
        }
        return ports.iterator();
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    @SuppressWarnings("unchecked")
    public void setEndpointAddress(String portName, String address) throws ServiceException {

        // Only the exact local name "PosWSPort" is accepted; any other name, including a
        // differently cased one, throws.
        if ("PosWSPort".equals(portName)) {
            setPosWSPortEndpointAddress(address);
        } else { // Unknown Port Name
            throw new ServiceException(" Cannot set Endpoint Address for Unknown Port" + portName);
        }
    }

    /**
     * Set the endpoint address for the specified port name.
     */
    @SuppressWarnings("unchecked")
    public void setEndpointAddress(javax.xml.namespace.QName portName, String address) throws javax.xml.rpc.ServiceException {
        // Only the local part is passed on, so the QName's namespace plays no part in matching.
        setEndpointAddress(portName.getLocalPart(), address);
    }

    public String obtenerAdress() {

        
    LicenciaCaja licenciaCaja = new LicenciaCaja();
     
        
        JSONObject joLicenciaCaja = new JSONObject();
    joLicenciaCaja = licenciaCaja.obtenerLicenciaCaja();
       
        String adress = null;
        String IPWS = (String) joLicenciaCaja.get("IPWS");
        // puertoWS must be stored as an Integer. A missing key fails when unboxing, and a value of
        // another type fails the cast.
        Integer puertoWS = ((Integer) joLicenciaCaja.get("puertoWS")).intValue();

        adress = "http://" + IPWS + ":" + puertoWS + "/WebService";

        return adress;
    }
	
    public String obtenerAdressAlmacen() {

        LicenciaHost licenciaHost = new LicenciaHost();
        JSONObject joLicenciaHost = new JSONObject();
        joLicenciaHost = licenciaHost.obtenerLicencia();

        String adress = null;
        String hostPadreWS = (String) joLicenciaHost.get("hostPadreWS");
        // puertoPadreWS must also be an Integer; a missing value fails on auto-unboxing to int.
        int puertoPadreWS = (Integer) joLicenciaHost.get("puertoPadreWS");

        adress = "http://" + hostPadreWS + ":" + puertoPadreWS + "/WebService";

        return adress;
    }
    
}
