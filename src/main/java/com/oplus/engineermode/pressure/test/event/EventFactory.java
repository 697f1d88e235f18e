/*
 * Splits one packed frame into a SensorEvent: index 0 is skipped, then three blocks of four values
 * become the raw, base and force data.
 */
package com.oplus.engineermode.pressure.test.event;

import java.util.Arrays;

public class EventFactory {
    private static final int CH_NUM = 4;

    public static SensorEvent getEvent(short[] rawCode) {
        SensorEvent mSensorEvent = new SensorEvent();
        // Each slice is a new array, separate from rawCode.
        mSensorEvent.setRawData(Arrays.copyOfRange(rawCode, 1, 1 + CH_NUM));
        mSensorEvent.setBaseData(Arrays.copyOfRange(rawCode, 1 +  CH_NUM, 1 + 2 * CH_NUM));
        mSensorEvent.setForceData(Arrays.copyOfRange(rawCode, 1 + 2 * CH_NUM, 1 + 3 * CH_NUM));
        return mSensorEvent;
    }

    /**
     * Reverses rawCode in place and returns the same array.
     */
    private static short[] reverse(short[] rawCode) {
        for (int i = 0; i < rawCode.length / 2; i++) {
            short temp = rawCode[i];
            rawCode[i] = rawCode[rawCode.length - 1 - i];
            rawCode[rawCode.length - 1 - i] = temp;
        }
        return rawCode;
    }
}
