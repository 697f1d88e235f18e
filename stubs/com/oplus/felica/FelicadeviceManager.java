/*
 * Stand-in for the phone's FeliCa device manager (com.oplus.felica.FelicadeviceManager), which
 * has the NFC chip measure itself: the raw RF frequency, the RF current, the GP FeliCa SPC and
 * the card emulation self test are what the host sets; a measure never set fails the call, as a
 * chip that gives no reading (none at start).
 */
package com.oplus.felica;

public class FelicadeviceManager {
    private static final FelicadeviceManager INSTANCE = new FelicadeviceManager();

    private Integer mFreq;
    private Integer mCurrent;
    private Integer mSpc;
    private Boolean mCardEmulation;

    public static FelicadeviceManager getInstance() {
        return INSTANCE;
    }

    public int oplusPnscrGetFreq() {
        return reading(mFreq);
    }

    public int oplusPnscrGetCurrent() {
        return reading(mCurrent);
    }

    public int oplusPnscrTestGpFelicaSpc() {
        return reading(mSpc);
    }

    public boolean oplusPnscrTestCardEmulation() {
        return reading(mCardEmulation);
    }

    /** The chip's measures; null for one the chip gives no reading of. */
    public void setMeasures(Integer freq, Integer current, Integer spc, Boolean cardEmulation) {
        mFreq = freq;
        mCurrent = current;
        mSpc = spc;
        mCardEmulation = cardEmulation;
    }

    private static <T> T reading(T value) {
        if (value == null) {
            throw new IllegalStateException("the NFC chip gave no reading");
        }
        return value;
    }
}
