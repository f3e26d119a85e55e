/*
 * Exposes classic Bluetooth operations to the uni-app JS side, answering every call through a
 * UniJSCallback with a status or device-list model: checking support and on/off state, requesting
 * permissions, turning the adapter on or off, scanning, looking up, pairing and unbonding devices,
 * and listing bonded ones. Most device methods first run the shared prerequisite check (adapter
 * present, enabled, permissions granted) and return early once a failure has been reported. openBT
 * and hasPermission park their callback in a field that onActivityResult or
 * onRequestPermissionsResult later answers and clears. listBT keeps a single scanner whose
 * callback stays alive until it reports IDLE, pairers stay in a list until their result arrives,
 * and clear() destroys any pairers and the scanner still held.
 */
package com.cynonex.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.cynonex.bluetooth.enumclass.ScanStatus;
import com.cynonex.bluetooth.model.BtDeviceModel;
import com.cynonex.bluetooth.model.BtStatusModel;
import com.cynonex.bluetooth.model.ListBtRootModel;
import com.cynonex.bluetooth.model.PairBtParams;
import com.cynonex.bluetooth.utils.BluetoothPairer;
import com.cynonex.bluetooth.utils.BluetoothScanner;
import com.cynonex.bluetooth.utils.BluetoothUtils;
import com.cynonex.utils.CtxHolder;
import com.cynonex.utils.GsonUtils;

import io.dcloud.common.core.permission.PermissionControler;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class NativeBluetoothModule extends UniModule {

    public static final String TAG = NativeBluetoothModule.class.getSimpleName();
    /**
     * Error codes are negative and CODE_SUCCESS is 0; pairBT forwards whatever code its pairer
     * reports, so these are not the only values JS can receive.
     */
    public static final int CODE_FAILED = -1;
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_ALREADY_BOND = -8;
    public static final int CODE_IN_BONDING = -9;
    public static final int CODE_NOT_BONDED = -11;
    public static final int CODE_NO_ADAPTER = -2;
    public static final int CODE_ADAPTER_DISABLED = -3;
    public static final int CODE_NO_PERMISSION = -4;
    public static final int CODE_SCANNER_EXIST = -5;
    public static final int CODE_DEVICE_NOT_FOUND = -6;
    public static final int CODE_PARAMS_ERROR = -7;
    public static final int CODE_CONTEXT_IS_NULL = -10;

    /**
     * Null when the device has no Bluetooth adapter; every method that touches it checks for null
     * first or relies on isPrerequisitesIllegal.
     */
    private final BluetoothAdapter mBluetoothAdapter;
    /**
     * Chosen once per API level and used both for checking and for requesting, so a check and its
     * request always cover the same permissions.
     */
    public final String[] mBtPermissions;
    /**
     * Results of the current scan; cleared when listBT starts, and the same list is sent with
     * every progress event, so each event carries all devices found so far.
     */
    private final List<BtDeviceModel> mBtDeviceModelList = new ArrayList<>();

    /**
     * Scan progress codes sent to the listBT callback: 0 at start, 2 while scanning, 1 when
     * finished. CODE_START_SCAN shares the value 0 with CODE_SUCCESS.
     */
    public static final int CODE_SCAN_FINISHED = 1;

    public static final int CODE_START_SCAN = 0;

    public static final int CODE_SCANNING = 2;

    /**
     * Non-null only while a scan is running; listBT uses it to refuse a second concurrent scan.
     */
    private BluetoothScanner mBluetoothScanner;

    /**
     * Holds each pairer until its result arrives, so clear() can destroy those still pending.
     */
    private final List<BluetoothPairer> mPairerList = new ArrayList<>();
    /**
     * Callback of the openBT call waiting for the enable dialog; answered once in
     * onActivityResult, then cleared.
     */
    private UniJSCallback mOpenCallback;
    public static final int REQUEST_CODE_OPEN_BLUETOOTH = 10;
    /**
     * Callback of the hasPermission call waiting for the permission dialog; answered once in
     * onRequestPermissionsResult, then cleared.
     */
    private UniJSCallback mPermissionCallback;
    public static final int REQUEST_CODE_BLUETOOTH_PERMISSION = 11;

    public NativeBluetoothModule() {
        Log.i(TAG, "constructor: ");
        // Uses the application-wide context from CtxHolder because no SDK instance context is
        // needed to get the adapter.
        BluetoothManager bluetoothManager = (BluetoothManager) CtxHolder.getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // From Android 12 (API 31), scanning and connecting need the runtime BLUETOOTH_SCAN and
        // BLUETOOTH_CONNECT permissions; earlier versions tie device discovery to location
        // permissions instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mBtPermissions = new String[]{
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
            };
        } else {
            mBtPermissions = new String[]{
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
            };
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_OPEN_BLUETOOTH) {
            if (mOpenCallback == null) return;
            // Only RESULT_OK, meaning the user accepted the system dialog, counts as success;
            // cancelling yields status false.
            boolean status = resultCode == Activity.RESULT_OK;
            mOpenCallback.invoke(BtStatusModel.newBuilder()
                    .status(status)
                    .build());
            // Cleared so a later result with the same request code cannot invoke an already
            // consumed callback.
            mOpenCallback = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_BLUETOOTH_PERMISSION) {
            // An interrupted request has no results and grants nothing.
            boolean status = grantResults.length > 0;
            // Status ends true only when there is at least one result and all are granted; for
            // example [GRANTED, DENIED] breaks out with false.
            for (int grantResult : grantResults) {

                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    status = false;
                    break;
                }
            }
            // The result is computed even with no waiting callback; it is simply dropped then.
            if (mPermissionCallback == null) return;
            mPermissionCallback.invoke(BtStatusModel.newBuilder()
                    .status(status)
                    .build());
            mPermissionCallback = null;
        }
    }

    /**
     * True only if every permission in mBtPermissions is granted; a null SDK context counts as not
     * granted.
     */
    private boolean hasBtPermission() {
        Context context = mUniSDKInstance.getContext();
        if (context == null) return false;
        for (String permission : mBtPermissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @UniJSMethod
    public void hasPermission(UniJSCallback callback) {
        Context context = mUniSDKInstance.getContext();
        if (context == null) {
            callback.invoke(BtStatusModel.newBuilder()
                    .status(false)
                    .code(CODE_CONTEXT_IS_NULL)
                    .msg("context is null")
                    .build());
            return;
        }
        // When anything is missing, the callback is stored and answered later in
        // onRequestPermissionsResult instead of now; this casts the context to Activity to show
        // the system dialog.
        if (!hasBtPermission()) {
            mPermissionCallback = callback;
            PermissionControler.requestPermissions((Activity) context, mBtPermissions, REQUEST_CODE_BLUETOOTH_PERMISSION);
            return;
        }
        callback.invoke(BtStatusModel.newBuilder()
                .status(true)
                .build());
    }

    @UniJSMethod
    public void isSupport(UniJSCallback callback) {
        // Reports only whether an adapter exists, not whether it is on or permitted.
        callback.invoke(BtStatusModel.newBuilder()
                .status(mBluetoothAdapter != null)
                .build());
    }

    @UniJSMethod
    public void isOpen(UniJSCallback callback) {
        callback.invoke(BtStatusModel.newBuilder()
                .status(mBluetoothAdapter != null && mBluetoothAdapter.isEnabled())
                .build());
    }

    @UniJSMethod
    public void openBT(UniJSCallback callback) {
        if (mBluetoothAdapter == null) {
            callback.invoke(BtStatusModel.newBuilder()
                    .status(false)
                    .code(CODE_NO_ADAPTER)
                    .msg("no bluetooth adapter")
                    .build());
            return;
        }
        // Already on counts as success without asking permission or showing a dialog.
        if (mBluetoothAdapter.isEnabled()) {
            callback.invoke(BtStatusModel.newBuilder()
                    .status(true)
                    .build());
            return;
        }
        if (!hasBtPermission()) {
            callback.invoke(BtStatusModel.newBuilder()
                    .status(false)
                    .code(CODE_NO_PERMISSION)
                    .msg("no permission, check permission first")
                    .build());
            return;
        }
        Context context = mUniSDKInstance.getContext();
        if (context == null) {
            callback.invoke(BtStatusModel.newBuilder()
                    .status(false)
                    .code(CODE_CONTEXT_IS_NULL)
                    .msg("context is null")
                    .build());
            return;
        }
        // Stored before starting the activity so the result handler can find it when the dialog
        // closes.
        mOpenCallback = callback;
        // ACTION_REQUEST_ENABLE shows the system prompt to turn Bluetooth on; the answer arrives
        // in onActivityResult under REQUEST_CODE_OPEN_BLUETOOTH.
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        ((Activity) context).startActivityForResult(enableBtIntent, REQUEST_CODE_OPEN_BLUETOOTH);
    }

    @UniJSMethod()
    public void closeBT(UniJSCallback callback) {
        if (mBluetoothAdapter == null) {
            callback.invoke(BtStatusModel.newBuilder()
                    .status(false)
                    .code(CODE_NO_ADAPTER)
                    .msg("no bluetooth adapter")
                    .build());
            return;
        }
        // Already off counts as success, mirroring openBT.
        if (!mBluetoothAdapter.isEnabled()) {
            callback.invoke(BtStatusModel.newBuilder()
                    .status(true)
                    .build());
            return;
        }
        if (!hasBtPermission()) {
            callback.invoke(BtStatusModel.newBuilder()
                    .status(false)
                    .code(CODE_NO_PERMISSION)
                    .msg("no permission, check permission first")
                    .build());
            return;
        }
        // BluetoothAdapter.disable() reports whether shutdown was started, so status true means
        // the request was accepted, not that the adapter is already off.
        callback.invoke(BtStatusModel.newBuilder()
                .status(mBluetoothAdapter.disable())
                .build());
    }

    /**
     * Returns true after it has already answered the callback with an error, so callers just
     * return. Checks run in order: adapter present, adapter enabled, permissions, and the first
     * failure is the one reported.
     */
    private boolean isPrerequisitesIllegal(UniJSCallback callback) {
        if (mBluetoothAdapter == null) {
            callback.invoke(ListBtRootModel.newBuilder()
                    .code(CODE_NO_ADAPTER)
                    .msg("no bluetooth adapter")
                    .build());
            return true;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            callback.invoke(ListBtRootModel.newBuilder()
                    .code(CODE_ADAPTER_DISABLED)
                    .msg("bluetooth adapter is disabled")
                    .build());
            return true;
        }
        if (!hasBtPermission()) {
            callback.invoke(ListBtRootModel.newBuilder()
                    .code(CODE_NO_PERMISSION)
                    .msg("no permission, check permission first")
                    .build());
            return true;
        }
        return false;
    }

    @UniJSMethod
    public void listBT(UniJSCallback callback) {
        if (isPrerequisitesIllegal(callback)) return;
        // Only one scan at a time; the field is reset when the scanner reports IDLE or when
        // clear() runs.
        if (mBluetoothScanner != null) {
            callback.invoke(ListBtRootModel.newBuilder()
                    .code(CODE_SCANNER_EXIST)
                    .msg("already have scanner on working")
                    .build());
            return;
        }
        // Emptied before a new scanner starts so results from a previous scan are not reported
        // again.
        mBtDeviceModelList.clear();
        mBluetoothScanner = new BluetoothScanner();
        mBluetoothScanner.setListener(new BluetoothScanner.InnerListener() {
            @Override
            public void onFindBluetoothDevice(BluetoothScanner scanner, BluetoothDevice device) {
                BluetoothScanner.InnerListener.super.onFindBluetoothDevice(scanner, device);
                // Each reported device is appended with its bond state mapped for JS, and the
                // whole accumulated list is then sent with CODE_SCANNING.
                mBtDeviceModelList.add(BtDeviceModel.newBuilder()
                        .status(BluetoothUtils.bondStateToJsState(device.getBondState()))
                        .name(device.getName())
                        .address(device.getAddress())
                        .build());
                // invokeAndKeepAlive keeps the JS callback usable so later progress events can
                // still be delivered.
                callback.invokeAndKeepAlive(ListBtRootModel.newBuilder()
                        .list(mBtDeviceModelList)
                        .code(CODE_SCANNING)
                        .build());
            }

            @Override
            public void onStatusChanged(BluetoothScanner scanner, ScanStatus status) {
                BluetoothScanner.InnerListener.super.onStatusChanged(scanner, status);
                if (status == ScanStatus.SCANNING) {
                    callback.invokeAndKeepAlive(ListBtRootModel.newBuilder()
                            .list(mBtDeviceModelList)
                            .code(CODE_SCANNING)
                            .build());
                } else if (status == ScanStatus.IDLE) {
                    // A plain invoke delivers the final list with CODE_SCAN_FINISHED and ends the
                    // callback's life.
                    callback.invoke(ListBtRootModel.newBuilder()
                            .list(mBtDeviceModelList)
                            .code(CODE_SCAN_FINISHED)
                            .build());
                    // Destroying and nulling the scanner here is what lets the next listBT pass
                    // the running-scan guard.
                    if (mBluetoothScanner != null) {
                        mBluetoothScanner.destroy();
                        mBluetoothScanner = null;
                    }
                }
            }
        });
        // The start event is sent before startScan so JS sees CODE_START_SCAN ahead of any device
        // or status events.
        callback.invokeAndKeepAlive(ListBtRootModel.newBuilder().list(mBtDeviceModelList).code(CODE_START_SCAN).build());
        mBluetoothScanner.startScan();
    }

    /**
     * Returns null after it has already answered the callback with CODE_PARAMS_ERROR, for JSON
     * without a well-formed Bluetooth address.
     */
    private PairBtParams parsePairParams(String pairParam, UniJSCallback callback) {
        PairBtParams paramObj = GsonUtils.toObject(pairParam, PairBtParams.class);
        // checkBluetoothAddress requires the form "00:11:22:AA:BB:CC" with uppercase hex, so a
        // lowercase address such as "aa:bb:cc:dd:ee:ff" is rejected here as a params error.
        if (paramObj == null || TextUtils.isEmpty(paramObj.getBtAddress())
                || !BluetoothAdapter.checkBluetoothAddress(paramObj.getBtAddress())) {
            callback.invoke(ListBtRootModel.newBuilder()
                    .code(CODE_PARAMS_ERROR)
                    .msg("params error")
                    .build());
            return null;
        }
        return paramObj;
    }

    @UniJSMethod
    public void findBT(String pairParam, UniJSCallback callback) {
        if (isPrerequisitesIllegal(callback)) return;
        PairBtParams paramObj = parsePairParams(pairParam, callback);
        if (paramObj == null) return;
        // getRemoteDevice builds a device object for any valid address without scanning, so the
        // name may be null for a device never seen.
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(paramObj.getBtAddress());
        if (device == null) {
            callback.invoke(ListBtRootModel.newBuilder()
                    .code(CODE_DEVICE_NOT_FOUND)
                    .msg("device not fond")
                    .build());
            return;
        }
        callback.invoke(ListBtRootModel.newBuilder()
                .code(CODE_SUCCESS)
                .device(BtDeviceModel.newBuilder()
                        .name(device.getName())
                        .address(device.getAddress())
                        .status(BluetoothUtils.bondStateToJsState(device.getBondState()))
                        .build())
                .build());
    }

    @UniJSMethod
    public void pairBT(String pairParam, UniJSCallback callback) {
        if (isPrerequisitesIllegal(callback)) return;
        PairBtParams paramObj = parsePairParams(pairParam, callback);
        if (paramObj == null) return;
        // Each request gets its own pairer, so several pairings can run at once; the list keeps
        // them referenced until they finish.
        BluetoothPairer pairer = new BluetoothPairer();
        mPairerList.add(pairer);
        pairer.setListener(new BluetoothPairer.InnerListener() {
            @Override
            public void onPairResult(BluetoothPairer bluetoothPairer, PairBtParams paramObj, boolean result, int code, String msg) {
                // Only the pairer's code and msg reach JS; the boolean result is not sent, so JS
                // must judge success from the code.
                BluetoothPairer.InnerListener.super.onPairResult(bluetoothPairer, paramObj, result, code, msg);
                callback.invoke(ListBtRootModel.newBuilder()
                        .code(code)
                        .msg(msg)
                        .build());
                // Removed and destroyed after answering, so the list holds only pairers still in
                // progress.
                mPairerList.remove(bluetoothPairer);
                bluetoothPairer.destroy();
            }
        });
        pairer.startPair(paramObj);
    }

    @UniJSMethod
    public void removeBond(String pairParam, UniJSCallback callback) {
        if (isPrerequisitesIllegal(callback)) return;
        PairBtParams paramObj = parsePairParams(pairParam, callback);
        if (paramObj == null) return;
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(paramObj.getBtAddress());
        if (device == null) {
            callback.invoke(ListBtRootModel.newBuilder()
                    .code(CODE_DEVICE_NOT_FOUND)
                    .msg("device not fond")
                    .build());
            return;
        }
        // Only fully bonded devices can be unbonded; a device still in BOND_BONDING is also
        // answered with CODE_NOT_BONDED.
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            callback.invoke(ListBtRootModel.newBuilder()
                    .code(CODE_NOT_BONDED)
                    .msg("bond first")
                    .build());
            return;
        }
        try {
            // removeBond is a hidden API, so it is called via reflection
            Method removeBondMethod = device.getClass().getMethod("removeBond");
            Boolean removeBondValue = (Boolean) removeBondMethod.invoke(device);
            Log.i(TAG, "removeBondValue: " + removeBondValue);
            // A null or false return from the hidden method is reported as CODE_FAILED.
            if (removeBondValue == null || !removeBondValue) {
                callback.invoke(ListBtRootModel.newBuilder()
                        .code(CODE_FAILED)
                        .msg("remove bond failed")
                        .build());
            } else {
                callback.invoke(ListBtRootModel.newBuilder().code(CODE_SUCCESS).build());
            }
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            callback.invoke(ListBtRootModel.newBuilder()
                    .code(CODE_FAILED)
                    .msg("exception occurred: " + e.getMessage())
                    .build());
        }
    }

    @UniJSMethod
    public void listBondedBT(UniJSCallback callback) {
        if (isPrerequisitesIllegal(callback)) return;
        // getBondedDevices is read once, and the result list is sized to match it.
        Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
        List<BtDeviceModel> list = new ArrayList<>(devices.size());
        for (BluetoothDevice device : devices) {
            list.add(BtDeviceModel
                    .newBuilder()
                    .address(device.getAddress())
                    .name(device.getName())
                    .status(BluetoothUtils.bondStateToJsState(device.getBondState()))
                    .build());
        }
        callback.invoke(ListBtRootModel.newBuilder()
                .code(CODE_SUCCESS)
                .list(list)
                .build());
    }

    @UniJSMethod()
    public void log(String log) {
        // Lets JS write into the Android log under this module's tag.
        Log.i(TAG, "log: " + log);
    }

    @UniJSMethod
    public void clear() {
        Log.i(TAG, "clear: ");
        // Every pairer is destroyed first and the list is cleared afterwards, because removing
        // entries inside the for-each loop would throw ConcurrentModificationException.
        for (BluetoothPairer pairer : mPairerList) {
            pairer.destroy();
        }
        mPairerList.clear();
        // Nulling the scanner lets a later listBT start a fresh scan.
        if (mBluetoothScanner != null) {
            mBluetoothScanner.destroy();
            mBluetoothScanner = null;
        }
    }
}
