/*
 * Collects the ports an access control entry covers: single ports, closed ranges and an any-port
 * flag. The ports and ranges can be turned into one comma-separated text.
 */
package com.hp.nis.idm.agent.dcmgr;

import java.util.ArrayList;

	public class DMacePorts extends DMBase{
		protected ArrayList ports;
		protected ArrayList portRanges;
		protected boolean anyPort = false;

		/**
		 * Starts with empty lists so that includePort and includeRange have something to add to.
		 */
		protected DMacePorts() {
			ports = new ArrayList();
			portRanges = new ArrayList();
		}

		/**
		 * Stores the given lists as they are, so a null list here makes the include and format
		 * methods fail.
		 */
		public DMacePorts (ArrayList ports, ArrayList portRanges, boolean anyPort) {
			this.ports = ports;
			this.portRanges = portRanges;
			this.anyPort = anyPort;
		}

		protected boolean isAnyPort() {return anyPort;}

		protected void setAnyPort(boolean anyPort) {
			this.anyPort = anyPort;
		}

		protected ArrayList getPorts() {
			return ports;}

		protected void setPorts(ArrayList ports) {this.ports = ports;}

		protected ArrayList getPortRanges() {return portRanges;}

		protected void setPortRanges(ArrayList portRanges) {
			this.portRanges = portRanges;
		}

		protected void includePort(int aPort) {
			ports.add(new Integer(aPort));
		}

		protected void includeRange(int from, int to) {
			portRanges.add(this.new PortsRange(from, to));
		}

		/**
		 * Lists single ports first, then ranges as from-to; ports 80, 443 and range 1000-2000 give
		 * "80,443,1000-2000". The anyPort flag is not written.
		 */
		protected String formatPorts() {
			StringBuffer sbf = new StringBuffer();
			for (int i=0; i<ports.size(); i++) {
				if (i!=0)
					sbf.append(",");
				sbf.append(ports.get(i));
			}

			for (int i=0; i<portRanges.size(); i++) {
				// Checking the buffer length stops a leading comma when there are ranges but no
				// single ports.
				if (sbf.length() > 0)
					sbf.append(",");
				sbf.append(((PortsRange)portRanges.get(i)).from
										+"-"+ ((PortsRange)portRanges.get(i)).to);
			}

			return sbf.toString();
		}

		/**
		 * A closed range of ports.
		 */
		protected class PortsRange implements java.io.Serializable {
			int from;
			int to;

			PortsRange(int from, int to) {
				this.from = from;
				this.to = to;
			}

			/**
			 * Both ends are included, so range 10-20 accepts 10 and 20.
			 */
			boolean isPortInRange(int port) {
				if ( port >= this.from && port <= this.to)
					return true;

				return false;
			}
		}
	}
