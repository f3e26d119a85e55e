/*
 * Groups a message, an integer code, a list of BtDeviceModel entries and one single BtDeviceModel,
 * and is built with the nested Builder. No copy is made as the list passes through the builder,
 * the setter and builder(), so the caller, the model and any derived builder all share one list
 * object. A change made to it through any of them shows in all the others.
 */
package com.cynonex.bluetooth.model;

import java.util.List;

/**
 * bluetooth list model
 */
public class ListBtRootModel {

    /**
     * msg
     */
    private String mMsg;

    /**
     * code
     */
    private int mCode;

    /**
     * device list
     */
    private List<BtDeviceModel> mList;

    /**
     * bluetooth device model
     */
    private BtDeviceModel mDevice;

    /**
     * Fields not set on the builder arrive as null for the message, the list and the device, and
     * as 0 for the code.
     */
    private ListBtRootModel(Builder builder) {
        setMsg(builder.mMsg);
        setCode(builder.mCode);
        setList(builder.mList);
        setDevice(builder.mDevice);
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

    public List<BtDeviceModel> getList() {
        return mList;
    }

    public void setList(List<BtDeviceModel> mList) {
        this.mList = mList;
    }

    public BtDeviceModel getDevice() {
        return mDevice;
    }

    public void setDevice(BtDeviceModel mDevice) {
        this.mDevice = mDevice;
    }

    /**
     * Seeds a builder for a modified copy. The list and device are the same objects this model
     * holds, so a copy built from it shares them; only replacing them through the builder
     * separates the two.
     */
    public Builder builder() {
        Builder builder = new Builder();
        builder.mMsg = this.getMsg();
        builder.mCode = this.getCode();
        builder.mList = this.getList();
        builder.mDevice = this.getDevice();
        return builder;
    }

    public final static class Builder {
        private String mMsg;
        private int mCode;
        private List<BtDeviceModel> mList;
        private BtDeviceModel mDevice;

        private Builder() {
        }

        public Builder msg(String mMsg) {
            this.mMsg = mMsg;
            return this;
        }

        public Builder code(int mCode) {
            this.mCode = mCode;
            return this;
        }

        public Builder list(List<BtDeviceModel> mList) {
            this.mList = mList;
            return this;
        }

        public Builder device(BtDeviceModel mDevice) {
            this.mDevice = mDevice;
            return this;
        }

        public ListBtRootModel build() {
            return new ListBtRootModel(this);
        }
    }

}
