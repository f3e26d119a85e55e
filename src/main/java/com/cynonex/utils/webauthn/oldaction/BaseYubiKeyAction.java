/*
 * Builds a WebAuthn get-assertion request from the JSON "model" string in the extras, runs it on a
 * connected security key through a CTAP2 session, and returns the signed credential as JSON in an
 * Intent. Subclasses only choose the connection class. The inherited prompt action calls
 * onYubiKeyConnection with an open connection and state. Any failure, including an unsupported
 * connection type, yields result code -100 with an empty Intent.
 */
package com.cynonex.utils.webauthn.oldaction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cynonex.model.AuthDataModel;
import com.cynonex.model.AuthenticationResponseModel;
import com.cynonex.model.ExcludeCredential;
import com.cynonex.utils.GsonUtils;
import com.cynonex.utils.webauthn.utils.WebAuthnUtils;
import com.yubico.yubikit.android.transport.usb.connection.UsbFidoConnection;
import com.yubico.yubikit.android.ui.YubiKeyPromptConnectionAction;
import com.yubico.yubikit.core.YubiKeyConnection;
import com.yubico.yubikit.core.application.CommandState;
import com.yubico.yubikit.core.smartcard.SmartCardConnection;
import com.yubico.yubikit.core.util.Pair;
import com.yubico.yubikit.fido.client.Ctap2Client;
import com.yubico.yubikit.fido.client.clientdata.ClientDataProvider;
import com.yubico.yubikit.fido.ctap.Ctap2Session;
import com.yubico.yubikit.fido.webauthn.PublicKeyCredential;
import com.yubico.yubikit.fido.webauthn.PublicKeyCredentialDescriptor;
import com.yubico.yubikit.fido.webauthn.PublicKeyCredentialRequestOptions;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseYubiKeyAction<T extends YubiKeyConnection> extends YubiKeyPromptConnectionAction<T> {
    private static final Logger LOGGER = LoggerFactory.getLogger("BaseYubiKeyAction");


    /**
     * The class token tells the inherited prompt action which connection type to open for this
     * key.
     */
    protected BaseYubiKeyAction(Class<T> theClass) {
        super(theClass);
    }

    @Override
    protected Pair<Integer, Intent> onYubiKeyConnection(T connection, Bundle extras, CommandState state) {
        // Every error from parsing through the key exchange is caught as Throwable and falls
        // through to the -100 result at the end.
        try {
            String model = extras.getString("model");
            AuthDataModel authDataModel = GsonUtils.toObject(model, AuthDataModel.class);
            // Each link of this chain must be non-null. A missing part throws here, is caught
            // below, and gives -100.
            AuthenticationResponseModel cachedItem = authDataModel.getAssertionStartModel().getRequestOptions();
            byte[] challenge = WebAuthnUtils.fromBase64(cachedItem.getChallenge());
            List<PublicKeyCredentialDescriptor> allowCredentials = new ArrayList<>();
            // Each entry's id is base64-decoded and wrapped with its type, so entries keep their
            // order. An empty list gives an empty allow list.
            List<ExcludeCredential> excludeCredentials = cachedItem.getAllowCredentials();
            for (ExcludeCredential excludeCredential : excludeCredentials) {
                byte[] id = WebAuthnUtils.fromBase64(excludeCredential.getId());
                PublicKeyCredentialDescriptor descriptor = new PublicKeyCredentialDescriptor(excludeCredential.getType(), id);
                allowCredentials.add(descriptor);
            }
            // The last argument is left null. The timeout, rpId and user-verification values pass
            // through from the model as they are.
            PublicKeyCredentialRequestOptions options = new PublicKeyCredentialRequestOptions(
                    challenge, cachedItem.getTimeout(), cachedItem.getRpId(), allowCredentials, cachedItem.getUserVerification(), null);
            // The challenge stays as the original base64 string from the model. The origin is the
            // rpId with the https scheme put in front of it.
            JSONObject clientData = new JSONObject();
            clientData.put("type", "webauthn.get");
            clientData.put("challenge", cachedItem.getChallenge());
            clientData.put("androidPackageName", "com.cynonex.gwn");
            clientData.put("origin", "https://" + cachedItem.getRpId());
            // These bytes are the UTF-8 JSON text itself, not a digest;
            // ClientDataProvider.fromClientDataJson takes the JSON.
            byte[] clientDataHash = clientData.toString().getBytes(StandardCharsets.UTF_8);

            Ctap2Session session;
            // The session is picked from the runtime type: an NFC key comes as SmartCardConnection
            // and a USB key as UsbFidoConnection.
            if (connection instanceof SmartCardConnection) {
                session = new Ctap2Session((SmartCardConnection) connection);
            } else if (connection instanceof UsbFidoConnection) {
                session = new Ctap2Session((UsbFidoConnection) connection);
            } else {
                return new Pair<>(-100, new Intent());
            }

            Ctap2Client webAuthnClient = new Ctap2Client(session);
            PublicKeyCredential assertion = webAuthnClient
                    .getAssertion(ClientDataProvider.fromClientDataJson(clientDataHash), options, cachedItem.getRpId(), null, state);
            // The assertion map becomes a JSON string, and the caller reads it back under
            // EXTRA_CERTIFICATE with RESULT_OK.
            String result = new JSONObject(assertion.toMap()).toString();
            Intent intent = new Intent();
            intent.putExtra("EXTRA_CERTIFICATE", result);
            return new Pair<>(Activity.RESULT_OK, intent);
        } catch (Throwable e) {
            e.printStackTrace();
            LOGGER.error("auth failed: ", e);
        }
        return new Pair<>(-100, new Intent());
    }
}
