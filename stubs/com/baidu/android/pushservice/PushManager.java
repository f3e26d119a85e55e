package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import stubs.push.PushIds;

/**
 * Stand-in for Baidu's push SDK: startWork binds and delivers onBind (error 0, app id, user id,
 * channel id derived from the api key and the device) to the app's PushMessageReceiver through a
 * broadcast. The vendor proxy switches are only recorded.
 */
public class PushManager {
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final Map<String, Boolean> PROXIES = new HashMap<>();

    public static void startWork(Context context, int loginType, String apiKey) {
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND)
                .putExtra("error", 0)
                .putExtra("app_id", PushIds.of(context, "app:" + apiKey).substring(0, 8))
                .putExtra("user_id", PushIds.of(context, "user:" + apiKey))
                .putExtra("channel_id", PushIds.of(context, "channel:" + apiKey))
                .putExtra("request_id", String.valueOf(System.currentTimeMillis()));
        context.sendBroadcast(intent);
    }

    public static void enableHuaweiProxy(Context context, boolean enable) {
        PROXIES.put("huawei", enable);
    }

    public static void enableXiaomiProxy(Context context, boolean enable, String appId, String appKey) {
        PROXIES.put("xiaomi", enable);
    }

    public static void enableOppoProxy(Context context, boolean enable, String appKey, String appSecret) {
        PROXIES.put("oppo", enable);
    }

    public static void enableVivoProxy(Context context, boolean enable) {
        PROXIES.put("vivo", enable);
    }
}
