/*
 * Runs a repeated touch-panel check while the screen is at full brightness and the layout keeps
 * shifting. A handler on its own thread moves each cycle through MSG_START, which starts the
 * automatic tests and adds a row. MSG_FIRMWARE follows once both auto-test callbacks have
 * reported; it scores the auto test and opens a touch window. MSG_TOUCH fires after mTestTime
 * seconds and fails the cycle if any touch arrived, then loops back. When mCycleTimes is used up,
 * MSG_ALL_DONE reports pass or fail. onDestroy restores the display state and saves the text
 * record.
 */
package com.oplus.engineermode.anti.anticase.touch;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.OplusKeyEventManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.anti.anticase.AntiCaseBase;
import com.oplus.engineermode.anti.bandsetting.rftoolkit.TxParam;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.device.base.DeviceManager;
import com.oplus.engineermode.display.lcd.base.LcdTimingColorModeManager;
import com.oplus.engineermode.display.sdk.LcdRefreshRateManager;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.misc.sdk.utils.OplusMiscHelper;
import com.oplus.engineermode.touchpanel.sdk.utils.OplusTouchHelper;
import com.oplus.engineermode.touchscreen.base.AutoTestResult;
import com.oplus.engineermode.touchscreen.base.TouchScreenAutoTest;
import com.oplus.engineermode.touchscreen.base.TpCommonUtils;
import com.oplus.engineermode.util.KeyEventInterceptor;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TouchAntiCase extends AntiCaseBase {

    /**
     * moveHandler message id and its period in milliseconds, so the layout shifts once every 10
     * seconds.
     */
    private static final int MOVE_WHAT = 1001;
    private static final int MOVE_DELEYY = 10000;
    private static final String TAG = "TouchAntiCase";
    /**
     * Messages for mHandler, which runs on mTkHandlerThread's looper rather than the UI thread;
     * that is why list updates are pushed to the UI with runOnUiThread.
     */
    private static final int MSG_START = 17;
    private static final int MSG_FIRMWARE = 18;
    private static final int MSG_TOUCH = 19;
    private static final int MSG_ALL_DONE = 20;
    private static final int INVALID_SETTING_PARAMETER = -1;
    /**
     * One entry per started cycle, shared with TouchCaseAdapter. Entries are added on the handler
     * thread, and the adapter is then told to refresh on the UI thread.
     */
    private List<AntiTouchResult> mAntiTouchResultList;
    /**
     * Current cycle's entry. It is the same object stored in the list, so the setters called in
     * MSG_FIRMWARE and MSG_TOUCH change the row the adapter shows.
     */
    private AntiTouchResult mAntiTouchResult;
    private boolean mIsScreenOffTouchScreenTpEnabled;
    /**
     * The screen-on test is always requested; the screen-off test depends on
     * isBlackScreenTestSupport in onCreate.
     */
    private boolean mIsTouchScreenTpEnabled = true;
    private TouchScreenAutoTest mTouchScreenAutoTest;
    private AutoTestResult mTpAutoTestResult;
    /**
     * MSG_FIRMWARE goes ahead only when both done flags are true, and it clears them again so the
     * next cycle waits for fresh callbacks.
     */
    private boolean mTpAutoTestDone;
    private AutoTestResult mScreenOffTpAutoTestResult;
    private boolean mScreenOffTpAutoTestDone;

    /**
     * mCycleTimes counts down the remaining cycles in MSG_START; mTestTime is the touch window in
     * seconds and is multiplied by 1000 when scheduled.
     */
    private int mCycleTimes;
    private int mTestTime;

    private HandlerThread mSubHandlerThread;
    private HandlerThread mTkHandlerThread;
    private TextView mResultTextView;
    private TextView mFirmwareTv;
    private Handler mHandler;
    private LightsManager mLightsManager;

    private int mScreenRateSettings;
    /**
     * A value of -1 means there is nothing to restore; onDestroy writes these back only when they
     * differ from -1, then resets them.
     */
    private int mOldBrightness = -1;
    private int mOldBrightnessMode = -1;
    /**
     * testRecord collects the full log saved in onDestroy; testFailRecord holds only failure
     * lines, which are passed to onAntiFail.
     */
    private StringBuilder testRecord;
    private StringBuilder testFailRecord;
    private RelativeLayout rootView;

    /**
     * IC id 0 is passed to every touch helper and to the auto test.
     */
    private int mTpIcId = 0;
    /**
     * mIsTouchNeedStart marks the open touch window; mIsTouchFlag is set by any touch during that
     * window and read and cleared in MSG_TOUCH.
     */
    private boolean mIsTouchFlag = false;
    private boolean mIsTouchNeedStart = false;
    private TouchCaseAdapter mTouchCaseAdapter;
    private ListView mTouchListView;
    /**
     * Registered on each resume and unregistered on pause and destroy; releasing the back key
     * skips the whole test through onAntiSkip.
     */
    private final KeyEventInterceptor mKeyEventInterceptor = new KeyEventInterceptor(this,
            "TouchAntiCase",
            new OplusKeyEventManager.OnKeyEventObserver() {
                @Override
                public void onKeyEvent(KeyEvent keyEvent) {
                    Log.i(TAG, keyEvent.toString());
                    if (keyEvent.getAction() == KeyEvent.ACTION_UP
                            && keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "KEYCODE_BACK");
                                // testRecord is set to null once onDestroy has saved it, so this
                                // check stops a late back press from appending to a released
                                // record.
                                if (testRecord != null) {
                                    testRecord.append(getString(R.string.anti_back_pressed)).append("\n");
                                    testFailRecord.append(getString(R.string.anti_back_pressed)).append("\n");
                                }
                                onAntiSkip(getString(R.string.anti_back_pressed));
                            }
                        });
                    }
                }
            });

    private final TouchScreenAutoTest.AutoTestCallback mAutoTestCallback = new TouchScreenAutoTest.AutoTestCallback() {

        @Override
        public void onScreenOnTpAutoTestDone(AutoTestResult tpResult) {
            if (tpResult != null) {
                Log.i(TAG, "onScreenOnTpAutoTestDone " + tpResult.toString());
                testRecord.append(getSystemTime()).append("\t").append(
                                getString(R.string.anti_auto_up_callback)).append(tpResult.toString())
                        .append("\n");
            }
            mTpAutoTestDone = true;
            mTpAutoTestResult = tpResult;
            // A failed screen-on result also marks the screen-off test done, so MSG_FIRMWARE
            // finishes the cycle without waiting for it; the cycle fails anyway because both
            // results must pass.
            if (mTpAutoTestResult != null && !mTpAutoTestResult.getTestResult()) {
                mScreenOffTpAutoTestDone = true;
            }
            // Both callbacks send MSG_FIRMWARE, and only the message that finds both flags set
            // does any work, so the two callbacks may arrive in either order.
            mHandler.sendEmptyMessage(MSG_FIRMWARE);
        }

        @Override
        public void onScreenOffTpAutoTestDone(AutoTestResult tpResult) {
            if (tpResult != null) {
                Log.i(TAG, "onScreenOffTpAutoTestDone " + tpResult.toString());
                testRecord.append(getSystemTime()).append("\t").append(
                        getString(R.string.anti_auto_down_callback)).append(tpResult.toString()).append("\n");
            }
            // A null result still counts as done; MSG_FIRMWARE then treats the missing screen-off
            // result as a failure.
            mScreenOffTpAutoTestDone = true;
            mScreenOffTpAutoTestResult = tpResult;
            mHandler.sendEmptyMessage(MSG_FIRMWARE);
        }
    };

    @Override
    protected String getAntiItemName() {
        return TouchAntiItemSetting.getInstance().getAntiItemName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.anti_touch_xml);

        // The record opens with the start time, and onDestroy closes it with the end time and a
        // separator line.
        testRecord = new StringBuilder()
                .append(getString(R.string.anti_sensor_start_time_info)).append(getSystemTime()).append(":")
                .append("\n");
        testFailRecord = new StringBuilder();

        TxParam txParam = getIntent().getParcelableExtra("radio_txparam");
        // The radio parameters are optional; without them the parameter views keep their layout
        // text and the record has no channel line.
        if (txParam != null) {
            String txParamInfo = txParam.getTxParamInfo();
            Log.d(TAG, "txParam info : " + txParamInfo);
            testRecord.append(getString(R.string.anti_sensor_channel_information))
                    .append(txParamInfo).append("\n");
            TextView teckParam = (TextView) findViewById(R.id.teck_param);
            teckParam.setText(txParam.getTechInfo());
            TextView bandParam = (TextView) findViewById(R.id.band_param);
            bandParam.setText(String.valueOf(txParam.getBand()));
            TextView antennaParam = (TextView) findViewById(R.id.antenna_param);
            antennaParam.setText(String.valueOf(txParam.getAntenna()));
            TextView channelTypeParam = (TextView) findViewById(R.id.channelType_param);
            channelTypeParam.setText(txParam.getChannelTypeInfo());
            TextView powerParam = (TextView) findViewById(R.id.power_param);
            powerParam.setText(String.valueOf(txParam.getPower()));
        }

        rootView = (RelativeLayout) findViewById(R.id.rootView);
        mResultTextView = (TextView) findViewById(R.id.result_tv);
        mFirmwareTv = (TextView) findViewById(R.id.anti_firmware);

        mTouchListView = (ListView) findViewById(R.id.anti_touch_listview);
        mAntiTouchResultList = new ArrayList<>();
        mTouchCaseAdapter = new TouchCaseAdapter(this, mAntiTouchResultList);
        mTouchListView.setAdapter(mTouchCaseAdapter);

        // The current refresh-rate setting is saved here so onDestroy can write it back.
        mScreenRateSettings = LcdRefreshRateManager.queryLCMFrequencySetting(this);

        mLightsManager = new LightsManager(this);
        int mMaxBrightness = mLightsManager.getLcdBacklightMaximumBrightnessLevel();
        // Brightness level and mode are read before they are overridden below, so onDestroy can
        // restore them.
        mOldBrightness = mLightsManager.getLcdBackLightBrightness(this);
        mOldBrightnessMode = LightsManager.getLcdBrightnessMode(this);

        if (ProjectFeatureOptions.FEATURE_ARIES_DISPLAY) {
            LcdTimingColorModeManager.displayTimingAndColorModeInit(getApplicationContext());
            LcdTimingColorModeManager.setRefreshRateByMode(120.0F);
        } else {
            LcdRefreshRateManager.updateLCMFrequencySetting(this, 2);
        }

        Log.i(TAG, "mMaxBrightness: " + mMaxBrightness + ", mOldBrightness: " + mOldBrightness
                + ", FEATURE_ARIES_DISPLAY="
                + ProjectFeatureOptions.FEATURE_ARIES_DISPLAY);

        // Before the level is written, this helper also clears automatic and global
        // high-brightness modes.
        setLcdBackLightBrightness(mMaxBrightness);

        mIsScreenOffTouchScreenTpEnabled = OplusTouchHelper.isBlackScreenTestSupport(mTpIcId);

        String deviceInfo = OplusMiscHelper.getTPDeviceInfo(mTpIcId);
        // The firmware line is the version extracted from the TP device info for IC 0, prefixed by
        // a string resource.
        String mTpDataBef = getResources().getString(R.string.tp_bin_version)
                + DeviceManager.getVersionFromDeviceInfo(deviceInfo);
        mFirmwareTv.setText(mTpDataBef);

        mResultTextView.setText(R.string.tp_autotest_warning);

        // One thread runs the auto-test work; the other runs the mHandler state machine, so
        // neither blocks the UI.
        mSubHandlerThread = new HandlerThread("ANTI_TOUCH_PANEL_AUTO_TEST");
        mSubHandlerThread.start();
        mTkHandlerThread = new HandlerThread("ANTI_TOUCH_RESULT");
        mTkHandlerThread.start();

        mTouchScreenAutoTest = new TouchScreenAutoTest(this, getMainLooper(),
                mSubHandlerThread.getLooper());
        mTouchScreenAutoTest.setTpIcId(mTpIcId);
        mTouchScreenAutoTest.init(mIsTouchScreenTpEnabled, mIsScreenOffTouchScreenTpEnabled);
        // The callback is attached after init and before onResume queues MSG_START, which makes
        // the first start() call.
        mTouchScreenAutoTest.setAutoTestCallback(mAutoTestCallback);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.i(TAG, "TouchEvent action =" + event.getAction());
        // Only DOWN, MOVE and UP count, and only while the window is open; they are consumed. For
        // example, x=12.5 and y=30 is logged as "x:: 12.50, y:, 30.00".
        if (mIsTouchNeedStart
                && (event.getAction() == MotionEvent.ACTION_DOWN
                || event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_UP)) {
            mIsTouchFlag = true;
            String point = String.format(Locale.US, "%s: %.2f, %s, %.2f", "x:", event.getX(), "y:", event.getY());
            testRecord.append(getString(R.string.anti_touch_fail)).append(point).append("\n");
            testFailRecord.append(getString(R.string.anti_touch_fail)).append(point).append("\n");
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any touch on the list while the touch phase runs counts as a false touch
        mTouchListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "OnTouchListener action = " + event.getAction());
                if (mIsTouchNeedStart
                        && (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE
                        || event.getAction() == MotionEvent.ACTION_UP)) {
                    mIsTouchFlag = true;
                    // This listener uses %f, so its coordinates carry six decimals instead of the
                    // two written by onTouchEvent.
                    String point = String.format(Locale.US, "%s: %f, %s, %f", "x:", event.getX(), "y:", event.getY());
                    testRecord.append(getString(R.string.anti_touch_fail)).append(point).append("\n");
                    testFailRecord.append(getString(R.string.anti_touch_fail)).append(point).append("\n");
                    return true;
                }
                return false;
            }
        });
        // Runs on the first resume only. mHandler must be built and the settings loaded before
        // MSG_START is queued below.
        if (mHandler == null) {
            setHandler();

            initAntiSetting();

            if (OplusTouchHelper.isTPCalibrationSupport(mTpIcId)
                    && TpCommonUtils.isSamsungSoftScreen(mTpIcId)) {
                mResultTextView.append("\n" + getString(R.string.tp_autotest_soft_screen_warning));
                mTouchScreenAutoTest.setBackgroundColor(Color.WHITE);
                mHandler.sendEmptyMessageDelayed(MSG_START, 1500);
            } else {
                mHandler.sendEmptyMessage(MSG_START);
            }
        }
        // Registration is repeated on every resume because onPause removes it.
        mKeyEventInterceptor.registerKeyEventInterceptor(127);
        // Layout movement restarts 10 seconds after each resume; onPause clears any pending move.
        moveHandler.sendEmptyMessageDelayed(MOVE_WHAT, MOVE_DELEYY);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mKeyEventInterceptor.unregisterKeyEventInterceptor();
        moveHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The refresh-rate setting saved in onCreate is written back on exit, whichever display
        // path was taken.
        LcdRefreshRateManager.updateLCMFrequencySetting(this, mScreenRateSettings);

        if ((-1) != mOldBrightness) {
            mLightsManager.setLcdBackLightBrightness(this, mOldBrightness);
            mOldBrightness = -1;
        }
        if (mOldBrightnessMode != -1) {
            LightsManager.setLcdBrightnessMode(this, mOldBrightnessMode);
            mOldBrightnessMode = -1;
        }

        // Pending MSG_START and MSG_TOUCH messages are dropped so no further cycles run after the
        // activity ends.
        mHandler.removeCallbacksAndMessages(null);

        mKeyEventInterceptor.unregisterKeyEventInterceptor();

        if (mTouchScreenAutoTest != null) {
            mTouchScreenAutoTest.stop();
        }

        if (mSubHandlerThread != null) {
            mSubHandlerThread.quit();
        }
        if (mTkHandlerThread != null) {
            mTkHandlerThread.quit();
        }

        // The record is saved once and then released; testFailRecord is dropped without being
        // saved.
        if (testRecord != null) {
            testRecord.append(getString(R.string.anti_sensor_end_time_info))
                    .append(getSystemTime()).append("\n");
            testRecord.append("-----------------------------------------------");
            saveAntiItemRecordToSDcard(testRecord.toString());
            testRecord = null;
        }
        if (testFailRecord != null) {
            testFailRecord = null;
        }
        if (moveHandler != null) {
            moveHandler.removeCallbacksAndMessages(null);
            moveHandler = null;
        }
    }

    // Periodically shifts the root layout so the screen content keeps moving
    private Handler moveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // It reschedules itself before moving, so the loop continues until onPause or
            // onDestroy removes its messages.
            moveHandler.sendEmptyMessageDelayed(MOVE_WHAT, MOVE_DELEYY);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
            // The top margin grows by 90 and the left by 15 per step. After nine steps they reach
            // 810 and 135; the tenth step reaches 900, which resets both to 0.
            params.topMargin += 90;
            params.leftMargin += 15;
            if (params.topMargin >= 900) {
                params.topMargin = 0;
                params.leftMargin = 0;
            }
            Log.i(TAG, "moveHandler:topMargin:" + params.topMargin + ",leftMargin:" + params.leftMargin);
            rootView.setLayoutParams(params);
        }
    };

    private void setHandler() {
        mHandler = new Handler(mTkHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.i(TAG, "message = " + msg.what);
                switch (msg.what) {
                    case MSG_START:
                        // With mCycleTimes at 2, two rows are added before MSG_ALL_DONE. At 0 or
                        // below, MSG_ALL_DONE runs on an empty list, and the loop there finds no
                        // failure, so the result is pass.
                        if (mCycleTimes > 0) {
                            // A new row starts with the auto test marked as running and the touch
                            // phase not started.
                            mAntiTouchResult = new AntiTouchResult(AntiTouchResult.ANTI_TOUCH_TESTING, AntiTouchResult.ANTI_TOUCH_NOT_START);
                            mTouchScreenAutoTest.start();
                            mAntiTouchResultList.add(mAntiTouchResult);
                            mCycleTimes--;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTouchCaseAdapter.notifyDataSetChanged();
                                }
                            });
                        } else {
                            sendEmptyMessage(MSG_ALL_DONE);
                        }
                        break;

                    case MSG_FIRMWARE:
                        // Both auto tests finished: record the result and start the touch phase
                        if (mTpAutoTestDone && mScreenOffTpAutoTestDone) {
                            // A missing result object counts as a failure.
                            boolean screenOnTpResult = false;
                            boolean screenOffTpResult = false;
                            if (mTpAutoTestResult != null) {
                                screenOnTpResult = mTpAutoTestResult.getTestResult();
                                Log.i(TAG, "screenOnTpResult = " + screenOnTpResult);
                            }
                            if (mScreenOffTpAutoTestResult != null) {
                                screenOffTpResult = mScreenOffTpAutoTestResult.getTestResult();
                                Log.i(TAG, "screenOffTpResult = " + screenOffTpResult);
                            }

                            if (screenOnTpResult && screenOffTpResult) {
                                if (mAntiTouchResult != null) {
                                    mAntiTouchResult.setAutoTestResult(AntiTouchResult.ANTI_TOUCH_PASS);
                                }
                            } else {
                                testFailRecord.append(getString(R.string.anti_touch_firmware_fail)).append("\n");
                                if (mAntiTouchResult != null) {
                                    mAntiTouchResult.setAutoTestResult(AntiTouchResult.ANTI_TOUCH_FAIL);
                                }
                            }
                            // Marking the touch phase as running shows in the row that the touch
                            // window is now open.
                            mAntiTouchResult.setTouchResult(AntiTouchResult.ANTI_TOUCH_TESTING);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mTouchCaseAdapter.notifyDataSetChanged();
                                }
                            });
                            mIsTouchNeedStart = true;
                            mTpAutoTestDone = false;
                            mScreenOffTpAutoTestDone = false;
                            // For example, an mTestTime of 5 gives a 5000 ms touch window before
                            // MSG_TOUCH.
                            sendEmptyMessageDelayed(MSG_TOUCH, mTestTime * 1000);
                        }
                        break;

                    case MSG_TOUCH:
                        // The window is closed first, so touches after this point no longer set
                        // mIsTouchFlag.
                        mIsTouchNeedStart = false;
                        if (mIsTouchFlag) {
                            if (mAntiTouchResult != null) {
                                mAntiTouchResult.setTouchResult(AntiTouchResult.ANTI_TOUCH_FAIL);
                            }
                            mIsTouchFlag = false;
                        } else {
                            if (mAntiTouchResult != null) {
                                mAntiTouchResult.setTouchResult(AntiTouchResult.ANTI_TOUCH_PASS);
                            }
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTouchCaseAdapter.notifyDataSetChanged();
                            }
                        });
                        // The fresh object is not added to the list; the next MSG_START replaces
                        // it with a new row, or no row is added if the cycles are used up.
                        mAntiTouchResult = new AntiTouchResult();
                        sendEmptyMessage(MSG_START);
                        break;

                    case MSG_ALL_DONE:
                        // A row passes only when both its auto-test and touch states are
                        // ANTI_TOUCH_PASS; the first failing row ends the scan.
                        boolean isAllTestPass = true;
                        for (int i = 0; i < mAntiTouchResultList.size(); i++) {
                            if (mAntiTouchResultList.get(i).getAutoTestResult() != AntiTouchResult.ANTI_TOUCH_PASS
                                    || mAntiTouchResultList.get(i).getTouchResult() != AntiTouchResult.ANTI_TOUCH_PASS) {
                                isAllTestPass = false;
                                break;
                            }
                        }
                        if (isAllTestPass) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mResultTextView.setText(R.string.pass);
                                    mResultTextView.setTextColor(Color.GREEN);
                                }
                            });
                            onAntiPass();
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mResultTextView.setText(R.string.fail);
                                }
                            });
                            // On failure, the collected failure lines go to onAntiFail as the
                            // reason.
                            onAntiFail(testFailRecord.toString());
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initAntiSetting() {
        // Loaded on the first resume, which also sets the remaining cycle count.
        mCycleTimes = TouchAntiItemSetting.getInstance().getAntiTouchCycleTimes(getAntiItemSetting());
        Log.i(TAG, "mCycleTimes = " + mCycleTimes);

        mTestTime = TouchAntiItemSetting.getInstance().getAntiTouchTestTime(getAntiItemSetting());
        Log.i(TAG, "mTestTime = " + mTestTime);
    }

    private void setLcdBackLightBrightness(int brightness) {
        Log.i(TAG, "setLcdBackLightBrightness " + brightness);
        // Any nonzero brightness mode and global high-brightness mode are set to 0 before the
        // level is written.
        if (LightsManager.getLcdBrightnessMode(this) != 0) {
            LightsManager.setLcdBrightnessMode(this, 0);
        }
        if (LightsManager.getGlobalHighBrightnessMode(this) != 0) {
            LightsManager.setGlobalHighBrightnessMode(this, 0);
        }

        mLightsManager.setLcdBackLightBrightness(this, brightness);
    }

    private String getSystemTime() {
        // A new formatter is built on each call; it uses underscores, two spaces between date and
        // time, and milliseconds.
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd  HH_mm_ss.SSS");
        return simpleDateFormat.format(Long.valueOf(System.currentTimeMillis()));
    }
}
