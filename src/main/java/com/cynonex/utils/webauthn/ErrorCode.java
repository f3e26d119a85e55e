/*
 * Negative failure codes, sent first in the error array that WebAuthnFeature gives the page's
 * callback.
 */
package com.cynonex.utils.webauthn;

public interface ErrorCode {
    int MODEL_IS_NULL = -1000;
    int DATA_IS_NULL = -1001;
    int BYTES_IS_NULL = -1002;
    int CANCELED = -1003;
    int EXCEPTION = -1004;
    int AUTHENTICATOR_ERROR = -1005;
    int UNKNOWN = -1006;
}
