/*
 * Turns Wi-Fi frequencies into channel numbers, tests which band a frequency lies in, estimates
 * distance from frequency and signal level, maps channel-width codes to megahertz, and checks scan
 * results for 802.11ax. getChannel uses the platform converter from Android S onward and otherwise
 * falls back to the local converter, which picks a band through is24GHz, is5GHz and is6GHz.
 * getDistance formats the number that calculateDistance computes.
 */
package com.example.plugin_wifi_scan

import android.annotation.SuppressLint
import android.net.wifi.ScanResult
import android.os.Build
import kotlin.math.abs
import kotlin.math.log10
import kotlin.math.pow

object WifiUtils {
    private val TAG: String = "WifiUtils"

    // Free-space path loss constant for distance in meters and frequency in MHz
    val DISTANCE_MHZ_M: Double = 27.55

    /** Default value for various Wifi values.  */
    val UNSPECIFIED: Int = -1

    /**
     * Band limits are inclusive on both ends.
     */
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
    /**
     * This frequency lies below the 6 GHz start, so is6GHz and the converter each treat it as a
     * special case.
     */
    val BAND_6_GHZ_OP_CLASS_136_CH_2_FREQ_MHZ = 5935

    /**
     * The band ranges do not overlap, so the order of the when branches does not change the
     * result. Division is integer, so a frequency off the 5 MHz grid rounds down. For example,
     * 2437 gives (2437-2412)/5+1 = 6, and 5180 gives (5180-5160)/5+32 = 36. Frequencies outside
     * every band return UNSPECIFIED.
     */
    @SuppressLint("NewApi")
    fun convertFrequencyMhzToChannelIfSupported(freqMhz: Int): Int {
        // Special case for channel 14
        if (freqMhz == BAND_24_GHZ_END_FREQ_MHZ) {
            return BAND_24_GHZ_LAST_CH_NUM
        }
        val firstChannelNum: Int
        val startFreqMhz: Int
        var channel: Int
        when {
            is24GHz(freqMhz) -> {
                startFreqMhz = BAND_24_GHZ_START_FREQ_MHZ
                firstChannelNum = BAND_24_GHZ_FIRST_CH_NUM
            }

            is5GHz(freqMhz) -> {
                startFreqMhz = BAND_5_GHZ_START_FREQ_MHZ
                firstChannelNum = BAND_5_GHZ_FIRST_CH_NUM
            }

            is6GHz(freqMhz) -> {
                // Special case for channel 2
                if (freqMhz == BAND_6_GHZ_OP_CLASS_136_CH_2_FREQ_MHZ) {
                    return 2
                }
                startFreqMhz = BAND_6_GHZ_START_FREQ_MHZ
                firstChannelNum = BAND_6_GHZ_FIRST_CH_NUM
            }

            else -> {
                // Invalid
                return UNSPECIFIED
            }
        }

        // Channels are spaced 5 MHz apart, counted from the first channel of the band.
        channel = (freqMhz - startFreqMhz) / 5 + firstChannelNum
        return channel
    }

    /**
     * Returns `true` if the given `freqMhz` is in the 2.4 GHz range.
     */
    fun is24GHz(freqMhz: Int): Boolean {
        return freqMhz in BAND_24_GHZ_START_FREQ_MHZ..BAND_24_GHZ_END_FREQ_MHZ
    }

    /**
     * Returns `true` if the given `freqMhz` is in the 5GHz range.
     */
    fun is5GHz(freqMhz: Int): Boolean {
        return freqMhz in BAND_5_GHZ_START_FREQ_MHZ..BAND_5_GHZ_END_FREQ_MHZ
    }

    /**
     * Returns `true` if the given `freqMhz` is in the 6GHz range.
     */
    fun is6GHz(freqMhz: Int): Boolean {
        // Special case for channel 2
        if (freqMhz == BAND_6_GHZ_OP_CLASS_136_CH_2_FREQ_MHZ) {
            return true
        }

        return freqMhz in BAND_6_GHZ_START_FREQ_MHZ..BAND_6_GHZ_END_FREQ_MHZ
    }

    /**
     * reduce throws on an empty list, so the isNotEmpty guard is required. Below Android R every
     * element maps to false, so the result is false there.
     */
    fun hasWifi6(scanResults: List<ScanResult>): Boolean {
        if (scanResults.isNotEmpty()) {
            return scanResults.map { element ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    element.wifiStandard == ScanResult.WIFI_STANDARD_11AX
                } else {
                    false
                }
            }.reduce { acc, element ->
                acc || element
            }
        }
        return false
    }


    fun getDistance(frequency: Int, level: Int): String {
        var distance: Double = calculateDistance(frequency, level)
        // String.format uses the default locale, so the decimal separator may be a comma, as in
        // "~3,1m".
        return String.format("~%.1fm", distance)
    }

    /**
     * Inverts free-space path loss: d = 10^((27.55 - 20·log10 f + |level|)/20). For 2412 MHz at
     * -50 dBm this is (27.55 - 67.65 + 50)/20 = 0.495, so about 3.1 m. abs makes a positive level
     * give the same result as the matching negative one.
     */
    fun calculateDistance(frequency: Int, level: Int): Double {
        val e = (DISTANCE_MHZ_M - 20 * log10(frequency.toDouble()) + abs(level.toDouble())) / (20.0)
        return 10.0.pow(e)
    }

    @SuppressLint("NewApi")
    fun getChannel(frequency: Int): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            ScanResult.convertFrequencyMhzToChannelIfSupported(frequency)
        else convertFrequencyMhzToChannelIfSupported(frequency)
    }

    /**
     * Any code not listed here, including unknown widths, falls back to 20.
     */
    fun getChannelWidthMHz(channelWidth: Int): Int {
        return when (channelWidth) {
            ScanResult.CHANNEL_WIDTH_20MHZ -> 20
            ScanResult.CHANNEL_WIDTH_40MHZ -> 40
            ScanResult.CHANNEL_WIDTH_80MHZ -> 80
            ScanResult.CHANNEL_WIDTH_160MHZ -> 160
            ScanResult.CHANNEL_WIDTH_320MHZ -> 320
            else -> 20
        }
    }

}
