package com.hp.nis.idm.common;

/**
 * Tells the management server that the RADIUS server served by this DM has stopped; it carries the
 * same fields as the start.
 */
public class RadiusServerStoppedInfo extends RadiusServerStartedInfo {
}
