package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;

import com.heytap.msp.push.callback.ICallBackResultService;

import stubs.push.PushIds;

/**
 * Stand-in for HeyTap's push SDK: register answers through its callback with a registration id
 * derived from the app key and the device.
 */
public class HeytapPushManager {
    static boolean sInitialized;
    static boolean sNotificationPermissionAsked;

    public static void init(Context context, boolean debug) {
        sInitialized = true;
    }

    public static boolean isSupportPush(Context context) {
        String maker = Build.MANUFACTURER.toLowerCase();
        return maker.equals("oppo") || maker.equals("realme") || maker.equals("oneplus");
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        if (!sInitialized) {
            callback.onError(-1, "not initialized");
            return;
        }
        callback.onRegister(0, PushIds.of(context, appKey));
    }

    public static void requestNotificationPermission() {
        sNotificationPermissionAsked = true;
    }
}
