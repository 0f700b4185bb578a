/*
 * Stand-in for Google Play billing (service 1), which this build does not carry: the store's
 * catalogue is what a test adds with addProduct, and a purchase answers unpaid (the player
 * cancelled) unless a test's own call, answerNextPurchasePaid, makes the next one paid. A paid
 * item not yet consumed is an unhandled transaction.
 */
package com.galnotra.sdk.base.strategy.pay;

import android.os.Bundle;
import android.os.RemoteException;

import com.galnotra.sdk.ResultCallback;
import com.galnotra.sdk.ServiceInvoker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GoogleBillingService extends ServiceInvoker {
    /** Play billing's answer when the player cancels */
    public static final int USER_CANCELED = 1;
    private static final Map<String, Bundle> PRODUCTS = new HashMap<>();
    private static final Set<String> OWNED = new HashSet<>();
    private static boolean nextPurchasePaid;

    public static synchronized void addProduct(String sku, String title, int price) {
        Bundle product = new Bundle();
        product.putString("sku", sku);
        product.putString("title", title);
        product.putInt("price", price);
        PRODUCTS.put(sku, product);
    }

    public static synchronized void answerNextPurchasePaid() {
        nextPurchasePaid = true;
    }

    /** whether the player paid for the item; a paid item is owned until it is consumed */
    static synchronized boolean purchase(String sku) {
        boolean paid = nextPurchasePaid && PRODUCTS.containsKey(sku);
        nextPurchasePaid = false;
        if (paid) {
            // An item already owned can be bought again here. Play billing refuses it as already
            // owned until it is consumed.
            OWNED.add(sku);
        }
        return paid;
    }

    public static synchronized boolean owns(String sku) {
        return OWNED.contains(sku);
    }

    @Override
    public synchronized Object invoke(String method, Object... params) {
        if ("queryItems".equals(method)) {
            ArrayList<Bundle> items = new ArrayList<>();
            for (String sku : (String[]) params[1]) {
                if (PRODUCTS.containsKey(sku)) {
                    Bundle item = new Bundle(PRODUCTS.get(sku));
                    item.putString("type", (String) params[0]);
                    items.add(item);
                }
            }
            Bundle result = new Bundle();
            result.putParcelableArrayList("items", items);
            try {
                ((ResultCallback) params[2]).onResult(true, 0, result);
            } catch (RemoteException e) {
                return null;
            }
        } else if ("consumePurchased".equals(method)) {
            OWNED.removeAll(Arrays.asList((String[]) params[0]));
        } else if ("getUnHandledTransactions".equals(method)) {
            return new ArrayList<>(OWNED);
        }
        return super.invoke(method, params);
    }
}
