package com.pos.Pos;

/**
 * Puerto del servicio web del host padre, visto por la sincronizacion
 */
public interface PosWSSinc extends PosWS {
    public boolean muestraEstadoSinc() throws java.rmi.RemoteException;
}
