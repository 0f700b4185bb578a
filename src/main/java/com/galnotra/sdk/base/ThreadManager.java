package com.galnotra.sdk.base;

import android.os.HandlerThread;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The SDK's worker threads: a pool for short tasks and a thread that runs the countdown timers. */
public class ThreadManager {
    private final ExecutorService shortTaskExecutor = Executors.newCachedThreadPool();
    private HandlerThread timerHandlerThread;

    public Executor getShortTaskExecutor() {
        return shortTaskExecutor;
    }

    public synchronized HandlerThread getTimerHandlerThread() {
        if (timerHandlerThread == null) {
            timerHandlerThread = new HandlerThread("lilith_sdk_timer");
            timerHandlerThread.start();
        }
        return timerHandlerThread;
    }
}
