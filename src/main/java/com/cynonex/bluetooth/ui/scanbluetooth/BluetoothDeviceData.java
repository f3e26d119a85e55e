/*
 * Pairs a display title with the BluetoothDevice it describes, one per row of the scan list.
 * ScanBluetoothAdapter shows the title, and its click handler returns the whole entry so the
 * activity can act on the device.
 */
package com.cynonex.bluetooth.ui.scanbluetooth;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceData {

    private String mTitle;
    private BluetoothDevice mDevice;

    /**
     * Both values come straight from the builder; either one is null if it was never set.
     */
    private BluetoothDeviceData(Builder builder) {
        setTitle(builder.mTitle);
        setDevice(builder.mDevice);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    public void setDevice(BluetoothDevice mDevice) {
        this.mDevice = mDevice;
    }

    /**
     * The new builder holds the same BluetoothDevice reference, so a copy built from it points at
     * the same device object.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mTitle = this.getTitle();
        builder.mDevice = this.getDevice();
        return builder;
    }


    public final static class Builder {
        private String mTitle;
        private BluetoothDevice mDevice;

        private Builder() {
        }

        public Builder title(String mTitle) {
            this.mTitle = mTitle;
            return this;
        }

        public Builder device(BluetoothDevice mDevice) {
            this.mDevice = mDevice;
            return this;
        }

        public BluetoothDeviceData build() {
            return new BluetoothDeviceData(this);
        }
    }

}
