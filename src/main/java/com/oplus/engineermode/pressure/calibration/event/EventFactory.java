/*
 * Splits one raw frame into a SensorEvent: element 0 is skipped and elements 1-4, 5-8 and 9-12
 * (CH_NUM = 4 each) are copied into the raw, base and force arrays.
 */
package com.oplus.engineermode.pressure.calibration.event;

import java.util.Arrays;

public class EventFactory {
    private static final int CH_NUM = 4;

    public static SensorEvent getEvent(short[] raw) {
        SensorEvent event = new SensorEvent();
        event.setRawData(Arrays.copyOfRange(raw, 1, 1 + CH_NUM));
        event.setBaseData(Arrays.copyOfRange(raw, 1 + CH_NUM, 1 + CH_NUM + CH_NUM));
        event.setForceData(Arrays.copyOfRange(raw, 1 + CH_NUM + CH_NUM, 1 + CH_NUM + CH_NUM + CH_NUM));
        return event;
    }

    /**
     * Swaps ends toward the middle in place and returns the same array; an odd middle element
     * stays put.
     */
    private static short[] reverse(short[] array) {
        for (int i = 0; i < array.length / 2; i++) {
            short t = array[i];
            array[i] = array[array.length - 1 - i];
            array[array.length - 1 - i] = t;
        }
        return array;
    }
}
