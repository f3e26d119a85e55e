/*
 * Tests the push SDK's vendor registrations. setUp starts from a fresh process, inits the
 * singleton with a default PushConfig, and registers a listener that records vendor ids, firebase
 * tokens and exceptions in mIds. Each test then drives registrations or broadcasts and runs the
 * main looper before asserting on that list in arrival order.
 */
package com.cynonex.push.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.cynonex.gwn.run.App;
import com.cynonex.push.sdk.bean.PushConfig;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PushSDKTest {

    /**
     * Listener events, in arrival order. Bind, hms and register or unregister results are ignored,
     * so they never appear here.
     */
    private final List<String> mIds = new ArrayList<>();

    @Before
    public void setUp() {
        App.freshProcess();
        PushSDK.getInstance().init(RuntimeEnvironment.getApplication(), new PushConfig());
        PushSDK.getInstance().registerPushSDKMessageListener(new OnPushSDKMessageReceiverListener() {
            @Override
            public void printLog(CharSequence msg) {
            }

            @Override
            public void onBindPushService(String userId, String channelId) {
            }

            @Override
            public void onVPushRegisterId(String regId) {
                mIds.add("vivo " + regId);
            }

            @Override
            public void onFirebaseMessagingToken(String token) {
                mIds.add("firebase " + token);
            }

            @Override
            public void onHmsMessagingToken(String token) {
            }

            @Override
            public void onMiPushRegisterId(int code, String regId) {
                mIds.add("mi " + code + " " + regId);
            }

            @Override
            public void onOppoPushRegisterId(int code, String regId) {
                mIds.add("oppo " + code + " " + regId);
            }

            @Override
            public void onRegisterResult(int code, String message, int platform) {
            }

            @Override
            public void onUnregisterResult(int code, String message, int platform) {
            }

            @Override
            public void onException(Exception e) {
                mIds.add("error " + e.getMessage());
            }
        });
    }

    @Test
    public void eachVendorHandsBackARegistrationIdForTheAppKey() {
        PushSDK.getInstance().startMiPushWork("mi-app", "mi-key", false);
        PushSDK.getInstance().startOppoWork("oppo-key", "oppo-secret", false);
        PushSDK.getInstance().startVPushWork();
        // Runs all posted main-looper work so the three registrations can report.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Four entries are expected: oppo, then vivo, then mi, each with a 20-character lowercase
        // hex id and code 0, followed by the vivo id a second time. The service check stays off.
        assertEquals(4, mIds.size());
        assertTrue(mIds.get(0), mIds.get(0).matches("oppo 0 [0-9a-f]{20}"));
        assertTrue(mIds.get(1), mIds.get(1).matches("vivo [0-9a-f]{20}"));
        assertTrue(mIds.get(2), mIds.get(2).matches("mi 0 [0-9a-f]{20}"));
        assertEquals(mIds.get(1), mIds.get(3));
        assertFalse(PushSDK.getInstance().isPushServiceCheck());
    }

    @Test
    public void aFailedMiRegistrationIsRetried() {
        PushSDK.getInstance().startMiPushWork("mi-app", "mi-key", false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The first registration is set aside, so only what the retry reports can remain.
        String registered = mIds.remove(0);
        // A failed register command, sent only to this package, in the form the push client's
        // receiver expects.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(MiPushClient.ACTION_RECEIVE)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("command", MiPushClient.COMMAND_REGISTER).putExtra("result_code", 70000001L).putExtra("reason", "busy"));
        // Six seconds of looper time lets the retry run. It must report the same id as the first
        // registration.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(Arrays.asList(registered), mIds);
    }

    @Test
    public void aVendorModeLeavesFirebaseAloneWhenTheNetworkComesBack() throws Exception {
        PushSDK.getInstance().startVPushWork();
        // Two connectivity changes in a row, which the vivo mode must not answer by asking for a
        // firebase token.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Blocks until an empty task on the SDK's executor has run, then idles the looper again
        // for anything posted meanwhile.
        PushSDK.getInstance().mPushSDK.executorService.submit(() -> { }).get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mIds.toString(), mIds.toString().contains("firebase"));
    }
}
