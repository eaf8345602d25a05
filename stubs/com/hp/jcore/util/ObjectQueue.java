// Stand-in for the agent framework's ObjectQueue: a first-in, first-out queue between threads.
package com.hp.jcore.util;

import java.util.LinkedList;

public class ObjectQueue {
    private final LinkedList items = new LinkedList();

    public synchronized void postObject(Object item) {
        items.addLast(item);
        notifyAll();
    }

    /**
     * Blocks until an item is there, then takes the oldest one.
     */
    public synchronized Object waitForObject() {
        while (items.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return items.removeFirst();
    }
}
