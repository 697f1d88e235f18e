/*
 * Reads and writes the Bluetooth aging operator timeout, in seconds, stored under
 * "operator_time_out" in a JSONObject the caller supplies. The item name is "bluetooth_aging", and
 * a single lazily created instance is shared.
 */
package com.oplus.engineermode.aging.setting;

import com.oplus.engineermode.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothAgingSetting extends AgingItemSetting {
    /**
     * TAG:Log.
     */
    private static final String TAG = "BluetoothAgingSetting";
    /**
     * TAG:bluetooth_aging.
     */
    private static final String TAG_BLUETOOTH_AGING = "bluetooth_aging";
    /**
     * TAG:operator_time_out.
     */
    private static final String TAG_OPERATOR_TIME_OUT_IN_SECOND = "operator_time_out";
    /**
     * static sBluetoothAgingSetting.
     */
    private static BluetoothAgingSetting sBluetoothAgingSetting;
    /**
     * Default operator_time_out
     */
    private static final int DEFAULT_OPERATOR_TIME_OUT_IN_SECOND = 10;

    private BluetoothAgingSetting() {
        // do nothing.
    }

    public static synchronized BluetoothAgingSetting getInstance() {
        if (sBluetoothAgingSetting == null) {
            sBluetoothAgingSetting = new BluetoothAgingSetting();
        }
        return sBluetoothAgingSetting;
    }

    public int getOperatorTimeOutInSecond(JSONObject bluetoothSetting) {
        // Falls back to 10 seconds when the object is null, or when the key is missing or not a
        // number. For example, {"operator_time_out":30} gives 30 and {} gives 10.
        int timeoutInSecond = DEFAULT_OPERATOR_TIME_OUT_IN_SECOND;
        if (bluetoothSetting != null) {
            timeoutInSecond =
                    bluetoothSetting.
                            optInt(TAG_OPERATOR_TIME_OUT_IN_SECOND, DEFAULT_OPERATOR_TIME_OUT_IN_SECOND);
        }

        return timeoutInSecond;
    }

    /**
     * method:updateOperatorTimeOutInSecond.
     * @param bluetoothSetting  : The Setting of bluetooth aging.
     * @param seconds : The operator time out in seconds.
     */
    public void updateOperatorTimeOutInSecond(JSONObject bluetoothSetting, int seconds) {
        // A null object is ignored. Otherwise the timeout is stored unchecked, replacing any
        // earlier value, and a JSONException is only logged.
        if (bluetoothSetting != null) {
            try {
                bluetoothSetting.put(TAG_OPERATOR_TIME_OUT_IN_SECOND, seconds);
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
    }

    @Override
    public String getAgingItemName() {
        return TAG_BLUETOOTH_AGING;
    }
}
