/*
 * Registers with OPPO push through the Heytap SDK, with one instance built from the context, app
 * key, secret and debug flag. init clears the retry count, asks for notification permission,
 * initializes the SDK and then registers. The registration callback forwards a non-empty register
 * id and its response code to PushSDK. An empty id or an error schedules a retry instead. Up to
 * five retries are tried, each waiting 5 s longer, after which PushSDK gets code 0 with an empty
 * id and an exception.
 */
package com.cynonex.push.sdk.helper;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.tools.L;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;

/**
 * help class for oppo push service init and retry
 */
public class OppoPushHelper {

    public static final String TAG = "OppoPushHelper";
    private static final int mMaxCount = 5;
    Context mContext;
    String mAppKey;
    String mAppSecret;
    boolean mDebug;
    Handler mHandler;
    private int mRetryCount = 0;

    public OppoPushHelper(Context context, String appKey, String appSecret, boolean debug) {
        this.mContext = context;
        this.mAppKey = appKey;
        this.mAppSecret = appSecret;
        this.mDebug = debug;
    }

    public void init() {
        mRetryCount = 0;
        L.d(TAG, "start oppo push initialize");
        // The SDK is initialized before enablePush registers, but only on this first attempt.
        // Retries call enablePush alone.
        HeytapPushManager.requestNotificationPermission();
        HeytapPushManager.init(mContext, mDebug);
        enablePush();
    }

    public void enablePush() {
        HeytapPushManager.register(mContext, mAppKey, mAppSecret, new ICallBackResultService() {

            @Override
            public void onRegister(int responseCode, String registerId) {
                // An empty or null register id counts as a failure even though the callback fired,
                // so it takes the same retry path as onError.
                if (TextUtils.isEmpty(registerId)) {
                    enablePushRetry();
                } else {
                    PushSDK.getInstance().onOppoPushRegisterId(responseCode, registerId);
                }
            }

            // The remaining callbacks play no part in registration and are left empty.
            @Override
            public void onUnRegister(int responseCode) {
            }

            @Override
            public void onSetPushTime(int responseCode, String content) {
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                enablePushRetry();
            }

            @Override
            public void onGetPushStatus(int responseCode, int status) {
            }

            @Override
            public void onGetNotificationStatus(int responseCode, int status) {
            }
        });
        L.d(TAG, "start oppo push work");
    }

    public void enablePushRetry() {
        L.d(TAG, "enable oppo push service failed and retry");
        if (mHandler == null) {
            // The Handler binds to the Looper of whichever thread first reaches this line.
            mHandler = new Handler();
        }
        // Giving up does not clear the count. Only init resets it, so a new round of retries
        // starts only through init.
        if (mRetryCount >= mMaxCount) {
            PushSDK.getInstance().onOppoPushRegisterId(0, "");
            PushSDK.getInstance().onException(new Exception("oppo push init failed !!! "));
            return;
        }
        mRetryCount++;
        mHandler.postDelayed(() -> {
            enablePush();
            L.d(TAG, "enable oppo push service failed and retry count: %d", mRetryCount);
        }, 5000L * mRetryCount);
    }

}
