/*
 * JAX-RPC service that hands out PosWS ports, either at its configured address or at a given URL.
 */
package com.pos.Pos;

public interface PosWSService extends javax.xml.rpc.Service {
    public String getPosWSPortAddress();

    public com.pos.Pos.PosWS getPosWSPort() throws javax.xml.rpc.ServiceException;

    public com.pos.Pos.PosWS getPosWSPort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
