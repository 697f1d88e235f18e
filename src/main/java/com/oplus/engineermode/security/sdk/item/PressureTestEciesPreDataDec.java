/*
 * Runs the parent ECIES preset-data decryption test under pressure conditions. test turns the
 * parent's "PKI not supported" result into an UnsupportedOperationException and returns every
 * other result unchanged. getPreCondition builds a message naming two preset data files under
 * STORE_PATH. continueWithFail returns true.
 */
package com.oplus.engineermode.security.sdk.item;

import android.content.Context;

import com.oplus.engineermode.security.sdk.CryptoengPressureTestInterface;
import com.oplus.engineermode.security.sdk.CryptoengTestInterface;
import com.oplus.engineermode.security.sdk.R;

public final class PressureTestEciesPreDataDec extends AutoTestEciesPreDataDec implements CryptoengPressureTestInterface {
    @Override // com.oplus.engineermode.security.sdk.CryptoengTestInterface
    public CryptoengTestInterface.TestResult test(Context context) {
        CryptoengTestInterface.TestResult res = super.test(context);
        // The check compares the result's extra text with the localized not-supported string, so
        // it depends on the parent putting exactly that string in the result.
        if (res.getExtra().equals(context.getString(R.string.ecies_test_pki_not_support))) {
            throw new UnsupportedOperationException();
        }
        return res;
    }

    @Override // com.oplus.engineermode.security.sdk.CryptoengPressureTestInterface
    public String getPreCondition(Context context) {
        // Both paths are built from STORE_PATH plus a key_dir subfolder and are placed in the
        // localized pre-condition text in order: the encrypted file first, then the decrypted
        // file.
        String preDataEncFile = STORE_PATH + "/key_dir/preset_enc_data.txt";
        String preDataDecFile = STORE_PATH + "/key_dir/preset_dec_data.txt";
        return context.getString(R.string.preset_data_dec_pre_condition, preDataEncFile, preDataDecFile);
    }

    @Override // com.oplus.engineermode.security.sdk.CryptoengPressureTestInterface
    public boolean continueWithFail() {
        return true;
    }
}
