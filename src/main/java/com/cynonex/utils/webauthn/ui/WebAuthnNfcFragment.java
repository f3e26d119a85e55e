/*
 * Waits for a security key tapped over NFC while the screen is resumed, then runs the shared
 * assertion action on it. The prompt text changes as the key asks for touch or continuation.
 * Discovery starts in onFragmentResume and stops in onFragmentPause. After each run the screen
 * asks the user to remove the key. Once the key is gone, the activity finishes only if a final
 * result was recorded. The switch button returns to the selection screen.
 */
package com.cynonex.utils.webauthn.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynonex.gwn.R;
import com.cynonex.gwn.databinding.WebAuthnNfcFragmentBinding;
import com.yubico.yubikit.android.transport.nfc.NfcConfiguration;
import com.yubico.yubikit.android.transport.nfc.NfcNotAvailable;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebAuthnNfcFragment extends WebAuthnTransportsBaseFragment<WebAuthnNfcFragmentBinding>
        implements View.OnClickListener {
    private static final Logger LOGGER = LoggerFactory.getLogger("WebAuthnNfcFragment");

    /**
     * The keys match those that WebAuthnTransportsBaseFragment.parseArgs and the action read. The
     * list is copied because putStringArrayList needs an ArrayList.
     */
    public static WebAuthnNfcFragment newInstance(String model, List<String> supportedTransports) {
        Bundle args = new Bundle();
        ArrayList<String> list = new ArrayList<>(supportedTransports);
        args.putStringArrayList("supported_transport", list);
        args.putString("model", model);
        WebAuthnNfcFragment fragment = new WebAuthnNfcFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOGGER.info("");
        mBinding.subtitleTextView.setText(R.string.fido_nfc_prompt_body);
        mBinding.titleTextView.setText(R.string.fido_nfc_title);

        mBinding.waitingLayout.setVisibility(View.VISIBLE);
        mBinding.switchTransportsButton.setOnClickListener(this);
        setupSwitchTransportsVisible(true);
    }

    private void setupSwitchTransportsVisible(boolean visible) {
        // With transports [NFC, USB] and visible true the row shows. With only [NFC] it becomes
        // INVISIBLE, so it keeps its space in the layout.
        boolean realVisible = mSupportedTransports.size() > 1 && visible;
        LOGGER.info("visible: " + realVisible);
        mBinding.switchTransportsLayout.setVisibility(realVisible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == mBinding.switchTransportsButton) {
            // Back pops this screen's back-stack entry and shows the selection screen again.
            mContext.onBackPressed();
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        try {
            // UI changes in the discovery callback are posted with runOnUiThread, and the action
            // runs in the callback itself.
            mYubiKit.startNfcDiscovery(new NfcConfiguration(), mContext, device -> {
                onYubiKeyDevice(device, () -> {
                    LOGGER.info("");
                    mContext.runOnUiThread(() -> {
                        mBinding.subtitleTextView.setVisibility(View.INVISIBLE);
                        mBinding.titleTextView.setText(R.string.fido_remove_security_key);
                        setupSwitchTransportsVisible(false);
                    });
                    // The wait for removal comes after every run. If the action returned
                    // RESULT_CONTINUE, finishIfDone leaves the screen open, so another tap can
                    // carry on.
                    device.remove(this::finishIfDone);
                });
            });
        } catch (NfcNotAvailable e) {
            // If NFC is unavailable, the error is only logged and the screen stays on its waiting
            // prompt.
            LOGGER.error("nfc disabled: " + e.isDisabled(), e);
        }
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Discovery stops whenever the screen leaves the foreground and starts again in
        // onFragmentResume.
        mYubiKit.stopNfcDiscovery(mContext);
    }

    @Override
    protected void remindContinue() {
        super.remindContinue();
        LOGGER.info("");
        // This brings back the first NFC prompt after a continue result hid the subtitle.
        mBinding.subtitleTextView.setVisibility(View.VISIBLE);
        mBinding.titleTextView.setText(R.string.fido_nfc_title);
        setupSwitchTransportsVisible(true);
    }

    @Override
    protected void remindTapKey() {
        super.remindTapKey();
        LOGGER.info("");
        // The generic security-key label goes into the same wait-confirm text that the USB screen
        // uses.
        final String type = mContext.getString(R.string.fido_security_key);
        final String text = mContext.getString(R.string.fido_transport_usb_wait_confirm_body, type);
        mBinding.subtitleTextView.setVisibility(View.VISIBLE);
        mBinding.titleTextView.setText(text);
        setupSwitchTransportsVisible(true);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.web_authn_nfc_fragment;
    }
}
