/*
 * Asks the fingerprint service for the sensor QR code and passes the text, or a formatted error,
 * to a FingerprintQRCodeCallback. init stores the callback and registers the reply handler;
 * getQRCodeInfo then sends the request; deinit unregisters the handler. getQRCodeInfo checks the
 * architecture on every call. It sends command 31 on vendor systems and command 2004 on UFF
 * systems. The handler decodes each reply in the matching format.
 */
package com.oplus.engineermode.fingerprint.base;

import android.content.Context;
import android.hardware.fingerprint.OplusFingerprintManager;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class CommonFingerprintQRCodeTask implements FingerprintQRCodeTask {
    private static final String TAG = "CommonFingerprintQRCodeTask";
    private Context mContext;
    private boolean mIsUff = false;
    private OplusFingerprintManager mOplusFingerprintManager;
    private FingerprintQRCodeCallback mQRCodeCallback;

    public CommonFingerprintQRCodeTask(Context context) {
        mContext = context;
        mOplusFingerprintManager = new OplusFingerprintManager(mContext);
    }

    @Override
    public void init(FingerprintQRCodeCallback callback) {
        Log.i(TAG, "set callback in init");

        mQRCodeCallback = callback;
        if (mOplusFingerprintManager != null) {
            FingerprintHelper.registerFingerprintCmdCallback(mOplusFingerprintManager, mFingerprintCommandCallback);
        }
    }

    @Override
    public void deinit() {
        Log.i(TAG, "unset callback in init");

        if (mOplusFingerprintManager != null) {
            FingerprintHelper.unregisterFingerprintCmdCallback(mOplusFingerprintManager);
        }
    }

    @Override
    public void getQRCodeInfo() {
        Log.d(TAG, "getQRCodeInfo");

        // mIsUff is recomputed on every request, so the command chosen always matches the current
        // check.
        if (FingerprintHelper.isSupportUffSystem()) {
            Log.i(TAG, "Oplus Fingerprint System Architecture");
            mIsUff = true;
        } else {
            Log.i(TAG, "Vendor Architecture");
            mIsUff = false;
        }

        if (!mIsUff) {
            // Both commands send a one-byte payload. The reply arrives asynchronously in
            // mFingerprintCommandCallback, which init must have registered first.
            FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager, 31, new byte[1]);
        } else {
            Log.i(TAG, "FINGERPRINT_FACTORY_GET_SENSOR_QRCODE");
            FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager, 2004, new byte[1]);
        }
    }

    private InvocationHandler mFingerprintCommandCallback = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Log.i(TAG, "method invoke : " + method.toString());

            if ("onFingerprintCmd".equals(method.getName())) {
                int cmdId = (int) args[0];
                Log.i(TAG, "cmdID:" + cmdId);

                if (cmdId == 31) {
                    // A 31 reply is binary: the error code is read with
                    // TestResultParser.decodeInt32 at offset 4. The text is read with decodeString
                    // using the arguments 16 and 32.
                    int errCode = TestResultParser.decodeInt32((byte[]) args[1], 4);
                    String resultInfo = TestResultParser.decodeString((byte[]) args[1], 16, 32);
                    Log.d(TAG, "errCode:" + errCode + ", resultInfo:" + resultInfo);
                    // An error code of 0 shows the decoded text. Any other code shows the
                    // finger_qr_error string filled with that code. mQRCodeCallback must have been
                    // set by init.
                    mQRCodeCallback.onQRCodeShowUpdate(0 == errCode ? resultInfo :
                            mContext.getString(R.string.finger_qr_error, errCode));
                } else if (cmdId == 2004) {
                    Log.i(TAG, "cmdId is FINGERPRINT_FACTORY_GET_SENSOR_QRCODE");
                    String result = new String((byte[]) args[1]);
                    // A 2004 reply is text of the form "key:value;key:value". The first value is
                    // the error code and the second is the QR text. For example, "a:0;b:XYZ" shows
                    // XYZ.
                    int errorCode = Integer.valueOf(result.split(";")[0].split(":")[1]);
                    String resultInfo = result.split(";")[1].split(":")[1];
                    Log.d(TAG, "errCode:" + errorCode + ", resultInfo:" + resultInfo);
                    mQRCodeCallback.onQRCodeShowUpdate(0 == errorCode ? resultInfo :
                            mContext.getString(R.string.finger_qr_error, errorCode));
                }
            }
            return null;
        }
    };
}
