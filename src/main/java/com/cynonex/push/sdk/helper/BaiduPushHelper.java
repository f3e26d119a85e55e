/*
 * Starts Baidu push through a process-wide singleton and retries it with a growing delay. init
 * stores the context and API key on the shared instance, clears the retry count and calls
 * enablePush. enablePushRetry is meant for a failed start: it reschedules enablePush on the main
 * thread until the limit is reached. Then it reports an empty binding and an exception to PushSDK.
 */
package com.cynonex.push.sdk.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.android.pushservice.PushManager;
import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.tools.L;

/**
 * help class for baidu push service init and retry
 */
public class BaiduPushHelper {

    public final String TAG = "BaiduPushHelper";

    private volatile static BaiduPushHelper instance;

    private final int mMaxCount = 3;

    private int mRetryCount = 0;

    private String mPushApiKey;

    private Context mContext;

    private Handler mHandler;

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads, and the lock is taken only while the instance is still null.
     */
    public static BaiduPushHelper getInstance() {
        if (instance == null) {
            synchronized (BaiduPushHelper.class) {
                if (instance == null) {
                    instance = new BaiduPushHelper();
                }
            }
        }
        return instance;
    }

    public void init(Context context, String pushApiKey) {
        BaiduPushHelper.getInstance().mContext = context;
        BaiduPushHelper.getInstance().mPushApiKey = pushApiKey;
        BaiduPushHelper.getInstance().mRetryCount = 0;
        enablePush();
    }

    /**
     * Reads the context and key from the shared instance, so init must have stored them first.
     */
    public void enablePush() {
        // login type 0: API key
        PushManager.startWork(BaiduPushHelper.getInstance().mContext, 0, BaiduPushHelper.getInstance().mPushApiKey);
    }

    public void enablePushRetry() {
        L.d(TAG, "enable baidu push service failed and retry");
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        // Once three retries have been scheduled, the next failure ends the cycle. It reports an
        // empty binding and the exception, then resets the count so a later failure starts again
        // from zero.
        if (mRetryCount >= mMaxCount) {
            PushSDK.getInstance().onBindPush("", "");
            PushSDK.getInstance().onException(new Exception("baidu push init failed !!! "));
            BaiduPushHelper.getInstance().mRetryCount = 0;
            return;
        }
        mRetryCount++;
        // The delay grows with the count: 5 s, then 10 s, then 15 s for retries one to three.
        mHandler.postDelayed(() -> {
            enablePush();
            L.d(TAG, "enable baidu push service failed and retry count: %d", mRetryCount);
        }, 5000L * mRetryCount);
    }
}
