/*
 * Gson-mapped record for one antenna in a band setting file: the "ant_id" key fills the name and
 * the "check_state" key says whether that antenna is selected.
 */
package com.oplus.engineermode.anti.bandsetting;

import com.google.gson.annotations.SerializedName;

/**
 * JSON data class of antenna setting
 */
public class AntSettingJsonData {
    @SerializedName("ant_id")
    private String mAntName;
    @SerializedName("check_state")
    private boolean mAntSate;

    public String getAntName() {
        return mAntName;
    }

    public void setAntName(String antennaName) {
        mAntName = antennaName;
    }

    public boolean getAntSate() {
        return mAntSate;
    }

    public void setAntSate(boolean antennaState) {
        mAntSate = antennaState;
    }
}
