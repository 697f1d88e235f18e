/*
 * Turns require() calls from any thread into exception reports on a background HandlerThread. Each
 * request adds an entry to a shared list and posts a wake message. The work thread empties the
 * list and raises a single report for all the entries it found, then enters a pending state in
 * which wakes are ignored while requests keep accumulating. A Timer posts MSG_QUIT_PENDING, which
 * clears the pending state and re-wakes the thread so that queued requests are reported. start()
 * must come before require().
 */
package com.oplus.rftoolkitlib.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class OlcTracker {
    private static final String LOG_TAG = "OlcTracker";
    private static final int MSG_WAKE_WORK_THREAD = 5;
    private static final int MSG_QUIT_PENDING = 6;

    /**
     * Stays null until start(), and require() does nothing while it is null.
     */
    private Handler mAsyncEventsHandler;

    private HandlerThread workHandlerThread = null;

    private static OlcTracker _instance = null;
    private static final Object mutex = new Object();

    /**
     * Shared between caller threads and the work thread, guarded by synchronizing on the list
     * itself. Only whether it is empty matters, because the entries are placeholders.
     */
    private ArrayList<Object> raiseExceptionRequests = new ArrayList<Object>();

    /**
     * Read and written only in handleMessage on the work thread, so it needs no locking.
     */
    private boolean inPending = false;

    /**
     * Timer of the current pending window. Read and written only from handleMessage.
     */
    private Timer pendingTimer = null;

    private OlcTracker() {
    }

    /**
     * For example, three calls before the work thread runs add three entries and post three wakes.
     * The first wake clears all three and raises one report. The later wakes find the tracker
     * pending and leave the list alone.
     */
    public void require() {
        if (mAsyncEventsHandler != null) {
            Log.d(LOG_TAG, "require to raise exception");
            synchronized (raiseExceptionRequests) {
                raiseExceptionRequests.add(new Object());
            }
            mAsyncEventsHandler.obtainMessage(MSG_WAKE_WORK_THREAD)
                    .sendToTarget();
        }
    }

    /**
     * quitSafely lets messages that are already due run and then stops the looper. Clearing the
     * field allows start() to create a fresh thread and handler, and makes the timer task stop
     * itself.
     */
    public void quit() {
        if (workHandlerThread != null) {
            Log.d(LOG_TAG, "quit ...");
            workHandlerThread.quitSafely();
            workHandlerThread = null;
        }
    }

    /**
     * Does nothing while a work thread exists, so repeated calls keep a single thread and handler.
     */
    public void start() {
        if (workHandlerThread == null) {
            Log.d(LOG_TAG, "start ...");
            workHandlerThread = new HandlerThread("olctracker-thread");
            workHandlerThread.start();
            mAsyncEventsHandler = new EventHandler(workHandlerThread.getLooper());
        }
    }

    /**
     * Synchronizing on mutex makes concurrent first calls share one instance.
     */
    public static OlcTracker getInstance() {
        synchronized (mutex) {
            if (_instance == null) {
                _instance = new OlcTracker();
            }
            return _instance;
        }
    }

    class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Log.d(LOG_TAG, "handle message = " + msg.what + ", arg1 = " + msg.arg1);
            switch (msg.what) {
                case MSG_WAKE_WORK_THREAD:
                    // While pending, a wake neither drains the list nor reports. Requests made in
                    // this state stay queued until MSG_QUIT_PENDING arrives.
                    if (!inPending) {
                        boolean hasRequest = false;
                        synchronized (raiseExceptionRequests) {
                            if (raiseExceptionRequests.size() > 0) {
                                raiseExceptionRequests.clear();
                                hasRequest = true;
                            }
                        }
                        if (hasRequest) {
                            // One report covers every entry that was cleared, whatever their
                            // number.
                            OlcManagerHelper.getInstance().raiseException(
                                    OlcManagerHelper.LOGKIT_EXCEPTION_ID);
                            inPending = true;
                            // periodically leave the pending state while the work thread is alive
                            if (pendingTimer != null) {
                                pendingTimer.cancel();
                            }
                            final Timer timer = new Timer();
                            pendingTimer = timer;
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // Runs on the Timer's own thread. It cancels itself once the
                                    // work thread has been cleared or has died, or once
                                    // sendEmptyMessage returns false because the looper is
                                    // quitting.
                                    if (workHandlerThread == null || !workHandlerThread.isAlive()
                                            || !sendEmptyMessage(MSG_QUIT_PENDING)) {
                                        timer.cancel();
                                    }
                                }
                            }, 0L, 1 * 60000);
                        }
                    }
                    break;
                case MSG_QUIT_PENDING:
                    // Clearing the flag before re-waking lets requests queued during the pending
                    // state raise their report on the next wake.
                    inPending = false;
                    sendEmptyMessage(MSG_WAKE_WORK_THREAD);
                    break;
                default:
                    break;
            }

        }

    }
}
