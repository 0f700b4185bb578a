package com.galnotra.sdk;

import android.app.Activity;
import android.os.Bundle;

import java.util.Locale;

/** What the game asks of customer service, through LilithSDK. */
public interface CustomerServiceInterface {

    /** hears how many replies of customer service the player has not read yet */
    interface CustomerServiceListener {
        void onNotificationCount(int count);
    }

    /** hears how the player answered the rate alert */
    interface RateActionListener {
        /**
         * The values onRateAction may receive.
         */
        int ACTION_SUCCESS = 0;
        int ACTION_FEEDBACK = 1;
        int ACTION_CLOSE = 2;
        int ACTION_FAIL = 3;

        void onRateAction(int action);
    }

    void setCustomerServiceListener(CustomerServiceListener listener);

    void setLocale(Locale locale);

    /** extras: "tags" (a string list) and string values, which go with the conversation */
    void showConversation(Activity activity, Bundle extras);

    void showFAQs(Activity activity, Bundle extras);

    void showRate(Activity activity, String rateId, RateActionListener listener);
}
