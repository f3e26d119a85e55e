/*
 * Serves the "plugin_discovery" method channel, answering Flutter queries about the device: OS
 * version, device name, a MAC address, DNS servers, time since boot and whether the screen is
 * large. onAttachedToEngine must run before any call, because it creates the channel and stores
 * the application context and connectivity manager that the DNS and isPad queries read. The
 * activity lifecycle callbacks keep the current Activity, which the device-name and Wi-Fi MAC
 * lookups use, and set it to null between detach and reattach. MAC lookup tries three sources in
 * turn and falls back to an empty string. Each answer is sent as a String except isPad, which
 * sends a Boolean.
 */
package com.example.plugin_discovery

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.SocketException
import java.util.Enumeration
import java.util.stream.Collectors

class PluginDiscoveryPlugin :
    FlutterPlugin,
    MethodCallHandler,
    ActivityAware {
    /**
     * Filled in by onAttachedToEngine. Until then it is null, and the DNS query's safe calls then
     * yield no servers.
     */
    private var mConnectivityManager: ConnectivityManager? = null
    private var context: Context? = null
    /**
     * Non-null only while an Activity is attached, so it is null during a configuration change
     * until onReattachedToActivityForConfigChanges runs.
     */
    private var activity: Activity? = null

    // The MethodChannel that will the communication between Flutter and native Android
    //
    // This local reference serves to register the plugin with the Flutter Engine and unregister it
    // when the Flutter Engine is detached from the Activity
    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "plugin_discovery")
        channel.setMethodCallHandler(this)
        this.context = flutterPluginBinding.applicationContext;
        // The cast is not a safe cast, so the service lookup must return a ConnectivityManager
        // here or attachment throws.
        mConnectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "getPlatformVersion") {
            result.success("Android " + android.os.Build.VERSION.RELEASE)
        } else if (call.method == "getDeviceName") {
            val deviceName: String? = Settings.Global.getString(activity?.baseContext?.contentResolver, "device_name")
            // toString on a null name sends the text "null" rather than a null value.
            result.success(deviceName.toString())
        } else if (call.method == "getLocalMacAddress") {
            result.success(getMacAddress().toString())
        } else if (call.method == "getLocalDnsServer") {
            val activeNetwork = mConnectivityManager?.activeNetwork
            val dnsServers = if (activeNetwork != null) {
                mConnectivityManager?.getLinkProperties(activeNetwork)?.dnsServers
            } else {
                null
            }
            result.success(dnsServers?.stream()?.map(InetAddress::getHostAddress)?.collect(Collectors.joining("\n")).toString())
        } else if (call.method == "getBootTime") {
            // Milliseconds since boot, counting time spent in deep sleep, sent as decimal text.
            result.success(SystemClock.elapsedRealtime().toString())
        } else if (call.method == "isPad") {
            // Masks out the size bits, so both LARGE and XLARGE layouts report true. The !! throws
            // if the engine was never attached.
            result.success((context?.resources!!.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE)
        } else {
            result.notImplemented()
        }
    }

    /**
     * Order matters: first the wlan0 interface, then the interface that owns the first IPv4
     * address, then WifiManager. The first non-empty result wins, and if all three are empty the
     * answer is "".
     */
    fun getMacAddress(): String? {
        var macAddress: String? = getMacAddressByNetworkInterface()
        if (macAddress != null && !macAddress.isEmpty()) {
            return macAddress
        }
        macAddress = getMacAddressByInetAddress()
        if (macAddress != null && !macAddress.isEmpty()) {
            return macAddress
        }
        macAddress = getMacAddressByWifiInfo()
        return if (!macAddress.isNullOrEmpty()) {
            macAddress
        } else ""
    }


    private fun getMacAddressByWifiInfo(): String? {
        try {
            // If no Activity is attached, casting null to WifiManager throws; the catch below
            // turns that into "".
            val wifi: WifiManager =
                activity?.applicationContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
            val info: WifiInfo = wifi.getConnectionInfo()
            val mac = info.getMacAddress()
            if (!TextUtils.isEmpty(mac)) {
                return mac
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Returns the first non-loopback address on an up interface whose text has no ':', which keeps
     * IPv4 and skips IPv6. It returns null when no address qualifies or enumeration throws
     * SocketException.
     */
    private fun getInetAddress(): InetAddress? {
        try {
            var networkInterfaces: Enumeration<NetworkInterface?>
            var networkInterface: NetworkInterface?
            var enumIpAddr: Enumeration<InetAddress>
            var inetAddress: InetAddress
            networkInterfaces = NetworkInterface.getNetworkInterfaces()
            while (networkInterfaces.hasMoreElements()) {
                networkInterface = networkInterfaces.nextElement()
                if (networkInterface?.isUp == true) {
                    enumIpAddr = networkInterface.getInetAddresses()
                    while (enumIpAddr.hasMoreElements()) {
                        inetAddress = enumIpAddr.nextElement()
                        if (!inetAddress.isLoopbackAddress) {
                            val ipAddress = inetAddress.hostAddress
                            // Only IPv4 addresses are taken
                            return if (ipAddress != null && ipAddress.indexOf(':') < 0) {
                                inetAddress
                            } else {
                                continue
                            }
                        }
                    }
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }
        return null
    }


    private fun getMacAddressByInetAddress(): String? {
        try {
            val inetAddress = getInetAddress()
            // A null address from getInetAddress makes this lookup throw, and the catch then
            // yields "".
            val ni = NetworkInterface.getByInetAddress(inetAddress)
            if (ni != null) {
                val macBytes = ni.hardwareAddress
                if (macBytes != null && macBytes.size != 0) {
                    val mac = StringBuilder()
                    for (b in macBytes) {
                        // Each byte becomes two lowercase hex digits and a colon, so bytes 0x02,
                        // 0x1a give "02:1a:". The substring below drops the trailing colon.
                        mac.append(String.format("%02x:", b))
                    }
                    return mac.substring(0, mac.length - 1)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    private fun getMacAddressByNetworkInterface(): String? {
        try {
            val nis = NetworkInterface.getNetworkInterfaces()
            while (nis.hasMoreElements()) {
                val ni: NetworkInterface = nis.nextElement()
                // Only the interface named wlan0 is considered, in any letter case. Other
                // interfaces are passed over.
                if (ni.getName().equals("wlan0", ignoreCase = true)) {
                    // A null hardware address fails the non-null declaration and throws; the catch
                    // then returns "".
                    val macBytes: ByteArray = ni.getHardwareAddress()
                    if (macBytes.size != 0) {
                        val mac = StringBuilder()
                        for (b in macBytes) {
                            mac.append(String.format("%02x:", b))
                        }
                        return mac.substring(0, mac.length - 1)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }


    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Detaches this instance so the channel no longer dispatches calls to it.
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }
}
