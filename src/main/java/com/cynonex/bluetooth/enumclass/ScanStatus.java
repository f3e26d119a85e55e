package com.cynonex.bluetooth.enumclass;

/**
 * Scan lifecycle: IDLE to SCANNING, to CANCELING when stopped early, then back to IDLE.
 */
public enum ScanStatus {
    /**
     * idle state
     */
    IDLE,
    /**
     * scanning
     */
    SCANNING,
    /**
     * canceling scan
     */
    CANCELING,
}
