/*
 * Bridges uni-app JavaScript to MessagingManager: each JS method stores its callback and forwards
 * to the manager. Once init has registered this module on EventBus, onMessage routes each event by
 * its action to the matching callback. invokeAndKeepAlive keeps callbacks usable for repeated
 * events. The init callback receives both ACTION_INIT ids and ACTION_MESSAGE_RECEIVED payloads,
 * and one notification callback serves both arrivals and clicks.
 */
package com.cynonex.messaging;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cynonex.messaging.bus.Event;
import com.cynonex.messaging.bus.EventAction;
import com.cynonex.messaging.bus.EventBus;
import com.cynonex.messaging.bus.OnMessagingListener;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件消息模块
 */
public class MessagingModule extends UniModule implements OnMessagingListener {

    public static final String TAG = "MessagingModule";
    /**
     * Activity started when a notification is clicked while the app is in the background.
     */
    public static final String CLASS_NAME = "io.dcloud.PandoraEntryActivity";
    private UniJSCallback mRegJSCallback;
    private UniJSCallback mUnregJSCallback;
    private UniJSCallback mInitJSCallback;
    private UniJSCallback mNotificationCallback;

    /**
     * 初始消息
     * @param params，JSON，读取server
     * @param callback，返回 iniMessaging（userId/channelId/token）及 onMessageReceived 消息
     */
    @UniJSMethod(uiThread = false)
    public void init(String params, UniJSCallback callback) {
        Log.d(TAG, "UniJSMethod init: " + params);
        // Stored before the manager starts so the ACTION_INIT events it posts find a callback.
        mInitJSCallback = callback;
        init(getModuleContext(), params);
    }

    private void init(Context context, String params) {
        try {
            // Malformed params skip both EventBus registration and manager init; a missing server
            // becomes an empty string.
            JSONObject json = new JSONObject(params);
            String server = json.optString("server", "");
            EventBus.newInstance().register(this);
            MessagingManager.newInstance().init(context, server);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册
     * @param callback callback，返回注册结果
     * @param params，JSON，读取alias/mac
     */
    @UniJSMethod
    public void register(String params, UniJSCallback callback) {
        Log.d(TAG, "UniJSMethod register: " + params);
        mRegJSCallback = callback;
        try {
            // A missing alias becomes an empty string, which makes MessagingManager skip
            // registering.
            JSONObject jsonObject = new JSONObject(params);
            String alias = jsonObject.optString("alias", "");
            String mac = jsonObject.optString("mac", "");
            MessagingManager.newInstance().register(getModuleContext(), alias, mac);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注销
     */
    @UniJSMethod
    public void unregister(UniJSCallback callback) {
        Log.d(TAG, "UniJSMethod unregister: ");
        mUnregJSCallback = callback;
        MessagingManager.newInstance().unregister(getModuleContext());
    }

    /**
     * 通知点击回调
     */
    @UniJSMethod
    public void onNotificationClicked(UniJSCallback callback) {
        Log.d(TAG, "UniJSMethod onNotificationClicked: ");
        // Only stores the callback; it fires later from onMessage for notification clicks and
        // arrivals.
        mNotificationCallback = callback;
    }

    /**
     * @return , true，在后台，false ，在前台
     */
    private boolean isRunningBackground() {
        Context context = getModuleContext();
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().
                getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        // Starts as true, so the app counts as background when no process matches the package
        // name; only foreground or visible importance makes it false.
        boolean running = true;
        String name = "empty";
        for (ActivityManager.RunningAppProcessInfo amProcess : runningProcesses) {
            if (amProcess.processName.equals(context.getPackageName())) {
                name = amProcess.processName;
                int state = amProcess.importance;
                // 仅前台或可见时视为在前台
                running = state != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && state != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
            }
        }
        Log.d(TAG, "wakeupApp running background: " + running + ", processName: " + name);
        return running;
    }

    @Override
    public void onMessage(Event event) {
        // The payload is cast to String for every action.
        String message = (String) event.getObj();
        Log.d(TAG, "onMessage: " + event.getAction());
        Log.d(TAG, "onMessage: " + message);
        Log.d(TAG, "onMessage mInitJSCallback: " + mInitJSCallback);
        Log.d(TAG, "onMessage mNotificationCallback: " + mNotificationCallback);
        if (EventAction.ACTION_MESSAGE_RECEIVED.equals(event.getAction())) {
            if (mInitJSCallback != null) {
                mInitJSCallback.invokeAndKeepAlive(message);
            }
        }
        if (EventAction.ACTION_NOTIFICATION_CLICKED.equals(event.getAction())) {
            // When in the background, the CLASS_NAME activity is started with the message as an
            // extra. FLAG_ACTIVITY_NEW_TASK is required because the start comes from an
            // application context, not an activity. The JS callback below is invoked in either
            // case.
            if (isRunningBackground()) {
                Context context = getModuleContext();
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(context.getPackageName(), CLASS_NAME));
                intent.putExtra("message", message);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            if (mNotificationCallback != null) {
                Log.d(TAG, "onMessage: invoke click notification message");
                mNotificationCallback.invokeAndKeepAlive(message);
            }
        }
        if (EventAction.ACTION_NOTIFICATION_RECEIVED.equals(event.getAction())) {
            if (mNotificationCallback != null) {
                mNotificationCallback.invokeAndKeepAlive(message);
            }
        }
        // Register and unregister results deliver the push SDK's error message string as the
        // payload.
        if (EventAction.ACTION_REGISTER.equals(event.getAction())) {
            if (mRegJSCallback != null) {
                mRegJSCallback.invokeAndKeepAlive(message);
            }
        }
        if (EventAction.ACTION_UNREGISTER.equals(event.getAction())) {
            if (mUnregJSCallback != null) {
                mUnregJSCallback.invokeAndKeepAlive(message);
            }
        }
        // ACTION_INIT carries the JSON of userId, channelId and token built by
        // MessagingManager.postMessage.
        if (EventAction.ACTION_INIT.equals(event.getAction())) {
            if (mInitJSCallback != null) {
                mInitJSCallback.invokeAndKeepAlive(message);
            }
        }
    }

    /**
     * Falls back to AppContext when the uni instance has no context, and returns the application
     * context in both cases.
     */
    private Context getModuleContext() {
        Context context = mUniSDKInstance.getContext();
        if(context == null){
            Log.d(TAG, "getModuleContext: mUniSDKInstance getContext is null");
            context = AppContext.getContext();
        }
        Log.d(TAG, "getContext: " + context);
        return context.getApplicationContext();
    }


}
