/*
 * Callback that EventBus calls once for each posted Event.
 */
package com.cynonex.messaging.bus;

@FunctionalInterface
public interface OnMessagingListener {
    void onMessage(Event event);
}
