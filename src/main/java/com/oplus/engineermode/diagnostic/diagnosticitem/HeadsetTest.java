/*
 * Reports whether a wired headset is plugged in, and what kind it is, to the diagnostic activity.
 * For test type "080401", doCommand registers a receiver for headset-plug broadcasts. Each
 * broadcast stores the state and microphone extras, corrects the state against AudioManager, and
 * pushes a text result through getResult. stopAndRelease unregisters the receiver. mIsRegistered
 * keeps both calls from acting twice. If getResult runs before any broadcast arrives,
 * mHeadsetState still holds its default 0, so the result reads as pulled out.
 */
package com.oplus.engineermode.diagnostic.diagnosticitem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.oplus.engineermode.R;
import com.oplus.engineermode.diagnostic.DiagnosticCommandExecutor;
import com.oplus.engineermode.diagnostic.DiagnosticExecutorActivity;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.ProjectFeatureOptions;

public class HeadsetTest extends DiagnosticCommandExecutor {

    private static final String TAG = "HeadsetTest";
    /**
     * Gates receiver registration in doCommand and is also the type sent with every result.
     */
    private static final String TYPE_HEADSET = "080401";

    /**
     * Extra keys read from the plug intent. Because they are read with DEFAULT_KEY 0, a missing
     * extra counts as unplugged or as having no microphone.
     */
    private static final String HEADSET_STATUS = "state";
    private static final String HEADSET_STANDARD = "standard";
    private static final String HEADSET_MIC = "microphone";
    private static final int HEADSET_STATE_ON = 1;
    private static final int DEFAULT_KEY = 0;

    private static final String TYPE_C_HEADSET_FIRST_SIDE = "SBU1";
    private static final String TYPE_C_HEADSET_SECOND_SIDE = "SBU2";
    private static final String TYPE_C_HEADSET_CONNECT_STATE_ERROR = "OPEN";

    /**
     * Lets register and unregister each act only once. Context throws if asked to unregister a
     * receiver that was never registered.
     */
    private boolean mIsRegistered = false;

    private int mHeadsetState;
    private int mHeadCategory;
    /**
     * Value of the microphone extra: 1 selects the four-part text and 0 the three-part text in
     * getHeadsetState.
     */
    private int mNoMIc;
    private AudioManager mAudioManager;

    private IntentFilter mIntentFilter;

    public HeadsetTest(Context context, String testType, DiagnosticExecutorActivity executorActivity) {
        super(context, testType, executorActivity);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
    }

    @Override
    public void doCommand() {
        if (mTestType.equals(TYPE_HEADSET)) {
            Log.d(TAG, "doCommand start, register receiver");
            register();
        }
    }

    @Override
    public void stopAndRelease() {
        // unregister does nothing when not registered, so calling this without a prior doCommand,
        // or twice, has no effect.
        unregister();
    }

    @Override
    public void getResult() {
        // The executor may have no activity, in which case the result is simply dropped.
        if (mDiagnosticExecutorActivity != null) {
            mDiagnosticExecutorActivity.sendResult(TYPE_HEADSET, TAG,
                    getHeadsetState());
        }
    }

    private void unregister() {
        if (mIsRegistered) {
            Log.d(TAG, "unregisterReceiver");
            mContext.unregisterReceiver(mHeadsetPlug);
            mIsRegistered = false;
        }
    }

    private void register() {
        if (!mIsRegistered) {
            Log.d(TAG, "registerReceiver");
            mContext.registerReceiver(mHeadsetPlug, mIntentFilter);
            mIsRegistered = true;
        }
    }

    private final BroadcastReceiver mHeadsetPlug = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                Log.i(TAG, "received " + intent.toString());
                mHeadsetState = intent.getIntExtra(HEADSET_STATUS, DEFAULT_KEY);
                mHeadCategory = intent.getIntExtra(HEADSET_STANDARD, DEFAULT_KEY);
                mNoMIc = intent.getIntExtra(HEADSET_MIC, DEFAULT_KEY);
                Log.i(TAG, "mHeadsetState = " + mHeadsetState + ", mHeadCategory = " + mHeadCategory
                        + ", mNoMIc = " + mNoMIc);
                // AudioManager takes precedence over the broadcast. Example: state 1 while
                // isWiredHeadsetOn is false gives (true != false), so the state becomes 0. A state
                // of 2 while a headset is on also differs, so it is rewritten to 1.
                if ((mHeadsetState == HEADSET_STATE_ON) != mAudioManager.isWiredHeadsetOn()) {
                    mHeadsetState = mAudioManager.isWiredHeadsetOn() ? HEADSET_STATE_ON : DEFAULT_KEY;
                    Log.e(TAG, "HeadSets tate not sync with audio," +
                           " after sync mHeadsetState = " + mHeadsetState);
                }
                // Each plug event pushes a fresh result without waiting for the activity to ask.
                getResult();
            }
        }
    };

    /**
     * Maps state 0 to the pulled-out text and state 1 to a three- or four-part text, optionally
     * followed by a type-C side suffix. Any other state, such as 2 with no wired headset, returns
     * an empty string.
     */
    private String getHeadsetState() {
        Log.w(TAG, "getHeadsetState");
        String stateStr = "";
        if (mHeadsetState == 0) {
            stateStr = mContext.getString(R.string.headset_pullout);
        } else if (mHeadsetState == 1) {
            // Microphone values other than 0 and 1 leave the base text empty, but a side suffix
            // can still be appended.
            if (mNoMIc == 1) {
                stateStr = mContext.getString(R.string.headset_four_partform);
            } else if (mNoMIc == 0) {
                stateStr = mContext.getString(R.string.headset_three_partform);
            }
            if (ProjectFeatureOptions.TYPE_C_HEADSET_DOUBLE_SIDE_CHECK_SUPPORT) {
                if (mAudioManager != null) {
                    // The reply is matched by its ending: "...SBU1" gives the first-side text,
                    // "...SBU2" the second-side text, and anything else, including an empty reply,
                    // the connect-error text. A null reply leaves the text unchanged.
                    String typecheadsetConnectedState =
                        mAudioManager.getParameters("type_c_mic_conn_state");
                    if (null != typecheadsetConnectedState) {
                        if (typecheadsetConnectedState.endsWith(TYPE_C_HEADSET_FIRST_SIDE)) {
                            stateStr = stateStr + mContext.getString(R.string.type_c_headset_first_side);
                        } else if (typecheadsetConnectedState.endsWith(TYPE_C_HEADSET_SECOND_SIDE)) {
                            stateStr = stateStr + mContext.getString(R.string.type_c_headset_second_side);
                        } else {
                            stateStr = stateStr + mContext.getString(R.string.type_c_headset_connect_error);
                        }
                    }
                }
            }
        }
        return stateStr;
    }
}
