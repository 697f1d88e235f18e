/*
 * Holds the result of one pressure calibration pass. DataHandler always sets the standard weight
 * and the channel. With enough frames it also stores the trimmed unpressed and pressing frame
 * arrays, their per-channel averages and their difference. With too few frames it sets only an
 * error code and message. The coefficients, the signal values, the pressing difference arrays and
 * the all-channel difference are not set by DataHandler. Getters return the stored arrays
 * themselves, with no copy.
 */
package com.oplus.engineermode.pressure.calibration.core;

public class CalibrateOutput {
    /**
     * Stays -1, with errMsg empty, when the pass had enough data; 0 and 1 mark the two kinds of
     * shortage.
     */
    private int errCode = -1;
    private String errMsg = "";
    private short[][] unPressDataArray = null;
    private short[][] pressDataArray = null;
    private short[][] pressDiffArray = null;
    private short[] unPressDataAvg;
    private short[] pressDataAvg;
    private short[] pressDiffAvg;
    private float[] coef;

    /**
     * These -1 defaults are replaced by DataHandler on every pass, so they show only on an object
     * built elsewhere.
     */
    private short stdGrams = -1;
    private int channel = -1;
    private float[] gSignal = null;
    private short[] diff;
    private short[] allChDiff = null;

    /**
     * Package-private, so only calibration core code can set it; it also picks errMsg, with 0 for
     * too few unpressed frames, 1 for too few pressing frames and any other value mapped to a
     * generic message.
     */
    void setErrCode(int errCode) {
        this.errCode = errCode;
        switch (errCode) {
            case 0:
                errMsg = "UnPress data not enough.";
                break;
            case 1:
                errMsg = "Pressing data not enough.";
                break;
            default:
                errMsg = "Unknown error";
                break;
        }
    }

    public String getErrMsg() {
        return errMsg;
    }

    public int getErrCode() {
        return errCode;
    }

    public short[][] getUnPressDataArray() {
        return unPressDataArray;
    }

    public void setUnPressDataArray(short[][] unPressDataArray) {
        this.unPressDataArray = unPressDataArray;
    }

    public short[][] getPressDataArray() {
        return pressDataArray;
    }

    public void setPressDataArray(short[][] pressDataArray) {
        this.pressDataArray = pressDataArray;
    }

    public short[][] getPressDiffArray() {
        return pressDiffArray;
    }

    public void setPressDiffArray(short[][] pressDiffArray) {
        this.pressDiffArray = pressDiffArray;
    }

    public short[] getUnPressDataAvg() {
        return unPressDataAvg;
    }

    public void setUnPressDataAvg(short[] unPressDataAvg) {
        this.unPressDataAvg = unPressDataAvg;
    }

    public short[] getPressDataAvg() {
        return pressDataAvg;
    }

    public void setPressDataAvg(short[] pressDataAvg) {
        this.pressDataAvg = pressDataAvg;
    }

    public short[] getPressDiffAvg() {
        return pressDiffAvg;
    }

    public void setPressDiffAvg(short[] pressDiffAvg) {
        this.pressDiffAvg = pressDiffAvg;
    }

    public short getStdGrams() {
        return stdGrams;
    }

    public void setStdGrams(short stdGrams) {
        this.stdGrams = stdGrams;
    }

    public short[] getDiff() {
        return diff;
    }

    public void setDiff(short[] diff) {
        this.diff = diff;
    }

    public void setAllChDiff(short[] diff) {
        this.allChDiff = diff;
    }

    public short[] getAllChDiff() {
        return allChDiff;
    }

    public float[] getCoef() {
        return coef;
    }

    public void setCoef(float[] coef) {
        this.coef = coef;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public float[] getgSignal() {
        return gSignal;
    }

    public void setgSignal(float[] gSignal) {
        this.gSignal = gSignal;
    }
}
