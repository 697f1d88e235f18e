/*
 * Holds an uplink and downlink channel number for one band, plus a channel type. The parsing
 * constructor takes the uplink number from text and derives the downlink from a per-technology,
 * per-band offset in CalculateDownlink. Failures show up as -1 in the channel fields rather than
 * as exceptions. The setters let callers overwrite either number afterwards.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.ChannelType;

public class ARFCN {
    private Band band;
    private ChannelType _type;
    /**
     * Downlink number; -1 when parsing failed or no offset is known for the band.
     */
    private int donwlinkChan;
    private int uplinkChan;

    /**
     * Copies the band but leaves the type null and both channels 0.
     */
    public ARFCN(Band band) {
        this.band = new Band(band);
    }

    /**
     * The band is kept by reference, not copied. A null or non-numeric str, and any exception from
     * CalculateDownlink such as a null technology in the switch, lands in the catch and sets both
     * channels to -1.
     */
    public ARFCN(Band band, String arfcnType, String str) {
        this.band = band;
        this._type = ChannelType.getEnumFromString(arfcnType);
        try {
            int arfcn = Integer.parseInt(str.trim());
            this.uplinkChan = arfcn;
            this.donwlinkChan = CalculateDownlink(arfcn);
        } catch (Exception e) {
            this.donwlinkChan = -1;
            this.uplinkChan = -1;
        }
    }

    /**
     * Takes a fresh Band so the copy does not share one with the source.
     */
    public ARFCN(ARFCN c) {
        this.band = new Band(c.getBand());
        this._type = c.getType();
        this.donwlinkChan = c.getDL();
        this.uplinkChan = c.getUL();
    }

    public Band getBand() {
        return this.band;
    }

    public ChannelType getType() {
        return this._type;
    }

    // Maps the uplink channel number to the downlink one; -1 when the band is unknown
    private int CalculateDownlink(int arfcn) {
        int DL = -1;
        switch (this.band.getTech()) {
            // These technologies use one number for both directions.
            case GSM:
            case TDSCDMA:
            case CDMA:
                DL = arfcn;
                break;
            case WCDMA:
                // WCDMA adds a fixed offset per band, e.g. band 1 uplink 9612 gives
                // 9612+950=10562; bands not listed stay -1.
                switch (this.band.getNumber()) {
                    case 1:
                        DL = arfcn + 950;
                        break;
                    case 2:
                    case 19:
                        DL = arfcn + 400;
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 8:
                        DL = arfcn + 225;
                        break;
                    case 9:
                        DL = arfcn + 475;
                        break;
                    default:
                        break;
                }
                break;
            case LTE:
                if (this.band.isTdd()) {
                    DL = arfcn;
                } else if (this.band.getNumber() < 29) {
                    DL = arfcn - 18000;
                } else {
                    switch (this.band.getNumber()) {
                        case 30:
                        case 31:
                            DL = arfcn - 17890;
                            break;
                        case 66:
                            // Uplink 131972 gives downlink 66436.
                            DL = arfcn - 65536;
                            break;
                        case 71:
                            DL = arfcn - 64536;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case SUB6:
                // TDD bands, as decided by Band.isTdd, share one number; FDD NR bands add or
                // subtract a per-band offset, e.g. n3 uplink 342000 gives 342000+19000=361000.
                if (this.band.isTdd()) {
                    DL = arfcn;
                } else {
                    switch (this.band.getNumber()) {
                        case 1:
                            DL = arfcn + 38000;
                            break;
                        case 2:
                        case 25:
                            DL = arfcn + 16000;
                            break;
                        case 3:
                            DL = arfcn + 19000;
                            break;
                        case 5:
                        case 8:
                        case 18:
                        case 26:
                        case 30:
                            DL = arfcn + 9000;
                            break;
                        case 7:
                            DL = arfcn + 24000;
                            break;
                        case 12:
                            DL = arfcn + 6000;
                            break;
                        case 13:
                            DL = arfcn - 6200;
                            break;
                        case 14:
                            DL = arfcn - 6000;
                            break;
                        case 20:
                            DL = arfcn - 8200;
                            break;
                        case 24:
                            DL = arfcn - 20300;
                            break;
                        case 28:
                            DL = arfcn + 11000;
                            break;
                        case 66:
                            DL = 80000 + arfcn;
                            break;
                        case 70:
                            DL = arfcn + 60000;
                            break;
                        case 71:
                            DL = arfcn - 9200;
                            break;
                        default:
                            // Unlisted FDD NR bands explicitly give -1.
                            DL = -1;
                            break;
                    }
                }
                break;
            // Any other technology, such as CDMA_1XEVDO or TTS, yields -1.
            default:
                break;
        }
        return DL;
    }

    public int getDL() {
        return this.donwlinkChan;
    }

    public int getUL() {
        return this.uplinkChan;
    }

    public void setType(ChannelType type) {
        this._type = type;
    }

    public void setUL(int chan) {
        this.uplinkChan = chan;
    }

    public void setDL(int chan) {
        this.donwlinkChan = chan;
    }

    /**
     * Example: a type X with LTE band 3, uplink 19500 and downlink 1500 prints ARFCN-X{LTE B3,
     * 19500, 1500}.
     */
    @Override
    public String toString() {
        String ret = "ARFCN-" + this._type;
        return (ret + "{" + this.band.toString()) + ", " + getUL() + ", " + getDL() + "}";
    }
}
