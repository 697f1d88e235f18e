/*
 * Runs a self-test that sends a preset ciphertext to the cryptoeng service for decryption and
 * checks the plaintext against an expected value. test reads the ciphertext hex string from
 * external storage, or uses a built-in constant if that read throws IOException. presetDataDec
 * wraps it with buildPresetBuffer and invokes the preset-data decryption command. The returned
 * bytes are turned back into hex and compared with the expected plaintext, which is read the same
 * way. Service errors give a failed result, except the unsupported code, which is reported as a
 * pass with a not-supported message.
 */
package com.oplus.engineermode.security.sdk.item;

import android.content.Context;
import android.os.Environment;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.security.sdk.CryptoengTestInterface;
import com.oplus.engineermode.security.sdk.R;
import com.oplus.engineermode.security.sdk.teeutil.CryptoengServiceInvokeFailException;
import com.oplus.engineermode.security.sdk.teeutil.HexStringUtils;
import com.oplus.engineermode.security.teeutil.cryptoeng.Util;
import com.oplus.engineermode.security.sdk.teeutil.type.MethodParamType;
import com.oplus.engineermode.security.sdk.teeutil.type.MethodType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class AutoTestEciesPreDataDec implements CryptoengTestInterface {
    protected static final String TAG = "AutoTestEciesPreDataDec";

    /**
     * Error code that test treats as "not supported": a CryptoengServiceInvokeFailException
     * carrying it yields a passing result instead of a failure.
     */
    protected static int unSupportErrorCode = 10045;
    /**
     * Resolved once at class load; both preset files are looked up beneath this directory.
     */
    protected static final String STORE_PATH = Environment.getExternalStorageDirectory().getPath();
    /**
     * Expected plaintext, used only when the decrypted-data file cannot be opened or read; it is
     * compared as a hex string with the hex form of the service output.
     */
    protected static final String defaultDecData = "34252321";
    /**
     * Ciphertext hex, used only when the encrypted-data file cannot be opened or read; the
     * fallback case passes only if it decrypts to defaultDecData.
     */
    protected static final String defaultEncData ="eb068fe916c90a54c5af6d5a29aebfed010000000000000001000000100000000001000000010000000000000000000000000000000000000000000000000000010000008fc569bebd0ce6a7470b8143dc86e3e2c32ad02799eec9c08f788e7a61507dae38eb82372b16eacf7d2a5e84895fece38066daea05c90375318919d4eec26400a00781b86c4b8d2f7c69e4e5d089a615e83b8417e2ad52290c13afda3f7526d9991a06deb4a205b0ee416e26a0fa513e4b8e65ebca773e4dcdf190d9aa831a519a1d7a05df9e251eb66ffe389889443cd914cc387b94f9e2f22e0df2535bbf6ae8ed97a113ebbbf251e0b2da45e737248ae6c5c721d84b447a7e51de001c2abc5bfd62674c6700647d474c65ba15c54fe76f50245078e7cb9a6ef759583280f408fc072b5c05fd463d9a50fedc8a3f41aa1d087c54bea771fd5d0bb520927917ae008c62d43bc3e964e7e50a83539dd021727585341c8d976943e948183831d6f69bf1213add2e93a0756e98dea7894e08fe12ea41b789ef581022f316edad8e12f3b9039c0c64f9e380a2f33bb07d104452f404a88cf1a1b1104d4c229a9620a0af91cb5abe3895686ae80caaea4c32c1e4586f5f3251af8208fb3207a4a9f2acaa0b56a33fd95b125dd56855535971b9ca48275ab6c9c076e0e8219d2c0c6bd52194f1b325690b4a4e53229a0ad96671091f6f9a776989bf61aa371082d64230dc6067555d6718be2c7dd4267f4e21175098399d15dad423640bbac5b6ff0618b739e8e1136bcec8dd4aee12011fb2d83e644cf8767825e8e685c6a77a835e9477189cc723898d200a911e3677021a5942bad16caa4c32380ed747687dfab7819fdb7a55c1e59d22d40d7d9a2037072454f5a3335866eabdc30407ecfa9c3e845aeeda8a10b325e362bfae64641e3c499ef011a19ed4d2a58621c66e181e90d692dad76b384831b72eddcf046afdceea6b7b4bfdaf679d8b4cdc3acd274bcac0a2f1bba833d3f1e477343d2adfd1eb";
    /**
     * Both paths are relative to STORE_PATH, and only the first line of each file is used.
     */
    protected static final String decDataPath = "/key_dir/preset_dec_data.txt";
    protected static final String encDataPath = "/key_dir/preset_enc_data.txt";

    @Override
    public int getTitle() {
        return R.string.title_test_preset_data_dec;
    }

    @Override
    public TestResult test(Context context) {
        try {
            String encData = getPresetEncDataString();
            Log.d(TAG, "test: presetEncDataString = " + encData);
            // readLine returns null for an empty file, so an empty preset file fails the test here
            // instead of falling back to the default.
            if (encData == null || encData.isEmpty()) {
                Log.e(TAG, "test: string read from file is null or empty");
                return new TestResult(false, null);
            }
            byte[] presetDecData = presetDataDec(encData);
            // Null here means the helper returned no result at all; throwing sends it to the
            // generic Exception handler, which reports test_fail.
            if (presetDecData == null) {
                throw new RuntimeException();
            }

            // The match is exact, so the expected-data file must hold the hex exactly as
            // bytesToHexString produces it; an empty expected file gives null and never matches.
            String result = HexStringUtils.bytesToHexString(presetDecData);
            String decData = getPresetDecDataString();
            if (result.equals(decData)) {
                return new TestResult(true, context.getString(R.string.test_pass));
            } else {
                Log.e(TAG, "expect result: " + decData + " actually result: " + result);
                return new TestResult(false, context.getString(R.string.test_decrypted_data_fail));
            }
        } catch (CryptoengServiceInvokeFailException e) {
            Log.e(TAG, "Cryptoeng invoke fail ", e);
            // Any other code is a real failure, and its value is shown in the message.
            if (e.getErrorCode() != unSupportErrorCode) {
                return new TestResult(false,
                        context.getString(R.string.test_cryptoeng_method_fail, e.getErrorCode()));
            } else {
                return new TestResult(true, context.getString(R.string.ecies_test_pki_not_support));
            }
        } catch (Exception e) {
            Log.e(TAG, "other exception", e);
            return new TestResult(false, context.getString(R.string.test_fail));
        }
    }

    /**
     * Sends the preset ciphertext to the service and returns the plaintext bytes from the
     * response. Returns null only when the helper yields no result; a result that reports failure
     * is turned into CryptoengServiceInvokeFailException with the service's code, so test can
     * check it against unSupportErrorCode.
     */
    private byte[] presetDataDec(String dataEnc) {
        CryptoengHelper helper = new CryptoengHelper();
        helper.setCmdId(MethodType.CE_CMD_RUN_PKI_PRESET_DATA_DEC.getCode());
        // The name string is embedded in the payload, so changing it changes the first
        // length-prefixed field the service receives.
        byte[] rawData = buildPresetBuffer("presetDataDec", dataEnc);
        helper.putParam(MethodParamType.PKI_CAL_TYPE_T.getCode(), rawData);
        helper.setExpectRspType(MethodParamType.PKI_RSP_TYPE_T.getCode());
        CryptoengHelper.Result result = helper.cryptoengInvokeMethod();
        if (result == null || !result.isSuccess()) {
            Log.e(TAG, "presetDataDec: cryptoeng return null or fail");
            if (result != null) {
                throw new CryptoengServiceInvokeFailException(result.getCode());
            }
            return null;
        }
        return result.getExtraBytes();
    }

    // Layout: [name length][name][data length][data]
    private byte[] buildPresetBuffer(String funcName, String presetData) {
        // For "presetDataDec" the name field is 13 UTF-8 bytes, so the name length field encodes
        // 13.
        byte[] funBuf = funcName.getBytes(StandardCharsets.UTF_8);
        byte[] funLenBuf = Util.intToByteArray(funBuf.length);
        // The data length prefix counts decoded bytes, not hex characters.
        byte[] dataBuf = HexStringUtils.hexStringToByteArray(presetData);
        byte[] dataLenBuf = Util.intToByteArray(dataBuf.length);
        byte[] data = concat(dataLenBuf, dataBuf);
        return concat(funLenBuf, funBuf, data);
    }

    /**
     * Returns the first line of the encrypted-data file, or defaultEncData if opening or reading
     * throws IOException; a file that exists but is empty yields null rather than the default.
     */
    private String getPresetEncDataString() {
        String path = new File(STORE_PATH, encDataPath).toString();
        String s;
        try {
            FileInputStream fis = new FileInputStream(path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            try {
                s = reader.readLine();
            } catch (Throwable e) {
                try {
                    reader.close();
                } catch (Throwable suppressed) {
                    e.addSuppressed(suppressed);
                }
                throw e;
            }
            reader.close();
            fis.close();
            return s;
        } catch (IOException e) {
            Log.e(TAG, "fail read preset data file", e);
        }
        return defaultEncData;
    }

    /**
     * Same first-line-or-default logic as getPresetEncDataString, applied to the expected
     * plaintext file with defaultDecData as the fallback.
     */
    private String getPresetDecDataString()
    {
        String path = new File(STORE_PATH, decDataPath).toString();
        String s;
        try {
            FileInputStream fis = new FileInputStream(path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            try {
                s = reader.readLine();
            } catch (Throwable e) {
                try {
                    reader.close();
                } catch (Throwable suppressed) {
                    e.addSuppressed(suppressed);
                }
                throw e;
            }
            reader.close();
            fis.close();
            return s;
        } catch (IOException e) {
            Log.e(TAG, "fail read preset data file", e);
        }
        return defaultDecData;
    }

    /**
     * Joins two arrays; when either side is null or empty the other array is returned as is rather
     * than copied, and two nulls give null. Example: {1,2} and {3} give {1,2,3}.
     */
    private byte[] concat(byte[] first, byte[] second) {
        if (first == null || first.length == 0) {
            return second;
        }
        if (second == null || second.length == 0) {
            return first;
        }
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Folds left, so (a, b, c) becomes concat(concat(a, b), c), and empty pieces drop out at
     * either step.
     */
    private byte[] concat(byte[] first, byte[] second, byte[] third) {
        return concat(concat(first, second), third);
    }
}
