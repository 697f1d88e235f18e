/*
 * Runs a sensor self-test on a background thread as soon as the screen is created, and shows the
 * outcome in green for pass or red for fail. The worker hands a "yes" or "no" string to a
 * main-looper handler, which updates the prompt. In model test a pass finishes the screen with
 * result 1 on its own, and the fail and reset buttons finish with 3 and 2. Outside model test the
 * judgement buttons are hidden, and the result is only shown.
 */
package com.oplus.engineermode.sensor.sensortest;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.sensornew.utils.OplusSensorFeatureHelper;
import com.oplus.engineermode.utils.Log;

public class MSensorAutoTest extends ModelTestItemBaseActivity implements View.OnClickListener{
    private static final String TAG = "MSensorAutoTest";
    /**
     * What code of the message that carries the self-test outcome string in msg.obj.
     */
    private static final int PROMPT_MSENSOR_AUTOTEST_FINISHED = 1;

    private static final String SENSOR_SELF_TEST_PASS = "yes";
    private static final String SENSOR_SELF_TEST_FAIL = "no";

    private TextView mPrompt;
    /**
     * Bound to the main looper so the worker thread's result can update mPrompt.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PROMPT_MSENSOR_AUTOTEST_FINISHED:
                    String respond = (String) msg.obj;
                    Log.d(TAG, "PROMPT_MSENSOR_AUTOTEST_FINISHED" + respond);
                    // Only the first letter is checked: any string starting with "y" passes, and
                    // null or anything else fails.
                    if (respond != null && respond.startsWith("y")) {
                        mPrompt.setText(R.string.msensor_autotest_success);
                        mPrompt.setTextColor(Color.GREEN);
                        // Automatic finish happens only in model test, using the same result code
                        // as the pass button.
                        if (isInModelTest()) {
                            setResult(1);
                            finish();
                        }
                    } else {
                        mPrompt.setText(R.string.msensor_autotest_fail);
                        mPrompt.setTextColor(Color.RED);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private Runnable mReadTask = new Runnable() {
        @Override
        public void run() {
            String respond;
            Log.d(TAG, "msensor self-test...");
            // doSensorCalibrate is a blocking helper call, which is why it runs on this worker
            // thread and not in onCreate; true maps to "yes".
            boolean infos = OplusSensorFeatureHelper.doSensorCalibrate(2, 4);
            if (infos) {
                respond = SENSOR_SELF_TEST_PASS;
            } else {
                respond = SENSOR_SELF_TEST_FAIL;
            }
            // Message.obtain with the handler as target lets sendToTarget deliver the result on
            // the main thread.
            Message msg = Message.obtain(mHandler);
            msg.obj = respond;
            msg.what = PROMPT_MSENSOR_AUTOTEST_FINISHED;
            msg.sendToTarget();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.msensor_autotest);
        mPrompt = findViewById(R.id.prompt);
        // The judgement buttons matter only in model test, so their layout is hidden otherwise.
        if (!isInModelTest()) {
            RelativeLayout layout = findViewById(R.id.judgetment_layout);
            layout.setVisibility(View.GONE);
        }
        initResources();
        startTest();
    }

    private void startTest() {
        (new Thread(null, mReadTask)).start();
    }

    private void initResources() {
        //find button and display judge result of test.
        Button mPass = findViewById(R.id.pass);
        mPass.setOnClickListener(this);
        // With pass hidden, result 1 comes only from the automatic success path.
        mPass.setVisibility(View.GONE);
        Button mReset = findViewById(R.id.reset);
        mReset.setOnClickListener(this);
        Button mFail = findViewById(R.id.fail);
        mFail.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Log.i(TAG, "onClick");
        // Each button sets a result code and closes the screen: fail gives 3, pass gives 1 and
        // reset gives 2.
        switch (view.getId()) {
            case R.id.fail:
                setResult(3);
                finish();
                break;
            case R.id.pass:
                setResult(1);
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
