/*
 * Tests Google sign-in as seen from JS. The google.signin system property chooses what the sign-in
 * answers: an account, cancel or none. tearDown clears the property so later tests run without it.
 */
package com.cynonex.utils.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynonex.gwn.run.App;
import com.cynonex.gwn.run.Radio;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Radio.Device.class)
public class GoogleLoginUtilsFeatureTest {

    @After
    public void tearDown() {
        System.clearProperty("google.signin");
    }

    /**
     * The property is set before the app starts. The login is then requested, with 200 ms allowed
     * for the answer.
     */
    private static List<String> login(String account) {
        System.setProperty("google.signin", account);
        return App.started().play("callback", "js GoogleLoginUtilsFeature requestLogin", "wait 200");
    }

    @Test
    public void signInAnswersTheAccountsIdToken() throws Exception {
        String line = login("ana@example.test|Ana|Lee").get(0);
        assertTrue(line, line.startsWith("callback GoogleLoginUtilsFeature.requestLogin 1 false "));
        JSONArray result = new JSONArray(line.substring(line.indexOf('[')));
        // An id token has three dot-separated parts. The -1 limit keeps trailing empty parts, so
        // the count still holds if the last part is empty.
        assertEquals(3, result.getString(0).split("\\.", -1).length);
        assertEquals("[\"ana@example.test\",\"Ana Lee\",\"Lee\",\"Ana\"]", new JSONArray().put(result.get(1))
                .put(result.get(2)).put(result.get(3)).put(result.get(4)).toString());
    }

    @Test
    public void cancelAndNoCredentialAreTheirCodes() {
        // Cancel answers -2 and no credential answers -1, each with 9 where a success shows 1.
        assertEquals(Arrays.asList("callback GoogleLoginUtilsFeature.requestLogin 9 false [-2]"), login("cancel"));
        assertEquals(Arrays.asList("callback GoogleLoginUtilsFeature.requestLogin 9 false [-1]"), login("none"));
    }

    @Test
    public void logoutAndAvailability() {
        App app = App.started();
        // Logout answers an empty array, and isAvailable answers 0 and 9.
        assertEquals(Arrays.asList("callback GoogleLoginUtilsFeature.logout 1 false []",
                        "callback GoogleServiceUtilsFeature.isAvailable 1 false [0,9]"),
                app.play("callback", "js GoogleLoginUtilsFeature logout", "wait 200", "js GoogleServiceUtilsFeature isAvailable"));
    }
}
