/*
 * Serves four MMI vibrator commands. 0x28 starts a single long vibration and 0x29 cancels
 * vibration. 0x1020 starts a linear vibrator calibration, and 0x1021 reports its stored result.
 * Calibration runs asynchronously: 0x1020 clears the stored result and f0, the callback fills them
 * in, and 0x1021 reads them, so it reports FAIL with f0 0 until the callback has run. A response
 * is built from every request and sent at the end, including for codes no case matches.
 */
package com.oplus.engineermode.vibrator.mmi;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.oplus.engineermode.core.sdk.mmi.CommandExcutor;
import com.oplus.engineermode.core.sdk.mmi.utils.Utils;
import com.oplus.engineermode.core.sdk.ofcp.constants.MMICommandResult;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIRequest;
import com.oplus.engineermode.core.sdk.ofcp.data.MMIResponse;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.device.config.DevicesFeatureOptions;
import com.oplus.engineermode.vibrator.base.LinearVibratorCalibrateTask;

import java.util.Locale;

public class VibratorManager extends CommandExcutor {
    private static final String TAG = "VibratorManager";

    private static final int VIBRATOR_TIME_MILLIS = 15000;

    /**
     * Written by the calibration callback, cleared by 0x1020 and read by 0x1021.
     */
    private boolean mLinearVibratorCalibrateResult;
    private int mLinearVibratorF0;

    private LinearVibratorCalibrateTask.VibratorCalibrateCallback mVibratorCalibrateCallback =
            new LinearVibratorCalibrateTask.VibratorCalibrateCallback() {
        @Override
        public void onCalibrateDone(boolean f0Result, boolean oscResult, int f0, int osc) {
            Log.i(TAG, String.format(Locale.US, "f0Result=%s, oscResult=%s, f0=%d, osc=%d",
                    Boolean.toString(f0Result), Boolean.toString(oscResult), f0, osc));
            // Passes only when both the f0 and osc checks pass, so true & false gives false.
            mLinearVibratorCalibrateResult = f0Result & oscResult;
            mLinearVibratorF0 = f0;
        }
    };

    public VibratorManager(Context context) {
        super(context);
    }

    @Override
    public void handleCommand(MMIRequest request) {
        MMIResponse response = MMIResponse.fromMMIRequest(request);
        switch (request.getMMICmd()) {
            case 0x28: {
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    // Timings {100, 15000} with repeat -1 wait 100 ms, then vibrate once for 15 s.
                    vibrator.vibrate(VibrationEffect.createWaveform(
                            new long[] {100, VIBRATOR_TIME_MILLIS}, -1));
                    response.setResult(MMICommandResult.PASS);
                    response.setCompatibleResponseResult(true);
                } else {
                    response.setResult(MMICommandResult.FAIL);
                    response.setCompatibleResponseResult(false);
                }
                break;
            }

            case 0x29: {
                Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.cancel();
                    response.setResult(MMICommandResult.PASS);
                    response.setCompatibleResponseResult(true);
                } else {
                    response.setResult(MMICommandResult.FAIL);
                    response.setCompatibleResponseResult(false);
                }
                break;
            }

            case 0x1020: {
                if (DevicesFeatureOptions.isLinearVibratorSupport()) {
                    // Cleared before the task starts so that a pass from an earlier run is not
                    // reported for this one.
                    mLinearVibratorCalibrateResult = false;
                    mLinearVibratorF0 = 0;
                    new LinearVibratorCalibrateTask(mVibratorCalibrateCallback).startTest();
                    response.setResult(MMICommandResult.PASS);
                    response.setCompatibleResponseResult(true);
                } else {
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                    response.setCompatibleResponseResult(false);
                }
                break;
            }

            case 0x1021: {
                if (DevicesFeatureOptions.isLinearVibratorSupport()) {
                    // The compatible result is true whenever the feature is supported; the
                    // calibration outcome goes only into the main result and the data.
                    response.setResult(mLinearVibratorCalibrateResult ?
                            MMICommandResult.PASS : MMICommandResult.FAIL);
                    response.setCompatibleResponseResult(true);
                    // f0 is sent twice: as a named parameter and inside the compatible response
                    // data together with the pass flag.
                    response.appendParameter("f0", mLinearVibratorF0);
                    response.setCompatibleResponseData(Utils.getResponseData(
                            mLinearVibratorCalibrateResult, mLinearVibratorF0));
                } else {
                    response.setResult(MMICommandResult.NOT_SUPPORT);
                    response.setCompatibleResponseResult(false);
                }
                break;
            }
        }

        // Sent after every command. An unmatched code still gets the response exactly as
        // fromMMIRequest built it.
        sendResponse(response);
    }

}
