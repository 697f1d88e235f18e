/*
 * Runs an ECIES round trip through the cryptoeng service and checks that decryption gives back the
 * expected plaintext. test() exports the device end-entity certificate and builds an encryption
 * request from an optional JSON file, or from built-in defaults. It encrypts with that
 * certificate, decrypts the returned bytes and compares the text with a plaintext file or the
 * default. Each service call uses its own CryptoengHelper. A call that returns a non-null failure
 * throws CryptoengServiceInvokeFailException carrying the service code, and test() turns that into
 * a failure message with the code.
 */
package com.oplus.engineermode.security.sdk.item;

import android.content.Context;
import android.util.Base64;

import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.security.sdk.CryptoengTestInterface;
import com.oplus.engineermode.security.sdk.R;
import com.oplus.engineermode.security.SecurityInterface;
import com.oplus.engineermode.security.sdk.teeutil.CryptoengServiceInvokeFailException;
import com.oplus.engineermode.security.sdk.teeutil.type.CertType;
import com.oplus.engineermode.security.sdk.teeutil.type.MethodParamType;
import com.oplus.engineermode.security.sdk.teeutil.type.MethodType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public final class AutoTestEciesEncDec implements CryptoengTestInterface {
    private static final String TAG = "AutoTestEciesEncDec";
    private static final String eciesEncPath = "/key_dir/ecies_enc.json";
    private static final String eciesPlainTextPath = "/key_dir/ecies_plain.txt";
    private static final String ECIES_DEFAULT_PLAINTEXT = "anquantaojianzhishebeijianquan";

    @Override
    public int getTitle() {
        return R.string.test_ecies_enc_dec;
    }

    @Override
    public TestResult test(Context ctx) {
        // Devices without PKI certificate support are reported as passing, with a message saying
        // the test does not apply.
        if (!SecurityInterface.isPKICertSupport()) {
            return new TestResult(true, ctx.getString(R.string.ecies_test_pki_not_support));
        }

        try {
            String cert = getCert();
            if (cert == null) {
                return new TestResult(false, ctx.getString(R.string.ecies_test_get_cert_fail));
            }

            // Null when the JSON file is missing or unreadable, which makes the encryption request
            // use only defaults and the exported certificate.
            String eciesEncJson = getEciesEncData(ctx);
            byte[] enc = eciesEnc(eciesEncJson, cert);
            if (enc == null) {
                return new TestResult(false, ctx.getString(R.string.test_ecies_enc_fail));
            }

            String result = eciesDec(enc);
            if (result == null) {
                return new TestResult(false, ctx.getString(R.string.test_ecies_dec_fail));
            }

            // If the plaintext file is missing, the default plaintext is expected. With neither
            // file present, the default is encrypted and compared with itself. An empty plaintext
            // file gives null, which never equals the result.
            String expect = getEciesPlainText(ctx);
            if (result.equals(expect)) {
                return new TestResult(true, ctx.getString(R.string.test_pass));
            } else {
                // error log
                Log.e(TAG, "expect result: " + expect + " actually result: " + result);
                return new TestResult(false, ctx.getString(R.string.test_dec_enc_data_not_equal));
            }
        } catch (CryptoengServiceInvokeFailException e) {
            Log.e(TAG, "test: ", e);
            return new TestResult(false, ctx.getString(R.string.test_cryptoeng_method_fail,
                    e.getErrorCode()));
        } catch (Throwable throwable) {
            Log.e(TAG, "test: ", throwable);
            return new TestResult(false, ctx.getString(R.string.test_cryptoeng_call_fail));
        }
    }

    /**
     * Sends the raw ciphertext from eciesEnc back to the service and reads the decrypted bytes as
     * UTF-8 text. It returns null only when the service gives no result and throws when the result
     * reports failure.
     */
    private String eciesDec(byte[] data) {
        CryptoengHelper cryptoengHelper = new CryptoengHelper();
        cryptoengHelper.setCmdId(MethodType.CE_CMD_RUN_PKI_ECIES_CERT_DEC.getCode());
        cryptoengHelper.putParam(MethodParamType.PKI_CAL_TYPE_T.getCode(), data);
        cryptoengHelper.setExpectRspType(MethodParamType.PKI_RSP_TYPE_T.getCode());
        CryptoengHelper.Result r = cryptoengHelper.cryptoengInvokeMethod();
        if (r == null || !r.isSuccess()) {
            // error log
            Log.e(TAG, "eciesEnc: cryptoeng return null or fail");
            if (r != null) {
                throw new CryptoengServiceInvokeFailException(r.getCode());
            }
            return null;
        }

        return new String(r.getExtraBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Converts the file JSON into the service's request format, then invokes the encryption
     * command. It returns the ciphertext bytes, null if there is no result, or throws on a failed
     * result.
     */
    private byte[] eciesEnc(String eciesJson,
                              String cert) throws JSONException {
        // to ta json string
        String eciesTAJson = toTAEciesEncToJson(eciesJson, cert);
        // invoke ta method
        CryptoengHelper cryptoengHelper = new CryptoengHelper();
        cryptoengHelper.setCmdId(MethodType.CE_CMD_RUN_PKI_ECIES_CERT_ENC.getCode());
        cryptoengHelper.putParam(MethodParamType.PKI_CAL_TYPE_T.getCode(), eciesTAJson);
        cryptoengHelper.setExpectRspType(MethodParamType.PKI_RSP_TYPE_T.getCode());
        CryptoengHelper.Result r = cryptoengHelper.cryptoengInvokeMethod();
        if (r == null || !r.isSuccess()) {
            // error log
            Log.e(TAG, "eciesEnc: cryptoeng return null or fail");
            if (r != null) {
                throw new CryptoengServiceInvokeFailException(r.getCode());
            }

            return null;
        }
        return r.getExtraBytes();
    }

    private String toTAEciesEncToJson(String eciesJson, String cert)
            throws JSONException {
        final String defaultInfo = "default_pki_hkdf_info";
        final String defaultAad = "default_pki_aes_gcm_aad";
        final int defaultOkmLen = 32;
        // Without a file, every field takes its default and the certificate is the one exported
        // from the device.
        if (eciesJson == null) {
            return toTAEciesEncToJson(
                    ECIES_DEFAULT_PLAINTEXT,
                    cert,
                    defaultInfo,
                    defaultAad,
                    defaultOkmLen);
        }

        // Each field present in the file overrides its default on its own. For example,
        // {"data":"abc"} encrypts "abc" with the exported certificate, the default info and aad,
        // and okmLen 32. A "cert" entry replaces the exported certificate.
        JSONObject src = new JSONObject(eciesJson);
        return toTAEciesEncToJson(
                src.has("data") ? src.getString("data") : ECIES_DEFAULT_PLAINTEXT,
                src.has("cert") ? src.getString("cert") : cert,
                src.has("info") ? src.getString("info") : defaultInfo,
                src.has("aad") ? src.getString("aad") : defaultAad,
                src.has("okmLen") ? src.getInt("okmLen") : defaultOkmLen
                );
    }

    /**
     * Builds the request the service expects. data, info and aad are sent as Base64 of their UTF-8
     * bytes without line breaks, cert is sent as given, and okmLen is sent as a string, so 32
     * becomes "32".
     */
    private String toTAEciesEncToJson(String data, String cert, String info, String aad,
                                      int okmLen) throws JSONException {
        JSONObject target = new JSONObject();
        target.put("data", Base64.encodeToString(getUTF8Bytes(data), Base64.NO_WRAP));
        target.put("cert", cert);
        target.put("info", Base64.encodeToString(getUTF8Bytes(info), Base64.NO_WRAP));
        target.put("aad", Base64.encodeToString(getUTF8Bytes(aad), Base64.NO_WRAP));
        target.put("okmLen", String.valueOf(okmLen));
        return target.toString();
    }

    /**
     * Asks the service for the device end-entity certificate. The returned bytes are turned into
     * text with the platform default charset. It returns null for no result and throws for a
     * failed result.
     */
    private String getCert() {
        CryptoengHelper cryptoengHelper = new CryptoengHelper();
        cryptoengHelper.setCmdId(MethodType.CE_CMD_RUN_PKI_EXPORT_CERT.getCode());
        cryptoengHelper.putParam(MethodParamType.PKI_CERT_TYPE_T.getCode(),
                CertType.DEVICE_EE_CERT_LABEL.getCode());
        cryptoengHelper.setExpectRspType(
                MethodParamType.PKI_DEVICE_EE_CERT_TYPE_T.getCode());
        CryptoengHelper.Result r = cryptoengHelper.cryptoengInvokeMethod();

        if (r == null || !r.isSuccess()) {
            // error log
            Log.e(TAG, "getCert: cryptoeng return null or fail");
            if (r != null) {
                throw new CryptoengServiceInvokeFailException(r.getCode());
            }

            return null;
        }

        byte[] certData = r.getExtraBytes();
        return new String(certData);
    }

    /**
     * Only the first line is read, so the request JSON must fit on a single line. Any IOException,
     * including a missing file, gives null and selects the defaults.
     */
    private String getEciesEncData(Context ctx) {
        File file =  new File(ctx.getExternalFilesDir(""), eciesEncPath);

        try (FileInputStream fis = new FileInputStream(file);
             BufferedReader reader = new BufferedReader(new InputStreamReader(fis))) {
            return reader.readLine();
        } catch (IOException e) {
            Log.e(TAG, "fail read ecies enc json file", e);
            return null;
        }
    }

    /**
     * Also reads only the first line. It falls back to the same default text that
     * toTAEciesEncToJson encrypts when no data is supplied.
     */
    private String getEciesPlainText(Context ctx) {
        File file =  new File(ctx.getExternalFilesDir(""), eciesPlainTextPath);

        try (FileInputStream fis = new FileInputStream(file);
             BufferedReader reader = new BufferedReader(new InputStreamReader(fis))) {
            return reader.readLine();
        } catch (IOException e) {
            Log.e(TAG, "fail read ecies enc json file", e);
            return ECIES_DEFAULT_PLAINTEXT;
        }
    }

    /**
     * Uses UTF-8 explicitly so the Base64 fields do not depend on the platform charset.
     */
    private byte[] getUTF8Bytes(String msg) {
        return msg.getBytes(StandardCharsets.UTF_8);
    }
}
