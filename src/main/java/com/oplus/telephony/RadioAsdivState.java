/*
 * Parcelable snapshot of three int arrays (rat, sub, position) and a separate length count. The
 * array constructor copies each input and stores null for an empty one. writeToParcel sends each
 * array as a size followed by its contents, and the Parcel constructor reads them back through
 * readSizedIntArray, which rejects a mismatched size. A null array therefore comes back from a
 * parcel as an empty array. toString skips null and empty arrays alike.
 */
package com.oplus.telephony;

import android.os.Parcel;
import android.os.Parcelable;

public class RadioAsdivState implements Parcelable {
    /**
     * Most entries toString prints for each array.
     */
    public static final int ASDIV_STATE_MAX = 100;

    public int[] rat;
    public int[] sub;
    public int[] position;
    /**
     * Taken as given; no code ties it to any array's length.
     */
    public int length;

    public RadioAsdivState(int[] rats, int[] subs, int[] positions, int len) {
        // Copying means later changes to the caller's array do not reach this object.
        if (rats.length > 0) {
            rat = new int[rats.length];
            for (int i = 0; i < rats.length; i++) {
                rat[i] = rats[i];
            }
        } else {
            rat = null;
        }
        if (subs.length > 0) {
            sub = new int[subs.length];
            for (int i = 0; i < subs.length; i++) {
                sub[i] = subs[i];
            }
        } else {
            sub = null;
        }
        if (positions.length > 0) {
            position = new int[positions.length];
            for (int i = 0; i < positions.length; i++) {
                position[i] = positions[i];
            }
        }else {
            position = null;
        }
        length = len;
    }

    protected RadioAsdivState(Parcel in) {
        rat = readSizedIntArray(in);

        sub = readSizedIntArray(in);

        position = readSizedIntArray(in);

        length = in.readInt();
    }

    /**
     * Reads a size int, then an int array. A prefix of 2 followed by a three-element array throws.
     * So does a null array, which createIntArray returns for a stored length of -1.
     */
    private static int[] readSizedIntArray(Parcel in) {
        int size = in.readInt();
        int[] values = in.createIntArray();
        if (values == null || values.length != size) {
            throw new RuntimeException("bad array lengths");
        }
        return values;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append("RadioAsdivState{");

        // Example: rat {1, 2}, sub null, position {5} and length 3 print as RadioAsdivState{[1,
        // 2], [5], 3}. Arrays longer than ASDIV_STATE_MAX are cut after that many entries.
        if (rat != null && rat.length > 0) {
            result.append("[");
            int count = Math.min(rat.length, ASDIV_STATE_MAX);
            for (int i = 0; i < count; i++) {
                result.append(rat[i]);
                if (i < count - 1) result.append(", ");
            }
            result.append("], ");
        }
        if (sub != null && sub.length > 0) {
            result.append("[");
            int count = Math.min(sub.length, ASDIV_STATE_MAX);
            for (int i = 0; i < count; i++) {
                result.append(sub[i]);
                if (i < count - 1) result.append(", ");
            }
            result.append("], ");
        }
        if (position != null && position.length > 0) {
            result.append("[");
            int count = Math.min(position.length, ASDIV_STATE_MAX);
            for (int i = 0; i < count; i++) {
                result.append(position[i]);
                if (i < count - 1) result.append(", ");
            }
            result.append("], ");
        }
        result.append(length + "}");

        return result.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rat == null ? 0 : rat.length);
        // An empty array stands in for null because writeIntArray(null) writes -1. That would make
        // createIntArray return null and readSizedIntArray throw.
        dest.writeIntArray(rat == null ? new int[0] : rat);
        dest.writeInt(sub == null ? 0 : sub.length);
        dest.writeIntArray(sub == null ? new int[0] : sub);
        dest.writeInt(position == null ? 0 : position.length);
        dest.writeIntArray(position == null ? new int[0] : position);
        dest.writeInt(length);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RadioAsdivState> CREATOR = new Creator<RadioAsdivState>() {
        @Override
        public RadioAsdivState createFromParcel(Parcel in) {
            return new RadioAsdivState(in);
        }

        @Override
        public RadioAsdivState[] newArray(int size) {
            return new RadioAsdivState[size];
        }
    };
}
