/*
 * Adapts the HelpShift support SDK to the customer-service proxy. init reads three config values
 * and installs HelpShift with in-app notifications enabled and a conversation delegate. It then
 * sets the ready flag under a lock and signals a condition, so threads waiting on that condition
 * can proceed; the flag, lock, condition and listener are also exposed through static getters. The
 * language, conversation, FAQ and rate entry points do nothing until ready is true. The
 * conversation and FAQ screens receive metadata built from device, user, caller extras and
 * unhandled transactions.
 */
package com.galnotra.sdk.base.customerservice.helpshift;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.galnotra.sdk.AbstractLilithSDK;
import com.galnotra.sdk.CustomerServiceInterface;
import com.galnotra.sdk.CustomerServiceProxy;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.AppContextProvider;
import com.galnotra.sdk.HelpShiftCore;
import com.galnotra.sdk.HelpShiftApi;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.RateActionCallback;
import com.galnotra.sdk.ConversationListener;
import com.galnotra.sdk.StartupThread;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.logalihelper.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class HelpShiftCustomerService extends CustomerServiceProxy {
    private static final String TAG = "HelpShiftCustomerService";
    private CustomerServiceInterface.CustomerServiceListener listener;
    /**
     * Reset to false at the start of every init and set to true only after install and delegate
     * setup succeed.
     */
    private boolean ready = false;
    private final Lock lock = new ReentrantLock();
    private final Condition readyCondition = lock.newCondition();

    public static CustomerServiceInterface.CustomerServiceListener getListener(HelpShiftCustomerService service) {
        return service.listener;
    }

    public static boolean isReady(HelpShiftCustomerService service) {
        return service.ready;
    }

    public static Lock getLock(HelpShiftCustomerService service) {
        return service.lock;
    }

    public static Condition getReadyCondition(HelpShiftCustomerService service) {
        return service.readyCondition;
    }

    private void startStartupThread() {
        new StartupThread(this).start();
    }

    @Override
    protected final void init(final Context context) {
        // Cleared first, so a repeated init that fails leaves the service not ready.
        ready = false;
        if (context != null) {
            // Core init runs for any non-null context, even when the config values turn out to be
            // missing.
            HelpShiftCore.init(AppContextProvider.getInstance());
            final String apiKey = AppUtils.getConfigValue(context, "lilith_sdk_helpshift_api_key", null);
            final String domainName = AppUtils.getConfigValue(context, "lilith_sdk_helpshift_domain", null);
            final String appId = AppUtils.getConfigValue(context, "lilith_sdk_helpshift_app_id", null);
            // All three config values must be non-empty; otherwise nothing is installed and ready
            // stays false.
            if (!TextUtils.isEmpty(apiKey) && !TextUtils.isEmpty(domainName) && !TextUtils.isEmpty(appId)) {
                final AbstractLilithSDK sdk = sdkInstance;
                if (sdk != null) {
                    try {
                        final HashMap<String, Object> extras = new HashMap<>();
                        extras.put("enableInAppNotification", true);
                        HelpShiftCore.install(sdk.getApplication(), apiKey, domainName, appId, extras);
                        HelpShiftApi.setDelegate(new ConversationListener(this));
                        // The flag is set and signalAll is called while holding the lock, so
                        // threads waiting on readyCondition see ready as true once they wake.
                        lock.lock();
                        try {
                            ready = true;
                            readyCondition.signalAll();
                        } finally {
                            lock.unlock();
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected final void release() {
        // nothing
    }

    @Override
    public void setCustomerServiceListener(final CustomerServiceInterface.CustomerServiceListener listener) {
        this.listener = listener;
        // Every call starts a new StartupThread that receives this service.
        final StartupThread startupThread = new StartupThread(this);
        startupThread.start();
    }

    @Override
    public void setLocale(final Locale locale) {
        if (ready && locale != null) {
            final String language = locale.getLanguage();
            final String country = locale.getCountry();
            // For example, Locale("en","US") gives "en_US", while a locale with no country, such
            // as "fr", gives just "fr".
            final String code = !TextUtils.isEmpty(country) ? language + "_" + country : language;
            HelpShiftApi.setLanguage(code);
        }
    }

    @Override
    public void showConversation(final Activity activity, final Bundle extras) {
        // When buildMetadata returns null, the overload without metadata is used.
        if (ready && activity != null) {
            final HashMap<String, Object> metaData = buildMetadata(extras);
            if (metaData != null && !metaData.isEmpty()) {
                HelpShiftApi.showConversation(activity, metaData);
            } else {
                HelpShiftApi.showConversation(activity);
            }
        }
    }

    /**
     * Returns a map whose only key is "hs-custom-metadata", wrapping an inner map of android id,
     * time zone name, user uid, string extras, joined transaction ids and an "hs-tags" array.
     * Returns null when the inner map ends up empty.
     */
    private HashMap buildMetadata(final Bundle extras) {
        final HashMap<String, Object> metaData = new HashMap<>();
        final AbstractLilithSDK sdk = sdkInstance;
        if (sdk != null) {
            metaData.put("android id", DeviceInfo.getAndroidId(sdk.getApplication()));
        }
        final String zone = DeviceInfo.getTimezoneName();
        if (!TextUtils.isEmpty(zone)) {
            metaData.put("system time", zone);
        }
        final LilithSDK lilithSDK = LilithSDK.getInstance();
        final User user = lilithSDK.queryCurrentUser();
        if (user != null) {
            metaData.put("lilith ID", user.getAppUid());
        }
        final List<String> tags = new ArrayList<>();
        if (extras != null && !extras.isEmpty()) {
            final Set<String> keys = extras.keySet();
            for (final String key : keys) {
                // A "tags" entry adds its string list to the tag list. Other non-empty keys are
                // copied only when their value is a String; values of any other type are dropped.
                if ("tags".equals(key)) {
                    final List paramTags = extras.getStringArrayList(key);
                    if (paramTags != null && !paramTags.isEmpty()) {
                        tags.addAll(paramTags);
                    }
                } else {
                    if (!TextUtils.isEmpty(key)) {
                        final Object value = extras.get(key);
                        if (value instanceof String) {
                            metaData.put(key, value);
                        }
                    }
                }
            }
        }
        final List<String> transactions = lilithSDK.getUnHandledTransactions();
        // For example, ["t1","t2","t3"] becomes "t1,t2,t3" with no trailing comma, and a
        // "transaction" tag is added.
        if (transactions != null && !transactions.isEmpty()) {
            tags.add("transaction");
            final StringBuilder builder = new StringBuilder();
            for (int index = 0; index < transactions.size(); ++index) {
                final String transaction = transactions.get(index);
                builder.append(transaction);
                if (index < transactions.size() - 1) {
                    builder.append(",");
                }
            }
            metaData.put("transaction id", builder.toString());
        }
        if (!tags.isEmpty()) {
            // The tags are stored as a String[] rather than a List.
            final String[] tagsArray = new String[tags.size()];
            tags.toArray(tagsArray);
            metaData.put("hs-tags", tagsArray);
        }
        HashMap<String, Object> result = null;
        // The inner map can be empty if the sdk and user are null, the zone is empty and there are
        // no extras or transactions.
        if (!metaData.isEmpty()) {
            result = new HashMap<>();
            result.put("hs-custom-metadata", metaData);
        }
        return result;
    }

    @Override
    public void showFAQs(final Activity activity, final Bundle extras) {
        if (ready && activity != null) {
            final HashMap<String, Object> metaData = buildMetadata(extras);
            if (metaData != null && !metaData.isEmpty()) {
                HelpShiftApi.showFAQs(activity, metaData);
            } else {
                HelpShiftApi.showFAQs(activity);
            }
        }
    }

    @Override
    public void showRate(final Activity activity, final String rateId, final CustomerServiceInterface.RateActionListener listener) {
        // A rate id is required. A null listener is passed on as a null callback rather than being
        // wrapped.
        if (ready && !TextUtils.isEmpty(rateId)) {
            final RateActionCallback callback = listener == null ? null :
                    new RateActionCallback(this, listener);
            HelpShiftApi.showRateAlert(rateId, callback);
        }
    }
}
