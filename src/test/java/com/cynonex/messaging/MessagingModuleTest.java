/*
 * Tests the messaging module against a local push server. Init yields the push ids, register signs
 * and posts them, and unregister removes them. Push-service broadcasts and fcm messages reach JS
 * as callbacks, and the request signature is checked on its own. Each test that needs a server
 * gets one through initialized, and tearDown stops it afterwards.
 */
package com.cynonex.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynonex.gwn.run.App;
import com.cynonex.gwn.run.Radio;
import com.cynonex.push.sdk.tools.SignUtil;
import com.cynonex.utils.MsgDigestUtils;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Radio.Device.class)
public class MessagingModuleTest {

    /**
     * Set by initialized and left null by a test that starts no server, hence the null check in
     * tearDown.
     */
    private PushServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    /** The app with init answered: the Baidu token, Google being out of reach here. */
    private App initialized(long serverClockSkewMs) throws Exception {
        mServer = new PushServer(0, "gwn-demo", "gwn-demo-secret", serverClockSkewMs);
        mServer.start();
        App app = App.started();
        List<String> init = app.play("callback", "js MessagingModule onNotificationClicked",
                "js MessagingModule init [\"{\\\"server\\\":\\\"http://127.0.0.1:" + mServer.port() + "/\\\"}\"]", "wait 4000");
        assertEquals(1, init.size());
        // Everything after " true " (6 characters) is a JSON string literal. Wrapping it as
        // {"s":...} lets JSONObject unescape it, and getString then yields the inner JSON with the
        // ids.
        JSONObject token = new JSONObject(new JSONObject("{\"s\":" + init.get(0).substring(init.get(0).indexOf(" true ") + 6) + "}").getString("s"));
        assertEquals(20, token.getString("userId").length());
        assertEquals(20, token.getString("channelId").length());
        // The token is empty while userId and channelId are filled, which is init's answer when
        // only the push service's bind succeeds.
        assertEquals("", token.getString("token"));
        return app;
    }

    @Test
    public void registerIsRetriedWithTheServersClock() throws Exception {
        // The server clock runs 10 minutes ahead. The first register answer carries 82004 and the
        // server's currentTimestamp, the module retries, and a success callback follows as the
        // second line.
        App app = initialized(10 * 60 * 1000L);
        List<String> register = app.play("callback",
                "js MessagingModule register [\"{\\\"alias\\\":\\\"user1\\\",\\\"mac\\\":\\\"00:0B:82:00:00:01\\\"}\"]", "wait 2000");
        assertEquals(2, register.size());
        assertTrue(register.get(0), register.get(0).contains("82004") && register.get(0).contains("currentTimestamp"));
        assertEquals("callback MessagingModule.register 1 true \"{\\\"retCode\\\":0,\\\"msg\\\":\\\"success\\\"}\"", register.get(1));
        assertTrue(mServer.registrations.containsKey("user1"));
    }

    @Test
    public void registerSendsTheBaiduIdsThenUnregister() throws Exception {
        App app = initialized(0);
        app.play("callback", "js MessagingModule register [\"{\\\"alias\\\":\\\"user1\\\",\\\"mac\\\":\\\"00:0B:82:00:00:01\\\"}\"]", "wait 2000");

        // The server keeps each registration's request body under its alias.
        JSONObject body = new JSONObject(mServer.registrations.get("user1"));
        assertEquals(1, body.getInt("type"));
        assertEquals(0, body.getInt("terminalType"));
        assertEquals("00:0B:82:00:00:01", body.getString("subProjectSign"));
        JSONObject clientSign = new JSONObject(body.getString("clientSign"));
        assertEquals(20, clientSign.getString("UserId").length());
        assertEquals(20, clientSign.getString("ChannelId").length());

        assertEquals(Arrays.asList("callback MessagingModule.unregister 1 true \"{\\\"retCode\\\":0,\\\"msg\\\":\\\"success\\\"}\""),
                app.play("callback", "js MessagingModule unregister", "wait 2000"));
        assertTrue(mServer.registrations.isEmpty());
    }

    @Test
    public void aFailedBaiduBindIsRetried() throws Exception {
        // A bind error broadcast from the push service leads to a new bind within 6 s. That bind
        // reports init again with fresh ids.
        List<String> retried = initialized(0).play("callback",
                "broadcast com.baidu.android.pushservice.action.RECEIVE {\"method\":\"bind\",\"error\":30607}", "wait 6000");
        assertEquals(1, retried.size());
        assertTrue(retried.get(0), retried.get(0).startsWith("callback MessagingModule.init 1 true \"{\\\"userId\\\":"));
    }

    @Test
    public void clickedNotificationsAndReceivedMessagesReachJs() throws Exception {
        App app = initialized(0);
        assertEquals(Arrays.asList("callback MessagingModule.onNotificationClicked 1 true "
                        + "\"{\\\"description\\\":\\\"Door open\\\",\\\"id\\\":7,\\\"title\\\":\\\"GWN\\\"}\""),
                app.play("callback", "broadcast com.baidu.android.pushservice.action.RECEIVE {\"method\":\"notification_clicked\","
                        + "\"title\":\"GWN\",\"description\":\"Door open\",\"custom_content\":\"{\\\"id\\\":7}\"}"));

        // A data-only message comes back as init data. A message with a notification part is
        // reported both as data and as a click.
        assertEquals(Arrays.asList(
                "callback MessagingModule.init 1 true \"{\\\"k\\\":\\\"v\\\"}\"",
                "callback MessagingModule.init 1 true \"{\\\"k\\\":\\\"n\\\"}\"",
                "callback MessagingModule.onNotificationClicked 1 true \"{\\\"k\\\":\\\"n\\\"}\""),
                app.play("callback", "fcm {\"k\":\"v\"}", "fcm {\"k\":\"n\",\"notification\":{\"title\":\"GWN\"}}"));
    }

    @Test
    public void theSignatureIsSha256OfTheParametersAndTheBodysSha256() throws Exception {
        String body = "{\"alias\":\"user1\"}";
        // For the body {"alias":"user1"}, the signed text is
        // &projectCode=p1&projectSecret=s1&timestamp=1700000000000& followed by the body's SHA-256
        // hex and a closing &. With an empty body, the hash and that last & are both dropped.
        String expected = sha256("&projectCode=p1&projectSecret=s1&timestamp=1700000000000&" + sha256(body) + "&");
        assertEquals(expected, SignUtil.sign(1700000000000L, "p1", "s1", body));
        assertEquals(sha256("&projectCode=p1&projectSecret=s1&timestamp=1700000000000&"), SignUtil.sign(1700000000000L, "p1", "s1", ""));
    }

    /**
     * uppercase(false) gives lowercase hex, the same form SignUtil returns.
     */
    private static String sha256(String text) {
        return MsgDigestUtils.newSha256().uppercase(false).build().getHexString(text);
    }
}
