/*
 * Tracks whether a fragment is really visible to the user and reports changes through three
 * overridable hooks. It combines the fragment's hidden state, its user-visible hint, its resume
 * and pause callbacks, and the visibility of a parent of the same base type. Every path ends in
 * dispatchUserVisibleHint, which keeps one current-state flag so a hook fires only on a real
 * change, and which pushes each change down to child fragments of this type. The layout is
 * inflated once and cached in mRootView for findViewById.
 */
package com.cynonex.utils.sso;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseFragment extends Fragment {

    private static final Logger LOGGER = LoggerFactory.getLogger(BaseFragment.class.getSimpleName());

    protected abstract int getLayoutRes();

    /**
     * Set in onAttach by casting the context, so the fragment must be attached to an Activity or
     * the cast throws.
     */
    protected Activity mContext;
    protected View mRootView;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = (Activity) context;
    }

    @SuppressWarnings("unchecked")
    public final <T extends View> T findViewById(int viewId) {
        if (viewId == View.NO_ID || mRootView == null) {
            return null;
        }

        return mRootView.findViewById(viewId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The background comes from the overridable colour. Making the root focusable and
        // clickable lets it take touches, so they do not reach views behind the fragment.
        final View rootView = inflateView(inflater, container);
        rootView.setBackgroundColor(getRootViewBgColor());
        rootView.setFocusable(true);
        rootView.setClickable(true);
        return rootView;
    }

    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        // Inflated only once. The cached view is also returned when onCreateView runs again after
        // onDestroyView, because mRootView is not cleared there.
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutRes(), container, false);
        }
        return mRootView;
    }

    protected int getRootViewBgColor() {
        return Color.WHITE;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first visible dispatch happens here rather than in onResume, which skips while
        // mIsFirstVisible is still true.
        mIsViewCreated = true;
        if (!isHidden() && getUserVisibleHint()) {
            dispatchUserVisibleHint(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists, only the hint is stored, and the later onActivityCreated check
        // reads it. After that, a dispatch happens only when the hint differs from the current
        // state.
        if (mIsViewCreated) {
            if (isVisibleToUser && !mCurrentVisibleState) {
                dispatchUserVisibleHint(true);
            } else if (!isVisibleToUser && mCurrentVisibleState) {
                dispatchUserVisibleHint(false);
            }
        }
    }

    public boolean isViewCreated() {
        return mIsViewCreated;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dispatchUserVisibleHint(!hidden);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Until the first visible dispatch has run, resuming leaves it to onActivityCreated, so
        // onFragmentFirstVisible is not raised twice.
        if (mIsFirstVisible) {
            return;
        }

        if (!isHidden() && !mCurrentVisibleState && getUserVisibleHint()) {
            dispatchUserVisibleHint(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mCurrentVisibleState && getUserVisibleHint()) {
            dispatchUserVisibleHint(false);
        }
    }

    private boolean mIsFirstVisible = true;
    private boolean mIsViewCreated = false;
    private boolean mCurrentVisibleState = false;

    private void dispatchUserVisibleHint(boolean isVisible) {
        // A child cannot become visible while its parent of this type is invisible, but hiding
        // always goes through.
        if (isVisible && isParentInvisible()) {
            return;
        }

        if (!isAdded()) {
            return;
        }

        if (mCurrentVisibleState == isVisible) {
            return;
        }

        // The flag is set before the hooks and the child dispatch so that children calling
        // isParentInvisible already see this fragment as visible. Otherwise they would return
        // early.
        mCurrentVisibleState = isVisible;

        // Order matters: on show, this fragment resumes before its children; on hide, the children
        // pause first. For example, unhiding a fragment for the first time calls
        // onFragmentFirstVisible, then onFragmentResume, then the children.
        if (isVisible) {
            if (mIsFirstVisible) {
                mIsFirstVisible = false;
                onFragmentFirstVisible();
            }
            onFragmentResume();
            dispatchChildVisibleState(true);
        } else {
            dispatchChildVisibleState(false);
            onFragmentPause();
        }
    }

    /**
     * 是否是父fragment是否是不可见的
     */
    private boolean isParentInvisible() {
        // Only a parent of this base type counts. No parent, or a parent of another fragment type,
        // is treated as visible.
        Fragment parentFragment = getParentFragment();
        return parentFragment instanceof BaseFragment && !((BaseFragment) parentFragment).isSupportVisible();
    }

    /**
     * 该Fragment是否真的可见
     */
    public boolean isSupportVisible() {
        return mCurrentVisibleState;
    }

    /**
     * 当前的可见状态事件传递给子Fragment
     */
    private void dispatchChildVisibleState(boolean visible) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        List<Fragment> fragments = childFragmentManager.getFragments();
        if (fragments.isEmpty()) {
            return;
        }

        for (Fragment child : fragments) {
            if (!(child instanceof BaseFragment)) {
                continue;
            }

            BaseFragment baseFragment = (BaseFragment) child;
            // Hidden children, children whose hint is false, and children without a created view
            // keep their own state.
            if (!child.isHidden() && child.getUserVisibleHint() && baseFragment.isViewCreated()) {
                baseFragment.dispatchUserVisibleHint(visible);
            }
        }
    }

    public void onFragmentFirstVisible() {
    }

    public void onFragmentResume() {
    }

    public void onFragmentPause() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resetting mIsFirstVisible makes onFragmentFirstVisible fire again after the view is
        // recreated.
        mIsViewCreated = false;
        mIsFirstVisible = true;
    }
}
