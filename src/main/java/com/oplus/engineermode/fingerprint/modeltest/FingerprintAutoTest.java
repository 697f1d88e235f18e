/*
 * Runs a fingerprint auto test inside a model-test activity and shows pass or fail. The
 * architecture check in onCreate picks one of two paths in onResume. On the Oplus fingerprint
 * architecture it registers a proxy command callback, sends command 2001 and posts a 2-second
 * timeout; a parsed reply or the timeout then ends in updateResult and unregisters the callback.
 * On the vendor architecture it asks FingerprintAutoTestTask for the result, which returns through
 * onUpdateResult. onPause drops any pending timeout.
 */
package com.oplus.engineermode.fingerprint.modeltest;

import android.graphics.Color;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.fingerprint.base.FingerprintAutoTestTask;
import com.oplus.engineermode.fingerprint.base.FingerprintCmdInstance;
import com.oplus.engineermode.fingerprint.base.FingerprintHelper;
import com.oplus.engineermode.modeltest.ModelTestItemBaseActivity;
import com.oplus.engineermode.utils.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class FingerprintAutoTest extends ModelTestItemBaseActivity
        implements FingerprintHelper.FingerprintAutoTestCallback {
    private static final String TAG = "FP_APK " + FingerprintAutoTest.class.getSimpleName();
    /**
     * Milliseconds the UI thread sleeps after setting the result color and before setting the pass
     * or fail text.
     */
    private static final int DELAY_CHECK = 100;
    private static final int GET_CNDCSAES_INFO = 1017;
    private static final int MSG_AUTO_TEST_TIMEOUT = 0;
    private FingerprintAutoTestTask mFingerprintAutoTestTask;
    private TextView mResultTv;
    private FingerprintCmdInstance mFingerprintCmdInstance;
    private OplusFingerprintManager mOplusFingerprintManager;

    /**
     * Main-looper handler whose only job is the auto-test timeout: it reports -1 as the result,
     * which updateResult treats as a failure.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "receive msg:" + msg.what);
            super.handleMessage(msg);
            if (msg.what == MSG_AUTO_TEST_TIMEOUT) {
                handleMessageModule(0, "", -1);
            }
        }
    };

    /**
     * Set in onCreate from FingerprintHelper.isSupportUffSystem(); it chooses between the
     * command-callback path and the vendor task path in onResume.
     */
    public boolean mIsUff = false;

    /**
     * Only msgData is used. The work is posted through runOnUiThread so the view update and the
     * callback unregistration run on the UI thread, whichever thread calls this.
     */
    private void handleMessageModule(int msgId, String strData, final Integer msgData) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "handleMessageModule result: " + String.valueOf(msgData));
                updateResult(msgData);
                if (mOplusFingerprintManager != null) {
                    FingerprintHelper.unregisterFingerprintCmdCallback(mOplusFingerprintManager);
                }
            }
        });
    }

    /**
     * Handler behind the command callback that FingerprintHelper registers; every call through the
     * proxy arrives here, whatever the method name.
     */
    private InvocationHandler mFingerprintCommandCallback = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Log.i(TAG, "method invoke : " + method.toString());
            // Any callback call cancels the timeout, including calls to methods other than
            // onFingerprintCmd.
            mHandler.removeMessages(MSG_AUTO_TEST_TIMEOUT);
            String invokeMethodName = method.getName();
            if ("onFingerprintCmd".equals(invokeMethodName)) {
                Integer cmdid = (Integer) args[0];
                String retStr = new String((byte[]) args[1]);
                Log.e(TAG, "onFingerprintCmd cmdId: " + cmdid + "result: " + retStr);
                // An empty reply gives no result; the timeout is already cancelled at this point.
                if (retStr.isEmpty()) {
                    return null;
                }

                try {
                    // The result is the text between the first ':' and the first ';', so a reply
                    // of "result:0;extra" gives 0 and a pass.
                    Integer result = Integer.valueOf(retStr.split(";")[0].split(":")[1]);
                    handleMessageModule(cmdid, "", result);
                } catch (Exception e) {
                    Log.e(TAG, "error onFingerprintCmd cmdId string not expected " + cmdid + " " + retStr);
                }
            }
            return null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fingerprint_auto_test_layout);

        // The same manager is shared by the vendor task and the command-callback calls.
        mOplusFingerprintManager = new OplusFingerprintManager(getBaseContext());
        mFingerprintAutoTestTask = new FingerprintAutoTestTask(mOplusFingerprintManager);
        mResultTv = (TextView) findViewById(R.id.result);
        Log.i(TAG, "fingerprintId = " + FingerprintHelper.getFingerprintId());

        if (FingerprintHelper.isSupportUffSystem()) {
            Log.i(TAG, "Oplus Fingerprint System Architecture");
            mIsUff = true;
        } else {
            Log.i(TAG, "Vendor Architecture");
            mIsUff = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mIsUff) {
            Log.i(TAG, "mIsuff is true");
            if (mOplusFingerprintManager != null) {
                // The callback is registered before the command is sent, so it is in place when
                // the reply arrives.
                FingerprintHelper.registerFingerprintCmdCallback(mOplusFingerprintManager, mFingerprintCommandCallback);
                byte[] send_cmd = new byte[1];
                FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager, 2001, send_cmd);
                Message timeoutMsg = mHandler.obtainMessage(MSG_AUTO_TEST_TIMEOUT);
                // If no callback call arrives within 2000 ms, the handler reports a failure.
                mHandler.sendMessageDelayed(timeoutMsg, 2000);
            }
        } else {
            Log.i(TAG, "mIsuff is false, vendor get auto_test_result");
            Log.i(TAG, "getAutoTestResult start");
            // The result comes back later through onUpdateResult.
            mFingerprintAutoTestTask.getAutoTestResult(this);
            Log.i(TAG, "getAutoTestResult end");
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Removes the pending timeout so it cannot report a failure after the activity is paused.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onUpdateResult(int result) {
        updateResult(result);
    }

    /**
     * Only 0 counts as a pass; any other value fails, such as the -1 that the timeout reports.
     */
    public void updateResult(int result) {
        Log.v(TAG, "updateResult enter result: " + result);
        if (result == 0) {
            mResultTv.setTextColor(Color.GREEN);
            try {
                Thread.sleep(DELAY_CHECK);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mResultTv.setText(R.string.pass);
            onTestPassed();
        } else {
            mResultTv.setTextColor(Color.RED);
            try {
                Thread.sleep(DELAY_CHECK);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mResultTv.setText(R.string.fail);
            onTestFailed();
        }
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy enter");
        super.onDestroy();
    }
}
