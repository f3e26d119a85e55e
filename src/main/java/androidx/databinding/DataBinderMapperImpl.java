/*
 * Maps a layout resource id to its binding: the single-view getDataBinder compares the id with
 * each of the app's three layouts in turn and builds that layout's binding on the given root view.
 * Every other lookup returns null or 0, so multi-root layouts, tags and BR ids have no entry.
 */
package androidx.databinding;

import android.view.View;

import com.cynonex.gwn.R;
import com.cynonex.gwn.databinding.WebAuthnNfcFragmentBinding;
import com.cynonex.gwn.databinding.WebAuthnSelectionFragmentBinding;
import com.cynonex.gwn.databinding.WebAuthnUsbFragmentBinding;

/**
 * The app's binding mapper, as the data-binding compiler writes it: DataBindingUtil finds the
 * binding of a layout through it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.web_authn_selection_fragment) {
            return new WebAuthnSelectionFragmentBinding(component, view);
        } else if (layoutId == R.layout.web_authn_nfc_fragment) {
            return new WebAuthnNfcFragmentBinding(component, view);
        } else if (layoutId == R.layout.web_authn_usb_fragment) {
            return new WebAuthnUsbFragmentBinding(component, view);
        }
        // Null for any other layout id, so DataBindingUtil gets no binding for it.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // No layout is mapped for multiple root views, so this is null for every id.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        return null;
    }
}
