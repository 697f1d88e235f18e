/*
 * Holds one transmit test request: technology and channel-type codes, band, antenna, power and an
 * on/off flag. It is passed through a Parcel and also read from JSON by RadioFrequencyTool. Lookup
 * maps turn the codes into short labels for display.
 */
package com.oplus.engineermode.anti.bandsetting.rftoolkit;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class TxParam implements Parcelable {
    /**
     * -1 marks a value as unset. For power, it makes RadioFrequencyTool use the transmit call
     * without a power argument. Channel type defaults to middle.
     */
    private int mTeck = -1;
    private int mBand = -1;
    private int mAntenna = -1;
    private int mChannelType = ChannelType.M.value;
    private int mPower = -1;
    private boolean mbOnOff = false;

    /**
     * Only L, M and H have labels, so UNKNOWN and any other code map to null.
     */
    private static HashMap<Integer, String> mChannelTypeMap = new HashMap<Integer, String>() {
        {
            put(ChannelType.L.value, "L");
            put(ChannelType.M.value, "M");
            put(ChannelType.H.value, "H");
        }
    };

    private static HashMap<Integer, String> mTechInfoMap = new HashMap<Integer, String>() {
        {
            put(Tech.GSM.value, "GSM");
            put(Tech.CDMA.value, "CDMA");
            put(Tech.WCDMA.value, "WCDMA");
            put(Tech.TDSCDMA.value, "TDSCDMA");
            put(Tech.LTE.value, "LTE");
            put(Tech.NR.value, "NR");
            put(Tech.CDMA_1XEVDO.value, "CDMA_1XEVDO");
        }
    };

    public TxParam() {
    }

    public TxParam(int teck, int band, int antenna, int channelType, int power, boolean onoff) {
        mTeck = teck;
        mBand = band;
        mAntenna = antenna;
        mChannelType = channelType;
        mPower = power;
        mbOnOff = onoff;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other misassigns values.
     */
    protected TxParam(Parcel in) {
        mTeck = in.readInt();
        mBand = in.readInt();
        mAntenna = in.readInt();
        mChannelType = in.readInt();
        mPower = in.readInt();
        mbOnOff = in.readByte() != 0;
    }

    public static final Creator<TxParam> CREATOR = new Creator<TxParam>() {
        @Override
        public TxParam createFromParcel(Parcel in) {
            return new TxParam(in);
        }

        @Override
        public TxParam[] newArray(int size) {
            return new TxParam[size];
        }
    };

    public void setTeck(int teck) {
        mTeck = teck;
    }

    public void setBand(int band) {
        mBand = band;
    }

    public void setAntenna(int antenna) {
        mAntenna = antenna;
    }

    public void setChannelType(int channelType) {
        mChannelType = channelType;
    }

    public void setPower(int power) {
        mPower = power;
    }

    public void setOnOff(boolean onOff) {
        mbOnOff = onOff;
    }

    public int getTeck() {
        return mTeck;
    }

    public int getBand() {
        return mBand;
    }

    public int getAntenna() {
        return mAntenna;
    }

    public int getChannelType() {
        return mChannelType;
    }

    /**
     * Joins labels and numbers, e.g. tech 4, band 3, antenna 0, channel 1 and power 20 give "LTE 3
     * Antenna: 0 ChannelType: M Power: 20". An unmapped code prints as null.
     */
    public String getTxParamInfo() {
        String sTech = getTechInfo();
        String sChannelType = getChannelTypeInfo();
        String sBand = " " + mBand;
        String sAntenna = " Antenna: " + mAntenna;
        String sChannelType_ = " ChannelType: " + sChannelType;
        String sPower = " Power: " + mPower;
        return sTech + sBand + sAntenna + sChannelType_ + sPower;
    }

    public String getChannelTypeInfo() {
        return mChannelTypeMap.get(mChannelType);
    }

    /**
     * Returns null for codes without a label, such as the default -1 or UNKNOWN's 99.
     */
    public String getTechInfo() {
        return mTechInfoMap.get(mTeck);
    }

    public int getPower() {
        return mPower;
    }

    public boolean getOnOff() {
        return mbOnOff;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTeck);
        dest.writeInt(mBand);
        dest.writeInt(mAntenna);
        dest.writeInt(mChannelType);
        dest.writeInt(mPower);
        dest.writeByte((byte) (mbOnOff ? 1 : 0));
    }
}
