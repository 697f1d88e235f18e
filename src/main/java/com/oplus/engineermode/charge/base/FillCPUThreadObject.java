/*
 * Keeps a CPU core busy by looping over a 1,048,576-element int array on its own thread until
 * stopFill() clears the volatile flag or interrupts the thread.
 */
package com.oplus.engineermode.charge.base;

import com.oplus.engineermode.utils.Log;

import java.util.Locale;

public class FillCPUThreadObject {
    private static final String TAG = "FillCPUThreadObject";

    private volatile boolean mCpuFillingFlag;

    private static final int HUNDRED = 100;

    private static final int UNIT_BYTE = 1024;

    /**
     * The thread is created once per instance, so startFill() works only once; a second start()
     * throws IllegalThreadStateException.
     */
    private final Thread mFillCPUThread = new Thread("fillthread_" + hashCode()) {
        @Override
        public void run() {
            int[] cpuArray = new int[UNIT_BYTE * UNIT_BYTE];
            while (mCpuFillingFlag && !isInterrupted()) {
                // Checking the flag inside the inner loop lets stopFill end a pass early instead
                // of waiting for all entries to be visited.
                for (int index = 0; (index < cpuArray.length) && mCpuFillingFlag; ++index) {
                    cpuArray[index] += 1;
                    // Resets each counter to zero before it can overflow.
                    if (cpuArray[index] == Integer.MAX_VALUE - 100) {
                        cpuArray[index] = 0;
                    }
                }
            }
            Log.i(TAG, String.format(Locale.US, "%s end", getName()));
        }
    };

    public void startFill() {
        mCpuFillingFlag = true;
        mFillCPUThread.start();
        Log.i(TAG, String.format(Locale.US, "%s start", mFillCPUThread.getName()));
    }

    public void stopFill() {
        mCpuFillingFlag = false;
        mFillCPUThread.interrupt();
    }
}
