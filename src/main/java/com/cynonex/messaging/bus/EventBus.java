/*
 * Keeps one shared bus that hands each posted Event to every registered OnMessagingListener, in
 * registration order, on the caller's thread. A listener is added once and stays until it is
 * unregistered.
 */
package com.cynonex.messaging.bus;

import java.util.ArrayList;

/**
 * simple event bus
 *
 */
public class EventBus {

    public static final String TAG = "EventBus";

    /**
     * volatile lets the double-checked lock in newInstance publish a fully built bus to other
     * threads.
     */
    private static volatile EventBus instance;

    private final ArrayList<OnMessagingListener> mOnEventListeners = new ArrayList<>();

    private EventBus() {
    }

    /**
     * Despite its name, this returns the same lazily created bus on every call.
     */
    public static EventBus newInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    public void register(OnMessagingListener listener) {
        if (!mOnEventListeners.contains(listener)) {
            mOnEventListeners.add(listener);
        }
    }

    public void unregister(OnMessagingListener listener) {
        mOnEventListeners.remove(listener);
    }

    /**
     * Listeners must not register or unregister while post is iterating, because the ArrayList
     * iterator would throw ConcurrentModificationException.
     */
    public void post(Event event) {
        for (OnMessagingListener listener : mOnEventListeners) {
            listener.onMessage(event);
        }
    }
}
