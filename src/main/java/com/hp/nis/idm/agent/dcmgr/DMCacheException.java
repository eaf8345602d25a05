package com.hp.nis.idm.agent.dcmgr;

/**
 * A realm cache that could not be created from its configuration file.
 */
public class DMCacheException extends Exception {
	public DMCacheException(String message) {
		super(message);
	}

	public DMCacheException(String message, Throwable cause) {
		super(message, cause);
	}
}
