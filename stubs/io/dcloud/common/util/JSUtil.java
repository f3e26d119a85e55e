package io.dcloud.common.util;

import io.dcloud.PluginHost;
import io.dcloud.common.DHInterface.IWebview;

import org.json.JSONArray;

/** Stand-in for the uni-app (DCloud) host: sends a feature's answer to its JS callback. */
public class JSUtil {
    public static final int OK = 1;
    public static final int ERROR = 9;

    public static void execCallback(IWebview webview, String callbackId, JSONArray result, int status, boolean keepAlive) {
        PluginHost.callback(callbackId, status, keepAlive, result.toString());
    }
}
