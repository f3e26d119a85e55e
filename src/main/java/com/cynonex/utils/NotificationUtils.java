/*
 * Builds ActivityOptions that let a PendingIntent start an activity from the background on API 34
 * and later; older versions get null, meaning no options.
 */
package com.cynonex.utils;

import android.app.ActivityOptions;
import android.os.Build;
import android.os.Bundle;

public class NotificationUtils {

    public static Bundle getOptions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return ActivityOptions.makeBasic().setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED).toBundle();
        }
        return null;
    }

}
