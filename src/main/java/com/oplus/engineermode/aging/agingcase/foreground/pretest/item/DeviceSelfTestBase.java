package com.oplus.engineermode.aging.agingcase.foreground.pretest.item;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.oplus.engineermode.utils.Log;

import java.util.Locale;

/**
 * Base for pretest items. Start arms a one-shot timeout that reports FAIL, and stop cancels it.
 */
public abstract class DeviceSelfTestBase {
    protected static final long DEFAULT_TIME_OUT_IN_MILLIS = 30 * 1000;
    /**
     * Codes passed to detectDone. TESTING serves only as a label in getSelfTestResultString.
     */
    public static final int SELF_TEST_RESULT_TESTING = 0;
    public static final int SELF_TEST_RESULT_PASS = 1;
    public static final int SELF_TEST_RESULT_FAIL = 2;

    private static final String TAG = "DeviceSelfTestBase";
    private static final int MSG_DEVICE_SELF_TEST_TIMEOUT = 99999;

    protected Context mContext;
    protected DeviceSelfTestCallback mDeviceSelfTestCallback;
    private BaseHandler mBaseHandler;

    protected DeviceSelfTestBase(Context context, Looper looper) {
        mContext = context;
        if (looper != null) {
            // Without a looper no timeout is ever armed.
            mBaseHandler = new BaseHandler(looper);
        }
    }

    /**
     * Get the device self test item name.
     *
     * @return Self test item name.
     */
    public abstract String getName();

    public String getSubName() {
        return "";
    }

    /**
     * For the child should be override.
     * Start detects.
     */
    public void startDetect() {
        Log.i(TAG, "startDetect");
        long timeout = getTimeOutMillis();
        Log.i(TAG, "timeout = " + timeout);
        // A timeout of zero or less disables the FAIL-on-timeout report. Subclasses call super
        // first, so the timeout is armed before their own work is posted.
        if (mBaseHandler != null && timeout > 0) {
            mBaseHandler.sendEmptyMessageDelayed(MSG_DEVICE_SELF_TEST_TIMEOUT, timeout);
        }
    }

    /**
     * For the child should be override.
     * Stop detect.
     */
    public void stopDetect() {
        Log.i(TAG, "stopDetect");
        if (mBaseHandler != null) {
            // This removes only the timeout message. Any tasks a subclass posted must be cleared
            // by that subclass.
            mBaseHandler.removeMessages(MSG_DEVICE_SELF_TEST_TIMEOUT);
        }
    }

    /**
     * Set detect, update info and detect done call back.
     *
     * @param callback {@link DeviceSelfTestCallback} call back.
     */
    public void setSelfTestCallback(DeviceSelfTestCallback callback) {
        mDeviceSelfTestCallback = callback;
    }

    /**
     * Get self test result string.
     *
     * @param result Test result.
     */
    public static String getSelfTestResultString(int result) {
        switch (result) {
            case SELF_TEST_RESULT_TESTING:
                return "testing";
            case SELF_TEST_RESULT_PASS:
                return "PASS";
            case SELF_TEST_RESULT_FAIL:
                return "FAIL";
        }
        // Any value other than the three codes maps to "UNKNOWN".
        return "UNKNOWN";
    }

    /**
     * The device self test tag name.
     *
     * @return Self test tag name.
     */
    public abstract String getTag();

    /**
     * The device self test time out length.
     *
     * @return time out length in millisecond.
     */
    public abstract long getTimeOutMillis();

    private class BaseHandler extends Handler {
        BaseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.i(TAG, "handleMessage msg.what = " + msg.what);
            super.handleMessage(msg);
            if (msg.what == MSG_DEVICE_SELF_TEST_TIMEOUT) {
                // The catch keeps a throwing callback from skipping stopDetect below.
                try {
                    if (mDeviceSelfTestCallback != null) {
                        String name = getName();
                        mDeviceSelfTestCallback.detectInfoUpdated(
                                String.format(Locale.US, "%s SelfTest TimeOut", name == null ? "" : name));
                        mDeviceSelfTestCallback.detectDone(SELF_TEST_RESULT_FAIL);
                    }
                } catch (Exception exception) {
                    Log.i(TAG, exception.getMessage());
                }
                // stopDetect is overridable, so the subclass cleanup (unbind, deInit, clearing its
                // handler) also runs after a timeout.
                stopDetect();
            }
        }
    }
}
