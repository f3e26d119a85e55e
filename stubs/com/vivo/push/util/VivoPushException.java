package com.vivo.push.util;

/** Stand-in for vivo's push SDK: a set-up error. */
public class VivoPushException extends Exception {
    public VivoPushException(String message) {
        super(message);
    }
}
