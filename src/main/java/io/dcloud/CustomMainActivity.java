/*
 * Runs the app inside an entry activity whose root container is a splash layer, which a native
 * close-splash call later removes. On create it registers itself with NativeModuleListenerManager
 * and passes the launch intent to GsAppUtils. onNewIntent passes each later intent the same way,
 * and onDestroy unregisters. Before the superclass's storage permission request, it asks once for
 * notification permission on Android 13 and later. The storage request then continues from the
 * permission result callback.
 */
package io.dcloud;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.cynonex.listener.INativeModuleListener;
import com.cynonex.utils.GsAppUtils;
import com.cynonex.utils.NativeModuleListenerManager;
import com.cynonex.utils.prefs.DefPrefs;
import com.cynonex.view.SplashFrameLayout;

import io.dcloud.common.adapter.util.PlatformUtil;
import io.dcloud.common.core.ui.DCKeyboardManager;
import io.dcloud.common.util.TestUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomMainActivity extends PandoraEntryActivity implements INativeModuleListener {
    public static final String TAG = "CustomMainActivityTag";
    private static final Logger LOGGER = LoggerFactory.getLogger(TAG);
    /**
     * Held apart from C so callNativeCloseSplash can reach removeSplash; it stays null until
     * setViewAsContentView first runs.
     */
    private SplashFrameLayout mSplashFrameLayout = null;
    /**
     * Ties the notification prompt to its result; results with other codes are handled only by the
     * superclass.
     */
    public static final int REQUEST_CODE = 10000;

    @Override
    public void setViewAsContentView(View appView, FrameLayout.LayoutParams params) {
        // The container is built once per activity; later calls only add app views to it.
        if (C == null) {
            mSplashFrameLayout = new SplashFrameLayout(that);
            C = mSplashFrameLayout;
            // When D exists it wraps C, which fills it; otherwise C alone becomes the content
            // view.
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

        // If the intent has no appid extra this is null, and null is what the reflective call
        // receives.
        String mAppId = getIntent().getStringExtra("appid");

        // The helper is named by string; the Class array lists Activity then String to match the
        // order of the argument array.
        PlatformUtil.invokeMethod(
                "io.dcloud.appstream.actionbar.StreamAppActionBarUtil",
                "checkNeedTitleView", null, new Class[]{Activity.class,String.class},
                new Object[]{that, mAppId});

        addViewToContentView(appView);
        if (params != null) {
            appView.setLayoutParams(params);
        }
        TestUtil.print(TestUtil.START_APP_SET_ROOTVIEW, "start" + appView);
    }

    @Override
    public void checkAndRequestStoragePermission() {
        // 通知权限只申请一次，之后直接申请读写文件权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
                && DefPrefs.getRequestNotificationPermissionTime() <= 0) {
            // The stored value is set right after asking, so the prompt is shown at most once even
            // if denied; later calls go to the else branch.
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE);
            DefPrefs.setRequestNotificationPermissionTime(1);
        } else {
            super.checkAndRequestStoragePermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the notification request resumes the flow here; whatever the user chose, the
        // storage request follows.
        if(requestCode == REQUEST_CODE){

            // grantResults can be empty if the request was interrupted, so index 0 is read only
            // after this check.
            if (grantResults.length > 0) {
                Log.i(TAG, "onRequestPermissionsResult: " + grantResults[0]);
            }
            //申请读写文件权限
            super.checkAndRequestStoragePermission();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate: " + this);
        super.onCreate(savedInstanceState);
        NativeModuleListenerManager.register(this);
        GsAppUtils.onViewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls, such as the appid read in
        // setViewAsContentView, see the newest intent.
        setIntent(intent);
        GsAppUtils.onViewIntent(intent);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        NativeModuleListenerManager.unregister(this);
    }

    @Override
    public void callNativeCloseSplash() {
        // The field is null until the content view is set up, so a close request that arrives
        // earlier does nothing.
        if (mSplashFrameLayout != null) {
            mSplashFrameLayout.removeSplash();
        }
    }

}
