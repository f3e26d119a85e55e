/*
 * Holds one device's name, address and integer status. Instances come only from the nested
 * Builder, because the constructor is private and newBuilder is the entry point. builder() works
 * the other way: it copies the current values into a fresh Builder, so a modified copy can be
 * built without changing this instance.
 */
package com.cynonex.bluetooth.model;

/**
 * Bluetooth device
 */
public class BtDeviceModel {

    /**
     * The device name.
     */
    private String mName;

    /**
     * The device address.
     */
    private String mAddress;

    /**
     * The device status.
     */
    private int mStatus;

    /**
     * Copies through the setters, so a field left unset on the builder arrives as null for name
     * and address and as 0 for status.
     */
    private BtDeviceModel(Builder builder) {
        setName(builder.mName);
        setAddress(builder.mAddress);
        setStatus(builder.mStatus);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String mAddress) {
        this.mAddress = mAddress;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    /**
     * The new builder holds the same String references. Building from it creates a separate model,
     * so later setter calls on either object do not affect the other.
     */
    public Builder builder(){
        Builder builder = new Builder();
        builder.mName = this.getName();
        builder.mAddress = this.getAddress();
        builder.mStatus = this.getStatus();
        return builder;
    }

    public final static class Builder {
        private String mName;
        private String mAddress;
        private int mStatus;

        private Builder() {
        }

        public Builder name(String mName) {
            this.mName = mName;
            return this;
        }

        public Builder address(String mAddress) {
            this.mAddress = mAddress;
            return this;
        }

        public Builder status(int mStatus) {
            this.mStatus = mStatus;
            return this;
        }

        public BtDeviceModel build() {
            return new BtDeviceModel(this);
        }
    }

}
