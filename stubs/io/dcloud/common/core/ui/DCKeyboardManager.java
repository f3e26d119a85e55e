package io.dcloud.common.core.ui;

import android.app.Activity;
import android.view.View;

/** Stand-in for the uni-app (DCloud) host: keeps the content view whose keyboard it watches. */
public class DCKeyboardManager {
    private static final DCKeyboardManager INSTANCE = new DCKeyboardManager();
    private View mContentView;

    public static DCKeyboardManager getInstance() {
        return INSTANCE;
    }

    public void setContentView(Activity activity) {
        mContentView = activity.findViewById(android.R.id.content);
    }
}
