/*
 * Holds the NFC and USB buttons of the selection layout, found by id on the root once, at
 * construction.
 */
package com.cynonex.gwn.databinding;

import android.view.View;
import android.widget.Button;

import com.cynonex.gwn.R;

/**
 * Binding of layout/web_authn_selection_fragment, as the data-binding compiler writes it.
 */
public class WebAuthnSelectionFragmentBinding extends PlainViewDataBinding {
    public final Button nfcButton;
    public final Button usbButton;

    public WebAuthnSelectionFragmentBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        nfcButton = root.findViewById(R.id.nfc_button);
        usbButton = root.findViewById(R.id.usb_button);
    }
}
