/*
 * Base64 helpers for WebAuthn binary fields, plus checks for whether NFC is switched on and USB
 * host mode is supported, both using the context held by CtxHolder.
 */
package com.cynonex.utils.webauthn.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;

import com.cynonex.utils.CtxHolder;

import java.util.Base64;

public class WebAuthnUtils {

    /**
     * URL-safe base64 without padding, as PublicKeyCredential.toMap writes binary fields.
     */
    public static String toBase64(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    /**
     * Reads URL-safe base64, with or without padding.
     */
    public static byte[] fromBase64(String data) {
        // Throws IllegalArgumentException for text outside the URL-safe alphabet, such as text
        // containing + or /.
        return Base64.getUrlDecoder().decode(data);
    }

    public static boolean isNfcEnabled() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(CtxHolder.getContext());
        // False on devices without NFC, where the adapter is null.
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isOtgEnabled() {
        Context context = CtxHolder.getContext();
        // Reports only that the hardware can act as USB host, not that a key is attached.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }
}
