/*
 * Fetches the Firebase messaging token and hands it to PushSDK. A failed fetch is retried up to
 * three times with a growing delay, and then the error and an empty token are reported. The helper
 * is not a singleton, so its retry state lives in each instance.
 */
package com.cynonex.push.sdk.helper;

import android.os.Handler;

import com.google.firebase.messaging.FirebaseMessaging;
import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.tools.L;

/**
 * help class for FCM push service init and retry
 */
public class FCMPushHelper {

    public static final String TAG = "FCMPushHelper";
    private static final int mMaxCount = 3;
    private int mRetryCount = 0;

    Handler mHandler;

    public void init() {
        enablePush();
    }

    public void enablePush() {
        // The listener runs when the token task finishes. A failed task passes its exception along
        // so it can be reported once the retries run out.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            L.d(TAG, "firebase messaging get token task: %b", task.isSuccessful());
            if (task.isSuccessful()) {
                L.d(TAG, "firebase messaging get token complete success");
                PushSDK.getInstance().onFirebaseMessagingToken(task.getResult());
            } else {
                L.d(TAG, "firebase messaging get token complete failed");
                enablePushRetry(task.getException());
            }
        });
    }

    public void enablePushRetry(Exception exception) {
        L.d(TAG, "enable FCM push service failed and retry");
        if (mHandler == null) {
            // A Handler built with no arguments binds to the Looper of the thread that first
            // reaches this line.
            mHandler = new Handler();
        }
        // The delays are 5, 10 and 15 s. The fourth failure ends the retries and reports the
        // exception before the empty token.
        if (mRetryCount >= mMaxCount) {
            PushSDK.getInstance().onException(exception);
            PushSDK.getInstance().onFirebaseMessagingToken("");
            return;
        }
        mRetryCount++;
        mHandler.postDelayed(() -> {
            enablePush();
            L.d(TAG, "enable FCM push service failed and retry count: %d", mRetryCount);
        }, 5000L * mRetryCount);
    }
}
