/*
 * Checks the Flutter channels the app serves by playing dart lines through App and comparing the
 * reply lines it prints. Each method call prints one reply line, with the JSON-encoded result or
 * notImplemented for a method the channel does not handle. The network test first fakes a Wi-Fi
 * connection through App, then watches the timed updates start and stop. The route test listens on
 * an event channel before the JS side opens the Flutter activity, then plays a Dart call and a
 * back press and checks the callbacks they send to JS.
 */
package com.cynonex.gwn.goto_gsflutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.webkit.CookieManager;

import com.cynonex.gwn.run.App;
import com.cynonex.gwn.run.Radio;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Radio.Device.class)
public class FlutterPluginsTest {

    @Test
    public void eachChannelAnswersItsMethodsAndNotImplementedOtherwise() {
        App app = App.started();
        CookieManager.getInstance().setCookie("example.test", "session=42");
        // getCookie with an empty argument object is expected to answer an empty string, not an
        // error.
        List<String> replies = app.play("reply", "dart goto_gsflutter getPlatformVersion", "dart goto_gsflutter getCookie {\"domain\":\"example.test\"}",
                "dart goto_gsflutter getCookie {}", "dart goto_gsflutter other", "dart plugin_discovery getPlatformVersion",
                "dart plugin_discovery isPad", "dart plugin_discovery other");
        assertEquals(Arrays.asList(
                "reply goto_gsflutter.getPlatformVersion \"Android " + Build.VERSION.RELEASE + "\"",
                "reply goto_gsflutter.getCookie \"session=42\"",
                "reply goto_gsflutter.getCookie \"\"",
                "reply goto_gsflutter.other notImplemented",
                "reply plugin_discovery.getPlatformVersion \"Android " + Build.VERSION.RELEASE + "\"",
                "reply plugin_discovery.isPad false",
                "reply plugin_discovery.other notImplemented"), replies);
    }

    @Test
    public void networkInfoReadsTheWifiAndUpdatesUntilStopped() {
        App app = App.started();
        List<String> replies = app.play("reply", "wifi GWN-Office 00:0b:82:00:00:02 192.168.1.23 5180",
                "dart network_info wifiName", "dart network_info wifiIPAddress",
                "dart network_info wifiGatewayAddress", "dart network_info wifiSubmask", "dart network_info wifiBroadcast",
                "dart network_info channel", "dart network_info wifiBand", "dart network_info other");
        assertEquals(Arrays.asList("reply network_info.wifiName \"GWN-Office\"", "reply network_info.wifiIPAddress \"192.168.1.23\"",
                "reply network_info.wifiGatewayAddress \"192.168.1.1\"", "reply network_info.wifiSubmask \"255.255.255.0\"",
                "reply network_info.wifiBroadcast \"192.168.1.255\"", "reply network_info.channel 36",
                "reply network_info.wifiBand \"5GHz\"", "reply network_info.other notImplemented"), replies);

        // With a 100 ms interval, wait 350 runs seven 50 ms steps, so at least two
        // onWifiInfoUpdate invokes are required; the exact count is left open.
        List<String> updates = app.play("invoke", "dart network_info startAuto {\"interval\":100}", "wait 350");
        assertTrue(updates.toString(), updates.size() >= 2);
        assertTrue(updates.get(0), updates.get(0).startsWith("invoke network_info onWifiInfoUpdate {") && updates.get(0).contains("ssid=GWN-Office"));
        // After stopAuto, no invoke line may be printed during the next 300 ms.
        assertEquals(Arrays.asList(), app.play("invoke", "dart network_info stopAuto", "wait 300"));
    }

    @Test
    public void deviceManagementOpensOnTheRouteAndReportsToJsUntilItCloses() {
        App app = App.started();
        // The listen reply is filtered out by the event prefix; only the route event, carrying the
        // page argument the JS call passed, is expected.
        assertEquals(Arrays.asList("event com.cynonex.gwn.flutter.io/route {\"page\":\"devices\"}"),
                app.play("event", "dart com.cynonex.gwn.flutter.io/route listen", "js NativeModule startFlutterActivity [{\"page\":\"devices\"}]"));
        assertTrue(app.top() instanceof GsFlutterActivity);
        // The first callback carries the ip from the Dart call back with action
        // startDeviceManagement; back then closes the Flutter activity and one more callback
        // reports onFlutterFinish.
        assertEquals(Arrays.asList(
                        "callback NativeModule.startFlutterActivity 1 true {\"result\":\"127.0.0.1\",\"action\":\"startDeviceManagement\"}",
                        "callback NativeModule.startFlutterActivity 1 false {\"action\":\"onFlutterFinish\"}"),
                app.play("callback", "dart goto_gsflutter startDeviceManagement {\"ip\":\"127.0.0.1\"}", "back"));
    }
}
