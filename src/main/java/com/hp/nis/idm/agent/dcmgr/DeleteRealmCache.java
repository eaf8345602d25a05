/*
 * Carries only a realm name, set once when it is constructed.
 */
package com.hp.nis.idm.agent.dcmgr;

public class DeleteRealmCache {
	protected String realm;

	protected DeleteRealmCache(String realm) {
		this.realm = realm;
	}
}
