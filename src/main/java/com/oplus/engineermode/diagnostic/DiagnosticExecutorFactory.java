/*
 * Maps a six-digit test ID to the diagnostic executor that runs it, and returns null for any ID it
 * does not list. Each executor type is created on its first request and cached in its own field.
 * Repeated calls on one factory therefore return the same instance, and IDs that share a case
 * share one instance. Every executor receives the context, the requested ID as its test type, and
 * the activity given to the constructor.
 */
package com.oplus.engineermode.diagnostic;

import android.content.Context;

import com.oplus.engineermode.diagnostic.diagnosticitem.BreathLightTest;
import com.oplus.engineermode.diagnostic.diagnosticitem.CallTest;
import com.oplus.engineermode.diagnostic.diagnosticitem.CameraTest;
import com.oplus.engineermode.diagnostic.diagnosticitem.ConsumerIrTest;
import com.oplus.engineermode.diagnostic.diagnosticitem.FlashLampTest;
import com.oplus.engineermode.diagnostic.diagnosticitem.HeadsetTest;
import com.oplus.engineermode.diagnostic.diagnosticitem.KeypadTest;
import com.oplus.engineermode.diagnostic.diagnosticitem.LCDTest;
import com.oplus.engineermode.diagnostic.diagnosticitem.MP3TesT;
import com.oplus.engineermode.diagnostic.diagnosticitem.MultiMicTest;
import com.oplus.engineermode.diagnostic.diagnosticitem.TriKeypadTest;
import com.oplus.engineermode.diagnostic.diagnosticitem.VibratorTest;

public class DiagnosticExecutorFactory {
    private Context mContext;
    private DiagnosticExecutorActivity mDiagnosticExecutorActivity;
    /**
     * Each field holds one cached instance per executor type; makeExecutor fills it on first use
     * and it is kept for the factory's lifetime.
     */
    private MP3TesT mMP3TesT;
    private MultiMicTest mMultiMicTest;
    private HeadsetTest mHeadsetTest;
    private LCDTest mLCDTest;
    private ConsumerIrTest mConsumerIrTest;
    private KeypadTest mKeypadTest;
    private BreathLightTest mBreathLightTest;
    private FlashLampTest mFlashLampTest;
    private CameraTest mCameraTest;
    private CallTest mCallTest;
    private VibratorTest mVibratorTest;
    private TriKeypadTest mTriKeypadTest;

    /**
     * Only the context and activity are stored here; no executor is built until makeExecutor is
     * called.
     */
    public DiagnosticExecutorFactory(Context context, DiagnosticExecutorActivity activity) {
        mContext = context;
        mDiagnosticExecutorActivity = activity;
    }

    /**
     * make executor according to subCaseId
     *
     * @param subCaseId sub case id of current
     * @return DiagnosticCommandExecutor
     */
    public DiagnosticCommandExecutor makeExecutor(String subCaseId) {
        // The executor stays null for unmatched IDs, and the activity checks for null before each
        // use.
        DiagnosticCommandExecutor executor = null;

        // A switch on a null string throws NullPointerException, but parseIntent always gives the
        // activity a non-null ID.
        switch (subCaseId) {
            case "051101":
                if (mCallTest == null) {
                    mCallTest = new CallTest(mContext, subCaseId, mDiagnosticExecutorActivity);
                }
                executor = mCallTest;
                break;
            // Both mic IDs share one MultiMicTest. Its constructor type is whichever ID came
            // first, but execute resets mTestType to the current ID on every run.
            case "080301":
            case "080302":
                if (mMultiMicTest == null) {
                    mMultiMicTest = new MultiMicTest(mContext, subCaseId, mDiagnosticExecutorActivity);
                }
                executor = mMultiMicTest;
                break;
            case "080401":
                if (mHeadsetTest == null) {
                    mHeadsetTest = new HeadsetTest(mContext, subCaseId, mDiagnosticExecutorActivity);
                }
                executor = mHeadsetTest;
                break;
            case "100701":
                if (mConsumerIrTest == null) {
                    mConsumerIrTest = new ConsumerIrTest(
                            mContext, subCaseId, mDiagnosticExecutorActivity);
                }
                executor = mConsumerIrTest;
                break;
            // Both MP3 IDs share one instance in the same way. They are also listed in
            // CONTENT_LIST, so the activity does not stop this executor on pause.
            case "080101":
            case "080201":
                if (mMP3TesT == null) {
                    mMP3TesT = new MP3TesT(mContext, subCaseId, mDiagnosticExecutorActivity);
                }
                executor = mMP3TesT;
                break;
            // 120201 is also the ID that parseIntent falls back to when neither a TestID nor an
            // index is usable.
            case "120201":
                if (mVibratorTest == null) {
                    mVibratorTest = new VibratorTest(mContext, subCaseId, mDiagnosticExecutorActivity);
                }
                executor = mVibratorTest;
                break;
            case "120102":
                if (mFlashLampTest == null) {
                    mFlashLampTest = new FlashLampTest(mContext, subCaseId, mDiagnosticExecutorActivity);
                }
                executor = mFlashLampTest;
                break;
            case "260101":
                if (mTriKeypadTest == null) {
                    mTriKeypadTest = new TriKeypadTest(mContext, subCaseId, mDiagnosticExecutorActivity);
                }
                executor = mTriKeypadTest;
                break;
            case "120101":
                if (mBreathLightTest == null) {
                    mBreathLightTest = new BreathLightTest(mContext, subCaseId, mDiagnosticExecutorActivity);
                }
                executor = mBreathLightTest;
                break;
            case "110101":
                if (mKeypadTest == null) {
                    mKeypadTest = new KeypadTest(mContext, subCaseId, mDiagnosticExecutorActivity);
                }
                executor = mKeypadTest;
                break;
            // Both camera IDs share one CameraTest. The activity treats it specially for
            // multi-item runs, fail caching and camera results.
            case "070201":
            case "070202":
                if (mCameraTest == null) {
                    mCameraTest = new CameraTest(mContext, subCaseId, mDiagnosticExecutorActivity);
                }
                executor = mCameraTest;
                break;
            case "090201":
                if (mLCDTest == null) {
                    mLCDTest = new LCDTest(mContext, subCaseId, mDiagnosticExecutorActivity);
                }
                executor = mLCDTest;
                break;
            default:
                break;
        }
        return executor;
    }
}
