/*
 * Holds one shared pool of two threads for short log tasks, created lazily by onCreate.
 */
package com.galnotra.sdk.logalihelper.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The threads the log helpers run their short tasks on. */
public class ThreadPoolExecutorHelper {
    private static final ThreadPoolExecutorHelper INSTANCE = new ThreadPoolExecutorHelper();
    private ExecutorService shortTaskExecutor;

    public static ThreadPoolExecutorHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void onCreate() {
        // Repeat calls keep the first pool and do not create another.
        if (shortTaskExecutor == null) {
            shortTaskExecutor = Executors.newFixedThreadPool(2);
        }
    }

    public synchronized ExecutorService getShortTaskExecutor() {
        // This is null until onCreate has run, so callers must start the pool first.
        return shortTaskExecutor;
    }
}
