/*
 * Builds every combination of channels across several bands, one channel per band, as
 * ComboPATestCase objects for the PA test service.
 */
package com.oplus.rftoolkitlib;

import java.util.ArrayList;
import java.util.List;

public class ComboTestCase {
    public List<BandTestCase2> bandCase;
    public ComboTestCase() {
        bandCase = new ArrayList<>();
    }

    public void add(BandTestCase2 b) {
        this.bandCase.add(b);
    }
    /**
     * Builds the cartesian product band by band. The first band gives one single-member combo per
     * channel, and each later band replaces the list with every existing combo crossed with each
     * of its channels. Bands A [a1, a2] and B [b1, b2, b3] give 6 combos, ordered a1b1, a2b1,
     * a1b2, a2b2, a1b3, a2b3.
     */
    public List<ComboPATestCase> generate() {
        List<ComboPATestCase> ret = new ArrayList<>();
        boolean iterFlag = true;
        for (BandTestCase2 b: this.bandCase) {
            List<ChannelTestCase> clist = b.getCases();
            List<ComboPATestCase> retnew = new ArrayList<>();
            for (ChannelTestCase c: clist) {
                PATestCase pc = new PATestCase(b.getBand(), c.getType(), true, true);
                if (iterFlag) {
                    // the 1st set
                    ret.add(new ComboPATestCase(pc));
                } else {
                    // not the 1st set, expand each existing combo by {pc}
                    for (ComboPATestCase cc: ret) {
                        // Each combo gets its own copy of every member, so a result recorded on
                        // one combo's band stays in that combo.
                        ComboPATestCase pcc = new ComboPATestCase();
                        for (PATestCase m: cc.combo) {
                            pcc.add(new PATestCase(m));
                        }
                        pcc.add(new PATestCase(b.getBand(), c.getType(), true, true));
                        retnew.add(pcc);
                    }
                }
            }
            // A later band with no channels leaves the combos unchanged. If the first band has no
            // channels, the result stays empty, because every later expansion starts from an empty
            // list.
            if (iterFlag) {
                iterFlag = false;
            } else if (!clist.isEmpty()) {
                ret = retnew;
            }
        }
        return ret;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ComboTestCase: ");
        List<String> bl = new ArrayList<>();
        for(BandTestCase2 b: this.bandCase) {
            bl.add(b.toString());
        }
        sb.append(String.join(",", bl));
        sb.append("}");
        return sb.toString();
    }
}
