// Stand-in for the agent's event bridge. Local events go to the listeners of their channel; the
// management server is stood in for by standard output and a list of the events it was sent.
package com.hp.nis.idm.agent.deployer;

import com.hp.jcore.eventserver.LocalEventListener;
import com.hp.jcore.eventserver.SEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JCoreEventProxy {
    private static final JCoreEventProxy instance = new JCoreEventProxy();

    private final List<String> channels = new ArrayList<>();
    private final List<LocalEventListener> listeners = new ArrayList<>();

    /** The events sent to the management server, oldest first. */
    public final List<SEvent> serverEvents = Collections.synchronizedList(new ArrayList<>());

    public static JCoreEventProxy getInstance() {
        return instance;
    }

    public synchronized void addLocalListener(String channel, LocalEventListener listener) {
        channels.add(channel);
        listeners.add(listener);
    }

    public void sendLocalEvent(SEvent event) {
        List<LocalEventListener> receivers = new ArrayList<>();
        synchronized (this) {
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).equals(event.getChannel())) {
                    receivers.add(listeners.get(i));
                }
            }
        }
        for (LocalEventListener listener : receivers) {
            listener.processEvent(event);
        }
    }

    public void sendServerEvent(SEvent event) {
        System.out.println("To server: " + event.getChannel() + " " + event.getID() + " " + event.getPayload());
        serverEvents.add(event);
    }
}
