/*
 * Checks DMHi's client state policy and DMLocation's device-port and wireless matching as plain
 * objects, with no running DM.
 */
package com.hp.nis.idm.agent.dcmgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The client state policy and the locations that rules check.
 */
class PolicyPartsTest {

    @Test
    void emptyOrAnyClientStatePolicyAllowsEveryState() {
        // Both "" and "any" are valid policies and allow any state, null included.
        for (String policy : new String[] {"", "any"}) {
            assertTrue(new DMHi(policy).isValidIDMPolicy());
            assertTrue(new DMHi(policy).isClientHIStateAllowed(null));
            assertTrue(new DMHi(policy).isClientHIStateAllowed("FAIL"));
        }
    }

    @Test
    void clientStatePolicyNeedsTheSameStateInAnyCase() {
        // The state must equal the policy with case ignored, and a null state is refused once a
        // policy is set.
        DMHi pass = new DMHi("PASS");
        assertTrue(pass.isClientHIStateAllowed("pass"));
        assertFalse(pass.isClientHIStateAllowed("FAIL"));
        assertFalse(pass.isClientHIStateAllowed(null));
        // "Unknown" is accepted as a policy name, while "MAYBE" is not.
        assertTrue(new DMHi("Unknown").isValidIDMPolicy());
        assertFalse(new DMHi("MAYBE").isValidIDMPolicy());
    }

    @Test
    void devicePortsCoverTheirRangesAndMergedRanges() {
        DMLocation location = new DMLocation("HQ");
        // With false, the object covers only the ports added to it; with true, as below, it covers
        // every port.
        DMDevicePorts ports = new DMDevicePorts(false);
        // The range includes both ends: 24 is covered and 25 is not.
        ports.includeRange(1, 24);
        ports.includePort(30);
        location.includeDevice("10.0.0.2", ports);
        DMDevicePorts more = new DMDevicePorts(false);
        more.includeRange(40, 48);
        // A second includeDevice for the same IP merges its ports with the ones already there, so
        // 24, 30 and 40 are all covered.
        location.includeDevice("10.0.0.2", more);

        assertTrue(location.isDevicePortExists("10.0.0.2", 24));
        assertFalse(location.isDevicePortExists("10.0.0.2", 25));
        assertTrue(location.isDevicePortExists("10.0.0.2", 30));
        assertTrue(location.isDevicePortExists("10.0.0.2", 40));
        assertFalse(location.isDevicePortExists("10.0.0.3", 1));

        // Adding an all-ports entry for the device makes any port match, e.g. 99.
        location.includeDevice("10.0.0.2", new DMDevicePorts(true));
        assertTrue(location.isDevicePortExists("10.0.0.2", 99));
    }

    @Test
    void wirelessLocationMatchesTheBssidWhateverTheSeparators() {
        DMLocation lobby = new DMLocation("Lobby");
        // The BSSID is stored without separators but matches lookups written with hyphens or
        // colons in either case.
        lobby.includeBssId("0008830781FE");
        // The argument carries the SSID after the BSSID, and the match still holds.
        assertTrue(lobby.isWirelessLocation("00-08-83-07-81-fe:CorpWiFi"));
        assertTrue(lobby.isBssidIncluded("00:08:83:07:81:fe"));
        assertFalse(lobby.isWirelessLocation("00-08-83-07-81-ff:CorpWiFi"));
        // For this input getARBSSID returns the string unchanged.
        assertEquals("00-08-83-07-81-FE:CorpWiFi", DMLocation.getARBSSID("00-08-83-07-81-FE:CorpWiFi"));

        DMLocation written = new DMLocation("Written with separators");
        // Entries written with separators also match lookups that use other separators or none; an
        // AP MAC makes isWirelessLocation true just as a BSSID does.
        written.includeBssId("00-08-83-07-81-AA");
        written.includeApMac("00:08:83:07:81:BB");
        assertTrue(written.isBssidIncluded("00:08:83:07:81:aa"));
        assertTrue(written.isWirelessLocation("0008830781bb"));
    }
}
