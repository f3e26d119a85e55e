package dc.squareup.okhttp3;

/** Stand-in for the uni-app (DCloud) SDK's repackaged okhttp3 HttpUrl: hands on to okhttp3.HttpUrl. */
public final class HttpUrl {
    private final okhttp3.HttpUrl mUrl;

    private HttpUrl(okhttp3.HttpUrl url) {
        mUrl = url;
    }

    /**
     * Only toString is passed on; equals stays identity here, unlike okhttp3, which compares URL
     * strings.
     */
    @Override
    public String toString() {
        return mUrl.toString();
    }

    public static final class Builder {
        private final okhttp3.HttpUrl.Builder mBuilder = new okhttp3.HttpUrl.Builder();

        public Builder scheme(String scheme) {
            mBuilder.scheme(scheme);
            return this;
        }

        public Builder host(String host) {
            mBuilder.host(host);
            return this;
        }

        public Builder addQueryParameter(String name, String value) {
            mBuilder.addQueryParameter(name, value);
            return this;
        }

        public HttpUrl build() {
            return new HttpUrl(mBuilder.build());
        }
    }
}
