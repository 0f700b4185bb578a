/*
 * Receives Helpshift's unread-message count and reposts it on the main looper to the listener
 * registered with HelpShiftCustomerService.
 */
package com.galnotra.sdk;

import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.base.customerservice.helpshift.HelpShiftCustomerService;

/** Helpshift's delegate: passes the count of unread replies on to the game's listener, on the main thread. */
public class ConversationListener implements HelpShiftApi.Delegate {
    /**
     * The service whose listener is looked up at each notification.
     */
    private final HelpShiftCustomerService service;

    public ConversationListener(HelpShiftCustomerService service) {
        this.service = service;
    }

    @Override
    public void didReceiveNotification(int newMessagesCount) {
        notifyCount(service, newMessagesCount);
    }

    /**
     * The listener is read at call time, so one set later still hears; if there is none, the count
     * is dropped.
     */
    static void notifyCount(HelpShiftCustomerService service, final int count) {
        final CustomerServiceInterface.CustomerServiceListener listener = HelpShiftCustomerService.getListener(service);
        if (listener != null) {
            // Posting to the main looper runs the game's listener on the main thread, whichever
            // thread Helpshift calls from.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onNotificationCount(count);
                }
            });
        }
    }
}
