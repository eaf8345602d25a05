package com.hp.nis.idm.common.deployer;

/**
 * Element names of the configuration file shared with the deployer.
 */
public class idmConfigFile {
    /** A profile's egress bandwidth. */
    public static final String EGRESS_INFO = "egressInfo";
}
