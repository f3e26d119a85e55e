/*
 * Exception whose fixed message says wakelock requires a foreground activity.
 */
package com.example.wakelock

class NoActivityException : Exception("wakelock requires a foreground activity")
