/*
 * Robolectric tests of the JS-facing NativeBluetoothModule, driven through App's scripted
 * commands: each test sends js calls plus answers such as grant, deny, result ok or wait, then
 * compares the callback lines with the expected codes. setUp grants scan and connect and puts two
 * devices near, so each test starts with both in range; tests needing a missing permission deny it
 * afterwards.
 */
package com.cynonex.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.cynonex.gwn.run.App;
import com.cynonex.gwn.run.Radio;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Radio.Device.class)
public class NativeBluetoothModuleTest {

    /**
     * At run time the text is {\"btAddress\":\"AA:BB:CC:DD:EE:01\"}, a valid JSON string body once
     * js wraps it in quotes, so the module gets one string argument that holds JSON.
     */
    private static final String GWN = "{\\\"btAddress\\\":\\\"AA:BB:CC:DD:EE:01\\\"}";
    private static final String PHONE = "{\\\"btAddress\\\":\\\"AA:BB:CC:DD:EE:02\\\"}";
    private App mApp;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        mApp = App.started();
        // the launcher's notification and storage requests answered
        mApp.play("", "grant", "grant", "bt-near AA:BB:CC:DD:EE:01 GWN_1", "bt-near AA:BB:CC:DD:EE:02 Phone");
    }

    private List<String> js(String method, String... args) {
        // js("findBT", PHONE) sends js NativeBluetoothModule findBT
        // ["{\"btAddress\":\"AA:BB:CC:DD:EE:02\"}"]; arguments past the first are dropped, and
        // with none no array is added. Every expected line begins with callback, play's first
        // argument.
        return mApp.play("callback", "js NativeBluetoothModule " + method + (args.length > 0 ? " [\"" + args[0] + "\"]" : ""));
    }

    @Test
    public void listBtReportsStartThenEachDeviceThenTheEnd() {
        // The wait 1000 lets the scan run to its end within the same play.
        List<String> callbacks = mApp.play("callback", "js NativeBluetoothModule listBT", "wait 1000");
        // Code 0 with an empty list comes first, then code 2 reports with the list growing one
        // device at a time in bt-near order, then code 1 with both; only this last line has false
        // in the fourth field. Status -1 marks a device that isn't bonded.
        assertEquals(Arrays.asList(
                "callback NativeBluetoothModule.listBT 1 true {\"code\":0,\"list\":[]}",
                "callback NativeBluetoothModule.listBT 1 true {\"code\":2,\"list\":[]}",
                "callback NativeBluetoothModule.listBT 1 true {\"code\":2,\"list\":[{\"address\":\"AA:BB:CC:DD:EE:01\",\"name\":\"GWN_1\",\"status\":-1}]}",
                "callback NativeBluetoothModule.listBT 1 true {\"code\":2,\"list\":[{\"address\":\"AA:BB:CC:DD:EE:01\",\"name\":\"GWN_1\",\"status\":-1},"
                        + "{\"address\":\"AA:BB:CC:DD:EE:02\",\"name\":\"Phone\",\"status\":-1}]}",
                "callback NativeBluetoothModule.listBT 1 false {\"code\":1,\"list\":[{\"address\":\"AA:BB:CC:DD:EE:01\",\"name\":\"GWN_1\",\"status\":-1},"
                        + "{\"address\":\"AA:BB:CC:DD:EE:02\",\"name\":\"Phone\",\"status\":-1}]}"), callbacks);
    }

    @Test
    public void aSecondScanIsRefusedUntilClear() {
        js("listBT");
        // The first scan is still running, so the second is refused with -5; clear ends it and a
        // fresh scan starts again with code 0.
        assertEquals("callback NativeBluetoothModule.listBT 1 false {\"code\":-5,\"msg\":\"already have scanner on working\"}",
                js("listBT").get(0));
        js("clear");
        assertEquals("callback NativeBluetoothModule.listBT 1 true {\"code\":0,\"list\":[]}", js("listBT").get(0));
    }

    @Test
    public void pairFindListAndRemoveBond() {
        // After wait 500 the pairing has answered once with code 0, and GWN_1 is bonded with
        // status 1.
        assertEquals(Arrays.asList("callback NativeBluetoothModule.pairBT 1 false {\"code\":0}"),
                mApp.play("callback", "js NativeBluetoothModule pairBT [\"" + GWN + "\"]", "wait 500"));
        assertEquals("callback NativeBluetoothModule.listBondedBT 1 false {\"code\":0,\"list\":[{\"address\":\"AA:BB:CC:DD:EE:01\",\"name\":\"GWN_1\",\"status\":1}]}",
                js("listBondedBT").get(0));
        assertEquals("callback NativeBluetoothModule.findBT 1 false {\"code\":0,\"device\":{\"address\":\"AA:BB:CC:DD:EE:02\",\"name\":\"Phone\",\"status\":-1}}",
                js("findBT", PHONE).get(0));
        // Once the bond is removed the bonded list is empty again.
        assertEquals("callback NativeBluetoothModule.removeBond 1 false {\"code\":0}", js("removeBond", GWN).get(0));
        assertEquals("callback NativeBluetoothModule.listBondedBT 1 false {\"code\":0,\"list\":[]}", js("listBondedBT").get(0));
    }

    @Test
    public void pairAndBondErrors() {
        // A JSON object without btAddress and text that is not JSON both give -7.
        assertEquals("callback NativeBluetoothModule.pairBT 1 false {\"code\":-7,\"msg\":\"params error\"}", js("pairBT", "{}").get(0));
        assertEquals("callback NativeBluetoothModule.findBT 1 false {\"code\":-7,\"msg\":\"params error\"}", js("findBT", "not json").get(0));
        // PHONE is near but unbonded, so removeBond answers -11.
        assertEquals("callback NativeBluetoothModule.removeBond 1 false {\"code\":-11,\"msg\":\"bond first\"}", js("removeBond", PHONE).get(0));
        // EE:09 was never put near, so pairing it fails with -1.
        assertEquals("callback NativeBluetoothModule.pairBT 1 false {\"code\":-1,\"msg\":\"failed\"}",
                js("pairBT", "{\\\"btAddress\\\":\\\"AA:BB:CC:DD:EE:09\\\"}").get(0));
        js("pairBT", GWN);
        // The first pair is still bonding, so a second gives -9; after wait 500 the bond is done
        // and a third gives -8.
        assertEquals("callback NativeBluetoothModule.pairBT 1 false {\"code\":-9,\"msg\":\"in bonding\"}", js("pairBT", GWN).get(0));
        mApp.play("", "wait 500");
        assertEquals("callback NativeBluetoothModule.pairBT 1 false {\"code\":-8,\"msg\":\"already bonded\"}", js("pairBT", GWN).get(0));
    }

    @Test
    public void closeAndOpenTheRadio() {
        assertEquals("callback NativeBluetoothModule.isSupport 1 false {\"code\":0,\"status\":true}", js("isSupport").get(0));
        assertEquals("callback NativeBluetoothModule.closeBT 1 false {\"code\":0,\"status\":true}", js("closeBT").get(0));
        assertEquals("callback NativeBluetoothModule.isOpen 1 false {\"code\":0,\"status\":false}", js("isOpen").get(0));
        // With the radio closed, listBT is refused with -3.
        assertEquals("callback NativeBluetoothModule.listBT 1 false {\"code\":-3,\"msg\":\"bluetooth adapter is disabled\"}", js("listBT").get(0));
        // openBT waits for the answer: cancel gives status false, ok gives true.
        assertEquals(Arrays.asList("callback NativeBluetoothModule.openBT 1 false {\"code\":0,\"status\":false}"),
                mApp.play("callback", "js NativeBluetoothModule openBT", "result cancel"));
        assertEquals(Arrays.asList("callback NativeBluetoothModule.openBT 1 false {\"code\":0,\"status\":true}"),
                mApp.play("callback", "js NativeBluetoothModule openBT", "result ok"));
        assertEquals("callback NativeBluetoothModule.isOpen 1 false {\"code\":0,\"status\":true}", js("isOpen").get(0));
    }

    @Test
    public void anInterruptedPermissionRequestIsNoGrant() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        // The first hasPermission leaves its request unanswered; the second reports false with no
        // grant or deny played.
        js("hasPermission");
        assertEquals("callback NativeBluetoothModule.hasPermission 1 false {\"code\":0,\"status\":false}", js("hasPermission").get(0));
    }

    @Test
    public void permissionIsAskedAndItsAnswerReported() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_SCAN);
        // With scan denied, listBT refuses with -4 instead of asking.
        assertEquals("callback NativeBluetoothModule.listBT 1 false {\"code\":-4,\"msg\":\"no permission, check permission first\"}", js("listBT").get(0));
        // hasPermission alone gives no callback; the answer played next decides it.
        assertEquals(Arrays.asList(), js("hasPermission"));
        assertEquals(Arrays.asList("callback NativeBluetoothModule.hasPermission 1 false {\"code\":0,\"status\":false}"),
                mApp.play("callback", "deny"));
        js("hasPermission");
        // A fresh request after the denial reports true once grant is played.
        assertEquals(Arrays.asList("callback NativeBluetoothModule.hasPermission 1 false {\"code\":0,\"status\":true}"),
                mApp.play("callback", "grant"));
    }
}
