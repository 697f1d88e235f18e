/*
 * Carries the nine parameters of one tx ADC read as public int fields set by the constructor, and
 * toString prints them for logs.
 */
package com.oplus.telephony;

/**
 * One tx ADC read request: RadioManager.getTxAdc sends the fields as keyInt1..keyInt9 in the
 * order the constructor takes them.
 */
public class RfTxAdcInfo {
    public int radioTech;
    public int band;
    public int bandwidth;
    public int ulChannel;
    public int dlChannel;
    public int dbm;
    public int ant;
    public int subband;
    public int paIndex;

    public RfTxAdcInfo(int radioTech, int band, int bandwidth, int ulChannel, int dlChannel,
            int dbm, int ant, int subband, int paIndex) {
        this.radioTech = radioTech;
        this.band = band;
        this.bandwidth = bandwidth;
        this.ulChannel = ulChannel;
        this.dlChannel = dlChannel;
        this.dbm = dbm;
        this.ant = ant;
        this.subband = subband;
        this.paIndex = paIndex;
    }

    /**
     * Prints the fields in constructor order, space-separated in brackets, so new RfTxAdcInfo(1,
     * 3, 20, 100, 200, 23, 0, 0, 1) shows "[1 3 20 100 200 23 0 0 1]".
     */
    public String toString() {
        return "[" + radioTech + " " + band + " " + bandwidth + " " + ulChannel + " " + dlChannel
                + " " + dbm + " " + ant + " " + subband + " " + paIndex + "]";
    }
}
