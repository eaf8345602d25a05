package com.hp.nis.idm.common;

/**
 * An accounting update of a running session, with its counters so far.
 */
public class SessionInterimUpdateInfo extends SessionStartInfo {
    public int inputOctets;
    public int inputPackets;
    public int outputOctets;
    public int outputPackets;

    public String toString() {
        return super.toString() + ", inputOctets = " + inputOctets + ", inputPackets = " + inputPackets
                + ", outputOctets = " + outputOctets + ", outputPackets = " + outputPackets;
    }
}
