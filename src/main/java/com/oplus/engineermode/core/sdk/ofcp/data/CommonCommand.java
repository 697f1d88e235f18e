/*
 * Models an indexed, named command with a loosely typed parameter map, which Gson serializes under
 * the keys index, command and paras. Parameters are added one at a time through appendParameter or
 * replaced all at once through setParameters. The typed query methods read them back and return a
 * default or null when the key is absent or the value has another runtime type. Those readers
 * expect the value shapes that Gson's default parsing into a Map<String, Object> produces, where
 * numbers arrive as Double. getCommandType turns the command string into a CommonCommandType.
 */
package com.oplus.engineermode.core.sdk.ofcp.data;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.core.sdk.ofcp.constants.CommonCommandType;
import com.oplus.engineermode.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class CommonCommand {
    private static final String TAG = "CommonCommand";

    @SerializedName("index")
    protected int mIndex;

    @SerializedName("command")
    protected String mCommand;

    @SerializedName("paras")
    protected Map<String, Object> mParameters;

    public CommonCommand(int index, String command) {
        mIndex = index;
        mCommand = command;
    }

    /**
     * A null or empty key is dropped silently, a repeated key overwrites the earlier value, and a
     * null value is stored as is.
     */
    public void appendParameter(String key, Object value) {
        if (!TextUtils.isEmpty(key)) {
            if (mParameters == null) {
                mParameters = new HashMap<>();
            }
            mParameters.put(key, value);
        }
    }

    public boolean containParameter(String key) {
        if (mParameters == null || key == null) {
            return false;
        }

        return mParameters.containsKey(key);
    }

    /**
     * Walks the entries and compares keys with equals; it returns null both for a missing key and
     * for a key mapped to null.
     */
    private Object queryParameter(String key) {
        if (mParameters == null || key == null) {
            return null;
        }

        for (Map.Entry<String, Object> entry : mParameters.entrySet()) {
            if (key.equals(entry.getKey())) {
                return entry.getValue();
            }
        }

        return null;
    }

    /**
     * 参数不存在或不是数值时返回默认值
     */
    public int queryIntParameter(String key, int defaultValue) {
        Object obj = queryParameter(key);
        // Only a Double is accepted, so an Integer added through appendParameter gives the
        // default. Math.round rounds half up, so 2.5 gives 3 and -2.5 gives -2, and the long
        // result is then cast to int.
        if (obj instanceof Double) {
            return (int) Math.round((Double) obj);
        }
        return defaultValue;
    }

    public String queryStringParameter(String key) {
        Object obj = queryParameter(key);
        if (obj instanceof String) {
            return (String) obj;
        }
        return null;
    }

    /**
     * Like the int reader, it accepts only a Double and narrows it to float, which keeps about
     * seven significant digits.
     */
    public Float queryFloatParameter(String key, Float defaultValue) {
        Object obj = queryParameter(key);
        if (obj instanceof Double) {
            return ((Double) obj).floatValue();
        }
        return defaultValue;
    }


    /**
     * Accepts only a Byte instance; a number parsed from JSON as a Double does not match, and the
     * default comes back.
     */
    public Byte queryByteParameter(String key, Byte defaultValue) {
        Object obj = queryParameter(key);
        if (obj instanceof Byte) {
            return (Byte) obj;
        }
        return defaultValue;
    }

    /**
     * valueOf is case sensitive and needs the exact constant name, for example "MMI_REQUEST". An
     * empty or null name gives UNKNOWN_COMMAND_TYPE without logging, and an unmatched name gives
     * it after logging the exception message.
     */
    public CommonCommandType getCommandType() {
        if (!TextUtils.isEmpty(mCommand)) {
            try {
                return CommonCommandType.valueOf(mCommand);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, e.getMessage());
            }
        }

        return CommonCommandType.UNKNOWN_COMMAND_TYPE;
    }

    @Override
    public String toString() {
        return "CommonCommand{" +
                "mIndex=" + mIndex +
                ", mCommand=" + mCommand +
                ", mParameters=" + mParameters +
                '}';
    }

    /**
     * Gson serializes the runtime class, so subclass fields such as mmi_cmd and result are
     * included, while transient fields are skipped.
     */
    public String toGson() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }

    public String getCommand() {
        return mCommand;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Returns the field itself, so changes made through it alter this command; it is null until a
     * parameter is added or set.
     */
    public Map<String, Object> getParameters() {
        return mParameters;
    }

    public void setParameters(Map<String, Object> parameters) {
        mParameters = parameters;
    }
}
