/*
 * Runs a pencil calibration from a button and reports Pass or Fail. A click posts START_CALI after
 * 100 ms and disables the button. The handler starts calibration through the charger helper, then
 * schedules CHECK_CALI polls one second apart. The final poll writes the verdict, shows the raw
 * reply and re-enables the button. Every step runs on the main looper, so the UI fields are
 * touched only from that thread.
 */
package com.oplus.engineermode.pencil.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.charge.utils.OplusChargerHelper;
import com.oplus.engineermode.utils.Log;

public class PencilCalibration extends Activity {

    private static final String TAG = "PencilCalibration";
    private static final int START_CALI = 1000;
    private static final int CHECK_CALI = 1001;
    private TextView mPencilValueText = null;
    private TextView resultInfo = null;
    private Button mPencilCaliBtn = null;
    /**
     * Last reply read while polling; it is shown in the value text once polling ends.
     */
    private String mCaliData = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pencilcalibration);
        mPencilValueText = (TextView) findViewById(R.id.value_pencilcalibration);
        mPencilCaliBtn = (Button) findViewById(R.id.pencil_calibration);
        resultInfo = (TextView) findViewById(R.id.result_info);
        // Disabling the button keeps a second click from starting another calibration while one is
        // still being polled.
        mPencilCaliBtn.setOnClickListener(view -> {
            if (null != mShowCaliHandle) {
                mShowCaliHandle.sendEmptyMessageDelayed(START_CALI, 100);
            }
            mPencilCaliBtn.setEnabled(false);
        });
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        if (null != mShowCaliHandle) {
            // Only a calibration that has not started yet is cancelled here; CHECK_CALI messages
            // already queued keep running.
            mShowCaliHandle.removeMessages(START_CALI);
        }
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestory");
        super.onDestroy();
    }

    protected Handler mShowCaliHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "msg.what = " + msg.what);
            if (msg.what == START_CALI) {
                Log.d(TAG, "start pencil calibration ...");
                OplusChargerHelper.setWirelessPencilQCali();
                // arg1 starts at 10 as the number of polls left, and the first check runs one
                // second after the calibration request.
                sendMessageDelayed(obtainMessage(CHECK_CALI, 10, 0), 1000);
            } else if (msg.what == CHECK_CALI) {
                // Polls up to 10 times at 1 s intervals, arg1 being the polls left, by posting
                // itself again so the main thread stays free. It stops at the first reply
                // containing "pass", and a null reply counts as not passed.
                mCaliData = OplusChargerHelper.getWirelessPencilQCali();
                boolean passed = mCaliData != null && mCaliData.contains("pass");
                // With arg1 at 1 no further poll is posted, so a tenth failed reply, about 10 s
                // after the start, becomes the final Fail.
                if (!passed && msg.arg1 > 1) {
                    sendMessageDelayed(obtainMessage(CHECK_CALI, msg.arg1 - 1, 0), 1000);
                    return;
                }
                if (passed) {
                    Log.d(TAG, "pencil calibration successful.");
                    resultInfo.setText("Pass");
                    resultInfo.setTextColor(Color.GREEN);
                } else {
                    Log.d(TAG, "pencil calibration failed.");
                    resultInfo.setText("Fail");
                    resultInfo.setTextColor(Color.RED);
                }
                mPencilValueText.setText(mCaliData);
                mPencilCaliBtn.setEnabled(true);
            }
        }
    };
}
