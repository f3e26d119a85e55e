/*
 * Runs a FIDO2 get-assertion on a YubiKey reached over NFC or USB and returns the outcome as a
 * result code and Intent. onYubiKey picks the connection type from the device, requests that
 * connection, and passes either the success pair or an error pair to the callback.
 * onYubiKeyConnection decodes the AuthDataModel from the "model" argument, builds the request
 * options and client data, opens a Ctap2Session and returns the credential as JSON in the
 * "certificate" extra. Error pairs carry RESULT_FIRST_USER and a "code" extra, the form
 * WebAuthnFeature reads back.
 */
package com.cynonex.utils.webauthn.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.cynonex.model.AuthDataModel;
import com.cynonex.model.AuthenticationResponseModel;
import com.cynonex.model.ExcludeCredential;
import com.cynonex.utils.GsonUtils;
import com.cynonex.utils.webauthn.ErrorCode;
import com.cynonex.utils.webauthn.utils.WebAuthnUtils;
import com.yubico.yubikit.android.transport.nfc.NfcYubiKeyDevice;
import com.yubico.yubikit.android.transport.usb.UsbYubiKeyDevice;
import com.yubico.yubikit.android.transport.usb.connection.UsbFidoConnection;
import com.yubico.yubikit.core.YubiKeyConnection;
import com.yubico.yubikit.core.YubiKeyDevice;
import com.yubico.yubikit.core.application.CommandException;
import com.yubico.yubikit.core.application.CommandState;
import com.yubico.yubikit.core.smartcard.SmartCardConnection;
import com.yubico.yubikit.core.util.Callback;
import com.yubico.yubikit.core.util.Pair;
import com.yubico.yubikit.fido.client.Ctap2Client;
import com.yubico.yubikit.fido.client.clientdata.ClientDataProvider;
import com.yubico.yubikit.fido.client.ClientError;
import com.yubico.yubikit.fido.client.MultipleAssertionsAvailable;
import com.yubico.yubikit.fido.ctap.Ctap2Session;
import com.yubico.yubikit.fido.webauthn.PublicKeyCredential;
import com.yubico.yubikit.fido.webauthn.PublicKeyCredentialDescriptor;
import com.yubico.yubikit.fido.webauthn.PublicKeyCredentialRequestOptions;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CommonYubiKeyAction extends YubiKeyPromptAction {

    private static final Logger LOGGER = LoggerFactory.getLogger(CommonYubiKeyAction.class.getSimpleName());

    @Override
    public final void onYubiKey(
            YubiKeyDevice device, // 设备
            Bundle args, // Intent Bundle
            CommandState state, // 递送取消函数。
            Callback<Pair<Integer, Intent>> callback // 回调
    ) {
        // 确定 Connection 类型
        Class<? extends YubiKeyConnection> clazz;
        // NFC keys are reached through the smart-card interface and USB keys through the FIDO
        // connection; any other device type gets UNKNOWN at once, without a connection.
        if (device instanceof NfcYubiKeyDevice) {
            clazz = SmartCardConnection.class;
        } else if (device instanceof UsbYubiKeyDevice) {
            clazz = UsbFidoConnection.class;
        } else {
            LOGGER.error("not support: " + device);
            Pair<Integer, Intent> pair = getErrorPair(ErrorCode.UNKNOWN);
            callback.invoke(pair);
            return;
        }

        // 建立 Connection
        LOGGER.info("");
        // The connection arrives in the lambda asynchronously; if connecting failed,
        // result.getValue() throws, and the catch below reports it.
        device.requestConnection(clazz, result -> {
            try {
                callback.invoke(onYubiKeyConnection(result.getValue(), args, state));
            } catch (Throwable throwable) {
                LOGGER.error("auth failed: ", throwable);
                // Every throwable from connecting or from the CTAP exchange becomes
                // AUTHENTICATOR_ERROR, and the detail reaches only the log.
                callback.invoke(getErrorPair(ErrorCode.AUTHENTICATOR_ERROR));
            }
        });
    }

    protected Pair<Integer, Intent> onYubiKeyConnection(YubiKeyConnection connection,
                                                        Bundle args,
                                                        CommandState state)
            throws JSONException, IOException, CommandException, MultipleAssertionsAvailable, ClientError {
        LOGGER.info("");

        // A null model throws, which onYubiKey reports as AUTHENTICATOR_ERROR.
        AuthDataModel authDataModel = GsonUtils.toObject(args.getString("model"), AuthDataModel.class);
        if (authDataModel == null) {
            throw new RuntimeException("AuthDataModel is null");
        }

        AuthenticationResponseModel optionsModel = authDataModel.getAssertionStartModel().getRequestOptions();
        // The challenge arrives base64-encoded; the decoded bytes go into the request options,
        // while the encoded string itself goes into the client data.
        byte[] challenge = WebAuthnUtils.fromBase64(optionsModel.getChallenge());

        // allowed keys
        List<PublicKeyCredentialDescriptor> allowCredentials = new ArrayList<>();
        // Each allowed credential's id is decoded from base64 and paired with its type, keeping
        // the server's order.
        for (ExcludeCredential excludeCredential : optionsModel.getAllowCredentials()) {
            byte[] id = WebAuthnUtils.fromBase64(excludeCredential.getId());
            allowCredentials.add(new PublicKeyCredentialDescriptor(excludeCredential.getType(), id));
        }

        // 生成 Request Options
        PublicKeyCredentialRequestOptions requestOptions = new PublicKeyCredentialRequestOptions(
                challenge,
                optionsModel.getTimeout(),
                optionsModel.getRpId(),
                allowCredentials,
                optionsModel.getUserVerification(),
                null);

        // 创建 Client Data Json
        JSONObject clientDataJson = new JSONObject();
        clientDataJson.put("type", "webauthn.get");
        clientDataJson.put("challenge", optionsModel.getChallenge());
        // The package name is a fixed string, not read from the running app.
        clientDataJson.put("androidPackageName", "com.cynonex.gwn");
        clientDataJson.put("origin", "https://" + optionsModel.getRpId());
        // clientDataHash holds the UTF-8 bytes of the JSON text, which
        // ClientDataProvider.fromClientDataJson below takes as the client data.
        byte[] clientDataHash = clientDataJson.toString().getBytes(StandardCharsets.UTF_8);

        Ctap2Session session;
        // The session is built on whichever connection onYubiKey requested: SmartCardConnection
        // for NFC, UsbFidoConnection for USB.
        if (connection instanceof SmartCardConnection) {
            // 初始化 session
            session = new Ctap2Session((SmartCardConnection) connection);
        } else if (connection instanceof UsbFidoConnection) {
            // 初始化 session
            session = new Ctap2Session((UsbFidoConnection) connection);
        } else {
            throw new RuntimeException("connection not support: " + connection);
        }

        // 初始化 Ctap2Client
        Ctap2Client client = new Ctap2Client(session);

        // Get Assertion 传递数据
        PublicKeyCredential credential = client.getAssertion(ClientDataProvider.fromClientDataJson(clientDataHash), requestOptions, optionsModel.getRpId(), null, state);

        // 返回的结果转成 Map
        String json = new JSONObject(credential.toMap()).toString();
        // The credential map is stored as JSON under "certificate", the extra WebAuthnFeature
        // parses back into a PublicKeyCredential.
        Intent data = new Intent();
        data.putExtra("certificate", json);

        // 回调返回结果数据
        return new Pair<>(Activity.RESULT_OK, data);
    }

    /**
     * Builds the error result WebAuthnFeature expects, with the ErrorCode in the "code" extra.
     */
    private static Pair<Integer, Intent> getErrorPair(int code) {
        Intent data = new Intent();
        data.putExtra("code", code);
        // result code 1 marks an error result
        return new Pair<>(Activity.RESULT_FIRST_USER, data);
    }

}
