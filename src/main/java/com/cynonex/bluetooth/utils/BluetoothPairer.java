/*
 * Starts bonding with one remote device at a time and reports the outcome to a listener. The
 * constructor registers a receiver for bond-state broadcasts, and startPair stores the request in
 * mParams and asks the device to bond. Later broadcasts are matched to that pending request by
 * address. Intermediate bonding is ignored, the final state is reported, and the request is then
 * cleared. Rejections that happen before bonding starts are reported at once and also clear the
 * request. destroy drops the listener and unregisters the receiver.
 */
package com.cynonex.bluetooth.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.cynonex.bluetooth.NativeBluetoothModule;
import com.cynonex.bluetooth.model.PairBtParams;
import com.cynonex.utils.CtxHolder;

public class BluetoothPairer {

    public static final String TAG = BluetoothPairer.class.getSimpleName();

    /**
     * Every callback is a default no-op, so implementers override only what they need; paired is
     * true only together with CODE_SUCCESS.
     */
    public interface InnerListener {
        default void onPairResult(BluetoothPairer bluetoothPairer, PairBtParams params, boolean paired, int result, String err) {}
    }

    private final BluetoothAdapter mBluetoothAdapter;

    private InnerListener mListener;
    private BluetoothReceiver mReceiver;
    /**
     * The single pending request; non-null means a bond attempt is in flight, and it is reset to
     * null after a final result or an immediate failure.
     */
    private PairBtParams mParams;

    /**
     * Registers the receiver immediately, so each instance holds a broadcast registration until
     * destroy is called.
     */
    public BluetoothPairer() {
        BluetoothManager bluetoothManager = (BluetoothManager) CtxHolder.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        registerReceiver();
    }

    /**
     * The listener is cleared before unregistering, so no result is delivered after this call.
     */
    public void destroy() {
        mListener = null;
        unregisterReceiver();
    }

    public InnerListener getListener() {
        return mListener;
    }

    public void setListener(InnerListener listener) {
        mListener = listener;
    }

    public PairBtParams getParams() {
        return mParams;
    }

    /**
     * A second call while a request is pending is rejected with CODE_PARAMS_ERROR for the new
     * params, and the pending request is kept.
     */
    public void startPair(PairBtParams params) {
        if (mParams != null) {
            if (mListener != null) {
                mListener.onPairResult(this, params, false, NativeBluetoothModule.CODE_PARAMS_ERROR, "params error");
            }
            return;
        }
        // Stored before bonding starts so that onBondStateChanged can match the outcome broadcast
        // against this address.
        mParams = params;

        boolean success = doPair(mParams);
        if (success) {
            return;
        }

        // doPair has already notified the listener of the failure; clearing here lets the next
        // startPair be accepted.
        mParams = null;
    }

    /**
     * Returns true only when createBond accepted the request, in which case the result arrives
     * later through onBondStateChanged; every false return has already notified the listener.
     */
    private boolean doPair(PairBtParams params) {
        // Get the BluetoothDevice object
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(params.getBtAddress());

        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            Log.i(TAG, "startPair: already bonded");
            if (mListener != null) {
                mListener.onPairResult(this, params, false, NativeBluetoothModule.CODE_ALREADY_BOND, "already bonded");
            }
            return false;
        } else if (device.getBondState() == BluetoothDevice.BOND_BONDING) {
            Log.i(TAG, "startPair: in bonding");
            if (mListener != null) {
                mListener.onPairResult(this, params, false, NativeBluetoothModule.CODE_IN_BONDING, "in bonding");
            }
            return false;
        }

        // True means bonding was started, not that it succeeded; the outcome comes from the
        // bond-state broadcast.
        boolean success = device.createBond();
        if (!success) {
            Log.i(TAG, "startPair: can't bond");
            if (mListener != null) {
                mListener.onPairResult(this, params, false, NativeBluetoothModule.CODE_FAILED, "failed");
            }
            return false;
        }
        return true;
    }

    /**
     * A missing state extra defaults to BluetoothDevice.ERROR, which falls through to the failure
     * branch below.
     */
    private void onBondStateChanged(Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
        if (device == null) return;
        Log.i(TAG, "onReceive: device: " + device.getName() + ", address: " + device.getAddress() +
                ", bond state: " + BluetoothUtils.bondStateToString(bondState));
        // Broadcasts arrive for every device, so they are dropped when nothing is pending or the
        // address differs from the pending one.
        if (mParams == null) return;
        if (!TextUtils.equals(device.getAddress(), mParams.getBtAddress())) return;
        boolean paired;
        int result;
        String err = null;
        if (bondState == BluetoothDevice.BOND_BONDED) {
            paired = true;
            result = NativeBluetoothModule.CODE_SUCCESS;
        } else if (bondState == BluetoothDevice.BOND_BONDING) {
            // Bonding is an intermediate step; returning without clearing mParams keeps the later
            // final broadcast matchable.
            return;
        } else {
            // Any other state, such as BOND_NONE after a bonding attempt, is reported as
            // CODE_FAILED.
            paired = false;
            result = NativeBluetoothModule.CODE_FAILED;
        }
        // err stays null for both success and failure here.
        if (mListener != null) mListener.onPairResult(this, mParams, paired, result, err);

        mParams = null;
    }

    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if (action == null) return;
            Log.i(TAG, "onReceive: " + action);
            switch (action) {
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED: {
                    onBondStateChanged(intent);
                    break;
                }
            }
        }
    }

    private void unregisterReceiver() {
        // mReceiver being null marks "not registered", which makes this and registerReceiver safe
        // to call repeatedly.
        if (mReceiver == null) return;
        Context context = CtxHolder.getContext();
        if (context == null) return;
        context.unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    private void registerReceiver() {
        // Registration is skipped when no context is available, and mReceiver then stays null.
        if (mReceiver != null) return;
        Context context = CtxHolder.getContext();
        if (context == null) return;

        mReceiver = new BluetoothReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        context.registerReceiver(mReceiver, filter);
    }

}
