/*
 * Screen for a manual barometer test with offset, mean and pressure text fields and a start
 * button. The button is enabled on every resume. A click on it disables the button and calls
 * startTest, which enables it again. Pending main-thread handler messages are dropped on pause.
 */
package com.oplus.engineermode.sensor.barometer.manualtest;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.core.autotest.AutoTestItemActivity;
import com.oplus.engineermode.utils.Log;

public class BarometerTest extends AutoTestItemActivity implements View.OnClickListener {

    private static final String TAG = "BarometerTest";
    private TextView mOffsetValue;
    private TextView mMeanValue;
    private TextView mBarometerValue;
    private Button mStratButton;

    /**
     * Runs on the main looper and only logs each message's code. onPause clears anything still
     * queued here.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage = " + msg.what);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barometer_test);

        mOffsetValue = findViewById(R.id.tv_offset_show);
        mMeanValue = findViewById(R.id.tv_mean_show);
        mBarometerValue = findViewById(R.id.tv_value_show);
        mStratButton = findViewById(R.id.barometer_test_bt);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStratButton.setEnabled(true);
    }

    @Override
    protected void onPause () {
        super.onPause();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // Only the start button reacts. Its enabled state goes false here and true again inside
        // startTest.
        if (v.getId() == R.id.barometer_test_bt) {
            mStratButton.setEnabled(false);
            startTest();
        }
    }


    /**
     * Re-enables the start button, so the disable in onClick lasts only until this returns.
     */
    private void startTest() {
        mStratButton.setEnabled(true);
    }



}
