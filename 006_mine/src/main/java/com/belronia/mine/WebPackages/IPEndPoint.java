/*
 * Plain holder pairing an IP address with a port, used to address UDP datagrams.
 */
package com.belronia.mine.WebPackages;

import java.net.InetAddress;

public class IPEndPoint {
	public IPEndPoint(InetAddress ipaddress, int port){
		IPAddress = ipaddress;
		Port = port;
	}
	public InetAddress IPAddress;
	public int Port;
	
}
