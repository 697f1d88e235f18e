/*
 * Screen for one electrochromic model test. The mode named by the "TestMode" extra runs through an
 * ElectrochromicTask, and after the delay the task reports, the voltage is read and shown. Pass,
 * retry and fail stay disabled until that read, and each one sets result 1, 2 or 3 and finishes. A
 * 60-second timer started in onCreate presses fail if no choice is made, and onDestroy stops both
 * the timer and any pending voltage read.
 */
package com.oplus.engineermode.misc.electrochromic.modeltest;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.misc.R;
import com.oplus.engineermode.misc.electrochromic.base.ElectrochromicTask;
import com.oplus.engineermode.misc.sdk.utils.OplusMiscHelper;

public class ElectrochromicAllTest extends Activity {

    private static final String TAG = "ElectrochromicAllTest";

    private static final String COLOURED = "COLOURED";
    private static final String BLEACHED = "BLEACHED";
    private static final String INTERMEDIATE = "INTERMEDIATE";
    private static final String TEST_MODE = "TestMode";

    private static final int MSG_READ_VOLTAGE = 2001;
    private static final long SECOND_IN_MILLIS = 1000;
    /**
     * 60 * 1000 = 60000 ms with one tick per second; onTick does nothing, so only the finish
     * matters.
     */
    private static final long TIMEOUT_AUTO_QUIT = 60 * 1000;

    private Button mPassButton;
    private Button mRetryButton;
    private Button mFailButton;
    private TextView mStateTv;
    private TextView mInfoTv;
    private TextView mVoltageTV;

    /**
     * Read in onCreate and then used by the task's callback to pick the state label.
     */
    private String mTestMode = null;

    private final CountDownTimer mCountDownTimer = new CountDownTimer(TIMEOUT_AUTO_QUIT,
            SECOND_IN_MILLIS) {
        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            Log.i(TAG, "time's up, auto quit");
            if (!isFinishing()) {
                Toast.makeText(ElectrochromicAllTest.this, "time to quit", Toast.LENGTH_LONG).show();
            }
            // callOnClick runs the fail listener directly, so result 3 and finish happen even
            // while the buttons may still be disabled.
            mFailButton.callOnClick();
        }
    };

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Log.d(TAG, "receive msg:" + message.what);
            switch (message.what) {
                case MSG_READ_VOLTAGE:
                    // The buttons become enabled only here, when the delayed read runs; if this
                    // message never arrives, only the timer can end the test.
                    setButtonState(true);
                    String voltageStr = OplusMiscHelper.readElectrochromicVoltage();
                    mVoltageTV.setText(getResources().getString(R.string.electrochromic_voltage,
                            voltageStr));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electrochromic_all_test);
        mStateTv = findViewById(R.id.misc_electrochromic_state);
        mInfoTv = findViewById(R.id.misc_electrochromic_info);
        mVoltageTV = findViewById(R.id.misc_electrochromic_voltage);
        mPassButton = findViewById(R.id.pass);
        mRetryButton = findViewById(R.id.reset);
        mFailButton = findViewById(R.id.fail);
        initResources();
        setButtonState(false);
        mCountDownTimer.start();

        mTestMode = getIntent().getStringExtra(TEST_MODE);
        // Without the extra, no task runs and nothing posts MSG_READ_VOLTAGE, so the screen waits
        // for the timer to fail it.
        if (mTestMode != null) {
            new ElectrochromicTask() {
                @Override
                protected void onPostExecute(String[] s) {
                    super.onPostExecute(s);
                    String state = null;
                    // A mode other than the three known strings leaves state null, so the state
                    // views get null text.
                    switch (mTestMode) {
                        case COLOURED:
                            state = getResources().getString(R.string.electrochromic_state_coloured);
                            break;
                        case BLEACHED:
                            state = getResources().getString(R.string.electrochromic_state_bleached);
                            break;
                        case INTERMEDIATE:
                            state = getResources().getString(R.string.electrochromic_state_intermediate);
                            break;
                    }
                    // A null result array is treated as an error; otherwise s[1] is both shown and
                    // used as the wait in seconds.
                    if (s != null) {
                        Log.i(TAG, "result:" + s[0] + ", " + s[1]);
                        mStateTv.setText(state);
                        mInfoTv.setText(getResources().getString(
                                R.string.electrochromic_state_changing, state, s[1]));
                        long delayTime = 10;
                        try {
                            // Example: an s[1] of " 15" gives 15, so the read is posted 15 * 1000
                            // = 15000 ms later. A non-numeric value keeps 10, giving 10000 ms.
                            delayTime = Long.parseLong(s[1].trim());
                        } catch (NumberFormatException e) {
                            // keep the default delay
                        }
                        mVoltageTV.setText(getResources().getString(
                                R.string.electrochromic_wait_voltage));
                        mHandler.sendEmptyMessageDelayed(MSG_READ_VOLTAGE,
                                delayTime * SECOND_IN_MILLIS);
                    } else {
                        mStateTv.setText(state);
                        mInfoTv.setText(getResources().getString(R.string.electrochromic_error_happened));
                        mInfoTv.setTextColor(Color.RED);
                    }
                }
            }.execute(mTestMode);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer and removing the message keep both from touching views or pressing
        // fail after the activity is gone.
        mCountDownTimer.cancel();
        mHandler.removeMessages(MSG_READ_VOLTAGE);
    }

    private void initResources() {
        mPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(1);
                finish();
            }
        });
        mRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(2);
                finish();
            }
        });
        mFailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(3);
                finish();
            }
        });
    }

    /**
     * One flag covers all three buttons, which are never enabled separately.
     */
    private void setButtonState(boolean state) {
        mPassButton.setEnabled(state);
        mRetryButton.setEnabled(state);
        mFailButton.setEnabled(state);
    }
}
