// Stand-in for the agent's decision manager component: its trace writes to standard output.
package com.hp.nis.idm.agent.deployer;

public class DeployerAgentDecisionManagerComponent {
    public static void safeTrace(int level, String message) {
        System.out.println(message);
    }
}
