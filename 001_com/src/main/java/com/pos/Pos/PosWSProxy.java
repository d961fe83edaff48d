/*
 * Wraps a PosWS stub obtained from the service locator and keeps its endpoint address in step with
 * a local field. Construction builds the stub, and each remote call first rebuilds it if it is
 * still null, then delegates to it.
 */
package com.pos.Pos;

public class PosWSProxy implements com.pos.Pos.PosWS {
  private String _endpoint = null;
  private com.pos.Pos.PosWS posWS = null;
  
  public PosWSProxy() {
    _initPosWSProxy();
  }
  
  public PosWSProxy(String endpoint) {
    _endpoint = endpoint;
    _initPosWSProxy();
  }
  
  private void _initPosWSProxy() {
    try {
      posWS = (new com.pos.Pos.PosWSServiceLocator()).getPosWSPort();
      if (posWS != null) {
        // A caller-supplied endpoint overrides the stub's address; otherwise the stub's default
        // address is read back so getEndpoint reports it.
        if (_endpoint != null)
          ((javax.xml.rpc.Stub)posWS)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
        else
          _endpoint = (String)((javax.xml.rpc.Stub)posWS)._getProperty("javax.xml.rpc.service.endpoint.address");
      }
      
    }
    catch (javax.xml.rpc.ServiceException serviceException) {}
  }
  
  public String getEndpoint() {
    return _endpoint;
  }
  
  public void setEndpoint(String endpoint) {
    _endpoint = endpoint;
    // If no stub exists yet, the stored address still takes effect when initialization later
    // builds one.
    if (posWS != null)
      ((javax.xml.rpc.Stub)posWS)._setProperty("javax.xml.rpc.service.endpoint.address", _endpoint);
    
  }
  
  public com.pos.Pos.PosWS getPosWS() {
    if (posWS == null)
      _initPosWSProxy();
    return posWS;
  }
  
  public String WSPos(String programa, String json) throws java.rmi.RemoteException{
    if (posWS == null)
      _initPosWSProxy();
    return posWS.WSPos(programa, json);
  }
  
  public int suma(int a, int b) throws java.rmi.RemoteException{
    if (posWS == null)
      _initPosWSProxy();
    return posWS.suma(a, b);
  }
  
  public boolean muestraEstado() throws java.rmi.RemoteException{
    if (posWS == null)
      _initPosWSProxy();
    return posWS.muestraEstado();
  }
  
  
}
