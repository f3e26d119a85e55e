/*
 * Hosts the security-key flow. On first creation it checks which transports the phone supports and
 * shows the selection screen with the "model" extra and that list. Later screens are stacked on
 * top through addFragment with back-stack entries, so back returns to the screen below. The
 * fragments set the activity result, and this class only logs results it receives.
 */
package com.cynonex.utils.webauthn.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.nfc.NfcAdapter;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.cynonex.gwn.R;
import com.cynonex.utils.webauthn.TransportsType;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebAuthnActivity extends AppCompatActivity {
    private static final Logger LOGGER = LoggerFactory.getLogger("WebAuthnActivityLog");

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_authn_activity);

        Intent intent = getIntent();
        // A missing intent leaves no model to pass on, so the screen closes at once.
        if (intent == null) {
            finish();
            return;
        }

        // After a configuration change the fragment manager restores the screens that were open.
        if (savedInstanceState != null) {
            return;
        }

        // NFC is listed before USB. If neither is supported, the list is empty and the selection
        // screen shows no buttons.
        List<String> transports = new ArrayList<>();
        if (supportNfc()) {
            transports.add(TransportsType.NFC.name());
        }
        if (supportUsb()) {
            transports.add(TransportsType.USB.name());
        }

        WebAuthnSelectionFragment fragment = WebAuthnSelectionFragment.newInstance(
                intent.getStringExtra("model"), transports);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container_layout, fragment);
        // The first screen goes on without a back-stack entry, so pressing back there leaves the
        // activity. Because state loss is allowed, the commit does not throw after state was
        // saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * NFC counts as supported whenever an adapter exists, even a disabled one. Whether it is
     * enabled is checked later on the selection screen.
     */
    private boolean supportNfc() {
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        if (nfcAdapter != null) {
            return true;
        }
        return false;
    }

    /**
     * USB needs both the USB host system feature and a UsbManager service.
     */
    private boolean supportUsb() {
        // 检测设备是否支持USB Host模式
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST)) {
            return false;
        }
        // 获取UsbManager实例
        UsbManager usbManager = ContextCompat.getSystemService(this, UsbManager.class);
        if (usbManager == null) {
            return false;
        }
        return true;
    }

    public void addFragment(Fragment fragment) {
        /* Add the fragment to frameLayout */
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container_layout, fragment);
        // Screens are added, not replaced, and each gets a back-stack entry named after its class.
        // Popping one therefore shows the selection screen again.
        ft.addToBackStack(fragment.getClass().getSimpleName());
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is only logged here; nothing acts on it.
        LOGGER.info("requestCode: " + requestCode + ", resultCode: " + resultCode);
    }
}
