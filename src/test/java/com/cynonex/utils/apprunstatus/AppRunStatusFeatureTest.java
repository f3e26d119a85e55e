/*
 * Checks that one registered JS callback hears each status event in turn. These are screen off,
 * screen on, unlock, going to the background by home, and being opened again by a URI. After
 * unregistering, the callback hears nothing.
 */
package com.cynonex.utils.apprunstatus;

import static org.junit.Assert.assertEquals;

import com.cynonex.gwn.run.App;
import com.cynonex.gwn.run.Radio;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Radio.Device.class)
public class AppRunStatusFeatureTest {

    @Test
    public void aRegisteredCallbackReceivesEveryStatusEventUntilUnregistered() {
        App app = App.started();
        // Every event reaches the same callback as a one-element array holding the event's name,
        // in the order the script lines cause them.
        assertEquals(Arrays.asList(
                        "callback AppRunStatusFeature.register 1 true [\"phone_screen_off\"]",
                        "callback AppRunStatusFeature.register 1 true [\"phone_screen_on\"]",
                        "callback AppRunStatusFeature.register 1 true [\"phone_unlock\"]",
                        "callback AppRunStatusFeature.register 1 true [\"app_on_background\"]",
                        "callback AppRunStatusFeature.register 1 true [\"app_on_foreground\"]",
                        "callback AppRunStatusFeature.register 1 true [\"request_open\"]"),
                app.play("callback", "js AppRunStatusFeature register",
                        "broadcast android.intent.action.SCREEN_OFF",
                        "broadcast android.intent.action.SCREEN_ON",
                        "broadcast android.intent.action.USER_PRESENT",
                        "home",
                        "open gwn://device/?params=1"));
        // Unregistering goes through exec with the id cb1. The screen-off broadcast that follows
        // must print no callback line.
        assertEquals(Arrays.asList(), app.play("callback", "exec AppRunStatusFeature unregister [\"cb1\"]",
                "broadcast android.intent.action.SCREEN_OFF"));
    }
}
