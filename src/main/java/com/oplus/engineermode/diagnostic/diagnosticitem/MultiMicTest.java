/*
 * Opens MicTestActivity in a new task for the main-microphone test ("080301") or the
 * second-microphone test ("080302"). An "index" extra tells the activity which microphone to use.
 * Each microphone has its own static flag, so each can launch once, independently of the other,
 * until releaseAtDestroy clears both flags. stopAndRelease and getResult do nothing here.
 */
package com.oplus.engineermode.diagnostic.diagnosticitem;

import android.content.Context;
import android.content.Intent;

import com.oplus.engineermode.diagnostic.DiagnosticCommandExecutor;
import com.oplus.engineermode.diagnostic.DiagnosticExecutorActivity;
import com.oplus.engineermode.diagnostic.activitytest.MicTestActivity;
import com.oplus.engineermode.utils.Log;

public class MultiMicTest extends DiagnosticCommandExecutor {

    private static final String TAG = "MultiMicTest";

    private static final String TYPE_MAINMICTEST = "080301";
    private static final String TYPE_SECONDMICTEST = "080302";

    /**
     * Values passed under the "index" extra. Type 080301 maps to the first and 080302 to the
     * second.
     */
    private static final String MAIN_MIC = "SingleMicTest=main";
    private static final String SECOND_MIC = "SingleMicTest=sec";

    /**
     * Static and separate for each microphone, so launching the main test does not block the
     * second test.
     */
    private static boolean sMainHasRecored = false;
    private static boolean sSecondHasRecored = false;

    public MultiMicTest(Context context, String testType, DiagnosticExecutorActivity executorActivity) {
        super(context, testType, executorActivity);
    }

    @Override
    public void doCommand() {
        Log.d(TAG, "mTestType=" + mTestType + ", sMainHasRecored=" + sMainHasRecored +
                ", sSecondHasRecored=" + sSecondHasRecored);
        if (mTestType.equals(TYPE_MAINMICTEST) || mTestType.equals(TYPE_SECONDMICTEST)) {
            Intent intent = new Intent();
            intent.setClass(mContext, MicTestActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Example: 080301 launches with MAIN_MIC and then 080302 launches with SECOND_MIC. A
            // repeat of 080301 finds its flag set and launches nothing. Any other type builds the
            // intent but never starts it.
            if (mTestType.equals(TYPE_MAINMICTEST) && !sMainHasRecored) {
                sMainHasRecored = true;
                intent.putExtra("index", MAIN_MIC);
                mContext.startActivity(intent);
            } else if (mTestType.equals(TYPE_SECONDMICTEST) && !sSecondHasRecored) {
                sSecondHasRecored = true;
                intent.putExtra("index", SECOND_MIC);
                mContext.startActivity(intent);
            }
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
        // Resets both flags together, even if only one microphone test was launched.
        if (sMainHasRecored || sSecondHasRecored) {
            Log.d(TAG, "reset hasOpened");
            sMainHasRecored = false;
            sSecondHasRecored = false;
        }
    }
}
