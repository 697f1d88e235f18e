/*
 * Stores four strings passed to the constructor, a series, target, source version and destination
 * version, and makes only the destination version readable through getDestVersion to same-package
 * and subclass code.
 */
package com.oplus.engineermode.security.strongbox;

public class SemsScript {
    private static final String TAG = "SemsScript";

    private static final String SEMS_SCRIPT_PATH = "sems";

    private final String mSeries;
    private final String mTarget;
    private final String mSrcVer;
    private final String mDstVer;

    /**
     * Constructor
     */
    public SemsScript(String series, String target, String srcVer, String dstVer) {
        mSeries = series;
        mTarget = target;
        mSrcVer = srcVer;
        mDstVer = dstVer;
    }

    protected String getDestVersion() {
        return mDstVer;
    }
}
