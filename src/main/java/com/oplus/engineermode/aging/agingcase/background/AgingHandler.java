/*
 * Repeats one task on this handler's looper with a fixed delay between runs, and can cancel that
 * cycle. Scheduling sends a delayed message. Handling that message posts the task and then posts a
 * re-arm runnable that sends the next delayed message, so each wait starts only after the task has
 * returned. The task and its delay are read and written under one lock, shared by scheduling,
 * cancelling and message handling.
 */
package com.oplus.engineermode.aging.agingcase.background;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.security.InvalidParameterException;

public class AgingHandler extends Handler {
    /**
     * Message code for the fixed-delay cycle; handleMessage claims it and passes every other code
     * to the base Handler.
     */
    private static final int MSG_HANDLE_SCHEDULE_FIX_DELAY_TASK = 9999;
    private static final int MILLIS_PER_SECOND = 1000;

    private final Object mLock = new Object();
    private Runnable mScheduleFixDelayTask;
    private int mScheduleTaskFixDelayInSeconds;
    /**
     * Re-arms the cycle with the current delay. It is posted behind the task on the same looper,
     * so it runs only after the task returns. Example: a delay of 5 seconds sends the next message
     * 5000 ms later.
     */
    private Runnable mScheduleHandleFixDelayMessageTask = new Runnable() {

        @Override
        public void run() {
            synchronized (mLock) {
                sendEmptyMessageDelayed(MSG_HANDLE_SCHEDULE_FIX_DELAY_TASK,
                        mScheduleTaskFixDelayInSeconds * MILLIS_PER_SECOND);
            }
        }
    };

    public AgingHandler(Looper looper) {
        super(looper);
    }

    public void handleMessage(Message msg) {
        if (MSG_HANDLE_SCHEDULE_FIX_DELAY_TASK == msg.what) {
            synchronized (mLock) {
                // A null task means the cycle was cancelled, so a message that still arrives does
                // nothing and the cycle stops there.
                if (null != mScheduleFixDelayTask) {
                    //把定时任务提交至队列后立即执行
                    post(mScheduleFixDelayTask);

                    // 定时处理
                    post(mScheduleHandleFixDelayMessageTask);
                }
            }
            return;
        }
        super.handleMessage(msg);
    }

    /**
    * 保持固定的延迟时间循环执行某个任务。
    *
    * @param scheduleFixDelayTask 定时任务
    * @param fixDelayInSeconds 保持循环的延迟时间
    */
    public void scheduleWithFixedDelayLocked(final Runnable scheduleFixDelayTask,
            final int fixDelayInSeconds) {

        // 检查延迟时间参数
        if (fixDelayInSeconds <= 0) {
            throw new InvalidParameterException("fixDelayInMillis must be larger than 0");
        }

        // 先撤销原有的循环定时任务
        cancelScheduleTaskLocked();

        synchronized (mLock) {
            mScheduleFixDelayTask = scheduleFixDelayTask;
            mScheduleTaskFixDelayInSeconds = fixDelayInSeconds;
            // A null task leaves the handler cancelled with no message sent, so passing null works
            // as a plain cancel.
            if(null != mScheduleFixDelayTask) {
                sendEmptyMessageDelayed(MSG_HANDLE_SCHEDULE_FIX_DELAY_TASK,
                        mScheduleTaskFixDelayInSeconds * MILLIS_PER_SECOND);
            }
        }
    }

    /**
    * 撤销当前定时执行的循环任务
    */
    public void cancelScheduleTaskLocked() {
        // 撤销所有Message
        removeMessages(MSG_HANDLE_SCHEDULE_FIX_DELAY_TASK);
        // The re-arm runnable is removed along with the message; one already posted by
        // handleMessage would otherwise send a new message after the cancel.
        removeCallbacks(mScheduleHandleFixDelayMessageTask);

        // 清空实际运行的定时任务
        synchronized (mLock) {
            // Removes a task that handleMessage has posted but that has not run yet; this must
            // read the field before it is nulled below.
            removeCallbacks(mScheduleFixDelayTask);

            // 重置相关参数
            mScheduleFixDelayTask = null;
            mScheduleTaskFixDelayInSeconds = 0;
        }
    }
}
