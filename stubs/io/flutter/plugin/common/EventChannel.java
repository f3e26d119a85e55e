package io.flutter.plugin.common;

/** Stand-in for the Flutter embedding: a named event stream on a messenger. */
public class EventChannel {
    private final BinaryMessenger mMessenger;
    private final String mName;

    public EventChannel(BinaryMessenger messenger, String name) {
        mMessenger = messenger;
        mName = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        mMessenger.setMessageHandler(mName, handler);
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
