package com.oplus.engineermode.aidl.camera;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Result of the camera app's device detection, passed through ICameraDetectCallback. Each map is
 * keyed by the detect item's id, the item's index as a decimal string ("0", "1", ...): its title,
 * whether it passed, and its feature value (empty when the item has none).
 */
public class ICameraStateResult implements Parcelable {
    private final HashMap<String, String> mTitles = new HashMap<>();
    private final HashMap<String, Boolean> mStateResults = new HashMap<>();
    private final HashMap<String, String> mFeatures = new HashMap<>();

    public ICameraStateResult() {
    }

    protected ICameraStateResult(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            String id = in.readString();
            mTitles.put(id, in.readString());
            mStateResults.put(id, in.readInt() != 0);
            mFeatures.put(id, in.readString());
        }
    }

    public static final Creator<ICameraStateResult> CREATOR = new Creator<ICameraStateResult>() {
        @Override
        public ICameraStateResult createFromParcel(Parcel in) {
            return new ICameraStateResult(in);
        }

        @Override
        public ICameraStateResult[] newArray(int size) {
            return new ICameraStateResult[size];
        }
    };

    public boolean isEmpty() {
        return mStateResults.isEmpty();
    }

    public HashMap<String, String> getTitles() {
        return mTitles;
    }

    public HashMap<String, Boolean> getStateResults() {
        return mStateResults;
    }

    public HashMap<String, String> getFeatures() {
        return mFeatures;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mStateResults.size());
        for (String id : mStateResults.keySet()) {
            dest.writeString(id);
            dest.writeString(mTitles.get(id));
            dest.writeInt(Boolean.TRUE.equals(mStateResults.get(id)) ? 1 : 0);
            dest.writeString(mFeatures.get(id));
        }
    }
}
