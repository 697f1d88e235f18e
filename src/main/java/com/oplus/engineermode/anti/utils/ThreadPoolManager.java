/*
 * Singleton that hands runnables to four static executors: fixed, cached, single and scheduled.
 * Each executor is created on first use. Creation is guarded by the class lock, so concurrent
 * first callers build only one pool of each kind. The task is submitted outside the lock. No pool
 * is shut down in this code.
 */
package com.oplus.engineermode.anti.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    private static ExecutorService cached;
    private static ExecutorService fixed;
    private static ExecutorService scheduled;
    private static ExecutorService single;

    private static class ThreadPoolManagerHolder {
        private static ThreadPoolManager threadPoolManager = new ThreadPoolManager();
    }

    public static ThreadPoolManager getInstance() {
        return ThreadPoolManagerHolder.threadPoolManager;
    }

    public void executeByFixed(Runnable runnable) {
        synchronized (ThreadPoolManager.class) {
            if (fixed == null) {
                // At most 16 threads run at once; further tasks wait in the executor's queue.
                fixed = Executors.newFixedThreadPool(16);
            }
        }
        fixed.execute(runnable);
    }

    public void executeByCached(Runnable runnable) {
        synchronized (ThreadPoolManager.class) {
            if (cached == null) {
                cached = Executors.newCachedThreadPool();
            }
        }
        cached.execute(runnable);
    }

    public void executeBySingle(Runnable runnable) {
        synchronized (ThreadPoolManager.class) {
            if (single == null) {
                // Tasks given to this executor run one at a time in submission order.
                single = Executors.newSingleThreadExecutor();
            }
        }
        single.execute(runnable);
    }

    public void executeBySchedule(Runnable runnable) {
        synchronized (ThreadPoolManager.class) {
            if (scheduled == null) {
                scheduled = Executors.newScheduledThreadPool(4);
            }
        }
        // execute on a scheduled pool runs the task with no delay on one of up to 4 core threads.
        scheduled.execute(runnable);
    }
}
