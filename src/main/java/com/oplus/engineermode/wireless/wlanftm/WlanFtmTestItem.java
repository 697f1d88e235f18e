/*
 * Describes one test case read from the JSON config: title, channel, type, a parameter map, a
 * disable flag and a frame count. It can turn its parameters into a command line that starts with
 * a tool path, chosen by the board platform flag.
 */
package com.oplus.engineermode.wireless.wlanftm;

import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.util.ProjectFeatureOptions;

import java.util.Map;
import java.util.Set;

public class WlanFtmTestItem {
    @SerializedName(value = "title")
    private String mTitle;
    @SerializedName(value = "channel")
    private String mChannel;
    @SerializedName(value = "type")
    private String mType;
    @SerializedName(value = "parameter")
    private Map<String, String> mParameter;
    @SerializedName(value = "disable")
    private boolean mDisable;
    @SerializedName(value = "frame")
    private int mFrame;

    public String getTitle() {
        return mTitle;
    }

    public String getChannel() {
        return mChannel;
    }

    public String getType() {
        return mType;
    }

    public Map<String, String> getParameter() {
        return mParameter;
    }

    public boolean isDisable() {
        return mDisable;
    }

    public int getFrame() {
        return mFrame;
    }

    /**
     * Appends the tool path, then each key and value with a space before each, in the map's
     * iteration order. For example, {a=1, b=2} on a non-MTK board gives "/vendor/bin/myftm a 1 b
     * 2". A null or empty map gives an empty string, not the bare tool path.
     */
    public String getFullCommand() {
        StringBuilder stringBuilder = new StringBuilder();
        if (mParameter != null && !mParameter.isEmpty()) {
            Set<Map.Entry<String, String>> set = mParameter.entrySet();
            if (ProjectFeatureOptions.CURRENT_BOARD_PLATFORM_MTK) {
                stringBuilder.append("/odm/bin/mtkftm");
            } else {
                stringBuilder.append("/vendor/bin/myftm");
            }
            for (Map.Entry<String, String> entry : set) {
                String key = entry.getKey();
                String value = entry.getValue();
                stringBuilder.append(" ").append(key).append(" ").append(value);
            }
        }
        // Trim removes the trailing space that is left when the last value is empty.
        return stringBuilder.toString().trim();
    }

    @Override
    public String toString() {
        // mParameter is printed as the built command line, not as the raw map.
        return "WlanFtmTestItem{" + "mTitle='" + mTitle + '\'' + ", mChannel='" + mChannel + '\'' + ", mType='" + mType
                + '\'' + ", mParameter=" + getFullCommand() + ", mDisable=" + mDisable + ", mFrame=" + mFrame + '}';
    }
}
