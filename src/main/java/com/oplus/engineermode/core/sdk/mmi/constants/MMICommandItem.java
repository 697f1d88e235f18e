/*
 * Gson-mapped command entry holding a key and a hexadecimal index string under the JSON names
 * command_key and command_index. MMICommandSet parses each entry of its JSON form into this type
 * and then compares the key or the parsed index.
 */
package com.oplus.engineermode.core.sdk.mmi.constants;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.utils.Log;

public class MMICommandItem {

    private static final String TAG = "CommandInstance";

    @SerializedName("command_key")
    private String mCommandKey;
    @SerializedName("command_index")
    private String mCommandIndex;

    public String getCommandKey() {
        return mCommandKey;
    }

    /**
     * The string is read as base-16 digits with no "0x" prefix, so "400001" gives 4194305
     * (0x400001). Null, empty or non-hex text yields -1, and a parse error is only logged.
     */
    public int getCommandIndex() {
        int index = -1;
        if (!TextUtils.isEmpty(mCommandIndex)) {
            try {
                index = Integer.parseInt(mCommandIndex, 16);
            } catch (NumberFormatException e) {
                Log.d(TAG, e.getMessage());
            }
        }
        return index;
    }

    @Override
    public String toString() {
        return "CommandInstance{"
                + "mCommandKey='" + mCommandKey + '\''
                + ", mCommandIndex=" + mCommandIndex
                + '}';
    }

    /**
     * Return important information in Gson format.
     *
     * @return Gson format String
     */
    public String toGson() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setPrettyPrinting();
        Gson gson = gsonBuilder.create();
        return gson.toJson(this);
    }
}
