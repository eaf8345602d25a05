/*
 * Runs each job of DM in the shared test JVM, mostly through TestDM. Access requests are answered
 * in place. Event lines lead to payloads posted to JCoreEventProxy's serverEvents list. Deployer
 * events replace or drop realm caches, and DMCache methods are also called directly. Since every
 * test shares serverEvents, each event test first records its size as a mark so that TestDM.posted
 * only searches events sent afterwards. Some tests start a main class in a child JVM through run
 * and check its output and exit status.
 */
package com.hp.nis.idm.agent.dcmgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.nis.idm.common.AccessRequestInfo;
import com.hp.nis.idm.common.DeleteRealm;
import com.hp.nis.idm.common.RadiusServerConfigurationChangedInfo;
import com.hp.nis.idm.common.RadiusServerStartedInfo;
import com.hp.nis.idm.common.RadiusServerStoppedInfo;
import com.hp.nis.idm.common.SessionEndInfo;
import com.hp.nis.idm.common.SessionInterimUpdateInfo;
import com.hp.nis.idm.common.SessionStartInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * One test for each job of DM, run as its users run it.
 */
class JobsTest {
    /**
     * Tab-separated KEY=VALUE pairs. REQ_ID=7 is expected back in the answer, and DeviceCapsTest
     * reuses this line.
     */
    static final String ALICE_AT_HQ =
            "EVENT=Request\tUSER=alice@corp\tNAS_IP=10.0.0.2\tPORT=5\tCLIENT_MAC=00-11-22-33-44-55\tREQ_ID=7";

    @BeforeAll
    static void startDM() throws Exception {
        // start only launches DM the first time it is called, so every test class can call it.
        TestDM.start();
    }

    /** Connects to DM on the port of its settings, once it listens. */
    private static Socket connect() throws Exception {
        Properties options = new Properties();
        // The path is relative to the working directory, so these tests must run where the config
        // folder is.
        try (FileReader in = new FileReader("config/DMConfig.prp")) {
            options.load(in);
        }
        // trim is needed because Properties keeps trailing spaces in values.
        int port = Integer.parseInt(options.getProperty("dm_port").trim());
        // Only ConnectException is retried: attempts at tries 0 to 201 fail, and the one at 201 is
        // rethrown, so there are 202 attempts and about 10 seconds of 50 ms sleeps.
        for (int tries = 0; ; tries++) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (ConnectException e) {
                if (tries > 200) throw e;
                Thread.sleep(50);
            }
        }
    }

    @Test
    void dmServerAnswersARequestOnThePortOfItsSettings() throws Exception {
        try (Socket s = connect()) {
            // The server reads requests line by line, so the newline ends the request, and the
            // answer is read as one line.
            s.getOutputStream().write((ALICE_AT_HQ + "\n").getBytes());
            Map<String, String> answer = TestDM.pairs(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine());
            assertEquals("true", answer.get("ACCESS"));
            // The REQ_ID of the request, 7, is echoed back.
            assertEquals("7", answer.get("REQ_ID"));
        }
    }

    @Test
    void dmServerWithoutItsConfigFileSaysItIsMissingAndExits() throws Exception {
        // In an empty working directory DMServer finds none of its config files, and run expects
        // it to exit with status 1.
        File emptyDir = Files.createTempDirectory("dm").toFile();
        emptyDir.deleteOnExit();
        String out = run(emptyDir, 1, "com.hp.nis.idm.agent.dcmgr.DMServer");
        assertTrue(out.contains("\"ConfigData.xml\" is missing"), out);
    }

    @Test
    void accessRequestIsAnsweredByTheUsersGroupRule() throws Exception {
        // All expected values come from alice's Staff group rule in the shipped realm corp.
        Map<String, String> answer = TestDM.ask(ALICE_AT_HQ);
        assertEquals("true", answer.get("ACCESS"));
        assertEquals("Staff", answer.get("APG"));
        assertEquals("Staff", answer.get("PROFILE"));
        assertEquals("HQ", answer.get("LOCATION"));
        assertEquals("1", answer.get("RULE_NO"));
        assertEquals("10", answer.get("VLAN_ID"));
        assertEquals("3", answer.get("QOS"));
        assertEquals("1000", answer.get("BW_MAX_IN"));
        assertEquals("500", answer.get("BW_MAX_OUT"));
        // The ACL comes back as its name followed by its entries, joined by '|'.
        assertEquals("staff-acl|permit ip any 10.0.0.0 0.0.0.255|deny ip any any", answer.get("ACL"));
        assertEquals("false", answer.get("GLOBAL_RULE"));
    }

    @Test
    void authorizationIsPostedWithTheProfilesAcl() throws Exception {
        int mark = TestDM.serverEvents().size();
        // tell fails the test if DM answers the line, because this event is only posted to the
        // server.
        TestDM.tell("EVENT=Authorization\tUSER=alice@corp\tRESPONSE=Accept\tNAS_IP=10.0.0.2\tPORT=5\t"
                + "NAS_MAC=00-08-83-07-81-fd\tAPG=Staff\tPROFILE=Staff\tRULE_NO=1\tQOS=3\tVLAN_ID=10");
        // posted waits for the first server event with id 8 after the mark and returns its
        // payload.
        AccessRequestInfo info = (AccessRequestInfo) TestDM.posted(mark, 8L);
        // "alice@corp" is split at '@' into user name and realm.
        assertEquals("alice", info.userName);
        assertEquals("corp", info.realm);
        assertTrue(info.success);
        assertEquals(1, info.accessPolicyRuleUsed);
        assertEquals(3, info.qos);
        // The request line has no ACL, so DM adds the one of profile Staff.
        assertEquals("staff-acl|permit ip any 10.0.0.0 0.0.0.255|deny ip any any", info.acl);
    }

    @Test
    void startupAndShutdownArePosted() throws Exception {
        int mark = TestDM.serverEvents().size();
        TestDM.tell("EVENT=Startup");
        TestDM.tell("EVENT=Shutdown");
        // Both events carry DMStarter.dmIP as the address.
        assertEquals(DMStarter.dmIP, ((RadiusServerStartedInfo) TestDM.posted(mark, 1L)).ipAddress);
        assertEquals(DMStarter.dmIP, ((RadiusServerStoppedInfo) TestDM.posted(mark, 2L)).ipAddress);
    }

    @Test
    void accountingStartStopAndUpdateArePostedWithTheirCounters() throws Exception {
        int mark = TestDM.serverEvents().size();
        String session = "EVENT=AccountingRequest\tUSER=CORP\\alice\tSESSION_ID=s1\tNAS_IP=10.0.0.2\tPORT=5\tACCT_STATUS=";
        TestDM.tell(session + "start");
        // The counters in the update and stop lines reach the posted payloads as numbers.
        TestDM.tell(session + "update\tINPUT_OCTETS=1200\tOUTPUT_PACKETS=9");
        TestDM.tell(session + "stop\tINPUT_OCTETS=1500\tSESSION_TIME=60\tTERM_CAUSE=1");
        SessionStartInfo start = (SessionStartInfo) TestDM.posted(mark, 32L);
        assertEquals("alice", start.userName);
        assertEquals("CORP", start.realm);
        assertEquals("s1", start.sessionID);
        SessionInterimUpdateInfo update = (SessionInterimUpdateInfo) TestDM.posted(mark, 8192L);
        assertEquals(1200, update.inputOctets);
        assertEquals(9, update.outputPackets);
        SessionEndInfo end = (SessionEndInfo) TestDM.posted(mark, 16L);
        assertEquals(1500, end.inputOctets);
        assertEquals(60, end.sessionTime);
        assertEquals(1, end.terminateCause);
    }

    @Test
    void newConfigurationReplacesTheRealmsCache() throws Exception {
        // The same realm is deployed with VLAN 50 and then 51; load only returns once the cache in
        // use was built from the new file.
        DMCache first = TestDM.load(TestDM.realm("deploy", "DeployNet", 50, ""), "deploy");
        int mark = TestDM.serverEvents().size();
        DMCache second = TestDM.load(TestDM.realm("deploy", "DeployNet", 51, ""), "deploy");
        // The second deploy builds a new cache object, and the old one's users table is cleared to
        // null.
        assertNotSame(first, second);
        assertNull(first.users);
        assertEquals("deploy", ((RadiusServerConfigurationChangedInfo) TestDM.posted(mark, 4L)).realmName);
        // The request names the alias DeployNet in lower case and still reaches the new cache,
        // whose VLAN is 51.
        assertEquals("51", TestDM.ask("EVENT=Request\tUSER=alice@deploynet\tNAS_IP=10.0.0.9\tPORT=1").get("VLAN_ID"));
    }

    @Test
    void deleteRealmDropsTheRealmAndItsAliases() throws Exception {
        TestDM.load(TestDM.realm("gone", "GoneAlias", 52, ""), "gone");
        // The DeleteRealm payload goes on the Deployer channel with id 8192, as Monsoon's
        // deleterealm line sends it.
        TestDM.deployerEvent(8192L, new DeleteRealm("gone"));
        // Lookups by realm name and by alias must both stop finding a cache.
        TestDM.await(() -> AccessRequestRunner.getCacheForRealm("gone") == null);
        TestDM.await(() -> AccessRequestRunner.getCacheForRealm("GoneAlias") == null);
    }

    @Test
    void cacheCallsCloneLookUpAndDeleteByDbid() throws Exception {
        // The lookup by "CORP" finds realm corp, and getAllCaches holds the same object under its
        // lower-case alias "corpnet".
        DMCache corp = AccessRequestRunner.getCacheForRealm("CORP");
        assertSame(corp, AccessRequestRunner.getAllCaches().get("corpnet"));
        DMCache copy = DMCache.cloneDMCache(corp);
        // cloneDMCache registers the copy as realm corp's cache.
        assertSame(copy, DMCache.getCache4Realm("corp"));
        assertTrue(copy.getIsDefaultRealm());
        assertTrue(copy.ownsTable(corp.users));
        assertTrue(copy.print().contains("Realm name = corp"));
        assertEquals("alice", copy.dbid2username("u1"));
        // Deleting by dbid "u1" removes alice from the copy; a second delete of the same dbid
        // returns false.
        assertTrue(copy.deleteObject("u1"));
        assertNull(copy.users.get("alice"));
        assertNull(copy.dbid2username("u1"));
        assertFalse(copy.deleteObject("u1"));
        // The original keeps alice, and the group objects are distinct, so changes to the copy
        // don't reach corp.
        assertTrue(corp.users.containsKey("alice"));
        assertNotSame(corp.groupsTable.get("Staff"), copy.groupsTable.get("Staff"));

        // The test expects cloning this cache to fail on the plain Object value, with no exception
        // reaching the caller and the original staying registered.
        DMCache unclonable = new DMCache("unclonable", "inmemory");
        unclonable.aclTable.put("not serializable", new Object());
        DMCache.cloneDMCache(unclonable);
        assertSame(unclonable, DMCache.getCache4Realm("unclonable"));
    }

    @Test
    void dmTestMainPrintsTheAnswerOfARunningDM() throws Exception {
        // Opening and closing a connection waits until DM listens before DMTest, which talks to
        // the running DM, is started.
        connect().close();
        String out = run(new File("."), 0, "com.hp.nis.idm.agent.dcmgr.DMTest");
        // The trailing tab makes the check match the whole value, so "ACCESS=true" cannot match a
        // longer value.
        assertTrue(out.contains("REQ_ID=81\t") && out.contains("ACCESS=true\t"), out);
    }

    @Test
    void accessRequestRunnerMainPrintsTheResponseOfItsRule() throws Exception {
        String out = run(new File("."), 0, "com.hp.nis.idm.agent.dcmgr.AccessRequestRunner");
        assertTrue(out.contains("ACCESS=true\t") && out.contains("VLAN_ID=1010\t"), out);
    }

    @Test
    void dmLocationMainPrintsItsChecks() throws Exception {
        String out = run(new File("."), 0, "com.hp.nis.idm.agent.dcmgr.DMLocation");
        assertTrue(out.contains("isWirelessLocation=DE-AD-BE-EF-DE-AD=true"), out);
        assertTrue(out.contains("Location Name = here"), out);
    }

    /**
     * Starts mainClass with this JVM's java binary and classpath in dir, waits for it, and returns
     * its merged output after checking the exit status.
     */
    private static String run(File dir, int status, String mainClass) throws Exception {
        File output = File.createTempFile("main", ".out");
        output.deleteOnExit();
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), mainClass).directory(dir).redirectErrorStream(true)
                .redirectOutput(output).start();
        // The wait is limited to 60 seconds, and destroyForcibly then ends a child that is still
        // running.
        boolean ended = process.waitFor(60, TimeUnit.SECONDS);
        process.destroyForcibly();
        // Reading the output before the asserts puts it in their failure messages, and checking
        // ended first keeps exitValue from being called on a running process.
        String out = Files.readString(output.toPath());
        assertTrue(ended, out);
        assertEquals(status, process.exitValue(), out);
        return out;
    }
}
