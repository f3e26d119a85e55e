package com.cynonex.messaging;

import android.util.Log;

import com.cynonex.messaging.bus.Event;
import com.cynonex.messaging.bus.EventAction;
import com.cynonex.messaging.bus.EventBus;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;

/**
 * Where FCM delivers messages: each one's data goes to the EventBus as JSON text, as a received
 * message and, when it carries a notification, as a received notification too.
 */
public class MessagingService extends FirebaseMessagingService {
    public static final String TAG = "MessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String data = new JSONObject(remoteMessage.getData()).toString();
        Log.d(TAG, "onMessageReceived: " + data);
        EventBus.newInstance().post(new Event(EventAction.ACTION_MESSAGE_RECEIVED, data));
        if (remoteMessage.getNotification() != null) {
            EventBus.newInstance().post(new Event(EventAction.ACTION_NOTIFICATION_RECEIVED, data));
        }
    }
}
