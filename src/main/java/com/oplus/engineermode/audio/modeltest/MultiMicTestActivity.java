/*
 * Drives a factory microphone check: each supported mic (main, second, ANC) gets its own
 * SingleMicTestTask, and only one task runs at a time. A button click stops the current task,
 * starts the chosen one and reports amplitudes or errors through a shared callback that updates
 * the amplitude text on the UI thread. onCreate starts a worker HandlerThread whose looper is
 * handed to every task, builds the tasks from the project's supported parameters, then adds judge
 * buttons in model test mode. onPause stops the running task, and onResume resets the buttons so a
 * session restarts from the main mic. In model test mode the caller gets a result code for pass,
 * reset, fail or back.
 */
package com.oplus.engineermode.audio.modeltest;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineermode.R;
import com.oplus.engineermode.audio.base.SingleMicTestTask;
import com.oplus.engineermode.impl.SensorPrivacyManagerImpl;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.util.Locale;

public class MultiMicTestActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "MultiMicTestActivity";

    private Button mMainMic;
    private Button mSecondMic;
    private Button mAncMic;
    private TextView mAmplitude;

    /**
     * Worker thread whose looper every SingleMicTestTask is built on; it lives from onCreate to
     * onDestroy.
     */
    private HandlerThread mHandlerThread;
    private Looper mSubLooper;

    private static final String TIP_MAIN_MIC = "mMainMic";
    private static final String TIP_SECOND_MIC = "mSecondMic";
    private static final String TIP_ANC_MIC = "mAncMic";

    /**
     * The task now recording, or null when none runs; it is always one of the three per-mic tasks
     * below, which stay null for mics the project does not support.
     */
    private SingleMicTestTask mCurrentTask;
    private SingleMicTestTask mMainMicTask;
    private SingleMicTestTask mSecMicTask;
    private SingleMicTestTask mAncMicTask;

    private static final String EXTRA_TARGET_MIC = "TARGET_MIC";
    private static final String EXTRA_SECONDARY_MIC = "SECONDARY";
    /**
     * Read once from the "model_test" intent extra; it gates the judge buttons, the result codes
     * on back and the privacy dialog.
     */
    private boolean mIsInModelTest = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.openmainmic:
                // Stopping first keeps at most one task recording before the shared callback is
                // attached to the next one.
                if (mCurrentTask != null) {
                    mCurrentTask.stopSingleMicTest();
                }
                mCurrentTask = mMainMicTask;
                mCurrentTask.setSingleMicTestCallback(mSingleMicTestCallback);
                mCurrentTask.startSingleMicTest();

                Toast.makeText(this, TIP_MAIN_MIC, Toast.LENGTH_SHORT).show();
                mMainMic.setTextColor(Color.RED);
                mSecondMic.setTextColor(Color.BLACK);
                mAncMic.setTextColor(Color.GRAY);
                // After main only the second mic is enabled, so the usual order is main, then
                // second, then ANC.
                mMainMic.setEnabled(false);
                mSecondMic.setEnabled(true);
                mAncMic.setEnabled(false);
                break;
            case R.id.opensecondmic:
                if (mCurrentTask != null) {
                    mCurrentTask.stopSingleMicTest();
                }
                mCurrentTask = mSecMicTask;
                mCurrentTask.setSingleMicTestCallback(mSingleMicTestCallback);
                mCurrentTask.startSingleMicTest();

                Toast.makeText(this, TIP_SECOND_MIC, Toast.LENGTH_SHORT).show();
                mMainMic.setTextColor(Color.GRAY);
                mSecondMic.setTextColor(Color.RED);
                mAncMic.setTextColor(Color.BLACK);
                // From second, both main and ANC unlock; the second button is disabled while its
                // own task runs.
                mMainMic.setEnabled(true);
                mSecondMic.setEnabled(false);
                mAncMic.setEnabled(true);
                break;
            case R.id.openancmic:
                if (mCurrentTask != null) {
                    mCurrentTask.stopSingleMicTest();
                }
                mCurrentTask = mAncMicTask;
                mCurrentTask.setSingleMicTestCallback(mSingleMicTestCallback);
                mCurrentTask.startSingleMicTest();

                Toast.makeText(this, TIP_ANC_MIC, Toast.LENGTH_SHORT).show();
                mMainMic.setTextColor(Color.BLACK);
                mSecondMic.setTextColor(Color.GRAY);
                mAncMic.setTextColor(Color.RED);
                // From ANC, main and second unlock, so the tester can restart the cycle.
                mMainMic.setEnabled(true);
                mSecondMic.setEnabled(true);
                mAncMic.setEnabled(false);
                break;
            default:
                break;
        }
    }

    /**
     * Must run after initMicTest, because the SECONDARY branch reads the second button's
     * visibility, which initMicTest sets.
     */
    private void setListenersForJudgeButtons() {
        if (!mIsInModelTest) {
            return;
        }
        // Making the ViewStub visible inflates its layout, and only then can the pass, reset and
        // fail buttons be found by id.
        ViewStub stub = findViewById(R.id.stub_judgement_buttons);
        stub.setVisibility(View.VISIBLE);
        Button passButton = findViewById(R.id.pass);
        passButton.setOnClickListener(mJudgeClickListener);
        Button resetButton = findViewById(R.id.reset);
        resetButton.setOnClickListener(mJudgeClickListener);
        Button failButton = findViewById(R.id.fail);
        failButton.setOnClickListener(mJudgeClickListener);

        if (getIntent().hasExtra(EXTRA_TARGET_MIC) &&
                EXTRA_SECONDARY_MIC.equals(getIntent().getStringExtra(EXTRA_TARGET_MIC))) {
            mMainMic.setVisibility(View.GONE);
            mAncMic.setVisibility(View.GONE);
            // A hidden second button means the project has no "sec" parameter, so the pass button
            // is removed and the tester can only fail or reset.
            if (mSecondMic.getVisibility() == View.VISIBLE) {
                mSecondMic.setEnabled(true);
            } else {
                mAmplitude.setText("NO Sec Mic");
                mAmplitude.setTextColor(Color.RED);
                passButton.setVisibility(View.GONE);
            }
        }
    }

    private View.OnClickListener mJudgeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pass:
                    // RESULT_FIRST_USER is 1, so pass returns 1, reset 2, fail 3, and back in
                    // model test 4.
                    setResult(MultiMicTestActivity.RESULT_FIRST_USER);
                    finish();
                    break;
                case R.id.fail:
                    setResult(MultiMicTestActivity.RESULT_FIRST_USER + 2);
                    finish();
                    break;
                case R.id.reset:
                    setResult(MultiMicTestActivity.RESULT_FIRST_USER + 1);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        if (mIsInModelTest) {
            // In model test, back never gives plain RESULT_CANCELED; it returns the distinct code
            // RESULT_FIRST_USER + 3.
            setResult(MultiMicTestActivity.RESULT_FIRST_USER + 3);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multimic_test);

        mIsInModelTest = getIntent().getBooleanExtra("model_test", false);
        mMainMic = (Button) findViewById(R.id.openmainmic);
        mSecondMic = (Button) findViewById(R.id.opensecondmic);
        mAncMic = (Button) findViewById(R.id.openancmic);
        mAmplitude = (TextView) findViewById(R.id.amplitude);
        mMainMic.setOnClickListener(this);
        mSecondMic.setOnClickListener(this);
        mAncMic.setOnClickListener(this);

        // The thread is started before initMicTest because each task takes this looper, and
        // getLooper waits until the started thread has prepared it.
        mHandlerThread = new HandlerThread("MultiMicTestActivity");
        mHandlerThread.start();
        mSubLooper = mHandlerThread.getLooper();

        // Visibility of the mic buttons comes from here: a button stays hidden unless its
        // parameter is listed.
        initMicTest();
        setListenersForJudgeButtons();
        if (!mIsInModelTest) {
            // The privacy dialog appears only outside model test; in both modes initButtonStatus
            // still disables the mic buttons while privacy is on.
            if (SensorPrivacyManagerImpl.isMicrophonePrivacyEnabled(this)) {
                SensorPrivacyManagerImpl.showMicrophoneUserDialog(this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quitting the looper ends the worker thread; tasks are already stopped in onPause, which
        // runs before onDestroy.
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initButtonStatus();
    }

    @Override
    protected void onPause() {
        // Clearing the reference makes the next onClick skip the stop step, and onResume then
        // rebuilds the button states.
        if (mCurrentTask != null) {
            mCurrentTask.stopSingleMicTest();
            mCurrentTask = null;
        }

        super.onPause();
    }

    private void initButtonStatus() {
        Log.w(TAG, "initButtonStatus");
        // With microphone privacy on, the main mic cannot start and the amplitude field shows the
        // privacy tip instead of the waiting text.
        if (SensorPrivacyManagerImpl.isMicrophonePrivacyEnabled(this)) {
            mAmplitude.setText(R.string.mic_privacy_tips);
            mMainMic.setEnabled(false);
        } else {
            mAmplitude.setText(R.string.mic_wait_rcd);
            mMainMic.setEnabled(true);
        }
        // Every resume starts from the main mic: the second and ANC mics unlock only through
        // onClick. The "SECONDARY" model test target shows only the second mic, so it starts there.
        boolean secondOnly = mIsInModelTest
                && EXTRA_SECONDARY_MIC.equals(getIntent().getStringExtra(EXTRA_TARGET_MIC))
                && mSecondMic.getVisibility() == View.VISIBLE;
        mSecondMic.setEnabled(secondOnly
                && !SensorPrivacyManagerImpl.isMicrophonePrivacyEnabled(this));
        // ANC always starts locked; only a click on the second mic unlocks it.
        mAncMic.setEnabled(false);
    }

    private void initMicTest() {
        String[] supportedTestParam = ProjectFeatureOptions.getEchoTestSupportedParameter(this);
        // With no supported parameters all tasks stay null and the buttons keep their layout
        // visibility.
        if (supportedTestParam == null || supportedTestParam.length <= 0) {
            return;
        }
        for (String param : supportedTestParam) {
            switch (param) {
                case "main":
                    mMainMic.setVisibility(View.VISIBLE);
                    if (mSubLooper != null) {
                        // Locale.US keeps the tag fixed: "main" becomes "MAIN", while a Turkish
                        // default locale would turn its "i" into a dotted capital.
                        mMainMicTask = new SingleMicTestTask(this, mSubLooper,
                                param.toUpperCase(Locale.US));
                    }
                    break;
                case "anc":
                    mAncMic.setVisibility(View.VISIBLE);
                    if (mSubLooper != null) {
                        mAncMicTask = new SingleMicTestTask(this, mSubLooper,
                                param.toUpperCase(Locale.US));
                    }
                    break;
                case "sec":
                    mSecondMic.setVisibility(View.VISIBLE);
                    if (mSubLooper != null) {
                        mSecMicTask = new SingleMicTestTask(this, mSubLooper,
                                param.toUpperCase(Locale.US));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One callback instance is shared by all three tasks; onClick attaches it each time a task
     * starts.
     */
    private SingleMicTestTask.SingleMicTestCallback mSingleMicTestCallback =
            new SingleMicTestTask.SingleMicTestCallback() {
                public void onError(String micType, String msg) {
                    final String mic = micType;
                    final String message = msg;

                    // Posting to the UI thread means the TextView is touched only there, whatever
                    // thread the task calls back on.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAmplitude.setTextColor(Color.RED);
                            mAmplitude.setText(
                                    String.format(java.util.Locale.US, "%s error : [%s]", mic, message));
                        }
                    });
                }

                public void onSample(int micSound) {
                    final int sound = micSound;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each sample replaces the whole text with the bare integer, so a
                            // reading of 1234 shows as "1234" and an earlier error message is
                            // overwritten, though the red color an error set stays.
                            mAmplitude.setText(String.format(java.util.Locale.US, "%d", sound));
                        }
                    });
                }
            };
}
