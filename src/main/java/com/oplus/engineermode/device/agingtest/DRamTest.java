/*
 * Runs a memory aging load as a test screen. runTest starts a worker thread that keeps allocating
 * small int arrays and filling them with remainders, with a 1 ms pause between batches. endTest
 * stops and drops the thread, so the next runTest creates a new one.
 */
package com.oplus.engineermode.device.agingtest;

import android.os.Bundle;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.autotest.BaseTest;
import com.oplus.engineermode.utils.Log;

public class DRamTest extends BaseTest {

    private static final String TAG = "DRamTest";
    private DramAgingThread mDramAgingThread = null;
    /**
     * Sets the batch length. With 500, arrays are built for j = 1..499 and the thread sleeps at j
     * = 500.
     */
    private static final int AMOUNT = 500;

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setTitle(R.string.autoaging_dram_test);
        setContentView(R.layout.simple_info);
        TextView textView = findViewById(R.id.info);
        textView.setText(R.string.autoaging_test_ing);
        Log.i(TAG, "onInit");
    }

    @Override
    protected void endTest() {
        if (mDramAgingThread != null) {
            mDramAgingThread.stopAging();
            mDramAgingThread = null;
        }
    }

    @Override
    protected void runTest() {
        if (mDramAgingThread == null) {
            mDramAgingThread = new DramAgingThread(TAG);
        }
        mDramAgingThread.start();
    }

    private class DramAgingThread extends Thread {

        private boolean aging = true;

        public DramAgingThread() {
        }

        public DramAgingThread(String threadName) {
            super(threadName);
        }

        /**
         * Besides the flag, the interrupt ends the loop either through the isInterrupted check or
         * as an exception from the 1 ms sleep.
         */
        public void stopAging() {
            aging = false;
            this.interrupt();
        }

        @Override
        public void run() {
            try {
                int i = 0;
                // Keep DRAM busy
                for (int j = 1; aging && (!this.isInterrupted()); j++) {
                    // Example with AMOUNT 500: after 499 allocations, j reaches 500 and the thread
                    // sleeps 1 ms. The reset and continue then bring j back to 1 for the next
                    // batch.
                    if (j % AMOUNT == 0) {
                        Thread.sleep(1);
                        // restart the counter at 1 after the increment
                        j = 0;
                        continue;
                    }
                    // allocate 512B
                    int[] tmp = new int[128];
                    for (int k = 0; k < 128; k++) {
                        // k + 1 is at least 1, so the remainder never divides by zero. Once i
                        // overflows it wraps negative and the stored values become zero or
                        // negative, which is harmless. Each array is dropped after its loop, so
                        // the collector stays busy too.
                        tmp[k] = i % (k + 1);
                        i++;
                    }
                }
            } catch (InterruptedException e) {
                Log.i(TAG, "InterruptedException caught");
                aging = false;
            }
        }
    }
}
