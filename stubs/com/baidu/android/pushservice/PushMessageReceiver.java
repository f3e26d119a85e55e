package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

/**
 * Stand-in for Baidu's push SDK: the app's receiver of the SDK's broadcasts. The extra "method"
 * says which callback the broadcast is for: bind, unbind, message, notification_arrived or
 * notification_clicked (with title, description and custom_content).
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String EXTRA_METHOD = "method";
    public static final String METHOD_BIND = "bind";

    @Override
    public void onReceive(Context context, Intent intent) {
        String method = intent.getStringExtra(EXTRA_METHOD);
        int error = intent.getIntExtra("error", 0);
        String title = intent.getStringExtra("title");
        String description = intent.getStringExtra("description");
        String custom = intent.getStringExtra("custom_content");
        if (METHOD_BIND.equals(method)) {
            onBind(context, error, intent.getStringExtra("app_id"), intent.getStringExtra("user_id"),
                    intent.getStringExtra("channel_id"), intent.getStringExtra("request_id"));
        } else if ("unbind".equals(method)) {
            onUnbind(context, error, intent.getStringExtra("request_id"));
        } else if ("message".equals(method)) {
            onMessage(context, intent.getStringExtra("message"), custom, error, intent.getIntExtra("message_id", 0));
        } else if ("notification_arrived".equals(method)) {
            onNotificationArrived(context, title, description, custom);
        } else if ("notification_clicked".equals(method)) {
            onNotificationClicked(context, title, description, custom);
        }
    }

    public abstract void onBind(Context context, int errorCode, String appId, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    /**
     * This stub's onReceive never calls onSetTags, onDelTags or onListTags, unlike the SDK, which
     * reports tag operations through them.
     */
    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString, int errorCode, int messageId);

    public abstract void onNotificationArrived(Context context, String title, String description, String customContent);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContent);
}
