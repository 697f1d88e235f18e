/*
 * Runs an on-screen charging check. Battery readings from a BatteryMonitor listener are posted to
 * a main-looper Handler, which refreshes the text views, builds a bit mask of met conditions and
 * compares it with a target mask chosen by charger kind. An outcome is reported through a delayed
 * REFRESH_RESULT message: a pass, a skip (battery level outside 10–70, or neither USB nor AC
 * online), or a fail when the chronometer reaches its timeout. That message appends the end time
 * and the intent's TxParam info to mChargeInfo, saves it and calls the base class's pass, skip or
 * fail hook. onResume resets mStopFlag and drops pending results, onPause stops the monitor,
 * chronometer and layout timer, and meanwhile a Timer moves the layout among three top margins
 * every three seconds.
 */
package com.oplus.engineermode.anti.anticase.charge;

import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.utils.TimeStampUtils;
import com.oplus.engineermode.anti.anticase.AntiCaseBase;
import com.oplus.engineermode.anti.bandsetting.rftoolkit.TxParam;
import com.oplus.engineermode.charge.base.BatteryMonitor;
import com.oplus.engineermode.charge.base.BatteryProperties;
import com.oplus.engineermode.charge.base.BatteryPropertiesListener;
import com.oplus.engineermode.charge.base.ChargerTestUtils;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.device.config.chargespec.ChargeSpecBase;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ChargeAntiCase extends AntiCaseBase {
    private static final String TAG = "ChargeAntiCase";
    /**
     * Message codes for mHandler: REFRESH_RESULT carries the outcome in arg1 (0 fail, 1 pass, 2
     * skip) and REFRESH_LAYOUT carries a margin multiplier in arg1.
     */
    private static final int UPDATE_BATTERY_STATUS = 1;
    private static final int REFRESH_RESULT = 2;
    private static final int TEST_TIMEOUT = 3;
    private static final int REFRESH_LAYOUT = 4;
    /**
     * Bracket characters that isInRange accepts at the ends of a range string: '(' and ')' make
     * that bound exclusive, '[' and ']' make it inclusive, so "[100,3000)" tests 100 <= x and x <
     * the upper threshold.
     */
    private static final char SMALLER_CHAR = ')';
    private static final char SMALLER_AND_EQUAL_CHAR = ']';
    private static final char BIGGER_CHAR = '(';
    private static final char BIGGER_AND_EQUAL_CHAR = '[';
    private BatteryMonitor mBatteryMonitor;
    /**
     * Target bits for the current charger kind, reassigned on every reading; the case passes once
     * every one of these bits is also set in the reading's mask.
     */
    private int mChargerTestMask;
    /**
     * Text record for the current run, rebuilt from each reading and completed with end time and
     * TxParam info when a result is written; onResume clears it.
     */
    private String mChargeInfo;
    /**
     * Created in updateLayoutPosition on each resume and cancelled in onPause.
     */
    private Timer mTimer;

    private TextView mBatteryCapShow;
    private TextView mBatteryVolShow;
    private TextView mChargerVolShow;
    private TextView mChargerElecShow;
    private TextView mChargerTypeShow;
    private TextView mChargerStatusShow;
    private TextView mChargerMosStatusShow;
    private TextView mBatteryTypeShow;
    private TextView mFastChargerShow;
    private TextView mSubCurrentShow;
    private LinearLayout mSubCurrentLayout;
    private LinearLayout mMagicNumber1Layout;
    private LinearLayout mMagicNumber2Layout;
    private TextView mMagicNumber1;
    private TextView mMagicNumber2;
    private TextView mResult;
    private TextView mDualCPCurrentShow;
    private TextView mThreeCPCurrentShow;
    private TextView mDualCPCurrentDeltaShow;
    private TextView mThreeCPCurrentDeltaShow;
    private LinearLayout mDualCPCurrentLayout;
    private LinearLayout mDualCPCurrentDeltaLayout;
    private LinearLayout mThreeCPCurrentLayout;
    private LinearLayout mThreeCPCurrentDeltaLayout;
    private Chronometer mChronometer;
    /**
     * Set once the run has an outcome scheduled (pass or skip); later readings still refresh the
     * views but schedule no further result until onResume clears it.
     */
    private boolean mStopFlag;
    /**
     * Top margin step in pixels, multiplied by 0, 1 or 2 from REFRESH_LAYOUT, giving margins of 0,
     * 440 or 880.
     */
    private static final int BASE_MARGIN_TOP = 440;
    private LinearLayout mMosStatusLayout;
    @Override
    protected String getAntiItemName() {
        return ChargeAntiItemSetting.getInstance().getAntiItemName();
    }

    /**
     * Bound to the main looper so that monitor readings and messages from the background Timer
     * thread update views on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg.what : " + msg.what);
            if (UPDATE_BATTERY_STATUS == msg.what) {
                //update battery parameters
                if (null != msg.obj) {
                    // The reading arrives as msg.obj from mBatteryPropertiesListener, which drops
                    // null readings before posting.
                    BatteryProperties batteryProperties = (BatteryProperties) msg.obj;
                    int mask;
                    ChargeSpecBase target;
                    // Chooses target mask, the mode passed to getChargerTestMark and the spec: the
                    // SVOOC item setting wins over any reported fast charger type; otherwise type
                    // 4 uses QC values, type 3 PD values, and every other type the normal values.
                    if (ChargeAntiItemSetting.getInstance().isSVOOCChargerSupport(getAntiItemSetting())) {
                        mChargerTestMask = 112604847;
                        mask = ChargerTestUtils.getChargerTestMark(2, batteryProperties);
                        target = DevicesFeatureOptions.getChargeSpecSVOOC();
                    } else if (batteryProperties.mFastChargerType == 4) {
                        mChargerTestMask = 3224487;
                        mask = ChargerTestUtils.getChargerTestMark(4, batteryProperties);
                        target = DevicesFeatureOptions.getChargeSpecQC();
                    } else if (batteryProperties.mFastChargerType == 3) {
                        mChargerTestMask = 3224487;
                        mask = ChargerTestUtils.getChargerTestMark(3, batteryProperties);
                        target = DevicesFeatureOptions.getChargeSpecPD();
                    } else {
                        mChargerTestMask = 3159015;
                        mask = ChargerTestUtils.getChargerTestMark(0, batteryProperties);
                        target = DevicesFeatureOptions.getChargeSpecNormal();
                    }
                    // With parallel dual batteries the compared current is main plus sub, e.g.
                    // 1800 + 1700 = 3500; otherwise only the main current is used.
                    int batteryCurrent = DevicesFeatureOptions.isParallelDualBatterySupport()
                            ? batteryProperties.mBatteryCurrent + batteryProperties.mSubBatteryCurrent
                            : batteryProperties.mBatteryCurrent;
                    // Bit 0x200 is added when the spec gives no battery current range or the
                    // current passes isInRange, so an empty range always counts as met.
                    if (TextUtils.isEmpty(target.getBatteryCurrentRange())
                            || isInRange(target.getBatteryCurrentRange(), batteryCurrent)) {
                        mask |= 0x200;
                    }
                    Log.i(TAG, String.format(Locale.US, "targetMask=%s, currentMask=%s",
                            Integer.toBinaryString(mChargerTestMask), Integer.toBinaryString(mask)));
                    // Target and current masks are written in binary at the head of every record
                    // variant built further down.
                    String info = "targetMask=" + Integer.toBinaryString(mChargerTestMask)
                            + ",currentMask=" + Integer.toBinaryString(mask) + "\n";
                    String batteryLevelInfo = "battery_level=" + batteryProperties.mBatteryLevel;
                    String chargerTypeInfo = ",plug_type=" + batteryProperties.mChargerType;
                    mBatteryCapShow.setText(String.format(Locale.US, "%d%%", batteryProperties.mBatteryLevel));
                    // Checked only before an outcome exists: a level below 10 or above 70 turns
                    // the level red, shows the tip and schedules a skip (arg1 2) three seconds
                    // later; e.g. 75 skips, while 10 and 70 do not.
                    if (!mStopFlag
                            && (batteryProperties.mBatteryLevel < 10
                            || batteryProperties.mBatteryLevel > 70)) {
                        mBatteryCapShow.setTextColor(Color.RED);
                        mResult.setVisibility(View.VISIBLE);
                        mResult.setText(getResources().getString(R.string.anti_battery_level_tip));
                        mResult.setTextColor(Color.RED);
                        mStopFlag = true;
                        Log.i(TAG, String.format(Locale.US, "battery level not in test range,current level=%d",
                                batteryProperties.mBatteryLevel));
                        sendMessageDelayed(Message.obtain(mHandler, REFRESH_RESULT, 2, 0), 3000L);
                    }
                    // Maps the BatteryManager status codes to display strings; any other code
                    // shows the unknown string.
                    if (batteryProperties.mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
                        mChargerStatusShow.setText(R.string.battery_info_status_charging);
                    } else if (batteryProperties.mBatteryStatus == BatteryManager.BATTERY_STATUS_DISCHARGING) {
                        mChargerStatusShow.setText(R.string.battery_info_status_discharging);
                    } else if (batteryProperties.mBatteryStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                        mChargerStatusShow.setText(R.string.battery_info_status_not_charging);
                    } else if (batteryProperties.mBatteryStatus == BatteryManager.BATTERY_STATUS_FULL) {
                        mChargerStatusShow.setText(R.string.battery_info_status_full);
                    } else {
                        mChargerStatusShow.setText(R.string.battery_info_status_unknown);
                    }
                    if (DevicesFeatureOptions.isDualChargePumpSupport()) {
                        // Shows main/sub pump currents and their difference, e.g. 2000 and 1800
                        // give "2000/1800mA" and "200mA".
                        mDualCPCurrentShow.setText(String.format(Locale.US, "%d/%dmA",
                                batteryProperties.mMainCPCurrent, batteryProperties.mSubCPCurrent));
                        mDualCPCurrentDeltaShow.setText(String.format(Locale.US, "%dmA",
                                batteryProperties.mMainCPCurrent - batteryProperties.mSubCPCurrent));
                    }
                    if (DevicesFeatureOptions.isThreeChargePumpSupport()) {
                        // With fast charger type 2 only the two sub pumps and their difference are
                        // shown; otherwise three currents and two differences, sub minus subB and
                        // main minus sub.
                        if (batteryProperties.mFastChargerType == 2) {
                            mThreeCPCurrentShow.setText(String.format(Locale.US, "%d/%dmA",
                                    batteryProperties.mSubCPCurrent, batteryProperties.mSubBCPCurrent));
                            mThreeCPCurrentDeltaShow.setText(String.format(Locale.US, "%dmA",
                                    batteryProperties.mSubCPCurrent - batteryProperties.mSubBCPCurrent));
                        } else {
                            mThreeCPCurrentShow.setText(String.format(Locale.US, "%d/%d/%dmA",
                                    batteryProperties.mSubCPCurrent, batteryProperties.mSubBCPCurrent,
                                    batteryProperties.mMainCPCurrent));
                            mThreeCPCurrentDeltaShow.setText(String.format(Locale.US, "%d/%dmA",
                                    batteryProperties.mSubCPCurrent - batteryProperties.mSubBCPCurrent,
                                    batteryProperties.mMainCPCurrent - batteryProperties.mSubCPCurrent));
                        }
                    }
                    mChargerTypeShow.setText(batteryProperties.mChargerType);
                    // With neither USB nor AC online and no outcome yet, the run is skipped after
                    // three seconds; because this follows the level check, a reading that fails
                    // both schedules only one skip.
                    if (!batteryProperties.mChargerUsbOnline && !batteryProperties.mChargerAcOnline && !mStopFlag) {
                        mResult.setVisibility(View.VISIBLE);
                        mResult.setText(getResources().getString(R.string.anti_charge_plug_type_tip));
                        mResult.setTextColor(Color.RED);
                        mStopFlag = true;
                        Log.w(TAG, "empty plug type, change anti skip");
                        sendMessageDelayed(Message.obtain(mHandler, REFRESH_RESULT, 2, 0), 3000L);
                    }
                    // The voltage value is divided by 1000 and shown to three decimals with a v
                    // suffix, e.g. 5012 becomes "5.012v".
                    mChargerVolShow.setText(String.format(Locale.US, "%.3fv", (float) batteryProperties.mChargerVoltage / 1000));
                    mChargerElecShow.setText(String.format(Locale.US, "%dmA", batteryProperties.mBatteryCurrent));
                    String batteryVolume;
                    // Each temperature is divided by 30 and negated, e.g. 300 shows "-10.000";
                    // series dual batteries show voltage and minimum voltage, parallel dual
                    // batteries both voltages and both temperatures, and a single battery shows
                    // voltage/temperature.
                    if (DevicesFeatureOptions.isSeriesDualBatterySupport()) {
                        batteryVolume = String.format(Locale.US, "%.3fv,%.3fv\n%s",
                                (float) batteryProperties.mBatteryVoltage / 1000,
                                (float) batteryProperties.mBatteryVoltageMin / 1000,
                                String.format(Locale.US, "%.3f", ((float) batteryProperties.mBatteryTemperature / 30) * -1));
                    } else if (DevicesFeatureOptions.isParallelDualBatterySupport()) {
                        batteryVolume = String.format(Locale.US, "%.3fv,%.3fv\n%s,%s",
                                (float) batteryProperties.mBatteryVoltage / 1000,
                                (float) batteryProperties.mSubBatteryVoltage / 1000,
                                String.format(Locale.US, "%.3f", ((float) batteryProperties.mBatteryTemperature / 30) * -1),
                                String.format(Locale.US, "%.3f", ((float) batteryProperties.mSubBatteryTemperature / 30) * -1));
                    } else {
                        batteryVolume = String.format(Locale.US, "%.3fv/%s",
                                (float) batteryProperties.mBatteryVoltage / 1000,
                                String.format(Locale.US, "%.3f", ((float) batteryProperties.mBatteryTemperature / 30) * -1));
                    }
                    mBatteryVolShow.setText(batteryVolume);
                    // Sub current and MOS status are written only when the matching feature option
                    // is on.
                    if (DevicesFeatureOptions.isEMModeSupport()) {
                        mSubCurrentShow.setText(String.format(Locale.US, "%dmA", batteryProperties.mBatterySubCurrent));
                    }
                    if (DevicesFeatureOptions.isParallelChgMosSupport()) {
                        mChargerMosStatusShow.setText(batteryProperties.mChargeMosStatus == 1 ? "ON" : "OFF");
                    }
                    // Each branch rebuilds mChargeInfo from scratch, so the record holds only the
                    // latest reading's masks, level and plug type. Labels cover more types than
                    // the spec choice above: a type 5 reading is labelled PPS yet was checked
                    // against the normal spec unless the SVOOC setting is on.
                    switch (batteryProperties.mFastChargerType) {
                        case 1:
                            mFastChargerShow.setText(R.string.vooc_charger_type);
                            mChargeInfo = info + batteryLevelInfo + chargerTypeInfo + ",fast_charge_tpye=VOOC\n";
                            break;
                        case 4:
                            mFastChargerShow.setText(R.string.qc_charger_type);
                            mChargeInfo = info + batteryLevelInfo + chargerTypeInfo + ",fast_charge_tpye=QC\n";
                            break;
                        case 3:
                            mFastChargerShow.setText(R.string.pd_charger_type);
                            mChargeInfo = info + batteryLevelInfo + chargerTypeInfo + ",fast_charge_tpye=PD\n";
                            break;
                        case 5:
                            mFastChargerShow.setText(R.string.pps_charger_type);
                            mChargeInfo = info + batteryLevelInfo + chargerTypeInfo + ",fast_charge_tpye=PPS\n";
                            break;
                        case 2:
                            mFastChargerShow.setText(R.string.svooc_charger_type);
                            mChargeInfo = info + batteryLevelInfo + chargerTypeInfo + ",fast_charge_tpye=SVOOC\n";
                            break;
                        case 6:
                            mFastChargerShow.setText(R.string.ufcs_charger_type);
                            mChargeInfo = info + batteryLevelInfo + chargerTypeInfo + ",fast_charge_tpye=UFCS\n";
                            break;
                        default:
                            mFastChargerShow.setText(getString(R.string.fastcharger_no));
                            mChargeInfo = info + batteryLevelInfo + chargerTypeInfo + ",fast_charge_tpye=NO\n";
                            break;
                    }
                    // Bit 0x1000 of the current mask alone decides the battery label, which is
                    // shown green when set and red when clear.
                    if ((mask & 0x1000) != 0) {
                        mBatteryTypeShow.setText(R.string.standard_battery);
                        mBatteryTypeShow.setTextColor(Color.GREEN);
                    } else {
                        mBatteryTypeShow.setText(R.string.unstandard_battery);
                        mBatteryTypeShow.setTextColor(Color.RED);
                    }
                    // Pass needs every target bit in the current mask, e.g. target 0b1010 with
                    // mask 0b1110 gives 0b1010 == target; the pass result is shown three seconds
                    // later unless onResume removes it first.
                    if (!mStopFlag && (mChargerTestMask & mask) == mChargerTestMask) {
                        mStopFlag = true;
                        sendMessageDelayed(Message.obtain(mHandler, REFRESH_RESULT, 1, 0), 3000L);
                    }
                }
            } else if (REFRESH_RESULT == msg.what) {
                // Each outcome appends end time, the outcome word and the "radio_txparam" extra's
                // info to mChargeInfo, saves the record and then calls the base class's hook; a
                // skip sets no result text.
                mResult.setVisibility(View.VISIBLE);
                if (msg.arg1 == 0) {
                    Log.i(TAG, "charger fail");
                    Intent intent = getIntent();
                    TxParam txParam = intent.getParcelableExtra("radio_txparam");
                    String endTime = "End time:" + TimeStampUtils.getSimpleCurrentTimeStamp() + ", FAIL, ";
                    mChargeInfo = mChargeInfo + endTime + txParam.getTxParamInfo() + "\n";
                    saveAntiItemRecordToSDcard(mChargeInfo);
                    mResult.setText(getResources().getString(R.string.fail));
                    mResult.setTextColor(Color.RED);
                    onAntiFail();
                } else if (msg.arg1 == 1) {
                    Log.i(TAG, "charger pass");
                    Intent intent = getIntent();
                    TxParam txParam = intent.getParcelableExtra("radio_txparam");
                    String endTime = "End time:" + TimeStampUtils.getSimpleCurrentTimeStamp() + ", PASS, ";
                    mChargeInfo = mChargeInfo + endTime + txParam.getTxParamInfo() + "\n";
                    saveAntiItemRecordToSDcard(mChargeInfo);
                    mResult.setText(getResources().getString(R.string.pass));
                    mResult.setTextColor(Color.GREEN);
                    onAntiPass();
                } else if (msg.arg1 == 2) {
                    Log.i(TAG, "charger skip");
                    Intent intent = getIntent();
                    TxParam txParam = intent.getParcelableExtra("radio_txparam");
                    String endTime = "End time:" + TimeStampUtils.getSimpleCurrentTimeStamp() + ", SKIP, ";
                    mChargeInfo = mChargeInfo + endTime + txParam.getTxParamInfo() + "\n";
                    saveAntiItemRecordToSDcard(mChargeInfo);
                    onAntiSkip();
                }
            } else if (REFRESH_LAYOUT == msg.what) {
                // Replaces anti_layout's params with full-width, wrap-content FrameLayout params
                // whose top margin is BASE_MARGIN_TOP times arg1.
                View layout = findViewById(R.id.anti_layout);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, BASE_MARGIN_TOP * msg.arg1, 0, 0);
                layout.setLayoutParams(params);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anti_battery_infoshow);
        // Logs the raw item setting extra from the launching intent.
        Log.w(TAG, "ChargeAntiCase:itemSetting" + getIntent().getStringExtra("anti_item_setting"));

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
        mDualCPCurrentShow = findViewById(R.id.dual_cp_current_show);
        mThreeCPCurrentShow = findViewById(R.id.three_cp_current_show);
        mDualCPCurrentDeltaShow = findViewById(R.id.dual_cp_current_delta_show);
        mThreeCPCurrentDeltaShow = findViewById(R.id.three_cp_current_delta_show);
        mChargerMosStatusShow = findViewById(R.id.battery_mos_show);
        mDualCPCurrentLayout = findViewById(R.id.dual_cp_current_layout);
        mDualCPCurrentDeltaLayout = findViewById(R.id.dual_cp_current_delta_layout);
        mThreeCPCurrentLayout = findViewById(R.id.three_cp_current_layout);
        mThreeCPCurrentDeltaLayout = findViewById(R.id.three_cp_current_delta_layout);

        // The base is set timeout seconds ahead, e.g. 60 gives now + 60000 ms, and the tick
        // listener fails the run when the clock reaches it; since the base is set only here, time
        // spent paused counts toward the timeout.
        mChronometer = findViewById(R.id.countdown_chronometer);
        mChronometer.setOnChronometerTickListener(mOnChronometerTickListener);
        int timeout = ChargeAntiItemSetting.getInstance().getChargerTimeout(getAntiItemSetting());
        mChronometer.setBase(SystemClock.elapsedRealtime() + timeout * DateUtils.SECOND_IN_MILLIS);
        mChronometer.start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new monitor per resume, paired with the stop in onPause; removing queued results and
        // clearing mStopFlag drops any result scheduled before pausing so the run can decide
        // again.
        mBatteryMonitor = new BatteryMonitor();
        mHandler.removeMessages(REFRESH_RESULT);
        mStopFlag = false;
        // Restarts ticking without moving the base set in onCreate.
        mChronometer.start();
        mBatteryMonitor.registerBatteryStatusListener(mBatteryPropertiesListener);
        mBatteryMonitor.startMonitor();
        // Record is reset before any new reading arrives, then the layout timer starts.
        mChargeInfo = "";
        updateLayoutPosition();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops ticks, readings and layout moves while paused; onResume recreates the monitor and
        // the timer.
        mChronometer.stop();
        mBatteryMonitor.unregisterBatteryStatusListener();
        mBatteryMonitor.stopMonitor();

        if (null != mTimer) {
            mTimer.cancel();
        }
    }

    private BatteryPropertiesListener mBatteryPropertiesListener = new BatteryPropertiesListener() {
        @Override
        public void onBatteryStatusChanged(BatteryProperties batteryProperties) {
            // Null readings are dropped; any other reading is forwarded to mHandler as msg.obj.
            if (null != batteryProperties) {
                mHandler.sendMessage(mHandler.obtainMessage(UPDATE_BATTERY_STATUS, batteryProperties));
            }
        }
    };

    /**
     * Runs on each chronometer tick on the UI thread; once the current time reaches the base it
     * stops the chronometer and posts a fail (arg1 0) immediately, without consulting mStopFlag.
     */
    private Chronometer.OnChronometerTickListener mOnChronometerTickListener = (chronometer) -> {
            long currentTime = SystemClock.elapsedRealtime();
            if (chronometer.getBase() <= currentTime) {
                mChronometer.stop();
                Log.i(TAG, "time's up, test fail");
                Message msg = Message.obtain();
                msg.what = REFRESH_RESULT;
                msg.arg1 = 0;
                mHandler.sendMessage(msg);
            }
    };

    /**
     * Auto change anti_battery_infoshow activity layout margin-Top
     */
    private void updateLayoutPosition() {
        // A background task runs first after 1000 ms and then every 3000 ms, posting a random
        // multiplier for mHandler to apply.
        mTimer = new Timer();
        TimerTask updateTask = new TimerTask() {
            @Override
            public void run() {
                Log.i(TAG, "updateLayoutPosition");
                Log.i(TAG, "random:" + Math.random());
                // Math.random() is in [0,1), so times 1000 truncated gives 0–999 and mod 3 gives
                // 0, 1 or 2; e.g. 0.4567 gives 456, then 0.
                int randomInt = ((int) (Math.random() * 1000)) % 3;
                Log.i(TAG, "random:" + randomInt);
                Message msg = Message.obtain();
                msg.what = REFRESH_LAYOUT;
                msg.arg1 = randomInt;
                mHandler.sendMessage(msg);
            }
        };
        mTimer.schedule(updateTask, 1000, 3000);
    }

    /**
     * judge if the parameter is in the range
     *
     * @param rangeStr range string
     * @param para     check parameter
     * @return true if in range, false otherwise
     */
    public static boolean isInRange(String rangeStr, int para) {
        Log.i(TAG, "range = " + rangeStr + ", para = " + para);
        // A range string must be non-empty, contain a comma, start with '(' or '[' and end with
        // ')' or ']'; any other string returns false.
        if (TextUtils.isEmpty(rangeStr)
                || !rangeStr.contains(",")
                || (BIGGER_CHAR != rangeStr.charAt(0) && BIGGER_AND_EQUAL_CHAR != rangeStr.charAt(0))
                || (SMALLER_CHAR != rangeStr.charAt(rangeStr.length() - 1) && SMALLER_AND_EQUAL_CHAR != rangeStr.charAt(rangeStr.length() - 1))) {
            Log.e(TAG, "invalid range string");
            return false;
        }
        // The brackets are stripped and the rest split on commas; only exactly two parts are
        // evaluated, so "[1,2,3]" and "[5,]" (split drops the trailing empty part) both return
        // false.
        String subRangeStr = rangeStr.substring(1, rangeStr.length() - 1);
        String[] usbValues = subRangeStr.split(",");
        boolean bRet = false;
        int[] temp = new int[2];
        if (usbValues.length == 2) {
            boolean bDigital = true;
            // Any part that does not parse as an int, such as "a" or " 100" with a space, leaves
            // bDigital false and the method returns false.
            try {
                temp[0] = Integer.parseInt(usbValues[0]);
                temp[1] = Integer.parseInt(usbValues[1]) / 2; // upper threshold is half the configured value
                Log.i(TAG, "threshold[0] = " + temp[0] + ", threshold[1] = " + temp[1]);
            } catch (NumberFormatException e) {
                bDigital = false;
                Log.i(TAG, "NumberFormatException caught, " + e);
            }
            // Both bounds must hold, e.g. "[100,6000]" with 2000 gives thresholds 100 and 3000,
            // and 2000 >= 100 and 2000 <= 3000 is true; "(100,6000)" with 3000 is false because
            // 3000 < 3000 fails.
            if (bDigital) {
                bRet = true;
                bRet &= (BIGGER_CHAR == rangeStr.charAt(0) ? para > temp[0] : para >= temp[0]);
                bRet &= (SMALLER_CHAR == rangeStr.charAt(rangeStr.length() - 1) ? para < temp[1] : para <= temp[1]);
            }
        }
        return bRet;
    }
}
