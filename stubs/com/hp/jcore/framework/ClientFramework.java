// Stand-in for the agent framework's ClientFramework: tells this machine's address.
package com.hp.jcore.framework;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ClientFramework {
    public static InetAddress getLocalHost() throws UnknownHostException {
        return InetAddress.getLocalHost();
    }
}
