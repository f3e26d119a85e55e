/*
 * Builds CustomMainActivity with Robolectric; setUp calls App.freshProcess before each test. One
 * test checks that the splash layer sits over the WebView until NativeModule.closeSplash removes
 * it. The other checks the order of permission requests: notification first, storage once that is
 * answered, and storage straight away on a second launch.
 */
package io.dcloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import com.cynonex.gwn.run.App;
import com.cynonex.view.SplashFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CustomMainActivityTest {

    @Before
    public void setUp() {
        App.freshProcess();
    }

    @Test
    public void startShowsTheSplashOverThePageUntilJsClosesIt() throws Exception {
        CustomMainActivity activity = Robolectric.buildActivity(CustomMainActivity.class).setup().get();
        // activity.C holds two children; the WebView is at index 0, so in this frame it is drawn
        // beneath the splash.
        SplashFrameLayout content = (SplashFrameLayout) activity.C;
        assertEquals(2, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof WebView);

        PluginHost.call(activity, "NativeModule", "closeSplash", null);

        // A hidden view would still be counted, so a count of 1 shows the splash view was removed.
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof WebView);
    }

    @Test
    public void notificationPermissionIsAskedOnceThenStorage() {
        CustomMainActivity first = Robolectric.buildActivity(CustomMainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(first).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, asked.requestedPermissions);

        // Even a denied notification permission moves on: the next request is
        // READ_EXTERNAL_STORAGE.
        first.onRequestPermissionsResult(CustomMainActivity.REQUEST_CODE, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(first).getLastRequestedPermission().requestedPermissions[0]);

        // A second activity in the same process skips the notification prompt and asks for storage
        // first.
        CustomMainActivity second = Robolectric.buildActivity(CustomMainActivity.class).setup().get();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE,
                shadowOf(second).getLastRequestedPermission().requestedPermissions[0]);
    }
}
