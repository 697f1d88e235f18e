package com.oplus.engineermode.utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Holds one result that another thread delivers. The holder starts with a default value, which
 * is what await gives back when the wait times out or is interrupted. The first setResult ends
 * the wait; a later one only replaces the value.
 *
 * @param <T> type of the result
 */
public class PendingResult<T> {
    private static final String TAG = "PendingResult";

    private final CountDownLatch mLatch = new CountDownLatch(1);
    private volatile T mResult;

    public PendingResult(T defaultResult) {
        mResult = defaultResult;
    }

    /**
     * Stores the result and releases every thread waiting in await.
     */
    public void setResult(T result) {
        mResult = result;
        mLatch.countDown();
    }

    public T getResult() {
        return mResult;
    }

    /**
     * @return true while no result has been set yet.
     */
    public boolean isCounting() {
        return mLatch.getCount() > 0;
    }

    /**
     * Waits until a result is set or the timeout passes.
     *
     * @return the result set, or the default value when none came in time.
     */
    public T await(long timeout, TimeUnit unit) {
        try {
            if (!mLatch.await(timeout, unit)) {
                Log.i(TAG, "await timeout");
            }
        } catch (InterruptedException e) {
            Log.i(TAG, "await interrupted");
            Thread.currentThread().interrupt();
        }
        return mResult;
    }
}
