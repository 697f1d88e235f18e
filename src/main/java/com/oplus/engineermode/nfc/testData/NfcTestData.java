/*
 * Carries an NFC test result as a Gson-serialized record under a tag passed to the TestData base,
 * with a pass flag, a failure cause and a test-data string.
 */
package com.oplus.engineermode.nfc.testData;

import com.google.gson.annotations.SerializedName;
import com.oplus.engineermode.testdata.data.TestData;

public class NfcTestData extends TestData {

    // Java naming standard complies with the Json key
    @SerializedName("fail_cause")
    public String mFailCause;
    @SerializedName("result")
    public boolean mResult;
    /**
     * This field is written under the JSON key threshold and is package-private, unlike the other
     * two.
     */
    @SerializedName("threshold")
    String mNfcTestData;
    public static final String NFC_TEST_DATA_NAME = "NFC_TEST";

    public NfcTestData(String tag, boolean result, String failCause, String nfcTestData) {
        super(tag);
        mResult = result;
        mFailCause = failCause;
        mNfcTestData = nfcTestData;
    }

    @Override
    public String toString() {
        return "NfcTestData{mNfcDataValue=" + mNfcTestData.toString() +
                '}';
    }
}
