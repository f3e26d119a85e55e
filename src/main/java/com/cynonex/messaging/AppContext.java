/*
 * Keeps the Application passed to init in a static field so any code can get its context;
 * getContext throws NullPointerException if init has not run.
 */
package com.cynonex.messaging;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class AppContext {
    public static final String TAG = "AppContext";
    private static Application mApplication;

    public static void init(Application application) {
        Log.d(TAG, "init: " +application);
        mApplication = application;
    }

    public static Context getContext() {
        return mApplication.getApplicationContext();
    }
}
