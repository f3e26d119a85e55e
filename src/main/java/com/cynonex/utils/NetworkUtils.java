/*
 * Keeps the whole app process bound to a Bluetooth network whenever one exists, and removes that
 * binding when none does. init() registers a connectivity callback. On each network gain or loss
 * the callback rescans all networks, and a static flag remembers whether the process is bound, so
 * bind calls happen only when that state changes. getLocalIp separately reports the device's IPv4
 * address, checking mobile data before Wi-Fi.
 */
package com.cynonex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;


import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;

public class NetworkUtils {

    public static final String TAG = "NetworkUtils";

    /**
     * setupListener reads CtxHolder.getContext() at once, so this must run after that context is
     * available. Each call registers one more callback.
     */
    public static void init() {
        setupListener();
    }

    /**
     * True while this class has bound the process to a Bluetooth network. Only the callback's
     * rescan reads and writes it, and it decides whether a bind or unbind call is needed.
     */
    private static boolean sNetworkToBluetooth = false;

    public static void setupListener() {
        ConnectivityManager cm = (ConnectivityManager) CtxHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == cm) {
            return;
        }
        // The request built from an empty NetworkRequest.Builder sets no transport restriction, so
        // Bluetooth networks are reported as well as others.
        cm.registerNetworkCallback(new NetworkRequest.Builder().build(),new ConnectivityManager.NetworkCallback(){

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                Log.i(TAG, "onLost: ");

                // The lost network may be the Bluetooth one, so a full rescan decides whether to
                // unbind.
                onNetworkChanged();
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                Log.i(TAG, "onUnavailable: ");
            }

            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                Log.i(TAG, "onAvailable: ");
                onNetworkChanged();
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                // Capability changes are only logged and do not trigger a rescan.
                super.onCapabilitiesChanged(network, networkCapabilities);
                Log.i(TAG, "onCapabilitiesChanged: ");
            }

            // Scans all current networks and stops at the first one of type TYPE_BLUETOOTH.
            // Example: with networks [Wi-Fi, Bluetooth] and the flag false, it binds to the
            // Bluetooth network and sets the flag. A later rescan that finds only Wi-Fi clears the
            // flag and binds to null.
            private void onNetworkChanged() {
                boolean btInUsed = false;
                Network[] networks = cm.getAllNetworks();
                for (Network n : networks) {
                    NetworkInfo ni = cm.getNetworkInfo(n);
                    // A network can vanish between getAllNetworks and getNetworkInfo, which yields
                    // null, so that entry is skipped.
                    if (null == ni) {
                        continue;
                    }
                    int type = ni.getType();
                    if (type == ConnectivityManager.TYPE_BLUETOOTH) {
                        btInUsed = true;
                        if (!sNetworkToBluetooth) {
                            sNetworkToBluetooth = true;
                            Log.i(TAG, "now bind to bluetooth");
                            bindToNetwork(n);
                        } else {
                            Log.i(TAG, "already bind to bluetooth");
                        }
                        break;
                    }
                }
                if (!btInUsed){
                    if (sNetworkToBluetooth) {
                        sNetworkToBluetooth = false;
                        Log.i(TAG, "now bind to null");
                        bindToNetwork(null);
                    } else {
                        Log.i(TAG, "already bind to null");
                    }
                }
            }
        });
    }

    /**
     * Passing null removes any existing binding. API 23+ uses bindProcessToNetwork, and older
     * releases use the static setProcessDefaultNetwork, which also applies to the whole process.
     */
    public static void bindToNetwork(Network network) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConnectivityManager cm = (ConnectivityManager) CtxHolder.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null == cm) {
                return;
            }
            cm.bindProcessToNetwork(network);
        } else {
            ConnectivityManager.setProcessDefaultNetwork(network);
        }
    }

    /**
     * Returns dotted IPv4 text, or null when neither mobile data nor Wi-Fi reports connected.
     * Mobile data is tested first, so when both are connected the interface scan is used instead
     * of the Wi-Fi info.
     */
    public static String getLocalIp(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo dataNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);// 获取移动网络连接的信息
        NetworkInfo wifiNetInfo = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);// 获取wifi网络连接的信息
        String localIp = null;
        if (dataNetInfo != null && dataNetInfo.isConnected()) {
            localIp = getLocalIpAddress();
        } else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
            WifiManager wifiManager = (WifiManager) ctx.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            localIp = intToIp(wifiInfo.getIpAddress());
        }
        return localIp;
    }

    /**
     * Walks interfaces in the order the system lists them and returns the first non-loopback IPv4
     * address, which need not belong to the mobile interface. IPv6 addresses are skipped. The
     * result is null if nothing matches or enumeration throws.
     */
    private static String getLocalIpAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf
                        .getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        return null;
    }

    //WiFi地址转换
    private static String intToIp(int i) {
        // WifiInfo stores the first octet in the low byte, so octets are read from low to high.
        // Example: 0x0100A8C0 gives 192.168.0.1. Masking with 0xFF after each shift drops the sign
        // bits of a negative int.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + (i >> 24 & 0xFF);
    }
}
