/*
 * Runs a thermal aging item whose only input is the battery temperature: readings above a
 * threshold pause the aging and readings below it resume it. The threshold is read from the item
 * setting in initAging, so that call must come before temperature changes arrive, or it stays 0.
 * Each lifecycle override calls the base class first, then the warm-up step, which here only logs,
 * then the matching onAging callback.
 */
package com.oplus.engineermode.aging.agingcase.background.thermal;

import android.content.Context;
import android.os.Looper;

import com.oplus.engineermode.aging.agingcase.background.AgingTaskManagerBase;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.setting.ThermalAgingSetting;
import com.oplus.engineermode.utils.Log;

import org.json.JSONObject;

public class ThermalAgingManager extends AgingTaskManagerBase {
    private static final String TAG = "ThermalAgingManager";

    private int mBatteryTemperatureThreshold;

    public ThermalAgingManager(Context context, JSONObject itemSetting, Looper looper, Looper bgLooper) {
        super(context, itemSetting, looper, bgLooper);
    }

    @Override
    public void onBatteryTemperatureChanged(int newTemperature) {
        super.onBatteryTemperatureChanged(newTemperature);
        Log.i(TAG, "temperature = " + newTemperature);
        // A reading equal to the threshold changes nothing; with a threshold of 45, a reading of
        // 46 pauses and 44 resumes. There is no check of the current state, so each reading on the
        // same side repeats the call.
        if (newTemperature > mBatteryTemperatureThreshold) {
            pauseAging();
        } else if (mBatteryTemperatureThreshold > newTemperature) {
            resumeAging();
        }
    }

    @Override
    public String getAgingItemName() {
        return ThermalAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void initAging() {
        super.initAging();
        mBatteryTemperatureThreshold = ThermalAgingSetting.getInstance()
                .getBatteryTemperatureRange(mAgingItemSetting);
    }

    @Override
    public void startAging() {
        super.startAging();
        enterWarmUp();
        onAgingStart();
    }

    @Override
    public void resumeAging() {
        super.resumeAging();
        enterWarmUp();
        onAgingResume();
    }

    @Override
    public void pauseAging() {
        super.pauseAging();
        quitWarmUp();
        onAgingPause();
    }

    @Override
    public void stopAging() {
        super.stopAging();
        quitWarmUp();
        // Nothing is measured here, so a stop always reports PASS.
        setAgingState(AgingState.PASS);
        onAgingStop(mAgingState.name());
    }

    private void enterWarmUp() {
        Log.i(TAG, "enterWarmUp");
    }

    private void quitWarmUp() {
        Log.i(TAG, "quitWarmUp");
    }
}
