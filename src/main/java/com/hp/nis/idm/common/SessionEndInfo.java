package com.hp.nis.idm.common;

import java.util.Date;

/**
 * An accounting stop of a session, with its final counters.
 */
public class SessionEndInfo extends SessionInterimUpdateInfo {
    public Date sessionEndTime;
    public int terminateCause;
    public int sessionTime;

    public String toString() {
        return super.toString() + ", sessionEndTime = " + sessionEndTime
                + ", terminateCause = " + terminateCause + ", sessionTime = " + sessionTime;
    }
}
