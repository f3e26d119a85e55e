package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;

/** Stand-in for the Flutter embedding: a plug-in attached to an engine. */
public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    class FlutterPluginBinding {
        private final Context mContext;
        private final BinaryMessenger mMessenger;

        public FlutterPluginBinding(Context context, BinaryMessenger messenger) {
            mContext = context;
            mMessenger = messenger;
        }

        public Context getApplicationContext() {
            return mContext;
        }

        public BinaryMessenger getBinaryMessenger() {
            return mMessenger;
        }
    }
}
