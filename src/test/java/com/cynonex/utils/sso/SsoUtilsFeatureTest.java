/*
 * Plays a JS sign-in request and follows the SsoActivity it opens. The WebView must load the given
 * URL with mixed content never allowed. Of two later navigations, only the one to the gwn: URL
 * answers JS, and it leaves CustomMainActivity on top. Backing out instead ends in a callback with
 * -2.
 */
package com.cynonex.utils.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cynonex.gwn.R;
import com.cynonex.gwn.run.App;
import com.cynonex.gwn.run.Radio;

import io.dcloud.CustomMainActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Radio.Device.class)
public class SsoUtilsFeatureTest {

    private static final String REQUEST = "js SsoUtilsFeature requestAuth [\"https://sso.example.test/login\"]";

    @Test
    public void theAppsSchemeEndsTheSignInWithItsUrl() {
        App app = App.started();
        app.play("", REQUEST);
        assertTrue(app.top() instanceof SsoActivity);
        WebView page = app.top().findViewById(R.id.web_view);
        assertEquals("https://sso.example.test/login", page.getUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getSettings().getMixedContentMode());

        // The slashes of the returned URL appear escaped as \/ in the callback's JSON. The list
        // holds a single line, so the https navigation must not answer JS.
        assertEquals(Arrays.asList("callback SsoUtilsFeature.requestAuth 1 false [\"gwn:\\/\\/login?code=1\"]"),
                app.play("callback", "navigate https://sso.example.test/next", "navigate gwn://login?code=1"));
        assertTrue(app.top() instanceof CustomMainActivity);
    }

    @Test
    public void closingWithoutItIsCanceled() {
        App app = App.started();
        assertEquals(Arrays.asList("callback SsoUtilsFeature.requestAuth 9 false [-2,\"\"]"), app.play("callback", REQUEST, "back"));
    }
}
