/*
 * Gson model of the WebAuthn request options: each field is filled from the JSON key named in its
 * @SerializedName, and the getters hand the values back unchanged.
 */
package com.cynonex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The WebAuthn request options under publicKeyCredentialRequestOptions.
 */
public class AuthenticationResponseModel {

    @SerializedName("challenge")
    @Expose
    private String challenge;

    @SerializedName("timeout")
    @Expose
    private Long timeout;

    @SerializedName("rpId")
    @Expose
    private String rpId;

    /**
     * Starts as an empty list, so it stays empty rather than null when the JSON has no
     * allowCredentials key.
     */
    @SerializedName("allowCredentials")
    @Expose
    private List<ExcludeCredential> allowCredentials = new ArrayList<>();

    @SerializedName("userVerification")
    @Expose
    private String userVerification;

    public String getChallenge() {
        return challenge;
    }

    public Long getTimeout() {
        return timeout;
    }

    public String getRpId() {
        return rpId;
    }

    public List<ExcludeCredential> getAllowCredentials() {
        return allowCredentials;
    }

    public String getUserVerification() {
        return userVerification;
    }

    @Override
    public int hashCode() {
        // Only challenge, timeout, rpId and userVerification feed the hash; allowCredentials takes
        // no part in it.
        return Objects.hash(challenge, timeout, rpId, userVerification);
    }
}
