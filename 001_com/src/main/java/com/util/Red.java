/*
 * Lists the host's network interfaces and their addresses through java.net.NetworkInterface.
 * getIpAddress joins every address of one interface with semicolons, getLocalAddress joins the
 * site-local addresses of all interfaces, and getInformacionRed builds a JSON object with the host
 * name and hardware address for each site-local address. The methods share no state and can be
 * called in any order; caught exceptions are printed and whatever was gathered so far is returned.
 */
package com.util;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Red {
	
	/**
	 * NetworkInterface.getByName looks up an interface name, not a host name; an unknown name
	 * yields null, and the resulting exception is caught, so the method returns null, as it also
	 * does for an interface without addresses.
	 */
	public String getIpAddress(String host) {
		NetworkInterface niInterfaces = null;
		String strIps = null;
		try {
			niInterfaces = NetworkInterface.getByName(host);
			Enumeration<InetAddress> iAddress = niInterfaces.getInetAddresses();
			while (iAddress.hasMoreElements()) {
				String strAddress = iAddress.nextElement().toString();
				strAddress = strAddress.replace("/", "");
				strIps = strIps == null ? strAddress : strIps + ";" + strAddress;
			}//END while
		} catch (Exception e) {
			e.printStackTrace();
		}//END try-catch
		return strIps;
	}//END getIpAddress
	
	public static String getLocalAddress() {
		String strIFaces = "";
		// The separator stays empty until the first match, so the result has no leading ";" and is
		// "" when no site-local address exists.
		String strSeparador = "";
		
		try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface iface = interfaces.nextElement();
                
                for(InterfaceAddress direccion : iface.getInterfaceAddresses() ) {
                	if(direccion.getAddress().isSiteLocalAddress()) {
                		strIFaces += strSeparador + direccion.getAddress().toString().replace("/", "") ;
                		strSeparador = ";";
                	}//END if
                }//END for
            }//END while
            
            return strIFaces;
        } catch (SocketException e) {
            e.printStackTrace();
        }//END try catch
		
		return strIFaces;
	}//END getLocalAddress
	
	@SuppressWarnings("unchecked")
	public static JSONObject getInformacionRed() {
		JSONObject joRed = new JSONObject();
		JSONArray jaRed = new JSONArray();
		
		String strIFaces = "";
		String strSeparador = "";
		
		try {
            Enumeration<NetworkInterface> niIface = NetworkInterface.getNetworkInterfaces();
            while (niIface.hasMoreElements()) {
            	// Reset per interface; it only numbers addresses in the debug output.
            	int j = 0;
                NetworkInterface iface = niIface.nextElement();
                
                for(InterfaceAddress ifaAddress : iface.getInterfaceAddresses()) {
                	System.out.println("lpq - for: " + j);
                	
                	if(ifaAddress.getAddress().isSiteLocalAddress()) {
                		JSONObject joIface = new JSONObject();
                		
                		joIface.put("ip", ifaAddress.getAddress().getHostName());
                		
                		StringBuilder sbMac = new StringBuilder();
                		
                		try {
							InetAddress iaIP = ifaAddress.getAddress();
							System.out.println("Current IP address : " + iaIP.toString());

							NetworkInterface niNetwork = NetworkInterface.getByInetAddress(iaIP);
							byte[] byMac = niNetwork.getHardwareAddress();
							System.out.print("Current MAC address : ");

							for (int i = 0; i < byMac.length; i++) {
								// Each byte becomes two uppercase hex digits, with colons only
								// between bytes, e.g. 0x0A,0x1B gives "0A:1B".
								sbMac.append(String.format("%02X%s", byMac[i], (i < byMac.length - 1) ? ":" : ""));
							}//END for
							System.out.println(sbMac.toString());
						} catch (SocketException e) {
							e.printStackTrace();
						}//END try-catch
                		
                		// If the lookup threw a SocketException, the entry still gets an empty
                		// "mac".
                		joIface.put("mac", sbMac.toString());
                		jaRed.add(joIface);
                		
                		strIFaces += strSeparador + ifaAddress.getAddress().toString().replace("/", "") + "-";
                		ifaAddress.getAddress();
                		strIFaces += InetAddress.getAllByName(ifaAddress.getAddress().getHostName());
                		strIFaces += " - " + "hostname: " + ifaAddress.getAddress().getHostName();
			    		strSeparador = "\n";
                	}//END if
                	j++;
                }//END for
                
            }//END while
            
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
			e.printStackTrace();
		}//END try catch
		
		// The flag is true even when an exception ended the scan early; "red" then holds only
		// entries added before it.
		joRed.put("resultado", true);
		joRed.put("red", jaRed);
	
		return joRed;
	}//END getInformacionRed
}//END class Red
