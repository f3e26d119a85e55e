package io.flutter.embedding.engine.plugins;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Flutter embedding: the plug-ins of one engine. */
public class PluginRegistry {
    private final List<FlutterPlugin> mPlugins = new ArrayList<>();
    private final FlutterPlugin.FlutterPluginBinding mBinding;

    public PluginRegistry(Context context, BinaryMessenger messenger) {
        mBinding = new FlutterPlugin.FlutterPluginBinding(context, messenger);
    }

    /**
     * Unlike Flutter, a second plug-in of the same class is not ignored, and one added after
     * attachToActivity is not attached to the activity.
     */
    public void add(FlutterPlugin plugin) {
        mPlugins.add(plugin);
        plugin.onAttachedToEngine(mBinding);
    }

    public void attachToActivity(Activity activity) {
        for (FlutterPlugin plugin : mPlugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(new ActivityPluginBinding(activity));
            }
        }
    }

    public void detachFromActivity() {
        for (FlutterPlugin plugin : mPlugins) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
    }

    public void removeAll() {
        for (FlutterPlugin plugin : mPlugins) {
            plugin.onDetachedFromEngine(mBinding);
        }
        mPlugins.clear();
    }
}
