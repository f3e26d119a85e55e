/*
 * Exposes a JavaScript-callable requestAuth that opens SsoActivity with a URL and later answers
 * the script. Each instance registers itself as a result listener when constructed. requestAuth
 * stores the callback id and the calling web view. onFetchSsoUrl then uses them to send either the
 * returned URL or an error code back to the page, and clears the web view so later results are
 * ignored.
 */
package com.cynonex.utils.sso;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SsoUtilsFeature extends StandardFeature implements SsoListenerManager.SsoListener {

    private static final Logger LOGGER = LoggerFactory.getLogger(SsoUtilsFeature.class.getSimpleName());

    public SsoUtilsFeature() {
        LOGGER.info("init");
        SsoListenerManager.register(this);
    }

    private String mCallBackId;
    private IWebview mWebView;

    public void requestAuth(IWebview webview, JSONArray jsonArray) {
        LOGGER.info("start");
        // Argument 0 is the callback id and argument 1 the URL. optString yields an empty string
        // for a missing entry, and an empty URL makes the activity load nothing.
        mCallBackId = jsonArray.optString(0);
        final String url = jsonArray.optString(1);
        LOGGER.info("callBackId: " + mCallBackId);
        LOGGER.info("url: " + url);
        mWebView = webview;

        final Activity activity = webview.getActivity();
        final Intent intent = new Intent(activity, SsoActivity.class);
        intent.putExtra(SsoFragment.KEY_URL, url);
        activity.startActivity(intent);
    }

    private void onAuthSuccess(String queryParams) {
        if (mWebView == null) {
            LOGGER.info("onAuthSuccess: web view is null");
            return;
        }

        if (TextUtils.isEmpty(mCallBackId)) {
            LOGGER.info("onAuthSuccess: callback id is empty");
            return;
        }

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(queryParams);

        LOGGER.info("execCallback: ");
        // The result is a one-element array holding the returned URL, sent with OK status and
        // without keeping the callback.
        JSUtil.execCallback(mWebView, mCallBackId, jsonArray, JSUtil.OK, false);
    }

    private void onAuthFailed(int errCode, String errMsg) {
        if (mWebView == null) {
            LOGGER.info("web view is null");
            return;
        }

        if (TextUtils.isEmpty(mCallBackId)) {
            LOGGER.info("callback id is empty");
            return;
        }

        JSONArray jsonArray = new JSONArray();
        // The error array is [code, message]; a cancel becomes [-2, ""].
        jsonArray.put(errCode);
        jsonArray.put(errMsg);

        LOGGER.info("execCallback");
        JSUtil.execCallback(mWebView, mCallBackId, jsonArray, JSUtil.ERROR, false);
    }

    @Override
    public void onFetchSsoUrl(int errCode, String url) {
        LOGGER.info("code: " + errCode + ", url: " + url);
        // A null web view means no request is pending or a result was already sent. An example is
        // the cancel reported when the activity finishes after a success.
        if (mWebView == null) {
            LOGGER.info("already called");
            return;
        }
        // Success needs both the SUCCESS code and a non-empty URL. Anything else goes to the error
        // callback with an empty message.
        if (errCode == ErrorCode.SUCCESS && !TextUtils.isEmpty(url)) {
            onAuthSuccess(url);
        } else {
            onAuthFailed(errCode, "");
        }
        // Clearing the web view makes this a one-shot answer per requestAuth call.
        this.mWebView = null;
    }

}
