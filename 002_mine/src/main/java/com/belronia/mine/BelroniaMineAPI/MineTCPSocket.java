/*
 * Serves one TCP address and port for a MineServer, using a TcpListener that receives this object.
 * StartTCPListeners creates and starts the listener, and StopTCPListeners stops it and waits for
 * it before letting in-flight clients drain. HandleTCPClientComm serves a single client
 * connection: it reads chunks, passes each one to ServerInstance.ProcessBytes and writes back any
 * reply. _RunningClients links the two sides, because the handler raises and lowers it and
 * shutdown polls it.
 */
package com.belronia.mine.BelroniaMineAPI;

import com.belronia.mine.BaseApplication.ExtensionMethods.Extensions;
import com.belronia.mine.WebPackages.TcpListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class MineTCPSocket extends Thread {

    public TcpListener getTCPListener() {
        return TCPListener;
    }

    public void setTCPListener(TcpListener _TCPListener) {
        this.TCPListener = _TCPListener;
    }

    public MineServer getServerInstance() {
        return ServerInstance;
    }

    public void setServerInstance(MineServer serverInstance) {
        this.ServerInstance = serverInstance;
    }

    private TcpListener TCPListener;
    private MineServer ServerInstance;
    public InetAddress IPAddress;
    public int Port;
    /**
     * Number of HandleTCPClientComm calls in progress. StopTCPListeners uses it to decide how long
     * to wait.
     */
    private int _RunningClients = 0;

    MineTCPSocket(MineServer instance, InetAddress _ipAddress, int port) {
        this.IPAddress = _ipAddress;
        this.Port = port;
        this.ServerInstance = instance;
    }

    /**
     * On failure the exception is logged with the IP and port and then rethrown, so the caller
     * still sees it. TCPListener may already hold the listener that failed to start.
     */
    void StartTCPListeners() throws Exception {
        Extensions.debug("Reached StartTCPListeners.");
        try {
            this.TCPListener = new TcpListener(this.IPAddress, this.Port, this);
            Extensions.debug("Initialized TCPListener.");
            this.TCPListener.start();
            Extensions.debug("Started TCPListener.");
        } catch (Exception ex) {
            Extensions.debug("Caught exception at StartTCPListeners" + ex.toString());
            ServerInstance.OnLogException(ex, String.format("MineTCPSocket.StartTCPListeners() IP:%s  Port:%d", this.IPAddress, this.Port));
            throw ex;
        }
        Extensions.debug("Finished StartTCPListeners.");
    }

    /**
     * Requires StartTCPListeners to have run first; otherwise TCPListener is null.
     */
    void StopTCPListeners() throws InterruptedException, IOException {
        this.TCPListener.Stop();
        // The port is free only once the listening thread has left accept.
        this.TCPListener.join();

        // Wait up to 30 seconds for running clients to finish
        int Timeout = 30;
        // Polls once a second at most 30 times and then returns silently, even if clients are
        // still running.
        while ((_RunningClients > 0) && (Timeout > 0)) {
            Thread.sleep(1000);
            Timeout--;
        }
    }

    public void HandleTCPClientComm(Socket clientSocket) {
        Extensions.debug("Reached HandleTCPClientComm", 30);

        try {
            _RunningClients++;
            // A read that blocks longer than 30 000 ms throws SocketTimeoutException. The outer
            // catch handles it, and the connection closes.
            int ReadTimeout = 30000;
            clientSocket.setSoTimeout(ReadTimeout);
            InputStream inputStream = clientSocket.getInputStream();
            byte[] inboundBuffer = new byte[4096];
            int bytesRead;


            // Each read returns up to 4096 bytes, and each chunk is processed on its own, so a
            // request split across reads is not reassembled. The loop ends when read returns -1 at
            // end of stream.
            while ((bytesRead = inputStream.read(inboundBuffer, 0, 4096)) > 0) {

                // Copied to its exact length because inboundBuffer is reused on the next read.
                byte[] Message = new byte[bytesRead];
                System.arraycopy(inboundBuffer, 0, Message, 0, bytesRead);

                Extensions.debug("Initial Message: " + Extensions.bytesToHex(Message), 51);

                byte[] response = this.ServerInstance.ProcessBytes(Message);
                // A null reply from ProcessBytes ends the conversation; the finally block then
                // closes the socket.
                if (response == null)
                    break;

                try {

                    Extensions.debug("Response (Custom, using ProcessBytes): " + Extensions.bytesToHex(response), 51);
                    OutputStream outputStream = clientSocket.getOutputStream();
                    outputStream.write(response, 0, response.length);
                    outputStream.flush();
                    Extensions.debug("Sent response through default netcode.", 51);
                }
                catch (SocketException ex)
                {
                    // A failed write is only logged, and the loop goes on reading from the same
                    // socket.
                    Exception newException = new Exception("Failed to write response.  Restarting TCP Socket");
                    ServerInstance.OnLogException(newException, "MineTCPSocket.HandleTCPClientComm(object client) SocketException, Write Fail.");
                }
            }
        } catch (Exception ex) {
            // The logged exception carries this fixed message in place of the one actually caught.
            Exception newException = new Exception("Failed to read request.  Restarting TCP Socket");
            ServerInstance.OnLogException(newException, "MineTCPSocket.HandleTCPClientComm(object client)");
        } finally {
            // Runs on every exit path, including break and errors, so the client count and the
            // socket are always released.
            try {
                _RunningClients--;
                clientSocket.close();
                Extensions.debug("Closed tcpClient.", 50);
            } catch (IOException ex) {
                Exception newException = new Exception("Failed to close TCP Socket.  Restarting TCP Socket");
                ServerInstance.OnLogException(newException, "MineTCPSocket.HandleTCPClientComm(object client) Closing TCP Socket. ");
            }
        }

    }

}
