/*
 * Runs the Bluetooth pretest as a small state machine on one handler. Each posted run of the same
 * task handles the stage stored in mBluetoothSelfTestStage and stores the next one. It turns
 * Bluetooth on, waits ten seconds, starts discovery if Bluetooth is on, waits ten more seconds and
 * passes if a device was found. A miss restarts the whole sequence, and stopDetect cancels the
 * pending step and the timeout and releases the controller.
 */
package com.oplus.engineermode.aging.agingcase.foreground.pretest.item;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.oplus.engineermode.R;
import com.oplus.engineermode.aging.agingcase.background.wcn.BluetoothController;
import com.oplus.engineermode.utils.Log;

public class BluetoothSelfTestTask extends DeviceSelfTestBase {
    private static final String TAG = "BluetoothSelfTestTask";
    private static final int TIMEOUT_ENABLE_BLUETOOTH_IN_MILLIS = 10 * 1000;

    private String mTestName;
    private BluetoothController mBluetoothController;
    /**
     * Holds the stage that the next run of mSwitchNextStageTask will handle, not the one just
     * finished.
     */
    private BluetoothSelfTestStage mBluetoothSelfTestStage;
    private Handler mHandler;

    private enum BluetoothSelfTestStage {
        READY,
        ENABLE_BLUETOOTH,
        DISCOVERY,
        DONE
    }

    private Runnable mSwitchNextStageTask = new Runnable() {
        @Override
        public void run() {
            switchNextStage(mBluetoothSelfTestStage);
        }
    };

    private int mRetry = 0;

    public BluetoothSelfTestTask(Context context, Looper looper) {
        super(context, looper);
        if (context != null) {
            mTestName = context.getString(R.string.device_self_test_bluetooth);
            mBluetoothController = new BluetoothController(context);
        }
        if (looper != null) {
            mHandler = new Handler(looper);
        } else {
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
        // Resetting the count here is why the restart in the DONE stage saves and restores it
        // around its own startDetect call.
        mRetry = 0;
        mBluetoothController.init();
        mBluetoothSelfTestStage = BluetoothSelfTestStage.READY;
        mHandler.post(mSwitchNextStageTask);
    }

    @Override
    public void stopDetect() {
        super.stopDetect();
        mHandler.removeCallbacks(mSwitchNextStageTask);
        mBluetoothController.deInit();
    }

    private void switchNextStage(BluetoothSelfTestStage nextStage) {
        Log.i(TAG, "switchNextStage nextStage = " + nextStage.name());
        switch (nextStage) {
            case READY:
                mBluetoothSelfTestStage = BluetoothSelfTestStage.ENABLE_BLUETOOTH;
                mHandler.post(mSwitchNextStageTask);
                break;
            case ENABLE_BLUETOOTH:
                mBluetoothController.enable();
                mBluetoothSelfTestStage = BluetoothSelfTestStage.DISCOVERY;
                // Enabling is not awaited; the DISCOVERY step simply checks isEnabled after ten
                // seconds and fails at once if Bluetooth is still off.
                mHandler.postDelayed(mSwitchNextStageTask, TIMEOUT_ENABLE_BLUETOOTH_IN_MILLIS);
                break;
            case DISCOVERY:
                if (mBluetoothController.isEnabled()) {
                    mBluetoothController.startDiscovery();
                    mBluetoothSelfTestStage = BluetoothSelfTestStage.DONE;
                    // One attempt takes about twenty seconds of waits, under the thirty second
                    // timeout, and each restart arms a fresh timeout through startDetect.
                    mHandler.postDelayed(mSwitchNextStageTask, TIMEOUT_ENABLE_BLUETOOTH_IN_MILLIS);
                } else {
                    if (mDeviceSelfTestCallback != null) {
                        mDeviceSelfTestCallback.detectInfoUpdated("Enable Bluetooth Failed");
                        mDeviceSelfTestCallback.detectDone(SELF_TEST_RESULT_FAIL);
                    }
                }
                break;
            case DONE:
                if (mBluetoothController.isDeviceFound()) {
                    if (mDeviceSelfTestCallback != null) {
                        mDeviceSelfTestCallback.detectDone(SELF_TEST_RESULT_PASS);
                    }
                } else {
                    // Restart the whole detection up to two more times before reporting failure
                    if (mRetry++ < 2) {
                        Log.i(TAG, "mRetry:" + mRetry);
                        // The counter is checked before it is increased: 0 and 1 restart and 2
                        // fails, so discovery runs at most three times. stopDetect here cancels
                        // the timeout and deinitialises the controller before startDetect
                        // initialises it again.
                        stopDetect();
                        if (mBluetoothController.isEnabled()) {
                            mBluetoothController.disable();
                        }
                        try {
                            // The four second sleep runs on the handler's thread, so nothing else
                            // queued on that looper runs meanwhile.
                            Thread.sleep(4000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // startDetect sets mRetry back to 0, so the count is saved and restored
                        // around it; without this the retries would never stop.
                        int retry = mRetry;
                        startDetect();
                        mRetry = retry;
                        break;
                    } else {
                        if (mDeviceSelfTestCallback != null) {
                            mDeviceSelfTestCallback.detectInfoUpdated("Discovery Device Failed");
                            mDeviceSelfTestCallback.detectDone(SELF_TEST_RESULT_FAIL);
                        }
                    }
                }
                // This is reached only after PASS or the final FAIL, because a restart breaks out
                // above. Bluetooth is turned off here if it is still on.
                if (mBluetoothController.isEnabled()) {
                    mBluetoothController.disable();
                    // The count is cleared only when Bluetooth was still on at this point.
                    mRetry = 0;
                }
                break;
        }
    }

    @Override
    public String getTag() {
        return "item_switch_bt";
    }

    @Override
    public long getTimeOutMillis() {
        return 30 * 1000;
    }
}
