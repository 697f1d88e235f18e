/*
 * Gson-mapped record for one band in a band setting file: "band_name" gives the name,
 * "check_state" whether the band is selected, and "selected_ant" the list of antennas for it.
 * BandSettingManager loads and saves lists of these and turns the checked ones into transmit
 * parameters.
 */
package com.oplus.engineermode.anti.bandsetting;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * JSON data class of Band setting
 */
public class BandSettingJsonData {
    @SerializedName("band_name")
    private String mBandName;
    @SerializedName("check_state")
    private boolean mBandSate;
    @SerializedName("selected_ant")
    private List<AntSettingJsonData> mSelectedAntList;

    public String getBandName() {
        return mBandName;
    }

    public void setBandName(String brandName) {
        mBandName = brandName;
    }

    public boolean getBandSate() {
        return mBandSate;
    }

    public void setBandSate(boolean brandState) {
        mBandSate = brandState;
    }

    public List<AntSettingJsonData> getSelectedAntList() {
        return mSelectedAntList;
    }

    public void setSelectedAntList(List<AntSettingJsonData> selectedAntennas) {
        mSelectedAntList = selectedAntennas;
    }
}
