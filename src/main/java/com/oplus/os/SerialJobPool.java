/*
 * Runs queued AsyncJob objects one after another on the handler's looper. Each attempt is posted
 * as an EVENT_JOB_DELAY message, which calls the job's onRun after its delay. The outcome comes
 * back as an EVENT_JOB_START message. handleJobStart hands it to the current job's onResult and
 * then retries that job, advances to the next one, or, after the last job, sends a copy of the
 * notify message carrying a JobResult. mIndex and mTimes track the current job and its failed
 * attempts, and jobs must be added before start.
 */
package com.oplus.os;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

public class SerialJobPool extends Handler {
        public static final int EVENT_JOB_START = 1000;
        private static final int EVENT_JOB_DELAY = 1001;
        private ArrayList mJobs;
        private Message mNotifyMsg;
        /**
         * Failed attempts of the current job so far; reset to 0 whenever the pool moves to another
         * job.
         */
        private int mTimes;
        private int mIndex;
        private JobResult mJobResult;

        public SerialJobPool(Looper looper)
        {
                super(looper);
                mJobs = new ArrayList();
                mTimes = 0;
                mIndex = 0;
        }

        public SerialJobPool(Looper looper, Message msg)
        {
                super(looper);
                mJobs = new ArrayList();
                mTimes = 0;
                mIndex = 0;
                mNotifyMsg = msg;
        }

        private void handleJobStart(Message msg)
        {
                        AsyncJob job;

                        job = (AsyncJob)mJobs.get(mIndex);
                        // Retry arithmetic: with maxRetryTimes 3, failures at mTimes 0 and 1
                        // retry, and the failure at mTimes 2 gives 2+1>=3 and moves on, so three
                        // attempts in all; the default of 1 allows a single attempt.
                        int maxRetryTimes = job.getMaxRetryTimes();
                        boolean result = job.onResult(msg);
                        // Move on once the job succeeded or its retries are used up
                        if(result || mTimes + 1 >= maxRetryTimes)
                        {
                                mTimes = 0;
                                mIndex++;
                                if(mIndex < mJobs.size())
                                {
                                        AsyncJob nextJob = (AsyncJob)mJobs.get(mIndex);
                                        Message nextMessage = obtainMessage(EVENT_JOB_DELAY);
                                        nextMessage.obj = nextJob;
                                        sendMessageDelayed(nextMessage, nextJob.getDelayTimer());
                                } else
                                if(mIndex == mJobs.size() && mNotifyMsg != null)
                                {
                                        // Reached only after the last job; the flag is the last
                                        // job's own outcome, so a failed final job still notifies,
                                        // with false.
                                        mJobResult = new JobResult(mIndex, result);
                                        // Message.obtain copies the template's target and fields,
                                        // leaving mNotifyMsg reusable for another run.
                                        Message notifyMsg = Message.obtain(mNotifyMsg);
                                        notifyMsg.obj = mJobResult;
                                        notifyMsg.sendToTarget();
                                }
                        } else
                        {
                                mTimes++;
                                AsyncJob retryJob = (AsyncJob)mJobs.get(mIndex);
                                Message retryMessage = obtainMessage(EVENT_JOB_DELAY);
                                retryMessage.obj = retryJob;
                                sendMessageDelayed(retryMessage, retryJob.getDelayTimer());
                        }
                        
        }

        public void add(AsyncJob asyncjob)
        {
                mJobs.add(asyncjob);
        }

        @Override
        public void handleMessage(Message msg)
        
        {
                switch(msg.what) {
                case EVENT_JOB_START:
                        handleJobStart(msg);
                        break;

                case EVENT_JOB_DELAY:
                        AsyncJob job = (AsyncJob)msg.obj;
                        if(job != null)
                        {
                                job.onRun();
                        }
                        break;

                default:
                }
        }

        /**
         * Resets progress so a new run starts from the first job; with no jobs it returns without
         * posting anything, and no notify is sent.
         */
        public void start()
        {
                mIndex = 0;
                mTimes = 0;
                if(mJobs.size() <= 0)
                        return;
                AsyncJob asyncjob = (AsyncJob)mJobs.get(mIndex);
                // Posted as EVENT_JOB_DELAY, so the job's onRun happens in handleMessage after its
                // delay, not inline.
                Message message = obtainMessage(EVENT_JOB_DELAY);
                message.obj = asyncjob;
                sendMessageDelayed(message, asyncjob.getDelayTimer());
                return;
        }

}
