/*
 * Holds one JSON-mapped command: an index, a command name and an optional map of named parameters,
 * which Gson reads and writes under the keys index, command and paras. appendParameter adds
 * parameters, and the typed query methods read them through queryParameter. When the key is
 * missing or the value has the wrong type, a query returns a default or null. getCommandType maps
 * the name onto CommonCommandType, and subclasses add request and response fields.
 */
package com.oplus.engineermode.ofcp.data;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.ofcp.constants.CommonCommandType;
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

    public void appendParameter(String key, Object value) {
        // Null or empty keys are dropped silently; a repeated key replaces the earlier value.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (mParameters == null) {
            mParameters = new HashMap<>();
        }
        mParameters.put(key, value);
    }

    public boolean containParameter(String key) {
        if (mParameters == null || key == null) {
            return false;
        }
        return mParameters.containsKey(key);
    }

    private Object queryParameter(String key) {
        if (mParameters == null || key == null) {
            return null;
        }
        // Matches keys with equals, so a key stored with a null value gives null, just as a
        // missing key does.
        for (Map.Entry<String, Object> entry : mParameters.entrySet()) {
            if (key.equals(entry.getKey())) {
                return entry.getValue();
            }
        }
        return null;
    }

    public int queryIntParameter(String key, int defValue) {
        Object value = queryParameter(key);
        // Gson reads untyped JSON numbers as Double, so only Double counts here. For example, 2.5
        // rounds to 3 and 2.4 to 2, while a string "5" gives defValue. Values outside the int
        // range wrap when narrowed.
        if (value instanceof Double) {
            double original = (double) value;
            long roundedValue = Math.round(original);
            return (int) roundedValue;
        } else {
            return defValue;
        }
    }

    public String queryStringParameter(String key) {
        Object value = queryParameter(key);
        if (value instanceof String) {
            return (String) value;
        } else {
            return null;
        }
    }

    public Float queryFloatParameter(String key, Float defValue) {
        Object value = queryParameter(key);
        // Also Double-based: 1.25 comes back as 1.25f, and any non-Double value as defValue.
        if (value instanceof Double) {
            return ((Double) value).floatValue();
        } else {
            return defValue;
        }
    }

    public Byte queryByteParameter(String key, Byte defValue) {
        Object value = queryParameter(key);
        if (value instanceof Byte) {
            return ((Byte) value).byteValue();
        } else {
            return defValue;
        }
    }

    /** get CommonCommandType. */
    public CommonCommandType getCommandType() {
        if (!TextUtils.isEmpty(mCommand)) {
            try {
                // valueOf needs the exact constant name, so a name such as "mmi_request" is logged
                // and falls through to UNKNOWN_COMMAND_TYPE.
                return CommonCommandType
                        .valueOf(mCommand);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        return CommonCommandType.UNKNOWN_COMMAND_TYPE;
    }

    @Override
    public String toString() {
        return "CommonCommand{"
                + "mIndex=" + mIndex
                + ", mCommand=" + mCommand
                + ", mParameters=" + mParameters
                + '}';
    }

    public String toGson() {
        // Gson omits null fields by default, so a command without parameters has no paras key;
        // subclass fields are written as well.
        return new GsonBuilder().create().toJson(this);
    }

    public String getCommand() {
        return mCommand;
    }

    public int getIndex() {
        return mIndex;
    }

    public Map<String, Object> getParameters() {
        return mParameters;
    }

    public void setParameters(Map<String, Object> parameters) {
        this.mParameters = parameters;
    }
}
