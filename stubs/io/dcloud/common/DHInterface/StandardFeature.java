package io.dcloud.common.DHInterface;

import android.content.Intent;

import io.dcloud.PluginHost;

/**
 * Stand-in for the uni-app (DCloud) host: base of the features whose methods JS calls as
 * METHOD(IWebview, JSONArray). A feature registered for onActivityResult gets the host's results.
 */
public class StandardFeature {

    public void registerSysEvent(IWebview webview, ISysEventListener.SysEventType type) {
        PluginHost.listenActivityResult(this);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Called by the host to hand an activity result on. */
    public static void dispatchActivityResult(StandardFeature feature, int requestCode, int resultCode, Intent data) {
        feature.onActivityResult(requestCode, resultCode, data);
    }
}
