/*
 * Pairs a JS callback id with its webview as a value object, built through Builder. equals and
 * hashCode compare both fields, which lets the registry list detect duplicates and remove an entry
 * using a freshly built instance.
 */
package com.cynonex.utils.apprunstatus;

import io.dcloud.common.DHInterface.IWebview;

import java.util.Objects;

public class AppRunStatusJsData {

    private String mCallbackId;
    private IWebview mWebview;

    private AppRunStatusJsData(final Builder builder) {
        setCallbackId(builder.mCallbackId);
        setWebview(builder.mWebview);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getCallbackId() {
        return mCallbackId;
    }

    /**
     * Changing either field on an instance already held in a list changes which lookups match it,
     * so set fields before the instance is registered.
     */
    public void setCallbackId(String callbackId) {
        this.mCallbackId = callbackId;
    }

    public IWebview getWebview() {
        return mWebview;
    }

    public void setWebview(IWebview webview) {
        this.mWebview = webview;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        final AppRunStatusJsData that = (AppRunStatusJsData) o;
        return Objects.equals(mCallbackId, that.mCallbackId) && Objects.equals(mWebview, that.mWebview);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mCallbackId, mWebview);
    }

    /**
     * Returns a new Builder preloaded with this instance's fields, for building a modified copy
     * without touching this one.
     */
    public Builder builder() {
        return new Builder()
                .callbackId(getCallbackId())
                .webview(getWebview());
    }

    public static final class Builder {
        private String mCallbackId;
        private IWebview mWebview;

        private Builder() {
        }

        public Builder callbackId(String val) {
            mCallbackId = val;
            return this;
        }

        public Builder webview(IWebview val) {
            mWebview = val;
            return this;
        }

        public AppRunStatusJsData build() {
            return new AppRunStatusJsData(this);
        }
    }
}
