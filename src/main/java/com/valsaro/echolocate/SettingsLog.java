/*
 * Gathers device and carrier settings into one Parcelable record: Wi-Fi calling, Wi-Fi, roaming,
 * RTT, network mode, a carrier config version, a string-to-string SA 5G band config and VoNR
 * values. Values arrive through the constructors or setters, cross process boundaries through a
 * Parcel, and are flattened by toString or toStringList. The parcel constructor and writeToParcel
 * must keep the same field order, and toStringList lists the ten fields in that same order.
 */
package com.valsaro.echolocate;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SettingsLog implements Parcelable {
    private String wifiCalling;
    private String wifi;
    private String roaming;
    private String rtt;
    private String rttTranscript;
    private String networkMode;
    private String carrierConfigVersion;
    /**
     * Starts as an empty ArrayMap so a fresh log already has a map to fill; the setter can replace
     * it with any map, including null.
     */
    private Map<String, String> carrierSa5gBandConfig = new ArrayMap<>();
    private String vonrSetting;
    private String vonrStatus;

    public SettingsLog() { }

    /**
     * Sets only the first six fields, so carrierConfigVersion, vonrSetting and vonrStatus stay
     * null and the band config stays the empty map.
     */
    public SettingsLog(String wifiCalling, String wifi, String roaming,
                       String rtt, String rttTranscript, String networkMode) {
        this.wifiCalling = wifiCalling;
        this.wifi = wifi;
        this.roaming = roaming;
        this.rtt = rtt;
        this.rttTranscript = rttTranscript;
        this.networkMode = networkMode;
    }

    /**
     * Reads the fields in the order writeToParcel writes them: six strings, then the config
     * version, the band map and the two VoNR strings.
     */
    protected SettingsLog(Parcel in) {
        wifiCalling = in.readString();
        wifi = in.readString();
        roaming = in.readString();
        rtt = in.readString();
        rttTranscript = in.readString();
        networkMode = in.readString();
        carrierConfigVersion = in.readString();
        // Fills the map created by the field initializer, which runs before this constructor body,
        // instead of assigning a new map.
        in.readMap(carrierSa5gBandConfig, Map.class.getClassLoader());
        vonrSetting = in.readString();
        vonrStatus = in.readString();
    }

    public static final Creator<SettingsLog> CREATOR = new Creator<SettingsLog>() {
        @Override
        public SettingsLog createFromParcel(Parcel in) {
            return new SettingsLog(in);
        }

        @Override
        public SettingsLog[] newArray(int size) {
            return new SettingsLog[size];
        }
    };

    @Override
    public String toString() {
        return  "wifiCalling = " + wifiCalling + ", "
                + "wifi = " + wifi + ", "
                + "roaming = " + roaming + ", "
                + "rtt = " + rtt + ", "
                + "rttTranscript = " + rttTranscript + ", "
                + "networkMode = " + networkMode + ", "
                + "carrierConfigVersion = " + carrierConfigVersion + ", "
                + "carrierSa5gBandConfig = " + carrierSa5gBandConfig + ", "
                + "vonrSetting = " + vonrSetting + ", "
                + "vonrStatus = " + vonrStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(wifiCalling);
        parcel.writeString(wifi);
        parcel.writeString(roaming);
        parcel.writeString(rtt);
        parcel.writeString(rttTranscript);
        parcel.writeString(networkMode);
        parcel.writeString(carrierConfigVersion);
        // The map sits between the config version and vonrSetting, and the parcel constructor
        // reads it back at that same point.
        parcel.writeMap(carrierSa5gBandConfig);
        parcel.writeString(vonrSetting);
        parcel.writeString(vonrStatus);
    }

    public List<String> toStringList() {
        List<String> list = new ArrayList<>();
        list.add(wifiCalling);
        list.add(wifi);
        list.add(roaming);
        list.add(rtt);
        list.add(rttTranscript);
        list.add(networkMode);
        list.add(carrierConfigVersion);
        // The whole map becomes one entry through String.valueOf. For example, an ArrayMap holding
        // key "1" with value "2" gives "{1=2}", and a null map gives "null".
        list.add(String.valueOf(carrierSa5gBandConfig));
        list.add(vonrSetting);
        list.add(vonrStatus);
        return list;
    }

    public String getCarrierConfigVersion() {
        return carrierConfigVersion;
    }

    /**
     * Returns the held map itself, so changes the caller makes show up in this log and in its next
     * parcel write.
     */
    public Map<String, String> getCarrierSa5gBandConfig() {
        return carrierSa5gBandConfig;
    }

    public String getNetworkMode() {
        return networkMode;
    }

    public String getRoaming() {
        return roaming;
    }

    public String getRtt() {
        return rtt;
    }

    public String getRttTranscript() {
        return rttTranscript;
    }

    public String getVonrSetting() {
        return vonrSetting;
    }

    public String getVonrStatus() {
        return vonrStatus;
    }

    public String getWifi() {
        return wifi;
    }

    public String getWifiCalling() {
        return wifiCalling;
    }

    public void setCarrierConfigVersion(String carrierConfigVersion) {
        this.carrierConfigVersion = carrierConfigVersion;
    }

    public void setCarrierSa5gBandConfig(Map<String, String> carrierSa5gBandConfig) {
        this.carrierSa5gBandConfig = carrierSa5gBandConfig;
    }

    public void setNetworkMode(String networkMode) {
        this.networkMode = networkMode;
    }

    public void setRoaming(String roaming) {
        this.roaming = roaming;
    }

    public void setRtt(String rtt) {
        this.rtt = rtt;
    }

    public void setRttTranscript(String rttTranscript) {
        this.rttTranscript = rttTranscript;
    }

    public void setVonrSetting(String vonrSetting) {
        this.vonrSetting = vonrSetting;
    }

    public void setVonrStatus(String vonrStatus) {
        this.vonrStatus = vonrStatus;
    }

    public void setWifi(String wifi) {
        this.wifi = wifi;
    }

    public void setWifiCalling(String wifiCalling) {
        this.wifiCalling = wifiCalling;
    }
}
