/*
 * Manual screen that plays a looping vibration with a chosen strength. On V2 devices a vmax string
 * picked from a spinner is written to a sysfs node through the HIDL helper before playback. On V3
 * devices an amplitude typed into a text field is used instead. Start builds and plays the
 * waveform; Stop and onDestroy cancel it.
 */
package com.oplus.engineermode.vibrator.manualtest;

import android.app.Activity;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.oplus.engineermode.R;
import com.oplus.engineermode.impl.EngineerHidlHelper;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;

import java.nio.charset.StandardCharsets;

public class VibrateAgingMeasure extends Activity {
    /**
     * Always used on V2 devices. On V3 devices it is used when the typed text is not a valid
     * amplitude.
     */
    private static final int DEFAULT_AMPLITUDES = 50;
    private static final String VMAX_PATH = "/sys/class/leds/vibrator/vmax";
    private static final String TAG = "VibrateAgingMeasure";

    private VibrationEffect mVibrationEffect;
    private Vibrator mVibrator;
    private String mVmax;
    private Spinner mSpinner;
    private EditText mEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vibrator_aging_layout);
        setTitle(R.string.vibrator_aging_args_title);
        mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        Button startBtn = findViewById(R.id.start);
        Button stopBtn = findViewById(R.id.stop);
        mSpinner = findViewById(R.id.vmax);
        mEdit = findViewById(R.id.amplitudes);
        // If both V3 and V2 report true, the V2 check runs last and leaves the spinner visible. If
        // neither is true, the layout's own visibility stays.
        if (DevicesFeatureOptions.isLinearVibratorV3()) {
            mEdit.setVisibility(View.VISIBLE);
            mSpinner.setVisibility(View.GONE);
        }
        if (DevicesFeatureOptions.isLinearVibratorV2()) {
            mEdit.setVisibility(View.GONE);
            mSpinner.setVisibility(View.VISIBLE);
        }
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position indexes the same vmax_items string array, and the chosen
                // string is what startTest writes.
                mVmax = getResources().getStringArray(R.array.vmax_items)[position];
                Log.i(TAG, "mVAMX:" + mVmax);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Log.i(TAG, "onNothingSelected");
            }
        });
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTest();
            }
        });

        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelVibrate();
            }
        });
    }


    private void startTest() {
        int amps = DEFAULT_AMPLITUDES;
        if (DevicesFeatureOptions.isLinearVibratorV2()) {
            // The chosen vmax text is written as UTF-8 bytes at offset 0 of VMAX_PATH before the
            // waveform starts.
            byte[] vmaxs = mVmax.getBytes(StandardCharsets.UTF_8);
            EngineerHidlHelper.writeData(VMAX_PATH, 0, false, vmaxs.length, vmaxs);
            // Timings {1000, 1000} with amplitudes {0, 50} loop from index 0: 1000 ms silent, then
            // 1000 ms at amplitude 50.
            mVibrationEffect = VibrationEffect.createWaveform(new long[]{1000, 1000}, new int[]{0, amps}, 0);
        } else if (DevicesFeatureOptions.isLinearVibratorV3()) {
            if (mEdit != null) {
                try {
                    // Surrounding spaces are trimmed, so " 120 " parses as 120.
                    int typed = Integer.parseInt(mEdit.getText().toString().trim());
                    // DEFAULT_AMPLITUDE is accepted alongside 0..255. A value such as 300 is
                    // logged and amps stays 50.
                    if ((typed >= 0 && typed <= 255) || typed == VibrationEffect.DEFAULT_AMPLITUDE) {
                        amps = typed;
                    } else {
                        Log.e(TAG, "amplitude out of range:" + typed);
                    }
                } catch (NumberFormatException e) {
                    Log.e(TAG, "wrong number:" + mEdit.getText());
                }
            }
            Log.i(TAG, "amplitudes:" + amps);
            // createWaveform accepts amplitudes only in 0..255 and throws IllegalArgumentException
            // otherwise. A typed value outside that range leaves amps at the default.
            mVibrationEffect = VibrationEffect.createWaveform(new long[]{1000, 1000}, new int[]{0, amps}, 0);
        }
        // When neither V2 nor V3 is set, no effect is built here and mVibrationEffect keeps its
        // earlier value.
        if (mVibrator != null) {
            mVibrator.vibrate(mVibrationEffect);
        }
    }

    private void cancelVibrate() {
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The waveform repeats without end, so it has to be cancelled when the screen goes away.
        cancelVibrate();
    }
}
