/*
 * Names the two transports a security key may use: NFC and USB.
 */
package com.cynonex.utils.webauthn;

public enum TransportsType {
    NFC,
    USB,
}
