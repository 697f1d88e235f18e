/*
 * Resolves a band and channel type to the most specific stored parameter: a band-specific entry,
 * or its channel-type entry when one exists, matched first by exact band and then by band type.
 * Temperature modes come from comma-separated text, and a second query chooses between ENDC and
 * non-ENDC entries.
 */
package com.oplus.rftoolkitlib;

import android.util.Log;

import com.oplus.rftoolkitlib.enumtype.ChannelType;
import com.oplus.rftoolkitlib.enumtype.TemperatureMode;

import java.util.ArrayList;
import java.util.List;

public class GeneralParam extends CommonParam {
    private String name;
    private List<TemperatureMode> tempModes;
    private List<BandSepcParam> bandParams;

    public GeneralParam(String na){
        name = na;
        tempModes = new ArrayList<TemperatureMode>();
        bandParams = new ArrayList<BandSepcParam>();
    }

    /**
     * Takes the first entry in list order whose band equals band, else the first whose band type
     * matches. The temperature test reads this object's tempModes, not the entry's, so it passes
     * or fails for all entries at once; an empty tempModes list makes the result null, as does no
     * match.
     */
    public CommonParam query(Band band, ChannelType chtype,  TemperatureMode temperature) {
        CommonParam result = null;
        for(BandSepcParam tmp : bandParams) {
            if(tmp.getBand().bandEqual(band) && isContainsTempMode(temperature)) {
                result = tmp;
                CommonParam retChan = tmp.query(chtype);
                if(retChan != null) {
                    result = retChan;
                }
                break;
            }
        }

        // not found band
        if(result == null) {
            for(BandSepcParam tmp : bandParams) {
                if(tmp.getBand().typeEqual(band) && isContainsTempMode(temperature)) {
                    result = tmp;
                    CommonParam retChan = tmp.query(chtype);
                    if(retChan != null) {
                        result = retChan;
                    }
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Unlike the temperature query, this scans every entry and a later match overwrites an earlier
     * one. Example: a non-ENDC and an ENDC entry for the same band give the ENDC entry when isendc
     * is true and the non-ENDC one when false; with only the ENDC entry, isendc false returns
     * null. Band-type matching runs only when no exact-band entry of either kind was found.
     */
    public CommonParam query(Band band, ChannelType chtype,  boolean isendc) {
        CommonParam nonEndcResult = null;
        CommonParam endcResult = null;
        for(BandSepcParam tmp : bandParams) {
            if(tmp.getBand().bandEqual(band) && tmp.isEndcBand()) {
                endcResult = tmp;
                CommonParam retChan = tmp.query(chtype);
                if(retChan != null) {
                    endcResult = retChan;
                }
                // keep scanning for the non-endc band param
            } else if (tmp.getBand().bandEqual(band) && !tmp.isEndcBand()) {
                nonEndcResult = tmp;
                CommonParam retChan = tmp.query(chtype);
                if(retChan != null) {
                    nonEndcResult = retChan;
                }
            }
        }

        // not found band
        if(nonEndcResult == null && endcResult == null) {
            for(BandSepcParam tmp : bandParams) {
                if(tmp.getBand().typeEqual(band) && tmp.isEndcBand()) {
                    endcResult = tmp;
                    CommonParam retChan = tmp.query(chtype);
                    if(retChan != null) {
                        endcResult = retChan;
                    }
                    // keep scanning for the non-endc param of band type
                } else if (tmp.getBand().typeEqual(band) && !tmp.isEndcBand()) {
                    nonEndcResult = tmp;
                    CommonParam retChan = tmp.query(chtype);
                    if(retChan != null) {
                        nonEndcResult = retChan;
                    }
                }
            }
        }

        if (isendc) {
            return endcResult != null ? endcResult : nonEndcResult;
        } else {
            return nonEndcResult;
        }
    }

    public void add(BandSepcParam bandparam)
    {
        bandParams.add(bandparam);
    }

    public void addTempMode(String tm)
    {
        // Null or empty text adds nothing.
        if(tm == null || tm.isEmpty()) {
            return;
        }
        // Tokens are not trimmed, so a space after a comma reaches getEnum as part of the token;
        // duplicates are kept.
        String[] tmpModes = tm.split(",");
        for(String tmpM : tmpModes) {
            tempModes.add(TemperatureMode.getEnum(tmpM));
            Log.d("GeneralParam", "temp mode:" + tmpM);
        }
    }

    public boolean isContainsTempMode(TemperatureMode mode) {
        // An empty list matches no mode.
        return (tempModes.isEmpty()) ? false : tempModes.contains(mode);
    }

    @Override
    public String toString(){
        StringBuilder build = new StringBuilder();
        build.append(" { GeneralParam_" + name + ", ");
        build.append("def=" + getDefault() + ", ");
        if (tempModes != null) {
            build.append(" tempModes=" + tempModes.toString() + ", ");
        } else {
            build.append(" tempModes=null, ");
        }
        for(BandSepcParam tmp : bandParams) {
            build.append(tmp.toString());
            build.append(", ");
        }
        build.append("}");
        return build.toString();
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the field itself, so changes by the caller affect later queries.
     */
    public List<BandSepcParam> getParams() {
        return bandParams;
    }
}
