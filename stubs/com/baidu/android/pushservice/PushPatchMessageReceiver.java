package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

/**
 * Stand-in for Baidu's push SDK: its receiver of Xiaomi's push broadcasts, which hands a command
 * result (such as register) to onReceiveRegisterResult and onCommandResult.
 */
public class PushPatchMessageReceiver extends BroadcastReceiver {

    /**
     * Only command results are dispatched here: unlike Xiaomi's push receiver, this stub never
     * calls onReceivePassThroughMessage, onNotificationMessageArrived or
     * onNotificationMessageClicked for pushed messages.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushCommandMessage message = MiPushClient.commandOf(intent);
        if (message != null) {
            if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand())) {
                onReceiveRegisterResult(context, message);
            }
            onCommandResult(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
