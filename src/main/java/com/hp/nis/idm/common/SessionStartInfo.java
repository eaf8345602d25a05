/*
 * Holds a serializable accounting start record. Its toString prints the runtime class's simple
 * name, so the interim and end subclasses, which append their own fields through super.toString,
 * print their own names first.
 */
package com.hp.nis.idm.common;

import java.io.Serializable;

/**
 * An accounting start of a user's session.
 */
public class SessionStartInfo implements Serializable {
    public String userName;
    public String realm;
    public String macAddress;
    public String nasIP;
    public String port;
    public String sessionID;
    public String radiusServerIP;
    public String bssid;
    public String ssid;

    public String toString() {
        return getClass().getSimpleName() + ": userName = " + userName + ", realm = " + realm
                + ", macAddress = " + macAddress + ", nasIP = " + nasIP + ", port = " + port
                + ", sessionID = " + sessionID + ", radiusServerIP = " + radiusServerIP
                + ", bssid = " + bssid + ", ssid = " + ssid;
    }
}
