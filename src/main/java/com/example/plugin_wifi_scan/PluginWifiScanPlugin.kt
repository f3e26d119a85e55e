/*
 * Private error-name strings and integer status codes for scan and result checks, plus a negative
 * constant for location permission requests.
 */
package com.example.plugin_wifi_scan

private const val ERROR_NULL_ACTIVITY = "NullActivity"
private const val ERROR_INVALID_ARGS = "InvalidArgs"

/**
 * Start-scan codes: 1 is yes, 0 is not supported, and 2 through 5 each name a location-related
 * reason.
 */
private const val CAN_START_SCAN_YES = 1
private const val CAN_START_SCAN_NO_LOC_PERM_REQUIRED = 2
private const val CAN_START_SCAN_NO_LOC_PERM_DENIED = 3
private const val CAN_START_SCAN_NO_LOC_PERM_UPGRADE_ACCURACY = 4
private const val CAN_START_SCAN_NO_LOC_DISABLED = 5
private const val CAN_START_SCAN_NOT_SUPPORTED = 0

/**
 * Get-results codes repeat the start-scan numbers value for value.
 */
private const val CAN_GET_RESULTS_YES = 1
private const val CAN_GET_RESULTS_NO_LOC_PERM_REQUIRED = 2
private const val CAN_GET_RESULTS_NO_LOC_PERM_DENIED = 3
private const val CAN_GET_RESULTS_NO_LOC_PERM_UPGRADE_ACCURACY = 4
private const val CAN_GET_RESULTS_NO_LOC_DISABLED = 5
private const val CAN_GET_RESULTS_NOT_SUPPORTED = 0

private const val ASK_FOR_LOC_PERM = -1
