package com.hp.nis.idm.common;

import java.io.Serializable;

/**
 * The outcome of parsing a configuration file, with the errors found when it failed.
 */
public class DMConfigParseResult implements Serializable {
    public final boolean success;
    public final String message;
    public final String file;
    public final String agentIP;

    public DMConfigParseResult(boolean success, String message, String file, String agentIP) {
        this.success = success;
        this.message = message;
        this.file = file;
        this.agentIP = agentIP;
    }

    public String toString() {
        return "DMConfigParseResult: success = " + success + ", file = " + file
                + ", agentIP = " + agentIP + ", message = " + message;
    }
}
