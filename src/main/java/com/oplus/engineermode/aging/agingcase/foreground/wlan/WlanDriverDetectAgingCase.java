/*
 * Checks, as a foreground aging case, that the WLAN firmware and driver come up. A launch request
 * passes at once when Wi-Fi is already enabled. Otherwise it queues a detection task on a private
 * HandlerThread after a configured delay. That task arms a timeout on the main thread, queries
 * firmware and driver status, records both in the item detail JSON, and then passes or fails.
 * Whether the timeout callback is still pending on mMainHandler decides which of the timeout and
 * the task reports.
 */
package com.oplus.engineermode.aging.agingcase.foreground.wlan;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.agingcase.foreground.AgingCaseBase;
import com.oplus.engineermode.aging.setting.WLanDriverDetectAgingSetting;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.utils.PendingResult;
import com.oplus.engineermode.wireless.utils.OplusWifiService;
import com.oplus.engineermode.wireless.utils.OplusWifiServiceStatus;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

public class WlanDriverDetectAgingCase extends AgingCaseBase {
    private static final String TAG = "WlanDriverDetectAgingCase";
    /**
     * An int seconds value times this long gives a long product, so a 60 second setting becomes
     * 60000 ms.
     */
    private static final long SECOND_IN_MILLIS = 1000;
    private static final String UNKNOWN = "UNKNOWN";
    private static final String TAG_WIFI_FW_STATUS = "WIFI_FW_STATUS";
    private static final String TAG_WIFI_FW_STATUS_READY = "WIFI_FW_STATUS_READY";
    private static final String TAG_WLAN_DRIVER_READY = "WLAN_DRIVER_READY";
    private static final String TAG_WIFI_STATE = "WIFI_STATE";

    private int mDetectAfterBootCompletedTimeOutInSecond = 0;
    private int mDetectDelayAfterBootCompletedInSecond = 0;
    /**
     * Bound to the HandlerThread started in onCreate; the detection task and its blocking queries
     * run there.
     */
    private Handler mSubHandler;
    // The timeout runs on the main thread, so a status query that blocks the sub thread cannot
    // hold it back.
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private static final int WAIT_FOR_FW_STATUS_TIMEOUT_IN_SECOND = 10;
    private static final int FW_STATUS = 0;
    /**
     * Fires only when detection has not reported within the configured timeout; it drops queued
     * sub-thread work and fails the case.
     */
    private final Runnable mWlanDriverDetectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            mSubHandler.removeCallbacksAndMessages(null);
            mAgingOverview = "Detect Wlan FW/Driver Status TimeOut";
            onAgingFail();
        }
    };

    /**
     * Only the service's SUCCESS code counts as driver ready.
     */
    private boolean checkWiFiDriverStatus() {
        return OplusWifiService.checkWiFiDriverStatus()
                == OplusWifiServiceStatus.SUCCESS.getStatus();
    }

    /**
     * Ready means the text before the first colon equals fwstatus_ready. A null holder, a failed
     * result or an empty status becomes UNKNOWN and so is not ready. Example: "fwstatus_ready:1"
     * splits to [fwstatus_ready, 1] and is ready, while ":" splits to an empty array and is not.
     */
    private boolean isFwStatusReady(final FwStatus agingItemResultStatus) {
        try {
            String status;
            if (agingItemResultStatus != null && agingItemResultStatus.getResult()
                    && !TextUtils.isEmpty(agingItemResultStatus.getStatus())) {
                status = agingItemResultStatus.getStatus();
            } else {
                status = UNKNOWN;
            }
            String[] wifiFwStatusArray = status.split(":");
            Log.d(TAG, "isFwStatusReady:" + Arrays.toString(wifiFwStatusArray));
            return wifiFwStatusArray.length > 0 && "fwstatus_ready".equals(wifiFwStatusArray[0]);
        }catch (Exception e){
            Log.d(TAG,"isFwStatusReady error:" + e.getMessage());
            return false;
        }
    }

    /**
     * May block the calling thread for up to 10 seconds. It returns null when no path supplied a
     * result, and both callers handle that null.
     */
    private FwStatus getFwStatus() {
        final PendingResult<FwStatus> pendingResult = new PendingResult<>(null);
        // Query through the callback first; fall back to the direct query when no result has arrived.
        OplusWifiService.getFwStatus((result, status) -> {
            FwStatus itemResultStatus = new FwStatus();
            itemResultStatus.setResult(result == OplusWifiServiceStatus.SUCCESS.getStatus());
            itemResultStatus.setStatus(status);
            pendingResult.setResult(itemResultStatus);
        });
        if (pendingResult.getResult() == null) {
            FwStatus itemResultStatus = new FwStatus();
            String result = OplusWifiService.getFwStatus();
            if (null != result) {
                itemResultStatus.setResult(true);
                itemResultStatus.setStatus(result);
                pendingResult.setResult(itemResultStatus);
            }
        }

        // While the pending result still counts, waits up to WAIT_FOR_FW_STATUS_TIMEOUT_IN_SECOND
        // for a late callback; afterwards whatever is set, possibly null, is returned.
        if (pendingResult.isCounting()) {
            pendingResult.await(WAIT_FOR_FW_STATUS_TIMEOUT_IN_SECOND, TimeUnit.SECONDS);
        }
        return pendingResult.getResult();
    }

    /**
     * The timeout starts when this task starts, not at launch. With a 30 second delay and a 60
     * second timeout, the case fails about 90 seconds after launch if detection has not reported
     * by then.
     */
    private final Runnable mWlanDriverDetectTask = new Runnable() {
        @Override
        public void run() {
            if (!mMainHandler.hasCallbacks(mWlanDriverDetectTimeoutTask)) {
                mMainHandler.postDelayed(mWlanDriverDetectTimeoutTask,
                        mDetectAfterBootCompletedTimeOutInSecond * SECOND_IN_MILLIS);
            }

            final String firmwareStatus;
            final boolean firmwareStatusReady;
            final boolean driverStatus;

            FwStatus status = getFwStatus();
            firmwareStatus = status != null ? status.getStatus() : null;
            firmwareStatusReady = isFwStatusReady(status);
            driverStatus = checkWiFiDriverStatus();
            // A timeout no longer pending has already failed the case.
            if (!mMainHandler.hasCallbacks(mWlanDriverDetectTimeoutTask)) {
                return;
            }
            // Removing the timeout here stops it from reporting a second result after this one.
            mMainHandler.removeCallbacks(mWlanDriverDetectTimeoutTask);

            try {
                mAgingItemDetail.put(TAG_WIFI_FW_STATUS,
                        TextUtils.isEmpty(firmwareStatus) ? UNKNOWN : firmwareStatus);
                mAgingItemDetail.put(TAG_WIFI_FW_STATUS_READY, Boolean.toString(firmwareStatusReady));
                mAgingItemDetail.put(TAG_WLAN_DRIVER_READY, Boolean.toString(driverStatus));
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }

            // Passing needs both checks. On failure the overview carries all three values, with an
            // empty firmware status shown as UNKNOWN.
            if (firmwareStatusReady && driverStatus) {
                onAgingPass();
            } else {
                mAgingOverview = String.format(Locale.US,
                        "FwStatus:%s, FwReady:%s\nDriverReady:%s",
                        TextUtils.isEmpty(firmwareStatus) ? UNKNOWN : firmwareStatus,
                        Boolean.toString(firmwareStatusReady),
                        Boolean.toString(driverStatus)
                );
                onAgingFail();
            }
        }
    };

    @Override
    protected void initAgingSetting() {
        // Both are seconds read from this item's setting JSON: the delay before detection, and the
        // timeout armed when detection starts.
        mDetectDelayAfterBootCompletedInSecond = WLanDriverDetectAgingSetting.getInstance()
                .getDetectDelayAfterBootCompletedInSecond(getAgingItemSetting());
        mDetectAfterBootCompletedTimeOutInSecond = WLanDriverDetectAgingSetting.getInstance()
                .getDetectAfterBootCompletedTimeOutInSecond(getAgingItemSetting());
        Log.i(TAG, "mDetectDelayAfterBootCompletedInSecond = "
                + mDetectDelayAfterBootCompletedInSecond
                + ", mDetectAfterBootCompletedTimeOutInSecond = "
                + mDetectAfterBootCompletedTimeOutInSecond);
    }

    @Override
    protected String getAgingItemName() {
        return WLanDriverDetectAgingSetting.getInstance().getAgingItemName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView textView = new TextView(this);
        textView.setTextSize(40);
        setContentView(textView);
        textView.setGravity(Gravity.TOP);
        textView.setText(R.string.wlan_driver_detect_message);

        HandlerThread subThread = new HandlerThread(TAG);
        subThread.start();
        mSubHandler = new Handler(subThread.getLooper());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void handleLaunchRequest(String agingItemState) {
        super.handleLaunchRequest(agingItemState);
        // Ignores repeat launches while detection is queued (task pending on the sub thread) or
        // running (timeout pending on the main thread). Once a result is in, both are clear and a
        // new launch runs the check again.
        if (!mMainHandler.hasCallbacks(mWlanDriverDetectTimeoutTask)
                && !mSubHandler.hasCallbacks(mWlanDriverDetectTask)) {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            // With Wi-Fi already enabled the case passes without any firmware or driver query;
            // WIFI_STATE records which path was taken.
            if (wifiManager.isWifiEnabled()) {
                try {
                    mAgingItemDetail.put(TAG_WIFI_STATE, "ENABLED");
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
                onAgingPass();
            } else {
                try {
                    mAgingItemDetail.put(TAG_WIFI_STATE, "DISABLED");
                } catch (JSONException e) {
                    Log.i(TAG, e.getMessage());
                }
                mSubHandler.postDelayed(mWlanDriverDetectTask,
                        mDetectDelayAfterBootCompletedInSecond * SECOND_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onAgingTimesUp() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate has not set it. Dropping queued work and the pending timeout before
        // quitting the looper keeps either from reporting on a destroyed activity.
        if (mSubHandler != null) {
            mSubHandler.removeCallbacksAndMessages(null);
            mMainHandler.removeCallbacks(mWlanDriverDetectTimeoutTask);
            mSubHandler.getLooper().quit();
        }
    }

    /**
     * Holds one firmware status answer: whether the query succeeded, and its raw text.
     */
    private static class FwStatus {
        private boolean mResult;
        private String mStatus;

        public FwStatus(){

        }

        public boolean getResult() {
            return mResult;
        }

        public void setResult(boolean result) {
            mResult = result;
        }

        public String getStatus() {
            return mStatus;
        }

        public void setStatus(String status) {
            mStatus = status;
        }
    }
}
