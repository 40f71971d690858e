/*
 * Receives a single UDP datagram on a fixed port and passes it to a MineUDPSocket handler on its
 * own thread, in a Begin/End style. Started as a Thread, run calls BeginReceive, which binds the
 * port, blocks for one packet, stores it in a field and marks a new IAsyncResult completed before
 * starting the handler. EndReceive then hands over that stored packet, records its sender in
 * clientEP and clears the field. SendTo sends through the same listening socket, so BeginReceive
 * must have bound it first.
 */
package com.belronia.mine.WebPackages;

import com.belronia.mine.BaseApplication.ExtensionMethods.Extensions;
import com.belronia.mine.EventHandling.IAsyncResult;
import com.belronia.mine.BelroniaMineAPI.MineUDPSocket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class UdpClient extends Thread{
		
	private MineUDPSocket mineudpsocket;
	private boolean initialized;
	private DatagramPacket packet;
	/**
	 * Bound in BeginReceive rather than the constructor, so it stays null until then.
	 */
	public DatagramSocket socket;
	public DatagramSocket sendSocket;
	protected Thread runningThread = null;
	public int Port;
	public InetSocketAddress addr;
	public IPEndPoint clientEP;
	public IAsyncResult ar;
	
	public UdpClient(int port, MineUDPSocket mus) throws SocketException, InterruptedException{
		Port = port;
		mineudpsocket = mus;
		
		addr = new InetSocketAddress(port);
		initialized = false;
		Extensions.debug("Constructed UdpClient.");
	}
	
	public void SendTo(byte[] message, IPEndPoint destination) throws IOException, InterruptedException{
		Extensions.debug("Sending message to " +destination.IPAddress.toString()+":"+destination.Port, 35);
			if (sendSocket == null) sendSocket = new DatagramSocket();
		DatagramPacket packet = new DatagramPacket(message, message.length, destination.IPAddress, destination.Port);
		socket.send(packet);
		Extensions.debug("Finished sending message.", 35);
	}
	
	public void run() {
	    try {
	      synchronized (this) {
	        this.runningThread = Thread.currentThread();
	      }
	      // Only one packet is received per run, and any exception ends the thread without
	      // logging.
	      BeginReceive();

	    } catch (Exception e) {}
	  }
  
	public synchronized void BeginReceive() throws Exception{
		Extensions.debug("Entering BeginReceive.", 35);
		Boolean failed = true;
		
		double startTime = System.currentTimeMillis();
		// Keep retrying until the listening port can be bound
		while (failed)
		{
			try
			{
		    	socket = new DatagramSocket(Port);
				failed = false;
			}
			catch (Exception e)
			{
				Thread.sleep(10);
				failed = true;
			}
		}
		double endTime = System.currentTimeMillis();
		// Example: 250 ms of retries logs 0.25.
		Extensions.debug("Seconds waited between listening: "+(double)(endTime-startTime)/1000, 37);
		ar = new IAsyncResult(this);
		Extensions.debug("Waiting for packet.", 35);
		packet = receivePacket();
		// Set only after receive returns, so the handler never sees an empty packet field.
		ar.IsCompleted = true;
		final IAsyncResult arTemp = ar;
		final UdpClient self = this;
		// BeginReceive and EndReceive both lock this object, so an EndReceive call on the handler
		// thread waits until BeginReceive has returned.
		new Thread(new Runnable(){
			UdpClient client = self;
			IAsyncResult temp = arTemp;
		
		    public void run() {
		        try{
		        	client.mineudpsocket.HandleUDPRequestAsync(temp);
		        }catch(Exception e){Extensions.debug("HandleUDPRequestAsync failed on handler thread in BeginReceive(). errormsg: "+ e.getMessage()); e.printStackTrace();}
		    }
		}).start();
		Extensions.debug("Finishing BeginReceive.", 35);
	}
  
	public synchronized DatagramPacket EndReceive(IAsyncResult ar, IPEndPoint ipe) throws InterruptedException{
		Extensions.debug("Entering EndReceive.");
			// Requires a packet from BeginReceive; once cleared, a second call fails on the null
			// field.
			clientEP = new IPEndPoint(packet.getAddress(), packet.getPort());
			DatagramPacket returnData = packet;
			// Cleared so each packet is handed over once.
			packet = null;
			Extensions.debug("Exiting EndReceive.");
				return returnData;
	}
  
	public DatagramPacket receivePacket() throws IOException, InterruptedException{
		// Datagrams longer than 4096 bytes are truncated, and getLength reports only the bytes
		// kept.
		byte[] buffer = new byte[4096];
		
		// Create a packet
		DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
		Extensions.debug("Waiting to receive packet on port "+Port);
		socket.receive(packet);
		Extensions.debug("Received packet!");
	
		return packet;
	}
	
	public void close(){
	    try{
	      // Closing unblocks a pending receive with an exception that run discards, and a null
	      // socket is ignored here.
	      socket.close();
	    }
	    catch (Exception e){}
	  }

}
