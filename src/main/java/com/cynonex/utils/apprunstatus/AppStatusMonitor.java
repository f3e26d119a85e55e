/*
 * One instance is both the screen broadcast receiver and the activity lifecycle callback,
 * registered through register with the application. Each screen broadcast maps to one event;
 * foreground and background come from a count of started activities, so moving between the app's
 * own activities fires neither.
 */
package com.cynonex.utils.apprunstatus;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/**
 * Sends the app status events: screen on, unlock and screen off from the system's broadcasts,
 * foreground when the app's first activity starts and background when its last one stops.
 */
public class AppStatusMonitor extends BroadcastReceiver implements Application.ActivityLifecycleCallbacks {

    /**
     * Activities started but not yet stopped; changed only by the lifecycle callbacks, which run
     * on the main thread.
     */
    private int mStartedCount;

    public static void register(Application application) {
        AppStatusMonitor monitor = new AppStatusMonitor();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off broadcasts reach only receivers registered in code, not in the
        // manifest, so the receiver is registered here.
        application.registerReceiver(monitor, filter);
        application.registerActivityLifecycleCallbacks(monitor);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            AppRunStatusFeature.callback(AppStatusEvent.PHONE_SCREEN_ON);
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            AppRunStatusFeature.callback(AppStatusEvent.PHONE_UNLOCK);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            AppRunStatusFeature.callback(AppStatusEvent.PHONE_SCREEN_OFF);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: opening B from A starts B (count 1 to 2) before A stops (2 to 1), so no event
        // fires; leaving the app stops the last activity, 1 to 0, and background fires once.
        if (mStartedCount++ == 0) {
            AppRunStatusFeature.callback(AppStatusEvent.APP_ON_FOREGROUND);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--mStartedCount == 0) {
            AppRunStatusFeature.callback(AppStatusEvent.APP_ON_BACKGROUND);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
