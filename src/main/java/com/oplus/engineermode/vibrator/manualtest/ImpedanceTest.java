/*
 * Reads the vibrator impedance on each click and shows pass or fail in green or red, followed by
 * the value. V4 vibrators take the second entry of the Oplus HAL calibration results. Other
 * vibrators ask EngineerHidlHelper, whose callback delivers the value as a string. Both paths
 * check the value against DevicesFeatureOptions.getLinearVibratorImpedanceRange with
 * CompareUtils.isInRange and post the view update to the UI thread.
 */
package com.oplus.engineermode.vibrator.manualtest;

import android.graphics.Color;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.core.autotest.AutoTestItemActivity;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.utils.CompareUtils;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.vibrator.base.OplusVibratorHalCache;

import java.util.Arrays;

public class ImpedanceTest extends AutoTestItemActivity {
    private static final String TAG = "ImpedanceTest";

    private TextView mTestResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vibrator_impedance_layout);
        setTitle(R.string.vibrator_impedance);

        TextView startBtn = findViewById(R.id.start);
        mTestResult = findViewById(R.id.result);

        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTest();
            }
        });
    }

    private void startTest() {
        if (DevicesFeatureOptions.isLinearVibratorV4()){
            OplusVibratorHalCache oplusVibratorHalCache = new OplusVibratorHalCache();
            // Without a HAL instance the click does nothing, and the result view keeps its earlier
            // text.
            if (oplusVibratorHalCache.getInstance() == null) {
                return;
            }
            try {
                // This is a remote call, made on the thread that handles the click.
                final int caliPara[] = oplusVibratorHalCache.getInstance().getCalibrateResults();
                // Index 1 holds the impedance used below, so a result with fewer than two entries
                // ends the test without any output.
                if (caliPara == null || caliPara.length < 2) {
                    return;
                }
                Log.i(TAG, "caliPara = " + Arrays.toString(caliPara));

                final boolean impedanceResult =
                        CompareUtils.isInRange(DevicesFeatureOptions.getLinearVibratorImpedanceRange(), caliPara[1]);
                final int state = impedanceResult
                        ? R.string.vibrator_test_result_success : R.string.vibrator_test_result_fail;
                final int color = impedanceResult ? Color.GREEN : Color.RED;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTestResult.setText(state);
                        mTestResult.append("\n" + caliPara[1]);
                        mTestResult.setTextColor(color);
                    }
                });
            } catch (RemoteException e) {
                Log.i(TAG, e.getMessage());
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "IllegalArgumentException:" + e.getMessage());
            }
        } else {
            // This callback's thread is not set here, so the view update is posted with
            // runOnUiThread.
            EngineerHidlHelper.getVibratorImpedance(((status, impedance) -> {
                int impedanceValue = 0;
                try {
                    // An unparseable reply leaves impedanceValue at 0, which is then checked
                    // against the range like any reading.
                    impedanceValue = Integer.parseInt(impedance.trim());
                } catch (NumberFormatException e) {
                }

                final boolean impedanceResult =
                        CompareUtils.isInRange(DevicesFeatureOptions.getLinearVibratorImpedanceRange(), impedanceValue);
                final int state = impedanceResult
                        ? R.string.vibrator_test_result_success : R.string.vibrator_test_result_fail;
                // The screen shows the trimmed reply text, not the parsed number. For example, "
                // 1200 " shows "1200", and "abc" shows "abc" with the verdict for 0.
                final String value = impedance.trim();
                final int color = impedanceResult ? Color.GREEN : Color.RED;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTestResult.setText(state);
                        mTestResult.append("\n" + value);
                        mTestResult.setTextColor(color);
                    }
                });
            }));
        }
    }
}
