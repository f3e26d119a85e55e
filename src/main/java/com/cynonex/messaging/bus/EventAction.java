package com.cynonex.messaging.bus;

/**
 * @noinspection ALL
 */
public @interface EventAction {

    /**
     * init messaging
     */
    String ACTION_INIT = "iniMessaging";

    /**
     * register result
     */
    String ACTION_REGISTER = "onMessagingRegister";

    /**
     * unregister result
     */
    String ACTION_UNREGISTER = "onMessagingUnregister";

    /**
     * message received
     */
    String ACTION_MESSAGE_RECEIVED = "onMessageReceived";

    /**
     * push notification received
     */
    String ACTION_NOTIFICATION_RECEIVED = "notificationReceived";

    /**
     * Event names are plain strings that need not match the constant names, so match on the
     * constant rather than on a guessed value.
     */
    String ACTION_NOTIFICATION_CLICKED = "onNotificationClicked";

}
