/*
 * Sends one sample RADIUS request line to a decision manager listening on localhost port 4444,
 * then prints the first reply line. The listener must already be running on that port.
 */
package com.hp.nis.idm.agent.dcmgr;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

public class DMTest {
    /**
     * Fields are separated by tabs. The user names its realm before a backslash.
     */
    public static final String TEST_REQUEST =
            "EVENT=Request\t CLIENT_MAC=00-14-c2-c8-bb-0d\t NAS_MAC=00-08-83-07-81-fd\t " +
            "NAS_IP=10.11.12.7\t EVENT=Request\t PORT=3\t USER=NETMGMT-DEV\\testuser\t REQ_ID=81\t\n";
    
    public static void main(String args[]) {
        try {
            String COM_HOST = "localhost";
            Socket skt = new Socket(COM_HOST, 4444);
            BufferedReader in = new BufferedReader(new InputStreamReader(skt.getInputStream()));
            PrintWriter out = new PrintWriter(skt.getOutputStream(), true);
            // TEST_REQUEST already ends in a newline, so the newline written next sends an empty
            // line, which the server thread skips.
            out.write(TEST_REQUEST);
            out.write("");
            out.write("\n");
            out.flush();
            
            System.out.print("Received string: '");
            // Busy-waits, with no timeout, until reply data can be read.
            while(!in.ready()) {}
            // Read one line and output it
            System.out.println(in.readLine());
            System.out.print("'\n");
            in.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    
}
