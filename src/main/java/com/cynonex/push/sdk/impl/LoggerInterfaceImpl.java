/*
 * Routes the MiPush SDK's log callbacks into the L logger at debug level; a log call that carries
 * a Throwable also wraps it in an Exception and passes it to PushSDK.onException.
 */
package com.cynonex.push.sdk.impl;

import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.tools.L;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class LoggerInterfaceImpl implements LoggerInterface {

    public static final String TAG = "LoggerInterfaceImpl";

    @Override
    public void setTag(String tag) {
        L.d(TAG, "MiPush setTag: %s", tag);
    }

    @Override
    public void log(String content) {
        L.d(TAG, "MiPush log: %s", content);
    }

    @Override
    public void log(String content, Throwable t) {
        L.d(TAG, "MiPush log: %s", content);
        PushSDK.getInstance().onException(new Exception(t));
    }
}
