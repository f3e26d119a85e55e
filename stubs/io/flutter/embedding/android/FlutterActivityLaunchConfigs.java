package io.flutter.embedding.android;

/** Stand-in for the Flutter embedding: how a FlutterActivity is launched. */
public class FlutterActivityLaunchConfigs {
    public enum BackgroundMode {
        opaque, transparent
    }
}
