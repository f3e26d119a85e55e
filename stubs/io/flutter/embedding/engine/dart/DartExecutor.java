package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in for the Flutter embedding: runs "Dart" in this process. It is the messenger of the
 * engine's channels; the Dart side is whoever calls {@link #call} and {@link #listen} and takes
 * what the app sends through the {@link #dartSide} consumer.
 */
public class DartExecutor implements BinaryMessenger {
    private final Map<String, Object> mHandlers = new HashMap<>();
    private boolean mRunning;
    /** What the Dart side receives: "invoke CHANNEL METHOD ARGUMENTS" lines. */
    public static Consumer<String> dartSide = System.out::println;

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        mRunning = true;
    }

    public boolean isExecutingDart() {
        return mRunning;
    }

    @Override
    public void setMessageHandler(String channel, Object handler) {
        if (handler == null) {
            mHandlers.remove(channel);
        } else {
            mHandlers.put(channel, handler);
        }
    }

    @Override
    public Object getMessageHandler(String channel) {
        return mHandlers.get(channel);
    }

    @Override
    public void send(String channel, String method, Object arguments) {
        dartSide.accept("invoke " + channel + " " + method + " " + arguments);
    }

    /** A Dart call on a method channel; an unknown channel is answered as not implemented. */
    public void call(String channel, String method, Object arguments, MethodChannel.Result result) {
        Object handler = mHandlers.get(channel);
        if (handler instanceof MethodChannel.MethodCallHandler) {
            ((MethodChannel.MethodCallHandler) handler).onMethodCall(new MethodCall(method, arguments), result);
        } else {
            result.notImplemented();
        }
    }

    /** Dart listens to (or, with a null sink, cancels) an event channel. */
    public boolean listen(String channel, Object arguments, EventChannel.EventSink sink) {
        Object handler = mHandlers.get(channel);
        if (!(handler instanceof EventChannel.StreamHandler)) {
            return false;
        }
        if (sink == null) {
            ((EventChannel.StreamHandler) handler).onCancel(arguments);
        } else {
            ((EventChannel.StreamHandler) handler).onListen(arguments, sink);
        }
        return true;
    }

    public static class DartEntrypoint {
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String functionName) {
            dartEntrypointFunctionName = functionName;
        }

        public static DartEntrypoint createDefault() {
            return new DartEntrypoint("main");
        }
    }
}
