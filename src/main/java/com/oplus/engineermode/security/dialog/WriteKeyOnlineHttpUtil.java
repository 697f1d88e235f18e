/*
 * Posts a JSON object, built from a parameter map, to a URL through one shared OkHttpClient with
 * 10.5 s connect and read timeouts. postToServer returns at once with a cancellable HttpTask, and
 * the outcome arrives later on an OkHttp worker thread. OKHttpCallback turns each outcome into one
 * HttpCallback.onComplete call. On success it passes a map of the fields in the response's "data"
 * object together with a success ErrorDetail. On failure it passes null together with an
 * ErrorDetail whose errorType is one of the four constants at the end of the class.
 */
package com.oplus.engineermode.security.dialog;

import androidx.annotation.NonNull;

import com.oplus.engineermode.utils.Log;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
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
    /**
     * When true, the full response body is written to the log.
     */
    private static final Boolean DEBUG = false;
    /**
     * Volatile so that, with double-checked locking, other threads never see a partly built
     * instance.
     */
    private static volatile WriteKeyOnlineHttpUtil Instance;
    /**
     * The only "code" value that counts as success; any other value is reported as SERVER_ERROR.
     */
    private static final String ERROR_CODE = "200";
    private final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10500, TimeUnit.MILLISECONDS).readTimeout(10500, TimeUnit.MILLISECONDS).build();
    private final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private WriteKeyOnlineHttpUtil() {
    }

    public static WriteKeyOnlineHttpUtil getInstance() {
        if (Instance == null) {
            synchronized (WriteKeyOnlineHttpUtil.class) {
                // Checked again inside the lock so that two threads racing past the first check
                // create only one instance.
                if (Instance == null) {
                    Instance = new WriteKeyOnlineHttpUtil();
                }
            }
        }
        return Instance;
    }

    /**
     * Headers are added in the map's iteration order, and each param becomes a top-level JSON key.
     * A JSONException from put, for example a null key or a NaN value, is rethrown as IOException
     * before anything is sent.
     */
    public HttpTask postToServer(String url, Map<String, String> headers, Map<String, Object> params, @NonNull HttpCallback callback) throws IOException {
        try {
            Request.Builder builder = new Request.Builder();
            Set<Map.Entry<String, String>> entrys = headers.entrySet();
            for (Map.Entry<String, String> entry : entrys) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
            JSONObject jsonParams = new JSONObject();
            Set<Map.Entry<String, Object>> paramEntrys = params.entrySet();
            for (Map.Entry<String, Object> entry : paramEntrys) {
                jsonParams.put(entry.getKey(), entry.getValue());
            }
            builder.post(RequestBody.create(jsonParams.toString(), JSON));
            Log.d(TAG, "postToServer: start post to server");
            Request request = builder.url(url).build();
            Call newCall = client.newCall(request);
            // Asynchronous: the request runs on OkHttp's dispatcher, and the result reaches the
            // caller only through the wrapped callback.
            newCall.enqueue(new OKHttpCallback(callback));
            return new HttpTask(newCall);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static class OKHttpCallback implements Callback {
        private final HttpCallback myCallback;

        private OKHttpCallback(HttpCallback httpCallback) {
            this.myCallback = httpCallback;
        }

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            Log.e(TAG, "onFailure: http fail: " + e.getMessage());
            Log.e(TAG, "onFailure: http fail", e);
            // A DNS failure is recognised only by its message text, for example "Unable to resolve
            // host ...: No address associated with hostname". Any other message, including null,
            // becomes UN_KNOW_ERROR with code 0.
            boolean dnsErr = e.getMessage() != null && e.getMessage().contains("No address associated with hostname");
            myCallback.onComplete(null, new ErrorDetail(dnsErr ? DNS_NOT_CONFIG_ERROR : UN_KNOW_ERROR, 0));
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
            ResponseBody body = response.body();
            // The caller is told HTTP_RESPONSE_NULL first; the IOException is then thrown into
            // OkHttp.
            if (body == null) {
                myCallback.onComplete(null, new ErrorDetail(HTTP_RESPONSE_NULL, 0));
                throw new IOException("remote server return null");
            }
            try {
                String bodyStr = body.string();
                if (DEBUG) {
                    Log.d(TAG, "postToServer: response from server is " + bodyStr);
                }
                JSONObject response_data = new JSONObject(bodyStr);
                // A missing "code" field throws JSONException, which is reported below as
                // UN_KNOW_ERROR.
                String code = response_data.getString("code");
                if (!ERROR_CODE.equals(code)) {
                    Log.e(TAG, "postToServer: remote server return error code: " + code);
                    // The server code is passed on as a number; for example, "801" gives
                    // SERVER_ERROR with errorCode 801.
                    myCallback.onComplete(null, new ErrorDetail(SERVER_ERROR, Integer.parseInt(code)));
                    return;
                }
                // "data" must hold text that parses as a JSON object, because it is parsed a
                // second time here.
                String data = response_data.getString("data");
                JSONObject data_json = new JSONObject(data);
                // LinkedHashMap keeps the order in which keys() returned the fields.
                Map<String, Object> result = new LinkedHashMap<>();
                Iterator<String> keys = data_json.keys();
                while (keys.hasNext()) {
                    String next = keys.next();
                    result.put(next, data_json.get(next));
                }
                myCallback.onComplete(result, ErrorDetail.success());
            } catch (JSONException e) {
                Log.e(TAG, "onResponse: json parse fail");
                myCallback.onComplete(null, new ErrorDetail(UN_KNOW_ERROR, 0));
                throw new IOException(e);
            }
        }

    }

    /**
     * Handle returned by postToServer; cancel() passes the cancel on to the underlying OkHttp
     * call.
     */
    public static final class HttpTask {
        private final Call call;

        private HttpTask(Call call) {
            this.call = call;
        }

        public void cancel() {
            if (call != null) {
                call.cancel();
            }
        }

    }

    /**
     * errorCode holds the server's code only for SERVER_ERROR and is 0 otherwise. The success
     * instance also has errorType UN_KNOW_ERROR, so callers must check success first.
     */
    public static final class ErrorDetail {
        public int errorCode;
        public int errorType;
        public boolean success;

        private ErrorDetail(int type, int errorCode) {
            this.errorCode = errorCode;
            this.errorType = type;
            this.success = false;
        }

        private ErrorDetail() {
            this.success = true;
            this.errorType = UN_KNOW_ERROR;
            this.errorCode = 0;
        }

        private static ErrorDetail success() {
            return new ErrorDetail();
        }
    }

    /**
     * Called once per request, with a non-null result only when errorDetail.success is true.
     */
    public interface HttpCallback {
        void onComplete(Map<String, Object> result, ErrorDetail errorDetail);
    }

    /**
     * Values used for ErrorDetail.errorType.
     */
    public static final int UN_KNOW_ERROR = 1;
    public static final int DNS_NOT_CONFIG_ERROR = 2;
    public static final int HTTP_RESPONSE_NULL = 3;
    public static final int SERVER_ERROR = 4;

}
