/*
 * Native uni-app component whose host view is a ScanLayout, bridging scanning to the JS side. It
 * registers itself as the layout's result listener and turns each decoded code into an
 * "onScanResult" event for JS. JS methods let the page log through the native log, show or hide
 * the scanner, and replace the localised strings the layout reads. Lifecycle overrides only log
 * around the base-class calls.
 */
package com.cynonex.gwn.scan;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.cynonex.gwn.R;
import com.cynonex.utils.GsonUtils;
import com.cynonex.utils.multilanguage.MultiLanguageUtils;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanComponent extends UniVContainer<ScanLayout> implements ScanResultListener {

    public static final String TAG = ScanComponent.class.getSimpleName();

    public ScanComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData componentData) {
        super(instance, parent, componentData);

        Log.i(TAG, "ScanComponent: ");
    }

    @Override
    protected ScanLayout initComponentHostView(Context context) {
        Log.i(TAG, "initComponentHostView: " + context);
        // Setting the listener here, right after construction, means it is in place before the
        // layout is attached and reports results or permission failure.
        ScanLayout layout = new ScanLayout(context);
        layout.setListener(this);
        // A fixed resource ID gives the host view a stable identity within the view tree.
        layout.setId(R.id.fragment_root_layout);
        return layout;
    }

    @Override
    public void createViewImpl() {
        super.createViewImpl();

    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        Log.i(TAG, "onActivityDestroy: ");
    }

    @Override
    protected void onCreate() {
        Log.i(TAG, "onCreate: ");
        super.onCreate();
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
        Log.i(TAG, "onActivityCreate: ");
    }

    @Override
    public void onActivityStart() {
        super.onActivityStart();
        Log.i(TAG, "onActivityStart: ");
    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
        Log.i(TAG, "onActivityStop: ");
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        Log.i(TAG, "onActivityResume: ");
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        Log.i(TAG, "onActivityPause: ");
    }

    @Override
    public void destroy() {
        super.destroy();
        Log.i(TAG, "destroy: ");
    }

    @Override
    public void recycled() {
        super.recycled();
        Log.i(TAG, "recycled: ");
    }

    /**
     * js端调用，用于打印js端日志
     */
    @UniJSMethod
    public void log(String str) {
        Log.i(TAG, "log: " + str);
    }

    @UniJSMethod
    public void showChanged(boolean show) {
        Log.i(TAG, "showChanged: " + show);
        // The host view can be absent, for example before it is created, so the call is logged and
        // ignored instead of failing.
        FrameLayout host = getHostView();
        if (host == null) {
            Log.e(TAG, "showChanged: host is null");
            return;
        }
        // GONE hides the scanner and also frees its space in the layout, unlike INVISIBLE.
        host.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @UniJSMethod
    public void setStrings(String strings) {
        Log.i(TAG, "setStrings: " + strings);
        // strings must be a JSON object of string keys to string values; the resulting map goes to
        // MultiLanguageUtils, where ScanLayout reads its status text by key.
        MultiLanguageUtils.update(GsonUtils.toMap(strings, String.class, String.class));
    }

    @Override
    public void onScanSuccess(List<String> result) {
        // The interface default is a no-op, so this call adds nothing to the event below.
        ScanResultListener.super.onScanSuccess(result);
        Map<String, Object> params = new HashMap<>();
        Map<String, Object> map = new HashMap<>();
        // The list is serialised with GsonUtils.toJson and sent as a single string under
        // detail.result, so JS must parse it; for one code "ABC" this holds the JSON of the list
        // ["ABC"].
        map.put("result", GsonUtils.toJson(result));
        params.put("detail", map);
        fireEvent("onScanResult", params);
    }
}
