/*
 * Sets up the root content view the same way as the custom entry activity, but with a plain
 * FrameLayout and no splash layer. It also logs onCreate and splash creation under its own tag.
 */
package io.dcloud;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.common.core.ui.DCKeyboardManager;
import io.dcloud.common.util.TestUtil;

public class DebugMainActivity extends PandoraEntryActivity {

    public static final String TAG = "DebugProxyPandora";

    @Override
    public Object onCreateSplash(Context context) {
        // The superclass result is returned unchanged; the override only adds logging.
        Object result = super.onCreateSplash(context);
        Log.i(TAG, "onCreateSplash: " + this);
        return result;
    }

    @Override
    public void setViewAsContentView(View appView, FrameLayout.LayoutParams params) {
        // Built only on the first call; later calls reuse C and only add the app view.
        if (C == null) {
            C = new FrameLayout(that);
            // With D present, C fills D and D becomes the content view; otherwise C is set
            // directly.
            if (D != null) {
                C.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                D.addView(C);
                setContentView(D);
            } else {
                setContentView(C);
            }
            // 监听器，属于同一个 Activity ,针对setContentView 只实现一次
            DCKeyboardManager.getInstance().setContentView(this);

        }

        String mAppId = getIntent().getStringExtra("appid");

        // The Class array lists Activity then String to match the argument order; appid is null if
        // the intent lacks it.
        PlatformUtil.invokeMethod(
                "io.dcloud.appstream.actionbar.StreamAppActionBarUtil",
                "checkNeedTitleView", null, new Class[]{Activity.class,String.class},
                new Object[]{that, mAppId});

        addViewToContentView(appView);
        // Params are optional; with null the view keeps the layout params it already has.
        if (params != null) {
            appView.setLayoutParams(params);
        }
        TestUtil.print(TestUtil.START_APP_SET_ROOTVIEW, "start" + appView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate: " + this);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
