/*
 * Runs once on a daemon thread. It takes the customer service's lock and waits on its ready
 * condition until isReady holds. It then releases the lock and only then hands Helpshift's unread
 * count to ConversationListener.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.customerservice.helpshift.HelpShiftCustomerService;
import com.galnotra.sdk.common.util.LLog;

import java.util.concurrent.locks.Lock;

/** Waits until Helpshift is installed, then tells the game's listener how many replies are unread. */
public class StartupThread extends Thread {
    private final HelpShiftCustomerService service;

    public StartupThread(HelpShiftCustomerService service) {
        super("lilith_sdk_customer_service");
        setDaemon(true);
        this.service = service;
    }

    @Override
    public void run() {
        Lock lock = HelpShiftCustomerService.getLock(service);
        lock.lock();
        try {
            // Readiness is re-checked after every wake-up, because await may return without a
            // signal.
            while (!HelpShiftCustomerService.isReady(service)) {
                HelpShiftCustomerService.getReadyCondition(service).await();
            }
        } catch (InterruptedException e) {
            LLog.d("StartupThread", "interrupted before customer service was ready");
            // An interrupt ends the thread without reporting any count; the finally block still
            // releases the lock.
            return;
        } finally {
            lock.unlock();
        }
        ConversationListener.notifyCount(service, HelpShiftApi.getNotificationCount());
    }
}
