/*
 * Holds one NFC test run's tag-read outcome plus its current and frequency readings as strings,
 * and renders them for logging.
 */
package com.oplus.engineermode.nfc.testData;

public class NfcDataValue {
    private Boolean mReadTagResult;

    private String mCurrentResult;

    private String mFrequencyResult;

    public NfcDataValue(boolean readTagResult, String currentResult, String frequencyResult) {
        // The primitive argument is boxed, so mReadTagResult is never null when built through this
        // constructor.
        mReadTagResult = readTagResult;
        mCurrentResult = currentResult;
        mFrequencyResult = frequencyResult;
    }

    @Override
    public String toString() {
        return "NfcDataValue{" +
                "mReadTagResult=" + mReadTagResult +
                ", mCurrentResult='" + mCurrentResult + '\'' +
                ", mFrequencyResult='" + mFrequencyResult + '\'' +
                '}';
    }
}
