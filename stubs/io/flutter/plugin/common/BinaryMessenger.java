package io.flutter.plugin.common;

/**
 * Stand-in for the Flutter embedding: the messenger channels talk through. Here both sides are in
 * this process: the app's handlers by channel name, and the Dart side that takes the app's calls.
 */
public interface BinaryMessenger {
    void setMessageHandler(String channel, Object handler);

    Object getMessageHandler(String channel);

    /** The app calls the Dart side. */
    void send(String channel, String method, Object arguments);
}
