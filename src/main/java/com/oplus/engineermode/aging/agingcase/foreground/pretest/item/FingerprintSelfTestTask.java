/*
 * Runs the fingerprint pretest. startDetect posts a job that registers a command callback with the
 * fingerprint manager and asks FingerprintAutoTestTask for its result, with this object as
 * listener. Both paths end in onUpdateResult, which maps 0 to PASS and any other value to FAIL.
 * stopDetect drops the job if it has not yet run and cancels the timeout.
 */
package com.oplus.engineermode.aging.agingcase.foreground.pretest.item;

import android.content.Context;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.os.Handler;
import android.os.Looper;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.fingerprint.base.FingerprintAutoTestTask;
import com.oplus.engineermode.fingerprint.base.FingerprintHelper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class FingerprintSelfTestTask extends DeviceSelfTestBase implements
        FingerprintHelper.FingerprintAutoTestCallback {
    private static final String TAG = "FP_APK FingerprintSelfTestTask";

    private OplusFingerprintManager mOplusFingerprintManager;
    private String mTestName;
    private FingerprintAutoTestTask mFingerprintAutoTestTask;
    /**
     * Only created with a non-null looper; without it startDetect posts nothing.
     */
    private Handler mHandler;

    public FingerprintSelfTestTask(Context context, Looper looper) {
        super(context, looper);
        if (context != null) {
            mOplusFingerprintManager = new OplusFingerprintManager(mContext);
            mFingerprintAutoTestTask = new FingerprintAutoTestTask(mOplusFingerprintManager);
            mTestName = context.getString(R.string.device_self_test_fingerprint);
        }
        if (looper != null) {
            mHandler = new Handler(looper);
        }
    }

    /**
     * cmdId and cmdString are ignored, and only the parsed value is reported.
     */
    private void handleMessageModule(int cmdId, String cmdString, Integer result) {
        onUpdateResult(result);
    }

    @Override
    public String getName() {
        return mTestName;
    }

    @Override
    public void startDetect() {
        super.startDetect();
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOplusFingerprintManager != null) {
                        FingerprintHelper.registerFingerprintCmdCallback(mOplusFingerprintManager, mFingerprintCommandCallback);
                    }
                    mFingerprintAutoTestTask.getAutoTestResult(FingerprintSelfTestTask.this);
                }
            });
        }
    }

    @Override
    public void stopDetect() {
        super.stopDetect();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onUpdateResult(int result) {
        Log.i(TAG, "result:" + result);
        if (mDeviceSelfTestCallback != null) {
            // For example, 0 gives PASS, while 3 or -1 gives FAIL.
            mDeviceSelfTestCallback.detectDone((result == 0)
                    ? DeviceSelfTestBase.SELF_TEST_RESULT_PASS : DeviceSelfTestBase.SELF_TEST_RESULT_FAIL);
        }
    }

    @Override
    public String getTag() {
        return "item_switch_fingerprint";
    }

    @Override
    public long getTimeOutMillis() {
        // Ten seconds before the base class reports FAIL.
        return 10 * 1000;
    }

    /**
     * Receives method calls dispatched through it by reflection. Only onFingerprintCmd is handled;
     * any other method returns null and does nothing.
     */
    private InvocationHandler mFingerprintCommandCallback = new InvocationHandler() {
        @Override
        public Object invoke(Object obj, Method method, Object[] args) throws Throwable {
            Log.i(TAG, "method invoke : " + method.toString());
            if ("onFingerprintCmd".equals(method.getName())) {
                int cmdid = (Integer) args[0];
                // The reply bytes are decoded with the platform default charset.
                String result = new String((byte[]) args[1]);
                Log.e(TAG, "onFingerprintCmd cmdId: " + cmdid + "result: " + result);
                // An empty reply is ignored and produces no result.
                if (result.isEmpty()) {
                    return null;
                }
                // The result value is the part after ':' in the first ';'-separated field
                try {
                    String[] println = result.split(";");
                    String[] ret = println[0].split(":");
                    // For "a:0;b:1" the first field is "a:0", the value is 0, and the test passes.
                    // A field without ':' or a value that is not a number is logged and skipped,
                    // which leaves the timeout to report FAIL.
                    Integer info = Integer.valueOf(ret[1]);
                    handleMessageModule(cmdid, "", info);
                } catch (Exception e) {
                    Log.e(TAG, "error onFingerprintCmd cmdId string not expected " + cmdid
                            + " " + result);
                }
            }
            return null;
        }
    };
}
