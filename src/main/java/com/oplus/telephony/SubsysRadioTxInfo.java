/*
 * Holds the sixteen settings of one subsystem radio tx request as public int fields filled by the
 * constructor, and toString renders them in the same order, space-separated in brackets, for
 * logging.
 */
package com.oplus.telephony;

/**
 * One RF tx request for the subsystem radio: RadioManager sends the fields as keyInt1..keyInt16
 * in the order the constructor takes them.
 */
public class SubsysRadioTxInfo {
    public int radioTech;
    public int band;
    public int bandwidth;
    public int ulChannel;
    public int dlChannel;
    public int dbm;
    public int onOff;
    public int ant;
    public int startRb;
    public int rbNumber;
    public int subband;
    public int paIndex;
    public int dutycycle;
    public int waveform;
    public int modulation;
    public int scs;

    /**
     * Each argument goes into the field of the same name with no range or consistency check. Only
     * argument position ties a value to its field, so swapping two int arguments still compiles
     * and puts each value in the other's field.
     */
    public SubsysRadioTxInfo(int radioTech, int band, int bandwidth, int ulChannel, int dlChannel,
            int dbm, int onOff, int ant, int startRb, int rbNumber, int subband, int paIndex,
            int dutycycle, int waveform, int modulation, int scs) {
        this.radioTech = radioTech;
        this.band = band;
        this.bandwidth = bandwidth;
        this.ulChannel = ulChannel;
        this.dlChannel = dlChannel;
        this.dbm = dbm;
        this.onOff = onOff;
        this.ant = ant;
        this.startRb = startRb;
        this.rbNumber = rbNumber;
        this.subband = subband;
        this.paIndex = paIndex;
        this.dutycycle = dutycycle;
        this.waveform = waveform;
        this.modulation = modulation;
        this.scs = scs;
    }

    /**
     * One value per field, in constructor order, so the position in the brackets gives the field.
     */
    public String toString() {
        return "[" + radioTech + " " + band + " " + bandwidth + " " + ulChannel + " " + dlChannel
                + " " + dbm + " " + onOff + " " + ant + " " + startRb + " " + rbNumber + " "
                + subband + " " + paIndex + " " + dutycycle + " " + waveform + " " + modulation
                + " " + scs + "]";
    }
}
