package com.hp.nis.idm.common;

import java.io.Serializable;
import java.util.Date;

/**
 * Tells the management server that a realm's configuration is now in use.
 */
public class RadiusServerConfigurationChangedInfo implements Serializable {
    public String realmName;
    public String radiusServerIP;
    public Date deployedDate;

    public String toString() {
        return "RadiusServerConfigurationChangedInfo: realmName = " + realmName
                + ", radiusServerIP = " + radiusServerIP + ", deployedDate = " + deployedDate;
    }
}
