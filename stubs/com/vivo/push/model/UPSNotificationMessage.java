package com.vivo.push.model;

/** Stand-in for vivo's push SDK: a notification message. */
public class UPSNotificationMessage {
}
