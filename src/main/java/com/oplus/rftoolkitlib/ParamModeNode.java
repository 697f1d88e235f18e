/*
 * Holds one parsed mode block of the parameter XML: the wizard modes it applies to, its version
 * and its RAT entries. It answers lookups by choosing a RAT whose tech matches the band's. Modes
 * come from a comma-separated attribute, and a null or empty attribute leaves the mode list empty.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.ChannelType;
import com.oplus.rftoolkitlib.enumtype.TemperatureMode;
import com.oplus.rftoolkitlib.enumtype.WizardMode;

import java.util.ArrayList;
import java.util.List;

public class ParamModeNode extends GeneralModeNode {
    private final static String PAERAM_XML_V1 = "V1";
    private final static String PAERAM_XML_V2 = "V2";

    private List<RatSepcParam> ratParams = new ArrayList<>();
    public ParamModeNode(String item) {
        modes = new ArrayList<>();
        if (item != null && !item.isEmpty()) {
            String[] mks = item.split(",");
            for (String mk : mks) {
                modes.add(WizardMode.getEnum(mk));
            }
        }
    }

    public void addRatParam(List<RatSepcParam> rats) {
        ratParams.addAll(rats);
    }

    public void addVersion(String version) {
        this.version = version;
    }

    public String paramToString() {
        StringBuilder strb = new StringBuilder();
        strb.append("version = " + version);
        strb.append(" modes = " + modes);
        for (RatSepcParam param : ratParams) {
            strb.append(" " + param.toString());
        }
        return strb.toString();
    }

    /**
     * For version V2, a node that lists modes but not the requested one returns null at once. In
     * every other case the first RAT whose tech equals the band's gives the answer, even when its
     * query returns null, so later RATs with the same tech are never tried.
     */
    public CommonParam findParam(String param, Band band, ChannelType ct, boolean defaultOnly, WizardMode mode,TemperatureMode tmode, boolean splited) {
        for (RatSepcParam r : ratParams) {
            if (version != null && version.equalsIgnoreCase(PAERAM_XML_V2)) {
                if (!isEmptyMode() && !isContainsMode(mode)) {
                    return null;
                }
                if (r.getTech() == band.getTech() && isContainsMode(mode))
                    return r.query(param, band, ct, defaultOnly,tmode,splited);
            }
        }

        for (RatSepcParam r : ratParams) {
            if (r.getTech() == band.getTech()) {
                return r.query(param, band, ct, defaultOnly,tmode,splited);
            }
        }
        return null;
    }
}
