package com.hp.nis.idm.agent.dcmgr;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * One user, its access policy group and the MAC addresses of the systems it owns.
 */
public class DMUser extends DMBase{
	protected String name;
	protected DMAPGroup apg;
	protected ArrayList systemsList;
	protected boolean sortedRules = false;
	protected static final String SYSTEMS_DEFAULT_DELIM = ",";
	protected String m_dbid;

	public void setName(String Name) {name = Name;}
	public String getName() {return name;}

	public void setAPG(DMAPGroup APG) {apg = APG;}
	public DMAPGroup getAPG() {return apg;}

	public DMUser(String uName, DMAPGroup apg, String systems) {
		this(uName, apg, systems, SYSTEMS_DEFAULT_DELIM);
	}

	public DMUser (String uName, DMAPGroup apg, String systems, String systemsDelim) {
		this.name = uName;
		this.apg = apg;
		// The systems string is parsed only when it is longer than one character. Otherwise
		// systemsList stays null, which getUserSystemsCount reports as zero systems.
		if (systems != null && systems.length()>1) {
			extractSystems(systems, systemsDelim);
		}
	}

	private void extractSystems(String systems, String systemsDelim) {
		systemsList = new ArrayList();
		StringTokenizer st = new StringTokenizer(systems, systemsDelim);
		while (st.hasMoreTokens()) {
			// Entries are upper-cased so they match the upper-cased address in isSystemOwned.
			// Separators are not stripped here, so an entry only matches if it is stored as 12
			// bare characters.
			systemsList.add(st.nextToken().toUpperCase());
		}
	}

	/**
	 * Checks whether the given MAC address is one of this user's systems.
	 * The address is compared with '-', ':' and spaces removed, in upper case.
	 * 
	 * @param system the MAC address of the system
	 * @return true if the user owns the system
	 */
	protected boolean isSystemOwned(String system) {
		if (system!=null && isValidMacAddress(system)) {
			String mac = system.trim();
			mac = mac.replaceAll("-", "");
			mac = mac.replaceAll(":", "");
			mac = mac.replaceAll(" ", "");
			mac = mac.toUpperCase();

			// The count check also keeps contains from being called on a null systemsList.
			if ( mac.length()<12 || getUserSystemsCount() < 1 || !systemsList.contains(mac) ) {
				DMStarter.log(5,
						"\nUser " + this.name + " does not own system " + mac);
				return false;
			}
			
			return true;
		}
		DMStarter.log(5,
				"\nObiously user " + this.name + " can't not own an invalid system " + system);
		return false;
	}

	/**
	 * A null list counts as no systems.
	 */
	protected int getUserSystemsCount() {
		return systemsList == null ? 0 : systemsList.size();
	}
	
	/**
	 * This only checks for the length.
	 * The separators '-', ':' and space are removed before the check, for example:
	 * 
	 * 00 12 84 06 97 9f 00:12:84:06:97:9f 00-12-84-06-97-9f 00-0e-64-b0-00-6d
	 * 
	 * @param macAdd : String mac address
	 * @return : true if length = 12 else false
	 */
	public static boolean isValidMacAddress(String macAdd) {
		
		// The raw length is tested first, before separators are removed. For example,
		// "00:12:84:06:97:9f" has 17 characters and reduces to 12. Only the length is checked,
		// never the characters themselves.
		if ( macAdd!=null && macAdd.length()>=12) {
			String mac = macAdd.trim();
			mac = mac.replaceAll("-", "");
			mac = mac.replaceAll(":", "");
			mac = mac.replaceAll(" ", "");
			
			if (mac.length() != 12)
				return false;
			
			return true;
		}

		return false;
	}
	
	public String print() {
		String str = "User Name = " + name;
		if (apg !=null)
			str += "\t APG = " + apg.name;
		
		if (systemsList !=null)
			str += "\tSystems = " + systemsList;
		
		return str;
	}
}
