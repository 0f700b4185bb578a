/*
 * Translates the player's answer to the rate alert into one of the four action codes of the game's
 * RateActionListener. SUCCESS, FEEDBACK and CLOSE map one to one, and every other alert value
 * reports ACTION_FAIL.
 */
package com.galnotra.sdk;

import com.galnotra.sdk.base.customerservice.helpshift.HelpShiftCustomerService;

/** Helpshift's rate alert listener: tells the game's listener how the player answered. */
public class RateActionCallback implements HelpShiftApi.AlertToRateAppListener {
    /**
     * onAction calls it without a null check, so it must be set.
     */
    private final CustomerServiceInterface.RateActionListener listener;

    /** service is the customer service that showed the alert */
    public RateActionCallback(HelpShiftCustomerService service, CustomerServiceInterface.RateActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAction(HelpShiftApi.RateAlert action) {
        switch (action) {
            case SUCCESS:
                listener.onRateAction(CustomerServiceInterface.RateActionListener.ACTION_SUCCESS);
                break;
            case FEEDBACK:
                listener.onRateAction(CustomerServiceInterface.RateActionListener.ACTION_FEEDBACK);
                break;
            case CLOSE:
                listener.onRateAction(CustomerServiceInterface.RateActionListener.ACTION_CLOSE);
                break;
            // Catches any alert value not listed above, so the listener hears exactly one action
            // per answer.
            default:
                listener.onRateAction(CustomerServiceInterface.RateActionListener.ACTION_FAIL);
        }
    }
}
