package com.hp.nis.idm.agent.dcmgr;

import java.util.Hashtable;

/**
 * For one cache, the table and the natural key that each dbid is stored under.
 */
public class DMHashTableMgr {
	private Hashtable dbids2tables = new Hashtable();
	private Hashtable dbids2keys = new Hashtable();

	protected void record(String dbid, DMHashtable table, String key) {
		dbids2tables.put(dbid, table);
		dbids2keys.put(dbid, key);
	}

	protected void forget(String dbid) {
		dbids2tables.remove(dbid);
		dbids2keys.remove(dbid);
	}

	public DMHashtable getTableForDbid(String dbid) {
		return dbid == null ? null : (DMHashtable) dbids2tables.get(dbid);
	}

	public String getNaturalKeyForDbid(String dbid) {
		return dbid == null ? null : (String) dbids2keys.get(dbid);
	}
}
