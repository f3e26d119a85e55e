package com.cynonex.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.cynonex.utils.apprunstatus.AppRunStatusFeature;
import com.cynonex.utils.apprunstatus.AppStatusEvent;

import dc.squareup.okhttp3.HttpUrl;

import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.common.DHInterface.StandardFeature;
import io.dcloud.common.util.JSUtil;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GsAppUtils extends StandardFeature {

    private static final Logger LOGGER = LoggerFactory.getLogger("GsAppUtils");

    /**
     * Package names and schemes go together: buildLoginUrl uses the gdms scheme only for
     * GDMS_PKG_NAME and gwn for any other package.
     */
    public static final String GDMS_PKG_NAME = "com.cynonex.gdms";
    public static final String GWN_PKG_NAME = "com.cynonex.gwn";

    public static final String GDMS_SCHEME = "gdms";
    public static final String GWN_SCHEME = "gwn";

    /**
     * Pending incoming params and their ids. onViewIntent writes them, and the JS getters read
     * them and, by default, clear them.
     */
    public static String sLoginParams = null;
    public static String sLoginParamsId = null;

    public static String sOpenAppParams = null;
    public static String sOpenAppParamsId = null;

    /**
     * Another app opened this one: gwn://autologin/?params=... keeps its params for
     * getLoginParams, any other gwn:// URI keeps them for getOpenAppParams; JS hears of either.
     */
    public static void onViewIntent(Intent intent) {
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }
        Uri uri = intent.getData();
        if (uri == null || !GWN_SCHEME.equals(uri.getScheme())) {
            return;
        }
        String params = uri.getQueryParameter("params");
        // Each intent gets a fresh id, so JS can tell a new request from one it has already read,
        // even when the params repeat.
        String id = UUID.randomUUID().toString();
        LOGGER.info("host: " + uri.getHost() + ", id: " + id);
        if ("autologin".equals(uri.getHost())) {
            sLoginParams = params;
            sLoginParamsId = id;
            AppRunStatusFeature.callback(AppStatusEvent.REQUEST_AUTO_LOGIN);
        } else {
            sOpenAppParams = params;
            sOpenAppParamsId = id;
            AppRunStatusFeature.callback(AppStatusEvent.REQUEST_OPEN);
        }
    }

    /**
     * The callback receives [params, id], both null when nothing is pending; params is also null
     * if the URI had no params query. The second JS argument defaults to 1, so a plain read
     * consumes the request, while passing 0 reads it and leaves it in place.
     */
    public void getLoginParams(IWebview pWebview, JSONArray array) {
        String callbackId = array.optString(0);
        int clear = array.optInt(1, 1);
        JSONArray newArray = new JSONArray();
        newArray.put(sLoginParams);
        newArray.put(sLoginParamsId);
        LOGGER.info("id: " + sLoginParamsId + ", clear: " + clear);
        LOGGER.trace("id: " + sLoginParamsId + ", newArray: " + newArray);
        if (clear != 0) {
            sLoginParams = null;
            sLoginParamsId = null;
        }
        JSUtil.execCallback(pWebview, callbackId, newArray, JSUtil.OK, false);
    }

    public void getOpenAppParams(IWebview pWebview, JSONArray array) {
        String callbackId = array.optString(0);
        int clear = array.optInt(1, 1);
        JSONArray newArray = new JSONArray();
        newArray.put(sOpenAppParams);
        newArray.put(sOpenAppParamsId);
        LOGGER.info("id: " + sOpenAppParamsId + ", clear: " + clear);
        LOGGER.trace("id: " + sOpenAppParamsId + ", newArray: " + newArray);
        if (clear != 0) {
            sOpenAppParams = null;
            sOpenAppParamsId = null;
        }
        JSUtil.execCallback(pWebview, callbackId, newArray, JSUtil.OK, false);
    }

    public void isAllowAutoLoginGdms(IWebview pWebview, JSONArray array) {
        isAllowAutoLogin(pWebview, array, GDMS_PKG_NAME);
    }

    public void isAllowAutoLoginGwn(IWebview pWebview, JSONArray array) {
        isAllowAutoLogin(pWebview, array, GWN_PKG_NAME);
    }

    /**
     * Replies with four 1/0 flags: [installed and signature matched, installed, autologin URL
     * resolvable, signature matched]. The first flag ignores resolvability. For example, an
     * installed app with a matching signature but no handler for the URL yields [1, 1, 0, 1].
     */
    public void isAllowAutoLogin(IWebview pWebview, JSONArray array, String pkgName) {
        Context context = pWebview.getContext();
        String callbackId = array.optString(0);
        boolean installed = isInstalled(context, pkgName);
        LOGGER.info("installed: " + installed);
        boolean canResolve = false;
        if (installed) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse(buildLoginUrl(null, pkgName)));
            intent.setPackage(pkgName);
            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            LOGGER.info("match count: " + list.size());
            canResolve = list.size() > 0;
        }
        // This runs whether or not the app is installed, and its result fills the fourth slot.
        boolean signMatched = SignatureUtils.checkPkgLegal(context, pkgName);
        JSONArray newArray = new JSONArray();
        newArray.put(installed && signMatched ? 1 : 0);
        newArray.put(installed ? 1 : 0);
        newArray.put(canResolve ? 1 : 0);
        newArray.put(signMatched ? 1 : 0);
        LOGGER.info("result: " + newArray);
        JSUtil.execCallback(pWebview, callbackId, newArray, JSUtil.OK, false);
    }

    /**
     * getApplicationInfo throws NameNotFoundException for an unknown package, and that is the only
     * way this returns false.
     */
    private static boolean isInstalled(Context context, String pkgName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getApplicationInfo(pkgName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Result codes sent to JS as the first element of the login result. 1 means started, 0 is an
     * unexplained failure, and the negatives are the two pre-check failures.
     */
    public static final int START_SUCCESS = 1;
    public static final int START_FAILED_UNKNOWN = 0;
    public static final int START_FAILED_NOT_INSTALL = -1;
    public static final int START_FAILED_SIGNATURE = -2;

    public void autoLoginGdms(IWebview pWebview, JSONArray array) {
        autoLogin(pWebview, array, GDMS_PKG_NAME);
    }

    public void autoLoginGwn(IWebview pWebview, JSONArray array) {
        autoLogin(pWebview, array, GWN_PKG_NAME);
    }

    /**
     * JS args are the callback id, the login params and a flag that skips the signature check when
     * non-zero. optString gives "" when params are absent, and buildLoginUrl then leaves out the
     * query. Checks run in order, installed first and then signature, so an uninstalled app
     * reports -1 even if its signature would also fail.
     */
    public void autoLogin(IWebview pWebview, JSONArray array, String pkgName) {
        Context context = pWebview.getContext();
        String callbackId = array.optString(0);
        String loginParams = array.optString(1);
        boolean ignoreSignature = array.optInt(2, 0) != 0;
        LOGGER.trace("loginParams: " + loginParams);
        if (!isInstalled(context, pkgName)) {
            loginResult(pWebview, callbackId, START_FAILED_NOT_INSTALL, loginParams);
            return;
        }
        boolean signMatched = SignatureUtils.checkPkgLegal(context, pkgName);
        if (!ignoreSignature && !signMatched) {
            loginResult(pWebview, callbackId, START_FAILED_SIGNATURE, loginParams);
            return;
        }
        LOGGER.info("ignoreSignature: " + ignoreSignature);
        int ret = START_FAILED_UNKNOWN;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse(buildLoginUrl(loginParams, pkgName)));
        intent.setPackage(pkgName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        LOGGER.info("match count: " + list.size());
        // When no activity of the target matches the autologin URL, it falls back to a plain
        // launch. That launch drops the params from the intent, though they are still echoed in
        // the result.
        if (list.size() > 0) {
            try {
                context.startActivity(intent);
                ret = START_SUCCESS;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // startGsApp reports the result itself
            startGsApp(pWebview, context, callbackId, pkgName, loginParams);
            return;
        }
        loginResult(pWebview, callbackId, ret, loginParams);
    }

    /**
     * The callback payload is [code, params], with the caller's params echoed back unchanged.
     */
    private static void loginResult(IWebview webview, String id, int ret, String params) {
        JSONArray array = new JSONArray();
        array.put(ret);
        array.put(params);
        LOGGER.trace("result: " + array);
        JSUtil.execCallback(webview, id, array, JSUtil.OK, false);
    }

    /**
     * Launches the package's launcher activity and reports 1, or 0 on any failure. A missing
     * package makes getApplicationInfo throw, which is caught. The launch intent is rebuilt with
     * only its component, so no action, category, flags or params carry over.
     */
    public void startGsApp(IWebview pWebview, Context context, String id, String packageName, String params) {
        int ret = START_FAILED_UNKNOWN;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageManager.getApplicationInfo(packageName, 0);
            Intent intent = packageManager.getLaunchIntentForPackage(packageName);
            if (intent != null) {
                ComponentName componentName = intent.getComponent();
                String className = componentName.getClassName();
                LOGGER.info("Activity Name: " + className);
                intent = new Intent();
                intent.setComponent(componentName);
                context.startActivity(intent);
                ret = START_SUCCESS;
            } else {
                LOGGER.info("Launch Intent is null");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loginResult(pWebview, id, ret, params);
    }

    private static String buildLoginUrl(String params, String packageName) {
        HttpUrl.Builder builder = new HttpUrl.Builder()
                .scheme("https")
                .host("autologin");
        if (!TextUtils.isEmpty(params)) {
            builder.addQueryParameter("params", params);
        }
        String url = builder.build().toString();
        // Any package other than GDMS_PKG_NAME gets the gwn scheme.
        String scheme = packageName.equals(GDMS_PKG_NAME) ? GDMS_SCHEME : GWN_SCHEME;
        // replace the leading "https" with the app scheme
        return scheme + url.substring(5);
    }
}
