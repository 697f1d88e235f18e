/*
 * Opens the LCDColorTest screen in a new task for test type "090201". The static sHasTest, shared
 * by all LCDTest instances, limits this to one launch until releaseAtDestroy clears it.
 * stopAndRelease and getResult do nothing here.
 */
package com.oplus.engineermode.diagnostic.diagnosticitem;

import android.content.Context;
import android.content.Intent;

import com.oplus.engineermode.diagnostic.DiagnosticCommandExecutor;
import com.oplus.engineermode.diagnostic.DiagnosticExecutorActivity;
import com.oplus.engineermode.display.lcd.diagnostic.LCDColorTest;
import com.oplus.engineermode.utils.Log;

public class LCDTest extends DiagnosticCommandExecutor {

    private static final String TAG = "LCDTest";
    private static final String TYPE_LCDTEST = "090201";

    /**
     * Static so that the guard survives from one instance to the next. Set before the launch, it
     * is cleared only in releaseAtDestroy.
     */
    private static boolean sHasTest = false;

    public LCDTest(Context context, String testType, DiagnosticExecutorActivity executorActivity) {
        super(context, testType, executorActivity);
    }

    @Override
    public void doCommand() {

        if (!sHasTest && mTestType.equals(TYPE_LCDTEST)) {
            sHasTest = true;
            Intent alphaLcdIntent = new Intent();
            alphaLcdIntent.setClass(mContext, LCDColorTest.class);
            // Without a new-task flag, starting an activity from a non-Activity context fails.
            alphaLcdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(alphaLcdIntent);
        }
    }

    @Override
    public void stopAndRelease() {

    }

    @Override
    public void getResult() {

    }

    @Override
    public void releaseAtDestroy() {
        // Resets the guard so that a later doCommand opens the screen again.
        if (sHasTest) {
            Log.d(TAG, "reset hasOpened");
            sHasTest = false;
        }
    }
}
