/*
 * Lets the user pick NFC or USB from the transports passed in, then adds the matching transport
 * screen to the host activity with the model string. Before opening a screen it checks that the
 * radio is on. With NFC off it shows a toast and opens the system NFC settings, and coming back
 * with request code 1001 opens the NFC screen if NFC is now on. With OTG off it only shows a
 * toast.
 */
package com.cynonex.utils.webauthn.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynonex.gwn.databinding.WebAuthnSelectionFragmentBinding;
import com.cynonex.utils.StatusBarUtils;
import com.cynonex.utils.webauthn.BaseBindingFragment;
import com.cynonex.utils.webauthn.TransportsType;
import com.cynonex.utils.webauthn.utils.WebAuthnUtils;
import com.taobao.weex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebAuthnSelectionFragment extends BaseBindingFragment<WebAuthnSelectionFragmentBinding>
        implements View.OnClickListener {
    private static final Logger LOGGER = LoggerFactory.getLogger("WebAuthnSelectionFragment");

    private String mModel;
    private List<String> mSupportedTransports;

    public static WebAuthnSelectionFragment newInstance(String model, List<String> transports) {
        Bundle args = new Bundle();
        args.putString("model", model);
        ArrayList<String> list = new ArrayList<>(transports);
        args.putStringArrayList("supported_transport", list);

        WebAuthnSelectionFragment fragment = new WebAuthnSelectionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parseArgs();
        setupStatusBar();
        // Buttons for transports not in the list are GONE, so they take no space.
        mBinding.nfcButton.setVisibility(supportNfc() ? View.VISIBLE : View.GONE);
        mBinding.nfcButton.setOnClickListener(this);
        mBinding.usbButton.setVisibility(supportUsb() ? View.VISIBLE : View.GONE);
        mBinding.usbButton.setOnClickListener(this);
    }

    private boolean supportNfc() {
        return mSupportedTransports.contains(TransportsType.NFC.name());
    }

    private boolean supportUsb() {
        return mSupportedTransports.contains(TransportsType.USB.name());
    }

    private void parseArgs() {
        Bundle args = requireArguments();
        mModel = args.getString("model");
        // A missing list becomes empty, so the contains checks cannot hit null and both buttons
        // are hidden.
        mSupportedTransports = args.getStringArrayList("supported_transport");
        if (mSupportedTransports == null) {
            mSupportedTransports = Collections.emptyList();
        }
    }

    private void setupStatusBar() {
        // The status_bar_view id comes from the imported R class, while strings and the layout use
        // com.cynonex.gwn.R by full name.
        View view = findViewById(R.id.status_bar_view);
        StatusBarUtils.setStatusBar(mContext, view, false);
    }

    @Override
    public void onClick(View v) {
        if (v == mBinding.nfcButton) {
            if (!WebAuthnUtils.isNfcEnabled()) {
                Toast.makeText(mContext, com.cynonex.gwn.R.string.fido_nfc_enabled_tip, Toast.LENGTH_LONG).show();

                try {
                    String action;
                    // On Android 10 (Q) and later the NFC settings panel is opened. Earlier
                    // versions open the full NFC settings screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        action = Settings.Panel.ACTION_NFC;
                    } else {
                        action = Settings.ACTION_NFC_SETTINGS;
                    }

                    Intent intent = new Intent(action);
                    // Request code 1001 is matched in onActivityResult to reopen the flow.
                    startActivityForResult(intent, 1001);
                } catch (Exception e) {
                    // If no activity handles the settings action, the error is only logged and the
                    // toast is all the user sees.
                    LOGGER.error("", e);
                }
                return;
            }
            openNfcFragment();

        } else if (v == mBinding.usbButton) {
            if (!WebAuthnUtils.isOtgEnabled()) {
                Toast.makeText(mContext, com.cynonex.gwn.R.string.fido_otg_enabled_tip, Toast.LENGTH_LONG).show();
                return;
            }

            WebAuthnUsbFragment fragment = WebAuthnUsbFragment.newInstance(mModel, mSupportedTransports);
            // The screen opens only when the host is WebAuthnActivity; otherwise the click does
            // nothing.
            if (mContext instanceof WebAuthnActivity) {
                ((WebAuthnActivity) mContext).addFragment(fragment);
            }
        }
    }

    private void openNfcFragment() {
        WebAuthnNfcFragment fragment = WebAuthnNfcFragment.newInstance(mModel, mSupportedTransports);
        if (mContext instanceof WebAuthnActivity) {
            ((WebAuthnActivity) mContext).addFragment(fragment);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOGGER.info("requestCode: " + requestCode + ", resultCode: " + resultCode);
        // The resultCode is ignored; only the current NFC state decides. So a cancelled settings
        // screen with NFC now on still opens the NFC screen.
        if (requestCode == 1001) {
            if (WebAuthnUtils.isNfcEnabled()) {
                openNfcFragment();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected int getLayoutRes() {
        return com.cynonex.gwn.R.layout.web_authn_selection_fragment;
    }
}
