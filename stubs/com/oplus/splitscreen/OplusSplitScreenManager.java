/*
 * Stand-in for the phone's split screen manager (com.oplus.splitscreen.OplusSplitScreenManager);
 * here the mode is a plain field, and the host shows one app at a time, so it is off.
 */
package com.oplus.splitscreen;

public class OplusSplitScreenManager {
    private static OplusSplitScreenManager sInstance;

    private boolean mInSplitScreenMode;

    private OplusSplitScreenManager() {
    }

    public static synchronized OplusSplitScreenManager getInstance() {
        if (sInstance == null) {
            sInstance = new OplusSplitScreenManager();
        }
        return sInstance;
    }

    public boolean isInSplitScreenMode() {
        return mInSplitScreenMode;
    }
}
