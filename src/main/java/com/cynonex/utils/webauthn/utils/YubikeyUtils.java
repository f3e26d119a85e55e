/*
 * Rebuilds a yubikit PublicKeyCredential from its map form by handing the map unchanged to
 * PublicKeyCredential.fromMap.
 */
package com.cynonex.utils.webauthn.utils;

import com.yubico.yubikit.fido.webauthn.PublicKeyCredential;

import java.util.Map;

public class YubikeyUtils {

    /**
     * The reverse of PublicKeyCredential.toMap.
     */
    public static PublicKeyCredential map2PublicKeyCredential(Map<String, Object> map) {
        return PublicKeyCredential.fromMap(map);
    }
}
