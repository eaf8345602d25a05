package com.hp.nis.idm.agent.dcmgr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * A cache table that tells its cache manager under which key each DMBase with a dbid is stored.
 */
public class DMHashtable extends java.util.Hashtable {
	private static int tablesMade = 0;
	private transient DMHashTableMgr cacheMgr;
	/** The table this one was deep-cloned from, if any. */
	private transient DMHashtable origin;

	public DMHashtable() {
		tablesMade++;
	}

	public void setCacheMgr(DMHashTableMgr mgr) {
		cacheMgr = mgr;
	}

	public synchronized Object put(Object key, Object value) {
		record(key, value);
		return super.put(key, value);
	}

	public synchronized Object remove(Object key) {
		Object old = super.remove(key);
		if (cacheMgr != null && old instanceof DMBase && ((DMBase) old).getDbid() != null)
			cacheMgr.forget(((DMBase) old).getDbid());
		return old;
	}

	private void record(Object key, Object value) {
		if (cacheMgr != null && value instanceof DMBase && ((DMBase) value).getDbid() != null)
			cacheMgr.record(((DMBase) value).getDbid(), this, key.toString());
	}

	public boolean clonedFrom(DMHashtable table) {
		return origin != null && origin == table;
	}

	/**
	 * A deep copy made by serialization. A copied DMHashtable gets the given manager, with all its
	 * entries recorded there, and remembers the table it was copied from.
	 */
	public static Object deepClone(Object obj, DMHashTableMgr mgr) throws IOException, ClassNotFoundException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(obj);
		out.close();
		Object copy = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		if (copy instanceof DMHashtable) {
			DMHashtable table = (DMHashtable) copy;
			tablesMade++;
			table.origin = (DMHashtable) obj;
			table.setCacheMgr(mgr);
			for (Iterator it = table.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				table.record(entry.getKey(), entry.getValue());
			}
		}
		return copy;
	}

	public static String print() {
		return "DMHashtable tables made = " + tablesMade;
	}
}
