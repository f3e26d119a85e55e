package com.vivo.push.model;

/** Stand-in for vivo's push SDK: a pass-through message. */
public class UnvarnishedMessage {
}
