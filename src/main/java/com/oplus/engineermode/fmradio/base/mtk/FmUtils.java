/*
 * Converts between MHz floats and 100 kHz station numbers, and checks the 87.5 to 108.0 MHz band,
 * both ends included.
 */
package com.oplus.engineermode.fmradio.base.mtk;

/**
 * Stations are counted in 100 kHz steps (883 is 88.3 MHz), frequencies in MHz.
 */
public class FmUtils {
    private static final int LOWEST_STATION = 875;
    private static final int HIGHEST_STATION = 1080;
    private static final int CONVERT_RATE = 10;

    public static boolean isValidStation(int station) {
        return station >= LOWEST_STATION && station <= HIGHEST_STATION;
    }

    /**
     * Rounding, not truncation, lifts a float product that lands just under a whole number back to
     * it.
     */
    public static int computeStation(float frequency) {
        return Math.round(frequency * CONVERT_RATE);
    }

    public static float computeFrequency(int station) {
        return (float) station / CONVERT_RATE;
    }
}
