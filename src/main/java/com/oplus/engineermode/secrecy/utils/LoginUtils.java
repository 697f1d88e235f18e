/*
 * Client side of the two-step secrecy login over HTTPS using OkHttp. Each call form-encodes its
 * fields, encrypts that encoded string with a fresh AES key, wraps the key with RSA, and posts
 * both as "values" and "cipher" to the caller-supplied host. sendAuthCode asks the server to issue
 * an auth code. login then sends the credentials, that code and an IMEI config, decrypts the
 * returned result with the same AES key, and passes it to the local secrecy dumpsys. Both calls
 * block on execute, so Android requires them to run off the main thread.
 */
package com.oplus.engineermode.secrecy.utils;

import android.content.Context;
import android.text.TextUtils;

import com.oplus.engineermode.utils.DumpsysHelper;
import com.oplus.engineermode.utils.Log;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

import org.json.JSONObject;

public class LoginUtils {
    private static final String TAG = "LoginUtils";

    /**
     * Returns the dumpsys output on success and the response's toString text on a non-2xx status.
     * It returns null when the body is missing, when the result is empty, or when any step throws.
     */
    public static String login(String apiServer, Context context,
                               String userName, String passwd,
                               String authCode, String authTokenConfig,
                               String imei) {
        String config = String.format(Locale.US, Constants.SECRECY_CONFIG, imei);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS).build();
        RequestBody requestBody = new FormBody.Builder()
                .add(Constants.LOGIN_USER_NAME, userName)
                .add(Constants.LOGIN_PASSWORD, passwd)
                .add(Constants.LOGIN_AUTH_CODE, authCode)
                .add(Constants.LOGIN_TOKEN, config)
                .build();
        // The buffer turns the form body into its URL-encoded string, such as
        // "username=a&password=b&...", and that string is what gets AES-encrypted.
        Buffer buffer = new Buffer();
        try {
            requestBody.writeTo(buffer);
            String request = buffer.readString(StandardCharsets.UTF_8);

            // This key is kept until the reply is decrypted, because the server's result is
            // encrypted with the same key.
            byte[] aesKey = CryptTools.getSecureRandomKey();
            String aesRequest = CryptTools.aesEncrypt(request, aesKey);
            String encryptedKey = CryptTools.encrypt(aesKey, Constants.PUBLICK_KEY);
            RequestBody body = new FormBody.Builder()
                    .add("values", aesRequest)
                    .add("cipher", encryptedKey)
                    .build();
            buffer.clear();
            body.writeTo(buffer);
            // The host goes between the scheme prefix and the endpoint path, so apiServer should
            // be a bare host with no scheme or trailing slash.
            Request request1 = new Request.Builder()
                    .url(String.format(Locale.US, "%s%s%s",
                            Constants.SERVER_URL_PREFIX, apiServer, Constants.API_LOGIN_AUTHORIZATION))
                    .post(body)
                    .build();
            Response response = okHttpClient.newCall(request1).execute();
            Log.i(TAG, response.toString());
            String token;
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    String bodyString = responseBody.string();
                    // The reply is JSON whose "result" field holds hex AES ciphertext. If the
                    // field is missing, a JSONException is thrown and the outer catch turns it
                    // into null.
                    JSONObject jsonObject = new JSONObject(bodyString);
                    String responseResultEle = jsonObject.getString("result");
                    if (!TextUtils.isEmpty(responseResultEle)) {
                        byte[] encryptedCipher = CryptTools.decodeHex(responseResultEle);
                        byte[] result = CryptTools.aesDecrypt(encryptedCipher, aesKey);
                        // The decrypted bytes are hex-encoded again before being handed to
                        // dumpsys. If decryption fails it yields null, constructing the String
                        // throws, and the outer catch returns null.
                        String tokenTmp = new String(CryptTools.encodeHexLower(result));
                        Arrays.fill(aesKey, (byte) 0);
                        // Runs the local secrecy dumpsys with "-config", the IMEI config and the
                        // hex token; its output becomes the method's return value.
                        token = DumpsysHelper.dumpsysImpl(context,
                                "secrecy", new String[]{"-config", config, tokenTmp});
                    } else {
                        Arrays.fill(aesKey, (byte) 0);
                        Log.i(TAG, "responseResultEle is empty");
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                Arrays.fill(aesKey, (byte) 0);
                // On a non-2xx status, the response description takes the place of the token so
                // the caller can display the status.
                token = response.toString();
                response.close();
            }
            return token;
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Returns "OK" on a 2xx status and the response's toString text otherwise. It returns null if
     * building, encrypting or sending the request throws.
     */
    public static String sendAuthCode(String apiServer, String userName, String language) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS).build();
        RequestBody requestBody = new FormBody.Builder()
                .add(Constants.LOGIN_LANG, language)
                .add(Constants.LOGIN_USER_NAME, userName)
                .build();
        Buffer buffer = new Buffer();
        try {
            requestBody.writeTo(buffer);
            String request = buffer.readString(StandardCharsets.UTF_8);
            byte[] aesKey = CryptTools.getSecureRandomKey();
            String aesRequest = CryptTools.aesEncrypt(request, aesKey);
            String encryptedkey = CryptTools.encrypt(aesKey, Constants.PUBLICK_KEY);
            // Unlike login, the key is zeroed right after it is wrapped, because this reply is not
            // decrypted.
            Arrays.fill(aesKey, (byte) 0);

            RequestBody body = new FormBody.Builder()
                    .add("values", aesRequest)
                    .add("cipher", encryptedkey)
                    .build();
            buffer.clear();
            body.writeTo(buffer);

            Request request1 = new Request.Builder()
                    .url(String.format(Locale.US, "%s%s%s",
                            Constants.SERVER_URL_PREFIX, apiServer, Constants.API_SEND_AUTHCODE))
                    .post(body)
                    .build();
            Response response = okHttpClient.newCall(request1).execute();
            Log.i(TAG, response.toString());
            // Closing releases the response body; the status code checked below is still readable
            // afterwards.
            response.close();
            if (response.isSuccessful()) {
                return "OK";
            } else {
                return response.toString();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return null;
    }
}
