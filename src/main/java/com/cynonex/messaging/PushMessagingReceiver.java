/*
 * Receives Baidu push callbacks through BDPushMessageReceiver. Every callback logs its arguments,
 * and only a notification click does more, re-broadcasting it inside the app as an
 * onNotificationClicked intent. onBind also calls the parent implementation first.
 */
package com.cynonex.messaging;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cynonex.push.sdk.receiver.BDPushMessageReceiver;

import java.util.List;

/**
 * 百度推送消息接收
 */
public class PushMessagingReceiver extends BDPushMessageReceiver {

    public static final String TAG = "PushMessagingReceiver";

    /**
     * 绑定结果
     * @param userId        获取的userId
     * @param channelId     获取的channelId
     */
    @Override
    public void onBind(Context context, int errorCode, String appId,
                       String userId, String channelId, String requestId) {
        // The parent implementation runs before the logging.
        super.onBind(context, errorCode, appId, userId, channelId, requestId);
        String responseString = "onBind errorCode=" + errorCode
                + " appid=" + appId
                + " userId=" + userId
                + " channelId=" + channelId
                + " requestId=" + requestId;
        Log.d(TAG, "onBind: " + responseString);
    }

    @Override
    public void onNotificationArrived(Context context, String title, String description, String customContent) {
        // A null title, description or customContent is printed as "null" by string concatenation.
        String content = "通知到达 onNotificationArrived  title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContent;
        Log.d(TAG, "onNotificationArrived: " + content);
    }

    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContent) {
        String content = "通知点击 onNotificationClicked title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContent;
        Log.d(TAG, "onNotificationClicked: " + content);
        // The broadcast uses the action "onNotificationClicked" and the extras title, description
        // and customContentString, so a receiver must match those names.
        Intent intent = new Intent();
        intent.setAction("onNotificationClicked");
        // setPackage limits delivery to receivers in this app's own package.
        intent.setPackage(context.getPackageName());
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("customContentString", customContent);
        context.sendBroadcast(intent);
    }

    /**
     * Tag results are only logged; errorCode and the tag lists are not acted on.
     */
    @Override
    public void onSetTags(Context context, int errorCode, List<String> successTags,
                          List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " successTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, "onSetTags: " + responseString);
    }

    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags,
                          List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " successTags=" + successTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Log.d(TAG, "onDelTags: " + responseString);
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        Log.d(TAG, "onListTags: " + responseString);
    }

    @Override
    public void onMessage(Context context, String message, String customContentString, int errorCode, int messageId) {
        String messageString = "透传消息 onMessage=\"" + message
                + "\" customContentString=" + customContentString;
        Log.d(TAG, "onMessage: " + messageString);
    }


    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Log.d(TAG, "onUnbind: " + responseString);
    }

}
