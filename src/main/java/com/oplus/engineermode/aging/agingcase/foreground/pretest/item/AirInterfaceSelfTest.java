/*
 * Runs one air interface check for the pretest. startDetect arms the base class timeout and posts
 * a job to a handler on the given looper. The job reads an int array from AirInterfaceUtils,
 * reports it as text, and then reports PASS or FAIL once through the callback. stopDetect drops
 * the job if it has not run yet and cancels the timeout.
 */
package com.oplus.engineermode.aging.agingcase.foreground.pretest.item;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.oplus.engineermode.R;
import com.oplus.engineermode.utils.Log;
import com.oplus.engineermode.network.base.AirInterfaceUtils;

import java.util.Arrays;

public class AirInterfaceSelfTest extends DeviceSelfTestBase {
    private static final String TAG = "AirInterfaceSelfTest";

    private String mTestName;
    /**
     * Only created when a looper is given. With a null looper startDetect posts nothing and the
     * base class has no timeout handler either, so no result is ever reported.
     */
    private Handler mSubHandler;

    public AirInterfaceSelfTest(Context context, Looper looper) {
        super(context, looper);
        if (context != null) {
            mTestName = context.getString(R.string.ant_air_interface_detect);
        }
        if (looper != null) {
            mSubHandler = new Handler(looper);
        }
    }

    @Override
    public String getName() {
        return mTestName;
    }

    @Override
    public void startDetect() {
        super.startDetect();
        if (mSubHandler != null) {
            mSubHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only the value 1 fails: [0, 2, 0] passes, [0, 1, 0] fails, and a null or
                    // empty array also fails.
                    int[] result = AirInterfaceUtils.getAirInterfaceTestResult();
                    if (result != null && result.length > 0) {
                        if (mDeviceSelfTestCallback != null) {
                            mDeviceSelfTestCallback.detectInfoUpdated(Arrays.toString(result));
                        }
                        // Any entry equal to 1 marks a failed air interface check
                        for (int i : result) {
                            if (i == 1) {
                                if (mDeviceSelfTestCallback != null) {
                                    mDeviceSelfTestCallback.detectDone(DeviceSelfTestBase.SELF_TEST_RESULT_FAIL);
                                }
                                return;
                            }
                        }
                        if (mDeviceSelfTestCallback != null) {
                            mDeviceSelfTestCallback.detectDone(DeviceSelfTestBase.SELF_TEST_RESULT_PASS);
                        }
                    } else {
                        Log.i(TAG, "result is null");
                        if (mDeviceSelfTestCallback != null) {
                            mDeviceSelfTestCallback.detectDone(DeviceSelfTestBase.SELF_TEST_RESULT_FAIL);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void stopDetect() {
        super.stopDetect();
        if (mSubHandler != null) {
            // Clears only messages sent through this handler; the base class timeout uses its own
            // handler and is cancelled by super.stopDetect.
            mSubHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public String getTag() {
        return "item_switch_air_interface";
    }

    @Override
    public long getTimeOutMillis() {
        // Ten seconds, checked by the base class; if the job has not reported by then, the base
        // reports FAIL.
        return 10 * 1000;
    }
}
