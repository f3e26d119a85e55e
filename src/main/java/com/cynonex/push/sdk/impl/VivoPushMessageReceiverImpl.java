/*
 * Abstract base receiver for vivo push callbacks, so a concrete subclass must extend it. Each
 * override first runs the superclass handling. The register-id callback then logs the id and
 * forwards it to PushSDK. The pass-through and notification-click overrides add nothing beyond the
 * superclass call.
 */
package com.cynonex.push.sdk.impl;

import android.content.Context;

import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.tools.L;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public abstract class VivoPushMessageReceiverImpl extends OpenClientPushMessageReceiver {

    public static final String TAG = "VivoPushMessageReceiverImpl";

    /**
     * 设备注册成功的Regid。
     */
    @Override
    public void onReceiveRegId(Context context, String regId) {
        super.onReceiveRegId(context, regId);
        L.d(TAG, "regId: %s", regId);
        // The id is forwarded exactly as received, with no null or empty check here.
        PushSDK.getInstance().onVPushRegisterId(regId);
    }

    /**
     * 用于接受透传消息。
     */
    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage unvarnishedMessage) {
        super.onTransmissionMessage(context, unvarnishedMessage);
    }

    /**
     * 通知栏消息点击回调。
     */
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage upsNotificationMessage) {
        super.onNotificationMessageClicked(context, upsNotificationMessage);
    }
}
