package com.cynonex.gwn.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.TextView;

import com.cynonex.gwn.R;
import com.cynonex.gwn.run.App;
import com.cynonex.gwn.run.Radio;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Radio.Device.class)
public class ScanComponentTest {

    private static final String STRINGS = "js ScanComponent setStrings "
            + "[\"{\\\"scan_tip\\\":\\\"Point at a code\\\",\\\"no_scan_permission\\\":\\\"Allow the camera\\\"}\"]";

    private static String tip(App app) {
        return ((TextView) app.top().findViewById(com.google.zxing.client.android.R.id.zxing_status_view)).getText().toString();
    }

    @Test
    public void theTipFollowsTheCameraPermissionAndTheStrings() {
        App app = App.started();
        app.play("", STRINGS);
        assertEquals("Allow the camera", tip(app));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        app.play("", STRINGS);
        assertEquals("Point at a code", tip(app));
    }

    @Test
    public void aDecodedBarcodeReachesJsAsAnOnScanResultEvent() {
        App app = App.started();
        app.play("", "js ScanComponent showChanged [true]");
        ScanLayout layout = app.top().findViewById(R.id.fragment_root_layout);
        layout.onBarcodeResult(new BarcodeResult(new Result("GWN-1234", null, null, BarcodeFormat.QR_CODE), null));
        assertEquals(Arrays.asList("event ScanComponent.onScanResult {\"detail\":{\"result\":\"[\\\"GWN-1234\\\"]\"}}"),
                app.play("event", "wait 10"));
    }
}
