/*
 * Holds calibration state in one shared object. newInstance always returns the single instance
 * created when the class loads, so every caller reads and writes the same three parameter values,
 * their status codes and the finish flag. The Activity reference is a static field, so it is
 * shared in the same way.
 */
package com.oplus.engineermode.sensor.hall;

import android.app.Activity;

public class FoldHallCaliStatePocket {
    /**
     * Status codes stored in the mCaliParamNStat fields: NOT_CALI 0, CALI_PASS 1, CALI_FAIL 2,
     * OUT_RANG 3.
     */
    public static final int CALI_FAIL = 2;
    public static final int CALI_PASS = 1;
    public static final int NOT_CALI = 0;
    public static final int OUT_RANG = 3;
    /**
     * Static, so a value set through the instance stays until it is replaced. getActivity returns
     * null until setActivity is first called.
     */
    private static Activity mActivity;
    private static FoldHallCaliStatePocket mFoldHallCaliStatePocket = new FoldHallCaliStatePocket();
    /**
     * Starts as true before any setter runs.
     */
    private boolean mCaliFinish = true;
    private int mCaliParam1;
    /**
     * Each status starts as NOT_CALI (0), and the parameter values start at 0.
     */
    private int mCaliParam1Stat = NOT_CALI;
    private int mCaliParam2;
    private int mCaliParam2Stat = NOT_CALI;
    private int mCaliParam3;
    private int mCaliParam3Stat = NOT_CALI;

    /**
     * The private constructor keeps the eagerly built static instance the only one.
     */
    private FoldHallCaliStatePocket() {
    }

    public static FoldHallCaliStatePocket newInstance() {
        return mFoldHallCaliStatePocket;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public boolean getCaliFinish() {
        return this.mCaliFinish;
    }

    public void setCaliFinish(boolean caliFinish) {
        this.mCaliFinish = caliFinish;
    }

    public int getCaliParam1Stat() {
        return this.mCaliParam1Stat;
    }

    public void setCaliParam1Stat(int caliParam1Stat) {
        this.mCaliParam1Stat = caliParam1Stat;
    }

    public int getCaliParam2Stat() {
        return this.mCaliParam2Stat;
    }

    public void setCaliParam2Stat(int caliParam2Stat) {
        this.mCaliParam2Stat = caliParam2Stat;
    }

    public int getCaliParam3Stat() {
        return this.mCaliParam3Stat;
    }

    public void setCaliParam3Stat(int caliParam3Stat) {
        this.mCaliParam3Stat = caliParam3Stat;
    }

    public int getCaliParam1() {
        return this.mCaliParam1;
    }

    public void setCaliParam1(int caliAngelTv) {
        this.mCaliParam1 = caliAngelTv;
    }

    public int getCaliParam2() {
        return this.mCaliParam2;
    }

    public void setCaliParam2(int caliAngelTv) {
        this.mCaliParam2 = caliAngelTv;
    }

    public int getCaliParam3() {
        return this.mCaliParam3;
    }

    public void setCaliParam3(int caliAngelTv) {
        this.mCaliParam3 = caliAngelTv;
    }
}
