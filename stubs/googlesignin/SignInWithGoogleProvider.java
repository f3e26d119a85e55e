package googlesignin;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.util.Base64;

import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.CreateCredentialRequest;
import androidx.credentials.CreateCredentialResponse;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CredentialOption;
import androidx.credentials.CredentialProvider;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.CreateCredentialException;
import androidx.credentials.exceptions.CreateCredentialUnsupportedException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Google's sign-in service behind Credential Manager (declared in the manifest as a
 * Credential Manager provider). It answers a Sign in with Google request with a Google ID-token
 * credential for the account the setting names. Setting: system property google.signin,
 * "EMAIL[|GIVEN|FAMILY]" (default user@example.test|Test|User), "cancel" (the user cancels) or
 * "none" (no Google account on the device).
 */
public class SignInWithGoogleProvider implements CredentialProvider {

    public SignInWithGoogleProvider(Context context) {
    }

    @Override
    public boolean isAvailableOnDevice() {
        // Always true here, unlike the Play services provider, which checks that Google Play
        // services is available.
        return true;
    }

    @Override
    public void onGetCredential(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        String setting = System.getProperty("google.signin", "user@example.test|Test|User");
        // Only the first credential option of the request is read; the others and the cancellation
        // signal are ignored.
        CredentialOption option = request.getCredentialOptions().get(0);
        executor.execute(() -> {
            if ("cancel".equals(setting)) {
                callback.onError(new GetCredentialCancellationException("the user canceled"));
            } else if ("none".equals(setting)
                    || !(option instanceof GetSignInWithGoogleOption || option instanceof GetGoogleIdOption)) {
                callback.onError(new NoCredentialException("no Google account"));
            } else {
                callback.onResult(new GetCredentialResponse(new CustomCredential(
                        GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, credential(setting, option))));
            }
        });
    }

    private static Bundle credential(String setting, CredentialOption option) {
        String[] account = setting.split("\\|");
        String given = account.length > 1 ? account[1] : null;
        String family = account.length > 2 ? account[2] : null;
        String audience = option instanceof GetSignInWithGoogleOption
                ? ((GetSignInWithGoogleOption) option).getServerClientId() : ((GetGoogleIdOption) option).getServerClientId();
        String nonce = option instanceof GetSignInWithGoogleOption
                ? ((GetSignInWithGoogleOption) option).getNonce() : ((GetGoogleIdOption) option).getNonce();
        JSONObject claims = new JSONObject();
        try {
            // There is no exp claim, unlike the ID tokens Google issues, which always carry an
            // expiry.
            claims.put("iss", "https://accounts.google.com").put("aud", audience).put("email", account[0])
                    .put("sub", Integer.toHexString(account[0].hashCode())).put("nonce", nonce)
                    .put("iat", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The token is unsigned, with alg none and an empty signature part, unlike Google ID
        // tokens, which are RS256-signed.
        String idToken = base64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + base64(claims.toString()) + ".";
        return new GoogleIdTokenCredential.Builder()
                .setId(account[0])
                .setIdToken(idToken)
                .setDisplayName(given == null ? null : family == null ? given : given + " " + family)
                .setGivenName(given)
                .setFamilyName(family)
                .build()
                .getData();
    }

    private static String base64(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    @Override
    public void onClearCredential(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
                                  Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        // Reports success without clearing any stored state.
        executor.execute(() -> callback.onResult(null));
    }

    @Override
    public void onCreateCredential(Context context, CreateCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor, CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException> callback) {
        executor.execute(() -> callback.onError(new CreateCredentialUnsupportedException("sign-in only")));
    }
}
