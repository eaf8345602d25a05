// Stand-in for the agent host: starts the DM services as the agent does and delivers the
// deployer's events, typed as lines on standard input.
package com.hp.nis.idm.agent.deployer;

import com.hp.jcore.eventserver.SEvent;
import com.hp.nis.idm.agent.dcmgr.DMStarter;
import com.hp.nis.idm.common.DeleteRealm;
import com.hp.nis.idm.common.NewConfigAvailableInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class Monsoon {
    private static final String USAGE =
            "Lines: config <file> | devicecaps <file> | deleterealm <realm>";

    /**
     * Ends the agent process.
     */
    public static void shutdown() {
        System.out.println("IDM Agent is shutting down on the request of DM");
        System.exit(1);
    }

    public static void main(String[] args) throws IOException {
        DMStarter.startDMServices();
        JCoreEventProxy proxy = JCoreEventProxy.getInstance();
        System.out.println(USAGE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            String[] words = line.trim().split("\\s+", 2);
            if (words.length < 2) {
                System.out.println(USAGE);
            } else if (words[0].equals("config")) {
                proxy.sendLocalEvent(new SEvent("Deployer", 16L, new NewConfigAvailableInfo(words[1])));
            } else if (words[0].equals("devicecaps")) {
                proxy.sendLocalEvent(new SEvent("Deployer", 8L, new NewConfigAvailableInfo(words[1])));
            } else if (words[0].equals("deleterealm")) {
                proxy.sendLocalEvent(new SEvent("Deployer", 8192L, new DeleteRealm(words[1])));
            } else {
                System.out.println(USAGE);
            }
        }
    }
}
