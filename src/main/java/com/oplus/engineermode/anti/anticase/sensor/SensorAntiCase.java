/*
 * Runs an aging test that checks each selected sensor in turn, repeats the whole pass a set number
 * of times, and reports pass, fail or skip through the base class. The activity's handler works as
 * a state machine. A start message builds one AntiSensorSelfTask per selected setting item, and a
 * next-sensor message starts the task at mCurrentTaskIndex and adds a result row. Each task's
 * detectDone callback posts a task-done message that advances the index, and an all-done message
 * tallies the rows and then either repeats or finishes. Task timers run on a private
 * HandlerThread. Every step is appended to testRecord, which onDestroy saves, and failure lines
 * also go to testFailRecord for the final fail report.
 */
package com.oplus.engineermode.anti.anticase.sensor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.anti.anticase.AntiCaseBase;
import com.oplus.engineermode.anti.bandsetting.rftoolkit.TxParam;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.sensornew.featureoptions.SensorFeatureOptions;
import com.oplus.engineermode.sensornew.sensor.EngineerSensor;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SensorAntiCase extends AntiCaseBase {

    private static final String TAG = "SensorAntiCase";
    /**
     * Preferences file and key that hold the rotating layout mode read by getSharedPreference.
     */
    private static final String ANTI_SENSOR_NAME = "anti_sensor";
    private static final String ANTI_SENSOR_STATE = "anti_sensor_state";

    /**
     * Message codes for the activity's state machine; the task-done message carries the task's
     * result code in arg1.
     */
    private static final int MSG_SENSOR_TEST_TASK_DONE = 10001;
    private static final int MSG_SENSOR_TEST_TASK_ALL_DONE = 10002;
    private static final int MSG_START_NEXT_SENSOR = 10000;
    private static final int MSG_START_TEST = 1000;

    /**
     * Result codes passed to detectDone and turned into row text by getSelfTestResultString; the
     * all-done check treats a row as failed only when its text equals the FAIL string.
     */
    public static final int SELF_TEST_RESULT_TESTING = 0;
    public static final int SELF_TEST_RESULT_PASS = 1;
    public static final int SELF_TEST_RESULT_FAIL = 2;

    private AntiSensorTestAdapter mAntiSensorTestAdapter;
    private ListView mSensorListView;
    private TextView mResult;
    /**
     * Rows shown by the list adapter, one appended per started task; cleared before each repeat
     * cycle.
     */
    private List<AntiSensor> mSensorAntiTestItemsList;
    /**
     * Rebuilt on every start message, so each cycle works on new task objects.
     */
    private List<AntiSensorSelfTask> mAntiSensorSelfTaskList;
    /**
     * Looper for every task's handler, so timeouts and sampling windows run off the activity's
     * thread; it is quit in onDestroy.
     */
    private HandlerThread mSubThread;

    /**
     * Layout mode 0, 1 or 2 for this run, applied to each new row and to the result view.
     */
    private int mPreferencesInt;

    /**
     * Index of the running task; shared by the handler cases and onDestroy, which stops the task
     * at this index.
     */
    private int mCurrentTaskIndex;
    private List<SensorAntiSettingItem> mSensorAntiSettingItemList;
    /**
     * Full log of the run, saved on destroy; testFailRecord holds only failure lines and becomes
     * the message given to onAntiFail.
     */
    private StringBuilder testRecord = null;
    private StringBuilder testFailRecord = null;

    /**
     * Remaining full passes; decremented once per all-done message, and the run ends when it
     * reaches zero.
     */
    private int mCycleTimes;

    /**
     * Keeps onResume from restarting the test after the activity is paused and resumed.
     */
    private boolean mAntiStarted;

    /**
     * Built on the looper of the thread that creates the activity, so every case below runs there,
     * even though detectDone can be called from the sub-thread by a task's timeout runnable.
     */
    private Handler mHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SENSOR_TEST_TASK_DONE:
                    Log.i(TAG, "sensor test task done ");
                    // stopDetect checks its registered flag first, so calling it again on a task
                    // that already stopped itself only repeats the handler clearing.
                    if (mAntiSensorSelfTaskList != null
                            && mCurrentTaskIndex < mAntiSensorSelfTaskList.size()) {
                        AntiSensorSelfTask task =
                                mAntiSensorSelfTaskList.get(mCurrentTaskIndex);
                        if (task != null) {
                            task.stopDetect();
                        }
                    }
                    if (mAntiSensorTestAdapter != null) {
                        mAntiSensorTestAdapter.notifyDataSetChanged();
                    }
                    // Drops any queued duplicate task-done message before the index moves on.
                    removeMessages(MSG_SENSOR_TEST_TASK_DONE);
                    mCurrentTaskIndex++;
                    sendEmptyMessage(MSG_START_NEXT_SENSOR);
                    break;
                case MSG_START_NEXT_SENSOR:
                    // Once the index passes the last task, the all-done message is sent; with no
                    // tasks selected this happens on the first pass.
                    if (mAntiSensorSelfTaskList != null) {
                        if (mCurrentTaskIndex < mAntiSensorSelfTaskList.size()) {
                            AntiSensorSelfTask task =
                                    mAntiSensorSelfTaskList.get(mCurrentTaskIndex);
                            if (task != null) {
                                // The row starts in the testing state and is updated in place by
                                // detectDone; the adapter redraws it when the task-done message
                                // arrives.
                                AntiSensor antiSensor = new AntiSensor(task.getName(),
                                        task.getSubName(),
                                        getSelfTestResultString(SELF_TEST_RESULT_TESTING));
                                controlPositionMoves(antiSensor, mPreferencesInt);
                                Log.i(TAG, "mode = " + antiSensor.getControlMode());

                                mSensorAntiTestItemsList.add(antiSensor);
                                mAntiSensorTestAdapter.notifyDataSetChanged();
                                // detectDone clears the callback before reporting, then passes the
                                // result to the activity's thread as arg1 of a task-done message.
                                task.setSelfTestCallback(new AntiSensorSelfTestCallBack() {
                                    @Override
                                    public void detectInfo(String info) {
                                        Log.i(TAG, "detectInfo info = " + info);
                                    }

                                    @Override
                                    public void detectDone(int result) {
                                        task.setSelfTestCallback(null);
                                        Log.i(TAG, "detectDone item=" + antiSensor.getItemName()
                                                + ", subName=" + antiSensor.getSensorName()
                                                + ", result= " + getSelfTestResultString(result));
                                        antiSensor.setAgingResult(
                                                getSelfTestResultString(result));
                                        Message msg = obtainMessage(MSG_SENSOR_TEST_TASK_DONE,
                                                result, 0);
                                        sendMessage(msg);
                                    }
                                });
                                task.startDetect();

                            }
                        } else {
                            sendMessage(obtainMessage(MSG_SENSOR_TEST_TASK_ALL_DONE,
                                    Boolean.valueOf(true)));
                        }
                    }
                    break;
                case MSG_SENSOR_TEST_TASK_ALL_DONE:
                    Log.i(TAG, "all sensor task done");
                    // With three cycles set, the first and second all-done messages leave 2 and 1
                    // and schedule a repeat; the third leaves 0 and ends the run.
                    mCycleTimes--;
                    boolean isAllPass = true;
                    // One FAIL row makes the whole pass fail; rows still showing testing or
                    // UNKNOWN do not.
                    for (AntiSensor antiSensor : mSensorAntiTestItemsList) {
                        if (antiSensor.getAgingResult()
                                .equals(getSelfTestResultString(SELF_TEST_RESULT_FAIL))) {
                            isAllPass = false;
                            break;
                        }
                    }
                    // Skipped while the activity is finishing, so no repeat or final report is
                    // scheduled then.
                    if (!isFinishing()) {
                        if (isAllPass) {
                            mResult.setText(R.string.pass);
                            mResult.setTextColor(Color.GREEN);

                            // On the last cycle a pass is reported at once, while a failure is
                            // reported after one second; a repeat also waits one second with the
                            // pass or fail text shown.
                            if (mCycleTimes == 0) {
                                onAntiPass();
                            } else {
                                Log.i(TAG, "repeat test remaining times: " + mCycleTimes);
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mResult.setText(R.string.gyro_prompt);
                                        mResult.setTextColor(Color.WHITE);

                                        // Resetting the index and rows before MSG_START_TEST lets
                                        // the next cycle rebuild the task list and begin at its
                                        // first task.
                                        mCurrentTaskIndex = 0;
                                        mSensorAntiTestItemsList.clear();
                                        mAntiSensorTestAdapter.notifyDataSetChanged();
                                        mHandler.sendEmptyMessage(MSG_START_TEST);
                                    }
                                }, 1000);
                            }
                        } else {
                            mResult.setText(R.string.fail);
                            mResult.setTextColor(Color.RED);

                            if (mCycleTimes == 0) {
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The message holds the failure lines from every cycle,
                                        // because testFailRecord is not cleared between cycles.
                                        onAntiFail(testFailRecord.toString());
                                    }
                                }, 1000);
                            } else {
                                Log.i(TAG, "repeat test");
                                postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mResult.setText(R.string.gyro_prompt);
                                        mResult.setTextColor(Color.WHITE);

                                        mCurrentTaskIndex = 0;
                                        mSensorAntiTestItemsList.clear();
                                        mAntiSensorTestAdapter.notifyDataSetChanged();
                                        mHandler.sendEmptyMessage(MSG_START_TEST);
                                    }
                                }, 1000);
                            }
                        }
                    }
                    break;
                case MSG_START_TEST:
                    // The sub-thread looper is passed in so each new task schedules its timers
                    // there.
                    loadSensorAntiTasks(getApplicationContext(), mSubThread.getLooper());
                    sendEmptyMessage(MSG_START_NEXT_SENSOR);
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected String getAntiItemName() {
        // Takes the item name from the shared SensorAntiSetting singleton.
        return SensorAntiSetting.getInstance().getAntiItemName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sensor_hw_check_aging_item_layout);
        // testRecord begins with a localized start-time label and the current time, followed by
        // optional channel information from the launching intent.
        testRecord = new StringBuilder(getResources().getString(R.string.anti_sensor_start_time_info));
        testRecord.append(getSystemTime()).append(":").append("\n");
        mResult = (TextView) findViewById(R.id.sensor_hw_result_tv);
        mSensorListView = (ListView) findViewById(R.id.sensor_hw_items_list);
        // The transmit parameter extra is optional; its info string is logged and recorded only
        // when present.
        TxParam txParam = getIntent().getParcelableExtra("radio_txparam");
        if (txParam != null) {
            String infoString = txParam.getTxParamInfo();
            Log.d(TAG, "txParam info : " + infoString);
            testRecord.append(getString(R.string.anti_sensor_channel_information)).append(infoString).append("\n");
        }
        mSensorAntiTestItemsList = new ArrayList<>();
        mAntiSensorTestAdapter = new AntiSensorTestAdapter(SensorAntiCase.this,
                mSensorAntiTestItemsList);
        mSensorListView.setAdapter(mAntiSensorTestAdapter);
        // The sub-thread is started here but first used when tasks are built on the first start
        // message.
        mSubThread = new HandlerThread(TAG);
        mSubThread.start();
        testFailRecord = new StringBuilder();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!mAntiStarted) {
            mAntiStarted = true;
            getSharedPreference();
            initAntiSetting();
            startSensorAntiAging();
        }
    }

    // The stored state cycles 0 -> 1 -> 2 -> 0; the current run uses the value read before the update
    private void getSharedPreference() {
        mPreferencesInt = getSharedPreferences(ANTI_SENSOR_NAME,
                Context.MODE_PRIVATE).getInt(ANTI_SENSOR_STATE, 0);
        SharedPreferences.Editor editor = getSharedPreferences(ANTI_SENSOR_NAME,
                Context.MODE_PRIVATE).edit();

        Log.i(TAG, "mPreferencesInt = " + mPreferencesInt);

        // Stored values 0 and 1 are replaced by value plus one; 2 or any larger value is replaced
        // by 0.
        if (mPreferencesInt < 2) {
            editor.putInt(ANTI_SENSOR_STATE, mPreferencesInt + 1);
        } else {
            editor.putInt(ANTI_SENSOR_STATE, 0);
        }
        // apply writes in the background; this run already uses the value read above.
        editor.apply();
    }

    /**
     * Mode 0 pins the result view to the parent's left edge and mode 2 to its right edge, while
     * mode 1 leaves its layout unchanged. Each mode is also stored on the row for the adapter, and
     * values outside 0 to 2 change nothing.
     */
    private void controlPositionMoves(AntiSensor antiSensor, int mode) {
        RelativeLayout.LayoutParams resultViewLayoutParams =
                (RelativeLayout.LayoutParams) mResult.getLayoutParams();
        switch (mode) {
            case 0:
                resultViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                mResult.setLayoutParams(resultViewLayoutParams);
                antiSensor.setControlMode(0);
                break;
            case 1:
                antiSensor.setControlMode(1);
                break;
            case 2:
                resultViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                mResult.setLayoutParams(resultViewLayoutParams);
                antiSensor.setControlMode(2);
                break;
        }
    }

    private void startSensorAntiAging() {
        mHandler.sendEmptyMessage(MSG_START_TEST);
    }

    /**
     * Builds one task per selected setting item, in list order, each bound to the given looper;
     * unselected items are skipped.
     */
    private void loadSensorAntiTasks(Context context, Looper looper) {
        Log.i(TAG, "loadSensorAntiTasks");
        mAntiSensorSelfTaskList = new ArrayList<>();
        for (SensorAntiSettingItem item : mSensorAntiSettingItemList) {
            if (item.ismHasSelect()) {
                mAntiSensorSelfTaskList.add(new AntiSensorSelfTask(context,
                        item.getmEngineerSensorType(), looper));
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (testRecord != null) {
            // The skip marker is appended before onAntiSkip so it appears in the saved record.
            testRecord.append("onBackPressed").append("\n");
        }
        onAntiSkip();
    }

    private void initAntiSetting() {
        Log.i(TAG, "initAnitSetting");
        // The cycle count and item list both come from the setting the base class selects for this
        // item.
        mCycleTimes = SensorAntiSetting.getInstance().
                getSensorAntiNameCycleTimes(getAntiItemSetting());
        mSensorAntiSettingItemList = SensorAntiSetting.getInstance().
                getAllSensorAnitItems(getAntiItemSetting());

        // remove flicker sensor and rear flicker from anti list
        if (mSensorAntiSettingItemList != null) {
            // Removing through the iterator lets the list shrink while it is being walked.
            Iterator<SensorAntiSettingItem> iterator = mSensorAntiSettingItemList.iterator();
            while (iterator.hasNext()){
                SensorAntiSettingItem item = iterator.next();
                if (item.getmEngineerSensorType().equals(EngineerSensorType.FlickerSensor)
                        || item.getmEngineerSensorType()
                        .equals(EngineerSensorType.RearFlickerSensor)) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        // Only the task at the current index is stopped, since tasks run one at a time; its
        // callback is cleared first so stopping cannot post a result into the handler whose
        // messages are removed next.
        if (mAntiSensorSelfTaskList != null && mCurrentTaskIndex < mAntiSensorSelfTaskList.size()) {
            AntiSensorSelfTask task =
                    mAntiSensorSelfTaskList.get(mCurrentTaskIndex);
            if (task != null) {
                task.setSelfTestCallback(null);
                task.stopDetect();
            }
        }
        mHandler.removeCallbacksAndMessages(null);
        if (mSubThread != null) {
            // quitSafely lets messages that are already due on the sub-thread run before the
            // looper ends.
            mSubThread.quitSafely();
            mSubThread = null;
        }

        // testRecord is set to null after saving so the record is written only once.
        if (testRecord != null) {
            testRecord.append(getResources().getString(R.string.anti_sensor_end_time_info)).
                    append(getSystemTime()).append("\n");
            testRecord.append("-----------------------------------------------");
            saveAntiItemRecordToSDcard(testRecord.toString());
            testRecord = null;
        }
    }

    private String getSystemTime() {
        // The pattern gives year, month and day, then hours, minutes, seconds and milliseconds,
        // joined by underscores and a dot.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd  HH_mm_ss.SSS");
        return formatter.format(System.currentTimeMillis());
    }

    /**
     * Any code other than the three result constants maps to UNKNOWN.
     */
    public static String getSelfTestResultString(int result) {
        switch (result) {
            case SELF_TEST_RESULT_TESTING:
                return "testing";
            case SELF_TEST_RESULT_PASS:
                return "PASS";
            case SELF_TEST_RESULT_FAIL:
                return "FAIL";
        }
        return "UNKNOWN";
    }

    /**
     * Checks one sensor. Any sensor except the accelerometer passes on its first event within five
     * seconds. The accelerometer instead runs one ten-second sampling window at each of four delay
     * rates and fails if any axis reports the same value too many times in a row. Results reach
     * the activity through mAntiSensorSelfTestCallBack.
     */
    public class AntiSensorSelfTask {
        /**
         * Bound to the activity's sub-thread looper; it posts the timeouts and windows and is
         * passed to registerListener.
         */
        private Handler mHandler;
        private SensorManager mSensorManager;

        private String mTestName;

        private EngineerSensorType mEngineerSensorType;
        private EngineerSensor mEngineerSensor;

        /**
         * Milliseconds to wait for the first event of a round, and the length of each
         * accelerometer sampling window.
         */
        private final static int TIMEOUT_WAIT_FOR_SENSOR_EVENT = 5000;
        private final static int TIMES_UP_WAIT_FOR_GSENSOR_DATA = 10000;

        /**
         * An axis whose current run of repeated values reaches this count when the window closes
         * fails that round.
         */
        private final static int GSENSOR_DATA_STATS_AMOUNT = 20;

        /**
         * Guards registering and unregistering so each happens once per round;
         * mSensorEventReceived marks that the round's first event has been handled.
         */
        private boolean mSensorEventListenerRegister;
        private boolean mSensorEventReceived;

        private AntiSensorSelfTestCallBack mAntiSensorSelfTestCallBack;

        /**
         * Arguments passed to setPhoneMode after a timeout when sensor dumping is supported.
         */
        private final static byte SENSOR_PHONE_MODE_DUMP = 1;
        private final static byte SENSOR_PHONE_MODE_DUMP_ON = 1;

        /**
         * Rates the accelerometer test tries in order, with the matching name at the same index
         * for the records; mDelayArrayCount indexes both arrays.
         */
        private final int[] SENSOR_DELAY_ARRAY = {
                SensorManager.SENSOR_DELAY_FASTEST,
                SensorManager.SENSOR_DELAY_GAME,
                SensorManager.SENSOR_DELAY_UI,
                SensorManager.SENSOR_DELAY_NORMAL};
        private final String[] SENSOR_DELAY_ARRAY_NAME = {
                "SENSOR_DELAY_FASTEST",
                "SENSOR_DELAY_GAME",
                "SENSOR_DELAY_UI",
                "SENSOR_DELAY_NORMAL"};

        /**
         * Last value seen on each axis and how many following events repeated it;
         * mGsensorTestResultList holds one entry per finished window.
         */
        private float mGsensorDataValueX;
        private float mGsensorDataValueY;
        private float mGsensorDataValueZ;
        private List<Boolean> mGsensorTestResultList;
        private long mGsensorDataCountX;
        private long mGsensorDataCountY;
        private long mGsensorDataCountZ;

        private int mDelayArrayCount = 0;

        /**
         * A null context leaves mSensorManager unset, and startDetect then does nothing; a null
         * looper leaves mHandler unset.
         */
        public AntiSensorSelfTask(Context context, EngineerSensorType sensorType, Looper looper) {
            if (context != null) {
                mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                mTestName = context.getString(R.string.anti_device_self_test_sensor);
            }
            if (looper != null) {
                mHandler = new Handler(looper);
            }
            mEngineerSensorType = sensorType;

            mEngineerSensor = EngineerSensorManager.getInstance().getEngineerSensor(
                    mEngineerSensorType, true);
            mGsensorTestResultList = new ArrayList<>();
        }

        private String getName() {
            return mTestName;
        }

        private String getSubName() {
            return mEngineerSensorType.name();
        }

        private void setSelfTestCallback(AntiSensorSelfTestCallBack callback) {
            mAntiSensorSelfTestCallBack = callback;
        }

        private SensorEventListener mSensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Events from other sensor types reaching this listener are ignored.
                if (event == null
                        || event.sensor.getType() != mEngineerSensor.getSensorType()) {
                    return;
                }

                // Only a round's first event is handled here. It cancels the first-event timeout
                // and, for sensors other than the accelerometer, reports a pass and stops.
                if (!mSensorEventReceived) {
                    mSensorEventReceived = true;
                    Log.i(TAG, String.format(Locale.US, "sensor:%s, data:%s",
                            event.sensor.getName(), Arrays.toString(event.values)));
                    mHandler.removeCallbacks(mWaitForSensorEventTimeOutTask);
                    if (mAntiSensorSelfTestCallBack != null) {
                        mAntiSensorSelfTestCallBack.detectInfo(
                                String.format(Locale.US, "SensorType=%s, lastEvent:%s",
                                        mEngineerSensor.getSensorName(), Arrays.toString(event.values)));
                        testRecord.append(String.format(Locale.US, "SensorType = %s",
                                mEngineerSensor.getSensorName())).append("\t");
                    }
                    if (mEngineerSensorType != EngineerSensorType.AccelerometerSensor) {
                        if (mAntiSensorSelfTestCallBack != null) {
                            mAntiSensorSelfTestCallBack.detectDone(SELF_TEST_RESULT_PASS);
                            testRecord.append(getSelfTestResultString(SELF_TEST_RESULT_PASS)).append("\n");
                        }
                        stopDetect();
                    }
                    // For the accelerometer, the first event opens the sampling window once and
                    // seeds the per-axis values, so the counting below then scores it as one
                    // repeat.
                    if (mEngineerSensorType == EngineerSensorType.AccelerometerSensor
                            && !mHandler.hasCallbacks(mGSensorDataStatsTimesUp)) {
                        mHandler.postDelayed(mGSensorDataStatsTimesUp, TIMES_UP_WAIT_FOR_GSENSOR_DATA);
                        mGsensorDataValueX = event.values[0];
                        mGsensorDataValueY = event.values[1];
                        mGsensorDataValueZ = event.values[2];
                    }
                }

                // Count consecutive identical values per axis while the sampling window is open
                if (mEngineerSensorType == EngineerSensorType.AccelerometerSensor) {
                    if (mHandler.hasCallbacks(mGSensorDataStatsTimesUp)) {
                        // A change resets the axis count to zero, so the count checked later is
                        // the run still in progress when the window closes. For example, 20
                        // identical X values from the window's start give X a count of 20 and fail
                        // the round.
                        if (mGsensorDataValueX == event.values[0]) {
                            mGsensorDataCountX++;
                        } else {
                            mGsensorDataValueX = event.values[0];
                            mGsensorDataCountX = 0;
                        }
                        if (mGsensorDataValueY == event.values[1]) {
                            mGsensorDataCountY++;
                        } else {
                            mGsensorDataValueY = event.values[1];
                            mGsensorDataCountY = 0;
                        }
                        if (mGsensorDataValueZ == event.values[2]) {
                            mGsensorDataCountZ++;
                        } else {
                            mGsensorDataValueZ = event.values[2];
                            mGsensorDataCountZ = 0;
                        }
                    } else {
                        // Events that arrive after the window has closed unregister the listener.
                        EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
                        mSensorEventListenerRegister = false;
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };

        /**
         * Fires when no event arrives within five seconds of a round starting. It records a
         * timeout, naming the delay rate for the accelerometer, and reports a fail, which ends the
         * task without trying further rates.
         */
        private Runnable mWaitForSensorEventTimeOutTask = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "wait for sensor event timeout");
                String failInfo = String.format(Locale.US, "%s: %s , fail_time :%s",
                        getSubName(), "timeout", getSystemTime());
                String failInfoTip = String.format(Locale.US, "%s\n%s: %s",
                        getSystemTime(), getSubName(), "timeout");
                if (mEngineerSensorType == EngineerSensorType.AccelerometerSensor) {
                    failInfo = String.format(Locale.US, "SensorType=%s[%s]: %s, fail_time :%s",
                            getSubName(), SENSOR_DELAY_ARRAY_NAME[mDelayArrayCount],
                            "timeout", getSystemTime());
                    failInfoTip = String.format(Locale.US,  "%s\n%s[%s]: %s",
                            getSystemTime(), getSubName(), SENSOR_DELAY_ARRAY_NAME[mDelayArrayCount],
                            "timeout");
                }
                testRecord.append(failInfo).append("\t");
                testFailRecord.append(failInfoTip).append("\n");

                // When the feature option allows, switches the sensor phone mode to dump before
                // the fail is reported.
                if (SensorFeatureOptions.isDumpSensorSupport()) {
                    OplusSensorFeatureHelper.setPhoneMode(
                            SENSOR_PHONE_MODE_DUMP,SENSOR_PHONE_MODE_DUMP_ON);
                }

                if (mAntiSensorSelfTestCallBack != null) {
                    mAntiSensorSelfTestCallBack.detectDone(SELF_TEST_RESULT_FAIL);
                    testRecord.append(getSelfTestResultString(SELF_TEST_RESULT_FAIL)).append("\n");
                }
                stopDetect();
            }
        };

        // After the sampling window, too many identical consecutive values on an axis means the data is stuck
        private Runnable mGSensorDataStatsTimesUp = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "gsensor data sample times up");
                Log.i(TAG,
                        String.format(Locale.US, "mGsensorDataCountX=%d, mGsensorDataCountY=%d, mGsensorDataCountZ=%d",
                                mGsensorDataCountX, mGsensorDataCountY, mGsensorDataCountZ));

                // A round passes only when all three axis counts are below 20.
                if (mGsensorDataCountX < GSENSOR_DATA_STATS_AMOUNT
                        && mGsensorDataCountY < GSENSOR_DATA_STATS_AMOUNT
                        && mGsensorDataCountZ < GSENSOR_DATA_STATS_AMOUNT) {
                    mGsensorTestResultList.add(true);
                } else {
                    mGsensorTestResultList.add(false);

                    String failInfo = String.format(Locale.US, "SensorType=%s\n%s[%s]: %s",
                            getSystemTime(), getSubName(), SENSOR_DELAY_ARRAY_NAME[mDelayArrayCount], getString(R.string.anti_sensor_bayonet_shaft));
                    String failRecord = String.format(Locale.US, "SensorType=%s[%s]: %s, fail_time = %s  "
                            , getSubName(), SENSOR_DELAY_ARRAY_NAME[mDelayArrayCount], getString(R.string.anti_sensor_bayonet_shaft), getSystemTime());

                    testRecord.append(failRecord).append("\t");
                    testFailRecord.append(failInfo).append("\n");

                    Log.i(TAG,
                            String.format(Locale.US, "mGsensorDataValueX=%f, mGsensorDataValueY=%f, mGsensorDataValueZ=%f",
                                    mGsensorDataValueX, mGsensorDataValueY, mGsensorDataValueZ));
                }

                // The rate index advances before stopDetect, which for the accelerometer only
                // unregisters and leaves the handler's pending runnables in place.
                mDelayArrayCount++;
                stopDetect();

                // After the fourth rate the task passes only if every window passed; otherwise
                // mRestartSensorTask starts the next rate on the same handler.
                if (mDelayArrayCount >= SENSOR_DELAY_ARRAY.length) {
                    Log.i(TAG, "all gsensor delay test finish");

                    boolean isPass = true;
                    for (int i = 0; i < mGsensorTestResultList.size(); i++){
                        if (!mGsensorTestResultList.get(i)){
                            isPass = false;
                            break;
                        }
                    }
                    mAntiSensorSelfTestCallBack.detectInfo(mGsensorTestResultList.toString());
                    if (isPass) {
                        testRecord.append(getSelfTestResultString(SELF_TEST_RESULT_PASS)).append("\n");
                        mAntiSensorSelfTestCallBack.detectDone(SELF_TEST_RESULT_PASS);
                    } else {
                        testRecord.append(getSelfTestResultString(SELF_TEST_RESULT_FAIL)).append("\n");
                        mAntiSensorSelfTestCallBack.detectDone(SELF_TEST_RESULT_FAIL);
                    }
                    // Cleared so a later startDetect on this task begins with no window results.
                    mGsensorTestResultList.clear();
                } else {
                    mHandler.post(mRestartSensorTask);
                }
            }
        };

        /**
         * Starts a new round at the current rate with its own first-event timeout; skipped while
         * the listener is still registered.
         */
        private final Runnable mRestartSensorTask = new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "mRestartSensorTask in");
                mSensorEventReceived = false;
                if (!mSensorEventListenerRegister) {
                    if (mHandler != null) {
                        mHandler.postDelayed(mWaitForSensorEventTimeOutTask,
                                TIMEOUT_WAIT_FOR_SENSOR_EVENT);
                    }
                    EngineerSensorManager.getInstance().registerListener(
                            mSensorEventListener, mEngineerSensor, SENSOR_DELAY_ARRAY[mDelayArrayCount], mHandler);
                    mSensorEventListenerRegister = true;
                }
                Log.i(TAG, "mRestartSensorTask out");
            }
        };

        /**
         * Resets the round state and rate index, then either fails at once when no sensor was
         * found, or posts the first-event timeout and registers the listener. Only the
         * accelerometer uses the rate table, starting at its first entry; other sensors use the
         * fastest rate.
         */
        private void startDetect() {
            mSensorEventReceived = false;
            mDelayArrayCount = 0;

            Log.i(TAG, "startDetect");

            if (mSensorManager != null) {
                if (mEngineerSensor == null){
                    if (mAntiSensorSelfTestCallBack != null) {
                        mAntiSensorSelfTestCallBack.detectInfo(
                                String.format(Locale.US, "SensorType=%s, getSensorFail", getSubName()));
                        mAntiSensorSelfTestCallBack.detectDone(SELF_TEST_RESULT_FAIL);
                        Log.i(TAG, "mEngineerSensor = null");
                    }
                    stopDetect();
                } else if (!mSensorEventListenerRegister) {
                    if (mHandler != null) {
                        mHandler.postDelayed(mWaitForSensorEventTimeOutTask,
                                TIMEOUT_WAIT_FOR_SENSOR_EVENT);
                    }
                    if (mEngineerSensorType == EngineerSensorType.AccelerometerSensor) {
                        EngineerSensorManager.getInstance().registerListener(
                                mSensorEventListener, mEngineerSensor, SENSOR_DELAY_ARRAY[mDelayArrayCount], mHandler);
                    } else {
                        EngineerSensorManager.getInstance().registerListener(
                                mSensorEventListener, mEngineerSensor, SensorManager.SENSOR_DELAY_FASTEST, mHandler);
                    }
                    mSensorEventListenerRegister = true;
                }
            }
        }

        /**
         * Unregisters only once; for sensors other than the accelerometer it also clears every
         * runnable on the task handler, including the timeout.
         */
        private void stopDetect() {
            if (mSensorEventListenerRegister) {
                Log.i(TAG, "stopDetect");
                EngineerSensorManager.getInstance().unregisterListener(mSensorEventListener);
                mSensorEventListenerRegister = false;
            }
            if (mEngineerSensorType != EngineerSensorType.AccelerometerSensor && mHandler != null) {
                mHandler.removeCallbacksAndMessages(null);
            }
        }
    }


}
