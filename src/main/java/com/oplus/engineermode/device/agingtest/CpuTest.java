/*
 * Runs a CPU aging load as a test screen. onInit shows a title and an in-progress message. runTest
 * starts a worker thread that repeats modulo arithmetic with 10 ms sleeps, and endTest stops that
 * thread. The thread keeps running until stopAging clears its flag and interrupts it.
 */
package com.oplus.engineermode.device.agingtest;

import android.os.Bundle;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.autotest.BaseTest;
import com.oplus.engineermode.utils.Log;

public class CpuTest extends BaseTest {
    private static final String TAG = "CpuTest";
    private CpuAgingThread mCpuAgingThread = null;

    @Override
    public void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setTitle(R.string.autoaging_cpu_test);
        setContentView(R.layout.simple_info);
        TextView textView = findViewById(R.id.info);
        textView.setText(R.string.autoaging_test_ing);
    }

    @Override
    protected void endTest() {
        // The field is nulled so the next runTest builds a new thread, because a Thread object can
        // be started only once.
        if (mCpuAgingThread != null) {
            mCpuAgingThread.stopAging();
            mCpuAgingThread = null;
        }
    }

    @Override
    protected void runTest() {
        if (mCpuAgingThread == null) {
            mCpuAgingThread = new CpuAgingThread(TAG);
        }
        mCpuAgingThread.start();
    }

    private class CpuAgingThread extends Thread {
        private boolean aging = true;

        public CpuAgingThread() {
        }

        public CpuAgingThread(String threadName) {
            super(threadName);
        }

        /**
         * The interrupt is needed because the thread spends most of its time in sleep. An
         * interrupt makes sleep throw at once, while the flag alone is only checked between inner
         * passes.
         */
        public void stopAging() {
            aging = false;
            this.interrupt();
        }

        @Override
        public void run() {
            try{
                int i = 0, j;
                while (aging && (!this.isInterrupted())) {
                    for (j = 0; j < 128; j++) {
                        int k = i % (j + 1);
                        // Each inner pass takes at least 128 × 10 ms, about 1.28 s, so without the
                        // interrupt a stop could wait that long.
                        sleep(10);
                        i++;
                    }
                }
            } catch (InterruptedException e){
                Log.i(TAG, "InterruptedException caught");
                aging = false;
            }
        }
    }
}
