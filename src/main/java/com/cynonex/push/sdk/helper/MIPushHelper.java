/*
 * Registers with Xiaomi push through a singleton that keeps the context, app id and key set by
 * init. enablePushRetry receives the failed result as a JSON object and retries registration on
 * the main thread up to five times, waiting 5 s longer each time. At the limit it passes the
 * result's errorCode and an empty register id to PushSDK. It also raises an exception carrying the
 * JSON and resets the count.
 */
package com.cynonex.push.sdk.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.tools.L;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONObject;

/**
 * help class for mi push service init and retry
 */
public class MIPushHelper {

    public static final String TAG = "MIPushHelper";

    private volatile static MIPushHelper instance;

    private final int mMaxCount = 5;

    private String mAppId;

    private String mAppKey;

    private int mRetryCount = 0;

    private Context mContext;

    private Handler mHandler;

    public static MIPushHelper getInstance() {
        if (instance == null) {
            synchronized (MIPushHelper.class) {
                if (instance == null) {
                    instance = new MIPushHelper();
                }
            }
        }
        return instance;
    }

    public void init(Context context, String miAppId, String miAppKey) {
        MIPushHelper.getInstance().mContext = context;
        MIPushHelper.getInstance().mAppId = miAppId;
        MIPushHelper.getInstance().mAppKey = miAppKey;
        MIPushHelper.getInstance().mRetryCount = 0;
        enablePush();
    }

    /**
     * All three arguments come from the shared instance, so init must have run before any call
     * here.
     */
    public void enablePush() {
        MiPushClient.registerPush(MIPushHelper.getInstance().mContext, MIPushHelper.getInstance().mAppId, MIPushHelper.getInstance().mAppKey);
    }

    public void enablePushRetry(JSONObject result) {
        L.d(TAG, "enable xiaomi push service failed and retry");
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        if (mRetryCount >= mMaxCount) {
            // optLong falls back to 0 when errorCode is missing or cannot be read as a number, so
            // PushSDK always gets a code.
            PushSDK.getInstance().onMiPushRegisterId(result.optLong("errorCode", 0L), "");
            PushSDK.getInstance().onException(new Exception("mi push register failed: " + result));
            MIPushHelper.getInstance().mRetryCount = 0;
            return;
        }
        mRetryCount++;
        // Retry n waits n × 5 s, so the waits run from 5 s for the first retry to 25 s for the
        // fifth. The log line comes before the registration attempt.
        mHandler.postDelayed(() -> {
            L.d(TAG, "enable xiaomi push service failed and retry count: %d", mRetryCount);
            enablePush();
        }, mRetryCount * 5000L);
    }
}
