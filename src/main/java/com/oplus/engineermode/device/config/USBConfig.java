/*
 * Immutable pair of USB connector type and protocol version, serialized by toGson under the keys
 * type and protocol. The default instance is Type-C with the 2.x protocol. With it,
 * DevicesFeatureOptions reports true for Type-C and false for 3.x.
 */
package com.oplus.engineermode.device.config;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.device.config.constant.USBProtocolVersion;
import com.oplus.engineermode.device.config.constant.USBType;

public class USBConfig {

    @SerializedName("type")
    private final USBType mUSBType;

    @SerializedName("protocol")
    private final USBProtocolVersion mUSBVersion;

    /**
     * Neither argument is checked for null. A null value is stored as is, and
     * DevicesFeatureOptions then treats it as neither Type-C nor 3.x.
     */
    public USBConfig(USBType type, USBProtocolVersion version) {
        mUSBType = type;
        mUSBVersion = version;
    }

    public static USBConfig getDefaultInstance() {
        return new USBConfig(USBType.USB_TYPE_C, USBProtocolVersion.USB_PROTOCOL_2_X);
    }

    @NonNull
    @Override
    public String toString() {
        return "USBConfig{" +
                "mUSBType='" + mUSBType + '\'' +
                ", mUSBVersion='" + mUSBVersion + '\'' +
                '}';
    }

    public String toGson() {
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(this);
    }

    public USBType getUSBType() {
        return mUSBType;
    }

    public USBProtocolVersion getUSBVersion() {
        return mUSBVersion;
    }

}
