/*
 * Runs a user-started Bluetooth discovery, lists the devices that match, and lets a tap start
 * pairing. Clicks on the scan button move mScanStatus from IDLE to SCANNING to CANCELING and back
 * to IDLE. From IDLE the click gets the adapter and makes sure Bluetooth is enabled, then checks
 * four runtime permissions before discovery starts; from SCANNING it cancels. A receiver
 * registered in onCreate adds found devices to ScanBluetoothAdapter and returns the state to IDLE
 * when discovery finishes. A 60-second handler callback stops a scan that is still running. Row
 * taps come back through InnerListener and call createBond for a device that is neither bonded nor
 * bonding.
 */
package com.cynonex.bluetooth.ui.scanbluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynonex.bluetooth.enumclass.ScanStatus;
import com.cynonex.bluetooth.utils.BluetoothUtils;
import com.cynonex.gwn.R;

public class ScanBluetoothActivity extends AppCompatActivity implements View.OnClickListener, ScanBluetoothAdapter.InnerListener {
    public static final String TAG = ScanBluetoothActivity.class.getSimpleName();

    /**
     * Main-thread handler that carries the delayed stop callback; onDestroy removes everything
     * still queued on it.
     */
    private Handler mHandler;
    /**
     * Created on the first scan and then reused, so removeCallbacks gets the same instance that
     * postDelayed received.
     */
    private Runnable mStopRunnable;

    // requestEnable
    public static final int REQUEST_CODE_OPEN_BLUETOOTH = 10;

    /**
     * Matches the permission request in startScanBluetooth to its answer in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_CODE_BLUETOOTH_PERMISSION = 11;

    private Button mScanButton;
    /**
     * A click starts a scan only in IDLE and cancels only in SCANNING. In CANCELING clicks do
     * nothing, and the button is also disabled, until the finish broadcast resets the state.
     */
    private ScanStatus mScanStatus = ScanStatus.IDLE;
    /**
     * Assigned on the first scan click, so it stays null until then; onDestroy checks it for that
     * reason.
     */
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothReceiver mReceiver;
    private ScanBluetoothAdapter mAdapter;
    private BluetoothProfile mProxy;
    /**
     * When set, the next bond-state broadcast for a device with the same address clears it and
     * starts bonding that device again.
     */
    private BluetoothDevice mRebondDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_bluetooth_activity);
        mHandler = new Handler();
        // Registered before any scan can start, so discovery-finished broadcasts can always bring
        // the state back to IDLE.
        registerReceiver();
        mScanButton = findViewById(R.id.scan_button);
        mScanButton.setOnClickListener(this);
        mAdapter = new ScanBluetoothAdapter();
        // Routes row taps from the adapter to onClickItem.
        mAdapter.setListener(this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        if (v == mScanButton) {
            if (mScanStatus == ScanStatus.IDLE) {
                // idle status
                BluetoothManager wrapper = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                // A null adapter means the device has no Bluetooth hardware, so the click stops
                // after the toast.
                mBluetoothAdapter = wrapper.getAdapter();
                if (mBluetoothAdapter == null) {
                    Toast.makeText(this, "no bluetooth adapter", Toast.LENGTH_SHORT).show();
                    return;
                }

                // When Bluetooth is off, the system enable dialog opens and scanning resumes from
                // onActivityResult only on RESULT_OK.
                if (!mBluetoothAdapter.isEnabled()) {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, REQUEST_CODE_OPEN_BLUETOOTH);
                } else {
                    startScanBluetooth();
                }
            } else if (mScanStatus == ScanStatus.SCANNING) {
                // scanning
                stopScanBluetooth();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes fall through untouched; a result code other than OK or CANCELED is
        // ignored.
        if (requestCode == REQUEST_CODE_OPEN_BLUETOOTH) {
            if (resultCode == RESULT_OK) {
                // just open, start to scan
                startScanBluetooth();
            } else if (resultCode == RESULT_CANCELED) {
                // reject to open
                Toast.makeText(this, "user reject to open bluetooth", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_BLUETOOTH_PERMISSION) {
            boolean denied = false;
            // One entry that is not granted marks the whole request as denied. For example,
            // {GRANTED, DENIED, GRANTED, GRANTED} stops the loop at the second entry.
            for (int i : grantResults) {
                if (i !=  PackageManager.PERMISSION_GRANTED) {
                    denied = true;
                    break;
                }
            }

            // an empty result means the request was interrupted
            if (!denied && grantResults.length > 0) {
                // permission checked
                doStartScanBluetooth();
            } else {
                // no permission
                Toast.makeText(this, "no permission", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending 60-second stop so it cannot run on the destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver();
        // The proxy is closed only when both it and the adapter exist.
        if (mProxy != null && mBluetoothAdapter != null) {
            mBluetoothAdapter.closeProfileProxy(BluetoothProfile.PAN, mProxy);
        }
    }

    private void startScanBluetooth() {
        Log.i(TAG, "startScanBluetooth: ");
        // Blocks a second start while SCANNING or CANCELING, for example an enable result that
        // arrives after a scan has already begun.
        if (mScanStatus != ScanStatus.IDLE) {
            return;
        }

        // All four permissions must already be granted. Otherwise all four are requested together,
        // and the flow continues in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_PRIVILEGED) == PackageManager.PERMISSION_GRANTED
        && ActivityCompat.checkSelfPermission(this, "android.permission.TETHER_PRIVILEGED") == PackageManager.PERMISSION_GRANTED) {
            doStartScanBluetooth();
        } else {
            ActivityCompat.requestPermissions(this, new String[] {
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_PRIVILEGED,
                    "android.permission.TETHER_PRIVILEGED"
            }, REQUEST_CODE_BLUETOOTH_PERMISSION);
        }
    }

    @SuppressLint("MissingPermission")
    private void doStartScanBluetooth() {
        Log.i(TAG, "doStartScanBluetooth: ");
        // clear
        mAdapter.clear();
        if (mStopRunnable == null) {
            mStopRunnable = () -> stopScanBluetooth();
        }

        // Caps the scan at 60 * 1000 = 60000 ms. When the callback fires, stopScanBluetooth moves
        // SCANNING to CANCELING.
        mHandler.postDelayed(mStopRunnable, 60 * 1000);
        // SCANNING is set before startDiscovery for two reasons: found-device broadcasts are
        // dropped in any other state, and onScanFinished would skip its reset if the state were
        // still IDLE.
        mScanStatus = ScanStatus.SCANNING;
        mScanButton.setText("scanning(click to cancel)");
        // Left enabled so a second click can cancel the running scan.
        mScanButton.setEnabled(true);
        // No finish broadcast follows a discovery that did not start.
        if (!mBluetoothAdapter.startDiscovery()) {
            // Puts the state back to IDLE and removes the stop callback that was just posted.
            onScanFinished();
        }
    }

    @SuppressLint("MissingPermission")
    private void stopScanBluetooth() {
        // Acts only in SCANNING, so the timer and a click cannot both cancel, and a stop in
        // CANCELING or IDLE does nothing.
        if (mScanStatus != ScanStatus.SCANNING) {
            return;
        }

        Log.i(TAG, "stopScanBluetooth: ");

        if (mStopRunnable != null) {
            mHandler.removeCallbacks(mStopRunnable);
        }

        // The state does not go to IDLE here. That happens when the finish broadcast reaches
        // onScanFinished, and until then the disabled button blocks further clicks.
        mScanStatus = ScanStatus.CANCELING;
        mScanButton.setText("canceling");
        mScanButton.setEnabled(false);
        mBluetoothAdapter.cancelDiscovery();
    }

    private void onScanFinished() {
        // A repeated or unexpected finish broadcast while already IDLE changes nothing.
        if (mScanStatus == ScanStatus.IDLE) {
            return;
        }
        Log.i(TAG, "onScanFinished: ");
        // make sure to remove runnable
        if (mStopRunnable != null) {
            mHandler.removeCallbacks(mStopRunnable);
        }

        mScanStatus = ScanStatus.IDLE;
        mScanButton.setText("start scan");
        mScanButton.setEnabled(true);
    }

    private void unregisterReceiver() {
        // Safe to call more than once. Setting the field to null lets registerReceiver register a
        // fresh receiver later.
        if (mReceiver == null) {
            return;
        }
        unregisterReceiver(mReceiver);
        mReceiver = null;
    }

    private void registerReceiver() {
        // Prevents registering a second receiver while one is active.
        if (mReceiver != null) {
            return;
        }

        mReceiver = new BluetoothReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Subscribes to found devices, discovery start and discovery finish, the three broadcasts
        // the scan flow depends on.
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    public void onClickItem(int position, @NonNull BluetoothDeviceData data) {
        final BluetoothDevice device = data.getDevice();
        // Only a device in neither the bonded nor the bonding state goes on to pairing; the other
        // two states are just logged.
        final int bondState = device.getBondState();
        if (bondState == BluetoothDevice.BOND_BONDED) {
            Log.i(TAG, "onClickItem: already bonded");
        } else if (bondState == BluetoothDevice.BOND_BONDING) {
            Log.i(TAG, "onClickItem: in bonding");
        } else {
            //未配对
            startBond(device);
        }
    }

    @SuppressLint("MissingPermission")
    private void startBond(BluetoothDevice device) {
        // A false result means bonding could not be started. Once a bond has started, its outcome
        // arrives later as a bond-state broadcast.
        final boolean bond = device.createBond();
        if (!bond) {
            Log.i(TAG, "onClickItem: bond failed");
        } else {
            Log.i(TAG, "onClickItem: on binding");
        }
    }

    private void connectDevice(BluetoothDevice device) {
    }

    /**
     * Receives the Bluetooth broadcasts and drives both the list and the scan state from them.
     */
    private class BluetoothReceiver extends BroadcastReceiver {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both guards drop broadcasts without an intent or an action before the switch.
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Found-device broadcasts are left out of the log because each device produces one.
            if (!BluetoothDevice.ACTION_FOUND.equals(action)) {
                Log.i(TAG, "onReceive: " + action);
            }
            switch (action) {
                case BluetoothDevice.ACTION_FOUND:
                    // Devices reported after a cancel or timeout (CANCELING) or after discovery
                    // has finished are dropped.
                    if (mScanStatus != ScanStatus.SCANNING) {
                        break;
                    }
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // A device is listed only if its address is non-empty and its name starts with
                    // "GWN_". For example, a device with a null name is skipped even when its
                    // address is present.
                    if (device == null) {
                        break;
                    }
                    if (TextUtils.isEmpty(device.getAddress())) {
                        break;
                    }
                    if (TextUtils.isEmpty(device.getName())) {
                        break;
                    }
                    if (!device.getName().startsWith("GWN_")) {
                        break;
                    }

                    // The major and full class values appear as raw integers in the row title.
                    BluetoothClass bluetoothClass = device.getBluetoothClass();
                    final int majorClass = bluetoothClass.getMajorDeviceClass();
                    final int deviceClass = bluetoothClass.getDeviceClass();
                    // Each accepted broadcast appends a new row; rows are not compared with
                    // earlier ones by address.
                    mAdapter.add(BluetoothDeviceData.newBuilder().device(device).title("name: " + device.getName() +
                            "\naddress: " + device.getAddress() +
                            "\nbondState: " + device.getBondState() +
                            "\nmajorClass: " + majorClass +
                            "\ndeviceClass: " + deviceClass +
                            "\ntype: " + device.getType() +
                            "\n").build());
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    Log.i(TAG, "discovery started");
                    break;
                // Finishing, whether discovery ends naturally or was cancelled, moves both
                // SCANNING and CANCELING back to IDLE.
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    // idle status
                    onScanFinished();
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    final BluetoothDevice subDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // BluetoothDevice.ERROR is used as the state when the extra is absent.
                    final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR);
                    if (subDevice == null) {
                        return;
                    }
                    Log.i(TAG, "onReceive: device: " + subDevice.getName() + ", bond state: " + BluetoothUtils.bondStateToString(state));

                    // Rebonding is matched by address, and only when the broadcast's device has a
                    // non-empty address.
                    if (mRebondDevice != null && !TextUtils.isEmpty(subDevice.getAddress())) {
                        if (TextUtils.equals(mRebondDevice.getAddress(), subDevice.getAddress())) {
                            // Cleared before startBond so the next bond broadcast for this device
                            // does not start yet another bond.
                            mRebondDevice = null;
                            startBond(subDevice);
                        }
                    }
                    break;

                case BluetoothUtils.ACTION_PAN_CONNECTION_STATE_CHANGED:
                    final BluetoothDevice extraDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Without their extras, the state defaults to disconnected and the role
                    // defaults to none.
                    final int panConnectState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
                    final int localRole = intent.getIntExtra(BluetoothUtils.EXTRA_LOCAL_ROLE, BluetoothUtils.PAN_ROLE_NONE);
                    Log.i(TAG, "onReceive: device: " + extraDevice.getName() + ", state: " + BluetoothUtils.connectionStateToString(panConnectState) + ", localRole: " + BluetoothUtils.localRoleToString(localRole));
                    break;

                case BluetoothUtils.ACTION_TETHERING_STATE_CHANGED:
                    // -1 is passed to the converter when the broadcast has no tethering-state
                    // extra.
                    final int tetheringState = intent.getIntExtra(BluetoothUtils.EXTRA_TETHERING_STATE, -1);
                    Log.i(TAG, "onReceive: " + BluetoothUtils.tetheringStateToString(tetheringState));
                    break;
                default:
                    break;
            }
        }
    }

}
