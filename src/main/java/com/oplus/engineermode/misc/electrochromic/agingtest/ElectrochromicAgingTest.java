/*
 * Runs an aging test on an electrochromic panel. It switches the panel between coloured and
 * bleached states in rounds, waits between changes and between rounds, and counts each full
 * colour-and-bleach cycle. A start tap reads the four inputs with getData and runTest queues the
 * first step. From there a main-looper Handler drives a message loop: MSG_NEXT_STATE starts an
 * ElectrochromicTask, its result posts MSG_WAIT_FOR_CHANGE, and that schedules either another
 * change or MSG_NEXT_TIMES, until MSG_EXIT_AGING resets everything. Progress lives in static
 * fields shared by every instance. The running total is stored through TestDataAssistant, and a
 * count left in a vendor file is moved into that store once.
 */
package com.oplus.engineermode.misc.electrochromic.agingtest;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.testdata.TestDataAssistant;
import com.oplus.engineermode.utils.EMLog;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.misc.R;
import com.oplus.engineermode.misc.electrochromic.base.ElectrochromicTask;
import com.oplus.engineermode.misc.electrochromic.base.ElectrochromicTestData;
import com.oplus.engineermode.misc.sdk.constants.ColorCtrlType;
import com.oplus.engineermode.misc.sdk.utils.OplusMiscHelper;

public class ElectrochromicAgingTest extends Activity implements CompoundButton.OnCheckedChangeListener {

    private static final String TAG = "ElectrochromicAgingTest";
    /**
     * Message codes for the handler loop. MSG_EXIT_AGING carries one of the AGING_* flags below in
     * msg.obj.
     */
    private static final int MSG_NEXT_STATE = 8000;
    private static final int MSG_WAIT_FOR_CHANGE = 8001;
    private static final int MSG_NEXT_TIMES = 8002;
    private static final int MSG_EXIT_AGING = 8003;
    private static final int AGING_QUIT = 0;
    private static final int AGING_DONE = 1;
    private static final int AGING_ERROR = 2;
    private static final String AGING_COUNT_PATH =
            "/mnt/vendor/oplusreserve/media/engineermode/electrochromic_aging_count.txt";
    /**
     * Number of rounds completed in the current run.
     */
    private static int sStandbyCircleTimes = 0;
    /**
     * Last requested panel state: 1 means coloured and 2 means bleached, as MSG_NEXT_STATE reads
     * it.
     */
    private static int sCurrentState = 0;
    /**
     * Counts single state changes in the current round, so two of them make one cycle.
     */
    private static int sCurrentCircleTimes = 0;
    private static boolean sIsTesting = false;
    private int mStateCircleTimes = 0;
    /**
     * The two interval fields are in seconds; the handler multiplies them by 1000 for the delay.
     */
    private long mStateIntervalTime = 0;
    private long mStandbyIntervalTime = 0;
    private EditText mStateCircleTimesET;
    private EditText mStateIntervalTimeET;
    private EditText mStandbyCircleTimesET;
    private EditText mStandbyIntervalTimeET;
    private TextView mAgingState;
    private TextView mStandbyDoneTimesTV;
    private TextView mStateDoneTimesTV;
    private TextView mTotalAgingCountTv;

    private int mStandbyCircleTimes = 0;
    private int mTotalAgingCount;
    /**
     * Total read at start-up, used as the baseline for the "latest" count that saveAgingCount
     * stores.
     */
    private int mLastTotalAgingCount;
    private ToggleButton mClearCountTb;
    private Button mClearBt;
    private Button mTestStateBT;
    private PowerManager.WakeLock mWakeLock;
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "receive message: " + msg.what + ", sCurrentState:" + sCurrentState
                    + ", sCurrentCircleTimes:" + sCurrentCircleTimes + ", sStandbyCircleTimes:"
                    + sStandbyCircleTimes);
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NEXT_STATE:
                    // Alternates the target state: 1 becomes 2, 2 becomes 1, and the initial 0
                    // becomes 1.
                    int nextState = sCurrentState % 2 + 1;
                    String nextStateS = nextState == 1
                            ? getResources().getString(R.string.electrochromic_state_coloured)
                            : getResources().getString(R.string.electrochromic_state_bleached);
                    String stateStr = (nextState == 1) ? "COLOURED" : "BLEACHED";
                    sCurrentState = nextState;
                    mAgingState.setText(getResources().getString(
                            R.string.electrochromic_state_changing,
                            nextStateS, String.valueOf(mStateIntervalTime)));
                    ElectrochromicTask task = new ElectrochromicTask() {
                        @Override
                        protected void onPostExecute(String[] s) {
                            super.onPostExecute(s);
                            if (s != null) {
                                Log.i(TAG, "result:" + s[0] + ", " + s[1]);
                                // The test may have been cancelled while the task was running;
                                // this check keeps a late result from restarting the loop.
                                if (sIsTesting) {
                                    mHandler.sendEmptyMessage(MSG_WAIT_FOR_CHANGE);
                                }
                            } else {
                                // A null result from the task counts as a hardware failure and
                                // ends the run with the error flag.
                                mHandler.obtainMessage(MSG_EXIT_AGING, AGING_ERROR).sendToTarget();
                            }
                        }
                    };
                    task.execute(stateStr);
                    break;
                case MSG_WAIT_FOR_CHANGE:
                    if (sIsTesting) {
                        ++sCurrentCircleTimes;
                        // Only every second change completes a cycle. With mStateCircleTimes = 3,
                        // changes 2, 4 and 6 bump the total, and after change 6 the test 6 / 2 ==
                        // 3 moves on to MSG_NEXT_TIMES. If mStateCircleTimes is 0, the first
                        // change already gives 1 / 2 == 0 and ends the round.
                        if (sCurrentCircleTimes % 2 == 0) {
                            mStateDoneTimesTV.setText(String.valueOf(sCurrentCircleTimes / 2));
                            updateTotalAgingCount(++mTotalAgingCount);
                        }
                        int nextMsg = (sCurrentCircleTimes / 2 == mStateCircleTimes)
                                ? MSG_NEXT_TIMES : MSG_NEXT_STATE;
                        mHandler.sendEmptyMessageDelayed(nextMsg, mStateIntervalTime * 1000);
                    }
                    break;
                case MSG_NEXT_TIMES:
                    ++sStandbyCircleTimes;
                    mStandbyDoneTimesTV.setText(String.valueOf(sStandbyCircleTimes));
                    // With a standby count of 0 or 1 a single round is run. Otherwise, for example
                    // with 3, the run ends after the third round.
                    if (mStandbyCircleTimes < 2
                            || (sStandbyCircleTimes == mStandbyCircleTimes)) {
                        mHandler.obtainMessage(MSG_EXIT_AGING, AGING_DONE).sendToTarget();
                        break;
                    }
                    // Resets the change counter so the next round counts its cycles from zero. The
                    // next round starts after the standby interval.
                    sCurrentCircleTimes = 0;
                    mStateDoneTimesTV.setText(String.valueOf(sCurrentCircleTimes));
                    mHandler.sendEmptyMessageDelayed(MSG_NEXT_STATE, mStandbyIntervalTime * 1000);
                    break;
                case MSG_EXIT_AGING:
                    // msg.obj is a boxed Integer from obtainMessage, so the cast unboxes it. A
                    // message without obj would fail here.
                    int flag = (int) msg.obj;
                    if (flag == AGING_DONE) {
                        mAgingState.setText(getResources().getString(R.string.electrochromic_aging_done));
                    } else if (flag == AGING_QUIT) {
                        mAgingState.setText(getResources().getString(R.string.electrochromic_aging_quit));
                    } else if (flag == AGING_ERROR) {
                        mAgingState.setText(getResources().
                                getString(R.string.electrochromic_error_happened));
                    }
                    mTestStateBT.setText(getResources().getString(R.string.starttest));
                    sIsTesting = false;
                    setDataState(true);
                    // Drops any pending delayed step so the loop cannot continue after exit. It
                    // does not stop a task already running; that case is covered by the sIsTesting
                    // check in onPostExecute.
                    mHandler.removeCallbacksAndMessages(null);
                    sStandbyCircleTimes = 0;
                    sCurrentCircleTimes = 0;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int id = compoundButton.getId();

        // The toggle only shows or hides the clear button, so counts cannot be cleared by a single
        // stray tap.
        if (id == R.id.misc_clear_count_enable) {
            Log.d(TAG, "onCheckedChanged clear_enable, isChecked=" + isChecked);
            if (isChecked) {
                mClearBt.setVisibility(View.VISIBLE);
            } else {
                mClearBt.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_electrochromic_aging_test);
        mStateCircleTimesET = findViewById(R.id.misc_electrochromic_state_circle_times);
        mStateIntervalTimeET = findViewById(R.id.misc_electrochromic_state_interval_times);
        mStandbyCircleTimesET = findViewById(R.id.misc_electrochromic_standby_circle_times);
        mStandbyIntervalTimeET = findViewById(R.id.misc_electrochromic_standby_interval_time);
        mAgingState = findViewById(R.id.misc_aging_state);
        mTestStateBT = findViewById(R.id.misc_test_state);
        mStandbyDoneTimesTV = findViewById(R.id.misc_standby_done_times);
        mStateDoneTimesTV = findViewById(R.id.misc_state_done_times);
        mTotalAgingCountTv = findViewById(R.id.misc_total_cycles);
        mTestStateBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sIsTesting is set and the inputs are locked before the values are parsed. If the
                // values are rejected, all of that is undone.
                if (!sIsTesting) {
                    mTestStateBT.setText(getResources().getString(R.string.cancel));
                    sIsTesting = true;
                    setDataState(false);
                    if (getData()) {
                        runTest();
                    } else {
                        mAgingState.setText(getResources().getString(R.string.electrochromic_data_state));
                        mTestStateBT.setText(getResources().getString(R.string.starttest));
                        sIsTesting = false;
                        setDataState(true);
                    }
                } else {
                    mTestStateBT.setText(getResources().getString(R.string.starttest));
                    sIsTesting = false;
                    setDataState(true);
                    stopTest();
                }
            }
        });

        mClearCountTb = findViewById(R.id.misc_clear_count_enable);
        mClearCountTb.setOnCheckedChangeListener(this);
        mClearCountTb.setChecked(false);

        mClearBt = findViewById(R.id.misc_clear_count);
        mClearBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EMLog.i("clear ElectrochromicAgingTest aging count");
                // Resetting both the total and the baseline makes the stored "latest" count 0 as
                // well.
                mTotalAgingCount = 0;
                mLastTotalAgingCount = 0;
                saveAgingCount(mTotalAgingCount);
            }
        });

        // Keeps the screen bright and wakes the device for the whole run, since the loop relies on
        // delayed messages that run for long periods. The lock is released in onDestroy.
        PowerManager.WakeLock lock = IPowerManagerImpl.newWakeLock(this,
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "com.oplus.engineermode:electrochromicaging");
        mWakeLock = lock;
        if ((mWakeLock != null) && (!mWakeLock.isHeld())) {
            Log.d(TAG, "acquire wake lock");
            mWakeLock.acquire();
        }

        readAgingCount();
        Log.d(TAG, "previous aging count:" + mTotalAgingCount);
        // The total view is filled only when a positive count was stored.
        if (mTotalAgingCount > 0) {
            mTotalAgingCountTv.setText(String.valueOf(mTotalAgingCount));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the queue and sIsTesting stops the loop, and a task that finishes after the
        // activity is gone will not post further steps.
        mHandler.removeCallbacksAndMessages(null);
        sIsTesting = false;

        if ((mWakeLock != null) && mWakeLock.isHeld()) {
            Log.d(TAG, "release wake lock");
            mWakeLock.release();
        }
    }

    private void setDataState(boolean state) {
        mStateCircleTimesET.setEnabled(state);
        mStateIntervalTimeET.setEnabled(state);
        mStandbyCircleTimesET.setEnabled(state);
        mStandbyIntervalTimeET.setEnabled(state);
    }

    /**
     * Returns false if any value is negative. A parse failure in any field replaces all four
     * values with 10, including those that parsed.
     */
    private boolean getData() {
        try {
            mStateCircleTimes = Integer.parseInt(mStateCircleTimesET.getText().toString().trim());
            mStateIntervalTime = Long.parseLong(mStateIntervalTimeET.getText().toString().trim());
            mStandbyCircleTimes = Integer.parseInt(mStandbyCircleTimesET.getText().toString().trim());
            mStandbyIntervalTime = Long.parseLong(mStandbyIntervalTimeET.getText().toString().trim());
        } catch (NumberFormatException e) {
            Log.d(TAG, "parse number error:" + e.getMessage());
            Toast.makeText(this, "error happened, all data set to 10", Toast.LENGTH_LONG).show();
            mStateCircleTimes = 10;
            mStateIntervalTime = 10;
            mStandbyCircleTimes = 10;
            mStandbyIntervalTime = 10;
        }

        Log.d(TAG, "mStateCircleTimes:" + mStateCircleTimes + ", mStateIntervalTime:" + mStateIntervalTime
                + ", mStandbyCircleTimes:" + mStandbyCircleTimes +
                ", mStandbyIntervalTime:" + mStandbyIntervalTime);
        return (mStateCircleTimes >= 0) && (mStateIntervalTime >= 0)
                && (mStandbyCircleTimes >= 0) && (mStandbyIntervalTime >= 0);
    }

    private void runTest() {
        sCurrentCircleTimes = 0;
        sStandbyCircleTimes = 0;
        int type = OplusMiscHelper.readElectrochromicType();
        Log.d(TAG, "runTest type:" + type);
        // Open circuit, short circuit and unknown readings mean the panel cannot be driven, so the
        // run ends at once with the error flag.
        if (type == ColorCtrlType.OPEN_CIRCUIT.getType()
                || type == ColorCtrlType.SHORT_CIRCUIT.getType()
                || type == ColorCtrlType.UNKNOWN.getType()) {
            mHandler.obtainMessage(MSG_EXIT_AGING, AGING_ERROR).sendToTarget();
        } else {
            sCurrentState = ColorCtrlType.COLOR.getType();
            mHandler.sendEmptyMessage(MSG_NEXT_STATE);
        }
        // The MSG_NEXT_STATE sent above is handled later on the main looper, so this value decides
        // the first target. If the panel reads as the colour type, sCurrentState is 1 and the
        // first change bleaches it; otherwise it is 2 and the first change colours it.
        sCurrentState = (type == ColorCtrlType.COLOR.getType())
                ? 1 : 2;
    }

    private void stopTest() {
        mHandler.obtainMessage(MSG_EXIT_AGING, AGING_QUIT).sendToTarget();
    }

    private void updateTotalAgingCount(int count) {
        mTotalAgingCountTv.setText(String.valueOf(count));
        saveAgingCount(count);
    }

    /**
     * Starts from the stored record, or a new one if none exists. It saves the given total and, as
     * the latest count, the cycles added since start-up. For example, a baseline of 40 with a
     * total of 45 stores latest = 5.
     */
    private boolean saveAgingCount(int count) {
        ElectrochromicTestData result =
                TestDataAssistant.queryTestData("ELECTROCHROMIC_AGING_STATICS",
                        ElectrochromicTestData.class);
        if (result == null) {
            result = new ElectrochromicTestData();
        }
        result.setLatestAgingCount(mTotalAgingCount - mLastTotalAgingCount);
        result.setTotalAgingCount(count);
        return TestDataAssistant.saveTestData(result);
    }

    private void readAgingCount() {
        ElectrochromicTestData result =
                TestDataAssistant.queryTestData("ELECTROCHROMIC_AGING_STATICS",
                        ElectrochromicTestData.class);
        if (result == null) {
            result = new ElectrochromicTestData();
        }

        // The vendor file holds a little-endian int. A positive value is moved into the test-data
        // store as both the total and the latest count.
        byte[] data = EngineerHidlHelper.readVendorFile(AGING_COUNT_PATH);
        if (data != null) {
            int prevCount = bytesToInt(data, 0);
            if (prevCount > 0) {
                // Overwrites the file with a single byte. On the next start that is shorter than
                // four bytes, bytesToInt returns 0, and the migration is skipped.
                byte[] byteValue = new byte[] {0};
                int size = EngineerHidlHelper.saveDataToVendorFile(
                        AGING_COUNT_PATH, byteValue, false);
                if (size > 0) {
                    Log.i(TAG, "clear reserve count success");
                }

                result.setTotalAgingCount(prevCount);
                result.setLatestAgingCount(prevCount);
                TestDataAssistant.saveTestData(result);
            }
        }

        // The loaded total also becomes the baseline, so "latest" counts only this session's
        // cycles.
        mTotalAgingCount = result.getTotalAgingCount();
        mLastTotalAgingCount = mTotalAgingCount;
    }

    /**
     * Decodes four bytes from pos in little-endian order. For example, {0x2C, 0x01, 0x00, 0x00}
     * gives 44 + 256 = 300. If the top byte has its high bit set the result is negative, so
     * readAgingCount ignores it. Fewer than pos + 4 bytes yields 0.
     */
    private int bytesToInt(byte[] src, int pos) {
        if (src == null || src.length < pos + 4) {
            Log.i(TAG, "invalid src, just return 0");
            return 0;
        }
        return (src[pos] & 0xFF)
                | ((src[pos + 1] & 0xFF) << 8)
                | ((src[pos + 2] & 0xFF) << 16)
                | ((src[pos + 3] & 0xFF) << 24);
    }
}
