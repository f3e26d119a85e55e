/*
 * Runs Google sign-in and sign-out for JavaScript through Credential Manager. requestLogin stores
 * the webview and callback id in fields, then startLogin requests a Google ID credential with a
 * fresh nonce. The response arrives on mExecutor and goes through handleSignIn into the success or
 * failure builders, and both end in loginResultCallback posting to mHandler. Success sends
 * [idToken, id, displayName, familyName, givenName] with OK, and failure sends [code] with ERROR.
 * logout clears credential state and answers its own callback id with an empty array.
 */
package com.cynonex.utils.google;

import android.app.Activity;
import android.content.Intent;
import android.os.CancellationSignal;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.GetCustomCredentialOption;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.cynonex.utils.GsonUtils;
import com.cynonex.utils.log.LogUtils;

import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GoogleLoginUtilsFeature extends StandardFeature {

    private static final Logger LOGGER = LoggerFactory.getLogger("GoogleLoginUtilsFeature");

    /**
     * Passed as the server client ID in both credential option builders.
     */
    public static final String CLIENT_ID = "YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com";
    private static final int RC_LOGIN_GOOGLE = 1000;
    private static final int RC_ADD_GOOGLE_ACCOUNT = 1001;

    /**
     * Created without a Looper argument, so it is tied to the looper of the thread that constructs
     * the feature. JS callbacks are posted here from the executor thread.
     */
    private final Handler mHandler = new Handler();
    /**
     * A single worker thread delivers credential results and errors one at a time, so those
     * callbacks never overlap each other.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();
    /**
     * Limits the onActivityResult registration to once per feature instance.
     */
    private boolean mRegisterSysEvent;
    /**
     * Each requestLogin overwrites these, so a result still pending from an earlier request goes
     * to the latest callback id and webview.
     */
    private String mCallBackId;
    private IWebview mWebview;

    public void requestLogin(IWebview pWebview, JSONArray array) {
        // optString gives an empty string when no id is passed. The login still runs, but
        // loginResultCallback then drops the result.
        String callBackId = array.optString(0);
        Activity activity = pWebview.getActivity();
        if (!mRegisterSysEvent) {
            registerSysEvent(pWebview, ISysEventListener.SysEventType.onActivityResult);
            mRegisterSysEvent = true;
        }
        mWebview = pWebview;
        mCallBackId = callBackId;
        startLogin(activity, true, 1);
    }

    /**
     * times counts attempts. The first call passes 1, and a NoCredentialException retry arrives
     * with 2, which the guard below turns into an UNKNOWN failure without sending another request.
     */
    private void startLogin(Activity context, boolean signInWithGoogle, int times) {
        if (times > 1) {
            loginResultFailedCallback(GoogleLoginCode.UNKNOWN);
            return;
        }
        GetCustomCredentialOption credentialOption;
        // true requests the Sign in with Google flow. false asks for an ID token from any Google
        // account on the device, since authorized-account filtering and auto-select are both off.
        if (signInWithGoogle) {
            credentialOption = new GetSignInWithGoogleOption.Builder(CLIENT_ID)
                    .setNonce(getNonce())
                    .build();
        } else {
            credentialOption = new GetGoogleIdOption.Builder()
                    .setFilterByAuthorizedAccounts(false)
                    .setServerClientId(CLIENT_ID)
                    .setAutoSelectEnabled(false)
                    .setNonce(getNonce())
                    .build();
        }
        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(credentialOption)
                .build();

        CredentialManager credentialManager = CredentialManager.create(context);

        LOGGER.info("start: ");
        // Cancelling this signal reports UNKNOWN. A user dismissal is handled separately and
        // arrives as GetCredentialCancellationException in onError.
        CancellationSignal cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                LOGGER.info("cancel");
                loginResultFailedCallback(GoogleLoginCode.UNKNOWN);
            }
        });
        // Results arrive on the feature's single-thread executor, not the UI thread, so all JS
        // callbacks go through mHandler.
        credentialManager.getCredentialAsync(context,
                request,
                cancellationSignal,
                mExecutor,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse result) {
                        handleSignIn(result);
                    }

                    @Override
                    public void onError(@NonNull final GetCredentialException e) {
                        LOGGER.error("login: ", e);
                        int errorCode;
                        // A user dismissal maps to USER_CANCELED (-2), and a missing credential
                        // retries once through startLogin. Every other error maps to UNKNOWN (-1).
                        if (e instanceof GetCredentialCancellationException) {
                            errorCode = GoogleLoginCode.USER_CANCELED;
                        } else if (e instanceof NoCredentialException) {
                            startLogin(context, true, times + 1);
                            return;
                        } else {
                            errorCode = GoogleLoginCode.UNKNOWN;
                        }
                        loginResultFailedCallback(errorCode);
                    }
                }
        );
    }

    /**
     * Uses a local callback id, so it neither reads nor replaces the login fields. With an empty
     * id the sign-out still runs, but nothing is reported.
     */
    public void logout(final IWebview webView, final JSONArray array) {
        final String callBackId = array.optString(0);
        final Activity activity = webView.getActivity();
        LOGGER.info("");
        CredentialManager credentialManager = CredentialManager.create(activity);
        CancellationSignal cancellationSignal = new CancellationSignal();
        credentialManager.clearCredentialStateAsync(
                new ClearCredentialStateRequest(),
                cancellationSignal,
                mExecutor,
                new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override
                    public void onResult(Void result) {
                        LOGGER.info("logout success");
                        if (TextUtils.isEmpty(callBackId)) return;
                        mHandler.post(() -> JSUtil.execCallback(webView, callBackId, new JSONArray(), JSUtil.OK, false));
                    }

                    @Override
                    public void onError(@NonNull ClearCredentialException e) {
                        LOGGER.error("logout: ", e);
                        if (TextUtils.isEmpty(callBackId)) return;
                        mHandler.post(() -> JSUtil.execCallback(webView, callBackId, new JSONArray(), JSUtil.ERROR, false));
                    }
                });
    }

    /**
     * Opens the system add-account screen, limited to the Google account type. Its result returns
     * with RC_ADD_GOOGLE_ACCOUNT to onActivityResult, which only logs it.
     */
    private void requestToGoogleSignUp() {
        if (mWebview == null) return;
        Activity activity = mWebview.getActivity();
        Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
        intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{"com.google"});
        LOGGER.info("start activity");
        activity.startActivityForResult(intent, RC_ADD_GOOGLE_ACCOUNT);
    }

    /**
     * Receives activity results because requestLogin registered for onActivityResult. It logs the
     * codes and takes no other action.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOGGER.info("requestCode: " + requestCode + ", resultCode: " + resultCode);
    }

    /**
     * Runs on the executor thread. Only a CustomCredential whose type is the Google ID token type
     * is parsed; any other credential ends as UNKNOWN.
     */
    public void handleSignIn(GetCredentialResponse result) {
        // Handle the successfully returned credential.
        Credential credential = result.getCredential();

        LOGGER.info("start: ");
        if (credential instanceof CustomCredential) {
            if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(credential.getType())) {
                GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(credential.getData());
                try {
                    // A JSONException while building the payload becomes an UNKNOWN failure.
                    loginResultSuccessCallback(googleIdTokenCredential);
                } catch (JSONException e) {
                    e.printStackTrace();
                    loginResultFailedCallback(GoogleLoginCode.UNKNOWN);
                }

            } else {
                // Catch any unrecognized custom credential type here.
                LOGGER.info("Unexpected type of credential 1");
                loginResultFailedCallback(GoogleLoginCode.UNKNOWN);
            }
        } else {
            // Catch any unrecognized credential type here.
            LOGGER.info("Unexpected type of credential 2");
            loginResultFailedCallback(GoogleLoginCode.UNKNOWN);
        }
    }

    /**
     * The payload is positional, so reordering these puts changes what each index holds for the JS
     * side.
     */
    private void loginResultSuccessCallback(GoogleIdTokenCredential credential) throws JSONException {
        String token = credential.getIdToken();
        JSONArray result = new JSONArray();
        result.put(token); // idToken
        result.put(credential.getId()); // id
        result.put(credential.getDisplayName()); // displayName
        result.put(credential.getFamilyName()); // familyName
        result.put(credential.getGivenName()); // givenName
        logResult(credential);
        loginResultCallback(result, JSUtil.OK);
    }

    /**
     * Passes each credential field through a LogUtils helper before logging the map as JSON, so
     * the raw token, id and names are not put into the log line directly.
     */
    private void logResult(@NonNull final GoogleIdTokenCredential credential) {
        final Map<String, Object> logMap = new HashMap<>();
        logMap.put("token", LogUtils.ellipsizeStr(credential.getIdToken(), 5));
        logMap.put("id", LogUtils.ellipsizeEmail(credential.getId()));
        logMap.put("name", LogUtils.getStrLen(credential.getDisplayName()));
        logMap.put("familyName", LogUtils.getStrLen(credential.getFamilyName()));
        logMap.put("givenName", LogUtils.getStrLen(credential.getGivenName()));
        LOGGER.info("result: " + GsonUtils.toJson(logMap));
    }

    /**
     * The code is the only element; for example, a user cancel sends [-2] with ERROR.
     */
    private void loginResultFailedCallback(@GoogleLoginCode int errorCode) {
        LOGGER.info("code: " + errorCode);
        JSONArray result = new JSONArray();
        result.put(errorCode); // code
        loginResultCallback(result, JSUtil.ERROR);
    }

    /**
     * The lambda reads mWebview and mCallBackId when it runs, not when it is posted, so a newer
     * requestLogin in between redirects this result.
     */
    private void loginResultCallback(JSONArray result, int code) {
        if (TextUtils.isEmpty(mCallBackId)) return;
        mHandler.post(() -> JSUtil.execCallback(mWebview, mCallBackId, result, code, false));
    }

    /**
     * Makes a new random value for each request. 128 bytes encode to 171 URL-safe Base64
     * characters: 42 full groups of 4, plus 3 for the last 2 bytes. All are ASCII, so the UTF-8
     * decode is exact.
     */
    public static String getNonce() {
        byte[] nonceBytes = new byte[128];
        new SecureRandom().nextBytes(nonceBytes);
        byte[] bytes = Base64.encode(nonceBytes, 0, nonceBytes.length, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        return new String(bytes, StandardCharsets.UTF_8);
    }

}
