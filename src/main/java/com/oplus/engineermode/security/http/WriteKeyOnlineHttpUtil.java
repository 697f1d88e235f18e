/*
 * Sends JSON POST requests through one shared OkHttp client and reports the result asynchronously
 * to a caller-supplied callback. postToServer builds headers and a JSON body from the caller's
 * maps, enqueues the call and at once returns an HttpTask that can cancel it. OKHttpCallback then
 * turns the network outcome into either a map of the response's "data" object or an ErrorDetail
 * carrying one of the error-type constants. The client lives in the singleton, so every request
 * shares its 10.5-second connect and read timeouts.
 */
package com.oplus.engineermode.security.http;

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
    private final static String TAG = "WriteOnlineHttpUtil";
    private static final Boolean DEBUG = Boolean.FALSE;

    /**
     * Result passed to HttpCallback. success is true only when built by success(). errorCode
     * carries the server's "code" value only for SERVER_ERROR and is 0 in every other case.
     */
    public static final class ErrorDetail {
        public boolean success;
        public int errorType;
        public int errorCode;

        private ErrorDetail() {
            this.success = true;
            this.errorType = UN_KNOW_ERROR;
            this.errorCode = 0;
        }

        private ErrorDetail(int errorType, int errorCode) {
            this.errorCode = errorCode;
            this.errorType = errorType;
            this.success = false;
        }

        private static ErrorDetail success() {
            return new ErrorDetail();
        }
    }

    public static final int UN_KNOW_ERROR = 0x01;
    public static final int DNS_NOT_CONFIG_ERROR = 0x02;
    public static final int HTTP_RESPONSE_NULL = 0x03;
    public static final int SERVER_ERROR = 0x04;

    /**
     * OkHttp runs this on its own callback thread, not the caller's thread. resultData is null
     * whenever error.success is false.
     */
    public interface HttpCallback {
        void onComplete(Map<String, Object> resultData, ErrorDetail error);
    }

    public static final class HttpTask {
        private final Call call;

        private HttpTask(Call call) {
            this.call = call;
        }

        public void cancel() {
            if (this.call != null) {
                this.call.cancel();
            }
        }
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private static volatile WriteKeyOnlineHttpUtil Instance;
    private final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private final OkHttpClient client = new OkHttpClient
            .Builder()
            .connectTimeout(10500, TimeUnit.MILLISECONDS)
            .readTimeout(10500, TimeUnit.MILLISECONDS)
            .build();

    private WriteKeyOnlineHttpUtil() {

    }

    public static WriteKeyOnlineHttpUtil getInstance() {
        if (Instance == null) {
            synchronized (WriteKeyOnlineHttpUtil.class) {
                if (Instance == null) {
                    Instance = new WriteKeyOnlineHttpUtil();
                }
            }
        }
        return Instance;
    }

    /**
     * headers and params must be non-null. addHeader keeps duplicate header names instead of
     * replacing them. The method returns once the call is queued. A JSONException raised while
     * building the body is rethrown as IOException before any request is sent.
     */
    public HttpTask postToServer(String serverUrl, Map<String, String> headers,
                                 Map<String, Object> params, HttpCallback httpCallback) throws IOException {
        try {
            Request.Builder requestBuilder = new Request.Builder();
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                requestBuilder.addHeader(entry.getKey(), entry.getValue());
            }

            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            // The whole params map becomes one JSON object, sent as application/json with UTF-8
            // charset.
            RequestBody requestBody = RequestBody.create(jsonObject.toString(), JSON);
            requestBuilder.post(requestBody);

            Log.d(TAG, "postToServer: start post to server");
            Request request = requestBuilder.url(serverUrl).build();
            Call call = client.newCall(request);
            call.enqueue(new OKHttpCallback(httpCallback));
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
            int errorType = UN_KNOW_ERROR;
            // Only a failure whose message contains this text counts as DNS_NOT_CONFIG_ERROR.
            // Timeouts, refused connections and cancels made through HttpTask all arrive here as
            // UN_KNOW_ERROR.
            if (e.getMessage() != null && e.getMessage().contains("No address associated with hostname")) {
                errorType = DNS_NOT_CONFIG_ERROR;
            }
            myCallback.onComplete(null, new ErrorDetail(errorType, 0));
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // 服务器返回的结果可能包含处理错误的信息，所以这里全部回调给调用方
            ResponseBody body = response.body();
            // The caller is notified before the throw, because the exception only reaches OkHttp's
            // dispatcher, not the caller.
            if (body == null) {
                myCallback.onComplete(null, new ErrorDetail(HTTP_RESPONSE_NULL, 0));
                throw new IOException("remote server return null");
            }
            try {
                String dataJsonStr = body.string();
                if (DEBUG) {
                    Log.d(TAG, "postToServer: response from server is " + dataJsonStr);
                }
                JSONObject dataJsonOut = new JSONObject(dataJsonStr);
                // getString turns a numeric code into text, so both {"code":200} and
                // {"code":"200"} pass. For {"code":"500"}, optInt parses the string, giving
                // SERVER_ERROR with errorCode 500. A missing code throws and ends up as
                // UN_KNOW_ERROR.
                String code = dataJsonOut.getString("code");
                if (!"200".equals(code)) {
                    Log.e(TAG, "postToServer: remote server return error code: " + code);
                    myCallback.onComplete(null, new ErrorDetail(SERVER_ERROR, dataJsonOut.optInt("code", 0)));
                    return;
                }
                // "data" must be a JSON object, or a string holding one. Its top-level keys are
                // copied in keys() order, and values keep their org.json types, so nested objects
                // stay JSONObject or JSONArray.
                String data = dataJsonOut.getString("data");
                JSONObject dataJson = new JSONObject(data);
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                Iterator<String> keys = dataJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    map.put(key, dataJson.get(key));
                }
                myCallback.onComplete(map, ErrorDetail.success());
            } catch (JSONException e) {
                Log.e(TAG, "onResponse: json parse fail");
                myCallback.onComplete(null, new ErrorDetail(UN_KNOW_ERROR, 0));
                throw new IOException(e);
            }
        }
    }
}
