/*
 * Fills itself with a barcode scanner view that decodes continuously and relays each decoded text,
 * or a camera failure, to its single ScanResultListener. The camera runs only while the view is
 * attached and camera permission is granted. Attaching registers for language updates, refreshes
 * the status text and either resumes the camera or reports failure; detaching unregisters and
 * pauses it. The status text is chosen on each refresh from the current permission state.
 */
package com.cynonex.gwn.scan;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cynonex.utils.multilanguage.MultiLanguageUtils;
import com.cynonex.utils.multilanguage.StringsUpdateListener;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CameraPreview;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.Collections;

/**
 * FrameLayout host for ScanComponent: the camera preview of a barcode scanner with the scan tip
 * over it. Its four constructors match FrameLayout's, and it holds a single result listener.
 */
public class ScanLayout extends FrameLayout implements StringsUpdateListener, CameraPreview.StateListener {
    public static final String TAG = ScanLayout.class.getSimpleName();

    private ScanResultListener mListener;
    private DecoratedBarcodeView mBarcodeView;

    public ScanLayout(Context context) {
        super(context);
        init(context);
    }

    public ScanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ScanLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public ScanLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Runs from every constructor, so the scanner view, state listener and continuous decoding
     * exist however the layout is created.
     */
    private void init(Context context) {
        mBarcodeView = new DecoratedBarcodeView(context);
        addView(mBarcodeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Registering for camera state lets cameraError report failures to the listener.
        mBarcodeView.getBarcodeView().addStateListener(this);
        // Continuous decoding keeps delivering results while the camera runs, so one code held in
        // view can be reported more than once.
        mBarcodeView.decodeContinuous(this::onBarcodeResult);
        // Setting the status text at construction shows a tip before the first attach.
        onStringsUpdate();
    }

    private boolean hasCameraPermission() {
        // Checked on each call, so a permission granted while the app runs takes effect at the
        // next refresh or attach.
        return getContext().checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Each decoded barcode goes to the listener as a list of its text.
     */
    void onBarcodeResult(BarcodeResult result) {
        if (mListener != null) {
            mListener.onScanSuccess(Collections.singletonList(result.getText()));
        }
    }

    @Override
    public void onStringsUpdate() {
        // Shows the scan tip when permission is granted, otherwise the no-permission message, both
        // looked up through MultiLanguageUtils by key.
        mBarcodeView.setStatusText(MultiLanguageUtils.getString(hasCameraPermission()
                ? MultiLanguageUtils.KEY_SCAN_TIP : MultiLanguageUtils.KEY_NO_SCAN_PERMISSION));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        MultiLanguageUtils.addListener(this);
        onStringsUpdate();
        // Without permission the camera is never resumed and the listener, if set, gets
        // onScanFailed instead.
        if (hasCameraPermission()) {
            mBarcodeView.resume();
        } else if (mListener != null) {
            mListener.onScanFailed();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering stops string updates from reaching a detached view; pausing releases the
        // camera started at attach.
        MultiLanguageUtils.removeListener(this);
        mBarcodeView.pause();
        super.onDetachedFromWindow();
    }

    @Override
    public void cameraError(Exception error) {
        if (mListener != null) {
            mListener.onScanFailed();
        }
    }

    /**
     * The remaining preview and camera state callbacks need no handling here.
     */
    @Override
    public void previewSized() {
    }

    @Override
    public void previewStarted() {
    }

    @Override
    public void previewStopped() {
    }

    @Override
    public void cameraClosed() {
    }

    public void setListener(ScanResultListener listener) {
        mListener = listener;
    }
}
