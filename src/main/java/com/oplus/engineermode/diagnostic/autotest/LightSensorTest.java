/*
 * Runs an automated ambient light check: onInit builds a single text view, creates a lumen
 * listener and enables it, and every lumen callback updates the display and records whether a dark
 * and a bright reading have been seen. Once both have been seen, the result is set to pass and the
 * activity finishes. endTest disables the listener, and a back press finishes with the fail code
 * and a reason extra.
 */
package com.oplus.engineermode.diagnostic.autotest;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.oplus.engineermode.LumenEventListener;
import com.oplus.engineermode.R;
import com.oplus.engineermode.autotest.BaseTest;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class LightSensorTest extends BaseTest {

    private static final String TAG = "LightSensorTest";
    private static final int RESULT_CODE_PASS = 1;
    private static final int RESULT_CODE_FAIL = 2;
    /**
     * These are static, so every instance in the process shares them; onInit clears them
     * before each run.
     */
    private static boolean sLowPass = false;
    private static boolean sHighPass = false;
    private LumenEventListener mLightListener = null;
    private TextView mtvLightIntensity = null;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setTitle(R.string.light_sensor_title);
        mtvLightIntensity = new TextView(this);
        mtvLightIntensity.setText(R.string.light_intensity);
        mtvLightIntensity.setTextSize(40);
        mtvLightIntensity.setGravity(Gravity.CENTER);
        setContentView(mtvLightIntensity);

        mLightListener = new LumenEventListener(this) {
            @Override
            public void onLumenChanged(int lumen) {
                Log.w(TAG, "light = " + lumen);
                mtvLightIntensity.setText(String.format(Locale.US, "%s : %d",
                        LightSensorTest.this.getString(R.string.light_intensity), lumen));
                // Readings of 5 or less count as dark and 15 or more as bright; values from 6 to
                // 14 set neither flag.
                if (lumen <= 5) {
                    sLowPass = true;
                } else if (lumen >= 15) {
                    sHighPass = true;
                }
                // Both flags must be set, in either order, and they stay set once reached, so a
                // dark-then-bright sequence passes.
                if (sLowPass && sHighPass) {
                    LightSensorTest.this.setResult(RESULT_CODE_PASS);
                    LightSensorTest.this.finish();
                }
            }
        };
        // Cleared before enable so that no callback can observe flags left over from an earlier
        // run.
        sLowPass = false;
        sHighPass = false;
        mLightListener.enable();
    }

    @Override
    protected void endTest() {
        mLightListener.disable();
    }

    @Override
    public void onBackPressed() {
        Intent backIntent = new Intent();
        // The PHENOMENON extra carries the back-pressed text to the caller together with the fail
        // code.
        backIntent.putExtra("PHENOMENON", getResources().getString(R.string.diagnostic_test_backpressed));
        setResult(RESULT_CODE_FAIL, backIntent);
        finish();
    }

    @Override
    protected void runTest() {

    }
}
