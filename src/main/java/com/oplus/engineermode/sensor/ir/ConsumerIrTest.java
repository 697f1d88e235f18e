/*
 * Lets a tester send one fixed infrared pattern at one of six carrier frequencies (30, 33, 36, 38,
 * 40 or 56 kHz), each bound to its own button. onCreate looks up the platform ConsumerIrManager
 * and wires every button to this activity. onClick picks the frequency and pattern array from the
 * clicked view's id and passes them to transmit. No state is kept between clicks beyond the
 * buttons and the manager.
 */
package com.oplus.engineermode.sensor.ir;

import android.hardware.ConsumerIrManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.oplus.engineermode.R;
import com.oplus.engineermode.core.autotest.AutoTestItemActivity;
import com.oplus.engineermode.utils.Log;

/**
 * Implements the click listener itself, so one onClick serves all six buttons by view id.
 */
public class ConsumerIrTest extends AutoTestItemActivity implements View.OnClickListener {
    private static final String TAG = "ConsumerIrTest";

    Button mTrBst_30k;
    Button mTrBst_33k;
    Button mTrBst_36k;
    Button mTrBst_38k;
    Button mTrBst_40k;
    Button mTrBst_56k;
    /**
     * Null when the system offers no consumer IR service; each transmit is then skipped, but the
     * button still toggles.
     */
    private ConsumerIrManager mIrManager;

    /**
     * Each pattern array is passed unchanged as the second argument of transmit, which reads it as
     * alternating on and off durations in microseconds, beginning with on. The suffix of each
     * field name matches the carrier frequency it is sent with in onClick.
     */
    int[] mPattern_30k = new int[]{
        508, 2572, 508, 1048, 1016, 540, 508, 540, 508, 540, 508,
        540, 508, 23305, 508, 2572, 508, 540, 508, 1048,
        508, 540, 508, 540, 1016, 540, 508, 122777,
        508, 2572, 508, 540, 508, 1048, 508, 540, 508,
        540, 1016, 540, 508, 122777
    };

    int[] mPattern_33k = new int[]{
        150, 8430, 150, 5580, 150, 8430, 150, 8430, 150,
        8430, 150, 5580, 150, 8430, 150, 8430, 150,
        8430, 150, 5580, 150, 8430, 150, 35520,
        150, 8430, 150, 5580, 150, 8430, 150, 8430, 150,
        8430, 150, 5580, 150, 8430, 150, 8430,
        150, 8430, 150, 5580, 150, 8430, 150, 35520
    };

    int[] mPattern_36k = new int[]{
        864, 864, 1728, 1728, 864, 864, 864, 864, 1728,
        864, 864, 864, 864, 864, 864, 1728, 864, 864,
        1728, 864, 864, 85536, 864, 864, 1728, 1728,
        864, 864, 864, 864, 1728, 864, 864,
        864, 864, 864, 864, 1728, 864, 864,
        1728, 864, 864, 85536
    };

    int[] mPattern_38k = new int[]{
        4498, 4483, 572, 562, 571, 1661, 571, 1660, 571,
        1662, 571, 564, 571, 564, 571, 564, 571,
        581, 571, 563, 571, 1661, 571, 1660, 571,
        1662, 571, 564, 571, 564, 571, 564, 571,
        594, 571, 563, 571, 1664, 571, 1658, 571,
        1662, 571, 564, 571, 564, 571, 564, 571,
        579, 571, 1671, 572, 555, 571, 564, 571,
        564, 570, 1661, 571, 1662, 571, 1662, 570,
        1660, 571, 46955, 4525, 4478, 623, 1673,
        571, 95884
    };

    int[] mPattern_40k = new int[]{
        2400, 625, 1225, 625, 625, 625, 1225, 625, 625,
        625, 1225, 625, 625, 625, 625, 625, 1225,
        625, 1225, 625, 625, 625, 1225, 625, 625,
        24000, 2400, 625, 1225, 625, 625, 625, 1225,
        625, 625, 625, 1225, 625, 625, 625, 625,
        625, 1225, 625, 1225, 625, 625, 625, 1225,
        625, 625, 24000
    };

    int[] mPattern_56k = new int[]{
        252, 504, 252, 252, 252, 252, 504, 504, 504,
        504, 252, 252, 252, 252, 252, 252, 252,
        252, 252, 252, 252, 252, 252, 252,
        252, 252, 252, 252, 252, 252, 252,
        252, 504, 252, 252, 252, 252, 252,
        252, 88847, 252, 504, 252, 252, 252,
        252, 504, 504, 504, 504, 252, 252,
        252, 252, 252, 252, 252, 252, 252,
        252, 252, 252, 504, 504, 252, 252, 252,
        252, 252, 252, 504, 252, 252, 252, 252,
        252, 252, 88847, 252, 504, 252, 252, 252,
        252, 504, 504, 504, 504, 252, 252, 252, 252,
        252, 252, 252, 252, 252, 252, 252, 252, 504, 504
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.ConsumerIrTest);
        setContentView(R.layout.consumer_ir_test);
        mTrBst_30k = (Button) findViewById(R.id.consumer_ir_test_30k);
        mTrBst_33k = (Button) findViewById(R.id.consumer_ir_test_33k);
        mTrBst_36k = (Button) findViewById(R.id.consumer_ir_test_36k);
        mTrBst_38k = (Button) findViewById(R.id.consumer_ir_test_38k);
        mTrBst_40k = (Button) findViewById(R.id.consumer_ir_test_40k);
        mTrBst_56k = (Button) findViewById(R.id.consumer_ir_test_56k);
        mTrBst_30k.setOnClickListener(this);
        mTrBst_33k.setOnClickListener(this);
        mTrBst_36k.setOnClickListener(this);
        mTrBst_38k.setOnClickListener(this);
        mTrBst_40k.setOnClickListener(this);
        mTrBst_56k.setOnClickListener(this);
        // The emitter check only writes a log line; transmit is still called on click when no
        // emitter is reported.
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
        Log.i(TAG, "onConsumerIrClick");
        // Ids not listed fall to default and do nothing, so a new button needs both a case here
        // and a setOnClickListener call in onCreate.
        switch (v.getId()) {
            case R.id.consumer_ir_test_30k:
                // Disabled before transmit and enabled again right after it returns, all within
                // this one click on the UI thread.
                mTrBst_30k.setEnabled(false);
                Log.i(TAG, "click botton consumer_ir_test_30k");
                if (mIrManager != null) {
                    // Carrier frequency is given in hertz, so 30000 is 30 kHz; the other cases
                    // follow the same form, for example 56000 for 56 kHz.
                    mIrManager.transmit(30000, mPattern_30k);
                }
                mTrBst_30k.setEnabled(true);
                break;
            case R.id.consumer_ir_test_33k:
                mTrBst_33k.setEnabled(false);
                Log.i(TAG, "click botton consumer_ir_test_33k");
                if (mIrManager != null) {
                    mIrManager.transmit(33000, mPattern_33k);
                }
                mTrBst_33k.setEnabled(true);
                break;
            case R.id.consumer_ir_test_36k:
                mTrBst_36k.setEnabled(false);
                Log.i(TAG, "click botton consumer_ir_test_36k");
                if (mIrManager != null) {
                    mIrManager.transmit(36000, mPattern_36k);
                }
                mTrBst_36k.setEnabled(true);
                break;
            case R.id.consumer_ir_test_38k:
                mTrBst_38k.setEnabled(false);
                Log.i(TAG, "click botton consumer_ir_test_38k");
                if (mIrManager != null) {
                    mIrManager.transmit(38000, mPattern_38k);
                }
                mTrBst_38k.setEnabled(true);
                break;
            case R.id.consumer_ir_test_40k:
                mTrBst_40k.setEnabled(false);
                Log.i(TAG, "click botton consumer_ir_test_40k");
                if (mIrManager != null) {
                    mIrManager.transmit(40000, mPattern_40k);
                }
                mTrBst_40k.setEnabled(true);
                break;
            case R.id.consumer_ir_test_56k:
                mTrBst_56k.setEnabled(false);
                Log.i(TAG, "click botton consumer_ir_test_56k");
                if (mIrManager != null) {
                    // Same disable, send and enable sequence as the cases above, using the highest
                    // of the six carriers.
                    mIrManager.transmit(56000, mPattern_56k);
                }
                mTrBst_56k.setEnabled(true);
                break;
            default:
                break;
        }
    }
}
