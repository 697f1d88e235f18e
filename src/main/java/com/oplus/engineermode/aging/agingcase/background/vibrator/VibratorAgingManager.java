/*
 * Runs a vibrator aging case. initAging reads this item's on and off durations from the aging
 * settings, may write a vmax value for one vibrator variant, and builds a looping waveform.
 * startAging and resumeAging play that waveform, and pauseAging and stopAging cancel it; each step
 * then reports through the base class callbacks, and stopping always reports PASS.
 */
package com.oplus.engineermode.aging.agingcase.background.vibrator;

import android.content.Context;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.oplus.engineermode.aging.agingcase.background.AgingTaskManagerBase;
import com.oplus.engineermode.aging.constant.AgingState;
import com.oplus.engineermode.aging.setting.VibratorAgingSetting;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.device.config.DeviceConfigManager;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class VibratorAgingManager extends AgingTaskManagerBase {
    private static final String TAG = "VibratorAgingManager";
    private static final String VMAX_PATH = "/sys/class/leds/vibrator/vmax";
    /**
     * Built in initAging and left null until then, so initAging must run before startAging or
     * resumeAging pass it to vibrate.
     */
    private VibrationEffect mVibrationEffect;
    private Vibrator mVibrator;

    public VibratorAgingManager(Context context, JSONObject agingSetting, Looper manageLooper,
            Looper agingTestLooper) {
        super(context, agingSetting, manageLooper, agingTestLooper);
        // Each lifecycle method checks this for null before using it.
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public String getAgingItemName() {
        return VibratorAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    public void initAging() {
        super.initAging();
        int vibratorOnMillis = VibratorAgingSetting.getInstance()
                .getVibratorOnMillis(mAgingItemSetting);
        int vibratorOffMillis = VibratorAgingSetting.getInstance()
                .getVibratorOffMillis(mAgingItemSetting);
        // Only the V2 linear vibrator gets a vmax override, and only when the device config
        // supplies one; the string's UTF-8 bytes go to the vmax node through the HIDL helper.
        if (DevicesFeatureOptions.isLinearVibratorV2()) {
            String oldTestVmax = DeviceConfigManager.getInstance().getVibratorConfig()
                    .getOldTestVmax();
            if (oldTestVmax != null) {
                Log.i(TAG, "vmax:" + oldTestVmax);
                byte[] vmax = oldTestVmax.getBytes(StandardCharsets.UTF_8);
                EngineerHidlHelper.writeData(VMAX_PATH, 0, false, vmax.length, vmax);
            }
        }

        // Timings alternate off then on, and repeat index 0 loops the whole pattern until cancel:
        // off 500 and on 1500 give 0.5 s of silence, then 1.5 s of vibration, again and again. The
        // first amplitude of 0 keeps the off step silent, and V3 devices use a different on-step
        // amplitude.
        if (DevicesFeatureOptions.isLinearVibratorV3()) {
            mVibrationEffect = VibrationEffect.createWaveform(
                    new long[]{vibratorOffMillis, vibratorOnMillis}, new int[]{0, 0x000000b0}, 0);
        } else {
            mVibrationEffect = VibrationEffect.createWaveform(
                    new long[]{vibratorOffMillis, vibratorOnMillis}, new int[]{0, 0x00000032}, 0);
        }
    }

    @Override
    public void startAging() {
        super.startAging();
        if (mVibrator != null) {
            mVibrator.vibrate(mVibrationEffect);
        }
        onAgingStart();
    }

    @Override
    public void resumeAging() {
        super.resumeAging();
        if (mVibrator != null) {
            mVibrator.vibrate(mVibrationEffect);
        }
        onAgingResume();
    }

    @Override
    public void pauseAging() {
        super.pauseAging();
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        onAgingPause();
    }

    @Override
    public void stopAging() {
        super.stopAging();
        if (mVibrator != null) {
            mVibrator.cancel();
        }
        // Stop records PASS whatever happened and hands that state's name to onAgingStop.
        setAgingState(AgingState.PASS);
        onAgingStop(mAgingState.name());
    }
}
