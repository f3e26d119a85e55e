/*
 * The splash is a full-size TextView added at construction; addView is overridden so every later
 * child goes beneath it, keeping it on top in drawing order. removeSplash removes the view and
 * clears the field, after which addView behaves as in FrameLayout.
 */
package com.cynonex.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A FrameLayout that shows a splash over whatever is added to it until removeSplash() takes the
 * splash away.
 */
public class SplashFrameLayout extends FrameLayout {

    private View mSplashView;

    public SplashFrameLayout(Context context) {
        super(context);
        TextView splash = new TextView(context);
        splash.setText("GWN");
        splash.setTextColor(Color.WHITE);
        splash.setTextSize(32);
        splash.setGravity(Gravity.CENTER);
        splash.setBackgroundColor(Color.rgb(0x0D, 0x47, 0xA1));
        mSplashView = splash;
        // FrameLayout's addView is called directly so the splash goes in last, the top of the
        // drawing order.
        super.addView(splash, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Views added while the splash shows go below it.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (mSplashView != null) {
            int splashIndex = indexOfChild(mSplashView);
            // Example: with children [A, splash], splashIndex is 1; an index of -1 or 5 becomes 1,
            // giving [A, B, splash], while index 0 stays, giving [B, A, splash].
            if (index < 0 || index > splashIndex) {
                index = splashIndex;
            }
        }
        super.addView(child, index, params);
    }

    public void removeSplash() {
        if (mSplashView != null) {
            removeView(mSplashView);
            // Clearing the field stops addView from looking for the removed splash.
            mSplashView = null;
        }
    }
}
