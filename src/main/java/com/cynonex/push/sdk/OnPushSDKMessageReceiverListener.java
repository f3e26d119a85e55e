package com.cynonex.push.sdk;

/**
 * What PushSDK reports: tokens and registration ids of each push channel, the server's register
 * and unregister results, errors and log lines.
 */
public interface OnPushSDKMessageReceiverListener {

    void printLog(CharSequence msg);

    void onBindPushService(String userId, String channelId);

    void onVPushRegisterId(String regId);

    void onFirebaseMessagingToken(String token);

    void onHmsMessagingToken(String token);

    void onMiPushRegisterId(int code, String regId);

    void onOppoPushRegisterId(int code, String regId);

    void onRegisterResult(int code, String message, int platform);

    void onUnregisterResult(int code, String message, int platform);

    void onException(Exception e);
}
