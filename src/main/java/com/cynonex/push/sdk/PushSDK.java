/*
 * Process-wide facade over several push channels. Setup, register and unregister calls are
 * forwarded to the single _PushSDK held in mPushSDK, and the on... callbacks fan results out to
 * every registered OnPushSDKMessageReceiverListener. Every register and unregister call resets the
 * retry state first, and onRegisterResult feeds each outcome back into that state before notifying
 * listeners. Static helpers query each vendor library directly for availability. log output
 * reaches listeners only after setDebug(true).
 */
package com.cynonex.push.sdk;

import android.content.Context;

import com.cynonex.push.sdk.bean.PushConfig;
import com.cynonex.push.sdk.bean.RetryStrategy;
import com.cynonex.push.sdk.tools.L;
import com.heytap.msp.push.HeytapPushManager;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point of the multi-vendor push SDK; forwards results to the registered listeners.
 */
public class PushSDK {

    public static final String TAG = "PushSDK";
    /**
     * volatile pairs with the double-checked lock in getInstance.
     */
    private static volatile PushSDK instance;
    /**
     * Only gates log(), and is separate from the debug flags passed to startOppoWork and
     * startMiPushWork.
     */
    boolean isDebug;
    /**
     * Notifying iterates a snapshot, so listeners may unregister during a callback. Duplicate
     * listeners are skipped, so each listener is notified once per callback.
     */
    private final List<OnPushSDKMessageReceiverListener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Receives the config, start, retry and register calls. Among the callbacks, only the
     * onRegisterResult path uses it.
     */
    _PushSDK mPushSDK = new _PushSDK();

    private PushSDK() {
    }

    public static PushSDK getInstance() {
        if (instance == null) {
            synchronized (PushSDK.class) {
                if (instance == null) {
                    instance = new PushSDK();
                }
            }
        }
        return instance;
    }

    public void init(Context context, final PushConfig config) {
        mPushSDK.init(context, config);
    }

    public void startWork() {
        mPushSDK.startWork();
    }

    public void startFirebaseWork() {
        mPushSDK.startFirebaseWork();
    }

    /**
     * @noinspection unused
     */
    public void startHmsWork(String appId) {
        // Only logs a warning; appId is ignored and no work is started.
        L.w(TAG, "the google play store don't hms push");
    }

    public void startOppoWork(String appKey, String appSecret, boolean isDebug) {
        mPushSDK.startOppoWork(appKey, appSecret, isDebug);
    }

    public void startMiPushWork(String appId, String appKey, boolean isDebug) {
        mPushSDK.startMiPushWork(appId, appKey, isDebug);
    }

    public void startVPushWork() {
        mPushSDK.startVPushWork();
    }

    public boolean isPushServiceCheck() {
        return mPushSDK.isPushServiceCheck();
    }

    // 是否可用 huawei push
    public static boolean isHMSEnabled(Context context) {
        // Always false; context is not read.
        return false;
    }

    // 是否可用 oppo push
    public static boolean isOppoEnabled(Context context) {
        return HeytapPushManager.isSupportPush(context);
    }

    // 是否可用 xiaomi push
    public static boolean isMiPushEnabled(Context context) {
        return MiPushClient.shouldUseMIUIPush(context);
    }

    // 是否可用 vivo push
    public static boolean isVPushEnabled(Context context) {
        return PushClient.getInstance(context).isSupport();
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void setRetryStrategy(RetryStrategy strategy) {
        mPushSDK.setRetryStrategy(strategy);
    }

    public void setAutoRetry(boolean isAutoRetry) {
        mPushSDK.setAutoRetry(isAutoRetry);
    }

    /**
     * Registers the Baidu channel: userId and channelId come from its bind.
     */
    public void register(String server, String alias, String mac, String userId, String channelId, String region, String lang) {
        // resetRetry runs before every register and unregister call, and again in onRegisterResult
        // when code is 0.
        mPushSDK.resetRetry();
        mPushSDK.register(server, alias, mac, userId, channelId, region, lang);
    }

    /**
     * Registers a token channel: the token of the given platform (0 Firebase, 4 to 7 the vendors).
     */
    public void register(String server, String alias, String mac, String token, int platform, String region, String lang) {
        mPushSDK.resetRetry();
        mPushSDK.register(server, alias, mac, token, platform, region, lang);
    }

    public void unregister(String server, String alias, String mac, int platform) {
        mPushSDK.resetRetry();
        mPushSDK.unregister(server, alias, mac, platform);
    }

    public void registerPushSDKMessageListener(OnPushSDKMessageReceiverListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterPushSDKMessageListener(OnPushSDKMessageReceiverListener listener) {
        mListeners.remove(listener);
    }

    public void onFirebaseMessagingToken(String token) {
        for (OnPushSDKMessageReceiverListener listener : mListeners) {
            listener.onFirebaseMessagingToken(token);
        }
    }

    public void onException(Exception e) {
        for (OnPushSDKMessageReceiverListener listener : mListeners) {
            listener.onException(e);
        }
    }

    /**
     * When isDebug is false the message is dropped and no listener is called.
     */
    public void log(String msg) {
        if (isDebug) {
            for (OnPushSDKMessageReceiverListener listener : mListeners) {
                listener.printLog(msg);
            }
        }
    }

    /**
     * Code 0 resets the retry state, and code 82004 sends the message to tryRegister instead of
     * the retry strategy. Any other non-zero code calls retryStrategy. Listeners are notified only
     * after this step, so a RuntimeException from tryRegister leaves them unnotified.
     */
    public void onRegisterResult(int code, String message, int platform) {
        if (code != 0) {
            if (code == 82004) {
                tryRegister(message);
            } else {
                mPushSDK.retryStrategy();
            }
        } else {
            mPushSDK.resetRetry();
        }
        for (OnPushSDKMessageReceiverListener listener : mListeners) {
            listener.onRegisterResult(code, message, platform);
        }
    }

    /**
     * message must be JSON text. For example, {"data":{"currentTimestamp":123}} calls
     * mPushSDK.tryRegister(123), while a missing data object, or a timestamp that is absent or 0,
     * does nothing. Text that is not JSON makes JSONObject throw, and the exception is rethrown
     * unchecked to the caller.
     */
    private void tryRegister(String message) {
        try {
            JSONObject jsMessage = new JSONObject(message);
            JSONObject jsData = jsMessage.optJSONObject("data");
            if (jsData != null) {
                long currentTimestamp = jsData.optLong("currentTimestamp", 0);
                if (currentTimestamp > 0) {
                    L.d(TAG, "use current timestamp register");
                    mPushSDK.tryRegister(currentTimestamp);
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only notifies listeners and, unlike onRegisterResult, leaves the retry state alone.
     */
    public void onUnregisterResult(int code, String message, int platform) {
        for (OnPushSDKMessageReceiverListener listener : mListeners) {
            listener.onUnregisterResult(code, message, platform);
        }
    }

    public void onBindPush(String userId, String channelId) {
        for (OnPushSDKMessageReceiverListener listener : mListeners) {
            listener.onBindPushService(userId, channelId);
        }
    }

    public void onHmsMessagingToken(String token) {
        for (OnPushSDKMessageReceiverListener listener : mListeners) {
            listener.onHmsMessagingToken(token);
        }
    }

    public void onOppoPushRegisterId(int code, String regId) {
        for (OnPushSDKMessageReceiverListener listener : mListeners) {
            listener.onOppoPushRegisterId(code, regId);
        }
    }

    /**
     * The long code is cast to int, which keeps only its low 32 bits.
     */
    public void onMiPushRegisterId(long code, String regId) {
        for (OnPushSDKMessageReceiverListener listener : mListeners) {
            listener.onMiPushRegisterId((int) code, regId);
        }
    }

    public void onVPushRegisterId(String regId) {
        for (OnPushSDKMessageReceiverListener listener : mListeners) {
            listener.onVPushRegisterId(regId);
        }
    }
}
