/*
 * Checks for four small boards and reports the combined result through a callback. startDetect
 * posts a message to a Handler on the given Looper. The handler calls the four
 * SmallBoardCheckHelper checks in turn, sets one mask bit for each board found, and passes the bit
 * set and an all-found flag to the callback. stopDetect removes messages that are still pending.
 */
package com.oplus.engineermode.device.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oplus.engineermode.utils.Log;

public class SmallBoardDetectTask {

    private static final String TAG = "SmallBoardDetectTask";

    public static final int SMALL_BOARD_DETECT_MASK_A_BOARD = 0x01;

    public static final int SMALL_BOARD_DETECT_MASK_U_BOARD = 0x04;

    public static final int SMALL_BOARD_DETECT_MASK_Y_BOARD = 0x08;

    public static final int SMALL_BOARD_DETECT_MASK_S_BOARD = 0x80;

    /**
     * The combined mask is 0x01 | 0x04 | 0x08 | 0x80 = 0x8D. Detection counts as OK only when all
     * four bits are set.
     */
    public static final int SMALL_BOARD_DETECT_MASK =
            SMALL_BOARD_DETECT_MASK_A_BOARD | SMALL_BOARD_DETECT_MASK_U_BOARD
                    | SMALL_BOARD_DETECT_MASK_Y_BOARD | SMALL_BOARD_DETECT_MASK_S_BOARD;

    private static final int MSG_START_DETECT = 10001;

    private SmallBoardDetectCallback mSmallBoardDetectCallback;

    private InnerHandler mHandler;

    /**
     * The context is not stored. With a null looper no handler is made, so startDetect and
     * stopDetect do nothing.
     */
    public SmallBoardDetectTask(Context context, Looper looper) {
        if (looper != null) {
            mHandler = new InnerHandler(looper);
        }
    }

    public void startDetect() {
        if (mHandler != null) {
            // The checks run later on the looper's thread, not on the caller's thread.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_START_DETECT));
        }
    }

    /**
     * The callback is read when a detection finishes. If it is null at that moment, the result is
     * dropped.
     */
    public void setSmallBoardDetectCallback(SmallBoardDetectCallback callback) {
        mSmallBoardDetectCallback = callback;
    }

    private class InnerHandler extends Handler {
        private InnerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg=" + msg.what);
            switch (msg.what) {
                case MSG_START_DETECT: {
                    int detectResult = 0;

                    // A board counts as present only when its check returns exactly 1. Any other
                    // value leaves its bit clear.
                    if (SmallBoardCheckHelper.checkASmallBoard() == 1) {
                        detectResult |= SMALL_BOARD_DETECT_MASK_A_BOARD;
                    }

                    if (SmallBoardCheckHelper.checkUSmallBoard() == 1) {
                        detectResult |= SMALL_BOARD_DETECT_MASK_U_BOARD;
                    }

                    if (SmallBoardCheckHelper.checkYSmallBoard() == 1) {
                        detectResult |= SMALL_BOARD_DETECT_MASK_Y_BOARD;
                    }

                    if (SmallBoardCheckHelper.checkSSmallBoard() == 1) {
                        detectResult |= SMALL_BOARD_DETECT_MASK_S_BOARD;
                    }

                    // Example: A, U and Y are found but S is not. detectResult is 0x0D, and 0x0D &
                    // 0x8D = 0x0D, which is not 0x8D, so isOk is false while 0x0D is still passed
                    // on.
                    if (mSmallBoardDetectCallback != null) {
                        mSmallBoardDetectCallback.detectDone(
                                (detectResult & SMALL_BOARD_DETECT_MASK) == SMALL_BOARD_DETECT_MASK,
                                detectResult);
                    }

                    break;
                }
                default:
                    break;
            }
        }
    }

    public void stopDetect() {
        if (mHandler != null) {
            // Only messages that have not been handled yet are removed. A detection already inside
            // handleMessage runs to the end and still calls the callback.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public interface SmallBoardDetectCallback {
        void detectDone(boolean isOk, int detectResult);
    }
}
