/*
 * Runs a single charger check screen. The "TestMode" intent extra picks a target bit mask, a
 * charger mode and which rows are shown. Each battery sample from a BatteryMonitor is posted to a
 * main-thread Handler, which redraws the readings and compares the mark from
 * ChargerTestUtils.getChargerTestMark with the mask. While AC power is online, a single-thread
 * scheduler asks the monitor for a fresh sample every second, and a factory charge mode may be
 * written until power goes away or the screen pauses. A full mask match posts a pass and a missing
 * standard-battery bit posts a fail; on stop, a pass may be saved as a test record and buffered
 * charge-pump current samples are appended to stored test data.
 */
package com.oplus.engineermode.charge.modeltest;

import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.charge.base.BatteryMonitor;
import com.oplus.engineermode.charge.base.BatteryProperties;
import com.oplus.engineermode.charge.base.BatteryPropertiesListener;
import com.oplus.engineermode.charge.base.ChargerTestUtils;
import com.oplus.engineermode.constants.ReserveTestResult;
import com.oplus.engineermode.constants.TestEntrance;
import com.oplus.engineermode.constants.TestResult;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.impl.OplusManagerHelper;
import com.oplus.engineermode.impl.SecrecyServiceHelper;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.testdata.TestDataAssistant;
import com.oplus.engineermode.testdata.data.charge.DualCPChargerTestData;
import com.oplus.engineermode.testdata.data.charge.DualCPCurrentInfo;
import com.oplus.engineermode.testdata.data.charge.ThreeCPChargerTestData;
import com.oplus.engineermode.testdata.data.charge.ThreeCPCurrentInfo;
import com.oplus.engineermode.testrecord.TestRecordAssistant;
import com.oplus.engineermode.testrecord.record.TestRecord;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.charge.utils.OplusChargerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * The listener, the handler and the scheduled task share mPauseTest, mStopChargeTest and
 * startTime, so samples are judged only while the screen is resumed and no failure is showing.
 */
public class BatteryInfoShow extends ModelTestItemBaseActivity {
    private static final String TAG = "BatteryInfoShow";

    /**
     * Values accepted in the "TestMode" extra. Any other non-null value takes the default case; a
     * missing extra sets no title and leaves the mask and mode at their field defaults.
     */
    private static final String EXTRA_VOOC_CHARGER_MODE = "VoocCharger";
    private static final String EXTRA_PD_CHARGER_MODE = "PD_Charger";
    private static final String EXTRA_QC_CHARGER_MODE = "QC_Charger";
    private static final String EXTRA_PPS_CHARGER_MODE = "PPS_Charger";
    private static final String EXTRA_SVOOC_CHARGER_MODE = "SVoocCharger";
    private static final String EXTRA_UFCS_CHARGER_MODE = "UFCS_Charger";
    private static final String EXTRA_MOS_CHARGER_MODE = "ParallelChargerMos";

    /**
     * The first pair goes to the charger EM mode setting in onResume and onPause. The second pair
     * goes to the factory test mode in changeChargeFactoryMode.
     */
    private static final String EM_MODE_ENABLE = "1";
    private static final String EM_MODE_DISABLE = "0";
    private static final String CHARGER_TEST_MODE = "1";
    private static final String NORMAL_MODE = "0";

    /**
     * Handler message codes. REFRESH_RESULT carries the outcome in arg1, with 1 for pass and 0 for
     * fail; UPDATE_BATTERY_STATUS carries a BatteryProperties sample in obj.
     */
    private static final int REFRESH_RESULT = 2;
    private static final int UPDATE_BATTERY_STATUS = 1;
    /**
     * Milliseconds a fast charger type outside the expected range is tolerated, on devices with
     * any of the three fast-charge features, before the wrong-charger failure is shown.
     */
    private static final long WAIT_FOR_STATE_TIMEOUT = 3000L;

    /**
     * Compared with mBatteryAuthenticate in getMaxChargeVoltage; any other value takes the fixed
     * 4.00 result.
     */
    private static final int STANDARD_BATTERY = 1;
    /**
     * Every bit of this mask must also be set in the sampled mark for a pass. It is set per mode
     * in onCreate and stays 0 when no mode extra is given.
     */
    private int mChargerTestMask;

    /**
     * Mode codes passed to getChargerTestMark. Codes 1 to 6 use the same labels as fast charger
     * types 1 to 6 in the handler's display switch.
     */
    private static final int CURRENT_CHARGER_DEFAULT = 0;
    private static final int CURRENT_CHARGER_VOOC = 1;
    private static final int CURRENT_CHARGER_SVOOC = 2;
    private static final int CURRENT_CHARGER_PD = 3;
    private static final int CURRENT_CHARGER_QC = 4;
    private static final int CURRENT_CHARGER_PPS = 5;
    private static final int CURRENT_CHARGER_UFCS = 6;
    private int mChargerMode = CURRENT_CHARGER_DEFAULT;

    private TextView mBatteryCapShow;
    private TextView mBatteryVolShow;
    private TextView mChargerVolShow;
    private TextView mChargerElecShow;
    private TextView mChargerTypeShow;
    private TextView mChargerStatusShow;
    private TextView mBatteryTypeShow;
    private TextView mMagicNumber1;
    private TextView mMagicNumber2;
    private TextView mFastChargerShow;
    private TextView mSubCurrentShow;
    private TextView mResult;
    private TextView mChargerOutputCurrentShow;
    private TextView mChargerMosStatusShow;
    private TextView mDualCPCurrentShow;
    private TextView mThreeCPCurrentShow;
    private TextView mDualCPCurrentDeltaShow;
    private TextView mThreeCPCurrentDeltaShow;
    private LinearLayout mMagicNumber1Layout;
    private LinearLayout mMagicNumber2Layout;
    private LinearLayout mSubCurrentLayout;
    private LinearLayout mMosStatusLayout;
    private LinearLayout mDualCPCurrentLayout;
    private LinearLayout mThreeCPCurrentLayout;
    private LinearLayout mDualCPCurrentDeltaLayout;
    private LinearLayout mThreeCPCurrentDeltaLayout;
    /**
     * Set once a failure is shown (low level, wrong charger, wrong adapter) and blocks further
     * pass or fail evaluation. Only the no-charger branch clears it, so the charger must be
     * unplugged before a new attempt.
     */
    private boolean mStopChargeTest;
    /**
     * Last sampled temperature. The handler sets it before it calls refreshBatteryMagicNumber, so
     * getMaxChargeVoltage reads the current sample's value.
     */
    private int mBatteryTemperature;
    /**
     * Counts finger lifts on the capacity text. More than five, outside model test, reveals the
     * magic number rows on later samples; onStop resets it to 0.
     */
    private int mClickCount;
    /**
     * True from onPause until the next onResume; both the listener and the handler drop samples
     * while it is set.
     */
    private boolean mPauseTest = false;
    /**
     * Read once in onCreate; when true, refreshBatteryMagicNumber returns before showing anything.
     */
    private boolean mSecrecyEncrypt;
    /**
     * Tracks whether factory test mode was last written as on; only changeChargeFactoryMode flips
     * it, so writes of on and off stay paired.
     */
    private boolean mIsFactoryModeWrited;
    /**
     * Enables the adapter check and the helper's result query. onResume recomputes it from the
     * intent and onPause clears it.
     */
    private boolean mParallelChgMosTest = false;
    private BatteryMonitor mBatteryMonitor;
    /**
     * One worker thread for the periodic sample trigger, created in onCreate and shut down in
     * onDestroy.
     */
    private ScheduledExecutorService mScheduledExecutorService;
    /**
     * Non-null while the once-a-second sampling task is scheduled. The null check in the handler
     * keeps repeated AC samples from scheduling a second task.
     */
    private ScheduledFuture<?> mScheduledFuture;
    /**
     * Loaded in onCreate only when the device has the matching charge-pump support. Each passing
     * sample is buffered in the lists below, and onStop appends the buffer to this data.
     */
    private DualCPChargerTestData mDualCPChargerTestData;
    private ThreeCPChargerTestData mThreeCPChargerTestData;
    private List<DualCPCurrentInfo> mDualCPCurrentInfoList;
    private List<ThreeCPCurrentInfo> mThreeCPCurrentInfoList;
    /**
     * Created only for the UFCS_Charger extra, so only that mode can save a pass record in onStop.
     */
    private TestRecord mTestRecord;

    /**
     * Wall-clock time of the first out-of-range charger type sample; 0 means the timer is not
     * running.
     */
    private long startTime;
    /**
     * Outcome of the last REFRESH_RESULT message, read by onStop to decide whether to save the
     * record.
     */
    private boolean mPassFlag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_infoshow);

        mBatteryCapShow = findViewById(R.id.battery_cap_show);
        mBatteryVolShow = findViewById(R.id.battery_vol_show);
        mChargerVolShow = findViewById(R.id.charger_vol_show);
        mChargerElecShow = findViewById(R.id.charger_elec_show);
        mChargerTypeShow = findViewById(R.id.charger_type_show);
        mChargerStatusShow = findViewById(R.id.charger_status_show);
        mBatteryTypeShow = findViewById(R.id.battery_type_show);
        mFastChargerShow = findViewById(R.id.fastcharger_type_show);
        mSubCurrentShow = findViewById(R.id.sub_current_show);
        mSubCurrentLayout = findViewById(R.id.sub_current_layout);
        mMagicNumber1Layout = findViewById(R.id.battery_magic1_layout);
        mMagicNumber2Layout = findViewById(R.id.battery_magic2_layout);
        mMagicNumber1 = findViewById(R.id.battery_magic1_content);
        mMagicNumber2 = findViewById(R.id.battery_magic2_content);
        mResult = findViewById(R.id.charge_pass);
        mChargerOutputCurrentShow = findViewById(R.id.charger_output_current_show);
        mDualCPCurrentShow = findViewById(R.id.dual_cp_current_show);
        mThreeCPCurrentShow = findViewById(R.id.three_cp_current_show);
        mDualCPCurrentDeltaShow = findViewById(R.id.dual_cp_current_delta_show);
        mThreeCPCurrentDeltaShow = findViewById(R.id.three_cp_current_delta_show);
        mChargerMosStatusShow = findViewById(R.id.battery_mos_show);
        mDualCPCurrentLayout = findViewById(R.id.dual_cp_current_layout);
        mDualCPCurrentDeltaLayout = findViewById(R.id.dual_cp_current_delta_layout);
        mThreeCPCurrentLayout = findViewById(R.id.three_cp_current_layout);
        mThreeCPCurrentDeltaLayout = findViewById(R.id.three_cp_current_delta_layout);
        mMosStatusLayout = findViewById(R.id.battery_mos_layout);

        // Each case sets the mask and mode, shows the matching rows and sets the title. When the
        // device has dual or three charge pumps, it also loads the stored test data under the
        // test's key.
        final String testMode = getIntent().getStringExtra("TestMode");
        if (testMode != null) {
            Log.i(TAG, "testMode = " + testMode);
            switch (testMode) {
                case EXTRA_SVOOC_CHARGER_MODE:
                    if (DevicesFeatureOptions.isDualChargePumpSupport()) {
                        // A null query result means nothing is stored yet, so a new record with
                        // the same key is started.
                        mDualCPChargerTestData = (DualCPChargerTestData)
                                TestDataAssistant.queryTestData("SVOOC_CHARGER_TEST", DualCPChargerTestData.class);
                        if (mDualCPChargerTestData == null) {
                            mDualCPChargerTestData = new DualCPChargerTestData("SVOOC_CHARGER_TEST");
                        }
                        mDualCPCurrentInfoList = new ArrayList<>();
                    }
                    if (DevicesFeatureOptions.isThreeChargePumpSupport()) {
                        mThreeCPChargerTestData = (ThreeCPChargerTestData)
                                TestDataAssistant.queryTestData("SVOOC_CHARGER_TEST", ThreeCPChargerTestData.class);
                        if (mThreeCPChargerTestData == null) {
                            mThreeCPChargerTestData = new ThreeCPChargerTestData("SVOOC_CHARGER_TEST");
                        }
                        mThreeCPCurrentInfoList = new ArrayList<>();
                    }
                    // The mask values are used as given; a sample passes only when
                    // getChargerTestMark sets all of their bits.
                    mChargerTestMask = 112604847;
                    mChargerMode = CURRENT_CHARGER_SVOOC;
                    // Dual-pump support decides rows and title before three-pump support, though
                    // both data records are loaded when both flags hold.
                    if (DevicesFeatureOptions.isDualChargePumpSupport()) {
                        mDualCPCurrentLayout.setVisibility(View.VISIBLE);
                        mDualCPCurrentDeltaLayout.setVisibility(View.VISIBLE);
                        setTitle(String.format(Locale.US, "%s%s", getString(R.string.svooc_charger_test),
                                getString(R.string.dual_charge_pump_prefix)));
                    } else if (DevicesFeatureOptions.isThreeChargePumpSupport()) {
                        mThreeCPCurrentLayout.setVisibility(View.VISIBLE);
                        mThreeCPCurrentDeltaLayout.setVisibility(View.VISIBLE);
                        setTitle(String.format(Locale.US, "%s%s", getString(R.string.svooc_charger_test),
                                getString(R.string.three_charge_pump_prefix)));
                    } else {
                        setTitle(R.string.svooc_charger_test);
                    }
                    break;
                case EXTRA_VOOC_CHARGER_MODE:
                    if (DevicesFeatureOptions.isDualChargePumpSupport()) {
                        mDualCPChargerTestData = (DualCPChargerTestData)
                                TestDataAssistant.queryTestData("VOOC_CHARGER_TEST", DualCPChargerTestData.class);
                        if (mDualCPChargerTestData == null) {
                            mDualCPChargerTestData = new DualCPChargerTestData("VOOC_CHARGER_TEST");
                        }
                        mDualCPCurrentInfoList = new ArrayList<>();
                    }
                    mChargerTestMask = 3552175;
                    mChargerMode = CURRENT_CHARGER_VOOC;
                    if (DevicesFeatureOptions.isDualChargePumpSupport()) {
                        mDualCPCurrentLayout.setVisibility(View.VISIBLE);
                        mDualCPCurrentDeltaLayout.setVisibility(View.VISIBLE);
                        setTitle(String.format(Locale.US, "%s%s", getString(R.string.vooc_charger_test),
                                getString(R.string.dual_charge_pump_prefix)));
                    } else {
                        setTitle(R.string.vooc_charger_test);
                    }
                    break;
                case EXTRA_PD_CHARGER_MODE:
                    // The sub current row is shown only with EM mode support, matching the
                    // handler, which fills it only then.
                    if (DevicesFeatureOptions.isEMModeSupport()) {
                        mSubCurrentLayout.setVisibility(View.VISIBLE);
                    }

                    mChargerTestMask = 3224487;
                    mChargerMode = CURRENT_CHARGER_PD;
                    setTitle(R.string.pd_charger_test);
                    break;
                case EXTRA_QC_CHARGER_MODE:
                    if (DevicesFeatureOptions.isEMModeSupport()) {
                        mSubCurrentLayout.setVisibility(View.VISIBLE);
                    }
                    mChargerTestMask = 3224487;
                    mChargerMode = CURRENT_CHARGER_QC;
                    setTitle(R.string.qc_charger_test);
                    break;
                case EXTRA_PPS_CHARGER_MODE:
                    if (DevicesFeatureOptions.isDualChargePumpSupport()) {
                        mDualCPChargerTestData = (DualCPChargerTestData)
                                TestDataAssistant.queryTestData("PPS_CHARGER_TEST", DualCPChargerTestData.class);
                        if (mDualCPChargerTestData == null) {
                            mDualCPChargerTestData = new DualCPChargerTestData("PPS_CHARGER_TEST");
                        }
                        mDualCPCurrentInfoList = new ArrayList<>();
                    }
                    if (DevicesFeatureOptions.isThreeChargePumpSupport()) {
                        mThreeCPChargerTestData = (ThreeCPChargerTestData)
                                TestDataAssistant.queryTestData("PPS_CHARGER_TEST", ThreeCPChargerTestData.class);
                        if (mThreeCPChargerTestData == null) {
                            mThreeCPChargerTestData = new ThreeCPChargerTestData("PPS_CHARGER_TEST");
                        }
                        mThreeCPCurrentInfoList = new ArrayList<>();
                    }
                    mChargerTestMask = 532166311;
                    mChargerMode = CURRENT_CHARGER_PPS;
                    if (DevicesFeatureOptions.isDualChargePumpSupport()) {
                        mDualCPCurrentLayout.setVisibility(View.VISIBLE);
                        mDualCPCurrentDeltaLayout.setVisibility(View.VISIBLE);
                        setTitle(String.format(Locale.US, "%s%s", getString(R.string.pps_charger_test),
                                getString(R.string.dual_charge_pump_prefix)));
                    } else if (DevicesFeatureOptions.isThreeChargePumpSupport()) {
                        mThreeCPCurrentLayout.setVisibility(View.VISIBLE);
                        mThreeCPCurrentDeltaLayout.setVisibility(View.VISIBLE);
                        setTitle(String.format(Locale.US, "%s%s", getString(R.string.pps_charger_test),
                                getString(R.string.three_charge_pump_prefix)));
                    } else {
                        setTitle(R.string.pps_charger_test);
                    }
                    break;
                case EXTRA_UFCS_CHARGER_MODE:
                    if (DevicesFeatureOptions.isDualChargePumpSupport()) {
                        mDualCPChargerTestData = (DualCPChargerTestData)
                                TestDataAssistant.queryTestData("UFCS_CHARGER_TEST", DualCPChargerTestData.class);
                        if (mDualCPChargerTestData == null) {
                            mDualCPChargerTestData = new DualCPChargerTestData("UFCS_CHARGER_TEST");
                        }
                        mDualCPCurrentInfoList = new ArrayList<>();
                    }
                    mChargerTestMask = 7354023;
                    mChargerMode = CURRENT_CHARGER_UFCS;
                    // The only mode that creates a TestRecord.
                    mTestRecord = new TestRecord(ReserveTestResult.UFCS_CHARGER_TEST);
                    if (DevicesFeatureOptions.isDualChargePumpSupport()) {
                        mDualCPCurrentLayout.setVisibility(View.VISIBLE);
                        mDualCPCurrentDeltaLayout.setVisibility(View.VISIBLE);
                        setTitle(String.format(Locale.US, "%s%s", getString(R.string.ufcs_charger_test),
                                getString(R.string.dual_charge_pump_prefix)));
                    } else {
                        setTitle(R.string.ufcs_charger_test);
                    }
                    break;
                case EXTRA_MOS_CHARGER_MODE:
                    // Reuses the SVOOC mask and mode, so the mark is computed as in that test;
                    // mParallelChgMosTest adds the adapter check and the helper's result before a
                    // pass.
                    setTitle(R.string.mos_short_circuit_test);
                    if (DevicesFeatureOptions.isParallelChgMosSupport()) {
                        mMosStatusLayout.setVisibility(View.VISIBLE);
                    }
                    mChargerTestMask = 112604847;
                    mChargerMode = CURRENT_CHARGER_SVOOC;
                    mParallelChgMosTest = true;
                    break;
                default:
                    // The default check hides the fast charger row; the handler still writes its
                    // text, but it is not visible.
                    mChargerTestMask = 3159015;
                    mChargerMode = CURRENT_CHARGER_DEFAULT;
                    setTitle(R.string.charger_test);
                    LinearLayout fastchargerLayout = findViewById(R.id.fastcharger_layout);
                    fastchargerLayout.setVisibility(View.GONE);
                    break;
            }
        }
        // Counts only ACTION_UP, so one tap adds one. Returning true consumes every touch event on
        // this view.
        mBatteryCapShow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Log.d(TAG, "onTouch()");
                    mClickCount++;
                }
                return true;
            }
        });

        // The handler also skips writing the input current when this feature is absent, so the
        // hidden row is never filled.
        if (!DevicesFeatureOptions.isInputCurrentNowSupport()) {
            LinearLayout chargerInputCurrentLO = findViewById(R.id.charger_input_current_lo);
            if (chargerInputCurrentLO != null) {
                chargerInputCurrentLO.setVisibility(View.GONE);
            }
        }

        // The secrecy state is read once here; a change while the screen is open is not seen until
        // it is recreated.
        mSecrecyEncrypt = (SecrecyServiceHelper.isSecrecySupported()
                && SecrecyServiceHelper.getSecrecyState(2));
        // A single thread is enough because only one sampling task is ever scheduled at a time.
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public void onResume() {
        super.onResume();
        // EM mode is enabled on every resume and disabled in onPause, keeping the two writes
        // paired.
        if (DevicesFeatureOptions.isEMModeSupport()) {
            OplusChargerHelper.setChargeEMMode(EM_MODE_ENABLE);
        }
        mPauseTest = false;
        // Recomputed because onPause clears the flag; only the ParallelChargerMos extra sets it.
        mParallelChgMosTest = EXTRA_MOS_CHARGER_MODE.equals(getIntent().getStringExtra("TestMode"));
        mResult.setVisibility(View.INVISIBLE);
        // A new monitor is made on each resume, since onPause stops and unregisters the previous
        // one.
        mBatteryMonitor = new BatteryMonitor();
        mBatteryMonitor.registerBatteryStatusListener(mBatteryPropertiesListener);
        mBatteryMonitor.startMonitor();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume, so EM mode is off whenever the screen is not in front.
        if (DevicesFeatureOptions.isEMModeSupport()) {
            OplusChargerHelper.setChargeEMMode(EM_MODE_DISABLE);
        }
        // If factory mode is on, the toggle writes normal mode back and clears the flag before the
        // screen leaves.
        if (mIsFactoryModeWrited) {
            changeChargeFactoryMode();
        }
        // Set before cancelling, so messages already queued are dropped by the handler's pause
        // check.
        mPauseTest = true;
        mParallelChgMosTest = false;
        // Cancels the one-second trigger. The field is set back to null so the next AC sample
        // after resume schedules it again.
        if (mScheduledFuture != null) {
            mScheduledFuture.cancel(true);
            mScheduledFuture = null;
        }
        mBatteryMonitor.unregisterBatteryStatusListener();
        mBatteryMonitor.stopMonitor();
    }

    @Override
    public void onStop() {
        super.onStop();
        mClickCount = 0;
        // A pass record is saved only in UFCS mode, where mTestRecord exists, and only when the
        // last result was a pass. The entrance recorded depends on which test flow opened the
        // screen.
        if (null != mTestRecord && mPassFlag) {
            if (isInExtraTest()) {
                mTestRecord.setEntrance(TestEntrance.AFTER_SALE_MANUAL_TEST);
            } else if (isInModelTest()) {
                mTestRecord.setEntrance(TestEntrance.MODEL_TEST);
            } else {
                mTestRecord.setEntrance(TestEntrance.MANUAL_TEST);
            }
            mTestRecord.setTestResult(TestResult.PASS);
            TestRecordAssistant.saveTestRecord(mTestRecord);
        }
        mMagicNumber1Layout.setVisibility(View.GONE);
        mMagicNumber2Layout.setVisibility(View.GONE);
        if (mDualCPChargerTestData != null) {
            // Buffered samples are appended to the persisted list, or to the cache when that
            // append returns false. The buffer is then cleared so a later onStop does not append
            // the same samples again.
            if (mDualCPCurrentInfoList != null && !mDualCPCurrentInfoList.isEmpty()) {
                if (!mDualCPChargerTestData.appendPersistDualCPInfo(mDualCPCurrentInfoList)) {
                    mDualCPChargerTestData.appendCacheDualCPInfo(mDualCPCurrentInfoList);
                }
                mDualCPCurrentInfoList.clear();
                Log.i(TAG, "mDualCPChargerTestData = " + mDualCPChargerTestData.toGson());
                TestDataAssistant.saveTestData(mDualCPChargerTestData);
            }
        }
        if (mThreeCPChargerTestData != null) {
            // The same append-then-cache-then-clear steps as for the dual-pump data, applied to
            // the three-pump record.
            if (mThreeCPCurrentInfoList != null && !mThreeCPCurrentInfoList.isEmpty()) {
                if (!mThreeCPChargerTestData.appendPersistThreeCPInfo(mThreeCPCurrentInfoList)) {
                    mThreeCPChargerTestData.appendCacheThreeCPInfo(mThreeCPCurrentInfoList);
                }
                mThreeCPCurrentInfoList.clear();
                Log.i(TAG, "mThreeCPChargerTestData = " + mThreeCPChargerTestData.toGson());
                TestDataAssistant.saveTestData(mThreeCPChargerTestData);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The future may already be null after onPause; the check covers that case.
        if (mScheduledFuture != null) {
            mScheduledFuture.cancel(true);
        }
        if (mScheduledExecutorService != null) {
            // shutdownNow also interrupts a trigger in progress, so no sample is requested after
            // destroy.
            mScheduledExecutorService.shutdownNow();
        }
    }

    /**
     * Reads a comma-separated string from critical data and returns its fields only when there are
     * exactly three, else null. For example "a,b," splits into two fields, because trailing empty
     * strings are dropped, and so returns null.
     */
    private String[] getBatteryHistory() {
        String criticalData = OplusManagerHelper.readCriticalData(1032, 512);
        Log.i(TAG, "load from criticaldata : " + criticalData);
        if (criticalData != null) {
            String[] history = criticalData.split(",");
            if (history.length == 3) {
                return history;
            }
        }
        return null;
    }

    /**
     * Builds two rows of three backslash-separated values, with "-1" standing in for each history
     * field when getBatteryHistory returns null. For example, fcc 4500 with no history shows
     * 4500\-1\-1.
     */
    private void refreshBatteryMagicNumber(BatteryProperties batteryProperties) {
        if (mSecrecyEncrypt) {
            return;
        }
        int fcc = ChargerTestUtils.getBatteryFcc();
        int cc = ChargerTestUtils.getBatteryCC();

        String[] batteryHistory = getBatteryHistory();
        mMagicNumber1Layout.setVisibility(View.VISIBLE);
        StringBuilder magicNumber1 = new StringBuilder();
        magicNumber1.append(fcc)
                .append("\\")
                .append(batteryHistory != null ? batteryHistory[0] : "-1")
                .append("\\")
                .append(batteryHistory != null ? batteryHistory[1] : "-1");
        mMagicNumber1.setText(magicNumber1.toString());
        mMagicNumber2Layout.setVisibility(View.VISIBLE);
        StringBuilder magicNumber2 = new StringBuilder();
        magicNumber2.append(getMaxChargeVoltage(batteryProperties))
                .append("\\")
                .append(batteryHistory != null ? batteryHistory[2] : "-1")
                .append("\\")
                .append(cc);
        mMagicNumber2.setText(magicNumber2.toString());
    }

    /**
     * Returns 4.00 for a non-standard battery. Otherwise the value is picked by temperature band:
     * [-30,0) gives 3.98, [0,450) gives 4.32, [450,530) gives 4.08, and anything outside these
     * bands leaves 0.0. For example, a temperature of 250 returns 4.32.
     */
    private float getMaxChargeVoltage(BatteryProperties batteryProperties) {
        float vbat = 0.0f;
        if (batteryProperties.mBatteryAuthenticate != STANDARD_BATTERY) {
            return 4.00f; // 4.00 v
        }
        if (mBatteryTemperature >= -30 && mBatteryTemperature < 0) {
            vbat = 3.98f;
        } else if (mBatteryTemperature >= 0 && mBatteryTemperature < 450) {
            vbat = 4.32f;
        } else if (mBatteryTemperature >= 450 && mBatteryTemperature < 530) {
            vbat = 4.08f;
        }
        return vbat;
    }

    /**
     * Bound to the main looper, so every view update and all shared state changes happen on the
     * main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg.what : " + msg.what);
            if (UPDATE_BATTERY_STATUS == msg.what) {
                // Messages queued before onPause are still delivered, so the pause flag is checked
                // again here.
                if (mPauseTest) {
                    Log.i(TAG, "test stopped");
                    return;
                }
                if (msg.obj == null) {
                    return;
                }
                BatteryProperties batteryProperties = (BatteryProperties) msg.obj;
                // The mark is recomputed for every sample from the current mode and readings, and
                // everything below is judged against it.
                int chargerTestMark = ChargerTestUtils.getChargerTestMark(mChargerMode, batteryProperties);
                Log.i(TAG, String.format(Locale.US, "targetMask=%s, currentMask=%s",
                        Integer.toBinaryString(mChargerTestMask), Integer.toBinaryString(chargerTestMark)));

                mBatteryCapShow.setText(String.format(Locale.US, "%d%%", batteryProperties.mBatteryLevel));
                // 0x2000: battery level in range
                if ((chargerTestMark & 0x2000) != 0) {
                    // A low level sets the stop flag, which only unplugging clears, so the test
                    // cannot pass on this plug-in even after the level recovers.
                    mBatteryCapShow.setTextColor(getResources().getColor(R.color.text_color_default, null));
                } else {
                    Log.i(TAG, "battery level out of range");
                    mBatteryCapShow.setTextColor(Color.RED);
                    mResult.setVisibility(View.VISIBLE);
                    mResult.setText(getResources().getString(R.string.sv_charge_battery_level_too_low));
                    mResult.setTextColor(Color.RED);
                    mStopChargeTest = true;
                }
                if (batteryProperties.mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                    mChargerStatusShow.setText(R.string.battery_info_status_charging);
                } else {
                    // While not charging, any result text is hidden, including a message set
                    // earlier in this same sample.
                    mResult.setVisibility(View.INVISIBLE);
                    if (batteryProperties.mBatteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                        mChargerStatusShow.setText(R.string.battery_info_status_discharging);
                    } else if (batteryProperties.mBatteryStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                        mChargerStatusShow.setText(R.string.battery_info_status_not_charging);
                    } else if (batteryProperties.mBatteryStatus == BatteryManager.BATTERY_STATUS_FULL) {
                        mChargerStatusShow.setText(R.string.battery_info_status_full);
                    } else {
                        mChargerStatusShow.setText(R.string.battery_info_status_unknown);
                    }
                }

                if (DevicesFeatureOptions.isDualChargePumpSupport()) {
                    // The delta is main minus sub, so main 3000 and sub 2800 show 3000/2800mA and
                    // 200mA. It can be negative.
                    mDualCPCurrentShow.setText(String.format(Locale.US, "%d/%dmA",
                            batteryProperties.mMainCPCurrent, batteryProperties.mSubCPCurrent));
                    mDualCPCurrentDeltaShow.setText(String.format(Locale.US, "%dmA",
                            (batteryProperties.mMainCPCurrent - batteryProperties.mSubCPCurrent)));
                }
                if (DevicesFeatureOptions.isThreeChargePumpSupport()) {
                    // fast charger type 2: SVOOC
                    if (batteryProperties.mFastChargerType == 2) {
                        mThreeCPCurrentShow.setText(String.format(Locale.US, "%d/%dmA",
                                batteryProperties.mSubCPCurrent, batteryProperties.mSubBCPCurrent));
                        mThreeCPCurrentDeltaShow.setText(String.format(Locale.US, "%dmA",
                                (batteryProperties.mSubCPCurrent - batteryProperties.mSubBCPCurrent)));
                    } else {
                        mThreeCPCurrentShow.setText(String.format(Locale.US, "%d/%d/%dmA",
                                batteryProperties.mSubCPCurrent, batteryProperties.mSubBCPCurrent,
                                batteryProperties.mMainCPCurrent));
                        mThreeCPCurrentDeltaShow.setText(String.format(Locale.US, "%d/%dmA",
                                (batteryProperties.mSubCPCurrent - batteryProperties.mSubBCPCurrent),
                                (batteryProperties.mMainCPCurrent - batteryProperties.mSubCPCurrent)));
                    }
                }
                if (batteryProperties.mChargerAcOnline) {
                    // Starts the trigger only once, with a 1 second first delay and 1 second
                    // between runs, so samples keep arriving even when nothing changes.
                    if (mScheduledFuture == null) {
                        mScheduledFuture = mScheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
                            @Override
                            public void run() {
                                if (mBatteryMonitor != null) {
                                    mBatteryMonitor.triggerSample();
                                }
                            }
                        }, 1, 1, TimeUnit.SECONDS);
                    }
                    // Factory mode is written on the first AC sample only; the flag stops repeated
                    // writes on later samples.
                    if (!mIsFactoryModeWrited) {
                        changeChargeFactoryMode();
                    }
                    if (TextUtils.isEmpty(batteryProperties.mChargerType)) {
                        mChargerTypeShow.setText(getString(R.string.battery_info_status_charging_ac));
                    } else {
                        mChargerTypeShow.setText(String.format(Locale.US, "%s(%s)",
                                getString(R.string.battery_info_status_charging_ac), batteryProperties.mChargerType));
                    }
                    mChargerTypeShow.setVisibility(View.VISIBLE);
                    mChargerVolShow.setVisibility(View.VISIBLE);
                } else if (batteryProperties.mChargerUsbOnline) {
                    // USB power updates the labels only; it neither starts the trigger nor writes
                    // factory mode.
                    if (TextUtils.isEmpty(batteryProperties.mChargerType)) {
                        mChargerTypeShow.setText(getString(R.string.battery_info_status_charging_usb));
                    } else {
                        mChargerTypeShow.setText(String.format(Locale.US, "%s(%s)",
                                getString(R.string.battery_info_status_charging_usb), batteryProperties.mChargerType));
                    }
                    mChargerTypeShow.setVisibility(View.VISIBLE);
                    mChargerVolShow.setVisibility(View.VISIBLE);
                } else {
                    // With no charger, everything tied to a plug-in is undone: the trigger,
                    // factory mode, the stop flag and the wrong-charger timer. This lets the next
                    // plug-in start a fresh check.
                    if (mScheduledFuture != null) {
                        mScheduledFuture.cancel(true);
                        mScheduledFuture = null;
                    }
                    if (mIsFactoryModeWrited) {
                        changeChargeFactoryMode();
                    }
                    mStopChargeTest = false;
                    startTime = 0;
                    mChargerTypeShow.setVisibility(View.INVISIBLE);
                    mChargerVolShow.setVisibility(View.INVISIBLE);
                }

                // The value is divided by 1000 and shown with three decimals, so 5000 shows as
                // 5.000v.
                mChargerVolShow.setText(String.format(Locale.US, "%.3fv", batteryProperties.mChargerVoltage / 1000f));
                if (DevicesFeatureOptions.isInputCurrentNowSupport()) {
                    mChargerOutputCurrentShow.setText(String.format(Locale.US, "%dmA",
                            batteryProperties.mChargerInputCurrent));
                }

                // The first branch wins when both flags hold. With parallel dual batteries the two
                // currents and their sum are shown, so 2000 and 1800 show 2000mA,1800mA and 3800mA
                // on the next line.
                if (DevicesFeatureOptions.isVBatDeviationSupport()
                        && (mChargerMode == CURRENT_CHARGER_SVOOC || mChargerMode == CURRENT_CHARGER_VOOC)) {
                    mChargerElecShow.setText(String.format(Locale.US, "%dmA,%dmA",
                            batteryProperties.mASICCurrent, batteryProperties.mBatteryCurrent));
                } else if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                    mChargerElecShow.setText(String.format(Locale.US, "%dmA,%dmA\n%dmA",
                            batteryProperties.mBatteryCurrent, batteryProperties.mSubBatteryCurrent,
                            batteryProperties.mBatteryCurrent + batteryProperties.mSubBatteryCurrent));
                } else {
                    mChargerElecShow.setText(String.format(Locale.US, "%dmA", batteryProperties.mBatteryCurrent));
                }
                // Stored for getMaxChargeVoltage before the magic number rows are refreshed
                // further down in this sample.
                mBatteryTemperature = batteryProperties.mBatteryTemperature;
                String voltageTemperatureText = String.format(Locale.US, "%.3fv/%s",
                    (float) batteryProperties.mBatteryVoltage / 1000,
                    String.format(Locale.US, "%.3f", ((float) batteryProperties.mBatteryTemperature / 30) * -1));
                // Series dual batteries show the main and minimum voltages; parallel dual
                // batteries show both voltages and both temperature values. Otherwise only the
                // single-battery text built above is used.
                if (DevicesFeatureOptions.isSeriesDualBatterySupport()) {
                    voltageTemperatureText = String.format(Locale.US, "%.3fv,%.3fv\n%s",
                        (float) batteryProperties.mBatteryVoltage / 1000,
                        (float) batteryProperties.mBatteryVoltageMin / 1000,
                        String.format(Locale.US, "%.3f", ((float) batteryProperties.mBatteryTemperature / 30) * -1));
                } else if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                    voltageTemperatureText = String.format(Locale.US,"%.3fv,%.3fv\n%s,%s",
                        (float) batteryProperties.mBatteryVoltage / 1000,
                        (float) batteryProperties.mSubBatteryVoltage / 1000,
                        String.format(Locale.US, "%.3f", ((float) batteryProperties.mBatteryTemperature / 30) * -1),
                        String.format(Locale.US, "%.3f", ((float) batteryProperties.mSubBatteryTemperature / 30) * -1));
                }
                mBatteryVolShow.setText(voltageTemperatureText);
                if (DevicesFeatureOptions.isEMModeSupport()) {
                    mSubCurrentShow.setText(String.format(Locale.US, "%dmA", batteryProperties.mBatterySubCurrent));
                }
                if (DevicesFeatureOptions.isParallelChgMosSupport()) {
                    // A status of 1 shows ON and any other value shows OFF.
                    mChargerMosStatusShow.setText(batteryProperties.mChargeMosStatus == 1 ? "ON" : "OFF");
                }
                // Type 0, and any value outside 1 to 6, shows the no-fast-charger text.
                switch (batteryProperties.mFastChargerType) {
                    case 1:
                        mFastChargerShow.setText(R.string.vooc_charger_type);
                        break;
                    case 2:
                        mFastChargerShow.setText(R.string.svooc_charger_type);
                        break;
                    case 3:
                        mFastChargerShow.setText(R.string.pd_charger_type);
                        break;
                    case 4:
                        mFastChargerShow.setText(R.string.qc_charger_type);
                        break;
                    case 5:
                        mFastChargerShow.setText(R.string.pps_charger_type);
                        break;
                    case 6:
                        mFastChargerShow.setText(R.string.ufcs_charger_type);
                        break;
                    default:
                        mFastChargerShow.setText(getString(R.string.fastcharger_no));
                        break;
                }
                // bit 4: charger type in range
                if (batteryProperties.mFastChargerType != 0
                        && (chargerTestMark & 4) == 0) {
                    // Without any of the three features the mismatch fails at once. With one of
                    // them it fails only once it has lasted over WAIT_FOR_STATE_TIMEOUT from
                    // startTime; a first mismatch at t and a sample at t+3500 fails, while one at
                    // t+2000 waits.
                    if (!DevicesFeatureOptions.isUFCSSupport()
                            && !DevicesFeatureOptions.isPPSSupport()
                            && !DevicesFeatureOptions.isSVOOCSupport()) {
                        Log.i(TAG, "insert a wrong type charger");
                        mResult.setText(getResources().getString(R.string.charger_wrong));
                        mResult.setVisibility(View.VISIBLE);
                        mResult.setTextColor(Color.RED);
                        startTime = 0;
                        mStopChargeTest = true;
                    } else {
                        if (startTime == 0) {
                            startTime = System.currentTimeMillis();
                        }
                        if ((System.currentTimeMillis() - startTime) > WAIT_FOR_STATE_TIMEOUT) {
                            Log.i(TAG, "insert a wrong type charger");
                            mResult.setText(getResources().getString(R.string.charger_wrong));
                            mResult.setVisibility(View.VISIBLE);
                            mResult.setTextColor(Color.RED);
                            startTime = 0;
                            mStopChargeTest = true;
                        }
                    }
                }

                // The MOS test needs type 2. Any other non-zero type while charging shows the
                // adapter tip and stops the check.
                if (mParallelChgMosTest && (batteryProperties.mFastChargerType != 2
                        && batteryProperties.mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING
                        && batteryProperties.mFastChargerType != 0)) {
                    Log.i(TAG, "mParallelChgMosTest:wrong adapter");
                    mResult.setText(getResources().getString(R.string.mos_short_circuit_test_tip));
                    mResult.setVisibility(View.VISIBLE);
                    mResult.setTextColor(Color.RED);
                    mStopChargeTest = true;
                }

                // 0x1000: standard battery
                if ((chargerTestMark & 0x1000) != 0) {
                    mBatteryTypeShow.setText(R.string.standard_battery);
                    mBatteryTypeShow.setTextColor(Color.GREEN);
                } else {
                    mBatteryTypeShow.setText(R.string.unstandard_battery);
                    mBatteryTypeShow.setTextColor(Color.RED);
                }
                // Evaluation runs only while no failure is showing. Result messages are queued on
                // this handler and handled after the current sample finishes.
                if (!mStopChargeTest) {
                    // A full match needs every mask bit; with mask 0b1010 a mark of 0b1110 matches
                    // and 0b1000 does not. A partial match that still has the standard-battery bit
                    // posts nothing and waits for the next sample.
                    if ((chargerTestMark & mChargerTestMask) == mChargerTestMask) {
                        if (mDualCPChargerTestData != null) {
                            // The battery current is the sum of both batteries on parallel
                            // dual-battery devices; the last argument is main minus sub, as shown
                            // on screen.
                            DualCPCurrentInfo dualCPCurrentInfo = new DualCPCurrentInfo(
                                DevicesFeatureOptions.isParallelDualBatterySupport()
                                    ? (batteryProperties.mBatteryCurrent + batteryProperties.mSubBatteryCurrent)
                                    : batteryProperties.mBatteryCurrent,
                                batteryProperties.mMainCPCurrent, batteryProperties.mSubCPCurrent,
                                    batteryProperties.mMainCPCurrent - batteryProperties.mSubCPCurrent);
                            mDualCPCurrentInfoList.add(dualCPCurrentInfo);
                        }
                        if (mThreeCPChargerTestData != null) {
                            // The two deltas are sub minus subB and main minus sub, stored in that
                            // order after the three pump currents.
                            ThreeCPCurrentInfo threeCPCurrentInfo = new ThreeCPCurrentInfo(
                                DevicesFeatureOptions.isParallelDualBatterySupport()
                                    ? (batteryProperties.mBatteryCurrent + batteryProperties.mSubBatteryCurrent)
                                    : batteryProperties.mBatteryCurrent,
                                batteryProperties.mMainCPCurrent, batteryProperties.mSubCPCurrent,
                                batteryProperties.mSubBCPCurrent,
                                batteryProperties.mSubCPCurrent - batteryProperties.mSubBCPCurrent,
                                batteryProperties.mMainCPCurrent - batteryProperties.mSubCPCurrent);
                            mThreeCPCurrentInfoList.add(threeCPCurrentInfo);
                        }
                        // In the MOS test a pass is posted only when the helper returns 1; any
                        // other result posts nothing, so the check repeats on the next sample.
                        if (mParallelChgMosTest) {
                            int result = OplusChargerHelper.getParallelChgMosTestResult();
                            if (result == 1) {
                                Message resultMsg = Message.obtain(mHandler, REFRESH_RESULT, result, 0);
                                sendMessage(resultMsg);
                            }
                        } else {
                            Message resultMsg = Message.obtain(mHandler, REFRESH_RESULT, 1, 0);
                            sendMessage(resultMsg);
                        }
                    } else if ((chargerTestMark & 0x1000) == 0) {
                        Message resultMsg = Message.obtain(mHandler, REFRESH_RESULT, 0, 0);
                        sendMessage(resultMsg);
                    }
                }
                // Runs after the display update, so the magic number uses this sample's
                // temperature and voltage.
                if (!isInModelTest() && mClickCount > 5) {
                    refreshBatteryMagicNumber(batteryProperties);
                }
            } else if (REFRESH_RESULT == msg.what) {
                // Clears the wrong-charger timer on both outcomes. Because a pass is posted on
                // every matching sample, this branch can repeat about once a second while AC power
                // stays online.
                startTime = 0;
                mResult.setVisibility(View.VISIBLE);
                if (msg.arg1 == 0) {
                    Log.i(TAG, "charger fail");
                    mResult.setText(getResources().getString(R.string.fail));
                    mResult.setTextColor(Color.RED);
                    mPassFlag = false;
                } else if (msg.arg1 == 1) {
                    Log.i(TAG, "charger pass");
                    mResult.setText(getResources().getString(R.string.pass));
                    mPassFlag = true;
                    mResult.setTextColor(Color.GREEN);
                    // onTestPassed is called only in model or extra test flows; manual runs just
                    // show the green text.
                    if (isInModelTest() || isInExtraTest()) {
                        onTestPassed();
                    }
                }
            }
        }
    };

    /**
     * Forwards non-null samples as UPDATE_BATTERY_STATUS unless paused. Each sample is handed to
     * the handler, which reads it on the main thread.
     */
    private BatteryPropertiesListener mBatteryPropertiesListener = new BatteryPropertiesListener() {
        @Override
        public void onBatteryStatusChanged(BatteryProperties batteryProperties) {
            if (!mPauseTest && batteryProperties != null) {
                mHandler.sendMessage(mHandler.obtainMessage(UPDATE_BATTERY_STATUS, batteryProperties));
            }
        }
    };

    /**
     * Acts only for CURRENT_CHARGER_PD or CURRENT_CHARGER_QC on devices with the SVOOC feature,
     * and otherwise does nothing, leaving the flag false. Each call flips the state: the first AC
     * sample writes 1 and sets the flag, then unplugging or onPause writes 0 and clears it.
     */
    private void changeChargeFactoryMode() {
        if (DevicesFeatureOptions.isSVOOCSupport()
                && (mChargerMode == CURRENT_CHARGER_PD || mChargerMode == CURRENT_CHARGER_QC)) {
            if (!mIsFactoryModeWrited) {
                OplusChargerHelper.setChargerFactoryModeTest(CHARGER_TEST_MODE);
                mIsFactoryModeWrited = true;
            } else {
                OplusChargerHelper.setChargerFactoryModeTest(NORMAL_MODE);
                mIsFactoryModeWrited = false;
            }
        }
    }
}
