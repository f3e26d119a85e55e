/*
 * Turns an "onNotificationClicked" broadcast into an ACTION_NOTIFICATION_CLICKED event on EventBus
 * whose data is a JSON string built from the intent extras. Extras are copied into one flat map,
 * except customContentString, whose JSON object is parsed and its keys merged into the same map.
 * Other actions, and intents with no extras, post nothing.
 */
package com.cynonex.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cynonex.messaging.bus.Event;
import com.cynonex.messaging.bus.EventAction;
import com.cynonex.messaging.bus.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageBroadcastReceiver extends BroadcastReceiver {
    public static final String TAG = "MessageBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: "+intent.getAction());
        if ("onNotificationClicked".equals(intent.getAction())) {
            Bundle payload = intent.getExtras();
            if (payload != null) {
                Map<String, Object> result = new HashMap<>();
                // Keys share one map, so a key from the custom content and an extra of the same
                // name overwrite each other in keySet order. Extras {title:"Hi",
                // customContentString:"{\"id\":7}"} produce {"title":"Hi","id":7}.
                for (String key : payload.keySet()) {
                    if ("customContentString".equals(key)) {
                        putMap(result, (String) payload.get(key));
                    } else {
                        result.put(key, payload.get(key));
                    }
                }
                // The merged map is serialised once and posted as a string.
                String data = new JSONObject(result).toString();
                Log.d(TAG, "onReceive: " + data);
                EventBus.newInstance().post(new Event(EventAction.ACTION_NOTIFICATION_CLICKED, data));
            }
        }
    }

    private void putMap(Map<String, Object> result, String customContentString) {
        try {
            JSONObject jsonObject = new JSONObject(customContentString);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String next = iterator.next();
                result.put(next, jsonObject.opt(next));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
