// Stand-in for the agent framework's SEvent: an event with its channel, id and payload.
package com.hp.jcore.eventserver;

public class SEvent {
    private final String channel;
    private final long id;
    private final Object payload;

    public SEvent(String channel, long id, Object payload) {
        this.channel = channel;
        this.id = id;
        this.payload = payload;
    }

    public String getChannel() {
        return channel;
    }

    public long getID() {
        return id;
    }

    public Object getPayload() {
        return payload;
    }
}
