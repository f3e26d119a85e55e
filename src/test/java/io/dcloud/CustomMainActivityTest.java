package io.dcloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;

import com.cynonex.view.SplashFrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomMainActivityTest {

    @Test
    public void launcherStartsWithItsPageUnderTheSplash() {
        CustomMainActivity activity = Robolectric.buildActivity(CustomMainActivity.class).setup().get();
        SplashFrameLayout content = (SplashFrameLayout) activity.C;
        assertEquals(2, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof WebView);
        assertEquals(View.VISIBLE, content.getChildAt(1).getVisibility());
    }
}
