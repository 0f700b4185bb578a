package com.galnotra.sdk.base;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The SDK's worker threads: a pool for short tasks, a thread for tasks in order, one that runs the countdown timers, one for HTTP. */
public class ThreadManager {
    /**
     * Threads are made as tasks need them and reused once idle, so tasks given here run side by
     * side, in no set order.
     */
    private final ExecutorService shortTaskExecutor = Executors.newCachedThreadPool();
    /**
     * A single thread runs these tasks in turn, so a long task holds up every task given after it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private HandlerThread timerHandlerThread;
    private Handler subThreadHandler;
    private Handler httpThreadHandler;

    public Executor getShortTaskExecutor() {
        return shortTaskExecutor;
    }

    /** runs tasks one after the other, in the order they were given */
    public Executor getExecutor() {
        return executor;
    }

    /** a worker thread that runs posted tasks one after the other */
    public synchronized Handler getSubThreadHandler() {
        // The thread is made and started on the first call only. The getter is synchronized so
        // that two callers cannot start two threads. The thread is never quit here.
        if (subThreadHandler == null) {
            HandlerThread thread = new HandlerThread("lilith_sdk_sub");
            thread.start();
            // getLooper waits until the started thread has its looper, so start must come first.
            subThreadHandler = new Handler(thread.getLooper());
        }
        return subThreadHandler;
    }

    /**
     * Callers get the thread itself, started, and build their own Handler on its looper.
     */
    public synchronized HandlerThread getTimerHandlerThread() {
        if (timerHandlerThread == null) {
            timerHandlerThread = new HandlerThread("lilith_sdk_timer");
            timerHandlerThread.start();
        }
        return timerHandlerThread;
    }

    /** the thread on which a screen makes its own HTTP requests */
    public synchronized Handler getHttpThreadHandler() {
        if (httpThreadHandler == null) {
            HandlerThread thread = new HandlerThread("lilith_sdk_http");
            thread.start();
            httpThreadHandler = new Handler(thread.getLooper());
        }
        return httpThreadHandler;
    }
}
