/*
 * Sends one fingerprint command through OplusFingerprintManager after a delay and arms a timeout
 * on the same Handler, so both run on the given Looper's thread. The plain action sends a one-byte
 * payload. The other overloads encode rubber type, icon type and icon number into a 32-byte
 * payload; the one taking a FingerprintCalibrateCmdCase first copies that step's command,
 * description and timeout into this instance. handled or cancel removes both the pending send and
 * the timeout. If neither runs in time, CmdHandler reports the timeout through the callback.
 */
package com.oplus.engineermode.fingerprint.base;

import android.hardware.fingerprint.OplusFingerprintManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oplus.engineermode.fingerprint.Uff.FpEncode;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class FingerprintCmdInstance {
    public interface FingerprintCmdCallback {
        void onCmdHandleTimeout(int cmd, String descriptionCmd, long timeoutInMillis);
    }

    private static final String TAG = "FingerprintCmdInstance";
    private static final int MSG_CMD_HANDLE_TIMEOUT = 100001;
    private OplusFingerprintManager mOplusFingerprintManager;
    private Handler mHandler;
    private FingerprintCmdCallback mFingerprintCmdCallback;
    private int mCmd;
    private String mCmdDescription;
    /**
     * Both values are in milliseconds. The timeout counts from the send, so it fires delay plus
     * timeout after action is called.
     */
    private long mDelayInMillis;
    private long mTimeoutInMillis;

    public FingerprintCmdInstance(OplusFingerprintManager oplusFingerprintManager,
                                  Looper looper,
                                  int cmd,
                                  long delayInMillis,
                                  long timeoutInMillis,
                                  FingerprintCmdCallback fingerprintCmdCallback,
                                  String cmdDescription) {
        mOplusFingerprintManager = oplusFingerprintManager;
        mHandler = new CmdHandler(looper);
        mCmd = cmd;
        mDelayInMillis = delayInMillis;
        mTimeoutInMillis = timeoutInMillis;
        mFingerprintCmdCallback = fingerprintCmdCallback;
        mCmdDescription = cmdDescription;
    }

    public void action() {
        Log.i(TAG, String.format(Locale.US, "action: cmd=%d, delay=%d, timeout=%d",
                mCmd, mDelayInMillis, mTimeoutInMillis));
        if (mHandler == null || mOplusFingerprintManager == null) {
            Log.e(TAG, "invalid cmd");
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager, mCmd, new byte[1]);
                }
            }, mDelayInMillis);
            if (mTimeoutInMillis > 0) {
                Message msg = mHandler.obtainMessage(MSG_CMD_HANDLE_TIMEOUT, mCmdDescription);
                // arg1 carries the total wait: a delay of 500 and a timeout of 3000 give 3500.
                // CmdHandler reads neither arg1 nor the description object.
                msg.arg1 = (int) (mDelayInMillis + mTimeoutInMillis);
                mHandler.sendMessageDelayed(msg, mDelayInMillis + mTimeoutInMillis);
            }
        }
    }

    public void action(int RubberType,int IconType,int IconNumber) {
        Log.i(TAG, String.format(Locale.US, "action: cmd=%d, RubberType=%d, delay=%d, timeout=%d",
                mCmd, RubberType, mDelayInMillis, mTimeoutInMillis));
        if (mHandler == null || mOplusFingerprintManager == null) {
            Log.e(TAG, "invalid cmd");
        } else {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendCmdByParms(mCmd, RubberType, IconType, IconNumber);
                }
            }, mDelayInMillis);
            if (mTimeoutInMillis > 0) {

                // This message carries no obj or arg1; the callback still gets the description and
                // timeout from the fields.
                mHandler.sendEmptyMessageDelayed(MSG_CMD_HANDLE_TIMEOUT,
                        mDelayInMillis + mTimeoutInMillis);
            }
        }
    }

    private void sendCmdByParms(int cmd, int RubberType, int IconType, int IconNumber){
        // FpEncode.encodeInt32 returns the offset for the next field, and the fourth field is
        // always 0.
        byte[] byteArray = new byte[32];
        int offset = 0;
        offset = FpEncode.encodeInt32(byteArray, offset, 0, RubberType);
        offset = FpEncode.encodeInt32(byteArray, offset, 1, IconType);
        offset = FpEncode.encodeInt32(byteArray, offset, 2, IconNumber);
        FpEncode.encodeInt32(byteArray, offset, 3, 0);
        FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager, cmd, byteArray);
    }

    public void action(FingerprintCalibrateCmdCase fingerprintCalibrateCmdCase){
        mCmd = fingerprintCalibrateCmdCase.getCmd();
        mCmdDescription = fingerprintCalibrateCmdCase.getDec();
        // These fields are overwritten, so a later timeout reports this step's command and
        // timeout. The delay keeps its constructor value.
        mTimeoutInMillis = fingerprintCalibrateCmdCase.getmTimeout();
        action(fingerprintCalibrateCmdCase.getRubberType(),
                fingerprintCalibrateCmdCase.getIconType(),
                fingerprintCalibrateCmdCase.getmIconNumber());
    }

    public void cancel() {
        Log.i(TAG, "cancel");
        if (mHandler == null || mOplusFingerprintManager == null) {
            Log.e(TAG, "invalid cmd");
        } else {
            // A null token removes every pending send and timeout on this handler, including those
            // from earlier action calls.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void handled() {
        Log.i(TAG, "handle");
        cancel();
    }

    public String getCmdDescription() {
        return mCmdDescription;
    }

    public int getCmdId() {
        return mCmd;
    }

    private class CmdHandler extends Handler {
        CmdHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg.what = " + msg.what);
            // The callback reads the current fields rather than the message, so a later action
            // with a FingerprintCalibrateCmdCase changes what an earlier pending timeout reports.
            if (msg.what == MSG_CMD_HANDLE_TIMEOUT && mFingerprintCmdCallback != null) {
                mFingerprintCmdCallback.onCmdHandleTimeout(mCmd, mCmdDescription,
                        mTimeoutInMillis);
            }
            super.handleMessage(msg);
        }
    }
}
