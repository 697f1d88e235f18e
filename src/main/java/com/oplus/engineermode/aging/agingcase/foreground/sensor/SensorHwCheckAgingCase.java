/*
 * Collects the enabled sensor items from the setting and registers one shared listener for all of
 * them on launch. The listener marks each item received on its first matching event. finishCheck
 * is reached from three paths: the listener once no sensor is silent, launch when none is silent
 * from the start, and the countdown expiry. mDone makes the first of these the only one that
 * reports pass or fail and unregisters.
 */
package com.oplus.engineermode.aging.agingcase.foreground.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;

import com.oplus.engineermode.aging.agingcase.foreground.AgingCaseBase;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.setting.SensorHwCheckAgingSetting;
import com.oplus.engineermode.aging.setting.activity.sensor.SensorAgingItem;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Checks that each enabled sensor delivers data within the per-round timeout. It passes as soon
 * as every enabled sensor has reported, and fails with the silent sensors named in the overview
 * when the timeout runs out. Each sensor's verdict goes into the item detail.
 */
public class SensorHwCheckAgingCase extends AgingCaseBase {
    private static final String TAG = "SensorHwCheckAgingCase";

    /**
     * Holds only the enabled items and is refilled on each initAgingSetting call. The received
     * flag on each item is what getSilentSensors reads.
     */
    private final List<SensorAgingItem> mSensorAgingItemList = new ArrayList<>();
    private int mTimeOutPerRound;
    /**
     * Becomes true on the first finishCheck call and is never reset in this class.
     */
    private boolean mDone;
    private TextView mInfoView;

    private final SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Items are matched by sensor type, so one event can mark several items whose sensors
            // share that type. An item already received is skipped, so its PASS detail is written
            // once.
            for (SensorAgingItem item : mSensorAgingItemList) {
                EngineerSensor engineerSensor = getEngineerSensor(item);
                if (engineerSensor != null && !item.isSensorEventReceived()
                        && event.sensor.getType() == engineerSensor.getSensorType()) {
                    item.setSensorEventReceived(true);
                    updateAgingItemDetail(engineerSensor.getSensorName(), AgingState.PASS.name());
                }
            }
            // Once every item has reported, the check ends at once instead of waiting for the
            // countdown. Events that arrive after the verdict are ignored.
            if (!mDone && getSilentSensors().isEmpty()) {
                finishCheck();
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInfoView = new TextView(this);
        setContentView(mInfoView);
    }

    @Override
    protected void initAgingSetting() {
        mSensorAgingItemList.clear();
        for (SensorAgingItem item : SensorHwCheckAgingSetting.getInstance()
                .getAllSensorAgingItems(getAgingItemSetting())) {
            if (item.isItemEnable()) {
                mSensorAgingItemList.add(item);
            }
        }
        mTimeOutPerRound = SensorHwCheckAgingSetting.getInstance()
                .getSensorForeAgingTimeOutPerRound(getAgingItemSetting());
    }

    @Override
    protected void handleLaunchRequest(String bootReason) {
        super.handleLaunchRequest(bootReason);
        // A launch request after the verdict does nothing, so the listener is not registered a
        // second time.
        if (mDone) {
            return;
        }
        // Shows the item name and the number of enabled sensors, for example "name: 3".
        mInfoView.setText(String.format(Locale.US, "%s: %d", getAgingItemName(),
                mSensorAgingItemList.size()));
        for (SensorAgingItem item : mSensorAgingItemList) {
            // One registration is made per item, all with the same listener, which sorts events to
            // items by type.
            EngineerSensorManager.getInstance().registerListener(mSensorEventListener,
                    getEngineerSensor(item), SensorManager.SENSOR_DELAY_NORMAL);
        }
        // With an empty item list nothing is silent, so the case passes at once with no countdown.
        if (getSilentSensors().isEmpty()) {
            finishCheck();
        } else {
            startCountDown(mTimeOutPerRound);
        }
    }

    @Override
    protected void onDestroy() {
        EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
        super.onDestroy();
    }

    @Override
    protected void onAgingTimesUp() {
        // On timeout, finishCheck runs on the UI thread. Any sensors still silent then make the
        // case fail.
        runOnUiThread(this::finishCheck);
    }

    @Override
    protected String getAgingItemName() {
        return SensorHwCheckAgingSetting.getInstance().getAgingItemName();
    }

    private EngineerSensor getEngineerSensor(SensorAgingItem item) {
        return EngineerSensorManager.getInstance().getEngineerSensor(item.getEngineerSensorType(), true);
    }

    /**
     * Names of the enabled sensors that have not reported yet; a sensor the device lacks counts
     * as silent.
     */
    private List<String> getSilentSensors() {
        List<String> silentSensors = new ArrayList<>();
        for (SensorAgingItem item : mSensorAgingItemList) {
            if (!item.isSensorEventReceived()) {
                EngineerSensor engineerSensor = getEngineerSensor(item);
                // Falls back to the item's own name when no sensor object exists for it.
                silentSensors.add(engineerSensor != null ? engineerSensor.getSensorName() : item.getItemName());
            }
        }
        return silentSensors;
    }

    private void finishCheck() {
        if (mDone) {
            return;
        }
        mDone = true;
        // The countdown is cancelled and the listener unregistered before the verdict, so no
        // further timeout or event can reach finishCheck's callers.
        cancelCountDown();
        EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
        List<String> silentSensors = getSilentSensors();
        Log.i(TAG, "finishCheck silent sensors = " + silentSensors);
        if (silentSensors.isEmpty()) {
            onAgingPass();
        } else {
            for (String sensorName : silentSensors) {
                updateAgingItemDetail(sensorName, AgingState.FAIL.name());
            }
            // Example: silent sensors "light" and "proximity" give the overview "light, proximity
            // fail".
            mAgingOverview = String.format(Locale.US, "%s fail", String.join(", ", silentSensors));
            onAgingFail();
        }
    }
}
