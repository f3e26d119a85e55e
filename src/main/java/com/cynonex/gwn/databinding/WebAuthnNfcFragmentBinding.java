/*
 * Holds the views of the NFC WebAuthn layout, each looked up once by id on the root when the
 * binding is built; there are no variables, so these references are all it offers.
 */
package com.cynonex.gwn.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cynonex.gwn.R;

/**
 * Binding of layout/web_authn_nfc_fragment, as the data-binding compiler writes it.
 */
public class WebAuthnNfcFragmentBinding extends PlainViewDataBinding {
    public final TextView titleTextView;
    public final TextView subtitleTextView;
    public final View waitingLayout;
    public final View switchTransportsLayout;
    public final Button switchTransportsButton;

    /**
     * findViewById returns null for an id missing from the layout, so a field here is null if the
     * layout drops that view.
     */
    public WebAuthnNfcFragmentBinding(Object bindingComponent, View root) {
        super(bindingComponent, root);
        titleTextView = root.findViewById(R.id.title_text_view);
        subtitleTextView = root.findViewById(R.id.subtitle_text_view);
        waitingLayout = root.findViewById(R.id.waiting_layout);
        switchTransportsLayout = root.findViewById(R.id.switch_transports_layout);
        switchTransportsButton = root.findViewById(R.id.switch_transports_button);
    }
}
