/*
 * Reads the values fresh from WifiManager and ConnectivityManager on every call; only the two
 * service handles are kept. IPv4 values arrive as ints and go through formatIPv4, IPv6 and DNS
 * come from the active network's LinkProperties, and channel and band are worked out from the
 * frequency by WifiUtils. Getters whose API is newer than the running system return -1.
 */
package com.cynonex.network_info;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.example.plugin_wifi_scan.WifiUtils;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi figures of the network_info channel, read from the system's Wi-Fi and connectivity
 * services.
 */
public class NetworkInfo {

    private final WifiManager mWifiManager;
    private final ConnectivityManager mConnectivityManager;

    public NetworkInfo(Context context) {
        // WifiManager is taken from the application context, as Android requires to avoid leaking
        // an activity; the connectivity service comes from the context given.
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private WifiInfo wifiInfo() {
        // Read anew on each call, so every getter reflects the connection at that moment.
        return mWifiManager.getConnectionInfo();
    }

    private LinkProperties linkProperties() {
        // Can be null, as when there is no active network; getIpV6 and getDnsServers check for
        // that.
        return mConnectivityManager.getLinkProperties(mConnectivityManager.getActiveNetwork());
    }

    /** The SSID without the quotes the system puts around it. */
    public String getWifiName() {
        String ssid = wifiInfo().getSSID();
        // "\"Home\"" becomes Home; the length check keeps a lone quote character, which both
        // starts and ends with a quote, from reaching substring(1, 0), which would throw.
        return ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")
                ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    public String getWifiBSSID() {
        return wifiInfo().getBSSID();
    }

    public String getWifiIPAddress() {
        return formatIPv4(wifiInfo().getIpAddress());
    }

    /** Null, like the mask and broadcast address, while Wi-Fi has no DHCP lease. */
    public String getGatewayIPAddress() {
        DhcpInfo dhcp = mWifiManager.getDhcpInfo();
        return dhcp == null ? null : formatIPv4(dhcp.gateway);
    }

    public String getWifiSubnetMask() {
        DhcpInfo dhcp = mWifiManager.getDhcpInfo();
        return dhcp == null ? null : formatIPv4(dhcp.netmask);
    }

    /** The address with every host bit of the subnet mask set. */
    public String getBroadcastIP() {
        DhcpInfo dhcp = mWifiManager.getDhcpInfo();
        return dhcp == null ? null : formatIPv4((wifiInfo().getIpAddress() & dhcp.netmask) | ~dhcp.netmask);
    }

    public String getIpV6() {
        LinkProperties properties = linkProperties();
        if (properties != null) {
            // Returns the first IPv6 address in the list, whatever its scope; null when there is
            // none or no link.
            for (LinkAddress address : properties.getLinkAddresses()) {
                if (address.getAddress() instanceof Inet6Address) {
                    return address.getAddress().getHostAddress();
                }
            }
        }
        return null;
    }

    public List<String> getDnsServers() {
        // Empty, never null, when there is no active link.
        List<String> servers = new ArrayList<>();
        LinkProperties properties = linkProperties();
        if (properties != null) {
            for (InetAddress address : properties.getDnsServers()) {
                servers.add(address.getHostAddress());
            }
        }
        return servers;
    }

    public int getRssi() {
        return wifiInfo().getRssi();
    }

    public int getLinkSpeed() {
        return wifiInfo().getLinkSpeed();
    }

    public int getRxLinkSpeedMbps() {
        // Q is API 29; on older systems -1 is returned for both link-speed directions.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? wifiInfo().getRxLinkSpeedMbps() : -1;
    }

    public int getTxLinkSpeedMbps() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? wifiInfo().getTxLinkSpeedMbps() : -1;
    }

    public int getFrequency() {
        return wifiInfo().getFrequency();
    }

    public int getChannel() {
        // Channel is derived from the current frequency, so it tracks getFrequency.
        return WifiUtils.INSTANCE.getChannel(getFrequency());
    }

    /** "2.4GHz", "5GHz", "6GHz", or "" for another frequency. */
    public String getWifiBand() {
        int frequency = getFrequency();
        if (WifiUtils.INSTANCE.is24GHz(frequency)) {
            return "2.4GHz";
        } else if (WifiUtils.INSTANCE.is5GHz(frequency)) {
            return "5GHz";
        } else if (WifiUtils.INSTANCE.is6GHz(frequency)) {
            return "6GHz";
        }
        // Empty string when the frequency falls in none of the three bands.
        return "";
    }

    public int getWifiStandard() {
        // R is API 30 and S, below, is API 31; older systems get -1.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? wifiInfo().getWifiStandard() : -1;
    }

    public int getCurrentSecurityType() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? wifiInfo().getCurrentSecurityType() : -1;
    }

    /** Opens the system's location settings. */
    public boolean openLocationService(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // NEW_TASK lets a non-activity context, such as the application context, start the
        // settings screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    /** The system keeps IPv4 addresses as little-endian ints. */
    private static String formatIPv4(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
    }
}
