package com.hp.nis.idm.agent.dcmgr;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.hp.jcore.eventserver.SEvent;
import com.hp.nis.idm.agent.deployer.JCoreEventProxy;
import com.hp.nis.idm.common.DMConfigParseResult;
import com.hp.nis.idm.common.NewConfigAvailableInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The one DM of the test JVM, started as DMServer starts it, and the ways the tests reach it.
 */
class TestDM {
    private static boolean started;

    /** Starts DM from the repository root and waits until the shipped realm "corp" is in use. */
    static synchronized void start() throws Exception {
        if (!started) {
            started = true;
            DMServer.main(new String[0]);
        }
        await(() -> AccessRequestRunner.getCacheForRealm("corp") != null);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean(), "timed out");
    }

    /** Handles one line as the socket thread does and returns the pairs of the answer. */
    static Map<String, String> ask(String line) throws InterruptedException {
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        new RadiusInterfaceHandler(line, answers::add).handleRequest();
        String answer = answers.poll(10, TimeUnit.SECONDS);
        assertNotNull(answer, "no answer to " + line);
        return pairs(answer);
    }

    static Map<String, String> pairs(String answer) {
        Map<String, String> pairs = new HashMap<>();
        for (String pair : answer.trim().split("\t")) {
            String[] keyValue = pair.split("=", 2);
            pairs.put(keyValue[0], keyValue[1]);
        }
        return pairs;
    }

    /** Handles one event line of the RADIUS server that DM answers by posting to the server. */
    static void tell(String line) {
        new RadiusInterfaceHandler(line, answer -> fail("answered " + answer)).handleRequest();
    }

    static List<SEvent> serverEvents() {
        return JCoreEventProxy.getInstance().serverEvents;
    }

    /** The payload of the first server event with the id posted since mark, waiting for it. */
    static Object posted(int mark, long id) throws InterruptedException {
        Object[] payload = new Object[1];
        await(() -> {
            List<SEvent> events = serverEvents();
            synchronized (events) {
                for (int i = mark; i < events.size() && payload[0] == null; i++) {
                    if (events.get(i).getID() == id) {
                        payload[0] = events.get(i).getPayload();
                    }
                }
            }
            return payload[0] != null;
        });
        return payload[0];
    }

    static void deployerEvent(long id, Object payload) {
        JCoreEventProxy.getInstance().sendLocalEvent(new SEvent("Deployer", id, payload));
    }

    /** Delivers a new configuration file and returns the parse result posted to the server. */
    static DMConfigParseResult deploy(File file) throws InterruptedException {
        int mark = serverEvents().size();
        deployerEvent(16L, new NewConfigAvailableInfo(file.getPath()));
        return (DMConfigParseResult) posted(mark, 256L);
    }

    /** Deploys a realm file that must be good and returns its cache once DM uses it. */
    static DMCache load(File file, String realm) throws InterruptedException {
        assertTrue(deploy(file).success);
        await(() -> {
            DMCache cache = AccessRequestRunner.getCacheForRealm(realm);
            return cache != null && cache.fileName.equals(file.getPath());
        });
        return AccessRequestRunner.getCacheForRealm(realm);
    }

    /** A realm file: alice in group G, whose one rule gives profile P (the VLAN, egress 500) anywhere. */
    static File realm(String realm, String alias, int vlan, String extra) throws Exception {
        return file("<idm_information_model><realm><realmName>" + realm + "</realmName><realmAlias>" + alias
                + "</realmAlias><accessProfile><accessProfileName>P</accessProfileName><vlanInfo>" + vlan
                + "</vlanInfo><egressInfo>500</egressInfo></accessProfile><AccessPolicyGroup><AccessPolicyGroupName>G</AccessPolicyGroupName>"
                + "<policyrule><sequenceNum>1</sequenceNum><ruleProfile>P</ruleProfile><anyLocation>true"
                + "</anyLocation><anyTime>true</anyTime></policyrule></AccessPolicyGroup><user><userName>alice"
                + "</userName><userAPG>G</userAPG></user>" + extra + "</realm></idm_information_model>");
    }

    static File file(String content) throws Exception {
        File file = File.createTempFile("realm", ".xml");
        file.deleteOnExit();
        Files.writeString(file.toPath(), content);
        return file;
    }
}
