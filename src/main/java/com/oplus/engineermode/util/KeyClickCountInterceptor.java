/*
 * Counts consecutive occurrences of one key code and reports true once the count reaches the
 * configured number, provided each occurrence comes within one second of the previous one.
 */
package com.oplus.engineermode.util;

import com.oplus.engineermode.utils.Log;

/**
 * Detects repeated clicks of a key (three by default)
 */
public class KeyClickCountInterceptor {
    private static final String TAG = "KeyClickInterceptor";

    private static final long WAIT_FOR_STATE_TIMEOUT = 1000L;

    private int event = -1;
    private int pressCount;
    /**
     * Time of the last matching press; it starts at 0, so the first press always starts a fresh
     * count of 1.
     */
    private long endTime;
    private long mKeyClickedCount;

    public KeyClickCountInterceptor(int key, int count) {
        event = key;
        pressCount = count;
    }

    public KeyClickCountInterceptor(int key) {
        this(key, 3);
    }

    /**
     * Example with count 3: presses at 0, 600 and 1400 ms give counts 1, 2 and 3, and the third
     * returns true; a gap over 1000 ms restarts at 1. Other values return false and leave the
     * count alone. After a hit the count goes back to 0, and a count of 1 or less makes every
     * matching press return true.
     */
    public boolean interceptor(int value) {
        if (event == value){
            long time = System.currentTimeMillis();
            if (time - endTime > WAIT_FOR_STATE_TIMEOUT) {
                mKeyClickedCount = 1;
            } else {
                mKeyClickedCount++;
            }
            Log.d(TAG, "[event]" + event + ",[mKeyClickedCount]" + mKeyClickedCount);
            endTime = System.currentTimeMillis();
            if (mKeyClickedCount >= pressCount) {
                mKeyClickedCount = 0;
                return true;
            }
        }
        return false;
    }

}
