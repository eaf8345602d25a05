/*
 * Holds one authorization result as a plain serializable record, with one public field per item.
 * The first fields say who asked and through which device. The rest give the outcome, the rule,
 * group and profile used, and the values to enforce. The Incap flags travel alongside the enforced
 * values. Nothing is checked on assignment, so any reference field may be null.
 */
package com.hp.nis.idm.common;

import java.io.Serializable;
import java.util.Date;

/**
 * An authorization of the RADIUS server, as posted to the management server.
 */
public class AccessRequestInfo implements Serializable {
    public String userName;
    public String realm;
    public String macAddress;
    public String nasIP;
    /**
     * Kept as text, so it holds whatever was received, with no check that it is a number.
     */
    public String port;
    public String bssid;
    public String ssid;
    public String radiusServerIP;
    public boolean success;
    /**
     * Serialized together with the record, so the receiver gets its own copy of the Date.
     */
    public Date when;
    public int reasonCodeSource;
    public int reasonCode;
    public String accessPolicyGroup;
    public String accessProfileUsed;
    /**
     * A primitive int, so a record that no rule set reads as 0.
     */
    public int accessPolicyRuleUsed;
    /**
     * True when the outcome came from a realm-wide rule rather than a group rule.
     */
    public boolean isGlobalRuleApplied;
    public String location;
    public String vlan;
    public int qos;
    public String bw;
    public String egressRateLimit;
    public String acl;
    public String aclDel;
    public int expirationTime;
    public String clientHiState;
    public boolean defaultCap;
    public boolean bwIncap;
    public boolean egressBwIncap;
    public boolean qosIncap;
    public boolean aclIncap;
    public boolean vlanIncap;

    public String toString() {
        // Lists every field in declaration order; null fields print as "null" through string
        // concatenation.
        return "AccessRequestInfo: userName = " + userName + ", realm = " + realm
                + ", macAddress = " + macAddress + ", nasIP = " + nasIP + ", port = " + port
                + ", bssid = " + bssid + ", ssid = " + ssid + ", radiusServerIP = " + radiusServerIP
                + ", success = " + success + ", when = " + when
                + ", reasonCodeSource = " + reasonCodeSource + ", reasonCode = " + reasonCode
                + ", accessPolicyGroup = " + accessPolicyGroup + ", accessProfileUsed = " + accessProfileUsed
                + ", accessPolicyRuleUsed = " + accessPolicyRuleUsed
                + ", isGlobalRuleApplied = " + isGlobalRuleApplied + ", location = " + location
                + ", vlan = " + vlan + ", qos = " + qos + ", bw = " + bw
                + ", egressRateLimit = " + egressRateLimit + ", acl = " + acl + ", aclDel = " + aclDel
                + ", expirationTime = " + expirationTime + ", clientHiState = " + clientHiState
                + ", defaultCap = " + defaultCap + ", bwIncap = " + bwIncap
                + ", egressBwIncap = " + egressBwIncap + ", qosIncap = " + qosIncap
                + ", aclIncap = " + aclIncap + ", vlanIncap = " + vlanIncap;
    }
}
