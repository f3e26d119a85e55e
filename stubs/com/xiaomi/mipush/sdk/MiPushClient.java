package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;

import stubs.push.PushIds;

/**
 * Stand-in for Xiaomi's push SDK: registerPush hands a registration id derived from the app key
 * and the device back to the app's receiver through a broadcast, as the SDK does.
 */
public class MiPushClient {
    public static final String ACTION_RECEIVE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra("command", COMMAND_REGISTER)
                .putExtra("result_code", 0L)
                .putStringArrayListExtra("arguments", new ArrayList<>(Collections.singletonList(PushIds.of(context, appId + appKey))));
        context.sendBroadcast(intent);
    }

    public static boolean shouldUseMIUIPush(Context context) {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The command result a broadcast of this SDK carries, or null. */
    public static MiPushCommandMessage commandOf(Intent intent) {
        String command = intent.getStringExtra("command");
        return command == null ? null : new MiPushCommandMessage(command, intent.getLongExtra("result_code", 0L),
                intent.getStringExtra("reason"), intent.getStringArrayListExtra("arguments"));
    }
}
