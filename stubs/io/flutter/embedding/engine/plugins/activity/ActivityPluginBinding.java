package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/** Stand-in for the Flutter embedding: the activity an ActivityAware plug-in is attached to. */
public class ActivityPluginBinding {
    private final Activity mActivity;

    public ActivityPluginBinding(Activity activity) {
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
