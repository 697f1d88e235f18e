/*
 * Runs a self-test that sends a fixed encrypted blob to the crypto service and checks whether the
 * decrypted output matches an expected hex string. test calls testPreDataDec, which issues the
 * preset-data-decrypt command through CryptoengHelper and hex-encodes the returned extra bytes.
 * test then turns each outcome into a TestResult: a match passes, a mismatch fails with a
 * decryption message, a service failure code fails with that code, and any other throwable fails
 * with a generic call-failure message.
 */
package com.oplus.engineermode.security.sdk.item;

import android.content.Context;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.security.sdk.CryptoengTestInterface;
import com.oplus.engineermode.security.sdk.R;
import com.oplus.engineermode.security.sdk.teeutil.CryptoengServiceInvokeFailException;
import com.oplus.engineermode.security.sdk.teeutil.HexStringUtils;
import com.oplus.engineermode.security.sdk.teeutil.type.MethodType;

public final class AutoTestPreDataDec implements CryptoengTestInterface {
    /**
     * Expected decrypted output in hex; it is compared with String.equals, so only an exact,
     * case-sensitive match passes.
     */
    private static final String PREDICT_DATA = "300000005aad3edf2acbe323b7a7a42699923e1ace4fb49af3eb9405877194b007655f728324a3fa617c8ebf6551f9c9c1ab6209";
    private static final String TAG = "TestPreDataDec";

    @Override // com.oplus.engineermode.security.sdk.CryptoengTestInterface
    public TestResult test(Context context) {
        try {
            String msg = testPreDataDec();
            // testPreDataDec returns null only when the helper produced no result at all; throwing
            // here sends that case to the Throwable branch, so it is reported as a call failure
            // rather than as a data mismatch.
            if (msg == null) {
                throw new RuntimeException();
            }
            // Any non-null output that differs from PREDICT_DATA, including an empty string, falls
            // through to the decrypted-data failure below.
            if (PREDICT_DATA.equals(msg)) {
                return new TestResult(true, context.getString(R.string.test_pass));
            }
            return new TestResult(false, context.getString(R.string.test_decrypted_data_fail));
        } catch (CryptoengServiceInvokeFailException cryptoengServiceInvokeFailException) {
            Log.e(TAG, "test: ", cryptoengServiceInvokeFailException);
            // The service's failure code is boxed and formatted into the localized message so the
            // report shows which code came back.
            return new TestResult(false, context.getString(R.string.test_cryptoeng_method_fail, Integer.valueOf(cryptoengServiceInvokeFailException.getErrorCode())));
        } catch (Throwable th) {
            Log.e(TAG, "test: ", th);
            // Reached for the null-result case thrown above and for any other exception or error
            // raised while calling the service or reading the result.
            return new TestResult(false, context.getString(R.string.test_cryptoeng_call_fail));
        }
    }

    @Override // com.oplus.engineermode.security.sdk.CryptoengTestInterface
    public int getTitle() {
        return R.string.test_pre_data_dec;
    }

    /**
     * Returns null when the helper gives no result, throws CryptoengServiceInvokeFailException
     * with the result code when the service reports failure, and otherwise returns the hex form of
     * the result's extra bytes.
     */
    private String testPreDataDec() {
        // preset encrypted blob, expected to decrypt to PREDICT_DATA
        byte[] plain = {66, -4, -103, -46, -105, -28, -73, -125, -68, 51, -60, -64, -81, -55, -68, -125, 1, 0, 0, 0,
                0, 0, 0, 0, 1, 0, 0, 0, 64, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 86, 105, -18, -70, -5, 10, 108, 74, 56, 83, 2, 119, -124, 37,
                -72, -114, 63, -34, -128, 60, 106, -94, -108, -74, -7, -83, -62, -120, 56, -89, 98, -120, 13, -84, 112,
                -113, 46, 71, -75, -84, -94, 118, 38, -11, 61, 16, 122, -58, 16, -24, 29, -109, 123, -69, -29, -22, 114,
                -6, 9, -116, -96, 20, 123, -106, 5, 38, -68, -90, -32, -51, -110, -108, -121, -56, -89, -98, 99, 38,
                114, 39, -2, -86, 105, 120, -5, 114, 120, 44, -100, 11, 80, 16, 16, 104, 114, -103, 36, -15, -13, -74,
                105, -86, -122, -2, -17, 52, 3, -68, 24, 61, -20, -17, -120, 126, -101, 15, -72, 116, -111, 42, -6, 40,
                90, 98, 88, -38, -27, -12, 49, -91, -38, -125, 94, -107, -121, -29, -124, 72, -14, 83, 34, -15, -24, 50,
                57, 29, 108, 57, 113, 49, -122, -1, 67, 98, 53, 60, 90, 31, -12, -25, -54, -74, -79, 38, 106, 44, 106,
                -55, -92, -46, 19, -4, -30, 3, -4, 120, -127, -79, -50, 12, -67, 23, 1, -26, -76, -100, -90, 20, 12, 37,
                105, 21, 44, -23, 114, -20, -126, 27, -36, -128, -52, -49, 115, 26, -46, 18, -110, 102, 114, -111, -72,
                76, -4, -52, -58, -66, 24, 113, -56, 103, 6, 109, 20, -37, 43, 27, -22, -85, -74, -126, 41, 89, 102, 31,
                26, 23, -67, 93, 127, 64, -73, -97, -82, 107, 74, -64, -40, -98, -9, 8, -58, -110, 61, 106, 108, -88,
                97, 81, -26, -96, -23, 36, 38, -49, 95, 22, 45, 110, 58, 15, 32, -62, 111, 28, 16, -111, -98, 33, 84,
                34, -107, 38, 81, 28, -5, -18, 89, -117, -75, 96, 83, -89, -10, 61, -96, 2, 109, -63, -55, -90, -22,
                -25, 110, -101, 43, 20, 7, 64, 75, 90, -54, -79, 75, 50, 95, 12, -51, -53, -104, 108, 127, 4, 121, -105,
                -109, -76, 78, 32, -3, -38, 92, 116, -99, 6, 42, 99, 9, 114, -109, -101, -83, -110, 48, 36, -103, 72,
                -69, 29, -94, -49, -13, -77, -46, 77, 49, 85, 71, 102, 58, -60, 28, 33, -14, 105, 12, 19, 19, -39, 34,
                74, -93, 119, -82, 61, 34, 85, -90, 101, 107, 22, -121, -33, 42, -116, -82, -44, -125, 58, -102, 99,
                -67, 36, -33, -123, -9, 111, 29, 108, 29, -76, 75, -14, -95, -30, -4, -41, -87, -77, -1, -84, 74, 79,
                -4, -56, 87, 15, 117, -42, -75, 114, -34, -116, -6, 8, -45, -65, 58, 10, 6, -56, 24, -17, -83, -47, -88,
                -114, 69, -12, 110, -10, 76, 25, 104, -79, 93, 17, -80, 106, 115, -30, 122, 73, 45, -92, -48, 72, 68,
                -127, 112, 113, -7, 64, 103, -44, -92, -97, 95, 111, -97, -37, -83, 109, 23, 55, 124, -92, 96, 47, -31,
                -53, 36, 99, 79, -18, 118, 54, -6, -98, -126, 123, -119, 91, 102, 121, 105, 119, -36, 86, -20, 33, 31,
                -49, 9, -74, 25, -100, 71, 17, -37, -111, -45, 32, -82, -122, -72, -122, 53, -127, -64, 5, 118, -115,
                -29, 43, -99, -65, -112, -115, 65, 84, 80, -17, -123, 51, 36, 93, -9, -103, 96, -125, -117, 103, -120,
                41, -105, -103, 47, -44, -116, -123, 94, -11, -60, 34, 53, 114, -17, 93, 61, -57, 103, 83, 22, 57, -13,
                -107, -28, 96, 24, 0, -27, 47, -97, 73, 21, -46, -33, 87, -8, -48, 33, -17, -95, 47, -40, -120, 48, -73,
                59, 5, 72, 125, 70, 86, 8, -53, -54, 67, -87, -7, 115, -96, -111, 60, 86, -34, 106, -85, -44, -28, 63,
                31, -106, -81, 26, -74, -128, 57, 23, -113, 110, 95, 85, -93, 24, 37, 18, -118, 60, 46, 46, 67, -40,
                122, -128, 98, -96, 45, 93, -70, -38, 38, 30, -89, -98, 35, -9, -17, -39, -1, -90, -54, 119, 51, -6, 56,
                -94, -94, -16, -28, 85, -45, -39, -7, 75, -123, -20, 0, -1, 78, -35, -119, 29, 26, 0, 14, -29, -103,
                -91, 86, -126, 51, -36, 29, 27, 30, 21, 65, 45, 34, -85, 71, -59, -116, 79, -39, -76, 3, -104, 117, -81,
                25, -25, 0};
        // input is the same array as plain, not a copy.
        byte[] input = plain;
        // The parameter is a two-element Object array: the label "test" followed by the blob. This
        // overload sends no expected response type and passes false for isOversea.
        CryptoengHelper.Result result = CryptoengHelper.cryptoengInvokeMethod(MethodType.CE_CMD_PRESET_DATA_DEC.getCode(), new Object[]{"test", input});
        // The null check comes first so that getCode is only read from a result that exists.
        if (result == null || !result.isSuccess()) {
            Log.e(TAG, "msgEnc: cryptoeng return null or fail");
            if (result != null) {
                throw new CryptoengServiceInvokeFailException(result.getCode());
            }
            return null;
        }
        // Only this success path produces a string for test to compare with PREDICT_DATA.
        return HexStringUtils.bytesToHexString(result.getExtraBytes());
    }
}
