/*
 * Runs the UDP side for a MineServer on a single port. StartUDPListeners binds a DatagramSocket,
 * retrying until the bind succeeds, and starts a UdpClient receiver that is handed this object.
 * When a receive completes, HandleUDPRequestAsync takes the datagram from the receiver, starts a
 * fresh receiver and hands the datagram to HandleUDPSocketComm. That method trims the bytes, calls
 * ServerInstance.ProcessBytes and sends any reply back to the sender. StopUDPListeners closes the
 * shared socket and waits up to 30 seconds for _RunningClients to reach zero, and an unexpected
 * error in request handling triggers a stop followed by a restart.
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

    public MineServer getServerInstance() {
        return ServerInstance;
    }

    public void setServerInstance(MineServer serverInstance) {
        this.ServerInstance = serverInstance;
    }

    private MineServer ServerInstance;
    public InetAddress IPAddress;
    public int Port;
    /**
     * Changed only inside synchronized(this), because ++ and -- are not atomic. It is volatile so
     * the wait loop in StopUDPListeners sees the latest value.
     */
    private volatile int _RunningClients = 0;
    /**
     * Shared socket: StopUDPListeners closes it, and StartUDPListeners binds a new one whenever it
     * is null or closed.
     */
    public DatagramSocket udpSocket;

    MineUDPSocket(MineServer instance, InetAddress ipAddress, int port) {
        this.IPAddress = ipAddress;
        this.Port = port;
        this.ServerInstance = instance;
    }

    void StartUDPListeners() throws Exception {
        Extensions.debug("Reached StartUDPListeners.");
        try {

            // Binds when no open socket exists yet; an existing open one is kept as it is.
            Boolean failed = udpSocket == null || udpSocket.isClosed();

            // Keep retrying until the port can be bound
            double startTime = System.currentTimeMillis();
            // Retries every 10 ms with no limit, so the call does not return while the port stays
            // taken. new DatagramSocket(port) binds the wildcard address, which means IPAddress is
            // used only in log text.
            while (failed) {
                try{
                    udpSocket = new DatagramSocket(this.Port);
                    failed = false;
                }
                catch(Exception e)
                {
                    Thread.sleep(10);
                    failed = true;
                    Extensions.debug("StartUDPListeners: Failed to create UDP DatagramSocket on Port: " + this.Port + "Error: " + e.getMessage());
                }
            }

            // Elapsed wait in seconds; for example, 250 ms of retries is logged as 0.25.
            double endTime = System.currentTimeMillis();
            Extensions.debug("Seconds waited between listening: " + (endTime-startTime)/1000.0, 37);


            // A receiver is started even when the existing open socket was kept.
            UdpClient udpClient = new UdpClient(this);
            Extensions.debug("Initialized UDPClient.");
            udpClient.start();
            Extensions.debug("Finished UDPListener.BeginReceive.");
        } catch (Exception ex) {
            Extensions.debug("Caught (and rethrew) exception at StartUDPListeners.");
            ServerInstance.OnLogException(ex, String.format("MineUDPSocket.StartUDPSockets() IP:%s  Port:%d ", this.IPAddress, this.Port));
            throw ex;
        }
        Extensions.debug("Finished StartUDPListeners.");
    }

    void StopUDPListeners() throws InterruptedException, IOException
    {
        try {

            // udpSocket must be non-null here. Closing a DatagramSocket makes any receive blocked
            // on it throw SocketException.
            this.udpSocket.close();

            // Wait up to 30 seconds for running clients to finish
            int Timeout = 30;
            // Same bounded wait as the TCP side: at most 30 one-second polls, then it returns
            // regardless of the count.
            while ((_RunningClients > 0) && (Timeout > 0)) {
                Thread.sleep(1000);
                Timeout--;
            }
        }
        catch(InterruptedException iex)
        {
            Extensions.debug("Caught (and rethrew) exception at StopUDPListeners. " + iex.getMessage());
            throw iex;
        }
    }
    public void HandleUDPSocketComm(DatagramPacket packet, IPEndPoint clientEndPoint, UdpClient udpClient) throws Exception {

        Extensions.debug("Entered HandleUDPSocketComm", 35);
        try {
            try {
                synchronized (this) { _RunningClients++; }

                // getData returns the whole receive buffer, and only the first getLength bytes
                // belong to this datagram. For example, a 20-byte datagram in a 4096-byte buffer
                // gives a 20-byte tempMsg.
                byte[] Message = packet.getData();
                byte[] tempMsg = null;
                int bytesRead = packet.getLength();

                tempMsg = Arrays.copyOf(Message, bytesRead);
                byte[] ResponseBuffer;
                try {
                    ResponseBuffer = ServerInstance.ProcessBytes(tempMsg);
                    // A null reply means nothing is sent back to the client.
                    if (ResponseBuffer != null) {
                        udpClient.SendTo(ResponseBuffer, clientEndPoint);
                    }
                } catch (Exception e) {
                    // Errors from ProcessBytes or SendTo are logged and swallowed here. The outer
                    // catch therefore sees only failures outside that call.
                    ServerInstance.OnLogException(e, "MineUDPSocket.HandleUDPSocketComm(), at ProcessBytes call.");
                }
            } catch (Exception ex) {
                Extensions.debug("Caught Exception in lowest catch of HandleUDPSocketComm: " + ex.toString());
                ServerInstance.OnLogException(ex, "MineUDPSocket.HandleUDPSocketComm(byte[] Message, IPEndPoint clientEndPoint, UdpClient udpListener)");
                throw ex;
            }
        }
        finally {
            // Decrements on every exit path, so a failed packet still lets StopUDPListeners finish
            // waiting early.
            synchronized (this) { _RunningClients--; }
        }

        Extensions.debug("Exiting HandleUDPSocketComm.", 35);
    }

    public void HandleUDPRequestAsync(IAsyncResult ar) throws Exception {

        Extensions.debug("Entered HandleUDPRequestAsync", 35);
        try {
            // The receiver that completed the read travels in the result's AsyncState.
            UdpClient udpClient = (UdpClient) ar.AsyncState;

            udpSocket.getLocalAddress();
            udpSocket.getLocalPort();

            // Starts as the wildcard address with port 0. It is replaced by the receiver's
            // clientEP once EndReceive succeeds.
            IPEndPoint clientEP = new IPEndPoint((new InetSocketAddress(0)).getAddress(), 0);
            DatagramPacket localMsg;

            try {
                localMsg = udpClient.EndReceive(clientEP);
                clientEP = udpClient.clientEP;

                Extensions.debug("Got localMsg.", 35);
            } catch (Exception ex) {
                Extensions.debug("Caught Exception in upper inner try of HandleUDPRequestAsync: " + ex.toString(), 35);
                ServerInstance.OnLogException(ex, "MineUDPSocket.HandleUDPRequestAsync(IAsyncResult ar) -> UdpSocket.EndReceiveFrom(ar, ref clientEP)");
                // A failed receive discards this receiver and starts a replacement. It returns
                // without handling anything, so that datagram is lost.
                udpClient.close();
                udpClient = new UdpClient(this);
                udpClient.start();
                return;
            }

            // A new listener takes over receiving while this packet is handled
            try {
                Extensions.debug("Starting new listener (waiting until port opens)", 35);
                // Started before the current datagram is handled, so the next one can be received
                // meanwhile. If this start throws, the catch makes a second attempt, and any
                // exception from that attempt reaches the outer catch.
                UdpClient NewClient = new UdpClient(this);
                NewClient.start();
            } catch (Exception ex) {
                Extensions.debug("Caught Exception in lower inner try of HandleUDPRequestAsync: " + ex.toString(), 35);
                UdpClient NewClient = new UdpClient(this);
                NewClient.start();
            }

            Extensions.debug("Going to HandleUDPSocketComm", 35);
            // The reply goes out through the receiver that got the datagram, not through the new
            // one.
            HandleUDPSocketComm(localMsg, clientEP, udpClient);

        }catch (Exception ex) {
            Extensions.debug("Caught Exception in outer try of HandleUDPRequestAsync: " + ex.toString(), 35);
            ServerInstance.OnLogException(ex, "MineUDPSocket.HandleUDPRequestAsync(IAsyncResult ar)");
            // Any other failure rebinds the whole UDP side. This close can wait up to 30 seconds
            // while other packets are still in progress.
            this.StopUDPListeners();
            this.StartUDPListeners();
        }
        Extensions.debug("Exiting HandleUDPRequestAsync.", 35);
    }

}
