package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Objects;

/**
 * <p>
 * CellInfo represents the cell information that CyberSense get.
 * </p>
 * <p>
 * the mRat of CyberSenseCellInfo represents the network:
 * <ul>
 * <li>RAT_UNKNOWN: unknown network</li>
 * <li>RAT_LTE: LTE network</li>
 * <li>RAT_NR: NR network</li>
 * <li>RAT_WIFI: Wi-Fi network</li>
 * </ul>
 * </p>
 * <p>
 * the mTimeStamp represents when the cell information is found.
 * </p>
 * <p>
 * the mDoppler represents the doppler offset of the cell.
 * </p>
 * <p>
 * the mBeamInfo represents the beams of the cell.
 * </p>
 **/
public class CyberSenseCellInfo implements Parcelable {

    /* Local log TAG */
    private static final String TAG = "CyberSenseCellInfo";

    /* Invalid value. */
    private static final int UNAVAILABLE = -1;

    /* Invalid value. */
    private static final long UNAVAILABLE_LONG = -1;

    /**
     * RAT codes stored in mRat. Nothing checks that mRat holds one of them.
     */
    public static final int RAT_UNKNOWN = 0;

    public static final int RAT_LTE = 1;

    public static final int RAT_NR = 2;

    public static final int RAT_WIFI = 3;

    /**
     * CyberSense Network RAT
     */
    private int mRat;

    /**
     * Cell information data timestamp
     */
    private long mTimeStamp;

    /**
     * Cell identity is kept as a long; -1 marks it unavailable.
     */
    private long mCid;

    private int mPci;

    private int mMcc;

    private int mMnc;

    private int mTac;

    private int mArfcn;

    private int mBandWidth;

    private int mRsrp;

    private int mRsrq;

    private int mRssi;

    private int mSsbIndex;

    /**
     * Int flags rather than booleans; -1 marks them unavailable after the empty constructor.
     */
    private int mCa;

    private int mNsa;

    private int mDoppler;

    /**
     * Never null after the empty or parcel constructor. The full constructor and setBeamInfo store
     * whatever they are given.
     */
    private ArrayList<CyberSenseCellBeamInfo> mBeamInfo;

    /**
     * Constructor to create an empty CyberSenseCellInfo.
     * Initialize data members to default values.
     */
    public CyberSenseCellInfo() {
        // RAT starts unknown (0), every other number starts at -1, and the beam list starts empty.
        mRat = RAT_UNKNOWN;
        mTimeStamp = UNAVAILABLE_LONG;
        mCid = UNAVAILABLE_LONG;
        mPci = UNAVAILABLE;
        mMcc = UNAVAILABLE;
        mMnc = UNAVAILABLE;
        mTac = UNAVAILABLE;
        mArfcn = UNAVAILABLE;
        mBandWidth = UNAVAILABLE;
        mRsrp = UNAVAILABLE;
        mRsrq = UNAVAILABLE;
        mRssi = UNAVAILABLE;
        mSsbIndex = UNAVAILABLE;
        mCa = UNAVAILABLE;
        mNsa = UNAVAILABLE;
        mDoppler = UNAVAILABLE;
        mBeamInfo = new ArrayList<CyberSenseCellBeamInfo>();
    }


    /**
     * The beam list is held, not copied, so later changes by the caller show here.
     */
    public CyberSenseCellInfo(int rat, long timeStamp, long cellIdentity, int pci, int mcc,
                              int mnc, int tac, int arfcn, int bandWidth, int rsrp, int rsrq, int rssi,
                              int ssbIndex, int isCa, int isNsa, int dopplerOffset,
                              ArrayList<CyberSenseCellBeamInfo> beamInfo) {
        mRat = rat;
        mTimeStamp = timeStamp;
        mCid = cellIdentity;
        mPci = pci;
        mMcc = mcc;
        mMnc = mnc;
        mTac = tac;
        mArfcn = arfcn;
        mBandWidth = bandWidth;
        mRsrp = rsrp;
        mRsrq = rsrq;
        mRssi = rssi;
        mSsbIndex = ssbIndex;
        mCa = isCa;
        mNsa = isNsa;
        mDoppler = dopplerOffset;
        mBeamInfo = beamInfo;
    }

    /**
     * Field order must match writeToParcel exactly: RAT, timestamp and cid as longs, then 14 ints,
     * then the beam list.
     */
    public CyberSenseCellInfo(Parcel in) {
        mRat = in.readInt();
        mTimeStamp = in.readLong();
        mCid = in.readLong();
        mPci = in.readInt();
        mMcc = in.readInt();
        mMnc = in.readInt();
        mTac = in.readInt();
        mArfcn = in.readInt();
        mBandWidth = in.readInt();
        mRsrp = in.readInt();
        mRsrq = in.readInt();
        mRssi = in.readInt();
        mSsbIndex = in.readInt();
        mCa = in.readInt();
        mNsa = in.readInt();
        mDoppler = in.readInt();

        // readTypedList fills the list it is given, so a fresh list is created first.
        mBeamInfo = new ArrayList<>();
        in.readTypedList(mBeamInfo, CyberSenseCellBeamInfo.CREATOR);
    }

    /**
     * CREATOR delegates here to read the parcel body.
     */
    protected static CyberSenseCellInfo createFromParcelBody(Parcel in) {
        return new CyberSenseCellInfo(in);
    }

    @Override
    public void writeToParcel(Parcel out, int type) {
        out.writeInt(mRat);
        out.writeLong(mTimeStamp);
        out.writeLong(mCid);
        out.writeInt(mPci);
        out.writeInt(mMcc);
        out.writeInt(mMnc);
        out.writeInt(mTac);
        out.writeInt(mArfcn);
        out.writeInt(mBandWidth);
        out.writeInt(mRsrp);
        out.writeInt(mRsrq);
        out.writeInt(mRssi);
        out.writeInt(mSsbIndex);
        out.writeInt(mCa);
        out.writeInt(mNsa);
        out.writeInt(mDoppler);
        // Written last; each beam adds its own three ints.
        out.writeTypedList(mBeamInfo);
    }

    public static final Creator<CyberSenseCellInfo> CREATOR = new Creator<CyberSenseCellInfo>() {
        @Override
        public CyberSenseCellInfo createFromParcel(Parcel in) {
            return CyberSenseCellInfo.createFromParcelBody(in);
        }

        @Override
        public CyberSenseCellInfo[] newArray(int size) {
            return new CyberSenseCellInfo[size];
        }
    };

    /**
     * Covers the same fields as equals, including the beam list.
     */
    @Override
    public int hashCode() {
        return Objects
                .hash(mRat, mTimeStamp, mCid, mPci, mMcc, mMnc, mTac, mArfcn, mBandWidth,
                        mRsrp, mRsrq, mRssi, mSsbIndex, mCa, mNsa, mDoppler, mBeamInfo);
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Uses instanceof, so a subclass instance can equal a base one.
        if (!(o instanceof CyberSenseCellInfo)) return false;
        CyberSenseCellInfo inst = (CyberSenseCellInfo) o;
        // Beam lists compare element by element through CyberSenseCellBeamInfo.equals, in order.
        return mRat == inst.mRat
                && mTimeStamp == inst.mTimeStamp
                && mCid == inst.mCid
                && mPci == inst.mPci
                && mMcc == inst.mMcc
                && mMnc == inst.mMnc
                && mTac == inst.mTac
                && mArfcn == inst.mArfcn
                && mBandWidth == inst.mBandWidth
                && mRsrp == inst.mRsrp
                && mRsrq == inst.mRsrq
                && mRssi == inst.mRssi
                && mSsbIndex == inst.mSsbIndex
                && mCa == inst.mCa
                && mNsa == inst.mNsa
                && mDoppler == inst.mDoppler
                && mBeamInfo.equals(inst.mBeamInfo);
    }

    /**
     * The beam list is left out of the text.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(TAG);
        sb.append(":{");
        sb.append("mRat=").append(mRat);
        sb.append(",timeStamp=").append(mTimeStamp);
        sb.append(",mCid=").append(mCid);
        sb.append(",mPci=").append(mPci);
        sb.append(",mMcc=").append(mMcc);
        sb.append(",mMnc=").append(mMnc);
        sb.append(",mTac=").append(mTac);
        sb.append(",mArfcn=").append(mArfcn);
        sb.append(",mBandWidth=").append(mBandWidth);
        sb.append(",mRsrp=").append(mRsrp);
        sb.append(",mRsrq=").append(mRsrq);
        sb.append(",mRssi=").append(mRssi);
        sb.append(",mSsbIndex=").append(mSsbIndex);
        sb.append(",isCA=").append(mCa);
        sb.append(",isNsa=").append(mNsa);
        sb.append(",dopplerOffset=").append(mDoppler);
        sb.append("}");
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get the rat of the network.
     *
     * @return int rat of network.
     */
    public int getRat() {
        return mRat;
    }

    /**
     * Get the timestamp.
     *
     * @return long timeStamp.
     */
    public long getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * Get the cid.
     *
     * @return long cid of network.
     */
    public long getCid() {
        return mCid;
    }

    /**
     * Get the ssbIndex.
     *
     * @return int ssbIndex of network.
     */
    public int getSsbIndex() {
        return mSsbIndex;
    }

    /**
     * Get the pci.
     *
     * @return int pci of network.
     */
    public int getPci() {
        return mPci;
    }

    /**
     * Get the mcc.
     *
     * @return int mcc of network.
     */
    public int getMcc() {
        return mMcc;
    }

    /**
     * Get the mnc.
     *
     * @return int mnc of network.
     */
    public int getMnc() {
        return mMnc;
    }

    /**
     * Get the tac.
     *
     * @return int tac of network.
     */
    public int getTac() {
        return mTac;
    }

    /**
     * Get the arfcn.
     *
     * @return int arfcn of network.
     */
    public int getArfcn() {
        return mArfcn;
    }

    /**
     * Get the bandWidth.
     *
     * @return int bandWidth of network.
     */
    public int getBandWidth() {
        return mBandWidth;
    }

    /**
     * Get the rsrp.
     *
     * @return int rsrp of network.
     */
    public int getRsrp() {
        return mRsrp;
    }

    /**
     * Get the rsrq.
     *
     * @return int rsrq of network.
     */
    public int getRsrq() {
        return mRsrq;
    }

    /**
     * Get the rssi.
     *
     * @return int rssi of network.
     */
    public int getRssi() {
        return mRssi;
    }

    /**
     * Get isCa.
     *
     * @return int isCa of network.
     */
    public int getIsCA() {
        return mCa;
    }

    /**
     * Get isNsa.
     *
     * @return int isNsa of LTE/NR network.
     */
    public int getIsNsa() {
        return mNsa;
    }

    /**
     * Get the doppler offset.
     *
     * @return int dopplerOffset of network.
     */
    public int getDopplerOffset() {
        return mDoppler;
    }

    /**
     * Get the beam info.
     *
     * @return beamInfo of network.
     */
    public ArrayList<CyberSenseCellBeamInfo> getBeamInfo() {
        // Returns the live list; edits change this object.
        return mBeamInfo;
    }

    /**
     * Set the rat of the network.
     *
     * @param rat of network.
     */
    public void setRat(int rat) {
        mRat = rat;
    }

    /**
     * Set the timestamp.
     *
     * @param timeStamp .
     */
    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    /**
     * Set the cid.
     *
     * @param cid of network.
     */
    public void setCid(long cid) {
        mCid = cid;
    }

    /**
     * Set the ssbIndex.
     *
     * @param ssbIndex of network.
     */
    public void setSsbIndex(int ssbIndex) {
        mSsbIndex = ssbIndex;
    }

    /**
     * Set the pci.
     *
     * @param pci of network.
     */
    public void setPci(int pci) {
        mPci = pci;
    }

    /**
     * Set the mcc.
     *
     * @param mcc of network.
     */
    public void setMcc(int mcc) {
        mMcc = mcc;
    }

    /**
     * Set the mnc.
     *
     * @param mnc of network.
     */
    public void setMnc(int mnc) {
        mMnc = mnc;
    }

    /**
     * Set the tac.
     *
     * @param tac of network.
     */
    public void setTac(int tac) {
        mTac = tac;
    }

    /**
     * Set the arfcn.
     *
     * @param arfcn of network.
     */
    public void setArfcn(int arfcn) {
        mArfcn = arfcn;
    }

    /**
     * Set the bandWidth.
     *
     * @param bandWidth of network.
     */
    public void setBandWidth(int bandWidth) {
        mBandWidth = bandWidth;
    }

    /**
     * Set the rsrp.
     *
     * @param rsrp of network.
     */
    public void setRsrp(int rsrp) {
        mRsrp = rsrp;
    }

    /**
     * Set the rsrq.
     *
     * @param rsrq of network.
     */
    public void setRsrq(int rsrq) {
        mRsrq = rsrq;
    }

    /**
     * Set the rssi.
     *
     * @param rssi of network.
     */
    public void setRssi(int rssi) {
        mRssi = rssi;
    }

    /**
     * Set isCa.
     *
     * @param isCa of network.
     */
    public void setIsCA(int isCa) {
        mCa = isCa;
    }

    /**
     * Set isNsa.
     *
     * @param isNsa of network.
     */
    public void setIsNsa(int isNsa) {
        mNsa = isNsa;
    }

    /**
     * Set the doppler offset.
     */
    public void setDopplerOffset(int dopplerOffset) {
        mDoppler = dopplerOffset;
    }

    /**
     * Set the beam info.
     */
    public void setBeamInfo(ArrayList<CyberSenseCellBeamInfo> beamInfo) {
        // Stored as given, not copied.
        mBeamInfo = beamInfo;
    }
}
