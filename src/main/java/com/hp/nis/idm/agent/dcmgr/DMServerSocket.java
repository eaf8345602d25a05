/*
 * Runs the decision manager's RADIUS listener. start reads the port from the DM options file,
 * binds a server socket on the loopback address, and then blocks, handing each accepted connection
 * to a new DMServerSocketThread. The loop flag never changes, so the loop runs until accept
 * throws. stop closes the shared static socket from another thread; if start is blocked in accept,
 * that raises an IOException there, which sends start down its failure path, including the
 * shutdown call.
 */
package com.hp.nis.idm.agent.dcmgr;

import com.hp.jcore.util.ProfileDictionary;
import com.hp.nis.idm.agent.deployer.Monsoon;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

public class DMServerSocket
{
    private static boolean started = false;
    private static ServerSocket serverSocket ;
    /**
     * Default port; readPortFromPrp replaces it when dm_port is set and restores 4444 if reading
     * or parsing fails.
     */
    private static int DM_SERVER_SOCKET_PORT = 4444;
   
   
    public static void start()
    {
    	
    		// The port is read again on every call, before the started check.
    		readPortFromPrp();
    		if ( started )  return ;
    	
    	   serverSocket = null;
        boolean listening = true;
        try
        {
            InetAddress serverSockectIp = InetAddress.getByAddress(
                new byte[] {(byte) 127, (byte) 0, (byte) 0, (byte) 1}
            );
            // The second argument is the backlog: up to 100 pending connections.
            serverSocket = new ServerSocket( DM_SERVER_SOCKET_PORT, 100,
                serverSockectIp );
             
            DMStarter.log(5, "\nDM started listening for RADIUS server requests! Loopback address is " +
                serverSockectIp.isLoopbackAddress() + "\n");
            
            while ( listening && serverSocket != null)
            {
                // The DMServerSocketThread constructor starts its own thread, so accept is back to
                // waiting at once and no reference is kept.
                new DMServerSocketThread ( serverSocket.accept() );
            }
            DMStarter.log(8, "\nDM stopped listening for RADIUS server requests!\n");
        }
        catch ( IOException e )
        {
        	
            DMStarter.log(9, "Could not listen on port: " + DM_SERVER_SOCKET_PORT + 
                "\nException:" + e);
            DMStarter.log(9, "\nIDM Agent will shutdown due to the failure of DM listening" +
            " the socket for radius server requests!");
            //Shutdown IDM if DM fails to listen socket requests
            Monsoon.shutdown();
        }
    }
   
    public static void stop()
    {
        if(serverSocket != null) {
            try {
                serverSocket.close();
                serverSocket = null;
            } catch(IOException e) {
                System.err.println("Could not close socket on port: " + DM_SERVER_SOCKET_PORT);
            }
        }
    }
    
   protected static void readPortFromPrp() {
    	
        try {
        	ProfileDictionary pd = new ProfileDictionary(DMStarter.DM_CFG_FILE);
        	String port =pd.getStringValue("dm_port");
        	// A missing dm_port keeps the current value; a non-numeric one throws
        	// NumberFormatException, which the catch below turns into 4444.
        	if(port!=null)
        		DM_SERVER_SOCKET_PORT=Integer.parseInt(port);
            DMStarter.log(3, "\n DM server socket port number read from prp file, port number is " + 
            				DM_SERVER_SOCKET_PORT);
        } catch (Exception e) {
        	DM_SERVER_SOCKET_PORT=4444;
            DMStarter.log(7, "\nCan't read port number from prp file, so defualt port 4444 will be used: " + e);
        } 
    }

    
}
