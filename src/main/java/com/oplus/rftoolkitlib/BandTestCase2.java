/*
 * Band test case that keeps a concrete Band, built from type and number strings, instead of a
 * BandConfig filter, plus its channel test cases.
 */
package com.oplus.rftoolkitlib;

import java.util.ArrayList;
import java.util.List;

public class BandTestCase2 {

    private Band band;
    private List<ChannelTestCase> chanCase;

    public BandTestCase2(String type, String number) {
        band = new Band(type, number);
        chanCase = new ArrayList<ChannelTestCase>();
    }

    public void add(ChannelTestCase ctc) {
        chanCase.add(ctc);
    }

    /**
     * Channel cases are comma-joined straight after the band text, with no separator between the
     * two.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append("BandTestCase2: " + band.toString());

        List<String> list = new ArrayList<>();
        for (ChannelTestCase ctc : chanCase) {
            list.add(ctc.toString());
        }
        sb.append(String.join(",", list));
        sb.append("}");

        return sb.toString();
    }

    public Band getBand() {
        return band;
    }

    public List<ChannelTestCase> getCases() {
        return chanCase;
    }
}
