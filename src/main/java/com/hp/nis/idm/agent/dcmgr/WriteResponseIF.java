package com.hp.nis.idm.agent.dcmgr;

/**
 * Lets a RadiusInterfaceHandler write a response directly
 * back to the Radius application calling DM.
 */
public interface WriteResponseIF {
	/**
	 * Takes the full response text; implementations decide where it is written.
	 */
	void writeResponse(String outStr);	
}
