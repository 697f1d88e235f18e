/*
 * Sends whatever the user types to the audio system as the single key-value string
 * oplus_power_analysis_command=<text> through AudioManager.setParameters, then reports the result
 * with a toast. Text that exactly matches one of the seven recognized names gets a success toast.
 * Any other non-empty text is sent just the same, but the toast says audio is back to normal.
 * Empty input sends nothing.
 */
package com.oplus.engineermode.audio.manualtest;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.oplus.engineermode.R;

public class AudioPowerAnalysisActivity extends Activity {
    private static final String TAG = "AudioPowerAnalysisActivity";
    private static final String POWER_ANALYSIS_COMMAND = "oplus_power_analysis_command";

    private static final String CLOSE_OUTSTREAM = "Close_outstream";
    private static final String CLOSE_INSTREAM = "Close_instream";
    private static final String CLOSE_DEVICE = "Close_device";
    private static final String UNPROCESSED_ADSP = "Unprocessed_adsp";
    private static final String CLOSE_APRECORDALGO = "Close_aprecordalgo";
    private static final String BYPASS_AUDIOHAL = "bypass_audiohal";
    private static final String CLOSE_ALLSTREAM = "Close_allstream";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_poweranalysis);
        // Captured by the click listener below, so it must stay effectively final.
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        final EditText editTextView = (EditText) findViewById(R.id.edit_text);
        Button buttonView = (Button) findViewById(R.id.set_btn);
        buttonView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String message = "";
                // The test is for exactly zero characters, so text made only of spaces counts as a
                // value and is sent.
                if (editTextView.getText().toString().equals("") == false) {
                    // For example, typing Close_device produces the parameter string
                    // oplus_power_analysis_command=Close_device.
                    message = POWER_ANALYSIS_COMMAND + "=" + editTextView.getText().toString();
                    audioManager.setParameters(message);

                    // The match is exact and case-sensitive, so close_device is still sent but
                    // gets the "returns to normal" toast. setParameters returns nothing, so the
                    // toast choice rests only on the typed text.
                    if (editTextView.getText().toString().equals(CLOSE_OUTSTREAM) ||
                        editTextView.getText().toString().equals(CLOSE_INSTREAM) ||
                        editTextView.getText().toString().equals(CLOSE_DEVICE) ||
                        editTextView.getText().toString().equals(UNPROCESSED_ADSP) ||
                        editTextView.getText().toString().equals(CLOSE_APRECORDALGO) ||
                        editTextView.getText().toString().equals(BYPASS_AUDIOHAL) ||
                        editTextView.getText().toString().equals(CLOSE_ALLSTREAM)) {
                        Toast.makeText(AudioPowerAnalysisActivity.this, "Successfully set " + message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AudioPowerAnalysisActivity.this, "Audio function returns to normal", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AudioPowerAnalysisActivity.this, "value must be specified", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }
}
