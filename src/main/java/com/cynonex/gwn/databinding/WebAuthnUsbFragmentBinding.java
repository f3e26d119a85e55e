/*
 * Holds the views of the USB WebAuthn layout, each found by id on the root once when the binding
 * is built.
 */
package com.cynonex.gwn.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynonex.gwn.R;

/**
 * Binding of layout/web_authn_usb_fragment, as the data-binding compiler writes it.
 */
public class WebAuthnUsbFragmentBinding extends PlainViewDataBinding {
    public final TextView tapTextView;
    public final View waitingLayout;
    public final View tapLayout;
    public final View switchTransportsLayout;
    public final Button switchTransportsButton;

    /**
     * waiting_layout and the switch_transports ids also appear in the NFC layout; each lookup
     * searches only this root, so the two bindings never share a view.
     */
    public WebAuthnUsbFragmentBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        tapTextView = root.findViewById(R.id.tap_text_view);
        waitingLayout = root.findViewById(R.id.waiting_layout);
        tapLayout = root.findViewById(R.id.tap_layout);
        switchTransportsLayout = root.findViewById(R.id.switch_transports_layout);
        switchTransportsButton = root.findViewById(R.id.switch_transports_button);
    }
}
