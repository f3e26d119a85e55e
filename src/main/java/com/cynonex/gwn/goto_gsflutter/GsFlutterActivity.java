package com.cynonex.gwn.goto_gsflutter;

import io.flutter.embedding.android.FlutterActivity;

/**
 * The device-management screen: a FlutterActivity on the cached engine. Its end is reported to
 * the listener of GotoGsFlutterEngine.
 */
public class GsFlutterActivity extends FlutterActivity {

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            GotoGsFlutterEngine.getInstance().OnFlutterFinish();
        }
    }
}
