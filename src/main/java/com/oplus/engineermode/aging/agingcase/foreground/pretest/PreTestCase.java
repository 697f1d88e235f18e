/*
 * Runs a sequence of device self-tests as a foreground aging case and shows each result in a list.
 * After a launch with an empty request, the enabled tasks are built once. Once any background
 * aging process has quit, a main-thread handler starts the tasks one at a time by index. Each task
 * reports through a callback that posts a done message, and the handler records the result in the
 * aging detail and overview. It then either stops on a failure in interrupt mode or moves to the
 * next task, and past the end the case passes unless any item failed.
 */
package com.oplus.engineermode.aging.agingcase.foreground.pretest;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.OplusKeyEventManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.agingcase.foreground.AgingCaseBase;
import com.oplus.engineermode.aging.agingcase.foreground.pretest.item.AirInterfaceSelfTest;
import com.oplus.engineermode.aging.agingcase.foreground.pretest.item.BluetoothSelfTestTask;
import com.oplus.engineermode.aging.agingcase.foreground.pretest.item.CameraSelfTest;
import com.oplus.engineermode.aging.agingcase.foreground.pretest.item.DeviceSelfTestBase;
import com.oplus.engineermode.aging.agingcase.foreground.pretest.item.DeviceSelfTestCallback;
import com.oplus.engineermode.aging.agingcase.foreground.pretest.item.FingerprintSelfTestTask;
import com.oplus.engineermode.aging.agingcase.foreground.pretest.item.MicSelfTestTask;
import com.oplus.engineermode.aging.agingcase.foreground.pretest.item.SensorSelfTestTask;
import com.oplus.engineermode.aging.agingcase.foreground.pretest.item.SmallBoardSelfTestTask;
import com.oplus.engineermode.aging.agingcase.foreground.pretest.item.SmartPASelfTestTask;
import com.oplus.engineermode.aging.agingcase.foreground.pretest.item.SubTouchPanelSelfTestTask;
import com.oplus.engineermode.aging.agingcase.foreground.pretest.item.TouchPanelSelfTestTask;
import com.oplus.engineermode.aging.agingcase.foreground.pretest.item.WifiSelfTestTask;
import com.oplus.engineermode.aging.schedule.AgingScheduleManager;
import com.oplus.engineermode.aging.setting.PreTestSetting;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.display.sdk.EngineerDisplayManager;
import com.oplus.engineermode.display.sdk.OplusDisplayPanelFeature;
import com.oplus.engineermode.display.sdk.constants.DisplayState;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorManager;
import com.oplus.engineermode.sensornew.sensor.EngineerSensorType;
import com.oplus.engineermode.touchpanel.sdk.utils.OplusTouchHelper;
import com.oplus.engineermode.util.KeyEventInterceptor;
import com.oplus.engineermode.util.OplusFeatureConfigManager;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class PreTestCase extends AgingCaseBase {
    private static final String TAG = "PreTestCase";

    /**
     * Passed to the schedule manager as the longest wait, in seconds by its name, for background
     * aging to quit before the first task starts.
     */
    private static final int DEFAULT_STOP_BACKGROUND_SERVICE_TIMEOUT_IN_SECOND = 30;

    private TextView mResultTv;
    /**
     * Display rows, one appended per started task, so a row's index matches the task index the
     * handler uses to look it up; this same list backs the adapter.
     */
    private List<PreTestItem> mPreTestItems;
    /**
     * Worker thread whose looper every self-test task is built with; it is quit in onDestroy.
     */
    private HandlerThread mSubThread;
    private PreTestItemAdapter mPreTestItemAdapter;
    /**
     * Built once by loadSelfTestTasks, and its order is the run order; it stays null until the
     * first empty launch request, which the start handler and onDestroy both check.
     */
    private List<DeviceSelfTestBase> mSelfTestTasks;
    /**
     * Index of the running task; it is only advanced on the main-thread handler and equals the
     * list size once all tasks have run.
     */
    private int mCurrentTaskIndex;

    /**
     * Set from the aging setting in initAgingSetting; when true, the first result other than 1
     * ends the case as failed and no further task starts.
     */
    private boolean mIsInterruptMode = false;

    /**
     * Observes key events; a home key press is only logged and toasted on the UI thread, and not
     * even that while the activity is finishing.
     */
    private final KeyEventInterceptor mKeyEventInterceptor = new KeyEventInterceptor(
            this,
            TAG,
            new OplusKeyEventManager.OnKeyEventObserver() {
                @Override
                public void onKeyEvent(final KeyEvent event) {
                    int keyCode = event.getKeyCode();
                    if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_HOME == keyCode) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    Log.i(TAG, "ignore home key");
                                    Toast.makeText(PreTestCase.this, "ignore home key",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            });

    /**
     * Messages for the main-thread state machine: start the task at the current index, record one
     * task's result carried in arg1, and give the final verdict.
     */
    private static final int MSG_START_NEXT_TASK = 10000;
    private static final int MSG_SELF_TEST_TASK_DONE = 10001;
    private static final int MSG_SELF_TEST_TASK_ALL_DONE = 10002;

    /**
     * Runs on the main looper, so task callbacks from any thread are funneled here and all index,
     * list and report updates happen on one thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_NEXT_TASK: {
                    // A start still queued when the activity is destroyed starts nothing.
                    if (mSelfTestTasks == null || isDestroyed()) {
                        break;
                    }
                    // Past the last task, including when the task list is empty, go straight to
                    // the final verdict.
                    if (mCurrentTaskIndex >= mSelfTestTasks.size()) {
                        sendMessage(obtainMessage(MSG_SELF_TEST_TASK_ALL_DONE, true));
                        break;
                    }
                    final DeviceSelfTestBase task = mSelfTestTasks.get(mCurrentTaskIndex);
                    if (task != null) {
                        // The row is added with result 0 before the task starts, so the list shows
                        // the task while it runs.
                        final PreTestItem item = new PreTestItem(task.getName(),
                                task.getSubName(), task.getTag());
                        item.setSelfTestResult(0);
                        if (mPreTestItems != null) {
                            mPreTestItems.add(item);
                        }
                        if (mPreTestItemAdapter != null) {
                            mPreTestItemAdapter.notifyDataSetChanged();
                        }
                        // The callback clears itself on the first detectDone, so a task that
                        // reports twice posts only one done message.
                        task.setSelfTestCallback(new DeviceSelfTestCallback() {
                            @Override
                            public void detectDone(int result) {
                                task.setSelfTestCallback(null);
                                Log.i(TAG, "detectDone item=" + item.getItemName()
                                        + ", subName=" + item.getItemSubName() + ", result=" + result);
                                item.setSelfTestResult(result);
                                // The handler reads the result from arg1, so the report uses
                                // exactly the value this callback delivered.
                                final Message message = obtainMessage(MSG_SELF_TEST_TASK_DONE, result, 0);
                                sendMessage(message);
                            }

                            @Override
                            public void detectInfoUpdated(String info) {
                                Log.i(TAG, "detectInfoUpdated info = " + info);
                            }
                        });
                        task.startDetect();
                    }
                    break;
                }

                case MSG_SELF_TEST_TASK_DONE: {
                    // The bounds check drops a done message that arrives after the index has moved
                    // past the end.
                    if ((mSelfTestTasks != null) && (mCurrentTaskIndex < mSelfTestTasks.size())) {
                        final DeviceSelfTestBase task =  mSelfTestTasks.get(mCurrentTaskIndex);
                        if (task != null) {
                            // The finished task is stopped before the next one is started, so this
                            // path never runs two tasks at once.
                            task.stopDetect();
                        }

                        // Relies on rows being appended in task order, one per started task.
                        final PreTestItem item = mPreTestItems.get(mCurrentTaskIndex);
                        String subName = item.getItemSubName();
                        try {
                            // key is "<item name>" or "<item name>:<sub name>"
                            if (TextUtils.isEmpty(subName)) {
                                mAgingItemDetail.put(
                                        PreTestSetting.getInstance().getPreTestItemName(item.getItemTag()),
                                        DeviceSelfTestBase.getSelfTestResultString(msg.arg1));
                            } else {
                                mAgingItemDetail.put(
                                        String.format(Locale.US, "%s:%s",
                                                PreTestSetting.getInstance().getPreTestItemName(item.getItemTag()),
                                                subName),
                                        DeviceSelfTestBase.getSelfTestResultString(msg.arg1));
                            }
                        } catch (JSONException jsonException) {
                            Log.i(TAG, jsonException.getMessage());
                        }

                        // only failed items (result 2) go into the overview
                        if (msg.arg1 == 2) {
                            if (mAgingOverview == null) {
                                mAgingOverview = "";
                            }
                            if (TextUtils.isEmpty(subName)) {
                                mAgingOverview = String.format(Locale.US, "%s\n%s:%s", mAgingOverview.trim(),
                                        PreTestSetting.getInstance().getPreTestItemName(item.getItemTag()),
                                        DeviceSelfTestBase.getSelfTestResultString(msg.arg1)).trim();
                            } else {
                                mAgingOverview = String.format(Locale.US, "%s\n%s:%s:%s", mAgingOverview.trim(),
                                        PreTestSetting.getInstance().getPreTestItemName(item.getItemTag()),
                                        item.getItemSubName(),
                                        DeviceSelfTestBase.getSelfTestResultString(msg.arg1)).trim();
                            }
                        }
                    }

                    if (mPreTestItemAdapter != null) {
                        mPreTestItemAdapter.notifyDataSetChanged();
                    }

                    // In interrupt mode any result other than 1, not just 2, fails the case;
                    // keep-screen-on is cleared and the remaining tasks are never started.
                    if (mIsInterruptMode && msg.arg1 != 1) {
                        if (mResultTv != null && !isFinishing()) {
                            mResultTv.setText(R.string.fail);
                            mResultTv.setTextColor(Color.RED);
                        }

                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                        onAgingFail();
                    } else {
                        // Removing other queued done messages stops one task's completion from
                        // advancing the index more than once.
                        removeMessages(MSG_SELF_TEST_TASK_DONE);
                        mCurrentTaskIndex++;

                        sendEmptyMessage(MSG_START_NEXT_TASK);
                    }
                    break;
                }

                case MSG_SELF_TEST_TASK_ALL_DONE: {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    Log.i(TAG, "all task done");
                    // The verdict only looks for result 2, so outside interrupt mode a task ending
                    // with any other code still counts as a pass.
                    boolean success = true;
                    for (PreTestItem item : mPreTestItems) {
                        if (item.getSelfTestResult() == 2) {
                            success = false;
                            break;
                        }
                    }

                    // Pass or fail is reported only while the result view exists and the activity
                    // is not finishing.
                    if (mResultTv != null && !isFinishing()) {
                        if (success) {
                            mResultTv.setText(R.string.pass);
                            mResultTv.setTextColor(Color.GREEN);

                            onAgingPass();
                        } else {
                            mResultTv.setText(R.string.fail);
                            mResultTv.setTextColor(Color.RED);

                            onAgingFail();
                        }
                    }

                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The worker thread must be started here because handleLaunchRequest reads its looper, and
        // getLooper returns null for a thread that was never started.
        setContentView(R.layout.device_self_test_layout);

        mResultTv = findViewById(R.id.self_test_result_tv);
        ListView testItemsList = findViewById(R.id.self_test_items_list);

        mSubThread = new HandlerThread("DEVICE_SELF_TEST");
        mSubThread.start();

        mPreTestItems = new ArrayList<>();
        mPreTestItemAdapter = new PreTestItemAdapter(this, android.R.layout.simple_list_item_2,
                mPreTestItems);
        testItemsList.setAdapter(mPreTestItemAdapter);
    }

    @Override
    protected void initAgingSetting() {
        mIsInterruptMode = PreTestSetting.getInstance().isPreTestInterruptMode(getAgingItemSetting());
    }

    @Override
    protected String getAgingItemName() {
        return PreTestSetting.getInstance().getAgingItemName();
    }

    @Override
    protected void handleLaunchRequest(String launchRequest) {
        super.handleLaunchRequest(launchRequest);

        if (!TextUtils.isEmpty(launchRequest)) {
            return;
        }

        // Load tasks.
        if (mSelfTestTasks == null) {
            final Looper looper = mSubThread.getLooper();

            loadSelfTestTasks(getApplicationContext(), looper);

            // Starting waits until background aging processes have quit or the timeout passes; the
            // runnable posts to the main handler, so the first task starts on the main thread
            // whichever thread runs it.
            AgingScheduleManager.getInstance().waitForQuitBackgroundAgingProcessForIdle(new Runnable() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(MSG_START_NEXT_TASK);
                }
            }, DEFAULT_STOP_BACKGROUND_SERVICE_TIMEOUT_IN_SECOND);
        }
    }

    @Override
    protected void onAgingTimesUp() {
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed and removed again in onPause, so the home key handling
        // applies only in the foreground.
        mKeyEventInterceptor.registerKeyEventInterceptor(119);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mKeyEventInterceptor.unregisterKeyEventInterceptor();
    }

    /**
     * Builds the task list in run order; each task needs its aging-setting switch on, and some
     * also need a project or feature support flag. All tasks share the given application context
     * and the worker looper.
     */
    private void loadSelfTestTasks(Context context, Looper looper) {
        mSelfTestTasks = new ArrayList<>();

        if (PreTestSetting.getInstance().isPreTestCameraEnable(getAgingItemSetting())) {
            mSelfTestTasks.add(new CameraSelfTest(context, looper));
        }

        if (ProjectFeatureOptions.SMALLBOARDCHECK_SUPPORTED && PreTestSetting.getInstance().isPreTestSmallBoardEnable(getAgingItemSetting())) {
            mSelfTestTasks.add(new SmallBoardSelfTestTask(context, looper));
        }

        if (OplusFeatureConfigManager.isRadioAirInterfaceDetectSupport() && PreTestSetting.getInstance().isPreTestAirInterfaceEnable(getAgingItemSetting())) {
            mSelfTestTasks.add(new AirInterfaceSelfTest(context, looper));
        }

        if (PreTestSetting.getInstance().isPreTestMicEnable(getAgingItemSetting())) {
            mSelfTestTasks.add(new MicSelfTestTask(context, looper));
        }

        if (ProjectFeatureOptions.SMARTPACALIBRATE_SUPPORTED && PreTestSetting.getInstance().isPreTestSmartPAEnable(getAgingItemSetting())) {
            mSelfTestTasks.add(new SmartPASelfTestTask(context, looper));
        }

        if (ProjectFeatureOptions.FINGERPRINT_SUPPORTED && PreTestSetting.getInstance().isPreTestFingerprintEnable(getAgingItemSetting())) {
            mSelfTestTasks.add(new FingerprintSelfTestTask(context, looper));
        }

        // On dual-panel devices only the panel chosen by the current display state is tested, and
        // a touch task is added only when that panel has no touch calibration support.
        if (OplusDisplayPanelFeature.isDualDisplayPanelSupport()) {
            final DisplayState displayState = EngineerDisplayManager.getDisplayStateSetting(this);
            Log.i(TAG, "getScreenNode : " + displayState);
            if (displayState.equals(DisplayState.MAIN_DISPLAY_ON)) {
                if (!OplusTouchHelper.isTPCalibrationSupport() && PreTestSetting.getInstance().isPreTestTPEnable(getAgingItemSetting())) {
                    mSelfTestTasks.add(new TouchPanelSelfTestTask(context, looper));
                }
            } else {
                if (!OplusTouchHelper.isSubTPCalibrationSupport() && PreTestSetting.getInstance().isPreTestTPEnable(getAgingItemSetting())) {
                    mSelfTestTasks.add(new SubTouchPanelSelfTestTask(context, looper));
                }
            }
        } else {
            if (!OplusTouchHelper.isTPCalibrationSupport() && PreTestSetting.getInstance().isPreTestTPEnable(getAgingItemSetting())) {
                mSelfTestTasks.add(new TouchPanelSelfTestTask(context, looper));
            }
        }

        if (PreTestSetting.getInstance().isPreTestWifiEnable(getAgingItemSetting())) {
            mSelfTestTasks.add(new WifiSelfTestTask(context, looper));
        }

        if (PreTestSetting.getInstance().isPreTestBTEnable(getAgingItemSetting())) {
            mSelfTestTasks.add(new BluetoothSelfTestTask(context, looper));
        }

        if (PreTestSetting.getInstance().isPreTestSensorEnable(getAgingItemSetting())) {
            // Adds one sensor task per sensor in the full list, skipping both flicker sensor types
            // and any sensor that reports itself as virtual.
            for (EngineerSensorType sensor : EngineerSensorManager.getInstance().getFullSensorList()) {
                if (!(EngineerSensorType.FlickerSensor.equals(sensor)
                        || EngineerSensorType.RearFlickerSensor.equals(sensor))) {
                    if (!EngineerSensorManager.getInstance()
                            .getEngineerSensor(sensor, false).isVirtualSensor()) {
                        mSelfTestTasks.add(new SensorSelfTestTask(context, sensor, looper, true));
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the task at the current index, clearing its callback first so a late detectDone
        // cannot post to the handler after destroy.
        if (mSelfTestTasks != null && mCurrentTaskIndex < mSelfTestTasks.size()) {
            DeviceSelfTestBase task = mSelfTestTasks.get(mCurrentTaskIndex);
            if (task != null) {
                task.setSelfTestCallback(null);
                task.stopDetect();
            }
        }

        if (mSubThread != null) {
            // quitSafely lets work already due on the worker looper finish before the thread ends.
            mSubThread.quitSafely();
            mSubThread = null;
        }
    }
}
