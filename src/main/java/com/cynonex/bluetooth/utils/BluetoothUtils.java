/*
 * Static helpers for Bluetooth state values. bondStateToJsState maps platform bond states to the
 * JS-side codes declared here. The ToString methods render bond, connection, PAN role and
 * tethering values for logs, and an unrecognised value keeps its number in the output. PAN
 * profile, action and extra constants are declared here by value. connectPan calls a non-public
 * connect method on a profile proxy by reflection, and BTPanServiceListener only logs proxy
 * connection events.
 */
package com.cynonex.bluetooth.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;

public class BluetoothUtils {

    public static final String TAG = BluetoothUtils.class.getSimpleName();

    // 因为隐藏所以需要定义
    public static final int PROFILE_PAN = 5;
    /**
     * These strings are compared with broadcast actions and extras by value, so they must match
     * the platform's strings exactly.
     */
    public static final String ACTION_PAN_CONNECTION_STATE_CHANGED = "android.bluetooth.pan.profile.action.CONNECTION_STATE_CHANGED";
    public static final String ACTION_TETHERING_STATE_CHANGED = "android.bluetooth.action.TETHERING_STATE_CHANGED";
    public static final String EXTRA_TETHERING_STATE = "android.bluetooth.extra.TETHERING_STATE";
    public static final String EXTRA_LOCAL_ROLE = "android.bluetooth.pan.extra.LOCAL_ROLE";

    /**
     * Source-only marker with no value list; it documents which ints are meant but checks nothing
     * at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BOND_STATUS {}

    /**
     * JS-side codes, distinct from the platform's BluetoothDevice.BOND_* values;
     * bondStateToJsState translates between them.
     */
    public static final int BOND_STATUS_NONE = -1; // 初始状态
    public static final int BOND_STATUS_BONDING = 0;
    public static final int BOND_STATUS_BOND = 1;

    public static final int TETHERING_STATE_OFF = 1;
    public static final int TETHERING_STATE_ON = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface LocalPanRole {}

    public static final int PAN_ROLE_NONE = 0;
    public static final int LOCAL_NAP_ROLE = 1;
    public static final int LOCAL_PANU_ROLE = 2;

    /**
     * 将蓝牙的绑定状态转化为js端需要的状态
     * @param state state
     * @return int
     */
    public static int bondStateToJsState(int state) {
        // Example: BOND_BONDING returns 0; BOND_NONE, BluetoothDevice.ERROR and any other value
        // return -1.
        if (state == BluetoothDevice.BOND_BONDED) {
            return BOND_STATUS_BOND;
        } else if (state == BluetoothDevice.BOND_BONDING) {
            return BOND_STATUS_BONDING;
        } else {
            return BOND_STATUS_NONE;
        }
    }

    public static String bondStateToString(int bondState) {
        if (bondState == BluetoothDevice.BOND_BONDED) {
            return "bonded";
        } else if (bondState == BluetoothDevice.BOND_BONDING) {
            return "bonding";
        } else if (bondState == BluetoothDevice.BOND_NONE) {
            return "none";
        }
        // Example: BluetoothDevice.ERROR, which is Integer.MIN_VALUE, prints as
        // "unknown(-2147483648)".
        return "unknown(" + bondState + ")";
    }

    public static String connectionStateToString(int state) {
        switch (state) {
            case BluetoothProfile.STATE_DISCONNECTED: {
                return "disconnected";
            }
            case BluetoothProfile.STATE_CONNECTING: {
                return "connecting";
            }
            case BluetoothProfile.STATE_CONNECTED: {
                return "connected";
            }
            case BluetoothProfile.STATE_DISCONNECTING: {
                return "disconnecting";
            }
        }
        return "unknown(" + state + ")";
    }

    public static String localRoleToString(int localRole) {
        switch (localRole) {
            case PAN_ROLE_NONE: {
                return "none";
            }
            case LOCAL_NAP_ROLE: {
                return "nap";
            }
            case LOCAL_PANU_ROLE: {
                return "panu";
            }
        }
        return "unknown(" + localRole + ")";
    }

    public static String tetheringStateToString(int state) {
        switch (state) {
            case TETHERING_STATE_OFF: {
                return "off";
            }
            case TETHERING_STATE_ON: {
                return "on";
            }
        }
        return "unknown(" + state + ")";
    }

    public static void connectPan(BluetoothProfile proxy, BluetoothDevice device) {
        try {
            // getDeclaredMethod searches only the proxy's runtime class, not its superclasses.
            Method connect = proxy.getClass().getDeclaredMethod(
                    "connect", BluetoothDevice.class);
            // Needed because the method is not public.
            connect.setAccessible(true);
            connect.invoke(proxy, device);
        } catch (Exception e) {
            // Any failure is only printed and logged: a missing method, denied access, or an
            // exception thrown inside connect (wrapped as InvocationTargetException). connect's
            // return value is discarded, so the caller gets no result.
            e.printStackTrace();
            Log.i(TAG, "connectPan: e: " + e.getMessage());
        }
    }

    /**
     * Both callbacks only log at error level, and the proxy passed to onServiceConnected is not
     * stored.
     */
    public static class BTPanServiceListener implements BluetoothProfile.ServiceListener {
        private final Context context;

        public BTPanServiceListener(Context context) {
            this.context = context;
        }

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            Log.e(TAG, "BTPan proxy connected");
        }

        @Override
        public void onServiceDisconnected(int profile) {
            Log.e(TAG, "BTPan proxy disconnected");
        }
    }
}
