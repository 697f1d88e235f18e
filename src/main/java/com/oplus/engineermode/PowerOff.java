/*
 * Inflates the warning layout and, for a data-command launch, sends a reply on the local command
 * channel. It then fires the shutdown intent. The reply comes before the intent because the device
 * goes down once the shutdown activity runs.
 */
package com.oplus.engineermode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.oplus.engineermode.assistant.LocalCommandFeedback;
import com.oplus.engineermode.constants.LaunchModeConstants;
import com.oplus.engineermode.databinding.PowerOffBinding;
import com.oplus.engineermode.utils.Log;

/**
 * Started by the shell command --execute_power_off: shows the warning, tells the waiting command
 * that the power off has started, then asks the system to shut down without a prompt.
 */
public class PowerOff extends Activity {
    private static final String TAG = "PowerOff";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PowerOffBinding binding = PowerOffBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.tvPowerOffWarning.setText(R.string.power_off_warning);

        // Only a data-command launch gets a reply. Any other launch, including one with no
        // launch-mode extra (getStringExtra then returns null), skips it and shuts down directly.
        if (LaunchModeConstants.DATA_COMMAND_LAUNCH.equals(
                getIntent().getStringExtra(LaunchModeConstants.EXTRA_LAUNCH_MODE))) {
            LocalCommandFeedback feedback = LocalCommandFeedback.getInstance();
            // A missing feedback instance or a failed send is only logged; shutdown is still
            // requested.
            if (feedback == null || !feedback.feedback("OK:Power Off Started")) {
                Log.e(TAG, "feed back fail");
            }
        }
        Intent intent = new Intent("com.android.internal.intent.action.REQUEST_SHUTDOWN");
        intent.putExtra(Intent.EXTRA_KEY_CONFIRM, false);
        intent.putExtra(Intent.EXTRA_USER_REQUESTED_SHUTDOWN, true);
        // The shutdown reason is the tag "PowerOff", and NEW_TASK lets the shutdown activity start
        // in its own task.
        intent.putExtra(Intent.EXTRA_REASON, TAG);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
