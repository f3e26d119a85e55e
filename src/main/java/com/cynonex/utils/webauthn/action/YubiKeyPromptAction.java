/*
 * Base for actions run against a connected YubiKey: onYubiKey gets the device, request arguments
 * and a CommandState, and reports a result code and Intent through the callback.
 */
package com.cynonex.utils.webauthn.action;

import android.content.Intent;
import android.os.Bundle;

import com.yubico.yubikit.core.YubiKeyDevice;
import com.yubico.yubikit.core.application.CommandState;
import com.yubico.yubikit.core.util.Callback;
import com.yubico.yubikit.core.util.Pair;

public abstract class YubiKeyPromptAction {

    public static final int RESULT_CONTINUE = 101;
    /**
     * CONTINUE shares one Intent instance across every use of the constant.
     */
    public static final Pair<Integer, Intent> CONTINUE = new Pair<>(RESULT_CONTINUE, new Intent());

    public abstract void onYubiKey(YubiKeyDevice device, Bundle args, CommandState state,
                                   Callback<Pair<Integer, Intent>> callback);

}
