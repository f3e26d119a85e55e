package com.cynonex.gwn.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * What the app's bindings share: layouts with ids only, so there are no variables, observed fields
 * or pending bindings.
 */
abstract class PlainViewDataBinding extends ViewDataBinding {

    PlainViewDataBinding(Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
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
