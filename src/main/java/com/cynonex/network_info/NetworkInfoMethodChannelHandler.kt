/*
 * Serves Wi-Fi details from NetworkInfo over a method channel, either one field per call or all
 * fields together as a map, and can also push that map to Dart on a timer. startAuto starts a
 * background HandlerThread that runs updateWifiInfo. updateWifiInfo collects the map, posts it to
 * the main thread as "onWifiInfoUpdate", and then reschedules itself. stopAuto clears the running
 * flag, empties both handler queues and quits the thread. The autoUpdateRunning flag is shared by
 * the three synchronized methods, and each step checks it again, so a stop also cancels work that
 * is already queued.
 */
package com.cynonex.network_info

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class NetworkInfoMethodChannelHandler(
    private val context: Context,
    private val networkInfo: NetworkInfo,
    private val methodChannel: MethodChannel
) : MethodChannel.MethodCallHandler {
    private var autoUpdateHandlerThread:HandlerThread? = null
    private var autoUpdateHandler: Handler? = null
    /**
     * Channel calls back to Dart are posted through this main-looper handler rather than made from
     * the worker thread.
     */
    private val mainHandler = Handler(context.mainLooper)
    private var autoUpdateRunning = false
    /**
     * Delay between periodic updates, in milliseconds.
     */
    private var autoUpdateInterval: Long = 500L
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "wifiBroadcast" -> {
                return result.success(networkInfo.getBroadcastIP())
            }

            "wifiSubmask" -> {
                return result.success(networkInfo.getWifiSubnetMask())
            }

            "wifiIPv6Address" -> {
                return result.success(networkInfo.getIpV6())
            }

            "wifiStandard" -> {
                return result.success(networkInfo.getWifiStandard())
            }

            "frequency" -> {
                return result.success(networkInfo.getFrequency())
            }

            "channel" -> {
                return result.success(networkInfo.getChannel())
            }

            "wifiBand" -> {
                return result.success(networkInfo.getWifiBand())
            }

            "currentSecurityType" -> {
                return result.success(networkInfo.getCurrentSecurityType())
            }

            "wifiName" -> {
                return result.success(networkInfo.getWifiName())
            }

            "wifiBSSID" -> {
                return result.success(networkInfo.getWifiBSSID())
            }

            "wifiIPAddress" -> {
                return result.success(networkInfo.getWifiIPAddress())
            }
            "wifiGatewayAddress" -> {
                return result.success(networkInfo.getGatewayIPAddress())
            }

            "wifiRssi" -> {
                return result.success(networkInfo.getRssi())
            }

            "getWiFiInfo" -> {
                return result.success(getWiFiInfo(networkInfo))
            }

            "startAuto" -> {
                // Optional interval in milliseconds. When it is absent, startAuto falls back to
                // 500.
                val interval = call.argument<Int?>("interval")
                return result.success(startAuto(interval))
            }

            "stopAuto" -> {
                return result.success(stopAuto())
            }

            "openLocationService"->{
                return result.success(networkInfo.openLocationService(context))
            }


            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Reads every getter again on each call and builds a new map with 17 keys, so each push holds
     * current values.
     */
    private fun getWiFiInfo(networkInfo: NetworkInfo): Map<String, Any> {
        val wifiInfoMap: MutableMap<String, Any> = HashMap()
        wifiInfoMap["ssid"] = networkInfo.getWifiName()
        wifiInfoMap["bssid"] = networkInfo.getWifiBSSID()
        wifiInfoMap["ip"] = networkInfo.getWifiIPAddress()
        wifiInfoMap["gatewayIPAddress"] = networkInfo.getGatewayIPAddress()
        wifiInfoMap["dnsServers"] = networkInfo.getDnsServers()
        wifiInfoMap["signal"] = networkInfo.getRssi()
        wifiInfoMap["linkSpeed"] = networkInfo.getLinkSpeed()
        wifiInfoMap["rxLinkSpeedMbps"] = networkInfo.getRxLinkSpeedMbps()
        wifiInfoMap["txLinkSpeedMbps"] = networkInfo.getTxLinkSpeedMbps()
        wifiInfoMap["broadcast"] = networkInfo.getBroadcastIP()
        wifiInfoMap["ipv6"] = networkInfo.getIpV6()
        wifiInfoMap["subMask"] = networkInfo.getWifiSubnetMask()
        wifiInfoMap["wifiStandard"] = networkInfo.getWifiStandard()
        wifiInfoMap["frequency"] = networkInfo.getFrequency()
        wifiInfoMap["wifiBand"] = networkInfo.getWifiBand()
        wifiInfoMap["currentSecurityType"] = networkInfo.getCurrentSecurityType()
        wifiInfoMap["channel"] = networkInfo.getChannel()

        return wifiInfoMap
    }

    /**
     * Calling this while a run is active returns true and changes nothing. For example,
     * startAuto(1000) followed by startAuto(200) keeps the 1000 ms interval until stopAuto is
     * called.
     */
    private  @Synchronized fun  startAuto(interval: Int?): Boolean {
        if(autoUpdateRunning) {
            return true
        }

        autoUpdateRunning = true
        // Resetting to the default here keeps an earlier run's interval from carrying over when no
        // interval is given.
        autoUpdateInterval = 500L  // Default interval of 500ms
        if(interval != null) {
            // The Int argument is widened to Long milliseconds, so 2000 becomes a 2000L delay.
            autoUpdateInterval = interval * 1L
        }

        autoUpdateHandlerThread= HandlerThread("AutoUpdate")
        autoUpdateHandlerThread!!.start()
        autoUpdateHandler= Handler(autoUpdateHandlerThread!!.looper)

        // The first update runs right away on the worker thread, and later updates follow at each
        // interval.
        autoUpdateHandler?.post {
            updateWifiInfo()
        }
        return true
    }

    @Synchronized
    fun  stopAuto(): Boolean {
        if(autoUpdateRunning) {
            autoUpdateRunning = false
            // Drops any "onWifiInfoUpdate" posts still waiting on the main queue.
            mainHandler.removeCallbacksAndMessages(null)
            autoUpdateHandler?.removeCallbacksAndMessages(null)
            // quitSafely lets messages that are already due finish, then stops the looper. Nulling
            // the fields afterwards lets a later startAuto build a new thread.
            autoUpdateHandlerThread?.quitSafely()
            autoUpdateHandler = null
            autoUpdateHandlerThread = null
        }
        return true
    }

    @Synchronized
    fun updateWifiInfo() {
        // Ends the self-rescheduling chain once stopAuto has cleared the flag.
        if (!autoUpdateRunning) {return }
        val wifiInfo = getWiFiInfo(networkInfo)
        mainHandler.post {
            // The flag is checked again here because stopAuto can run between posting this block
            // and its execution on the main thread.
            if (autoUpdateRunning) {
                methodChannel.invokeMethod("onWifiInfoUpdate", wifiInfo)
            }
        }
        // Schedules the next run. autoUpdateHandler is null after stopAuto, so the ?. stops any
        // further scheduling.
        autoUpdateHandler?.postDelayed({
            updateWifiInfo()
        }, autoUpdateInterval)
    }
}
