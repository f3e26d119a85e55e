/*
 * Holds a Gson-mapped pair of an assertion id and its request options, read from the JSON keys
 * assertionId and publicKeyCredentialRequestOptions. Its equals, hashCode and toString all work by
 * value over both fields.
 */
package com.cynonex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class AssertionStartModel {

    @SerializedName("assertionId")
    @Expose
    private String assertionId;

    /**
     * The Java name differs from the JSON key, and SerializedName binds the two, so the field can
     * be renamed without changing the JSON mapping.
     */
    @SerializedName("publicKeyCredentialRequestOptions")
    @Expose
    private AuthenticationResponseModel requestOptions;

    public String getAssertionId() {
        return assertionId;
    }

    public void setAssertionId(String assertionId) {
        this.assertionId = assertionId;
    }

    public AuthenticationResponseModel getRequestOptions() {
        return requestOptions;
    }

    public void setRequestOptions(AuthenticationResponseModel requestOptions) {
        this.requestOptions = requestOptions;
    }

    /**
     * Each field is followed by a comma, and the final check turns the last comma into the closing
     * bracket. With both fields null, the result ends in
     * [assertionId=<null>,publicKeyCredentialRequestOptions=<null>].
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(AssertionStartModel.class.getName());
        sb.append('@');
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        sb.append('[');
        sb.append("assertionId");
        sb.append('=');
        sb.append(((this.assertionId == null) ? "<null>" : this.assertionId));
        sb.append(',');
        sb.append("publicKeyCredentialRequestOptions");
        sb.append('=');
        sb.append(((this.requestOptions == null) ? "<null>" : this.requestOptions));
        sb.append(',');
        if (sb.charAt((sb.length() - 1)) == ',') {
            sb.setCharAt((sb.length() - 1), ']');
        } else {
            sb.append(']');
        }
        return sb.toString();
    }

    /**
     * Combines requestOptions and then assertionId with factor 31, counting null as 0. With both
     * null this gives 31*(31*1+0)+0 = 961. Any field added to equals must be added here too.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result * 31) + ((this.requestOptions == null) ? 0 : this.requestOptions.hashCode()));
        result = ((result * 31) + ((this.assertionId == null) ? 0 : this.assertionId.hashCode()));
        return result;
    }

    /**
     * Objects.equals makes the field comparison null-safe, and the instanceof check also rejects
     * null.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof AssertionStartModel) == false) {
            return false;
        }
        AssertionStartModel rhs = ((AssertionStartModel) other);
        return (Objects.equals(this.requestOptions, rhs.requestOptions) && Objects.equals(this.assertionId, rhs.assertionId));
    }
}
