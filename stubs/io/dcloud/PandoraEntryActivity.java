package io.dcloud;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Stand-in for the uni-app (DCloud) host's entry activity: makes the app's page (a WebView
 * standing for the uni-app page), puts it in the content view and asks for storage. It hands
 * activity and permission results on to the plug-ins.
 */
public class PandoraEntryActivity extends Activity {
    public static final int REQUEST_CODE_STORAGE = 1;

    protected Activity that;
    /** The content view the page goes into. */
    protected FrameLayout C;
    /** An outer layout around C, when the host has one. */
    protected LinearLayout D;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        that = this;
        onCreateSplash(this);
        WebView page = new WebView(this);
        setViewAsContentView(page, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        checkAndRequestStoragePermission();
    }

    /** The host shows no splash of its own. */
    public Object onCreateSplash(Context context) {
        return null;
    }

    public void setViewAsContentView(View appView, FrameLayout.LayoutParams params) {
        if (C == null) {
            C = new FrameLayout(this);
            setContentView(C);
        }
        addViewToContentView(appView);
        appView.setLayoutParams(params);
    }

    public void addViewToContentView(View view) {
        C.addView(view);
    }

    public void checkAndRequestStoragePermission() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (checkSelfPermission(storage[0]) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(storage, REQUEST_CODE_STORAGE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PluginHost.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PluginHost.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
