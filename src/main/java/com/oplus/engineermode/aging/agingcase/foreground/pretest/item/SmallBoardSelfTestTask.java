/*
 * Wraps a small-board detection task as a device self-test item, passing start and stop through to
 * it after the base class calls. Its callback turns the result into this package's codes: success
 * becomes 1 and failure becomes 2, and the pnp value is first sent as a binary string.
 */
package com.oplus.engineermode.aging.agingcase.foreground.pretest.item;

import android.content.Context;
import android.os.Looper;

import com.oplus.engineermode.R;
import com.oplus.engineermode.device.base.SmallBoardDetectTask;

public class SmallBoardSelfTestTask extends DeviceSelfTestBase {
    private static final String TAG = "SmallBoardSelfTestTask";
    private SmallBoardDetectTask mSmallBoardDetectTask;
    private String mTestName;

    public SmallBoardSelfTestTask(Context context, Looper looper) {
        super(context, looper);
        mSmallBoardDetectTask = new SmallBoardDetectTask(context, looper);
        // The context must be non-null here, because it is used without a check.
        mTestName = context.getString(R.string.device_self_test_small_board);

        // The callback is wired once at construction; if no self-test callback is set when
        // detection finishes, the result is dropped.
        mSmallBoardDetectTask.setSmallBoardDetectCallback(new SmallBoardDetectTask.SmallBoardDetectCallback() {
            @Override
            public void detectDone(boolean success, int pnp) {
                if (mDeviceSelfTestCallback != null) {
                    // For example, a pnp of 5 is reported as "101".
                    mDeviceSelfTestCallback.detectInfoUpdated(Integer.toBinaryString(pnp));
                    mDeviceSelfTestCallback.detectDone(success ? 1 : 2);
                }
            }
        });
    }

    @Override
    public String getName() {
        return mTestName;
    }

    @Override
    public void startDetect() {
        super.startDetect();
        if (mSmallBoardDetectTask != null) {
            mSmallBoardDetectTask.startDetect();
        }
    }

    @Override
    public void stopDetect() {
        super.stopDetect();
        if (mSmallBoardDetectTask != null) {
            mSmallBoardDetectTask.stopDetect();
        }
    }

    @Override
    public String getTag() {
        return "item_switch_small_board";
    }

    @Override
    public long getTimeOutMillis() {
        // Overall limit of 10 seconds for the small-board detection.
        return 10 * 1000;
    }
}
