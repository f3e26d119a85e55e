/*
 * Abstract base receiver for MiPush callbacks, built on a Baidu patch receiver, so a concrete
 * subclass is needed to receive anything. Each override first calls the superclass so its handling
 * still runs, then logs the message through L. Only the registration result does more. A
 * successful register command hands the first command argument to PushSDK as the MiPush register
 * id. A failed one packages the result code and reason as JSON for MIPushHelper's retry.
 */
package com.cynonex.push.sdk.impl;

import android.content.Context;

import com.baidu.android.pushservice.PushPatchMessageReceiver;
import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.helper.MIPushHelper;
import com.cynonex.push.sdk.tools.L;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MiPushMessageReceiverImpl extends PushPatchMessageReceiver {

    public static final String TAG = "MiPushMessageReceiverImpl";

    /**
     * 透传消息
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        L.d(TAG, "MiPush onReceivePassThroughMessage: %s", message);
    }

    /**
     * 点击通知消息
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        L.d(TAG, "MiPush onNotificationMessageClicked: %s", message);
    }

    /**
     * 收到通知消息
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        L.d(TAG, "MiPush onNotificationMessageArrived: %s", message);
    }

    /**
     * 注册结果回调
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
        L.d(TAG, "MiPush onReceiveRegisterResult: %s", message);

        String command = message.getCommand();
        String reason = message.getReason();
        List<String> arguments = message.getCommandArguments();
        long errorCode = message.getResultCode();
        // Only the register command is acted on; results for any other command that reach this
        // callback are logged and otherwise ignored.
        if ("register".equals(command)) {
            // A result code of 0 counts as success; every other value goes to the retry branch
            // below.
            if (0 == errorCode) {
                // Defaults to an empty string, so PushSDK still receives a non-null id when the
                // argument list is null or empty.
                String registerId = "";
                if (arguments != null && arguments.size() > 0) {
                    registerId = arguments.get(0);
                }
                PushSDK.getInstance().onMiPushRegisterId(errorCode, registerId);
            } else {
                try {
                    // Example: code 5 with reason "timeout" becomes an object holding errorCode 5
                    // and reason "timeout", which is the only failure detail MIPushHelper
                    // receives.
                    JSONObject errorResponse = new JSONObject();
                    errorResponse.put("errorCode", errorCode);
                    errorResponse.put("reason", reason);
                    MIPushHelper.getInstance().enablePushRetry(errorResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                    PushSDK.getInstance().onException(e);
                }
            }
        }
    }

    /**
     * 消息命令结果回调
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);
        L.d(TAG, "MiPush onCommandResult: %s", message);
    }

    /**
     * 需要申请权限时回调
     */
    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        // Arrays.asList makes the log show the permission names rather than the array's identity
        // string.
        L.d(TAG, "MiPush onRequirePermissions: %s", Arrays.asList(permissions));
    }
}
