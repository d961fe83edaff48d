/*
 * Remote contract: a call taking a program name and JSON text, integer addition, and a status
 * check.
 */
package com.pos.Pos;

public interface PosWS extends java.rmi.Remote {
    public String WSPos(String programa, String json) throws java.rmi.RemoteException;

    public int suma(int a, int b) throws java.rmi.RemoteException;

    public boolean muestraEstado() throws java.rmi.RemoteException;
}
