package com.cynonex.gwn;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.cynonex.gwn.goto_gsflutter.GotoGsFlutterEngine;
import com.cynonex.utils.NativeModuleListenerManager;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * 插件通用模块: the JS side's calls into the native shell.
 */
public class NativeModule extends UniModule {

    /**
     * 关闭原生闪屏
     */
    @UniJSMethod
    public void closeSplash() {
        NativeModuleListenerManager.onCloseSplash();
    }

    /**
     * Opens the device management (Flutter) with params as its route. The callback gets
     * {"action":"startDeviceManagement","result":ip} for each trigger from Flutter, then
     * {"action":"onFlutterFinish"} when the screen closes.
     */
    @UniJSMethod
    public void startFlutterActivity(JSONObject params, UniJSCallback callback) {
        Activity activity = (Activity) mUniSDKInstance.getContext();
        GotoGsFlutterEngine.getInstance().startFlutterActivity(activity, params, new GotoGsFlutterEngine.OnGoGsTriggerListener() {
            @Override
            public void startDeviceManagement(String result) {
                JSONObject data = new JSONObject();
                data.put("action", "startDeviceManagement");
                data.put("result", result);
                callback.invokeAndKeepAlive(data);
            }

            @Override
            public void onFlutterFinish() {
                JSONObject data = new JSONObject();
                data.put("action", "onFlutterFinish");
                callback.invoke(data);
            }
        });
    }
}
