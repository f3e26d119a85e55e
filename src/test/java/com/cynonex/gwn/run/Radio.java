/*
 * Simulates a Bluetooth radio on Robolectric's adapter for the app's scan and pairing code. The
 * state is static and shared by the helpers and the Device shadow: NEAR holds the devices a
 * discovery announces and that may bond, BONDED mirrors the adapter's bonded set, and sDiscovering
 * remembers the last discovery broadcast sent. Discovery broadcasts go out only from tick, which
 * compares the adapter's isDiscovering with that flag. Tests must therefore call tick after the
 * app starts or stops a discovery, and again after the main looper has run. Call reset between
 * runs, and call near before the discovery that should find a device.
 */
package com.cynonex.gwn.run;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's Bluetooth radio on Robolectric's adapter: devices near by, found by the next
 * discovery (DISCOVERY_STARTED, ACTION_FOUND each, DISCOVERY_FINISHED 500 ms later or when
 * cancelled), and bonding answered by the bond-state broadcast. Use with
 * {@code @Config(shadows = Radio.Device.class)} and call {@link #tick()} as time passes.
 */
public final class Radio {
    /**
     * Maps address to name in insertion order, so ACTION_FOUND broadcasts follow the order of the
     * near calls. Membership here is also what lets createBond succeed.
     */
    private static final Map<String, String> NEAR = new LinkedHashMap<>();
    /**
     * The devices currently bonded. A copy is handed to the adapter on every bond-state change.
     */
    private static final Set<BluetoothDevice> BONDED = new HashSet<>();
    /**
     * The discovery state last broadcast. STARTED and FINISHED are sent only when the adapter
     * disagrees with it, so each goes out once per discovery.
     */
    private static boolean sDiscovering;

    private Radio() {
    }

    /**
     * Forgets every near device, every bond and any discovery left open.
     */
    public static void reset() {
        NEAR.clear();
        BONDED.clear();
        sDiscovering = false;
    }

    /**
     * Looks the adapter up through the current application's BluetoothManager on each call instead
     * of keeping it.
     */
    public static BluetoothAdapter adapter() {
        Context context = RuntimeEnvironment.getApplication();
        return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** A device the next discovery finds. */
    public static void near(String address, String name) {
        // The name is stored for the ACTION_FOUND extra, and it is also set on the device's shadow
        // along with the classic type.
        NEAR.put(address, name);
        BluetoothDevice device = adapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_CLASSIC);
        // The BluetoothClass is built through ReflectionHelpers from the NETWORKING major class
        // value, so receivers reading the device class see a networking device.
        shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
                ReflectionHelpers.ClassParameter.from(int.class, BluetoothClass.Device.Major.NETWORKING)));
    }

    /** Sends the discovery broadcasts that the adapter's state calls for. */
    public static void tick() {
        BluetoothAdapter adapter = adapter();
        // Discovery has begun but STARTED has not been sent yet. Every near device is announced at
        // once, right after STARTED.
        if (adapter.isDiscovering() && !sDiscovering) {
            sDiscovering = true;
            send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
            for (Map.Entry<String, String> near : NEAR.entrySet()) {
                send(new Intent(BluetoothDevice.ACTION_FOUND)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(near.getKey()))
                        .putExtra(BluetoothDevice.EXTRA_NAME, near.getValue()));
            }
            // The cancel is posted on the main looper, so it takes effect only once the looper
            // runs 500 ms on. FINISHED then still waits for the following tick.
            new Handler(Looper.getMainLooper()).postDelayed(adapter::cancelDiscovery, 500);
        } else if (!adapter.isDiscovering() && sDiscovering) {
            // Discovery has stopped, either by the posted cancel or by an earlier cancel from the
            // app, so FINISHED is sent once and the flag is cleared.
            sDiscovering = false;
            send(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        }
    }

    private static void send(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /**
     * Sets the state on the device's shadow, keeps BONDED in step, gives the adapter the new
     * bonded set, then broadcasts ACTION_BOND_STATE_CHANGED with the device and the state. For
     * example, createBond yields a BONDING broadcast at once and a BONDED broadcast 300 ms later.
     */
    private static void bondState(BluetoothDevice device, int state) {
        shadowOf(device).setBondState(state);
        if (state == BluetoothDevice.BOND_BONDED) {
            BONDED.add(device);
        } else {
            BONDED.remove(device);
        }
        // This is a fresh set, so later changes to BONDED do not alter the one passed here.
        shadowOf(adapter()).setBondedDevices(new HashSet<>(BONDED));
        send(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
    }

    /** A remote device: one near by bonds when asked; any other can't be reached. */
    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        /**
         * The real BluetoothDevice this shadow stands behind, injected by Robolectric. Its address
         * decides whether bonding can succeed.
         */
        @RealObject
        private BluetoothDevice mReal;

        /**
         * Only addresses registered through near can bond. The state goes to BONDING with a
         * broadcast straight away, and BONDED is posted 300 ms later, so the main looper must
         * advance for the bond to finish. Any other address returns false and sends nothing.
         */
        @Implementation
        @Override
        protected boolean createBond() {
            if (!NEAR.containsKey(mReal.getAddress())) {
                return false;
            }
            bondState(mReal, BluetoothDevice.BOND_BONDING);
            new Handler(Looper.getMainLooper()).postDelayed(() -> bondState(mReal, BluetoothDevice.BOND_BONDED), 300);
            return true;
        }

        /**
         * Works for any device, near or not. It always answers true and broadcasts BOND_NONE.
         */
        @Implementation
        @Override
        protected boolean removeBond() {
            bondState(mReal, BluetoothDevice.BOND_NONE);
            return true;
        }
    }
}
