/*
 * Implements the OPPO push callback interface. The register callback forwards its response code
 * and id to PushSDK without checking the code here. The error callback turns the code and message
 * into a JSON string wrapped in an Exception for PushSDK.onException. The unregister, push-time
 * and status callbacks only log.
 */
package com.cynonex.push.sdk.impl;

import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.tools.L;
import com.heytap.msp.push.callback.ICallBackResultService;

import org.json.JSONException;
import org.json.JSONObject;

public class OppoCallbackResultServiceImpl implements ICallBackResultService {

    public static final String TAG = "OppoCallbackResultServiceImpl";

    @Override
    public void onRegister(int responseCode, String registerId) {
        L.d(TAG, "onRegister responseCode: %d, registerId: %s", responseCode, registerId);
        PushSDK.getInstance().onOppoPushRegisterId(responseCode, registerId);
    }

    @Override
    public void onUnRegister(int responseCode) {
        L.d(TAG, "onUnRegister responseCode: %d", responseCode);
    }

    @Override
    public void onSetPushTime(int responseCode, String content) {
        L.d(TAG, "onSetPushTime responseCode: %d, registerId: %s", responseCode, content);
    }

    @Override
    public void onGetPushStatus(int responseCode, int status) {
        L.d(TAG, "onGetPushStatus responseCode: %d, status: %d", responseCode, status);
    }

    @Override
    public void onGetNotificationStatus(int responseCode, int status) {
        L.d(TAG, "onGetNotificationStatus responseCode: %d, status: %d", responseCode, status);
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        L.d(TAG, "onError errorCode: %d, errorMsg: %s", errorCode, errorMsg);
        try {
            // Example: code 13 and message "x" produce an Exception whose message is JSON text
            // holding errorCode 13 and errorMsg "x", so both values reach onException as one
            // string.
            JSONObject errorResponse = new JSONObject();
            errorResponse.put("errorCode", errorCode);
            errorResponse.put("errorMsg", errorMsg);
            PushSDK.getInstance().onException(new Exception(errorResponse.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            PushSDK.getInstance().onException(e);
        }
    }
}
