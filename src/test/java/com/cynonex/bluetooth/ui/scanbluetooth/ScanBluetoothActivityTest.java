/*
 * Plays the Bluetooth scan screen through App: two nearby devices are announced, the scan screen
 * is started and its scan button clicked, and only the GWN_1 device, not the one named Phone, is
 * expected in the list. A second click is expected to stop the scan, and a tap on the title view
 * to leave that device bonded in the Radio adapter.
 */
package com.cynonex.bluetooth.ui.scanbluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.gwn.R;
import com.cynonex.gwn.run.App;
import com.cynonex.gwn.run.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Radio.Device.class)
public class ScanBluetoothActivityTest {

    @Test
    public void scanListsGwnDevicesAndATapBondsOne() {
        App app = App.started();
        // Each grant answers the newest unanswered permission request, searching the stack from
        // the top down; the last grant answers the request made after the scan click.
        app.play("", "grant", "grant", "bt-near AA:BB:CC:DD:EE:01 GWN_1", "bt-near AA:BB:CC:DD:EE:02 Phone",
                "start com.cynonex.bluetooth.ui.scanbluetooth.ScanBluetoothActivity", "click scan_button", "grant");
        ScanBluetoothActivity activity = (ScanBluetoothActivity) app.top();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(1, list.getChildCount());
        assertTrue(((TextView) list.getChildAt(0)).getText().toString().startsWith("name: GWN_1"));
        assertEquals("scanning(click to cancel)", ((Button) activity.findViewById(R.id.scan_button)).getText());

        // A wait line advances the main looper and Radio in 50 ms steps, so the stop and the bond
        // have taken effect before the asserts read them.
        app.play("", "click scan_button", "wait 100");
        assertEquals("start scan", ((Button) activity.findViewById(R.id.scan_button)).getText());

        app.play("", "click title_text_view", "wait 500");
        assertEquals(BluetoothDevice.BOND_BONDED, Radio.adapter().getRemoteDevice("AA:BB:CC:DD:EE:01").getBondState());
    }
}
