/*
 * Drives a test screen that switches an electrochromic element between three states and shows its
 * voltage. A click on any state button disables all three and posts a run message to the
 * main-thread handler, which starts an ElectrochromicTask for that state. The task's result either
 * shows a wait text and schedules a delayed message that re-enables the other two buttons and
 * reads the voltage, or shows a red error and leaves the buttons disabled. When launched with the
 * diagnostic extra, pass and fail buttons and the back key report a result code to the caller and
 * finish.
 */
package com.oplus.engineermode.misc.electrochromic;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.misc.electrochromic.base.ElectrochromicTask;
import com.oplus.engineermode.misc.sdk.utils.OplusMiscHelper;
import com.oplus.engineermode.utils.Log;

public class ElectrochromicTest extends Activity {
    private static final String TAG = "ElectrochromicTest";
    private static final String DIAGNOSTIC_MODEL_TEST = "DIAGNOSTIC_MODEL_TEST";

    private static final String COLOURED = "COLOURED";
    private static final String INTERMEDIATE = "INTERMEDIATE";
    private static final String BLEACHED = "BLEACHED";
    /**
     * Message codes handled by mHandler; the values only need to differ from one another.
     */
    private static final int MSG_UPDATE_BUTTON_STATE = 10000;
    private static final int MSG_RUN_TEST = 10001;
    private static final int MSG_DISABLE_BUTTON = 10002;

    private TextView mStateTv;
    private TextView mInfoTv;
    private TextView mVoltageTv;
    private Button mBleachedBt;
    private Button mColouredBt;
    private Button mIntermediateBt;

    /**
     * Set once in onCreate from the launching intent; setDiagnosticResult does nothing while it is
     * false.
     */
    private boolean mIsDiagnosticTest;

    /**
     * Bound to the main looper, so each case runs on the UI thread and may touch views directly.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "receive message:" + msg.what);
            switch (msg.what) {
                case MSG_RUN_TEST:
                    // read before the message is recycled
                    final String info = (String) msg.obj;
                    // The anonymous subclass keeps the background write in ElectrochromicTask and
                    // adds the UI reaction; onPostExecute runs back on the main thread once the
                    // write returns.
                    new ElectrochromicTask() {
                        @Override
                        protected void onPostExecute(String[] dataArray) {
                            super.onPostExecute(dataArray);
                            String name = null;
                            Button button = null;
                            // Maps the requested state to its label and to the button that stays
                            // disabled afterwards; a string other than the three constants leaves
                            // both null.
                            switch (info) {
                                case BLEACHED:
                                    name = getResources().getString(R.string.electrochromic_state_bleached);
                                    button = mBleachedBt;
                                    break;
                                case COLOURED:
                                    name = getResources().getString(R.string.electrochromic_state_coloured);
                                    button = mColouredBt;
                                    break;
                                case INTERMEDIATE:
                                    name = getResources().getString(R.string.electrochromic_state_intermediate);
                                    button = mIntermediateBt;
                                    break;
                            }
                            // A null array means the task rejected the state or the write failed;
                            // otherwise index 1 holds the wait time in seconds.
                            if (dataArray != null) {
                                Log.i(TAG, "result:" + dataArray[0] + ", " + dataArray[1]);
                                mStateTv.setText(name);
                                mInfoTv.setText(getResources().getString(R.string.electrochromic_state_changing,
                                        name, dataArray[1]));
                                int waitTime;
                                try {
                                    // For example "2" parses to 2 and the re-enable message is
                                    // posted 2 * 1000 = 2000 ms later; an unparsable value falls
                                    // back to 10 s.
                                    waitTime = Integer.parseInt(dataArray[1].trim());
                                } catch (NumberFormatException e) {
                                    Log.d(TAG, "NumberFormatException:" + e.getMessage());
                                    waitTime = 10;
                                }
                                mVoltageTv.setText(getResources().getString(R.string.electrochromic_wait_voltage));
                                // The buttons stay disabled for the whole wait, so no second state
                                // can be requested while the element is changing.
                                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_UPDATE_BUTTON_STATE, button),
                                        waitTime * 1000);
                            } else {
                                mStateTv.setText(name);
                                mInfoTv.setText(getResources().getString(
                                        R.string.electrochromic_error_happened));
                                mInfoTv.setTextColor(Color.RED);
                                // The buttons were already disabled by the click, and no re-enable
                                // message is scheduled on this path, so they stay off.
                                mHandler.sendEmptyMessage(MSG_DISABLE_BUTTON);
                            }
                        }
                    }.execute(info);
                    break;
                // Fires after the wait: re-enables the two other states and refreshes the voltage
                // text that was showing the wait message.
                case MSG_UPDATE_BUTTON_STATE:
                    Button mButton = (Button) msg.obj;
                    updateButton(mButton);
                    String voltage = OplusMiscHelper.readElectrochromicVoltage();
                    mVoltageTv.setText(getResources().getString(R.string.electrochromic_voltage, voltage));
                    break;
                case MSG_DISABLE_BUTTON:
                    disableButton();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electrochromic_test);

        mStateTv = (TextView) findViewById(R.id.misc_electrochromic_state);
        mInfoTv = (TextView) findViewById(R.id.misc_electrochromic_info);
        mVoltageTv = (TextView) findViewById(R.id.misc_electrochromic_voltage);
        mBleachedBt = (Button) findViewById(R.id.misc_bleached);
        mColouredBt = (Button) findViewById(R.id.misc_coloured);
        mIntermediateBt = (Button) findViewById(R.id.misc_intermediate);
        LinearLayout judgeLayout = (LinearLayout) findViewById(R.id.misc_judge);

        mBleachedBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onclick : BLEACHED");
                disableButton();
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RUN_TEST, BLEACHED));
            }
        });

        mColouredBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onclick : COLOURED");
                disableButton();
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RUN_TEST, COLOURED));
            }
        });

        mIntermediateBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onclick : INTERMEDIATE");
                disableButton();
                mHandler.sendMessage(mHandler.obtainMessage(MSG_RUN_TEST, INTERMEDIATE));
            }
        });

        // Only a true DIAGNOSTIC_MODEL_TEST extra shows the judge buttons; they report pass
        // (80001) or fail (80002) to the caller through setDiagnosticResult.
        mIsDiagnosticTest = getIntent().getBooleanExtra(DIAGNOSTIC_MODEL_TEST, false);
        if (mIsDiagnosticTest) {
            judgeLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.misc_success).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDiagnosticResult(80001, null);
                }
            });
            findViewById(R.id.misc_fail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDiagnosticResult(80002, null);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the voltage on every resume so the value is current when the screen returns to the
        // foreground.
        String voltage = OplusMiscHelper.readElectrochromicVoltage();
        mVoltageTv.setText(getResources().getString(R.string.electrochromic_voltage, voltage));
    }

    @Override
    public void onBackPressed() {
        // In diagnostic mode back counts as a fail with a phenomenon text attached; outside it the
        // call does nothing and back behaves normally.
        setDiagnosticResult(80002,
                getResources().getString(R.string.diagnostic_test_backpressed));
        super.onBackPressed();
    }

    private void disableButton() {
        mIntermediateBt.setEnabled(false);
        mColouredBt.setEnabled(false);
        mBleachedBt.setEnabled(false);
    }

    /**
     * Enables all three, then disables the given one, so the state just applied cannot be chosen
     * again; e.g. after BLEACHED only COLOURED and INTERMEDIATE are clickable.
     */
    private void updateButton(Button button) {
        mIntermediateBt.setEnabled(true);
        mColouredBt.setEnabled(true);
        mBleachedBt.setEnabled(true);
        button.setEnabled(false);
    }

    /**
     * Code 80001 returns a bare result; 80002 returns an intent carrying the phenomenon (null from
     * the fail button) and naming the diagnostic main activity; any other code returns a bare
     * 80002. Every path in diagnostic mode finishes the activity.
     */
    private void setDiagnosticResult(int code, String phenomenon) {
        if (mIsDiagnosticTest) {
            switch (code) {
                case 80001:
                    setResult(80001);
                    break;
                case 80002: {
                    Intent intent = new Intent();
                    intent.putExtra("PHENOMENON", phenomenon);
                    intent.setComponent(new ComponentName(
                            "com.oplus.engineermode",
                            "com.oplus.engineermode.diagnostic.DiagnosticMainActivity"));
                    setResult(80002, intent);
                }
                break;
                default:
                    setResult(80002);
                    break;
            }
            finish();
        }
    }
}
