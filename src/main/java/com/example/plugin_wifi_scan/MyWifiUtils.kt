/*
 * Turns Wi-Fi frequencies in MHz into channel numbers for the 2.4, 5 and 6 GHz bands, maps
 * scan-result channel-width codes to MHz, and reports whether any scan result uses 802.11ax.
 * getChannel defers to the platform converter on Android 12 and later and otherwise uses the local
 * band limits with 5 MHz spacing. The band tests are inclusive ranges checked in the order 2.4, 5,
 * 6 GHz, and the ranges do not overlap.
 */
package com.example.plugin_wifi_scan

import android.net.wifi.ScanResult
import android.os.Build

object MyWifiUtils {
    private val TAG = "WifiUtils"
    val DISTANCE_MHZ_M = 27.55

    val UNSPECIFIED = -1


    val BAND_24_GHZ_FIRST_CH_NUM: Int = 1

    val BAND_24_GHZ_LAST_CH_NUM: Int = 14

    val BAND_24_GHZ_START_FREQ_MHZ: Int = 2412

    val BAND_24_GHZ_END_FREQ_MHZ: Int = 2484


    val BAND_5_GHZ_FIRST_CH_NUM: Int = 32

    val BAND_5_GHZ_LAST_CH_NUM: Int = 173

    val BAND_5_GHZ_START_FREQ_MHZ: Int = 5160

    val BAND_5_GHZ_END_FREQ_MHZ: Int = 5865

    val BAND_6_GHZ_FIRST_CH_NUM: Int = 1

    val BAND_6_GHZ_LAST_CH_NUM: Int = 233

    val BAND_6_GHZ_START_FREQ_MHZ: Int = 5955

    val BAND_6_GHZ_END_FREQ_MHZ: Int = 7115

    val BAND_6_GHZ_OP_CLASS_136_CH_2_FREQ_MHZ: Int = 5935

    /**
     * Worked examples: 2437 gives (2437-2412)/5+1 = 6, 5180 gives (5180-5160)/5+32 = 36, and 5975
     * gives (5975-5955)/5+1 = 5. Frequencies outside every band give UNSPECIFIED, -1.
     */
    fun convertFrequencyMhzToChannelIfSupported(freqMhz: Int): Int {
        // 2484 is checked before the band formula, which would give (2484-2412)/5+1 = 15.
        if (freqMhz == BAND_24_GHZ_END_FREQ_MHZ) {
            return BAND_24_GHZ_LAST_CH_NUM
        }

        val firstChNum: Int
        val startFreqMhz: Int
        if (is24GHz(freqMhz)) {
            firstChNum = BAND_24_GHZ_FIRST_CH_NUM
            startFreqMhz = BAND_24_GHZ_START_FREQ_MHZ
        } else if (is5GHz(freqMhz)) {
            firstChNum = BAND_5_GHZ_FIRST_CH_NUM
            startFreqMhz = BAND_5_GHZ_START_FREQ_MHZ
        } else if (is6GHz(freqMhz)) {
            // 5935 lies below the 6 GHz start, so the formula would give (5935-5955)/5+1 = -3; it
            // is answered directly as channel 2.
            if (freqMhz == BAND_6_GHZ_OP_CLASS_136_CH_2_FREQ_MHZ) {
                return 2
            }
            firstChNum = BAND_6_GHZ_FIRST_CH_NUM
            startFreqMhz = BAND_6_GHZ_START_FREQ_MHZ
        } else {
            return UNSPECIFIED
        }
        // Channels are spaced 5 MHz apart
        return (freqMhz - startFreqMhz) / 5 + firstChNum
    }

    fun is24GHz(freqMhz: Int): Boolean {
        return freqMhz <= BAND_24_GHZ_END_FREQ_MHZ && BAND_24_GHZ_START_FREQ_MHZ <= freqMhz
    }

    fun is5GHz(freqMhz: Int): Boolean {
        return freqMhz <= BAND_5_GHZ_END_FREQ_MHZ && BAND_5_GHZ_START_FREQ_MHZ <= freqMhz
    }

    fun is6GHz(freqMhz: Int): Boolean {
        // Counts 5935 as 6 GHz even though it lies outside the START..END range.
        return if (freqMhz == BAND_6_GHZ_OP_CLASS_136_CH_2_FREQ_MHZ) {
            true
        } else freqMhz <= BAND_6_GHZ_END_FREQ_MHZ && BAND_6_GHZ_START_FREQ_MHZ <= freqMhz
    }


    /**
     * An empty list gives false. Below Android 11 (R) the loop breaks on the first element, so the
     * result is false. Otherwise it stops at the first 11AX result.
     */
    fun hasWifi6(scanResults: List<ScanResult>): Boolean {
        var has = false
        if (scanResults.isNotEmpty()) {
            for (result in scanResults) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (result.wifiStandard == ScanResult.WIFI_STANDARD_11AX) {
                        has = true
                    }
                    if (has) {
                        break
                    }
                } else {
                    break
                }
            }
        }
        return has
    }

    fun getChannel(frequency: Int): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ScanResult.convertFrequencyMhzToChannelIfSupported(frequency)
        } else {
            convertFrequencyMhzToChannelIfSupported(frequency)
        }
    }

    fun getChannelWidthMHz(channelWidth: Int): Int {
        // Codes not listed here report 20 MHz; 4 (80+80 MHz) reports its 160 MHz in all.
        return when (channelWidth) {
            ScanResult.CHANNEL_WIDTH_20MHZ -> 20
            ScanResult.CHANNEL_WIDTH_40MHZ -> 40
            ScanResult.CHANNEL_WIDTH_80MHZ -> 80
            ScanResult.CHANNEL_WIDTH_160MHZ -> 160
            ScanResult.CHANNEL_WIDTH_80MHZ_PLUS_MHZ -> 160
            ScanResult.CHANNEL_WIDTH_320MHZ -> 320
            else -> 20
        }
    }
}
