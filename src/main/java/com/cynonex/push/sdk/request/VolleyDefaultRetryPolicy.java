package com.cynonex.push.sdk.request;

import com.android.volley.DefaultRetryPolicy;

/**
 * Register and logout requests: a 10 s timeout, no retry by Volley (PushSDK retries itself).
 */
public class VolleyDefaultRetryPolicy extends DefaultRetryPolicy {

    public VolleyDefaultRetryPolicy() {
        super(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }
}
