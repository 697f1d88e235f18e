/*
 * Key for one Band tag's channel list, carrying the band plus the wizard modes and XML version
 * held in GeneralModeNode, and picking a channel for a PATestCase.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.WizardMode;

import java.util.ArrayList;
import java.util.List;

public class ChannelModeNode extends GeneralModeNode {
    private Band band;
    private static final String CHANNEL_XML_V1 = "V1";
    private static final String CHANNEL_XML_V2 = "V2";

    public ChannelModeNode(Band band, String mode, String versionName) {
        super();
        this.band = band;
        this.version = versionName;
        modes =new ArrayList<WizardMode>();
        // Mode names are split on commas without trimming; a null or empty mode leaves the list
        // empty.
        if(mode!= null && !mode.isEmpty()){
            String[] modeName= mode.split(",");
            for(String b:modeName){
                WizardMode wizardMode = WizardMode.getEnum(b);
                modes.add(wizardMode);
            }
        }
    }

    /**
     * Under V2, a node whose modes exist but exclude the requested one returns false at once.
     * Every other case ends in the plain band and type check below, which sets the first channel
     * of matching type on the test case, so a V2 node without modes still matches by band alone.
     */
    public boolean findChannel(PATestCase ptc, List<ARFCN> channels,WizardMode mode) {

        if(version != null && version.equalsIgnoreCase(CHANNEL_XML_V2)) {//enable mode to get channel
            if(isEmptyMode() || isContainsMode(mode)) {
                if (band.equals(ptc.getBand()) && isContainsMode(mode)) {
                    for (ARFCN c : channels) {
                        if (c.getType() == ptc.getChanType()) {
                            ptc.setChan(c);
                            return true;
                        }
                    }
                }
            } else {
                return false;
            }
        }

        if (band.equals(ptc.getBand())) {
            for (ARFCN c : channels) {
                if (c.getType() == ptc.getChanType()) {
                    ptc.setChan(c);
                    return true;
                }
            }
        }
        return false;
    }

    public Band getBand() {
        return band;
    }

}
