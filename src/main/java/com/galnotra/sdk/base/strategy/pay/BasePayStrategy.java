/*
 * A subclass implements pay() and reports through notifyResult, which picks onPaySuccess or
 * onPayFailed. setInitInfo replaces the stored item fields rather than merging them. The activity
 * is held by a soft reference, so getActivity can return null once memory is reclaimed.
 */
package com.galnotra.sdk.base.strategy.pay;

import android.app.Activity;

import com.galnotra.sdk.common.constant.PayType;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * One store's way of paying for an item. It is given the item (pay_item_id, pay_value, pay_name,
 * pay_desc, context, pay_item_type), pays, and tells its listener the result.
 */
public abstract class BasePayStrategy {

    public interface PayListener {
        void onPaySuccess(int state, Map<String, String> result, BasePayStrategy strategy);

        void onPayFailed(int errorCode, Map<String, String> result, BasePayStrategy strategy);
    }

    /**
     * Callers of getActivity must handle null, because the system can clear the soft reference.
     */
    private final SoftReference<Activity> activityReference;
    private final PayType type;
    private final PayListener listener;
    protected final Map<String, String> initInfo = new HashMap<>();
    /**
     * Defaults to 1, an in-app item, until setSkuItemType changes it.
     */
    protected int skuItemType = 1;

    public BasePayStrategy(Activity activity, PayType type, PayListener listener) {
        this.activityReference = new SoftReference<>(activity);
        this.type = type;
        this.listener = listener;
    }

    public Activity getActivity() {
        return activityReference.get();
    }

    public PayType getType() {
        return type;
    }

    /** 1 an in-app item, 2 a subscription */
    public void setSkuItemType(int skuItemType) {
        this.skuItemType = skuItemType;
    }

    public BasePayStrategy setInitInfo(Map<String, String> info) {
        // Clearing first keeps keys of an earlier item from carrying over, and a null argument
        // leaves the map empty.
        initInfo.clear();
        if (info != null) {
            initInfo.putAll(info);
        }
        return this;
    }

    public abstract void pay();

    /**
     * With no listener the result is dropped. The same code is passed as the state on success and
     * as the errorCode on failure.
     */
    protected void notifyResult(boolean success, int code, Map<String, String> result) {
        if (listener == null) {
            return;
        }
        if (success) {
            listener.onPaySuccess(code, result, this);
        } else {
            listener.onPayFailed(code, result, this);
        }
    }
}
