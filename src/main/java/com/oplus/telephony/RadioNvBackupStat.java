/*
 * Parcelable record of two counts, an int array, a check flag, year, month and day bytes, and a
 * version string. The constructor copies the caller's array into a new one and turns an empty
 * array into null. writeToParcel then writes null, and the Parcel constructor reads it back as
 * null, so an empty list never round-trips as an empty array. toString tolerates that null by
 * printing "[]".
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioNvBackupStat implements Parcelable {
    public boolean checkResult;
    public int backupCnt;
    public byte day;
    public byte month;
    public String nvImgVersion;
    public int totalCnt;
    public int[] unbackupItems;
    /**
     * Caps only how many unbackupItems toString prints. It does not limit how many the constructor
     * stores or the parcel carries.
     */
    public static final int UNBACKUP_ITEMS_MAX = 4;
    public byte year;

    public RadioNvBackupStat(int totalCnt, int backupCnt, int[] unbackupItems, boolean checkResult, byte year, byte month, byte day, String nvImgVersion) {
        this.totalCnt = totalCnt;
        this.backupCnt = backupCnt;
        // unbackupItems must not be null here, since its length is read before anything else.
        if (unbackupItems.length > 0) {
            this.unbackupItems = new int[unbackupItems.length];
            // Copies element by element, so later changes to the caller's array do not reach this
            // object.
            for (int i = 0; i < unbackupItems.length; i++) {
                this.unbackupItems[i] = unbackupItems[i];
            }
        } else {
            this.unbackupItems = null;
        }
        this.checkResult = checkResult;
        this.year = year;
        this.month = month;
        this.day = day;
        this.nvImgVersion = nvImgVersion;
    }

    /**
     * createIntArray reads the array at whatever length was written, or null if none was.
     */
    protected RadioNvBackupStat(Parcel in) {
        this.totalCnt = in.readInt();
        this.backupCnt = in.readInt();
        this.unbackupItems = in.createIntArray();
        this.checkResult = in.readBoolean();
        this.year = in.readByte();
        this.month = in.readByte();
        this.day = in.readByte();
        // nvImgVersion is read last, matching its last place in writeToParcel.
        this.nvImgVersion = in.readString();
    }

    /**
     * Prints at most UNBACKUP_ITEMS_MAX entries. nvImgVersion is left out.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("RadioNvBackupStat{" + this.totalCnt + ", " + this.backupCnt + ", [");
        // Example: five items {7, 8, 9, 10, 11} give n = min(4, 5) = 4, so only the first four
        // print. A null array gives n = 0 and prints "[]".
        int n = this.unbackupItems == null ? 0 : Math.min(UNBACKUP_ITEMS_MAX, this.unbackupItems.length);
        for (int i = 0; i < n; i++) {
            sb.append(this.unbackupItems[i]);
            // No comma follows the last entry: "[1, 2, 3, 4]".
            if (i < n - 1) {
                sb.append(", ");
            }
        }
        // The three bytes are widened to int, so each prints as a signed number.
        sb.append("], " + this.checkResult + ", " + ((int) this.year) + ", " + ((int) this.month) + ", " + ((int) this.day) + "}");
        return sb.toString();
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.totalCnt);
        dest.writeInt(this.backupCnt);
        // writeIntArray stores a length before the elements (-1 for null). That length is what
        // lets createIntArray rebuild the array at any size or as null.
        dest.writeIntArray(this.unbackupItems);
        dest.writeBoolean(this.checkResult);
        dest.writeByte(this.year);
        dest.writeByte(this.month);
        dest.writeByte(this.day);
        dest.writeString(this.nvImgVersion);
    }

    public static final Parcelable.Creator<RadioNvBackupStat> CREATOR = new Parcelable.Creator<RadioNvBackupStat>() {
        public RadioNvBackupStat createFromParcel(Parcel in) {
            return new RadioNvBackupStat(in);
        }

        public RadioNvBackupStat[] newArray(int size) {
            return new RadioNvBackupStat[size];
        }
    };
}
