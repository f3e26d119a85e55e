/*
 * Wraps a single Bluetooth address as a parameter object for Gson. It is created through the
 * nested Builder, and builder() copies the address back out so a changed copy can be made.
 */
package com.cynonex.bluetooth.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PairBtParams {

    @Expose
    @SerializedName("btAddress")
    private String mBtAddress;

    private PairBtParams(Builder builder) {
        setBtAddress(builder.mBtAddress);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getBtAddress() {
        return mBtAddress;
    }

    public void setBtAddress(String mBtAddress) {
        this.mBtAddress = mBtAddress;
    }

    public Builder builder() {
        Builder builder = new Builder();
        builder.mBtAddress = this.getBtAddress();
        return builder;
    }

    public final static class Builder {
        private String mBtAddress;

        private Builder() {
        }

        public Builder btAddress(String mBtAddress) {
            this.mBtAddress = mBtAddress;
            return this;
        }

        public PairBtParams build() {
            return new PairBtParams(this);
        }
    }

}
