/*
 * Holds one named access profile: VLAN, QoS value, inbound and outbound bandwidth bounds and an
 * ACL name, with a text rendering.
 */
package com.hp.nis.idm.agent.dcmgr;

public class DMAccessProfile extends DMBase {
    protected String name;
    protected String vlanID;
    protected int qos;
    protected int bwInMin;
    protected int bwInMax;
    protected int bwOutMin;
    protected int bwOutMax;
    protected boolean reject;
    protected String acl;
    public static final String REJECT = "REJECT";

    public DMAccessProfile(String name, String vlanID, int qos, int bwInMin, int bwInMax, int bwOutMin, int bwOutMax, String acl) {
	this.name = name;
	this.vlanID = vlanID;
	this.qos = qos;
	this.bwInMin = bwInMin;
	this.bwInMax = bwInMax;
	this.bwOutMin = bwOutMin;
	this.bwOutMax = bwOutMax;
	this.acl = acl;
    }

    /**
     * A profile counts as rejecting purely by its name, ignoring case, so "reject" and "REJECT"
     * both match; the reject field plays no part here.
     */
    public boolean isRejectProfile() {
	return name.equalsIgnoreCase(REJECT);
    }

    public String print() {
    	String str = "Profile Name = " + name + " Vlan = " + vlanID +
    	" QOS = " + qos + " BW In Min = " + bwInMin + " BW In Max = " + bwInMax + " BW Out Min = " + bwOutMin + " BW out Max = " + bwOutMax + " ACL = " + acl;

	return str;

    }

}
