package com.hp.nis.idm.agent.dcmgr;

import java.io.Serializable;

/**
 * A rule's client state (HI) policy: empty or ANY, PASS, FAIL or UNKNOWN.
 */
public class DMHi implements Serializable {
	protected static final String ANY = "ANY";
	protected String hiIDMPolicy;

	public DMHi(String policy) {
		hiIDMPolicy = policy;
	}

	public boolean isValidIDMPolicy() {
		return anyState() || hiIDMPolicy.equalsIgnoreCase("PASS") || hiIDMPolicy.equalsIgnoreCase("FAIL")
				|| hiIDMPolicy.equalsIgnoreCase("UNKNOWN");
	}

	/**
	 * An empty or ANY policy allows any state, given or not; otherwise the state must be the
	 * policy, in any case.
	 */
	public boolean isClientHIStateAllowed(String state) {
		return anyState() || hiIDMPolicy.equalsIgnoreCase(state);
	}

	private boolean anyState() {
		return hiIDMPolicy == null || hiIDMPolicy.trim().length() == 0 || hiIDMPolicy.equalsIgnoreCase(ANY);
	}

	public String toString() {
		return hiIDMPolicy;
	}
}
