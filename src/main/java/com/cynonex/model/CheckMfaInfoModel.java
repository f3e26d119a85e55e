/*
 * Gson-mapped response envelope holding a retCode, a msg text and an AuthDataModel under data. Its
 * equals, hashCode and toString work by value and recurse into data.
 */
package com.cynonex.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckMfaInfoModel {

    @SerializedName("data")
    @Expose
    private AuthDataModel data;
    @SerializedName("msg")
    @Expose
    private String msg;
    /**
     * retCode is a primitive, so a response without it leaves the value at 0 rather than null.
     */
    @SerializedName("retCode")
    @Expose
    private int retCode;


    public AuthDataModel getData() {
        return data;
    }

    public void setData(AuthDataModel data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    /**
     * retCode is printed as a plain number, while data and msg print <null> when absent.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(CheckMfaInfoModel.class.getName());
        sb.append('@');
        sb.append(Integer.toHexString(System.identityHashCode(this)));
        sb.append('[');
        sb.append("data");
        sb.append('=');
        sb.append(((this.data == null) ? "<null>" : this.data));
        sb.append(',');
        sb.append("msg");
        sb.append('=');
        sb.append(((this.msg == null) ? "<null>" : this.msg));
        sb.append(',');
        sb.append("retCode");
        sb.append('=');
        sb.append(this.retCode);
        sb.append(',');
        if (sb.charAt((sb.length() - 1)) == ',') {
            sb.setCharAt((sb.length() - 1), ']');
        } else {
            sb.append(']');
        }
        return sb.toString();
    }

    /**
     * Hashes msg, data and retCode in that order. With both objects null and retCode 5, the result
     * is ((1*31+0)*31+0)*31+5 = 29796.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result * 31) + ((this.msg == null) ? 0 : this.msg.hashCode()));
        result = ((result * 31) + ((this.data == null) ? 0 : this.data.hashCode()));
        result = ((result * 31) + this.retCode);
        return result;
    }

    /**
     * Each object field is compared by reference first and then by equals, so two nulls match, and
     * retCode is compared with ==.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof CheckMfaInfoModel)) {
            return false;
        }
        CheckMfaInfoModel rhs = ((CheckMfaInfoModel) other);
        return (((this.msg == rhs.msg) || ((this.msg != null) && this.msg.equals(rhs.msg))) && (((this.data == rhs.data) || ((this.data != null) && this.data.equals(rhs.data))) && (this.retCode == rhs.retCode)));
    }

}
