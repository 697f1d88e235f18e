/*
 * Holds the band test cases of one radio technology, parsed from a string, on top of the
 * parser-based setup in CommonTestCase. query picks a band case for a requested band, preferring
 * an exact band match over a type match.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.RadioTech;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class RatTestCase extends CommonTestCase {
    public List<BandTestCase> bandCase = new ArrayList<>();
    public RadioTech          tech;

    public RatTestCase(String s, XmlPullParser parser, ModeTestCase mtc) {

        super(parser, mtc);
        this.tech = RadioTech.getEnumFromString(s);
    }

    public void add(BandTestCase btc) {
        this.bandCase.add(btc);
    }

    /**
     * Neither pass breaks on a hit, so the last match in the list wins. The type pass runs only
     * when no exact match exists, and null is returned when neither pass matches.
     */
    public BandTestCase query(Band band) {
        BandTestCase ret = null;

        for (BandTestCase btc : bandCase) {

            if (btc.getBand().bandEqual(band)) ret = btc;
        }

        if (ret == null) {
            for (BandTestCase btc : bandCase) {
                if (btc.getBand().typeEqual(band)) ret = btc;
            }
        }
        return ret;
    }

    @Override
    public String toString() {
        return "{RatTestCase: "
                + super.toString()
                + "tech=" + tech
                + ", band=" + bandCase
                + "}";
    }
}
