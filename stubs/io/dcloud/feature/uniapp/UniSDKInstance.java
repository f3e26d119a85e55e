package io.dcloud.feature.uniapp;

import android.content.Context;

/** Stand-in for the uni-app (DCloud) SDK: the page instance a module or component belongs to. */
public class UniSDKInstance {
    private final Context mContext;

    public UniSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
