package com.vivo.push;

/** Stand-in for vivo's push SDK: the answer to a push switch. */
public interface IPushActionListener {
    void onStateChanged(int state);
}
