package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.vivo.push.util.VivoPushException;

import stubs.push.PushIds;

/**
 * Stand-in for vivo's push SDK: turnOnPush answers its listener and hands the registration id
 * (derived from the app's package and the device) to the app's receiver through a broadcast.
 */
public class PushClient {
    public static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";
    private static PushClient sInstance;
    private final Context mContext;
    private boolean mInitialized;

    private PushClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized PushClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushClient(context);
        }
        return sInstance;
    }

    public void initialize() {
        mInitialized = true;
    }

    /** The app must declare a receiver for the SDK's broadcasts. */
    public void checkManifest() throws VivoPushException {
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(mContext.getPackageName());
        if (mContext.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
            throw new VivoPushException("no receiver for " + ACTION_RECEIVE);
        }
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public String getRegId() {
        return mInitialized ? PushIds.of(mContext, mContext.getPackageName()) : null;
    }

    public void turnOnPush(IPushActionListener listener) {
        if (!mInitialized) {
            listener.onStateChanged(-1);
            return;
        }
        listener.onStateChanged(0);
        mContext.sendBroadcast(new Intent(ACTION_RECEIVE).setPackage(mContext.getPackageName())
                .putExtra("reg_id", getRegId()));
    }
}
