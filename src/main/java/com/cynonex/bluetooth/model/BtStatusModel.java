/*
 * Carries the result of an operation as a boolean success flag, a message and an integer code, and
 * is assembled through the nested Builder. builder() copies an existing instance's three values
 * into a new Builder, so a variant can be built while this one stays unchanged.
 */
package com.cynonex.bluetooth.model;

/**
 * bluetooth data model
 */
public class BtStatusModel {

    private boolean mStatus;

    private String mMsg;

    private int mCode;

    /**
     * Values never set on the builder arrive as false, null and 0.
     */
    private BtStatusModel(Builder builder) {
        setStatus(builder.mStatus);
        setMsg(builder.mMsg);
        setCode(builder.mCode);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getMsg() {
        return mMsg;
    }

    public void setMsg(String mMsg) {
        this.mMsg = mMsg;
    }

    public int getCode() {
        return mCode;
    }

    public void setCode(int mCode) {
        this.mCode = mCode;
    }

    public boolean isStatus() {
        return mStatus;
    }

    public void setStatus(boolean mStatus) {
        this.mStatus = mStatus;
    }

    /**
     * Copies all three values, so build() on the result gives an equal but separate model.
     */
    public Builder builder(){
        Builder builder = new Builder();
        builder.mStatus = this.isStatus();
        builder.mMsg = this.getMsg();
        builder.mCode = this.getCode();
        return builder;
    }

    public final static class Builder {
        private boolean mStatus;
        private String mMsg;
        /**
         * The explicit 0 is the same value Java would give the field by default.
         */
        private int mCode = 0;

        private Builder() {
        }

        public Builder status(boolean mStatus) {
            this.mStatus = mStatus;
            return this;
        }

        public Builder msg(String mMsg) {
            this.mMsg = mMsg;
            return this;
        }

        public Builder code(int mCode) {
            this.mCode = mCode;
            return this;
        }

        public BtStatusModel build() {
            return new BtStatusModel(this);
        }
    }

}
