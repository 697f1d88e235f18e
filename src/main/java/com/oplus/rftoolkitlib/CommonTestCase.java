/*
 * Holds per-node test options read from XML attributes, a pwrcheck flag and an optional strategy
 * built from strategy, Ldelay and Hdelay, and resolves them through the chain of parents.
 */
package com.oplus.rftoolkitlib;

import org.xmlpull.v1.XmlPullParser;

public class CommonTestCase {
    protected CommonTestCase parent;

    private boolean powerCheckable;
    private Strategy strategy; 

    /**
     * pwrcheck defaults to true when it is absent or empty; Boolean.parseBoolean gives false for
     * any value other than "true" in any case. A strategy is created only when all three
     * attributes are present.
     */
    public CommonTestCase(XmlPullParser parser, CommonTestCase parent) {
        this.parent = parent;
        powerCheckable = true;

        if (parser != null) {
            String value = parser.getAttributeValue(null, "pwrcheck");
            if ((value != null) && !value.isEmpty()) {
                powerCheckable = Boolean.parseBoolean(value);
            }

            String strategy = parser.getAttributeValue(null, "strategy");
            String lowThresholdStr = parser.getAttributeValue(null, "Ldelay");
            String highThresholdStr = parser.getAttributeValue(null, "Hdelay");
            if (strategy != null && lowThresholdStr != null && highThresholdStr != null) {
                this.strategy = new Strategy(strategy, lowThresholdStr, highThresholdStr);
            }
        }
    }

    /**
     * Returns false if this node or any ancestor is false; for example, a true child under a false
     * parent gives false. The loop stops at the first false.
     */
    public boolean getCheckable() {
        CommonTestCase curr = this;
        boolean res = powerCheckable;

        while (res && (curr!= null)) {
            res = curr.powerCheckable;
            curr = curr.parent;
        }

        return res;
    }

    /**
     * Returns the nearest non-null strategy up the chain, or a new default Strategy, so the result
     * is never null.
     */
    public Strategy getStragy() {
        CommonTestCase curr = this;
        Strategy res = strategy;

        while (res == null && (curr!= null)) {
            res = curr.strategy;
            curr = curr.parent;
        }

        if (res == null) {
            res = new Strategy();
        }

        return res;
    }

    /**
     * Lists only this node's own non-default values: ck only when it is false, and a strategy only
     * when it was set on this node rather than inherited.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();

        if (!powerCheckable) {
            stringBuilder.append("ck=" + powerCheckable + ", ");
        }

        if (strategy != null) {
            stringBuilder.append(strategy.toString() + ", ");
        }

        return stringBuilder.toString();
    }
}
