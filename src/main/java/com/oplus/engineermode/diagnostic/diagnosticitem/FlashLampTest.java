/*
 * Switches the camera torch on for a matching diagnostic type and off on release. doCommand turns
 * the torch on through LightsManager. stopAndRelease turns it off without checking the test type.
 */
package com.oplus.engineermode.diagnostic.diagnosticitem;

import android.content.Context;

import com.oplus.engineermode.diagnostic.DiagnosticCommandExecutor;
import com.oplus.engineermode.diagnostic.DiagnosticExecutorActivity;
import com.oplus.engineermode.lights.base.LightsManager;
import com.oplus.engineermode.utils.Log;

public class FlashLampTest extends DiagnosticCommandExecutor {
    private static final String TYPE_FLASHLAMPTEST = "120102";
    private static final String TAG = "FlashLampTest";
    private LightsManager mLightsManager;

    public FlashLampTest(Context context, String type, DiagnosticExecutorActivity activity) {
        super(context, type, activity);
        mLightsManager = new LightsManager(context);
    }

    @Override
    public void doCommand() {
        if (mTestType.equals(TYPE_FLASHLAMPTEST)) {
            Log.d(TAG, "doCommand start, setFlashLightOn");
            setFlashLightOn();
        }
    }

    @Override
    public void stopAndRelease() {
        Log.d(TAG, "FlashLampTest stopAndRelease");
        // Runs even when doCommand did nothing, so the torch is switched off on every release.
        setFlashLightOff();
    }

    @Override
    public void getResult() {
    }

    private void setFlashLightOn() {
        if (mLightsManager != null) {
            mLightsManager.setTorchState(true);
        }
    }

    private void setFlashLightOff() {
        if (mLightsManager != null) {
            mLightsManager.setTorchState(false);
        }
    }
}
