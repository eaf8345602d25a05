/*
 * Holds one access control entry string together with the priority that decides its place when
 * entries are sorted.
 */
package com.hp.nis.idm.agent.dcmgr;

public class DMace extends DMBase implements Comparable{
	protected String ace;
	protected int priority;

	public DMace(String ace, int priority) {
		this.ace = ace;
		this.priority = priority;
	}

	protected String print() {
		return "\tSqno = " + priority + "\tACE = " + ace;
	}

	public int compareTo(Object o) {
		if (! (o instanceof DMace))
			return -1;

		DMace ace = (DMace) o;
		// Equal priorities return 1, so this never returns 0.
		if (this.priority < ace.priority) {
			return -1;
		} else {
			return 1;
		}
	}
}
