/*
 * Sends JSON POST requests to a server through one shared OkHttp client and hands the result to a
 * caller's callback. postToServer builds the request from the given headers and a JSON body made
 * from jsonArgs, then enqueues it without blocking. It returns an HttpTask that can cancel the
 * call. OKHttpCallback runs on OkHttp's worker thread and turns each outcome into a single
 * HttpCallback.onComplete call. Success gives the fields of the response's "data" object and a
 * successful ErrorDetail; failure gives null and an ErrorDetail whose errorType is one of the
 * constants above.
 */
package com.oplus.engineermode.security.sdk.http;

import com.oplus.engineermode.utils.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteKeyOnlineHttpUtil {
    private static final String TAG = "WriteOnlineHttpUtil";
    public static final int UN_KNOW_ERROR = 1;
    public static final int DNS_NOT_CONFIG_ERROR = 2;
    public static final int HTTP_RESPONSE_NULL = 3;
    public static final int SERVER_ERROR = 4;
    private static final Boolean DEBUG = false;
    // http standard JSON request header
    private final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private final OkHttpClient client;
    /**
     * Volatile together with the double check in getInstance means other threads only see a fully
     * built instance, and at most one client is ever created.
     */
    private static volatile WriteKeyOnlineHttpUtil mInstance;

    private WriteKeyOnlineHttpUtil() {
        // Connect and read each time out after 10.5 seconds; a timeout arrives as onFailure with
        // UN_KNOW_ERROR.
        client = new OkHttpClient.Builder()
                .connectTimeout(10500L, TimeUnit.MILLISECONDS)
                .readTimeout(10500L, TimeUnit.MILLISECONDS)
                .build();
    }

    public static WriteKeyOnlineHttpUtil getInstance() {
        if (mInstance == null) {
            synchronized (WriteKeyOnlineHttpUtil.class) {
                if (mInstance == null) {
                    mInstance = new WriteKeyOnlineHttpUtil();
                }
            }
        }
        return mInstance;
    }

    public HttpTask postToServer(String url, Map<String, String> headers, Map<String, Object> jsonArgs, HttpCallback myCallback) throws IOException {
        //construct http request and enqueue it, the response is delivered to myCallback
        try {
            Request.Builder requestBuilder = new Request.Builder();
            // Both headers and jsonArgs must be non-null, since each is iterated directly.
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, Object> entry : jsonArgs.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            RequestBody body = RequestBody.create(jsonObject.toString(), JSON);
            requestBuilder.post(body);
            Log.d(TAG, "postToServer: start post to server");
            Request request = requestBuilder.url(url).build();

            Call call = client.newCall(request);

            call.enqueue(new OKHttpCallback(myCallback));
            return new HttpTask(call);
        } catch (JSONException e) {
            throw new IOException(e);
        }

    }

    private static class OKHttpCallback implements Callback {
        private final HttpCallback myCallback;

        private OKHttpCallback(HttpCallback myCallback) {
            this.myCallback = myCallback;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            Log.e(TAG, "onFailure: http fail: " + e.getMessage());
            Log.e(TAG, "onFailure: http fail", e);
            int errorId = UN_KNOW_ERROR;
            // A DNS failure is recognised only by this substring of the exception message; every
            // other failure, including a cancelled call, maps to UN_KNOW_ERROR with code 0.
            if (e.getMessage() != null && e.getMessage().contains("No address associated with hostname")) {
                errorId = DNS_NOT_CONFIG_ERROR;
            }
            myCallback.onComplete(null, new ErrorDetail(errorId, 0));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                myCallback.onComplete(null, new ErrorDetail(HTTP_RESPONSE_NULL, 0));
                // The callback has already been told about the error before this exception is
                // thrown back to OkHttp.
                throw new IOException("remote server return null");
            }

            try {
                String responseString = responseBody.string();
                if (DEBUG) {
                    Log.d(TAG, "postToServer: response from server is " + responseString);
                }
                JSONObject resJsonObject = new JSONObject(responseString);
                String code = resJsonObject.getString("code");
                // Only the JSON "code" member is checked, not the HTTP status. For example, "500"
                // gives ErrorDetail(SERVER_ERROR, 500), and a non-numeric code gives errorCode 0.
                if (!"200".equals(code)) {
                    Log.e(TAG, "postToServer: remote server return error code: " + code);
                    int errorCode;
                    try {
                        errorCode = Integer.parseInt(code);
                    } catch (NumberFormatException nfe) {
                        errorCode = 0;
                    }
                    myCallback.onComplete(null, new ErrorDetail(SERVER_ERROR, errorCode));
                    return;
                }
                // "data" is read as a string and parsed again, so it may be a nested object or a
                // string holding object text. Its top-level keys are copied in the order the
                // iterator yields them, and nested values stay as JSON objects.
                String dataString = resJsonObject.getString("data");
                JSONObject dataJsonObject = new JSONObject(dataString);
                Map<String, Object> map = new LinkedHashMap<>();
                Iterator<String> iterator = dataJsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    map.put(key, dataJsonObject.get(key));
                }
                myCallback.onComplete(map, ErrorDetail.success());
            } catch (JSONException e) {
                Log.e(TAG, "onResponse: json parse fail");
                myCallback.onComplete(null, new ErrorDetail(UN_KNOW_ERROR, 0));
                throw new IOException(e);
            }
        }
    }

    public static final class HttpTask {
        private final Call call;

        private HttpTask(Call call) {
            this.call = call;
        }

        /**
         * Cancelling does not stop the callback by itself: OkHttp reports a cancelled in-flight
         * call through onFailure.
         */
        public void cancel() {
            if(call != null){
                call.cancel();
            }
        }

    }

    public interface HttpCallback {
        void onComplete(Map<String, Object> mapFromJson, ErrorDetail errorDetail);
    }

    /**
     * The success constructor also sets errorType to 1, the same value as UN_KNOW_ERROR, so
     * callers must test success rather than errorType.
     */
    public static final class ErrorDetail {
        public boolean success;
        public int errorType;
        public int errorCode;

        private ErrorDetail(int errorType, int errorCode) {
            this.errorCode = errorCode;
            this.errorType = errorType;
            success = false;
        }

        private ErrorDetail() {
            success = true;
            errorType = 1;
            errorCode = 0;
        }

        private static ErrorDetail success() {
            return new ErrorDetail();
        }
    }

}
