/*
 * Runs a Bluetooth discovery test driven by three MMI commands. One command resets the search
 * state, registers a broadcast receiver and either turns the adapter on or starts discovery. One
 * reports whether the search passed and how many distinct addresses were seen. One unregisters the
 * receiver, stops discovery and turns the adapter off. Between commands the receiver does the
 * work: STATE_ON starts discovery, each found device is recorded, and each finished round restarts
 * discovery until the pass flag is set. The pass flag and address list are shared by the command
 * path and the receiver and guarded by the instance lock.
 */
package com.oplus.engineermode.bluetooth.mmi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.oplus.engineermode.bluetooth.base.BluetoothAdapterImpl;
import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.mmi.utils.Utils;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BTSearchManager extends CommandExcutor {
    private static final String TAG = "BTSearchManager";
    /**
     * At 1, the first device reported with a non-empty address sets the pass flag, whatever its
     * name.
     */
    private static final int TARGET_AMOUNT_OF_DEVICES = 1;
    /**
     * Matched with contains against the lower-cased device name, so a name such as "MyFQC-01"
     * passes.
     */
    private static final CharSequence TARGET_DEVICE_NAME_LOWER_CASE = "fqc";
    /**
     * Cleared when a search starts and set only in appendNewDevice; read by the status command and
     * by the discovery-finished branch.
     */
    private boolean mBluetoothSearchPass;
    /**
     * Distinct MAC addresses seen in the current search; its size is reported as device_count.
     */
    private final List<String> mDeviceAddressList;
    /**
     * Pairs register with unregister, so the receiver is never registered twice or unregistered
     * when absent.
     */
    private boolean mBroadcastReceiverRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.w(TAG, "action = " + action);
            if (action == null) {
                return;
            }
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // ERROR is the default for a missing extra, so it never equals STATE_ON and
                    // starts no discovery.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                            BluetoothAdapter.ERROR);
                    Log.w(TAG, "Receive action BLUETOOTH_STATE_CHANGED_ACTION, state = " + state);
                    handleBTStateChanged(state);
                    break;
                case BluetoothDevice.ACTION_FOUND:
                    Log.v(TAG, "Receive action ACTION_FOUND");
                    String deviceName = intent.getStringExtra(BluetoothDevice.EXTRA_NAME);
                    // The RSSI is only logged; it plays no part in passing.
                    short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI,
                            Short.MIN_VALUE);
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String macAddress = device.getAddress();
                    Log.w(TAG, "in onReceive, name = " + deviceName + "rssi = " + rssi);
                    appendNewDevice(deviceName, macAddress);
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    Log.v(TAG, "Receive action DISCOVERY_STARTED_ACTION");
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    Log.v(TAG, "Receive action DISCOVERY_COMPLETED_ACTION");
                    // keep searching until the search passes, then shut down
                    synchronized (BTSearchManager.this) {
                        if (!mBluetoothSearchPass) {
                            BluetoothAdapterImpl.startDiscovery(mContext);
                        } else {
                            cancelDiscoveryAndClose();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public BTSearchManager(Context context) {
        super(context);
        synchronized (this) {
            mDeviceAddressList = new ArrayList<>();
        }
    }

    @Override
    public void handleCommand(MMIRequest request) {
        MMIResponse response = MMIResponse.fromMMIRequest(request);
        switch (request.getMMICmd()) {
            // State is reset before opening, so a later status request counts only this search;
            // the result reflects only whether enabling or starting discovery succeeded, not
            // whether anything was found.
            case 0x94:
                boolean result;
                synchronized (this) {
                    mBluetoothSearchPass = false;
                    mDeviceAddressList.clear();
                }
                result = openAndSearch();
                response.setResult(result ? MMICommandResult.PASS : MMICommandResult.FAIL);
                response.setCompatibleResponseResult(result);
                break;
            case 0x95:
                result = false;
                int size = 0;
                synchronized (this) {
                    result = mBluetoothSearchPass;
                    size = mDeviceAddressList.size();
                }
                response.setResult(result ? MMICommandResult.PASS : MMICommandResult.FAIL);
                // Always true here; pass or fail travels in the response result and in the data
                // built from the flag and count.
                response.setCompatibleResponseResult(true);
                response.setCompatibleResponseData(Utils.getResponseData(result, size));
                response.appendParameter("device_count", size);
                break;
            case 0x96:
                // Tears down the search and reports whether the adapter ended up off.
                result = cancelDiscoveryAndClose();
                response.setResult(result ? MMICommandResult.PASS : MMICommandResult.FAIL);
                response.setCompatibleResponseResult(result);
                break;
            default:
                break;
        }
        // Every command, including unknown ones left unchanged by the default branch, gets a
        // response.
        BTSearchManager.this.sendResponse(response);
    }

    private void appendNewDevice(String name, String macAddress) {
        synchronized (this) {
            // A device without an address is ignored completely, even if its name matches.
            if (TextUtils.isEmpty(macAddress)) {
                return;
            }
            if (!TextUtils.isEmpty(name)) {
                if (name.toLowerCase().contains(TARGET_DEVICE_NAME_LOWER_CASE)) {
                    Log.i(TAG, "fqc device found");
                    mBluetoothSearchPass = true;
                }
            }
            // A device reported again in a later round counts once.
            if (!mDeviceAddressList.contains(macAddress)) {
                mDeviceAddressList.add(macAddress);
            }
            // Reaching the target cancels the running round early; the finished broadcast that
            // follows sees the pass flag and closes everything.
            if (mDeviceAddressList.size() >= TARGET_AMOUNT_OF_DEVICES) {
                Log.i(TAG, String.format(Locale.US, "%d devices found", mDeviceAddressList.size()));
                mBluetoothSearchPass = true;
                if (BluetoothAdapterImpl.isDiscovering(mContext)) {
                    Log.i(TAG, "found TARGET_AMOUNT_OF_DEVICES devices!");
                    BluetoothAdapterImpl.cancelDiscovery(mContext);
                }
            }
        }
    }

    private boolean cancelDiscoveryAndClose() {
        // Unregistering first stops further broadcasts, so a finished round during teardown cannot
        // restart discovery.
        if (mBroadcastReceiverRegistered) {
            mContext.unregisterReceiver(mReceiver);
            mBroadcastReceiverRegistered = false;
        }
        if (BluetoothAdapterImpl.isDiscovering(mContext)) {
            BluetoothAdapterImpl.cancelDiscovery(mContext);
        }
        // Returns true when the adapter is already off; otherwise the result of the disable call.
        return BluetoothAdapterImpl.isEnabled() ? BluetoothAdapterImpl.disable(mContext) : true;
    }

    private void handleBTStateChanged(int state) {
        // Only STATE_ON acts; this is how discovery begins after openAndSearch enables the
        // adapter.
        if (state == BluetoothAdapter.STATE_ON) {
            BluetoothAdapterImpl.startDiscovery(mContext);
        }
    }

    private boolean openAndSearch() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver is registered before the adapter is enabled, so the STATE_ON broadcast is
        // not missed.
        if (!mBroadcastReceiverRegistered) {
            mContext.registerReceiver(mReceiver, intentFilter);
            mBroadcastReceiverRegistered = true;
        }

        boolean result = true;
        // When the adapter is off, discovery is left to the STATE_ON broadcast; when it is on and
        // already discovering, result stays true and the running round is reused.
        if (!BluetoothAdapterImpl.isEnabled()) {
            result = BluetoothAdapterImpl.enable(mContext);
        } else if (!BluetoothAdapterImpl.isDiscovering(mContext)) {
            result = BluetoothAdapterImpl.startDiscovery(mContext);
        }
        return result;
    }

}
