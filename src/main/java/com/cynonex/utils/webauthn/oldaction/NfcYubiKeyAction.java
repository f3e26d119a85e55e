/*
 * Ties the shared assertion flow in BaseYubiKeyAction to NFC smart-card connections by passing
 * SmartCardConnection as the connection type.
 */
package com.cynonex.utils.webauthn.oldaction;

import com.yubico.yubikit.core.smartcard.SmartCardConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NfcYubiKeyAction extends BaseYubiKeyAction<SmartCardConnection> {
    private static final Logger LOGGER = LoggerFactory.getLogger("NfcYubiKeyAction");

    public NfcYubiKeyAction() {
        super(SmartCardConnection.class);
    }
}
