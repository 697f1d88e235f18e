/*
 * Checks Wi-Fi by enabling it, scanning for access points and reading whether the scan succeeded,
 * as a chain of steps posted to one handler. startDetect turns on the global scan-always setting,
 * saving its old value, then starts the chain at READY. Each step performs its action, stores the
 * next stage in mWifiSelfTestStage and reposts mSwitchNextStageTask. stopDetect cancels pending
 * steps, releases the controller and restores the saved setting.
 */
package com.oplus.engineermode.aging.agingcase.foreground.pretest.item;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.agingcase.background.wcn.WifiController;
import com.oplus.engineermode.utils.Log;

public class WifiSelfTestTask extends DeviceSelfTestBase {
    private static final String TAG = "WifiSelfTestTask";

    /**
     * Name of the global settings key that startDetect forces to 1 and stopDetect restores.
     */
    private static final String WIFI_SCAN_ALWAYS_AVAILABLE = "wifi_scan_always_enabled";
    private static final int TIMEOUT_ENABLE_WIFI_IN_MILLIS = 10000;

    private enum WifiSelfTestStage {
        READY, ENABLE_WIFI, SCAN, DONE
    }

    private WifiController mWifiController;
    /**
     * Holds -1 when no setting value is saved, so stopDetect writes the setting back only after
     * startDetect has read it.
     */
    private int mOldAlwaysScan = -1;

    /**
     * Stage that the next run of mSwitchNextStageTask will execute.
     */
    private WifiSelfTestStage mWifiSelfTestStage;

    private String mTestName;

    private Handler mHandler;

    public WifiSelfTestTask(Context context, Looper looper) {
        super(context, looper);
        if (null != context) {
            mTestName = context.getString(R.string.device_self_test_wifi);
            mWifiController = new WifiController(context);
        }

        if (null != looper) {
            mHandler = new Handler(looper);
        } else {
            // Without a looper argument, steps run on the looper of the thread that builds this
            // task.
            mHandler = new Handler(Looper.myLooper());
        }
    }

    @Override
    public String getName() {
        return mTestName;
    }

    @Override
    public void startDetect() {
        super.startDetect();
        // The old value is read and saved whenever a context exists, but the setting is written
        // only when it is not already 1.
        if (null != mContext
                && (mOldAlwaysScan = Settings.Global.getInt(mContext.getContentResolver(),
                WIFI_SCAN_ALWAYS_AVAILABLE, 0)) != 1) {
            Log.i(TAG, "set WIFI_SCAN_ALWAYS_AVAILABLE to 1");
            Settings.Global.putInt(mContext.getContentResolver(),
                    WIFI_SCAN_ALWAYS_AVAILABLE, 1);
        }

        mWifiController.init();
        mWifiController.removeNetworks();

        // The chain starts at READY, which moves straight on to ENABLE_WIFI on the next post.
        mWifiSelfTestStage = WifiSelfTestStage.READY;
        mHandler.post(mSwitchNextStageTask);
    }

    @Override
    public void stopDetect() {
        super.stopDetect();
        mHandler.removeCallbacksAndEqualMessages(null);
        mWifiController.deInit();
        // The saved value is written back even when it was already 1, and -1 then marks it as
        // consumed.
        if (null != mContext && mOldAlwaysScan != -1) {
            Settings.Global.putInt(mContext.getContentResolver(),
                    WIFI_SCAN_ALWAYS_AVAILABLE, mOldAlwaysScan);
            mOldAlwaysScan = -1;
        }
    }

    private Runnable mSwitchNextStageTask = new Runnable() {
        @Override
        public void run() {
            switchNextStage(mWifiSelfTestStage);
        }
    };

    /**
     * Runs the given stage; the argument is the stage stored by the previous step, not the one
     * that follows it.
     */
    private void switchNextStage(WifiSelfTestStage nextStage) {
        Log.i(TAG, "switchNextStage nextStage = " + nextStage.name());
        switch (nextStage) {
            case READY:
                mWifiSelfTestStage = WifiSelfTestStage.ENABLE_WIFI;
                mHandler.post(mSwitchNextStageTask);
                break;
            case ENABLE_WIFI:
                if (!mWifiController.isEnabled()) {
                    mWifiController.enable();
                }
                mWifiSelfTestStage = WifiSelfTestStage.SCAN;
                // The SCAN step runs 10 seconds later, whether or not Wi-Fi was just enabled.
                mHandler.postDelayed(mSwitchNextStageTask, TIMEOUT_ENABLE_WIFI_IN_MILLIS);
                break;
            case SCAN:
                // If Wi-Fi is still off after the wait, failure is reported and nothing is
                // reposted, so the chain ends here.
                if (mWifiController.isEnabled()) {
                    mWifiController.startScan();
                    mWifiSelfTestStage = WifiSelfTestStage.DONE;
                    // Enabling waits 10 seconds and scanning waits 10 more, so a full pass takes
                    // about 20 seconds against the 30-second timeout.
                    mHandler.postDelayed(mSwitchNextStageTask, TIMEOUT_ENABLE_WIFI_IN_MILLIS);
                } else {
                    if (null != mDeviceSelfTestCallback) {
                        mDeviceSelfTestCallback.detectInfoUpdated("Enable Wifi Failed");
                        mDeviceSelfTestCallback.detectDone(2);
                    }
                }
                break;
            case DONE:
                // The result is read only after the 10-second scan wait, and Wi-Fi is turned off
                // afterwards whichever way the scan went.
                boolean isSuccess = mWifiController.isScanSuccess();
                if (isSuccess) {
                    if (null != mDeviceSelfTestCallback) {
                        mDeviceSelfTestCallback.detectDone(1);
                    }
                } else {
                    if (null != mDeviceSelfTestCallback) {
                        mDeviceSelfTestCallback.detectInfoUpdated("Scan AP Failed");
                        mDeviceSelfTestCallback.detectDone(2);
                    }
                }
                if (mWifiController.isEnabled()) {
                    mWifiController.disable();
                }
                break;
            default:
        }
    }

    @Override
    public String getTag() {
        return "item_switch_wifi";
    }

    @Override
    public long getTimeOutMillis() {
        return 30000;
    }
}
