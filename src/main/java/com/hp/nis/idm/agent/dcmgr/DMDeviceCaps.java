package com.hp.nis.idm.agent.dcmgr;

import com.hp.nis.idm.common.DeviceCap;

import java.util.Hashtable;

/**
 * A loaded device capabilities file: the DeviceCap of each device ip, and the errors found in it.
 */
public class DMDeviceCaps {
	protected Hashtable deviceCaps = new Hashtable();
	protected StringBuffer configErrMsgs = new StringBuffer();
	protected String capsXMLFile;
	/**
	 * Whether responses leave out what the device can't enforce. Set by the configuration file.
	 */
	protected static boolean sendOnlySupportedAtt = false;

	public DMDeviceCaps(String capsXMLFile) {
		this.capsXMLFile = capsXMLFile;
	}

	/**
	 * Null for an unknown or null ip.
	 */
	public DeviceCap getDeviceCap(String ip) {
		return ip == null ? null : (DeviceCap) deviceCaps.get(ip);
	}
}
