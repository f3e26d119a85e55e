package io.flutter.plugins;

import com.cynonex.gwn.goto_gsflutter.GotoGsflutterPlugin;
import com.cynonex.network_info.NetworkInfoPlugin;
import com.example.plugin_discovery.PluginDiscoveryPlugin;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Registers the app's Flutter plug-ins on an engine, as the Flutter tool generates it.
 */
public final class GeneratedPluginRegistrant {

    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new GotoGsflutterPlugin());
        flutterEngine.getPlugins().add(new PluginDiscoveryPlugin());
        flutterEngine.getPlugins().add(new NetworkInfoPlugin());
    }
}
