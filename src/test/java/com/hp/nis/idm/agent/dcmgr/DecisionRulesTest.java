/*
 * Tests access decisions end to end against one shared DM that TestDM starts once before all
 * tests. Each test sends a tab-separated request line through ask and checks fields of the answer
 * map. Realms that a test loads stay in the shared DM for the tests after it. The one test that
 * changes the static default realm puts it back in a finally block.
 */
package com.hp.nis.idm.agent.dcmgr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.hp.nis.idm.common.DMConfigParseResult;

import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Access decisions on the shipped realm "corp" and on realms the tests deploy.
 */
class DecisionRulesTest {
    /**
     * Starts with a tab so that it can follow the USER field directly; it names the switch, the
     * port and the client MAC of the HQ location.
     */
    static final String AT_HQ = "\tNAS_IP=10.0.0.2\tPORT=5\tCLIENT_MAC=00-11-22-33-44-55";

    @BeforeAll
    static void startDM() throws Exception {
        TestDM.start();
    }

    /**
     * Every request is sent as an EVENT=Request line.
     */
    private static Map<String, String> ask(String fields) throws InterruptedException {
        return TestDM.ask("EVENT=Request\t" + fields);
    }

    @Test
    void globalRuleComesBeforeTheGroupRules() throws Exception {
        // In realm corp, bob gets the Contractor profile and VLAN 40 through a global rule, which
        // must win over any group rule that also fits.
        Map<String, String> answer = ask("USER=bob@corp" + AT_HQ);
        assertEquals("true", answer.get("GLOBAL_RULE"));
        assertEquals("Contractor", answer.get("PROFILE"));
        assertEquals("40", answer.get("VLAN_ID"));
    }

    @Test
    void rulesWithoutAnEssidAllowAnyEssidAndAGlobalRuleNeedsNoGroup() throws Exception {
        // Global rule 1 targets nobody and needs ESSID Lab, and rule 2 targets zoe with no ESSID.
        // tim is targeted by neither, so he falls to group T's rule, which is limited to HQ and to
        // time t1 (all day, every weekday, no end date).
        TestDM.load(TestDM.realm("essids", "EssidNet", 62, "<time><timeDbid>t1</timeDbid><fromDate>0</fromDate>"
                + "<toDate>0</toDate><noEndDate>true</noEndDate><allDay>true</allDay><weekDayPattern>1111111"
                + "</weekDayPattern></time><location><locationName>HQ</locationName><device><deviceName>10.0.0.2"
                + "</deviceName><allPorts>true</allPorts></device></location><AccessPolicyGroup><AccessPolicyGroupName>T"
                + "</AccessPolicyGroupName><policyrule><sequenceNum>1</sequenceNum><ruleProfile>P</ruleProfile>"
                + "<ruleLocation>HQ</ruleLocation><ruleTime>t1</ruleTime></policyrule></AccessPolicyGroup><user>"
                + "<userName>tim</userName><userAPG>T</userAPG></user><globalRules>" + globalRule(1, "nobody", "<gESSID>Lab</gESSID>")
                + globalRule(2, "zoe", "") + "</globalRules>"), "essids");
        Map<String, String> timed = ask("USER=tim@essids" + AT_HQ);
        assertEquals("T", timed.get("APG"));
        assertEquals("HQ", timed.get("LOCATION"));

        // The request carries no SSID, yet rule 2 still applies because it names no ESSID.
        Map<String, String> global = ask("USER=zoe@essids" + AT_HQ);
        assertEquals("true", global.get("GLOBAL_RULE"));
        assertEquals("2", global.get("RULE_NO"));
        // zoe has no user entry, so no group is reported.
        assertNull(global.get("APG"));
    }

    private static String globalRule(int sequence, String user, String essid) {
        // Every generated rule applies at any location and at any time with profile P; the ESSID
        // fragment is inserted as given, and an empty string means none.
        return "<gPolicyRule><gSequenceNum>" + sequence + "</gSequenceNum><gUser>" + user + "</gUser><gAnyLocation>true"
                + "</gAnyLocation><gRuleAnyTime>true</gRuleAnyTime><gRuleProfile>P</gRuleProfile>" + essid + "</gPolicyRule>";
    }

    @Test
    void unknownUserTakesTheDefaultGroupWhoseRulesCheckTheClientState() throws Exception {
        // carol has no user entry in corp, so she is placed in the default group Guests; with
        // state PASS, its rule 2 grants the Guest profile.
        Map<String, String> passing = ask("USER=carol@corp\tHI_STATE=PASS" + AT_HQ);
        assertEquals("Guests", passing.get("APG"));
        assertEquals("Guest", passing.get("PROFILE"));
        assertEquals("2", passing.get("RULE_NO"));

        // A lower-case fail state is refused with profile REJECT and return code 12.
        Map<String, String> failing = ask("USER=carol@corp\tHI_STATE=fail" + AT_HQ);
        assertEquals("false", failing.get("ACCESS"));
        assertEquals("REJECT", failing.get("PROFILE"));
        assertEquals("12", failing.get("RETURN_CODE"));
    }

    @Test
    void realmComesFromTheUserNameOrAnAliasOrElseTheDefaultRealm() throws Exception {
        // Realm lab with VLAN 60 is deployed so that each of the three naming forms can be seen to
        // reach it.
        TestDM.load(TestDM.realm("lab", "LabNet", 60, ""), "lab");
        for (String user : new String[] {"alice@lab", "LAB\\alice", "alice@LABNET"}) {
            assertEquals("60", ask("USER=" + user + AT_HQ).get("VLAN_ID"), user);
        }
        // Without a realm, and with an unknown realm, the request goes to the default realm and
        // gets VLAN 10, the same as alice@corp.
        assertEquals("10", ask("USER=alice" + AT_HQ).get("VLAN_ID"));
        assertEquals("10", ask("USER=alice@nowhere" + AT_HQ).get("VLAN_ID"));
    }

    @Test
    void unknownRealmWithoutADefaultRealmIsRefusedAndTheNextRequestIsAnswered() throws Exception {
        String defaultRealm = AccessRequestRunner.defaultRealmName;
        // The saved default realm is restored in the finally block, so later tests still have one.
        AccessRequestRunner.defaultRealmName = null;
        try {
            // Refused with source 1 and return code 4; the request id 32 is echoed back so that
            // the caller can match the reply.
            Map<String, String> answer = ask("USER=alice@nowhere\tREQ_ID=32" + AT_HQ);
            assertEquals("false", answer.get("ACCESS"));
            assertEquals("1", answer.get("SOURCE"));
            assertEquals("4", answer.get("RETURN_CODE"));
            assertEquals("32", answer.get("REQ_ID"));
            // A valid request answered right after the refusal shows that the refusal leaves the
            // runner still serving.
            assertEquals("10", ask("USER=alice@corp" + AT_HQ).get("VLAN_ID"));
        } finally {
            AccessRequestRunner.defaultRealmName = defaultRealm;
        }
    }

    @Test
    void ownSystemRuleRefusesAForeignMacAndNoOtherRuleApplies() throws Exception {
        // The MAC differs from the one in AT_HQ, so alice's Staff rule still identifies her group
        // but refuses her with code 11.
        Map<String, String> answer = ask("USER=alice@corp\tNAS_IP=10.0.0.2\tPORT=5\tCLIENT_MAC=66-55-44-33-22-11");
        assertEquals("false", answer.get("ACCESS"));
        assertEquals("Staff", answer.get("APG"));
        assertEquals("11", answer.get("RETURN_CODE"));

        // Realm own has only a default group, and that group's only rule carries system OWN; dave,
        // who has no user entry, also ends with code 11.
        TestDM.load(TestDM.file("<idm_information_model><realm><realmName>own</realmName><accessProfile><accessProfileName>P"
                + "</accessProfileName></accessProfile><AccessPolicyGroup><AccessPolicyGroupName>Guests</AccessPolicyGroupName>"
                + "<defaultAPG>true</defaultAPG><policyrule><sequenceNum>1</sequenceNum><ruleProfile>P</ruleProfile><anyLocation>"
                + "true</anyLocation><anyTime>true</anyTime><system>OWN</system></policyrule></AccessPolicyGroup></realm>"
                + "</idm_information_model>"), "own");
        assertEquals("11", ask("USER=dave@own" + AT_HQ).get("RETURN_CODE"));
    }

    @Test
    void requestWithoutUserOrSwitchIsRefused() throws Exception {
        // With no user, the request is refused with source 1 and code 3, and the request id is
        // still echoed.
        Map<String, String> noUser = ask("NAS_IP=10.0.0.2\tPORT=5\tREQ_ID=3");
        assertEquals("false", noUser.get("ACCESS"));
        assertEquals("1", noUser.get("SOURCE"));
        assertEquals("3", noUser.get("RETURN_CODE"));
        assertEquals("3", noUser.get("REQ_ID"));
        // A request without NAS_IP is refused with code 2.
        assertEquals("2", ask("USER=alice@corp\tPORT=5").get("RETURN_CODE"));
    }

    @Test
    void wirelessRuleMatchesBssidAndEssidAndLimitsTheTime() throws Exception {
        // NAS_MAC carries the BSSID and the ESSID joined by a colon, and this pair matches the
        // Lobby location's rule 2.
        Map<String, String> answer = ask("USER=alice@corp\tNAS_IP=10.9.9.9\tPORT=0\tNAS_MAC=00-08-83-07-81-FE:CorpWiFi");
        assertEquals("true", answer.get("ACCESS"));
        assertEquals("Lobby", answer.get("LOCATION"));
        assertEquals("2", answer.get("RULE_NO"));
        // TIME is in seconds and must lie between one second and one day (86400 seconds).
        long seconds = Long.parseLong(answer.get("TIME"));
        assertTrue(seconds > 0 && seconds <= 24 * 60 * 60, answer.get("TIME"));
        // A lower-case BSSID and a missing PORT still reach Lobby.
        assertEquals("Lobby", ask("USER=alice@corp\tNAS_IP=10.9.9.9\tNAS_MAC=00-08-83-07-81-fe:CorpWiFi").get("LOCATION"));

        // Another ESSID with the same BSSID, or another BSSID with the same ESSID, finds no rule
        // and gets code 11.
        assertEquals("11", ask("USER=alice@corp\tNAS_IP=10.9.9.9\tPORT=0\tNAS_MAC=00-08-83-07-81-fe:Other").get("RETURN_CODE"));
        assertEquals("11", ask("USER=alice@corp\tNAS_IP=10.9.9.9\tPORT=0\tNAS_MAC=00-08-83-07-81-ff:CorpWiFi").get("RETURN_CODE"));
    }

    @Test
    void badConfigurationFileFailsAndTheRealmKeepsItsCache() throws Exception {
        // load returns the cache now in use for realm keep, with VLAN 70.
        DMCache kept = TestDM.load(TestDM.realm("keep", "KeepNet", 70, ""), "keep");

        // A file cut off mid-element fails to parse.
        DMConfigParseResult broken = TestDM.deploy(TestDM.file("<idm_information_model><realm><realmName>keep"));
        assertFalse(broken.success);

        // A file that parses but gives a user an unknown group also fails.
        DMConfigParseResult unknownGroup = TestDM.deploy(TestDM.realm("keep", "KeepNet", 71,
                "<user><userName>zed</userName><userAPG>Nobody</userAPG></user>"));
        assertFalse(unknownGroup.success);

        // Neither failure replaced the cache: it is the same object as before, and it still
        // answers with VLAN 70.
        assertSame(kept, AccessRequestRunner.getCacheForRealm("keep"));
        assertEquals("70", ask("USER=alice@keep" + AT_HQ).get("VLAN_ID"));
    }
}
