/*
 * Runs a UDP front end for a MineServer: StartUDPListeners opens a DatagramSocket on Port and
 * starts a UdpClient on it. HandleUDPRequestAsync takes an IAsyncResult whose AsyncState is a
 * UdpClient, reads its datagram, starts a fresh UdpClient so the port stays served, and passes the
 * packet to HandleUDPSocketComm. That method hands the bytes to ServerInstance.ProcessBytes and
 * sends back any non-null reply. A shared counter of in-progress handlers lets StopUDPListeners
 * wait for them, and a failure in the receive path triggers a stop followed by a restart.
 */
package com.belronia.mine.BelroniaMineAPI;

import com.belronia.mine.BaseApplication.ExtensionMethods.Extensions;
import com.belronia.mine.EventHandling.IAsyncResult;
import com.belronia.mine.WebPackages.IPEndPoint;
import com.belronia.mine.WebPackages.UdpClient;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

public class MineUDPSocket extends Thread {
	
	private MineServer ServerInstance;
	/**
	 * Number of HandleUDPSocketComm calls in progress, changed only inside synchronized(this);
	 * volatile so the polling loop in StopUDPListeners sees each change.
	 */
	private volatile int _RunningClients = 0; 

    public MineServer getServerInstance() {
        return ServerInstance;
    }

    public void setServerInstance(MineServer serverInstance) {
        ServerInstance = serverInstance;
    }

	public DatagramSocket udpSocket;
	
	public InetAddress IPAddress;
	
	public int Port;
	
	/**
	 * Opens no socket; StartUDPListeners must run before the other methods, since udpSocket stays
	 * null until then.
	 */
	MineUDPSocket(MineServer  instance, InetAddress ipAddress, int port) {
	    IPAddress = ipAddress;
	    Port = port;
	    ServerInstance = instance;
	}
	
	/**
	 * Opens the UDP socket on the configured port, retrying until it succeeds,
	 * and starts a UdpClient listener on it.
	 * 
	 * @throws Exception
	 */
	void StartUDPListeners() throws Exception {
	    Extensions.debug("Reached StartUDPListeners.");
		try {
			
			// A socket is only created when none is open yet, so a stopped server can start again;
			// an open udpSocket is kept as it is.
			Boolean failed = udpSocket == null || udpSocket.isClosed();
			double startTime = System.currentTimeMillis();
			// Retries every 10 ms with no limit, so the call blocks until the port can be bound,
			// for example once a previous socket on it has been released.
			while(failed) {
			    try {
			        udpSocket = new DatagramSocket(Port);
			        failed = false;
			    }catch(Exception e) {
	                Thread.sleep(10);
	                failed = true;
	                Extensions.debug("StartUDPListeners: Failed to create UDP DatagramSocket on Port: " + Port  + "" + "Error: " + e.getMessage());
			    }
			}
			
			
			double endTime = System.currentTimeMillis();
			
			// Both times are milliseconds, so dividing by 1000 gives seconds; a bind that
			// succeeded after 250 ms logs 0.25.
			Extensions.debug("Seconds waited between listening: " + ((endTime - startTime) / 1000), 37);
            
            UdpClient udpClient = new UdpClient(this);
            Extensions.debug("Initialized UDPClient.");
            udpClient.start();

            Extensions.debug("Finished UDPListener.BeginReceive.");
		} catch (Exception ex) {
		    Extensions.debug("Caught (and rethrew) exception at StartUDPListeners.");
			ServerInstance.OnLogException(ex, String.format("MineUDPSocket.StartUDPSockets() IP:%s  Port:%d ", IPAddress, Port));
			throw ex;
		}
		Extensions.debug("Finished StartUDPListeners.");
	}
	
	/**
	 * Closes the UDP socket and waits up to 30 seconds for running clients to finish.
	 * @throws InterruptedException
	 * @throws IOException
	 */
	void StopUDPListeners() throws InterruptedException, IOException {
		try {
		     udpSocket.close();
		     // Each loop pass sleeps one second and lowers Timeout, so the wait lasts at most 30
		     // seconds and ends sooner once the counter drops to 0.
		     int Timeout = 30;
		     while (_RunningClients > 0 && Timeout > 0)
		     {
		    	 Thread.sleep(1000);
		    	 Timeout--;
		     }
		}
		catch (InterruptedException iex) {
		    Extensions.debug("Caught (and rethrew) exception at StopUDPListeners. " + iex.getMessage());
			throw iex;
		}
	}

	 public void HandleUDPSocketComm(DatagramPacket packet, IPEndPoint clientEndPoint, UdpClient udpClient) throws Exception{
	     Extensions.debug("Entered HandleUDPSocketComm", 35);
	        try{
	        	 // The increment comes first inside the try, so the decrement in finally always
	        	 // pairs with it, even when processing throws.
	        	 synchronized (this) { _RunningClients++; }
	        	 
		         byte[] Message = packet.getData();
		         byte[] tempMsg = null;
		         int bytesRead = packet.getLength();
		         // getData returns the whole receive buffer, so it is trimmed to the datagram
		         // length; a 1024-byte buffer holding a 40-byte datagram yields 40 bytes.
		         tempMsg = Arrays.copyOf(Message,bytesRead);
		             try {
		                 byte[] ResponseBuffer = ServerInstance.ProcessBytes(tempMsg);
		                 if (ResponseBuffer != null) {

		                	//Send the response
		                	udpClient.SendTo(ResponseBuffer, clientEndPoint);
		                 }
		             } catch (Exception e) {
		                 ServerInstance.OnLogException(e, "MineUDPSocket.HandleUDPSocketComm(), at ProcessBytes call.");
		             }
    		                 
	     } catch (Exception ex) {
	         Extensions.debug("Caught Exception in lowest catch of HandleUDPSocketComm: " + ex.toString());
	         ServerInstance.OnLogException(ex, "MineUDPSocket.HandleUDPSocketComm(byte[] Message, IPEndPoint clientEndPoint, UdpClient udpListener)");
	         throw ex;
	     }finally{
        	 synchronized (this) { _RunningClients--; }
         }
	     Extensions.debug("Exiting HandleUDPSocketComm.", 35);
	 }

	 public void HandleUDPRequestAsync(IAsyncResult  ar) throws Exception {
	     Extensions.debug("Entered HandleUDPRequestAsync", 35);
		 UdpClient udpClient;
		 DatagramPacket localMsg;
		 IPEndPoint clientEP;
	        try{
	        	udpClient = (UdpClient) ar.AsyncState;
	        	// With no packet the method does nothing, and no replacement listener is started
	        	// from here.
	        	if(udpClient.packet != null){
		            udpSocket.getLocalAddress();
		            udpSocket.getLocalPort();
		            clientEP = new IPEndPoint(new InetSocketAddress(0).getAddress(),0);
		            try {
		            	// After EndReceive, clientEP is replaced with the sender endpoint held by
		            	// udpClient.
		            	localMsg = udpClient.EndReceive(clientEP);
		            	clientEP = udpClient.clientEP;
		            	
		                Extensions.debug("Got localMsg.",35);
		            } catch(Exception ex) {
		                // When the receive fails, this client is closed and a new one is started,
		                // and the message is dropped without processing.
		                Extensions.debug("Caught Exception in upper inner try of HandleUDPRequestAsync: " + ex.toString(), 35);
		                ServerInstance.OnLogException(ex, "MineUDPSocket.HandleUDPRequestAsync(IAsyncResult ar) -> UdpSocket.EndReceiveFrom(ar, ref clientEP)");
		                udpClient.close();
		                UdpClient NewClient = new UdpClient(this);
		                NewClient.start();
		                return; //we should exit the function and let NewClient take over.
		            }        		            
		            
		            try {
		                Extensions.debug("Starting new listener (waiting until port opens)",35);
		                
		                //Open a new UDPClient thread which will wait for new messages on the port.
		                UdpClient NewClient = new UdpClient(this);
		                NewClient.start();
		            }
		            catch (Exception ex)
		            {
		                Extensions.debug("Caught Exception in lower inner try of HandleUDPRequestAsync: " + ex.toString(),35);
		                UdpClient NewClient = new UdpClient(this);
		                NewClient.start();
		            }

		            Extensions.debug("Going to HandleUDPSocketComm", 35);
		
			          //Go and process the current message
		            HandleUDPSocketComm(localMsg, clientEP, udpClient);
	        	}
	    } catch (Exception ex) {
	        Extensions.debug("Caught Exception in outer try of HandleUDPRequestAsync: " + ex.toString(), 35);
	        ServerInstance.OnLogException(ex, "MineUDPSocket.HandleUDPRequestAsync(IAsyncResult ar)");
	        	//Clean up and restart server 
	        StopUDPListeners();
	        StartUDPListeners();
	    }
        Extensions.debug("Exiting HandleUDPRequestAsync.", 35);
	}
}
