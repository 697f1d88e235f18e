/*
 * Runs a timed vibration check and reports the tester's verdict as an activity result. On
 * linear-motor devices (V3 or V4) a main-looper Handler repeats a cycle of about one second on and
 * one second off through the HAL caches. Other devices play a repeating waveform through the
 * system Vibrator. onResume starts the vibration and a countdown, and onPause stops both. When the
 * countdown ends the Pass button is enabled, or the activity closes itself in extra-test mode.
 * Each button sets a result code and finishes.
 */
package com.oplus.engineermode.vibrator.modeltest;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.vibrator.base.OplusVibratorHalCache;
import com.oplus.engineermode.vibrator.base.VibratorHalCache;

import java.util.Locale;

public class ModelVibratorTest extends ModelTestItemBaseActivity implements View.OnClickListener {
    private static final String TAG = "ModelVibratorTest";
    private TextView mTv = null;
    private Vibrator mVibrate = null;
    private Button mPassBtn;
    private VibratorHalCache mVibratorHalCache;
    private OplusVibratorHalCache mOplusVibratorHalCache;

    private long mRemainSeconds = 0;
    private static final int VIBRATE_TIME = 1000;
    private CountDownTimer mCountDownTimer;

    private static final long MSG_DELAY = 2 * 1000;
    private static final int MSG_VIBRATE_CONTINUE = 2000;
    private static final int MSG_VIBRATE_CANCEL = 2001;
    private static final long MSG_VIBRATE_TIME = 1 * 1000;

    /**
     * Bound to the main looper, so messages run on the UI thread in order with the lifecycle
     * callbacks that post them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "MSG :" + msg.what);
            switch (msg.what) {
                // One cycle of the linear-motor loop: start the motor, queue the next start 2 s
                // later and queue a stop 1 s later.
                case MSG_VIBRATE_CONTINUE:
                    try {
                        if (DevicesFeatureOptions.isLinearVibratorV3()) {
                            if (mVibratorHalCache.getInstance() != null) {
                                mVibratorHalCache.getInstance().on(VIBRATE_TIME, null);
                            }
                        } else if (DevicesFeatureOptions.isLinearVibratorV4()) {
                            if (mOplusVibratorHalCache.getInstance() != null) {
                                mOplusVibratorHalCache.getInstance().setMotorOldTest(5);
                            }
                        }
                    } catch (RemoteException e) {
                        Log.d(TAG, "RemoteException:" + e.getMessage());
                    } catch (IllegalArgumentException e) {
                        Log.d(TAG, "IllegalArgumentException:" + e.getMessage());
                    }
                    // Rescheduling here keeps the loop going even when the HAL call above threw.
                    // Only a cancel message carrying true breaks the loop.
                    mHandler.sendEmptyMessageDelayed(MSG_VIBRATE_CONTINUE, MSG_DELAY);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_VIBRATE_CANCEL,
                            false), MSG_VIBRATE_TIME);
                    break;

                case MSG_VIBRATE_CANCEL:
                    // obj is true only when onPause posts the message. The loop's own stop message
                    // carries false, which turns the motor off but leaves the next start queued.
                    boolean needStop = (boolean)msg.obj;
                    Log.d(TAG, "needStop:" + needStop);
                    if (needStop) {
                        // Dropping the queued start ends the loop. A stop message carrying false
                        // may still be pending, and it only turns the motor off again.
                        mHandler.removeMessages(MSG_VIBRATE_CONTINUE);
                    }
                    try {
                        if (DevicesFeatureOptions.isLinearVibratorV3()) {
                            if (mVibratorHalCache.getInstance() != null) {
                                mVibratorHalCache.getInstance().off();
                            }
                        } else if (DevicesFeatureOptions.isLinearVibratorV4()) {
                            if (mOplusVibratorHalCache.getInstance() != null) {
                                mOplusVibratorHalCache.getInstance().linearmotorVibratorOff();
                            }
                        }
                    } catch (RemoteException e) {
                        Log.d(TAG, "RemoteException:" + e.getMessage());
                    } catch (IllegalArgumentException e) {
                        Log.d(TAG, "IllegalArgumentException:" + e.getMessage());
                    }
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vibrator_test);
        mVibratorHalCache = new VibratorHalCache();
        mOplusVibratorHalCache = new OplusVibratorHalCache();

        // The pass/fail judgement area appears only during a model test.
        if (!isInModelTest()) {
            RelativeLayout layout = findViewById(R.id.judgetment_layout);
            layout.setVisibility(View.GONE);
        }
        initResource();
    }

    @Override
    public void onPause() {
        // The countdown is cancelled first, so its onFinish cannot enable Pass or finish the
        // activity while the activity is paused.
        mCountDownTimer.cancel();
        if (mVibrate != null) {
            mVibrate.cancel();
        }
        if (DevicesFeatureOptions.isLinearVibratorV3() || DevicesFeatureOptions.isLinearVibratorV4()) {
            // Posted with true so that the handler both ends the loop and switches the motor off.
            mHandler.obtainMessage(MSG_VIBRATE_CANCEL, true).sendToTarget();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Disabled again on each resume, so Pass becomes available only after a full countdown has
        // run.
        mPassBtn.setEnabled(false);
        if (DevicesFeatureOptions.isLinearVibratorV3() || DevicesFeatureOptions.isLinearVibratorV4()) {
            Log.d(TAG, "start aidl vibrate");
            mHandler.sendEmptyMessage(MSG_VIBRATE_CONTINUE);
        } else {
            Log.d(TAG, "start normal vibrate");
            if (mVibrate != null) {
                final long MOTOR_VIBRATION_TIME1 = 500;
                final long MOTOR_VIBRATION_TIME2 = 1000;
                long[] pattern = {MOTOR_VIBRATION_TIME1, MOTOR_VIBRATION_TIME2,
                        MOTOR_VIBRATION_TIME1};
                // Timings alternate off and on, starting with off: wait 500 ms, vibrate 1000 ms,
                // wait 500 ms. Repeat index 0 loops the whole 2 s pattern until cancel().
                VibrationEffect vibrationEffect = VibrationEffect.createWaveform(pattern, 0);
                mVibrate.vibrate(vibrationEffect);
            }
        }
        // Each resume restarts the countdown from its full length.
        mCountDownTimer.start();
    }

    private void initResource() {
        mPassBtn = findViewById(R.id.pass);
        mPassBtn.setOnClickListener(this);
        mPassBtn.setEnabled(false);

        Button reset = findViewById(R.id.reset);
        reset.setOnClickListener(this);
        // Reset is hidden in extra-test mode, so there it can only pass or fail.
        if (isInExtraTest()) {
            reset.setVisibility(View.GONE);
        }

        Button fail = findViewById(R.id.fail);
        fail.setOnClickListener(this);

        setTitle(R.string.test_virbate);

        mTv = findViewById(R.id.vibrate);

        mVibrate = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        // Runs for 4 s in extra-test mode and 5 s otherwise, ticking once a second.
        mCountDownTimer = new CountDownTimer(isInExtraTest() ? 4000 : 5000, 1000) {
            public void onTick(long millisUntilFinished) {
                // Redraws only when the whole-second value changes. For example, a tick at 4987 ms
                // gives 4, which differs from the initial 0, so "4" plus the unit string is shown.
                if (mRemainSeconds != (millisUntilFinished / 1000)) {
                    String second = getString(R.string.second);
                    mRemainSeconds = millisUntilFinished / 1000;
                    mTv.setText(String.format(Locale.US, "%d%s", mRemainSeconds, second));
                }
            }

            public void onFinish() {
                // In extra-test mode the item closes itself with no verdict set. Otherwise the tip
                // replaces the count, and Pass is enabled only during a model test.
                if (isInExtraTest()) {
                    finish();
                } else {
                    mTv.setText(R.string.model_vibrator_tips);
                    if (isInModelTest()) {
                        mPassBtn.setEnabled(true);
                    }
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        Log.i(TAG, "onClick");
        // Pass and Fail return different codes depending on extra-test mode. Reset always returns
        // 2.
        switch (v.getId()) {
            case R.id.pass:
                if (isInExtraTest()) {
                    setResult(80001);
                } else {
                    setResult(1);
                }
                finish();
                break;
            case R.id.fail:
                if (isInExtraTest()) {
                    setResult(80002);
                } else {
                    setResult(3);
                }
                finish();
                break;

            case R.id.reset:
                setResult(2);
                finish();
                break;

            default:
                break;
        }
    }
}
