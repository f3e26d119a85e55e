/*
 * Ties the shared assertion flow in BaseYubiKeyAction to USB FIDO connections by passing
 * UsbFidoConnection as the connection type.
 */
package com.cynonex.utils.webauthn.oldaction;

import com.yubico.yubikit.android.transport.usb.connection.UsbFidoConnection;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsbYubiKeyAction extends BaseYubiKeyAction<UsbFidoConnection> {
    private static final Logger LOGGER = LoggerFactory.getLogger("UsbYubiKeyAction");

    public UsbYubiKeyAction() {
        super(UsbFidoConnection.class);
    }
}
