/*
 * Runs repeating tasks on one shared single-thread scheduler, with the delay and period given in
 * minutes.
 */
package com.galnotra.sdk.logalihelper.helper;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScheduledExecutorHelper {

    private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);

    public static void executors(Runnable command,long initialDelay,long period) {
        scheduler.scheduleAtFixedRate(command,initialDelay, period, TimeUnit.MINUTES);
    }
}
