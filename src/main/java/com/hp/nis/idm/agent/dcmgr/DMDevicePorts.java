package com.hp.nis.idm.agent.dcmgr;

/**
 * The ports of one device that a location covers: all of them, or single ports and ranges.
 */
public class DMDevicePorts extends DMacePorts {

	public DMDevicePorts(boolean allPorts) {
		super();
		anyPort = allPorts;
	}

	/**
	 * Adds the other set's ports, ranges and all-ports flag to this one.
	 */
	protected void includeRange(DMDevicePorts other) {
		ports.addAll(other.ports);
		portRanges.addAll(other.portRanges);
		anyPort = anyPort || other.anyPort;
	}

	public boolean isPortIncluded(int port) {
		if (anyPort || ports.contains(Integer.valueOf(port)))
			return true;
		for (int i = 0; i < portRanges.size(); i++) {
			if (((PortsRange) portRanges.get(i)).isPortInRange(port))
				return true;
		}
		return false;
	}

	public String print() {
		return "All ports = " + anyPort + "\tPorts = " + formatPorts();
	}
}
