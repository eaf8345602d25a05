package com.hp.nis.idm.common;

import java.io.Serializable;

/**
 * Names the realm to be deleted.
 */
public class DeleteRealm implements Serializable {
    private final String realm;

    public DeleteRealm(String realm) {
        this.realm = realm;
    }

    public String getRealm() {
        return realm;
    }
}
