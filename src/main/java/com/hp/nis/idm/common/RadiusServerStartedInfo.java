package com.hp.nis.idm.common;

import java.io.Serializable;

/**
 * Tells the management server that the RADIUS server served by this DM has started.
 */
public class RadiusServerStartedInfo implements Serializable {
    public String ipAddress;
    public String hostName;

    public String toString() {
        return getClass().getSimpleName() + ": ipAddress = " + ipAddress + ", hostName = " + hostName;
    }
}
