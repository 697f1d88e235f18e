/*
 * Runs a repeating infrared transmit loop. Pressing start sends one fixed pattern on a 38 kHz
 * carrier through the platform ConsumerIrManager, then posts a delayed message to a main-thread
 * handler. The handler calls the start button's listener again, which sends the pattern and posts
 * the next message, so the cycle repeats. The static stop flag is the only thing that ends the
 * loop. The stop button and onPause both set it, and a message still queued after that is dropped
 * by the handler's check.
 */
package com.oplus.engineermode.sensor.ir;

import android.hardware.ConsumerIrManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.oplus.engineermode.R;
import com.oplus.engineermode.core.autotest.AutoTestItemActivity;
import com.oplus.engineermode.utils.Log;

/**
 * Acts as the click listener for both buttons, so onClick is both the user's entry point and the
 * body of every loop round.
 */
public class ConsumerIrAging extends AutoTestItemActivity implements View.OnClickListener {
    private static final String TAG = "ConsumerIrAging";
    Button mAging_start;
    Button mAging_stop;
    /**
     * Null when the system offers no consumer IR service; each transmit is then skipped, but the
     * loop of messages still runs, just without sending anything.
     */
    private ConsumerIrManager mIrManager;

    /**
     * Passed as the pattern argument of ConsumerIrManager.transmit, which reads it as alternating
     * on and off durations in microseconds, starting with on.
     */
    int[] mPattern_aging38k = new int[]{
        2970, 50700, 320, 1600, 42, 1260, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420,
        42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 1260, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420,
        42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 1260,
        42, 420, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 420, 42, 1260, 42, 1260, 42, 1260,
        42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42,
        420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 1260, 42, 1260, 42, 420, 42, 420, 42, 1260, 42, 1260, 42, 1260,
        42, 1260, 42, 420, 42, 420, 42, 1260, 42, 1260, 42, 420, 42, 420, 42, 420, 42, 1260, 42, 420, 42, 420, 42,
        1260, 42, 420, 42, 420, 42, 1260, 42, 1260, 42, 420, 42, 1260, 42, 1260, 42, 420, 42, 1260, 42, 1260, 42,
        420, 42, 1260, 42, 1260, 42, 420, 42, 420, 42, 1260, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 1260,
        42, 1260, 42, 420, 42, 1260, 42, 1260, 42, 1260, 42, 420, 42, 420, 42, 420, 42, 1260, 42, 420, 42, 1260, 42,
        1260, 42, 420, 42, 1260, 42, 1260, 42, 1260, 42, 420, 42, 1260, 42, 420, 42, 420, 42, 1260, 42, 420, 42,
        420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260,
        42, 1260, 42, 1260, 42, 1260, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42,
        1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 420, 42, 420, 42, 420, 42,
        420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42,
        1260, 42, 1260, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 1260, 42, 1260,
        42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42,
        420, 42, 420, 42, 420, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42,
        1260, 42, 1260, 42, 420, 42, 420, 42, 1260, 42, 420, 42, 1260, 42, 420, 42, 420, 42, 420, 42, 1260, 42,
        1260, 42, 420, 42, 1260, 42, 420, 42, 1260, 42, 1260, 42, 420, 42, 420, 42, 420, 42, 420, 42, 1260, 42,
        1260, 42, 1260, 42, 420, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 420, 42, 420, 42, 420, 42, 420, 42,
        420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260,
        42, 1260, 42, 1260, 42, 1260, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42,
        1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 420, 42, 420, 42, 420, 42,
        420, 42, 420, 42, 420, 42, 420, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42,
        1260, 42, 420, 42, 1260, 42, 1260, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420,
        42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 420, 42, 420, 42, 420, 42, 420,
        42, 420, 42, 420, 42, 420, 42, 420, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260,
        42, 420, 42, 420, 42, 420, 42, 1260, 42, 420, 42, 420, 42, 420, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42,
        420, 42, 1260, 42, 1260, 42, 1260, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420,
        42, 420, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 420, 42, 420,
        42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42,
        1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260,
        42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 1260, 42, 1260, 42, 1260, 42,
        1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420,
        42, 420, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 420, 42, 420,
        42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42, 1260, 42,
        1260, 42, 1260, 42, 1260, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 420, 42, 2000
    };

    /**
     * Static, so it is shared by every instance of this activity; false means the loop keeps
     * going.
     */
    private static boolean mAgingStopFlag;
    /**
     * Message code the handler acts on; any other what value falls to default and is ignored.
     */
    private static final int MSG_CONSUMER_IR_START = 903001;
    // Re-triggers the start button so the pattern keeps being sent until aging is stopped.
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg.what=" + msg.what);
            switch (msg.what) {
                case MSG_CONSUMER_IR_START:
                    // Read when the message is handled, not when it was posted, so a stop pressed
                    // during the 10 ms delay cancels the next round.
                    if (!mAgingStopFlag) {
                        Log.i(TAG, "stop aging test");
                        // callOnClick invokes the listener directly without checking the enabled
                        // state, so this still works although the start button was disabled by the
                        // first click.
                        mAging_start.callOnClick();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ConsumerIrAging);
        setContentView(R.layout.consumer_ir_test_devices);
        mAging_start = (Button) findViewById(R.id.consumer_ir_test_dev_open);
        mAging_stop = (Button) findViewById(R.id.consumer_ir_test_dev_close);
        mAging_start.setText(R.string.ConsumerIr_Aging_start);
        mAging_stop.setText(R.string.ConsumerIr_Aging_stop);
        mAging_start.setOnClickListener(this);
        mAging_stop.setOnClickListener(this);
        // getSystemService can return null when the IR service is absent, hence the null check;
        // the emitter check below only writes a log line and does not block the buttons.
        mIrManager = (ConsumerIrManager) getSystemService(this.CONSUMER_IR_SERVICE);
        if (mIrManager != null) {
            if (!mIrManager.hasIrEmitter()) {
                Log.i(TAG, " not has hasIrEmitter ");
            } else {
                Log.i(TAG, "has hasIrEmitter");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the loop when the activity leaves the foreground; the next queued message sees the
        // flag and does nothing.
        mAgingStopFlag = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consumer_ir_test_dev_open:
                // Keeps the user from starting a second chain of messages while one runs; only the
                // stop branch enables the button again.
                mAging_start.setEnabled(false);
                // Cleared on every round, including the rounds the handler triggers.
                mAgingStopFlag = false;
                Log.i(TAG, "click botton consumer_ir_aging_start");
                if (mIrManager != null) {
                    // Runs on the main thread, since both the click and the handler's message are
                    // delivered there.
                    mIrManager.transmit(38000, mPattern_aging38k);
                }
                // Posted after transmit returns, so the gap between rounds is 10 ms on top of
                // however long transmit takes.
                mHandler.sendEmptyMessageDelayed(MSG_CONSUMER_IR_START, 10);
                break;
            case R.id.consumer_ir_test_dev_close:
                // Disabled and enabled again within this same call, so the stop button ends up
                // enabled.
                mAging_stop.setEnabled(false);
                Log.i(TAG, "click botton Consumer_ir_Aging_stop");
                // No message is removed from the handler; stopping relies entirely on the flag
                // check in handleMessage.
                mAgingStopFlag = true;
                mAging_start.setEnabled(true);
                mAging_stop.setEnabled(true);
                break;
            default:
                break;
        }
    }
}
