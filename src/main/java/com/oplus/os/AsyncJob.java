/*
 * Describes one step for SerialJobPool: onRun starts the work, onResult judges the reply it gets
 * back (true means done), and the delay and retry count set when and how often it runs.
 */
package com.oplus.os;

import android.os.Message;

public abstract class AsyncJob {
        private long delayTimer;
        private int maxRetryTimes;

        public AsyncJob()
        {
                // One attempt, no retry and no delay by default.
                maxRetryTimes = 1;
                delayTimer = 0L;
        }

        public long getDelayTimer()
        {
                return delayTimer;
        }

        public int getMaxRetryTimes()
        {
                return maxRetryTimes;
        }

        public abstract boolean onResult(Message message);

        public abstract void onRun();

        public void setDelayTimer(long delayMillis)
        {
                delayTimer = delayMillis;
        }

        public void setMaxRetryTimes(int times)
        {
                maxRetryTimes = times;
        }
}
