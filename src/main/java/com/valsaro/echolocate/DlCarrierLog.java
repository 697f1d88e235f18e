/*
 * Holds one downlink carrier's identity, configuration and signal measurements, and carries them
 * across processes as a Parcelable. Fields start at fixed values (-2 or "-2" for identity and
 * configuration, -999 for signal) until a constructor argument or a setter replaces them. The
 * Parcel constructor must read the 22 values in exactly the order writeToParcel writes them. The
 * int-taking setters map raw codes through OPDataMetricsUtil, and the same-named overloads store
 * values unchanged. toStringList flattens every field into strings in declaration order.
 */
package com.valsaro.echolocate;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * DlCarrierLog information
 */
public class DlCarrierLog implements Parcelable {

    private String techType;
    private String bandNumber;
    private int arfcn;
    private float bandWidth;
    private int isPrimary;
    private int isEndcAnchor;
    private String modulationType;
    private int transmissionMode;
    private int numberLayers;
    private long cellId;
    private int pci;
    private int tac;
    private int lac;
    private float rsrp;
    private float rsrq;
    private float rssi;
    private float rscp;
    private float sinr;
    private float csiRsrp;
    private float csiRsrq;
    private float csiRssi;
    private float csiSinr;

    /**
     * Unset fields read back as these values instead of 0: "-2" for the string fields, -2 for the
     * other identity and configuration fields, -999 for every signal field.
     */
    public DlCarrierLog() {
        techType = "-2";
        bandNumber = "-2";
        arfcn = -2;
        // Stored as the float -2.0f, so toStringList renders it as "-2.0", not "-2".
        bandWidth = -2;
        isPrimary = -2;
        isEndcAnchor = -2;
        modulationType = "-2";
        transmissionMode = -2;
        numberLayers = -2;
        cellId = -2;
        pci = -2;
        tac = -2;
        lac = -2;
        rsrp = -999;
        rsrq = -999;
        rssi = -999;
        rscp = -999;
        sinr = -999;
        csiRsrp = -999;
        csiRsrq = -999;
        csiRssi = -999;
        csiSinr = -999;
    }

    /**
     * Omits the four CSI values and sets them to -999, the same as the no-argument constructor.
     */
    public DlCarrierLog(String techType, String bandNumber, int arfcn, float bandWidth,
                        int isPrimary, int isEndcAnchor, String modulationType, int transmissionMode,
                        int numberLayers, long cellId, int pci, int tac, int lac, float rsrp,
                        float rsrq, float rssi, float rscp, float sinr) {
        this.techType = techType;
        this.bandNumber = bandNumber;
        this.arfcn = arfcn;
        this.bandWidth = bandWidth;
        this.isPrimary = isPrimary;
        this.isEndcAnchor = isEndcAnchor;
        this.modulationType = modulationType;
        this.transmissionMode = transmissionMode;
        this.numberLayers = numberLayers;
        this.cellId = cellId;
        this.pci = pci;
        this.tac = tac;
        this.lac = lac;
        this.rsrp = rsrp;
        this.rsrq = rsrq;
        this.rssi = rssi;
        this.rscp = rscp;
        this.sinr = sinr;
        this.csiRsrp = -999;
        this.csiRsrq = -999;
        this.csiRssi = -999;
        this.csiSinr = -999;
    }

    /**
     * Sets all 22 fields directly from the arguments, with no mapping or prefixing.
     */
    public DlCarrierLog(String techType, String bandNumber, int arfcn, float bandWidth, int
            isPrimary, int isEndcAnchor, String modulationType, int transmissionMode, int
            numberLayers, long cellId, int pci, int tac, int lac, float rsrp, float rsrq, float
            rssi, float rscp, float sinr, float csiRsrp, float csiRsrq, float csiRssi, float csiSinr) {
        this.techType = techType;
        this.bandNumber = bandNumber;
        this.arfcn = arfcn;
        this.bandWidth = bandWidth;
        this.isPrimary = isPrimary;
        this.isEndcAnchor = isEndcAnchor;
        this.modulationType = modulationType;
        this.transmissionMode = transmissionMode;
        this.numberLayers = numberLayers;
        this.cellId = cellId;
        this.pci = pci;
        this.tac = tac;
        this.lac = lac;
        this.rsrp = rsrp;
        this.rsrq = rsrq;
        this.rssi = rssi;
        this.rscp = rscp;
        this.sinr = sinr;
        this.csiRsrp = csiRsrp;
        this.csiRsrq = csiRsrq;
        this.csiRssi = csiRssi;
        this.csiSinr = csiSinr;
    }

    /**
     * The read order mirrors writeToParcel field for field. Reordering either side alone
     * misassigns values. Two same-typed fields would silently swap, and a type mismatch shifts
     * every later read.
     */
    protected DlCarrierLog(Parcel in) {
        techType = in.readString();
        bandNumber = in.readString();
        arfcn = in.readInt();
        bandWidth = in.readFloat();
        isPrimary = in.readInt();
        isEndcAnchor = in.readInt();
        modulationType = in.readString();
        transmissionMode = in.readInt();
        numberLayers = in.readInt();
        // Read as a long to match writeLong. Reading an int here would desynchronize the rest of
        // the parcel.
        cellId = in.readLong();
        pci = in.readInt();
        tac = in.readInt();
        lac = in.readInt();
        rsrp = in.readFloat();
        rsrq = in.readFloat();
        rssi = in.readFloat();
        rscp = in.readFloat();
        sinr = in.readFloat();
        csiRsrp = in.readFloat();
        csiRsrq = in.readFloat();
        csiRssi = in.readFloat();
        csiSinr = in.readFloat();
    }

    @Override
    public String toString() {
        // Labels every field, including the CSI values, in declaration order, separated by ", ".
        return "techType = " + techType + ", bandNumber = " + bandNumber + ", arfcn = " + arfcn +
                ", bandWidth = " + bandWidth + ", isPrimary = " + isPrimary + ", isEndcAnchor = "
                + isEndcAnchor + ", modulationType = " + modulationType + ", transmissionMode = "
                + transmissionMode + ", numberLayers = " + numberLayers + ", cellId = " + cellId + "" +
                ", pci = " + pci + ", tac = " + tac + ", lac = " + lac + ", rsrp = " + rsrp + ", " +
                "rsrq = " + rsrq + ", rssi = " + rssi + ", rscp = " + rscp + ", sinr = " + sinr +
                ", csiRsrp = " + csiRsrp + ", csiRsrq = " + csiRsrq + ", csiRssi = " + csiRssi +
                ", csiSinr = " + csiSinr;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel accepts a null string here, and readString gives null back on the other side.
        dest.writeString(techType);
        dest.writeString(bandNumber);
        dest.writeInt(arfcn);
        dest.writeFloat(bandWidth);
        dest.writeInt(isPrimary);
        dest.writeInt(isEndcAnchor);
        dest.writeString(modulationType);
        dest.writeInt(transmissionMode);
        dest.writeInt(numberLayers);
        dest.writeLong(cellId);
        dest.writeInt(pci);
        dest.writeInt(tac);
        dest.writeInt(lac);
        dest.writeFloat(rsrp);
        dest.writeFloat(rsrq);
        dest.writeFloat(rssi);
        dest.writeFloat(rscp);
        dest.writeFloat(sinr);
        dest.writeFloat(csiRsrp);
        dest.writeFloat(csiRsrq);
        dest.writeFloat(csiRssi);
        dest.writeFloat(csiSinr);
    }

    public void setTechType(int type) {
        // An int argument binds to this overload and is mapped. A String argument goes to
        // setTechType(String) and is stored as given.
        this.techType = OPDataMetricsUtil.techTypeToEcho(type);
    }

    public void setBandNumber(int type, String num) {
        // type 6 is NR; NR bands carry an "n" prefix
        if (type == 6) {
            // Example: type 6 with "78" stores "n78", while type 3 with "3" stores "3". A null num
            // with type 6 gives "nnull".
            this.bandNumber = "n" + num;
        } else {
            this.bandNumber = num;
        }
    }

    public void setBandWidth(int width) {
        // An int argument binds here and is mapped, while a float argument reaches
        // setBandWidth(float) unconverted. Casting an int to float therefore skips the mapping.
        this.bandWidth = OPDataMetricsUtil.bandWidthToEcho(width);
    }

    public void setModulationType(int type) {
        // Mapped from the int code. A String argument goes to the raw overload instead.
        this.modulationType = OPDataMetricsUtil.modulationTypeToEcho(type);
    }

    /**
     * Returns 22 entries in field order. String fields are added as they are, so a null stays
     * null, and floats render like "-999.0".
     */
    public List<String> toStringList() {
        List<String> list = new ArrayList<>();
        list.add(techType);
        list.add(bandNumber);
        list.add(String.valueOf(arfcn));
        list.add(String.valueOf(bandWidth));
        list.add(String.valueOf(isPrimary));
        list.add(String.valueOf(isEndcAnchor));
        list.add(modulationType);
        list.add(String.valueOf(transmissionMode));
        list.add(String.valueOf(numberLayers));
        list.add(String.valueOf(cellId));
        list.add(String.valueOf(pci));
        list.add(String.valueOf(tac));
        list.add(String.valueOf(lac));
        list.add(String.valueOf(rsrp));
        list.add(String.valueOf(rsrq));
        list.add(String.valueOf(rssi));
        list.add(String.valueOf(rscp));
        list.add(String.valueOf(sinr));
        list.add(String.valueOf(csiRsrp));
        list.add(String.valueOf(csiRsrq));
        list.add(String.valueOf(csiRssi));
        list.add(String.valueOf(csiSinr));
        return list;
    }

    /**
     * Used by the Parcelable framework to rebuild objects through the Parcel constructor,
     * including arrays of them via newArray.
     */
    public static final Creator<DlCarrierLog> CREATOR = new Creator<DlCarrierLog>() {
        @Override
        public DlCarrierLog createFromParcel(Parcel in) {
            return new DlCarrierLog(in);
        }

        @Override
        public DlCarrierLog[] newArray(int size) {
            return new DlCarrierLog[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    public int getArfcn() {
        return arfcn;
    }

    public String getBandNumber() {
        return bandNumber;
    }

    public float getBandWidth() {
        return bandWidth;
    }

    public long getCellId() {
        return cellId;
    }

    public float getCsiRsrp() {
        return csiRsrp;
    }

    public float getCsiRsrq() {
        return csiRsrq;
    }

    public float getCsiRssi() {
        return csiRssi;
    }

    public float getCsiSinr() {
        return csiSinr;
    }

    public int getIsEndcAnchor() {
        return isEndcAnchor;
    }

    public int getIsPrimary() {
        return isPrimary;
    }

    public int getLac() {
        return lac;
    }

    public String getModulationType() {
        return modulationType;
    }

    public int getNumberLayers() {
        return numberLayers;
    }

    public int getPci() {
        return pci;
    }

    public float getRscp() {
        return rscp;
    }

    public float getRsrp() {
        return rsrp;
    }

    public float getRsrq() {
        return rsrq;
    }

    public float getRssi() {
        return rssi;
    }

    public float getSinr() {
        return sinr;
    }

    public int getTac() {
        return tac;
    }

    public String getTechType() {
        return techType;
    }

    public int getTransmissionMode() {
        return transmissionMode;
    }

    public void setArfcn(int arfcn) {
        this.arfcn = arfcn;
    }

    public void setBandNumber(String bandNumber) {
        // Stores the text exactly as given, with no "n" prefix regardless of technology.
        this.bandNumber = bandNumber;
    }

    public void setBandWidth(float bandWidth) {
        this.bandWidth = bandWidth;
    }

    public void setCellId(long cellId) {
        this.cellId = cellId;
    }

    public void setIsEndcAnchor(int isEndcAnchor) {
        this.isEndcAnchor = isEndcAnchor;
    }

    public void setIsPrimary(int isPrimary) {
        this.isPrimary = isPrimary;
    }

    public void setLac(int lac) {
        this.lac = lac;
    }

    public void setModulationType(String modulationType) {
        this.modulationType = modulationType;
    }

    public void setNumberLayers(int numberLayers) {
        this.numberLayers = numberLayers;
    }

    public void setPci(int pci) {
        this.pci = pci;
    }

    public void setRscp(float rscp) {
        this.rscp = rscp;
    }

    public void setRsrp(float rsrp) {
        this.rsrp = rsrp;
    }

    public void setRsrq(float rsrq) {
        this.rsrq = rsrq;
    }

    public void setRssi(float rssi) {
        this.rssi = rssi;
    }

    public void setSinr(float sinr) {
        this.sinr = sinr;
    }

    public void setTac(int tac) {
        this.tac = tac;
    }

    public void setTechType(String techType) {
        // Stores the text unchanged, in contrast to setTechType(int), which maps a code.
        this.techType = techType;
    }

    public void setTransmissionMode(int transmissionMode) {
        this.transmissionMode = transmissionMode;
    }
}
