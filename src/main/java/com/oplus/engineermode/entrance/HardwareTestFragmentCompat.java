/*
 * Builds the hardware-test preference screen and runs a vibrator burn-in that the "testvirbate"
 * checkbox toggles. onCreatePreferences inflates the XML and removes entries the device cannot
 * support. onPreferenceTreeClick picks one of three vibration paths by motor generation: a
 * main-looper Handler loop that alternates HAL vibrate and off messages, a scheduled executor
 * calling EngineerHidlHelper, or a repeating framework waveform. A full wake lock is held while
 * vibrating. cancelVibrate tears down all three paths together and runs from the checkbox and from
 * onStop; onDestroy shuts down the executor.
 */
package com.oplus.engineermode.entrance;

import android.content.Context;
import android.content.Intent;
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
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.util.ProjectFeatureOptions;
import com.oplus.engineermode.vibrator.base.OplusVibratorHalCache;
import com.oplus.engineermode.vibrator.base.VibratorHalCache;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HardwareTestFragmentCompat extends EngineerFragmentCompat {
    private static final String TAG = "HardwareTestFragment";
    private static final String TESTVIRBATE_KEY = "testvirbate";
    /**
     * Carried as msg.obj of MSG_VIBRATE_CANCEL to end the handler loop instead of rescheduling it.
     */
    private static final String STOP_VIBRATE = "STOP_VIBRATE";
    /**
     * The two messages ping-pong: CONTINUE starts a vibration and schedules CANCEL, and CANCEL
     * turns the motor off and schedules CONTINUE 1000 ms later unless it carries STOP_VIBRATE.
     */
    private static final int MSG_VIBRATE_CONTINUE = 2000;
    private static final int MSG_VIBRATE_CANCEL = 2001;
    private Vibrator mVibrator = null;

    /**
     * Handle of the periodic V2 task; non-null means a task is scheduled, which stops startVibrate
     * from scheduling a second one.
     */
    private Future<?> mVibratorFuture;
    /**
     * Created lazily by startVibrate and shut down in onDestroy.
     */
    private ScheduledExecutorService mScheduledExecutorService;//连震使用的线程池

    /**
     * Accessors for the V3 and V4 motor HAL services; when getInstance returns null the handler
     * skips that step.
     */
    private VibratorHalCache mVibratorHalCache;
    private OplusVibratorHalCache mOplusVibratorHalCache;

    /**
     * Effect strength and effect id passed to the V3 HAL perform call.
     */
    private static final byte VIBRATE_STRENGTH = 0x2;
    private static final int VIBRATE_TYPE = 0x35;

    private CheckBoxPreference mChkprefVirbate;
    /**
     * Held only while vibrating; null means not held, which keeps acquire and release idempotent.
     */
    private PowerManager.WakeLock mCpuWakeLock;
    /**
     * Runs on the main looper, so loop messages are handled on the same thread as the fragment's
     * UI callbacks.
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
                                // The return value is used as the delay in ms before CANCEL; for
                                // example, a return of 300 turns the motor off after 300 ms, and
                                // CONTINUE follows 1000 ms after that.
                                int offTime = mVibratorHalCache.getInstance().perform(VIBRATE_TYPE, VIBRATE_STRENGTH, null);
                                Log.d(TAG, "--------offTime:" + offTime);
                                mHandler.sendEmptyMessageDelayed(MSG_VIBRATE_CANCEL, offTime);
                            }
                        } else if (DevicesFeatureOptions.isLinearVibratorV4()) {
                            if (mOplusVibratorHalCache.getInstance() != null) {
                                // V4 returns no duration, so CANCEL is sent after a fixed 1000 ms.
                                mOplusVibratorHalCache.getInstance().setMotorOldTest(4);
                                mHandler.sendEmptyMessageDelayed(MSG_VIBRATE_CANCEL, 1000);
                            }
                        }
                    } catch (RemoteException remoteException) {
                        Log.d(TAG, "RemoteException:" + remoteException.getMessage());
                    } catch (IllegalArgumentException e) {
                        Log.d(TAG, "IllegalArgumentException:" + e.getMessage());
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
                    } catch (IllegalArgumentException e) {
                        Log.d(TAG, "IllegalArgumentException:" + e.getMessage());
                    }

                    // Only the CANCEL from cancelVibrate carries STOP_VIBRATE; scheduled CANCELs
                    // have a null obj and keep the loop going. The off step above runs in both
                    // cases, and a failure there does not stop the rescheduling.
                    boolean needRemoveContinue = false;
                    if (msg.obj != null) {
                        needRemoveContinue = STOP_VIBRATE.equals((String) msg.obj);
                    }
                    Log.d(TAG, "needRemoveContinue:" + needRemoveContinue);
                    if (needRemoveContinue) {
                        // Removing both kinds drops any pending step, so no later CONTINUE
                        // restarts the motor after the user stopped it.
                        mHandler.removeMessages(MSG_VIBRATE_CONTINUE);
                        mHandler.removeMessages(MSG_VIBRATE_CANCEL);
                    } else {
                        mHandler.sendEmptyMessageDelayed(MSG_VIBRATE_CONTINUE, 1000);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onStop() {
        // Stopping here keeps the motor and the wake lock from outliving the visible fragment.
        cancelVibrate();
        super.onStop();
    }

    /**
     * Stops every vibration path, whichever one started: it cancels the framework vibrator, clears
     * the checkbox, has the handler turn the HAL motor off and purge its loop, cancels the V2 task
     * and releases the wake lock.
     */
    private void cancelVibrate() {
        mVibrator.cancel();
        if (mChkprefVirbate != null) {
            mChkprefVirbate.setSummary("");
            mChkprefVirbate.setChecked(false);
        }
        // Goes through the handler so the off and the purge run on the same thread as the loop
        // they end.
        mHandler.obtainMessage(MSG_VIBRATE_CANCEL, STOP_VIBRATE).sendToTarget();
        stopVibrate();
        releaseCpuLock();
    }

    /**
     * Returns early when a lock is already held, so repeated starts don't stack acquisitions. The
     * flags keep the screen fully on, turn it on when the lock is acquired, and reset the
     * user-activity timeout on release.
     */
    private void acquireCpuWakeLock() {
        if (null != mCpuWakeLock) {
            return;
        }
        mCpuWakeLock = IPowerManagerImpl.newWakeLock(mContext,
                PowerManager.FULL_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE,
                "Eng");
        mCpuWakeLock.acquire();
    }

    private void releaseCpuLock() {
        if (null != mCpuWakeLock) {
            mCpuWakeLock.release();
            // Clearing the field lets the next acquire create a fresh lock.
            mCpuWakeLock = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both caches exist before any click can post a handler message that reads them.
        mVibratorHalCache = new VibratorHalCache();
        mOplusVibratorHalCache = new OplusVibratorHalCache();
        mChkprefVirbate = (CheckBoxPreference) findPreference(TESTVIRBATE_KEY);
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.hardware_test, rootKey);
        loadTestPreference();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The periodic task's future was already cancelled by cancelVibrate in onStop; shutting
        // down lets the executor's thread end.
        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdown();
            mScheduledExecutorService = null;
        }
    }

    /**
     * Runs EngineerHidlHelper.startAgeVibrate(2000, 4) at once and again 2 s after each call
     * returns, because fixed-delay scheduling counts from the end of the previous run. The single
     * thread means calls never overlap.
     */
    private void startVibrate() {
        if (mScheduledExecutorService == null) {
            mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }
        if (mVibratorFuture == null) {
            mVibratorFuture = mScheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    EngineerHidlHelper.startAgeVibrate(2000, 4);
                }
            }, 0, 2L, TimeUnit.SECONDS);
        }
    }

    private void stopVibrate() {
        if (mVibratorFuture != null) {
            // cancel(true) also interrupts a run in progress; nulling the field lets a later
            // startVibrate schedule again.
            mVibratorFuture.cancel(true);
            mVibratorFuture = null;
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        Log.i(TAG, "onPreferenceTreeClick preference = " + preference.getTitle());
        if (preference instanceof CheckBoxPreference) {
            CheckBoxPreference checkBoxPreference = (CheckBoxPreference) preference;
            if (TESTVIRBATE_KEY.equals(checkBoxPreference.getKey())) {
                // The checkbox has already toggled when this runs, so isChecked is the new state:
                // checked starts vibrating and unchecked stops.
                if (checkBoxPreference.isChecked()) {
                    Log.w(TAG, "vibrator is begin!");
                    // start Vibrator
                    mChkprefVirbate.setSummary(R.string.virbating);
                    acquireCpuWakeLock();
                    // V3 and V4 use the handler loop, V2 the executor, and any other motor the
                    // framework waveform.
                    if (DevicesFeatureOptions.isLinearVibratorV3() || DevicesFeatureOptions.isLinearVibratorV4()) {
                        mHandler.sendEmptyMessage(MSG_VIBRATE_CONTINUE);
                    } else if (DevicesFeatureOptions.isLinearVibratorV2()) {
                        startVibrate();
                    } else {
                        // Waveform timings alternate off and on, starting with off: 500 ms off,
                        // 1000 ms on, 500 ms off. Repeat index 0 loops the whole array, so the
                        // motor runs 1000 ms and then rests 1000 ms across the wrap.
                        long[] pattern = {500, 1000, 500};
                        VibrationEffect effect = VibrationEffect.createWaveform(pattern, 0);
                        mVibrator.vibrate(effect);
                    }
                } else {
                    cancelVibrate();
                }
                // Returning true consumes the click so the base class does not handle it.
                return true;
            }
        }
        return super.onPreferenceTreeClick(preference);
    }

    /**
     * Removes entries from the inflated screen by device feature, one key per call, so it must run
     * after setPreferencesFromResource.
     */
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

        if (!SensorFeatureOptions.isGyroscopeSensorSupport()) {
            removeUnnecessaryPreference("Gyroscope_preference");
        }

        if (!ProjectFeatureOptions.FINGERPRINT_SUPPORTED) {
            removeUnnecessaryPreference("finger_print_test");
        }

        Preference faceTestPreference = findPreference("face_test");
        if (faceTestPreference != null) {
            Intent faceTestIntent = faceTestPreference.getIntent();
            // Face test stays only when ProjectFeatureOptions.isActivityAvailable accepts the
            // intent declared on that preference.
            if (!ProjectFeatureOptions.isActivityAvailable(mContext, faceTestIntent)) {
                removeUnnecessaryPreference("face_test");
            }
        }

        if (!DevicesFeatureOptions.isOTGSupport()) {
            removeUnnecessaryPreference("otgtest");
        }

        if (!ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
            removeUnnecessaryPreference("msensor_autotest");
        }

        if (ProjectFeatureOptions.IS_RELEASE_VERSION) {
            removeUnnecessaryPreference("storage_health_info");
        }

        if (!DevicesFeatureOptions.isUsb3xSupport()) {
            removeUnnecessaryPreference("usb_3_test");
        }

        if (!DevicesFeatureOptions.isLinearVibratorSupport()) {
            removeUnnecessaryPreference("vibrator_test");
        }

        if (!ProjectFeatureOptions.VC_THERMAL_MONITOR_SUPPORT) {
            removeUnnecessaryPreference("thermal_monitor_test");
        }

        if (!SensorFeatureOptions.isPressureSensorSupport()) {
            removeUnnecessaryPreference("barometer_test");
        }

        if (!SensorFeatureOptions.isRGBSensorSupport()) {
            removeUnnecessaryPreference("front_color_sensor");
        }

        if (!SensorFeatureOptions.isRearRGBSensorSupport()) {
            removeUnnecessaryPreference("back_color_sensor");
        }
        //main wise sensor
        if (!SensorFeatureOptions.isMainWiseRGBSensorLeftSupport()) {
            removeUnnecessaryPreference("main_wise_rbg_sensor_left");
        }
        if (!SensorFeatureOptions.isMainWiseRGBSensorRightSupport()) {
            removeUnnecessaryPreference("main_wise_rbg_sensor_right");
        }

        if (!SensorFeatureOptions.isConsumerIrSupport()) {
            removeUnnecessaryPreference("Consumer_IR_Test_List");
        }

        if (!SensorFeatureOptions.isAngelHallSensorSupport() && !SensorFeatureOptions.isHingeDetectSensorSupport()) {
            removeUnnecessaryPreference("angel_hall_test_set");
        }

        // The entry is also removed when this flag is set, even if the check above kept it.
        if (SensorFeatureOptions.isHingeDetectSensorWithoutAngelhallSupport()) {
            removeUnnecessaryPreference("angel_hall_test_set");
        }

        if (!SensorFeatureOptions.isHallEffectSensorSupport() && !SensorFeatureOptions.isFoldHallSensorSupport()) {
            removeUnnecessaryPreference("hall_effect_detect_test_set");
        }

        if (!SensorFeatureOptions.isHingeDetectSensorSupport()) {
            removeUnnecessaryPreference("hinge_data_test");
        }

        if (!ProjectFeatureOptions.ELECTROCHROMIC_SUPPORT) {
            removeUnnecessaryPreference("electrochromic_test");
        }

        // Kept when either a proximity sensor or a SAR sensor exists.
        if (!SensorFeatureOptions.isProximitySensorSupport() && !SensorFeatureOptions.isSarSensorSupport()) {
            removeUnnecessaryPreference("proximity_sensor_test");
        }

        if (!SensorFeatureOptions.isRearProximitySensorSupport()) {
            removeUnnecessaryPreference("rear_proximity_sensor_test");
        }

        removeUnnecessaryPreference("pencil_auto_test");
        removeUnnecessaryPreference("pogo_pin_keypad_test");

        if (ProjectFeatureOptions.FEATURE_PEN_TEST_NOT_SUPPORT) {
            removeUnnecessaryPreference("pencil_auto_test");
        }

        if (ProjectFeatureOptions.FEATURE_POGO_PIN_TEST_NOT_SUPPORT) {
            removeUnnecessaryPreference("pogo_pin_keypad_test");
        }

        if (!ProjectFeatureOptions.THREE_STAGE_KEY_SUPPORTED) {
            removeUnnecessaryPreference("Tri_state_hall_calibration_preference");
            removeUnnecessaryPreference("Hall_triade_preference");
        }

        if (!DevicesFeatureOptions.isShouderSupport()) {
            removeUnnecessaryPreference("pressure_sensor_test");
        }

        if (!SensorFeatureOptions.isMainWiseLightSensorLeftSupport()) {
            removeUnnecessaryPreference("main_light_sensor_test_l");
        }

        if (!SensorFeatureOptions.isMainWiseLightSensorRightSupport()) {
            removeUnnecessaryPreference("main_light_sensor_test_r");
        }

        // Exactly one light-sensor entry is removed: the sub entry on single-panel devices, the
        // plain one on dual-panel devices.
        if (!OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
            removeUnnecessaryPreference("sub_light_sensor_test");
        } else {
            removeUnnecessaryPreference("light_sensor_test");
        }

        // With a second gyroscope both entries stay and are retitled as a pair: right/left on QCOM
        // SEE sensor architecture, down/up otherwise.
        if (!SensorFeatureOptions.isSubGyroscopeSensorSupport()) {
            removeUnnecessaryPreference("Gyroscope_preference_right");
        } else {
            Preference pref0 = findPreference("Gyroscope_preference");
            if (pref0 != null) {
                if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                    pref0.setTitle(R.string.gyroscope_right);
                } else {
                    pref0.setTitle(R.string.gyroscope_down);
                }
            }

            Preference pref1 = findPreference("Gyroscope_preference_right");
            if (pref1 != null) {
                if (SensorFeatureOptions.isQCOMSensorSeeArchitecture()) {
                    pref1.setTitle(R.string.gyroscope_left);
                } else {
                    pref1.setTitle(R.string.gyroscope_up);
                }
            }
        }
    }
}
