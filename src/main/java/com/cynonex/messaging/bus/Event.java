package com.cynonex.messaging.bus;

/**
 * One message on the EventBus: an EventAction and its payload.
 */
public class Event {
    private final String action;
    private final Object obj;

    public Event(String action, Object obj) {
        this.action = action;
        this.obj = obj;
    }

    public String getAction() {
        return action;
    }

    public Object getObj() {
        return obj;
    }
}
