/*
 * Runs classic Bluetooth discovery and forwards the devices it finds to a listener. mScanStatus
 * goes from IDLE to SCANNING on start, then to CANCELING on stop or timeout, and back to IDLE when
 * the discovery-finished broadcast arrives or the start fails. A MSG_STOP message posted to the
 * main looper ends a scan after 30 seconds. Every status change is pushed to the listener through
 * onStatusChanged. destroy clears the listener, stops the scan, removes pending messages and
 * unregisters the receiver.
 */
package com.cynonex.bluetooth.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cynonex.bluetooth.enumclass.ScanStatus;
import com.cynonex.utils.CtxHolder;

public class BluetoothScanner implements Handler.Callback {

    public static final String TAG = BluetoothScanner.class.getSimpleName();

    /**
     * Message code for the scan timeout posted by startScan.
     */
    public static final int MSG_STOP = 10;

    public interface InnerListener {
        default void onStatusChanged(BluetoothScanner bluetoothScanner, ScanStatus scanStatus) {}
        default void onFindBluetoothDevice(BluetoothScanner bluetoothScanner, BluetoothDevice device) {}
    }

    private final BluetoothAdapter mBluetoothAdapter;
    /**
     * Bound to the main looper with this as the callback, so the timeout's stopScan runs on the
     * main thread.
     */
    private final Handler mHandler;

    private InnerListener mListener;
    private BluetoothReceiver mReceiver;
    /**
     * 定义个变量记录扫描状态，防止重复操作
     */
    private ScanStatus mScanStatus = ScanStatus.IDLE;

    public BluetoothScanner() {
        BluetoothManager bluetoothManager = (BluetoothManager) CtxHolder.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        mHandler = new Handler(Looper.getMainLooper(), this);
        registerReceiver();
    }

    public InnerListener getListener() {
        return mListener;
    }

    public void setListener(InnerListener listener) {
        mListener = listener;
    }

    public void destroy() {
        // Cleared first, so the CANCELING change made by stopScan below is not reported.
        mListener = null;

        stopScan();
        mHandler.removeCallbacksAndMessages(null);

        unregisterReceiver();
    }

    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            String action = intent.getAction();
            if (action == null) return;
            // ACTION_FOUND fires once per discovered device, so it is left out of this log.
            if (!BluetoothDevice.ACTION_FOUND.equals(action)) {
                Log.i(TAG, "onReceive: " + action);
            }
            switch (action) {
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED: {
                    Log.i(TAG, "discovery started");
                    break;
                }
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED: {
                    // Ends both a scan that ran its course and one cancelled by stopScan.
                    onScanFinished();
                    break;
                }
                case BluetoothDevice.ACTION_FOUND: {
                    // 只在扫描中才上报发现的设备
                    if (mScanStatus != ScanStatus.SCANNING) {
                        return;
                    }

                    // Once stopScan has set CANCELING, found results that arrive late are dropped.
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device == null) return;
                    String address = device.getAddress();
                    // Devices without an address are never reported.
                    if (TextUtils.isEmpty(address)) return;
                    if (mListener == null) {
                        return;
                    }
                    mListener.onFindBluetoothDevice(BluetoothScanner.this, device);
                    break;
                }
            }
        }
    }

    private void unregisterReceiver() {
        if (mReceiver == null) return;
        Context context = CtxHolder.getContext();
        context.unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    private void registerReceiver() {
        if (mReceiver != null) return;
        mReceiver = new BluetoothReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        Context context = CtxHolder.getContext();

        context.registerReceiver(mReceiver, filter);
    }

    /**
     * Notifies the listener synchronously on the calling thread.
     */
    private void setScanStatus(ScanStatus scanStatus) {
        mScanStatus = scanStatus;
        if (mListener != null) {
            mListener.onStatusChanged(this, mScanStatus);
        }
    }

    /**
     * Example: if discovery is still running after 30000 ms, MSG_STOP calls stopScan and the
     * status moves to CANCELING; the finished broadcast then sets IDLE.
     */
    public void startScan() {
        if (mScanStatus != ScanStatus.IDLE) return;
        Log.i(TAG, "startScan: ");

        mHandler.sendEmptyMessageDelayed(MSG_STOP, 30000);

        setScanStatus(ScanStatus.SCANNING);
        // No finish broadcast follows a discovery that did not start.
        if (!mBluetoothAdapter.startDiscovery()) {
            // Removes the timeout and reports IDLE at once, so the listener sees SCANNING and then
            // IDLE.
            onScanFinished();
        }

    }

    public void stopScan() {
        if (mScanStatus != ScanStatus.SCANNING) return;
        Log.i(TAG, "stopScan: ");
        // Removing the timeout keeps a stale MSG_STOP from stopping a later scan.
        mHandler.removeMessages(MSG_STOP);
        setScanStatus(ScanStatus.CANCELING);
        // The move to IDLE waits for the ACTION_DISCOVERY_FINISHED broadcast.
        mBluetoothAdapter.cancelDiscovery();
    }

    /**
     * Does nothing while CANCELING.
     */
    public void toggleScan() {
        if (mScanStatus == ScanStatus.SCANNING) {
            stopScan();
        } else if (mScanStatus == ScanStatus.IDLE) {
            startScan();
        }
    }

    private void onScanFinished() {
        // The guard keeps a repeated finished broadcast from reporting IDLE twice.
        if (mScanStatus == ScanStatus.IDLE) return;
        Log.i(TAG, "onScanFinished: ");

        mHandler.removeMessages(MSG_STOP);
        setScanStatus(ScanStatus.IDLE);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == MSG_STOP) {
            stopScan();
        }
        // Returns true for every message, so none falls through to other handling.
        return true;
    }

}
