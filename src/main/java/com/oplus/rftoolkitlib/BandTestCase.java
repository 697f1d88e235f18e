/*
 * Test-case node for one band filter, keeping its channel test cases in the order added; the
 * parser and parent RatTestCase go to CommonTestCase.
 */
package com.oplus.rftoolkitlib;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class BandTestCase extends CommonTestCase {

    private BandConfig band;
    private List<ChannelTestCase> chanCase;

    public BandTestCase(String type, String number, XmlPullParser xpp, RatTestCase rtc) {
        super(xpp, rtc);
        band = new BandConfig(type, number);
        chanCase = new ArrayList<ChannelTestCase>();
    }

    public void add(ChannelTestCase ctc) {
        chanCase.add(ctc);
    }

    /**
     * The pieces are joined with no separator between them.
     */
    public String toString() {
        String sup = super.toString();
        String b = "band=" + band;
        String chan = "chan=" + chanCase;

        return "{BandTestCase: " + sup + b + chan + "}";
    }

    public BandConfig getBand() {
        return band;
    }

    public List<ChannelTestCase> getCases() {
        return chanCase;
    }
}
