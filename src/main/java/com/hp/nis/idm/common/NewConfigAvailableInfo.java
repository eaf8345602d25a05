package com.hp.nis.idm.common;

import java.io.Serializable;

/**
 * Names a new configuration or device capabilities file.
 */
public class NewConfigAvailableInfo implements Serializable {
    private final String filename;

    public NewConfigAvailableInfo(String filename) {
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }
}
