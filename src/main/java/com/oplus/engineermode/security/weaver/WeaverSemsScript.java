/*
 * An immutable value object that holds a series, a target, and source and destination versions for
 * a weaver update script. Only the destination version has a getter, while toString writes all
 * four values out as text.
 */
package com.oplus.engineermode.security.weaver;

/**
 * weaver SEMS update script
 */
public class WeaverSemsScript {
    private static final String SEMS_SCRIPT_PATH = "sems";

    private static final String TAG = "WeaverSemsScript";
    private final String mSrcVer;

    private final String mDstVer;

    private final String mSeries;

    private final String mTarget;

    /**
     * The parameters arrive in the order series, target, source, destination, which differs from
     * the order the fields are declared in.
     */
    public WeaverSemsScript(String series, String target, String srcVer, String dstVer) {
        mSrcVer = srcVer;
        mDstVer = dstVer;
        mSeries = series;
        mTarget = target;
    }

    @Override
    public String toString() {
        return "WeaverSemsScript{" +
                ", mSrcVer='" + mSrcVer + '\'' +
                ", mDstVer='" + mDstVer + '\'' +
                ", series='" + mSeries + '\'' +
                ", target='" + mTarget + '\'' +
                '}';
    }

    public String getDestVersion() {
        return mDstVer;
    }
}
