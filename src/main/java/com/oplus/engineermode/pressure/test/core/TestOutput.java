/*
 * Carries one pressure test result from DataHandler to consumers such as LogInfo.writeTestLog, as
 * plain fields with getters and setters that store and return arrays by reference. A value of -1
 * in errCode, stdGrams, deviation or channel means the field was never set. DataHandler sets
 * errCode only to 0 or 1 when a buffer is short, so -1 there marks a complete result.
 */
package com.oplus.engineermode.pressure.test.core;

public class TestOutput {
    private int errCode = -1;//  error info
    private String errMsg = "";

    /**
     * Trimmed rows for each buffer; when DataHandler produces them, each holds 20 frames of
     * per-channel values.
     */
    private short[][] unPressDataArray = null;
    private short[][] pressDataArray = null;
    /**
     * DataHandler never sets pressDiffArray, pressDiffAvg, deviation, gSignal or errMsg, so they
     * keep these defaults unless another caller sets them.
     */
    private short[][] pressDiffArray = null;
    private short[] unPressDataAvg;
    private short[] pressDataAvg;
    private short[] pressDiffAvg;
    private short stdGrams = -1;
    /**
     * Per-channel pressed minus unpressed averages; null when a short buffer ended the evaluation
     * early.
     */
    private short[] diff;
    private float deviation = -1;
    private int channel = -1;
    private float[] gSignal = null;

    public int getErrCode() {
        return errCode;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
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

    public float getDeviation() {
        return deviation;
    }

    public void setDeviation(float deviation) {
        this.deviation = deviation;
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
