/*
 * Drives Bluetooth through a repeating cycle of turning on, discovering and turning off, and
 * judges the run by the errors it counts. handleLaunchRequest queues READY. BluetoothAgingHandler,
 * bound to the main looper, runs each step, checks what the previous step left behind via
 * mLastAgingState, and queues the next step after mOperatorTimeOutInMillis. onAgingTimesUp queues
 * QUIT, whose handler drops pending steps and posts mAgingTimesUpTask to switch Bluetooth off,
 * release the controller and report pass or fail through updateAgingItemDetail. A single-thread
 * scheduler meanwhile moves the label between three positions every ten seconds.
 */
package com.oplus.engineermode.aging.agingcase.foreground;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.agingcase.background.wcn.BluetoothController;
import com.oplus.engineermode.aging.setting.AgingItemSetting;
import com.oplus.engineermode.aging.setting.BluetoothAgingSetting;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * bluetooth aging case.
 * Use a state machine to enforce the switching between the on/off state and discovery state.
 */
public class BluetoothAgingCase extends AgingCaseBase {
    private static final String TAG = "BluetoothAgingCase";

    /**
     * Keys under which updateAgingItemDetail stores the state-error count and the longest run of
     * failed discoveries in mAgingItemDetail.
     */
    private static final String TAG_BT_STATE_ERROR = "bt_state_error";
    private static final String TAG_BT_DISCOVERY_ERROR = "bt_discovery_error";
    /**
     * Inclusive upper bound on the longest run of consecutive discovery failures that still lets
     * the run pass.
     */
    private static final int WCN_AGING_ACTIVE_FAIL_THRESHOLD = 3;

    /**
     * Steps of the cycle; READY is only a pause that leads to TURN_ON, and QUIT ends the cycle.
     */
    private enum BluetoothAgingState {READY, TURN_ON, DISCOVERY, TURN_OFF, QUIT}
    private static final int MSG_SWITCH_TO_NEXT_STATE = 10000;
    /**
     * Delay in milliseconds before each queued step runs, so each step gets this long to take
     * effect before the next one checks it.
     */
    private int mOperatorTimeOutInMillis;

    /**
     * Longest time in milliseconds mAgingTimesUpTask waits for Bluetooth to report disabled.
     */
    private static final int WAIT_FOR_BLUETOOTH_DISABLE_TIMEOUT = 5000;

    private ScheduledExecutorService mScheduledExecutorService;
    private ScheduledFuture<?> mScheduledFuture;
    /**
     * Incremented once per tick of the display task; its value modulo 3 picks the label position.
     */
    private int mDisplayPositionCount;
    private TextView mTextView;

    /**
     * Used only in the log line in TURN_OFF; it counts every discovery failure, consecutive or
     * not.
     */
    private int mBTDiscoveryErrorTotal;
    /**
     * Longest streak of consecutive discovery failures seen so far, the value judged against
     * WCN_AGING_ACTIVE_FAIL_THRESHOLD.
     */
    private int mBTDiscoveryErrorCount;
    /**
     * Incremented when TURN_ON or DISCOVERY finds Bluetooth still in the state the previous step
     * tried to leave; any nonzero value fails the run.
     */
    private int mBTStateErrorCount;
    private int mAgingDuration;
    /**
     * Length of the current streak of discovery failures; reset to zero by a TURN_OFF that follows
     * a successful discovery.
     */
    private int mBTDiscoveryErrorCountTemp;
    private BluetoothController mBluetoothController;
    /**
     * Number of TURN_OFF steps handled, reported as the total in the overview.
     */
    private int mBluetoothAgingCount;
    /**
     * Step handled just before the current one; the error checks use it so they only fire directly
     * after the step they verify.
     */
    private BluetoothAgingState mLastAgingState = BluetoothAgingState.READY;
    /**
     * Set once deInit has run, so onDestroy and the quit task never both release the controller.
     */
    private boolean mBluetoothDeInited;

    private BluetoothAgingHandler mBluetoothAgingHandler;

    /**
     * Posted by the QUIT step, so it runs on the main looper after all queued steps have been
     * removed.
     */
    private final Runnable mAgingTimesUpTask = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "mAgingTimesUpTask run");
            if (mBluetoothController.isEnabled()) {
                mBluetoothController.stopDiscovery();
                mBluetoothController.disable();
            }

            mBluetoothController.deInit();
            mBluetoothDeInited = true;
            final long finishTime = SystemClock.elapsedRealtime();
            // Polls every 500 ms while Bluetooth still reports enabled and gives up after
            // WAIT_FOR_BLUETOOTH_DISABLE_TIMEOUT, so the result is recorded at most about five
            // seconds later.
            while (mBluetoothController.isEnabled() && SystemClock.elapsedRealtime() - finishTime < WAIT_FOR_BLUETOOTH_DISABLE_TIMEOUT) {
                SystemClock.sleep(500L);
            }

            updateAgingItemDetail();
        }
    };

    @Override
    protected void initAgingSetting() {
        // Example: a 10 s operator timeout gives 10000 ms between steps, and a per-round duration
        // of 5 s is raised to 10 s so the countdown lasts at least one step.
        final int timeOutInSecond = BluetoothAgingSetting.getInstance().getOperatorTimeOutInSecond(getAgingItemSetting());
        mOperatorTimeOutInMillis = 1000 * timeOutInSecond;
        mAgingDuration = AgingItemSetting.getAgingItemDurationPerRound(getAgingItemSetting());
        if (mAgingDuration < timeOutInSecond) {
            mAgingDuration = timeOutInSecond;
        }
    }

    @Override
    protected void onAgingTimesUp() {
        // QUIT is queued with the normal step delay, so a step already queued may still run first;
        // the QUIT handler then discards whatever remains.
        switchToNextState(BluetoothAgingState.QUIT, mOperatorTimeOutInMillis);
    }

    @Override
    protected String getAgingItemName() {
        return BluetoothAgingSetting.getInstance().getAgingItemName();
    }

    private void updateAgingItemDetail() {
        try {
            mAgingItemDetail.put(TAG_BT_STATE_ERROR, mBTStateErrorCount);
            mAgingItemDetail.put(TAG_BT_DISCOVERY_ERROR, mBTDiscoveryErrorCount);

            // Passes only with no state errors and a longest discovery-failure streak of at most
            // 3; for example, two failures, one success, then four failures give streaks 1, 2, 0,
            // 1, 2, 3, 4, so the recorded count is 4 and the run fails.
            if (mBTStateErrorCount <= 0 && mBTDiscoveryErrorCount <= WCN_AGING_ACTIVE_FAIL_THRESHOLD) {
                mAgingOverview = String.format(Locale.US, "Total:%d", mBluetoothAgingCount);
                onAgingPass();
            } else {
                mAgingOverview = String.format(Locale.US, "Total:%d, BT:%d/%d", mBluetoothAgingCount, mBTStateErrorCount, mBTDiscoveryErrorCount);
                onAgingFail();
            }
        } catch (JSONException exception) {
            Log.i(TAG, exception.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTextView = new TextView(this);
        mTextView.setTextSize(40);
        setContentView(mTextView);
        mTextView.setGravity(Gravity.TOP);
        mTextView.setText(R.string.bt_aging);
        mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // Ticks start at once and repeat 10 s after each previous tick ends; the first tick gives
        // the counter the value 1, so the label cycles centre, bottom, top, and isFinishing skips
        // layout changes on a closing activity.
        mScheduledFuture = mScheduledExecutorService.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                mDisplayPositionCount++;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            switch (mDisplayPositionCount % 3) {
                                case 0:
                                    mTextView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
                                    break;
                                case 1:
                                    mTextView.setGravity(Gravity.CENTER);
                                    break;
                                default:
                                    mTextView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
                                    break;
                            }
                        }
                    }
                });
            }
        }, 0, 10, TimeUnit.SECONDS);
        // Binding to the main looper makes every step and the quit task run on one thread in queue
        // order, so the state fields need no locking.
        mBluetoothAgingHandler = new BluetoothAgingHandler(Looper.getMainLooper());
        mBluetoothController = new BluetoothController(this);
        mBluetoothController.init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        startCountDown(mAgingDuration);
    }

    @Override
    protected void handleLaunchRequest(String launchRequest) {
        super.handleLaunchRequest(launchRequest);
        // Starting from READY with no delay means the first enable happens one operator timeout
        // after launch.
        switchToNextState(BluetoothAgingState.READY, 0);
    }

    private void switchToNextState(BluetoothAgingState nextAgingState, int delayInMillis) {
        Log.i(TAG, "switchToNextState nextAgingState = " + nextAgingState.name() + ", delayInMillis = " + delayInMillis);
        // The target state travels as the message object; sending does not cancel earlier
        // messages, so any step already queued still runs.
        mBluetoothAgingHandler.sendMessageDelayed(mBluetoothAgingHandler.obtainMessage(MSG_SWITCH_TO_NEXT_STATE, nextAgingState), delayInMillis);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mScheduledFuture != null) {
            mScheduledFuture.cancel(true);
        }

        if (mScheduledExecutorService != null) {
            mScheduledExecutorService.shutdownNow();
        }

        if (mBluetoothAgingHandler != null) {
            // Drops queued steps and a posted but not yet run quit task, so none of them touch the
            // controller after destruction.
            mBluetoothAgingHandler.removeCallbacksAndMessages(null);
        }

        // Covers an activity destroyed before the quit task ran: Bluetooth is stopped and released
        // here instead.
        if (mBluetoothController != null && !mBluetoothDeInited) {
            if (mBluetoothController.isEnabled()) {
                mBluetoothController.stopDiscovery();
                mBluetoothController.disable();
            }
            mBluetoothController.deInit();
            mBluetoothDeInited = true;
        }
    }

    private class BluetoothAgingHandler extends Handler {
        public BluetoothAgingHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MSG_SWITCH_TO_NEXT_STATE == msg.what) {
                BluetoothAgingState bluetoothAgingState = (BluetoothAgingState) msg.obj;
                if (bluetoothAgingState != null) {
                    Log.i(TAG, "handleMessage bluetoothAgingState = " + bluetoothAgingState.name());
                    switch (bluetoothAgingState) {
                        case READY:
                            // READY does nothing itself; it only waits one more step delay before
                            // Bluetooth is turned on again.
                            switchToNextState(BluetoothAgingState.TURN_ON, mOperatorTimeOutInMillis);
                            break;

                        case TURN_ON:
                            // Directly after a TURN_OFF, Bluetooth still enabled while
                            // isDisableMatched is false counts as a state error and restarts at
                            // READY; break leaves only the switch, so mLastAgingState still
                            // becomes TURN_ON.
                            if (!mBluetoothController.isDisableMatched()) {
                                if (mLastAgingState == BluetoothAgingState.TURN_OFF && mBluetoothController.isEnabled()) {
                                    mBTStateErrorCount++;
                                    switchToNextState(BluetoothAgingState.READY, mOperatorTimeOutInMillis);
                                    break;
                                }
                            }

                            // If Bluetooth is already on, the step still goes on to DISCOVERY
                            // instead of counting an error.
                            if (!mBluetoothController.isEnabled()) {
                                mBluetoothController.enable();
                            } else {
                                Log.i(TAG, "handleMessage : maybe gms has enable BT.");
                            }
                            switchToNextState(BluetoothAgingState.DISCOVERY, mOperatorTimeOutInMillis);
                            break;

                        case DISCOVERY:
                            // Mirror of the TURN_ON check: directly after TURN_ON, Bluetooth still
                            // off while isEnableMatched is false is a state error.
                            if (!mBluetoothController.isEnableMatched()) {
                                if (mLastAgingState == BluetoothAgingState.TURN_ON && !mBluetoothController.isEnabled()) {
                                    mBTStateErrorCount++;
                                    switchToNextState(BluetoothAgingState.READY, mOperatorTimeOutInMillis);
                                    break;
                                }
                            }

                            // Discovery only starts with Bluetooth on; if it is off here the cycle
                            // restarts from READY without counting an error.
                            if (mBluetoothController.isEnabled()) {
                                mBluetoothController.startDiscovery();
                                switchToNextState(BluetoothAgingState.TURN_OFF, mOperatorTimeOutInMillis);
                            } else {
                                Log.i(TAG, "handleMessage : maybe gms has diable BT, go back to READY state");
                                switchToNextState(BluetoothAgingState.READY, mOperatorTimeOutInMillis);
                            }
                            break;

                        case TURN_OFF:
                            // Every TURN_OFF counts as one cycle, whether or not discovery
                            // succeeded.
                            mBluetoothAgingCount++;
                            // A failure counts only when the previous step was DISCOVERY and
                            // isDeviceFound reports nothing; Bluetooth is then left on, so the
                            // following TURN_ON finds it enabled and goes straight to another
                            // discovery.
                            if (mLastAgingState == BluetoothAgingState.DISCOVERY && !mBluetoothController.isDeviceFound()) {
                                mBTDiscoveryErrorTotal++;
                                mBTDiscoveryErrorCountTemp++;

                                // Keeps mBTDiscoveryErrorCount as the maximum streak, so a later
                                // success does not erase an earlier long run.
                                if (mBTDiscoveryErrorCountTemp > mBTDiscoveryErrorCount) {
                                    mBTDiscoveryErrorCount = mBTDiscoveryErrorCountTemp;
                                }
                                switchToNextState(BluetoothAgingState.READY, mOperatorTimeOutInMillis);
                            } else {
                                // A found device ends the streak; Bluetooth is then disabled, and
                                // the next TURN_ON verifies that the disable took effect.
                                mBTDiscoveryErrorCountTemp = 0;
                                if (mBluetoothController.isEnabled()) {
                                    mBluetoothController.disable();
                                }
                                switchToNextState(BluetoothAgingState.TURN_ON, mOperatorTimeOutInMillis);
                            }

                            Log.i(TAG, String.format(Locale.US, "total:%d:count:%d:temp%d", mBTDiscoveryErrorTotal, mBTDiscoveryErrorCount, mBTDiscoveryErrorCountTemp));
                            break;

                        case QUIT:
                            // Clears every pending step so nothing restarts the cycle; the quit
                            // task is posted afterwards, so it is not removed.
                            mBluetoothAgingHandler.removeMessages(MSG_SWITCH_TO_NEXT_STATE);
                            mBluetoothAgingHandler.post(mAgingTimesUpTask);
                            break;

                        default:
                            break;
                    }
                    // Recorded after every handled state, including the error paths that break out
                    // early, so the next step's checks compare against it.
                    mLastAgingState = bluetoothAgingState;
                }
            }
        }
    }
}
