/*
 * Receives one UDP datagram per BeginReceive call on the port of a MineUDPSocket, and sends
 * datagrams through that same shared socket. Started as a thread, run calls BeginReceive, which
 * binds the DatagramSocket if none exists yet, blocks for one packet, stores it in packet, and
 * passes an IAsyncResult to HandleUDPRequestAsync. EndReceive then reads the stored packet,
 * records the sender in clientEP and clears it.
 */
package com.belronia.mine.WebPackages;

import com.belronia.mine.BaseApplication.ExtensionMethods.Extensions;
import com.belronia.mine.EventHandling.IAsyncResult;
import com.belronia.mine.BelroniaMineAPI.MineUDPSocket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpClient extends Thread {
    public DatagramPacket packet;
    public MineUDPSocket mineUdpSocket;
    public InetAddress ipAddress;
    public int port;
    public IPEndPoint clientEP;

    public UdpClient(MineUDPSocket mineUdpSocket) throws IOException {
        this.mineUdpSocket = mineUdpSocket;
        this.port = mineUdpSocket.Port;
        this.ipAddress = mineUdpSocket.IPAddress;
        Extensions.debug("Constructed UdpClient.");
    }

    /**
     * Sends the whole array as one datagram through the shared socket, so udpSocket must already
     * be bound or send throws NullPointerException.
     */
    public void SendTo(byte[] message, IPEndPoint destination) throws IOException, InterruptedException {
        Extensions.debug("Sending message to " + destination.IPAddress.toString() + ":" + destination.Port, 35);
        DatagramPacket packet = new DatagramPacket(message, message.length, destination.IPAddress, destination.Port);
        mineUdpSocket.udpSocket.send(packet);
        Extensions.debug("Finished sending message.",35);
    }

    public void run() {
        try {
            this.BeginReceive();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void BeginReceive() throws Exception {
        Extensions.debug("Entering BeginReceive.",35);
        try {
            // A socket already set on mineUdpSocket is reused; only a null one starts the binding
            // loop.
            Boolean failed = mineUdpSocket.udpSocket == null;
            double startTime = System.currentTimeMillis();
            // keep retrying until the UDP port can be bound
            while (failed) {
                try {
                    mineUdpSocket.udpSocket = new DatagramSocket(mineUdpSocket.Port);
                    failed = false;
                }
                catch (Exception e) {
                    Thread.sleep(10);
                    failed = true;
                    Extensions.debug("UdpClient.BeginReceive(): Failed to create UDP DatagramSocket on Port: " + port + "Error: " + e.getMessage());
                }
            }
            double endTime = System.currentTimeMillis();
            // Times are in milliseconds, so dividing by 1000 gives seconds, e.g. a 2500 ms wait
            // logs 2.5.
            Extensions.debug("Seconds waited between listening: " + ((endTime - startTime) / 1000),37);
            IAsyncResult ar = new IAsyncResult(this);
            receivePacket();
            // receivePacket catches its own IOException, so on a receive error the handler is
            // still invoked while packet keeps its earlier value, null at first.
            ar.IsCompleted = true;
            mineUdpSocket.HandleUDPRequestAsync(ar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Extensions.debug("Finishing BeginReceive.",35);
    }

    public DatagramPacket EndReceive(IPEndPoint ipe) throws InterruptedException {
        Extensions.debug("Entering EndReceive.");
        // Needs packet set by receivePacket; after this call clears it, a second call without a
        // new receive throws NullPointerException.
        clientEP = new IPEndPoint(packet.getAddress(), packet.getPort());
        // The copy wraps the same 4096-byte buffer with only the received length and no address,
        // which is why the sender is kept in clientEP.
        DatagramPacket returnData = new DatagramPacket(packet.getData(), packet.getLength());
        packet = null;
        Extensions.debug("Exiting EndReceive.");
        return returnData;
    }

    public void receivePacket() {
        try {
            // A datagram longer than 4096 bytes is truncated to this size by receive.
            byte[] buffer = new byte[4096];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            Extensions.debug("Waiting to receive UDP packet on port " + port);
            mineUdpSocket.udpSocket.receive(packet);
            this.packet = packet;
            Extensions.debug("Received UDP packet IP" + packet.getAddress() + " Port: " + packet.getPort());
            buffer = new byte[4096];
            packet = null;
        } catch (IOException ex ) {
            Extensions.debug("UdpClient.receivePacket() failed. IP:" + ipAddress + " Port: " + port + "\nError:" + ex.getMessage());
        }
    }

    /**
     * Closing the shared socket also makes a blocked receive fail, and receivePacket logs that as
     * an error.
     */
    public void close(){
        try {
            mineUdpSocket.udpSocket.close();
            Extensions.debug("UdpClient.close() IP: " + ipAddress + " Port: " + port);
        }
        catch(Exception ex){

        }

    }
}
