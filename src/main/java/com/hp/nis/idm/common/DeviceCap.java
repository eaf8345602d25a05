package com.hp.nis.idm.common;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What one network device can enforce, and how to log in to it.
 */
public class DeviceCap implements Serializable {
    /**
     * The cap of a device missing from the capabilities file: every capability is assumed.
     */
    public static final DeviceCap IDM_DEFAULT_DEVICE_CAP = new DeviceCap();
    static {
        IDM_DEFAULT_DEVICE_CAP.defaultCap = true;
        IDM_DEFAULT_DEVICE_CAP.bw = true;
        IDM_DEFAULT_DEVICE_CAP.egressBw = true;
        IDM_DEFAULT_DEVICE_CAP.qos = true;
        IDM_DEFAULT_DEVICE_CAP.acl = true;
        IDM_DEFAULT_DEVICE_CAP.vlan = true;
    }

    public boolean defaultCap;
    public String ipAdd;
    public boolean bw;
    public boolean egressBw;
    public boolean qos;
    public boolean acl;
    public boolean vlan;

    public boolean ssh;
    public boolean ssh1;
    public boolean ssh2;
    public boolean telnet;
    public String userName;
    public String pw;
    public String key;
    public int sshPort;
    public String commandPrompt;
    public String commandConfig;
    public String commandLogout;
    public String commandReauth;
    public String reauthParam;
    public boolean commandLogoutPrompt;
    public boolean configterminal;
    public boolean clearWelcomePage;

    public String dnsName;
    public String deviceModel;
    public String globalEncKey;
    public ArrayList radiusServers;
    public ArrayList secrets;
}
