/*
 * Accepts TCP connections on a bound address and port and hands each one to a new HandleTCPThread,
 * so clients are served concurrently. The constructor binds the ServerSocket, run loops in Listen
 * until accept throws, and Stop closes the socket, which makes a blocked accept fail with an
 * IOException that run swallows, ending the thread.
 */
package com.belronia.mine.WebPackages;

import com.belronia.mine.BaseApplication.ExtensionMethods.Extensions;
import com.belronia.mine.BelroniaMineAPI.MineTCPSocket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

public class TcpListener extends Thread
{
    public InetAddress IPAddress;
    public int Port;
    public MineTCPSocket tcpsocket;
    public ServerSocket socket;
    /** The connection a HandleTCPThread serves. */
    public Socket clientSocket;

    /**
     * Used by HandleTCPThread, which only needs clientSocket and no bound server socket.
     */
    protected TcpListener()
    {
    }

    public TcpListener(InetAddress ip, int port, MineTCPSocket TCPSOCKET) throws Exception
    {
        IPAddress = ip;
        Port = port;
        // Binding happens here with a backlog of 100 pending connections, so a port already in use
        // makes the constructor throw.
        socket = new ServerSocket(port, 100, ip);
        tcpsocket = TCPSOCKET;
    }

    public void Listen() throws IOException, InterruptedException {
        while (true) {
            Socket connectionSocket = null;
            Extensions.debug("Waiting for TCP packet.", 50);
            connectionSocket = (Socket) socket.accept();
            HandleTCPThread handleRequest = new HandleTCPThread(tcpsocket, connectionSocket);
            handleRequest.start();
        }
    }

    public void run() {
        try {
            Listen();
        }
        catch (IOException e) {
        }
        catch (InterruptedException e) {
        }
    }

    public void Stop() throws IOException {
        try {
            socket.close();
            Extensions.debug("Closed TCP socket", 50);
        }
        catch (SocketException soe) {
        }
    }
}
