/*
 * Describes one channel test: its channel type, a sub-band number and a map from PA index to
 * antenna numbers. The setters parse configuration strings and fall back to defaults instead of
 * throwing. The map can then be read by index, searched in reverse by antenna, or flattened into
 * one list.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.ChannelType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ChannelTestCase extends CommonTestCase{
    public static final int DEFAULT_PA = 0;

    private ChannelType chType = ChannelType.UNKNOWN;
    private int SubBand;

    // Antennas associated with @PaIndex
    private HashMap<Integer, List<Integer>> Antennas;
    public ChannelTestCase(String t) {
        this(t, null, null);
    }

    public ChannelTestCase(String t, XmlPullParser parser, BandTestCase bandTestCase) {
        super(parser, bandTestCase);
        // chType stays UNKNOWN when the string is null, empty or makes getEnumFromString throw.
        if (null != t && !t.isEmpty()) {
            try {
                this.chType = ChannelType.getEnumFromString(t);
            } catch (Exception e) {;}
        }
        this.Antennas = new HashMap<>();
    }

    /**
     * A null or non-numeric value leaves SubBand at DEFAULT_PA, which is 0.
     */
    public void setSubBand(String v) {
        try {
            this.SubBand = Integer.parseInt(v);
        } catch (NumberFormatException e) {
            this.SubBand = DEFAULT_PA;
        }
    }

    /**
     * Replaces any list already stored for PA index p. An entry that isn't an integer is kept as
     * -1, so a = "1, 2,x" with p = "0" stores {0: [1, 2, -1]}. Nothing is stored when the list is
     * empty or when p is missing, non-numeric or negative.
     */
    public void setAntenna(String a, String p) {
        List<Integer> newA = new ArrayList<>();
        int pindex = -1;
        if (a != null && !a.isEmpty()) {
            String[] alist = a.split(",");
            for(String s: alist) {
                int ind = -1;
                try {
                    ind = Integer.parseInt(s.trim());
                } catch (NumberFormatException e) {;}
                newA.add(ind);
            }
        }
        if ((newA.size() > 0) && (p != null && !p.isEmpty())) {
            try {
                pindex = Integer.parseInt(p.trim());
            } catch (NumberFormatException e) {;}
            if (pindex >= 0)
                this.Antennas.put(pindex, newA);
        }
    }

    /**
     * Returns the first key, in HashMap iteration order, whose list holds ant, or -1 if no list
     * does. If an antenna is listed under several indexes, which one wins does not follow
     * insertion order.
     */
    public int lookupPaIndex(int ant) {
        Iterator<Integer> iter = this.Antennas.keySet().iterator();
        while (iter.hasNext()) {
            Integer key = iter.next();
            List<Integer> values = this.Antennas.get(key);
            if (values != null && values.contains(ant))
                return key;
        }
        return -1;
    }

    /**
     * Returns the stored list object itself, so changes made by the caller alter this case's
     * mapping. Returns null for an unknown index.
     */
    public List<Integer> getAntenna(int i) {
        if (this.Antennas.containsKey(i))
            return this.Antennas.get(i);
        else
            return null;
    }

    /**
     * Builds a new list from every index's antennas in map iteration order, keeping duplicates.
     */
    public ArrayList<Integer> getAntenna() {
        ArrayList<Integer> lists = new ArrayList<>();
        Iterator<Integer> iter = this.Antennas.keySet().iterator();
        while (iter.hasNext()) {
            Integer key = iter.next();
            List<Integer> values = this.Antennas.get(key);
            if (values != null)
                lists.addAll(values);
        }
        return lists;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ChannelCase: " + super.toString());
        sb.append("chType=" + this.chType);
        sb.append(", SubBand=" + this.SubBand);
        sb.append(", antennas=" + this.Antennas);
        sb.append("}");
        return sb.toString();
    }

    public int getSubBand() {
        return this.SubBand;
    }

    public ChannelType getType() {
        return this.chType;
    }

}
