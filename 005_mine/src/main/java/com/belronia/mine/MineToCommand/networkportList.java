/*
 * Wraps a ServerSocket bound to a given address and port that serves one client at a time. Start
 * waits two seconds, drops any previous client, accepts the next connection and returns the bytes
 * of a single read. sendMyMSG writes to that accepted client, so a send needs a prior successful
 * Start.
 */
package com.belronia.mine.MineToCommand;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

public class networkportList{

		
		//Variable for the class
		public ServerSocket Socket;
        public Socket ClientSocket;
        public InetAddress IP;
        public int Port;
        
        
        // Constructor for the class.
        public networkportList(InetAddress ip, int port) throws Exception {
               
                IP = ip;
                Port = port;
                // A backlog of 0 makes ServerSocket use its default queue length.
                Socket = new ServerSocket(port, 0, ip); // Construct socket with specified port and IP address.
                
        }
        
        public byte[] WaitingForData() throws IOException,
                        InterruptedException {
                
                Thread.sleep(2000); // Wait two seconds before accepting.

                if (ClientSocket != null) {
                        ClientSocket.close();
                }
                ClientSocket = Socket.accept(); // Accept incoming Binds.

                return Messages();

        }

        public byte[] Start() {

                try {

                        return WaitingForData(); // Return bytes into Start method.

                } catch (IOException ioEx) {
                        System.out.println(ioEx.toString());
                } catch (InterruptedException iEX) {
                        System.out.println(iEX.toString());
                }

                // Both failure paths return an empty array, the same result as a connection that
                // closes without sending data.
                return new byte[0]; // If it fails to collect any bytes.

        }
        
        public byte[] Messages() throws IOException {

                byte[] message = new byte[4096]; 
                int count = ClientSocket.getInputStream().read(message);
                // read returns -1 at end of stream, which is clamped to 0 and gives an empty
                // array. A read of 10 bytes yields a 10-byte copy, and at most 4096 bytes come
                // back per call.
                return Arrays.copyOf(message, Math.max(count, 0));

        }
        
        public void sendMyMSG(byte[] b) throws IOException {
        		
                ClientSocket.getOutputStream().write(b);
                
        }	
       
}
