/*
 * Exercises the JS WebAuthn request from start to end. requestAuth with an assertion model opens
 * WebAuthnActivity, and however that screen ends, JS gets one callback line for it. The screen can
 * end by cancel, a USB key that cannot answer, an error code, a missing result or a credential.
 * The tests also check that rotation keeps the same fragments, and that the model parses into the
 * request options. finishedWith sets the screen's result before the app is played on, and screens
 * lists the fragments.
 */
package com.cynonex.utils.webauthn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cynonex.gwn.R;
import com.cynonex.gwn.run.App;
import com.cynonex.gwn.run.Radio;
import com.cynonex.model.AuthDataModel;
import com.cynonex.model.AuthenticationResponseModel;
import com.cynonex.utils.GsonUtils;
import com.cynonex.utils.webauthn.ui.WebAuthnActivity;
import com.cynonex.utils.webauthn.utils.WebAuthnUtils;
import com.yubico.yubikit.fido.webauthn.AuthenticatorAssertionResponse;
import com.yubico.yubikit.fido.webauthn.PublicKeyCredential;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Radio.Device.class)
public class WebAuthnFeatureTest {

    /**
     * The challenge and credential id are unpadded base64 strings;
     * theRequestOptionsComeFromTheModel checks the bytes they decode to.
     */
    private static final String MODEL = "{\"assertionStartResponse\":{\"assertionId\":\"a1\",\"publicKeyCredentialRequestOptions\":"
            + "{\"challenge\":\"Y2hhbGxlbmdl\",\"rpId\":\"example.test\",\"allowCredentials\":[{\"id\":\"Y3JlZA\",\"type\":\"public-key\"}],"
            + "\"timeout\":60000,\"userVerification\":\"preferred\"}}}";
    /**
     * JSONArray.put adds the String as one string element, so the model reaches JS as an escaped
     * JSON string inside the argument array, not as an object.
     */
    private static final String REQUEST = "js WebAuthnFeature requestAuth " + new JSONArray().put(MODEL);

    /** The app with the selection screen up; the screen ends with the given result. */
    private static App finishedWith(int resultCode, Intent data) {
        App app = App.started();
        app.play("", REQUEST);
        Activity screen = app.top();
        // setResult has to come before finish, because the result handed back to the caller is the
        // one set when the activity finishes.
        screen.setResult(resultCode, data);
        screen.finish();
        return app;
    }

    @Test
    public void theRequestOpensTheSelectionScreen() {
        App app = App.started();
        app.play("", REQUEST);
        assertTrue(app.top() instanceof WebAuthnActivity);
        assertEquals(View.VISIBLE, app.top().findViewById(R.id.usb_button).getVisibility());
        assertEquals(Arrays.asList("callback WebAuthnFeature.requestAuth 9 false [-1003,\"canceled\"]"), app.play("callback", "back"));
    }

    @Test
    public void aKeyThatCannotAnswerEndsInAnAuthenticatorError() {
        App app = App.started();
        assertEquals(Arrays.asList("callback WebAuthnFeature.requestAuth 9 false [-1005,\"\"]"),
                app.play("callback", REQUEST, "click usb_button", "usb-key", "wait 1000"));
    }

    @Test
    public void aTurnedScreenKeepsTheOpenTransportScreen() {
        App app = App.started();
        app.play("", REQUEST, "click usb_button");
        // Fragment class names are taken before and after the rotate step; equal lists mean the
        // fragments the click opened come back after recreation.
        List<String> shown = screens(app);
        app.play("", "rotate");
        assertEquals(shown, screens(app));
    }

    private static List<String> screens(App app) {
        List<String> screens = new ArrayList<>();
        // The top activity must be a FragmentActivity or the cast throws; the list keeps the
        // fragment manager's order, so the comparison is order-sensitive.
        for (Fragment fragment : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) {
            screens.add(fragment.getClass().getSimpleName());
        }
        return screens;
    }

    @Test
    public void theCertificateReachesJsAsTheCredential() throws Exception {
        byte[] clientData = "{\"type\":\"webauthn.get\"}".getBytes(StandardCharsets.UTF_8);
        // Small known byte arrays make the base64url forms easy to check: bytes 1,2,3 are 000000
        // 010000 001000 000011 in 6-bit groups, which gives "AQID", the rawId asserted below.
        PublicKeyCredential credential = new PublicKeyCredential(new byte[]{1, 2, 3},
                new AuthenticatorAssertionResponse(clientData, new byte[]{4, 5}, new byte[]{6, 7}, new byte[]{8}));
        Intent data = new Intent().putExtra("certificate", new JSONObject(credential.toMap()).toString());

        String line = finishedWith(Activity.RESULT_OK, data).play("callback", "wait 10").get(0);
        assertTrue(line, line.startsWith("callback WebAuthnFeature.requestAuth 1 false "));
        // The payload begins at the first '[' of the line; its first element is the credential
        // object.
        JSONObject result = new JSONArray(line.substring(line.indexOf('['))).getJSONObject(0);
        assertEquals("AQID", result.getString("rawId"));
        assertEquals("public-key", result.getString("type"));
        JSONObject response = result.getJSONObject("response");
        assertEquals(WebAuthnUtils.toBase64(clientData), response.getString("clientDataJSON"));
        // Bytes 4,5 split into 000001 000000 0101(00), which gives "BAU" with no padding, the same
        // unpadded form as "CA" for the single byte 8.
        assertEquals("BAU", response.getString("authenticatorData"));
        assertEquals("Bgc", response.getString("signature"));
        assertEquals("CA", response.getString("userHandle"));
    }

    @Test
    public void errorResultsReachJsWithTheirCodes() {
        // Result code 1 carrying a code extra reports that ErrorCode's number. RESULT_OK with no
        // data gives -1001 and null. A model string that is not JSON fails at request time with
        // -1000.
        assertEquals(Arrays.asList("callback WebAuthnFeature.requestAuth 9 false [-1005,\"\"]"),
                finishedWith(1, new Intent().putExtra("code", ErrorCode.AUTHENTICATOR_ERROR)).play("callback", "wait 10"));
        assertEquals(Arrays.asList("callback WebAuthnFeature.requestAuth 9 false [-1001,null]"),
                finishedWith(Activity.RESULT_OK, null).play("callback", "wait 10"));
        assertEquals(Arrays.asList("callback WebAuthnFeature.requestAuth 9 false [-1000,\"model is null\"]"),
                App.started().play("callback", "js WebAuthnFeature requestAuth [\"{not a model\"]"));
    }

    @Test
    public void theRequestOptionsComeFromTheModel() {
        // This parses the same MODEL through GsonUtils, so the field names in MODEL must match
        // what AuthDataModel maps.
        AuthenticationResponseModel options = GsonUtils.toObject(MODEL, AuthDataModel.class).getAssertionStartModel().getRequestOptions();
        assertArrayEquals("challenge".getBytes(StandardCharsets.UTF_8), WebAuthnUtils.fromBase64(options.getChallenge()));
        assertEquals("example.test", options.getRpId());
        assertEquals(Long.valueOf(60000), options.getTimeout());
        assertEquals("preferred", options.getUserVerification());
        assertEquals("public-key", options.getAllowCredentials().get(0).getType());
        assertArrayEquals("cred".getBytes(StandardCharsets.UTF_8), WebAuthnUtils.fromBase64(options.getAllowCredentials().get(0).getId()));
    }
}
