/*
 * Handles MMI commands for display color calibration. Each request gets a response built from it
 * and marked PASS before any action runs, and the response is sent once the actions for that
 * command finish. Command 609 opens ColorCalibrateActivity in a new task. Command 608 applies the
 * full set of display resets and then broadcasts ACTION_QUIT_PAGE to close that page. Any other
 * command number does nothing but still gets the PASS response.
 */
package com.oplus.engineermode.reset.mmi;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.reset.base.ResetManager;

public class ScreenColorCalibrationManager extends CommandExcutor {

    private static final String TAG = ScreenColorCalibrationManager.class.getSimpleName();

    /**
     * Default color temperature level, 0.17.
     */
    public final static Float COLOR_TEMPERATURE_LEVEL_DEFAULT = 0.17F;

    /**
     * Screen sleep time, 30 minutes.
     */
    public final static int SLEEP_TIME = 30 * 60 * 1000;

    /**
     * Construct a new CommandExecutor.
     *
     * @param context The context to operate.
     */
    public ScreenColorCalibrationManager(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(MMIRequest request) {
        MMIResponse response = MMIResponse.fromMMIRequest(request);
        response.setResult(MMICommandResult.PASS);
        response.setCompatibleResponseResult(true);
        switch (request.getMMICmd()) {
            case 608:
                // Restore all display settings for color calibration and close the check page
                ResetManager.setVividMode(mContext);
                ResetManager.setColorCalibrateState(mContext, false);
                ResetManager.setColorTemperature(mContext, COLOR_TEMPERATURE_LEVEL_DEFAULT);
                ResetManager.setEyeProtectEnable(mContext, false);
                ResetManager.resetDisplaySetting(mContext);
                ResetManager.closeColorVisualEnhance(mContext);
                ResetManager.setBrightnessModeToManual(mContext);
                ResetManager.setTwentyPercentBrightness(mContext);
                ResetManager.setScreenSleepTime(mContext, SLEEP_TIME);
                ResetManager.setHighRefreshRage(mContext);
                // closeADFR runs only in this batch path; the manual list in
                // ScreenColorCalibrationFragment has no entry for it.
                ResetManager.closeADFR(mContext);
                // The quit broadcast goes out only after every reset call, so the page stays on
                // screen while the settings change; if no page is open, no receiver gets it.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent(ColorCalibrateActivity.ACTION_QUIT_PAGE));
                break;
            case 609:
                // Open the color calibration page
                Intent intent = new Intent(mContext, ColorCalibrateActivity.class);
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }

        // Sent once per request on every path, including the default branch.
        sendResponse(response);
    }

    @Override
    protected void onMMIRequestTimeout(MMIRequest request) {
        Log.d(TAG, "onMMIRequestTimeout");
    }
}
