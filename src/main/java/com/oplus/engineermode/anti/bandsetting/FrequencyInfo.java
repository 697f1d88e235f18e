/*
 * Holds one band's on/off flag, keyed by band name, and an ordered list of single-entry antenna
 * maps. BandSettingsUI builds and changes these maps in place, and its adapter reads them.
 */
package com.oplus.engineermode.anti.bandsetting;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class FrequencyInfo {
    private HashMap<String, Boolean> mBandConfig;
    private LinkedList<LinkedHashMap<String, Boolean>> mAntennaConfig;

    public FrequencyInfo() {
    }

    /**
     * The band map is stored as the LinkedHashMap passed in. The getter returns it typed as
     * HashMap.
     */
    public FrequencyInfo(LinkedHashMap<String, Boolean> bandConfig,
            LinkedList<LinkedHashMap<String, Boolean>> antennaConfig) {
        this.mBandConfig = bandConfig;
        this.mAntennaConfig = antennaConfig;
    }

    public HashMap<String, Boolean> getBandConfig() {
        return mBandConfig;
    }

    public void setBandConfig(HashMap<String, Boolean> bandConfig) {
        this.mBandConfig = bandConfig;
    }

    /**
     * Returns the stored list itself, so edits made through it change this object.
     */
    public List<LinkedHashMap<String, Boolean>> getAntennaConfig() {
        return mAntennaConfig;
    }

    public void setAntennaConfig(LinkedList<LinkedHashMap<String, Boolean>> antennaConfig) {
        this.mAntennaConfig = antennaConfig;
    }
}
