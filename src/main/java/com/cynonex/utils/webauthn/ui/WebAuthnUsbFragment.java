/*
 * Watches for USB security keys from view creation until view destruction. It runs the shared
 * action on each attached key and finishes the activity once a final result is recorded. It counts
 * open devices so the waiting layout comes back only when the last one closes. The tap layout
 * shows the key's product name when it attaches, and a generic label when the key asks for touch.
 * The switch button returns to the selection screen.
 */
package com.cynonex.utils.webauthn.ui;

import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynonex.gwn.R;
import com.cynonex.gwn.databinding.WebAuthnUsbFragmentBinding;
import com.yubico.yubikit.android.transport.usb.UsbConfiguration;
import com.yubico.yubikit.android.transport.usb.UsbYubiKeyDevice;
import com.yubico.yubikit.core.YubiKeyDevice;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebAuthnUsbFragment extends WebAuthnTransportsBaseFragment<WebAuthnUsbFragmentBinding>
        implements View.OnClickListener {
    private static final Logger LOGGER = LoggerFactory.getLogger("WebAuthnUsbFragment");
    /**
     * With two keys attached and one closed the count is 1 and nothing changes. When the second
     * closes it reaches 0 and the waiting layout shows.
     */
    private int mUsbSessionCounter = 0;

    public static WebAuthnUsbFragment newInstance(String model, List<String> supportedTransports) {
        Bundle args = new Bundle();
        ArrayList<String> list = new ArrayList<>(supportedTransports);
        args.putStringArrayList("supported_transport", list);
        args.putString("model", model);
        WebAuthnUsbFragment fragment = new WebAuthnUsbFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOGGER.info("");
        showWaitingLayout();

        // Discovery starts here, not on resume, and stops in onDestroyView, so it keeps running
        // while the screen is paused.
        mYubiKit.startUsbDiscovery(new UsbConfiguration(), device -> {
            mUsbSessionCounter++;
            LOGGER.info("deviceAttached: count: " + mUsbSessionCounter);
            device.setOnClosed(() -> {
                mUsbSessionCounter--;
                LOGGER.info("deviceRemoved: count: " + mUsbSessionCounter);
                if (mUsbSessionCounter == 0) {
                    mContext.runOnUiThread(this::showWaitingLayout);
                }
            });

            // The tap layout is posted to the UI thread, and the action starts right away.
            // finishIfDone then closes the activity only after a final result.
            mContext.runOnUiThread(() -> showTapLayout(device));
            onYubiKeyDevice(device, this::finishIfDone);
        });

        mBinding.switchTransportsButton.setOnClickListener(this);
        setupSwitchTransportsVisible();
    }

    private void setupSwitchTransportsVisible() {
        // The same rule as on the NFC screen: the row shows only when more than one transport is
        // supported.
        boolean visible = mSupportedTransports.size() > 1;
        mBinding.switchTransportsLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void showWaitingLayout() {
        LOGGER.info("");
        mBinding.waitingLayout.setVisibility(View.VISIBLE);
        mBinding.tapLayout.setVisibility(View.GONE);
    }

    private void showTapLayout(YubiKeyDevice yubiKeyDevice) {
        String type = mContext.getString(R.string.fido_security_key);
        // A UsbYubiKeyDevice shows its product name. Any other device, including the null passed
        // from remindTapKey, keeps the generic label.
        if (yubiKeyDevice instanceof UsbYubiKeyDevice) {
            UsbYubiKeyDevice device = (UsbYubiKeyDevice) yubiKeyDevice;
            UsbDevice usbDevice = device.getUsbDevice();
            LOGGER.info("device: " + usbDevice);
            type = usbDevice.getProductName();
        } else {
            LOGGER.info("device: " + yubiKeyDevice);
        }
        String text = mContext.getString(R.string.fido_transport_usb_wait_confirm_body, type);
        mBinding.tapTextView.setText(text);
        mBinding.waitingLayout.setVisibility(View.GONE);
        mBinding.tapLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == mBinding.switchTransportsButton) {
            mContext.onBackPressed();
        }
    }

    @Override
    protected void remindContinue() {
        super.remindContinue();
        LOGGER.info("");
        // The base already calls this on the UI thread, so this post only defers the layout
        // change.
        mContext.runOnUiThread(this::showWaitingLayout);
    }

    @Override
    protected void remindTapKey() {
        super.remindTapKey();
        LOGGER.info("");
        // Passing null shows the generic security-key label.
        showTapLayout(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LOGGER.info("");
        // Discovery stops when the view goes away, for example after back to the selection screen.
        mYubiKit.stopUsbDiscovery();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.web_authn_usb_fragment;
    }
}
