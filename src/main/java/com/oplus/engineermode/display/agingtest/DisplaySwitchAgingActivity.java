/*
 * Runs a panel-switching aging test. The switch interval in seconds and the test length in hours
 * are validated, then a wake lock is held. A self-reposting handler message switches to a random
 * panel state that differs from the last one, using a device_state shell command. An alarm
 * broadcast, four quick volume-down presses, or onDestroy stops the test and puts the panel back
 * to CMD_OPEN. Shell commands go through ShellCommandUtils, which is bound in onCreate and unbound
 * two seconds after destruction.
 */
package com.oplus.engineermode.display.agingtest;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.impl.IPowerManagerImpl;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.screencomponent.framerate.utils.ShellCommandUtils;

public class DisplaySwitchAgingActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "DisplaySwitchAgingActivity";
    private static final int MSG_SWITCH_PANEL = 1000;
    private static final int MSG_STOP_AGING = 1001;
    private static final String ACTION_DISPLAY_STOP = "com.oplus.engineermode.switch.panel.STOP";
    /**
     * The chosen state number is appended to this prefix to form the full shell command.
     */
    private static final String CMD_SWITCH = "cmd device_state state ";
    private static final int CMD_ALL = 99;
    private static final int CMD_CLOSE = 0;
    private static final int CMD_OPEN = 3;
    private EditText mSwitchPanelTimeEt;
    private EditText mAgingTimeEt;
    private Button mStartAgingBt;
    private boolean mHasReg = false;
    private PowerManager.WakeLock mFullWakeLock;
    private boolean mStartAging = false;
    private long mFirstTime = 0;
    private int mCountToQuit = 0;
    private static final int VOLUME_DOWN_PRESS_COUNT_FOR_QUIT = 4;
    private PendingIntent pendingIntentStop;
    private AlarmManager mAlarmManager;
    private int mAgingTimeValue;
    /**
     * Starts at -1, which matches none of the three states, so the first random pick is always
     * accepted.
     */
    private int currentPanelCmd = -1;
    private int mSwitchTimeValue;

    /**
     * Bound to the main looper, so panel commands posted by switchPanel(int) queue behind the
     * messages handled here.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "Msg:" + msg.toString());
            switch (msg.what) {
                case MSG_STOP_AGING:
                    // The test state is cleared before the panel is put back to open; stopAging
                    // does not switch the panel itself.
                    stopAging();
                    // stopAging clears the handler queue, so the open command is queued only after
                    // it; in the other order the queued command would be dropped.
                    switchPanel(CMD_OPEN);
                    break;
                case MSG_SWITCH_PANEL:
                    switchPanel();
                    // Re-posts itself until stopAging clears the handler queue.
                    mHandler.sendEmptyMessageDelayed(MSG_SWITCH_PANEL, mSwitchTimeValue * 1000L);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The mHasReg flag prevents a double registration; stopAging uses the same flag before
     * unregistering.
     */
    private void regReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DISPLAY_STOP);
        if (!mHasReg) {
            mHasReg = true;
            registerReceiver(mAgingStateChangeReceiver, filter);
        }
        Log.d(TAG, "register broadcast receiver done");
    }

    /**
     * Receives the alarm's stop broadcast and queues MSG_STOP_AGING on the handler.
     */
    private final BroadcastReceiver mAgingStateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String receivedAction = intent.getAction();
            Log.d(TAG, " Receiver = " + receivedAction);
            if (receivedAction.equals(ACTION_DISPLAY_STOP)) {
                mHandler.sendEmptyMessage(MSG_STOP_AGING);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "onKey keyCode = " + event.toString());

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Trace: the first press counts 0, and three more presses, each within a second of
                // the one before, reach 3, which ends the test. A gap of a second or more resets
                // the count to 0.
                if (System.currentTimeMillis() - mFirstTime < 1000) {
                    mCountToQuit++;
                } else {
                    mCountToQuit = 0;
                }
                Log.i(TAG, "mCountToQuit=" + mCountToQuit);
                if (mCountToQuit >= VOLUME_DOWN_PRESS_COUNT_FOR_QUIT - 1) {
                    stopAging();
                    // Same order as MSG_STOP_AGING: the queue is cleared first, then the open
                    // command is queued.
                    switchPanel(CMD_OPEN);
                } else {
                    mFirstTime = System.currentTimeMillis();
                }
            }
            // Volume-down is always consumed, whether or not the test is running; other keys go to
            // the default handling.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_switch_aging);

        // The shell service must be set up before any switchPanel call can run a command.
        ShellCommandUtils.getInstance().init(getApplicationContext());
        ShellCommandUtils.getInstance().bindService();

        mSwitchPanelTimeEt = findViewById(R.id.brightness_time);
        mAgingTimeEt = findViewById(R.id.aging_time);
        mStartAgingBt = findViewById(R.id.start_aging);

        mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mFullWakeLock = IPowerManagerImpl.newWakeLock(this,
                26,
                TAG);

        mStartAgingBt.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        stopAging();
        switchPanel(CMD_OPEN);
        // The test is cleared first so the open command stays queued; it runs before this delayed
        // block unbinds the shell service.
        mHandler.postDelayed(() -> {
            ShellCommandUtils.getInstance().unBindService();
        }, 2000);

        super.onDestroy();
        Log.d(TAG, "onDestroy()");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.start_aging) {
            if (checkPass()) {
                startAgingTest();
                // Disabled so a second tap cannot start another cycle; stopAging enables it again.
                mStartAgingBt.setEnabled(false);
            }
        }
    }

    private boolean checkPass() {
        try {
            // An empty or non-numeric field throws NumberFormatException and the start is refused.
            mSwitchTimeValue = Integer.parseInt(mSwitchPanelTimeEt.getText().toString());
            mAgingTimeValue = Integer.parseInt(mAgingTimeEt.getText().toString());
        } catch (NumberFormatException e) {
            Toast.makeText(this, "Invalid value", Toast.LENGTH_SHORT).show();
            return false;
        }
        Log.d(TAG, "mPictureTimeValue:" + mSwitchTimeValue + ", mAgingTimeValue:" + mAgingTimeValue);

        // The switch interval must be positive; zero passes for the aging time.
        if (mSwitchTimeValue <= 0 || mAgingTimeValue < 0) {
            Toast.makeText(this, "Invalid value", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void startAgingTest() {
        mStartAging = true;
        if (mFullWakeLock != null && !mFullWakeLock.isHeld()) {
            mFullWakeLock.acquire();
        }
        regReceiver();
        // Sent with no delay, so the first switch happens immediately.
        mHandler.sendEmptyMessage(MSG_SWITCH_PANEL);
        pendingIntentStop = PendingIntent.getBroadcast(this, 0,
                new Intent(ACTION_DISPLAY_STOP, null),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + mAgingTimeValue * 60L * 60 * 1000,
                pendingIntentStop);
    }

    private void stopAging() {
        Log.d(TAG, "stopAging");
        if (mHasReg) {
            mHasReg = false;
            unregisterReceiver(mAgingStateChangeReceiver);
        }
        if (mFullWakeLock != null && mFullWakeLock.isHeld()) {
            mFullWakeLock.release();
        }
        // Removes pending switch messages and any panel command not yet run, which ends the cycle.
        mHandler.removeCallbacksAndMessages(null);
        if (mStartAging) {
            mStartAging = false;
            Log.d(TAG, "cancel Stop intent");
            mAlarmManager.cancel(pendingIntentStop);
        }
        mStartAgingBt.setEnabled(true);
    }

    /**
     * Switches to a randomly chosen panel state that differs from the current one.
     */
    private void switchPanel() {
        // Math.random() * 100 lies in [0, 100), and % 3 followed by the int cast yields 0, 1 or 2.
        // For example, 50.7 % 3 = 2.7, which becomes 2 and selects CMD_ALL.
        switch ((int) ((Math.random() * 100) % 3)) {
            case 0:
                if (currentPanelCmd != CMD_CLOSE) {
                    switchPanel(CMD_CLOSE);
                } else {
                    // When the pick equals the current state, it draws again; each draw has a
                    // two-in-three chance of differing.
                    switchPanel();
                }
                break;
            case 1:
                if (currentPanelCmd != CMD_OPEN) {
                    switchPanel(CMD_OPEN);
                } else {
                    switchPanel();
                }
                break;
            case 2:
                if (currentPanelCmd != CMD_ALL) {
                    switchPanel(CMD_ALL);
                } else {
                    switchPanel();
                }
                break;
            default:
                break;
        }
    }

    private void switchPanel(int cmd) {
        // The state is recorded immediately, but the shell command is posted and runs later on the
        // main thread.
        currentPanelCmd = cmd;
        mHandler.post(
                () -> ShellCommandUtils.getInstance().execShellCommand(CMD_SWITCH + cmd));
        Log.d(TAG, CMD_SWITCH + cmd);
    }
}
