package io.flutter.plugin.common;

/** Stand-in for the Flutter embedding: a named method channel on a messenger. */
public class MethodChannel {
    private final BinaryMessenger mMessenger;
    private final String mName;

    public MethodChannel(BinaryMessenger messenger, String name) {
        mMessenger = messenger;
        mName = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        // Unlike Flutter, an exception thrown by the handler isn't answered as an error reply.
        mMessenger.setMessageHandler(mName, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        mMessenger.send(mName, method, arguments);
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
