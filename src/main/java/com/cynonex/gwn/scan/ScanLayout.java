package com.cynonex.gwn.scan;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout host for ScanComponent. Its four constructors match FrameLayout's, and it holds a
 * single result listener.
 */
public class ScanLayout extends FrameLayout {
    public static final String TAG = ScanLayout.class.getSimpleName();

    private ScanResultListener mListener;

    public ScanLayout(Context context) {
        super(context);
    }

    public ScanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScanLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only one listener is kept. A later call replaces the earlier one.
     */
    public void setListener(ScanResultListener listener) {
        mListener = listener;
    }
}
