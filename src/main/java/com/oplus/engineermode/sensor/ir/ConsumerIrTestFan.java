/*
 * Sends one of two fixed infrared patterns on a 38 kHz carrier, one per button. It reuses the
 * two-button layout of the aging screen with its own labels. onCreate gets ConsumerIrManager and
 * registers this activity as the listener, and onClick matches the view id and passes the chosen
 * array to transmit.
 */
package com.oplus.engineermode.sensor.ir;

import android.hardware.ConsumerIrManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.oplus.engineermode.R;
import com.oplus.engineermode.core.autotest.AutoTestItemActivity;
import com.oplus.engineermode.utils.Log;

public class ConsumerIrTestFan extends AutoTestItemActivity implements View.OnClickListener {
    private static final String TAG = "ConsumerIrTestFan";

    Button mFan_clsoe;
    Button mFan_open;
    private ConsumerIrManager mIrManager;

    /**
     * Alternating on and off durations in microseconds, as transmit expects; sent by the open
     * button.
     */
    int[] mPattern_open38k = new int[]{
        1243, 408, 1242, 408, 398, 1201,
        1243, 408, 1242, 408, 398, 1201,
        425, 1200, 399, 1200, 398, 1201,
        398, 1251, 1216, 408, 398, 7800,
        1217, 408, 1217, 408, 398, 1201,
        1217, 408, 1217, 408, 398, 1202,
        399, 1228, 398, 1253, 398, 1201,
        398, 1201, 1243, 409, 398, 7803,
        1217, 408, 1217, 408, 398, 1252,
        1242, 408, 1242, 408, 398, 1201,
        398, 1252, 398, 1201, 398, 1252,
        398, 1227, 1242, 408, 398, 7507
    };
    /**
     * Same format as the open pattern and the same 38 kHz carrier, sent by the close button.
     */
    int[] mPattern_close38k = new int[]{
        1242, 383, 1243, 383, 398, 1201,
        1243, 383, 1243, 408, 398, 1202,
        424, 1201, 424, 1202, 424, 1202,
        424, 1202, 424, 1202, 1243, 6959,
        1243, 408, 1242, 383, 425, 1201,
        1243, 408, 1243, 383, 424, 1202,
        424, 1202, 424, 1202, 424, 1202,
        424, 1202, 423, 1202, 1243, 6985,
        1243, 408, 1243, 383, 398, 1202,
        1242, 383, 1217, 408, 424, 1202,
        424, 1201, 399, 1201, 424, 1202,
        398, 1201, 398, 1201, 1242, 6736
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ConsumerIrTestFan);
        setContentView(R.layout.consumer_ir_test_devices);
        mFan_open = (Button) findViewById(R.id.consumer_ir_test_dev_open);
        mFan_clsoe = (Button) findViewById(R.id.consumer_ir_test_dev_close);
        mFan_open.setText(R.string.ConsumerIr_Fan_open);
        mFan_clsoe.setText(R.string.ConsumerIr_Fan_close);
        mFan_open.setOnClickListener(this);
        mFan_clsoe.setOnClickListener(this);
        // May be null when the IR service is absent; the emitter check below is only logged.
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.consumer_ir_test_dev_open:
                // Disabled only while the transmit call runs and re-enabled right after, within
                // the same click.
                mFan_open.setEnabled(false);
                Log.i(TAG, "click botton consumer_ir_test_fan_open");
                if (mIrManager != null) {
                    mIrManager.transmit(38000, mPattern_open38k);
                }
                mFan_open.setEnabled(true);
                break;
            case R.id.consumer_ir_test_dev_close:
                mFan_clsoe.setEnabled(false);
                Log.i(TAG, "click botton consumer_ir_test_fan_close");
                // Skipped when the manager is null, leaving only the button toggle.
                if (mIrManager != null) {
                    mIrManager.transmit(38000, mPattern_close38k);
                }
                mFan_clsoe.setEnabled(true);
                break;
            default:
                break;
        }
    }
}
