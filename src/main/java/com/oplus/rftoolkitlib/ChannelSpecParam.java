/*
 * Parses one comma-separated spec string into a list of channel types and answers whether a given
 * type is in that list. The default value shown by toString comes from the CommonParam base.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.ChannelType;

import java.util.ArrayList;
import java.util.List;

public class ChannelSpecParam extends CommonParam{
    private List<ChannelType> types;

    /**
     * Uses identity comparison, which is exact for enum constants. With an empty list the result
     * is always false.
     */
    public boolean ChanTypeContains(ChannelType t) {
        for (ChannelType item: types) {
            if (item == t) {
                return true;
            }
        }
        return false;
    }

    public ChannelSpecParam(String t) {
        super();
        this.types = new ArrayList<>();
        // Null or empty input leaves the list empty. Duplicates are kept, and any token whose
        // lookup throws is stored as UNKNOWN.
        if (t != null && !t.isEmpty()) {
            String[] sarr = t.split(",");
            for (String s: sarr) {
                ChannelType ct = ChannelType.UNKNOWN;
                try {
                    ct = ChannelType.getEnumFromString(s);
                } catch (Exception e) {;}
                this.types.add(ct);
            }
        }
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("{ ChannelSpecParam_");
        for (ChannelType ct: this.types) {
            sb.append(ct + "_");
        }
        sb.append(" def=" + super.getDefault());
        sb.append("}");
        return sb.toString();
    }
}
