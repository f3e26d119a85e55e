package com.cynonex.gwn.databinding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

import com.cynonex.gwn.R;

/**
 * Binding of layout/web_authn_selection_fragment, as the data-binding compiler writes it.
 */
public class WebAuthnSelectionFragmentBinding extends ViewDataBinding {
    public final Button nfcButton;
    public final Button usbButton;

    public WebAuthnSelectionFragmentBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
        nfcButton = root.findViewById(R.id.nfc_button);
        usbButton = root.findViewById(R.id.usb_button);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }
}
