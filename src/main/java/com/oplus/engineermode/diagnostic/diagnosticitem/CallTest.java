/*
 * Places one test phone call for a matching diagnostic type. When the SIM is ready, achieveNumber
 * maps the SIM operator code to an operator service number. Otherwise the default number is kept,
 * and startCall dials it through ExCallManager. mHasCall is set before dialing and never cleared,
 * so an instance dials at most once.
 */
package com.oplus.engineermode.diagnostic.diagnosticitem;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.oplus.engineermode.diagnostic.DiagnosticCommandExecutor;
import com.oplus.engineermode.diagnostic.DiagnosticExecutorActivity;
import com.oplus.engineermode.network.base.ExCallManager;
import com.oplus.engineermode.utils.Log;

import java.util.Arrays;
import java.util.List;

public class CallTest extends DiagnosticCommandExecutor {
    private static final String TYPE_CALLTEST = "051101";
    private static final String TAG = "CallTest";
    private static final String[] CHINA_CMCC = new String[]{"46000", "46002", "46004", "46007", "46008"};
    private static final String[] CHINA_CT = new String[]{"46003", "46011"};
    private static final String[] CHINA_CU = new String[]{"46001", "46006", "46009"};
    private static final String CMCC_NUMBER = "10086";
    private static final String CT_NUMBER = "10000";
    private static final String CU_NUMBER = "10010";

    private String mCallNumber = "112";    //emergency call number
    private boolean mHasCall = false;
    private ExCallManager mExCallManager;
    private TelephonyManager mTelephonyManager;
    /**
     * Operator code lists searched by achieveNumber in this order; a code found in none of them
     * leaves mCallNumber unchanged.
     */
    private List<String> mCMCCList = Arrays.asList(CHINA_CMCC);
    private List<String> mCTList = Arrays.asList(CHINA_CT);
    private List<String> mCUList = Arrays.asList(CHINA_CU);

    public CallTest(Context context, String type, DiagnosticExecutorActivity activity) {
        super(context, type, activity);
        mExCallManager = new ExCallManager(context);
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public void doCommand() {
        if (mTestType.equals(TYPE_CALLTEST) && !mHasCall) {
            // Without a ready SIM no operator lookup happens and the default number is dialed.
            if (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                achieveNumber();
            }
            Log.d(TAG, "doCommand start, startCall number: " + mCallNumber);
            startCall(mCallNumber);
        }
    }

    @Override
    public void stopAndRelease() {
    }

    @Override
    public void getResult() {
    }

    private void startCall(String number) {
        if (!mHasCall) {
            if (mExCallManager != null) {
                // The flag is set only when a manager exists, so with a null manager no call is
                // made and a later doCommand tries again.
                mHasCall = true;
                mExCallManager.dialer(number);
            }
        }
    }

    /**
     * Sets mCallNumber from the SIM operator code, e.g. "46011" is in mCTList and gives CT_NUMBER;
     * a null or unlisted code keeps the previous number.
     */
    private void achieveNumber() {
        String operator = mTelephonyManager.getSimOperator();
        Log.d(TAG, "PHONE operator = " + operator);
        if (operator != null) {
            if (mCMCCList.contains(operator)) {
                mCallNumber = CMCC_NUMBER;
            } else if (mCTList.contains(operator)) {
                mCallNumber = CT_NUMBER;
            } else if (mCUList.contains(operator)) {
                mCallNumber = CU_NUMBER;
            }
        }
    }
}
