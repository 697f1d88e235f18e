/*
 * Runs Bluetooth discovery for as long as the screen lives and lists the devices found. onCreate
 * reads the optional class filter, builds the list, registers for ACTION_FOUND and then starts
 * discovery. onDestroy cancels discovery and unregisters. The receiver drops filtered-out devices
 * and repeats before adding a row.
 */
package com.oplus.engineermode.bluetooth.manualtest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.oplus.engineermode.bluetooth.base.BluetoothAdapterImpl;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches for Bluetooth devices and lists each found one as "name address". With the
 * "audio_device" extra (a major device class), only devices of that class are listed.
 */
public class BluetoothSearch extends Activity {
    private static final String TAG = "BluetoothSearch";
    /**
     * -1 means no filter; the extra falls back to it when absent.
     */
    private static final int ALL_DEVICES = -1;

    private final List<String> mDevices = new ArrayList<>();
    private ArrayAdapter<String> mAdapter;
    private int mMajorDeviceClass = ALL_DEVICES;

    /**
     * Registered without a handler, so it runs on the main thread, the same thread the adapter is
     * changed on.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                BluetoothClass btClass = intent.getParcelableExtra(BluetoothDevice.EXTRA_CLASS);
                // With a filter set, a device whose broadcast carries no class counts as not
                // matching and is dropped.
                if (device == null || (mMajorDeviceClass != ALL_DEVICES
                        && (btClass == null || btClass.getMajorDeviceClass() != mMajorDeviceClass))) {
                    return;
                }
                // Repeats are judged by this whole text. A device with a null name shows as "null"
                // followed by its address.
                String item = device.getName() + " " + device.getAddress();
                if (!mDevices.contains(item)) {
                    mDevices.add(item);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For example, passing BluetoothClass.Device.Major.AUDIO_VIDEO lists only audio/video
        // devices.
        mMajorDeviceClass = getIntent().getIntExtra("audio_device", ALL_DEVICES);
        ListView listView = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mDevices);
        listView.setAdapter(mAdapter);
        setContentView(listView);
        // The receiver is registered before discovery starts, so no early ACTION_FOUND broadcast
        // is missed.
        registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND),
                Context.RECEIVER_EXPORTED);
        // A failed start is only logged, and the list stays empty.
        if (!BluetoothAdapterImpl.startDiscovery(this)) {
            Log.i(TAG, "start discovery failed");
        }
    }

    @Override
    protected void onDestroy() {
        // Discovery is cancelled before the receiver goes away, so the search does not go on after
        // the screen is closed.
        BluetoothAdapterImpl.cancelDiscovery(this);
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }
}
