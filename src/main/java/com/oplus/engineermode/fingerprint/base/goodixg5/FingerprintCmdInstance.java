/*
 * Wraps one fingerprint command so it can be sent after a delay and watched for a timeout on a
 * caller-supplied Looper. action() posts a runnable that sends either the raw input buffer or,
 * when an operation step was given, a TLV buffer built from that step. It can also queue a timeout
 * message that makes CmdHandler report the command's details to the callback. cancel() or
 * handled() must run before the timeout elapses to suppress that report, and both also drop a send
 * still waiting out its delay.
 */
package com.oplus.engineermode.fingerprint.base.goodixg5;

import android.hardware.fingerprint.OplusFingerprintManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oplus.engineermode.fingerprint.Uff.FpEncode;
import com.oplus.engineermode.fingerprint.base.FingerprintHelper;
import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class FingerprintCmdInstance {

    private static final String TAG = "FingerprintCmdInstance";
    /**
     * This is the only message CmdHandler acts on. It shares mHandler with the pending send
     * runnable, so cancel() removes both together.
     */
    private static final int MSG_CMD_HANDLE_TIMEOUT = 0x186A1;

    /**
     * Marks that no operation step was given, so action() sends mInBuf unchanged instead of
     * building a TLV buffer.
     */
    public static final int INVALID_OPERATION_STEP = -1;

    private OplusFingerprintManager mOplusFingerprintManager;
    private Handler mHandler;

    private int mCmd;
    private byte[] mInBuf;
    private int mOperationStep;
    private long mDelayInMillis;
    private FingerprintCmdCallback mFingerprintCmdCallback;
    private long mTimeoutInMillis;
    private String mCmdDescription;

    public interface FingerprintCmdCallback {
        void onCmdHandleTimeout(int cmd, int operationStep, String cmdDescription, long timeoutInMillis);
    }

    private class CmdHandler extends Handler {

        CmdHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg.what = " + msg.what);
            if (msg.what == MSG_CMD_HANDLE_TIMEOUT) {
                // The callback runs on the Looper passed to the constructor, and it is skipped
                // when no callback was supplied.
                if (mFingerprintCmdCallback != null) {
                    mFingerprintCmdCallback.onCmdHandleTimeout(mCmd, mOperationStep, mCmdDescription, mTimeoutInMillis);
                }
            }
            super.handleMessage(msg);
        }
    }

    public FingerprintCmdInstance(OplusFingerprintManager oplusFingerprintManager,
            Looper looper, int cmd, long delayInMillis, long timeoutInMillis, FingerprintCmdCallback callback, String cmdDescription) {
        mOplusFingerprintManager = oplusFingerprintManager;
        mHandler = new CmdHandler(looper);
        mCmd = cmd;
        // Gives the raw send path a one-byte buffer when the caller supplies none.
        mInBuf = new byte[1];
        mDelayInMillis = delayInMillis;
        mTimeoutInMillis = timeoutInMillis;
        mFingerprintCmdCallback = callback;
        mCmdDescription = cmdDescription;
        mOperationStep = INVALID_OPERATION_STEP;
    }

    public FingerprintCmdInstance(OplusFingerprintManager oplusFingerprintManager,
            Looper looper, int cmd, byte[] inBuf, long delayInMillis, long timeoutInMillis, FingerprintCmdCallback callback, String cmdDescription) {
        mOplusFingerprintManager = oplusFingerprintManager;
        mHandler = new CmdHandler(looper);
        mCmd = cmd;
        mInBuf = inBuf;
        mDelayInMillis = delayInMillis;
        mTimeoutInMillis = timeoutInMillis;
        mFingerprintCmdCallback = callback;
        mCmdDescription = cmdDescription;
        mOperationStep = INVALID_OPERATION_STEP;
    }

    public FingerprintCmdInstance(OplusFingerprintManager oplusFingerprintManager,
            Looper looper, int cmd, int operationStep, long delayInMillis, long timeoutInMillis, FingerprintCmdCallback callback, String cmdDescription) {
        mOplusFingerprintManager = oplusFingerprintManager;
        mHandler = new CmdHandler(looper);
        mCmd = cmd;
        mInBuf = new byte[1];
        mOperationStep = operationStep;
        mDelayInMillis = delayInMillis;
        mTimeoutInMillis = timeoutInMillis;
        mFingerprintCmdCallback = callback;
        mCmdDescription = cmdDescription;
    }

    /**
     * Queues the send to run after mDelayInMillis. With a positive timeout it also queues the
     * timeout at delay plus timeout: for example, a 500 ms delay and a 3000 ms timeout report at
     * 3500 ms unless cancel() or handled() runs first. Calling this twice queues two sends and two
     * timeouts.
     */
    public void action() {
        Log.i(TAG, String.format(Locale.US, "action: cmd=%d, step=%d, delay=%d, timeout=%d", mCmd,
                mOperationStep, mDelayInMillis, mTimeoutInMillis));
        if (mHandler != null && mOplusFingerprintManager != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mOperationStep == INVALID_OPERATION_STEP) {
                        FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager, mCmd, mInBuf);
                    } else {
                        sendCmdByParms(mCmd, mOperationStep);
                    }
                }
            }, mDelayInMillis);
            // A timeout of zero or less queues no timeout message, so the callback is never
            // called.
            if (mTimeoutInMillis > 0) {
                mHandler.sendEmptyMessageDelayed(MSG_CMD_HANDLE_TIMEOUT, mDelayInMillis + mTimeoutInMillis);
            }
        } else {
            Log.e(TAG, "invalid cmd");
        }
    }

    /**
     * Writes two 32-bit TLV items into a 16-byte buffer: collect phase set to operationStep, then
     * feature type set to 2. Each encodeInt32 call returns the position for the next item, and the
     * whole array is passed to sendFingerprintCmd.
     */
    private void sendCmdByParms(int cmd, int operationStep) {
        int tlv_position = 0;
        byte[] cmd_data = new byte[16];
        tlv_position = FpEncode.encodeInt32(cmd_data, tlv_position, DelmarProductTestTokenId.PRODUCT_TEST_TOKEN_COLLECT_PHASE, operationStep);
        FpEncode.encodeInt32(cmd_data, tlv_position, DelmarProductTestTokenId.PRODUCT_TEST_TOKEN_FEATURE_TYPE, 2);
        FingerprintHelper.sendFingerprintCmd(mOplusFingerprintManager, cmd, cmd_data);
    }

    public void cancel() {
        Log.i(TAG, "cancel");
        if (mOplusFingerprintManager != null && mHandler != null) {
            // Passing null removes every pending runnable and message on this handler, both the
            // unsent command and the timeout. A command that has already been sent is not
            // affected.
            mHandler.removeCallbacksAndMessages(null);
        } else {
            Log.e(TAG, "invalid cmd");
        }
    }

    /**
     * Has the same effect as cancel(), so no timeout is reported after this call.
     */
    public void handled() {
        Log.i(TAG, "handle");
        cancel();
    }

    public String getCmdDescription() {
        return mCmdDescription;
    }

    public int getCmdId(){
        return mCmd;
    }
}
