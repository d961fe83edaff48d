/*
 * Axis client for the host web service. Each public method packs its arguments into an Object
 * array, names the matching parameters and hands both to invocar. invocar builds a fresh
 * document/literal wrapped Call against the cached endpoint. The caller then casts the reply back
 * to the Java return type.
 */
package com.pos.Pos;

import javax.xml.namespace.QName;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.constants.Style;
import org.apache.axis.constants.Use;
import org.apache.axis.encoding.XMLType;

/**
 * Cliente Axis 1.4 del servicio PosWSService (document/literal, http://Pos.pos.com/)
 */
public class PosWSPortBindingStub extends org.apache.axis.client.Stub implements PosWSSinc {

    /**
     * Matches the targetNamespace declared by ServicioPos, so operation names built here resolve
     * against that service.
     */
    private static final String NAMESPACE = "http://Pos.pos.com/";

    /**
     * A null service is replaced by a new default Axis Service, and endpointURL becomes the
     * address every later call targets.
     */
    public PosWSPortBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        if (service == null) {
            super.service = new org.apache.axis.client.Service();
        } else {
            super.service = service;
        }
        super.cachedEndpoint = endpointURL;
    }

    /**
     * valores and parametros are paired by index, so valores needs at least as many entries as
     * there are names. An Integer value is declared xsd:int and anything else, null included,
     * xsd:string. For example, suma(2, 3) declares a and b as xsd:int, while WSPos declares
     * programa and json as xsd:string.
     */
    private Object invocar(String operacion, QName tipoRetorno, Object[] valores, String... parametros) throws java.rmi.RemoteException {
        try {
            Call _call = (Call) super._createCall();
            _call.setTargetEndpointAddress(super.cachedEndpoint);
            _call.setOperationStyle(Style.WRAPPED);
            _call.setOperationUse(Use.LITERAL);
            _call.setOperationName(new QName(NAMESPACE, operacion));
            for (int i = 0; i < parametros.length; i++) {
                _call.addParameter(new QName("", parametros[i]),
                        valores[i] instanceof Integer ? XMLType.XSD_INT : XMLType.XSD_STRING, javax.xml.rpc.ParameterMode.IN);
            }
            _call.setReturnType(tipoRetorno);
            _call.setReturnQName(new QName("", "return"));
            return _call.invoke(valores);
        } catch (AxisFault axisFaultException) {
            throw axisFaultException;
        } catch (javax.xml.rpc.ServiceException e) {
            throw new java.rmi.RemoteException("Error creando la llamada a " + operacion, e);
        }
    }

    public String WSPos(String programa, String json) throws java.rmi.RemoteException {
        return (String) invocar("WSPos", XMLType.XSD_STRING, new Object[] { programa, json }, "programa", "json");
    }

    public int suma(int a, int b) throws java.rmi.RemoteException {
        // Casting through Number lets any numeric type Axis deserializes become an int.
        return ((Number) invocar("suma", XMLType.XSD_INT, new Object[] { a, b }, "a", "b")).intValue();
    }

    public boolean muestraEstado() throws java.rmi.RemoteException {
        // No names are passed, so the empty array adds no parameters.
        return (Boolean) invocar("muestraEstado", XMLType.XSD_BOOLEAN, new Object[0]);
    }

    public boolean muestraEstadoSinc() throws java.rmi.RemoteException {
        return (Boolean) invocar("muestraEstadoSinc", XMLType.XSD_BOOLEAN, new Object[0]);
    }
}
