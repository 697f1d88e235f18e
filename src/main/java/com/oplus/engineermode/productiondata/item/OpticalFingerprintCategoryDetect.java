/*
 * Reports the fingerprint calibration state as one item (id 4001) in category 4, titled Ultrasonic
 * or Optical according to the feature config. On a UFF system the constructor registers a command
 * callback and requests the calibration flow info. Replies arrive asynchronously through the
 * InvocationHandler into handleMessageModule. startDetect waits for the flow info, then either
 * sends a final verify command and waits up to five seconds for its reply, or reads a system
 * property. The ready flags, result and hash are static, so all instances share them, and mLock
 * carries the wait/notify handshake.
 */
package com.oplus.engineermode.productiondata.item;

import android.content.Context;
import android.hardware.fingerprint.OplusFingerprintManager;
import android.os.PowerManager;
import android.os.SystemClock;

import com.oplus.engineermode.biometrics.sdk.utils.OplusBiometricsFeatureConfig;
import com.oplus.engineermode.fingerprint.base.FingerprintCalibrateCmdCases;
import com.oplus.engineermode.fingerprint.base.FingerprintHelper;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailCategory;
import com.oplus.engineermode.productiondata.utils.ProductionDataDetailItem;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.util.SystemProperties;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Locale;

public class OpticalFingerprintCategoryDetect extends BaseItem {
    private static final String TAG = "OpticalFingerprintCategoryDetect";
    private static final String PROP_FINGERPRINT_CALI = "vendor.fingerprint.cali";
    /**
     * 0 means not verified or failed, and FINGERPRINT_CALI_OK means pass. It is written by the
     * reply handler or by the property read, and startDetect reads it once.
     */
    private static int fingerprint_result = 0;
    private static final int CALI_STATE_VERIFY_TIME_OUT = 5000;
    private static final int GET_CALIFLOW_INFO = 1017;
    private static final int FINGERPRINT_FACTORY_CALI_FINAL_VERIFY = 2017;
    private static final int FINGERPRINT_CALI_OK = 1;

    /**
     * Taken from the description field of the final verify reply. It is null when no reply arrived
     * or the reply had no description, and null selects the failure text as the detail.
     */
    private static String mFingerprintCaliHash;
    private PowerManager mPowerManager;

    private static final int FINGERPRINT_CALI_STATUS_VERIFY = 4001;

    private FingerprintCalibrateCmdCases mFingerprintCalibrateCmdCases;
    private OplusFingerprintManager mOplusFingerprintManager;
    private static final Object mLock = new Object();
    /**
     * Static, so each new instance's constructor clears it for every instance.
     */
    private static boolean mCmdCasesReady = false;
    private static boolean mVerifyDone = false;
    /**
     * Used as the handler of the registered command callback. Only onFingerprintCmd is acted on:
     * args[0] is the command id and args[1] the reply bytes, decoded with the platform default
     * charset. Every method returns null.
     */
    private InvocationHandler mFingerprintCommandCallback = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Log.i(TAG, "method invoke : " + method.toString());
            if ("onFingerprintCmd".equals(method.getName())) {
                int cmdId = (int) args[0];
                String result = new String((byte[]) args[1]);
                handleMessageModule(cmdId, result);
            }
            return null;
        }
    };

    @Override
    public void startDetect(final DetectCallback callback) {
        mPowerManager = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
        mPowerManager.wakeUp(SystemClock.uptimeMillis(), 2,
                PowerManager.wakeReasonToString(2));

        final ProductionDataDetailCategory category = new ProductionDataDetailCategory(
                4, getCategoryTitle());

        final ProductionDataDetailItem fingerprintItem = new ProductionDataDetailItem(
                FINGERPRINT_CALI_STATUS_VERIFY,
                OplusBiometricsFeatureConfig.isUltrasonicFingerprintSupport() ?
                        "Ultrasonic.Fingerprint" :
                        "Optical.Fingerprint");

        // wait command cases init if support uff system
        if (FingerprintHelper.isSupportUffSystem() && !mCmdCasesReady) {
            synchronized (mLock) {
                try {
                    if (!mCmdCasesReady) {
                        // A single timed wait of up to CALI_STATE_VERIFY_TIME_OUT ms. Rechecking
                        // the flag under the lock avoids waiting when the notify has already
                        // happened. If no reply comes, detection continues after the timeout.
                        mLock.wait(CALI_STATE_VERIFY_TIME_OUT);
                    }
                } catch (InterruptedException e) {
                    // missed a notify();
                }
            }
        }

        // get gxzw calibration status
        if (mFingerprintCalibrateCmdCases.isNewCaliFlow()) {
            // Cleared before sending, so without a reply the item fails and gets the failure text.
            synchronized (mLock) {
                fingerprint_result = 0;
                mFingerprintCaliHash = null;
                mVerifyDone = false;
            }
            FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager,
                    FINGERPRINT_FACTORY_CALI_FINAL_VERIFY, new byte[1]);
            synchronized (mLock) {
                long deadline = SystemClock.uptimeMillis() + CALI_STATE_VERIFY_TIME_OUT;
                try {
                    long remaining;
                    // Loops on mVerifyDone against a fixed deadline, so a notify from the flow
                    // info reply on the same lock, or an early wakeup, does not end the wait. Each
                    // pass waits only the time left: woken after 1200 ms, it waits 3800 ms more.
                    while (!mVerifyDone
                            && (remaining = deadline - SystemClock.uptimeMillis()) > 0) {
                        mLock.wait(remaining);
                    }
                } catch (InterruptedException e) {
                    // missed a notify();
                }
            }
        } else {
            // A missing property defaults to 0, which reads as a fail. This path leaves the item
            // without a detail.
            fingerprint_result = SystemProperties.getInt(PROP_FINGERPRINT_CALI, 0);
        }
        fingerprintItem.setItemResult(fingerprint_result == FINGERPRINT_CALI_OK);

        if (mFingerprintCalibrateCmdCases.isNewCaliFlow()) {
            if (mFingerprintCaliHash != null) {
                fingerprintItem.setItemDetail(String.format(Locale.US, "{\"Hash\":\"%s\"}", mFingerprintCaliHash));
            } else {
                fingerprintItem.setItemDetail(String.format(Locale.US, OplusBiometricsFeatureConfig.isUltrasonicFingerprintSupport() ?
                        "Ultrasonic Fingerprint cali hash get failed" : "Optical Fingerprint cali hash get failed"));
            }
        }

        category.updateDetailItem(fingerprintItem);
        if (callback != null) {
            callback.detectDone(category);
        }

        // After the final verify reply is consumed the callback is no longer needed. It is dropped
        // whenever it was registered, that is when the UFF system is supported.
        if (FingerprintHelper.isSupportUffSystem()) {
            FingerprintHelper.unregisterFingerprintCmdCallback(mOplusFingerprintManager);
        }
    }

    /**
     * The flow info request is sent here, at construction, so its reply can arrive before
     * startDetect waits for it. With a null context, both the manager and the command cases stay
     * null.
     */
    public OpticalFingerprintCategoryDetect(int itemId, Context context) {
        super(itemId, context);
        if (context != null) {
            mOplusFingerprintManager = new OplusFingerprintManager(context);
            mFingerprintCalibrateCmdCases = new FingerprintCalibrateCmdCases();
            mCmdCasesReady = false;
            if (mOplusFingerprintManager != null && FingerprintHelper.isSupportUffSystem()) {
                FingerprintHelper.registerFingerprintCmdCallback(mOplusFingerprintManager, mFingerprintCommandCallback);
                FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager, GET_CALIFLOW_INFO, new byte[1]);
            }
        }
    }

    @Override
    public String getCategoryTitle() {
        return OplusBiometricsFeatureConfig.isUltrasonicFingerprintSupport() ?
                "Ultrasonic.Fingerprint" :
                "Optical.Fingerprint";
    }

    /**
     * Splits the reply on semicolons into key:value pairs, with keys compared case-insensitively.
     * Pairs that do not split into exactly two parts on the colon are skipped. A result key with
     * one value gives the error code. A description key stores its first comma-separated value as
     * the hash. Example: "result:0;description:ab12" returns 0 and sets the hash to ab12. With no
     * result key, it returns 1000. A non-numeric result throws NumberFormatException.
     */
    private int parseRet(String result) {
        Log.i(TAG, "praseRet:" + result);
        int errorcode = 1000;
        if (result != null) {
            String[] results = result.split(";");

            for (int i = 0; i < results.length; i++) {
                Log.i(TAG, "parseresults:[" + i + "][" + results[i] + "]");
                String data = results[i];
                if (data != null) {
                    String[] content = data.split(":");
                    if (content.length == 2) {
                        String key = content[0];
                        Log.v(TAG, "split,start");
                        String[] values = content[1].split(",");
                        Log.v(TAG, "split,end");
                        if (values.length == 1) {
                            if (key.toLowerCase(Locale.US).equals("result")) {
                                errorcode = Integer.parseInt(values[0]);
                                Log.v(TAG, "errorcode:" + errorcode);
                            }
                        }
                        if (key.toLowerCase(Locale.US).equals("description")) {
                            String filename = values[0];
                            if (filename != null) {
                                mFingerprintCaliHash = filename;
                                Log.v(TAG, "mFingerprintCaliHash:" + mFingerprintCaliHash);
                            }
                        }
                    }
                }
            }
        }
        Log.e(TAG, "errorcode: " + errorcode);
        return errorcode;
    }

    /**
     * The final verify reply passes only when the parsed code is 0, and it marks the wait done
     * even if parsing throws. An empty reply notifies nothing, so startDetect waits out its
     * timeout. The flow info reply sets ready only when initCmdCases accepts the text, but it
     * notifies either way so the waiter is released.
     */
    private void handleMessageModule(int cmdId, String result) {
        Log.i(TAG, "handleMessageModule result = " + result + "cmdid = " + cmdId);
        switch (cmdId) {
            case FINGERPRINT_FACTORY_CALI_FINAL_VERIFY:
                fingerprint_result = 0;
                mFingerprintCaliHash = null;
                if (!result.isEmpty()) {
                    synchronized (mLock) {
                        try {
                            int retStr = parseRet(result);
                            if (retStr == 0) {
                                fingerprint_result = FINGERPRINT_CALI_OK;
                            }
                        } catch (Exception e) {
                            // catch the format ioobe
                        }
                        mVerifyDone = true;
                        mLock.notify();
                    }
                }
                break;
            case GET_CALIFLOW_INFO:
                mCmdCasesReady = false;
                if (!result.isEmpty()) {
                    synchronized (mLock) {
                        try {
                            if (mFingerprintCalibrateCmdCases.initCmdCases(result)) {
                                mCmdCasesReady = true;
                                Log.i(TAG, "initCmdCases succeed");
                            }
                        } catch (Exception e) {
                            // catch the format ioobe
                        }
                        mLock.notify();
                    }
                } else if (!FingerprintHelper.isSupportUffSystem()) {
                    mCmdCasesReady = true;
                }
                break;
            default:
                break;
        }
    }
}
