package io.dcloud.common.DHInterface;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the uni-app (DCloud) host: the web view a JS call comes from. */
public interface IWebview {
    Activity getActivity();

    Context getContext();

    IFrameView obtainFrameView();
}
