/*
 * Runs Runnables on one of four shared executors owned by a process-wide singleton, creating each
 * executor the first time its method is called. The caller picks the pool by method, and every
 * method synchronizes on the single instance, so each pool is created once.
 */
package com.oplus.engineermode.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared thread pools, each created lazily on first use.
 */
public class ThreadPoolManager {

    /**
     * Cache thread pool
     */
    private ExecutorService cached;
    /**
     * Fixed-size thread pool
     */
    private ExecutorService fixed;
    /**
     * Single-threaded thread pool
     */
    private ExecutorService single;
    /**
     * Thread pool that can perform scheduled tasks
     */
    private ExecutorService scheduled;

    /**
     * The holder class is initialized on the first call, so class loading creates the singleton
     * lazily and only once.
     */
    public static ThreadPoolManager getInstance() {
        return ThreadPoolManagerHolder.threadPoolManager;
    }

    public synchronized void executeByFixed(Runnable runnable) {
        if (null == fixed) {
            // At most 16 tasks run at once, and further tasks wait in the queue.
            fixed = Executors.newFixedThreadPool(16);
        }
        fixed.execute(runnable);
    }

    public synchronized void executeByCached(Runnable runnable) {
        if (null == cached) {
            cached = Executors.newCachedThreadPool();
        }
        cached.execute(runnable);
    }

    public synchronized void executeBySingle(Runnable runnable) {
        if (null == single) {
            single = Executors.newSingleThreadExecutor();
        }
        single.execute(runnable);
    }

    public synchronized void executeBySchedule(Runnable runnable) {
        if (null == scheduled) {
            scheduled = Executors.newScheduledThreadPool(4);
        }
        // execute on the scheduled pool runs the task without delay, up to four tasks at once.
        scheduled.execute(runnable);
    }

    private static class ThreadPoolManagerHolder {
        private static ThreadPoolManager threadPoolManager = new ThreadPoolManager();
    }
}
