/*
 * Holds a fixed 72-char NAI buffer with its used length plus seven int settings, and moves them
 * through a Parcel. The parcel layout is the full char buffer first, then the ints in
 * constructor-argument order. The reading constructor must consume them in that same order. All
 * values are private and exposed only through getters.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class MipProfileInfo implements Parcelable {
    private static final int MAX_NAI_LEN = 72;
    public static final Parcelable.Creator<MipProfileInfo> CREATOR = new Parcelable.Creator<MipProfileInfo>() {
        @Override // android.os.Parcelable.Creator
        public MipProfileInfo createFromParcel(Parcel source) {
            return new MipProfileInfo(source);
        }

        @Override // android.os.Parcelable.Creator
        public MipProfileInfo[] newArray(int size) {
            return new MipProfileInfo[size];
        }
    };
    private int mHomeAddress;
    private int mHomeAgentPriv;
    private int mHomeAgentSec;
    private int mMnAaaSpi;
    private int mMnHaSpi;
    /**
     * The buffer length stays at 72 because the field is never reassigned; unused slots hold '\0'.
     */
    private char[] mNai = new char[72];
    private int mNaiLength;
    private int mRevTunPref;

    /**
     * Copies the first naiLength chars into the fixed buffer. A naiLength above 72, or above
     * nai.length, throws ArrayIndexOutOfBoundsException. A negative value copies nothing but is
     * still stored as the length.
     */
    public MipProfileInfo(char[] nai, int naiLength, int revTunPref, int mnHaSpi, int mnAaaSpi, int homeAddress, int homeAgentPriv, int homeAgentSec) {
        for (int i = 0; i < naiLength; i++) {
            this.mNai[i] = nai[i];
        }
        this.mNaiLength = naiLength;
        this.mRevTunPref = revTunPref;
        this.mMnHaSpi = mnHaSpi;
        this.mMnAaaSpi = mnAaaSpi;
        this.mHomeAddress = homeAddress;
        this.mHomeAgentPriv = homeAgentPriv;
        this.mHomeAgentSec = homeAgentSec;
    }

    protected MipProfileInfo(Parcel in) {
        // Parcel.readCharArray fills the existing 72-char buffer and throws if the stored array
        // length differs. A parcel from writeToParcel always matches, since it sends the full
        // buffer.
        in.readCharArray(this.mNai);
        this.mNaiLength = in.readInt();
        this.mRevTunPref = in.readInt();
        this.mMnHaSpi = in.readInt();
        this.mMnAaaSpi = in.readInt();
        this.mHomeAddress = in.readInt();
        this.mHomeAgentPriv = in.readInt();
        this.mHomeAgentSec = in.readInt();
    }

    public String toString() {
        // Prints all 72 buffer slots, not only the first mNaiLength.
        return "mNai: " + Arrays.toString(this.mNai) + "mNaiLength: " + this.mNaiLength + "mRevTunPref: " + this.mRevTunPref + ", mMnHaSpi: " + this.mMnHaSpi + ", mMnAaaSpi: " + this.mMnAaaSpi + ", mHomeAddress: " + this.mHomeAddress + ", mHomeAgentPriv: " + this.mHomeAgentPriv + ", mHomeAgentSec: " + this.mHomeAgentSec;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        // Sends the entire buffer with its length prefix; which part is meaningful is recovered
        // only from mNaiLength, written next.
        dest.writeCharArray(this.mNai);
        dest.writeInt(this.mNaiLength);
        dest.writeInt(this.mRevTunPref);
        dest.writeInt(this.mMnHaSpi);
        dest.writeInt(this.mMnAaaSpi);
        dest.writeInt(this.mHomeAddress);
        dest.writeInt(this.mHomeAgentPriv);
        dest.writeInt(this.mHomeAgentSec);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public int getHomeAddress() {
        return this.mHomeAddress;
    }

    public int getHomeAgentPriv() {
        return this.mHomeAgentPriv;
    }

    public int getHomeAgentSec() {
        return this.mHomeAgentSec;
    }

    public int getMnAaaSpi() {
        return this.mMnAaaSpi;
    }

    public int getMnHaSpi() {
        return this.mMnHaSpi;
    }

    /**
     * Returns the internal buffer itself, so writing into it changes this object.
     */
    public char[] getNai() {
        return this.mNai;
    }

    public int getNaiLength() {
        return this.mNaiLength;
    }

    public int getRevTunPref() {
        return this.mRevTunPref;
    }
}
