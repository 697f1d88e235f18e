/*
 * Holds a wireless test configuration as public fields and converts it to and from a flat
 * Properties map of string keys and string values. getInstance reads each known key only when it
 * is present and turns the raw text into typed values through the private getProperty,
 * getIntProperty, getFloatProperty, getBooleanProperty and getChannelListFromProperties helpers,
 * which fall back to -1, -1.0f, false or an empty list on blank or unparsable text. toProperties
 * writes the fields back under the same keys, formatting numbers with Locale.US and joining
 * channel lists with channelListToString, so its output can be fed to getInstance again. Fields
 * that no present key sets keep Java defaults (null, 0, false), except the channel lists and the
 * IP assignment mode, which getInstance always fills.
 */
package com.oplus.engineermode.wireless;

import android.net.IpConfiguration;
import android.text.TextUtils;

import com.oplus.engineermode.utils.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

/**
 * Wireless test configuration, read from and written to {@link Properties}.
 */
public class WirelessConfig {
    private static final String TAG = "WirelessConfig";
    /**
     * Keys into the Properties map; the same constant is used for reading in getInstance and
     * writing in toProperties, so a renamed key changes both directions together.
     */
    public static final String WIRELESS_CONFIG_BSSID = "target_bssid";
    public static final String WIRELESS_CONFIG_SSID = "target_ssid";

    private static final String WIRELESS_CONFIG_SCAN_CHANNEL_2_4G = "target_channel_2_4g";
    private static final String WIRELESS_CONFIG_SCAN_CHANNEL_5G = "target_channel_5g";
    private static final String WIRELESS_CONFIG_SCAN_CHANNEL = "target_channel";
    private static final String WIRELESS_CONFIG_SECURITY = "target_security";
    private static final String WIRELESS_CONFIG_PASSWORD = "target_password";
    private static final String WIRELESS_CONFIG_AUTO_CONNECT_RSSI_LEVEL = "target_signal";
    private static final String WIRELESS_CONFIG_AUTO_DISCONNECT_RSSI_LEVEL = "target_off_signal";
    private static final String WIRELESS_CONFIG_AUTO_CONNECT_SAMPLE_COUNT =
            "target_auto_connect_delay";
    private static final String WIRELESS_CONFIG_AUTO_DISCONNECT_SAMPLE_COUNT =
            "target_auto_disconnect_delay";
    private static final String WIRELESS_CONFIG_DIAG_SOCKET_IP_ADDRESS = "target_diag_socket_ip";
    private static final String WIRELESS_CONFIG_DIAG_SOCKET_PORT = "target_diag_socket_port";
    private static final String WIRELESS_CONFIG_NETWORK_IP_ASSIGNMENT = "target_ip_assignment";
    private static final String WIRELESS_CONFIG_NETWORK_DNS = "target_network_dns";
    private static final String WIRELESS_CONFIG_NETWORK_STATIC_IP_ADDRESS = "target_ip_address";
    private static final String WIRELESS_CONFIG_NETWORK_GATEWAY = "target_network_gateway";
    private static final String WIRELESS_CONFIG_BRIGHTNESS_RATIO = "target_brightness";
    private static final String WIRELESS_CONFIG_TIMEOUT_QUIT =
            "target_timeout";//in minutes
    private static final String WIRELESS_CONFIG_NEXT_TEST = "target_jumpto";
    private static final String WIRELESS_CONFIG_IGNORE_POWER_KEY = "target_lcd_on";
    private static final String WIRELESS_CONFIG_BAR_CODE_SIZE_RATIO = "target_code_size";
    private static final String WIRELESS_CONFIG_BAR_CODE_BACKGROUND_COLOR =
            "target_code_bcolor";
    private static final String WIRELESS_CONFIG_BAR_CODE_FOREGROUND_COLOR =
            "target_code_fcolor";
    private static final String WIRELESS_CONFIG_BAR_CODE_X_POSITION = "target_code_x_position";
    private static final String WIRELESS_CONFIG_BAR_CODE_Y_POSITION = "target_code_y_position";
    private static final String WIRELESS_CONFIG_TRIGGER_RECONNECT = "target_trigger_reconnect";
    private static final String WIRELESS_CONFIG_CODE_REFRESH_TIME = "target_code_refresh_time";

    /**
     * Returned by getFloatProperty when the text is empty or not a number. It is only reached for
     * keys that exist, because getInstance checks containsKey first.
     */
    private static final float INVALID_FLOAT_PROPERTY_VALUE = -1.0f;
    /**
     * Returned by getIntProperty for a key that exists but holds empty or non-numeric text. An
     * absent key leaves the int field at 0 instead, so -1 and 0 mean different things after
     * getInstance.
     */
    public static final int INVALID_INT_PROPERTY_VALUE = -1;
    public String mTargetSSID;
    public String mTargetBSSID;
    public String mTargetSecurityMode;
    public String mTargetAPPassword;
    public int mTargetAutoConnectSignalLevel;
    public int mTargetAutoConnectSampleCount;
    public int mTargetAutoDisconnectSignalLevel;
    public int mTargetAutoDisconnectSampleCount;
    /**
     * getInstance always sets all three lists to non-null lists, empty when the key is absent.
     * toString calls toArray on each one and depends on that.
     */
    public List<Integer> mTarget5GChannelList;

    public List<Integer> mTarget24GChannelList;
    public List<Integer> mTargetChannelList;

    /**
     * getInstance always sets this, using DHCP when the key is missing or its text is not an exact
     * enum constant name. toProperties calls name() on it and needs it non-null.
     */
    public IpConfiguration.IpAssignment mTargetIpAssignmentMode;
    public String mTargetNetworkDNS;
    public String mTargetNetworkGateway;
    public float mTargetDisplayBrightnessRatio;
    public int mTargetTimeoutToExitInMin;
    public String mTargetStaticIpAddress;
    public String mTargetDiagSocketIp;
    public int mTargetDiagSocketPort;
    public int mTargetIgnorePowerKey;
    public String mTargetNextToJump;
    public float mTargetQRCodeSizeRatio;
    public String mTargetQRCodeBackgroundColor;
    public String mTargetQRCodeForegroundColor;
    public int mTargetQRCodePositionY;
    public int mTargetQRCodePositionX;
    /**
     * Becomes true only when the stored text is "true" in any letter case. Any other text, and an
     * absent key, leave it false.
     */
    public boolean mTargetNeedTriggerReconnect;
    public int mTargetCodeRefreshTime;

    /**
     * Get a {@link WirelessConfig} instance according to {@link Properties}
     * @param properties The parameters set
     * @return {@link WirelessConfig} instance
     */
    public static WirelessConfig getInstance(Properties properties) {
        // A null map yields a null config rather than one full of defaults, so callers must check
        // the result.
        if (properties != null) {
            WirelessConfig config = new WirelessConfig();
            // Each read is guarded by containsKey, so the config only takes values for keys the
            // map holds. Numeric fields whose key is present but blank come back as -1 through the
            // helpers.
            if (properties.containsKey(WIRELESS_CONFIG_SSID)) {
                config.mTargetSSID = getProperty(properties, WIRELESS_CONFIG_SSID);
            }
            if (properties.containsKey(WIRELESS_CONFIG_BSSID)) {
                config.mTargetBSSID = getProperty(properties, WIRELESS_CONFIG_BSSID);
            }
            if (properties.containsKey(WIRELESS_CONFIG_SECURITY)) {
                config.mTargetSecurityMode = getProperty(properties, WIRELESS_CONFIG_SECURITY);
            }
            if (properties.containsKey(WIRELESS_CONFIG_PASSWORD)) {
                config.mTargetAPPassword = getProperty(properties, WIRELESS_CONFIG_PASSWORD);
            }
            if (properties.containsKey(WIRELESS_CONFIG_BRIGHTNESS_RATIO)) {
                config.mTargetDisplayBrightnessRatio = getFloatProperty(
                        properties, WIRELESS_CONFIG_BRIGHTNESS_RATIO);
            }
            if (properties.containsKey(WIRELESS_CONFIG_AUTO_CONNECT_RSSI_LEVEL)) {
                config.mTargetAutoConnectSignalLevel = getIntProperty(properties,
                        WIRELESS_CONFIG_AUTO_CONNECT_RSSI_LEVEL);
            }
            if (properties.containsKey(WIRELESS_CONFIG_AUTO_CONNECT_SAMPLE_COUNT)) {
                config.mTargetAutoConnectSampleCount = getIntProperty(properties,
                        WIRELESS_CONFIG_AUTO_CONNECT_SAMPLE_COUNT);
            }
            if (properties.containsKey(WIRELESS_CONFIG_AUTO_DISCONNECT_RSSI_LEVEL)) {
                config.mTargetAutoDisconnectSignalLevel = getIntProperty(properties,
                        WIRELESS_CONFIG_AUTO_DISCONNECT_RSSI_LEVEL);
            }
            if (properties.containsKey(WIRELESS_CONFIG_AUTO_DISCONNECT_SAMPLE_COUNT)) {
                config.mTargetAutoDisconnectSampleCount = getIntProperty(properties,
                        WIRELESS_CONFIG_AUTO_DISCONNECT_SAMPLE_COUNT);
            }
            // Unlike the scalar fields, each channel list gets an empty list when its key is
            // missing, so later code can iterate or call toArray without a null check.
            if (properties.containsKey(WIRELESS_CONFIG_SCAN_CHANNEL_5G)) {
                config.mTarget5GChannelList = getChannelListFromProperties(properties,
                        WIRELESS_CONFIG_SCAN_CHANNEL_5G);
            } else {
                config.mTarget5GChannelList = new ArrayList<>();
            }
            if (properties.containsKey(WIRELESS_CONFIG_SCAN_CHANNEL_2_4G)) {
                config.mTarget24GChannelList = getChannelListFromProperties(properties,
                        WIRELESS_CONFIG_SCAN_CHANNEL_2_4G);
            } else {
                config.mTarget24GChannelList = new ArrayList<>();
            }
            if (properties.containsKey(WIRELESS_CONFIG_SCAN_CHANNEL)) {
                config.mTargetChannelList = getChannelListFromProperties(properties,
                        WIRELESS_CONFIG_SCAN_CHANNEL);
            } else {
                config.mTargetChannelList = new ArrayList<>();
            }
            if (properties.containsKey(WIRELESS_CONFIG_NETWORK_IP_ASSIGNMENT)) {
                String assignModeString = getProperty(properties,
                        WIRELESS_CONFIG_NETWORK_IP_ASSIGNMENT);
                // valueOf needs the exact constant name: "STATIC" is accepted, but "static" or
                // "dhcp " throws IllegalArgumentException. The catch turns any such failure into
                // DHCP.
                try {
                    config.mTargetIpAssignmentMode = IpConfiguration.IpAssignment.valueOf(
                            assignModeString);
                } catch (Exception e) {
                    Log.i(TAG, e.getMessage());
                    config.mTargetIpAssignmentMode = IpConfiguration.IpAssignment.DHCP;
                }
            } else {
                config.mTargetIpAssignmentMode = IpConfiguration.IpAssignment.DHCP;
            }
            if (properties.containsKey(WIRELESS_CONFIG_NETWORK_DNS)) {
                config.mTargetNetworkDNS = getProperty(properties, WIRELESS_CONFIG_NETWORK_DNS);
            }
            if (properties.containsKey(WIRELESS_CONFIG_NETWORK_GATEWAY)) {
                config.mTargetNetworkGateway = getProperty(properties,
                        WIRELESS_CONFIG_NETWORK_GATEWAY);
            }
            if (properties.containsKey(WIRELESS_CONFIG_TIMEOUT_QUIT)) {
                config.mTargetTimeoutToExitInMin = getIntProperty(properties,
                        WIRELESS_CONFIG_TIMEOUT_QUIT);
            }
            if (properties.containsKey(WIRELESS_CONFIG_NETWORK_STATIC_IP_ADDRESS)) {
                config.mTargetStaticIpAddress = getProperty(properties,
                        WIRELESS_CONFIG_NETWORK_STATIC_IP_ADDRESS);
            }
            if (properties.containsKey(WIRELESS_CONFIG_DIAG_SOCKET_IP_ADDRESS)) {
                config.mTargetDiagSocketIp = getProperty(properties,
                        WIRELESS_CONFIG_DIAG_SOCKET_IP_ADDRESS);
            }
            if (properties.containsKey(WIRELESS_CONFIG_DIAG_SOCKET_PORT)) {
                config.mTargetDiagSocketPort = getIntProperty(properties,
                        WIRELESS_CONFIG_DIAG_SOCKET_PORT);
            }
            if (properties.containsKey(WIRELESS_CONFIG_IGNORE_POWER_KEY)) {
                config.mTargetIgnorePowerKey = getIntProperty(properties,
                        WIRELESS_CONFIG_IGNORE_POWER_KEY);
            }
            if (properties.containsKey(WIRELESS_CONFIG_NEXT_TEST)) {
                config.mTargetNextToJump = getProperty(properties, WIRELESS_CONFIG_NEXT_TEST);
            }
            if (properties.containsKey(WIRELESS_CONFIG_BAR_CODE_BACKGROUND_COLOR)) {
                config.mTargetQRCodeBackgroundColor =
                        getProperty(properties, WIRELESS_CONFIG_BAR_CODE_BACKGROUND_COLOR);
            }
            if (properties.containsKey(WIRELESS_CONFIG_BAR_CODE_FOREGROUND_COLOR)) {
                config.mTargetQRCodeForegroundColor =
                        getProperty(properties, WIRELESS_CONFIG_BAR_CODE_FOREGROUND_COLOR);
            }

            if (properties.containsKey(WIRELESS_CONFIG_BAR_CODE_SIZE_RATIO)) {
                config.mTargetQRCodeSizeRatio = getFloatProperty(properties,
                        WIRELESS_CONFIG_BAR_CODE_SIZE_RATIO);
            }
            if (properties.containsKey(WIRELESS_CONFIG_BAR_CODE_Y_POSITION)) {
                config.mTargetQRCodePositionY = getIntProperty(properties,
                        WIRELESS_CONFIG_BAR_CODE_Y_POSITION);
            }
            if (properties.containsKey(WIRELESS_CONFIG_BAR_CODE_X_POSITION)) {
                config.mTargetQRCodePositionX = getIntProperty(properties,
                        WIRELESS_CONFIG_BAR_CODE_X_POSITION);
            }
            if (properties.containsKey(WIRELESS_CONFIG_TRIGGER_RECONNECT)) {
                config.mTargetNeedTriggerReconnect = getBooleanProperty(properties,
                        WIRELESS_CONFIG_TRIGGER_RECONNECT);
            }
            if (properties.containsKey(WIRELESS_CONFIG_CODE_REFRESH_TIME)) {
                config.mTargetCodeRefreshTime = getIntProperty(properties,
                        WIRELESS_CONFIG_CODE_REFRESH_TIME);
            }
            // Values outside any range (for example a negative port or a ratio above 1) are passed
            // through unchecked.
            return config;
        }
        return null;
    }

    /**
     * Convert the configuration to {@link Properties}
     * @return {@link Properties}
     */
    public Properties toProperties() {
        // String fields are written only when non-null, because Properties is a Hashtable and
        // setProperty with a null value throws NullPointerException. Numeric and boolean fields
        // are always written, even when they still hold 0 or -1.
        Properties properties = new Properties();
        if (mTargetSSID != null) {
            properties.setProperty(WIRELESS_CONFIG_SSID, mTargetSSID);
        }
        if (mTargetBSSID != null) {
            properties.setProperty(WIRELESS_CONFIG_BSSID, mTargetBSSID);
        }
        if (mTargetSecurityMode != null) {
            properties.setProperty(WIRELESS_CONFIG_SECURITY, mTargetSecurityMode);
        }
        if (mTargetAPPassword != null) {
            properties.setProperty(WIRELESS_CONFIG_PASSWORD, mTargetAPPassword);
        }
        // Locale.US keeps a dot as the decimal separator so that Float.parseFloat can read the
        // value back. "%.2f" keeps two decimals, so 0.5f is written as "0.50" and 0.123f as
        // "0.12". A round trip can therefore lose precision.
        properties.setProperty(WIRELESS_CONFIG_BRIGHTNESS_RATIO,
                String.format(Locale.US, "%.2f", mTargetDisplayBrightnessRatio));
        properties.setProperty(WIRELESS_CONFIG_AUTO_CONNECT_RSSI_LEVEL,
                String.format(Locale.US, "%d",mTargetAutoConnectSignalLevel));
        properties.setProperty(WIRELESS_CONFIG_AUTO_CONNECT_SAMPLE_COUNT,
                String.format(Locale.US, "%d",mTargetAutoConnectSampleCount));
        properties.setProperty(WIRELESS_CONFIG_AUTO_DISCONNECT_RSSI_LEVEL,
                String.format(Locale.US, "%d",mTargetAutoDisconnectSignalLevel));
        properties.setProperty(WIRELESS_CONFIG_AUTO_DISCONNECT_SAMPLE_COUNT,
                String.format(Locale.US, "%d",mTargetAutoDisconnectSampleCount));
        if (mTargetNetworkDNS != null) {
            properties.setProperty(WIRELESS_CONFIG_NETWORK_DNS, mTargetNetworkDNS);
        }
        if (mTargetStaticIpAddress != null) {
            properties.setProperty(WIRELESS_CONFIG_NETWORK_STATIC_IP_ADDRESS,
                    mTargetStaticIpAddress);
        }
        // name() gives the enum constant text, such as "DHCP". This is the form
        // IpAssignment.valueOf in getInstance expects.
        properties.setProperty(WIRELESS_CONFIG_NETWORK_IP_ASSIGNMENT,
                mTargetIpAssignmentMode.name());
        if (mTargetNetworkGateway != null) {
            properties.setProperty(WIRELESS_CONFIG_NETWORK_GATEWAY, mTargetNetworkGateway);
        }
        // An empty list is written as "". getChannelListFromProperties reads that back as an empty
        // list, so the key is present but carries no channels.
        properties.setProperty(WIRELESS_CONFIG_SCAN_CHANNEL,
                channelListToString(mTargetChannelList));
        properties.setProperty(WIRELESS_CONFIG_SCAN_CHANNEL_5G,
                channelListToString(mTarget5GChannelList));
        properties.setProperty(WIRELESS_CONFIG_SCAN_CHANNEL_2_4G,
                channelListToString(mTarget24GChannelList));
        properties.setProperty(WIRELESS_CONFIG_TIMEOUT_QUIT,
                String.format(Locale.US, "%d",mTargetTimeoutToExitInMin));
        properties.setProperty(WIRELESS_CONFIG_BAR_CODE_SIZE_RATIO,
                String.format(Locale.US, "%.2f", mTargetQRCodeSizeRatio));
        if (mTargetNextToJump != null) {
            properties.setProperty(WIRELESS_CONFIG_NEXT_TEST, mTargetNextToJump);
        }
        if (mTargetQRCodeBackgroundColor != null) {
            properties.setProperty(WIRELESS_CONFIG_BAR_CODE_BACKGROUND_COLOR,
                    mTargetQRCodeBackgroundColor);
        }
        if (mTargetQRCodeForegroundColor != null) {
            properties.setProperty(WIRELESS_CONFIG_BAR_CODE_FOREGROUND_COLOR,
                    mTargetQRCodeForegroundColor);
        }
        if (mTargetDiagSocketIp != null) {
            properties.setProperty(WIRELESS_CONFIG_DIAG_SOCKET_IP_ADDRESS, mTargetDiagSocketIp);
        }
        properties.setProperty(WIRELESS_CONFIG_DIAG_SOCKET_PORT,
                String.format(Locale.US, "%d", mTargetDiagSocketPort));
        properties.setProperty(WIRELESS_CONFIG_BAR_CODE_Y_POSITION,
                String.format(Locale.US, "%d",mTargetQRCodePositionY));
        properties.setProperty(WIRELESS_CONFIG_BAR_CODE_X_POSITION,
                String.format(Locale.US, "%d",mTargetQRCodePositionX));
        properties.setProperty(WIRELESS_CONFIG_IGNORE_POWER_KEY,
                String.format(Locale.US, "%d",mTargetIgnorePowerKey));
        // Writes "true" or "false", which getBooleanProperty parses back to the same value.
        properties.setProperty(WIRELESS_CONFIG_TRIGGER_RECONNECT,
                Boolean.toString(mTargetNeedTriggerReconnect));
        properties.setProperty(WIRELESS_CONFIG_CODE_REFRESH_TIME,
                String.format(Locale.US, "%d",mTargetCodeRefreshTime));
        return properties;
    }

    /**
     * Splits the stored text on commas, trims each piece and parses it as an int, keeping order
     * and duplicates. Pieces that fail to parse are logged and skipped. For example, " 36,
     * 40,x,,149" becomes [36, 40, 149], because "x" and the empty piece between the two commas
     * both throw NumberFormatException.
     */
    private static List<Integer> getChannelListFromProperties(Properties properties, String key) {
        List<Integer> channelList = new ArrayList<>();
        String channels = getProperty(properties, key);
        Log.i(TAG, "channels = " + channels);
        // Null or empty text gives an empty list. The method never returns null.
        if (!TextUtils.isEmpty(channels)) {
            String[] channelArray = channels.split(",");

            for (String channel : channelArray) {
                try {
                    channelList.add(Integer.parseInt(channel.trim()));
                } catch (NumberFormatException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        Log.i(TAG, "channelList = " + Arrays.toString(channelList.toArray()));
        return channelList;
    }

    /**
     * Joins a channel list into the comma form that getChannelListFromProperties reads.
     * Arrays.toString gives "[1, 6, 11]", substring drops the brackets and replaceAll removes the
     * spaces, giving "1,6,11". An empty list gives "[]", which becomes "". A null list also gives
     * "".
     */
    private static String channelListToString(List<Integer> channel) {
        if (channel != null) {
            String fullString = Arrays.toString(channel.toArray());
            return fullString.substring(1, fullString.length() - 1).replaceAll(" ", "");
        } else {
            return "";
        }
    }

    /**
     * Returns null when the map is null or the key is absent. Otherwise it returns the stored
     * string as is, without trimming.
     */
    private static String getProperty(Properties properties, String key) {
        if (properties != null && properties.containsKey(key)) {
            return properties.getProperty(key);
        }
        return null;
    }

    /**
     * Integer.parseInt does not trim, so " 5" fails and gives -1, while "-70" gives -70. A stored
     * "-1" reads back the same as a failure.
     */
    private static int getIntProperty(Properties properties, String key) {
        if (properties != null && properties.containsKey(key)) {
            String value = properties.getProperty(key);
            if (!TextUtils.isEmpty(value)) {
                try {
                    return Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return INVALID_INT_PROPERTY_VALUE;
    }

    /**
     * Boolean.parseBoolean ignores case but accepts nothing else as true. "TRUE" gives true, while
     * "1" or "yes" give false, the same as a missing or empty value.
     */
    private static boolean getBooleanProperty(Properties properties, String key) {
        if (properties != null && properties.containsKey(key)) {
            String value = properties.getProperty(key);
            if (!TextUtils.isEmpty(value)) {
                return Boolean.parseBoolean(value);
            }
        }
        return false;
    }

    /**
     * Float.parseFloat ignores leading and trailing whitespace, unlike Integer.parseInt above. For
     * example, " 0.80" gives 0.8f. Empty or non-numeric text gives -1.0f.
     */
    private static float getFloatProperty(Properties properties, String key) {
        if (properties != null && properties.containsKey(key)) {
            String value = properties.getProperty(key);
            if (!TextUtils.isEmpty(value)) {
                try {
                    return Float.parseFloat(value);
                } catch (NumberFormatException e) {
                    Log.i(TAG, e.getMessage());
                }
            }
        }
        return INVALID_FLOAT_PROPERTY_VALUE;
    }

    /**
     * Dereferences all three channel lists, so it needs them to be non-null. That holds for
     * instances built by getInstance, but not for ones made with the plain constructor.
     */
    @Override
    public String toString() {
        return "WirelessConfig{" +
                "mTarget='" + mTargetSSID + '\'' +
                ", mTargetSecurityMode='" + mTargetSecurityMode + '\'' +
                ", mTargetAPPassword='" + mTargetAPPassword + '\'' +
                ", mTargetAutoConnectSignalLevel=" + mTargetAutoConnectSignalLevel +
                ", mTargetAutoConnectSampleCount=" + mTargetAutoConnectSampleCount +
                ", mTargetAutoDisconnectSignalLevel=" + mTargetAutoDisconnectSignalLevel +
                ", mTargetAutoDisconnectSampleCount=" + mTargetAutoDisconnectSampleCount +
                ", mTarget5GChannelList=" + Arrays.toString(mTarget5GChannelList.toArray()) +
                ", mTarget24GChannelList=" + Arrays.toString(mTarget24GChannelList.toArray())
                + ", mTargetChannelList=" + Arrays.toString(mTargetChannelList.toArray()) +
                ", mTargetIpAssignmentMode=" + mTargetIpAssignmentMode +
                ", mTargetNetworkDNS='" + mTargetNetworkDNS + '\'' +
                ", mTargetNetworkGateway='" + mTargetNetworkGateway + '\'' +
                ", mTargetDisplayBrightnessRatio=" + mTargetDisplayBrightnessRatio +
                ", mTargetTimeoutToExitInMin=" + mTargetTimeoutToExitInMin +
                ", mTargetStaticIpAddress='" + mTargetStaticIpAddress + '\'' +
                ", mTargetDiagSocketIp='" + mTargetDiagSocketIp + '\'' +
                ", mTargetDiagSocketPort=" + mTargetDiagSocketPort +
                ", mTargetIgnorePowerKey=" + mTargetIgnorePowerKey +
                ", mTargetNextToJump='" + mTargetNextToJump + '\'' +
                ", mTargetQRCodeSizeRatio=" + mTargetQRCodeSizeRatio +
                ", mTargetQRCodeBackgroundColor='" + mTargetQRCodeBackgroundColor + '\'' +
                ", mTargetQRCodeForegroundColor='" + mTargetQRCodeForegroundColor + '\'' +
                ", mTargetQRCodePositionY=" + mTargetQRCodePositionY +
                ", mTargetQRCodePositionX=" + mTargetQRCodePositionX +
                ", mTargetNeedTriggerReconnect=" + mTargetNeedTriggerReconnect +
                ", mTargetCodeRefreshTime=" + mTargetCodeRefreshTime +
                '}';
    }
}
