/*
 * Groups the spec parameters for one band filter, with optional per-channel-type overrides held as
 * ChannelSpecParam entries and an ENDC flag.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.ChannelType;

import java.util.ArrayList;
import java.util.List;

public class BandSepcParam extends CommonParam {

    private BandConfig band;
    private List<ChannelSpecParam> channelParams;
    private boolean isEndc = false;

    public boolean bandEqual(Band b) {
        return band.bandEqual(b);
    }

    // If not found, return self
    public CommonParam query(ChannelType type) {
        // The loop does not stop at a match, so when several entries accept the type the last one
        // added is returned.
        ChannelSpecParam ret = null;
        for (ChannelSpecParam param : channelParams) {
            if (param.ChanTypeContains(type)) {
                ret = param;
            }
        }

        if (ret != null) {
            return ret;
        } else {
            return this;
        }
    }

    /**
     * isEndc becomes true only for the string "true" in any letter case, per Boolean.valueOf; null
     * or any other text leaves it false.
     */
    public BandSepcParam(String type, String number, String isEndc) {
        super();
        band = new BandConfig(type, number);
        channelParams = new ArrayList<ChannelSpecParam>();
        if (isEndc != null) {
            this.isEndc = Boolean.valueOf(isEndc);
        }
    }

    public void add(ChannelSpecParam csp) {
        channelParams.add(csp);
    }

    /**
     * Lists the band filter, the CommonParam default and each channel entry, every channel entry
     * followed by ", ".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{BandSepcParam_");
        sb.append(band + ",");
        sb.append("def=" + super.getDefault());
        if (channelParams.size() > 0) {
            sb.append(", ");
            for (ChannelSpecParam param : channelParams) {
                sb.append(param.toString());
                sb.append(", ");
            }
        }
        sb.append("}");
        return sb.toString();
    }

    public BandConfig getBand() {
        return band;
    }

    public boolean isEndcBand() {
        return isEndc;
    }
}
