/*
 * Builds the after-sale hardware test menu and runs its continuous vibration test.
 * loadTestPreference removes or retitles sensor and peripheral entries according to feature flags.
 * Checking the testvirbate box takes a screen wake lock and starts one of three vibration loops,
 * chosen by linear vibrator version. The V3 and V4 loops run as a continue/cancel message
 * ping-pong on a main-thread Handler. The V2 loop is a repeating task on a single-thread
 * scheduler. All other devices use a repeating platform waveform. cancelVibrate tears down all
 * three loops together, runs on unchecking and on onStop, and releases the wake lock. The
 * scheduler itself lives until onDestroy.
 */
package com.oplus.engineermode.aftersale.manualtest;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.oplus.engineermode.R;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.vibrator.base.OplusVibratorHalCache;
import com.oplus.engineermode.vibrator.base.VibratorHalCache;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Device fragment preference set.
 */

public class ASHardwareTestFragmentCompat extends EngineerFragmentCompat {
    private static final String TAG = "HardwareTestFragment";
    private static final String TESTVIRBATE_KEY = "testvirbate";
    /**
     * VIBRATE_TYPE and VIBRATE_STRENGTH are passed unchanged to the V3 HAL perform call.
     */
    private static final int VIBRATE_TYPE = 53;
    private static final byte VIBRATE_STRENGTH = 2;
    /**
     * MSG_VIBRATE_CONTINUE starts one vibration burst. MSG_VIBRATE_CANCEL turns the motor off and,
     * unless it carries STOP_VIBRATE, schedules the next burst.
     */
    private static final int MSG_VIBRATE_CONTINUE = 2000;
    private static final int MSG_VIBRATE_CANCEL = 2001;
    private static final String STOP_VIBRATE = "STOP_VIBRATE";
    private Vibrator mVibrator = null;
    private CheckBoxPreference mChkprefVirbate;
    /**
     * Holds the wake lock while a test runs. It is null when no lock is held, which lets acquire
     * and release be called repeatedly without stacking locks.
     */
    private PowerManager.WakeLock mCpuWakeLock;
    private VibratorHalCache mVibratorHalCache;
    private OplusVibratorHalCache mOplusVibratorHalCache;
    private ScheduledExecutorService mScheduledExecutorService;
    /**
     * Holds the V2 repeating task while it is scheduled. It is null otherwise, so startVibrate
     * never schedules a second copy.
     */
    private Future<?> mVibratorFuture;

    @Override
    public void onStop() {
        // Stops every vibration path and frees the wake lock when the screen stops being visible,
        // so the motor and the screen do not stay on after leaving.
        cancelVibrate();
        super.onStop();
    }

    private void cancelVibrate() {
        // Stops all three possible loops, whichever one is running. The platform vibrator is
        // cancelled, a STOP_VIBRATE cancel message ends the V3/V4 handler loop, stopVibrate ends
        // the V2 task, and the checkbox is reset to unchecked.
        mVibrator.cancel();
        if (mChkprefVirbate != null) {
            mChkprefVirbate.setSummary("");
            mChkprefVirbate.setChecked(false);
        }
        mHandler.obtainMessage(MSG_VIBRATE_CANCEL, STOP_VIBRATE).sendToTarget();
        stopVibrate();
        releaseCpuLock();
    }

    private void acquireCpuWakeLock() {
        if (mCpuWakeLock != null) {
            return;
        }
        // The flags keep the screen fully on, wake it when acquired, and leave it on briefly after
        // release. The lock is created fresh each time because releaseCpuLock discards it.
        mCpuWakeLock = IPowerManagerImpl.newWakeLock(mContext, PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "Eng");
        mCpuWakeLock.acquire();
    }

    private void releaseCpuLock() {
        if (mCpuWakeLock != null) {
            mCpuWakeLock.release();
            mCpuWakeLock = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVibratorHalCache = new VibratorHalCache();
        mOplusVibratorHalCache = new OplusVibratorHalCache();
        mChkprefVirbate = (CheckBoxPreference) findPreference(TESTVIRBATE_KEY);
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferences(savedInstanceState, rootKey);
        setPreferencesFromResource(R.xml.as_hardware_test, rootKey);
        loadTestPreference();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdown();
            mScheduledExecutorService = null;
        }
    }

    private void startVibrate() {
        if (mScheduledExecutorService == null) {
            mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }
        if (mVibratorFuture == null) {
            // Fixed delay with an initial delay of 0 means the first call runs immediately. Each
            // later call starts 2 seconds after the previous call returns.
            mVibratorFuture = mScheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    EngineerHidlHelper.startAgeVibrate(2000, 4);
                }
            }, 0, 2, TimeUnit.SECONDS);
        }
    }

    private void stopVibrate() {
        if (mVibratorFuture != null) {
            // cancel(true) may interrupt a call that is in progress. Clearing the field lets the
            // next startVibrate schedule a new task on the same executor.
            mVibratorFuture.cancel(true);
            mVibratorFuture = null;
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference instanceof CheckBoxPreference) {
            CheckBoxPreference checkPref = (CheckBoxPreference) preference;
            if (TESTVIRBATE_KEY.equals(checkPref.getKey())) {
                // By the time this runs, the click has already toggled the box, so isChecked is
                // the new state: checked starts the test, unchecked stops it.
                if (checkPref.isChecked()) {
                    Log.w(TAG, "vibrator is begin!");
                    mChkprefVirbate.setSummary(R.string.virbating);
                    acquireCpuWakeLock();
                    // V3 and V4 take precedence over V2 when more than one flag is set. The
                    // handler loop is started by a single MSG_VIBRATE_CONTINUE.
                    if (DevicesFeatureOptions.isLinearVibratorV3() || DevicesFeatureOptions.isLinearVibratorV4()) {
                        mHandler.sendEmptyMessage(MSG_VIBRATE_CONTINUE);
                    } else if (DevicesFeatureOptions.isLinearVibratorV2()) {
                        startVibrate();
                    } else {
                        // createWaveform timings alternate off and on, starting with off. This
                        // gives 500 ms off, 1000 ms on and 500 ms off. Repeat index 0 loops the
                        // whole 2000 ms cycle until cancel.
                        long[] pattern = {500, 1000, 500};
                        VibrationEffect vibrationEffect = VibrationEffect.createWaveform(pattern, 0);
                        mVibrator.vibrate(vibrationEffect);
                    }
                } else {
                    cancelVibrate();
                }
            }
            return super.onPreferenceTreeClick(checkPref);
        }
        return super.onPreferenceTreeClick(preference);
    }

    /**
     * The Handler is bound to the main looper, so every HAL call in the V3/V4 loop runs on the UI
     * thread, one message at a time.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "MSG :" + msg.what);
            switch (msg.what) {
                case MSG_VIBRATE_CONTINUE:
                    try {
                        if (DevicesFeatureOptions.isLinearVibratorV3()) {
                            if (mVibratorHalCache.getInstance() != null) {
                                // The duration returned by perform sets how long to wait before
                                // the cancel message. If the HAL instance is null, no cancel is
                                // queued and the loop simply ends.
                                int offTime = mVibratorHalCache.getInstance().perform(VIBRATE_TYPE, VIBRATE_STRENGTH, null);
                                Log.d(TAG, "--------offTime:" + offTime);
                                mHandler.sendEmptyMessageDelayed(MSG_VIBRATE_CANCEL, offTime);
                            }
                        } else if (DevicesFeatureOptions.isLinearVibratorV4()) {
                            if (mOplusVibratorHalCache.getInstance() != null) {
                                // V4 uses a fixed 1000 ms burst. The cycle is continue at 0 ms,
                                // cancel at 1000 ms and continue again at 2000 ms.
                                mOplusVibratorHalCache.getInstance().setMotorOldTest(4);
                                mHandler.sendEmptyMessageDelayed(MSG_VIBRATE_CANCEL, 1000);
                            }
                        }
                    } catch (RemoteException e) {
                        Log.d(TAG, "RemoteException:" + e.getMessage());
                    }
                    break;
                case MSG_VIBRATE_CANCEL:
                    try {
                        if (DevicesFeatureOptions.isLinearVibratorV3()) {
                            if (mVibratorHalCache.getInstance() != null) {
                                mVibratorHalCache.getInstance().off();
                            }
                        } else if (DevicesFeatureOptions.isLinearVibratorV4()) {
                            if (mOplusVibratorHalCache.getInstance() != null) {
                                mOplusVibratorHalCache.getInstance().linearmotorVibratorOff();
                            }
                        }
                    } catch (RemoteException e) {
                        Log.d(TAG, "RemoteException:" + e.getMessage());
                    }
                    // Cancel messages queued by the loop itself carry no obj, so they resume the
                    // cycle. Only the STOP_VIBRATE message sent by cancelVibrate breaks it.
                    boolean isStopVibrate = false;
                    if (null != msg.obj) {
                        isStopVibrate = STOP_VIBRATE.equals((String) msg.obj);
                    }
                    Log.d(TAG, "needRemoveContinue:" + isStopVibrate);
                    if (isStopVibrate) {
                        // Removing both queued message types ensures that a burst or cancel
                        // already waiting in the queue cannot restart the loop after a stop.
                        mHandler.removeMessages(MSG_VIBRATE_CONTINUE);
                        mHandler.removeMessages(MSG_VIBRATE_CANCEL);
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_VIBRATE_CONTINUE, 1000);
                    }
                    break;
            }
        }
    };

    private void loadTestPreference() {
        if (!ProjectFeatureOptions.SMALLBOARDCHECK_SUPPORTED) {
            removeUnnecessaryPreference("small_board_check");
        }
        if (!ProjectFeatureOptions.BREATHLIGHT_SUPPORTED) {
            removeUnnecessaryPreference("HuxiLightTest");
        }
        if (!ProjectFeatureOptions.KEYBOARDLIGHT_SUPPORTED) {
            removeUnnecessaryPreference("keyboard_back_light");
        }
        //gyroscope SENSOR
        if (!SensorFeatureOptions.isGyroscopeSensorSupport()) {
            removeUnnecessaryPreference("Gyroscope_preference");
        }
        // With a second gyroscope, the two entries are retitled as a pair. On QCOM SEE
        // architecture they become right and left, and on other architectures they become down and
        // up.
        if (!SensorFeatureOptions.isSubGyroscopeSensorSupport()) {
            removeUnnecessaryPreference("Gyroscope_preference_right");
        } else {
            Preference preferenceMainG = findPreference("Gyroscope_preference");
            if (preferenceMainG != null) {
                if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                    preferenceMainG.setTitle(R.string.gyroscope_right);
                } else {
                    preferenceMainG.setTitle(R.string.gyroscope_down);
                }
            }
            Preference preferenceSubG = findPreference("Gyroscope_preference_right");
            if (preferenceSubG != null) {
                if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                    preferenceSubG.setTitle(R.string.gyroscope_left);
                } else {
                    preferenceSubG.setTitle(R.string.gyroscope_up);
                }
            }
        }

        if (!ProjectFeatureOptions.FINGERPRINT_SUPPORTED) {
            removeUnnecessaryPreference("finger_print_test");
        }
        if (!DevicesFeatureOptions.isOTGSupport()) {
            removeUnnecessaryPreference("otgtest");
        }
        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            removeUnnecessaryPreference("msensor_autotest");
        }
        if (!DevicesFeatureOptions.isUsb3xSupport()) {
            removeUnnecessaryPreference("usb_3_test");
        }
        if (!DevicesFeatureOptions.isLinearVibratorSupport()) {
            removeUnnecessaryPreference("vibrator_test");
        }
        if (!SensorFeatureOptions.isPressureSensorSupport()) {
            removeUnnecessaryPreference("barometer_test");
        }
        if (!ProjectFeatureOptions.ELECTROCHROMIC_SUPPORT) {
            removeUnnecessaryPreference("electrochromic_test");
        }
        if (!SensorFeatureOptions.isProximitySensorSupport() && !SensorFeatureOptions.isSarSensorSupport()) {
            removeUnnecessaryPreference("as_proximity_sensor_test");
        }
        if (!SensorFeatureOptions.isHallEffectSensorSupport() && !SensorFeatureOptions.isFoldHallSensorSupport()) {
            removeUnnecessaryPreference("as_hall_effect_detect_test_set");
        }
        // The 0-degree angle hall test is removed if hinge detection is absent, and also if hinge
        // detection is present without an angle hall.
        if (!SensorFeatureOptions.isHingeDetectSensorSupport()) {
            removeUnnecessaryPreference("as_angel_hall_test_0Deg");
        }
        if (SensorFeatureOptions.isHingeDetectSensorWithoutAngelhallSupport()) {
            removeUnnecessaryPreference("as_angel_hall_test_0Deg");
        }
        // Exactly one light sensor entry survives. Single-panel devices keep as_light_sensor_test,
        // and dual-panel devices keep as_sub_light_sensor_test.
        if (!OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
            removeUnnecessaryPreference("as_sub_light_sensor_test");
        } else {
            removeUnnecessaryPreference("as_light_sensor_test");
        }
        if (!SensorFeatureOptions.isMainWiseLightSensorLeftSupport()) {
            removeUnnecessaryPreference("as_main_light_sensor_test_l");
        }
        if (!SensorFeatureOptions.isMainWiseLightSensorRightSupport()) {
            removeUnnecessaryPreference("as_main_light_sensor_test_r");
        }
        if (!SensorFeatureOptions.isRearProximitySensorSupport()) {
            removeUnnecessaryPreference("as_rear_proximity_sensor_test");
        }
        if (!SensorFeatureOptions.isRearRGBSensorSupport()) {
            removeUnnecessaryPreference("back_color_sensor_calibration");
        }
        if (!SensorFeatureOptions.isHingeDetectSensorSupport()) {
            removeUnnecessaryPreference("as_hinge_data_test");
        }
        if (!DevicesFeatureOptions.isShouderSupport()) {
            removeUnnecessaryPreference("pressure_sensor_test");
        }
        if (!ProjectFeatureOptions.ESE2_SUPPORTED) {
            removeUnnecessaryPreference("ese_test");
        }
        // pen calibration test
        removeUnnecessaryPreference("pencil_auto_test");
        // These pen and keypad entries are removed on every device, whatever the feature flags
        // say.
        removeUnnecessaryPreference("pencil_calibration_test");
        removeUnnecessaryPreference("pogo_pin_keypad_test");
        if (ProjectFeatureOptions.FEATURE_PEN_CALI_TEST_NOT_SUPPORT) {
            removeUnnecessaryPreference("pencil_calibration_test");
        }
    }
}
