/*
 * Answers two questions: whether an activity is still usable, and whether an activity class is at
 * the top or base of a running task. The Context overloads treat null as destroyed and any
 * non-Activity context as alive, then pass to the Activity overloads. Those count a finishing
 * activity as already destroyed.
 */
package com.cynonex.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ActivityUtils {

    public static boolean isNotDestroyed(Context context) {
        if (context == null) {
            return false;
        }
        // A non-Activity context, such as the application context, has no activity lifecycle here,
        // so it is reported as not destroyed.
        if (!(context instanceof Activity)) {
            return true;
        }
        return isNotDestroyed((Activity) context);
    }

    public static boolean isDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        if (!(context instanceof Activity)) {
            return false;
        }
        return isDestroyed((Activity) context);
    }

    public static boolean isNotDestroyed(Activity activity) {
        if (activity == null) {
            return false;
        }
        // isFinishing covers the span between finish() and onDestroy, and isDestroyed covers the
        // time after it, so both must be false.
        return !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isDestroyed(Activity activity) {
        if (activity == null) {
            return true;
        }
        return activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isAlive(Context context, Class<? extends Activity> cls) {
        return isAlive(context, cls.getName());
    }

    public static boolean isAlive(Context context, String activityName) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at no more than 100 tasks. A match on either the top or the base activity's class
        // name counts as alive.
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo runningTaskInfo : runningTasks) {
            if (runningTaskInfo.topActivity.getClassName().equals(activityName) ||
                    runningTaskInfo.baseActivity.getClassName().equals(activityName)) {
                return true;
            }
        }
        return false;
    }
}
