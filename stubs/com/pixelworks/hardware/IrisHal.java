/*
 * Stand-in for the display chip vendor's configuration client (com.pixelworks.hardware.IrisHal),
 * which sets and reads the Iris display processor's settings by message id; here the settings are
 * kept in a map: a set stores the values and a get returns them, and an id never set reads as a
 * failure with no values, as the host has no Iris chip to ask.
 */
package com.pixelworks.hardware;

import java.util.HashMap;
import java.util.Map;

public class IrisHal {
    public static final int RESULT_OK = 0;
    public static final int RESULT_NOT_SET = -1;

    private final Map<Integer, int[]> mConfigs = new HashMap<>();

    public IrisHal() {
    }

    public synchronized int irisConfigureSet(int msgId, int[] values) {
        mConfigs.put(msgId, values == null ? new int[0] : values.clone());
        return RESULT_OK;
    }

    public synchronized IrisHalGetResult irisConfigureGet(int msgId, int[] values) {
        int[] stored = mConfigs.get(msgId);
        if (stored == null) {
            return new IrisHalGetResult(RESULT_NOT_SET, null);
        }
        return new IrisHalGetResult(RESULT_OK, stored.clone());
    }
}
