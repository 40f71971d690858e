/*
 * Runs one accepted TCP connection on its own thread by passing the client socket to the
 * MineTCPSocket handler.
 */
package com.belronia.mine.WebPackages;

import com.belronia.mine.BelroniaMineAPI.MineTCPSocket;

import java.net.Socket;

public class HandleTCPThread extends TcpListener {
    MineTCPSocket minetcpsocket;

    public HandleTCPThread(MineTCPSocket mtcps, Socket socket) {
        minetcpsocket = mtcps;
        clientSocket = socket;
    }

    public void run() {
        minetcpsocket.HandleTCPClientComm(clientSocket);
    }
}
