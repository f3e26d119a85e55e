/*
 * Gson-mapped payload that pairs a googleAuth string with a nested AssertionStartModel read from
 * assertionStartResponse. Its equals, hashCode and toString compare and print both fields by value
 * and recurse into the nested model.
 */
package com.cynonex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class AuthDataModel {

    @SerializedName("googleAuth")
    @Expose
    private String googleAuth;
    /**
     * The m-prefixed field name only shows in toString, which prints mAssertionStartModel rather
     * than the JSON key assertionStartResponse.
     */
    @SerializedName("assertionStartResponse")
    @Expose
    private AssertionStartModel mAssertionStartModel;

    public String getGoogleAuth() {
        return googleAuth;
    }

    public void setGoogleAuth(String googleAuth) {
        this.googleAuth = googleAuth;
    }

    public AssertionStartModel getAssertionStartModel() {
        return mAssertionStartModel;
    }

    public void setAssertionStartModel(AssertionStartModel mAssertionStartModel) {
        this.mAssertionStartModel = mAssertionStartModel;
    }

    /**
     * Uses the same trailing-comma-to-bracket scheme as AssertionStartModel and prints the nested
     * model through its own toString.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append(AuthDataModel.class.getName());
        sb.append('@');
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        sb.append('[');
        sb.append("googleAuth");
        sb.append('=');
        sb.append(((this.googleAuth == null) ? "<null>" : this.googleAuth));
        sb.append(',');
        sb.append("mAssertionStartModel");
        sb.append('=');
        sb.append(((this.mAssertionStartModel == null) ? "<null>" : this.mAssertionStartModel));
        sb.append(',');
        if (sb.charAt((sb.length() - 1)) == ',') {
            sb.setCharAt((sb.length() - 1), ']');
        } else {
            sb.append(']');
        }
        return sb.toString();
    }

    /**
     * Hashes googleAuth and then the nested model, giving 961 when both are null. Equal nested
     * models hash equal because AssertionStartModel overrides hashCode.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result * 31) + ((this.googleAuth == null) ? 0 : this.googleAuth.hashCode()));
        result = ((result * 31) + ((this.mAssertionStartModel == null) ? 0 : this.mAssertionStartModel.hashCode()));
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof AuthDataModel) == false) {
            return false;
        }
        AuthDataModel rhs = ((AuthDataModel) other);
        return (Objects.equals(this.googleAuth, rhs.googleAuth) && Objects.equals(this.mAssertionStartModel, rhs.mAssertionStartModel));
    }
}
