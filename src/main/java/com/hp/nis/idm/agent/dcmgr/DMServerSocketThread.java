/*
 * Serves one RADIUS client connection on its own thread. Each non-empty line read from the socket
 * becomes a RadiusInterfaceHandler request, and the handler sends replies back through
 * writeResponse, which prints them as lines on the same socket. The loop ends when the peer closes
 * its side, and the streams and socket are closed after it.
 */
package com.hp.nis.idm.agent.dcmgr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class DMServerSocketThread implements Runnable, WriteResponseIF {
    
    private Socket socket = null;
    private PrintWriter out;
    private BufferedReader in;
    
    public DMServerSocketThread( Socket socket ) {
        Thread t;
        
        t = new Thread( this, "DMServerSocketThread" );
        
        // socket is assigned before t.start(), so run never sees it null.
        this.socket = socket;
        
        t.start();
    }
    
    public void run() {
        String inputLine = null;
        DMStarter.log(3, "A RADIUS client socket connection is established");
        try {
            // Autoflush is on, so each println in writeResponse goes out at once.
            out = new PrintWriter( socket.getOutputStream(), true );
            in = new BufferedReader ( new InputStreamReader( socket.getInputStream() ) );
            while(socket.isConnected() && !socket.isClosed() && (inputLine = in.readLine()) != null) {
                if(inputLine.length() > 0) {
                    System.out.println("\nRead from socket: " + inputLine + "\n");
                    processRequest(inputLine);
                }
            }
            DMStarter.log(3, "\nClosing client socket now");
            out.close();
            in.close();
            socket.close();
        }catch ( IOException e ) {
            DMStarter.log(3, "\nA RADIUS client socket is closed with exception: " + e);
        }
    }
    
    private void processRequest(String inputParam) {
        // A new handler for each line, given this object as its reply target.
        RadiusInterfaceHandler rih = new RadiusInterfaceHandler(inputParam, this);
        rih.handleRequest();
    }
    
    public void writeResponse(String response) {
        // A reply that arrives before out exists, or a null reply, is dropped without notice.
        if(out != null && response != null) {
            out.println(response);
        }
    }
    
}
