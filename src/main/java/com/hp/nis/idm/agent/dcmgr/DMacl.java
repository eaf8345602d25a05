/*
 * Groups access control entries under one name and can sort them by priority. It renders them as a
 * pipe-delimited line or as indented text.
 */
package com.hp.nis.idm.agent.dcmgr;

import java.util.ArrayList;
import java.util.Arrays;

public class DMacl extends DMBase{
	protected String aclName;
	protected ArrayList<DMace> aces;
	protected static final String RADIUS_FORMAT_DEL = "|";

	public DMacl(String aclName) {
		this.aclName = aclName;
		this.aces = new ArrayList<DMace>();
	}

	public void addAce(DMace ace) {
		aces.add(ace);
	}

	protected ArrayList getAces() {return aces;}

	protected String getAclName() {return aclName;}

	/**
	 * Sorts with DMace.compareTo, so entries end up in ascending priority, then rebuilds the list
	 * in that order.
	 */
	public void sortACEs() {
		if (aces==null || aces.size()<2)
			return;
		Object[] aceObjs = aces.toArray();
		Arrays.sort(aceObjs);
		
		aces = new ArrayList<DMace>(aceObjs.length);
		
		for (int i=0;i<aceObjs.length;i++)
			aces.add((DMace)aceObjs[i]);
	}

	/**
	 * Name "a1" with entries "x" and "y" gives "a1|x|y"; with no entries only the name is
	 * returned.
	 */
	protected String formatForRadiusIF() {
		StringBuffer buf = new StringBuffer();

		buf.append(aclName);

		for (DMace ace : aces) {
			buf.append(RADIUS_FORMAT_DEL + ace.ace);
		}

		return buf.toString();
	}

	protected String print() {

		StringBuffer buf = new StringBuffer();

		buf.append("\n\t\t ACL = " + aclName);

		buf.append("\t\t #ACEs = " + aces.size());

		for (int i=0; i<aces.size(); i++) {
			buf.append("\n" + aces.get(i).print());
		}

		return buf.toString();
	}
}
