/*
 * Inflates the fragment's layout from getLayoutRes() through data binding, keeps the generated
 * binding in mBinding and its root in mRootView, and returns that root to BaseFragment.
 */
package com.cynonex.utils.webauthn;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cynonex.utils.sso.BaseFragment;

public abstract class BaseBindingFragment <B extends ViewDataBinding> extends BaseFragment {
    protected B mBinding;

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        // Passing false leaves the inflated view unattached to container.
        mBinding = DataBindingUtil.inflate(inflater, getLayoutRes(), container, false);
        mRootView = mBinding.getRoot();
        return mRootView;
    }

}
