package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

/** Stand-in for Xiaomi's push SDK: where the SDK writes its log. */
public class Logger {
    static LoggerInterface sLogger;

    public static void setLogger(Context context, LoggerInterface logger) {
        sLogger = logger;
        logger.setTag("MiPush");
    }
}
