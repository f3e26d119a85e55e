/*
 * Handles the Baidu push bind result only when PushSDK reports that its push-service check is on.
 * A zero error code passes the user and channel ids to PushSDK.onBindPush, and any other code asks
 * BaiduPushHelper to retry. With the check off, the result is only logged.
 */
package com.cynonex.push.sdk.receiver;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.helper.BaiduPushHelper;
import com.cynonex.push.sdk.tools.L;

public abstract class BDPushMessageReceiver extends PushMessageReceiver {

    public static final String TAG = "BDPushMessageReceiver";

    @Override
    public void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId) {
        boolean isPushServiceCheck = PushSDK.getInstance().isPushServiceCheck();
        L.d(TAG, "onBind userId = " + userId + "  channelId = " + channelId + ", isPushServiceCheck: " + isPushServiceCheck);
        if (isPushServiceCheck) {
            if (errorCode == 0) {
                PushSDK.getInstance().onBindPush(userId, channelId);
            } else {
                BaiduPushHelper.getInstance().enablePushRetry();
            }
        }
    }
}
