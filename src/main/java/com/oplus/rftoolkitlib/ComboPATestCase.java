/*
 * Groups the per-band PA test cases that run together as one combo and folds their separate
 * results into a single status. The test service reads the band count, the case at each index and
 * the first case's duration to drive its measurement steps.
 */
package com.oplus.rftoolkitlib;

import com.oplus.rftoolkitlib.enumtype.PATestStatus;

import java.util.ArrayList;

public class ComboPATestCase {
    public ArrayList<PATestCase> combo;
    public boolean mHasTest;
    public ComboPATestCase(PATestCase a, PATestCase b) {
        combo = new ArrayList<>();
        combo.add(a); combo.add(b);
        mHasTest = false;
    }
    public ComboPATestCase(PATestCase a) {
        combo = new ArrayList<>();
        combo.add(a);
        mHasTest = false;
    }
    public ComboPATestCase() {
        combo = new ArrayList<>();
        mHasTest = false;
    }
    /**
     * Copies the member list but shares the PATestCase objects with a. mHasTest starts false
     * whatever a holds.
     */
    public ComboPATestCase(ComboPATestCase a) {
        combo = new ArrayList<>();
        combo.addAll(a.combo);
        mHasTest = false;
    }
    public void add(PATestCase a) {
        this.combo.add(a);
    }

    public int getBandCount() {
        return this.combo.size();
    }

    /**
     * The precedence is EXPECTION over FAIL over PASS over UNKNOWN, whatever the order of members:
     * [PASS, FAIL, PASS] gives FAIL, and one EXPECTION anywhere gives EXPECTION. Other result
     * values are skipped, and an empty combo stays UNKNOWN.
     */
    public PATestStatus getTestStatus() {
        PATestStatus test_status = PATestStatus.UNKNOWN;
        for (PATestCase pc: this.combo) {
            switch (pc.getResult()) {
                case PASS:
                    if (test_status == PATestStatus.UNKNOWN) {
                        test_status = PATestStatus.PASS;
                    }
                    break;
                case FAIL:
                    if (test_status != PATestStatus.EXPECTION) {
                        test_status = PATestStatus.FAIL;
                    }
                    break;
                case EXPECTION:
                    test_status = PATestStatus.EXPECTION;
                    break;
                default:
                    break;
             }
        }
        return test_status;
     }

    /**
     * An out-of-range index gives null instead of throwing.
     */
    public PATestCase getPATestCase(int index) {
        PATestCase ret = null;
        if (index >= 0 && index < this.combo.size()) {
            ret = this.combo.get(index);
        }
        return ret;
    }

    /**
     * The first member's duration stands for the whole combo; an empty combo throws
     * IndexOutOfBoundsException here.
     */
    public int getDuration() {
        return this.combo.get(0).duration;
    }
    /**
     * Writes the band names joined by "-" first, then each member's own text joined by ";", giving
     * a shape like "Combo A-B[ a;b ]".
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Combo ");
        ArrayList<String> bl = new ArrayList<>();
        for(PATestCase pc: this.combo) {
            String b = pc.getChan().getBand().toString();
            bl.add(b);
        }
        sb.append(String.join("-", bl));

        ArrayList<String> blp = new ArrayList<>();
        for(PATestCase pc: this.combo) {
            String b = pc.toString();
            blp.add(b);
        }
        sb.append("[ " + String.join(";", blp) + " ]");
        return sb.toString();
    }
}
