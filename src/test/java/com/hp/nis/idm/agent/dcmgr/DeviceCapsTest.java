/*
 * Loads the shipped device capabilities file into the running DM once, then checks what DM writes
 * from it and how it changes access answers. loadDeviceCaps points DMStarter.st_caps_filename at
 * an empty temp path, sends the file as a Deployer event with id 8, and waits until that path has
 * content. The first test reads the written file back as properties. The second test asks for
 * decisions and switches the static DMDeviceCaps.sendOnlySupportedAtt flag, which it resets in a
 * finally block because the flag is shared with every other test in the JVM.
 */
package com.hp.nis.idm.agent.dcmgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.hp.nis.idm.common.NewConfigAvailableInfo;

import java.io.File;
import java.io.FileReader;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The shipped device capabilities file: the ST device properties it writes and the decisions it
 * changes.
 */
class DeviceCapsTest {
    /**
     * Set once in setup and read by the first test; its path is where DM is told to write.
     */
    static File stFile;

    @BeforeAll
    static void loadDeviceCaps() throws Exception {
        TestDM.start();
        stFile = File.createTempFile("st-devices", ".properties");
        // Deleting the new file makes its length 0 until DM writes it, so the wait below cannot
        // pass too early.
        stFile.delete();
        stFile.deleteOnExit();
        // This must be set before the event is sent, or DM would write somewhere else.
        DMStarter.st_caps_filename = stFile.getPath();
        TestDM.deployerEvent(8L, new NewConfigAvailableInfo("idm/data/DeviceCaps.xml"));
        // The event is handled off this thread, so await polls every 50 ms for up to 200 tries,
        // about 10 seconds.
        TestDM.await(() -> stFile.length() > 0);
    }

    @Test
    void deviceCapsFileWritesTheStPropertiesOfEachDevice() throws Exception {
        Properties st = new Properties();
        try (FileReader in = new FileReader(stFile)) {
            st.load(in);
        }
        // Each key is this prefix, the device IP, a dot and the attribute, e.g.
        // "Compliance.ObjectManager.NADList.10.0.0.2.NADSharedSecret".
        String prefix = "Compliance.ObjectManager.NADList.";
        assertEquals("10.0.0.2-switch-hq-J8697A", st.getProperty(prefix + "10.0.0.2.NADClientName"));
        assertEquals("false", st.getProperty(prefix + "10.0.0.2.NADClearStartupMessage"));
        assertEquals("hq-secret", st.getProperty(prefix + "10.0.0.2.NADSharedSecret"));
        assertEquals("10.0.0.3-switch-lobby-J4899B", st.getProperty(prefix + "10.0.0.3.NADClientName"));
        assertEquals("true", st.getProperty(prefix + "10.0.0.3.NADClearStartupMessage"));
    }

    @Test
    void decisionsMarkTheDefaultCapAndWhatADeviceCantEnforce() throws Exception {
        assertNull(TestDM.ask(JobsTest.ALICE_AT_HQ).get("DEFAULT_CAP"));
        String guest = "EVENT=Request\tUSER=carol@corp\tPORT=5\tNAS_IP=";
        assertEquals("true", TestDM.ask(guest + "10.7.7.7").get("DEFAULT_CAP"));

        Map<String, String> sendAll = TestDM.ask(guest + "10.0.0.3");
        assertEquals("30", sendAll.get("VLAN_ID"));
        assertEquals("true", sendAll.get("VLAN_INCAP"));
        DMDeviceCaps.sendOnlySupportedAtt = true;
        try {
            // With the flag on, VLAN_ID is dropped but VLAN_INCAP is still reported.
            Map<String, String> sendSupported = TestDM.ask(guest + "10.0.0.3");
            assertNull(sendSupported.get("VLAN_ID"));
            assertEquals("true", sendSupported.get("VLAN_INCAP"));
            // The realm from TestDM.realm has egress 500 in its profile, which is what lets
            // BW_MAX_OUT be tested on 10.0.0.3.
            TestDM.load(TestDM.realm("caps", "CapsNet", 80, ""), "caps");
            Map<String, String> noEgress = TestDM.ask("EVENT=Request\tUSER=alice@caps\tPORT=5\tNAS_IP=10.0.0.3");
            assertNull(noEgress.get("BW_MAX_OUT"));
            assertEquals("true", noEgress.get("EGRESSBW_MAX_INCAP"));
        } finally {
            DMDeviceCaps.sendOnlySupportedAtt = false;
        }
    }
}
