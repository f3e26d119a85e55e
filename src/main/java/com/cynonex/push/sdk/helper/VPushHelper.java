/*
 * Turns on vivo push and reports its register id to PushSDK. init clears the retry count,
 * initializes the client and checks the manifest. A VivoPushException from either step skips
 * registration and reports an empty id plus the exception. enablePush asks the client to turn on
 * push and treats state 0 as success, reading the reg id. Any other state schedules a retry, up to
 * five of them, before an empty id and an exception are reported.
 */
package com.cynonex.push.sdk.helper;

import android.content.Context;
import android.os.Handler;

import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.tools.L;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

/**
 * help class for vivo push service init and retry
 */
public class VPushHelper {

    public static final String TAG = "VPushHelper";
    private static final int mMaxCount = 5;
    Context mContext;
    Handler mHandler;
    private int mRetryCount = 0;

    public VPushHelper(Context context) {
        this.mContext = context;
    }

    public void init() {
        mRetryCount = 0;
        try {
            L.d(TAG, "start vivo push initialize");
            PushClient.getInstance(mContext).initialize();
            // checkManifest runs after initialize and before enablePush, so a manifest problem
            // stops setup before push is turned on.
            PushClient.getInstance(mContext).checkManifest();
            enablePush();
        } catch (VivoPushException e) {
            L.e(TAG, "vivo push service initialize failed");
            e.printStackTrace();
            PushSDK.getInstance().onVPushRegisterId("");
            PushSDK.getInstance().onException(e);
        }
    }

    public void enablePush() {
        L.d(TAG, "start enable vivo push service");
        PushClient.getInstance(mContext).turnOnPush(state -> {
            L.d(TAG, "vivo push service state: %d", state);
            if (state == 0) {
                // Clearing the count on success means a later failure gets the full five retries
                // again.
                mRetryCount = 0;
                String regId = PushClient.getInstance(mContext).getRegId();
                PushSDK.getInstance().onVPushRegisterId(regId);
                L.d(TAG, "vivo push init successful !!!");
            } else {
                L.d(TAG, "vivo push init failed !!!");
                enablePushRetry();
            }
        });
    }

    public void enablePushRetry() {
        L.d(TAG, "enable vivo push service failed and retry");
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // Example: after retries with delays of 5, 10, 15, 20 and 25 s the count is 5, so the next
        // failure gives up.
        if (mRetryCount >= mMaxCount) {
            PushSDK.getInstance().onVPushRegisterId("");
            PushSDK.getInstance().onException(new Exception("vivo push init failed !!! "));
            return;
        }
        mRetryCount++;
        mHandler.postDelayed(() -> {
            enablePush();
            L.d(TAG, "enable vivo push service failed and retry count: %d", mRetryCount);
        }, 5000L * mRetryCount);
    }
}
