/*
 * Drives push registration as a process-wide singleton. init hands manifest meta-data credentials
 * to PushSDK and listens for either a Firebase token or a Baidu userId/channelId bind, then
 * registers the stored alias and mac with the server saved at init. Progress and results are
 * posted on EventBus as ACTION_INIT, ACTION_REGISTER and ACTION_UNREGISTER events. Shared
 * preferences hold the state between calls: a retCode of 0 marks a successful registration and
 * blocks repeats until checkChannel sees a different id. Because register runs from both the JS
 * call and the push-id callbacks, alias and mac may be stored before or after the id arrives.
 */
package com.cynonex.messaging;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.cynonex.messaging.bus.Event;
import com.cynonex.messaging.bus.EventAction;
import com.cynonex.messaging.bus.EventBus;
import com.cynonex.push.sdk.OnPushSDKMessageReceiverListener;
import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.bean.PushConfig;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagingManager {

    public static final String TAG = "MessagingManager";
    /**
     * volatile so the double-checked locking in newInstance never hands out a partly built object.
     */
    private static volatile MessagingManager instance;

    /**
     * token holds the Firebase token, and userId and channelId hold the Baidu bind result; each is
     * set only by its own callback.
     */
    private String token;
    private String userId;
    private String channelId;
    // 0: Firebase, 1: Baidu push
    private int platform;

    /**
     * Set on the first init call so later calls return before a second listener is registered; it
     * is never reset.
     */
    private boolean isInit;

    private MessagingManager() {
    }

    /**
     * Despite its name this returns the one shared instance, creating it only on first use.
     */
    public static MessagingManager newInstance() {
        if (instance == null) {
            synchronized (MessagingManager.class) {
                if (instance == null) {
                    instance = new MessagingManager();
                }
            }
        }
        return instance;
    }

    public void init(final Context context, String server) {
        Log.d(TAG, "init: " + isInit);
        if (isInit) {
            return;
        }
        isInit = true;
        // Saved so register and unregister can read the server later without it being passed
        // again.
        SPUtil.set(context, "server", server);
        PushConfig pushConfig = new PushConfig();
        // Each credential comes from application meta-data and is empty when the key is absent.
        pushConfig.projectCode = getValue(context, "project_code");
        pushConfig.projectSecret = getValue(context, "project_secret");
        pushConfig.pushApiKey = getValue(context, "baidu_api_key");
        PushSDK.getInstance().init(context, pushConfig);
        Log.d(TAG, "init: api key set: " + !TextUtils.isEmpty(pushConfig.pushApiKey));
        PushSDK.getInstance().registerPushSDKMessageListener(new OnPushSDKMessageReceiverListener() {
            @Override
            public void printLog(CharSequence msg) {

            }

            @Override
            public void onBindPushService(String userId, String channelId) {
                // The ids are posted before they are stored. checkChannel must run before
                // register, because register reads the retCode that checkChannel may reset.
                postMessage(userId, channelId, "");
                MessagingManager.this.userId = userId;
                MessagingManager.this.channelId = channelId;
                MessagingManager.this.platform = 1;
                checkChannel(context, channelId);
                register(context);
            }

            @Override
            public void onVPushRegisterId(String regId) {

            }

            @Override
            public void onFirebaseMessagingToken(String token) {
                // An empty token is neither stored nor registered; PushSDK.startWork is called
                // instead.
                if (TextUtils.isEmpty(token)) {
                    PushSDK.getInstance().startWork();
                } else {
                    postMessage("", "", token);
                    MessagingManager.this.token = token;
                    platform = 0;
                    checkChannel(context, token);
                    register(context);
                }
            }

            @Override
            public void onHmsMessagingToken(String token) {

            }

            @Override
            public void onMiPushRegisterId(int code, String regId) {

            }

            @Override
            public void onOppoPushRegisterId(int code, String regId) {

            }

            @Override
            public void onRegisterResult(int retCode, String errorMsg, int platform) {
                Log.d(TAG, "onRegisterResult retCode: " + retCode
                        + ", platform: " + platform + ", result: " + errorMsg);
                // Here platform is the callback's argument, which shadows the field. With 0 the
                // Firebase token is stored, otherwise channelId, so checkChannel later compares
                // against the same kind of id.
                if (retCode == 0) {
                    SPUtil.set(context, "retCode", 0);
                    SPUtil.set(context, "platform", platform);
                    SPUtil.set(context, "token",
                            0 == platform ? token : channelId);
                }
                // Posted on success and failure alike, carrying errorMsg as the payload.
                EventBus.newInstance().post(new Event(EventAction.ACTION_REGISTER, errorMsg));
            }

            @Override
            public void onUnregisterResult(int retCode, String errorMsg, int platform) {
                Log.d(TAG, "onUnregisterResult retCode: " + retCode
                        + ", platform: " + platform + ", result: " + errorMsg);
                if (retCode == 0) {
                    // A retCode of -1 and an empty stored token let the next register call go
                    // through.
                    SPUtil.set(context, "retCode", -1);
                    SPUtil.set(context, "token","");
                }
                EventBus.newInstance().post(new Event(EventAction.ACTION_UNREGISTER, errorMsg));
            }

            @Override
            public void onException(Exception e) {
                Log.e(TAG, "onException: ", e);
            }
        });
        PushSDK.getInstance().startFirebaseWork();
    }

    /**
     * Fields not known on a path go out as empty strings; for example, a Firebase token t1 posts
     * {"userId":"","channelId":"","token":"t1"}.
     */
    private void postMessage(String userId,String channelId, String token) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", userId);
            jsonObject.put("channelId", channelId);
            jsonObject.put("token", token);
            EventBus.newInstance().post(new Event(EventAction.ACTION_INIT,jsonObject.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets retCode to -1 when a non-empty id differs from the stored one. With stored "A" and
     * retCode 0, a new id "B" lets the next register go ahead, while the same "A" leaves retCode 0
     * and register skips.
     */
    private void checkChannel(Context context, String token) {
        String oldToken = SPUtil.get(context, "token");
        if (!TextUtils.isEmpty(token) && !oldToken.equals(token)) {
            SPUtil.set(context, "retCode", -1);
        }
    }

    /**
     * Stores alias and mac first so a push-id callback that arrives later can still register with
     * them. If no id has arrived yet, platform is 0 with a null token and the call below does
     * nothing.
     */
    public void register(Context context, String alias, String mac) {
        SPUtil.set(context, "alias", alias);
        SPUtil.set(context, "mac", mac);
        register(context);
    }

    /**
     * Skips when retCode is 0 (registered for the current id), when no alias has been stored yet,
     * or on the Firebase path while no token has arrived. The platform field is not persisted; it
     * comes only from the callbacks in this process.
     */
    private void register(Context context) {
        int retCode = SPUtil.getInt(context, "retCode");
        String alias = SPUtil.get(context, "alias");
        String mac = SPUtil.get(context, "mac");
        Log.d(TAG, "register: retCode: " + retCode + ", alias: " + alias + ", mac: " + mac);
        if (retCode == 0) {
            Log.d(TAG, "register had successful !!! ");
            return;
        }
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        String server = SPUtil.get(context, "server");
        if (platform == 0 && !TextUtils.isEmpty(token)) {
            PushSDK.getInstance().register(server, alias, mac, token,
                    0, getRegion(), getLanguage());
        } else if (1 == platform) {
            PushSDK.getInstance().register(server, alias, mac, userId, channelId,
                    getRegion(), getLanguage());
        }
    }

    private String getRegion() {
        String region = Locale.getDefault().getCountry();
        Log.d(TAG, "getRegion: " + region);
        return region;
    }

    /**
     * Spanish outside Spain maps to "es-419" (es_MX gives "es-419", es_ES stays "es"), and "iw"
     * becomes "he"; those two cases return before the log line.
     */
    private String getLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if ("es".equals(language)) {
            if (!"ES".equals(locale.getCountry())) {
                language = "es-419";
            }
            return language;
        } else if ("iw".equals(language)) {
            return "he";
        }
        Log.d(TAG, "getLanguage: " + language);
        return language;
    }

    /**
     * Returns an empty string when the package info, its meta-data bundle or the key is missing.
     */
    private String getValue(Context context, String key) {
        String packageName = context.getPackageName();
        String values = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
            if (ai != null) {
                Bundle bundle = ai.metaData;
                if (bundle != null) {
                    values = bundle.getString(key, "");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return values;
    }

    public void unregister(Context context) {
        String alias = SPUtil.get(context, "alias");
        String mac = SPUtil.get(context, "mac");
        String server = SPUtil.get(context, "server");
        // Reads the platform persisted by the last successful register, or -1 if there was none;
        // the in-memory field is not used here.
        int platform = SPUtil.getInt(context, "platform");
        PushSDK.getInstance().unregister(server, alias, mac, platform);
    }

}
