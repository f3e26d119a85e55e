/*
 * Gives the hybrid web page a security-key sign-in call. requestAuth stores the webview and
 * callback id, parses the request JSON and launches WebAuthnActivity for a result. When that
 * activity returns, onActivityResult sends the matching request code to onAuthResult. onAuthResult
 * turns the result code and extras into either a PublicKeyCredential or an error code. A
 * credential becomes a WebAuthn-style JSON object with base64 binary fields, and either outcome
 * goes back through JSUtil.execCallback. The callback id, webview and activity are instance state
 * shared between the request and its asynchronous result.
 */
package com.cynonex.utils.webauthn;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cynonex.model.AuthDataModel;
import com.cynonex.utils.GsonUtils;
import com.cynonex.utils.log.LogUtils;
import com.cynonex.utils.webauthn.ui.WebAuthnActivity;
import com.cynonex.utils.webauthn.utils.WebAuthnUtils;
import com.cynonex.utils.webauthn.utils.YubikeyUtils;
import com.yubico.yubikit.fido.webauthn.AuthenticatorAssertionResponse;
import com.yubico.yubikit.fido.webauthn.AuthenticatorResponse;
import com.yubico.yubikit.fido.webauthn.PublicKeyCredential;

import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebAuthnFeature extends StandardFeature {

    public static final String TAG = "WebAuthnFeature";
    private static final Logger LOGGER = LoggerFactory.getLogger(TAG);

    /**
     * Marks the launch made by startAuthActivity, so onActivityResult handles only results for
     * that request code.
     */
    private static final int REQUEST_CODE_YUBIKEY_FIDO = 10001;

    /**
     * Set by each requestAuth and read when the asynchronous result arrives; a second request
     * before the first returns overwrites it, so only the latest callback id is answered.
     */
    private String mCallBackId;
    /**
     * Keeps registerSysEvent to one call per feature instance, however many requests arrive.
     */
    private boolean mRegisterSysEvent;
    private IWebview mWebView;
    private Activity mActivity;

    public void requestAuth(IWebview pWebview, JSONArray array) {
        // Argument 0 is the JavaScript callback id and argument 1 the request JSON; optString
        // gives an empty string when either is missing.
        mCallBackId = array.optString(0);
        String json = array.optString(1);
        LOGGER.info("callBackId: " + mCallBackId);
        LOGGER.info("json: " + json);
        mWebView = pWebview;
        mActivity = pWebview.getActivity();

        // When parsing yields null, the page gets MODEL_IS_NULL and no activity is started.
        AuthDataModel model = GsonUtils.toObject(json, AuthDataModel.class);
        if (model == null) {
            LOGGER.error("model is null");
            onAuthFailed(ErrorCode.MODEL_IS_NULL, "model is null");
            return;
        }

        // 监听Activity回调
        if (!mRegisterSysEvent) {
            registerSysEvent(pWebview, ISysEventListener.SysEventType.onActivityResult);
            mRegisterSysEvent = true;
        }

        // start auth activity
        startAuthActivity(model);
    }

    private void startAuthActivity(AuthDataModel model) {
        // A null activity is only logged, so the page receives no callback for this request.
        if (mActivity == null) {
            LOGGER.error("activity is null");
            return;
        }

        LOGGER.info("start");
        Intent intent = new Intent(mActivity, WebAuthnActivity.class);
        String json = GsonUtils.toJson(model);
        // The request travels under the "model" key, the same key CommonYubiKeyAction reads from
        // its args.
        intent.putExtra("model", json);
        mActivity.startActivityForResult(intent, REQUEST_CODE_YUBIKEY_FIDO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // activity result
        LOGGER.info("requestCode: " + requestCode + ", resultCode: " + resultCode);
        if (requestCode == REQUEST_CODE_YUBIKEY_FIDO) {
            onAuthResult(resultCode, data);
        }
    }

    private void onAuthResult(int resultCode, Intent data) {
        // Result codes are checked in order: canceled, RESULT_FIRST_USER, any other non-OK value,
        // then RESULT_OK.
        if (resultCode == Activity.RESULT_CANCELED) {
            // auth canceled
            onAuthFailed(ErrorCode.CANCELED, "canceled");
            return;
        }

        // result code 1 (RESULT_FIRST_USER) carries an error code in the "code" extra
        if (resultCode == Activity.RESULT_FIRST_USER) {
            // auth error
            if (data == null) {
                LOGGER.info("data is null");
                onAuthFailed(ErrorCode.DATA_IS_NULL, null);
            } else {
                // A missing "code" extra falls back to UNKNOWN, and the message is sent as an
                // empty string.
                int code = data.getIntExtra("code", ErrorCode.UNKNOWN);
                onAuthFailed(code, "");
            }
            return;
        }

        // For example, RESULT_CONTINUE (101) from YubiKeyPromptAction lands here and reaches the
        // page as UNKNOWN with the message "not support: 101".
        if (resultCode != Activity.RESULT_OK) {
            onAuthFailed(ErrorCode.UNKNOWN, "not support: " + resultCode);
            return;
        }

        // auth ok
        if (data == null) {
            LOGGER.info("data is null");
            onAuthFailed(ErrorCode.DATA_IS_NULL, null);
            return;
        }

        try {
            String certificate = data.getStringExtra("certificate");
            LOGGER.info("ok: " + certificate);
            // The certificate extra holds the JSON CommonYubiKeyAction made from
            // credential.toMap(); it is parsed to a map and rebuilt into a PublicKeyCredential,
            // and any exception on the way becomes EXCEPTION with its message.
            Map<String, Object> map = GsonUtils.toMap(certificate, String.class, Object.class);
            PublicKeyCredential credential = YubikeyUtils.map2PublicKeyCredential(map);
            onAuthHandleResult(credential);
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.error("", e);
            onAuthFailed(ErrorCode.EXCEPTION, e.getMessage());
        }
    }

    private void onAuthHandleResult(PublicKeyCredential credential) {
        LOGGER.info("start");
        try {
            JSONObject response = new JSONObject();
            AuthenticatorResponse authenticatorResponse = credential.getResponse();
            // Every response carries clientDataJSON; the other fields are added only for an
            // AuthenticatorAssertionResponse, so other response types get clientDataJSON alone.
            response.put("clientDataJSON", WebAuthnUtils.toBase64(authenticatorResponse.getClientDataJson()));
            if (authenticatorResponse instanceof AuthenticatorAssertionResponse) {
                AuthenticatorAssertionResponse assertionResponse = (AuthenticatorAssertionResponse) authenticatorResponse;
                response.put("authenticatorData", WebAuthnUtils.toBase64(assertionResponse.getAuthenticatorData()));
                response.put("signature", WebAuthnUtils.toBase64(assertionResponse.getSignature()));
                // userHandle is left out of the object when absent rather than sent as null.
                if (assertionResponse.getUserHandle() != null) {
                    response.put("userHandle", WebAuthnUtils.toBase64(assertionResponse.getUserHandle()));
                }
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("response", response);
            jsonObject.put("id", credential.getId());
            // id is passed through as the credential gives it, while the rawId bytes are
            // base64-encoded like the other binary fields.
            jsonObject.put("rawId", WebAuthnUtils.toBase64(credential.getRawId()));
            jsonObject.put("type", credential.getType());
            // No extension results are produced, so an empty object is sent.
            jsonObject.put("clientExtensionResults", new JSONObject());

            onAuthSuccess(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            LOGGER.error("end: ", e);
            onAuthFailed(ErrorCode.EXCEPTION, "onAuthComplete: " + e.getMessage());
        }
    }

    private void onAuthSuccess(JSONObject model) {
        JSONArray array = new JSONArray();
        array.put(model);
        // The info log shows only a form shortened by LogUtils.ellipsizeStr; the full JSON goes to
        // the debug level.
        LOGGER.info("credential: " + LogUtils.ellipsizeStr(model.toString(), 10));
        LOGGER.debug("credential: " + model);
        onAuthCallback(array, JSUtil.OK);
    }

    private void onAuthFailed(int code, String error) {
        JSONArray array = new JSONArray();
        // Error callbacks receive the array [code, message], where message is null, empty or text
        // depending on the path that failed.
        array.put(code);
        array.put(error);
        LOGGER.info("");
        onAuthCallback(array, JSUtil.ERROR);
    }

    private void onAuthCallback(JSONArray array, int status) {
        if (mWebView == null) {
            LOGGER.error("web view is null, callBackId: " + mCallBackId);
            return;
        }
        // Without a webview or callback id, the result is logged and dropped.
        if (TextUtils.isEmpty(mCallBackId)) {
            LOGGER.error("callback id is empty");
            return;
        }
        LOGGER.info("execCallback");
        JSUtil.execCallback(mWebView, mCallBackId, array, status, false);
        // Clearing the webview sends any later result into the null check above until requestAuth
        // sets it again, so each request is answered at most once.
        mWebView = null;
    }

}
