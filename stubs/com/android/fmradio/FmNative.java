/*
 * Stand-in for the FM radio chip's native interface (com.android.fmradio.FmNative, the platform's
 * bridge to the FM driver). The chip's state is kept in plain fields; the stations its antenna
 * receives are in a set, empty on this machine until a host puts one on the air. Frequencies go in
 * as MHz; a scan answers stations in 10 kHz units (88.3 MHz is 8830).
 */
package com.android.fmradio;

import java.util.TreeSet;

public class FmNative {
    private static final TreeSet<Integer> sStationsOnAir = new TreeSet<>();
    private static boolean sOpen;
    private static boolean sPoweredUp;
    private static boolean sMute;
    private static float sFrequency;

    public static synchronized void putOnAir(int station) {
        sStationsOnAir.add(station);
    }

    public static synchronized boolean openDev() {
        sOpen = true;
        return true;
    }

    public static synchronized boolean closeDev() {
        sOpen = false;
        sPoweredUp = false;
        return true;
    }

    public static synchronized boolean powerUp(float frequency) {
        if (!sOpen) {
            return false;
        }
        sPoweredUp = true;
        sFrequency = frequency;
        return true;
    }

    public static synchronized boolean powerDown(int type) {
        sPoweredUp = false;
        return true;
    }

    public static synchronized boolean tune(float frequency) {
        if (!sPoweredUp) {
            return false;
        }
        sFrequency = frequency;
        return true;
    }

    public static synchronized float getFrequency() {
        return sFrequency;
    }

    public static synchronized short[] autoScan() {
        if (!sPoweredUp) {
            return null;
        }
        short[] stations = new short[sStationsOnAir.size()];
        int i = 0;
        for (int station : sStationsOnAir) {
            stations[i++] = (short) station;
        }
        return stations;
    }

    public static synchronized boolean stopScan() {
        return true;
    }

    public static synchronized int setMute(boolean mute) {
        sMute = mute;
        return 0;
    }

    public static synchronized boolean isMute() {
        return sMute;
    }
}
