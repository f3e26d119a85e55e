/*
 * Sends signed register and logout POST requests to the push server through a Volley request queue
 * and routes their results back into PushSDK. Each call builds the URL from the server address,
 * the action path and a query string with project code, signature and timestamp, then posts the
 * JSON parameter. A response passes its retCode, its full JSON text and the platform value on; a
 * network error goes to PushSDK.onException. All requests share one tag so cancel can drop them
 * together.
 */
package com.cynonex.push.sdk.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cynonex.push.sdk.PushSDK;
import com.cynonex.push.sdk.tools.JSON;
import com.cynonex.push.sdk.tools.L;
import com.cynonex.push.sdk.tools.SignUtil;

import java.util.Locale;

import org.json.JSONObject;

public class VolleyEngine {

    private static final String ACTION_REGISTER = "register";

    private static final String ACTION_UNREGISTER = "logout";

    public static final String TAG = "VolleyEngine";

    /**
     * Static, so it is shared by all instances and each new VolleyEngine replaces the queue used
     * by later requests and by cancel; register and unregister need an instance to have been built
     * first, while cancel tolerates a null queue.
     */
    private static RequestQueue requestQueue;

    public VolleyEngine(Context context) {
        requestQueue = Volley.newRequestQueue(context);
    }

    public void register(String serverAddress, String projectCode, String serverSign, long timestamp, JSONObject parameter, int platform) {
        String url = getServerAddress(serverAddress, projectCode, serverSign, timestamp, true);
        L.d(TAG, "register request: " + parameter.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, parameter,
                response -> {
                    L.d(TAG, "register result: " + JSON.toString(response));
                    // optInt returns 0 when retCode is missing or not numeric, so an absent code
                    // reaches onRegisterResult as 0.
                    int errorCode = response.optInt("retCode");
                    PushSDK.getInstance().onRegisterResult(errorCode, JSON.toString(response), platform);
                }, error -> {
            L.e(TAG, "register onErrorResponse: " + error.toString());
            PushSDK.getInstance().onException(error);
        }
        );
        request.setRetryPolicy(new VolleyDefaultRetryPolicy());
        request.setTag(TAG);
        requestQueue.add(request);
    }

    public void unregister(String serverAddress, String projectCode, String serverSign, long timestamp, JSONObject parameter, int platform) {
        String url = getServerAddress(serverAddress, projectCode, serverSign, timestamp, false);
        L.d(TAG, "unregister request: " + parameter.toString());
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, parameter,
                response -> {
                    L.d(TAG, "unregister result: " + JSON.toString(response));
                    // Same retCode handling as register: a missing code is passed on as 0.
                    int errorCode = response.optInt("retCode");
                    PushSDK.getInstance().onUnregisterResult(errorCode, JSON.toString(response), platform);
                }, error -> {
            L.e(TAG, "unregister onErrorResponse: " + error.toString());
            PushSDK.getInstance().onException(error);
        }
        );
        request.setRetryPolicy(new VolleyDefaultRetryPolicy());
        request.setTag(TAG);
        requestQueue.add(request);
    }

    private String getServerAddress(String serverAddress, String projectCode, String serverSign, long timestamp, boolean isRegister) {
        // Example: address "srv/", code p1, sign ab, time 1700 gives
        // "srv/register?projectCode=p1&signature=ab&timestamp=1700"; no separator is added after
        // serverAddress, and the values are inserted without URL encoding.
        String url = serverAddress + (isRegister ? ACTION_REGISTER : ACTION_UNREGISTER) + String.format(Locale.getDefault(), SignUtil.REQUEST_PARAMS, projectCode, serverSign, String.valueOf(timestamp));
        L.d(TAG, "server address: " + url);
        return url;
    }

    public void cancel() {
        if (requestQueue != null) {
            // Cancels only requests tagged with TAG, which are the ones queued by register and
            // unregister; a cancelled Volley request delivers neither its response nor its error
            // listener.
            requestQueue.cancelAll(TAG);
        }
    }
}
