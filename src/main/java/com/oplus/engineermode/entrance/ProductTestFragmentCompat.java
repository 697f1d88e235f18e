/*
 * Builds the product-line test menu and runs its fake proximity bright spot check.
 * onCreatePreferences adds one model test entry per configured list from the external, internal or
 * default config, appends the XML entries and drops those the device does not support. onResume
 * reads the product-line test flag bytes and sets each entry's state icon. Clicks are debounced:
 * the settings entry sits behind a verification dialog, and model test entries start
 * ModelTestImpl. The bright spot check enables AOD and black gesture, sleeps the device and runs a
 * countdown. mLastBlackGestureState being non-null marks settings that resume, destroy or the
 * timer callbacks must restore.
 */
package com.oplus.engineermode.entrance;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.Window;
import android.view.WindowManager;

import androidx.preference.Preference;
import androidx.preference.PreferenceScreen;

import com.oplus.engineermode.R;
import com.oplus.engineermode.entrance.EngineerFragmentCompat;
import com.oplus.engineermode.featureoption.BaseFeatureOptions;
import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.impl.KeyguardManagerWrapper;
import com.oplus.engineermode.modeltest.ModelTestItem;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.ui.ShowVerifyDialog;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.ReflectionHelper;
import com.oplus.engineermode.util.SystemProperties;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.entrance.widget.ImageOptionPreference;
import com.oplus.engineermode.manualtest.modeltest.ModelTestImpl;
import com.oplus.engineermode.modeltest.ModelTestListManager;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.touchscreen.base.TpCommonUtils;
import com.oplus.engineermode.util.AodModeHelper;
import com.oplus.engineermode.util.ExternFunction;
import com.oplus.engineermode.util.OplusFeatureConfigManager;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.util.List;
import java.util.Map;

public class ProductTestFragmentCompat extends EngineerFragmentCompat {
    private static final String TAG = "ProductTestFragment";
    public static final String KEY_ELECTROCHROMIC_TEST = "electrochromic_test";
    public static final String KEY_MODEL_TEST_PREFIX = "modeltest";
    public static final String KEY_SDCARD_TEST = "sdcard_test";
    public static final String KEY_SOUNDTRIGGER_TEST = "soundtrigger_test";
    /**
     * Tick period of the bright spot countdown in ms; it is also added to the wakelock timeout so
     * the lock outlasts the countdown.
     */
    private static final long COUNT_DOWN_INTERVAL = 1000;
    /**
     * Total bright spot countdown in ms; the wakelock is held for this plus one interval, 10000 +
     * 1000 = 11000 ms.
     */
    private static final long MILLIS_IN_FUTURE = 10000;
    private PreferenceScreen mPreferenceScreen;
    private PowerManager.WakeLock mCpuWakelock;
    private PowerManager mPowerManager;
    /**
     * Elapsed-realtime time of the last accepted click, used by the 300 ms debounce in
     * onPreferenceTreeClick.
     */
    private long mLastPreferenceClickTime = 0;
    /**
     * Black gesture state saved before the bright spot check changed it; null means nothing needs
     * restoring.
     */
    private String mLastBlackGestureState = null;

    @Override
    public void onDestroy() {
        // Cancelling first keeps the countdown from calling back into a destroyed fragment.
        mBrightSpotDetectTimer.cancel();
        if (mLastBlackGestureState != null) {
            restoreAodAndBlackGesture();
        }
        // The wakelock may already have timed out or been released, so it is only released while
        // still held.
        if (mCpuWakelock.isHeld()) {
            mCpuWakelock.release();
        }
        super.onDestroy();
    }

    /**
     * Only ImageOptionPreference entries carry a state; a missing key gives null, fails the
     * instanceof check and is ignored.
     */
    private void setPreferenceState(String key, byte state) {
        Preference preference = findPreference(key);
        if (preference instanceof ImageOptionPreference) {
            ImageOptionPreference optionPreference = (ImageOptionPreference) preference;
            optionPreference.setState(state);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any resume cancels a running bright spot countdown, so its tick and finish callbacks no
        // longer run, and puts the saved AOD and gesture settings back.
        mBrightSpotDetectTimer.cancel();
        if (mLastBlackGestureState != null) {
            restoreAodAndBlackGesture();
        }
        // Set the state of every imageable preference
        byte[] productLineTestFlags = ExternFunction.getProductLineTestFlag();
        // The key suffix is the flag index plus one, so each flag byte in this range drives the
        // entry whose number is one above its index.
        for (int modelTestIndex = ReserveTestResult.MODEL_TEST_1.getIndex();
                modelTestIndex <= ReserveTestResult.MODEL_TEST_20.getIndex(); modelTestIndex++) {
            setPreferenceState(KEY_MODEL_TEST_PREFIX + (modelTestIndex + 1),
                    productLineTestFlags[modelTestIndex]);
        }
        // Only a flag of exactly 1 is shown; any other value, such as 2, is shown as state 0.
        if (productLineTestFlags[ReserveTestResult.SDCARD_DETECT.getIndex()] == 1) {
            setPreferenceState(KEY_SDCARD_TEST,
                    productLineTestFlags[ReserveTestResult.SDCARD_DETECT.getIndex()]);
        } else {
            setPreferenceState(KEY_SDCARD_TEST, (byte) 0);
        }

        setPreferenceState("fake_proximity_bright_spot_detect",
                productLineTestFlags[ReserveTestResult.FAKE_PROXIMITY_BRIGHT_SPOT_DETECT.getIndex()]);

        setPreferenceState(KEY_SOUNDTRIGGER_TEST,
                productLineTestFlags[ReserveTestResult.SOUND_TRIGGER_TEXT.getIndex()]);

        setPreferenceState(KEY_ELECTROCHROMIC_TEST,
                productLineTestFlags[ReserveTestResult.ELECTROCHROMIC_TEST.getIndex()]);
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        String key = preference.getKey();
        Log.i(TAG, "onPreferenceTreeClick : intent=" + preference.getIntent() + ", key=" + key);
        // Debounce: with a last click at 1000 ms, a click at 1250 ms (250 ≤ 300) is consumed
        // without action and the stored time stays 1000, so a click at 1310 ms (310 > 300) goes
        // through.
        long currentTime = SystemClock.elapsedRealtime();
        if ((currentTime - mLastPreferenceClickTime) > 300) {
            mLastPreferenceClickTime = currentTime;
        } else {
            Log.i(TAG, "double click too fast");
            return true;
        }
        // The settings entry opens only after the verification dialog succeeds, and the click is
        // consumed here.
        if (key != null && "screen_component_test_setting".equals(preference.getKey())) {
            showInputDialog(preference);
            return true;
        } else if (preference instanceof ImageOptionPreference && key != null
                && key.startsWith(KEY_MODEL_TEST_PREFIX)) {
            // ModelTestImpl reads modeltest_key to learn which model test list to run; NEW_TASK
            // and CLEAR_TOP are added to the launch.
            Intent intent = new Intent(mContext, ModelTestImpl.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("modeltest_key", key);
            startActivity(intent);
            return true;
        } else if ("fake_proximity_bright_spot_detect".equals(key)) {
            // A PENDING record is saved before the device sleeps, and the timer's dialog later
            // overwrites it with PASS or FAIL.
            TestRecord testRecord =  new TestRecord(
                    ReserveTestResult.FAKE_PROXIMITY_BRIGHT_SPOT_DETECT);
            testRecord.setEntrance(TestEntrance.MANUAL_TEST);
            testRecord.setTestResult(TestResult.PENDING);
            TestRecordAssistant.saveTestRecord(testRecord);
            enableAodAndBlackGesture();
            SystemClock.sleep(200);
            // Releasing any earlier hold first means the acquire below starts a fresh 11000 ms
            // timeout.
            if (mCpuWakelock.isHeld()) {
                mCpuWakelock.release();
            }
            mCpuWakelock.acquire(MILLIS_IN_FUTURE + COUNT_DOWN_INTERVAL);
            // Turning the screen off starts the dark period; the countdown below watches whether
            // the screen comes back on within it.
            mPowerManager.goToSleep(SystemClock.uptimeMillis());
            // Cancelling before start restarts the countdown from the full 10 s if the entry is
            // clicked again.
            mBrightSpotDetectTimer.cancel();
            mBrightSpotDetectTimer.start();
        }

        // The bright spot branch does not return early, so it and any other key reach the base
        // class handling.
        return super.onPreferenceTreeClick(preference);
    }

    private void showInputDialog(Preference preference) {
        ShowVerifyDialog verifyDialog = new ShowVerifyDialog(mContext);
        // The dialog's positive callback gets a flag that says whether verification passed; only a
        // true flag launches the preference's intent, and an entry with no intent does nothing.
        verifyDialog.setVerifyKeyMode(0);
        verifyDialog.show(new ShowVerifyDialog.VerifyCallback() {
            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onPositiveClick(boolean isPositive) {
                if (isPositive) {
                    Intent intent = preference.getIntent();
                    if (intent != null) {
                        mContext.startActivity(intent);
                    }
                } else {
                    Log.i(TAG, "wrong passwd");
                }
            }

            @Override
            public void onDismiss() {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The power manager and wakelock are made here; onDestroy and the bright spot click use
        // them without null checks.
        mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        mCpuWakelock = IPowerManagerImpl.newWakeLock(mContext,
                    PowerManager.PARTIAL_WAKE_LOCK, TAG);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        mPreferenceScreen = getPreferenceManager().createPreferenceScreen(mContext);
        setPreferenceScreen(mPreferenceScreen);

        ModelTestListManager manager = ModelTestListManager.getInstance(mContext.getApplicationContext());
        Map<String, List<ModelTestItem>> internalModelTestConfig =
                manager.getInternalModelTestConfig();
        Map<String, List<ModelTestItem>> externalModelTestConfig =
                manager.getExternalModelTestConfig();
        Map<String, List<ModelTestItem>> cotaModelTestConfig =
                manager.getDefaultModelTestConfig(mContext);
        // Tries model tests 1 to 33, each looked up by file name, for example index 3 gives key
        // modeltest3 and file modeltest3_list.xml.
        for (int index = 1; index <= 33; index++) {
            String key = "modeltest" + index;
            Preference preference = null;
            String filePath = key + "_list.xml";
            // An external list takes precedence and marks its entry with the summary
            // Customization; an absent or empty external list leaves preference null so the
            // fallback below runs.
            if ((externalModelTestConfig != null)
                    && (externalModelTestConfig.containsKey(filePath))) {
                List<ModelTestItem> items = externalModelTestConfig.get(filePath);
                if ((items != null) && (!items.isEmpty())) {
                    preference = new ImageOptionPreference(mContext);
                    preference.setTitle(getString(R.string.model_test_prefix) + index);
                    preference.setKey(key);
                    preference.setSummary("Customization");
                    Intent intent = new Intent(mContext, ModelTestImpl.class);
                    // The entry is added only if ModelTestImpl can be resolved; the preference is
                    // still non-null then, so the fallback is skipped for that index.
                    if (ProjectFeatureOptions.isActivityAvailable(mContext, intent)) {
                        mPreferenceScreen.addPreference(preference);
                    }
                }
            }

            if (preference == null) {
                List<ModelTestItem> items = null;
                // The internal config wins over the default config, which is read only when the
                // internal map lacks the file name.
                if ((internalModelTestConfig != null)
                        && (internalModelTestConfig.containsKey(filePath))) {
                    items = internalModelTestConfig.get(filePath);
                } else if ((cotaModelTestConfig != null)
                        && (cotaModelTestConfig.containsKey(filePath))) {
                    items = cotaModelTestConfig.get(filePath);
                }
                if ((items != null) && (!items.isEmpty())) {
                    preference = new ImageOptionPreference(mContext);
                    preference.setTitle(getString(R.string.model_test_prefix) + index);
                    preference.setKey(key);
                    Intent intent = new Intent(mContext, ModelTestImpl.class);
                    if (ProjectFeatureOptions.isActivityAvailable(mContext, intent)) {
                        mPreferenceScreen.addPreference(preference);
                    }
                }
            }
        }
        // The XML entries are added after the model test entries, so the model tests come first in
        // the list.
        addPreferencesFromResource(R.xml.product_test);
        loadTestPreference();
    }

    private void loadTestPreference() {
        // Each check removes an entry the device cannot run, so only supported tests stay in the
        // menu.
        if (!OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
            removeUnnecessaryPreference("sub_screen_aging");
        }
        if (BaseFeatureOptions.isSupportNavigationBar(mContext)) {
            removeUnnecessaryPreference("screen_component_test");
        }
        if (!SensorFeatureOptions.isFakeProximitySensorSupport()) {
            removeUnnecessaryPreference("fake_proximity_bright_spot_detect");
        }
        // The sound trigger test is dropped when the feature is off or the device first shipped
        // with SDK 30 or later.
        if (!ProjectFeatureOptions.AUDIO_SOUNDTRIGGER_SUPPORTED
                || BaseFeatureOptions.DEVICE_INITIAL_SDK_INT >= 30) {
            removeUnnecessaryPreference(KEY_SOUNDTRIGGER_TEST);
        }
        // The antenna PDS test stays only when the feature is supported, ro.separate.soft differs
        // from the one value checked and ro.hw.phone.color equals the one color value checked.
        if(!ProjectFeatureOptions.ANT_PDS_DETECT_SUPPORTED) {
            removeUnnecessaryPreference("ant_pds_detect_test");
        } else if (SystemProperties.get(
                "ro.separate.soft", "unknown").equals("19329")) {
            removeUnnecessaryPreference("ant_pds_detect_test");
        } else if(!SystemProperties.get(
                "ro.hw.phone.color", "unknown").equals("FF00CECA")) {
            removeUnnecessaryPreference("ant_pds_detect_test");
        }

        if (!OplusFeatureConfigManager.isRadioESimSupport()) {
            removeUnnecessaryPreference("esim_card");
        }

        if (!ProjectFeatureOptions.ELECTROCHROMIC_SUPPORT) {
            removeUnnecessaryPreference(KEY_ELECTROCHROMIC_TEST);
        }
    }

    private void enableAodAndBlackGesture() {
        // The previous state is captured only while none is saved, so a repeated run keeps the
        // state from before the first run.
        mLastBlackGestureState = ((mLastBlackGestureState == null)
                ? TpCommonUtils.getBlackGestureEnableState() : mLastBlackGestureState);
        TpCommonUtils.setBlackGestureEnableState("1");

        AodModeHelper.getInstance().enableAod(mContext.getContentResolver());
    }

    private void restoreAodAndBlackGesture() {
        // Clearing the saved state after writing it back makes later calls skip the gesture
        // restore.
        if (mLastBlackGestureState != null) {
            TpCommonUtils.setBlackGestureEnableState(mLastBlackGestureState);
            mLastBlackGestureState = null;
        }

            // AOD is restored even when no gesture state was saved.
            AodModeHelper.getInstance().restoreAod(mContext.getContentResolver());
    }

    /**
     * The countdown is created with the fragment, and its first tick comes right after start, then
     * once a second for 10 s.
     */
    private final CountDownTimer mBrightSpotDetectTimer =
            new CountDownTimer(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Log.i(TAG, "mBrightSpotDetectTimer onTick");

                    // A screen that turns on during the countdown ends the check early: settings
                    // are restored, the timer stops and a warning is shown instead of the
                    // pass/fail prompt.
                    if (mPowerManager.isInteractive()) {
                        Log.i(TAG, "screen already on ?");

                        restoreAodAndBlackGesture();
                        mBrightSpotDetectTimer.cancel();

                        KeyguardManagerWrapper.requestDismissKeyguard(getActivity());
                        // The dialog theme id is read by reflection from the named style class; if
                        // it cannot be found, the default AlertDialog theme is used.
                        Object alert = ReflectionHelper.getDeclaredField(null,
                                "com.oplus.internal.R$style", "Theme_Dialog_Alert");
                        AlertDialog.Builder builder = null;
                        if (alert != null) {
                            builder = new AlertDialog.Builder(mContext, (int) alert);
                        } else {
                            builder = new AlertDialog.Builder(mContext);
                        }
                        builder.setCancelable(false);
                        builder.setTitle(R.string.fake_proximity_bright_spot_detect_title);
                        builder.setMessage(R.string.fake_proximity_bright_spot_detect_warning);

                        builder.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }
                }

                @Override
                public void onFinish() {
                    // Reaching the end with the screen off for the whole countdown counts as
                    // having run the check.
                    Log.i(TAG, "fake proximity bright spot detect pass");

                    restoreAodAndBlackGesture();
                    // The device is woken and the keyguard dismissed so the operator can see the
                    // pass/fail prompt.
                    mPowerManager.wakeUp(SystemClock.uptimeMillis(),
                            PowerManager.WAKE_REASON_APPLICATION, PowerManager.wakeReasonToString(
                                    PowerManager.WAKE_REASON_APPLICATION));

                    KeyguardManagerWrapper.requestDismissKeyguard(getActivity());
                    Object alert = ReflectionHelper.getDeclaredField(null,
                            "com.oplus.internal.R$style", "Theme_Dialog_Alert");
                    AlertDialog.Builder builder = null;
                    if (alert != null) {
                        builder = new AlertDialog.Builder(mContext, (int) alert);
                    } else {
                        builder = new AlertDialog.Builder(mContext);
                    }
                    builder.setCancelable(false);
                    builder.setTitle(R.string.fake_proximity_bright_spot_detect_title);
                    builder.setMessage(R.string.fake_proximity_bright_spot_detect_result);

                    // Pass saves a PASS record and sets state 1; fail saves a FAIL record and sets
                    // state 2, matching the flag values onResume shows.
                    builder.setPositiveButton(R.string.fake_proximity_bright_spot_detect_pass,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    TestRecord testRecord =  new TestRecord(
                                            ReserveTestResult.FAKE_PROXIMITY_BRIGHT_SPOT_DETECT);
                                    testRecord.setEntrance(TestEntrance.MANUAL_TEST);
                                    testRecord.setTestResult(TestResult.PASS);
                                    TestRecordAssistant.saveTestRecord(testRecord);
                                    setPreferenceState("fake_proximity_bright_spot_detect",
                                            (byte) 1);
                                    dialog.dismiss();
                                }
                            });

                    builder.setNegativeButton(R.string.fake_proximity_bright_spot_detect_fail,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    TestRecord testRecord =  new TestRecord(
                                            ReserveTestResult.FAKE_PROXIMITY_BRIGHT_SPOT_DETECT);
                                    testRecord.setEntrance(TestEntrance.MANUAL_TEST);
                                    testRecord.setTestResult(TestResult.FAIL);
                                    TestRecordAssistant.saveTestRecord(testRecord);
                                    setPreferenceState("fake_proximity_bright_spot_detect",
                                            (byte) 2);
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog dialog = builder.create();
                    KeyguardManager keyguardManager =
                            (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
                    // On a secure, locked keyguard the dialog is flagged to show over the lock
                    // screen so the prompt stays visible.
                    if (keyguardManager != null && keyguardManager.isKeyguardSecure()) {
                        if (keyguardManager.isKeyguardLocked()) {
                            Window window = dialog.getWindow();
                            if (window != null) {
                                window.addFlags(
                                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                            }
                        }
                    }
                    dialog.show();
                }
            };
}
