// Stand-in for the agent framework's LocalEventListener: receives the local events of a channel.
package com.hp.jcore.eventserver;

public abstract class LocalEventListener {
    public abstract void processEvent(SEvent event);
}
