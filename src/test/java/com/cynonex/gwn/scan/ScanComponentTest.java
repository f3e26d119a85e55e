/*
 * Checks the scan screen through the script-driven App. The status tip shows the no-permission
 * text or the scan text depending on the camera permission, using the strings JS supplies. A
 * decoded code goes back to JS as an onScanResult event.
 */
package com.cynonex.gwn.scan;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.cynonex.gwn.run.App;
import com.cynonex.gwn.run.Radio;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Radio.Device.class)
public class ScanComponentTest {

    /**
     * The argument is a JSON array holding one string, and that string is itself JSON mapping the
     * tip keys to text. That nesting is why the quotes are escaped twice.
     */
    private static final String STRINGS = "js ScanComponent setStrings "
            + "[\"{\\\"scan_tip\\\":\\\"Point at a code\\\",\\\"no_scan_permission\\\":\\\"Allow the camera\\\"}\"]";

    private static String tip(App app) {
        return ((TextView) app.top().findViewById(com.google.zxing.client.android.R.id.zxing_status_view)).getText().toString();
    }

    @Test
    public void theTipFollowsTheCameraPermissionAndTheStrings() {
        App app = App.started();
        // The strings arrive before the camera permission is granted, so the tip shows the
        // no-permission text.
        app.play("", STRINGS);
        assertEquals("Allow the camera", tip(app));

        // The same strings, sent again after granting, now give the scan tip.
        app.play("", "allow android.permission.CAMERA", STRINGS);
        assertEquals("Point at a code", tip(app));
    }

    @Test
    public void aDecodedBarcodeReachesJsAsAnOnScanResultEvent() {
        App app = App.started();
        // The event detail's result is a JSON string holding an array with the one decoded text.
        assertEquals(Arrays.asList("event ScanComponent.onScanResult {\"detail\":{\"result\":\"[\\\"GWN-1234\\\"]\"}}"),
                app.play("event", "js ScanComponent showChanged [true]", "scan GWN-1234"));
    }
}
