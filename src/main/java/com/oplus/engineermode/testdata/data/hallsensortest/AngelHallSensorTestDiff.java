/*
 * Holds three integer differences that Gson maps to "90_degree_diff", "150_degree_diff" and
 * "160_degree_diff". Values are set through the constructor or later through setters, and
 * AngelHallSensorTestData carries the object under "difference".
 */
package com.oplus.engineermode.testdata.data.hallsensortest;

import com.google.gson.annotations.SerializedName;

public class AngelHallSensorTestDiff {
    @SerializedName("90_degree_diff")
    private int mDeg90Diff;

    @SerializedName("150_degree_diff")
    private int mDeg150Diff;

    @SerializedName("160_degree_diff")
    private int mDeg160Diff;

    /**
     * This is the only declared constructor and takes the differences in 90, 150, 160 order;
     * unlike the fold hall detail classes, there is no no-argument constructor.
     */
    public AngelHallSensorTestDiff(int deg90Diff, int deg150Diff, int deg160Diff) {
        mDeg90Diff = deg90Diff;
        mDeg150Diff = deg150Diff;
        mDeg160Diff = deg160Diff;
    }

    @Override
    public String toString() {
        return "AngelHallSensorTestDiff{"
                + "mDeg90Diff=" + mDeg90Diff
                + ", mDeg150Diff='" + mDeg150Diff + '\''
                + ", mDeg160Diff='" + mDeg160Diff + '\''
                + '}';
    }

    public int getDeg150Diff() {
        return mDeg150Diff;
    }

    public int getDeg160Diff() {
        return mDeg160Diff;
    }

    public int getDeg90Diff() {
        return mDeg90Diff;
    }

    public void setDeg150Diff(int deg150Diff) {
        mDeg150Diff = deg150Diff;
    }

    public void setDeg160Diff(int deg160Diff) {
        mDeg160Diff = deg160Diff;
    }

    public void setDeg90Diff(int deg90Diff) {
        mDeg90Diff = deg90Diff;
    }
}
