package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.PluginRegistry;

/**
 * Stand-in for the Flutter embedding: an engine running in this process. Like the real one it
 * registers the app's plug-ins on creation through io.flutter.plugins.GeneratedPluginRegistrant.
 */
public class FlutterEngine {
    private final DartExecutor mDartExecutor = new DartExecutor();
    private final PluginRegistry mPlugins;

    public FlutterEngine(Context context) {
        mPlugins = new PluginRegistry(context.getApplicationContext(), mDartExecutor);
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", FlutterEngine.class).invoke(null, this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("GeneratedPluginRegistrant failed", e);
        }
    }

    public DartExecutor getDartExecutor() {
        return mDartExecutor;
    }

    public PluginRegistry getPlugins() {
        return mPlugins;
    }

    public void destroy() {
        mPlugins.removeAll();
    }
}
