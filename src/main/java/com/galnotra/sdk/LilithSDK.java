package com.galnotra.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.customerservice.helpshift.HelpShiftCustomerService;
import com.galnotra.sdk.base.model.RoleInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.util.AppUtils;
import com.galnotra.sdk.logalihelper.loggercenter.AliLogerCenter;
import com.galnotra.sdk.logger.ApplicationHolder;
import com.galnotra.sdk.logger.LogManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The game's entry to the SDK. */
public class LilithSDK extends AbstractLilithSDK {

    /** hears the result of a command the game had the SDK execute */
    public interface CommandExecuteCallback {
        void onResult(String command, String args, String result);
    }

    /**
     * The instance is created eagerly, when the class loads.
     */
    private static final LilithSDK INSTANCE = new LilithSDK();
    private CustomerServiceProxy customerService;

    public static LilithSDK getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the SDK. settings override, by name, the SDK's settings in res/values (for example
     * lilith_sdk_account_host); null keeps them all.
     */
    public void init(Context context, Map<String, String> settings) {
        // The overrides are set first, so every getConfigValue below, and those made during
        // SDKRuntime's init, already see them.
        AppUtils.setConfigValues(settings);
        Context application = context.getApplicationContext();
        // The cast assumes the application context is the Application; any other kind throws a
        // ClassCastException.
        ApplicationHolder.getInstance().set((Application) application);
        SDKRuntime.getInstance().init(application);
        LogManager.getInstance().onCreate((Application) application);
        AliLogerCenter.getInstance().logerInit(application, AppUtils.getConfigValue(application, "lilith_sdk_sls_cp_logstore", ""));
        Bundle launch = new Bundle();
        // The launch intent is passed on only when the SDK was started from an Activity; otherwise
        // the bundle is empty.
        if (context instanceof Activity) {
            launch.putParcelable("intent", ((Activity) context).getIntent());
        }
        for (BaseReportHandler reporter : SDKRuntime.getInstance().getReporters()) {
            // Each reporter hears init and then resume, in that order.
            reporter.reportInit();
            reporter.reportResume(launch);
        }
        // The customer service exists only after init; the show and set calls below throw a
        // NullPointerException before it.
        customerService = new HelpShiftCustomerService();
        customerService.sdkInstance = this;
        customerService.init(application);
    }

    @Override
    public Application getApplication() {
        return ApplicationHolder.getInstance().get();
    }

    /** the logged-in user, null before a login */
    public User queryCurrentUser() {
        return ((UserManager) SDKRuntime.getInstance().getManager(0)).getUser();
    }

    /** the purchases paid for but not yet consumed by the game */
    @SuppressWarnings("unchecked")
    public List<String> getUnHandledTransactions() {
        Object transactions = SDKRuntime.getInstance().getService(1).invoke("getUnHandledTransactions");
        // A null result becomes an empty list, so callers never get null. The cast is unchecked.
        return transactions == null ? new ArrayList<String>() : (List<String>) transactions;
    }

    /**
     * Reports a game's event to every reporter: params event_value1..5 are its values (null: none);
     * reportType "immediate" sends it at once.
     */
    public void report(String event, String reportType, Map<String, String> params) {
        // A map that is given is passed as it is, so all reporters share that same instance.
        Map<String, String> values = params == null ? new HashMap<String, String>() : params;
        for (BaseReportHandler reporter : SDKRuntime.getInstance().getReporters()) {
            reporter.report(event, reportType, values);
        }
    }

    /** reports the player's role, which the later reports carry */
    public void reportWithRoleInfo(RoleInfo roleInfo) {
        ((UserManager) SDKRuntime.getInstance().getManager(0)).setRoleInfo(roleInfo);
        for (BaseReportHandler reporter : SDKRuntime.getInstance().getReporters()) {
            reporter.reportWithRoleInfo(roleInfo);
        }
    }

    /**
     * Unlike report, params go to the reporters as given, null included.
     */
    public void reportWithRevenue(String event, String productId, String currency, double revenue, Map<String, String> params) {
        for (BaseReportHandler reporter : SDKRuntime.getInstance().getReporters()) {
            reporter.reportWithRevenue(event, productId, currency, revenue, params);
        }
    }

    public void showConversation(Activity activity, Bundle extras) {
        customerService.showConversation(activity, extras);
    }

    public void showFAQs(Activity activity, Bundle extras) {
        customerService.showFAQs(activity, extras);
    }

    public void showRate(Activity activity, String rateId, CustomerServiceInterface.RateActionListener listener) {
        customerService.showRate(activity, rateId, listener);
    }

    public void setCustomerServiceListener(CustomerServiceInterface.CustomerServiceListener listener) {
        customerService.setCustomerServiceListener(listener);
    }

    /** the language of customer service */
    public void setLocale(Locale locale) {
        customerService.setLocale(locale);
    }

    /** whether this is the overseas build of the SDK */
    public boolean isForeign() {
        // This is false when the setting is missing.
        return AppUtils.getConfigValue(SDKRuntime.getInstance().getApplicationContext(), "lilith_sdk_is_foreign", false);
    }
}
