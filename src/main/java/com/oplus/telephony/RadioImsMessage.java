/*
 * Represents one IMS SIP message event (messageId, direction, sdpPresense, responseCode, the SIP
 * call id and the message text) and carries it across processes as a Parcel. Four ints are written
 * first, then the two strings, and the protected Parcel constructor reads them back in that order.
 * toString prints only the lengths of the two strings, never their text.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioImsMessage implements Parcelable {
    public static final Parcelable.Creator<RadioImsMessage> CREATOR = new Parcelable.Creator<RadioImsMessage>() {

        @Override // android.os.Parcelable.Creator
        public RadioImsMessage createFromParcel(Parcel in) {
            return new RadioImsMessage(in);
        }

        @Override // android.os.Parcelable.Creator
        public RadioImsMessage[] newArray(int size) {
            return new RadioImsMessage[size];
        }
    };
    public int direction;
    public int messageId;
    public int responseCode;
    public int sdpPresense;
    /**
     * Either string may be null; Parcel.writeString and readString carry null through, and
     * toString prints "null" for it.
     */
    public String sipCallId;
    public String sipMessage;

    public RadioImsMessage(int messageId, int direction, int sdpPresense, int responseCode, String sipCallId, String sipMessage) {
        this.messageId = messageId;
        this.direction = direction;
        this.sdpPresense = sdpPresense;
        this.responseCode = responseCode;
        this.sipCallId = sipCallId;
        this.sipMessage = sipMessage;
    }

    /**
     * Mirror of writeToParcel: four ints, then sipCallId and sipMessage, read in the order they
     * were written.
     */
    protected RadioImsMessage(Parcel in) {
        this.messageId = in.readInt();
        this.direction = in.readInt();
        this.sdpPresense = in.readInt();
        this.responseCode = in.readInt();
        this.sipCallId = in.readString();
        this.sipMessage = in.readString();
    }

    /**
     * Prints each string's length, or "null" when it is absent; with sipCallId = "abcd" and
     * sipMessage = null the output ends with "sipCallId = 4, sipMessage = null }".
     */
    public String toString() {
        String prefix = "RadioImsMessage{ messageId = " + this.messageId + ", direction = " + this.direction + ", sdpPresense = " + this.sdpPresense + ", responseCode = " + this.responseCode + ", sipCallId = " + (this.sipCallId != null ? Integer.valueOf(this.sipCallId.length()) : "null") + ", sipMessage = ";
        String message = this.sipMessage;
        return prefix + (message != null ? Integer.valueOf(message.length()) : "null") + " }";
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.messageId);
        dest.writeInt(this.direction);
        dest.writeInt(this.sdpPresense);
        dest.writeInt(this.responseCode);
        dest.writeString(this.sipCallId);
        dest.writeString(this.sipMessage);
    }
}
