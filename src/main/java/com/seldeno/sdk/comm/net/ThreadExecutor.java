/*
 * Offers one shared thread pool for background work, built lazily by getInstance. addTask reports
 * whether a task was accepted instead of throwing when the pool is full.
 */
package com.seldeno.sdk.comm.net;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * KEEP AGGSDK!
 */

public class ThreadExecutor {

    private static volatile ThreadExecutor instance;
    private static ThreadPoolExecutor executor;

    public static ThreadExecutor getInstance() {
        if (instance == null) {
            synchronized (ThreadExecutor.class) {
                if (instance == null) {
                    // The pool is built before the instance is published to the volatile field, so
                    // no thread sees an instance whose pool is missing.
                    ThreadExecutor created = new ThreadExecutor();
                    created.init();
                    instance = created;
                }
            }
        }
        return instance;
    }

    private ThreadExecutor() {
    }
    private void init() {
        if (executor == null) {
            synchronized (this) {
                if (executor == null) {
                    // Five core threads, up to ten, extra threads ending after 500 ms idle, and a
                    // queue of five. With five busy threads the next five tasks wait, the five
                    // after that start extra threads, and the sixteenth task in flight is
                    // rejected.
                    executor = new ThreadPoolExecutor(5, 10, 500, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(5));
                }
            }
        }
    }

    /**
     * Returns true once the task is handed over, false when the pool rejects it.
     */
    public boolean addTask(Runnable task) {
        // Nothing is run if the pool was never built.
        if (executor == null) return false;
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            return false;
        }
        return true;
    }
}
