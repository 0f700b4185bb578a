/*
 * Stand-in for the Google Play pay flow, which this build does not carry: it asks the billing
 * stand-in (GoogleBillingService) and answers as it does, unpaid unless a test made it paid.
 */
package com.galnotra.sdk.base.strategy.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.common.constant.PayType;

import java.util.HashMap;
import java.util.Map;

public class GooglePayStrategy extends BasePayStrategy {

    public GooglePayStrategy(Activity activity, PayType type, PayListener listener) {
        super(activity, type, listener);
    }

    @Override
    public void pay() {
        final Map<String, String> result = new HashMap<>(initInfo);
        final boolean paid = GoogleBillingService.purchase(initInfo.get("pay_item_id"));
        if (paid) {
            result.put("pay_item_quantity", "1");
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                notifyResult(paid, paid ? 0 : GoogleBillingService.USER_CANCELED, result);
            }
        });
    }
}
